/*
 * Runs an in-game purchase screen for six purchase indexes. The constructor reads prices, texts,
 * links and other tables from a packed resource, fills placeholders in the offer texts and
 * restores saved purchase flags from a record store. startPurchase selects an index and opens
 * state 0, and update then reacts to lastKey, set through setLastKey and handleTouch. It moves
 * through states 0 to 4, sends an SMS through PlayPhone in state 1, marks the index purchased on
 * success and later calls grantReward, or calls resetPurchase on decline or failure. saveProgress
 * and loadProgress write and read one record in the same field order, and paint draws the
 * background plus a thank-you banner in state 2.
 */
package unnamed;

import com.garsario.framework.plugin.cz.LTCharge;

import game.CGame;
import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import lt.resource.GRAS;
import lt.fenrania.playphone.PlayPhone;

public final class PurchaseScreen {
    public static int mode;
    private static DeviceInfo deviceInfo;
    public static LTCharge charge;
    public static String versionCode;
    public static Image activityImage;
    /**
     * limits[0] is the unit size that buildTexts divides prices by.
     */
    public static int[] limits;
    public static String[] keyParts;
    public static boolean[] unlocked;
    /**
     * One pair per price, filled by buildTexts with the unit count and the per-unit amount written
     * into the matching text.
     */
    public static int[][] slotCounts;
    public static int[][][] nestedCounts;
    public static String sizeText;
    public static int[] prices;
    public static String[] encodedNames;
    public static int[] thresholds;
    public static String[] names;
    public static String[] prefixes;
    public static String[] contents;
    public static String[] suffixes;
    public static String[] extras;
    public static String[] texts;
    public static String[] links;
    public static String[] smsTexts;
    private static String resourcePath = "/bin/l1.bin";
    /**
     * Set from DeviceInfo's format flag; switches buildTexts and buildContents to their
     * alternative layouts.
     */
    private static boolean altFormat = false;
    public static short progress = 0;
    public static final String[] blanks = {"", "",
                                           "", "", "",
                                           ""};
    public static final boolean[] defaults =
            {true, false, false, false, true, false};
    /**
     * Index of the purchase in progress, used for prices, texts, smsTexts, purchased and counters
     * and by the reward switches.
     */
    public static byte selected = 0;
    /**
     * purchased and counters are both persisted by saveProgress, and their length of six fixes
     * part of the record layout.
     */
    public static boolean[] purchased = new boolean[6];
    public static byte[] counters = new byte[6];
    private static String storeName = "";
    private static int points = 0;
    /**
     * keyFirst and keySelect are the key codes that handleTouch passes to CGame.keyPressed and
     * that update compares with lastKey. keyFirst accepts in state 0, while keySelect declines
     * there, confirms in states 2 and 4, and also scrolls.
     */
    private static int keyFirst = 6;
    private static int keySelect = 7;
    public static short paid = 0;
    public static String defaultUrl = null;
    /**
     * 0 waits for a choice, 1 sends and polls the SMS, 2 shows the thank-you banner, 3 falls back
     * through resetPurchase, and 4 returns to state 0 on keySelect.
     */
    public static int screenState = 0;
    /**
     * Lets update send the SMS only on the first update in state 1; it is set back to true
     * whenever a new attempt may start.
     */
    public static boolean smsPending = true;
    public static int lastKey = 0;
    /**
     * When scrollMax is positive, scrollOffset ranges from -scrollMax to 0 and scroll handles key
     * 1 and keySelect before the state switch.
     */
    public static int scrollMax;
    public static int scrollOffset;
    
    /**
     * STATIC INITIALIZER
     */
    static
    {
        String[] ss = {"", "", "", ""};
       
        scrollMax = 0;
        scrollOffset = 0;
    }

    public PurchaseScreen()
    {
        deviceInfo = new DeviceInfo(CMIDlet.instance);
        
        altFormat = deviceInfo.getFormatFlag() == 1;
        
        // Order matters: loadResources fills the tables that buildContents and buildTexts rewrite,
        // and buildTexts needs limits, prices, slotCounts and suffixes already in place.
        loadResources();
        buildContents();
        loadProgress();
        buildTexts();
        charge = LTCharge.getInstance();
    }

