/*
 * Runs a boss-style opponent as a per-frame state machine keyed on attrs[3]. onInit must run
 * first: it builds the stats array from FrameManager.statTexts, turns skillMask into skills, sets
 * the shared chanceBase and cooldown, and flags the boss as active in CGame. Each frame,
 * updateState hands the current state to one handler. The handlers move the enemy, call tryAttack,
 * decideAction or attackPlayer, and change state through setState, which then calls refresh to
 * pick the animation. takeHit and addHealth apply incoming damage, spawn damage digits and trigger
 * death, while paint draws the health bar.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends GameObject {
    /**
     * Holds the same rows as PlayerCharacter.stateAnimations; refresh indexes them by state
     * number, so row order must follow the state numbering.
     */
    public static final short[][] animTable = PlayerCharacter.stateAnimations;
    /**
     * Set to true by attackPlayer when its roll succeeds; nothing in this class sets it back to
     * false.
     */
    public static boolean critical;
    /**
     * Static, so the last onInit to run sets it for every enemy. It is used as a percent in
     * tryAttack (plus 5), onWait (times 5) and the critical roll, and it also sets the idle
     * cooldown.
     */
    public static short chanceBase;
    public short pendingDamage;
    public boolean wasHit;
    public short[] skills;
    /**
     * One character per PlayerCharacter.skillIds index, where '1' grants that skill; the default
     * of all zeros yields an empty skills array.
     */
    public String skillMask;
    private short cooldown;
    private short cooldownReset;
    /**
     * Trails stats[2] after damage: paint lowers it by hpDrainStep each frame to draw the white
     * part of the bar.
     */
    public short displayedHp;
    public short hpDrainStep;
    /**
     * Advances only while hp is below one eighth of max; the coloured bar is drawn on even values,
     * so it flickers.
     */
    public byte blinkTimer;
    /**
     * Set by takeHit while the player is in state 9; updateTurn then applies deferredDamage on a
     * matching frame. deferredDamage is overwritten, not summed.
     */
    public boolean deferDamage;
    public int deferredDamage;
    public short actionDelay;
    /**
     * Counts entries into states 23/24 made while actionDelay is 0; at 5, setState forces an
     * attack, and a landed hit resets it.
     */
    public byte idleCount;
    /**
     * -1 means no speed is saved; updateApproach and onMoveStart swap stats[1] out and restore it
     * when the animation ends.
     */
    public short savedSpeed;
    public boolean turned;
    public boolean cycling;
    /**
     * Steps 0..3 while cycling; refresh adds it to state 5, so the animation row is 5 to 8.
     */
    public byte cycleIndex;
    /**
     * An index into PlayerCharacter.skillIds, read by refresh in state 11 and by attackPlayer for
     * the mainSlots lookup.
     */
    public byte attackType;
    public boolean fired;
    /**
     * The direction saved before a charge (state 42), restored by updateCharge; -1 when none is
     * saved.
     */
    public short pendingDir;
    public short chargeFrames;
    /**
     * Set by tryAttack when the player attacks within strictRange; makes decideAction pick from a
     * fixed skill list once.
     */
    public boolean engaged;
    /**
     * Each range pair is {max horizontal, max vertical} distance to the player, checked
     * inclusively by withinRange; withinVerticalRange reads only index 1.
     */
    public final short[] meleeRange;
    public final short[] rangedRange;
    public final short[] chargeRange;
    public final short[] strictRange;
    public final short[] sightRange;
    public final short[] closeRange;
    public final short[] followRange;

    static {
        critical = false;
        chanceBase = 10;
    }

    public Enemy() {
        this.skillMask = "0000000000";
        this.cooldown = 0;
        this.cooldownReset = 0;
        this.displayedHp = 0;
        this.hpDrainStep = 0;
        this.blinkTimer = 0;
        this.deferDamage = false;
        this.deferredDamage = 0;
        this.actionDelay = 0;
        this.idleCount = 0;
        this.savedSpeed = -1;
        this.turned = false;
        short[] defaultSkills = {PlayerCharacter.skillIds[3], PlayerCharacter.skillIds[2], PlayerCharacter.skillIds[7]};
        this.cycling = false;
        this.cycleIndex = 0;
        this.attackType = 0;
        this.fired = false;
        this.pendingDir = -1;
        this.chargeFrames = 0;
        this.engaged = false;
        this.meleeRange = new short[]{20, 3};
        this.rangedRange = new short[]{(short)80, (short)10};
        this.chargeRange = new short[]{(short)80, (short)10};
        this.strictRange = new short[]{(short)50, (short)10};
        this.sightRange = new short[]{(short)300, (short)100};
        this.closeRange = new short[]{(short)25, (short)5};
        this.followRange = new short[]{(short)60, (short)5};
    }

    @Override
    public final byte[][] getFrameData() {
        return (byte[][])null;
    }

    @Override
    public final boolean isBlocking() {
        // True only with statuses 16 and 8 set, 8192 clear, actionDelay at 0 and the state outside
        // the listed ones. State 11 passes only when attackType is 1 and the 8% roll fails, and
        // the roll is made on every call.
        boolean guards = GameUtils.rollPercent(8);
        return this.hasStatus(16) && this.hasStatus(8) && !this.hasStatus(8192) && this.attrs[3] != 32 && this.attrs[3] != 34 && this.attrs[3] != 23 && this.attrs[3] != 27 && this.attrs[3] != 27 && this.attrs[3] != 24 && (this.attrs[3] != 11 || this.attackType == 1 && !guards) && this.attrs[3] != 37 && this.attrs[3] != 39 && this.attrs[3] != 40 && this.attrs[3] != 41 && this.attrs[3] != 38 && this.actionDelay == 0;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final void onInit() {
        // Offsets three stored values by Timer.levelBonus.
        this.attrs[48] = (short)(this.attrs[48] + Timer.levelBonus);
        this.attrs[50] = (short)(this.attrs[50] + Timer.levelBonus);
        this.attrs[52] = (short)(this.attrs[52] + Timer.levelBonus);
        // stats is allocated here, so paint, takeHit and addHealth index it only after onInit.
        // stats[1] is the step passed to tryMove.
        this.stats = new short[34];
        this.flip = this.attrs[15];
        this.facing = this.attrs[16];
        this.stats[1] = 5;
        // Texts 0 to 3 fill stats[0], the damage stats[6], the defence stats[7] and max hp
        // stats[3]; current hp starts at max. parseInt throws on non-numeric text.
        this.stats[0] = (short)Integer.parseInt(FrameManager.statTexts[0]);
        this.stats[6] = (short)Integer.parseInt(FrameManager.statTexts[1]);
        this.stats[7] = (short)Integer.parseInt(FrameManager.statTexts[2]);
        this.stats[3] = (short)Integer.parseInt(FrameManager.statTexts[3]);
        this.stats[2] = this.stats[3];
        if (!FrameManager.statTexts[4].equals("")) {
            this.skillMask = FrameManager.statTexts[4];
        }
        // Counts first, then fills, so skills is sized exactly. Example: mask "0101000000" gives
        // {skillIds[1], skillIds[3]}. Characters other than '1' are skipped.
        int n = 0;
        for (int i = 0; i < this.skillMask.length(); ++i) {
            if (this.skillMask.charAt(i) != '1') continue;
            ++n;
        }
        this.skills = new short[n];
        int n2 = 0;
        for (int i = 0; i < this.skillMask.length(); ++i) {
            if (this.skillMask.charAt(i) != '1') continue;
            this.skills[n2] = PlayerCharacter.skillIds[i];
            ++n2;
        }
        // Division binds before the shift: stats[0]=25 gives 25/10=2, then 2<<2=8. Values of -10
        // or less would go negative and are clamped to 0.
        Enemy.chanceBase = (short)(this.stats[0] / 10 << 2);
        if (Enemy.chanceBase < 0) {
            Enemy.chanceBase = 0;
        }
        // With chanceBase 8 the cooldown is 10 frames; at chanceBase 20 it is -2, so updateIdle's
        // check passes every frame.
        this.cooldown = this.cooldownReset = (short)(18 - Enemy.chanceBase);
        this.setState((short)0);
        CGame.bossAnimSet = this.attrs[6];
        CGame.bossActive = true;
    }

    @Override
    public final void paint(Graphics graphics, int n, int n2) {
        super.paint(graphics, n, n2);
        // Default bar colour (0xFF0000, red), kept when hp is at or below half of max.
        int n3 = 16711680;
        graphics.setColor(-802580071);
        graphics.fillRect(15, 191, 372, 6);
        // A max hp of 0 skips the bars, which avoids dividing by zero.
        if (this.stats[3] != 0) {
            // Example: hp drops from 400 to 320, so the step is 10; the white bar shrinks by 10
            // per frame until it falls below 320.
            if (this.displayedHp >= this.stats[2]) {
                this.displayedHp = (short)(this.displayedHp - this.hpDrainStep);
            }
            graphics.setColor(0xFFFFFF);
            // Widths scale to 370 px: max 1000 and hp 250 give 92 px.
            graphics.fillRect(16, 192, this.displayedHp * 370 / this.stats[3], 4);
            if (this.stats[2] > this.stats[3] - 50) {
                n3 = 722185;
            } else if (this.stats[2] > this.stats[3] >> 1) {
                n3 = 11478045;
            } else if (this.stats[2] < this.stats[3] >> 3) {
                this.blinkTimer = (byte)((this.blinkTimer + 1) % 100);
            }
            graphics.setColor(n3);
            if (this.blinkTimer % 2 == 0) {
                graphics.fillRect(16, 192, this.stats[2] * 370 / this.stats[3], 4);
            }
        }
    }

    @Override
    public final boolean updateState() {
        // Always returns false; each state's handler runs once per call.
        if (this.isOnKeyFrame()) {
            this.moveForward();
        }
        if (this.actionDelay > 0) {
            this.actionDelay = (short)(this.actionDelay - 1);
        }
        switch (this.attrs[3]) {
            case 45: {
                this.updateEvade();
                break;
            }
            case 9:
            case 5: {
                this.onWait();
                break;
            }
            case 0: {
                this.updateIdle();
                break;
            }
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                this.updateAttack();
                break;
            }
            case 34: {
                this.onDeath();
                break;
            }
            case 1: {
                this.onIdle();
                break;
            }
            case 22: {
                this.updateWait();
                break;
            }
            case 24: 
            case 26: 
            case 27: 
            case 29: 
            case 30: {
                this.updateApproach();
                break;
            }
            case 23: {
                this.onMoveStart();
                break;
            }
            case 42: {
                this.updateCharge();
                break;
            }
            case 44: {
                this.updateTurn();
            }
        }
        return false;
    }

    @Override
    public final boolean takeHit(GameObject gameObject, int n) {
        boolean hitApplied = true;
        // The first nonzero value sets wasHit and attrs[4] once; later hits leave attrs[4] alone.
        this.pendingDamage = (short)this.getActionDy();
        if (!this.wasHit && this.pendingDamage != 0) {
            this.wasHit = true;
            this.attrs[4] = 100;
        }
        // addHealth adds flag 0x4000 on death, so a dead enemy takes this branch and ignores
        // further hits.
        if (this.hasStatus(8192) || this.hasStatus(0x4000)) {
            this.setState((short)8);
            hitApplied = false;
        } else {
            // Defence is subtracted: n=30 with stats[7]=12 deals 18, and a result of 0 or below
            // still costs 1 hp. records[8] keeps the largest raw n, before defence.
            int n2 = n - this.stats[7];
            if (n > CGame.player.records[8]) {
                CGame.player.records[8] = n;
                Achievements.checkProgress((byte)8, CGame.player.records[8]);
            }
            if (n2 <= 0) {
                this.addHealth(-1);
            } else {
                if (CGame.player.attrs[3] == 9) {
                    this.deferDamage = true;
                }
                if (this.deferDamage) {
                    this.deferredDamage = n2;
                } else {
                    this.addHealth(-n2);
                }
            }
            PlayerCharacter.showComboCount = true;
        }
        return hitApplied;
    }

    @Override
    public final void addHealth(int n) {
        // Captures hp before the change so the trailing bar starts there; hpDrainStep is one
        // eighth of the loss.
        this.displayedHp = this.stats[2];
        super.addHealth(n);
        this.hpDrainStep = (short)(this.displayedHp - this.stats[2] >> 3);
        String string = String.valueOf(Math.abs(n));
        for (int i = 0; i < string.length(); ++i) {
            // Each digit of |n| maps to effect sprite 41 to 50 ('0' gives 41), placed 15 px apart
            // and 52 px above the enemy, in screen coordinates.
            Effect.addAcceleratedEffect(CGame.effectSprites, (short)(string.charAt(i) + 41 - 48), this.attrs[8] + i * 15 - CGame.cameraX, this.attrs[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte)1);
        }
        // At zero hp: three GameObject flags are cleared, options 9, 8 and 16 are toggled, and the
        // death state 34 is entered.
        if (this.stats[2] <= 0) {
            GameObject.fastMode = false;
            GameObject.vibrate = false;
            GameObject.invincible = false;
            GameObject.toggleOption(9);
            GameObject.toggleOption(8);
            GameObject.toggleOption(16);
            this.setState((short)34);
            this.addFlag(0x4000);
        }
    }

    @Override
    public final void onDeath() {
        // Scoring happens once the death animation stops. With d = statTexts[1] minus the player's
        // stats[0], d>10 adds 100, 5..10 adds 60, 0..4 adds 30 and a negative d adds nothing; for
        // example 12 against 4 gives 60.
        if (this.isStationary()) {
            if (Integer.parseInt(FrameManager.statTexts[1]) - CGame.player.stats[0] > 10) {
                CGame.pendingScore += 100;
            } else if (Integer.parseInt(FrameManager.statTexts[1]) - CGame.player.stats[0] >= 5) {
                CGame.pendingScore += 60;
            } else if (Integer.parseInt(FrameManager.statTexts[1]) - CGame.player.stats[0] >= 0 && Integer.parseInt(FrameManager.statTexts[1]) - CGame.player.stats[0] < 5) {
                CGame.pendingScore += 30;
            }
            this.setState((short)28);
            // Once battleOver is set, setState turns every request into state 0.
            CGame.battleOver = true;
            CGame.resultPending = true;
            CGame.setState((byte)20);
        } else if (this.isOnKeyFrame()) {
            this.checkActionReady();
        }
        // Runs every frame, including after the score is added.
        this.tryMove(CGame.player.attrs[16], this.stats[1], this.stats[1]);
    }

    @Override
    public final void setState(short s) {
        // Records prevState before overwriting, so handlers can see the state being left.
        short s2 = CGame.battleOver ? 0 : s;
        this.prevState = this.attrs[3];
        this.attrs[3] = s2;
        switch (this.attrs[3]) {
            case 23: 
            case 24: {
                // States 23/24 have no break and fall through into the facing code below. The
                // forced attack picks skill index 3 on a 10% roll and a random index otherwise;
                // the nested setState(11) runs its own refresh, and this call then finishes its
                // facing update and refresh with state 11 in place.
                if (this.actionDelay == 0) {
                    this.idleCount = (byte)(this.idleCount + 1);
                }
                if (this.idleCount >= 5) {
                    this.attackType = GameUtils.rollPercent(10) ? (byte)3 : (byte)GameUtils.randomBelow(PlayerCharacter.skillIds.length);
                    this.setState((short)11);
                    this.actionDelay = 40;
                }
            }
            case 26: 
            case 27: 
            case 29: 
            case 30: 
            case 44: {
                // Equal x positions leave facing unchanged.
                if (CGame.player.attrs[8] < this.attrs[8]) {
                    this.facing = 0;
                } else if (CGame.player.attrs[8] > this.attrs[8]) {
                    this.facing = 1;
                }
                this.syncFacing();
                break;
            }
        }
        this.refresh();
    }

    @Override
    public final void refresh() {
        // State 5 uses row 5+cycleIndex, and state 11 shows the skill frame for attackType.
        short s = this.attrs[3];
        switch (this.attrs[3]) {
            case 5: {
                s = (short)(s + this.cycleIndex);
                super.setFrameIndex(animTable[s][0]);
                break;
            }
            case 11: {
                super.setFrameIndex(PlayerCharacter.skillIds[this.attackType]);
                break;
            }
            default: {
                super.setFrameIndex(animTable[s][0]);
            }
        }
    }

    public final boolean tryAttack() {
        // Reacts only while the player is in states 11 to 14, on a chanceBase+5 roll (13% at
        // chanceBase 8). The branch depends on the player's current skill index: 1 counters with
        // skill 6 in melee range, 3 uses skill 1 with a 10-frame delay, 7 evades, and otherwise
        // evades and engages within strictRange. The method always returns false, so callers also
        // run their fallback move.
        if (CGame.player.attrs[3] >= 11 && CGame.player.attrs[3] <= 14 && GameUtils.rollPercent(chanceBase + 5)) {
            if (CGame.player.indexOfSkill(CGame.player.attrs[7]) == 1 && this.withinRange(this.meleeRange) && this.hasSkill((byte)6)) {
                this.attackType = (byte)6;
                this.setState((short)11);
            } else if (CGame.player.indexOfSkill(CGame.player.attrs[7]) == 3 && this.withinRange(this.rangedRange) && this.hasSkill((byte)1)) {
                this.actionDelay = 10;
                this.attackType = (byte)1;
                this.setState((short)11);
            } else if (CGame.player.indexOfSkill(CGame.player.attrs[7]) == 7 && this.withinRange(this.chargeRange)) {
                this.faceTarget();
                this.syncFacing();
                this.syncFlip();
                this.setState((short)45);
            } else if (this.withinRange(this.strictRange)) {
                this.engaged = true;
                this.faceTarget();
                this.syncFacing();
                this.syncFlip();
                this.setState((short)45);
            }
        }
        return false;
    }

    /**
     * Compares skill ids rather than indices; a null or empty skills array gives false.
     */
    public final boolean hasSkill(byte by) {
        boolean skillFound = false;
        if (this.skills != null && this.skills.length > 0) {
            for (int i = 0; i < this.skills.length; ++i) {
                if (this.skills[i] != PlayerCharacter.skillIds[by]) continue;
                skillFound = true;
                break;
            }
        }
        return skillFound;
    }

    @Override
    public final void onIdle() {
        // A 5% roll at follow distance while the player is in state 0, 21, 5 or 6 enters state 9.
        if (this.isNearPlayer() && GameUtils.rollPercent(5) && (CGame.player.attrs[3] == 0 || CGame.player.attrs[3] == 21 || CGame.player.attrs[3] == 5 || CGame.player.attrs[3] == 6)) {
            this.setState((short)9);
        } else if (this.withinRange(this.closeRange)) {
            this.decideAction();
        } else if (this.isStationary()) {
            this.followTarget();
            this.refresh();
        }
        if (!this.withinVerticalRange(this.closeRange)) {
            // Moves in direction 2 when the enemy's y exceeds the player's and in direction 3
            // otherwise, until it is vertically within closeRange[1].
            short s = (short)(this.attrs[9] - CGame.player.attrs[9]);
            if (!this.tryAttack()) {
                this.tryMove(s > 0 ? 2 : 3, this.stats[1], this.stats[1]);
            }
        } else if (!this.tryAttack()) {
            this.tryMove(this.attrs[15], this.stats[1], this.stats[1]);
        }
    }

    public final void followTarget() {
        this.setDirection(this.directionTo(CGame.player));
        this.faceTarget(CGame.player);
    }

    public final boolean withinRange(short[] maxDist) {
        // Inclusive: with meleeRange {20,3}, dx 20 and dy 3 pass, while dy 4 fails.
        return Math.abs(this.attrs[8] - CGame.player.attrs[8]) <= maxDist[0] && Math.abs(this.attrs[9] - CGame.player.attrs[9]) <= maxDist[1];
    }

    public final boolean withinVerticalRange(short[] maxDist) {
        return Math.abs(this.attrs[9] - CGame.player.attrs[9]) <= maxDist[1];
    }

    public final void updateEvade() {
        // Ends the evade (state 0) when a move fails, when the enemy is within 50 px of the right
        // or bottom edge or 30 px of the left or top edge, or when it is 200 px horizontally or 50
        // px vertically from the player.
        if (!this.tryMove(this.attrs[16], this.stats[1], this.stats[1]) || this.attrs[8] >= CGame.map.mapWidth - 50 || this.attrs[8] <= 30 || this.attrs[9] >= CGame.map.mapHeight - 50 || this.attrs[9] <= 30 || Math.abs(this.attrs[8] - CGame.player.attrs[8]) >= 200 || Math.abs(this.attrs[9] - CGame.player.attrs[9]) >= 50) {
            this.setState((short)0);
        }
    }

    public final boolean isNearPlayer() {
        // With followRange {60,5}, this is true for a horizontal distance of 58 to 62 and a
        // vertical distance of at most 5.
        return Math.abs(this.attrs[8] - CGame.player.attrs[8]) >= this.followRange[0] - 2 && Math.abs(this.attrs[8] - CGame.player.attrs[8]) <= this.followRange[0] + 2 && Math.abs(this.attrs[9] - CGame.player.attrs[9]) <= this.followRange[1];
    }

    public final void updateIdle() {
        // The cooldown counts only while the player is within sightRange; since tryAttack returns
        // false here, state 1 follows every expiry.
        if (this.withinRange(this.sightRange) && --this.cooldown < 0) {
            this.cooldown = this.cooldownReset;
            this.followTarget();
            if (!this.tryAttack()) {
                this.setState((short)1);
            }
        }
    }

    public final void updateWait() {
        if (this.isStationary()) {
            this.setState((short)0);
        }
    }

    @Override
    public final void onWait() {
        // A charge needs cycleIndex 0, a chanceBase*5 percent roll (40% at chanceBase 8), an
        // unfinished animation, and the enemy facing away from the player. It then saves the
        // direction, reverses it and enters state 42.
        if (this.cycleIndex == 0 && GameUtils.rollPercent(Enemy.chanceBase * 5) && !this.isStationary() && (this.attrs[16] == 1 && CGame.player.attrs[8] < this.attrs[8] || this.attrs[16] == 0 && CGame.player.attrs[8] > this.attrs[8])) {
            this.pendingDir = this.attrs[16];
            this.flip = this.attrs[16] != 1 ? (short)1 : (short)0;
            this.attrs[16] = this.flip;
            this.setState((short)42);
        } else {
            this.attackPlayer();
            if (this.isStationary()) {
                this.setState((short)0);
            }
        }
    }

    public final void updateApproach() {
        if (this.isStationary()) {
            // Restores the speed saved on the first call, then waits in state 22.
            this.stats[1] = this.savedSpeed;
            this.savedSpeed = -1;
            this.setState((short)22);
        } else {
            // The first call stores the normal speed and uses the animation's dx instead; the move
            // goes to direction 0 when attrs[16] is 1 and to direction 1 otherwise.
            if (this.savedSpeed == -1) {
                this.savedSpeed = this.stats[1];
                this.stats[1] = (short)this.getActionDx();
            }
            this.tryMove(this.attrs[16] == 1 ? 0 : 1, this.getActionDx(), this.getActionDy());
        }
    }

    public final void updateTurn() {
        if (this.isStationary()) {
            this.turned = false;
            if (this.attrs[16] == 1) {
                this.attrs[16] = 0;
            } else {
                this.attrs[16] = 1;
            }
            this.setState((short)22);
        }
        // Frames whose blend mode is above 4 and not 15 apply any deferred damage and shake the
        // screen.
        int n = CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]);
        if (n > 4 && n != 15) {
            if (this.deferDamage) {
                this.deferDamage = false;
                this.addHealth(-this.deferredDamage);
                this.deferredDamage = 0;
            }
            CGame.shake(5, 400);
        }
        // The first call copies the player's attrs[15] and returns without moving; later calls
        // move.
        if (!this.turned) {
            this.attrs[15] = CGame.player.attrs[15];
            this.turned = true;
            return;
        }
        this.tryMove(CGame.player.attrs[16] != 1 ? 1 : 0, this.getActionDx(), this.getActionDy());
    }

    public final void updateCharge() {
        this.attackPlayer();
        if (this.isStationary()) {
            this.chargeFrames = 0;
            this.setState((short)0);
            this.attrs[16] = this.pendingDir;
            this.flip = this.pendingDir;
            this.facing = this.pendingDir;
            this.pendingDir = -1;
        }
        // The distance grows by one width per frame: dx 4 and width 2 give 6, then 8, then 10.
        this.chargeFrames = (short)(this.chargeFrames + 1);
        this.tryMove(this.flip, this.getActionDx() + this.getActionWidth() * this.chargeFrames, this.getActionDy());
    }

    public final void updateAttack() {
        this.attackPlayer();
        if (this.isStationary()) {
            this.setState((short)0);
        }
    }

    /**
     * Works like updateApproach with the same direction mapping, but returns to state 0 instead of
     * 22.
     */
    @Override
    public final void onMoveStart() {
        if (this.isStationary()) {
            this.stats[1] = this.savedSpeed;
            this.savedSpeed = -1;
            this.setState((short)0);
        } else {
            if (this.savedSpeed == -1) {
                this.savedSpeed = this.stats[1];
                this.stats[1] = (short)this.getActionDx();
            }
            this.tryMove(this.attrs[16] != 1 ? 1 : 0, this.getActionDx(), this.getActionDy());
        }
    }

    public final void decideAction() {
        int n = 0;
        // An engaged enemy tries one of six skill indices, attacking only if it owns that skill,
        // and clears engaged either way; it also clears it when the player is out of range and
        // attacking.
        if (this.engaged) {
            if (this.withinRange(this.strictRange)) {
                byte[] skillChoices = new byte[]{2, 3, 4, 5, 8, 9};
                n = GameUtils.randomBelow(skillChoices.length);
                if (this.hasSkill(skillChoices[n])) {
                    // Stores the skill's SKILL_IDS index in skillChoices[n], which refresh and the damage read.
                    this.attackType = skillChoices[n];
                    this.setState((short)11);
                }
                this.engaged = false;
            } else if (CGame.player.attrs[3] >= 11 && CGame.player.attrs[3] <= 14) {
                this.engaged = false;
            }
        } else {
            n = GameUtils.randomBelow(100);
            // While cycling, cycleIndex steps 1, 2, 3, 0, and cycling stops when it wraps to 0.
            if (this.cycling) {
                this.cycleIndex = (byte)(this.cycleIndex + 1 > 3 ? 0 : this.cycleIndex + 1);
                this.setState((short)5);
                if (this.cycleIndex == 0) {
                    this.cycling = false;
                }
            } else if (n <= 55) {
                if (!this.cycling && n <= 20) {
                    this.cycleIndex = 0;
                    this.setState((short)5);
                    this.cycling = true;
                }
                this.setState((short)5);
            } else if (this.skills.length > 0) {
                this.attackType = CGame.player.indexOfSkill(this.skills[GameUtils.randomBelow(this.skills.length)]);
                this.setState((short)11);
            }
        }
    }

    public final void faceTarget() {
        if (this.attrs[8] < CGame.player.attrs[8]) {
            // On a 40% roll the enemy faces vertically: direction 2 only if y exceeds 215 and a
            // real move in direction 2 succeeds, else 3. Otherwise it faces 0 when the player is
            // to its right and 1 when to its left.
            if (GameUtils.rollPercent(40)) {
                if (this.attrs[9] > 215 && this.tryMove(2, this.stats[1], this.stats[1])) {
                    this.flip = 2;
                    this.facing = 2;
                } else {
                    this.flip = 3;
                    this.facing = 3;
                }
            } else {
                this.flip = 0;
                this.facing = 0;
            }
        } else if (this.attrs[8] > CGame.player.attrs[8]) {
            if (GameUtils.rollPercent(40)) {
                if (this.attrs[9] > 215 && this.tryMove(2, this.stats[1], this.stats[1])) {
                    this.flip = 2;
                    this.facing = 2;
                } else {
                    this.flip = 3;
                    this.facing = 3;
                }
            } else {
                this.flip = 1;
                this.facing = 1;
            }
        }
    }

    public final void attackPlayer() {
        this.fired = false;
        if (this.isOnKeyFrame() && this.checkActionReady()) {
            // A hit needs the player's isBlocking to be true, the same row, and overlapping strike
            // and body boxes.
            if (CGame.player != null && CGame.player.isBlocking() && this.isSameRow(CGame.player) && GameUtils.rectsIntersect(this.getStrikeBox(), CGame.player.getBodyBox())) {
                if (this.idleCount != 0) {
                    this.idleCount = 0;
                }
                // Levels of 10 and above lose 10. Level 2 puts the player in state 44, and other
                // levels in 23+level (0 gives 23, 1 gives 24).
                int s = this.getHitLevel();
                if (s >= 10) {
                    s -= 10;
                }
                CGame.player.flip = this.isGreater((int)CGame.player.attrs[8], (int)this.attrs[8]);
                CGame.player.facing = this.flipBit(this.attrs[16]);
                if (s == 2) {
                    CGame.player.setState((short)44);
                } else {
                    CGame.player.setState((short)(s + 23));
                }
                int n = CGame.animations[this.attrs[6]].getBlendMode(this.attrs[7], this.offset[0]);
                this.fired = true;
                // In attack states, the player's mainSlots[attackType] effect 9 adds a percentage:
                // 40 + 40*25/100 = 50.
                int damage = this.stats[6];
                if (this.attrs[3] == 11 || this.attrs[3] == 12 || this.attrs[3] == 13 || this.attrs[3] == 14) {
                    damage += this.stats[6] * CGame.player.mainSlots[this.attackType].getEffects()[9] / 100;
                }
                // a critical hit deals one and a half times the damage
                if (GameUtils.rollPercent(chanceBase)) {
                    critical = true;
                    CGame.player.takeHit(this, damage + (damage >> 1));
                } else {
                    CGame.player.takeHit(this, damage);
                }
                if (n > 1) {
                    CGame.shake(1, 400);
                }
                // Spawns one of three spark effects (33 to 35) at the player.
                int n2 = GameUtils.randomBelow(3) + 33;
                Effect.addEffect(CGame.effectSprites, (short)n2, CGame.player.attrs[8], CGame.player.attrs[9], (byte)1);
            } else if (this.attrs[3] == 9) {
                this.setState((short)0);
            }
            // A landed hit plays sound 3 plus a random offset; a miss plays 1 on 90% and 0
            // otherwise.
            if (this.fired) {
                CGame.sound.playEffect(GameUtils.randomRange(0, 2) + 3, 1);
            } else if (GameUtils.rollPercent(90)) {
                CGame.sound.playEffect(1, 1);
            } else {
                CGame.sound.playEffect(0, 1);
            }
        }
    }

}
