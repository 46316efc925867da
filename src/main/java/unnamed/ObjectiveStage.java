/*
 * An objective object that, on each update, checks success and failure conditions taken from its
 * attrs and records the outcome in the static status. onInit copies condition pairs into stats.
 * updateState counts towers, traps and active objects, skipping null slots and objects with status
 * bit 8192, and passes each count with its pair to CGame.inRange. Success is tested first, so if
 * both hold in one update the result is success. Either outcome deactivates the object.
 */
package unnamed;

import game.CGame;

public final class ObjectiveStage extends GameObject {

    /**
     * Shared by all instances, so it holds the result of the latest update: 1 for success, -1 for
     * failure, 0 when neither holds.
     */
    public static byte status;

    @Override
    public final void onInit() {

        // Slots 14..35 are copied or derived from attrs; others start at zero.
        stats = new short[37];

        // The offset shifts by section: stats[i] takes attrs[i+1] here, attrs[i] for the success
        // pairs and attrs[i-1] for the failure pairs.
        stats[14] = attrs[15];
        stats[15] = attrs[16];
        stats[16] = attrs[17];
        stats[17] = attrs[18];

        stats[18] = 0;

        // success conditions
        stats[19] = attrs[19];
        // The second value is attrs[20] * 60000 / CGame.frameMillis; for example, 2 with
        // frameMillis 100 gives 1200, and the short cast wraps results above 32767.
        stats[20] = (short) (attrs[20] * 60000 / CGame.frameMillis);

        stats[21] = attrs[21];
        stats[22] = attrs[22];

        stats[23] = attrs[23];
        stats[24] = attrs[24];

        stats[25] = attrs[25];
        stats[26] = attrs[26];

        stats[27] = 0;

        // failure conditions
        stats[28] = attrs[27];
        // Applies the same scaling to the failure pair's second value.
        stats[29] = (short) (attrs[28] * 60000 / CGame.frameMillis);

        stats[30] = attrs[29];
        stats[31] = attrs[30];

        stats[32] = attrs[31];
        stats[33] = attrs[32];

        stats[34] = attrs[33];
        stats[35] = attrs[34];

        setState((short)16);
    }

    @Override
    public final boolean updateState() {

        status = 0;

        if (status != -1) {

            // A pair whose first value is -1 is disabled. Success starts true only while the
            // player lacks status bit 8192.
            boolean succeeded = !CGame.player.hasStatus(8192);

            // With all four success pairs disabled, the objective can never succeed, though it can
            // still fail.
            if ((stats[19] == -1) && (stats[21] == -1)
                    && (stats[23] == -1) && (stats[25] == -1))
                succeeded = false;

            // Each enabled check ANDs in its range test, so every enabled pair must pass.
            if ((succeeded) && (stats[19] != -1))
                succeeded &= CGame.inRange(CGame.unitCount, stats[19],
                        stats[20]);

            if ((succeeded) && (stats[21] != -1)) {

                int count = 0;
                // Counts occupied tower slots whose object lacks bit 8192; the trap and
                // active-object counts below work the same way.
                for (int i = 0; i < CGame.towerSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.towerSlots[i]];
                    if ((obj == null) || (obj.hasStatus(8192)))
                        continue;

                    count++;
                }

                succeeded &= CGame.inRange(count, stats[21],
                        stats[22]);
            }

            if ((succeeded) && (stats[23] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.trapSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.trapSlots[i]];
                    if ((obj == null) || (obj.hasStatus(8192)))
                        continue;

                    count++;
                }

                succeeded &= CGame.inRange(count, stats[23],
                        stats[24]);
            }

            if ((succeeded) && (stats[25] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.activeObjects; i++) {
                    final GameObject obj = CGame.objects[CGame.activeIds[i]];
                    if ((obj == null) || (obj.hasStatus(8192)))
                        continue;

                    count++;
                }

                succeeded &= CGame.inRange(count, stats[25],
                        stats[26]);
            }

            if (succeeded) {

                status = 1;
                deactivate();
                return true;
            }
        }

        if (status != 1) {

            // Failure starts true if the player has bit 8192, and each enabled failure pair ORs
            // in, so any single match fails the objective.
            boolean failed = CGame.player.hasStatus(8192);

            if ((failed) || (stats[28] == -1)) ;
            else
                failed |= false | CGame.inRange(CGame.unitCount,
                        stats[28], stats[29]);

            if (!failed && (stats[30] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.towerSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.towerSlots[i]];
                    if ((obj == null) || (obj.hasStatus(8192)))
                        continue;

                    count++;
                }

                failed |= CGame.inRange(count, stats[30],
                        stats[31]);
            }

            if (!failed && (stats[32] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.trapSlotCount; i++) {

                    final GameObject obj = CGame.objects[CGame.trapSlots[i]];
                    if ((obj == null)
                            || (obj.hasStatus(8192)))
                        continue;

                    count++;
                }

                failed |= CGame.inRange(count, stats[32],
                        stats[33]);
            }

            if (!failed && (stats[34] != -1)) {

                int count = 0;
                for (int i = 0; i < CGame.activeObjects; i++) {

                    final GameObject obj = CGame.objects[CGame.activeIds[i]];
                    if ((obj == null)
                            || (obj.hasStatus(8192)))
                        continue;

                    count++;
                }

                failed |= CGame.inRange(count, stats[34],
                        stats[35]);
            }

            if (failed) {

                status = -1;
                deactivate();
                return true;
            }
        }

        // Neither outcome held, so the object stays active and is checked again on the next
        // update.
        return false;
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

    @Override
    public final byte[][] getFrameData() {
        return null;
    }
}
