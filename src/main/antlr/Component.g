header {
package com.fendenor.tafj.basic;
}

/*
 * Lexer and parser of the .component definitions on the grammar path of the compiler
 * (temn.tafj.compiler.use.old.component.parser=false): ComponentPreCompiler and
 * ComponentIntrospector parse with them and ComponentTreeWalker walks the tree. The tokens
 * section fixes the token numbers: they must stay equal to ComponentParserTokenTypes and the
 * walker's _tokenNames, so the list is in that order.
 *
 *   [package name;] [import name[.*];]...
 *   component Module.Name [implements Name, ...] metamodelVersion 1.0
 *   <scope> constant NAME = value
 *   <scope> method name (IN a : string, OUT b) [implements Name] { jBC: ROUTINE }
 *   <scope> interface name (IN a, ...)
 *   <scope> property [readonly] name : string { jBC: INSERT -> VARIABLE }
 *   <scope> table name { t24: TABLE fields: { FIELD = 1, ... } }
 * where <scope> is private, public, protected or module.
 */
class ComponentLexer extends Lexer;
options {
	exportVocab = Component;
	k = 2;
	charVocabulary = '\u0000'..'\uFFFE';
	testLiterals = false;
}

tokens {
	META_CLAUSE;
	METHODBLOCK;
	METHODBLOCKTABLE;
	STMTS;
	CONST_STMT;
	METHOD_STMT;
	PROPERTY_STMT;
	TABLE_STMT;
	TABLEBLOCK;
	TABLEFIELD;
	PACKAGE_DEF;
	IMPLEMENTS_CLAUSE;
	PARAMETERS;
	PARAMETER_DEF;
	IMPORT;
	INTERFACE_STMT;
	"package";
	SEMI;
	"import";
	"component";
	"implements";
	COMMA;
	"metamodelVersion";
	NUM_DOUBLE;
	NUM_INT;
	"interface";
	IDENT;
	LPAREN;
	RPAREN;
	"constant";
	ASSIGN;
	"property";
	"readonly";
	COLON;
	LCURLY;
	"jBC";
	ARROW;
	RCURLY;
	"table";
	"method";
	"t24";
	"IN";
	"OUT";
	"INOUT";
	"fields";
	"string";
	"decimal";
	"long";
	DOT;
	STAR;
	"private";
	"public";
	"protected";
	"module";
	CHAR_LITERAL;
	STRING_LITERAL;
	NUM_FLOAT;
	NUM_LONG;
	QUESTION;
	LBRACK;
	RBRACK;
	EQUAL;
	LNOT;
	BNOT;
	NOT_EQUAL;
	DIV;
	DIV_ASSIGN;
	PLUS;
	PLUS_ASSIGN;
	INC;
	MINUS;
	MINUS_ASSIGN;
	DEC;
	STAR_ASSIGN;
	MOD;
	MOD_ASSIGN;
	SR;
	SR_ASSIGN;
	BSR;
	BSR_ASSIGN;
	GE;
	GT;
	SL;
	SL_ASSIGN;
	LE;
	LT;
	BXOR;
	BXOR_ASSIGN;
	BOR;
	BOR_ASSIGN;
	LOR;
	BAND;
	BAND_ASSIGN;
	LAND;
	WS;
	SL_COMMENT;
	ML_COMMENT;
	ESC;
	HEX_DIGIT;
	EXPONENT;
	FLOAT_SUFFIX;
}

SEMI		:	';' ;
COMMA		:	',' ;
LPAREN		:	'(' ;
RPAREN		:	')' ;
ASSIGN		:	'=' ;
COLON		:	':' ;
LCURLY		:	'{' ;
RCURLY		:	'}' ;
STAR		:	'*' ;
ARROW		:	"->" ;

WS
	:	( ' ' | '\t' | '\f' | '\r' ( options { generateAmbigWarnings = false; } : '\n' )? { newline(); } | '\n' { newline(); } )+
		{ $setType(Token.SKIP); }
	;

SL_COMMENT
	:	"//" ( ~( '\n' | '\r' ) )*
		{ $setType(Token.SKIP); }
	;

/* a line starting with # is a comment too */
HASH_COMMENT
	:	'#' ( ~( '\n' | '\r' ) )*
		{ $setType(Token.SKIP); }
	;

ML_COMMENT
	:	"/*"
		(	options { generateAmbigWarnings = false; } :
			{ LA(2) != '/' }? '*'
		|	'\r' ( options { generateAmbigWarnings = false; } : '\n' )? { newline(); }
		|	'\n' { newline(); }
		|	~( '*' | '\r' | '\n' )
		)*
		"*/"
		{ $setType(Token.SKIP); }
	;

