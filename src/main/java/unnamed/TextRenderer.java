/*
 * Draws strings with GameFont, or with the device's Graphics font when useCustomFont is false,
 * using the same call signatures for both paths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    public static boolean useCustomFont = true;

    public static final void drawText(Graphics graphics, String text, int x,
            int y, int alignment, int color) {

        if (useCustomFont)
            drawTextNoEffect(graphics, text, x, y, alignment, color);

        else {

            graphics.setColor(color);

            // system fonts have no VCENTER anchor; shift up and anchor at the top
            switch (alignment) {
            case Graphics.HCENTER | Graphics.VCENTER:
                // For example, y 100 becomes a top edge at 90; other anchors pass through
                // unchanged.
                y -= 10;
                alignment = Graphics.HCENTER | Graphics.TOP;
                break;
            case Graphics.LEFT | Graphics.VCENTER:
                y -= 10;
                alignment = Graphics.LEFT | Graphics.TOP;
                break;
            case Graphics.RIGHT | Graphics.VCENTER:
                y -= 10;
                alignment = Graphics.RIGHT | Graphics.TOP;
                break;
            default:
                break;
            }

            graphics.drawString(text, x, y, alignment);
        }
    }

    public static final void drawOutlinedText(Graphics graphics, String text,
            int x, int y, int alignment, int textColor, int frameColor) {

        // GameFont gets frame mode 0 only when frameColor is exactly -1, while the system path
        // outlines only when frameColor is 0 or more, so other negative colours outline in one
        // path and not the other.
        if (useCustomFont)
            GameFont.drawTextAligned(graphics, text, x, y, alignment, textColor,
                    frameColor, (frameColor == -1) ? (byte) 0 : (byte) 1);
        else {

            if (frameColor >= 0) {

                // Four copies offset by one pixel in each direction form the outline, and the text
                // drawn last covers their centre.
                graphics.setColor(frameColor);
                graphics.drawString(text, x + 1, y, alignment);
                graphics.drawString(text, x - 1, y, alignment);
                graphics.drawString(text, x, y + 1, alignment);
                graphics.drawString(text, x, y - 1, alignment);
            }

            graphics.setColor(textColor);
            graphics.drawString(text, x, y, alignment);
        }

    }

    public static final void drawTextNoEffect(Graphics graphics, String text,
            int x, int y, int alignment, int color) {
        // Frame colour -1 with mode 0 are the same values drawOutlinedText passes for an unframed
        // call.
        GameFont.drawTextAligned(graphics, text, x, y, alignment, color, -1,
                (byte) 0);
    }
}
