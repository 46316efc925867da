package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget with a rounded outline and a centred label; the pressed state changes only the text
 * colour.
 */
public final class Button2 extends Widget
{
  private String label;
  
  public Button2(final int n, final int n2, final int n3) {
    super((byte)2, n, n2, true, n3);
  }
  
  /**
   * Only the second argument is stored; the other two are ignored.
   */
  public final void setLabel(final String s, final String label, final int n) {
    this.label = label;
  }
  
  @Override
  public final void draw(final Graphics graphics) {
    this.drawX = this.x;
    this.drawY = this.y + Widget.baseOffset;
    if (this.buttonState == ButtonState.pressed) {
      graphics.setColor(80737);
      graphics.drawRoundRect(this.drawX, this.drawY, this.width, this.height, 3, 3);
      graphics.setColor(Widget.pressedColor);
    }
    else {
      graphics.setColor(80737);
      graphics.drawRoundRect(this.drawX, this.drawY, this.width, this.height, 3, 3);
      graphics.setColor(Widget.normalColor);
    }
    if (this.label != null) {
      // Anchor 17 is HCENTER|TOP in LCDUI, which centres the label on the button.
      graphics.drawString(this.label, this.drawX + (this.width >> 1), this.drawY + 1, 17);
    }
  }
}
