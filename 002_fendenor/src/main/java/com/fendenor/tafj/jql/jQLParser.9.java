package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser                       implements jQLParserTokenTypes
 ,jQLConstants
{

	/**
	 * These sets are the follow sets used for error recovery by the verb rules, by
	 * primaryExpression and by fileSpecifier.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	/** Parses a dump verb: optional file modifier, file specifier, record list, criteria and an optional target file. */
	protected final  void  s_dumpVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST s_dumpVerb_AST = null;
		
		try {      // for error handling
			// Token 39 becomes the root of the dump tree, so the modifier, file specifier, record
			// list, criteria and target all become its children in that order.
			jQLAST tmp10_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp10_AST);
			match(39);
			{
			switch ( LA(1)) {
				case 43:
				case 44:
				{
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
				// These tokens can begin a file specifier, so the optional modifier is left out;
				// any other token is an error here.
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
			// the record list is only taken when both lookahead tokens allow it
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
			recordList();
			astFactory.addASTChild(currentAST, returnAST);
			}
			{
			_loop210:
			do {
				// Criteria repeat as long as the next token can start one; zero criteria is
				// allowed, and the first token outside this set ends the loop.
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
					break _loop210;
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
				jQLAST tmp12_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp12_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				// A missing target block is accepted only at end of input (token 1), so any token
				// left over after the criteria loop is reported as an error rather than ignored.
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			s_dumpVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Errors are reported and recovered from only during a real parse. While guessing they
			// are rethrown, so the enclosing predicate can pick another alternative; recovery
			// skips tokens until one in _tokenSet_0 appears.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = s_dumpVerb_AST;
	}

	/** Parses a load verb: optional file modifier, file specifier, record list and optional selection criteria. */
	protected final  void  t_loadVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST t_loadVerb_AST = null;
		
		try {      // for error handling
			// Token 40 becomes the root of the load tree, with the other parts added as its
			// children.
			jQLAST tmp11_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp11_AST);
			match(40);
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
			// the record list is only taken when both lookahead tokens allow it
			if (LA(1) != 1 && LA(1) != 22 && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67
					&& LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
					&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
					&& LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141
					|| LA(2) != 1 && LA(2) != 22 && LA(2) != 23 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
					&& LA(2) != 63 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 88
					&& LA(2) != 89 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119 && LA(2) != 120 && LA(2) != 122
					&& LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
					&& LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			recordList();
			astFactory.addASTChild(currentAST, returnAST);
			}
			{
			// Selection criteria are optional, but only end of input may follow in their place;
			// any other token is an error.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 22:
			case 47:
			case 49:
			case 62:
			case 63:
			case 67:
			case 68:
			case 69:
			case 70:
			case 88:
			case 89:
			case 104:
			case 118:
			case 119:
			case 120:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
			case 141:
			{
				selectionCriteria();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			t_loadVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = t_loadVerb_AST;
	}
	
	protected final void primaryExpression() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST primaryExpression_AST = null;
		
		try {      // for error handling
			{


			switch ( LA(1) ) {
				
				case 22:
				
				{
					jQLAST tmp41_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp41_AST);
					match(22);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 49:
				
				{
					Token token = LT(1);
					jQLAST tmp42_AST = (jQLAST)astFactory.create(token);
					astFactory.addASTChild(currentAST, tmp42_AST);
					match(49);
					if ( inputState.guessing==0 ) {
						// Token 49 is given type 118, the same type the identifier branch
						// produces, so later stages treat both alike. The retype is skipped while
						// guessing, so a syntactic predicate does not change the tree.
						tmp42_AST.setType(118);
					}
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 88:
				
				{
					jQLAST tmp43_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp43_AST);
					match(88);
					// Token 88 becomes the root, and the primary expression after it is parsed
					// recursively as its single child, so a run of 88 tokens builds a chain that
					// is one node deeper per token.
					primaryExpression();
					astFactory.addASTChild(currentAST, returnAST);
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
					jQLAST tmp44_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp44_AST);
					match(130);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 131:
				
				{
					jQLAST tmp45_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.makeASTRoot(currentAST, tmp45_AST);
					match(131);
					primaryExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				case 141:
				
				{
					// Token 141 is matched but no node is added, so the returned AST can be null
					// for this branch; callers that add it as a child receive nothing.
					match(141);
					primaryExpression_AST = (jQLAST)currentAST.root;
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
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovery uses _tokenSet_1, so after an error the parser skips ahead to a token
				// that can follow a primary expression.
				recover(ex,_tokenSet_1);
			} else {
			  throw ex;
			}
		}
		returnAST = primaryExpression_AST;
	}
	
	protected final  void  fileSpecifier() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST fileSpecifier_AST = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			// The file modifier (45 or 46) is optional; these tokens start the name part directly.
			case 22:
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
			case 45:
			{
				jQLAST tmp36_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp36_AST);
				match(45);
				break;
			}
			case 46:
			{
				jQLAST tmp37_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp37_AST);
				match(46);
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
			case 22:
			case 49:
			case 88:
			case 118:
			case 130:
			case 131:
			case 141:
			{
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case 90:
			{
				jQLAST tmp38_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp38_AST);
				match(90);
				break;
			}
			case 104:
			{
				Token token = LT(1);
				jQLAST tmp39_AST = (jQLAST)astFactory.create(token);
				astFactory.addASTChild(currentAST, tmp39_AST);
				match(104);
				if ( inputState.guessing==0 ) {
					// Token 104 is retyped to 118 in the same way, and only when not guessing.
					tmp39_AST.setType(118);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			// The extra part after token 119 is taken only when the token after it can start a
			// primary expression; otherwise token 119 is left for the caller, where it is also in
			// the follow set.
			if (LA(1) == 119 && (LA(2) == 22 || LA(2) == 49 || LA(2) == 88 || LA(2) == 118 || LA(2) == 130
					|| LA(2) == 131 || LA(2) == 141)) {
				jQLAST tmp40_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp40_AST);
				match(119);
				primaryExpression();
				astFactory.addASTChild(currentAST, returnAST);
			}
			// otherwise nothing more belongs to the file specifier, provided the lookahead may follow it
			else if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
					&& LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41 && LA(1) != 45
					&& LA(1) != 47 && LA(1) != 48 && LA(1) != 49 && LA(1) != 50 && LA(1) != 51 && LA(1) != 52
					&& LA(1) != 53 && LA(1) != 54 && LA(1) != 55 && LA(1) != 56 && LA(1) != 57 && LA(1) != 58
					&& LA(1) != 59 && LA(1) != 60 && LA(1) != 61 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
					&& LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72 && LA(1) != 73
					&& LA(1) != 74 && LA(1) != 75 && LA(1) != 76 && LA(1) != 77 && LA(1) != 78 && LA(1) != 79
					&& LA(1) != 80 && LA(1) != 81 && LA(1) != 82 && LA(1) != 83 && LA(1) != 84 && LA(1) != 85
					&& LA(1) != 86 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 91 && LA(1) != 104
					&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
					&& LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129
					&& LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
					&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17
					&& LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47
					&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
					&& LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 73
					&& LA(2) != 74 && LA(2) != 75 && LA(2) != 76 && LA(2) != 77 && LA(2) != 78 && LA(2) != 79
					&& LA(2) != 80 && LA(2) != 81 && LA(2) != 82 && LA(2) != 83 && LA(2) != 84 && LA(2) != 85
					&& LA(2) != 86 && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
					&& LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
					&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130
					&& LA(2) != 131 && LA(2) != 141) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			fileSpecifier_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovery uses _tokenSet_2, so after an error the parser skips ahead to a token
				// that can follow a file specifier.
				recover(ex,_tokenSet_2);
			} else {
			  throw ex;
			}
		}
		returnAST = fileSpecifier_AST;
	}
	
	}
