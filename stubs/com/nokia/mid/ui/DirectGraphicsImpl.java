// Part of the stand-in for the Nokia UI API (com.nokia.mid.ui), written on android.graphics for this project.
package com.nokia.mid.ui;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * DirectGraphics over a MIDP Graphics: pixels and polygons are turned into an ARGB image
 * (only the part inside the clip for polygons) and drawn with Graphics.drawImage/drawRegion,
 * which blends by alpha.
 */
final class DirectGraphicsImpl implements DirectGraphics {
	// The MIDP transform for [flips: none, H, V, H+V][counter-clockwise turn: 0, 90, 180, 270].
	private static final int[] TRANSFORMS = { 0, 6, 3, 5, 2, 4, 1, 7, 1, 7, 2, 4, 3, 5, 0, 6 };

	private final Graphics g;

	DirectGraphicsImpl(Graphics g) {
		this.g = g;
	}

	@Override
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format) {
		if (pixels == null)
			throw new NullPointerException();
		if (width <= 0 || height <= 0)
			return;
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			int src = offset + row * scanlength;
			int dst = row * width;
			for (int col = 0; col < width; col++) {
				int p = pixels[src + col] & 0xFFFF;
				int c;
				if (format == TYPE_USHORT_4444_ARGB) {
					c = ((p >> 12) & 0xF) * 0x11000000 | ((p >> 8) & 0xF) * 0x110000
							| ((p >> 4) & 0xF) * 0x1100 | (p & 0xF) * 0x11;
					if (!transparency)
						c |= 0xFF000000;
				} else if (format == TYPE_USHORT_565_RGB) {
					int r = (p >> 11) & 0x1F, gr = (p >> 5) & 0x3F, b = p & 0x1F;
					c = 0xFF000000 | (r << 3 | r >> 2) << 16 | (gr << 2 | gr >> 4) << 8 | (b << 3 | b >> 2);
				} else {
					// This stub converts only 4444 ARGB and 565 RGB pixels and throws
					// IllegalArgumentException for any other format, including the other short
					// formats that the Nokia API defines, such as 444 RGB, 555 RGB and 1555 ARGB.
					throw new IllegalArgumentException("pixel format " + format);
				}
				argb[dst + col] = c;
			}
		}
		Image img = Image.createRGBImage(argb, width, height, true);
		int transform = toTransform(manipulation);
		if (transform == 0)
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		else
			g.drawRegion(img, 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	@Override
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		if (nPoints < 3)
			return;
		Area a = area(xPoints, xOffset, yPoints, yOffset, nPoints, false);
		if (a == null)
			return;
		double[] cross = new double[nPoints];
		for (int row = 0; row < a.h; row++) {
			double yc = a.y + row + 0.5;
			int n = 0;
			for (int i = 0; i < nPoints; i++) {
				int j = (i + 1) % nPoints;
				double y0 = yPoints[yOffset + i], y1 = yPoints[yOffset + j];
				if ((y0 <= yc) != (y1 <= yc)) {
					double x0 = xPoints[xOffset + i], x1 = xPoints[xOffset + j];
					cross[n++] = x0 + (yc - y0) * (x1 - x0) / (y1 - y0);
				}
			}
			Arrays.sort(cross, 0, n);
			for (int k = 0; k + 1 < n; k += 2) {
				// Pixels whose centre lies in [cross[k], cross[k + 1]).
				int from = Math.max((int) Math.ceil(cross[k] - 0.5), a.x);
				int to = Math.min((int) Math.ceil(cross[k + 1] - 0.5), a.x + a.w);
				for (int px = from; px < to; px++)
					a.pixels[row * a.w + px - a.x] = argbColor;
			}
		}
		a.draw(g);
	}

	@Override
	public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		if (nPoints < 1)
			return;
		Area a = area(xPoints, xOffset, yPoints, yOffset, nPoints, true);
		if (a == null)
			return;
		for (int i = 0; i < nPoints; i++) {
			int j = (i + 1) % nPoints;
			int x0 = xPoints[xOffset + i], y0 = yPoints[yOffset + i];
			int x1 = xPoints[xOffset + j], y1 = yPoints[yOffset + j];
			// Bresenham, both end points.
			int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
			int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
			int err = dx + dy;
			while (true) {
				a.plot(x0, y0, argbColor);
				if (x0 == x1 && y0 == y1)
					break;
				int e2 = 2 * err;
				if (e2 >= dy) {
					err += dy;
					x0 += sx;
				}
				if (e2 <= dx) {
					err += dx;
					y0 += sy;
				}
			}
		}
		a.draw(g);
	}

	/** The Nokia flips and counter-clockwise rotation as one MIDP transform. */
	static int toTransform(int manipulation) {
		int flips = ((manipulation & FLIP_HORIZONTAL) != 0 ? 1 : 0) + ((manipulation & FLIP_VERTICAL) != 0 ? 2 : 0);
		int rot = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
		if (rot != 0 && rot != ROTATE_90 && rot != ROTATE_180 && rot != ROTATE_270)
			throw new IllegalArgumentException("manipulation " + manipulation);
		return TRANSFORMS[flips * 4 + rot / 90];
	}

	/** The bounding box of the points (one more pixel right and down for outlines), cut to the clip. */
	private Area area(int[] xs, int xOff, int[] ys, int yOff, int n, boolean outline) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			minX = Math.min(minX, xs[xOff + i]);
			maxX = Math.max(maxX, xs[xOff + i]);
			minY = Math.min(minY, ys[yOff + i]);
			maxY = Math.max(maxY, ys[yOff + i]);
		}
		if (outline) {
			maxX++;
			maxY++;
		}
		int x0 = Math.max(minX, g.getClipX()), y0 = Math.max(minY, g.getClipY());
		int x1 = Math.min(maxX, g.getClipX() + g.getClipWidth());
		int y1 = Math.min(maxY, g.getClipY() + g.getClipHeight());
		if (x1 <= x0 || y1 <= y0)
			return null;
		return new Area(x0, y0, x1 - x0, y1 - y0);
	}

	/** A transparent ARGB buffer over a rectangle of the (translated) drawing surface. */
	private static final class Area {
		final int x, y, w, h;
		final int[] pixels;

		Area(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			pixels = new int[w * h];
		}

		void plot(int px, int py, int argb) {
			if (px >= x && px < x + w && py >= y && py < y + h)
				pixels[(py - y) * w + px - x] = argb;
		}

		void draw(Graphics g) {
			g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
