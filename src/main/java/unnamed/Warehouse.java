/*
 * Runs the title front end as a small state machine: the byte `state` picks which screen
 * `update()`, `paint()` and `handleTouch()` work on. The screens are the main menu, save-slot
 * selection, music settings, help and about pages, the quit dialog, a screen handed to
 * FrameManager, and a two-image scrolling page. Most touches become synthetic key codes through
 * `cgame.keyPressed`, so the key-driven update methods do the real work. Screen images load lazily
 * and are nulled on exit, and `returnState` restores the menu highlight. The class also animates
 * the sliding script box and selector, plays the intro text crawl with a fade, and keeps two item
 * tables keyed by item flags.
 */
package unnamed;

import game.CGame;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.fenrania.playphone.PlayPhone;

/**
 * Every member is static, so each screen's state lives in class fields that persist across calls
 * and are read and written by the other classes through the public ones.
 */
public final class Warehouse {
    /**
     * Six menu labels whose indices match `selectedIndex` and the row order used by
     * `drawMenuItems` and `handleTouch`; a null or empty label is skipped by `findEnabledIndex`.
     */
    public static String[] menuItems;

    /**
     * Strip of unselected menu-row art; `drawMenuItems` cuts one `menuItemHeight`-pixel band per
     * entry from it.
     */
    public static Image charImage;

    /**
     * Strip of highlighted menu-row art, cut in 27-pixel bands per entry for the selected row
     * only.
     */
    public static Image charFrontImage;

    public static Image marrowImage;

    private static Image menuImage;
    
    private static Image cloudImage;
    
    private static Image cityImage;
    
    public static Image fullVersionImage;
    
    /**
     * Loaded on the first `drawSelRecord` call and dropped again by `resetToMain`.
     */
    public static Image selRecordImage = null;
    
    /**
     * Shared by the about page and the music settings screen; `exitSubmenu` and `resetSelection`
     * null it so the next entry reloads it.
     */
    public static Image backgroundImage;
    
    public static Image helpImage;
    
    /**
     * Loaded together with `scriptArrImage` the first time `drawScriptBox` finds this field null.
     */
    public static Image scriptWinImage;
    
    public static Image scriptArrImage;
    
    public static Image musicSetImage;
    
    private static Image[] wonderImages;
    
    public static Image exitImage;

    /**
     * `ensureScenes` creates this sprite and `secondScene` from the same `sceneData[0]`, so both
     * draw from one loaded scene.
     */
    public static SpriteItem mainScene;

    public static SpriteItem secondScene;

    public static SceneData[] sceneData;

    /**
     * While false, the menu shows the blinking touch prompt, and the first key or touch only sets
     * it true without acting on that input.
     */
    public static boolean inputReady;

    /**
     * Cycles 0..99; `drawMainMenu` shows the prompt on even values, so the prompt toggles every
     * frame.
     */
    public static short blinkCounter;

    /**
     * Menu rows sit `menuItemHeight + 5` = 36 pixels apart starting at `menuTopY`, and both
     * drawing and touch hit-testing use that spacing.
     */
    private static int menuItemHeight;
    
    public static short menuTopY;
    
    /**
     * Vertical text offset on the scrolling image page; it drops by one each frame and is reset
     * once the text has scrolled past its own height.
     */
    public static int scrollY;
    
    /**
     * Holds the value `drawWrappedText` returned for the current intro page; the crawl ends when
     * `introTimer` reaches `textEnd - 80`.
     */
    private static int textEnd;
    
    /**
     * Number of six-line pages in `CGame.textLines`, set by `setPageText`.
     */
    private static int pageCount;
    
    private static int introTimer;
    
    private static short introPage;
    
    /**
     * Current half-height of the opening script box; it starts at 8 and grows by 16 per frame up
     * to half the box height.
     */
    public static int scriptSlide;
    
    public static boolean showUnlockPrompt;
    
    public static boolean wasMusicOn;
    
    /**
     * Reused per screen: the highlighted row on the main menu, the page number on help and about,
     * and reset to 0 on music settings.
     */
    public static int selectedIndex;
    
    /**
     * Menu index to restore in `selectedIndex` when a submenu closes, written just before each
     * submenu is entered.
     */
    public static int returnState;
    
    /**
     * Counted down one step per `tickDelay` call; set to 20 when music is switched on and to 5 by
     * `enterGame`.
     */
    public static int delayTimer;
    
    /**
     * Multiplier of half the selector width used to slide the cursor in; `drawSelector` moves it
     * one step per frame toward 0.
     */
    public static byte selectionOffset;
    
    /**
     * When `selectionOffset` equals this value, `drawSelector` restarts the slide from -2 or 2;
     * setting `selectionOffset` to it is how a slide is triggered.
     */
    public static byte selectionLimit;
    
    /**
     * While true, `updateFrame` skips the save-slot update; `resetToMain` clears it.
     */
    public static boolean loadPending;
    
    /**
     * Set once the script box has opened to its full height; nothing in `drawScriptBox` clears it.
     */
    public static boolean animDone;

    /**
     * 0 while the intro text crawls; 1 or more once the level start is being requested.
     */
    private static byte introPhase;
    
    /**
     * 1 runs the black fade-out in `drawIntro`; it becomes -1 when the fade ends.
     */
    private static byte introStage;
    
    /**
     * Screen selector read by `update`, `paint` and `handleTouch`, with values 0 to 9.
     */
    public static byte state;

    public static int frameCounter;
    
    /**
     * Height of the wrapped text last drawn on the scrolling image page, used to decide when
     * `scrollY` wraps.
     */
    public static int creditsScroll;
    
    /**
     * Items keyed by the decimal string of `getFlags()`, each carrying its stack count in
     * `params[2]`.
     */
    public static Hashtable itemsByKey;
    
    /**
     * Items keyed the same way as `itemsByKey`; a later item with the same flags string replaces
     * the earlier one.
     */
    public static Hashtable pendingItems;
    
    /**
     * Which of the two scrolling-page images is shown, always 0 or 1 after an update.
     */
    private static int wonderIndex;
    
