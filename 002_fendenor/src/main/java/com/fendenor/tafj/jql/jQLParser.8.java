package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

/**
 * The JQL Parser.
 * Implements the grammar and produces an Abstract Syntax Tree.
 *
 */

public class jQLParser extends LLkParser       implements jQLParserTokenTypes
 ,jQLConstants
{

public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

/**
 * Parses the verb introduced by token 36: optional file modifier, a file specifier, an optional
 * record list, zero or more criteria, then either end of input or token 41 followed by a second
 * file specifier. The verb token becomes the root and every later part is added as a child in that
 * order.
 */
protected final void sumVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sumVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp3_AST = null;
			// The node is created from LT(1) before match consumes the token, because after match
			// LT(1) would be the next token.
			tmp3_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp3_AST);
			match(36);
			{
			// Tokens 43 and 44 start a file modifier; the listed cases are the tokens a file
			// specifier may start with, so the modifier is simply omitted; any other token is a
			// syntax error.
			switch ( LA(1)) {
			case 43:
			case 44:
			{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
				// The if and else-if tests are identical, so recordList is always taken when this
				// lookahead matches; the empty else-if branch can never run, and the else throws
				// when neither LA(1) nor LA(2) is in the allowed set.
				if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop35:
			do {
				// The criteria loop stops at the first token outside this set; token 41 and end of
				// input (1) are left out so the trailing switch can handle them.
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop35;
				}
				
			} while (true);
			}
			{
			// Token 1 is end of input, which ends the verb with nothing more; token 41 adds its
			// own node as a child before the second file specifier.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp4_AST = null;
				tmp4_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp4_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			// Reached only when parsing succeeded; after a recovered error sumVerb_AST stays null,
			// so callers receive a null returnAST.
			sumVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			
			// While guessing (syntactic predicate evaluation) the exception is rethrown so the
			// enclosing guess fails and rewinds; only a real parse reports the error and skips
			// ahead to a token in _tokenSet_0.
			if(inputState.guessing == 0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
			
		}
		returnAST = sumVerb_AST;
	}
	
	
	/**
	 * Same structure as sumVerb, but rooted at token 37 instead of 36. Any grammar change made to
	 * one of these verbs must be mirrored in the others to keep them parsing alike.
	 */
	protected final void t_dumpVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST t_dumpVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp5_AST = null;
			tmp5_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp5_AST);
			match(37);
			{
			switch ( LA(1)) {
			case 43:
			case 44:
			{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
				// Same duplicated two-token test as in sumVerb; the empty else-if branch is never
				// reached.
				if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop40:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop40;
				}
				
			} while (true);
			}
			{
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp6_AST = null;
				tmp6_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp6_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			t_dumpVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			
			// Errors are reported and recovered only outside guessing mode; during a guess they
			// propagate.
			if(inputState.guessing == 0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
			
		}
		returnAST = t_dumpVerb_AST;
	}
	
	
	/**
	 * Same structure as sumVerb and t_dumpVerb, rooted at token 38.
	 */
	protected final void i_dumpVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST i_dumpVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp7_AST = null;
			tmp7_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp7_AST);
			match(38);
			{
			switch ( LA(1)) {
			case 43:
			case 44:
			{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 22:
			case 45:
			case 46:
			case 49:
			case 88:
			case 90:
			case 104:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
				// Same duplicated two-token test as in sumVerb; the empty else-if branch is never
				// reached.
				if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)&&(LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||(LA(2) >= 22 && LA(2) <= 23)||LA(2)==41||(LA(2) >= 45 && LA(2) <= 47)||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop45:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop45;
				}
				
			} while (true);
			}
			{
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				jQLAST tmp8_AST = null;
				tmp8_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp8_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			i_dumpVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			
			// Errors are reported and recovered only outside guessing mode; during a guess they
			// propagate.
			if(inputState.guessing == 0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
				throw ex;
			}
			
		}
		returnAST = i_dumpVerb_AST;
	}
}
