package com.fendenor.tafj.common.util;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.dynArray.CharArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.MalformedInputException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.fendenor.tafj.common.DefaultLogger;

import org.apache.log4j.Logger;

/**
 * This is to contain static utility methods to be used throughout the
 * application.
 */
public final class Util {
	private static final Pattern tagXMLRecord = Pattern.compile("<c\\p{Digit}+|</c|>");
	private static final Pattern pMulti = Pattern.compile("m='|' s='|'|m=\"|\" s=\"|\"");
	private static final String[] XMLEncoded = { "&lt;", "&gt;", "&quot;", "&amp;", "&apos;" };
	private static final String[] XMLDecoded = { "<", ">", "\"", "&", "'" };
	private static final char[][] cXMLEncoded;
	private static final char[][] cXMLDecoded;
	static {
		int nbParam = XMLEncoded.length;
		cXMLEncoded = new char[nbParam][];
		for (int i = 0; i < nbParam; i++) {
			cXMLEncoded[i] = XMLEncoded[i].toCharArray();
		}
		cXMLDecoded = new char[nbParam][];
		for (int i = 0; i < nbParam; i++) {
			cXMLDecoded[i] = XMLDecoded[i].toCharArray();
		}
	}

	/**
	 * This method will add files to the system {@link ClassLoader}. If the
	 * passed parameter is a directory the method will load all files found in
	 * this directory and its sub directories.
	 * 
	 * @param DirectoryOrFile
	 *            This parameter can be a directory or a jar file.
	 * @param logger
	 *            {@link Logger} instance to update log files.
	 */
	public static void addJarsToClassLoader(File DirectoryOrFile, Logger logger) {
		if (DirectoryOrFile.isDirectory()) {
			// listFiles can return null on an I/O error, which would throw here.
			File[] files = DirectoryOrFile.listFiles();
			for (File file : files) {
				addJarsToClassLoader(file, logger);
			}
		} else {
			logger.info("Loaded " + DirectoryOrFile);
			addJarToSystemClassLoader(DirectoryOrFile);
		}
	}
	/**
	 * This method loads the given Jar file to the {@link ClassLoader}
	 * 
	 * @param fJar
	 *            {@link File} jar file to be loaded to {@link ClassLoader} of
	 *            the system.
	 */
	public static void addJarToSystemClassLoader(File fJar) {
		// The cast only works where the system class loader is a URLClassLoader. Any failure,
		// including a ClassCastException, is printed and the jar is not added.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class sysclass = URLClassLoader.class;
		try {
			Class[] parameters = new Class[] { URL.class };
			Method method = sysclass.getDeclaredMethod("addURL", parameters);
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { fJar.toURL() });
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * Remove any '0' before the first different than '0' character.
	 * 
	 * @param sParam
	 *            : String <br>
	 *            Example : "000534" will be "534".
	 * @return String <br>
	 *         Example : "0000". Will return String "0".
	 */
	public static final String removeHeadingZeros(String sParam) {
		int idx = 0;
		int len = sParam.length();
		for (; idx < len && sParam.charAt(idx) == '0'; idx++) {
		}
		sParam = sParam.substring(idx);
		// An empty or all-zero input returns "0".
		if (sParam.length() == 0) {
			sParam = "0";
		}
		return sParam;
	}
	/**
	 * To check the overflow of a long value. If the passed numeric long value is
	 * above the allowed range of long numbers, this method will set it to
	 * Long.MAX_VALUE; if it is below, it will be set to -Long.MAX_VALUE.
	 * 
	 * @param sLong
	 *            Long value to checked for overflow.
	 * @return checked long value; either the original value or the clamped
	 *         limit.
	 */
	public static final String checkLongLimits(String sLong) {
		// A trailing '.' is dropped, so "5." parses as 5.
		if (sLong.endsWith(".")) {
			sLong = sLong.substring(0, sLong.length() - 1);
		}
		BigInteger bi = new BigInteger(sLong);
		if (bi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
			sLong = String.valueOf(Long.MAX_VALUE);
		} else if (bi.compareTo(BigInteger.valueOf(Long.MIN_VALUE)) < 0) {
			// Values below the minimum become Long.MIN_VALUE + 1, which equals -Long.MAX_VALUE, so
			// the range is symmetric.
			sLong = String.valueOf(Long.MIN_VALUE + 1);
		}
		return sLong;
	}
	/**
	 * Checks whether the character parameter is included in
	 * {@link ConstantsBasic#sysDelimiters}
	 * 
	 * @param c
	 *            character to be checked.
	 * @return <code>true</code> if the character is included in
	 *         {@link ConstantsBasic#sysDelimiters}, <code>false</code>
	 *         otherwise.
	 */
	public static final boolean isSysDelimiter(char c) {
		for (int i = 0; i < ConstantsBasic.sysDelimiters.length; i++) {
			if (c == ConstantsBasic.sysDelimiters[i]) {
				return true;
			}
		}
		return false;
	}
	/**
	 * To obtain a sub-array from a character array.
	 * 
	 * @param c
	 *            Array of characters from which a sub-array is to be taken.
	 * @param startPos
	 *            Start position in the original character array.
	 * @param endPos
	 *            End position in the original character array.
	 * @return a new character array consists of characters of the original
	 *         character array starting from startPos and ending before endPos.
	 */
	public static final char[] subArray(char[] c, int startPos, int endPos) {
		if (c == null) {
			return new char[0];
		}

		if (startPos < 0) {
			startPos = 0;
		}

		if (endPos > c.length) {
			endPos = c.length;
		}

		if (endPos > startPos) {
			char[] cNew = new char[endPos - startPos];
			System.arraycopy(c, startPos, cNew, 0, cNew.length);
			return cNew;
		}

		// A range that is empty or reversed gives an empty array.
		return "".toCharArray();
	}
	/**
	 * To obtain a sub-array from a character array.
	 * 
	 * @param c
	 *            Array of characters from which a sub-array is to be taken.
	 * @param startPos
	 *            Start position in the original character array.
	 * @return a new character array consists of characters of the original
	 *         character array starting from startPos up to its end.
	 */
	public static final char[] subArray(char[] c, int startPos) {
		if (startPos < 0) {
			startPos = 0;
		}

		// A startPos past the end gives an empty array. A null c throws here, unlike the
		// three-argument form.
		int endPos = c.length;
		if (endPos > startPos) {
			char[] cNew = new char[endPos - startPos];
			System.arraycopy(c, startPos, cNew, 0, cNew.length);
			return cNew;
		}

		return "".toCharArray();
	}
	/**
	 * Will replace all occurrences of a character with the given character
	 * array.
	 * 
	 * @param src
	 * @param from
	 * @param to
	 * @return
	 */
	public static final char[] replace(char[] src, char from, char[] to) {
		int toLength = to.length;
		// Length of source
		int len = src.length;

		// last replaced portion
		int last = 0;

		// Where to place the data on the buffer.
		int bufPos = 0;

		// Buffer
		char[] buffer = new char[len * 2];

		for (int i = 0; i < len; i++) {
			if (src[i] == from) {
				// The buffer doubles until the pending copy of source plus replacement fits. Its
				// starting length of 2x the source only covers a replacement of at most two
				// characters per match.
				while (bufPos + i - last + toLength > buffer.length) {
					buffer = appendArray(buffer, buffer);
				}
				System.arraycopy(src, last, buffer, bufPos, i - last);
				bufPos += i - last;

				// new start
				last = i;

				System.arraycopy(to, 0, buffer, bufPos, toLength);
				last++;
				bufPos += to.length;
			}
		}

		// We havent reached to the end so copy the remaining
		// part to the buffer.
		if (last < len) {
			System.arraycopy(src, last, buffer, bufPos, len - last);
			bufPos += len - last;
		}

		// Trims the buffer down to the bytes actually written.
		return subArray(buffer, 0, bufPos);
	}
	private static char[] appendArray(char[] arr1, char[] arr2) {
		if (arr1 == null) {
			if (arr2 == null) {
				return new char[0];
			}
			return arr2.clone();
		}

		if (arr2 == null) {
			if (arr1 == null) {
				return new char[0];
			}
			return arr1.clone();
		}

		char[] cRes = new char[arr1.length + arr2.length];
		System.arraycopy(arr1, 0, cRes, 0, arr1.length);
		System.arraycopy(arr2, 0, cRes, arr1.length, arr2.length);

		return cRes;
	}
	/**
	 * Will append three arrays.
	 * 
	 * @param arr1
	 * @param arr2
	 * @param arr3
	 * @return
	 */
	public static final char[] appendArray(char[] arr1, char[] arr2, char[] arr3) {
		char[] cRes = new char[arr1.length + arr2.length + arr3.length];
		System.arraycopy(arr1, 0, cRes, 0, arr1.length);
		System.arraycopy(arr2, 0, cRes, arr1.length, arr2.length);
		System.arraycopy(arr3, 0, cRes, arr1.length + arr2.length, arr3.length);

		return cRes;
	}
	/**
	 * Will append four arrays.
	 * 
	 * @param arr1
	 * @param arr2
	 * @param arr3
	 * @param arr4
	 * @return
	 */
	public static final char[] appendArray(char[] arr1, char[] arr2, char[] arr3, char[] arr4) {
		char[] cRes = new char[arr1.length + arr2.length + arr3.length + arr4.length];
		System.arraycopy(arr1, 0, cRes, 0, arr1.length);
		System.arraycopy(arr2, 0, cRes, arr1.length, arr2.length);
		System.arraycopy(arr3, 0, cRes, arr1.length + arr2.length, arr3.length);
		System.arraycopy(arr4, 0, cRes, arr1.length + arr2.length + arr3.length, arr4.length);

		return cRes;
	}
	/**
	 * @param arr1
	 * @param arr2
	 * @param arr3
	 * @param arr4
	 * @param arr5
	 * @param arr6
	 * @return
	 */
	public static final char[] appendArray(char[] arr1, char[] arr2, char[] arr3, char[] arr4, char[] arr5, char[] arr6) {
		char[] cRes = new char[arr1.length + arr2.length + arr3.length + arr4.length + arr5.length + arr6.length];
		System.arraycopy(arr1, 0, cRes, 0, arr1.length);
		System.arraycopy(arr2, 0, cRes, arr1.length, arr2.length);
		System.arraycopy(arr3, 0, cRes, arr1.length + arr2.length, arr3.length);
		System.arraycopy(arr4, 0, cRes, arr1.length + arr2.length + arr3.length, arr4.length);
		System.arraycopy(arr5, 0, cRes, arr1.length + arr2.length + arr3.length + arr4.length, arr5.length);
		System.arraycopy(arr6, 0, cRes, arr1.length + arr2.length + arr3.length + arr4.length + arr5.length, arr6.length);

		return cRes;
	}
	/**
	 * @param arr1
	 * @param arr2
	 * @param arr3
	 * @param arr4
	 * @param arr5
	 * @param arr5length
	 * @param arr6
	 * @return
	 */
	public static final char[] appendArray(char[] arr1, char[] arr2, char[] arr3, char[] arr4, char[] arr5, int arr5length, char[] arr6) {
		char[] cRes = new char[arr1.length + arr2.length + arr3.length + arr4.length + arr5length + arr6.length];
		System.arraycopy(arr1, 0, cRes, 0, arr1.length);
		System.arraycopy(arr2, 0, cRes, arr1.length, arr2.length);
		System.arraycopy(arr3, 0, cRes, arr1.length + arr2.length, arr3.length);
		System.arraycopy(arr4, 0, cRes, arr1.length + arr2.length + arr3.length, arr4.length);
		if (arr5length > 0) {
			System.arraycopy(arr5, 0, cRes, arr1.length + arr2.length + arr3.length + arr4.length, arr5length);
		}
		System.arraycopy(arr6, 0, cRes, arr1.length + arr2.length + arr3.length + arr4.length + arr5length, arr6.length);

		return cRes;
	}
	/**
	 * To revert the order of the character array.
	 * 
	 * @param cArray
	 */
	public static final void revertArray(CharArray cArray) {
		char tmp = 0;
		int i;
		int len = cArray.length() - 1;
		// Swaps pairs from both ends up to the middle. With an odd length the middle character
		// stays in place.
		int nHalf = (len + 1) / 2;
		for (i = 0; i < nHalf; i++) {
			tmp = cArray.charAt(len - i);
			cArray.setCharAt(len - i, cArray.charAt(i));
			cArray.setCharAt(i, tmp);
		}
	}
	/**
	 * Adds an escape character to the characters in toEscape in sBase<code>String</code>.
	 * 
	 * @param sBase
	 *            String in which the escaping will be done.
	 * @param toEscape
	 *            Contains of the characters that will be escaped.
	 * @return The escaped String object.
	 */
	public static final String escapeChars(String sBase, char[] toEscape) {
		// base array which holds the original string and will be modified when
		// required.
		char[] cBase = sBase.toCharArray();
		// At worst every character is escaped, so twice the input length is always enough.
		char[] cNew = new char[cBase.length * 2];
		int pos = 0;

		for (int n = 0; n < cBase.length; n++) {
			cNew[pos++] = cBase[n];
			for (int i = 0; i < toEscape.length; i++) {
				if (cBase[n] == toEscape[i]) {
					cBase[n] = toEscape[i];
					// The character just copied is overwritten with a backslash and then written
					// again after it. A character listed twice in toEscape is escaped twice, which
					// can use up the doubled buffer.
					cNew[pos - 1] = '\\';
					cNew[pos++] = cBase[n];
				}
			}
		}
		return new String(cNew, 0, pos);
	}
	/**
	 * To replace a String with another String given by the String
	 * parameters. Basic implementation of <code>String.replaceAll</code>
	 * method.
	 * 
	 * @param sBase
	 *            String in which the replace operation will be performed.
	 * @param sFrom
	 *            String that will be searched in <code>sBase</code> .
	 *            parameters
	 * @param sTo
	 *            String that will replace <code>sFrom</code> in
	 *            <code>base</code>.
	 * @return The String result of the replaceAll operation in
	 *         <code>sBase</code>.
	 */
	public static final String replaceAll(String sBase, String sFrom, String sTo) {
		return replaceAll(sBase, sFrom, sTo, 0, 0);
	}
	/**
	 * An alternative version of replaceAll(String sBase, String sFrom, String
	 * sTo). Replacement will be done until the number of occurrences of
	 * replacements equal to "nOccurence". In addition to this "nBegin" will tell
	 * when we can start to perform the replacement. This means if "nBegin==2"
	 * the first occurrence is left unchanged and replacing starts with the
	 * second one.
	 * 
	 * @param sBase
	 *            base String to perform the replaceAll operation in.
	 * @param sFrom
	 *            String that will be searched in <code>sBase</code> parameters.
	 * @param sTo
	 *            String that will replace <code>sFrom</code> in
	 *            <code>base</code>.
	 * @param nOccurence
	 *            Max number of occurrence of replacements to be performed in
	 *            <code>sBase</code>. Values below 1 mean replace all.
	 * @param nBegin
	 *            Occurrence of <code>sFrom</code> in <code>sBase</code> from
	 *            which replacing starts; earlier occurrences are left as they
	 *            are.
	 * @return resulting <code>java.lang.String</code>
	 */
	public static final String replaceAll(String sBase, String sFrom, String sTo, int nOccurence, int nBegin) {
		// base array which holds the original string and will be modified when
		// required.
		char[] cBase = sBase.toCharArray();

		// return empty string if cBase length is 0
		if (cBase.length == 0) {
			return "";
		}
		// return base if sFrom length is 0
		if (sFrom.length() == 0) {
			return sBase;
		}

		CharArrayWriter caw = new CharArrayWriter();

		char[] cFrom = sFrom.toCharArray();
		char[] cTo = sTo.toCharArray();

		int idx = 0;
		int i = 0;
		int len = cFrom.length, baseLength = cBase.length;
		int nLastPos = 0;
		// A count below 1 means no limit.
		if (nOccurence < 1) {
			nOccurence = Integer.MAX_VALUE;
		}
		for (; nOccurence > 0 && i < baseLength; i++) {
			if (cBase[i] == cFrom[idx]) {
				idx++;
				if (idx == len) {
					// There is a replace here.
					if (--nBegin < 1) {
						caw.write(cBase, nLastPos, i + 1 - len - nLastPos);
						caw.write(cTo, 0, cTo.length);
						nOccurence--;
						nLastPos = i + 1;
					}
					idx = 0;
				}
			} else {
				// We cannot match the whole String,
				// restart the search after the start of the partial match.
				i = i - idx;

				idx = 0;
			}
		}

		if (baseLength > nLastPos) {
			caw.write(cBase, nLastPos, baseLength - nLastPos);
		}

		return caw.toString();
	}
	/**
	 * To replace Strings with other Strings given by replaced and replacement
	 * String arrays.
	 * 
	 * @param sBase
	 *            <code>String</code> to perform the replaceAll operation on.
	 * @param sFrom
	 *            <code>String</code> array that contains the list of strings
	 *            which will be replaced.
	 * @param sTo
	 *            <code>String</code> array that contains the list of strings
	 *            which will replace sFrom list.
	 * @return resulting <code>String</code> object.
	 */
	public static final String replaceAll(String sBase, String[] sFrom, String[] sTo) {
		return replaceAll(sBase.toCharArray(), sFrom, sTo);
	}
	/**
	 * To replace Strings with other Strings given by replaced and replacement
	 * String arrays.
	 * 
	 * @param cBase
	 *            The <code>char[]</code> to be scanned.
	 * @param sFrom
	 *            <code>String</code> array that contains all the strings which
	 *            will be replaced.
	 * @param sTo
	 *            <code>String</code> array that contains all strings which
	 *            will replace the strings defined in the <code>sFrom</code> array.
	 * @return a <code>String</code> with all the desired string replaces done.
	 */
	public static final String replaceAll(char[] cBase, String[] sFrom, String[] sTo) {
		// return empty string if cBase length is 0
		if (cBase.length == 0) {
			return "";
		}

		int nbParam = sFrom.length;
		CharArrayWriter caw = new CharArrayWriter();
		char[][] cFrom = new char[nbParam][];
		for (int i = 0; i < nbParam; i++) {
			cFrom[i] = sFrom[i].toCharArray();
		}
		char[][] cTo = new char[nbParam][];
		for (int i = 0; i < nbParam; i++) {
			cTo[i] = sTo[i].toCharArray();
		}
		boolean[] bCheck = new boolean[nbParam];
		for (int i = 0; i < nbParam; i++) {
			bCheck[i] = true;
		}

		int idx = 0;
		int i = 0;
		int nParam;
		int baseLength = cBase.length;
		int nLastPos = 0;
		boolean bFound = false;

		for (; i < baseLength; i++) {
			bFound = false;
			// checking sFroms
			for (nParam = 0; nParam < nbParam; nParam++) {
				// bCheck marks which patterns still match the prefix seen so far. The first
				// pattern that matches the current character wins, so the order of patterns
				// decides between those sharing a prefix.
				if (bCheck[nParam]) {
					if (cBase[i] == cFrom[nParam][idx]) {
						bFound = true;
						idx++;
						// Needs non-empty patterns. An empty sFrom entry raises an index error on
						// cFrom[nParam][idx].
						if (idx == cFrom[nParam].length) {
							// There is a replace here.
							caw.write(cBase, nLastPos, i + 1 - cFrom[nParam].length - nLastPos);
							caw.write(cTo[nParam], 0, cTo[nParam].length);
							nLastPos = i + 1;
							idx = 0;
							for (int n = 0; n < nbParam; n++) {
								bCheck[n] = true;
							}
						}
						break;
					} else {
						bCheck[nParam] = false;
					}
				}
			}
			// No candidate matched: every pattern is enabled again and the scan restarts one
			// character after the failed match began.
			if (!bFound) {
				for (int n = 0; n < nbParam; n++) {
					bCheck[n] = true;
				}
				i = i - idx;
				idx = 0;
			}
		}
		if (baseLength > nLastPos) {
			caw.write(cBase, nLastPos, baseLength - nLastPos);
		}
		return caw.toString();
	}
	/**
	 * To decode XML encoded characters.
	 * 
	 * @param cBase
	 *            The <code>char[]</code> to be scanned.
	 */
	public static final void XMLDecode(CharArray cBase) {
		int baseLength = cBase.length();
		if (baseLength == 0) {
			return;
		}

		int nbParam = cXMLEncoded.length;
		boolean[] bCheck = new boolean[nbParam];
		for (int i = 0; i < nbParam; i++) {
			bCheck[i] = true;
		}

		int idx = 0;
		int nParam;
		int nLastPos = 0;
		boolean bFound = false;

		// Reads the CharArray's backing array directly at its offset. This stays consistent
		// because reads always index from caOffset while edits go through cBase.
		char[] cArray = cBase.getInternal();
		int caOffset = cBase.getOffset();

		for (int i = 0; i < baseLength; i++) {
			bFound = false;
			// checking sFroms
			if (cArray[caOffset + i] == '&' || idx > 0) { // make sure that the &
															// is the first
															// character
				for (nParam = 0; nParam < nbParam; nParam++) {
					if (bCheck[nParam]) {
						if (cArray[caOffset + i] == cXMLEncoded[nParam][idx]) {
							bFound = true;
							idx++;
							final int nFromLen = cXMLEncoded[nParam].length;
							if (idx == cXMLEncoded[nParam].length) {
								// There is a replace here: shrink the entity
								// to its single decoded character in place.
								i = i - (nFromLen - 1);
								cBase.delete(i, nFromLen - 1);
								cBase.changeLength(-(nFromLen - 1));
								baseLength -= nFromLen - 1;
								cBase.setCharAt(i, cXMLDecoded[nParam][0]);
								nLastPos = i + 1;
								idx = 0;
								for (int n = 0; n < nbParam; n++) {
									bCheck[n] = true;
								}
							}
							break;
						} else {
							bCheck[nParam] = false;
						}
					}
				}
				if (!bFound) {
					for (int n = 0; n < nbParam; n++) {
						bCheck[n] = true;
					}
					i = i - idx;
					idx = 0;
				}
			}
		}
	}
	/**
	 * Replaces the strings found in the <code>cBase</code> for the given
	 * cFrom array with the appropriate ones defined in the <code>cTo</code>
	 * array.
	 * 
	 * @param cBase
	 *            Source Array where the replacements will be done.
	 * @param cFrom
	 *            char[] to be replaced.
	 * @param cTo
	 *            replacements for cFrom.
	 * @param baseLength
	 * @return resulting char[] as a CharArray object.
	 */
	public static final CharArray replaceAll(CharArray cBase, char[][] cFrom, char[][] cTo, int baseLength) {
		// return empty string if cBase length is 0
		if (cBase.length() == 0 || baseLength == 0) {
			return new CharArray(0);
		}

		// A negative baseLength means the whole array. Zero returns an empty result.
		if (baseLength < 0) {
			baseLength = cBase.length();
		}

		int nbParam = cFrom.length;
		CharArray caw = CharArray.getArray();
		boolean[] bCheck = new boolean[nbParam];
		for (int i = 0; i < nbParam; i++) {
			bCheck[i] = true;
		}

		int idx = 0;
		int i = 0;
		int nParam;
		int nLastPos = 0;
		boolean bFound = false;

		char[] cArray = cBase.getInternal();
		int caOffset = cBase.getOffset();

		for (; i < baseLength; i++) {
			bFound = false;
			// checking sFroms
			for (nParam = 0; nParam < nbParam; nParam++) {
				if (bCheck[nParam]) {
					if (cArray[caOffset + i] == cFrom[nParam][idx]) {
						bFound = true;
						idx++;
						if (idx == cFrom[nParam].length) {
							// There is a replace here.
							caw.write(cBase, nLastPos, i + 1 - cFrom[nParam].length - nLastPos);
							caw.write(cTo[nParam], 0, cTo[nParam].length);
							nLastPos = i + 1;
							idx = 0;
							for (int n = 0; n < nbParam; n++) {
								bCheck[n] = true;
							}
						}
						break;
					} else {
						bCheck[nParam] = false;
					}
				}
			}
			if (!bFound) {
				for (int n = 0; n < nbParam; n++) {
					bCheck[n] = true;
				}
				i = i - idx;
				idx = 0;
			}
		}
		if (baseLength > nLastPos) {
			caw.write(cBase, nLastPos, baseLength - nLastPos);
		}
		return caw;
	}
	/**
	 * Converts the xml record into a FM/VM/SM delimited layout.
	 * 
	 * @param xmlRecord
	 *            xml dataset in <code>char[]</code> parameter.
	 * @return the converted record.
	 */
	public static CharArray XMLRecordToCharA(char[] xmlRecord) {
		return XMLRecordToCharA(new CharArray(xmlRecord));
	}
	/**
	 * Converts the xml record into a FM/VM/SM delimited layout.
	 * 
	 * @param sXml
	 *            : CharArray parameter containing xml data set.
	 * @return the converted record, or <code>sXml</code> itself if it is not
	 *         an xml record.
	 */
	public static CharArray XMLRecordToCharA(CharArray sXml) {
		// Anything not starting with a row id in either quote style is returned unchanged. A null
		// input gets past this test and fails in split.
		if (sXml != null && !sXml.startsWith("<row id='") && sXml != null && !sXml.startsWith("<row id=\"")) {
			return sXml;
		}

		String[] tokens = tagXMLRecord.split(sXml);

		CharArray ca = new CharArray((int) (sXml.length() / 1.5));

		// Takes what follows the 9-character prefix "<row id='" up to the last character of the
		// first token.
		String sIndex = tokens[0].substring(9, tokens[0].length() - 1);
		int len = tokens.length;
		int count, prevFM = 1, prevMV = 1, prevSV = 1, nFM = 1, nMV = 1, nSV = 1, nTmpLength;
		// After the split, each field has four tokens starting at index 2: attributes, value,
		// field number, then the close tag. That is why the loop steps by 4 and reads i+1 and i+2.
		for (int i = 2; i < len; i += 4) {
			// analyze the tokens.
			nFM = Integer.parseInt(tokens[i + 2]);
			nMV = 1;
			nSV = 1;
			if (tokens[i].length() > 0) {
				// Attributes look like m='2' s='3'. The split leaves mult[1] as the value number
				// and mult[2] as the subvalue number.
				String[] mult = pMulti.split(tokens[i]);
				nTmpLength = mult.length;
				if (nTmpLength > 1) {
					nMV = Integer.parseInt(mult[1]);
					if (nTmpLength > 2) {
						nSV = Integer.parseInt(mult[2]);
					}
				}
			}

			// Moving to a later field writes one FM for each field step and resets the value and
			// subvalue counters to 1. The same rule applies for VM and SM within a field and
			// value.
			if (prevFM < nFM) {
				for (count = prevFM; count < nFM; count++) {
					ca.write(ConstantsBasic.FM);
				}
				prevMV = 1;
				prevSV = 1;
				prevFM = nFM;
			}
			if (prevMV < nMV) {
				for (count = prevMV; count < nMV; count++) {
					ca.write(ConstantsBasic.VM);
				}
				prevSV = 1;
				prevMV = nMV;
			}
			if (prevSV < nSV) {
				for (count = prevSV; count < nSV; count++) {
					ca.write(ConstantsBasic.SM);
				}
				prevSV = nSV;
			}
			ca.write(tokens[i + 1]);
		}
		// Entities are decoded only after the delimiters are placed, so a decoded character cannot
		// be mistaken for tag syntax during the split.
		XMLDecode(ca);

		return ca;
	}


	/**
	 * Shows the parameter to user and prompt for an input.
	 * User can answer the question with a blank, in that case the DEFAULT will
	 * be taken. If the user wishes to give a new parameter, then the new
	 * parameter will be taken.
	 * 
	 * @param sQuestion
	 *            String value to be asked to user as a question.
	 * @param sDefaultValue
	 *            Default value which will be used if the user replies with
	 *            blank.
	 * @return resulting value as <code>String</code>.
	 */
	public static final String prompt(String sQuestion, String sDefaultValue) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		if (sDefaultValue != null && !sDefaultValue.equals("")) {
			System.out.println(sQuestion + "(" + sDefaultValue + ")");
		} else {
			sDefaultValue = "";
			System.out.println(sQuestion);
		}
		try {
			String sAnswer = reader.readLine();
			// readLine returns null at end of input, and the equalsIgnoreCase call on null is
			// caught by the handler, which returns "".
			if (sAnswer.equalsIgnoreCase("") && sDefaultValue != null && !sDefaultValue.equalsIgnoreCase("")) {
				return sDefaultValue;
			}
			return sAnswer;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * To encode xml characters with alternative definitions in XML
	 * 
	 * @param sRaw
	 *            The <code>String</code> to be encoded.
	 * @return encoded <code>String</code>.
	 */
	public static final String XMLEncode(String sRaw) {
		return replaceAll(new CharArray(sRaw.toCharArray()), cXMLDecoded, cXMLEncoded, -1).toString();
	}
	/**
	 * To encode xml characters with alternative definitions in XML
	 * 
	 * @param cRaw
	 *            The <code>char[]</code> to be encoded.
	 * @return encoded <code>String</code>.
	 */
	public static final String XMLEncode(char[] cRaw) {
		return replaceAll(new CharArray(cRaw), cXMLDecoded, cXMLEncoded, -1).toString();
	}
	/**
	 * To encode xml characters with alternative definitions in XML
	 * 
	 * @param cRaw
	 *            The <code>CharArray</code> to be encoded.
	 * @return encoded <code>CharArray</code>.
	 */
	public static final CharArray XMLEncode(CharArray cRaw) {
		return replaceAll(cRaw, cXMLDecoded, cXMLEncoded, -1);
	}
	/**
	 * To decode text present in an XML file. Replace &amp;gt ; with ">" etc.
	 * 
	 * @param sRaw
	 *            The <code>String</code> where the replacements will take
	 *            place.
	 * @return a String object which includes decoded values.
	 */
	public static final String XMLDecode(String sRaw) {
		return replaceAll(new CharArray(sRaw.toCharArray()), cXMLEncoded, cXMLDecoded, -1).toString();
	}
	public static final CharArray XMLDecodeC(String sRaw) {
		CharArray caRet = new CharArray(sRaw.toCharArray());
		XMLDecode(caRet);
		return caRet;
	}

	public static final CharArray XMLDecode(char[] cRaw, int nSize) {
		return replaceAll(new CharArray(cRaw), cXMLEncoded, cXMLDecoded, nSize);
	}
	/**
	 * Checks whether the <code>char[]</code> can hold the newCapacity
	 * characters. If the char[] has less capacity than needed, it will be
	 * replaced with another with the original one to house the same number of
	 * characters as the original one uses and more.
	 * 
	 * @param cSource
	 *            The <code>char[]</code> which is to be checked and updated.
	 * @param newCapacity
	 *            The desired capacity of the character array.
	 * @return either the original array or a character array (includes the
	 *         original data) where the length of the original character array is
	 *         less than newCapacity.
	 */
	public static final char[] ensureCapacity(char[] cSource, int newCapacity) {
		int sourceLength = cSource.length;
		int oldCapacity = sourceLength;
		if (oldCapacity < newCapacity) {
			// Grows by about 1.5x plus 1, rounded to the nearest multiple of 16, but never below
			// newCapacity. For 20 chars and a need of 21: 31, then 32.
			oldCapacity = (oldCapacity * 3) / 2 + 1;
			oldCapacity = ((oldCapacity + 8) / 16) * 16;
			if (oldCapacity < newCapacity) {
				oldCapacity = newCapacity;
			}
			char[] newBuff = new char[oldCapacity];
			System.arraycopy(cSource, 0, newBuff, 0, sourceLength);
			return newBuff;
		}
		return cSource;
	}
	/**
	 * @param cArray
	 * @return
	 */
	public static final byte[] toByteArrayPickNonUTF(char[] cArray) {
		int len = cArray.length;

		byte[] bRet = new byte[len];

		for (int i = 0; i < len; i++) {
			// Keeps only the low 8 bits of each char. The result is correct only for chars up to
			// 255.
			bRet[i] = (byte) cArray[i];
		}
		return bRet;
	}
	/**
	 * @param cArray
	 * @return
	 */
	public static final byte[] toByteArrayPickUTF(char[] cArray) {
		try {
			int limit = cArray.length;

			ByteArrayOutputStream baos = new ByteArrayOutputStream(limit);
			CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();

			int off = 0;
			char c;
			for (int pos = 0; pos < limit; pos++) {
				c = cArray[pos];
				// Chars in the range above RAISE_LIMIT up to IM are written as a single raw byte,
				// not UTF-8 encoded, so system delimiters keep their one-byte form. The text
				// before them is encoded as one chunk.
				if (c > ConstantsSystem.RAISE_LIMIT && c <= ConstantsBasic.IM) {
					CharBuffer cb = CharBuffer.wrap(cArray, off, pos - off);
					ByteBuffer bb = encoder.encode(cb);

					// The backing array is used only up to limit(), because encode may leave spare
					// capacity.
					baos.write(bb.array(), 0, bb.limit());
					baos.write((byte) (c & 0xFF));
					off = pos + 1;
				}
			}
			if (off < limit) {
				CharBuffer cb = CharBuffer.wrap(cArray, off, limit - off);
				ByteBuffer bb = encoder.encode(cb);

				baos.write(bb.array(), 0, bb.limit());
			}
			baos.flush();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * @param cArray
	 * @return
	 */
	public static final byte[] toByteArray(char[] cArray) {
		// Two bytes per char, high byte first. toCharArray reverses this.
		byte[] bArray = new byte[cArray.length * 2];
		int bIndex = 0;
		for (char c : cArray) {
			bArray[bIndex] = (byte) (c >> 8);
			bIndex++;
			bArray[bIndex] = (byte) (c & 0xFF);
			bIndex++;
		}
		return bArray;
	}
	/**
	 * @param bArray
	 * @return
	 */
	/**
	 * The decimal text of a long, e.g. -120 gives "-120".
	 */
	public static final CharArray toCharArray(long lValue) {
		return new CharArray(Long.toString(lValue));
	}
	public static final char[] toCharArray(byte[] bArray) {
		int iByte1, iByte2;
		char[] cArray = new char[bArray.length / 2];
		int cIndex = 0;
		for (int bIndex = 0; bIndex < bArray.length; bIndex += 2) {
			iByte1 = bArray[bIndex];
			iByte2 = bArray[bIndex + 1];
			// The low byte is sign-extended, so it is brought back into 0..255. The high byte
			// needs no fix, since the cast to char keeps only 16 bits. An odd-length input raises
			// an index error on its last byte.
			if (iByte2 < 0) {
				iByte2 = 256 + iByte2;
			}
			cArray[cIndex] = (char) ((iByte1 << 8) + iByte2);
			cIndex++;
		}
		return cArray;
	}
	/**
	 * @param bArray
	 * @return
	 */
	public static final char[] toCharArrayPickNonUTF(byte[] bArray) {
		int len = bArray.length;
		char[] cRet = new char[bArray.length];
		for (int idx = 0; idx < len; idx++) {
			int b = bArray[idx];
			if (b < 0) {
				b = 256 + b;
			}
			cRet[idx] = (char) b;
		}
		return cRet;
	}
	/**
	 * @param cArray
	 * @param logger
	 * @return
	 */
	public static final byte[] toByteArrayPick(char[] cArray, Logger logger) {
		// The property defaults to true, so the UTF-8 variant is used unless it is turned off.
		if (TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.jbase.utf8", true)) {
			return toByteArrayPickUTF(cArray);
		}
		return toByteArrayPickNonUTF(cArray);
	}
	/**
	 * @param bArray
	 * @param logger
	 * @return
	 */
	public static final char[] toCharArrayPick(byte[] bArray, Logger logger) {
		if (TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.jbase.utf8", true)) {
			return toCharArrayPickUTF(bArray);
		}
		return toCharArrayPickNonUTF(bArray);
	}

	public static final char[] toCharArrayPickUTF(byte[] bArray) {
		try {
			int limit = bArray.length;
			CharArrayWriter caw = new CharArrayWriter(limit);

			CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();

			int off = 0;
			int b;
			for (int pos = 0; pos < limit; pos++) {
				b = bArray[pos];
				if (b < 0) {
					b = 256 + b;
					// Bytes in the delimiter range are turned back into the runtime's delimiter
					// chars. The bytes before them are decoded as UTF-8, and if they are not valid
					// UTF-8 each byte is copied as its own char value.
					if (b > (ConstantsSystem.RAISE_LIMIT & 0xFF) && b <= (ConstantsBasic.IM & 0xFF)) {
						ByteBuffer bb = ByteBuffer.wrap(bArray, off, pos - off);
						try {
							CharBuffer cb = decoder.decode(bb);
							caw.write(cb.array(), 0, cb.limit());
						} catch (MalformedInputException e) {
							int nVal;
							for (int nIndex = off; nIndex < pos; nIndex++) {
								nVal = bArray[nIndex];
								if (nVal < 0) {
									nVal = 256 + nVal;
								}
								caw.write(nVal);
							}
						}
						caw.write((char) (ConstantsSystem.DOUBLE_BYTE_SEP | b));
						off = pos + 1;
					}
				}
			}
			if (off < limit) {
				ByteBuffer bb = ByteBuffer.wrap(bArray, off, limit - off);
				try {
					CharBuffer cb = decoder.decode(bb);
					caw.write(cb.array(), 0, cb.limit());
				} catch (MalformedInputException e) {
					int nVal;
					for (int nIndex = off; nIndex < limit; nIndex++) {
						nVal = bArray[nIndex];
						if (nVal < 0) {
							nVal = 256 + nVal;
						}
						caw.write(nVal);
					}
				}
			}
			caw.flush();
			return caw.toCharArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Convert String array to an AM delimited String.
	 * 
	 * @param sArray
	 * @return AM delimited String.
	 */
	public static final String StringArrayToString(String[] sArray) {
		if (sArray == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		int aLength = sArray.length;

		if (aLength > 0) {
			// The AM delimiter goes only between elements, never after the last one.
			for (int i = 0; i < aLength - 1; i++) {
				sb.append(sArray[i]).append(ConstantsBasic.AM);
			}
			sb.append(sArray[aLength - 1]);
		}
		return sb.toString();
	}
	/**
	 * JBase specific prepare for a sort operation.
	 * 
	 * @param a
	 *            Array to be sorted.
	 * @param bAscending
	 *            pass ascending <code>true</code>, pass descending
	 *            <code>false</code> flag.
	 */
	public static final void sortRightJustified(String[] a, boolean bAscending) {
		if (a == null) {
			return;
		}
		Util.sort(a, bAscending);
	}
	/**
	 * Sort the array.
	 * 
	 * @param a
	 */
	public static final void sort(String[] a, boolean bAscending) {
		// aux starts as a copy of a because mergeSort alternates the roles of the two arrays; both
		// must hold the same elements for the recursion to be correct.
		String[] aux = a.clone();
		Util.mergeSort(aux, a, 0, a.length, 0, bAscending);
	}
	/**
	 * Sorts the given range with a stable merge sort, using insertion sort for
	 * small ranges and comparing the elements right justified.
	 * 
	 * @param src
	 *            Source array.
	 * @param dest
	 *            Destination array receiving the sorted elements.
	 * @param bAscending
	 *            To specify the order of sort.
	 */
	private static void mergeSort(String[] src, String[] dest, int low, int high, int off, boolean bAscending) {
		int length = high - low;
		// Insertion sort on smallest arrays
		if (length < 7) {
			for (int i = low; i < high; i++) {
				for (int j = i; j > low; j--) {
					if (compareRightJustified(dest[j - 1], dest[j], bAscending) > 0) {
						swap(dest, j, j - 1);
					} else {
						break;
					}
				}
			}
			return;
		}

		int destLow = low;
		int destHigh = high;
		// From here low/high index src, shifted by off; destLow/destHigh keep the unshifted range
		// in dest. The recursive calls swap src and dest and negate off, so each level merges from
		// the buffer the level below just filled.
		low += off;
		high += off;
		int mid = (low + high) >> 1;
		mergeSort(dest, src, low, mid, -off, bAscending);
		mergeSort(dest, src, mid, high, -off, bAscending);

		// If list is already in order, just copy from src to dest.
		// This is an optimization that results in faster sorts for nearly ordered lists.
		if (compareRightJustified(src[mid - 1], src[mid], bAscending) <= 0) {
			// The two sorted halves already follow each other, so one block copy replaces the
			// merge loop.
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}
		// Merge sorted halves (now in src) into dest
		for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
			// Taking from the left half on ties (<= 0) keeps equal elements in input order, which
			// makes the sort stable.
			if (q >= high || p < mid && compareRightJustified(src[p], src[q], bAscending) <= 0) {
				dest[i] = src[p++];
			} else {
				dest[i] = src[q++];
			}
		}
	}
	private static void swap(Object[] x, int a, int b) {
		Object t = x[a];
		x[a] = x[b];
		x[b] = t;
	}
	/**
	 * Standard compare function for two CharSequences.
	 * 
	 * @param c1
	 * @param c2
	 * @return
	 */
	public static int compareRightJustified(CharSequence c1, CharSequence c2) {
		return compareRightJustified(c1, c2, true);
	}
	/**
	 * Compares two CharSequences in an order defined in the parameter.
	 * 
	 * @param c1
	 *            CharSequence to be compared.
	 * @param c2
	 *            CharSequence to be compared.
	 * @param bAscending
	 *            <code>true</code> if the compare will be ascending,
	 *            false otherwise.
	 * @return a negative integer if c1 before c2, zero, if c1 equals c2, a
	 *         positive integer if c1 after c2.
	 */
	public static int compareRightJustified(CharSequence c1, CharSequence c2, boolean bAscending) {
		int nC1Length = c1.length();
		int nC2Length = c2.length();
		// Scans from the end for the last '.'; only the part before it counts for the length
		// check. For "12.5" vs "9.75" the lengths are 2 and 1, so "12.5" sorts after without
		// comparing characters.
		int idx = nC1Length;
		while (idx > 0) {
			idx--;
			if (c1.charAt(idx) == '.') {
				break;
			}
		}
		// A '.' at index 0 or no '.' at all leaves idx at 0, so the full length is used in both
		// cases.
		if (idx > 0) {
			nC1Length = idx;
		}
		idx = nC2Length;
		while (idx > 0) {
			idx--;
			if (c2.charAt(idx) == '.') {
				break;
			}
		}
		if (idx > 0) {
			nC2Length = idx;
		}
		int nRet = 0;
		// A longer integer part sorts after a shorter one, which right-justifies the values. Only
		// equal lengths fall through to a plain character compare of the whole sequences.
		if (nC1Length > nC2Length) {
			nRet = 1;
		} else if (nC1Length < nC2Length) {
			nRet = -1;
		} else {
			nRet = compareTo(c1, c2);
		}

		// Descending order is the ascending result negated, so equal values still return 0.
		if (!bAscending) {
			nRet = -nRet;
		}
		return nRet;
	}
	/**
	 * Compares two numeric character ranges by their numeric value. Returns a
	 * negative integer, zero, or a positive integer as the first number is less
	 * than, equal to, or greater than the second one.
	 * 
	 * @param c1
	 *            Numeric char array. Mainly numbers, may contain <code>.</code>
	 *            .
	 * @param c1Offset
	 *            Offset in c1 array where the number starts.
	 * @param c1Length
	 *            Length of the comparison in c1
	 * @param c2
	 *            Numeric char array. Mainly numbers, may contain <code>.</code>
	 *            .
	 * @param c2Offset
	 *            Offset in c2 array where the number starts.
	 * @param c2Length
	 *            Length of the comparison in c2
	 * @return Returns a negative integer, zero, or a positive integer as the
	 *         first number is less than, equal to, or greater than the second
	 *         one.
	 * @throws NumberFormatException
	 */
	public static int compareAsNumbers(char[] c1, int c1Offset, int c1Length, char[] c2, int c2Offset, int c2Length) throws NumberFormatException {
		try {
			int idx1 = c1Offset, idx2 = c2Offset;
			int c1End = c1Offset + c1Length;
			int c2End = c2Offset + c2Length;
			// Leading zeros are skipped so that "007" and "7" compare as equal in numeric value.
			while (idx1 < c1End && c1[idx1] == '0') {
				idx1++;
			}
			while (idx2 < c2End && c2[idx2] == '0') {
				idx2++;
			}

			// Both ranges are empty or all zeros, so they are equal.
			if (idx1 == c1End) {
				if (idx2 == c2End) {
					return 0;
				}
				if (c2[idx2] == '.') {
					while (++idx2 < c2End) {
						if (c2[idx2] != '0') {
							return -1;
						}
					}
					return 0;
				}
			} else if (idx2 == c2End && c1[idx1] != '.') {
				return 1; // c1 has a non-zero integer part while c2 is only zeros
			} else if (idx2 == c2End) {
				while (++idx1 < c1End) {
					if (c1[idx1] != '0') {
						return 1;
					}
				}
				return 0;
			}
			int dot1 = idx1, dot2 = idx2;
			while (dot1 < c1End && c1[dot1] != '.') {
				dot1++;
			}
			while (dot2 < c2End && c2[dot2] != '.') {
				dot2++;
			}
			// dot1 and dot2 become the number of integer digits after the leading zeros. More
			// integer digits means a larger value, for example "120" (3) against "99" (2).
			dot1 -= idx1;
			dot2 -= idx2;
			if (dot1 < dot2) {
				return -1;
			}
			if (dot1 > dot2) {
				return 1;
			}
			boolean bDotPassed = false;
			// The integer parts have equal length here, so comparing characters one by one gives
			// numeric order, including the digits after the '.'.
			do {
				if (c1[idx1] != c2[idx2]) {
					if (c1[idx1] > c2[idx2]) {
						return 1;
					} else {
						return -1;
					}
				}
				bDotPassed = bDotPassed || c1[idx1] == '.';
				idx1++;
				idx2++;
				if (idx1 == c1End) {
					if (idx2 == c2End) {
						return 0;
					} else if (bDotPassed) {
						// After the '.', a longer c2 is larger only if it has a nonzero digit past
						// the end of c1. "1.5" and "1.500" are equal.
						while (idx2 < c2End) {
							if (c2[idx2] != '0') {
								return -1;
							}
							idx2++;
						}
						return 0;
					} else if (c2[idx2++] == '.') {
						do {
							if (idx2 >= c2End) {
								return 0;
							}
						} while (c2[idx2++] == '0');
						return -1;
					} else {
						return -1;
					}
				} else if (idx2 == c2End) {
					if (bDotPassed) {
						while (idx1 < c1End) {
							if (c1[idx1] != '0') {
								return 1;
							}
							idx1++;
						}
						return 0;
					} else if (c1[idx1++] == '.') {
						do {
							if (idx1 >= c1End) {
								return 0;
							}
						} while (c1[idx1++] == '0');
						return 1;
					} else {
						return 1;
					}
				}
			} while (true);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(new String(c1, c1Offset, c1Length));
			System.out.println("Offset : " + c1Offset);
			System.out.println("Length : " + c1Length);
			System.out.println(new String(c2, c2Offset, c2Length));
			System.out.println("Offset : " + c2Offset);
			System.out.println("Length : " + c2Length);
		}
		return -1;
	}
	/**
	 * Lexicographic compare of two character ranges.
	 */
	public static int compareTo(char[] c1, int c1Offset, int c1Length, char[] c2, int c2Offset, int c2Length) {
		return compareTo(CharBuffer.wrap(c1, c1Offset, c1Length), CharBuffer.wrap(c2, c2Offset, c2Length));
	}
	/**
	 * Right-justified compare of two character ranges, as used by LOCATE with a right-justified
	 * ordering.
	 */
	public static int compareRightJustified_LOCATE(char[] c1, int c1Offset, int c1Length, char[] c2, int c2Offset, int c2Length) {
		return compareRightJustified(CharBuffer.wrap(c1, c1Offset, c1Length), CharBuffer.wrap(c2, c2Offset, c2Length));
	}
	public static int compareStringsRightJustified_LOCATE(String s1, String s2) {
		return compareRightJustified(s1, s2);
	}
	/**
	 * Numeric compare of two character ranges; bDescending reverses the result.
	 */
	public static int compareAsNumbersRightJustification(char[] c1, int c1Offset, int c1Length, char[] c2, int c2Offset, int c2Length, boolean bDescending) {
		int nRet = compareAsNumbers(c1, c1Offset, c1Length, c2, c2Offset, c2Length);
		return bDescending ? -nRet : nRet;
	}
	/**
	 * True if the range holds an optional sign followed by digits with at most one '.', and at
	 * least one digit.
	 */
	public static boolean isNumeric(char[] c, int offset, int length) {
		int i = offset;
		int end = offset + length;
		if (i < end && (c[i] == '-' || c[i] == '+')) {
			i++;
		}
		boolean dotFound = false;
		boolean digitFound = false;
		for (; i < end; i++) {
			if (c[i] == '.') {
				if (dotFound) {
					return false;
				}
				dotFound = true;
			} else if (c[i] >= '0' && c[i] <= '9') {
				digitFound = true;
			} else {
				return false;
			}
		}
		return digitFound;
	}
	private static int compareTo(CharSequence cs1, CharSequence cs2) { // Compares cs1 to cs2
																		// lexicographically
		int len1 = cs1.length();
		int len2 = cs2.length();
		int n = Math.min(len1, len2); // Number of characters to be compared in loop
		for (int idx = 0; idx < n; idx++) {
			char c1 = cs1.charAt(idx);
			char c2 = cs2.charAt(idx);
			if (c1 != c2) {
				return c1 < c2 ? -1 : 1; // The characters don't match, return the correct value.
			}
		}
		if (len1 == len2) {
			return 0; // Sequences have same length
		}
		return len1 < len2 ? -1 : 1; // All compared characters match, longer is greater
	}
	/**
	 * Returns the hex representation of the given character array.
	 * 
	 * @param charA
	 * @return
	 */
	public static String charArraytoHex(char[] charA) {
		StringBuffer strB = new StringBuffer();
		String sHex;
		for (int i = 0; i < charA.length; i++) {
			sHex = charToHex(charA[i]);
			strB.append(sHex);
		}
		return strB.toString();
	}
	/**
	 * Returns the two-digit hex representation of the given byte.
	 * 
	 * @param b
	 * @return
	 */
	public static String byteToHex(byte b) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// The & 0x0f removes sign extension from the shift, so a negative byte still maps to two
		// hex digits.
		char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}
	/**
	 * Returns the hex representation of the given character.
	 * 
	 * @param c
	 * @return
	 */
	public static String charToHex(char c) {
		// Returns hex String representation of char c
		byte hi = (byte) (c >>> 8);
		byte lo = (byte) (c & 0xff);
		return byteToHex(hi) + byteToHex(lo);
	}

	/**
	 * UTF-8 bytes of a string, the system delimiters kept as one raw byte each (see
	 * toByteArrayPickUTF); the encoding given is the file's, which callers only pass as UTF-8.
	 */
	public static final byte[] toEncodePick(String data, String encoding) {
		return toByteArrayPickUTF(data.toCharArray());
	}

	/**
	 * The reverse of toEncodePick.
	 */
	public static final String toDecodePick(byte[] bArray, String encoding) {
		return new String(toCharArrayPickUTF(bArray));
	}

	/**
	 * Turns the single-byte delimiters (above RAISE_LIMIT up to 0xFF) of a range read as one char
	 * per byte into the runtime's delimiter chars, in place.
	 */
	public static final void fromSingleByteSep(char[] c, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			if (c[i] > (ConstantsSystem.RAISE_LIMIT & 0xFF) && c[i] <= 0xFF) {
				c[i] = (char) (ConstantsSystem.DOUBLE_BYTE_SEP | c[i]);
			}
		}
	}

	/**
	 * The reverse of fromSingleByteSep.
	 */
	public static final void toSingleByteSep(char[] c, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			if (c[i] > ConstantsSystem.RAISE_LIMIT && c[i] <= ConstantsBasic.IM) {
				c[i] = (char) (c[i] & 0xFF);
			}
		}
	}

	/**
	 * The value of a key in a setting string: the text after the key (and an '=' after it) up to
	 * endChar, trimmed. extractParameter("(HOST = h1)(PORT=1521)", "(PORT", ')') gives "1521"; an
	 * empty key gives the text up to endChar. A missing key gives "".
	 */
	public static final String extractParameter(String s, String key, char endChar) {
		int start = s.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		if (key.length() > 0) {
			while (start < s.length() && s.charAt(start) == ' ') {
				start++;
			}
			if (start < s.length() && s.charAt(start) == '=') {
				start++;
			}
		}
		int end = s.indexOf(endChar, start);
		return s.substring(start, end < 0 ? s.length() : end).trim();
	}

	/**
	 * A field name in camel case: "LOCAL.REF" gives "localRef" ("LocalRef" with upperFirst). '.',
	 * '_', '-' and spaces separate the words.
	 */
	public static final String camelCase(String name, boolean upperFirst) {
		StringBuilder sb = new StringBuilder(name.length());
		boolean upper = upperFirst;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '.' || c == '_' || c == '-' || c == ' ') {
				upper = sb.length() > 0 || upperFirst;
				continue;
			}
			sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
			upper = false;
		}
		return sb.toString();
	}

	/**
	 * A string escaped for a JSON string value (quotes, backslash and control characters), without
	 * the surrounding quotes.
	 */
	public static final String JSONEncode(String s) {
		String quoted = org.json.JSONObject.quote(s);
		return quoted.substring(1, quoted.length() - 1);
	}

	public static final void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The lines of a text file in which the pattern is found.
	 */
	public static final List<String> findInFile(File f, Pattern pattern) {
		List<String> result = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(f.toPath(), Charset.defaultCharset())) {
				if (pattern.matcher(line).find()) {
					result.add(line);
				}
			}
		} catch (IOException e) {
			DefaultLogger.error("Cannot read " + f, e);
		}
		return result;
	}

	/**
	 * The files under a folder (searched through) whose name matches a glob such as "*.jar".
	 */
	public static final List<Path> getPathMathingPattern(Path folder, String glob) {
		List<Path> result = new ArrayList<Path>();
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
		if (!Files.isDirectory(folder)) {
			return result;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			paths.filter(p -> Files.isRegularFile(p) && matcher.matches(p.getFileName())).forEach(result::add);
		} catch (IOException e) {
			DefaultLogger.error("Cannot list " + folder, e);
		}
		return result;
	}

	/**
	 * A record kept as a file (directory-backed table). Returns null when the file is missing or
	 * larger than maxSizeMB megabytes. singleByte: delimiters were written as single bytes. A file
	 * ending with tagMarker (the double-byte delimiter tag) has the tag removed; each line end
	 * becomes a field mark. removeTrailingEOL drops one final line end.
	 */
	public static final CharArray readFileInCharArray(File f, int maxSizeMB, boolean singleByte, String encoding, boolean removeTrailingEOL, String tagMarker) {
		return readFileInCharArray(f, maxSizeMB, singleByte, encoding, removeTrailingEOL, tagMarker, false);
	}

	/**
	 * As above; logNotFound logs a missing file.
	 */
	public static final CharArray readFileInCharArray(File f, int maxSizeMB, boolean singleByte, String encoding, boolean removeTrailingEOL, String tagMarker, boolean logNotFound) {
		if (!f.isFile()) {
			if (logNotFound) {
				DefaultLogger.warn("File not found : " + f);
			}
			return null;
		}
		if (maxSizeMB > 0 && f.length() > maxSizeMB * 1000000L) {
			DefaultLogger.error("File " + f + " is larger than " + maxSizeMB + " MB");
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), singleByte ? "ISO-8859-1" : encoding))) {
			CharArray ca = readFileInCharArray(reader, (int) f.length(), singleByte, tagMarker != null, tagMarker);
			if (removeTrailingEOL && ca.length() > 0 && ca.charAt(ca.length() - 1) == ConstantsBasic.FM) {
				ca.setBoundaries(ca.getOffset(), ca.length() - 1);
			}
			return ca;
		} catch (IOException e) {
			DefaultLogger.error("Cannot read " + f, e);
			return null;
		}
	}

	/**
	 * Reads the whole reader. With doubleByteTag, a trailing tagMarker is removed; each line end
	 * becomes a field mark; with singleByte, single-byte delimiters become the runtime's delimiters.
	 */
	public static final CharArray readFileInCharArray(BufferedReader reader, int sizeHint, boolean singleByte, boolean doubleByteTag, String tagMarker) throws IOException {
		CharArrayWriter caw = new CharArrayWriter(Math.max(sizeHint, 16));
		char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) != -1) {
			caw.write(buf, 0, n);
		}
		char[] data = caw.toCharArray();
		int end = data.length;
		if (doubleByteTag && tagMarker != null && new String(data).endsWith(tagMarker)) {
			end -= tagMarker.length();
		}
		for (int i = 0; i < end; i++) {
			if (data[i] == '\n') {
				data[i] = ConstantsBasic.FM;
			}
		}
		if (singleByte) {
			fromSingleByteSep(data, 0, end);
		}
		return new CharArray(data, 0, end, false);
	}

	/**
	 * Writes a record to a file, replacing it; split writes each field mark as a line end (each
	 * attribute on its own line). singleByte writes the delimiters as one byte each; otherwise
	 * tagMarker, when given, is written last to mark double-byte delimiters.
	 * Returns 0 on success, 1 on failure.
	 */
	public static final int writeFileFromCharArray(File f, CharArray data, String encoding, boolean split, boolean singleByte, String tagMarker) {
		char[] c = new char[data.length()];
		System.arraycopy(data.getInternal(), data.getOffset(), c, 0, c.length);
		for (int i = 0; split && i < c.length; i++) {
			if (c[i] == ConstantsBasic.FM) {
				c[i] = '\n';
			}
		}
		if (singleByte) {
			toSingleByteSep(c, 0, c.length);
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), singleByte ? "ISO-8859-1" : encoding)) {
			w.write(c);
			if (!singleByte && tagMarker != null) {
				w.write(tagMarker);
			}
			return 0;
		} catch (IOException e) {
			DefaultLogger.error("Cannot write " + f, e);
			return 1;
		}
	}
}
