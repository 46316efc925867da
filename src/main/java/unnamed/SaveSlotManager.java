package unnamed;

import game.CGame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class SaveSlotManager {
    public static byte selectedSlot;
    public static PlayerCharacter[] slots;
    public static String[] slotLabels;

    static {
        selectedSlot = 1;
        slots = new PlayerCharacter[3];
        slotLabels = null;
    }

    /**
     * Reads every slot's RMS_SJL_ROL record (and RMS_SJL_PUB record 1 each time) so slots[]
     * matches storage, then builds one label per slot. Slot numbers are 1-based record ids; array
     * index is slot - 1.
     */
    public static final void refreshLabels() {
        if (slotLabels == null) slotLabels = new String[3];
        for (int i = 0; i < 3; i++) {
            load("RMS_SJL_ROL", i + 1);
            load("RMS_SJL_PUB", 1);
            if (slots[i] == null) slotLabels[i] = "Empty slot!";
            else
                slotLabels[i] = new StringBuffer().append("LV:").append(slots[i].levels[0]).append(" ").append("Time:").append(GameUtils.timePart((byte) 2, (long) slots[i].coins)).append(":").append(GameUtils.timePart((byte) 1, (long) slots[i].coins)).append(":").append(GameUtils.timePart((byte) 0, (long) slots[i].coins)).toString();
        }
    }

    /**
     * b is a 1-based slot number from 1 to 3; labels show levels[0] and the hours:minutes:seconds
     * parts that GameUtils.timePart takes from the coins field.
     */
    public static final void refreshLabel(byte b) {
        if (slots[b - 1] == null) slotLabels[b - 1] = "Empty slot!";
        else
            slotLabels[b - 1] = new StringBuffer().append("LV:").append(slots[b - 1].levels[0]).append(" ").append("Time:").append(GameUtils.timePart((byte) 2, (long) slots[b - 1].coins)).append(":").append(GameUtils.timePart((byte) 1, (long) slots[b - 1].coins)).append(":").append(GameUtils.timePart((byte) 0, (long) slots[b - 1].coins)).toString();
    }

    // Overwrites the slot's records with a single byte, which load() treats as empty
    public static final void clearSlot(int record) {
        try {
            slotLabels[record - 1] = "Empty slot!";
            slots[record - 1] = null;
            // Only the RMS_SJL_ROL and RMS_SJL_SEN records are blanked; the shared RMS_SJL_PUB
            // record stays as it is.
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
     * Returns false if anything throws during serialization; a false return from writeRecord is
     * not passed on, so true only means the bytes were built.
     */
    public static final boolean save(String recordName, int record) {
        boolean bl;
        try {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bais);
            // The same stream pair is handed down so serialize can read back bais after writing
            // through dos.
            byte[] arrby = SaveSlotManager.serialize(recordName, record, bais, dos);
            SaveSlotManager.writeRecord(recordName, record, arrby);
            bais.close();
            bl = true;
        } catch (Exception e) {
            e.printStackTrace();
            bl = false;
        }
        return bl;
    }

    /**
     * Reads one category's record, with fields in the same order serialize writes them. A
     * RMS_SJL_ROL record replaces slots[slot - 1]; the other categories write into shared static
     * state.
     */
    private static boolean readRecord(String category, int slot, DataInputStream in) throws Exception {
        if (category.equals("RMS_SJL_ROL")) {
            // The fresh PlayerCharacter is installed before reading, so an exception part-way
            // leaves a partly filled slot, not the old one.
            slots[slot - 1] = null;
            slots[slot - 1] = new PlayerCharacter();
            for (int i = 0; i < slots[slot - 1].equipBonus.length; i++) {
                slots[slot - 1].equipBonus[i] = in.readShort();
            }
            slots[slot - 1].pendingHeal = in.readInt();
            slots[slot - 1].expPoints = in.readInt();
            slots[slot - 1].expToNext = in.readInt();
            slots[slot - 1].experience = in.readInt();
            slots[slot - 1].waitTicks = in.readShort();
            slots[slot - 1].coins = in.readInt();
            int levelCount = in.readInt();
            // levels is only allocated when the constructor left it null; otherwise the stored
            // levelCount must fit the existing array.
            if (slots[slot - 1].levels == null) {
                slots[slot - 1].levels = new short[levelCount];
            }
            for (int i = 0; i < levelCount; i++) {
                slots[slot - 1].levels[i] = in.readShort();
            }
            int itemCount = in.readInt();
            for (int i = 0; i < itemCount; i++) {
                Item2 item = new Item2();
                item.customName = in.readUTF();
                item.params = GameUtils.readShortArray(in);
                item.stats = GameUtils.readShortArray(in);
                // Items are keyed by the string form of getFlags(), so two items with equal flags
                // collapse into one entry.
                slots[slot - 1].items.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
            }
            int bagCount = in.readInt();
            for (int i = 0; i < bagCount; i++) {
                Item2 item = new Item2();
                item.params = GameUtils.readShortArray(in);
                slots[slot - 1].bag.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
            }
            int skillSlots = in.readInt();
            // The count written is skills.length, and the reader indexes into the constructor's
            // skills array, so that array must be at least as long as the count.
            for (int i = 0; i < skillSlots; i++) {
                Cell cell = new Cell(i);
                cell.col = in.readShort();
                cell.row = in.readShort();
                cell.solid = in.readBoolean();
                cell.width = in.readShort();
                cell.height = in.readShort();
                cell.tileId = in.readShort();
                slots[slot - 1].skills[i] = cell;
            }
            int buffCount = in.readInt();
            slots[slot - 1].buffs = new short[buffCount];
            for (int i = 0; i < buffCount; i++) {
                slots[slot - 1].buffs[i] = in.readShort();
            }
            int derivedCount = in.readInt();
            slots[slot - 1].derivedStats = new short[derivedCount];
            for (int i = 0; i < derivedCount; i++) {
                slots[slot - 1].derivedStats[i] = in.readShort();
            }
            int bonusCount = in.readInt();
            slots[slot - 1].bonusStats = new short[bonusCount];
            for (int i = 0; i < bonusCount; i++) {
                slots[slot - 1].bonusStats[i] = in.readShort();
            }
            slots[slot - 1].petIdSeq = in.readInt();
            int petCount = in.readInt();
            for (int i = 0; i < petCount; i++) {
                int key = in.readInt();
                Battlefield stage = new Battlefield();
                stage.stageId = key;
                stage.tiles = GameUtils.readShortArray(in);
                stage.walls = GameUtils.readShortArray(in);
                int clearedCount = in.readInt();
                for (int j = 0; j < clearedCount; j++) {
                    // stage.cleared comes from the Battlefield constructor and must hold at least
                    // clearedCount entries.
                    stage.cleared[j] = in.readBoolean();
                }
                slots[slot - 1].pets.put(new StringBuffer().append(key).append("").toString(), stage);
            }
            // serialize writes 0 when no pet is active; if no pet is stored under key "0", the
            // lookup yields null and no active pet is restored.
            int activePet = in.readInt();
            slots[slot - 1].pet = (Battlefield) slots[slot - 1].pets.get(String.valueOf(activePet));
            for (int i = 0; i < slots[slot - 1].SKILL_FRAMES.length; i++) {
                slots[slot - 1].SKILL_FRAMES[i] = GameUtils.readIntArray(in);
            }
            // These two flags are global, so loading any slot's record overwrites them for the
            // whole game.
            Battlefield.hardMode = in.readBoolean();
            CGame.tutorialDone = in.readBoolean();
            for (int i = 0; i < 9; i++) {
                slots[slot - 1].statPoints[i] = in.readInt();
            }
            for (int i = 0; i < 14; i++) {
                slots[slot - 1].skillUnlocked[i] = in.readBoolean();
                slots[slot - 1].skillLearned[i] = in.readBoolean();
            }
            // skillSlots is static on PlayerCharacter, so it is shared across all slots, and the
            // last slot read wins.
            for (int i = 0; i < PlayerCharacter.skillSlots.length; i++) {
                PlayerCharacter.skillSlots[i] = in.readShort();
            }
        } else if (category.equals("RMS_SJL_SEN")) {
            CGame.soundVolume = in.readByte();
            CGame.awardCount = in.readInt();
            // A stored positive awardCount also changes the menu state to 2 with code 194 as soon
            // as the record is read.
            if (CGame.awardCount > 0) {
                Award.awardCount = CGame.awardCount;
                CGame.menuState = 2;
                CGame.menuCode = 194;
            }
            int scoreCount = in.readInt();
            // serialize always writes 100 scores, so CGame.scores must have at least 100 entries.
            for (int i = 0; i < scoreCount; i++) {
                CGame.scores[i] = in.readShort();
            }
            int awardCount = in.readInt();
            // The loop consumes a short only for non-null awards, which matches serialize skipping
            // null awards; the count stays the full array length.
            for (int i = 0; i < awardCount; i++) {
                if (Award.awards[i] == null) continue;
                Award.awards[i].iconId = in.readShort();
            }
        } else if (category.equals("RMS_SJL_PUB")) {
            // Index 16 of scores is also kept in the shared RMS_SJL_PUB record, which is always
            // record 1.
            CGame.scores[16] = in.readShort();
            CGame.gold = in.readInt();
            int knownCount = in.readInt();
            if (knownCount > 0) {
                for (int i = 0; i < knownCount; i++) {
                    Item2 item = new Item2();
                    item.params = GameUtils.readShortArray(in);
                    Registry.knownNames.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
                }
            }
            int recipeCount = in.readInt();
            if (recipeCount > 0) {
                for (int i = 0; i < recipeCount; i++) {
                    Item2 item = new Item2();
                    item.params = GameUtils.readShortArray(in);
                    item.stats = GameUtils.readShortArray(in);
                    Registry.skillLearned.put(new StringBuffer().append(item.getFlags()).append("").toString(), item);
                }
            }
        } else if (category.equals("RMS_SJL_CFG")) {
        }
        return true;
    }

    /**
     * Record ids in a RecordStore start at 1, so slot n needs at least n records before
     * setRecord(n) can succeed.
     */
    private static boolean writeRecord(String recordName, int slot, byte[] data) {
        boolean bl = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs != null) {
                // Pad the store with placeholder records until the slot's record id exists
                while (rs.getNumRecords() < slot) {
                    rs.addRecord(new byte[]{0}, 0, 1);
                }
                // setRecord replaces the whole record, so a shorter save leaves no old trailing
                // bytes behind.
                rs.setRecord(slot, data, 0, data.length);
                rs.closeRecordStore();
                bl = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bl;
    }

    /**
     * Returns null when the store has fewer records than slot, so a slot never saved reads as
     * empty instead of throwing.
     */
    private static byte[] loadRecordBytes(String recordName, int slot) {
        byte[] arrby;
        try {
            // Opening with create set to true makes the store on first read, so a fresh install
            // reaches the record-count check rather than an exception.
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs == null || rs.getNumRecords() < slot) {
                return null;
            }
            arrby = rs.getRecord(slot);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arrby;
    }

    /**
     * Writes one category's record into dos and returns the bytes so far; record layouts must
     * match readRecord field for field, since nothing in the stream marks a field's type or
     * length.
     */
    private static byte[] serialize(String category, int slot, ByteArrayOutputStream bais, DataOutputStream dos) throws Exception {
        byte[] arrby;
        if (category.equals("RMS_SJL_ROL")) {
            for (int i = 0; i < CGame.currentPlayer.equipBonus.length; i++) {
                dos.writeShort(CGame.currentPlayer.equipBonus[i]);
            }
            dos.writeInt(CGame.currentPlayer.pendingHeal);
            dos.writeInt(CGame.currentPlayer.expPoints);
            dos.writeInt(CGame.currentPlayer.expToNext);
            dos.writeInt(CGame.currentPlayer.experience);
            dos.writeShort(CGame.currentPlayer.waitTicks);
            dos.writeInt(CGame.currentPlayer.coins);
            dos.writeInt(CGame.currentPlayer.levels.length);
            for (int i = 0; i < CGame.currentPlayer.levels.length; i++) {
                dos.writeShort(CGame.currentPlayer.levels[i]);
            }
            Enumeration itemKeys = CGame.currentPlayer.items.keys();
            // Size is written before enumeration; nothing may change items between the two or the
            // count stops matching the entries.
            dos.writeInt(CGame.currentPlayer.items.size());
            while (itemKeys.hasMoreElements()) {
                Item2 item = (Item2) CGame.currentPlayer.items.get(itemKeys.nextElement());
                dos.writeUTF(item.customName);
                GameUtils.writeShortArray(item.params, dos);
                GameUtils.writeShortArray(item.stats, dos);
            }
            Enumeration bagKeys = CGame.currentPlayer.bag.keys();
            dos.writeInt(CGame.currentPlayer.bag.size());
            while (bagKeys.hasMoreElements()) {
                Item2 item = (Item2) CGame.currentPlayer.bag.get(bagKeys.nextElement());
                GameUtils.writeShortArray(item.params, dos);
            }
            dos.writeInt(CGame.currentPlayer.skills.length);
            for (int i = 0; i < CGame.currentPlayer.skills.length; i++) {
                Cell cell = CGame.currentPlayer.skills[i];
                dos.writeShort(cell.col);
                dos.writeShort(cell.row);
                dos.writeBoolean(cell.solid);
                dos.writeShort(cell.width);
                dos.writeShort(cell.height);
                dos.writeShort(cell.tileId);
            }
            dos.writeInt(CGame.currentPlayer.buffs.length);
            for (int i = 0; i < CGame.currentPlayer.buffs.length; i++) {
                dos.writeShort(CGame.currentPlayer.buffs[i]);
            }
            dos.writeInt(CGame.currentPlayer.derivedStats.length);
            for (int i = 0; i < CGame.currentPlayer.derivedStats.length; i++) {
                dos.writeShort(CGame.currentPlayer.derivedStats[i]);
            }
            dos.writeInt(CGame.currentPlayer.bonusStats.length);
            for (int i = 0; i < CGame.currentPlayer.bonusStats.length; i++) {
                dos.writeShort(CGame.currentPlayer.bonusStats[i]);
            }
            Enumeration petKeys = CGame.currentPlayer.pets.keys();
            dos.writeInt(CGame.currentPlayer.petIdSeq);
            dos.writeInt(CGame.currentPlayer.pets.size());
            while (petKeys.hasMoreElements()) {
                String key = (String) petKeys.nextElement();
                Battlefield stage = (Battlefield) CGame.currentPlayer.pets.get(key);
                // Pet keys must be decimal integer strings, or parseInt throws and the save fails.
                dos.writeInt(Integer.parseInt(key));
                GameUtils.writeShortArray(stage.tiles, dos);
                GameUtils.writeShortArray(stage.walls, dos);
                dos.writeInt(stage.cleared.length);
                for (int i = 0; i < stage.cleared.length; i++) {
                    dos.writeBoolean(stage.cleared[i]);
                }
            }
            // 0 stands for no active pet; readRecord looks it up as a pet key.
            if (CGame.currentPlayer.pet != null) {
                dos.writeInt(CGame.currentPlayer.pet.stageId);
            } else {
                dos.writeInt(0);
            }
            for (int i = 0; i < CGame.currentPlayer.SKILL_FRAMES.length; i++) {
                GameUtils.writeIntArray(CGame.currentPlayer.SKILL_FRAMES[i], dos);
            }
            dos.writeBoolean(Battlefield.hardMode);
            dos.writeBoolean(CGame.tutorialDone);
            for (int i = 0; i < 9; i++) {
                dos.writeInt(CGame.currentPlayer.statPoints[i]);
            }
            for (int i = 0; i < 14; i++) {
                dos.writeBoolean(CGame.currentPlayer.skillUnlocked[i]);
                dos.writeBoolean(CGame.currentPlayer.skillLearned[i]);
            }
            for (int i = 0; i < PlayerCharacter.skillSlots.length; i++) {
                dos.writeShort(PlayerCharacter.skillSlots[i]);
            }
            arrby = bais.toByteArray();
        } else if (category.equals("RMS_SJL_SEN")) {
            dos.writeByte(CGame.soundVolume);
            dos.writeInt(CGame.awardCount);
            // The count is fixed at 100, whatever the length of scores.
            dos.writeInt(100);
            for (int i = 0; i < 100; i++) {
                dos.writeShort(CGame.scores[i]);
            }
            dos.writeInt(Award.awards.length);
            for (int i = 0; i < Award.awards.length; i++) {
                if (Award.awards[i] == null) continue;
                dos.writeShort(Award.awards[i].iconId);
            }
            // The slot now holds the current player; update its label
            SaveSlotManager.slots[slot - 1] = CGame.currentPlayer;
            SaveSlotManager.refreshLabel((byte) slot);
            arrby = bais.toByteArray();
        } else if (category.equals("RMS_SJL_PUB")) {
            dos.writeShort(CGame.scores[16]);
            dos.writeInt(CGame.gold);
            Enumeration knownKeys = Registry.knownNames.keys();
            dos.writeInt(Registry.knownNames.size());
            while (knownKeys.hasMoreElements()) {
                Item2 item = (Item2) Registry.knownNames.get(knownKeys.nextElement());
                GameUtils.writeShortArray(item.params, dos);
            }
            Enumeration learnedKeys = Registry.skillLearned.keys();
            dos.writeInt(Registry.skillLearned.size());
            while (learnedKeys.hasMoreElements()) {
                Item2 item = (Item2) Registry.skillLearned.get(learnedKeys.nextElement());
                GameUtils.writeShortArray(item.params, dos);
                GameUtils.writeShortArray(item.stats, dos);
            }
            arrby = bais.toByteArray();
        } else {
            // RMS_SJL_CFG produces an empty record, and unknown categories return null, which
            // makes writeRecord throw and the save return false.
            arrby = category.equals("RMS_SJL_CFG") ? bais.toByteArray() : null;
        }
        return arrby;
    }

    /**
     * Returns true only when a record with more than one byte was read in full; on false, slots[]
     * and shared state may already hold part of a record read before an exception.
     */
    public static final boolean load(String category, int slot) {
        boolean bl;
        try {
            byte[] data = SaveSlotManager.loadRecordBytes(category, slot);
            // Records of one byte or less are empty placeholders
            if (data == null || data.length <= 1) {
                return false;
            }
            // Readers throw EOFException on a truncated record, which is caught below and turns
            // into false.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            SaveSlotManager.readRecord(category, slot, in);
            in.close();
            bl = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return bl;
    }
}
