package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.IDescCompiler;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers that turn jBASE/T24 style expressions and names into SQL text, skipping text
 * inside single or double quoted literals.
 */
public class jSystem extends BasicConvert {

	final static Logger logger = LoggerFactory.getLogger("RUNTIME");
	/**
	 * Function names accepted as the condition of an IF-THEN-ELSE rewrite in parseITypeDef; the
	 * dbo. forms are what the SQL Server replacement produces.
	 */
	private static List<String> SupportedIf = Arrays.asList(
			"tafjequal",
			"tafjne",
			"tafjor",
			"tafjand",
			"tafjgt",
			"tafjge",
			"tafjlt",
			"tafjle",
			"tafjmatches",
			"dbo.tafjequal",
			"dbo.tafjne",
			"dbo.tafjor",
			"dbo.tafjand",
			"dbo.tafjgt",
			"dbo.tafjge",
			"dbo.tafjlt",
			"dbo.tafjle",
			"dbo.tafjmatches");;

	private static int indexOfNoStringLit(String thesource, String sfind) {

		return indexOfNoStringLit(thesource, sfind, 0);

	}

	// Gives indexOf but does NOT count items inside string literals
	private static int indexOfNoStringLit(String thesource, String sfind, int ifromix) {

		// Returns the first match whose preceding quotes are balanced; for "'a;b';c" and ";" the
		// answer is 6, not 2. Each candidate rescans from the start, so cost grows with length
		// times matches.
		int inexx = thesource.indexOf(sfind, ifromix);
		while (inexx >= 0) {
			// turn source into char array
			char[] src = thesource.toCharArray();
			// pointer to position within char array
			int inc = 0;
			boolean inSingleQuote = false, inDualQuote = false;

			// loop thru and count any quote chars within the src prior to the
			// keyword found
			while (inc < inexx) {
				// A quote only opens a literal if another quote of the same kind appears later, so
				// a lone apostrophe does not hide the rest of the text.
				if (!inDualQuote && src[inc] == '\'') {
					// if following quote exists in string 'NOT inside a dual
					// quote'
					if (inSingleQuote || (thesource.indexOf('\'', inc + 1) > 0))
						inSingleQuote = !inSingleQuote;
				} else if (!inSingleQuote && src[inc] == '"') {
					// if following dual quote exists in string 'NOT inside a
					// single quote'
					if (inDualQuote || ((thesource.indexOf('"', inc + 1) > 0)))
						inDualQuote = !inDualQuote;
				}
				inc++;
			}

			// the match is outside any string literal
			if (!inSingleQuote && !inDualQuote) {
				return inexx;
			}

			// you may still find these toward the end - so loop again
			inexx = thesource.indexOf(sfind, inexx + 1);
		}

		return -1;
	}

	// Gives splitters but does NOT split within string literals, for example
	// 'Hello@ID'
	private static String[] splitNoStringLit(String thesource, String sfind) {

		int sfindlen = sfind.length();
		String forret = null;
		// Empty pieces are dropped: "a;;b" gives ["a","b"], and an input of only separators gives
		// an empty array.
		Vector vtokenized = new Vector();

		int inexx = indexOfNoStringLit(thesource, sfind);
		int inlpointer = 0;

		while (inexx >= 0) {

			if (inexx > inlpointer) {
				forret = thesource.substring(inlpointer, inexx); // split
				vtokenized.add(forret);
			}
			// The next piece starts one character after the match, which is only right for a
			// single-character separator such as ";".
			inlpointer = inexx + 1;
			inexx = indexOfNoStringLit(thesource, sfind, inexx + sfindlen);

		}

		// there is still a piece at the end of the array
		if (inlpointer < thesource.length()) { // so take all to the end of the
												// source
			forret = thesource.substring(inlpointer, thesource.length());
			vtokenized.add(forret);
		}
		// create and fill up an array of strings to return
		String[] aftercut = new String[vtokenized.size()];

		for (int k = 0; k < vtokenized.size(); k++) {
			aftercut[k] = (String) vtokenized.get(k);
		}

		return aftercut;

	}

	// safe replaceAll where occurrences inside string literals are not replaced
	public static String replaceAllNoStringLit(String thesource, String finditem, String replaceitem) {
		int finditemlen = finditem.length();
		int replaceitemlen = replaceitem.length();

		// check if theres anything to search for
		if (finditemlen == 0)
			return thesource;
		int inexx = indexOfNoStringLit(thesource, finditem);

		while (inexx >= 0) { // strings inside are NOT counted
			// Searching resumes after the inserted text, so a replacement that contains the search
			// item is not replaced again and the loop ends.
			thesource = thesource.substring(0, inexx) + replaceitem + thesource.substring(inexx + finditemlen);
			inexx = indexOfNoStringLit(thesource, finditem, inexx + replaceitemlen);
		}

		return thesource;

	}

