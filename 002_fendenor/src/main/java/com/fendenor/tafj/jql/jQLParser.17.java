package com.fendenor.tafj.jql;
import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends antlr.LLkParser       implements jQLParserTokenTypes
 ,jQLConstants
 {

	/**
	 * Parses one literal token (REAL, STRING or INTEGER) and leaves it as a single-node tree in
	 * returnAST. Any other lookahead token is a syntax error.
	 */
	protected final void constantExpression() throws RecognitionException, TokenStreamException {
		
		// Cleared first so a caller never reads a tree left over from an earlier rule.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST constantExpression_AST = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case REAL:
			{
				jQLAST tmp123_AST = null;
				tmp123_AST = (jQLAST)astFactory.create(LT(1));
				// The literal becomes the root. With only one token matched, the whole subtree is
				// this one node.
				astFactory.makeASTRoot(currentAST, tmp123_AST);
				match(REAL);
				// Read only after match() succeeds, so a failed match leaves the result null.
				constantExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case STRING:
			{
				jQLAST tmp124_AST = null;
				tmp124_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp124_AST);
				match(STRING);
				constantExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case INTEGER:
			{
				jQLAST tmp125_AST = null;
				tmp125_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp125_AST);
				match(INTEGER);
				constantExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		catch (RecognitionException ex) {
			// While a syntactic predicate is guessing, the error must reach the predicate so it
			// can pick another alternative. Only a real parse reports the error and
			// resynchronises.
			if (inputState.guessing==0) {
				reportError(ex);
				// Skips input until a token in _tokenSet_9, the set allowed to follow this rule.
				// On this path returnAST ends up null.
				recover(ex,_tokenSet_9);
			} else {
			  throw ex;
			}
		}
		returnAST = constantExpression_AST;
	}
	
	
	/**
	 * Indexed by token type number, so the order must match jQLParserTokenTypes exactly. Inserting
	 * or removing an entry shifts every later name. Entry 1 is EOF and entry 3 is
	 * NULL_TREE_LOOKAHEAD.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"TO\"",
		"\"CREATE-FILE\"",
		"\"CREATE.FILE\"",
		"\"CLEAR-FILE\"",
		"\"CLEAR.FILE\"",
		"\"DELETE-FILE\"",
		"\"DELETE.FILE\"",
		"\"BY\"",
		"\"BY-DSND\"",
		"\"BY.DSND\"",
		"\"BY-EXP\"",
		"\"BY.EXP\"",
		"\"BY-EXP-DSND\"",
		"\"BY.EXP.DSND\"",
		"\"LIST-ITEM\"",
		"\"LIST-LABEL\"",
		"\"SORT-ITEM\"",
		"\"SORT-LABEL\"",
		"REAL",
		"\"BETWEEN\"",
		"\"DELETE\"",
		"\"SELECT\"",
		"\"SSELECT\"",
		"\"BSELECT\"",
		"\"COUNT\"",
		"\"ESEARCH\"",
		"\"LIST\"",
		"\"REFORMAT\"",
		"\"SEARCH\"",
		"\"SORT\"",
		"\"SREFORMAT\"",
		"\"STAT\"",
		"\"SUM\"",
		"\"T-DUMP\"",
		"\"I-DUMP\"",
		"\"S-DUMP\"",
		"\"T-LOAD\"",
		"\"USING\"",
		"\"WITHIN\"",
		"\"ONLY\"",
		"\"TAPE\"",
		"\"DICT\"",
		"\"DATA\"",
		"\"WITH\"",
		"\"HASHMETHOD\"",
		"\"TYPE\"",
		"\"PERM\"",
		"\"LOG\"",
		"\"TRANS\"",
		"\"BACKUP\"",
		"\"DATABASE\"",
		"\"SCHEMA\"",
		"\"TABLE\"",
		"\"DATATABLESPACE\"",
		"\"INDEXTABLESPACE\"",
		"\"ASSOCIATE\"",
		"\"READONLY\"",
		"\"BATCH_WRITE\"",
		"\"LIKE\"",
		"\"UNLIKE\"",
		"\"SAVING\"",
		"\"UNIQUE\"",
		"\"NONULLS\"",
		"\"EACH\"",
		"\"SAID\"",
		"\"NOT\"",
		"\"NO\"",
		"\"COPY\"",
		"\"FROM\"",
		"\"CRT\"",
		"\"DELETING\"",
		"\"\"",
		"\"HEX\"",
		"\"ID.SUP\"",
		"\"LPTR\"",
		"\"NEW.PAGE\"",
		"\"NO.PAGE\"",
		"\"NUM.SUP\"",
		"\"OVERWRITING\"",
		"\"REPORTING\"",
		"\"SQWAWK\"",
		"\"UNICODE\"",
		"\"UPDATING\"",
		"\"SETPTR\"",
		"\"EVAL\"",
		"\"MATCHES\"",
		"\"SAMPLE\"",
		"\"ALL\"",
		"\"AS\"",
		"\"AT\"",
		"\"BANNER\"",
		"\"NEXT\"",
		"\"BRIEF\"",
		"\"COPIES\"",
		"\"DEFER\"",
		"\"HOLD\"",
		"\"LNUM\"",
		"\"NFMT\"",
		"\"NOFMT\"",
		"\"NOEJECT\"",
		"\"DICT_ITEM\"",
		"EQID",
		"NEID",
		"GTID",
		"LTID",
		"LEID",
		"GEID",
		"LIKEID",
		"UNLIKEID",
		"SAIDID",
		"EVALID",
		"MATCHESID",
		"RULE_REF",
		"WS",
		"IDENT",
		"COMMA",
		"LPAREN",
		"RPAREN",
		"AND",
		"OR",
		"GT",
		"LE",
		"GE",
		"NE",
		"LT",
		"EQ",
		"INTEGER",
		"STRING",
		"EXPR",
		"\"XML\"",
		"\"CLOB\"",
		"\"BLOB\"",
		"\"VARCHAR\"",
		"\"UD\"",
		"\"MULTI-COLUMN\"",
		"\"JSON\"",
		"\"DES\"",
		"\"ANY\""
	};
	
	protected void buildTokenTypeASTClassMap() {
		// A null map means no token type is bound to its own AST node class. Every node comes from
		// astFactory's default type.
		tokenTypeToASTClassMap=null;
	};
	
	/**
	 * Each long holds 64 token types, and bit n set means type n is in the set. Here 2L has only
	 * bit 1 set, so the set holds just EOF.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Sets over a longer range use more words. Negative values only mean bit 63 of that word is
	 * set.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { -103354080167918L, -18012201642098823L, 8207L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { -103354088556526L, -18013298737807495L, 8207L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 2L, 8388096L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 4611158252850249730L, 18014398526259200L, 8204L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = { 672901120393216L, 18015498104995840L, 8204L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = { -4610980131957901294L, -162128486956269192L, 8207L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = { -4610980131957901294L, -18013298880413319L, 8207L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = { 2L, 144115188075855872L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = { -4610980131949512686L, -18013298880413319L, 8207L, 0L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	
}
