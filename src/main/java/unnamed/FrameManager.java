/*
 * Runs the game's menu, inventory, shop, award and result screens as one static state machine
 * keyed by frameId. setFrame records the previous frame and calls onFrameLeave for it when the
 * frame changes, then calls onFrameEnter for the new one; these handlers build or drop each
 * screen's lists, images and cursors. On each tick, updateFrameDispatch sends KeyInput masks to
 * the current screen's update method, and paintFrameBase sends drawing to that screen's painter.
 * handlePointer turns most touches into game.keyPressed codes, so touch and keys share one input
 * path. All screens share the static fields. Several painters compute values that the update
 * methods then read, such as the preview item, reveal picks and set-bonus flags.
 */
package unnamed;

import game.CGame;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and every method except the constructor is static, so all screens share one set of
 * cursors and lists, and callers can set them before calling setFrame. The constructor only calls
 * onFrameEnter(1), which matches no case there and so sets nothing up.
 */
public final class FrameManager {

    /**
     * Cursor over the three save slots, 0 to 2. updateSaveSlot copies slotSel + 1 into
     * SaveSlotManager.selectedSlot on each tick, so the slot stores are addressed 1 to 3.
     */
    private static byte slotSel;
    private static byte tabIndex;
    /**
     * Step of the battle result screen. paintResult moves it from 0 to 1 when the intro of form 17
     * ends, and from 3 to 4 when the intro of form 18 ends. updateResult moves it from 1 to 3 and
     * from 4 to 5.
     */
    private static byte resultState;
    /**
     * Reward pick on the result screen: 0 takes the coins, 1 takes the item or equipment. Either
     * horizontal key adds one and reduces modulo 2, so the value flips between the two.
     */
    private static byte rewardChoice;
    private static byte slotCursor;
    /**
     * Step of the save-slot screen: 0 while HitTest.playIntro animates form 27, then 1 for the
     * slot list. resetFlags puts it back to 0 when frame 27 is entered, so the intro plays again
     * on each visit.
     */
    public static byte state;
    /**
     * Selected shop category on frame 14, 0 to 3. Category 0 holds consumables addressed through
     * the bag or the stock table. Categories 1 to 3 read listIds[1] to listIds[3], the equipment
     * buckets built in initListData.
     */
    public static int categoryIndex;
    public static Image helpImage;
    /**
     * Buy-price percentage for shopType 0, set by initListData to unitData[shopId][0] * 10. A
     * table value of 12 gives 120, so an item whose cost is 50 sells for 50 * 120 / 100 = 60.
     */
    public static short priceRate;
    /**
     * Open state of the delete confirmation on the save screen. While it is set, updateSaveSlot
     * ignores the cursor and delete keys, and confirm or back act on the dialog instead of on the
     * slot.
     */
    public static boolean confirmOpen;
    public static Item2[] itemList;
    /**
     * Award indices for the two award tabs. Row 0 holds awards whose iconId is 1 or 99, and row 1
     * holds those with iconId 100. initArrow builds it when frame 31 is entered.
     */
    public static int[][] itemGroups;
    public static byte saveMode;
    /**
     * Item under the cursor in the bag grid. It is set while paintTradeList draws, so
     * updateShopInput acts on the item shown in the last painted frame.
     */
    public static Item2 selectedItem;
    public static Image musicIcon;
    public static short animTick;
    /**
     * Candidates for the lottery screen, filled from Item2.listOf(itemType) when frame 60 is
     * entered. itemType must be set before setFrame(60).
     */
    private static Item2[] lotteryPool;
    /**
     * Focus inside the shop frame: 0 is the category row, 1 the item grid, 2 the quantity or
     * confirm dialog. initListData sets it to 1 after each transaction.
     */
    public static byte drawState;
    public static Image arrowImage;
    public static short level;
    /**
     * Shop mode and index into shopTabs: 0 buy, 1 sell, 2 deposit, 3 withdraw. updateTabMenu sets
     * it before calling setFrame(14), because initListData picks its item sources by this value.
     */
    public static byte shopType;
    private static Item2 rewardItem;
    private static String infoText;
    private static Image coverImage;
    /**
     * Reward ids for the result screen, where -1 means no reward of that kind. updateResult tries
     * rewardItemId first and falls back to rewardEquipId only when it is -1.
     */
    public static short rewardItemId;
    public static byte shopId;
    private static Item2 lotteryItem;
    private static Image coverImage2;
    public static short rewardEquipId;
    /**
     * Page of the tab frame 22. On page 1 the screen draws form 23 instead of 22, and 2 is added
     * to the chosen shopType, which turns buy and sell into deposit and withdraw.
     */
    public static byte menuPage;
    /**
     * Page count of the grid being painted. paintShop and paintTradeList recompute it as the
     * ceiling of the list length over the page size.
     */
    public static int pageCount;
    public static short coinCount;
    private static short[] tmpStats;
    /**
     * Current grid page. The slots on screen show indices from scrollPage * pageSize up to one
     * page further, with 10 entries per page in the shop and 8 in the bag.
     */
    public static int scrollPage;
    public static boolean showHelpImage;
    /**
     * Bag screen focus: 0 on the tab icons, 1 inside a list. subMode refines it (0 tab row, 1
     * grid, 2 action menu, 3 bonus-slot cursor), and actionMode refines subMode 2 (0 menu, 2
     * detail view, 3 opening reveal, 4 discard confirm). Together they select what updateShopInput
     * and paintTradeList handle.
     */
    public static byte tabMode;
    public static byte subMode;
    public static byte actionMode;
    private static int prevFrame;
    private static short quantity;
    /**
     * Width of progressImage revealed so far during an opening. paintTradeList grows it by one per
     * paint and rerolls rewardItem until it equals the image width; only then does updateShopInput
     * accept confirm.
     */
    private static int revealWidth;
    public static byte skillMode;
    public static byte skillSub;
    /**
     * Id of the exchange item that was described on the last painted frame.
     */
    private static int lastItemId;
    public static byte skillPage;
    public static byte menuMode;
    /**
     * Reveal counter for the lottery screen, grown by paintLottery and checked against the image
     * width by updateLottery.
     */
    private static int lotteryTick;
    public static byte subAction;
    public static byte itemType;
    public static String dialogText = null;
    /**
     * Indexed by shopType. The success tips are also built from these labels.
     */
    private static final String[] shopTabs = {"Buy", "Sell", "Deposit", "withdraw"};
    /**
     * Grid index in the shop, -1 while focus is on the category row. The entry appears in slot
     * selectedIndex % 10 on page selectedIndex / 10.
     */
    public static int selectedIndex = -1;
    /**
     * Recomputed by paintShop on each paint from the category list and the cursor. updateFrame
     * needs it to be non-null before it opens the transaction dialog.
     */
    public static Item2 previewItem = null;
    /**
     * Shop lists rebuilt by initListData. Entry 0 holds consumable keys or table ids. Entries 1 to
     * 5 hold equipment split by rowData[id][3], which must lie in 0 to 4.
     */
    public static short[][] listIds = new short[6][];
    /**
     * Set by a touch on a close button, so that the painters draw its pressed highlight.
     */
    public static boolean closePressed = false;
    /**
     * Set once all the result stats have been drawn. Until then, confirm on step 1 is ignored.
     */
    private static boolean canRevive = false;
    private static Item2 shownReward = null;
    public static byte mainTab = 0;
    public static byte mainTabCursor = 0;
    /**
     * Frame shown under each main tab, indexed by mainTab. While frame 0 previews a tab,
     * updateMenuCursor runs the enter and leave handlers of these frames.
     */
    public static short[] tabFrames = {1, 2, 4, 7};
    public static boolean uploadConfirm = false;
    /**
     * Animation state passed to paintAndAdvance for the portrait in paintStatus. Replacing it with
     * a fresh array restarts that animation.
     */
    public static short[] statBuffer = new short[2];
    /**
     * Tab whose list is open in the bag screen, copied from bagTab, or -1 when no list is open. It
     * indexes itemIdGroups, and the action menu opens only for tabs 0 and 1.
     */
    public static int equipTab = -1;//装备的Tab选择
    /**
     * Absolute index in the open list, or -1 when nothing is selected. Its on-screen slot is
     * equipSel % 8 + 8.
     */
    public static int equipSel = -1;//控制装备的所有选项
    /**
     * Cursor in the item action menu, 0 to 2, wrapping at both ends.
     */
    public static int actionSel = -1;
    /**
     * Bag lists by tab, rebuilt by initShopLists: 0 holds bag keys of kind 0, 1 holds equipment
     * keys ordered by sortIds, 2 holds bag keys of kind 1.
     */
    private static int[][] itemIdGroups = new int[5][];
    /**
     * One set-bonus flag per slot, drawn over element 32 and onward; true draws coverImage2.
     * paintTradeList replaces these with a preview for the selected equipment.
     */
    private static boolean[] slotFlags = null;
    /**
     * Flags for the current outfit, captured by initShopLists. They are restored when the cursor
     * moves past the end of the equipment list.
     */
    public static boolean[] savedFlags = null;
    /**
     * Marks the preview in slotFlags as stale. Cursor moves set it, so the next paint recomputes
     * the preview once.
     */
    public static boolean needRefresh = true;
    public static byte bagTab = 0;
    public static boolean hasBuyer = false;
    /**
     * Form-2 element of each bag tab icon, indexed by bagTab. Drawing and touch tests both use it.
     */
    public static short[] iconOffsets = {65, 64, 75};
    public static byte bagPage = 0;
    public static boolean showLackDialog = false;
    private static byte skillIndex = -1;
    private static byte skillButton = -1;
    private static byte skillSel = -1;
    private static short[] skillStats = new short[2];
    public static byte helpSel = -1;
    /**
     * Form-7 element for each option row, indexed by helpSel. Rows 2/3 and 4/5 are on/off pairs
     * that the horizontal keys move between.
     */
    private static byte[] optionElements = {11, 12, 18, 19, 15, 16, 25, 8, 9, 26};
    public static boolean confirmExchange = false;
    public static boolean exchangeLocked = false;
    private static String exchangeOkMsg = GameStrings.exchangeSuccessMessage;
    private static String exchangeFailMsg = GameStrings.exchangeFailedMessage;
    /**
     * Gold-coin price of each exchange row, kept parallel to itemList. Its length of 20 also
     * bounds the scroll offset.
     */
    public static final short[] exchangePrices = {1, 5, 5, 20, 30, 100, 100, 100, 100, 20, 20, 30, 100, 100, 100, 150, 150, 150, 100, 600};
    /**
     * Row within the visible window of the exchange or achievement list. The absolute row is
     * listCursor + listOffset.
     */
    private static int listCursor = 0;
    public static int listOffset = 0;
    /**
     * Number of rows shown at once in the exchange list, matching the five row elements that
     * paintExchange draws.
     */
    public static int visibleRows = 5;
    /**
     * Absolute exchange row, clamped to 0 to 19 and moved along with the cursor.
     */
    private static int exchangeCursor = 0;
    /**
     * Number of rows shown at once in the achievement list of the options screen.
     */
    private static int pageSize = 3;
    /**
     * Queue of up to five award ids waiting to be shown, where -1 marks a free entry.
     */
    public static byte[] pendingAwards = {-1, -1, -1, -1, -1};
    /**
     * Award currently on screen, or -1 for none. awardPending stays true until paintAward has
     * drawn the first frame after the effect, which keeps isAwardShowing from dismissing the award
     * early.
     */
    public static byte activeAward = -1;
    public static boolean awardPending = false;
    /**
     * Frame ids that setFrame recognizes. An id that is not listed still becomes current, after a
     * console message.
     */
    private static int[] frameIds = {0, 1, 2, 4, 5, 24, 7, 22, 14, 17, 27, 16, 14, 25, 29, 28, 50, 60, 31};
    /**
     * Current frame. prevFrame holds the frame that was current before the last setFrame.
     */
    public static int frameId = 1;
    public static byte tradeSel = 0;
    public static byte itemCursor = 0;
    public static byte categoryCursor = 0;
    public static boolean detailOpen = false;
    public static boolean skillOpen = false;
    public static byte challengeSlot = 0;
    /**
     * Horizontal scroll offset of each rank-list name, one per row, so at most eight rows.
     */
    public static short[] nameScroll = new short[8];
    /**
     * Lines for the rank entry card. paintInfoCard reads entries 0 to 3 beside its four stat
     * labels.
     */
    public static String[] statTexts = null;
    public static short nameOffset = 0;
    public static byte guildSel = 0;
    /**
     * Set when the guild menu opens the exchange, so that backing out of the exchange returns to
     * frame 28 instead of to the previous game state.
     */
    public static boolean returnToMenu = false;
    /**
     * When set, back on the guild menu goes to game state 8 instead of frame 0.
     */
    public static boolean returnToBattle = false;
    /**
     * The five guild menu rows. A null label is skipped when the menu is drawn.
     */
    public static String[] guildOptions = {PurchaseScreen.blanks[2], PurchaseScreen.blanks[3], PurchaseScreen.blanks[4], PurchaseScreen.blanks[5], "Exchange Equipment"};
    public static byte awardTab = 0;
    public static byte awardPage = 0;
    public static byte awardCursor = 0;
    /**
     * Page count for the current award tab: the ceiling of the group size over 3.
     */
    public static byte awardPages = 0;
    /**
     * Position of the drag handle of the award list. arrowBaseY is the top of the track, where the
     * handle returns on a tab change.
     */
    public static short arrowX = 0;
    public static short arrowY = 0;
    public static short arrowBaseY = 0;
    public static byte lastAwardTab = 0;

    static {
        int[] layoutPairs = {80, 96, 0, 0, 80, 96, 80, 96, 80, 96, 58, 44, 58, 44, 76, 68, 58, 44, 76, 68, 76, 68, 76, 68, 58,
                44, 100, 20, 100, 20, 100, 20, 109, 55, 100, 20, 91, 50, 80, 96, 35, 86, 35, 86, 35, 86, 91, 50, 91, 50,
                91, 50, 91, 50, 109, 55, 109, 55, 100, 20, 100, 20, 100, 20, 100, 20, 100, 20};
        new StringBuffer();
    }

    public FrameManager() {
        onFrameEnter(1);
    }

    /**
     * Death screen input for frame 29. On confirm it takes 10% off the money in stats[10] and off
     * experience, using onAttacked and addExperience with negative amounts. It then refills
     * stats[2] from stats[3] and moves to scene 4 at the centre of tile (11, 16). Integer division
     * truncates, so 255 money loses 25. With 16-pixel tiles the target is x = 16 * 11 + 8 = 184
     * and y = 16 * 16 + 8 = 264.
     */
    public static final void updateAttributes() {
        if (KeyInput.isPressed(0x50000)) {
            CGame.player.onAttacked(-CGame.player.stats[10] * 10 / 100);
            CGame.player.addExperience(-CGame.player.experience * 10 / 100);

            CGame.player.stats[2] = CGame.player.stats[3];
            CGame.changeScene(4, (short) (CGame.map.tileWidth * 11 + (CGame.map.tileWidth >> 1)), (short) (CGame.map.tileHeight * 16 + (CGame.map.tileHeight >> 1)), 1, true);
        }
    }

    /**
     * Rank-list screen input, with three layers checked from the top down: the challenge slot
     * picker (skillOpen), the entry card (detailOpen), then the category tabs and the list. Each
     * layer returns when it is active, so a key acts on one layer only.
     */
    public static final void updateTavernMenu() {

        if (skillOpen) {
            if (KeyInput.isPressed(1)) {
                challengeSlot = (byte) (challengeSlot - 1 < 0 ? 0 : challengeSlot - 1);
            }
            if (KeyInput.isPressed(2)) {
                challengeSlot = (byte) (challengeSlot + 1 > 2 ? 2 : challengeSlot + 1);
            }
            if (KeyInput.isPressed(0x20000)) {
                skillOpen = false;
            }
            if (KeyInput.isPressed(0x50000)) {
                // Only an occupied slot can be challenged. The slot's three stores are loaded
                // first; gameVars[44] is then tested, and 0 blocks the challenge with a tip.
                if (SaveSlotManager.slots[challengeSlot] != null) {
                    SaveSlotManager.load("RMS_SJL_SEN", challengeSlot + 1);
                    SaveSlotManager.load("RMS_SJL_ROL", challengeSlot + 1);
                    SaveSlotManager.load("RMS_SJL_PUB", challengeSlot + 1);
                    if (CGame.gameVars[44] == 0) {
                        CGame.tipText = "\u6b64\u6863\u6682\u65f6\u4e0d\u53ef\u6311\u6218";
                        CGame.tipShowing = true;
                    } else {
                        skillOpen = false;
                        detailOpen = false;
                        CGame.challengeMode = true;
                        // Starting the challenge closes both layers and puts the warehouse screen
                        // back to index 0 and state 0.
                        CGame.startChallenge(39, 80, 250, 1, challengeSlot);
                        Warehouse.selectedIndex = 0;
                        Warehouse.state = 0;
                    }
                } else {
                    CGame.tipText = "\u5f53\u524d\u5b58\u6863\u4e3a\u7a7a\uff01";
                    CGame.tipShowing = true;
                }
            }
            return;
        }

        if (detailOpen) {
            // Back clears the chosen entry, so paintInfoCard draws no entry details.
            if (KeyInput.isPressed(0x20000)) {
                detailOpen = false;
                GameFacade.chosenEntry = null;
                detailOpen = false;
            }
            if (KeyInput.isPressed(0x50000)) {
                // Confirm reaches the slot picker only when PurchaseScreen.purchased[0] is set;
                // otherwise a tip is shown.
                if (PurchaseScreen.purchased[0]) {
                    skillOpen = true;
                } else {
                    CGame.tipText = "\u6b64\u529f\u80fd\u6682\u672a\u5f00\u542f";
                    CGame.tipShowing = true;
                }
            }
            return;
        }

        // Categories clamp at 0 and 3 instead of wrapping. A new list is requested only when the
        // category actually changes, and the request passes tradeSel + 1, so categories are
        // numbered 1 to 4.
        if (KeyInput.isPressed(4)) {
            categoryCursor = (byte) (categoryCursor - 1 < 0 ? 0 : categoryCursor - 1);
            if (tradeSel != categoryCursor) {
                tradeSel = categoryCursor;
                itemCursor = 0;
                // A category change requests a new list. The key path passes
                // GameFacade.rankListSize, while the touch path in handleShopClick passes 8.
                GameFacade.requestRankList((byte) (tradeSel + 1), GameFacade.rankListSize, 1);
            }
        }
        if (KeyInput.isPressed(8)) {
            categoryCursor = (byte) (categoryCursor + 1 > 3 ? 3 : categoryCursor + 1);
            if (tradeSel != categoryCursor) {
                tradeSel = categoryCursor;
                itemCursor = 0;
                GameFacade.requestRankList((byte) (tradeSel + 1), GameFacade.rankListSize, 1);
            }
        }

        // The cursor moves only while a list exists. Moving down clamps at the last entry.
        if (GameFacade.rankList != null && KeyInput.isPressed(1)) {
            itemCursor = (byte) (itemCursor - 1 < 0 ? 0 : itemCursor - 1);
        }
        if (GameFacade.rankList != null && KeyInput.isPressed(2) && GameFacade.rankList.length > 0) {
            itemCursor = (byte) (itemCursor + 1 > GameFacade.rankList.length - 1 ? (GameFacade.rankList.length - 1) : itemCursor + 1);
        }

        // Back leaves the rank list through Warehouse.state and clears both cursors, so the next
        // visit starts at category 0.
        if (KeyInput.isPressed(0x20000)) {
            Warehouse.state = 0;
            itemCursor = 0;
            tradeSel = 0;
            categoryCursor = 0;
        }

        // Confirm copies the selected entry and wraps its intro to 380 pixels in the bold small
        // font. The wrapped lines go into statTexts, which paintInfoCard reads.
        if (KeyInput.isPressed(0x50000) && GameFacade.rankList != null && GameFacade.rankList.length > 0) {
            GameFacade.chosenEntry = GameFacade.rankList[itemCursor];
            statTexts = GameUtils.wrapText(GameFacade.chosenEntry.intro, SkillTable.boldSmallFont, 380);
            detailOpen = true;
        }
    }