	/**
	 * Converts an I-descriptor expression into a SQL expression for the given database, or returns
	 * null when it cannot be expressed (SUBR, TRANS, an IF inside a multi-statement form, or an
	 * unsupported condition).
	 */
	public static String parseITypeDef(String expr, String fieldName, JDBCSpecific jdbcSpecific, T24JDBCConnection connection) throws Exception {
		if (expr.indexOf("SUBR(") >= 0)
			return null;
		if (expr.indexOf("SUBR (") >= 0)
			return null;
		if (expr.indexOf("TRANS(") >= 0)
			return null;
		if (expr.indexOf("TRANS (") >= 0)
			return null;
		// Statements separated by ";" are combined: a bare "@" becomes "@1", and each "@n" in the
		// last statement is replaced by the text of statement n until no reference remains, so
		// "A;B;@1:@2" becomes "A:B".
		if (indexOfNoStringLit(expr, ";") > 0) {
			String at = "@1";

			int indexAt = indexOfNoStringLit(expr, "@");

			while (indexAt >= 0) {
				// Reads the character after "@"; a "@" at the very end is also taken as bare.
				if (indexAt + 1 == expr.length() || !Character.isLetterOrDigit(expr.charAt(indexAt + 1)))
					expr = expr.substring(0, indexAt + 1) + "1" + expr.substring(indexAt + 1);
				indexAt = indexOfNoStringLit(expr, "@", indexAt + 1);
			}

			String[] temp = splitNoStringLit(expr, ";");
			for (int ixt = 0; ixt < temp.length; ixt++) {
				temp[ixt] = temp[ixt].trim();
				if (temp[ixt].startsWith("IF"))
					return null;
			}
			expr = temp[temp.length - 1];//form the AT string
			boolean atfound = false;
			do {
				atfound = false;
				for (int ixt = temp.length-2; ixt >= 0; ixt--) {
					at = "@" + (ixt + 1);
					if (indexOfNoStringLit(expr, at) >= 0) {
						atfound = true;
						// References are replaced from the highest number down, so "@1" never takes
						// the start of "@10"; the statement text is inserted literally.
						expr = expr.replace(at, temp[ixt]);
					}
				}
			} while (atfound);
		}

		// "@" is not valid in the generated identifiers, so system variables become "at_" names,
		// for example @ID becomes at_ID.
		String iDesc = expr.replaceAll("@", "at_");

		String normType = null;

		if (connection.isNonSQLDB()) {
			normType = "mongodb";
		} else
			normType = connection.getMetaData().getDriverName();

		// The name "A" is a placeholder target; the "set(fieldName(A), ...)" wrapper it creates is
		// removed further down.
		String adapter = new IDescCompiler().doIt("A =" + iDesc, normType);
		String ret = null;

		if (adapter == null)
			throw new Exception("Error while parsing IDESC for field " + fieldName + " : " + iDesc);

		if (jdbcSpecific instanceof SqlServerSpecific)
			ret = adapter.replace("fieldName(at_FM)", "dbo.FM()").replace("fieldName(at_VM)", "dbo.VM()").replace("fieldName(at_SM)", "dbo.SM()").replace("op_neg(", "dbo.op_neg(");
		else
			ret = adapter.replace("fieldName(at_FM)", "FM()").replace("fieldName(at_VM)", "VM()").replace("fieldName(at_SM)", "SM()");

		// Pads the first tafjtrim call to three arguments: one argument gets ", null, 'R'" and two
		// get ", 'R'". Parentheses nested inside the call are skipped by their depth.
		if (ret.contains("tafjtrim")) {

			int leftStr = ret.indexOf("tafjtrim(") + "tafjtrim(".length();
			int noOfCommas = 1;
			int depth = 0;
			int ix = leftStr;

			for (; ix < ret.length(); ix++) {
				if (ret.charAt(ix) == '(')
					depth++;
				else if (ret.charAt(ix) == ')' && depth-- == 0)
					break;
				else if (ret.charAt(ix) == ',' && depth == 0)
					noOfCommas++;
			}
			if (noOfCommas == 1) {
				ret = ret.substring(0, ix) + ", null, 'R'" + ret.substring(ix);
			}
			if (noOfCommas == 2) {
				ret = ret.substring(0, ix) + ", 'R'" + ret.substring(ix);
			}

		}
		if (ret.startsWith("set(fieldName(A), ")) {
			ret = ret.substring("set(fieldName(A), ".length(), ret.length() - 1);
		}

		// A conditional result is rewritten as tafjcase(condition, then, else) by splitting the
		// Java ternary at its last '?' and at ':'.
		if (ret.startsWith("(boolVal(jVarFactory.get("))
		{
			String retIf = ret.substring("(boolVal(jVarFactory.get(".length(), ret.length() - 1);
			int ixt = 3;
			boolean found = false;
			for (String te : SupportedIf) {
				if (retIf.startsWith(te)) {
					found = true;
					break;
				}
			}
			// A custom view prefix also prefixes the tafj function names, so "X_tafjequal" is
			// accepted and the result becomes X_tafjcase.
			String prefix = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name", "V_");
			if (!prefix.startsWith("V_")) {
				for (String te : SupportedIf) {
					if (retIf.startsWith(prefix + te)) {
						found = true;
						break;
					}
				}
			}
			if (found) {
				String s = retIf;
				// 63 is the character code of '?'.
				int posOfQMark = s.lastIndexOf(63);
				if (posOfQMark == -1)
					return null;
				// Exactly two branches are expected; an else branch that contains ':' splits
				// further and only ff[0] and ff[1] are used.
				String[] ff = s.substring(posOfQMark + 1, s.length()).split(":");
				// ixt strips the three characters before '?' that close the boolVal/jVarFactory
				// wrapper.
				String format = s.substring(0, posOfQMark - ixt);
				int i0 = 0;
				for (String f : ff) {
					String ffI = f.trim();
					if (ffI.startsWith("jVarFactory.get("))
						ffI = ffI.substring("jVarFactory.get(".length(), ffI.length() - 1);
					ff[i0++] = ffI;
				}
				if (jdbcSpecific instanceof SqlServerSpecific) {
					if (!prefix.startsWith("V_"))
						return "dbo." + prefix + "tafjcase(" + format + ", " + ff[0] + ", " + ff[1] + ")";
					else
						return "dbo.tafjcase(" + format + ", " + ff[0] + ", " + ff[1] + ")";
				}
				else {
					if (!prefix.startsWith("V_"))
						return prefix + "tafjcase(" + format + ", " + ff[0] + ", " + ff[1] + ")";
					else
						return "tafjcase(" + format + ", " + ff[0] + ", " + ff[1] + ")";

				}
			}
			else {
				return null;
			}
		}
		else
			return ret;
	}
	
