package com.fendenor.tafj.common.util;

import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.File;
import java.util.BitSet;

/**
 * Performs basic filename and pathname conversions
 */
public class BasicConvert {
	private static BitSet set;
	private static int min_set = 0xffff;
	private static int max_set = 0;
	
	/**
	 * Turns a name into a form using only letters, digits and underscores; an existing underscore
	 * is doubled first so that later single underscores can stand for dots.
	 */
	public static String convertName(String s) {
		// append the number of lowercase letters before the extension
		if (s.endsWith(".cl")) {
			String shortFileName = s.substring(0, s.length() - 3);
			if (!shortFileName.equals(shortFileName.toUpperCase())) {
				int lowerCount = 0;
				for (int i = 0; i < shortFileName.length(); i++) {
					if (Character.isLowerCase(shortFileName.charAt(i))) {
						lowerCount++;
					}
				}
				// Example: "Abc.cl" has two lowercase letters and becomes "Abc.2.cl", so names
				// differing only in case map to different results.
				s = s.substring(0, s.length() - 2) + lowerCount + ".cl";
			}
		}
		String r = Util.replaceAll(s, "_", "__");
		r = Util.replaceAll(r, ".", "_");
		
		r = Util.replaceAll(r, " ", "_s_");
		r = Util.replaceAll(r, "%", "_p_");
		r = Util.replaceAll(r, "$", "_d_");
		r = Util.replaceAll(r, "(", "_l_");
		r = Util.replaceAll(r, ")", "_r_");
		r = Util.replaceAll(r, "-", "_m_");
		return r;
	}
	
	public static String convertNameReverse(String s) {
		// Reading left to right undoes convertName: a doubled underscore gives an underscore,
		// an escape code gives its character and any other single underscore gives a dot.
		String r = reverseCodes(s, "mpdslr", "-%$ ()");
		String n = "";
		String d = "";
		// remove the decimal point followed by the lowercase count
		if (r.endsWith(".cl")) {
			d = ".cl";
			String s1 = r.substring(0, r.length() - d.length());
			for (int i = 0; i < s1.length(); i++) {
				if (Character.isLowerCase(s1.charAt(i))) {
					// A lowercase letter means convertName added the ".count" part, so the text
					// from the last dot onward is removed.
					int index = s1.lastIndexOf(".");
					if (index > 0) {
						s1 = s1.substring(0, index);
					}
					break;
				}
			}
			n = s1;
			r = n + d;

		}

		return r;
	}

