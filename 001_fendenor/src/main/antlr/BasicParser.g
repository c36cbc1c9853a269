header {
package com.fendenor.tafj.basic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fendenor.tafj.basic.intern.ExprType;
}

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
	importVocab = Basic;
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

	private void traceRead(BasicAST v) {
		if (inputState.guessing == 0) {
			analyser.traceVariableRead(v);
		}
	}

	private void traceWrite(BasicAST v) throws RecognitionException {
		if (inputState.guessing == 0) {
			analyser.traceVariableWrite(v);
		}
	}

	/** a variable a statement writes to (READ ... , OPEN ... TO, SETTING ...) */
	private void traceTarget(BasicAST v) throws RecognitionException {
		if (v != null && (v.getType() == IDENT || v.getType() == ARRAY)) {
			analyser.traceVariableWriteStatement(v);
		} else if (v != null && v.getType() == EXPR && v.getFirstChild() != null
			&& (v.getFirstChild().getType() == IDENT || v.getFirstChild().getType() == ARRAY)) {
			analyser.traceVariableWriteStatement((BasicAST) v.getFirstChild());
		}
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

	private int countChildren(BasicAST n) {
		int c = 0;
		for (antlr.collections.AST a = n.getFirstChild(); a != null; a = a.getNextSibling()) {
			c++;
		}
		return c;
	}
}

/*
 * ------------------------------------------------------------------ entry points
 */

program
	:	( EOL! | SEMI! )*
		( ( COMMENT | COMMENT_INLINE ) ( EOL! | SEMI! )* )*
		( programHeader ( EOL! | SEMI! )* )?
		statementList
		( endProgram )?
		EOF!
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
	:	( options { greedy = true; } : EOL! | SEMI! | COMMENT | COMMENT_INLINE | label | stmt )*
	;