	/**
	 * For a view (isV) the name gets the view or join-view prefix in place of any schema part; for
	 * a file name, path, '_', '.', '$', '&' and '-' are encoded so the result is a valid SQL name.
	 * Without a dot the result is double-quoted.
	 */
	public static String convertNameJQLTable(JDBCSpecific jdbcSpecific,String s, boolean isV,boolean isJ) {
		String orig = s;
		if (isV) {
			s = s.replace("\"","");
			String prefix="" ;
			if (isJ) 
				prefix= TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.join.view.name", "JV_");
			else
				prefix= TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name", "V_");
			int dot = s.indexOf('.');
			if (dot==-1) {
				s=prefix + s;
				if (jdbcSpecific!=null)
					s=jdbcSpecific.convertTableName(s);
			}
			else if (isJ) {
				s=prefix + s.substring(dot+1, s.length());
				if (jdbcSpecific!=null)
					s=jdbcSpecific.convertTableName(s);
			} else {
				String schema = s.substring(0, dot);
				s=prefix + s.substring(dot+1, s.length());
				if (jdbcSpecific!=null)
					s=schema + "." + jdbcSpecific.convertTableName(s);
			}
		}
		else {
			s = IOFile.removeFilePath(s, true);
			// '_' is doubled before '.' becomes '_' so the two stay distinguishable, for example
			// "F.MY_X" becomes "F_MY__X".
			s = Util.replaceAll(s, "_", "__");
			s = Util.replaceAll(s, ".", "_");
			s = Util.replaceAll(s, "$", "#");
			s = Util.replaceAll(s, "&", "");
			s = Util.replaceAll(s, "-", "##");
		}

		if (s.startsWith("\"") == false && s.contains(".") == false)
			s = "\"" + s + "\"";
		return s;
	}