    /**
     * Each byte of text is XORed with every key byte in turn, so the result equals text XORed with
     * one byte, the XOR of all key bytes. For key bytes 0x01 and 0x03, every text byte is flipped
     * by 0x02. Bytes use the platform default encoding both ways.
     */
    private static final String xorDecode(String text, String key)
    {
        byte[] bytes = text.getBytes();
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < bytes.length; i++)
            for (int j = 0; j < keyBytes.length; j++)
                bytes[i] = (byte) (keyBytes[j] ^ bytes[i]);

        return new String(bytes);
    }

    public static final void saveProgress()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, false);
        }
        catch (Exception e)
        {}

        // A missing store is created with a one-byte placeholder, so that record 1, the first ID
        // RMS assigns, exists for setRecord below.
        if (store == null)
        {
            try
            {
                store = RecordStore.openRecordStore(storeName, true);
                byte[] firstRecord = {0};
                store.addRecord(firstRecord, 0, 1);
            }
            catch (Exception e)
            {}

        }
        
        try
        {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            
            try
            {
                // Record layout, 21 bytes: six purchased booleans, extraUnlocked, progress as a
                // short, six counter bytes, points as an int and paid as a short. loadProgress
                // reads the same order, so any change must be made in both.
                for (byte i = 0; i < purchased.length; i++)
                {
                    out.writeBoolean(purchased[i]);
                }
                
                out.writeBoolean(CGame.extraUnlocked);
                out.writeShort(progress);
                
                for (int i = 0; i < 6; i++)
                {
                    byte counter = counters[i];
                    out.writeByte(counter);
                }
                
                out.writeInt(points);
                out.writeShort(paid);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            out.close();
            byte[] data = bytesOut.toByteArray();
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            bytesOut.close();
            
        }
        catch (Exception e)
        {
            // Failures here, including a store that could not be opened, are only printed.
            e.printStackTrace();
        }
    }

    public static final void startPurchase(byte index, boolean flag)
    {
        if (activityImage == null)
            activityImage = GameUtils.loadImageIfMissing("activity", activityImage);
        
        PurchaseScreen.selected = index;
        KeyInput.reset();
        KeyInput.lastValue = 0;
        scrollOffset = 0;
        smsPending = true;
        // The price and offer text of the selected index go to the charge plugin before state 0 is
        // shown.
        charge.setPrice(prices[PurchaseScreen.selected], texts[PurchaseScreen.selected]);
        setScreenState(0, texts[PurchaseScreen.selected], true, true);
        
        // For indexes flagged unlocked in the resource, saved progress is reloaded and the screen
        // jumps to game state 19; when flag is false, that index's counter is also reset to 0.
        if (unlocked[PurchaseScreen.selected])
        {
            loadProgress();
            
            if (unlocked[PurchaseScreen.selected])
            {
                if (flag)
                {
                    CGame.setState((byte) 19);
                    
                    if (PurchaseScreen.selected == 0)
                    {
                    }
                }
                else
                {
                    counters[PurchaseScreen.selected] = 0;
                    CGame.setState((byte) 19);
                }
            }
        }
    }

    public static final void openLink(int i)
    {
        try
        {
            // Entries that started with '#' were stored as null by loadResources, so for them this
            // call throws and ends in the catch block; other entries go to platformRequest.
            if (!links[i].startsWith("#"))
                CMIDlet.instance.platformRequest(links[i]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static final void setScreenState(int state, String text, boolean flag1, boolean flag2)
    {
        // Only the state number is stored; text and both flags are not used.
        screenState = state;
    }

    public static final void handleTouch(CGame game, int x, int y)
    {
        // Touches become key presses: in state 2 any touch counts as keySelect; otherwise a touch
        // inside CGame.softKeyRects[1] is keySelect and any other touch is keyFirst.
        if (PurchaseScreen.screenState == 2)
        {
            game.keyPressed(keySelect);
        }
        else if(GameUtils.pointInRect(x, y, CGame.softKeyRects[1]))
        {
            game.keyPressed(keySelect);
        }
        else
        {
            game.keyPressed(keyFirst);
        }
    }

    public static final void paint(Graphics graphics, short x, short y)
    {
        UiForm.textSlot = 0;
        
        if (activityImage == null)
            activityImage = GameUtils.loadImageIfMissing("activity", activityImage);
        
        // Anchor 20 is TOP|LEFT. The banner strings use 17, TOP|HCENTER, centred at x 200 over a
        // 400-pixel band from y 120 to 160.
        graphics.drawImage(activityImage, 0, 0, 20);
        
        if (PurchaseScreen.screenState == 2)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 120, 400, 40);
            graphics.setColor(0xff00);
            graphics.drawLine(0, 119, 400, 119);
            graphics.drawLine(0, 160, 400, 160);
            graphics.setColor(0xffffff);
            graphics.drawString("Thank you for your purchase, ", 200, 120, 17);
            graphics.drawString("it will arrive shortly.", 200, 142, 17);
        }
    }

    private static boolean scroll(int key)
    {
        // Key 1 moves up by 10, clamped at 0: offset -25 becomes -15, and -5 becomes 0 since -5 +
        // 10 is not below 0. keySelect moves down by 10, clamped at -scrollMax: with scrollMax 40,
        // offset -35 becomes -40 because 35 >= 30. Only these two keys return true.
        int changed = 0;
        if (key == 1)
        {
            if (scrollOffset + 10 < 0)
                changed = scrollOffset + 10;
            
            scrollOffset = changed;
            changed = 1;
        }
        else if (key == keySelect)
        {
            scrollOffset = -scrollOffset >= scrollMax - 10 ? -scrollMax : scrollOffset - 10;
            changed = 1;
        }
        
        return changed != 0;
    }

    public static final void loadProgress()
    {
        int i = 0;
        RecordStore store = null;
        
        // Reads the layout written by saveProgress. A missing store changes nothing, and a read
        // failure keeps the fields read so far, leaves the rest as they were and skips the closes.
        try
        {
            store = RecordStore.openRecordStore(storeName, false);
        }
        catch (Exception e)
        {}
        
        if (store != null)
        {
            try
            {
                byte[] data = store.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                
                for (int j = 0; j < purchased.length; j++)
                {
                    purchased[j] = stream.readBoolean();
                }
                
                CGame.extraUnlocked = stream.readBoolean();
                progress = stream.readShort();
                
                for (; i < 6; i++)
                    counters[i] = stream.readByte();
                
                points = stream.readInt();
                paid = stream.readShort();
                stream.close();
                store.closeRecordStore();
            }
            catch (Exception e)
            {}
            
        }
    }

    public static final void setLastKey(int key)
    {
        // Negative key codes are stored as their absolute value, and input is reset so the masks
        // start clean after each key.
        lastKey = Math.abs(key);
        KeyInput.reset();
    }

    public static final void buildTexts()
    {
        // A non-positive limits[0] leaves texts untouched. Each pass also appends suffixes[0] to
        // every text, so running it again would append it twice.
        if (limits[0] > 0)
        {
            // replace the S, N and P placeholders in each text
            for (int i = 0; i < texts.length; i++)
            {
                // Alternative format: S and P both get the price's first digit and N gets 1, with
                // slotCounts holding 1 and the full price. Example: price 30 gives '3', '1', '3'
                // and {1, 30}.
                if (altFormat)
                {
                    // Only the first character of each number is written into the text, so a price
                    // above 9 appears as its leading digit.
                    char c = ("" + prices[i]).charAt(0);
                    texts[i] = texts[i].replace('S', c);
                    char c1 = ("" + 1).charAt(0);
                    texts[i] = texts[i].replace('N', '1');
                    slotCounts[i][0] = 1;
                    int n = prices[i];
                    char c2 = ("" + n).charAt(0);
                    texts[i] = texts[i].replace('P', c2);
                    slotCounts[i][1] = n;
                    texts[i] = new StringBuffer().append(texts[i]).append(suffixes[0]).toString();
                    System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(texts[i]).toString());
                }
                else
                {
                    char c3 = ("" + prices[i]).charAt(0);
                    texts[i] = texts[i].replace('S', c3);
                    int k;
                    
                    // The price is split into units of limits[0]. Price 30 with limit 10 gives N
                    // '3', P '1' and slotCounts {3, 10}, while a price of 5 below the limit gives
                    // N '1', P '5' and {1, 5}. Integer division drops any remainder, so 35 also
                    // gives 3 units.
                    if (prices[i] < limits[0])
                        k = 1;
                    else
                        k = prices[i] / limits[0];
                    
                    char c4 = ("" + k).charAt(0);
                    texts[i] = texts[i].replace('N', c4);
                    slotCounts[i][0] = k;
                    int n1;
                    
                    if (prices[i] < limits[0])
                        n1 = prices[i];
                    else
                        n1 = limits[0];
                    
                    char c5 = ("" + n1).charAt(0);
                    texts[i] = texts[i].replace('P', c5);
                    slotCounts[i][1] = n1;
                    texts[i] = new StringBuffer().append(texts[i]).append(suffixes[0]).toString();
                    System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(texts[i]).toString());
                }
            }
        }
    }

    public static final void clearImage()
    {
        activityImage = null;
    }

    public static final void update()
    {
        // Scrolling takes priority: with scrollMax positive, key 1 and keySelect are consumed by
        // scroll and do not reach the state switch, and lastKey is not cleared.
        if (scrollMax <= 0 || !scroll(lastKey))
        {
            switch (PurchaseScreen.screenState)
            {
            case 0:
            {
                if (lastKey == keyFirst)
                {
                    setScreenState(1, null, false, false);
                    setLastKey(0);
                }
                else if (lastKey == keySelect)
                {
                    setLastKey(0);
                    resetPurchase();
                }
                break;
            }
            case 1:
            {
                if (smsPending)
                {
                    PlayPhone.sendSMS();
                    smsPending = false;
                }
                
                // Polled every update: 100 marks the index purchased and shows state 2, 101 moves
                // to state 3, and any other value keeps waiting in state 1.
                int smsState = PlayPhone.getSMSstate();
                
                if (smsState == 100)
                {
                    // Only the in-memory flag is set here; it reaches the record store through a
                    // later saveProgress, which grantReward calls for indexes 0, 4 and 5.
                    purchased[selected] = true;
                    setScreenState(2, smsTexts[selected], false, true);
                    smsPending = true;
                }
                else if (smsState == 101)
                {
                    setScreenState(3, "", false, true);
                    smsPending = true;
                }
                break;
            }
            case 2:
            {
                if (lastKey == keySelect)
                {
                    setLastKey(0);
                    grantReward();
                }
                break;
            }
            case 3:
            {
                setLastKey(0);
                resetPurchase();
                break;
            }
            case 4:
            
            {
                if (lastKey == keySelect)
                {
                    smsPending = true;
                    setScreenState(0, texts[selected], true, true);
                    setLastKey(0);
                }
                break;
            }
            default:
                break;
            }
            
        }
    }

    public static final void grantReward()
    {
        switch (PurchaseScreen.selected)
        {
        case 0:
        {
            // Index 0 saves the current slot, sets game variable 16 to 2 and paid to 1 and
            // persists them. It then returns to game state 2 if that was the previous state, and
            // to 4 otherwise.
            SaveSlotManager.save("", SaveSlotManager.selectedSlot);
            CGame.gameVars[16] = 2;
            paid = 1;
            saveProgress();
            
            if (CGame.previousState == 2)
                CGame.setState((byte) 2);
            else
                CGame.setState((byte) 4);
            break;
        }
        case 1:
        {
            // Index 1 sets a 600 cooldown, swaps player flags and gives 10 of item (1, 0) and 5 of
            // item (1, 1) to the first player. It then copies stats 3 and 5 into stats 2 and 4 and
            // moves to game state 4.
            PlayerCharacter.actionCooldown = 600;
            CGame.player.clearFlag(8192);
            CGame.player.addFlag(16);
            CGame.player.addFlag(8);
            CGame.player.setState((short) 0);
            Item2 item1 = Item2.create((short) 1, (short) 0);
            CGame.players[0].giveItems(item1, 10, false);
            Item2 item2 = Item2.create((short) 1, (short) 1);
            CGame.players[0].giveItems(item2, 5, false);
            CGame.player.stats[2] = CGame.player.stats[3];
            CGame.player.stats[4] = CGame.player.stats[5];
            CGame.setState((byte) 4);
            break;
        }
        case 2:
        {
            // Index 2 adds 2000 gold, picks frame 16 or 28 by returnToMenu, saves to slot 1 and
            // returns to the previous state.
            CGame.goldCoins += 2000;
            
            if (FrameManager.returnToMenu)
                FrameManager.setFrame(16);
            else
                FrameManager.setFrame(28);
            
            SaveSlotManager.save("", 1);
            CGame.setState(CGame.previousState);
            break;
        }
        case 3:
        {
            CGame.player.stats[11] += 15;
            CGame.setState(CGame.previousState);
            break;
        }
        case 4:
        {
            CGame.extraUnlocked = true;
            saveProgress();
            CGame.setState(CGame.previousState);
            break;
        }
        case 5:
        {
            // The pre-decrement loop runs levelUp ten times, for i from 9 down to 0.
            int i = 10;
            while (--i >= 0) 
                CGame.player.levelUp();
            
            saveProgress();
            CGame.setState(CGame.previousState);
            break;
        }
        default:
            break;
        }
        
        // Input is reset so the confirming key does not carry over into the next state.
        KeyInput.reset();
    }

    public static final void resetPurchase()
    {
        // Index 0 clears paid and the event flag and saves; index 1 reverses the player flags
        // grantReward sets and goes to game state 5; index 2 restores the frame. Indexes 2 to 5
        // return to the previous game state.
        switch (PurchaseScreen.selected)
        {
        case 0:
        {
            paid = 0;
            CGame.eventActive = false;
            
            if (CGame.gameVars[16] == 0)
                CGame.gameVars[16] = 0;
            
            saveProgress();
            
            if (CGame.previousState == 2)
                CGame.setState((byte) 2);
            else
                CGame.setState((byte) 4);
            break;
        }
        case 1:
        {
            CGame.player.addFlag(8192);
            CGame.player.clearFlag(16);
            CGame.player.clearFlag(8);
            CGame.setState((byte) 5);
            break;
        }
        case 2:
        {
            if (FrameManager.returnToMenu)
                FrameManager.setFrame(16);
            else
                FrameManager.setFrame(28);
            
            CGame.setState(CGame.previousState);
            break;
        }
        case 3:
        case 4:
        case 5:
        {
            CGame.setState(CGame.previousState);
            break;
        }
        default:
            break;
        }
        
        KeyInput.reset();
    }

    private void buildContents()
    {
        // mode comes from the end of the resource, so this runs after loadResources. Mode 0
        // prefixes each content with prefixes[0] and five DeviceInfo parts separated by spaces,
        // unless altFormat is set, in which case contents stay as read. Any other mode adds
        // prefixes[0] alone.
        switch (mode)
        {
        default:
            for (int i = 0; i < contents.length; i++)
            {
                contents[i] = new StringBuffer().append(prefixes[0]).append(contents[i]).toString();
                System.out.println(new StringBuffer().append("strContents[").append(i).append("] ").append(contents[i]).toString());
            }
            
            break;
            
        case 0:
            if (!altFormat)
            {
                for (int i = 0; i < contents.length; i++)
                {
                    contents[i] = new StringBuffer().append(prefixes[0]).append(deviceInfo.getInfoHead()).append(" ").append(deviceInfo.getInfoBody()).append(" ").append(deviceInfo.getInfoDetail()).append(" ").append(deviceInfo.getInfoExtra()).append(" ").append(deviceInfo.getInfoTail()).append(" ").append(contents[i]).toString();
                    System.out.println(new StringBuffer().append("strContents[").append(i).append("] ").append(contents[i]).toString());
                }
            }
            break;
        }
    }
    

    private static void loadResources()
    {
        // Fields are read in a fixed order, each list as an int count followed by its entries; the
        // first exception stops reading and leaves every later field unset.
        DataInputStream stream = new DataInputStream(GRAS.getResourceAsStream(PurchaseScreen.resourcePath));
        
        try
        {
            // The first two strings must be decimal numbers that become GameFacade.maxItems and
            // gridSize; the third string is skipped.
            versionCode = stream.readUTF();
            GameFacade.maxItems = Integer.parseInt(versionCode);
            sizeText = stream.readUTF();
            GameFacade.gridSize = Integer.parseInt(sizeText);
            stream.readUTF();
            int count = stream.readInt();
            keyParts = new String[count];
            
            for (int i = 0; i < count; i++)
                keyParts[i] = stream.readUTF();
            
            int count2 = stream.readInt();
            encodedNames = new String[count2];
            names = new String[count2];
            
            for (int i = 0; i < count2; i++)
            {
                encodedNames[i] = stream.readUTF();
                // names[i] combines keyParts[i] with encodedNames[i] through xorDecode, so
                // keyParts must have at least as many entries as this section.
                names[i] = xorDecode(keyParts[i], encodedNames[i]);
            }
            
            int count3 = stream.readInt();
            prefixes = new String[count3];
            
            for (int i = 0; i < count3; i++)
                prefixes[i] = stream.readUTF();
            
            int count4 = stream.readInt();
            contents = new String[count4];
            
            for (int i = 0; i < count4; i++)
                contents[i] = stream.readUTF();
            
            int count5 = stream.readInt();
            limits = new int[count5];
            
            for (int i = 0; i < count5; i++)
                limits[i] = stream.readInt();
            
            int[] dims = new int[2];
            int count6 = stream.readInt();
            int[] priceArr = new int[count6];
            dims[0] = count6;
            dims[1] = 2;
            prices = priceArr;
            // slotCounts gets count6 rows of two ints, one per price, for buildTexts to fill.
            slotCounts = (int[][]) Array.newInstance(Integer.TYPE, dims);
            
            for (int i = 0; i < count6; i++)
                prices[i] = stream.readInt();
            
            int count7 = stream.readInt();
            thresholds = new int[count7];
            
            for (int i = 0; i < count7; i++)
                thresholds[i] = stream.readInt();
            
            int count8 = stream.readInt();
            unlocked = new boolean[count8];
            
            for (int i = 0; i < count8; i++)
                unlocked[i] = stream.readBoolean();
            
            int count9 = stream.readInt();
            // Three levels: an outer count, then per group an inner count, then per array its
            // length followed by that many ints.
            nestedCounts = new int[count9][][];
            
            for (int i = 0; i < count9; i++)
            {
                int innerCount = stream.readInt();
                nestedCounts[i] = new int[innerCount][];
                
                for (int j = 0; j < nestedCounts[i].length; j++)
                {
                    nestedCounts[i][j] = new int[stream.readInt()];
                    
                    for (int k = 0; k < nestedCounts[i][j].length; k++)
                        nestedCounts[i][j][k] = stream.readInt();
                }
                
                System.out.println();
            }
            
            int count10 = stream.readInt();
            suffixes = new String[count10];
            
            for (int i = 0; i < count10; i++)
                suffixes[i] = stream.readUTF();
            
            int count11 = stream.readInt();
            extras = new String[count11];
            
            for (int i = 0; i < count11; i++)
                extras[i] = stream.readUTF();
            
            int count12 = stream.readInt();
            texts = new String[count12];
            
            for (int i = 0; i < count12; i++)
                texts[i] = stream.readUTF();
            
            int count13 = stream.readInt();
            smsTexts = new String[count13];
            
            for (int i = 0; i < count13; i++)
                smsTexts[i] = stream.readUTF();
            
            int count14 = stream.readInt();
            links = new String[count14];
            
            for (int i = 0; i < count14; i++)
            {
                links[i] = stream.readUTF();
                
                // Links whose first character is '#' become null; an empty link string would throw
                // here and abort the rest of the read.
                if (links[i].charAt(0) == '#')
                    links[i] = null;
            }
            
            // links must hold at least nine entries; mode and one ignored int close the resource.
            defaultUrl = links[8];
            mode = stream.readInt();
            stream.readInt();
            stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
}
