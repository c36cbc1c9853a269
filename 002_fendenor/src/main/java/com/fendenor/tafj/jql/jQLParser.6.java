package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser  implements jQLParserTokenTypes ,jQLConstants
 {

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
/**
 * Parses the statement started by token 33: an optional file modifier, a file, an optional record
 * list, any number of criteria and an optional target file. The result is left in returnAST.
 */
protected final void sortVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sortVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp63_AST = null;
			tmp63_AST = (jQLAST)astFactory.create(LT(1));
			// The verb token becomes the root, so every later part (modifier, file, list,
			// criteria, target) hangs under it as a child in source order.
			astFactory.makeASTRoot(currentAST, tmp63_AST);
			match(33);
			// optional file modifier
			{
				// Tokens 43 and 44 start a file modifier; the other listed tokens can begin the
				// file specifier, so they skip the modifier; anything else fails before a file is
				// read.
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
			// record list
			{
				// The record list has no start token of its own, so two tokens of lookahead
				// decide; the else-if branch accepts the same sets and parses nothing, leaving the
				// list empty, and only input outside both sets fails here.
				if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			// selection criteria
			{
				_loop166:
				do {
					// Criteria repeat zero or more times; the loop ends at the first token that
					// cannot start a criterion, which the target-file switch then checks.
					if (LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop166;
					}
					
				} while (true);
			}
			// optional target file
			{
				// After the criteria only end of input (token 1) or token 41 followed by a second
				// file specifier may come; the token 41 node is kept in the tree just before that
				// file.
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 41:
				{
					jQLAST tmp64_AST = null;
					tmp64_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp64_AST);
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
			// Reached only when every part above matched, so the tree is complete.
			sortVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// While guessing in a syntactic predicate the error is rethrown so the enclosing guess
			// can fail and try another alternative; only a real parse reports and resyncs.
			if (inputState.guessing==0) {
				reportError(ex);
				// Recovery consumes tokens until one in _tokenSet_0 appears, so parsing continues
				// after the bad statement instead of stopping at the first error.
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		// On a reported error the root is never assigned, so callers receive a null tree for this
		// statement rather than a partial one.
		returnAST = sortVerb_AST;
	}
	
/**
 * Given a list, display one or more items.
 */
	protected final void sort_itemVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sort_itemVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp65_AST = null;
			tmp65_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp65_AST);
			match(20);
			// optional file modifier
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
			// record list
			{
				// Both branches test the same two-token sets; when they hold, the first branch
				// always wins and the empty else-if is never taken.
				if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			// selection criteria
			{
				_loop176:
				do {
					// Same criterion start set as the other verbs; a token in it always enters
					// criteria, so a following target file must start with token 41.
					if (LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop176;
					}
					
				} while (true);
			}
			// optional target file
			{
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 41:
				{
					jQLAST tmp66_AST = null;
					tmp66_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp66_AST);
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
			sort_itemVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// Rethrow while guessing so a predicate sees the failure; otherwise report and skip to
			// a token in _tokenSet_0.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sort_itemVerb_AST;
	}
	
/**
 * Process records using the processing information contained 
 * in a target record of a label file.
 */
	protected final void sort_labelVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sort_labelVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp67_AST = null;
			tmp67_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp67_AST);
			match(21);
			// optional file modifier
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
			// record list
			{
				// A record list is parsed only when the next two tokens fit its sets; otherwise it
				// is left out, and a first token outside the set fails the statement.
				if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
					recordList();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else if ((LA(1) == 1 || LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 41 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) && 
						(LA(2) == 1 || LA(2) == 4 || (LA(2) >= 11 && LA(2) <= 17) || LA(2) == 22 || LA(2) == 23 || LA(2) == 41 || (LA(2) >= 45 && LA(2) <= 47) || LA(2) == 49 || LA(2) == 62 || LA(2) == 63 || (LA(2) >= 67 && LA(2) <= 70) || LA(2) == 72 || (LA(2) >= 88 && LA(2) <= 90) || LA(2) == 104 || (LA(2) >= 118 && LA(2) <= 120) || (LA(2) >= 122 && LA(2) <= 131) || LA(2) == 141)) {
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				
			}
			// selection criteria
			{
				_loop186:
				do {
					// Zero or more criteria, stopping at the first token that cannot begin one.
					if (LA(1) == 4 || (LA(1) >= 11 && LA(1) <= 17) || LA(1) == 22 || LA(1) == 47 || LA(1) == 49 || LA(1) == 62 || LA(1) == 63 || (LA(1) >= 67 && LA(1) <= 70) || LA(1) == 72 || (LA(1) >= 88 && LA(1) <= 90) || LA(1) == 104 || (LA(1) >= 118 && LA(1) <= 120) || (LA(1) >= 122 && LA(1) <= 131) || LA(1) == 141) {
						criteria();
						astFactory.addASTChild(currentAST, returnAST);
					}
					else {
						break _loop186;
					}
					
				} while (true);
			}
			// optional target file
			{
				// Only end of input or token 41 with a file may follow; anything else fails and is
				// recovered below.
				switch ( LA(1)) {
				case 1:
				{
					break;
				}
				case 41:
				{
					jQLAST tmp68_AST = null;
					tmp68_AST = (jQLAST)astFactory.create(LT(1));
					astFactory.addASTChild(currentAST, tmp68_AST);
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
			sort_labelVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// While guessing the error goes to the caller; in a real parse it is reported and
			// tokens are skipped up to _tokenSet_0.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		// Null if an error was reported, since the root assignment above is then skipped.
		returnAST = sort_labelVerb_AST;
	}
	
	
}