/* names may hold dots (Module.Component, ROUTINE.NAME); a dot followed by '*' stays a DOT */
IDENT
	options { testLiterals = true; }
	:	( 'a'..'z' | 'A'..'Z' | '_' | '$' )
		(	( '.' ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' ) ) => '.'
		|	'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9'
		)*
	;

/* 1 -> NUM_INT, 1L -> NUM_LONG, 1.30 and .6 -> NUM_DOUBLE, 1.5f -> NUM_FLOAT, a lone '.' -> DOT */
NUM_INT
	:	'.' { $setType(DOT); }
		( ( '0'..'9' )+ { $setType(NUM_DOUBLE); } ( ( 'f' | 'F' ) { $setType(NUM_FLOAT); } )? )?
	|	( '0'..'9' )+
		(	'.' ( '0'..'9' )* { $setType(NUM_DOUBLE); } ( ( 'f' | 'F' ) { $setType(NUM_FLOAT); } )?
		|	( 'l' | 'L' ) { $setType(NUM_LONG); }
		)?
	;

STRING_LITERAL
	:	'"' ( ESC | ~( '"' | '\\' | '\n' | '\r' ) )* '"'
	;

CHAR_LITERAL
	:	'\'' ( ESC | ~( '\'' | '\\' | '\n' | '\r' ) )* '\''
	;

protected
ESC
	:	'\\' ( 'n' | 'r' | 't' | 'b' | 'f' | '"' | '\'' | '\\' )
	;


class ComponentParser extends Parser;
options {
	exportVocab = Component;
	k = 2;
	buildAST = true;
	// a syntax error ends the parse (RecognitionException with its file and line) instead of being skipped
	defaultErrorHandler = false;
}

componentdef
	:	( packageDefinition )? ( importDefinition )* componentdefstmts EOF!
	;

packageDefinition
	:	p:"package"^ { #p.setType(PACKAGE_DEF); } IDENT ( SEMI! )?
	;

importDefinition
	:	i:"import"^ { #i.setType(IMPORT); } identifierStar ( SEMI! )?
	;

identifierStar
	:	IDENT ( DOT^ ( IDENT | STAR ) )?
	;

componentdefstmts
	:	"component"^ IDENT implementsClause ( SEMI! )? metaclause ( SEMI! )? statements
	;

implementsClause
	:	( "implements"! IDENT ( COMMA! IDENT )* )?
		{ #implementsClause = #(#[IMPLEMENTS_CLAUSE, "IMPLEMENTS_CLAUSE"], #implementsClause); }
	;

metaclause
	:	"metamodelVersion"! NUM_DOUBLE ( NUM_DOUBLE | NUM_INT )?
		{ #metaclause = #(#[META_CLAUSE, "META_CLAUSE"], #metaclause); }
	;

statements
	:	( statement ( SEMI! )? )+
		{ #statements = #(#[STMTS, "STMTS"], #statements); }
	;

statement
	:	constantStatement
	|	methodStatement
	|	interfaceStatement
	|	propertyStatement
	|	tableStatement
	;

constantStatement
	:	scopemodifiers "constant" IDENT ASSIGN constant
		{ #constantStatement = #(#[CONST_STMT, "CONST_STMT"], #constantStatement); }
	;

methodStatement
	:	scopemodifiers "method" IDENT parameterDeclarationList ( "implements" IDENT )? methodBlock
		{ #methodStatement = #(#[METHOD_STMT, "METHOD_STMT"], #methodStatement); }
	;

interfaceStatement
	:	scopemodifiers "interface" IDENT parameterDeclarationList
		{ #interfaceStatement = #(#[INTERFACE_STMT, "INTERFACE_STMT"], #interfaceStatement); }
	;

propertyStatement
	:	scopemodifiers "property"! ( "readonly" )? IDENT COLON! builtInType
		LCURLY! "jBC"! COLON! IDENT ARROW IDENT RCURLY!
		{ #propertyStatement = #(#[PROPERTY_STMT, "PROPERTY_STMT"], #propertyStatement); }
	;

tableStatement
	:	scopemodifiers "table" IDENT tableBlockDeclarationList
		{ #tableStatement = #(#[TABLE_STMT, "TABLE_STMT"], #tableStatement); }
	;

scopemodifiers
	:	"private" | "public" | "protected" | "module"
	;

parameterDeclarationList
	:	LPAREN! ( parameterDeclaration ( COMMA! parameterDeclaration )* )? RPAREN!
		{ #parameterDeclarationList = #(#[PARAMETERS, "PARAMETERS"], #parameterDeclarationList); }
	;

parameterDeclaration
	:	parameterType IDENT ( COLON! builtInType )?
		{ #parameterDeclaration = #(#[PARAMETER_DEF, "PARAMETER_DEF"], #parameterDeclaration); }
	;

parameterType
	:	"IN" | "OUT" | "INOUT"
	;

builtInType
	:	"string" | "decimal" | "long"
	;

constant
	:	NUM_INT | NUM_DOUBLE | CHAR_LITERAL | STRING_LITERAL | NUM_FLOAT | NUM_LONG
	;

methodBlock
	:	LCURLY! "jBC"! COLON! IDENT RCURLY!
		{ #methodBlock = #(#[METHODBLOCK, "METHODBLOCK"], #methodBlock); }
	;

tableBlockDeclarationList
	:	LCURLY! "t24" COLON! IDENT methodBlockTable RCURLY!
		{ #tableBlockDeclarationList = #(#[TABLEBLOCK, "TABLEBLOCK"], #tableBlockDeclarationList); }
	;

methodBlockTable
	:	"fields"! COLON! LCURLY! tableFieldAssignment RCURLY!
		{ #methodBlockTable = #(#[METHODBLOCKTABLE, "METHODBLOCKTABLE"], #methodBlockTable); }
	;

tableFieldAssignment
	:	( IDENT ( ASSIGN! | COLON! )? NUM_INT ( COMMA! )? )+
		{ #tableFieldAssignment = #(#[TABLEFIELD, "TABLEFIELD"], #tableFieldAssignment); }
	;