    // Script box and selector rectangles for each dialog type
    private static int[][][] hitBoxes;
    
    /**
     * Alpha of the black intro overlay, from 255 (opaque) down in steps of 5.
     */
    private static short fadeAlpha;
    
    /**
     * Drawn in place of `fullVersionImage` once `PurchaseScreen.paid` is non-zero.
     */
    public static Image purchasedImage;
    
    static {wonderImages = new Image[2];
    
    inputReady = true;
    
    blinkCounter = 0;
    
    menuItemHeight = 31;
    
    menuTopY = 27;
    
    pageCount = 0;
    
    menuItems = new String[]
    		{GameStrings.startButton, GameStrings.continueButton, GameStrings.settingButton, GameStrings.helpButton, GameStrings.aboutButton, GameStrings.quitButton};
   
    scriptSlide = 8;
    
    selectionOffset = 0;
    
    selectionLimit = 100;
    
    // Each rectangle is {-1, x, y, width, height}, and only indices 1 to 4 are read. Row 0 of a
    // type is the script box and row 1 the selector. The fourth type has only a box, so
    // `drawSelector`, which reads row 1, works only with the first three types.
    hitBoxes = new int[][][] { { { -1, 8, 178, 384, 60 }, { -1, 2, 160, 103, 16 } },
    							{ { -1, 8, 178, 384, 60 }, { -1, 275, 160, 103, 16 } },
    							{ { -1, 0, 182, 400, 58 }, { -1, 0, 166, 16, 16 } },
    							{ { -1, 9, 80, 382, 80 } } }; 
    // Starts fully opaque so the first fade frame begins from solid black.
    fadeAlpha = 255;
    
    introPage = 0;

    itemsByKey = new Hashtable();

    pendingItems = new Hashtable();}
        
    // Moves to the next or previous non-empty entry, wrapping around
    public static final int findEnabledIndex(final String[] items, final int current) {
        int newIndex = current;
        if (KeyInput.isPressed(10)) {
            newIndex = (current + 1) % items.length;
            while (items[newIndex] == null || items[newIndex].equals("")) {
                ++newIndex;
                newIndex %= items.length;
            }
        }
        else if (KeyInput.isPressed(5)) {
            newIndex = (current - 1 + items.length) % items.length;
            while (items[newIndex] == null || items[newIndex].equals("")) {
                // Adding `length - 1` and taking the remainder steps back one without going
                // negative; with length 6, 0 becomes 5.
                newIndex += items.length - 1;
                newIndex %= items.length;
            }
        }
        return newIndex;
    }
    
    /**
     * Resets the title menu: clears the prompt, makes sure the sprites exist, places them, sets
     * the highlight to row 0 and loads any menu art that is still null.
     */
    public static final void initMenu() {
    	CGame.promptText = "";
        ensureScenes();
        CGame.sound.playBgm(-1, 0);
        CGame.paused = false;
        mainScene.setAction(3);
        mainScene.left = 260;
        mainScene.top = 190;
        secondScene.setAction(4);
        secondScene.left = 200;
        secondScene.top = 153;
        // Dropping the map reference before the `gc` request lets its memory be reclaimed before
        // the larger menu images are loaded.
        CGame.map = null;
        SaveSlotManager.refreshLabels();
        selectedIndex = 0;
        charImage = GameUtils.loadImageIfMissing("MMchar", charImage);
        charFrontImage = GameUtils.loadImageIfMissing("MMchar_front", charFrontImage);
        marrowImage = GameUtils.loadImageIfMissing("MarrowR", marrowImage);
        System.gc();
        menuImage = GameUtils.loadImageIfMissing("Mainmenu", menuImage);
        fullVersionImage = GameUtils.loadImageIfMissing("fullversion", fullVersionImage);
        purchasedImage=GameUtils.loadImageIfMissing("purchased", purchasedImage);
    }
    
