package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;
import unnamed.SpriteAnimation;
import unnamed.Award;
import unnamed.Battlefield;
import unnamed.Chaser;
import unnamed.ChaserUnit;
import unnamed.CodePrompt;
import unnamed.Decoration;
import unnamed.Dropper;
import unnamed.Effect;
import unnamed.Enemy;
import unnamed.EnemyUnit;
import unnamed.EntryTrigger;
import unnamed.FrameManager;
import unnamed.GameDataLoader;
import unnamed.GameFont;
import unnamed.GameLoopThread;
import unnamed.GameObject;
import unnamed.GameUtils;
import unnamed.KeyInput;
import unnamed.MeleeUnit;
import unnamed.Monster;
import unnamed.MusicManager;
import unnamed.Npc;
import unnamed.ObjectiveStage;
import unnamed.PlayerCharacter;
import unnamed.Projectile;
import unnamed.Projectile2;
import unnamed.PurchaseScreen;
import unnamed.ResourceRemap;
import unnamed.SaveSlotManager;
import unnamed.SceneData;
import unnamed.ScorePopup;
import unnamed.SlotSet;
import unnamed.Sprite;
import unnamed.TextRenderer;
import unnamed.TileMap;
import unnamed.Timer;
import unnamed.UiForm;
import unnamed.Warehouse;

/**
 * The game canvas: the main loop, the game state with its per-state dispatch, loading, levels,
 * objects, camera, screen effects and the drawing helpers the game's classes share.
 * <p>
 * Game states: 2 main menu, 15 story intro, 4 playing, 8 playing without player input, 5 dead,
 * 20 battle result, 9/10/11/33 in-game menus, 19 purchase. Menus and result screens are
 * FrameManager frames drawn over the level; the main menu and the intro are Warehouse's.
 * <p>
 * Data read here (big-endian, DataInputStream):
 * <ul>
 * <li>/bin/game.bin: short classCount, then per class byte kind (see createObject), byte type
 * (1 tower, 2 trap, others free), int flags; short tile sprite count of map.bin; shorts
 * effectSprites, bossAnimSet, projectileSpriteId, uiAnimId; byte displayFlags; byte sceneCount;
 * short n + n UTF strings; byte n + n UTF help pages; byte n + n UTF about pages; short n + n
 * shorts, the player's starting attrs; then the award table (Award.loadAwards) and the slot
 * sets (SlotSet.load).</li>
 * <li>/bin/scene&lt;n&gt;.bin: byte map index in /bin/map.bin (-1 none); byte flags (1 scrolling
 * scene, 2 train, 4 number fight); byte music (-1 none); short x, short y, byte dir where the level starts;
 * short n + n shorts, the animation sets to load; short n objects, each short script index
 * (-1 none), short k + k shorts of attrs (attrs[0] class, attrs[1] object id above 0; a Timer's
 * attrs[37] is its wave count and the ids after it its children); short n
 * scripts, each short k + k bytes of 9-byte keyframes; short n exits, each short trigger id,
 * short scene, short x, short y, byte dir; short n windows (the goto index of a script's keyframe),
 * each byte story step that reading it reaches (0 none), short answer of its number fight's
 * question (-1 none), short k + k shorts of scripted keys (KeyInput.loadCommands), short m lines,
 * each int window type (327680-327683, Warehouse.drawScriptAt), UTF speaker, UTF text.</li>
 * </ul>
 */
public class CGame extends Canvas implements Runnable {
	public static CGame instance;
	public static volatile boolean running;

	// ---- state ----
	public static byte gameState;
	public static byte previousState;
	/**
	 * -1 means none; otherwise an index into exits that updateLevel consumes.
	 */
	public static int pendingState = -1;
	public static int menuState;
	public static int menuCode;
	public static boolean paused;
	public static boolean exitRequested;
	/**
	 * 50 ms gives 20 frames a second; timings in ticks derive from it, e.g. a tip lasts 2000 / 50
	 * = 40 ticks.
	 */
	public static long frameMillis = 50;
	public static int frameCounter;
	public static int scriptTime;
	public static int elapsedTime;

	// ---- player and objects ----
	public static PlayerCharacter player;
	public static PlayerCharacter[] players = new PlayerCharacter[1];
	public static short selectedRole;
	public static boolean playerChanged;
	/**
	 * Indexed by object id, attrs[1]; id 0 is the player's, so findFreeSlot starts at 1.
	 */
	public static GameObject[] objects = new GameObject[1];
	public static GameObject currentObject;
	public static Vector sceneActors = new Vector();
	public static Vector popups = new Vector();
	public static short[] activeIds = new short[0];
	public static int activeObjects;
	public static short[] trapSlots = new short[0];
	public static int trapSlotCount;
	public static short[] towerSlots = new short[0];
	public static int towerSlotCount;
	public static int unitCount;
	public static int enemiesLeft;
	public static Timer activeTimer;
	public static byte[] classKinds = new byte[0];
	public static byte[] objectTypes = new byte[0];
	public static int[] classFlags = new int[0];

	// ---- level ----
	public static TileMap map;
	public static int loadStage;
	public static int currentStage;
	public static int sceneIndex;
	public static int screenId;
	public static int gotoIndex = -1;
	public static byte[][][] scripts = new byte[0][][];
	public static String[] strings = new String[0];
	public static String[] helpTexts = { "" };
	public static String[] aboutTexts = { "" };
	public static String[] textLines = new String[0];
	/**
	 * Game variable 44 holds the story step reached; 46 holds the answer of a pending question.
	 */
	public static short[] gameVars = new short[100];
	public static boolean stageCleared;
	public static boolean battleOver;
	public static boolean resultPending;
	public static boolean bossActive;
	public static boolean challengeMode;
	public static boolean nightMode;
	public static boolean numberMode;
	public static int window = -1;
	public static boolean answerPending;
	public static boolean scrollingScene;
	public static boolean trainVisible;
	public static short trainScrollX;
	public static int displayFlags;
	public static boolean tutorialDone;
	public static boolean isActive;
	public static boolean dirty;

	// ---- camera ----
	public static int cameraX;
	public static int cameraY;
	public static int cameraMode;
	public static GameObject cameraTarget;
	/**
	 * Rectangles here are {left, top, right, bottom}; the view is 400 x 240.
	 */
	public static short[] viewRect = new short[4];
	public static short[] worldBounds = new short[4];
	public static short[] arenaRect = new short[4];

	// ---- resources ----
	public static SpriteAnimation[] animations = new SpriteAnimation[0];
	public static Sprite[] spriteFrames = new Sprite[0];
	public static int spriteCount;
	public static boolean useImages;
	public static short effectSprites;
	public static short bossAnimSet;
	public static int projectileSpriteId;
	public static short uiAnimId;
	public static short[] normalSprites = new short[4];
	public static short[] quizSprites = new short[4];
	public static Image progressImage;
	public static Image cursorImage;
	public static Image lockIcon;
	public static Image equippedIcon;
	public static Image hudImage;
	public static Image trainImage;
	public static MusicManager sound;

