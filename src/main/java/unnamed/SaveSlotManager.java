/*
 * Keeps three save slots and shared game data in MIDP record stores, one store per category
 * string, where the record id equals the 1-based slot number. save has serialize write the chosen
 * category's live game state through a DataOutputStream into a byte array, then writeRecord stores
 * it. load goes the other way: loadRecordBytes fetches the record and readRecord parses it in the
 * same field order, filling slots[slot - 1] or static game fields. Records of one byte mark empty
 * slots, and slotLabels caches a per-slot summary built from the loaded characters.
 */
package unnamed;

import game.CGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class SaveSlotManager {
    /**
     * Starts at 1, the lowest slot number the record-id scheme here accepts.
     */
    public static byte selectedSlot;
    /**
     * Index slot - 1 holds the character read from or saved to record id slot; null means empty or
     * not yet loaded.
     */
    public static PlayerCharacter[] slots;
    /**
     * Stays null until refreshLabels allocates it; refreshLabel indexes it directly, so
     * refreshLabels must run first.
     */
    public static String[] slotLabels;

    static {
        selectedSlot = 1;
        slots = new PlayerCharacter[3];
        slotLabels = null;
    }

    /**
     * Each pass loads character record i + 1 into slots[i] and reloads shared record 1. A failed
     * or empty load leaves slots[i] as it was, so a character held from earlier still gets a
     * label.
     */
    public static final void refreshLabels() {
        if (slotLabels == null) slotLabels = new String[3];
        for (int i = 0; i < 3; i++) {
            load("RMS_SJL_ROL", i + 1);
            load("RMS_SJL_PUB", 1);
            // The label shows stats[0] after "LV:", then three timePart values of playTime joined
            // by colons, taken with selectors 2, 1, then 0.
            if (slots[i] == null) slotLabels[i] = "Empty slot!";
            else
                slotLabels[i] = new StringBuffer().append("LV:").append(slots[i].stats[0]).append(" ").append("Time:").append(GameUtils.timePart((byte) 2, (long) slots[i].playTime)).append(":").append(GameUtils.timePart((byte) 1, (long) slots[i].playTime)).append(":").append(GameUtils.timePart((byte) 0, (long) slots[i].playTime)).toString();
        }
    }

    /**
     * b is the 1-based slot number, so slot 1 updates slotLabels[0].
     */
    public static final void refreshLabel(byte b) {
        if (slots[b - 1] == null) slotLabels[b - 1] = "Empty slot!";
        else
            slotLabels[b - 1] = new StringBuffer().append("LV:").append(slots[b - 1].stats[0]).append(" ").append("Time:").append(GameUtils.timePart((byte) 2, (long) slots[b - 1].playTime)).append(":").append(GameUtils.timePart((byte) 1, (long) slots[b - 1].playTime)).append(":").append(GameUtils.timePart((byte) 0, (long) slots[b - 1].playTime)).toString();
    }

    // Overwrites the slot's records with a single byte, which load() treats as empty
    public static final void clearSlot(int record) {
        // Memory is cleared before touching storage, so the slot reads empty in the UI even if the
        // stores cannot be opened; every storage exception is swallowed.
        try {
            slotLabels[record - 1] = "Empty slot!";
            slots[record - 1] = null;
            // Opened without create, so a missing store throws and the later store is skipped;
            // setRecord also needs record id record to exist already, which writeRecord's padding
            // ensures.
            RecordStore rs = RecordStore.openRecordStore("RMS_SJL_ROL", false);
            if (rs != null) {
                rs.setRecord(record, new byte[]{0}, 0, 1);
            }
            rs.closeRecordStore();
            rs = RecordStore.openRecordStore("RMS_SJL_SEN", false);
            if (rs != null) {
                rs.setRecord(record, new byte[]{0}, 0, 1);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Serialization finishes before any storage write, so an exception while building the bytes
     * leaves the store untouched and returns false.
     */
    public static final boolean save(String recordName, int record) {
        boolean built;
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytesOut);
            // The same stream pair is handed down so serialize can read back bytesOut after writing
            // through dos.
            byte[] recordBytes = SaveSlotManager.serialize(recordName, record, bytesOut, dos);
            SaveSlotManager.writeRecord(recordName, record, recordBytes);
            bytesOut.close();
            built = true;
        } catch (Exception e) {
            e.printStackTrace();
            built = false;
        }
        return built;
    }

    /**
     * Field order here must match serialize exactly, since the stream carries no tags. A character
     * record replaces the slot with a new PlayerCharacter before reading, so an exception partway
     * leaves a partly filled object in the slot.
     */
    private static boolean readRecord(String category, int slot, DataInputStream in) throws Exception {
        if (category.equals("RMS_SJL_ROL")) {
            slots[slot - 1] = null;
            slots[slot - 1] = new PlayerCharacter();
            // wornStats has no count in the stream; the new object's array length must equal the
            // length that was saved.
            for (int i = 0; i < slots[slot - 1].wornStats.length; i++) {
                slots[slot - 1].wornStats[i] = in.readShort();
            }
            slots[slot - 1].scoreTotal = in.readInt();
            slots[slot - 1].potionHp = in.readInt();
            slots[slot - 1].nextLevelExp = in.readInt();
            slots[slot - 1].experience = in.readInt();
            slots[slot - 1].roleId = in.readShort();
            slots[slot - 1].playTime = in.readInt();
            int levelCount = in.readInt();
            // A stats array already present on the new object is reused, so it must hold at least
            // levelCount entries or the read throws.
            if (slots[slot - 1].stats == null) {
                slots[slot - 1].stats = new short[levelCount];
            }
            for (int i = 0; i < levelCount; i++) {
                slots[slot - 1].stats[i] = in.readShort();
            }
            int itemCount = in.readInt();
            for (int i = 0; i < itemCount; i++) {
                Item2 item = new Item2();
                item.customName = in.readUTF();
                item.params = GameUtils.readShortArray(in);
                item.stats = GameUtils.readShortArray(in);
                // Items are re-keyed by their getFlags string, so the keys used when saving are
                // not needed; two items with equal flags end as one entry.
                slots[slot - 1].items.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
            }
            int bagCount = in.readInt();
            for (int i = 0; i < bagCount; i++) {
                Item2 item = new Item2();
                item.params = GameUtils.readShortArray(in);
                slots[slot - 1].bag.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
            }
            // The count comes from the stream, but entries go into the existing mainSlots array,
            // which must be at least that long.
            int skillSlots = in.readInt();
            for (int i = 0; i < skillSlots; i++) {
                Skill cell = new Skill(i);
                cell.currentLevel = in.readShort();
                cell.pointsSpent = in.readShort();
                cell.enabled = in.readBoolean();
                cell.maxLevel = in.readShort();
                cell.learningPoints = in.readShort();
                cell.skillId = in.readShort();
                slots[slot - 1].mainSlots[i] = cell;
            }
            int buffCount = in.readInt();
            slots[slot - 1].attrs = new short[buffCount];
            for (int i = 0; i < buffCount; i++) {
                slots[slot - 1].attrs[i] = in.readShort();
            }
            int derivedCount = in.readInt();
            slots[slot - 1].totalStats = new short[derivedCount];
            for (int i = 0; i < derivedCount; i++) {
                slots[slot - 1].totalStats[i] = in.readShort();
            }
            int bonusCount = in.readInt();
            slots[slot - 1].itemStats = new short[bonusCount];
            for (int i = 0; i < bonusCount; i++) {
                slots[slot - 1].itemStats[i] = in.readShort();
            }
            // petCount is a stored field written just before the pet map's size, so two ints are
            // read back to back here.
            slots[slot - 1].petCount = in.readInt();
            int petCount = in.readInt();
            for (int i = 0; i < petCount; i++) {
                int key = in.readInt();
                Battlefield stage = new Battlefield();
                stage.uid = key;
                stage.attrs = GameUtils.readShortArray(in);
                stage.stats = GameUtils.readShortArray(in);
                int clearedCount = in.readInt();
                for (int j = 0; j < clearedCount; j++) {
                    // cleared is expected to be preallocated with room for clearedCount flags.
                    stage.cleared[j] = in.readBoolean();
                }
                slots[slot - 1].pets.put(new StringBuffer().append(key).append("").toString(), stage);
            }
            // serialize writes 0 when no pet is active, and the uid is looked up under its decimal
            // string key.
            int activePet = in.readInt();
            slots[slot - 1].pet = (Battlefield) slots[slot - 1].pets.get(String.valueOf(activePet));
            // comboKeys has no stored count and relies on the array length matching the one saved.
            for (int i = 0; i < slots[slot - 1].comboKeys.length; i++) {
                slots[slot - 1].comboKeys[i] = GameUtils.readIntArray(in);
            }
            // These flags are static, not per slot, so loading any slot overwrites them for the
            // whole game.
            Battlefield.hardMode = in.readBoolean();
            CGame.tutorialDone = in.readBoolean();
            // Nine ints, then 14 interleaved pairs: the achievement flag and the skillDead flag
            // for each index.
            for (int i = 0; i < 9; i++) {
                slots[slot - 1].records[i] = in.readInt();
            }
            for (int i = 0; i < 14; i++) {
                slots[slot - 1].achievementFlags[i] = in.readBoolean();
                slots[slot - 1].skillDead[i] = in.readBoolean();
            }
            // skillSlots is static, so after refreshLabels loads all slots it holds the values of
            // the last slot that loaded.
            for (int i = 0; i < PlayerCharacter.skillSlots.length; i++) {
                PlayerCharacter.skillSlots[i] = in.readShort();
            }
        } else if (category.equals("RMS_SJL_SEN")) {
            // A positive award count also copies the count to Award and switches the menu to state
            // 2 with code 194.
            CGame.soundVolume = in.readByte();
            CGame.awardCount = in.readInt();
            if (CGame.awardCount > 0) {
                Award.awardCount = CGame.awardCount;
                CGame.menuState = 2;
                CGame.menuCode = 194;
            }
            int scoreCount = in.readInt();
            // serialize always writes 100 scores, so CGame.gameVars must have at least 100 entries.
            for (int i = 0; i < scoreCount; i++) {
                CGame.gameVars[i] = in.readShort();
            }
            // Null award entries are skipped here just as serialize skips them, so the stream
            // stays aligned only if the same entries are null at save and load.
            int awardCount = in.readInt();
            for (int i = 0; i < awardCount; i++) {
                if (Award.awards[i] == null) continue;
                Award.awards[i].iconId = in.readShort();
            }
        } else if (category.equals("RMS_SJL_PUB")) {
            // gameVars[16] is stored both here and in the settings record, so whichever record
            // loads last decides its value.
            CGame.gameVars[16] = in.readShort();
            CGame.goldCoins = in.readInt();
            int knownCount = in.readInt();
            if (knownCount > 0) {
                for (int i = 0; i < knownCount; i++) {
                    Item2 item = new Item2();
                    item.params = GameUtils.readShortArray(in);
                    Warehouse.itemsByKey.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
                }
            }
            int recipeCount = in.readInt();
            if (recipeCount > 0) {
                for (int i = 0; i < recipeCount; i++) {
                    Item2 item = new Item2();
                    item.params = GameUtils.readShortArray(in);
                    item.stats = GameUtils.readShortArray(in);
                    Warehouse.pendingItems.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
                }
            }
        } else if (category.equals("RMS_SJL_CFG")) {
        }
        // Always true; any parse failure arrives at load as an exception.
        return true;
    }

    /**
     * Opens with create enabled, so the first save of a category makes its store.
     */
    private static boolean writeRecord(String recordName, int slot, byte[] data) {
        boolean written = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs != null) {
                // Pad the store with placeholder records until the slot's record id exists
                while (rs.getNumRecords() < slot) {
                    rs.addRecord(new byte[]{0}, 0, 1);
                }
                rs.setRecord(slot, data, 0, data.length);
                rs.closeRecordStore();
                written = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return written;
    }

    /**
     * Also opens with create enabled, so reading a category with no store creates an empty one and
     * returns null.
     */
    private static byte[] loadRecordBytes(String recordName, int slot) {
        byte[] recordBytes;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            // Comparing the record count with the id works because records are only added or
            // overwritten here, never deleted, so ids run from 1 without gaps.
            if (rs == null || rs.getNumRecords() < slot) {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                return null;
            }
            recordBytes = rs.getRecord(slot);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return recordBytes;
    }

    /**
     * Count-prefixed arrays and maps sit between fixed-length arrays whose sizes come from the
     * current objects. After wornStats, the fixed header is four ints, one short and one int: 4 *
     * 4 + 2 + 4 = 22 bytes.
     */
    private static byte[] serialize(String category, int slot, ByteArrayOutputStream bytesOut, DataOutputStream dos) throws Exception {
        byte[] recordBytes;
        if (category.equals("RMS_SJL_ROL")) {
            for (int i = 0; i < CGame.player.wornStats.length; i++) {
                dos.writeShort(CGame.player.wornStats[i]);
            }
            dos.writeInt(CGame.player.scoreTotal);
            dos.writeInt(CGame.player.potionHp);
            dos.writeInt(CGame.player.nextLevelExp);
            dos.writeInt(CGame.player.experience);
            dos.writeShort(CGame.player.roleId);
            dos.writeInt(CGame.player.playTime);
            dos.writeInt(CGame.player.stats.length);
            for (int i = 0; i < CGame.player.stats.length; i++) {
                dos.writeShort(CGame.player.stats[i]);
            }
            // Entries go out in the map's enumeration order; readRecord re-keys them by flags, so
            // order is not significant.
            Enumeration itemKeys = CGame.player.items.keys();
            dos.writeInt(CGame.player.items.size());
            while (itemKeys.hasMoreElements()) {
                Item2 item = (Item2) CGame.player.items.get(itemKeys.nextElement());
                dos.writeUTF(item.customName);
                GameUtils.writeShortArray(item.params, dos);
                GameUtils.writeShortArray(item.stats, dos);
            }
            Enumeration bagKeys = CGame.player.bag.keys();
            dos.writeInt(CGame.player.bag.size());
            while (bagKeys.hasMoreElements()) {
                Item2 item = (Item2) CGame.player.bag.get(bagKeys.nextElement());
                GameUtils.writeShortArray(item.params, dos);
            }
            dos.writeInt(CGame.player.mainSlots.length);
            for (int i = 0; i < CGame.player.mainSlots.length; i++) {
                Skill cell = CGame.player.mainSlots[i];
                dos.writeShort(cell.currentLevel);
                dos.writeShort(cell.pointsSpent);
                dos.writeBoolean(cell.enabled);
                dos.writeShort(cell.maxLevel);
                dos.writeShort(cell.learningPoints);
                dos.writeShort(cell.skillId);
            }
            dos.writeInt(CGame.player.attrs.length);
            for (int i = 0; i < CGame.player.attrs.length; i++) {
                dos.writeShort(CGame.player.attrs[i]);
            }
            dos.writeInt(CGame.player.totalStats.length);
            for (int i = 0; i < CGame.player.totalStats.length; i++) {
                dos.writeShort(CGame.player.totalStats[i]);
            }
            dos.writeInt(CGame.player.itemStats.length);
            for (int i = 0; i < CGame.player.itemStats.length; i++) {
                dos.writeShort(CGame.player.itemStats[i]);
            }
            // Pet keys go through Integer.parseInt, so each key must be a decimal integer string;
            // readRecord restores it under the same string.
            Enumeration petKeys = CGame.player.pets.keys();
            dos.writeInt(CGame.player.petCount);
            dos.writeInt(CGame.player.pets.size());
            while (petKeys.hasMoreElements()) {
                String key = (String) petKeys.nextElement();
                Battlefield stage = (Battlefield) CGame.player.pets.get(key);
                dos.writeInt(Integer.parseInt(key));
                GameUtils.writeShortArray(stage.attrs, dos);
                GameUtils.writeShortArray(stage.stats, dos);
                dos.writeInt(stage.cleared.length);
                for (int i = 0; i < stage.cleared.length; i++) {
                    dos.writeBoolean(stage.cleared[i]);
                }
            }
            if (CGame.player.pet != null) {
                dos.writeInt(CGame.player.pet.uid);
            } else {
                dos.writeInt(0);
            }
            for (int i = 0; i < CGame.player.comboKeys.length; i++) {
                GameUtils.writeIntArray(CGame.player.comboKeys[i], dos);
            }
            dos.writeBoolean(Battlefield.hardMode);
            dos.writeBoolean(CGame.tutorialDone);
            for (int i = 0; i < 9; i++) {
                dos.writeInt(CGame.player.records[i]);
            }
            for (int i = 0; i < 14; i++) {
                dos.writeBoolean(CGame.player.achievementFlags[i]);
                dos.writeBoolean(CGame.player.skillDead[i]);
            }
            for (int i = 0; i < PlayerCharacter.skillSlots.length; i++) {
                dos.writeShort(PlayerCharacter.skillSlots[i]);
            }
            recordBytes = bytesOut.toByteArray();
        } else if (category.equals("RMS_SJL_SEN")) {
            dos.writeByte(CGame.soundVolume);
            dos.writeInt(CGame.awardCount);
            // Exactly 100 values are written, so gameVars needs at least 100 entries here, and
            // readRecord reads back the same count.
            dos.writeInt(100);
            for (int i = 0; i < 100; i++) {
                dos.writeShort(CGame.gameVars[i]);
            }
            dos.writeInt(Award.awards.length);
            for (int i = 0; i < Award.awards.length; i++) {
                if (Award.awards[i] == null) continue;
                dos.writeShort(Award.awards[i].iconId);
            }
            // The slot now holds the current player; update its label
            SaveSlotManager.slots[slot - 1] = CGame.player;
            SaveSlotManager.refreshLabel((byte) slot);
            recordBytes = bytesOut.toByteArray();
        } else if (category.equals("RMS_SJL_PUB")) {
            // Shared data is written to record 1 by refreshLabels' reading convention, independent
            // of the character slot.
            dos.writeShort(CGame.gameVars[16]);
            dos.writeInt(CGame.goldCoins);
            Enumeration knownKeys = Warehouse.itemsByKey.keys();
            dos.writeInt(Warehouse.itemsByKey.size());
            while (knownKeys.hasMoreElements()) {
                Item2 item = (Item2) Warehouse.itemsByKey.get(knownKeys.nextElement());
                GameUtils.writeShortArray(item.params, dos);
            }
            Enumeration learnedKeys = Warehouse.pendingItems.keys();
            dos.writeInt(Warehouse.pendingItems.size());
            while (learnedKeys.hasMoreElements()) {
                Item2 item = (Item2) Warehouse.pendingItems.get(learnedKeys.nextElement());
                GameUtils.writeShortArray(item.params, dos);
                GameUtils.writeShortArray(item.stats, dos);
            }
            recordBytes = bytesOut.toByteArray();
        } else {
            // Nothing is written for the config category, so it yields an empty array, which load
            // rejects as empty; any other category yields null.
            recordBytes = category.equals("RMS_SJL_CFG") ? bytesOut.toByteArray() : null;
        }
        return recordBytes;
    }

    /**
     * Returns false when the record is missing, is a placeholder, or fails to parse; data parsed
     * before a failure stays applied.
     */
    public static final boolean load(String category, int slot) {
        boolean loaded;
        try {
            byte[] data = SaveSlotManager.loadRecordBytes(category, slot);
            // Records of one byte or less are empty placeholders
            if (data == null || data.length <= 1) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            SaveSlotManager.readRecord(category, slot, in);
            in.close();
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return loaded;
    }
}
