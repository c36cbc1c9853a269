/*
 * Holds shared constants for turning BASIC-style source into Java text. Small integer codes name
 * value types. String fragments give the Java type to declare and the text to initialise, reset,
 * clear or release a variable of each kind. Flat tables list each built-in function as a name, a
 * minimum and a maximum argument count, and a return type code. Named index constants point at
 * rows of those tables. A row's name sits at array position index times four, so adding or
 * removing a row shifts every later row and means renumbering the constants after it.
 */
package com.fendenor.tafj.basic;

/**
 * Interface fields are implicitly public, static and final, so any class that implements this
 * interface can use these names unqualified. The int and String values are compile-time constants
 * that Java copies into the classes using them, so changing one means recompiling those classes as
 * well.
 */
public interface BasicConstants {

	// Types internal to this project

	static final int TYPE_StringArray = 10;
	static final int TYPE_HERVE = 9;
	static final int TYPE_INT_AND_KEY = 8;

	static final int TYPE_CONST = 7;        // The const dependency
	static final int TYPE_DEPENDENCY = 6;

	/**
	 * TYPE_VAR is the return code of most FUNCTIONS rows; codes 1 to 5 are the ones the tables
	 * below use as return types, along with 0.
	 */
	static final int TYPE_VAR = 5;
	static final int TYPE_STR = 4;
	static final int TYPE_REAL = 3;
	static final int TYPE_NUM = 2;
	static final int TYPE_BOOL = 1;
	static final int TYPE_NULL = 0;
	/**
	 * TYPE_VOID and TYPE_NULL are both 0, so no comparison can tell them apart, and a switch
	 * cannot use both as case labels because that is a duplicate-label compile error.
	 */
	static final int TYPE_VOID = 0;

	// Variable instanciation
	static final String TYPE_VAR_DEFAULT =  "jVar";
	/**
	 * Strings share the jVar declaration type with untyped variables; only TYPE_NUM maps to the
	 * primitive long in this group.
	 */
	static final String TYPE_STR_DEFAULT = "jVar";
	/**
	 * A TYPE_NUM variable is declared as a primitive long, which is why the NUM init, reset, clear
	 * and release fragments below are assignments rather than method calls.
	 */
	static final String TYPE_NUM_DEFAULT =  "long";
	/**
	 * A variable typed with the 0 code is still declared as a jVar object, the same as TYPE_VAR.
	 */
	static final String TYPE_NULL_DEFAULT = "jVar";

	/**
	 * Each *_INIT fragment is text placed after a variable name: "x" with TYPE_VAR_INIT gives "x =
	 * jVarFactory.get()", so a declaration reads "jVar x = jVarFactory.get()".
	 */
	static final String TYPE_VAR_INIT = " = jVarFactory.get()";
	static final String TYPE_STR_INIT = " = jVarFactory.get()";
	/**
	 * With TYPE_NUM_DEFAULT this gives "long n = 0", because a primitive cannot come from a
	 * factory.
	 */
	static final String TYPE_NUM_INIT = " = 0";
	static final String TYPE_NULL_INIT = " = jVarFactory.get()";

	/**
	 * Reset for object types is a method call appended to the name, for example "x.reset()". A
	 * long has no methods, so its reset on the next lines is a reassignment to zero.
	 */
	static final String TYPE_VAR_RESET =  ".reset()";
	static final String TYPE_STR_RESET = ".reset()";
	static final String TYPE_NUM_RESET =  " = 0";
	static final String TYPE_NULL_RESET = ".reset()";

	/**
	 * Clear fragments call CLEAR() on jVar objects. For long, init, reset and clear all come down
	 * to assigning zero.
	 */
	static final String TYPE_VAR_CLEAR =  ".CLEAR()";
	static final String TYPE_STR_CLEAR = ".CLEAR()";
	static final String TYPE_NUM_CLEAR =  " = 0";
	static final String TYPE_NULL_CLEAR = ".CLEAR()";

	/**
	 * Release fragments follow the same split: a release() call on jVar objects and a zero
	 * assignment for long.
	 */
	static final String TYPE_VAR_RELEASE =  ".release()";
	static final String TYPE_STR_RELEASE = ".release()";
	static final String TYPE_NUM_RELEASE = "= 0";
	static final String TYPE_NULL_RELEASE = ".release()";

	/**
	 * Constant declarations keep the same split as variables: string and real constants are jVar
	 * objects, and numeric constants are primitive longs.
	 */
	static final String TYPE_CONST_STR_DEFAULT =  "jVar";
	static final String TYPE_CONST_REAL_DEFAULT =  "jVar";
	static final String TYPE_CONST_NUM_DEFAULT =  "long";

	/**
	 * Constants without a literal value come from jVarConstFactory, not jVarFactory, so constants
	 * and variables are built by different factories.
	 */
	static final String TYPE_CONST_STR_INIT = " = jVarConstFactory.get()";
	static final String TYPE_CONST_REAL_INIT = " = jVarConstFactory.get()";
	static final String TYPE_CONST_NUM_INIT =  " = 0";

