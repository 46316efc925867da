/*
 * Fixed pool of 40 projectiles driven through static methods. spawn takes the slot at poolNext and
 * moves poolNext to the next free slot, release frees a slot and pulls poolNext back to it if
 * lower, and updateAll advances every live slot each frame. data[0] holds the slot index while
 * live and -1 when free. Each frame a projectile tests hits against the targets chosen by its flag
 * bits, steps its arc and moves its marker on map layer 3. A hit, leaving the world or the end of
 * its arc calls advanceStage, which switches to a follow-up animation or frees the slot.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Projectile2 {
	public static Projectile2[] pool = new Projectile2[40];
	private static int poolNext = 0;
	public static int activeCount = 0;
	/**
	 * Per row: start animation, follow-up animation, horizontal speed, vertical speed, upward
	 * speed, lifetime (-1 for none), and at 7 the hit state offset.
	 */
	public static final byte[][] projectileTable = { { 0, 1, 12, 0, 0, -1, 127,
			2 }, { 2, 3, 12, 0, 0, -1, 0, 0 }, { 4, 5, 12, 0, 0, -1, 0, 0 },
			{ 6, 7, 12, 0, 4, 0, 20, 6 }, { 8, 9, 12, 0, 0, -1, 0, 2 } };
	public int ticks;
	public int currentX;
	public int currentY;
	public short[] offset;
	/**
	 * Slots: 0 index, 1 stage, 2 flags, 3 asset, 4 current animation, 5 follow-up, 6 and 7
	 * position, 8 height, 9 and 10 velocity, 11 upward speed, 14 damage, 16 lifetime.
	 */
	public int[] data;
	private int grenade;
	private boolean bounced;
	private GameObject owner;
	private int fuseTimer;
	public static int baseOffset = 0;

	static {
		for (int i = 0; i < 40; i++) {
			pool[i] = new Projectile2();
			pool[i].data[0] = -1;
		}

	}

	public Projectile2() {
		offset = new short[2];
		data = new int[17];
	}

	/**
	 * Returns null when the pool is full or when flag 2 is set and layer 1 has a tile at the spawn
	 * point. If slots 0 to 2 are live, it takes 3, skips a live 4 and leaves poolNext at 5 if that
	 * is free, or at 40 if no later slot is.
	 */
	public static final Projectile2 spawn(String projTypeName, int flags,
			int asset, int animFrom, int animTo, int x, int y, int z, int speedX,
			int speedY, int gravity, int lifetime, GameObject owner) {
		Projectile2 proj;
		if (poolNext == 40) {
			proj = null;
		} else if ((flags & 2) == 2
				&& CGame.map.getTileAt((byte) 1, x, y) > -1) {
			proj = null;
		} else {
			proj = pool[poolNext];
			proj.data[0] = poolNext;
			proj.data[1] = 0;
			proj.data[2] = flags;
			proj.data[3] = asset;
			proj.data[4] = animFrom;
			proj.data[5] = animTo;
			proj.data[6] = x;
			proj.data[7] = y;
			proj.setArc(z, speedX, speedY, gravity);
			proj.data[16] = lifetime;
			proj.owner = owner;
			proj.fuseTimer = -1;
			poolNext += 1;

			for (int i = poolNext; i < 40; i++) {
				if (pool[i].data[0] < 0) {
					poolNext = i;
					break;
				}

				poolNext += 1;
			}

			activeCount += 1;

		}

		return proj;

	}

	/**
	 * Only the name "grenade" marks a grenade, which keeps gravity acting while it is airborne
	 * even with no upward speed.
	 */
	public static final Projectile2 spawnWithDamage(String projTypeName,
			int flags, int asset, int animFrom, int animTo, int x, int y,
			int z, int speedX, int speedY, int gravity, int lifetime,
			GameObject thrower, int damage) {
		Projectile2 proj = spawn(projTypeName, flags, asset, animFrom, animTo,
				x, y, z, speedX, speedY, gravity, lifetime, thrower);
		if (proj != null) {
			proj.data[14] = damage;
			proj.data[15] = 1;
			proj.grenade = 0;
			proj.bounced = false;
			if (projTypeName.equals("grenade")) {
				proj.grenade = 1;
			}
		}

		return proj;

	}

	/**
	 * Enemies get flags 21 (hits players and melee units), players 25 (hits enemies and melee
	 * units), others 29 (all three). Flipped sets 32 and negates the horizontal speed. baseOffset
	 * is static, so the last spawn sets it for every later hit.
	 */
	public static final Projectile2 spawnFromTable(String projTypeName,
			int index, boolean flipped, int x, int y, int z,
			GameObject thrower) {
		int flags;
		if (thrower instanceof EnemyUnit) {
			flags = 21;
		} else if (thrower instanceof PlayerCharacter) {
			flags = 25;
		} else {
			flags = 29;
		}

		baseOffset = projectileTable[index][7];
		if (flipped) {
			flags |= 32;
		}

		return spawnWithDamage(projTypeName, flags, CGame.projectileSpriteId,
				projectileTable[index][0], projectileTable[index][1], x, y, z,
				flipped ? -projectileTable[index][2]
						: projectileTable[index][2], projectileTable[index][3],
				projectileTable[index][4], projectileTable[index][5], thrower,
				thrower.stats[6] + 5);

	}

	public static final void destroyAll() {
		for (int i = 0; i < 40; i++) {
			if (pool[i].data[0] >= 0) {
				pool[i].release();
			}
		}
	}

	/**
	 * Resets ticks, so the new arc starts from the current position.
	 */
	private void setArc(int height, int velocityX, int velocityY, int gravity) {
		data[8] = height;
		data[9] = velocityX;
		data[10] = velocityY;
		data[11] = gravity;
		ticks = 0;
	}

	private boolean isStationary() {
		return offset[0] == 0 && offset[1] == 0;
	}

	/**
	 * Uses the current frame's hit rectangle, moved to the projectile and raised by its height. A
	 * target must be within half a tile row of the projectile's y, intersect it and be blocking;
	 * every matching player is hit, but only the first enemy and the first melee unit.
	 */
	private static boolean applyHit(Projectile2 proj) {
		short[] rect = CGame.animations[proj.data[3]].getColorData((byte) 2,
				proj.data[4], proj.offset[0]);
		GameUtils.offsetRect(rect, proj.data[6], proj.data[7]
				- proj.data[8]);
		boolean hit = false;
		if ((proj.data[2] & 4) == 4) {
			for (int i = 0; i < CGame.players.length; i++) {
				short[] boxes = CGame.players[i].getBodyBox();
				if (Math.abs(CGame.players[i].attrs[9]
						- proj.data[7]) < CGame.map.tileHeight >> 1
						&& GameUtils.rectsIntersect(rect, boxes)
						&& CGame.players[i].isBlocking()) {
					if (proj.data[9] > 0) {
						CGame.players[i]
								.flip = CGame.players[i].isOne((short) 1);
					} else {
						CGame.players[i]
								.flip = CGame.players[i].isOne((short) 0);
					}

					CGame.players[i].setState((short) (baseOffset + 23));
					CGame.players[i].takeHit(proj.owner,
							proj.data[14]);
					hit = true;
				}
			}
		}

		if ((proj.data[2] & 8) == 8) {
			for (int i = 0; i < CGame.activeObjects; i++) {
				GameObject unit = CGame.objects[CGame.activeIds[i]];
				if (unit != null && !unit.hasStatus(8192)
						&& unit.isBlocking()
						&& Math.abs(unit.attrs[9]
								- proj.data[7]) < CGame.map.tileHeight >> 1
						&& GameUtils.rectsIntersect(rect,
								unit.getBodyBox())
						&& unit instanceof EnemyUnit) {
					if (proj.data[9] > 0) {
						unit.flip = unit.isOne((short) 1);
					} else {
						unit.flip = unit.isOne((short) 0);
					}

					unit.setState((short) (baseOffset + 13));
					unit.takeHit(proj.owner, proj.data[14]);
					hit = true;
					break;
				}
			}
		}

		if ((proj.data[2] & 16) == 16) {
			for (int i = 0; i < CGame.activeObjects; i++) {
				GameObject unit = CGame.objects[CGame.activeIds[i]];
				if (unit != null && !unit.hasStatus(8192)
						&& unit.isBlocking()
						&& Math.abs(unit.attrs[9]
								- proj.data[7]) < CGame.map.tileHeight >> 1
						&& GameUtils.rectsIntersect(rect,
								unit.getBodyBox())
						&& unit instanceof MeleeUnit) {
					if (proj.data[9] > 0) {
						unit.flip = unit.isOne((short) 1);
					} else {
						unit.flip = unit.isOne((short) 0);
					}

					unit.takeHit(proj.owner, proj.data[14]);
					hit = true;
					break;
				}
			}
		}

		return hit;
	}

	/**
	 * ticks keeps growing while updateAll moves the position forward each frame, so a speed of 12
	 * moves 12, then 24, then 36. Height changes by upward speed * t - 4t²; it lands when the
	 * height, or the height after one more equal change, is at or below zero.
	 */
	private boolean stepPhysics() {
		boolean bounce = false;
		currentX = data[6];
		currentY = data[7];
		ticks += 1;

		if (data[9] != 0) {
			currentX += data[9] * ticks;
		}

		if (data[10] != 0) {
			currentY += data[10] * ticks;
		}

		if (data[11] != 0
				|| data[8] > 0 && grenade > 0) {
			data[8] += data[11] * ticks
					+ (-ticks * 8 * ticks >> 1);
			if (data[8] <= 0
					|| data[8] + (data[11] * ticks + (-ticks
							* 8 * ticks >> 1)) <= 0) {
				setArc(0, 0, 0, 0);
				bounce = true;
			}
		}

		return bounce;
	}

	public static final void updateAll() {
		// Walks slots from high to low; stage 1 keeps hitting each frame until its animation
		// offset returns to zero.
		for (int i = 39; i >= 0; i--) {
			if (pool[i].data[0] >= 0) {
				Projectile2 proj = pool[i];
				proj.refreshOffset();
				if (proj.fuseTimer >= 0) {
					proj.fuseTimer -= 1;
					if (proj.fuseTimer == -1) {
						proj.advanceStage();
					}
				} else if (proj.data[1] == 1) {
					applyHit(proj);
					if (proj.isStationary()) {
						proj.release();
					}
				} else {
					if (!applyHit(proj)) {
						if (proj.stepPhysics()) {
							if (!proj.bounced) {
								proj.bounced = true;
								// The first landing starts a fixed second arc; the next one either
								// ends it or starts the fuse.
								proj.setArc(30, 2, 2, 3);
							} else {
								if (proj.data[16] == -1) {
									proj.advanceStage();
									continue;
								}

								// Lifetime in seconds becomes 50 ms frames, so 2 gives 40 frames.
								proj.fuseTimer = proj.data[16]
										* 1000 / 50;
							}
						}

						if (GameUtils.pointInRect(proj.currentX,
								proj.currentY, CGame.worldBounds)) {
							// The projectile stops unless flag 1 is set, or flag 2 is set and the
							// new tile is not blocked; otherwise the old marker is cleared and
							// data[0] - 127 is written at the new point.
							if ((proj.data[2] & 1) != 1
									&& ((proj.data[2] & 2) != 2 || CGame.map
											.isBlockedTile(proj.currentX,
													proj.currentY))) {
								proj.advanceStage();
							} else {
								CGame.map.setTileAt((byte) 3, proj.data[6],
										proj.data[7], (byte) 0);
								proj.data[6] = proj.currentX;
								proj.data[7] = proj.currentY;
								CGame.map
										.setTileAt((byte) 3, proj.data[6],
												proj.data[7],
												(byte) (proj.data[0] - 127));
							}
						} else {
							proj.advanceStage();
						}
					} else {
						proj.advanceStage();
					}
				}
			}
		}
	}

	private void release() {
		// Pulling poolNext back lets the next spawn reuse this slot.
		if (data[0] < poolNext) {
			poolNext = data[0];
			if (data[0] < 0) {
				System.out.println("destroy(): error!");
			}
		}

		data[0] = -1;
		owner = null;
		activeCount -= 1;
		// Clears the layer-3 marker at the last position written.
		CGame.map.setTileAt((byte) 3, data[6], data[7], (byte) 0);
	}

	private void refreshOffset() {
		CGame.animations[data[3]].advance((short) data[4],
				offset);
	}

	/**
	 * Raised by its height and mirrored by flag 32; a fuse shows whole seconds left, so 40 frames
	 * shows 2. Anchor 33 is BOTTOM|HCENTER.
	 */
	public final void render(Graphics g, int x, int y) {
		y -= data[8];
		CGame.animations[data[3]].drawFrame(g, data[4],
				offset[0], x, y, (data[2] & 0x20) == 32);
		if (fuseTimer >= 0) {
			g.setColor(16711680);
			g.drawString(String.valueOf(fuseTimer * 50 / 1000), x, y - 10,
					33);
		}

	}

	/**
	 * Without a follow-up animation the slot is freed; otherwise the projectile enters stage 1
	 * with that animation.
	 */
	public final void advanceStage() {
		if (data[5] == -1) {
			release();
		} else {
			data[4] = data[5];
			data[1] = 1;
		}

	}
}
