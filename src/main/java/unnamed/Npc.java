package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Npc extends GameObject {
	public boolean active = false;

	public Npc() {
	}

	public Npc(boolean active) {
		this.active = active;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void draw(Graphics g, int x, int y) {
        // Objects of type 12 are not drawn at all while CGame.state is 8 or 9.
        boolean noface=12==CGame.objectTypes[this.attributes[0]]&&(CGame.state==8||CGame.state==9);
        if(noface)
        	return;
		Animation2 animation = this.getAnimation();
		if (animation != null) {
			animation.drawFrame(g, this.attributes[7], this.frames[0], x, y, this.hasFlag(1));
			// Flag 8192 hides the HUD; status drawing is skipped when flag 8 or flag 4 is set.
			if (!this.hasFlag(8192))
				this.drawHud(g, x, y - 50);
			if (!this.hasFlag(8) && !this.hasFlag(4))
				this.drawStatus();					
		}						
	}

	@Override
	public final boolean update() {
		// Only type-16 objects turn to face the player.
		if (16 == CGame.objectTypes[this.attributes[0]]) {
			this.updateDirection();
		}
		updateAnimation();		
		return false;
	}

	@Override
	public final void onHit() {
	}

	@Override
	public final byte[][] getCollision() {
		return null;
	}

	public final void updateDirection() {
		// Facing is 1 when attributes[15] equals playerData[9], 2 when it is below, 0 when above;
		// each test also skips the write if the facing is already set.
		if (this.attributes[15] == CGame.playerData[9] && this.attributes[7] != 1) {// attributes[7]=Facing
			this.attributes[7] = 1;
		} else if (this.attributes[15] < CGame.playerData[9] && this.attributes[7] != 2) {
			this.attributes[7] = 2;
		} else if (this.attributes[7] != 0 && this.attributes[15] > CGame.playerData[9]) {
			this.attributes[7] = 0;
		}
	}

	@Override
	public final void release() {
	}

	@Override
	public final void onEvent(short eventId) {
	}

	@Override
	public final boolean isBlocked() {
		return false;
	}

	@Override
	public final boolean isSolid() {
		return false;
	}
}