	/**
	 * The string form ends with an opening parenthesis and quote. The literal text and a closing
	 * quote and parenthesis must follow for valid Java: "c" + this + "ABC" + "\")" gives c =
	 * jVarConstFactory.get("ABC").
	 */
	static final String TYPE_CONST_STR_INIT_VAL = " = jVarConstFactory.get(\"";
	/**
	 * The real form opens the call without a quote, so the number is written bare and only a
	 * closing parenthesis must follow, as in c = jVarConstFactory.get(1.5).
	 */
	static final String TYPE_CONST_REAL_INIT_VAL = " = jVarConstFactory.get(";
	/**
	 * For long constants the literal follows directly, as in "n = 42", with nothing to close.
	 */
	static final String TYPE_CONST_NUM_INIT_VAL =  " = ";

	/**
	 * These fully qualified class names are plain strings, so the compiler will not catch a rename
	 * or move of those classes; they must be edited by hand to match.
	 */
	static final String AST_CLASS = "com.fendenor.tafj.basic.BasicAST";
	static final String PROP_TOKEN_CLASS = "com.fendenor.tafj.basic.BasicToken";

	static final int STATEMENTS_PER_BLOCK = 600;
	
	// Indexes of specific entries in FUNCTIONS
	static final int AT_FUNCTION = 9;
	/**
	 * Index constants count rows, not array slots: SSUB is row 142, so its name is at 568, min 2
	 * at 569, max 3 at 570 and TYPE_VAR at 571.
	 */
	static final int SSUB_FUNCTION = 142;
	/**
	 * Row 172 is "@", which has the same 1 to 2 argument range as AT at row 9, whose name sits at
	 * slot 36.
	 */
	static final int AAT_FUNCTION = 172;
	/**
	 * SETDYN, GETDYN, SUB and SUBB are consecutive rows 173 to 176, each taking 1 to 4 arguments
	 * and returning TYPE_VAR. A row added before them shifts all four.
	 */
	static final int SETDYN_FUNCTION = 173;
	static final int GETDYN_FUNCTION = 174; 
	static final int SUB_FUNCTION = 175; 
	static final int SUBB_FUNCTION = 176;
	
