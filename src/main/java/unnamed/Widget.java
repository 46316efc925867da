/*
 * Abstract base for rendered page elements: each has a kind, element and list indices, an optional
 * value, and a position and size set through setPosition or setBounds. The colours and tag names
 * are static and shared by every widget. Subclasses draw themselves in render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	public static final String[] TAG_NAMES = { "a", "input", "button", "cache",
			"br", "img", "tab", "return", "partline", "blank", "redirect",
			"struct" };
	public byte kind;
	public int elementIndex;
	public int index;
	public int drawX;
	public int value;
	public boolean hasValue;
	public int drawY;
	public static int cursorX;
	public static int cursorY;
	public static int colorLink = 12574712;
	public static int colorHover = 16631433;
	public static int colorSubtle = 8829414;
	public static int colorShadow = 865624;
	public static int colorLight = 16213002;
	public static int colorAccent = 11719149;
	public static int colorBlue = 7918079;
	public static int colorBackground = 1397123;
	public static int colorPanel = 1397123;
	public static int colorHighlight = 9295103;
	public static int colorWhite = 16777215;
	public static int colorPureBlue = 255;
	public int posX;
	public int posY;
	public int width;
	public int height;

	/**
	 * value becomes -1 whenever hasValue is false, whatever was passed in.
	 */
	public Widget(byte kind, int elementIndex, int index, boolean hasValue, int value) {
		this.kind = kind;
		this.elementIndex = elementIndex;
		this.index = index;
		this.hasValue = hasValue;

		if (hasValue) {
			this.value = value;
		} else {
			this.value = -1;
		}

	}

	/**
	 * Leaves width and height as they were; use setBounds to change the size as well.
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * width and height are stored in the fields of the same names.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
	}

	public abstract void render(Graphics g);
}
