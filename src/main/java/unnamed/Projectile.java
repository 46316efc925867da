/*
 * A shot object spawned in groups from FlyerData shape tables, moved with a velocity and
 * acceleration kept in its stats array. spawnShots creates the objects through CGame.spawnObject
 * and fills stats slots 21 to 28, and onMoveStart, refresh and hasShotFlag read them. Each paint
 * call first runs advanceShot, which despawns a shot outside CGame.viewRect and otherwise moves it
 * or checks whether it has stopped, depending on shot flag 16 and type 8.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends GameObject
{
    @Override
    public final void onIdle() {
        if (super.isStationary()) {
            this.despawn();
        }
    }
    
    /**
     * Clears flags 16 and 8, which spawnShots sets, and sets 8192.
     */
    public final void despawn() {
        super.clearFlag(16);
        super.clearFlag(8);
        super.addFlag(8192);
    }
    
    /**
     * Each entry of the group names a shape group, and every shape in it spawns one object at the
     * owner's position plus the shape offset. A failed spawn stops all remaining shots, not just
     * that one.
     */
    public static final void spawnShots(final short group, final GameObject owner) {
        final short[][] shots = FlyerData.frameShapes[group];
        for (int i = 0; i < shots.length; ++i) {
            final short shapeGroup = shots[i][0];
            final short[][] shapes = FlyerData.frameParts[shapeGroup];
            for (byte j = 0; j < shapes.length; ++j) {
                final short[] shape = shapes[j];
                final short[] spawnData = new short[15];
                spawnData[2] = owner.attrs[2];
                spawnData[0] = 88;
                spawnData[5] = -1;
                spawnData[6] = shape[1];
                spawnData[7] = shape[2];
                spawnData[8] = (short)(shape[9] + owner.attrs[8]);
                spawnData[9] = (short)(shape[10] + owner.attrs[9]);
                final GameObject obj = CGame.spawnObject(spawnData, true);
                if (obj == null) {
                    return;
                }
                // onInit must run first because it creates the 29-slot stats array the following
                // lines write to.
                obj.onInit();
                obj.addFlag(16);
                obj.addFlag(8);
                // shape[4] is in degrees and becomes 256ths by integer division, and shape[5] is
                // the speed. For 90 degrees and speed 8, the x velocity is 0 and the y velocity is
                // 8.
                obj.stats[21] = (short)GameUtils.cosScaled(shape[5], shape[4] * 256 / 360);
                obj.stats[22] = (short)GameUtils.sinScaled(shape[5], shape[4] * 256 / 360);
                // Negated because screen y grows downward, so positive angles move the shot up.
                obj.stats[22] = (short)-obj.stats[22];
                obj.stats[23] = shape[7];
                obj.stats[24] = shape[8];
                obj.stats[25] = owner.attrs[1];
                obj.stats[26] = shapeGroup;
                obj.stats[27] = shape[6];
                obj.stats[28] = shape[11];
            }
        }
    }
    
    @Override
    public final byte[][] getFrameData() {
        return null;
    }
    
    @Override
    public final boolean updateState() {
        return true;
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
        switch (super.attrs[3]) {
            default: {
                super.setFrameIndex(super.attrs[7]);
                break;
            }
            case 8: {
                // Type 8 uses the frame from spawnShots, and -1 keeps the current frame.
                if (super.stats[27] != -1) {
                    super.setFrameIndex(super.stats[27]);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final void onMoveStart() {
        // Position moves by the old velocity before acceleration is added. With velocity 4 and
        // acceleration 1, x moves 4, then 5, then 6.
        super.attrs[8] += super.stats[21];
        super.attrs[9] += super.stats[22];
        super.stats[21] += super.stats[23];
        super.stats[22] += super.stats[24];
    }
    
    @Override
    public final void onInit() {
        super.stats = new short[29];
    }
    
    @Override
    public final void paint(final Graphics g, final int x, final int y) {
        // Movement is tied to painting, and a shot despawned here is still drawn this time.
        this.advanceShot();
        super.paint(g, x, y);
    }
    
    public final boolean hasShotFlag(final int flag) {
        return (super.stats[28] & flag) != 0x0;
    }
    
    public final boolean advanceShot() {
        // rectsIntersect is inclusive, so a shot touching the view edge is kept.
        if (!GameUtils.rectsIntersect(this.getBodyBox(), CGame.viewRect)) {
            this.despawn();
        }
        else if (!this.hasShotFlag(16)) {
            this.onIdle();
            this.onMoveStart();
        }
        else {
            switch (this.attrs[3]) {
                default: {
                    this.onMoveStart();
                    break;
                }
                case 8: {
                    this.onIdle();
                    break;
                }
            }
        }
        return true;
    }
    
    @Override
    public final void onHit() {
    }
}