	// Entries of name, min args, max args, return type
	static final Object[] FUNCTIONS = {
		"ABS", 1, 1, TYPE_VAR,
		"ABSS", 1, 1, TYPE_VAR,
		"ACOS", 1, 1, TYPE_REAL,
		"ADDS", 2, 2, TYPE_VAR,
		"ALPHA", 1, 1, TYPE_VAR,
		"ANDS", 2, 2, TYPE_VAR,
		"ASCII", 1, 1, TYPE_VAR,
		"ASIN", 1, 1, TYPE_REAL,
		"ASSIGNED", 1, 1, TYPE_VAR,
		"AT", 1, 2, TYPE_VAR, 
		"ATAN", 1, 1, TYPE_REAL,
		"BITAND", 2, 2, TYPE_VAR,
		"BITNOT", 1, 2, TYPE_VAR,
		"BITOR", 2, 2, TYPE_VAR,
		"BITRESET", 1, 1, TYPE_VAR,
		"BITSET", 1, 1, TYPE_VAR,
		"BITTEST", 2, 2, TYPE_VAR,
		"BITXOR", 2, 2, TYPE_VAR,
		"CATS", 2, 2, TYPE_VAR,
		"CHANGE", 3, 5, TYPE_VAR,
		"CHAR", 1, 1, TYPE_VAR,
		"CHARS", 1, 1, TYPE_VAR,
		"CHECKSUM", 1, 1, TYPE_NUM,
		"COL1", 0, 0, TYPE_NUM,
		"COL2", 0, 0, TYPE_NUM,
		"CONTINUE", 0, 0, TYPE_VAR,
		"CONVERT", 3, 3, TYPE_VAR,
		"COMPARE", 2, 3, TYPE_VAR,
		"COS", 1, 1, TYPE_REAL,
		"COSH", 1, 1, TYPE_VAR,
		"COUNT", 2, 2, TYPE_NUM,	// Return long
		"COUNTS", 2, 2, TYPE_VAR,
		"DATE", 0, 0, TYPE_NUM,
		"DCOUNT", 2, 2, TYPE_VAR,	// Return jVar
		"DELETE", 2, 4, TYPE_VAR,	// Return jVar
		"DIV", 2, 2, TYPE_VAR,
		"DIVS", 2, 2, TYPE_VAR,
		"DOWNCASE", 1, 1, TYPE_VAR,
		"DQUOTE", 1, 1, TYPE_VAR,
		"DTX", 1, 2, TYPE_VAR,
		"EBCDIC", 1, 1, TYPE_VAR,
		"EOF", 1, 1, TYPE_VAR,
		"EQS", 2, 2, TYPE_VAR,
		"EREPLACE", 3, 5, TYPE_VAR,
		"EXCHANGE", 3, 3, TYPE_VAR,
		"EXP", 1, 1, TYPE_VAR,
		"EXIT", 1, 1, TYPE_VAR,
		"EXTRACT", 2, 4, TYPE_VAR,
		"FADD", 2, 2, TYPE_VAR,
		"FDIV", 2, 2, TYPE_VAR,
		"FFIX", 1, 1, TYPE_VAR,
		"FFLT", 1, 1, TYPE_VAR,
		"FIELD", 3, 4, TYPE_VAR,
		"FIELDS", 3, 4, TYPE_VAR,
		"FIELDSTORE", 5, 5, TYPE_VAR,
		"FILEINFO", 2, 2, TYPE_VAR,
		"FIX", 1, 3, TYPE_VAR,
		"FMT", 2, 2, TYPE_VAR,
		"FMTDP", 2, 3, TYPE_VAR,
		"FMTS", 2, 2, TYPE_VAR,
		"FMTSDP", 2, 3, TYPE_VAR,
		"FMUL", 2, 2, TYPE_VAR,
		"FOLD", 2, 2, TYPE_VAR,
		"FOLDDP", 2, 3, TYPE_VAR,
		"FSUB", 2, 2, TYPE_VAR,
		"GES", 2, 2, TYPE_VAR,
		"GET", 1, 1, TYPE_VAR,
		"GETLOCALE", 1, 1, TYPE_VAR,
		"GETREM", 1, 1, TYPE_VAR,
		"GROUP", 3, 4, TYPE_VAR,
		"GTS", 2, 2, TYPE_VAR,
		"ICHECK", 2, 4, TYPE_VAR,
		"ICONV", 2, 2, TYPE_VAR,
		"ICONVS", 2, 2, TYPE_VAR,	// Return jVar
		"IFS", 3, 3, TYPE_VAR,		// Return jVar
		"ILPROMPT", 1, 1, TYPE_VAR,
		"INDEX", 3, 3, TYPE_NUM,
		"INDEXS", 3, 3, TYPE_VAR,
		"INDICES", 1, 2, TYPE_VAR,
		"INMAT", 0, 1, TYPE_VAR,
		"INSERT", 3, 5, TYPE_VAR,
		"INT", 1, 1, TYPE_NUM,
		"ISNULL", 1, 1, TYPE_VAR,
		"ISNULLS", 1, 1, TYPE_VAR,
		"ITYPE", 1, 1, TYPE_VAR,
		"KEYIN", 0, 0, TYPE_VAR,
		"LEFT", 2, 2, TYPE_VAR,
		"LEN", 1, 1, TYPE_NUM, // Return long
		"LENDP", 1, 2, TYPE_VAR,
		"LENS", 1, 1, TYPE_VAR,// Return jVar
		"LENSDP", 1, 2, TYPE_NUM, // Return long
		"LES", 1, 2, TYPE_VAR,
		"LN", 1, 1, TYPE_VAR,
		"LOWER", 1, 1, TYPE_VAR,
		"LTS", 2, 2, TYPE_VAR,
		"MATCHFIELD", 3, 3, TYPE_VAR,
		"MAXIMUM", 1, 1, TYPE_VAR,
		"MINIMUM", 1, 1, TYPE_VAR,
		"MOD", 2, 2, TYPE_VAR,
		"MODS", 2, 2, TYPE_VAR,
		"MULS", 2, 2, TYPE_VAR,
		"NEG", 1, 1, TYPE_VAR,
		"NEGS", 1, 1, TYPE_VAR,
		"NES", 2, 2, TYPE_VAR,
		"NOT", 1, 1, TYPE_NUM,
		"NOTS", 1, 1, TYPE_VAR,
		"NUM", 1, 1, TYPE_NUM,
		"NUMS", 1, 1, TYPE_VAR,
		"OCONV", 2, 2, TYPE_VAR,
		"OCONVS", 2, 2, TYPE_VAR,
		"ORS", 2, 2, TYPE_VAR,
		"PWR", 2, 2, TYPE_VAR,
		"QUOTE", 1, 1, TYPE_VAR,
		"RAISE", 1, 1, TYPE_VAR,
		"REAL", 1, 1, TYPE_VAR,
		"RECORDLOCKED", 2, 2, TYPE_NUM, // Return long
		"REM", 1, 2, TYPE_VAR,
		"REMOVE", 2, 2, TYPE_VAR,
		"REPLACE", 3, 5, TYPE_VAR,
		"REUSE", 1, 1, TYPE_VAR,
		"RIGHT", 2, 2, TYPE_VAR,
		"RND", 1, 1, TYPE_REAL,
		"SADD", 2, 3, TYPE_VAR,
		"SCMP", 2, 2, TYPE_VAR,
		"SDIV", 2, 3, TYPE_VAR,
		"SEEK", 1, 2, TYPE_VAR,
		"SELECTINFO", 2, 2, TYPE_VAR,
		"SEND", 1, 10, TYPE_VAR,
		"SENTENCE", 0, 1, TYPE_VAR,
		"SEQ", 1, 1, TYPE_VAR,
		"SEQS", 1, 1, TYPE_VAR,
		"SETLOCALE", 2, 2, TYPE_VAR,
		"SIN", 1, 1, TYPE_REAL,
		"SINH", 1, 1, TYPE_VAR,
		"SLEEP", 1, 1, TYPE_VAR,
		"SMUL", 2, 3, TYPE_VAR,
		"SOUNDEX", 1, 1, TYPE_VAR,
		"SPACE", 1, 1, TYPE_VAR,
		"SPACES", 1, 1, TYPE_VAR,
		"SPLICE", 3, 3, TYPE_VAR,
		"SQRT", 1, 1, TYPE_VAR,
		"SQUOTE", 1, 1, TYPE_VAR,
		"SSUB", 2, 3, TYPE_VAR,
		"STATUS", 0, 0, TYPE_NUM,	// Return long
		"STR", 2, 2, TYPE_VAR,
		"STRS", 2, 2, TYPE_VAR,
		"SUBR", 1, 10, TYPE_VAR,
		"SUBS", 2, 2, TYPE_VAR,
		"SUBSTRING", 3, 3, TYPE_VAR,
		"SUM", 1, 1, TYPE_VAR,
		"SUMMATION", 1, 1, TYPE_VAR,
		"SYSTEM", 1, 1, TYPE_VAR,
		"TAN", 1, 1, TYPE_VAR,
		"TANH", 1, 1, TYPE_VAR,
		"TERMINFO", 1, 1, TYPE_VAR,
		"TIME", 0, 0, TYPE_NUM, // Return long
		"TIMEDATE", 0, 0, TYPE_VAR,
		"TPARM", 1, 9, TYPE_VAR,
		"TRANS", 3, 4, TYPE_VAR,
		"TRIM", 1, 3, TYPE_VAR,
		"TRIMB", 1, 1, TYPE_VAR,
		"TRIMBS", 1, 1, TYPE_VAR,
		"TRIMF", 1, 1, TYPE_VAR,
		"TRIMFS", 1, 1, TYPE_VAR,
		"TRIMS", 1, 1, TYPE_VAR,
		"UNASSIGNED", 1, 1, TYPE_NUM, // Return long
		"UNICHAR", 1, 1, TYPE_VAR,
		"UPCASE", 1, 1, TYPE_VAR,
		"XLATE", 4, 5, TYPE_VAR,
		"XTD", 1, 1, TYPE_VAR,
		
		"PUTENV", 1, 1, TYPE_VAR,
		"GETENV", 1, 2, TYPE_VAR,
		"@", 1, 2, TYPE_VAR,
		"SETDYN", 1, 4, TYPE_VAR,
		"GETDYN", 1, 4, TYPE_VAR,
		"SUB", 1, 4, TYPE_VAR,
		"SUBB", 1, 4, TYPE_VAR,
		"LOWCASE", 1, 1, TYPE_VAR,
		"GETUNIQUEID", 0, 3, TYPE_VAR,
		"SUBSTRINGS", 3, 3, TYPE_VAR,
		"SORT", 1, 1, TYPE_VAR,
		"ENCRYPT", 3, 3, TYPE_VAR,
		"DECRYPT", 3, 3, TYPE_VAR,
		"DUMPVAR", 1, 1, TYPE_VAR,
		"DROUND", 1, 2, TYPE_VAR,
		"ISALPHA", 1, 1, TYPE_VAR,
		"HASHGET", 2, 2, TYPE_VAR,
		"HASHPUT", 3, 3, TYPE_VAR,
		"IOCTL", 3, 3, TYPE_VAR,
		"XMLTOXML", 3, 3, TYPE_VAR,
		"DYNTOXML", 2, 3, TYPE_VAR,
		"XMLTODYN", 3, 3, TYPE_VAR,
		"BYTELEN", 1, 1, TYPE_VAR,
		"CALLONEXIT", 1, 1, TYPE_VAR,
		"UTF8", 1, 1, TYPE_VAR,
		"ISDIGIT", 1, 1, TYPE_VAR,
		"ISALNUM", 1, 1, TYPE_VAR,
		"ISCNTRL", 1, 1, TYPE_VAR,
		"ISLOWER", 1, 1, TYPE_VAR,
		"ISPRINT", 1, 1, TYPE_VAR,
		"ISSPACE", 1, 1, TYPE_VAR,
		"ISUPPER", 1, 1, TYPE_VAR,
		"SWAP", 3, 3, TYPE_VAR,
		
		"JMSGETCONTEXT", 1, 1, TYPE_VAR,
		"JMSGETCONNECTION", 1, 1, TYPE_VAR,
		"JMSGETSESSION", 2, 4, TYPE_VAR,
		"JMSGETQUEUE", 3, 3, TYPE_VAR,
		"JMSPOST", 3, 3, TYPE_VAR,
		"JMSGET", 1, 1, TYPE_VAR,
		
		"ASSERTTRUE", 1, 1, TYPE_VAR,
		"ASSERTEQUALS", 2, 2, TYPE_VAR,
		
		"CHDIR", 1, 1, TYPE_VAR,
		"FORMATTERCREATE", 1, 1, TYPE_VAR,
		"FORMATTERSET", 2, 2, TYPE_VAR,
		"FORMATTERPROCESS", 2, 2, TYPE_VAR,
		"LENGTH", 1, 1, TYPE_NUM,	// Return long
		"GETCWD", 1,1, TYPE_BOOL,
		"REGEXP", 2, 2, TYPE_NUM,
		"TIMESTAMP", 0, 0, TYPE_VAR,
		
		"LoggerAPI", 3, 3, TYPE_VAR,
		
		"UNIQUEKEY", 0, 0, TYPE_VAR,
		
		"JMXMANAGEMDBSTATUS", 3, 3, TYPE_VAR,
		
		"LOCALDATE", 2, 2, TYPE_VAR,
		"LOCALTIME", 2, 2, TYPE_VAR,
		"MAKETIMESTAMP", 3, 3, TYPE_VAR,
		"TIMEDIFF", 3, 3, TYPE_VAR,
		
		"DIR", 1, 1, TYPE_VAR,
		"BITCHANGE", 1, 1, TYPE_VAR,
		"BITCHECK", 1, 1, TYPE_VAR,
		"BITLOAD", 1, 1, TYPE_VAR,
		
		"EXECSQL", 1, 1, TYPE_VAR,
		"EXECSQLQUERY", 2, 2, TYPE_VAR,
		
		
		"LATIN1", 1, 1, TYPE_VAR,
		
		"DYNTOXMLEXT", 3, 3, TYPE_VAR,
		"XMLTODYNEXT", 3, 3, TYPE_VAR,
		
		// UTF 
		"UTF.setEnvironment", 1, 1, TYPE_VAR,
		"UTF.setTarget", 1, 1, TYPE_VAR,
		"UTF.setDescription", 1, 1, TYPE_VAR,
		"UTF.setParam", 2, 2, TYPE_VAR,
		"UTF.addParam", 1, 1, TYPE_VAR,
		"UTF.setRecord", 3, 3, TYPE_VAR,
		"UTF.addEasyQAStub", 5, 5, TYPE_VAR,
		"UTF.addStub", 1, 1, TYPE_VAR,
		
		"UTF.addStubParam", 3, 3, TYPE_VAR,
		"UTF.addStubCommonChange", 3, 3, TYPE_VAR,
		"UTF.setStubReturnValue", 2, 2, TYPE_VAR,
		"UTF.addStubPropertyChange", 4, 4, TYPE_VAR,
		"UTF.addStubCacheChange", 4, 4, TYPE_VAR,
		"UTF.addStubWriteDone", 4, 4, TYPE_VAR,
		"UTF.setFilePointer", 2, 2, TYPE_VAR,

		"UTF.runTest", 0, 1, TYPE_VAR,
		
		"UTF.assertEquals", 2, 2, TYPE_VAR,
		"UTF.assertNotEquals", 2, 2, TYPE_VAR,
		"UTF.assertContains", 2, 2, TYPE_VAR,
		"UTF.assertTrue", 1, 1, TYPE_VAR,
		"UTF.assertFalse", 1, 1, TYPE_VAR,
		"UTF.assertGreaterThan", 2, 2, TYPE_VAR,
		"UTF.assertLessThan", 2, 2, TYPE_VAR,
		"UTF.assertStartsWith", 2, 2, TYPE_VAR,
		"UTF.assertEndsWith", 2, 2, TYPE_VAR,
		"UTF.assertMatches", 2, 2, TYPE_VAR,
		"UTF.getRecord", 2, 2, TYPE_VAR,
		"UTF.any", 0, 0, TYPE_VAR,
		"UTF.matches", 1, 1, TYPE_VAR,
		"UTF.same", 0, 0, TYPE_VAR,
		
		"UTF.getNbInvocation", 1, 1, TYPE_VAR,
	
		"UTF.setRepeatable", 1, 1, TYPE_VAR,
		"UTF.setStopping", 1, 1, TYPE_VAR,
		"UTF.setTestNumber", 2, 2, TYPE_VAR,
		
		"UTF.setEASYQAMode", 0, 0, TYPE_VAR,
		"UTF.ignoreMissingStubs", 0, 0, TYPE_VAR,
		"UTF.reset", 0, 0, TYPE_VAR,
		"UTF.isTrue", 0, 0, TYPE_VAR,
		"UTF.isFalse", 0, 0, TYPE_VAR,
		"UTF.contains", 1, 1, TYPE_VAR,
		"UTF.endsWith", 1, 1, TYPE_VAR,
		"UTF.startsWith", 1, 1, TYPE_VAR,
		"UTF.greaterThan", 1, 1, TYPE_VAR,
		"UTF.lessThan", 1, 1, TYPE_VAR,
		"UTF.addStubCommonCondition", 3, 3, TYPE_VAR,
		"UTF.addStubPropertyCondition", 4, 4, TYPE_VAR,
		"UTF.removeStub", 1, 1, TYPE_VAR,
		"UTF.saveContext", 0, 0, TYPE_VAR,
		"UTF.restoreContext", 0, 0, TYPE_VAR,
		"UTF.setDate", 3, 3, TYPE_VAR,
		"UTF.setTime", 3, 3, TYPE_VAR,
		"UTF.resetDateTime", 0, 0, TYPE_VAR,
		"UTF.lockRecord", 1, 1, TYPE_VAR,
		"UTF.unlockRecord", 1, 1, TYPE_VAR,
	
		"UTF.mockSYSTEM", 2, 2, TYPE_VAR,
		
		// ATF
		"ATF.assertEquals", 2, 2, TYPE_VAR,
		"ATF.assertNotEquals", 2, 2, TYPE_VAR,
		"ATF.assertContains", 2, 2, TYPE_VAR,
		"ATF.assertTrue", 1, 1, TYPE_VAR,
		"ATF.assertFalse", 1, 1, TYPE_VAR,
		"ATF.assertGreaterThan", 2, 2, TYPE_VAR,
		"ATF.assertLessThan", 2, 2, TYPE_VAR,
		"ATF.assertStartsWith", 2, 2, TYPE_VAR,
		"ATF.assertEndsWith", 2, 2, TYPE_VAR,
		"ATF.assertMatches", 2, 2, TYPE_VAR,
		
		"ATF.mockData", 4, 6, TYPE_VAR,
		"ATF.setOfsSource", 1, 1, TYPE_VAR,
		"ATF.runOfs", 1, 1, TYPE_VAR,
		"ATF.isRequestCommitted", 0, 0, TYPE_VAR,
		"ATF.setDate", 3, 3, TYPE_VAR,
		"ATF.setTime", 3, 3, TYPE_VAR,
		"ATF.resetDateTime", 0, 0, TYPE_VAR,
		"ATF.reset", 0, 0, TYPE_VAR,
		"ATF.setDescription", 1, 1, TYPE_VAR,
		
		"DATELOCALETOGREGORIAN",5, 5, TYPE_VAR,
		"DATEGREGORIANTOLOCALE",5, 5, TYPE_VAR,
		"OCONVX",1, 1, TYPE_VAR,
		"ICONVX", 1, 1, TYPE_VAR,
		
		"CALLEXTAPI", 5, 5, TYPE_VAR,
		"OCONVX", 1, 1, TYPE_VAR,
		"ICONVX", 1, 1, TYPE_VAR,
		
	//	Debugger interface
		"ATTACHDEBUGGER", 2, 2, TYPE_VAR,

	//  Added for Cache
		"SharedCachePut", 3, 3, TYPE_VAR,
		"SharedCacheGet", 2, 2, TYPE_VAR,
		"SharedCacheDelete", 2, 2, TYPE_VAR,
		"SharedCacheExists", 2, 2, TYPE_VAR,
		"SharedCacheClear", 1, 1, TYPE_VAR,
		"SharedCacheKeyList", 2, 2, TYPE_VAR,
		
		"CHANGETIMESTAMP", 2, 2, TYPE_VAR,
		
	//  Added for the Queue wrapper class
		"QueueCreate", 0, 0, TYPE_VAR,
		"QueueCreateName", 1, 1, TYPE_VAR,
		"QueueOpen", 1, 1, TYPE_VAR,
		
		"QueueGetName", 1, 1, TYPE_STR,
		"QueueGetCount", 1, 1, TYPE_NUM,
		"QueuePush", 2, 2, TYPE_STR,
		"QueuePull", 1, 1, TYPE_STR,
		"QueueIsEmpty", 1, 1, TYPE_BOOL,
		"QueueGetStatusQueue", 1, 1, TYPE_STR,
		"QueueSetStatusQueueLoaded", 1, 1, TYPE_STR,
		
		"QueueSetStatusManager", 2, 2, TYPE_STR,
		"QueueGetStatusRecord", 2, 2, TYPE_STR,
		"QueueSetStatusRecord", 3, 3, TYPE_STR,
		
		"QueueReset", 1, 1, TYPE_STR,
		
		"QueueClose", 1, 1, TYPE_BOOL,
		"QueueForcePush", 2, 2, TYPE_STR,
		
		"PREWARMUP", 1, 1, TYPE_VAR,
		
		"COMPRESS", 1, 1, TYPE_VAR,
		"DECOMPRESS", 1, 1, TYPE_VAR,
		
		"METRICEvent", 6, 6, TYPE_VAR,
		"TecEvent", 4, 4, TYPE_VAR,
		"METRICSetGaugeAveragePerSecond", 2, 3, TYPE_VAR,
		"METRICSetGaugeAveragePerMinute", 2, 3, TYPE_VAR,

		"DYNTOJSON", 3, 3, TYPE_VAR,
		"JSONTODYN", 3, 3, TYPE_VAR,	
		
		"GETSEQUENCEID", 3, 4, TYPE_VAR,	
		
		"TRANSQUERY", 0, 0, TYPE_VAR


		
	};
	
	
	// JBASE() functions, same layout as FUNCTIONS
	
