/*
 * Loads a frame-based sprite from a stream and draws its frames, either cut from one image or from
 * per-frame cropped images. A paletted sprite carries one PNG plus several palettes; setPalette
 * copies the chosen palette into the PNG's palette chunk, recomputes that chunk's CRC, decodes the
 * result and caches one image per palette. buildFrames crops every frame of every palette ahead of
 * time, after which draw can use those crops instead of the full image.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class Sprite {
    /**
     * Two shorts per frame: buildFrames uses them as the crop width and height, and draw passes
     * them to drawRegion.
     */
    private short[] frameRects;
    /**
     * Two shorts per frame: the crop's x and y within the full image.
     */
    private short[] frameOffsets;
    public Image image;
    private byte paletteCount;
    private short paletteSize;
    private byte[] paletteData;
    private short frameCount;
    private boolean hasRects;
    private byte[] pngData;
    /**
     * One decoded image per palette, filled in by setPalette as each palette is first chosen.
     */
    private Image[] paletteImages;
    /**
     * Cropped frames, frameCount per palette, stored at palette * frameCount + frame.
     */
    private Image[] frameImages;
    /**
     * When true, setPalette leaves image null so that draw uses frameImages.
     */
    private boolean keepSource;
    /**
     * -1 means no palette is applied yet, which forces the next setPalette(0) to run.
     */
    private int paletteIndex;
    private static int[] crcTable;

    public static final Sprite read(DataInputStream dis) throws Exception {
        Sprite spr = new Sprite();
        // The frame tables are present only when the first byte is 0.
        spr.hasRects = dis.readByte() == 0;
        spr.frameCount = dis.readShort();
        if (spr.hasRects) {
            spr.frameRects = new short[spr.frameCount * 2];
            for (int i = 0; i < spr.frameCount; ++i) {
                spr.frameRects[i * 2] = dis.readShort();
                spr.frameRects[i * 2 + 1] = dis.readShort();
            }
            spr.frameOffsets = new short[spr.frameCount * 2];
            for (int i2 = 0; i2 < spr.frameCount; ++i2) {
                spr.frameOffsets[i2 * 2] = dis.readShort();
                spr.frameOffsets[i2 * 2 + 1] = dis.readShort();
            }
        }
        spr.paletteCount = dis.readByte();
        spr.paletteImages = new Image[spr.paletteCount];
        spr.paletteSize = dis.readShort();
        // A positive palette size means palettes followed by one PNG; otherwise a single ready
        // image follows.
        if (spr.paletteSize > 0) {
            // All palettes are stored back to back, paletteSize bytes each.
            spr.paletteData = new byte[spr.paletteCount * spr.paletteSize];
            GRAS.read(dis, spr.paletteData);
            int size = dis.readInt();
            spr.pngData = new byte[size];
            GRAS.read(dis, spr.pngData);
            spr.frameImages = new Image[spr.frameCount * spr.paletteCount];
            spr.paletteIndex = -1;
            spr.setPalette(0);
        } else {
            byte[] data = new byte[dis.readInt()];
            GRAS.read(dis, data);
            spr.image = Image.createImage(data, 0, data.length);
        }
        return spr;
    }

    /* 计算 data[offset, offset + length) 的 CRC32，并以大端序写在其后 4 个字节 */
    private static void appendCrc(byte[] data, int offset, int length) {
        // CRC-32 as PNG chunks use it: the register starts at all ones and the result is inverted
        // at the end.
        int crc = -1;
        int end = length + offset;
        if (crcTable == null) {
            Sprite.initCrcTable();
        }
        for (int i = offset; i < end; ++i) {
            crc = crc >>> 8 ^ crcTable[(crc ^ data[i]) & 255];
        }
        int res = crc ^ -1;
        // Writes the CRC big-endian, most significant byte first.
        data[end] = (byte)((res & -16777216) >> 24);
        data[end + 1] = (byte)((res & 16711680) >> 16);
        data[end + 2] = (byte)((res & 65280) >> 8);
        data[end + 3] = (byte)(res & 255);
    }

    /* 用第 paletteNum 套调色板替换 PNG 中 PLTE 块的数据，并重算该块的 CRC */
    private void applyPalette(byte[] png, byte[] palette, int paletteNum, int paletteSize) {
        boolean isPlte = false;
        // Skips the 8-byte PNG signature; each chunk is a 4-byte length, a 4-byte type, the data
        // and a 4-byte CRC, hence the step of length + 12.
        int index = 8;
        while (!isPlte) {
            int chunkLength = (png[index] & 255) << 24;
            chunkLength += (png[index + 1] & 255) << 16;
            chunkLength += (png[index + 2] & 255) << 8;
            chunkLength += png[index + 3] & 255;
            if (png[index + 4] == 80 && png[index + 5] == 76 && png[index + 6] == 84 && png[index + 7] == 69) {
                // Copies chunkLength bytes starting at paletteNum * paletteSize over the chunk
                // data.
                System.arraycopy(palette, paletteNum * paletteSize, png, index + 4 + 4, chunkLength);
                index += 4;
                // The CRC covers the type and the data, so it starts 4 bytes past the chunk start,
                // spans length + 4 bytes and is written right after the data.
                Sprite.appendCrc(png, index, chunkLength += 4);
                isPlte = true;
                continue;
            }
            index += chunkLength + 12;
        }
    }

    private static void initCrcTable() {
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int value = i;
            for (int j = 0; j < 8; ++j) {
                // Builds the table bit by bit for each byte value, using the reflected CRC-32
                // polynomial.
                value = (value & 1) == 1 ? -306674912 ^ value >>> 1 : value >>> 1;
            }
            Sprite.crcTable[i] = value;
        }
    }

    public final int getSrcX(int n) {
        return this.frameRects[n * 2];
    }

    public final int getSrcY(int n) {
        return this.frameRects[n * 2 + 1];
    }

    public final void release() {
        this.frameRects = null;
        this.frameOffsets = null;
        this.pngData = null;
        this.paletteData = null;
        this.paletteImages = null;
        this.frameImages = null;
        this.pngData = null;
        this.paletteData = null;
        this.image = null;
        this.frameImages = null;
    }

    public final void setPalette(int newIndex) {
        // Does nothing for a non-paletted sprite or when the index is already applied.
        if (this.paletteSize > 0 && newIndex != this.paletteIndex) {
            if (newIndex < 0 || newIndex >= this.paletteCount) {
                throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
            }
            if (newIndex != this.paletteIndex) {
                this.paletteIndex = newIndex;
                // The image is cleared first; when keepSource is true it stays null.
                this.image = null;
                if (!this.keepSource) {
                    if (this.paletteImages[this.paletteIndex] == null) {
                        int i;
                        this.applyPalette(this.pngData, this.paletteData, this.paletteIndex, this.paletteSize);
                        this.image = this.paletteImages[this.paletteIndex] = Image.createImage(this.pngData, 0, this.pngData.length);
                        // Counts the cached palettes; once every palette is decoded, the PNG and
                        // palette bytes are no longer needed and are dropped.
                        for (i = 0; i < this.paletteCount && this.paletteImages[i] != null; ++i) {
                        }
                        if (i >= this.paletteCount) {
                            this.paletteData = null;
                            this.pngData = null;
                        }
                    } else {
                        this.image = this.paletteImages[this.paletteIndex];
                    }
                }
            }
        }
    }

    public final void shareFrom(Sprite sprite, int paletteIndex) {
        // Only a sprite without its own frame tables borrows the other sprite's arrays; both then
        // refer to the same arrays.
        if (!this.hasRects) {
            this.frameRects = sprite.frameRects;
            this.frameOffsets = sprite.frameOffsets;
            this.setPalette(paletteIndex);
        }
    }

    public final void draw(Graphics g, int frameIndex, int screenX, int screenY, int alignment, int orientation) {
        int srcX = this.frameRects[frameIndex * 2];
        int srcY = this.frameRects[frameIndex * 2 + 1];
        // A null image means the pre-cropped frame for the current palette is drawn, which needs
        // buildFrames to have run.
        if (this.image == null) {
            CGame.drawRegion(g, this.frameImages[this.frameCount * this.paletteIndex + frameIndex], 0, 0, srcX, srcY, screenX, screenY, alignment, orientation);
        } else {
            int offsetX = this.frameOffsets[frameIndex * 2];
            int offsetY = this.frameOffsets[frameIndex * 2 + 1];
            CGame.drawRegion(g, this.image, offsetX, offsetY, srcX, srcY, screenX, screenY, alignment, orientation);
        }
    }

    public final Image[] buildFrames(boolean keepOriginal) {
        int idx = 0;
        for (int i = 0; i < this.paletteCount; ++i) {
            // Selects each palette in turn to get its full image, so keepSource must still be
            // false at this point.
            this.setPalette(i);
            for (int j = 0; j < this.frameCount; ++j) {
                int offsetX = this.frameOffsets[j * 2];
                int offsetY = this.frameOffsets[j * 2 + 1];
                int w = this.frameRects[j * 2];
                int h = this.frameRects[j * 2 + 1];
                // Stored at palette * frameCount + frame, the index draw reads.
                this.frameImages[idx] = Image.createImage(this.image, offsetX, offsetY, w, h, 0);
                ++idx;
            }
        }
        this.keepSource = keepOriginal;
        // With the flag true the sources are dropped, and setPalette below leaves image null, so
        // draw uses the crops.
        if (keepOriginal) {
            this.frameOffsets = null;
            this.paletteData = null;
            this.pngData = null;
            this.paletteImages = null;
            this.image = null;
        }
        // Resetting to -1 stops setPalette(0) from being skipped as an unchanged index, so palette
        // 0 ends up selected.
        this.paletteIndex = -1;
        this.setPalette(0);
        return this.frameImages;
    }
}
