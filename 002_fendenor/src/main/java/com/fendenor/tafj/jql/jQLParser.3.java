package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser implements jQLParserTokenTypes, jQLConstants {

	/**
	 * Follow set used by all three verb rules when recovering from a syntax error; recovery skips
	 * input until a token in this set is seen.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(
			mk_tokenSet_0());

	protected final void bselectVerb() throws RecognitionException,
			TokenStreamException {

		// Cleared first so a failure before the root is built never leaves a stale tree from an
		// earlier rule in returnAST.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST bselectVerb_AST = null;

		try { // for error handling
			jQLAST tmp9_AST = null;
			tmp9_AST = (jQLAST) astFactory.create(LT(1));
			// The verb token becomes the root; every later piece (modifier, file, record list,
			// criteria, target file) is attached as its child, in source order.
			astFactory.makeASTRoot(currentAST, tmp9_AST);
			match(27);
			{
				// The file modifier is optional. Any token that can start the file specifier skips
				// it, and any other token is a syntax error here rather than later.
				switch ((LA(1))) {
				case 43:
				case 44: {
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
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The record list is taken only when both lookahead tokens fit it.
			if ((LA(1) == 1 || LA(1) == 4 || LA(1) == 11 || LA(1) == 12
					|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
					|| LA(1) == 17 || LA(1) == 22 || LA(1) == 41 || LA(1) == 47
					|| LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || LA(1) == 67
					|| LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72
					|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90 || LA(1) == 104
					|| LA(1) == 118 || LA(1) == 119 || LA(1) == 120
					|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124
					|| LA(1) == 125 || LA(1) == 126 || LA(1) == 127
					|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130
					|| LA(1) == 131 || LA(1) == 141)
					&& (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
							|| LA(2) == 13 || LA(2) == 14 || LA(2) == 15
							|| LA(2) == 16 || LA(2) == 17 || LA(2) == 22
							|| LA(2) == 23 || LA(2) == 41 || LA(2) == 45
							|| LA(2) == 46 || LA(2) == 47 || LA(2) == 49
							|| LA(2) == 62 || LA(2) == 63 || LA(2) == 67
							|| LA(2) == 68 || LA(2) == 69 || LA(2) == 70
							|| LA(2) == 72 || LA(2) == 88 || LA(2) == 89
							|| LA(2) == 90 || LA(2) == 104 || LA(2) == 118
							|| LA(2) == 119 || LA(2) == 120 || LA(2) == 122
							|| LA(2) == 123 || LA(2) == 124 || LA(2) == 125
							|| LA(2) == 126 || LA(2) == 127 || LA(2) == 128
							|| LA(2) == 129 || LA(2) == 130 || LA(2) == 131
							|| LA(2) == 141)) {
				// recordList is entered even when it may match nothing: end of input (1) or a
				// criteria token is accepted in the first position, so the record list can be
				// empty.
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			} else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			{
				_loop:
				do {
					// Zero or more criteria, taken greedily until the next token cannot start one.
					// Token 41 and end of input end the loop and are handled by the switch below.
					if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12
							|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15
							|| LA(1) == 16 || LA(1) == 17 || LA(1) == 22
							|| LA(1) == 47 || LA(1) == 49 || LA(1) == 62
							|| LA(1) == 63 || LA(1) == 67 || LA(1) == 68
							|| LA(1) == 69 || LA(1) == 70 || LA(1) == 72
							|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90
							|| LA(1) == 104 || LA(1) == 118 || LA(1) == 119
							|| LA(1) == 120 || LA(1) == 122 || LA(1) == 123
							|| LA(1) == 124 || LA(1) == 125 || LA(1) == 126
							|| LA(1) == 127 || LA(1) == 128 || LA(1) == 129
							|| LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					} else {
						break _loop;
					}

				} while (true);
			}
			// Only end of input or the target-file clause (41 followed by a file specifier) may
			// follow the criteria; anything else raises NoViableAltException.
			switch ((LA(1))) {
			case 1: {
				break;
			}
			case 41: {
				jQLAST tmp11_AST = null;
				tmp11_AST = (jQLAST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp11_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			// Read the root only after all children are attached, so the tree holds the whole
			// statement.
			bselectVerb_AST = (jQLAST) currentAST.root;
		} catch (RecognitionException ex) {
			// Report and resynchronise only during a real parse. While a syntactic predicate is
			// guessing, the exception is rethrown so the guess fails and the caller can try
			// another alternative.
			if (inputState.guessing == 0) {
				reportError(ex);
				recover(ex, _tokenSet_0);
			} else {
				throw ex;
			}
		}
		// On a recovered error this stays null, so the caller receives no tree for the statement
		// instead of a partial one.
		returnAST = bselectVerb_AST;
	}

	/**
	 * Same layout as bselectVerb, but starts with token 28 and allows one optional token 42
	 * between the file modifier and the file specifier.
	 */
	protected final void countVerb() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST countVerb_AST = null;

		try { // for error handling
			jQLAST tmp16_AST = null;
			tmp16_AST = (jQLAST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp16_AST);
			match(28);
			{
				// This set also lists 42, so the modifier can be left out and the 42 token can
				// still come straight after the verb.
				switch ((LA(1))) {
				case 43:
				case 44: {
					fileModifier();
					astFactory.addASTChild(currentAST, returnAST);
					break;
				}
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
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			{
				// The optional 42 token is kept as a child node, placed after the modifier and
				// before the file specifier.
				switch ((LA(1))) {
				case 42: {
					jQLAST tmp19_AST = null;
					tmp19_AST = (jQLAST) astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp19_AST);
					match(42);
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
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The record list is taken only when both lookahead tokens fit it.
			if ((LA(1) == 1 || LA(1) == 4 || LA(1) == 11 || LA(1) == 12
					|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
					|| LA(1) == 17 || LA(1) == 22 || LA(1) == 41 || LA(1) == 47
					|| LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || LA(1) == 67
					|| LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72
					|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90 || LA(1) == 104
					|| LA(1) == 118 || LA(1) == 119 || LA(1) == 120
					|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124
					|| LA(1) == 125 || LA(1) == 126 || LA(1) == 127
					|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130
					|| LA(1) == 131 || LA(1) == 141)
					&& (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
							|| LA(2) == 13 || LA(2) == 14 || LA(2) == 15
							|| LA(2) == 16 || LA(2) == 17 || LA(2) == 22
							|| LA(2) == 23 || LA(2) == 41 || LA(2) == 45
							|| LA(2) == 46 || LA(2) == 47 || LA(2) == 49
							|| LA(2) == 62 || LA(2) == 63 || LA(2) == 67
							|| LA(2) == 68 || LA(2) == 69 || LA(2) == 70
							|| LA(2) == 72 || LA(2) == 88 || LA(2) == 89
							|| LA(2) == 90 || LA(2) == 104 || LA(2) == 118
							|| LA(2) == 119 || LA(2) == 120 || LA(2) == 122
							|| LA(2) == 123 || LA(2) == 124 || LA(2) == 125
							|| LA(2) == 126 || LA(2) == 127 || LA(2) == 128
							|| LA(2) == 129 || LA(2) == 130 || LA(2) == 131
							|| LA(2) == 141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			} else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			{
				_loop:
				do {
					if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12
							|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15
							|| LA(1) == 16 || LA(1) == 17 || LA(1) == 22
							|| LA(1) == 47 || LA(1) == 49 || LA(1) == 62
							|| LA(1) == 63 || LA(1) == 67 || LA(1) == 68
							|| LA(1) == 69 || LA(1) == 70 || LA(1) == 72
							|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90
							|| LA(1) == 104 || LA(1) == 118 || LA(1) == 119
							|| LA(1) == 120 || LA(1) == 122 || LA(1) == 123
							|| LA(1) == 124 || LA(1) == 125 || LA(1) == 126
							|| LA(1) == 127 || LA(1) == 128 || LA(1) == 129
							|| LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					} else {
						break _loop;
					}

				} while (true);
			}
			// The target-file clause works as in bselectVerb: either end of input or 41 followed
			// by a second file specifier.
			switch ((LA(1))) {
			case 1: {
				break;
			}
			case 41: {
				jQLAST tmp21_AST = null;
				tmp21_AST = (jQLAST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp21_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			countVerb_AST = (jQLAST) currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				recover(ex, _tokenSet_0);
			} else {
				throw ex;
			}
		}
		returnAST = countVerb_AST;
	}

	/**
	 * Same structure as bselectVerb, keyed by token 29, with no extra token before the file
	 * specifier.
	 */
	protected final void esearchVerb() throws RecognitionException,
			TokenStreamException {

		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST esearchVerb_AST = null;

		try { // for error handling
			jQLAST tmp22_AST = null;
			tmp22_AST = (jQLAST) astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp22_AST);
			match(29);
			{
				switch ((LA(1))) {
				case 43:
				case 44: {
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
				case 141: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			fileSpecifier();
			astFactory.addASTChild(currentAST, returnAST);
			// The record list is taken only when both lookahead tokens fit it.
			if ((LA(1) == 1 || LA(1) == 4 || LA(1) == 11 || LA(1) == 12
					|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15 || LA(1) == 16
					|| LA(1) == 17 || LA(1) == 22 || LA(1) == 41 || LA(1) == 47
					|| LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || LA(1) == 67
					|| LA(1) == 68 || LA(1) == 69 || LA(1) == 70 || LA(1) == 72
					|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90 || LA(1) == 104
					|| LA(1) == 118 || LA(1) == 119 || LA(1) == 120
					|| LA(1) == 122 || LA(1) == 123 || LA(1) == 124
					|| LA(1) == 125 || LA(1) == 126 || LA(1) == 127
					|| LA(1) == 128 || LA(1) == 129 || LA(1) == 130
					|| LA(1) == 131 || LA(1) == 141)
					&& (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
							|| LA(2) == 13 || LA(2) == 14 || LA(2) == 15
							|| LA(2) == 16 || LA(2) == 17 || LA(2) == 22
							|| LA(2) == 23 || LA(2) == 41 || LA(2) == 45
							|| LA(2) == 46 || LA(2) == 47 || LA(2) == 49
							|| LA(2) == 62 || LA(2) == 63 || LA(2) == 67
							|| LA(2) == 68 || LA(2) == 69 || LA(2) == 70
							|| LA(2) == 72 || LA(2) == 88 || LA(2) == 89
							|| LA(2) == 90 || LA(2) == 104 || LA(2) == 118
							|| LA(2) == 119 || LA(2) == 120 || LA(2) == 122
							|| LA(2) == 123 || LA(2) == 124 || LA(2) == 125
							|| LA(2) == 126 || LA(2) == 127 || LA(2) == 128
							|| LA(2) == 129 || LA(2) == 130 || LA(2) == 131
							|| LA(2) == 141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			} else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			{
				_loop:
				do {
					if (LA(1) == 4 || LA(1) == 11 || LA(1) == 12
							|| LA(1) == 13 || LA(1) == 14 || LA(1) == 15
							|| LA(1) == 16 || LA(1) == 17 || LA(1) == 22
							|| LA(1) == 47 || LA(1) == 49 || LA(1) == 62
							|| LA(1) == 63 || LA(1) == 67 || LA(1) == 68
							|| LA(1) == 69 || LA(1) == 70 || LA(1) == 72
							|| LA(1) == 88 || LA(1) == 89 || LA(1) == 90
							|| LA(1) == 104 || LA(1) == 118 || LA(1) == 119
							|| LA(1) == 120 || LA(1) == 122 || LA(1) == 123
							|| LA(1) == 124 || LA(1) == 125 || LA(1) == 126
							|| LA(1) == 127 || LA(1) == 128 || LA(1) == 129
							|| LA(1) == 130 || LA(1) == 131 || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					} else {
						break _loop;
					}

				} while (true);
			}
			switch ((LA(1))) {
			case 1: {
				break;
			}
			case 41: {
				jQLAST tmp25_AST = null;
				tmp25_AST = (jQLAST) astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp25_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			// If an error was recovered, the catch below is reached before this assignment, so
			// esearchVerb_AST stays null.
			esearchVerb_AST = (jQLAST) currentAST.root;
		} catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				recover(ex, _tokenSet_0);
			} else {
				throw ex;
			}
		}
		returnAST = esearchVerb_AST;
	}

}