		static final int JBASEScanfileInit_FUNCTION = 0;
		/**
		 * These indices count rows of JBASE_FUNCTIONS, four slots per row. Index 1 is
		 * JBASEScanfileRead at slots 4 to 7: name, 1, 1 and TYPE_VOID.
		 */
		static final int JBASEScanfileRead_FUNCTION = 1;
		static final int JBASEScanfileEnd_FUNCTION = 2;
		static final int JBASECheckRemote_FUNCTION = 3;
		/**
		 * JBASECALLC is row 4, so its name is at slot 16, and it takes exactly 2 arguments.
		 */
		static final int JBASECALLC_FUNCTION = 4;
		static final int JBASEGetInode_FUNCTION = 5;
		static final int JBASEGetDevInode_FUNCTION = 6;
		static final int JBASEReturnLockInfo_FUNCTION = 7;
		static final int BuildFileList_FUNCTION = 8;
		static final int JBASEGetPidFromPort_FUNCTION = 9;
		static final int JBASEGetPortFromPid_FUNCTION = 10;
		static final int JBASEAccess_FUNCTION = 11;
		static final int JBASECanonicalInput_FUNCTION = 12;
		static final int JBASEThreadSendMessage_FUNCTION = 13;
		static final int JBASEUserProfile_FUNCTION = 14;
		static final int JBASEThreadGetRootStatus_FUNCTION = 15;
		static final int JBASEThreadSetRootStatus_FUNCTION = 16;
		/**
		 * JBASETHREADCreate takes exactly 4 arguments and returns TYPE_NUM.
		 */
		static final int JBASETHREADCreate_FUNCTION = 17;
		static final int JBASETHREADStatus_FUNCTION = 18;
		static final int JBASESubroutineExist_FUNCTION = 19;
		static final int JBASECOREDUMP_FUNCTION = 20;
		/**
		 * CALLJEE is row 21, so its name is at slot 84. The JEE rows follow in order at 22 to 26.
		 */
		static final int CALLJEE_FUNCTION = 21;
		/**
		 * JEEOpen accepts 2 to 21 arguments, the widest range in JBASE_FUNCTIONS. The next widest
		 * is JEEEjb with exactly 7.
		 */
		static final int JEEOpen_FUNCTION = 22;
		static final int JEEClose_FUNCTION = 23;
		static final int JEEActivate_FUNCTION = 24;
		static final int JEEEjb_FUNCTION = 25;
		static final int JEEJms_FUNCTION = 26;
		/**
		 * The MON rows run from 27 to 34. MONEndUnitOfWork, MONCurrentUnitOfWork,
		 * MONIsUnitOfWorkMonitored and MONDump take no arguments, and MONIsInsideUnitOfWork takes
		 * 0 or 1.
		 */
		static final int MONStartUnitOfWork_FUNCTION = 27;
		static final int MONEndUnitOfWork_FUNCTION = 28;
		static final int MONCurrentUnitOfWork_FUNCTION = 29;
		static final int MONIsUnitOfWorkMonitored_FUNCTION = 30;
		static final int MONIsInsideUnitOfWork_FUNCTION = 31;
		static final int MONDump_FUNCTION = 32;
		static final int MONAddSingleUnitOfWork_FUNCTION = 33;
		static final int MONAddRepetitiveUnitOfWork_FUNCTION = 34;
		/**
		 * The Cache* constants begin at 35, directly after
		 * MONAddSingleUnitOfWork_FUNCTION and MONAddRepetitiveUnitOfWork_FUNCTION, so each name
		 * refers to its own table row.
		 */
		static final int CachePut_FUNCTION = 35;
		static final int CacheGet_FUNCTION = 36;
		static final int CacheDelete_FUNCTION = 37;
		static final int CacheExists_FUNCTION = 38;
		static final int CacheClear_FUNCTION = 39;
		static final int CacheClearAll_FUNCTION = 40;
		static final int CacheKeyList_FUNCTION = 41;
		static final int CacheStats_FUNCTION = 42;
		static final int CacheClearStats_FUNCTION = 43;
		static final int CacheSetOption_FUNCTION = 44;
		static final int CacheGetOption_FUNCTION = 45;
		static final int CacheBucketList_FUNCTION = 46;
		/**
		 * Logger rows 47 to 49 come right after the Cache rows ending at 46. Logger and
		 * LoggerPrint take 3 arguments, and LoggerDescribe takes 2.
		 */
		static final int Logger_FUNCTION = 47;
		static final int LoggerPrint_FUNCTION = 48;
		static final int LoggerDescribe_FUNCTION = 49;
		/**
		 * JIMITraceOn and JIMITraceOff return TYPE_VOID, which is the same value as TYPE_NULL,
		 * while the two image rows return TYPE_VAR.
		 */
		static final int JIMITraceOn_FUNCTION = 50;
		static final int JIMITraceOff_FUNCTION = 51;
		static final int JIMIBeforeImage_FUNCTION = 52;
		static final int JIMIAfterImage_FUNCTION = 53;
		/**
		 * Rows 54 and 55 both take exactly 2 arguments and return TYPE_NUM.
		 */
		static final int JBASE_utf8_setpage_IIS_FUNCTION = 54;
		static final int JBASE_utf8_convert_var_codepage_to_utf8_BBB_FUNCTION = 55;
		static final int GetProperty_FUNCTION = 56;
		static final int PutProperty_FUNCTION = 57;
		/**
		 * This is the last named index, 58. The RulesEvaluator and GetRulesFromServer rows at 59
		 * and 60 have no constant here, so they are reached only by position or by name.
		 */
		static final int JBASE_utf8_convert_var_UTF8_To_UCS2_BBB = 58;

