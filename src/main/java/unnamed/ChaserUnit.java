/*
 * Runs a pickup that is placed on a clamped, unblocked spot, hops up and falls back, then homes in
 * on the player and hands over an item. setPosition places the unit and calls toss, which enters
 * state 1. updateState steps whichever state attrs[3] holds on each tick, and refresh primes
 * states 0 and 1. Reaching the player, or chasing for more than 20 ticks, calls deliver; an
 * accepted item leads to state 5, which removes the unit from Battlefield.drops at once. State 2
 * removes it only after a blinking delay.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public class ChaserUnit extends GameObject
{
	public ChaserUnit() {}
	
	@Override
	public void onInit()
	{
		stats = new short[16];
		// stats 14 and 15 are copied from attrs 15 and 16 and drive the item handed out later.
		stats[14] = attrs[15];
		stats[15] = attrs[16];
		setDirection((short)0);
		attrs[3] = 0;
	}
	
	public final void toss(int actionId, int itemType, int value)
	{
		if(owner != null) owner = null;
		addFlag(16);
		setState((short)1);
	}
	
	@Override
	public final void setState(short state) { super.setState(state); }
	
	@Override
	public boolean updateState()
	{
		ageTicks++;
		// The 400-tick age limit sends the unit into the blinking removal state, whatever state it
		// is in.
		if(ageTicks >= 400 && attrs[3] != 2) {
			setState((short)2);
		}
		switch(attrs[3]) {
		default:
			break;
		case 0:
			if(CGame.isActive) stepToTarget();
			break;
		case 1:
			// fallSpeedY starts at randomBelow(9) - 18 and grows by accelY (2) each tick. From -18
			// the unit rises 90 units over nine ticks before it falls back; a step that would make
			// attrs[9] negative is skipped.
			if(attrs[9] + fallSpeedY >= 0) {
				attrs[9] += fallSpeedY;
			}
			fallSpeedY += accelY;
			// Landing snaps to the height captured in refresh, then chases (state 4) while the
			// game is active, or idles in state 0.
			if(attrs[9] >= targetY) {
				attrs[9] = (short)targetY;
				if(CGame.isActive) setState((short)4);
				else setState((short)0);
			}
			break;
		case 2:
			// Waits more than 10 ticks and until isStationary before removing the unit from
			// Battlefield.drops.
			if(subState++ > 10 && isStationary()) {
				int i = 0;
				clearFlag(16);
				clearFlag(8);
				addFlag(0x2000);
				for(i = 0; i < Battlefield.drops.size(); i++) {
					ChaserUnit unit = (ChaserUnit)Battlefield.drops.elementAt(i);
					if(unit != null) {
						// Only the first entry with a matching hashCode is removed.
						if(unit.hashCode() == hashCode()) {
							Battlefield.drops.removeElementAt(i);
							break;
						}
					}
				}
			}
			break;
		case 4:
			stepToTarget();
			break;
		case 5:
			int i = 0;
			clearFlag(16);
			clearFlag(8);
			addFlag(0x2000);
			for(i = 0; i < Battlefield.drops.size(); i++) {
				ChaserUnit unit = (ChaserUnit)Battlefield.drops.elementAt(i);
				if(unit != null) {
					if(unit.hashCode() == hashCode()) {
						Battlefield.drops.removeElementAt(i);
						break;
					}
				}
			}
			break;
		}
		return false;
	}
	
	public final boolean isTouchedBy(GameObject target)
	{
		// Only a unit in state 0 can be touched; the target's attrs[8], attrs[9] point is tested
		// against the body box.
		if(attrs[3] == 0 && GameUtils.pointInRect(target.attrs[8], target.attrs[9], getBodyBox()))
			return true;
		return false;
	}
	
	@Override
	public void refresh()
	{
		switch(attrs[3])
		{
		default:
			break;
		case 0:
			attrs[4] = 0;
			break;
		case 1:
			// Entering state 1 restarts the age count and records the current height as the
			// landing line.
			ageTicks = 0;
			fallSpeedY = ((GameUtils.randomBelow(9)) - 18);
			accelY = 2;
			targetY = attrs[9];
			attrs[4] = 100;
			break;
		}
	}
	
	public void pickUp(PlayerCharacter player)
	{
		boolean itemTaken = false;
		// stats[14] is decremented first. A start value of 1 creates a fresh Item2 with random
		// stats, and values of 2 or 3 go through storeItem, whose result decides. A stats[15] of
		// 42 always counts as taken. If nothing was taken the unit stays, and each call decrements
		// stats[14] again.
		stats[14]--;
		if(stats[15] == 42) {
			CGame.bonusCount++;
			itemTaken = true;
		}
		if(stats[14] == 0) {
			givenItem = Item2.create((short)0, stats[15]);
			givenItem.customName = Item2.randomStats();
			CGame.players[0].addItemToStore(givenItem, true);
			itemTaken = true;
		} else if(stats[14] == 1 || stats[14] == 2) {
			givenItem = Item2.create(stats[14], stats[15]);
			itemTaken = CGame.players[0].storeItem(givenItem, true);
		}
		if(itemTaken) {
			clearFlag(16);
			setState((short)2);
		}
	}
	
	public void deliver()
	{
		boolean itemTaken = false;
		stats[14]--;
		if(stats[15] == 42) {
			CGame.bonusCount++;
			itemTaken = true;
		}
		if(stats[14] == 0) {
			givenItem = Item2.create((short)0, stats[15]);
			givenItem.customName = Item2.randomStats();
			CGame.players[0].addItemToStore(givenItem, true);
			itemTaken = true;
		} else if(stats[14] == 1 || stats[14] == 2) {
			givenItem = Item2.create(stats[14], stats[15]);
			itemTaken = CGame.players[0].storeItem(givenItem, true);
		}
		if(itemTaken) {
			// Unlike pickUp, this goes to state 5, which removes the unit at once.
			setState((short)5);
		}
	}
	
	@Override
	public final void stepToTarget()
	{
		// Both speeds start at 8 and grow by 1 per tick after the tenth, so the eleventh step
		// moves 9 and the twentieth moves 18.
		chaseTicks++;
		if(chaseTicks > 10) {
			chaseSpeedX++;
			chaseSpeedY++;
		}
		// Squared distance over 64 means farther than 8 units. Each axis moves a full speed step,
		// so the unit can pass the player on an axis.
		if(((attrs[9] - CGame.player.attrs[9]) * (attrs[9] - CGame.player.attrs[9]) +
			(attrs[8] - CGame.player.attrs[8]) * (attrs[8] - CGame.player.attrs[8])) > 64) {
			if(chaseTicks <= 20) {
				if(attrs[8] < CGame.player.attrs[8]) attrs[8] += chaseSpeedX;
				if(attrs[8] > CGame.player.attrs[8]) attrs[8] -= chaseSpeedX;
				if(attrs[9] < CGame.player.attrs[9]) attrs[9] += chaseSpeedY;
				if(attrs[9] > CGame.player.attrs[9]) attrs[9] -= chaseSpeedY;
			} else {
				deliver();
			}
		} else {
			deliver();
		}
	}
	
	@Override
	public void paint(Graphics gfx, int x, int y)
	{
		switch(attrs[3]) {
		default:
			break;
		case 0:
		case 4:
			super.paint(gfx, x, y);
			break;
		case 1:
			super.paint(gfx, x, y);
			break;
		case 2:
			// Drawing on every third subState value makes the unit blink while it waits for
			// removal.
			if(subState % 3 == 0) {
				super.paint(gfx, x, y);
			}
			break;
		}
	}
	
	@Override
	public final void setPosition(short x, short y)
	{
		if(x < 0) x = (short)(CGame.map.tileWidth >> 1);
		if(x > CGame.map.mapWidth) x = (short)(CGame.map.mapWidth - (CGame.map.tileWidth >> 1));
		if(y < 0) y = (short)(CGame.map.tileHeight >> 1);
		if(y > CGame.map.mapHeight) y = (short)(CGame.map.mapHeight - (CGame.map.tileHeight >> 1));
		int cx = CGame.map.tileWidth;
		int cy = CGame.map.tileHeight;
		// A point just inside the screen's left edge is moved onto the screen. With tileWidth 16
		// and cameraX 100, an x in 69..100 becomes 108.
		if(x <= CGame.cameraX && x > CGame.cameraX - (cx << 1)) {
			x = (short)(CGame.cameraX + (cx >> 1));
		} else if(x >= CGame.cameraX + 400 && x < CGame.cameraX + 400 + (cy << 1)) {
			x = (short)(CGame.cameraX + 400 - (cy >> 1));
		}
		if(CGame.map.isBlockedTile(x, y)) {
			// Search the surrounding 3x3 cells for a free one.
			x += cx;
			y += cy;
			boolean found = false;
			for(int r = 0; r < 3; r++) {
				for(int c = 0; c < 3; c++) {
					if(r != 1 || c != 1) {
						if(!CGame.map.isBlockedTile(x, y)) {
							found = true;
							break;
						}
					}
					x -= cx;
				}
				if(found) break;
				x += cx * 3;
				y -= cy;
			}
		}
		super.setPosition(x, y);
		addFlag(8);
		addFlag(16);
		// Every placed unit therefore starts in state 1, hopping up before it chases.
		toss(2, 2, 10);
	}
	
	@Override
	public final byte[][] getFrameData() { return (byte[][])null; }
	@Override
	public final boolean isAlive() { return false; }
	@Override
	public final void onIdle() { }
	@Override
	public final boolean isBlocking() { return false; }
	
	public short ageTicks = 0;
	public PlayerCharacter owner;
	public int fallSpeedY;
	public int accelY;
	public int targetY;
	public short chaseSpeedX = 8;
	public short chaseSpeedY = 8;
	public short chaseTicks = 0;
	public static int animIdle = 26;
	public static int animAttack = 27;
	public static Item2 givenItem;
}
