package com.fendenor.tafj.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import antlr.collections.AST;

import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;

/**
 * The BASIC lexer and parser (grammar Basic.g) as tcompile's Translator drives them: sources
 * parsed through the filter streams, analysed and walked to Java by JavaTreeWalker.
 */
public class BasicParserTest {

    private static final Path SOURCES = Paths.get("src/test/resources/basic").toAbsolutePath();

    @TempDir
    static Path home;

    @BeforeAll
    static void initCompiler() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        String conf = new String(Files.readAllBytes(Paths.get("home/conf/tafj.properties")), StandardCharsets.UTF_8);
        conf += "\ntemn.tafj.directory.insert = " + SOURCES.toString().replace('\\', '/') + "\n";
        Files.write(home.resolve("conf/tafj.properties"), conf.getBytes(StandardCharsets.UTF_8));
        System.setProperty("tafj.home", home.toString());
        TAFJSystem.init(new String[0], "COMPILER");
        StaticContext.getInstance().init(1, false, null);
    }

    /** Translator.parse, Analyser.analyse and Translator.treeWalk on one source; gives the Java text. */
    private static String translate(Analyser analyser, String name) {
        analyser.basicFile = new BasicFile(new File(SOURCES.toFile(), name));
        Translator translator = new Translator();
        translator.parse(analyser.basicFile, analyser);
        assertEquals(0, analyser.statusParser, name + " " + analyser.getErrorForEbCompile());
        analyser.analyse();
        ByteArrayOutputStream java = new ByteArrayOutputStream();
        translator.treeWalk(analyser, java);
        assertEquals(0, analyser.statusTranslate, name + " " + analyser.getErrorForEbCompile());
        assertFalse(analyser.withError, name + " " + analyser.getErrorForEbCompile());
        return new String(java.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void translatesProgramSubroutineAndFunctionWithInsertAndEquates() {
        Analyser prog = new Analyser(null);
        String java = translate(prog, "PARSER.PROG.b");
        assertEquals("PARSER.PROG", prog.progName);
        assertTrue(java.contains("set(_REC, 2, op_cat(\"hello\",\"-\"));"), java); // x<2> = ..., equates of the insert and of the source
        assertTrue(java.contains("get(_REC, 2).getReferenceString(1,5)"), java); // x<2>[1,5]
        assertTrue(java.contains("if (boolVal(op_gt(_I, 3))) break;"), java); // FOR ... TO equate
        assertTrue(java.contains("if (!(boolVal(op_gt(_TOTAL,2)))) break;"), java); // LOOP ... WHILE
        assertTrue(java.contains("lbl_SHOW()"), java); // GOSUB
        assertTrue(java.contains("op_not(op_gt(_TOTAL,1))"), java); // CASE a <= b
        assertTrue(java.contains("PARSER_SUB_cl.INSTANCE(session).invoke(_REC, _TOTAL, \"x\");"), java);
        assertTrue(java.contains("set(_C_LAST, fPARSER_FUNC(_REC));"), java); // DEFFUN function, COMMON variable

        Analyser sub = new Analyser(null);
        java = translate(sub, "PARSER.SUB.b");
        assertTrue(sub.isSubRoutine);
        assertEquals("[IN.REC, COUNT, MODE]", sub.getParamList().toString());
        assertTrue(java.contains("DCOUNT(_IN_REC,jAtVariable.FM)"), java);
        assertTrue(java.contains("_IN_REC.concat(\"hello\")"), java); // x = x : y appends in place

        Analyser func = new Analyser(null);
        java = translate(func, "PARSER.FUNC.b");
        assertTrue(func.isFunc);
        assertTrue(java.contains("REMOVE(_ITEM, _VALUE, _MARK);"), java);
        assertTrue(java.contains("set(_RESULT, -1, UPCASE(_ITEM));"), java);
        assertTrue(java.contains("_Sys_RetRoutine = jVarFactory.get(_RESULT);"), java);
    }

    @Test
    public void walksTheRestOfTheStatementSet() {
        // tty, tape, context, JMS, C declarations, triggers, CALLJ, CREATE, #ifdef, ++/--, x[n], names like keywords
        String java = translate(new Analyser(null), "PARSER.STMTS.b");
        assertTrue(java.contains("switch (TTYGET(_V, 0,2))"), java);
        assertTrue(java.contains("SETINDEX(\"IDX\", 1, 2, _F);"), java);
        assertTrue(java.contains("switch (READT(0, _V,2))"), java);
        assertTrue(java.contains("switch (DELETESEQ(\"/tmp\", \"x\", null,2))"), java);
        assertTrue(java.contains("switch (JMSGETQUEUE(_SESS, _CTX, \"q\", _Q,2))"), java);
        assertTrue(java.contains("switch (CALLJ(\"java.lang.String\",\"valueOf\",_V,_RET,8))"), java);
        assertTrue(java.contains("if(Constants.isWindows){"), java);
        assertTrue(java.contains("_N.incPost();") && java.contains("_N.decPre();"), java);
        assertTrue(java.contains("_V.getReferenceString(-3,3)"), java); // x[n]: the last n characters
        assertTrue(java.contains("_LIT") && java.contains("_OUT") && java.contains("lbl_OUT()"), java);
    }

    @Test
    public void syntaxErrorIsReportedWithItsLine() {
        Analyser analyser = new Analyser(null);
        analyser.basicFile = new BasicFile(new File(SOURCES.toFile(), "PARSER.BAD.b"));
        new Translator().parse(analyser.basicFile, analyser);
        assertEquals(3, analyser.statusParser);
        assertTrue(analyser.withError);
        assertTrue(analyser.getErrorForEbCompile().contains("<line>3</line>"), analyser.getErrorForEbCompile());
    }

    @Test
    public void deffunFunctionCalledWithAnotherArgumentCountIsAnError() {
        Analyser analyser = new Analyser(null);
        analyser.basicFile = new BasicFile(new File(SOURCES.toFile(), "PARSER.ARGS.b"));
        new Translator().parse(analyser.basicFile, analyser);
        assertTrue(analyser.withError);
        assertTrue(analyser.getErrorForEbCompile().contains("argument count differs"), analyser.getErrorForEbCompile());
    }

    @Test
    public void debuggerCompilesAnExpressionOrAStatement() {
        // the debugger tries a statement first, then the text as an expression
        assertEquals("op_add(get(_X, 1, 2),1)", new com.fendenor.tafj.runtime.debugger.ExpressionCompiler().doIt("X<1,2> + 1"));
        assertTrue(new com.fendenor.tafj.runtime.debugger.ExpressionCompiler().doIt("Y = 5").contains("set(_Y, 5);"));
    }

    /** the tree program() builds, as text */
    private static String tree(String source) throws Exception {
        Analyser analyser = new Analyser(null);
        analyser.basicFile = new BasicFile(new File(SOURCES.toFile(), "SNIPPET.b"));
        BasicLexer lexer = new BasicLexer(new StringReader(source));
        lexer.setAnalyser(analyser);
        BasicParser parser = new BasicParser(new DefineFilterStream(lexer));
        parser.init(analyser);
        parser.program();
        return siblings(parser.getAST());
    }

    private static String siblings(AST n) {
        StringBuilder b = new StringBuilder();
        for (; n != null; n = n.getNextSibling()) {
            if (b.length() > 0) {
                b.append(' ');
            }
            String name = JavaTreeWalker._tokenNames[n.getType()].replace("\"", "");
            String node = name.equals(n.getText()) ? name : name + "=" + n.getText();
            b.append(n.getFirstChild() == null ? node : "(" + node + " " + siblings(n.getFirstChild()) + ")");
        }
        return b.toString();
    }

    @Test
    public void buildsTheTreesTheWalkerMatches() throws Exception {
        // IF: the condition under IF, THEN and ELSE parts as siblings, the block's END inside its part
        assertEquals("(STATEMENT_LIST (IF (EXPR (EQUAL== IDENT=A INTEGER=1)))"
                + " (THEN (EXPR (ASSIGN== IDENT=X INTEGER=2)) END) (ELSE (CRT (EXPR IDENT=X))))",
                tree("IF A = 1 THEN\n X = 2\nEND ELSE CRT X\n"));
        // FOR: the header and the body under FOR, then NEXT and its variable as siblings; LOOP, then REPEAT
        assertEquals("(STATEMENT_LIST (FOR IDENT=I (EXPR INTEGER=1) TO (EXPR INTEGER=3) (CRT (EXPR IDENT=I))) NEXT IDENT=I"
                + " (LOOP WHILE (READNEXT (EXPR IDENT=ID)) (CRT (EXPR IDENT=ID))) REPEAT)",
                tree("FOR I = 1 TO 3\n CRT I\nNEXT I\nLOOP WHILE READNEXT ID DO CRT ID REPEAT\n"));
        // dynamic arrays: SETDYN when written, GETDYN when read; x = x : y is the in-place append
        assertEquals("(STATEMENT_LIST (EXPR (ASSIGN== (FUNCTION=SETDYN (EXPR IDENT=X) (EXPR IDENT=X) (EXPR INTEGER=1)"
                + " (EXPR INTEGER=2)) (FUNCTION=GETDYN (EXPR IDENT=Y) (EXPR INTEGER=3))))"
                + " (EXPR_ASSIGN (EXPR (ASSIGN== IDENT=S (COLON=: IDENT=S STRING=a)))))",
                tree("X<1,2> = Y<3>\nS = S : 'a'\n"));
        // a <= b is NOT (a > b); a < b & c > d stays two comparisons, no <...> field reference fits
        assertEquals("(STATEMENT_LIST (IF (EXPR (UNARY_NOT=NOT (GT=<= IDENT=A IDENT=B)))) (THEN NULL)"
                + " (IF (EXPR (AND=& (LT=< IDENT=A IDENT=B) (GT=> IDENT=C IDENT=D)))) (THEN NULL))",
                tree("IF A <= B THEN NULL\nIF A < B & C > D THEN NULL\n"));
        // READ: its ELSE part follows it; CALL passes a lone variable by reference, anything else as EXPR
        assertEquals("(STATEMENT_LIST (READ (EXPR IDENT=R) (EXPR IDENT=F) (EXPR STRING=K)) (ELSE (EXPR (ASSIGN== IDENT=R STRING=)))"
                + " (CALL FUNCTION=SUB IDENT=R (EXPR (PLUS=+ IDENT=N INTEGER=1))))",
                tree("READ R FROM F, 'K' ELSE R = ''\nCALL SUB(R, N + 1)\n"));
        // a test case calls component methods as statements; a component's declarations keep their marks
        assertEquals("(TESTCASE IDENT=T.X) (STATEMENT_LIST (EXPR (FUNCTION=UTF.setTarget (EXPR STRING=S)))"
                + " (EXPR (ASSIGN== (ARRAY=X (EXPR INTEGER=2)) INTEGER=3)))",
                tree("TESTCASE T.X\nUTF.setTarget(\"S\")\nX(2) = 3\n"));
        assertEquals("(COMPONENTDEF IDENT=component.A.B) (STATEMENT_LIST"
                + " (PUBLIC_ALIAS IDENT=doIt IDENT=a LT=< IDENT=b GT=> POINTTO=-> IDENT=A.SUB)"
                + " (PUBLIC_PROPERTY RO_RW={r} IDENT=p POINTTO=-> IDENT=C.V LBRACK=[ INTEGER=1 RBRACK=]))",
                tree("COMPONENTDEF component.A.B(\"/p\")\nPUBLIC_ALIAS doIt(a, <b>) -> A.SUB\nPUBLIC_PROPERTY {r} p -> C.V[1]\n"));
    }

    @Test
    public void lexesCommentsAndDirectives() throws Exception {
        // '*', '!' and REM open a comment only where a statement starts; $IFDEF keeps the defined branch
        assertEquals("COMMENT= one (STATEMENT_LIST (EXPR (ASSIGN== IDENT=X (MULT=* INTEGER=2 INTEGER=3)))"
                + " COMMENT_INLINE= two (CRT (EXPR STRING=yes)) COMMENT= three COMMENT= four)",
                tree("* one\nX = 2 * 3 ;* two\n$DEFINE FLAG\n$IFDEF FLAG\nCRT 'yes'\n$ELSE\nCRT 'no'\n$ENDIF\n! three\nREM four\n"));
    }

    @Test
    public void unterminatedIfdefEndsAtTheEndOfTheSource() {
        // a skipped $IFDEF or $ELSE part without its $ENDIF runs to the end of the source
        assertEquals("(STATEMENT_LIST (CRT (EXPR INTEGER=1)))",
                assertTimeoutPreemptively(Duration.ofSeconds(20), () -> tree("CRT 1\n$IFDEF NOTSET\nCRT 2\n")));
        assertEquals("(STATEMENT_LIST (CRT (EXPR INTEGER=1)))",
                assertTimeoutPreemptively(Duration.ofSeconds(20), () -> tree("$DEFINE FLAG\n$IFDEF FLAG\nCRT 1\n$ELSE\nCRT 2\n")));
    }
}
