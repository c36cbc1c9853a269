package com.fendenor.tafj.jql;

import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

public class jQLParser extends LLkParser implements jQLParserTokenTypes, jQLConstants {

    // Builds the AST for one sort criterion; the alternate keywords 13, 15 and 17 are
    // retyped to 12, 14 and 16 respectively.
    protected final void sortCriteria() throws RecognitionException, TokenStreamException {
        // Each sub-rule called below overwrites returnAST. It is read right after each call and is
        // cleared here so that a failure never passes on a stale tree.
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        jQLAST sortCriteria_AST = null;

        // A recognition error inside any branch is handled once, by the catch at the end of the
        // method.
        try {      // for error handling
            switch (LA(1)) {
                case 11: {
                    // The node is built from LT(1) before match consumes the token. The order
                    // matters because after match, LT(1) is the next token.
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    // The keyword becomes the root, and every field, identifier or expression
                    // added afterwards becomes its child.
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(11);

                    switch (LA(1)) {
                        case 88: {
                            // An evaluated expression replaces the field list entirely. No second
                            // field may follow it.
                            sortEvalExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        case 104:
                        case 118: {
                            switch (LA(1)) {
                                case 104: {
                                    Token fldToken = LT(1);
                                    jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                                    astFactory.addASTChild(currentAST, fld_AST);
                                    match(104);
                                    // testJoinField is a side effect. It is skipped while
                                    // guessing, so a backtracked alternative leaves no trace from
                                    // it.
                                    if (inputState.guessing == 0) {
                                        testJoinField(fld_AST.getText());
                                    }
                                    break;
                                }
                                case 118: {
                                    identifier();
                                    astFactory.addASTChild(currentAST, returnAST);
                                    break;
                                }
                                default: {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                            }
                            // an optional second field
                            if (LA(1) != 104 && LA(1) != 118 || LA(2) != 1 && LA(2) != 4 && LA(2) != 11
                                    && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15 && LA(2) != 16
                                    && LA(2) != 17 && LA(2) != 22 && LA(2) != 41 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 67 && LA(2) != 68
                                    && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88 && LA(2) != 89
                                    && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119 && LA(2) != 120
                                    && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124 && LA(2) != 125
                                    && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130
                                    && LA(2) != 131 && LA(2) != 141) {
                                // No second field is taken. The next two tokens must still be able
                                // to end the criterion, otherwise the parse fails here and does
                                // not fall through. The LA(2) set here is wider than the one
                                // above: it also allows 23, 45, 46, 65 and 66.
                                if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13
                                        && LA(1) != 14 && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22
                                        && LA(1) != 41 && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63
                                        && LA(1) != 64 && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70
                                        && LA(1) != 72 && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104
                                        && LA(1) != 118 && LA(1) != 119 && LA(1) != 120 && LA(1) != 121
                                        && LA(1) != 122 && LA(1) != 123 && LA(1) != 124 && LA(1) != 125
                                        && LA(1) != 126 && LA(1) != 127 && LA(1) != 128 && LA(1) != 129
                                        && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1 && LA(2) != 4
                                        && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                                        && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                                        && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                                        && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                                        && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                                        && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                        && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122
                                        && LA(2) != 123 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                        && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130
                                        && LA(2) != 131 && LA(2) != 141) {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                                // This exits the optional block without consuming anything. The
                                // criterion then keeps its single field.
                                break;
                            }
                            // This is the mandatory second field once the lookahead test has
                            // chosen to take it. 104 is a plain field token checked as a join
                            // field. 118 is parsed through identifier.
                            switch (LA(1)) {
                                case 104: {
                                    Token fldToken = LT(1);
                                    jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                                    astFactory.addASTChild(currentAST, fld_AST);
                                    match(104);
                                    if (inputState.guessing == 0) {
                                        testJoinField(fld_AST.getText());
                                    }
                                    break;
                                }
                                case 118: {
                                    identifier();
                                    astFactory.addASTChild(currentAST, returnAST);
                                    break;
                                }
                                default: {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                            }
                            break;
                        }
                        default: {
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                    // The root is taken only after all children are attached. If an error is
                    // thrown earlier, sortCriteria_AST stays null.
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 12: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(12);

                    // Keyword 12 takes one field, one identifier, or one evaluated expression,
                    // never two fields. This is the main difference from 11.
                    switch (LA(1)) {
                        case 88: {
                            sortEvalExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        case 104:
                        case 118: {
                            switch (LA(1)) {
                                case 104: {
                                    Token fldToken = LT(1);
                                    jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                                    astFactory.addASTChild(currentAST, fld_AST);
                                    match(104);
                                    if (inputState.guessing == 0) {
                                        testJoinField(fld_AST.getText());
                                    }
                                    break;
                                }
                                case 118: {
                                    identifier();
                                    astFactory.addASTChild(currentAST, returnAST);
                                    break;
                                }
                                default: {
                                    throw new NoViableAltException(LT(1), getFilename());
                                }
                            }
                            break;
                        }
                        default: {
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 13: {
                    Token token = LT(1);
                    jQLAST temp_AST = (jQLAST) astFactory.create(token);
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(13);
                    // Actions run only when not guessing. During a syntactic predicate the token
                    // is matched but the node is not retyped, and no join-field check is made.
                    if (inputState.guessing == 0) {
                        // The retype lets later tree walkers handle 12 and 13 as one kind. The
                        // original token text stays on the node.
                        temp_AST.setType(12);
                    }
                    // Unlike 11 and 12, this keyword accepts exactly one field or identifier. An
                    // evaluated expression (88) is rejected here.
                    switch (LA(1)) {
                        case 104: {
                            Token fldToken = LT(1);
                            jQLAST fld_AST = (jQLAST) astFactory.create(fldToken);
                            astFactory.addASTChild(currentAST, fld_AST);
                            match(104);
                            if (inputState.guessing == 0) {
                                testJoinField(fld_AST.getText());
                            }
                            break;
                        }
                        case 118: {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                            break;
                        }
                        default: {
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 14: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    // 14 to 17 all need at least one identifier right after the keyword. The
                    // keyword alone is rejected by identifier.
                    match(14);
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    // followed by further identifiers, a limiter expression or nothing
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        // Only a token pair that can start a limiter expression is parsed here:
                        // 69, 70 or 124 to 129, followed by one of the listed second tokens. Any
                        // other pair that is not a valid way to end the criterion is rejected just
                        // below.
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            // This repeats the outer test exactly. Reaching it always means the
                            // pair can neither end the criterion nor start a limiter, so it always
                            // throws.
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        // This branch runs when the next two tokens could legally follow the
                        // criterion. In that case no limiter is tried, even when LA(1) is 69, 70
                        // or 124 to 129. Extra identifiers are taken one at a time only while the
                        // token after each one can also follow the criterion.
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            // Every identifier becomes a further child of the keyword root, after
                            // the first identifier, in source order.
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 15: {
                    // The token is kept in a local so the node built from it can be retyped after
                    // the match.
                    Token token = LT(1);
                    jQLAST temp_AST = (jQLAST) astFactory.create(token);
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(15);
                    if (inputState.guessing == 0) {
                        // Keyword 15 is stored as 14, so everything after the parse sees one node
                        // type for both spellings.
                        temp_AST.setType(14);
                    }
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    // This is the same three-way choice as for 14: a limiter expression, further
                    // identifiers, or an error.
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            // When present, the limiter expression is attached as the last child,
                            // after the first identifier.
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        // The loop may run zero times. A single identifier followed directly by a
                        // valid terminator is a complete criterion.
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 16: {
                    jQLAST temp_AST = (jQLAST) astFactory.create(LT(1));
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(16);
                    // Keyword 16 has the same shape as 14, but its node keeps type 16.
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        // The limiter start set is the same for all of 14 to 17, so a change to it
                        // must be made in all four places.
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                case 17: {
                    Token token = LT(1);
                    jQLAST temp_AST = (jQLAST) astFactory.create(token);
                    astFactory.makeASTRoot(currentAST, temp_AST);
                    match(17);
                    if (inputState.guessing == 0) {
                        // Keyword 17 is stored as 16, matching the pairing of 13 with 12 and 15
                        // with 14.
                        temp_AST.setType(16);
                    }
                    identifier();
                    astFactory.addASTChild(currentAST, returnAST);
                    // The follow sets here must stay in line with the ones used for 14, 15 and 16.
                    // They decide where this criterion ends and the next one begins.
                    if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                            && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                            && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                            && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                            && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                            && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                            && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                            && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                            && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14 && LA(2) != 15
                            && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23 && LA(2) != 41
                            && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49 && LA(2) != 62
                            && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66 && LA(2) != 67
                            && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72 && LA(2) != 88
                            && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118 && LA(2) != 119
                            && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123 && LA(2) != 124
                            && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128 && LA(2) != 129
                            && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                        if (LA(1) != 69 && LA(1) != 70 && LA(1) != 124 && LA(1) != 125 && LA(1) != 126
                                && LA(1) != 127 && LA(1) != 128 && LA(1) != 129 || LA(2) != 22 && LA(2) != 49
                                && LA(2) != 88 && LA(2) != 118 && LA(2) != 124 && LA(2) != 125 && LA(2) != 126
                                && LA(2) != 127 && LA(2) != 128 && LA(2) != 129 && LA(2) != 130 && LA(2) != 131
                                && LA(2) != 141) {
                            if (LA(1) != 1 && LA(1) != 4 && LA(1) != 11 && LA(1) != 12 && LA(1) != 13 && LA(1) != 14
                                    && LA(1) != 15 && LA(1) != 16 && LA(1) != 17 && LA(1) != 22 && LA(1) != 41
                                    && LA(1) != 47 && LA(1) != 49 && LA(1) != 62 && LA(1) != 63 && LA(1) != 64
                                    && LA(1) != 67 && LA(1) != 68 && LA(1) != 69 && LA(1) != 70 && LA(1) != 72
                                    && LA(1) != 88 && LA(1) != 89 && LA(1) != 90 && LA(1) != 104 && LA(1) != 118
                                    && LA(1) != 119 && LA(1) != 120 && LA(1) != 121 && LA(1) != 122 && LA(1) != 123
                                    && LA(1) != 124 && LA(1) != 125 && LA(1) != 126 && LA(1) != 127 && LA(1) != 128
                                    && LA(1) != 129 && LA(1) != 130 && LA(1) != 131 && LA(1) != 141 || LA(2) != 1
                                    && LA(2) != 4 && LA(2) != 11 && LA(2) != 12 && LA(2) != 13 && LA(2) != 14
                                    && LA(2) != 15 && LA(2) != 16 && LA(2) != 17 && LA(2) != 22 && LA(2) != 23
                                    && LA(2) != 41 && LA(2) != 45 && LA(2) != 46 && LA(2) != 47 && LA(2) != 49
                                    && LA(2) != 62 && LA(2) != 63 && LA(2) != 64 && LA(2) != 65 && LA(2) != 66
                                    && LA(2) != 67 && LA(2) != 68 && LA(2) != 69 && LA(2) != 70 && LA(2) != 72
                                    && LA(2) != 88 && LA(2) != 89 && LA(2) != 90 && LA(2) != 104 && LA(2) != 118
                                    && LA(2) != 119 && LA(2) != 120 && LA(2) != 121 && LA(2) != 122 && LA(2) != 123
                                    && LA(2) != 124 && LA(2) != 125 && LA(2) != 126 && LA(2) != 127 && LA(2) != 128
                                    && LA(2) != 129 && LA(2) != 130 && LA(2) != 131 && LA(2) != 141) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        } else {
                            limiterPrimaryExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    } else {
                        while (LA(1) == 118 && (LA(2) == 1 || LA(2) == 4 || LA(2) == 11 || LA(2) == 12
                                || LA(2) == 13 || LA(2) == 14 || LA(2) == 15 || LA(2) == 16 || LA(2) == 17
                                || LA(2) == 22 || LA(2) == 41 || LA(2) == 47 || LA(2) == 49 || LA(2) == 62
                                || LA(2) == 63 || LA(2) == 64 || LA(2) == 67 || LA(2) == 68 || LA(2) == 69
                                || LA(2) == 70 || LA(2) == 72 || LA(2) == 88 || LA(2) == 89 || LA(2) == 90
                                || LA(2) == 104 || LA(2) == 118 || LA(2) == 119 || LA(2) == 120 || LA(2) == 121
                                || LA(2) == 122 || LA(2) == 123 || LA(2) == 124 || LA(2) == 125 || LA(2) == 126
                                || LA(2) == 127 || LA(2) == 128 || LA(2) == 129 || LA(2) == 130 || LA(2) == 131
                                || LA(2) == 141)) {
                            identifier();
                            astFactory.addASTChild(currentAST, returnAST);
                        }
                    }
                    sortCriteria_AST = (jQLAST) currentAST.root;
                    break;
                }
                default: {
                    // Any token other than 11 to 17 cannot start a sort criterion.
                    throw new NoViableAltException(LT(1), getFilename());
                }
            }
        } catch (RecognitionException ex) {
            // Errors are reported and recovered from only in a real parse. While guessing they are
            // rethrown so the enclosing predicate can try another alternative.
            if (inputState.guessing == 0) {
                reportError(ex);
                // Recovery skips tokens until one in _tokenSet_7 appears, so parsing can go on
                // after a bad criterion.
                recover(ex, _tokenSet_7);
            } else {
                throw ex;
            }
        }
        // After a recovered error this is null, or the partial root if it was captured before the
        // failure. Callers attach whatever is here.
        returnAST = sortCriteria_AST;
    }

    /**
     * This is the token set recovery stops at after an error in a sort criterion. Changing its
     * contents changes how much input is discarded.
     */
    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
}
