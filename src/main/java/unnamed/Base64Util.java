/*
 * Computes an MD5 digest of a whole byte array in one call and formats it as 32 upper-case hex
 * characters. digestHex builds a new instance and feeds the input through update. update gathers
 * bytes into 64-byte blocks and hands each full block to transformBlock. digestHex then appends
 * the padding and the bit length, and reads the chaining registers out as little-endian bytes. The
 * four round helpers each mix one word into one register, and transformBlock chains 64 of them per
 * block. update and reset are private and only digestHex drives them, each time on its own new
 * instance, so no state carries between digests.
 */
package unnamed;

/**
 * MD5 digest; {@link #digestHex(byte[])} returns the hash as upper-case hex.
 */
public final class Base64Util {

   /**
    * Four chaining registers. They are held in longs, but only the low 32 bits count, because the
    * rotations cast to int and encodeLittleEndian emits only bytes 0 to 3 of each word.
    */
   private long[] state = new long[4];
   /**
    * Message length in bits, with the low word in count[0] and the high word in count[1]. Bits 3
    * to 8 of count[0] give the number of bytes waiting in buffer.
    */
   private long[] count = new long[2];
   /**
    * Holds the bytes of a not-yet-full block between update calls.
    */
   private byte[] buffer = new byte[64];
   /**
    * Receives the final 16 bytes, four per chaining register.
    */
   private byte[] digest = new byte[16];


   /**
    * Rotate amounts, one row per round. Each row is used cyclically, so step k of a round rotates
    * by row[k % 4].
    */
   private static int[][] ROUND_SHIFTS = new int[][]{{7, 12, 17, 22}, {5, 9, 14, 20}, {4, 11, 16, 23}, {6, 10, 15, 21}};
   /**
    * digestHex appends a prefix of 1 to 64 bytes of this array; only the first byte is non-zero.
    */
   private static byte[] PADDING = new byte[64];

   static {
      // padding starts with a single 1 bit
      PADDING[0] = -128;
   }


   /**
    * Sets the chaining registers and clears the bit count, so update can be called straight away.
    */
   public Base64Util() {
      this.reset();
   }

   /**
    * Widens a signed byte to its 0 to 255 value, so -1 becomes 255. This keeps shifted bytes from
    * sign-extending into higher bits when they are ORed together.
    */
   private static long unsignedByte(byte value) {
      return (long)(value < 0?value & 255:value);
   }

   /**
    * Step of the first round. It takes bits of c where b has a 1 and bits of d where b has a 0,
    * adds a, the message word and the constant, rotates the low 32 bits left by shift and adds b.
    * The rotate works on the int cast, so any bits above 32 in the sum are dropped.
    */
   private long roundF(long a, long b, long c, long d, long word, long shift, long constant) {
      long sum = (b & c | (-1L ^ b) & d) + word + constant + a;
      return (b + (long)((int)sum >>> (int)(32L - shift) | (int)sum << (int)shift));
   }

   /**
    * Hashes the entire array; input must not be null because its length is read directly. An empty
    * array gets 56 padding bytes plus the 8-byte length, which is one block.
    */
   public static final String digestHex(byte[] input) {
      Base64Util md5 = new Base64Util();
      md5.reset();
      md5.update(input, input.length);
      byte[] bits = new byte[8];
      // The length field is captured before padding so it records only the message bits: count[0]
      // fills bytes 0 to 3 and count[1] bytes 4 to 7.
      encodeLittleEndian(bits, md5.count, 8);
      // Padding brings the byte count to 56 mod 64 so the 8-byte length ends a block. A 3-byte
      // input has index 3 and gets 53 bytes, giving 64. A 60-byte input has index 60 and gets 60
      // bytes, giving 120, and the length makes 128.
      int index = (int)(md5.count[0] >>> 3) & 63;
      int padLength = 0;
      if(index < 56) {
         padLength = 56 - index;
      } else {
         padLength = 120 - index;
      }

      md5.update(PADDING, padLength);
      md5.update(bits, 8);
      // Serialises the four registers little-endian into the 16-byte digest.
      encodeLittleEndian(md5.digest, md5.state, 16);
      byte[] hash = md5.digest;
      StringBuffer hex = new StringBuffer(16);

      for(int i = 0; i < 16; ++i) {
         byte value = hash[i];
         char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
         // The byte is promoted to a sign-extended int, and the mask keeps only the wanted nibble.
         // For -1 the shift gives 0x0FFFFFFF and the mask leaves 15, so the pair is FF.
         char[] pair = new char[]{digits[value >>> 4 & 15], digits[value & 15]};
         hex.append(new String(pair));
      }

      return hex.toString();
   }

