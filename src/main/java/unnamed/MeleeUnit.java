/*
 * A breakable game object whose state, attrs[3], also picks its frame. takeHit lowers health and
 * sets an odd damage-stage state, or state 6 at zero health. updateState lets odd states settle
 * through onWait and runs onDeath in state 6. onDeath strikes nearby objects on key frames. Once
 * isStationary is true, it counts the kill in player record 6, rolls for drops cloned from
 * templates and adds flag 8192, which makes isBlocking false.
 */
package unnamed;

import game.CGame;

public final class MeleeUnit extends GameObject {
	public static final short frameTable[][] = { { 0 }, { 1 }, { 2 }, { 3 },
			{ 4 }, { 5 }, { 6 } };

	/**
	 * 攻撃
	 */
	private boolean attackNearby() {
		// A target must lack flag 8192, block, share this row and have a body box that overlaps
		// the strike box. The player takes power 100 and state getHitLevel() + 23. An EnemyUnit
		// takes 200 and state getHitLevel() + 13. A MeleeUnit takes 200 with no state set here.
		boolean hit = false;
		short target[] = getStrikeBox();
		if (CGame.player != null && !CGame.player.hasStatus(8192)
				&& CGame.player.isBlocking()) {
			if (isSameRow(CGame.player)
					&& GameUtils.rectsIntersect(target, CGame.player
							.getBodyBox())) {
				CGame.player.flip = isGreater((int) CGame.player.attrs[8],
						(int) attrs[8]);
				CGame.player
						.setState((short) (getHitLevel() + 23));
				CGame.player.takeHit(this, 100);
				hit = true;
			}
		}
		// When this is reached from updateState, attrs[3] is 6, so this object's own isBlocking is
		// false and it does not strike itself.
		for (int i = 0; i < CGame.activeObjects; i++) {
			GameObject obj = CGame.getObject(CGame.activeIds[i]);
			if (obj != null && !obj.hasStatus(8192) && obj.isBlocking()
					&& isSameRow(obj)
					&& GameUtils.rectsIntersect(target, obj.getBodyBox())) {
				if (obj instanceof EnemyUnit) {
					obj.flip = isGreater((int) obj.attrs[8],
							(int) attrs[8]);
					obj.setState((short) (getHitLevel() + 13));
					obj.takeHit(this, 200);
					hit = true;
				}
				// A MeleeUnit brought to zero health enters state 6 too, so it strikes its own
				// neighbours on a later update.
				if (obj instanceof MeleeUnit) {
					obj.flip = isGreater((int) obj.attrs[8],
							(int) attrs[8]);
					obj.takeHit(this, 200);
					hit = true;
				}
			}
		}

		return hit;
	}

	@Override
	public final byte[][] getFrameData() {
		return null;
	}

	@Override
	public final void setDirection(short dir) {
		attrs[15] = dir;
		refresh();
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

	@Override
	public final boolean isBlocking() {
		return attrs[3] != 6 && attrs[3] != 8
				&& !hasStatus(8192);
	}

	@Override
	public final void onWait() {
		// The stage is (max - health) * 3 / max, an integer from 0 to 2 while health is positive,
		// and the state is stage * 2. With max 90 and health 50, 40*3/90 = 1, which gives state 2.
		if (isStationary()) {
			if (stats[2] <= 0)
				setState((short) 8);
			else
				setState((short) ((stats[3] - stats[2]) * 3 / stats[3] * 2 + 0));
		}
	}

	@Override
	public final boolean updateState() {
		if (!tryDespawn()) {
			switch (attrs[3]) {
			case 1:
			case 3:
			case 5:
				onWait();
				break;

			case 6:
				onDeath();
				break;

			default:
				break;
			}
		}
		return false;
	}

	@Override
	public final void syncFacing() {
		// takeHit passes attrs[16] to Projectile.spawnShots as the shots' first argument.
		attrs[16] = facing;
	}

	@Override
	public final void refresh() {
		// attrs[3] indexes frameTable; the hit states other objects set before the damage keep the frame.
		if (attrs[3] < frameTable.length)
			super.setFrameIndex(frameTable[attrs[3]][0]);
	}

	@Override
	public final void onDeath() {
		if (isOnKeyFrame() && checkActionReady())
			attackNearby();
		if (isStationary()) {
			CGame.player.records[6]++;
			Achievements.checkProgress((byte) 6,
					CGame.player.records[6]);
			if (stats[2] <= 0) {
				// attrs[18] is the percent chance of cloning the ChaserUnit with id attrs[17],
				// placed at y plus 3.
				if (GameUtils.rollPercent(attrs[18])) {
					GameObject obj = CGame.getObject(attrs[17]);
					if (obj instanceof ChaserUnit) {
						ChaserUnit enemy = (ChaserUnit) CGame
								.cloneObject(obj, false);
						enemy.setPosition(attrs[8],
								(short) (attrs[9] + 3));
					}
				}
				// attrs[19] picks a row of GameDataLoader.rowData. The row's first value becomes
				// the drop's attrs[7], and the row number is kept in stats[15].
				if (GameUtils.rollPercent(attrs[20])) {
					if (attrs[19] != -1) {
						GameObject obj = CGame.getObject(ChaserUnit.animIdle);
						if (obj instanceof ChaserUnit) {
							ChaserUnit enemy = (ChaserUnit) CGame
									.cloneObject(obj, false);
							if (enemy != null) {
								enemy.setPosition(attrs[8],
										attrs[9]);
								enemy.attrs[7] = GameDataLoader.rowData[attrs[19]][0];
								enemy.stats[14] = 1;
								enemy.stats[15] = attrs[19];
								Battlefield.drops
										.addElement(enemy);
							}
						}
					}
				}
				if (GameUtils.rollPercent(attrs[26])
						&& attrs[25] != 0) {
					// Adds attrs[25] copies of the Dropper template, all at this position.
					for (int i = 0; i < attrs[25]; i++) {
						GameObject obj = CGame.getObject(ChaserUnit.animAttack);
						if (obj instanceof Dropper) {
							ChaserUnit enemy = (Dropper) CGame
									.cloneObject(obj, false);
							if (enemy != null) {
								enemy.setPosition(attrs[8],
										attrs[9]);
								Battlefield.drops
										.addElement(enemy);
							}
						}
					}
				}
			}
		}
		if (isStationary()) {
			clearFlag(16);
			clearFlag(8);
			addFlag(8192);
		}
	}

	@Override
	public final void onInit() {
		stats = new short[14];
		// stats[3] keeps the starting health from attrs[15] as the divisor for the damage
		// stage. It must be non-zero, or the state formulas divide by zero.
		stats[3] = stats[2] = attrs[15];
		setState(attrs[7]);
	}

	@Override
	public final boolean takeHit(GameObject attacker, int attackPower) {
		boolean hit = false;
		if ( attrs[3] != 6
				&& attrs[3] != 8) {
			// Damage is the attacker's attack stat plus attackPower, and states 6 and 8 ignore
			// hits. With max 90 and health 20 after the hit, 70*3/90 = 2, so the state is 2*2+1 =
			// 5.
			addHealth(-(attacker.getAttackStat() + attackPower));
			if (stats[2] > 0)
				setState((short) ((stats[3] - stats[2]) * 3 / stats[3] * 2 + 1));
			else {
				setState((short) 6);
				if (FlyerData.frameShapes != null) // the shots' table (flyer.bin) is loaded
					Projectile.spawnShots(attrs[16], this);
			}
			hit = true;
		}
		return hit;
	}

}
