/*
 * Static helpers for drawing text, testing and combining rectangles, random rolls, length-prefixed
 * array I/O and table-based trigonometry. Most rectangles are short arrays in corner form {x1, y1,
 * x2, y2}, used by rectsCollide, rectsIntersect, pointInRect, offsetRect, unionRect and
 * intersectRect, while rectsOverlap takes x, y, width and height. drawWrappedText and
 * drawScrollingText set a clip and reset it to 0, 0, 400, 240 when done, and drawScrollingText
 * keeps its scroll position in static fields between calls. Angles are in 256ths of a turn, with
 * sine, cosine and tangent tables scaled by 4096 and built once at class load.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils
{
    /**
     * Pixel shift of the scrolling text, advanced by 3 on each drawScrollingText call.
     */
    private static int scrollOffset;
    /**
     * Text drawn by the last drawScrollingText call; a different text restarts the scroll at
     * offset 0.
     */
    private static String lastText = "";
    /**
     * One generator shared by randomRange, randomBelow, rollChance and rollPercent.
     */
    public static final Random random = new Random();
    private static final byte[][] indexTable = {};
    
    /**
     * Draws text in rows 22 pixels high inside the box {?, x, y, width, height} (index 0 is
     * unused), counting every character as 9 pixels wide. A row ends at a space when the next word
     * would not fit, at an '&' (which is dropped), when the width passes the box, or at the end of
     * the text. It returns the y just below the last row, without startY, or 0 if nothing was
     * drawn. With width 90, ten characters fit: the eleventh makes 99, so the row is cut after the
     * tenth.
     */
    public static final int drawWrappedText(final Graphics g, final String text, final int startY, final short[] boundingBox, final int alignFlags, final int color) {
        g.setClip(boundingBox[1], boundingBox[2], boundingBox[3], boundingBox[4]);
        final int lineHeight = 22;
        int i = 0;
        int width = 0;
        final int x = boundingBox[1];
        int y = boundingBox[2];
        final int maxWidth = boundingBox[3];
        int lineStart = 0;
        int breakPos = 0;
        String line = null;
        int lastY = 0;
        while (i < text.length()) {
            width += 9;
            final char c = text.charAt(i);
            if (c == ' ') {
                final String remainder = text.substring(i + 1);
                if (remainder != null && remainder.length() > 0) {
                    // 32 is the character code of a space, so this finds the end of the next word.
                    final int nextSpace = remainder.indexOf(32);
                    if (nextSpace > -1 && nextSpace * 9 + width > maxWidth) {
                        line = text.substring(lineStart, i + 1);
                        width = 0;
                        breakPos = i;
                        lineStart = i + 1;
                    }
                }
            }
            if (c == '&') {
                // The substring stops before i, so the '&' itself is not drawn.
                line = text.substring(lineStart, i - 1 + 1);
                lineStart = i + 1;
                width = 0;
                breakPos = i;
            }
            else if (width > maxWidth) {
                // Step back so the overflowing character starts the next line
                --i;
                line = text.substring(lineStart, i + 1);
                width = 0;
                lineStart = i + 1;
                breakPos = i;
            }
            else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                width = 0;
                breakPos = i;
            }
            if (line != null) {
                // Each row is anchored inside a box as wide as the text box and one row high, and
                // startY shifts only where it is drawn, not y.
                final short[] pos = Painter.getAnchoredPos(new short[] { (short)x, (short)y, boundingBox[3], lineHeight }, alignFlags, false);
                TextRenderer.drawText(g, line, pos[0], pos[1] + startY, alignFlags, color);
                lastY = (short)(y + lineHeight);
                line = null;
                y = lastY;
            }
            ++i;
        }
        g.setClip(0, 0, 400, 240);
        return (short)lastY;
    }
    
    public static final int randomRange(final int min, final int max) {
        // Inclusive on both ends: randomRange(3, 5) takes the remainder modulo 3 and gives 3, 4 or
        // 5. max - min + 1 must be positive, and equal bounds always return min.
        return Math.abs(GameUtils.random.nextInt()) % (max - min + 1) + min;
    }
    
    // Big-endian read of size bytes; 1 and 2 byte values are sign-extended
    public static final int readBytesValue(final byte[] arr, final int offset, final int size) {
        int result = 0;
        for (int i = size - 1; i >= 0; --i) {
            final int shift = size - i - 1 << 3;
            // Masking with 255 strips the sign extension of each byte. For bytes 0xFF, 0xFE and
            // size 2, this builds 0xFFFE, which the cast in the switch turns into -2.
            result |= 255 << shift & arr[offset + i] << shift;
        }
        // Size 4 fills all 32 bits and needs no cast; size 3 stays unsigned because it has no
        // case.
        switch (size) {
            case 1: {
                result = (byte)result;
                break;
            }
            case 2: {
                result = (short)result;
                break;
            }
        }
        return result;
    }
    
    /**
     * Writes the count as a short and then each value, the layout readIntArray reads back; counts
     * above 32767 come back negative there.
     */
    public static final void writeIntArray(final int[] arr, final DataOutputStream out) throws Exception {
        final int len = arr.length;
        out.writeShort(len);
        for (int i = 0; i < len; ++i) {
            out.writeInt(arr[i]);
        }
    }
    
    /**
     * A value of 0 or less never succeeds and a value of at least maximum always does. Otherwise
     * the roll in 0..maximum-1 passes for value + 1 of the maximum results, so rollChance(30, 100)
     * is true for rolls 0 to 30.
     */
    public static final boolean rollChance(final int value, final int maximum) {
        boolean result = false;
        if (value > 0) {
            if (value >= maximum) {
                result = true;
            }
            else if (Math.abs(GameUtils.random.nextInt()) % maximum <= value) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Splits text into lines no wider than maxWidth, with '|' forcing a break and left out of the
     * output. The width measured is the line so far plus the next character, fixed at 9 for the
     * custom font. Returns null for empty text.
     */
    public static final String[] wrapText(final String text, final Font font, final int maxWidth) {
        final Vector wrappedLines = new Vector(10, 5);
        final StringBuffer buffer = new StringBuffer();
        final int length = text.length();
        int i = 0;
        while (i < length) {
            final char c = text.charAt(i);
            if (c == '|') {
                wrappedLines.addElement(buffer.toString());
                buffer.delete(0, buffer.length());
            }
            else {
                int charWidth;
                if (!TextRenderer.useCustomFont) {
                    charWidth = font.stringWidth(buffer.toString()) + font.charWidth(c);
                }
                else {
                    charWidth = GameFont.measureText(buffer.toString()) + 9;
                }
                // The line is flushed before the character is added, so the character that does
                // not fit starts the next line; on an empty line this adds an empty string.
                if (charWidth > maxWidth) {
                    wrappedLines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                buffer.append(c);
            }
            ++i;
        }
        if (i == length && buffer.length() > 0) {
            wrappedLines.addElement(buffer.toString());
        }
        final int count = wrappedLines.size();
        String[] result;
        if (count > 0) {
            result = new String[count];
            for (int j = 0; j < count; ++j) {
                result[j] = (String)wrappedLines.elementAt(j);
            }
        }
        else {
            result = null;
        }
        return result;
    }
    
    /**
     * Uses x, y, width and height, and any negative size gives false. Edges that only touch do not
     * count, so (0, 0, 10, 10) and (10, 0, 5, 5) do not overlap because the first right edge, 10,
     * is not past x2 = 10.
     */
    public static final boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        boolean overlap = false;
        // ORing the sizes leaves the sign bit set if any one of them is negative.
        if ((w1 | h1 | w2 | h2) >= 0) {
            final int xw1 = x1 + w1;
            final int xw2 = x2 + w2;
            // An edge below its start has overflowed and lies past every other edge.
            checkX: {
                if (xw2 < x2) {
                    if (xw1 >= x1 && xw1 <= x2) {
                        break checkX;
                    }
                }
                else if (xw2 <= x1 || xw1 >= x1 && xw1 <= x2) {
                    break checkX;
                }
                final int yh1 = y1 + h1;
                final int yh2 = y2 + h2;
                checkY: {
                    if (yh2 < y2) {
                        if (yh1 >= y1 && yh1 <= y2) {
                            break checkY;
                        }
                    }
                    else if (yh2 <= y1 || yh1 >= y1 && yh1 <= y2) {
                        break checkY;
                    }
                    overlap = true;
                }
            }
        }
        return overlap;
    }
    
    /**
     * Same layout as writeIntArray, with each value written as a short, matching readShortArray.
     */
    public static final void writeShortArray(final short[] arr, final DataOutputStream out) throws Exception {
        final int len = arr.length;
        out.writeShort(len);
        for (int i = 0; i < len; ++i) {
            out.writeShort(arr[i]);
        }
    }
    
    public static final void drawOutlinedText(final Graphics g, final String text, final int cx, final int y, final int alignFlags, final int color, final int outlineColor) {
        int x = cx;
        // -1 centres the text across a width of 400, measured with SkillTable.boldSmallFont.
        if (x == -1) {
            x = (400 - SkillTable.boldSmallFont.stringWidth(text)) / 2;
        }
        // A negative outline colour draws no outline. Otherwise four copies shifted by one pixel
        // are drawn first, so the main text lands on top of them.
        if (outlineColor >= 0) {
            TextRenderer.drawText(g, text, x + 1, y, alignFlags, outlineColor);
            TextRenderer.drawText(g, text, x - 1, y, alignFlags, outlineColor);
            TextRenderer.drawText(g, text, x, y + 1, alignFlags, outlineColor);
            TextRenderer.drawText(g, text, x, y - 1, alignFlags, outlineColor);
        }
        TextRenderer.drawText(g, text, x, y, alignFlags, color);
    }
    
    public static final boolean isEmptyRect(final short[] r) {
        // Only both corners equal count as empty; a rectangle with zero width but some height is
        // not empty here.
        return r[0] == r[2] && r[1] == r[3];
    }
    
    public static final int randomBelow(final int n) {
        // Gives 0 to n - 1, and 0 for n == 0 instead of dividing by zero.
        return (n == 0) ? 0 : (Math.abs(GameUtils.random.nextInt()) % n);
    }
    
    public static final boolean rollPercent(final int percent) {
        return rollChance(percent, 100);
    }
    
    public static final void fillQuad(final Graphics g, final int x, final int y, final int w, final int h, final int color) {
        final int[] xPoints = { x, x + w, x + w, x };
        final int[] yPoints = { y, y, y + h, y + h };
        // The colour goes to the Nokia DirectGraphics fill as ARGB rather than being set on g, so
        // its alpha byte counts.
        DirectUtils.getDirectGraphics(g).fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }
    
    public static final boolean rectsCollide(final short[] a, final short[] b) {
        // Converts corner form to width and height, so edges that only touch do not collide.
        return rectsOverlap(a[0], a[1], a[2] - a[0], a[3] - a[1], b[0], b[1], b[2] - b[0], b[3] - b[1]);
    }
    
    public static final boolean isInRange(final int px, final int py, final int x, final int y, final int x2, final int y2) {
        // The bounds may come in either order on each axis, and points on the edges count as
        // inside.
        return ((x > x2) ? (px <= x && px >= x2) : (px >= x && px <= x2)) && ((y > y2) ? (py <= y && py >= y2) : (py >= y && py <= y2));
    }
    
    public static final int[] readIntArray(final DataInputStream in) throws Exception {
        // The count is read as a signed short, as the write methods store it.
        final short size = in.readShort();
        final int[] arr = new int[size];
        for (int i = 0; i < size; ++i) {
            arr[i] = in.readInt();
        }
        return arr;
    }
    
    public static final short[] readShortArray(final DataInputStream in) throws Exception {
        final short size = in.readShort();
        final short[] arr = new short[size];
        for (int i = 0; i < size; ++i) {
            arr[i] = in.readShort();
        }
        return arr;
    }
    
    /**
     * Part 0 is seconds within the minute, 1 minutes within the hour and 2 whole hours; any other
     * part gives 0. For 3725000 ms that is 5, 2 and 1.
     */
    public static final int timePart(final byte part, final long timeMs) {
        final long seconds = timeMs / 1000L;
        int result;
        switch (part) {
            case 0: {
                result = (int)(seconds % 60L);
                break;
            }
            case 1: {
                result = (int)(seconds % 3600L / 60L);
                break;
            }
            case 2: {
                result = (int)(seconds / 3600L);
                break;
            }
            default: {
                result = 0;
                break;
            }
        }
        return result;
    }
    
    /**
     * An existing image is returned as it is. Otherwise it loads /bin/<name>.png, and an
     * IOException leaves the result null.
     */
    public static final Image loadImageIfMissing(final String name, final Image existing) {
        Image img = existing;
        if (img == null) {
            try {
                img = Image.createImage("/bin/" + name + ".png");
            }
            catch (IOException ex) {}
        }
        return img;
    }
    
    /**
     * Unlike rectsCollide, the comparisons are inclusive, so {0, 0, 10, 10} and {10, 0, 20, 10}
     * intersect because they share the edge x = 10. A null rectangle gives false.
     */
    public static final boolean rectsIntersect(final short[] a, final short[] b) {
        boolean result = true;
        if (a != null && b != null) {
            if (a[0] > b[2] || b[0] > a[2]) {
                result = false;
            }
            else if (a[1] > b[3] || b[1] > a[3]) {
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }
    
    /**
     * Any exception, including a missing resource, gives null.
     */
    public static final Image loadImage(final String name, final boolean alpha) {
        Image result = null;
        try {
            result = Image.createImage("/bin/" + name + ".png");
        }
        catch (Exception e) {}
        return result;
    }
    
    public static final void offsetRect(final short[] r, final int dx, final int dy) {
        // A null rectangle is ignored; both corners move, so the size is kept.
        if (r != null) {
            r[0] += dx;
            r[1] += dy;
            r[2] += dx;
            r[3] += dy;
        }
    }
    
    /**
     * Gives 3 for a row outside 0..4. Otherwise it gives the first of columns 0..3 whose entry
     * equals value, or 0 if none does, so a miss looks the same as a match in column 0.
     */
    public static final int indexOfValue(final int row, final int value) {
        int result = 3;
        if (row >= 0 && row <= 4) {
            result = 0;
            for (int i = 0; i < 4; ++i) {
                if (GameUtils.indexTable[row][i] == value) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Grows a in place to the bounding box of both; b is not changed.
     */
    public static final void unionRect(final short[] a, final short[] b) {
        final int xMin = Math.min(a[0], b[0]);
        final int xMax = Math.max(a[2], b[2]);
        final int yMin = Math.min(a[1], b[1]);
        final int yMax = Math.max(a[3], b[3]);
        a[0] = (short)xMin;
        a[1] = (short)yMin;
        a[2] = (short)xMax;
        a[3] = (short)yMax;
    }
    
    /**
     * Cuts dst in place to its intersection with src, both in corner form. The work is done in
     * long so the sums cannot overflow. For dst {0, 0, 10, 10} and src {5, 5, 20, 20}, dst becomes
     * {5, 5, 10, 10}.
     */
    public static final void intersectRect(final short[] dst, final short[] src) {
        final short sx1 = src[0];
        final short sy1 = src[1];
        final short dx1 = dst[0];
        final short dy1 = dst[1];
        long x1 = sx1;
        long y1 = sy1;
        long x2 = sx1 + (src[2] - src[0]);
        long y2 = sy1 + (src[3] - src[1]);
        long x3 = dx1;
        long y3 = dy1;
        long x4 = dx1 + (dst[2] - dst[0]);
        long y4 = dy1 + (dst[3] - dst[1]);
        if (x1 < x3) {
            x1 = x3;
        }
        if (y1 < y3) {
            y1 = y3;
        }
        if (x2 > x4) {
            x2 = x4;
        }
        if (y2 > y4) {
            y2 = y4;
        }
        // Without overlap these differences turn negative, so dst ends with x2 < x1 or y2 < y1.
        // For dst {0, 0, 10, 10} and src {20, 0, 30, 10}, the width is -10 and dst[2] = 10 is less
        // than dst[0] = 20.
        x2 -= x1;
        y2 -= y1;
        if (x2 < -2147483648L) {
            x2 = -2147483648L;
        }
        if (y2 < -2147483648L) {
            y2 = -2147483648L;
        }
        dst[0] = (short)(int)x1;
        dst[1] = (short)(int)y1;
        dst[2] = (short)(int)(x2 + dst[0]);
        dst[3] = (short)(int)(y2 + dst[1]);
    }
    
    /**
     * The left and top edges are inclusive and the right and bottom edges exclusive. A negative
     * width or height gives false, and a far edge that overflowed counts as lying past the point.
     */
    public static final boolean pointInRect(final int x, final int y, final short[] rect) {
        boolean result = false;
        final int w = rect[2] - rect[0];
        final int h = rect[3] - rect[1];
        if ((w | h) >= 0) {
            final short rx = rect[0];
            final short ry = rect[1];
            if (x >= rx && y >= ry) {
                final int rw = rx + w;
                final int rh = ry + h;
                if ((rw < rx || rw > x) && (rh < ry || rh > y)) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Meant to be called once per frame, shifting the text 3 pixels left each time inside a clip 3
     * pixels narrower than w. Anchor 20 is Graphics.TOP | Graphics.LEFT. Only one scroll position
     * is kept, so two texts drawn in turn each restart the other.
     */
    public static final void drawScrollingText(final Graphics g, final String text, final int x, final int y, final int w, final int h) {
        if (text != null && text != "") {
            if (!GameUtils.lastText.equals(text)) {
                GameUtils.scrollOffset = 0;
                GameUtils.lastText = text;
            }
            g.setClip(x, y, w - 3, h);
            TextRenderer.drawText(g, text, x - GameUtils.scrollOffset, y, 20, g.getColor());
            GameUtils.scrollOffset += 3;
            if (GameUtils.scrollOffset > SkillTable.boldSmallFont.stringWidth(text)) {
                // Once the whole text has scrolled past, it restarts at -w, so it comes back in
                // from the right edge.
                GameUtils.scrollOffset = -w;
            }
            g.setClip(0, 0, 400, 240);
        }
    }
    
    // scale * cos(angle) with the angle in 256ths of a full turn
    public static final int cosScaled(final int scale, final int angle) {
        // angle must be 0 to 256. It folds into 0..64 with cos(256 - a) = cos(a) and cos(128 - a)
        // = -cos(a), and the sign is put back for 64 < angle < 192. With scale 100 and angle 32,
        // the entry 2896 gives 289600 >> 12 = 70.
        int a = angle;
        if (a >= 128) {
            a = 256 - a;
        }
        if (a > 64) {
            a = 128 - a;
        }
        // Table entries are scaled by 4096, so >> 12 removes that scale.
        final int value = GameUtils.cosTable[a] * scale >> 12;
        return (angle > 64 && angle < 192) ? (-value) : value;
    }
    
    // Direction of (dx, dy) in 256ths of a full turn
    public static final int angleBetween(final int dx, final int dy) {
        int result;
        // A zero vector has no direction and gives 0.
        if (dx == 0 && dy == 0) {
            result = 0;
        }
        else {
            final int absDx = (dx >= 0) ? dx : (-dx);
            final int absDy = (dy >= 0) ? dy : (-dy);
            int index;
            if (absDx >= absDy) {
                // The smaller component over the larger keeps the ratio at 4096 or below, which
                // the tangent table covers for 0..32. Steep vectors take 64 minus the angle.
                index = (absDy << 12) / absDx;
                result = atanLookup(index);
            }
            else {
                index = (absDx << 12) / absDy;
                result = 64 - atanLookup(index);
            }
            // Mirrors the angle into its quadrant: (10, 10) gives 32, (-10, 10) gives 96, (-10,
            // -10) gives 160 and (10, -10) gives 224.
            if (dx >= 0) {
                if (dy < 0) {
                    result = 256 - result;
                }
            }
            else if (dy >= 0) {
                result = 128 - result;
            }
            else {
                result += 128;
            }
        }
        return result;
    }
    
    // Binary search for the table entry closest to target
    private static final int atanLookup(final int target) {
        int lo = 0;
        int hi = 32;
        int mid;
        int step = mid = 16;
        // The step halves before each move, giving five passes with steps 8, 4, 2, 1 and 0, and lo
        // and hi keep the last entries below and above target.
        while (step > 0) {
            step >>= 1;
            if (GameUtils.atanTable[mid] > target) {
                hi = mid;
                mid -= step;
            }
            else {
                lo = mid;
                mid += step;
            }
        }
        // Ties go to lo.
        return (GameUtils.atanTable[hi] - target >= target - GameUtils.atanTable[lo]) ? lo : hi;
    }
    
    // scale * sin(angle) with the angle in 256ths of a full turn
    public static final int sinScaled(final int scale, final int angle) {
        // angle must be 0 to 256. It folds into 0..64 with sin(256 - a) = -sin(a) and sin(128 - a)
        // = sin(a), so only angles past 128 are negated.
        int a = angle;
        if (a >= 128) {
            a = 256 - a;
        }
        if (a > 64) {
            a = 128 - a;
        }
        final int value = GameUtils.sinTable[a] * scale >> 12;
        return (angle > 128) ? (-value) : value;
    }
    
    /**
     * 33 entries cover 0..32 (an eighth turn) for the arctangent search, and 65 entries cover
     * 0..64 (a quarter turn) for sine and cosine.
     */
    private static final short[] atanTable = buildTable(2, 33);
    private static final short[] sinTable = buildTable(0, 65);
    private static final short[] cosTable = buildTable(1, 65);
    
    // Entry i is sin (kind 0), cos (kind 1) or tan (kind 2) of i 256ths of a turn, times 4096
    private static short[] buildTable(final int kind, final int size) {
        final short[] table = new short[size];
        for (int i = 0; i < size; ++i) {
            // i 256ths of a turn is i * 2π / 256 = i * π / 128 radians.
            final double a = i * Math.PI / 128;
            table[i] = (short)Math.round(4096 * (kind == 0 ? Math.sin(a) : kind == 1 ? Math.cos(a) : Math.tan(a)));
        }
        return table;
    }
    
    // Largest r with r * r <= n; 0 for n <= 0
    public static final int integerSqrt(final int n) {
        int r = 0;
        if (n > 0) {
            // Math.sqrt works in double and can be off by one, so the loops correct it, with long
            // products so that r * r cannot overflow near Integer.MAX_VALUE. For n = 26 the result
            // is 5.
            r = (int)Math.sqrt(n);
            while ((long)r * r > n) {
                --r;
            }
            while ((long)(r + 1) * (r + 1) <= n) {
                ++r;
            }
        }
        return r;
    }
}
