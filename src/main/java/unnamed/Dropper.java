/*
 * A dropped pickup that flies out in an arc, lands, may slide toward a target while
 * CGame.attractItems is set, and hands its stats[14] value to the player when collected. The state
 * in attrs[3] picks the behaviour: 1 is the arc, 0 rests, 4 moves to the target, 2 blinks and then
 * deactivates, and 5 deactivates at once. refresh sets up the arc when state 1 is entered, and any
 * drop 400 ticks old is pushed into state 2.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Dropper extends ChaserUnit {
	public int dropSpeedY;
	public int accel;
	public int floorY;
	public int dirX = 2;

	@Override
	public final void onInit() {
		this.stats = new short[15];
		this.stats[14] = this.attrs[15];
		this.setDirection((short)0);
		// attrs[3] is written directly rather than through setState, so refresh does not run here
		// and no arc is set up.
		this.attrs[3] = 0;
	}

	@Override
	public final void pickUp(PlayerCharacter player) {
		if (CGame.player.blocks[12]) {
			// blocks[12] adds half the value, with integer division, so 10 becomes 15; blocks[17]
			// is checked afterwards, so a zero from it always wins.
			this.stats[14] += this.stats[14] / 2;
		}
		if (CGame.player.blocks[17]) {
			this.stats[14] = 0;
		}
		player.onAttacked(this.stats[14]);
		CGame.pickupTimer = 0;
		this.clearFlag(16);
		this.setState((short)2);
		CGame.sound.playPickupSound();
	}

	@Override
	public final void paint(Graphics g, int camX, int camY) {
		switch (this.attrs[3]) {
			case 0:
			case 4:
				super.paint(g, camX, camY);
				break;
			case 1:
				super.paint(g, camX, camY);
				break;
			case 2:
				// subState is advanced by updateState in state 2, so the drop is drawn on every
				// third tick and appears to blink.
				if (this.subState % 3 == 0) {
					super.paint(g, camX, camY);
				}
		}
	}

	@Override
	public final boolean updateState() {
		// The age is checked before it is incremented; state 2 is excluded so the forced change
		// happens only once.
		if (this.ageTicks >= 400 && this.attrs[3] != 2) {
			this.setState((short)2);
		}
		++this.ageTicks;
		switch (this.attrs[3]) {
			case 0:
				if (CGame.attractItems) {
					this.stepToTarget();
				}
				break;
			case 1:
				// A step that would go above 0 is held back; the speed still grows, so the drop falls again.
				if (this.attrs[9] + this.dropSpeedY >= 0) {
					this.attrs[8] -= this.dirX;
					this.attrs[9] = (short)(this.attrs[9] + this.dropSpeedY);
				}
				this.dropSpeedY += this.accel;
				if (this.attrs[9] >= this.floorY) {
					this.attrs[9] = (short)this.floorY;
					if (CGame.attractItems) {
						this.setState((short)4);
					} else {
						this.setState((short)0);
					}
				}
				break;
			case 2:
				// subState is compared before the increment, so removal starts once it has passed
				// 10 and the animation has come to rest.
				if (this.subState++ > 10 && this.isStationary()) {
					this.clearFlag(16);
					this.clearFlag(8);
					this.addFlag(8192);
				}
				break;
			case 4:
				super.stepToTarget();
				break;
			case 5:
				this.clearFlag(16);
				this.clearFlag(8);
				this.addFlag(8192);
		}
		return false;
	}

	@Override
	public final void deliver() {
		if (CGame.player.blocks[12]) {
			this.stats[14] += this.stats[14] / 2;
		}
		if (CGame.player.blocks[17]) {
			this.stats[14] = 0;
		}
		CGame.player.onAttacked(this.stats[14]);
		CGame.pickupTimer = 0;
		this.clearFlag(16);
		this.setState((short)2);
	}

	@Override
	public final void refresh() {
		if (this.attrs[3] == 1) {
			this.ageTicks = 0;
			int roll = GameUtils.randomBelow(9);
			// A negative vertical speed sends the drop upward first; accel adds 2 each tick until
			// it falls back. For example, roll 3 gives -15, and since 3 <= 4, dirX is -sideRoll,
			// so attrs[8] -= dirX moves it right by sideRoll.
			this.dropSpeedY = roll - 18;
			this.accel = 2;
			int sideRoll = GameUtils.randomBelow(5);
			this.dirX = roll <= 4 ? -sideRoll : sideRoll;
			if (this.dropSpeedY != 0) {
				// The landing line is the launch height, so the drop comes down where it started.
				this.floorY = this.attrs[9];
			}
		}
		// State 3 keeps its current frame; every other state resets to frame 0.
		if (3 != this.attrs[3]) {
			this.setFrameIndex((short)0);
		}
	}
}
