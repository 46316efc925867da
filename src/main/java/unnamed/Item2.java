/*
 * Models one item as a family code in params[0] and a row index in params[1]; most getters use
 * these to look up text and number columns in the GameDataLoader tables for families 0, 1 and 2.
 * create seeds a per-item copy of the stats row. upgrade scales that copy and stores the bonus and
 * an effect in further params slots, and getFullDescription turns all of it into display text.
 * Skill bonuses travel as dash-terminated strings that randomStats builds, parseStats reads back
 * and describe renders. Equality compares only the key text from column 0.
 */
package unnamed;

public final class Item2 {
	/**
	 * Slots used here: 0 family, 1 row, 3 packed family and row, 4 and 5 set by create, 7 upgrade
	 * percent, 8 effect kind, 9 and 10 effect durations.
	 */
	public short[] params = new short[12];
	/**
	 * Empty means no custom name, and displayName and describe then fall back to getSubtitle.
	 */
	public String customName = "";
	/**
	 * Per-item copy of the family's stats row, filled by create and scaled by upgrade; only family
	 * 0 hands it out through getStats.
	 */
	public short[] stats = new short[12];
	/**
	 * Indexed by upgrade amount, or by a treasure box's kit level: the first value is the minimum
	 * bonus percent, the second the width of the random part added to it.
	 */
	private static final int[][] upgradeChances = { { 50, 41 }, { 40, 41 }, { 30, 31 },
			{ 30, 21 }, { 30, 26 }, { 30, 31 } };

	public static final Item2 create(short family, short row) {
		Item2 equipment = new Item2();
		equipment.params[0] = family;// Type
		equipment.params[1] = row;
		// Packs family into the top 4 bits and row into the low 12, e.g. family 1, row 5 gives
		// 0x1005 = 4101; a row above 4095 overlaps the family bits.
		equipment.params[3] = (short) (family << 12 | row);
		// Family 0 seeds stats from rowListB and family 1 from tableListA; any other family keeps
		// twelve zeros and leaves params[4] and params[5] at 0.
		if (equipment.params[0] == 0) {
			System.arraycopy(GameDataLoader.rowListB[equipment.params[1]], 0, equipment.stats, 0,
					equipment.stats.length);
			equipment.params[4] = 1;
			equipment.params[5] = 10;
		} else if (equipment.params[0] == 1) {
			System.arraycopy(GameDataLoader.tableListA[equipment.params[1]], 0, equipment.stats, 0,
					equipment.stats.length);
			equipment.params[4] = 1;
			equipment.params[5] = 6;
		}
		return equipment;
	}

	public static final String displayName(Item2 equipment) {
		String name;
		if (equipment == null)
			return "";
		// An empty custom name falls back to the subtitle text, column 2 of the family's text
		// table.
		name = (equipment.customName.equals("") || equipment.customName == null) ? equipment
				.getSubtitle() : equipment.customName;
		return name;
	}

	/**
	 * Matches on key text only, the same test equals uses; a null argument throws
	 * NullPointerException.
	 */
	public static final boolean sameKind(Item2 a, Item2 b) {
		return (a.getKey().equals(b.getKey()));
	}

	// 套装
	public static final Item2[] listOf(byte kindLevel) {
		int lenB = GameDataLoader.unitListB[kindLevel].length;
		int lenC = GameDataLoader.unitListC[kindLevel].length;
		int lenA = GameDataLoader.unitListA[kindLevel].length;
		// Pieces come family 1 rows first, then family 0, then family 2, each in table order; a
		// level with no entries in any list gives an empty array.
		Item2[] kitPieces = new Item2[lenB + lenC + lenA];
		int idx = 0;
		for (int c = 0; c < lenC; ++c) {
			kitPieces[idx++] = create((short) 1, GameDataLoader.unitListC[kindLevel][c]);
		}
		for (int b = 0; b < lenB; ++b) {
			kitPieces[idx++] = create((short) 0, GameDataLoader.unitListB[kindLevel][b]);
		}
		for (int a = 0; a < lenA; ++a) {
			kitPieces[idx++] = create((short) 2, GameDataLoader.unitListA[kindLevel][a]);
		}
		return kitPieces;
	}

