// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Graphics, written on android.graphics for this project.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws on an Android Canvas over a Bitmap with MIDP rules: opaque RGB colour, anchors,
 * a clip that replaces the previous one, and a translation kept here (the Android canvas
 * itself stays untranslated). Shapes are drawn without anti-aliasing.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas canvas;
	private final int baseSave;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint text = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final RectF rect = new RectF();
	private final int surfaceWidth;
	private final int surfaceHeight;

	private int color;
	private Font font;
	private int transX, transY;
	// The clip in untranslated coordinates.
	private int clipX, clipY, clipW, clipH;

	Graphics(Bitmap target) {
		canvas = new android.graphics.Canvas(target);
		baseSave = canvas.save();
		surfaceWidth = target.getWidth();
		surfaceHeight = target.getHeight();
		fill.setAntiAlias(false);
		fill.setStyle(Paint.Style.FILL);
		stroke.setAntiAlias(false);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(0);
		text.setAntiAlias(true);
		text.setStyle(Paint.Style.FILL);
		bitmapPaint.setFilterBitmap(false);
		reset();
	}

	/** Back to the state that MIDP gives each paint call: no translation, full clip, black, default font. */
	void reset() {
		transX = 0;
		transY = 0;
		setColor(0);
		setFont(null);
		setClip(0, 0, surfaceWidth, surfaceHeight);
	}

	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		int argb = 0xFF000000 | color;
		fill.setColor(argb);
		stroke.setColor(argb);
		text.setColor(argb);
	}

	public int getColor() {
		return color;
	}

	/** A null font selects the default font. */
	public void setFont(Font f) {
		font = f != null ? f : Font.getDefaultFont();
		font.applyTo(text);
	}

	public Font getFont() {
		return font;
	}

	public void translate(int x, int y) {
		transX += x;
		transY += y;
	}

	public int getTranslateX() {
		return transX;
	}

	public int getTranslateY() {
		return transY;
	}

	/** Replaces the clip (MIDP does not intersect it with the previous one). */
	public void setClip(int x, int y, int width, int height) {
		clipX = x + transX;
		clipY = y + transY;
		clipW = Math.max(width, 0);
		clipH = Math.max(height, 0);
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public int getClipX() {
		return clipX - transX;
	}

	public int getClipY() {
		return clipY - transY;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	/** Both end points are drawn; slanted lines are stepped pixel by pixel (Bresenham). */
	public void drawLine(int x1, int y1, int x2, int y2) {
		x1 += transX;
		y1 += transY;
		x2 += transX;
		y2 += transY;
		if (x1 == x2 || y1 == y2) {
			canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, fill);
			return;
		}
		int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			canvas.drawRect(x1, y1, x1 + 1, y1 + 1, fill);
			if (x1 == x2 && y1 == y2)
				return;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		x += transX;
		y += transY;
		canvas.drawRect(x, y, x + width, y + height, fill);
	}

	/** The outline covers width + 1 by height + 1 pixels, as in MIDP. */
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0)
			return;
		x += transX;
		y += transY;
		canvas.drawRect(x, y, x + width + 1, y + 1, fill);
		canvas.drawRect(x, y + height, x + width + 1, y + height + 1, fill);
		canvas.drawRect(x, y + 1, x + 1, y + height, fill);
		canvas.drawRect(x + width, y + 1, x + width + 1, y + height, fill);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width < 0 || height < 0)
			return;
		outlineRect(x, y, width, height);
		canvas.drawRoundRect(rect, Math.abs(arcWidth) / 2f, Math.abs(arcHeight) / 2f, stroke);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width <= 0 || height <= 0)
			return;
		fillArea(x, y, width, height);
		canvas.drawRoundRect(rect, Math.abs(arcWidth) / 2f, Math.abs(arcHeight) / 2f, fill);
	}

	/** Angles in degrees, counter-clockwise from 3 o'clock (Android turns the other way). */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width < 0 || height < 0 || arcAngle == 0)
			return;
		outlineRect(x, y, width, height);
		if (Math.abs(arcAngle) >= 360)
			canvas.drawOval(rect, stroke);
		else
			canvas.drawArc(rect, -startAngle, -arcAngle, false, stroke);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width <= 0 || height <= 0 || arcAngle == 0)
			return;
		fillArea(x, y, width, height);
		if (Math.abs(arcAngle) >= 360)
			canvas.drawOval(rect, fill);
		else
			canvas.drawArc(rect, -startAngle, -arcAngle, true, fill);
	}

	public void drawString(String str, int x, int y, int anchor) {
		if (str == null)
			throw new NullPointerException();
		if (str.isEmpty())
			return;
		// Illegal anchor combinations are drawn anyway here; MIDP throws IllegalArgumentException
		// for them.
		if (anchor == 0)
			anchor = TOP | LEFT;
		int w = font.stringWidth(str);
		if ((anchor & HCENTER) != 0)
			x -= w / 2;
		else if ((anchor & RIGHT) != 0)
			x -= w;
		int base;
		if ((anchor & BASELINE) != 0)
			base = y;
		else if ((anchor & BOTTOM) != 0)
			base = y - font.getHeight() + font.getBaselinePosition();
		else if ((anchor & VCENTER) != 0)
			base = y - font.getHeight() / 2 + font.getBaselinePosition();
		else
			base = y + font.getBaselinePosition();
		canvas.drawText(str, x + transX, base + transY, text);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null)
			throw new NullPointerException();
		// MIDP throws IllegalArgumentException for a BASELINE or illegal anchor on an image; this
		// stub draws the image anyway.
		int left = anchorX(x, img.getWidth(), anchor) + transX;
		int top = anchorY(y, img.getHeight(), anchor) + transY;
		canvas.drawBitmap(img.getBitmap(), left, top, bitmapPaint);
	}

	/** Draws a region of src turned by a Sprite TRANS_* value; the anchor applies to the turned region. */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
			int xDest, int yDest, int anchor) {
		if (src == null)
			throw new NullPointerException();
		if (xSrc < 0 || ySrc < 0 || width < 0 || height < 0
				|| xSrc + width > src.getWidth() || ySrc + height > src.getHeight())
			throw new IllegalArgumentException("region outside the image");
		if (width == 0 || height == 0)
			return;
		boolean swap = Image.swapsSides(transform);
		int tw = swap ? height : width;
		int th = swap ? width : height;
		int left = anchorX(xDest, tw, anchor) + transX;
		int top = anchorY(yDest, th, anchor) + transY;
		canvas.save();
		canvas.clipRect(left, top, left + tw, top + th);
		canvas.drawBitmap(src.getBitmap(), Image.regionMatrix(xSrc, ySrc, width, height, transform, left, top), bitmapPaint);
		canvas.restore();
	}

	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0)
			return x - w / 2;
		if ((anchor & RIGHT) != 0)
			return x - w;
		return x;
	}

	/** BASELINE has no meaning for images; it is taken as BOTTOM. */
	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0)
			return y - h / 2;
		if ((anchor & (BOTTOM | BASELINE)) != 0)
			return y - h;
		return y;
	}

	/** Outline shapes go through the pixel centres, so they cover width + 1 by height + 1 pixels. */
	private void outlineRect(int x, int y, int width, int height) {
		float l = x + transX + 0.5f;
		float t = y + transY + 0.5f;
		rect.set(l, t, l + width, t + height);
	}

	private void fillArea(int x, int y, int width, int height) {
		int l = x + transX;
		int t = y + transY;
		rect.set(l, t, l + width, t + height);
	}
}
