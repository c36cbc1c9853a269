header {
package com.fendenor.tafj.basic;
}

/*
 * Lexer of the BASIC (jBC) sources. The tokens section fixes the token numbers: they must stay
 * equal to BasicParserTokenTypes, JavaTreeWalkerTokenTypes and the walker's _tokenNames, so the
 * list is in that order and nothing may be inserted before its end.
 * Keywords are found through the literals table; a '*' or '!' at the start of a statement opens
 * a comment (COMMENT on its own line, COMMENT_INLINE after code); $ directives become the tokens
 * the filter streams consume (IncludeFilterStream, DefineFilterStream, TenantFilterStream).
 */
class BasicLexer extends Lexer;
options {
	exportVocab = Basic;
	k = 2;
	charVocabulary = '\u0000'..'\uFFFE';
	testLiterals = false;
	caseSensitiveLiterals = true;
	defaultErrorHandler = false;
}

tokens {
	PRE_PACKAGE;
	PRE_USING;
	DIRDEFINE;
	DIRUNDEFINE;
	DIRIFDEF;
	DIRELSE;
	DIRENDIF;
	INCLUDE;
	INSERT_I;
	ON_ERROR;
	DIROPTIONS;
	PLUSPLUS;
	MINUSMINUS;
	PREPLUSPLUS;
	PREMINUSMINUS;
	MULT_ASSIGN;
	TENANT;
	DIV_ASSIGN;
	COLON_ASSIGN;
	PLUS_ASSIGN;
	MINUS_ASSIGN;
	MULT;
	POWER;
	OR;
	LE;
	GE;
	COMMENT_INLINE;
	EQUATECHOICE;
	EXPR_ASSIGN;
	ERRORVALUE;
	VOID;
	IFDEF;
	IFNDEF;
	DEFELSE;
	DEFENDIF;
	RULE_REF;
	AND;
	COMMA;
	ASK;
	LBRACK;
	RBRACK;
	NOT;
	UNDERSCORE;
	LPAREN;
	RPAREN;
	GT;
	POINTTO;
	SESSIONTABLE;
	JAVA;
	UNSPECIFIED;
	IGNORE;
	RO_RW;
	AT;
	COLON;
	DIV;
	MINUS;
	PLUS;
	LT;
	NE;
	EQ;
	SEMI;
	WS;
	EOL;
	COMMENT;
	DOLLAR;
	PANKEY;
	IDENT;
	INTEGER;
	STRING;
	ARRAY;
	ASSIGN;
	EQUAL;
	EXPR;
	FUNCTION;
	STATEMENT_LIST;
	UNARY_MINUS;
	UNARY_PLUS;
	UNARY_NOT;
	CALLDEAD;
	"PROGRAM";
	"FUNCTION";
	"SUBROUTINE";
	"!";
	"COMPONENTDEF";
	"TESTCASE";
	"ELSE";
	"END";
	"THEN";
	"LOCKED";
	LABEL;
	"ABORT";
	"ASSIGN";
	"TO";
	"BREAK";
	"ON";
	"OFF";
	"STARTINSERT";
	"STOPINSERT";
	"CALL";
	"CALLJ";
	"SETTING";
	"BEGIN";
	"CASE";
	"CHAIN";
	"CHANGE";
	"IN";
	"CLEAR";
	"CLEARCOMMON";
	"CLEARDATA";
	"CLEARFILE";
	"CLEARINPUT";
	"CLEARSELECT";
	"CLOSE";
	"CLOSESEQ";
	"COLLECTDATA";
	"COM";
	"COMMON";
	"CONTINUE";
	"CONVERT";
	"CONTEXTSTORE";
	"CONTEXTRESTORE";
	"CONTEXTSAVE";
	"CONTEXTLOAD";
	"CREATE";
	"CRT";
	"DATA";
	"DEBUG";
	"DEFCE";
	"MAT";
	"CALLING";
	"DEFC";
	"DEFFUN";
	"PUBLIC_ALIAS";
	"PUBLIC_INTERFACE";
	"PUBLIC_PROPERTY";
	"PUBLIC_TABLE";
	"DEL";
	"DELETE";
	"DELETELIST";
	"DELETESEQ";
	"DELETEU";
	"DIM";
	"DIMENSION";
	"DISPLAY";
	"ECHO";
	"ENTER";
	"EQU";
	"EQUATE";
	"LIT";
	"PERFORM";
	"EXEC";
	"EXECUTE";
	"RETURNING";
	"CAPTURING";
	"PASSLIST";
	"RTNLIST";
	"PASSDATA";
	"RTNDATA";
	"EXIT";
	"FILELOCK";
	"FILEUNLOCK";
	"FIND";
	"FINDSTR";
	"FORMLIST";
	"FLUSH";
	"FOOTING";
	"FOR";
	"STEP";
	"WHILE";
	"UNTIL";
	"DO";
	"GET";
	"FROM";
	"WAITING";
	"GETLIST";
	"GETX";
	"GOSUB";
	REAL;
	"NEXT";
	"LOOP";
	"MATCH";
	"GO";
	"GOTO";
	"HEADING";
	"HEADINGE";
	"HEADINGN";
	"HUSH";
	"IF";
	"INPUT";
	"WITH";
	"INPUTNULL";
	"INPUTCLEAR";
	"INS";
	"BEFORE";
	"JMSGETCONTEXT";
	"JMSGETSESSION";
	"JMSGETQUEUE";
	"LOCATE";
	"BY";
	"LOCK";
	"REPEAT";
	"MATBUILD";
	"USING";
	"MATPARSE";
	"MATREAD";
	"MATREADU";
	"MATWRITE";
	"MATWRITEU";
	"MSLEEP";
	"NAP";
	"NOBUF";
	"NULL";
	"OPEN";
	"OPENDEV";
	"OPENPATH";
	"OPENSEQ";
	"READONLY";
	"OSBREAD";
	"AT";
	"LENGTH";
	"OSBWRITE";
	"NODELAY";
	"OSCLOSE";
	"OSDELETE";
	"OSOPEN";
	"WRITEONLY";
	"OSREAD";
	"OSWRITE";
	"OUT";
	"PAGE";
	"PAUSE";
	"PRECISION";
	"PRINT";
	"PRINTER";
	"RESET";
	"PRINTERR";
	"PROMPT";
	"RECORDLOCKU";
	"READ";
	"READXML";
	"RANDOMIZE";
	"READBLK";
	"READL";
	"READLIST";
	"READNEXT";
	"READSEQ";
	"READT";
	"UNIT";
	"READU";
	"READV";
	"READVU";
	"RELEASE";
	"REMOVE";
	"RETURN";
	"REWIND";
	"SEEK";
	"SELECT";
	"SELECTE";
	"SETINDEX";
	"SLEEP";
	"WAKEUPON";
	"SSELECT";
	"STATUS";
	"STOP";
	"TRACE";
	"TIMEOUT";
	"TRANSTART";
	"SYNC";
	"CONSISTENT";
	"TRANSABORT";
	"TRANSEND";
	"TRIM";
	"TTYGET";
	"TTYSET";
	"UNLOCK";
	"WAKE";
	"WEOF";
	"WEOFSEQ";
	"WRITE";
	"WRITEXML";
	"WRITEBLK";
	"WRITELIST";
	"WRITESEQ";
	"APPEND";
	"WRITESEQF";
	"WRITET";
	"WRITEU";
	"WRITEV";
	"WRITEVU";
	"TRIGGERSTART";
	"TRIGGERSTOP";
	"OR";
	"AND";
	"GT";
	"GE";
	"LT";
	"LE";
	"NE";
	"EQ";
	"MATCHES";
	"CAT";
	"$";
	DOLLAR_DEFINE;
}