	/**
	 * Reads each number that is followed by a dash into the next slot, so "0-1-0-0-0-0-0-2-" gives
	 * {0,1,0,0,0,0,0,2}. Text after the last dash is ignored, unfilled slots stay 0, and a
	 * non-numeric segment throws NumberFormatException from Integer.parseInt.
	 */
	public static final short[] parseStats(String data) {
		short[] result = new short[8];
		int sep = data.indexOf("-");
		int slot = 0;
		while (sep != -1) {
			result[slot++] = (short) Integer.parseInt(data.substring(0, sep));
			data = data.substring(sep + 1, data.length());
			sep = data.indexOf("-");
		}
		return result;
	}

	public static final String randomStats() {
		StringBuffer sb = new StringBuffer();
		int side1 = -1;
		int side2 = -1;
		// Each of the two rolls picks a slot on its own: below 50 takes slot 0 to 4, 50 to 59
		// takes slot 5 or 6, and anything higher leaves it at -1, so no slot matches.
		int roll = GameUtils.randomBelow(100);
		if (roll < 50) {
			side1 = GameUtils.randomBelow(5);
		} else if (roll >= 50 && roll < 60) {
			side1 = 5 + GameUtils.randomBelow(2);
		}
		roll = GameUtils.randomBelow(100);
		if (roll < 50) {
			side2 = GameUtils.randomBelow(5);
		} else if (roll >= 50 && roll < 60) {
			side2 = 5 + GameUtils.randomBelow(2);
		}
		// Each pick adds one, so equal picks give that slot 2, and slot 7 is never raised.
		short[] data = new short[8];
		for (int s = 0; s < data.length; ++s) {
			if (s == side1) {
				++data[s];
			}
			if (s == side2)
				++data[s];
		}

		// Writes every slot followed by a dash, e.g. picks 2 and 2 give "0-0-2-0-0-0-0-0-", the
		// format parseStats reads.
		for (int s = 0; s < data.length; ++s) {
			sb.append(data[s]);
			sb.append("-");
		}
		return sb.toString();
	}

	public final String getKey() {
		StringBuffer sb = new StringBuffer();
		// Column 0 of the family's text table is the key that equals and sameKind compare; an
		// unknown family gets a fixed placeholder, so all such items compare equal.
		switch (this.params[0]) {
			case 0:
				sb.append(GameDataLoader.rowTexts[this.params[1]][0]);
				break;
			case 1:
				sb.append(GameDataLoader.tableTexts[this.params[1]][0]);
				break;
			case 2:
				sb.append(GameDataLoader.levelTexts[this.params[1]][0]);
				break;
			default:
				sb.append("Haven't denominated");
		}
		return sb.toString();
	}

	public final String describe(boolean shorter) {
		String result = "";
		switch (this.params[0]) {
			case 0:
			case 1:
				StringBuffer sb = new StringBuffer();
				// The custom name or subtitle is read as a dash-separated stat string. Each
				// nonzero slot becomes a skill code and count, with "&" before each when shorter
				// is true. Families other than 0 and 1 give an empty string.
				String data = (this.customName.equals("") || this.customName == null) ? this
						.getSubtitle() : this.customName;
				short[] vals = parseStats(data);
				for (int a = 0; a < vals.length; ++a) {
					if (vals[a] == 0)
						continue;
					if (shorter)
						sb.append("&");
					sb.append(new StringBuffer().append(SkillTable.skillCodes[a]).append(" x ")
							.append(vals[a]).toString());// skill name
				}
				result = sb.toString();
				break;
		}
		return result;
	}

	public final short getType() {
		return this.params[0];
	}

	public final short getStat(int slot) {
		short value = -1;
		// Number column lookup by family; family 2 reads levelRects, and any other family returns
		// -1.
		switch (this.params[0]) {
			case 0:
				value = GameDataLoader.rowData[this.params[1]][slot];
				break;
			case 1:
				value = GameDataLoader.tableData[this.params[1]][slot];
				break;
			case 2:
				value = GameDataLoader.levelRects[this.params[1]][slot];
				break;
		}
		return value;
	}

