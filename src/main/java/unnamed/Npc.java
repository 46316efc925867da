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
	public final void onInit() {
	}

	@Override
	public final void paint(Graphics g, int x, int y) {
        // Objects of type 12 are not drawn at all while CGame.gameState is 8 or 9.
        boolean noface=12==CGame.objectTypes[this.attrs[0]]&&(CGame.gameState==8||CGame.gameState==9);
        if(noface)
        	return;
		SpriteAnimation animation = this.getAnimation2();
		if (animation != null) {
			animation.drawFrame(g, this.attrs[7], this.offset[0], x, y, this.hasStatus(1));
			// Flag 8192 hides the HUD; status drawing is skipped when flag 8 or flag 4 is set.
			if (!this.hasStatus(8192))
				this.paintEffect(g, x, y - 50);
			if (!this.hasStatus(8) && !this.hasStatus(4))
				this.runScript();					
		}						
	}

	@Override
	public final boolean updateState() {
		// Only type-16 objects turn to face the player.
		if (16 == CGame.objectTypes[this.attrs[0]]) {
			this.updateDirection();
		}
		updateAnimFrame();		
		return false;
	}

	@Override
	public final void onHit() {
	}

	@Override
	public final byte[][] getFrameData() {
		return null;
	}

	public final void updateDirection() {
		// Facing is 1 when attrs[15] equals the player's attrs[9], 2 when it is below, 0 when above;
		// each test also skips the write if the facing is already set.
		if (this.attrs[15] == CGame.player.attrs[9] && this.attrs[7] != 1) {// attrs[7]=Facing
			this.attrs[7] = 1;
		} else if (this.attrs[15] < CGame.player.attrs[9] && this.attrs[7] != 2) {
			this.attrs[7] = 2;
		} else if (this.attrs[7] != 0 && this.attrs[15] > CGame.player.attrs[9]) {
			this.attrs[7] = 0;
		}
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void setDirection(short eventId) {
	}

	@Override
	public final boolean isAlive() {
		return false;
	}

	@Override
	public final boolean isBlocking() {
		return false;
	}
}
