/*
 * Implements the IDEA block cipher in ECB mode on 16-bit words, with multiplication modulo 65537
 * where 0 stands for 65536. process pads the key and the data, then runs each 8-byte block through
 * cipherBlock using the 52 subkeys from expandKey; for decryption, invertKeySchedule inverts those
 * subkeys first. decryptHex reads the key stored by setKey, so setKey must run first.
 */
package unnamed;

public final class IdeaCipher {
  private byte[] key;

  /**
   * Uses the extended Euclidean algorithm modulo 65537. The values 0 (meaning 65536, which is -1)
   * and 1 are their own inverses. Example: 2 gives 65537 - 32768 = 32769, and 2 × 32769 = 65538 ≡
   * 1.
   */
  private int mulInverse(int i) {
    if (i < 2) {
      return i;
    }
    int i1 = 65537 / i;
    int i2 = 65537 % i;
    int i3 = i;
    int i4 = 1;
    while (i2 != 1) {
      int i5 = i3 / i2;
      i3 %= i2;
      i4 = i5 * i1 + i4 & 0xffff;
      if (i3 == 1) {
        return i4;
      }
      int i7 = i2 / i3;
      i2 %= i3;
      i1 = i1 + i7 * i4 & 0xffff;
    }

    return 0x10001 - i1 & 0xffff;

  }

  /**
   * A zero operand means 65536 ≡ -1, so it simply negates the other operand: (0, 2) gives 65535.
   */
  private int mulMod(int i, int i2) {
    int i1;
    if (i == 0) {
      i1 = 0x10001 - i2;
    }
    else if (i2 == 0) {
      i1 = 0x10001 - i;
    }
    else {
      // The product can overflow int, but the mask and the unsigned shift read its bits as
      // unsigned. Since 65536 ≡ -1, hi×65536+lo reduces to lo-hi, and adding 1 when the result is
      // negative stands for adding 65537. Example: 300×300 = 90000, so lo is 24464, hi is 1, and
      // the result is 24463.
      int i3 = i * i2;
      int i4 = i3 & 0xffff;
      int i5 = i3 >>> 16;
      i1 = i4 - i5 + (i4 < i5 ? 1 : 0);
    }
    return i1 & 0xffff;
  }

  private int readWord(byte[] buf, int idx) {
    // The 0xff00 and 0xff masks drop sign extension, so bytes 0xff, 0xff give 65535, not -1.
    return 65280 & buf[idx] << 8 | 255 & buf[(idx + 1)];
  }

  private void writeWord(int n, byte[] out, int i) {
    out[i] = (byte) (n >>> 8);
    out[(i + 1)] = (byte) n;
  }

  /**
   * Eight rounds take six subkeys each and the output step takes four more, 52 in all.
   */
  private void cipherBlock(int[] ks, byte[] in, byte[] out) {
    int k = 0;
    int x1 = readWord(in, 0);
    int x2 = readWord(in, 2);
    int x3 = readWord(in, 4);
    int x4 = readWord(in, 6);
    for (int round = 0; round < 8; ++round) {
      int m1 = mulMod(x1, ks[(k++)]);
      int a1 = 0xffff & x2 + ks[(k++)];
      int a2 = x3 + ks[(k++)] & 0xffff;
      int m2 = mulMod(x4, ks[(k++)]);
      int m3 = mulMod(m1 ^ a2, ks[(k++)]);
      int m4 = mulMod(0xffff & (a1 ^ m2) + m3, ks[(k++)]);
      int a3 = 0xffff & m3 + m4;
      x1 = m1 ^ m4;
      x4 = m2 ^ a3;
      x2 = a2 ^ m4;
      x3 = a1 ^ a3;
    }

    // x3 and x2 go out in swapped places, which undoes the last round's swap. writeWord keeps only
    // 16 bits, so it drops carries from the unmasked additions.
    writeWord(mulMod(x1, ks[(k++)]), out, 0);
    writeWord(x3 + ks[(k++)], out, 2);
    writeWord(x2 + ks[(k++)], out, 4);
    writeWord(mulMod(x4, ks[(k++)]), out, 6);

  }

