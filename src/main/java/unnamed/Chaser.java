package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

// Enemy that walks across the screen and attacks the player and other units in reach
public final class Chaser extends GameObject {
   // Animation index for each state
   public static final short[][] stateFrames = {{0}, {1}, {2}, {3}, {4}, {5}, {1}, {6}, {7}};
   public boolean attacked = false;

   // tryHitPlayer: hits the player if in range and overlapping the attack box
   // also hits EnemyUnits and MeleeUnits on contact
   private boolean tryHitPlayer() {
      // Cleared on every call so it reports only hits from this pass; update() reads it to skip
      // the gravity step on a tick that landed a hit.
      this.attacked = false;
      short[] attackBox = this.getStrikeBox();
      // Targets flagged 8192 are skipped; onHit and updateRespawn treat that flag as gone or
      // inactive.
      if (CGame.player != null && !CGame.player.hasStatus(8192) && CGame.player.isBlocking()
              && this.isSameRow(CGame.player) && GameUtils.rectsIntersect(attackBox, CGame.player.getBodyBox())) {
         // Turns the player by the relative x positions before the hit reaction state is set.
         CGame.player.flip = this.isGreater((int) CGame.player.attrs[8], (int) this.attrs[8]);
         CGame.player.setState((short) 25);
         CGame.player.takeHit(this, 0);
         this.attacked = true;
      }
      // Only the first activeObjects entries of activeIds are scanned, and each one may be hit on the same
      // tick as the player.
      for (int i = 0; i < CGame.activeObjects; i++) {
         GameObject npc = CGame.getObject(CGame.activeIds[i]);
         if (npc != null && !npc.hasStatus(8192) && npc.isBlocking() && this.isSameRow(npc) && GameUtils.rectsIntersect(attackBox, npc.getBodyBox())) {
            // EnemyUnit gets state 15 before the damage; MeleeUnit below only gets turned and
            // damaged with no forced state.
            if (npc instanceof EnemyUnit) {
               npc.flip = this.isGreater((int) npc.attrs[8], (int) this.attrs[8]);
               npc.setState((short) 15);
               npc.takeHit(this, 200);
               this.attacked = true;
            }
            if (npc instanceof MeleeUnit) {
               npc.flip = this.isGreater((int) npc.attrs[8], (int) this.attrs[8]);
               npc.takeHit(this, 200);
               this.attacked = true;
            }
         }
      }
      return this.attacked;
   }

   @Override
   public final void onInit() {
      this.stats = new short[15];
      this.flip = this.attrs[15];
      this.facing = this.attrs[16];
      this.stats[6] = this.attrs[22];
      this.stats[2] = this.attrs[21];
      // stats[3] starts equal to stats[2], so both hold the starting health from attrs[21].
      this.stats[3] = this.stats[2];
      this.stats[13] = this.attrs[23];
      this.stats[14] = this.attrs[24];
      // A zero stats[14] starts the unit walking in state 2; any other value starts it in state 0.
      if (this.stats[14] == 0) {
         this.setState((short) 2);
      } else {
         this.setState((short) 0);
      }
   }

   @Override
   public final void paint(Graphics g, int camX, int camY) {
      SpriteAnimation anim = this.getAnimation2();
      if (anim != null) {
         // The last argument is true only when attrs[16] is 0; it is passed through to drawFrame as
         // is.
         anim.drawFrame(g, this.attrs[7], this.offset[0], camX, camY, this.attrs[16] == 0);
         // Units flagged 8192 are drawn without a health bar.
         if (!this.hasStatus(8192)) {
            this.paintEffect(g, camX, camY - 50);
         }
      }
   }

   @Override
   public final void setAttributes(short[] data) {
      super.setAttributes(data);
   }

