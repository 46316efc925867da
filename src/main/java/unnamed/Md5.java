/*
 * Computes the MD5 digest of a string and returns it as 32 hex characters. md5Hex has padMessage
 * pack the string into 32-bit little-endian words, then runs each 16-word block through 64 steps
 * in four rounds. Each step calls a round helper, which computes its mixing function and passes
 * the result to md5Step, which in turn uses add32 and rotateLeft. After each block the saved
 * chaining words are added back, and toHex turns the final four words into text using the
 * hexDigits field set by the constructor.
 */
package unnamed;

public final class Md5
{
	/**
	 * toHex indexes this with a 4-bit value, so it must hold at least 16 characters; because the
	 * field is public, changing it changes every digest string produced afterwards.
	 */
	public String hexDigits;

	/**
	 * Adds two 32-bit integers by summing the lower 31 bits and combining the
	 * sign bits separately.
	 */
	private int add32(int a, int b)
	{
		// Masking keeps each operand below 2^31, so the sum can reach bit 31 but never carries
		// past it; with a = b = 0x80000001, lower = 2, upper = 0 and the result is 2, matching
		// wrapping 32-bit addition.
		int lower = (a & 0x7fffffff) + (b & 0x7fffffff); // add lower 31 bits
		// The two top bits add modulo 2 with nothing carried out, which is XOR; XORing that into
		// the lower sum then adds it at bit 31.
		int upper = (a & 0x80000000) ^ (b & 0x80000000); // add highest bit
		int result = lower ^ upper; // result
		return result;
	}

	/** Performs one MD5 transformation step: a = b + ((a + f(b,c,d) + x + k) <<< s) */
	private int md5Step(int f, int a, int b, int x, int s, int k)
	{
		int sum = add32(add32(a, f), add32(x, k)); // a + f + x + k
		sum = rotateLeft(sum, s); // rotate left by s
		sum = add32(sum, b); // b + ...
		return sum;
	}

	/** Round 1: f(b,c,d) = (b & c) | (~b & d). */
	private int md5RoundF(int a, int b, int c, int d, int x, int s, int k)
	{
		int f = (b & c) | ((~b) & d);
		int result = md5Step(f, a, b, x, s, k);
		return result;
	}

	/** Round 2: f(b,c,d) = (b & d) | (c & ~d). */
	private int md5RoundG(int a, int b, int c, int d, int x, int s, int k)
	{
		int f = (b & d) | (c & (~d));
		int result = md5Step(f, a, b, x, s, k);
		return result;
	}

	/** Round 3: f(b,c,d) = b ^ c ^ d. */
	private int md5RoundH(int a, int b, int c, int d, int x, int s, int k)
	{
		int f = b ^ c ^ d;
		int result = md5Step(f, a, b, x, s, k);
		return result;
	}

	/** Round 4: f(b,c,d) = c ^ (b | ~d). */
	private int md5RoundI(int a, int b, int c, int d, int x, int s, int k)
	{
		int f = c ^ (b | (~d));
		int result = md5Step(f, a, b, x, s, k);
		return result;
	}

	public Md5()
	{
		hexDigits = "0123456789abcdef";
	}

	/** Converts a 32-bit int to its 8-character little-endian hex representation. */
	private String toHex(int value)
	{
		String output = "";
		for (int i = 0; i <= 3; i++)
		{
			// Emits byte i of value as high nibble then low nibble, least significant byte first,
			// so 0x12345678 gives "78563412".
			output = new StringBuffer(String.valueOf(output)).append(hexDigits.charAt((value >> (i * 8 + 4)) & 0xF))
					.append(hexDigits.charAt((value >> (i * 8)) & 0xF)).toString();
		}
		return output;
	}