    public static final void resetMenuSel() {
        guildSel = 0;
    }

    /**
     * Guild menu input for frame 28. Up and down clamp to the option count. Back goes to battle
     * state 8 when returnToBattle is set, otherwise to frame 0. Confirm starts the purchase tied
     * to the row, passing the PurchaseScreen.defaults entry at the same index.
     */
    public static final void updateGuildMenu() {
        if (KeyInput.isPressed(1)) {
            guildSel = (byte) (guildSel - 1 < 0 ? 0 : guildSel - 1);
        }
        if (KeyInput.isPressed(2)) {
            guildSel = (byte) (guildSel + 1 > guildOptions.length - 1 ? (guildOptions.length - 1) : (guildSel + 1));
        }
        if (KeyInput.isPressed(0x20000)) {
            if (returnToBattle) {
                returnToBattle = false;
                CGame.setState((byte) 8);
            } else {
                setFrame(0);
            }
        }

        if (KeyInput.isPressed(0x50000)) {
            switch (guildSel) {
                case 0:
                    PurchaseScreen.startPurchase((byte) 2, PurchaseScreen.defaults[2]);
                    break;
                case 1:
                    // Sums the points needed to unlock every disabled slot among the first ten
                    // skills. Skill points are offered only while stats[11] is below that total.
                    int i = 0;
                    for (byte i1 = 0; i1 < 10; i1++) {
                        if (!CGame.player.mainSlots[i1].enabled) {
                            i += CGame.player.mainSlots[i1].getRequiredPoints();
                        }
                    }
                    if (CGame.players[0].stats[11] < i) {
                        PurchaseScreen.startPurchase((byte) 3, PurchaseScreen.defaults[3]);
                    } else {
                        CGame.tipText = "You don't need to purchase skill points any more";
                        CGame.tipShowing = true;
                    }
                    break;
                case 2:
                    if (!CGame.extraUnlocked) {
                        PurchaseScreen.startPurchase((byte) 4, PurchaseScreen.defaults[4]);
                    } else {
                        CGame.tipText = "You have started this function.";
                        CGame.tipShowing = true;
                    }
                    break;
                case 3:
                    // Levels are sold only while stats[0] + 10 stays under 99: level 88 may buy
                    // (98), level 89 may not (99).
                    if (CGame.player.stats[0] + 10 < 99) {
                        PurchaseScreen.startPurchase((byte) 5, PurchaseScreen.defaults[5]);
                    } else {
                        CGame.tipText = "Can't purchase level level any more";
                        CGame.tipShowing = true;
                    }
                    break;
                case 4:
                    // returnToMenu is set before the switch, so updateExchange comes back to this
                    // menu on back.
                    returnToMenu = true;
                    FrameManager.setFrame(16);
                default:
                    break;
            }
        }
    }

