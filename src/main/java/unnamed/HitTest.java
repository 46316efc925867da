package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

/**
 * Small area helpers: range overlap tests and the translucent boxes drawn behind texts.
 */
public final class HitTest
{
  /**
   * True when the range from..to (either order) shares at least one value with min..max.
   */
  public static final boolean overlaps(short from, short to, short min, short max)
  {
    // For example, the range 5 to 2 against 4..9 gives lo 2 and hi 5, which share 4 and 5. Ranges
    // that only touch at one end count as overlapping.
    int lo = Math.min(from, to);
    int hi = Math.max(from, to);
    return (lo <= max) && (min <= hi);
  }

  /**
   * Fills a black box over x, y, w, h whose opacity is given in percent (60 lets 40 % of the
   * picture show through). Kind 0 is the plain box, the only kind the callers use.
   */
  public static final void drawHitArea(Graphics g, int kind, int x, int y, int w, int h, int opacity)
  {
    // For example, 60 gives alpha 153 and 100 gives 255. The colour is black, with the alpha in
    // the top byte.
    int alpha = opacity * 255 / 100;
    GameUtils.fillQuad(g, x, y, w, h, alpha << 24);
  }

  /** Text colour of the values drawn into form elements, as the forms' other texts use. */
  public static final int TEXT_COLOR = 62203;

  /** Frames the running intro of playIntro has shown. */
  public static int introTick;

  /**
   * True when the screen point x, y lies inside element elem of form formId (element bounds are
   * layout coordinates, moved by UiForm's offsets as they are drawn).
   */
  public static final boolean contains(int formId, int elem, int x, int y)
  {
    short[] b = UiForm.getBounds(formId, elem);
    return inBox(b[0] - UiForm.offsetX, b[1] - UiForm.offsetY, b[2], b[3], x, y);
  }

  /**
   * As contains, for an element drawn relative to another one (UiForm.drawFxAt): the element's
   * bounds are moved by the origin of element refElem of form refForm.
   */
  public static final boolean containsAt(int formId, int elem, int refForm, int refElem, int x, int y)
  {
    short[] b = UiForm.getBounds(formId, elem);
    short[] r = UiForm.getBounds(refForm, refElem);
    return inBox(b[0] + r[0] - UiForm.offsetX, b[1] + r[1] - UiForm.offsetY, b[2], b[3], x, y);
  }

  private static boolean inBox(int bx, int by, int bw, int bh, int x, int y)
  {
    // The box covers x to x + w - 1; its right and bottom edges lie outside.
    return x >= bx && y >= by && x < bx + bw && y < by + bh;
  }

  /**
   * Plays the opening of form formId drawn at dx, dy: it unfolds from the screen's middle over
   * hSteps frames horizontally and vSteps frames vertically (0 = already open that way). Returns
   * true, and is ready for the next intro, once it is fully open.
   */
  public static final boolean playIntro(Graphics g, int formId, int dx, int dy, int hSteps, int vSteps)
  {
    // The first frame is tick 1, so a 1-step intro opens fully at once.
    introTick++;
    // The screen is taken as 400 by 240. For example, with hSteps 10, tick 5 gives a clip 200 wide
    // starting at x 100.
    int w = hSteps > 0 ? Math.min(400, 400 * introTick / hSteps) : 400;
    int h = vSteps > 0 ? Math.min(240, 240 * introTick / vSteps) : 240;
    Painter.saveClip(g);
    g.setClip((400 - w) / 2, (240 - h) / 2, w, h);
    FrameManager.paintFrameArea(g, formId, dx, dy);
    Painter.restoreClip(g);
    // The intro ends when the slower direction is done. introTick is static, so only one intro can
    // run at a time.
    if (introTick >= Math.max(hSteps, vSteps)) {
      introTick = 0;
      return true;
    }
    return false;
  }

