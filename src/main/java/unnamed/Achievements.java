package unnamed;

import game.CGame;

/**
 * 成就
 * 
 */
public final class Achievements {
	/**
	 * Entry format is "title|description||reward"; the getters split on the first "|" and on "||",
	 * so neither part may contain "|". The array order must match the ids used in award.
	 */
	public static final String[] entries = {//
			// 1.游戏时间达到 || 奖励
			"Newbie|Game time up to 5 minutes,Money +500.||Money +500",
			// 2.连击情况 || 奖励
			"Quick Fist|Combos up to 50,1 skill point,creidt +200.||1 skill point,creidt +200",
			// 3.连击情况 || 奖励
			"Spark Fist|Combos up to 300,1 Fist Weapon,creidt +500.||1 Fist Weapon,creidt +500.",
			// 4.等级达到 || 奖励
			"Girl's Fight|Level up to 10,3 skill points,creidt +100.||3 skill point,creidt +100.",
			// 5.等级达到 || 奖励
			"Small Achievement|Level up to 30,1 pair of fast speed boot,creidt +500.||1 pair of fast speed boot,creidt +500.",
			// 6.技能破招次数 || 奖励
			"Skill Master|Skill breaking times over 100,5 golden coins,creidt +100.||5 golden coins,creidt +100.",
			// 7.技能破招次数 || 奖励
			"Precision Master|Skill breaking times over 500,50 golden coins,creidt +500.||50 golden coins,creidt +500.",
			// 8.身上金币 || 奖励
			"Rich Man|With 10,000 money,10 golden coins,creidt +100.||10 golden coins,creidt +100.",
			// 9.金币消费 || 奖励
			"Tiny Rain|Get 1 T-shirt if consume over 10,000,creidt +100.||1 T-shirt if consume over 10,000,creidt +100.",
			// 10.身上金币 || 奖励
			"Spend Money Like Water|With 10,000 money,get mysterious ring,creidt +1000.||1 mysterious ring,creidt +1000.",
			// 11.销毁物品 || 奖励
			"King of Destruction|Once destory 1000 goods,get trophy,creidt +500.||1 trophy,creidt +500.",
			// 12.打倒怪物 || 奖励
			"Unstoppable|Once beat 1000 enemies,get trophy,creidt +500.||1 trophy,creidt +500.",
			// 13.物理攻击力 || 奖励
			"Powerful Attack|More than 1000 lethality,50 points aggressivity,creidt +500.||50 points aggressivity,creidt +500.",
			// 14.物理攻击力 || 奖励
			"SecKill|More than 8000 lethality,ring of King Fighter,creidt +1000.||Ring of King Fighter,creidt +1000. " };

	/**
	 * 标题
	 */
	public static final String getTitle(byte index) {
		// The Finished flag is read from the same achievementFlags slot that award sets for this
		// index.
		int splitPos = entries[index].indexOf("|");
		String title = entries[index].substring(0, splitPos);
		StringBuffer sb = new StringBuffer().append(title);
		boolean unlocked = CGame.player.achievementFlags[index];
		sb.append(unlocked ? "(Finished)" : "(Not Finished)");
		return sb.toString();
	}

