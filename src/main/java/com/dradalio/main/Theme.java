/*
 * Shared ARGB colors for the SDK's screens. All are fully opaque, and because they are non-final
 * statics, they can be changed at run time to restyle views built afterwards.
 */
package com.dradalio.main;

/**
 * 界面的颜色
 */
final class Theme {
	static int backgroundColor = 0xffe8e8e8;
	static int foregroundColor = 0xffffffff;
	static int webBackgroundColor = 0xffffffff;
	static int itemColor = 0xfff4f4f4;
	static int pressedColor = 0xffffc58a;
	static int borderColor = 0xffc1c1c1;
	static int buttonColor = 0xfffa8f4b;
	static int buttonBorderColor = 0xffd86a2a;
	static int buttonTextColor = 0xffffffff;
	static int strokeColor = 0xff084f8f;
	static int titleTextColor = 0xffffffff;
	static int rowColor = 0xffe6eef6;
	static int subTextColor = 0xff555555;
	static int highlightColor = 0xff0963b2;
}