	public final void upgrade(int amount) {
		// The bonus percent is the table minimum plus GameUtils.randomBelow of the width, e.g.
		// amount 2 gives 30 plus randomBelow(31). amount indexes upgradeChances directly, so it
		// must be 0 to 5.
		int multiplier = upgradeChances[amount][0] + GameUtils.randomBelow(upgradeChances[amount][1]);
		for (int a = 0; a < this.stats.length; ++a) {
			// Every stat except slot 7 is scaled by (100 + bonus) / 100 with integer truncation:
			// 40 at bonus 55 becomes 62.
			if (a != 7)
				this.stats[a] = (short) (((this.stats[a] * (100 + multiplier)) / 100));
		}
		// The bonus is kept so getFullDescription can show it; a nonzero value there marks the
		// item as upgraded.
		this.params[7] = (short) multiplier;
		// Reads rowData whatever the family. When its column 3 is 0, an effect is chosen:
		// params[8] is the effect kind, and params[9] and params[10] grow with amount, e.g. amount
		// 1 gives 10 and 5, amount 3 gives 20 and 11.
		if (GameDataLoader.rowData[this.params[1]][3] == 0) {
			this.params[8] = (short) GameUtils.randomBelow(3);
			this.params[9] = (short) (10 + 5 * (amount - 1));
			this.params[10] = (short) (5 + 3 * (amount - 1));
		}
	}

	/**
	 * Family 0 returns the item's own stats array, so upgrades show. Family 1 returns the shared
	 * tableListA row itself, family 2 a levelSlotsC row, and any other family null.
	 */
	public final short[] getStats() {
		short[] result = null;
		switch (this.params[0]) {
			case 0:
				result = this.stats;
				break;
			case 1:
				result = GameDataLoader.tableListA[this.params[1]];
				break;
			case 2:
				result = GameDataLoader.levelSlotsC[this.params[1]];
				break;
		}
		return result;
	}

	/**
	 * Column 1 of the family's text table.
	 */
	public final String getDescription() {
		String info = "No description";
		switch (this.params[0]) {
			case 0:
				info = GameDataLoader.rowTexts[this.params[1]][1];
				break;
			case 1:
				info = GameDataLoader.tableTexts[this.params[1]][1];
				break;
			case 2:
				info = GameDataLoader.levelTexts[this.params[1]][1];
				break;
		}
		return info;
	}

