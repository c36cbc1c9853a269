header {
package com.fendenor.tafj.basic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fendenor.tafj.basic.intern.ExprType;
}

/*
 * The BASIC (jBC) lexer and parser; both export the vocabulary Basic (BasicTokenTypes).
 *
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

	/** true when the last token was a name or number that starts a line (a label when ':' follows) */
	private boolean labelStart = false;

	public void setAnalyser(Analyser analyser) {
		this.analyser = analyser;
	}

	protected Token makeToken(int t) {
		BasicToken tok = new BasicToken();
		tok.setType(t);
		tok.setColumn(inputState.getTokenStartColumn());
		tok.setLine(inputState.getTokenStartLine());
		tok.setFile(getFilename());
		// a statement starts after a line end, a ';', a label or a keyword that a statement follows
		stmtStart = t == EOL || t == SEMI || (t == COLON && labelStart) || t == LITERAL_THEN || t == LITERAL_ELSE
			|| t == LITERAL_LOCKED || t == LITERAL_DO;
		labelStart = lineStart && (t == IDENT || t == INTEGER);
		lineStart = t == EOL;
		lastType = t;
		return tok;
	}

	/** the text of the token that starts at begin */
	private String tokenText(int begin) {
		return new String(text.getBuffer(), begin, text.length() - begin);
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
	private void replaceText(int begin, String s) {
		text.setLength(begin);
		text.append(s);
	}

	/** a comment: the text is what follows the marker; gives the token type */
	private int comment(int begin, int markerLength) throws CharStreamException {
		restOfLine();
		replaceText(begin, tokenText(begin).substring(markerLength));
		return lineStart ? COMMENT : COMMENT_INLINE;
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

/* the marks of the component declarations: {java} {ignore} {unspecified} {r} {w} {SessionTable} */
RO_RW
	: '{' ( ~( '}' | '\r' | '\n' ) )* '}'
	{
		String mark = tokenText(_begin);
		if (mark.equals("{java}")) {
			$setType(JAVA);
		} else if (mark.equals("{ignore}")) {
			$setType(IGNORE);
		} else if (mark.equals("{unspecified}")) {
			$setType(UNSPECIFIED);
		} else if (mark.equals("{SessionTable}")) {
			$setType(SESSIONTABLE);
		} else {
			$setType(RO_RW);
		}
	}
	;

COMMA : ',' ;

LPAREN : '(' ;

RPAREN : ')' ;

LBRACK : '[' ;

RBRACK : ']' ;

AT : '@' ;

AND : '&' ;

POWER : '^' ;

/* '#' is NE; where a statement starts, #ifdef / #ifndef / #else / #endif (the name follows as a token) */
NE
	: '#'
	{
		if (stmtStart) {
			int n = 1;
			while (Character.isLetter(LA(n))) {
				n++;
			}
			String directive = "";
			for (int i = 1; i < n; i++) {
				directive += LA(i);
			}
			int type = directive.equalsIgnoreCase("ifdef") ? IFDEF : directive.equalsIgnoreCase("ifndef") ? IFNDEF
				: directive.equalsIgnoreCase("else") ? DEFELSE : directive.equalsIgnoreCase("endif") ? DEFENDIF : NE;
			if (type != NE) {
				for (int i = 1; i < n; i++) {
					consume();
				}
				$setType(type);
			}
		}
	}
	;

ASK : '?' ;

OR
	: '!'
	{ if (stmtStart) $setType(comment(_begin, 1)); }
	;

MULT
	: '*'
	{
		if (stmtStart) {
			$setType(comment(_begin, 1));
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
			$setType(comment(_begin, 2));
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
		if (LA(1) == '>') {
			// -> of the component declarations (PUBLIC_ALIAS, PUBLIC_PROPERTY, PUBLIC_TABLE)
			consume();
			$setType(POINTTO);
		} else if (LA(1) == '=') {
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
		String name = tokenText(_begin);
		if (stmtStart && name.equals("REM") && (LA(1) == ' ' || LA(1) == '\t' || LA(1) == '\r' || LA(1) == '\n')) {
			$setType(comment(_begin, 3));
		} else if (stmtStart && name.equals("INCLUDE") && (LA(1) == ' ' || LA(1) == '\t')) {
			// INCLUDE name: the same as $INCLUDE name
			replaceText(_begin, word());
			$setType(INCLUDE);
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
			replaceText(_begin, word());
			$setType(INSERT_I);
		} else if (directive.equals("INCLUDE")) {
			replaceText(_begin, word());
			$setType(INCLUDE);
		} else if (directive.equals("DEFINE")) {
			replaceText(_begin, word());
			$setType(DIRDEFINE);
		} else if (directive.equals("UNDEFINE")) {
			replaceText(_begin, word());
			$setType(DIRUNDEFINE);
		} else if (directive.equals("IFDEF") || directive.equals("IFNDEF")) {
			String name = word();
			replaceText(_begin, "$" + directive + " " + name);
			$setType(DIRIFDEF);
		} else if (directive.equals("ELSE")) {
			$setType(DIRELSE);
		} else if (directive.equals("ENDIF")) {
			$setType(DIRENDIF);
		} else if (directive.equals("OPTIONS")) {
			restOfLine();
			replaceText(_begin, tokenText(_begin).substring(8));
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

/*
 * Parser of the BASIC (jBC) sources. It builds the tree that JavaTreeWalker walks, so the shape
 * of every statement follows the walker's rule for it:
 *  - program(): the flat sibling list comments, header, comments, #(STATEMENT_LIST ...), END;
 *  - statements are siblings; THEN / ELSE / LOCKED / ON_ERROR parts are siblings of the statement
 *    they belong to, each holding its statements (and the END of a block) as children;
 *  - LOOP holds its statements and WHILE / UNTIL parts and is followed by a sibling REPEAT;
 *    FOR holds its header and is followed by the statements, NEXT and the NEXT variable;
 *  - expression(): one #(EXPR ...) tree; operators are roots of their operands;
 *    x<a,b> reads as FUNCTION GETDYN (x, a, b), and as FUNCTION SETDYN (x, x, a, b) when assigned.
 * The actions feed the Analyser (variables, labels, calls, jumps, inserts, functions, constants).
 */
class BasicParser extends Parser;
options {
	exportVocab = Basic;
	k = 2;
	buildAST = true;
	defaultErrorHandler = false;
	ASTLabelType = "BasicAST";
	classHeaderSuffix = "BasicParserInt";
}

{
	private Analyser analyser;

	private boolean noLogger = false;

	private final List<TokenListenerInterface> tokenListeners = new ArrayList<TokenListenerInterface>();

	/** names given dimensions by DIM or COMMON in this source */
	private final Set<String> dimensioned = new HashSet<String>();

	/** the library of the insert being read (STARTINSERT), for Analyser.traceInsert */
	private BasicAST insertLib = null;

	public void init(Analyser a) {
		analyser = a;
		setASTNodeClass(AST_CLASS);
	}

	public void setNoLogger(boolean b) {
		noLogger = b;
	}

	public void addTokenListener(TokenListenerInterface listener) {
		tokenListeners.add(listener);
	}

	/** the filter streams give null once their input is over: read it as the end of file */
	public int LA(int i) throws TokenStreamException {
		Token t = LT(i);
		return t == null ? Token.EOF_TYPE : t.getType();
	}

	public void consume() throws TokenStreamException {
		if (inputState.guessing == 0 && !tokenListeners.isEmpty()) {
			Token t = LT(1);
			if (t != null) {
				for (TokenListenerInterface listener : tokenListeners) {
					listener.visit(t);
				}
			}
		}
		super.consume();
	}

	public void reportError(RecognitionException ex) {
		if (!noLogger) {
			super.reportError(ex);
		}
	}

	/** a node of the given type and text, placed at the position of token t */
	private BasicAST node(int type, String text, Token t) {
		BasicAST n = t == null ? new BasicAST() : (BasicAST) astFactory.create(t);
		n.setType(type);
		n.setText(text);
		return n;
	}

	/** wraps e in an EXPR node */
	private BasicAST expr(BasicAST e) {
		BasicAST n = new BasicAST();
		n.setType(EXPR);
		n.setText("EXPR");
		if (e != null) {
			n.setLine(e.getLine());
		}
		n.setFirstChild(e);
		return n;
	}

	/**
	 * The statements before the header (all of them when there is none), except the leading
	 * comments, are moved to the front of the STATEMENT_LIST, the tree the walker reads being
	 * comments, [header], comments, STATEMENT_LIST, [END].
	 */
	private void moveBeforeHeader(ASTPair top) {
		antlr.collections.AST first = null;
		antlr.collections.AST last = null;
		antlr.collections.AST prev = null;
		antlr.collections.AST n = top.root;
		while (n != null && (n.getType() == COMMENT || n.getType() == COMMENT_INLINE)) {
			prev = n;
			n = n.getNextSibling();
		}
		while (n != null && n.getType() != STATEMENT_LIST && n.getType() != LITERAL_PROGRAM && n.getType() != LITERAL_FUNCTION
				&& n.getType() != LITERAL_SUBROUTINE && n.getType() != LITERAL_COMPONENTDEF && n.getType() != LITERAL_TESTCASE) {
			if (first == null) {
				first = n;
			}
			last = n;
			n = n.getNextSibling();
		}
		if (first == null) {
			return;
		}
		if (prev == null) {
			top.root = (BasicAST) n;
		} else {
			prev.setNextSibling(n);
		}
		while (n != null && n.getType() != STATEMENT_LIST) {
			n = n.getNextSibling();
		}
		last.setNextSibling(n.getFirstChild());
		n.setFirstChild(first);
	}

	/** ON ERROR starts a clause, ON x GOSUB a statement */
	private boolean isOnError() throws TokenStreamException {
		return LA(1) == LITERAL_ON && LA(2) == IDENT && "ERROR".equals(LT(2).getText());
	}

	/** a token that ends a statement or a clause */
	private boolean isEnd(int t) {
		return t == EOL || t == SEMI || t == EOF || t == COMMENT_INLINE || t == COMMENT || t == LITERAL_THEN
			|| t == LITERAL_ELSE || t == RPAREN || t == COMMA;
	}

	/** the comparison tree for operator o: a <= b is NOT(a > b) */
	private BasicAST relation(BasicAST o, BasicAST l, BasicAST r) {
		switch (o.getType()) {
		case EQ:
		case LITERAL_EQ:
			o.setType(EQUAL);
			break;
		case LITERAL_NE:
			o.setType(NE);
			break;
		case LITERAL_LT:
			o.setType(LT);
			break;
		case LITERAL_GT:
			o.setType(GT);
			break;
		case LITERAL_GE:
			o.setType(GE);
			break;
		case LITERAL_MATCHES:
			o.setType(LITERAL_MATCH);
			break;
		case LE:
		case LITERAL_LE:
			o.setType(GT);
			BasicAST not = node(UNARY_NOT, "NOT", null);
			not.setLine(o.getLine());
			not.setFirstChild(make(o, l, r));
			return not;
		default:
			break;
		}
		return make(o, l, r);
	}

	private BasicAST make(BasicAST root, BasicAST a, BasicAST b) {
		return (BasicAST) astFactory.make(new antlr.collections.impl.ASTArray(3).add(root).add(a).add(b));
	}

	/** a name followed by '(': a function, unless it has dimensions */
	private boolean isFunction(String name) {
		if (dimensioned.contains(name) || analyser.isArray(name)) {
			return false;
		}
		return analyser.isFunctionBasic(name) || analyser.isFunctionUser(name);
	}

	/** the text of a string constant as the walker looks it up in the constant table */
	private static String escaped(String s) {
		// a backslash, a double and a single quote (92, 34, 39) get a backslash before them
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == 92 || c == 34 || c == 39) {
				b.append((char) 92);
			}
			b.append(c);
		}
		return b.toString();
	}

	/** records an occurrence of variable v (its name, place and whether it is written) */
	private void traceVariable(BasicAST v, boolean write) {
		if (analyser.modeSkip) {
			// an equate value being checked by EquateFilterStream, not a use of the variable
			return;
		}
		if (v.getType() == ARRAY) {
			analyser.traceVariableInitVarArray(v, false, write);
		} else {
			analyser.traceVariableInitVar(v, false, write);
		}
	}

	private void traceRead(BasicAST v) {
		if (inputState.guessing == 0) {
			traceVariable(v, false);
			analyser.traceVariableRead(v);
		}
	}

	private void traceWrite(BasicAST v) throws RecognitionException {
		if (inputState.guessing == 0) {
			traceVariable(v, true);
			analyser.traceVariableWrite(v);
		}
	}

	/** a variable alone as a function's argument may be its result (GETENV(n, v)): traced as CALL traces it (callArg) */
	private void traceArgs(List<BasicAST> args) throws RecognitionException {
		for (BasicAST a : args) {
			antlr.collections.AST v = a.getType() == EXPR ? a.getFirstChild() : null;
			if (inputState.guessing == 0 && v != null && v.getType() == IDENT && v.getFirstChild() == null) {
				analyser.traceVariableParameter((BasicAST) v);
			}
		}
	}

	/** a variable a statement writes to (READ ... , OPEN ... TO, SETTING ...) */
	private void traceTarget(BasicAST v) throws RecognitionException {
		if (v != null && v.getType() == EXPR) {
			v = (BasicAST) v.getFirstChild();
		}
		if (v != null && (v.getType() == IDENT || v.getType() == ARRAY)) {
			traceVariable(v, true);
			analyser.traceVariableWriteStatement(v);
		}
	}

	/** x = x : y ... : the walker appends to x in place */
	private boolean isAppend(BasicAST lhs, BasicAST rhs) {
		if (lhs.getType() != IDENT || rhs.getType() != COLON) {
			return false;
		}
		antlr.collections.AST first = rhs;
		while (first.getType() == COLON) {
			first = first.getFirstChild();
		}
		return first.getType() == IDENT && first.getText().equals(lhs.getText());
	}

	/** a jump to a label: GOSUB (0), GOTO (1), RETURN TO (2), ON ... GOTO (3) */
	private void traceJump(BasicAST l, int type) {
		analyser.traceLabelUsed(l);
		if (type > 0) {
			analyser.traceJump(l, type);
		}
		if (type == 1) {
			analyser.aGoto = true;
		} else if (type == 2) {
			analyser.aReturnTo = true;
		} else if (type == 3) {
			analyser.aOnGoto = true;
		}
	}
}

/*
 * ------------------------------------------------------------------ entry points
 */

/* comments, $INSERT and COM lines may stand before the header: they go to the front of the statement list */
program
	:	statements
		( programHeader ( EOL! | SEMI! )* )?
		statementList
		( endProgram )?
		EOF!
		{ moveBeforeHeader(currentAST); }
	;

endProgram
	:	"END" ( EOL! | SEMI! | COMMENT | COMMENT_INLINE )*
	;

/** one statement (equate values, the debugger, I-descriptors) */
statement
	:	( EOL! | SEMI! )* stmt ( EOL! | SEMI! )* EOF!
	;

statementIDesc
	:	( EOL! | SEMI! )* stmt ( EOL! | SEMI! )* EOF!
	;

expression returns [ExprType type = new ExprType()]
	:	exprNode ( EOL! )* EOF!
	;

/*
 * ------------------------------------------------------------------ program header
 */

programHeader
	:	p:"PROGRAM"^ n:IDENT
		{ analyser.progName = #n.getText(); }
	|	s:"SUBROUTINE"^ ( OR | MULT | AT | MINUS | "!" | "$" )? n2:IDENT
		{ analyser.progName = #n2.getText(); analyser.isSubRoutine = true; }
		( LPAREN! ( parameter ( COMMA! parameter )* )? RPAREN! )?
	|	f:"FUNCTION"^ n3:IDENT
		{ analyser.progName = #n3.getText(); analyser.isFunc = true; }
		( LPAREN! ( parameter ( COMMA! parameter )* )? RPAREN! )?
	|	c:"COMPONENTDEF"^ n5:IDENT
		{ analyser.progName = #n5.getText(); analyser.isComponent = true; }
		( LPAREN! ( STRING! )? RPAREN! )?
	|	t:"TESTCASE"^ n4:IDENT
		{ analyser.progName = "testcase." + #n4.getText(); analyser.setIsTest(true); }
		( LPAREN! ( parameter ( COMMA! parameter )* )? RPAREN! )?
	;

parameter
	:	"MAT"! a:IDENT
		{
			#a.setType(ARRAY);
			dimensioned.add(#a.getText());
			analyser.traceVariableMatArray(#a);
			analyser.traceVariableInitArg(#a);
			analyser.traceParameterArg(#a, true);
			analyser.nbrArguments++;
		}
	|	v:IDENT
		{
			analyser.traceVariableInitArg(#v);
			analyser.traceParameterArg(#v, false);
			analyser.nbrArguments++;
		}
	;

/*
 * ------------------------------------------------------------------ statement lists
 */

statementList!
	{ Token first = LT(1); }
	:	s:statements
		{ #statementList = #(node(STATEMENT_LIST, "STATEMENT_LIST", first), #s); }
	;

/** labels, statements and comments up to a token that ends a block */
statements
	:	(	options { greedy = true; } :
			EOL! | SEMI! | COMMENT | COMMENT_INLINE | { LA(1) == INTEGER || LA(2) == COLON }? label | stmt
		)*
	;

label
	:	l:name COLON!
		{ #l.setType(LABEL); analyser.traceLabelDefine(#l, analyser.getBlockStatementLevel() > 0); }
	|	n:INTEGER ( options { greedy = true; } : COLON! )?
		{ #n.setType(LABEL); analyser.traceLabelDefine(#n, analyser.getBlockStatementLevel() > 0); }
	;

/** the statements of a THEN / ELSE / LOCKED / ON ERROR part: a block up to END, or the rest of the line */
clauseBody
	:	( SEMI! | COMMENT_INLINE )* EOL!
		{ analyser.enterBlockStatement(); }
		statements "END"
		{ analyser.leaveBlockStatement(); }
	|	stmt ( options { greedy = true; } : SEMI! ( stmt | COMMENT_INLINE ) )*
	;

thenElse
	:	( options { greedy = true; } : thenClause )? ( options { greedy = true; } : elseClause )?
	;

lockThenElse
	:	( options { greedy = true; } : lockedClause )? thenElse
	;

onErrThenElse
	:	( options { greedy = true; } : onErrorClause )? thenElse
	;

onErrLockThenElse
	:	( options { greedy = true; } : onErrorClause )? lockThenElse
	;

thenClause
	:	"THEN"^ clauseBody
	;

elseClause
	:	"ELSE"^ clauseBody
	;

lockedClause
	:	"LOCKED"^ clauseBody
	;

onErrorClause
	:	{ isOnError() }?
		o:"ON"^ IDENT! { #o.setType(ON_ERROR); } clauseBody
	;

/*
 * ------------------------------------------------------------------ statements
 */

stmt
	:	( lhs[true] ( LBRACK exprNode ( COMMA exprNode )? RBRACK )? assignOp )=> assignment
	|	( variableRef[true] ( PLUSPLUS | MINUSMINUS ) )=> incDecStatement
	|	preIncDecStatement
	|	callExpression
	|	ifStatement
	|	loopStatement
	|	forStatement
	|	caseStatement
	|	callStatement
	|	gosubStatement
	|	gotoStatement
	|	returnStatement
	|	crtStatement
	|	printStatement
	|	displayStatement
	|	equateStatement
	|	commonStatement
	|	dimStatement
	|	deffunStatement
	|	componentStatement
	|	startInsert
	|	stopInsert
	|	executeStatement
	|	matStatement
	|	closeStatement
	|	delStatement
	|	insStatement
	|	convertStatement
	|	dataStatement
	|	inputStatement
	|	sleepStatement
	|	onStatement
	|	simpleStatement
	|	clearselectStatement
	|	removeStatement
	|	precisionStatement
	|	echoStatement
	|	chainStatement
	|	headingStatement
	|	pageStatement
	|	printerStatement
	|	listStatement
	|	terminalStatement
	|	matbuildStatement
	|	timeoutStatement
	|	wakeStatement
	|	setindexStatement
	|	trimStatement
	|	defcStatement
	|	triggerStatement
	|	ifdefStatement
	|	traceStatement
	|	(	openStatement
		|	readStatement
		|	writeStatement
		|	deleteStatement
		|	selectStatement
		|	readnextStatement
		|	( "LOCATE" LPAREN exprNode COMMA )=> locateCall
		|	locateStatement
		|	releaseStatement
		|	clearfileStatement
		|	lockStatement
		|	transStatement
		|	readlistStatement
		|	findStatement
		|	osStatement
		|	seqStatement
		|	getlistStatement
		|	fileStatement
		|	getStatement
		|	ttyStatement
		|	tapeStatement
		|	contextStatement
		|	jmsStatement
		|	calljStatement
		|	createStatement
		)
		onErrLockThenElse
	;

/* x = e, x += e ..., x<a,b> = e, x[p,l] = e, x[l] = e (the last l characters: x[-l,l]), a(i) = e */
assignment!
	{ Token first = LT(1); boolean substring = false; BasicAST len = null; }
	:	l:lhs[true] ( LBRACK p:exprNode ( COMMA! n:exprNode { len = #n; } )? RBRACK! { substring = true; } )?
		o:assignOp r:exprRaw
		{
			BasicAST lhs = #l;
			BasicAST rhs = #r;
			if (substring) {
				BasicAST br = node(BasicTokenTypes.LBRACK, "[", first);
				BasicAST pos = #p;
				if (len == null) {
					BasicAST minus = node(UNARY_MINUS, "-", first);
					minus.setFirstChild(astFactory.dupTree(#p.getFirstChild()));
					len = #p;
					pos = expr(minus);
				}
				lhs = expr(#(br, expr(lhs), pos, len));
				rhs = expr(rhs);
			}
			if (#o.getType() == EQ) {
				#o.setType(ASSIGN);
			}
			boolean append = #o.getType() == ASSIGN && isAppend(lhs, rhs);
			BasicAST assign = make(#o, lhs, rhs);
			BasicAST e = node(EXPR, "EXPR", first);
			e.setFirstChild(assign);
			#assignment = append ? #(node(EXPR_ASSIGN, "EXPR_ASSIGN", first), e) : e;
		}
	;

assignOp
	:	EQ | PLUS_ASSIGN | MINUS_ASSIGN | COLON_ASSIGN | MULT_ASSIGN | DIV_ASSIGN
	;

/* x++ x-- ++x --x: an EXPR holding the operator over the variable */
incDecStatement!
	{ Token first = LT(1); }
	:	v:variableRef[true]
		(	p:PLUSPLUS { #incDecStatement = #(node(EXPR, "EXPR", first), #(#p, #v)); }
		|	m:MINUSMINUS { #incDecStatement = #(node(EXPR, "EXPR", first), #(#m, #v)); }
		)
	;

preIncDecStatement!
	{ Token first = LT(1); }
	:	p:PLUSPLUS v:variableRef[true]
		{ #p.setType(PREPLUSPLUS); #preIncDecStatement = #(node(EXPR, "EXPR", first), #(#p, #v)); }
	|	m:MINUSMINUS w:variableRef[true]
		{ #m.setType(PREMINUSMINUS); #preIncDecStatement = #(node(EXPR, "EXPR", first), #(#m, #w)); }
	;

/* name(args) on its own, e.g. a component method: an EXPR holding the FUNCTION */
callExpression!
	{ List<BasicAST> args = new ArrayList<BasicAST>(); }
	:	n:IDENT LPAREN! ( x:exprNode { args.add(#x); } ( ( COMMA! | SEMI! ) y:exprNode { args.add(#y); } )* )? RPAREN!
		{
			#n.setType(FUNCTION);
			analyser.checkForDeprecation(#n.getText(), args.size(), #n.getLine(), #n.getColumn());
			for (BasicAST a : args) {
				#n.addChild(a);
			}
			#callExpression = expr(#n);
		}
	;

/** a variable, an array element or a dynamic array field being written (assign true) or used in place */
lhs![boolean assign]
	{ BasicAST base = null; }
	:	v:variableRef[assign] { base = #v; #lhs = base; }
		(	LT! d:dynIndex[base, !assign] GT!
			{ traceRead(base); #lhs = #d; }
		)?
	;

/** a variable or an element of a dimensioned array */
variableRef![boolean assign]
	{ List<BasicAST> args = new ArrayList<BasicAST>(); boolean call = false; }
	:	n:name
		(	LPAREN! { call = true; } ( a:exprNode { args.add(#a); } ( COMMA! b:exprNode { args.add(#b); } )* )? RPAREN!
		)?
		{
			if (call) {
				#n.setType(ARRAY);
				for (BasicAST x : args) {
					#n.addChild(x);
				}
				traceRead(#n);
			}
			if (assign) {
				traceWrite(#n);
			}
			#variableRef = #n;
		}
	;

/** a name: an identifier, or a keyword that a variable or label may be named after */
name
	:	IDENT
	|	k:nameKeyword { #k.setType(IDENT); }
	;

nameKeyword
	:	"LIT" | "LENGTH" | "OUT"
	;

/** the <a,b,c> of a dynamic array: GETDYN(x, a, b, c) read, SETDYN(x, x, a, b, c) written */
dynIndex![BasicAST base, boolean read]
	{ List<BasicAST> idx = new ArrayList<BasicAST>(); }
	:	a:dynExpr { idx.add(#a); } ( COMMA! b:dynExpr { idx.add(#b); } )*
		{
			BasicAST f = node(FUNCTION, read ? "GETDYN" : "SETDYN", null);
			f.setLine(base.getLine());
			f.addChild(expr(base));
			if (!read) {
				f.addChild(expr((BasicAST) astFactory.dupTree(base)));
			}
			for (BasicAST x : idx) {
				f.addChild(x);
			}
			#dynIndex = f;
		}
	;

dynExpr!
	:	e:addExpr { #dynExpr = expr(#e); }
	;

ifStatement
	:	ifHead thenElse
	;

ifHead
	:	"IF"^ exprNode
	;

loopStatement
	:	loopBody "REPEAT"
	;

loopBody
	:	"LOOP"^
		{ analyser.enterBlockStatement(); }
		statements
		(	( "WHILE" | "UNTIL" ) condition ( "DO"! )? statements
		)*
		{ analyser.leaveBlockStatement(); }
	;

condition
	:	readnextStatement
	|	exprNode
	;

/* FOR i = a TO b [STEP c] [WHILE|UNTIL cond] with the body as its children; NEXT follows as a sibling */
forStatement
	:	forBody nextStatement
	;

forBody
	:	"FOR"^ v:lhs[true] EQ! exprNode "TO" exprNode ( "STEP" exprNode )?
		( ( "WHILE" | "UNTIL" ) condition )?
		{ analyser.enterBlockStatement(); }
		statements
	;

nextStatement
	:	"NEXT" ( options { greedy = true; } : v:IDENT { traceRead(#v); } )?
		{ if (analyser.getBlockStatementLevel() > 0) { analyser.leaveBlockStatement(); } }
	;

caseStatement
	:	"BEGIN"^ "CASE"!
		{ analyser.enterBlockStatement(); }
		( EOL! | SEMI! | COMMENT | COMMENT_INLINE )*
		( "CASE"! exprNode statementList )*
		"END" "CASE"
		{ analyser.leaveBlockStatement(); }
	;

callStatement!
	{ List<BasicAST> args = new ArrayList<BasicAST>(); BasicAST prefix = null; BasicAST at = null; }
	:	c:"CALL"
		(	a:AT { at = #a; }
		|	( p1:OR { prefix = #p1; } | p2:MULT { prefix = #p2; } | p3:MINUS { prefix = #p3; } | p4:DOLLAR { prefix = #p4; #p4.setType(DOLLAR_DEFINE); } )
		)?
		n:IDENT
		(	LPAREN! ( x:callArg { args.add(#x); } ( COMMA! y:callArg { args.add(#y); } )* )? RPAREN! )?
		{
			BasicAST call = #c;
			if (at != null) {
				traceRead(#n);
				call.addChild(#n);
				call.addChild(at);
			} else {
				#n.setType(FUNCTION);
				call.addChild(#n);
				if (prefix != null) {
					call.addChild(prefix);
				}
				analyser.traceCall(#n, args.size(), false);
				for (BasicAST x : args) {
					analyser.traceCallParam(x);
				}
				analyser.addCallToValidate(#n);
			}
			for (BasicAST x : args) {
				call.addChild(x);
			}
			#callStatement = call;
		}
	;

/* a variable alone goes by reference (IDENT), anything else as an expression (EXPR) */
callArg
	:	{ LA(2) == COMMA || LA(2) == RPAREN }? v:IDENT
		{ analyser.traceVariableParameter(#v); traceRead(#v); }
	|	"MAT" m:IDENT { #m.setType(ARRAY); traceRead(#m); }
	|	exprNode
	;

gosubStatement
	:	"GOSUB"^ l:labelRef { traceJump(#l, 0); }
	;

gotoStatement
	:	( "GOTO"^ | g:"GO"^ { #g.setType(LITERAL_GOTO); } ( "TO"! )? ) l:labelRef { traceJump(#l, 1); }
	;

labelRef
	:	a:name { #a.setType(LABEL); }
	|	b:INTEGER { #b.setType(LABEL); }
	;

returnStatement
	:	r:"RETURN"^
		(	"TO"! l:labelRef { traceJump(#l, 2); }
		|	{ !isEnd(LA(1)) }? exprNode
		)?
		{ analyser.traceReturn(#r); }
	;

crtStatement
	:	"CRT"^ printList
	;

displayStatement
	:	"DISPLAY"^ printList
	;

printStatement
	:	"PRINT"^ ( "ON" addExpr )? printList
	;

printList
	:	(	{ !isEnd(LA(1)) && LA(1) != COLON }? exprNode ( COMMA! exprNode )*
		)?
		( COLON )?
	;

/* EQU a TO 1, b TO x(2) ...: one EQUATE node per name */
equateStatement!
	{ Token first = LT(1); BasicAST list = null; BasicAST last = null; BasicAST one; }
	:	( "EQU" | "EQUATE" )
		one=equateOne[first] { list = one; last = one; }
		( COMMA! one=equateOne[first] { last.setNextSibling(one); last = one; } )*
		{ #equateStatement = list; }
	;

equateOne![Token first] returns [BasicAST tree = null]
	:	n:IDENT
		(	l:"LIT" e:exprNode
			{ tree = #(node(LITERAL_EQUATE, "EQUATE", first), #n, #l, #e); }
		|	t:"TO"
			(	{ isEnd(LA(2)) }? ( c1:INTEGER { tree = #(node(LITERAL_EQUATE, "EQUATE", first), #n, #t, #c1); }
				| c2:REAL { tree = #(node(LITERAL_EQUATE, "EQUATE", first), #n, #t, #c2); }
				| c3:STRING { tree = #(node(LITERAL_EQUATE, "EQUATE", first), #n, #t, #c3); } )
			|	v:exprNode { tree = #(node(LITERAL_EQUATE, "EQUATE", first), #n, #t, #v); }
			)
		)
	;

/* COMMON [/name/] a, b(10) ; COM is the same */
commonStatement
	{ String area = ""; }
	:	(	"COMMON"^
		|	c:"COM"^ { #c.setType(LITERAL_COMMON); }
		)
		(	DIV n:IDENT DIV { area = #n.getText(); #n.setType(IDENT); }
		)?
		commonVar[area] ( COMMA! commonVar[area] )*
	;

commonVar[String area]
	{ int dims = 0; }
	:	v:IDENT^
		(	LPAREN! exprNode { dims++; } ( COMMA! exprNode { dims++; } )* RPAREN!
			{ #v.setType(ARRAY); dimensioned.add(#v.getText()); }
		)?
		{ analyser.traceVariableInitCommon(#v, area, dims); }
	;

dimStatement
	:	( "DIM"^ | d:"DIMENSION"^ { #d.setType(LITERAL_DIM); } )
		dimVar ( COMMA! dimVar )*
	;

dimVar
	{ int dims = 0; }
	:	v:IDENT^ LPAREN! exprNode { dims++; } ( COMMA! exprNode { dims++; } )* RPAREN!
		{
			#v.setType(ARRAY);
			dimensioned.add(#v.getText());
			analyser.traceVariableInitArray(#v, dims);
		}
	;

deffunStatement
	{ int n = 0; }
	:	"DEFFUN"^ f:IDENT ( LPAREN! ( IDENT { n++; } ( COMMA! IDENT { n++; } )* )? RPAREN! )?
		{ analyser.traceFunctionDefine(#f, #f.getText(), n); }
	;

/*
 * The declarations of a component (the BASIC text made from a .component file):
 * PUBLIC_ALIAS m["i"](a, <b, c>) -> SUB | {java}x | {ignore} | {unspecified}
 * PUBLIC_INTERFACE i(a, b) ; PUBLIC_PROPERTY {r} p -> var[n] (or var) ; PUBLIC_TABLE t -> {SessionTable}name
 */
componentStatement
	:	"PUBLIC_ALIAS"^ IDENT ( LBRACK STRING RBRACK )?
		( LPAREN! ( aliasArg ( COMMA! aliasArg )* )? RPAREN! )?
		POINTTO ( ( JAVA )? IDENT | UNSPECIFIED | IGNORE )?
	|	"PUBLIC_INTERFACE"^ IDENT ( LPAREN! ( IDENT ( COMMA! IDENT )* )? RPAREN! )?
	|	"PUBLIC_PROPERTY"^ RO_RW IDENT POINTTO IDENT
		(	LBRACK INTEGER RBRACK
		|	/* without [n] the variable has no dimension: [0] */
			{
				astFactory.addASTChild(currentAST, node(LBRACK, "[", null));
				astFactory.addASTChild(currentAST, node(INTEGER, "0", null));
				astFactory.addASTChild(currentAST, node(RBRACK, "]", null));
			}
		)
	|	"PUBLIC_TABLE"^ IDENT POINTTO ( SESSIONTABLE )? IDENT
	;

aliasArg
	:	( LT )? ( IDENT | STRING ) ( GT )?
	;

startInsert
	{ Token name = null; }
	:	"STARTINSERT"^ s:STRING { name = LT(1); } n:insertName!
		{
			insertLib = #s;
			analyser.addInsertToValidate(name.getText(), name);
			astFactory.addASTChild(currentAST, expr(#n));
		}
	;

stopInsert!
	:	s:"STOPINSERT" f:insertName "TO"! l:INTEGER "TO"! c:INTEGER "TO"! n:insertName
		{
			if (insertLib != null) {
				analyser.traceInsert(#n, #l, #c, insertLib);
			}
			#stopInsert = #(#s, expr(#f), expr(#l), expr(#c), expr(#n));
		}
	;

insertName
	:	IDENT | INTEGER | REAL | STRING
	;

/* ----------------------------------------------------------- files and records */

/* OPEN [dict,] name [READONLY] [TO f] [SETTING s] */
openStatement
	:	"OPEN"^ exprNode ( COMMA! exprNode )? ( "READONLY" )?
		( "TO" f:IDENT { traceTarget(#f); } )?
		settingClause
	;

settingClause
	:	( "SETTING" s:name { traceTarget(#s); } )?
	;

/* READ rec FROM [f,] key ; READU adds [WAITING n]; READV rec FROM [f,] key, field; MATREAD a FROM ... */
readStatement
	:	(	( "READ"^ | "READU"^ | "READL"^ )
			r:exprNode { traceTarget(#r); } "FROM"! exprNode ( COMMA! exprNode )?
			( "WAITING" exprNode )?
			settingClause
		|	( "READV"^ | "READVU"^ )
			v:exprNode { traceTarget(#v); } "FROM"! exprNode COMMA! exprNode ( COMMA! exprNode )?
			settingClause
		|	( "MATREAD"^ | "MATREADU"^ )
			m:IDENT { #m.setType(ARRAY); analyser.traceVariableWriteStatement(#m); } "FROM"! exprNode ( COMMA! exprNode )?
			settingClause
		)
	;

/* WRITE rec ON|TO [f,] key ; WRITEV rec ON [f,] key, field ; MATWRITE a ON ... */
writeStatement
	:	(	( "WRITE"^ | "WRITEU"^ )
			exprNode ( "ON"! | "TO"! ) exprNode ( COMMA! exprNode )?
			settingClause
		|	( "WRITEV"^ | "WRITEVU"^ )
			exprNode ( "ON"! | "TO"! ) exprNode COMMA! exprNode ( COMMA! exprNode )?
			settingClause
		|	( "MATWRITE"^ | "MATWRITEU"^ )
			m:IDENT { #m.setType(ARRAY); traceRead(#m); } ( "ON"! | "TO"! ) exprNode ( COMMA! exprNode )?
			settingClause
		)
	;

deleteStatement
	:	(	"DELETE"^ exprNode ( COMMA! exprNode )? settingClause
		|	"DELETEU"^ exprNode ( COMMA! exprNode )? settingClause
		)
	;

releaseStatement
	:	"RELEASE"^ ( { !isEnd(LA(1)) }? exprNode ( COMMA! exprNode )? )?
	;

lockStatement
	:	"LOCK"^ exprNode
	|	"UNLOCK"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

/* SELECT [f] [TO list] [SETTING s] */
selectStatement
	:	"SELECT"^ ( f:IDENT { traceRead(#f); } )? ( "TO" l:exprNode { traceTarget(#l); } )? settingClause
	|	"SSELECT"^ ( g:IDENT { traceRead(#g); } )? ( "TO" m:exprNode { traceTarget(#m); } )?
	;

/* READNEXT id [, v] [FROM list] [SETTING s] */
readnextStatement
	:	"READNEXT"^ i:exprNode { traceTarget(#i); } ( COMMA! exprNode )?
		( "FROM" ( l:IDENT { traceRead(#l); } | INTEGER ) )?
		settingClause
	;

readlistStatement
	:	"READLIST"^ v:exprNode { traceTarget(#v); } ( "FROM" exprNode )? settingClause
	;

clearselectStatement
	:	"CLEARSELECT"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

clearfileStatement
	:	"CLEARFILE"^ f:IDENT { traceRead(#f); }
	;

closeStatement
	:	"CLOSE"^ f:IDENT { traceRead(#f); } ( COMMA! g:IDENT { traceRead(#g); } )*
	;

/* LOCATE x IN dyn<f,v> [, start] [BY seq] SETTING pos THEN|ELSE */
locateStatement
	:	"LOCATE"^ exprNode "IN" dynField[true, false]
		( COMMA exprNode )?
		( "BY" exprNode )?
		"SETTING" p:lhs[true] { traceTarget(#p); }
	;

/* the dynamic array and field of LOCATE ... IN, INS ... BEFORE and DEL: the variable or array element
   (in an EXPR when inExpr) followed by the field numbers */
dynField![boolean inExpr, boolean write]
	{ List<BasicAST> idx = new ArrayList<BasicAST>(); }
	:	v:variableRef[write] ( LT! a:dynExpr { idx.add(#a); } ( COMMA! b:dynExpr { idx.add(#b); } )* GT! )?
		{
			traceRead(#v);
			BasicAST first = inExpr ? expr(#v) : #v;
			BasicAST last = first;
			for (BasicAST x : idx) {
				last.setNextSibling(x);
				last = x;
			}
			#dynField = first;
		}
	;

/* LOCATE(x, dyn [, f [, v]]; pos [; seq]): the same tree as LOCATE x IN dyn<f,v> [BY seq] SETTING pos */
locateCall!
	{ Token first = LT(1); List<BasicAST> idx = new ArrayList<BasicAST>(); BasicAST order = null; }
	:	l:"LOCATE" LPAREN! x:exprNode COMMA! d:IDENT ( COMMA! i:dynExpr { idx.add(#i); } )*
		SEMI! p:lhs[true] ( SEMI! o:exprNode { order = #o; } )? RPAREN!
		{
			traceRead(#d);
			traceTarget(#p);
			BasicAST locate = #l;
			locate.addChild(#x);
			locate.addChild(node(LITERAL_IN, "IN", first));
			locate.addChild(expr(#d));
			for (BasicAST a : idx) {
				locate.addChild(a);
			}
			if (order != null) {
				locate.addChild(node(LITERAL_BY, "BY", first));
				locate.addChild(order);
			}
			locate.addChild(node(LITERAL_SETTING, "SETTING", first));
			locate.addChild(#p);
			#locateCall = locate;
		}
	;

/* EXECUTE cmd [CAPTURING v] [RETURNING|SETTING v] [PASSLIST e] [RTNLIST v] [PASSDATA e] [RTNDATA v] */
executeStatement
	:	( "EXECUTE"^ | x:"PERFORM"^ { #x.setType(LITERAL_EXECUTE); } | y:"EXEC"^ { #y.setType(LITERAL_EXECUTE); } )
		exprNode
		(	options { greedy = true; } :
			"CAPTURING" c:name { traceTarget(#c); }
		|	( "RETURNING" | "SETTING" ) r:name { traceTarget(#r); }
		|	"PASSLIST" exprNode
		|	"RTNLIST" l:exprNode { traceTarget(#l); }
		|	"PASSDATA" exprNode
		|	"RTNDATA" d:name { traceTarget(#d); }
		)*
	;

/* MAT a = e ; MAT a = MAT b */
matStatement
	:	"MAT"^ a:IDENT { #a.setType(ARRAY); analyser.traceVariableWriteStatement(#a); } EQ!
		(	"MAT" b:IDENT { #b.setType(ARRAY); traceRead(#b); }
		|	exprNode
		)
	;

/* DEL dyn<f,v,s> */
delStatement
	:	"DEL"^ dynField[false, true]
	;

/* INS x BEFORE dyn<f,v,s> */
insStatement
	:	"INS"^ exprNode "BEFORE" dynField[true, true]
	;

/* CONVERT a TO b IN c ; CHANGE a TO b IN c */
convertStatement
	:	( "CONVERT"^ | "CHANGE"^ ) exprNode "TO"! exprNode "IN" v:exprNode { traceTarget(#v); }
	;

removeStatement
	:	"REMOVE"^ v:IDENT { traceTarget(#v); } "FROM" r:IDENT { traceWrite(#r); traceRead(#r); } "SETTING" d:IDENT { traceTarget(#d); }
	;

findStatement
	:	( "FIND"^ | "FINDSTR"^ ) exprNode "IN"! exprNode ( COMMA! exprNode )?
		"SETTING"! a:IDENT { traceTarget(#a); } ( COMMA! b:IDENT { traceTarget(#b); } ( COMMA! c:IDENT { traceTarget(#c); } )? )?
	;

dataStatement
	:	"DATA"^ exprNode ( COMMA! exprNode )*
	;

/* INPUT v [, len] [:] */
inputStatement
	:	"INPUT"^ v:IDENT { traceTarget(#v); } ( COMMA exprNode )? ( COLON | UNDERSCORE )?
	|	"PROMPT"^ exprNode
	;

sleepStatement
	:	( "SLEEP"^ | "MSLEEP"^ | "NAP"^ ) ( { !isEnd(LA(1)) }? exprNode )?
	;

/* ON x GOSUB a, b ; ON x GOTO a, b */
onStatement
	{ int type = 0; }
	:	{ !isOnError() }?
		"ON"^ exprNode ( "GOSUB" | "GOTO" { type = 3; } | "GO" { type = 3; } ( "TO"! )? )
		l:labelRef { traceJump(#l, type); } ( COMMA! m:labelRef { traceJump(#m, type); } )*
	;

transStatement
	:	"TRANSTART"^ ( "SYNC" )? ( { !isEnd(LA(1)) }? exprNode )?
	|	"TRANSEND"^ ( { !isEnd(LA(1)) }? exprNode )?
	|	"TRANSABORT"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

precisionStatement
	:	"PRECISION"^ exprNode
	;

echoStatement
	:	"ECHO"^ ( "ON" | "OFF" | exprNode )
	;

chainStatement
	:	"CHAIN"^ exprNode
	;

headingStatement
	:	( "HEADING"^ | "FOOTING"^ ) exprNode
	|	( "HEADINGE"^ | "HEADINGN"^ ) ( "ON" exprRaw )? exprNode
	;

pageStatement
	:	"PAGE"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

printerStatement
	:	"PRINTER"^ ( "ON" | "OFF" | "RESET" | "CLOSE" ( options { greedy = true; } : "ON"! exprNode )? )
	;

osStatement
	:	"OSREAD"^ v:IDENT { traceTarget(#v); } "FROM"! exprNode
	|	"OSWRITE"^ exprNode ( "ON"! | "TO"! ) f:IDENT { traceRead(#f); }
	|	"OSDELETE"^ d:IDENT { traceRead(#d); }
	|	"OSOPEN"^ exprNode "TO"! ( "READONLY" | "WRITEONLY" )? o:IDENT { traceTarget(#o); }
	|	"OSCLOSE"^ c:IDENT { traceRead(#c); }
	|	"OSBREAD"^ v2:exprNode { traceTarget(#v2); } "FROM"! b:IDENT { traceRead(#b); } "AT" exprNode "LENGTH" exprNode
	|	"OSBWRITE"^ exprNode ( "ON"! | "TO"! ) w:IDENT { traceRead(#w); } ( "AT" exprNode )?
	;

/* FILELOCK f ; FILEUNLOCK f ; FLUSH f ; NOBUF f ; RECORDLOCKU f, key ; STATUS a FROM f ; SEEK f [, off [, rel]] ;
   OPENPATH path TO f [SETTING s] ; READBLK v FROM f, n ; WRITEBLK v ON f ; SELECTE [TO] list */
fileStatement
	:	( "FILELOCK"^ | "FILEUNLOCK"^ | "FLUSH"^ | "NOBUF"^ ) f:IDENT { traceRead(#f); }
	|	"RECORDLOCKU"^ exprNode ( COMMA! exprNode )?
	|	"STATUS"^ s:exprNode { traceTarget(#s); } "FROM"! exprNode
	|	"SEEK"^ exprNode ( COMMA exprNode ( COMMA exprNode )? )?
	|	"OPENPATH"^ exprNode ( "TO" p:IDENT { traceTarget(#p); } )? settingClause
	|	"READBLK"^ r:exprNode { traceTarget(#r); } "FROM"! exprNode COMMA! exprNode
	|	"WRITEBLK"^ exprNode ( "ON"! | "TO"! ) exprNode
	|	"SELECTE"^ ( "TO" t:exprNode { traceTarget(#t); } | l:IDENT { traceTarget(#l); } )? settingClause
	;

/* MATBUILD v FROM a [, start [, end]] [USING d] ; MATPARSE a [, start [, end]] FROM v [USING d] [SETTING s] */
matbuildStatement
	:	"MATBUILD"^ v:exprNode { traceTarget(#v); } "FROM"! a:IDENT { #a.setType(ARRAY); traceRead(#a); }
		( COMMA! exprNode ( COMMA! exprNode )? )? ( "USING" exprNode )?
	|	"MATPARSE"^ m:IDENT { #m.setType(ARRAY); analyser.traceVariableWriteStatement(#m); }
		( COMMA! exprNode ( COMMA! exprNode )? )? "FROM" exprNode ( "USING"! exprNode )? settingClause
	;

/* OPENSEQ path TO f ; READSEQ v FROM f ; WRITESEQ v [APPEND] TO f ; CLOSESEQ f ; WEOFSEQ f */
seqStatement
	:	"OPENSEQ"^ exprNode ( COMMA! exprNode )? ( "READONLY" )? "TO" f:IDENT { traceTarget(#f); }
	|	"READSEQ"^ v:exprNode { traceTarget(#v); } "FROM"! exprNode
	|	( "WRITESEQ"^ | "WRITESEQF"^ ) exprNode ( "APPEND" )? ( "ON"! | "TO"! ) exprNode
	|	"CLOSESEQ"^ c:IDENT { traceRead(#c); }
	|	"WEOFSEQ"^ exprNode
	;

/* GET v [, length] [SETTING count] FROM channel [UNTIL terminators] [RETURNING term] [WAITING seconds] */
getStatement
	:	( "GET"^ | "GETX"^ ) v:variableRef[true] ( COMMA exprNode )? ( "SETTING" exprNode )?
		"FROM" c:IDENT { traceRead(#c); }
		( "UNTIL" exprNode )? ( "RETURNING" exprNode )? ( "WAITING" exprNode )?
	;

/* GETLIST name [TO v] [SETTING s] */
getlistStatement
	:	"GETLIST"^ exprNode ( "TO" v:IDENT { traceTarget(#v); } )? settingClause
	|	"WRITELIST"^ exprNode ( "ON"! | "TO"! ) exprNode settingClause
	;

/* FORMLIST dyn [TO list] ; DELETELIST name */
listStatement
	:	"FORMLIST"^ exprNode ( "TO" v:IDENT { traceTarget(#v); } )?
	|	"DELETELIST"^ exprNode
	;

/* HUSH ON|OFF|e ; BREAK [ON|OFF|e] ; RANDOMIZE [e] ; INPUTNULL e ; ENTER name ; PRINTERR list */
terminalStatement
	:	"HUSH"^ ( "ON" | "OFF" | exprNode )
	|	"BREAK"^ ( { !isEnd(LA(1)) }? ( "ON" | "OFF" | exprNode ) )?
	|	"RANDOMIZE"^ ( { !isEnd(LA(1)) }? exprNode )?
	|	"INPUTNULL"^ exprNode
	|	"ENTER"^ ( AT exprNode
		/* ENTER NAME: the program name, built as ENTER @"NAME" */
		| e:IDENT! { astFactory.addASTChild(currentAST, node(AT, "@", e)); astFactory.addASTChild(currentAST, expr(node(STRING, e.getText(), e))); } )
	|	"PRINTERR"^ ( "ON" addExpr )? printList
	|	( "OUT"^ | "PAUSE"^ ) exprNode
	|	"INPUTCLEAR"
	;

/* TIMEOUT f, seconds */
timeoutStatement
	:	"TIMEOUT"^ f:IDENT { traceRead(#f); } COMMA! exprNode
	;

wakeStatement
	:	"WAKE"^ exprNode
	;

/* SETINDEX name [, index [, index]] [ON f] */
setindexStatement
	:	"SETINDEX"^ exprNode ( COMMA exprNode ( COMMA exprNode )? )? ( options { greedy = true; } : "ON" f:IDENT { traceRead(#f); } )?
	;

/* TRIM string [, characters [, options]], the operands may stand in parentheses */
trimStatement
	:	"TRIM"^
		(	( LPAREN exprNode COMMA )=> LPAREN! trimArgs RPAREN!
		|	trimArgs
		)
	;

trimArgs
	:	exprNode ( COMMA exprNode ( COMMA exprNode )? )?
	;

/* DEFC type name(argtype, ...) ; DEFCE [type] name(argtype, ...): the argument types as expressions */
defcStatement
	:	"DEFC"^ IDENT IDENT ( LPAREN! ( defcArg ( COMMA! defcArg )* )? RPAREN! )?
	|	"DEFCE"^ ( ( IDENT IDENT )=> IDENT! )? IDENT ( LPAREN! ( defcArg ( COMMA! defcArg )* )? RPAREN! )?
	;

defcArg!
	:	t:IDENT { #defcArg = expr(#t); }
	;

triggerStatement
	:	"TRIGGERSTART"
	|	"TRIGGERSTOP"
	;

/* #ifdef name ; #ifndef name ; #else ; #endif */
ifdefStatement
	:	IFDEF^ IDENT
	|	IFNDEF^ IDENT
	|	DEFELSE
	|	DEFENDIF
	;

/* TTYGET v, mode ; TTYSET v, mode */
ttyStatement
	:	( "TTYGET"^ | "TTYSET"^ ) v:IDENT { traceTarget(#v); } COMMA! exprNode
	;

/* READT [UNIT n] v [FROM n] ; WRITET [UNIT n] e [ON n] ; REWIND [ON|UNIT n] ; WEOF [ON|UNIT n] */
tapeStatement
	:	"READT"^ ( "UNIT" exprNode )? r:exprNode { traceTarget(#r); } ( "FROM"! exprNode )?
	|	"WRITET"^ ( "UNIT" exprNode )? exprNode ( options { greedy = true; } : ( "ON"! | "TO"! ) exprNode )?
	|	"REWIND"^ ( options { greedy = true; } : ( "ON" | "UNIT" ) exprRaw )? ( { !isEnd(LA(1)) }? exprNode )?
	|	"WEOF"^ ( options { greedy = true; } : ( "ON" | "UNIT" ) exprNode )? ( { !isEnd(LA(1)) }? exprNode )?
	;

/* CONTEXTSTORE [e] ; CONTEXTRESTORE [e] ; CONTEXTSAVE file ; CONTEXTLOAD file */
contextStatement
	:	( "CONTEXTSTORE"^ | "CONTEXTRESTORE"^ ) ( { !isEnd(LA(1)) }? exprNode )?
	|	( "CONTEXTSAVE"^ | "CONTEXTLOAD"^ ) exprNode
	;

/* JMSGETCONTEXT e TO ctx ; JMSGETSESSION ctx WITH conn TO session ; JMSGETQUEUE ctx WITH session, name TO queue */
jmsStatement
	:	"JMSGETCONTEXT"^ exprNode "TO" c:IDENT { traceTarget(#c); }
	|	"JMSGETSESSION"^ exprNode "WITH" exprNode "TO" s:IDENT { traceTarget(#s); }
	|	"JMSGETQUEUE"^ exprNode "WITH" exprNode COMMA exprNode "TO" q:IDENT { traceTarget(#q); }
	;

/* CALLJ class, method, param [SETTING ret] */
calljStatement
	:	"CALLJ"^ exprNode COMMA! exprNode COMMA! exprNode ( "SETTING" r:IDENT { traceTarget(#r); } )?
	;

/* TRACE e [, severity] ; RTNDATA e ; COLLECTDATA v */
traceStatement
	:	"TRACE"^ exprNode ( COMMA! exprNode )?
	|	"RTNDATA"^ exprNode
	|	"COLLECTDATA"^ c:IDENT { traceTarget(#c); }
	;

/* CREATE f ; DELETESEQ path [, name] [SETTING s] ; OPENDEV device [spoolvar] [READONLY] TO f ;
   READXML rec FROM [f,] key [SETTING s] */
createStatement
	:	"CREATE"^ c:IDENT { traceRead(#c); }
	|	"DELETESEQ"^ exprNode ( COMMA! exprNode )? settingClause
	|	"OPENDEV"^ exprNode ( s:IDENT { traceTarget(#s); } )? ( "READONLY" )? "TO" f:IDENT { traceTarget(#f); }
	|	"READXML"^ r:exprNode { traceTarget(#r); } "FROM"! exprNode ( COMMA! exprNode )? settingClause
	;

/* statements without operands, or with an optional expression */
simpleStatement
	:	"NULL"
	|	"DEBUG"
	|	"CLEAR"
	|	"CONTINUE"
	|	"CLEARDATA"
	|	"CLEARINPUT"
	|	"CLEARCOMMON"
	|	"EXIT"^ ( { !isEnd(LA(1)) }? exprNode )?
	|	"STOP"^ ( { !isEnd(LA(1)) }? exprNode )?
	|	"ABORT"^ ( { !isEnd(LA(1)) }? exprNode ( COMMA! exprNode )* )?
	;

/*
 * ------------------------------------------------------------------ expressions
 */

/** one expression wrapped in an EXPR node */
exprNode!
	:	e:exprRaw { #exprNode = expr(#e); }
	;

exprRaw
	:	logicalExpr
	;

logicalExpr!
	:	l:relExpr { #logicalExpr = #l; }
		(	options { greedy = true; } :
			o:logicalOp r:relExpr { #logicalExpr = make(#o, #logicalExpr, #r); }
		)*
	;

logicalOp
	:	OR | AND | "OR" | "AND"
	;

relExpr!
	:	l:concatExpr { #relExpr = #l; }
		(	options { greedy = true; } :
			o:relOp r:concatExpr { #relExpr = relation(#o, #relExpr, #r); }
		)*
	;

relOp
	:	EQ | NE | LT | GT | LE | GE
	|	"EQ" | "NE" | "LT" | "GT" | "LE" | "GE" | "MATCH" | "MATCHES"
	;

concatExpr!
	:	l:addExpr { #concatExpr = #l; }
		(	options { greedy = true; } :
			{ !isEnd(LA(2)) }? o:concatOp r:addExpr
			{ #o.setType(COLON); #concatExpr = make(#o, #concatExpr, #r); }
		)*
	;

concatOp
	:	COLON | "CAT"
	;

addExpr!
	:	l:mulExpr { #addExpr = #l; }
		(	options { greedy = true; } :
			o:addOp r:mulExpr { #addExpr = make(#o, #addExpr, #r); }
		)*
	;

addOp
	:	PLUS | MINUS
	;

mulExpr!
	:	l:unaryExpr { #mulExpr = #l; }
		(	options { greedy = true; } :
			o:mulOp r:unaryExpr { #mulExpr = make(#o, #mulExpr, #r); }
		)*
	;

mulOp
	:	MULT | DIV
	;

/* a sign applies to the whole power: -a ^ 2 is -(a ^ 2) */
unaryExpr!
	:	m:MINUS u:unaryExpr { #m.setType(UNARY_MINUS); #unaryExpr = #(#m, #u); }
	|	PLUS v:unaryExpr { #unaryExpr = #v; }
	|	p:powExpr { #unaryExpr = #p; }
	;

powExpr!
	:	l:postfixExpr { #powExpr = #l; }
		(	options { greedy = true; } :
			o:POWER r:powOperand { #powExpr = make(#o, #powExpr, #r); }
		)*
	;

powOperand!
	:	m:MINUS u:powOperand { #m.setType(UNARY_MINUS); #powOperand = #(#m, #u); }
	|	p:postfixExpr { #powOperand = #p; }
	;

/* x[p,l]: substring; x[l], the last l characters, is x[-l,l] */
postfixExpr!
	{ Token first = LT(1); BasicAST len = null; }
	:	p:primary { #postfixExpr = #p; }
		(	options { greedy = true; } :
			LBRACK a:exprNode ( COMMA! b:exprNode { len = #b; } )? RBRACK!
			{
				BasicAST br = node(BasicTokenTypes.LBRACK, "[", first);
				if (len == null) {
					BasicAST minus = node(UNARY_MINUS, "-", first);
					minus.setFirstChild(astFactory.dupTree(#a.getFirstChild()));
					len = #a;
					#a = expr(minus);
				}
				#postfixExpr = #(br, expr(#postfixExpr), #a, len);
				len = null;
			}
		)*
	;

primary!
	{ Token first = LT(1); List<BasicAST> args = new ArrayList<BasicAST>(); }
	:	i:INTEGER { #primary = #i; }
	|	r:REAL { #primary = #r; }
	|	s:STRING { analyser.traceConstString(escaped(#s.getText())); #primary = #s; }
	|	LPAREN e:exprRaw RPAREN { #primary = expr(#e); }
	|	{ LA(2) == LPAREN }? at:AT LPAREN! ( x:exprNode { args.add(#x); } ( ( COMMA! | SEMI! ) y:exprNode { args.add(#y); } )* )? RPAREN!
		{
			BasicAST f = node(FUNCTION, "@", first);
			for (BasicAST a : args) {
				f.addChild(a);
			}
			#primary = f;
		}
	|	a2:AT n2:IDENT { #a2.setNextSibling(#n2); #primary = #a2; }
	|	"IF" c:exprRaw "THEN" t:exprRaw "ELSE" f2:exprRaw
		{ #primary = #(node(LITERAL_IF, "IF", first), #c, #t, #f2); }
	|	k:keywordFunction LPAREN! ( x2:exprNode { args.add(#x2); } ( ( COMMA! | SEMI! ) y2:exprNode { args.add(#y2); } )* )? RPAREN!
		{
			traceArgs(args);
			BasicAST f = node(FUNCTION, first.getText(), first);
			for (BasicAST a : args) {
				f.addChild(a);
			}
			#primary = f;
		}
	|	v:variable { #primary = #v; }
	;

/* keywords that are also functions */
keywordFunction
	:	{ LA(2) == LPAREN }?
		( "TRIM" | "STATUS" | "CHANGE" | "CONVERT" | "DELETE" | "REMOVE" | "LENGTH" | "SEEK"
		| "JMSGETCONTEXT" | "JMSGETSESSION" | "JMSGETQUEUE" )
	;

/* a name, a function call or array element, and its dynamic array fields; the last argument of
   INSERT(x, a, v, s; e) and the like may follow a ';' */
variable!
	{ Token first = LT(1); List<BasicAST> args = new ArrayList<BasicAST>(); boolean call = false; BasicAST base = null; }
	:	n:name
		(	options { greedy = true; } :
			LPAREN! { call = true; } ( x:exprNode { args.add(#x); } ( ( COMMA! | SEMI! ) y:exprNode { args.add(#y); } )* )? RPAREN!
		)?
		{
			base = #n;
			if (call && isFunction(#n.getText())) {
				#n.setType(FUNCTION);
				traceArgs(args);
				if (inputState.guessing == 0) {
					analyser.traceFunctionUsed(#n, args.size());
					analyser.checkForDeprecation(#n.getText(), args.size(), #n.getLine(), #n.getColumn());
				}
			} else {
				if (call) {
					#n.setType(ARRAY);
				}
				traceRead(#n);
			}
			for (BasicAST a : args) {
				#n.addChild(a);
			}
			#variable = base;
		}
		(	options { greedy = true; } :
			( LT dynExpr ( COMMA dynExpr )* GT )=>
			LT! d:dynIndex[base, true] GT! { #variable = #d; }
		)?
	;
