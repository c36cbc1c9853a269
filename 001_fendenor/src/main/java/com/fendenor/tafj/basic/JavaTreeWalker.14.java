package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import java.util.Vector;

/**
 * Tree walker that emits Java source text for each statement node; every emitting step is gated on
 * inputState.guessing==0 so syntactic-predicate trial runs produce no output, and the generated
 * shape depends on analyser.getGrammarLevel(): level 0 emits label-driven code, any other level
 * emits structured blocks.
 */
public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes,
                                                                     JavaTreeWalkerTypeInt {
    Analyser analyser;

    boolean lineNumer = false;

    private boolean withBreakOn = false;

    private boolean withContinueOn = false;

    private boolean bConcatMode = false;

    private boolean bConcatModeInfer = false;

    public static final BitSet _tokenSet_4;
    public static final BitSet _tokenSet_5;
    public static final BitSet _tokenSet_6;

    //Statements
    // Generates the call of a statement followed by its optional ON ERROR, THEN and ELSE branches
    protected final void onerrthenelsest(AST _t,
                                         String statement) throws RecognitionException {

        AST onerrthenelsest_AST_in = (_t == ASTNULL) ? null : _t;
        String onError = "";
        String then = "";
        String elses = "";
        String end = "";
        boolean onErrorExist = false;
        boolean cont = false;
        boolean thenExist = false;
        boolean elseExist = false;
        boolean lineNumerTmp = this.lineNumer;
        TreeWalkerParams localParams = new TreeWalkerParams( );
        String switchLabel = null;
        String onErrLabel = null;
        String thenLabel = null;
        String elseLabel = null;
        String endLabel = null;

        try {      // for error handling
            // Leading comments are collected and appended to the generated statement
            _loop1:
            while (true) {
                if (_t==null) {_t=ASTNULL;}
                if (_t.getType() != 30 && _t.getType() != 67) {
                    break _loop1;
                }
                String comment = commentnoprintst(_t);
                _t = _retTree;
                if ( inputState.guessing==0) {
                    end = end + comment;
                }
            }
            //1
            if (_t==null) {_t=ASTNULL;}
            if (_t.getType() == 13) {
                // At level 0 the labels must exist before onerrorst runs, because the branch body
                // is emitted under localParams' new label and jumps back to its previous label; at
                // other levels the flag is set only after the branch has been walked.
                if ( inputState.guessing==0 && analyser.getGrammarLevel()==0) // P0
                {
                    println("//ON ERROR");
                    onErrLabel =createLabel();
                    switchLabel = createLabel();
                    endLabel = switchLabel;
                    onErrorExist = true;
                    localParams.setPrevLabel( endLabel );
                    localParams.setNewLabel( onErrLabel );
                }
                onError=onerrorst(_t,
                     localParams
                    );
                _t = _retTree;
                if ( inputState.guessing==0 && analyser.getGrammarLevel()!=0) {
                    onErrorExist = true;
                }
            }
            else if (!_tokenSet_4.member(_t.getType())) {
                // Any token outside _tokenSet_4 cannot follow at this point, so the tree is
                // rejected; _tokenSet_5 and _tokenSet_6 do the same for the THEN and ELSE
                // positions.
                throw new NoViableAltException(_t);
            }
            //2
            if (_t==null) {_t=ASTNULL;}
            if (_t.getType() == 91) {
                if ( inputState.guessing==0 && analyser.getGrammarLevel()==0) // P0
                {
                    println("//THEN");
                    thenLabel = createLabel();
                    // The first branch present creates switchLabel and reuses it as endLabel; a
                    // later branch splits them (line 101) so each branch keeps its own start label
                    // while all share one end label.
                    if ( switchLabel ==null) {
                        switchLabel =createLabel();
                        endLabel = switchLabel;
                    }
                    else if ( switchLabel == endLabel) {
                        endLabel = createLabel();
                    }
                    thenExist = true;
                    localParams.setPrevLabel( endLabel  );
                    localParams.setNewLabel( thenLabel );
                }
                then=thenst(_t,
                     localParams
                    );
                _t = _retTree;
                if ( inputState.guessing==0 && analyser.getGrammarLevel()!=0) {
                    thenExist = true;
                }
            }
            else if (!_tokenSet_5.member(_t.getType())) {
                throw new NoViableAltException(_t);
            }
            //3
            if (_t==null) {_t=ASTNULL;}
            if (_t.getType() == 89) {
                if ( inputState.guessing==0 && analyser.getGrammarLevel()==0) // P0
                {
                    println("//ELSE");
                    elseLabel = createLabel();
                    if ( switchLabel ==null) {
                        switchLabel =createLabel();
                        endLabel = switchLabel;
                    }
                    else if ( switchLabel == endLabel) {
                        endLabel = createLabel();
                    }
                    elseExist = true;
                    localParams.setPrevLabel( endLabel );
                    localParams.setNewLabel( elseLabel );
                }
                elses=elsest(_t,
                     localParams
                    );
                _t = _retTree;
                if ( inputState.guessing==0 && analyser.getGrammarLevel()!=0) {
                    elseExist = true;
                }
            }
            else if (!_tokenSet_6.member(_t.getType())) {
                throw new NoViableAltException(_t);
            }
            if ( inputState.guessing==0) {         // P0
                if (analyser.getGrammarLevel()==0) { //Generate the interface switch

                    String opts = createFlag(onErrorExist, cont, thenExist, elseExist);
                    if (!onErrorExist && !thenExist && !elseExist && !cont) { //No handler so simple statement

                        println(statement + "," + opts + ");");
                    }
                    else {
                        // When only ON ERROR was seen, or no branch created a separate end label,
                        // endLabel still equals switchLabel; a fresh label is needed here so the
                        // switch and the code following it get distinct targets.
                        if ( switchLabel == endLabel) {
                            endLabel = createLabel();
                        }
                        localParams.setPrevLabel( endLabel ) ;
                        localParams.setNewLabel( switchLabel );
                        doLabel(  localParams  );

                        println("switch (" + statement + "," + opts + ")) {");

                        // A null label makes doCase skip that case, so only the branches that are
                        // present become cases; the final null-keyed entry sends any other return
                        // code to endLabel.
                        doCase("Constants.RTN_ON_ERROR",onErrLabel );
                        doCase("Constants.RTN_SUCCESS",thenLabel );
                        doCase("Constants.RTN_ELSE",elseLabel );
                        doCase(null,endLabel  );

                        println("}");
                        println("break;");

                        localParams.setPrevLabel( endLabel  );
                        localParams.setNewLabel( endLabel  );

                        doLabel(  localParams  );
                    }
                }
                else { //Generate Java exception code

                    // Walking the branches may change lineNumer; the saved value is put back so
                    // the statement line itself is emitted with the setting that held before the
                    // branches.
                    this.lineNumer = lineNumerTmp;    //Restore this.lineNumer saved before the branches

                    String opts = createFlag(onErrorExist, cont, thenExist, elseExist);

                    // createFlag returns "0" only when no ON ERROR, THEN or ELSE branch exists; in
                    // that case the statement is emitted as a plain call with no switch.
                    if (opts.equals("0")) //No handler so simple statement
                    {
                        println(statement + "," + opts + ");"+end);
                    }
                    else
                    {
                        println("switch ("+ statement + "," + opts + "))"+"{"+" "+end);
                        indent();


                        //
                        // Treat Else and ON ERROR branches

                        printlnLine(onError);
                        // ON ERROR and ELSE bodies are printed before THEN; each body string is
                        // expected to carry its own case label, since this code only wraps them.
                        printlnLine(elses);

                        //
                        // Treat Then

                        printlnLine(then);

                        //
                        // Generates a break if the body set it.

                        unindent();
                        println("}");
                        // withBreakOn is cleared right after use, so one emitted break check never
                        // carries over to the next statement.
                        if (this.withBreakOn)
                        {
                            println("if (_isBreak_) break;");
                            this.withBreakOn = false;
                        }
                    }
                }
            }
            // The line count recorded by the branches is applied once, after the whole statement
            // is emitted, so the numbering reflects every line the branches added.
            if (inputState.guessing==0 && localParams.getLineNumber()>0 ) {
                doLineNumberAndIncreaseCount( localParams.getLineNumber() );
            }

        }
        catch (RecognitionException ex) {
            // Outside a guess the error is reported and the walker skips the current node to keep
            // going; inside a guess it is rethrown so the predicate fails.
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    /**
     * Walks a BEGIN CASE node (type 105) with one child group per CASE (type 76). At level 0 each
     * case body is emitted under its own label and the dispatch block is emitted after all bodies,
     * once every label is known. At other levels the cases become an if chain inside a
     * do/while(false) block, so break leaves the CASE.
     */
    public final void casest(AST _t) throws RecognitionException {

        AST casest_AST_in = (_t == ASTNULL) ? null : _t;
        Vector case_ = new Vector();      // the expressions of the cases
        Vector caseLabels = new Vector(); // the label where starts the code of each case

        String startLabel = null;
        // At level 0 startLabel is the dispatch block every first case falls back to, and endLabel
        // is the common exit for all cases.
        if ( analyser.getGrammarLevel()==0) {
            startLabel = createLabel();
        }
        String endLabel = null;
        if ( analyser.getGrammarLevel()==0) {
            endLabel = createLabel();
        }

        ExprType caseExpr = new ExprType("null",0);
        int numberOfDefaultCase = -1;
        TreeWalkerParams treeWalkParams = new TreeWalkerParams( );
        try {      // for error handling
            AST __t57 = _t;
            AST tmp19_AST_in = (AST)_t;
            match(_t,105);
            _t = _t.getFirstChild();

            // The do { ... }while(false) wrapper lets each case end with break, skipping the
            // remaining cases.
            if ( inputState.guessing==0 && analyser.getGrammarLevel()!=0) // P0
            {
                println("do {");
                indent();
            }

            _loop59:
            while (true) {
                if (_t==null) {_t=ASTNULL;}
                if (_t.getType() != 30 && _t.getType() != 67) {
                    _loop61:
                    while (true) {
                        if (_t==null) {_t=ASTNULL;}
                        // Reaching a node that is neither a comment nor a CASE means every case
                        // has been collected, so the dispatcher can be generated now.
                        if (_t.getType() != 30 && _t.getType() != 67 && _t.getType() != 76) {
                            //No more case: generate the switch statement
                            if ( inputState.guessing==0) {
                                if ( analyser.getGrammarLevel()==0) {
                                    treeWalkParams.setPrevLabel( endLabel );
                                    treeWalkParams.setNewLabel( startLabel );
                                    doLabel(  treeWalkParams );

                                    for(int ii=0; ii<caseLabels.size(); ii++) {
                                        ExprType expType = (ExprType)case_.elementAt(ii);
                                        String item = expType.getStr();

                                        // An expression rendered as "1" is CASE 1, the default; it
                                        // is held back and tested last so it never hides a later
                                        // case. If several CASE 1 occur, only the last one's index
                                        // is kept.
                                        if (item.equals("1"))
                                        {
                                            numberOfDefaultCase = ii;
                                        }
                                        else {
                                            println("//CASE");
                                            //Add to the current number of line the number
                                            //of line used by the current expression
                                            analyser.incNbrline(expType.getLineNo());
                                            println("if (boolVal(" + item + ")) {");
                                            doLineNumber(expType.getLineNo(),false,34);
                                            indent();
                                            // Matching pushes the case's label on lstack and
                                            // breaks out, so the label dispatcher jumps to that
                                            // body.
                                            println("lstack.push(" + caseLabels.elementAt(ii) + ");");
                                            println("break;");
                                            unindent();
                                            println("}");
                                        }
                                    }
                                    if (numberOfDefaultCase > -1)
                                    {
                                        ExprType expType = (ExprType) case_.elementAt(numberOfDefaultCase);

                                        //Default case now treated
                                        println("//DEFAULT CASE 1");
                                        //Add to the current number of line the number
                                        //of line used by the current expression
                                        analyser.incNbrline(expType.getLineNo());
                                        println("if (true) {");
                                        doLineNumber(expType.getLineNo(),false,34);
                                        println("");
                                        indent();
                                        println("lstack.push(" + caseLabels.elementAt(numberOfDefaultCase) + ");");
                                        println("break;");
                                        unindent();
                                        println("}");
                                    }
                                    treeWalkParams.setPrevLabel( endLabel );
                                    treeWalkParams.setNewLabel( endLabel );
                                    doLabel(  treeWalkParams );
                                }
                                else {
                                    unindent();
                                    println("}while(false);");
                                    // break and continue inside the do/while(false) block would
                                    // stop only that block, so the flags are checked again after
                                    // it to carry them to the loop around it.
                                    if (this.withBreakOn)
                                    {
                                        println("//Report the break from outside this fake loop for the case");
                                        println("if (_isBreak_) break;");
                                    }
                                    if (this.withContinueOn)
                                    {
                                        println("//Report the continue from outside this fake loop for the case");
                                        println("if (_isContinue_) continue;");
                                    }
                                }
                            }
                            while (true) {
                                if (_t==null) {_t=ASTNULL;}
                                if (_t.getType() != 30 && _t.getType() != 67) {
                                    endcasest(_t);
                                    _t = __t57;
                                    _t = _t.getNextSibling();
                                    break _loop59;
                                }
                                commentinst(_t);
                                _t = _retTree;
                            }
                        }
                        while (true) {
                            if (_t==null) {_t=ASTNULL;}
                            if (_t.getType() != 30 && _t.getType() != 67) {
                                if ( inputState.guessing==0) {
                                    // Concatenation mode is reset before each case expression so a
                                    // setting left by earlier code does not change how this
                                    // expression is rendered.
                                    this.bConcatMode = false;
                                    this.bConcatModeInfer = false;
                                }
                                caseExpr=expression(_t);
                                _t = _retTree;
                                if ( inputState.guessing==0) { // P0

                                    if ( analyser.getGrammarLevel()==0) {
                                        println("//BEGIN");
                                        case_.addElement(caseExpr);
                                        caseLabels.addElement(createLabel());

                                        String label_1 = null;
                                        // The first case body follows the dispatch label; every
                                        // later body follows endLabel, since the body before it
                                        // ends there.
                                        if ( caseLabels.size()==1) //First case => starts at the beginning
                                        {
                                            label_1 = startLabel;
                                        }
                                        else {
                                            label_1 = endLabel;
                                        }
                                        String label_2 = (String)caseLabels.lastElement();

                                        treeWalkParams.setPrevLabel(  label_1 );
                                        treeWalkParams.setNewLabel(  label_2 ); //Label where starts the code of this case
                                    }
                                    else {
                                        String item = caseExpr.getStr();

                                        if (item.equals("1")) {
                                            analyser.incNbrline(caseExpr.getLineNo());
                                            println("if (true){");
                                            doLineNumber(caseExpr.getLineNo(),false,34);
                                            println("");
                                        } else {
                                          //Add to the current number of line the number
                                          //of line used by the current expression
                                            analyser.incNbrline(caseExpr.getLineNo());
                                            println("if (boolVal(" + item + ")){");
                                            doLineNumber(caseExpr.getLineNo(),false,34);
                                            println("");
                                        }
                                    }
                                }
                                while (true) {
                                    if (_t==null) {_t=ASTNULL;}
                                    if (_t.getType() != 30 && _t.getType() != 67) {
                                        if ( inputState.guessing==0 && analyser.getGrammarLevel()!=0) {
                                            indent();
                                        }
                                        statementListSP(_t,treeWalkParams);
                                        _t = _retTree;
                                        if ( inputState.guessing==0 && analyser.getGrammarLevel()!=0) // P0
                                        {
                                            println("break;");
                                            unindent();
                                            println("}");
                                        }
                                        // After one case's statement list the walker goes back to
                                        // look for the next CASE or the end of the CASE block.
                                        continue _loop61;
                                    }
                                    commentinst(_t);
                                    _t = _retTree;
                                }
                            }
                            commentinst(_t);
                            _t = _retTree;
                        }
                    }
                }
                commentinst(_t);
                _t = _retTree;
            }

        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    /**
     * CHAIN node (type 107). At level 0 the label stack is emptied before returning the target, so
     * no pending label is left when control passes to the chained program.
     */
    public final void chainst(AST _t) throws RecognitionException {

        AST chainst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType ch1 = new ExprType("null",0);

        try {      // for error handling
            AST __t78 = _t;
            AST tmp31_AST_in = (AST)_t;
            match(_t,107);
            _t = _t.getFirstChild();
            ch1=expression(_t);
            _t = _retTree;

            _t = __t78;
            _t = _t.getNextSibling();

            if ( inputState.guessing==0 && analyser.getGrammarLevel()==0) // P0
            {
                println("//CHAIN");
                println("while (!lstack.empty()) { lstack.pop(); }");
                // The constant true condition keeps the return inside an if, so statements emitted
                // after it are not flagged as unreachable by the Java compiler.
                println("if ("+"true"+
                         ") return " + ch1.getStr() + ";");
            }
            else if ( inputState.guessing==0)
            {
                println("CHAIN("+ch1.getStr()+");");
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    /**
     * CHANGE node (type 108): three expressions, with type 109 between the second and the third,
     * then up to three optional type-76 expressions.
     */
    public final void changest(AST _t) throws RecognitionException {

        AST changest_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType c1=new ExprType("null",0),c2=new ExprType("null",0),c3=new ExprType("null",0),c4=new ExprType("null",0);
        ExprType exp;
        Vector changelist = new Vector();

        try {      // for error handling
            AST __t81 = _t;
            AST tmp34_AST_in = (AST)_t;
            match(_t,108);
            _t = _t.getFirstChild();
            c1 = expression(_t);
            _t = _retTree;

            c2 = expression(_t);
            _t = _retTree;

            AST tmp35_AST_in = (AST)_t;
            match(_t,109);
            _t = _t.getNextSibling();
            c3 = expression(_t);
            _t = _retTree;

            {
            _loop83:
            do {
                if (_t==null) {_t=ASTNULL;}
                if (_t.getType() == 76) {
                    exp=expression(_t);
                    _t = _retTree;
                    if ( inputState.guessing==0) // P0
                    {
                        changelist.addElement(exp.getStr());
                    }
                }
                else {
                    break _loop83;
                }

            } while (true);
            }
            _t = __t81;
            _t = _t.getNextSibling();

            if ( inputState.guessing==0) // P0
            {
                StringBuffer changeString = new StringBuffer();
                int i = 0;
                String tmp;
                // Missing optional arguments, and ones rendered as "jVarFactory.get(0)", are
                // passed as the literal text null. Any beyond the third are ignored, so with five
                // given only the first three appear.
                tmp = i < changelist.size() && !((String)changelist.elementAt(i)).equals("jVarFactory.get(0)")?(String)changelist.elementAt(i):null;
                String tmpChange1 = tmp;
                i++;
                tmp = i < changelist.size() && !((String)changelist.elementAt(i)).equals("jVarFactory.get(0)")?(String)changelist.elementAt(i):null;
                String tmpChange2 = tmp;
                i++;
                tmp = i < changelist.size() && !((String)changelist.elementAt(i)).equals("jVarFactory.get(0)")?(String)changelist.elementAt(i):null;
                String tmpChange3 = tmp;
                changeString.append("CHANGE_STMT(");
                changeString.append(c1.getStr());
                changeString.append(", ");
                changeString.append(c2.getStr());
                changeString.append(", ");
                changeString.append(c3.getStr());
                changeString.append(", ");
                changeString.append(tmpChange1);
                changeString.append(", ");
                changeString.append(tmpChange2);
                changeString.append(", ");
                changeString.append(tmpChange3);
                println(changeString.toString() + ");");
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    public final void clearst(AST _t) throws RecognitionException {

        AST clearst_AST_in = (_t == ASTNULL) ? null : _t;

        try {      // for error handling
            AST tmp43_AST_in = (AST)_t;
            match(_t,110);
            _t = _t.getNextSibling();

            if ( inputState.guessing==0) // P0
            {
                println("CLEAR();");
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    public final void clearcommonst(AST _t) throws RecognitionException {

        AST clearcommonst_AST_in = (_t == ASTNULL) ? null : _t;

        try {      // for error handling
            AST tmp44_AST_in = (AST)_t;
            match(_t,111);
            _t = _t.getNextSibling();

            if ( inputState.guessing==0) // P0
            {
                println("CLEARCOMMON();");
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    public final void cleardatast(AST _t) throws RecognitionException {

        AST cleardatast_AST_in = (_t == ASTNULL) ? null : _t;

        try {      // for error handling
            AST tmp45_AST_in = (AST)_t;
            match(_t,112);
            _t = _t.getNextSibling();

            if ( inputState.guessing==0) // P0
            {
                println("CLEARDATA();");
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
    }

    /**
     * Unlike the statements above this one prints nothing; it returns the call text to the caller.
     * The text has no closing parenthesis, so the caller must complete it.
     */
    public final String clearfilest(AST _t) throws RecognitionException {
        String initcode;

        AST clearfilest_AST_in = (_t == ASTNULL) ? null : _t;
        // The identifier gets a default before parsing; an error caught below still lets the
        // method return, with initcode left null.
        ExprType id = new ExprType("_file0001",5);
        ExprType idx=new ExprType("null",0);
        initcode = null;

        try {      // for error handling
            AST __t92 = _t;
            AST tmp46_AST_in = (AST)_t;
            match(_t,113);
            _t = _t.getFirstChild();
            id = identifier(_t);
            _t = _retTree;
            {
            if (_t==null) {_t=ASTNULL;}
            switch ( _t.getType()) {
            case 70:
            case 73:
            {
                idx = identifier(_t);
                _t = _retTree;
                break;
            }
            // Type 3 here is the end of the child list, meaning no second identifier was given;
            // idx keeps "null" and that text is emitted as the argument.
            case 3:
            {
                break;
            }
            default:
            {
                throw new NoViableAltException(_t);
            }
            }
            }
            _t = __t92;
            _t = _t.getNextSibling();

            if ( inputState.guessing==0) // P0
            {
                StringBuffer getString = new StringBuffer();
                getString.append("CLEARFILE(");
                getString.append(id.getStr());
                getString.append(", ");
                getString.append(idx.getStr());
                getString.append("");
                initcode = getString.toString();
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }

                    }
        _retTree = _t;
        return initcode;
    }
    }
