package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.util.BasicConvert;

/**
 * Walks the parsed BASIC tree and returns, for each expression node, an ExprType holding generated
 * Java source text and a numeric type code. Every rule method leaves the next node to visit in
 * _retTree, and the caller must read it right after the call before invoking another rule.
 */
public class JavaTreeWalker extends TreeParser
        implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {
    Analyser analyser;
    /**
     * While concatenating in this mode, an empty string operand ("") is
     * dropped and the other operand is used as it is.
     */
    private boolean bConcatMode = false;
    private boolean bConcatModeInfer = false;
    private int nConcatModeLevel = 0;
    private boolean bEpressionAssign = false;
    private String sOperatorsPrefix = "op_";
    public static final BitSet _tokenSet_3;
    public static final BitSet _tokenSet_9;

    public final ExprType minusAssignExpression(AST _t)
            throws RecognitionException {
        AST minusAssignExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), minusAssignExpression_1_ = new ExprType();

        try {
            AST __t46 = _t;
            AST tmp14_AST = _t;

            match(_t, 24);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            minusAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                // The compound operator is emitted natively only when both operands have type code
                // 1 or 2 and the grammar level is 3. The four-way test accepts exactly the pairs
                // taken from {1, 2}.
                if ((((value.getType() == 2) && (minusAssignExpression_1_.getType() == 2)) || ((value.getType() == 2) && (minusAssignExpression_1_.getType() == 1)) || ((value.getType() == 1) && (minusAssignExpression_1_.getType() == 2)) || ((value.getType() == 1) && (minusAssignExpression_1_.getType() == 1)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(2);
                        // With native arithmetic the result keeps type 2. For example, A and 5
                        // give "A -= 5".
                        value.setStr(value.getStr() + " -= " + minusAssignExpression_1_.getStr());
                    } else {
                        value.setType(3);
                        // Otherwise the target is reassigned from the library call, so the target
                        // text appears twice: A and 5 give set(A, op_sub(A, 5)). The target
                        // expression is therefore evaluated twice in the generated code.
                        value.setStr("set(" + value.getStr() + ", op_sub(" + value.getStr() + ", " + minusAssignExpression_1_.getStr() + "))");
                    }
                } else {
                    value.setType(3);
                    value.setStr("set(" + value.getStr() + ", op_sub(" + value.getStr() + ", " + minusAssignExpression_1_.getStr() + "))");
                }
            }

            // Once the result is built, the cursor returns to the operator node and steps to its
            // sibling, so the caller resumes after this subtree.
            _t = __t46;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // When not guessing, the error is reported and the walk skips one node and continues
            // with a default value. During a syntactic guess the exception is rethrown so the
            // guess fails.
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType plusAssignExpression(AST _t)
            throws RecognitionException {
        AST plusAssignExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), plusAssignExpression_1_ = new ExprType();

        try {
            AST __t44 = _t;
            AST tmp15_AST = _t;

            match(_t, 23);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            plusAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                // This uses the same operand-type rule as minus-assign. Only numeric code pairs at
                // grammar level 3 produce the native "+=".
                if ((((value.getType() == 2) && (plusAssignExpression_1_.getType() == 2)) || ((value.getType() == 2) && (plusAssignExpression_1_.getType() == 1)) || ((value.getType() == 1) && (plusAssignExpression_1_.getType() == 2)) || ((value.getType() == 1) && (plusAssignExpression_1_.getType() == 1)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(2);
                        value.setStr(value.getStr() + " += " + plusAssignExpression_1_.getStr());
                    } else {
                        value.setType(3);
                        value.setStr("set(" + value.getStr() + ", op_add(" + value.getStr() + ", " + plusAssignExpression_1_.getStr() + "))");
                    }
                } else {
                    value.setType(3);
                    value.setStr("set(" + value.getStr() + ", op_add(" + value.getStr() + ", " + plusAssignExpression_1_.getStr() + "))");
                }
            }

            _t = __t44;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType multiplyAssignExpression(AST _t)
            throws RecognitionException {
        AST multiplyAssignExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), multiplyAssignExpression_1_ = new ExprType();

        try {
            AST __t30 = _t;
            AST tmp16_AST = _t;

            match(_t, 19);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            multiplyAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                if ((((value.getType() == 2) && (multiplyAssignExpression_1_.getType() == 2)) || ((value.getType() == 2) && (multiplyAssignExpression_1_.getType() == 1)) || ((value.getType() == 1) && (multiplyAssignExpression_1_.getType() == 2)) || ((value.getType() == 1) && (multiplyAssignExpression_1_.getType() == 1)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(2);
                        value.setStr(value.getStr() + " *= " + multiplyAssignExpression_1_.getStr());
                    } else {
                        value.setType(3);
                        value.setStr("set(" + value.getStr() + ", op_mult(" + value.getStr() + ", " + multiplyAssignExpression_1_.getStr() + "))");
                    }
                } else {
                    value.setType(3);
                    value.setStr("set(" + value.getStr() + ", op_mult(" + value.getStr() + ", " + multiplyAssignExpression_1_.getStr() + "))");
                }
            }

            _t = __t30;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType divideAssignExpression(AST _t)
            throws RecognitionException {
        AST divideAssignExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), divideAssignExpression_1_ = new ExprType();

        try {
            AST __t36 = _t;
            AST tmp17_AST = _t;

            match(_t, 21);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            divideAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                // Division-assign always goes through op_div whatever the operand types or grammar
                // level, so the result is never emitted as native Java division.
                value.setStr("set(" + value.getStr() + ", op_div(" + value.getStr() + ", " + divideAssignExpression_1_.getStr() + "))");
                value.setType(3);
            }

            _t = __t36;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType concatExpression(AST _t)
            throws RecognitionException {

        AST concatExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        // The level counts nested concatenations outside bConcatMode. It is decremented again once
        // this node's children are done.
        if (!bConcatMode) {
            nConcatModeLevel++;
        }

        ExprType result = new ExprType();

        result.setType(4);

        // The second operand is optional. When it is absent, it defaults to a constant
        // empty-string literal of type 4, so a single-operand concatenation compares as if "" were
        // given.
        ExprType value = null, concatExpression_2_ = new ExprType("\"\"", 4);
        concatExpression_2_.setConstant(true);
        ExprType concatExpression_3_;
        try {

            AST __t105 = _t;

            match(_t, 57);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;

            // A null cursor is replaced by ASTNULL so that getType() can be called. _tokenSet_9
            // then decides whether the missing operand is acceptable, and any other token aborts
            // with NoViableAltException.
            if (_t == null) {
                _t = ASTNULL;
            }
            if (_tokenSet_3.member(_t.getType())) {
                concatExpression_2_ = expr(_t);
                _t = _retTree;
            } else if (_tokenSet_9.member(_t.getType())) {
            } else {
                throw new NoViableAltException(_t);
            }

            if (inputState.guessing == 0) {
                // An empty-string operand is dropped only while bConcatMode or bConcatModeInfer is
                // set. Outside those modes "" is still concatenated so the generated call keeps
                // both operands. For example, X : "" becomes just X in these modes, but
                // op_cat(X,"") otherwise.
                if ((bConcatMode || bConcatModeInfer) && "\"\"".equals(concatExpression_2_.getStr())) {
                    result.setStr(value.getStr());
                    // The early return still falls through to the decrement after the loop, so the
                    // level drops twice for this node. The clamp to zero further down keeps the
                    // counter from going negative.
                    nConcatModeLevel--;
                    // Do not process further - return the object itself.
                } else if ((bConcatMode || bConcatModeInfer) && "\"\"".equals(value.getStr())) {
                    result.setStr(concatExpression_2_.getStr());
                    nConcatModeLevel--;
                    // Do not process further - return the object itself.
                } else {
                    // When bEpressionAssign and bConcatMode are both set, no call is generated
                    // here. Only the right operand is kept, and the flag is cleared so it applies
                    // to one concatenation only.
                    if (!bEpressionAssign || !bConcatMode) {
                        // - generate concatenation method right away only if we
                        // are not in the case where the result of concatenation
                        // is used in further concatenation.
                        if (analyser.isModeIDesc()) {
                            result.setStr(sOperatorsPrefix + "cat(" + value + "," + concatExpression_2_ + ")");
                        } else {
                            if (bConcatMode) {
                                // Just add a string to the method, because
                                // another concatenation was encountered
                                // (probably nested)
                                result.setStr(value + ").concat(" + concatExpression_2_);
                            } else {
                                // A left operand ending in ")" is taken to be an already generated
                                // call, such as op_cat(...), so the result can be chained with
                                // .concat instead of nesting another op_cat.
                                if (bConcatModeInfer && value.getStr().endsWith(")")) {
                                    result.setStr(value + ".concat(" + concatExpression_2_ + ")");
                                } else {
                                    if (analyser.getBasicFile().getFileType() == BasicFile.FILE_TYPE.TESTCASE) {
                                        // For testcases constant operands are
                                        // merged into one string literal.
                                        // Check if the strings starts and ends
                                        // with quotes and in this case they are
                                        // concatenated straight away.
                                        boolean bSingleArg1 = false;
                                        boolean bAtVariable1 = false;
                                        boolean bSingleArg2 = false;
                                        boolean bAtVariable2 = false;
                                        String sExpr1 = value.getStr();
                                        String sExpr2 = concatExpression_2_.getStr();
                                        // Both quote styles count as a literal. A one-character
                                        // operand consisting of a single quote also passes this
                                        // test, because startsWith and endsWith look at the same
                                        // character.
                                        if (sExpr1.startsWith("\"") && sExpr1.endsWith("\"") || sExpr1.startsWith("'") && sExpr1.endsWith("'")) {
                                            bSingleArg1 = true;
                                        } else if (sExpr1.startsWith("jAtVariable.")) {
                                            bAtVariable1 = true;

                                        }

                                        if (sExpr2.startsWith("\"") && sExpr2.endsWith("\"") || sExpr2.startsWith("'") && sExpr2.endsWith("'")) {
                                            bSingleArg2 = true;
                                        } else if (sExpr2.startsWith("jAtVariable.")) {
                                            bAtVariable2 = true;
                                        }

                                        // The two operands are merged at translation time only
                                        // when each is either a quoted literal or a static AT
                                        // variable. Anything else falls back to a runtime op_cat
                                        // call.
                                        if ((bSingleArg1 || bAtVariable1) && (bSingleArg2 || bAtVariable2)) {
                                            // Both of the expressions are
                                            // constants (AT-Variable or normal
                                            // quoted string) -
                                            // Merge right away.
                                            String sExpr1R = null, sExpr2R = null;
                                            if (bSingleArg1) {
                                                // This strips the surrounding quotes. For example,
                                                // "AB" (4 characters) gives substring(1, 3), which
                                                // is AB, so merging it with "C" produces the literal
                                                // "ABC".
                                                sExpr1R = sExpr1.substring(1, sExpr1.length() - 1);
                                            } else {
                                                // At-Variable
                                                sExpr1R = resolveConstantSeparators(sExpr1);
                                            }
                                            if (bSingleArg2) {
                                                sExpr2R = sExpr2.substring(1, sExpr2.length() - 1);
                                            } else {
                                                // At-Variable
                                                sExpr2R = resolveConstantSeparators(sExpr2);
                                            }
                                            // resolveConstantSeparators may return null for an AT
                                            // variable it cannot resolve. In that case the pair is
                                            // not merged and the op_cat fallback is used.
                                            if (sExpr1R != null && sExpr2R != null) {
                                                result.setStr("\"" + sExpr1R + sExpr2R + "\"");
                                            } else {
                                                result.setStr("op_cat(" + value + "," + concatExpression_2_ + ")");
                                                // Setting the infer flag lets later operands of the
                                                // same chain, and any nested concatenations, append
                                                // with .concat on the op_cat result. The flag stays
                                                // on until the nesting level falls back to zero.
                                                bConcatModeInfer = true;
                                            }
                                        } else {
                                            result.setStr("op_cat(" + value + "," + concatExpression_2_ + ")");
                                            bConcatModeInfer = true;
                                        }
                                    } else {
                                        // Otherwise just call the library
                                        // method for the concatenation.
                                        result.setStr("op_cat(" + value + "," + concatExpression_2_ + ")");
                                        bConcatModeInfer = true;
                                    }
                                }
                            }
                        }
                    } else {
                        result.setStr(concatExpression_2_ + "");
                        bEpressionAssign = false;
                    }
                }
            }

            {

                // A concatenation node can have more than two children, for example A : B : C.
                // Each extra child is folded into the result from left to right.
                _loop107: do {

                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    if (_tokenSet_3.member(_t.getType())) {
                        concatExpression_3_ = expr(_t);
                        _t = _retTree;

                        if (inputState.guessing == 0) {

                            if (analyser.isModeIDesc()) {
                                result.setStr(sOperatorsPrefix + "cat(" + result + "," + concatExpression_3_ + ")");
                            } else {
                                if ((bConcatMode || bConcatModeInfer) && "\"\"".equals(concatExpression_3_.getStr())) {
                                    // An empty extra operand resets the result to the first
                                    // operand, not to the text built so far. When there are three
                                    // or more operands, the middle ones are discarded.
                                    result.setStr(value.getStr());
                                    nConcatModeLevel--;
                                    // Do not process further - return the
                                    // object itself.
                                } else if ((bConcatMode || bConcatModeInfer) && "\"\"".equals(result.getStr())) {
                                    result.setStr(concatExpression_2_.getStr());
                                    nConcatModeLevel--;
                                    // Do not process further - return the
                                    // object itself.
                                } else {
                                    if (bConcatMode) {
                                        // This appends to the open ").concat(" chain without
                                        // closing it, which matches the bConcatMode branch for the
                                        // first pair.
                                        result.setStr(result.getStr() + ").concat(" + concatExpression_3_);
                                    } else {
                                        if (bConcatModeInfer) {
                                            result.setStr(result.getStr() + ".concat(" + concatExpression_3_ + ")");
                                        } else {
                                            result.setStr("op_cat(" + result.getStr() + "," + concatExpression_3_ + ")");
                                            bConcatModeInfer = true;
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        break _loop107;
                    }

                } while (true);
            }
            // The cursor returns to the concatenation node itself and moves to its sibling, so the
            // caller continues after the whole subtree whatever the children consumed.
            _t = __t105;
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                nConcatModeLevel--;
                // Early exits decrement the level more than once, so the level is clamped at zero.
                // Otherwise a later top-level concatenation would never bring it back to zero and
                // clear the infer flag.
                if (nConcatModeLevel < 0) {
                    nConcatModeLevel = 0;
                }
                // Inference mode ends only when the outermost concatenation finishes, so nested
                // concatenations share one setting.
                if (nConcatModeLevel == 0) {
                    bConcatModeInfer = false;
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    public final ExprType minusExpression(AST _t)
            throws RecognitionException {
        AST minusExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), minusExpression_1_ = new ExprType();

        try {      // for error handling
            AST __t54 = _t;

            AST tmp18_AST = _t;

            match(_t, 59);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            minusExpression_1_ = expr(_t);
            _t = _retTree;
            // Unlike the assign rules, the cursor is advanced before the result is built. This is
            // harmless because only the already returned operands are used.
            _t = __t54;
            _t = _t.getNextSibling();

            if (inputState.guessing == 0) {
                if ((((value.getType() == 2) && (minusExpression_1_.getType() == 2)) || ((value.getType() == 2) && (minusExpression_1_.getType() == 1)) || ((value.getType() == 1) && (minusExpression_1_.getType() == 2)) || ((value.getType() == 1) && (minusExpression_1_.getType() == 1)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(2);
                        // The native form is parenthesised so it keeps its grouping when embedded
                        // in a larger expression. For example, A and B give "(A - B)", which is
                        // marked constant with type 2.
                        value.setStr("(" + value.getStr() + " - " + minusExpression_1_.getStr() + ")");
                        value.setConstant(true);
                    } else {
                        value.setType(3);
                        // In IDesc mode the configurable operator prefix is used instead of the
                        // fixed "op_" name. With the default prefix both produce op_sub.
                        if (analyser.isModeIDesc()) {
                            value.setStr(sOperatorsPrefix + "sub(" + value.getStr() + "," + minusExpression_1_.getStr() + ")");
                        } else {
                            value.setStr("op_sub(" + value.getStr() + "," + minusExpression_1_.getStr() + ")");
                        }
                    }
                } else {
                    value.setType(3);
                    if (analyser.isModeIDesc()) {
                        value.setStr(sOperatorsPrefix + "sub(" + value.getStr() + "," + minusExpression_1_.getStr() + ")");
                    } else {
                        value.setStr("op_sub(" + value.getStr() + "," + minusExpression_1_.getStr() + ")");
                    }
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType plusExpression(AST _t)
            throws RecognitionException {
        AST plusExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), plusExpression_1_ = new ExprType();

        try {      // for error handling
            AST __t52 = _t;

            AST tmp19_AST = _t;

            match(_t, 60);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            plusExpression_1_ = expr(_t);
            _t = _retTree;
            _t = __t52;
            _t = _t.getNextSibling();

            if (inputState.guessing == 0) {
                if ((((value.getType() == 2) && (plusExpression_1_.getType() == 2)) || ((value.getType() == 2) && (plusExpression_1_.getType() == 1)) || ((value.getType() == 1) && (plusExpression_1_.getType() == 2)) || ((value.getType() == 1) && (plusExpression_1_.getType() == 1)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(2);
                        // The native addition is wrapped in parentheses for the same precedence
                        // reason as subtraction.
                        value.setStr("(" + value.getStr() + " + " + plusExpression_1_.getStr() + ")");
                        value.setConstant(true);
                    } else {
                        value.setType(3);
                        if (analyser.isModeIDesc()) {
                            value.setStr(sOperatorsPrefix + "add(" + value.getStr() + "," + plusExpression_1_.getStr() + ")");
                        } else {
                            value.setStr("op_add(" + value.getStr() + "," + plusExpression_1_.getStr() + ")");
                        }
                    }
                } else {
                    value.setType(3);
                    if (analyser.isModeIDesc()) {
                        value.setStr(sOperatorsPrefix + "add(" + value.getStr() + "," + plusExpression_1_.getStr() + ")");
                    } else {
                        value.setStr("op_add(" + value.getStr() + "," + plusExpression_1_.getStr() + ")");
                    }
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType divideExpression(AST _t)
            throws RecognitionException {
        AST divideExpression_AST_in = _t == ASTNULL ? null : (AST) _t;
        ExprType value = new ExprType(), divideExpression_1_ = new ExprType();

        try {      // for error handling
            AST __t50 = _t;

            AST tmp20_AST = _t;

            match(_t, 58);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            divideExpression_1_ = expr(_t);
            _t = _retTree;
            _t = __t50;
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                // Division always produces type 3 through the library call, even for two numeric
                // operands at grammar level 3.
                value.setType(3);
                if (analyser.isModeIDesc()) {
                    value.setStr(sOperatorsPrefix + "div(" + value.getStr() + "," + divideExpression_1_.getStr() + ")");
                } else {
                    value.setStr("op_div(" + value.getStr() + "," + divideExpression_1_.getStr() + ")");
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType multiplyExpression(AST _t)
            throws RecognitionException {
        AST multiplyExpression_AST_in = _t == ASTNULL ? null : (AST) _t;
        ExprType value = new ExprType(), multiplyExpression_1_ = new ExprType();

        try {      // for error handling
            AST __t31 = _t;

            AST tmp21_AST = _t;

            match(_t, 25);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            multiplyExpression_1_ = expr(_t);
            _t = _retTree;
            _t = __t31;
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                // Multiplication never takes the native path in expression form. This differs from
                // multiply-assign, which emits "*=" for numeric operands at grammar level 3.
                value.setType(3);
                if (analyser.isModeIDesc()) {
                    value.setStr(sOperatorsPrefix + "mult(" + value.getStr() + "," + multiplyExpression_1_.getStr() + ")");
                } else {
                    value.setStr("op_mult(" + value.getStr() + "," + multiplyExpression_1_.getStr() + ")");
                }

            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType powerExpression(AST _t)
            throws RecognitionException {
        AST powerExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), powerExpression_1_ = new ExprType();

        try {      // for error handling
            AST __t29 = _t;

            AST tmp22_AST = _t;

            match(_t, 26);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            powerExpression_1_ = expr(_t);
            _t = _retTree;
            _t = __t29;
            _t = _t.getNextSibling();

            if (inputState.guessing == 0) {
                if ((((value.getType() == 2) && (powerExpression_1_.getType() == 2)) || ((value.getType() == 2) && (powerExpression_1_.getType() == 1)) || ((value.getType() == 1) && (powerExpression_1_.getType() == 2)) || ((value.getType() == 1) && (powerExpression_1_.getType() == 1)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(2);
                        // The native power goes through Math.pow and is cast to long, so any
                        // fraction is truncated. For example, 2 and 3 give (long)Math.pow(2, 3),
                        // which is 8.
                        value.setStr("(long)Math.pow(" + value.getStr() + ", " + powerExpression_1_.getStr() + ")");
                        value.setConstant(true);
                    } else {
                        value.setType(3);
                        value.setStr("op_pwr(" + value.getStr() + "," + powerExpression_1_.getStr() + ")");
                    }
                } else {
                    value.setType(3);
                    value.setStr("op_pwr(" + value.getStr() + "," + powerExpression_1_.getStr() + ")");
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType referenceStringExpression(AST _t)
            throws RecognitionException {
        AST referenceStringExpression_AST_in = _t == ASTNULL ? null : (AST) _t;
        ExprType value = new ExprType(), referenceStringExpression_1_ = new ExprType(), referenceStringExpression_2_ = new ExprType();

        try {      // for error handling
            AST __t118 = _t;
            AST tmp23_AST = _t;

            match(_t, 43);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            referenceStringExpression_1_ = expr(_t);
            _t = _retTree;
            referenceStringExpression_2_ = expr(_t);
            _t = _retTree;
            _t = __t118;
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                // The node has exactly three children. The first receives the call and the other
                // two become its arguments, and the result type is 4.
                value.setStr(value.getStr() + ".getReferenceString(" + referenceStringExpression_1_.getStr() + "," + referenceStringExpression_2_.getStr() + ")");
                value.setType(4);
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    /**
     * Translates an AT variable node followed by its name into the Java
     * expression that reads the variable: through the session lookup for a
     * non-final field, directly for a static field, or as a session field
     * otherwise.
     */
    public final ExprType atvariable(AST _t)
            throws RecognitionException {
        AST atvariable_AST_in = _t == ASTNULL ? null : (AST) _t;

        AST i_AST = null;
        ExprType value = new ExprType();

        try {
            AST __t97 = _t;

            // Here the AT marker and the name are siblings, not parent and child, so the cursor
            // walks forward without descending.
            match(_t, 56);
            _t = _t.getNextSibling();

            i_AST = _t;
            match(_t, 70);
            _t = _t.getNextSibling();

            if (inputState.guessing == 0) {
                // The lookup order matters. A non-final field is read by name at run time, a
                // static field from jAtVariable, and anything else as a session field. Only the
                // static form starts with "jAtVariable.", which the testcase concatenation merging
                // depends on.
                String sAtVariable = BasicConvert.convertName(i_AST.getText());
                if (StaticContext.isJATVariableNonFinalField(sAtVariable)) {
                    value.setStr("session.atVar.getValue" + "(\"" + sAtVariable + "\")");
                } else if (StaticContext.isJATVariableStaticField(sAtVariable)) {
                    value.setStr("jAtVariable." + sAtVariable);
                } else {
                    value.setStr("session.atVar." + sAtVariable);

                }
                value.setType(5);
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    public final ExprType equatechoice(AST _t)
            throws RecognitionException {
        AST equatechoice_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType();

        try {              // for error handling
            AST __t122 = _t;
            match(_t, 31);
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                // The node text holds the equated name before the "<^>" separator.
                String sText = __t122.getText();
                // indexOf returns -1 when "<^>" is missing, and substring(0, -1) then throws
                // StringIndexOutOfBoundsException. The node text must always contain the
                // separator.
                String sEquate = sText.substring(0, sText.indexOf("<^>"));
                sText.substring(sText.indexOf("<^>") + 3);

                sEquate = BasicConvert.convertNameVar(sEquate);

                value.setStr(sEquate);
                value.setType(5);
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

    protected final ExprType constant(AST _t)
            throws RecognitionException {
        AST constant_AST_in = _t == ASTNULL ? null : (AST) _t;
        ExprType value = new ExprType();

        try {               // for error handling
            // A null cursor is replaced by ASTNULL so the switch can read its type. An unknown
            // token is reported as NoViableAltException and an empty ExprType is returned.
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 181: {
                    value = real(_t);
                    _t = _retTree;
                    break;
                }
                case 71: {
                    value = integer(_t);
                    _t = _retTree;
                    break;
                }
                case 72: {
                    value = string(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw new NoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return value;
    }

}