	public final String getFullDescription(boolean newLine) {
		StringBuffer sb = new StringBuffer();
		short kind;
		int i;
		// Family 0 lists the requirement (stat slot 2), upgrade bonus, effect text and skill
		// bonuses; newLine gives "&"-joined parts instead of the key followed by spaces. Family 1
		// varies by kind, and family 2 yields an empty string.
		switch (this.getType()) {
			case 0:
				if (newLine) {
					sb.append(GameStrings.requirementLabel);
					sb.append(this.getStat(2));
					if (this.params[7] != 0) {
						sb.append(new StringBuffer().append(GameStrings.ampersand).append(GameStrings.allAbilitiesImprovedText).toString());
						sb.append(this.params[7]);
						sb.append("%");
						if (GameDataLoader.rowData[this.params[1]][3] == 0) {
							switch (this.params[8]) {
								case 0:
									sb.append(new StringBuffer().append(GameStrings.ampersand).append(GameStrings.poisoningDescription).toString());
									sb.append(this.params[7]);
									sb.append("%");
									sb.append(new StringBuffer().append(GameStrings.ampersand).append(GameStrings.lastTimeLabel).toString());
									sb.append(this.params[9]);
									sb.append(GameStrings.secondUnit);
									sb.append(GameStrings.hurtPerSecondLabel);
									// Poison damage per second is stats[4] times the bonus over
									// 100, raised to 1 when that truncates to 0: 3 at bonus 30
									// gives 90 / 100 = 0, shown as 1.
									sb.append((this.stats[4] * this.params[7]) / 100 != 0 ? (this.stats[4] * this.params[7]) / 100
											: 1);
									break;
								case 1:
									sb.append(new StringBuffer().append(GameStrings.ampersand).append(GameStrings.explosionDescription).toString());
									sb.append(this.params[7]);
									sb.append(GameStrings.causeLabel);
									// Explosion damage is twice stats[4].
									sb.append(this.stats[4] * 2);
									sb.append(GameStrings.pointsHurtSuffix);
									break;
								case 2:
									sb.append(new StringBuffer().append(GameStrings.ampersand).append(GameStrings.frostingDescription).toString());
									sb.append(this.params[7]); // pctBonus
									sb.append(GameStrings.frostingLastTimeLabel);
									sb.append(this.params[10]); // frost
									sb.append(GameStrings.secondUnit);
									sb.append(GameStrings.hurtPerSecondLabel);
									// Frost damage per second has no minimum, so it can show 0.
									sb.append((this.stats[4] * this.params[7]) / 100);
									break;
							}
						}
					}
					sb.append("&");
					sb.append(this.getDescription());
					sb.append("&");
					sb.append(new StringBuffer().append(GameStrings.ampersand).append(GameStrings.meridianNote).toString());
				} else {
					sb.append(this.getKey());
					sb.append(GameStrings.requirementLabel);
					sb.append(this.getStat(2));
					if (this.params[7] != 0) {
						sb.append(GameStrings.allAbilitiesImprovedText);
						sb.append(this.params[7]);
						sb.append("%");
						if (GameDataLoader.rowData[this.params[1]][3] == 0) {
							switch (this.params[8]) {
								case 0:
									sb.append(GameStrings.poisoningDescription);
									sb.append(this.params[7]);
									sb.append("%");
									sb.append(GameStrings.lastTimeLabel);
									sb.append(this.params[9]);
									sb.append(GameStrings.secondUnit);
									sb.append(GameStrings.hurtPerSecondLabel);
									sb.append((this.stats[4] * this.params[7]) / 100 != 0 ? (this.stats[4] * this.params[7]) / 100
											: 1);
									break;
								case 1:
									sb.append(GameStrings.explosionDescription);
									sb.append(this.params[7]);
									sb.append(GameStrings.causeLabel);
									sb.append(this.stats[4] * 2);
									sb.append(GameStrings.pointsHurtSuffix);
									break;
								case 2:
									sb.append(GameStrings.frostingDescription);
									sb.append(this.params[7]); // pctBonus
									sb.append(GameStrings.frostingLastTimeLabel);
									sb.append(this.params[10]); // frost
									sb.append(GameStrings.secondUnit);
									sb.append(GameStrings.hurtPerSecondLabel);
									sb.append((this.stats[4] * this.params[7]) / 100);
									break;
							}
						}
					}
					sb.append(" ");
					sb.append(this.getDescription());
				}
				sb.append(this.describe(newLine));
				break;
			case 1:
				kind = this.getKind();
				switch (kind) {
					case 2:
						if (newLine) {
							sb.append(new StringBuffer().append("&").append(GameStrings.treasureBoxDescription).toString());
							// For a treasure box, the subtitle holds its kit level as an integer.
							// It selects both the listed pieces and the upgradeChances row, e.g.
							// level 1 shows the range 40% to 81%.
							Item2[] possible = Item2.listOf((byte) Integer.parseInt(this.getSubtitle()));
							for (i = 0; i < possible.length; ++i) {
								sb.append("& ");
								sb.append(possible[i].getKey());
							}
							sb.append(new StringBuffer().append("& ").append(GameStrings.attributeIncreaseDescription).toString());
							sb.append(upgradeChances[Integer.parseInt(this.getSubtitle())][0]);
							sb.append(new StringBuffer().append("%").append(GameStrings.dashSeparator).toString());
							sb.append(
									upgradeChances[Integer.parseInt(this.getSubtitle())][0] + upgradeChances[Integer.parseInt(this.getSubtitle())][1]);
							sb.append("%");
							sb.append("&");
							sb.append(this.getDescription());
							break;
						}
						sb.append(GameStrings.treasureBoxDescription);
						Item2[] possible = Item2.listOf((byte) Integer.parseInt(this.getSubtitle()));
						for (i = 0; i < possible.length; ++i) {
							sb.append("  ");
							sb.append(possible[i].getKey());
						}
						sb.append(new StringBuffer().append("& ").append(GameStrings.attributeIncreaseDescription).toString());
						sb.append(upgradeChances[Integer.parseInt(this.getSubtitle())][0]);
						sb.append(new StringBuffer().append("%").append(GameStrings.dashSeparator).toString());
						sb.append(
								upgradeChances[Integer.parseInt(this.getSubtitle())][0] + upgradeChances[Integer.parseInt(this.getSubtitle())][1]);
						sb.append("%");
						sb.append(" ");
						sb.append(this.getDescription());
						break;
					case 1:
					case 4:
						sb.append(this.getKey());
						sb.append("  ");
						sb.append(this.getDescription());
						break;
					default:
						// Kinds other than 1, 2 and 4 put a leading gap before the key and split
						// it from the description with "&" or a space.
						sb.append("  ");
						sb.append(this.getKey());
						sb.append(newLine ? "&" : " ");
						sb.append(this.getDescription());
				}
				break;
		}
		return sb.toString();
	}

