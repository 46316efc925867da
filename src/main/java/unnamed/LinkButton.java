/*
 * Selectable widget that draws a rounded outline and a centred label; the label colour depends on
 * whether its value equals MainCanvas.selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LinkButton extends Widget
{
  private String label;
  
  public LinkButton(final int elementIndex, final int index, final int value) {
    super((byte)2, elementIndex, index, true, value);
  }
  
  public final void setLabel(final String s, final String label, final int n) {
    // Only the second argument is kept.
    this.label = label;
  }
  
  @Override
  public final void render(final Graphics graphics) {
    this.drawX = this.posX;
    // The vertical position follows the shared Widget.cursorY offset, so all widgets scroll
    // together.
    this.drawY = this.posY + Widget.cursorY;
    if (this.value == MainCanvas.selected) {
      graphics.setColor(80737);
      graphics.drawRoundRect(this.drawX, this.drawY, this.width, this.height, 3, 3);
      graphics.setColor(Widget.colorHighlight);
    }
    else {
      graphics.setColor(80737);
      graphics.drawRoundRect(this.drawX, this.drawY, this.width, this.height, 3, 3);
      graphics.setColor(Widget.colorSubtle);
    }
    if (this.label != null) {
      // Anchor 17 is HCENTER plus TOP, so the label's top centre sits one pixel below the box's
      // top edge, at its middle.
      graphics.drawString(this.label, this.drawX + (this.width >> 1), this.drawY + 1, 17);
    }
  }
}
