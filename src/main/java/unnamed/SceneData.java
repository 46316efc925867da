/*
 * Holds one scene's tables read from a packed resource, and loads only the scenes and sprites a
 * caller asks for. loadScene reads the scene offset table, parses the chosen scenes with readFrom
 * and skips the rest. It then builds a bitset of sprite indices through markUsed and reads just
 * those sprites. releaseUnused uses the same bitset to call release on the sprites the given
 * scenes reference, after dropping each scene's bulk arrays with clearCache. The static frames
 * array is shared by every instance and must be set with setFrames before findFrame is used.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

import lt.resource.GRAS;

public final class SceneData {

   /**
    * Shared by all instances; findFrame indexes it with groupIds values.
    */
   public static Sprite[] frames;
   public short count;
   public short[] indexKeys;
   public short[][] forwardLinks;
   public short[][] backLinks;
   public short intCount;
   public int[] tileIds;
   public byte[] tileTypes;
   public short cellCount;
   public byte[] cellKinds;
   public int[] extraIds;
   public short edgeCount;
   public short[] cellOffsets;
   public byte[] cellFlags;
   public byte[] edgeFlags;
   public short vertexCount;
   public short[] edgeData;
   public short faceCount;
   public short[] rowOffsets;
   public short groupCount;
   public short[] vertexPoints;
   public short detailCount;
   public short[] faceIndices;
   public short shapeCount;
   public byte[] shapeData;
   public short[] groupIds;
   public short[] detailIds;


   /**
    * Bubble sort, ascending and in place. Each pass i carries the smallest remaining value down to
    * i - 1, so {5, 2, 9, 1} becomes {1, 5, 2, 9} after the first pass.
    */
   public static final void sortInts(int[] values) {
      for(int i = 1; i < values.length; ++i) {
         for(int j = values.length - 1; j >= i; --j) {
            if(values[j] < values[j - 1]) {
               int swap = values[j - 1];
               values[j - 1] = values[j];
               values[j] = swap;
            }
         }
      }

   }

   /**
    * Marks every sprite index referenced by the listed scenes and clears their cached arrays, then
    * calls release on each marked sprite. Ids whose scene is null are skipped, and every marked
    * sprite must be non-null.
    */
   public static final void releaseUnused(int[] sceneIds, SceneData[] scenes, Sprite[] sprites) {
      int spriteIndex = 0;
      long[] used = new long[sprites.length / 64 + 1];

      for(int i = 0; i < sceneIds.length; ++i) {
         if(scenes[sceneIds[i]] != null) {
            scenes[sceneIds[i]].markUsed(used);
            scenes[sceneIds[i]].clearCache();
         }
      }

      while(spriteIndex < sprites.length) {
         // Bit j of the set lives in word j / 64 at position j % 64, so index 70 is word 1, bit 6.
         if((used[spriteIndex / 64] & 1L << spriteIndex % 64) != 0L) {
            sprites[spriteIndex].release();
         }

         ++spriteIndex;
      }

   }

   public static final void setFrames(Sprite[] sprites) {
      frames = sprites;
   }

   /**
    * Reads the resource at path and fills scenes for the requested ids and sprites for every index
    * those scenes reference, returning the same scenes array. sceneIds is sorted in place. On any
    * exception the trace is printed, the stream is closed, and whatever was filled so far is
    * returned.
    */
   public static final SceneData[] loadScene(String path, int[] sceneIds, SceneData[] scenes, Sprite[] sprites) {
      DataInputStream in = new DataInputStream(GRAS.getResourceAsStream(path));

      try {
         long[] used = new long[sprites.length / 64 + 1];
         short sceneCount = in.readShort();
         short spriteCount = in.readShort();
         // There is one more offset than scenes, so each record's byte length is the difference of
         // neighbouring offsets.
         int[] sceneOffsets = new int[sceneCount + 1];

         int i;
         for(i = 0; i < sceneOffsets.length; ++i) {
            sceneOffsets[i] = in.readInt();
         }

         sortInts(sceneIds);

         // next walks the sorted ids alongside i. With ids {2, 5}, scene 2 is read and next moves
         // to 1, then scene 5 is read, and every other record is skipped by its length. The inner
         // loop steps over repeated ids, and next is held at the last index so it never leaves the
         // array.
         int next = 0;
         for(i = 0; i < sceneCount; ++i) {
            if(sceneIds.length > 0 && i == sceneIds[next]) {
               scenes[i] = new SceneData();
               scenes[i].readFrom(in);
               while(next < sceneIds.length - 1 && sceneIds[next] == i) {
                  ++next;
               }
               if(next >= sceneIds.length - 1) {
                  next = sceneIds.length - 1;
               }
            } else if(i < sceneCount) {
               in.skip((long)(sceneOffsets[i + 1] - sceneOffsets[i]));
            }
         }

         // Sprite offsets follow the last scene record and use the same one-extra layout.
         int[] spriteOffsets = new int[spriteCount + 1];

         int j;
         for(j = 0; j < spriteOffsets.length; ++j) {
            spriteOffsets[j] = in.readInt();
         }

         // Every requested id must have been read above, since its scene is dereferenced here.
         for(j = 0; j < sceneIds.length; ++j) {
            scenes[sceneIds[j]].markUsed(used);
         }

         // Stops at the shorter of the caller's array and the file's sprite count. Unmarked
         // sprites are skipped by their recorded length so the stream stays aligned.
         for(j = 0; j < sprites.length && j < spriteOffsets.length - 1; ++j) {
            if((used[j / 64] & 1L << j % 64) != 0L) {
               sprites[j] = Sprite.read(in);
               if(CGame.useImages) {
                  sprites[j].buildFrames(true);
               }
            } else {
               in.skip((long)(spriteOffsets[j + 1] - spriteOffsets[j]));
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
         try {
            in.close();
         } catch (Exception closeFailed) {
         }
      }

      return scenes;
   }

   /**
    * Linear search for key. Because readFrom copies indexKeys into groupIds, a hit returns
    * frames[key]. The key must be present, since a miss leaves i equal to count.
    */
   public final Sprite findFrame(int key) {
      int i = 0;

      for(; i < this.count && this.indexKeys[i] != key; ++i) {
         ;
      }

      return frames[this.groupIds[i]];
   }

   /**
    * Drops the bulk tables but keeps count, indexKeys, groupIds, the link arrays and the two
    * offset arrays, so findFrame and markUsed still work afterwards.
    */
   public final void clearCache() {
      this.tileIds = null;
      this.tileTypes = null;
      this.cellKinds = null;
      this.extraIds = null;
      this.cellFlags = null;
      this.edgeFlags = null;
      this.edgeData = null;
      this.vertexPoints = null;
      this.faceIndices = null;
      this.shapeData = null;
   }

   /**
    * Reads fields in the exact order the file stores them; any change to the order or sizes
    * misaligns everything after. Forward link counts are shorts, while back link counts are single
    * bytes.
    */
   public final void readFrom(DataInputStream in) throws Exception {
      int faceIndex = 0;
      this.count = in.readShort();
      this.indexKeys = new short[this.count];
      this.groupIds = new short[this.count];
      this.forwardLinks = new short[this.count][];
      this.backLinks = new short[this.count][];

      int i;
      for(i = 0; i < this.count; ++i) {
         this.indexKeys[i] = in.readShort();
         this.groupIds[i] = this.indexKeys[i];
      }

      for(i = 0; i < this.count; ++i) {
         short linkCount = in.readShort();
         this.forwardLinks[i] = new short[linkCount];

         for(int j = 0; j < linkCount; ++j) {
            this.forwardLinks[i][j] = in.readShort();
         }
      }

      for(i = 0; i < this.count; ++i) {
         byte linkCount = in.readByte();
         this.backLinks[i] = new short[linkCount];

         for(int j = 0; j < linkCount; ++j) {
            this.backLinks[i][j] = in.readShort();
         }
      }

      this.intCount = in.readShort();
      this.tileIds = new int[this.intCount];

      for(i = 0; i < this.intCount; ++i) {
         this.tileIds[i] = in.readInt();
      }

      this.cellCount = in.readShort();
      // Two bytes per cell, and the offset table below has one more entry than there are cells.
      this.tileTypes = new byte[this.cellCount * 2];
      GRAS.read(in, this.tileTypes);
      this.cellKinds = new byte[this.cellCount];
      GRAS.read(in, this.cellKinds);
      this.rowOffsets = new short[this.cellCount + 1];

      for(i = 0; i < this.rowOffsets.length; ++i) {
         this.rowOffsets[i] = in.readShort();
      }

      this.edgeCount = in.readShort();
      this.extraIds = new int[this.edgeCount];

      for(i = 0; i < this.edgeCount; ++i) {
         this.extraIds[i] = in.readInt();
      }

      this.vertexCount = in.readShort();
      this.cellFlags = new byte[this.vertexCount];
      GRAS.read(in, this.cellFlags);
      this.edgeFlags = new byte[this.vertexCount];
      GRAS.read(in, this.edgeFlags);
      this.cellOffsets = new short[this.vertexCount + 1];

      for(i = 0; i < this.cellOffsets.length; ++i) {
         this.cellOffsets[i] = in.readShort();
      }

      this.faceCount = in.readShort();
      // Sizes scale with their counts: two shorts per face here, four per group and per detail
      // below, and five bytes per shape.
      this.edgeData = new short[this.faceCount * 2];

      for(i = 0; i < this.edgeData.length; ++i) {
         this.edgeData[i] = in.readShort();
      }

      this.groupCount = in.readShort();
      this.detailCount = in.readShort();
      this.vertexPoints = new short[this.groupCount * 4];
      this.faceIndices = new short[this.detailCount * 4];

      for(i = 0; i < this.vertexPoints.length; ++i) {
         this.vertexPoints[i] = in.readShort();
      }

      for(; faceIndex < this.faceIndices.length; ++faceIndex) {
         this.faceIndices[faceIndex] = in.readShort();
      }

      this.shapeCount = in.readShort();
      this.shapeData = new byte[this.shapeCount * 5];
      GRAS.read(in, this.shapeData);
      // Ensures detailIds exists, zero-filled with count entries; the returned copy is discarded.
      this.copyDetailIds();
   }

   /**
    * Sets the bit for each key and each back link in used. Ids must be non-negative and below 64
    * times used.length.
    */
   public final void markUsed(long[] used) {
      for(int i = 0; i < this.indexKeys.length; ++i) {
         used[this.indexKeys[i] / 64] |= 1L << this.indexKeys[i] % 64;

         for(int j = 0; j < this.backLinks[i].length; ++j) {
            used[this.backLinks[i][j] / 64] |= 1L << this.backLinks[i][j] % 64;
         }
      }

   }

   /**
    * Creates detailIds on first call as count zeros and returns a fresh copy, so callers cannot
    * change the stored array.
    */
   public final short[] copyDetailIds() {
      if(this.detailIds == null) {
         this.detailIds = new short[this.count];
      }

      short[] copy = new short[this.count];
      System.arraycopy(this.detailIds, 0, copy, 0, this.count);
      return copy;
   }
}
