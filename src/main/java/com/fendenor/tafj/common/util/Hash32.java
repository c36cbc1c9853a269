/*
 * Letters A to Z become codes 1 to 26, and '.', '-', '$' and '_' become 28 to 31. Encoding walks
 * the string from its last character, and decoding reads the longs from the highest index down,
 * low bits first, so the original order comes back.
 */
package com.fendenor.tafj.common.util;

import java.io.CharArrayWriter;

/**
 * Packs an upper-cased key into longs, five bits per character, and unpacks it again.
 */
public class Hash32 {

	static final char[] cSpecial = { '.', '-', '$', '_' };

	public static long[] encode(String toEncode) {
		toEncode = toEncode.toUpperCase();
		int maxL = toEncode.length();
		char[] toEncodeA = toEncode.toCharArray();
		// The first long holds 11 characters and each later one holds 12, so 23 characters fit in
		// 23/12+1 = 2 longs.
		int encLength = maxL / 12 + 1;
		long encoded[] = new long[encLength];
		int c = 0;
		int pos = 0;
		for (int i = maxL - 1; i >= 0; i--) {
			if (++c > 11) {
				c = 0;
				pos++;
			}
			char cc = toEncodeA[i];
			long cCode = cc - 65 + 1;
			if (cc < 1 || cc > 31) {
				for (int j = 0; j < cSpecial.length; j++) {
					if (cc == cSpecial[j]) {
						cCode = j + 28;
						break;
					}
				}
			}
			// Any other character, such as a space or a digit, falls outside 0 to 31 and becomes
			// 31, so it decodes as '_'.
			if (cCode > 31 || cCode < 0) {
				cCode = 31;
			}
			encoded[pos] += cCode;
			if (c != 11) {
				encoded[pos] <<= 5;
			}
		}
		return encoded;
	}

	public static String decode(long[] toDecode) {
		CharArrayWriter decodedCaw = new CharArrayWriter();
		for (int i = toDecode.length - 1; i >= 0; i--) {
			for (int j = 0; j < 12; j++) {
				int cCode = (int) (toDecode[i] & 31);
				char c = (char) (cCode + 65 - 1);
				if (cCode > 0) {
					if (cCode > 27 && cCode < 32) {
						c = cSpecial[cCode - 28];
					}
					decodedCaw.append(c);
				}
				// The shift works on the caller's array, leaving every element zero afterwards;
				// zero slots are skipped, so unused high bits add nothing.
				toDecode[i] >>= 5;
			}
		}
		return decodedCaw.toString();
	}

	public static void main(String[] args) {
		String[] tests = { "abcdefghijklmnopqrstuvwxyz. _$-" };
		String decoded = "";
		long start = System.currentTimeMillis();
		for (int i = 0; i < 1000; i++)
			for (String test : tests) {
				long[] encoded = encode(test);
				decoded = decode(encoded);
			}
		long time = System.currentTimeMillis() - start;
		System.out.println("Done in : " + String.valueOf(time));
		System.out.println(decoded);
	}
}
