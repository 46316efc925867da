// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Font, written on android.graphics for this project.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * A MIDP font: a face, a style and a size, measured with the metrics of an Android Paint.
 * The logical sizes map to pixel text sizes: small 12, medium 14, large 16.
 */
public final class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static final Map<Integer, Font> FONTS = new HashMap<>();

	private final int face;
	private final int style;
	private final int pixelSize;
	// Created on first use, so that fonts held in static fields cost nothing until drawn or measured.
	private Paint paint;
	private int height;
	private int baseline;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.pixelSize = size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 16 : 14;
	}

	/** Unknown faces and sizes fall back to the system face and the medium size. */
	public static Font getFont(int face, int style, int size) {
		// MIDP throws IllegalArgumentException for an illegal face, style or size; here such
		// values are replaced or masked off.
		if (face != FACE_MONOSPACE && face != FACE_PROPORTIONAL)
			face = FACE_SYSTEM;
		if (size != SIZE_SMALL && size != SIZE_LARGE)
			size = SIZE_MEDIUM;
		style &= STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED;
		Integer key = face << 16 | style << 8 | size;
		synchronized (FONTS) {
			Font font = FONTS.get(key);
			if (font == null) {
				font = new Font(face, style, size);
				FONTS.put(key, font);
			}
			return font;
		}
	}

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	public int charWidth(char ch) {
		return Math.round(paint().measureText(String.valueOf(ch)));
	}

	public int stringWidth(String str) {
		return Math.round(paint().measureText(str));
	}

	public int getHeight() {
		paint();
		return height;
	}

	public int getBaselinePosition() {
		paint();
		return baseline;
	}

	/** Copies this font's typeface, size and underline onto a text paint. */
	void applyTo(Paint target) {
		Paint p = paint();
		target.setTypeface(p.getTypeface());
		target.setTextSize(p.getTextSize());
		target.setUnderlineText(p.isUnderlineText());
	}

	private synchronized Paint paint() {
		if (paint == null) {
			Typeface base = face == FACE_MONOSPACE ? Typeface.MONOSPACE
					: face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
			int tfStyle = (style & STYLE_BOLD) != 0
					? ((style & STYLE_ITALIC) != 0 ? Typeface.BOLD_ITALIC : Typeface.BOLD)
					: ((style & STYLE_ITALIC) != 0 ? Typeface.ITALIC : Typeface.NORMAL);
			Paint p = new Paint();
			p.setTypeface(Typeface.create(base, tfStyle));
			p.setTextSize(pixelSize);
			p.setUnderlineText((style & STYLE_UNDERLINED) != 0);
			Paint.FontMetrics fm = p.getFontMetrics();
			height = (int) Math.ceil(fm.descent - fm.ascent);
			baseline = (int) Math.ceil(-fm.ascent);
			// Without real metrics (e.g. a fake graphics back end) keep sizes usable.
			if (height <= 0 || baseline <= 0 || baseline > height) {
				height = pixelSize;
				baseline = pixelSize * 4 / 5;
			}
			paint = p;
		}
		return paint;
	}
}
