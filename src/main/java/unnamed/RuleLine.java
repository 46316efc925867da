/*
 * A horizontal divider widget: setPattern either repeats a text pattern across the width left
 * between the padding or, given null, selects a two-pixel rule, and render centres that line
 * vertically in its area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RuleLine extends Widget {

    private String pattern;

    private int areaHeight;

    private int textHeight;

    private int lineColor;

    public RuleLine(int elementIndex, int index, boolean hasValue, int value) {
        super((byte) 8, elementIndex, index, hasValue, value);
    }

    public final void setPattern(String pattern, int padding, int areaHeight,
            int lineColor) {
        if (pattern != null) {
            this.pattern = "";
            textHeight = BaseCanvas.font.getHeight();
            int elementWidth = BaseCanvas.font.stringWidth(pattern);
            // Copies fit the width rounded down: a 240-pixel screen, padding 10 and a 20-pixel
            // pattern give (240 - 20) / 20 = 11.
            int count = (BaseCanvas.screenWidth - (padding << 1)) / elementWidth;
            for (int i = 0; i < count; i++)
                this.pattern = new StringBuffer(String.valueOf(this.pattern))
                        .append(pattern).toString();
        } else {
            textHeight = 2;
        }
        this.posX = padding;
        this.areaHeight = areaHeight;
        this.lineColor = lineColor;
    }

    @Override
    public final void render(Graphics g) {
        drawX = posX;
        drawY = posY + Widget.cursorY;
        // (areaHeight - textHeight) / 2 centres the line; an area of 20 with a 14-pixel font gives
        // 3.
        drawY += areaHeight - textHeight >> 1;
        if (pattern != null) {
            // The colour 0xFF000000 selects the shared link colour instead.
            if (lineColor != 0xFF000000) {
                g.setColor(lineColor);
            } else {
                g.setColor(Widget.colorLink);
            }

            g.drawString(pattern, drawX, drawY, 0x14);
        } else {
            g.setColor(0);
            g.drawLine(drawX, drawY, BaseCanvas.screenWidth - drawX, drawY);
            g.setColor(0x3674A8);
            g.drawLine(drawX, drawY + 1, BaseCanvas.screenWidth - drawX, drawY + 1);
        }
    }
}
