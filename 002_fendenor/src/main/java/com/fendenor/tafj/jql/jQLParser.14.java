package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser       implements jQLParserTokenTypes
 , jQLConstants
{
    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
    protected final void selectFactorExpression() throws RecognitionException, TokenStreamException {
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        jQLAST selectFactorExpression_AST = null;
        
        try {      // for error handling
            {
                // Token 69 is consumed as a prefix only when another factor can follow it; if the
                // token after it cannot start a factor, 69 is left to be parsed as the factor
                // itself.
                if ((LA(1)==69) && (LA(2)==22||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==88||LA(2)==89||LA(2)==104||(LA(2)>=118 && LA(2)<=120)||(LA(2)>=124 && LA(2)<=131)||LA(2)==141)) {
                    {
                        jQLAST  tmp28_AST = null;
                        tmp28_AST = (jQLAST)astFactory.create(LT(1));
                        astFactory.addASTChild(currentAST, tmp28_AST);
                        match(69);
                    }
                }
                else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                }
                else {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                
            }
            {
                // An optional token 67 may follow; every other listed token starts the primary
                // expression directly and is left unconsumed.
                switch ( LA(1)) {
                case 22:
                case 49:
                case 62:
                case 63:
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
                    break;
                }
                case 67:
                {
                    {
                        jQLAST  tmp30_AST = null;
                        tmp30_AST = (jQLAST)astFactory.create(LT(1));
                        astFactory.addASTChild(currentAST, tmp30_AST);
                        match(67);
                    }
                    break;
                }
                default:
                {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                }
            }
            // The primary expression is added as a sibling of any prefix tokens, so the result is
            // a flat child list rather than a tree rooted at the prefix.
            selectPrimaryExpression();
            astFactory.addASTChild(currentAST, returnAST);
            selectFactorExpression_AST = (jQLAST)currentAST.root;
        }
        catch (RecognitionException ex) {
            // Errors are reported and resynchronised to _tokenSet_7 only during a real parse;
            // while guessing they are rethrown so the enclosing syntactic predicate can mark the
            // alternative as failed.
            if (inputState.guessing==0) {
                reportError(ex);
                recover(ex,_tokenSet_7);
            } else {
            throw ex;
            }
        }
        // After recovery the result is still null because the root was never assigned, so callers
        // can receive a null AST.
        returnAST = selectFactorExpression_AST;
    }
    
    /**
     * Parses one or more factors joined by explicit operators 122 or 123, by an implicit OR node,
     * or by simple juxtaposition, growing one operator-rooted tree.
     */
    protected final void selectExpressionNoWith() throws RecognitionException, TokenStreamException {
        
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        jQLAST selectExpressionNoWith_AST = null;
        
        try {      // for error handling
            selectFactorWithExpression();
            astFactory.addASTChild(currentAST, returnAST);
            {
                _loop211:
                do {
                    // Each operator is taken only when the second token can begin a factor, so a
                    // trailing operator token is left for an enclosing rule instead of being
                    // consumed here.
                    if ((LA(1)==122||LA(1)==123) && (LA(2)==22||LA(2)==49||LA(2)==62||LA(2)==63||LA(2)==67||LA(2)==68||LA(2)==69||LA(2)==70||LA(2)==88||LA(2)==89||LA(2)==104||(LA(2)>=118 && LA(2)<=120)||(LA(2)>=124 && LA(2)<=131)||LA(2)==141)) {
                        {
                            switch ( LA(1)) {
                            case 122:
                            {
                                jQLAST  tmp31_AST = null;
                                tmp31_AST = (jQLAST)astFactory.create(LT(1));
                                // makeASTRoot makes the operator the root over everything
                                // collected so far, so a chain such as "a op b op c" nests
                                // left-associatively: ((a op b) op c).
                                astFactory.makeASTRoot(currentAST, tmp31_AST);
                                match(122);
                                // The narrower operand rule is chosen when the operand start and
                                // next token fit its lookahead sets; otherwise the general factor
                                // rule is used, and anything else is a syntax error.
                                if ((LA(1)==62||LA(1)==63||LA(1)==68||LA(1)==89||LA(1)==120||(LA(1)>=124 && LA(1)<=129)) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorExpressionNoDictItemInBetweenOperator();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorWithExpression();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                                
                            }
                                break;
                            case 123:
                            {
                                jQLAST  tmp32_AST = null;
                                tmp32_AST = (jQLAST)astFactory.create(LT(1));
                                astFactory.makeASTRoot(currentAST, tmp32_AST);
                                match(123);
                                if ((LA(1)==62||LA(1)==63||LA(1)==68||LA(1)==89||LA(1)==120||(LA(1)>=124 && LA(1)<=129)) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorExpressionNoDictItemInBetweenOperator();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else if ((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                                    selectFactorWithExpression();
                                    astFactory.addASTChild(currentAST, returnAST);
                                }
                                else {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                                
                            }
                                break;
                            default:
                            {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                            }
                        }
                    }
                    else if ((LA(1)==62||LA(1)==63||LA(1)==68||LA(1)==89||LA(1)==120||(LA(1)>=124 && LA(1)<=129)) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141)) {
                        // The implicit OR node is built only when not guessing, so a
                        // syntactic-predicate trial never creates AST nodes; the following factor
                        // is parsed either way, so the token consumption is the same in both
                        // modes.
                        if ( inputState.guessing==0 ) {
                            // no explicit operator: insert an implicit "OR" node as the new root
                            jQLToken newNode = new jQLToken();
                            jQLAST tmp33_AST = null;
                            tmp33_AST = (jQLAST) astFactory.create(newNode);
                            // Type 123 is the same token type matched for an explicit second
                            // operator in the switch above, so later tree walkers see the implicit
                            // node exactly as if that operator had been written.
                            tmp33_AST.setType(123);
                            tmp33_AST.setText("OR");
                            astFactory.makeASTRoot(currentAST, tmp33_AST);
                        }
                        selectFactorExpressionNoDictItemInBetweenOperator();
                        astFactory.addASTChild(currentAST, returnAST);
                    }
                    else {
                        // Neither operator nor a plain factor start matched, so a speculative
                        // parse decides the branch: mark the input, raise the guessing level, try
                        // the rule, then rewind so no tokens are consumed by the trial.
                        boolean synPredMatched217 = false;
                        if (((LA(1)==67||LA(1)==69||LA(1)==104||LA(1)==120) && (LA(2)==62||LA(2)==63||(LA(2)>=67 && LA(2)<=69)||LA(2)==89||LA(2)==104||LA(2)==120||(LA(2)>=124 && LA(2)<=129)))) {
                            int _m217 = mark();
                            synPredMatched217 = true;
                            inputState.guessing++;
                            try {
                                {
                                    selectFactorExpressionImplicitOR();
                                }
                            }
                            catch (RecognitionException pe) {
                                // A failed trial only clears the flag; the exception is not
                                // reported because the catch blocks rethrow while guessing is
                                // above zero.
                                synPredMatched217 = false;
                            }
                            // Rewind and the guessing decrement run whether or not the trial
                            // succeeded, keeping mark/rewind and the guessing counter balanced.
                            rewind(_m217);
                            inputState.guessing--;
                        }
                        if ( synPredMatched217 ) {
                            selectFactorExpressionImplicitOR();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                        else {
                            // The implicit-OR alternative is tried first, so input that could
                            // parse both ways is taken as an implicit OR; a plain factor is
                            // attempted only after that trial fails.
                            boolean synPredMatched219 = false;
                            if (((LA(1)==22||LA(1)==49||LA(1)==62||LA(1)==63||LA(1)==67||LA(1)==68||LA(1)==69||LA(1)==70||LA(1)==88||LA(1)==89||LA(1)==104||(LA(1)>=118 && LA(1)<=120)||(LA(1)>=124 && LA(1)<=131)||LA(1)==141) && (LA(2)==1||LA(2)==4||(LA(2)>=11 && LA(2)<=17)||LA(2)==22||LA(2)==23||LA(2)==41||LA(2)==47||LA(2)==49||(LA(2)>=62 && LA(2)<=64)||(LA(2)>=67 && LA(2)<=70)||LA(2)==72||(LA(2)>=88 && LA(2)<=90)||LA(2)==104||(LA(2)>=118 && LA(2)<=131)||LA(2)==141))) {
                                int _m219 = mark();
                                synPredMatched219 = true;
                                inputState.guessing++;
                                try {
                                    {
                                        selectFactorExpression();
                                    }
                                }
                                catch (RecognitionException pe) {
                                    synPredMatched219 = false;
                                }
                                rewind(_m219);
                                inputState.guessing--;
                            }
                            if ( synPredMatched219 ) {
                                selectFactorExpression();
                                astFactory.addASTChild(currentAST, returnAST);
                            }
                            else {
                                // When no operator, implicit-OR form or factor can start here, the
                                // loop ends and the caller continues with whatever token follows.
                                break _loop211;
                            }
                            
                        }
                    }
                } while (true);
            }
            selectExpressionNoWith_AST = (jQLAST)currentAST.root;
        }
        catch (RecognitionException ex) {
            // As in the factor rule, recovery happens only outside guessing, which keeps
            // speculative parses free of error output and resynchronisation.
            if (inputState.guessing==0) {
                reportError(ex);
                recover(ex,_tokenSet_7);
            } else {
            throw ex;
            }
        }
        returnAST = selectExpressionNoWith_AST;
    }
    
}
