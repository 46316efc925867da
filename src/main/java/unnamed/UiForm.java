/*
 * Loads a table of UI element records from a resource and draws animations and text placed by
 * their bounds. The constructor loads the table, builds two shared SpriteItems from the loaded
 * scene, creates the frame cache and sets the screen offsets, and the draw methods need all of
 * that in place. Each record is 18 shorts read through accessors: fields 2 and 3 control
 * visibility, fields 3 and 16 choose sprite actions, fields 9 to 12 give the bounds, field 14 the
 * text mode and field 15 a value passed to CGame. A drawn position is a bounds point minus offsetX
 * and offsetY, and mainSprite and fxSprite are reused for every element.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class UiForm {

	/**
	 * For each name entry, the shorts read just before its string, in stream order.
	 */
	public static short[][] keyIndices;

	/**
	 * Indexed as [element][position][field]; each record holds exactly 18 shorts.
	 */
	public static short[][][] elementData;

	private static String[] names;

	private static SceneData resLoader;

	/**
	 * Scene slots filled by SceneData.loadScene; sprites[0] backs both SpriteItems.
	 */
	public static SceneData[] sprites = new SceneData[50];

	public static Sprite[] frames = new Sprite[50];

	/**
	 * Subtracted from every computed x; the constructor sets -80, so a bounds x of 10 is drawn at
	 * 90.
	 */
	public static int offsetX;

	/**
	 * Subtracted from every computed y; the constructor sets 40.
	 */
	public static int offsetY;

	/**
	 * Action of the last element handled, shared by all draw methods; a negative value means
	 * nothing is drawn.
	 */
	public static short currentAnim;

	public static short animationId;

	public static SpriteItem mainSprite;

	public static SpriteItem fxSprite;

	/**
	 * Maps an fx action id, as a string, to the frame counter it had reached, also stored as a
	 * string.
	 */
	public static Hashtable valueCache;

	/**
	 * Offsets for wrapped text in drawUiTextAnim, one entry per textSlot value.
	 */
	public static int[] counters = new int[5];

	/**
	 * Wrapped text scrolls only while this equals the caller's scrollState.
	 */
	public static int state = 0;

	/**
	 * How long a new text stays still before scrolling starts.
	 */
	public static int delayMillis = 1500;

	public static long lastChangeTime;

	public static String lastText = "";

	/**
	 * Selects the counters entry; it is incremented on each drawUiTextAnim call.
	 */
	public static byte textSlot = 0;

	/**
	 * valueCache must exist before drawFx runs; initSprites loads only when sprites[0] is still
	 * empty.
	 */
	public UiForm() {
		loadUi("/bin/uiform.bin");
		initSprites();

		valueCache = new Hashtable();
		offsetX = -80;
		offsetY = 40;
	}

	public static final int getFrameIndex(int elemIdx, int posIdx) {
		return elementData[elemIdx][posIdx][14];
	}

	public static final short getPosX(int elemIdx, int posIdx) {
		return elementData[elemIdx][posIdx][2];
	}

	/**
	 * Loads the scene only while sprites[0] is null, so later construction reuses the same
	 * sprites; both SpriteItems start at 0, 0 on sprites[0].
	 */
	public static final void initSprites() {
		if (sprites[0] == null) {
			resLoader = new SceneData();
			SceneData
					.loadScene("/bin/uires.bin", new int[] { 0 }, sprites, frames);
			mainSprite = new SpriteItem(sprites[0], 0, 0, 0);
			fxSprite = new SpriteItem(sprites[0], 0, 0, 0);
		}
	}

	/**
	 * Centres mainSprite on the element's bounds and sets its action from field 3: bounds (10,
	 * 100, 40, 16) give the centre (30, 108), and offsets -80 and 40 put the sprite at (110, 68).
	 */
	public static final void playAnim(int elemIdx, int posIdx) {
		currentAnim = getPosY(elemIdx, posIdx);
		// An element without an animation (a negative id) is not played.
		if (currentAnim < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		short[] bounds = getBounds(elemIdx, posIdx);
		int x = bounds[0] + (bounds[2] / 2);
		int y = bounds[1] + (bounds[3] / 2);
		x -= offsetX;
		y -= offsetY;

		mainSprite.left = x;
		mainSprite.top = y;
		mainSprite.setAction(currentAnim);
		SceneData.setFrames(frames);
	}

	/**
	 * Works like playAnim, but adds the extra offsets to the bounds origin before centring.
	 */
	public static final void playAnimAt(int elemIdx, int posIdx, int offsetX_,
			int offsetY_) {
		currentAnim = getPosY(elemIdx, posIdx);
		if (currentAnim < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		short[] bounds = getBounds(elemIdx, posIdx);
		int x = bounds[0] + offsetX_ + (bounds[2] / 2);
		int y = bounds[1] + offsetY_ + (bounds[3] / 2);
		x -= offsetX;
		y -= offsetY;

		mainSprite.left = x;
		mainSprite.top = y;
		mainSprite.setAction(currentAnim);
		SceneData.setFrames(frames);
	}

	/**
	 * Stream layout: a short count, then for each entry a short length, that many shorts and a UTF
	 * string.
	 */
	private static void readNames(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		names = new String[count];
		keyIndices = new short[count][];
		for (int i = 0; i < count; i++) {
			short nameLen = stream.readShort();
			keyIndices[i] = new short[nameLen];
			for (int j = 0; j < nameLen; j++) {
				keyIndices[i][j] = stream.readShort();
			}
			String name = stream.readUTF();
			names[i] = name;
		}
	}

	/**
	 * Names must be read before elements because they come in that order in one stream; any
	 * exception is printed and loading stops there.
	 */
	public static final void loadUi(String resPath) {

		DataInputStream stream = null;
		try {
			stream = new DataInputStream(GRAS.getResourceAsStream(resPath));
			readNames(stream);
			readElements(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances mainSprite one step and paints it, so each call moves the animation on.
	 */
	public static final void paintUi(Graphics g) {
		mainSprite.update();
		mainSprite.paint(g);
	}

	public static final void drawUi(Graphics g, int elemIdx, int posIdx) {
		// A position of -1 marks an element removed from the data, and a negative x hides it, as
		// does a negative animation.
		if (posIdx == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}
		if (getPosX(elemIdx, posIdx) < 0 || getPosY(elemIdx, posIdx) < 0) {
			return;
		}
		playAnim(elemIdx, posIdx);
		paintUi(g);
	}

	public static final void drawUiAt(Graphics g, int elemIdx, int posIdx, int x,
			int y) {
		if (posIdx == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}
		if (getPosX(elemIdx, posIdx) < 0 || getPosY(elemIdx, posIdx) < 0) {
			return;
		}
		playAnimAt(elemIdx, posIdx, x, y);
		paintUi(g);
	}

	/**
	 * Align 17 anchors the text at the top centre of the bounds, and any other value at the
	 * top-left. A borderColor of zero or more first draws four copies shifted one pixel left,
	 * right, down and up, so the text sits on a one-pixel outline.
	 */
	public static final void drawUiText(Graphics g, String text, int elemIdx,
			int posIdx, int align, int textColor, int borderColor) {
		short[] bounds = getBounds(elemIdx, posIdx);
		int x, y;
		if (align == 17) {
			x = bounds[0] + bounds[2] / 2 - offsetX;
			y = bounds[1] - offsetY;
		} else {
			x = bounds[0] - offsetX;
			y = bounds[1] - offsetY;
		}

		if (borderColor >= 0) {
			TextRenderer.drawText(g, text, x + 1, y, align, borderColor);
			TextRenderer.drawText(g, text, x - 1, y, align, borderColor);
			TextRenderer.drawText(g, text, x, y + 1, align, borderColor);
			TextRenderer.drawText(g, text, x, y - 1, align, borderColor);
		}

		TextRenderer.drawText(g, text, x, y, align, textColor);
	}

	/**
	 * Field 14 picks the mode: 0 draws a hit area and Painter's scrolling text, 1 draws wrapped
	 * text with counters[textSlot] as its offset, and any other value draws plain text through
	 * drawUiText.
	 */
	public static final void drawUiTextAnim(Graphics g, String text, int elemIdx,
			int posIdx, int align, int textColor, int borderColor,
			int scrollState) {

		textSlot++;
		short[] bounds = getBounds(elemIdx, posIdx);
		switch (getFrameIndex(elemIdx, posIdx)) {
		case 0:
			Rect drawRect = new Rect(bounds[0] - offsetX, bounds[1] - offsetY,
					bounds[2], bounds[3]);
			HitTest.drawHitArea(g, 0, bounds[0] - offsetX,
					bounds[1] - offsetY, bounds[2], bounds[3], 60);
			Painter.drawScrollingText(g, text, drawRect, textColor, borderColor, align);
			break;
		case 1:

			// A new text restarts its offset at 0 and restarts the delay.
			if (!lastText.equals(text)) {
				counters[textSlot] = 0;
				lastText = text;
				lastChangeTime = System.currentTimeMillis();
			}
			int totalHeight = Painter.drawWrappedText(g, text, counters[textSlot],
					bounds[0] - offsetX, bounds[1] - offsetY, bounds[2],
					bounds[3], align, textColor, borderColor);
			// After delayMillis, text taller than the box moves one step per call while state
			// matches scrollState. Once it has scrolled past its full height, the offset jumps to
			// the box height: a box of 40 with text of 60 goes 0, -1, ..., -61, then 40.
			if ((System.currentTimeMillis() - lastChangeTime >= delayMillis)
					&& totalHeight > bounds[3] && state == scrollState) {
				counters[textSlot]--;
			}
			if (-counters[textSlot] > totalHeight) {
				counters[textSlot] = bounds[3];
			}
			break;
		default:
			drawUiText(g, text, elemIdx, posIdx, align, textColor, borderColor);
			break;
		}
	}

	/**
	 * Copies fields 9 to 12 (x, y, width, height) into a new array, so changes to the result leave
	 * the table untouched.
	 */
	public static final short[] getBounds(int elemIdx, int posIdx) {
		short[] bounds = new short[4];
		System.arraycopy(elementData[elemIdx][posIdx], 9, bounds, 0, 4);
		return bounds;
	}

	public static final short getPosY(int elemIdx, int posIdx) {
		return elementData[elemIdx][posIdx][3];
	}

	/**
	 * Clears the first counters.length entries of counters and of Painter's scroll arrays, which
	 * must be at least that long, and sets Painter.scrollIndex back to 0.
	 */
	public static final void resetCounters() {
		for (int i = 0; i < counters.length; i++) {
			counters[i] = 0;
			Painter.scrollTexts[i] = null;
			Painter.scrollOffsets[i] = 0;
		}
		Painter.scrollIndex = 0;
	}

	/**
	 * Stream layout: a short row count, then for each row a short record count and 18 shorts per
	 * record.
	 */
	private static void readElements(DataInputStream stream) throws IOException {

		short rowCount = stream.readShort();
		elementData = new short[rowCount][][];
		for (int i = 0; i < rowCount; i++) {

			short colCount = stream.readShort();
			elementData[i] = new short[colCount][];
			for (int j = 0; j < colCount; j++) {

				elementData[i][j] = new short[18];
				for (int k = 0; k < 18; k++) {

					elementData[i][j][k] = stream.readShort();
				}
			}
		}
	}

	/**
	 * Sets CGame.uiAnimId from field 15 even when nothing is drawn, then uses field 16 as the
	 * fxSprite action.
	 */
	public static final void drawFx(Graphics g, int elemIdx, int posIdx) {
		CGame.uiAnimId = getAnimId(elemIdx, posIdx);
		currentAnim = getDelay(elemIdx, posIdx);
		if (currentAnim < 0) {
			return;
		}
		short[] bounds = getBounds(elemIdx, posIdx);
		int x = bounds[0] + (bounds[2] / 2);
		int y = bounds[1] + (bounds[3] / 2);
		x -= offsetX;
		y -= offsetY;

		fxSprite.left = x;
		fxSprite.top = y;
		String cacheKey = currentAnim + "";
		// fxSprite is shared, so switching to another action restores the frame counter saved for
		// that action, and each element's animation resumes instead of restarting.
		if (fxSprite.action != currentAnim) {
			fxSprite.setAction(currentAnim);
			// restore the frame this animation had reached last time
			if (valueCache.get(cacheKey) != null) {

				fxSprite.frameCounter = Integer.parseInt((String) valueCache
						.get(cacheKey));
			}
		}
		SceneData.setFrames(frames);
		fxSprite.update();
		fxSprite.paint(g);
		// Saved after every paint, so the cache holds the counter reached by this draw.
		valueCache.put(cacheKey, fxSprite.frameCounter + "");
	}

	/**
	 * Uses the reference element's top-left corner as an extra offset for this element's fx.
	 */
	public static final void drawFxAt(Graphics g, int elemIdx, int posIdx,
			int refElemIdx, int refPosIdx) {
		short[] bounds = getBounds(refElemIdx, refPosIdx);
		drawAnimOffset(g, elemIdx, posIdx, bounds[0], bounds[1]);
	}

	public static final short getAnimId(int elemIdx, int posIdx) {
		return elementData[elemIdx][posIdx][15];
	}

	/**
	 * Works like drawFx but without the counter cache or the CGame update; setAction runs only
	 * when the action changes, so repeated calls keep the animation running.
	 */
	public static final void drawAnimOffset(Graphics g, int elemIdx, int posIdx,
			int offsetX_, int offsetY_) {
		currentAnim = getDelay(elemIdx, posIdx);
		if (currentAnim < 0) {
			return;
		}
		short[] bounds = getBounds(elemIdx, posIdx);
		int x = bounds[0] + offsetX_ + (bounds[2] / 2);
		int y = bounds[1] + offsetY_ + (bounds[3] / 2);
		x -= offsetX;
		y -= offsetY;

		fxSprite.left = x;
		fxSprite.top = y;
		if (fxSprite.action != currentAnim) {
			fxSprite.setAction(currentAnim);
		}
		SceneData.setFrames(frames);
		fxSprite.update();
		fxSprite.paint(g);
	}

	public static final short getDelay(int elemIdx, int posIdx) {
		return elementData[elemIdx][posIdx][16];
	}

	/**
	 * Takes the action from this element's field 16 but centres it on the reference element's
	 * bounds.
	 */
	public static final void drawSpriteAt(Graphics g, int elemIdx, int posIdx,
			int refElemIdx, int refPosIdx) {
		currentAnim = getDelay(elemIdx, posIdx);
		if (currentAnim < 0) {
			return;
		}
		short[] bounds = getBounds(refElemIdx, refPosIdx);
		int x = bounds[0] + (bounds[2] / 2);
		int y = bounds[1] + (bounds[3] / 2);
		x -= offsetX;
		y -= offsetY;

		fxSprite.left = x;
		fxSprite.top = y;
		if (fxSprite.action != currentAnim) {
			fxSprite.setAction(currentAnim);
		}
		SceneData.setFrames(frames);
		fxSprite.update();
		fxSprite.paint(g);
	}
}
