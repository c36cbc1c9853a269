/*
 * Packs an uppercased string into 5-bit codes and unpacks them again. Letters A to Z become 1 to
 * 26; '.', '-', '$' and '_' become 28 to 31; any other character becomes 31.
 */
package com.fendenor.tafj.common;

import java.io.CharArrayWriter;

public class Hash32 {

	final static char[]	cSpecial = new char[] {'.', '-', '$', '_'};

	public static long[] encode(String se) {
		se = se.toUpperCase();
		int len = se.length();
		char[] c = se.toCharArray();
		long[] r = new long[len / 12 + 1];

		int cnt = 0;
		int idx = 0;
		long v;
		// Reads the string from its end. The first long holds 11 codes and each later one holds
		// 12, so each long uses at most 60 bits.
		for (int j = len - 1; j >= 0; j--) {
			cnt++;
			
			if (cnt > 11) {
				cnt = 0;
				idx ++;
			}
			
			char t = c[j];
			v = (long) (t - 'A' + 1);
			if (t < 1 || t > 31) {
				for (int i = 0; i < cSpecial.length; i++) {
					if (t == cSpecial[i]) {
						v = 28 + i;
						break;
					}
				}
			}
			if (v < 0 || v > 31) v = 31;
			
			r[idx] += v;
			if (cnt != 11) r[idx] <<= 5;
		}
		return r;
	}

	public static String decode(long[] la) {
		
		CharArrayWriter sw = new CharArrayWriter();

		for (int i = la.length - 1; i >= 0; i--) {
			for (int cnt = 0; cnt < 12; cnt++) {
				int lval = (int)(la[i] & 31);
				char lc = (char)('A' + lval - 1);
				// Zero fields are padding and are skipped. AB encodes to 2080, which decodes as 0,
				// then 1 for A, then 2 for B.
				if (lval > 0) {
					if (lval > 27 && lval < 32) lc = cSpecial[lval - 28];
					sw.append(lc);
				}
				// The shifting consumes the caller's array, leaving each element zero.
				la[i] >>= 5;
			}
		}
		
		return sw.toString();		
	}
	
	public static void main(String args[]) {
		String st = "abcdefghijklmnopqrstuvwxyz. _$-";
		String st2 = "";
		long t1 = System.currentTimeMillis();
		for (int i = 0; i < 1000; i++) {
			long[] en = encode(st);
			st2 = decode(en);
		}
		long t2 = System.currentTimeMillis();
		System.out.println("Done in : " + String.valueOf(t2-t1));
		System.out.println(st2);
	}

}