	/**
	 * MD5 padding step: appends 0x80, zero-fill, then the 32-bit bit-length, and
	 * lays the result out as a sequence of 32-bit little-endian words.
	 */
	private int[] padMessage(String message)
	{
		int[] a;

		// Blocks are 64 bytes and must fit the message, the 0x80 byte and an 8-byte length, so a
		// length of 55 gives one block while 56 gives two.
		int nblk = ((message.length() + 8) >> 6) + 1;
		a = new int[nblk * 16];
		for (int i = 0; i < nblk * 16; i++)
		{
			a[i] = 0;
		}
		int i = 0;
		while (i < message.length())
		{
			// Character i lands in byte i % 4 of word i / 4, lowest byte first; for example, i = 5
			// goes to word 1 shifted left by 8.
			a[i >> 2] |= message.charAt(i) << ((i % 4) * 8);
			i++;
		}
		// After the loop i equals the message length, so the 0x80 marker goes in the first byte
		// after the message.
		a[i >> 2] |= 0x80 << ((i % 4) * 8);

		// The bit length goes in the second-to-last word; the last word stays zero from the fill
		// above.
		a[nblk * 16 - 2] = message.length() * 8;
		return a;
	}

	/** 32-bit rotate-left. */
	private int rotateLeft(int value, int amount)
	{
		// The unsigned shift stops the sign bit from filling the vacated bits; the shift amounts
		// passed in range from 4 to 23.
		return (value << amount) | (value >>> (32 - amount));
	}

