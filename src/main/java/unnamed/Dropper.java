package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Dropper extends ChaserUnit {
	public int speedX2;
	public int accel;
	public int floorY;
	public int dirX = 2;

	@Override
	public final void init() {
		this.attrs = new short[15];
		this.attrs[14] = this.data[15];
		this.setInitialState((short)0);
		this.data[3] = 0;
	}

	@Override
	public final void updateAction(PlayerCharacter player) {
		if (CGame.player.perks[12]) {
			// Perk 12 raises the value by half, with integer division, so 10 becomes 15. Perk 17,
			// checked after it, zeroes the value anyway.
			this.attrs[14] += this.attrs[14] / 2;
		}
		if (CGame.player.perks[17]) {
			this.attrs[14] = 0;
		}
		player.addScore(this.attrs[14]);
		CGame.pickupTimer = 0;
		this.clearFlag(16);
		this.setState((short)2);
		CGame.soundPlayer.play();
	}

	@Override
	public final void draw(Graphics g, int camX, int camY) {
		switch (this.data[3]) {
			case 0:
			case 4:
				super.draw(g, camX, camY);
				break;
			case 1:
				super.draw(g, camX, camY);
				break;
			case 2:
				// Drawn only on every third tick, so it blinks while disappearing.
				if (this.frameTick % 3 == 0) {
					super.draw(g, camX, camY);
				}
		}
	}

	@Override
	public final boolean update() {
		// After 400 ticks in a state other than 2, it is forced into state 2 to disappear.
		if (this.ageTicks >= 400 && this.data[3] != 2) {
			this.setState((short)2);
		}
		++this.ageTicks;
		switch (this.data[3]) {
			case 0:
				if (CGame.attractItems) {
					this.updateMove();
				}
				break;
			case 1:
				// Vertical motion stops once the next step would go above 0.
				if (this.data[9] + this.speedX2 >= 0) {
					short[] coords = this.data;
					coords[8] -= this.dirX;
					coords = this.data;
					coords[9] = (short)(coords[9] + this.speedX2);
					this.speedX2 += this.accel;
				}
				if (this.data[9] >= this.floorY) {
					this.data[9] = (short)this.floorY;
					if (CGame.attractItems) {
						this.setState((short)4);
					} else {
						this.setState((short)0);
					}
				}
				break;
			case 2:
				if (this.frameTick++ > 10 && this.isAnimFinished()) {
					this.clearFlag(16);
					this.clearFlag(8);
					this.setFlag(8192);
				}
				break;
			case 4:
				super.updateMove();
				break;
			case 5:
				this.clearFlag(16);
				this.clearFlag(8);
				this.setFlag(8192);
		}
		return false;
	}

	@Override
	public final void finishAction() {
		if (CGame.player.perks[12]) {
			this.attrs[14] += this.attrs[14] / 2;
		}
		if (CGame.player.perks[17]) {
			this.attrs[14] = 0;
		}
		CGame.player.addScore(this.attrs[14]);
		CGame.pickupTimer = 0;
		this.clearFlag(16);
		this.setState((short)2);
	}

	@Override
	public final void applyStateFrame() {
		if (this.data[3] == 1) {
			this.ageTicks = 0;
			int roll = GameUtils.randomBelow(9);
			// The starting vertical speed is between -18 and -10, so the arc always goes upward
			// first.
			this.speedX2 = roll - 18;
			this.accel = 2;
			int sideRoll = GameUtils.randomBelow(5);
			// Rolls of 4 or less flip the horizontal direction.
			this.dirX = roll <= 4 ? -sideRoll : sideRoll;
			if (this.speedX2 != 0) {
				// The landing height is the height at launch.
				this.floorY = this.data[9];
			}
		}
		if (3 != this.data[3]) {
			this.setAnimFrame((short)0);
		}
	}
}