  /**
   * Draws a bar into element elem: value pixels of a full width of max, height pixels high, the
   * upper half in color and the lower half in shade; frame also outlines the full width.
   */
  public static final void drawBar(Graphics g, int formId, int elem, int max, int value, int color, int shade, int height, boolean frame)
  {
    short[] b = UiForm.getBounds(formId, elem);
    int x = b[0] - UiForm.offsetX;
    int y = b[1] - UiForm.offsetY + (b[3] - height) / 2;
    // The value is clamped to 0..max, so max is the full width in pixels.
    int w = Math.max(0, Math.min(max, value));
    g.setColor(color);
    g.fillRect(x, y, w, height);
    g.setColor(shade);
    // For an odd height the lower half gets the extra row: a height of 7 gives 3 rows above and 4
    // below.
    g.fillRect(x, y + height / 2, w, height - height / 2);
    if (frame) {
      // The outline is drawn one pixel outside the bar, because drawRect spans width + 1 pixels.
      g.drawRect(x - 1, y - 1, max + 1, height + 1);
    }
  }

  /** Draws the icon of the worn item whose key is itemKey (-1: nothing worn) into the element. */
  public static final void drawEquipIcon(Graphics g, int formId, int elem, int itemKey)
  {
    if (itemKey == -1) {
      return;
    }
    // Items are keyed by the decimal text of their key.
    Item2 item = (Item2) CGame.player.items.get(String.valueOf(itemKey));
    if (item != null) {
      drawIcon(g, formId, elem, item.getLevel());
    }
  }

  /** Draws icon iconId (an action of the UI pack's animation) centred in the element. */
  public static final void drawIcon(Graphics g, int formId, int elem, int iconId)
  {
    if (iconId < 0) {
      return;
    }
    short[] b = UiForm.getBounds(formId, elem);
    UiForm.mainSprite.left = b[0] + b[2] / 2 - UiForm.offsetX;
    UiForm.mainSprite.top = b[1] + b[3] / 2 - UiForm.offsetY;
    UiForm.mainSprite.setAction(iconId);
    // BaseSprite draws from the sprite table set last, so the UI frames must be set before paint.
    SceneData.setFrames(UiForm.frames);
    UiForm.mainSprite.paint(g);
  }

  /** Draws a number into the element, centred when centred is set, else at its left. */
  public static final void drawNumber(Graphics g, int value, int formId, int elem, boolean centred)
  {
    // 17 and 20 are the LCDUI anchors HCENTER|TOP and LEFT|TOP.
    UiForm.drawUiText(g, String.valueOf(value), formId, elem, centred ? 17 : 20, TEXT_COLOR, -1);
  }

  /** Draws the page marker of a list: page (0-based) of pages, as a thumb along the element. */
  public static final void drawPager(Graphics g, int formId, int elem, int page, int pages)
  {
    // A single page gets no marker; this also keeps pages - 1 from being 0 below.
    if (pages <= 1) {
      return;
    }
    short[] b = UiForm.getBounds(formId, elem);
    // The thumb is a share of the element's height, at least 4 pixels. For example, a height of
    // 100 with 5 pages gives a 20-pixel thumb, drawn 40 down for page 2.
    int thumb = Math.max(4, b[3] / pages);
    int y = b[1] - UiForm.offsetY + (b[3] - thumb) * Math.min(page, pages - 1) / (pages - 1);
    g.setColor(TEXT_COLOR);
    g.fillRect(b[0] - UiForm.offsetX, y, b[2], thumb);
  }

  /** Draws a short value (a count, "12/40") at the bottom right of the element. */
  public static final void drawValue(Graphics g, String text, int formId, int elem)
  {
    short[] b = UiForm.getBounds(formId, elem);
    TextRenderer.drawText(g, text, b[0] + b[2] - UiForm.offsetX, b[1] + b[3] - UiForm.offsetY, Graphics.RIGHT | Graphics.BOTTOM, TEXT_COLOR);
  }
}
