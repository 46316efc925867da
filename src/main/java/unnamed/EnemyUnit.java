/*
 * Drives one enemy through a per-tick state machine keyed by attrs[3], with a targeting step that
 * turns the player's position into a behavior code, damage and status effects, death rewards with
 * item drops, and drawing. Each updateState call first runs burn, poison, freeze and knockback
 * motion, then either follows a scripted patrol path (while stats[37] is 0) or calls
 * updateTargeting, updateFacing and the handler for the current state. updateTargeting writes
 * behavior and seven countdown fields; the handlers read behavior when their animation ends and
 * pick the next state through setState, which also reloads the animation and the move speed.
 * onInit must run before any update: it copies spawn attributes into stats, derives level stats in
 * loadStats and sets up patrolling. In number mode enemies strike each other instead of the
 * player, and each shows a number that judges the player's answer.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends GameObject {
    /**
     * Animation index per state: refresh reads row attrs[3], column 0, so entry k belongs to state
     * k for states 0 to 31; for example state 24 plays animation 3.
     */
    public static final short[][] stateAnimTable = { { 0 }, { 0 }, { 1 }, { 1 }, { 3 }, { 4 }, { 5 }, { 0 }, { 3 }, { 9 }, { 7 }, { 0 }, { 8 }, { 1 }, { 7 }, { 0 }, { 0 }, { 7 }, { 7 }, { 7 }, { 8 }, { 0 }, { 0 }, { 0 }, { 3 }, { 0 }, { 8 }, { 0 }, { 0 }, { 8 }, { 1 }, { 0 } };
    private boolean poisonEffectDone;
    /**
     * Set once onWait has paid experience for this death, so later calls go on to the drop step
     * instead of paying again.
     */
    private boolean deathRewarded;
    public AnimationPlayer fadeEffect;
    public AnimationPlayer glowEffect;
    /**
     * One row per path segment: [0] segment index into FlyerData.indexTable, [1] how many times to
     * play it, [2] plays done, [3] current step, [4] animation frame index shown while on it.
     */
    private short[][] patrolPath;
    /**
     * burnTimer and freezeTimer count ticks, not milliseconds; takeHit converts seconds using
     * CGame.frameMillis.
     */
    public int burnTimer;
    public int freezeTimer;
    /**
     * Per-second burn damage, and also the drain percentage for effect 1, both read from
     * GameDataLoader.itemRects[effect][1].
     */
    public int dotDamage;
    /**
     * Code chosen by updateTargeting each tick: 0 idle, 1 to 8 and 9 to 16 each cover the eight
     * directions and lead to states 2 and 3, 17 leads to state 8, 18 to an attack state 4 +
     * attackVariant, 19 to the shooting state 24.
     */
    public int behavior;
    /**
     * 0 to 2, picked with randomBelow(3); setState sets it back to 0 whenever state 1 is left.
     */
    public int attackVariant;
    public boolean burning;
    /**
     * Ground line: tracks attrs[9] while on the ground and is where a knockback arc ends.
     */
    public short landY;
    public boolean frozen;
    /**
     * Vertical speed of a knockback arc, added to attrs[9] each tick while airborne; fallAccel is
     * added to it after each step.
     */
    public short fallSpeed;
    /**
     * True while a linger state (28 or 29) plays; isBlocking then lets player hits of hit level 10
     * or more through.
     */
    public boolean pendingRespawn;
    public short fallAccel;
    /**
     * Set by updateFacing when the wanted direction is the reverse of the current one.
     */
    public boolean facingTarget;
    /**
     * Makes updateToggle wait for two full plays of its animation.
     */
    public boolean toggle;
    /**
     * Ticks since the last counted hit; more than 5 restarts the combo value in stats[15].
     */
    public int ticksSinceHit;
    public int health;
    public int maxHealth;
    /**
     * Extra passes of the patrol path already made, compared against stats[36] in updatePatrol.
     */
    public int patrolCycles;
    /**
     * Chooses the second set of digit sprites (base 51 instead of 41) in addHealth.
     */
    public boolean critical;
    /**
     * True when a strike landed in the current strike method call; updateState then does not
     * advance offset[1].
     */
    public boolean attackedThisTurn;
    public boolean airborne;
    /**
     * Counted up from 0 during each knockback arc.
     */
    private int knockbackTicks;
    private boolean poisoned;
    /**
     * Status overlays; takeHit restarts each with its own animation and paint draws each only
     * while its flag is set.
     */
    private AnimationPlayer burnEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private AnimationPlayer poisonEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private AnimationPlayer frozenEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
    /**
     * True only while in the frozen state 31; paint draws the ice overlay only when both this and
     * frozen are set.
     */
    public boolean shielding = false;
    /**
     * Seven countdowns for updateTargeting: -1 means idle; a running one (0 or more) keeps its
     * branch chosen on later ticks while all the others are -1.
     */
    public int moveCooldown = -1;
    public int jumpCooldown = -1;
    public int stompCooldown = -1;
    public int retreatCooldown = -1;
    public int sweepCooldown = -1;
    public int dashCooldown = -1;
    public int rotateCooldown = -1;
    /**
     * Twelve values derived from the level by loadStats; [1] becomes max health, [4] attack, [5]
     * defense, [7] speed and [11] the experience paid on death.
     */
    public final short[] levelStats = new short[12];
    /**
     * -2 means no override; otherwise paint forces attrs[16] to this value, which holds the facing
     * from a landed slide until a linger state ends.
     */
    public short heldFacing = -2;
    /**
     * Remembers that blocksPlayerAt already stopped the player, so turning away can release them.
     */
    public boolean bumped = false;
    /**
     * Lets updateRetreat copy the player's direction on its first tick only.
     */
    public boolean facingSynced = false;
    /**
     * Counts paint calls while the health bar is up; past 40 it hides again.
     */
    public short damageTicks = 0;
    public boolean showDamage = false;
    /**
     * Direction held for the rush branch of updateTargeting while stompCooldown counts down.
     */
    public int retreatDir = -1;
    /**
     * While set, takeHit stores damage in storedDamage instead of applying it; updateState clears
     * it in every state but 15.
     */
    public boolean blocking = false;
    public int storedDamage = 0;

    /**
     * Called each tick while burning. The timer is lowered first, so with frameMillis 50 (a period
     * of 20) a 200-tick burn deals damage at 180, 160 and so on down to 0, ten times in all, the
     * last on the tick that clears burning.
     */
    private void tickBurn() {
        burnTimer--;
        if (burnTimer <= 0) {
            burning = false;
        }
        // damage is dealt once per second of burning
        if (burnTimer % (1000 / CGame.frameMillis) == 0L) {
            addHealth(-dotDamage);
        }
    }

    // The knockback is over: no fall speed or acceleration is left until the next hit sets them.
    private void resetMotion() {
        fallSpeed = 0;
        fallAccel = 0;
    }

    /**
     * Runs each tick while poisoned, after tickBurn, and refreshes poisonEffectDone from the
     * overlay animation.
     */
    private void updatePoison() {
        poisonEffectDone = poisonEffect == null || poisonEffect.isFinished();
        if (!poisonEffectDone) {
            poisoned = false;
        }
    }

    /**
     * Maps a vector to one of eight direction codes using 32-wide bands of GameUtils.angleBetween:
     * (16,48] gives 7, (48,80] 3, (80,112] 6, (112,144] 0, (144,176] 4, (176,208] 2, (208,240] 5,
     * and any other angle, including up to 16 and above 240, gives 1. Any facingCount other than 8
     * returns -1. Example: angle 100 falls in (80,112] and gives 6.
     */
    public static final short directionOf(int dx, int dy, int facingCount) {
        int angle = GameUtils.angleBetween(dx, dy);
        int dir;
        switch (facingCount) {
            case 8:
                dir = 16 < angle && angle <= 48 ? 7
                        : 48 < angle && angle <= 80 ? 3
                        : 80 < angle && angle <= 112 ? 6
                        : 112 < angle && angle <= 144 ? 0
                        : 144 < angle && angle <= 176 ? 4 : 176 < angle && angle <= 208 ? 2 : 208 < angle && angle <= 240 ? 5 : 1;
                break;
            default:
                dir = -1;
                break;
        }
        return (short) dir;
    }

    /**
     * Handler for the attack states 4, 5 and 6. It moves by the state's speed and on a key frame
     * strikes the player and pet, or other enemies in number mode. When the animation stops it
     * leaves by this tick's behavior: 0 and 18 go to state 1, 1 to 8 to state 2, 9 to 16 to state
     * 3; 17 and 19 switch to states 8 and 24 at once, without waiting for the animation.
     */
    public final void updateMoveAttack() {
        flip = isOne(attrs[16]);
        syncFlip();
        tryMove(attrs[15], stats[1], stats[1]);
        if (isOnKeyFrame()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
        switch (behavior) {
            case 0:
                if (isStationary()) {
                    setState((short) 1);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isStationary()) {
                    setState((short) 2);
                }
                if (attrs[15] != flip) {
                    syncFacing();
                    syncFlip();
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isStationary()) {
                    setState((short) 3);
                }
                if (attrs[15] != flip) {
                    syncFacing();
                    syncFlip();
                }
                break;
            case 17:
                setState((short) 8);
                break;
            case 18:
                if (isStationary()) {
                    setState((short) 1);
                }
                break;
            case 19:
                setState((short) 24);
                break;
            default:
                break;
        }
    }

    /**
     * Handler for state 7, which updateWalk enters for behavior 18: strikes on key frames while
     * moving and returns to state 1 when the animation stops.
     */
    public final void updateIdleAction() {
        if (isStationary()) {
            setState((short) 1);
        }
        tryMove(attrs[15], stats[1], stats[1]);
        if (isOnKeyFrame()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    /**
     * Handler for state 8, reached from behavior 17: the same moving strike as state 7, ending in
     * state 1.
     */
    public final void updateStrike() {
        if (isStationary()) {
            setState((short) 1);
        }
        tryMove(attrs[15], stats[1], stats[1]);
        if (isOnKeyFrame()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    /**
     * Handler for state 9, which takeHit enters in number mode when the stats[13] roll dodges
     * another enemy's hit. The unit turns toward the player on every call.
     */
    public final void updateSkill() {
        checkActionReady();
        flip = isOne(isRightward(directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8)));
        syncFlip();
        if (isStationary()) {
            // stats[34] gates any follow-up; the 30% rolls are then tried in turn, so state 4
            // comes 30% of the time, state 5 21% and state 8 14.7% when all are allowed. If every
            // roll misses, no state is set and the rolls are tried again on the next call while
            // isStationary still holds.
            if (GameUtils.rollPercent(stats[34])) {
                if (GameUtils.rollChance(30, 100) && stats[32] != 0) {
                    setState((short) 4);
                } else if (GameUtils.rollChance(30, 100) && stats[32] != 0) {
                    setState((short) 5);
                } else if (GameUtils.rollChance(30, 100) && stats[29] != 0) {
                    setState((short) 8);
                }
            } else {
                setState((short) 1);
            }
        }
        tryMove(attrs[15], stats[1], stats[1]);
        if (isOnKeyFrame()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    /**
     * Handler for state 10 (setState turns patrolling off on entering it). After more than 30
     * ticks, or as soon as the player's heldTargetIndex is -1, this unit returns to state 1 and
     * the player to state 0.
     */
    public final void updateDeath() {
        if (subState > 30 || CGame.player.heldTargetIndex == -1) {
            setState((short) 1);
            setPlayerState((short) 0);
        }
    }

    /**
     * Handler for states 13 and 30. It only finishes once the knockback arc has landed, then snaps
     * to the ground line. The step uses the action width; a key frame with nonzero getFrameFlags
     * replaces the speed in stats[1] for the frames that follow.
     */
    public final void updateApproach() {
        if (isStationary() && !airborne) {
            attrs[9] = landY;
            setState((short) 1);
        }
        tryMove(attrs[15], getActionWidth(), stats[1]);
        if (isOnKeyFrame() && getFrameFlags() != 0) {
            stats[1] = (short) getFrameFlags();
        }
    }

    /**
     * Handler for state 14: like updateApproach but ends in state 29. updateState also ends it on
     * landing, keeping the facing in heldFacing.
     */
    public final void updateSlide() {
        if (isStationary() && !airborne) {
            attrs[9] = landY;
            setState((short) 29);
        }
        tryMove(attrs[15], getActionWidth(), stats[1]);
    }

    /**
     * Handler for state 15. The first call copies the player's direction, later calls move that
     * way. On frames whose getBlendMode value is above 4 the screen shakes and any damage takeHit
     * stored while blocking is applied now. Overlapping objects are struck on key frames, and the
     * state ends in 29.
     */
    public final void updateRetreat() {
        if (isStationary()) {
            facingSynced = false;
            setState((short) 29);
        }
        // The same frame value attackNearestTarget tests, above 1, for its lighter shake.
        if (CGame.animations[attrs[6]].getBlendMode(attrs[7], offset[0]) > 4) {
            if (blocking) {
                blocking = false;
                addHealth(-storedDamage);
                storedDamage = 0;
            }
            CGame.shake(5, 400);
        }
        if (!facingSynced) {
            attrs[15] = CGame.player.attrs[15];
            facingSynced = true;
        } else {
            tryMove(attrs[15], stats[1], stats[1]);
        }
        hitOverlapping();
    }

    /**
     * Handler for state 16: strikes overlapping objects and keeps moving until the animation
     * stops, then goes to state 29.
     */
    public final void updateWait() {
        if (isStationary()) {
            setState((short) 29);
        }
        hitOverlapping();
        tryMove(attrs[15], stats[1], stats[1]);
    }

    /**
     * Handler for states 17 and 18: waits for the animation, then goes to state 29.
     */
    public final void updateStun() {
        if (isStationary()) {
            setState((short) 29);
        }
    }

    /**
     * Handler for state 19: moves with the animation, then goes to state 22.
     */
    public final void updateFlinch() {
        if (isStationary()) {
            setState((short) 22);
        }
        tryMove(attrs[15], stats[1], stats[1]);
    }

    /**
     * Handler for state 20. addHealth skips its death switch in this state, so the check happens
     * here when the animation ends: no health left goes to state 26 with flag 16384, otherwise to
     * state 22.
     */
    public final void updateCollapse() {
        if (isStationary()) {
            if (health <= 0) {
                setState((short) 26);
                addFlag(16384);
            } else {
                setState((short) 22);
            }
        }
        hitOverlapping();
        tryMove(attrs[15], stats[1], stats[1]);
    }

    /**
     * Handler for state 22: back to state 1 when the animation stops.
     */
    public final void updateRest() {
        if (isStationary()) {
            setState((short) 1);
        }
    }

    /**
     * Handler for state 23, which the idle decision picks 30% of the time; after 40 ticks it
     * returns to state 1.
     */
    public final void updateWaitIdle() {
        if (subState > 40) {
            setState((short) 1);
        }
    }

    /**
     * Handler for state 24, reached from behavior 19. On a key frame a unit with a bullet id in
     * attrs[22] (0 or more) fires from the strike box's x, based at its own y and raised by
     * |getStrikeBox()[1] - attrs[9]|, using the same attrs[16] == 0 test paint passes to
     * drawFrame; the first argument is a descriptive label. Without a bullet id it strikes in
     * melee instead.
     */
    public final void updateShoot() {
        if (isOnKeyFrame()) {
            if (attrs[22] >= 0) {
                short hitX = getStrikeBox()[0];
                short hitY = getStrikeBox()[1];
                Projectile2.spawnFromTable("Enemy " + attrs[1] + ": bulletID=" + attrs[22],
                        attrs[22], attrs[16] == 0, hitX, attrs[9], Math.abs(hitY - attrs[9]), this);
            } else if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
        if (isStationary()) {
            setState((short) 1);
        }
    }

    /**
     * Handler for state 100, through stepToTarget. It walks to (targetX, targetY) one axis at a
     * time, x first: dir 1 while x is less than targetX, 0 while greater, then 3 while y is less
     * than targetY and 2 while greater, turning only when the code changes. Four failed steps or
     * arrival end it and restore the home direction; a unit carrying flag 2048 clears it and
     * lowers GameObject.walkerCount.
     */
    public final void updateCircleTarget() {
        int dir;
        if (attrs[8] < targetX) {
            dir = 1;
        } else if (attrs[8] > targetX) {
            dir = 0;
        } else if (attrs[9] < targetY) {
            dir = 3;
        } else if (attrs[9] > targetY) {
            dir = 2;
        } else {
            dir = 1;
        }
        if (dir != attrs[15]) {
            setDirection((short) dir);
            facing = isRightward((short) dir);
            syncFacing();
        }
        // A blocked step is only counted; the fourth one ends the walk below.
        if (!tryMove(attrs[15], 0, 0)) {
            super.stuckCount++;
        }
        // snap onto the target when the step overshoots it
        switch (attrs[15]) {
            case 0:
                if (posX < targetX) {
                    attrs[8] = targetX;
                }
                break;
            case 1:
                if (posX > targetX) {
                    attrs[8] = targetX;
                }
                break;
            case 2:
                if (posY < targetY) {
                    attrs[9] = targetY;
                }
                break;
            case 3:
                if (posY > targetY) {
                    attrs[9] = targetY;
                }
                break;
            default:
                break;
        }
        if (super.stuckCount >= 4 || attrs[8] == targetX && attrs[9] == targetY) {
            setState((short) 1);
            setDirection(homeState);
            facing = isRightward(homeState);
            syncFacing();
            if (hasStatus(2048)) {
                clearFlag(2048);
                GameObject.walkerCount--;
            }
        }
    }

    /**
     * Turns this tick's behavior back into a wanted direction code stored in flip: 3 and 11 mean
     * direction 0, 4 and 12 mean 1, 1 and 9 mean 2, 2 and 10 mean 3, and 5 to 8 or 13 to 16 mean 4
     * to 7. Other behaviors leave flip as it was. facing is set toward the player in every case.
     */
    public final void updateFacing() {
        facingTarget = false;
        facing = isRightward(directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8));
        switch (behavior) {
            case 1:
            case 9:
                flip = 2;
                break;
            case 2:
            case 10:
                flip = 3;
                break;
            case 3:
            case 11:
                flip = 0;
                break;
            case 4:
            case 12:
                flip = 1;
                break;
            case 5:
            case 13:
                flip = 4;
                break;
            case 6:
            case 14:
                flip = 5;
                break;
            case 7:
            case 15:
                flip = 6;
                break;
            case 8:
            case 16:
                flip = 7;
                break;
            default:
                break;
        }
        // set when the wanted facing is the opposite of the current one
        if (flip == 2 && attrs[15] == 3) {
            facingTarget = true;
        } else if (flip == 3 && attrs[15] == 2) {
            facingTarget = true;
        } else if (flip == 0 && attrs[15] == 1) {
            facingTarget = true;
        } else if (flip == 1 && attrs[15] == 0) {
            facingTarget = true;
        } else if (flip == 4 && attrs[15] == 7) {
            facingTarget = true;
        } else if (flip == 7 && attrs[15] == 4) {
            facingTarget = true;
        } else if (flip == 5 && attrs[15] == 6) {
            facingTarget = true;
        } else if (flip == 6 && attrs[15] == 5) {
            facingTarget = true;
        }
    }

    /**
     * Chooses behavior for this tick from the player's position and the seven countdowns. Branches
     * are tried in order; each condition reads: its own countdown is running and all others are
     * -1, or the player's 10 by 20 box overlaps this branch's detection box (two stats give width
     * and height, centred on the unit), its stats percentage roll passes, and all other countdowns
     * are -1, since && binds tighter than ||. "Close" below means distance at most 16 and dy at
     * most 4.
     */
    public final void updateTargeting() {
        behavior = 0;
        // Example: a gap of 12 across and 3 down gives distance 12 (integerSqrt of 153) and dy 3,
        // which counts as close.
        int distance = GameUtils.integerSqrt(Math.abs((attrs[8] - CGame.player.attrs[8]) * (attrs[8] - CGame.player.attrs[8])
                + (attrs[9] - CGame.player.attrs[9]) * (attrs[9] - CGame.player.attrs[9])));
        Math.abs(attrs[8] - CGame.player.attrs[8]);
        int dy = Math.abs(attrs[9] - CGame.player.attrs[9]);
        // arenaRect is widened by 10 on each horizontal side only.
        if (!GameUtils.pointInRect(attrs[8], attrs[9],
                new short[]{(short) (CGame.arenaRect[0] - 10), CGame.arenaRect[1], (short) (CGame.arenaRect[2] + 10), CGame.arenaRect[3]})) {
            // outside the arena: head back toward the player
            moveCooldown = -1;
            stompCooldown = -1;
            retreatCooldown = -1;
            sweepCooldown = -1;
            dashCooldown = -1;
            rotateCooldown = -1;
            // Every branch resets the other countdowns to -1 and either starts its own (at 15, 5,
            // 2 or 1) or lowers it by one, so a branch started at 15 keeps winning for 16 more
            // calls until its countdown is back at -1.
            if (jumpCooldown <= -1) {
                jumpCooldown = 15;
            } else if (jumpCooldown > -1) {
                jumpCooldown--;
            }
            short direction = directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8);
            // 80% of the time the unit rushes toward the player with a 9 to 16 code; of the rest,
            // 80% walk toward the player (16% overall), and the remaining 4% attack with behavior
            // 18, whose attackVariant keeps its last value.
            if (GameUtils.rollChance(80, 100)) {
                if (CGame.map.isBlockedTile(attrs[8] + 16, attrs[9]) || CGame.map.isBlockedTile(attrs[8] - 16, attrs[9])) {
                    behavior = 2;
                }
                switch (direction) {
                    case 0:
                        behavior = 11;
                        break;
                    case 1:
                        behavior = 12;
                        break;
                    case 2:
                        behavior = 9;
                        break;
                    case 3:
                        behavior = 10;
                        break;
                    case 4:
                        behavior = 13;
                        break;
                    case 5:
                        behavior = 14;
                        break;
                    case 6:
                        behavior = 15;
                        break;
                    case 7:
                        behavior = 16;
                        break;
                    default:
                        break;
                }
            } else if (GameUtils.rollChance(80, 100)) {
                switch (direction) {
                    case 0:
                        behavior = 3;
                        break;
                    case 1:
                        behavior = 4;
                        break;
                    case 2:
                        behavior = 1;
                        break;
                    case 3:
                        behavior = 2;
                        break;
                    case 4:
                        behavior = 5;
                        break;
                    case 5:
                        behavior = 6;
                        break;
                    case 6:
                        behavior = 7;
                        break;
                    case 7:
                        behavior = 8;
                        break;
                    default:
                        break;
                }
            } else {
                behavior = 18;
            }
        } else if (jumpCooldown > -1 && moveCooldown <= -1 && stompCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20),
                (short) (CGame.player.attrs[8] + 5), CGame.player.attrs[9]},
                new short[]{(short) (attrs[8] - stats[16] / 2), (short) (attrs[9] - stats[17] / 2),
                (short) (attrs[8] + stats[16] / 2), (short) (attrs[9] + stats[17] / 2)}) && GameUtils.rollPercent(stats[28]) && moveCooldown <= -1
                && stompCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
            // Close enough to hit: an attack with a random variant, and a sweep countdown of 1
            // makes the sweep branch run on the next call. Otherwise the unit walks toward the
            // player for up to 16 more calls.
            if (distance <= 16 && dy <= 4) {
                jumpCooldown = -1;
                moveCooldown = -1;
                stompCooldown = -1;
                retreatCooldown = -1;
                rotateCooldown = -1;
                dashCooldown = -1;
                if (sweepCooldown <= -1) {
                    sweepCooldown = 1;
                } else if (sweepCooldown > -1) {
                    sweepCooldown--;
                }
                behavior = 18;
                attackVariant = GameUtils.randomBelow(3);
            } else {
                moveCooldown = -1;
                stompCooldown = -1;
                retreatCooldown = -1;
                sweepCooldown = -1;
                dashCooldown = -1;
                rotateCooldown = -1;
                if (jumpCooldown <= -1) {
                    jumpCooldown = 15;
                } else if (jumpCooldown > -1) {
                    jumpCooldown--;
                }
                switch (directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8)) {
                    case 0:
                        behavior = 3;
                        break;
                    case 1:
                        behavior = 4;
                        break;
                    case 2:
                        behavior = 1;
                        break;
                    case 3:
                        behavior = 2;
                        break;
                    case 4:
                        behavior = 5;
                        break;
                    case 5:
                        behavior = 6;
                        break;
                    case 6:
                        behavior = 7;
                        break;
                    case 7:
                        behavior = 8;
                        break;
                    default:
                        break;
                }
            }
        } else if (moveCooldown > -1 && jumpCooldown <= -1 && stompCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20),
                (short) (CGame.player.attrs[8] + 5), CGame.player.attrs[9]},
                new short[]{(short) (attrs[8] - stats[18] / 2), (short) (attrs[9] - stats[19] / 2),
                (short) (attrs[8] + stats[18] / 2), (short) (attrs[9] + stats[19] / 2)}) && GameUtils.rollPercent(stats[31]) && jumpCooldown <= -1
                && stompCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
            // Backing off: the walk code comes from oppositeOf the player's direction, so the unit
            // moves away for up to 16 more calls.
            jumpCooldown = -1;
            stompCooldown = -1;
            retreatCooldown = -1;
            sweepCooldown = -1;
            rotateCooldown = -1;
            dashCooldown = -1;
            if (moveCooldown <= -1) {
                moveCooldown = 15;
            } else if (moveCooldown > -1) {
                moveCooldown--;
            }
            switch (oppositeOf(directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8))) {
                case 0:
                    behavior = 3;
                    break;
                case 1:
                    behavior = 4;
                    break;
                case 2:
                    behavior = 1;
                    break;
                case 3:
                    behavior = 2;
                    break;
                case 4:
                    behavior = 5;
                    break;
                case 5:
                    behavior = 6;
                    break;
                case 6:
                    behavior = 7;
                    break;
                case 7:
                    behavior = 8;
                    break;
                default:
                    break;
            }
        } else if (sweepCooldown > -1 && moveCooldown <= -1 && stompCooldown <= -1 && retreatCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20),
                (short) (CGame.player.attrs[8] + 5), CGame.player.attrs[9]},
                new short[]{(short) (attrs[8] - stats[20] / 2), (short) (attrs[9] - stats[21] / 2),
                (short) (attrs[8] + stats[20] / 2), (short) (attrs[9] + stats[21] / 2)}) && GameUtils.rollPercent(stats[32]) && moveCooldown <= -1
                && stompCooldown <= -1 && retreatCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
            // Close: behavior stays 0 and the move countdown starts, so the following calls back
            // away through the branch above. Far: a sweep countdown of 5 keeps choosing an attack,
            // each call with a new random variant.
            if (distance <= 16 && dy <= 4) {
                jumpCooldown = -1;
                stompCooldown = -1;
                retreatCooldown = -1;
                sweepCooldown = -1;
                rotateCooldown = -1;
                dashCooldown = -1;
                if (moveCooldown <= -1) {
                    moveCooldown = 15;
                } else if (moveCooldown > -1) {
                    moveCooldown--;
                }
            } else {
                jumpCooldown = -1;
                moveCooldown = -1;
                stompCooldown = -1;
                retreatCooldown = -1;
                rotateCooldown = -1;
                dashCooldown = -1;
                if (sweepCooldown <= -1) {
                    sweepCooldown = 5;
                } else if (sweepCooldown > -1) {
                    sweepCooldown--;
                }
                behavior = 18;
                attackVariant = GameUtils.randomBelow(3);
            }
        } else if (retreatCooldown > -1 && moveCooldown <= -1 && stompCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20),
                (short) (CGame.player.attrs[8] + 5), CGame.player.attrs[9]},
                new short[]{(short) (attrs[8] - stats[22] / 2), (short) (attrs[9] - stats[23] / 2),
                (short) (attrs[8] + stats[22] / 2), (short) (attrs[9] + stats[23] / 2)}) && GameUtils.rollPercent(stats[29]) && moveCooldown <= -1
                && stompCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
            // The direction toward the player is stored in flip only when the countdown starts;
            // behavior 17 leads to state 8, and updateFacing leaves flip alone for it.
            jumpCooldown = -1;
            moveCooldown = -1;
            stompCooldown = -1;
            sweepCooldown = -1;
            rotateCooldown = -1;
            dashCooldown = -1;
            if (retreatCooldown <= -1) {
                flip = directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8);
                retreatCooldown = 5;
            } else if (retreatCooldown > -1) {
                retreatCooldown--;
            }
            behavior = 17;
        } else if (stompCooldown > -1 && moveCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20),
                (short) (CGame.player.attrs[8] + 5), CGame.player.attrs[9]},
                new short[]{(short) (attrs[8] - stats[24] / 2), (short) (attrs[9] - stats[25] / 2),
                (short) (attrs[8] + stats[24] / 2), (short) (attrs[9] + stats[25] / 2)}) && GameUtils.rollPercent(stats[30]) && moveCooldown <= -1
                && retreatCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
            // Close: the same attack and one-step sweep countdown as the approach branch. Far: a
            // rush with a 9 to 16 code toward retreatDir.
            if (distance <= 16 && dy <= 4) {
                jumpCooldown = -1;
                moveCooldown = -1;
                stompCooldown = -1;
                retreatCooldown = -1;
                rotateCooldown = -1;
                dashCooldown = -1;
                if (sweepCooldown <= -1) {
                    sweepCooldown = 1;
                } else if (sweepCooldown > -1) {
                    sweepCooldown--;
                }
                behavior = 18;
                attackVariant = GameUtils.randomBelow(3);
            } else {
                jumpCooldown = -1;
                moveCooldown = -1;
                sweepCooldown = -1;
                retreatCooldown = -1;
                rotateCooldown = -1;
                dashCooldown = -1;
                if (stompCooldown <= -1) {
                    stompCooldown = 15;
                } else if (stompCooldown > -1) {
                    stompCooldown--;
                }
                // the rush direction is only taken during the first ticks
                if (stompCooldown > 10) {
                    // Counting the starting call, that is five calls (countdown 15, 14, 13, 12,
                    // 11); the last direction is then kept for the rest of the rush.
                    retreatDir = directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8);
                }
                switch (retreatDir) {
                    case 0:
                        behavior = 11;
                        break;
                    case 1:
                        behavior = 12;
                        break;
                    case 2:
                        behavior = 9;
                        break;
                    case 3:
                        behavior = 10;
                        break;
                    case 4:
                        behavior = 13;
                        break;
                    case 5:
                        behavior = 14;
                        break;
                    case 6:
                        behavior = 15;
                        break;
                    case 7:
                        behavior = 16;
                        break;
                    default:
                        break;
                }
            }
        } else if (dashCooldown > -1 && moveCooldown <= -1 && stompCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && retreatCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.attrs[8] - 5), (short) (CGame.player.attrs[9] - 20),
                (short) (CGame.player.attrs[8] + 5), CGame.player.attrs[9]},
                new short[]{(short) (attrs[8] - stats[26] / 2), (short) (attrs[9] - stats[27] / 2),
                (short) (attrs[8] + stats[26] / 2), (short) (attrs[9] + stats[27] / 2)}) && GameUtils.rollPercent(stats[33]) && moveCooldown <= -1
                && stompCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && retreatCooldown <= -1 && rotateCooldown <= -1) {
            // flip is aimed at the player on every call; behavior 19 leads to the shooting state
            // 24 on the starting call and the 5 after it.
            jumpCooldown = -1;
            moveCooldown = -1;
            stompCooldown = -1;
            sweepCooldown = -1;
            rotateCooldown = -1;
            retreatCooldown = -1;
            if (dashCooldown <= -1) {
                dashCooldown = 5;
            } else if (dashCooldown > -1) {
                dashCooldown--;
            }
            flip = directionToward(CGame.player.attrs[8], CGame.player.attrs[9], 8);
            behavior = 19;
        } else if (distance <= 16 && dy <= 4) {
            // No branch matched and the player is close: behavior stays 0 while the move countdown
            // starts, so the unit backs off on the next calls.
            jumpCooldown = -1;
            stompCooldown = -1;
            retreatCooldown = -1;
            sweepCooldown = -1;
            rotateCooldown = -1;
            dashCooldown = -1;
            if (moveCooldown <= -1) {
                moveCooldown = 15;
            } else if (moveCooldown > -1) {
                moveCooldown--;
            }
        } else {
            // Otherwise idle; no branch treats rotateCooldown as its own, so while it runs it
            // blocks every detection-box branch, keeping the unit idle for three more calls unless
            // the player comes close.
            jumpCooldown = -1;
            moveCooldown = -1;
            stompCooldown = -1;
            sweepCooldown = -1;
            dashCooldown = -1;
            retreatCooldown = -1;
            if (rotateCooldown <= -1) {
                rotateCooldown = 2;
            } else if (rotateCooldown > -1) {
                rotateCooldown--;
            }
            behavior = 0;
        }
    }

    /**
     * Used by states 15, 16 and 20. On a key frame every other active, awake, attackable object in
     * the same row whose body box meets this strike box gets a flip from comparing x positions,
     * this unit's facing, and state hit level + 13, before takeHit so the knockback reads that
     * state's action. Damage is stats[6] minus 5; traps are then struck for 0.
     */
    public final void hitOverlapping() {
        if (isOnKeyFrame()) {
            for (int i = 0; i < CGame.activeObjects; i++) {
                GameObject other = CGame.objects[CGame.activeIds[i]];
                if (other != null && other != this && isSameRow(other) && other.isAwake() && other.isBlocking()
                        && GameUtils.rectsIntersect(getStrikeBox(), other.getBodyBox())) {
                    other.flip = isGreater((int) other.attrs[8], (int) attrs[8]);
                    other.facing = attrs[16];
                    other.setState((short) (getHitLevel() + 13));
                    other.takeHit(this, stats[6] - 5);
                }
            }
            hitTraps();
        }
    }

    /**
     * Strikes every object in CGame.trapSlots that is in the same row, attackable and under the
     * strike box, with 0 damage; the caller decides the timing.
     */
    public final void hitTraps() {
        for (int i = 0; i < CGame.trapSlotCount; i++) {
            GameObject other = CGame.objects[CGame.trapSlots[i]];
            if (other != null && isSameRow(other) && other.isBlocking() && GameUtils.rectsIntersect(getStrikeBox(), other.getBodyBox())) {
                other.takeHit(this, 0);
            }
        }
    }

    /**
     * Melee strike on the player, then on the pet, on a key frame when checkActionReady agrees.
     * Each one struck is put in its hit state first (player: hit level + 23, pet: + 13), and
     * frames whose getBlendMode value is above 1 add a short shake. attackedThisTurn records
     * whether either was struck; traps come last.
     */
    public final void attackNearestTarget() {
        if (isOnKeyFrame() && checkActionReady()) {
            attackedThisTurn = false;
            if (CGame.player != null && CGame.player.isBlocking() && isSameRow(CGame.player)
                    && GameUtils.rectsIntersect(getStrikeBox(), CGame.player.getBodyBox())) {
                CGame.player.flip = isGreater((int) CGame.player.attrs[8], (int) attrs[8]);
                CGame.player.facing = flipBit(attrs[16]);
                CGame.player.setState((short) (getHitLevel() + 23));
                int frame = CGame.animations[attrs[6]].getBlendMode(attrs[7], offset[0]);
                CGame.player.takeHit(this, stats[6]);
                if (frame > 1) {
                    CGame.shake(1, 400);
                }
                attackedThisTurn = true;
            }
            if (CGame.player.pet != null && CGame.player.pet.isBlocking() && isSameRow(CGame.player.pet)
                    && GameUtils.rectsIntersect(getStrikeBox(), CGame.player.pet.getBodyBox())) {
                CGame.player.pet.flip = isGreater((int) CGame.player.pet.attrs[8], (int) attrs[8]);
                CGame.player.pet.facing = flipBit(attrs[16]);
                CGame.player.pet.setState((short) (getHitLevel() + 13));
                int frame = CGame.animations[attrs[6]].getBlendMode(attrs[7], offset[0]);
                CGame.player.pet.takeHit(this, stats[6]);
                if (frame > 1) {
                    CGame.shake(1, 400);
                }
                attackedThisTurn = true;
            }
            hitTraps();
        }
    }

    /**
     * Number-mode strike: the same steps as attackNearestTarget, applied to every other EnemyUnit
     * in CGame.sceneActors that is not in state 12 or 26. Traps are not struck here.
     */
    public final void attackOthers() {
        if (isOnKeyFrame() && checkActionReady()) {
            attackedThisTurn = false;
            for (int i = 0; i < CGame.sceneActors.size(); i++) {
                GameObject other = (GameObject) CGame.sceneActors.elementAt(i);
                if (other instanceof EnemyUnit && other != this && other.attrs[3] != 12 && other.attrs[3] != 26 && isSameRow(other)
                        && GameUtils.rectsIntersect(getStrikeBox(), other.getBodyBox())) {
                    other.flip = isGreater((int) other.attrs[8], (int) attrs[8]);
                    other.facing = flipBit(attrs[16]);
                    other.setState((short) (getHitLevel() + 13));
                    int frame = CGame.animations[attrs[6]].getBlendMode(attrs[7], offset[0]);
                    other.takeHit(this, stats[6]);
                    if (frame > 1) {
                        CGame.shake(1, 400);
                    }
                    attackedThisTurn = true;
                }
            }
        }
    }

    /**
     * Direction code from this unit to (x, y), using the bands of directionOf.
     */
    public final short directionToward(int x, int y, int facingCount) {
        return directionOf(x - attrs[8], y - attrs[9], facingCount);
    }

    /**
     * Sets the unit up from its spawn attributes. Level bonuses go into attrs[46], the level later
     * read as stats[45], and three chance attributes; the level is capped at 99 only when the
     * bonus exceeds 1. Number mode swaps the four normal sprite sets for quiz ones and picks a
     * level of 3, 4 or 5. The copies into stats must precede loadStats, which reads stats[44] and
     * stats[45], and initPatrol runs last because it may call setState.
     */
    @Override
    public final void onInit() {
        attrs[46] += Timer.levelBonus;
        if (attrs[46] > 99 && Timer.levelBonus > 1) {
            attrs[46] = 99;
        }
        attrs[48] += Timer.levelBonus;
        attrs[50] += Timer.levelBonus;
        attrs[52] += Timer.levelBonus;
        if (CGame.numberMode) {
            if (attrs[6] == CGame.normalSprites[0]) {
                attrs[6] = CGame.quizSprites[0];
            } else if (attrs[6] == CGame.normalSprites[1]) {
                attrs[6] = CGame.quizSprites[1];
            } else if (attrs[6] == CGame.normalSprites[2]) {
                attrs[6] = CGame.quizSprites[2];
            } else if (attrs[6] == CGame.normalSprites[3]) {
                attrs[6] = CGame.quizSprites[3];
            }
            attrs[46] = (short) (GameUtils.randomBelow(3) + 3);
        }
        stats = new short[51];
        flip = attrs[15];
        facing = attrs[16];
        // Detection box of the approach branch in updateTargeting; zero or negative sizes fall
        // back to 600 by 200.
        stats[16] = attrs[25];
        stats[17] = attrs[26];
        if (stats[16] <= 0) {
            stats[16] = 600;
        }
        if (stats[17] <= 0) {
            stats[17] = 200;
        }
        // The other five detection boxes and the percentage rolls read by updateTargeting,
        // followed by the drop ids and chances read by onWait.
        stats[18] = attrs[27];
        stats[19] = attrs[28];
        stats[20] = attrs[29];
        stats[21] = attrs[30];
        stats[22] = attrs[31];
        stats[23] = attrs[32];
        stats[24] = attrs[33];
        stats[25] = attrs[34];
        stats[26] = attrs[35];
        stats[27] = attrs[36];
        stats[28] = attrs[37];
        stats[31] = attrs[40];
        stats[32] = attrs[41];
        stats[29] = attrs[38];
        stats[30] = attrs[39];
        stats[13] = attrs[23];
        stats[33] = attrs[42];
        stats[34] = attrs[43];
        stats[38] = attrs[44];
        stats[39] = attrs[47];
        stats[40] = attrs[48];
        stats[41] = attrs[49];
        stats[42] = attrs[50];
        stats[43] = attrs[51];
        stats[47] = attrs[52];
        stats[44] = attrs[45];
        stats[45] = attrs[46];
        stats[46] = attrs[55];
        stats[48] = attrs[56];
        stats[49] = attrs[53];
        // stats[50] holds attrs[54] less one, the value takeHit compares against the pet.
        stats[50] = (short) (attrs[54] - 1);
        // Every countdown starts idle (-1), so updateTargeting begins with no branch held.
        moveCooldown = -1;
        jumpCooldown = -1;
        stompCooldown = -1;
        retreatCooldown = -1;
        sweepCooldown = -1;
        rotateCooldown = -1;
        dashCooldown = -1;
        loadStats();
        fadeEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
        // Only units with stats[49] equal to 1 get the looping glow overlay; paint draws it under
        // the same test.
        if (stats[49] == 1) {
            glowEffect = new AnimationPlayer(CGame.effectSprites, (short) 68, 0, 0, 0, 0, false, -1, 100);
        }
        initPatrol();
    }

    /**
     * Draws the current frame at (x, y), passing attrs[16] == 0 as drawFrame's last flag, then the
     * overlays, which are placed at world position minus the camera rather than at x and y. The
     * health bar shows after each counted hit, or always in number mode; once flag 8192 is set
     * only the frame and the status overlays are drawn.
     */
    @Override
    public final void paint(Graphics graphics, int x, int y) {
        SpriteAnimation animation = getAnimation2();
        if (animation != null) {
            if (heldFacing != -2) {
                attrs[16] = heldFacing;
            }
            animation.drawFrame(graphics, attrs[7], offset[0], x, y, attrs[16] == 0);
            if (!hasStatus(8192)) {
                if (showDamage || CGame.numberMode) {
                    paintHealthBar(graphics, health, maxHealth);
                    // Time for the bar is counted in paint calls, not update ticks.
                    damageTicks++;
                    if (damageTicks > 40) {
                        damageTicks = 0;
                        showDamage = false;
                    }
                }
                paintEffect(graphics, x, y - 50);
            }
            if (burning) {
                burnEffect.drawAndAdvance(graphics, attrs[8] - CGame.cameraX, attrs[9] - 40 - CGame.cameraY, 100);
            }
            if (poisoned) {
                poisonEffect.drawAndAdvance(graphics, attrs[8] - CGame.cameraX, attrs[9] - CGame.cameraY, 100);
            }
            if (frozen && shielding) {
                frozenEffect.drawAndAdvance(graphics, attrs[8] - CGame.cameraX, attrs[9] - CGame.cameraY, 100);
            }
            if (stats[2] <= 0) {
                fadeEffect.drawAndAdvance(graphics, attrs[8] - CGame.cameraX, attrs[9] - CGame.cameraY, 100);
            }
            if (stats[49] == 1) {
                glowEffect.drawAndAdvance(graphics, attrs[8] - CGame.cameraX, attrs[9] - CGame.cameraY, 100);
            }
            if (CGame.numberMode && attrs[57] != -1) {
                short[] bounds = getBodyBox();
                int textX = attrs[8] - CGame.cameraX;
                int textY = attrs[9] - CGame.cameraY - (bounds[3] - bounds[1]) - 25;
                // Number mode: the unit's number from attrs[57] in red, anchored at its bottom
                // centre (HCENTER | BOTTOM is 33), 25 pixels above the body box height.
                graphics.setColor(16711680);
                graphics.drawString(String.valueOf(attrs[57]), textX, textY, 33);
            }
        }
    }

    /**
     * One tick of the unit; always returns false.
     */
    @Override
    public final boolean updateState() {
        // When only this enemy is left in number mode its number becomes gameVars[47] and a
        // pending answer is judged against gameVars[46]. A right answer raises the streak and pays
        // its square in coins, capped at 10000: a streak of 3 pays 9, a streak of 101 would pay
        // 10201 and is cut to 10000. A wrong answer resets the streak.
        if (CGame.numberMode && CGame.enemiesLeft == 1) {
            CGame.gameVars[47] = attrs[57];
            if (CGame.answerPending && CGame.gameVars[47] == CGame.gameVars[46]) {
                CGame.player.answerStreak++;
                int reward = CGame.player.answerStreak * CGame.player.answerStreak;
                if (reward > 10000) {
                    reward = 10000;
                }
                CGame.tipText = "You are right,get" + reward + "golden coins.";
                CGame.tipShowing = true;
                CGame.goldCoins = reward + CGame.goldCoins;
                CGame.answerPending = false;
            } else if (CGame.answerPending) {
                CGame.player.answerStreak = 0;
                CGame.answerPending = false;
            }
        }
        if (burning) {
            tickBurn();
        }
        if (poisoned) {
            updatePoison();
        }
        // A frozen unit only switches to state 31 from state 1, and nothing else runs that tick;
        // from then on the else branch runs and updateCharge counts the freeze down.
        if (frozen && attrs[3] == 1) {
            setState((short) 31);
        } else {
            // Knockback arc: y moves by fallSpeed unless that would go below 0, then fallSpeed
            // grows by fallAccel; it lands at landY, or at once when fallAccel is 0. Example:
            // speed -6, acceleration 2, landY 100 moves y to 94, 90, 88, 88, 90, 94 and lands at
            // 100.
            if (airborne) {
                if (attrs[9] + fallSpeed >= 0) {
                    attrs[9] += fallSpeed;
                }
                fallSpeed += fallAccel;
                if (attrs[9] >= landY || fallAccel == 0) {
                    attrs[9] = landY;
                    // Only the slide state 14 ends on landing here, holding the facing through the
                    // linger state that follows.
                    if (attrs[3] == 14) {
                        heldFacing = attrs[16];
                        setState((short) 29);
                        resetMotion();
                    }
                    // takeHit sets attrs[4] to 100 when an arc starts; landing returns it to 0.
                    attrs[4] = 0;
                    airborne = false;
                }
                knockbackTicks++;
            } else {
                landY = attrs[9];
            }
            // While GameObject.paused is set, every state except 12, 13, 14, 15, 16, 22 and 26 is
            // forced back to state 1 each tick.
            if (GameObject.paused && attrs[3] != 12 && attrs[3] != 13 && attrs[3] != 14 && attrs[3] != 15 && attrs[3] != 16
                    && attrs[3] != 22 && attrs[3] != 26) {
                setState((short) 1);
            }
            // stats[37] is 0 only while a patrol path runs; takeHit, entering state 10 and the end
            // of the path set it to 1 and hand control to the logic below.
            if (stats[37] == 0) {
                updatePatrol();
            } else if (!isWaiting()) {
                // subState counts ticks in the current state (setState resets it) and drives the
                // 30- and 40-tick limits of the handlers.
                subState++;
                ticksSinceHit++;
                // updateTargeting must run before updateFacing, which reads the behavior just
                // chosen.
                updateTargeting();
                updateFacing();
                if (isOnKeyFrame()) {
                    moveForward();
                }
                // blocking only survives in state 15, where updateRetreat applies storedDamage.
                if (attrs[3] != 15) {
                    blocking = false;
                }
                switch (attrs[3]) {
                    case 0:
                        updateWaitStart();
                        break;
                    case 1:
                        updateAttackDecideBody();
                        break;
                    case 2:
                        onMoveStart();
                        break;
                    case 3:
                        updateWalk();
                        break;
                    case 4:
                    case 5:
                    case 6:
                        updateMoveAttack();
                        break;
                    case 7:
                        updateIdleAction();
                        break;
                    case 8:
                        updateStrike();
                        break;
                    case 9:
                        updateSkill();
                        break;
                    case 10:
                        updateDeath();
                        break;
                    case 12:
                    case 26:
                        onWait();
                        break;
                    case 13:
                    case 30:
                        updateApproach();
                        break;
                    case 14:
                        updateSlide();
                        break;
                    case 15:
                        updateRetreat();
                        break;
                    case 16:
                        updateWait();
                        break;
                    case 17:
                    case 18:
                        updateStun();
                        break;
                    case 19:
                        updateFlinch();
                        break;
                    case 20:
                        updateCollapse();
                        break;
                    case 22:
                        updateRest();
                        break;
                    case 23:
                        updateWaitIdle();
                        break;
                    case 24:
                        updateShoot();
                        break;
                    case 27:
                        updateToggle();
                        break;
                    case 28:
                        updateLinger();
                        break;
                    case 29:
                        updateLinger();
                        break;
                    case 31:
                        updateCharge();
                        break;
                    case 100:
                        stepToTarget();
                        break;
                    default:
                        break;
                }
                // A landed strike holds offset[1] back for this key frame.
                if (isOnKeyFrame() && !attackedThisTurn) {
                    offset[1] += getTickSkip();
                }
            }
        }
        return false;
    }

    /**
     * Applies a hit and returns whether it counted. In number mode a hit from another enemy is
     * dodged with stats[13] percent chance, sending this unit to state 9. Otherwise knockback
     * comes from the current action; the strike methods here set the target's state first, so that
     * is the hit state's action. A unit flagged 8192 or 16384 is put in state 12 instead and the
     * hit does not count.
     */
    @Override
    public final boolean takeHit(GameObject attacker, int damage) {
        boolean hit;
        if (CGame.numberMode && attacker instanceof EnemyUnit && GameUtils.rollChance(stats[13], 100)) {
            setState((short) 9);
            hit = false;
        } else {
            fallSpeed = (short) getActionDx();
            fallAccel = (short) getActionDy();
            if (!airborne && fallSpeed != 0) {
                airborne = true;
                knockbackTicks = 0;
                attrs[4] = 100;
                landY = attrs[9];
            }
            if (!hasStatus(8192) && !hasStatus(16384)) {
                if (stats[37] == 0) {
                    stats[37] = 1;
                }
                // Defense in stats[7] is subtracted, and a hit at or below it still costs 1
                // health: damage 20 against defense 25 gives -5 and removes 1.
                int dealt = damage - stats[7];
                if (CGame.player.pet != null && GameUtils.indexOfValue(CGame.player.pet.stats[17], stats[50]) == 0) {
                    dealt -= CGame.player.pet.stats[0];
                }
                // records[8] keeps the largest raw damage seen, before defense, and feeds
                // achievement progress 8.
                if (damage > CGame.player.records[8]) {
                    CGame.player.records[8] = damage;
                    Achievements.checkProgress((byte) 8, CGame.player.records[8]);
                }
                if (dealt <= 0) {
                    addHealth(-1);
                } else {
                    // A hit from the player while the player is in state 9 makes this unit block,
                    // so the damage waits in storedDamage.
                    if (CGame.player.attrs[3] == 9 && attacker instanceof PlayerCharacter) {
                        blocking = true;
                    }
                    // while blocking the damage is applied later, in updateRetreat
                    if (blocking) {
                        storedDamage = dealt;
                    } else {
                        addHealth(-dealt);
                    }
                }
                // Life steal: 15% of the damage dealt, rounded down, heals the player outside
                // number and challenge modes, so 40 dealt heals 6 and anything under 7 heals
                // nothing.
                if (CGame.player.blocks[10] && !CGame.numberMode && !CGame.challengeMode && dealt * 15 / 100 > 0) {
                    CGame.player.addHealth(dealt * 15 / 100);
                }
                boolean freezeProc = false;
                boolean burnProc = false;
                short chance;
                int effect;
                int bonusEffect;
                // A player attacker uses the player's current status effect with chance 100, plus
                // a 2% burn proc (blocks[15]) that forces effect 0 and a 5% freeze proc
                // (blocks[11]) carried in bonusEffect. A Battlefield attacker uses its stats[33]
                // effect with stats[34] percent chance. As applied below, effect 0 burns, 1 drains
                // and poisons, 2 freezes.
                if (attacker instanceof PlayerCharacter) {
                    effect = CGame.players[0].getStatusEffect();
                    if (effect != -1) {
                        chance = 100;
                    } else {
                        effect = -1;
                        chance = 0;
                    }
                    if (CGame.player.blocks[15]) {
                        burnProc = GameUtils.rollPercent(2);
                        if (burnProc) {
                            effect = 0;
                        }
                    } else {
                        burnProc = false;
                    }
                    if (CGame.player.blocks[11]) {
                        freezeProc = GameUtils.rollPercent(5);
                        bonusEffect = freezeProc ? 2 : -1;
                    } else {
                        freezeProc = false;
                        bonusEffect = -1;
                    }
                } else if (attacker instanceof Battlefield) {
                    chance = attacker.stats[34];
                    effect = attacker.stats[33];
                    bonusEffect = -1;
                } else {
                    bonusEffect = -1;
                    chance = 0;
                    effect = -1;
                }
                if (burnProc && effect != -1) {
                    // Procs use fixed lengths, 10 seconds of burning or 5 of freeze, in ticks:
                    // with frameMillis 50 that is 200 and 100. A freeze proc sets dotDamage to 0.
                    burnTimer = (short) (int) (10000L / CGame.frameMillis);
                    dotDamage = GameDataLoader.itemRects[effect][1];
                }
                if (freezeProc && bonusEffect != -1) {
                    freezeTimer = (short) (int) (5000L / CGame.frameMillis);
                    dotDamage = 0;
                }
                // Without a proc the length in seconds comes from itemRects[effect][3]; effect 1
                // gets no timer here.
                if (!burnProc && !freezeProc && effect != -1) {
                    if (effect == 0) {
                        burnTimer = (short) (int) (GameDataLoader.itemRects[effect][3] * 1000 / CGame.frameMillis);
                    } else if (effect == 2) {
                        freezeTimer = (short) (int) (GameDataLoader.itemRects[effect][3] * 1000 / CGame.frameMillis);
                    }
                    dotDamage = GameDataLoader.itemRects[effect][1];
                }
                // The effect only takes hold if the chance roll passes or a proc fired; with
                // chance 100 from the player it always does.
                if ((effect != -1 || bonusEffect != -1) && (GameUtils.rollPercent(chance) || freezeProc || burnProc)) {
                    if (effect == 0) {
                        burning = true;
                        burnEffect.init(CGame.effectSprites, (short) 69, 0, 0, false, -1);
                    } else if (effect == 1) {
                        // The drain heals the player by a percentage of the raw damage: dotDamage
                        // percent for a player hit, or the pet's stats[36] percent for a
                        // Battlefield hit, so 20 percent of 50 damage heals 10.
                        int drained = 0;
                        if (attacker instanceof PlayerCharacter) {
                            drained = dotDamage * damage / 100;
                        } else if (attacker instanceof Battlefield) {
                            drained = CGame.player.pet.stats[36] * damage / 100;
                        }
                        CGame.player.addHealth(drained);
                        poisoned = true;
                        poisonEffect.init(CGame.effectSprites, (short) 70, 0, 0, false, -1);
                    } else if (effect == 2) {
                        frozen = true;
                        frozenEffect.init(CGame.effectSprites, (short) 71, 0, 0, false, -1);
                    }
                    if (bonusEffect == 0) {
                        burning = true;
                        burnEffect.init(CGame.effectSprites, (short) 69, 0, 0, false, -1);
                    } else if (bonusEffect == 1) {
                        int drained = 0;
                        if (attacker instanceof PlayerCharacter) {
                            drained = dotDamage * damage / 100;
                        } else if (attacker instanceof Battlefield) {
                            drained = CGame.player.pet.stats[36] * damage / 100;
                        }
                        CGame.player.addHealth(drained);
                        poisoned = true;
                        poisonEffect.init(CGame.effectSprites, (short) 70, 0, 0, false, -1);
                    } else if (bonusEffect == 2) {
                        frozen = true;
                        frozenEffect.init(CGame.effectSprites, (short) 71, 0, 0, false, -1);
                    }
                }
                PlayerCharacter.showComboCount = true;
                // Combo tracking: after more than 5 ticks without a hit stats[15] restarts from
                // stats[14], then each hit lowers it by the attacker's stats[6].
                if (ticksSinceHit > 5) {
                    stats[15] = stats[14];
                }
                ticksSinceHit = 0;
                stats[15] -= attacker.stats[6];
                showDamage = true;
                hit = true;
            } else {
                setState((short) 12);
                hit = false;
            }
        }
        return hit;
    }

    /**
     * This unit has no frame data of its own.
     */
    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    /**
     * Death handler for states 12 and 26, run every tick. The first call pays experience and
     * starts the fade-out; later calls wait for both the animation and the fade, then roll the
     * drops and set flag 8192 while clearing flags 16 and 8. Movement continues throughout.
     */
    @Override
    public final void onWait() {
        if (isOnKeyFrame()) {
            checkActionReady();
        }
        if (!deathRewarded) {
            // Experience example: 50 base; a pet with a 20% bonus raises it to 60 and gets 30
            // itself; an enemy level more than 6 above the player's doubles it to 120, and
            // blocks[14] doubles the amount given to 240.
            int exp = levelStats[11];
            if (CGame.players[0].pet != null) {
                exp += CGame.player.pet.stats[32] * exp / 100;
                CGame.players[0].pet.stats[15] += exp / 2;
            }
            if (CGame.players[0].stats[0] + 6 < stats[45]) {
                exp += exp;
            }
            int gained = CGame.player.blocks[14] ? exp * 2 : exp;
            CGame.player.addExperience(gained);
            fadeEffect.init(CGame.effectSprites, (short) 66, 120, 160, false, 1);
            subState = 2;
            deathRewarded = true;
        } else if (isStationary() && fadeEffect.isFinished()) {
            int dropIndex = -1;
            // The player's stats[32] adds to every drop chance percentage.
            short dropBonus = CGame.players[0].stats[32];
            // First drop: an item from the tableData row stats[39] with chance stats[40]; -1 means
            // none.
            if (stats[39] != -1 && GameUtils.rollPercent(stats[40] + dropBonus)) {
                GameObject template = CGame.getObject(ChaserUnit.animIdle);
                if (template instanceof ChaserUnit) {
                    ChaserUnit drop = (ChaserUnit) CGame.cloneObject(template, false);
                    drop.setPosition((short) (attrs[8] + 0), (short) (landY + 3));
                    drop.attrs[7] = GameDataLoader.tableData[stats[39]][0];
                    drop.stats[14] = 2;
                    drop.stats[15] = stats[39];
                    Battlefield.drops.addElement(drop);
                    dropIndex = 0;
                }
            }
            if (GameUtils.rollPercent(stats[42] + dropBonus) && stats[41] != -1) {
                GameObject template = CGame.getObject(ChaserUnit.animIdle);
                if (template instanceof ChaserUnit) {
                    // slot is 1 when the first drop was made, placing this one 4 pixels to the
                    // right, and 0 otherwise.
                    int slot = dropIndex + 1;
                    ChaserUnit drop = (ChaserUnit) CGame.cloneObject(template, false);
                    if (drop != null) {
                        drop.setPosition((short) (attrs[8] + slot * 4), (short) (landY + 3));
                        drop.attrs[7] = GameDataLoader.rowData[stats[41]][0];
                        drop.stats[14] = 1;
                        drop.stats[15] = stats[41];
                        Battlefield.drops.addElement(drop);
                    }
                }
            }
            // stats[46] copies of the other pickup, all at the same spot, from a single roll of
            // stats[48].
            if (GameUtils.rollPercent(stats[48] + dropBonus) && stats[46] != 0) {
                for (int i = 0; i < stats[46]; i++) {
                    GameObject template = CGame.getObject(ChaserUnit.animAttack);
                    if (template instanceof Dropper) {
                        ChaserUnit drop = (Dropper) CGame.cloneObject(template, false);
                        if (drop != null) {
                            drop.setPosition(attrs[8], (short) (landY + 3));
                            Battlefield.drops.addElement(drop);
                        }
                    }
                }
            }
            if (CGame.numberMode) {
                CGame.enemiesLeft--;
            }
            // isAlive requires flags 16 and 8 and excludes 8192, so from here the unit no longer
            // counts as alive.
            addFlag(8192);
            clearFlag(16);
            clearFlag(8);
            burnTimer = 0;
            CGame.player.records[7]++;
            Achievements.checkProgress((byte) 7, CGame.player.records[7]);
        }
        tryMove(attrs[15], stats[1], stats[1]);
    }

    /**
     * Every state change goes through here; while CodePrompt.initialized is set any request
     * becomes state 1. It records prevState, resets subState, syncs facing, clears attackVariant
     * when leaving state 1, turns patrolling off on entering state 10, picks the animation through
     * refresh and finally takes the move speed from the action width.
     */
    @Override
    public final void setState(short state) {
        short newState = CodePrompt.initialized ? (short) 1 : state;
        prevState = attrs[3];
        attrs[3] = newState;
        subState = 0;
        syncFacing();
        syncFlip();
        switch (prevState) {
            case 1:
                attackVariant = 0;
                break;
            default:
                break;
        }
        switch (attrs[3]) {
            case 10:
                stats[37] = 1;
                break;
            default:
                break;
        }
        refresh();
        // Speed is read after refresh has switched the animation.
        stats[1] = (short) getActionWidth();
    }

    /**
     * Reverse of a direction code through GameObject.opposite; the move-away branch of
     * updateTargeting uses it.
     */
    public final byte oppositeOf(int direction) {
        return GameObject.opposite(direction);
    }

    /**
     * Handler for the frozen state 31: keeps flag 4096 and shielding on so paint shows the ice,
     * and lowers freezeTimer each tick; at 0 or below all of it is cleared and the unit returns to
     * state 1. A 5-second freeze at frameMillis 50 lasts 100 ticks.
     */
    public final void updateCharge() {
        shielding = true;
        if (!hasStatus(4096)) {
            addFlag(4096);
        }
        freezeTimer--;
        if (freezeTimer <= 0) {
            clearFlag(4096);
            setState((short) 1);
            shielding = false;
            frozen = false;
        }
    }

    /**
     * Alive means stats not yet built or stats[2] other than -1, flags 16 and 8 both set, flag
     * 8192 not set, and a state other than 12, 15, 16 and 22.
     */
    @Override
    public final boolean isAlive() {
        return (stats == null || stats[2] != -1) && hasStatus(16) && hasStatus(8) && !hasStatus(8192) && attrs[3] != 12 && attrs[3] != 15
                && attrs[3] != 16 && attrs[3] != 22;
    }

    /**
     * Tells the player's movement whether this unit stands in the way at (x, y).
     */
    public final boolean blocksPlayerAt(int x, int y) {
        boolean blocksMove = false;
        short[] bounds = getBodyBox();
        // The body box is trimmed by 10 on its first edge and 30 on its second, and the point
        // tested is 10 above y.
        bounds[0] += 10;
        bounds[1] += 30;
        if (GameUtils.pointInRect(x, y - 10, bounds)) {
            // After a bump the player stays blocked while facing the same way; facing a new
            // direction clears the bump and lets one move through before the check starts over.
            if (bumped && CGame.player.attrs[15] != CGame.player.bumpDir) {
                bumped = false;
            } else {
                CGame.player.bumpDir = CGame.player.attrs[15];
                bumped = true;
                blocksMove = true;
            }
        } else {
            bumped = false;
        }
        return blocksMove;
    }

    /**
     * Handler for state 2. A pending reversal drops to state 1 first; behaviors 1 to 8 turn if
     * needed and keep moving in state 2; 9 to 16 go to state 3, 17 to 8, 18 to the attack state 4
     * + attackVariant, 19 to 24, and 0 back to 1.
     */
    @Override
    public final void onMoveStart() {
        if (facingTarget) {
            setState((short) 1);
        } else {
            switch (behavior) {
                case 0:
                    setState((short) 1);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    {
                        if (attrs[15] != flip) {
                            syncFacing();
                            syncFlip();
                        }
                        tryMove(attrs[15], stats[1], stats[1]);
                        break;
                    }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    setState((short) 3);
                    break;
                case 17:
                    setState((short) 8);
                    break;
                case 18:
                    setState((short) (attackVariant + 4));
                    break;
                case 19:
                    setState((short) 24);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Changes health by amount, clamped to 0..maxHealth, and pops the size of the change as digit
     * sprites: a digit's sprite is its value plus 41, or plus 51 when critical, so -35 shows
     * sprites 44 and 46, 15 pixels apart. Healing shows digits the same way.
     */
    @Override
    public final void addHealth(int amount) {
        health += amount;
        if (health < 0) {
            health = 0;
        } else if (health > maxHealth) {
            health = maxHealth;
        }
        // one digit effect per character of the amount
        String digits = String.valueOf(Math.abs(amount));
        int spriteBase = (critical ? 10 : 0) + 41;
        for (int i = 0; i < digits.length(); i++) {
            Effect.addAcceleratedEffect(CGame.effectSprites, (short) (digits.charAt(i) + spriteBase - 48), attrs[8] + i * 15 - CGame.cameraX, attrs[9] - 52 - CGame.cameraY, 0,
                    0, 0, 0, null, (byte) 1);
        }
        // Reaching 0 outside state 20 starts death state 12 with flag 16384; in state 20
        // updateCollapse decides instead. A unit whose stats[44] is 8 also resets several
        // GameObject switches.
        if (health <= 0 && attrs[3] != 20) {
            if (stats[44] == 8) {
                GameObject.vibrate = false;
                GameObject.fastMode = false;
                GameObject.invincible = false;
                GameObject.toggleOption(12);
                GameObject.toggleOption(9);
            }
            setState((short) 12);
            addFlag(16384);
        }
    }

    /**
     * True means the unit can be struck now; the strike methods check it before takeHit. (stats !=
     * null && health <= -1) groups first, so states 12 and 26 are never attackable. The long test
     * covers missing flags 16 or 8, flag 8192, and states 13 (until fewer than 8 ticks remain),
     * 15, 16, 20, 22, 26, 27 and 29; a frozen unit stays attackable anyway, as does a lingering
     * one against player hit level 10 or more.
     */
    @Override
    public final boolean isBlocking() {
        boolean attackable = true;
        if (stats != null && health <= -1 || attrs[3] == 12 || attrs[3] == 26) {
            attackable = false;
        } else if ((!hasStatus(16) || !hasStatus(8) || hasStatus(8192) || attrs[3] == 12 || attrs[3] == 13 && getTotalDuration() - getElapsedTime() >= 8
                || attrs[3] == 15 && getTotalDuration() - getElapsedTime() >= 0 || attrs[3] == 16 && getTotalDuration() - getElapsedTime() >= 0 || attrs[3] == 22 || attrs[3] == 26
                || attrs[3] == 20 || attrs[3] == 27 || attrs[3] == 29) && !frozen && (!pendingRespawn || CGame.player.getHitLevel() < 10)) {
            attackable = false;
        }
        return attackable;
    }

    /**
     * Used by updateDeath to return the player to a state.
     */
    public final void setPlayerState(short state) {
        CGame.player.setState(state);
    }

    /**
     * Selects the animation for the current state: state 100 uses 1, states below 32 use
     * stateAnimTable, and any other state keeps what it had.
     */
    @Override
    public final void refresh() {
        if (attrs[3] == 100) {
            super.setFrameIndex((short) 1);
        } else if (attrs[3] < stateAnimTable.length) {
            super.setFrameIndex(stateAnimTable[attrs[3]][0]);
        }
    }

    /**
     * Runs the walk toward (targetX, targetY) for state 100.
     */
    @Override
    public final void stepToTarget() {
        updateCircleTarget();
    }

    /**
     * Each of the 12 level stats is a cubic in the level stats[45], with coefficients from row
     * stats[44] of GameDataLoader.waveSteps scaled by 100 and each term divided separately. At
     * level 10 with coefficients 0, 50, 300, 2000 the terms are 0, 50, 30 and 20, giving 100. The
     * results fill health (stats[2], stats[3], health), stats[4] and stats[5], attack stats[6],
     * defense stats[7], stats[8] and speed stats[1].
     */
    public final void loadStats() {
        short level = stats[45];
        for (int i = 0; i < 12; i++) {
            short cubic = GameDataLoader.waveSteps[stats[44]][i][0];
            short quadratic = GameDataLoader.waveSteps[stats[44]][i][1];
            short linear = GameDataLoader.waveSteps[stats[44]][i][2];
            short constant = GameDataLoader.waveSteps[stats[44]][i][3];
            int result = cubic * (level * level * level) / 100 + quadratic * (level * level) / 100 + linear * level / 100 + constant / 100;
            if (i == 1) {
                maxHealth = result;
            }
            levelStats[i] = (short) result;
        }
        stats[2] = stats[3] = levelStats[1];
        health = maxHealth;
        stats[4] = stats[5] = levelStats[3];
        stats[6] = levelStats[4];
        stats[7] = levelStats[5];
        stats[8] = levelStats[6];
        stats[1] = levelStats[7];
    }

    /**
     * Handler for state 27: the animation must stop twice, the first time only setting toggle,
     * before the unit moves to state 29; strikes land on key frames meanwhile.
     */
    public final void updateToggle() {
        if (isStationary()) {
            if (toggle) {
                setState((short) 29);
                toggle = false;
                return;
            }
            toggle = true;
        }
        if (isOnKeyFrame()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    /**
     * Handler for states 28 and 29: pendingRespawn stays true while the animation plays; at its
     * end the held facing is released and the unit goes to state 22. attackNearestTarget runs
     * every tick and checks the key frame itself.
     */
    public final void updateLinger() {
        pendingRespawn = true;
        if (isStationary()) {
            heldFacing = -2;
            pendingRespawn = false;
            setState((short) 22);
        }
        attackNearestTarget();
    }

    /**
     * Handler for state 0: after 40 ticks the unit enters the decision state 1.
     */
    public final void updateWaitStart() {
        if (subState > 40) {
            setState((short) 1);
        }
    }

    /**
     * Handler for the decision state 1, reading the behavior set earlier this tick. Idle behavior
     * 0 waits 40 ticks, then walks (state 2) 70% of the time or rests in state 23. Behaviors 1 to
     * 8 spend one call turning if the direction differs before state 2; the others map as in
     * onMoveStart.
     */
    public final void updateAttackDecideBody() {
        switch (behavior) {
            case 0:
                if (subState > 40) {
                    if (GameUtils.rollChance(70, 100)) {
                        setState((short) 2);
                        break;
                    }
                    setState((short) 23);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attrs[15] != flip) {
                    syncFacing();
                    syncFlip();
                    break;
                }
                setState((short) 2);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setState((short) 3);
                break;
            case 17:
                setState((short) 8);
                break;
            case 18:
                setState((short) (attackVariant + 4));
                break;
            case 19:
                setState((short) 24);
                break;
            default:
                break;
        }
    }

    /**
     * With a path id in attrs[21], the rows of FlyerData.frameBoxes become patrolPath, each
     * starting with no plays done and at step 1, and the unit shows the first row's frame while
     * stats[37] of 0 keeps updateState on the path. With -1 it goes straight to control by
     * updateTargeting in the start state stats[38].
     */
    public final void initPatrol() {
        if (attrs[21] != -1) {
            short[][][] boxes = FlyerData.frameBoxes;
            patrolPath = new short[boxes[attrs[21]].length][5];
            for (int i = 0; i < patrolPath.length; i++) {
                for (int j = 0; j < patrolPath[0].length; j++) {
                    patrolPath[i][0] = boxes[attrs[21]][i][0];
                    patrolPath[i][1] = boxes[attrs[21]][i][1];
                    patrolPath[i][2] = 0;
                    patrolPath[i][3] = 1;
                    patrolPath[i][4] = boxes[attrs[21]][i][2];
                }
            }
            setFrameIndex(patrolPath[0][4]);
            stats[37] = 0;
        } else {
            stats[37] = 1;
            setState(stats[38]);
        }
    }

    /**
     * One step along the path per tick: indexTable[segment] holds x,y offset pairs and step picks
     * the pair, so a segment of length 8 uses pairs 1, 2 and 3, since step starts and restarts at
     * 1.
     */
    public final void updatePatrol() {
        if (stats[37] != 1) {
            short[][] indexTable = FlyerData.indexTable;
            short segment = patrolPath[stats[35]][0];
            short step = patrolPath[stats[35]][3];
            int nextX = attrs[8] + indexTable[segment][step << 1];
            short currentY = attrs[9];
            int nextY = indexTable[segment][(step << 1) + 1] + currentY;
            // A target at 0 or below, or at the map size or beyond, is replaced by a point half a
            // screen inside that edge.
            if (nextX <= 0) {
                nextX = CGame.map.screenWidth >> 1;
            } else if (nextX >= CGame.map.mapWidth) {
                nextX = CGame.map.mapWidth - (CGame.map.screenWidth >> 1);
            }
            if (nextY <= 0) {
                nextY = CGame.map.screenHeight >> 1;
            } else if (nextY >= CGame.map.mapHeight) {
                nextY = CGame.map.mapHeight - (CGame.map.screenHeight >> 1);
            }
            setPosition((short) nextX, (short) nextY);
            patrolPath[stats[35]][3]++;
            // A segment ends when step reaches half its table length; it replays from step 1 until
            // its count in [1] is used up, then the next row starts with its own frame.
            if (patrolPath[stats[35]][3] >= indexTable[patrolPath[stats[35]][0]].length / 2) {
                patrolPath[stats[35]][2]++;
                if (patrolPath[stats[35]][2] < patrolPath[stats[35]][1]) {
                    patrolPath[stats[35]][3] = 1;
                } else {
                    stats[35]++;
                    if (stats[35] < patrolPath.length) {
                        patrolPath[stats[35]][2] = 0;
                        setFrameIndex(patrolPath[stats[35]][4]);
                    } else if (stats[36] == -1) {
                        stats[35] = 0;
                        for (int i = 0; i < patrolPath.length; i++) {
                            for (int j = 0; j < patrolPath[0].length; j++) {
                                patrolPath[i][2] = 0;
                                patrolPath[i][3] = 1;
                            }
                        }
                    } else if (stats[36] > patrolCycles + 1) {
                        stats[35] = 0;
                        for (int i = 0; i < patrolPath.length; i++) {
                            for (int j = 0; j < patrolPath[0].length; j++) {
                                patrolPath[i][2] = 0;
                                patrolPath[i][3] = 1;
                            }
                        }
                        patrolCycles++;
                    } else {
                        stats[37] = 1;
                        setState(stats[38]);
                    }
                }
            }
        }
    }

    /**
     * Handler for state 3, like onMoveStart except that both walking ranges keep moving here,
     * behavior 18 goes to state 7 rather than an attack state, and strikes land on key frames.
     */
    public final void updateWalk() {
        if (facingTarget) {
            setState((short) 1);
        } else {
            switch (behavior) {
                case 0:
                    setState((short) 1);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    {
                        if (attrs[15] != flip) {
                            syncFacing();
                            syncFlip();
                        }
                        tryMove(attrs[15], stats[1], stats[1]);
                        break;
                    }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    {
                        if (attrs[15] != flip) {
                            syncFacing();
                            syncFlip();
                        }
                        tryMove(attrs[15], stats[1], stats[1]);
                        break;
                    }
                case 17:
                    setState((short) 8);
                    break;
                case 18:
                    setState((short) 7);
                    break;
                case 19:
                    setState((short) 24);
                    break;
                default:
                    break;
            }
            if (isOnKeyFrame()) {
                if (CGame.numberMode) {
                    attackOthers();
                } else {
                    attackNearestTarget();
                }
            }
        }
    }
}