    /**
     * Enter handler for the award frame 31. It loads the arrow image once and places the drag
     * arrow at the top-left of track element 7 in screen coordinates. It resets the tab and page,
     * then splits Award.awards into itemGroups. Each group is counted into a full-length scratch
     * array and then copied into an array of exact size. Null awards and other iconIds are left
     * out.
     */
    public static final void initArrow() {
        if (arrowImage == null) {
            arrowImage = GameUtils.loadImageIfMissing("arraw", arrowImage);
        }
        short[] arrowBounds = UiForm.getBounds(31, 7);
        arrowBounds[0] -= UiForm.offsetX;
        arrowBounds[1] -= UiForm.offsetY;
        arrowX = arrowBounds[0];
        arrowY = arrowBounds[1];
        arrowBaseY = arrowY;
        awardTab = 0;
        lastAwardTab = 0;
        awardPage = 0;
        itemGroups = new int[2][];
        int[][] tmpGroups = new int[2][Award.awards.length];
        short[] groupCounts = new short[2];
        for (int i = 0; i < Award.awards.length; i++) {
            if (Award.awards[i] != null) {
                if (Award.awards[i].iconId == 1 || Award.awards[i].iconId == 99) {
                    tmpGroups[0][groupCounts[0]++] = i;
                } else if (Award.awards[i].iconId == 100) {
                    tmpGroups[1][groupCounts[1]++] = i;
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            itemGroups[i] = new int[groupCounts[i]];
            System.arraycopy(tmpGroups[i], 0, itemGroups[i], 0, groupCounts[i]);
        }
    }

    public static final void clearArrow() {
        arrowImage = null;
    }

    /**
     * Leave handler for frame 24; drops fixed effect 7.
     */
    private static void clearEffect() {
        Effect.fixedEffects[7] = null;
    }

    /**
     * Builds the shop lists for shopType and resets focus to the grid at index 0. Stock comes from
     * GameDataLoader tables, sell and deposit lists from the player's bag and items, and withdraw
     * lists from Warehouse. Equipment ids are sorted into buckets 0 to 4 by rowData[id][3],
     * counted first into full-size arrays and then trimmed. The stored values are getFlags()
     * results, which paintShop converts to strings to look the items up again. This also runs
     * after each transaction.
     */
    private static void initListData() {
        drawState = 1;
        selectedIndex = 0;
        listIds = new short[6][];
        switch (shopType) {
            case 0:
                listIds[0] = GameDataLoader.unitListC[shopId];
                priceRate = GameDataLoader.unitData[shopId][0];
                // For example, a table rate of 8 becomes 80, so stock sells at 80% of getCost().
                priceRate *= 10;
                short[][] bucketIds = new short[5][GameDataLoader.unitListB[shopId].length];
                short[] bucketCounts = new short[5];
                for (int i = 0; i < bucketIds[0].length; i++) {
                    short type = GameDataLoader.unitListB[shopId][i];
                    short bucket = GameDataLoader.rowData[type][3];
                    // Each equipment id lands in the bucket named by column 3 of its row; a value
                    // outside 0 to 4 would index past bucketIds.
                    bucketIds[bucket][bucketCounts[bucket]++] = type;
                }
                for (int i = 0; i < 5; i++) {
                    listIds[i + 1] = new short[bucketCounts[i]];
                    System.arraycopy(bucketIds[i], 0, listIds[i + 1], 0, bucketCounts[i]);
                }
                break;
            case 2:
            // Sell and deposit list the same things: bag entries of kind 0 under category 0, and
            // all equipment under categories 1 to 5.
            case 1:
                listIds[0] = new short[CGame.players[0].bag.size()];
                Enumeration keys = CGame.players[0].bag.elements();
                int count0 = 0;
                while (keys.hasMoreElements()) {
                    Item2 listedItem = (Item2) keys.nextElement();
                    if (listedItem.getKind() == 0) {
                        listIds[0][count0++] = listedItem.getFlags();
                    }
                }
                bucketIds = new short[5][CGame.players[0].items.size()];
                bucketCounts = new short[5];

                Enumeration keys2 = CGame.players[0].items.elements();
                while (keys2.hasMoreElements()) {
                    Item2 listedItem = (Item2) keys2.nextElement();
                    short bucket = GameDataLoader.rowData[listedItem.getId()][3];
                    bucketIds[bucket][bucketCounts[bucket]++] = listedItem.getFlags();
                }
                for (int i = 0; i < 5; i++) {
                    listIds[i + 1] = new short[bucketCounts[i]];
                    System.arraycopy(bucketIds[i], 0, listIds[i + 1], 0, bucketCounts[i]);
                }
                break;
            case 3:
                // Withdraw reads the warehouse: consumables come from itemsByKey and equipment
                // from pendingItems.
                listIds[0] = new short[Warehouse.itemsByKey.size()];
                Enumeration keys3 = Warehouse.itemsByKey.elements();
                int count1 = 0;
                while (keys3.hasMoreElements()) {
                    Item2 listedItem = (Item2) keys3.nextElement();
                    if (listedItem.getKind() == 0) {
                        listIds[0][count1++] = listedItem.getFlags();
                    }
                }
                bucketIds = new short[5][Warehouse.pendingItems.size()];
                bucketCounts = new short[5];

                keys2 = Warehouse.pendingItems.elements();
                while (keys2.hasMoreElements()) {
                    Item2 listedItem = (Item2) keys2.nextElement();
                    short bucket = GameDataLoader.rowData[listedItem.getId()][3];
                    bucketIds[bucket][bucketCounts[bucket]++] = listedItem.getFlags();
                }
                for (int i = 0; i < 5; i++) {
                    listIds[i + 1] = new short[bucketCounts[i]];
                    System.arraycopy(bucketIds[i], 0, listIds[i + 1], 0, bucketCounts[i]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leave handler for the shop frame 14. It clears paging, selection and shopType, so the next
     * entry starts at buy and category 0.
     */
    private static void resetState() {
        pageCount = 0;
        scrollPage = 0;
        shopType = 0;
        previewItem = null;
        categoryIndex = 0;
        UiForm.resetCounters();
    }

    private static void resetTab() {
        tabIndex = 0;
    }

    private static void resetTabAndFlag() {
        tabIndex = 0;
        menuPage = 0;
    }

    private static void resetBlock() {
        resultState = 0;
        animTick = 0;
    }

    /**
     * Leave handler for the result frame 17. It clears the pending-result flag and the reward
     * fields.
     */
    private static void resetCombat() {
        CGame.resultPending = false;
        level = 0;
        rewardItemId = 0;
        rewardEquipId = 0;
        coinCount = 0;
        rewardChoice = 0;
        canRevive = false;
        shownReward = null;
    }

    /**
     * Result screen input for frame 17. Step 1 waits for canRevive, which is set once all stats
     * are drawn; confirm then resets the player's counters and moves on. Step 4 toggles the reward
     * choice and applies it on confirm. Step 5 returns to the previous game state.
     */
    private static void updateResult() {
        switch (resultState) {
            case 1:
                if (canRevive && KeyInput.isPressed(0x50000)) {
                    CGame.player.resetCounters();
                    resultState = 3;
                }
                break;
            case 4:
                if (KeyInput.isPressed(4) || KeyInput.isPressed(8)) {
                    rewardChoice++;
                    rewardChoice %= 2;
                } else if (KeyInput.isPressed(0x50000)) {
                    if (rewardChoice == 0) {
                        // With blocks[17] set, the coin reward is zeroed before the tip is built,
                        // so the tip reports 0 coins.
                        if (CGame.player.blocks[17]) {
                            coinCount = 0;
                        }
                        CGame.tipText = new StringBuffer().append("You have got").append(coinCount).append("Golden Coins").toString();
                        CGame.players[0].onAttacked(coinCount);
                        CGame.tipShowing = true;
                    } else if (rewardItemId != -1) {
                        shownReward = Item2.create((short) 1, rewardItemId);
                        CGame.players[0].storeItem(shownReward, true);
                    } else if (rewardEquipId != -1) {
                        shownReward = Item2.create((short) 0, rewardEquipId);
                        CGame.players[0].addItemToStore(shownReward, true);
                    }
                    resultState = 5;
                }
                break;
            case 5:
                // Coins have no reward panel, so choice 0 leaves at once. An item reward waits for
                // confirm so that paintResult can show it.
                if (KeyInput.isPressed(0x50000) || rewardChoice == 0) {
                    CGame.setState(CGame.previousState);
                }
                break;
            default:
                break;
        }
    }

    private static void clearInfo() {
        infoText = null;
        listCursor = 0;
        listOffset = 0;
    }

    private static void resetInfoText() {
        infoText = null;
        listCursor = 0;
        listOffset = 0;
    }

    /**
     * Achievement list scrolling for options subAction 5. The cursor moves within a window of
     * pageSize rows; at the window edge the offset moves instead, clamped so that offset +
     * pageSize stays within 14 rows. With pageSize 3 the offset ranges from 0 to 11, so at cursor
     * 2 and offset 11, down changes nothing.
     */
    private static void updateScrollList() {
        if (KeyInput.isPressed(0x20000)) {
            subAction = 0;
            resetInfoText();
        }
        if (KeyInput.isPressed(1)) {
            if (listCursor <= 0) {
                listOffset--;
                if (listOffset < 0) {
                    listOffset = 0;
                }
            } else {
                listCursor--;
            }
        } else if (KeyInput.isPressed(2)) {
            if (listCursor >= pageSize - 1) {
                listOffset++;
                if (listOffset + pageSize > 14) {
                    listOffset = 14 - pageSize;
                }
            } else {
                listCursor++;
            }
        }
    }

    /**
     * Builds the statistics text for options row 0, joining the fields with '&' as the other
     * dialogs here do. Play time is records[0], split by timePart into parts 2, 1 and 0 and
     * followed by the hour, minute and second units.
     */
    private static void buildStatsText() {
        StringBuffer sb = new StringBuffer();
        sb.append("Highest Combo:").append(CGame.player.records[1]).append("&").append("Highest Hurt:").append(CGame.player.records[8]).append("&").append("Score Statistics:").append(CGame.player.potionHp);
        sb.append("&").append("Game Time").append(GameUtils.timePart((byte) 2, CGame.player.records[0])).append(GameStrings.hourUnit).append(GameUtils.timePart((byte) 1, CGame.player.records[0])).append(GameStrings.minuteUnit).append(GameUtils.timePart((byte) 0, CGame.player.records[0])).append(GameStrings.secondUnit);
        infoText = sb.toString();
    }

    private static void clearText() {
        infoText = null;
    }

    /**
     * Statistics panel input. Back or confirm closes the panel and drops the text.
     */
    private static void updateInfoPanel() {
        if (KeyInput.isPressed(0x20000) || KeyInput.isPressed(0x50000)) {
            subAction = 0;
            clearText();
        }
    }

    private static void loadLotteryPool() {
        lotteryPool = Item2.listOf(itemType);
    }

    /**
     * Lottery input for frame 60. Confirm counts only after paintLottery has grown lotteryTick to
     * the progress image width. The item last picked by the painter is granted, type 0 through
     * addItemToStore and other types through storeItem, and the game returns to its previous
     * state.
     */
    private static void updateLottery() {
        if (lotteryTick == CGame.progressImage.getWidth() && KeyInput.isPressed(0x50000)) {
            lotteryTick = 0;
            if (lotteryItem.getType() == 0) {
                CGame.players[0].addItemToStore(lotteryItem, false);
            } else {
                CGame.players[0].storeItem(lotteryItem, false);
            }

            CGame.setState(CGame.previousState);
        }
    }

    /**
     * Enter handler for frame 27. It resets the slot cursor and restarts the intro step.
     */
    public static final void resetFlags() {
        slotSel = 0;
        state = 0;
    }

    /**
     * Queues an award id in the first free entry of pendingAwards; when all five entries are
     * taken, the id is dropped. checkAwards takes the lowest occupied index, so a new id can fill
     * an entry freed earlier and be shown before older ones. For example, [3, 5] shows 3; adding 7
     * then gives [7, 5], and 7 comes next.
     */
    public static final void addEvent(byte ev) {
        for (int i = 0; i < pendingAwards.length; i++) {
            if (pendingAwards[i] == -1) {
                pendingAwards[i] = ev;
                break;
            }
        }
    }

    /**
     * Switches to a frame. A recognized id records prevFrame and becomes current; an unknown id
     * prints a message and is still taken. The leave handler runs only when the frame changes, but
     * the enter handler runs on every call. So setFrame with the current id reinitializes that
     * screen without leaving it.
     */
    public static final void setFrame(int frame) {
        boolean valid = false;
        for (int i = 0; i < frameIds.length; i++) {
            if (frameIds[i] == frame) {
                valid = true;
                prevFrame = frameId;
                frameId = frame;
                break;
            }
        }
        if (!valid) {
            System.out.println(new StringBuffer().append("frameManager中不含值为").append(frame).append("的Frame,请检查!").toString());
            prevFrame = frameId;
            frameId = frame;
        }
        if (prevFrame != frameId) {
            onFrameLeave(prevFrame);
        }
        onFrameEnter(frameId);
    }

    /**
     * Drags the award arrow to the touch y. This happens only when the tab has more than one page
     * and the touch is inside track element 7. paintEquipSlotsFrame turns arrowY into a page.
     */
    public static final void moveArrow(int x, int y) {
        if (awardPages > 1 && HitTest.contains(31, 7, x, y)) {
            arrowY = (short) y;
        }
    }

    /**
     * Touch input for the save-slot screen in step 1. While the delete dialog is open, only its
     * two form-29 buttons respond. Otherwise the buttons map to key codes 6, 7 and 48. A slot tap
     * selects that slot, or sends code 5 when it is already selected, so a second tap acts like
     * the key.
     */
    public static final void handleSelectKey(CGame game, int x, int y) {
        switch (state) {
            case 1:
                if (confirmOpen) {
                    if (HitTest.contains(29, 2, x, y)) {
                        game.keyPressed(6);
                    } else if (HitTest.contains(29, 3, x, y)) {
                        game.keyPressed(7);
                    }
                    break;
                }
                if (HitTest.contains(27, 8, x, y)) {
                    game.keyPressed(6);
                } else if (HitTest.contains(27, 9, x, y)) {
                    game.keyPressed(7);
                } else if (HitTest.contains(27, 6, x, y)) {
                    game.keyPressed(48);
                } else {
                    for (byte i2 = 0; i2 < 3; i2++) {
                        if (HitTest.contains(27, i2 + 2, x, y)) {
                            if (slotSel == i2) {
                                game.keyPressed(5);
                            } else {
                                slotSel = i2;
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints the save-slot screen: the intro of form 27 until playIntro reports it is done, then
     * the three slot labels with the selected one in a second colour. When saveMode is not 0,
     * drawing stops after the labels, so the delete button sprite and the confirm dialog appear
     * only when saveMode is 0. updateSaveSlot likewise allows delete only in that mode.
     */
    public static final void paintSelectMenu(Graphics graphics) {
        UiForm.textSlot = 0;
        switch (FrameManager.state) {
            case 0:
                if (HitTest.playIntro(graphics, 27, 0, 0, 0, 11)) {
                    FrameManager.state = 1;
                }
                break;
            case 1:
                paintFrame(graphics, 27);
                UiForm.drawFx(graphics, 27, slotSel + 2);
                UiForm.textSlot = 0;
                Painter.scrollIndex = 0;
                for (int i = 0; i < 3; i++) {
                    short[] bounds = UiForm.getBounds(27, i + 2);
                    Painter.drawWrappedText(graphics, SaveSlotManager.slotLabels[i], 10, bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY + 5, bounds[2], bounds[3], 17, slotSel == i ? 60159 : 32896, -1);
                }
                if (saveMode != 0) {
                    break;
                }
                UiForm.drawSpriteAt(graphics, 27, 7, 27, 6);
                if (confirmOpen) {
                    paintFrame(graphics, 29);
                    UiForm.drawUiTextAnim(graphics, dialogText, 29, 4, 17, 62203, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws every element of a form at its own layout position.
     */
    public static final void paintFrame(Graphics graphics, int formId) {
        int count = UiForm.elementData[formId].length;
        for (int i = 0; i < count; i++) {
            UiForm.drawUi(graphics, formId, i);
        }
    }

    /**
     * Draws form dataIndex at the bounds of element gridY of form gridX. This places popups beside
     * a grid slot.
     */
    public static final void paintFrameAt(Graphics graphics, int dataIndex, int gridX, int gridY) {
        short[] bounds = UiForm.getBounds(gridX, gridY);
        paintFrameArea(graphics, dataIndex, bounds[0], bounds[1]);
    }

    /**
     * Paints the rank entry card inside cardRect (x, y, width, height). The name width is
     * estimated as the character count times the width of one wide glyph. A name wider than the
     * card scrolls: nameOffset grows by one per paint until it passes half the name width, then
     * jumps to centerX minus half the width. The clip keeps the name inside the card and is then
     * reset to the full 400 by 240 screen.
     */
    public static final void paintInfoCard(Graphics graphics, short[] cardRect) {
        if (GameFacade.chosenEntry != null) {
            // A missing statTexts is filled with five "1" strings so that the indexed reads below
            // find entries.
            if (statTexts == null) {
                statTexts = new String[5];
                for (int i = 0; i < statTexts.length; i++) {
                    statTexts[i] = "1";
                }
            }
            short centerX = (short) (cardRect[0] + (cardRect[2] >> 1));
            int nameWidth = GameFacade.chosenEntry.name.length() * SkillTable.boldSmallFont.stringWidth("宽");
            if (nameWidth > cardRect[2]) {
                nameOffset = nameOffset + 1 > nameWidth >> 1 ? (short) (centerX - (nameWidth >> 1)) : (short) (nameOffset + 1);
            }
            graphics.setFont(SkillTable.boldSmallFont);
            graphics.setColor(16776960);
            graphics.setClip(cardRect[0], cardRect[1], cardRect[2], cardRect[3]);
            graphics.drawString(GameFacade.chosenEntry.name, centerX - nameOffset, cardRect[1] + 5, 17);
            graphics.setClip(0, 0, 400, 240);

            graphics.drawString(new StringBuffer().append("性别:").append(GameFacade.chosenEntry.gender == 1 ? "女" : "男").toString(), centerX, cardRect[1] + 5 + 23, 17);
            graphics.drawString(new StringBuffer().append("等级:").append(statTexts[0]).toString(), centerX, cardRect[1] + 5 + 46, 17);
            graphics.drawString(new StringBuffer().append("攻击:").append(statTexts[1]).toString(), centerX, cardRect[1] + 5 + 69, 17);
            graphics.drawString(new StringBuffer().append("防御:").append(statTexts[2]).toString(), centerX, cardRect[1] + 5 + 92, 17);
            graphics.drawString(new StringBuffer().append("血量:").append(statTexts[3]).toString(), centerX, cardRect[1] + 5 + 115, 17);
        }
        // The challenge and back labels and the slot picker are drawn even when no entry is
        // chosen.
        UiForm.drawUiTextAnim(graphics, "挑战", 30, 18, 20, 16711680, -1, 0);
        UiForm.drawUiTextAnim(graphics, "返回", 30, 19, 20, 16711680, -1, 0);
        if (skillOpen) {
            paintFrame(graphics, 27);
            UiForm.drawFx(graphics, 27, challengeSlot + 2);
            for (int i = 0; i < 3; i++) {
                short[] bounds = UiForm.getBounds(27, i + 2);
                Painter.drawWrappedText(graphics, SaveSlotManager.slotLabels[i], 10, bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, bounds[2], bounds[3], 17, challengeSlot == i ? 60159 : 32896, -1);
            }
        }
    }

    /**
     * Orders equipment keys by item id, ascending, with a bubble pass. It then moves each worn
     * piece (stats[22] to stats[26]) to the front, in slot order, by swapping. Because of the
     * swap, the displaced key lands where the worn one was: ids [31, 30, 32] with key 32 worn in
     * slot 22 become [32, 30, 31]. Each key must exist in items, or the lookup yields null and
     * getId fails.
     */
    private static void sortIds(int[] ids) {
        int[] sortedLevels = new int[ids.length];
        for (int i = 0; i < sortedLevels.length; i++) {
            sortedLevels[i] = ((Item2) CGame.players[0].items.get(new StringBuffer().append("").append(ids[i]).toString())).getId();
        }
        for (int i = 1; i < ids.length; i++) {
            for (int j = ids.length - 1; j >= i; j--) {
                if (sortedLevels[j] < sortedLevels[j - 1]) {
                    int tmpLevel = sortedLevels[j - 1];
                    sortedLevels[j - 1] = sortedLevels[j];
                    sortedLevels[j] = tmpLevel;

                    int tmpId = ids[j - 1];
                    ids[j - 1] = ids[j];
                    ids[j] = tmpId;
                }
            }
        }
        // worn equipment is moved to the front
        int outIndex = 0;
        for (int i = 0; i < 5; i++) {
            if (CGame.players[0].stats[i + 22] != -1) {
                for (int j = ids.length - 1; j >= i; j--) {
                    if (ids[j] == CGame.players[0].stats[i + 22]) {
                        int tmpId = ids[outIndex];
                        ids[outIndex++] = ids[j];
                        ids[j] = tmpId;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reports whether an award panel is up: true once an award is active and effect 4 is absent or
     * finished. Confirm dismisses the panel, but not while awardPending is set, that is, before
     * paintAward has drawn its first frame.
     */
    public static final boolean isAwardShowing() {
        boolean shown = false;
        if (activeAward >= 0 && (Effect.fixedEffects[4] == null || Effect.fixedEffects[4].isFinished())) {
            if (KeyInput.isPressed(0x50000) && !awardPending) {
                clearAward();
            }
            shown = true;
        }
        return shown;
    }

    /**
     * Projects the totals for wearing newPiece. Kind 0 to 4 picks worn slot stats[22] to
     * stats[26]. The new piece's stats, passed in, get the current wornStats added, minus the
     * stats of the piece in that slot if there is one. Example: new piece [10, 4], worn totals
     * [30, 12] and current piece [8, 2] give [32, 14]. Other kinds return stats unchanged. The
     * array is changed in place and returned, and wornStats needs at least stats.length entries.
     */
    private static short[] applyStatBonus(short[] stats, Item2 newPiece) {
        int type;
        switch (newPiece.getKind()) {
            case 0:
                type = 22;
                break;
            case 1:
                type = 23;
                break;
            case 2:
                type = 24;
                break;
            case 3:
                type = 25;
                break;
            case 4:
                type = 26;
                break;
            default:
                type = -1;
                break;
        }
        if (type != -1) {
            Item2 eq = (Item2) CGame.player.items.get(String.valueOf(CGame.player.stats[type]));
            if (eq == null) {
                for (int i = 0; i < stats.length; i++) {
                    stats[i] += CGame.player.wornStats[i];
                }
            } else {
                short[] old = Item2.parseStats(Item2.displayName(eq));
                for (int i = 0; i < stats.length; i++) {
                    stats[i] += CGame.player.wornStats[i] - old[i];
                }
            }
        }

        return stats;
    }

    /**
     * Leave handler for frame 27. A fresh statBuffer restarts the portrait animation in
     * paintStatus.
     */
    public static final void resetStatBuffer() {
        statBuffer = new short[2];
        UiForm.resetCounters();
    }

    /**
     * Starts showing an award. It records the award, sets awardPending, anchors effect 76 at the
     * screen centre (200, 120) in fixed slot 4, and shakes the screen. isAwardShowing and
     * paintAward wait for that effect to end.
     */
    public static final void showAward(byte index) {
        activeAward = index;
        awardPending = true;
        Effect.setFixedAnchoredEffect((byte) 4, CGame.effectSprites, (short) 76, 200, 120, null, (byte) 1);
        CGame.shake(3, 200);
    }

    /**
     * Enter handlers by frame id. setFrame calls this on every switch, and updateMenuCursor calls
     * it for tab frames previewed inside frame 0. Frames without a case have no setup.
     */
    private static void onFrameEnter(int frame) {
        switch (frame) {
            case 0:
                clearHelp();
                break;
            case 2:
                initShopLists();
                break;
            case 4:
                initSkillMenu();
                break;
            case 7:
                initOptions();
                break;
            case 14:
                initListData();
                break;
            case 16:
                initExchange();
                break;
            case 17:
                resetBlock();
                break;
            case 22:
                resetTab();
                break;
            case 27:
                resetFlags();
                break;
            case 28:
                resetMenuSel();
                break;
            case 31:
                initArrow();
                break;
            case 60:
                loadLotteryPool();
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps on the top tab strip, for y from 0 to 39: x 29–111 is tab 0 (frame 1), 133–212
     * tab 1 (frame 2), 213–290 tab 2 (frame 4), and 291–368 tab 3 (frame 7). The rectangles are
     * given as {x1, y1, x2, y2}. The bottom-right corner, 370–400 by 210–240, sends code 7.
     */
    public static final void handleMainClick(CGame game, int x, int y) {
        if (GameUtils.pointInRect(x, y, new short[]{0x1d, 0, 0x6f, 0x27})) {
            mainTab = 0;
            FrameManager.setFrame(1);
        }

        if (GameUtils.pointInRect(x, y, new short[]{0x123, 0, 0x170, 0x27})) {
            mainTab = 3;
            FrameManager.setFrame(7);
        }

        if (GameUtils.pointInRect(x, y, new short[]{0xd5, 0, 0x122, 0x27})) {
            mainTab = 2;
            FrameManager.setFrame(4);
        }

        if (GameUtils.pointInRect(x, y, new short[]{0x85, 0, 0xd4, 0x27})) {
            mainTab = 1;
            FrameManager.setFrame(2);
        }

        if (GameUtils.pointInRect(x, y, new short[]{370, 210, 400, 240})) {
            game.keyPressed(7);
        }

        if (CGame.gameVars[44] != 0 && PurchaseScreen.purchased[0] && GameUtils.pointInRect(x, y, new short[]{69, 294, 177, 320})) {
            game.keyPressed(48);
        }
    }

    /**
     * Paints the shop frame 14. It also sets previewItem from the category list and the cursor;
     * updateFrame needs that value before it opens the dialog, so the preview reflects the last
     * paint. Shown prices: buy is cost * priceRate / 100, sell is cost >> 1 (cost 75 shows 37),
     * and deposit and withdraw show the cost. The grid shows ten entries per page at elements 13
     * to 22.
     */
    public static final void paintShop(Graphics g) {
        UiForm.textSlot = 0;
        paintFrame(g, 14);

        UiForm.drawUiTextAnim(g, shopTabs[shopType], 14, 40, 20, 62203, -1, 0);
        HitTest.drawNumber(g, CGame.players[0].stats[10], 14, 39, true);

        if (closePressed) {
            UiForm.drawFx(g, 14, 42);
        }

        if (categoryIndex != -1) {
            UiForm.drawFx(g, 14, categoryIndex + 9);

            if (selectedIndex != -1) {
                UiForm.drawFx(g, 14, (selectedIndex % 10) + 13);
                if (selectedIndex < listIds[categoryIndex].length) {
                    // Buy mode builds a new Item2 for display: type 1 for consumables in category
                    // 0, type 0 for equipment. The other modes look up the real object by its key
                    // string.
                    if (shopType == 0) {
                        previewItem = Item2.create(categoryIndex == 0 ? (short) 1 : (short) 0, listIds[categoryIndex][selectedIndex]);
                    } else if (shopType == 1 || shopType == 2) {
                        previewItem = (Item2) (categoryIndex == 0 ? CGame.players[0].bag.get(new StringBuffer().append("").append(listIds[categoryIndex][selectedIndex]).toString()) : CGame.players[0].items.get(new StringBuffer().append("").append(listIds[categoryIndex][selectedIndex]).toString()));
                    } else if (shopType == 3) {
                        previewItem = (Item2) (categoryIndex == 0 ? Warehouse.itemsByKey.get(new StringBuffer().append("").append(listIds[categoryIndex][selectedIndex]).toString()) : Warehouse.pendingItems.get(new StringBuffer().append("").append(listIds[categoryIndex][selectedIndex]).toString()));
                    }

                    if (previewItem != null) {
                        int price;

                        switch (shopType) {
                            case 0:
                                price = (previewItem.getCost() * priceRate) / 100;
                                break;
                            case 1:
                                price = previewItem.getCost() >> 1;
                                break;
                            default:
                                price = previewItem.getCost();
                                break;
                        }

                        HitTest.drawNumber(g, price, 14, 37, true);

                        // Shop 7 shows only the item key. Other shops show the key and the full
                        // description, with a '&' after the key for equipment.
                        if (shopType == 0 && FrameManager.shopId == 7) {
                            UiForm.drawUiTextAnim(g, previewItem.getKey(), 14, 38, 20, 62203, -1, 0);
                        } else {
                            UiForm.drawUiTextAnim(g, new StringBuffer().append((categoryIndex != 0 ? new StringBuffer().append("  ").append(previewItem.getKey()).append("&").toString() : "")).append(previewItem.getFullDescription(true)).toString(), 14, 38, 20, 62203, -1, 0);
                        }
                    }
                }
            }

            // Ceiling of the entry count over ten: 23 entries give 3 pages. The pager is drawn
            // only when there is more than one page.
            pageCount = listIds[categoryIndex].length % 10 == 0 ? listIds[categoryIndex].length / 10 : (listIds[categoryIndex].length / 10) + 1;
            if (pageCount > 1) {
                HitTest.drawPager(g, 14, 41, scrollPage, pageCount);
            }

            for (int i = scrollPage * 10; i < listIds[categoryIndex].length && i < ((scrollPage + 1) * 10); i++) {
                Item2 shownItem = null;
                short gIndex = -1;
                // Stock entries have no Item2 object, so their icon comes from column 0 of
                // tableData for consumables or of rowData for equipment.
                if (shopType == 0) {
                    gIndex = categoryIndex == 0 ? GameDataLoader.tableData[listIds[categoryIndex][i]][0] : GameDataLoader.rowData[listIds[categoryIndex][i]][0];
                } else if (shopType == 3) {
                    shownItem = (Item2) (categoryIndex == 0 ? Warehouse.itemsByKey.get(new StringBuffer().append("").append(listIds[categoryIndex][i]).toString()) : Warehouse.pendingItems.get(new StringBuffer().append("").append(listIds[categoryIndex][i]).toString()));
                } else if (shopType == 1 || shopType == 2) {
                    shownItem = (Item2) (categoryIndex == 0 ? CGame.players[0].bag.get(new StringBuffer().append("").append(listIds[categoryIndex][i]).toString()) : CGame.players[0].items.get(new StringBuffer().append("").append(listIds[categoryIndex][i]).toString()));
                }

                if (shownItem != null) {
                    short icon = shownItem.getLevel();
                    int idx = (i % 10) + 13;
                    // A non-zero params[7] tints the slot background. params[2] is the stack count
                    // drawn for consumables. params[6] == 1 adds the equipped marker at the slot's
                    // bottom-right, using anchor 40 (right and bottom).
                    if (shownItem.params[7] != 0) {
                        short[] bounds = UiForm.getBounds(14, idx);
                        g.setColor(16764536);
                        g.fillRect(bounds[0] + 1 - UiForm.offsetX, bounds[1] + 1 - UiForm.offsetY, bounds[2] - 2, bounds[3] - 2);
                    }
                    HitTest.drawIcon(g, 14, idx, icon);
                    if (categoryIndex == 0) {
                        HitTest.drawValue(g, new StringBuffer().append(shownItem.params[2]).append("").toString(), 14, idx);
                    }
                    if (shownItem.params[6] == 1) {
                        short[] bounds = UiForm.getBounds(14, idx);
                        g.drawImage(CGame.equippedIcon, bounds[0] + bounds[2] - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, 40);
                    }
                } else {
                    HitTest.drawIcon(g, 14, (i % 10) + 13, gIndex);
                }
            }
        }

        // The dialog for consumables is form 15, showing quantity and total (3 at a unit price of
        // 60 shows 180). Equipment gets the yes/no form 29, since its quantity stays 1.
        switch (drawState) {
            case 2:
                if (categoryIndex == 0) {
                    int price;

                    switch (shopType) {
                        case 0:
                            price = (previewItem.getCost() * priceRate) / 100;
                            break;
                        case 1:
                            price = previewItem.getCost() >> 1;
                            break;
                        default:
                            price = previewItem.getCost();
                            break;
                    }

                    paintFrame(g, 15);
                    UiForm.drawUiTextAnim(g, shopTabs[shopType], 15, 4, 17, 62203, -1, 0);
                    UiForm.drawUiTextAnim(g, previewItem.getKey(), 15, 5, 17, 62203, -1, 0);
                    UiForm.drawUiTextAnim(g, new StringBuffer().append("").append(quantity).toString(), 15, 6, 17, 62203, -1, 0);
                    UiForm.drawUiTextAnim(g, new StringBuffer().append("").append(quantity * price).toString(), 15, 7, 17, 62203, -1, 0);
                } else {
                    paintFrame(g, 29);
                    UiForm.drawUiTextAnim(g, new StringBuffer().append("Confirm or Not").append(shopTabs[shopType]).append("This good?").toString(), 29, 4, 17, 62203, -1, 0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Like paintFrame, but draws each element relative to (areaX, areaY).
     */
    public static final void paintFrameArea(Graphics graphics, int dataIndex, int areaX, int areaY) {
        for (int i = 0; i < UiForm.elementData[dataIndex].length; i++) {
            UiForm.drawUiAt(graphics, dataIndex, i, areaX, areaY);
        }
    }

    /**
     * Save-slot input for frame 27. Up and down wrap over three slots: (0 + 3 - 1) % 3 = 2. When
     * saveMode is 0, key 16 on a used slot opens the delete dialog, confirm starts a new game only
     * on an empty slot, and back closes the dialog or leaves. In the other mode, confirm loads an
     * occupied slot. Both paths load the public store from slot 1, while the scene and role stores
     * come from the chosen slot.
     */
    public static final void updateSaveSlot() {
        SaveSlotManager.selectedSlot = (byte) (slotSel + 1);
        switch (state) {
            case 1:
                if (KeyInput.isPressed(1) && !confirmOpen) {
                    slotSel = (byte) ((slotSel + 3 - 1) % 3);
                } else if (KeyInput.isPressed(2) && !confirmOpen) {
                    slotSel = (byte) ((slotSel + 1) % 3);
                } else if (KeyInput.isPressed(16) && !confirmOpen) {
                    if (saveMode == 0 && SaveSlotManager.slots[SaveSlotManager.selectedSlot - 1] != null) {
                        dialogText = "Sure to delete this slot?";
                        confirmOpen = true;
                    }
                } else if (KeyInput.isPressed(0x50000)) {
                    if (saveMode == 0) {
                        if (confirmOpen) {
                            SaveSlotManager.clearSlot(SaveSlotManager.selectedSlot);
                            dialogText = null;
                            confirmOpen = false;
                        } else {
                            // A new game resets the warehouse screen, zeroes loadStage, sets a 50
                            // ms frame time and enters game state 15.
                            if (SaveSlotManager.slots[SaveSlotManager.selectedSlot - 1] == null) {
                                Warehouse.resetToMain();
                                CGame.loadStage = 0;
                                SaveSlotManager.load("RMS_SJL_PUB", 1);
                                CGame.frameMillis = 50L;
                                CGame.setState((byte) 15);
                            } else {
                                CGame.tipText = "This slot has been used!";
                                CGame.tipShowing = true;
                            }
                        }
                    } else if (SaveSlotManager.slots[SaveSlotManager.selectedSlot - 1] != null) {
                        Warehouse.resetToMain();
                        SaveSlotManager.load("RMS_SJL_SEN", SaveSlotManager.selectedSlot);
                        SaveSlotManager.load("RMS_SJL_ROL", SaveSlotManager.selectedSlot);
                        SaveSlotManager.load("RMS_SJL_PUB", 1);
                        CGame.loadGame(CGame.loadStage);
                    } else {
                        CGame.tipText = "Slot is empty now!";
                        CGame.tipShowing = true;
                    }
                } else if (KeyInput.isPressed(0x20000)) {
                    if (saveMode == 0) {
                        if (confirmOpen) {
                            dialogText = null;
                            confirmOpen = false;
                        } else {
                            Warehouse.resetToMain();
                        }
                    } else {
                        Warehouse.resetToMain();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leave handlers by frame id, mirroring onFrameEnter. Most of them free images and reset
     * cursors so the next entry starts clean. Frames 0, 28, 29 and 60 have no case here.
     */
    private static void onFrameLeave(int frame) {
        switch (frame) {
            case 1:
                clearBasic();
                break;
            case 2:
                resetShopState();
                break;
            case 4:
                resetSkillMenu();
                break;
            case 7:
                resetOptions();
                break;
            case 14:
                resetState();
                break;
            case 16:
                resetExchange();
                break;
            case 17:
                resetCombat();
                break;
            case 22:
                resetTabAndFlag();
                break;
            case 24:
                clearEffect();
                break;
            case 27:
                resetStatBuffer();
                break;
            case 31:
                clearArrow();
                break;
            default:
                break;
        }
    }

    /**
     * Routes a touch. The close element of form 0 sends code 7 and sets closePressed, except on
     * the award frame 31, which has its own exit. Any other touch plays sound 9. Then the top
     * strip (y 0–38) goes to handleMainClick, and two bottom-left rectangles send codes 6 and 7 on
     * every frame. The remaining touches go to the current frame's handler.
     */
    public static final void handlePointer(CGame game, int x, int y) {
        if (HitTest.contains(0, 5, x, y) && FrameManager.frameId != 31) {
            game.keyPressed(7);
            closePressed = true;
        } else {
            CGame.sound.playEffect(9, 1);
            if (GameUtils.pointInRect(x, y, new short[]{0, 0, 400, 0x26})) {
                handleMainClick(game, x, y);
            } else if (GameUtils.pointInRect(x, y, new short[]{28, 0xf4, 0x52, 0x109})) {
                game.keyPressed(6);
            } else if (GameUtils.pointInRect(x, y, new short[]{0xad, 0xf4, 0xd3, 0x109})) {
                game.keyPressed(7);
            } else {
                switch (FrameManager.frameId) {
                    case 0:
                        handleMainClick(game, x, y);
                        break;
                    case 1:
                        handleStatusClick(game, x, y);
                        break;
                    case 2:
                        handleListClick(game, x, y);
                        break;
                    case 4:
                        handleSkillsClick(game, x, y);
                        break;
                    case 7:
                        handleHelpClick(game, x, y);
                        break;
                    case 14:
                        handleShopPage(game, x, y);
                        break;
                    case 16:
                        handleExchangeClick(game, x, y);
                        break;
                    case 22:
                        handleSkillTab(game, x, y);
                        break;
                    case 24:
                        handleTraderClick(game, x, y);
                        break;
                    case 28:
                        handleGuildClick(game, x, y);
                        break;
                    case 31:
                        handleAwardClick(game, x, y);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Paints the two-tab chooser of frame 22: form 23 on page 1 and form 22 otherwise, with tab
     * tabIndex highlighted.
     */
    public static final void paintTabbedFrame(Graphics graphics) {
        paintFrame(graphics, menuPage == 1 ? 23 : 22);
        UiForm.drawFx(graphics, menuPage != 1 ? 22 : 23, tabIndex + 2);
    }

    /**
     * Shop input for frame 14. Outside the dialog, masks 0x20 and 0x80 cycle the category through
     * 0 to 3 with wrapping and return focus to the category row. drawState 0 picks a category or
     * enters the grid; 1 moves the grid cursor, scrolling through pages of ten; 2 runs the
     * transaction. Each confirm in the dialog ends with initListData, which also returns focus to
     * the grid at index 0.
     */
    public static final void updateFrame() {
        if (drawState != 2) {
            if (KeyInput.isPressed(0x20)) {
                categoryIndex--;
                if (categoryIndex == -1) {
                    categoryIndex = 3;
                }
                FrameManager.drawState = 0;
                FrameManager.selectedIndex = -1;
                return;
            }
            if (KeyInput.isPressed(0x80)) {
                categoryIndex++;
                if (categoryIndex == 4) {
                    categoryIndex = 0;
                }
                FrameManager.drawState = 0;
                FrameManager.selectedIndex = -1;
                return;
            }
        }
        switch (FrameManager.drawState) {
            case 0:
                if (KeyInput.isPressed(2) || KeyInput.isPressed(0x50000)) {
                    FrameManager.drawState = 1;
                    FrameManager.selectedIndex = 0;
                } else if (KeyInput.isPressed(0x20000)) {
                    CGame.setState(CGame.previousState);
                } else if (KeyInput.isPressed(4)) {
                    // Adding 3 modulo 4 steps back by one with wrapping, so 0 becomes 3.
                    categoryIndex += 3;
                    categoryIndex %= 4;
                } else if (KeyInput.isPressed(8)) {
                    categoryIndex++;
                    categoryIndex %= 4;
                }
                break;
            case 1:
                if (KeyInput.isPressed(4)) {
                    FrameManager.selectedIndex = FrameManager.selectedIndex > 0 ? (FrameManager.selectedIndex - 1) : FrameManager.selectedIndex;
                    if (FrameManager.selectedIndex < (scrollPage * 10) && scrollPage > 0) {
                        scrollPage--;
                    }
                } else if (KeyInput.isPressed(8)) {
                    FrameManager.selectedIndex = (selectedIndex < listIds[categoryIndex].length || (selectedIndex % 10) != 9) ? FrameManager.selectedIndex + 1 : FrameManager.selectedIndex;
                    if (FrameManager.selectedIndex >= ((scrollPage + 1) * 10)) {
                        scrollPage++;
                    }
                } else if (KeyInput.isPressed(1)) {
                    // Vertical moves step by 7 entries. From the first seven entries, up returns
                    // to the category row.
                    if (FrameManager.selectedIndex < 7) {
                        FrameManager.drawState = 0;
                        FrameManager.selectedIndex = -1;
                    } else {
                        FrameManager.selectedIndex -= 7;
                        if (FrameManager.selectedIndex < (scrollPage * 10) && scrollPage > 0) {
                            scrollPage--;
                        }
                    }
                } else if (KeyInput.isPressed(2)) {
                    if ((((selectedIndex / 10) + 1) * 10) + 1 <= listIds[categoryIndex].length || (selectedIndex % 10) < 16) {
                        FrameManager.selectedIndex += 7;
                    }
                    if (FrameManager.selectedIndex >= ((scrollPage + 1) * 10) && scrollPage < pageCount) {
                        scrollPage++;
                    }
                } else if (KeyInput.isPressed(0x50000)) {
                    // The dialog opens only on an existing entry whose preview paintShop has
                    // built. Quantity starts at 1.
                    if (FrameManager.selectedIndex < listIds[categoryIndex].length && previewItem != null) {
                        FrameManager.drawState = 2;
                        quantity = 1;
                    }
                } else if (KeyInput.isPressed(0x20000)) {
                    CGame.setState(CGame.previousState);
                    FrameManager.selectedIndex = -1;
                }
                break;
            case 2:
                if (KeyInput.isPressed(0x50000)) {
                    int price;
                    switch (shopType) {
                        case 0:
                            price = (previewItem.getCost() * priceRate) / 100;
                            // The money in stats[10] must cover the total. It is charged once,
                            // through onAttacked with a negative amount, after the loop.
                            if (CGame.players[0].stats[10] >= quantity * price) {
                                for (int i1 = 0; i1 < quantity; i1++) {
                                    // Consumables are bought as fresh objects made from params[1];
                                    // id 42 adds to goldCoins instead of the bag. Equipment adds
                                    // the preview object itself. Its quantity stays 1, because
                                    // only category 0 changes the quantity.
                                    if (categoryIndex == 0) {
                                        Item2 boughtItem = Item2.create((short) 1, previewItem.params[1]);
                                        if (previewItem.params[1] == 42) {
                                            CGame.goldCoins++;
                                        } else {
                                            CGame.players[0].storeItem(boughtItem, false);
                                        }
                                    } else {
                                        CGame.players[0].addItemToStore(previewItem, false);
                                    }
                                }
                                CGame.players[0].onAttacked(-price * quantity);
                                CGame.tipText = new StringBuffer().append(shopTabs[shopType]).append("success!").toString();
                                CGame.tipShowing = true;
                                FrameManager.drawState = 1;
                                break;
                            } else {
                                CGame.tipText = "Not Enough Money!";
                                CGame.tipShowing = true;
                                FrameManager.drawState = 1;
                                break;
                            }
                        case 1:
                            // params[2] is the held count. Removing equipment can fail for worn
                            // pieces; that path returns before initListData, which leaves the
                            // dialog open.
                            if (previewItem.params[2] >= quantity) {
                                if (categoryIndex == 0) {
                                    CGame.players[0].removeItem(previewItem, quantity);
                                } else if (!CGame.players[0].removeItemCount(previewItem, quantity)) {
                                    CGame.tipShowing = true;
                                    CGame.tipText = "The equipment which is using currently can't be sold!";
                                    return;
                                }
                                // The halving applies to the total: cost 75 times 3 is 225, and
                                // 225 >> 1 = 112.
                                CGame.players[0].onAttacked(previewItem.getCost() * quantity >> 1);
                                CGame.tipText = new StringBuffer().append(shopTabs[shopType]).append("Win!").toString();
                                CGame.tipShowing = true;
                                FrameManager.drawState = 1;
                                break;
                            } else {
                                CGame.tipText = "Sorry,quantity not sufficient!";
                                CGame.tipShowing = true;
                                break;
                            }
                        case 2:
                            // Deposit moves consumables as a fresh stack of the same id, and
                            // equipment as the object itself.
                            if (previewItem.params[2] >= quantity) {
                                if (categoryIndex == 0) {
                                    CGame.players[0].removeItem(previewItem, quantity);
                                    Warehouse.addItemCount(Item2.create((short) 1, previewItem.params[1]), quantity);
                                } else {
                                    if (!CGame.players[0].removeItemCount(previewItem, quantity)) {
                                        CGame.tipShowing = true;
                                        CGame.tipText = "The equipments which are using now can't be saved!!";
                                        return;
                                    }
                                    Warehouse.storeItem(previewItem);
                                }
                                CGame.tipText = new StringBuffer().append(shopTabs[shopType]).append("Win!").toString();
                                CGame.tipShowing = true;
                                FrameManager.drawState = 1;
                                break;
                            } else {
                                CGame.tipText = "Sorry,equipment quantity not sufficient!";
                                CGame.tipShowing = true;
                                break;
                            }
                        case 3:
                            // Withdraw lowers the warehouse stack and drops its key once the count
                            // reaches 0. It then stores one fresh object quantity times.
                            if (previewItem.params[2] >= quantity) {
                                if (categoryIndex == 0) {
                                    previewItem.params[2] -= quantity;
                                    if (previewItem.params[2] <= 0) {
                                        Warehouse.itemsByKey.remove(String.valueOf(previewItem.getFlags()));
                                    }

                                    Item2 boughtItem = Item2.create((short) 1, previewItem.params[1]);
                                    for (int i1 = 0; i1 < quantity; i1++) {
                                        CGame.players[0].storeItem(boughtItem, false);
                                    }
                                } else {
                                    Warehouse.pendingItems.remove(String.valueOf(previewItem.getFlags()));
                                    CGame.players[0].addItemToStore(previewItem, false);
                                }
                                CGame.tipText = new StringBuffer().append(shopTabs[shopType]).append("Win!").toString();
                                CGame.tipShowing = true;
                                FrameManager.drawState = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // Rebuilds the lists after any confirm, including a refused one, which also
                    // returns focus to the grid.
                    initListData();
                } else if (KeyInput.isPressed(0x20000)) {
                    FrameManager.drawState = 1;
                } else if (categoryIndex == 0 && KeyInput.isPressed(4)) {
                    quantity = quantity > 1 ? (short) (quantity - 1) : quantity;
                } else if (categoryIndex == 0 && KeyInput.isPressed(8)) {
                    if (shopType != 0) {
                        quantity = quantity < previewItem.params[2] ? (short) (quantity + 1) : quantity;
                    } else {
                        quantity++;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Touch input for the rank list. While the slot picker is open, its buttons and slots are
     * handled and the method returns. Otherwise a tap on one of tab elements 2 to 5 switches the
     * category and requests eight entries. A row tap selects the row, or sends code 53 if it is
     * already selected.
     */
    public static final void handleShopClick(CGame game, int x, int y) {
        if (HitTest.contains(30, 18, x, y)) {
            game.keyPressed(6);
        }

        if (HitTest.contains(30, 19, x, y)) {
            game.keyPressed(7);
        }

        if (skillOpen) {
            if (GameUtils.pointInRect(x, y, new short[]{28, 0xf4, 0x52, 0x109})) {
                game.keyPressed(6);
            } else if (GameUtils.pointInRect(x, y, new short[]{0xad, 0xf4, 0xd3, 0x109})) {
                game.keyPressed(7);
            } else if (GameUtils.pointInRect(x, y, new short[]{0x52, 0xe3, 0x9e, 0xef})) {
                game.keyPressed(48);
            } else {
                for (byte i2 = 0; i2 < 3; i2++) {
                    if (HitTest.contains(27, i2 + 2, x, y)) {
                        if (challengeSlot == i2) {
                            game.keyPressed(5);
                        } else {
                            challengeSlot = i2;
                        }
                        return;
                    }
                }
            }
            return;
        }

        for (byte i2 = 0; i2 < 4; i2++) {
            if (HitTest.contains(30, i2 + 2, x, y)) {
                categoryCursor = i2;
                if (tradeSel != categoryCursor) {
                    tradeSel = categoryCursor;
                    itemCursor = 0;
                    GameFacade.requestRankList((byte) (tradeSel + 1), 8, 1);
                }
            }
        }

        // The loop stops at the first null entry, so the list is treated as ending there.
        for (byte i2 = 0; GameFacade.rankList != null && i2 < GameFacade.rankList.length && GameFacade.rankList[i2] != null; i2++) {
            // Row hit box: the full panel width from element 1, and vertically from 5 pixels above
            // the row's name element to 2 pixels below it. The names sit at elements 6, 8, 10 and
            // so on.
            short[] nameRect = UiForm.getBounds(30, 1);
            short[] nameRectItem = UiForm.getBounds(30, (i2 * 2) + 6);
            short[] tagRect = {nameRect[0], (short) (nameRectItem[1] - 5), (short) (nameRect[0] + nameRect[2]), (short) (nameRectItem[1] + nameRectItem[3] + 2)};
            if (GameUtils.pointInRect(x, y, tagRect)) {
                if (i2 == itemCursor) {
                    game.keyPressed(53);
                } else {
                    itemCursor = i2;
                }
            }
        }
    }

    /**
     * Clears the 400 by 240 screen with a translucent fill, then paints the current frame. Tab
     * frames 1, 2, 4 and 7 also get the bottom tab bar.
     */
    public static final void paintFrameBase(Graphics graphics) {
        Painter.scrollIndex = 0;
        UiForm.textSlot = 0;
        GameUtils.fillQuad(graphics, 0, 0, 400, 240, -1409286144);
        switch (FrameManager.frameId) {
            case 0:
                paintMainFrame(graphics);
                break;
            case 1:
                paintStatus(graphics);
                paintBottomBar(graphics);
                break;
            case 2:
                paintTradeList(graphics);
                paintBottomBar(graphics);
                break;
            case 4:
                paintSkillList(graphics);
                paintBottomBar(graphics);
                break;
            case 7:
                paintEquipment(graphics);
                paintBottomBar(graphics);
                // While showHelpImage is set, the help picture loaded by options row 9 covers the
                // whole options screen.
                if (showHelpImage && helpImage != null) {
                    graphics.drawImage(helpImage, 0, 0, 20);
                }
                break;
            case 14:
                paintShop(graphics);
                break;
            case 16:
                paintExchange(graphics);
                break;
            case 17:
                paintResult(graphics);
                break;
            case 22:
                paintTabbedFrame(graphics);
                break;
            case 27:
                paintSelectMenu(graphics);
                break;
            case 28:
                paintSubFrame(graphics);
                break;
            case 29:
                paintDeath(graphics);
                break;
            case 31:
                paintEquipSlotsFrame(graphics);
                break;
            case 60:
                paintLottery(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Tab chooser input for frame 22. The two tabs wrap. Confirm sets shopType to the tab, plus 2
     * on page 1, and only then calls setFrame(14), whose enter handler builds the lists for that
     * mode.
     */
    public static final void updateTabMenu() {
        if (KeyInput.isPressed(1)) {
            tabIndex--;
            if (tabIndex == -1) {
                tabIndex = 1;
            }
        } else if (KeyInput.isPressed(2)) {
            tabIndex++;
            if (tabIndex == 2) {
                tabIndex = 0;
            }
        } else if (KeyInput.isPressed(0x50000)) {
            shopType = tabIndex;

            if (menuPage == 1) {
                shopType = (byte) (shopType + 2);
            }

            setFrame(14);
        } else if (KeyInput.isPressed(0x20000)) {
            CGame.setState(CGame.previousState);
        }
    }

    /**
     * Guild menu touches. Rows are 25 pixels tall, starting at the top of element 3, so with a top
     * of 60, row 2 spans 110 to 135. A tap selects the row, or sends code 6 on the row already
     * selected.
     */
    public static final void handleGuildClick(CGame game, int x, int y) {
        short[] buttonRect = UiForm.getBounds(28, 3);

        for (byte i2 = 0; i2 < guildOptions.length; i2++) {
            if (GameUtils.pointInRect(x, y, new short[]{buttonRect[0], (short) (buttonRect[1] + (i2 * 25)), (short) (buttonRect[0] + buttonRect[2]), (short) (buttonRect[1] + ((i2 + 1) * 25))})) {
                if (guildSel == i2) {
                    game.keyPressed(6);
                } else {
                    guildSel = i2;
                }
            }
        }
    }

    /**
     * Draws the tab bar (form 0), with the current tab (element mainTab + 1) and the pressed close
     * button highlighted.
     */
    public static final void paintBottomBar(Graphics graphics) {
        paintFrame(graphics, 0);
        UiForm.drawFx(graphics, 0, mainTab + 1);
        if (closePressed) {
            UiForm.drawFx(graphics, 0, 5);
        }
    }

    /**
     * Routes per-tick input by frameId. Frames without a case take no key input here.
     */
    public static final void updateFrameDispatch() {
        switch (FrameManager.frameId) {
            case 0:
                updateMenuCursor();
                break;
            case 1:
                updateConfirm();
                break;
            case 2:
                updateShopInput();
                break;
            case 4:
                updateSkillInput();
                break;
            case 7:
                updateOptions();
                break;
            case 14:
                updateFrame();
                break;
            case 16:
                updateExchange();
                break;
            case 17:
                updateResult();
                break;
            case 22:
                updateTabMenu();
                break;
            case 27:
                updateSaveSlot();
                break;
            case 28:
                updateGuildMenu();
                break;
            case 29:
                updateAttributes();
                break;
            case 60:
                updateLottery();
                break;
            default:
                break;
        }
    }

    /**
     * Award frame touches. Element 12 leaves to game state 4 and frees the arrow image. Tab taps
     * reset the page, cursor and arrow only when the tab actually changes. Rows 4 to 6 set the
     * cursor.
     */
    public static final void handleAwardClick(CGame game, int x, int y) {
        if (HitTest.contains(31, 12, x, y)) {
            CGame.setState((byte) 4);
            clearArrow();
        } else {
            if (HitTest.contains(31, 2, x, y)) {
                awardTab = 0;
                if (lastAwardTab != awardTab) {
                    arrowY = arrowBaseY;
                    awardPage = 0;
                    lastAwardTab = 0;
                    awardCursor = 0;
                }
            }
            if (HitTest.contains(31, 3, x, y)) {
                awardTab = 1;
                if (lastAwardTab != awardTab) {
                    lastAwardTab = 1;
                    awardCursor = 0;
                    awardPage = 0;
                    arrowY = arrowBaseY;
                }
            }
            for (byte b = 0; b < 3; b++) {
                if (HitTest.contains(31, b + 4, x, y)) {
                    awardCursor = b;
                }
            }
        }
    }

    /**
     * Frame 0 hosts the tab screens: it paints the screen of tabFrames[mainTab] plus the tab bar,
     * while updateMenuCursor keeps that screen's enter and leave handlers in step.
     */
    public static final void paintMainFrame(Graphics graphics) {
        UiForm.textSlot = 0;
        switch (tabFrames[mainTab]) {
            case 0:
                paintMainFrame(graphics);
                break;
            case 1:
                paintStatus(graphics);
                break;
            case 2:
                paintTradeList(graphics);
                break;
            case 4:
                paintSkillList(graphics);
                break;
            case 7:
                paintEquipment(graphics);
                break;
            default:
                break;
        }
        paintBottomBar(graphics);
    }

    /**
     * Enter handler for frame 0; sets the main sprite to action 179.
     */
    public static final void clearHelp() {
        UiForm.mainSprite.setAction(179);
    }

    private static void handleTraderClick(CGame game, int x, int y) {
        if (HitTest.contains(24, 5, x, y)) {
            game.keyPressed(6);
        } else if (HitTest.contains(24, 2, x, y)) {
            game.keyPressed(7);
        }
    }

    /**
     * Status screen paint for frame 1. The experience bar is 128 pixels wide (300 of 1200 fills
     * 32). The bars for stats[2] of stats[3] and stats[4] of stats[5] are 62 pixels each. Every
     * divisor must be non-zero, or the integer division throws.
     */
    public static final void paintStatus(Graphics graphics) {
        UiForm.textSlot = 0;
        paintFrame(graphics, 1);

        UiForm.getBounds(1, 2);

        CGame.player.recomputeStats((byte) 1); // recomputes the stats it shows; 0 would also refill hp and mp

        HitTest.drawBar(graphics, 1, 22, 128, CGame.player.experience * 128 / CGame.player.nextLevelExp, 1572608, 937480, 5, true);
        HitTest.drawValue(graphics, new StringBuffer().append("      ").append(CGame.player.experience).append("/").append(CGame.player.nextLevelExp).toString(), 1, 22);

        HitTest.drawBar(graphics, 1, 23, 62, CGame.players[0].stats[2] * 62 / CGame.players[0].stats[3], 16718135, 7341844, 5, true);
        HitTest.drawValue(graphics, new StringBuffer().append(CGame.players[0].stats[2]).append("/").append(CGame.players[0].stats[3]).toString(), 1, 23);

        HitTest.drawBar(graphics, 1, 24, 62, CGame.players[0].stats[4] * 62 / CGame.players[0].stats[5], 16695627, 8213508, 5, true);
        HitTest.drawValue(graphics, new StringBuffer().append(CGame.players[0].stats[4]).append("/").append(CGame.players[0].stats[5]).toString(), 1, 24);

        HitTest.drawNumber(graphics, CGame.players[0].stats[6], 1, 25, true);
        HitTest.drawNumber(graphics, CGame.players[0].stats[7], 1, 26, true);
        HitTest.drawNumber(graphics, CGame.players[0].totalStats[7], 1, 27, true);

        // At or below half of stats[3], and with a pet present, stats[8] is shown with the pet's
        // stats[27] added: 40 of 100 qualifies, 51 does not.
        short base = CGame.player.stats[8];
        HitTest.drawNumber(graphics, (CGame.player.stats[2] * 100 / CGame.player.stats[3] <= 50) && CGame.player.pet != null ? (int) (short) (base + CGame.player.pet.stats[27]) : (int) base, 1, 28, true);

        HitTest.drawNumber(graphics, CGame.players[0].stats[0], 1, 29, true);
        HitTest.drawNumber(graphics, CGame.players[0].stats[10], 1, 30, true);

        HitTest.drawNumber(graphics, CGame.goldCoins, 1, 35, true);

        short[] bounds = UiForm.getBounds(1, 18);
        // The portrait stands 20 pixels in from the right edge of element 18, with its feet on the
        // element's bottom edge. statBuffer carries its animation state between paints.
        CGame.players[0].getAnimation2().paintAndAdvance(graphics, 0, statBuffer, bounds[0] + bounds[2] - 20 - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, true);

        if (uploadConfirm) {
            paintFrame(graphics, 29);
            UiForm.drawUiTextAnim(graphics, "Are you sure to upload score?", 29, 4, 17, 62203, -1, 0);
        }
    }

    /**
     * Returns the main tabs to tab 0 before the menu is left.
     */
    public static final void resetSelection() {
        mainTab = 0;
        mainTabCursor = 0;
    }

    /**
     * Shop frame touches. A category tab selects that category with index 0, and element 42 closes
     * the shop. In the grid, a slot tap selects the entry on the current page, or sends code 5 if
     * it is already selected. In the dialog, its buttons send 6 and 7, and the two small
     * rectangles send 3 and 4 for the quantity. The yes/no buttons of form 29 are tested last.
     */
    private static void handleShopPage(CGame game, int x, int y) {
        for (byte i2 = 0; i2 < 4; i2++) {
            if (HitTest.contains(14, i2 + 9, x, y)) {
                categoryIndex = i2;
                selectedIndex = 0;
            }
        }

        if (HitTest.contains(14, 42, x, y)) {
            closePressed = true;
            game.keyPressed(7);
            return;
        }

        if (drawState == 1) {
            for (int i2 = 0; i2 < 10; i2++) {
                if (HitTest.contains(14, i2 + 13, x, y)) {
                    if (selectedIndex != ((scrollPage * 10) + i2)) {
                        selectedIndex = i2 + (scrollPage * 10);
                    } else {
                        game.keyPressed(5);
                    }
                    return;
                }
            }
        } else if (drawState == 2) {
            if (HitTest.contains(15, 2, x, y)) {
                game.keyPressed(6);
            } else if (HitTest.contains(15, 3, x, y)) {
                game.keyPressed(7);
            } else if (GameUtils.pointInRect(x, y, new short[]{0xa0, 0x6b, 0xbc, 0x83})) {
                game.keyPressed(3);
            } else if (GameUtils.pointInRect(x, y, new short[]{0xd7, 0x6b, 0xf3, 0x83})) {
                game.keyPressed(4);
            }
        }

        if (HitTest.contains(29, 2, x, y)) {
            game.keyPressed(6);
        } else if (HitTest.contains(29, 3, x, y)) {
            game.keyPressed(7);
        }
    }

    /**
     * Bag and equipment paint for frame 2. It draws the money, the five worn pieces and wornStats,
     * then the grid of the open list in pages of eight at elements 8 to 15. It then draws the
     * action overlays of subMode 2 and the set-bonus slots. selectedItem, and for equipment the
     * slotFlags preview, are set here and used by updateShopInput.
     */
    public static final void paintTradeList(Graphics graphics) {
        UiForm.textSlot = 0;
        paintFrame(graphics, 2);

        UiForm.drawFx(graphics, 2, iconOffsets[bagTab]);
        UiForm.drawFx(graphics, 2, bagPage + 78);

        HitTest.drawNumber(graphics, CGame.players[0].stats[10], 2, 25, true);
        HitTest.drawEquipIcon(graphics, 2, 4, CGame.players[0].stats[22]);
        HitTest.drawEquipIcon(graphics, 2, 3, CGame.players[0].stats[23]);
        HitTest.drawEquipIcon(graphics, 2, 5, CGame.players[0].stats[24]);
        HitTest.drawEquipIcon(graphics, 2, 7, CGame.players[0].stats[25]);
        HitTest.drawEquipIcon(graphics, 2, 6, CGame.players[0].stats[26]);

        for (int i = 0; i < CGame.player.wornStats.length; i++) {
            HitTest.drawNumber(graphics, CGame.player.wornStats[i], 2, i + 66, true);
        }

        boolean showSlots;

        if (tabMode != 0) {
            if (equipSel != -1) {
                UiForm.drawFx(graphics, 2, (equipSel % 8) + 8);
            }

            if (equipTab != 1) {
                pageCount = itemIdGroups[equipTab].length % 8 == 0 ? itemIdGroups[equipTab].length / 8 : (itemIdGroups[equipTab].length / 8) + 1;
                if (pageCount > 1) {
                    HitTest.drawPager(graphics, 2, 26, scrollPage, pageCount);
                }

                for (int i = scrollPage * 8; i < itemIdGroups[equipTab].length && i < ((scrollPage + 1) * 8); i++) {
                    Item2 slotItem = (Item2) CGame.players[0].bag.get(new StringBuffer().append("").append(itemIdGroups[equipTab][i]).toString());
                    int slot = (i % 8) + 8;
                    HitTest.drawIcon(graphics, 2, slot, slotItem.getLevel());
                    HitTest.drawValue(graphics, new StringBuffer().append(slotItem.params[2]).append("").toString(), 2, slot);

                    if (equipSel == i) {
                        selectedItem = slotItem;
                        if (actionMode != 2) {
                            UiForm.drawUiTextAnim(graphics, slotItem.getFullDescription(false), 2, 74, 17, 62203, -1, 0);
                        }
                    }
                }

            } else {
                pageCount = itemIdGroups[1].length % 8 == 0 ? itemIdGroups[1].length / 8 : (itemIdGroups[1].length / 8) + 1;

                if (pageCount > 1) {
                    HitTest.drawPager(graphics, 2, 26, scrollPage, pageCount);
                }

                // Once the cursor is past the last equipment entry, the preview reverts to the
                // current outfit's flags.
                if (equipSel >= itemIdGroups[1].length && needRefresh) {
                    slotFlags = savedFlags;
                    needRefresh = false;
                }

                for (int i = scrollPage * 8; i < itemIdGroups[1].length && i < ((scrollPage + 1) * 8); i++) {
                    Item2 slotItem = (Item2) CGame.players[0].items.get(new StringBuffer().append("").append(itemIdGroups[1][i]).toString());

                    if (slotItem.params[7] != 0) {
                        short[] bounds = UiForm.getBounds(2, (i % 8) + 8);
                        graphics.setColor(16764536);
                        graphics.fillRect(bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, bounds[2], bounds[3]);
                    }

                    HitTest.drawIcon(graphics, 2, (i % 8) + 8, slotItem.getLevel());

                    if (slotItem.params[6] == 1) {
                        short[] bounds = UiForm.getBounds(2, (i % 8) + 8);
                        graphics.drawImage(CGame.equippedIcon, bounds[0] + bounds[2] - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, 40);
                    }

                    if (equipSel == i) {
                        selectedItem = slotItem;
                        // Recomputes the preview once per selection. The piece's stats, passed
                        // through applyStatBonus, give projected totals, and computeSetBonuses
                        // turns those into the flags drawn below.
                        if (needRefresh) {
                            tmpStats = Item2.parseStats(Item2.displayName(selectedItem));
                            tmpStats = applyStatBonus(tmpStats, selectedItem);
                            slotFlags = CGame.player.computeSetBonuses(tmpStats);
                            needRefresh = false;
                        }

                        int color = 62203;

                        if (selectedItem.getType() == 0 && selectedItem.params[7] != 0) {
                            color = 16764536;
                        }

                        if (subMode != 2 || actionMode != 2) {
                            UiForm.drawUiTextAnim(graphics, slotItem.getFullDescription(false), 2, 24, 20, color, -1, 0);
                        }
                    }
                }
            }

            if (subMode == 2) {
                switch (actionMode) {
                    case 0: {
                        int slot;
                        if (((equipSel + 1) % 8) == 0) {
                            slot = (equipSel % 8) + 8;
                        } else {
                            slot = (equipSel % 8) + 8;
                        }

                        // Type 1 kind 2 items use menu form 20; others use form 9 on tab 0 and
                        // form 8 elsewhere. handleListClick picks the same form for its hit tests.
                        if (selectedItem.getType() == 1 && selectedItem.getKind() == 2) {
                            paintFrameAt(graphics, 20, 2, slot);
                            UiForm.drawFxAt(graphics, 20, actionSel + 2, 2, slot);
                            showSlots = true;
                            break;
                        }

                        paintFrameAt(graphics, equipTab == 0 ? 9 : 8, 2, slot);
                        int menuForm = equipTab == 0 ? 9 : 8;
                        UiForm.drawFxAt(graphics, menuForm, actionSel + 2, 2, slot);
                        showSlots = true;
                        break;
                    }
                    case 2: {
                        hasBuyer = true;
                        paintFrame(graphics, 21);
                        HitTest.drawIcon(graphics, 21, 3, selectedItem.getLevel());
                        int color = 62203;
                        if (selectedItem.getType() == 0 && selectedItem.params[7] != 0) {
                            color = 16764536;
                        }

                        UiForm.drawUiText(graphics, new StringBuffer().append(selectedItem.getKey()).toString(), 21, 4, 20, color, -1);
                        UiForm.drawUiTextAnim(graphics, selectedItem.getFullDescription(true), 21, 5, 20, color, -1, 0);
                        showSlots = false;
                        break;
                    }
                    case 3: {
                        // Opening an item: the subtitle must parse as an integer giving the pool.
                        // Until the bar is full, each paint widens it by one and rerolls
                        // rewardItem, so the pick shown when the bar fills is what updateShopInput
                        // grants.
                        int param = Integer.parseInt(selectedItem.getSubtitle());

                        if (revealWidth < CGame.progressImage.getWidth()) {
                            revealWidth++;
                            Item2[] pool = Item2.listOf((byte) param);
                            rewardItem = pool[GameUtils.randomBelow(pool.length)];
                        }

                        paintFrame(graphics, 19);
                        UiForm.drawUiTextAnim(graphics, revealWidth < CGame.progressImage.getWidth() ? new StringBuffer().append("It is opening right now.").append(selectedItem.getKey()).toString() : "You have got.", 19, 2, 0, 62203, -1, 0);
                        HitTest.drawIcon(graphics, 19, 3, rewardItem.getLevel());

                        short[] bounds = UiForm.getBounds(19, 4);
                        graphics.drawRegion(CGame.progressImage, 0, 0, revealWidth, CGame.progressImage.getHeight(), 0, bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, 0);

                        UiForm.drawUiTextAnim(graphics, rewardItem.getKey(), 19, 5, 17, 62203, -1, 0);
                        showSlots = true;
                        break;
                    }
                    case 4:
                        paintFrame(graphics, 29);
                        UiForm.drawUiTextAnim(graphics, "Are you sure to give up this good?", 29, 4, 17, 62203, -1, 0);
                        showSlots = false;
                        break;
                    default:
                        showSlots = true;
                        break;
                }
            } else {
                showSlots = true;
            }
        } else {
            showSlots = true;
        }

        // On the tab row, the list of bagTab is previewed. Tabs 0 and 2 are bag lists, and tab 1
        // reads equipment.
        if (tabMode == 0) {
            pageCount = itemIdGroups[bagTab].length % 8 == 0 ? itemIdGroups[bagTab].length / 8 : (itemIdGroups[bagTab].length / 8) + 1;

            for (int i = scrollPage * 8; i < itemIdGroups[bagTab].length && i < ((scrollPage + 1) * 8); i++) {
                Item2 slotItem;

                if (bagTab == 0 || bagTab == 2) {
                    slotItem = (Item2) CGame.players[0].bag.get(new StringBuffer().append("").append(itemIdGroups[bagTab][i]).toString());
                } else {
                    slotItem = (Item2) CGame.players[0].items.get(new StringBuffer().append("").append(itemIdGroups[bagTab][i]).toString());
                }

                if (slotItem.params[7] != 0) {
                    short[] bounds = UiForm.getBounds(2, (i % 8) + 8);
                    graphics.setColor(16764536);
                    graphics.fillRect(bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, bounds[2], bounds[3]);
                }

                int slot = (i % 8) + 8;

                HitTest.drawIcon(graphics, 2, slot, slotItem.getLevel());

                if (bagTab == 0 || bagTab == 2) {
                    HitTest.drawValue(graphics, new StringBuffer().append(slotItem.params[2]).append("").toString(), 2, slot);
                }

                if (slotItem.params[6] == 1) {
                    short[] bounds = UiForm.getBounds(2, (i % 8) + 8);
                    graphics.drawImage(CGame.equippedIcon, bounds[0] + bounds[2] - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, 40);
                }
            }
        }

        // showSlots is false over the detail view and the discard dialog, so the slot covers are
        // not drawn over them.
        if (showSlots) {
            for (int i = 0; i < slotFlags.length; i++) {
                short[] bounds = UiForm.getBounds(2, i + 32);
                if (!slotFlags[i]) {
                    graphics.drawImage(coverImage, bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, 20);
                } else {
                    graphics.drawImage(coverImage2, bounds[0] - UiForm.offsetX + 2, bounds[1] - UiForm.offsetY + 2, 20);
                }
            }
        }

        // Slot mode outlines the chosen bonus slot in green and shows its description from
        // SkillTable.
        if (subMode == 3) {
            UiForm.getBounds(2, 74);
            short[] bounds = UiForm.getBounds(2, slotCursor + 32);

            graphics.setColor(65280);
            graphics.drawRect(bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, bounds[2], bounds[3]);
            UiForm.drawUiTextAnim(graphics, SkillTable.skillDescriptions[slotCursor], 2, 74, 17, 65280, -1, 0);
        }
    }

    public static final void clearBasic() {
        UiForm.resetCounters();
    }

    /**
     * Tab chooser touches: a tap selects a tab, and a second tap on it sends code 53.
     */
    private static void handleSkillTab(CGame game, int x, int y) {
        for (byte i2 = 0; i2 < 2; i2++) {
            if (HitTest.contains(22, i2 + 2, x, y)) {
                if (tabIndex == i2) {
                    game.keyPressed(53);
                } else {
                    tabIndex = i2;
                }
            }
        }
    }

    /**
     * Skills paint for frame 4. It draws ten skill icons at elements 7 to 16, with a lock on
     * disabled ones, and the skill points from stats[11]. For the selected skill it shows the
     * description and a preview animation of its skill id, driven by skillStats. skillMode,
     * skillSub and skillPage then pick the overlay: popup menu, detail, reset confirm, hotkey
     * slots or study confirm.
     */
    public static final void paintSkillList(Graphics graphics) {
        UiForm.textSlot = 0;
        paintFrame(graphics, 4);

        if (skillIndex != -1 && skillPage != 1) {
            UiForm.drawFx(graphics, 4, skillIndex + 7);
            UiForm.drawUiTextAnim(graphics, CGame.players[0].mainSlots[skillIndex].getDescriptionCopy(), 4, 17, 20, 62203, -1, 0);

            short[] bounds = UiForm.getBounds(4, 19);
            CGame.player.getAnimation2().paintAndAdvance(graphics, PlayerCharacter.skillIds[skillIndex], skillStats, bounds[0] + bounds[2] / 2 - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, false);
        }

        for (int i = 0; i < 10; i++) {
            HitTest.drawIcon(graphics, 4, i + 7, CGame.players[0].mainSlots[i].getIconId());
            if (!CGame.player.mainSlots[i].enabled) {
                short[] bounds = UiForm.getBounds(4, i + 7);
                graphics.drawImage(CGame.lockIcon, bounds[0] - UiForm.offsetX + 6, bounds[1] - UiForm.offsetY + 6, 0);
            }
        }

        HitTest.drawNumber(graphics, CGame.player.stats[11], 4, 18, true);

        switch (skillMode) {
            case 0:
                UiForm.drawFx(graphics, 4, skillIndex + 7);
                break;
            case 1:
                switch (skillSub) {
                    case 0:
                        if (skillIndex != -1) {
                            UiForm.drawFx(graphics, 4, skillIndex + 7);
                            for (int i = 0; i < 10; i++) {
                                HitTest.drawIcon(graphics, 4, i + 7, CGame.players[0].mainSlots[i].getIconId());
                                if (!CGame.player.mainSlots[i].enabled) {
                                    short[] bounds = UiForm.getBounds(4, i + 7);
                                    graphics.drawImage(CGame.lockIcon, bounds[0] - UiForm.offsetX + 6, bounds[1] - UiForm.offsetY + 6, 0);
                                }
                            }
                        }
                        break;
                    case 1:
                        switch (skillPage) {
                            case 0: {
                                short[] bounds = UiForm.getBounds(4, skillIndex + 7);
                                // The popup is drawn 16 pixels to the right of the selected icon.
                                paintFrameArea(graphics, 10, bounds[0] + 16, bounds[1]);
                                UiForm.drawAnimOffset(graphics, 10, skillButton + 2, bounds[0] + 16, bounds[1]);
                                break;
                            }
                            case 1:
                                paintFrame(graphics, 21);
                                HitTest.drawIcon(graphics, 21, 3, CGame.players[0].mainSlots[skillIndex].getIconId());
                                UiForm.drawUiTextAnim(graphics, CGame.players[0].mainSlots[skillIndex].getName(), 21, 4, 17, 62203, -1, 0);
                                UiForm.drawUiTextAnim(graphics, CGame.players[0].mainSlots[skillIndex].getDescriptionCopy(), 21, 5, 20, 62203, -1, 0);
                                break;
                            case 3:
                                paintFrame(graphics, 29);
                                UiForm.drawUiTextAnim(graphics, "Whether reset the skill level&It will back to level 1 after resetting.", 29, 4, 17, 62203, -1, 0);
                                break;
                            case 4:
                                paintFrame(graphics, 11);
                                UiForm.drawFx(graphics, 11, skillSel + 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                paintFrame(graphics, 29);
                UiForm.drawUiTextAnim(graphics, new StringBuffer().append("Whether study this skill?&The study process will cost").append(CGame.players[0].mainSlots[skillIndex].getRequiredPoints()).append("skill points.").toString(), 29, 4, 17, 62203, -1, 0);
                break;
            default:
                break;
        }
        if (showLackDialog) {
            paintFrame(graphics, 29);
            UiForm.drawUiTextAnim(graphics, "Lack of skill points,whether purchase it?", 29, 4, 17, 62203, -1, 0);
        }

    }

    public static final void resetOptions() {
        UiForm.resetCounters();
    }

    /**
     * Status touches: element 19 and the dialog's second button send 7, and the dialog's first
     * button sends 6.
     */
    private static void handleStatusClick(CGame game, int x, int y) {
        if (HitTest.contains(1, 19, x, y) || HitTest.contains(29, 3, x, y)) {
            game.keyPressed(7);
        }

        if (HitTest.contains(29, 2, x, y)) {
            game.keyPressed(6);
        }
    }

    /**
     * Options paint for frame 7. The options form, money and highlighted row are drawn first,
     * except that the achievement list (subAction 5) replaces the whole form. Then comes the
     * confirm dialog of the open action or, when no dialog is open, the music and sound sliders.
     */
    public static final void paintEquipment(Graphics g) {
        UiForm.textSlot = 0;

        if (subAction != 5) {
            paintFrame(g, 7);
            HitTest.drawNumber(g, CGame.players[0].stats[10], 7, 10, true);
        }

        switch (menuMode) {
            case 1:
                UiForm.drawFx(g, 7, optionElements[helpSel]);

                switch (subAction) {
                    case 2:
                        paintFrame(g, 29);
                        UiForm.drawUiTextAnim(g, helpSel == 4 ? "Sure to start assistance?" : "Sure to finish assistance?", 29, 4, 17, 62203, -1, 0);
                        break;
                    case 3:
                        paintFrame(g, 29);
                        UiForm.drawUiTextAnim(g, "Turn on the combo system?", 29, 4, 17, 62203, -1, 0);
                        break;
                    case 4:
                        paintFrame(g, 29);
                        UiForm.drawUiTextAnim(g, "Back to the main menu?", 29, 4, 17, 62203, -1, 0);
                        break;
                    case 5:
                        paintChatRow(g);
                        break;
                    case 6:
                        paintDialogText(g);
                        break;
                    case 7:
                        paintFrame(g, 29);
                        UiForm.drawUiTextAnim(g, helpSel == 4 ? "Sure to turn on sound effect?" : "Sure to turn off sound effect?", 29, 4, 17, 62203, -1, 0);
                        break;
                    case 8:
                        paintFrame(g, 29);
                        UiForm.drawUiTextAnim(g, helpSel == 6 ? "Sure to turn on music?" : "Sure to turn off music?", 29, 4, 17, 62203, -1, 0);
                        break;
                    default:
                        break;
                }

                if (subAction == 0 || subAction == 1) {
                    short[] bounds = UiForm.getBounds(7, 21);
                    bounds[0] -= UiForm.offsetX;
                    bounds[1] -= UiForm.offsetY;

                    if (musicIcon == null) {
                        musicIcon = GameUtils.loadImageIfMissing("setMusic", musicIcon);
                    }
                    // Slider knob position: the width minus 10 is split into six steps and
                    // multiplied by the level. For example, width 70 at level 3 puts the knob 30
                    // pixels in.
                    g.drawImage(musicIcon, bounds[0] + (((bounds[2] - 10) / 6) * MusicManager.defaultLoops), bounds[1] + 1, 20);

                    short[] soundBounds = UiForm.getBounds(7, 24);
                    soundBounds[0] -= UiForm.offsetX;
                    soundBounds[1] -= UiForm.offsetY;

                    g.drawImage(musicIcon, soundBounds[0] + (((soundBounds[2] - 10) / 6) * MusicManager.sfxChannelCount), soundBounds[1] + 1, 20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Status input for frame 1. Back leaves to game state 4. In the upload dialog, confirm marks
     * uploading and submits potionHp as the score, and back closes the dialog.
     */
    public static final void updateConfirm() {
        if (uploadConfirm) {
            if (KeyInput.isPressed(0x20000)) {
                uploadConfirm = false;
            } else if (KeyInput.isPressed(0x50000)) {
                uploadConfirm = false;
                CGame.uploading = true;
                GameFacade.submitScore(CGame.player.potionHp, "", 0, 0, "", "", "");
            }
        } else if (KeyInput.isPressed(0x20000)) {
            resetSelection();
            CGame.setState((byte) 4);
        } else if (KeyInput.isPressed(0x50000)) {
            // confirm opens the upload dialog that paintStatus draws
            uploadConfirm = true;
        }
    }

    /**
     * Bag touches, tested in priority order: the page buttons 78 to 85; the slot area (element
     * 76), which enters slot mode and picks one of 18 slots; the description area minus its bottom
     * 20 pixels, which sends code 50; the tab icons; the grid slots; the action menu placed at the
     * selected slot; the buttons of the open action view; and finally the two bottom buttons,
     * which send 6 and 7.
     */
    private static void handleListClick(CGame game, int x, int y) {
        for (byte i2 = 0; i2 < 8; i2++) {
            if (HitTest.contains(2, i2 + 78, x, y)) {
                bagPage = i2;
                return;
            }
        }

        if (HitTest.contains(2, 76, x, y)) {
            if (subMode != 3) {
                subMode = 3;
            }

            for (byte i2 = 0; i2 < 18; i2++) {
                if (HitTest.contains(2, i2 + 32, x, y)) {
                    slotCursor = i2;
                }
            }
        } else {
            if (actionMode == 0 || subMode != 2) {
                short[] bounds = UiForm.getBounds(2, 74);
                if (GameUtils.pointInRect(x, y, new short[]{bounds[0], bounds[1], (short) (bounds[2] + bounds[0]), (short) (bounds[1] + bounds[3] - 20)})) {
                    game.keyPressed(50);
                }

                for (byte i2 = 0; i2 < 3 && (tabMode != 1 || subMode != 2); i2++) {
                    if (HitTest.contains(2, iconOffsets[i2], x, y)) {
                        tabMode = 0;
                        game.keyPressed(53);
                        bagTab = i2;
                        return;
                    }
                }
            }

            if (tabMode == 1 && subMode != 2) {
                for (int i2 = 0; i2 < 8; i2++) {
                    // A first tap selects the slot and marks the preview stale. A tap on the
                    // selected slot sends code 5.
                    if (HitTest.contains(2, i2 + 8, x, y)) {
                        subMode = 1;
                        if (equipSel != (scrollPage * 8) + i2) {
                            equipSel = i2 + (scrollPage * 8);
                            needRefresh = true;
                            return;
                        }
                        game.keyPressed(5);
                        return;
                    }
                }
            }

            if (subMode == 2 && actionMode == 0) {
                int slot = (equipSel % 8) + 8;
                int menuForm = selectedItem.getType() == 1 && selectedItem.getKind() == 2 ? 20 : equipTab == 0 ? 9 : 8;

                for (int i = 0; i < 3; i++) {
                    if (HitTest.containsAt(menuForm, i + 2, 2, slot, x, y)) {
                        if (actionSel == i) {
                            game.keyPressed(6);
                            return;
                        }
                        actionSel = i;
                        return;
                    }
                }
            }

            switch (actionMode) {
                case 2:
                    if (HitTest.contains(21, 2, x, y)) {
                        game.keyPressed(7);
                        return;
                    }
                    break;
                case 3:
                    if (revealWidth == CGame.progressImage.getWidth() && HitTest.contains(19, 6, x, y)) {
                        game.keyPressed(5);
                        return;
                    }
                    break;
                case 4:
                    if (HitTest.contains(29, 2, x, y)) {
                        game.keyPressed(6);
                        return;
                    }
                    if (HitTest.contains(29, 3, x, y)) {
                        game.keyPressed(7);
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (HitTest.contains(2, 53, x, y)) {
                game.keyPressed(6);
            } else if (HitTest.contains(2, 63, x, y)) {
                game.keyPressed(7);
            }
        }
    }

    /**
     * Exchange paint for frame 16. Five rows starting at listOffset show icon, key and price, and
     * the pager has 20 - 5 + 1 = 16 positions. The selected row's description is read from
     * itemList[listCursor + listOffset], which reaches index 19, so itemList needs as many entries
     * as exchangePrices. The coin total is drawn into elements 39 and 40, then the lack or confirm
     * dialog is drawn on top.
     */
    public static final void paintExchange(Graphics graphics) {
        UiForm.textSlot = 0;
        paintFrame(graphics, 16);

        HitTest.drawPager(graphics, 16, 49, listOffset, exchangePrices.length - visibleRows + 1);
        UiForm.drawFx(graphics, 16, listCursor + 7);
        UiForm.drawUi(graphics, 16, listCursor + 41);
        if (closePressed) {
            UiForm.drawFx(graphics, 16, 42);
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; listOffset + i < itemList.length && i <= 4; i++) {
            sb.delete(0, sb.length());
            sb.append(itemList[listOffset + i].getKey());

            HitTest.drawIcon(graphics, 16, i + 15, itemList[listOffset + i].getLevel());

            short[] bounds = UiForm.getBounds(16, i + 23);
            // Anchor 33 centres the text horizontally on its bottom edge.
            TextRenderer.drawText(graphics, sb.toString(), bounds[0] + (bounds[2] >> 1) - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, 33, 16777215);

            sb.delete(0, sb.length());
            sb.append(exchangePrices[listOffset + i]);

            short[] priceBounds = UiForm.getBounds(16, i + 31);
            TextRenderer.drawText(graphics, sb.toString(), priceBounds[0] + (priceBounds[2] >> 1) - UiForm.offsetX, priceBounds[3] + priceBounds[1] - UiForm.offsetY, 33, 16777215);
        }

        sb.delete(0, sb.length());
        sb.append(lastItemId);

        lastItemId = itemList[listCursor + listOffset].getId();
        UiForm.drawUiTextAnim(graphics, itemList[listCursor + listOffset].getFullDescription(false), 16, 50, 20, 62203, -1, 0);

        short[] bounds = UiForm.getBounds(16, 39);
        TextRenderer.drawText(graphics, String.valueOf(CGame.goldCoins), bounds[0] + (bounds[2] >> 1) - UiForm.offsetX, bounds[3] + bounds[1] - UiForm.offsetY, 33, 16777215);

        short[] coinBounds = UiForm.getBounds(16, 40);
        sb.delete(0, sb.length());
        TextRenderer.drawText(graphics, sb.append(CGame.goldCoins).toString(), coinBounds[0] + (coinBounds[2] >> 1) - UiForm.offsetX, coinBounds[3] + coinBounds[1] - UiForm.offsetY, 33, 16777215);

        if (showLackDialog) {
            paintFrame(graphics, 29);
            UiForm.drawUiTextAnim(graphics, "Lack of golden coins,whether buy some now?", 29, 4, 17, 62203, -1, 0);
        }

        if (confirmExchange) {
            paintFrame(graphics, 29);
            UiForm.drawUiTextAnim(graphics, "Sure to exchange?", 29, 4, 17, 62203, -1, 0);
        }
    }

    /**
     * Enter handler for the bag frame 2; it also runs again after an item is used, opened or
     * discarded. It loads the slot cover images and computes slotFlags from the worn stats, or
     * from an array of eight 5s when setBonusLocked is set, and keeps a copy in savedFlags. It
     * then builds itemIdGroups from the bag and item keys, which must be numeric strings for
     * Integer.parseInt.
     */
    public static final void initShopLists() {
        bagPage = 0;
        coverImage = GameUtils.loadImage("coverImage", false);
        coverImage2 = GameUtils.loadImage("coverImage2", false);
        if (!CGame.player.setBonusLocked) {
            slotFlags = CGame.player.computeSetBonuses(CGame.player.wornStats);
        } else {
            slotFlags = CGame.player.computeSetBonuses(new short[]{5, 5, 5, 5, 5, 5, 5, 5});
        }
        savedFlags = slotFlags;
        needRefresh = true;
        tabMode = 0;
        slotCursor = 0;
        itemIdGroups = new int[5][];

        Enumeration keys = CGame.players[0].bag.keys();
        int[] tmpArray = new int[CGame.players[0].bag.size()];
        int count = 0;
        while (keys.hasMoreElements()) {
            String s = (String) keys.nextElement();

            if (((Item2) CGame.players[0].bag.get(s)).getKind() == 0) {
                tmpArray[count++] = Integer.parseInt(s);
            }
        }

        itemIdGroups[0] = new int[count];
        System.arraycopy(tmpArray, 0, itemIdGroups[0], 0, count);

        keys = CGame.players[0].items.keys();
        tmpArray = new int[CGame.players[0].items.size()];
        int equipCount = 0;
        while (keys.hasMoreElements()) {
            tmpArray[equipCount++] = Integer.parseInt((String) keys.nextElement());
        }

        itemIdGroups[1] = new int[equipCount];
        System.arraycopy(tmpArray, 0, itemIdGroups[1], 0, equipCount);
        sortIds(itemIdGroups[1]);

        keys = CGame.players[0].bag.keys();
        tmpArray = new int[CGame.players[0].bag.size()];
        count = 0;
        while (keys.hasMoreElements()) {
            String s = (String) keys.nextElement();

            if (((Item2) CGame.players[0].bag.get(s)).getKind() == 1) {
                tmpArray[count++] = Integer.parseInt(s);
            }
        }

        itemIdGroups[2] = new int[count];
        System.arraycopy(tmpArray, 0, itemIdGroups[2], 0, count);
    }

    /**
     * Skills touches. On the grid, a tap selects a skill, or sends code 6 on the selected one. In
     * the popup, buttons 1 and 2 are 45-pixel-wide, 23-pixel-tall boxes that start 5 pixels left
     * of the icon's right edge and 10 pixels above its top. For an icon at (100, 50) sized 32,
     * button 1 spans x 127–172 and y 40–63. Button 0 has no touch box. The detail page closes on
     * element 2 of form 21, and the slot page picks one of four rows and sends 53.
     */
    private static void handleSkillsClick(CGame game, int x, int y) {
        switch (skillSub) {
            case 0:
                if (skillMode != 2 && skillSub != 1) {
                    for (byte i2 = 0; i2 < 10; i2++) {
                        if (HitTest.contains(4, i2 + 7, x, y)) {
                            if (skillIndex - i2 == 0) {
                                game.keyPressed(6);
                            } else {
                                skillIndex = i2;
                                skillMode = 1;
                                skillSub = 0;
                            }
                        }
                    }
                }
                break;
            case 1:
                switch (skillPage) {
                    case 0: {
                        short[] bounds = UiForm.getBounds(4, skillIndex + 7);
                        bounds[0] -= UiForm.offsetX;
                        bounds[1] -= UiForm.offsetY;
                        for (byte i2 = 1; i2 < 3; i2++) {
                            if (GameUtils.pointInRect(x, y, new short[]{(short) ((bounds[0] + bounds[2]) - 5), (short) ((bounds[1] - 10) + ((i2 - 1) * 23)), (short) ((bounds[0] + bounds[2]) + 40), (short) ((bounds[1] - 10) + (i2 * 23))})) {
                                if (skillButton == i2) {
                                    game.keyPressed(6);
                                } else {
                                    skillButton = i2;
                                }
                            }
                        }
                        return;
                    }
                    case 1:
                        if (HitTest.contains(21, 2, x, y)) {
                            game.keyPressed(7);
                        }
                        return;
                    case 4:
                        for (byte i2 = 0; i2 < 4; i2++) {
                            if (HitTest.contains(11, i2 + 2, x, y)) {
                                skillSel = i2;
                                game.keyPressed(53);
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Award overlay paint. checkAwards first pulls the next queued award. Once the effect is over,
     * the first paint draws form 25 shifted up 100 pixels, clears awardPending and shakes the
     * screen again; later paints show the title and reward.
     */
    public static final void paintAward(Graphics graphics) {
        UiForm.textSlot = 0;
        checkAwards();

        if (activeAward >= 0 && (Effect.fixedEffects[4] == null || Effect.fixedEffects[4].lifetime == 0)) {
            if (awardPending) {
                paintFrameArea(graphics, 25, 0, -100);
                awardPending = false;
                CGame.shake(5, 400);
            } else {
                paintFrame(graphics, 25);
                UiForm.drawUiTextAnim(graphics, Achievements.getTitle(activeAward), 25, 3, 17, 62203, -1, 0);
                UiForm.drawUiTextAnim(graphics, new StringBuffer().append("Get awards&").append(Achievements.getReward(activeAward)).toString(), 25, 4, 20, 62203, -1, 0);
            }
        }
    }

    /**
     * Leave handler for the bag frame 2. It drops the selection, reveal state, images and flags.
     */
    public static final void resetShopState() {
        bagTab = 0;
        equipTab = -1;
        equipSel = -1;
        actionSel = -1;
        selectedItem = null;
        rewardItem = null;
        revealWidth = 0;
        pageCount = 0;
        scrollPage = 0;
        hasBuyer = false;
        coverImage = null;
        coverImage2 = null;
        tmpStats = null;
        slotFlags = null;
        UiForm.resetCounters();
    }

    /**
     * Options touches. At the top level, a row tap selects the row and sends code 5, which
     * confirms it. Inside an action, the dialog buttons send 6 and 7, and achievement rows 15 to
     * 17 set the cursor.
     */
    private static void handleHelpClick(CGame game, int x, int y) {
        if (menuMode != 1 || subAction == 0) {
            for (byte i2 = 0; i2 < optionElements.length; i2++) {
                if (optionElements[i2] != -1 && HitTest.contains(7, optionElements[i2], x, y)) {
                    helpSel = i2;
                    menuMode = 1;
                    game.keyPressed(5);
                    return;
                }
            }
        }
        switch (subAction) {
            case 1:
            case 4:
                if (HitTest.contains(29, 2, x, y)) {
                    game.keyPressed(6);
                    return;
                }
                if (HitTest.contains(29, 3, x, y)) {
                    game.keyPressed(7);
                    return;
                }
                break;
            case 5:
                for (int i2 = 0; i2 < 3; i2++) {
                    if (HitTest.contains(6, i2 + 15, x, y)) {
                        listCursor = i2;
                        return;
                    }
                }
                if (HitTest.contains(6, 7, x, y)) {
                    game.keyPressed(6);
                    return;
                }
                if (HitTest.contains(6, 10, x, y)) {
                    game.keyPressed(7);
                    return;
                }
                break;
            case 6:
                if (HitTest.contains(29, 2, x, y)) {
                    game.keyPressed(6);
                    return;
                }
                if (HitTest.contains(29, 3, x, y)) {
                    game.keyPressed(7);
                    return;
                }
                break;
            default:
                break;
        }
        if (HitTest.contains(29, 2, x, y)) {
            game.keyPressed(6);
        } else if (HitTest.contains(29, 3, x, y)) {
            game.keyPressed(7);
        }
    }

    public static final void paintDeath(Graphics g) {
        paintFrame(g, 25);
        UiForm.drawUiTextAnim(g, "Die and back to the base to revive.", 25, 3, 17, 62203, -1, 0);
        UiForm.drawUiTextAnim(g, "You are injured,come back to the tavern now. &Experience-10% &Money-10%", 25, 4, 20, 62203, -1, 0);
    }

    /**
     * Bag input for frame 2; the tabMode field describes the three focus fields. On the tab row,
     * confirm opens the bagTab list at entry 0, key 1 goes to slot mode, and the horizontal keys
     * clamp bagTab to 0..2.
     */
    public static final void updateShopInput() {
        switch (tabMode) {
            case 0:
                if (KeyInput.isPressed(0x50000)) {
                    tabMode = 1;
                    equipTab = bagTab;
                    subMode = 1;
                    scrollPage = 0;
                    equipSel = 0;
                } else if (KeyInput.isPressed(0x20000)) {
                    resetSelection();
                    CGame.setState((byte) 4);
                } else if (KeyInput.isPressed(4) || KeyInput.isPressed(32)) {
                    bagTab--;
                    if (bagTab < 0) {
                        bagTab = 0;
                    }
                } else if (KeyInput.isPressed(8) || KeyInput.isPressed(128)) {
                    bagTab++;
                    if (bagTab > 2) {
                        bagTab = 2;
                    }
                } else if (KeyInput.isPressed(1)) {
                    tabMode = 1;
                    equipTab = bagTab;
                    subMode = 3;
                }
                break;
            case 1:
                switch (subMode) {
                    case 0:
                        if (KeyInput.isPressed(4) || KeyInput.isPressed(2048)) {
                            if (equipTab > 0) {
                                equipTab--;
                            }
                        } else if (KeyInput.isPressed(8) || KeyInput.isPressed(8192)) {
                            if (equipTab < 3) {
                                equipTab++;
                            }
                        } else if (KeyInput.isPressed(0x50000) || KeyInput.isPressed(2)) {
                            subMode = 1;
                            scrollPage = 0;
                            equipSel = 0;
                        } else if (KeyInput.isPressed(1) || KeyInput.isPressed(0x20000)) {
                            tabMode = 0;
                            equipTab = -1;
                        }
                        break;
                    case 1:
                        // actionMode is cleared on each tick while focus is in the grid.
                        actionMode = 0;
                        if (KeyInput.isPressed(4)) {
                            equipSel = equipSel > 0 ? (equipSel - 1) : equipSel;
                            if (equipSel < (scrollPage * 8) && scrollPage > 0) {
                                scrollPage--;
                            }
                            needRefresh = true;
                        } else if (KeyInput.isPressed(8)) {
                            int count = equipTab == 1 ? itemIdGroups[1].length : itemIdGroups[equipTab].length;
                            equipSel = (equipSel >= count && (equipSel % 8) == 7) ? equipSel : equipSel + 1;

                            if (equipSel >= ((scrollPage + 1) * 8)) {
                                scrollPage++;
                            }
                            needRefresh = true;
                        } else if (KeyInput.isPressed(1)) {
                            // Up from the first four entries goes to slot mode. Otherwise the
                            // cursor drops by 3, so 6 becomes 3.
                            if (equipSel < 4) {
                                subMode = 3;
                                equipSel = -1;
                            } else {
                                equipSel = (equipSel - 4) + 1;
                                if (equipSel < (scrollPage * 8) && scrollPage > 0) {
                                    scrollPage--;
                                }
                            }
                            needRefresh = true;
                        } else if (KeyInput.isPressed(2)) {
                            int count = equipTab == 1 ? itemIdGroups[1].length : itemIdGroups[equipTab].length;
                            // Down adds 5 only while entries exist past the current page: with 12
                            // entries on page 0, 8 < 12 allows it.
                            if (((scrollPage + 1) * 8) < count) {
                                equipSel += 5;
                            }

                            if (equipSel >= ((scrollPage + 1) * 8)) {
                                scrollPage++;
                            }
                            needRefresh = true;
                        } else if (KeyInput.isPressed(0x50000)) {
                            int count = equipTab == 1 ? itemIdGroups[1].length : itemIdGroups[equipTab].length;
                            // The action menu opens only for tabs 0 and 1, and only on an existing
                            // entry.
                            if (equipTab != 2 && equipTab != 3 && equipSel < count) {
                                subMode = 2;
                                actionMode = 0;
                                actionSel = 0;
                            }
                        } else if (KeyInput.isPressed(0x20000)) {
                            tabMode = 0;
                            subMode = 0;
                            equipSel = -1;
                            selectedItem = null;
                            scrollPage = 0;
                        }
                        break;
                    case 2:
                        switch (actionMode) {
                            case 0:
                                if (KeyInput.isPressed(1)) {
                                    actionSel--;
                                    if (actionSel == -1) {
                                        actionSel = 2;
                                    }
                                } else if (KeyInput.isPressed(2)) {
                                    actionSel++;
                                    if (actionSel == 3) {
                                        actionSel = 0;
                                    }
                                } else if (KeyInput.isPressed(0x20000)) {
                                    subMode = 1;
                                    actionSel = -1;
                                } else if (KeyInput.isPressed(0x50000)) {
                                    if (equipTab == 0) {
                                        switch (actionSel) {
                                            case 0:
                                                actionMode = 2;
                                                break;
                                            case 1:
                                                // useItem returns an index into USE_MESSAGES. Only
                                                // result 0 consumes one unit, which useItem takes
                                                // itself. The list is then
                                                // rebuilt because stacks or ids may have changed.
                                                byte result = CGame.players[0].consumeItem(selectedItem);
                                                CGame.tipText = PlayerCharacter.STR_USE_RST[result];
                                                CGame.tipShowing = true;

                                                initShopLists();
                                                tabMode = 1;
                                                subMode = 1;
                                                break;
                                            case 2:
                                                actionMode = 4;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (equipTab == 1) {
                                        switch (actionSel) {
                                            case 0:
                                                actionMode = 2;
                                                break;
                                            case 1:
                                                // learnBook's result indexes STR_EQUIPPED_SUCCESS to
                                                // pick the tip.
                                                CGame.tipText = PlayerCharacter.STR_EQUIPPED_SUCCESS[CGame.players[0].learnBook(selectedItem)];
                                                CGame.tipShowing = true;
                                                subMode = 1;
                                                break;
                                            case 2:
                                                actionMode = 4;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 2: {
                                hasBuyer = true;

                                int size;

                                if (equipTab == 0) {
                                    size = CGame.players[0].bag.size();
                                } else {
                                    size = CGame.players[0].items.size();
                                }

                                // Detail-view browsing wraps over the whole bag or item count, not
                                // the filtered list: with 5 entries, left from 0 gives 4.
                                if (KeyInput.isPressed(4)) {
                                    equipSel--;
                                    if (equipSel == -1) {
                                        equipSel = --size;
                                    }
                                } else if (KeyInput.isPressed(8)) {
                                    equipSel++;
                                    if (equipSel == size) {
                                        equipSel = 0;
                                    }
                                } else if (KeyInput.isPressed(0x20000)) {
                                    subMode = 1;
                                }
                                break;
                            }
                            case 3:
                                // Grants the picked reward, upgraded by the subtitle value,
                                // removes one of the opened item, and rebuilds the lists.
                                if (revealWidth == CGame.progressImage.getWidth() && KeyInput.isPressed(0x50000)) {
                                    revealWidth = 0;

                                    rewardItem.upgrade(Integer.parseInt(selectedItem.getSubtitle()));
                                    CGame.players[0].addItemToStore(rewardItem, false);
                                    CGame.players[0].removeItem(selectedItem, 1);

                                    initShopLists();
                                    tabMode = 1;
                                    subMode = 1;
                                }
                                break;
                            case 4:
                                if (KeyInput.isPressed(0x50000)) {
                                    // Type 1 items go through removeItem and others through
                                    // removeItemCount. A false result means the piece is worn, and
                                    // it is kept. The lists are rebuilt in both cases.
                                    if (selectedItem.getType() == 1) {
                                        if (CGame.players[0].removeItem(selectedItem, 1)) {
                                            selectedItem = null;
                                            subMode = 1;
                                        } else {
                                            CGame.tipText = "Can't give up equiped goods!";
                                            CGame.tipShowing = true;
                                            subMode = 1;
                                        }
                                    } else if (CGame.players[0].removeItemCount(selectedItem, 1)) {
                                        selectedItem = null;
                                        subMode = 1;
                                    } else {
                                        CGame.tipText = "Can't give up equiped goods!";
                                        CGame.tipShowing = true;
                                        subMode = 1;
                                    }
                                    initShopLists();
                                    tabMode = 1;
                                } else if (KeyInput.isPressed(0x20000)) {
                                    subMode = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        hasBuyer = true;
                        if (KeyInput.isPressed(4)) {
                            slotCursor--;
                            if (slotCursor < 0) {
                                slotCursor = 0;
                            }
                        } else if (KeyInput.isPressed(8)) {
                            slotCursor++;
                            if (slotCursor > slotFlags.length - 1) {
                                slotCursor = (byte) (slotFlags.length - 1);
                            }
                        } else if (KeyInput.isPressed(1)) {
                            // Bonus slots are laid out in rows of seven: up from 9 gives 2, and
                            // down moves only from 6 or less.
                            if (slotCursor > 6) {
                                slotCursor = (byte) (slotCursor - 7);
                            }
                        } else if (KeyInput.isPressed(2)) {
                            if (slotCursor <= 6) {
                                slotCursor = (byte) (slotCursor + 7);
                            }
                        } else if (KeyInput.isPressed(0x20000)) {
                            tabMode = 0;
                            subMode = 0;
                            equipSel = -1;
                            selectedItem = null;
                            scrollPage = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exchange touches. While a dialog is open, only its buttons count. Otherwise a row tap
     * selects the row, or sends code 5 on the selected row.
     */
    private static void handleExchangeClick(CGame game, int x, int y) {
        if (confirmExchange || showLackDialog) {
            if (HitTest.contains(29, 2, x, y)) {
                game.keyPressed(6);
            } else if (HitTest.contains(29, 3, x, y)) {
                game.keyPressed(7);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (HitTest.contains(16, i + 7, x, y)) {
                    if (listCursor == i) {
                        game.keyPressed(5);
                    } else {
                        listCursor = i;
                        exchangeCursor = i;
                    }
                }
            }
        }
    }

    /**
     * Rank list paint (form 30) over the warehouse menu. It draws a dark panel, then either the
     * entry card or the tabs, a double outline on the current tab, and bars above and below the
     * selected row. Until GameFacade.dataReady is set, it shows a waiting text at y = (top +
     * height) >> 1; for example, 30 and 180 give 105. Names wider than their cell scroll one pixel
     * per paint and restart at 0 after passing their width.
     */
    public static final void paintEquipSlots(Graphics graphics) {
        Warehouse.drawMainMenu(graphics);

        short[] panel = UiForm.getBounds(30, 1);
        short[] tabRect = UiForm.getBounds(30, tradeSel + 2);
        short[] rowRect = UiForm.getBounds(30, itemCursor * 2 + 6);
        tabRect[0] -= UiForm.offsetX;
        tabRect[1] -= UiForm.offsetY;
        rowRect[0] -= UiForm.offsetX;
        rowRect[1] -= UiForm.offsetY;
        panel[0] -= UiForm.offsetX;
        panel[1] -= UiForm.offsetY;
        GameUtils.fillQuad(graphics, panel[0], panel[1], panel[2], panel[3], -805306368);

        if (detailOpen) {
            paintInfoCard(graphics, panel);
            return;
        }

        UiForm.drawUiTextAnim(graphics, "查看", 30, 18, 20, 16711680, -1, 0);
        UiForm.drawUiTextAnim(graphics, "返回", 30, 19, 20, 16711680, -1, 0);
        UiForm.drawUiTextAnim(graphics, "好友", 30, 2, 20, 16711680, -1, 0);
        UiForm.drawUiTextAnim(graphics, "仇家", 30, 3, 20, 16711680, -1, 0);
        UiForm.drawUiTextAnim(graphics, "相近", 30, 4, 20, 16711680, -1, 0);
        UiForm.drawUiTextAnim(graphics, "高手", 30, 5, 20, 16711680, -1, 0);

        graphics.setColor(-802580071);
        graphics.drawRect(tabRect[0] - 5, tabRect[1] - 2, tabRect[2], tabRect[3]);
        graphics.drawRect(tabRect[0] - 6, tabRect[1] - 3, tabRect[2] + 2, tabRect[3] + 2);

        graphics.setColor(-802580071);
        graphics.fillRect(panel[0], rowRect[1] - 5, panel[2], 2);
        graphics.fillRect(panel[0], rowRect[1] + rowRect[3] + 2, panel[2], 2);

        if (!GameFacade.dataReady) {
            TextRenderer.drawText(graphics, "正在联网获取数据,请稍候...", 200, panel[1] + panel[3] >> 1, 17, 16711680);
            return;
        }

        graphics.setFont(SkillTable.boldSmallFont);

        for (byte i = 0; i < GameFacade.rankList.length && GameFacade.rankList[i] != null; i++) {
            short[] nameRect = UiForm.getBounds(30, i * 2 + 6);
            nameRect[0] -= UiForm.offsetX;
            nameRect[1] -= UiForm.offsetY;

            graphics.setClip(nameRect[0], nameRect[1], nameRect[2], nameRect[3] + 4);

            graphics.setColor(16711680);
            int textWidth = GameFacade.rankList[i].name.length() * SkillTable.boldSmallFont.stringWidth("宽");

            if (textWidth > nameRect[2]) {
                nameScroll[i] = nameScroll[i] + 1 > textWidth ? (short) 0 : (short) (nameScroll[i] + 1);
            }

            graphics.drawString(GameFacade.rankList[i].name, nameRect[0] - nameScroll[i], nameRect[1], 20);
            graphics.setClip(0, 0, 400, 240);

            graphics.setColor(16711680);
            short[] scoreRect = UiForm.getBounds(30, i * 2 + 7);
            scoreRect[0] -= UiForm.offsetX;
            scoreRect[1] -= UiForm.offsetY;

            graphics.drawString(String.valueOf(GameFacade.rankList[i].score), scoreRect[0], scoreRect[1], 20);
        }
    }

    /**
     * Enter handler for the skills frame 4. It opens on the grid with the first skill selected and
     * the lack dialog closed.
     */
    public static final void initSkillMenu() {
        skillMode = 1;
        skillSub = 0;
        skillPage = 0;
        skillIndex = 0;
        skillButton = -1;
        skillSel = 0;
        showLackDialog = false;
    }

    /**
     * Guild menu paint for frame 28. Row labels are centred on element 3, 25 pixels apart, with
     * the selected row in red.
     */
    public static final void paintSubFrame(Graphics graphics) {
        Painter.fillTranslucentRect(graphics, 0, 0, 400, 240, -1409286144);
        paintFrame(graphics, 28);
        UiForm.drawUiTextAnim(graphics, "Sure", 28, 4, 20, 62203, -1, 0);
        UiForm.drawUiTextAnim(graphics, "Back", 28, 5, 20, 62203, -1, 0);

        short[] bounds = UiForm.getBounds(28, 3);

        // empty options close the gap in the list
        int skipped = 0;

        for (byte i = 0; i < guildOptions.length; i++) {
            if (guildOptions[i] == null) {
                skipped += 25;
                skipped = (short) skipped;
            }

            int color = 16777215;

            if (i == guildSel) {
                color = 16711680;
            }

            if (guildOptions[i] != null) {
                TextRenderer.drawOutlinedText(graphics, guildOptions[i], bounds[0] + (bounds[2] >> 1) - UiForm.offsetX, bounds[1] + (i * 25) - UiForm.offsetY - skipped, 17, color, -1);
            }
        }
    }

    /**
     * Leave handler for frame 4. It restarts the preview animation and closes the lack dialog.
     */
    public static final void resetSkillMenu() {
        skillStats = new short[2];
        showLackDialog = false;
        UiForm.resetCounters();
    }

    /**
     * Awards paint for frame 31. It shows three names per page from the current group, the
     * description of the cursor row, and the drag arrow when there is more than one page. The page
     * follows the arrow: (arrowY - track top) * pages / track height. With a top of 40, a height
     * of 120 and 4 pages, y 100 gives page 2.
     */
    public static final void paintEquipSlotsFrame(Graphics graphics) {
        paintFrame(graphics, 31);

        UiForm.drawFx(graphics, 31, awardCursor + 4);
        UiForm.drawFx(graphics, 31, awardTab + 2);

        for (byte i = 0; i < 3; i++) {
            if ((awardPage * 3) + i < itemGroups[awardTab].length) {
                UiForm.drawUiTextAnim(graphics, Award.awards[itemGroups[awardTab][(awardPage * 3) + i]].name, 31, i + 8, 20, 62203, -1, 0);
            }
        }

        if (awardCursor + (awardPage * 3) < itemGroups[awardTab].length) {
            UiForm.drawUiTextAnim(graphics, Award.awards[itemGroups[awardTab][awardCursor + (awardPage * 3)]].description, 31, 11, 20, 62203, -1, 0);
        }

        short[] track = UiForm.getBounds(31, 7);
        track[0] -= UiForm.offsetX;
        track[1] -= UiForm.offsetY;

        awardPages = itemGroups[awardTab].length % 3 == 0 ? (byte) (itemGroups[awardTab].length / 3) : (byte) ((itemGroups[awardTab].length / 3) + 1);
        if (awardPages > 1) {
            byte page = (byte) ((arrowY - track[1]) * awardPages / track[3]);
            if (page <= awardPages) {
                awardPage = page;
            }

            graphics.drawImage(arrowImage, arrowX, arrowY, 20);
        }
    }

    /**
     * Skills input for frame 4. The lack dialog takes 0x10000 to buy skill points and back to
     * close. On the grid, keys 1 and 2 step by one within 0..9, and keys 4 and 8 jump by five;
     * confirm opens the popup on button 1. The popup offers detail (0), learn (1) and hotkey
     * assignment (2, for enabled skills only).
     */
    public static final void updateSkillInput() {
        if (showLackDialog) {
            if (KeyInput.isPressed(0x10000)) {
                PurchaseScreen.startPurchase((byte) 3, PurchaseScreen.defaults[3]);
            } else if (KeyInput.isPressed(0x20000)) {
                showLackDialog = false;
            }
        } else {
            switch (skillMode) {
                case 0:
                    if (KeyInput.isPressed(0x50000) || KeyInput.isPressed(2)) {
                        skillMode = 1;
                        skillIndex = 0;
                    } else if (KeyInput.isPressed(0x20000)) {
                        setFrame(0);
                    }
                    break;
                case 1:
                    switch (skillSub) {
                        case 0:
                            if (KeyInput.isPressed(0x50000)) {
                                skillSub = 1;
                                skillPage = 0;
                                skillButton = 1;
                            } else if (KeyInput.isPressed(1)) {
                                if (--skillIndex == -1) {
                                    skillIndex = 0;
                                }
                            } else if (KeyInput.isPressed(2)) {
                                skillIndex = skillIndex < 9 ? (byte) (skillIndex + 1) : skillIndex;
                            } else if (KeyInput.isPressed(4)) {
                                if (skillIndex >= 5) {
                                    skillIndex = (byte) (skillIndex - 5);
                                }
                            } else if (KeyInput.isPressed(8)) {
                                if (skillIndex < 5) {
                                    skillIndex = (byte) (skillIndex + 5);
                                }
                            } else if (KeyInput.isPressed(0x20000)) {
                                resetSelection();
                                CGame.setState((byte) 4);
                            }
                            break;
                        case 1:
                            switch (skillPage) {
                                case 0:
                                    if (KeyInput.isPressed(1)) {
                                        skillButton = skillButton > 0 ? (byte) (skillButton - 1) : skillButton;
                                        skillStats = new short[2];
                                    } else if (KeyInput.isPressed(2)) {
                                        skillButton = skillButton < 2 ? (byte) (skillButton + 1) : skillButton;
                                        skillStats = new short[2];
                                    } else if (KeyInput.isPressed(0x50000)) {
                                        switch (skillButton) {
                                            case 0:
                                                skillPage = 1;
                                                UiForm.resetCounters();
                                                break;
                                            case 1:
                                                if (CGame.players[0].mainSlots[skillIndex].enabled) {
                                                    CGame.tipText = "Enable skills now!";
                                                    CGame.tipShowing = true;
                                                } else if (CGame.players[0].mainSlots[skillIndex].tryLevelUp()) {
                                                    for (int i = 0; i < PlayerCharacter.skillSlots.length; i++) {
                                                        if (PlayerCharacter.skillSlots[i] == -1) {
                                                            PlayerCharacter.skillSlots[i] = PlayerCharacter.skillIds[skillIndex];
                                                            break;
                                                        }
                                                    }
                                                    CGame.tipText = new StringBuffer().append("Enable skills now!").append("").toString();
                                                    CGame.tipShowing = true;
                                                    skillSub = 0;
                                                } else {
                                                    CGame.tipShowing = true;
                                                    skillSub = 0;
                                                    CGame.tipText = "Lack of skill points!";
                                                    CGame.tipShowing = true;
                                                }
                                                break;
                                            case 2:
                                                if (CGame.players[0].mainSlots[skillIndex].enabled) {
                                                    skillPage = 4;
                                                } else {
                                                    CGame.tipText = "Skill haven't opened.";
                                                    CGame.tipShowing = true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (KeyInput.isPressed(0x20000)) {
                                        skillSub = 0;
                                    }
                                    break;
                                case 1:
                                    // Detail paging moves only onto neighbouring enabled skills.
                                    if (KeyInput.isPressed(4)) {
                                        if (skillIndex > 0 && CGame.players[0].mainSlots[skillIndex - 1].enabled) {
                                            skillIndex--;
                                        }
                                    } else if (KeyInput.isPressed(8)) {
                                        if (skillIndex < 9 && CGame.players[0].mainSlots[skillIndex + 1].enabled) {
                                            skillIndex++;
                                        }
                                    } else if (KeyInput.isPressed(0x20000)) {
                                        skillPage = 0;
                                    }
                                    break;
                                case 3:
                                    if (KeyInput.isPressed(0x50000)) {
                                        CGame.players[0].mainSlots[skillIndex].resetLevel();
                                        skillSub = 0;
                                    } else if (KeyInput.isPressed(0x20000)) {
                                        skillSub = 0;
                                    }
                                    break;
                                case 4:
                                    if (KeyInput.isPressed(1)) {
                                        skillSel--;
                                        if (skillSel < 0) {
                                            skillSel = 0;
                                        }
                                    } else if (KeyInput.isPressed(2)) {
                                        skillSel++;
                                        if (skillSel > 3) {
                                            skillSel = 3;
                                        }
                                    }

                                    // Assigning clears the skill from any slot it already holds,
                                    // then writes it into slot skillSel and stores skillSel in the
                                    // skill's maxLevel field.
                                    if (KeyInput.isPressed(0x50000)) {
                                        int slotIndex = -1;

                                        for (int i = 0; i < PlayerCharacter.skillSlots.length; i++) {
                                            if (PlayerCharacter.skillSlots[i] == PlayerCharacter.skillIds[skillIndex]) {
                                                slotIndex = i;
                                                break;
                                            }
                                        }

                                        if (slotIndex != -1) {
                                            PlayerCharacter.skillSlots[slotIndex] = -1;
                                        }

                                        skillMode = 1;
                                        skillSub = 0;
                                        PlayerCharacter.skillSlots[skillSel] = PlayerCharacter.skillIds[skillIndex];
                                        CGame.player.mainSlots[skillIndex].maxLevel = skillSel;
                                        CGame.tipText = "Successful Setting";
                                        CGame.tipShowing = true;
                                    }
                                    if (KeyInput.isPressed(0x20000)) {
                                        skillMode = 1;
                                        skillSub = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (KeyInput.isPressed(0x50000)) {
                        if (CGame.players[0].mainSlots[skillIndex].tryLevelUp()) {
                            CGame.tipText = "Study Finished,this skill can be used now!";
                        } else {
                            CGame.tipText = "Lack of skill points!";
                        }
                        skillMode = 1;
                        CGame.tipShowing = true;
                    } else if (KeyInput.isPressed(0x20000)) {
                        skillMode = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Result paint for frame 17. Step 1 reveals lines as animTick passes 10, 20, 30 and 40; at 40,
     * canRevive is set, which lets updateResult accept confirm. The time shown is battleScore
     * times frameMillis in milliseconds: 2400 × 50 = 120000 ms, shown as 2 minutes 0 seconds.
     */
    private static void paintResult(Graphics graphics) {
        switch (resultState) {
            case 0:
                if (HitTest.playIntro(graphics, 17, 0, 0, 0, 10)) {
                    resultState = 1;
                }
                break;
            case 1:
                paintFrame(graphics, 17);
                animTick++;

                if (animTick > 10) {
                    UiForm.drawUiTextAnim(graphics, new StringBuffer().append(CGame.players[0].maxCombo).append("Combo").toString(), 17, 2, 20, 62203, -1, 0);
                }

                if (animTick > 20) {
                    int seconds = (int) (CGame.players[0].battleScore * CGame.frameMillis / 1000L);
                    UiForm.drawUiTextAnim(graphics, new StringBuffer().append(seconds / 60).append(GameStrings.minuteUnit).append(seconds % 60).append(GameStrings.secondUnit).toString(), 17, 3, 20, 62203, -1, 0);
                }

                if (animTick > 30) {
                    if (CGame.players[0].damageTaken == 0) {
                        UiForm.drawUiTextAnim(graphics, "No Hurt", 17, 4, 20, 62203, -1, 0);
                    } else {
                        UiForm.drawUiTextAnim(graphics, new StringBuffer().append(CGame.players[0].damageTaken).append("").toString(), 17, 4, 20, 62203, -1, 0);
                    }
                }

                if (animTick > 40) {
                    UiForm.drawUiTextAnim(graphics, new StringBuffer().append("Level").append(level).toString(), 17, 5, 20, 62203, -1, 0);
                    canRevive = true;
                }
                break;
            case 3:
                if (HitTest.playIntro(graphics, 18, 0, 0, 13, 0)) {
                    resultState = 4;
                }
                break;
            case 4:
                paintFrame(graphics, 18);
                UiForm.drawFx(graphics, 18, rewardChoice + 2);
                break;
            case 5:
                if (shownReward != null) {
                    paintFrame(graphics, 25);
                    UiForm.drawUiTextAnim(graphics, "Get awards", 25, 3, 17, 62203, -1, 0);
                    UiForm.drawUiTextAnim(graphics, shownReward.getFullDescription(true), 25, 4, 20, 62203, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enter handler for the options frame 7. It focuses row 0 and, when music is off, sets the
     * music slider to 0.
     */
    public static final void initOptions() {
        menuMode = 1;
        subAction = 0;
        subAction = 0;
        helpSel = 0;
        if (!CGame.musicOn) {
            MusicManager.defaultLoops = 0;
        }
    }

    /**
     * Achievement list: the titles of rows listOffset to listOffset + 2, then the description and
     * reward of the selected row. infoText is reused as scratch storage.
     */
    private static void paintChatRow(Graphics graphics) {
        paintFrame(graphics, 6);
        HitTest.drawPager(graphics, 6, 21, listOffset, 11);
        HitTest.drawNumber(graphics, CGame.players[0].stats[10], 6, 20, true);
        UiForm.drawFx(graphics, 6, listCursor + 12);

        for (int i = 0; i < 3; i++) {
            infoText = Achievements.getTitle((byte) (listOffset + i));
            short[] bounds = UiForm.getBounds(6, i + 12);
            Painter.drawWrappedText(graphics, infoText, 2, bounds[0] - UiForm.offsetX, (bounds[1] - UiForm.offsetY) + 3, bounds[2], bounds[3], 17, 62203, -1);
        }

        infoText = null;
        infoText = Achievements.getDescription((byte) (listCursor + listOffset));

        UiForm.drawUiTextAnim(graphics, infoText, 6, 18, 20, 62203, -1, 0);

        infoText = null;
        infoText = Achievements.getReward((byte) (listCursor + listOffset));

        UiForm.drawUiTextAnim(graphics, infoText, 6, 19, 20, 62203, -1, 0);
    }

    private static void paintDialogText(Graphics g) {
        paintFrame(g, 29);
        UiForm.drawUiTextAnim(g, infoText, 29, 4, 20, 62203, -1, 0);
    }

    /**
     * Options input for frame 7. While row 4 is selected and Warehouse.delayTimer is positive,
     * input waits. Rows move by one, and the horizontal keys switch within the pairs 2/3 and 4/5.
     * Confirm opens the row's action: 0 statistics, 1 achievements, 2–3 combo, 4–5 sound, 6–7
     * music, 8 main menu, 9 help picture. Each action's dialog then applies the choice of the row
     * that opened it.
     */
    public static final void updateOptions() {
        if (helpSel == 4 && Warehouse.delayTimer > 0) {
            return;
        }

        switch (menuMode) {
            case 1:
                switch (subAction) {
                    case 0:
                        if (KeyInput.isPressed(1)) {
                            helpSel = (byte) (helpSel - 1 < 0 ? 0 : (helpSel - 1));

                            while (optionElements[helpSel] == -1) {
                                helpSel = (byte) (helpSel - 1 < 0 ? 0 : (helpSel - 1));
                            }
                        } else if (KeyInput.isPressed(2)) {
                            helpSel = helpSel < optionElements.length - 1 ? (byte) (helpSel + 1) : helpSel;

                            while (optionElements[helpSel] == -1) {
                                helpSel = helpSel < optionElements.length - 1 ? (byte) (helpSel + 1) : helpSel;
                            }
                        } else if (KeyInput.isPressed(8)) {
                            if (helpSel == 2 || helpSel == 4) {
                                helpSel++;
                            }
                        } else if (KeyInput.isPressed(4)) {
                            if (helpSel == 3 || helpSel == 5) {
                                helpSel--;
                            }
                        } else if (KeyInput.isPressed(0x20000)) {
                            resetSelection();
                            CGame.setState((byte) 4);
                        } else if (KeyInput.isPressed(0x50000)) {
                            switch (helpSel) {
                                case 0:
                                    subAction = 6;
                                    buildStatsText();
                                    break;
                                case 1:
                                    subAction = 5;
                                    clearInfo();
                                    break;
                                case 2:
                                case 3:
                                    subAction = 3;
                                    break;
                                case 4:
                                case 5:
                                    subAction = 7;
                                    break;
                                case 6:
                                case 7:
                                    subAction = 8;
                                    break;
                                case 8:
                                    subAction = 4;
                                    break;
                                case 9:
                                    helpImage = GameUtils.loadImageIfMissing("help", helpImage);
                                    showHelpImage = true;
                                    subAction = 9;
                                    break;
                                default:
                                    break;
                            }
                        } else if (KeyInput.isPressed(0x20000)) {
                            menuMode = 0;
                            helpSel = -1;
                        }
                        break;
                    case 2:
                        if (KeyInput.isPressed(0x50000)) {
                            if (helpSel == 4) {
                                Battlefield.assistOn = true;
                                subAction = 0;
                            } else if (helpSel == 5) {
                                Battlefield.assistOn = false;

                                if (CGame.player.pet != null) {
                                    CGame.player.pet.setState((short) 1);
                                }

                                subAction = 0;
                            }
                        } else if (KeyInput.isPressed(0x20000)) {
                            subAction = 0;
                        }
                        break;
                    case 3:
                        if (KeyInput.isPressed(0x50000)) {
                            if (helpSel == 2) {
                                CGame.comboOn = true;
                                subAction = 0;
                            } else if (helpSel == 3) {
                                CGame.comboOn = false;
                                subAction = 0;
                            }
                        } else if (KeyInput.isPressed(0x20000)) {
                            subAction = 0;
                        }
                        break;
                    case 4:
                        // Returning to the main menu sets game state 2 and starts a LoaderThread.
                        if (KeyInput.isPressed(0x50000)) {
                            CGame.setState((byte) 2);
                            new LoaderThread().start();
                        } else if (KeyInput.isPressed(0x20000)) {
                            subAction = 0;
                        }
                        break;
                    case 5:
                        updateScrollList();
                        break;
                    case 6:
                        updateInfoPanel();
                        break;
                    case 7:
                        if (KeyInput.isPressed(0x50000)) {
                            if (helpSel == 4) {
                                CGame.soundOn = true;
                            } else {
                                CGame.soundOn = false;
                                CGame.sound.playPickupSound();
                            }
                            subAction = 0;
                        } else if (KeyInput.isPressed(0x20000)) {
                            subAction = 0;
                        }
                        break;
                    case 8:
                        if (KeyInput.isPressed(0x50000)) {
                            if (helpSel == 6) {
                                CGame.musicOn = true;
                                CGame.playMusic();
                            } else {
                                CGame.musicOn = false;
                                MusicManager.stopBackground(0);
                            }
                            subAction = 0;
                        } else if (KeyInput.isPressed(0x20000)) {
                            subAction = 0;
                        }
                        break;
                    case 9:
                        if (KeyInput.isPressed(0x20000)) {
                            subAction = 0;
                            // The help picture is released here and reloaded on the next visit.
                            helpImage = null;
                            showHelpImage = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lottery paint. Until the bar fills, each paint widens it by one and picks a random
     * candidate, so the last pick is what updateLottery grants. lotteryPool must not be empty.
     */
    private static void paintLottery(Graphics g) {
        if (lotteryTick < CGame.progressImage.getWidth()) {
            lotteryTick++;
            lotteryItem = lotteryPool[GameUtils.randomBelow(lotteryPool.length)];
        }

        paintFrame(g, 19);
        UiForm.drawUiTextAnim(g, lotteryTick < CGame.progressImage.getWidth() ? "Please wait." : new StringBuffer().append("You have got").append(lotteryItem.getKey()).toString(), 19, 2, 0, 62203, -1, 0);
        HitTest.drawIcon(g, 19, 3, lotteryItem.getLevel());

        short[] bounds = UiForm.getBounds(19, 4);
        g.drawRegion(CGame.progressImage, 0, 0, lotteryTick, CGame.progressImage.getHeight(), 0, bounds[0] - UiForm.offsetX, bounds[1] - UiForm.offsetY, 0);
        UiForm.drawUiTextAnim(g, lotteryItem.getKey(), 19, 5, 17, 62203, -1, 0);
    }

    /**
     * Runs the current frame's leave handler without switching frames, for when the menu is closed
     * from outside. frameId stays unchanged, so a later setFrame to the same id will not run the
     * leave handler again.
     */
    public static final void leaveFrame() {
        onFrameLeave(FrameManager.frameId);
        listCursor = 0;
        listOffset = 0;
    }

    /**
     * Enter handler for the exchange frame 16. Its items come from Item2.listOf(7) and are matched
     * row by row with exchangePrices.
     */
    public static final void initExchange() {
        itemList = null;

        itemList = Item2.listOf((byte) 7);

        listCursor = 0;
        listOffset = 0;
        showLackDialog = false;
    }

    public static final void resetExchange() {
        itemList = null;
        listCursor = 0;
        listOffset = 0;
        exchangeCursor = 0;
        showLackDialog = false;
        exchangeLocked = false;
        UiForm.resetCounters();
    }

    /**
     * Exchange input for frame 16. In the confirm dialog, 0x10000 charges the row's price in
     * goldCoins and grants the item; in the lack dialog, it opens the coin purchase. Back goes to
     * the guild menu when returnToMenu is set, otherwise to the previous state. Up and down scroll
     * five visible rows over 20, with the offset from 0 to 15.
     */
    public static final void updateExchange() {
        if (confirmExchange) {
            if (KeyInput.isPressed(0x10000)) {
                CGame.goldCoins -= exchangePrices[listCursor + listOffset];
                CGame.tipText = exchangeOkMsg;
                CGame.tipShowing = true;

                confirmExchange = false;

                if (itemList[listCursor + listOffset].getType() == 0) {
                    CGame.player.addItemToStore(itemList[listCursor + listOffset], true);
                } else {
                    CGame.player.storeItem(itemList[listCursor + listOffset], true);
                }

            } else if (KeyInput.isPressed(0x20000)) {
                confirmExchange = false;
            }

            return;
        }

        if (showLackDialog) {
            if (KeyInput.isPressed(0x10000)) {
                PurchaseScreen.startPurchase((byte) 2, PurchaseScreen.defaults[2]);
            } else if (KeyInput.isPressed(0x20000)) {
                showLackDialog = false;
            }
            return;
        }

        if (KeyInput.isPressed(0x20000)) {
            resetExchange();

            if (returnToMenu) {
                FrameManager.setFrame(28);
                returnToMenu = false;
            } else {
                CGame.setState(CGame.previousState);
            }

        }

        if (KeyInput.isPressed(1)) {
            if (listCursor <= 0) {
                listOffset--;

                if (listOffset < 0) {
                    listOffset = 0;
                }
            } else {
                listCursor--;
            }

            exchangeCursor = exchangeCursor - 1 >= 0 ? (exchangeCursor - 1) : 0;

        } else if (KeyInput.isPressed(2)) {
            if (listCursor >= visibleRows - 1) {
                listOffset++;

                if ((listOffset + visibleRows) > exchangePrices.length) {
                    listOffset = exchangePrices.length - visibleRows;
                }
            } else {
                listCursor++;
            }

            exchangeCursor = exchangeCursor + 1 > exchangePrices.length - 1 ? (exchangePrices.length - 1) : exchangeCursor + 1;

        } else if (KeyInput.isPressed(0x50000)) {
            // With too few coins, the buy-coins dialog opens only when gameVars[44] is non-zero
            // and exchangeLocked is clear; otherwise a failure tip is shown.
            if (CGame.goldCoins < exchangePrices[listCursor + listOffset]) {
                if ((CGame.gameVars[44] != 0) && !exchangeLocked) {
                    showLackDialog = true;
                } else {
                    CGame.tipShowing = true;
                    CGame.tipText = exchangeFailMsg;
                }
            } else {
                confirmExchange = true;
            }
        }
    }

    /**
     * Pulls the lowest queued award, but only when no award is active, the game is in state 4, and
     * CodePrompt is not initialized.
     */
    public static final void checkAwards() {
        if (activeAward < 0 && CGame.gameState == 4 && !CodePrompt.initialized) {
            for (int i = 0; i < pendingAwards.length; i++) {
                if (pendingAwards[i] > -1) {
                    showAward(pendingAwards[i]);
                    pendingAwards[i] = -1;
                    return;
                }
            }
            return;
        }
    }

    public static final void clearAward() {
        activeAward = -1;
        awardPending = false;
    }

    /**
     * Frame 0 input. Two combined masks move the tab cursor, with clamping. A tab change runs the
     * old tab frame's leave handler and then the new one's enter handler, so the preview's data is
     * ready. 262144 opens the selected tab as its own frame (tab 0 has no such case), and back
     * leaves the menu.
     */
    public static final void updateMenuCursor() {
        if (KeyInput.isPressed(65) || KeyInput.isPressed(260)) {
            mainTabCursor = (byte) (mainTabCursor - 1 < 0 ? 0 : mainTabCursor - 1);
            if (mainTab != mainTabCursor) {
                onFrameLeave(tabFrames[mainTab]);
                mainTab = mainTabCursor;
                onFrameEnter(tabFrames[mainTab]);
            }
        } else if (KeyInput.isPressed(1032) || KeyInput.isPressed(4098)) {
            mainTabCursor = (byte) (mainTabCursor + 1 > 3 ? 3 : mainTabCursor + 1);
            if (mainTab != mainTabCursor) {
                onFrameLeave(tabFrames[mainTab]);
                mainTab = mainTabCursor;
                onFrameEnter(tabFrames[mainTab]);
            }
        }
        if (KeyInput.isPressed(262144)) {
            switch (mainTab) {
                case 1:
                    setFrame(2);
                    break;
                case 2:
                    setFrame(4);
                    break;
                case 3:
                    setFrame(7);
                    break;
                default:
                    break;
            }
        }
        if (KeyInput.isPressed(0x20000)) {
            resetSelection();
            CGame.setState((byte) 4);
        }
    }
}
