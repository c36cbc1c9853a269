/*
 * Converts between lower-case hex text and strings with one char per byte. toString and
 * toString_new read two hex digits per output char through the hexvals table, and toHex_eld writes
 * each char back as two digits. main decodes a sample with toString, re-encodes it with toHex_eld,
 * and prints the input, the re-encoded text and the decoded text.
 */
package com.fendenor.tafj.util;

public class Hex2String
{

	/**
	 * Indexed by the digit char itself, so it reaches up to 'f' (102). Upper-case letters and
	 * other chars below 103 read as 0, and any char above 'f' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static char[]	hexvals	= new char[103];
	static
	{
		hexvals['0'] = 0;
		hexvals['1'] = 1;
		hexvals['2'] = 2;
		hexvals['3'] = 3;
		hexvals['4'] = 4;
		hexvals['5'] = 5;
		hexvals['6'] = 6;
		hexvals['7'] = 7;
		hexvals['8'] = 8;
		hexvals['9'] = 9;
		hexvals['a'] = 0x0a;
		hexvals['b'] = 0x0b;
		hexvals['c'] = 0x0c;
		hexvals['d'] = 0x0d;
		hexvals['e'] = 0x0e;
		hexvals['f'] = 0x0f;
	}

	public Hex2String()
	{
	}

	public static void main(String[] args)
	{
		new Hex2String();
		String orig =
				"fe383430fe555320446f6c6c6172fd446f6c6c6172205553fe32fefe34fe31fe30fe42203336362f333630fefefe31fd3130fefdfe312e393835fd312e393735fe302e303035fd302e303735fe312e3939fd322e3035fe312e3938fd312e39fefdfefdfefdfe313030303030302e3030fd313030303030302e3030fefdfefdfefdfefefefe31fe31fefe4e4ffefe5553fefefefe3235fefefefe594553fefefefefefefefefefefefefefefe53542e43555252454e542e504552494f4449432e494e542e5245432e4d4953537d43757272656e7420504552494f44494320494e544552455354207265636f726420666f722026206d697373696e677b555344fefe32fe343730395f534541542e555345525f5f4f46535f53454154fe31303031323232303335fe343730395f534541542e555345525f4f46535f53454154fe474230303130303032fe31";

		String decoded = Hex2String.toString(orig);
		String encoded = Hex2String.toHex_eld(decoded);
		System.out.println(orig);
		System.out.println(encoded);
		System.out.println(decoded);

	}

	public static String toString_new(String hexVal)
	{
		// An odd-length input makes the final charAt(i + 1) throw, and here that exception is not
		// caught.
		byte[] cRet = new byte[(hexVal.length()) / 2];

		for (int i = 0; i < hexVal.length(); i += 2) {
			int high, low, val;
			high = hexvals[hexVal.charAt(i)];
			low = hexvals[hexVal.charAt(i + 1)];

			if (high == 0xf && low == 0xe) {
				high = 0x0;
				low = 0xfe;
			}
			val = high * 16 + low;
			cRet[i / 2] = (byte) val;
		}
		String result = null;
		try {
			// The bytes are decoded with the platform default charset, so values above 0x7f may
			// not come back as the same char.
			result = new String(cRet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String toString(String hexVal)
	{
		char[] cRet = new char[(hexVal.length()) / 2];
		try {

			for (int i = 0; i < hexVal.length(); i += 2) {
				int high, low, val;
				high = hexvals[hexVal.charAt(i)];
				low = hexvals[hexVal.charAt(i + 1)];

				// The pair "be" is turned into 0xfe: 0*16+0xfe gives 254 rather than the 190 those
				// digits would give.
				if (high == 0xb && low == 0xe) {
					high = 0;
					low = 0xfe;
				}
				val = high * 16 + low;
				cRet[i / 2] = (char) val;
			}
		} catch (Exception e) {
			// A bad digit stops the loop here; the chars not yet filled stay 0, and the partial
			// string is still returned.
			e.printStackTrace();
		}
		return new String(cRet);
	}

	public static String toHex_eld(String sString)
	{
		char[] cRet = new char[sString.length() * 2];
		for (int i = 0; i < sString.length(); i++) {
			// Each char must lie between 0x10 and 0xff to yield exactly two digits. A smaller one
			// gives a single digit, so charAt(1) throws. A larger one keeps only its first two
			// digits.
			String sHex = Integer.toHexString(sString.charAt(i));
			cRet[i * 2] = sHex.charAt(0);
			cRet[i * 2 + 1] = sHex.charAt(1);
		}
		return new String(cRet);
	}
}
