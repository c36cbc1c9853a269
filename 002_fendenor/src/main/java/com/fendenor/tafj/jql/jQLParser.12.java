package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.Hashtable;

public class jQLParser extends LLkParser implements jQLParserTokenTypes, jQLConstants
{
	/* - - - - - P R I V A T E  M E M B E R S - - - - - */
	
	Hashtable<String,jQLColumn> dictItems = null;			// dictionary items looked up by dictionary id
	/**
	 * Set by primaryExpressionWithDict from the most recent dictionary id; null when that id has
	 * no entry.
	 */
	jQLColumn lastDictItem = null;

	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());

	/* - - - - - P U B L I C  M E T H O D S - - - - - */
	
	/**
	 * Parses a FROM criterion: the FROM token as root, followed by a primary expression.
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 */
	protected final void fromCriteria() throws RecognitionException, TokenStreamException
{
		// Cleared first so that a failed parse never leaves an earlier rule's tree in returnAST.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST fromCriteria_AST = null;
		
		try {      // for error handling
			jQLAST tmp6_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp6_AST);
			match(72);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			fromCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// While guessing, the exception is rethrown so the enclosing predicate sees the
			// failure; only a real parse reports the error and resynchronises.
			if (inputState.guessing==0) {
				reportError(ex);
				// Skips tokens until one in _tokenSet_7 is seen, so parsing can resume after the
				// criterion; returnAST is then null because the assignment to fromCriteria_AST was
				// not reached.
				recover(ex,_tokenSet_7);
			} else
				throw ex;
		}
		returnAST = fromCriteria_AST;
	}
	
	/**
	 * Parses a TO criterion: the TO token as root, followed by a primary expression.
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 */
	protected final void toCriteria() throws RecognitionException, TokenStreamException
{
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST toCriteria_AST = null;
		
		try {      // for error handling
			jQLAST tmp7_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(4);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			toCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else
				throw ex;
		}
		returnAST = toCriteria_AST;
	}
	
	/**
	 * Parses a COUNT-style criterion: the token matched as 90 becomes the root, with one primary
	 * expression as its child.
	 */
	protected final void countCriteria() throws RecognitionException, TokenStreamException
{
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST countCriteria_AST = null;
		
		try {      // for error handling
			jQLAST tmp8_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp8_AST);
			match(90);
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			countCriteria_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_7);
			} else
				throw ex;
		}
		returnAST = countCriteria_AST;
	}
	
	/**
	 * Parses a record expression, which is a single primary expression.
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 */
	protected final void recordExpression() throws RecognitionException, TokenStreamException
{
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST recordExpression_AST = null;
		
		try {      // for error handling
			primaryExpression();
			astFactory.addASTChild(currentAST, returnAST);
			recordExpression_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovers to _tokenSet_6, the follow set of a record expression, which differs
				// from the criteria follow set.
				recover(ex,_tokenSet_6);
			} else
				throw ex;
		}
		returnAST = recordExpression_AST;
	}
	
/**
 * Parses a primary expression and records the dictionary item of a dictionary id.
 * @throws RecognitionException
 * @throws TokenStreamException
 */
	public final void primaryExpressionWithDict() throws RecognitionException, TokenStreamException
{
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST primaryExpression_AST = null;
		jQLAST s_AST = null;
		jQLAST x_AST = null;
		jQLAST c_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			// Tokens 22, 130 and 131 become a root with no children; 88 becomes a root over one
			// nested primary expression.
			case 22:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(22);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 49:
			{
				s_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, s_AST);
				match(49);
				if ( inputState.guessing==0 ) {
					// Retypes the matched token 49 as 118 so later passes treat it like an
					// identifier node; skipped while guessing because the tree is discarded then.
					s_AST.setType(118);
				}
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 88:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(88);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 104:
			{
				c_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, c_AST);
				match(104);
				if ( inputState.guessing==0 ) {
					// Only done outside syntactic predicates, so a speculative guess never changes
					// lastDictItem; a text not in dictItems stores null, and a null dictItems map
					// throws here.
					lastDictItem = dictItems.get(c_AST.getText());
				}
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 118:
			{
				identifier();
				astFactory.addASTChild(currentAST, returnAST);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 130:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(130);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 131:
			{
				x_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, x_AST);
				match(131);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			case 141:
			{
				// Token 141 is consumed without creating a node, so this alternative returns a
				// null AST.
				match(141);
				primaryExpression_AST = (jQLAST)currentAST.root;
				break;
			}
			default:
			{
				// Any other lookahead token fails here; outside guessing it is reported and
				// recovered from below.
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovers to _tokenSet_9; after an error lastDictItem keeps its earlier value.
				recover(ex,_tokenSet_9);
			} else
				throw ex;
		}
		returnAST = primaryExpression_AST;
	}
	
}
