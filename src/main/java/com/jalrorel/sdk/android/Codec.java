/*
 * Converts bytes to and from Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet, padding
 * output with '='. The static block builds the alphabet and a 128-entry reverse table once, and
 * both directions read that shared state. encodeString encodes the string's bytes in the platform
 * default charset.
 */
package com.jalrorel.sdk.android;

public final class Codec {

	private static final String lineSeparator = System.getProperty("line.separator");

	private static char[] alphabet;

	private static byte[] decodeTable;

	private Codec() { }

	public static String encodeString(String s) {
		return new String(encode(s.getBytes()));
	}

	public static char[] encode(byte[] octetString) {
		int len = octetString.length;
		// Output length without the '=' padding.
		int oDataLen = ((len << 2) + 2) / 3;
		// Each 3 input bytes, or a final partial group, take 4 chars; e.g. 4 bytes give
		// ((4+2)/3)*4 = 8 chars, of which oDataLen = (16+2)/3 = 6 are data and the last 2 are '='.
		char[] out = new char[((len + 2) / 3) * 4];
		int i = 0, index = 0;
		for (; i < len;) {
			//Repack the octetString.
			int b0 = octetString[i++] & 0xff;
			int b1 = (i < len) ? octetString[i++] & 0xff : 0;
			int b2 = (i < len) ? octetString[i++] & 0xff : 0;
			int cx0 = b0 >>> 2;
			int cx1 = ((b0 & 0x3) << 4) | (b1 >>> 4);
			int cx2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
			int cx3 = b2 & 0x3f;
			out[index++] = alphabet[cx0];
			out[index++] = alphabet[cx1];
			// Positions at or past oDataLen get '=' instead of the zero-filled sextet; one
			// trailing byte pads both cx2 and cx3, two trailing bytes pad only cx3.
			out[index] = (index < oDataLen) ? alphabet[cx2] : '=';
			index++;
			out[index] = (index < oDataLen) ? alphabet[cx3] : '=';
			index++;
		}
		return out;
	}

	public static byte[] decode(String s) {
		char[] in = s.toCharArray();
		int iLen = in.length;
		// The length is checked on the padded input, before trailing '=' are stripped.
		if (iLen % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		while (iLen > 0 && in[iLen - 1] == '=') {
			iLen--;
		}
		// E.g. 8 chars ending in two '=' leave iLen 6, giving 6*3/4 = 4 output bytes.
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int iEnd = iLen;
		int op = 0;
		while (ip < iEnd) {
			//To check up on the correctness of the characters.
			char i0 = in[ip++];
			char i1 = in[ip++];
			// A short final group is filled with 'A', which decodes to 0, and the op < oLen checks
			// below drop the bytes it would add.
			char i2 = ip < iEnd ? in[ip++] : 'A';
			char i3 = ip < iEnd ? in[ip++] : 'A';

			// Rejecting chars above 127 first keeps the lookups inside decodeTable's 128 entries.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			int b0 = decodeTable[i0];
			int b1 = decodeTable[i1];
			int b2 = decodeTable[i2];
			int b3 = decodeTable[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			//Write the data decoded octet.
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen) {
				out[op++] = (byte) o1;
			}
			if (op < oLen) {
				out[op++] = (byte) o2;
			}
		}
		return out;
	}

	static {
		alphabet = new char[64];
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			alphabet[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			alphabet[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			alphabet[i++] = c;
		}
		alphabet[i + 0] = '+';
		alphabet[i + 1] = '/';
		decodeTable = new byte[128];
		//The default value is -1.
		for (int i2 = 0; i2 < decodeTable.length; i2++) {
			decodeTable[i2] = -1;
		}
		for (int i2 = 0; i2 < 64; i2++) {
			// All other ASCII chars, '=' included, keep -1, which decode rejects as illegal.
			decodeTable[alphabet[i2]] = (byte) i2;
		}
	}
}
