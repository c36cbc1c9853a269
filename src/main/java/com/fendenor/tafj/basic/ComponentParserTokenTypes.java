/*
 * Fixes the integer type codes for the component grammar's tokens and tree nodes: structural node
 * kinds (4 to 19), keywords (LITERAL_*), punctuation and operators, literals, and lexer-level
 * items such as whitespace, comments and number parts.
 */
package com.fendenor.tafj.basic;

/**
 * Codes start at 1 for EOF; 2 and 44 are not assigned here, so adding a type must not reuse an
 * existing number.
 */
public interface ComponentParserTokenTypes {
	/**
	 * Each value equals its namesake in ComponentTreeWalkerTokenTypes, so a type read under one
	 * interface means the same under the other; changing a number in only one breaks that.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int META_CLAUSE = 4;
	int METHODBLOCK = 5;
	int METHODBLOCKTABLE = 6;
	int STMTS = 7;
	int CONST_STMT = 8;
	int METHOD_STMT = 9;
	int PROPERTY_STMT = 10;
	int TABLE_STMT = 11;
	int TABLEBLOCK = 12;
	int TABLEFIELD = 13;
	int PACKAGE_DEF = 14;
	int IMPLEMENTS_CLAUSE = 15;
	int PARAMETERS = 16;
	int PARAMETER_DEF = 17;
	int IMPORT = 18;
	int INTERFACE_STMT = 19;
	int LITERAL_package = 20;
	int SEMI = 21;
	int LITERAL_import = 22;
	int LITERAL_component = 23;
	int LITERAL_implements = 24;
	int COMMA = 25;
	int LITERAL_metamodelVersion = 26;
	int NUM_DOUBLE = 27;
	int NUM_INT = 28;
	int LITERAL_interface = 29;
	int IDENT = 30;
	int LPAREN = 31;
	int RPAREN = 32;
	int LITERAL_constant = 33;
	int ASSIGN = 34;
	int LITERAL_property = 35;
	int LITERAL_readonly = 36;
	int COLON = 37;
	int LCURLY = 38;
	int LITERAL_jBC = 39;
	int ARROW = 40;
	int RCURLY = 41;
	int LITERAL_table = 42;
	int LITERAL_method = 43;
	int LITERAL_IN = 45;
	int LITERAL_OUT = 46;
	int LITERAL_INOUT = 47;
	int LITERAL_fields = 48;
	int LITERAL_string = 49;
	int LITERAL_decimal = 50;
	int LITERAL_long = 51;
	int DOT = 52;
	int STAR = 53;
	int LITERAL_private = 54;
	int LITERAL_public = 55;
	int LITERAL_protected = 56;
	int LITERAL_module = 57;
	int CHAR_LITERAL = 58;
	int STRING_LITERAL = 59;
	int NUM_FLOAT = 60;
	int NUM_LONG = 61;
	int QUESTION = 62;
	int LBRACK = 63;
	int RBRACK = 64;
	int EQUAL = 65;
	int LNOT = 66;
	int BNOT = 67;
	int NOT_EQUAL = 68;
	int DIV = 69;
	int DIV_ASSIGN = 70;
	int PLUS = 71;
	int PLUS_ASSIGN = 72;
	int INC = 73;
	int MINUS = 74;
	int MINUS_ASSIGN = 75;
	int DEC = 76;
	int STAR_ASSIGN = 77;
	int MOD = 78;
	int MOD_ASSIGN = 79;
	int SR = 80;
	int SR_ASSIGN = 81;
	int BSR = 82;
	int BSR_ASSIGN = 83;
	int GE = 84;
	int GT = 85;
	int SL = 86;
	int SL_ASSIGN = 87;
	int LE = 88;
	int LT = 89;
	int BXOR = 90;
	int BXOR_ASSIGN = 91;
	int BOR = 92;
	int BOR_ASSIGN = 93;
	int LOR = 94;
	int BAND = 95;
	int BAND_ASSIGN = 96;
	int LAND = 97;
	/**
	 * Codes 98 to 104 name whitespace, comments and pieces of literals (escape, hex digit,
	 * exponent, float suffix).
	 */
	int WS = 98;
	int SL_COMMENT = 99;
	int ML_COMMENT = 100;
	int ESC = 101;
	int HEX_DIGIT = 102;
	int EXPONENT = 103;
	int FLOAT_SUFFIX = 104;
}
