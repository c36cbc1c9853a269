package com.fendenor.tafj.basic;
import antlr.TreeParser;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class JavaTreeWalker extends TreeParser
	implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {

	/**
	 * SimpleDateFormat is not thread-safe, and this instance is shared across all walkers.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	public static final List<String> nativeComponents = new ArrayList<String>();

	static {
		nativeComponents.add("TF.Core");
		nativeComponents.add("TF.Complex");
		nativeComponents.add("TF.List");
		nativeComponents.add("TF.ErrorHandling");
		nativeComponents.add("TF.L3Helper");
		nativeComponents.add("TF.TableHandling");
	}

	Analyser analyser;
	private Vector arguments = new Vector();
	private Hashtable flags = new Hashtable();

	protected void printWriteCBMethod() {
		if (analyser.getGrammarLevel() == 0)
			return;
		println("");
		println("//CB");
		// CB runs a label without the call-stack check.
		println("protected void CB(int sNext) {");
		indent();
		println("GOSUB(sNext, false);");
		unindent();
		println("}");
		println("");
		println("//Flags");
		// Each key in flags becomes a boolean field named lbl_ plus the converted label, starting
		// as true. The names match those used by the GOSUB switch.
		for (Enumeration e = flags.keys(); e.hasMoreElements();) {
			String label = (String) e.nextElement();
			label = "lbl_" + BasicConvert.convertName(label);
			println("protected boolean " + label + " = true;");
		}
	}

	protected void printWriteGoSubMethod() {
		if (analyser.getGrammarLevel() == 0)
			return;
		// Above level 1, GOSUB dispatches only main and always checks the call stack. Level 1
		// emits a case for every label and checks only when modeCheckCallStatck is set.
		if (analyser.getGrammarLevel() > 1) {
			println("");
			println("//Gosub");
			println("protected void GOSUB(int nLabel) {");
			indent();
			println("GOSUB(nLabel, true);");
			unindent();
			println("}");

			println("");
			println("protected void GOSUB(int nLabel, boolean checkCallStack) {");
			indent();
			println("int nRet = LABEL_NULL;");
			println("if (checkCallStack){");
			indent();
			println("try{");
			indent();
			println("checkCallStack(\"-gs:\" + getLabelName(nLabel));");
			unindent();
			// At this level nRet also becomes LABEL_EXIT, so the check(nRet) call at the end sees
			// the exit even though the switch only dispatches main.
			println("}catch(Exception e){");
			indent();
			println("session.setStateSubroutine(STATE_EXIT);");
			println("nLabel = LABEL_EXIT;");
			println("nRet = LABEL_EXIT;");
			unindent();
			println("}");
			unindent();
			println("}");

			println("switch(nLabel){");
			println("case main:");
			indent();
			println("nRet = main();");
			println("break;");
			unindent();
			println("default:");
			println("}");
			println("check(nRet);");
			unindent();
			println("}");
		} else {
			println("");
			println("//Gosub");
			println("protected void GOSUB(int nLabel) {");
			indent();
			if (StaticContext.getInstance().modeCheckCallStatck) {
				println("GOSUB(nLabel, true);");
			} else {
				println("GOSUB(nLabel, false);");
			}
			unindent();
			println("}");

			println("");
			println("protected void GOSUB(int nLabel, boolean checkCallStack) {");
			indent();
			println("if (checkCallStack){");
			indent();
			println("try{");
			indent();
			println("checkCallStack(\"-gs:\" + getLabelName(nLabel));");
			unindent();
			// When the call-stack check throws, the generated code marks the subroutine as exiting
			// and forces nLabel to LABEL_EXIT. The switch then matches no case and the loop ends.
			println("}catch(Exception e){");
			indent();
			println("session.setStateSubroutine(STATE_EXIT);");
			println("nLabel = LABEL_EXIT;");
			unindent();
			println("}");
			unindent();
			println("}");

			println("do{");
			indent();
			println("switch(nLabel){");
			indent();

			Enumeration e;
			String label;
			if (!analyser.getListLabel().getLabelTable().isEmpty()) {
				// Hashtable key enumeration has no defined order, so the order of the generated
				// cases can vary. Only the set of cases is determined.
				e = analyser.getListLabel().getLabelTable().keys();
				while (e.hasMoreElements()) {
					label = (String) e.nextElement();
					// Unused labels are still printed, as commented-out cases, so the generated
					// switch keeps a record of every label the analyser found.
					if (((LabelData) analyser.getListLabel().getLabelTable()
						.get(label)).isUsed) {
						label = "lbl_" + BasicConvert.convertName(label);
						println("case " + label + ":");
						indent();
						println("nLabel = " + label + "();");
						println("break;");
						unindent();
					} else {
						// unused labels are emitted as commented-out cases
						String comment = "//";
						label = "lbl_" + BasicConvert.convertName(label);
						println(comment + " case " + label + ":");
						indent();
						println(comment + " nLabel = " + label + "();");
						println(comment + " break;");
						unindent();
					}

				}
			}

			println("case main:");
			indent();
			println("nLabel = main();");
			println("break;");
			unindent();
			println("default:");
			unindent();
			println("}");
			unindent();
			// Each label method returns the next label to run, so the loop keeps dispatching until
			// a value at or below LABEL_NULL comes back. check then handles that final code, such
			// as LABEL_EXIT.
			println("}while (nLabel > LABEL_NULL);");
			println("check(nLabel);");
			unindent();
			println("}");

		}
	}

	protected void printWriteInitParamMethod() {
		// Parameter initialisation is generated only at grammar level 1. Nothing is written when
		// there are no arguments.
		if (analyser.getGrammarLevel() == 0
			|| analyser.getGrammarLevel() > 1) {
			return;
		}

		if (this.arguments.size() > 0) {
			println("");
			println("//Subroutine Arguments");
			println("public void initParameters(Object[] arg) {");
			indent();
			for (int i = 0; i < this.arguments.size(); i++) {
				String name = (String) this.arguments.elementAt(i);
				// Argument names prefixed with *MAT* are dimensioned arrays. The five-character
				// prefix is stripped and the value is wrapped with MAT(...). Other arguments are
				// assigned directly, and arg[i] maps by position to the i-th recorded argument.
				if (name.startsWith("*MAT*")) {
					println(name.substring(5) + " = MAT(toVarNoCache(arg[" + i + "]));");
				} else {
					println(name + " = toVarNoCache(arg[" + i + "]);");
				}
			}
			unindent();
			println("}");
		}
	}

	protected String printWritePathFileNameBasicMethod(String nameOfFile) {
		println("");
		String strFileName = analyser.basicFile.getAbsolutePath();
		// Backslashes are doubled because the path is written inside a Java string literal in the
		// generated source. Without this, a Windows path would produce invalid escapes.
		strFileName = Util.replaceAll(strFileName, "\\", "\\\\");
		println("//For Debugger and tShow");
		println("public String getPathFileNameBasic(){");
		indent();
		println("return \"" + strFileName + "\";");
		unindent();
		println("}");
		println("");
		println("//static method");
		println("public static String getPathFileNameBasicStatic(){");
		indent();
		println("return \"" + strFileName + "\";");
		unindent();
		println("}");
		return strFileName;
	}

	protected void printGetClassNamesMethod() {
		println("");
		println("        public jVar getDataStructureNames() {");
		println("        StringBuilder sb = new StringBuilder();");
		println("        boolean first = true;");
		println("        for (Field f : this.getClass().getFields()) {");
		// Generated classes expose data-structure names through public fields with this prefix.
		// The remainder of the field name, with underscores turned into dots, is the structure
		// name, and names are joined with sFM.
		println("            if (f.getName().startsWith(\"_h__i__d__d__e__n__fields_\")) {");
		println("                if (!first) {");
		println("                    sb.append(sFM);");
		println("                }");
		println("                first = false;");
		println("                sb.append(f.getName().substring(\"_h__i__d__d__e__n__fields_\".length()).replace('_', '.'));");
		println("            }");
		println("        }");
		println("        return jVarFactory.get(sb.toString());");
		println("");
		println("    }");
		println("");
		println("    public jVar getDataStructureFields(Object jvClassName) {");
		println("        String className = jvClassName.toString();");
		println("        StringBuilder sb = new StringBuilder();");
		println("        try {");
		// The reverse mapping turns dots into underscores. Any lookup failure is swallowed, so an
		// unknown name yields an empty value.
		println("            Field f = this.getClass().getField(\"_h__i__d__d__e__n__fields_\" + className.replace('.', '_'));");
		println("            if (f != null) {");
		println("                String[] fields = (String[]) f.get(null);");
		println("                boolean first = true;");
		println("                for (String oneField : fields) {");
		println("                    if (!first) {");
		println("                        sb.append(sFM);");
		println("                    }");
		println("                    first = false;");
		println("                    sb.append(oneField);");
		println("                }");
		println("            }");
		println("        } catch (Exception e) {");
		println("        }");
		println("        return jVarFactory.get(sb.toString());");
		println("");
		println("    }");

	}

	protected void printWriteDependenciesMethod() {
		println("");
		List dependList = analyser.getDependenciesAsList();
		Iterator it = dependList.iterator();
		int i = 0, j = 0;
		String depend;
		println("//For Sanity Check");
		println("public static String[] getDependenciesStatic(){");
		indent();
		println("String ret[] = new String[" + dependList.size() + "];");
		while (it.hasNext()) {
			depend = (String) it.next();
			println("ret[" + (i++) + "] = \"" + depend + "\";");
			// split the generated method every 500 entries into chained helper methods
			if (i % 500 == 0) {
				println("contRet" + (++j) + "(ret);");
				if (j == 1) {
					println("return ret;");
				}
				unindent();
				println("}");
				println("private static void contRet" + j + "(String[] ret){");
				indent();
			}
		}
		// Only when no split happened does the original method still lack its return. Otherwise
		// the last open body is a void helper, and it is closed with no return.
		if (j == 0) {
			println("return ret;");
		}
		unindent();
		println("}");
	}

	static String currentMachine = null;

	protected String printWriteCompileInfoMethod(String nameOfFile) {
		println("");
		String pathFileName = nameOfFile;
		Date currentDate = new Date();
		String strCurrentDate = dateFormat.format(currentDate);
		// The host name is looked up once and cached statically for every later class. If the
		// lookup fails, "N/A" is stored, so it is never retried.
		if (this.currentMachine == null) {
			try {
				this.currentMachine = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				this.currentMachine = "N/A";
			}

		}
		// The escaped name is only returned. The emitted method bodies do not embed it.
		pathFileName = Util.replaceAll(pathFileName, "\\", "\\\\");
		println("//For tShow");
		println("public String getCompileInfo() {");
		indent();
		// The timestamp, date, host and grammar level are fixed at generation time as a
		// tab-separated literal. Both the instance and static variants get their own
		// currentTimeMillis call, so the millisecond values can differ slightly.
		println("return \"" + System.currentTimeMillis() + "\t" + strCurrentDate + "\t" + this.currentMachine + "\t" + analyser.getGrammarLevel()
			+ "\";");
		unindent();
		println("}");

		println("");
		println("// static method");
		println("public static String getCompileInfoStatic() {");
		indent();
		println("return \"" + System.currentTimeMillis() + "\t" + strCurrentDate + "\t" + this.currentMachine + "\t" + analyser.getGrammarLevel()
			+ "\";");
		unindent();
		println("}");

		return pathFileName;
	}

	protected void printWritePackageBasicMethod() {
		println("");
		println("//For tShow");
		println("public String getPackageBasic() {");
		indent();
		// The value is placed inside a string literal without escaping, so quotes or backslashes
		// in it would break the generated source. The same applies to the import, version and
		// replacement info below.
		println("return \"" + analyser.getPackageBasic() + "\";");
		unindent();
		println("}");

		println("");
		println("// No need to instanciate the class to get it");
		println("public static String getPackageBasicStatic() {");
		indent();
		println("return \"" + analyser.getPackageBasic() + "\";");
		unindent();
		println("}");
	}

	protected void printWriteImportBasicMethod() {
		println("");
		println("//For tShow");
		println("public String getImportBasic() {");
		indent();
		println("return \"" + analyser.getImportBasic() + "\";");
		unindent();
		println("}");

		println("");
		println("// No need to instanciate the class to get it");
		println("public static String getImportBasicStatic() {");
		indent();
		println("return \"" + analyser.getImportBasic() + "\";");
		unindent();
		println("}");
	}

	protected void printVersionMethod() {
		println("");
		println("//For tShow");
		println("public String getVersion() {");
		indent();
		println("return \"" + VersionManager.getReleaseNumber() + "\";");
		unindent();
		println("}");

		println("");
		println("// No need to instanciate the class to get it");
		println("public static String getVersionStatic() {");
		indent();
		println("return \"" + VersionManager.getReleaseNumber() + "\";");
		unindent();
		println("}");
	}

	protected void printWriteReplacementInfoMethod() {
		println("");
		println("//For tShow");
		println("public String getReplacementInfo() {");
		indent();
		println("return \"" + analyser.getReplacementInfo() + "\";");
		unindent();
		println("}");
	}

	protected void printWriteAbstractMethod() {
		if (analyser.getGrammarLevel() == 0)
			return;
		if (StaticContext.getInstance().modeReadable) {
			println("");
			println("//Abstract methods");
			println("abstract protected int main();");
			Enumeration e;
			String label;
			if (!analyser.getListLabel().getLabelTable().isEmpty()) {
				e = analyser.getListLabel().getLabelTable().keys();
				while (e.hasMoreElements()) {
					label = (String) e.nextElement();
					LabelData labelData = (LabelData) analyser.getListLabel()
						.getLabelTable().get(label);
					label = "lbl_" + BasicConvert.convertName(label);
					// The abstract declarations follow the same used-or-commented rule as the
					// GOSUB switch. A label that is dispatched therefore always has a matching
					// declaration.
					if (labelData.isUsed) {
						println("abstract protected int " + label + "();");
					} else {
						String comment = "//";
						println(comment + " abstract protected int " + label + "();");
					}
				}
			}
		}
	}

	/**
	 * The method-to-interface map and the interface and implemented-method sets are per-walker
	 * state for public interface handling.
	 */
	private HashMap<String, String> hmMethodsInterface = new HashMap<String, String>();

	private HashSet<String> hsPublishedInterfaces = new HashSet<String>();

	private HashSet<String> hsIsImplementedMethod = new HashSet<String>();

	public static final String[] _tokenNames;
	public static final BitSet _tokenSet_0;
	public static final BitSet _tokenSet_1;
	public static final BitSet _tokenSet_2;
	public static final BitSet _tokenSet_3;
	public static final BitSet _tokenSet_4;
	public static final BitSet _tokenSet_5;
	public static final BitSet _tokenSet_6;
	public static final BitSet _tokenSet_7;
	public static final BitSet _tokenSet_8;
	public static final BitSet _tokenSet_9;

	static {
		_tokenNames = new String[]{"<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "PRE_PACKAGE", "PRE_USING", "DIRDEFINE",
			"DIRUNDEFINE", "DIRIFDEF", "DIRELSE", "DIRENDIF", "INCLUDE", "INSERT_I", "ON_ERROR", "DIROPTIONS",
			"PLUSPLUS", "MINUSMINUS", "PREPLUSPLUS", "PREMINUSMINUS", "MULT_ASSIGN", "TENANT", "DIV_ASSIGN",
			"COLON_ASSIGN", "PLUS_ASSIGN", "MINUS_ASSIGN", "MULT", "POWER", "OR", "LE", "GE", "COMMENT_INLINE",
			"EQUATECHOICE", "EXPR_ASSIGN", "ERRORVALUE", "VOID", "IFDEF", "IFNDEF", "DEFELSE", "DEFENDIF",
			"RULE_REF", "AND", "COMMA", "ASK", "LBRACK", "RBRACK", "NOT", "UNDERSCORE", "LPAREN", "RPAREN", "GT",
			"POINTTO", "SESSIONTABLE", "JAVA", "UNSPECIFIED", "IGNORE", "RO_RW", "AT", "COLON", "DIV", "MINUS",
			"PLUS", "LT", "NE", "EQ", "SEMI", "WS", "EOL", "COMMENT", "DOLLAR", "PANKEY", "IDENT", "INTEGER",
			"STRING", "ARRAY", "ASSIGN", "EQUAL", "EXPR", "FUNCTION", "STATEMENT_LIST", "UNARY_MINUS", "UNARY_PLUS",
			"UNARY_NOT", "CALLDEAD", "\"PROGRAM\"", "\"FUNCTION\"", "\"SUBROUTINE\"", "\"!\"", "\"COMPONENTDEF\"",
			"\"TESTCASE\"", "\"ELSE\"", "\"END\"", "\"THEN\"", "\"LOCKED\"", "LABEL", "\"ABORT\"", "\"ASSIGN\"",
			"\"TO\"", "\"BREAK\"", "\"ON\"", "\"OFF\"", "\"STARTINSERT\"", "\"STOPINSERT\"", "\"CALL\"",
			"\"CALLJ\"", "\"SETTING\"", "\"BEGIN\"", "\"CASE\"", "\"CHAIN\"", "\"CHANGE\"", "\"IN\"", "\"CLEAR\"",
			"\"CLEARCOMMON\"", "\"CLEARDATA\"", "\"CLEARFILE\"", "\"CLEARINPUT\"", "\"CLEARSELECT\"", "\"CLOSE\"",
			"\"CLOSESEQ\"", "\"COLLECTDATA\"", "\"COM\"", "\"COMMON\"", "\"CONTINUE\"", "\"CONVERT\"",
			"\"CONTEXTSTORE\"", "\"CONTEXTRESTORE\"", "\"CONTEXTSAVE\"", "\"CONTEXTLOAD\"", "\"CREATE\"", "\"CRT\"",
			"\"DATA\"", "\"DEBUG\"", "\"DEFCE\"", "\"MAT\"", "\"CALLING\"", "\"DEFC\"", "\"DEFFUN\"",
			"\"PUBLIC_ALIAS\"", "\"PUBLIC_INTERFACE\"", "\"PUBLIC_PROPERTY\"", "\"PUBLIC_TABLE\"", "\"DEL\"",
			"\"DELETE\"", "\"DELETELIST\"", "\"DELETESEQ\"", "\"DELETEU\"", "\"DIM\"", "\"DIMENSION\"",
			"\"DISPLAY\"", "\"ECHO\"", "\"ENTER\"", "\"EQU\"", "\"EQUATE\"", "\"LIT\"", "\"PERFORM\"", "\"EXEC\"",
			"\"EXECUTE\"", "\"RETURNING\"", "\"CAPTURING\"", "\"PASSLIST\"", "\"RTNLIST\"", "\"PASSDATA\"",
			"\"RTNDATA\"", "\"EXIT\"", "\"FILELOCK\"", "\"FILEUNLOCK\"", "\"FIND\"", "\"FINDSTR\"", "\"FORMLIST\"",
			"\"FLUSH\"", "\"FOOTING\"", "\"FOR\"", "\"STEP\"", "\"WHILE\"", "\"UNTIL\"", "\"DO\"", "\"GET\"",
			"\"FROM\"", "\"WAITING\"", "\"GETLIST\"", "\"GETX\"", "\"GOSUB\"", "REAL", "\"NEXT\"", "\"LOOP\"",
			"\"MATCH\"", "\"GO\"", "\"GOTO\"", "\"HEADING\"", "\"HEADINGE\"", "\"HEADINGN\"", "\"HUSH\"", "\"IF\"",
			"\"INPUT\"", "\"WITH\"", "\"INPUTNULL\"", "\"INPUTCLEAR\"", "\"INS\"", "\"BEFORE\"",
			"\"JMSGETCONTEXT\"", "\"JMSGETSESSION\"", "\"JMSGETQUEUE\"", "\"LOCATE\"", "\"BY\"", "\"LOCK\"",
			"\"REPEAT\"", "\"MATBUILD\"", "\"USING\"", "\"MATPARSE\"", "\"MATREAD\"", "\"MATREADU\"",
			"\"MATWRITE\"", "\"MATWRITEU\"", "\"MSLEEP\"", "\"NAP\"", "\"NOBUF\"", "\"NULL\"", "\"OPEN\"",
			"\"OPENDEV\"", "\"OPENPATH\"", "\"OPENSEQ\"", "\"READONLY\"", "\"OSBREAD\"", "\"AT\"", "\"LENGTH\"",
			"\"OSBWRITE\"", "\"NODELAY\"", "\"OSCLOSE\"", "\"OSDELETE\"", "\"OSOPEN\"", "\"WRITEONLY\"",
			"\"OSREAD\"", "\"OSWRITE\"", "\"OUT\"", "\"PAGE\"", "\"PAUSE\"", "\"PRECISION\"", "\"PRINT\"",
			"\"PRINTER\"", "\"RESET\"", "\"PRINTERR\"", "\"PROMPT\"", "\"RECORDLOCKU\"", "\"READ\"", "\"READXML\"",
			"\"RANDOMIZE\"", "\"READBLK\"", "\"READL\"", "\"READLIST\"", "\"READNEXT\"", "\"READSEQ\"", "\"READT\"",
			"\"UNIT\"", "\"READU\"", "\"READV\"", "\"READVU\"", "\"RELEASE\"", "\"REMOVE\"", "\"RETURN\"",
			"\"REWIND\"", "\"SEEK\"", "\"SELECT\"", "\"SELECTE\"", "\"SETINDEX\"", "\"SLEEP\"", "\"WAKEUPON\"",
			"\"SSELECT\"", "\"STATUS\"", "\"STOP\"", "\"TRACE\"", "\"TIMEOUT\"", "\"TRANSTART\"", "\"SYNC\"",
			"\"CONSISTENT\"", "\"TRANSABORT\"", "\"TRANSEND\"", "\"TRIM\"", "\"TTYGET\"", "\"TTYSET\"",
			"\"UNLOCK\"", "\"WAKE\"", "\"WEOF\"", "\"WEOFSEQ\"", "\"WRITE\"", "\"WRITEXML\"", "\"WRITEBLK\"",
			"\"WRITELIST\"", "\"WRITESEQ\"", "\"APPEND\"", "\"WRITESEQF\"", "\"WRITET\"", "\"WRITEU\"",
			"\"WRITEV\"", "\"WRITEVU\"", "\"TRIGGERSTART\"", "\"TRIGGERSTOP\"", "\"OR\"", "\"AND\"", "\"GT\"",
			"\"GE\"", "\"LT\"", "\"LE\"", "\"NE\"", "\"EQ\"", "\"MATCHES\"", "\"CAT\"", "\"$\"", "DOLLAR_DEFINE"};
		// These BitSets are built from the mk_tokenSet_* methods and must match the token
		// numbering in _tokenNames. Each name's index is its token type.
		_tokenSet_0 = new BitSet(mk_tokenSet_0());
		_tokenSet_1 = new BitSet(mk_tokenSet_1());
		_tokenSet_2 = new BitSet(mk_tokenSet_2());
		_tokenSet_3 = new BitSet(mk_tokenSet_3());
		_tokenSet_4 = new BitSet(mk_tokenSet_4());
		_tokenSet_5 = new BitSet(mk_tokenSet_5());
		_tokenSet_6 = new BitSet(mk_tokenSet_6());
		_tokenSet_7 = new BitSet(mk_tokenSet_7());
		_tokenSet_8 = new BitSet(mk_tokenSet_8());
		_tokenSet_9 = new BitSet(mk_tokenSet_9());
	}
}