{
	private Analyser analyser;

	/** true when the next token starts a statement (line start, after ';' or a label) */
	private boolean stmtStart = true;

	/** true when nothing but blanks has been read on the current line */
	private boolean lineStart = true;

	/** type of the last token handed out, for the line joining after ',' and '(' */
	private int lastType = EOL;

	public void setAnalyser(Analyser analyser) {
		this.analyser = analyser;
	}

	protected Token makeToken(int t) {
		BasicToken tok = new BasicToken();
		tok.setType(t);
		tok.setColumn(inputState.getTokenStartColumn());
		tok.setLine(inputState.getTokenStartLine());
		tok.setFile(getFilename());
		lineStart = t == EOL;
		stmtStart = t == EOL || t == SEMI;
		lastType = t;
		return tok;
	}

	private String tokenText() {
		return new String(text.getBuffer(), _begin, text.length() - _begin);
	}

	/** reads the rest of the line (not the line end) into the token text */
	private void restOfLine() throws CharStreamException {
		while (LA(1) != '\r' && LA(1) != '\n' && LA(1) != EOF_CHAR) {
			consume();
		}
	}

	/** skips blanks, then reads one word that ends at a blank, a ';' or the line end */
	private String word() throws CharStreamException {
		while (LA(1) == ' ' || LA(1) == '\t') {
			consume();
		}
		int start = text.length();
		while (LA(1) != '\r' && LA(1) != '\n' && LA(1) != EOF_CHAR && LA(1) != ' ' && LA(1) != '\t' && LA(1) != ';') {
			consume();
		}
		return new String(text.getBuffer(), start, text.length() - start);
	}

	/** makes s the text of the token being built */
	private void replaceText(String s) {
		text.setLength(_begin);
		text.append(s);
	}

	/** a comment: the text is what follows the marker */
	private void comment(int markerLength) throws CharStreamException {
		restOfLine();
		_ttype = lineStart ? COMMENT : COMMENT_INLINE;
		replaceText(tokenText().substring(markerLength));
	}
}

WS
	: ( ' ' | '\t' | '\f' | '\u00A0' )+
	{ $setType(Token.SKIP); }
	;

EOL
	: ( "\r\n" | '\r' | '\n' )
	{
		newline();
		// a statement goes on over the line end after a ',' or a '('
		if (lastType == COMMA || lastType == LPAREN) {
			$setType(Token.SKIP);
		}
	}
	;

SEMI : ';' ;

COMMA : ',' ;

LPAREN : '(' ;

