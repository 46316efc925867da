/*
 * Holds one tile map at a time: loadMap reads a map's ground, object and collision layers, the
 * animation and cycle tables they index and the sprites they need from a packed resource,
 * releasing sprites the previous map used. Tiles resolve through index pairs to a sprite and frame
 * and are drawn into a wrap-around off-screen buffer or straight to the screen. updateView keeps
 * the buffer filled for the current window, rendering only newly exposed rows and columns, and
 * drawView copies the visible 400x240 region from it in up to four clipped pieces. The buffer and
 * loaded sprites are static and shared.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

public final class TileMap {

    /**
     * Wrap-around image of rendered tiles: level pixel (x, y) sits at (x mod bufferWidth, y mod
     * bufferHeight). Dropped while tiles are drawn directly; createBuffer recreates it when null.
     */
    public static Image mapBuffer;

    /**
     * Bit i % 64 of long i / 64 is set while sprite i is loaded in tileSprites; allocated on the
     * first loadMap, e.g. 100 sprites give 2 longs.
     */
    public static long[] dirtyBits;

    public static Sprite[] tileSprites;

    public static int screenWidth;

    public static int screenHeight;

    private static byte cellWidth;

    private static int bufferWidth;

    private static byte cellHeight;

    private static int bufferHeight;

    /**
     * Inclusive tile range last rendered into mapBuffer, so updateView can render only the
     * difference after a move.
     */
    private static int viewStartX;

    private static int viewEndX;

    private static int viewStartY;

    private static int viewEndY;

    private static Image cachedImage = null;

    /**
     * When set, direct drawing skips ground tiles, buffer filling skips object tiles, and
     * positions are rescaled to the screenWidth x screenHeight virtual view.
     */
    public static boolean scaleTiles = true;

    public static boolean enabled = true;

    public static byte groundLayer = 0;

    public static byte objectLayer = 1;

    public byte tileWidth;

    public int levelWidth;

    public short mapWidth;

    /**
     * One byte per cell, row-major (row * mapCols + col), read unsigned as an index into
     * animFrameData pairs; the byte 0xFF (-1) marks an empty cell. objectTiles is laid out the
     * same way over cycleData.
     */
    private byte[] groundTiles;

    private short[] animIds;

    public byte tileHeight;

    public int levelHeight;

    public short mapHeight;

    private byte[] objectTiles;

    private short[] cycleIds;

    private short[][] animSequences;

    /**
     * Collision layer: value 0x0F blocks, and values 1 and 0x0F count as special in the pixel
     * queries.
     */
    private byte[] collisionTiles;

    private short[][] cycleSequences;

    private byte[] overlayTiles;

    private byte animCount;

    private int mapCols;

    /**
     * Pairs of sprite id and frame; an animFrameData pair holds an index into these pairs and a
     * transform byte. cycleSprites and cycleData do the same for objects.
     */
    private byte[] animFrames;

    private byte cycleCount;

    private int mapRows;

    private byte[] animFrameData;

    private byte[] cycleSprites;

    private byte[] cycleData;

    private static Graphics bufferGraphics;

    /**
     * Set by updateDrawState; drawMapRegion then also draws the backdrop under the tiles.
     */
    private boolean menuScreen = false;

    /**
     * Spacing between the three copies of each scrolling strip, which start at 0, -240 and -480.
     */
    public short scrollSpan = 240;

    // Scroll offsets of the two scrolling layers, three copies each
    public short[][] scrollOffsets = {
            { 0, (short) -scrollSpan, (short) (scrollSpan * -2) },
            { 0, (short) -scrollSpan, (short) (scrollSpan * -2) } };

    public boolean usesClipping = false;

    private void setLayerValue(byte layer, byte tileIndex, int col) {
        switch (layer) {
        case 0:
            groundTiles[col] = tileIndex;
            break;
        case 1:
            objectTiles[col] = tileIndex;
            break;
        case 2:
            collisionTiles[col] = tileIndex;
            break;
        case 3:
            overlayTiles[col] = tileIndex;
            break;
        }
    }

    /**
     * Display flag 2 or 4 turns on scaling with a 464 x 320 virtual view; otherwise scaling is off
     * and the view size keeps its previous value.
     */
    public static final void applyScreenMode(int mode) {
        if (hasFlag((byte) 2) || hasFlag((byte) 4)) {
            scaleTiles = true;
            screenWidth = 464;
            screenHeight = 320;
        } else {
            scaleTiles = false;
        }
    }

    /**
     * Bypass path: a scrolling scene draws the moving strips instead of the map, a menu screen
     * adds the backdrop under the tiles, and both drop mapBuffer; otherwise ground and objects are
     * drawn at the given cell and offset.
     */
    private void drawMapRegion(Graphics g, int nCol, int nRow, int x, int y) {
        if (CGame.scrollingScene) {
            drawScrollers(g);
            mapBuffer = null;
        } else if (menuScreen) {
            drawTileLayers(g, nCol, nRow, x, y, true, true, true);
            mapBuffer = null;
        } else {
            drawTileLayers(g, nCol, nRow, x, y, true, true, false);
        }
    }

    /**
     * Copies a w x h rectangle at (x1, y1) in mapBuffer to (destX, destY) by clipping to the
     * destination and offsetting the whole image, then resets the clip to the full screen.
     */
    private void drawClipped(Graphics g, int x1, int y1, int w, int h, int destX,
            int destY) {
        if (CGame.scrollingScene) {
            drawScrollers(g);
            mapBuffer = null;
        } else {
            g.setClip(destX, destY, w, h);
            g.drawImage(mapBuffer, destX - x1, destY - y1, 0x14);
            g.setClip(0, 0, 400, 240);
        }
    }

    /**
     * tile_ax and tile_ay are subtracted from every tile position so the view can start partway
     * into cell (tile_x, tile_y); the backdrop is drawn before any tile so tiles cover it.
     */
    private void drawTileLayers(Graphics g2d, int tile_x, int tile_y, int tile_ax,
            int tile_ay, boolean foreground, boolean background,
            boolean backdrop) {
        // Screen size rounded up to whole tiles: with 32-pixel tiles 240 becomes 8 * 32 = 256, so
        // endrow is tile_y + 8 and the inclusive loop covers 9 rows.
        int newHeight = 240 % tileHeight == 0 ? 240
                : (240 / tileHeight + 1) * tileHeight;
        int newWidth = 400 % tileWidth == 0 ? 400
                : (400 / tileWidth + 1) * tileWidth;
        // The pixel size in whole tiles, plus the row and column that a partly scrolled view shows.
        int endrow = tile_y + newHeight / tileHeight;
        int endcol = tile_x + newWidth / tileWidth;

        if (backdrop) {
            cachedImage = CGame.drawScrollingLayer(g2d, cachedImage, "metro", (short) 0, 0x12,
                    0, 0x14);
        }

        for (int row = tile_y; row <= endrow; row++) {
            if (row < 0)
                continue;

            if (row >= mapRows)
                return; // end of level

            for (int col = tile_x; col <= endcol; col++) {
                if (col < 0)
                    continue;

                if (col >= mapCols)
                    break; // end of row

                // pixel position on screen
                int nFrameX = (col - tile_x) * tileWidth - tile_ax;
                int nFrameY = (row - tile_y) * tileHeight - tile_ay;

                if (background) {
                    // Bytes other than -1 are made unsigned, so 0xFF stays the empty marker and
                    // 0x80 to 0xFE become 128 to 254.
                    int nIndex = groundTiles[row * mapCols + col];
                    if (nIndex != -1) {
                        nIndex &= 0xFF; // treat as unsigned
                    }

                    if (!scaleTiles) {
                        // Render
                        if (nIndex > -1) {

                            // The cell's animFrameData pair gives an animFrames entry and a
                            // transform; that entry gives the sprite and frame, drawn with anchor
                            // 0x14, TOP | LEFT.
                            int nAnim = animFrameData[nIndex << 1] & 0xFF;
                            byte nTransform = animFrameData[(nIndex << 1) + 1];
                            int tileInfo = nAnim << 1;

                            byte spriteknt = animFrames[tileInfo];
                            int spriteaf = animFrames[tileInfo + 1] & 0xFF;

                            tileSprites[spriteknt].draw(g2d, spriteaf,
                                    nFrameX, nFrameY, 0x14, nTransform);
                        }
                    }
                }

                if (foreground) {
                    int nIndex = objectTiles[(row * mapCols) + col];
                    if (nIndex != -1) {
                        nIndex &= 255;
                    }

                    if (nIndex > -1) {
                        int knt = cycleData[nIndex << 1] & 255;

                        byte dlt = cycleData[(nIndex << 1) + 1];
                        int spriteknt = cycleSprites[knt << 1];
                        int spriteaf = cycleSprites[(knt << 1) + 1] & 0xFF;

                        tileSprites[spriteknt].draw(g2d, spriteaf,
                                nFrameX, nFrameY, 0x14, dlt);
                    }
                }
            }
        }
    }

    public static final boolean hasFlag(byte nFlag) {
        return (CGame.displayFlags & nFlag) != 0;
    }

    /**
     * Tiles to span the screen, rounded up, plus one: 16-pixel tiles give 25 + 1 = 26 across,
     * 24-pixel tiles 16 + 1 + 1 = 18.
     */
    private void computeCellSize() {
        cellWidth = (byte) (400 / tileWidth);
        cellHeight = (byte) (240 / tileHeight);

        if (400 % tileWidth != 0) {
            cellWidth++;
        }

        if (240 % tileHeight != 0) {
            cellHeight++;
        }

        cellWidth++;
        cellHeight++;

        createBuffer();
    }

    /**
     * Leaves spare tiles beyond the screen for rendering ahead of the view: 16-pixel tiles give
     * 416 x 272, 24 x 32 tiles give 18 * 24 = 432 by 9 * 32 = 288. An existing buffer of the same
     * size is kept with its contents.
     */
    private void createBuffer() {
        int curBufferWidth = 400 % tileWidth == 0 ? (400 + tileWidth)
                : ((400 / tileWidth + 2) * tileWidth);
        int curBufferHeight = 240 % tileHeight == 0 ? (240 + tileHeight * 2)
                : ((240 / tileHeight + 2) * tileHeight);

        // A new buffer is made when either dimension changes or none exists.
        if (((curBufferWidth != bufferWidth || curBufferHeight != bufferHeight) || (mapBuffer == null))) {
            bufferWidth = curBufferWidth;
            bufferHeight = curBufferHeight;
            mapBuffer = Image.createImage(bufferWidth, bufferHeight);
            initBufferGraphics();
        }
    }

    /**
     * A scrolling scene or game state 9, 10, 11 or 0x21 bypasses and drops the buffer; other
     * states copy from it. createBuffer at the end of loadMap still recreates a null buffer.
     */
    private void updateDrawState() {
        if (CGame.scrollingScene) {
            usesClipping = false;
            mapBuffer = null;
        } else if (CGame.gameState == 9 || CGame.gameState == 10 || CGame.gameState == 11
                || CGame.gameState == 0x21) {
            menuScreen = true;
            usesClipping = false;
            mapBuffer = null;
        } else {
            menuScreen = false;
            usesClipping = true;
        }
    }

    /**
     * Only the ground layer is returned unsigned, so an empty ground cell reads 255 while other
     * layers return signed bytes; an unknown layer returns -1.
     */
    public final int getTile(byte layer, int i) {
        int nIndex = -1;
        switch (layer) {
        case 0:
            nIndex = groundTiles[i] & 0xFF;
            break;
        case 1:
            nIndex = objectTiles[i];
            break;
        case 2:
            nIndex = collisionTiles[i];
            break;
        case 3:
            nIndex = overlayTiles[i];
            break;
        }
        return nIndex;
    }

    /**
     * Row is tile_y / tileWidth and column tile_x / tileHeight; with 16-pixel tiles and 40
     * columns, (50, 35) gives 2 * 40 + 3 = 83. setTileAt and the two tile tests use the same
     * conversion.
     */
    public final int getTileAt(byte layer, int tile_x, int tile_y) {
        return getTile(layer, (tile_y / tileWidth) * mapCols + (tile_x / tileHeight));
    }

    public final short setTileAt(byte layer, int tile_x, int tile_y, byte value) {
        int col = (tile_y / tileWidth) * mapCols + (tile_x / tileHeight);
        setLayerValue(layer, value, col);
        return (short) col;
    }

    /**
     * Keeps sprites, buffer and sizes; loadMap must run again before any tile query or draw, which
     * would read the null arrays.
     */
    public final void releaseData() {
        groundTiles = null;
        objectTiles = null;
        collisionTiles = null;
        overlayTiles = null;

        animIds = null;
        animSequences = null;
        animFrames = null;
        animFrameData = null;

        cycleIds = null;
        cycleSequences = null;
        cycleSprites = null;
        cycleData = null;
    }

    /**
     * Each clamped cell is drawn at its level pixel position modulo the buffer size, over what is
     * already there; empty cells are not cleared.
     */
    public final void renderRegion(int col, int row, int endCol, int endRow) {
        int nIndex = 0;

        // clamp bounds
        if (col < 0)
            col = 0;

        if (row < 0)
            row = 0;

        if (endCol >= mapCols)
            endCol = mapCols - 1;

        if (endRow >= mapRows)
            endRow = mapRows - 1;

        // compute buffer offset
        int bufferY = (tileHeight * row) % bufferHeight;
        // With 16-pixel tiles and a 272-pixel buffer, row 20 starts at 320 % 272 = 48; later rows
        // add tileHeight and wrap by subtraction.
        for (; row <= endRow; row++) {
            int bufferX = (tileWidth * col) % bufferWidth;

            for (int nCol = col; nCol <= endCol; nCol++) {
                // Render layers
                for (int layer = 0; layer < 3; layer++) {
                    int nOffset = (mapCols * row) + nCol;

                    // Layer 2 matches neither number, so nIndex keeps the object value and no
                    // branch below draws it.
                    if (layer == groundLayer) {
                        nIndex = groundTiles[nOffset];
                        if (nIndex < -1) {
                            nIndex &= 255;
                        }
                    } else if (layer == objectLayer) {
                        nIndex = objectTiles[nOffset];
                        if (nIndex < -1) {
                            nIndex &= 255;
                        }
                    }

                    if (nIndex >= 0) {
                        if (layer == 0) {
                            // Render
                            try {
                                int animIndexInto = animFrameData[nIndex << 1] & 0xFF;
                                byte dlt = animFrameData[(nIndex << 1) + 1];

                                byte knt = animFrames[(animIndexInto << 1)];
                                byte af = animFrames[(animIndexInto << 1) + 1];

                                tileSprites[knt].draw(bufferGraphics,
                                        (af & 0xFF), bufferX, bufferY, 0x14, dlt);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (layer == 1) {
                            if (!scaleTiles) {
                                int cycleIndexInto = cycleData[nIndex << 1] & 0xFF;
                                byte dlt = cycleData[(nIndex << 1) + 1];

                                byte knt = cycleSprites[(cycleIndexInto << 1)];
                                int af = (cycleSprites[(cycleIndexInto << 1) + 1]) & 0xFF;

                                tileSprites[knt].draw(bufferGraphics, af,
                                        bufferX, bufferY, 0x14, dlt);
                            }
                        }
                    }
                }

                // Place separate frames adjacent to each other
                bufferX += tileWidth;
                if (bufferX >= bufferWidth)
                    bufferX -= bufferWidth;
            }

            // Place separate frames under each other
            bufferY += tileHeight;
            if (bufferY >= bufferHeight)
                bufferY -= bufferHeight;
        }
    }

    /**
     * With redraw the whole window is rendered; otherwise only columns and rows that entered since
     * the last call. While scaling, a level 1600 wide and posX 600 map to (464 - 400) * 600 / 1200
     * = 32.
     */
    public final void updateView(int posX, int posY, boolean redraw) {
        if ((scaleTiles) && (levelWidth - 400 != 0)) {

            posX = ((screenWidth - 400) * posX)
                    / (levelWidth - 400);

            posY = ((screenHeight - 240) * posY)
                    / ((levelHeight + 1) - 240);
        }

        // get tile coords of view
        int tileX = posX / tileWidth;
        // 16-pixel tiles add (400 + 15) / 16 = 25 columns and 240 / 16 + 1 = 16 rows, for
        // inclusive windows of 26 by 17 tiles.
        int tileEndX = tileX
                + ((400 + tileWidth) - 1) / tileWidth;

        // tile rows of the view
        int yTile = posY / tileHeight;
        int yTileEnd = yTile + ((240 / tileHeight) + 1);

        // kick off buffer update
        if (redraw) {
            renderRegion(tileX, yTile, tileEndX, yTileEnd);
            viewStartX = tileX;
            viewStartY = yTile;
            viewEndX = tileEndX;
            viewEndY = yTileEnd;
        }

        // decide on specific corners or edges update
        if ((viewStartX != tileX) || (viewEndX != tileEndX)) {
            // rOffset is the first column to render and lOffset the last: moving from columns
            // 10..35 to 11..36 renders column 36 only; moving left renders from the new start to
            // the old start minus one. Rows are handled the same way below.
            int rOffset;
            int lOffset;
            if (viewStartX < tileX) {
                rOffset = viewEndX + 1;
                lOffset = tileEndX;
            } else {
                lOffset = viewStartX - 1;
                rOffset = tileX;
            }
            renderRegion(rOffset, yTile, lOffset, yTileEnd);
            viewStartX = tileX;
            viewEndX = tileEndX;
        }
        if ((viewStartY != yTile) || (viewEndY != yTileEnd)) {
            int rOffset;
            int lOffset;
            if (viewStartY < yTile) {
                rOffset = viewEndY + 1;
                lOffset = yTileEnd;
            } else {
                lOffset = viewStartY - 1;
                rOffset = yTile;
            }
            renderRegion(tileX, rOffset, tileEndX, lOffset);
            viewStartY = yTile;
            viewEndY = yTileEnd;
        }
    }

    /**
     * The resource is a chain of blocks, each a count, count + 1 int offsets and then entries; the
     * chosen entry is reached by skipping to its offset and the remainder skipped afterwards, for
     * the layers, then the animation and cycle sets the map names, then sprite data in id order.
     * An exception is printed, leaves the map partly loaded and skips computeCellSize.
     */
    public final void loadMap(int mapIndex, String resourcePath) {
        updateDrawState();
        cachedImage = null;
        try {
            if (dirtyBits == null) {
                dirtyBits = new long[(CGame.spriteCount / 64) + 1];
            }

            long[] spritePresence = new long[dirtyBits.length];
            long[] spritesToRemove = new long[dirtyBits.length];
            long[] spritesToLoad = new long[dirtyBits.length];
            InputStream resourceStream = GRAS.getResourceAsStream("/bin/"
                    + resourcePath);

            DataInputStream dataStream = new DataInputStream(resourceStream);
            int[] levelOffset = new int[dataStream.readByte() + 1];
            for (int i = 0; i < levelOffset.length; i++) {
                levelOffset[i] = dataStream.readInt();
            }

            byte layerCount = dataStream.readByte();
            int[] layerTable = new int[layerCount + 1];
            for (int i = 0; i < layerTable.length; i++) {
                layerTable[i] = dataStream.readInt();
            }

            dataStream.skip(layerTable[mapIndex]);
            mapCols = dataStream.readShort() & 0xFF;

            mapRows = dataStream.readShort() & 0xFF;

            tileWidth = dataStream.readByte();

            tileHeight = dataStream.readByte();

            mapWidth = ((short) (mapCols * tileWidth));
            mapHeight = ((short) (mapRows * tileHeight));

            levelWidth = ((short) (mapCols * tileWidth));
            levelHeight = ((short) (mapRows * tileHeight));

            byte animIndex = dataStream.readByte();
            byte cycleIndex = dataStream.readByte();

            groundTiles = new byte[mapCols * mapRows];
            GRAS.read(dataStream, groundTiles);
            objectTiles = new byte[mapCols * mapRows];
            GRAS.read(dataStream,
                    objectTiles);
            collisionTiles = new byte[mapCols * mapRows];
            GRAS.read(dataStream,
                    collisionTiles);
            overlayTiles = new byte[collisionTiles.length];
            // Entries end at the next offset and the block at the last, so this leaves the stream
            // at the animation-set count.
            dataStream.skip(layerTable[layerCount] - layerTable[mapIndex + 1]);

            int nsets = dataStream.readByte() & 0xFF;
            int[] animTable = new int[nsets + 1];
            for (int i = 0; i < animTable.length; i++) {
                animTable[i] = dataStream.readInt();
            }
            dataStream.skip(animTable[animIndex]);
            animCount = dataStream.readByte();
            animIds = new short[animCount];
            animSequences = new short[animCount][];
            for (int i = 0; i < animCount; i++) {
                animIds[i] = dataStream.readShort();
                // Sprite 70, for example, sets bit 6 of long 1.
                spritePresence[animIds[i] / 64] |= (1L << ((animIds[i]) % 64));
            }
            for (int i = 0; i < animCount; i++) {
                short frames = dataStream.readShort();
                animSequences[i] = new short[frames];
                for (int j = 0; j < frames; j++) {
                    animSequences[i][j] = dataStream.readShort();
                }
            }
            // Animation frame data (sprite id + frame)
            int nAnimFrames = dataStream.readByte() & 0xFF;
            animFrames = new byte[nAnimFrames << 1];
            GRAS.read(dataStream, animFrames);
            // Animation tile data (frame index + transform)
            int nAnimFrameDatas = dataStream
                    .readByte() & 0xFF;
            animFrameData = new byte[nAnimFrameDatas << 1];

            GRAS.read(dataStream, animFrameData);

            dataStream.skip(animTable[nsets] - animTable[animIndex + 1]);

            nsets = dataStream.readByte() & 0xFF;
            int[] cycleTable = new int[nsets + 1];
            for (int i = 0; i < cycleTable.length; i++) {
                cycleTable[i] = dataStream.readInt();
            }
            dataStream.skip(cycleTable[cycleIndex]);
            cycleCount = dataStream.readByte();
            cycleIds = new short[cycleCount];
            cycleSequences = new short[cycleCount][];
            for (int i = 0; i < cycleCount; i++) {
                cycleIds[i] = dataStream.readShort();
                spritePresence[cycleIds[i] / 64] |= (1L << ((cycleIds[i]) % 64));
            }
            for (int i = 0; i < cycleCount; i++) {
                short count = dataStream.readShort();
                cycleSequences[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    cycleSequences[i][j] = dataStream.readShort();
                }
            }
            // Frame data (sprite id + frame)
            int nSpriteFrames = dataStream.readByte() & 0xFF;
            cycleSprites = new byte[nSpriteFrames << 1];
            GRAS.read(dataStream, cycleSprites);
            // Tile data (frame index + transform)
            int nSpriteFrameDatas = dataStream
                    .readByte() & 0xFF;

            cycleData = new byte[nSpriteFrameDatas << 1];
            GRAS.read(dataStream, cycleData);

            // Skip all other cycles
            dataStream.skip(cycleTable[nsets] - cycleTable[cycleIndex + 1]);

            // Sprite data offsets
            int[] spriteOffsets = new int[CGame.spriteCount + 1];
            for (int i = 0; i < spriteOffsets.length; i++) {
                spriteOffsets[i] = dataStream.readInt();
            }

            // Unload and prepare new sprites
            for (int i = 0; i < dirtyBits.length; i++) {
                // (loaded ^ needed) & loaded is loaded but unneeded, & needed is needed but
                // unloaded: loaded 0110 and needed 0011 give remove 0100 and load 0001, and
                // dirtyBits ends as 0011. Sprites in both keep their objects.
                spritesToRemove[i] = (dirtyBits[i] ^ spritePresence[i])
                        & dirtyBits[i];
                spritesToLoad[i] = (dirtyBits[i] ^ spritePresence[i])
                        & spritePresence[i];
                dirtyBits[i] |= spritesToLoad[i];
                dirtyBits[i] &= ~spritesToRemove[i];
            }
            // release sprites no longer used
            for (int i = 0; i < CGame.spriteCount; i++) {
                if ((spritesToRemove[i / 64] & (1L << (i % 64))) != 0) {
                    tileSprites[i].release();
                }
            }

            // load newly used sprites, skip the others
            for (int i = 0; i < CGame.spriteCount; i++) {
                // Sprite data lies in id order, so each sprite is read or skipped by its offset
                // difference to keep the stream aligned.
                if ((spritesToLoad[i / 64] & (1L << (i
                        % 64))) != 0) {
                    tileSprites[i] = Sprite.read(dataStream);

                    if (CGame.useImages) {
                        tileSprites[i].buildFrames(true);
                    }
                } else {
                    dataStream.skip(spriteOffsets[i + 1] - spriteOffsets[i]);
                }
            }
            dataStream.close();
            computeCellSize();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the strip from cell (0, 0) three times, scrollSpan apart and moving left: ground tiles
     * with scrollOffsets[1] at 2 pixels per call, object tiles with scrollOffsets[0] at 10. A copy
     * at 400 has left the screen and moves behind the copy before it.
     */
    public final void drawScrollers(Graphics g) {
        for (int i = 0; i < scrollOffsets[1].length; i++) {
            scrollOffsets[1][i] += 2;
            if (scrollOffsets[1][i] >= 400) {

                // Copy 0 moves before the last copy this call, so the step is added back: from 0,
                // -240, -480 it reaches 400 with the last at -82, giving -320, 240 behind that
                // copy's -80.
                if (i == 0) {
                    scrollOffsets[1][i] = (short) (scrollOffsets[1][(scrollOffsets[1].length - 1)]
                            - scrollSpan + 2);
                } else {
                    scrollOffsets[1][i] = (short) (scrollOffsets[1][(i - 1)] - scrollSpan);
                }
            }
            drawTileLayers(g, 0, 0, scrollOffsets[1][i], 0, false, true, false);
        }

        for (int i = 0; i < scrollOffsets[0].length; i++) {
            scrollOffsets[0][i] += 10;
            if (scrollOffsets[0][i] >= 400) {

                if (i == 0) {
                    scrollOffsets[0][i] = (short) (scrollOffsets[0][(scrollOffsets[0].length - 1)]
                            - scrollSpan + 10);
                } else {
                    scrollOffsets[0][i] = (short) (scrollOffsets[0][(i - 1)] - scrollSpan);
                }
            }
            drawTileLayers(g, 0, 0, scrollOffsets[0][i], 0, true, false, false);
        }
    }

    public final void drawView(Graphics g, int posX, int posY) {
        int RY = 0;
        int offs1;
        int offs2;

        if (scaleTiles) {
            int sDiffX = (screenWidth - 400) * posX
                    / ((levelWidth + 1) - 400);
            int sDiffY = (screenHeight - 240) * posY
                    / ((levelHeight + 1) - 240);

            offs1 = sDiffX % bufferWidth;
            offs2 = (sDiffX + 400) % bufferWidth;
            RY = sDiffY;
        } else {
            // offs1 and offs2 are where the 400-pixel strip starts and ends in the buffer; with a
            // 416-pixel buffer and posX 50 they are 50 and 34, so it is copied as 366 pixels from
            // x 50 plus 34 from x 0 at screen x 366.
            offs1 = posX % bufferWidth;
            offs2 = (posX + 400) % bufferWidth;
            RY = posY;
        }

        int alignsX = 0;
        int alignsY = 0;

        if (scaleTiles) {
            if (RY >= (screenHeight - 240)) {
                alignsY = screenHeight - 240;
            } else {
                alignsX = (RY + 240) % bufferHeight;
                alignsY = RY;
            }
        } else {
            // alignsY and alignsX are the strip's first and end rows; a 272-pixel buffer and posY
            // 100 give 100 and 68, so 172 rows come from y 100 and 68 from y 0 at screen y 172.
            alignsY = RY % bufferHeight;
            alignsX = (RY + 240) % bufferHeight;

        }
        if (enabled) {
            if (!usesClipping) {
                // draw the tiles directly
                short nRow = (short) (posY / tileHeight);
                short nCol = (short) (posX / tileWidth);
                byte dy = (byte) (posY % tileHeight);
                byte dx = (byte) (posX % tileWidth);
                drawMapRegion(g, nCol, nRow, dx, dy);
            } else {
                // draw from the wrap-around buffer with clipping
                if (offs2 > offs1) {
                    if (alignsX > alignsY) {
                        drawClipped(g, offs1, alignsY, 400, 240, 0, 0);
                    } else {
                        drawClipped(g, offs1, alignsY, 400, 240 - alignsX, 0, 0);
                        drawClipped(g, offs1, 0, 400, alignsX, 0,
                                240 - alignsX);
                    }
                } else {
                    // Left pieces are 400 - offs2 wide, equal to bufferWidth - offs1; with both
                    // wraps the screen is assembled from four pieces.
                    if (alignsX > alignsY) {
                        drawClipped(g, offs1, alignsY, 400 - offs2, 240, 0, 0);
                        drawClipped(g, 0, alignsY, offs2, 240, 400 - offs2, 0);
                    } else {
                        drawClipped(g, offs1, alignsY, 400 - offs2, 240 - alignsX, 0, 0);
                        drawClipped(g, offs1, 0, 400 - offs2, alignsX, 0, 240 - alignsX);

                        drawClipped(g, 0, alignsY, offs2, 240 - alignsX, 400 - offs2, 0);
                        drawClipped(g, 0, 0, offs2, alignsX, 400 - offs2,
                                240 - alignsX);
                    }
                }
            }
        }

        if (scaleTiles && enabled) {
            short nRow = (short) (posY / tileHeight);
            short nCol = (short) (posX / tileWidth);
            byte dy = (byte) (posY % tileHeight);
            byte dx = (byte) (posX % tileWidth);
            drawMapRegion(g, nCol, nRow, dx, dy);
        }

        if (CGame.trainVisible) {
            if (CGame.scrollingScene) {
                CGame.trainImage = CGame.drawScrollingLayer(g, CGame.trainImage, "train",
                        (CGame.scrollingScene ? CGame.trainScrollX : (short) 190),
                        0, -1, 0x24);
            } else {
                // The train image is tiled across the map width plus one copy, bottom-left
                // anchored (0x24) at level y 175 offset by the camera.
                if (CGame.trainImage == null)
                    CGame.trainImage = GameUtils.loadImage("train", false);
                int count = mapWidth / CGame.trainImage.getWidth();
                for (int i = 0; i < count + 1; i++)
                    g.drawImage(CGame.trainImage, CGame.trainImage.getWidth() * i
                            - CGame.cameraX, 175 - CGame.cameraY, 0x24);
            }
        }
        // Each flag fills the whole screen: black on every frame, red or white on even frames, or
        // red and white alternating; later fills cover earlier ones.
        if (GameObject.soundOn) {
            g.setColor(0);
            g.setClip(0, 0, 400, 240);
            g.fillRect(0, 0, 400, 240);
        }
        if (GameObject.musicOn) {
            if (CGame.frameCounter % 2 == 0) {
                g.setColor(0xFF0000);
                g.setClip(0, 0, 400, 240);
                g.fillRect(0, 0, 400, 240);
            }
        }
        if (GameObject.showHints) {
            if (CGame.frameCounter % 2 == 0) {
                g.setColor(0xFFFFFF);
                g.setClip(0, 0, 400, 240);
                g.fillRect(0, 0, 400, 240);
            }
        }
        if (GameObject.debugView) {
            if (CGame.frameCounter % 2 == 0) {
                g.setColor(0xFF0000);
                g.setClip(0, 0, 400, 240);
                g.fillRect(0, 0, 400, 240);
            } else {
                g.setColor(0xFFFFFF);
                g.setClip(0, 0, 400, 240);
                g.fillRect(0, 0, 400, 240);
            }
        }

    }

    /**
     * Positions outside the cell array also report special, bounds-checked against groundTiles,
     * which has the collision layer's size.
     */
    public final boolean isSpecialTile(int tile_x, int tile_y) {
        boolean result = true;
        int col = (tile_y / tileWidth) * mapCols + (tile_x / tileHeight);

        if ((col >= 0) && (col < groundTiles.length)) {
            byte ct = collisionTiles[col];
            if ((ct == 1) || (ct == 0x0F))
                result = true;
            else
                result = false;
        }
        return result;
    }

    public final short setTileCell(byte layer, int col, int row, byte value) {
        int index = row * mapCols + col;
        setLayerValue(layer, value, index);
        return (short) index;
    }

    public final void initBufferGraphics() {
        bufferGraphics = mapBuffer.getGraphics();

        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    /**
     * Positions outside the cell array also report blocked.
     */
    public final boolean isBlockedTile(int tile_x, int tile_y) {
        boolean result = false;
        int index = (tile_y / tileWidth) * mapCols + (tile_x / tileHeight);

        if ((index < 0) || (index >= groundTiles.length)) {
            result = true;
        } else {
            byte col = collisionTiles[index];
            if (col == 0x0F) {
                result = true;
            }
        }

        return result;
    }
}
