/*
 * Runs a scripted key-code prompt: onInit copies the per-entry data out of attrs, enter registers
 * the instance and parses the first entry's key sequence, handleKey walks through that sequence
 * entry by entry, and drawPrompt shows the current text until the prompt finishes. The static
 * initialized flag is shared by every instance. It makes only the first enter parse a sequence,
 * and finish clears it so a later enter parses again. Key sequences hold character codes, so a
 * digit string such as "28" is matched against the key values 50 and 56.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class CodePrompt extends GameObject
{
  public static boolean initialized;
  public static CodePrompt instance = new CodePrompt();
  public static int highlightColor = 3143407;
  public static int blinkCounter = 0;
  public int[] keySequence;
  public AnimationPlayer[] panels;
  public short[] entries;
  public int inputIndex;
  public int timer;
  public short count;
  public short titleTextId;
  public short rangeMin;
  public boolean finished;
  public short rangeMax;
  public boolean blocking;
  public boolean showTitle;
  public int entryIndex = 0;
  public boolean waitingInput = false;

  @Override
  public final void onInit() {
    this.blocking = (this.attrs[16] == 1);
    this.showTitle = (this.attrs[15] == 1);
    this.count = this.attrs[17];
    this.panels = new AnimationPlayer[this.count + 1];
    this.titleTextId = this.attrs[18];
    // Four shorts per entry: a text string id, a key-sequence string id and two values passed to
    // HitTest.overlaps; entry i reads attrs 19+4i to 22+4i, so entry 1 uses attrs 23 to 26.
    this.entries = new short[this.count * 4];
    for (int i = 0; i < this.count; ++i) {
      this.entries[i * 4 + 0] = this.attrs[i * 4 + 19];
      this.entries[i * 4 + 1] = this.attrs[i * 4 + 20];
      this.entries[i * 4 + 2] = this.attrs[i * 4 + 21];
      this.entries[i * 4 + 3] = this.attrs[i * 4 + 22];
    }
  }

  public final void drawPrompt(final Graphics graphics) {
    final int n = 3143407;
    if (this.showTitle) {
      // The bar's top edge is at y 51 on screen 17 and at y 119 on every other screen.
      final int n2 = (CGame.screenId == 17) ? 51 : 119;
      // The counter runs 0 to 6 and resets, so the colour flips between highlight and -1 once
      // every seven calls.
      if (CodePrompt.blinkCounter++ > 5) {
        CodePrompt.blinkCounter = 0;
        CodePrompt.highlightColor = ((CodePrompt.highlightColor == n) ? -1 : n);
      }
      GameUtils.fillQuad(graphics, 0, n2, 400, 22, -1409286144);
      final StringBuffer sb = new StringBuffer();
      if (this.finished) {
        // After the last entry the title text stays up for 20 more calls, and finish runs on the
        // 21st.
        if (++this.timer > 20) {
          this.finish();
        }
        else {
          TextRenderer.drawText(graphics, sb.append(CGame.strings[this.titleTextId]).toString(), 200, n2 + 5, 17, CodePrompt.highlightColor);
        }
      }
      else {
        TextRenderer.drawText(graphics, sb.append(CGame.strings[this.entries[this.entryIndex * 4 + 0]]).toString(), 200, n2 + 5, 17, CodePrompt.highlightColor);
      }
    }
    else if (this.finished) {
      this.finish();
    }
    else if (this.panels[this.entryIndex] != null) {
      // With no title, the current entry's panel is drawn instead, if one is loaded.
      this.panels[this.entryIndex].drawAndAdvance(graphics, 200, 70, 100);
    }
  }

  public final boolean handleKey(int n) {
    boolean b = true;
    if (!this.finished) {
      // Keys 1 to 5 become the codes of the characters '2', '8', '4', '6' and '5', so they compare
      // directly with parsed sequence characters; other values pass through unchanged.
      switch (n) {
        case 1: {
          n = 50;
          break;
        }
        case 2: {
          n = 56;
          break;
        }
        case 3: {
          n = 52;
          break;
        }
        case 4: {
          n = 54;
          break;
        }
        case 5: {
          n = 53;
          break;
        }
      }
      // Without a title every press counts; the sixth press resets progress to the first key of
      // the sequence before it is compared.
      if (!this.showTitle) {
        ++this.timer;
        if (this.timer >= 6) {
          this.timer = 0;
          this.inputIndex = 0;
        }
      }
      // A -1 slot matches any key while isInRange holds; any other slot needs the exact code.
      if ((this.keySequence[this.inputIndex] == -1 && this.isInRange()) || (this.keySequence[this.inputIndex] != -1 && n == this.keySequence[this.inputIndex])) {
        ++this.inputIndex;
        // Completing a sequence moves to the next entry and parses its sequence; after the last
        // entry finished is set.
        if (this.inputIndex == this.keySequence.length) {
          this.inputIndex = 0;
          ++this.entryIndex;
          if (this.entryIndex >= this.count) {
            this.finished = true;
          }
          else {
            this.loadKeySequence();
          }
        }
      }
      else if (this.blocking) {
        // Only a mismatch on a blocking prompt returns false; matches, non-blocking misses and
        // presses after finishing return true.
        b = false;
      }
    }
    return b;
  }

  // "-1" means a single position check; 'a' and 'b' map to keys 6 and 7
  public final int[] parseKeySequence() {
    int length = CGame.strings[this.entries[this.entryIndex * 4 + 1]].length();
    if (CGame.strings[this.entries[this.entryIndex * 4 + 1]].equals("-1")) {
      length = 1;
    }
    final int[] array = new int[length];
    for (int i = 0; i < length; ++i) {
      array[i] = 0;
      if (CGame.strings[this.entries[this.entryIndex * 4 + 1]].equals("-1")) {
        array[i] = -1;
      }
      else {
        // For example "2a8" gives [50, 6, 56].
        array[i] = CGame.strings[this.entries[this.entryIndex * 4 + 1]].charAt(i);
      }
      if (array[i] == 97) {
        array[i] = 6;
      }
      if (array[i] == 98) {
        array[i] = 7;
      }
    }
    return array;
  }

  @Override
  public final boolean isAlive() {
    return false;
  }

  @Override
  public final boolean isBlocking() {
    return false;
  }

  @Override
  public final void refresh() {
  }

  @Override
  public final byte[][] getFrameData() {
    return (byte[][])null;
  }

  public final void enter(final GameObject gameObject) {
    CodePrompt.instance = (CodePrompt)gameObject;
    if (!CodePrompt.initialized) {
      CodePrompt.initialized = true;
      // The sequence is parsed on this object, while the passed object becomes the shared
      // instance.
      this.loadKeySequence();
    }
  }

  public final boolean isInRange() {
    return HitTest.overlaps(this.entries[this.entryIndex * 4 + 2], this.entries[this.entryIndex * 4 + 3], this.rangeMin, this.rangeMax);
  }

  public final void releasePanels() {
    if (this.panels != null) {
      // Visits indices from length-1 down to 1, then drops the whole array.
      for (int n = this.panels.length; --n > 0; ) {
        this.releasePanel(n);
      }
      this.panels = null;
    }
  }

  public final void releasePanel(final int n) {
    if (this.panels[n] != null) {
      this.panels[n] = null;
    }
  }

  public final void loadKeySequence() {
    this.keySequence = this.parseKeySequence();
    if (this.keySequence[0] == -1) {
      // A -1 first slot marks an entry that waits on a range check instead of key codes.
      this.waitingInput = true;
    }
    else {
      this.waitingInput = false;
    }
  }

  public final void finish() {
    // Clearing the static flag lets the next enter parse a sequence again; flag 8192 is set and
    // flag 8 cleared on the object.
    CodePrompt.initialized = false;
    this.addFlag(8192);
    this.clearFlag(8);
    this.releasePanels();
  }
}