   private void reset() {
      this.count[0] = 0L;
      this.count[1] = 0L;
      // The standard MD5 initial chaining values; the digest depends on them exactly.
      this.state[0] = 1732584193L;
      this.state[1] = 4023233417L;
      this.state[2] = 2562383102L;
      this.state[3] = 271733878L;
   }

   /**
    * Runs the 64-step compression on one 64-byte block and adds the result into state, so blocks
    * must be fed in message order. Each step's output becomes the b input of the next step while
    * the other three registers shift along. That is why the final a, b, c, d are i12, i15, i14,
    * i13.
    */
   private void transformBlock(byte[] block) {
      long a = this.state[0];
      long b = this.state[1];
      long c = this.state[2];
      long d = this.state[3];
      long[] words = new long[16];
      int word = 0;

      for(int offset = 0; offset < 64; offset += 4) {
         // Packs four bytes little-endian into one word: bytes 1, 2, 3, 4 give 0x04030201.
         words[word] = unsignedByte(block[offset]) | unsignedByte(block[offset + 1]) << 8 | unsignedByte(block[offset + 2]) << 16 | unsignedByte(block[offset + 3]) << 24;
         ++word;
      }

      // Round one reads the words in order 0 to 15.
      long f0 = this.roundF(a, b, c, d, words[0], (long)ROUND_SHIFTS[0][0], 3614090360L);
      long f1 = this.roundF(d, f0, b, c, words[1], (long)ROUND_SHIFTS[0][1], 3905402710L);
      long f2 = this.roundF(c, f1, f0, b, words[2], (long)ROUND_SHIFTS[0][2], 606105819L);
      long f3 = this.roundF(b, f2, f1, f0, words[3], (long)ROUND_SHIFTS[0][3], 3250441966L);
      long f4 = this.roundF(f0, f3, f2, f1, words[4], (long)ROUND_SHIFTS[0][0], 4118548399L);
      long f5 = this.roundF(f1, f4, f3, f2, words[5], (long)ROUND_SHIFTS[0][1], 1200080426L);
      long f6 = this.roundF(f2, f5, f4, f3, words[6], (long)ROUND_SHIFTS[0][2], 2821735955L);
      long f7 = this.roundF(f3, f6, f5, f4, words[7], (long)ROUND_SHIFTS[0][3], 4249261313L);
      long f8 = this.roundF(f4, f7, f6, f5, words[8], (long)ROUND_SHIFTS[0][0], 1770035416L);
      long f9 = this.roundF(f5, f8, f7, f6, words[9], (long)ROUND_SHIFTS[0][1], 2336552879L);
      long f10 = this.roundF(f6, f9, f8, f7, words[10], (long)ROUND_SHIFTS[0][2], 4294925233L);
      long f11 = this.roundF(f7, f10, f9, f8, words[11], (long)ROUND_SHIFTS[0][3], 2304563134L);
      long f12 = this.roundF(f8, f11, f10, f9, words[12], (long)ROUND_SHIFTS[0][0], 1804603682L);
      long f13 = this.roundF(f9, f12, f11, f10, words[13], (long)ROUND_SHIFTS[0][1], 4254626195L);
      long f14 = this.roundF(f10, f13, f12, f11, words[14], (long)ROUND_SHIFTS[0][2], 2792965006L);
      long f15 = this.roundF(f11, f14, f13, f12, words[15], (long)ROUND_SHIFTS[0][3], 1236535329L);
      // Round two reads word (1 + 5k) mod 16 at step k: 1, 6, 11, 0 and so on.
      long g0 = this.roundG(f12, f15, f14, f13, words[1], (long)ROUND_SHIFTS[1][0], 4129170786L);
      long g1 = this.roundG(f13, g0, f15, f14, words[6], (long)ROUND_SHIFTS[1][1], 3225465664L);
      long g2 = this.roundG(f14, g1, g0, f15, words[11], (long)ROUND_SHIFTS[1][2], 643717713L);
      long g3 = this.roundG(f15, g2, g1, g0, words[0], (long)ROUND_SHIFTS[1][3], 3921069994L);
      long g4 = this.roundG(g0, g3, g2, g1, words[5], (long)ROUND_SHIFTS[1][0], 3593408605L);
      long g5 = this.roundG(g1, g4, g3, g2, words[10], (long)ROUND_SHIFTS[1][1], 38016083L);
      long g6 = this.roundG(g2, g5, g4, g3, words[15], (long)ROUND_SHIFTS[1][2], 3634488961L);
      long g7 = this.roundG(g3, g6, g5, g4, words[4], (long)ROUND_SHIFTS[1][3], 3889429448L);
      long g8 = this.roundG(g4, g7, g6, g5, words[9], (long)ROUND_SHIFTS[1][0], 568446438L);
      long g9 = this.roundG(g5, g8, g7, g6, words[14], (long)ROUND_SHIFTS[1][1], 3275163606L);
      long g10 = this.roundG(g6, g9, g8, g7, words[3], (long)ROUND_SHIFTS[1][2], 4107603335L);
      long g11 = this.roundG(g7, g10, g9, g8, words[8], (long)ROUND_SHIFTS[1][3], 1163531501L);
      long g12 = this.roundG(g8, g11, g10, g9, words[13], (long)ROUND_SHIFTS[1][0], 2850285829L);
      long g13 = this.roundG(g9, g12, g11, g10, words[2], (long)ROUND_SHIFTS[1][1], 4243563512L);
      long g14 = this.roundG(g10, g13, g12, g11, words[7], (long)ROUND_SHIFTS[1][2], 1735328473L);
      long g15 = this.roundG(g11, g14, g13, g12, words[12], (long)ROUND_SHIFTS[1][3], 2368359562L);
      // Round three reads word (5 + 3k) mod 16: 5, 8, 11, 14 and so on.
      long h0 = this.roundH(g12, g15, g14, g13, words[5], (long)ROUND_SHIFTS[2][0], 4294588738L);
      long h1 = this.roundH(g13, h0, g15, g14, words[8], (long)ROUND_SHIFTS[2][1], 2272392833L);
      long h2 = this.roundH(g14, h1, h0, g15, words[11], (long)ROUND_SHIFTS[2][2], 1839030562L);
      long h3 = this.roundH(g15, h2, h1, h0, words[14], (long)ROUND_SHIFTS[2][3], 4259657740L);
      long h4 = this.roundH(h0, h3, h2, h1, words[1], (long)ROUND_SHIFTS[2][0], 2763975236L);
      long h5 = this.roundH(h1, h4, h3, h2, words[4], (long)ROUND_SHIFTS[2][1], 1272893353L);
      long h6 = this.roundH(h2, h5, h4, h3, words[7], (long)ROUND_SHIFTS[2][2], 4139469664L);
      long h7 = this.roundH(h3, h6, h5, h4, words[10], (long)ROUND_SHIFTS[2][3], 3200236656L);
      long h8 = this.roundH(h4, h7, h6, h5, words[13], (long)ROUND_SHIFTS[2][0], 681279174L);
      long h9 = this.roundH(h5, h8, h7, h6, words[0], (long)ROUND_SHIFTS[2][1], 3936430074L);
      long h10 = this.roundH(h6, h9, h8, h7, words[3], (long)ROUND_SHIFTS[2][2], 3572445317L);
      long h11 = this.roundH(h7, h10, h9, h8, words[6], (long)ROUND_SHIFTS[2][3], 76029189L);
      long h12 = this.roundH(h8, h11, h10, h9, words[9], (long)ROUND_SHIFTS[2][0], 3654602809L);
      long h13 = this.roundH(h9, h12, h11, h10, words[12], (long)ROUND_SHIFTS[2][1], 3873151461L);
      long h14 = this.roundH(h10, h13, h12, h11, words[15], (long)ROUND_SHIFTS[2][2], 530742520L);
      long h15 = this.roundH(h11, h14, h13, h12, words[2], (long)ROUND_SHIFTS[2][3], 3299628645L);
      // Round four reads word 7k mod 16: 0, 7, 14, 5 and so on.
      long i0 = this.roundI(h12, h15, h14, h13, words[0], (long)ROUND_SHIFTS[3][0], 4096336452L);
      long i1 = this.roundI(h13, i0, h15, h14, words[7], (long)ROUND_SHIFTS[3][1], 1126891415L);
      long i2 = this.roundI(h14, i1, i0, h15, words[14], (long)ROUND_SHIFTS[3][2], 2878612391L);
      long i3 = this.roundI(h15, i2, i1, i0, words[5], (long)ROUND_SHIFTS[3][3], 4237533241L);
      long i4 = this.roundI(i0, i3, i2, i1, words[12], (long)ROUND_SHIFTS[3][0], 1700485571L);
      long i5 = this.roundI(i1, i4, i3, i2, words[3], (long)ROUND_SHIFTS[3][1], 2399980690L);
      long i6 = this.roundI(i2, i5, i4, i3, words[10], (long)ROUND_SHIFTS[3][2], 4293915773L);
      long i7 = this.roundI(i3, i6, i5, i4, words[1], (long)ROUND_SHIFTS[3][3], 2240044497L);
      long i8 = this.roundI(i4, i7, i6, i5, words[8], (long)ROUND_SHIFTS[3][0], 1873313359L);
      long i9 = this.roundI(i5, i8, i7, i6, words[15], (long)ROUND_SHIFTS[3][1], 4264355552L);
      long i10 = this.roundI(i6, i9, i8, i7, words[6], (long)ROUND_SHIFTS[3][2], 2734768916L);
      long i11 = this.roundI(i7, i10, i9, i8, words[13], (long)ROUND_SHIFTS[3][3], 1309151649L);
      long i12 = this.roundI(i8, i11, i10, i9, words[4], (long)ROUND_SHIFTS[3][0], 4149444226L);
      long i13 = this.roundI(i9, i12, i11, i10, words[11], (long)ROUND_SHIFTS[3][1], 3174756917L);
      long i14 = this.roundI(i10, i13, i12, i11, words[2], (long)ROUND_SHIFTS[3][2], 718787259L);
      long i15 = this.roundI(i11, i14, i13, i12, words[9], (long)ROUND_SHIFTS[3][3], 3951481745L);
      // Adding rather than replacing chains this block onto all earlier ones. The sums may grow
      // past 32 bits, which later steps ignore.
      this.state[0] += i12;
      this.state[1] += i15;
      this.state[2] += i14;
      this.state[3] += i13;
   }

