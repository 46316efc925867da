/*
 * Builds GradientDrawable backgrounds with per-corner radii and an optional stroke, as either a
 * two-color vertical gradient or a solid fill.
 */
package com.dradalio.main;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 圆角、描边与渐变的背景
 */
final class DrawableFactory {

	/** 渐变背景：上端比 color 亮 light，下端暗 dark；reverse 时上下颠倒（按下的效果） */
	static Drawable createDrawable(int color, int light, int dark, float strokeWidth, int strokeColor, boolean reverse, float[] radii) {
		// For example, 0xfffa8f4b with light 0x30 and dark 0x40 gives a top of 0xffffbf7b and a
		// bottom of 0xffba4f0b, with red clamped at 255.
		int[] colors = { shift(color, light), shift(color, -dark) };
		GradientDrawable d = new GradientDrawable(reverse ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM, colors);
		d.setCornerRadii(radii);
		// The width is rounded up, so 0.5 becomes 1; a width of zero or less draws no border.
		if (strokeWidth > 0)
			d.setStroke((int) Math.ceil(strokeWidth), strokeColor);
		return d;
	}

	/** 单色背景 */
	static Drawable createBackground(int color, float strokeWidth, int strokeColor, float[] radii) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadii(radii);
		if (strokeWidth > 0)
			d.setStroke((int) Math.ceil(strokeWidth), strokeColor);
		return d;
	}

	private static int shift(int color, int amount) {
		int r = Math.max(0, Math.min(255, ((color >> 16) & 0xff) + amount));
		int g = Math.max(0, Math.min(255, ((color >> 8) & 0xff) + amount));
		int b = Math.max(0, Math.min(255, (color & 0xff) + amount));
		// The alpha byte is kept as it is, and only red, green and blue are shifted.
		return (color & 0xff000000) | (r << 16) | (g << 8) | b;
	}
}
