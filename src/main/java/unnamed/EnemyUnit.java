package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends WebViewClientImpl {
    public static final short[][] stateAnimTable = {};
    private boolean poisonEffectDone;
    private boolean deathRewarded;
    public AnimationPlayer fadeEffect;
    public AnimationPlayer glowEffect;
    private short[][] patrolPath;
    public int burnTimer;
    public int freezeTimer;
    public int dotDamage;
    public int behavior;
    public int attackVariant;
    public boolean burning;
    public short landY;
    public boolean frozen;
    public short fallSpeed;
    public boolean pendingRespawn;
    public short fallAccel;
    public boolean facingTarget;
    public boolean toggle;
    public int ticksSinceHit;
    public int health;
    public int maxHealth;
    public int patrolCycles;
    public boolean critical;
    public boolean attackedThisTurn;
    public boolean airborne;
    private int knockbackTicks;
    private boolean poisoned;
    private AnimationPlayer burnEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private AnimationPlayer poisonEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private AnimationPlayer frozenEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
    public boolean shielding = false;
    public int moveCooldown = -1;
    public int jumpCooldown = -1;
    public int stompCooldown = -1;
    public int retreatCooldown = -1;
    public int sweepCooldown = -1;
    public int dashCooldown = -1;
    public int rotateCooldown = -1;
    public final short[] levelStats = new short[12];
    public short streak = -2;
    public boolean hovered = false;
    public boolean facingSynced = false;
    public short damageTicks = 0;
    public boolean showDamage = false;
    public int retreatDir = -1;
    public boolean blocking = false;
    public int storedDamage = 0;

    private void tickBurn() {
        burnTimer--;
        if (burnTimer <= 0) {
            burning = false;
        }
        // damage is dealt once per second of burning
        if (burnTimer % CGame.frameMillis == 0L) {
            takeDamage(-dotDamage);
        }
    }

    private void updatePoison() {
        poisonEffectDone = poisonEffect == null || poisonEffect.isFinished();
        if (!poisonEffectDone) {
            poisoned = false;
        }
    }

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

    public final void updateMoveAttack() {
        facing = facingForAim(stats[16]);
        refreshRect();
        steer(stats[15], values[1], values[1]);
        if (isActive()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
        switch (behavior) {
            case 0:
                if (isFrameDone()) {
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
                if (isFrameDone()) {
                    setState((short) 2);
                }
                if (stats[15] != facing) {
                    resetFrame();
                    refreshRect();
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
                if (isFrameDone()) {
                    setState((short) 3);
                }
                if (stats[15] != facing) {
                    resetFrame();
                    refreshRect();
                }
                break;
            case 17:
                setState((short) 8);
                break;
            case 18:
                if (isFrameDone()) {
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

    public final void updateIdleAction() {
        if (isFrameDone()) {
            setState((short) 1);
        }
        steer(stats[15], values[1], values[1]);
        if (isActive()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    public final void updateStrike() {
        if (isFrameDone()) {
            setState((short) 1);
        }
        steer(stats[15], values[1], values[1]);
        if (isActive()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    public final void updateSkill() {
        isInView();
        facing = facingOf(aimOf(directionToward(CGame.player.stats[8], CGame.player.stats[9], 8)));
        refreshRect();
        if (isFrameDone()) {
            if (GameUtils.rollPercent(values[34])) {
                if (GameUtils.rollChance(30, 100) && values[32] != 0) {
                    setState((short) 4);
                } else if (GameUtils.rollChance(30, 100) && values[32] != 0) {
                    setState((short) 5);
                } else if (GameUtils.rollChance(30, 100) && values[29] != 0) {
                    setState((short) 8);
                }
            } else {
                setState((short) 1);
            }
        }
        steer(stats[15], values[1], values[1]);
        if (isActive()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    public final void updateDeath() {
        if (stateTicks > 30 || CGame.player.targetIndex == -1) {
            setState((short) 1);
            setOwnerState((short) 0);
        }
    }

    public final void updateApproach() {
        if (isFrameDone() && !airborne) {
            stats[9] = landY;
            setState((short) 1);
        }
        steer(stats[15], getSpeed(), values[1]);
        if (isActive() && getTurnRate() != 0) {
            values[1] = (short) getTurnRate();
        }
    }

    public final void updateSlide() {
        if (isFrameDone() && !airborne) {
            stats[9] = landY;
            setState((short) 29);
        }
        steer(stats[15], getSpeed(), values[1]);
    }

    public final void updateRetreat() {
        if (isFrameDone()) {
            facingSynced = false;
            setState((short) 29);
        }
        if (CGame.animations[stats[6]].getFrameIndex(stats[7], frameState[0]) > 4) {
            if (blocking) {
                blocking = false;
                takeDamage(-storedDamage);
                storedDamage = 0;
            }
            CGame.shake(5, 400);
        }
        if (!facingSynced) {
            stats[15] = CGame.player.stats[15];
            facingSynced = true;
        } else {
            steer(stats[15], values[1], values[1]);
        }
        bumpOverlapping();
    }

    public final void updateWait() {
        if (isFrameDone()) {
            setState((short) 29);
        }
        bumpOverlapping();
        steer(stats[15], values[1], values[1]);
    }

    public final void updateStun() {
        if (isFrameDone()) {
            setState((short) 29);
        }
    }

    public final void updateFlinch() {
        if (isFrameDone()) {
            setState((short) 22);
        }
        steer(stats[15], values[1], values[1]);
    }

    public final void updateCollapse() {
        if (isFrameDone()) {
            if (health <= 0) {
                setState((short) 26);
                setFlag(16384);
            } else {
                setState((short) 22);
            }
        }
        bumpOverlapping();
        steer(stats[15], values[1], values[1]);
    }

    public final void updateRest() {
        if (isFrameDone()) {
            setState((short) 1);
        }
    }

    public final void updateWaitIdle() {
        if (stateTicks > 40) {
            setState((short) 1);
        }
    }

    public final void updateShoot() {
        if (isActive()) {
            if (stats[22] >= 0) {
                short hitX = getHitBox()[0];
                short hitY = getHitBox()[1];
                BulletSpawner.fire("Enemy " + stats[1] + ": bulletID=" + stats[22],
                        stats[22], stats[16] == 0, hitX, stats[9], Math.abs(hitY - stats[9]), this);
            } else if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
        if (isFrameDone()) {
            setState((short) 1);
        }
    }

    public final void updateCircleTarget() {
        int dir;
        if (stats[8] < targetX) {
            dir = 1;
        } else if (stats[8] > targetX) {
            dir = 0;
        } else if (stats[9] < targetY) {
            dir = 3;
        } else if (stats[9] > targetY) {
            dir = 2;
        } else {
            dir = 1;
        }
        if (dir != stats[15]) {
            setFacingDir((short) dir);
            aimDir = aimOf((short) dir);
            resetFrame();
        }
        if (!steer(stats[15], 0, 0)) {
            super.waitCounter++;
        }
        // snap onto the target when the step overshoots it
        switch (stats[15]) {
            case 0:
                if (posX < targetX) {
                    stats[8] = targetX;
                }
                break;
            case 1:
                if (posX > targetX) {
                    stats[8] = targetX;
                }
                break;
            case 2:
                if (posY < targetY) {
                    stats[9] = targetY;
                }
                break;
            case 3:
                if (posY > targetY) {
                    stats[9] = targetY;
                }
                break;
            default:
                break;
        }
        if (super.waitCounter >= 4 || stats[8] == targetX && stats[9] == targetY) {
            setState((short) 1);
            setFacingDir(nextState);
            aimDir = aimOf(nextState);
            resetFrame();
            if (hasFlag(2048)) {
                clearFlag(2048);
                WebViewClientImpl.markedCount--;
            }
        }
    }

    public final void updateFacing() {
        facingTarget = false;
        aimDir = aimOf(directionToward(CGame.player.stats[8], CGame.player.stats[9], 8));
        switch (behavior) {
            case 1:
            case 9:
                facing = 2;
                break;
            case 2:
            case 10:
                facing = 3;
                break;
            case 3:
            case 11:
                facing = 0;
                break;
            case 4:
            case 12:
                facing = 1;
                break;
            case 5:
            case 13:
                facing = 4;
                break;
            case 6:
            case 14:
                facing = 5;
                break;
            case 7:
            case 15:
                facing = 6;
                break;
            case 8:
            case 16:
                facing = 7;
                break;
            default:
                break;
        }
        // set when the wanted facing is the opposite of the current one
        if (facing == 2 && stats[15] == 3) {
            facingTarget = true;
        } else if (facing == 3 && stats[15] == 2) {
            facingTarget = true;
        } else if (facing == 0 && stats[15] == 1) {
            facingTarget = true;
        } else if (facing == 1 && stats[15] == 0) {
            facingTarget = true;
        } else if (facing == 4 && stats[15] == 7) {
            facingTarget = true;
        } else if (facing == 7 && stats[15] == 4) {
            facingTarget = true;
        } else if (facing == 5 && stats[15] == 6) {
            facingTarget = true;
        } else if (facing == 6 && stats[15] == 5) {
            facingTarget = true;
        }
    }

    public final void updateTargeting() {
        behavior = 0;
        int distance = GameUtils.integerSqrt(Math.abs((stats[8] - CGame.player.stats[8]) * (stats[8] - CGame.player.stats[8])
                + (stats[9] - CGame.player.stats[9]) * (stats[9] - CGame.player.stats[9])));
        Math.abs(stats[8] - CGame.player.stats[8]);
        int dy = Math.abs(stats[9] - CGame.player.stats[9]);
        if (!GameUtils.pointInRect(stats[8], stats[9],
                new short[]{(short) (CGame.arenaRect[0] - 10), CGame.arenaRect[1], (short) (CGame.arenaRect[2] + 10), CGame.arenaRect[3]})) {
            // outside the arena: head back toward the player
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
            short direction = directionToward(CGame.player.stats[8], CGame.player.stats[9], 8);
            if (GameUtils.rollChance(80, 100)) {
                if (CGame.map.isBlocked(stats[8] + 16, stats[9]) || CGame.map.isBlocked(stats[8] - 16, stats[9])) {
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
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.stats[8] - 5), (short) (CGame.player.stats[9] - 20),
                (short) (CGame.player.stats[8] + 5), CGame.player.stats[9]},
                new short[]{(short) (stats[8] - values[16] / 2), (short) (stats[9] - values[17] / 2),
                (short) (stats[8] + values[16] / 2), (short) (stats[9] + values[17] / 2)}) && GameUtils.rollPercent(values[28]) && moveCooldown <= -1
                && stompCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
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
                switch (directionToward(CGame.player.stats[8], CGame.player.stats[9], 8)) {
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
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.stats[8] - 5), (short) (CGame.player.stats[9] - 20),
                (short) (CGame.player.stats[8] + 5), CGame.player.stats[9]},
                new short[]{(short) (stats[8] - values[18] / 2), (short) (stats[9] - values[19] / 2),
                (short) (stats[8] + values[18] / 2), (short) (stats[9] + values[19] / 2)}) && GameUtils.rollPercent(values[31]) && jumpCooldown <= -1
                && stompCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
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
            switch (toAnimIndex(directionToward(CGame.player.stats[8], CGame.player.stats[9], 8))) {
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
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.stats[8] - 5), (short) (CGame.player.stats[9] - 20),
                (short) (CGame.player.stats[8] + 5), CGame.player.stats[9]},
                new short[]{(short) (stats[8] - values[20] / 2), (short) (stats[9] - values[21] / 2),
                (short) (stats[8] + values[20] / 2), (short) (stats[9] + values[21] / 2)}) && GameUtils.rollPercent(values[32]) && moveCooldown <= -1
                && stompCooldown <= -1 && retreatCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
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
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.stats[8] - 5), (short) (CGame.player.stats[9] - 20),
                (short) (CGame.player.stats[8] + 5), CGame.player.stats[9]},
                new short[]{(short) (stats[8] - values[22] / 2), (short) (stats[9] - values[23] / 2),
                (short) (stats[8] + values[22] / 2), (short) (stats[9] + values[23] / 2)}) && GameUtils.rollPercent(values[29]) && moveCooldown <= -1
                && stompCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
            jumpCooldown = -1;
            moveCooldown = -1;
            stompCooldown = -1;
            sweepCooldown = -1;
            rotateCooldown = -1;
            dashCooldown = -1;
            if (retreatCooldown <= -1) {
                facing = directionToward(CGame.player.stats[8], CGame.player.stats[9], 8);
                retreatCooldown = 5;
            } else if (retreatCooldown > -1) {
                retreatCooldown--;
            }
            behavior = 17;
        } else if (stompCooldown > -1 && moveCooldown <= -1 && retreatCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.stats[8] - 5), (short) (CGame.player.stats[9] - 20),
                (short) (CGame.player.stats[8] + 5), CGame.player.stats[9]},
                new short[]{(short) (stats[8] - values[24] / 2), (short) (stats[9] - values[25] / 2),
                (short) (stats[8] + values[24] / 2), (short) (stats[9] + values[25] / 2)}) && GameUtils.rollPercent(values[30]) && moveCooldown <= -1
                && retreatCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && dashCooldown <= -1 && rotateCooldown <= -1) {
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
                    retreatDir = directionToward(CGame.player.stats[8], CGame.player.stats[9], 8);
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
                || GameUtils.rectsIntersect(new short[]{(short) (CGame.player.stats[8] - 5), (short) (CGame.player.stats[9] - 20),
                (short) (CGame.player.stats[8] + 5), CGame.player.stats[9]},
                new short[]{(short) (stats[8] - values[26] / 2), (short) (stats[9] - values[27] / 2),
                (short) (stats[8] + values[26] / 2), (short) (stats[9] + values[27] / 2)}) && GameUtils.rollPercent(values[33]) && moveCooldown <= -1
                && stompCooldown <= -1 && sweepCooldown <= -1 && jumpCooldown <= -1 && retreatCooldown <= -1 && rotateCooldown <= -1) {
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
            facing = directionToward(CGame.player.stats[8], CGame.player.stats[9], 8);
            behavior = 19;
        } else if (distance <= 16 && dy <= 4) {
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

    public final void bumpOverlapping() {
        if (isActive()) {
            for (int i = 0; i < CGame.enemyCount; i++) {
                WebViewClientImpl other = CGame.objects[CGame.enemyIndices[i]];
                if (other != null && other != this && canInteract(other) && other.isEnabled() && other.isAttackable()
                        && GameUtils.rectsIntersect(getHitBox(), other.getBounds())) {
                    other.facing = facingToward((int) other.stats[8], (int) stats[8]);
                    other.aimDir = stats[16];
                    other.setState((short) (getAttackPower() + 13));
                    other.onHitBy(this, values[6] - 5);
                }
            }
            affectNeighbors();
        }
    }

    public final void affectNeighbors() {
        for (int i = 0; i < CGame.propCount; i++) {
            WebViewClientImpl other = CGame.objects[CGame.propIndices[i]];
            if (other != null && canInteract(other) && other.isAttackable() && GameUtils.rectsIntersect(getHitBox(), other.getBounds())) {
                other.onHitBy(this, 0);
            }
        }
    }

    public final void attackNearestTarget() {
        if (isActive() && isInView()) {
            attackedThisTurn = false;
            if (CGame.player != null && CGame.player.isAttackable() && canInteract(CGame.player)
                    && GameUtils.rectsIntersect(getHitBox(), CGame.player.getBounds())) {
                CGame.player.facing = facingToward((int) CGame.player.stats[8], (int) stats[8]);
                CGame.player.aimDir = oppositeAim(stats[16]);
                CGame.player.setState((short) (getAttackPower() + 23));
                int frame = CGame.animations[stats[6]].getFrameIndex(stats[7], frameState[0]);
                CGame.player.onHitBy(this, values[6]);
                if (frame > 1) {
                    CGame.shake(1, 400);
                }
                attackedThisTurn = true;
            }
            if (CGame.player.pet != null && CGame.player.pet.isAttackable() && canInteract(CGame.player.pet)
                    && GameUtils.rectsIntersect(getHitBox(), CGame.player.pet.getBounds())) {
                CGame.player.pet.facing = facingToward((int) CGame.player.pet.stats[8], (int) stats[8]);
                CGame.player.pet.aimDir = oppositeAim(stats[16]);
                CGame.player.pet.setState((short) (getAttackPower() + 13));
                int frame = CGame.animations[stats[6]].getFrameIndex(stats[7], frameState[0]);
                CGame.player.pet.onHitBy(this, values[6]);
                if (frame > 1) {
                    CGame.shake(1, 400);
                }
                attackedThisTurn = true;
            }
            affectNeighbors();
        }
    }

    public final void attackOthers() {
        if (isActive() && isInView()) {
            attackedThisTurn = false;
            for (int i = 0; i < CGame.units.size(); i++) {
                WebViewClientImpl other = (WebViewClientImpl) CGame.units.elementAt(i);
                if (other instanceof EnemyUnit && other != this && other.stats[3] != 12 && other.stats[3] != 26 && canInteract(other)
                        && GameUtils.rectsIntersect(getHitBox(), other.getBounds())) {
                    other.facing = facingToward((int) other.stats[8], (int) stats[8]);
                    other.aimDir = oppositeAim(stats[16]);
                    other.setState((short) (getAttackPower() + 13));
                    int frame = CGame.animations[stats[6]].getFrameIndex(stats[7], frameState[0]);
                    other.onHitBy(this, values[6]);
                    if (frame > 1) {
                        CGame.shake(1, 400);
                    }
                    attackedThisTurn = true;
                }
            }
        }
    }

    public final short directionToward(int x, int y, int facingCount) {
        return directionOf(x - stats[8], y - stats[9], facingCount);
    }

    @Override
    public final void initState() {
        stats[46] += Timer.levelBonus;
        if (stats[46] > 99 && Timer.levelBonus > 1) {
            stats[46] = 99;
        }
        stats[48] += Timer.levelBonus;
        stats[50] += Timer.levelBonus;
        stats[52] += Timer.levelBonus;
        if (CGame.numberMode) {
            if (stats[6] == CGame.normalSprites[0]) {
                stats[6] = CGame.quizSprites[0];
            } else if (stats[6] == CGame.normalSprites[1]) {
                stats[6] = CGame.quizSprites[1];
            } else if (stats[6] == CGame.normalSprites[2]) {
                stats[6] = CGame.quizSprites[2];
            } else if (stats[6] == CGame.normalSprites[3]) {
                stats[6] = CGame.quizSprites[3];
            }
            stats[46] = (short) (GameUtils.randomBelow(3) + 3);
        }
        values = new short[51];
        facing = stats[15];
        aimDir = stats[16];
        values[16] = stats[25];
        values[17] = stats[26];
        if (values[16] <= 0) {
            values[16] = 600;
        }
        if (values[17] <= 0) {
            values[17] = 200;
        }
        values[18] = stats[27];
        values[19] = stats[28];
        values[20] = stats[29];
        values[21] = stats[30];
        values[22] = stats[31];
        values[23] = stats[32];
        values[24] = stats[33];
        values[25] = stats[34];
        values[26] = stats[35];
        values[27] = stats[36];
        values[28] = stats[37];
        values[31] = stats[40];
        values[32] = stats[41];
        values[29] = stats[38];
        values[30] = stats[39];
        values[13] = stats[23];
        values[33] = stats[42];
        values[34] = stats[43];
        values[38] = stats[44];
        values[39] = stats[47];
        values[40] = stats[48];
        values[41] = stats[49];
        values[42] = stats[50];
        values[43] = stats[51];
        values[47] = stats[52];
        values[44] = stats[45];
        values[45] = stats[46];
        values[46] = stats[55];
        values[48] = stats[56];
        values[49] = stats[53];
        values[50] = (short) (stats[54] - 1);
        moveCooldown = -1;
        jumpCooldown = -1;
        stompCooldown = -1;
        retreatCooldown = -1;
        sweepCooldown = -1;
        rotateCooldown = -1;
        dashCooldown = -1;
        loadStats();
        fadeEffect = new AnimationPlayer(CGame.effectSprites, (short) 66, 0, 0, 0, 0, false, 0, 100);
        if (values[49] == 1) {
            glowEffect = new AnimationPlayer(CGame.effectSprites, (short) 68, 0, 0, 0, 0, false, -1, 100);
        }
        initPatrol();
    }

    @Override
    public final void render(Graphics graphics, int x, int y) {
        Animation2 animation = getAnimation();
        if (animation != null) {
            if (streak != -2) {
                stats[16] = streak;
            }
            animation.draw(graphics, stats[7], frameState[0], x, y, stats[16] == 0);
            if (!hasFlag(8192)) {
                if (showDamage || CGame.numberMode) {
                    drawHealthBar(graphics, health, maxHealth);
                    damageTicks++;
                    if (damageTicks > 40) {
                        damageTicks = 0;
                        showDamage = false;
                    }
                }
                drawStatus(graphics, x, y - 50);
            }
            if (burning) {
                burnEffect.drawAndAdvance(graphics, stats[8] - CGame.cameraX, stats[9] - 40 - CGame.cameraY, 100);
            }
            if (poisoned) {
                poisonEffect.drawAndAdvance(graphics, stats[8] - CGame.cameraX, stats[9] - CGame.cameraY, 100);
            }
            if (frozen && shielding) {
                frozenEffect.drawAndAdvance(graphics, stats[8] - CGame.cameraX, stats[9] - CGame.cameraY, 100);
            }
            if (values[2] <= 0) {
                fadeEffect.drawAndAdvance(graphics, stats[8] - CGame.cameraX, stats[9] - CGame.cameraY, 100);
            }
            if (values[49] == 1) {
                glowEffect.drawAndAdvance(graphics, stats[8] - CGame.cameraX, stats[9] - CGame.cameraY, 100);
            }
            if (CGame.numberMode && stats[57] != -1) {
                short[] bounds = getBounds();
                int textX = stats[8] - CGame.cameraX;
                int textY = stats[9] - CGame.cameraY - (bounds[3] - bounds[1]) - 25;
                graphics.setColor(16711680);
                graphics.drawString(String.valueOf(stats[57]), textX, textY, 33);
            }
        }
    }

    @Override
    public final boolean tick() {
        if (CGame.numberMode && CGame.enemiesLeft == 1) {
            CGame.gameVars[47] = stats[57];
            if (CGame.answerPending && CGame.gameVars[47] == CGame.gameVars[46]) {
                CGame.player.answerStreak++;
                int reward = CGame.player.answerStreak * CGame.player.answerStreak;
                if (reward > 10000) {
                    reward = 10000;
                }
                CGame.message = "You are right,get" + reward + "golden coins.";
                CGame.showMessage = true;
                CGame.gold = reward + CGame.gold;
                CGame.answerPending = false;
            } else {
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
        if (frozen && stats[3] == 1) {
            setState((short) 31);
        } else {
            if (airborne) {
                if (stats[9] + fallSpeed >= 0) {
                    stats[9] += fallSpeed;
                    fallSpeed += fallAccel;
                }
                if (stats[9] >= landY || fallAccel == 0) {
                    stats[9] = landY;
                    if (stats[3] == 14) {
                        streak = stats[16];
                        setState((short) 29);
                        resetMotion();
                    }
                    stats[4] = 0;
                    airborne = false;
                }
                knockbackTicks++;
            } else {
                landY = stats[9];
            }
            if (WebViewClientImpl.forceIdle && stats[3] != 12 && stats[3] != 13 && stats[3] != 14 && stats[3] != 15 && stats[3] != 16
                    && stats[3] != 22 && stats[3] != 26) {
                setState((short) 1);
            }
            if (values[37] == 0) {
                updatePatrol();
            } else if (!isPaused()) {
                stateTicks++;
                ticksSinceHit++;
                updateTargeting();
                updateFacing();
                if (isActive()) {
                    updateMovement();
                }
                if (stats[3] != 15) {
                    blocking = false;
                }
                switch (stats[3]) {
                    case 0:
                        updateWaitStart();
                        break;
                    case 1:
                        updateAttackDecideBody();
                        break;
                    case 2:
                        updateIdle();
                        break;
                    case 3:
                        updateSkill2();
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
                        fireProjectiles();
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
                        updateAi();
                        break;
                    default:
                        break;
                }
                if (isActive() && !attackedThisTurn) {
                    frameState[1] += getFrameStep();
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onHitBy(WebViewClientImpl attacker, int damage) {
        boolean hit;
        if (CGame.numberMode && attacker instanceof EnemyUnit && GameUtils.rollChance(values[13], 100)) {
            setState((short) 9);
            hit = false;
        } else {
            fallSpeed = (short) getKnockbackX();
            fallAccel = (short) getKnockbackY();
            if (!airborne && fallSpeed != 0) {
                airborne = true;
                knockbackTicks = 0;
                stats[4] = 100;
                landY = stats[9];
            }
            if (!hasFlag(8192) && !hasFlag(16384)) {
                if (values[37] == 0) {
                    values[37] = 1;
                }
                int dealt = damage - values[7];
                if (CGame.player.pet != null && GameUtils.indexOfValue(CGame.player.pet.values[17], values[50]) == 0) {
                    dealt -= CGame.player.pet.values[0];
                }
                if (damage > CGame.player.statPoints[8]) {
                    CGame.player.statPoints[8] = damage;
                    Achievements.checkProgress((byte) 8, CGame.player.statPoints[8]);
                }
                if (dealt <= 0) {
                    takeDamage(-1);
                } else {
                    if (CGame.player.stats[3] == 9 && attacker instanceof PlayerCharacter) {
                        blocking = true;
                    }
                    // while blocking the damage is applied later, in updateRetreat
                    if (blocking) {
                        storedDamage = dealt;
                    } else {
                        takeDamage(-dealt);
                    }
                }
                if (CGame.player.setBonus[10] && !CGame.numberMode && !CGame.challengeMode && dealt * 15 / 100 > 0) {
                    CGame.player.takeDamage(dealt * 15 / 100);
                }
                boolean freezeProc = false;
                boolean burnProc = false;
                short chance;
                int effect;
                int bonusEffect;
                if (attacker instanceof PlayerCharacter) {
                    effect = CGame.heroes[0].getStatusEffect();
                    if (effect != -1) {
                        chance = 100;
                    } else {
                        effect = -1;
                        chance = 0;
                    }
                    if (CGame.player.setBonus[15]) {
                        burnProc = GameUtils.rollPercent(2);
                        if (burnProc) {
                            effect = 0;
                        }
                    } else {
                        burnProc = false;
                    }
                    if (CGame.player.setBonus[11]) {
                        freezeProc = GameUtils.rollPercent(5);
                        bonusEffect = freezeProc ? 2 : -1;
                    } else {
                        freezeProc = false;
                        bonusEffect = -1;
                    }
                } else if (attacker instanceof Battlefield) {
                    chance = attacker.values[34];
                    effect = attacker.values[33];
                    bonusEffect = -1;
                } else {
                    bonusEffect = -1;
                    chance = 0;
                    effect = -1;
                }
                if (burnProc && effect != -1) {
                    burnTimer = (short) (int) (10000L / CGame.frameMillis);
                    dotDamage = GameDataLoader.itemRects[effect][1];
                }
                if (freezeProc && bonusEffect != -1) {
                    freezeTimer = (short) (int) (5000L / CGame.frameMillis);
                    dotDamage = 0;
                }
                if (!burnProc && !freezeProc && effect != -1) {
                    if (effect == 0) {
                        burnTimer = (short) (int) (GameDataLoader.itemRects[effect][3] * 1000 / CGame.frameMillis);
                    } else if (effect == 2) {
                        freezeTimer = (short) (int) (GameDataLoader.itemRects[effect][3] * 1000 / CGame.frameMillis);
                    }
                    dotDamage = GameDataLoader.itemRects[effect][1];
                }
                if ((effect != -1 || bonusEffect != -1) && (GameUtils.rollPercent(chance) || freezeProc || burnProc)) {
                    if (effect == 0) {
                        burning = true;
                        burnEffect.reinit(CGame.effectSprites, (short) 69, 0, 0, false, -1);
                    } else if (effect == 1) {
                        int drained = 0;
                        if (attacker instanceof PlayerCharacter) {
                            drained = dotDamage * damage / 100;
                        } else if (attacker instanceof Battlefield) {
                            drained = CGame.player.pet.values[36] * damage / 100;
                        }
                        CGame.player.takeDamage(drained);
                        poisoned = true;
                        poisonEffect.reinit(CGame.effectSprites, (short) 70, 0, 0, false, -1);
                    } else if (effect == 2) {
                        frozen = true;
                        frozenEffect.reinit(CGame.effectSprites, (short) 71, 0, 0, false, -1);
                    }
                    if (bonusEffect == 0) {
                        burning = true;
                        burnEffect.reinit(CGame.effectSprites, (short) 69, 0, 0, false, -1);
                    } else if (bonusEffect == 1) {
                        int drained = 0;
                        if (attacker instanceof PlayerCharacter) {
                            drained = dotDamage * damage / 100;
                        } else if (attacker instanceof Battlefield) {
                            drained = CGame.player.pet.values[36] * damage / 100;
                        }
                        CGame.player.takeDamage(drained);
                        poisoned = true;
                        poisonEffect.reinit(CGame.effectSprites, (short) 70, 0, 0, false, -1);
                    } else if (bonusEffect == 2) {
                        frozen = true;
                        frozenEffect.reinit(CGame.effectSprites, (short) 71, 0, 0, false, -1);
                    }
                }
                PlayerCharacter.hitConfirmed = true;
                if (ticksSinceHit > 5) {
                    values[15] = values[14];
                }
                ticksSinceHit = 0;
                values[15] -= attacker.values[6];
                showDamage = true;
                hit = true;
            } else {
                setState((short) 12);
                hit = false;
            }
        }
        return hit;
    }

    @Override
    public final byte[][] getTileData() {
        return null;
    }

    @Override
    public final void fireProjectiles() {
        if (isActive()) {
            isInView();
        }
        if (!deathRewarded) {
            int exp = levelStats[11];
            if (CGame.heroes[0].pet != null) {
                exp += CGame.player.pet.values[32] * exp / 100;
                CGame.heroes[0].pet.values[15] += exp / 2;
            }
            if (CGame.heroes[0].values[0] + 6 < values[45]) {
                exp += exp;
            }
            int gained = CGame.player.setBonus[14] ? exp * 2 : exp;
            CGame.player.gainExpPoints(gained);
            fadeEffect.reinit(CGame.effectSprites, (short) 66, 120, 160, false, 1);
            stateTicks = 2;
            deathRewarded = true;
        } else if (isFrameDone() && fadeEffect.isFinished()) {
            int dropIndex = -1;
            short dropBonus = CGame.heroes[0].values[32];
            if (values[39] != -1 && GameUtils.rollPercent(values[40] + dropBonus)) {
                WebViewClientImpl template = CGame.findTemplate(ChaserUnit.animIdle);
                if (template instanceof ChaserUnit) {
                    ChaserUnit drop = (ChaserUnit) CGame.cloneObject(template, false);
                    drop.clampAndMove((short) (stats[8] + 0), (short) (landY + 3));
                    drop.stats[7] = GameDataLoader.tableData[values[39]][0];
                    drop.values[14] = 2;
                    drop.values[15] = values[39];
                    Battlefield.drops.addElement(drop);
                    dropIndex = 0;
                }
            }
            if (GameUtils.rollPercent(values[42] + dropBonus) && values[41] != -1) {
                WebViewClientImpl template = CGame.findTemplate(ChaserUnit.animIdle);
                if (template instanceof ChaserUnit) {
                    int slot = dropIndex + 1;
                    ChaserUnit drop = (ChaserUnit) CGame.cloneObject(template, false);
                    if (drop != null) {
                        drop.clampAndMove((short) (stats[8] + slot * 4), (short) (landY + 3));
                        drop.stats[7] = GameDataLoader.rowData[values[41]][0];
                        drop.values[14] = 1;
                        drop.values[15] = values[41];
                        Battlefield.drops.addElement(drop);
                    }
                }
            }
            if (GameUtils.rollPercent(values[48] + dropBonus) && values[46] != 0) {
                for (int i = 0; i < values[46]; i++) {
                    WebViewClientImpl template = CGame.findTemplate(ChaserUnit.animAttack);
                    if (template instanceof Dropper) {
                        ChaserUnit drop = (Dropper) CGame.cloneObject(template, false);
                        if (drop != null) {
                            drop.clampAndMove(stats[8], (short) (landY + 3));
                            Battlefield.drops.addElement(drop);
                        }
                    }
                }
            }
            if (CGame.numberMode) {
                CGame.enemiesLeft--;
            }
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            burnTimer = 0;
            CGame.player.statPoints[7]++;
            Achievements.checkProgress((byte) 7, CGame.player.statPoints[7]);
        }
        steer(stats[15], values[1], values[1]);
    }

    @Override
    public final void setState(short state) {
        short newState = CodePrompt.initialized ? (short) 1 : state;
        prevState = stats[3];
        stats[3] = newState;
        stateTicks = 0;
        resetFrame();
        refreshRect();
        switch (prevState) {
            case 1:
                attackVariant = 0;
                break;
            default:
                break;
        }
        switch (stats[3]) {
            case 10:
                values[37] = 1;
                break;
            default:
                break;
        }
        enterState();
        values[1] = (short) getSpeed();
    }

    public final byte toAnimIndex(int direction) {
        return WebViewClientImpl.oppositeDirection(direction);
    }

    public final void updateCharge() {
        shielding = true;
        if (!hasFlag(4096)) {
            setFlag(4096);
        }
        freezeTimer--;
        if (freezeTimer <= 0) {
            clearFlag(4096);
            setState((short) 1);
            shielding = false;
            frozen = false;
        }
    }

    @Override
    public final boolean canBeTargeted() {
        return (values == null || values[2] != -1) && hasFlag(16) && hasFlag(8) && !hasFlag(8192) && stats[3] != 12 && stats[3] != 15
                && stats[3] != 16 && stats[3] != 22;
    }

    public final boolean isHovered(int x, int y) {
        boolean hovering = false;
        short[] bounds = getBounds();
        bounds[0] += 10;
        bounds[1] += 30;
        if (GameUtils.pointInRect(x, y - 10, bounds)) {
            if (hovered && CGame.player.stats[15] != CGame.player.targetSlot) {
                hovered = false;
            } else {
                CGame.player.targetSlot = CGame.player.stats[15];
                hovered = true;
                hovering = true;
            }
        } else {
            hovered = false;
        }
        return hovering;
    }

    @Override
    public final void updateIdle() {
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
                        if (stats[15] != facing) {
                            resetFrame();
                            refreshRect();
                        }
                        steer(stats[15], values[1], values[1]);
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

    @Override
    public final void takeDamage(int amount) {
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
            Effect.spawn(CGame.effectSprites, (short) (digits.charAt(i) + spriteBase - 48), stats[8] + i * 15 - CGame.cameraX, stats[9] - 52 - CGame.cameraY, 0,
                    0, 0, 0, null, (byte) 1);
        }
        if (health <= 0 && stats[3] != 20) {
            if (values[44] == 8) {
                WebViewClientImpl.bossMode = false;
                WebViewClientImpl.bossEntrance = false;
                WebViewClientImpl.bossLocked = false;
                WebViewClientImpl.triggerEvent(12);
                WebViewClientImpl.triggerEvent(9);
            }
            setState((short) 12);
            setFlag(16384);
        }
    }

    @Override
    public final boolean isAttackable() {
        boolean attackable = true;
        if (values != null && health <= -1 || stats[3] == 12 || stats[3] == 26) {
            attackable = false;
        } else if ((!hasFlag(16) || !hasFlag(8) || hasFlag(8192) || stats[3] == 12 || stats[3] == 13 && getCharge() - getMinCharge() >= 8
                || stats[3] == 15 && getCharge() - getMinCharge() >= 0 || stats[3] == 16 && getCharge() - getMinCharge() >= 0 || stats[3] == 22 || stats[3] == 26
                || stats[3] == 20 || stats[3] == 27 || stats[3] == 29) && !frozen && (!pendingRespawn || CGame.player.getAttackPower() < 10)) {
            attackable = false;
        }
        return attackable;
    }

    public final void setOwnerState(short state) {
        CGame.player.setState(state);
    }

    @Override
    public final void enterState() {
        if (stats[3] == 100) {
            super.setFrame((short) 1);
        } else if (stats[3] < stateAnimTable.length) {
            super.setFrame(stateAnimTable[stats[3]][0]);
        }
    }

    @Override
    public final void updateAi() {
        updateCircleTarget();
    }

    public final void loadStats() {
        short level = values[45];
        for (int i = 0; i < 12; i++) {
            short cubic = GameDataLoader.waveSteps[values[44]][i][0];
            short quadratic = GameDataLoader.waveSteps[values[44]][i][1];
            short linear = GameDataLoader.waveSteps[values[44]][i][2];
            short constant = GameDataLoader.waveSteps[values[44]][i][3];
            int result = cubic * (level * level * level) / 100 + quadratic * (level * level) / 100 + linear * level / 100 + constant / 100;
            if (i == 1) {
                maxHealth = result;
            }
            levelStats[i] = (short) result;
        }
        values[2] = values[3] = levelStats[1];
        health = maxHealth;
        values[4] = values[5] = levelStats[3];
        values[6] = levelStats[4];
        values[7] = levelStats[5];
        values[8] = levelStats[6];
        values[1] = levelStats[7];
    }

    public final void updateToggle() {
        if (isFrameDone()) {
            if (toggle) {
                setState((short) 29);
                toggle = false;
                return;
            }
            toggle = true;
        }
        if (isActive()) {
            if (CGame.numberMode) {
                attackOthers();
            } else {
                attackNearestTarget();
            }
        }
    }

    public final void updateLinger() {
        pendingRespawn = true;
        if (isFrameDone()) {
            streak = -2;
            pendingRespawn = false;
            setState((short) 22);
        }
        attackNearestTarget();
    }

    public final void updateWaitStart() {
        if (stateTicks > 40) {
            setState((short) 1);
        }
    }

    public final void updateAttackDecideBody() {
        switch (behavior) {
            case 0:
                if (stateTicks > 40) {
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
                if (stats[15] != facing) {
                    resetFrame();
                    refreshRect();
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

    public final void initPatrol() {
        if (stats[21] != -1) {
            short[][][] boxes = FlyerData.frameBoxes;
            patrolPath = new short[boxes[stats[21]].length][5];
            for (int i = 0; i < patrolPath.length; i++) {
                for (int j = 0; j < patrolPath[0].length; j++) {
                    patrolPath[i][0] = boxes[stats[21]][i][0];
                    patrolPath[i][1] = boxes[stats[21]][i][1];
                    patrolPath[i][2] = 0;
                    patrolPath[i][3] = 1;
                    patrolPath[i][4] = boxes[stats[21]][i][2];
                }
            }
            setFrame(patrolPath[0][4]);
            values[37] = 0;
        } else {
            values[37] = 1;
            setState(values[38]);
        }
    }

    public final void updatePatrol() {
        if (values[37] != 1) {
            short[][] indexTable = FlyerData.indexTable;
            short segment = patrolPath[values[35]][0];
            short step = patrolPath[values[35]][3];
            int nextX = stats[8] + indexTable[segment][step << 1];
            short currentY = stats[9];
            int nextY = indexTable[segment][(step << 1) + 1] + currentY;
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
            clampAndMove((short) nextX, (short) nextY);
            patrolPath[values[35]][3]++;
            if (patrolPath[values[35]][3] >= indexTable[patrolPath[values[35]][0]].length / 2) {
                patrolPath[values[35]][2]++;
                if (patrolPath[values[35]][2] < patrolPath[values[35]][1]) {
                    patrolPath[values[35]][3] = 1;
                } else {
                    values[35]++;
                    if (values[35] < patrolPath.length) {
                        patrolPath[values[35]][2] = 0;
                        setFrame(patrolPath[values[35]][4]);
                    } else if (values[36] == -1) {
                        values[35] = 0;
                        for (int i = 0; i < patrolPath.length; i++) {
                            for (int j = 0; j < patrolPath[0].length; j++) {
                                patrolPath[i][2] = 0;
                                patrolPath[i][3] = 1;
                            }
                        }
                    } else if (values[36] > patrolCycles + 1) {
                        values[35] = 0;
                        for (int i = 0; i < patrolPath.length; i++) {
                            for (int j = 0; j < patrolPath[0].length; j++) {
                                patrolPath[i][2] = 0;
                                patrolPath[i][3] = 1;
                            }
                        }
                        patrolCycles++;
                    } else {
                        values[37] = 1;
                        setState(values[38]);
                    }
                }
            }
        }
    }

    public final void updateSkill2() {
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
                        if (stats[15] != facing) {
                            resetFrame();
                            refreshRect();
                        }
                        steer(stats[15], values[1], values[1]);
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
                        if (stats[15] != facing) {
                            resetFrame();
                            refreshRect();
                        }
                        steer(stats[15], values[1], values[1]);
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
            if (isActive()) {
                if (CGame.numberMode) {
                    attackOthers();
                } else {
                    attackNearestTarget();
                }
            }
        }
    }
}