   /**
    * Appends length bytes from input. It first tops up buffer and compresses it once full, then
    * compresses whole 64-byte blocks straight from input, and keeps the tail in buffer for the
    * next call.
    */
   private void update(byte[] input, int length) {
      int offset = 0;
      int index = 0;
      byte[] block = new byte[64];
      // Number of bytes already waiting in buffer, taken before the count is raised.
      index = (int)(this.count[0] >>> 3) & 63;
      if((this.count[0] += (long)(length << 3)) < (long)(length << 3)) {
         ++this.count[1];
      }

      this.count[1] += (long)(length >>> 29);
      // Bytes needed to complete the buffered block. With 10 waiting and 100 new bytes, 54 fill
      // the block, no further full block fits, and the last 46 go to buffer[0..45]. With none
      // waiting and 150 new bytes, blocks at 0 and 64 are compressed and 22 bytes are kept.
      offset = 64 - index;
      if(length >= offset) {
         copyBytes(this.buffer, input, index, 0, offset);

         for(this.transformBlock(this.buffer); offset + 63 < length; offset += 64) {
            copyBytes(block, input, 0, offset, 64);
            this.transformBlock(block);
         }

         index = 0;
      } else {
         // Too few bytes to complete the block, so all of them are appended after the waiting
         // ones.
         offset = 0;
      }

      copyBytes(this.buffer, input, index, offset, length - offset);
   }