	public static String convertNameSQLFieldToJQLField(JDBCSpecific jdbcSpecific,String s) {
	
		// Reverses the encoding of convertNameJQLTable; '#' is replaced before '##', so "##"
		// returns as "$$", not "-".
		s = decodeUnderscores(s);
		s = Util.replaceAll(s, "#", "$");
		s = Util.replaceAll(s, "##", "-");
		s = Util.replaceAll(s, "\"", "" );
		s = Util.replaceAll(s, "'", "" );
		s = Util.replaceAll(s, "\\", "" );


		return s;
	}

	// "__" becomes "_" and a single "_" becomes "."
	private static String decodeUnderscores(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '_' && i + 1 < s.length() && s.charAt(i + 1) == '_') {
				sb.append('_');
				i++;
			} else
				sb.append(c == '_' ? '.' : c);
		}
		return sb.toString();
	}

	public static String convertNameJQLField(JDBCSpecific jdbcSpecific,String s) {
		String orig = s;
		// Names containing '(' are function calls and are returned unchanged.
		if (s.contains("("))
			return orig;
		s = Util.replaceAll(s, ".", "_");
		if (jdbcSpecific!=null)
			s=jdbcSpecific.convertFieldName(s);
		return s;
	}


	/**
	 * Replaces the ':' concatenation operator in an EVAL command with the SQL concatenation symbol.
	 */

	public static String convertEVALJQLField(JDBCSpecific jdbcSpecific,String s) {
		String orig = s;
		if (jdbcSpecific instanceof SqlServerSpecific)
			s = Util.replaceAll(s, ":", " + ");
		else	
			s = Util.replaceAll(s, ":", " || ");
		if (orig.contains("@ID")) {
			s=Util.replaceAll(s, "\"", "");
			s=Util.replaceAll(s, "@ID", "RECID");
		}
		s = Util.replaceAll(s, "\\", "" );


		return s;
	}

	public static String convertNameJQLValue(String s) {
		s = Util.replaceAll(s, "'", "");
		s = Util.replaceAll(s, "\\", "" );
		return s;
	}

	public static String convertNameJQLValueLike(String s) {
		boolean hadPercentage = false;
		// Literal '%' characters are escaped before '...' becomes the SQL wildcard, for example
		// "AB..." becomes "AB%".
		if (s.contains("%")) {
			s = Util.replaceAll(s, "%", "\\%");
			hadPercentage = true;
		}
		s = Util.replaceAll(s, "...", "%");
		if (!s.startsWith("%."))
			s = s.replaceAll("%\\.", ".%");
		if (s.contains("'0X"))
			s = s.replaceAll("0X", "%");
		int c1 = s.length();
		int c2 = s.replace("'", "").length();
		if (hadPercentage)
			s=Util.replaceAll(s, "\\'", "");
		// At least two quotes means the value was quoted, so all quotes are removed.
		if (c1 - c2 >= 2)
			s = Util.replaceAll(s, "'", "");
		else
			s = Util.replaceAll(s, "'", "'");


		if (!hadPercentage)
			s = Util.replaceAll(s, "\\", "" );
		s = Util.replaceAll(s, "\"", "");

		// '_' is a single-character LIKE wildcard, so it is escaped to match itself.
		if (s.contains("_"))
			s=Util.replaceAll(s, "_", "\\" + "_");

		return s;
	}
	/**
	 * Gets a T24 F.fileName and returns the equivalent Jxxx application name
	 * 
	 * @param jSchema
	 * @return the canonical application name
	 */
	public static String getApplicationNameFromJ4FileName(String jSchema) {
		String alias = new String(jSchema);
		if (alias.startsWith("F"))
		{
			int dotIndex = alias.indexOf(".");
			if (dotIndex > 0)
				alias = alias.substring(dotIndex + 1);
		}
		int dollarIndex = -1;
		dollarIndex = alias.indexOf("$");
		// Strips a "$suffix" such as "$NAU", but only when '$' is past index 1.
		if (dollarIndex > 1)
			alias = alias.substring(0, dollarIndex);
		return alias;
	}
	/**
	 * Returns a non-negative int hash code
	 */
	public static int tafcHashCode(String str){
		int A0 = (-1);
        // Clearing the sign bit keeps the result non-negative, also for Integer.MIN_VALUE, which
        // becomes 0.
        return str.hashCode()&0x7fffffff;
	}
	// to replace double quotes in partition values/text fields
	public static String replaceQuotesinValue(String value) {
		
		return Util.replaceAll(value, "\"", "");	
	}
	
	//replace the special character single quote with double for Queue Push
	public static String handleSpecialCharsForQueuePush(String value) {
		
		if (value.contains("'"))
		{
			value = value.replace("'","''");
		}
	
		return value;	
	}
	
}
