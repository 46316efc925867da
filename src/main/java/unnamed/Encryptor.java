/*
 * Encrypts a byte array with a 16-round block cipher, using a 16-byte key and 8-byte blocks.
 * encrypt builds a header of random bytes whose first byte records the padding length, then
 * appends the data and seven zero bytes, filling inBlock eight bytes at a time. Each full block
 * goes to encryptBlock, which chains it to the previous block through prevBlock and the last
 * output block in outBuf. The output length is always a multiple of 8.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

// TEA encryption with random padding and chained 8-byte blocks
public final class Encryptor {
   private int offset;
   private byte[] inBlock;
   private int prevOffset;
   private byte[] prevBlock;
   private int count;
   private byte[] outBuf;
   private int round;
   private byte[] key;
   private boolean firstBlock = true;
   private Random random = new Random();

   /**
    * Packs four bytes big-endian into a non-negative long; for example, bytes 01 02 03 04 give
    * 0x01020304.
    */
   private static long readWord(byte[] buf, int off, int len) {
      long value = 0L;
      for (int end = off + 4; off < end; ++off) {
         value = value << 8 | (long)(buf[off] & 255);
      }
      return value >>> 32 | 4294967295L & value;
   }

   /**
    * Each input block is XORed with the previous output block (zeros for the first), encrypted,
    * and the result is XORed with the previous encryption input kept in prevBlock.
    */
   private void encryptBlock() {
      for (this.count = 0; this.count < 8; ++this.count) {
         if (this.firstBlock) {
            this.inBlock[this.count] = (byte)(this.inBlock[this.count] ^ this.prevBlock[this.count]);
         } else {
            this.inBlock[this.count] = (byte)(this.inBlock[this.count] ^ this.outBuf[this.prevOffset + this.count]);
         }
      }
      System.arraycopy(this.transformBlock(this.inBlock), 0, this.outBuf, this.offset, 8);
      for (this.count = 0; this.count < 8; ++this.count) {
         this.outBuf[this.offset + this.count] = (byte)(this.outBuf[this.offset + this.count] ^ this.prevBlock[this.count]);
      }
      System.arraycopy(this.inBlock, 0, this.prevBlock, 0, 8);
      this.prevOffset = this.offset;
      this.offset += 8;
      this.count = 0;
      this.firstBlock = false;
   }

   /**
    * Reads the block and key as 32-bit big-endian words, masks every sum to 32 bits, and writes
    * the two halves back as 8 bytes.
    */
   private byte[] transformBlock(byte[] block) {
      byte[] result = null;
      try {
         int rounds = 16;
         long left = readWord(block, 0, 4);
         long right = readWord(block, 4, 4);
         long k0 = readWord(this.key, 0, 4);
         long k1 = readWord(this.key, 4, 4);
         long k2 = readWord(this.key, 8, 4);
         long k3 = readWord(this.key, 12, 4);
         long sum = 0L;
         while (rounds-- > 0) {
            sum = sum + 2654435769L & 4294967295L;
            left = left + ((right << 4) + k0 ^ right + sum ^ (right >>> 5) + k1) & 4294967295L;
            right = right + ((left << 4) + k2 ^ left + sum ^ (left >>> 5) + k3) & 4294967295L;
         }
         ByteArrayOutputStream bytes = new ByteArrayOutputStream(8);
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt((int)left);
         out.writeInt((int)right);
         out.close();
         return bytes.toByteArray();
      } catch (IOException e) {
         return result;
      }
   }

   public final byte[] encrypt(byte[] data, byte[] key) {
      int remaining = data.length;
      this.inBlock = new byte[8];
      this.prevBlock = new byte[8];
      this.count = 1;
      this.round = 0;
      this.prevOffset = 0;
      this.offset = 0;
      this.key = key;
      this.firstBlock = true;
      int pos = 0;
      // The pad count makes pad + length + 10 a multiple of 8; for 5 data bytes, (5 + 10) % 8 = 7
      // gives pad 1 and 16 output bytes.
      this.count = (remaining + 10) % 8;
      if (this.count != 0) {
         this.count = 8 - this.count;
      }
      this.outBuf = new byte[this.count + remaining + 10];
      // Mask 248 clears the low three bits, which then carry the pad count.
      this.inBlock[0] = (byte)(this.random.nextInt() & 248 | this.count);
      for (int i = 1; i <= this.count; ++i) {
         this.inBlock[i] = (byte)this.random.nextInt();
      }
      ++this.count;
      for (int i = 0; i < 8; ++i) {
         this.prevBlock[i] = 0;
      }
      this.round = 1;
      // Two more random bytes follow the padding; a full block is encrypted as soon as count
      // reaches 8.
      while (this.round <= 2) {
         if (this.count < 8) {
            this.inBlock[this.count++] = (byte)this.random.nextInt();
            ++this.round;
         }
         if (this.count == 8) {
            this.encryptBlock();
         }
      }
      while (remaining > 0) {
         if (this.count < 8) {
            this.inBlock[this.count++] = data[pos++];
            --remaining;
         }
         if (this.count == 8) {
            this.encryptBlock();
         }
      }
      this.round = 1;
      // Seven zero bytes close the message, completing the 10 fixed bytes counted in the output
      // size.
      while (this.round <= 7) {
         if (this.count < 8) {
            this.inBlock[this.count++] = 0;
            ++this.round;
         }
         if (this.count == 8) {
            this.encryptBlock();
         }
      }
      return this.outBuf;
   }
}
