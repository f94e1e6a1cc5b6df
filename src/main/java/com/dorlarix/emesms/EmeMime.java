/*
 * Converts strings to and from Base64 and the "=XX" hex-escape form, treating each char as one
 * byte value. Output is built by string concatenation. base2Chr and chr2Base map 6-bit values to
 * and from the Base64 alphabet, and hex2Chr maps a 4-bit value to a hex digit. No state is kept
 * between calls.
 */
package com.dorlarix.emesms;

class EmeMime {
	public EmeMime() {

	}

	/***
	 * Base64 编码
	 * 
	 * @param asStr
	 * @return Base64 encoded string
	 */
	public String encodeBase64(String asStr) {
		int n = asStr.length();
		String sDest = new String();
		int t = 0;
		for (int i = 0; i < n; i++) {
			int c = asStr.charAt(i);
			// Every three input chars become four output chars, and t carries the leftover low
			// bits into the next position; for example, "Man" (77, 97, 110) gives 19, 22, 5, 46,
			// which is "TWFu".
			if ((i % 3) == 0) {
				sDest += base2Chr((byte) (c >> 2));
				t = (c << 4) & 0x3f;
			} else if ((i % 3) == 1) {
				sDest += base2Chr((byte) (t | (c >> 4)));
				t = (c << 2) & 0x3f;
			} else {
				sDest += base2Chr((byte) (t | (c >> 6)));
				sDest += base2Chr((byte)c);
			}
		}
		// A leftover of one or two chars flushes t as a final digit and pads the output to four
		// chars with "==" or "=".
		if ((n % 3) != 0) {
			sDest += base2Chr((byte)t);
			if ((n % 3) == 1) {
				sDest += '=';
				sDest += '=';
			} else
				sDest += '=';
		}
		return sDest;
	}

	protected char base2Chr(byte n) {
		// The mask lets callers pass unmasked shifted values; only the low six bits pick the
		// digit.
		n &= 0x3f;
		if (n < 26)
			return (char) ((n + 'A'));
		else if (n < 52)
			return (char) ((n - 26 + 'a'));
		else if (n < 62)
			return (char) ((n - 52 + '0'));
		else if (n == 62)
			return '+';
		else
			return '/';
	}

	protected byte chr2Base(char c) {
		if (c >= 'A' && c <= 'Z')
			return (byte) (c - 'A');
		else if (c >= 'a' && c <= 'z')
			return (byte) (c - 'a' + 26);
		else if (c >= '0' && c <= '9')
			return (byte) (c - '0' + 52);
		else if (c == '+')
			return 62;
		else
			return 63;
	}

	protected byte chr2Hex(char c) {
		c = String.valueOf(c).toUpperCase().charAt(0);
		if (c >= '0' && c <= '9')
			return (byte) (c - '0');
		else if (c >= 'A' && c <= 'F')
			return (byte) (c - 'A' + 10);
		else
			return -1;
	}

	/***
	 * Base64 解码
	 * 
	 * @param asStr
	 * @return decoded string
	 */
	public String decodeBase64(String asStr) {
		String sDest = new String();
		byte t = 0;
		int n = asStr.length();
		// Decoding stops at the first '=', so padding ends the input, and t holds the partial byte
		// between positions.
		for (int i = 0; i < n && asStr.charAt(i) != '='; i++) {
			byte c = chr2Base(asStr.charAt(i));
			if ((i % 4) == 0)
				t = (byte) (c << 2);
			else if ((i % 4) == 1) {
				// The & 0xFF drops the sign extension that a negative byte t adds when it is
				// widened.
				sDest += (char) ((t | (c >> 4)) & 0xFF);
				t = (byte) (c << 4);
			} else if ((i % 4) == 2) {
				sDest += (char) ((t | (c >> 2)) & 0xFF);
				t = (byte) (c << 6);
			} else {
				sDest += (char) ((t | c) & 0xFF);
			}
		}
		return sDest;
	}

	/***
	 * Mime 解码
	 * 
	 * @param asStr
	 * @return decoded string
	 */
	public String decodeMime(String asStr) {
		String sDest = new String();
		int iLen = asStr.length();
		char ch, ch1, ch2;
		int iPos;
		int iHZ;
		ch = '=';
		iPos = -1;
		while (++iPos < iLen) {
			ch = asStr.charAt(iPos);
			if (ch == '=') {
				// If '=' is the last or next-to-last char, charAt throws
				// StringIndexOutOfBoundsException.
				ch1 = asStr.charAt(++iPos);
				// "=\n" is a soft line break
				if (ch1 == '\n') {
					continue;
				}
				ch2 = asStr.charAt(++iPos);
				// upper-case hex digits only
				iHZ = (ch1 > '9' ? ch1 - 'A' + 10 : ch1 - '0') * 16
						+ (ch2 > '9' ? ch2 - 'A' + 10 : ch2 - '0');
				// For example, "=3D" gives 3*16+13 = 61, which is '='.
				sDest += (char) iHZ;
			} else
				sDest += ch;
		}
		return sDest;
	}

	/***
	 * Mime 编码
	 * 
	 * @param asStr
	 * @return encoded string
	 */
	public String encodeMime(String asStr) {
		int n = asStr.length();
		String sDest = new String();
		for (int i = 0; i < n; i++) {
			sDest += "=";
			// Each char is written as '=' and two hex digits of its low byte, so 'A' (65) becomes
			// "=41".
			sDest += hex2Chr((byte) (asStr.charAt(i) >> 4));
			sDest += hex2Chr((byte) asStr.charAt(i));
		}
		return sDest;
	}

	protected char hex2Chr(byte n) {
		n = (byte) (n & 0x0F);
		if (n < 10)
			return (char) (n + '0');
		else
			return (char) (n - 10 + 'A');
	}

}