   @Override
   public final boolean updateState() {
      if (!this.tryDespawn()) {
         this.subState++;
         this.attacked = false;
         if (this.isOnKeyFrame()) {
            this.moveForward();
         }
         // States 4 and 5 share one handler; they differ only in which one onHit picks. State 0
         // has no handler, so the unit stays still until hit.
         switch (this.attrs[3]) {
            case 1:
               this.updateStart();
               break;
            case 2:
               this.onMoveStart();
               break;
            case 3:
               this.updateAttackPlayer();
               break;
            case 4:
               this.updateCharge();
               break;
            case 5:
               this.updateCharge();
               break;
            case 6:
               this.updateHurt();
               break;
            case 7:
               this.updateRespawn();
               break;
            case 8:
               this.updateFlee();
               break;
            case 100:
               this.stepToTarget();
         }
         // Gravity is skipped on ticks where tryHitPlayer landed a hit.
         if (this.isOnKeyFrame() && !this.attacked) {
            this.offset[1] += this.getTickSkip();
         }
      }
      // Always false, whatever state the unit is in.
      return false;
   }

   @Override
   public final boolean takeHit(GameObject attacker, int damage) {
      boolean handled = true;
      if (this.hasStatus(8192)) {
         handled = false;
      } else if (this.stats[2] >= 0) {
         // The damage taken is the hit's base damage plus the attacker's stats[6]. For example,
         // 200 + 30 removes 230 health.
         this.stats[2] -= (short)(damage + attacker.stats[6]);
         if (this.stats[2] <= 0) {
            this.setState((short) 6);
         } else if (this.attrs[3] == 0) {
            this.setState((short) 1);
         } else {
            this.flip = this.isGreater((int) this.attrs[8], (int) attacker.attrs[8]);
            this.syncFlip();
            // stats[13] is the chance out of 100 to flee in state 8; otherwise the attacker's
            // level picks state 4 or 5.
            if (GameUtils.rollChance(this.stats[13], 100)) {
               this.setState((short) 8);
            } else if (attacker.getHitLevel() < 2) {
               this.setState((short) 4);
            } else {
               this.setState((short) 5);
            }
         }
      }
      return handled;
   }

   @Override
   public final byte[][] getFrameData() {
      return (byte[][])null;
   }

   @Override
   public final void setState(short state) {
      this.prevState = this.attrs[3];
      this.attrs[3] = state;
      this.subState = 0;
      this.syncFacing();
      this.syncFlip();
      this.refresh();
      // Every state change restarts subState and puts the action's width into stats[1], which the
      // movement calls use as their step.
      this.stats[1] = (short)this.getActionWidth();
   }

   public final void updateRespawn() {
      this.facing = 0;
      this.flip = 0;
      this.syncFacing();
      this.syncFlip();
      this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
      // Once the unit is 40 units beyond either side of the view, it is marked inactive and flags
      // 16 and 8 are cleared, so isBlocking turns false.
      if (this.attrs[8] < CGame.viewRect[0] - 40 || this.attrs[8] > CGame.viewRect[2] + 40) {
         this.addFlag(8192);
         this.clearFlag(16);
         this.clearFlag(8);
      }
   }

   @Override
   public final boolean isAlive() {
      return false;
   }

   // Walks on; may start an attack when close to the player, and turns back at the screen edges
   @Override
   public final void onMoveStart() {
      if (this.isOnKeyFrame() && this.checkActionReady()) {
         this.tryHitPlayer();
      }
      // Waits 3 ticks after entering the state before moving.
      if (this.subState > 3) {
         this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
      }
      short[] playerBox = new short[]{(short)(CGame.player.attrs[8] - 5), (short)(CGame.player.attrs[9] - 20), (short)(CGame.player.attrs[8] + 5), CGame.player.attrs[9]};
      short[] selfBox = new short[]{(short)(this.attrs[8] - 15), (short)(this.attrs[9] - 10), (short)(this.attrs[8] + 15), (short)(this.attrs[9] + 10)};
      // && binds tighter than ||. The attack starts with a 10% chance when the boxes overlap, plus
      // a 1% chance every tick regardless.
      if (GameUtils.rectsIntersect(playerBox, selfBox) && GameUtils.rollChance(10, 100) || GameUtils.rollChance(1, 100)) {
         this.setState((short) 3);
      }
      // Past 20 units outside the view the unit reverses and snaps to the player's row. This only
      // happens while stats[1] is positive.
      if (this.stats[1] > 0) {
         if (this.attrs[8] < CGame.viewRect[0] - 20) {
            this.facing = 1;
            this.flip = 1;
            this.syncFacing();
            this.syncFlip();
            this.attrs[9] = CGame.player.attrs[9];
         } else if (this.attrs[8] > CGame.viewRect[2] + 20) {
            this.facing = 0;
            this.flip = 0;
            this.syncFacing();
            this.syncFlip();
            this.attrs[9] = CGame.player.attrs[9];
         }
      }
   }

