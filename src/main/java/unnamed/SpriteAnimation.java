/*
 * Holds a parsed animation set and draws it through a static Sprite array that every instance
 * shares. read fills all tables in stream order, and setFrames must supply the sprites before any
 * paint. Each animation owns a run of two-short entries in frameData that name a frame and its
 * timing. A frame is drawn as a run of placements, each naming a module that resolves to a sprite
 * and a frame within it. Two kinds of short array travel through the calls: per-part state that
 * picks alternate sprites, and playback state {frame index, tick} moved on by advance.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class SpriteAnimation {
    /**
     * Indexed by the sprite ids held in partSpriteIds, alternateSpriteIds and activeSpriteIds.
     */
    private static Sprite[] sprites;
    /**
     * Both four-short rect buffers are allocated once in the static block and returned by
     * getColorData, so each call overwrites the rect a caller got from the previous call of the
     * same type.
     */
    private static short[] secondaryRectBuffer;
    private static short[] primaryRectBuffer;

    public short partCount;
    public byte frameCounts[];
    /**
     * Each int packs a sprite id in the high 16 bits and a frame index within that sprite in the
     * low 16 bits.
     */
    private int[] modules;
    /**
     * Indexed by animation, each value is the short index in frameData where that animation's
     * entries start; animationCount + 1 values are read.
     */
    public short partOffsets[];
    private short[][] partData;
    public short animationCount;
    /**
     * Two unsigned byte indexes per frame: the first into primaryRects, the second into
     * secondaryRects.
     */
    private byte[] frameRects;
    /**
     * Bits 18-27 hold the module index, 9-17 a signed x, 0-8 a signed y and 28-30 the flip mode.
     */
    private int[] placements;
    /**
     * Two shorts per entry: the first holds the frame index in bits 0-9 and the duration in bits
     * 10-14; the second holds flags, blend mode, alpha and priority nibbles from low to high.
     */
    public short frameData[];
    private short[][] alternateSpriteIds;
    private short moduleCount;
    private byte[] frameModuleCounts;
    private short frameCount;
    private byte[] animationBoxes;
    private short placementCount;
    /**
     * Five bytes per box; the getters read the first four as signed bytes.
     */
    private byte[] boxes;
    /**
     * Sprite id drawn for each part; starts equal to partSpriteIds and is rewritten on every
     * paint.
     */
    private short[] activeSpriteIds;
    private short frameDataCount;
    /**
     * All-zero per-part state, meaning base sprites with frame 0; built by getStateCopy.
     */
    private short[] defaultState;
    private short primaryRectCount;
    private short[] partSpriteIds;
    private short secondaryRectCount;
    /**
     * First placement index of each frame; frameCount + 1 values are read.
     */
    private short[] frameModuleStarts;
    private short boxCount;
    private short[] primaryRects;
    private short[] secondaryRects;

    /**
     * Fields are read in a fixed order with no markers, so the stream layout and this order must
     * change together; every count is a signed short except the per-part alternate count, which is
     * a byte.
     */
    public static final SpriteAnimation read(DataInputStream dis) throws Exception {
        final SpriteAnimation anim = new SpriteAnimation();

        anim.partCount = dis.readShort();
        anim.partSpriteIds = new short[anim.partCount];
        anim.activeSpriteIds = new short[anim.partCount];
        anim.partData = new short[anim.partCount][];
        anim.alternateSpriteIds = new short[anim.partCount][];
        for (int i = 0; i < anim.partCount; ++i) {
            anim.partSpriteIds[i] = dis.readShort(); // part ID
            anim.activeSpriteIds[i] = anim.partSpriteIds[i];
        }

        short partFrameCount = 0;
        for (int i = 0; i < anim.partCount; ++i) {
            partFrameCount = dis.readShort();
            anim.partData[i] = new short[partFrameCount];
            for (int j = 0; j < partFrameCount; ++j) {
                anim.partData[i][j] = dis.readShort();
            }
        }

        byte keepCount = 0;
        for (int i = 0; i < anim.partCount; ++i) {
            keepCount = dis.readByte();
            anim.alternateSpriteIds[i] = new short[keepCount];
            for (int j = 0; j < keepCount; ++j) {
                anim.alternateSpriteIds[i][j] = dis.readShort();
            }
        }


        anim.moduleCount = dis.readShort();
        anim.modules = new int[anim.moduleCount];
        for (int i = 0; i < anim.moduleCount; ++i) {
            anim.modules[i] = dis.readInt();
        }


        anim.frameCount = dis.readShort();
        anim.frameRects = new byte[anim.frameCount << 1];
        GRAS.read(dis, anim.frameRects);

        anim.frameModuleCounts = new byte[anim.frameCount];
        GRAS.read(dis, anim.frameModuleCounts);

        anim.frameModuleStarts = new short[anim.frameCount + 1];
        for (int i = 0; i < anim.frameModuleStarts.length; ++i) anim.frameModuleStarts[i] = dis.readShort();

        anim.placementCount = dis.readShort();
        anim.placements = new int[anim.placementCount];
        for (int i = 0; i < anim.placementCount; ++i) {
            anim.placements[i] = dis.readInt();
        }

        anim.animationCount = dis.readShort(); // entry count
        anim.animationBoxes = new byte[anim.animationCount];
        GRAS.read(dis, anim.animationBoxes);
        anim.frameCounts = new byte[anim.animationCount];
        GRAS.read(dis, anim.frameCounts);

        anim.partOffsets = new short[anim.animationCount + 1];
        for (int i = 0; i < anim.partOffsets.length; ++i) anim.partOffsets[i] = dis.readShort();

        anim.frameDataCount = dis.readShort();

        anim.frameData = new short[anim.frameDataCount << 1];
        for (int i = 0; i < anim.frameData.length; ++i) anim.frameData[i] = dis.readShort();

        anim.primaryRectCount = dis.readShort();
        anim.secondaryRectCount = dis.readShort();

        anim.primaryRects = new short[anim.primaryRectCount << 2];
        anim.secondaryRects = new short[anim.secondaryRectCount << 2];
        for (int i = 0; i < anim.primaryRects.length; ++i) anim.primaryRects[i] = dis.readShort();
        for (int i = 0; i < anim.secondaryRects.length; ++i) anim.secondaryRects[i] = dis.readShort();

        anim.boxCount = dis.readShort();
        anim.boxes = new byte[anim.boxCount * 5];

        GRAS.read(dis, anim.boxes);

        anim.getStateCopy();

        return anim;
    }

    /**
     * The id must appear in partSpriteIds; the match position selects the sprite currently active
     * for that part.
     */
    private Sprite findSprite(int i) {
        int j = 0;
        while (j < this.partCount && this.partSpriteIds[j] != i) {
            ++j;
        }
        return SpriteAnimation.sprites[this.activeSpriteIds[j]];
    }

    public static final void setFrames(Sprite[] images) {
        SpriteAnimation.sprites = images;
    }

    public static final Sprite[] getFrames() {
        return SpriteAnimation.sprites;
    }

    public final int getFrameCount(int i) {
        return this.frameCounts[i];
    }

    public final int getFlags(int i, int j) {
        return this.frameData[this.partOffsets[i] + (j << 1) + 1] & 0xF;
    }

    /**
     * Sums the durations of the frames before state[0], then adds the ticks spent in the current
     * one; durations 3, 2 and 4 with state {2,1} give 3 + 2 + 1 = 6.
     */
    public final int getElapsedBefore(int i, short[] state) {
        int value, k;
        value = 0;
        k = 0;
        for (; k < state[0]; ++k) {
            value += this.frameData[this.partOffsets[i] + (k << 1)] >> 10 & 0x1F;
        }

        return value + state[1];
    }

    /**
     * Drops the frame and drawing tables; afterwards painting and the frame getters throw
     * NullPointerException, while markUsed still works because part ids are kept.
     */
    public final void release() {
        this.modules = null;
        this.frameRects = null;
        this.frameModuleCounts = null;
        this.placements = null;
        this.animationBoxes = null;
        
        frameCounts = null;
        frameData = null;
        primaryRects = null;
        secondaryRects = null;
        boxes = null;
    }

    public final void paint(Graphics g, int animStart, int animEnd, int posx, int posy, boolean reflect) {
        this.paint(g, animStart, animEnd, posx, posy, reflect, this.defaultState);
    }

    /**
     * animStart is passed on as the animation index and animEnd as the frame within it. For each
     * part, the high byte of state[i] picks the sprite (0 the base, k the alternate k-1) and the
     * low byte a frame for shareFrom, so 0x0203 picks the second alternate with frame 3. state
     * must hold at least partCount entries.
     */
    public final void paint(Graphics g, int animStart, int animEnd, int posx, int posy, boolean reflect, short[] state) {
        if (state == null) {
            state = this.defaultState;
        }
        for (int i = 0; i < this.partCount; ++i) {
            final int part = state[i] >> 8 & 0xFF;
            
            short[] active = this.activeSpriteIds;
            final int frame = state[i] & 0xFF;

            short n;
            if (part == 0) {
                n = this.partSpriteIds[i];
            } else {
                n = this.alternateSpriteIds[i][part - 1];
            }
            
            // Written before drawFrame, because findSprite reads activeSpriteIds to resolve each
            // module's sprite.
            active[i] = n;
            SpriteAnimation.sprites[this.activeSpriteIds[i]].shareFrom(SpriteAnimation.sprites[this.partSpriteIds[i]], frame);
        }
        
        this.drawFrame(g, animStart, animEnd, posx, posy, reflect);
    }
    
    /**
     * state here is playback state: animation i is drawn at frame state[0] with the default part
     * state, then moved on by one tick.
     */
    public final void paintAndAdvance(Graphics g, int i, short[] state, int posx, int posy, boolean reflect) {
    	this.paint(g, i, state[0], posx, posy, reflect, this.defaultState);
    	this.advance((short) i, state);
    }
    
    /**
     * Draws without advancing, using texturePack as per-part state; a null texturePack falls back
     * to defaultState.
     */
    public final void paintState(Graphics g, int i, short[] state, int posx, int posy, boolean reflect, short[] texturePack) {
    	this.paint(g, i, state[0], posx, posy, reflect, texturePack);
    }

    /**
     * With durations 3 then 2, {0,2} becomes {1,0} and {1,1} wraps to {0,0}. A duration of 0 moves
     * on at every call. An out-of-range index is caught and printed, with state[1] already
     * incremented.
     */
    public final void advance(short i, short[] state) {
        try {
            ++state[1];

            if (state[1] >= (frameData[this.partOffsets[i] + (state[0] << 1)] >> 10 & 0x1F)) {
                state[1] = 0;
                ++state[0];

                if (state[0] >= this.frameCounts[i]) {
                    state[0] = 0;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one bit per referenced sprite id in a bitset of 64-bit words, so id 70 sets bit 6 of
     * used[1]; used must be long enough for the largest id.
     */
    public final void markUsed(long[] used) {
        for (int i = 0; i < this.partSpriteIds.length; ++i) {
            used[this.partSpriteIds[i] / 64] |= 1L << this.partSpriteIds[i] % 64;
            for (int j = 0; j < this.alternateSpriteIds[i].length; ++j) {
                used[this.alternateSpriteIds[i][j] / 64] |= 1L << this.alternateSpriteIds[i][j] % 64;
            }
        }
    }

    /**
     * True when the entry's second short is non-zero; any exception while indexing, such as a
     * frame past the end, gives false.
     */
    public final boolean hasFrame(int i, int j) {
        short n = 0;
        try {
            n = this.frameData[this.partOffsets[i] + (j << 1) + 1];
        } catch (Exception ex) {
        }
        boolean b = false;
        if (n != 0) {
            b = true;
        }
        return b;
    }

    /**
     * A fresh copy lets callers change their state without touching defaultState.
     */
    public final short[] getStateCopy() {
    	if (defaultState == null) {
            defaultState = new short[partCount];
    	}
        final short copy[] = new short[partCount];
        System.arraycopy(defaultState, 0, copy, 0, partCount);
        return copy;
    }

    /**
     * Type 1 takes the frame's first frameRects byte as a rect index into primaryRects, type 2 the
     * second byte into secondaryRects, each rect being four shorts; any other type returns null.
     */
    public final short[] getColorData(byte type, int i, int j) {
        final int soi = this.frameData[this.partOffsets[i] + (j << 1)] >> 0 & 1023;
        short rect[];
        
        switch (type) {
        case 1:
            System.arraycopy(this.primaryRects, (this.frameRects[soi << 1] & 0xFF) << 2, SpriteAnimation.primaryRectBuffer, 0, 4);
            rect = SpriteAnimation.primaryRectBuffer;
        	break;
        case 2:
            System.arraycopy(this.secondaryRects, (this.frameRects[(soi << 1) + 1] & 0xFF) << 2, SpriteAnimation.secondaryRectBuffer, 0, 4);
            rect = SpriteAnimation.secondaryRectBuffer;
        	break;
        default:
        	rect = null;
        }
        
        return rect;
    }

    /**
     * The box getters use animationBoxes[i] as the box index and return bytes 0 to 3 of that box,
     * each between -128 and 127.
     */
    public final int getOffsetX(int i) {
        return this.boxes[this.animationBoxes[i] * 5];
    }
    
	public final int getBlendMode(final int partOffset, final int frameOffset) {
		return (this.frameData[this.partOffsets[partOffset]+(frameOffset<<1)+1] & 240) >> 4;
	}
    
    /**
     * Finds the frame of entry j in animation i, then draws each of its placements at posx and
     * posy plus the placement offset.
     */
    public final void drawFrame(Graphics g, int i, int j, int posx, int posy, boolean reflect) {
        final int soi = this.frameData[this.partOffsets[i] + (j << 1)] >> 0 & 1023;
        
        for (int j2 = 0; j2 < this.frameModuleCounts[soi]; ++j2) {
            final int n = this.frameModuleStarts[soi] + j2;

            // Each placement packs module index, x, y and flip mode
            final int soii = this.placements[n] >> 18 & 1023;
            int shx = this.placements[n] >> 9 & 511;
            int shy = this.placements[n] & 511;
            byte flipMod = (byte) (this.placements[n] >> 28 & 7);

            // Sign-extends the 9-bit offsets, so 0x1F6 (502) becomes -10 and offsets span -256 to
            // 255.
            if ((shx & 0x100) != 0x0) shx |= 0xFFFFFE00;
            if ((shy & 0x100) != 0x0) shy |= 0xFFFFFE00;

            final int sidxw = this.modules[soii] >> 16 & 65535;
            final int sofy = this.modules[soii] & 65535;

            final Sprite spr = this.findSprite(sidxw);

            int softMod;

            // Reflection mirrors both the flip mode and the x offset around the anchor.
            if (reflect) {

            	softMod = flipMod;

				// Swaps each mode with its mirror.
				if (flipMod == 0) softMod = 4;
				else if (flipMod == 4) softMod = 0;
				else if (flipMod == 2) softMod = 5;
				else if (flipMod == 5) softMod = 2;
				else if (flipMod == 1) softMod = 6;
				else if (flipMod == 3) softMod = 7;
				else if (flipMod == 6) softMod = 1;
				else if (flipMod == 7) softMod = 3;

				flipMod = (byte) softMod;

                // The modes turned by 90 or 270 degrees are as wide as the frame is high.
                if (flipMod == 1 || flipMod == 3 || flipMod == 6 || flipMod == 7) {
                    shx = -shx - spr.getSrcY(sofy);
                }
                else {
                    // shx 10 with getSrcX 24 becomes -34.
                    shx = -shx - spr.getSrcX(sofy);
                }
            }

            spr.draw(g, sofy, posx + shx, posy + shy, 0x14, flipMod);
        }
    }
    
    public final int getOffsetY(int i) {
        return this.boxes[this.animationBoxes[i] * 5 + 1];
    }

    public final int getAlpha(int i, int j) {
        return (this.frameData[this.partOffsets[i] + (j << 1) + 1] & 0xF00) >> 8;
    }

    public final int getWidth(int i) {
        return this.boxes[this.animationBoxes[i] * 5 + 2];
    }
    
    public final int getPriority(int i, int j) {
        return (this.frameData[this.partOffsets[i] + (j << 1) + 1] & 0xF000) >> 12;
    }

    public final int getHeight(int i) {
        return this.boxes[this.animationBoxes[i] * 5 + 3];
    }

    /**
     * Five bits, so 0 to 31 calls of advance.
     */
    public final int getDuration(int i, int j) {
        return this.frameData[this.partOffsets[i] + (j << 1)] >> 10 & 0x1F;
    }

    /**
     * Durations 3, 2 and 4 give 9.
     */
    public final int getTotalDuration(int i) {
        int n, j;
        for (n = 0, j = 0; j < this.frameCounts[i]; ++j) {
            n += this.frameData[this.partOffsets[i] + (j << 1)] >> 10 & 0x1F;
        }
        return n;
    }

    static {
        SpriteAnimation.secondaryRectBuffer = new short[4];
        SpriteAnimation.primaryRectBuffer = new short[4];
    }
}
