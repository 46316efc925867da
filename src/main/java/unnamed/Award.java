/*
 * Loads award definitions from a binary stream into a static table indexed by record id, and turns
 * one award's rewards into display text. Each Award has four optional reward slots, and a type of
 * Short.MIN_VALUE marks a slot as empty. loadAwards must run before formatAwards or getSummary can
 * show anything for an entry. formatAwards writes each filled slot as a "|"-terminated piece, and
 * getSummary places the shared title and footer texts around the description and that reward text.
 */
package unnamed;

import java.io.DataInputStream;

public final class Award {

    public static Award[] awards = new Award[127];
    public static int awardCount = -1;
    public static String titleText = GameStrings.taskIntroductionLabel;
    public static String footerText = GameStrings.taskEncouragementLabel;

    public String name;
    public String description;
    public short iconId;

    /**
     * Short.MIN_VALUE stays here when the slot's flag byte is not 1, and formatAwards then skips
     * the slot.
     */
    public short typeA = Short.MIN_VALUE;
    public short valueA;

    public short typeB = Short.MIN_VALUE;
    public short valueB;

    public short typeC = Short.MIN_VALUE;
    public short valueC;

    public short typeD = Short.MIN_VALUE;
    public short valueD;

    public static final void loadAwards(DataInputStream in) throws Exception {
        // Each record is an id byte, an ignored byte, name, description, two ignored strings and
        // four flagged reward blocks.
        final short count = in.readShort();
        for (int i = 0; i < count; i++) {
            final byte id = in.readByte();
            in.readByte();

            // The id byte is used as read, so a later record with the same id replaces the earlier
            // one.
            final Award aw = awards[id] = new Award();

            aw.name = in.readUTF();
            aw.description = in.readUTF();
            in.readUTF();
            in.readUTF();

            // Blocks A and B hold type, a dropped byte and value, while C and D hold only type and
            // value, so the read widths must keep this order.
            if (in.readByte() == 1) {
                aw.typeA = in.readShort();
                in.readByte();
                aw.valueA = in.readShort();
            }

            if (in.readByte() == 1) {
                aw.typeB = in.readShort();
                in.readByte();
                aw.valueB = in.readShort();
            }

            if (in.readByte() == 1) {
                aw.typeC = in.readShort();
                aw.valueC = in.readShort();
            }

            if (in.readByte() == 1) {
                aw.typeD = in.readShort();
                aw.valueD = in.readShort();
            }
        }
    }

    public final String formatAwards() {
        final StringBuffer strbuf = new StringBuffer();
        // Only types 0, 2, 3, 4, 5, 9 and 10 get a label and "+"; any other type gets just the
        // value. For example, typeA 2 with valueA 50 gives hpLabel followed by "+50|".
        if (typeA != Short.MIN_VALUE) {
            switch (typeA) {
                case 0:
                    strbuf.append("Level+");
                    break;

                case 2:
                    strbuf.append(GameStrings.hpLabel + "+");
                    break;

                case 3:
                    strbuf.append(GameStrings.maxHpLabel + "+");
                    break;

                case 4:
                    strbuf.append(GameStrings.mpLabel + "+");
                    break;

                case 5:
                    strbuf.append(GameStrings.maxMpLabel + "+");
                    break;

                case 9:
                    strbuf.append(GameStrings.experienceValueLabel + "+");
                    break;

                case 10:
                    strbuf.append("piece+");
                    break;
            }

            strbuf.append(valueA + "|");
        }

        if (typeB != Short.MIN_VALUE) {
            switch (typeB) {
                case 0:
                    strbuf.append("Level+");
                    break;

                case 2:
                    strbuf.append(GameStrings.hpLabel + "+");
                    break;

                case 3:
                    strbuf.append(GameStrings.maxHpLabel + "+");
                    break;

                case 4:
                    strbuf.append(GameStrings.mpLabel + "+");
                    break;

                case 5:
                    strbuf.append(GameStrings.maxMpLabel + "+");
                    break;

                case 9:
                    strbuf.append(GameStrings.experienceValueLabel + "+");
                    break;

                case 10:
                    strbuf.append("piece+");
                    break;
            }

            strbuf.append(valueB + "|");
        }

        if (typeC != Short.MIN_VALUE) {
            // The type is an id for Item2.create, with kind 1 for slot C and 0 for slot D,
            // followed by " * ", the count and "|".
            strbuf.append(Item2.create((short) 1, typeC).getKey());
            strbuf.append(" * ");
            strbuf.append(valueC);
            strbuf.append("|");
        }

        if (typeD != Short.MIN_VALUE) {
            strbuf.append(Item2.create((short) 0, typeD).getKey());
            strbuf.append(" * ");
            strbuf.append(valueD);
            strbuf.append("|");
        }

        // trim removes only whitespace, so a non-empty result still ends in "|".
        if (strbuf.length() == 0)
            strbuf.append("No Award!");

        return strbuf.toString().trim();
    }

    public final String getSummary() {
        // Title, description, footer and reward text are joined by "|", and the reward text may
        // add more separators.
        return new StringBuffer()
                .append(titleText + "|")
                .append(description + "|")
                .append(footerText + "|")
                .append(formatAwards())
                .toString();
    }
}
