/*
 * Runs a timed encounter that activates child objects by rule and decides when a wave or the whole
 * encounter ends. startTimer resets the shared wave counter and the countdowns, activates rule-0
 * children and registers the timer with CGame. updateState then runs each tick while status 8 is
 * set: it triggers children, counts down the spawn timers and, once chooseSpawnMode finds a
 * reason, either replays the stage as the next wave or ends the encounter. applyRewards turns the
 * player's combo, time and damage into a rating and picks a reward tier from stats.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Timer extends GameObject {
    /**
     * Ids of registered children, looked up through CGame.getObject on each use; a null result is
     * skipped.
     */
    private short[] childIds;
    private short childCount;

    /**
     * Static, so shared by every Timer; reset by startTimer and raised by one per replayed wave.
     */
    public static int waveIndex;
    // Added to the level and drop chances of the enemies a replayed wave creates; set by StageData.load.
    public static short levelBonus;

    public byte spawnMode;
    /**
     * With attrs[34] set to 1, the encounter ends once waveIndex reaches maxWaves - 1.
     */
    public byte maxWaves;

    public Timer() {
        maxWaves = 5;
        // Fixed capacity; addChild drops children past 127.
        childIds = new short[127];
    }

    /**
     * Returns false when there are no children. Missing children and children with status 8192 are
     * skipped. Any other child that is started (status 8) makes the result false.
     */
    private boolean allChildrenIdle() {
        if (childCount == 0) return false;

        for (int i = 0; i < this.childCount; ++i) {
            GameObject child = CGame.getObject(childIds[i]);
            if (child == null || child.hasStatus(8192)) continue;
            if (child.hasStatus(8)) return false;
        }

        return true;
    }

    @Override
    public final void onInit() {
        // attrs[18], attrs[19] and attrs[21] are seconds turned into ticks, so 3 at frameMillis 50
        // gives 60. stats[24..35] take the reward tiers from attrs[22..33].
        this.stats = new short[39];
        this.stats[14] = this.attrs[15];
        this.stats[15] = this.attrs[16];
        this.stats[16] = this.attrs[17];
        this.stats[17] = (short) (this.attrs[18] * 1000 / CGame.frameMillis);
        this.stats[18] = (short) (this.attrs[19] * 1000 / CGame.frameMillis);
        this.stats[19] = this.attrs[20];
        this.stats[22] = (short) (this.attrs[21] * 1000 / CGame.frameMillis);
        this.stats[36] = this.attrs[35];
        for (int i = 0; i < 12; ++i) {
            this.stats[i + 24] = this.attrs[i + 22];
        }
    }

    @Override
    public final void paint(Graphics graphics, int n, int n2) {
    }

    @Override
    public final boolean updateState() {
        boolean b = false;
        // Each started tick advances subState, which rule 3 compares against, and the player's
        // battleScore, which applyRewards turns into clear time.
        if (this.hasStatus(8)) {
            ++this.subState;
            CGame.players[0].battleScore++;
            if (!this.tryDespawn()) {
                this.triggerChildren(false);
                // stats[23] is the end countdown armed below; while it runs, spawn checks are
                // skipped.
                if (this.stats[23] > 0) {
                    --this.stats[23];
                    if (this.stats[23] == 0) {
                        // With stats[16] set to 1, each remaining EnemyUnit child is put into
                        // state 12 as the timer closes.
                        if (this.stats[16] == 1) {
                            for (int i = 0; i < this.childCount; ++i) {
                                GameObject child = CGame.getObject(childIds[i]);
                                if (child != null) {
                                    if (!child.hasStatus(8192))
                                        if (child instanceof EnemyUnit)
                                            child.setState((short) 12);
                                }
                            }
                        }
                        this.deactivate();
                        this.addFlag(8192);
                        // The result is true only on this closing tick and on the final-wave end.
                        b = true;
                    }
                } else {
                    // Spawn countdowns loaded by startTimer; they stop at 0 and are not reloaded
                    // here.
                    if (this.stats[20] > 0) {
                        --this.stats[20];
                    }
                    if (this.stats[21] > 0) {
                        --this.stats[21];
                    }
                    if (this.chooseSpawnMode()) {
                        // Final wave: with maxWaves 5 this holds from waveIndex 4 on, unless
                        // attrs[36] is 1.
                        if (this.attrs[34] == 1 && Timer.waveIndex >= this.maxWaves - 1 && this.attrs[36] != 1) {
                            CGame.stageCleared = true;
                            this.addFlag(16384);
                            b = true;
                        } else if (this.attrs.length > 34 && (this.attrs[34] == 1 || this.attrs[36] == 1) && this.spawnMode == 0) {
                            // Next wave needs wave mode and all children idle; the stage is
                            // reloaded, StageData reapplied and the drops cleared.
                            ++Timer.waveIndex;
                            CGame.loadStage(CGame.currentStage);
                            StageData.load(CGame.currentStage);
                            CGame.player.refreshPetPosition();
                            Battlefield.drops.removeAllElements();
                        } else {
                            // Otherwise the end countdown is armed for at least one tick and flag
                            // 16384 set now, while the closing steps run on the later tick where
                            // stats[23] reaches 0.
                            if (this.stats[22] > 0) {
                                this.stats[23] = this.stats[22];
                            } else {
                                this.stats[23] = 1;
                            }
                            CGame.stageCleared = (this.stats[36] == 1);
                            this.addFlag(16384);
                        }
                    }
                }
            }
        }
        return b;
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    public final void addChild(GameObject child) {
        final short childId = child.attrs[1];
        // Children are registered by their attrs[1] id; a duplicate is stored again and visited
        // twice.
        if (this.childCount < 127) this.childIds[this.childCount++] = childId;
    }

    /**
     * attrs[17] of each child picks its start rule: 0 wave active, 1 hit box inside the view, 2
     * linked object has status 8192, 3 enough ticks elapsed, 4 target's stats[2] below attrs[18],
     * 5 wave attrs[18] reached.
     * With triggerOnly set, only rule 1 is checked. Children that are missing or have status 8192,
     * 8 or 16 are skipped.
     */
    public final void triggerChildren(boolean triggerOnly) {
        for (int i = 0; i < childCount; ++i) {
            final GameObject gameObject = CGame.getObject(childIds[i]);
            if (gameObject != null) {
                if (!gameObject.hasStatus(8192)) {
                    if (!gameObject.hasStatus(8)) {
                        if (!gameObject.hasStatus(16)) {
                            if (!triggerOnly || gameObject.attrs[17] == 1) {
                                switch (gameObject.attrs[17]) {
                                    case 0: {
                                        // Unlike startTimer, rule 0 here also needs the wave limit
                                        // unless attrs[36] is 1.
                                        if ((this.attrs[34] == 1 && Timer.waveIndex < this.maxWaves) || this.attrs[36] == 1)
                                            gameObject.activate();
                                        continue;
                                    }
                                    case 1: {
                                        if (GameUtils.rectsIntersect(CGame.viewRect, gameObject.getAreaRect()))
                                            gameObject.activate();
                                        continue;
                                    }
                                    case 2: {
                                        final GameObject linked = CGame.getObject(gameObject.attrs[19]);
                                        if (linked == null) continue;
                                        if (linked.hasStatus(8192)) gameObject.activate();
                                        continue;
                                    }
                                    case 3: {
                                        // Rule 3 uses a fixed 50 ms per tick, so attrs[18] of 2
                                        // needs subState 40.
                                        if (this.subState >= gameObject.attrs[18] * 1000 / 50)
                                            gameObject.activate();
                                        continue;
                                    }
                                    case 4: {
                                        final GameObject target = CGame.getObject(gameObject.attrs[19]);
                                        if (target == null) continue;
                                        if (target.stats[2] < gameObject.attrs[18]) gameObject.activate();
                                        continue;
                                    }
                                    case 5: {
                                        if (Timer.waveIndex >= gameObject.attrs[18]) gameObject.activate();
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checked in order: all children idle gives 0, an expired stats[20] countdown with period
     * stats[17] set gives 1, then stats[21] with stats[18] gives 2; none leaves -1 and returns
     * false.
     */
    public final boolean chooseSpawnMode() {
        boolean b = true;
        this.spawnMode = -1;
        if (this.allChildrenIdle()) {
            this.spawnMode = 0;
        }
        else if (this.stats[17] > 0 && this.stats[20] == 0) {
            this.spawnMode = 1;
        }
        else if (this.stats[18] > 0 && this.stats[21] == 0) {
            this.spawnMode = 2;
        }
        if (this.spawnMode == -1) {
            b = false;
        }
        return b;
    }

    /**
     * Must run after onInit, which creates stats. The player mode is 15 when stats[15] is 1, else
     * 14, and rule-0 children are activated here without the wave check that triggerChildren
     * applies.
     */
    public final void startTimer() {
        Timer.waveIndex = 0;
        this.subState = 0;
        this.stats[20] = this.stats[17];
        this.stats[21] = this.stats[18];
        CGame.setFocusArea(this.getAreaRect(), 15);
        CGame.enterMode(CGame.player, (this.stats[15] == 1) ? 15 : 14);
        for (int i = 0; i < this.childCount; ++i) {
            GameObject child = CGame.getObject(childIds[i]);
            if (child != null) {
                if (!child.hasStatus(8192))
                    if (child.attrs[17] == 0)
                        child.activate();
            }
        }
        // The timer activates after its children, then becomes CGame.activeTimer.
        this.activate();
        CGame.activeTimer = this;
    }

    @Override
    public final boolean isAlive() {
        return false;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void refresh() {
    }

    /**
     * Score is the sum of three factors of 0..50 each. Example: maxCombo 120 gives 20.
     * battleScore 1500 at frameMillis 50 is 75 s, which gives 30. damageTaken 40 against stats[3]
     * 100 is 40%, which gives 30. The total is 80. A stats[3] of 0 throws ArithmeticException.
     */
    public final void applyRewards() {
        short rating = 0;

        int roundFactor, timeFactor, dmgFactor;
        roundFactor = timeFactor = dmgFactor = 0;

        // A maxCombo under 50 leaves roundFactor at 0.
        if (CGame.players[0].maxCombo >= 500) roundFactor = 50;
        else if (CGame.players[0].maxCombo >= 200) roundFactor = 30;
        else if (CGame.players[0].maxCombo >= 100) roundFactor = 20;
        else if (CGame.players[0].maxCombo >= 50) roundFactor = 10;

        // battleScore grows once per updateState tick, so multiplying by frameMillis and dividing
        // by 1000 gives whole seconds, rounded down.
        int clearTime = (int) (CGame.players[0].battleScore * CGame.frameMillis / 1000L);
        if (clearTime >= 240) timeFactor = 0;
        else if (clearTime >= 180) timeFactor = 10;
        else if (clearTime >= 120) timeFactor = 20;
        else if (clearTime >= 60) timeFactor = 30;
        else timeFactor = 50;

        int damageRatio = CGame.players[0].damageTaken * 100 / CGame.players[0].stats[3];
        // A negative damageRatio matches no branch and leaves dmgFactor at 0.
        if (damageRatio >= 200) dmgFactor = 0;
        else if (damageRatio >= 100) dmgFactor = 10;
        else if (damageRatio >= 50) dmgFactor = 20;
        else if (damageRatio > 0) dmgFactor = 30;
        else if (damageRatio == 0) dmgFactor = 50;

        // Each factor is at most 50, so the rating lies between 0 and 150.
        rating = (short) (roundFactor + timeFactor + dmgFactor);

        // Tiers are tested from highest to lowest. Below stats[24], the FrameManager fields stay
        // unchanged, but the rating is still added to the player's scoreTotal.
        if (rating >= this.stats[32]) {
            FrameManager.level = 3;
            FrameManager.coinCount = this.stats[33];
            FrameManager.rewardItemId = this.stats[34];
            FrameManager.rewardEquipId = this.stats[35];
        }
        else if (rating >= this.stats[28]) {
            FrameManager.level = 2;
            FrameManager.coinCount = this.stats[29];
            FrameManager.rewardItemId = this.stats[30];
            FrameManager.rewardEquipId = this.stats[31];
        }
        else if (rating >= this.stats[24]) {
            FrameManager.level = 1;
            FrameManager.coinCount = this.stats[25];
            FrameManager.rewardItemId = this.stats[26];
            FrameManager.rewardEquipId = this.stats[27];
        }

        CGame.player.scoreTotal += rating;
    }
}
