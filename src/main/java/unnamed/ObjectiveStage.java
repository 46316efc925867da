package unnamed;

import game.CGame;

public final class ObjectiveStage extends GameObject {

    public static byte status;

    @Override
    public final void resetState() {

        // Slots 14..35 are copied or derived from settings; others start at zero.
        runtimeValues = new short[37];

        runtimeValues[14] = settings[15];
        runtimeValues[15] = settings[16];
        runtimeValues[16] = settings[17];
        runtimeValues[17] = settings[18];

        runtimeValues[18] = 0;

        // success conditions
        runtimeValues[19] = settings[19];
        // Converts minutes to ticks: 2 minutes at 50 ms per tick gives 2400. The result is cast to
        // short, so values past 32767 ticks wrap.
        runtimeValues[20] = (short) (settings[20] * 60000 / CGame.msPerTick);

        runtimeValues[21] = settings[21];
        runtimeValues[22] = settings[22];

        runtimeValues[23] = settings[23];
        runtimeValues[24] = settings[24];

        runtimeValues[25] = settings[25];
        runtimeValues[26] = settings[26];

        runtimeValues[27] = 0;

        // failure conditions
        runtimeValues[28] = settings[27];
        runtimeValues[29] = (short) (settings[28] * 60000 / CGame.msPerTick);

        runtimeValues[30] = settings[29];
        runtimeValues[31] = settings[30];

        runtimeValues[32] = settings[31];
        runtimeValues[33] = settings[32];

        runtimeValues[34] = settings[33];
        runtimeValues[35] = settings[34];

        setState(16);
    }

    @Override
    public final boolean evaluateConditions() {

        // Reset every call, so the failure block below always runs when success is not met.
        status = 0;

        if (status != -1) {

            boolean flag1 = !CGame.player.hasFlag(8192);

            // A field value of -1 disables that condition; with all four success conditions
            // disabled the stage can never succeed.
            if ((runtimeValues[19] == -1) && (runtimeValues[21] == -1)
                    && (runtimeValues[23] == -1) && (runtimeValues[25] == -1))
                flag1 = false;

            // Each success check runs only while every earlier one held, so all enabled conditions
            // must hold together.
            if ((flag1) && (runtimeValues[19] != -1))
                flag1 &= CGame.inRange(CGame.unitCount, runtimeValues[19],
                        runtimeValues[20]);

            if ((flag1) && (runtimeValues[21] != -1)) {

                int count = 0;
                // Counts occupied slots whose object lacks flag 8192; empty slots and flagged
                // objects are not counted.
                for (int i = 0; i < CGame.towerSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.towerSlots[i]];
                    if ((obj == null) || (obj.hasFlag(8192)))
                        continue;

                    count++;
                }

                flag1 &= CGame.inRange(count, runtimeValues[21],
                        runtimeValues[22]);
            }

            if ((flag1) && (runtimeValues[23] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.trapSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.trapSlots[i]];
                    if ((obj == null) || (obj.hasFlag(8192)))
                        continue;

                    count++;
                }

                flag1 &= CGame.inRange(count, runtimeValues[23],
                        runtimeValues[24]);
            }

            if ((flag1) && (runtimeValues[25] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.enemySlotCount; i++) {
                    final GameObject obj = CGame.objects[CGame.enemySlots[i]];
                    if ((obj == null) || (obj.hasFlag(8192)))
                        continue;

                    count++;
                }

                flag1 &= CGame.inRange(count, runtimeValues[25],
                        runtimeValues[26]);
            }

            if (flag1) {

                status = 1;
                onStatusChanged();
                return true;
            }
        }

        // Success is checked first and returns at once, so success wins when both would hold in
        // the same call.
        if (status != 1) {

            // Failure holds when the player has flag 8192 or any enabled failure condition holds;
            // later checks are skipped once one is true.
            boolean flag2 = CGame.player.hasFlag(8192);

            if ((flag2) || (runtimeValues[28] == -1)) ;
            else
                flag2 |= false | CGame.inRange(CGame.unitCount,
                        runtimeValues[28], runtimeValues[29]);

            if (!flag2 && (runtimeValues[30] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.towerSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.towerSlots[i]];
                    if ((obj == null) || (obj.hasFlag(8192)))
                        continue;

                    count++;
                }

                flag2 |= CGame.inRange(count, runtimeValues[30],
                        runtimeValues[31]);
            }

            if (!flag2 && (runtimeValues[32] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.trapSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.trapSlots[i]];
                    if ((obj == null)
                            || (obj.hasFlag(8192)))
                        continue;

                    count++;
                }

                flag2 |= CGame.inRange(count, runtimeValues[32],
                        runtimeValues[33]);
            }

            if (!flag2 && (runtimeValues[34] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.enemySlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.enemySlots[i]];
                    if ((obj == null)
                            || (obj.hasFlag(8192)))
                        continue;

                    count++;
                }

                flag2 |= CGame.inRange(count, runtimeValues[34],
                        runtimeValues[35]);
            }

            if (flag2) {

                status = -1;
                onStatusChanged();
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean isSkippable() {

        return false;
    }

    @Override
    public final boolean isPersistent() {

        return false;
    }

    @Override
    public final void onLeave() {
    }

    @Override
    public final byte[][] getMapData() {
        return null;
    }
}
