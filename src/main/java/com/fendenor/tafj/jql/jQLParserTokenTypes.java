/*
 * Declares the integer type code of each jQL token kind as constants on an interface, so a class
 * that implements it can use names such as SELECT or EQ directly. The code is what a token's type
 * holds: for example, new jQLToken(SELECT, "SELECT") gets type 25. Each name has its own value, so
 * a switch on a token's type can tell every kind apart.
 */
package com.fendenor.tafj.jql;

public interface jQLParserTokenTypes {
	/**
	 * EOF = 1 and NULL_TREE_LOOKAHEAD = 3 match the values ANTLR 2 reserves in its Token class for
	 * end of input and null tree lookahead.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int TO = 4;
	int CREATEFILE = 5;
	/**
	 * Plain names and names ending in 1, such as DELETEFILE and DELETEFILE1, have distinct codes,
	 * so code that checks one does not match the other.
	 */
	int CREATEFILE1 = 6;
	int CLEARFILE = 7;
	int CLEARFILE1 = 8;
	int DELETEFILE = 9;
	int DELETEFILE1 = 10;
	int BY = 11;
	int BYDSND = 12;
	int BYDSND1 = 13;
	int BYEXP = 14;
	int BYEXP1 = 15;
	int BYEXPDSND = 16;
	int BYEXPDSND1 = 17;
	int LISTITEM = 18;
	int LISTLABEL = 19;
	int SORTITEM = 20;
	int SORTLABEL = 21;
	int REAL = 22;
	int BETWEEN = 23;
	int DELETE = 24;
	int SELECT = 25;
	int SSELECT = 26;
	int BSELECT = 27;
	int COUNT = 28;
	int ESEARCH = 29;
	int LIST = 30;
	int REFORMAT = 31;
	int SEARCH = 32;
	int SORT = 33;
	int SREFORMAT = 34;
	int STAT = 35;
	int SUM = 36;
	int TDUMP = 37;
	int IDUMP = 38;
	int SDUMP = 39;
	int TLOAD = 40;
	int USING = 41;
	int WITHIN = 42;
	int ONLY = 43;
	int TAPE = 44;
	int DICT = 45;
	int DATA = 46;
	int WITH = 47;
	int HASHMETHOD = 48;
	int TYPE = 49;
	int PERM = 50;
	int LOG = 51;
	int TRANS = 52;
	int BACKUP = 53;
	int DATABASE = 54;
	int SCHEMA = 55;
	int TABLE = 56;
	int DATATABLESPACE = 57;
	int INDEXTABLESPACE = 58;
	int ASSOCIATE = 59;
	int READONLY = 60;
	int BATCH_WRITE = 61;
	int LIKE = 62;
	int UNLIKE = 63;
	int SAVING = 64;
	int UNIQUE = 65;
	int NONULLS = 66;
	int EACH = 67;
	int SAID = 68;
	int NOT = 69;
	int NO = 70;
	int COPY = 71;
	int FROM = 72;
	int CRT = 73;
	int DELETING = 74;
	int FIRST = 75;
	int HEX = 76;
	int IDSUP = 77;
	int LPTR = 78;
	int NEWPAGE = 79;
	int NOPAGE = 80;
	int NUMSUP = 81;
	int OVERWRITING = 82;
	int REPORTING = 83;
	int SQWAWK = 84;
	int UNICODE = 85;
	int UPDATING = 86;
	int SETPTR = 87;
	int EVAL = 88;
	int MATCHES = 89;
	int SAMPLE = 90;
	int ALL = 91;
	int AS = 92;
	int AT = 93;
	int BANNER = 94;
	int NEXT = 95;
	int BRIEF = 96;
	int COPIES = 97;
	int DEFER = 98;
	int HOLD = 99;
	int LNUM = 100;
	int NFMT = 101;
	int NOFMT = 102;
	int NOEJECT = 103;
	int DICT_ITEM = 104;
	/**
	 * The comparison codes ending in ID (105 to 115) are separate from the symbolic operators GT
	 * to EQ (124 to 129), so each set must be handled on its own.
	 */
	int EQID = 105;
	int NEID = 106;
	int GTID = 107;
	int LTID = 108;
	int LEID = 109;
	int GEID = 110;
	int LIKEID = 111;
	int UNLIKEID = 112;
	int SAIDID = 113;
	int EVALID = 114;
	int MATCHESID = 115;
	int RULE_REF = 116;
	int WS = 117;
	int IDENT = 118;
	int COMMA = 119;
	int LPAREN = 120;
	int RPAREN = 121;
	int AND = 122;
	int OR = 123;
	int GT = 124;
	int LE = 125;
	int GE = 126;
	int NE = 127;
	int LT = 128;
	int EQ = 129;
	int INTEGER = 130;
	int STRING = 131;
	int EXPR = 132;
	/**
	 * The LITERAL_ prefix follows ANTLR 2's naming for keyword literals.
	 */
	int LITERAL_XML = 133;
	int LITERAL_CLOB = 134;
	int LITERAL_BLOB = 135;
	int LITERAL_VARCHAR = 136;
	int LITERAL_UD = 137;
	int LITERAL_JSON = 139;
	int LITERAL_DES = 140;
	int LITERAL_ANY = 141;
}
