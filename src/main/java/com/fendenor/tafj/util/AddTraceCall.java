/*
 * Copies BASIC source files from a source directory into a new directory, adding trace calls as it
 * goes. A call to EB.TRACE.CALL naming the routine is inserted after the first SUBROUTINE or
 * PROGRAM statement, and a labelled trace call is put before each plain GOSUB. Afterwards it
 * writes the EB.TRACE.CALL subroutine itself into the new directory. Both directories live in
 * static fields that main fills from prompts before start walks the source directory.
 */
package com.fendenor.tafj.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class AddTraceCall {

	/**
	 * Source and target directories. The defaults are only offered as prompt defaults in main and
	 * are replaced by the user's answers.
	 */
	private static String basicDir = "/home/devuser/globus/200508/GLOBUS.BP.ORIG";
	private static String newBasicDir = "/home/devuser/globus/200508/GLOBUS.BP";

	private void removeDollar() {
		File fBasicDir = new File("/home/devuser/TAFJ/basic");

		File[] fList = fBasicDir.listFiles();
		for (int i = 0; i < fList.length; i++)
			if (fList[i].getName().startsWith("$"))
				fList[i].delete();
	}

	private void start() {
		File fBasicDir = new File(basicDir);
		File fNewBasicDir = new File(newBasicDir);
		fNewBasicDir.mkdirs();
		File[] fList = fBasicDir.listFiles();
		// Names starting with $ are deleted from the source directory instead of being copied.
		// Other regular files are copied with trace calls added, and subdirectories are skipped.
		for (int i = 0; i < fList.length; i++) {
			String sName = fList[i].getName();
			if (sName.startsWith("$")) {
				System.out.println("** Deleting " + fList[i].getName() + " ***");
				fList[i].delete();
				continue;
			}
			if (fList[i].isFile()) {
				System.out.println(i + "  > ");
				processFile(fList[i]);
			}
		}
		// The trace subroutine is written last, so it replaces any source file of the same name
		// copied above.
		addEBTRACECALL(new File(newBasicDir, "EB.TRACE.CALL"));
	}

	private void processFile(File fFile) {
		// When NAME.JBASE exists beside NAME, the plain file becomes NAME.UNIVERSE and the .JBASE
		// file takes the plain name. fFile's path is unchanged, so it now reads the former .JBASE
		// content.
		renameFile(fFile);
		try {
			BufferedReader br = new BufferedReader(new FileReader(fFile));
			File newFile = new File(newBasicDir, fFile.getName());
			BufferedWriter bw = new BufferedWriter(new FileWriter(newFile));
			String sLine = null;
			boolean bProcessed = false;
			String sTrimLine = null;
			String sTraceCall = null;
			int nCurrentOpenBrackets = 0;

			/** HACK for I_ routine */

			if (fFile.getName().startsWith("I_")) {
				// Names starting with I_ skip the header trace, and every line goes straight to
				// processLine.
				System.out.println(fFile.getName());
				bProcessed = true;
			}

			// Lines up to the end of the first SUBROUTINE or PROGRAM statement are copied
			// unchanged. The trace call goes right after that statement, and every later line
			// passes through processLine.
			while ((sLine = br.readLine()) != null) {
				if (!bProcessed) {
					bw.write(sLine + "\n");
					if (sTraceCall == null) {
						sTrimLine = sLine.trim();
						if (sTrimLine.startsWith("SUBROUTINE")) {
							// 10 and 7 are the keyword lengths, so the remainder holds the routine
							// name and arguments.
							sTraceCall = getCall(sTrimLine.substring(10));
						} else if (sTrimLine.startsWith("PROGRAM")) {
							sTraceCall = getCall(sTrimLine.substring(7));
						}
					}
					if (sTraceCall != null) {
						// A header whose argument list spans lines keeps the count above 0 until
						// its closing bracket. For example, SUBROUTINE X(A, gives 1, a next line
						// B) brings it to 0, and the call is inserted after B).
						nCurrentOpenBrackets = checkEndOfStmt(nCurrentOpenBrackets, sLine);
						if (nCurrentOpenBrackets == 0) {
							bw.write(sTraceCall + "\n");
							bProcessed = true;
							System.out.println(fFile.getName());
						}
					}
				} else {
					sLine = processLine(sLine);
					bw.write(sLine + "\n");
				}
			}
			bw.flush();
			bw.close();
			br.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String processLine(String sLine) {
		int nLength = sLine.length();
		// Only the first GOSUB followed by a space is examined, and it must start the line or
		// follow a space. ON ... GOSUB lines are left unchanged.
		int nPos = sLine.indexOf("GOSUB ");
		if (nPos >= 0) {
			if (nPos == 0 || (sLine.charAt(nPos - 1) == ' ')) {
				if (!sLine.matches(".*ON .* GOSUB.*")) {
					int nIndex = nPos + 6;
					while (nIndex < nLength && sLine.charAt(nIndex) == ' ')
						nIndex++;
					int nLabelStart = nIndex;
					while (nIndex < nLength && sLine.charAt(nIndex) != ' ')
						nIndex++;
					int nLabelEnd = nIndex;
					// A GOSUB with nothing after it gets no call. Example: '    GOSUB INIT ; X=1'
					// becomes '    CALL EB.TRACE.CALL("-gs:INIT") ; GOSUB INIT ; X=1'.
					if (nLabelStart < nLength) {
						String sLabel = sLine.substring(nLabelStart, nLabelEnd);
						sLine = sLine.substring(0, nPos) + "CALL EB.TRACE.CALL(\"-gs:" + sLabel + "\") ; "
								+ sLine.substring(nPos);
					}
				}
			}
		}
		return sLine;
	}

	private int checkEndOfStmt(int nCurrentOpenBrackets, String sLine) {
		// Adds one for each opening and subtracts one for each closing bracket, starting from the
		// count carried over from earlier lines. Outside brackets a * ends the scan, so brackets
		// in a trailing comment are not counted.
		for (int i = 0; i < sLine.length(); i++)
			if (sLine.charAt(i) == '(') {
				nCurrentOpenBrackets++;
			} else if (sLine.charAt(i) == ')') {
				nCurrentOpenBrackets--;
			} else if (nCurrentOpenBrackets == 0) {
				if (sLine.charAt(i) == '*')
					break;
			}
		return nCurrentOpenBrackets;
	}

	private void renameFile(File fFile) {
		String sName = fFile.getName();

		if (sName.endsWith(".JBASE"))
			return;
		if (sName.endsWith(".UNIVERSE"))
			return;
		File fJBASEFile = new File(basicDir, sName + ".JBASE");
		if (fJBASEFile.exists()) {
			fFile.renameTo(new File(basicDir, sName + ".UNIVERSE"));
			fJBASEFile.renameTo(new File(basicDir, sName));
			fFile = new File(basicDir, sName);
		}
	}

	private String getCall(String sLine) {
		sLine = sLine.trim();
		int nBracketPos = sLine.indexOf("(");
		// Only a positive index cuts off the argument list, so a bracket at position 0 is kept.
		if (nBracketPos > 0) {
			sLine = sLine.substring(0, nBracketPos);
		}
		// Example: SUBROUTINE MY.SUB(A,B) yields the name MY.SUB and the text CALL
		// EB.TRACE.CALL("MY.SUB") between two * comment lines.
		return "*\n" + "      CALL EB.TRACE.CALL(\"" + sLine + "\")" + "  ;* Auto Added line." + "\n*\n";
	}

	private void addEBTRACECALL(File newFile) {
		try {
			// The generated subroutine returns at once when the TRACECALLFILE environment variable
			// is empty. Otherwise it counts calls in named COMMON, opens the file and writes a
			// time stamp on its first call, then writes each parameter and echoes it with its call
			// number.
			BufferedWriter bw = new BufferedWriter(new FileWriter(newFile));
			bw.write("SUBROUTINE EB.TRACE.CALL(PARAM)\n");
			bw.write("        COMMON /J24/J24$TRACEFILE, J24$INITIALIZED, J24$CALLIDX\n");
			bw.write("    TRACECALLFILE=GETENV(\"TRACECALLFILE\")\n");
			bw.write("    IF NOT(TRACECALLFILE) THEN RETURN\n");
			bw.write("    * Open the file if not already done.\n");
			bw.write("    *\n");
			bw.write("        J24$CALLIDX=J24$CALLIDX+1\n");
			bw.write("        IF NOT(J24$INITIALIZED) THEN\n");
			bw.write("            OPENSEQ TRACECALLFILE TO J24$TRACEFILE THEN\n");
			bw.write("                * File Already exist.\n");
			bw.write("            END\n");
			bw.write("            J24$INITIALIZED=1\n");
			bw.write("            WRITESEQ \"********* \" : TIMEDATE() : \" ********\" TO J24$TRACEFILE ELSE\n");
			bw.write("                CRT \"Error while tracing informations\"\n");
			bw.write("            END\n");
			bw.write("        END\n");
			bw.write("        WRITESEQ PARAM TO J24$TRACEFILE ELSE\n");
			bw.write("            CRT \"Error while tracing informations\"\n");
			bw.write("        END\n");
			bw.write("        HUSH OFF\n");
			bw.write("        CRT  (J24$CALLIDX-1) : \" --> \" : PARAM\n");
			bw.write("      * IF (J24$CALLIDX = 245) THEN DEBUG\n");
			bw.write("        HUSH ON\n");
			bw.write("    END\n");
			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prompt the user for input.
	 * 
	 * @param sQuestion
	 * @param sDefaultValue
	 * @return
	 */
	private static String prompt(String sQuestion, String sDefaultValue) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		// An empty answer returns the default when one is given; with no default the raw answer is
		// returned. Any exception while reading is printed and an empty string is returned.
		if (sDefaultValue == null || sDefaultValue.equals("")) {
			sDefaultValue = "";
			System.out.println(sQuestion);
		} else
			System.out.println(sQuestion + "(" + sDefaultValue + ")");
		try {
			String sAnswer = reader.readLine();
			if (!sAnswer.equalsIgnoreCase("") || sDefaultValue == null || sDefaultValue.equalsIgnoreCase("")) {
				return sAnswer;
			} else {
				return sDefaultValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Both directories must be set before start, because every method reads the static fields.
		basicDir = prompt("Please enter the source Directory", basicDir);
		newBasicDir = prompt("Please enter the *NEW* source Directory", newBasicDir);

		new AddTraceCall().start();
	}
}
