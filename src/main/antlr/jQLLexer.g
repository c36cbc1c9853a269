header {
package com.fendenor.tafj.jql;

import java.util.Hashtable;
}

/**
 * Lexer of the jQL statements read by jQLParser.
 * The tokens section lists the parser's vocabulary in its order, so the types generated here
 * (jQLLexerTokenTypes) are the numbers of jQLParserTokenTypes: TO is 4 ... "ANY" is 141.
 * A word is read by one rule and then typed: number, comparison or logical word, keyword
 * literal, dictionary item (SELECT, SSELECT, COUNT and BSELECT only) or plain identifier.
 */
class jQLLexer extends Lexer;

options {
	k = 2;
	exportVocab = jQLLexer;
	testLiterals = false;
	charVocabulary = '\u0003'..'\uFFFE';
}

tokens {
	TO="TO";
	CREATEFILE="CREATE-FILE";
	CREATEFILE1="CREATE.FILE";
	CLEARFILE="CLEAR-FILE";
	CLEARFILE1="CLEAR.FILE";
	DELETEFILE="DELETE-FILE";
	DELETEFILE1="DELETE.FILE";
	BY="BY";
	BYDSND="BY-DSND";
	BYDSND1="BY.DSND";
	BYEXP="BY-EXP";
	BYEXP1="BY.EXP";
	BYEXPDSND="BY-EXP-DSND";
	BYEXPDSND1="BY.EXP.DSND";
	LISTITEM="LIST-ITEM";
	LISTLABEL="LIST-LABEL";
	SORTITEM="SORT-ITEM";
	SORTLABEL="SORT-LABEL";
	REAL;
	BETWEEN="BETWEEN";
	DELETE="DELETE";
	SELECT="SELECT";
	SSELECT="SSELECT";
	BSELECT="BSELECT";
	COUNT="COUNT";
	ESEARCH="ESEARCH";
	LIST="LIST";
	REFORMAT="REFORMAT";
	SEARCH="SEARCH";
	SORT="SORT";
	SREFORMAT="SREFORMAT";
	STAT="STAT";
	SUM="SUM";
	TDUMP="T-DUMP";
	IDUMP="I-DUMP";
	SDUMP="S-DUMP";
	TLOAD="T-LOAD";
	USING="USING";
	WITHIN="WITHIN";
	ONLY="ONLY";
	TAPE="TAPE";
	DICT="DICT";
	DATA="DATA";
	WITH="WITH";
	HASHMETHOD="HASHMETHOD";
	TYPE="TYPE";
	PERM="PERM";
	LOG="LOG";
	TRANS="TRANS";
	BACKUP="BACKUP";
	DATABASE="DATABASE";
	SCHEMA="SCHEMA";
	TABLE="TABLE";
	DATATABLESPACE="DATATABLESPACE";
	INDEXTABLESPACE="INDEXTABLESPACE";
	ASSOCIATE="ASSOCIATE";
	READONLY="READONLY";
	BATCH_WRITE="BATCH_WRITE";
	LIKE="LIKE";
	UNLIKE="UNLIKE";
	SAVING="SAVING";
	UNIQUE="UNIQUE";
	NONULLS="NONULLS";
	EACH="EACH";
	SAID="SAID";
	NOT="NOT";
	NO="NO";
	COPY="COPY";
	FROM="FROM";
	CRT="CRT";
	DELETING="DELETING";
	FIRST="FIRST";
	HEX="HEX";
	IDSUP="ID.SUP";
	LPTR="LPTR";
	NEWPAGE="NEW.PAGE";
	NOPAGE="NO.PAGE";
	NUMSUP="NUM.SUP";
	OVERWRITING="OVERWRITING";
	REPORTING="REPORTING";
	SQWAWK="SQWAWK";
	UNICODE="UNICODE";
	UPDATING="UPDATING";
	SETPTR="SETPTR";
	EVAL="EVAL";
	MATCHES="MATCHES";
	SAMPLE="SAMPLE";
	ALL="ALL";
	AS="AS";
	AT="AT";
	BANNER="BANNER";
	NEXT="NEXT";
	BRIEF="BRIEF";
	COPIES="COPIES";
	DEFER="DEFER";
	HOLD="HOLD";
	LNUM="LNUM";
	NFMT="NFMT";
	NOFMT="NOFMT";
	NOEJECT="NOEJECT";
	DICT_ITEM;
	EQID;
	NEID;
	GTID;
	LTID;
	LEID;
	GEID;
	LIKEID;
	UNLIKEID;
	SAIDID;
	EVALID;
	MATCHESID;
	RULE_REF;
	WS;
	IDENT;
	COMMA;
	LPAREN;
	RPAREN;
	AND;
	OR;
	GT;
	LE;
	GE;
	NE;
	LT;
	EQ;
	INTEGER;
	STRING;
	EXPR;
	"XML";
	"CLOB";
	"BLOB";
	"VARCHAR";
	"UD";
	"MULTI-COLUMN";
	"JSON";
	"DES";
	"ANY";
}

