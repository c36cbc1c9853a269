/*
 * Pairs a number with a key and an optional type; toString gives the number.
 */
package com.fendenor.tafj.common;

public class IntAndKey {
	private final int number;
	private final String key; // NUMBER Field or FILENAME
	private final String clazz; // Entity JAVA Class name
	
	public IntAndKey(int number, String keyOrClass) {
		this.number = number;
		int i = keyOrClass.indexOf("/");
		// Splits at the first slash only when it is past index 0, so F.KEY/pkg.Entity gives key
		// F.KEY and type pkg.Entity. Otherwise the whole text is the key and the type is null.
		if (i > 0) {
			clazz = keyOrClass.substring(i+1);
			key = keyOrClass.substring(0, i);
		} else {
			key = keyOrClass;
			clazz = null;
		}
	}

	public String getType() {
		return clazz;
	}

	public int intValue() {
		return number;
	}
	
	public String toString() {
		return Integer.toString(number);
	}
	
	public String stringValue() {
		return key;
	}
}