   @Override
   public final boolean isBlocking() {
      // In states 4 and 5 the unit can be hit only during the last two frames of its animation. A
      // null attrs is treated as not yet set up rather than as dead.
      return (this.stats == null || this.stats[2] != -1) && this.hasStatus(16) && this.hasStatus(8) && !this.hasStatus(8192)
              && this.attrs[3] != 1 && this.attrs[3] != 6 && this.attrs[3] != 7
              && (this.attrs[3] != 4 || this.getTotalDuration() - this.getElapsedTime() < 3)
              && (this.attrs[3] != 5 || this.getTotalDuration() - this.getElapsedTime() < 3);
   }

   @Override
   public final void refresh() {
      // States outside stateFrames (100, and the hit states other objects set before the damage)
      // get frame 2 directly.
      if (this.attrs[3] >= stateFrames.length) {
         super.setFrameIndex((short) 2);
      } else {
         super.setFrameIndex(stateFrames[this.attrs[3]][0]);
      }
   }

   @Override
   public final void stepToTarget() {
      this.moveToTarget();
   }

   public final void updateStart() {
      if (this.isStationary()) {
         this.setState((short) 2);
      }
   }

   public final void updateFlee() {
      if (this.isStationary()) {
         this.setState((short) 2);
      }
   }

   public final void updateHurt() {
      if (this.isStationary()) {
         this.setState((short) 7);
      }
   }

   public final void updateCharge() {
      if (this.isStationary()) {
         this.setState((short) 2);
      }
      this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
   }

   public final void updateAttackPlayer() {
      if (this.isOnKeyFrame() && this.checkActionReady()) {
         // Frames tagged above 1 start effect 2 with argument 1200 on every such tick.
         if (CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]) > 1) {
            CGame.shake(2, 1200);
         }
         this.tryHitPlayer();
      }
      if (this.isStationary()) {
         this.setState((short) 2);
      }
      this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
   }

   // moveToTarget: step toward targetX/targetY, snap when overshooting
   // if stuck for 4+ ticks or arrived, return to state 0
   public final void moveToTarget() {
      short dir = 1;
      // Horizontal distance is closed first; vertical direction is picked only once x already
      // matches targetX.
      if (this.attrs[8] >= this.targetX) {
         if (this.attrs[8] > this.targetX) {
            dir = 0;
         } else if (this.attrs[9] < this.targetY) {
            dir = 3;
         } else if (this.attrs[9] > this.targetY) {
            dir = 2;
         }
      }
      if (dir != this.attrs[15]) {
         this.setDirection(dir);
         this.facing = isRightward(dir);
         this.syncFacing();
      }
      if (!this.tryMove(this.attrs[15], 0, 0)) {
         ++this.stuckCount;
      }
      // Clamps an overshoot back onto the target on the axis being moved.
      switch (this.attrs[15]) {
         case 0:
            if (this.posX < this.targetX) {
               this.attrs[8] = this.targetX;
            }
            break;
         case 1:
            if (this.posX > this.targetX) {
               this.attrs[8] = this.targetX;
            }
            break;
         case 2:
            if (this.posY < this.targetY) {
               this.attrs[9] = this.targetY;
            }
            break;
         case 3:
            if (this.posY > this.targetY) {
               this.attrs[9] = this.targetY;
            }
      }
      // Giving up after 4 failed moves keeps a blocked unit from trying forever.
      if (this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.setState((short) 0);
         this.setDirection(this.homeState);
         this.facing = isRightward(this.homeState);
         this.syncFacing();
         // walkerCount is decremented only once per unit, guarded by flag 2048.
         if (this.hasStatus(2048)) {
            this.clearFlag(2048);
            --GameObject.walkerCount;
         }
      }
   }
}