	// ---- options, money, counters ----
	public static boolean musicOn = true;
	public static boolean soundOn = true;
	public static byte soundVolume;
	public static boolean comboOn;
	public static boolean deviceCheck;
	public static boolean optionsLocked;
	public static boolean pauseLocked;
	public static boolean pauseShown;
	public static boolean extraUnlocked;
	public static boolean eventActive;
	public static boolean requestPending;
	public static boolean uploading;
	public static boolean expLocked;
	public static boolean resetHealth;
	public static boolean fxPending;
	public static boolean forceCooldown;
	public static boolean attractItems;
	public static int pickupTimer;
	public static int goldCoins;
	public static int pendingScore;
	public static int bonusCount;
	public static int awardCount;
	public static long regenInterval = 20;

	// ---- messages ----
	public static String tipText;
	public static boolean tipShowing;
	public static String promptText = "";
	public static String selectorLabel = "";
	public static short[][] softKeyRects = { { 0, 200, 60, 240 }, { 340, 200, 400, 240 } };

	// ---- private ----
	private static volatile int progress;
	private static boolean shown = true;
	private static boolean tickDue;
	private static int ticks;
	private static int tipTimer;
	private static int effectKind;
	private static int effectTicks;
	private static int fadeTicks;
	private static int sceneCount = 1;
	private static int sceneMusic = -1;
	private static int mapIndex = -1;
	private static int resSpriteCount;
	private static short[] playerTemplate = new short[0];
	private static short[][] stageObjects = new short[0][];
	private static short[] stageScripts = new short[0];
	private static short[][] exits = new short[0][];
	private static int windowLine;
	private static boolean[] windowRead = new boolean[0];
	private static byte[] windowSteps;
	private static short[] windowAnswers;
	private static int[][] windowKeys;
	private static int[][] lineTypes;
	private static String[][] lineSpeakers;
	private static String[][] lineTexts;
	private static boolean redrawMap;
	/**
	 * Per-effect frame state for drawEffect, keyed by layer << 16 | effectId; cleared on every
	 * scene change.
	 */
	private static final Hashtable effectStates = new Hashtable();

	public CGame() {
		instance = this;
		setFullScreenMode(true);
	}

	// ------------------------------------------------------------------ loop

