/*
 * Loads two optional tables of (index, value) short pairs from a bundled binary resource and
 * writes them into id arrays the caller passes in. loadMappings must succeed before applyMappings
 * has anything to apply, and the static tables are shared by every caller.
 */
package unnamed;

import java.io.DataInputStream;

import lt.resource.GRAS;

public final class ResourceRemap {
    // Pairs of (index, value)
    private static short[] sourceMappings;
    /**
     * Null until loadMappings reads a positive dest count, then laid out in the same pairs as
     * sourceMappings.
     */
    private static short[] destMappings;

    /**
     * Each pair overwrites one slot, and a later pair wins on a duplicate index; pairs {3,7,5,2}
     * set sourceids[3]=7 and sourceids[5]=2. A null table leaves its array untouched.
     */
    public static final void applyMappings(short[] sourceids, short[] destids) {
        int i2;
        if (ResourceRemap.sourceMappings != null) {
            i2 = 0;
            while (i2 < ResourceRemap.sourceMappings.length) {
                sourceids[ResourceRemap.sourceMappings[i2]] = ResourceRemap.sourceMappings[i2+1];
                i2 += 2;
            }
        }
        if (ResourceRemap.destMappings != null) {
            i2 = 0;
            while (i2 < ResourceRemap.destMappings.length) {
                destids[ResourceRemap.destMappings[i2]] = ResourceRemap.destMappings[i2+1];
                i2 += 2;
            }
        }
    }

    /**
     * Stream order is an ignored short, the source count and its pairs, then the dest count and
     * its pairs. Any exception, such as a missing resource or a short stream, returns false.
     */
    public static final boolean loadMappings() {
        try {
            DataInputStream dataInputStream = new DataInputStream(GRAS.getResourceAsStream("/bin/unitTest.bin"));
            dataInputStream.readShort();
            int sourceIdCount = dataInputStream.readShort();
            // A count of zero or below leaves the earlier table in place.
            if (sourceIdCount > 0) {
                ResourceRemap.sourceMappings = new short[sourceIdCount * 2];
                for (int i = 0; i < ResourceRemap.sourceMappings.length; ++i) {
                    ResourceRemap.sourceMappings[i] = dataInputStream.readShort();
                }
            }
            int destIdCount = dataInputStream.readShort();
            if (destIdCount > 0) {
                ResourceRemap.destMappings = new short[destIdCount * 2];
                for (int i = 0; i < ResourceRemap.destMappings.length; ++i) {
                    ResourceRemap.destMappings[i] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