{
	/** dictionary columns of the statement, null when the statement reads no dictionary */
	private Hashtable<String, jQLColumn> hColumns = null;
	private JQL2SQLCompiler compiler = null;

	{
		setTokenObjectClass(jQLConstants.PROP_TOKEN_CLASS);
	}

	/**
	 * @param hColumns the dictionary columns found so far, or null when no word is to be read
	 *            as a dictionary item
	 * @param compiler reads the dictionary items
	 */
	public void init(Hashtable<String, jQLColumn> hColumns, JQL2SQLCompiler compiler) {
		this.hColumns = hColumns;
		this.compiler = compiler;
	}

	/**
	 * Type of a word: INTEGER, REAL, AND/OR, the word forms of the comparisons, a keyword, a
	 * dictionary item, or IDENT.
	 */
	protected int wordType(String text) {
		if (text.matches("-?[0-9]+")) {
			return INTEGER;
		}
		if (text.matches("-?[0-9]*\\.[0-9]+")) {
			return REAL;
		}
		if (text.equals("AND")) return AND;
		if (text.equals("OR")) return OR;
		if (text.equals("EQ")) return EQ;
		if (text.equals("NE")) return NE;
		if (text.equals("GT")) return GT;
		if (text.equals("LT")) return LT;
		if (text.equals("GE")) return GE;
		if (text.equals("LE")) return LE;
		int type = testLiteralsTable(text, IDENT);
		if (type == IDENT && hColumns != null) {
			if (hColumns.containsKey(text)) {
				return DICT_ITEM;
			}
			if (compiler != null && compiler.doDictReadSingleItem(hColumns, text) != null) {
				return DICT_ITEM;
			}
		}
		return type;
	}
}

WS
	:	( ' ' | '\t' | '\r' | '\n' { newline(); } )+
		{ $setType(Token.SKIP); }
	;

COMMA : ',' ;

LPAREN : '(' ;

RPAREN : ')' ;

// symbol forms of the comparisons: = # <> != < > <= =< >= =>
EQ
	:	'='	( '<' { $setType(LE); } | '>' { $setType(GE); } )?
	|	'#'	{ $setType(NE); }
	|	'!' '=' { $setType(NE); }
	|	'<'	{ $setType(LT); } ( '=' { $setType(LE); } | '>' { $setType(NE); } )?
	|	'>'	{ $setType(GT); } ( '=' { $setType(GE); } )?
	;

// "...", '...' or \...\ ; the text keeps its delimiters
STRING
	:	'"' ( ~'"' )* '"'
	|	'\'' ( ~'\'' )* '\''
	|	'\\' ( ~'\\' )* '\\'
	;

// file names, keywords, dictionary items, values and numbers: CREATE-FILE, FBNK.X$NAU, @ID, OT..., %1, 100, 1.5
IDENT
	:	( WORD_CHAR )+
		{ $setType(wordType($getText)); }
	;

protected WORD_CHAR
	:	'a'..'z' | 'A'..'Z' | '0'..'9' | '\u00C0'..'\u00FB'
	|	'.' | '_' | '$' | '%' | '@' | '-' | '&' | '*' | '/' | '?' | '^' | '[' | ']' | '~' | ':' | '+'
	;