  public static final byte[] hexToBytes(byte[] data) {
    int len;
    if ((len = data.length) % 2 != 0) {
      throw new IllegalArgumentException("Length Not Double Num");
    }
    byte[] buf = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      buf[(i / 2)] = ((byte) Integer.parseInt(new String(data, i, 2), 16));
    }
    return buf;
  }

  /**
   * Always appends between 1 and blockSize bytes, each holding the pad count: 5 bytes in blocks of
   * 8 gain three 3s, and 8 bytes gain eight 8s.
   */
  private byte[] pad(byte[] buf, int blockSize) {
    int len;
    int pad = blockSize - (len = buf.length) % blockSize;
    byte[] out = new byte[len + pad];
    System.arraycopy(buf, 0, out, 0, len);
    for (int i = len; i < len + pad; ++i) {
      out[i] = ((byte) pad);
    }
    return out;
  }

  private int[] getKeySchedule(boolean encrypting, byte[] keyBytes) {
    int[] ks = expandKey(keyBytes);
    return encrypting ? ks : invertKeySchedule(ks);
  }

  private int[] expandKey(byte[] keyBytes) {
    int[] result = new int[52];
    if (keyBytes.length < 16) {
      byte[] keyPadded = new byte[16];
      System.arraycopy(keyBytes, 0, keyPadded, keyPadded.length - keyBytes.length, keyBytes.length);

      keyBytes = keyPadded;
    }
    for (int i = 0; i < 8; ++i) {
      result[i] = readWord(keyBytes, i * 2);
    }
    // Each word joins the low 7 bits of one earlier word with the high 9 bits of the next, so each
    // group of eight is the key rotated left by 25 bits. The branches choose those neighbouring
    // words at positions 6 and 7 of a group.
    for (int j = 8; j < 52; ++j) {
      if ((j & 0x7) < 6) {
        result[j] = 65535 & (result[(j - 7)] & 127) << 9 | result[(j - 6)] >> 7;
      }
      else if ((j & 0x7) == 6) {
        result[j] = 65535 & (result[(j - 7)] & 127) << 9 | result[(j - 14)] >> 7;
      }
      else {
        result[j] = 65535 & (result[(j - 15)] & 127) << 9 | result[(j - 14)] >> 7;
      }
    }

    return result;
  }

  /**
   * Fills the decryption subkeys in reverse round order. The key-mixing subkeys become their
   * multiplicative or additive inverses, while the two multiply-add subkeys of each round move
   * over unchanged.
   */
  private int[] invertKeySchedule(int[] keys) {
    int[] result = new int[52];
    int m1 = mulInverse(keys[0]);
    int a1 = addInverse(keys[1]);
    int a2 = addInverse(keys[2]);
    int idx = 4;
    int out = 48;
    int m2 = mulInverse(keys[3]);
    result[51] = m2;
    result[50] = a2;
    result[49] = a1;
    result[48] = m1;
    for (int round = 1; round < 8; ++round) {
      int k1 = keys[idx++];
      int k2 = keys[idx++];
      out--;
      result[out] = k2;
      out--;
      result[out] = k1;
      int m3 = mulInverse(keys[idx++]);
      int a3 = addInverse(keys[idx++]);
      int a4 = addInverse(keys[idx++]);
      int m4 = mulInverse(keys[idx++]);
      out--;
      result[out] = m4;
      out--;
      result[out] = a3;
      out--;
      result[out] = a4;
      out--;
      result[out] = m3;
    }
    // the last round keeps the additive keys unswapped
    int k1 = keys[idx++];
    int k2 = keys[idx++];
    out--;
    result[out] = k2;
    out--;
    result[out] = k1;
    int m3 = mulInverse(keys[idx++]);
    int a3 = addInverse(keys[idx++]);
    int a4 = addInverse(keys[idx++]);
    int m4 = mulInverse(keys[idx]);
    out--;
    result[out] = m4;
    out--;
    result[out] = a4;
    out--;
    result[out] = a3;
    out--;
    result[out] = m3;

    return result;
  }

  private int addInverse(int n) {
    return 0 - n & 65535;
  }

  private byte[] cryptBlock(byte[] key, byte[] in, boolean encrypting) {
    byte[] resultBuf = new byte[8];
    cipherBlock(getKeySchedule(encrypting, key), in, resultBuf);
    return resultBuf;
  }

  /**
   * Any failure, such as no key set or bad hex, is printed and yields an empty string.
   */
  public final String decryptHex(String hex) {
    String s = "";
    try {
      byte[] raw = process(key, hexToBytes(hex.getBytes()), false);
      // process pads the ciphertext with a whole block, whose 8 bytes decrypt to nothing; before
      // it, the plaintext ends in as many padding bytes as the last one counts.
      String str = new String(raw, 0, raw.length - 8);
      int pos = str.length();
      s = str.substring(0, pos - raw[raw.length - 9]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return s;
  }

  /**
   * Cuts or right-fills the string with '0' to 16 characters, so "abc" becomes "abc" followed by
   * thirteen zeros.
   */
  public final byte[] setKey(String s) {
    int len;
    if ((len = s.length()) >= 16) {
      s = s.substring(0, 16);
    }
    else {
      for (int i = 0; i < 16 - len; ++i) {
        s += "0";
      }
    }
    key = s.getBytes();
    return key;
  }

  /**
   * pad always grows its input, so 8 data bytes become 16, and a 16-byte key gains 16 more bytes
   * of which only the first 16 are copied into tmpKey.
   */
  public final byte[] process(byte[] key, byte[] block, boolean encrypting) {
    key = pad(key, 16);
    block = pad(block, 8);
    int len = block.length;
    int numBlocks = len / 8;
    byte[] result = new byte[len];
    for (int i = 0; i < numBlocks; ++i) {
      byte[] tmpKey = new byte[16];
      byte[] tmpBlock = new byte[8];
      System.arraycopy(key, 0, tmpKey, 0, 16);
      System.arraycopy(block, i * 8, tmpBlock, 0, 8);
      System.arraycopy(cryptBlock(tmpKey, tmpBlock, encrypting), 0, result, i * 8, 8);
    }
    return result;
  }
}
