package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser       implements jQLParserTokenTypes, jQLConstants
 {

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

protected final void sreformatVerb() throws RecognitionException, TokenStreamException {
		
		// Sub-rules hand back their tree through returnAST, so it is cleared first. Each
		// addASTChild must directly follow its sub-rule call, because the next call overwrites
		// returnAST.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sreformatVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp21_AST = null;
			tmp21_AST = (jQLAST)astFactory.create(LT(1));
			// The verb token becomes the root, and everything parsed after it is attached as a
			// child in source order.
			astFactory.makeASTRoot(currentAST, tmp21_AST);
			match(34);
			{
			// A file specifier is required. Tokens 43 and 44 start a modifier, which must then be
			// followed by a specifier. Any other token fails before the record list is tried.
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
				{
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 43:
			case 44:
			{
				{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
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
			// a record list is required here: any other lookahead is rejected
			if ((LA(1) == 1||LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 41||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141)
					&& (LA(2) == 1||LA(2) == 4||LA(2) == 11||LA(2) == 12||LA(2) == 13||LA(2) == 14||LA(2) == 15||LA(2) == 16||LA(2) == 17||LA(2) == 22||LA(2) == 23||LA(2) == 41||LA(2) == 45||LA(2) == 46||LA(2) == 47||LA(2) == 49||LA(2) == 62||LA(2) == 63||LA(2) == 67||LA(2) == 68||LA(2) == 69||LA(2) == 70||LA(2) == 72||LA(2) == 88||LA(2) == 89||LA(2) == 90||LA(2) == 104||LA(2) == 118||LA(2) == 119||LA(2) == 120||LA(2) == 122||LA(2) == 123||LA(2) == 124||LA(2) == 125||LA(2) == 126||LA(2) == 127||LA(2) == 128||LA(2) == 129||LA(2) == 130||LA(2) == 131||LA(2) == 141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop6:
			do {
				// Zero or more criteria. The loop stops at the first token outside this set.
				// Tokens 1 and 41 are absent from it, so the trailing clause below is never
				// swallowed here.
				if (LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop6;
				}
				
			} while (true);
			}
			{
			// Token 1 ends the statement. Token 41 must be followed by another file specifier.
			// Anything else is an error, so no further clauses may follow.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				{
				jQLAST tmp22_AST = null;
				tmp22_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp22_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// This is reached only when every step matched. The root built above becomes the
			// result.
			sreformatVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// While guessing, the exception is rethrown so the enclosing trial parse can rewind
			// and try another alternative. Otherwise the error is reported and tokens are skipped
			// until one in _tokenSet_0, and returnAST ends up null because sreformatVerb_AST was
			// never assigned.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sreformatVerb_AST;
	}
	
	protected final void sselectVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST sselectVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp23_AST = null;
			tmp23_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp23_AST);
			// Unlike the other two verbs in this file, this rule has no record-list step. The file
			// specifier is followed directly by the criteria loop.
			match(26);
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
				{
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 43:
			case 44:
			{
				{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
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
			_loop9:
			do {
				if (LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			{
			// Token 64 is accepted here without consuming it, so the saving clause can follow
			// criteria directly. The 41 clause, when present, must come before the saving clause
			// and never after it.
			switch ( LA(1)) {
			case 1:
			case 64:
			{
				break;
			}
			case 41:
			{
				{
				jQLAST tmp24_AST = null;
				tmp24_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp24_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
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
			// Token 1 is accepted only after the optional 41 clause. A second 41 or any other
			// token fails here.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 64:
			{
				{
				savingClause();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			sselectVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			// As in the other verb rules, a trial parse rethrows and a real parse reports and
			// resyncs, leaving returnAST null.
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = sselectVerb_AST;
	}
	
	protected final void statVerb() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST statVerb_AST = null;
		
		try {      // for error handling
			jQLAST tmp25_AST = null;
			tmp25_AST = (jQLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp25_AST);
			// This rule follows the same shape as sreformatVerb and differs only in the token
			// matched as root.
			match(35);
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
				{
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			case 43:
			case 44:
			{
				{
				fileModifier();
				astFactory.addASTChild(currentAST, returnAST);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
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
			// a record list is required here: any other lookahead is rejected
			if ((LA(1) == 1||LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 41||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141)
					&& (LA(2) == 1||LA(2) == 4||LA(2) == 11||LA(2) == 12||LA(2) == 13||LA(2) == 14||LA(2) == 15||LA(2) == 16||LA(2) == 17||LA(2) == 22||LA(2) == 23||LA(2) == 41||LA(2) == 45||LA(2) == 46||LA(2) == 47||LA(2) == 49||LA(2) == 62||LA(2) == 63||LA(2) == 67||LA(2) == 68||LA(2) == 69||LA(2) == 70||LA(2) == 72||LA(2) == 88||LA(2) == 89||LA(2) == 90||LA(2) == 104||LA(2) == 118||LA(2) == 119||LA(2) == 120||LA(2) == 122||LA(2) == 123||LA(2) == 124||LA(2) == 125||LA(2) == 126||LA(2) == 127||LA(2) == 128||LA(2) == 129||LA(2) == 130||LA(2) == 131||LA(2) == 141)) {
				recordList();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
			}
			{
			_loop12:
			do {
				// Same criteria set as the other verbs. An empty criteria list is allowed.
				if (LA(1) == 4||LA(1) == 11||LA(1) == 12||LA(1) == 13||LA(1) == 14||LA(1) == 15||LA(1) == 16||LA(1) == 17||LA(1) == 22||LA(1) == 47||LA(1) == 49||LA(1) == 62||LA(1) == 63||LA(1) == 67||LA(1) == 68||LA(1) == 69||LA(1) == 70||LA(1) == 72||LA(1) == 88||LA(1) == 89||LA(1) == 90||LA(1) == 104||LA(1) == 118||LA(1) == 119||LA(1) == 120||LA(1) == 122||LA(1) == 123||LA(1) == 124||LA(1) == 125||LA(1) == 126||LA(1) == 127||LA(1) == 128||LA(1) == 129||LA(1) == 130||LA(1) == 131||LA(1) == 141) {
					criteria();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop12;
				}
				
			} while (true);
			}
			{
			// Only end of input or a 41 clause may close this statement.
			switch ( LA(1)) {
			case 1:
			{
				break;
			}
			case 41:
			{
				{
				jQLAST tmp26_AST = null;
				tmp26_AST = (jQLAST)astFactory.create(LT(1));
				astFactory.addASTChild(currentAST, tmp26_AST);
				match(41);
				fileSpecifier();
				astFactory.addASTChild(currentAST, returnAST);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			statVerb_AST = (jQLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				recover(ex,_tokenSet_0);
			} else {
			  throw ex;
			}
		}
		returnAST = statVerb_AST;
	}
	

}
