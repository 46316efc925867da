package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends GameObject
{
    @Override
    public final void checkExpire() {
        if (super.isFinished()) {
            this.despawn();
        }
    }
    
    public final void despawn() {
        super.clearFlag(16);
        super.clearFlag(8);
        super.setFlag(8192);
    }
    
    public static final void spawnShots(final short group, final GameObject owner) {
        final short[][] shots = FlyerData.frameShapes[group];
        for (int i = 0; i < shots.length; ++i) {
            final short shapeGroup = shots[i][0];
            final short[][] shapes = FlyerData.frameParts[shapeGroup];
            for (byte j = 0; j < shapes.length; ++j) {
                final short[] shape = shapes[j];
                final short[] spawnData = new short[15];
                spawnData[2] = owner.data[2];
                spawnData[0] = 88;
                spawnData[5] = -1;
                spawnData[6] = shape[1];
                spawnData[7] = shape[2];
                spawnData[8] = (short)(shape[9] + owner.data[8]);
                spawnData[9] = (short)(shape[10] + owner.data[9]);
                final GameObject obj = CGame.spawnObject(spawnData, true);
                if (obj == null) {
                    return;
                }
                obj.allocState();
                obj.setFlag(16);
                obj.setFlag(8);
                obj.state[21] = (short)GameUtils.cosScaled(shape[5], shape[4] * 256 / 360);
                obj.state[22] = (short)GameUtils.sinScaled(shape[5], shape[4] * 256 / 360);
                final short[] array = obj.state;
                final int n = 22;
                array[n] = (short)-array[n];
                obj.state[23] = shape[7];
                obj.state[24] = shape[8];
                obj.state[25] = owner.data[1];
                obj.state[26] = shapeGroup;
                obj.state[27] = shape[6];
                obj.state[28] = shape[11];
            }
        }
    }
    
    @Override
    public final byte[][] getFrameTable() {
        return null;
    }
    
    @Override
    public final boolean isProjectile() {
        return true;
    }
    
    @Override
    public final boolean isSolid() {
        return false;
    }
    
    @Override
    public final boolean canBeHit() {
        return false;
    }
    
    @Override
    public final void selectFrame() {
        switch (super.data[3]) {
            default: {
                super.setFrame(super.data[7]);
                break;
            }
            case 8: {
                if (super.state[27] != -1) {
                    super.setFrame(super.state[27]);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final void move() {
        super.data[8] += super.state[21];
        super.data[9] += super.state[22];
        super.state[21] += super.state[23];
        super.state[22] += super.state[24];
    }
    
    @Override
    public final void allocState() {
        super.state = new short[29];
    }
    
    @Override
    public final void render(final Graphics g, final int x, final int y) {
        this.updateBounds();
        super.render(g, x, y);
    }
    
    public final boolean hasFlag(final int flag) {
        return (super.state[28] & flag) != 0x0;
    }
    
    public final boolean updateBounds() {
        if (!GameUtils.rectsIntersect(this.getBounds(), CGame.screenRect)) {
            this.despawn();
        }
        else if (!this.hasFlag(16)) {
            this.checkExpire();
            this.move();
        }
        else {
            switch (this.data[3]) {
                default: {
                    this.move();
                    break;
                }
                case 8: {
                    this.checkExpire();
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