RPAREN : ')' ;

LBRACK : '[' ;

RBRACK : ']' ;

AT : '@' ;

AND : '&' ;

POWER : '^' ;

NE : '#' ;

ASK : '?' ;

OR
	: '!'
	{ if (stmtStart) comment(1); }
	;

MULT
	: '*'
	{
		if (stmtStart) {
			comment(1);
		} else if (LA(1) == '*') {
			consume();
			$setType(POWER);
		} else if (LA(1) == '=') {
			consume();
			$setType(MULT_ASSIGN);
		}
	}
	;

DIV
	: '/'
	{
		if (stmtStart && LA(1) == '/') {
			comment(2);
		} else if (LA(1) == '=') {
			consume();
			$setType(DIV_ASSIGN);
		}
	}
	;

PLUS
	: '+'
	{
		if (LA(1) == '=') {
			consume();
			$setType(PLUS_ASSIGN);
		} else if (LA(1) == '+') {
			consume();
			$setType(PLUSPLUS);
		}
	}
	;

MINUS
	: '-'
	{
		if (LA(1) == '=') {
			consume();
			$setType(MINUS_ASSIGN);
		} else if (LA(1) == '-' && !Character.isDigit(LA(2))) {
			consume();
			$setType(MINUSMINUS);
		}
	}
	;

COLON
	: ':'
	{
		if (LA(1) == '=') {
			consume();
			$setType(COLON_ASSIGN);
		}
	}
	;

EQ
	: '='
	{
		if (LA(1) == '<') {
			consume();
			$setType(LE);
		} else if (LA(1) == '>') {
			consume();
			$setType(GE);
		}
	}
	;

LT
	: '<'
	{
		if (LA(1) == '=') {
			consume();
			$setType(LE);
		} else if (LA(1) == '>') {
			consume();
			$setType(NE);
		}
	}
	;

GT
	: '>'
	{
		if (LA(1) == '=') {
			consume();
			$setType(GE);
		} else if (LA(1) == '<') {
			consume();
			$setType(NE);
		}
	}
	;

STRING
	: '"'! ( ~( '"' | '\r' | '\n' ) )* '"'!
	| '\''! ( ~( '\'' | '\r' | '\n' ) )* '\''!
	| '\\'! ( ~( '\\' | '\r' | '\n' ) )* '\\'!
	;

INTEGER
	: ( '0'..'9' )+ ( { LA(2) >= '0' && LA(2) <= '9' }? '.' ( '0'..'9' )+ { $setType(REAL); } )?
	| '.' ( '0'..'9' )+ { $setType(REAL); }
	;

/*
 * Names may hold letters, digits, '.', '_', '$' and '%'. A name found in the literals table is
 * a keyword; REM at the start of a statement opens a comment.
 */
IDENT
	: ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '.' | '_' | '$' | '%' )*
	{
		String name = tokenText();
		if (stmtStart && name.equals("REM") && (LA(1) == ' ' || LA(1) == '\t' || LA(1) == '\r' || LA(1) == '\n')) {
			comment(3);
		} else {
			$setType(testLiteralsTable(IDENT));
		}
	}
	;

/*
 * Compiler directives. $INSERT / $INCLUDE carry the insert name, $DEFINE / $UNDEFINE the name,
 * $IFDEF / $IFNDEF their whole text, $OPTIONS the rest of the line; $PACKAGE, $USING and $TENANT
 * are followed by the name as a token of its own.
 */
DOLLAR
	: '$'
	{
		int start = text.length();
		while (Character.isLetter(LA(1))) {
			consume();
		}
		String directive = new String(text.getBuffer(), start, text.length() - start);
		if (directive.equals("INSERT")) {
			replaceText(word());
			$setType(INSERT_I);
		} else if (directive.equals("INCLUDE")) {
			replaceText(word());
			$setType(INCLUDE);
		} else if (directive.equals("DEFINE")) {
			replaceText(word());
			$setType(DIRDEFINE);
		} else if (directive.equals("UNDEFINE")) {
			replaceText(word());
			$setType(DIRUNDEFINE);
		} else if (directive.equals("IFDEF") || directive.equals("IFNDEF")) {
			String name = word();
			replaceText("$" + directive + " " + name);
			$setType(DIRIFDEF);
		} else if (directive.equals("ELSE")) {
			$setType(DIRELSE);
		} else if (directive.equals("ENDIF")) {
			$setType(DIRENDIF);
		} else if (directive.equals("OPTIONS")) {
			restOfLine();
			replaceText(tokenText().substring(8));
			$setType(DIROPTIONS);
		} else if (directive.equals("PACKAGE")) {
			$setType(PRE_PACKAGE);
		} else if (directive.equals("USING")) {
			$setType(PRE_USING);
		} else if (directive.equals("TENANT")) {
			$setType(TENANT);
		} else if (directive.length() > 0) {
			// $NAME: a name that starts with '$'
			while (Character.isLetterOrDigit(LA(1)) || LA(1) == '.' || LA(1) == '_' || LA(1) == '$' || LA(1) == '%') {
				consume();
			}
			$setType(IDENT);
		}
	}
	;
