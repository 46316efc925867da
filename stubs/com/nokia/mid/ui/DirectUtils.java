// Stand-in for the Nokia UI class com.nokia.mid.ui.DirectUtils, written on android.graphics for this project.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia's DirectUtils also has createImage.
 */
public final class DirectUtils {
	private DirectUtils() {
	}

	/** A DirectGraphics that draws through g (same surface, translation and clip). */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		if (g == null)
			throw new NullPointerException();
		return new DirectGraphicsImpl(g);
	}
}