	public final short getId() {
		return this.params[1];
	}

	/**
	 * Column 2 of the family's text table; it serves as the display name and, depending on the
	 * item, as a stat string or a kit level.
	 */
	public final String getSubtitle() {
		String result = "No description";
		switch (this.params[0]) {
			case 0:
				result = GameDataLoader.rowTexts[this.params[1]][2];
				break;
			case 1:
				result = GameDataLoader.tableTexts[this.params[1]][2];
				break;
			case 2:
				result = GameDataLoader.levelTexts[this.params[1]][2];
				break;
		}
		return result;
	}

	/**
	 * Cost column by family: column 1 for families 0 and 1, column 6 of levelRects for family 2,
	 * -1 otherwise.
	 */
	public final short getCost() {
		short cost = -1;
		switch (this.params[0]) {
			case 0:
				cost = GameDataLoader.rowData[this.params[1]][1];
				break;
			case 1:
				cost = GameDataLoader.tableData[this.params[1]][1];
				break;
			case 2:
				cost = GameDataLoader.levelRects[this.params[1]][6];
				break;
		}
		return cost;
	}

	/**
	 * Column 3 for families 0 and 1, column 1 of levelRects for family 2; getFullDescription
	 * branches on this for family 1.
	 */
	public final short getKind() {
		short type = -1;
		switch (this.params[0]) {
			case 0:
				type = GameDataLoader.rowData[this.params[1]][3];
				break;
			case 1:
				type = GameDataLoader.tableData[this.params[1]][3];
				break;
			case 2:
				type = GameDataLoader.levelRects[this.params[1]][1];
				break;
		}
		return type;
	}

	/**
	 * Column 0 for families 0 to 2; family 3 gives 0 and any other family -1.
	 */
	public final short getLevel() {
		short level = 0;
		switch (this.params[0]) {
			case 0:
				level = GameDataLoader.rowData[this.params[1]][0];
				break;
			case 1:
				level = GameDataLoader.tableData[this.params[1]][0];
				break;
			case 2:
				level = GameDataLoader.levelRects[this.params[1]][0];
				break;
			case 3:
				break;
			default:
				level = -1;
		}
		return level;
	}

	@Override
	public final boolean equals(Object rival) {
		if (!(rival instanceof Item2))
			return false;
		if (this == rival)
			return true;
		Item2 item = (Item2) rival;
		// Items of different families are equal whenever their key text matches.
		return this.getKey().equals(item.getKey());
	}

	/**
	 * The packed family-and-row value built in create.
	 */
	public final short getFlags() {
		return this.params[3];
	}

	static {
		int[] intPair = { 1, 3 };
		String[] parReqStr = { GameStrings.hpLabel,
				GameStrings.maxHpLabel, GameStrings.mpLabel,
				GameStrings.maxMpLabel, GameStrings.attackPowerLabel,
				GameStrings.defensePowerLabel, GameStrings.critRateLabel,
				GameStrings.moveSpeedLabel, GameStrings.treasureFallingRateLabel,
				GameStrings.extraAttackPowerLabel,
				GameStrings.extraDefensePowerLabel, GameStrings.experienceLabel };
		short[] shortPair = { 0, 30 };
		String[] fillStr = { "Attack Stone", "Defense Stone", "Crit Stone",
				"Treasure Box Stone" };
		String[] fieldPa = { "Attack Power", "Defense Power", "Crit Stone",
				"Treasure Box Stone" };
		String[] scaleSh = { "Attack+10%", "Defense+4", "Crit+2%",
				"Treasure Box improve 1 level" };
		String[] upgradeNotes = {
				"It is the highest level of weapon,can't upgrade any more.",
				"Lack of jewels,can't upgrade.",
				"Congratulations,promotion succeed!" };
	}
}
