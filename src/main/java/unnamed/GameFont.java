/*
 * Renders text with a bitmap font read from a resource when TextRenderer.useCustomFont is set;
 * otherwise it only measures with a system font. loadFont must run first, because it fills
 * fontSize, the glyph code table and the glyph bitmaps that every draw method reads. Each draw
 * method measures the string and allocates a strip fontSize pixels tall and as wide as the text,
 * in ARGB4444. It then sets the lit pixels of each glyph, found by binary search, and blits the
 * strip in one call through the Nokia DirectGraphics API. The three draw variants differ only in
 * colouring: a per-row table, one colour, or one colour with a one-pixel border.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class GameFont {

	/**
	 * Glyph height in pixels and the advance of a full-width character; characters below 127
	 * advance half of it.
	 */
	public static byte fontSize;

	/**
	 * Glyph bitmaps, with the most significant bit of each byte as the leftmost pixel.
	 */
	private static byte[] glyphData;

	/**
	 * Character codes in glyph order; findGlyph's binary search requires them in ascending order.
	 */
	private static short[] glyphCodes;

	/**
	 * Strip rebuilt by each draw call; a zero entry has zero alpha, so unlit pixels stay
	 * transparent.
	 */
	private static short[] pixelBuffer;

	private static String fontPath = "/bin/font.bin";

	/**
	 * Per-row colours for drawText, indexed by glyph row and cast to short when stored.
	 */
	public static final int[] colorTable = { 12320512, 11206417, 10092322,
			8978227, 7864132, 6750037, 5635942, 4521847, 3407752, 2293657,
			1179562, 65467 };

	/**
	 * Horizontal anchor shift: half the width for bit 1 (Graphics.HCENTER), the full width for bit
	 * 8 (Graphics.RIGHT), otherwise 0; HCENTER with width 30 gives 15.
	 */
	private static final int alignX(int align, int width) {
		if ((align & 1) != 0)
			width >>= 1;
		else if ((align & 8) == 0)
			width = 0;
		return width;
	}

	/**
	 * Vertical anchor shift: half the height for bit 2 (VCENTER) or bit 64 (BASELINE), the full
	 * height for bit 32 (BOTTOM), otherwise 0.
	 */
	private static final int alignY(int align, int height) {
		if ((align & 2) != 0)
			height >>= 1;
		else if ((align & 32) == 0) {
			if ((align & 64) != 0)
				height >>= 1;
			else
				height = 0;
		}
		return height;
	}

	/**
	 * Adds half of fontSize for each character below 127 and all of fontSize for the rest; with
	 * fontSize 12, "A中" measures 6 + 12 = 18. Null gives 0.
	 */
	public static final int measureText(String text) {
		int textWidth = 0;
		if (text != null) {
			if (!TextRenderer.useCustomFont) {
				textWidth = SkillTable.boldSmallFont.stringWidth(text);
			} else {
				for (int i = text.length() - 1; i >= 0; i--)
					if (text.charAt(i) < 127)
						textWidth += (fontSize >> 1);
					else
						textWidth += fontSize;
			}
		}
		return textWidth;
	}

	/**
	 * Returns the matching index, or the last probed index when the code is absent, or -1 only for
	 * an empty table.
	 */
	private static int findGlyph(short code) {
		int low = 0;
		int high = glyphCodes.length - 1;
		int index = -1;
		while (low <= high) {
			index = (low + high) >> 1;
			if (glyphCodes[index] == code)
				break;
			if (glyphCodes[index] > code)
				high = index - 1;
			else if (glyphCodes[index] < code)
				low = index + 1;
		}
		return index;
	}

	// Converts an ARGB8888 colour to ARGB4444; a zero alpha is treated as opaque.
	public static final short packColor(int color) {

		if ((-16777216 & color) == 0)
			color |= -16777216;

		// Keeps the top four bits of each channel: 0x00FF8040 becomes 0xFFFF8040 and packs to
		// 0xFF84.
		return (short) (((-16777216 & color) >>> 24 >> 4 << 12)
				| ((color >> 16 & 255) >> 4 << 8)
				| ((color >> 8 & 255) >> 4 << 4) | ((color & 255) >> 4));
	}

	/**
	 * Stream layout: a byte fontSize, a short glyph count, that many short codes, then the
	 * bitmaps. Any exception is caught and a message is printed.
	 */
	public static final void loadFont() {

		if (TextRenderer.useCustomFont) {
			DataInputStream is = new DataInputStream(GRAS
					.getResourceAsStream(fontPath));
			try {
				fontSize = is.readByte();
				short glyphCount = is.readShort();
				glyphCodes = new short[glyphCount];
				for (int i = 0; i < glyphCount; i++)
					glyphCodes[i] = is.readShort();
				// Each glyph gets fontSize rows of enough bytes to hold fontSize bits; a 12-pixel
				// font needs 12 * 2 = 24 bytes.
				glyphData = new byte[fontSize * ((fontSize - 1 >> 3) + 1)
						* glyphCount];
				for (int i = 0; i < glyphCount; i++) {
					GRAS.read(is, glyphData);
				}
				is.close();
			} catch (Exception err) {
				System.out.println("字库初始化失败！");
			}
		}
	}

	/**
	 * Draws in the per-row colours of colorTable with the top-left corner at x, y; str must not be
	 * null.
	 */
	public static final void drawText(Graphics g, String str, int x, int y) {
		int glyphWidth = 0;
		int lastChar = -1;
		int charCount = str.length();
		int lineWidth = measureText(str);
		pixelBuffer = null;
		pixelBuffer = new short[fontSize * lineWidth];

		for (int charIndex = 0; charIndex < charCount; charIndex++) {
			if (charIndex != 0)
				lastChar = str.charAt(charIndex - 1);
			char currentChar = str.charAt(charIndex);
			// glyphWidth is the x of the current glyph in the strip, advanced by the previous
			// character's width: with fontSize 12, "A中" puts A at 0 and 中 at 6.
			if (lastChar == -1)
				glyphWidth = 0;
			else if (lastChar < 127)
				glyphWidth += (fontSize >> 1);
			else
				glyphWidth += fontSize;
			int glyphIndex = findGlyph((short) currentChar);
			int rowBytes = (fontSize - 1 >> 3) + 1;
			for (int row = 0; row < fontSize; row++) {
				int rowOffset = row * lineWidth;
				for (int col = 0; col < rowBytes; col++) {
					int byteOffset = row * rowBytes + col;
					// The last byte of a row supplies only fontSize - 8 bits; for fontSize 12,
					// byte 0 gives 8 columns and byte 1 gives 4, 12 in total.
					for (int bit = 0; bit < 8 && (rowBytes - 1 != col || bit < fontSize - 8); bit++) {
						// Glyphs are read fontSize << 1 bytes apart, which is two bytes per row.
						int dataOffset = (fontSize << 1) * glyphIndex
								+ byteOffset;
						if ((glyphData[dataOffset] & (128 >> bit)) != 0)
							pixelBuffer[((col << 3) + bit) + rowOffset
									+ glyphWidth] = (short) colorTable[row];
					}
				}
			}
		}
		drawArgb4444(g, pixelBuffer, 0, lineWidth, x, y, lineWidth, fontSize);
	}

	/**
	 * Lays out glyphs the same way as drawText, but every lit pixel takes one packed colour;
	 * walking the rows bottom-up gives the same strip.
	 */
	public static final void drawTextColor(Graphics g, String str, int x, int y,
			int color) {
		int glyphWidth = 0;
		int lastChar = -1;
		int charCount = str.length();
		int lineWidth = measureText(str);

		pixelBuffer = null;
		pixelBuffer = new short[fontSize * lineWidth];
		short pixelColor = packColor(color);

		for (int charIndex = 0; charIndex < charCount; charIndex++) {
			if (charIndex != 0)
				lastChar = str.charAt(charIndex - 1);
			int glyphIndex = findGlyph((short) str.charAt(charIndex));
			if (lastChar == -1)
				glyphWidth = 0;
			else if (lastChar < 127)
				glyphWidth += (fontSize >> 1);
			else
				glyphWidth += fontSize;
			int rowBytes = (fontSize - 1 >> 3) + 1;
			for (int row = fontSize - 1; row >= 0; row--) {
				int rowOffset = row * lineWidth;
				for (int col = 0; col < rowBytes; col++) {
					int byteOffset = row * rowBytes + col;
					for (int bit = 0; bit < 8 && (rowBytes - 1 != col || bit < fontSize - 8); bit++) {
						int dataOffset = (fontSize << 1) * glyphIndex
								+ byteOffset;
						if ((glyphData[dataOffset] & (128 >> bit)) != 0)
							pixelBuffer[((col << 3) + bit) + rowOffset
									+ glyphWidth] = pixelColor;
					}
				}
			}
		}
		drawArgb4444(g, pixelBuffer, 0, lineWidth, x, y, lineWidth, fontSize);
	}

	/**
	 * Draws like drawTextColor and also gives each empty 4-neighbour of a lit pixel the border
	 * colour; a later lit pixel still overwrites a border, so glyph pixels win whatever the order.
	 */
	public static final void drawTextOutline(Graphics g, String str, int x, int y,
			int color, int borderColor) {
		int glyphWidth = 0;
		int lastChar = -1;
		int charCount = str.length();
		int lineWidth = measureText(str);
		pixelBuffer = null;
		pixelBuffer = new short[fontSize * lineWidth];
		short pixelColor = packColor(color);
		short borderPixelColor = packColor(borderColor);

		for (int charIndex = 0; charIndex < charCount; charIndex++) {
			if (charIndex != 0)
				lastChar = str.charAt(charIndex - 1);
			char currentChar = str.charAt(charIndex);
			if (lastChar == -1)
				glyphWidth = 0;
			else if (lastChar < 127)
				glyphWidth += (fontSize >> 1);
			else
				glyphWidth += fontSize;
			int glyphIndex = findGlyph((short) currentChar);
			int rowBytes = (fontSize - 1 >> 3) + 1;
			for (int row = 0; row < fontSize; row++) {
				int rowOffset = row * lineWidth;
				for (int col = 0; col < rowBytes; col++) {
					int byteOffset = row * rowBytes + col;
					for (int bit = 0; bit < 8 && (rowBytes - 1 != col || bit < fontSize - 8); bit++) {
						int dataOffset = (fontSize << 1) * glyphIndex
								+ byteOffset;
						if ((glyphData[dataOffset] & (128 >> bit)) != 0) {
							int pixelIndex = ((col << 3) + bit) + rowOffset
									+ glyphWidth;
							pixelBuffer[pixelIndex] = pixelColor;
							// The left neighbour is bordered only when it is empty and in the cell,
							// so outlines never overwrite glyph pixels.
							if ((bit > 0 || col > 0)
									&& pixelBuffer[pixelIndex - 1] == 0)
								pixelBuffer[pixelIndex - 1] = borderPixelColor;
							// The right neighbour is bordered only when the lit pixel is not in
							// the cell's last column.
							if ((col < rowBytes - 1 || bit < fontSize - 9)
									&& pixelBuffer[pixelIndex + 1] == 0)
								pixelBuffer[pixelIndex + 1] = borderPixelColor;
							// Vertical neighbours get a border only while the index stays inside
							// the strip, so the outline is clipped at the strip's top and bottom.
							if (pixelIndex - lineWidth > 0
									&& pixelBuffer[pixelIndex - lineWidth] == 0)
								pixelBuffer[pixelIndex - lineWidth] = borderPixelColor;
							if (pixelIndex + lineWidth < pixelBuffer.length
									&& pixelBuffer[pixelIndex + lineWidth] == 0)
								pixelBuffer[pixelIndex + lineWidth] = borderPixelColor;
						}
					}
				}
			}
		}
		drawArgb4444(g, pixelBuffer, 0, lineWidth, x, y, lineWidth, fontSize);
	}

	/**
	 * Moves x and y back by the anchor offsets, then chooses the renderer: type 0 for one colour,
	 * 1 for outlined, 2 for the colorTable gradient; any other type draws nothing.
	 */
	public static final void drawTextAligned(Graphics g, String str, int x, int y,
			int align, int textColor, int borderColor, byte type) {
		x -= (alignX(align, measureText(str)));
		y -= (alignY(align, fontSize));
		switch (type) {
		case 0:
			drawTextColor(g, str, x, y, textColor);
			break;
		case 1:
			drawTextOutline(g, str, x, y, textColor, borderColor);
			break;
		case 2:
			drawText(g, str, x, y);
			break;
		}
	}

	/**
	 * Blits width by height ARGB4444 values with transparency on, manipulation 0 and format 4444,
	 * reading rows scanWidth apart from offset.
	 */
	public static final void drawArgb4444(Graphics g, short[] pixels, int offset,
			int scanWidth, int x, int y, int width, int height) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawPixels(pixels, true, offset, scanWidth, x, y, width, height, 0,
				4444);
	}
}
