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
      short[] attackBox = this.getPatrolPath();
      // Targets flagged 8192 are skipped; onHit and updateRespawn treat that flag as gone or
      // inactive.
      if (CGame.player != null && !CGame.player.hasFlag(8192) && CGame.player.canBeTargeted()
              && this.isTargetInRange(CGame.player) && GameUtils.rectsIntersect(attackBox, CGame.player.getHitBox())) {
         // Turns the player by the relative x positions before the hit reaction state is set.
         CGame.player.direction = this.facingBetween((int) CGame.player.data[8], (int) this.data[8]);
         CGame.player.setState((short) 25);
         CGame.player.onHit(this, 0);
         this.attacked = true;
      }
      // Only the first npcCount entries of npcIds are scanned, and each one may be hit on the same
      // tick as the player.
      for (int i = 0; i < CGame.npcCount; i++) {
         GameObject npc = CGame.getNpc(CGame.npcIds[i]);
         if (npc != null && !npc.hasFlag(8192) && npc.canBeTargeted() && this.isTargetInRange(npc) && GameUtils.rectsIntersect(attackBox, npc.getHitBox())) {
            // EnemyUnit gets state 15 before the damage; MeleeUnit below only gets turned and
            // damaged with no forced state.
            if (npc instanceof EnemyUnit) {
               npc.direction = this.facingBetween((int) npc.data[8], (int) this.data[8]);
               npc.setState((short) 15);
               npc.onHit(this, 200);
               this.attacked = true;
            }
            if (npc instanceof MeleeUnit) {
               npc.direction = this.facingBetween((int) npc.data[8], (int) this.data[8]);
               npc.onHit(this, 200);
               this.attacked = true;
            }
         }
      }
      return this.attacked;
   }

   @Override
   public final void init() {
      this.attrs = new short[15];
      this.direction = this.data[15];
      this.animFlag = this.data[16];
      this.attrs[6] = this.data[22];
      this.attrs[2] = this.data[21];
      // attrs[3] starts equal to attrs[2], so both hold the starting health from data[21].
      this.attrs[3] = this.attrs[2];
      this.attrs[13] = this.data[23];
      this.attrs[14] = this.data[24];
      // A zero attrs[14] starts the unit walking in state 2; any other value starts it in state 0.
      if (this.attrs[14] == 0) {
         this.setState((short) 2);
      } else {
         this.setState((short) 0);
      }
   }

   @Override
   public final void draw(Graphics g, int camX, int camY) {
      Animation2 anim = this.getAnimation();
      if (anim != null) {
         // The last argument is true only when data[16] is 0; it is passed through to drawFrame as
         // is.
         anim.drawFrame(g, this.data[7], this.pos[0], camX, camY, this.data[16] == 0);
         // Units flagged 8192 are drawn without a health bar.
         if (!this.hasFlag(8192)) {
            this.drawHealthBar(g, camX, camY - 50);
         }
      }
   }

   @Override
   public final void load(short[] data) {
      super.load(data);
   }

   @Override
   public final boolean update() {
      if (!this.isFinished()) {
         this.frameTick++;
         if (this.isOnScreen()) {
            this.onScreenEnter();
         }
         // States 4 and 5 share one handler; they differ only in which one onHit picks. State 0
         // has no handler, so the unit stays still until hit.
         switch (this.data[3]) {
            case 1:
               this.updateStart();
               break;
            case 2:
               this.updateIdle();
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
               this.updateMove();
         }
         // Gravity is skipped on ticks where tryHitPlayer landed a hit.
         if (this.isOnScreen() && !this.attacked) {
            short[] position = this.pos;
            position[1] += this.gravityStep();
         }
      }
      // Always false, whatever state the unit is in.
      return false;
   }

   @Override
   public final boolean onHit(GameObject attacker, int damage) {
      boolean handled = true;
      if (this.hasFlag(8192)) {
         handled = false;
      } else if (this.attrs[2] >= 0) {
         short[] stats = this.attrs;
         // The damage taken is the hit's base damage plus the attacker's attrs[6]. For example,
         // 200 + 30 removes 230 health.
         stats[2] -= (short)(damage + attacker.attrs[6]);
         if (this.attrs[2] <= 0) {
            this.setState((short) 6);
         } else if (this.data[3] == 0) {
            this.setState((short) 1);
         } else {
            this.direction = this.facingBetween((int) this.data[8], (int) attacker.data[8]);
            this.clampPos();
            // attrs[13] is the chance out of 100 to flee in state 8; otherwise the attacker's
            // level picks state 4 or 5.
            if (GameUtils.rollChance(this.attrs[13], 100)) {
               this.setState((short) 8);
            } else if (attacker.getLevel() < 2) {
               this.setState((short) 4);
            } else {
               this.setState((short) 5);
            }
         }
      }
      return handled;
   }

   @Override
   public final byte[][] getAnimData() {
      return (byte[][])null;
   }

   @Override
   public final void setState(short state) {
      this.prevState = this.data[3];
      this.data[3] = state;
      this.frameTick = 0;
      this.updateFacing();
      this.clampPos();
      this.applyStateFrame();
      // Every state change restarts frameTick and draws a fresh timer into attrs[1], which the
      // movement calls use as their step.
      this.attrs[1] = (short)this.nextTimer();
   }

   public final void updateRespawn() {
      this.animFlag = 0;
      this.direction = 0;
      this.updateFacing();
      this.clampPos();
      this.moveTo(this.data[15], this.attrs[1], this.attrs[1]);
      // Once the unit is 40 units beyond either side of the view, it is marked inactive and flags
      // 16 and 8 are cleared, so canBeTargeted turns false.
      if (this.data[8] < CGame.viewBounds[0] - 40 || this.data[8] > CGame.viewBounds[2] + 40) {
         this.setFlag(8192);
         this.clearFlag(16);
         this.clearFlag(8);
      }
   }

   @Override
   public final boolean isInvulnerable() {
      return false;
   }

   // Walks on; may start an attack when close to the player, and turns back at the screen edges
   @Override
   public final void updateIdle() {
      if (this.isOnScreen() && this.isInRange()) {
         this.tryHitPlayer();
      }
      // Waits 3 ticks after entering the state before moving.
      if (this.frameTick > 3) {
         this.moveTo(this.data[15], this.attrs[1], this.attrs[1]);
      }
      short[] playerBox = new short[]{(short)(CGame.player.data[8] - 5), (short)(CGame.player.data[9] - 20), (short)(CGame.player.data[8] + 5), CGame.player.data[9]};
      short[] selfBox = new short[]{(short)(this.data[8] - 15), (short)(this.data[9] - 10), (short)(this.data[8] + 15), (short)(this.data[9] + 10)};
      // && binds tighter than ||. The attack starts with a 10% chance when the boxes overlap, plus
      // a 1% chance every tick regardless.
      if (GameUtils.rectsIntersect(playerBox, selfBox) && GameUtils.rollChance(10, 100) || GameUtils.rollChance(1, 100)) {
         this.setState((short) 3);
      }
      // Past 20 units outside the view the unit reverses and snaps to the player's row. This only
      // happens while attrs[1] is positive.
      if (this.attrs[1] > 0) {
         if (this.data[8] < CGame.viewBounds[0] - 20) {
            this.animFlag = 1;
            this.direction = 1;
            this.updateFacing();
            this.clampPos();
            this.data[9] = CGame.player.data[9];
         } else if (this.data[8] > CGame.viewBounds[2] + 20) {
            this.animFlag = 0;
            this.direction = 0;
            this.updateFacing();
            this.clampPos();
            this.data[9] = CGame.player.data[9];
         }
      }
   }

   @Override
   public final boolean canBeTargeted() {
      // In states 4 and 5 the unit can be hit only during the last two frames of its animation. A
      // null attrs is treated as not yet set up rather than as dead.
      return (this.attrs == null || this.attrs[2] != -1) && this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192)
              && this.data[3] != 1 && this.data[3] != 6 && this.data[3] != 7
              && (this.data[3] != 4 || this.getFrameCount() - this.getFrameIndex() < 3)
              && (this.data[3] != 5 || this.getFrameCount() - this.getFrameIndex() < 3);
   }

   @Override
   public final void applyStateFrame() {
      // State 100 is outside stateFrames, so it gets frame 2 directly.
      if (this.data[3] == 100) {
         super.setAnimFrame((short) 2);
      } else {
         super.setAnimFrame(stateFrames[this.data[3]][0]);
      }
   }

   @Override
   public final void updateMove() {
      this.moveToTarget();
   }

   public final void updateStart() {
      if (this.isAnimFinished()) {
         this.setState((short) 2);
      }
   }

   public final void updateFlee() {
      if (this.isAnimFinished()) {
         this.setState((short) 2);
      }
   }

   public final void updateHurt() {
      if (this.isAnimFinished()) {
         this.setState((short) 7);
      }
   }

   public final void updateCharge() {
      if (this.isAnimFinished()) {
         this.setState((short) 2);
      }
      this.moveTo(this.data[15], this.attrs[1], this.attrs[1]);
   }

   public final void updateAttackPlayer() {
      if (this.isOnScreen() && this.isInRange()) {
         // Frames tagged above 1 start effect 2 with argument 1200 on every such tick.
         if (CGame.animSets[this.data[6]].getFrameTag(this.data[7], this.pos[0]) > 1) {
            CGame.startEffect(2, 1200);
         }
         this.tryHitPlayer();
      }
      if (this.isAnimFinished()) {
         this.setState((short) 2);
      }
      this.moveTo(this.data[15], this.attrs[1], this.attrs[1]);
   }

   // moveToTarget: step toward targetX/targetY, snap when overshooting
   // if stuck for 4+ ticks or arrived, return to state 0
   public final void moveToTarget() {
      short dir = 1;
      // Horizontal distance is closed first; vertical direction is picked only once x already
      // matches targetX.
      if (this.data[8] >= this.targetX) {
         if (this.data[8] > this.targetX) {
            dir = 0;
         } else if (this.data[9] < this.targetY) {
            dir = 3;
         } else if (this.data[9] > this.targetY) {
            dir = 2;
         }
      }
      if (dir != this.data[15]) {
         this.setDirection(dir);
         this.animFlag = directionIndex(dir);
         this.updateFacing();
      }
      if (!this.moveTo(this.data[15], 0, 0)) {
         ++this.stuckTicks;
      }
      // Clamps an overshoot back onto the target on the axis being moved.
      switch (this.data[15]) {
         case 0:
            if (this.posX < this.targetX) {
               this.data[8] = this.targetX;
            }
            break;
         case 1:
            if (this.posX > this.targetX) {
               this.data[8] = this.targetX;
            }
            break;
         case 2:
            if (this.posY < this.targetY) {
               this.data[9] = this.targetY;
            }
            break;
         case 3:
            if (this.posY > this.targetY) {
               this.data[9] = this.targetY;
            }
      }
      // Giving up after 4 failed moves keeps a blocked unit from trying forever.
      if (this.stuckTicks >= 4 || this.data[8] == this.targetX && this.data[9] == this.targetY) {
         this.setState((short) 0);
         this.setDirection(this.homeDir);
         this.animFlag = directionIndex(this.homeDir);
         this.updateFacing();
         // liveCount is decremented only once per unit, guarded by flag 2048.
         if (this.hasFlag(2048)) {
            this.clearFlag(2048);
            --GameObject.liveCount;
         }
      }
   }
}