	public final String md5Hex(String message)
	{
		String result;
		int[] x;

		x = padMessage(message);

		// Fixed starting values for the four chaining words; each block's result carries into the
		// next block.
		int a = 1732584193;
		int b = -271733879;
		int c = -1732584194;
		int d = 271733878;

		for (int i = 0; i < x.length; i += 16)
		{
			// Saved so that the block's output can be added to its input once the 64 steps finish.
			int olda = a;
			int oldb = b;
			int oldc = c;
			int oldd = d;

			// Each step rewrites one word from the other three, cycling through a, d, c, b; the
			// last two arguments are the rotate amount and the additive constant.
			a = md5RoundF(a, b, c, d, x[i + 0], 7, -680876936);
			d = md5RoundF(d, a, b, c, x[i + 1], 12, -389564586);
			c = md5RoundF(c, d, a, b, x[i + 2], 17, 606105819);
			b = md5RoundF(b, c, d, a, x[i + 3], 22, -1044525330);
			a = md5RoundF(a, b, c, d, x[i + 4], 7, -176418897);
			d = md5RoundF(d, a, b, c, x[i + 5], 12, 1200080426);
			c = md5RoundF(c, d, a, b, x[i + 6], 17, -1473231341);
			b = md5RoundF(b, c, d, a, x[i + 7], 22, -45705983);
			a = md5RoundF(a, b, c, d, x[i + 8], 7, 1770035416);
			d = md5RoundF(d, a, b, c, x[i + 9], 12, -1958414417);
			c = md5RoundF(c, d, a, b, x[i + 10], 17, -42063);
			b = md5RoundF(b, c, d, a, x[i + 11], 22, -1990404162);
			a = md5RoundF(a, b, c, d, x[i + 12], 7, 1804603682);
			d = md5RoundF(d, a, b, c, x[i + 13], 12, -40341101);
			c = md5RoundF(c, d, a, b, x[i + 14], 17, -1502002290);
			b = md5RoundF(b, c, d, a, x[i + 15], 22, 1236535329);

			// Round two reads message words starting at 1 and stepping by 5 modulo 16.
			a = md5RoundG(a, b, c, d, x[i + 1], 5, -165796510);
			d = md5RoundG(d, a, b, c, x[i + 6], 9, -1069501632);
			c = md5RoundG(c, d, a, b, x[i + 11], 14, 643717713);
			b = md5RoundG(b, c, d, a, x[i + 0], 20, -373897302);
			a = md5RoundG(a, b, c, d, x[i + 5], 5, -701558691);
			d = md5RoundG(d, a, b, c, x[i + 10], 9, 38016083);
			c = md5RoundG(c, d, a, b, x[i + 15], 14, -660478335);
			b = md5RoundG(b, c, d, a, x[i + 4], 20, -405537848);
			a = md5RoundG(a, b, c, d, x[i + 9], 5, 568446438);
			d = md5RoundG(d, a, b, c, x[i + 14], 9, -1019803690);
			c = md5RoundG(c, d, a, b, x[i + 3], 14, -187363961);
			b = md5RoundG(b, c, d, a, x[i + 8], 20, 1163531501);
			a = md5RoundG(a, b, c, d, x[i + 13], 5, -1444681467);
			d = md5RoundG(d, a, b, c, x[i + 2], 9, -51403784);
			c = md5RoundG(c, d, a, b, x[i + 7], 14, 1735328473);
			b = md5RoundG(b, c, d, a, x[i + 12], 20, -1926607734);

			// Round three starts at word 5 and steps by 3 modulo 16.
			a = md5RoundH(a, b, c, d, x[i + 5], 4, -378558);
			d = md5RoundH(d, a, b, c, x[i + 8], 11, -2022574463);
			c = md5RoundH(c, d, a, b, x[i + 11], 16, 1839030562);
			b = md5RoundH(b, c, d, a, x[i + 14], 23, -35309556);
			a = md5RoundH(a, b, c, d, x[i + 1], 4, -1530992060);
			d = md5RoundH(d, a, b, c, x[i + 4], 11, 1272893353);
			c = md5RoundH(c, d, a, b, x[i + 7], 16, -155497632);
			b = md5RoundH(b, c, d, a, x[i + 10], 23, -1094730640);
			a = md5RoundH(a, b, c, d, x[i + 13], 4, 681279174);
			d = md5RoundH(d, a, b, c, x[i + 0], 11, -358537222);
			c = md5RoundH(c, d, a, b, x[i + 3], 16, -722521979);
			b = md5RoundH(b, c, d, a, x[i + 6], 23, 76029189);
			a = md5RoundH(a, b, c, d, x[i + 9], 4, -640364487);
			d = md5RoundH(d, a, b, c, x[i + 12], 11, -421815835);
			c = md5RoundH(c, d, a, b, x[i + 15], 16, 530742520);
			b = md5RoundH(b, c, d, a, x[i + 2], 23, -995338651);

			// Round four starts at word 0 and steps by 7 modulo 16.
			a = md5RoundI(a, b, c, d, x[i + 0], 6, -198630844);
			d = md5RoundI(d, a, b, c, x[i + 7], 10, 1126891415);
			c = md5RoundI(c, d, a, b, x[i + 14], 15, -1416354905);
			b = md5RoundI(b, c, d, a, x[i + 5], 21, -57434055);
			a = md5RoundI(a, b, c, d, x[i + 12], 6, 1700485571);
			d = md5RoundI(d, a, b, c, x[i + 3], 10, -1894986606);
			c = md5RoundI(c, d, a, b, x[i + 10], 15, -1051523);
			b = md5RoundI(b, c, d, a, x[i + 1], 21, -2054922799);
			a = md5RoundI(a, b, c, d, x[i + 8], 6, 1873313359);
			d = md5RoundI(d, a, b, c, x[i + 15], 10, -30611744);
			c = md5RoundI(c, d, a, b, x[i + 6], 15, -1560198380);
			b = md5RoundI(b, c, d, a, x[i + 13], 21, 1309151649);
			a = md5RoundI(a, b, c, d, x[i + 4], 6, -145523070);
			d = md5RoundI(d, a, b, c, x[i + 11], 10, -1120210379);
			c = md5RoundI(c, d, a, b, x[i + 2], 15, 718787259);
			b = md5RoundI(b, c, d, a, x[i + 9], 21, -343485551);

			a = add32(a, olda);
			b = add32(b, oldb);
			c = add32(c, oldc);
			d = add32(d, oldd);
		}

		// Concatenates a, b, c and d in that order, 8 hex characters each, for 32 in total.
		result = new StringBuffer(String.valueOf(toHex(a))).append(toHex(b)).append(toHex(c)).append(toHex(d))
				.toString();
		return result;
	}
}