	/**
	 * 处理成就效果
	 * 
	 * @param statKind
	 *            统计类型
	 * @param value
	 *            当前数值
	 */
	public static final void checkProgress(byte statKind, int value) {
		// value is compared against each threshold; the higher tier is tested first, so one call
		// grants only one tier. A value past both tiers skips the lower award, leaving it unlocked
		// until a later call with a value between the two.
		switch (statKind) {
		case 0:// 玩家游戏时间 "1.Game time up to 5 minutes"
			// 300000 implies value is in milliseconds, i.e. 5 minutes.
			if (value >= 300000) {
				award(CGame.player, (byte) 0);
			}
			break;
		case 1:// 连击数 "2.Combos up to 50|3.Combos up to 300"
			if (value >= 300) {
				award(CGame.player, (byte) 2);// Spark Fist
			} else {
				if (value >= 50) {
					award(CGame.player, (byte) 1);// Quick Fist
				}
			}
			break;
		case 2:// 角色等级 "4.Level up to 10|5.Level up to 30"
			if (value >= 30) {
				award(CGame.player, (byte) 4);// Small Achievement
			} else {
				if (value >= 10) {
					award(CGame.player, (byte) 3);// Girl's Fight
				}
			}
			break;
		case 3:// 破招次数 "6.Skill breaking times over 100|7.Skill breaking times over 500"
			if (value >= 500) {
				award(CGame.player, (byte) 6);// Precision Master
			} else {
				if (value >= 100) {
					award(CGame.player, (byte) 5);// Skill Master
				}
			}
			break;
		case 4:// 玩家金币(Gold) "8.With 10,000 money"
			if (value >= 10000) {
				award(CGame.player, (byte) 7);// Rich Man
			}
			break;
		case 5:// 玩家花费(Gold) "9.Get 1 T-shirt if consume over 10,000|10.With 10,000 money,get
				// mysterious ring"
			if (value >= 1000000) {
				award(CGame.player, (byte) 9);// Spend Money Like Water
			} else {
				if (value >= 10000) {
					award(CGame.player, (byte) 8);// Tiny Rain
				}
			}
			break;
		case 6:// 销毁物品(Destroy Goods) "11.Once destory 1000 goods"
			if (value >= 1000) {
				award(CGame.player, (byte) 10);// King of Destruction
			}
			break;
		case 7:// 打倒怪物(Beat Monsters) "12.Once beat 1000 enemies"
			if (value >= 1000) {
				award(CGame.player, (byte) 11);// Unstoppable
			}
			break;
		case 8:// 物理攻击力(Attack Power) "13.More than 1000 lethality|14.More than 8000 lethality"
			if (value >= 8000) {
				award(CGame.player, (byte) 13);// SecKill
			} else {
				if (value >= 1000) {
					award(CGame.player, (byte) 12);// Powerful Attack
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each id is granted only once: the unlocked flag is set after the reward, so repeat calls
	 * return false. Unknown ids still get marked and raise an event. The c argument is not read;
	 * rewards always go to CGame.player.
	 */
	public static final boolean award(PlayerCharacter c, byte achievementId) {
		boolean awarded = false;
		if (!CGame.player.achievementFlags[achievementId]) {
			switch (achievementId) {
			case 0:
				CGame.player.experience += 500;
				break;
			case 1:
				++CGame.player.stats[11];// skill point+1
				CGame.player.scoreTotal += 200;
				break;
			case 2:
				Item2 mitt = Item2.create((short) 0, (short) 8);
				CGame.player.addItemToStore(mitt, true);
				CGame.player.scoreTotal += 500;
				break;
			case 3:
				CGame.player.stats[11] += 3;// skill point+3
				CGame.player.scoreTotal += 100;
				break;
			case 4:
				Item2 cushioned = Item2.create((short) 0, (short) 31);
				CGame.player.addItemToStore(cushioned, true);
				CGame.player.scoreTotal += 500;
				break;
			case 5:
				CGame.goldCoins += 5;// 金币
				CGame.player.scoreTotal += 100;
				break;
			case 6:
				CGame.goldCoins += 50;// 金币
				CGame.player.scoreTotal += 100;
				break;
			case 7:
				CGame.goldCoins += 10;// 金币
				CGame.player.scoreTotal += 100;
				break;
			case 8:
				Item2 twink = Item2.create((short) 0, (short) 21);
				CGame.player.addItemToStore(twink, true);
				CGame.player.scoreTotal += 100;
				break;
			case 9:
				Item2 ring = Item2.create((short) 0, (short) 37);
				CGame.player.addItemToStore(ring, true);
				CGame.player.scoreTotal += 1000;
				break;
			case 10:
				Item2 trophy = Item2.create((short) 1, (short) 11);
				CGame.player.giveItems(trophy, 1, true);
				CGame.player.scoreTotal += 500;
				break;
			case 11:
				Item2 victory = Item2.create((short) 1, (short) 12);
				CGame.player.giveItems(victory, 1, true);
				CGame.player.scoreTotal += 500;
				break;
			case 12:
				CGame.player.stats[6] += 50;// Power+50
				CGame.player.scoreTotal += 500;
				break;
			case 13:
				Item2 ring2 = Item2.create((short) 0, (short) 38);
				CGame.player.addItemToStore(ring2, true);
				CGame.player.scoreTotal += 1000;
				break;
			}
			CGame.player.achievementFlags[achievementId] = true;
			// Raised only on the first unlock, after the flag is set.
			FrameManager.addEvent(achievementId);
			awarded = true;
		}
		return awarded;
	}

	public static final String getDescription(byte index) {
		int start = entries[index].indexOf("|") + 1;
		int end = entries[index].indexOf("||");
		return entries[index].substring(start, end);
	}

	public static final String getReward(byte index) {
		int start = entries[index].indexOf("||") + 2;
		int end = entries[index].length();
		return entries[index].substring(start, end);
	}
}