label
	:	l:IDENT COLON!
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
	:	{ LA(1) == LITERAL_ON && "ERROR".equals(LT(2).getText()) }?
		o:"ON"^ IDENT! { #o.setType(ON_ERROR); } clauseBody
	;

/*
 * ------------------------------------------------------------------ statements
 */

stmt
	:	assignment
	|	ifStatement
	|	loopStatement
	|	forStatement
	|	nextStatement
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
	|	startInsert
	|	stopInsert
	|	openStatement
	|	readStatement
	|	writeStatement
	|	deleteStatement
	|	selectStatement
	|	readnextStatement
	|	locateStatement
	|	executeStatement
	|	releaseStatement
	|	matStatement
	|	closeStatement
	|	clearfileStatement
	|	delStatement
	|	insStatement
	|	convertStatement
	|	dataStatement
	|	inputStatement
	|	sleepStatement
	|	onStatement
	|	simpleStatement
	|	lockStatement
	|	transStatement
	|	clearselectStatement
	|	readlistStatement
	|	removeStatement
	|	findStatement
	|	precisionStatement
	|	echoStatement
	|	chainStatement
	|	headingStatement
	|	pageStatement
	|	printerStatement
	|	osStatement
	|	seqStatement
	;

/* x = e, x += e ..., x<a,b> = e, x[p,l] = e, a(i) = e */
assignment!
	{ Token first = LT(1); boolean substring = false; }
	:	l:lhs[true] ( LBRACK p:exprNode COMMA! n:exprNode RBRACK! { substring = true; } )?
		o:assignOp r:exprRaw
		{
			BasicAST lhs = #l;
			BasicAST rhs = #r;
			if (substring) {
				lhs = expr(#(node(LBRACK, "[", first), expr(lhs), #p, #n));
				rhs = expr(rhs);
			}
			if (#o.getType() == EQ) {
				#o.setType(ASSIGN);
			}
			BasicAST assign = make(#o, lhs, rhs);
			BasicAST e = node(EXPR, "EXPR", first);
			e.setFirstChild(assign);
			#assignment = #(node(EXPR_ASSIGN, "EXPR_ASSIGN", first), e);
		}
	;

assignOp
	:	EQ | PLUS_ASSIGN | MINUS_ASSIGN | COLON_ASSIGN | MULT_ASSIGN | DIV_ASSIGN
	;

/** a variable, an array element or a dynamic array field being written (assign true) or used in place */
lhs![boolean assign]
	{ List<BasicAST> args = new ArrayList<BasicAST>(); boolean call = false; BasicAST base = null; }
	:	n:IDENT
		(	LPAREN! { call = true; } ( a:exprNode { args.add(#a); } ( COMMA! b:exprNode { args.add(#b); } )* )? RPAREN!
		)?
		{
			base = #n;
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
			#lhs = base;
		}
		(	LT! d:dynIndex[base, !assign] GT!
			{ traceRead(base); #lhs = #d; }
		)?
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

/* FOR i = a TO b [STEP c] [WHILE|UNTIL cond]; the body and NEXT follow as siblings */
forStatement
	:	"FOR"^ v:lhs[true] EQ! exprNode "TO" exprNode ( "STEP" exprNode )?
		( ( "WHILE" | "UNTIL" ) condition )?
	;

nextStatement
	:	"NEXT" ( options { greedy = true; } : v:IDENT { traceRead(#v); } )?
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
	:	a:IDENT { #a.setType(LABEL); }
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

/* COMMON [/name/] a, b(10) */
commonStatement
	{ String area = ""; }
	:	"COMMON"^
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
		{ analyser.traceFunctionDefine(#f, #f.getText(), TYPE_VAR); }
	;

startInsert
	:	"STARTINSERT"^ s:STRING n:insertName!
		{ insertLib = #s; astFactory.addASTChild(currentAST, expr(#n)); }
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
		onErrThenElse
	;

settingClause
	:	( "SETTING" s:IDENT { traceTarget(#s); } )?
	;

/* READ rec FROM [f,] key ; READU adds [WAITING n]; READV rec FROM [f,] key, field; MATREAD a FROM ... */
readStatement
	:	(	( "READ"^ | "READU"^ | "READL"^ )
			r:exprNode { traceTarget(#r); } "FROM"! exprNode ( COMMA! exprNode )?
			( "WAITING" exprNode )?
			settingClause
			onErrLockThenElse
		|	( "READV"^ | "READVU"^ )
			v:exprNode { traceTarget(#v); } "FROM"! exprNode COMMA! exprNode ( COMMA! exprNode )?
			settingClause
			onErrLockThenElse
		|	( "MATREAD"^ | "MATREADU"^ )
			m:IDENT { #m.setType(ARRAY); analyser.traceVariableWriteStatement(#m); } "FROM"! exprNode ( COMMA! exprNode )?
			settingClause
			onErrLockThenElse
		)
	;

/* WRITE rec ON|TO [f,] key ; WRITEV rec ON [f,] key, field ; MATWRITE a ON ... */
writeStatement
	:	(	( "WRITE"^ | "WRITEU"^ )
			exprNode ( "ON"! | "TO"! ) exprNode ( COMMA! exprNode )?
			settingClause onErrThenElse
		|	( "WRITEV"^ | "WRITEVU"^ )
			exprNode ( "ON"! | "TO"! ) exprNode COMMA! exprNode ( COMMA! exprNode )?
			settingClause onErrThenElse
		|	( "MATWRITE"^ | "MATWRITEU"^ )
			m:IDENT { #m.setType(ARRAY); traceRead(#m); } ( "ON"! | "TO"! ) exprNode ( COMMA! exprNode )?
			settingClause onErrThenElse
		)
	;

deleteStatement
	:	(	"DELETE"^ exprNode ( COMMA! exprNode )? settingClause onErrThenElse
		|	"DELETEU"^ exprNode ( COMMA! exprNode )? settingClause onErrLockThenElse
		)
	;

releaseStatement
	:	"RELEASE"^ ( { !isEnd(LA(1)) }? exprNode ( COMMA! exprNode )? )? onErrThenElse
	;

lockStatement
	:	"LOCK"^ exprNode thenElse
	|	"UNLOCK"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

/* SELECT [f] [TO list] [SETTING s] */
selectStatement
	:	"SELECT"^ ( f:IDENT { traceRead(#f); } )? ( "TO" exprNode )? settingClause onErrThenElse
	|	"SSELECT"^ ( g:IDENT { traceRead(#g); } )? ( "TO" exprNode )? onErrThenElse
	;

/* READNEXT id [, v] [FROM list] [SETTING s] */
readnextStatement
	:	"READNEXT"^ i:exprNode { traceTarget(#i); } ( COMMA! exprNode )?
		( "FROM" ( l:IDENT { traceRead(#l); } | INTEGER ) )?
		settingClause
		thenElse
	;

readlistStatement
	:	"READLIST"^ v:exprNode { traceTarget(#v); } ( "FROM" exprNode )? settingClause thenElse
	;

clearselectStatement
	:	"CLEARSELECT"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

clearfileStatement
	:	"CLEARFILE"^ f:IDENT { traceRead(#f); } onErrLockThenElse
	;

closeStatement
	:	"CLOSE"^ f:IDENT { traceRead(#f); } ( COMMA! g:IDENT { traceRead(#g); } )*
	;

/* LOCATE x IN dyn<f,v> [, start] [BY seq] SETTING pos THEN|ELSE */
locateStatement
	:	"LOCATE"^ exprNode "IN" d:IDENT! { BasicAST dyn = (BasicAST) astFactory.create(d); traceRead(dyn); astFactory.addASTChild(currentAST, expr(dyn)); }
		( LT! dynExpr ( COMMA! dynExpr )* GT! )?
		( COMMA exprNode )?
		( "BY" exprNode )?
		"SETTING" p:lhs[true] { traceTarget(#p); }
		thenElse
	;

/* EXECUTE cmd [CAPTURING v] [RETURNING|SETTING v] [PASSLIST e] [RTNLIST v] [PASSDATA e] [RTNDATA v] */
executeStatement
	:	( "EXECUTE"^ | x:"PERFORM"^ { #x.setType(LITERAL_EXECUTE); } | y:"EXEC"^ { #y.setType(LITERAL_EXECUTE); } )
		exprNode
		(	"CAPTURING" c:IDENT { traceTarget(#c); }
		|	( "RETURNING" | "SETTING" ) r:IDENT { traceTarget(#r); }
		|	"PASSLIST" exprNode
		|	"RTNLIST" exprNode
		|	"PASSDATA" exprNode
		|	"RTNDATA" d:IDENT { traceTarget(#d); }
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
	:	"DEL"^ v:IDENT { traceWrite(#v); traceRead(#v); } LT! dynExpr ( COMMA! dynExpr )* GT!
	;

/* INS x BEFORE dyn<f,v,s> */
insStatement
	:	"INS"^ exprNode "BEFORE" d:IDENT! { BasicAST dyn = (BasicAST) astFactory.create(d); traceWrite(dyn); traceRead(dyn); astFactory.addASTChild(currentAST, expr(dyn)); }
		LT! dynExpr ( COMMA! dynExpr )* GT!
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
		thenElse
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
	:	{ LA(1) == LITERAL_ON && !"ERROR".equals(LT(2).getText()) }?
		"ON"^ exprNode ( "GOSUB" | "GOTO" { type = 3; } | "GO" { type = 3; } ( "TO"! )? )
		l:labelRef { traceJump(#l, type); } ( COMMA! m:labelRef { traceJump(#m, type); } )*
	;

transStatement
	:	"TRANSTART"^ ( "SYNC" )? ( { !isEnd(LA(1)) }? exprNode )? thenElse
	|	"TRANSEND"^ ( { !isEnd(LA(1)) }? exprNode )? thenElse
	|	"TRANSABORT"^ ( { !isEnd(LA(1)) }? exprNode )? thenElse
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
	;

pageStatement
	:	"PAGE"^ ( { !isEnd(LA(1)) }? exprNode )?
	;

printerStatement
	:	"PRINTER"^ ( "ON" | "OFF" | "CLOSE" )
	;

osStatement
	:	"OSREAD"^ v:IDENT { traceTarget(#v); } "FROM"! exprNode onErrThenElse
	|	"OSWRITE"^ exprNode ( "ON"! | "TO"! ) f:IDENT { traceRead(#f); } onErrThenElse
	|	"OSDELETE"^ exprNode onErrThenElse
	;

/* OPENSEQ path TO f ; READSEQ v FROM f ; WRITESEQ v [APPEND] TO f ; CLOSESEQ f ; WEOFSEQ f */
seqStatement
	:	"OPENSEQ"^ exprNode ( COMMA! exprNode )? ( "READONLY" )? "TO" f:IDENT { traceTarget(#f); } onErrLockThenElse
	|	"READSEQ"^ v:exprNode { traceTarget(#v); } "FROM"! exprNode thenElse
	|	"WRITESEQ"^ exprNode ( "APPEND" )? ( "ON"! | "TO"! ) exprNode thenElse
	|	"CLOSESEQ"^ c:IDENT { traceRead(#c); }
	|	"WEOFSEQ"^ exprNode thenElse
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
		(	o:logicalOp r:relExpr { #logicalExpr = make(#o, #logicalExpr, #r); }
		)*
	;

logicalOp
	:	OR | AND | "OR" | "AND"
	;

relExpr!
	:	l:concatExpr { #relExpr = #l; }
		(	o:relOp r:concatExpr { #relExpr = relation(#o, #relExpr, #r); }
		)*
	;

relOp
	:	EQ | NE | LT | GT | LE | GE
	|	"EQ" | "NE" | "LT" | "GT" | "LE" | "GE" | "MATCH" | "MATCHES"
	;

concatExpr!
	:	l:addExpr { #concatExpr = #l; }
		(	{ !isEnd(LA(2)) }? o:concatOp r:addExpr
			{ #o.setType(COLON); #concatExpr = make(#o, #concatExpr, #r); }
		)*
	;

concatOp
	:	COLON | "CAT"
	;

addExpr!
	:	l:mulExpr { #addExpr = #l; }
		(	o:addOp r:mulExpr { #addExpr = make(#o, #addExpr, #r); }
		)*
	;

addOp
	:	PLUS | MINUS
	;

mulExpr!
	:	l:powExpr { #mulExpr = #l; }
		(	o:mulOp r:powExpr { #mulExpr = make(#o, #mulExpr, #r); }
		)*
	;

mulOp
	:	MULT | DIV
	;

powExpr!
	:	l:unaryExpr { #powExpr = #l; }
		(	o:POWER r:unaryExpr { #powExpr = make(#o, #powExpr, #r); }
		)*
	;

unaryExpr!
	:	m:MINUS u:unaryExpr { #m.setType(UNARY_MINUS); #unaryExpr = #(#m, #u); }
	|	PLUS v:unaryExpr { #unaryExpr = #v; }
	|	p:postfixExpr { #unaryExpr = #p; }
	;

/* x[p,l]: substring */
postfixExpr!
	{ Token first = LT(1); }
	:	p:primary { #postfixExpr = #p; }
		(	LBRACK a:exprNode COMMA! b:exprNode RBRACK!
			{ #postfixExpr = #(node(LBRACK, "[", first), expr(#postfixExpr), #a, #b); }
		)*
	;

primary!
	{ Token first = LT(1); List<BasicAST> args = new ArrayList<BasicAST>(); }
	:	i:INTEGER { #primary = #i; }
	|	r:REAL { #primary = #r; }
	|	s:STRING { analyser.traceConstString(escaped(#s.getText())); #primary = #s; }
	|	LPAREN e:exprRaw RPAREN { #primary = expr(#e); }
	|	{ LA(2) == LPAREN }? at:AT LPAREN! ( x:exprNode { args.add(#x); } ( COMMA! y:exprNode { args.add(#y); } )* )? RPAREN!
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
	|	k:keywordFunction LPAREN! ( x2:exprNode { args.add(#x2); } ( COMMA! y2:exprNode { args.add(#y2); } )* )? RPAREN!
		{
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
		( "TRIM" | "STATUS" | "CHANGE" | "CONVERT" | "DELETE" | "REMOVE" | "LENGTH" | "SEEK" )
	;

/* a name, a function call or array element, and its dynamic array fields */
variable!
	{ Token first = LT(1); List<BasicAST> args = new ArrayList<BasicAST>(); boolean call = false; BasicAST base; }
	:	n:IDENT
		(	LPAREN! { call = true; } ( x:exprNode { args.add(#x); } ( COMMA! y:exprNode { args.add(#y); } )* )? RPAREN!
		)?
		{
			base = #n;
			if (call && isFunction(#n.getText())) {
				#n.setType(FUNCTION);
				if (inputState.guessing == 0) {
					analyser.traceFunctionUsed(#n, args.size());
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
