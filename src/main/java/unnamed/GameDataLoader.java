/*
 * Reads the whole game data resource into static tables in one pass: first a header of names and
 * item rectangles, then level, stage, map, spawn, wave, unit and tower sections. Each section is a
 * count followed by records of UTF strings, big-endian shorts and length-prefixed short lists. The
 * sections carry no markers, so load must call the readers in the file's exact order. readHeader
 * must come first because readWaves sizes its step table from levelCount. Parallel arrays share
 * one index per record; for example, levelTexts[i], levelRects[i] and levelSlotsA[i] describe the
 * same level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import lt.resource.GRAS;

public final class GameDataLoader {

    public static int itemCount;
    public static int groupCount;
    public static int levelCount;
    public static String[] tagNames;
    public static String[] nameList;
    public static String[] groupNames;
    public static String[] itemNames;

    public static String[][] tableTexts;
    public static short[][] tableData;
    public static short[][] tableListA;
    public static short[][] tableListB;

    public static String[][] spawnTexts;
    public static short[][] spawnPairs;
    public static short[][] spawnList;

    public static String[][] unitTexts;
    public static short[][] unitData;
    public static short[][] unitListA;
    public static short[][] unitListB;
    public static short[][] unitListC;

    public static String[][] towerTexts;
    public static short[][] towerData;
    public static short[][] towerListA;
    public static short[][] towerListB;

    public static String[][] waveTexts;
    public static short[][] waveData;
    public static short[][][] waveSteps;
    public static short[][] waveExtra;
    public static short[][] waveListA;
    public static short[][] waveListB;

    public static String[][] levelTexts;
    public static short[][] levelRects;
    public static short[][] levelSlotsA;
    public static short[][] levelSlotsB;
    public static short[][] levelSlotsC;

    public static short[][] itemRects;

    public static String[][] rowTexts;
    public static short[][] rowData;
    public static short[][] rowListA;
    public static short[][] rowListB;

    /**
     * Any read error is printed and ends loading, so tables for the failing section and all later
     * sections keep whatever they held before the call.
     */
    public static final void load() {
        try {
            DataInputStream in = new DataInputStream(
                    GRAS.getResourceAsStream("/bin/gameData.bin"));

            // partition sizes; read past but not used
            int[] sizes = new int[in.readByte() + 1];
            // One more int is read than the count byte says, so a byte of 3 reads four ints.
            for (int i = 0; i < sizes.length; i++)
                sizes[i] = in.readInt();

            // Each reader starts where the previous one stopped; swapping two calls would misalign
            // every later read.
            readHeader(in);
            readLevels(in);
            readStages(in);
            readMaps(in);
            readSpawns(in);
            readWaves(in);
            readUnits(in);
            readTowers(in);

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void readHeader(DataInputStream in) throws IOException {
        // version byte, skipped
        in.readByte();

        // Header counts are signed bytes, so a count byte above 127 reads as negative and the
        // array allocation throws.
        levelCount = in.readByte();
        groupNames = new String[levelCount];
        for (int i = 0; i < levelCount; i++)
            groupNames[i] = in.readUTF();

        tagNames = new String[in.readByte()];
        for (int i = 0; i < tagNames.length; i++)
            tagNames[i] = in.readUTF();

        groupCount = in.readByte();
        nameList = new String[groupCount];
        for (int i = 0; i < groupCount; i++)
            nameList[i] = in.readUTF();

        itemCount = in.readByte();
        itemNames = new String[itemCount];

        // Each item is its name followed by four shorts, stored as one row of itemRects.
        itemRects = new short[itemCount][4];
        for (int i = 0; i < itemCount; i++) {
            itemNames[i] = in.readUTF();

            itemRects[i][0] = in.readShort();
            itemRects[i][1] = in.readShort();
            itemRects[i][2] = in.readShort();
            itemRects[i][3] = in.readShort();
        }
    }

    /**
     * A count byte of 0 gives an empty array, not null.
     */
    private static final short[] readShortArray(DataInputStream in)
            throws IOException {
        short[] array = new short[in.readByte()];
        for (int i = 0; i < array.length; i++)
            array[i] = in.readShort();
        return array;
    }

    /**
     * Has the same layout as readShortArray: a byte count, then that many shorts.
     */
    private static final short[] readCountedShortArray(DataInputStream in)
            throws IOException {
        short[] array = new short[in.readByte()];
        for (int i = 0; i < array.length; i++)
            array[i] = in.readShort();
        return array;
    }

    /**
     * The byte counts pairs, so 3 reads six shorts.
     */
    private static final short[] readDoubledShortArray(DataInputStream in)
            throws IOException {
        short[] array = new short[in.readByte() * 2];
        for (int i = 0; i < array.length; i++)
            array[i] = in.readShort();
        return array;
    }

    private static final void readLevels(DataInputStream in) throws IOException {
        // For example, byte 0xC8 reads as -56 and becomes 200; this is the only section count
        // corrected this way.
        int size = in.readByte();
        // the count is stored as an unsigned byte
        if (size < 0)
            size += 256;

        levelTexts = new String[size][3];
        levelRects = new short[size][12];
        levelSlotsA = new short[size][];
        levelSlotsB = new short[size][];
        levelSlotsC = new short[size][];

        // Each level is three strings, twelve shorts, then three lists.
        for (int i = 0; i < size; i++) {
            levelTexts[i][0] = in.readUTF();
            levelTexts[i][1] = in.readUTF();
            levelTexts[i][2] = in.readUTF();

            levelRects[i][0] = in.readShort();
            levelRects[i][1] = in.readShort();
            levelRects[i][2] = in.readShort();
            levelRects[i][3] = in.readShort();
            levelRects[i][4] = in.readShort();
            levelRects[i][5] = in.readShort();
            levelRects[i][6] = in.readShort();
            levelRects[i][7] = in.readShort();
            levelRects[i][8] = in.readShort();
            levelRects[i][9] = in.readShort();
            levelRects[i][10] = in.readShort();
            levelRects[i][11] = in.readShort();

            // The lists follow stream order A, C, B rather than field-name order; B's count byte
            // counts pairs.
            levelSlotsA[i] = readCountedShortArray(in);
            levelSlotsC[i] = readShortArray(in);
            levelSlotsB[i] = readDoubledShortArray(in);
        }
    }

    private static final void readStages(DataInputStream in) throws IOException {
        int size = in.readByte();

        rowTexts = new String[size][3];
        rowData = new short[size][9];
        rowListA = new short[size][];
        rowListB = new short[size][];

        // Each stage is three strings, nine shorts, then two byte-counted lists.
        for (int i = 0; i < size; i++) {
            rowTexts[i][0] = in.readUTF();
            rowTexts[i][1] = in.readUTF();
            rowTexts[i][2] = in.readUTF();

            rowData[i][0] = in.readShort();
            rowData[i][1] = in.readShort();
            rowData[i][2] = in.readShort();
            rowData[i][3] = in.readShort();
            rowData[i][4] = in.readShort();
            rowData[i][5] = in.readShort();
            rowData[i][6] = in.readShort();
            rowData[i][7] = in.readShort();
            rowData[i][8] = in.readShort();

            rowListA[i] = readCountedShortArray(in);
            rowListB[i] = readShortArray(in);
        }
    }

    private static final void readMaps(DataInputStream in) throws IOException {
        int size = in.readByte();

        tableTexts = new String[size][3];
        tableData = new short[size][8];
        tableListA = new short[size][];
        tableListB = new short[size][];

        // Each map is three strings, eight shorts, a byte-counted list and a list whose count byte
        // counts pairs.
        for (int i = 0; i < size; i++) {
            tableTexts[i][0] = in.readUTF();
            tableTexts[i][1] = in.readUTF();
            tableTexts[i][2] = in.readUTF();

            tableData[i][0] = in.readShort();
            tableData[i][1] = in.readShort();
            tableData[i][2] = in.readShort();
            tableData[i][3] = in.readShort();
            tableData[i][4] = in.readShort();
            tableData[i][5] = in.readShort();
            tableData[i][6] = in.readShort();
            tableData[i][7] = in.readShort();

            tableListA[i] = readShortArray(in);
            tableListB[i] = readDoubledShortArray(in);
        }
    }

    private static final void readSpawns(DataInputStream in) throws IOException {
        int size = in.readByte();

        // Only the first text slot is filled. Each spawnPairs row is allocated at eight shorts but
        // is replaced below by an array sized from the stream.
        spawnTexts = new String[size][2];
        spawnPairs = new short[size][8];
        spawnList = new short[size][];

        for (int i = 0; i < size; i++) {
            spawnTexts[i][0] = in.readUTF();

            // This count is a full short, so it can exceed 127.
            short[] array = new short[in.readShort()];
            spawnPairs[i] = array;

            for (int j = 0; j < array.length; j++)
                array[j] = in.readShort();

            // The short count is doubled by the shift, so 4 reads eight shorts as pairs.
            array = new short[in.readShort() << 1];
            spawnList[i] = array;

            for (int j = 0; j < array.length; j++)
                array[j] = in.readShort();
        }
    }

    private static final void readWaves(DataInputStream in) throws IOException {
        int size = in.readByte();
        waveTexts = new String[size][2];
        waveData = new short[size][15];
        // Step rows are preallocated as levelCount rows of four shorts. The stream's step count
        // must not exceed levelCount, and rows past that count stay zero.
        waveSteps = new short[size][levelCount][4];
        waveExtra = new short[size][5];
        waveListA = new short[size][];
        waveListB = new short[size][];

        for (int i = 0; i < size; i++) {
            waveTexts[i][0] = in.readUTF();
            waveTexts[i][1] = in.readUTF();

            waveData[i][0] = in.readShort();
            waveData[i][1] = in.readShort();
            waveData[i][2] = in.readShort();
            waveData[i][3] = in.readShort();
            waveData[i][4] = in.readShort();
            waveData[i][5] = in.readShort();
            waveData[i][6] = in.readShort();
            waveData[i][7] = in.readShort();
            waveData[i][8] = in.readShort();
            waveData[i][9] = in.readShort();
            waveData[i][10] = in.readShort();
            waveData[i][11] = in.readShort();
            waveData[i][12] = in.readShort();
            waveData[i][13] = in.readShort();
            waveData[i][14] = in.readShort();

            int count = in.readShort();
            for (int j = 0; j < count; j++) {
                waveSteps[i][j][0] = in.readShort();
                waveSteps[i][j][1] = in.readShort();
                waveSteps[i][j][2] = in.readShort();
                waveSteps[i][j][3] = in.readShort();
            }

            waveExtra[i][0] = in.readShort();
            waveExtra[i][1] = in.readShort();
            waveExtra[i][2] = in.readShort();
            waveExtra[i][3] = in.readShort();
            waveExtra[i][4] = in.readShort();

            // The count is doubled again, so 2 reads four shorts.
            waveListA[i] = new short[in.readShort() << 1];
            for (int j = 0; j < waveListA[i].length; j++)
                waveListA[i][j] = in.readShort();

            waveListB[i] = readCountedShortArray(in);
        }
    }

    private static final void readUnits(DataInputStream in) throws IOException {
        int size = in.readByte();
        unitTexts = new String[size][2];
        unitData = new short[size][2];
        unitListA = new short[size][];
        unitListB = new short[size][];
        unitListC = new short[size][];

        // Each unit is two strings, two shorts, then three lists whose counts are shorts, not
        // bytes.
        for (int i = 0; i < size; i++) {
            unitTexts[i][0] = in.readUTF();
            unitTexts[i][1] = in.readUTF();

            unitData[i][0] = in.readShort();
            unitData[i][1] = in.readShort();

            int count = in.readShort();
            unitListA[i] = new short[count];
            for (int j = 0; j < count; j++)
                unitListA[i][j] = in.readShort();

            count = in.readShort();
            unitListB[i] = new short[count];
            for (int j = 0; j < count; j++)
                unitListB[i][j] = in.readShort();

            count = in.readShort();
            unitListC[i] = new short[count];
            for (int j = 0; j < count; j++)
                unitListC[i][j] = in.readShort();
        }
    }

    private static final void readTowers(DataInputStream in) throws IOException {
        int size = in.readByte();
        towerTexts = new String[size][2];
        towerData = new short[size][16];
        towerListA = new short[size][];
        towerListB = new short[size][];

        // Each tower is two strings, sixteen shorts, then two byte-counted lists.
        for (int i = 0; i < size; i++) {
            towerTexts[i][0] = in.readUTF();
            towerTexts[i][1] = in.readUTF();

            towerData[i][0] = in.readShort();
            towerData[i][1] = in.readShort();
            towerData[i][2] = in.readShort();
            towerData[i][3] = in.readShort();
            towerData[i][4] = in.readShort();
            towerData[i][5] = in.readShort();
            towerData[i][6] = in.readShort();
            towerData[i][7] = in.readShort();
            towerData[i][8] = in.readShort();
            towerData[i][9] = in.readShort();
            towerData[i][10] = in.readShort();
            towerData[i][11] = in.readShort();
            towerData[i][12] = in.readShort();
            towerData[i][13] = in.readShort();
            towerData[i][14] = in.readShort();
            towerData[i][15] = in.readShort();

            towerListA[i] = readCountedShortArray(in);
            towerListB[i] = readShortArray(in);
        }
    }
}