	public void run() {
		running = true;
		// Loading runs on GameLoopThread while this loop paints the progress bar.
		new GameLoopThread().start();
		// the loop of a game that a newer start replaced ends too: only one game thread runs the statics
		while (running && instance == this) {
			long start = System.currentTimeMillis();
			// Hidden or paused, no tick and no paint run, but the loop keeps sleeping.
			if (!paused && shown) {
				// Logic runs inside paint; tickDue keeps system repaints from running extra ticks.
				tickDue = true;
				repaint();
				// Blocks until paint is done, so the tick and the frame finish before the time is
				// measured.
				serviceRepaints();
			}
			if (exitRequested) {
				exitRequested = false;
				destroyGame();
			}
			// Sleeps the rest of the frame, e.g. 30 ms of work leaves 20 ms; an overrun still
			// sleeps 1 ms.
			long wait = frameMillis - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}

	protected void showNotify() {
		shown = true;
	}

	protected void hideNotify() {
		shown = false;
	}

	protected void paint(Graphics g) {
		// Until loading reaches 100 only the progress bar is drawn and no tick runs.
		if (getProgress() < 100) {
			paintLoading(g);
			return;
		}
		if (tickDue) {
			tickDue = false;
			if (gameState == 0) {
				// The first menu after loading is the title: it waits for a touch or key.
				Warehouse.inputReady = false;
				setState((byte) 2);
			}
			tick();
		}
		switch (gameState) {
		case 2:
			Warehouse.paint(g);
			break;
		case 15:
			Warehouse.drawIntro(g);
			break;
		case 4:
		case 8:
			paintLevel(g);
			if (gameState == 4 && CodePrompt.initialized)
				CodePrompt.instance.drawPrompt(g);
			// The award banner shows only in state 4; the script window only in state 8.
			if (gameState == 4)
				FrameManager.paintAward(g);
			else if (window >= 0)
				paintWindow(g);
			break;
		case 5:
		case 20:
		case 9:
		case 10:
		case 11:
		case 33:
			paintLevel(g);
			FrameManager.paintFrameBase(g);
			break;
		case 19:
			// The purchase screen is drawn over whichever screen opened it.
			if (previousState == 2)
				Warehouse.paint(g);
			else
				paintLevel(g);
			PurchaseScreen.paint(g, (short) 0, (short) 0);
			break;
		default:
			clearScreen(g, 0);
			break;
		}
		if (tipShowing && tipText != null)
			paintTip(g);
	}

	/** One frame of game logic for the current state. */
	private static void tick() {
		ticks++;
		KeyInput.update();
		if (tipShowing) {
			// A tip stays for two seconds or until a key; that key does nothing else.
			if (KeyInput.hasPressed() || ++tipTimer > 2000 / frameMillis) {
				tipShowing = false;
				tipTimer = 0;
				return;
			}
		}
		isActive = gameState == 4;
		switch (gameState) {
		case 2:
			Warehouse.update();
			break;
		case 15:
			Warehouse.updateIntro();
			break;
		case 4:
			// While an award shows, play and input wait.
			if (FrameManager.isAwardShowing())
				break;
			// Mask 65536 opens the pause menu.
			if (KeyInput.isPressed(65536)) {
				setState((byte) 9);
				break;
			}
			// A keyframe's published window takes this frame; openWindow clears gotoIndex whether
			// or not the window opens.
			if (gotoIndex >= 0 && openWindow(gotoIndex))
				break;
			if (talkToNpc())
				break;
			updateLevel();
			break;
		case 8:
			// an open window holds the level until its lines are confirmed; its scripted keys play after it
			if (window >= 0) {
				if (Warehouse.animDone && KeyInput.isPressed(262144))
					nextLine();
				break;
			}
			// When no scripted keys remain queued, play returns to state 4; the level still
			// updates this frame.
			if (!KeyInput.hasQueued)
				setState((byte) 4);
			updateLevel();
			break;
		case 5:
		case 20:
		case 9:
		case 10:
		case 11:
		case 33:
			FrameManager.updateFrameDispatch();
			break;
		case 19:
			PurchaseScreen.update();
			break;
		}
		// The screen effect ends when its ticks run out; zero stays zero.
		if (effectTicks > 0 && --effectTicks == 0)
			effectKind = 0;
		// the pause after the music starts (new game, music turned on) runs out in every state
		Warehouse.tickDelay();
	}

	// ------------------------------------------------------------------ state

	/** Changes the game state, running the old state's leave hook and the new one's enter hook. */
	public static void setState(byte state) {
		byte old = gameState;
		// Re-entering the current state runs no hooks.
		if (state == old)
			return;
		switch (old) {
		case 2:
			// The purchase screen is drawn over the menu, which keeps its images.
			if (state == 19)
				break;
			Warehouse.releaseImages();
			// Going to the intro keeps the scenes; leaving the intro releases them.
			if (state != 15)
				Warehouse.releaseScenes();
			break;
		case 15:
			Warehouse.resetIntro();
			Warehouse.releaseScenes();
			break;
		case 5:
		case 20:
		case 9:
		case 10:
		case 11:
		case 33:
			// Moving from one menu frame to another, or to the purchase screen, keeps the frame.
			if (state == 4 || state == 8 || state == 2)
				FrameManager.leaveFrame();
			break;
		case 19:
			PurchaseScreen.clearImage();
			break;
		}
		previousState = old;
		gameState = state;
		// the map loads again for the state it is drawn in: behind an in-game menu straight, over the metro backdrop
		if (map != null && isMenu(state) != isMenu(old)) {
			map.loadMap(mapIndex, "map.bin");
			redrawMap = true;
		}
		switch (state) {
		case 2:
			Warehouse.initMenu();
			break;
		case 15:
			Warehouse.enterGame();
			break;
		case 5:
			// Dying in play first offers the revive purchase; unpaid, it comes back to the death frame.
			if (old == 4 || old == 8)
				PurchaseScreen.startPurchase((byte) 1, PurchaseScreen.defaults[1]);
			else
				FrameManager.setFrame(29);
			break;
		case 20:
			FrameManager.setFrame(17);
			break;
		case 9:
			// The pause frame is set only when coming from play; from another menu frame the
			// current frame stays.
			if (old == 4 || old == 8)
				FrameManager.setFrame(0);
			break;
		}
	}

	private static boolean isMenu(int state) {
		return state == 9 || state == 10 || state == 11 || state == 33;
	}

	// ------------------------------------------------------------------ input

	/**
	 * Takes device keys (-1..-7) and the menus' codes (1..5 up, down, left, right, fire; 6 and 7
	 * soft keys; '0'..'9', '*', '#') and queues the key for KeyInput. The key counts as held until
	 * it is released.
	 */
	public void keyPressed(int keyCode) {
		int k = keyCode;
		// Soft keys -6 and -7 are taken before getGameAction; other negative codes it does not
		// know stay negative.
		if (k == -6)
			k = 6;
		else if (k == -7)
			k = 7;
		else if (k < 0) {
			switch (getGameAction(k)) {
			case UP:
				k = 1;
				break;
			case DOWN:
				k = 2;
				break;
			case LEFT:
				k = 3;
				break;
			case RIGHT:
				k = 4;
				break;
			case FIRE:
				k = 5;
				break;
			}
		}
		// The purchase screen takes the key alone; nothing is queued.
		if (gameState == 19) {
			PurchaseScreen.setLastKey(k);
			return;
		}
		// an open key prompt in play takes the key too, its position steps at the player's x; the player still moves
		if (gameState == 4 && CodePrompt.initialized) {
			CodePrompt.instance.rangeMin = CodePrompt.instance.rangeMax = player.attrs[8];
			CodePrompt.instance.handleKey(k);
		}
		int mask = KeyInput.codeToMask(k);
		KeyInput.lastValue = mask;
		KeyInput.enqueue(mask);
	}

	protected void keyReleased(int keyCode) {
		KeyInput.lastValue = 0;
	}

	protected void pointerPressed(int x, int y) {
		// A touch while a tip shows only dismisses it.
		if (tipShowing) {
			tipShowing = false;
			tipTimer = 0;
			return;
		}
		switch (gameState) {
		case 2:
			Warehouse.handleTouch(this, x, y);
			break;
		case 15:
			// Any touch in the intro acts as key 0.
			keyPressed(KEY_NUM0);
			break;
		case 4:
			// In play only the soft key areas react to touch.
			if (GameUtils.pointInRect(x, y, softKeyRects[0]))
				keyPressed(6);
			else if (GameUtils.pointInRect(x, y, softKeyRects[1]))
				keyPressed(7);
			break;
		case 5:
		case 20:
		case 9:
		case 10:
		case 11:
		case 33:
			FrameManager.handlePointer(this, x, y);
			break;
		case 19:
			PurchaseScreen.handleTouch(this, x, y);
			break;
		}
	}

	protected void pointerReleased(int x, int y) {
		KeyInput.lastValue = 0;
	}

	protected void pointerDragged(int x, int y) {
		if (gameState == 9 || gameState == 10 || gameState == 11 || gameState == 33)
			FrameManager.moveArrow(x, y);
	}

	// ------------------------------------------------------------------ loading

	/** Loading progress in percent; the game loop thread loads until it reaches 100. */
	public static int getProgress() {
		return progress;
	}

	/** One step of start-up loading, run by GameLoopThread until getProgress() is 100. */
	public static void update() {
		// One step per call, so the bar repaints between steps; the order matters, e.g.
		// displayFlags must be read before applyScreenMode.
		switch (progress) {
		case 0:
			sound = new MusicManager();
			KeyInput.reset();
			progressImage = GameUtils.loadImage("progress", false);
			progress = 10;
			break;
		case 10:
			if (TextRenderer.useCustomFont)
				GameFont.loadFont();
			progress = 20;
			break;
		case 20:
			loadResourceTable();
			progress = 40;
			break;
		case 40:
			GameDataLoader.load();
			progress = 55;
			break;
		case 55:
			loadGameTables();
			TileMap.applyScreenMode(displayFlags);
			if (ResourceRemap.loadMappings())
				ResourceRemap.applyMappings(normalSprites, quizSprites);
			progress = 70;
			break;
		case 70:
			new UiForm();
			progress = 85;
			break;
		default:
			new PurchaseScreen();
			cursorImage = GameUtils.loadImage("cursor", false);
			lockIcon = GameUtils.loadImage("lock", false);
			equippedIcon = GameUtils.loadImage("equipped", false);
			hudImage = GameUtils.loadImage("hud", false);
			progress = 100;
			break;
		}
	}

	/** Sizes the animation and sprite tables from the header of /bin/res.bin. */
	private static void loadResourceTable() {
		try {
			DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/res.bin"));
			animations = new SpriteAnimation[in.readShort()];
			resSpriteCount = in.readShort();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a read failure resSpriteCount stays at its last value and the table is still
		// allocated and shared.
		spriteFrames = new Sprite[resSpriteCount];
		SpriteAnimation.setFrames(spriteFrames);
		SceneData.setFrames(spriteFrames);
	}

	/** Reads /bin/game.bin (see the class comment). */
	private static void loadGameTables() {
		try {
			DataInputStream in = openStream("game.bin");
			int n = in.readShort();
			classKinds = new byte[n];
			objectTypes = new byte[n];
			classFlags = new int[n];
			for (int i = 0; i < n; i++) {
				classKinds[i] = in.readByte();
				objectTypes[i] = in.readByte();
				classFlags[i] = in.readInt();
			}
			spriteCount = in.readShort();
			TileMap.tileSprites = new Sprite[spriteCount];
			effectSprites = in.readShort();
			bossAnimSet = in.readShort();
			projectileSpriteId = in.readShort();
			uiAnimId = in.readShort();
			displayFlags = in.readByte();
			sceneCount = in.readByte();
			// One script slot per scene in game.bin; loadScene grows it for higher scenes.
			scripts = new byte[sceneCount][][];
			strings = readStrings(in, in.readShort());
			helpTexts = readStrings(in, in.readByte());
			aboutTexts = readStrings(in, in.readByte());
			playerTemplate = new short[in.readShort()];
			for (int i = 0; i < playerTemplate.length; i++)
				playerTemplate[i] = in.readShort();
			Award.loadAwards(in);
			SlotSet.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String[] readStrings(DataInputStream in, int n) throws Exception {
		String[] s = new String[n];
		for (int i = 0; i < n; i++)
			s[i] = in.readUTF();
		return s;
	}

	/**
	 * Loads the listed animation sets from /bin/res.bin into animations, with the sprites they use
	 * that are not loaded yet. Sets already loaded are kept.
	 */
	private static void loadAnimations(short[] ids) {
		try {
			DataInputStream in = new DataInputStream(GRAS.getResourceAsStream("/bin/res.bin"));
			int animCount = in.readShort();
			int count = in.readShort();
			// animCount + 1 offsets give each set's size as offsets[i + 1] - offsets[i].
			int[] offsets = new int[animCount + 1];
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = in.readInt();
			// Ids out of range and sets already loaded are not read again.
			boolean[] wanted = new boolean[animCount];
			for (int i = 0; i < ids.length; i++)
				if (ids[i] >= 0 && ids[i] < animCount && animations[ids[i]] == null)
					wanted[ids[i]] = true;
			// One bit per sprite, e.g. 130 sprites take 3 longs.
			long[] used = new long[count / 64 + 1];
			for (int i = 0; i < animCount; i++) {
				if (wanted[i])
					animations[i] = SpriteAnimation.read(in);
				else
					in.skipBytes(offsets[i + 1] - offsets[i]);
			}
			// Every listed set marks its sprites, loaded before or not, so sprites they need are
			// read again if their image is gone.
			for (int i = 0; i < ids.length; i++)
				if (ids[i] >= 0 && ids[i] < animCount && animations[ids[i]] != null)
					animations[ids[i]].markUsed(used);
			int[] spriteOffsets = new int[count + 1];
			for (int i = 0; i < spriteOffsets.length; i++)
				spriteOffsets[i] = in.readInt();
			// Sprite bodies follow their offset table in order; unneeded ones must be skipped to
			// stay aligned.
			for (int j = 0; j < count && j < spriteFrames.length; j++) {
				boolean needed = (used[j / 64] & 1L << j % 64) != 0;
				if (needed && (spriteFrames[j] == null || spriteFrames[j].image == null)) {
					spriteFrames[j] = Sprite.read(in);
					if (useImages)
						spriteFrames[j].buildFrames(true);
				} else {
					in.skipBytes(spriteOffsets[j + 1] - spriteOffsets[j]);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Body of LoaderThread, started on "quit to main menu": saves to the slot and drops the level. */
	public static void leaveLevel() {
		// Saves before the player and level are dropped.
		saveGame();
		Projectile2.destroyAll();
		objects = new GameObject[1];
		activeObjects = 0;
		trapSlotCount = 0;
		towerSlotCount = 0;
		sceneActors.removeAllElements();
		popups.removeAllElements();
		currentObject = null;
		activeTimer = null;
		map = null;
		// Animation sets are dropped; sprite frames stay.
		for (int i = 0; i < animations.length; i++)
			animations[i] = null;
		effectStates.clear();
		System.gc();
	}

	/** Stops the game and ends the MIDlet. */
	public static void destroyGame() {
		running = false;
		if (CMIDlet.instance != null)
			CMIDlet.instance.destroyApp(true);
	}

	/** Plays the background music of the current screen. */
	public static void playMusic() {
		if (sound == null)
			return;
		if (gameState == 2 || gameState == 15)
			sound.playBgm(-1, gameState == 2 ? 0 : 1);
		else if (sceneMusic >= 0)
			sound.playBgm(-1, sceneMusic);
	}

	// ------------------------------------------------------------------ levels

	/** Creates the player of a new game from the template in game.bin. */
	public static void prepareNewGame() {
		objects = new GameObject[1];
		player = new PlayerCharacter();
		players[0] = player;
		short[] a = new short[playerTemplate.length];
		// Copied so play never changes the template.
		System.arraycopy(playerTemplate, 0, a, 0, a.length);
		player.setAttributes(a);
		for (int i = 0; i < gameVars.length; i++)
			gameVars[i] = 0;
		nightMode = false;
		challengeMode = false;
	}

	/** Starts a new game in the given scene, at the scene's starting point. */
	public static void startLevel(int level) {
		loadStage = level;
		enterScene(level, true, (short) 0, (short) 0, 0, true);
	}

	/** Continues a saved game: the slot's player in his saved scene at its stored position. */
	public static void loadGame(int stage) {
		// Slots are numbered from 1 here; an empty slot keeps the current player.
		PlayerCharacter p = SaveSlotManager.slots[SaveSlotManager.selectedSlot - 1];
		if (p != null) {
			player = p;
			players[0] = p;
		}
		// attrs[14] is the scene, attrs[8] and attrs[9] the position, attrs[15] the direction.
		enterScene(player.attrs[14], false, player.attrs[8], player.attrs[9], player.attrs[15], true);
	}

	/**
	 * Saves the player, the game variables and the shared record to the selected slot; the
	 * player's attrs keep his scene (attrs[14]) and position.
	 */
	public static void saveGame() {
		int slot = SaveSlotManager.selectedSlot;
		// Slot 0 means none selected; nothing is saved.
		if (player == null || slot < 1)
			return;
		SaveSlotManager.save("RMS_SJL_ROL", slot);
		SaveSlotManager.save("RMS_SJL_SEN", slot);
		// The shared record always goes to record 1, whatever the slot.
		SaveSlotManager.save("RMS_SJL_PUB", 1);
	}

	/** Moves the player to (x, y) facing dir in the given scene. */
	public static void changeScene(int scene, short x, short y, int dir, boolean fade) {
		enterScene(scene, false, x, y, dir, fade);
	}

	/** A tavern challenge: the chosen slot's player fights in the given scene. */
	public static void startChallenge(int scene, int x, int y, int dir, int slot) {
		// Here slot indexes SaveSlotManager.slots directly, unlike loadGame.
		PlayerCharacter p = SaveSlotManager.slots[slot];
		if (p != null) {
			player = p;
			players[0] = p;
		}
		// Night mode follows the challenge flag.
		nightMode = challengeMode;
		battleOver = false; // a new battle: the last challenge's end no longer holds its opponent still
		enterScene(scene, false, (short) x, (short) y, dir, true);
	}

	private static void enterScene(int scene, boolean atStart, short x, short y, int dir, boolean fade) {
		// Everything of the previous scene is cleared before the new one loads.
		Projectile2.destroyAll();
		popups.removeAllElements();
		Battlefield.drops.removeAllElements();
		effectStates.clear();
		currentObject = null;
		activeTimer = null;
		pendingState = -1;
		window = -1;
		cameraMode = 0;
		cameraTarget = null;
		int start[] = loadScene(scene);
		if (atStart) {
			x = (short) start[0];
			y = (short) start[1];
			dir = start[2];
		}
		sceneIndex = scene;
		currentStage = scene;
		loadStage = scene;
		frameCounter = 0;
		scriptTime = 0;
		// A fresh table; the player is registered at id 0 before the stage objects take theirs.
		objects = new GameObject[1];
		player.attrs[1] = 0;
		player.attrs[14] = (short) scene;
		registerActor(player);
		player.setPosition(x, y);
		player.setDirection((short) dir);
		player.clearFlag(8192);
		player.activate();
		player.setState((short) 0);
		// Needs the templates loadScene read and the player already in the table.
		loadStage(scene);
		player.refreshPetPosition(); // the active pet comes along
		if (map != null) {
			worldBounds = new short[] { 0, 0, map.mapWidth, map.mapHeight };
			arenaRect = new short[] { 0, 0, map.mapWidth, map.mapHeight };
		}
		updateCamera();
		redrawMap = true;
		// Ten fade ticks; paintLevel darkens with alpha 10 * 25 = 250 first, falling by 25 a tick.
		fadeTicks = fade ? 10 : 0;
		if (gameState != 4)
			setState((byte) 4);
		playMusic();
	}

	/**
	 * Reads /bin/scene&lt;n&gt;.bin: map, animation sets, object templates, scripts and exits.
	 * Returns the starting point {x, y, dir}.
	 */
	private static int[] loadScene(int scene) {
		int[] start = new int[3];
		try {
			DataInputStream in = openStream("scene" + scene + ".bin");
			// readByte is signed, so -1 stored in the file means no map.
			mapIndex = in.readByte();
			int flags = in.readByte();
			sceneMusic = in.readByte();
			start[0] = in.readShort();
			start[1] = in.readShort();
			start[2] = in.readByte();
			scrollingScene = (flags & 1) != 0;
			numberMode = (flags & 4) != 0;
			trainVisible = (flags & 2) != 0;
			trainImage = null;
			short[] anims = new short[in.readShort()];
			for (int i = 0; i < anims.length; i++)
				anims[i] = in.readShort();
			int n = in.readShort();
			stageObjects = new short[n][];
			stageScripts = new short[n];
			for (int i = 0; i < n; i++) {
				stageScripts[i] = in.readShort();
				stageObjects[i] = new short[in.readShort()];
				for (int j = 0; j < stageObjects[i].length; j++)
					stageObjects[i][j] = in.readShort();
			}
			n = in.readShort();
			// Scenes beyond the count in game.bin grow the table.
			if (scene >= scripts.length) {
				byte[][][] grown = new byte[scene + 1][][];
				System.arraycopy(scripts, 0, grown, 0, scripts.length);
				scripts = grown;
			}
			scripts[scene] = new byte[n][];
			for (int i = 0; i < n; i++) {
				scripts[scene][i] = new byte[in.readShort()];
				in.readFully(scripts[scene][i]);
			}
			n = in.readShort();
			exits = new short[n][];
			for (int i = 0; i < n; i++)
				exits[i] = new short[] { in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte() };
			n = in.readShort();
			windowRead = new boolean[n];
			windowSteps = new byte[n];
			windowAnswers = new short[n];
			windowKeys = new int[n][];
			lineTypes = new int[n][];
			lineSpeakers = new String[n][];
			lineTexts = new String[n][];
			for (int i = 0; i < n; i++) {
				windowSteps[i] = in.readByte();
				windowAnswers[i] = in.readShort();
				windowKeys[i] = new int[in.readShort()];
				for (int j = 0; j < windowKeys[i].length; j++)
					windowKeys[i][j] = in.readShort();
				int m = in.readShort();
				lineTypes[i] = new int[m];
				lineSpeakers[i] = new String[m];
				lineTexts[i] = new String[m];
				for (int j = 0; j < m; j++) {
					lineTypes[i][j] = in.readInt();
					lineSpeakers[i][j] = in.readUTF();
					lineTexts[i][j] = in.readUTF();
				}
			}
			in.close();
			// The sets load after the scene file is closed.
			loadAnimations(anims);
			fxPending = true; // the player takes its skill effects from the loaded effects set
			if (mapIndex >= 0) {
				map = new TileMap();
				map.loadMap(mapIndex, "map.bin");
			} else {
				map = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a read failure the start stays {0, 0, 0} or partly read.
		return start;
	}

	/**
	 * Creates the objects of the current scene that are missing, removed or finished; live ones
	 * stay. A Timer calls this for its next wave.
	 */
	public static void loadStage(int stage) {
		int maxId = 0;
		for (int i = 0; i < stageObjects.length; i++)
			if (stageObjects[i][1] > maxId)
				maxId = stageObjects[i][1];
		// Room for the highest id plus 32, e.g. ids up to 20 give 53 slots; the table only grows.
		if (objects.length < maxId + 33) {
			GameObject[] grown = new GameObject[maxId + 33];
			System.arraycopy(objects, 0, grown, 0, objects.length);
			objects = grown;
		}
		enemiesLeft = 0;
		if (activeTimer == null)
			Timer.levelBonus = 0; // only a wave battle's next wave is stronger
		Vector timers = new Vector();
		for (int i = 0; i < stageObjects.length; i++) {
			short[] template = stageObjects[i];
			GameObject old = objects[template[1]];
			// A live object is kept as is; only its enemy count is taken.
			if (old != null && !old.removed && !old.hasStatus(8192)) {
				if (old instanceof EnemyUnit)
					enemiesLeft++;
				continue;
			}
			GameObject o = createObject(template[0]);
			if (o == null)
				continue;
			// Each object gets its own copy of the template.
			short[] a = new short[template.length];
			System.arraycopy(template, 0, a, 0, a.length);
			o.scriptIndex = stageScripts[i];
			o.setAttributes(a);
			if (o instanceof EnemyUnit)
				enemiesLeft++;
			if (o instanceof Timer)
				timers.addElement(o);
		}
		// A new Timer (a wave battle) has its wave count in attrs[37] and its children's ids after it.
		for (int i = 0; i < timers.size(); i++) {
			Timer t = (Timer) timers.elementAt(i);
			if (t.attrs.length > 37)
				t.maxWaves = (byte) t.attrs[37];
			// Ids with no object in the table are skipped.
			for (int j = 38; j < t.attrs.length; j++)
				if (getObject(t.attrs[j]) != null)
					t.addChild(objects[t.attrs[j]]);
		}
	}

	/**
	 * The object factory, keyed on the class's kind in game.bin: 0 Decoration, 1 Npc, 2 Enemy,
	 * 3 EnemyUnit, 4 Monster, 5 Chaser, 6 ChaserUnit, 7 Dropper, 8 MeleeUnit, 9 Projectile,
	 * 10 Timer, 11 CodePrompt, 12 EntryTrigger, 13 ObjectiveStage, 14 PlayerCharacter.
	 */
	private static GameObject createObject(int classId) {
		// A class outside game.bin's table gives kind -1 and so null.
		int kind = classId >= 0 && classId < classKinds.length ? classKinds[classId] : -1;
		switch (kind) {
		case 0:
			return new Decoration();
		case 1:
			return new Npc();
		case 2:
			return new Enemy();
		case 3:
			return new EnemyUnit();
		case 4:
			return new Monster();
		case 5:
			return new Chaser();
		case 6:
			return new ChaserUnit();
		case 7:
			return new Dropper();
		case 8:
			return new MeleeUnit();
		case 9:
			return new Projectile();
		case 10:
			return new Timer();
		case 11:
			return new CodePrompt();
		case 12:
			return new EntryTrigger();
		case 13:
			return new ObjectiveStage();
		case 14:
			return new PlayerCharacter();
		default:
			System.out.println("no object kind for class " + classId);
			return null;
		}
	}

	// ------------------------------------------------------------------ objects

	public static GameObject getObject(int id) {
		return id >= 0 && id < objects.length ? objects[id] : null;
	}

	/**
	 * A new object of the template's class with copies of its attrs and stats; with register it
	 * takes a free object id.
	 */
	public static GameObject cloneObject(GameObject template, boolean register) {
		GameObject o = createObject(template.attrs[0]);
		if (o == null)
			return null;
		// The clone never shares the template's attrs.
		short[] a = new short[template.attrs.length];
		System.arraycopy(template.attrs, 0, a, 0, a.length);
		if (register) {
			int id = findFreeSlot();
			// With no free id nothing is registered and null returns.
			if (id < 0)
				return null;
			a[1] = (short) id;
			objects[id] = o;
		}
		o.attrs = a;
		// onInit runs before the stats copy, so a template's stats override those onInit set.
		o.onInit();
		if (template.stats != null) {
			o.stats = new short[template.stats.length];
			System.arraycopy(template.stats, 0, o.stats, 0, o.stats.length);
		}
		return o;
	}

	/**
	 * A new object of class attrs[0] on the given attrs, with a free id in attrs[1]; the caller
	 * runs onInit. Null when no id is free.
	 */
	public static GameObject spawnObject(short[] attrs, boolean register) {
		// Without register the id is written to attrs but the slot stays free for others.
		int id = findFreeSlot();
		if (id < 0)
			return null;
		GameObject o = createObject(attrs[0]);
		if (o == null)
			return null;
		attrs[1] = (short) id;
		// The caller's array is used and changed, not copied.
		o.attrs = attrs;
		if (register)
			objects[id] = o;
		return o;
	}

	/** Puts an object into the table at its id, attrs[1]. */
	public static void registerActor(GameObject o) {
		int id = o.attrs[1];
		// Negative ids are not stored.
		if (id < 0)
			return;
		if (id >= objects.length) {
			// Grows to id + 32 free slots above the id.
			GameObject[] grown = new GameObject[id + 33];
			System.arraycopy(objects, 0, grown, 0, objects.length);
			objects = grown;
		}
		objects[id] = o;
	}

	/** Removes an object that is further than attrs[5] pixels outside the view. */
	public static void checkDespawn(GameObject o) {
		short[] box = o.getAreaRect();
		int m = o.attrs[5];
		// Outside by more than m on any side; the box is {left, top, right, bottom}.
		if (box[2] < viewRect[0] - m || box[0] > viewRect[2] + m || box[3] < viewRect[1] - m || box[1] > viewRect[3] + m) {
			o.removed = true;
			// The slot is cleared only if it still holds this object.
			if (o.attrs[1] >= 0 && o.attrs[1] < objects.length && objects[o.attrs[1]] == o)
				objects[o.attrs[1]] = null;
		}
	}

	/** The first free object id above the player's, or -1. */
	public static int findFreeSlot() {
		for (int i = 1; i < objects.length; i++)
			if (objects[i] == null)
				return i;
		return -1;
	}

	/** The exit of the current scene that the trigger with this id leads through, or -1. */
	public static int stateFor(int triggerId) {
		for (int i = 0; i < exits.length; i++)
			if (exits[i][0] == triggerId)
				return i;
		return -1;
	}

	/**
	 * Confirm beside an NPC of type 16 (one that turns to the player) opens the frame in its
	 * attrs[17] over the map (state 10), with attrs[18] the shop it keeps and attrs[19], where it
	 * has one, the page of the shop's tabs (1: deposit and withdraw).
	 */
	private static boolean talkToNpc() {
		if (!KeyInput.isPressed(262144))
			return false;
		for (int i = 0; i < objects.length; i++) {
			GameObject o = objects[i];
			// Within 40 px across and 20 px up or down; the first match in id order wins.
			if (o instanceof Npc && o.attrs.length > 18 && objectTypes[o.attrs[0]] == 16
					&& Math.abs(o.attrs[8] - player.attrs[8]) < 40 && Math.abs(o.attrs[9] - player.attrs[9]) < 20) {
				FrameManager.shopId = (byte) o.attrs[18];
				FrameManager.menuPage = (byte) (o.attrs.length > 19 ? o.attrs[19] : 0);
				setState((byte) 10);
				FrameManager.setFrame(o.attrs[17]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the window of the scene that a script's keyframe published (state 8), unless it was
	 * read in this visit or its story step is reached already.
	 */
	private static boolean openWindow(int w) {
		gotoIndex = -1;
		// Skipped when out of range, read in this visit (loadScene resets the flags) or at a story
		// step already reached.
		if (w >= windowRead.length || windowRead[w] || windowSteps[w] > 0 && gameVars[44] >= windowSteps[w])
			return false;
		windowRead[w] = true;
		window = w;
		windowLine = 0;
		Warehouse.scriptSlide = 8; // the window opens from its middle
		Warehouse.animDone = false;
		showLine();
		setState((byte) 8);
		return true;
	}

	private static void showLine() {
		selectorLabel = lineSpeakers[window][windowLine];
		// Types 327680 and 327681 have a name plate.
		if (lineTypes[window][windowLine] < 327682)
			Warehouse.selectionOffset = Warehouse.selectionLimit; // the speaker's name plate slides in
	}

	/**
	 * The next line of the open window; after the last the window gives its story step, poses
	 * its question (game variable 46) and plays its scripted keys, or play goes on.
	 */
	private static void nextLine() {
		if (++windowLine < lineTexts[window].length) {
			showLine();
			return;
		}
		int w = window;
		window = -1;
		// The story step only rises.
		if (windowSteps[w] > gameVars[44])
			gameVars[44] = windowSteps[w];
		if (windowAnswers[w] >= 0) {
			gameVars[46] = windowAnswers[w];
			answerPending = true;
		}
		if (windowKeys[w].length > 0)
			KeyInput.loadCommands(windowKeys[w]);
		else
			setState((byte) 4);
	}

	/** The open window over the level: its box, the speaker's name plate and the line. */
	private static void paintWindow(Graphics g) {
		int type = lineTypes[window][windowLine];
		Warehouse.drawScriptAt(g, type);
		// The text waits for the box animation.
		if (!Warehouse.animDone)
			return;
		if (type != 327683)
			Warehouse.drawSelector(g, type);
		int[] box = Warehouse.getHitBoxes(type)[0];
		// The text sits 6 px inside the box.
		GameUtils.drawWrappedText(g, lineTexts[window][windowLine], 0, new short[] { -1, (short) (box[1] + 6), (short) (box[2] + 6), (short) (box[3] - 12), (short) (box[4] - 10) }, 20, 0);
	}

	/** One frame of the level: objects, projectiles, id lists, exits, camera. */
	private static void updateLevel() {
		frameCounter++;
		// Scripts count one unit per 3 frames.
		scriptTime = frameCounter / 3;
		elapsedTime = (int) frameMillis;
		rebuildIds();
		// a prompt left open in a scene that is gone no longer holds the play
		if (CodePrompt.initialized && getObject(CodePrompt.instance.attrs[1]) != CodePrompt.instance)
			CodePrompt.initialized = false;
		for (int i = 0; i < objects.length; i++) {
			GameObject o = objects[i];
			if (o == null)
				continue;
			if (o.removed) {
				// Removed objects leave the table here.
				objects[i] = null;
				continue;
			}
			// a wave battle or a key prompt that no rule has started starts when the player reaches its box
			if ((o instanceof Timer || o instanceof CodePrompt) && !o.hasStatus(8 | 8192 | 16384)
					&& GameUtils.pointInRect(player.attrs[8], player.attrs[9], o.getAreaRect())) {
				if (o instanceof Timer)
					((Timer) o).startTimer();
				else
					o.activate();
			}
			if (o instanceof CodePrompt && o.hasStatus(8) && !CodePrompt.initialized)
				((CodePrompt) o).enter(o);
			// enemies hold still while a key prompt is open
			if (CodePrompt.initialized && o instanceof EnemyUnit)
				continue;
			// updateState answers false when the object's animation goes on.
			if (o.hasStatus(8) && !o.updateState())
				o.updateAnimFrame();
			// A state change by an object, such as death or a menu, ends the frame at once.
			if (gameState != 4 && gameState != 8)
				return;
		}
		// Drops lie outside the object table until the player picks them up.
		for (int i = Battlefield.drops.size() - 1; i >= 0; i--) {
			GameObject d = (GameObject) Battlefield.drops.elementAt(i);
			if (d.removed || d.hasStatus(8192))
				Battlefield.drops.removeElementAt(i);
			else if (!d.updateState())
				d.updateAnimFrame();
		}
		Projectile2.updateAll();
		// An objective that is met ends the stage with the battle result.
		if (ObjectiveStage.status == 1) {
			ObjectiveStage.status = 0;
			stageCleared = true;
		}
		if (stageCleared) {
			stageCleared = false;
			// a wave battle that ends the stage grades the result and stops
			if (activeTimer != null) {
				activeTimer.applyRewards();
				activeTimer.deactivate();
			}
			setState((byte) 20);
		}
		// A finished wave battle gives the camera and bounds back to the map.
		if (activeTimer != null && (activeTimer.hasStatus(8192) || activeTimer.hasStatus(16384))) {
			activeTimer = null;
			cameraMode = 0;
			if (map != null) {
				worldBounds = new short[] { 0, 0, map.mapWidth, map.mapHeight };
				arenaRect = new short[] { 0, 0, map.mapWidth, map.mapHeight };
			}
		}
		if (pendingState >= 0) {
			short[] e = exits[pendingState];
			pendingState = -1;
			changeScene(e[1], e[2], e[3], e[4], true);
			// The game saves when the player moves on to the next scene.
			saveGame();
			return;
		}
		updateCamera();
	}

	/** Rebuilds the lists of live objects, towers and traps. */
	private static void rebuildIds() {
		// The three lists grow together with the table.
		if (activeIds.length < objects.length) {
			activeIds = new short[objects.length];
			trapSlots = new short[objects.length];
			towerSlots = new short[objects.length];
		}
		int n = 0;
		int traps = 0;
		int towers = 0;
		sceneActors.removeAllElements();
		// The player, id 0, is never listed.
		for (int i = 1; i < objects.length; i++) {
			GameObject o = objects[i];
			if (o == null || o.removed)
				continue;
			// A class outside the table counts as type 0.
			int type = o.attrs[0] < objectTypes.length ? objectTypes[o.attrs[0]] : 0;
			if (type == 1)
				towerSlots[towers++] = (short) i;
			else if (type == 2)
				trapSlots[traps++] = (short) i;
			if (o.hasStatus(16)) {
				activeIds[n++] = (short) i;
				sceneActors.addElement(o);
			}
		}
		activeObjects = n;
		trapSlotCount = traps;
		towerSlotCount = towers;
		unitCount = sceneActors.size();
	}

	public static boolean inRange(int value, int min, int max) {
		return value >= min && value <= max;
	}

	// ------------------------------------------------------------------ camera

	/** Camera mode 0 follows the target, 14 follows it inside the arena, 15 holds still. */
	public static void enterMode(GameObject target, int mode) {
		cameraTarget = target;
		cameraMode = mode;
	}

	public static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
		clampCamera();
	}

	/** Locks the player and the camera into rect; the camera centres on it. */
	public static void setFocusArea(short[] rect, int mode) {
		arenaRect = new short[] { rect[0], rect[1], rect[2], rect[3] };
		worldBounds = new short[] { rect[0], rect[1], rect[2], rect[3] };
		cameraMode = mode;
		// Centres the 400 x 240 view: minus 200 and 120.
		setCamera((rect[0] + rect[2]) / 2 - 200, (rect[1] + rect[3]) / 2 - 120);
	}

	private static void updateCamera() {
		GameObject t = cameraTarget != null ? cameraTarget : player;
		if (cameraMode != 15 && t != null) {
			cameraX = t.attrs[8] - 200;
			cameraY = t.attrs[9] - 120;
			if (cameraMode == 14) {
				// Mode 14 keeps the view inside the arena.
				if (cameraX > arenaRect[2] - 400)
					cameraX = arenaRect[2] - 400;
				if (cameraX < arenaRect[0])
					cameraX = arenaRect[0];
				if (cameraY > arenaRect[3] - 240)
					cameraY = arenaRect[3] - 240;
				if (cameraY < arenaRect[1])
					cameraY = arenaRect[1];
			}
		}
		clampCamera();
	}

	private static void clampCamera() {
		if (map != null) {
			if (cameraX > map.mapWidth - 400)
				cameraX = map.mapWidth - 400;
			if (cameraY > map.mapHeight - 240)
				cameraY = map.mapHeight - 240;
		}
		// The lower bound comes last, so a map smaller than the screen shows from 0.
		if (cameraX < 0)
			cameraX = 0;
		if (cameraY < 0)
			cameraY = 0;
		viewRect[0] = (short) cameraX;
		viewRect[1] = (short) cameraY;
		viewRect[2] = (short) (cameraX + 400);
		viewRect[3] = (short) (cameraY + 240);
	}

	// ------------------------------------------------------------------ effects

	/**
	 * A timed screen effect: kinds 1 and 2 shake the screen (2 harder), 3 flashes white, 4
	 * flashes red, 5 shakes and flashes white.
	 */
	public static void shake(int kind, int ms) {
		effectKind = kind;
		// E.g. 300 ms at 50 ms a frame is 6 ticks; at least 1.
		effectTicks = (int) (ms / frameMillis);
		if (effectTicks < 1)
			effectTicks = 1;
	}

	/**
	 * Draws one frame of action effectId of the effects animation set at (x, y) and advances it;
	 * true once a non-looping effect has played through.
	 */
	public static boolean drawEffect(Graphics g, byte layer, int effectId, int x, int y, boolean loop) {
		// Without the effects set, every effect counts as finished.
		if (effectSprites < 0 || effectSprites >= animations.length || animations[effectSprites] == null)
			return true;
		SpriteAnimation anim = animations[effectSprites];
		// Only effectId's low 16 bits enter the key; the same effect on two layers plays
		// separately.
		Integer key = Integer.valueOf(layer << 16 | effectId & 0xFFFF);
		short[] state = (short[]) effectStates.get(key);
		if (state == null) {
			state = new short[2];
			effectStates.put(key, state);
		}
		anim.drawFrame(g, effectId, state[0], x, y, false);
		int frame = state[0];
		anim.advance((short) effectId, state);
		// Finished when the last frame wraps to frame 0.
		if (!loop && frame == anim.getFrameCount(effectId) - 1 && state[0] == 0) {
			effectStates.remove(key);
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ drawing

	private static void paintLoading(Graphics g) {
		clearScreen(g, 0);
		// E.g. 50% fills 100 of 200 px.
		int w = 200 * progress / 100;
		if (progressImage != null) {
			g.setClip(100, 200, w, progressImage.getHeight());
			g.drawImage(progressImage, 100, 200, 20);
			g.setClip(0, 0, 400, 240);
		} else {
			g.setColor(0xFFFFFF);
			g.drawRect(99, 199, 201, 9);
			g.fillRect(100, 200, w, 8);
		}
	}

	/** The level at the camera: map, objects by depth, projectiles, effects, popups, flash. */
	private static void paintLevel(Graphics g) {
		if (map == null) {
			clearScreen(g, 0);
			return;
		}
		int camX = cameraX;
		int camY = cameraY;
		if (effectKind == 1 || effectKind == 2 || effectKind == 5) {
			int d = effectKind == 2 ? 6 : 3;
			// The shake alternates every tick; the camera is restored before the HUD, which stays
			// still.
			cameraX += (ticks & 1) == 0 ? d : -d;
			cameraY += (ticks & 2) == 0 ? d / 2 : -d / 2;
		}
		map.updateView(cameraX, cameraY, redrawMap);
		redrawMap = false;
		map.drawView(g, cameraX, cameraY);
		GameObject[] order = new GameObject[objects.length];
		int n = 0;
		for (int i = 0; i < objects.length; i++) {
			GameObject o = objects[i];
			if (o != null && !o.removed && o.hasStatus(16)) {
				int j = n++;
				// Insertion by attrs[9]: lower objects draw later, over higher ones; equal ones
				// keep id order.
				while (j > 0 && order[j - 1].attrs[9] > o.attrs[9]) {
					order[j] = order[j - 1];
					j--;
				}
				order[j] = o;
			}
		}
		for (int i = 0; i < Battlefield.drops.size(); i++) {
			GameObject d = (GameObject) Battlefield.drops.elementAt(i);
			d.paint(g, d.attrs[8] - cameraX, d.attrs[9] - cameraY);
		}
		for (int i = 0; i < n; i++)
			order[i].paint(g, order[i].attrs[8] - cameraX, order[i].attrs[9] - cameraY);
		for (int i = 0; i < Projectile2.pool.length; i++) {
			Projectile2 p = Projectile2.pool[i];
			if (p != null && p.data[0] >= 0)
				p.render(g, p.currentX - cameraX, p.currentY - cameraY);
		}
		Effect.renderAll(g);
		for (int i = popups.size() - 1; i >= 0; i--) {
			if (((ScorePopup) popups.elementAt(i)).renderPopup(g))
				popups.removeElementAt(i);
		}
		cameraX = camX;
		cameraY = camY;
		paintHud(g);
		if (effectKind == 3 || effectKind == 5)
			GameUtils.fillQuad(g, 0, 0, 400, 240, effectTicks << 27 | 0xFFFFFF);
		else if (effectKind == 4)
			GameUtils.fillQuad(g, 0, 0, 400, 240, effectTicks << 27 | 0xFF0000);
		if (fadeTicks > 0) {
			GameUtils.fillQuad(g, 0, 0, 400, 240, (fadeTicks * 25) << 24);
			fadeTicks--;
		}
	}

	/** The player's health bar, money and experience in the top left corner. */
	private static void paintHud(Graphics g) {
		if (player == null || player.stats == null)
			return;
		if (hudImage != null)
			g.drawImage(hudImage, 4, 4, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x401010);
		g.fillRect(32, 6, 100, 8);
		g.setColor(0xE53935);
		// E.g. 30 of 120 health fills 25 px; the max calls keep it from going negative or dividing
		// by zero.
		g.fillRect(32, 6, 100 * Math.max(0, player.stats[2]) / Math.max(1, player.stats[3]), 8);
		GameUtils.drawOutlinedText(g, "$" + player.stats[10], 32, 16, Graphics.TOP | Graphics.LEFT, 0xFFD600, 0);
		GameUtils.drawOutlinedText(g, "EXP " + player.experience + "/" + player.nextLevelExp, 110, 16, Graphics.TOP | Graphics.LEFT, 0x80D8FF, 0);
	}

	private static void paintTip(Graphics g) {
		GameUtils.fillQuad(g, 20, 96, 360, 48, 0xC0000000);
		g.setColor(0xFFFFFF);
		g.drawRect(20, 96, 359, 47);
		GameUtils.drawWrappedText(g, tipText, 0, new short[] { -1, 24, 100, 352, 44 }, 17, 0xFFFFFF);
	}

	public static void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, 400, 240);
		g.setColor(color);
		g.fillRect(0, 0, 400, 240);
	}

	/** Soft key labels in the bottom corners; their touch areas go to softKeyRects. */
	public static void drawSoftKeys(Graphics g, String left, String right, int color, int outlineColor) {
		if (left != null)
			GameUtils.drawOutlinedText(g, left, 4, 236, Graphics.LEFT | Graphics.BOTTOM, color, outlineColor);
		if (right != null)
			GameUtils.drawOutlinedText(g, right, 396, 236, Graphics.RIGHT | Graphics.BOTTOM, color, outlineColor);
	}

	/**
	 * Draws image name (loaded when img is null) tiled across the screen, starting at x offset and
	 * moving step pixels every period frames (period 0: still). The anchor's vertical part places
	 * it at the top, middle or bottom. Returns the image for the caller to keep.
	 */
	public static Image drawScrollingLayer(Graphics g, Image img, String name, short offset, int period, int step, int anchor) {
		if (img == null)
			img = GameUtils.loadImage(name, false);
		if (img == null)
			return null;
		int w = img.getWidth();
		int x = offset + (period > 0 ? ticks / period * step : 0);
		// E.g. width 128 and x 300 give 44, then -84, so tiling starts left of the edge.
		x %= w;
		if (x > 0)
			x -= w;
		int y = (anchor & Graphics.BOTTOM) != 0 ? 240 : (anchor & Graphics.VCENTER) != 0 ? 120 : 0;
		int a = (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER)) | Graphics.LEFT;
		for (; x < 400; x += w)
			g.drawImage(img, x, y, a);
		return img;
	}

	/** The MIDP transform of each of the game's flip modes (see SpriteAnimation.drawFrame). */
	private static final int[] TRANSFORMS = { 0, 5, 3, 6, 2, 1, 7, 4 };

	/**
	 * MIDP drawRegion with the transform last, in the game's numbering: 0 none, 1-3 rotated by
	 * 90, 180, 270 degrees, 4 mirrored, 5 mirrored upside down, 6 and 7 mirrored and rotated.
	 */
	public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor, int transform) {
		if (img != null)
			g.drawRegion(img, srcX, srcY, w, h, TRANSFORMS[transform & 7], x, y, anchor);
	}

	public static boolean isEmulator() {
		String p = System.getProperty("microedition.platform");
		return p != null && (p.toLowerCase().indexOf("j2me") >= 0 || p.toLowerCase().indexOf("wtk") >= 0);
	}

	// ------------------------------------------------------------------ data

	/** The big-endian short of two bytes. */
	public static short readShort(byte hi, byte lo) {
		// The masks stop sign extension, e.g. 0x01, 0xFF gives 511.
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	/** A stream on /bin/name, or null when there is no such file. */
	public static DataInputStream openStream(String name) {
		InputStream in = GRAS.getResourceAsStream("/bin/" + name);
		// Callers reading game or scene files get an exception on null, which their catch takes.
		return in == null ? null : new DataInputStream(in);
	}
}
