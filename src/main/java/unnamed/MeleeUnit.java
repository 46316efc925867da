package unnamed;

import game.CGame;

public final class MeleeUnit extends GameObject {
	public static final short frameTable[][] = { { 0 }, { 1 }, { 2 }, { 3 },
			{ 4 }, { 5 }, { 6 } };

	/**
	 * 攻撃
	 */
	private boolean attackNearby() {
		boolean hit = false;
		short target[] = getBounds();
		if (CGame.player != null && !CGame.player.hasFlag(8192)
				&& CGame.player.isActive()) {
			if (canAttack(CGame.player)
					&& GameUtils.rectsIntersect(target, CGame.player
							.getHitBounds())) {
				CGame.player.facing = angleTo((int) CGame.player.stats[8],
						(int) stats[8]);
				CGame.player
						.setState((short) (getLevel() + 23));
				CGame.player.onHit(this, 100);
				hit = true;
			}
		}
		for (int i = 0; i < CGame.objectCount; i++) {
			GameObject obj = CGame.getObject(CGame.objectIds[i]);
			if (obj != null && !obj.hasFlag(8192) && obj.isActive()
					&& canAttack(obj)
					&& GameUtils.rectsIntersect(target, obj.getHitBounds())) {
				if (obj instanceof EnemyUnit) {
					obj.facing = angleTo((int) obj.stats[8],
							(int) stats[8]);
					obj.setState((short) (getLevel() + 13));
					obj.onHit(this, 200);
					hit = true;
				}
				if (obj instanceof MeleeUnit) {
					obj.facing = angleTo((int) obj.stats[8],
							(int) stats[8]);
					obj.onHit(this, 200);
					hit = true;
				}
			}
		}

		return hit;
	}

	@Override
	public final byte[][] getExtraData() {
		return null;
	}

	@Override
	public final void setDirection(short dir) {
		stats[15] = dir;
		updateFrame();
	}

	@Override
	public final boolean isMovable() {
		return false;
	}

	@Override
	public final boolean isActive() {
		return stats[3] != 6 && stats[3] != 8
				&& !hasFlag(8192);
	}

	@Override
	public final void prepareDeath() {
		if (isFrameEvent()) {
			if (counters[2] <= 0)
				setState((short) 8);
			else
				setState((short) ((counters[3] - counters[2]) * 3 / counters[3] * 2 + 0));
		}
	}

	@Override
	public final boolean think() {
		if (!isFinished()) {
			switch (stats[3]) {
			case 1:
			case 3:
			case 5:
				prepareDeath();
				break;

			case 6:
				performAction();
				break;

			default:
				break;
			}
		}
		return false;
	}

	@Override
	public final void saveTarget() {
		stats[16] = targetId;
	}

	@Override
	public final void updateFrame() {
		// stats[3] indexes frameTable, so it must stay in 0..6.
		super.setFrame(frameTable[stats[3]][0]);
	}

	/**
	 * On the death-frame event this counts a kill and, only when health is gone, rolls the
	 * stats[18], stats[20] and stats[26] percentages to spawn follow-up units. The unit is then
	 * hidden with flag 8192.
	 */
	@Override
	public final void performAction() {
		if (isAttackReady() && isTargetReady())
			attackNearby();
		if (isFrameEvent()) {
			CGame.player.resources[6]++;
			Achievements.checkProgress((byte) 6,
					CGame.player.resources[6]);
			if (counters[2] <= 0) {
				if (GameUtils.rollPercent(stats[18])) {
					GameObject obj = CGame.getObject(stats[17]);
					if (obj instanceof ChaserUnit) {
						ChaserUnit enemy = (ChaserUnit) CGame
								.resolve(obj, false);
						enemy.clampAndMove(stats[8],
								(short) (stats[9] + 3));
					}
				}
				if (GameUtils.rollPercent(stats[20])) {
					if (stats[19] != -1) {
						GameObject obj = CGame.getObject(ChaserUnit.animIdle);
						if (obj instanceof ChaserUnit) {
							ChaserUnit enemy = (ChaserUnit) CGame
									.resolve(obj, false);
							if (enemy != null) {
								enemy.clampAndMove(stats[8],
										stats[9]);
								enemy.stats[7] = GameDataLoader.rowData[stats[19]][0];
								enemy.counters[14] = 1;
								enemy.counters[15] = stats[19];
								Battlefield.units
										.addElement(enemy);
							}
						}
					}
				}
				if (GameUtils.rollPercent(stats[26])
						&& stats[25] != 0) {
					for (int i = 0; i < stats[25]; i++) {
						GameObject obj = CGame.getObject(ChaserUnit.animAttack);
						if (obj instanceof Dropper) {
							ChaserUnit enemy = (Dropper) CGame
									.resolve(obj, false);
							if (enemy != null) {
								enemy.clampAndMove(stats[8],
										stats[9]);
								Battlefield.units
										.addElement(enemy);
							}
						}
					}
				}
			}
		}
		if (isFrameEvent()) {
			clearFlag(16);
			clearFlag(8);
			setFlag(8192);
		}
	}

	@Override
	public final void init() {
		counters = new short[14];
		// counters[3] keeps the starting health from stats[15] as the divisor for the damage
		// stage. It must be non-zero, or the state formulas divide by zero.
		counters[3] = counters[2] = stats[15];
		setState(stats[7]);
	}

	@Override
	public final boolean onHit(GameObject attacker, int attackPower) {
		boolean hit = false;
		if ( stats[3] != 6
				&& stats[3] != 8) {
			// Damage is the attacker's attack plus the attack power, applied as a negative amount.
			takeDamage(-(attacker.getAttack() + attackPower));
			if (counters[2] > 0)
				setState((short) ((counters[3] - counters[2]) * 3 / counters[3] * 2 + 1));
			else {
				setState((short) 6);
				Projectile.spawnShots(stats[16], this);
			}
			hit = true;
		}
		return hit;
	}

}