   private static void copyBytes(byte[] target, byte[] source, int targetOffset, int sourceOffset, int length) {
      for(int i = 0; i < length; ++i) {
         target[targetOffset + i] = source[sourceOffset + i];
      }

   }

   /**
    * Writes the low 32 bits of each long as four little-endian bytes. length must be a multiple of
    * 4, and input must hold length / 4 words.
    */
   private static void encodeLittleEndian(byte[] output, long[] input, int length) {
      int word = 0;

      for(int offset = 0; offset < length; ++word) {
         output[offset] = (byte)((int)(255L & input[word]));
         output[offset + 1] = (byte)((int)(255L & input[word] >>> 8));
         output[offset + 2] = (byte)((int)(255L & input[word] >>> 16));
         output[offset + 3] = (byte)((int)(255L & input[word] >>> 24));
         offset += 4;
      }

   }

   /**
    * Step of the second round: takes b where d has a 1 bit and c where d has a 0 bit, then adds,
    * rotates and adds b as roundF does.
    */
   private long roundG(long a, long b, long c, long d, long word, long shift, long constant) {
      long sum = (b & d | (-1L ^ d) & c) + word + constant + a;
      return (b + (long)((int)sum >>> (int)(32L - shift) | (int)sum << (int)shift));
   }

   private long roundH(long a, long b, long c, long d, long word, long shift, long constant) {
      // Step of the third round: uses the parity b ^ c ^ d, otherwise the same as roundF.
      long sum = (b ^ c ^ d) + word + constant + a;
      return (b + (long)((int)sum >>> (int)(32L - shift) | (int)sum << (int)shift));
   }

   /**
    * Step of the fourth round: uses c XOR (b OR NOT d), otherwise the same as roundF.
    */
   private long roundI(long a, long b, long c, long d, long word, long shift, long constant) {
      long sum = ((-1L ^ d | b) ^ c) + word + constant + a;
      return (b + (long)((int)sum >>> (int)(32L - shift) | (int)sum << (int)shift));
   }


}