	private static String reverseCodes(String s, String codes, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '_') {
				b.append(c);
			} else if (i + 1 < s.length() && s.charAt(i + 1) == '_') {
				b.append('_');
				i++;
			} else {
				int k = (i + 2 < s.length() && s.charAt(i + 2) == '_') ? codes.indexOf(s.charAt(i + 1)) : -1;
				if (k >= 0) {
					b.append(chars.charAt(k));
					i += 2;
				} else {
					b.append('.');
				}
			}
		}
		return b.toString();
	}

	public static String convertNameVar(String s) {
		// prefix to ensure string is not empty
		String r = Util.replaceAll(s, "_", "__");
		r = Util.replaceAll(r, ".", "_");		
		r = Util.replaceAll(r, " ", "_s_");
		r = Util.replaceAll(r, "%", "_p_");
		r = Util.replaceAll(r, "$", "_d_");
		r = Util.replaceAll(r, " ", "_s_");
		r = Util.replaceAll(r, "(", "_l_");
		r = Util.replaceAll(r, ")", "_r_");		
		return "_" + r;
	}
	
	public static String convertNameReverseVar(String s) {
		if(s.length() == 0) return "";
		// remove prefix which ensured  empty string is not transferred as null
		return reverseCodes(s.substring(1), "pdslr", "%$ ()");
	}
	
	public static String convertPath(String s) {
		char[] f = s.toCharArray();
		StringBuffer buff = new StringBuffer();
		int lastPos = 0;
		for (int i = 0; i < f.length; i++) {
			// safety tested by changing iterator
			char c = f[i];
			if (c == '.') {
				buff.append(f, lastPos, i - lastPos);
				// The character after a dot is skipped, so it appears in neither the path nor the
				// copied text.
				i++;
				buff.append(File.separator);
				lastPos = i;
			} else if (c <= max_set && c >= min_set && set.get(c - min_set)) {
				buff.append(f, lastPos, i - lastPos);
				lastPos = i + 1;
				buff.append(File.separator);
				String octalString = Integer.toOctalString(c);
				int index = octalString.length();
				// Pads the octal code to three digits; a code of 10 gives "012".
				while (index++ < 3) {
					buff.append('0');
				}
				buff.append(octalString);
			}
		}
		if (lastPos < f.length)
			buff.append(f, lastPos, f.length - lastPos);
		return buff.toString();
	}
	
	/**
	 * 
	 * Methods for conversion between meta characters and their corresponding
	 * ascii codes.  This is to enable the use of these meta characters in the
	 * file name / key values.If name does not contain the meta character,  
	 * nothing is done.
	 * 
	 * Meta character		ascii code
	 * ------------------------------
	 * 		*			    ]42
	 * 		:				]58
	 * 		>				]62
	 * 		<				]60
	 * 		\\				]92			
	 * 		/				]47 
	 * 
	 * 
	 *
	 */
	public static String convertFileNameMetaCharsToAscii(String name) {
		String fileNameConverted = name;
		if (ConstantsOS.isWindows){			
			if (name.contains("*")) {
				fileNameConverted = name.replaceAll("\\*", "]42");
			}
			//Colon check is made in such a way that search has to happen
			//only for file with a name like abc:xyz. But for a filepath variable
			//of the form C:\Context\VULNTERABILITY:SUN:PREFER.IPV4.STACK\,
			//there should not be any search operation as this could, on windows
			//mean a possible meta character.
			if (name.contains(":")){
				// A colon at index 1 is taken as a drive letter, as in "C:\dir", and kept as it
				// is.
				if (name.indexOf(":") != 1){
					//On windows, if name contains a colon and the location of colon is
					//not 1, the colon is referring to a meta character, 
					//If it is in location 1, the colon is a part of full path
					fileNameConverted = fileNameConverted.replaceAll("\\:", "]58");
				}			
			}		
			
			if (name.contains(">")) {
				fileNameConverted = fileNameConverted.replaceAll("\\>", "]62");
			}
			
			if (name.contains("<")) {
				fileNameConverted = fileNameConverted.replaceAll("\\<", "]60");
			}
			if (name.contains("\\")&& !name.startsWith(".") && name.indexOf(":") != 1) {
				// A backslash is converted only when it is the first character, so backslashes
				// inside an ordinary path stay.
				if (name.indexOf("\\") == 0) {//uncteressting for paths
					fileNameConverted = fileNameConverted.replaceAll("\\\\", "]92");
				}
			}
			if (name.contains("/")&& !name.startsWith(".") && name.indexOf(":") != 1) {
				if (name.indexOf("/") == 0) {//uncteressting for paths
					fileNameConverted = fileNameConverted.replaceAll("\\/", "]47");				
				}
			}
		}
			
		return fileNameConverted;
	}
	
	/**
	 * converts the ascii form of windows meta character back 
	 * to meta characters.
	 * 
	 * ascii code 		Meta character	
	 * ------------------------------
	 * 		]42			 	*        
	 * 		]58				:			
	 * 		]62				>				
	 * 		]60				<				
	 * 		]92				\\				
	 * 		]47				/ 
	 * 
	 * 
	 */
	
	public static String convertFileNameAsciiToMetaChars(String name) {
		String fileNameConverted = name;
		if (ConstantsOS.isWindows){			
			if (name.contains("]42")) {
				fileNameConverted = name.replaceAll("]42", "*");
			}
			
			if (name.contains("]58")) {
				fileNameConverted = fileNameConverted.replaceAll("]58", ":");
			}
			
			if (name.contains("]62")) {
				fileNameConverted = fileNameConverted.replaceAll("]62", ">");
			}
			
			if (name.contains("]60")) {
				fileNameConverted = fileNameConverted.replaceAll("]60", "<");
			}
			
			if (name.contains("]92")) {
				// Uses literal replace because a lone backslash as a regex replacement would throw
				// an exception.
				fileNameConverted = fileNameConverted.replace("]92", "\\");
			}
			
			if (name.contains("]47")) {
				fileNameConverted = fileNameConverted.replaceAll("]47", "/");
			}
		}
		
		return fileNameConverted;
	}
	
	
	
	/**
	 * Convenience routine. Converts the meta characters in the file name
	 * to a specific symbolic. If name does not contain the meta character,  
	 * nothing is done.
	 * 
	 * Meta character		Symbolic    filename
	 * ---------------		--------------------	
	 * 		\\ 				  ^1
	 * 		/				  ^2
	 * 		:				  ^3
	 * 		* 			  	  ^4
	 * 		> 		  		  ^5
	 * 		< 		  		  ^6 		
	 * 
	 * 
	 */
	public static String convertFileNameDBtoUDFile(String name) {
		String fileNameConverted = name;
		if (name.contains("\\")) {
			fileNameConverted = name.replaceAll("\\\\", "^1");
		}
		if (name.contains("/")) {
			fileNameConverted = fileNameConverted.replaceAll("\\/", "^2");
		}
		if (name.contains(":")) {
			fileNameConverted = fileNameConverted.replaceAll("\\:", "^3");
		}

		if (name.contains("*")) {
			fileNameConverted = fileNameConverted.replaceAll("\\*", "^4");
		}
		if (name.contains(">")) {
			fileNameConverted = fileNameConverted.replaceAll("\\>", "^5");
		}
		if (name.contains("<")) {
			fileNameConverted = fileNameConverted.replaceAll("\\<", "^6");
		}

		return fileNameConverted;
	}
	
	
	/**
	 * converts the symbolic character to their corresponding meta character. 
	 * If name does not contain the symbolic, nothing is done.
	 * 
	 * Meta character	Symbolic    filename
	 * ---------------	---------------
	 * 		\\ 			^1
	 * 		/			^2
	 * 		:			^3
	 * 		*			^4
	 * 		>			^5
	 * 		<			^6 			
	 * 
	 * 
	 */
	public static String convertFileNameUDFiletoDB(String name){
		String fileNameConverted = name;
		if (name.contains("^1")) {
			fileNameConverted = name.replace("^1", "\\");
		}
		if (name.contains("^2")) {
			fileNameConverted = fileNameConverted.replace("^2", "/");
		}
		if (name.contains("^3")) {
			fileNameConverted = fileNameConverted.replace("^3", ":");
		}
		if (name.contains("^4")) {
			fileNameConverted = fileNameConverted.replace("^4", "*");
		}
		if (name.contains("^5")) {
			fileNameConverted = fileNameConverted.replace("^5", ">");
		}
		if (name.contains("^6")) {
			fileNameConverted = fileNameConverted.replace("^6", "<");
		}
		
		// on Windows, collapse a doubled ^^ back to a single ^
		
		if (ConstantsOS.isWindows) {
			if (name.contains("^^")) {
				fileNameConverted = fileNameConverted.replace("^^", "^");
			}
		}
		
		return fileNameConverted;				
	}
}
