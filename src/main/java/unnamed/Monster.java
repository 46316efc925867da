/*
 * Drives one enemy's attack cycle. updateState runs a state machine: when idle or finished with an
 * attack, chooseAttack measures the player against two boxes built from stats and picks a missile,
 * a slash or a wave. Each start method records where the player stands as the effect's target and
 * switches to a waiting state, and each wait returns to chooseAttack. paint draws the body and
 * then each active effect, and those effects call tryHit to damage the player. onInit must run
 * first, because it builds stats from attrs and computes the level-based values that tryHit and
 * takeHit read.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Monster extends GameObject {
    /**
     * The attack chooseAttack picked (4 missile, 2 wave, 3 slash, 0 none); the same number becomes
     * the next state.
     */
    private int actionChoice;
    /**
     * Twelve values computeStats evaluates from per-level polynomials; several are then copied
     * into stats.
     */
    public final short[] statValues;
    /**
     * Maps a state number to the frame index refresh shows; each entry holds only that state's own
     * number.
     */
    public static final short[][] frameMap;
    /**
     * Player position saved by startWave; drawWave lays the wave segments along the line from this
     * monster toward it.
     */
    private short castX = 0;
    private short castY = 0;
    /**
     * Position where the slash is drawn and hit-tested: the player's position when startSlash ran.
     */
    private short slashX = 0;
    private short slashY = 0;
    /**
     * Position where the missile is drawn and hit-tested: the player's position when startMissile
     * ran.
     */
    private short missileX = 0;
    private short missileY = 0;
    /**
     * Distance to the wave's cast point, kept at least 1 because drawWave divides by it.
     */
    private int waveDistance = 0;
    /**
     * missileActive and waveActive belong to each Monster: it draws and hit-tests only its own
     * missile and wave, and its own wave blocks its next one.
     */
    private boolean missileActive;
    /**
     * Animation position as {frame, sub-tick}; when isAtOrigin is true for it, the slash animation
     * has wrapped and the slash ends.
     */
    private short[] slashPos = new short[2];
    private short[] missilePos = new short[2];
    /**
     * One animation position per wave segment; drawWave reveals at most 12 segments.
     */
    private short[][] waveTargets = new short[12][2];
    /**
     * Number of wave segments whose animation has finished; drawWave starts its loop here and ends
     * the wave at 11.
     */
    public int waveIndex = 0;
    private boolean waveActive;
    private boolean slashActive;
    /**
     * Ticks since the wave began, capped at 48; every 4 ticks reveals one more segment, up to 12.
     */
    public int waveTimer = 1;

    public Monster() {
        this.statValues = new short[12];
        missileActive = false;
        waveActive = false;
    }

    private void drawSlash(Graphics g) {
        // The hit test uses the current frame, so it runs before advance moves the animation on.
        this.tryHit((short)6, this.slashPos, this.slashX, this.slashY);
        SpriteAnimation animation = this.getAnimation2();
        animation.drawFrame(g, (short)6, this.slashPos[0], this.slashX - CGame.cameraX, this.slashY - CGame.cameraY, this.attrs[16] == 0);
        animation.advance((short)6, this.slashPos);
        if (this.isAtOrigin(this.slashPos)) {
            this.slashActive = false;
        }
    }

    /**
     * A hit needs four things: a key frame at sub-tick 0 whose action code is 1 to 7, a player
     * that exists and reports isBlocking true, a player within 14 pixels vertically of y, and a
     * strike box that overlaps the player's body box. On a hit the player is turned by comparing x
     * coordinates, put into state 23 plus the frame's attack level, and dealt stats[6].
     */
    private void tryHit(short animId, short[] animPos, short x, short y) {
        if (this.isKeyFrameAt(animId, animPos) && this.isActionReadyAt(animId, animPos) && CGame.player != null && CGame.player.isBlocking() && this.isAlignedWith(CGame.player, y)) {
            short[] rect = this.strikeBoxAt(animId, animPos, x, y);
            short[] bounds = CGame.player.getBodyBox();
            if (GameUtils.rectsIntersect(rect, bounds)) {
                CGame.player.flip = this.isGreater((int)CGame.player.attrs[8], (int)this.attrs[8]);
                CGame.player.facing = this.flipBit(this.attrs[16]);
                CGame.player.setState((short)(23 + this.attackLevelAt(animId, animPos)));
                CGame.player.takeHit(this, this.stats[6]);
            }
        }
    }

    private void drawMissile(Graphics g) {
        this.tryHit((short)7, this.missilePos, this.missileX, this.missileY);
        SpriteAnimation anim = this.getAnimation2();
        anim.drawFrame(g, (short)7, this.missilePos[0], this.missileX - CGame.cameraX, this.missileY - CGame.cameraY, this.attrs[16] == 0);
        anim.advance((short)7, this.missilePos);
        if (this.isAtOrigin(this.missilePos)) {
            missileActive = false;
        }
    }

    /* 按等级用三次多项式系数计算各项属性 */
    private void computeStats() {
        // The level comes from stats[23] and the coefficient row from stats[22]; onInit copies
        // both from attrs.
        short level = this.stats[23];
        for (int i = 0; i < 12; ++i) {
            short c3 = GameDataLoader.waveSteps[this.stats[22]][i][0];
            short c2 = GameDataLoader.waveSteps[this.stats[22]][i][1];
            short c1 = GameDataLoader.waveSteps[this.stats[22]][i][2];
            short c0 = GameDataLoader.waveSteps[this.stats[22]][i][3];
            // Each term is divided by 100 on its own, so truncation happens per term: level 10
            // with coefficients 5, 20, 300, 1000 gives 50 + 20 + 30 + 10 = 110.
            int value = c3 * (level * level * level) / 100 + c2 * (level * level) / 100 + c1 * level / 100 + c0 / 100;
            this.statValues[i] = (short)value;
        }
        // stats[2] is the value takeHit lowers, and stats[3] keeps the starting value.
        this.stats[2] = this.stats[3] = this.statValues[1];
        // stats[4] and stats[5] both start at statValues[3]; stats[6] becomes the damage tryHit
        // deals.
        this.stats[4] = this.stats[5] = this.statValues[3];
        this.stats[6] = this.statValues[4];
        this.stats[7] = this.statValues[5];
        this.stats[8] = this.statValues[6];
        this.stats[1] = this.statValues[7];
    }

    private void drawWave(Graphics g) {
        SpriteAnimation anim = this.getAnimation2();
        // The cap of 48 keeps waveTimer / 4 at 12 or less, the size of waveTargets.
        if (this.waveTimer < 48) {
            ++this.waveTimer;
        }
        // The wave is switched off once 11 segments have finished, but this tick's segments are
        // still drawn below.
        if (this.waveIndex == 11) {
            waveActive = false;
        }
        for (int i = this.waveIndex; i < this.waveTimer / 4; ++i) {
            // Segment i sits 20 * i pixels along the line toward the cast point, shifted by -60 on
            // x and +20 on y. With the monster at (100,100), the cast point at (160,180) and a
            // distance of 100, segment 2 lands at (64,152).
            int x = this.attrs[8] + 20 * i * (this.castX - this.attrs[8]) / this.waveDistance - 60;
            int y = this.attrs[9] + 20 * i * (this.castY - this.attrs[9]) / this.waveDistance + 20;
            this.tryHit((short)5, this.waveTargets[i], (short)x, (short)y);
            anim.drawFrame(g, (short)5, this.waveTargets[i][0], x - CGame.cameraX, y - CGame.cameraY, this.attrs[16] == 0);
            anim.advance((short)5, this.waveTargets[i]);
            // A segment whose animation has wrapped back to the origin counts as finished.
            if (!this.isAtOrigin(this.waveTargets[i])) continue;
            ++this.waveIndex;
        }
    }

    private void waitMissileEnd() {
        // Waits until the monster's own body animation is back at the origin before choosing
        // again.
        if (this.isAtOrigin(this.offset)) {
            this.chooseAttack();
        }
    }

    private void waitSlashEnd() {
        if (this.isAtOrigin(this.offset)) {
            this.chooseAttack();
        }
    }

    private void waitWaveEnd() {
        // Returns to chooseAttack once stationary, even while the wave is still drawing;
        // chooseAttack will not pick another wave until waveActive clears.
        if (this.isStationary()) {
            this.chooseAttack();
        }
    }

    private void startMissile() {
        // Starts only once stationary; until then the state stays 4 and this runs again on the
        // next update.
        if (this.isStationary()) {
            missileActive = true;
            // The target is the player's current position and stays fixed for the whole missile.
            this.missileX = CGame.player.attrs[8];
            this.missileY = CGame.player.attrs[9];
            this.setState((byte)7);
        }
    }

    private void startSlash() {
        if (this.isStationary()) {
            this.slashActive = true;
            this.slashX = CGame.player.attrs[8];
            this.slashY = CGame.player.attrs[9];
            this.setState((byte)6);
        }
    }

    private void startWave() {
        if (this.isStationary()) {
            waveActive = true;
            this.castX = CGame.player.attrs[8];
            this.castY = CGame.player.attrs[9];
            int disX = Math.abs(this.attrs[8] - CGame.player.attrs[8]);
            int disY = Math.abs(this.attrs[9] - CGame.player.attrs[9]);
            // An offset of (60, 80) gives a distance of 100; the max with 1 keeps drawWave's
            // division defined when the player stands on the monster.
            this.waveDistance = Math.max(1, GameUtils.integerSqrt(disX * disX + disY * disY));
            // Resets the segment progress so the new wave reveals segments one per 4 ticks from
            // the start.
            this.waveIndex = 0;
            this.waveTimer = 1;
            this.setState((byte)5);
        }
    }

    private void updateIdle() {
        if (this.isStationary()) {
            this.chooseAttack();
        }
    }

    private void chooseAttack() {
        this.actionChoice = 0;
        // Both boxes are centred on the monster: rangeRect is stats[16] by stats[17], and atkRect
        // is stats[18] by stats[19].
        short[] rangeRect = new short[]{(short)(this.attrs[8] - this.stats[16] / 2), (short)(this.attrs[9] - this.stats[17] / 2), (short)(this.attrs[8] + this.stats[16] / 2), (short)(this.attrs[9] + this.stats[17] / 2)};
        short[] atkRect = new short[]{(short)(this.attrs[8] - this.stats[18] / 2), (short)(this.attrs[9] - this.stats[19] / 2), (short)(this.attrs[8] + this.stats[18] / 2), (short)(this.attrs[9] + this.stats[19] / 2)};
        // The close box is checked first, so a player overlapping it always gets the missile, even
        // while a wave is active.
        if (GameUtils.rectsIntersect(CGame.player.getBodyBox(), atkRect)) {
            this.actionChoice = 4;
        } else if (GameUtils.rectsIntersect(CGame.player.getBodyBox(), rangeRect) && !waveActive) {
            // stats[20] is the percent chance of a wave rather than a slash.
            if (GameUtils.rollPercent(this.stats[20])) {
                this.actionChoice = 2;
            } else {
                this.actionChoice = 3;
            }
        }
        // The choice becomes the state, and the matching start method runs on the following
        // update.
        switch (this.actionChoice) {
            case 3: {
                this.setState((byte)3);
                break;
            }
            case 4: {
                this.setState((byte)4);
                break;
            }
            case 2: {
                this.setState((byte)2);
                break;
            }
            default: {
                this.setState((byte)0);
            }
        }
    }

    public final boolean isAlignedWith(GameObject obj, short y) {
        // For example, y values of 100 and 114 are aligned, while 100 and 115 are not.
        return Math.abs(obj.attrs[9] - y) <= 14;
    }

    public final boolean isKeyFrameAt(short animId, short[] animPos) {
        boolean keyFrame = CGame.animations[this.attrs[6]].hasFrame(animId, animPos[0]);
        // Counts only at sub-tick 0, so the check fires on the first tick of that frame.
        return animPos[1] == 0 && keyFrame;
    }

    public final boolean isAtOrigin(short[] animPos) {
        return animPos[0] == 0 && animPos[1] == 0;
    }

    public final short[] strikeBoxAt(short animId, short[] animPos, short x, short y) {
        short[] rect = CGame.animations[this.attrs[6]].getColorData((byte)2, animId, animPos[0]);
        // Boxes are stored for one facing and mirrored around x = 0 when attrs[16] is 0, so
        // [5,-10,30,10] becomes [-30,-10,-5,10]; a box with rect[0] and rect[2] both 0 is left as
        // is.
        if ((rect[0] != 0 || rect[0] != rect[2]) && this.attrs[16] == 0) {
            short temp = rect[0];
            rect[0] = (short)(- rect[2]);
            rect[2] = (short)(- temp);
        }
        // Moves the box from coordinates relative to the effect into world coordinates.
        GameUtils.offsetRect(rect, x, y);
        return rect;
    }

    public final boolean isActionReadyAt(short animId, short[] animPos) {
        int actionCode = CGame.animations[this.attrs[6]].getPriority(animId, animPos[0]);
        GameObject.toggleOption(actionCode);
        return animPos[1] == 0 && actionCode > 0 && actionCode < 8;
    }

    public final int attackLevelAt(short animId, short[] animPos) {
        return CGame.animations[this.attrs[6]].getBlendMode(animId, animPos[0]);
    }

    @Override
    public final void onInit() {
        // stats is created here, so computeStats and every read of stats need onInit to run first.
        this.stats = new short[34];
        for (int i = 0; i < 20; ++i) {
            // Copies attrs[22..41] into stats[14..33], so the values chooseAttack and computeStats
            // read in stats[16..20], [22] and [23] are configured through attrs.
            this.stats[i + 14] = this.attrs[i + 22];
        }
        this.computeStats();
        // Sets state 1 directly, without setState, so the first update runs onMoveStart.
        this.attrs[3] = 1;
    }

    public final void setState(byte state) {
        // The previous state is kept in lastState; the frame is then refreshed for the new state.
        this.lastState = this.attrs[3];
        this.attrs[3] = state;
        this.syncFacing();
        this.syncFlip();
        this.refresh();
    }

    @Override
    public final void paint(Graphics g, int cameraX, int cameraY) {
        // The body is drawn at the camera coordinates passed in, while each effect subtracts
        // CGame.cameraX and CGame.cameraY itself.
        this.getAnimation2().drawFrame(g, this.attrs[7], this.offset[0], cameraX, cameraY, this.attrs[16] == 0);
        if (waveActive) {
            this.drawWave(g);
        }
        if (this.slashActive) {
            this.drawSlash(g);
        }
        if (missileActive) {
            this.drawMissile(g);
        }
        // Status 8192 is set by onHit once the monster is dead, and it stops this overhead effect.
        if (!this.hasStatus(8192)) {
            this.paintEffect(g, cameraX, cameraY - 50);
        }
    }

    @Override
    public final boolean updateState() {
        // When tryDespawn returns true, the whole update is skipped.
        if (!this.tryDespawn()) {
            this.checkActionReady();
            switch (this.attrs[3]) {
                case 0: {
                    this.updateIdle();
                    break;
                }
                case 2: {
                    this.startWave();
                    break;
                }
                case 6: {
                    this.waitSlashEnd();
                    break;
                }
                case 3: {
                    this.startSlash();
                    break;
                }
                case 7: {
                    this.waitMissileEnd();
                    break;
                }
                case 4: {
                    this.startMissile();
                    break;
                }
                case 5: {
                    this.waitWaveEnd();
                    break;
                }
                case 1: {
                    this.onMoveStart();
                    break;
                }
                case 8: {
                    this.onHit();
                    break;
                }
                default: // a hit state another object set: back to its attacks
                    this.onMoveStart();
            }
            // Movement happens after the state step and only on a key frame.
            if (this.isOnKeyFrame()) {
                this.moveForward();
            }
        }
        return false;
    }

    @Override
    public final boolean takeHit(GameObject obj, int damage) {
        // stats[2] can go below zero; it is never clamped.
        this.stats[2] = (short)(this.stats[2] - damage);
        String numStr = String.valueOf(Math.abs(damage));
        for (int i = 0; i < numStr.length(); ++i) {
            // Draws one number sprite per digit, 15 pixels apart and 52 pixels above the monster:
            // damage 37 uses sprite ids 44 and 48.
            Effect.addAcceleratedEffect(CGame.effectSprites, (short)(numStr.charAt(i) + 41 - 48), this.attrs[8] + i * 15 - CGame.cameraX, this.attrs[9] - 52 - CGame.cameraY, 0, 0, 0, 0, null, (byte)1);
        }
        // At zero or below the monster enters state 8 and the method returns false; otherwise it
        // returns true.
        if (this.stats[2] <= 0) {
            this.setState((byte)8);
            return false;
        }
        return true;
    }

    @Override
    public final void onHit() {
        // State 8 handler: once stationary, the monster is flagged 8192 and flags 16 and 8 are
        // cleared.
        if (this.isStationary()) {
            this.addFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
        }
    }

    @Override
    public final boolean isBlocking() {
        // Only state 8 reports false.
        return this.attrs[3] != 8;
    }

    @Override
    public final void refresh() {
        // The effect states 5, 6 and 7 all show frame 1; a state at or past frameMap's length
        // keeps the current frame.
        if (this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7) {
            super.setFrameIndex((short)1);
        } else if (this.attrs[3] < frameMap.length) {
            super.setFrameIndex(Monster.frameMap[this.attrs[3]][0]);
        }
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final void onMoveStart() {
        if (this.isStationary()) {
            this.chooseAttack();
        }
    }

    static {
        short[][] frames = new short[9][];
        frames[0] = new short[]{0};
        frames[1] = new short[]{1};
        frames[2] = new short[]{2};
        frames[3] = new short[]{3};
        frames[4] = new short[]{4};
        frames[5] = new short[]{5};
        frames[6] = new short[]{6};
        frames[7] = new short[]{7};
        frames[8] = new short[]{8};
        frameMap = frames;
    }
}
