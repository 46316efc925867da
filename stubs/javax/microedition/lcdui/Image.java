// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Image, written on android.graphics for this project.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

/** A MIDP image wrapping an ARGB Bitmap; only images made by createImage(int,int) are mutable. */
public class Image {
	private final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** Loads a PNG class-path resource, e.g. "/bin/title.png". */
	public static Image createImage(String name) throws IOException {
		if (name == null)
			throw new NullPointerException();
		InputStream in = Image.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("resource not found: " + name);
		Bitmap b;
		try (in) {
			b = BitmapFactory.decodeStream(in, null, decodeOptions());
		}
		if (b == null)
			throw new IOException("cannot decode image: " + name);
		return new Image(b, false);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		if (offset < 0 || length < 0 || offset + length > data.length)
			throw new ArrayIndexOutOfBoundsException();
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length, decodeOptions());
		if (b == null)
			throw new IllegalArgumentException("cannot decode image data");
		return new Image(b, false);
	}

	/** A blank mutable image, filled with white. */
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return new Image(b, true);
	}

	/** An immutable copy of a region of image, transformed with a Sprite TRANS_* value. */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();
		if (x < 0 || y < 0 || x + width > image.getWidth() || y + height > image.getHeight())
			throw new IllegalArgumentException("region outside the image");
		boolean swap = swapsSides(transform);
		Bitmap b = Bitmap.createBitmap(swap ? height : width, swap ? width : height, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		c.drawBitmap(image.bitmap, regionMatrix(x, y, width, height, transform, 0, 0), new Paint());
		return new Image(b, false);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();
		if (rgb.length < width * height)
			throw new ArrayIndexOutOfBoundsException();
		int[] px = rgb;
		if (!processAlpha) {
			px = new int[width * height];
			for (int i = 0; i < px.length; i++)
				px[i] = rgb[i] | 0xFF000000;
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, width, 0, 0, width, height);
		return new Image(b, false);
	}

	public Graphics getGraphics() {
		if (!mutable)
			throw new IllegalStateException("image is immutable");
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** Host hook (not MIDP): the Bitmap behind this image. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	private static BitmapFactory.Options decodeOptions() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inScaled = false;
		return o;
	}

	/** True for the transforms that turn the region by 90 or 270 degrees. */
	static boolean swapsSides(int transform) {
		return transform >= 4 && transform <= 7;
	}

	/**
	 * The matrix that draws the region (x, y, w, h) of a bitmap, transformed, with the top-left
	 * corner of the result at (dx, dy).
	 */
	static Matrix regionMatrix(int x, int y, int w, int h, int transform, int dx, int dy) {
		boolean mirror;
		int degrees;
		switch (transform) {
		case 0: mirror = false; degrees = 0; break;      // TRANS_NONE
		case 1: mirror = true; degrees = 180; break;     // TRANS_MIRROR_ROT180
		case 2: mirror = true; degrees = 0; break;       // TRANS_MIRROR
		case 3: mirror = false; degrees = 180; break;    // TRANS_ROT180
		case 4: mirror = true; degrees = 270; break;     // TRANS_MIRROR_ROT270
		case 5: mirror = false; degrees = 90; break;     // TRANS_ROT90
		case 6: mirror = false; degrees = 270; break;    // TRANS_ROT270
		case 7: mirror = true; degrees = 90; break;      // TRANS_MIRROR_ROT90
		default: throw new IllegalArgumentException("bad transform " + transform);
		}
		boolean swap = swapsSides(transform);
		float tw = swap ? h : w;
		float th = swap ? w : h;
		Matrix m = new Matrix();
		// Centre the region on the origin, mirror, turn clockwise, then move it into place.
		m.setTranslate(-x - w / 2f, -y - h / 2f);
		if (mirror)
			m.postScale(-1, 1);
		if (degrees != 0)
			m.postRotate(degrees);
		m.postTranslate(dx + tw / 2f, dy + th / 2f);
		return m;
	}
}