		/**
		 * The table has 61 rows, or 244 elements. The counts and type codes are autoboxed to
		 * Integer inside the Object array, so readers must cast each slot to Integer and the name
		 * slot to String.
		 */
		static final Object[] JBASE_FUNCTIONS = {
			"JBASEScanfileInit", 6, 6, TYPE_VOID, // Void - added as BasicConstants.TYPE_VOID == 0
			"JBASEScanfileRead", 1, 1, TYPE_VOID, // Void
			"JBASEScanfileEnd", 1, 1, TYPE_VOID, // Void
			"JBASECheckRemote", 1, 1, TYPE_NUM, // Number
			"JBASECALLC", 2, 2, TYPE_VAR,  // Variable
			"JBASEGetInode", 1, 1, TYPE_NUM,
			"JBASEGetDevInode", 1, 1, TYPE_VAR,
			"JBASEReturnLockInfo", 2, 2, TYPE_NUM,
			"BuildFileList", 2, 2, TYPE_NUM,
			"JBASEGetPidFromPort", 1, 1, TYPE_VAR,
			"JBASEGetPortFromPid", 1, 1, TYPE_NUM,
			"JBASEAccess", 2, 2, TYPE_NUM,
			"JBASECanonicalInput", 1, 1, TYPE_VAR,
			"JBASEThreadSendMessage", 2, 2, TYPE_NUM,
			"JBASEUserProfile", 1, 1, TYPE_NUM,
			"JBASEThreadGetRootStatus", 2, 2, TYPE_VAR,
			"JBASEThreadSetRootStatus", 2, 2, TYPE_NUM,
			"JBASETHREADCreate", 4, 4, TYPE_NUM,
			"JBASETHREADStatus", 1, 1, TYPE_NUM,
			"JBASESubroutineExist", 2, 2, TYPE_VAR,
			"JBASECOREDUMP", 2, 2, TYPE_VAR,
			"CALLJEE", 2, 2, TYPE_VAR,
			"JEEOpen", 2, 21, TYPE_VAR,
			"JEEClose", 1, 1, TYPE_VAR,
			"JEEActivate", 3, 3, TYPE_VAR,
			"JEEEjb", 7, 7, TYPE_VAR,
			"JEEJms", 3, 3, TYPE_VAR,
			"MONStartUnitOfWork",1,1,TYPE_VAR,
			"MONEndUnitOfWork",0,0,TYPE_VAR,
			"MONCurrentUnitOfWork",0,0,TYPE_VAR,
			"MONIsUnitOfWorkMonitored",0,0,TYPE_VAR,
			"MONIsInsideUnitOfWork",0,1,TYPE_VAR,
			"MONDump",0,0,TYPE_VAR,
			"MONAddSingleUnitOfWork",2,2,TYPE_VAR,
			"MONAddRepetitiveUnitOfWork",2,2,TYPE_VAR,
			"CachePut", 3,3, TYPE_VAR,
			"CacheGet", 2,2, TYPE_VAR,
			"CacheDelete", 2,2, TYPE_VAR,
			"CacheExists", 2,2, TYPE_VAR,
			"CacheClear", 1,1, TYPE_VAR,
			"CacheClearAll", 0,0, TYPE_VAR,
			"CacheKeyList", 2,2, TYPE_VAR,
			"CacheStats", 2,2, TYPE_VAR,
			"CacheClearStats", 1,1, TYPE_VAR,
			"CacheSetOption", 3,3, TYPE_VAR,
			"CacheGetOption", 2,2, TYPE_VAR,
			"CacheBucketList", 1,1, TYPE_VAR,
			"Logger", 3,3, TYPE_VAR,
			"LoggerPrint", 3,3, TYPE_VAR,
			"LoggerDescribe", 2,2, TYPE_VAR,
		// JIMIS
			"JIMITraceOn", 3,3, TYPE_VOID,
			"JIMITraceOff", 1,1, TYPE_VOID,
			"JIMIBeforeImage", 0,0, TYPE_VAR,
			"JIMIAfterImage", 0,0, TYPE_VAR,
		// JBASE UTF8	
			"JBASE_utf8_setpage_IIS", 2,2, TYPE_NUM,
			"JBASE_utf8_convert_var_codepage_to_utf8_BBB", 2,2, TYPE_NUM,
		// Property access
			"GetProperty", 2,2, TYPE_VAR,
			"PutProperty", 3,3, TYPE_VAR,
		// UTF8 to UCS2 conversion
			"JBASE_utf8_convert_var_UTF8_To_UCS2_BBB", 1,1, TYPE_VAR,
		// RULES ENGINE 
			"RulesEvaluator", 2,2, TYPE_VAR,
		// RULES ENGINE from server
			"GetRulesFromServer", 0,0, TYPE_VAR,
	};

	/**
	 * Rows here are five wide, not four: name, minimum, maximum, type code, then a string. Reading
	 * them needs a stride of five, so row 1 begins at slot 5. INSERT and REPLACE appear here with
	 * 2 to 4 arguments, while FUNCTIONS gives them 3 to 5, so the table that is consulted decides
	 * which argument counts are accepted.
	 */
	static final Object[] SEMI_FUNCTIONS = {
		"INSERT", 2, 4, TYPE_VAR,  "0",
		"REPLACE", 2, 4, TYPE_VAR,  "0"		
	};
}
