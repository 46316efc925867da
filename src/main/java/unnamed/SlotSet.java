/*
 * Loads slot sets from a stream into a static array of 10, each holding up to 15 byte slots that
 * start at -1.
 */
package unnamed;

import java.io.DataInputStream;

public final class SlotSet {
	public short slotCount;
	public byte[] slots;
	public static SlotSet[] sets;
	public static short nextIndex;

	public SlotSet() {
		slots = new byte[15];
		slotCount = 0;

		for (int i = 0; i < 15; i++) {
			slots[i] = -1;
		}
	}

	/**
	 * nextIndex is not reset, so each set goes after the last one loaded, across calls. The byte
	 * and two strings read before each set are discarded.
	 */
	public static final void load(DataInputStream input) throws Exception {
		sets = new SlotSet[10];
		int count = input.readShort();

		for (int x = 0; x < count; x++) {
			short index = nextIndex;
			nextIndex = (short) (index + 1);
			sets[index] = new SlotSet();
			input.readByte();
			input.readUTF();
			input.readUTF();
			int slotCount = input.readShort();

			for (int i = 0; i < slotCount; i++) {
				sets[index].slots[sets[index].slotCount] = input.readByte();
				sets[index].slotCount += 1;
			}
		}

	}
}
