/*
 * Full-screen base canvas that a background thread repaints about every 100 ms. Each paint first
 * consumes the key stored by keyPressed, or a tap on a bottom corner, then draws the background
 * bands, the subclass content from renderContent, the bottom toolbar with soft-key labels or the
 * request progress bar, and any popup on top. While a popup shows, only the soft keys act, closing
 * it or confirming exit; otherwise input goes to the subclass's update. initLayout must run before
 * painting because it sets the static screen metrics and gradient tables that paint reads; release
 * nulls them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public abstract class BaseCanvas extends Canvas implements Runnable,
		CommandListener {
	/**
	 * Shared by all canvases; release empties and nulls it, so it must hold a Vector whenever
	 * release is called.
	 */
	public static Vector itemList;
	public static int screenWidth, screenHeight, lineHeight;
	public static final Font font = Font.getFont(0, 0, 8);
	private static String cancelLabel = "取消";
	/**
	 * Indexed by leftAction and rightAction; showPopup uses index 6 for a single left key and
	 * indices 0 and 1 for a left/right pair.
	 */
	public static String[] labels = { "是", "否", "登录", "验证", "返回", "菜单", "确定",
			"加入专区", "更换QQ", "返回", "", "" };
	public Thread thread;
	public Command command;
	public TextBox textBox;
	public int[] buttonGradient;
	public Command confirmCommand;
	/**
	 * -1 means no label is drawn and the key does nothing in a popup.
	 */
	public byte leftAction = -1;
	public byte rightAction = -1;
	/**
	 * Filled by setActions so that closing a popup can restore the soft keys shown before it.
	 */
	public byte prevLeftAction;
	public byte prevRightAction;
	private String[] popupLines;
	public boolean running;
	private boolean popupVisible;
	public boolean confirmExit;
	public boolean paused;
	public boolean initialized;
	public boolean textBoxActive;
	/**
	 * Pending key, -9999 when none; keyPressed sets it and dispatchKey consumes it on the next
	 * paint.
	 */
	public int keyCode;
	public int gameAction;
	public int pointerX;
	public int pointerY;
	private boolean pointerHeld;
	public int extraCounter;
	public int topOffset;
	public int bottomBarHeight;
	public AppController context;
	public RequestManager connection;
	private int[] backgroundGradient;
	private int[] popupGradient;
	private int[] progressGradient;
	private int[] headerGradient;
	private int[] toolbarGradient;

	/**
	 * Draws one line per row with colors[row]; rows past the array repeat the last colour, so 3
	 * colours over height 5 paint rows 3 and 4 with colors[2].
	 */
	public static final void drawGradient(Graphics g, int x, int y, int width,
			int height, int[] colors) {
		int maxRows = colors.length;
		if (maxRows > height)
			maxRows = height;

		int row;
		for (row = 0; row < maxRows; row++) {
			g.setColor(colors[row]);
			g.drawLine(x, y + row, x + width, y + row);
		}

		if (height > maxRows) {
			for (; row < height; row++) {
				g.setColor(colors[maxRows - 1]);
				g.drawLine(x, y + row, x + width, y + row);
			}
		}
	}

	/**
	 * The shadow is drawn one pixel up-left and one down-right before the main colour, so the text
	 * sits on top of both.
	 */
	public static final void drawShadowedText(Graphics g, String text, int x,
			int y, int shadowColor, int textColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	public static final boolean containsPoint(int px, int py, int x, int y,
			int width, int height) {
		// Both edges are inclusive, so a tap exactly on x + width still counts.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	/**
	 * Linear 24-bit RGB ramp using per-step increments scaled by 100 as fixed point; e.g. red from
	 * 0 to 100 over 12 steps gives a step of 1000, so entry 5 gets 5 * 1000 / 100 = 50.
	 */
	private static int[] makeGradient(int steps, int startColor, int endColor) {
		int startR = startColor >> 16;
		int startG = startColor >> 8 & 0xFF;
		int startB = startColor & 0xFF;
		int endR = endColor >> 16;
		int endG = endColor >> 8 & 0xFF;
		int endB = endColor & 0xFF;
		int stepR = (endR - startR) * 100 / (steps - 2);
		int stepG = (endG - startG) * 100 / (steps - 2);
		int stepB = (endB - startB) * 100 / (steps - 2);
		int[] result = new int[steps];
		result[0] = startColor;
		result[steps - 1] = endColor;

		for (int i = 1; i < steps - 1; i++) {
			int r = startR + i * stepR / 100;
			int g = startG + i * stepG / 100;
			int b = startB + i * stepB / 100;
			result[i] = r << 16 | g << 8 | b;
		}

		return result;
	}

	/**
	 * Sizes the popup for one more line than the text needs and places it directly above the
	 * bottom bar, under two one-pixel divider lines.
	 */
	private void drawPopup(Graphics g) {
		int lines = popupLines.length + 1;
		int popupHeight = (lineHeight + 2) * lines + 2;
		int popupTop = screenHeight - popupHeight - bottomBarHeight;
		g.setColor(666180);
		g.drawLine(0, popupTop, screenWidth, popupTop);
		popupTop++;
		g.setColor(2448780);
		g.drawLine(0, popupTop, screenWidth, popupTop);
		popupTop++;
		drawGradient(g, 0, popupTop, screenWidth, popupHeight - 2, popupGradient);
		// Text starts half a line below the top; anchor 20 is TOP|LEFT.
		int textY = popupTop + (lineHeight + 2) / 2;

		for (int i = 0; i < popupLines.length; i++) {
			if (i == 0) {
				drawShadowedText(g,
						new StringBuffer().append("提示 : ")
								.append(popupLines[i]).toString(), 12, textY,
						6177536, 16770602, 20);
			} else {
				drawShadowedText(g, popupLines[i], 24, textY, 6177536, 16770602,
						20);
			}

			textY += lineHeight + 2;
		}
	}

	/**
	 * Runs on the paint thread, so key handling never overlaps drawing.
	 */
	private void dispatchKey() {
		if (keyCode != -9999) {
			if (popupVisible) {
				// Any key other than the two soft keys is dropped while a popup shows.
				switch (keyCode) {
				case -506:
					switch (leftAction) {
					case 6:
						popupVisible = false;
						popupLines = null;
						setActions(prevLeftAction, prevRightAction);
						break;

					// Label pair 0/1: confirms a pending exit request, leaves an active text box,
					// or saves settings and ends the MIDlet.
					case 0:
						if (confirmExit) {
							confirmExit = false;
							popupVisible = false;
							popupLines = null;
							setActions(prevLeftAction, prevRightAction);
							connection.clear();
							connection.sendRequest(102);
						} else if (textBoxActive) {
							closeMenu();
							context.display.setCurrent(context.displayable);
						} else {
							context.saveRecord(AdConfig.encode(context.settings));
							context.midlet.notifyDestroyed();
						}
						break;
					}
					break;

				case -507:
					switch (rightAction) {
					case 1:
						popupVisible = false;
						popupLines = null;
						setActions(prevLeftAction, prevRightAction);
						break;
					}
					break;
				}
			} else {
				// The subclass reads keyCode and gameAction itself.
				update();
			}

			// Reset so each press is handled exactly once.
			keyCode = -9999;
			gameAction = -9999;
		}
	}

	private void resetPointer() {
		pointerHeld = false;
		pointerX = -1;
		pointerY = -1;
	}

	public BaseCanvas(AppController context) {
		setFullScreenMode(true);
		running = true;
		popupVisible = false;
		confirmExit = false;
		paused = false;
		initialized = false;
		this.context = context;
		// Records whether the device sends pointer events; paint only looks at taps when this is
		// true.
		this.context.needsRefresh = hasPointerEvents();
		connection = new RequestManager(context);
	}

	/**
	 * Only one level is kept: a second call overwrites the saved pair, so a popup opened over
	 * another popup restores the wrong keys.
	 */
	public final void setActions(byte leftAction, byte rightAction) {
		prevLeftAction = this.leftAction;
		prevRightAction = this.rightAction;
		this.leftAction = leftAction;
		this.rightAction = rightAction;
	}

	public abstract void handleAction(int i);

	public abstract void handleTextAction(int i, String s);

	/**
	 * Type 0 gives a single left key, type 1 a left/right pair; any other type keeps the current
	 * keys. Text wraps 20 pixels narrower than the screen.
	 */
	public final void showPopup(String message, int type) {
		switch (type) {
		case 0:
			setActions((byte) 6, (byte) -1);
			break;

		case 1:
			setActions((byte) 0, (byte) 1);
			break;
		}

		popupLines = TextUtil.wrapText(message, font, screenWidth - 20);
		popupVisible = true;
	}

	public abstract void renderContent(Graphics g);

	/**
	 * A dark top line, then a second row drawn in 2-pixel pieces from both edges inward, then
	 * full-width header rows from index 1 and a solid fill for what remains; with 12 header
	 * colours the fill starts 13 rows down.
	 */
	public final void drawToolbar(Graphics g, int x, int y, int width,
			int height) {
		g.setColor(202277);
		g.drawLine(0, y, width, y);
		int offset;
		int i;

		// toolbarGradient has screenWidth / 4 entries of 2 pixels each, so each side covers half
		// the width.
		for (i = 0; i < toolbarGradient.length; i++) {
			offset = i << 1;
			g.setColor(toolbarGradient[i]);
			g.drawLine(offset, y + 1, offset + 1, y + 1);
			g.drawLine(width - offset - 1, y + 1, width - offset - 2, y + 1);
		}

		offset = 2;

		for (i = 1; i < headerGradient.length; i++) {
			g.setColor(headerGradient[i]);
			g.drawLine(0, y + offset, width, y + offset);
			offset++;
		}

		if (height > offset) {
			g.setColor(70433);
			g.fillRect(0, y + offset, width, height - offset);
		}
	}

	public final void setMenuListener(GameFacade listener) {
		connection.responseListener = listener;
	}

	/**
	 * Must run before the first paint. With font height 12: lineHeight 14, bottomBarHeight 24,
	 * gradientStep 16 and 14 progress colours; heights above 14 cap the progress colours at 16.
	 */
	public final void initLayout(boolean useCompactColors) {
		screenWidth = context.width;
		screenHeight = context.height;
		font.stringWidth("国");
		font.charWidth('*');
		lineHeight = font.getHeight() + 2;

		if (useCompactColors) {
			topOffset = lineHeight;
		} else {
			topOffset = font.getHeight() << 1;
		}

		bottomBarHeight = lineHeight + 10;
		int gradientStep = font.getHeight() + 4;
		headerGradient = makeGradient(12, 3164256, 1650754);
		toolbarGradient = makeGradient(screenWidth / 4, 2311520, 7709902);
		// One colour per 4-pixel band of the area between the top offset and the bottom bar, plus
		// one.
		backgroundGradient = makeGradient((screenHeight - bottomBarHeight - topOffset)
				/ 4 + 1, 733778, 1395578);
		int barSteps = gradientStep > 18 ? 16 : gradientStep - 2;
		progressGradient = makeGradient(barSteps, 2915263, 1264507);
		buttonGradient = makeGradient(gradientStep, 3318527, 1133951);
		makeGradient(gradientStep, 42492, 92087);
		popupGradient = makeGradient(gradientStep, 938626, 866139);
	}

	public abstract void update();

	public abstract void closeMenu();

	public abstract void onReset();

	/**
	 * Stops the run loop and paint drawing; initLayout must run again before another paint with
	 * running true.
	 */
	public final void release() {
		running = false;
		initialized = false;
		popupVisible = false;
		AppController.switchingCanvas = false;
		popupLines = null;
		itemList.removeAllElements();
		itemList = null;
		headerGradient = null;
		toolbarGradient = null;
		progressGradient = null;
		popupGradient = null;
		buttonGradient = null;
		backgroundGradient = null;
	}

	@Override
	public final void keyPressed(int keyCode) {
		this.keyCode = keyCode;

		// -506 and -507 stand for the left and right soft keys
		if (this.keyCode == context.colorMode) {
			this.keyCode = -506;
		} else if (this.keyCode == context.flags) {
			this.keyCode = -507;
		} else {
			try {
				gameAction = getGameAction(this.keyCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			switch (gameAction) {
			case 1:
				if (this.keyCode != '2')
					this.keyCode = -501;
				break;

			case 6:
				if (this.keyCode != '8')
					this.keyCode = -502;
				break;

			case 8:
				if (this.keyCode != '5')
					this.keyCode = -505;
				break;

			case 5:
				if (this.keyCode != '6')
					this.keyCode = -504;
				break;

			case 2:
				if (this.keyCode != '4')
					this.keyCode = -503;
				break;
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		dispatchKey();

		if (running) {
			if (context.needsRefresh && pointerHeld) {
				int lastAction;
				// Taps within 25 pixels of either bottom corner act as the left or right soft key;
				// all other taps are discarded.
				if (containsPoint(pointerX, pointerY, 0, screenHeight
						- bottomBarHeight, 25, bottomBarHeight)) {
					lastAction = 1;
				} else if (containsPoint(pointerX, pointerY, screenWidth - 25,
						screenHeight - bottomBarHeight, 25, bottomBarHeight)) {
					lastAction = 2;
				} else {
					lastAction = 0;
				}

				switch (lastAction) {
				case 1:
					keyCode = -506;
					dispatchKey();
					resetPointer();
					break;

				case 2:
					keyCode = -507;
					dispatchKey();
					resetPointer();
					break;

				default:
					resetPointer();
				}
			}

			g.setColor(1397123);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
			connection.tick();
			int count = backgroundGradient.length;
			int rowY = topOffset;
			// Draws 4-pixel bands from topOffset until the bottom bar or the end of the colours;
			// any gap left is filled with the last colour.
			for (int row = 0; rowY < screenHeight - bottomBarHeight
					&& row < count; row++) {
				g.setColor(backgroundGradient[row]);
				g.fillRect(0, rowY, screenWidth, 4);
				rowY += 4;
			}

			if (rowY < screenHeight - bottomBarHeight) {
				g.setColor(backgroundGradient[count - 1]);
				g.fillRect(0, rowY, screenWidth, screenHeight - bottomBarHeight
						- rowY);
			}

			renderContent(g);
			drawToolbar(g, 0, screenHeight - bottomBarHeight, screenWidth,
					bottomBarHeight);

			if (connection.state == 1) {
				// Width is 84 pixels narrower than the screen, capped at 112; on a 176-pixel
				// screen it is 92 wide at x = 42, and 50 percent fills 46 pixels.
				int width = screenWidth - 84;
				if (width > 112)
					width = 112;
				int x = screenWidth - width >> 1;
				int y = screenHeight - bottomBarHeight;
				g.setColor(268068);
				g.fillRect(x, y + 2, width, lineHeight);
				drawGradient(g, x + 1, y + 2, connection.progress * width / 100,
						lineHeight, progressGradient);
				g.setColor(1782338);
				g.drawRect(x, y + 2, width, lineHeight);
				g.setColor(8829414);

				if (connection.progress != 100) {
					g.drawString(
							new StringBuffer().append("连接中...")
									.append(connection.progress).append("%")
									.toString(), screenWidth >> 1, y + 2, 17);
				}

				// While connecting, the right label shows the cancel text instead of the right
				// action.
				drawShadowedText(g, cancelLabel, screenWidth - 5, screenHeight
						- bottomBarHeight + 4, 6177536, 16770602, 24);
			} else if (rightAction != -1) {
				drawShadowedText(g, labels[rightAction], screenWidth - 5,
						screenHeight - bottomBarHeight + 4, 6177536, 16770602,
						24);
			}

			if (leftAction != -1) {
				drawShadowedText(g, labels[leftAction], 5, screenHeight
						- bottomBarHeight + 4, 6177536, 16770602, 20);
			}

			// Drawn last so it covers the content and toolbar.
			if (popupVisible) {
				drawPopup(g);
			}
		}
	}

	@Override
	public final void pointerPressed(int x, int y) {
		// Only recorded here; paint acts on it on its own thread.
		pointerHeld = true;
		pointerX = x;
		pointerY = y;
	}

	@Override
	public final void run() {
		// Runs until release clears running; each repaint is where pending input gets handled.
		while (running)
			try {
				Thread.sleep(100L);
				repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

	}
}
