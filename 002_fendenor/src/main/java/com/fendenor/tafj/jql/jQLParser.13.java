package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends antlr.LLkParser       implements jQLParserTokenTypes, jQLConstants
 {

	/**
	 * Parses a chain of select factors joined by connector tokens 47, 122 or 123, or by plain
	 * adjacency, into one left-leaning tree. Each connector becomes the root over everything
	 * parsed so far, so "a OP b OP c" yields ((a OP b) OP c). On success returnAST holds the root;
	 * after a reported error it is null.
	 */
	protected final void selectExpression() throws RecognitionException, TokenStreamException {
		
		// Clear the previous rule's result so a caller never reads a stale tree if this rule fails
		// before its end.
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		jQLAST selectExpression_AST = null;
		
		// While guessing, errors are rethrown rather than reported, so an enclosing syntactic
		// predicate can see the failure.
		try {      // for error handling
			// The first factor is required; an expression with no factor fails here.
			selectFactorExpression();
			astFactory.addASTChild(currentAST, returnAST);
			while (true) {
				// an explicit connector (47, 122 or 123) followed by a select factor or a WITH
				if ((LA(1)==47 || LA(1)==122 || LA(1)==123) && (LA(2)==22 || LA(2)==47 || LA(2)==49
						|| LA(2)==62 || LA(2)==63 || LA(2)==67 || LA(2)==68 || LA(2)==69 || LA(2)==70
						|| LA(2)==88 || LA(2)==89 || LA(2)==104 || LA(2)==118 || LA(2)==119 || LA(2)==120
						|| LA(2)==124 || LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129
						|| LA(2)==130 || LA(2)==131 || LA(2)==141)) {
					// The 123-then-47 pairs are checked before the single-token 123 and 122
					// branches. Otherwise a 47 after a connector would be parsed as an ordinary
					// factor start instead of a nested sub-expression.
					boolean synPredMatched123With = false;
					if (LA(1)==123 && LA(2)==47) {
						// mark/rewind makes the trial match free of side effects. The stream goes
						// back to the connector whether the trial succeeds or fails.
						int _m123With = mark();
						synPredMatched123With = true;
						// Raising guessing makes match() and nested rules skip AST building and
						// error reporting during the trial.
						inputState.guessing++;
						try {
							match(123);
							match(47);
						}
						catch (RecognitionException pe) {
							synPredMatched123With = false;
						}
						// Rewind happens before guessing is lowered, so the real parse below
						// starts from the same token the trial started from.
						rewind(_m123With);
						inputState.guessing--;
					}
					if ( synPredMatched123With ) {
						// The node is made from LT(1) before match() consumes it, so the root
						// carries the connector token itself.
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						// Making the connector the root moves the tree built so far under it as
						// its first child. This is what gives left-to-right grouping.
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(123);
						match(47);
						// the nested expression is wrapped in artificial parentheses
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionBeginToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionBeginToken);
							// Type 120 with text "(" and type 121 with text ")" bracket the nested
							// expression. Later stages can then treat it like a written
							// parenthesised group.
							dummySelectExpressionTokenAst.setType(120);
							dummySelectExpressionTokenAst.setText("(");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						selectExpressionNoWith();
						astFactory.addASTChild(currentAST, returnAST);
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionEndToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionEndToken);
							dummySelectExpressionTokenAst.setType(121);
							dummySelectExpressionTokenAst.setText(")");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						// continue goes back to the loop head to look for another connector after
						// the nested expression.
						continue;
					}
					boolean synPredMatched122With = false;
					if (LA(1)==122 && LA(2)==47) {
						int _m122With = mark();
						synPredMatched122With = true;
						inputState.guessing++;
						try {
							match(122);
							match(47);
						}
						catch (RecognitionException pe) {
							synPredMatched122With = false;
						}
						rewind(_m122With);
						inputState.guessing--;
					}
					if ( synPredMatched122With ) {
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(122);
						match(47);
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionBeginToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionBeginToken);
							dummySelectExpressionTokenAst.setType(120);
							dummySelectExpressionTokenAst.setText("(");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						selectExpressionNoWith();
						astFactory.addASTChild(currentAST, returnAST);
						if ( inputState.guessing==0 ) {
							jQLToken dummySelectExpressionEndToken = new jQLToken();
							jQLAST dummySelectExpressionTokenAst = (jQLAST) astFactory.create(dummySelectExpressionEndToken);
							dummySelectExpressionTokenAst.setType(121);
							dummySelectExpressionTokenAst.setText(")");
							astFactory.addASTChild(currentAST, dummySelectExpressionTokenAst);
						}
						continue;
					}
					// This branch is reached only when LA(2) is not 47, so a lone 123 is followed
					// directly by a factor start.
					boolean synPredMatched123 = false;
					if (LA(1)==123 && (LA(2)==22 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67
							|| LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==88 || LA(2)==89 || LA(2)==104
							|| LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==124 || LA(2)==125
							|| LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129 || LA(2)==130
							|| LA(2)==131 || LA(2)==141)) {
						int _m123 = mark();
						synPredMatched123 = true;
						inputState.guessing++;
						try {
							match(123);
						}
						catch (RecognitionException pe) {
							synPredMatched123 = false;
						}
						rewind(_m123);
						inputState.guessing--;
					}
					if ( synPredMatched123 ) {
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(123);
						// The two-token lookahead chooses between the two factor forms. If this
						// test fails, selectFactorExpressionNoDictItemInBetweenOperator is used;
						// otherwise the second test decides whether selectFactorWithExpression
						// applies or no alternative fits.
						if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
								&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2)
								!= 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
								&& LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 41
								&& LA(2) != 47 && LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64
								&& LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
								&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
								&& LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
								&& LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
								&& LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
							if (LA(1) != 22 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68
									&& LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
									&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125
									&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130
									&& LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
									&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
									&& LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 47
									&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67
									&& LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
									&& LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
									&& LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
									&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
									&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
								// Neither factor form fits the two-token lookahead, so the
								// connector has no valid right operand.
								throw new NoViableAltException(LT(1), getFilename());
							}
							selectFactorWithExpression();
							astFactory.addASTChild(currentAST, returnAST);
							continue;
						}
						selectFactorExpressionNoDictItemInBetweenOperator();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					boolean synPredMatched122 = false;
					if (LA(1)==122 && (LA(2)==22 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==67
							|| LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==88 || LA(2)==89 || LA(2)==104
							|| LA(2)==118 || LA(2)==119 || LA(2)==120 || LA(2)==124 || LA(2)==125
							|| LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129 || LA(2)==130
							|| LA(2)==131 || LA(2)==141)) {
						int _m122 = mark();
						synPredMatched122 = true;
						inputState.guessing++;
						try {
							match(122);
						}
						catch (RecognitionException pe) {
							synPredMatched122 = false;
						}
						rewind(_m122);
						inputState.guessing--;
					}
					if ( synPredMatched122 ) {
						jQLAST operator_AST = (jQLAST)astFactory.create(LT(1));
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(122);
						if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
								&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2)
								!= 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
								&& LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 41
								&& LA(2) != 47 && LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64
								&& LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
								&& LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
								&& LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
								&& LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
								&& LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
							if (LA(1) != 22 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68
									&& LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
									&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125
									&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130
									&& LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
									&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
									&& LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 47
									&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67
									&& LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
									&& LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
									&& LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
									&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
									&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
								throw new NoViableAltException(LT(1), getFilename());
							}
							selectFactorWithExpression();
							astFactory.addASTChild(currentAST, returnAST);
							continue;
						}
						selectFactorExpressionNoDictItemInBetweenOperator();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					// For a leading 47 the trial match(47) always succeeds once LA(1)==47. The
					// mark/rewind keeps the shape of the other branches.
					boolean synPredMatched47 = false;
					if (LA(1)==47) {
						int _m47 = mark();
						synPredMatched47 = true;
						inputState.guessing++;
						try {
							match(47);
						}
						catch (RecognitionException pe) {
							synPredMatched47 = false;
						}
						rewind(_m47);
						inputState.guessing--;
					}
					if ( synPredMatched47 ) {
						// The token is kept in a variable because the node's type is changed below
						// while its position and text stay.
						Token operatorToken = LT(1);
						jQLAST operator_AST = (jQLAST)astFactory.create(operatorToken);
						astFactory.makeASTRoot(currentAST, operator_AST);
						match(47);
						// a leading 47 is turned into a 122 node
						if ( inputState.guessing==0 ) {
							// The 47 node is retyped to 122, so later stages see the same node
							// type as for an explicit 122 connector. This is skipped while
							// guessing, where no tree is kept.
							operator_AST.setType(122);
						}
						// The test order here is the reverse of the 123/122 branches. The
						// NoDictItemInBetweenOperator form is checked first, and a plain
						// selectFactorExpression is the fallback.
						if (LA(1) != 22 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 67 && LA(1) != 68
								&& LA(1) != 69 && LA(1) != 70 && LA(1) != 88 && LA(1) != 89 && LA(1) != 104
								&& LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 124 && LA(1) != 125
								&& LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 && LA(1) != 130
								&& LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
								&& LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
								&& LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41 && LA(2) != 47
								&& LA(2) != 49 && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67
								&& LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
								&& LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
								&& LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
								&& LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
								&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
							if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
									&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129
									|| LA(2) != 1 && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13
									&& LA(2) != 14 && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22
									&& LA(2) != 41 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62 && LA(2) != 63
									&& LA(2) != 64 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70
									&& LA(2) != 72 && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104
									&& LA(2) != 118 && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122
									&& LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127
									&& LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
								throw new NoViableAltException(LT(1), getFilename());
							}
							selectFactorExpressionNoDictItemInBetweenOperator();
							astFactory.addASTChild(currentAST, returnAST);
							continue;
						}
						selectFactorExpression();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					// A connector token was seen with a factor-like LA(2), but none of the
					// branches above accepted it.
					throw new NoViableAltException(LT(1), getFilename());
				}
				// No explicit connector comes next. This block either continues with adjacency or
				// ends the expression.
				if (LA(1) != 62 && LA(1) != 63 && LA(1) != 68 && LA(1) != 89 && LA(1) != 120 && LA(1) != 124
						&& LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 1
						&& LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
						&& LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 41 && LA(2) != 47 && LA(2) != 49
						&& LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67 && LA(2) != 68 && LA(2) != 69
						&& LA(2) != 70 && LA(2) != 72 && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104
						&& LA(2) != 118 && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
						&& LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
						&& LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
					// no explicit connector: try an implicit OR, then a plain factor, otherwise the expression ends
					boolean synPredMatchedImplicitOR = false;
					// The implicit-OR form is tried before a plain factor because a plain factor
					// would also match its start and take the wrong path.
					if ((LA(1)==67 || LA(1)==69 || LA(1)==104 || LA(1)==120) && (LA(2)==62 || LA(2)==63
							|| LA(2)==67 || LA(2)==68 || LA(2)==69 || LA(2)==89 || LA(2)==104 || LA(2)==120
							|| LA(2)==124 || LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128
							|| LA(2)==129)) {
						int _mImplicitOR = mark();
						synPredMatchedImplicitOR = true;
						inputState.guessing++;
						try {
							// The whole rule runs in guessing mode. This is a full speculative
							// parse, not a one-token check, so its cost grows with the length of
							// the candidate.
							selectFactorExpressionImplicitOR();
						}
						catch (RecognitionException pe) {
							synPredMatchedImplicitOR = false;
						}
						rewind(_mImplicitOR);
						inputState.guessing--;
					}
					if ( synPredMatchedImplicitOR ) {
						selectFactorExpressionImplicitOR();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					boolean synPredMatchedFactor = false;
					if ((LA(1)==22 || LA(1)==49 || LA(1)==62 || LA(1)==63 || LA(1)==67 || LA(1)==68
							|| LA(1)==69 || LA(1)==70 || LA(1)==88 || LA(1)==89 || LA(1)==104 || LA(1)==118
							|| LA(1)==119 || LA(1)==120 || LA(1)==124 || LA(1)==125 || LA(1)==126
							|| LA(1)==127 || LA(1)==128 || LA(1)==129 || LA(1)==130 || LA(1)==131
							|| LA(1)==141) && (LA(2)==1 || LA(2)==4 || LA(2)==11 || LA(2)==12 || LA(2)==13
							|| LA(2)==14 || LA(2)==15 || LA(2)==16 || LA(2)==17 || LA(2)==22 || LA(2)==23
							|| LA(2)==41 || LA(2)==47 || LA(2)==49 || LA(2)==62 || LA(2)==63 || LA(2)==64
							|| LA(2)==67 || LA(2)==68 || LA(2)==69 || LA(2)==70 || LA(2)==72 || LA(2)==88
							|| LA(2)==89 || LA(2)==90 || LA(2)==104 || LA(2)==118 || LA(2)==119
							|| LA(2)==120 || LA(2)==121 || LA(2)==122 || LA(2)==123 || LA(2)==124
							|| LA(2)==125 || LA(2)==126 || LA(2)==127 || LA(2)==128 || LA(2)==129
							|| LA(2)==130 || LA(2)==131 || LA(2)==141)) {
						int _mFactor = mark();
						synPredMatchedFactor = true;
						inputState.guessing++;
						try {
							selectFactorExpression();
						}
						catch (RecognitionException pe) {
							synPredMatchedFactor = false;
						}
						rewind(_mFactor);
						inputState.guessing--;
					}
					if ( synPredMatchedFactor ) {
						selectFactorExpression();
						astFactory.addASTChild(currentAST, returnAST);
						continue;
					}
					// Normal exit: the tree is taken here only when no connector, implicit OR or
					// factor follows.
					selectExpression_AST = (jQLAST)currentAST.root;
					break;
				}
				// two factors side by side are joined under an artificial OR node
				if ( inputState.guessing==0 ) {
					jQLToken dummyOrToken = new jQLToken();
					jQLAST dummyOrTokenAst = (jQLAST) astFactory.create(dummyOrToken);
					// Type 123 with text "OR" matches the node an explicit 123 connector would
					// produce, so both forms build the same tree shape.
					dummyOrTokenAst.setType(123);
					dummyOrTokenAst.setText("OR");
					// The synthetic OR is made root before the right factor is parsed, so the
					// right factor becomes its second child.
					astFactory.makeASTRoot(currentAST, dummyOrTokenAst);
				}
				selectFactorExpressionNoDictItemInBetweenOperator();
				astFactory.addASTChild(currentAST, returnAST);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				
				// After reporting the error, tokens are skipped until one in _tokenSet_7 is found,
				// so the caller can resume. returnAST then stays null.
				recover(ex,_tokenSet_7);
			} else {
			  // Rethrowing while guessing lets the enclosing predicate mark its alternative as not
			  // matched.
			  throw ex;
			}
		}
		returnAST = selectExpression_AST;
	}

	/**
	 * Recovery set used by the error handler above to decide where skipping stops.
	 */
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	
	}
