package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser implements jQLParserTokenTypes, jQLConstants
 {

    /**
     * Resynchronisation set shared by all three verb rules; after a reported error, recover()
     * skips input until a token in this set appears.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    // Parser rules for the reformat, search and select verbs. Each builds its AST from the verb
    // keyword, an optional file modifier, the file specifier, criteria and optional trailing clauses.
    protected final void reformatVerb() throws RecognitionException, TokenStreamException {
    	
    	// Cleared first so a caller reading returnAST after a recovered error gets null rather
    	// than a tree left by an earlier rule.
    	returnAST = null;
    	ASTPair currentAST = new ASTPair();
    	jQLAST reformatVerb_AST = null;
    	
    	try {      // for error handling
    		jQLAST tmp26_AST = null;
    		// The verb keyword becomes the tree root, so every later addASTChild call attaches
    		// under it in source order.
    		tmp26_AST = (jQLAST)astFactory.create(LT(1));
    		astFactory.makeASTRoot(currentAST, tmp26_AST);
    		match(31);
    		{
    			switch ( LA(1)) {
    			// These tokens may start the file specifier directly, so no modifier is present.
    			// Only 43 and 44 run fileModifier, and any other token is a syntax error.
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
    			case 43:
    			case 44:
    			{
    				fileModifier();
    				astFactory.addASTChild(currentAST, returnAST);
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
    			// Two-token lookahead. recordList is parsed only when LA(1) and LA(2) both fall in
    			// these sets. The inner test repeats the same condition, so reaching it always
    			// throws. In effect, a token pair outside the sets ends the rule with
    			// NoViableAltException instead of skipping the list.
    			if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    					&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    					&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    					&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    					&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    					&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    					&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    					&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    					&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    					&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    					&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    					&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    				if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    						&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    						&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    						&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    						&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    						&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    						&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    						&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    						&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    						&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    						&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    						&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    						&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    					throw new NoViableAltException(LT(1), getFilename());
    				}
    			}
    			else {
    				recordList();
    				astFactory.addASTChild(currentAST, returnAST);
    			}
    			
    		}
    		{
    			_loop255:
    			do {
    				// Zero or more criteria. The loop runs while the next token can start a
    				// criterion and stops without error at the first token that cannot, leaving
    				// that token to the trailing-clause switch below.
    				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
    						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
    						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
    						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
    						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
    						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
    					criteria();
    					astFactory.addASTChild(currentAST, returnAST);
    				}
    				else {
    					break _loop255;
    				}
    				
    			} while (true);
    		}
    		{
    			switch ( LA(1)) {
    			// Token type 1 is end of input in ANTLR 2, so the statement may end right after
    			// the criteria.
    			case 1:
    			{
    				break;
    			}
    			// Token 41 must be followed by a second file specifier. Both the keyword node and
    			// that specifier become children of the verb root.
    			case 41:
    			{
    				jQLAST tmp30_AST = null;
    				tmp30_AST = (jQLAST)astFactory.create(LT(1));
    				astFactory.addASTChild(currentAST, tmp30_AST);
    				match(41);
    				fileSpecifier();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				// Anything other than end of input or 41 here is an error, so no further
    				// clauses are accepted after the criteria for this verb.
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		// Assigned only when the whole rule matched. After a recovered error this stays null,
    		// and that null is what gets published below.
    		reformatVerb_AST = (jQLAST)currentAST.root;
    	}
    	catch (RecognitionException ex) {
    		// Outside a syntactic predicate the error is reported and parsing resumes at a token
    		// in _tokenSet_0. While guessing, it is rethrown so the predicate fails and no message
    		// is printed.
    		if (inputState.guessing==0) {
    			reportError(ex);
    			recover(ex,_tokenSet_0);
    		} else {
    		  throw ex;
    		}
    	}
    	returnAST = reformatVerb_AST;
    }
    
    /**
     * Same shape as reformatVerb, with keyword 32 as the root.
     */
    protected final void searchVerb() throws RecognitionException, TokenStreamException {
    	
    	returnAST = null;
    	ASTPair currentAST = new ASTPair();
    	jQLAST searchVerb_AST = null;
    	
    	try {      // for error handling
    		jQLAST tmp32_AST = null;
    		tmp32_AST = (jQLAST)astFactory.create(LT(1));
    		astFactory.makeASTRoot(currentAST, tmp32_AST);
    		// Keyword 32 is the tree root. The clauses after it follow the same rules as in
    		// reformatVerb.
    		match(32);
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
    			case 141:
    			{
    				break;
    			}
    			case 43:
    			case 44:
    			{
    				fileModifier();
    				astFactory.addASTChild(currentAST, returnAST);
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
    			// Same two-token test as in reformatVerb. recordList is reached only when both
    			// lookahead tokens lie in these sets, and any other pair throws.
    			if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    					&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    					&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    					&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    					&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    					&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    					&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    					&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    					&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    					&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    					&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    					&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    				if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14 && LA(1) != 15
    						&& LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 47 && LA(1) != 49
    						&& LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
    						&& LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
    						&& LA(1) != 119 && LA(1) != 120 && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
    						&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131
    						&& LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
    						&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
    						&& LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
    						&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
    						&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
    						&& LA(2) != 120 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
    						&& LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
    					throw new NoViableAltException(LT(1), getFilename());
    				}
    			}
    			else {
    				recordList();
    				astFactory.addASTChild(currentAST, returnAST);
    			}
    			
    		}
    		{
    			_loop265:
    			do {
    				// Criteria repeat until a token that cannot start one. The start set is the
    				// same one used by reformatVerb.
    				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
    						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
    						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
    						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
    						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
    						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
    					criteria();
    					astFactory.addASTChild(currentAST, returnAST);
    				}
    				else {
    					break _loop265;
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
    				jQLAST tmp33_AST = null;
    				tmp33_AST = (jQLAST)astFactory.create(LT(1));
    				astFactory.addASTChild(currentAST, tmp33_AST);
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
    		searchVerb_AST = (jQLAST)currentAST.root;
    	}
    	catch (RecognitionException ex) {
    		if (inputState.guessing==0) {
    			reportError(ex);
    			recover(ex,_tokenSet_0);
    		} else {
    		  throw ex;
    		}
    	}
    	returnAST = searchVerb_AST;
    }
    
    /**
     * Unlike the other verbs, select has no recordList step. After the criteria it accepts, in
     * fixed order, an optional 41 clause, an optional saving clause and an optional 121, then end
     * of input.
     */
    protected final void selectVerb() throws RecognitionException, TokenStreamException {
    	
    	returnAST = null;
    	ASTPair currentAST = new ASTPair();
    	jQLAST selectVerb_AST = null;
    	
    	try {      // for error handling
    		jQLAST tmp34_AST = null;
    		tmp34_AST = (jQLAST)astFactory.create(LT(1));
    		astFactory.makeASTRoot(currentAST, tmp34_AST);
    		// Keyword 25 is the tree root.
    		match(25);
    		{
    			switch ( LA(1)) {
    			case 22:
    			case 43:
    			case 44:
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
    			// Token 120 is consumed without creating a node, so it leaves no trace in the
    			// tree. Tokens 43 and 44 pass through here to the file-modifier switch.
    			case 120:
    			{
    				match(120);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		{
    			// The file modifier is optional, as in the other verbs. Only 43 and 44 start it.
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
    			case 141:
    			{
    				break;
    			}
    			case 43:
    			case 44:
    			{
    				fileModifier();
    				astFactory.addASTChild(currentAST, returnAST);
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
    			_loop262:
    			do {
    				if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12 || LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
    						|| LA(1) == 17 || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63
    						|| LA(1) == 67 || LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72 || LA(1) == 88
    						|| LA(1) == 89 || LA(1) == 90 || LA(1) == 104 || LA(1) == 118 || LA(1) == 119 || LA(1) == 120
    						|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124 || LA(1) == 125 || LA(1) == 126 || LA(1) == 127
    						|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
    					criteria();
    					astFactory.addASTChild(currentAST, returnAST);
    				}
    				else {
    					break _loop262;
    				}
    				
    			} while (true);
    		}
    		{
    			switch ( LA(1)) {
    			// 64 and 121 are accepted here so the later optional clauses can still follow when
    			// no 41 clause is present.
    			case 1:
    			case 64:
    			case 121:
    			{
    				break;
    			}
    			case 41:
    			{
    				jQLAST tmp41_AST = null;
    				tmp41_AST = (jQLAST)astFactory.create(LT(1));
    				astFactory.addASTChild(currentAST, tmp41_AST);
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
    		{
    			// The saving clause comes only after any 41 clause. Reordering these switches
    			// would reject input that is accepted now.
    			switch ( LA(1)) {
    			case 1:
    			case 121:
    			{
    				break;
    			}
    			case 64:
    			{
    				savingClause();
    				astFactory.addASTChild(currentAST, returnAST);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		{
    			switch ( LA(1)) {
    			case 1:
    			{
    				break;
    			}
    			case 121:
    			{
    				// Token 121 is matched but not added to the tree. It must be the last token
    				// before end of input.
    				match(121);
    				break;
    			}
    			default:
    			{
    				throw new NoViableAltException(LT(1), getFilename());
    			}
    			}
    		}
    		// Null on the error path, as in reformatVerb.
    		selectVerb_AST = (jQLAST)currentAST.root;
    	}
    	catch (RecognitionException ex) {
    		// Same recovery policy as the other verb rules: report and resynchronise normally,
    		// rethrow while guessing.
    		if (inputState.guessing==0) {
    			reportError(ex);
    			recover(ex,_tokenSet_0);
    		} else {
    		  throw ex;
    		}
    	}
    	returnAST = selectVerb_AST;
    }
    
}
