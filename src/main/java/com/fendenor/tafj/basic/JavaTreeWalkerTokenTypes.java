/*
 * Gives names to int token-type codes, declared as interface constants that any implementing class
 * can use unqualified and that can serve as switch case labels. Values rise strictly in
 * declaration order with no repeats. Because they are compile-time constants, Java copies each
 * value into every class that reads it, so changing a number means recompiling every user. Names
 * that share a prefix do not always share a value range, as the notes below show.
 */
package com.fendenor.tafj.basic;

public interface JavaTreeWalkerTokenTypes {
	/**
	 * Value 1 is the lowest code and the next one, NULL_TREE_LOOKAHEAD, is 3, so no constant here
	 * has the value 0 or 2.
	 */
	public final static int EOF = 1;
	public final static int NULL_TREE_LOOKAHEAD = 3;
	public final static int PRE_PACKAGE = 4;
	public final static int PRE_USING = 5;
	/**
	 * DIRDEFINE and DIRUNDEFINE (6, 7) sit right next to DIRIFDEF, DIRELSE and DIRENDIF (8 to 10),
	 * so the five DIR names form the range 6 to 10.
	 */
	public final static int DIRDEFINE = 6;
	public final static int DIRUNDEFINE = 7;
	public final static int DIRIFDEF = 8;
	public final static int DIRELSE = 9;
	public final static int DIRENDIF = 10;
	public final static int INCLUDE = 11;
	public final static int INSERT_I = 12;
	public final static int ON_ERROR = 13;
	public final static int DIROPTIONS = 14;
	/**
	 * PLUSPLUS and MINUSMINUS (15, 16) and PREPLUSPLUS and PREMINUSMINUS (17, 18) are four
	 * separate codes, so a check on one does not match its PRE counterpart.
	 */
	public final static int PLUSPLUS = 15;
	public final static int MINUSMINUS = 16;
	public final static int PREPLUSPLUS = 17;
	public final static int PREMINUSMINUS = 18;
	/**
	 * TENANT at 20 breaks the *_ASSIGN names from 19 to 24, so a range test such as MULT_ASSIGN <=
	 * type <= MINUS_ASSIGN also accepts TENANT, while EXPR_ASSIGN (32) and ASSIGN (74) lie outside
	 * that range.
	 */
	public final static int MULT_ASSIGN = 19;
	public final static int TENANT = 20;
	public final static int DIV_ASSIGN = 21;
	public final static int COLON_ASSIGN = 22;
	public final static int PLUS_ASSIGN = 23;
	public final static int MINUS_ASSIGN = 24;
	/**
	 * The operator names are spread out: MULT 25, POWER 26, DIV 58, MINUS 59, PLUS 60, so no
	 * single range holds them all.
	 */
	public final static int MULT = 25;
	public final static int POWER = 26;
	public final static int OR = 27;
	/**
	 * LE and GE (28, 29) are far from GT 49, LT 61, NE 62 and EQ 63, and EQUAL at 75 is yet
	 * another code; the LITERAL_ comparison names from 297 up are separate again.
	 */
	public final static int LE = 28;
	public final static int GE = 29;
	/**
	 * COMMENT_INLINE (30) and COMMENT (67) are distinct codes.
	 */
	public final static int COMMENT_INLINE = 30;
	/**
	 * EQUATECHOICE has its own code, apart from LITERAL_EQU (150) and LITERAL_EQUATE (151).
	 */
	public final static int EQUATECHOICE = 31;
	public final static int EXPR_ASSIGN = 32;
	public final static int ERRORVALUE = 33;
	public final static int VOID = 34;
	/**
	 * IFDEF, IFNDEF, DEFELSE and DEFENDIF (35 to 38) are a second set, apart from DIRIFDEF,
	 * DIRELSE and DIRENDIF; only this set has an IFNDEF, and a test against one set does not match
	 * the other.
	 */
	public final static int IFDEF = 35;
	public final static int IFNDEF = 36;
	public final static int DEFELSE = 37;
	public final static int DEFENDIF = 38;
	public final static int RULE_REF = 39;
	/**
	 * AND is 40 and OR is 27, so they are not adjacent; LITERAL_OR and LITERAL_AND at 295 and 296
	 * are further separate codes.
	 */
	public final static int AND = 40;
	public final static int COMMA = 41;
	public final static int ASK = 42;
	public final static int LBRACK = 43;
	public final static int RBRACK = 44;
	/**
	 * NOT (45) and UNARY_NOT (81) are distinct codes, as are MINUS and UNARY_MINUS, and PLUS and
	 * UNARY_PLUS.
	 */
	public final static int NOT = 45;
	public final static int UNDERSCORE = 46;
	public final static int LPAREN = 47;
	public final static int RPAREN = 48;
	public final static int GT = 49;
	public final static int POINTTO = 50;
	public final static int SESSIONTABLE = 51;
	public final static int JAVA = 52;
	public final static int UNSPECIFIED = 53;
	public final static int IGNORE = 54;
	public final static int RO_RW = 55;
	public final static int AT = 56;
	public final static int COLON = 57;
	public final static int DIV = 58;
	public final static int MINUS = 59;
	public final static int PLUS = 60;
	public final static int LT = 61;
	public final static int NE = 62;
	public final static int EQ = 63;
	public final static int SEMI = 64;
	/**
	 * WS, EOL and COMMENT run one after another from 65 to 67.
	 */
	public final static int WS = 65;
	public final static int EOL = 66;
	public final static int COMMENT = 67;
	/**
	 * DOLLAR (68) and DOLLAR_DEFINE (306) share a prefix but not a range.
	 */
	public final static int DOLLAR = 68;
	public final static int PANKEY = 69;
	/**
	 * IDENT, INTEGER and STRING run from 70 to 72, while REAL is 181, so a range test over 71 and
	 * 72 does not cover REAL.
	 */
	public final static int IDENT = 70;
	public final static int INTEGER = 71;
	public final static int STRING = 72;
	/**
	 * The names from ARRAY to CALLDEAD (73 to 82) have no LITERAL_ prefix; the LITERAL_ names
	 * start right after them, at 83.
	 */
	public final static int ARRAY = 73;
	/**
	 * ASSIGN (74), EXPR_ASSIGN (32) and LITERAL_ASSIGN (95) are three distinct codes.
	 */
	public final static int ASSIGN = 74;
	public final static int EQUAL = 75;
	public final static int EXPR = 76;
	public final static int FUNCTION = 77;
	public final static int STATEMENT_LIST = 78;
	public final static int UNARY_MINUS = 79;
	public final static int UNARY_PLUS = 80;
	public final static int UNARY_NOT = 81;
	public final static int CALLDEAD = 82;
	/**
	 * LITERAL_PROGRAM is the first LITERAL_ code. From here to LITERAL_CAT at 304 the values rise
	 * in steps of one, except that 86 is unused and LABEL (93) and REAL (181) fall inside the
	 * range without the prefix.
	 */
	public final static int LITERAL_PROGRAM = 83;
	public final static int LITERAL_FUNCTION = 84;
	public final static int LITERAL_SUBROUTINE = 85;
	/**
	 * Value 86 is skipped, so LITERAL_COMPONENTDEF is two above LITERAL_SUBROUTINE.
	 */
	public final static int LITERAL_COMPONENTDEF = 87;
	public final static int LITERAL_TESTCASE = 88;
	public final static int LITERAL_ELSE = 89;
	public final static int LITERAL_END = 90;
	public final static int LITERAL_THEN = 91;
	public final static int LITERAL_LOCKED = 92;
	/**
	 * LABEL sits at 93, between LITERAL_LOCKED and LITERAL_ABORT, so a range test for LITERAL_
	 * codes also accepts LABEL.
	 */
	public final static int LABEL = 93;
	public final static int LITERAL_ABORT = 94;
	public final static int LITERAL_ASSIGN = 95;
	public final static int LITERAL_TO = 96;
	public final static int LITERAL_BREAK = 97;
	public final static int LITERAL_ON = 98;
	public final static int LITERAL_OFF = 99;
	public final static int LITERAL_STARTINSERT = 100;
	public final static int LITERAL_STOPINSERT = 101;
	/**
	 * LITERAL_CALL (102) and LITERAL_CALLJ (103) differ from CALLDEAD (82) and LITERAL_CALLING
	 * (133).
	 */
	public final static int LITERAL_CALL = 102;
	public final static int LITERAL_CALLJ = 103;
	public final static int LITERAL_SETTING = 104;
	public final static int LITERAL_BEGIN = 105;
	public final static int LITERAL_CASE = 106;
	public final static int LITERAL_CHAIN = 107;
	public final static int LITERAL_CHANGE = 108;
	public final static int LITERAL_IN = 109;
	public final static int LITERAL_CLEAR = 110;
	public final static int LITERAL_CLEARCOMMON = 111;
	public final static int LITERAL_CLEARDATA = 112;
	public final static int LITERAL_CLEARFILE = 113;
	public final static int LITERAL_CLEARINPUT = 114;
	public final static int LITERAL_CLEARSELECT = 115;
	public final static int LITERAL_CLOSE = 116;
	public final static int LITERAL_CLOSESEQ = 117;
	public final static int LITERAL_COLLECTDATA = 118;
	public final static int LITERAL_COM = 119;
	public final static int LITERAL_COMMON = 120;
	public final static int LITERAL_CONTINUE = 121;
	public final static int LITERAL_CONVERT = 122;
	public final static int LITERAL_CONTEXTSTORE = 123;
	public final static int LITERAL_CONTEXTRESTORE = 124;
	public final static int LITERAL_CONTEXTSAVE = 125;
	public final static int LITERAL_CONTEXTLOAD = 126;
	public final static int LITERAL_CREATE = 127;
	public final static int LITERAL_CRT = 128;
	public final static int LITERAL_DATA = 129;
	public final static int LITERAL_DEBUG = 130;
	public final static int LITERAL_DEFCE = 131;
	public final static int LITERAL_MAT = 132;
	public final static int LITERAL_CALLING = 133;
	public final static int LITERAL_DEFC = 134;
	public final static int LITERAL_DEFFUN = 135;
	public final static int LITERAL_PUBLIC_ALIAS = 136;
	public final static int LITERAL_PUBLIC_INTERFACE = 137;
	public final static int LITERAL_PUBLIC_PROPERTY = 138;
	public final static int LITERAL_PUBLIC_TABLE = 139;
	public final static int LITERAL_DEL = 140;
	public final static int LITERAL_DELETE = 141;
	public final static int LITERAL_DELETELIST = 142;
	public final static int LITERAL_DELETESEQ = 143;
	public final static int LITERAL_DELETEU = 144;
	/**
	 * Pairs such as LITERAL_DIM and LITERAL_DIMENSION (145, 146), LITERAL_EXEC and LITERAL_EXECUTE
	 * (154, 155), and LITERAL_GO and LITERAL_GOTO (185, 186) have adjacent but distinct values, so
	 * a switch that handles both members of a pair needs a case for each.
	 */
	public final static int LITERAL_DIM = 145;
	public final static int LITERAL_DIMENSION = 146;
	public final static int LITERAL_DISPLAY = 147;
	public final static int LITERAL_ECHO = 148;
	public final static int LITERAL_ENTER = 149;
	public final static int LITERAL_EQU = 150;
	public final static int LITERAL_EQUATE = 151;
	public final static int LITERAL_LIT = 152;
	public final static int LITERAL_PERFORM = 153;
	public final static int LITERAL_EXEC = 154;
	public final static int LITERAL_EXECUTE = 155;
	public final static int LITERAL_RETURNING = 156;
	public final static int LITERAL_CAPTURING = 157;
	public final static int LITERAL_PASSLIST = 158;
	public final static int LITERAL_RTNLIST = 159;
	public final static int LITERAL_PASSDATA = 160;
	public final static int LITERAL_RTNDATA = 161;
	public final static int LITERAL_EXIT = 162;
	public final static int LITERAL_FILELOCK = 163;
	public final static int LITERAL_FILEUNLOCK = 164;
	public final static int LITERAL_FIND = 165;
	public final static int LITERAL_FINDSTR = 166;
	public final static int LITERAL_FORMLIST = 167;
	public final static int LITERAL_FLUSH = 168;
	public final static int LITERAL_FOOTING = 169;
	public final static int LITERAL_FOR = 170;
	public final static int LITERAL_STEP = 171;
	public final static int LITERAL_WHILE = 172;
	public final static int LITERAL_UNTIL = 173;
	public final static int LITERAL_DO = 174;
	public final static int LITERAL_GET = 175;
	public final static int LITERAL_FROM = 176;
	public final static int LITERAL_WAITING = 177;
	public final static int LITERAL_GETLIST = 178;
	public final static int LITERAL_GETX = 179;
	public final static int LITERAL_GOSUB = 180;
	/**
	 * REAL is 181, inside the LITERAL_ range between LITERAL_GOSUB and LITERAL_NEXT, and far from
	 * INTEGER at 71.
	 */
	public final static int REAL = 181;
	public final static int LITERAL_NEXT = 182;
	public final static int LITERAL_LOOP = 183;
	public final static int LITERAL_MATCH = 184;
	public final static int LITERAL_GO = 185;
	public final static int LITERAL_GOTO = 186;
	public final static int LITERAL_HEADING = 187;
	public final static int LITERAL_HEADINGE = 188;
	public final static int LITERAL_HEADINGN = 189;
	public final static int LITERAL_HUSH = 190;
	public final static int LITERAL_IF = 191;
	public final static int LITERAL_INPUT = 192;
	public final static int LITERAL_WITH = 193;
	public final static int LITERAL_INPUTNULL = 194;
	public final static int LITERAL_INPUTCLEAR = 195;
	public final static int LITERAL_INS = 196;
	public final static int LITERAL_BEFORE = 197;
	public final static int LITERAL_JMSGETCONTEXT = 198;
	public final static int LITERAL_JMSGETSESSION = 199;
	public final static int LITERAL_JMSGETQUEUE = 200;
	public final static int LITERAL_LOCATE = 201;
	public final static int LITERAL_BY = 202;
	public final static int LITERAL_LOCK = 203;
	public final static int LITERAL_REPEAT = 204;
	public final static int LITERAL_MATBUILD = 205;
	public final static int LITERAL_USING = 206;
	public final static int LITERAL_MATPARSE = 207;
	public final static int LITERAL_MATREAD = 208;
	public final static int LITERAL_MATREADU = 209;
	public final static int LITERAL_MATWRITE = 210;
	public final static int LITERAL_MATWRITEU = 211;
	public final static int LITERAL_MSLEEP = 212;
	public final static int LITERAL_NAP = 213;
	public final static int LITERAL_NOBUF = 214;
	public final static int LITERAL_NULL = 215;
	public final static int LITERAL_OPEN = 216;
	public final static int LITERAL_OPENDEV = 217;
	public final static int LITERAL_OPENPATH = 218;
	public final static int LITERAL_OPENSEQ = 219;
	public final static int LITERAL_READONLY = 220;
	public final static int LITERAL_OSBREAD = 221;
	public final static int LITERAL_AT = 222;
	public final static int LITERAL_LENGTH = 223;
	public final static int LITERAL_OSBWRITE = 224;
	public final static int LITERAL_NODELAY = 225;
	public final static int LITERAL_OSCLOSE = 226;
	public final static int LITERAL_OSDELETE = 227;
	public final static int LITERAL_OSOPEN = 228;
	public final static int LITERAL_WRITEONLY = 229;
	public final static int LITERAL_OSREAD = 230;
	public final static int LITERAL_OSWRITE = 231;
	public final static int LITERAL_OUT = 232;
	public final static int LITERAL_PAGE = 233;
	public final static int LITERAL_PAUSE = 234;
	public final static int LITERAL_PRECISION = 235;
	public final static int LITERAL_PRINT = 236;
	public final static int LITERAL_PRINTER = 237;
	public final static int LITERAL_RESET = 238;
	public final static int LITERAL_PRINTERR = 239;
	public final static int LITERAL_PROMPT = 240;
	public final static int LITERAL_RECORDLOCKU = 241;
	public final static int LITERAL_READ = 242;
	public final static int LITERAL_READXML = 243;
	public final static int LITERAL_RANDOMIZE = 244;
	public final static int LITERAL_READBLK = 245;
	public final static int LITERAL_READL = 246;
	public final static int LITERAL_READLIST = 247;
	public final static int LITERAL_READNEXT = 248;
	public final static int LITERAL_READSEQ = 249;
	public final static int LITERAL_READT = 250;
	public final static int LITERAL_UNIT = 251;
	public final static int LITERAL_READU = 252;
	public final static int LITERAL_READV = 253;
	public final static int LITERAL_READVU = 254;
	public final static int LITERAL_RELEASE = 255;
	public final static int LITERAL_REMOVE = 256;
	public final static int LITERAL_RETURN = 257;
	public final static int LITERAL_REWIND = 258;
	public final static int LITERAL_SEEK = 259;
	public final static int LITERAL_SELECT = 260;
	public final static int LITERAL_SELECTE = 261;
	public final static int LITERAL_SETINDEX = 262;
	public final static int LITERAL_SLEEP = 263;
	public final static int LITERAL_WAKEUPON = 264;
	public final static int LITERAL_SSELECT = 265;
	public final static int LITERAL_STATUS = 266;
	public final static int LITERAL_STOP = 267;
	public final static int LITERAL_TRACE = 268;
	public final static int LITERAL_TIMEOUT = 269;
	public final static int LITERAL_TRANSTART = 270;
	public final static int LITERAL_SYNC = 271;
	public final static int LITERAL_CONSISTENT = 272;
	public final static int LITERAL_TRANSABORT = 273;
	public final static int LITERAL_TRANSEND = 274;
	public final static int LITERAL_TRIM = 275;
	public final static int LITERAL_TTYGET = 276;
	public final static int LITERAL_TTYSET = 277;
	public final static int LITERAL_UNLOCK = 278;
	public final static int LITERAL_WAKE = 279;
	public final static int LITERAL_WEOF = 280;
	public final static int LITERAL_WEOFSEQ = 281;
	public final static int LITERAL_WRITE = 282;
	public final static int LITERAL_WRITEXML = 283;
	public final static int LITERAL_WRITEBLK = 284;
	public final static int LITERAL_WRITELIST = 285;
	public final static int LITERAL_WRITESEQ = 286;
	public final static int LITERAL_APPEND = 287;
	public final static int LITERAL_WRITESEQF = 288;
	public final static int LITERAL_WRITET = 289;
	public final static int LITERAL_WRITEU = 290;
	public final static int LITERAL_WRITEV = 291;
	public final static int LITERAL_WRITEVU = 292;
	public final static int LITERAL_TRIGGERSTART = 293;
	public final static int LITERAL_TRIGGERSTOP = 294;
	/**
	 * LITERAL_OR through LITERAL_EQ (295 to 302) form one contiguous block, with LITERAL_MATCHES
	 * and LITERAL_CAT right after it at 303 and 304.
	 */
	public final static int LITERAL_OR = 295;
	public final static int LITERAL_AND = 296;
	public final static int LITERAL_GT = 297;
	public final static int LITERAL_GE = 298;
	public final static int LITERAL_LT = 299;
	public final static int LITERAL_LE = 300;
	public final static int LITERAL_NE = 301;
	public final static int LITERAL_EQ = 302;
	public final static int LITERAL_MATCHES = 303;
	public final static int LITERAL_CAT = 304;
	/**
	 * Value 305 is skipped; DOLLAR_DEFINE, at 306, is the highest code and the only constant above
	 * LITERAL_CAT.
	 */
	public final static int DOLLAR_DEFINE = 306;
}
