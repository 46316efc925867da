/*
 * Draws a one-line text widget in one of three looks: selected with a highlight underline and an
 * offset shadow, an unselected value with a subtle underline, or plain link color. Its size comes
 * from measuring the text in setTextStyle.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {
    private int fontStyle;
    private int fontSize;
    private String text;
    private int textColor;

    /**
     * Runs after the look's color is set, so any textColor other than -16777216 replaces it, the
     * default 0 included. The font changes only away from size 8 with style 0, which are MIDP's
     * SIZE_SMALL and STYLE_PLAIN; otherwise the font already in the Graphics stays.
     */
    private void applyTextStyle(Graphics graphics) {
        if (this.textColor != -16777216) {
            graphics.setColor(this.textColor);
        }
        if (this.fontSize != 8 || this.fontStyle != 0) {
            graphics.setFont(Font.getFont(0, this.fontStyle, this.fontSize));
        }
    }

    /**
     * The only place width and height are set, so the underline has length 0 until this runs; text
     * must be non-null here because it is measured directly.
     */
    public final void setTextStyle(int color, int style, int size) {
        this.textColor = color;
        this.fontStyle = style;
        this.fontSize = size;
        final Font font = Font.getFont(0, this.fontStyle, this.fontSize);
        super.width = font.stringWidth(this.text);
        super.height = font.getHeight();
    }

    @Override
    public final void render(Graphics graphics) {
        if (this.text == null) {
            return;
        }
        if (this.text.length() == 0) {
            return;
        }
        super.drawX = super.posX;
        // Every label shifts vertically with the shared Widget.cursorY.
        super.drawY = super.posY + Widget.cursorY;
        if (super.hasValue) {
            if (super.value == MainCanvas.selected) {
                graphics.setColor(Widget.colorHighlight);
                graphics.drawLine(super.drawX, super.drawY + super.height, super.drawX + super.width, super.drawY + super.height);
                graphics.setColor(6177536);
                // The two shadow copies are drawn before applyTextStyle, so they use whatever font
                // the Graphics already holds; anchor 20 is TOP|LEFT.
                graphics.drawString(this.text, super.drawX - 1, super.drawY - 1, 20);
                graphics.drawString(this.text, super.drawX + 1, super.drawY + 1, 20);
                graphics.setColor(Widget.colorHighlight);
                this.applyTextStyle(graphics);
                graphics.drawString(this.text, super.drawX, super.drawY, 20);
            }
            else {
                graphics.setColor(Widget.colorSubtle);
                graphics.drawLine(super.drawX, super.drawY + super.height, super.drawX + super.width, super.drawY + super.height);
                graphics.setColor(Widget.colorSubtle);
                this.applyTextStyle(graphics);
                graphics.drawString(this.text, super.drawX, super.drawY, 20);
            }
        }
        else {
            graphics.setColor(Widget.colorLink);
            this.applyTextStyle(graphics);
            graphics.drawString(this.text, super.drawX, super.drawY, 20);
        }
    }

    public TextLabel(String text, int elementIndex, int index, boolean hasValue, int value) {
        super((byte) 0, elementIndex, index, hasValue, value);
        this.text = text;
    }
}
