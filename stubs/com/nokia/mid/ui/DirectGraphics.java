// Stand-in for the Nokia UI interface com.nokia.mid.ui.DirectGraphics, written on android.graphics for this project.
package com.nokia.mid.ui;

/**
 * Nokia's interface adds triangles, getPixels and int or byte drawPixels.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;
	int TYPE_USHORT_4444_ARGB = 4444;
	int TYPE_USHORT_565_RGB = 565;

	/**
	 * Draws w x h pixels of the given format (4444 ARGB or 565 RGB) with the top-left corner at
	 * (x, y). manipulation combines the FLIP_* flags and a ROTATE_* angle (counter-clockwise,
	 * applied after the flips).
	 */
	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format);

	/** Fills a polygon (even-odd rule, pixel centres) with an ARGB colour; its alpha is honoured. */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	/** Draws the closed outline of a polygon with an ARGB colour. */
	void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