    // Translates touch positions into key presses for the current screen
    public static final void handleTouch(final CGame cgame, final int x, final int y) {
        switch (state) {
            case 0: {
                // The first touch after the prompt only enables input and does nothing else.
                if (!inputReady) {
                    inputReady = true;
                    break;
                }
                if (showUnlockPrompt) {
                    // The left and right end strips of the unlock overlay match where
                    // `drawMainMenu` draws "Yes" and "No"; a touch anywhere else leaves the
                    // overlay open.
                    if (GameUtils.pointInRect(x, y, new short[] { 0, 130, 40, 160 })) {
                        PurchaseScreen.startPurchase((byte)0, PurchaseScreen.defaults[0]);
                        showUnlockPrompt = false;
                        break;
                    }
                    if (GameUtils.pointInRect(x, y, new short[] { 360, 130, 400, 160 })) {
                        showUnlockPrompt = false;
                        break;
                    }
                    break;
                }
                else {
                    // The bottom-left badge opens the unlock prompt only while the first purchase
                    // flag is unset.
                    if (GameUtils.pointInRect(x, y, new short[] { 0, 200, 157, 240 }) && !PurchaseScreen.purchased[0]) {
                        showUnlockPrompt = true;
                        break;
                    }
                    for (int i = 0; i < Warehouse.menuItems.length; ++i) {
                        // Row i spans y from `menuTopY + 36*i` to `menuTopY + 36*(i+1)`, for
                        // example 99 to 135 for row 2. The first tap on a row only highlights it,
                        // and a tap on the highlighted row injects key code 5.
                        if (GameUtils.pointInRect(x, y, new short[] { 340, (short)(Warehouse.menuTopY + (Warehouse.menuItemHeight + 5) * i), 400, (short)(Warehouse.menuTopY + (i + 1) * (Warehouse.menuItemHeight + 5)) })) {
                            if (Warehouse.selectedIndex == i) {
                                cgame.keyPressed(5);
                            }
                            else {
                                Warehouse.selectedIndex = i;
                            }
                        }
                    }
                    break;
                }
            }
            case 1:
            case 2: {
                FrameManager.handleSelectKey(cgame, x, y);
                break;
            }
            case 3: {
                if (x < 40 && y > 200) {
                    cgame.keyPressed(6);
                }
                if (x > 360 && y > 200) {
                    cgame.keyPressed(7);
                    break;
                }
                break;
            }
            case 4: {
                if (GameUtils.pointInRect(x, y, CGame.softKeyRects[0])) {
                    cgame.keyPressed(6);
                    break;
                }
                if (GameUtils.pointInRect(x, y, CGame.softKeyRects[1])) {
                    cgame.keyPressed(7);
                    break;
                }
                break;
            }
            case 5:
            case 6: {
                // These two arrow areas overlap from x 194 to 206, and there the first test wins,
                // so key code 3 is sent.
                if (GameUtils.pointInRect(x, y, new short[] { 176, 185, 206, 215 })) {
                    cgame.keyPressed(3);
                    break;
                }
                if (GameUtils.pointInRect(x, y, new short[] { 194, 185, 224, 215 })) {
                    cgame.keyPressed(4);
                    break;
                }
                if (GameUtils.pointInRect(x, y, new short[] { 340, 180, 400, 240 })) {
                    cgame.keyPressed(7);
                    break;
                }
                break;
            }
            case 7: {
                if (GameUtils.pointInRect(x, y, new short[] { 0, 84, 145, 165 })) {
                    cgame.keyPressed(6);
                    break;
                }
                if (GameUtils.pointInRect(x, y, new short[] { 255, 84, 400, 165 })) {
                    cgame.keyPressed(7);
                    break;
                }
                break;
            }
            case 8: {
                FrameManager.handleShopClick(cgame, x, y);
                break;
            }
            case 9: {
                if (GameUtils.pointInRect(x, y, new short[] { 70, 240, 113, 278 })) {
                    cgame.keyPressed(3);
                    break;
                }
                if (GameUtils.pointInRect(x, y, new short[] { 127, 240, 184, 278 })) {
                    cgame.keyPressed(4);
                    break;
                }
                if (GameUtils.pointInRect(x, y, new short[] { 0, 210, 30, 240 })) {
                    cgame.keyPressed(6);
                    break;
                }
                if (GameUtils.pointInRect(x, y, new short[] { 370, 210, 400, 240 })) {
                    cgame.keyPressed(7);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Wraps `s` to 380 pixels in the bold small font and computes whole six-line pages as `(lines
     * - 1) / 6 + 1`. For example, 13 lines give 3 pages, and 0 lines give 1 because Java's
     * division truncates -1/6 to 0. `state` must already be set, since it picks the help or
     * background image.
     */
    public static final void setPageText(final String s) {
    	CGame.textLines = null;
        CGame.textLines = GameUtils.wrapText(s, SkillTable.boldSmallFont, 380);
        Warehouse.pageCount = (CGame.textLines.length - 1) / 6 + 1;
        Warehouse.selectedIndex = 0;
        if (state == 5) {
            helpImage = GameUtils.loadImageIfMissing("help", helpImage);
        }
        else {
            backgroundImage = GameUtils.loadImageIfMissing("background2", backgroundImage);
        }
    }
    
    /**
     * Draws the screen for `state`; state 3 has no case, so nothing is drawn while the external
     * link opens.
     */
    public static final void paint(final Graphics graphics) {
        switch (Warehouse.state) {
            case 0: {
                drawMainMenu(graphics);
                break;
            }
            case 1:
            case 2: {
                drawSelRecord(graphics);
                break;
            }
            case 4: {
                drawMusicSet(graphics);
                break;
            }
            case 5:
            case 6: {
                drawTextPage(graphics);
                break;
            }
            case 7: {
                drawQuitDialog(graphics);
                break;
            }
            case 8: {
                FrameManager.paintEquipSlots(graphics);
                break;
            }
            case 9: {
                drawWonderScroll(graphics);
                break;
            }
        }
    }
    
    /**
     * Draws the script box of `type` using row 0 of its rectangles.
     */
    public static final void drawScriptAt(final Graphics graphics, final int type) {
        drawScriptBox(graphics, getHitBoxes(type)[0], type);
    }
    
    /**
     * Draws a box of height `2*scriptSlide` centred on the box's vertical middle. It places the
     * corner art with MIDP mirror and rotate transforms and anchors, then adds black frame lines.
     * Each call opens the box a little more. For a box 60 high, `scriptSlide` goes 8, 24, then is
     * capped at 30, and the third call sets `animDone`. `CGame.cursorImage` must be loaded because
     * the arrow positions use its width.
     */
    public static final void drawScriptBox(final Graphics graphics, final int[] box, final int type) {
    	
        if (scriptWinImage == null) {
            scriptWinImage = GameUtils.loadImageIfMissing("scriptwin", scriptWinImage);
            scriptArrImage = GameUtils.loadImageIfMissing("scriptarr", scriptArrImage);
        }
        graphics.setColor(12037816);
        graphics.fillRect(box[1] - 10, box[2] + box[4] / 2 - Warehouse.scriptSlide - 2, box[3] + 19, 2 * Warehouse.scriptSlide - 1);
        graphics.drawImage(scriptWinImage, box[1] - 10, box[2] + box[4] / 2 - Warehouse.scriptSlide - 2 - 1, 20);
        // Right-side pieces are placed at `400 - (box[1] - 10)`, mirroring the left edge across
        // the 400-wide screen; for x = 8 the left edge is -2 and the right edge is 402.
        graphics.drawRegion(scriptWinImage, 0, 0, scriptWinImage.getWidth(), scriptWinImage.getHeight(), 2, 400 - (box[1] - 10), box[2] + box[4] / 2 - Warehouse.scriptSlide - 2 - 1, 24);
        graphics.drawRegion(scriptWinImage, 0, 0, scriptWinImage.getWidth(), scriptWinImage.getHeight(), 1, box[1] - 10, box[2] + box[4] / 2 - Warehouse.scriptSlide - 2 - 1 + 2 * Warehouse.scriptSlide + 1, 36);
        graphics.drawRegion(scriptWinImage, 0, 0, scriptWinImage.getWidth(), scriptWinImage.getHeight(), 3, 400 - (box[1] - 10), box[2] + box[4] / 2 - Warehouse.scriptSlide - 2 - 1 + 2 * Warehouse.scriptSlide + 1, 40);
        graphics.setColor(0);
        graphics.fillRect(box[1] - 10, box[2] + box[4] / 2 - Warehouse.scriptSlide - 3, box[3] + 20, 2);
        graphics.fillRect(box[1] - 10, box[2] + box[4] / 2 - Warehouse.scriptSlide - 4 + 2 * Warehouse.scriptSlide, box[3] + 20, 2);
        graphics.fillRect(box[1], box[2] + box[4] / 2 - Warehouse.scriptSlide, box[3], 1);
        graphics.fillRect(box[1] + 3, box[2] + box[4] - 6, box[3] - 20, 1);
        graphics.fillRect(box[1] - 10, box[2] + box[4] / 2 - Warehouse.scriptSlide - 3, 2, 2 * Warehouse.scriptSlide);
        graphics.fillRect(box[1] - 10 + box[3] + 18, box[2] + box[4] / 2 - Warehouse.scriptSlide - 3, 2, 2 * Warehouse.scriptSlide);
        graphics.fillRect(box[1] - 7, box[2] + box[4] / 2 - Warehouse.scriptSlide + 2, 2, 2 * Warehouse.scriptSlide - 10);
        graphics.fillRect(box[1] - 10 + box[3] + 15, box[2] + box[4] / 2 - Warehouse.scriptSlide + 2, 2, 2 * Warehouse.scriptSlide - 10);
        // The arrow is drawn only for the first two types: mirrored near the box's left end for
        // the first, plain near its right end for the second.
        if (type == 327680) {
            graphics.drawRegion(Warehouse.scriptArrImage, 0, 0, Warehouse.scriptArrImage.getWidth(), Warehouse.scriptArrImage.getHeight(), 2, box[1] + CGame.cursorImage.getWidth() + 25, box[2] + 1, 40);
        }
        else if (type == 327681) {
            graphics.drawImage(Warehouse.scriptArrImage, box[1] + box[3] - CGame.cursorImage.getWidth() - 35, box[2] + 1, 36);
        }
        // Box opens gradually until it reaches half its height
        if (Warehouse.scriptSlide < box[4] >> 1) {
            Warehouse.scriptSlide += 16;
            Warehouse.scriptSlide = ((Warehouse.scriptSlide < box[4] >> 1) ? Warehouse.scriptSlide : (box[4] >> 1));
            return;
        }
        Warehouse.animDone = true;
    }
    
    /**
     * One key code lowers `MusicManager.defaultLoops` with a floor of 0, and another raises it
     * with a cap of 5. Returns true when either key was handled. Raising also switches music on
     * when it was off: it arms `delayTimer` at 20 and restarts the background music when
     * `CGame.gameState` is 2. Example: at 5, raising leaves 5; at 0, lowering leaves 0.
     */
    public static final boolean handleNavigation() {
        boolean handled = false;
        if (KeyInput.isPressed(4)) {
            int level = 0;
            if (MusicManager.defaultLoops - 1 >= 0) {
                level = MusicManager.defaultLoops - 1;
                MusicManager.defaultLoops = level;
            }
            MusicManager.defaultLoops = level;
            handled = true;
        }
        else if (KeyInput.isPressed(8)) {
            if (!CGame.musicOn) {
                delayTimer = 20;
                CGame.musicOn = true;
                if (CGame.gameState == 2) {
                    CGame.sound.playBgm(-1, 0);
                }
            }
            int defaultLoops;
            if (MusicManager.defaultLoops + 1 > 5) {
                defaultLoops = 5;
            }
            else {
                defaultLoops = MusicManager.defaultLoops + 1;
                MusicManager.defaultLoops = defaultLoops;
            }
            MusicManager.defaultLoops = defaultLoops;
            handled = true;
        }
        return handled;
    }
    
    /**
     * Stores `item` under its flags string; any item already under that key is replaced, and the
     * result is always true.
     */
    public static final boolean storeItem(final Item2 item) {
        Warehouse.pendingItems.put(String.valueOf(item.getFlags()), item);
        return true;
    }
    
    /**
     * Scans `itemsByKey` for the first item `Item2.sameKind` matches and adds `amount` to its
     * count in `params[2]`; a stored count of 3 plus 2 becomes 5. With no match, the item itself
     * is stored with its count set to `amount`. That insert replaces any entry that has the same
     * flags string but is not the same kind. Always returns true.
     */
    public static final boolean addItemCount(final Item2 item, final int amount) {
        final Enumeration keys = Warehouse.itemsByKey.keys();
        while (keys.hasMoreElements()) {
            final String s = (String)keys.nextElement();
            final Item2 stored = (Item2)Warehouse.itemsByKey.get(s);
            if (Item2.sameKind(stored, item)) {
                stored.params[2] += amount;
                return true;
            }
        }
        item.params[2] = (short)amount;
        Warehouse.itemsByKey.put(String.valueOf(item.getFlags()), item);
        return true;
    }
    
    /**
     * Maps the four consecutive type codes to rows 0 to 3 of `hitBoxes`; any other code yields
     * null, and callers index the result directly, so only these four codes are usable.
     */
    public static final int[][] getHitBoxes(final int type) {
        int[][] boxes = null;
        switch (type) {
            case 327680: {
                boxes = Warehouse.hitBoxes[0];
                break;
            }
            case 327681: {
                boxes = Warehouse.hitBoxes[1];
                break;
            }
            case 327682: {
                boxes = Warehouse.hitBoxes[2];
                break;
            }
            case 327683: {
                boxes = Warehouse.hitBoxes[3];
                break;
            }
        }
        return boxes;
    }
    
    /**
     * Stops background channel 0 and nulls the main-menu art, so each of these images must be
     * loaded again before the menu is drawn.
     */
    public static final void releaseImages() {
        MusicManager.stopBackground(0);
        charFrontImage = null;
        charImage = null;
        menuImage = null;
        cityImage = null;
        cloudImage = null;
        marrowImage = null;
    }
    
    /**
     * Clears the screen, lazily loads the slot background and centres it at (200, 120), then lets
     * FrameManager draw the slot list on top.
     */
    public static final void drawSelRecord(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        if (selRecordImage == null) {
            selRecordImage = GameUtils.loadImageIfMissing("SelrecordBackground", selRecordImage);
        }
        graphics.drawImage(selRecordImage, 200, 120, 3);
        FrameManager.paintSelectMenu(graphics);
    }
    
    /**
     * Slides the selector cursor toward its resting x, one half-width per frame, from the
     * `selectionOffset` set when a slide is triggered. For the first type the offset goes -2, -1,
     * 0: with the box at x = 2 and width 103 the cursor x is -100, -49, then 2. For the second
     * type it goes 2, 1, 0, giving 377, 326, then 275. At 0 the clamps keep it there.
     */
    public static final void drawSelector(final Graphics graphics, final int type) {
        final int[] box = getHitBoxes(type)[1];
        switch (type) {
            case 327680: {
                if (Warehouse.selectionOffset == Warehouse.selectionLimit) {
                    Warehouse.selectionOffset = -2;
                    break;
                }
                ++Warehouse.selectionOffset;
                Warehouse.selectionOffset = ((Warehouse.selectionOffset < 0) ? Warehouse.selectionOffset : 0);
                break;
            }
            case 327681: {
                if (Warehouse.selectionOffset == Warehouse.selectionLimit) {
                    Warehouse.selectionOffset = 2;
                    break;
                }
                --Warehouse.selectionOffset;
                Warehouse.selectionOffset = ((Warehouse.selectionOffset > 0) ? Warehouse.selectionOffset : 0);
                break;
            }
        }
        graphics.drawImage(CGame.cursorImage, box[1] + (box[3] >> 1) * Warehouse.selectionOffset, box[2] + box[4], 36);
        // The label is drawn at the top of the selector box, centred half a cursor width from the
        // box's left edge.
        TextRenderer.drawText(graphics, CGame.selectorLabel, box[1] + CGame.cursorImage.getWidth() / 2, box[2] + 1, 17, 15772160);
    }
    
    /**
     * Per-frame logic for the current screen; until `inputReady` is true, any key press only
     * enables input.
     */
    public static final void update() {
        if (!inputReady) {
            if (KeyInput.hasPressed()) {
                inputReady = true;
            }
        }
        else {
            switch (state) {
                case 0: {
                    handleMainMenuSelect();
                    break;
                }
                case 1:
                case 2: {
                    // Save-slot logic runs only on frames where the imported `getUserInfo` check
                    // returns true.
                    if (PlayPhone.getUserInfo()) {
                        updateFrame();
                    }
                    break;
                }
                case 3: {
                    // Opens external link 4, then sleeps briefly before asking the game to exit;
                    // an exception is printed and the exit request is still made.
                    try {
                        PurchaseScreen.openLink(4);
                        Thread.sleep(100L);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    CGame.exitRequested = true;
                    break;
                }
                case 4: {
                    handleYesNo();
                    break;
                }
                case 5:
                case 6: {
                    handleListInput();
                    break;
                }
                case 7: {
                    updateQuit();
                    break;
                }
                case 8: {
                    FrameManager.updateTavernMenu();
                    break;
                }
                case 9: {
                    updateWonderScroll();
                    break;
                }
            }
        }
    }
    
    /**
     * Paints back to front: cleared screen, scrolling clouds, menu art, scrolling city, version
     * badge, sprites, then the blinking prompt or the menu rows. The unlock overlay goes last so
     * it covers everything else.
     */
    public static final void drawMainMenu(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        cloudImage = CGame.drawScrollingLayer(graphics, cloudImage, "cloud", (short)0, 3, 1, 20);
        graphics.drawImage(menuImage, 50, 20, 0);
        cityImage = CGame.drawScrollingLayer(graphics, cityImage, "Mainmenu_city", (short)280, 5, 1, 36);
        // The badge is anchored bottom-left at (0, 238), which is where the touch test opens the
        // unlock prompt.
        if (PurchaseScreen.paid==0)
        graphics.drawImage(fullVersionImage, 0, 238, 36);
        else
        	 graphics.drawImage(purchasedImage, 0, 238, 36);
        // Touch-prompt and menu-row drawing depend on `inputReady`, so exactly one of them appears
        // each frame.
        drawScene(graphics);
        if (!inputReady) {
            blinkCounter = (short)(++blinkCounter % 100);
            if (blinkCounter % 2 == 0) {
                graphics.setColor(16711680);
                TextRenderer.drawText(graphics, "Touch screen to continue", 200, 235, 33, 10395294);
            }
        }
        if (inputReady) {
            drawMenuItems(graphics);
        }
        if (showUnlockPrompt) {
            graphics.setColor(0);
            graphics.fillRect(0, 100, 400, 60);
            graphics.setColor(65280);
            graphics.drawLine(0, 99, 400, 99);
            graphics.drawLine(0, 160, 400, 160);
            graphics.setColor(16777215);
            graphics.drawString("Continue to unlock full version? ", 200, 110, 17);
            graphics.drawString("Yes", 2, 140, 20);
            graphics.drawString("No", 398, 140, 24);
        }
    }
    
    public static final void startGame() {
        CGame.prepareNewGame();
        FrameManager.initShopLists();
    }

    public static final void drawMusicSet(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        if (musicSetImage == null) {
            musicSetImage = GameUtils.loadImageIfMissing("musicSet", musicSetImage);
        }
        graphics.drawImage(musicSetImage, 200, 120, 3);
    }
    
    /**
     * Leaves a save-slot screen: restores the menu highlight, clears `loadPending` and drops the
     * slot background.
     */
    public static final void resetToMain() {
        selectedIndex = returnState;
        state = 0;
        loadPending = false;
        selRecordImage = null;
    }
    
    /**
     * Draws the current help or about page. An out-of-range page is wrapped once: with 3 pages, -1
     * becomes 2 and 3 becomes 0. In state 5 only the help image is drawn. Otherwise up to six
     * lines from `selectedIndex*6` are drawn 23 pixels apart from y 60, and the "<<" or ">>" marks
     * are hidden on the first or last page.
     */
    public static final void drawTextPage(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        if (selectedIndex >= pageCount || selectedIndex < 0) {
            selectedIndex = (selectedIndex + pageCount) % pageCount;
        }
        if (state == 5) {
            graphics.drawImage(helpImage, 0, 0, 20);
        }
        else {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            for (int base = selectedIndex * 6, i = 0; i < 6 && base + i < CGame.textLines.length; ++i) {
                GameUtils.drawOutlinedText(graphics, CGame.textLines[base + i], 200, i * 23 + 60, 33, 16777215, -1);
            }
            if (selectedIndex != 0) {
                GameUtils.drawOutlinedText(graphics, "<<", 191, 200, 40, 8421504, 16777215);
            }
            if (selectedIndex != pageCount - 1) {
                GameUtils.drawOutlinedText(graphics, ">>", 209, 200, 36, 8421504, 16777215);
            }
        }
    }
    
    /**
     * Runs the save-slot update unless a load is pending.
     */
    public static final void updateFrame() {
        if (!loadPending) {
            FrameManager.updateSaveSlot();
        }
    }
    
    /**
     * Paints and advances the main sprite every call, so `ensureScenes` must have run first. In
     * game state 15 it moves the sprite from action 0 to 1 once `introPage` is 1, and from 1 to 2
     * when it finishes. In game state 2 with input enabled, it also draws the second sprite on top
     * and moves it from action 4 to 5.
     */
    public static final void drawScene(final Graphics graphics) {
        SceneData.setFrames(CGame.spriteFrames);
        mainScene.paint(graphics);
        mainScene.update();
        if (sceneData != null) {
            if (CGame.gameState == 15) {
                if (mainScene.action == 0 && Warehouse.introPage == 1) {
                    mainScene.setAction(1);
                }
                if (mainScene.action == 1 && mainScene.hasFinished(4)) {
                    mainScene.setAction(2);
                }
            }
            else if (CGame.gameState == 2 && Warehouse.inputReady) {
                SceneData.setFrames(CGame.spriteFrames);
                secondScene.paint(graphics);
                secondScene.update();
                if (secondScene.action == 4 && secondScene.hasFinished(4)) {
                    secondScene.setAction(5);
                }
            }
        }
    }
    
    /**
     * Applies menu navigation first, so a confirm in the same frame acts on the newly highlighted
     * row. It then records `returnState` and switches `state` before any loading, because
     * `setPageText` chooses its image from `state`.
     */
    public static final void handleMainMenuSelect() {
        Warehouse.selectedIndex = findEnabledIndex(Warehouse.menuItems, Warehouse.selectedIndex);
        if (KeyInput.isPressed(327680)) {
            switch (Warehouse.selectedIndex) {
                case 0: {
                    // The start and continue entries stop here when the device check flags an
                    // emulator; only a console message is printed and the menu stays as it is.
                    if (CGame.deviceCheck && CGame.isEmulator()) {
                        System.out.println("请在真机上运行！");
                        break;
                    }
                    FrameManager.saveMode = 0;
                    Warehouse.returnState = 0;
                    state = 1;
                    startGame();
                    break;
                }
                case 1: {
                    if (CGame.deviceCheck && CGame.isEmulator()) {
                        System.out.println("请在真机上运行！");
                        break;
                    }
                    FrameManager.saveMode = 1;
                    Warehouse.returnState = 1;
                    state = 2;
                    startGame();
                    break;
                }
                case 2: {
                    Warehouse.returnState = 2;
                    state = 4;
                    enterBackground();
                    break;
                }
                case 3: {
                    Warehouse.returnState = 3;
                    state = 5;
                    setPageText(CGame.helpTexts[0]);
                    break;
                }
                case 4: {
                    Warehouse.returnState = 4;
                    state = 6;
                    setPageText(CGame.aboutTexts[0]);
                    break;
                }
                case 5: {
                    Warehouse.returnState = 5;
                    // The exit image is loaded before switching to state 7 so `drawQuitDialog` has
                    // it on its first frame.
                    loadExitImage();
                    state = 7;
                    break;
                }
                case -2: {
                    Warehouse.returnState = 9;
                    state = 3;
                    break;
                }
                case -3: {
                    GameFacade.openPlatformPage(1, 12);
                    break;
                }
                case -4: {
                    GameFacade.requestRankList((byte)0,GameFacade.rankListSize, 1);
                    state = 8;
                    break;
                }
                case 9: {
                    Warehouse.returnState = 9;
                    state = 9;
                    loadWonderPair();
                    break;
                }
            }
        }
    }
    
    /**
     * Crawls the intro text upward one pixel per frame by drawing it at y = `120 - introTimer`
     * inside the {-1, x, y, width, height} area. When `introTimer` reaches `textEnd - 80`, page 0
     * restarts as page 1, and the end of page 1 moves to phase 1 and starts the fade. Phase 1
     * requests level 0 on every call.
     */
    public static final void drawIntro(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        drawScene(graphics);
        final String introPageText = introPage == 0 ?
        		"Liya island was radiated and abandoned for years,but recently there is a group of criminal gather here.The police station send several spies to detect and aim at destory the organization."
        		:"Jackie:As an spy of police,I have caught all the criminals except the God-father in the past 6 years.But I have the useful certifications now,today I can put him into prison!";
        switch (introPhase) {
            case 0: {
                Warehouse.textEnd = GameUtils.drawWrappedText(graphics, introPageText, 120 - introTimer, new short[]{-1, 20, 155, 380, 60}, 17, 16764536);
                if ((++introTimer) >= (textEnd - 80) & introPage == 0) {
                    introPage = 1;
                    introTimer = 0;
                }
                else if (introTimer >=(textEnd - 80)  & introPage == 1) {
                    introTimer = 0;
                    Warehouse.introPhase = 1;
                    Warehouse.introStage = 1;
                }
                break;
            }
            case 1: {
                CGame.startLevel(0);
                break;
            }
        }
        switch (Warehouse.introStage) {
            case 1: {
                // Fade the black overlay out
                if ((fadeAlpha -= 5) >= 0) {
                    GameUtils.fillQuad(graphics, 0, 0, 400, 240, fadeAlpha << 24 | 0x0);
                    break;
                }
                Warehouse.introStage = -1;
                break;
            }
        }
    }
    
    /**
     * Records whether music was on so `exitSubmenu` can detect a change when the settings screen
     * closes.
     */
    public static final void enterBackground() {
        Warehouse.wasMusicOn = CGame.musicOn;
        Warehouse.selectedIndex = 0;
        Warehouse.backgroundImage = GameUtils.loadImageIfMissing("background2", Warehouse.backgroundImage);
    }
    
    /**
     * Draws the current image at the top and scrolls its description text upward one pixel per
     * frame below it. The text area starts 15 pixels under the image and is `200 - imageHeight -
     * 30` pixels high. Once `scrollY` has moved past the text height from the previous frame, it
     * jumps back to the area height so the text re-enters from the bottom. The text uses link
     * entry `index*2 + 11`, and the download action opens `index*2 + 10`.
     */
    private static void drawWonderScroll(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        graphics.drawImage(Warehouse.wonderImages[Warehouse.wonderIndex], 200, 1, 17);
        CGame.drawSoftKeys(graphics, "Download", "Back", 240895, -1);
        ++Warehouse.frameCounter;
        --Warehouse.scrollY;
        if (-Warehouse.scrollY > Warehouse.creditsScroll) {
            Warehouse.scrollY = 200 - Warehouse.wonderImages[Warehouse.wonderIndex].getHeight() - 30;
        }
        Warehouse.creditsScroll = Painter.drawWrappedText(graphics, PurchaseScreen.links[Warehouse.wonderIndex * 2 + 11], Warehouse.scrollY, 20, 1 + Warehouse.wonderImages[Warehouse.wonderIndex].getHeight() + 15, 400 - 40, 200 - Warehouse.wonderImages[Warehouse.wonderIndex].getHeight() - 30, 17, 16777215, -1);
        GameUtils.drawOutlinedText(graphics, "<<", 191, 200, 40, 8421504, 16777215);
        GameUtils.drawOutlinedText(graphics, String.valueOf(Warehouse.wonderIndex + 1), 200, 200, 33, 8421504, 16777215);
        GameUtils.drawOutlinedText(graphics, ">>", 209, 200, 36, 8421504, 16777215);
    }
    
    /**
     * Returns to the menu from music settings and releases the background image. Music is changed
     * only if the setting differs from the value recorded on entry: switching it off stops all
     * sound and background channel 0, and switching it on sets both flags and restarts the
     * background music in game state 2.
     */
    public static final void exitSubmenu() {
        Warehouse.selectedIndex = Warehouse.returnState;
        Warehouse.state = 0;
        Warehouse.backgroundImage = null;
        if (CGame.musicOn != Warehouse.wasMusicOn) {
            if (!CGame.musicOn) {
                MusicManager.stopAll();
                MusicManager.stopBackground(0);
            }
            else {
                CGame.musicOn = true;
                CGame.soundOn = true;
                if (CGame.gameState == 2) {
                    CGame.sound.playBgm(-1, 0);
                }
            }
        }
    }
    
    /**
     * Each row is anchored at its top-right corner at x = 400. The highlighted row uses a 27-pixel
     * band of the front strip, and the others use `menuItemHeight`-pixel bands of the normal
     * strip, at the same y spacing as the touch areas.
     */
    private static void drawMenuItems(final Graphics graphics) {
        for (int i = 0; i < Warehouse.menuItems.length; ++i) {
            if (Warehouse.selectedIndex == i) {
                graphics.drawRegion(Warehouse.charFrontImage, 0, i * 27, Warehouse.charFrontImage.getWidth(), 27, 0, 400, Warehouse.menuTopY + (Warehouse.menuItemHeight + 5) * i, 24);
            }
            else {
                graphics.drawRegion(Warehouse.charImage, 0, i * Warehouse.menuItemHeight, Warehouse.charImage.getWidth(), Warehouse.menuItemHeight, 0, 400, Warehouse.menuTopY + (Warehouse.menuItemHeight + 5) * i, 24);
            }
        }
    }
    
    /**
     * Counts `delayTimer` down by one and never below 0.
     */
    public static final void tickDelay() {
        if (delayTimer > 0) {
            --delayTimer;
        }
    }
    
    /**
     * The exit image is drawn last, centred over the prompt text.
     */
    private static void drawQuitDialog(final Graphics graphics) {
        CGame.clearScreen(graphics, 0);
        GameUtils.drawOutlinedText(graphics, "Quit the game or not?", 200, 120, 33, 240895, -1);
        CGame.drawSoftKeys(graphics, "Sure", "Back", 240895, -1);
        graphics.drawImage(Warehouse.exitImage, 200, 120, 3);
    }
    
    /**
     * One confirm key turns music and sound on and the other turns both off; both leave through
     * `exitSubmenu`, which compares the new setting with `wasMusicOn`.
     */
    public static final void handleYesNo() {
        if (KeyInput.isPressed(327680)) {
            CGame.musicOn = true;
            CGame.soundOn = true;
            exitSubmenu();
        }
        else if (KeyInput.isPressed(131072)) {
            CGame.musicOn = false;
            CGame.soundOn = false;
            exitSubmenu();
        }
    }
    
    /**
     * Leaves the help or about pages: restores the menu highlight and releases the wrapped text
     * and both page images.
     */
    public static final void resetSelection() {
        Warehouse.state = 0;
        CGame.textLines = null;
        Warehouse.selectedIndex = Warehouse.returnState;
        helpImage = null;
        backgroundImage = null;
    }
    
    /**
     * The back key returns to the menu, and the paging keys move one page at a time, clamped to 0
     * and `pageCount - 1`; with 3 pages, page 2 stays at 2.
     */
    public static final void handleListInput() {
        if (KeyInput.isPressed(131072)) {
            resetSelection();
        }
        if (KeyInput.isPressed(8)) {
            if (selectedIndex < pageCount - 1) {
                ++selectedIndex;
            }
        }
        else if (KeyInput.isPressed(4) && selectedIndex > 0) {
            --selectedIndex;
        }
    }
    
    public static final void loadExitImage() {
        exitImage = GameUtils.loadImageIfMissing("exit", exitImage);
    }
    
    /**
     * Leaves the quit dialog, restoring the menu highlight and releasing the exit image.
     */
    public static final void resetExit() {
        Warehouse.state = 0;
        Warehouse.selectedIndex = Warehouse.returnState;
        Warehouse.exitImage = null;
    }
    
    /**
     * Allocates a one-slot scene array if needed, then loads scene 0 from the resource file only
     * when the main sprite does not exist yet, and builds both sprites on that one scene.
     */
    public static final void ensureScenes() {
        if (sceneData == null) {
            sceneData = new SceneData[1];
        }
        if (mainScene == null) {
            SceneData.loadScene("/bin/res.bin", new int[] { 0 }, sceneData, CGame.spriteFrames);
            mainScene = new SpriteItem(sceneData[0]);
            secondScene = new SpriteItem(sceneData[0]);
        }
    }
    
    /**
     * Frees the frames of scene 0 only if scenes were loaded, then clears the array and both
     * sprites so the next `ensureScenes` reloads them.
     */
    public static final void releaseScenes() {
        if (sceneData != null) {
            SceneData.releaseUnused(new int[] { 0 }, sceneData, CGame.spriteFrames);
        }
        sceneData = null;
        mainScene = null;
        secondScene = null;
        System.gc();
    }
    
    /**
     * Stops background channel 1 and sends the intro back to phase 0, page 0; `introTimer`,
     * `fadeAlpha` and `introStage` are left as they are.
     */
    public static final void resetIntro() {
        MusicManager.stopBackground(1);
        introPhase = 0;
        introPage = 0;
    }
    
    /**
     * Prepares the intro: it arms the fade, starts the background music with a second argument of
     * 1, and restarts the main sprite at action 0 with both of its timers zeroed at (200, 80).
     * `drawScene` later advances that action once page 1 is reached.
     */
    public static final void enterGame() {
        Warehouse.introStage = 1;
        if (CGame.musicOn) {
            Warehouse.delayTimer = 5;
        }
        CGame.sound.playBgm(-1, 1);
        Warehouse.mainScene.setAction(0);
        final SpriteItem actor = Warehouse.mainScene;
        Warehouse.mainScene.frameCounter = 0;
        actor.frameTimer = 0;
        Warehouse.mainScene.left = 200;
        Warehouse.mainScene.top = 80;
    }
    
    /**
     * The skip key moves to the next intro page and restarts the crawl timer. Going past page 1
     * resets the fade to opaque and moves to the next phase. From phase 1 on, level 0 is requested
     * on every call. Example: page 0 plus a press gives page 1, and another press gives page 2 and
     * phase 1.
     */
    public static final void updateIntro() {
        if (KeyInput.isPressed(16)) {
            ++Warehouse.introPage;
            introTimer = 0;
            if(introPage>1){
            	Warehouse.fadeAlpha = 255;
                Warehouse.introStage = 1;
                Warehouse.introTimer = 0;
                ++introPhase;
            }
        }
        if (Warehouse.introPhase >= 1) {
            CGame.startLevel(0);
        }
    }
    
    /**
     * Creates a fresh two-slot array, shows the first image and loads only that one; the second is
     * loaded when the page changes.
     */
    private static void loadWonderPair() {
        Warehouse.wonderImages = new Image[2];
        Warehouse.wonderIndex = 0;
        wonderImages[wonderIndex] = GameUtils.loadImage("wonder" + (Warehouse.wonderIndex + 1), false);
    }
    
    /**
     * Nulls both image slots and the array and returns to the menu, so `drawWonderScroll` must not
     * run until `loadWonderPair` has run again; `scrollY` keeps its value.
     */
    private static void unloadWonderImages() {
        for (int i = 0; i < 2; ++i) {
            wonderImages[i] = null;
        }
        wonderImages = null;
        Warehouse.state = 0;
        Warehouse.creditsScroll = 0;
    }
    
    /**
     * The download key opens link `index*2 + 10`, and the back key unloads the page. Either paging
     * key steps the index by one modulo 2, so with two images both directions land on the other
     * image, and the text height resets so the scroll restarts. The image is reloaded on each
     * change, and the other slot keeps its image.
     */
    private static void updateWonderScroll() {
        if (KeyInput.isPressed(65536)) {
            try {
                PurchaseScreen.openLink(wonderIndex * 2 + 10);
                Thread.sleep(100L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (KeyInput.isPressed(131072)) {
            unloadWonderImages();
        }
        else if (KeyInput.isPressed(4)) {
            Warehouse.creditsScroll = 0;
            final int next = Warehouse.wonderIndex + 1;
            Warehouse.wonderIndex = next;
            Warehouse.wonderIndex = next % 2;
            Warehouse.wonderImages[Warehouse.wonderIndex] = GameUtils.loadImage("wonder" + (Warehouse.wonderIndex + 1), false);
        }
        else if (KeyInput.isPressed(8)) {
            Warehouse.creditsScroll = 0;
            final int next = Warehouse.wonderIndex + 1;
            Warehouse.wonderIndex = next;
            Warehouse.wonderIndex = next % 2;
            Warehouse.wonderImages[Warehouse.wonderIndex] = GameUtils.loadImage("wonder" + (Warehouse.wonderIndex + 1), false);
        }
    }
    
    /**
     * On confirm, if a default URL exists, link 8 is opened and exit is requested after a short
     * sleep; otherwise the game is destroyed directly. The back key is checked separately and
     * returns to the menu.
     */
    private static void updateQuit() {
        if (KeyInput.isPressed(327680)) {
            if (PurchaseScreen.defaultUrl != null) {
                try {
                    PurchaseScreen.openLink(8);
                    Thread.sleep(100L);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                CGame.exitRequested = true;
            }
            else {
                CGame.destroyGame();
            }
        }
        if (KeyInput.isPressed(131072)) {
            resetExit();
        }
    }
}
