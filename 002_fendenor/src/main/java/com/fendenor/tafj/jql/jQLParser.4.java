package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser
       implements jQLParserTokenTypes,jQLConstants
 {

	/**
	 * Recovery set shared by all three verb rules; tokens are skipped until one in this set is
	 * reached.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	/**
	 * Parses a 30-rooted command: optional modifier, optional 42, file specifier, record list, any
	 * criteria, then end of input or a 41 clause with a second file specifier.
	 */
	protected final void  listVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST listVerb_AST = null;
		
		try {      // for error handling
			Object tmp31_AST = null;
			jQLAST tmp31_AST2 = (jQLAST)astFactory.create(LT(1));
			// The matched 30 token becomes the root; every later piece is attached as a child in
			// parse order, so the tree's child order follows the source order.
			astFactory.makeASTRoot(currentAST, tmp31_AST2);
			match(30);
			{
			// The file modifier (43 or 44) is optional; the other listed tokens are those that may
			// start the next parts, and anything else is a syntax error.
			switch ( LA(1)) {
						case 22:
						case 42:
						case 45:
						case 46:
						case 49:
						case 88:
						case 90:
						case 104:
						case 118:
						case 130:
						case 131:
						case 141: {
			  				break;
						}
						case 43:
						case 44: {
						      fileModifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			{
			// An optional single 42 token, kept as a child of the verb node; it can only follow
			// the modifier, never precede it.
			switch ( LA(1)) {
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
						case 141: {
			  				break;
						}
						case 42: {
						      Object tmp32_AST = null;
						      jQLAST tmp32_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp32_AST2);
						      match(42);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// record list is taken only when both lookahead tokens may follow it
			if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)
					&& (LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==45||LA(2)==46||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop40:
			do {
				// Criteria repeat zero or more times; the loop stops at the first token outside
				// this set, and that token must then be end of input (1) or the trailing 41 clause
				// below, or the switch that follows throws.
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop40;
				}
				
			} while (true);
			}
			// Token 1 is end of input; a 41 token must be followed by a second file specifier, and
			// any other token here fails the parse.
			switch ( LA(1)) {
						case 1: {
			  				break;
						}
						case 41: {
						      Object tmp33_AST = null;
						      jQLAST tmp33_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp33_AST2);
						      match(41);
						      fileSpecifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			listVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// While guessing (syntactic predicate) the error is rethrown so the caller can try
			// another alternative; only in a real parse is it reported and input skipped up to
			// _tokenSet_0.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		// On a recovered error listVerb_AST is still null, so callers receive a null returnAST
		// rather than a partial tree.
		returnAST = listVerb_AST;
	}
	
	/**
	 * Same shape as listVerb with 18 as root, but without the optional 42 token after the
	 * modifier.
	 */
	protected final void  list_itemVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST list_itemVerb_AST = null;
		
		try {      // for error handling
			Object tmp35_AST = null;
			jQLAST tmp35_AST2 = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp35_AST2);
			match(18);
			{
			switch ( LA(1)) {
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
						case 141: {
			  				break;
						}
						case 43:
						case 44: {
						      fileModifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// record list is taken only when both lookahead tokens may follow it
			if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)
					&& (LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==45||LA(2)==46||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop47:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop47;
				}
				
			} while (true);
			}
			switch ( LA(1)) {
						case 1: {
			  				break;
						}
						case 41: {
						      Object tmp36_AST = null;
						      jQLAST tmp36_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp36_AST2);
						      match(41);
						      fileSpecifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			list_itemVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = list_itemVerb_AST;
	}
	
	/**
	 * Same shape as list_itemVerb with 19 as root; keep the lookahead sets of the three rules in
	 * step when the grammar changes.
	 */
	protected final void  list_labelVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST list_labelVerb_AST = null;
		
		try {      // for error handling
			Object tmp38_AST = null;
			jQLAST tmp38_AST2 = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp38_AST2);
			match(19);
			{
			switch ( LA(1)) {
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
						case 141: {
			  				break;
						}
						case 43:
						case 44: {
						      fileModifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// record list is taken only when both lookahead tokens may follow it
			if ((LA(1)==1||LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==41||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)
					&& (LA(2)==1||LA(2)==4||(LA(2) >= 11 && LA(2) <= 17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==45||LA(2)==46||LA(2)==47||LA(2)==49||LA(2)==62||LA(2)==63||(LA(2) >= 67 && LA(2) <= 70)||LA(2)==72||(LA(2) >= 88 && LA(2) <= 90)||LA(2)==104||(LA(2) >= 118 && LA(2) <= 120)||(LA(2) >= 122 && LA(2) <= 131)||LA(2)==141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop55:
			do {
				if ((LA(1)==4||(LA(1) >= 11 && LA(1) <= 17)||LA(1)==22||LA(1)==47||LA(1)==49||LA(1)==62||LA(1)==63||(LA(1) >= 67 && LA(1) <= 70)||LA(1)==72||(LA(1) >= 88 && LA(1) <= 90)||LA(1)==104||(LA(1) >= 118 && LA(1) <= 120)||(LA(1) >= 122 && LA(1) <= 131)||LA(1)==141)) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop55;
				}
				
			} while (true);
			}
			switch ( LA(1)) {
						case 1: {
			  				break;
						}
						case 41: {
						      Object tmp39_AST = null;
						      jQLAST tmp39_AST2 = (jQLAST)astFactory.create(LT(1));
						      astFactory.addASTChild(currentAST, tmp39_AST2);
						      match(41);
						      fileSpecifier();
						      astFactory.addASTChild(currentAST, returnAST);
						      break;
						}
						default: {
						      throw new NoViableAltException(LT(1), getFilename());
						}
			}
			list_labelVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = list_labelVerb_AST;
	}
		
}
