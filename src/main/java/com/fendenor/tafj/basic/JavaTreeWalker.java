package com.fendenor.tafj.basic;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.EquateList;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import com.fendenor.tafj.basic.intern.FunctionData;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.Arrays;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.util.Util;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import com.fendenor.tafj.component.ComponentRawParserResult;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Variable;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import antlr.NoViableAltException;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.basic.intern.CallData;
import java.util.StringTokenizer;

public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {

    /** Logger */
    private final static Logger logger = LoggerFactory.getLogger("COMPILER");

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    public String driver = TAFJSystem.getInstance().getProperty( "temn.tafj.jdbc.driver", "oracle.jdbc.driver.OracleDriver");

    /** mode I-DESC */
    public String prefixNameView = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name", "V_");

    private String javacEncoding = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.javac.encoding", "UTF-8");

    public final static List<String> nativeComponents = new ArrayList<String>();

    /** the basic line counter */
    int CurrentBasicLineNumber = 1;

    /** the program AST */
    AST programAST;

    /** the analyser */
    Analyser analyser;

    /** implemented from the common */
    TreeWalker commonTreeWalker;

    Hashtable sys_functions = new Hashtable();

    Hashtable sys_BasicReplacement = new Hashtable();

    /* -------------------------------- */
    /* Information used during the work */
    /* -------------------------------- */

    // information about the source program
    String programName = null;

    String superClassName = null;

    String RuntimeName = null;

    String packageName = null;

    File pathJavaPackage = null;

    File fileJavaCore = null;

    File fileJavaData = null;

    int indentation = 0;

    public StringBuffer sbCourant = new StringBuffer(1024 * 1);

    StringBuffer sbInsert = new StringBuffer();

    StringBuffer sbInsertMain = new StringBuffer();

    private StringBuffer[] saveInsertTable = new StringBuffer[10];

    int depth = 0;

    OutputStream os = null;

    static final int STATEMENTS_PER_BLOCK = 600;

    boolean lineNumer = false;

    Vector codeblocks = new Vector();

    Vector codeblock_startlabel = new Vector();

    Vector codeblock_endlabel = new Vector();

    int timeStampInterface = 0;

    private Vector arguments = new Vector();

    private Hashtable macros = new Hashtable();

    private Hashtable inserts = new Hashtable();

    private Hashtable flags = new Hashtable();

    private Hashtable labels = new Hashtable();

    private Hashtable<String, String> constants = new Hashtable<String, String>();

    private int statement_count = 0;

    private int label_bullshit = -1;

    private int last_code_break = 0;

    private int tmpCounter = 1;

    private int lineno = 0;

    private String strZero = "";

    private int lindex = 0;

    private int _int_lbl_index = 0;

    private int cbindex = 0;

    private int callst_index = 0;

    private int crtst_index = 0;

    private int datast_index = 0;

    private int findex = 1;

    private int labelthenCount = 0;

    private int labelelseCount = 0;

    private Stack _loop_start = new Stack();

    private Stack _loop_exit = new Stack();

    private Stack _loop_test = new Stack();

    private boolean hasMain = true;

    private boolean modeInsert = false;

    private boolean badInsert = false;

    private boolean inDef = false;

    private int inLoopOKBreak = 0;

    private boolean withBreakOn = false;

    private boolean withContinueOn = false;

    private boolean bInDefFile = false;

    private boolean bIsFunction = false;

    private boolean bConcatMode = false;

    private boolean bConcatModeInfer = false;

    private int nConcatModeLevel = 0;

    private boolean bEpressionAssign = false;

    private boolean bFunction = false;

    private final HashSet<String> hsInitProperties = new HashSet<String>();

    private String sOperatorsPrefix = "op_";

    private static final String NO_PARAM = ", '-2147483648'";

    private String iTypeCode = null;

    static String currentMachine;



    /**
     * return the generated code
     */
    public String getResult() {
        return sbCourant.toString();
    }

    public void setItypeCode(String iT) {
        iTypeCode = iT;
    }

    /**
     * Returns 180 or 257 unchanged; any other token maps to 34.
     */
    public int getBasicTokenIndent(int ret) {
        if (ret == 180)
            return 180;
        if (ret == 257)
            return 257;
        else
            return 34;
    }

    /** INIT. */
    public void init(Analyser ana) {
        analyser = ana;
        commonTreeWalker = new TreeWalker(ana);

        // A tenant program that is not itself the tenant caller is generated into the tenant
        // package; all others use the shared package.
        if (analyser.isTenant() && ! analyser.isTenantCaller()) { // multi-tenant
            packageName = analyser.getPackageJavaForTenant();
        }
        else {
            packageName = StaticContext.getInstance().packageJava;
        }
            
        if (analyser.basicFile != null) {
            programName = analyser.basicFile.getName();
        }
        			
        RuntimeName = StaticContext.getInstance().superClass;

        // System functions
        for (int k = 0; k < BasicConstants.FUNCTIONS.length / 4; k++) {
            // FUNCTIONS holds four entries per function, and the first of each group is the name;
            // the map stores the group index k, so the fourth function maps to 3.
            sys_functions.put(BasicConstants.FUNCTIONS[4 * k], new Integer(k));
        }

        // Migration constant replacement
        String sBasic = null;
        int i = 1;
        // Replacement pairs are read from consecutive numbered properties starting at 1; the first
        // missing basic key stops the scan, so a gap in numbering hides every later pair.
        while (true) {
            sBasic = TAFJSystem.getInstance().getProperty("temn.tafj.migration.basic." + i);
            if (sBasic == null)
                break;
            String sJava = TAFJSystem.getInstance().getProperty("temn.tafj.migration.java." + i);
            if (sJava != null)
                sys_BasicReplacement.put(sBasic, sJava);
            i++;
        }
        
        
        // SQLServer dbo
        if ( analyser.isModeIDesc() ) {
        	// In I-DESC mode the operator prefix depends on the JDBC driver and view prefix: with
        	// a SQL Server driver and prefix "X_" it becomes "dbo.X_tafj"; with the default "V_"
        	// prefix it is "dbo.tafj", or "tafj" for other drivers.
        	if ( driver.contains("SQL Server") || driver.contains("SQLServer") ) {
        		if ( ! prefixNameView.startsWith("V_")) {
        			sOperatorsPrefix = "dbo." + prefixNameView + "tafj";
        		} else {
        			sOperatorsPrefix = "dbo.tafj";
        		}
        	} else {
        		if ( ! prefixNameView.startsWith("V_")) {
        			sOperatorsPrefix = prefixNameView + "tafj";
        		} else {
        			sOperatorsPrefix = "tafj";
        		}
        	}
        }             
    }

    public void translate(AST ast) throws IOException, RecognitionException {
    	// The temp package directory is created only when no output writer was supplied through
    	// setOutputStream; failure to create it aborts translation.
    	if (output == null) {
    		pathJavaPackage = new File(StaticContext.getInstance().pathNameJavaTempWithPackage);
        
    		if (!pathJavaPackage.exists()) {
    			if (!pathJavaPackage.mkdirs()) {
    				throw new IOException("Output java files directory " + pathJavaPackage.getName() + " does not exist.");
    			}
    		}
    	}
    	
    	program(ast);
    }

    /**
     * SET ARGUMENTS.
     */
    public void setArguments(String[] argv) {
        for (int i = 0; i < argv.length; i++) {
            arguments.addElement(argv[i]);
        }
    }

    /**
     * Generate java source file
     */
    PrintWriter output;

    public void setOutputStream(OutputStream out) {
        try {
            // Generated source is encoded with the javac encoding property, UTF-8 by default, so
            // the bytes match what the compiler expects; on an unknown encoding output stays null
            // and translate falls back to the directory path.
            output = new PrintWriter(new OutputStreamWriter(out, javacEncoding));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void reportError(RecognitionException x) {
        System.out.println("");
        logger.info("File " + analyser.basicFile.getName() + ", Line" + x.line+":"+x.column+ ", " + x.getMessage());
        super.reportError(x);
    }

    private void trace(String message, int n) {
        logger.debug(programName + ":" + n + ":" + message);
    }
    
    private void trace(int i, int n)  {
        logger.info(programName + " : " + n + " : line :" + i);
    }

    private String createFlag(boolean in, boolean out, boolean write, boolean data) {
        // Bit values: in = 8, out = 4, data = 2, write = 1; for example in and write give "9", all
        // four give "15".
        int bits = ((in) ? 8 : 0) + ((out) ? 4 : 0) + ((write) ? 1 : 0) + ((data) ? 2 : 0);

        return java.lang.Integer.toString(bits);
    }

    private String getMacro(String name) throws RecognitionException {
        String result = null;
        if (macros.containsKey(name)) {
            result = (String) macros.get(name);
        }
        return result;
    }

    private void setMacro(String name, String code) throws RecognitionException {
        // The first definition of a macro wins; later ones with the same name are ignored.
        if (!macros.containsKey(name)) {
            macros.put(name, code);
        }
    }

    private void indent() {
        indentation += 4;
    }

    private void unindent() {
        indentation -= 4;
    }

    private void println(String aln) {
        if (aln == null)
            return;

        if (analyser.isModeIDesc()) {
            sbCourant.append(aln + "\r\n");
            return;
        }

        // At non-zero grammar levels each emitted line gets a blank line-number gutter unless a
        // line number was just printed; printing clears the flag so only one line carries that
        // number.
        if (analyser.getGrammarLevel() != 0 && !lineNumer) {
            sbCourant.append("/*   |   */");
        }

        for (int i = 0; i < indentation; i++) {
            sbCourant.append(' ');
        }
        sbCourant.append(aln);
        sbCourant.append("\r\n");

        if (analyser.getGrammarLevel() != 0) {
            lineNumer = false;
        }

        analyser.traceDebugDeveloper(true, aln);
    }

    private void print(String aln) {
        if (analyser.isModeIDesc()) {
            sbCourant.append(aln);
            return;
        }

        if (analyser.getGrammarLevel() != 0 && !lineNumer) {
            sbCourant.append("/*   |   */");
        }

        for (int i = 0; i < indentation; i++) {
            sbCourant.append(' ');
        }
        sbCourant.append(aln);

        if (analyser.getGrammarLevel() != 0)
            lineNumer = false;

        analyser.traceDebugDeveloper(true, aln);
    }

    /**
     * This function manages the insert
     */
    private void printlnInterface(String aln) {

        if ( analyser.isModeIDesc() )
            return;

        // Insert text is collected only in insert mode and only after the interface timestamp
        // exceeds 1.
        if (modeInsert && (timeStampInterface > 1)) {
            sbInsert.append("/* " + strZero + lineno + " */");

            for (int i = 0; i < indentation; i++) {
                sbInsert.append(' ');
            }
            sbInsert.append(aln);

            sbInsert.append("\r\n");
        }
    }

    private void printlnif(String aln) {
        if (analyser.isModeIDesc()) {
            sbCourant.append(aln + "\r\n");
            return;
        }

        // At grammar level 0 this behaves like println; otherwise the gutter is never added.
        if (analyser.getGrammarLevel() == 0) {
            println(aln);
            return;
        }
        for (int i = 0; i < indentation; i++) {
            sbCourant.append(' ');
        }
        sbCourant.append(aln);

        sbCourant.append("\r\n");

            lineNumer = false;
    }

    private String retIndentation() {
        if (analyser.isModeIDesc())
            return "";
        String aln = "/*   |   */";
        for (int i = 0; i < indentation; i++) {
            aln = aln + " ";
        }
        return aln;
    }

    /**
     * Labels are numbered from 0 in creation order and are unique within one walker.
     */
    private String createLabel() {
        return "_int_lbl_" + Integer.toString(_int_lbl_index++);
    }

    private void checkCountStatement() {
        if (analyser.getGrammarLevel() != 0)
            return;

        // Code outside DEF bodies is split into blocks once more than STATEMENTS_PER_BLOCK
        // statements have been emitted since the last break; with 600, the split happens at the
        // 601st statement after the previous one.
        if (!inDef)
            if (statement_count - last_code_break > STATEMENTS_PER_BLOCK)
            {
                // The split pushes a fresh label, breaks out of the switch, closes the current
                // code block and reopens one, so execution resumes at "case label:" in the new
                // block; the label index must be registered in labels in the same order as lindex
                // grows.
                String l = createLabel();

                println("lstack.push(" + l + ");");
                println("break;");
                endCodeBlock();
                startCodeBlock();
                last_code_break = statement_count;
                unindent();
                println("case " + l + ":");
                labels.put(l, new Integer(lindex++));
                indent();
            }
    }

    private void printComment(String aln) {
        if (analyser.isModeIDesc())
            return;

        if (sbCourant.length() > 13) {
            sbCourant.delete(sbCourant.length() - 13, sbCourant.length());
        }
        sbCourant.append(aln);
        sbCourant.append("\r\n");
        lineNumer = false;
    }

    private void printCommentInStatement(String aln) {
        if (analyser.isModeIDesc())
            return;
        sbCourant.append(aln);
        sbCourant.append("\r\n");
        lineNumer = false;
    }

    private void printlnLine(String aln) {
        sbCourant.append(aln);
    }

    private void printlnLineNumber(String aln) {
        if (analyser.isModeIDesc())
            return;
        sbCourant.append(aln);
    }

    private void doCase(String n, String label) {
        if (label != null) {
            if (n != null) {
                println("case " + n + ":");
            }
            else {
                println("default:");
            }

            indent();
            println("lstack.push(" + label + ");");
            println("break;");
            unindent();
        }

    }

    private void endCodeBlockFinal() {
        // The end label of the final block is the current lindex, so it is one past the last label
        // registered in this block.
        codeblock_endlabel.addElement("" + lindex);
        String start = (String) codeblock_startlabel.lastElement();
        String end = (String) codeblock_endlabel.lastElement();
        println("lstack.clean();   //END");
        unindent();
        println("}");
        println("if (lstack.empty()) { return null; }");
        println("label = lstack.peek();");
        println("lstack.pop();");
        unindent();
        // The generated dispatch loop keeps running while the popped label lies in [start, end); a
        // label outside that range is pushed back so the caller can route it to another block.
        println("} while (label >= " + start + " && label < " + end + ");");
        println("if (label < " + start + " || label >= " + end + ") lstack.push(label);");
        println("return null;");
        unindent();
        println("}");
        println("");
    }

    /** -- flush de la chaine -------------------------------- */
    private void flush() {
        output.println(sbCourant);
        output.flush();
        sbCourant = new StringBuffer();
        indentation = 0;
        // Flushing closes the writer, so this can run only once per output stream; the buffer and
        // indentation are reset for the next unit.
        output.close();
    }

    private void doLabel(TreeWalkerParams p) {
        String label_new = p.getNewLabel(); // -- new label value
        String label_old = p.getPrevLabel(); // -- old label value

        // Grammar levels above 0 map each label to its own method: level 2 and above chains by
        // calling the next method, level 1 returns the label value instead.
        if (analyser.getGrammarLevel() > 1) {

            println("return " + label_new + "();");
            unindent();
            println("}");
            println("");
            println("protected int " + label_new + "(){");
            indent();

        }
        else if (analyser.getGrammarLevel() == 1) {
            println("return " + label_new + " ;");
            unindent();
            println("}");
            println("");
            println("protected int " + label_new + "(){");
            indent();
        }
        else if (analyser.getGrammarLevel() == 0) {

            // At grammar level 0 the previous paragraph falls through into the new label by
            // pushing its own label and breaking; nothing is pushed when there is no previous
            // label or it equals the new one.
            if (label_old != null && !label_old.equals(label_new)) {
                String prevLabel = label_old.toString();

                println("lstack.push(" + prevLabel + ");");
                println("break;");

                // Block splitting here uses the same threshold as checkCountStatement, so a new
                // label never starts a block below 600 statements.
                if (statement_count - last_code_break > STATEMENTS_PER_BLOCK) {
                    endCodeBlock();
                    startCodeBlock();
                    last_code_break = statement_count;
                }
            }
            unindent();
            String aln = label_new.toString();
            println("case " + aln + ":");
            doLineNumberAndIncreaseCount(p.getLineNumber());
            // The pending line number is consumed by this label and reset to 0 so it is not
            // emitted twice.
            p.setLineNumber(0);
            labels.put(aln, new Integer(lindex++));
            indent();
        }
    }

    private void doFlags(String n) {
        flags.put(n, new Integer(findex++));
    }

    public String toSingleQuotes(String value){
        String trimmed = value.trim();
        // Only a value whose trimmed form is wrapped in double quotes is converted; the quotes are
        // swapped for single quotes and the inner text is kept as is, otherwise the untrimmed
        // input is returned.
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            return "'" + trimmed.substring(1, trimmed.length() - 1) + "'";
        }
        return value;
    }

    private void createConstructors(String className) {

        println("// Default constructors");
        println("");

        indent();
        println("public " + className + "(){");

        indent();
        println("super();");
        unindent();

        println("}");
        println("");

        println("// Constructor only used internally");
        println("public " + className + "(jSession session){");

        indent();
        println("super(session);");
        unindent();

        println("}");

        unindent();
    }

    protected void printWriteStackMethod() {
        println("public void stack(" + programName + " prg){");
        // Outside unit tests, the generated stack method caches the program in the session; when
        // the cache accepts it, the next init skips create() and calls reset().
        if (!analyser.isTest) {
            indent();
            println("if (session.setRuntimeCache(\"" + programName + "\", prg)){");
            indent();
            println("//");
            println("// No need to initialise the common and the vars.");
            println("//");
            println("this._NeedInitialise_ = false;");
            unindent();
            println("}");
            unindent();
        }
        else{
            println("//");
            println("// No caching for unitTests.");
            println("//");
        }
        println("}");
        println("");
    }

    protected void printWriteResetMethod() {
        println("// reset method.");
        println("public void reset() {");
        indent();
        Enumeration e = analyser.getListVariable().getVariableTable().keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            VariableData val = analyser.getListVariable().getVariableTable().get(key);

            if ((analyser.isComponent) || (val.isUsed()) || (val.isWrite())) {
                // Common, argument and constant variables are never reset, created or cleared
                // here; only used or written variables are, or all of them for a component.
                if (val.isCommon() || val.isArgs() || val.isConstant()) {
                    continue;
                }
                String aln = "";
                aln = val.getNameJavaVariable();
                switch (val.getType()) {
                case TYPE_BOOL:
                case TYPE_NUM:
                    // At grammar level 3, variables of types 1 and 2 are emitted as primitive
                    // zeros rather than objects, so they are assigned 0 instead of calling a
                    // method.
                    if (analyser.getGrammarLevel() == 3) {
                        println(aln + " = 0" + ";");
                    }
                    else {
                        println(aln + ".reset()" + ";");
                    }
                    break;
                case TYPE_REAL:
                case TYPE_VAR:
                    println(aln + ".reset()" + ";");
                    break;
                case TYPE_STR:
                    println(aln + ".reset()" + ";");
                    break;
                default:
                    println(aln + ".reset()" + ";");
                }
            }
        }
        unindent();
        println("}"); //reset
    }


    protected void printWriteCreateMethod() {
        println("");
        println("// create method.");
        println("public void create() {");

        indent();
        Enumeration e = analyser.getListVariable().getVariableTable().keys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            VariableData val = analyser.getListVariable().getVariableTable().get(key);

            if ((analyser.isComponent) || (val.isUsed()) || (val.isWrite())) {
                String aln = "";
                aln = val.getNameJavaVariable();
                if (val.isCommon() || val.isArgs() || val.isConstant()) {
                    continue;
                }

                /*
                 * Before choosing the object create method we will have
                 * check if the variable is an equate to a function
                 */
                EquateList equateList = analyser.getListEquate();
                EquateData equateData = equateList.getEquate(val.getNameVariable());

                
                // A variable equated to a function is created from that function: user functions
                // get an "f" prefix on the equated value, BASIC functions use it unchanged.
                if(equateData != null && equateData.isFunction() && equateData.testEquateNotExpression()){
                	String EquateEquaeValue = equateData.getValueEquate();
                	
                    if(equateData.isUserFunction()){
                    	String newValue = "f" + EquateEquaeValue;
                    	println(aln + " = jVarFactory.get(" + newValue +");");
                    	continue;
                    }
                    else if(equateData.isBasicFunction()){
                    	println(aln + " = jVarFactory.get(" + EquateEquaeValue +");");
                    	continue;
                    }
                    else{
                        EquateData nestedEquate = equateList.getEquate(EquateEquaeValue.trim());
                    	boolean found = false;
                    
                    	// Follows a chain of equates to equates until one resolves to a user or
                    	// BASIC function; if the chain ends without one, a plain variable is
                    	// created. A cycle in the equates would never end this loop.
                    	while(nestedEquate != null){
                            String nestedEquateValue = nestedEquate.getValueEquate();
                    		
                            if(nestedEquate.isUserFunction()){
                                String newValue = "f" + nestedEquateValue;
                                println(aln + " = jVarFactory.get(" + newValue +");");                                
                                found = true;
                                break;
                            }
                            else if(nestedEquate.isBasicFunction()){
                            	println(aln + " = jVarFactory.get(" + nestedEquateValue +");");
                            	found = true;
                            	break;
                            }
                            else{
                                nestedEquate = equateList.getEquate(nestedEquate.getValueEquate().trim());
                            }
                    	}
                    	
                    	if(!found){
                            println(aln + " = jVarFactory.get()" + ";");
                    	}
                    
                    	continue;
                    }
                }
                
                switch (val.getType()) {
                case TYPE_BOOL:
                case TYPE_NUM:
                    if (analyser.getGrammarLevel() == 3) {
                        println(aln + " = 0" + ";");
                    }
                    else {
                        println(aln + " = jVarFactory.get()" + ";");
                    }
                    break;
                case TYPE_REAL:
                case TYPE_VAR:
                    println(aln + " = jVarFactory.get()" + ";");
                    break;
                case TYPE_STR:
                    println(aln + " = jVarFactory.get()" + ";");
                    break;
                default:
                    println(aln + " = jVarFactory.get()" + ";");
                }
            }
        }
        unindent();
        println("}"); //create
        println("");
    }

    protected void printWriteInitMethod() {
        println("");
        println("// init method.");
        println("public void init(jSession _s_ ) {");
        indent();
        println("super.init(_s_);");
        println("");

        // Catch mode is set on the session before create or reset, so initialisation code runs
        // with it on.
        if(analyser.isInCatchMode()){
            println("_s_.setInCatchMode(true);");
        }
        
        println("if (_NeedInitialise_){");
        indent();
        println("create();");
        unindent();

        println("}else{");
        indent();
        println("reset();");
        unindent();

        println("}");
        unindent(); 
        println("}"); //init

        println("");
        printInitComponents();
        printGetComponentList();

    }
    
    protected void printWriteClearMethod() {
        println("");
        println("public void CLEAR() {");
        indent();
        // The generated CLEAR always clears _file0001 first, even when there are no variables.
        println("_file0001.CLEAR();");

        if (!analyser.getListVariable().getVariableTable().isEmpty()) {
            Enumeration e = analyser.getListVariable().getVariableTable().keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                VariableData val = analyser.getListVariable().getVariableTable().get(key);
                // Unlike reset and create, arguments are cleared here, and component status does
                // not force unused variables in.
                if (val.isCommon() || val.isConstant() || (!(val.isUsed()) && !(val.isWrite()))) {
                    continue;
                }

                String aln = "";
                aln = val.getNameJavaVariable();
                switch (val.getType()) {
                case TYPE_BOOL:
                case TYPE_NUM:
                    if (analyser.getGrammarLevel() == 3) {
                        println(aln + " = 0" + ";");
                    }
                    else {
                        println(aln + ".CLEAR()" + ";");
                    }
                    break;
                case TYPE_REAL:
                case TYPE_VAR:
                    println(aln + ".CLEAR()" + ";");
                    break;
                case TYPE_STR:
                    println(aln + ".CLEAR()" + ";");
                    break;
                default:
                    println(aln + ".CLEAR()" + ";");
                }
            }
        }
        unindent();
        println("}"); //clear
    }



	/**
	 * Emits release(), which frees only what this program owns. Its filter and type switch must
	 * stay in step with printWriteVariablesDefinition, or it would reset fields that were never
	 * declared.
	 */
	protected void printWriteReleaseMethod() {

		println("");
		println("public void release() {");
		indent();
		
		println("//UNMAT");
		// Arguments marked with the five-character "*MAT*" prefix get an UNMAT call on the rest of
		// the name. For example, "*MAT*A" gives UNMAT(A);.
		for (int i = 0 ; i < arguments.size(); i++) {
			String varName = (String)arguments.elementAt(i);
			if (varName.startsWith("*MAT*")) 
				println("UNMAT(" + varName.substring(5) +");");
		}
		
		println("");
		println("//RELEASE");
		if ( !analyser.getListVariable().getVariableTable().isEmpty() ) {
			Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
			while( enumeration.hasMoreElements() ) {
				String key = (String)enumeration.nextElement();
				VariableData varDef =
						analyser.getListVariable().getVariableTable().get(key);

				// Common, return, argument and constant variables are skipped because their
				// storage is not declared by this program. Components release every variable, used
				// or not.
				if ( (analyser.isComponent || varDef.isUsed() || varDef.isWrite())
						&& !varDef.isCommon()
						&& !varDef.isRet()
						&& !varDef.isArgs()
						&& !varDef.isConstant()) {
					String varName = varDef.getNameJavaVariable();
					int type = varDef.getType();
					switch (type) {
						case TYPE_BOOL:
						case TYPE_NUM:
							// At grammar level 3, types 1 and 2 are declared as primitive long
							// fields, so they are reset to 0 because there is no release() to
							// call.
							if (analyser.getGrammarLevel() == 3)
								println(varName + "= 0" + ";");
							else println(varName + "." + "release()"+";");
							break;
						case TYPE_REAL:
						case TYPE_VAR:
							println(varName + "." + "release()"+";");
							break;
						case TYPE_STR:
							println(varName + "." + "release()"+";");
							break;
						default:
							println(varName + "." + "release()"+";");
					}
				}
			}
		}
		unindent();
		println("}");
	}
	
	/**
	 * Declares one field per kept variable. The long/jVar choice here must match release(),
	 * getVarList() and the type names that setVarValue/getVarValue parse.
	 */
	protected void printWriteVariablesDefinition() {
		if ( !analyser.getListVariable().getVariableTable().isEmpty() ) {
			println("");
			println("//Variables");
			Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
			
			while( enumeration.hasMoreElements() ) {
				String key = (String)enumeration.nextElement();
				VariableData varDef =
						analyser.getListVariable().getVariableTable().get(key);

				// Constants are left out here because printWriteConstantsDefinition emits them
				// from its own table.
				if ( (analyser.isComponent || varDef.isUsed() || varDef.isWrite())
						&& !varDef.isConstant()) {
					String varName = varDef.getNameJavaVariable();
					int type = varDef.getType();
					switch (type) {
						case TYPE_BOOL:
						case TYPE_NUM:
							if (analyser.getGrammarLevel() == 3)
								println("public long " + varName + ";");
							else println("public jVar " + varName + ";");
							break;
						case TYPE_REAL:
						case TYPE_VAR:
							println("public jVar " + varName + ";");
							break;
						case TYPE_STR:
							println("public jVar " + varName + ";");
							break;
						default:
							println("public jVar " + varName + ";");
					}
				}
			}
		}
	}
	
	/**
	 * Each collected insert becomes a method INSERT_<id>() that runs the buffered code and returns
	 * 0. Nothing is emitted at grammar level 0.
	 */
	protected void printWriteInsertDefinition() {
		// private Hashtable inserts
		if (analyser.getGrammarLevel() == 0) {
			return;
		}
		
		if (!inserts.isEmpty()) {
			println("");
			println("//INSERT");
			Enumeration enumeration = inserts.keys();
			
			while( enumeration.hasMoreElements() ) {
				
				String id = (String)enumeration.nextElement();
				StringBuffer sb = (StringBuffer)inserts.get(id);
				println("public int INSERT_" + id + "(){");
				indent();
				printlnLine(sb.toString());
				println("return 0;");
				unindent();
				println("}");
				println("");
				println("");
			}
		}
	}
	
	protected void printWriteConstantsDefinition(){

		// Method to define constants
		if(!constants.isEmpty()) {
			println("//CONSTANTS");
			for(String value : constants.values()){
				println(value);
			}
		}
	}
	
	/**
	 * Emits one wrapper f<name> per used user function. Component calls are forwarded to the
	 * component field, and all other calls go to the function's own class. In unit tests they go
	 * to a stub.
	 */
	protected void printWriteFunctionDefinition() {
		if ( !analyser.getListFunctionUser().getFunctionTable().isEmpty() ) {
			
			println("");
			println("//FUNCTIONS");
			Enumeration enumeration = analyser.getListFunctionUser().getFunctionTable().keys();
			while( enumeration.hasMoreElements() ) {
				String key = (String)enumeration.nextElement();
				FunctionData functionData =
						analyser.getListFunctionUser().getFunctionTable().get(key);
				if ( functionData.isUsed ) {	
					String args = "";
					String call_args = "";
					// Builds a matching formal list and call list. For example, numArgs 3 gives
					// "Object arg0, Object arg1, Object arg2" and "arg0, arg1, arg2". With 0 both
					// stay empty.
					for (int i=0; i<functionData.numArgs; i++) {
						args += "Object arg";
						args+=i;
						call_args +="arg";
						call_args+=i;
						if ((i+1)<functionData.numArgs) {
							args += ", ";
							call_args += ", ";
						}
					}

					boolean isComponent = false;
					String componentName = null;
					String methodName = null;
					// The first using that prefixes the key decides the component. For key "a.b.c"
					// and using "a", the method becomes ".b_c" on field "a".
					for(String component: analyser.getUsings()) {
						if (key.startsWith(component+".")) {
							componentName = component;
							String temp = key.substring(component.length()+1);
							methodName="."+temp.replace('.', '_');
							// "self" refers to this program's own package, when one is set.
							if (componentName.equals("self") && analyser.getPackageBasic() != null) componentName = analyser.getPackageBasic();
							isComponent = true;
							break;
						}
					}
					StringBuffer result= new StringBuffer();
					result.append("protected jVar ");
					result.append("f" + BasicConvert.convertName(key));
					result.append('('+args+") {");
					indent();
					if (!isComponent) {						
						println(result.toString());
						println("if (this.session.isUnitTest()) {"); // $NON-NLS-1$
						println("   return this.session.findStub(\"" + key + "\").invoke(" + call_args + ");"); // $NON-NLS-1$ //$NON-NLS-2$;								
						println("} else {"); // $NON-NLS-1$
						println("   return " + BasicConvert.convertName(key+".cl") + ".INSTANCE(this.session).invoke(" + call_args + ");"); // $NON-NLS-1$ //$NON-NLS-2$;								
						println("}");						
					} else {
						// Invoke is mapped to CallAt with a varargs signature, because the number
						// of arguments is not fixed.
						if (methodName.equals(".Invoke")) {		
							methodName = ".CallAt";
							result= new StringBuffer();
							result.append("protected jVar ");
							result.append("f" + BasicConvert.convertName(key));
							result.append("(Object arg0, Object... arg1) {");
							call_args = "arg0, arg1";
						}						
						println(result.toString());
						// Dots are replaced to match the field name that createComponentInstances
						// declares for the component.
						componentName = componentName.replace(".", "_");
						println("return "+ componentName + methodName+ "(" + call_args + ");");																
					}		
					unindent();
					println("}");
				}
			}
		}
	}
	
	/**
	 * The generated setter accepts names such as "X(long)". The text after the last '(' gives the
	 * type, and a name without a suffix defaults to jVar. A '(' at position 0 is not treated as a
	 * suffix.
	 */
	protected void printWriteSetVarValueMethod() {
		println("");
		println("// Invoked whenever the debugger needs to set a Var Contents.");
		println("public String setVarValue(String sVarName, String sValue) {");
		println("   int nPos = sVarName.lastIndexOf(\"(\");");
		println("   String sType = \"jVar\"; // default.");
		println("   if (nPos > 0){");
		println("       sType = sVarName.substring(nPos + 1, sVarName.length()-1);");
		println("       sVarName = sVarName.substring(0,nPos);");
		println("   }");
		println("\tsVarName = jSystem.convertNameVar(sVarName);");
		println(" try {");
		println("       @SuppressWarnings(\"rawtypes\")");
		println("       Class c = this.getClass();");
		println("       Field fVar = null;");
		println("       try{");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("       }catch(NoSuchFieldException e){");
		println("           // In case we have a version with def class");
		// If the field is not on this class, the lookup retries on the direct superclass.
		println("           c = this.getClass().getSuperclass();");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("       }");
		println("\t\tif (sType.equals(\"long\")) {");
		println("\t\t\tfVar.setLong(this, Long.parseLong(sValue));");
		println("\t\t\treturn sValue;");
		println("\t\t} else if (sType.equals(\"String\")) {");
		println("\t\t\tfVar.set(this, sValue);");
		println("\t\t\treturn sValue;");
		println("\t\t} else {");
		println("\t\t\tjVar jv = (jVar) fVar.get(this);");
		println("\t\t\tjv.set(sValue);");
		println("\t\t\treturn sValue;");
		println("\t\t}");
		println("\t} catch (Exception e) {");
		println("\t\treturn \"! Failure !\";");
		println("\t}");
		println("}");
	}

	
	/**
	 * The generated getter takes the type from the field itself once it is found, so any suffix in
	 * the name only matters if the lookup fails.
	 */
	protected void printWriteGetVarValueMethod() {
		println("");
		println("// Invoked whenever the debugger needs to get a Var Contents.");
		println("public String getVarValue(String sVarName){");
		println("   int nPos = sVarName.lastIndexOf(\"(\");");
		println("   String sType = \"jVar\"; // default.");
		println("   if (nPos > 0){");
		println("       sType = sVarName.substring(nPos + 1, sVarName.length()-1);");
		println("       sVarName = sVarName.substring(0,nPos);");
		println("   }");
		println("   sVarName = jSystem.convertNameVar(sVarName);");
		println("   try {");
		println("       @SuppressWarnings(\"rawtypes\")");
		println("       Class c = this.getClass();");
		println("       Field fVar = null;");
		println("       try{");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("           sType = fVar.getType().getName();");
		println("       }catch(NoSuchFieldException e){");
		println("           // In case we have a version with def class");
		println("           c = this.getClass().getSuperclass();");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("           sType = fVar.getType().getName();");
		println("       }");
		println("   if (sType.equals(\"long\")){");
		println("       long jv = (Long)fVar.get(this);");
		println("       return String.valueOf(jv); ");
		println("   }else if (sType.equals(\"String\")){");
		println("       String jv = (String)fVar.get(this);");
		println("       return jv;           ");
		// For "unknow", it tries jVar, then String, then long, and returns "N/A" when none of the
		// casts succeed.
		println("   }else if (sType.equals(\"unknow\")){");
		println("      try{");
		println("           jVar jv = (jVar)fVar.get(this);");
		println("           return jv.toExternalString();");
		println("      }catch(Exception e){");
		println("\t   }");
		println("      try{");
		println("           String jv = (String)fVar.get(this);");
		println("           return jv;   ");
		println("\t   }catch(Exception e){");
		println("      }");
		println("\t   try{");
		println("\t\t  long jv = (Long)fVar.get(this);");
		println("         return String.valueOf(jv); ");
		println("\t   }catch(Exception e){");
		println("      }");		
		println("      return \"N/A\";");
		println("   }else{");
		println("      jVar jv = (jVar)fVar.get(this);");
		println("      return jv.toExternalString();");
		println("   }");
		println("   } catch (Exception e) {");
		println("      return \"N/A\";");
		println("   }");
		println("}");
		println("");
	}
	
	/**
	 * The list entries have the form "name(type)", or "name(Common:group:idx)" for commons, and
	 * they are sorted. These are the names the debugger passes back to setVarValue/getVarValue.
	 */
	protected void printWriteGetVarListMethod() {
		println("");
		println("// Invoked whenever the debugger needs to know what variables are in this program.");
		println("public String[] getVarList(){");
		println("   if (_varList_ == null){");
		println("      //Initialize the list");
		ArrayList arrayListVarNames = new ArrayList();
		Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
		while( enumeration.hasMoreElements() ) {
			
			String key = (String)enumeration.nextElement();
			VariableData varDef = analyser.getListVariable().getVariableTable().get(key);
			
			if (analyser.isComponent || varDef.isUsed() || varDef.isWrite()){
				String label = varDef.getNameVariable();
				if (varDef.isCommon())
					arrayListVarNames.add(label + "(Common:" + varDef.getCommonGroup()  + ":" + varDef.getCommonIdx() + ")");
				else {
					int type = varDef.getType();
					switch (type) {
					case TYPE_BOOL:
					case TYPE_NUM:
						// This is the same long/jVar rule used in printWriteVariablesDefinition.
						if (analyser.getGrammarLevel() == 3)
							arrayListVarNames.add(label + "(" + "long" + ")" );
						else arrayListVarNames.add(label + "(" + "jVar" + ")" );
						break;
					case TYPE_REAL: 
					case TYPE_VAR:
						arrayListVarNames.add(label + "(" + "jVar" + ")" );
						break;
					case TYPE_STR:
						arrayListVarNames.add(label + "(" + "jVar" + ")" );
						break;
					default:
						arrayListVarNames.add(label + "(" + "jVar" + ")" );
					}
				}
			}
		}	
		String[] arrayVarNames = (String[])arrayListVarNames.toArray(new String[arrayListVarNames.size()]);
		Arrays.sort(arrayVarNames);
		println("      _varList_ = new String["+arrayVarNames.length+"];");
		int cpt = 0;
		for(String varName : arrayVarNames) {
			println("      _varList_["+(cpt++)+"] = \"" + varName + "\";");
		}			
		println("   }");
		println("   return _varList_;");
		println("}");
	}
	
	/**
	 * Emits static getX/setX accessors for each used common variable. The getter returns a clone,
	 * so callers cannot change the common through it.
	 */
	protected void printCommonAliases() {
		ArrayList arrayListVarNames = new ArrayList();
		Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
		while( enumeration.hasMoreElements() ) {
			
			String key = (String)enumeration.nextElement();
			VariableData varDef = analyser.getListVariable().getVariableTable().get(key);			
			if (varDef.isCommon() && (analyser.isComponent || varDef.isUsed() || varDef.isWrite())){
				String label = varDef.getNameVariable();
				// The accessor name is derived from the label. Everything up to '$' is dropped,
				// the rest is lowercased, the letter after each '.' is uppercased, the first
				// letter is uppercased and dots are removed. For example, "G$my.var" gives
				// "MyVar".
				int dx = label.indexOf("$");
				if (dx > 0) label = label.substring(dx + 1);
				char chars0[] = label.toLowerCase().toCharArray();
				for(int i=0; i<chars0.length;i++){
					if (chars0[i]=='.')chars0[i+1]=Character.toUpperCase(chars0[i+1]);
				}
				chars0[0] = Character.toUpperCase(chars0[0]);
				label = new String(chars0).replace(".", "");
				println("public static jVar get"+label+"(jSession session) {");
				println("    return (jVar)session.getCommon(\""+varDef.getCommonGroup()+"\","+varDef.getCommonIdx()+").clone();");
				println("}");
				println("public static jVar set"+label+"(jSession session, Object value) {");
				println("    session.getCommon(\""+varDef.getCommonGroup()+"\","+varDef.getCommonIdx()+").set(value, null);");
				println("    return null;");
				println("}");				
			}
		}	
	}
	
	/**
	 * Emits the parameter name list twice, once as an instance method and once as a static method,
	 * plus getParams() in the same order.
	 */
	protected void printWriteGetParamListMethod() {
		println("");
		println("// Invoked whenever the unitTest Framework needs to know what variables are in this program.");
		println("public String[] getParamList(){");
		println("   if (_paramList_ == null){");
		println("      //Initialize the list");
		
		ArrayList paramList = analyser.getParamList();
		{
			println("      _paramList_ = new String["+paramList.size()+"];");
			int cpt = 0;
			for(Analyser.Parameter param: (ArrayList<Analyser.Parameter>)paramList) {
				println("      _paramList_["+(cpt++)+"] = \"" + param.getName() + "\";");
			}			
		}
		println("   }");
		println("   return _paramList_;");
		println("}");
		
		
		println("public jVar[] getParams(){");
		println("    return new jVar[]{");
		boolean first = true;
		for(Analyser.Parameter param: (ArrayList<Analyser.Parameter>)paramList) {
			
			// A comma is printed before every element except the first, so an empty parameter list
			// gives an empty array.
			if (first) first = false;
			else println(",");
			print(jSystem.convertNameVar(param.getName()));
		}
		println("");
		println("   };");
		println("}");
		
		println("");
		println("// Invoked whenever the unitTest Framework needs to know what variables are in this program.");
		println("public static String[] getParamListStatic(){");
		println("   if (_paramList_ == null){");
		println("      //Initialize the list");
			println("      _paramList_ = new String["+paramList.size()+"];");
			int cpt = 0;
			for(Analyser.Parameter param: (ArrayList<Analyser.Parameter>)paramList) {
				println("      _paramList_["+(cpt++)+"] = \"" + param.getName() + "\";");
			}			
		println("   }");
		println("   return _paramList_;");
		println("}");
	}

	protected void printWriteNumberLinesMethod() {
		println("");
		println("// Used by jRuntime when invoking the CodeCoverage.");
		println("public int getNbLines(){");
		println("    return "+ analyser.getNbLines() +";");
		println("}");
		
		println("");
		println("// Static metod used by the CodeCoverage when initializing all the classes");
		println("public static int getNbLinesStatic(){");
		println("    return "+ analyser.getNbLines() +";");
		println("}");
	}	
	
	protected void printWriteBasicNameMethod() {
		println("");
		println("// Invoked whenever the debugger needs to know the BASIC source file name.");
		println("public String getBASICName(){");
		println("    return \"" + analyser.progName + "\";");
		println("}");
		
		println("");
		println("// Invoked whenever the debugger needs to know the BASIC source file name.");
		println("public static String getBASICNameStatic(){");
		println("    return \"" + analyser.progName + "\";");
		println("}");
	}

	/**
	 * Emits INSTANCE(session). Outside tests it first reuses the program found in the session's
	 * runtime cache. Tests always build and init a new instance.
	 */
	protected void printWriteInstanceMethod() {
		// Static instance method (works as a lazy singleton)
		println("");
		println("public static jRunTime INSTANCE(jSession session) {");
		indent();
		
		if (!analyser.isTest) {
			println("jRunTime prg = null;");
			println("prg =session.getRuntimeCache(\"" + programName + "\");");
			println("if (prg == null) {");
			indent();
			println("prg = new " + programName + "();");
			println("prg.init(session);");
			unindent();
			println("}");
		} else {
			println("//");
			println("// No caching for unitTests.");
			println("//");
			println("jRunTime prg = new " + programName + "();");
			println("prg.init(session);");			
		}
		println("return prg;");
		unindent();
		println("}");
		println("");
			
	}
	
	/**
	 * Every using other than "self" and the native components gets its component looked up in the
	 * session cache, and it is created and cached when it is missing.
	 */
	protected void printInitComponents_eld() {
		println("private void initComponents(jSession _s_){ ");
		for(String componentName: analyser.getUsings()) {
			if ("self".equals(componentName) || nativeComponents.contains(componentName)) 
				continue;
			String portName = componentName.replace(".", "_");
			String clClassName = BasicConvert.convertName("component." + componentName + ".cl");
			println("    "+portName +" = (" + clClassName + ") _s_.getComponentCache(\""+componentName+"\");");
			println("    if (" + portName + "== null) {");
			println("        "+ portName + "= _s_.putComponentInCache(\""+componentName +"\", new " + clClassName + "(_s_));");
			println("    }");
		}
		println("}");
	}
	

	
	/**
	 * Emits lazy getters. The field is returned when already set; otherwise the session cache is
	 * consulted, and a new component is put there when none exists yet.
	 */
	protected void printInitComponents() {
		for(String componentName: analyser.getUsings()) {
			if ("self".equals(componentName) || nativeComponents.contains(componentName)) 
				continue;
			String portName = componentName.replace(".", "_");
			String clClassName = BasicConvert.convertName("component." + componentName + ".cl");

			println("    public "+ clClassName + " get" + portName +"(){ ");
			println("      if (" + portName + " != null){");
			println("    \t  return "+ portName + ";");
			println("    \t  }");
			println("        "+portName +" = (" + clClassName + ")this.getSession().getComponentCache(\""+componentName+"\");");
			println("        if (" + portName + "== null) {");
			println("             "+ portName + "= this.getSession().putComponentInCache(\""+componentName +"\", new " + clClassName + "(this.getSession()));");
			println("        }");
			println("        return "+portName +";");
			println("    }");
			
			
		}
	}
	
	protected void printGetComponentList() {
		println("public String[] getComponentList(){ ");
		println("   if (_componentList_ == null){");
		println("      //Initialize the list");
		
			println("      _componentList_ = new String["+(analyser.getUsings().size())+"];");
			int cpt = 0;
			for(String component: analyser.getUsings()) {
				if ("self".equals(component)) continue;
				println("      _componentList_["+(cpt++)+"] = \"" + component + "\";");
			}			
		
		println("   }");
		println("   return _componentList_;");
		println("}");
	}

	/**
	 * Declares one null-initialised field per non-native component. The field names use the same
	 * dot-to-underscore rule as the wrappers and getters.
	 */
	protected void createComponentInstances() {
		for(String componentName: analyser.getUsings()) {
			if ("self".equals(componentName)  || nativeComponents.contains(componentName)) continue;
			String portName = componentName.replace(".", "_");
			String clClassName = BasicConvert.convertName("component." + componentName + ".cl");

			println("public "+clClassName+ " "+portName + " = null;");			
		}
	}
	
	protected void printWriteLabelsMethod() {
		// private Hashtable labels
		if (analyser.getGrammarLevel() == 0) {
			println("");
			println("//Labels");
			Enumeration enumeration = labels.keys();
			
			while( enumeration.hasMoreElements() ) {
				
				String id = (String)enumeration.nextElement();
				Integer label = (Integer)labels.get(id);
				println("private final static int " + id + " = " + label + ";");
			}
			return;
		}
		println("");
		println("//Labels");
		// Values -3 to 0 are reserved for exit, stop, null and main, so user labels are numbered
		// from 1.
		println("protected final static int LABEL_EXIT = " + -3+";");
		println("protected final static int LABEL_STOP = " + -2+";");
		println("protected final static int LABEL_NULL = " + -1+";");
		println("protected final static int main = " + 0+";");
		int nLabel = 1;
		if ( !analyser.getListLabel().getLabelTable().isEmpty() ) {
			Enumeration enumeration = analyser.getListLabel().getLabelTable().keys();
			String label;
			while( enumeration.hasMoreElements() ) {
				label = (String)enumeration.nextElement();
				if (analyser.getListLabel().getLabelTable().get(label).isUsed) {
					label = "lbl_" + BasicConvert.convertName(label);
					println("protected final static int " + label + " = "+ nLabel++ + ";");
				} else {
					String realLabel = "lbl_"+BasicConvert.convertName(label);
					println("// protected final static int " + realLabel + " = "+ nLabel++ + ";");
				}
			}
		}
		println("");
		println("//Only for callstack comparison");
		println("private String getLabelName(int nLabel){");
		indent();
		// This loop must walk the same table, in the same order and with the same increments, as
		// the constants above. That makes label number n map back to the same name here.
		int nLabel2 = 1;
		if ( !analyser.getListLabel().getLabelTable().isEmpty() ) {
			Enumeration enumeration = analyser.getListLabel().getLabelTable().keys();
			String label;
			String labelName;
			while( enumeration.hasMoreElements() ) {
				label = (String)enumeration.nextElement();
				if (analyser.getListLabel().getLabelTable().get(label).isUsed) {
					labelName = label;
					// A leading "lbl_" is stripped before the name is converted, so the returned
					// name excludes the constant prefix.
					if (labelName != null && labelName.startsWith("lbl_")) labelName = labelName.substring(4);
					labelName = BasicConvert.convertName(labelName);
					println("if (nLabel == " + (nLabel2++) + ") return \""+labelName+"\";");
				} else {
					labelName = label;
					if (labelName != null && labelName.startsWith("lbl_")) labelName = labelName.substring(4);
					labelName = BasicConvert.convertName(labelName);
					println("//if (nLabel == " + (nLabel2++) + ") return \""+labelName+"\";");
				}
			}
		}
		println("return \"\";");
		unindent();
		println("}");
	}

	static {
		nativeComponents.add("TF.Core");
		nativeComponents.add("TF.Complex");
		nativeComponents.add("TF.List");
		nativeComponents.add("TF.ErrorHandling");
		nativeComponents.add("TF.L3Helper");
		nativeComponents.add("TF.TableHandling");
	}

	protected void printWriteCBMethod() {
		if (analyser.getGrammarLevel() == 0)
			return;
		println("");
		println("//CB");
		// CB runs a label without the call-stack check.
		println("protected void CB(int sNext) {");
		indent();
		println("GOSUB(sNext, false);");
		unindent();
		println("}");
		println("");
		println("//Flags");
		// Each key in flags becomes a boolean field named lbl_ plus the converted label, starting
		// as true. The names match those used by the GOSUB switch.
		for (Enumeration e = flags.keys(); e.hasMoreElements();) {
			String label = (String) e.nextElement();
			label = "lbl_" + BasicConvert.convertName(label);
			println("protected boolean " + label + " = true;");
		}
	}

	protected void printWriteGoSubMethod() {
		if (analyser.getGrammarLevel() == 0)
			return;
		// Above level 1, GOSUB dispatches only main and always checks the call stack. Level 1
		// emits a case for every label and checks only when modeCheckCallStatck is set.
		if (analyser.getGrammarLevel() > 1) {
			println("");
			println("//Gosub");
			println("protected void GOSUB(int nLabel) {");
			indent();
			println("GOSUB(nLabel, true);");
			unindent();
			println("}");

			println("");
			println("protected void GOSUB(int nLabel, boolean checkCallStack) {");
			indent();
			println("int nRet = LABEL_NULL;");
			println("if (checkCallStack){");
			indent();
			println("try{");
			indent();
			println("checkCallStack(\"-gs:\" + getLabelName(nLabel));");
			unindent();
			// At this level nRet also becomes LABEL_EXIT, so the check(nRet) call at the end sees
			// the exit even though the switch only dispatches main.
			println("}catch(Exception e){");
			indent();
			println("session.setStateSubroutine(STATE_EXIT);");
			println("nLabel = LABEL_EXIT;");
			println("nRet = LABEL_EXIT;");
			unindent();
			println("}");
			unindent();
			println("}");

			println("switch(nLabel){");
			println("case main:");
			indent();
			println("nRet = main();");
			println("break;");
			unindent();
			println("default:");
			println("}");
			println("check(nRet);");
			unindent();
			println("}");
		} else {
			println("");
			println("//Gosub");
			println("protected void GOSUB(int nLabel) {");
			indent();
			if (StaticContext.getInstance().modeCheckCallStatck) {
				println("GOSUB(nLabel, true);");
			} else {
				println("GOSUB(nLabel, false);");
			}
			unindent();
			println("}");

			println("");
			println("protected void GOSUB(int nLabel, boolean checkCallStack) {");
			indent();
			println("if (checkCallStack){");
			indent();
			println("try{");
			indent();
			println("checkCallStack(\"-gs:\" + getLabelName(nLabel));");
			unindent();
			// When the call-stack check throws, the generated code marks the subroutine as exiting
			// and forces nLabel to LABEL_EXIT. The switch then matches no case and the loop ends.
			println("}catch(Exception e){");
			indent();
			println("session.setStateSubroutine(STATE_EXIT);");
			println("nLabel = LABEL_EXIT;");
			unindent();
			println("}");
			unindent();
			println("}");

			println("do{");
			indent();
			println("switch(nLabel){");
			indent();

			Enumeration e;
			String label;
			if (!analyser.getListLabel().getLabelTable().isEmpty()) {
				// Hashtable key enumeration has no defined order, so the order of the generated
				// cases can vary. Only the set of cases is determined.
				e = analyser.getListLabel().getLabelTable().keys();
				while (e.hasMoreElements()) {
					label = (String) e.nextElement();
					// Unused labels are still printed, as commented-out cases, so the generated
					// switch keeps a record of every label the analyser found.
					if (analyser.getListLabel().getLabelTable()
						.get(label).isUsed) {
						label = "lbl_" + BasicConvert.convertName(label);
						println("case " + label + ":");
						indent();
						println("nLabel = " + label + "();");
						println("break;");
						unindent();
					} else {
						// unused labels are emitted as commented-out cases
						String comment = "//";
						label = "lbl_" + BasicConvert.convertName(label);
						println(comment + " case " + label + ":");
						indent();
						println(comment + " nLabel = " + label + "();");
						println(comment + " break;");
						unindent();
					}

				}
			}

			println("case main:");
			indent();
			println("nLabel = main();");
			println("break;");
			unindent();
			println("default:");
			unindent();
			println("}");
			unindent();
			// Each label method returns the next label to run, so the loop keeps dispatching until
			// a value at or below LABEL_NULL comes back. check then handles that final code, such
			// as LABEL_EXIT.
			println("}while (nLabel > LABEL_NULL);");
			println("check(nLabel);");
			unindent();
			println("}");

		}
	}

	protected void printWriteInitParamMethod() {
		// Parameter initialisation is generated only at grammar level 1. Nothing is written when
		// there are no arguments.
		if (analyser.getGrammarLevel() == 0
			|| analyser.getGrammarLevel() > 1) {
			return;
		}

		if (this.arguments.size() > 0) {
			println("");
			println("//Subroutine Arguments");
			println("public void initParameters(Object[] arg) {");
			indent();
			for (int i = 0; i < this.arguments.size(); i++) {
				String name = (String) this.arguments.elementAt(i);
				// Argument names prefixed with *MAT* are dimensioned arrays. The five-character
				// prefix is stripped and the value is wrapped with MAT(...). Other arguments are
				// assigned directly, and arg[i] maps by position to the i-th recorded argument.
				if (name.startsWith("*MAT*")) {
					println(name.substring(5) + " = MAT(toVarNoCache(arg[" + i + "]));");
				} else {
					println(name + " = toVarNoCache(arg[" + i + "]);");
				}
			}
			unindent();
			println("}");
		}
	}

	protected String printWritePathFileNameBasicMethod(String nameOfFile) {
		println("");
		String strFileName = analyser.basicFile.getAbsolutePath();
		// Backslashes are doubled because the path is written inside a Java string literal in the
		// generated source. Without this, a Windows path would produce invalid escapes.
		strFileName = Util.replaceAll(strFileName, "\\", "\\\\");
		println("//For Debugger and tShow");
		println("public String getPathFileNameBasic(){");
		indent();
		println("return \"" + strFileName + "\";");
		unindent();
		println("}");
		println("");
		println("//static method");
		println("public static String getPathFileNameBasicStatic(){");
		indent();
		println("return \"" + strFileName + "\";");
		unindent();
		println("}");
		return strFileName;
	}

	protected void printGetClassNamesMethod() {
		println("");
		println("        public jVar getDataStructureNames() {");
		println("        StringBuilder sb = new StringBuilder();");
		println("        boolean first = true;");
		println("        for (Field f : this.getClass().getFields()) {");
		// Generated classes expose data-structure names through public fields with this prefix.
		// The remainder of the field name, with underscores turned into dots, is the structure
		// name, and names are joined with sFM.
		println("            if (f.getName().startsWith(\"_h__i__d__d__e__n__fields_\")) {");
		println("                if (!first) {");
		println("                    sb.append(sFM);");
		println("                }");
		println("                first = false;");
		println("                sb.append(f.getName().substring(\"_h__i__d__d__e__n__fields_\".length()).replace('_', '.'));");
		println("            }");
		println("        }");
		println("        return jVarFactory.get(sb.toString());");
		println("");
		println("    }");
		println("");
		println("    public jVar getDataStructureFields(Object jvClassName) {");
		println("        String className = jvClassName.toString();");
		println("        StringBuilder sb = new StringBuilder();");
		println("        try {");
		// The reverse mapping turns dots into underscores. Any lookup failure is swallowed, so an
		// unknown name yields an empty value.
		println("            Field f = this.getClass().getField(\"_h__i__d__d__e__n__fields_\" + className.replace('.', '_'));");
		println("            if (f != null) {");
		println("                String[] fields = (String[]) f.get(null);");
		println("                boolean first = true;");
		println("                for (String oneField : fields) {");
		println("                    if (!first) {");
		println("                        sb.append(sFM);");
		println("                    }");
		println("                    first = false;");
		println("                    sb.append(oneField);");
		println("                }");
		println("            }");
		println("        } catch (Exception e) {");
		println("        }");
		println("        return jVarFactory.get(sb.toString());");
		println("");
		println("    }");

	}

	protected void printWriteDependenciesMethod() {
		println("");
		List dependList = analyser.getDependenciesAsList();
		Iterator it = dependList.iterator();
		int i = 0, j = 0;
		String depend;
		println("//For Sanity Check");
		println("public static String[] getDependenciesStatic(){");
		indent();
		println("String ret[] = new String[" + dependList.size() + "];");
		while (it.hasNext()) {
			depend = (String) it.next();
			println("ret[" + (i++) + "] = \"" + depend + "\";");
			// split the generated method every 500 entries into chained helper methods
			if (i % 500 == 0) {
				println("contRet" + (++j) + "(ret);");
				if (j == 1) {
					println("return ret;");
				}
				unindent();
				println("}");
				println("private static void contRet" + j + "(String[] ret){");
				indent();
			}
		}
		// Only when no split happened does the original method still lack its return. Otherwise
		// the last open body is a void helper, and it is closed with no return.
		if (j == 0) {
			println("return ret;");
		}
		unindent();
		println("}");
	}

	protected String printWriteCompileInfoMethod(String nameOfFile) {
		println("");
		String pathFileName = nameOfFile;
		Date currentDate = new Date();
		String strCurrentDate = dateFormat.format(currentDate);
		// The host name is looked up once and cached statically for every later class. If the
		// lookup fails, "N/A" is stored, so it is never retried.
		if (this.currentMachine == null) {
			try {
				this.currentMachine = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				this.currentMachine = "N/A";
			}

		}
		// The escaped name is only returned. The emitted method bodies do not embed it.
		pathFileName = Util.replaceAll(pathFileName, "\\", "\\\\");
		println("//For tShow");
		println("public String getCompileInfo() {");
		indent();
		// The timestamp, date, host and grammar level are fixed at generation time as a
		// tab-separated literal. Both the instance and static variants get their own
		// currentTimeMillis call, so the millisecond values can differ slightly.
		println("return \"" + System.currentTimeMillis() + "\t" + strCurrentDate + "\t" + this.currentMachine + "\t" + analyser.getGrammarLevel()
			+ "\";");
		unindent();
		println("}");

		println("");
		println("// static method");
		println("public static String getCompileInfoStatic() {");
		indent();
		println("return \"" + System.currentTimeMillis() + "\t" + strCurrentDate + "\t" + this.currentMachine + "\t" + analyser.getGrammarLevel()
			+ "\";");
		unindent();
		println("}");

		return pathFileName;
	}

	protected void printWritePackageBasicMethod() {
		println("");
		println("//For tShow");
		println("public String getPackageBasic() {");
		indent();
		// The value is placed inside a string literal without escaping, so quotes or backslashes
		// in it would break the generated source. The same applies to the import, version and
		// replacement info below.
		println("return \"" + analyser.getPackageBasic() + "\";");
		unindent();
		println("}");

		println("");
		println("// No need to instanciate the class to get it");
		println("public static String getPackageBasicStatic() {");
		indent();
		println("return \"" + analyser.getPackageBasic() + "\";");
		unindent();
		println("}");
	}

	protected void printWriteImportBasicMethod() {
		println("");
		println("//For tShow");
		println("public String getImportBasic() {");
		indent();
		println("return \"" + analyser.getImportBasic() + "\";");
		unindent();
		println("}");

		println("");
		println("// No need to instanciate the class to get it");
		println("public static String getImportBasicStatic() {");
		indent();
		println("return \"" + analyser.getImportBasic() + "\";");
		unindent();
		println("}");
	}

	protected void printVersionMethod() {
		println("");
		println("//For tShow");
		println("public String getVersion() {");
		indent();
		println("return \"" + VersionManager.getReleaseNumber() + "\";");
		unindent();
		println("}");

		println("");
		println("// No need to instanciate the class to get it");
		println("public static String getVersionStatic() {");
		indent();
		println("return \"" + VersionManager.getReleaseNumber() + "\";");
		unindent();
		println("}");
	}

	protected void printWriteReplacementInfoMethod() {
		println("");
		println("//For tShow");
		println("public String getReplacementInfo() {");
		indent();
		println("return \"" + analyser.getReplacementInfo() + "\";");
		unindent();
		println("}");
	}

	protected void printWriteAbstractMethod() {
		if (analyser.getGrammarLevel() == 0)
			return;
		if (StaticContext.getInstance().modeReadable) {
			println("");
			println("//Abstract methods");
			println("abstract protected int main();");
			Enumeration e;
			String label;
			if (!analyser.getListLabel().getLabelTable().isEmpty()) {
				e = analyser.getListLabel().getLabelTable().keys();
				while (e.hasMoreElements()) {
					label = (String) e.nextElement();
					LabelData labelData = analyser.getListLabel()
						.getLabelTable().get(label);
					label = "lbl_" + BasicConvert.convertName(label);
					// The abstract declarations follow the same used-or-commented rule as the
					// GOSUB switch. A label that is dispatched therefore always has a matching
					// declaration.
					if (labelData.isUsed) {
						println("abstract protected int " + label + "();");
					} else {
						String comment = "//";
						println(comment + " abstract protected int " + label + "();");
					}
				}
			}
		}
	}

	/**
	 * The method-to-interface map and the interface and implemented-method sets are per-walker
	 * state for public interface handling.
	 */
	private HashMap<String, String> hmMethodsInterface = new HashMap<String, String>();

	private HashSet<String> hsPublishedInterfaces = new HashSet<String>();

	private HashSet<String> hsIsImplementedMethod = new HashSet<String>();

	public static final String[] _tokenNames;
	public static final BitSet _tokenSet_0;
	public static final BitSet _tokenSet_1;
	public static final BitSet _tokenSet_2;
	public static final BitSet _tokenSet_3;
	public static final BitSet _tokenSet_4;
	public static final BitSet _tokenSet_5;
	public static final BitSet _tokenSet_6;
	public static final BitSet _tokenSet_7;
	public static final BitSet _tokenSet_8;
	public static final BitSet _tokenSet_9;

	static {
		_tokenNames = new String[]{"<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "PRE_PACKAGE", "PRE_USING", "DIRDEFINE",
			"DIRUNDEFINE", "DIRIFDEF", "DIRELSE", "DIRENDIF", "INCLUDE", "INSERT_I", "ON_ERROR", "DIROPTIONS",
			"PLUSPLUS", "MINUSMINUS", "PREPLUSPLUS", "PREMINUSMINUS", "MULT_ASSIGN", "TENANT", "DIV_ASSIGN",
			"COLON_ASSIGN", "PLUS_ASSIGN", "MINUS_ASSIGN", "MULT", "POWER", "OR", "LE", "GE", "COMMENT_INLINE",
			"EQUATECHOICE", "EXPR_ASSIGN", "ERRORVALUE", "VOID", "IFDEF", "IFNDEF", "DEFELSE", "DEFENDIF",
			"RULE_REF", "AND", "COMMA", "ASK", "LBRACK", "RBRACK", "NOT", "UNDERSCORE", "LPAREN", "RPAREN", "GT",
			"POINTTO", "SESSIONTABLE", "JAVA", "UNSPECIFIED", "IGNORE", "RO_RW", "AT", "COLON", "DIV", "MINUS",
			"PLUS", "LT", "NE", "EQ", "SEMI", "WS", "EOL", "COMMENT", "DOLLAR", "PANKEY", "IDENT", "INTEGER",
			"STRING", "ARRAY", "ASSIGN", "EQUAL", "EXPR", "FUNCTION", "STATEMENT_LIST", "UNARY_MINUS", "UNARY_PLUS",
			"UNARY_NOT", "CALLDEAD", "\"PROGRAM\"", "\"FUNCTION\"", "\"SUBROUTINE\"", "\"!\"", "\"COMPONENTDEF\"",
			"\"TESTCASE\"", "\"ELSE\"", "\"END\"", "\"THEN\"", "\"LOCKED\"", "LABEL", "\"ABORT\"", "\"ASSIGN\"",
			"\"TO\"", "\"BREAK\"", "\"ON\"", "\"OFF\"", "\"STARTINSERT\"", "\"STOPINSERT\"", "\"CALL\"",
			"\"CALLJ\"", "\"SETTING\"", "\"BEGIN\"", "\"CASE\"", "\"CHAIN\"", "\"CHANGE\"", "\"IN\"", "\"CLEAR\"",
			"\"CLEARCOMMON\"", "\"CLEARDATA\"", "\"CLEARFILE\"", "\"CLEARINPUT\"", "\"CLEARSELECT\"", "\"CLOSE\"",
			"\"CLOSESEQ\"", "\"COLLECTDATA\"", "\"COM\"", "\"COMMON\"", "\"CONTINUE\"", "\"CONVERT\"",
			"\"CONTEXTSTORE\"", "\"CONTEXTRESTORE\"", "\"CONTEXTSAVE\"", "\"CONTEXTLOAD\"", "\"CREATE\"", "\"CRT\"",
			"\"DATA\"", "\"DEBUG\"", "\"DEFCE\"", "\"MAT\"", "\"CALLING\"", "\"DEFC\"", "\"DEFFUN\"",
			"\"PUBLIC_ALIAS\"", "\"PUBLIC_INTERFACE\"", "\"PUBLIC_PROPERTY\"", "\"PUBLIC_TABLE\"", "\"DEL\"",
			"\"DELETE\"", "\"DELETELIST\"", "\"DELETESEQ\"", "\"DELETEU\"", "\"DIM\"", "\"DIMENSION\"",
			"\"DISPLAY\"", "\"ECHO\"", "\"ENTER\"", "\"EQU\"", "\"EQUATE\"", "\"LIT\"", "\"PERFORM\"", "\"EXEC\"",
			"\"EXECUTE\"", "\"RETURNING\"", "\"CAPTURING\"", "\"PASSLIST\"", "\"RTNLIST\"", "\"PASSDATA\"",
			"\"RTNDATA\"", "\"EXIT\"", "\"FILELOCK\"", "\"FILEUNLOCK\"", "\"FIND\"", "\"FINDSTR\"", "\"FORMLIST\"",
			"\"FLUSH\"", "\"FOOTING\"", "\"FOR\"", "\"STEP\"", "\"WHILE\"", "\"UNTIL\"", "\"DO\"", "\"GET\"",
			"\"FROM\"", "\"WAITING\"", "\"GETLIST\"", "\"GETX\"", "\"GOSUB\"", "REAL", "\"NEXT\"", "\"LOOP\"",
			"\"MATCH\"", "\"GO\"", "\"GOTO\"", "\"HEADING\"", "\"HEADINGE\"", "\"HEADINGN\"", "\"HUSH\"", "\"IF\"",
			"\"INPUT\"", "\"WITH\"", "\"INPUTNULL\"", "\"INPUTCLEAR\"", "\"INS\"", "\"BEFORE\"",
			"\"JMSGETCONTEXT\"", "\"JMSGETSESSION\"", "\"JMSGETQUEUE\"", "\"LOCATE\"", "\"BY\"", "\"LOCK\"",
			"\"REPEAT\"", "\"MATBUILD\"", "\"USING\"", "\"MATPARSE\"", "\"MATREAD\"", "\"MATREADU\"",
			"\"MATWRITE\"", "\"MATWRITEU\"", "\"MSLEEP\"", "\"NAP\"", "\"NOBUF\"", "\"NULL\"", "\"OPEN\"",
			"\"OPENDEV\"", "\"OPENPATH\"", "\"OPENSEQ\"", "\"READONLY\"", "\"OSBREAD\"", "\"AT\"", "\"LENGTH\"",
			"\"OSBWRITE\"", "\"NODELAY\"", "\"OSCLOSE\"", "\"OSDELETE\"", "\"OSOPEN\"", "\"WRITEONLY\"",
			"\"OSREAD\"", "\"OSWRITE\"", "\"OUT\"", "\"PAGE\"", "\"PAUSE\"", "\"PRECISION\"", "\"PRINT\"",
			"\"PRINTER\"", "\"RESET\"", "\"PRINTERR\"", "\"PROMPT\"", "\"RECORDLOCKU\"", "\"READ\"", "\"READXML\"",
			"\"RANDOMIZE\"", "\"READBLK\"", "\"READL\"", "\"READLIST\"", "\"READNEXT\"", "\"READSEQ\"", "\"READT\"",
			"\"UNIT\"", "\"READU\"", "\"READV\"", "\"READVU\"", "\"RELEASE\"", "\"REMOVE\"", "\"RETURN\"",
			"\"REWIND\"", "\"SEEK\"", "\"SELECT\"", "\"SELECTE\"", "\"SETINDEX\"", "\"SLEEP\"", "\"WAKEUPON\"",
			"\"SSELECT\"", "\"STATUS\"", "\"STOP\"", "\"TRACE\"", "\"TIMEOUT\"", "\"TRANSTART\"", "\"SYNC\"",
			"\"CONSISTENT\"", "\"TRANSABORT\"", "\"TRANSEND\"", "\"TRIM\"", "\"TTYGET\"", "\"TTYSET\"",
			"\"UNLOCK\"", "\"WAKE\"", "\"WEOF\"", "\"WEOFSEQ\"", "\"WRITE\"", "\"WRITEXML\"", "\"WRITEBLK\"",
			"\"WRITELIST\"", "\"WRITESEQ\"", "\"APPEND\"", "\"WRITESEQF\"", "\"WRITET\"", "\"WRITEU\"",
			"\"WRITEV\"", "\"WRITEVU\"", "\"TRIGGERSTART\"", "\"TRIGGERSTOP\"", "\"OR\"", "\"AND\"", "\"GT\"",
			"\"GE\"", "\"LT\"", "\"LE\"", "\"NE\"", "\"EQ\"", "\"MATCHES\"", "\"CAT\"", "\"$\"", "DOLLAR_DEFINE"};
		// These BitSets are built from the mk_tokenSet_* methods and must match the token
		// numbering in _tokenNames. Each name's index is its token type.
		_tokenSet_0 = new BitSet(mk_tokenSet_0());
		_tokenSet_1 = new BitSet(mk_tokenSet_1());
		_tokenSet_2 = new BitSet(mk_tokenSet_2());
		_tokenSet_3 = new BitSet(mk_tokenSet_3());
		_tokenSet_4 = new BitSet(mk_tokenSet_4());
		_tokenSet_5 = new BitSet(mk_tokenSet_5());
		_tokenSet_6 = new BitSet(mk_tokenSet_6());
		_tokenSet_7 = new BitSet(mk_tokenSet_7());
		_tokenSet_8 = new BitSet(mk_tokenSet_8());
		_tokenSet_9 = new BitSet(mk_tokenSet_9());
	}

	public void printInterfaceAlliases() {
	    ComponentRawParserResult result = null;
		if (analyser.interfaceFunctionAliases.size()>0) {

			Iterator<String> it = analyser.interfaceFunctionAliases.keySet().iterator();
			while (it.hasNext()) {
				String funcName = it.next();
				int nbParams = 0;
				String ret = analyser.interfaceFunctionAliases.get(funcName);
				if ("{ignore}".equals(ret)) {
					continue;
				}
                // Interface name between brackets, if any.
                int iPosDeb = funcName.indexOf("[");
                int iPosEnd = funcName.lastIndexOf("]");
                // Requires '[' after position 0; a name starting with '[' is left untouched.
                if (iPosDeb>0 && iPosEnd>0) {
                    String rightPart = funcName.substring(iPosDeb+1, iPosEnd);
                    String leftPart = funcName.substring(0, iPosDeb);
                    // Removes the bracketed interface name so that only "name(params)" remains for
                    // the parameter parsing below. For example "Foo[Bar](a)" becomes "Foo(a)", and
                    // Foo is recorded under Bar.
                    funcName = funcName.substring(0,iPosDeb)+funcName.substring(iPosEnd+1);
                    // The key is the text before '[', which may still carry the parameter list.
                    // instanceOf() lookups must therefore use that same form.
                    hmMethodsInterface.put(leftPart, rightPart);
                }
                // Read the function
				String paramsDef = "";
				String paramsVar = "";
				String[] oParams = null;
				iPosDeb = funcName.indexOf("(");
				iPosEnd = funcName.lastIndexOf(")");
				// Parameters are parsed only when '(' is not the first character. Otherwise the
				// alias produces a method with no parameters.
				if (iPosDeb>0 && iPosEnd>0) {
					paramsVar = funcName.substring(iPosDeb+1, iPosEnd).trim();
					funcName = funcName.substring(0, iPosDeb);
					if (paramsVar.length()>0) {

						// Splits on top-level commas only, leaving commas inside quotes or
						// brackets untouched.
						oParams = cleverSplit(paramsVar, ',');
						paramsVar = "";
						int idx = 0;
						for (String paramName : oParams) {
							boolean objList = false;
							// Constants or indefined types?
							paramName = paramName.trim();
							boolean appended = false;
							// A leading '<' wraps the argument in asList( in the call arguments. A
							// trailing '>' closes that call with ')'. The two marks are tracked
							// independently.
							if (paramName.startsWith("<")) {
							    objList = true;
							    paramName = paramName.substring(1);
							}
							if (paramName.endsWith(">")) {
                                appended = true;
                                paramName = paramName.substring(0, paramName.length()-1);
                            }
							// A quoted literal is passed through in paramsVar only. It is not
							// declared in paramsDef and not counted in nbParams, so "f(a, \"X\")"
							// yields one Object parameter.
							if (paramName.startsWith("\"") && paramName.endsWith("\"")) {
								if (paramsVar.length()>0) paramsVar += ", ";
							} else {
								if (paramsDef.length()>0) paramsDef += ", ";
								if (paramsVar.length()>0) paramsVar += ", ";
								paramName = BasicConvert.convertNameVar(paramName.trim());
								paramsDef += "Object "+paramName;
								nbParams++;
							}
							if (objList) {
							    paramsVar+="asList(";
			                }
                            paramsVar += paramName;
	                        if (appended) {
	                            paramsVar+=")";
	                        }
							// Overwrites each entry with the converted or unquoted name, so later
							// argument lists use the generated variable names.
							oParams[idx++] = paramName;
						}
					}
				}
				String prog = analyser.progName;
	            if (prog.startsWith("component.")) {
	                // Strips the 10-character "component." prefix, so "component.X.Y" becomes
	                // "X.Y" in stub keys and usage logs.
	                prog = prog.substring(10);
	            }
				List<String> additionalCodes = new ArrayList<String>();
				if (ret!=null) {
					// "{unspecified}" marks a published interface. Its name is collected for the
					// isPublishedInterface() table and it is generated through the Java-reflection
					// branch below.
					boolean definePublishedInterface = ret.equals("{unspecified}");
					if (definePublishedInterface) { // For an add on the instanceOf() methods.
					    hsPublishedInterfaces.add(funcName);
					}
                    if (ret.equals("***interface***")) {
                        println("//");
                        println("// Interface definition.");
                        println("//");
                        println("public jVar "+funcName+"("+paramsDef+") {");
                        String sParameters = "";
						// Assumes oParams is non-null and skips index 0, the auto-added interface
						// variable; an interface alias declared without parameters would fail
						// here. The loop must start at 1 so the remaining arguments follow the
						// component/method pair in the generated call.
						for (int i = 1; i < oParams.length; i++) {
							sParameters += ", " + oParams[i];
						}
                        println("    String sMethod = _" + Interface.AUTO_ADDED_VAR_NAME + ".toString();");
                        println("    String sComponent = \"" + prog + "\";");
                        println("    int pos = sMethod.lastIndexOf('.');");
                        println("    if (pos > 0) {");
                        println("    sComponent = sMethod.substring(0, pos);");
                        println("        sMethod = sMethod.substring(pos + 1);");
                        println("    }");
                        println("\t if (this.session.isUnitTest()) {");
                        println("\t     return this.session.findStub(\"" + prog + "." + funcName + "\").invoke(sComponent + \".\" + sMethod " + sParameters + ");" );
                        println("\t } else {");
                        println("        try {");
                        println("            Object ret = TF_Core.callByNameWithException(sComponent, sMethod " + sParameters + " );");
                        println("            return (jVar) ret;");
                        println("        } catch (Throwable t) {");
                        println("            super.logError(\"Invocation error\", t);");
                        println("            // put the exception message in a specific common for errorHandling for T24 to handle it");
                        println("            if (this.session != null){");
                        println("                TF_ErrorHandling.throwException(t, false);");
                        println("            }");
                        println("\t     }");
                        println("\t }");
                        println("    return null;");
					} else if (ret.startsWith("{java}") || definePublishedInterface) {
					    if (ret.startsWith("{java}")) {
					        ret = ret.substring(6);
					    }
                        result = analyser.getComponentParserResult();
						Method java = null;
						if (result!=null) {
							result.getDslp();
							if (!definePublishedInterface) {
								// For java methods.
								Iterator<?> itMethLocal = result.getDslp().getItems(Features.ItemType.METHOD).iterator();
								while (itMethLocal.hasNext()) {
									Method otherMeth = (Method) itMethLocal.next();
									// Good one?
									if (funcName.equals(otherMeth.name) && otherMeth.getNbVariables()==nbParams) {
										java = otherMeth;
										break;
									}
								}
							} else {
								// For published interfaces.
								Iterator<?> itMethLocal = result.getDslp().getItems(Features.ItemType.INTERFACE).iterator();
								while (itMethLocal.hasNext()) {
									Interface otherMeth = (Interface) itMethLocal.next();
									// Good one?
									if (funcName.equals(otherMeth.name)) {
										// The first variable of a published interface is the
										// auto-added interface variable. It is dropped so that the
										// params array matches the real Java signature.
										java = new Method(otherMeth);
										java.variables.remove(0);
										break;
									}
								}
							}
						}
						String sPrefix = "";
						if (definePublishedInterface) { // For an add on the instanceOf() methods.
							sPrefix = Interface.AUTO_ADDED_VAR_NAME_PUBLISHED.replace(".", "_");
						} else {
							sPrefix = ret.replace(".", "_");
						}
						boolean newMethodForTestFramework = false;
						String funcKey = sPrefix +"_"+ funcName.replace(".", "_");
						// Create isImplemented() method for eval() functions used in test framework.
						if (!hsIsImplementedMethod.contains(funcName)) {
							newMethodForTestFramework = true;
							hsIsImplementedMethod.add(funcName);
							additionalCodes.add("public static jVar "+funcName+"_isImplemented(){");
							additionalCodes.add("   try{");
							additionalCodes.add("        Class<?> javaClass = Class.forName(\""+ret+"\");");
						}
						String sParameters = "";
						if (oParams!=null) {
							// Published interfaces skip oParams[0], which carries the class name,
							// so it is not forwarded to the stub as an argument.
							for (int i = (definePublishedInterface?1:0); i < oParams.length; i++) {
								sParameters += ", " + oParams[i];
							}
						}
						println("public jVar "+funcName+"("+paramsDef+") {");
						println("\t if (this.session.isUnitTest()) {");
						if (!definePublishedInterface) {
							println("\t     return this.session.findStub(\"" + prog + "." + funcName + "\").invoke(\"" + ret + "\"" + sParameters + ");" );
						} else {
							println("\t     return this.session.findStub(\"" + prog + "." + funcName + "\").invoke(" + "_" + Interface.AUTO_ADDED_VAR_NAME_PUBLISHED + "" + sParameters + ");" );
						}
						println("\t } else {");
						if (!definePublishedInterface) {
							println("    String sClassName = \""+ret+"\";");
						} else {
							println("    String sClassName = _" + Interface.AUTO_ADDED_VAR_NAME_PUBLISHED + ".toString();");
						}
						println("    String sFullMethod = sClassName + \"." + funcName + "\";");
						// Reset the error common variable before all external calls.
						println("     // Reset the error common variable before all external calls. ");
						println("    if (this.session != null) {");
						println("        TF_ErrorHandling.setT24Exception(null);");
						println("    }");
						println("    Object __ret = null;");
				        println("    if (jRunTime.logComponentUsageEnabled(session)){");
				        println("        jRunTime.logComponentUsage(this.session, \""+prog+"\", \"JAVA\", \""+funcName+"\", \""+ret+"\");");
				        println("    }");
				        println("    boolean bAPIException = false;");
						println("    try{");
						println("        Object myInstance = super.InitL3ClassInstance(T24Context.class, sClassName);");
						println("        if (myInstance == null){");
						println("            return null;");
						println("        }");
						println("");
						// Assumes a matching Method was found above; if none matched, java is null
						// and generation fails at this point.
						println("        Class<?>[] params = new Class<?>[" + java.variables.size() + "];");
						if (newMethodForTestFramework) {
							additionalCodes.add("        Class<?>[] params = new Class<?>[" + java.variables.size() + "];");
						}
						int iParam = 0;
						List<String> pre = new ArrayList<String>();
						List<String> post = new ArrayList<String>();
						for (Variable var : (ArrayList<Variable>) (ArrayList) java.variables) {
						    if (var.access != Features.Access.CONSTANT)  {
                                String typeT24 = null;
						    	String type = var.type;
						    	String array = null;
						        String complexType = null;
						        boolean isComplex = false;
						        boolean isEnumeration = var.isEnumeration;
						        boolean isRecordOrTable = false;
						        int vendor = 0;
					            // A type of the form "vendor:name" denotes a T24 API type. An
					            // enumeration maps to a nested class, for example "a:B" becomes
					            // "com.fendenor.t24.api.a$B". Records and tables go under api,
					            // while other complex types go under api.complex.
					            if (type!=null && (vendor=type.indexOf(':'))>0) {
					                if (isEnumeration) {
	                                    typeT24 =  "com.fendenor.t24.api."+type.substring(0, vendor)+"$" +type.substring(vendor+1);
					                } else {
					                	isComplex = true;
                                        complexType =  type.substring(0, vendor).toLowerCase()+"." +type.substring(vendor+1);
                                        isRecordOrTable = complexType.startsWith("records.") || complexType.startsWith("tables.");
					                    typeT24 = (isRecordOrTable?"com.fendenor.t24.api.":"com.fendenor.t24.api.complex.")+complexType;
					                }
					            } else {
					                // Simple types are capitalised and prefixed with T. The only
					                // exception is an IN String, which stays a plain java String.
					                typeT24=Character.toUpperCase(type.charAt(0))+type.substring(1);
		                            if (!"String".equals(typeT24) || var.access != Features.Access.IN) 
		                            	typeT24="T"+typeT24;
					            }

						        if (var.isArray() || var.isList()) {
						            // A list of strings uses String as its element class; other
						            // element types keep their T-type.
						            if (typeT24.equals("TString")) {
						                array = "String";
						            } else {
						                array = typeT24;
						            }
						            typeT24 = "List";
						        }


	                            String varName = BasicConvert.convertNameVar(var.nameOrValue);
                                String arrayClass = ""; // For generics.
						        if (array!=null) {
						            arrayClass = array;
						            array = "<"+array+">";
						        } else {
						            array = "";
						        }

						        if (var.isList() || var.isArray()) {
						            pre.add("List"+array+" T" + varName + " = new ArrayList"+array+"();");
						            
						            // Population errors are swallowed. The list is left empty or
						            // partially filled instead of aborting the call.
						            pre.add("try{");
						            pre.add("    if (t24Context == null){");
						            pre.add("\t     t24Context = TAFJRuntimeFactory.makeT24Context(this.session);");
						            pre.add("    }");
						            // For simple template.
						            pre.add("    ListHelper.<"+arrayClass+">populate(T" + varName + ", " + varName + ", "+arrayClass+".class, t24Context);");
						            pre.add("}catch(Exception e){}");
						            // Update of the record or structure arrays.
						            if (var.access==Features.Access.IN) {
						                pre.add("    for (" +arrayClass+" __tomakeUnmodifiable : T" + varName + "){");
	                                    pre.add("        ComplexTypeHelper.setIsUnmodifiable(__tomakeUnmodifiable, true);");
	                                    pre.add("    }");
						            } else if (var.isList()) { // Update of the javaT24 List
						                post.add("ListHelper.<"+arrayClass+">asJBCList(T" + varName + ", (jVar) " + varName +");");

						            } else if (var.isArray()) {
						                // Update of the java type arrays.
						                post.add("ListHelper.<"+arrayClass+">copyTo(T" + varName + ", (jVar) " + varName +");");
						            } else {
						                post.add("if ("+varName+" instanceof jVar){");
						                post.add("    ((jVar)"+varName+").set(((" + typeT24 + "<"+array+">)T" + varName + ").get());");
						                post.add("}");
						            }
						        } else {
						            if (isRecordOrTable) {
						                pre.add("    if (t24Context == null){");
						                pre.add("\t     t24Context = TAFJRuntimeFactory.makeT24Context(this.session);");
						                pre.add("    }");
						                pre.add(typeT24 + array + " T" + varName + " = new " + typeT24 + "(t24Context);");
						            } else if (isEnumeration) {
						                // Enumerations are resolved from the parameter class
						                // loaded for this index. This is why params[iParam] must
						                // be assigned before the pre lines run in the generated
						                // code.
						                pre.add("Object T" + varName + " = T24TypesConvertibleHelper.getEnumField(params["+iParam+"], "+varName+".toString());");

						            } else {
						                pre.add(typeT24 + array + " T" + varName + " = new " + typeT24 + "();");
						            }
						            // Conversion to T24Type.
						            if (!isEnumeration) {
						                pre.add("try{");

                                        if (!"String".equals(typeT24)) {
                                            if (var.access==Features.Access.IN) {
                                                pre.add("    ComplexTypeHelper.setIsUnmodifiable(T" + varName + ", true);");
                                            }
                                            pre.add("    ComplexTypeHelper.initialise(T" + varName + ", " + varName + ");");
                                            if ("TStructure".equals(typeT24)) {
				            		            pre.add("    T24TypesConvertibleHelper.storeObject(T" + varName + ", TAFJRuntimeFactory.getTAFJRuntime(this.session));");
                                            }
						                } else {
						                        pre.add("    T" + varName + " = "+varName+".toString();");
						                }

						                // A conversion failure is stored inside the T-object
						                // through reflection rather than thrown, so the Java
						                // method still runs and sees the error.
						                pre.add("}catch(Exception e){");
                                        pre.add("    Method m_setException = T24TypesAbstractConvertible.class.getDeclaredMethod(\"setRuntimeException\", RuntimeException.class);");
                                        pre.add("    m_setException.setAccessible(true);");
                                        pre.add("    m_setException.invoke( T" + varName + ", new T24CoreException(e));");
						                pre.add("}");
						            }
						            // Non-IN scalars are copied back into the caller's jVar after
						            // the call; complex types also record their type name.
						            if (var.access!=Features.Access.IN) {
						                String update = "";
                        	            if (isComplex) {
                                            update = "((jVar)"+varName+").setObject2(\""+ complexType + "\");";
                        	            }
                                        post.add("if ("+varName+" instanceof jVar){");
                                        post.add("    ((jVar)"+varName+").setAsArray(com.fendenor.api.T24TypesConvertibleHelper.toDynArray(T" + varName + "));");
                                        post.add("    "+update);
                                        post.add("}");
						            }
						        }
						    	// Type as Class for the reflective call.
						        if (isEnumeration) {
						            // Enumeration classes are nested and loaded by name through
						            // the class loader rather than through a class literal.
						            println("        params[" + iParam + "] = this.getClass().getClassLoader().loadClass(\""+typeT24+"\");");
						        } else {
						            println("        params[" + iParam + "] = " + typeT24 + ".class;");
						        }
                                if (newMethodForTestFramework) {
                                    additionalCodes.add("        params[" + iParam + "] = " + typeT24 + ".class;");
                                }
						    } else {
						        // Constants??
			                    println("        params[" + iParam + "] = String.class;");
	                            if (newMethodForTestFramework) {
	                                additionalCodes.add("        params[" + iParam + "] = String.class;");
	                            }
						    }
						    iParam++;
						}
						println("");
						println("        Method m = myInstance.getClass().getDeclaredMethod(\""+ funcName +"\", params);");

						if (newMethodForTestFramework) {
							additionalCodes.add("        Method m = javaClass.getDeclaredMethod(\""+ funcName +"\", params);");
							additionalCodes.add("        if (m != null){");
							additionalCodes.add("           return jVarFactory.get(\"1\" + sFM + \"{java}"+ret+"\");");
							additionalCodes.add("        }");
							additionalCodes.add("    }catch(Throwable t){");
							additionalCodes.add("        // Stay quite ");
							additionalCodes.add("    }");
							additionalCodes.add("    return jVarFactory.get(\"0\" + sFM + \"{java}"+ret+"\");");
							additionalCodes.add("}");
                        }

						println("        if (m != null){");

						// Argument order must match the params array built above, because both are
						// produced by iterating java.variables.
						String paramsForReflect = "myInstance";
						for (Variable var : (ArrayList<Variable>) (ArrayList) java.variables) {
						    if (var.access != Features.Access.CONSTANT) {
                                paramsForReflect += ", T"+BasicConvert.convertNameVar(var.nameOrValue);
						    } else {
                                 paramsForReflect += ", new TString("+var.nameOrValue+")";
						    }
						}

						for (String str : pre) {
						    println("            "+str);
						}
						println("");
						// Set just before invoke, so an error is flagged as an API exception only
						// if it is raised during or after the reflective call.
						println("            bAPIException = true;");
						println("            __ret = m.invoke(" + paramsForReflect + ");");
						println("");
    					// Session expiry is checked before the outputs are copied back. An expired
    					// session therefore returns no updated values.
    					println("            if (session.isExpired()) {");
    					println("                throw new SessionExpirationException(BasicErrors.SESSIONEXPIRATION, \"\");");
    					println("            }");

						for (String str : post) {
						    println("            "+str);
						}

						String func = java.returnType;
						boolean isEnum = java.returnEnumeration;
						if (func != null) {

						    println("            if (__ret != null){");
						    println("                jVar jv = null;");

                            boolean isComplex = false;
                            // The return type follows the same vendor:name mapping as the
                            // parameters. Complex results also record their class on the returned
                            // jVar.
                            if (func !=null && func.indexOf(':')>0) {
                                int vendor = 0;
                                if ((vendor=func.indexOf(':'))>0) {
                                    if (isEnum) {
                                        func = "com.fendenor.t24.api."+func.substring(0, vendor)+"$" +func.substring(vendor+1);
                                    } else {
                                        isComplex = true;
                                        String sType = func.substring(0, vendor).toLowerCase()+"." +func.substring(vendor+1);
                                        func = (sType.startsWith("records.") || sType.startsWith("tables."))?"com.fendenor.t24.api.":"com.fendenor.t24.api.complex.";
                                        func += sType;
                                    }
                                }
                            } else {
                                func = "T"+Character.toUpperCase(func.charAt(0))+func.substring(1);
                            }
                            if (!isEnum) {
                                println("                if (__ret instanceof List){");
                                println("                    jv = jVarFactory.get();");
                                println("                    ListHelper.<" + func + ">asJBCList((List) __ret, jv);");
                                println("                }else{");
                                println("                    jv = jVarFactory.get(com.fendenor.api.T24TypesConvertibleHelper.toDynArray(__ret));");
                                println("                }");
                            	if (isComplex) {
                                    println("                jv.setObject(\""+func+"\");");
                            	}
                            } else {
                                // Enumerations are returned as their string value.
                                println("                jv = jVarFactory.get(__ret.toString());");
                            }
							println("                return jv;");

						    println("            }");
						} else {
                            // A method with no return type yields an empty jVar on success rather
                            // than null.
                            println("            return jVarFactory.get();");
						}
						println("        }");
						println("    }catch(Throwable t){");
						// Expiry must be rethrown before the generic error handling. Otherwise it
						// would be logged and converted into an ordinary T24 error.
						println("        if (t instanceof SessionExpirationException){");
						println("            throw (SessionExpirationException)t;");
						println("        }else if (session.isExpired()) {");
                        // Could occur as we have a SessionExpirationException in api and in common. 2 different objects 
                        // since we don't want java developers to deal with the common package.
						println("             // Could occur as we have a SessionExpirationException in api and in common. 2 different objects");
						println("             // since we don't want java developers to deal with the common package.");
						println("            throw new SessionExpirationException(BasicErrors.SESSIONEXPIRATION, \"\");");
                        println("        }");
                        
						println("        super.logError(\"Invocation error\", t);");
						println("        // put the exception message in a specific common for errorHandling for T24 to handle it");
						println("        if (this.session != null){");
						println("            TF_ErrorHandling.throwException(t, false, bAPIException);");
						println("        }");
						println("    }");
						println("    return null;");

						println("\t }");
					} else {
						// jBC component method.
						if (paramsDef.length()>0) {
							println("public jVar "+funcName+"("+paramsDef+") {");
						} else {
							println("public jVar "+funcName+"() {");
						}
						println("      if (jRunTime.logComponentUsageEnabled(session)){");
						println("           jRunTime.logComponentUsage(this.session, \""+prog+"\", \"METHOD\", \""+funcName+"\", \""+ret+"\");");
						println("      }");
						// Derives the generated class name of the jBC routine from its name plus
						// ".cl".
						String className = BasicConvert.convertName(ret + ".cl");
						// The routine is a call of the component class, so that the class also
						// compiles before (or without) the routine's own source.
						try {
							BasicAST implementation = new BasicAST();
							implementation.initialize(nbParams, ret);
							analyser.listCall.putCall(implementation, nbParams, false);
						} catch (Exception e) {
							// already called with another number of arguments
						}
						println("      if (this.session.isUnitTest()) {");
						println("          return this.session.findStub(\"" + prog + "." + funcName + "\", \"" + ret + "\").invoke(" + paramsVar + ");");
						println("      } else {");
						println("          jRunTime jrt = " + className + ".INSTANCE(this.session);");
						println("          jVar ret = jrt.invoke(" + paramsVar + ");");
						println("\t       return ret;");
						println("      }");
						// Create isImplemented() method for eval() functions used in test framework.
						if (!hsIsImplementedMethod.contains(funcName)) {
							hsIsImplementedMethod.add(funcName);
							additionalCodes.add("public static jVar "+funcName+"_isImplemented(){");
							additionalCodes.add("   try{");
							additionalCodes.add("        Class<?> jBCClass = Class.forName(\"com.fendenor.t24."+className+"\");");
							additionalCodes.add("        return jVarFactory.get(\"1\" + sFM + \""+ret+"\");");
							additionalCodes.add("    }catch(Throwable t){");
							additionalCodes.add("        // Stay quite ");
							additionalCodes.add("    }");
							additionalCodes.add("    return jVarFactory.get(\"0\" + sFM + \""+ret+"\");");
							additionalCodes.add("}");
						}
					}
					println("}");
					println("");
					// Additional code for test framework eval () method.
					if (!definePublishedInterface) {
						for(String codeAdd : additionalCodes) {
							println(codeAdd);
						}
						println("");
					}
				}
			}

			println("//");
			println("// static method to get the @APIClass from a component.");
			println("//  @see TF.Core.instanceof() method");
			println("// ");
			println("public static String getPublishedAPIClass(){");
			String apiClass = "N/A";
			// result is kept from the last Java or published-interface alias processed. If there
			// was none, the API class is reported as "N/A".
			if (result != null && result.getDslp() != null) {
				apiClass = result.getDslp().getAPIClass();
				if (apiClass == null ) {				
					apiClass = result.getDslp().getComponentName();
				}
				int lastIndexOf = apiClass.lastIndexOf('.');
				if (lastIndexOf > 0) {
					// Lower-cases the package part only, for example "A.B.Cls" becomes "a.b.Cls".
					apiClass = apiClass.substring(0, lastIndexOf).toLowerCase() + apiClass.substring(lastIndexOf);
				}
			}
			println("\treturn \""+apiClass+"\";");
			println("}");
			println("//");
			println("// static map & method to verify if a method is an instance of an interface");
			println("//  @see TF.Core.instanceof() method");
			println("// ");
			println("private static HashMap<String, String> hmMethodsInterface = new HashMap<String, String>();");
			println("private static HashSet<String> hsPublishedInterfaces = new HashSet<String>();");
			println("static{");
		    // The collected maps are emitted as static initialisers, so instanceOf() and
		    // isPublishedInterface() work without re-parsing.
		    it = hmMethodsInterface.keySet().iterator();
		    while (it.hasNext()) {
		        String key = it.next();
		        String val = hmMethodsInterface.get(key);
                println("    hmMethodsInterface.put(\""+key+"\", \""+val+"\");");

		    }
		    it = hsPublishedInterfaces.iterator();
		    while (it.hasNext()) {
		        String key = it.next();
                println("    hsPublishedInterfaces.add(\""+key+"\");");
		    }
			println("}");
			println("public static boolean isPublishedInterface(String sInterface) {");
			println("    return hsPublishedInterfaces.contains(sInterface);");
			println("}");
			println("");
			println("");
			println(" // Only for the public interfaces. To verify if a Method is an instance of a jBC interface");
			println("");
			println("public static int instanceOf(String sMethod, String sInterface) {");
			println("    DefaultLogger.debug(\"instanceOf('\" + sMethod + \"', '\" + sInterface + \"')\");");
			println("    for (String sKey : hmMethodsInterface.keySet()) {");
			println("        DefaultLogger.debug(\"hmMethodsInterface : '\" + sKey + \"' -> '\" + hmMethodsInterface.get(sKey) + \"'\");");
			println("    }");
			println("    String sInstance = hmMethodsInterface.get(sMethod);");
			println("    DefaultLogger.debug(\"sInstance : '\" + sInstance + \"'\");");
			println("    if (sInstance == null || !sInstance.equals(sInterface)) {");
			println("        DefaultLogger.debug(\"return 0\");");
			println("        return 0;");
			println("    } else {");
			println("        DefaultLogger.debug(\"return 1\");");
			println("        return 1;");
			println("    }");
			println("}");
			println("");
		}

		// Emitted for every program, even when there are no interface aliases.
		println ("public jVar CallAt(Object subroutine, Object... params) {");
		println ("    String sSubroutine = jVarFactory.get(subroutine).toString();");
		println ("    try {");
		// CallAt looks up the subroutine by name with a single Object parameter, yet passes all
		// the given params; a call with a different number of arguments fails inside the try and
		// is reported through error handling.
		println ("        Method met = " + programName + ".class.getDeclaredMethod(sSubroutine, new Class[] {Object.class });");
		println ("        Object[] args = new Object[params.length];");
		println ("        for (int i = 0; i < params.length; i++) {");
		println ("            args[i] = params[i];");
		println ("        }");
		println ("        Object ret = met.invoke(this, args);");
		println ("        return (jVar) ret;");
		println ("    } catch (Throwable t) {");
		println ("        super.logError(\"Invocation error\", t);");
		println ("        // put the exception message in a specific common for errorHandling for T24 to handle it");
		println ("        if (this.session != null){");
		println ("            TF_ErrorHandling.throwException(t, false);");
		println ("        }");
		println ("    }");
		println ("    return null;");
		println ("}");
	}

	/*
	 * Splits the string on the separator, ignoring separators inside quotes
	 * and characters escaped with a backslash. Each part is trimmed.
	 */
	private static String[] cleverSplit(String str, char separator) {
		ArrayList list = new ArrayList();
		int pos = 0;
		int start = 0;
		int depth = 0;
		char[] closers = new char[100];
		char quoteChar = ' ';
		boolean inQuote = false;
		char[] chars = str.toCharArray();
		boolean escaped = false;
		for (char ch : chars) {
			// The character after a backslash is taken as it is, so an escaped quote or separator
			// neither toggles quoting nor splits; the backslash stays in the part.
			if (escaped) {
				pos++;
				escaped = false;
			} else if (ch == '\\') {
				pos++;
				escaped = true;
			} else {
				if (inQuote) {
					if (ch == quoteChar) {
						inQuote = false;
					}
				} else {
					// An opening quote is kept in the current part; the matching quote ends
					// quoting, and separators between them never split, e.g. a,'b,c',d gives three
					// parts.
					if (ch == '"' || ch == '\'') {
						inQuote = true;
						quoteChar = ch;
						pos++;
						continue;
					}
					// A closing character only ends a nesting level when depth is above zero;
					// since depth starts at zero and nothing here raises it, a separator outside
					// quotes always splits.
					if (depth > 0 && ch == closers[depth]) {
						depth--;
					} else if (ch == separator && depth == 0) {
						list.add(new String(chars, start, pos - start).trim());
						start = pos + 1;
					}
				}
				pos++;
			}
		}
		// A trailing separator adds no empty last part, and an empty input returns an empty array,
		// while a leading separator gives an empty first part.
		if (start < chars.length) {
			list.add(new String(chars, start, chars.length - start).trim());
		}
		return (String[]) list.toArray(new String[0]);
	}

	/*
	 * Prints the getServiceDefinition() method returning the compressed contents of the file.
	 */
	protected void printOriginalServiceFile(BasicFile file) {
		String fileContentstring = BasicCompiler.getFileContentsCompressed(file);
		
		// Each generated method holds at most 30000 characters of the string literal, which keeps
		// it below the 64k limit the class file puts on one constant.
		if ( fileContentstring != null && fileContentstring.length() > 30000 ) {
			// break in several methods as Constants cannot be longer then 64k
			int i = 0;
			// For 65000 characters this writes getServiceDefinition1 and getServiceDefinition2
			// with 30000 each and getServiceDefinition3 with 5000, leaving i at 3.
			for (int remaining = fileContentstring.length(); remaining > 0; i++) {
				int nextChar = Math.min(30000, remaining);
				println("private static String getServiceDefinition" + (i+1) + "() {");
				println("    return \"" + fileContentstring.substring(0,  nextChar) + "\";");
				println("}");
				fileContentstring = fileContentstring.substring(nextChar);
				remaining = fileContentstring.length();
			}

			// create the  getServiceDefinition that loops through all the getServiceDefinitionX >> i
			println("public static String getServiceDefinition() {");
			println("  String sRet = getServiceDefinition1();");
			// The generated getServiceDefinition starts with part 1 and appends parts 2 to i in
			// order, so the parts join back into the full string.
			for (int j=1; j < i; j++) {
				println("    sRet += getServiceDefinition"+(j+1) + "();");
			}
			println("    return sRet;");
			println("}");
		} else {
			println("public static String getServiceDefinition() {");
			// A null content makes the generated method return null rather than an empty string.
			if ( fileContentstring != null )
				println("    return \""+fileContentstring + "\";");
			else
				println("    return null;");
			println("}");  			
		}     		
	}
	
	// get the argument types and names and invoke the sub codeblock with this arguments.
	protected void invokeCodeBlock() {
		
		// Components get no invoke methods; the same check keeps startCodeBlock, endCodeBlock and
		// doLineNumber from writing anything for them.
		if ( analyser.isComponent )
			return;
		
		String params = "";
		String paramsWithoutType = "";
		String paramsWithoutType2 = "";
		if ( analyser.getGrammarLevel() >= 1 ) {
			for (int i = 0; i < arguments.size(); i++) {
				String sArg = (String) arguments.elementAt(i);
				// Arguments marked with the five-character prefix *MAT* are arrays; the prefix is
				// removed from the name, and at grammar level 0 the name is wrapped in MAT(...) in
				// the call.
				if ( sArg.startsWith("*MAT*") ) {
					params = params + "Object " + sArg.substring(5);
					paramsWithoutType = paramsWithoutType + sArg.substring(5);
				} else {
					params = params + "Object " + sArg;
					paramsWithoutType = paramsWithoutType + sArg;
				}
				paramsWithoutType2 = paramsWithoutType2 + "args[" + i + "]";
  				if ( i+1 < arguments.size() ) {
  					params += ", ";
  					paramsWithoutType += ", ";
  	  				paramsWithoutType2 += ", ";
  				}
  			}
  			println("public jVar invoke(Object ... args) {");
  			indent();
  			if (analyser.isSubRoutine) {
  				// Only subroutines check the argument count at run time; other programs pass args
  				// straight through, and a shorter array fails when args[i] is read.
  				println("if (args.length != " + arguments.size()+" ) {");
  				indent();
  	  			println("throw new RuntimeException(\""+ "Wrong number of arguments : " + analyser.progName + " has " + arguments.size()+" arguments "+"\");");
  	  			unindent();
  	  			println("}");
  	  		
  			}
  			// The generated loop retries the call after a NeedRestartException: invokeRestart gets
  			// the current argument fields, the restart flag is cleared and create() rebuilds the
  			// variables before the next pass.
  			println("while(true){");
  			indent();
  			println("try{");
  			indent();
     		println("return invoke(" + paramsWithoutType2+ ");"); 
  			unindent();
  			println("}catch(NeedRestartException nrt){");
  			indent();
     		String paramsWithoutTypeO = " new jVar[]{";
     		for (int i = 0; i < arguments.size(); i++) {
     			String sArg = (String) arguments.elementAt(i);
				if ( i > 0 ) paramsWithoutTypeO = paramsWithoutTypeO + ",";
				if ( sArg.startsWith("*MAT*") )
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg.substring(5);
				else
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg;
     	  	}
     		paramsWithoutTypeO = paramsWithoutTypeO +"}";
     		println("invokeRestart(\""+programName+"\",false, "+paramsWithoutTypeO+");");
     		println("super.setNeedRestart(false);");
     		println("create();  // recreate all the variables.");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			println("");
  			
  			// Only for readability don't call the the invoke(Object ... args)
  			if (StaticContext.getInstance().modeReadable ) {	// only for readability
  				// In readable mode a typed overload is also written; it calls the parent invoke
  				// and then stack(this) before returning the result.
  				println("public jVar invoke(" + params + ") {");
  	  			indent();
  	  			println("jVar _Sys_RetRoutine = super.invoke(" + paramsWithoutType + ");");
  	  			println("stack(this);");
  	  			println("return _Sys_RetRoutine;");
  	  			unindent();
  	  			println("}");
  			}
		} else if (analyser.getGrammarLevel() == 0) {
			for (int i = 0; i < arguments.size(); i++) {
				String sArg = (String) arguments.elementAt(i);
				if ( sArg.startsWith("*MAT*") ) {
					params = params + "jVar " + sArg.substring(5);
					paramsWithoutType = paramsWithoutType + "MAT(" + sArg.substring(5) + ")";
				} else {
					params = params + "jVar " + sArg;
					paramsWithoutType = paramsWithoutType + sArg;
				}
				paramsWithoutType2 = paramsWithoutType2 + "args[" + i + "]";
  				if ( i+1 < arguments.size() ) {
  					params += ", ";
  					paramsWithoutType += ", ";
  	  				paramsWithoutType2 += ", ";
  				}
  			}
  			println("public jVar invoke(Object ... args) {");
  			indent();
  			if (analyser.isSubRoutine) {
  				println("if (args.length != " + arguments.size()+" ) {");
  				indent();
  	  			println("throw new RuntimeException(\""+ "Wrong number of arguments : " + analyser.progName + " has " + arguments.size()+" arguments "+"\");");
  	  			unindent();
  	  			println("}");
  			}
  			println("while(true){");
  			indent();
  			println("try{");
  			indent();
     		println("return invoke(" + paramsWithoutType2+ ");"); 
  			unindent();
  			println("}catch(NeedRestartException nrt){");
  			indent();
     		String paramsWithoutTypeO = " new jVar[]{";
     		for (int i = 0; i < arguments.size(); i++) {
     			String sArg = (String) arguments.elementAt(i);
				if ( i > 0 ) paramsWithoutTypeO = paramsWithoutTypeO + ",";
				if ( sArg.startsWith("*MAT*") )
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg.substring(5);
				else
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg;
     	  	}
     		paramsWithoutTypeO = paramsWithoutTypeO +"}";
     		println("invokeRestart(\""+programName+"\",false, "+paramsWithoutTypeO+");");
     		println("super.setNeedRestart(false);");
     		println("create();  // recreate all the variables.");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			println("");
  			
		}
	}
	
	/*
	 * generates the Java main for the current program
	 */
	private void mainCodeBlock() {

		if (hasMain) {
		
			println("public static void main(String[] _args_) {");
			indent();
			println("Environment.loadConfig(_args_);");
			println("jSession session = new jSession();");
			
			String sProg = programName;
			// A trailing _cl is removed, so the session command names the program without it,
			// followed by the command-line arguments joined by single spaces.
			if (sProg.endsWith("_cl"))
				sProg = sProg.substring(0, sProg.length() - 3);
			
			println("StringBuffer sb = new StringBuffer(\""+sProg+"\");");
			println("for (int i = 0; i < _args_.length; i++ ){");
			println(" \tsb.append(' ').append(_args_[i]);");
			println("}");
			println("session.setCommand(sb.toString());");
			println("try{");
			indent();
			println(programName+".INSTANCE(session).invoke();");
			unindent();
			// A BasicRuntimeException from the program is swallowed, and the session is always
			// unregistered and shut down in the finally block.
			println("}catch(BasicRuntimeException jrte){");
	        println("} finally { ");
	        indent();
	        println("session.unregisterSession();");
	        println("session.shutDown();");
	        unindent();
			println("}");
			unindent();
			println("}");	//to close the main 
			
		}
	}
	
	/**
	 * - grammar level 0: opens a new private codeblock method with a label switch
	 * - grammar level 1 and above: opens the main() method
	 */
	private void startCodeBlock() {
		
		if ( analyser.isComponent )
			return;
		
		if (analyser.getGrammarLevel()>=1) {
			println("");
			println("protected int main(){");
			indent();
		} else if (analyser.getGrammarLevel()==0) {
			// Each level-0 codeblock records its first label index here; endCodeBlock records the
			// end index, and the two indexes bound the labels its switch handles.
			String codeblockname = "codeblock"+(cbindex++);
	  		codeblocks.addElement(codeblockname);
	  		codeblock_startlabel.addElement(""+lindex);
	  		println("");
	  			  		
	  		// print the label
	  		println("private jVar " + codeblockname+"(jStack lstack) {");	
	  		indent();
	  		// The generated method pops its starting label from the shared label stack and loops
	  		// through the switch for as long as labels stay within its own range.
	  		println("int label = lstack.peek();");
	  		println("lstack.pop();");
	  		println("do {");
	  		indent();
	  		println("switch (label) {");
	  		indent();
		}
	}
	
	/*
	 * endCodeBlock() closes the main() method for grammar level 1 and above,
	 * and the current codeblock for grammar level 0.
	 */
	private void endCodeBlock() {
		
		if ( analyser.isComponent )
			return;
		
		if (analyser.getGrammarLevel() >= 1) {
			println("return LABEL_STOP;                            //END");	
			unindent();
			println("}");
																
		} else if (analyser.getGrammarLevel() == 0) {
			// This end index must be added before lastElement is read, so start and stop come from
			// the same codeblock.
			codeblock_endlabel.addElement(""+lindex);
			String start = (String)codeblock_startlabel.lastElement(); 
			String stop = (String)codeblock_endlabel.lastElement(); 
			unindent(); // end switch
			println("}");
			// and it's also the return if it's empty at the end it returns null;
			println("if (lstack.empty()) { return null; }");
			println("label = lstack.peek();");
			println("lstack.pop();");

			
			unindent();
	    	println("} while (label >= " + start + " && label < "+stop+");");
	    	// A label outside this codeblock's range [start, stop) is pushed back, so the caller
	    	// can pass it to the codeblock that owns it.
	    	println("if (label < " + start + " || label >= "+stop+") lstack.push(label);");
	    	println("return null;");
	    	unindent();
	    	println("}");
	    	println("");
		}
	}

	/**
	 * Starts the source of an interface in sbInsert: the package and imports
	 * (when a package is set) and the interface header, "I__" being replaced by "I_"
	 * in the name.
	 */  
	private void createHeadInterface( String sClassName) {  
		
		sbInsert = new StringBuffer();
		  	
	  	// Every occurrence of I__ in the interface name becomes I_; createFootInterface makes the
	  	// same change but does not use the result.
	  	String sClassNameO = Util.replaceAll(sClassName, "I__", "I_");
		// Without a package name the interface is written with no package line and no imports.
		if (packageName != null && packageName.length() > 0 ) {
			sbInsert.append("package " + packageName.replace('/', '.') + ";");
			sbInsert.append("\r\n");
			sbInsert.append("");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.jVar;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.jVarFactory;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.jVarConstFactory;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.commonRef;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.t24.*;");
			sbInsert.append("\r\n");	
		    sbInsert.append("");
		    sbInsert.append("\r\n");
		}	    
	  	
	  	// The marker line comes before the interface declaration and uses the name after the I__
	  	// change.
	  	sbInsert.append("//INSERT "+sClassNameO); 
	    sbInsert.append("\r\n");
	  	sbInsert.append("public interface "+sClassNameO + " {");
	  	sbInsert.append("\r\n");	    
  		sbInsert.append("");
  		sbInsert.append("\r\n");

	}
	
	private void createFootInterface(String interfaceName) {  
		
		interfaceName = Util.replaceAll(interfaceName, "I__", "I_");

  		sbInsert.append("");
  		sbInsert.append("\r\n");
  		sbInsert.append("}");
  		sbInsert.append("\r\n"); 	
	}
	
	private void doLineNumberAndIncreaseCount(int i) {
		// Nothing is written for a zero or negative count, or when the analyser reports that the
		// line count should not be marked.
		if ( i > 0 ) {
			if (analyser.incNbrline(i)) {
				doLineNumber(i,false, 34);
				println("");
			}
		}
	}

	private void doLineNumber(int pLineNumber, boolean flagStatement, int nextCodePosition) {
		
		if ( analyser.isComponent )
			return;
		
		String sVarName = commonTreeWalker.peek(); 
		// Each new line number ends the concatenation modes, so a concatenation never continues
		// from one source line to the next.
		bConcatMode = false;
		bConcatModeInfer = false;

		// The line number is padded on the left to a width of five, e.g. 42 becomes three spaces
		// then 42; numbers of five digits or more get no padding.
		int digits = String.valueOf(pLineNumber).length();
		String asp = "";
		for (int i = 0; i < (5-digits); i++)
			asp += " ";
		
		// Inside the _def file the line number goes into a comment only, with no call to _l.
		if (bInDefFile) {
			printlnLineNumber("/* "+asp+pLineNumber+" */");
		} else {
		 				 
			// When the tree walker has a current variable name, its name is passed in quotes to
			// _l.
			if (sVarName == null) {
				if (flagStatement) {
					// The value 34 is the default here, so it is left out of the generated _l
					// call; any other value is added as a final argument.
					if ( nextCodePosition == 34 )
						printlnLineNumber("_l( "+asp+pLineNumber+","+flagStatement+");" );
					else
						printlnLineNumber("_l( "+asp+pLineNumber+","+flagStatement+","+nextCodePosition+");" );
				} else {
					if ( nextCodePosition == 34 )
						printlnLineNumber("_l( "+asp+pLineNumber+");" );
					else
						printlnLineNumber("_l( "+asp+pLineNumber+","+nextCodePosition+");" );	 				 		
				}
			} else {
				if ( nextCodePosition == 34 )
					printlnLineNumber("_l( "+asp+pLineNumber+",\""+sVarName+"\","+flagStatement+");" );
				else
					printlnLineNumber("_l( "+asp+pLineNumber+",\""+sVarName+"\","+flagStatement+","+nextCodePosition+");" );
			}
		}
 				
		lineNumer = true;
	}

	/*
	 * Imports of the _def file.
	 */
	private void createImportDef() {
					
		println("import com.fendenor.tafj.runtime.jRunTime;");
		println("import com.fendenor.tafj.runtime.jAtVariable;");
		println("import java.lang.reflect.Field;");
		println("import com.fendenor.tafj.common.jVar;");
		println("import com.fendenor.tafj.common.jVarFactory;");
		println("import com.fendenor.tafj.common.jVarConstFactory;");
		println("import com.fendenor.tafj.common.jSession;");
		println("import com.fendenor.tafj.common.jSystem;");
		println("import com.fendenor.tafj.common.PreciseDecimal;");
		println("import com.fendenor.tafj.common.jPosition;");
		println("import com.fendenor.tafj.common.Constants;");
		println("import com.fendenor.t24.*;");
		println("");
	}
	
	private void createImport() {
		
		println("import com.fendenor.tafj.common.jVar;");
		println("import com.fendenor.tafj.common.jVarFactory;");
		println("import com.fendenor.tafj.common.jVarConstFactory;");
		println("import com.fendenor.tafj.common.PreciseDecimal;");
		println("import com.fendenor.tafj.common.jSession;");
		println("import com.fendenor.tafj.common.Environment;");
		println("import com.fendenor.tafj.common.BasicRuntimeException;");
		println("import com.fendenor.tafj.common.exception.JBCCatchableException;");
		println("import com.fendenor.tafj.common.exception.NeedRestartException;");
		println("import com.fendenor.tafj.common.jPosition;");
		println("import com.fendenor.tafj.common.Constants;");
		println("import com.fendenor.t24.*;");
		println("");
	}
	private void createImportCommon() {
		
		println("import com.fendenor.tafj.common.jVar;");
		println("import com.fendenor.tafj.common.jVarFactory;");
		if ( analyser.isComponent ) {
			println("import java.util.Vector;");		
			println("import java.lang.reflect.Field;");
			println("import java.lang.reflect.Method;");
			println("import java.util.HashMap;");
			println("import com.fendenor.api.T24TypesAbstractConvertible;");
			println("import com.fendenor.api.ComplexTypeHelper;");
			println("import com.fendenor.api.GenericRecordHelper;");
			println("import com.fendenor.api.exceptions.T24CoreException;");
			println("import com.fendenor.api.exceptions.T24IllegalArgumentException;");
			println("import com.fendenor.tafj.common.exception.BasicErrors;");
			println("import com.fendenor.tafj.common.exception.SessionExpirationException;");
			println("import com.fendenor.tafj.core.nativecomponents.TF_Core;");
			println("import com.fendenor.tafj.core.nativecomponents.TF_ErrorHandling;");			
		}
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.jVarConstFactory;");
		println("import com.fendenor.tafj.common.PreciseDecimal;");
		println("import com.fendenor.tafj.common.jSession;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.Environment;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.BasicRuntimeException;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.exception.JBCCatchableException;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.exception.NeedRestartException;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.jPosition;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.Constants;");
		if ( analyser.isComponent ) println("import com.fendenor.tafj.common.constants.ConstantsSystem;");
		if ( analyser.isComponent ) println("import com.fendenor.tafj.common.util.BasicConvert;");
		println("import com.fendenor.tafj.runtime.jRunTime;");
		println("import com.fendenor.tafj.runtime.jAtVariable;");
		if (! analyser.isComponent ) println("import java.lang.reflect.Field;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.jSystem;");
		if (analyser.isTest) {
			if ( analyser.isApplicationTest() ) 
				println("import com.fendenor.tafj.applicationtest.tApplicationTestFramework;");
			else
				println("import com.fendenor.tafj.unittest.tUnitTestFramework;");
		}
		println("import com.fendenor.t24.*;");
		println("import com.fendenor.tafj.api.client.impl.T24Context;");
		println("import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;");
		println("import com.fendenor.api.T24TypesConvertibleHelper;");
		println("import com.fendenor.api.ListHelper;");
		println("import java.util.ArrayList;");
		println("import java.util.List;");
		println("import java.util.HashSet;");
		println("import com.fendenor.api.TString;");
		println("import com.fendenor.api.TNumber;");
		println("import com.fendenor.api.TDate;");
		println("import com.fendenor.api.TBoolean;");
		println("import com.fendenor.api.TStructure;");
		println("import com.fendenor.api.TValidationResponse;");
		println("import com.fendenor.tafj.common.IntAndKey;");
		println("import com.fendenor.tafj.common.DefaultLogger;");
		println("");
	}
		
	private void codeBlockMain(String program_lng_type) {
		
        // At grammar level 0 the codeblock methods are written elsewhere, so this method adds
        // nothing.
        if ( analyser.getGrammarLevel() == 0 )
    	   	return;	

        // start codeblock

        println("");
        invokeCodeBlock();

        // execute main and codeblock for batch
        println("");
        mainCodeBlock();
				
		if (StaticContext.getInstance().modeReadable) {
						
			// In readable mode the main class is closed here, and the remaining declarations go to
			// a separate programName_def.java file that defines the abstract superclass.
			unindent(); 
			println("}");
				
			// create file definition ( Global variables )
			flush();
			// This flag is set before output is switched, so line numbers written from now on go
			// out as comments.
			bInDefFile = true;
			try {	
				// If the file cannot be opened the error is ignored and output keeps its previous
				// writer.
				fileJavaData = new File(pathJavaPackage, programName+"_def" + ".java");				
				os = new BufferedOutputStream(new FileOutputStream(fileJavaData));
				output = new PrintWriter(os);
			} catch (Exception e) {
			}
			
			// put in the tag information
	  		println("/************** TAFJ INFO ***************************************/");
	  		
	  		// Normalise the path
	  		String absolutePath = Util.replaceAll(analyser.basicFile.getAbsolutePath(), "\\","\\\\");
	  		
	  		println("/* <TAFJ-BP>"+absolutePath+"<\\TAFJ-BP>  */");
	  		println("/* <TAFJ-BPA>"+analyser.getPackageBasic()+"<\\TAFJ-BPA>  */");
	  		println("/* <TAFJ-BN>"+analyser.progName+"<\\TAFJ-BN>  */");
	  		println("/************** TAFJ INFO ***************************************/");
			
			if ( packageName != null && packageName.length() > 0 ) {
				println("package " + packageName.replace('/','.') + ";");
				println("");
			}

			// create import.
			createImportDef();
			
			// create declaration.

			if (program_lng_type == null)
				program_lng_type = "//PROGRAM ";
			println(program_lng_type + programName+"_def");
			
			println("public abstract class " + superClassName + " extends " + RuntimeName + " {");
			println("");
			indent();
		}
		
		// These generated flags are left out for components, whose imports also lack the matching
		// runtime types.
		if (! analyser.isComponent ) {
			println("");
			println("private boolean _isBreak_        = false; //flag if a break append in a loop");
			println("private boolean _isContinue_     = false; //flag if a continue append in a loop");
			println("private boolean _loop_          = true;  //need it for the LOOP statement");
			println("private boolean _NeedInitialise_ = true;  //To know whether we have to initialize the common and vars or not");
			println("private String[] _varList_       = null; //List of the variables in this program");
			println("private String[] _componentList_       = null; //List of the component in this program");
			println("private static String[] _paramList_     = null; //List of the parameter of this program");
			println("");
		}

		/*
		 * Print constants String.
		 */
		if (StaticContext.getInstance().modeStringASConstant) {				
			println("");
			// Each key becomes a public final jVar field named from constStringTable; it is placed
			// between quotes with no escaping, so the key must already be valid string-literal
			// text.
			Enumeration e = analyser.constStringTable.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				String nameJVar = analyser.constStringTable.get(key);
				println("public final jVar "+nameJVar + " "+" = jVarConstFactory.get(\""+key+"\"); ");
			}
			println("");			
		}
	}
	
	/*
	 * Maps a jAtVariable constant name to its separator or boolean value,
	 * null if it is not one of them.
	 */
	private String resolveConstantSeparators(String s) {
		// Separator names map to their ConstantsBasic values and TRUE and FALSE to 1 and 0, so the
		// value can be put in directly instead of read at run time.
		if (s.equals("jAtVariable.FM"))    return ConstantsBasic.sFM; 
		if (s.equals("jAtVariable.VM"))    return ConstantsBasic.sVM; 
		if (s.equals("jAtVariable.SM"))    return ConstantsBasic.sSM;
		if (s.equals("jAtVariable.IM"))    return ConstantsBasic.sIM;
		if (s.equals("jAtVariable.TM"))    return ConstantsBasic.sTM;
		if (s.equals("jAtVariable.AM"))    return ConstantsBasic.sAM;
		if (s.equals("jAtVariable.RM"))    return ConstantsBasic.sRM;
		if (s.equals("jAtVariable.TRUE"))  return "1";
		if (s.equals("jAtVariable.FALSE")) return "0";
		return null;
	}
	
	public JavaTreeWalker() {
		tokenNames = _tokenNames;
	}

	/**
 * 
 * Generates the java code from AST
 * 
 */

	/**
	 * 
	 * Walks the program tree and writes the generated java class:
	 * comments, an optional PROGRAM / FUNCTION / SUBROUTINE / COMPONENT /
	 * TESTCASES header, comments, the main statements, an optional END and
	 * trailing comments.
	 * 
	 * @param _t
	 *            The input tree
	 * @return the program name once the class is generated
	 */
	public final String program(AST _t) throws RecognitionException {
		String s = null;

		// A tree of ASTNULL is stored as null so later code never mistakes the sentinel for a real
		// program tree.
		programAST = _t == ASTNULL ? null : _t;

		TreeWalkerParams treeWalkerParams;
		String strGlobalLabel = null;

		// Grammar level 0 is run time mode: the walk is rooted at a global label named after the
		// program, which the generated invoke method pushes first onto its label stack.
		if (analyser.getGrammarLevel() == 0) {
			strGlobalLabel = "MAIN_" + BasicConvert.convertName(programName);
			treeWalkerParams = new TreeWalkerParams(null, strGlobalLabel);
		} else
			treeWalkerParams = new TreeWalkerParams();

		try { // for error handling
			// leading comments (token types 30 and 67)
			{
				_loop3: do {
					// ANTLR tree walkers use ASTNULL as a sentinel for the end of a sibling list,
					// so a null cursor is replaced before calling getType.
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() == COMMENT_INLINE || _t.getType() == COMMENT) {
						commentst(_t);
						_t = _retTree;
					} else {
						break _loop3;
					}
				} while (true);
			}

			// optional program header
			{
				if (_t == null)
					_t = ASTNULL;
				// Comment tokens and token 78 mean the program has no header; any other token type
				// that is not a known header is a recognition error.
				switch (_t.getType()) {
				case COMMENT_INLINE:
				case COMMENT:
				case STATEMENT_LIST: {
					break;
				}
				case LITERAL_PROGRAM: {
					s = programst(_t);
					_t = _retTree;

					break;
				}
				case LITERAL_FUNCTION: {
					s = functionst(_t);
					_t = _retTree;

					// Side effects run only when not guessing, so a syntactic predicate trial does
					// not mark the program as a function.
					if (this.inputState.guessing == 0) {
						bFunction = true;
					}

					break;
				}
				case LITERAL_SUBROUTINE: {
					s = subroutinest(_t);
					_t = _retTree;

					break;
				}
				case LITERAL_COMPONENTDEF: {
					s = componentdefst(_t);
					_t = _retTree;

					break;
				}
				case LITERAL_TESTCASE: {
					s = testcasest(_t);
					_t = _retTree;

					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}

			// comments after the header
			{
				_loop7: do {
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() == COMMENT_INLINE || _t.getType() == COMMENT) {
						commentst(_t);
						_t = _retTree;
					} else {
						break _loop7;
					}
				} while (true);
			}

			// All code generation is skipped while guessing; only the tree cursor advances during
			// a predicate trial.
			if (this.inputState.guessing == 0) {

				// The name is built from the analyser's program name; if that yields an empty
				// string, or the call throws, the BASIC file name is used instead.
				this.programName = BasicConvert.convertName(analyser.progName + ".cl");
				try {
					if (this.programName.equals("") || this.programName == null)
						this.programName = BasicConvert.convertName(analyser.basicFile.getName() + ".cl");
				} catch (Exception e) {
					this.programName = BasicConvert.convertName(analyser.basicFile.getName() + ".cl");
				}

				// The readable-mode super class is the program name with a "_def" suffix.
				superClassName = programName + "_def";

				// An output writer set before the walk is kept; otherwise the file goes in the
				// java package folder. If it cannot be opened the exception is swallowed and
				// output stays null.
				if (output == null) {
					try {
						fileJavaCore = new File(pathJavaPackage, programName + ".java");
						// Java output written with the configured encoding
						output = new PrintWriter(fileJavaCore, javacEncoding);
					} catch (Exception e) {
					}
				}

				println("/************** TAFJ INFO ***************************************/");
				// Backslashes in the path are doubled so the path reads back unchanged from the
				// TAFJ-BP tag.
				String encodedPath = Util.replaceAll(analyser.basicFile.getAbsolutePath(), "\\", "\\\\"); // Escape
																											// '\' in
																											// Windows
																											// file path
				println("/* <TAFJ-BP>" + encodedPath + "<\\TAFJ-BP>  */");
				println("/* <TAFJ-BPA>" + analyser.getPackageBasic() + "<\\TAFJ-BPA>  */");
				println("/* <TAFJ-BN>" + analyser.progName + "<\\TAFJ-BN>  */");
				println("/************** TAFJ INFO ***************************************/");

				// print package
				if (this.packageName != null && this.packageName.length() > 0) {
					// Package names may use '/' as a separator; the Java package line needs dots.
					println("package " + this.packageName.replace('/', '.') + ";");
					println("");
				}

				// Prints import
				if (analyser.getGrammarLevel() == 0) {
					println("import com.fendenor.tafj.runtime.jRunTime;");

					println("import com.fendenor.tafj.runtime.jAtVariable;");
					println("import java.lang.reflect.Field;");
					println("import com.fendenor.tafj.common.jVar;");
					println("import com.fendenor.tafj.common.jVarFactory;");
					println("import com.fendenor.tafj.common.jVarConstFactory;");
					println("import com.fendenor.tafj.common.jSession;");
					println("import com.fendenor.tafj.common.jSystem;");
					println("import com.fendenor.tafj.common.jStack;");
					println("import com.fendenor.tafj.common.jPosition;");
					println("import com.fendenor.tafj.common.Constants;");
					println("import com.fendenor.tafj.common.jSession;");
					println("import com.fendenor.tafj.common.BasicRuntimeException;");
					println("import com.fendenor.api.exceptions.T24CoreException;");
					println("import com.fendenor.tafj.common.exception.NeedRestartException;");
					println("import com.fendenor.tafj.common.Environment;");
					println("import com.fendenor.tafj.common.PreciseDecimal;");

					// import of the test framework
					if (analyser.isTest)
						if (analyser.isApplicationTest()) {
							println("import com.fendenor.tafj.applicationtest.tApplicationTestFramework;");
						} else {
							println("import com.fendenor.tafj.unittest.tUnitTestFramework;");
						}

					println("");
				} else {
					// Compiled mode imports depend on whether readable mode is on.
					if (StaticContext.getInstance().modeReadable)
						createImport();
					else
						createImportCommon();
				}
				// header comment followed by the program name
				if (s == null)
					s = "//PROGRAM ";
				// With no header, s defaults to a line comment, so the program name printed after
				// it becomes a comment and not code.
				println(s + programName);

				// in run time mode
				if (analyser.getGrammarLevel() == 0) {

					println("@SuppressWarnings(\"unused\")");
					println("public class " + programName + " extends " + RuntimeName + " {");
					indent();

					// declaration of the test framework
					if (analyser.isTest)
						if (analyser.isApplicationTest())
							println("private final tApplicationTestFramework ATF = new tApplicationTestFramework(this);");
						else
							println("private final tUnitTestFramework UTF = new tUnitTestFramework(this);");

					// native components
					for (String component : nativeComponents) {
						// A native component field is declared only when the program's usings name
						// it; dots become underscores to form a legal Java identifier.
						if (analyser.getUsings().contains(component)) {
							String varName = component.replace('.', '_');
							println("private final com.fendenor.tafj.core.nativecomponents." + varName + " " + varName
									+ " = new com.fendenor.tafj.core.nativecomponents." + varName + "(this);");
						}
					}

					createComponentInstances();

					println("private boolean _inMove_ = false;");
					println("");
					println("// used for common variable re-initisation");
					println("private boolean _commonWasNull = false;");
					println("");
					println("@Override");
					println("public void keepMoving(){");
					println("\tthis._inMove_ = true;");
					println("\twhile(this._inMove_){");
					println("\t\tmove();");
					println("\t}");
					println("}");
					println("public void move(){");
					println("\ttry {");
					println("\t\tThread.sleep(200);");
					println("\t} catch (InterruptedException e) {");
					println("\t}");
					println("}");
					println("@Override");
					println("public void stopMoving(){");
					println("\tthis._inMove_ = false;");
					println("}");
					println("");
					println("boolean _NeedInitialise_ = true;  //To know whether we have to initialize the common and vars or not");
					println("String[] _varList_       = null; //List of the variables in this program");
					println("private String[] _componentList_       = null; //List of the component in this program");
					println("static String[] _paramList_     = null; //List of the parameter of this program");
					println("");

					/*
					 * Define String Literal constants for readability purpose
					 */
					if (StaticContext.getInstance().modeStringASConstant) {
						println("");

						// Each string literal becomes a named constant; the table maps the literal
						// value to its constant name.
						for (Enumeration keys = analyser.constStringTable.keys(); keys.hasMoreElements();) {
							String value = (String) keys.nextElement();
							String name = analyser.constStringTable.get(value);
							println("public final jVar " + name + " " + " = jVarConstFactory.get(\"" + value + "\"); ");
						}
						println("");
					}

					indent();

					// prints the main code block
					startCodeBlock();

					// This branch runs only at grammar level 0, so this condition is never true
					// here and no label is added.
					if (analyser.getGrammarLevel() != 0)
						labels.put("MAIN_" + programName, new Integer(lindex++));
				}
				// compiled mode
				else {

					if (StaticContext.getInstance().modeReadable) {
						println("@SuppressWarnings(\"unused\")");
						println("public class " + programName + " extends " + superClassName + " {");
					} else {
						println("@SuppressWarnings(\"unused\")");
						println("public class " + programName + " extends " + RuntimeName + " {");
					}

					indent();

					// Components initialize this.session in the constructor
					if (analyser.isComponent) {
						println("private final jSession session;");
						println("private T24Context t24Context; // Used to populate list. Lasy initialisation");
						println("private final TF_Core TF_Core;");
						println("private final TF_ErrorHandling TF_ErrorHandling;");

						println("");
						println("public " + programName + "(jSession session) { // constructor");
						println("    this.session = session;");
						println("    super.init(session);");
						println("    this.TF_Core = new TF_Core(this);");
						println("    this.TF_ErrorHandling = new TF_ErrorHandling(this);");
						println("}");
						// empty constructor for introspection
						println("public " + programName + "() { // empty constructor for introspection");
						println("    this.session = null;");
						println("    this.TF_Core = null;");
						println("    this.TF_ErrorHandling = null;");
						println("}");
					} else {
						createComponentInstances();
						// declaration of the test framework
						if (analyser.isTest) {
							if (analyser.isApplicationTest()) {
								println("private final tApplicationTestFramework ATF = new tApplicationTestFramework(this);");
							} else {
								println("private final tUnitTestFramework UTF = new tUnitTestFramework(this);");
							}
						}
						// native components
						for (String component : nativeComponents) {
							if (analyser.getUsings().contains(component)) {
								String varName = component.replace('.', '_');
								println("private final com.fendenor.tafj.core.nativecomponents." + varName + " " + varName
										+ " = new com.fendenor.tafj.core.nativecomponents." + varName + "(this);");
							}
						}

						println("// Empty Constructor");
						println("public " + programName + "(){");
						println("}");
						println("");
						println("// Loop when program needs to pause (debug)");
						println("private boolean _inMove_ = false;");
						println("");
						println("// used for common variable re-initisation");
						println("private boolean _commonWasNull = false;");
						println("");
						println("@Override");
						println("public void keepMoving(){");
						println("\tthis._inMove_ = true;");
						println("\twhile(this._inMove_){");
						println("\t\tmove();");
						println("\t}");
						println("}");
						println("public void move(){");
						println("\ttry {");
						println("\t\tThread.sleep(200);");
						println("\t} catch (InterruptedException e) {");
						println("\t}");
						println("}");
						println("@Override");
						println("public void stopMoving(){");
						println("\tthis._inMove_ = false;");
						println("}");
					}
					// prints the main code block
					startCodeBlock();
				}
			}

			{
				// The main statements are emitted into the code block opened above; the walker
				// parameters carry the global label in run time mode.
				statementMain(_t, treeWalkerParams);
				_t = _retTree;
			}
			// optional END
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case LITERAL_END: {
					endst(_t);
					_t = _retTree;
					break;
				}
				// Token 3 is the tree end, so a missing END is accepted.
				case NULL_TREE_LOOKAHEAD:
				case COMMENT_INLINE:
				case COMMENT: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			// trailing comments
			{
				_loop9: do {
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() == COMMENT_INLINE || _t.getType() == COMMENT) {
						commentinst(_t);
						_t = _retTree;
					} else {
						break _loop9;
					}

				} while (true);
			}
			// Code blocks must be closed before the invoke method is written, because it reads
			// codeblocks and their start and end labels.
			if (this.inputState.guessing == 0) {
				if (analyser.getGrammarLevel() == 0) {
					endCodeBlockFinal();
				} else {
					endCodeBlock();

					codeBlockMain(s);
				}
				if (!analyser.isComponent)
					printWriteInstanceMethod();
				// No stacking for components
				if (!analyser.isComponent)
					printWriteStackMethod();

				// Components have no invoke method; their members are generated by
				// printInterfaceAlliases.
				if (!analyser.isComponent) {
					if (analyser.getGrammarLevel() == 0)
						invokeCodeBlock();

					// write the invoke method
					String strParameters = "";
					for (int i = 0; i < arguments.size(); i++) {
						String argument = (String) arguments.elementAt(i);
						// matrix arguments are marked with "*MAT*"
						if (argument.startsWith("*MAT*"))
							strParameters += "Object " + argument.substring(5);
						else
							strParameters += "Object " + argument;

						// Commas go only between parameters, giving for example "Object A, Object
						// B" for two arguments.
						if ((i + 1) < arguments.size())
							strParameters += ", ";
					}

					println("public jVar invoke(" + strParameters + ") {");
					indent();

					// The jVar array lists the fields after each argument has been copied into
					// them, so invokeStart and invokeStop see the converted values.
					String strInvoke = " new jVar[]{";
					// give the parameters
					for (int i = 0; i < arguments.size(); i++) {
						String argument = (String) arguments.elementAt(i);
						if (i > 0)
							strInvoke += ",";

						if (argument.startsWith("*MAT*")) {
							println("this." + argument.substring(5) + " = MAT(toVarNoCache(" + argument.substring(5)
									+ "));");
							strInvoke += "(jVar)this." + argument.substring(5);
						} else {
							println("this." + argument + " = toVarNoCache(" + argument + ");");
							strInvoke += "(jVar)this." + argument;
						}
					}

					strInvoke += "}";

					// Save and restore the working precision
					println("int nStoredPrecision = session.getPrecision();");

					if (analyser.isFunc) {
						println("//");
						println("// Create new in case of a RETURN without params");
						println("//");
						println(" _Sys_RetRoutine = jVarFactory.get();");
						// For functions the variable cache is frozen before the call and unfrozen
						// with the same index after invokeStop.
						println("int nStoredValuetoResetIdx = session.VarCache.freeze();");
						println("invokeStart(\"" + programName + "\",true, " + strInvoke + ");");
					} else {
						println("invokeStart(\"" + programName + "\",false, " + strInvoke + ");");
					}

					// in run time mode
					if (analyser.getGrammarLevel() == 0) {
						// the stack of labels to find the right code block
						println("jStack lstack = new jStack();");
						println("jVar rtn = null;");
						// push on the main program label
						println("lstack.push(" + strGlobalLabel + ");");

						// while we have some label on the stack
						println("while (!lstack.empty()) {");
						indent();
						// read the top label
						println("int label = lstack.peek();");

						// for each code block
						int i = 0;
						// Each block covers the half-open label range [start, end), so a label
						// equal to a block's end label falls to the next block.
						for (i = 0; i < codeblocks.size(); i++) {
							String strStart = (String) codeblock_startlabel.elementAt(i);
							String strEnd = (String) codeblock_endlabel.elementAt(i);
							String strBlock = (String) codeblocks.elementAt(i);

							// if the current label is in this block, then
							// invoke the current codeblock
							println("if (label >= " + strStart + " && label < " + strEnd + ") {");
							indent();
							println("rtn = " + strBlock + "(lstack);");
							unindent();
							println("}");
						}
						unindent();

						println("}");

						println("release();");
					} else {

						// A caught exception is held in _jbce and thrown only after invokeStop,
						// the precision restore and stack(this) have run.
						println("JBCCatchableException _jbce = null;");
						println("int nRet = 0;");

						println("try {");
						println("     nRet = main();");
						println("} catch (JBCCatchableException jbce) {");
						println("    try {");
						// Integer.MIN_VALUE from the CATCH_ERROR label means the error was not
						// handled, so the exception is kept and thrown later.
						println("        if (lbl_CATCH__ERROR() == Integer.MIN_VALUE) {");
						println("            // let's leave normally and throw the exception afterwards");
						println("            _jbce = jbce;");
						println("        }");

						println("    } catch (JBCCatchableException jbce2) {");
						println("        // In the CATCH_ERROR, the exception has been thrown again.");
						println("        _jbce = jbce2;");
						println("    }");
						println("}");

						// A positive return code is sent to CB; zero or negative goes to check.
						println("if (nRet > 0){");
						indent();
						println("CB(nRet);");
						unindent();
						println("}else{");
						indent();
						println("check(nRet);");
						unindent();
						println("}");
						println("release();");
					}

					// end of the invoke method
					if (analyser.isFunc) {
						println("invokeStop(\"" + programName + "\",true, " + strInvoke + ");");
						println("session.VarCache.unfreeze(nStoredValuetoResetIdx);");
					} else {
						println("invokeStop(\"" + programName + "\",false, " + strInvoke + ");");
					}

					// Save and restore the working precision
					println("session.setPrecision(nStoredPrecision);");
					if (analyser.getGrammarLevel() == 0) {
						println("stack(this);");
						println("return rtn;");
						// close invoke method
						unindent();
						println("}");
					} else {
						// In readable mode the generated invoke does not call stack(this) at
						// grammar levels above 0.
						if (!StaticContext.getInstance().modeReadable) {
							println("stack(this);");
						}

						println("if (_jbce != null) {");
						println("    throw _jbce;");
						println("}");

						println("return _Sys_RetRoutine;");

						// close invoke method
						unindent();
						println("}");
					}
				}

				if (analyser.isComponent)
					printInterfaceAlliases();

				if (!analyser.isComponent)
					printWriteBasicNameMethod();
				if (!analyser.isComponent)
					printWriteNumberLinesMethod();
				// print the method for getting the list of variables
				if (!analyser.isComponent)
					printWriteGetVarListMethod();
				// print the method for getting the value for a variable
				if (!analyser.isComponent)
					printWriteGetVarValueMethod();
				// print the method for setting the value for a variable
				if (!analyser.isComponent)
					printWriteSetVarValueMethod();
				// In run time mode the main code block method is written after the variable access
				// methods.
				if (analyser.getGrammarLevel() == 0)
					mainCodeBlock();

				// generate all function definitions
				if (!analyser.isComponent)
					printWriteFunctionDefinition();
				// generate the INSERT method
				if (!analyser.isComponent) {
					printWriteInsertDefinition();
				} else {
					printWriteConstantsDefinition();
				}
				// generate the variable definition
				if (!analyser.isComponent)
					printWriteVariablesDefinition();
				// print init method
				if (!analyser.isComponent)
					printWriteInitMethod();
				// print create method
				if (!analyser.isComponent)
					printWriteCreateMethod();
				// print reset method
				if (!analyser.isComponent)
					printWriteResetMethod();
				// print clear method
				if (!analyser.isComponent)
					printWriteClearMethod();
				// print release method
				if (!analyser.isComponent)
					printWriteReleaseMethod();
				// print abstract method
				if (!analyser.isComponent)
					printWriteAbstractMethod();
				// print GoSub method
				if (!analyser.isComponent)
					printWriteGoSubMethod();
				// print CB method
				if (!analyser.isComponent)
					printWriteCBMethod();
				// print labels method
				if (!analyser.isComponent)
					printWriteLabelsMethod();
				// print initParam method
				if (!analyser.isComponent)
					printWriteInitParamMethod();
				// print the list of PARAM
				if (!analyser.isComponent)
					printWriteGetParamListMethod();

				// These metadata methods are generated for components too, unlike the ones above.
				printGetClassNamesMethod();
				// print the dependencies list
				printWriteDependenciesMethod();
				// compiler info with the compiled basic file path
				printWriteCompileInfoMethod(printWritePathFileNameBasicMethod(analyser.basicFile.getAbsolutePath()));
				// print the package name for this BASIC program
				printWritePackageBasicMethod();
				// print the import list for this BASIC program
				printWriteImportBasicMethod();
				// TAFJ version used for compilation
				printVersionMethod();

				printWriteReplacementInfoMethod();

				if (analyser.isComponent) {
					printOriginalServiceFile(analyser.getBasicFile());
				}

				// The end
				unindent();

				println("");
				println("}");

				// Force writing to disk
				flush();

				// The program name
				s = programName;
			}
		} catch (RecognitionException ex) {
			// Outside a guess, the error is reported and the walk goes on from the next sibling;
			// inside a guess it is rethrown so the predicate fails.
			if (this.inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return s;
	}

	/**
	 * Writes one comment node. Type 30 becomes a line comment and type 67 a block comment; nothing
	 * is written in run time mode (grammar level 0).
	 */
	public final void commentst(AST _t) throws RecognitionException {

		AST node = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case COMMENT_INLINE: {
				node = (AST) _t;
				match(_t, COMMENT_INLINE);
				_t = _t.getNextSibling();

				if (this.inputState.guessing == 0) {
					if (analyser.getGrammarLevel() != 0) {
						String strOutput = node.getText();
						// fix for "/*" and "*/" inside comment
						strOutput = Util.replaceAll(strOutput, "\\", "\\\\");
						strOutput = Util.replaceAll(strOutput, "/*", "/ ");
						strOutput = Util.replaceAll(strOutput, "*/", " /");
						printComment("  // " + strOutput);
					}
				}

				break;
			}
			case COMMENT: {
				node = (AST) _t;
				match(_t, COMMENT);
				_t = _t.getNextSibling();

				if (this.inputState.guessing == 0) {
					if (analyser.getGrammarLevel() != 0) {
						String strOutput = node.getText();
						// fix for "/*" and "*/" inside comment
						strOutput = Util.replaceAll(strOutput, "\\", "\\\\");
						strOutput = Util.replaceAll(strOutput, "/*", "/ ");
						strOutput = Util.replaceAll(strOutput, "*/", " /");
						println("/* " + strOutput + " */");
					}
				}

				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (this.inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a FUNCTION node: the name, then any scalar or MAT arguments, then trailing comments.
	 * Sets programName, adds the arguments to the shared vector and returns the header marker;
	 * returns null on a reported error.
	 */
	public final String  functionst(AST _t) throws RecognitionException {
		String tFunc=null;
		
		AST  f = null;
		
		try {      // for error handling
			AST __t127 = _t;
			match(_t,LITERAL_FUNCTION);
			_t = _t.getFirstChild();
			f = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop129:
			do {
				// ASTNULL stands in for the end of the child list, so getType() can be called
				// without a null check and the default branch ends the loop.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				{
					AST tmp2_AST_in = (AST)_t;
					match(_t,IDENT);
					_t = _t.getNextSibling();
					
					// Side effects happen only when not guessing, so an undone predicate attempt
					// never adds arguments twice.
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp2_AST_in.getText()));
					}
					break;
				}
				case ARRAY:
				{
					AST tmp3_AST_in = (AST)_t;
					match(_t,ARRAY);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						// Array (MAT) arguments get a "*MAT*" prefix, so later code can tell them
						// apart from scalar arguments in the shared arguments vector.
						arguments.addElement("*MAT*" + BasicConvert.convertNameVar(tmp3_AST_in.getText()));
					}
					break;
				}
				default:
				{
					break loop129;
				}
				}
			} while (true);
			}
			{    //fetching trailing comments
			loop131:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentst(_t);
					_t = _retTree;
				}
				else {
					break loop131;
				}
				
			} while (true);
			}
			// Step back to the FUNCTION node and move to its sibling, so _retTree points after the
			// whole subtree and not at one of its children.
			_t = __t127;
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
			    programName = f.getText();

			    // A FUNCTION produces no main entry point; only a TESTCASE keeps hasMain true.
			    hasMain = false;
			    tFunc = " //FUNCTION ";
			    // bIsFunction is set only when the grammar level is not 0, so at level 0 a
			    // FUNCTION is handled like a SUBROUTINE.
			    if (analyser.getGrammarLevel() != 0) {
			    	bIsFunction = true;
			    }
			}
		}
		catch (RecognitionException ex) {
			// When not guessing, the error is reported and the walk goes on from the next sibling.
			// While guessing (syntactic predicate), the exception is rethrown so the predicate
			// fails with no output.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return tFunc;
	}
	
	public final String  programst(AST _t) throws RecognitionException {
		String tProg=null;
		
		AST  p = null;
		
		try {      // for error handling
			AST __t116 = _t;
			match(_t,LITERAL_PROGRAM);
			_t = _t.getFirstChild();
			p = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			_t = __t116;
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
			    programName = p.getText();
			    tProg = " //PROGRAM ";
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
		return tProg;
	}
	
	/**
	 * Walks a SUBROUTINE node. An optional qualifier token may come before the name; a name token
	 * there straight away (type 70) takes the empty branch.
	 */
	public final String  subroutinest(AST _t) throws RecognitionException {
		String tSub=null;
		
		AST  s = null;
		
		try {      // for error handling
			AST __t117 = _t;
			match(_t,LITERAL_SUBROUTINE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case MULT:
			{
				match(_t,MULT);
				_t = _t.getNextSibling();
				break;
			}
			case OR:
			{
				match(_t,OR);
				_t = _t.getNextSibling();
				break;
			}
			case AT:
			{
				match(_t,AT);
				_t = _t.getNextSibling();
				break;
			}
			case MINUS:
			{
				match(_t,MINUS);
				_t = _t.getNextSibling();
				break;
			}
			case IDENT:
			{
				break;
			}
			case 86:
			{
				match(_t,86);
				_t = _t.getNextSibling();
				break;
			}
			case 305:
			{
				match(_t,305);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				// Any other token before the name means the tree does not fit this rule.
				throw new NoViableAltException(_t);
			}
			}
			s = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop120:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				{
					AST tmp16_AST_in = (AST)_t;
					match(_t,IDENT);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp16_AST_in.getText()));
					}
					break;
				}
				case ARRAY:
				{
					AST tmp17_AST_in = (AST)_t;
					match(_t,ARRAY);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement("*MAT*" + BasicConvert.convertNameVar(tmp17_AST_in.getText()));
					}
					break;
				}
				default:
				{
					break loop120;
				}
				}
			} while (true);
			}
			{    //fetching trailing comments
			loop122:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentst(_t);
					_t = _retTree;
				}
				else {
					break loop122;
				}
				
			} while (true);
			}
			_t = __t117;
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
			    programName = s.getText();
			    hasMain = false;
			    tSub = " //SUBROUTINE ";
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
		return tSub;
	}
	
	/**
	 * Walks a COMPONENTDEF node; it has the same shape as subroutinest and also clears hasMain.
	 */
	public final String  componentdefst(AST _t) throws RecognitionException {
		String tCom=null;
		
		AST  c = null;
		
		try {      // for error handling
			AST __t111 = _t;
			match(_t,LITERAL_COMPONENTDEF);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case MULT:
			{
				match(_t,MULT);
				_t = _t.getNextSibling();
				break;
			}
			case OR:
			{
				match(_t,OR);
				_t = _t.getNextSibling();
				break;
			}
			case AT:
			{
				match(_t,AT);
				_t = _t.getNextSibling();
				break;
			}
			case MINUS:
			{
				match(_t,MINUS);
				_t = _t.getNextSibling();
				break;
			}
			case IDENT:
			{
				break;
			}
			case 86:
			{
				match(_t,86);
				_t = _t.getNextSibling();
				break;
			}
			case 305:
			{
				match(_t,305);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			c = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop114:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				{
					AST tmp29_AST_in = (AST)_t;
					match(_t,IDENT);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp29_AST_in.getText()));
					}
					break;
				}
				case ARRAY:
				{
					AST tmp30_AST_in = (AST)_t;
					match(_t,ARRAY);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement("*MAT*" + BasicConvert.convertNameVar(tmp30_AST_in.getText()));
					}
					break;
				}
				default:
				{
					break loop114;
				}
				}
			} while (true);
			}
			{    //fetching trailing comments
			loop116:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentst(_t);
					_t = _retTree;
				}
				else {
					break loop116;
				}
				
			} while (true);
			}
			_t = __t111;
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
			    programName = c.getText();
			    hasMain = false;
			    tCom = " //COMPONENTDEF ";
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
		return tCom;
	}
	
	/**
	 * Walks a TESTCASE node. Only scalar arguments are accepted; a MAT argument ends the argument
	 * loop.
	 */
	public final String  testcasest(AST _t) throws RecognitionException {
		String tTest=null;
		
		AST  t = null;
		
		try {      // for error handling
			AST __t125 = _t;
			match(_t,LITERAL_TESTCASE);
			_t = _t.getFirstChild();
			t = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop127:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==IDENT)) {
					AST tmp34_AST_in = (AST)_t;
					match(_t,IDENT);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp34_AST_in.getText()));
					}
				}
				else {
					break loop127;
				}
				
			} while (true);
			}
			{    //fetching trailing comments
			loop129:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentst(_t);
					_t = _retTree;
				}
				else {
					break loop129;
				}
				
			} while (true);
			}
			_t = __t125;
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
			    programName = t.getText();
			    // A test case is run as a program, so it keeps a main entry point.
			    hasMain = true;
			    tTest = " //TESTCASE ";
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
		return tTest;
	}
	
	/**
	 * Emits any pending label before the statement list, then walks the children: labels are
	 * handled on their own, other tokens in _tokenSet_0 as statements, and the first token outside
	 * both ends the list.
	 */
	public final void statementMain(AST _t,
		TreeWalkerParams params
	) throws RecognitionException {
		
		if (params.getNewLabel() != null)
		{
		    doLabel (params);
		}
		
		try {      // for error handling
			AST __t121 = _t;
			match(_t,STATEMENT_LIST);
			_t = _t.getFirstChild();
			{
			_loop123:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
					continue;
				}
				else if (!(_tokenSet_0.member(_t.getType()))) {
					break _loop123;
				}
				
				statement(_t);
				_t = _retTree;
			} while (true);
			}
			_t = __t121;
			_t = _t.getNextSibling();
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
	 * Walks END and its trailing comments. Only the last comment found is kept in r, because each
	 * loop pass overwrites it.
	 */
	public final void  endst(AST _t) throws RecognitionException {
		
		String r="";
		
		try {      // for error handling
			match(_t,LITERAL_END);
			_t = _t.getNextSibling();
			{
			_loop153:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					r=commentnoprintst(_t);
					_t = _retTree;
				}
				else {
					break _loop153;
				}
				
			} while (true);
			}
			if (inputState.guessing==0)
			{
			    println("//END "+r);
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
	 * Prints a comment found inside a statement, but only when the grammar level is not 0; at
	 * level 0 it is matched and dropped.
	 */
	public final void  commentinst(AST _t) throws RecognitionException {
		
		AST  oconvs1 = null;
		AST  oconvs2 = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COMMENT_INLINE:
			{
				oconvs1 = (AST)_t;
				match(_t,COMMENT_INLINE);
				_t = _t.getNextSibling();
				if (inputState.guessing==0)
				{
				  if (analyser.getGrammarLevel() != 0) {
					String comment = Util.replaceAll(oconvs1.getText(),"\\","\\\\");
					// cut any '/*' to avoid C-style nested comment errors
					comment = Util.replaceAll(comment,"/*","/ ");
					// The two replacements keep comment text from opening or closing a block
					// comment in the emitted Java; the backslash doubling above has to run first,
					// or the backslashes it adds would be doubled again.
					comment = Util.replaceAll(comment,"*/"," /");
				    printCommentInStatement("  // " + comment);
				  }
				}
				break;
			}
			case COMMENT:
			{
				oconvs2 = (AST)_t;
				match(_t,COMMENT);
				_t = _t.getNextSibling();
				if (inputState.guessing==0)
				{
				  if (analyser.getGrammarLevel() != 0) {
					String comment = Util.replaceAll(oconvs2.getText(),"\\","\\\\");
					// cut any '/*' to avoid C-style nested comment errors
					comment = Util.replaceAll(comment,"/*","/ ");
					comment = Util.replaceAll(comment,"*/"," /");
				        println("/* " + comment + " */");
				  }
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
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
	 * Like commentinst, but the formatted text is returned and not printed.
	 */
	public final String  commentnoprintst(AST _t) throws RecognitionException {
		String str="";
		
		AST  oconvs1 = null;
		AST  oconvs2 = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COMMENT_INLINE:
			{
				oconvs1 = (AST)_t;
				match(_t,COMMENT_INLINE);
				_t = _t.getNextSibling();
				if (inputState.guessing==0)
				{
				    String comment = Util.replaceAll(oconvs1.getText(),"\\","\\\\");
				    str+="  // " + comment;
				}
				break;
			}
			case COMMENT:
			{
				oconvs2 = (AST)_t;
				match(_t,COMMENT);
				_t = _t.getNextSibling();
				if (inputState.guessing==0)
				{
					String comment = Util.replaceAll(oconvs2.getText(),"\\","\\\\");
					str+=("\r\n");
					str+=("/*   |   */");
					for (int i=0; i<indentation; i++) {
							str+=(' ');
					}
					
					str+=("/* " + comment + " */");
					
					// A block comment is returned here to be printed by the caller, so no
					// line-number prefix is wanted for it; this flag turns that prefix off.
					lineNumer=false; //no line will be printed
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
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
		return str;
	}
	
	/**
	 * Closes the IF block: the brace is emitted only when the grammar level is not 0, and the
	 * ENDIF marker only when incNbrline accepts the line. Returns true so the caller knows
	 * indentation was undone; returns false after a reported error.
	 */
	public final boolean  endifst(AST _t) throws RecognitionException {
		boolean unindent;
		
		AST  endifst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		unindent=false;
		
		try {      // for error handling
			match(_t,LITERAL_END);
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
			   if (analyser.getGrammarLevel() != 0) {
				   unindent();
				   println("}");
			   }
			   // endifst_AST_in is null when the walk began at ASTNULL, but match above would
			   // already have thrown in that case, so this is reached only with a real node.
			   int line = endifst_AST_in.getLine();
			   if (analyser.incNbrline (line))
			   {
				   doLineNumber(line, false, 34 );
				   println(" //ENDIF");
			   }
			   unindent=true;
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
		return unindent;
	}
	
	/**
	 * Returns the source line of the END token, or 0 after a reported error.
	 */
	public final int  endStmtLineDetectorst(AST _t) throws RecognitionException {
		int line=0;
		
		AST  endStmtLineDetectorst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			match(_t,LITERAL_END);
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
				line = endStmtLineDetectorst_AST_in.getLine();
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
		return line;
	}
	
	/**
	 * The two flags are accepted but not used here.
	 */
	public final void  elseifst(AST _t,
		boolean bFlagCommentsOn, boolean bIsFirstInBlock
	) throws RecognitionException {
		
		AST  elseifst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			match(_t,LITERAL_ELSE);
			_t = _t.getNextSibling();
			if (inputState.guessing==0)
			{
				int line = elseifst_AST_in.getLine();
				if (analyser.incNbrline (line))
				{
					doLineNumber(line, false, 34);
					println(" //ELSE");
				}
			    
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
	 * Walks NEXT with an optional loop variable; the line marker is emitted only when incNbrline
	 * accepts the line.
	 */
	public final void  nextst(AST _t) throws RecognitionException {
		
		AST  nextst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			match(_t,LITERAL_NEXT);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			case ARRAY:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				// the loop variable is optional
				if (!(_tokenSet_1.member(_t.getType()))) {
					throw new NoViableAltException(_t);
				}
			}
			}
			if (inputState.guessing==0)
			{
			    int line = nextst_AST_in.getLine();
			    if (analyser.incNbrline (line))
			    {
			    	doLineNumber(line, false, 34);
			    	println(" //NEXT");
			    }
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
	 * Walks an identifier node, either a plain variable (70) or an indexed access (73), and
	 * returns its Java expression text in the result; the walker's _retTree is left at the node
	 * after the one consumed.
	 */
	public final  ExprType  identifier(AST _t)  throws RecognitionException
	{


		AST identifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST name = null;
		AST var = null;
		ExprType exprType = new ExprType() ;
		StringBuffer tmpExpression = new StringBuffer();
		ExprType exprTmp = null;
		int i=0;

		try {      // for error handling
			if (_t==null) {_t=ASTNULL;}
			switch ( _t.getType() ) {
			case IDENT:
			{
				var = _t;
				match(_t,IDENT);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {

					if(analyser.isModeIDesc()){

						exprType.setStr("fieldName("+ var.getText() +")");
					}

					else if(analyser.isModeExpr()){

						exprType.setStr("jrt."+ BasicConvert.convertNameVar(var.getText()))  ;

					}
					else { 

						VariableData variableData = analyser.getListVariable().getVariableTable().get(var.getText()) ; 
						if (variableData!=null){
							if (variableData.isArray()){
								exprType.setArrayType(true);
							}
						}

						// Variables missing from the table get type 0; array flag stays false for
						// them.
						if (variableData==null){

							exprType.setType(TYPE_NULL) ;
						}
						else {

							exprType.setType(variableData.getType()) ;
						}

						if (analyser.isComponentVariable(var.getText())){
							String var2 = var.getText() ;

							if (var2.startsWith("self.")){

								// Replaces the leading "self" (four characters) with the basic
								// package, keeping the dot that follows.
								var2 = analyser.getPackageBasic() + var2.substring(4);
							}

							String component = analyser.getComponentForAST(var2) ;
							if (component != null ) {
								// Skips the component prefix plus the one separator character
								// after it, so a component of length n leaves the name from index
								// n+1 on.
								String _var = var2.substring(component.length() + 1) ;
								String appel  ;
								// Native components are reached as a static-style reference,
								// others through a generated getter named after the component with
								// dots turned to underscores.
								if (nativeComponents.contains(component)){
									appel = component.replace('.', '_') + "." + BasicConvert.convertNameVar(_var) ;
								}  else {

									appel = "get" + component.replace('.', '_') + "()." + BasicConvert.convertNameVar(_var) ;

								}
								exprType.setStr(appel) ;

							} else {
								exprType.setStr(BasicConvert.convertNameVar(var2)) ; 
							}
						} 
						else {

							String component = analyser.getComponentForAST(var.getText()) ;
							if (component != null ) {

								String _var = var.getText().substring(component.length() + 1) ;


								String appel  ;
								if (nativeComponents.contains(component)){
									// Unlike the component-variable branch above, the remaining
									// name is emitted as is, without BasicConvert.convertNameVar.
									appel = component.replace('.', '_') + "." + _var ;
								}  else {

									appel = "get" + component.replace('.', '_') + "()." + _var ;

								}
								exprType.setStr(appel) ;

							} else {
								exprType.setStr(BasicConvert.convertNameVar(var.getText())) ;
							}    
						}   
					}
				}
				break;
			}
			case ARRAY:
			{
				AST __t32 = _t;
				name = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,ARRAY);
				_t = _t.getFirstChild();
				if ( inputState.guessing==0 ) {

					if(analyser.isModeIDesc()){
						String str = "fieldName("+ name.getText() +")";
						tmpExpression.append("aGet(");
						tmpExpression.append(str);
						tmpExpression.append(",");


					} 
					else if(analyser.isModeExpr()){

						String str = "jrt."+ BasicConvert.convertNameVar(name.getText())  ;
						tmpExpression.append("aGet(");
						tmpExpression.append(str);
						tmpExpression.append(",");


					}
					else {

						VariableData variableData = analyser.getListVariable().getVariableTable().get(name.getText()) ; 

						// exprType was just created here and its type is never set in this branch,
						// so the switch sees its initial type, not that of variableData.
						switch (exprType.getType()) { 
						case TYPE_BOOL:
						case TYPE_NUM:

							// At grammar level 3, types 1 and 2 index with brackets; every other
							// case opens an aGet call. The closing switch below must pick the same
							// form so the brackets or parentheses pair up.
							if (analyser.getGrammarLevel() == 3 ){  
								tmpExpression.append(BasicConvert.convertNameVar(name.getText()) +"["); 
							} else {

								tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");
							}
							break ;
						case TYPE_REAL:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break;
						case TYPE_STR:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break ;
						case TYPE_VAR:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break ;
						default:
							tmpExpression.append("aGet(" +BasicConvert.convertNameVar(name.getText())+",");

							break;
						}


					}
					i=0;
				}

				{
					// Each child of type 76 is one index expression; i counts those appended so
					// that commas go between them but not before the first.
					_loop35:
					do {
						if (_t==null) {_t=ASTNULL;}
						if ((_t.getType()==EXPR)) {
							exprTmp=expression(_t);
							_t = _retTree;
							if ( inputState.guessing==0 ) {

								if ( i!=0 ) {
									tmpExpression.append(",");
								}
								tmpExpression.append(exprTmp.getStr());
								i++;	

							}
						}
						else {
							break _loop35;
						}

					} while (true);
				}
				// Returns to the node of type 73 itself so the walk resumes at its sibling, not
				// inside its children.
				_t = __t32;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {

					switch (exprType.getType()) { 
					case TYPE_BOOL:
					case TYPE_NUM:

						if (analyser.getGrammarLevel() == 3 ){  
							tmpExpression.append("]") ; 
						} else { 

							tmpExpression.append(")");  
						}
						break ;
					case TYPE_REAL:

						tmpExpression.append(")");  

						break ;
					case TYPE_STR:

						tmpExpression.append(")");  
						break ;
					case TYPE_VAR:

						tmpExpression.append(")");  
						break ;
					default:
						tmpExpression.append(")");  
						break;
					}

					exprType.setStr(tmpExpression.toString());    



				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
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
		return exprType;
	}

	/**
	 * Expects the two tokens 90 then 106 in sequence and emits an end-case marker line.
	 */
	public final void endcasest(AST _t) throws RecognitionException {




		AST endcasest_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		try {      // for error handling
			match(_t,LITERAL_END);
			_t = _t.getNextSibling();
			match(_t,LITERAL_CASE);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				int lineNbr2 = endcasest_AST_in.getLine() ;
				// The line marker and comment are written only when the analyser accepts this line
				// number.
				if (analyser.incNbrline(lineNbr2)){

					doLineNumber(lineNbr2,false,34) ;
					println (" //END CASE") ;	
				}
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

	public final void label(AST _t) throws RecognitionException {


		AST label_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		try {      // for error handling
			match(_t,LABEL);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {

				// At grammar level 0 every label is emitted; at other levels only labels recorded
				// in the label table and marked used are emitted.
				if (analyser.getGrammarLevel()==0) {

					String labelName = "lbl_" + BasicConvert.convertName(label_AST_in.getText());
					doLabel(new TreeWalkerParams(labelName,labelName));
				}
				else {
					String name = label_AST_in.getText();
					LabelData labelData = analyser.getListLabel().getLabelTable().get(name) ; 
					if (labelData != null && labelData.isUsed) {
						String labelName = "lbl_" + BasicConvert.convertName(name);
						// No first name is passed here, unlike the level 0 call, which passes the
						// label name twice.
						doLabel(new TreeWalkerParams(null,labelName));
					}
				}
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
 * Tree walker that turns the BASIC syntax tree into Java source. Each rule method consumes a
 * subtree and leaves the next sibling in _retTree.
 */

    /**
     * Reads the node type of a BASIC statement, emits its line marker and hands the node
     * to the matching statement handler. The case values are token types of the tree walker.
     */
    @Override
    public final void statement(AST _t) throws RecognitionException {

        // The ASTNULL sentinel is mapped to null here so that statement_AST_in is never the
        // sentinel itself. The raw _t is still used for dispatch.
        AST statement_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType expr = null;
        expr = new ExprType();

        // Update realtime line
        CurrentBasicLineNumber = ((BasicAST)statement_AST_in).getLine();

        try {      // for error handling
            // A null node is replaced by ASTNULL so that getType() can be called. The sentinel
            // matches none of the listed cases.
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case COMMENT_INLINE:
            case IFDEF:
            case IFNDEF:
            case DEFELSE:
            case DEFENDIF:
            case COMMENT:
            case LITERAL_STOPINSERT:
            {
              // keep line comment
               if (inputState.guessing == 0 && analyser.getGrammarLevel() != 0) {
                   // The statement counter is raised only outside guessing. This keeps predicate
                   // trial runs from counting a statement twice.
                   ++ statement_count;
                   if (analyser.getGrammarLevel() == 0) {
                       checkCountStatement();
                   }
                   int line = ((BasicAST)statement_AST_in).getLine();
                   String str = String.valueOf(line);
                   int nb_space = 5 - str.length();
                   // strZero is a shared field, so it is emptied before each use. Without this,
                   // padding from the previous statement would accumulate.
                   strZero = "";
                   for (int index = 0; index < nb_space; index++) {
                       strZero = strZero + " ";
                   }
                   printlnLineNumber("/* " + strZero + line + " */");
                   // lineNumer records that a line marker has been written for the current output.
                   lineNumer = true;
                   analyser.traceDebugDeveloper(true, "Line No: "+line, expr);
               }
                switch ( _t.getType()) {
                case COMMENT_INLINE:
                case COMMENT:
                {
                    // Every handler leaves the next node in _retTree, and it is copied back into
                    // _t so that the final _retTree assignment reports the right position.
                    commentst(_t);
                    _t = _retTree;
                    break;
                }
                case IFDEF:
                case IFNDEF:
                case DEFELSE:
                case DEFENDIF:
                {
                    precompiledef(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_STOPINSERT:
                {
                    stopinsertst(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                  throw new NoViableAltException(_t);
                }
                }
                break;
            }
            case LITERAL_COMMON:
            case LITERAL_EQUATE:
            {
                if (inputState.guessing == 0) {
                    ++ statement_count;
                    if (analyser.getGrammarLevel() == 0) {
                      checkCountStatement();
                    }
                    // In insert mode bIncrem is forced to true and incNbrline is not called at
                    // all, so the analyser's line counter does not move. Outside insert mode,
                    // incNbrline(0) decides. This branch never prints a line marker; it only uses
                    // the result to reset the concatenation flags.
                    boolean bIncrem = modeInsert ? modeInsert:analyser.incNbrline(0);
                    // A false result ends any running concatenation sequence. Both flags are
                    // cleared together so that no later statement continues a chain across this
                    // boundary.
                    if (!bIncrem) { // Reset sequence's
                        bConcatMode = false;
                        bConcatModeInfer = false;
                    }
                }
              switch ( _t.getType()) {
              case LITERAL_COMMON:
              {
                  commonst(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_EQUATE:
              {
                  equatest(_t);
                  _t = _retTree;
                  break;
              }
              default:
              {
                  throw new NoViableAltException(_t);
              }
              }
              break;
            }
            case LITERAL_DEFCE:
            case LITERAL_DEFC:
            case LITERAL_DEFFUN:
            case LITERAL_PUBLIC_ALIAS:
            case LITERAL_PUBLIC_INTERFACE:
            case LITERAL_PUBLIC_PROPERTY:
            case LITERAL_PUBLIC_TABLE:
            {
                if (inputState.guessing == 0) {
                    ++ statement_count;

                    if (analyser.getGrammarLevel() == 0) {
                      checkCountStatement();
                    }

                    int line = ((BasicAST)statement_AST_in).getLine();
                    // Unlike the branch above, the real source line is passed to incNbrline here,
                    // and a true result emits a Java line marker through doLineNumber. In insert
                    // mode the marker is always emitted and the analyser counter is left
                    // untouched.
                    boolean bIncrem = modeInsert ? modeInsert:analyser.incNbrline(line);
                    if (bIncrem) {
                        // bOldMode is true only when the node type is LITERAL_STARTINSERT, the token type that is
                        // dispatched to startinsertst further down.
                        boolean bOldMode = (((BasicAST)statement_AST_in).getType() == LITERAL_STARTINSERT) ? true : false;
                        doLineNumber(line, bOldMode, getBasicTokenIndent(((BasicAST)statement_AST_in).getType()));
                    }else {
                        bConcatMode = false;
                        bConcatModeInfer = false;
                    }
                 }
              switch ( _t.getType()) {
              case LITERAL_PUBLIC_INTERFACE:
              {
                  publicinterfacest(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_PUBLIC_TABLE:
              {
                  publictablest(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_DEFCE:
              {
                  defcest(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_DEFFUN:
              {
                  deffunst(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_PUBLIC_PROPERTY:
              {
                  publicpropertyst(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_PUBLIC_ALIAS:
              {
                  publicaliasst(_t);
                  _t = _retTree;
                  break;
              }
              case LITERAL_DEFC:
              {
                  defcst(_t);
                  _t = _retTree;
                  break;
              }
              default:
              {
                  throw new NoViableAltException(_t);
              }
              }
              break;
            }
            default:
                // Token types that reach the default case are walked only if they belong to
                // _tokenSet_2. Any other type, including the type of ASTNULL, ends in
                // NoViableAltException and is then handled by the catch block below.
                if ((_tokenSet_2.member(_t.getType()))) {
                    {
                        if (inputState.guessing == 0) {
                           ++statement_count;
                           if (analyser.getGrammarLevel() == 0) {
                             checkCountStatement();
                           }
                           int line = ((BasicAST)statement_AST_in).getLine();
                           boolean bIncrem = modeInsert ? modeInsert:analyser.incNbrline(line);
                           if (bIncrem) {
                               boolean bOldMode = (((BasicAST)statement_AST_in).getType() == LITERAL_STARTINSERT) ? true : false;
                               doLineNumber(line, bOldMode, getBasicTokenIndent(((BasicAST)statement_AST_in).getType()));
                           }else{
                               bConcatMode = false;
                               bConcatModeInfer = false;
                            }
                        }
                      switch ( _t.getType()) {
                      case LITERAL_CLEARFILE:
                      {
                          // Statements with optional clauses follow a two-step pattern. The
                          // statement handler returns a label, and the clause walker uses that
                          // label. _t must be advanced from _retTree between the two calls so that
                          // the clause walker starts on the node that follows the statement body.
                          String label = clearfilest(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITE:
                      {
                          String label = writest(_t);
                          _t = _retTree;
                          // Write-style statements take ON ERROR / THEN / ELSE clauses but no
                          // LOCKED clause, so they go to onerrthenelsest rather than
                          // onerrlockthenelsest.
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_ABORT:
                      {
                          abortst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_ASSIGN:
                      {
                          assignst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_BREAK:
                      {
                          breakst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_ON:
                      {
                          onst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_STARTINSERT:
                      {
                          startinsertst(_t);
                          _t = _retTree;
                          break;
                      }
                      case CALLDEAD:
                      {
                          calldeadst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CALLJ:
                      {
                          String label = calljst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CALL:
                      {
                          callst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_BEGIN:
                      {
                          casest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CHAIN:
                      {
                          chainst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CHANGE:
                      {
                          changest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_IN:
                      {
                          inst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLEAR:
                      {
                          clearst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLEARCOMMON:
                      {
                          clearcommonst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLEARDATA:
                      {
                          cleardatast(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLEARINPUT:
                      {
                          clearinputst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLEARSELECT:
                      {
                          clearselectst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLOSE:
                      {
                          closest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CLOSESEQ:
                      {
                          closeseqst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_COLLECTDATA:
                      {
                          collectdatast(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CONTINUE:
                      {
                          continuest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CONVERT:
                      {
                          convertst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CONTEXTSTORE:
                      {
                          String label = contextstorest(_t);
                          _t = _retTree;
                          // These statements accept only THEN / ELSE, so the plain clause walker
                          // is used with the label returned by the handler.
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CONTEXTRESTORE:
                      {
                          String label = contextrestorest(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CONTEXTSAVE:
                      {
                          String label = contextsavest(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CONTEXTLOAD:
                      {
                          String label = contextloadst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CREATE:
                      {
                          String label = createst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_CRT:
                      {
                          crtst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DATA:
                      {
                          datast(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DEBUG:
                      {
                          debugst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MAT:
                      {
                          matst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DEL:
                      {
                          delst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DELETE:
                      {
                          String label = deletest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DELETELIST:
                      {
                          deletelistst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DELETESEQ:
                      {
                          String label = deleteseqst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DELETEU:
                      {
                          String label = deleteust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DIM:
                      {
                          dimst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_DISPLAY:
                      {
                          displayst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_ECHO:
                      {
                          echost(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_ENTER:
                      {
                          enterst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_EXECUTE:
                      {
                          executest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_EXIT:
                      {
                          exitst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FILELOCK:
                      {
                          String label = filelockst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FILEUNLOCK:
                      {
                          String label = fileunlockst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FIND:
                      {
                          String label = findst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FINDSTR:
                      {
                          String label = findstrst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FORMLIST:
                      {
                          formlistst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FLUSH:
                      {
                          String label = flushst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FOOTING:
                      {
                          footingst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_FOR:
                      {
                          forst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_RTNDATA:
                      {
                          rtndatast(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_GET:
                      {
                          String label = getst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_GETLIST:
                      {
                          String label = getlistst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_GETX:
                      {
                          String label = getxst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_GOSUB:
                      {
                          gosubst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_GOTO:
                      {
                          gotost(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_HEADING:
                      {
                          headingst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_HEADINGE:
                      {
                          headingest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_HEADINGN:
                      {
                          headingnst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_HUSH:
                      {
                          hushst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_IF:
                      {
                          String label = ifst(_t);
                          _t = _retTree;
                          // IF uses its own clause walker, ifthenelsest, instead of the generic
                          // THEN / ELSE walker.
                          ifthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_INPUT:
                      {
                          String label = inputst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_INPUTNULL:
                      {
                          inputnullst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_INPUTCLEAR:
                      {
                          inputclearst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_INS:
                      {
                          insbeforest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_JMSGETCONTEXT:
                      {
                          String label = jmsgetcontextst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_JMSGETSESSION:
                      {
                          String label = jmsgetsesionst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_JMSGETQUEUE:
                      {
                          String label = jmsgetqueust(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_LOCATE:
                      {
                          String label = locatest(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_LOCK:
                      {
                          String label = lockst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      // Two token types share the loop handler.
                      case LITERAL_LOOP:
                      case LITERAL_REPEAT:
                      {
                          loopst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MATBUILD:
                      {
                          matbuildst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MATPARSE:
                      {
                          matparsest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MATREAD:
                      {
                          String label = matreadst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MATREADU:
                      {
                          String label = matreadust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MATWRITE:
                      {
                          String label = matwritest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MATWRITEU:
                      {
                          String label = matwriteust(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_MSLEEP:
                      {
                          msleepst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_NAP:
                      {
                          napst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_NOBUF:
                      {
                          String label = nobufst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_NULL:
                      {
                          nullst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OPEN:
                      {
                          String label = openst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OPENDEV:
                      {
                          String label = opendevst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OPENPATH:
                      {
                          String label = openpathst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OPENSEQ:
                      {
                          String label = openseqst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSREAD:
                      {
                          String label = osreadst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSWRITE:
                      {
                          String label = oswritest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSBWRITE:
                      {
                          String label = osbwritest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSDELETE:
                      {
                          String label = osdeletest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSCLOSE:
                      {
                          String label = osclosest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSBREAD:
                      {
                          String label = osbreadst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OSOPEN:
                      {
                          String label = osopenst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_OUT:
                      {
                          outst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PAGE:
                      {
                          pagest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PAUSE:
                      {
                          pausest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PRECISION:
                      {
                          precisionst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PRINT:
                      {
                          printst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PRINTER:
                      {
                          printerst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PROMPT:
                      {
                          promptst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_PRINTERR:
                      {
                          printerrst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_RANDOMIZE:
                      {
                          randomizest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READBLK:
                      {
                          String label = readblkst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READ:
                      {
                          String label = readst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READXML:
                      {
                          String label = readxmlst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READL:
                      {
                          String label = readlst(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READT:
                      {
                          String label = readtst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READU:
                      {
                          String label = readust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READV:
                      {
                          String label = readvst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READVU:
                      {
                          String label = readvust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_RECORDLOCKU:
                      {
                          String label = recordlockust(_t);
                          _t = _retTree;
                          onerrlockthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READLIST:
                      {
                          String label = readlistst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READNEXT:
                      {
                          String label = readnextst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_READSEQ:
                      {
                          String label = readseqst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_RELEASE:
                      {
                          String label = releasest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_REMOVE:
                      {
                          removest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_RETURN:
                      {
                          returnst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_REWIND:
                      {
                          String label = rewindst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_SEEK:
                      {
                          String label = seekst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_SELECT:
                      {
                          String label = selectst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_SELECTE:
                      {
                          String label = selectest(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_SETINDEX:
                      {
                          setindexst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_SLEEP:
                      {
                          sleepst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_SSELECT:
                      {
                          String label = sselectst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_STATUS:
                      {
                          String label = statusst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_STOP:
                      {
                          stopst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRACE:
                      {
                          tracest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TIMEOUT:
                      {
                          timeoutst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRANSABORT:
                      {
                          String label = transabortst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRANSEND:
                      {
                          String label = transendst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRANSTART:
                      {
                          String label = transtartst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRIM:
                      {
                          trimst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TTYGET:
                      {
                          String label = ttygetst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TTYSET:
                      {
                          String label = ttysetst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_UNLOCK:
                      {
                          unlockst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WEOF:
                      {
                          String label = weofst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WEOFSEQ:
                      {
                          String label = weofseqst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITEBLK:
                      {
                          String label = writeblkst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITELIST:
                      {
                          String label = writelistst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WAKE:
                      {
                          wakest(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITEU:
                      {
                          String label = writeust(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITESEQF:
                      {
                          String label = writeseqfst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITESEQ:
                      {
                          String label = writeseqst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITET:
                      {
                          String label = writetst(_t);
                          _t = _retTree;
                          thenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITEV:
                      {
                          String label = writevst(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_WRITEVU:
                      {
                          String label = writevust(_t);
                          _t = _retTree;
                          onerrthenelsest(_t, label);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRIGGERSTART:
                      {
                          triggerstartst(_t);
                          _t = _retTree;
                          break;
                      }
                      case LITERAL_TRIGGERSTOP:
                      {
                          triggerstopst(_t);
                          _t = _retTree;
                          break;
                      }
                      default:
                      {
                          if (_t == null) _t = ASTNULL;
                          switch ( _t.getType()) {
                          case EXPR_ASSIGN:
                          {
                              // Anything not matched by a statement keyword is walked as an
                              // assignment or a bare expression. The generated text is emitted as
                              // one Java statement, with the semicolon appended here. Nothing is
                              // printed while guessing.
                              expr = expression_assign(_t);
                              _t = _retTree;
                            if (inputState.guessing==0) {
                            println(expr.getStr()+";");
                            analyser.traceDebugDeveloper(true, "expression_assign: "+expr.getStr()+";", expr);
                              }
                              break;
                          }
                          case EXPR:
                          {
                              expr = expression(_t);
                              _t = _retTree;
                                    if (inputState.guessing==0) {
                                      println(expr.getStr()+";");
                                      analyser.traceDebugDeveloper(true, "expression: "+expr.getStr()+";", expr);
                                    }
                              break;
                          }
                          default:
                          {
                              // An unmatched node type here is reported, outside guessing, by the
                              // catch block, which then skips ahead by one sibling.
                              throw new NoViableAltException(_t);
                          }
                          }
                          break;
                      }
                      }
                    }
                }
                else {
                  throw new NoViableAltException(_t);
                }
            }
        }
        catch (RecognitionException ex) {
            // Outside guessing, the error is reported and one sibling is skipped, so the walk
            // resumes at the next statement instead of aborting the whole tree. While guessing,
            // the exception is rethrown so that the enclosing syntactic predicate sees the
            // alternative fail and no error is reported.
            if (inputState.guessing==0) {
                reportError(ex);
                if (_t!=null) { _t = _t.getNextSibling(); }
            } else {
                throw ex;
            }
        }
        // Callers read _retTree to learn where this statement ended. After an error it points to
        // the sibling after the failed node, or to null when there was no node.
        _retTree = _t;
    }

	   public final void statementList(AST _t,
	 		TreeWalkerParams  param
	) throws RecognitionException {
	  		
	  		AST statementList_AST_in = null;
	  		statementList_AST_in = (_t == ASTNULL) ? null : (AST)_t;
	  		// Incremented even while guessing or when matching fails, whereas the matching
	  		// decrement at line 73 only runs on success with guessing off, so a failed or
	  		// speculative walk leaves the count raised.
	  		inLoopOKBreak++;
	  		if (param.getNewLabel() != null) {
	  			doLabel(param);
	  		}
	  		
	  		try {      // for error handling
	  			AST __t2436 = _t;
	  			AST tmp151_AST_in = (AST)_t;
	  			match(_t,STATEMENT_LIST);
	  			_t = _t.getFirstChild();
	  			{
	  			_loop2439:
	  			do {
	  				if (_t==null) _t=ASTNULL;
	  				// Token 93 is a label and _tokenSet_0 holds the statement starts; any other
	  				// child ends the list.
	  				if ((_t.getType()==LABEL)) {
	  					label(_t);
	  					_t = _retTree;
	  				}
	  				else if ((_tokenSet_0.member(_t.getType()))) {
	  					statement(_t);
	  					_t = _retTree;
	  				}
	  				else {
	  					break _loop2439;
	  				}
	  				
	  			} while (true);
	  			}
	  			// Return to the list node itself so the walk resumes at its next sibling instead
	  			// of inside its children.
	  			_t = __t2436;
	  			_t = _t.getNextSibling();
	  			if( inputState.guessing==0 ) {
	  					inLoopOKBreak--;
	  					// At grammar levels other than 0, the break and continue flags are cleared
	  					// when a statement list closes, so they do not leak into the following
	  					// block.
	  					if (analyser.getGrammarLevel() != 0) {
	  						withBreakOn = false;withContinueOn=false;
	  					}	  				
	  			}
	  		}
	  		catch (RecognitionException ex) {
	  			// Outside guessing mode the error is reported and the node skipped so translation
	  			// can go on; during a syntactic guess it is rethrown so the guess fails.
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
	 * Same walk as statementList, but it leaves inLoopOKBreak and the break/continue flags
	 * untouched, so the list does not count as a new loop scope.
	 */
	public final void statementListSP(AST _t,
	 	TreeWalkerParams param
	) throws RecognitionException {
	  		
	  		AST statementListSP_AST_in = null;
	  		statementListSP_AST_in = (_t == ASTNULL) ? null : (AST)_t;
	  		
	  		if (param.getNewLabel() != null) {
	  			doLabel(param);
	  		}
	  		
	  		try {      // for error handling
	  			AST __t2442 = _t;
	  			AST tmp152_AST_in = (AST)_t;
	  			match(_t,STATEMENT_LIST);
	  			_t = _t.getFirstChild();
	  			{
	  			_loop2444:
	  			do {
	  				if (_t==null) _t=ASTNULL;
	  				if ((_t.getType()==LABEL)) {
	  					label(_t);
	  					_t = _retTree;
	  				}
	  				else if ((_tokenSet_0.member(_t.getType()))) {
	  					statement(_t);
	  					_t = _retTree;
	  				}
	  				else {
	  					break _loop2444;
	  				}
	  				
	  			} while (true);
	  			}
	  			_t = __t2442;
	  			_t = _t.getNextSibling();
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
	  	
	  	public final void stopinsertst(AST _t) throws RecognitionException {
	  		
	  		AST stopinsertst_AST_in = null;
	  		stopinsertst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
	  		
	  		// if level = 0 => STOP
	  		// other level => update stringbuffer
	  		ExprType type0 = new ExprType("null",0);
	  		
	  		// Insert mode is turned off before the children are walked, but only when closing the
	  		// outermost insert (depth 1) at a non-zero grammar level.
	  		if(analyser.getGrammarLevel() != 0 && depth == 1) {
	  			modeInsert = false;
	  		}
	  		
	  		try {      // for error handling
	  			AST __t2458 = _t;
	  			AST tmp153_AST_in = (AST)_t;
	  			match(_t,LITERAL_STOPINSERT);
	  			_t = _t.getFirstChild();
	  			// The node has four expression children; only the last one, the insert name, is
	  			// used below.
	  			ExprType type1 = expression(_t);
	  			_t = _retTree;
	  			ExprType type2 = expression(_t);
	  			_t = _retTree;
	  			ExprType type3 = expression(_t);
	  			_t = _retTree;
	  			ExprType type = expression(_t);
	  			_t = _retTree;
	  			_t = __t2458;
	  			_t = _t.getNextSibling();
	  			if( inputState.guessing==0 ) {
	  				
	  				// At grammar level 0 only a marker comment is written and the insert frame
	  				// popped; depth and buffers are not touched.
	  				if(analyser.getGrammarLevel() == 0) {
	  					println("//STOP $INSERT " + type);
	  					commonTreeWalker.pop();
	  					modeInsert = false;
	  					
	  				} else { 
	  					commonTreeWalker.pop();
	  					// Depth drops first because saveInsertTable[depth] holds the buffer that
	  					// was current before this insert opened.
	  					depth--;
	  					// A bad insert is pasted inline: the outer buffer gets an indented marker
	  					// comment followed by the captured text, and becomes current again.
	  					if (badInsert) {
	  						for (int i =0 ; i < indentation; i++) {
	  							saveInsertTable[depth].append(' ');
	  						}
	  						saveInsertTable[depth].append("// $INSERT " +  type.getStr() +  "\r\n");
	  						saveInsertTable[depth].append(sbCourant.toString());
	  						sbCourant = saveInsertTable[depth];//recupere le stringbuffer hors INSERT
	  						saveInsertTable[depth] = null;
	  						
	  					} else {
	  						// The first captured body for a name wins; later inserts with the same
	  						// name keep the stored text and only emit a call.
	  						if(!inserts.containsKey(type.getStr())) {
	  							inserts.put(type.getStr(),new StringBuffer(sbCourant.toString()));
	  						}
	  						sbCourant = saveInsertTable[depth];//recupere le stringbuffer hors INSERT
	  						saveInsertTable[depth] = null;
	  						// lineNumer is raised only while the INSERT_ call line is printed, so
	  						// that single line is handled as a numbered line.
	  						lineNumer = true;
	  						
	  						// Component builds get no call line; the captured body stays in
	  						// inserts only.
	  						if(!analyser.isComponent)println("INSERT_"+type+"();  // $INSERT "+type);
	  							
	  						lineNumer = false;
	  					}
	  					// The bad-insert flag is kept across nested inserts and cleared only once
	  					// the outermost one has closed.
	  					if (depth == 0) badInsert = false;
	  				}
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
	  	
	public final void precompiledef(AST _t) throws RecognitionException {
		
		AST precompiledef_AST_in = null;
		precompiledef_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType ch = new ExprType();
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IFDEF:
			{
				AST __t2461 = _t;
				AST tmp154_AST_in = (AST)_t;
				match(_t,IFDEF);
				_t = _t.getFirstChild();
				ch = identifier(_t);
				_t = _retTree;
		  		if( inputState.guessing==0 ) {
		  			// Only the _WIN32 symbol is translated, into a runtime check on
		  			// Constants.isWindows; any other symbol produces no output, and inDef stays
		  			// false.
		  			if (ch.getStr().equals("_WIN32")){
		  	  			println("// #ifdef WIN32");
		  	  			println("if(Constants.isWindows){");
		  	  			inDef = true;
		  				}
		  		}
				_t = __t2461;
				_t = _t.getNextSibling();
				break;
			}
			case IFNDEF:
			{
				AST __t2463 = _t;
				AST tmp155_AST_in = (AST)_t;
				match(_t,IFNDEF);
				_t = _t.getFirstChild();
				ch = identifier(_t);
				_t = _retTree;
		  		if( inputState.guessing==0 ) {
		  			if (ch.getStr().equals("_WIN32")){
		  	  			println("// #ifndef WIN32");
		  	  			println("if(!Constants.isWindows){");
		  	  			inDef = true;
		  				}
		  		}
				_t = __t2463;
				_t = _t.getNextSibling();
				break;
			}
			case DEFELSE:
			{
				AST __t2465 = _t;
				AST tmp156_AST_in = (AST)_t;
				match(_t,DEFELSE);
				_t = _t.getFirstChild();
				if( inputState.guessing==0 ) {
					// #else and #endif produce output only inside a translated _WIN32 block;
					// #endif also ends that block, so an unmatched #else or #endif prints nothing.
					if(inDef) {
							println("// #else of WIN32");
							println("}else{");
						
					}
				}
				_t = __t2465;
				_t = _t.getNextSibling();
				break;
			}
			case DEFENDIF:
			{
				AST __t2466 = _t;
				AST tmp157_AST_in = (AST)_t;
				match(_t,DEFENDIF);
				_t = _t.getFirstChild();
				if( inputState.guessing==0 ) {
					if(inDef) {
							println("// #endif of WIN32");
							println("}");
							inDef = false;
						
					}
				}
				_t = __t2466;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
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
	 * Walks an EQU list: each entry is an identifier followed by LIT (152) and an expression, or
	 * TO (96) and a real, integer, string or expression, optionally followed by comments.
	 */
	public final void equatest(AST _t) throws RecognitionException {
		
		AST equatest_AST_in = null;
		equatest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType ch = new ExprType("null",0);
		ExprType valeur = new ExprType("null",0);
		ExprType valeurlit = new ExprType("null",0);
		ExprType ch1 = new ExprType("null",0);
		ExprType ch2 = new ExprType("null",0);
		ExprType ch3 = new ExprType("null",0);
		
		String macro = "";
		String flp = "";
		
		try {      // for error handling
			AST __t2470 = _t;
			AST tmp162_AST_in = (AST)_t;
			match(_t,LITERAL_EQUATE);
			_t = _t.getFirstChild();
			{
			_loop2472:
			do {
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==IDENT) || (_t.getType()==ARRAY))) {
					ch = identifier(_t);
					_t = _retTree;
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_LIT:
					{
						AST tmp163_AST_in = (AST)_t;
						match(_t,LITERAL_LIT);
						_t = _t.getNextSibling();
						ch1 = expression(_t);
						_t = _retTree;
				  		if( inputState.guessing==0 ) {
							macro += "/* MACRO : "+ch.getStr() +" EQU LIT : " +ch1.getStr()+"*/ "; 
							
						}	
						break;
					}
					case LITERAL_TO:
					{
						AST tmp164_AST_in = (AST)_t;
						match(_t,LITERAL_TO);
						_t = _t.getNextSibling();
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case REAL:
						{
							ch2 = real(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	// In component builds a literal EQU becomes a static final field
				      		  	// stored in constants by name, so a later EQU with the same name
				      		  	// replaces the earlier one; inside an insert no field is made.
				      		  	if(analyser.isComponent) {
				      			  	if(!modeInsert) {
					      		  	  	String nameConstantVar = ch.getStr();
					      		  	  	// The null!=null?...: wrapper keeps the field from being a
					      		  	  	// compile-time constant expression, so javac will not
					      		  	  	// inline its value into other classes; for example, a
					      		  	  	// value of 5 gives "= null!=null?0: 5;".
					      		  	  	constants.put(nameConstantVar,"public static final PreciseDecimal "+nameConstantVar+" = null!=null?null: "+ ch2.getStr()+ ";"  );
				      				}
				      			} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +ch2.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						case EXPR:
						{
							ch3 = expression(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	if(analyser.isComponent) {
				      		  		// A component EQU whose value is an expression produces
				      		  		// neither a field nor a comment, and also drops any LIT
				      		  		// comment still pending in macro.
				      		  		macro = "";
				      		  	} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +ch3.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						case INTEGER:
						{
							valeur = integer(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	if(analyser.isComponent) {
				      			  	if(!modeInsert) {
					      		  	  	String nameConstantVar = ch.getStr();
					      		  	  	constants.put(nameConstantVar,"public static final int "+nameConstantVar+" = null!=null?0: "+ valeur.getStr()+ ";"  );
				      				}
				      			} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +valeur.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						case STRING:
						{
							valeurlit = string(_t);
							_t = _retTree;
				      		if( inputState.guessing==0 ) {
				      		  	if(analyser.isComponent) {
				      			  	if(!modeInsert) {
					      		  	  	String nameConstantVar = ch.getStr();
					      		  	  	// String-type EQUs pick the Java field type from the
					      		  	  	// literal's ExprType code: 8 gives IntAndKey, 10 gives
					      		  	  	// String[], and any other code gives String.
					      		  	  	if (valeurlit.getType() == TYPE_INT_AND_KEY) {
					      		  			constants.put(nameConstantVar,"public static final IntAndKey "+nameConstantVar+" = null!=null?null: "+ valeurlit.getStr()+ ";"  );
					      		  	  	} else if (valeurlit.getType() == TYPE_StringArray){
					      		  			constants.put(nameConstantVar,"public static final String[] "+nameConstantVar+" = null!=null?null: "+ valeurlit.getStr()+ ";"  );
					      		  	  	} else {
					      		  			constants.put(nameConstantVar,"public static final String "+nameConstantVar+" = null!=null?\"\": "+ valeurlit.getStr()+ ";"  );
					      		  		}
					      		  	  		
				      				}
				      			} else {
				      				macro += "/* MACRO : "+ch.getStr() +" EQU TO : " +valeurlit.getStr()+"*/ "; 
				      			}	
				      		}
							break;
						}
						default:
						{
							throw new NoViableAltException(_t);
						}
						}
						}
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
				   	// The pending macro comment is flushed after each entry, before its trailing
				   	// comments, so each EQU gets at most one comment line.
				   	if(inputState.guessing==0) {  
				   		if (macro.length() > 0) {
				   			println(macro);
				   			macro = "";
				   		}
				   	}	
					{
					_loop2475:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
							commentst(_t);
							_t = _retTree;
						}
						else {
							break _loop2475;
						}
						
					} while (true);
					}
				}
				else {
					break _loop2472;
				}
				
			} while (true);
			}
			_t = __t2470;
			_t = _t.getNextSibling();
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
	
	public final void commonst(AST _t) throws RecognitionException {
		
		AST commonst_AST_in = null;
		commonst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST ch = null;
		AST exp = null;
		ExprType res = new ExprType("null",0);
		String macro = "";
		
		
		int nb=0;
		// Used when the COMMON statement names no group between the delimiters (token 58).
		String  commonGroupOfPrimaryExpression = "DEFAULT";
		Vector dimen = new Vector();
		
		try {      // for error handling
			AST __t2493 = _t;
			AST tmp169_AST_in = (AST)_t;
			match(_t,LITERAL_COMMON);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case DIV:
			{
				AST tmp170_AST_in = (AST)_t;
				match(_t,DIV);
				_t = _t.getNextSibling();
				AST tmp171_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				primaryExpression(_t);
				_t = _retTree;
				AST tmp172_AST_in = (AST)_t;
				match(_t,DIV);
				_t = _t.getNextSibling();
	      		if( inputState.guessing==0 ) {
	      			// The group name is taken from the raw text of the primary expression node,
	      			// not from its translated form.
	      			commonGroupOfPrimaryExpression = tmp171_AST_in.getText();
 	      		}
				break;
			}
			case COMMENT_INLINE:
			case COMMENT:
			case IDENT:
			case ARRAY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			int _cnt2499=0;
			_loop2499:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				{
					ch = (_t==null) ? null : (AST)_t;
					match(_t,IDENT);
					_t = _t.getNextSibling();
		        	if(inputState.guessing==0) {  
									String nameVar = ch.getText();
									// Names missing from the variable table produce no output.
									if(analyser.getListVariable().getVariableTable().containsKey(nameVar)){
										String varName = BasicConvert.convertNameVar(nameVar);
										VariableData data = analyser.getListVariable().getVariableTable().get(nameVar);
										String strComment = "";
										// An already initialised common has its fetch code
										// commented out; otherwise the code is commented out only
										// if the variable is neither read nor written. Component
										// builds never comment it out, and never emit fetch code
										// either.
										if (data.getCommonInit()) {
											println("// already initialized");
											strComment = "//";
										} else {
											strComment = data.isUsed() || data.isWrite() ? "" : "//";
										}
										strComment = (analyser.isComponent ? "" : strComment ) ;
										if(!analyser.isComponent) {
											String getLine = varName + " = "
											+ "session.getCommonNamed(\"" + commonGroupOfPrimaryExpression + "\","	+ data.pos() + ", " + "\"" + nameVar + "\"" + ");";
											println(strComment + "if (" + varName + " == null) {");
											println(strComment + "   " + getLine);
											println(strComment + "}");
										}
										// Group and index are recorded even when no fetch code is
										// printed, so later code can locate the variable in the
										// named common.
										data.setCommonGroup(commonGroupOfPrimaryExpression);
										data.setCommonIdx(data.pos());
									}
							}
					break;
				}
				case ARRAY:
				{
					AST __t2500 = _t;
					exp = (_t==ASTNULL) ? null : (AST)_t;
					match(_t,ARRAY);
					_t = _t.getFirstChild();
			        	if(inputState.guessing==0) {  
				        	// The dimension list is reset for each dimensioned variable but kept
				        	// in guessing mode, where it is also never filled.
				        	dimen.removeAllElements();
			        	}
				        nb=0;
				        
					{
					_loop2502:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==EXPR)) {
							res = expression(_t);
							_t = _retTree;
				        	if(inputState.guessing==0) {  
				        		dimen.addElement(res.getStr());
				            }
							nb++;
						}
						else {
							break _loop2502;
						}
						
					} while (true);
					}
					// A dimensioned common needs at least one dimension expression.
					if ( !(nb>=1) ) throw new NoViableAltException(_t);
					_t = __t2500;
					_t = _t.getNextSibling();
			        	if(inputState.guessing==0) {  
			        		String nameVar = exp.getText();
			        		VariableData data = analyser.getListVariable().getVariableTable().get(nameVar);
			        		if(data != null) {
			        			String varName = BasicConvert.convertNameVar(nameVar);
								StringBuffer macro1 = new StringBuffer("");
								macro1.append("DIM(").append(varName);
								for (int i = 0;i<dimen.size();i++) {
									macro1.append(", ");
									String dim = (String)dimen.elementAt(i);
									// In component builds a dimension that is not an integer
									// literal is replaced by 500, so DIM always receives a number.
									if (analyser.isComponent) {
										try{
											int xx = Integer.parseInt(dim);
										}catch(NumberFormatException e) {
											dim = "500";
										}
									}
									macro1.append(dim);
								}
								macro1.append(" )");
								String strComment = "";
								// an already initialized common that is used gets fetched and dimensioned unconditionally
								boolean alreadyUsed = false;
								if (data.getCommonInit()) {
									if (data.isUsed()) {
										alreadyUsed = true;
									}
									println("// already initialized");
									strComment = "//";
								} else {
									strComment = data.isUsed() || data.isWrite() ? "" : "//";
								}
								String macro1String = macro1.toString();
								data.commonInitString = macro1String;
								data.setCommonGroup(commonGroupOfPrimaryExpression);
								data.setCommonIdx(data.pos());
								if(!analyser.isComponent) {
									String getLine = varName + " = "
									+ "session.getCommonNamed(\"" + commonGroupOfPrimaryExpression + "\","	+ data.pos() + ","+ varName + ", \"" + nameVar+ "\");";
									// A common that is already initialised but used is always
									// fetched and re-dimensioned; _commonWasNull records whether
									// this fetch created it, so only a freshly created array has
									// its init flag cleared.
									if (alreadyUsed) {
										println("if (" + varName + " == null) {");
										println("    " + getLine);
										println("    _commonWasNull = true;");
										println("}");
										println(macro1String + ";");
										println("");
										println("if (_commonWasNull) {");
										println("    " + varName + ".setNeedCommonInit(false);");
										println("    _commonWasNull = false; // Reset for next one");
										println("}");
									} else {
										println(strComment + "if (" + varName + " == null) {");
										println(strComment + "    " + getLine);
										// Otherwise the DIM runs only on a freshly fetched common
										// that still asks for initialisation.
										println(strComment + "    if (" + varName + ".getNeedCommonInit()) " +  macro1String + ";");
										println(strComment + "    " + varName + ".setNeedCommonInit(false);");
										println(strComment + "}");
									}
								}
			        		}
			            	}
					break;
				}
				case COMMENT_INLINE:
				case COMMENT:
				{
					commentinst(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					// The loop needs at least one variable or comment; after that, any other token
					// ends it.
					if ( _cnt2499>=1 ) { break _loop2499; } else {throw new NoViableAltException(_t);}
				}
				}
				_cnt2499++;
			} while (true);
			}
			_t = __t2493;
			_t = _t.getNextSibling();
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
	
	public final void defcest(AST _t) throws RecognitionException {
		
		AST defcest_AST_in = null;
		defcest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST ch = null;
		ExprType result = null;
		
		int nb=0;

		
		try {      // for error handling
			AST __t2521 = _t;
			AST tmp224_AST_in = (AST)_t;
			match(_t,LITERAL_DEFCE);
			_t = _t.getFirstChild();
			AST tmp225_AST_in = (AST)_t;
			match(_t,IDENT);
			ch = (AST)_t;
			_t = _t.getNextSibling();
			{
			_loop2524:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==EXPR)) {
					result = expression(_t);
					_t = _retTree;
			    	if(inputState.guessing==0) {  
		        		nb++;
		           	}
				}
				else {
					break _loop2524;
				}
				
			} while (true);
			}
			_t = __t2521;
			_t = _t.getNextSibling();
			if( inputState.guessing==0 ) {
				// The arguments field is printed as is; the expressions walked above are only
				// counted and are never added to it.
				println("// DEFCE "+ch.getText()+"("+arguments+")");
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
	
	public final void defcst(AST _t) throws RecognitionException {
		
		AST defcst_AST_in = null;
		defcst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST ch1 = null;
		AST ch2 = null;
		ExprType result = null;
		
		int nb = 0;

		
		try {      // for error handling
			AST __t2528 = _t;
			AST tmp231_AST_in = (AST)_t;
			match(_t,LITERAL_DEFC);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			{
				ch1 = (AST)_t;
				match(_t,IDENT);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ch2 = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{
			_loop2532:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==EXPR)) {
					result = expression(_t);
					_t = _retTree;
			    	if(inputState.guessing==0) {  
						nb++;
			        }
				}
				else {
					break _loop2532;
				}
				
			} while (true);
			}
			_t = __t2528;
			_t = _t.getNextSibling();
			if( inputState.guessing==0 ) {
								
				// The first identifier is the return type; with none, void is printed. The default
				// branch above rejects a missing type, though, so the void line is only reached if
				// ch1 stays null some other way.
				if (ch1 == null)
					println("// DEFC void "+ ch2.getText()+ "("+arguments+")");
				else
					println("// DEFC "+ ch1.getText()+ " " + ch2.getText()+ "("+arguments+")");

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

// deffunst: function name followed by its parameter names, emitted as a comment line
//
	public final void deffunst(AST _t) throws RecognitionException {

		AST deffunst_AST_in = (_t == ASTNULL) ? null : _t;
		AST name = null;

		// Counted but never read; the parameter list in text is what gets used.
		int pcount = 0;
		String text = "";

		try { // for error handling
			AST __t25 = _t;
			AST tmp15_AST_in = (AST) _t;
			match(_t, LITERAL_DEFFUN);
			_t = _t.getFirstChild();
			name = (AST) _t;
			match(_t, IDENT);
			_t = _t.getNextSibling();
			{
				_loop28: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == IDENT)) {
						AST param = (AST) _t;
						match(_t, IDENT);
						_t = _t.getNextSibling();
						// While inputState.guessing is nonzero the parser is only probing an
						// alternative, so side effects such as building text or printing are
						// skipped.
						if (0 == inputState.guessing) {
							pcount++;
							if (text.length() > 0)
								text = text + ", ";
							text = text + param.getText();
						}
					} else {
						break _loop28;
					}

				} while (true);
			}
			// Restores the subtree root and steps past it, so the caller resumes after the whole
			// declaration rather than inside its children.
			_t = __t25;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				// Example: name F with parameters A and B prints "// DEFFUN F(A, B)"; with no
				// parameters it prints "// DEFFUN F()".
				this.println("// DEFFUN " + name.getText() + "(" + text + ")");
			}
		} catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the walker skips one sibling to recover;
			// during guessing it is rethrown so the probe fails.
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
	}

// publicaliasst: registers the alias target of a public function signature (components only)
//
	public final void publicaliasst(AST _t) throws RecognitionException {

		AST publicaliasst_AST_in = (_t == ASTNULL) ? null : _t;
		AST name = null;
		AST index = null;
		AST prefix = null;
		AST target = null;
		AST ignore = null;

		// Non-component programs return before matching anything, so _retTree is left untouched
		// for this call.
		if (!analyser.isComponent)
			return;

		int pcount = 0;
		String fqname;
		String text = "";
		boolean needgt = false;
		String indexname;

		try { // for error handling
			AST __t204 = _t;
			AST tmp59_AST_in = (AST) _t;
			match(_t, LITERAL_PUBLIC_ALIAS);
			_t = _t.getFirstChild();
			name = (AST) _t;
			match(_t, IDENT);
			_t = _t.getNextSibling();
			fqname = name.getText();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LBRACK: {
				AST tmp60_AST_in = (AST) _t;
				match(_t, LBRACK);
				_t = _t.getNextSibling();
				index = (AST) _t;
				match(_t, STRING);
				_t = _t.getNextSibling();
				AST tmp61_AST_in = (AST) _t;
				match(_t, RBRACK);
				_t = _t.getNextSibling();
				// The optional bracketed index becomes part of the alias key, e.g. index 2 gives
				// "[2]".
				indexname = "[" + index.getText() + "]";
				break;
			}
			case POINTTO:
			case LT:
			case IDENT:
			case STRING: {
				indexname = "";
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			{
				_loop211: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == LT) || (_t.getType() == IDENT) || (_t.getType() == STRING)) {
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LT: {
							match(_t, LT);
							_t = _t.getNextSibling();
							// A token of type 61 marks the next identifier parameter; a "<" is put
							// before that identifier only, not before a quoted parameter.
							needgt = true;
							break;
						}
						case IDENT:
						case STRING: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case IDENT: {
							AST param = (AST) _t;
							match(_t, IDENT);
							_t = _t.getNextSibling();
							if (0 == inputState.guessing) {
								pcount++;
								if (text.length() > 0)
									text = text + ", ";
								if (needgt) {
									text = text + "<";
									needgt = false;
								}
								text = text + param.getText();
							}
							break;
						}
						case STRING: {
							AST param = (AST) _t;
							match(_t, STRING);
							_t = _t.getNextSibling();
							if (0 == inputState.guessing) {
								pcount++;
								if (text.length() > 0)
									text = text + ", ";
								// Type 72 parameters are quoted in the key, so a literal and an
								// identifier with the same text give different keys.
								text = text + "\"" + param.getText() + "\"";
							}
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case GT: {
							AST tmp63_AST_in = (AST) _t;
							match(_t, GT);
							_t = _t.getNextSibling();
							if (0 == inputState.guessing) {
								// A closing ">" is added on its own, independent of needgt, so the
								// brackets in the key are balanced only if the input pairs them.
								text = text + ">";
							}
							break;
						}
						case POINTTO:
						case LT:
						case IDENT:
						case STRING: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					} else {
						break _loop211;
					}

				} while (true);
			}
			AST tmp66_AST_in = (AST) _t;
			match(_t, POINTTO);
			_t = _t.getNextSibling();
			if (_t == null) {
				_t = ASTNULL;
			}
			// After the type 50 token the target is either absent, an optional prefix plus
			// identifier, type 53, or type 54 which records "{ignore}".
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			case JAVA:
			case IDENT: {
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case JAVA: {
					prefix = (AST) _t;
					match(_t, JAVA);
					_t = _t.getNextSibling();
					break;
				}
				case IDENT: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
				target = (AST) _t;
				match(_t, IDENT);
				_t = _t.getNextSibling();
				break;
			}
			case UNSPECIFIED: {
				AST tmp67_AST_in = (AST) _t;
				match(_t, UNSPECIFIED);
				_t = _t.getNextSibling();
				break;
			}
			case IGNORE: {
				ignore = (AST) _t;
				match(_t, IGNORE);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t204;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				// Key is name, index and parameters, e.g. F[1](A, "x"); the value is prefix plus
				// target, or "{ignore}" or "{unspecified}". A repeated signature overwrites the
				// earlier entry.
				analyser.interfaceFunctionAliases.put(fqname + indexname + "(" + text + ")",
						((prefix != null) ? prefix.getText() : "")
								+ ((target != null) ? target.getText() : (ignore != null) ? "{ignore}" : "{unspecified}"));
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
	}

// publicinterfacest: registers a public interface signature (components only)
//
	public final void publicinterfacest(AST _t) throws RecognitionException {

		if (!analyser.isComponent)
			return;

		int pcount = 0;
		String fqname;
		String text = "";

		try { // for error handling
			AST __t213 = _t;
			AST tmp69_AST_in = (AST) _t;
			match(_t, LITERAL_PUBLIC_INTERFACE);
			_t = _t.getFirstChild();
			AST name = (AST) _t;
			match(_t, IDENT);
			_t = _t.getNextSibling();
			fqname = name.getText();
			{
				_loop216: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == IDENT)) {
						AST param = (AST) _t;
						match(_t, IDENT);
						_t = _t.getNextSibling();
						if (0 == inputState.guessing) {
							pcount++;
							if (text.length() > 0)
								text = text + ", ";
							text = text + param.getText();
						}
					} else {
						break _loop216;
					}

				} while (true);
			}
			_t = __t213;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				// Interface signatures share the alias map, marked with "***interface***"; a later
				// alias with the same key replaces this marker and the reverse.
				analyser.interfaceFunctionAliases.put(fqname + "(" + text + ")", "***interface***");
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
	}

// publicpropertyst: emits the accessor methods of a public property backed by a COMMON variable (components only)
//
	public final void publicpropertyst(AST _t) throws RecognitionException {

		if (!analyser.isComponent)
			return;

		try { // for error handling
			AST __t243 = _t;
			AST tmp76_AST_in = (AST) _t;
			match(_t, LITERAL_PUBLIC_PROPERTY);
			_t = _t.getFirstChild();
			AST propertyAction = (AST) _t;
			match(_t, RO_RW);
			_t = _t.getNextSibling();
			AST propertyName = (AST) _t;
			match(_t, IDENT);
			_t = _t.getNextSibling();
			AST tmp79_AST_in = (AST) _t;
			match(_t, POINTTO);
			_t = _t.getNextSibling();
			AST propertyVar = (AST) _t;
			match(_t, IDENT);
			_t = _t.getNextSibling();
			AST tmp77_AST_in = (AST) _t;
			match(_t, LBRACK);
			_t = _t.getNextSibling();
			AST indexes = (AST) _t;
			match(_t, INTEGER);
			_t = _t.getNextSibling();
			AST tmp78_AST_in = (AST) _t;
			match(_t, RBRACK);
			_t = _t.getNextSibling();
			// All children are matched before any output, so a malformed property throws before
			// any accessor text is printed.
			_t = __t243;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				String varname = propertyVar.getText();
				VariableData vd = analyser.getListVariable().getVariableTable().get(varname);
				// An unknown backing variable produces no output and no error.
				if (vd != null) {
					String jvar = BasicConvert.convertNameVar(varname);
					vd.setRead();
					this.println("// xxxx " + indexes);

					// The index count must be a decimal integer; otherwise NumberFormatException
					// escapes, since only RecognitionException is caught.
					int i = Integer.parseInt(indexes.getText());
					StringBuilder idx1 = new StringBuilder();
					StringBuilder idx2 = new StringBuilder();
					StringBuilder idx3 = new StringBuilder();
					StringBuilder idx4 = new StringBuilder();
					// For i = 2: idx1 "Object idx1, Object idx2", idx2 "idx1, idx2", idx3
					// ".aGet(new int[]{jVarFactory.get(idx1).toInt(),
					// jVarFactory.get(idx2).toInt()})". For i = 1 the single argument is named
					// idx. For i = 0 all stay empty and the accessors use the whole variable.
					if (i > 0) {
						int j;
						idx4.append("new int[]{");
						if (i > 1) {
							for (j = 1; j <= i; j++) {
								if (j > 1) {
									idx1.append(", ");
									idx4.append(", ");
									idx2.append(", ");
								}
								idx1.append("Object idx").append(j);
								idx2.append("idx").append(j);
								idx4.append("jVarFactory.get(idx").append(j).append(").toInt()");
							}
							idx4.append("}");
						} else {
							idx1.append("Object idx");
							idx2.append("idx");
							idx4.append("jVarFactory.get(idx).toInt()}");
						}
						idx3.append(".aGet(").append(idx4).append(")");
					}
					String pn = analyser.progName;
					// Drops the "component." prefix (10 characters) so usage logging gets the bare
					// program name.
					if (pn.startsWith("component.")) {
						pn = pn.substring(10);
					}
					if (!hsInitProperties.contains(propertyName.getText())) {
						hsInitProperties.add(propertyName.getText());
						this.println("public jVar initPtr" + propertyName.getText() + "() {");
						this.println("   if (" + jvar + " == null) {");
						// Array variables pass their current reference as an extra argument to
						// getCommonNamed; scalars do not.
						if (vd.isArray()) {
							this.println("      " + jvar + " = this.session.getCommonNamed(\"" + vd.getCommonGroup()
									+ "\"," + vd.getCommonIdx() + "," + jvar + ", \"" + varname + "\");");

						} else {
							this.println("      " + jvar + " = this.session.getCommonNamed(\"" + vd.getCommonGroup()
									+ "\"," + vd.getCommonIdx() + ", \"" + varname + "\");");
						}
						// The common init code runs only while the variable still needs init, and
						// the flag is then cleared so it runs once.
						if (vd.commonInitString != null) {
							this.println("      if (" + jvar + ".getNeedCommonInit()) " + vd.commonInitString + ";");
							this.println("      " + jvar + ".setNeedCommonInit(false);");
						}
						this.println("   }");
						this.println("   return (jVar)" + jvar + ";");
						this.println("}");
					}

					if (propertyAction.getText().equals("{r}")) {
						// The backing field is declared only the first time addPropertyVar accepts
						// this name, so read and write accessors don't declare it twice.
						if (analyser.addPropertyVar(jvar)) {
							this.println("private jVar " + jvar + " = null;");
						}
						this.println("public jVar get" + propertyName.getText() + "(" + idx1.toString() + ") {");
						this.println("  if (jRunTime.logComponentUsageEnabled(this.session)){");
						this.println("       jRunTime.logComponentUsage(this.session, \"" + pn
								+ "\", \"COMMON\", \"get" + propertyName.getText() + "\", \"" + vd.getCommonGroup()
								+ "\");");
						this.println("  }");
						this.println("   if (" + jvar + " == null) {");
						this.println("       initPtr" + propertyName.getText() + "();");
						this.println("   }");
						// The getter returns a clone, so callers cannot change the COMMON value
						// through the returned jVar.
						this.println("  return (jVar)" + jvar + idx3.toString() + ".clone();");
						this.println("}");
						// Whole-array accessors are generated only for dimensioned properties (i >
						// 0).
						if (i > 0) {
							this.println("public jVar getDynArrayFrom" + propertyName.getText() + "() {");
							this.println("      if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("         jRunTime.logComponentUsage(this.session, \"" + pn
									+ "\", \"COMMON\", \"getDynArrayFrom" + propertyName.getText() + "\", \""
									+ vd.getCommonGroup() + "\");");
							this.println("      }");
							this.println("   if (" + jvar + " == null) {");
							this.println("       initPtr" + propertyName.getText() + "();");
							this.println("   }");
							this.println("   if (session.getUnitTestRecorder() != null) {");
							this.println("   \tsession.getUnitTestRecorder().setCommonUsed(\"" + vd.getCommonGroup()
									+ "\", " + vd.getCommonIdx() + ");");

							this.println("   \tsession.getUnitTestRecorder().propertyGet(\"" + pn + "\", \""
									+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\", "
									+ vd.getCommonIdx() + ");");
							this.println("   }");
							this.println("jVar __ret__ = jVarFactory.get();");
							this.println("   MATBUILD(__ret__," + jvar + ", null, null, null);");
							this.println("   return __ret__;");

							this.println("}");
						}
					}
					if (propertyAction.getText().equals("{w}")) {
						if (analyser.addPropertyVar(jvar)) {
							this.println("private jVar " + jvar + " = null;");
						}
						// Marks the COMMON variable as written so the analyser treats it as
						// modified, alongside the earlier setRead.
						vd.setWrite();
						// With no indexes the setter takes only the value; otherwise the index
						// parameters come first.
						if (idx1.toString().length() > 0) {
							this.println("public jVar set" + propertyName.getText() + "(" + idx1.toString()
									+ ", Object value) {");
						} else {
							this.println("public jVar set" + propertyName.getText() + "(Object value) {");
						}
						this.println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
						this.println("        jRunTime.logComponentUsage(this.session, \"" + pn + "\", \"COMMON\", \"set"
								+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\");");
						this.println("    }");
						this.println("    if (" + jvar + " == null) {");
						this.println("        initPtr" + propertyName.getText() + "();");
						this.println("    }");
						// Writes through the element selected by idx3, or the whole variable when
						// there are no indexes; the setter always returns null.
						this.println("    " + jvar + idx3.toString() + ".set(value, null);");
						this.println("    return null;");
						this.println("}");
						if (i > 0) {
							this.println("public jVar clear" + propertyName.getText() + "() {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("       jRunTime.logComponentUsage(this.session, \"" + pn
									+ "\", \"COMMON\", \"clear" + propertyName.getText() + "\", \"" + vd.getCommonGroup()
									+ "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							this.println("    MAT(" + jvar + ", \"\");");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar setDynArrayTo" + propertyName.getText() + "(Object value) {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"setDynArrayTo"
									+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							// Parses the incoming value into the array split on field marks
							// (jAtVariable.FM).
							this.println("    MATPARSE(" + jvar + ", null, null, value, jAtVariable.FM, null);");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar reDim" + propertyName.getText() + "(" + idx1.toString() + ") {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"reDim"
									+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							// Redimensions the backing array with the new sizes passed as the
							// index parameters.
							this.println("    DIM(" + jvar + ", " + idx2.toString() + ");");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar copy" + propertyName.getText() + "To(Object value) {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"copy"
									+ propertyName.getText() + "To\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							this.println("    MAT(value, " + jvar + ");");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar copy" + propertyName.getText() + "From(Object value) {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"copy"
									+ propertyName.getText() + "From\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							this.println("    MAT(" + jvar + ", value);");
							this.println("    return null;");
							this.println("}");
						}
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
	}

	/**
 * Generates the Java source of table accessor methods (read, write, delete, exists and their
 * variants) for a component table.
 */

	/**
	 * Walks one table declaration subtree and, outside guessing mode, prints the Java source of
	 * its accessor methods. It always emits the table, Read, Write, Delete, ReadU and Exists
	 * accessors; ReadUnique is emitted only when the optional second name is present, and
	 * CacheRead plus every Nau, Arc and His variant only when it is absent.
	 */
	public final  void publictablest(AST _t) throws RecognitionException  {
		
		// Input root, kept in the generated-walker style. It is not read again in this method.
		AST publictablest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST d = null;
		AST commonname = null;
		AST f = null;
		
		AST sFileName = null;
		String file = "";
		AST sTableName = null;
		
		while (!analyser.isComponent) return;
		
		int bFirstToken = 0;
		String sTemp = "";
		
		
		try {      // for error handling
			AST __t120 = _t;
			d = _t==ASTNULL ? null:(AST)_t;
			match(_t,LITERAL_PUBLIC_TABLE);
			_t = _t.getFirstChild();
			sTableName = _t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			// The node after the table name is matched but not used for output.
			f = _t==ASTNULL ? null : (AST)_t;
			match(_t,POINTTO);
			_t = _t.getNextSibling();
			// A missing sibling is replaced by ASTNULL so the switch can read a type, and the
			// default branch then reports it as no viable alternative instead of failing on null.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The optional name is consumed only when it is present. Its presence alone decides
			// which accessor groups are generated below.
			case SESSIONTABLE:
			{
				commonname = _t;
				match(_t,SESSIONTABLE);
				_t = _t.getNextSibling();
				break;
			}
			// With no optional name, the node here is already the file name, so nothing is
			// consumed and the match after the switch takes it.
			case IDENT:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			// The file name must follow, whichever branch of the switch was taken. Its text is the
			// base of every file argument in the generated code.
			sFileName = _t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			// Restores the saved root and steps to its sibling, so the walk resumes after the
			// whole declaration whatever was consumed inside it.
			_t = __t120;
			_t = _t.getNextSibling();
			
			
			
			// Output is printed only when guessing is zero. During a syntactic-predicate trial the
			// tree is matched but nothing is printed, so a trial cannot leave partial methods in
			// the output.
			if (inputState.guessing==0) {
			
			  // The accessors below CALL the host's F.READ, F.WRITE, OPF ... routines.
			  if (!analyser.IORoutinesAdded()) {
			    analyser.addIORoutinesInCallTable();
			  }
			  file = sFileName.getText();
			  // Only a leading "F." is removed: "F.CUSTOMER" becomes "CUSTOMER". Every generated
			  // call adds "F." back, so both spellings of the name reach the runtime as
			  // "F.CUSTOMER".
			  if (file.startsWith("F.")) file = file.substring(2);
			
			  // This accessor and the _Read accessor have identical bodies apart from the method
			  // name, and both log the operation as "Read".
			  println("public jVar table" + sTableName.getText() + "(Object recordId, Object error) {");
			  println("    jVar jvRecord = jVarFactory.get();");
			  println("    jVar jvFilePtr = jVarFactory.get();");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  // The usage log names the program without a leading "component.". For example,
			  // "component.ACME.SERVICE" is logged as "ACME.SERVICE"; other names are logged
			  // unchanged.
			  sTemp = analyser.progName;
			  if (sTemp.startsWith("component."))
			    sTemp = sTemp.substring(10);
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Read\", \"" + file + "\");");
			  println("    }");
			  // In every generated accessor, unit-test sessions call the stub found under the
			  // routine name instead of the routine's INSTANCE. Both branches pass the same
			  // arguments, so a stub must accept the same signature as the routine it replaces.
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    } else {");
			  println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  println("public jVar " + sTableName.getText() + "_Read(Object recordId, Object error) {");
			  println("    jVar jvRecord = jVarFactory.get();");
			  println("    jVar jvFilePtr = jVarFactory.get();");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Read\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    } else {");
			  println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  if (commonname != null)
			  {
			    // Takes an extra retry argument that is passed through to the routine unchanged.
			    // It is emitted only for tables with the optional name.
			    println("public jVar " + sTableName.getText() + "_ReadUnique(Object recordId, Object error, Object retry) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUnique\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READ.UNIQUE\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READ_UNIQUE_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    // Unlike the other read accessors, this one creates no file pointer and passes
			    // only the id, the record and the error to the cache routine.
			    println("public jVar " + sTableName.getText() + "_CacheRead(Object recordId, Object error) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"CacheRead\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"CACHE.READ\").invoke(\"F." + file + "\", jvRecordId, jvRecord, error);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        CACHE_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, error);");
			    println("        return jvRecord;");
			    println("    }");	
			    println("}");
			    
			    println("");
			  }
			  
			  // Write and Delete accessors always return null. Any outcome reaches the caller only
			  // through whatever the routine does with its arguments.
			  println("public jVar " + sTableName.getText() + "_Write(Object recordId, Object record) {");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Write\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "\", jvRecordId, record);");
			  println("        return null;");
			  println("    } else {");
			  println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, record);");
			  println("        return null;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  println("public jVar " + sTableName.getText() + "_Delete(Object recordId) {");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Delete\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "\", jvRecordId);");
			  println("        return null;");
			  println("    } else {");
			  println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId);");
			  println("        return null;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  println("public jVar " + sTableName.getText() + "_ReadU(Object recordId, Object error, Object retry) {");
			  println("    jVar jvRecord = jVarFactory.get();");
			  println("    jVar jvFilePtr = jVarFactory.get();");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadU\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			  println("        return jvRecord;");
			  println("    } else {");
			  println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			  println("        return jvRecord;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  // Exists passes one string: the file name, then the runtime value sFM, then
			  // "NO.FATAL.ERROR". The result comes back in jvRet. sFM is not defined here, so the
			  // class receiving this source must provide it.
			  println("public jVar " + sTableName.getText() + "_Exists() {");
			  println("    jVar jvRet = jVarFactory.get();");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Exists\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			  println("        return jvRet;");
			  println("    } else {");
			  println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			  println("        return jvRet;");	    
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  if (commonname == null)
			  {
				  // The Nau accessors call the same routines as the plain ones but add "$NAU" to
				  // the file name, for example "F.CUSTOMER$NAU". The log still records the
				  // unsuffixed name, and the operation name tells the variants apart.
				  println("public jVar " + sTableName.getText() + "_ReadNau(Object recordId, Object error) {");
				  println("    jVar jvRecord = jVarFactory.get();");
				  println("    jVar jvFilePtr = jVarFactory.get();");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");  
				  println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error);");
				  println("        return jvRecord;");
				  println("    } else {");
				  println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error);");
				  println("        return jvRecord;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_WriteNau(Object recordId, Object record) {");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"WriteNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");  
				  println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "$NAU\", jvRecordId, record);");
				  println("        return null;");
				  println("    } else {");
				  println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId, record);");
				  println("        return null;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  	  
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_DeleteNau(Object recordId) {");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"DeleteNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");
				  println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "$NAU\", jvRecordId);");
				  println("        return null;");
				  println("    } else {");
				  println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId);");
				  println("        return null;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_ReadUNau(Object recordId, Object error, Object retry) {");
				  println("    jVar jvRecord = jVarFactory.get();");
				  println("    jVar jvFilePtr = jVarFactory.get();");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");  
				  println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
				  println("        return jvRecord;");
				  println("    } else {");
				  println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
				  println("        return jvRecord;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_ExistsNau() {");
				  println("    jVar jvRet = jVarFactory.get();");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ExistsNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");
				  println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "$NAU\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
				  println("        return jvRet;");
				  println("    } else {");
				  println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
				  println("        return jvRet;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  
			  if (commonname == null)
			  {			  
			    // The Arc accessors follow the Nau pattern with a "$ARC" suffix.
			    println("public jVar " + sTableName.getText() + "_ReadArc(Object recordId, Object error) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_WriteArc(Object recordId, Object record) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"WriteArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "$ARC\", jvRecordId, record);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId, record);");
			    println("        return null;");
			    println("    }");	    
			    println("}");
			    
			    println("");
			  }		
			    
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_DeleteArc(Object recordId) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"DeleteArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "$ARC\", jvRecordId);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId);");
			    println("        return null;");
			    println("    }");	    
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ReadUArc(Object recordId, Object error, Object retry) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ExistsArc() {");
			    println("    jVar jvRet = jVarFactory.get();");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ExistsArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");
			    println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "$ARC\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    } else {");
			    println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    // The His accessors follow the Nau pattern with a "$HIS" suffix.
			    println("public jVar " + sTableName.getText() + "_ReadHis(Object recordId, Object error) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_WriteHis(Object recordId, Object record) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"WriteHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "$HIS\", jvRecordId, record);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId, record);");
			    println("        return null;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {		    
			    println("public jVar " + sTableName.getText() + "_DeleteHis(Object recordId) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"DeleteHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "$HIS\", jvRecordId);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId);");
			    println("        return null;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ReadUHis(Object recordId, Object error, Object retry) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ExistsHis() {");
			    println("    jVar jvRet = jVarFactory.get();");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ExistsHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");
			    println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "$HIS\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    } else {");
			    println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the walk continues after the current
			// node, so one bad declaration does not stop the rest. Inside guessing, the exception
			// is rethrown so the predicate fails and another alternative can be tried.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		// Hands the position after the declaration, or after the error node, back to the calling
		// rule.
		_retTree = _t;
	}
	
	/**
	 * ABORT statement: prints each message expression in order, then emits ABORT() after the
	 * trailing comments have been consumed.
	 */
	public final void abortst(AST _t) throws RecognitionException {
		
		AST abortst_AST_in = (AST)_t;
		AST a = null;
		ExprType e = new ExprType();
		
		try {      // for error handling
			AST __t5 = _t;
			a = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_ABORT);
			_t = _t.getFirstChild();
			{
			_loop7:
			do {
				// The tree may end with no further sibling. Using ASTNULL instead of null lets
				// getType() be called and the loop stop cleanly.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==EXPR)) {
					e=expression(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						println("PRINT(0, " + e.getStr() + ", true);");
					}
				}
				else {
					break _loop7;
				}
				
			} while (true);
			}
			{
			_loop9:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentinst(_t);
					_t = _retTree;
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			// Go back to the statement root and step to its sibling, so the caller continues after
			// the whole ABORT subtree whatever the children consumed.
			_t = __t5;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println( "ABORT();" );
			}
		}
		catch (RecognitionException ex) {
			// Only real parsing reports and skips a bad node. During a syntactic predicate the
			// exception must go up so the guess fails.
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
	 * $INSERT statement. At grammar level 0 the inserted code is written inline between START
	 * markers. At higher levels the current buffer is pushed and a fresh one is started, so the
	 * inserted code can be collected on its own.
	 */
	public final void startinsertst(AST _t) throws RecognitionException {
		
		AST startinsertst_AST_in = (AST)_t;
		AST i = null;
		
		/* AT GRAMMAR LEVEL 0 THE INSERTED FILE IS WRITTEN INLINE;          */
		/* AT HIGHER LEVELS ITS CODE IS COLLECTED IN A SEPARATE BUFFER      */
		
		ExprType file = new ExprType("null",0);
		ExprType dir = new ExprType("null",0);
		
		if (analyser.getGrammarLevel()!=0)
		{
			// badInsert is reset only on the outermost insert, so a flag set by a nested insert
			// stays set until the next top-level one.
			if (depth==0)
				analyser.badInsert=false;
			// The swap happens before matching, so even a subtree that fails to parse leaves the
			// buffer pushed. The matching restore has to happen elsewhere for every insert.
			saveInsertTable[depth++]=sbCourant;
			sbCourant=new StringBuffer();
			modeInsert=true;
		}	
		
		
		try {      // for error handling
			AST __t35 = _t;
			i = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_STARTINSERT);
			_t = _t.getFirstChild();
			file=string(_t);
			_t = _retTree;
			dir=expression(_t);
			_t = _retTree;
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel()==0){
					/* ONLY ONE BLOC JAVA */
					println("//START $INSERT "+((BasicAST)i).getFile());
					// The real file name is pushed at both levels, so names reported later refer
					// to the inserted file rather than the includer.
					commonTreeWalker.pushRealFileName(((BasicAST)i).getFile());
					modeInsert=true;
				}
				else
				{
					// save the file name inserted 
					commonTreeWalker.pushRealFileName(((BasicAST)i).getFile());
					
				}	
	
			}
			_t = __t35;
			_t = _t.getNextSibling();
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
	 * Assignment subtree with one or more targets. This walk only consumes the nodes and never
	 * prints anything.
	 */
	public final void assignst(AST _t) throws RecognitionException {
		
		AST assignst_AST_in = (AST)_t;
		AST e = null;
		
		ExprType what = new ExprType("null",0);
		ExprType index = new ExprType("null",0);
		ExprType msg1 = new ExprType("null",0);
		ExprType iv = new ExprType("null",0);
		ExprType dv = new ExprType("null",0);
		ExprType av = new ExprType("null",0);
		
		
		
		try {      // for error handling
			AST __t44 = _t;
			e = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_ASSIGN);
			_t = _t.getFirstChild();
			{
			int _cnt46=0;
			_loop46:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					{
					// Syntactic predicate: try the dynamic-array form (type 76 wrapping 43 with
					// three expressions) with guessing raised. If it matches, it is parsed again
					// for real. Otherwise the plain expr/expr form is used.
					boolean synPredMatched52 = false;
					if (((_t.getType()==EXPR))) {
						AST __t52 = _t;
						synPredMatched52 = true;
						inputState.guessing++;
						try {
							{
							{
							AST tmp3_AST = null;
							tmp3_AST = _t==ASTNULL ? null :(AST)_t;
							match(_t,EXPR);
							_t = _t.getFirstChild();
							AST tmp4_AST = null;
							tmp4_AST = _t==ASTNULL ? null :(AST)_t;
							match(_t,LBRACK);
							_t = _t.getFirstChild();
							av=expressionRW(_t);
							_t = _retTree;
							iv=expression(_t);
							_t = _retTree;
							dv=expression(_t);
							_t = _retTree;
							_t = __t52;
							_t = _t.getNextSibling();
							}
							}
						}
						catch (RecognitionException ex) {
							synPredMatched52 = false;
						}
						// The tree position is restored after the trial whether it succeeded or
						// not, so the real parse starts from the same node.
						_t = __t52;
						inputState.guessing--;
					}
					if ( synPredMatched52 ) {
						{
						AST __t57 = _t;
						AST tmp5_AST = null;
						tmp5_AST = _t==ASTNULL ? null :(AST)_t;
						match(_t,EXPR);
						_t = _t.getFirstChild();
						AST __t58 = _t;
						AST tmp6_AST = null;
						tmp6_AST = _t==ASTNULL ? null :(AST)_t;
						match(_t,LBRACK);
						_t = _t.getFirstChild();
						av=expressionRW(_t);
						_t = _retTree;
						iv=expression(_t);
						_t = _retTree;
						dv=expression(_t);
						_t = _retTree;
						_t = __t58;
						_t = _t.getNextSibling();
						_t = __t57;
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						}
					}
					else if ((_tokenSet_3.member(_t.getType()))) {
						msg1=expr(_t);
						_t = _retTree;
						index=expr(_t);
						_t = _retTree;
					}
					else {
						throw new NoViableAltException(_t);
					}
					
					}
					{
					_loop60:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop60;
						}
						
					} while (true);
					}
				}
				else {
					// At least one target is required. An empty list is a NoViableAltException,
					// not a silent no-op.
					if ( _cnt46>=1 ) { break _loop46; } else {throw new NoViableAltException(_t);}
				}
				
				_cnt46++;
			} while (true);
			}
			_t = __t44;
			_t = _t.getNextSibling();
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
	 * BREAK statement. ON (98) becomes "1", OFF (99) becomes "0", an expression is evaluated, and
	 * a bare BREAK leaves tmp as the text "null".
	 */
	public final void breakst(AST _t) throws RecognitionException {
		
		AST breakst_AST_in = (AST)_t;
		AST b = null;
		
		ExprType tmp = new ExprType("null",0);
		
		try {      // for error handling
			AST __t67 = _t;
			b = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_BREAK);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ON:
			{
				AST tmp8_AST = null;
				tmp8_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,LITERAL_ON);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					tmp.setStr("1");
				}
				break;
			}
			case LITERAL_OFF:
			{
				AST tmp9_AST = null;
				tmp9_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,LITERAL_OFF);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					tmp.setStr("0");
				}
				break;
			}
			case EXPR:
			{
				tmp=expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					/* IF TMP is a VAR */
					tmp.setStr("(" + tmp.getStr()+ ").eval()");
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t67;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel()==0){
					println("//BREAK" );
					// "null" is the initial text of tmp, so it marks a bare BREAK with no
					// argument.
					if (tmp.getStr().equals("null")){
						if (inLoopOKBreak>0) {
							/* push breaking label in the stack */
							println("lstack.push(" + (String)_loop_exit.peek() + ");");
							withBreakOn=true;
							println("if(true) break;");
						}
						else
							println("/* BREAK outside a Loop */");
		
					}
					else	{
						// This concatenates the ExprType itself, while the branch below uses
						// getStr(). The text produced depends on ExprType.toString().
						println("BREAK(" + tmp  + ");");
					}
				}
				else	{
					println("//BREAK" );
					if (tmp.getStr().equals("null")){
						if (inLoopOKBreak>0) {
							withBreakOn=true;
							// Above level 0 there is no label stack. The _isBreak_ flag carries
							// the break out instead, and a bare BREAK outside a loop emits
							// nothing.
							println("_isBreak_ = true; if(true) break;");
						}
					}
					else	{
						println("BREAK(" + tmp.getStr()  + ");");
					}
	
				}	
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
	
	public final void callst(AST _t) throws RecognitionException {
		
		AST callst_AST_in = (AST)_t;
		AST t = null;
		AST b = null;
		AST cxt = null;
		AST tc = null;
		
		String args="";
		String preargs="";
		AST xx=null;
		String cxxx="";
		AST short_name=null;
		boolean is_cancel=false;
		
		
		
		try {      // for error handling
			AST __t85 = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_CALL);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			// Type 73 also satisfies this first test, so the else-if branch for 73 below is
			// reached only for an input this test has already caught.
			if ((_t.getType()==IDENT||_t.getType()==ARRAY)) {
				b = _t==ASTNULL ? null :(AST)_t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case AT:
				{
					AST tmp10_AST = null;
					tmp10_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,AT);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="@";
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case COMMENT_INLINE:
				case COMMENT:
				case IDENT:
				case ARRAY:
				case EXPR:
				case LITERAL_MAT:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				args=callargs(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					String callee=BasicConvert.convertNameVar(b.getText());
					// Arguments get a leading comma only when there are any, e.g.
					// "CALL_AT(x.toString() ,a,b);" and "CALL_AT(x.toString() );".
					if (args.length()>0)
						args=","+args;
					println("CALL_AT(" + callee + ".toString() " + args +  ");");
				}
			}
			else if ((_t.getType()==ARRAY)) {
				cxt = _t;
				match(_t,ARRAY);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case AT:
				{
					AST tmp10_AST = null;
					tmp10_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,AT);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="@";
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case COMMENT_INLINE:
				case COMMENT:
				case IDENT:
				case ARRAY:
				case EXPR:
				case LITERAL_MAT:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				args=callargs(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					ExprType callee=identifier(cxt);
					if (args.length()>0)
						args=","+args;
					println(callee.getStr()+".INSTANCE(session).invoke(" + args + ");");
				}
			}
			else if ((_t.getType()==FUNCTION)) {
				tc = _t;
				match(_t,FUNCTION);
				_t = _t.getNextSibling();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case MULT:
				{
					AST tmp11_AST = null;
					tmp11_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,MULT);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="*";
					}
					break;
				}
				case OR:
				{
					AST tmp12_AST = null;
					tmp12_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,OR);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="!";
					}
					break;
				}
				case MINUS:
				{
					AST tmp13_AST = null;
					tmp13_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,MINUS);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="-";
					}
					break;
				}
				case DOLLAR_DEFINE:
				{
					AST tmp14_AST = null;
					tmp14_AST = _t==ASTNULL ? null :(AST)_t;
					match(_t,DOLLAR_DEFINE);
					_t = _t.getNextSibling();
					if ( inputState.guessing==0 ) {
						cxxx="$";
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case COMMENT_INLINE:
				case COMMENT:
				case IDENT:
				case ARRAY:
				case EXPR:
				case LITERAL_MAT:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				args=callargs(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// The routine name must already be in the call table. A missing entry gives
					// null, and the isDeadCall access then throws.
					CallData callInfos = analyser.listCall.getCallTable().get(tc.getText());
					if (callInfos.isDeadCall) {
						/* manage deadcode */
						if (cxxx.equals("!")) {
							is_cancel=true;
							/* we push all arguments */
							int nbr_args=((args.length()>0)?1:0);
							for (int ii=0;ii<args.length();ii++)
								if (args.charAt(ii)==',')
									nbr_args++;
					
							// callst_index makes each argument array name unique within the
							// generated class: __call0, __call1, and so on.
							String nameVarCall="__call"+callst_index++;
							println("Object[] "+nameVarCall+" = {" + args + "};");
							println("CALL(\"!" + tc.getText() + "\", " + nameVarCall + ");");
						}
						else
						{
							String nameProgram=tc.getText(); 
							String nameVarCall=BasicConvert.convertName(nameProgram+".cl"); 
							
							// EB.TRACE.CALL is never emitted; the call is replaced by a comment
							// and treated as cancelled, so no STATE_EXIT check follows.
							if (!nameProgram.equals("EB.TRACE.CALL")){
								println("//CALL " + tc.getText());
								// In unit-test sessions the call is routed to a stub found by the
								// routine's name instead of the real class.
								println("if (session.isUnitTest()){");
								println("    session.findStub(\""+ nameProgram +"\").invoke(" + args + ");");
								println("}else{");
								println("    "+nameVarCall+".INSTANCE(session).invoke(" + args + ");");
								println("}");
							}else{
							 println("//cancel -> CALL " + nameProgram );
							 is_cancel=true;
							}
						}	
					}
					else
					{
						/* NO DEAD CODE */
						if (cxxx.equals("!")) {
							is_cancel=true;
							/* we push all arguments */
							int nbr_args=((args.length()>0)?1:0);
							for (int ii=0;ii<args.length();ii++)
								if (args.charAt(ii)==',')
									nbr_args++;
							String nameVarCall="__call"+callst_index++;
							println("Object[] "+nameVarCall+" = {" + args + "};");
							println("CALL(\"!" + tc.getText() + "\", " + nameVarCall + ");");
						}
						else
						{
							String nameProgram=tc.getText(); 
							String nameVarCall=BasicConvert.convertName(nameProgram+".cl"); 
							
							if (!nameProgram.equals("EB.TRACE.CALL")){
								println("//CALL " + tc.getText());
								println("if (session.isUnitTest()){");
								println("    session.findStub(\""+ nameProgram +"\").invoke(" + args + ");");
								println("}else{");
								println("    "+nameVarCall+".INSTANCE(session).invoke(" + args + ");");
								println("}");
							}else{
							 println("//cancel -> CALL " + tc.getText() );
							 is_cancel=true;
							}
						}
					}	
				}
			}
			else {
				throw new NoViableAltException(_t);
			}
			while ( true ) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentinst(_t);
					_t = _retTree;
				} else {
					break;
				}
				
			}
			// Manage abort ( Cancel )
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel()==0){
					if (!is_cancel){
						// At level 0 the code sits inside a loop, so break leaves it. At higher
						// levels it is in a method, so it returns LABEL_EXIT.
						println("if (session.getStateSubroutineAfterCall()==STATE_EXIT) break;");}
				}
				else
				{
					if (!is_cancel) {
						println("if (session.getStateSubroutineAfterCall()==STATE_EXIT){");
						indent();
						println("if (true) "+"return LABEL_EXIT;  //ABORT");
						unindent();
						println("}");
					}
					
				}
			}
			_t = __t85;
			_t = _t.getNextSibling();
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
	 * CALL inside dead code: the prefix and arguments are consumed, but only a comment is written.
	 */
	public final void calldeadst(AST _t) throws RecognitionException {
		
		AST calldeadst_AST_in = (AST)_t;
		AST t = null;
		AST b = null;
		
		String args="";
		String preargs="";
		
		
		
		try {      // for error handling
			AST __t89 = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,CALLDEAD);
			_t = _t.getFirstChild();
			b = _t;
			match(_t,FUNCTION);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case MULT:
			{
				AST tmp15_AST = null;
				tmp15_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,MULT);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="*";
				}
				break;
			}
			case OR:
			{
				AST tmp16_AST = null;
				tmp16_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,OR);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="!";
				}
				break;
			}
			case MINUS:
			{
				AST tmp17_AST = null;
				tmp17_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,MINUS);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="-";
				}
				break;
			}
			case DOLLAR_DEFINE:
			{
				AST tmp18_AST = null;
				tmp18_AST = _t==ASTNULL ? null :(AST)_t;
				match(_t,DOLLAR_DEFINE);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					preargs="$";
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case COMMENT_INLINE:
			case COMMENT:
			case IDENT:
			case ARRAY:
			case EXPR:
			case LITERAL_MAT:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			args=callargs(_t);
			_t = _retTree;
			if ( inputState.guessing==0 ) {
				String nameVar=BasicConvert.convertName(b.getText());
				println("//cancel deadcode -> CALL " + b.getText() + "(" + args +  ")");
			}
			while ( true ) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentinst(_t);
					_t = _retTree;
				} else {
					break;
				}
				
			}
			_t = __t89;
			_t = _t.getNextSibling();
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
	 * CALLJ expression: builds "CALLJ(class,method,cb,short" and returns it without a closing
	 * parenthesis, which the caller must add. Without the optional 104 clause, the short-name part
	 * is the text "null".
	 */
	public final String  calljst(AST _t) throws RecognitionException {
		String sb=null;
		
		AST calljst_AST_in = (AST)_t;
		AST t = null;
		AST cad = null;
		
		ExprType cb=new ExprType("null", 0);
		ExprType method=new ExprType("null", 0);
		ExprType namecls=new ExprType("null", 0);
		ExprType nshort=new ExprType("null", 0);
		
		
		
		try {      // for error handling
			AST __t92 = _t;
			t = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_CALLJ);
			_t = _t.getFirstChild();
			namecls=expression(_t);
			_t = _retTree;
			method=expression(_t);
			_t = _retTree;
			cb=expression(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				cad = _t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				nshort=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if ( inputState.guessing==0 ) {
				StringBuffer sbCALLJ = new StringBuffer();
				sbCALLJ.append("CALLJ(");
				sbCALLJ.append(namecls.getStr());
				sbCALLJ.append(',');
				sbCALLJ.append(method.getStr());
				sbCALLJ.append(',');
				sbCALLJ.append(cb.getStr());
				sbCALLJ.append(',');
				sbCALLJ.append(nshort.getStr());
				sb=sbCALLJ.toString();
			}
			_t = __t92;
			_t = _t.getNextSibling();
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
		return sb;
	}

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
                if (_t.getType() != COMMENT_INLINE && _t.getType() != COMMENT) {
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
            if (_t.getType() == ON_ERROR) {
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
            if (_t.getType() == LITERAL_THEN) {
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
            if (_t.getType() == LITERAL_ELSE) {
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
            match(_t,LITERAL_BEGIN);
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
                if (_t.getType() != COMMENT_INLINE && _t.getType() != COMMENT) {
                    _loop61:
                    while (true) {
                        if (_t==null) {_t=ASTNULL;}
                        // Reaching a node that is neither a comment nor a CASE means every case
                        // has been collected, so the dispatcher can be generated now.
                        if (_t.getType() != COMMENT_INLINE && _t.getType() != COMMENT && _t.getType() != EXPR) {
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
                                if (_t.getType() != COMMENT_INLINE && _t.getType() != COMMENT) {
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
                            if (_t.getType() != COMMENT_INLINE && _t.getType() != COMMENT) {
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
                                    if (_t.getType() != COMMENT_INLINE && _t.getType() != COMMENT) {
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
            match(_t,LITERAL_CHAIN);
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
            match(_t,LITERAL_CHANGE);
            _t = _t.getFirstChild();
            c1 = expression(_t);
            _t = _retTree;

            c2 = expression(_t);
            _t = _retTree;

            AST tmp35_AST_in = (AST)_t;
            match(_t,LITERAL_IN);
            _t = _t.getNextSibling();
            c3 = expression(_t);
            _t = _retTree;

            {
            _loop83:
            do {
                if (_t==null) {_t=ASTNULL;}
                if (_t.getType() == EXPR) {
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
            match(_t,LITERAL_CLEAR);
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
            match(_t,LITERAL_CLEARCOMMON);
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
            match(_t,LITERAL_CLEARDATA);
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
            match(_t,LITERAL_CLEARFILE);
            _t = _t.getFirstChild();
            id = identifier(_t);
            _t = _retTree;
            {
            if (_t==null) {_t=ASTNULL;}
            switch ( _t.getType()) {
            case IDENT:
            case ARRAY:
            {
                idx = identifier(_t);
                _t = _retTree;
                break;
            }
            // Type 3 here is the end of the child list, meaning no second identifier was given;
            // idx keeps "null" and that text is emitted as the argument.
            case NULL_TREE_LOOKAHEAD:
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

	/**
 * Walks the parsed tree and prints Java source for each statement. Every rule reads from _t,
 * leaves the next unread node in _retTree, and prints only when inputState.guessing is 0, so
 * predicate trial runs produce no output.
 */

	/**
	 * Emits a call with optional ON ERROR / LOCKED / THEN / ELSE clauses; s is the call text
	 * without its closing flag and parenthesis. The clauses must appear in that order, each at
	 * most once.
	 */
	protected final void onerrlockthenelsest(AST _t,
		String s
	) throws RecognitionException 
	{
		AST onerrlockthenelsest_AST_in = (_t == ASTNULL) ? null : _t;
		
			String onerror = "";
			String locked = "";
			String then = "";
			String elsepart = "";
			String sysreturn = "";
			String commentn = "";
			boolean onerror_s = false;
			boolean locked_s = false;
			boolean then_s = false;
			boolean elsepart_s = false;
			// Saved so the structured branch can restore it after the clause bodies, which may
			// change the flag while printing.
			boolean lineNumer_save = this.lineNumer;
			TreeWalkerParams params = new TreeWalkerParams();
			// At grammar level 0 joinLabel marks where the switch on the return code is printed.
			// next_s_label marks the code after the statement. The first clause sets both to one
			// label, and every later clause gives next_s_label its own label so the two stay
			// distinct.
			String joinLabel = null;
			String onerror_s_label = null;
			String locked_s_label = null;
			String then_s_label = null;
			String else_s_label = null;
			String next_s_label = null;
		
		try {
			{
			_loop360:
			do {
				// Leading comment nodes are collected rather than printed, so they can be appended
				// to the generated call line.
				if (_t == null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE)||(_t.getType()==COMMENT)) {
					String n = commentnoprintst(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						commentn += n;
					}
				}
				else {
					break _loop360;
				}
				
			} while (true);
			}
			{
			if (_t == null) _t=ASTNULL;
			if (_t.getType()==ON_ERROR) {
				if ( inputState.guessing==0 ) {
					if(analyser.getGrammarLevel() == 0) {
						println("//ON ERROR");
						onerror_s_label = createLabel();
						joinLabel = createLabel();
						next_s_label = joinLabel;
						onerror_s = true;
						// The clause body jumps to prevLabel when it finishes and is itself
						// entered at newLabel.
						params.setPrevLabel(next_s_label);
						params.setNewLabel(onerror_s_label);
					} 
				}
				onerror = onerrorst(_t, params);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() != 0) {
						onerror_s = true;
					}
					
				}
			}
			else if (!_tokenSet_7.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			}
			{
			if (_t == null) _t=ASTNULL;
			if (_t.getType()==LITERAL_LOCKED) {
				if ( inputState.guessing==0 ) {
					if(analyser.getGrammarLevel() == 0) {
						println("//LOCKED");
						locked_s_label = createLabel();
						// A later clause reuses the join label if one exists; otherwise it creates
						// it, exactly as the first clause would.
						if (joinLabel == null) {
							joinLabel = createLabel();
							next_s_label = joinLabel;
							}
						else if (joinLabel == next_s_label) {
							next_s_label = createLabel();
							}
						locked_s = true;
						params.setPrevLabel(next_s_label);
						params.setNewLabel(locked_s_label);
					} 
				}
				locked = lockedst(_t, params);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() != 0) {
						locked_s = true;
					}
					
				}
			}
			else if (!_tokenSet_4.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			}
			{
			if (_t == null) _t=ASTNULL;
			if (_t.getType()==LITERAL_THEN) {
				if ( inputState.guessing==0 ) {
					if(analyser.getGrammarLevel() == 0) {
						println("//THEN");
						then_s_label = createLabel();
						if (joinLabel == null) {
							joinLabel = createLabel();
							next_s_label = joinLabel;
							}
						else if (joinLabel == next_s_label) {
							next_s_label = createLabel();
							}
						then_s = true;
						params.setPrevLabel(next_s_label);
						params.setNewLabel(then_s_label);
					} 
				}
				then = thenst(_t, params);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() != 0) {
						then_s = true;
						}
				}
			}
			else if (!_tokenSet_5.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			}
			{
			if (_t == null) _t=ASTNULL;
			if (_t.getType()==LITERAL_ELSE) {
				if ( inputState.guessing==0 ) {
					if(analyser.getGrammarLevel() == 0)  {
						println("//ELSE");
						else_s_label = createLabel();
						if (joinLabel == null) {
							joinLabel = createLabel();
							next_s_label = joinLabel;
							}
						else if (joinLabel == next_s_label)
							next_s_label = createLabel();
						elsepart_s = true;
						params.setPrevLabel(next_s_label);
						params.setNewLabel(else_s_label);
					} 
				}
				elsepart = elsest(_t, params);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() != 0) elsepart_s = true;
					}
			}
			else if (!_tokenSet_6.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			}
			// The flag value tells the generated call which clauses exist, so it can return a code
			// that the switch below dispatches on.
			if ( inputState.guessing==0 ) {
				if(analyser.getGrammarLevel() == 0) {
					String value = createFlag(onerror_s, locked_s, then_s, elsepart_s);
					
					// With no clauses there is no switch. The call is closed directly and its
					// return code is ignored.
					if(!onerror_s && !then_s && !elsepart_s && !locked_s)
					{
						println(s + "," + value + ");");
					} 
					else 
					{
						// If only one clause set the labels, join and next are still the same
						// label; splitting them keeps the fall-through case from jumping back to
						// the switch.
						if(joinLabel == next_s_label) {
							next_s_label = createLabel();
							}
						params.setPrevLabel(next_s_label);
						params.setNewLabel(joinLabel);
						// Closes the last clause body into next_s_label and opens the join label,
						// where the switch is printed.
						doLabel(params);
						println("switch (" + s + "," + value +  ")) {");
						doCase("Constants.RTN_ON_ERROR", onerror_s_label);
						doCase("Constants.RTN_LOCKED", locked_s_label);
						doCase("Constants.RTN_SUCCESS", then_s_label);
						doCase("Constants.RTN_ELSE", else_s_label);
						// A null case is the default: any unmatched return code continues after
						// the statement.
						doCase(null, next_s_label);
						println("}");
						// Leaves the enclosing state switch so the dispatcher resumes at the
						// chosen case label.
						println("break;");
						params.setPrevLabel(next_s_label);
						params.setNewLabel(next_s_label);
						doLabel(params);
					}
				} 
				else {
					this.lineNumer = lineNumer_save;
					String value = createFlag(onerror_s, locked_s, then_s, elsepart_s);
					// A flag value of "0" means no clause was seen, so a plain call is printed.
					if (value.equals("0")) 
					{
						println(s + "," + value + ");" + commentn);
					}
					else 
					{
						println("switch (" + s + "," + value +  ")){ " + commentn);
						indent();
						// Clause bodies were rendered to strings while walking and are printed
						// only now, inside the switch. They print in a different order from how
						// they were read.
						printlnLine(onerror);
						printlnLine(locked);
						printlnLine(elsepart);
						printlnLine(then);
						
						unindent();
						println("}");
						// A BREAK inside a clause only leaves this switch, so the enclosing loop
						// has to re-test _isBreak_ right after it.
						if(withBreakOn)
						{
							println("if (_isBreak_) break;");
							withBreakOn = false;
						}
					}
				}
			}
			// Line numbers gathered from the clause bodies are emitted once, after the whole
			// statement.
			if ( inputState.guessing==0 ) {
				if(params.getLineNumber() > 0) {
					doLineNumberAndIncreaseCount(params.getLineNumber());
					}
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
	
	public final void clearinputst(AST _t) throws RecognitionException {
		
		AST clearinputst_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {
			AST tmp445_AST_in = (AST)_t;
			match(_t,LITERAL_CLEARINPUT);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("CLEARINPUT();");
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
	
	public final void clearselectst(AST _t) throws RecognitionException {
		
		AST clearselectst_AST_in = (_t == ASTNULL) ? null : _t;
		// With no expression child, the generated call receives the literal null.
		ExprType expr = new ExprType("null", 5);
		
		try {
			AST __t446 = _t;
			AST tmp446_AST_in = (AST)_t;
			match(_t,LITERAL_CLEARSELECT);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			// An expression child is optional. The other alternative leaves the child list empty.
			case EXPR:
			{
				expr=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			// Returns to the statement node and moves to its sibling, so the children are never
			// seen by the caller.
			_t = __t446;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("CLEARSELECT(" + expr.getStr() + ");");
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
	
	public final void closest(AST _t) throws RecognitionException {
		
		AST closest_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType identType = new ExprType("_file0001", 5);
		
		try {
			AST __t447 = _t;
			AST tmp447_AST_in = (AST)_t;
			match(_t,LITERAL_CLOSE);
			_t = _t.getFirstChild();
			{
			_loop367:
			do {
				if (_t==null) _t=ASTNULL;
				// Each identifier gets its own CLOSE call, and comment nodes may sit between
				// identifiers. If no identifier is present, nothing is printed.
				if ((_t.getType()==IDENT)||(_t.getType()==ARRAY)) {
					identType=identifier(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						println("CLOSE(" + identType.getStr() + ");");
					}
					{
					_loop365:
					do {
						if (_t == null) _t=ASTNULL;
						if ((_t.getType()==COMMENT_INLINE)||(_t.getType()==COMMENT)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop365;
						}
						
					} while (true);
					}
				}
				else {
					break _loop367;
				}
				
			} while (true);
			}
			_t = __t447;
			_t = _t.getNextSibling();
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
	
	public final void closeseqst(AST _t) throws RecognitionException {
		
		AST closeseqst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType id = new ExprType("_file0001", 5);
		
		try {
			AST __t449 = _t;
			AST tmp449_AST_in = (AST)_t;
			match(_t,LITERAL_CLOSESEQ);
			_t = _t.getFirstChild();
			id=identifier(_t);
			_t = _retTree;
			_t = __t449;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("CLOSESEQ(" + id.getStr() + ");");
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
	
	public final void collectdatast(AST _t) throws RecognitionException {
		
		AST collectdatast_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType t = new ExprType("null", 0);
		
		try {
			AST __t450 = _t;
			AST tmp450_AST_in = (AST)_t;
			match(_t,LITERAL_COLLECTDATA);
			_t = _t.getFirstChild();
			t=identifier(_t);
			_t = _retTree;
			_t = __t450;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("COLLECTDATA(" + t.getStr() + ");");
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
	
	public final void continuest(AST _t) throws RecognitionException {
		
		AST continuest_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {
			AST tmp451_AST_in = (AST)_t;
			match(_t,LITERAL_CONTINUE);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				if(analyser.getGrammarLevel() == 0) {
					println("//CONTINUE");
					// Pushes the current loop's start label onto the runtime label stack and then
					// breaks out, so the dispatcher jumps back to the loop head.
					println("lstack.push(" + (String)_loop_start.peek() + ");");
					println("break;");
					// A new case label follows the break, so that any statements after CONTINUE
					// still have a reachable case.
					println("case " + (label_bullshit--) +":");
				}
				else
				{
					// "if (true)" lets code follow the continue without an unreachable-statement
					// error. The flag tells enclosing constructs that a continue was emitted.
					println("_isContinue_ = true; if (true) continue;   //CONTINUE");
					withContinueOn = true;
				}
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
	
	public final void convertst(AST _t) throws RecognitionException {
		
		AST convertst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType expr1 = new ExprType("null", 0);
		ExprType expr2 = new ExprType("null", 0);
		ExprType expr3 = new ExprType("null", 0);
		ExprType exp = new ExprType("null", 0);
		Vector  expr = new Vector();
		
		try {
			AST __t452 = _t;
			AST tmp452_AST_in = (AST)_t;
			match(_t,LITERAL_CONVERT);
			_t = _t.getFirstChild();
			expr1=expression(_t);
			_t = _retTree;
			expr2=expression(_t);
			_t = _retTree;
			AST tmp453_AST_in = (AST)_t;
			match(_t,LITERAL_IN);
			_t = _t.getNextSibling();
			expr3=expression(_t);
			_t = _retTree;
			{
			_loop389:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==EXPR)) {
					exp=expression(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						expr.addElement(exp.getStr());
					}
				}
				else {
					break _loop389;
				}
				
			} while (true);
			}
			_t = __t452;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer sb = new StringBuffer();
				String big = null;
				// "jVarFactory.get(0)" marks an argument that was left out. It becomes null, and
				// any argument position beyond those given is also null.
				if (expr.size() > 0 && !((String)expr.elementAt(0)).equals("jVarFactory.get(0)"))
					big = (String)expr.elementAt(0);
				
				String medium = null;
				if (expr.size() > 1 && !((String)expr.elementAt(1)).equals("jVarFactory.get(0)"))
					medium = (String)expr.elementAt(1);
				String small = null;
				if (expr.size() > 2 && !((String)expr.elementAt(2)).equals("jVarFactory.get(0)"))
					small = (String)expr.elementAt(2);
				{
					sb.append("CONVERT_STMT(");
					sb.append(expr1.getStr());
					sb.append(", ");
					sb.append(expr2.getStr());
					sb.append(", ");
					sb.append(expr3.getStr());
					sb.append(", ");
					sb.append(big);
					sb.append(", ");
					sb.append(medium);
					sb.append(", ");
					sb.append(small);
				}
				sb.append(");");
				println(sb.toString());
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
	
	public final String  contextstorest(AST _t) throws RecognitionException {
		String s;
		
		AST contextstorest_AST_in = (_t == ASTNULL) ? null : _t;
		
		s = null;
		
		try {
			AST __t454 = _t;
			AST tmp454_AST_in = (AST)_t;
			match(_t,LITERAL_CONTEXTSTORE);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				// The expression is walked only to move past it; its value is not used.
				expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t454;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// The returned text is left unclosed. The caller appends the remaining arguments
				// and the closing parenthesis.
				s= "CONTEXTSTORE(null";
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
		return s;
	}
	
	/**
	 * THEN/ELSE-only form of onerrlockthenelsest, using the same label scheme. Here the THEN
	 * branch seeds both join and next labels.
	 */
	protected final void thenelsest(AST _t,
		String s
	) throws RecognitionException 
	{
		AST thenelsest_AST_in = (_t == ASTNULL) ? null : _t;
		
			String onerror = "";
			String locked = "";
			String then = "";
			String elsepart = "";
			String sysreturn = "";
			String commentn = "";
			boolean onerror_s = false;
			boolean locked_s = false;
			boolean then_s = false;
			boolean elsepart_s = false;
			boolean lineNumer_save = this.lineNumer;
			TreeWalkerParams params = new TreeWalkerParams();
			String joinLabel = null;
			String onerror_s_label = null;
			String then_s_label = null;
			String else_s_label = null;
			String next_s_label = null;
		
		try {
			{
			_loop374:
			do {
				if (_t == null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE)||(_t.getType()==COMMENT)) {
					String n = commentnoprintst(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						commentn += n;
					}
				}
				else {
					break _loop374;
				}
				
			} while (true);
			}
			{
			if (_t == null) _t=ASTNULL;
			if (_t.getType()==LITERAL_THEN) {
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() == 0) {
						println("//THEN");
						then_s_label = createLabel();
						joinLabel = createLabel();
						next_s_label = joinLabel;
						onerror_s = true;
						params.setPrevLabel(next_s_label);
						params.setNewLabel(then_s_label);
					} 
				}
				then = thenst(_t, params);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() != 0) {
						then_s = true;
						}
				}
			}
			else if (!_tokenSet_5.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			}
			{
			if (_t == null) _t=ASTNULL;
			if (_t.getType()==LITERAL_ELSE) {
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() == 0) {
						println("//ELSE");
						else_s_label = createLabel();
						if (joinLabel == null) {
							joinLabel = createLabel();
							next_s_label = joinLabel;
							}
						else if (joinLabel == next_s_label) {
							next_s_label = createLabel();
							}
						elsepart_s = true;
						params.setPrevLabel(next_s_label);
						params.setNewLabel(else_s_label);
					} 
				}
				elsepart = elsest(_t, params);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if (analyser.getGrammarLevel() != 0) {
						elsepart_s = true;
						}
				}
			}
			else if (!_tokenSet_6.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			}
			if ( inputState.guessing==0 ) {
				if (analyser.getGrammarLevel() == 0) {
					String value = createFlag(onerror_s, locked_s, then_s, elsepart_s);
					if(!onerror_s && !then_s && !elsepart_s && !locked_s)
					{
						println(s + "," + value + ");");
					}
					else
					{
						if(joinLabel == next_s_label)
							next_s_label = createLabel();
						params.setPrevLabel(next_s_label);
						params.setNewLabel(joinLabel);
						doLabel(params);
						println("switch (" + s + "," + value +  ")) {");
						doCase("Constants.RTN_SUCCESS", then_s_label);
						doCase("Constants.RTN_ELSE", else_s_label);
						doCase(null, next_s_label);
						println("}");
						println("break;");
						params.setPrevLabel(next_s_label);
						params.setNewLabel(next_s_label);
						doLabel(params);
					}
				} else {
					this.lineNumer = lineNumer_save;
					String value = createFlag(onerror_s, locked_s, then_s, elsepart_s);
					if (value.equals("0")){
						println(s + "," + value + ");" + commentn);
					}else{
						println("switch (" + s + "," + value +  ")){ " + commentn);
						indent();
						printlnLine(elsepart);
						printlnLine(then);
						
						unindent();
						println("}");
						if(withBreakOn)
						{
							println("if (_isBreak_) break;");
							withBreakOn = false;
						}
						// Outside insert mode and inside a loop that accepts BREAK, the next
						// enclosing statement is told to print the _isBreak_ test.
						if(!modeInsert && inLoopOKBreak > 0)
							withBreakOn = true;
					}
				}
			}
			if ( inputState.guessing==0 ) {
				if(params.getLineNumber() > 0) {
					doLineNumberAndIncreaseCount(params.getLineNumber());
					}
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
	
	public final String  contextrestorest(AST _t) throws RecognitionException {
		String s;
		
		AST contextrestorest_AST_in = (_t == ASTNULL) ? null : _t;
		
		s = null;
		
		try {
			AST __t455 = _t;
			AST tmp455_AST_in = (AST)_t;
			match(_t,LITERAL_CONTEXTRESTORE);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t455;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				s = "CONTEXTRESTORE(null";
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
		return s;
	}
	
	public final String  contextloadst(AST _t) throws RecognitionException {
		String s;
		
		AST contextloadst_AST_in = (_t == ASTNULL) ? null : _t;
		// Default text used if the expression walk fails and no result is assigned.
		ExprType t = new ExprType("_file0001", 5);
		
		s = null;
		
		try {
			AST __t456 = _t;
			AST tmp456_AST_in = (AST)_t;
			match(_t,LITERAL_CONTEXTLOAD);
			_t = _t.getFirstChild();
			t=expression(_t);
			_t = _retTree;
			_t = __t456;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// Returned without a closing parenthesis so the caller can complete the argument
				// list.
				s = "CONTEXTLOAD(" + t.getStr();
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
		return s;
	}
	
	public final String  contextsavest(AST _t) throws RecognitionException {
		String s;
		
		AST contextsavest_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType t = new ExprType("_file0001", 5);
		
		s = null;
		
		try {
			AST __t457 = _t;
			AST tmp457_AST_in = (AST)_t;
			match(_t,LITERAL_CONTEXTSAVE);
			_t = _t.getFirstChild();
			t=expression(_t);
			_t = _retTree;
			_t = __t457;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				s = "CONTEXTSAVE(" + t.getStr();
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
		return s;
	}

	public final String createst(AST _t) throws RecognitionException {
		String code;
		AST createst_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		ExprType fileid = new ExprType("_file0001", 5);
		code = null;

		try { // for error handling
			AST __t367 = _t;

			AST tmp60_AST_in = (AST) _t;
			match(_t, LITERAL_CREATE);
			_t = _t.getFirstChild();
			fileid = identifier(_t);
			_t = _retTree;

			_t = __t367;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Only the opening of the call is produced; the caller appends the rest and the
				// closing text.
				code = "CREATE(" + fileid.getStr();
			}

		} catch (RecognitionException ex) {
			// While guessing is active, errors are rethrown so the syntactic predicate fails;
			// otherwise the error is reported and the walk skips to the next sibling to continue.
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		// _retTree is how the caller learns where to resume after this subtree, even after a
		// reported error.
		_retTree = _t;
		return code;
	}

	public final void crtst(AST _t) throws RecognitionException {

		AST crtst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("\"\"", 4);

		// Statement properties.
		boolean putcr = true;

		// Values
		Vector vals = new Vector();

		try { // for error handling
			AST __t182 = _t;
			AST tmp61_AST_in = (AST) _t;
			match(_t, LITERAL_CRT);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case EXPR: {
					{
						int _cnt180 = 0;
						_loop180: do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if (_t.getType() == EXPR) {
								str = expression(_t);
								_t = _retTree;
								if (inputState.guessing == 0) {
									vals.addElement(str.getStr());
								}
							} else {
								if (_cnt180 >= 1) {
									break _loop180;
								} else {
									throw new NoViableAltException(_t);
								}
							}

							_cnt180++;
						} while (true);
					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case COLON: {
							AST tmp62_AST_in = (AST) _t;
							match(_t, COLON);
							_t = _t.getNextSibling();
							if (inputState.guessing == 0) {
								putcr = false;
							}
							break;
						}
						case NULL_TREE_LOOKAHEAD: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					break;
				}
				// Token 3 is the end-of-children marker, so a CRT with no values keeps str at its
				// "\"\"" default and prints an empty string.
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t182;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				String value = str.getStr();
				// A single value is printed directly; only two or more values go through a
				// temporary jVar built up by concatenation.
				if (vals.size() > 1) {
					// Merge all values.
					value = "__crt" + crtst_index++;
					println("jVar " + value + " = jVarFactory.get();");
					println("set(" + value + " , "
							+ (String) vals.elementAt(0) + ");");
					for (int i = 1; i < vals.size(); i++) {
						// Values are joined with a tab between each, so "CRT A, B" prints A, a
						// tab, then B.
						println(value + ".set(op_cat(" + value + ",'\t'));");
						println(value + ".set(op_cat(" + value + ","
								+ (String) vals.elementAt(i) + "));");
					}
				}
				// A trailing token 57 clears putcr, which adds the false argument to CRT.
				if (putcr) {
					println("CRT(" + value + ");");
				} else {
					println("CRT(" + value + ", false);");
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
	}

	public final void datast(AST _t) throws RecognitionException {

		AST datast_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("null", 0);
		// The array name is reserved before parsing, so the index advances even when recognition
		// fails and nothing is printed.
		String arrayName = "__data" + datast_index++;
		String initval = "";

		try { // for error handling
			AST __t185 = _t;
			AST tmp63_AST_in = (AST) _t;
			match(_t, LITERAL_DATA);
			_t = _t.getFirstChild();
			{
				int _cnt187 = 0;
				_loop187: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case EXPR: {
						str = expression(_t);
						_t = _retTree;
						if (inputState.guessing == 0) {
							if (initval.length() > 0) {
								initval = initval + ", ";
							}
							// Numeric literals are wrapped into a jVar.
							try {
								Double.parseDouble(str.getStr());
								initval = initval + "jVarFactory.get("
										+ str.getStr() + ")";
							} catch (Exception e) {
								initval = initval + str.getStr();
							}
						}
						{
							// Comment nodes (types 30 and 67) may follow each value and are
							// consumed so the loop can reach the next value.
							_loop186: do {
								if (_t == null) {
									_t = ASTNULL;
								}
								switch (_t.getType()) {
								case COMMENT_INLINE: {
									commentinst(_t);
									_t = _retTree;
									break;
								}
								case COMMENT: {
									commentinst(_t);
									_t = _retTree;
									break;
								}
								default: {
									break _loop186;
								}
								}
							} while (true);
						}
						break;
					}
					default: {
						if (_cnt187 >= 1) {
							break _loop187;
						} else {
							throw new NoViableAltException(_t);
						}
					}
					}
					_cnt187++;
				} while (true);
			}
			_t = __t185;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Example: DATA 1, X prints "Object[] __data0 = {jVarFactory.get(1), X};" followed
				// by "DATA(__data0);".
				println("Object[] " + arrayName + " = {" + initval + "};");
				println("DATA(" + arrayName + ");");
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
	}

	public final void debugst(AST _t) throws RecognitionException {

		AST debugst_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		try { // for error handling
			AST tmp64_AST_in = (AST) _t;
			match(_t, LITERAL_DEBUG);
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				println("DEBUG();");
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
	}

	public final void delst(AST _t) throws RecognitionException {

		AST delst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("null", 0);
		ExprType str = new ExprType("null", 0);
		Vector vStr = new Vector();

		try { // for error handling
			AST __t150 = _t;
			AST tmp65_AST_in = (AST) _t;
			match(_t, LITERAL_DEL);
			_t = _t.getFirstChild();
			fileid = identifier(_t);
			_t = _retTree;
			{
				_loop154: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_t.getType() == EXPR) {
						str = expression(_t);
						_t = _retTree;
						if (inputState.guessing == 0) {
							vStr.addElement(str.getStr());
						}
					} else {
						break _loop154;
					}

				} while (true);
			}
			_t = __t150;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				StringBuffer code = new StringBuffer();
				code.append("DEL(");
				code.append(fileid.getStr());
				code.append(", ");
				// The first key expression is required here; if the DEL node holds none,
				// elementAt(0) throws ArrayIndexOutOfBoundsException, which the
				// RecognitionException handler does not catch.
				code.append((String) vStr.elementAt(0));
				code.append(", ");
				// The second and third expressions are optional and print as null when absent; any
				// beyond the third are dropped.
				code.append(vStr.size() > 1 ? (String) vStr.elementAt(1)
						: "null");
				code.append(", ");
				code.append(vStr.size() > 2 ? (String) vStr.elementAt(2)
						: "null");
				code.append(");");
				println(code.toString());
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
	}

	public final String deletest(AST _t) throws RecognitionException {
		String code;

		AST deletest_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("null", 0);
		ExprType fileid2 = new ExprType("_file0001", 5);
		ExprType str = new ExprType("null", 0);
		ExprType id2 = new ExprType("null", 0);
		code = null;

		try { // for error handling
			AST __t171 = _t;
			AST tmp68_AST_in = (AST) _t;
			match(_t, LITERAL_DELETE);
			_t = _t.getFirstChild();
			fileid = expression(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// With one expression it is the record key and the file stays _file0001; with two,
				// the first is the file and the second the key.
				switch (_t.getType()) {
				case EXPR: {
					str = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						fileid2 = fileid;
						fileid = str;
					}
					break;
				}
				case IDENT:
				case ARRAY: {
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case IDENT:
				case ARRAY: {
					id2 = identifier(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t171;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Delete statement.
				StringBuffer c = new StringBuffer();
				c.append("DELETE_STMT(");
				c.append(fileid2.getStr());
				c.append(", ");
				c.append(fileid.getStr());
				c.append(", ");
				// The returned text has no closing parenthesis or semicolon; the caller is
				// expected to complete the call.
				c.append(id2.getStr());
				code = c.toString();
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
		return code;
	}

	public final void deletelistst(AST _t) throws RecognitionException {

		AST deletelistst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("null", 5);

		try { // for error handling
			AST __t147 = _t;
			AST tmp76_AST_in = (AST) _t;
			match(_t, LITERAL_DELETELIST);
			_t = _t.getFirstChild();
			str = expression(_t);
			_t = _retTree;
			_t = __t147;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				StringBuffer code = new StringBuffer();
				code.append("DELETELIST(");
				code.append(str.getStr());
				code.append(");");
				println(code.toString());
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
	}

	public final String deleteust(AST _t) throws RecognitionException {
		String code;

		AST deleteust_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("null", 0);
		ExprType fileid2 = new ExprType("_file0001", 5);
		ExprType str = new ExprType("null", 0);
		ExprType id2 = new ExprType("null", 0);
		code = null;

		try { // for error handling
			AST __t200 = _t;
			AST tmp79_AST_in = (AST) _t;
			match(_t, LITERAL_DELETEU);
			_t = _t.getFirstChild();
			fileid = expression(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case EXPR: {
					str = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						fileid2 = fileid;
						fileid = str;
					}
					break;
				}
				case IDENT:
				case ARRAY: {
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case IDENT:
				case ARRAY: {
					id2 = identifier(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t200;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Delete statement.
				StringBuffer c = new StringBuffer();
				c.append("DELETEU(");
				c.append(fileid2.getStr());
				c.append(", ");
				c.append(fileid.getStr());
				c.append(", ");
				// Same shape as deletest: an open DELETEU( call with file, key and optional
				// identifier, left unterminated for the caller.
				c.append(id2.getStr());
				code = c.toString();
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
		return code;
	}

	public final String deleteseqst(AST _t) throws RecognitionException {
		String code;

		AST deleteseqst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("_file0001", 5);
		ExprType fileid2 = new ExprType("null", 0);
		ExprType str = new ExprType("null", 0);
		code = null;

		try { // for error handling
			AST __t195 = _t;
			AST tmp82_AST_in = (AST) _t;
			match(_t, LITERAL_DELETESEQ);
			_t = _t.getFirstChild();
			fileid = expression(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Token 104 introduces the trailing identifier, so when it follows directly the
				// optional second expression is skipped and fileid2 stays "null".
				switch (_t.getType()) {
				case EXPR: {
					fileid2 = expression(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_SETTING: {
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case LITERAL_SETTING: {
					AST tmp83_AST_in = (AST) _t;
					match(_t, LITERAL_SETTING);
					_t = _t.getNextSibling();
					str = identifier(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t195;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Delete statement.
				StringBuffer c = new StringBuffer();
				c.append("DELETESEQ(");
				c.append(fileid.getStr());
				c.append(", ");
				c.append(fileid2.getStr());
				c.append(", ");
				// The returned text is unterminated like the other DELETE variants; str stays
				// "null" when no token 104 follows.
				c.append(str.getStr());
				code = c.toString();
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
		return code;
	}

	public final void dimst(AST _t) throws RecognitionException {

		AST dimst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST id = null;
		boolean firstparam = false;
		ExprType str = new ExprType("null", 0);
		StringBuffer lStr = new StringBuffer();

		try { // for error handling
			AST __t243 = _t;
			AST tmp85_AST_in = (AST) _t;
			match(_t, LITERAL_DIM);
			_t = _t.getFirstChild();
			{
				int _cnt245 = 0;
				_loop245: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_t.getType() == ARRAY) {
						// The buffer and the first-parameter flag are reset for each dimensioned
						// array so that one DIM line is printed per array.
						if (inputState.guessing == 0) {
							lStr.setLength(0);
							firstparam = false;
						}
						AST __t245 = _t;
						id = (_t == ASTNULL) ? null : (AST) _t;
						match(_t, ARRAY);
						_t = _t.getFirstChild();
						{
							int _cnt247 = 0;
							_loop247: do {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() == EXPR) {
									str = expression(_t);
									_t = _retTree;
									if (inputState.guessing == 0) {
										// Commas go only between dimensions, so DIM A(3,4) builds
										// "3,4);" and prints "DIM(A,3,4);".
										if (firstparam) {
											lStr.append(",");
										}
										lStr.append(str.getStr());
										firstparam = true;
									}
								} else {
									if (_cnt247 >= 1) {
										break _loop247;
									} else {
										throw new NoViableAltException(_t);
									}
								}

								_cnt247++;
							} while (true);
						}
						_t = __t245;
						_t = _t.getNextSibling();

						if (inputState.guessing == 0) {
							lStr.append(");");
							// The array name is passed through BasicConvert.convertNameVar, so the
							// printed name is the converted Java variable name, not the raw BASIC
							// text.
							println("DIM(" + BasicConvert.convertNameVar(id.getText()) + "," + lStr.toString());
						}

					} else {
						if (_cnt245 >= 1) {
							break _loop245;
						} else {
							throw new NoViableAltException(_t);
						}
					}

					_cnt245++;
				} while (true);
			}
			{
				// Comment nodes after the last array are consumed here so they don't cause an
				// error when the DIM node is left.
				_loop249: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case COMMENT_INLINE: {
						commentinst(_t);
						_t = _retTree;
						break;
					}
					case COMMENT: {
						commentinst(_t);
						_t = _retTree;
						break;
					}
					default: {
						break _loop249;
					}
					}
				} while (true);
			}
			_t = __t243;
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
	}

	public final void displayst(AST _t) throws RecognitionException {

		AST displayst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType val = new ExprType("null", 0);
		String flush = "true";

		// Values
		Vector vals = new Vector();

		try { // for error handling
			AST __t216 = _t;
			AST tmp86_AST_in = (AST) _t;
			match(_t, LITERAL_DISPLAY);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case EXPR: {
					{
						int _cnt218 = 0;
						_loop218: do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if (_t.getType() == EXPR) {
								val = expression(_t);
								_t = _retTree;
								if (inputState.guessing == 0) {
									vals.addElement(val.getStr());
								}
							} else {
								if (_cnt218 >= 1) {
									break _loop218;
								} else {
									throw new NoViableAltException(_t);
								}
							}

							_cnt218++;
						} while (true);
					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case COLON: {
							AST tmp87_AST_in = (AST) _t;
							match(_t, COLON);
							_t = _t.getNextSibling();
							if (inputState.guessing == 0) {
								flush = "false";
							}
							break;
						}
						case NULL_TREE_LOOKAHEAD: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t216;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {

				// With no values, value stays null and DISPLAY is printed with a literal null
				// argument, unlike crtst which falls back to an empty string.
				String value = vals.size() == 1 ? (String) vals.elementAt(0) : null;
				if (vals.size() > 1) {
					// Merge all values.
					value = "__crt" + crtst_index++;
					println("jVar " + value + " = jVarFactory.get();");
					println("set(" + value + "," + (String) vals.elementAt(0)
							+ ");");
					for (int i = 1; i < vals.size(); i++) {
						// Here the temporary is reassigned with = rather than .set(...) as in
						// crtst; both use the same __crt counter.
						println(value + "= op_cat(" + value+ ",'\t');");
						println(value + "= op_cat(" + value + ","
								+ (String) vals.elementAt(i) + ");");
					}
				}
				println("DISPLAY(" + value + ", " + flush + ");");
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
	}

	public final void echost(AST _t) throws RecognitionException {

		AST echost_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("\"\"", 4);

		try { // for error handling
			AST __t212 = _t;
			AST tmp88_AST_in = (AST) _t;
			match(_t, LITERAL_ECHO);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case EXPR: {
					str = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						// A general expression is converted to an int with toInt(); tokens 98 and
						// 99 are the fixed forms that print ECHO(1) and ECHO(0).
						str
								.setStr("(" + str.getStr()
										+ ").toInt()");
					}
					break;
				}
				case LITERAL_ON: {
					AST tmp89_AST_in = (AST) _t;
					match(_t, LITERAL_ON);
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						str.setStr("1");
					}
					break;
				}
				case LITERAL_OFF: {
					AST tmp90_AST_in = (AST) _t;
					match(_t, LITERAL_OFF);
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						str.setStr("0");
					}
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t212;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				println("ECHO(" + str.getStr() + ");");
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
	}

	public final void enterst(AST _t) throws RecognitionException {

		AST enterst_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		ExprType a = new ExprType("null", 0);

		try { // for error handling
			AST __t266 = _t;
			AST tmp91_AST_in = (AST) _t;
			match(_t, LITERAL_ENTER);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				// Token 56 marks a computed target whose expression value is passed to ENTER; a
				// plain identifier is printed as a quoted string literal instead.
				case AT: {
					AST tmp92_AST_in = (AST) _t;
					match(_t, AT);
					_t = _t.getNextSibling();
					a = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						println("ENTER(" + a.getStr() + ");");
					}
					break;
				}
				case IDENT:
				case ARRAY: {
					ExprType b = identifier(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						println("ENTER(\"" + b.getStr()
								+ "\");");
					}
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t266;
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
	}



	public final void executest(AST _t) throws RecognitionException {
		
		// Unused local; it only mirrors the input node, with ASTNULL mapped to null.
		AST executest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		// Options that never appear keep the literal text "null", so every EXECUTE call always
		// gets all seven arguments.
		ExprType exe = new ExprType("null",0);
		ExprType if_diff = new ExprType("null",0);
		ExprType ifpass = new ExprType("null",0);
		ExprType error = new ExprType("null",5);
		ExprType lock_case = new ExprType("null",0);
		ExprType setting_to = new ExprType("null",0);
		ExprType str = new ExprType("null",0);
		
		try {      // for error handling
			AST __t156 = _t;
			AST tmp9_AST_in = (AST)_t;
			match(_t,LITERAL_EXECUTE);
			_t = _t.getFirstChild();
			exe=expression(_t);
			_t = _retTree;
			{
			// Options may come in any order and any number of times; a repeated option overwrites
			// the earlier value. The first node type not listed here ends the loop.
			_loop158:
			do {
				// At the end of the child list _t is null; ASTNULL lets getType() be called and
				// fall into the default branch.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_CAPTURING:
				{
					AST tmp10_AST_in = (AST)_t;
					match(_t,LITERAL_CAPTURING);
					_t = _t.getNextSibling();
					if_diff=identifier(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_SETTING:
				case LITERAL_RETURNING:
				{
					{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_SETTING:
					{
						AST tmp11_AST_in = (AST)_t;
						match(_t,LITERAL_SETTING);
						_t = _t.getNextSibling();
						break;
					}
					case LITERAL_RETURNING:
					{
						AST tmp12_AST_in = (AST)_t;
						match(_t,LITERAL_RETURNING);
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					str=identifier(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_PASSLIST:
				{
					{
					AST tmp13_AST_in = (AST)_t;
					match(_t,LITERAL_PASSLIST);
					_t = _t.getNextSibling();
					ifpass=expression(_t);
					_t = _retTree;
					}
					break;
				}
				case LITERAL_RTNLIST:
				{
					{
					AST tmp14_AST_in = (AST)_t;
					match(_t,LITERAL_RTNLIST);
					_t = _t.getNextSibling();
					error=expression(_t);
					_t = _retTree;
					}
					break;
				}
				case LITERAL_PASSDATA:
				{
					{
					AST tmp15_AST_in = (AST)_t;
					match(_t,LITERAL_PASSDATA);
					_t = _t.getNextSibling();
					lock_case=expression(_t);
					_t = _retTree;
					}
					break;
				}
				case LITERAL_RTNDATA:
				{
					{
					AST tmp17_AST_in = (AST)_t;
					match(_t,LITERAL_RTNDATA);
					_t = _t.getNextSibling();
					setting_to=identifier(_t);
					_t = _retTree;
					}
					break;
				}
				default:
				{
					break _loop158;
				}
				}
			} while (true);
			}
			// Resume from the saved EXECUTE root so the walk continues after the whole subtree,
			// not inside it.
			_t = __t156;
			_t = _t.getNextSibling();
			// Output is only produced outside syntactic-predicate guessing, so backtracking never
			// emits code twice.
			if ( inputState.guessing==0 ) {
								StringBuffer strb = new StringBuffer();
								strb.append("EXECUTE(");
								strb.append(exe);
								strb.append(", ");
								strb.append(if_diff.getStr());
								strb.append(", ");
								strb.append(ifpass.getStr());
								strb.append(", ");
								strb.append(error.getStr());
								strb.append(", ");
								strb.append(lock_case.getStr());
								strb.append(", ");
								strb.append(setting_to.getStr());
								strb.append(", ");
								strb.append(str.getStr());
								strb.append(");");
								 println(strb.toString());
								
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the node is skipped so the walk can go
			// on. While guessing it is rethrown so the predicate fails and another alternative can
			// be tried.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void exitst(AST _t) throws RecognitionException {
		
		AST exitst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType ifchk = null;
		
		try {      // for error handling
			AST __t162 = _t;
			AST tmp16_AST_in = (AST)_t;
			match(_t,LITERAL_EXIT);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ifchk=expression(_t);
				_t = _retTree;
				break;
			}
			// Token type 3 is ANTLR's null-tree lookahead: no child follows, so this is an EXIT
			// with no argument.
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t162;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// The grammar level decides which break form the generated code expects.
				if (analyser.getGrammarLevel() == 0) {
					println("//EXIT");
					if (ifchk != null) {
						println("EXIT("+ifchk+");");
					} else	if (inLoopOKBreak > 0) { // Simple case when breaking a loop...
						// Level 0 records the exit target on lstack before leaving, so the code
						// after the loop can tell which loop was left. The label comes from the
						// top of _loop_exit, so a loop must have pushed one before any EXIT inside
						// it is walked.
						println("lstack.push("+((String) _loop_exit.peek())+");");
						// Set whenever a break is emitted, so later output can know that some loop
						// may end early.
						withBreakOn = true;
						// "if(true)" makes the break conditional for javac, so any statements
						// generated after it in the same block are not rejected as unreachable.
						println("if(true) break;");
					} else {
						println("/* EXIT() outside a Loop */");
					}
				} else {
					if (ifchk != null) {
						println("EXIT("+ifchk.getStr()+");");
					} else
					if (inLoopOKBreak > 0) { // Simple case when breaking a loop...
						withBreakOn = true;
						// At other grammar levels nothing is pushed; the loop state is cleared
						// through _isBreak_ and _loop_ before breaking.
						println("_isBreak_ = true; _loop_ = false; if(true) break;     //EXIT (break)");
					} else {
						println("/* EXIT() outside a Loop */");
					}
				}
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
	
	public final String  filelockst(AST _t) throws RecognitionException {
		String fl_str = null;
		
		AST filelockst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType file = new ExprType("_file0001",5);
		
		try {      // for error handling
			AST __t164 = _t;
			AST tmp18_AST_in = (AST)_t;
			match(_t,LITERAL_FILELOCK);
			_t = _t.getFirstChild();
			file=identifier(_t);
			_t = _retTree;
			_t = __t164;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
								// The text is returned, not printed, so the caller decides what
								// follows it.
								fl_str = "FILELOCK("+file.getStr()+"";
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
		return fl_str;
	}
	
	public final String  fileunlockst(AST _t) throws RecognitionException {
		String fulock_str = null;
		
		AST fileunlockst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType file = new ExprType("_file0001",5);
		
		try {      // for error handling
			AST __t166 = _t;
			AST tmp19_AST_in = (AST)_t;
			match(_t,LITERAL_FILEUNLOCK);
			_t = _t.getFirstChild();
			file=identifier(_t);
			_t = _retTree;
			_t = __t166;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
								fulock_str = "FILEUNLOCK("+file.getStr()+"";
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
		return fulock_str;
	}
	
	public final String  findst(AST _t) throws RecognitionException {
		String find_str = null;
		
		AST findst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType vars = new ExprType("null",0);
		ExprType what = new ExprType("null",0);
		ExprType start = new ExprType("null",0);
		ExprType start_value = new ExprType("null",0);
		ExprType arr_start = new ExprType("null",0);
		ExprType arr_end = new ExprType("null",0);
		
		try {      // for error handling
			AST __t170 = _t;
			AST tmp20_AST_in = (AST)_t;
			match(_t,LITERAL_FIND);
			_t = _t.getFirstChild();
			vars=expression(_t);
			_t = _retTree;
			what=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				start_value=expression(_t);
				_t = _retTree;
				break;
			}
			case IDENT:
			case ARRAY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			start=identifier(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			case ARRAY:
			{
				arr_start=identifier(_t);
				_t = _retTree;
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				case ARRAY:
				{
					arr_end=identifier(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t170;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer strb = new StringBuffer();
				strb.append("FIND(");
				strb.append(vars.getStr());
				strb.append(", ");
				strb.append(what.getStr());
				strb.append(", ");
				strb.append(start_value.getStr());
				strb.append(", ");
				strb.append(start.getStr());
				strb.append(", ");
				strb.append(arr_start.getStr());
				strb.append(", ");
				strb.append(arr_end.getStr());
				// Returned without a closing parenthesis or semicolon and not printed here; the
				// caller completes the statement.
				find_str = strb.toString();
				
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
		return find_str;
	}
	
	public final String  findstrst(AST _t) throws RecognitionException {
		String findstr_str = null;
		
		AST findstrst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType vars = new ExprType("null",0);
		ExprType what = new ExprType("null",0);
		ExprType start = new ExprType("null",0);
		ExprType start_value = new ExprType("null",0);
		ExprType arr_start = new ExprType("null",0);
		ExprType arr_end = new ExprType("null",0);
		
		try {      // for error handling
			AST __t168 = _t;
			AST tmp21_AST_in = (AST)_t;
			match(_t,LITERAL_FINDSTR);
			_t = _t.getFirstChild();
			vars=expression(_t);
			_t = _retTree;
			what=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				start_value=expression(_t);
				_t = _retTree;
				break;
			}
			case IDENT:
			case ARRAY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			start=identifier(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			case ARRAY:
			{
				arr_start=identifier(_t);
				_t = _retTree;
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				case ARRAY:
				{
					arr_end=identifier(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t168;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer strb = new StringBuffer();
				strb.append("FINDSTR(");
				strb.append(vars.getStr());
				strb.append(", ");
				strb.append(what.getStr());
				strb.append(", ");
				strb.append(start_value.getStr());
				strb.append(", ");
				strb.append(start.getStr());
				strb.append(", ");
				strb.append(arr_start.getStr());
				strb.append(", ");
				strb.append(arr_end.getStr());
				findstr_str = strb.toString();
				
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
		return findstr_str;
	}
	
	public final void  formlistst(AST _t) throws RecognitionException {
		
		AST formlistst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType fs = null;
		ExprType width = new ExprType("null",5);
		
		try {      // for error handling
			AST __t172 = _t;
			AST tmp22_AST_in = (AST)_t;
			match(_t,LITERAL_FORMLIST);
			_t = _t.getFirstChild();
			fs=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_TO:
			{
				AST tmp23_AST_in = (AST)_t;
				match(_t,LITERAL_TO);
				_t = _t.getNextSibling();
				width=expr(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t172;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
								// Replaces a null width with the numeric 0 before it is used in
								// the output.
								if (width == null) width = new ExprType("0",2);
								println("FORMLIST(" + fs.getStr() + ", " + 
										width.getStr() + ");");
								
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
	
	public final String  flushst(AST _t) throws RecognitionException {
		String ret_str = null;
		
		AST flushst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType file = new ExprType("null",0);
		
		try {      // for error handling
			AST __t176 = _t;
			AST tmp24_AST_in = (AST)_t;
			match(_t,LITERAL_FLUSH);
			_t = _t.getFirstChild();
			file=identifier(_t);
			_t = _retTree;
			_t = __t176;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// Returned text has no closing parenthesis; the caller appends the rest.
				ret_str = "FLUSH("+file.getStr();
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
		return ret_str;
	}
	
	public final void  footingst(AST _t) throws RecognitionException {
		
		AST footingst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType ls = new ExprType("0",2);
		ExprType opt = new ExprType("null",0);
		
		try {      // for error handling
			AST __t174 = _t;
			AST tmp25_AST_in = (AST)_t;
			match(_t,LITERAL_FOOTING);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ON:
			{
				AST tmp26_AST_in = (AST)_t;
				match(_t,LITERAL_ON);
				_t = _t.getNextSibling();
				ls=expr(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			opt=expression(_t);
			_t = _retTree;
			_t = __t174;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("FOOTING(" + ls.getStr() + ", " + opt.getStr() + ");");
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
	 * FOR loop. The parser builds the header and the body as one node, the closing NEXT follows
	 * it as a sibling in the statement list:
	 * #(FOR var start TO end [STEP step] [(WHILE|UNTIL) cond] statements...) NEXT [var]
	 * so the last statement of the body ends the node's children; a nested FOR takes its own NEXT.
	 * At grammar level 0 the loop is built from labels (CONTINUE jumps to the increment, EXIT and
	 * BREAK to the exit label), otherwise as a Java for driven by the same flags as LOOP.
	 */
	public final void forst(AST _t) throws RecognitionException {
		
		AST forst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType var = new ExprType("null", 0);
		ExprType start = new ExprType("null", 0);
		ExprType end = new ExprType("null", 0);
		// Without STEP the variable goes up by one.
		ExprType step = new ExprType("1", 2);
		ExprType cond = null;
		boolean isWhile = true;
		TreeWalkerParams params = new TreeWalkerParams();
		String loop_incr = null;
		String loop_test = null;
		
		try {      // for error handling
			AST __t170 = _t;
			match(_t,LITERAL_FOR);
			_t = _t.getFirstChild();
			var=identifierRW(_t);
			_t = _retTree;
			start=expression(_t);
			_t = _retTree;
			match(_t,LITERAL_TO);
			_t = _t.getNextSibling();
			end=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_STEP:
			{
				match(_t,LITERAL_STEP);
				_t = _t.getNextSibling();
				step=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				// no STEP: WHILE, UNTIL or the body follows
				break;
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_WHILE:
			case LITERAL_UNTIL:
			{
				isWhile = _t.getType() == LITERAL_WHILE;
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == LITERAL_READNEXT) {
					cond=condStatement(_t);
				} else {
					cond=expression(_t);
				}
				_t = _retTree;
				break;
			}
			default:
			{
				// no condition: the body follows
				break;
			}
			}
			}
			
			if(inputState.guessing==0){
				println("//FOR");
				println("set(" + var.getStr() + ", " + start.getStr() + ");");
				// The loop ends once the variable is past the end value, in the direction of the
				// step: above it for a step of zero or more, below it for a negative step.
				String past = (step.getType() == TYPE_NUM && !step.getStr().trim().startsWith("-"))
						? "boolVal(op_gt(" + var.getStr() + ", " + end.getStr() + "))"
						: "(boolVal(op_lt(" + step.getStr() + ", 0)) ? boolVal(op_lt(" + var.getStr() + ", " + end.getStr()
							+ ")) : boolVal(op_gt(" + var.getStr() + ", " + end.getStr() + ")))";
				String incr = "set(" + var.getStr() + ", op_add(" + var.getStr() + ", " + step.getStr() + "))";
				if (analyser.getGrammarLevel() == 0)
				{
					// The increment label is the CONTINUE target and is skipped on entry.
					loop_incr = createLabel();
					loop_test = createLabel();
					_loop_start.push(loop_incr);
					_loop_exit.push(createLabel());
					params.setPrevLabel(loop_test);
					params.setNewLabel(loop_incr);
					doLabel(params);
					println(incr + ";");
					params.setPrevLabel(loop_test);
					params.setNewLabel(loop_test);
					doLabel(params);
					println("if (" + past + ") {");
					indent();
					println("lstack.push(" + (String) _loop_exit.peek() + ");");
					println("break;");
					unindent();
					println("}");
					if (cond != null) {
						println("if (" + (isWhile ? "!" : "") + "(boolVal(" + cond.getStr() + "))) {");
						indent();
						println("lstack.push(" + (String) _loop_exit.peek() + ");");
						println("break;");
						unindent();
						println("}");
					}
				}
				else
				{
					println("for (; _loop_; " + incr + ") {");
					indent();
					println("_isContinue_ = false;   //reset Continue's flag");
					println("if (" + past + ") break;");
					if (cond != null) {
						println("if (" + (isWhile ? "!" : "") + "(boolVal(" + cond.getStr() + "))) break;");
					}
				}
			}
			{
			_loop170:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					
					if(inputState.guessing==0){
					inLoopOKBreak++;
					}
					statement(_t);
					_t = _retTree;
					
					if(inputState.guessing==0){
					inLoopOKBreak--;
					if (analyser.getGrammarLevel() != 0)
					{
						withBreakOn = false;
						withContinueOn = false;
					}
					}
				}
				else {
					break _loop170;
				}
				
			} while (true);
			}
			// the body is the FOR node's children; NEXT is the node after it
			_t = __t170;
			_t = _t.getNextSibling();
			nextst(_t);
			_t = _retTree;
			
			if(inputState.guessing==0){
				if (analyser.getGrammarLevel() == 0)
				{
					// back to the increment, the exit label follows
					params.setPrevLabel((String) _loop_start.peek());
					params.setNewLabel((String) _loop_exit.peek());
					doLabel(params);
					
					_loop_start.pop();
					_loop_exit.pop();
				}
				else
				{
					unindent();
					println("}");
					println("_loop_ = true;   //reset loop flag if an exit was seen");
					println("_isBreak_ = false;   //reset Break's flag");
					println("_isContinue_ = false;   //reset Continue's flag");
				}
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
	 * GET: the same tree and arguments as GETX (token 179), under token 175. The returned text has
	 * no closing parenthesis; the caller adds the THEN/ELSE flag.
	 */
	public final String getst(AST _t) throws RecognitionException{
		String s = null;
		AST getst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType objLval = new ExprType("null", 0);
		ExprType intLocal = new ExprType("null", 0);
		ExprType costLength = new ExprType("null", 0);
		ExprType strVarname = new ExprType("null", 0);
		ExprType intx = new ExprType("null", 0);
		ExprType intWidth = new ExprType("null", 0);
		ExprType intNumPos = new ExprType("null", 0);
		try {      // for error handling
			AST __t175 = _t;
			match(_t,LITERAL_GET);
			_t = _t.getFirstChild();
			objLval=identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COMMA:
			{
				match(_t,COMMA);
				_t = _t.getNextSibling();
				intLocal=expression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_SETTING:
			case LITERAL_FROM:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				costLength=expression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_FROM:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			match(_t,LITERAL_FROM);
			_t = _t.getNextSibling();
			strVarname=identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_RETURNING:
			case LITERAL_WAITING:
			{
				break;
			}
			case LITERAL_UNTIL:
			{
				match(_t,LITERAL_UNTIL);
				_t = _t.getNextSibling();
				intx=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_WAITING:
			{
				break;
			}
			case LITERAL_RETURNING:
			{
				match(_t,LITERAL_RETURNING);
				_t = _t.getNextSibling();
				intWidth=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_WAITING:
			{
				match(_t,LITERAL_WAITING);
				_t = _t.getNextSibling();
				intNumPos=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t175;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				s = "GET(" + objLval.getStr() + "," + intLocal.getStr() + "," + costLength.getStr() + ","
						+ strVarname.getStr() + "," + intx.getStr() + "," + intWidth.getStr() + ","
						+ intNumPos.getStr();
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
		return s;
	}
	
	/**
	 * GETLIST listname [TO var] [SETTING count]: #(GETLIST expression [TO identifier]
	 * [SETTING identifier]). Built like READLIST, the list first; the returned text has no closing
	 * parenthesis, the caller adds the THEN/ELSE flag.
	 */
	public final String  getlistst(AST _t) throws RecognitionException {
		String rtn = null;

		AST getlistst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType listName = null;
		ExprType v = new ExprType("null", 0);
		ExprType r1 = new ExprType("null", 0);

		try {      /* for error handling */
			AST __t178 = _t;
			match(_t,LITERAL_GETLIST);
			_t = _t.getFirstChild();
			listName=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			case LITERAL_TO:
			{
				match(_t,LITERAL_TO);
				_t = _t.getNextSibling();
				v=identifierRW(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r1=identifierRW(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t178;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				rtn = "GETLIST(" + listName.getStr() + ", " + v.getStr() + ", " + r1.getStr();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/**
 * Tree walker that turns the parsed BASIC syntax tree into Java source text through println. Every
 * rule method reads the subtree at _t and leaves the next sibling in _retTree, so callers must
 * reload _t from _retTree after each call.
 */

	public final String getxst(AST _t) throws RecognitionException{
		String s = null;
		AST getxst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		// The optional parts keep the text "null" when absent, so GETX always receives seven
		// arguments. The built string has no closing parenthesis or semicolon, and the caller
		// receives it as it stands.
		ExprType objLval = new ExprType("null", 0);
		ExprType intLocal = new ExprType("null", 0);
		ExprType costLength = new ExprType("null", 0);
		ExprType strVarname = new ExprType("null", 0);
		ExprType intx = new ExprType("null", 0);
		ExprType intWidth = new ExprType("null", 0);
		ExprType intNumPos = new ExprType("null", 0);
		try {      // for error handling
			AST __t323 = _t;
			AST tmp65_AST_in = (AST)_t;
			match(_t,LITERAL_GETX);
			_t = _t.getFirstChild();
			objLval=identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COMMA:
			{
				AST tmp66_AST_in = (AST)_t;
				match(_t,COMMA);
				_t = _t.getNextSibling();
				intLocal=expression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_SETTING:
			case LITERAL_FROM:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp67_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				costLength=expression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_FROM:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp68_AST_in = (AST)_t;
			match(_t,LITERAL_FROM);
			_t = _t.getNextSibling();
			strVarname=identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_RETURNING:
			case LITERAL_WAITING:
			{
				break;
			}
			case LITERAL_UNTIL:
			{
				AST tmp69_AST_in = (AST)_t;
				match(_t,LITERAL_UNTIL);
				_t = _t.getNextSibling();
				intx=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_WAITING:
			{
				break;
			}
			case LITERAL_RETURNING:
			{
				AST tmp70_AST_in = (AST)_t;
				match(_t,LITERAL_RETURNING);
				_t = _t.getNextSibling();
				intWidth=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_WAITING:
			{
				AST tmp71_AST_in = (AST)_t;
				match(_t,LITERAL_WAITING);
				_t = _t.getNextSibling();
				intNumPos=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t323;
			_t = _t.getNextSibling();
			// Code is built only outside syntactic-predicate guessing. In guessing mode, errors
			// are rethrown rather than reported.
			if ( inputState.guessing==0 ) {
				{
												StringBuffer cmd = new StringBuffer();
												cmd.append("GETX(");
												cmd.append(objLval.getStr());
												cmd.append(",");
												cmd.append(intLocal.getStr());
												cmd.append(",");
												cmd.append(costLength.getStr());
												cmd.append(",");
												cmd.append(strVarname.getStr());
												cmd.append(",");
												cmd.append(intx.getStr());
												cmd.append(",");
												cmd.append(intWidth.getStr());
												cmd.append(",");
												cmd.append(intNumPos.getStr());
												s = cmd.toString();
											}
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
		return s;
	}
	
	public final void gosubst(AST _t) throws RecognitionException {
		
		AST gosubst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST label_AST = null;
		
		try {      // for error handling
			AST __t285 = _t;
			AST tmp36_AST_in = (AST)_t;
			match(_t,LITERAL_GOSUB);
			_t = _t.getFirstChild();
			label_AST = (AST)_t;
			match(_t,LABEL);
			_t = _t.getNextSibling();
			_t = __t285;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				// generate java 
				
				if ( analyser.getGrammarLevel()  == 0 ){
					
					// insert the basic command into the generated java to make the debug easier
					
					println("//GOSUB "+label_AST.getText());
					// This label marks the point after the GOSUB, and control returns to it from
					// the subroutine. It is pushed before the subroutine target, so the target is
					// popped first.
					String lbl_return = createLabel();
					
					// Generate java code :
					// lstack.push(lbl_return);
					println("lstack.push("+ lbl_return + ");");
					
					String lbl_gosub_name = BasicConvert.convertName(label_AST.getText());
					String lbl_gosub = "lbl_" + lbl_gosub_name;
					
					// With call-stack checking on, a failed checkCallStack exits the program. The
					// label stack is cleaned and null is returned, so the switch loop stops.
					if (StaticContext.getInstance().modeCheckCallStatck) {
						println("try{");
						indent();
						
						// Generate java code :
						// checkCallStack("-gs:" + "gosub");
						println("checkCallStack(\"-gs:" + lbl_gosub_name+"\");");
						
						unindent();
						println("}catch(Exception e){");
						indent();
						
						// EXIT(0);
						println("EXIT(0);");
						println("lstack.clean();");
						
						// return
						println("return null;");
						unindent();
						println("}");
					}
					
					// lstack.push(lbl_gosub);
					println("lstack.push(" +lbl_gosub+ ");");
					
					// break;
					println("break;");
					TreeWalkerParams argPrintLabel = new TreeWalkerParams(lbl_return, lbl_return);
					doLabel(argPrintLabel);
				}else if ( analyser.getGrammarLevel()  == 1 ){
					
					// A GOSUB at level 1 or above marks an insertion as unusable. The field is
					// only ever set here and in gotost.
					if (modeInsert) {
						badInsert = true;
					}
					
					// Generate java code :
					// GOSUB(lbl_gosub_name);
					println("GOSUB(lbl_"+ BasicConvert.convertName(label_AST.getText()) + ");" + "\t//GOSUB "+label_AST.getText());
					// postGOSUB may ask for a transfer elsewhere. Any value other than LABEL_NULL
					// is returned at once to the caller.
					println("_Sys_PostGlobus = postGOSUB(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//Post GOSUB");
						
				}else{
				
					if (modeInsert) {
						badInsert = true;
					}					

					// Generate java code :
					String lbl_gosub_name = BasicConvert.convertName(label_AST.getText());
					if (StaticContext.getInstance().modeCheckCallStatck) {
						println("try{ checkCallStack(\"-gs:" + lbl_gosub_name + "\"); }catch(Exception e){" +
							"session.setStateSubroutine(STATE_EXIT); return LABEL_EXIT;}");
					}
					// lbl_gosub();
					println("_Sys_PostGlobus = lbl_"+  lbl_gosub_name + "(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//GOSUB");
				}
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
	
	public final void gotost(AST _t) throws RecognitionException {
		
		AST gotost_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST label_AST = null;
		
		try {      // for error handling
			AST __t282 = _t;
			AST tmp35_AST_in = (AST)_t;
			match(_t,LITERAL_GOTO);
			_t = _t.getFirstChild();
			label_AST = (AST)_t;
			match(_t,LABEL);
			_t = _t.getNextSibling();
			_t = __t282;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				if ( analyser.getGrammarLevel()  == 0 ){

					// insert the basic command into the generated java to make the debug easier
					println("//GOTO "+label_AST.getText());

					// Generate java code :
					// lstack.push(lbl_goto_name);
					println("lstack.push(lbl_"+BasicConvert.convertName(label_AST.getText())+");");
					
					// break;
					println("if(true) break;");
				} else {
					if (modeInsert) {
						badInsert = true;
					}				
					// Generate java code :
					String lbl_goto_name = BasicConvert.convertName(label_AST.getText());
					// if (true) return lbl_goto_name;
					println("if (true) return lbl_"+lbl_goto_name + ";\t//GOTO "+label_AST.getText());
				}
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
	
	public final void headingst(AST _t) throws RecognitionException {
		
		AST headingst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		// The width defaults to "0" when no width clause precedes the expression.
		ExprType widthInHeadingSt = new ExprType("0", 2);
		ExprType exprHeadingSt = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t360 = _t;
			AST tmp48_AST_in = (AST)_t;
			match(_t,LITERAL_HEADING);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ON:
			{
				AST tmp49_AST_in = (AST)_t;
				match(_t,LITERAL_ON);
				_t = _t.getNextSibling();
				widthInHeadingSt=expr(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			exprHeadingSt=expression(_t);
			_t = _retTree;
			_t = __t360;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("HEADING("+widthInHeadingSt.getStr()+ ", " + exprHeadingSt.getStr() + ");");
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
	
	public final void headingest(AST _t) throws RecognitionException {
		
		AST headingest_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType widthInHeadingSt = new ExprType("0", 2);
		ExprType exprHeadingSt = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t363 = _t;
			AST tmp50_AST_in = (AST)_t;
			match(_t,LITERAL_HEADINGE);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ON:
			{
				AST tmp51_AST_in = (AST)_t;
				match(_t,LITERAL_ON);
				_t = _t.getNextSibling();
				widthInHeadingSt=expr(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			exprHeadingSt=expression(_t);
			_t = _retTree;
			_t = __t363;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("HEADINGE("+widthInHeadingSt.getStr()+", "+exprHeadingSt.getStr()+");");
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
	
	public final void headingnst(AST _t) throws RecognitionException {
		
		AST headingnst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		ExprType widthInHeadingSt = new ExprType("0", 2);
		ExprType exprHeadingSt = new ExprType("null", 0);

		try {      // for error handling
			AST __t366 = _t;
			AST tmp52_AST_in = (AST)_t;
			match(_t,LITERAL_HEADINGN);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ON:
			{
				AST tmp53_AST_in = (AST)_t;
				match(_t,LITERAL_ON);
				_t = _t.getNextSibling();
				widthInHeadingSt=expr(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			exprHeadingSt=expression(_t);
			_t = _retTree;
			_t = __t366;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("HEADINGN("+ widthInHeadingSt.getStr()+ ", " + exprHeadingSt.getStr() + ");");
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
	
	public final void hushst(AST _t) throws RecognitionException {
		
		AST hushst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		ExprType exprHush = null;
		
		try {      // for error handling
			AST __t369 = _t;
			AST tmp54_AST_in = (AST)_t;
			match(_t,LITERAL_HUSH);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				exprHush=expression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_ON:
			{
				AST tmp56_AST_in = (AST)_t;
				match(_t,LITERAL_ON);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					// The keyword forms become the constants 1 and 0. The expression form passes
					// the parsed expression on.
					exprHush = new ExprType("1",2);
				}
				break;
			}
			case LITERAL_OFF:
			{
				AST tmp57_AST_in = (AST)_t;
				match(_t,LITERAL_OFF);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					exprHush = new ExprType("0",2);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t369;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// exprHush is set on every path that does not throw, so it is not null here
				// outside guessing mode.
				println("HUSH("+ exprHush.getStr() + ");");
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

	public final String ifst(AST _t) throws RecognitionException {
		
		String s = null;
		AST ifst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType exprLogic = new ExprType("null", 0);
		
		// for generated java
		String strIf = "";
	
		try {      // for error handling
	
			AST __t303 = _t;
			AST tmp42_AST_in = (AST)_t;
			match(_t,LITERAL_IF);
			_t = _t.getFirstChild();
			exprLogic=expression(_t);
			_t = _retTree;
			_t = __t303;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				s = exprLogic.getStr();
			}
			
			// collect the comments following the condition
			{
			_loop307:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE)||(_t.getType()==COMMENT)) {
					// Comments right after the condition are gathered into one string instead of
					// being printed. ifthenelsest appends them to the generated if line.
					String str1 = commentnoprintst(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						strIf += str1;
					}
				}
				else {
					break _loop307;
				}
				
			} while (true);
			}
			if ( inputState.guessing==0 ) {
				// COMP_SEP is always present in the result, even when no comment follows.
				// ifthenelsest depends on this.
				s += ConstantsBasic.COMP_SEP + strIf;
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
		return s;
	}

	protected final void ifthenelsest(AST _t,String strExprIf) throws RecognitionException {
		
		AST ifthenelsest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST thenelse_AST = null;
		AST t1_AST = null;
		
		// flag to know if the "then" is used
		boolean aThen = false;
		
		// flag to know if the "else" is used
		boolean aElse = false;
		
		boolean opennedif = false;
		boolean endifDone = false;
		
		// Both counters rise once per IF statement, including nested ones, before any code is
		// emitted for it.
		labelthenCount++;
		labelelseCount++;
		
		// At grammar levels other than 0 the body is emitted as a Java block. Indenting here is
		// balanced by the unindent before printlnif, so the if line itself sits at the outer
		// level.
		if( analyser.getGrammarLevel()  != 0 ){
			indent();
		}

		// extraction of condition and comment
		String sCond = strExprIf.substring(0,strExprIf.indexOf(ConstantsBasic.COMP_SEP));
		// Everything after the first COMP_SEP is the collected trailing comment text. It is
		// appended to the emitted if line.
		String sComment = strExprIf.substring(strExprIf.indexOf(ConstantsBasic.COMP_SEP)+1);
		int endifLine = 0;
		String labelthen = null;
		
		// If value is numeric
		if ( analyser.getGrammarLevel() == 0){
			try{
				// The whole string, separator and comment included, is parsed. It only parses as
				// an int when COMP_SEP and the comment text leave a plain number, and any failure
				// keeps sCond unchanged.
				int iVar = Integer.parseInt(strExprIf);
				sCond = "jVarFactory.get(" + iVar + ")";
			}catch(Exception e){
			}
		}

		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			// Optional THEN branch. If it is absent, the token must be in _tokenSet_5, or the walk
			// fails with NoViableAltException.
			if (_t.getType() == LITERAL_THEN) {
				thenelse_AST = (AST)_t;
				match(_t,LITERAL_THEN);
				_t = _t.getFirstChild();
				// java
				if ( inputState.guessing==0 ){
					aThen = true;
					// Level 0 code runs as a label switch inside a loop. The inverted test pushes
					// the label to resume at and breaks out, which skips the THEN body. That label
					// is emitted later, after the ELSE part or at the end.
					if ( analyser.getGrammarLevel() == 0){
						// IF....THEN statement
						{
							// insert the basic command into the generated java to make the debug easier
							println("//IF....THEN");
						}
						
						// Generate java code :
						// if (!(boolVal(condIf))) {
						println("if (!(boolVal(" +sCond + "))) {");
						indent();
						labelthen = createLabel();
						// Generate java code :
						// lstack.push(labelthen);
						println("lstack.push("+labelthen+");");
						
						// break;
						println("break;");
						unindent();
						println("}");
					}else{
						// create en embrace
						opennedif = true;
						unindent();
						printlnif("if (boolVal(" +sCond +"))"+sComment);
						println("{");
						indent();
					}
				}
				{
				_loop325:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==LABEL)) {
						label(_t);
						_t = _retTree;
					}
					else if ((_tokenSet_0.member(_t.getType()))) {
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop325;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_END:
				{
					// A THEN-only IF records the ENDIF line so that it can be printed after the
					// whole statement.
					endifLine = endStmtLineDetectorst(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				_t = thenelse_AST;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ){
					// This closes the block opened for THEN at non-zero levels. At level 0 nothing
					// was opened.
					if( analyser.getGrammarLevel()  != 0 ){
						unindent();
						println("}");
					}
				}
				{
				_loop328:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==COMMENT_INLINE)||(_t.getType()==COMMENT)) {
						commentinst(_t);
						_t = _retTree;
					}
					else {
						break _loop328;
					}
					
				} while (true);
				}
			}
			else if (!_tokenSet_5.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			if (_t==null) _t=ASTNULL;
			if (_t.getType() == LITERAL_ELSE) {
				thenelse_AST = (AST)_t;
				t1_AST = (_t==ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_ELSE);
				_t = _t.getFirstChild();
				// java
				if ( inputState.guessing==0 ){
					aElse = true;
					if ( analyser.getGrammarLevel()  == 0 ){
						if (aThen) {
							// With both branches at level 0, the THEN body ends by falling into a
							// new label. doLabel receives the new label and the old THEN label, so
							// the jump target that skipped THEN now starts ELSE.
							EXIT_CODETOSWITCHTHENANDELSEPATH : {
								/**
								* a comment in the genrated java to know the line of the basic containing
								* the "else"
								*/
								println("//....ELSE");
								
								// try to retrieve the label corresponding to the "then" (first label)
								String tmpLabelThen = labelthen;
								// labelthen now names the label printed after the ELSE body. The
								// final doLabel closes the statement there.
								labelthen = createLabel();
								TreeWalkerParams argPrintLabel = new TreeWalkerParams(labelthen, tmpLabelThen);
								doLabel(argPrintLabel);
								
							}
						}
						else {
							/**
							* a comment in the genrated java to know the line of the basic containing
							* the "else" in the absence of the "then"
							*/
							println("//IF....ELSE");
							
							// Generate java code :
							// if (boolVal(condIf))
							println("if (boolVal(" + sCond + ")) {");
							indent();
							labelthen = createLabel();
							// Generate java code :
							// lstack.push(labelthen);
							println("lstack.push("+labelthen+");");
							
							// break;
							println("break;");
							unindent();
							println("}");
						}
					}else{
						if (!opennedif) {
							unindent();
							printlnif("if (!(boolVal(" +sCond + ")))"+sComment);
							println("{");
						} else {
							println("else {");
						}
						indent();
					}
					
					if (t1_AST != null) {
						int lineNumber = t1_AST.getLine();
						// In insert mode the ELSE line number is always printed. Otherwise
						// analyser.incNbrline decides whether the line is printed.
						boolean printLine = modeInsert;
						if (!modeInsert) {
							printLine = analyser.incNbrline(lineNumber);
						}
						if (printLine) {
							doLineNumber(lineNumber,false,34);
							println(" // ELSE");
						}
					}
				}
				{
				_loop332:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==LABEL)) {
						label(_t);
						_t = _retTree;
					}
					else if ((_tokenSet_0.member(_t.getType()))) {
						statement(_t);
						_t = _retTree;
					}
					else {
						break _loop332;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_END:
				{
					// endifst reports whether it closed the block itself. When it did, the brace
					// below is not printed again.
					endifDone = endifst(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				_t = thenelse_AST;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ){
					if( !endifDone && analyser.getGrammarLevel()  != 0 ){
						unindent();
						println("}");
					}
				}
				{
				_loop335:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==COMMENT_INLINE)||(_t.getType()==COMMENT)) {
						commentinst(_t);
						_t = _retTree;
					}
					else {
						break _loop335;
					}
					
				} while (true);
				}
			}
			else if (!_tokenSet_6.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			if ( inputState.guessing==0 ) {
				
				// without "else", print the line number of the ENDIF
				if ( ! aElse && (endifLine > 0) && analyser.incNbrline(endifLine) ){
					doLineNumber(endifLine,false,34);
					println(" //ENDIF");
				}
				// java
				if( analyser.getGrammarLevel()  == 0){
					EXIT_MISSINGELSE : {
						// in the presence of "else" or "then"
						if (aElse || aThen){
							EXIT_STMT_CONTEXT:{
								TreeWalkerParams argPrintLabel = new TreeWalkerParams(labelthen , labelthen );
								doLabel(argPrintLabel);
							}
						}else{
							// Generate java code :
							// condIf;
							println(sCond +";");
						}
					}
				}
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

	public final void inst(AST _t) throws RecognitionException {
		
		AST inst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType intVar = new ExprType("null", 0);
		// The default value is "0" when the optional clause is absent.
		ExprType intDft = new ExprType("0", 2);
		
		try {      // for error handling
			AST __t340 = _t;
			AST tmp44_AST_in = (AST)_t;
			match(_t,LITERAL_IN);
			_t = _t.getFirstChild();
			intVar=identifierRW(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_FOR:
			{
				AST tmp45_AST_in = (AST)_t;
				match(_t,LITERAL_FOR);
				_t = _t.getNextSibling();
				intDft=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t340;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("IN(" + intVar.getStr() + "," + intDft.getStr() + ");");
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
 * Tree walker that turns statement subtrees into emitted Java source text. Each rule method takes
 * the subtree root, leaves the next node to visit in _retTree, and only prints or builds output
 * when inputState.guessing is 0, so a syntactic-predicate trial run produces no text.
 */

    /**
     * Builds the INPUT call for an INPUT statement node. The returned text has no closing
     * parenthesis or semicolon, so the caller is expected to finish it. Returns null if an error
     * is reported, or while guessing.
     */
    public final String inputst(AST _t) throws RecognitionException {
        AST inputst_AST_in = (_t == ASTNULL) ? null : _t;
        String ret = null;
        ExprType targetVar = new ExprType("null", 0);
        ExprType prompt = new ExprType("null", 0);
        ExprType echo = new ExprType("0", 2);
        ExprType capcase = new ExprType("\"\"", 4);
        ExprType precision = new ExprType("\"\"", 4);
        ExprType internal = new ExprType("true", 1);
        ExprType passwd = new ExprType("\"\"", 4);
        ExprType timeOut = new ExprType("0", 2);
        Vector promptParts = new Vector();

        try {
        // Remember the statement node so the walker can step to its sibling after visiting its
        // children.
        AST __t199 = _t;
        AST tmp439_AST_in = _t;
        match(_t,LITERAL_INPUT);
        _t = _t.getFirstChild();
{
// At least one identifier is required: on the first pass a non-identifier raises
// NoViableAltException; after that the loop simply ends.
int _cnt201=0;
_loop201:
do {
    if (_t == null) _t = ASTNULL;
    if ((_t.getType()==IDENT||_t.getType()==ARRAY)) {
        targetVar=identifierRW(_t);
        _t = _retTree;
        if (inputState.guessing == 0) {
            promptParts.addElement(targetVar.getStr());
        }
    }
    else {
        if ( _cnt201>=1 ) { break _loop201; } else {throw new NoViableAltException(_t);}
    }
    _cnt201++;
} while (true);
}
{
    // Optional first comma-separated argument (echo), which may be followed by a second one
    // (capcase). Types 3, 46, 57, 170 and 193 are the tokens that may follow, so they mean the
    // argument is absent.
    if (_t == null) _t = ASTNULL;
    switch ( _t.getType()) {
    case COMMA:
    {
        AST tmp440_AST_in = _t;
        match(_t,COMMA);
        _t = _t.getNextSibling();
        echo=expression(_t);
        _t = _retTree;
        {
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case COMMA:
        {
            AST tmp441_AST_in = _t;
            match(_t,COMMA);
            _t = _t.getNextSibling();
            capcase=expression(_t);
            _t = _retTree;
            break;
        }
        case NULL_TREE_LOOKAHEAD:
        case UNDERSCORE:
        case COLON:
        case LITERAL_FOR:
        case LITERAL_WITH:
        {
            break;
        }
        default:
        {
            throw new NoViableAltException(_t);
        }
         }
        }
        break;
    }
    case NULL_TREE_LOOKAHEAD:
    case UNDERSCORE:
    case COLON:
    case LITERAL_FOR:
    case LITERAL_WITH:
    {
        break;
    }
    default:
    {
        throw new NoViableAltException(_t);
    }
     }
}
{
    // Flags in any order and any number of times. Type 46 copies capcase into precision, so
    // precision only gets a real value when a second comma argument was given; otherwise it keeps
    // the empty-string default. Type 57 switches internal to false.
    _loop205:
    do {
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case UNDERSCORE:
        {
            AST tmp442_AST_in = _t;
            match(_t,UNDERSCORE);
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                precision = capcase;
            }
            break;
        }
        case COLON:
        {
            AST tmp443_AST_in = _t;
            match(_t,COLON);
            _t = _t.getNextSibling();
            if (inputState.guessing == 0) {
                internal = new ExprType("false", 1);
            }
            break;
        }
        default:
        {
            break _loop205;
        }
        }
    } while (true);
}
{
    // Optional argument introduced by type 193, stored as passwd. Types 3 and 170 may follow it
    // and mean it is absent.
    if (_t == null) _t = ASTNULL;
    switch ( _t.getType()) {
    case LITERAL_WITH:
    {
        AST tmp444_AST_in = _t;
        match(_t,LITERAL_WITH);
        _t = _t.getNextSibling();
        passwd=expression(_t);
        _t = _retTree;
        break;
    }
    case NULL_TREE_LOOKAHEAD:
    case LITERAL_FOR:
    {
        break;
    }
    default:
    {
        throw new NoViableAltException(_t);
    }
     }
}
{
    // Optional timeout argument introduced by type 170. Only type 3, the end of the child list,
    // may follow it.
    if (_t == null) _t = ASTNULL;
    switch ( _t.getType()) {
    case LITERAL_FOR:
    {
        AST tmp445_AST_in = _t;
        match(_t,LITERAL_FOR);
        _t = _t.getNextSibling();
        timeOut=expression(_t);
        _t = _retTree;
        break;
    }
    case NULL_TREE_LOOKAHEAD:
    {
        break;
    }
    default:
    {
        throw new NoViableAltException(_t);
    }
     }
}
        if ( inputState.guessing==0 ) {
          // With a single identifier, the target is that identifier as it is. capcase itself is
          // never emitted; only precision, which may have been set from it, is.
          String var = targetVar.getStr(); 
          // several prompt parts are joined with tabs into a temporary variable
          if (promptParts.size() > 1) {
          	// Example: parts a, b, c emit __crtN = a, then append a tab and b, then a tab and c,
          	// giving a\tb\tc. The INPUT call then uses __crtN. The tab is emitted as a character
          	// literal.
          	var = "__crt" + crtst_index++;
          	println("jVar" + " " + var + " = jVarFactory.get();");
          	println("set(" + var + "," + (String)promptParts.elementAt(0) + ");");
          	for(int i = 1; i < promptParts.size(); i++) {
          		println(var + "= op_cat(" + var + "," + "'\t');");
          		println(var + "= op_cat(" + var + "," + (String)promptParts.elementAt(i) + ");");	
          	}
          }
          
          ret = "INPUT(" + var + "," + echo.getStr() + "," + precision.getStr() + "," + internal.getStr() + "," + passwd.getStr() + "," + timeOut.getStr();
        }
        // Restore the statement node and advance to its sibling, so _retTree points past the whole
        // INPUT subtree.
        _t = __t199;
        _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
          // While guessing, the error is rethrown so the predicate fails. Otherwise it is reported
          // and the node is skipped so the walk can carry on.
          if (inputState.guessing==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        }
        _retTree = _t;
        return ret;
    }

    /**
     * Emits INPUTNULL(prompt); directly, instead of returning text.
     */
    public final void inputnullst(AST _t) throws RecognitionException {
        AST inputnullst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType prompt = new ExprType("null", 0);
        
        try {
        AST __t204 = _t;
        AST tmp461_AST_in = _t;
        match(_t,LITERAL_INPUTNULL);
        _t = _t.getFirstChild();
        prompt=expression(_t);
        _t = _retTree;
        if ( inputState.guessing==0 ) {
          println("INPUTNULL(" + prompt.getStr() + ");");
        }
        _t = __t204;
        _t = _t.getNextSibling();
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
     * A childless node that is matched and skipped past as a leaf. It prints INPUTCLEAR();.
     */
    public final void inputclearst(AST _t) throws RecognitionException {
        AST inputclearst_AST_in = (_t == ASTNULL) ? null : _t;
        
        try {
        AST tmp462_AST_in = _t;
        match(_t,LITERAL_INPUTCLEAR);
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          println("INPUTCLEAR();");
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
     * Emits INS_BEFORE(arr, id, var, num, sv); from up to three optional sub-values of type 76
     * that follow the id.
     */
    public final void insbeforest(AST _t) throws RecognitionException {
        AST insbeforest_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType arr = new ExprType("null", 0);
        ExprType id = new ExprType("null", 0);
        ExprType val = new ExprType("null", 0);
        Vector subvals = new Vector();
        
        try {
        AST __t208 = _t;
        AST tmp463_AST_in = _t;
        match(_t,LITERAL_INS);
        _t = _t.getFirstChild();
        arr=expression(_t);
        _t = _retTree;
        AST tmp464_AST_in = _t;
        match(_t,LITERAL_BEFORE);
        _t = _t.getNextSibling();
        id=expression(_t);
        _t = _retTree;
{
        _loop210:
        do {
          if (_t == null) _t = ASTNULL;
          if ((_t.getType()==EXPR)) {
            val=expression(_t);
            _t = _retTree;
            if ( inputState.guessing==0 ) {
              subvals.addElement(val.getStr());
            }
          }
          else {
            break _loop210;
          }
          
        } while (true);
        }
        _t = __t208;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	String var = null, num = null, sv = null;
          	// A sub-value whose text is exactly "jVarFactory.get(0)", or one that is missing, is
          	// emitted as the literal null. Elements beyond the third are ignored.
          	if (subvals.size() > 0 && !(((String)subvals.elementAt(0)).equals("jVarFactory.get(0)")))
          		var = (String)subvals.elementAt(0);
          	if (subvals.size() > 1 && !(((String)subvals.elementAt(1)).equals("jVarFactory.get(0)")))
          		num = (String)subvals.elementAt(1);
          	if (subvals.size() > 2 && !(((String)subvals.elementAt(2)).equals("jVarFactory.get(0)")))
          		sv = (String)subvals.elementAt(2);
          	toAdd.append("INS_BEFORE(");
          	toAdd.append(arr.getStr());
          	toAdd.append(", ");
          	toAdd.append(id.getStr());
          	toAdd.append(", ");
          	toAdd.append(var);
          	toAdd.append(", ");
          	toAdd.append(num);
          	toAdd.append(", ");
          	toAdd.append(sv);
          	toAdd.append(");");
          	println(toAdd.toString());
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
     * Returns unterminated JMSGETCONTEXT(handle, context text; the caller must close it.
     */
    public final String  jmsgetcontextst(AST _t) throws RecognitionException {
        AST jmsgetcontextst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType handle = new ExprType("null", 0);
        ExprType context = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t218 = _t;
        AST tmp465_AST_in = _t;
        match(_t,LITERAL_JMSGETCONTEXT);
        _t = _t.getFirstChild();
        handle=expression(_t);
        _t = _retTree;
        AST tmp466_AST_in = _t;
        match(_t,LITERAL_TO);
        _t = _t.getNextSibling();
        context=identifier(_t);
        _t = _retTree;
        _t = __t218;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	toAdd.append("JMSGETCONTEXT(");
          	toAdd.append(handle.getStr());
          	toAdd.append(", ");
          	toAdd.append(context.getStr());
            ret = toAdd.toString();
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
        return ret;
    }

    /**
     * Source order is context, then the handle after type 193, then the target. The emitted order
     * puts the handle first: JMSGETSESSION(conh, context, sessh. The text is returned
     * unterminated.
     */
    public final String  jmsgetsesionst(AST _t) throws RecognitionException {
        AST jmsgetsesionst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType context = new ExprType("null", 0);
        ExprType conh = new ExprType("null", 0);
        ExprType sessh = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t220 = _t;
        AST tmp467_AST_in = _t;
        match(_t,LITERAL_JMSGETSESSION);
        _t = _t.getFirstChild();
        context=expression(_t);
        _t = _retTree;
        AST tmp468_AST_in = _t;
        match(_t,LITERAL_WITH);
        _t = _t.getNextSibling();
        conh=expression(_t);
        _t = _retTree;
        AST tmp469_AST_in = _t;
        match(_t,LITERAL_TO);
        _t = _t.getNextSibling();
        sessh=identifierRW(_t);
        _t = _retTree;
        _t = __t220;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	toAdd.append("JMSGETSESSION(");
          	toAdd.append(conh.getStr()); 
          	toAdd.append(", ");
          	toAdd.append(context.getStr());
          	toAdd.append(", ");
          	toAdd.append(sessh.getStr());
            ret = toAdd.toString();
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
        return ret;
    }

    /**
     * Emitted argument order differs from source order: the handle comes first, then context,
     * queue name and target identifier. The text is returned unterminated.
     */
    public final String  jmsgetqueust(AST _t) throws RecognitionException {
        AST jmsgetqueust_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType context = new ExprType("null", 0);
        ExprType conh = new ExprType("null", 0);
        ExprType qname = new ExprType("null", 0);
        ExprType queueh = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t222 = _t;
        AST tmp470_AST_in = _t;
        match(_t,LITERAL_JMSGETQUEUE);
        _t = _t.getFirstChild();
        context=expression(_t);
        _t = _retTree;
        AST tmp471_AST_in = _t;
        match(_t,LITERAL_WITH);
        _t = _t.getNextSibling();
        conh=expression(_t);
        _t = _retTree;
        AST tmp472_AST_in = _t;
        match(_t,COMMA);
        _t = _t.getNextSibling();
        qname=expression(_t);
        _t = _retTree;
        AST tmp473_AST_in = _t;
        match(_t,LITERAL_TO);
        _t = _t.getNextSibling();
        queueh=identifierRW(_t);
        _t = _retTree;
        _t = __t222;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	toAdd.append("JMSGETQUEUE(");
          	toAdd.append(conh.getStr());
          	toAdd.append(", ");
          	toAdd.append(context.getStr());
          	toAdd.append(", ");
          	toAdd.append(qname.getStr());
          	toAdd.append(", ");
          	toAdd.append(queueh.getStr());
            ret = toAdd.toString();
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
        return ret;
    }

    /**
     * Builds an unterminated LOCATE call. The position arguments are included only when something
     * differs from the defaults; otherwise the result is just LOCATE(expr, name, where.
     */
    public final String  locatest(AST _t) throws RecognitionException {
        AST locatest_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType expr = new ExprType("null", 0);
        ExprType name = new ExprType("null", 0);
        ExprType ll = new ExprType("null", 0);
        Vector subvals = new Vector();
        ExprType row = new ExprType("null", 0);
        ExprType mv = new ExprType("null", 0);
        ExprType where = new ExprType("null", 0);
        String ret = null;
        boolean hasSubVal = false, hasRow = false , hasColumn = false, hasNum = false, hasSV = false;
        
        try {
        AST __t224 = _t;
        AST tmp474_AST_in = _t;
        match(_t,LITERAL_LOCATE);
        _t = _t.getFirstChild();
        expr=expression(_t);
        _t = _retTree;
        AST tmp475_AST_in = _t;
        match(_t,LITERAL_IN);
        _t = _t.getNextSibling();
        name=expression(_t);
        _t = _retTree;
{
        _loop226:
        do {
          if (_t == null) _t = ASTNULL;
          if ((_t.getType()==EXPR)) {
            ll=expression(_t);
            _t = _retTree;
            if ( inputState.guessing==0 ) {
              subvals.addElement(ll.getStr());
            }
          }
          else {
            break _loop226;
          }
          
        } while (true);
        }
{
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case COMMA:
        {
          AST tmp476_AST_in = _t;
          match(_t,COMMA);
          _t = _t.getNextSibling();
          row=expression(_t);
          _t = _retTree;
          if ( inputState.guessing==0 ) {
            hasRow = true;
          }
          break;
        }
        case LITERAL_SETTING:
        case LITERAL_BY:
        {
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
}
{
        if (_t == null) _t = ASTNULL;
        switch ( _t.getType()) {
        case LITERAL_BY:
        {
          AST tmp477_AST_in = _t;
          match(_t,LITERAL_BY);
          _t = _t.getNextSibling();
          mv=expression(_t);
          _t = _retTree;
          if ( inputState.guessing==0 ) {
            hasColumn = true;
          }
          break;
        }
        case LITERAL_SETTING:
        {
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
}
        AST tmp478_AST_in = _t;
        match(_t,LITERAL_SETTING);
        _t = _t.getNextSibling();
        where=identifier(_t);
        _t = _retTree;
        _t = __t224;
        _t = _t.getNextSibling();
        if ( inputState.guessing==0 ) {
          StringBuffer toAdd = new StringBuffer();
          	String var = null, num = null, ls = null;
          	// A sub-value counts as set only when it is present, is not the "jVarFactory.get(0)"
          	// text, and differs from its default: "1" for the first, "0" for the second and third.
          	// A sub-value equal to its default still fills its slot when another flag forces the
          	// long form, while a missing one is emitted as null.
          	if (subvals.size() > 0 && !(((String)subvals.elementAt(0)).equals("jVarFactory.get(0)"))) {
          		var = (String)subvals.elementAt(0);
          		if (!var.equals("1"))
          			hasNum = true;
          	}
          	if (subvals.size() > 1 && !(((String)subvals.elementAt(1)).equals("jVarFactory.get(0)"))) {
          		num = (String)subvals.elementAt(1);
          		if (!num.equals("0"))
          			hasSubVal = true;
          	}
          	if (subvals.size() > 2 && !(((String)subvals.elementAt(2)).equals("jVarFactory.get(0)"))) {
          		ls = (String)subvals.elementAt(2);
          		if (!ls.equals("0"))
          			hasSV = true;
          	}
          	toAdd.append("LOCATE(");
          	toAdd.append(expr.getStr());
          	toAdd.append(", ");
          	toAdd.append(name.getStr());
          	// In the long form, row and mv that were not given appear as the default text "null"
          	// from their ExprType defaults.
          	if (hasRow || hasColumn || hasNum || hasSV || hasSubVal) {
          		toAdd.append(", ");
          		toAdd.append(var);
          		toAdd.append(", ");
          		toAdd.append(num);
          		toAdd.append(", ");
          		toAdd.append(ls);
          		toAdd.append(", ");
          		toAdd.append(row.getStr());
          		toAdd.append(", ");
          		toAdd.append(mv.getStr());
          	}
          	toAdd.append(", ");
          	toAdd.append(where.getStr());
            ret = toAdd.toString();
        }
{
        // Any trailing comment nodes of type 30 or 67 are walked here, after the return text has
        // been built. Because the statement node's sibling position was already restored above,
        // these are the nodes that follow the statement.
        _loop230:
        do {
          if (_t == null) _t = ASTNULL;
          if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
            commentinst(_t);
            _t = _retTree;
          }
          else {
            break _loop230;
          }
          
        } while (true);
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
        return ret;
    }

    /**
     * Returns unterminated LOCK(rec; the caller must close it.
     */
    public final String  lockst(AST _t) throws RecognitionException {
        AST lockst_AST_in = (_t == ASTNULL) ? null : _t;
        ExprType rec = new ExprType("null", 0);
        String ret = null;
        
        try {
        AST __t232 = _t;
        AST tmp479_AST_in = _t;
        match(_t,LITERAL_LOCK);
        _t = _t.getFirstChild();
        rec=expression(_t);
        _t = _retTree;
        if ( inputState.guessing==0 ) {
          ret = "LOCK(" + rec.getStr(); 
        }
        _t = __t232;
        _t = _t.getNextSibling();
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
        return ret;
    }

	
	/**
	 * Walks a LOOP node (183) or its closing REPEAT (204); at grammar level 0 the loop is emitted
	 * with labels, otherwise as a Java do-while driven by the _loop_, _isBreak_ and _isContinue_
	 * flags.
	 */
	public final void loopst(AST _t) throws RecognitionException {
		
		AST loopst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST pcall = null;
		ExprType expr = new ExprType("null", 0);
		TreeWalkerParams params = new TreeWalkerParams();
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_LOOP:
			{
			AST __t152 = _t;
			AST tmp56_AST_in = (AST)_t;
			match(_t,LITERAL_LOOP);
			_t = _t.getFirstChild();
			
			if(inputState.guessing==0){
				if (analyser.getGrammarLevel() == 0)
				{
					// loop built from labels
					println("//LOOP");

                    // The start label is both the jump-back target and the current label; the exit
                    // label is what WHILE and UNTIL push onto lstack before breaking out.
                    String loop_start = createLabel();
                    _loop_start.push(loop_start);
                    _loop_exit.push(createLabel());

                    params.setPrevLabel(loop_start);
                    params.setNewLabel(loop_start);
                    doLabel(params);
				}
				else
				{
					//another way to loop
					println("do{");
					// The continue flag is cleared on every pass, so a CONTINUE only affects the
					// iteration that set it.
					println("_isContinue_ = false;   //reset Continue's flag");

					indent();
				}
			}
			{
			_loop1:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					
					if(inputState.guessing==0){
					// Must be decremented after the statement even if the statement is a loop
					// itself, otherwise nested loops leave the counter too high.
					inLoopOKBreak++;
					}
					statement(_t);
					_t = _retTree;
					
					if(inputState.guessing==0){
					inLoopOKBreak--;
					if (analyser.getGrammarLevel() != 0)
					{
						// At grammar level above 0 the break and continue markers only apply to
						// the statement just walked, so they are cleared before the next one.
						withBreakOn = false;
						withContinueOn = false;
					}
					}
				}
				else {
					break _loop1;
				}
				
			} while (true);
			}
			{
			// Any number of WHILE (172) and UNTIL (173) clauses may follow the opening statements,
			// each followed by its own statement block; the walk stops at the first other node.
			_loop3:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_WHILE:
				{
					AST whileNode = (AST)_t;
					match(_t,LITERAL_WHILE);
					_t = _t.getNextSibling();
					{
					_loop5:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==COMMENT_INLINE || _t.getType()==COMMENT)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop5;
						}
						
					} while (true);
					}
					
					if(inputState.guessing==0){
					if (whileNode != null)
					{
						int lineNbr= whileNode.getLine();
						if (analyser.incNbrline(lineNbr))
						{
							
							doLineNumber(lineNbr, false, 34);
							println("// WHILE");
						}
					}
					// Concat mode is per source line; the condition starts a new line, so the
					// flags are cleared before the condition expression is walked.
					bConcatMode=false; //We set to false concat mode between two lines
					bConcatModeInfer=false; //We set to false concat mode infer between two lines
					}
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_READNEXT:
					{
						expr=condStatement(_t);
						_t = _retTree;
						break;
					}
					case EXPR:
					{
						expr=expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					
					if(inputState.guessing==0){
					if (analyser.getGrammarLevel() == 0)
					{
						// WHILE leaves the loop when its condition is false, UNTIL when it is
						// true; at level 0 the exit label is pushed on lstack so the label
						// dispatcher jumps to the loop end.
						println("if (!(boolVal(" + expr.getStr() + "))) {");
						indent();
						// peek, not pop: the exit label must stay on the stack until the REPEAT
						// node, since several WHILE or UNTIL clauses may use it.
						println("lstack.push(" + (String) _loop_exit.peek() + ");");
						println("break;");
						unindent();
						println("}");
					}
					else
					{
						//another way
						println("if (_isBreak_) break;");
						// The break flag is tested first so a BREAK from a nested statement ends
						// the loop before the condition is evaluated.
						println("if (!(boolVal(" + expr.getStr() + "))) break;");
					}
					}
					{
					_loop6:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==LABEL)) {
							label(_t);
							_t = _retTree;
						}
						else if ((_tokenSet_0.member(_t.getType()))) {
							
							if(inputState.guessing==0){
							inLoopOKBreak++;
							}
							statement(_t);
							_t = _retTree;
							
							if(inputState.guessing==0){
							inLoopOKBreak--;
							if (analyser.getGrammarLevel() != 0)
							{
								withBreakOn = false;
								withContinueOn = false;
							}
							}
						}
						else {
							break _loop6;
						}
						
					} while (true);
					}
					break;
				}
				case LITERAL_UNTIL:
				{
					AST untilNode = (AST)_t;
					match(_t,LITERAL_UNTIL);
					_t = _t.getNextSibling();
					{
					_loop7:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==COMMENT_INLINE || _t.getType()==COMMENT)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop7;
						}
						
					} while (true);
					}
					
					if(inputState.guessing==0){
					if (untilNode != null)
					{
						int lineNbr= untilNode.getLine();
						if (analyser.incNbrline(lineNbr))
						{
							
							doLineNumber(lineNbr, false, 34);
							println("// UNTIL");
						}
					}
					bConcatMode=false; //We set to false concat mode between two lines
					bConcatModeInfer=false; //We set to false concat mode infer between two lines
					}
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_READNEXT:
					{
						expr=condStatement(_t);
						_t = _retTree;
						break;
					}
					case EXPR:
					{
						expr=expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					
					if(inputState.guessing==0){
					if (analyser.getGrammarLevel() == 0)
					{
						println("if (boolVal(" + expr.getStr() + ")) {");
						indent();
						println("lstack.push(" + (String) _loop_exit.peek() + ");");
						println("break;");
						unindent();
						println("}");
					}
					else
					{
						//another way
						println("if (_isBreak_) break;");
						println("if (boolVal(" + expr.getStr() + ")) break;");
					}
					}
					{
					_loop8:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==LABEL)) {
							label(_t);
							_t = _retTree;
						}
						else if ((_tokenSet_0.member(_t.getType()))) {
							
							if(inputState.guessing==0){
							inLoopOKBreak++;
							}
							statement(_t);
							_t = _retTree;
							
							if(inputState.guessing==0){
							inLoopOKBreak--;
							if (analyser.getGrammarLevel() != 0)
							{
								withBreakOn = false;
								withContinueOn = false;
							}
							}
						}
						else {
							break _loop8;
						}
						
					} while (true);
					}
					break;
				}
				default:
				{
					break _loop3;
				}
				}
			} while (true);
			}
			// Return to the LOOP node itself and move to its sibling, so the REPEAT node is walked
			// by a separate call to this method.
			_t = __t152;
			_t = _t.getNextSibling();
			break;
			}
			case LITERAL_REPEAT:
			{
			AST tmp59_AST_in = (AST)_t;
			match(_t,LITERAL_REPEAT);
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			if (analyser.getGrammarLevel() == 0)
			{
				// jump back to the loop start label
				params.setPrevLabel((String) _loop_start.peek());
				params.setNewLabel((String) _loop_exit.peek());
				doLabel(params);

				_loop_start.pop();
				_loop_exit.pop();
			}
			else
			{
				//another way
				unindent();
				println("if (_isBreak_) break;");
				// _loop_ and the flags are reset after the closing brace so that a following loop
				// at the same level starts with clean state.
				println("}while(_loop_);");
				println("_loop_ = true;   //reset loop flag if an exit was seen");
				println("_isBreak_ = false;   //reset Break's flag");
				println("_isContinue_ = false;   //reset Continue's flag");
			}
			}
			break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails; otherwise it is
			// reported and the walker skips one sibling to continue.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks MATBUILD: target expression, array name, then optional start, delimiter and the part
	 * after token 206; missing parts are emitted as the literal null.
	 */
	public final void matbuildst(AST _t) throws RecognitionException {
		
		AST matbuildst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar=null;
		
		ExprType varExp = new ExprType("null", 0);
		ExprType exprAcc = new ExprType("null", 0);
		ExprType expr = new ExprType("null", 0);
		ExprType exprDelim = new ExprType("null", 0);
		ExprType exprOneD = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t170 = _t;
			AST tmp60_AST_in = (AST)_t;
			match(_t,LITERAL_MATBUILD);
			_t = _t.getFirstChild();
			varExp=expression(_t);
			_t = _retTree;
			refVar = (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				expr=expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case EXPR:
				{
					exprDelim=expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_USING:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_USING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_USING:
			{
				AST tmp61_AST_in = (AST)_t;
				match(_t,LITERAL_USING);
				_t = _t.getNextSibling();
				exprOneD=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t170;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			
			println("MATBUILD("+varExp.getStr()+","+refVarStr+", "+expr.getStr()+", "+exprDelim.getStr()+", "+exprOneD.getStr()+");");
			
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a MAT assignment; the right side is either an expression or another array name, for
	 * example MAT(A, B);
	 */
	public final void matst(AST _t) throws RecognitionException {
		
		AST matst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		AST refVarDim2 = null;
		
		ExprType expr = new ExprType("null", 0);
		StringBuffer buff = new StringBuffer();
		
		try {      // for error handling
			AST __t174 = _t;
			AST tmp62_AST_in = (AST)_t;
			match(_t,LITERAL_MAT);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			//Buffer pour MAT
			buff.append("MAT(");
			buff.append(BasicConvert.convertNameVar(refVar.getText()));
			buff.append(",");
			}
			{
			// The opening MAT( and array name are already in the buffer, so the closing text is
			// only added after this switch has matched one form.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				expr=expression(_t);
				_t = _retTree;
				
				if(inputState.guessing==0){
				buff.append(expr.getStr());
				}
				break;
			}
			case LITERAL_MAT:
			{
				AST tmp63_AST_in = (AST)_t;
				match(_t,LITERAL_MAT);
				_t = _t.getNextSibling();
				refVarDim2 = (AST)_t;
				match(_t,ARRAY);
				_t = _t.getNextSibling();
				
				if(inputState.guessing==0){
				buff.append(BasicConvert.convertNameVar(refVarDim2.getText()));
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t174;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			//Fin pour MAT
			buff.append(");");
			println(buff.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks MATPARSE; the delimiter argument defaults to jAtVariable.FM when no extra expression
	 * is given, and the other missing parts become null.
	 */
	public final void matparsest(AST _t) throws RecognitionException {
		
		AST matparsest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		
		ExprType exprOneD = new ExprType("null", 0);
		ExprType expr = new ExprType("null", 0);
		ExprType delim = new ExprType("null", 0);
		ExprType exprDelim = new ExprType("jAtVariable.FM", 5);
		ExprType exprAcc = new ExprType("null", 0);
		ExprType refLevel = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t186 = _t;
			AST tmp64_AST_in = (AST)_t;
			match(_t,LITERAL_MATPARSE);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				exprOneD=expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case EXPR:
				{
					expr=expression(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_FROM:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case LITERAL_FROM:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp65_AST_in = (AST)_t;
			match(_t,LITERAL_FROM);
			_t = _t.getNextSibling();
			delim=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				exprDelim=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp66_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				refLevel=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t186;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			StringBuffer buffTemp = new StringBuffer();
			buffTemp.append("MATPARSE(");
			buffTemp.append(refVarStr);
			buffTemp.append(", ");
			buffTemp.append(exprOneD.getStr());
			buffTemp.append(", ");
			buffTemp.append(expr.getStr());
			buffTemp.append(", ");
			buffTemp.append(delim.getStr());
			buffTemp.append(", ");
			buffTemp.append(exprDelim.getStr());
			buffTemp.append(", ");
			buffTemp.append(refLevel.getStr());
			buffTemp.append(");");
			
			println(buffTemp.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Returns the MATREAD call text without the closing parenthesis or semicolon; the caller must
	 * complete it. Null is returned while guessing or after a recognition error.
	 */
	public final String  matreadst(AST _t) throws RecognitionException {
		String result = null;
		
		AST matreadst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		
		ExprType expr = new ExprType("null", 0);
		// With one expression it is the key and the file defaults to _file0001; with two the first
		// is the file and the second the key.
		ExprType exprDelim = new ExprType("_file0001", 5);//FD-_file0001 by default for MATREAD
		ExprType exprAcc = new ExprType("null", 0);
		ExprType refLevel = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t211 = _t;
			AST tmp67_AST_in = (AST)_t;
			match(_t,LITERAL_MATREAD);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			expr=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ExprType exprNext=expression(_t);
				_t = _retTree;
				
				if(inputState.guessing==0){
				// with two expressions the first one is the file
				exprDelim = expr;
				expr = exprNext;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp68_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				refLevel=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t211;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			StringBuffer buffTemp = new StringBuffer();
			buffTemp.append("MATREAD(");
			buffTemp.append(refVarStr);
			buffTemp.append(", ");
			buffTemp.append(exprDelim.getStr());
			buffTemp.append(", ");
			buffTemp.append(expr.getStr());
			buffTemp.append(", ");
			buffTemp.append(refLevel.getStr());
			
			result = buffTemp.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Same shape as matreadst but emits MATREADU; the returned text is also left open for the
	 * caller to complete.
	 */
	public final String  matreadust(AST _t) throws RecognitionException {
		String result = null;
		
		AST matreadust_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		
		ExprType expr = new ExprType("null", 0);
		ExprType exprDelim = new ExprType("_file0001", 5);//FD-_file0001 by default for MATREADU
		ExprType exprAcc = new ExprType("null", 0);
		ExprType refLevel = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t214 = _t;
			AST tmp69_AST_in = (AST)_t;
			match(_t,LITERAL_MATREADU);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			expr=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ExprType exprNext=expression(_t);
				_t = _retTree;
				
				if(inputState.guessing==0){
				// with two expressions the first one is the file
				exprDelim = expr;
				expr = exprNext;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp70_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				refLevel=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t214;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			StringBuffer buffTemp = new StringBuffer();
			buffTemp.append("MATREADU(");
			buffTemp.append(refVarStr);
			buffTemp.append(", ");
			buffTemp.append(exprDelim.getStr());
			buffTemp.append(", ");
			buffTemp.append(expr.getStr());
			buffTemp.append(", ");
			buffTemp.append(refLevel.getStr());
			
			result = buffTemp.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  matwritest(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST matwritest_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		AST file = null;
		ExprType flag;
		ExprType flag1;
		ExprType flag2;
		ExprType var_ref;

		flag = new ExprType("null", 0);
		flag1 = new ExprType("_file0001", 5);
		flag2 = new ExprType("null", 0);
		var_ref = new ExprType("null", 0);

		try {
			AST __t379 = _t;
			AST tmp48_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_MATWRITE);
			_t = _t.getFirstChild();
			file = (AST)_t;
			AST tmp49_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				flag2 = expression(_t);
				_t = _retTree;
				// Inside syntactic predicates (guessing > 0) no values are swapped and no text is
				// emitted; only tree matching runs.
				if(inputState.guessing==0)
				{
					// with two expressions the first one is the file variable
					flag1 = flag;
					flag = flag2;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp52_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				var_ref = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			// Restore the root node and step to its sibling so the caller resumes after the whole
			// MATWRITE subtree.
			_t = __t379;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// Without a second expression, the first argument is the default "_file0001" and
				// the second is the single expression; the emitted text stops after var_ref, so
				// the caller must close the call.
				final String s = (new StringBuilder()).append("MATWRITE(").append(BasicConvert.convertNameVar(file.getText())).append(", ").append(flag1.getStr()).append(", ").append(flag.getStr()).append(", ").append(var_ref.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails; otherwise it is
			// reported and the walker skips one node to recover.
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  matwriteust(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST matwriteust_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		AST file = null;
		ExprType flag;
		ExprType flag1;
		ExprType flag2;
		ExprType var_ref;

		flag = new ExprType("null", 0);
		flag1 = new ExprType("_file0001", 5);
		flag2 = new ExprType("null", 0);
		var_ref = new ExprType("null", 0);

		try {
			AST __t382 = _t;
			AST tmp53_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_MATWRITEU);
			_t = _t.getFirstChild();
			file = (AST)_t;
			AST tmp54_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,ARRAY);
			_t = _t.getNextSibling();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				flag2 = expression(_t);
				_t = _retTree;
				if(inputState.guessing==0)
				{
					// with two expressions the first one is the file variable
					flag1 = flag;
					flag = flag2;
				}
				break;
			}
			case LITERAL_SETTING: case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp57_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				var_ref = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			_t = __t382;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// Same layout as MATWRITE; any argument that was never parsed shows up in the text
				// as the default ExprType string, so unset slots are still filled.
				final String s = (new StringBuilder()).append("MATWRITEU(").append(BasicConvert.convertNameVar(file.getText())).append(", ").append(flag1.getStr()).append(", ").append(flag.getStr()).append(", ").append(var_ref.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final void msleepst(AST _t) throws RecognitionException {

		AST msleepst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType expr = null;
		ExprType expr1;

		expr1 = new ExprType("null", 0);

		try {
			AST __t404 = _t;
			AST tmp58_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_MSLEEP);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			_t = __t404;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				println((new StringBuilder()).append("MSLEEP(").append(expr.getStr()).append(");").toString());
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final void napst(AST _t) throws RecognitionException {

		AST napst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType expr = null;
		ExprType expr1;

		expr1 = new ExprType("null", 0);

		try {
			AST __t407 = _t;
			AST tmp59_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_NAP);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			_t = __t407;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				println((new StringBuilder()).append("NAP(").append(expr.getStr()).append(");").toString());
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final String  nobufst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST nobufst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType flag;

		flag = new ExprType("_file0001", 5);

		try {
			AST __t397 = _t;
			AST tmp60_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_NOBUF);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT: case ARRAY:
			{
				flag = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			_t = __t397;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// With no identifier, the default file variable "_file0001" is used.
				final String s = (new StringBuilder()).append("NOBUF(").append(flag.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final void nullst(AST _t) throws RecognitionException {

		AST nullst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		try {
			AST tmp61_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_NULL);
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// The statement emits only a comment, so it has no effect at run time.
				println("//NULL");
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final void onst(AST _t) throws RecognitionException {

		AST onst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		AST lblref = null;
		ExprType var_ref = null;
		ExprType var_ref1;

		var_ref1 = new ExprType("null", 0);
		int i = 1;
		String exprJ = null;
		boolean isGosub = false;
		boolean gosubArgFalse = false;
		Vector v = new Vector();

		try {
			AST __t156 = _t;
			AST tmp63_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_ON);
			_t = _t.getFirstChild();
			var_ref = expression(_t);
			_t = _retTree;
			if(inputState.guessing==0)
			{
				// On non-zero grammar levels the switch is opened here, before the labels are
				// walked, and closed by the single "}" at the end; on level 0 the whole switch is
				// emitted only after all labels have been collected in v.
				if(analyser.getGrammarLevel() != 0)
				{
					// The ON construct emits a switch with returns, so it is flagged as not
					// allowed while insert mode is active.
					if(modeInsert)
						badInsert = true;
					println("//ON...GOSUB/GOTO");
					// The switch selector must be an int: types 1 and 2 are cast, type 3 uses
					// intValue(), and everything else uses toInt().
					switch(var_ref.getType())
					{
					 case TYPE_BOOL:
                 case TYPE_NUM:
                 	if(analyser.getGrammarLevel() == 3)
                 		println((new StringBuilder()).append("switch ((int)").append(var_ref.getStr()).append(") {").toString());
                 	else
                 		println((new StringBuilder()).append("switch ((int)").append(var_ref.getStr()).append(") {").toString());
                 	break;

                 case TYPE_REAL:
                 	println((new StringBuilder()).append("switch (").append(var_ref.getStr()).append(".intValue()) {").toString());
                 	break;

                 case TYPE_VAR:
                 	println((new StringBuilder()).append("switch (").append(var_ref.getStr()).append(".toInt()) {").toString());
                 	break;

                 default:
                 	println((new StringBuilder()).append("switch (").append(var_ref.getStr()).append(".toInt()) {").toString());
                 	break;
					}
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_GOSUB:
			{
				AST tmp66_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_GOSUB);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// At level 0 a GOSUB needs a return label that is pushed before the jump and
					// defined after the switch; higher levels call the label directly instead.
					if(analyser.getGrammarLevel() == 0)
						exprJ = createLabel();
					else
					{
						// GOSUB without a return label; at level 1 this selects the GOSUB(label,
						// false) form.
						isGosub = true;
						gosubArgFalse = true;
					}
				}
				break;
			}
			case LITERAL_GO:
			{
				AST tmp67_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_GO);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_GOTO:
			{
				AST tmp68_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_GOTO);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			 }
			}
			{ // ( ... )*
			for (;;) {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					lblref = (AST)_t;
					AST tmp69_AST_in = (_t == ASTNULL) ? null : (AST)_t;
					match(_t,LABEL);
					_t = _t.getNextSibling();
					if(inputState.guessing==0)
					{
						if(analyser.getGrammarLevel() == 0)
						{
							String exprJ_ = "lbl_" + BasicConvert.convertName(lblref.getText());
							v.addElement(exprJ_);
						} else if(i == 1)
						{
							// The first label is emitted as "default:" instead of "case 1:", so
							// out-of-range values and 1 share the first target; after that i
							// counts 2, 3 and so on.
							println((new StringBuilder()).append("default:").toString());
						} else
						{
							println((new StringBuilder()).append("case ").append(i).append(":").toString());
						}
					}
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case COMMENT_INLINE: case COMMENT:
					{
						commentinst(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD: case LABEL:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					 }
					}
					if(inputState.guessing==0)
					{
						// i is only incremented on levels 1 and above, and "default:"/"case"
						// headers are only printed there, so level 0 depends on the later emission
						// at the end of the method.
						if(analyser.getGrammarLevel() == 1)
						{
							String s = "lbl_" + BasicConvert.convertName(lblref.getText());
							i++;
							indent();
							if(isGosub)
							{
								if(gosubArgFalse)
									println((new StringBuilder()).append("GOSUB(").append(s).append(", false);\t//GOSUB ").append(lblref.getText()).toString());
								else
									println((new StringBuilder()).append("GOSUB(").append(s).append(");\t//GOSUB ").append(lblref.getText()).toString());
								// After each GOSUB the post-call result is checked, and a value
								// other than LABEL_NULL is returned at once so that a pending jump
								// propagates.
								println("_Sys_PostGlobus = postGOSUB(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//Post GOSUB");
							} else
							{
								// "if (true)" keeps the following "break;" reachable for the Java
								// compiler.
								println((new StringBuilder()).append("if (true) return ").append(s).append(";\t//GOTO ").append(lblref.getText()).toString());
							}
							println("break;");
							unindent();
						} else
						if(analyser.getGrammarLevel() > 1)
						{
							String s1 = BasicConvert.convertName(lblref.getText());
							i++;
							indent();
							if(isGosub)
							{
								println((new StringBuilder()).append("_Sys_PostGlobus = lbl_").append(s1).append("(); if (_Sys_PostGlobus != LABEL_NULL) return _Sys_PostGlobus;\t//GOSUB").toString());
							} else
							{
								println((new StringBuilder()).append("if (true) return lbl_").append(s1).append(";\t//GOTO ").append(lblref.getText()).toString());
							}
							println("break;");
							unindent();
						}
					}
				}
				else {
					break; }
			}
			}
			_t = __t156;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				if(analyser.getGrammarLevel() == 0)
				{
					println("//ON...GOSUB/GOTO");
					if(exprJ != null)
						println((new StringBuilder()).append("lstack.push(").append(exprJ).append(");").toString());
					// var_ref is appended as the ExprType object itself, not getStr(), so the
					// emitted text depends on ExprType.toString().
					println((new StringBuilder()).append("switch (toVar(").append(var_ref).append(").toInt()) {").toString());
					// Cases are numbered from 1, so an ON value of 1 jumps to the first label; any
					// other value lands on the default branch and uses the first label again.
					for(int j = 0; j < v.size(); j++)
					{
						println((new StringBuilder()).append("case ").append(j + 1).append(":").toString());
						indent();
						println((new StringBuilder()).append("lstack.push(").append(v.elementAt(j)).append(");").toString());
						println("break;");
						unindent();
					}

					println("default:");
					indent();
					// v.elementAt(0) throws if the ON statement had no labels, because this path
					// always emits a default branch that pushes the first label.
					println((new StringBuilder()).append("lstack.push(").append(v.elementAt(0)).append(");").toString());
					println("break;");
					unindent();
					println("}");
					// "if (true) break;" leaves the enclosing dispatch loop so the pushed label
					// runs next, without making the following code unreachable.
					println("if (true) break;");
					// The return label is defined right after the dispatch, so a GOSUB resumes
					// here.
					if(exprJ != null)
						doLabel(new TreeWalkerParams(exprJ, exprJ));
				} else
				{
					println("}");
				}
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
	}

	public final String  openst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST openst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType flag;
		ExprType flag1;
		ExprType flag2;
		ExprType flag3;
		String expr;
		ExprType var_ref;

		flag = new ExprType("null", 0);
		flag1 = new ExprType("_file0001", 5);
		flag2 = new ExprType("null", 0);
		flag3 = new ExprType("null", 0);
		expr = "0";
		var_ref = new ExprType("null", 0);

		try {
			AST __t287 = _t;
			AST tmp70_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_OPEN);
			_t = _t.getFirstChild();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				flag1 = expression(_t);
				_t = _retTree;
				if(inputState.guessing==0)
				{
					// With two expressions the first is the file variable and the second the file
					// name; with one, flag2 stays "null" and the single expression is the name.
					flag2 = flag;
					flag = flag1;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: case LITERAL_TO: case LITERAL_SETTING: case LITERAL_READONLY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_READONLY:
			{
				AST tmp74_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_READONLY);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// Recorded when the read-only marker is present, but this value is not passed
					// into the emitted OPEN text.
					final String s = "Constants.READONLY_FILE";
					expr = s;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: case LITERAL_TO: case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_TO:
			{
				AST tmp73_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_TO);
				_t = _t.getNextSibling();
				flag3 = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD: case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp75_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				var_ref = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t287;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				final String s1 = (new StringBuilder()).append("OPEN(").append(flag2.getStr()).append(", ").append(flag.getStr()).append(", ").append(flag3.getStr()).append(", ").append(var_ref.getStr()).toString();
				result = s1;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  opendevst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST opendevst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		boolean flag2 = false;
		ExprType expr;
		ExprType flag1;
		ExprType flag3;

		expr = new ExprType("null", 0);
		flag1 = new ExprType("null", 0);
		flag3 = new ExprType("null", 0);

		try {
			AST __t289 = _t;
			AST tmp76_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_OPENDEV);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT: case ARRAY:
			{
				flag1 = identifier(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_TO: case LITERAL_READONLY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_READONLY:
			{
				AST tmp77_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_READONLY);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// Becomes the final boolean argument of OPENDEV and is printed as "true" or
					// "false".
					flag2 = true;
				}
				break;
			}
			case LITERAL_TO:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp78_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_TO);
			_t = _t.getNextSibling();
			flag3 = identifier(_t);
			_t = _retTree;
			_t = __t289;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// Arguments are expression, target variable, optional identifier (or "null"), then
				// the flag; the closing parenthesis is left for the caller.
				final String s = (new StringBuilder()).append("OPENDEV(").append(expr.getStr()).append(", ").append(flag3.getStr()).append(", ").append(flag1.getStr()).append(", ").append(flag2).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  openpathst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST openpathst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType flag;
		// If no identifier follows, the default file variable is used as the first argument.
		ExprType flag1 = new ExprType("_file0001", 5);
		ExprType flag3;

		flag = new ExprType("null", 0);
		flag3 = new ExprType("null", 0);

		try {
			AST __t307 = _t;
			AST tmp79_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_OPENPATH);
			_t = _t.getFirstChild();
			flag = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_TO:
			{
				AST tmp80_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_TO);
				_t = _t.getNextSibling();
				flag1 = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD: case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp81_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				flag3 = identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t307;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				final String s = (new StringBuilder()).append("OPENPATH(").append(flag1.getStr()).append(", ").append(flag.getStr()).append(", ").append(flag3.getStr()).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}

	public final String  openseqst(AST _t) throws RecognitionException {
		String result = null;
		result = null;
		AST openseqst_AST_in = (_t == ASTNULL) ? null : (AST)_t;

		ExprType expr;
		ExprType flag1;
		boolean flag3;
		ExprType flag4;

		flag3 = false;
		expr = new ExprType("null", 0);
		flag1 = new ExprType("null", 0);
		flag4 = new ExprType("null", 0);

		try {
			AST __t295 = _t;
			AST tmp82_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_OPENSEQ);
			_t = _t.getFirstChild();
			expr = expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				flag1 = expression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_TO: case LITERAL_READONLY:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_READONLY:
			{
				AST tmp83_AST_in = (_t == ASTNULL) ? null : (AST)_t;
				match(_t,LITERAL_READONLY);
				_t = _t.getNextSibling();
				if(inputState.guessing==0)
				{
					// Passed as the final boolean argument of OPENSEQ.
					flag3 = true;
				}
				break;
			}
			case LITERAL_TO:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp84_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,LITERAL_TO);
			_t = _t.getNextSibling();
			flag4 = identifier(_t);
			_t = _retTree;
			_t = __t295;
			_t = _t.getNextSibling();
			if(inputState.guessing==0)
			{
				// The target variable comes first, then the path expression and the optional
				// second expression, which is "null" when it is absent.
				final String s = (new StringBuilder()).append("OPENSEQ(").append(flag4.getStr()).append(", ").append(expr.getStr()).append(", ").append(flag1.getStr()).append(", ").append(flag3).toString();
				result = s;
			}
		}
		catch (RecognitionException ex) {
			if(inputState.guessing==0)
			{
				reportError(ex);
				if( _t!=null) {_t = _t.getNextSibling();}
			}
			else
			{
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	} 

	//----------Methods


	/*Statements*/

  public final String osbreadst(AST _t) throws RecognitionException {
    String ret = null;
    AST osbreadst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType varName = new ExprType("null", 0);
    // Default offset used when the tree carries no explicit offset; here the offset token is
    // mandatory, so it is always replaced on success.
    ExprType offset = new ExprType("0", 2);
    ExprType size = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp119_AST_in = (AST)_t;
      match(_t,LITERAL_OSBREAD);
      _t = _t.getFirstChild();
      varName=expressionRW(_t);
      _t = _retTree;
      fileID=identifier(_t);
      _t = _retTree;
      AST tmp120_AST_in = (AST)_t;
      match(_t,LITERAL_AT);
      _t = _t.getNextSibling();
      offset=expression(_t);
      _t = _retTree;
      AST tmp121_AST_in = (AST)_t;
      match(_t,LITERAL_LENGTH);
      _t = _t.getNextSibling();
      size=expression(_t);
      _t = _retTree;
      // Restores the statement root and steps past it, so the caller resumes after the whole
      // subtree regardless of how many children were read.
      _t = __t5;
      _t = _t.getNextSibling();
      // Code is only produced when not in a syntactic predicate guess, so trial parses leave no
      // output and ret stays null.
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSBREAD(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(varName.getStr());
      	sb.append(", ");
      	sb.append(offset.getStr());
      	sb.append(", ");
      	sb.append(size.getStr());
      	// The returned fragment has no closing parenthesis; the caller is expected to finish the
      	// call, unlike the println-based statements that emit a whole line.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      // Outside a guess the error is reported and the walker skips to the next sibling to
      // continue; inside a guess it is rethrown so the predicate fails.
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    // Callers read the walker position from _retTree after every rule call.
    _retTree = _t;
    return ret;
  }

  public final String osbwritest(AST _t) throws RecognitionException {
    String ret = null;
    AST osbwritest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileID = new ExprType("null", 0);
    ExprType offset = new ExprType("0", 2);
    ExprType src = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp122_AST_in = (AST)_t;
      match(_t,LITERAL_OSBWRITE);
      _t = _t.getFirstChild();
      src=expressionRW(_t);
      _t = _retTree;
      fileID=identifier(_t);
      _t = _retTree;
      {
      // An exhausted child list is mapped to ASTNULL so getType can be read without a null check.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Token 3 ends the child list, meaning no offset was given; offset then stays at its default
      // "0".
      case NULL_TREE_LOOKAHEAD:
      {
        break;
      }
      case LITERAL_AT:
      {
        AST tmp123_AST_in = (AST)_t;
        match(_t,LITERAL_AT);
        _t = _t.getNextSibling();
        offset=expression(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        // Any token other than end or 222 after the file identifier is a tree the walker cannot
        // handle.
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSBWRITE(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(src.getStr());
      	sb.append(", ");
      	sb.append(offset.getStr());
      	// Same as OSBREAD: an unclosed call fragment returned to the caller.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osclosest(AST _t) throws RecognitionException {
    String ret = null;
    AST osclosest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp124_AST_in = (AST)_t;
      match(_t,LITERAL_OSCLOSE);
      _t = _t.getFirstChild();
      fileID=identifier(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSCLOSE(");
      	sb.append(fileID.getStr());
      	// Unclosed fragment, finished by the caller.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osdeletest(AST _t) throws RecognitionException {
    String ret = null;
    AST osdeletest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp125_AST_in = (AST)_t;
      match(_t,LITERAL_OSDELETE);
      _t = _t.getFirstChild();
      fileID=identifier(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSDELETE(");
      	sb.append(fileID.getStr());
      	// Unclosed fragment, finished by the caller.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osopenst(AST _t) throws RecognitionException {
    String ret = null;
    AST osopenst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType fileName = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    // Holds generated source text, not a value; it is pasted verbatim into the OSOPEN call.
    String openType = "Constants.OSOPEN_NULL";
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp126_AST_in = (AST)_t;
      match(_t,LITERAL_OSOPEN);
      _t = _t.getFirstChild();
      fileName=expression(_t);
      _t = _retTree;
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case LITERAL_READONLY:
      {
        AST tmp127_AST_in = (AST)_t;
        match(_t,LITERAL_READONLY);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          openType="Constants.OSOPEN_READ_ONLY";
        }
        break;
      }
      case LITERAL_WRITEONLY:
      {
        AST tmp128_AST_in = (AST)_t;
        match(_t,LITERAL_WRITEONLY);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          openType="Constants.OSOPEN_WRITE_ONLY";
        }
        break;
      }
      // Tokens 70 and 73 are where the file identifier starts, meaning no access mode was given
      // and openType stays OSOPEN_NULL.
      case IDENT:
      case ARRAY:
      {
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      fileID=identifierRW(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSOPEN(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(fileName.getStr());
      	sb.append(", ");
      	sb.append(openType);
      	// Unclosed fragment; the argument order is handle, name, mode, which differs from the
      	// source order of name then handle.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String osreadst(AST _t) throws RecognitionException {
    String ret = null;
    AST osreadst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType varName = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp129_AST_in = (AST)_t;
      match(_t,LITERAL_OSREAD);
      _t = _t.getFirstChild();
      varName=identifierRW(_t);
      _t = _retTree;
      fileID=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSREAD(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(varName.getStr());
      	// Arguments are emitted as file, variable although the tree gives them as variable, file.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final String oswritest(AST _t) throws RecognitionException {
    String ret = null;
    AST oswritest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType data = new ExprType("null", 0);
    ExprType fileID = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp130_AST_in = (AST)_t;
      match(_t,LITERAL_OSWRITE);
      _t = _t.getFirstChild();
      data=expression(_t);
      _t = _retTree;
      fileID=identifier(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	StringBuffer sb = new StringBuffer();
      	sb.append("OSWRITE(");
      	sb.append(fileID.getStr());
      	sb.append(", ");
      	sb.append(data.getStr());
      	// Arguments are emitted as file, data although the tree gives data first.
      	ret = sb.toString();
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
    return ret;
  }

  public final void outst(AST _t) throws RecognitionException {
    AST outst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp131_AST_in = (AST)_t;
      match(_t,LITERAL_OUT);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	// Emits a complete statement line directly rather than returning a fragment.
      	println("OUT(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void pagest(AST _t) throws RecognitionException {
    AST pagest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expr1 = new ExprType("null", 0);
    ExprType expr2 = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp132_AST_in = (AST)_t;
      match(_t,LITERAL_PAGE);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // No channel token: 3 or 76 is left for the following switch, so expr1 keeps its "null"
      // default.
      case NULL_TREE_LOOKAHEAD:
      case EXPR:
      {
        break;
      }
      case LITERAL_ON:
      {
        AST tmp133_AST_in = (AST)_t;
        match(_t,LITERAL_ON);
        _t = _t.getNextSibling();
        expr1=expr(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case NULL_TREE_LOOKAHEAD:
      {
        break;
      }
      case EXPR:
      {
        expr2=expression(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	// Missing parts print as their "null" defaults, so PAGE with no arguments emits
      	// PAGE(null,null).
      	println("PAGE(" + expr1.getStr() + "," + expr2.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void pausest(AST _t) throws RecognitionException {
    AST pausest_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp134_AST_in = (AST)_t;
      match(_t,LITERAL_PAUSE);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	println("PAUSE(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void precisionst(AST _t) throws RecognitionException {
    AST precisionst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp135_AST_in = (AST)_t;
      match(_t,LITERAL_PRECISION);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	println("PRECISION(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void printst(AST _t) throws RecognitionException {
    AST printst_AST_in = (_t == ASTNULL) ? null : _t;
    
    ExprType ch_num = null;
    String toprint = "\"\"";
    AST ln = null;
    String crlf = "true";
    
    Vector vec = new Vector();
    
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp136_AST_in = (AST)_t;
      match(_t,LITERAL_PRINT);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      // Tokens 3 and 76 mean no channel was given; they are left for the next switch to consume,
      // so nothing is matched here.
      case NULL_TREE_LOOKAHEAD:
      case EXPR:
      {
        break;
      }
      case LITERAL_ON:
      {
        AST tmp137_AST_in = (AST)_t;
        match(_t,LITERAL_ON);
        _t = _t.getNextSibling();
        ch_num=expr(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case NULL_TREE_LOOKAHEAD:
      {
        break;
      }
      case EXPR:
      {
        {
        int cnt216=0;
        _loop216:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==EXPR)) {
            ExprType tmp;
            tmp=expression(_t);
            _t = _retTree;
            if ( 0==inputState.guessing ) {
              vec.addElement(tmp.getStr());
            }
          }
          else {
            // One-or-more loop: at least one expression is required once the 76 branch was chosen,
            // otherwise it fails with NoViableAltException.
            if ( cnt216>=1 ) { break _loop216; } else {throw new NoViableAltException(_t);}
          }
          
          cnt216++;
        } while (true);
        }
        {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
        case NULL_TREE_LOOKAHEAD:
        {
          break;
        }
        case COLON:
        {
          ln = (AST)_t;
          match(_t,COLON);
          _t = _t.getNextSibling();
          if ( 0==inputState.guessing ) {
            // A trailing token 57 after the expressions turns off the line end, so the generated
            // call passes false instead of true.
            crlf="false";
          }
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
        }
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
              // several expressions are joined with tabs into a temporary variable
              if ( vec.size() > 1 ) {
                // Each PRINT with several expressions takes a fresh index, so two such statements
                // in one routine get distinct temporary names; crtst_index only ever grows for the
                // life of this walker.
                toprint = "__crt" + crtst_index++;
                println("jVar "+ toprint + " = jVarFactory.get();");
                println("set("+ toprint + "," + (String) vec.elementAt(0) + ");");
                for (int i=1; i<vec.size(); i++){
                    // A tab is appended before every expression after the first, so three
                    // expressions a, b, c produce a, tab, b, tab, c in the temporary.
                    println( toprint + ".set(op_cat("+ toprint + ",'\t'));" );
                    println( toprint + ".set(op_cat("+ toprint + "," + (String) vec.elementAt(i) + "));" );
                }
              } 
              else if ( vec.size() > 0 ) {
                // A single expression is passed as is, without a temporary; with no expressions
                // toprint stays as the empty string literal.
                toprint = (String) vec.elementAt(0);
              }
      	// Without a channel expression the channel argument is written as 0.
      	if ( ch_num == null ) {
                println("PRINT( 0 , "+toprint+", "+ crlf +");"); 
            } else {
                println("PRINT("+ch_num.getStr()+", "+toprint+", "+ crlf +");");
            }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void printerst(AST _t) throws RecognitionException {
    AST printerst_AST_in = (_t == ASTNULL) ? null : _t;
    
    ExprType expr = null;
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp138_AST_in = (AST)_t;
      match(_t,LITERAL_PRINTER);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case LITERAL_ON:
      {
        AST tmp139_AST_in = (AST)_t;
        match(_t,LITERAL_ON);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          println("PRINTER(true);");
        }
        break;
      }
      case LITERAL_OFF:
      {
        AST tmp140_AST_in = (AST)_t;
        match(_t,LITERAL_OFF);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          println("PRINTER(false);");
        }
        break;
      }
      case LITERAL_CLOSE:
      {
        AST tmp141_AST_in = (AST)_t;
        match(_t,LITERAL_CLOSE);
        _t = _t.getNextSibling();
        {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
        // Token 3 means CLOSE has no argument, leaving expr null so the no-argument form is
        // emitted.
        case NULL_TREE_LOOKAHEAD:
        {
          break;
        }
        case PLUSPLUS:
        case MINUSMINUS:
        case PREPLUSPLUS:
        case PREMINUSMINUS:
        case MULT_ASSIGN:
        case DIV_ASSIGN:
        case COLON_ASSIGN:
        case PLUS_ASSIGN:
        case MINUS_ASSIGN:
        case MULT:
        case POWER:
        case OR:
        case LE:
        case GE:
        case EQUATECHOICE:
        case AND:
        case LBRACK:
        case LPAREN:
        case GT:
        case AT:
        case COLON:
        case DIV:
        case MINUS:
        case PLUS:
        case LT:
        case NE:
        case IDENT:
        case INTEGER:
        case STRING:
        case ARRAY:
        case ASSIGN:
        case EQUAL:
        case EXPR:
        case FUNCTION:
        case UNARY_MINUS:
        case UNARY_PLUS:
        case UNARY_NOT:
        case REAL:
        case LITERAL_MATCH:
        case LITERAL_IF:
        case LITERAL_READNEXT:
        case LITERAL_OR:
        case LITERAL_AND:
        {
          expr=expr(_t);
          _t = _retTree;
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
        }
        if (0==inputState.guessing) {
        	// expr is only set when an argument followed; null selects the empty PRINTER_CLOSE()
        	// call.
        	if (expr != null) {
        		println("PRINTER_CLOSE("+expr.getStr()+");");
        	} else { 
        		println("PRINTER_CLOSE();");
        	}
        }
        break;
      }
      case LITERAL_RESET:
      {
        AST tmp142_AST_in = (AST)_t;
        match(_t,LITERAL_RESET);
        _t = _t.getNextSibling();
        if ( 0==inputState.guessing ) {
          println("PRINTER_RESET();");
        }
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void printerrst(AST _t) throws RecognitionException {
    AST printerrst_AST_in = (_t == ASTNULL) ? null : _t;
    
    ExprType ch_num = null;
    String toprint = "\"\"";
    AST ln = null;
    String crlf = "true";
    
    Vector vec = new Vector();
    
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp143_AST_in = (AST)_t;
      match(_t,LITERAL_PRINTERR);
      _t = _t.getFirstChild();
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case NULL_TREE_LOOKAHEAD:
      case EXPR:
      {
        break;
      }
      case LITERAL_ON:
      {
        AST tmp144_AST_in = (AST)_t;
        match(_t,LITERAL_ON);
        _t = _t.getNextSibling();
        ch_num=expr(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      {
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case NULL_TREE_LOOKAHEAD:
      {
        break;
      }
      case EXPR:
      {
        {
        int cnt225=0;
        _loop225:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==EXPR)) {
            ExprType tmp;
            tmp=expression(_t);
            _t = _retTree;
            if ( 0==inputState.guessing ) {
              vec.addElement(tmp.getStr());
            }
          }
          else {
            // Same one-or-more rule as the PRINT loop.
            if ( cnt225>=1 ) { break _loop225; } else {throw new NoViableAltException(_t);}
          }
          
          cnt225++;
        } while (true);
        }
        {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
        case NULL_TREE_LOOKAHEAD:
        {
          break;
        }
        case COLON:
        {
          ln = (AST)_t;
          match(_t,COLON);
          _t = _t.getNextSibling();
          if ( 0==inputState.guessing ) {
            // Token 57 suppresses the line end exactly as in PRINT.
            crlf="false";
          }
          break;
        }
        default:
        {
          throw new NoViableAltException(_t);
        }
         }
        }
        break;
      }
      default:
      {
        throw new NoViableAltException(_t);
      }
       }
      }
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
              // several expressions are joined with tabs into a temporary variable
              if ( vec.size() > 1 ) {
                // Shares the same counter as PRINT, so PRINT and PRINTERR temporaries never
                // collide with each other either.
                toprint = "__crt" + crtst_index++;
                println("jVar "+ toprint + " = jVarFactory.get();");
                println("set("+ toprint + "," + (String) vec.elementAt(0) + ");");
                for (int i=1; i<vec.size(); i++){
                    // Same tab joining as PRINT: for n expressions this emits one declaration, one
                    // set and 2*(n-1) concatenation lines.
                    println( toprint + ".set(op_cat("+ toprint + ",'\t'));" );
                    println( toprint + ".set(op_cat("+ toprint + "," + (String) vec.elementAt(i) + "));" );
                }
              } 
              else if ( vec.size() > 0 ) {
                // With no expressions toprint keeps its initial empty string literal, so PRINTERR
                // still emits a call that prints nothing but the line end.
                toprint = (String) vec.elementAt(0);
              }
      	// Channel defaults to 0 here too when no channel expression was given.
      	if ( ch_num == null ) {
                println("PRINTERR( 0 , "+toprint+", "+ crlf +");"); 
            } else {
                println("PRINTERR("+ch_num.getStr()+", "+toprint+", "+ crlf +");");
            }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }

  public final void promptst(AST _t) throws RecognitionException {
    AST promptst_AST_in = (_t == ASTNULL) ? null : _t;
    ExprType expression = new ExprType("null", 0);
    
    try {      // for error handling
      AST __t5 = _t;
      AST tmp145_AST_in = (AST)_t;
      match(_t,LITERAL_PROMPT);
      _t = _t.getFirstChild();
      expression=expression(_t);
      _t = _retTree;
      _t = __t5;
      _t = _t.getNextSibling();
      if (0==inputState.guessing) {
      	println("PROMPT(" + expression.getStr() + ");");
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing==0) {
        reportError(ex);
        if ( _t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    }
    _retTree = _t;
  }


	/*************************************************************************************************
	 ************** <randomizest> *******************************************************************
	 **************************************************************************************************/

	/**
	 * parse a randomize statement
	 *
	 */
	public final void randomizest(AST _t) throws RecognitionException {

		AST randomizest_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType e = null;

		// On a recognition error outside guessing mode the error is reported and the walker skips
		// one sibling so the walk can continue; while guessing, the exception is rethrown so the
		// syntactic predicate fails instead.
		try {      /* for error handling */
			// Saved root of this statement subtree; after the children are walked the walker
			// returns here and steps to the next sibling, whatever was consumed inside.
			AST __t672 = _t;
			AST tmp485_AST_in = (AST)_t;
			match(_t,LITERAL_RANDOMIZE);
			_t = _t.getFirstChild();
			// An empty child list is mapped to ASTNULL so the switch below can test its type
			// instead of failing on null.
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case EXPR:
			{
				e = expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t672;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				// An argument is still parsed so the tree stays in step, but it only raises an
				// error; the emitted code is always the empty RANDOMIZE() call.
				if (e != null) analyser.traceError("The randomize Statement cannot accept a argument. It have to be with the from : RANDOMIZE()");
				println("RANDOMIZE();");
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/*************************************************************************************************
	 ************** <recordlockust> ******************************************************************
	 **************************************************************************************************/

	/**
	 * parse a recordlocku statement
	 *
	 */
	public final String  recordlockust(AST _t) throws RecognitionException {
		String rtn = null;

		AST recordlockust_AST_in = (_t == ASTNULL) ? null : _t;
		// Placeholder "null" text keeps the output argument list the same length when no lock
		// count is given.
		ExprType lockCount = new ExprType("null", 0);
		// Assigned but never read; only the record expression and the lock count reach the output.
		ExprType updateLock = new ExprType("null", 0);
		ExprType e = null;

		try {      /* for error handling */
			AST __t674 = _t;
			AST tmp486_AST_in = (AST)_t;
			match(_t,LITERAL_RECORDLOCKU);
			_t = _t.getFirstChild();
			// The first child is always required; without it expression() fails and the error path
			// is taken, so rtn stays null.
			e=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case EXPR:
			{
				lockCount=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t674;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("RECORDLOCKU(");
				// The output stops after the lock count with no closing parenthesis, as the other
				// string-returning rules here do; the caller receives the argument list open.
				buffer.append(e.getStr()).append(", ").append(lockCount.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readst> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a read statement
	 *
	 */
	public final String  readst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		// Default key used when READ has only two expressions; a third expression replaces it with
		// the second one and takes over the variable slot.
		ExprType key = new ExprType("_file0001", 5);
		ExprType lefties = new ExprType("null", 0);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t676 = _t;
			AST tmp487_AST_in = (AST)_t;
			match(_t,LITERAL_READ);
			_t = _t.getFirstChild();
			// Two expressions are required; the optional third one and the optional SETTING-style
			// identifier (node 104) follow in fixed order.
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case EXPR:
			{
				e1=expression(_t);
				_t = _retTree;
				// The swap is only done when not guessing, so a predicate pass leaves key at its
				// default; this is harmless because nothing is emitted while guessing.
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			// Second optional part: node 104 followed by an identifier fills r, which otherwise
			// stays "null".
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp489_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t676;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Argument order is record expression, key, variable, identifier. For example READ
				// with a, b gives READ(a, _file0001, b, null, while a, b, c gives READ(a, b, c,
				// null.
				buffer.append("READ(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readxmlst> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readxml statement
	 *
	 */
	public final String  readxmlst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readxmlst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		ExprType key = new ExprType("_file0001", 5);
		ExprType lefties = new ExprType("null", 0);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t678 = _t;
			AST tmp490_AST_in = (AST)_t;
			match(_t,LITERAL_READXML);
			_t = _t.getFirstChild();
			// Same layout and key-swap rule as readst; only the matched node and the emitted name
			// differ.
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case EXPR:
			{
				e1=expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp492_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t678;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Argument order matches READ: record, key, variable, identifier.
				buffer.append("READXML(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readblkst> *********************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readblk statement
	 *
	 */
	public final String  readblkst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readblkst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType blkNum = new ExprType("null", 0);
		ExprType fileVar = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType r1 = null;
		ExprType r2 = null;
		ExprType r3 = null;

		try {      /* for error handling */
			AST __t680 = _t;
			AST tmp493_AST_in = (AST)_t;
			match(_t,LITERAL_READBLK);
			_t = _t.getFirstChild();
			// Three expressions are required in fixed order.
			r1=expression(_t);
			_t = _retTree;
			r2=expression(_t);
			_t = _retTree;
			r3=expression(_t);
			_t = _retTree;
			_t = __t680;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("READBLK(");
				// Output reorders the operands: second expression first, then first, then third.
				// For example children x, y, z give READBLK(y, x, z.
				buffer.append(r2.getStr()).append(", ").append(r1.getStr()).append(", ").append(r3.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readlst> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readl statement
	 *
	 */
	public final String  readlst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readlst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		ExprType key = new ExprType("_file0001", 5);
		ExprType lefties = new ExprType("null", 0);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t682 = _t;
			AST tmp494_AST_in = (AST)_t;
			match(_t,LITERAL_READL);
			_t = _t.getFirstChild();
			// Same layout and key-swap rule as readst; only the matched node and the emitted name
			// differ.
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case EXPR:
			{
				e1=expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp496_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t682;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Argument order matches READ: record, key, variable, identifier.
				buffer.append("READL(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readlistst> *********************************************************************
	 **************************************************************************************************/

	/**
	 *
	 * <readlistst> --  a BASIC READLIST statement
	 *
	 * @param _t as the current AST node
	 *
	 * @return pseudo code or null if in guessing mode
	 *
	 * @throws RecognitionException
	 */
	public final String  readlistst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readlistst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType listVar = new ExprType("null", 0);
		ExprType v = null;
		// The list defaults to "null" with type 5, the same type code as the default file key,
		// when no node 176 part is present.
		ExprType e = new ExprType("null", 5);
		ExprType r1 = new ExprType("null", 0);

		try {      /* for error handling */
			AST __t684 = _t;
			AST tmp497_AST_in = (AST)_t;
			match(_t,LITERAL_READLIST);
			_t = _t.getFirstChild();
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// Node 176 introduces the list expression; types 3 and 104 mean it was left out and
			// the parser moves on.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			case LITERAL_FROM:
			{
				AST tmp498_AST_in = (AST)_t;
				match(_t,LITERAL_FROM);
				_t = _t.getNextSibling();
				e=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp499_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r1=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t684;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("READLIST(");
				// The list comes first in the output even though it is parsed second. For example
				// v with list L gives READLIST(L, v, null.
				buffer.append(e.getStr()).append(", ").append(v.getStr()).append(", ").append(r1.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/**
	 *
	 * <readnextst> --  a BASIC READNEXT statement
	 *
	 * @param _t as the current AST node
	 *
	 * @return pseudo code or null if in guessing mode
	 *
	 * @throws RecognitionException
	 */
	public final String  readnextst(AST _t)
	throws RecognitionException {
		String rtn = null;

		AST readnextst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType e = new ExprType("null", 0);
		ExprType list = new ExprType("null", 5);
		ExprType not = new ExprType("null", 0);
		ExprType lock = new ExprType("null", 0);
		ExprType r1 = new ExprType("null", 0);
		ExprType fileVar = null;

		try {      /* for error handling */
			AST __t686 = _t;
			AST tmp500_AST_in = (AST)_t;
			match(_t,LITERAL_READNEXT);
			_t = _t.getFirstChild();
			fileVar=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// Up to two positional expressions may follow the first one: the first fills lock, the
			// second fills not. A second one is only accepted after a first.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			case LITERAL_FROM:
			{
				break;
			}
			case EXPR:
			{
				lock=expression(_t);
				_t = _retTree;
				if (_t == null) {
					_t=ASTNULL;
				}
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_SETTING:
				case LITERAL_FROM:
				{
					break;
				}
				case EXPR:
				{
					not=expression(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			case LITERAL_FROM:
			{
				AST tmp503_AST_in = (AST)_t;
				match(_t,LITERAL_FROM);
				_t = _t.getNextSibling();
				if (_t == null) {
					_t=ASTNULL;
				}
				// After node 176 the list may be an identifier (node 70 or 73) or an integer
				// literal (node 71); any other node is a parse error.
				switch ( _t.getType()) {
				case IDENT:
				case ARRAY:
				{
					list=identifier(_t);
					_t = _retTree;
					break;
				}
				case INTEGER:
				{
					list=integer(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp504_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r1=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t686;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Five arguments in fixed order, with "null" in each slot that was not given: file
				// variable, lock, not, list, identifier.
				buffer.append("READNEXT(").append(fileVar.getStr()).append(", ").append(lock.getStr()).append(", ");
				buffer.append(not.getStr()).append(", ").append(list.getStr()).append(", ").append(r1.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ***************** <readseqst> ************************************************************
	 **************************************************************************************************/

	/**
	 * <readseqst> --  a BASIC READSEQ statement
	 */
	public final String  readseqst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readseqst_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType e = new ExprType("null", 0);
		ExprType e1 = new ExprType("null", 0);
		ExprType j = null;
		ExprType i = null;

		try {      /* for error handling */
			AST __t688 = _t;
			AST tmp505_AST_in = (AST)_t;
			match(_t,LITERAL_READSEQ);
			_t = _t.getFirstChild();
			// Exactly two expressions; they are emitted in reverse order, so children x, y give
			// READSEQ(y, x.
			i=expression(_t);
			_t = _retTree;
			j=expression(_t);
			_t = _retTree;
			_t = __t688;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("READSEQ(");
				buffer.append(j.getStr()).append(", ").append(i.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readtst> ***********************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readt statement
	 *
	 */
	public final String  readtst(AST _t) throws RecognitionException {
		String rtn = null;

		AST readtst_AST_in = (_t == ASTNULL) ? null : _t;
		// Default first argument is the literal "0" (type 2), used when neither node 251 nor a
		// trailing expression supplies one.
		ExprType i = new ExprType("0", 2);
		ExprType e = new ExprType("null", 0);
		ExprType e2 = null;

		try {      /* for error handling */
			AST __t690 = _t;
			AST tmp506_AST_in = (AST)_t;
			match(_t,LITERAL_READT);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t=ASTNULL;
			}
			// Node 251 gives a leading expression for i; node 76 means it is absent and the
			// required expression starts directly.
			switch ( _t.getType()) {
			case LITERAL_UNIT:
			{
				AST tmp507_AST_in = (AST)_t;
				match(_t,LITERAL_UNIT);
				_t = _t.getNextSibling();
				i=expression(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			e2=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// A trailing expression also writes i and overwrites any value taken after node 251.
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case EXPR:
			{
				i=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t690;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Only i and e2 are emitted; e stays unused. For example a lone expression x gives
				// READT(0, x.
				buffer.append("READT(").append(i.getStr()).append(", ").append(e2.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/*************************************************************************************************
	 ************** <readust> ************************************************************************
	 **************************************************************************************************/

	/**
	 * parse a readu statement
	 *
	 */
	public final String  readust(AST _t) throws RecognitionException {
		String rtn = null;

		AST readust_AST_in = (_t == ASTNULL) ? null : _t;
		ExprType fileVar = new ExprType("null", 0);
		ExprType lefties = new ExprType("null", 0);
		ExprType key = new ExprType("_file0001", 5);
		ExprType righties = new ExprType("null", 0);
		ExprType r = new ExprType("null", 0);
		ExprType e2 = new ExprType("null", 0);
		ExprType r2 = new ExprType("null", 0);
		ExprType e = null;
		ExprType v = null;
		ExprType e1 = null;

		try {      /* for error handling */
			AST __t692 = _t;
			AST tmp509_AST_in = (AST)_t;
			match(_t,LITERAL_READU);
			_t = _t.getFirstChild();
			e=expression(_t);
			_t = _retTree;
			v=expression(_t);
			_t = _retTree;
			if (_t == null) {
				_t=ASTNULL;
			}
			// Besides the types readst accepts, node 177 may follow the second expression
			// directly, so the switch also lets 177 through.
			switch ( _t.getType()) {
			case EXPR:
			{
				e1=expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					// a third expression moves the second one into the place of the default "_file0001"
					key = v;
					v = e1;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			case LITERAL_WAITING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			// Node 177 adds an expression in e2, placed between the variable and the identifier in
			// the output.
			case LITERAL_WAITING:
			{
				AST tmp510_AST_in = (AST)_t;
				match(_t,LITERAL_WAITING);
				_t = _t.getNextSibling();
				e2=expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t == null) {
				_t=ASTNULL;
			}
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_SETTING:
			{
				AST tmp511_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t692;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buffer = new StringBuffer();
				// Five arguments in fixed order: record, key, variable, the node 177 expression
				// and the identifier, each "null" or "_file0001" by default when absent.
				buffer.append("READU(").append(e.getStr()).append(", ").append(key.getStr()).append(", ");
				buffer.append(v.getStr()).append(", ").append(e2.getStr()).append(", ").append(r.getStr());
				rtn = buffer.toString();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return rtn;
	}

	/**
 * Walks the tree built by the parser and turns each statement node into Java source text. Every
 * rule method leaves the position after the node it consumed in _retTree, and the caller resumes
 * from there.
 */

	/**
	 * Builds the READV call text and hands it back to the caller. The file argument defaults to
	 * _file0001 when only three expressions are given.
	 */
	public final String readvst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST readvst_AST_in = (_t == ASTNULL) ? null : _t;
		AST readv_AST = null;
		ExprType name_expr1,name_expr2,name_expr3,name_expr4,name_expr5,name_expr6;
		name_expr1 = new ExprType("null",0);
		name_expr2 = new ExprType("null",0);
		name_expr3 = new ExprType("_file0001",5);
		name_expr4 = new ExprType("null",0);
		name_expr5 = new ExprType("null",0);
		name_expr6 = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t242 = _t;
			AST tmp7_AST_in = (AST)_t;
			// Match the root of the subtree, then step into its children. The root is kept in
			// __t242 so the walk can later leave the whole subtree in one step.
			match(_t,LITERAL_READV);
			_t = _t.getFirstChild();
			name_expr1=expression(_t);
			_t = _retTree;
			name_expr2=expression(_t);
			_t = _retTree;
			name_expr4=expression(_t);
			_t = _retTree;
			// Past the last child _t is null. ASTNULL stands in for it so that getType() can be
			// called and reach the empty alternative.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				name_expr6=expression(_t);
				_t = _retTree;
				// Actions run only when guessing is 0. During a syntactic-predicate guess nothing
				// may be emitted or reassigned.
				if ( inputState.guessing==0 ) {
					
					// a fourth expression means the file was given explicitly
					name_expr3 = name_expr2;
					// The arguments shift by one slot. For example, READV a, f, k, n gives
					// expr1=a, file(expr3)=f, expr2=k, expr4=n.
					name_expr2 = name_expr4;
					name_expr4 = name_expr6;
					
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp26_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				name_expr5=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			// Return to the root and step to its sibling, so the caller continues after this
			// statement whatever was read inside it.
			_t = __t242;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("READV(");
				sb.append(name_expr1.getStr()).append(", ");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr4.getStr()).append(", ");
				sb.append(name_expr5.getStr());
				r = sb.toString();
				
			}
		}
		catch (RecognitionException ex) {
			// Outside a guess the error is reported and the walk skips one node to keep going.
			// Inside a guess it is rethrown so the predicate fails and the other alternative is
			// tried.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// The caller reads the new position from _retTree, so this must be set on both the normal
		// path and the error path.
		_retTree = _t;
		return r;
	}
	
	/**
	 * The same as readvst but emits READVU. The argument shifting and the _file0001 default are
	 * identical.
	 */
	public final String readvust(AST _t) throws RecognitionException {
		String r = null;;
		
		AST readvust_AST_in = (_t == ASTNULL) ? null : _t;
		AST readvu_AST = null;
		ExprType name_expr1,name_expr2,name_expr3,name_expr4,name_expr5,name_expr6;
		name_expr1 = new ExprType("null",0);
		name_expr2 = new ExprType("null",0);
		name_expr3 = new ExprType("_file0001",5);
		name_expr4 = new ExprType("null",0);
		name_expr5 = new ExprType("null",0);
		name_expr6 = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t244 = _t;
			AST tmp8_AST_in = (AST)_t;
			match(_t,LITERAL_READVU);
			_t = _t.getFirstChild();
			name_expr1=expression(_t);
			_t = _retTree;
			name_expr2=expression(_t);
			_t = _retTree;
			name_expr4=expression(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				name_expr6=expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					
					// a fourth expression means the file was given explicitly
					name_expr3 = name_expr2;
					name_expr2 = name_expr4;
					name_expr4 = name_expr6;
					
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp27_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				name_expr5=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t244;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("READVU(");
				sb.append(name_expr1.getStr()).append(", ");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr4.getStr()).append(", ");
				sb.append(name_expr5.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * Both RELEASE arguments are optional, and any that is missing is emitted as the "null"
	 * default. The second can only be present if the first is.
	 */
	public final String releasest(AST _t) throws RecognitionException {
		String r = null;;
		
		AST releasest_AST_in = (_t == ASTNULL) ? null : _t;
		AST release_AST = null;
		ExprType name_expr1,name_expr2;
		name_expr1 = new ExprType("null",0);
		name_expr2 = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t252 = _t;
			AST tmp9_AST_in = (AST)_t;
			match(_t,LITERAL_RELEASE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				name_expr1=expression(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case EXPR:
				{
					name_expr2=expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t252;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("RELEASE(");
				sb.append(name_expr1.getStr()).append(", ");
				sb.append(name_expr2.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * Unlike its neighbours, this prints the REMOVE statement itself, with a trailing semicolon,
	 * instead of returning text.
	 */
	public final void removest(AST _t) throws RecognitionException {
		
		AST removest_AST_in = (_t == ASTNULL) ? null : _t;
		AST remove_AST = null;
		ExprType fileNo,recordId,fieldNo;
		fileNo = new ExprType("null",0);
		recordId = new ExprType("null",0);
		fieldNo = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t254 = _t;
			AST tmp10_AST_in = (AST)_t;
			match(_t,LITERAL_REMOVE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The file number may be an identifier or an integer literal.
			case IDENT:
			case ARRAY:
			{
				fileNo=identifier(_t);
				_t = _retTree;
				break;
			}
			case INTEGER:
			{
				fileNo=integer(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			AST tmp11_AST_in = (AST)_t;
			match(_t,LITERAL_FROM);
			_t = _t.getNextSibling();
			recordId=identifier(_t);
			_t = _retTree;
			AST tmp12_AST_in = (AST)_t;
			match(_t,LITERAL_SETTING);
			_t = _t.getNextSibling();
			fieldNo=identifier(_t);
			_t = _retTree;
			_t = __t254;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("REMOVE(");
				sb.append(fileNo.getStr()).append(", ");
				sb.append(recordId.getStr()).append(", ");
				sb.append(fieldNo.getStr()).append(");");
				println(sb.toString());
				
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
	 * Emits the code for RETURN, RETURN value and RETURN TO label. The form depends on the grammar
	 * level. bValue and bReturnTo record whether the trailing exit code below still has to be
	 * printed.
	 */
	public final void returnst(AST _t) throws RecognitionException {
		
		AST returnst_AST_in = (_t == ASTNULL) ? null : _t;
		AST _return_AST = null;
		
	    ExprType u = null;
	    
		boolean bValue = true;
		boolean bReturnTo = true;
		ExprType returnto = null;
		returnto= new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t256 = _t;
			AST tmp13_AST_in = (AST)_t;
			match(_t,LITERAL_RETURN);
			_t = _t.getFirstChild();
			if ( inputState.guessing==0 ) {
				if ((analyser.getGrammarLevel() != 0) && (modeInsert))
				{
					// RETURN can't be used in an Insert statement
					badInsert = true;
				}
				
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				u=expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					if ((analyser.getGrammarLevel() == 0))
					{
						println("//RETURN");
						// At level 0 the label stack is emptied before returning a value, so no
						// pending return address survives the call.
						println("while (!lstack.empty()) { lstack.pop(); }");
						println("return jVarFactory.get(" + u + ");");
						// A fresh case label follows the return so that later statements still sit
						// under a label. label_bullshit counts down, giving -1, then -2, and so
						// on, so no two labels collide.
						println("case " + label_bullshit-- + ":");
						bValue = false;
					}
					else
					{
						println("//RETURN");
                        if (!bFunction){
                            // The value goes into _Sys_RetRoutine before returning LABEL_NULL.
                            // Both the bFunction branch and the other one make that assignment.
                            println("set(_Sys_RetRoutine," + u.getStr() + ");    //RETURN value ");
                           }
                        else {
                            println("_Sys_RetRoutine = jVarFactory.get(" + u.getStr() + ");");
                           }
                        println("if (true) return LABEL_NULL;       //RETURN");
                        
						bValue = false;
						bReturnTo = false;
					}
				}
				break;
			}
			case LABEL:
			{
				AST tmp14_AST_in = (AST)_t;
				match(_t,LABEL);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if ((analyser.getGrammarLevel() == 0))
					{
						println(("//RETURN TO " + tmp14_AST_in.getText()));
						// At level 0, RETURN TO swaps the top return address for the target label.
						// The break printed later then jumps there.
						println("lstack.pop();");
						println(("lstack.push(lbl_" + BasicConvert.convertName(tmp14_AST_in.getText()) + ");"));
					}
					else
					{
						println(("//RETURN TO " + tmp14_AST_in.getText()));
						// Above level 0, the target is handed back through _Sys_ReturnTo rather
						// than through the stack.
						println(("_Sys_ReturnTo = lbl_" + BasicConvert.convertName(tmp14_AST_in.getText()) + ";    //RETURN TO"));
						bReturnTo = false;
					}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t256;
			_t = _t.getNextSibling();
			
			// Components get no trailing exit code. Elsewhere, a break is printed at level 0.
			// Above level 0, _Sys_ReturnTo is reset and LABEL_NULL returned, unless an earlier
			// branch already did this.
			if ( inputState.guessing==0 ) { 
				if (!analyser.isComponent){
					if ((analyser.getGrammarLevel() == 0))
					{
						if (bValue)
						{
							println("if (true) break;");
						}
					}
					else
					{
						if (bReturnTo)
							println("_Sys_ReturnTo = LABEL_NULL;   //RETURN");
						if (bValue)
							println("if (true) return LABEL_NULL;  //RETURN");
				
					}
				}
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
	
	public final void rtndatast(AST _t) throws RecognitionException {
		
		AST rtndatast_AST_in = (_t == ASTNULL) ? null : _t;
		AST rtndata_AST = null;
		ExprType u;
		u= new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t346 = _t;
			AST tmp15_AST_in = (AST)_t;
			match(_t,LITERAL_RTNDATA);
			_t = _t.getFirstChild();
			u=expression(_t);
			_t = _retTree;
			_t = __t346;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println(("RTNDATA(" + u.getStr() + ");"));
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
	
	public final String rewindst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST rewindst_AST_in = (_t == ASTNULL) ? null : _t;
		AST rewind_AST = null;
		// Without a file expression the file argument is "0".
		ExprType file=new ExprType("0",2);
		ExprType seek=new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t348 = _t;
			AST tmp16_AST_in = (AST)_t;
			match(_t,LITERAL_REWIND);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The leading keyword token is only matched and skipped. Both variants lead to the
			// same file expression.
			case LITERAL_ON:
			case LITERAL_UNIT:
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_ON:
				{
					AST tmp17_AST_in = (AST)_t;
					match(_t,LITERAL_ON);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_UNIT:
				{
					AST tmp18_AST_in = (AST)_t;
					match(_t,LITERAL_UNIT);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				file=expr(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				seek=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t348;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("REWIND(");
				sb.append(file.getStr()).append(", ");
				sb.append(seek.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * SEEK takes a required first expression and up to two more, each after its own separator
	 * token. Any missing one defaults to "0".
	 */
	public final String seekst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST seekst_AST_in = (_t == ASTNULL) ? null : _t;
		AST seek_AST = null;
		ExprType name_expr2,name_expr3,name_expr4;
		name_expr2 = new ExprType("null",0);
		name_expr3 = new ExprType("0",2);
		name_expr4 = new ExprType("0",2);
		
		
		try {      // for error handling
			AST __t332 = _t;
			AST tmp19_AST_in = (AST)_t;
			match(_t,LITERAL_SEEK);
			_t = _t.getFirstChild();
			name_expr2=expression(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COMMA:
			{
				AST tmp28_AST_in = (AST)_t;
				match(_t,COMMA);
				_t = _t.getNextSibling();
				name_expr3=expression(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case COMMA:
				{
					AST tmp29_AST_in = (AST)_t;
					match(_t,COMMA);
					_t = _t.getNextSibling();
					name_expr4=expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t332;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("SEEK(");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr4.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * Each of the three parts is optional, but they must appear in this order. The output order is
	 * expr3, expr2, expr1, so the identifier read first ends up as the first argument.
	 */
	public final String selectst(AST _t) throws RecognitionException {
		String r = null;;
		
		AST selectst_AST_in = (_t == ASTNULL) ? null : _t;
		AST seltect_AST = null;
		ExprType name_expr1,name_expr2,name_expr3;
		name_expr1 = new ExprType("null",0);
		// The default for the second part is created with type 5 rather than 0, just as in
		// selectest.
		name_expr2 = new ExprType("null",5);
		name_expr3  = new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t362 = _t;
			AST tmp20_AST_in = (AST)_t;
			match(_t,LITERAL_SELECT);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			case ARRAY:
			{
				name_expr3=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_TO:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_TO:
			{
				AST tmp21_AST_in = (AST)_t;
				match(_t,LITERAL_TO);
				_t = _t.getNextSibling();
				name_expr2=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp22_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				name_expr1=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t362;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT(");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr()).append(", ");
				sb.append(name_expr1.getStr());
				r = sb.toString();
				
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
		return r;
	}
	
	/**
	 * The same tree shape as selectst. Only expr3 and expr2 are written into the SELECTE text.
	 */
	public final String selectest(AST _t) throws RecognitionException {
		String r = null;;
		
		AST selectest_AST_in = (_t == ASTNULL) ? null : _t;
		AST selecte_AST = null;
		ExprType name_expr2,name_expr3,name_expr4;
		name_expr3= new ExprType("null",5);
		name_expr4= new ExprType("null",0);
		name_expr2= new ExprType("null",0);
		
		
		try {      // for error handling
			AST __t364 = _t;
			AST tmp23_AST_in = (AST)_t;
			match(_t,LITERAL_SELECTE);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			case ARRAY:
			{
				name_expr4=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_TO:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_TO:
			{
				AST tmp24_AST_in = (AST)_t;
				match(_t,LITERAL_TO);
				_t = _t.getNextSibling();
				name_expr3=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp25_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				name_expr2=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			_t = __t364;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				
				StringBuffer sb = new StringBuffer();
				sb.append("SELECTE(");
				sb.append(name_expr3.getStr()).append(", ");
				sb.append(name_expr2.getStr());
				r = sb.toString();
				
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
		return r;
	}

	public final void setindexst(AST _t) throws RecognitionException {

		AST setindexst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp4_AST_in = null;
		ExprType vname = new ExprType("null", 0);
		ExprType index1 = new ExprType("0", 2);
		ExprType index2 = new ExprType("0", 2);
		ExprType setvalue = new ExprType("null", 0);
		ExprType vname1 = null;
		

		try {      // for error handling
			AST __t6 = _t;
			tmp4_AST_in = (AST) _t;
			match(_t, LITERAL_SETINDEX);
			_t = _t.getFirstChild();
			vname1 = expression(_t);
			_t = _retTree;
			vname = vname1;
			
			// a missing node is looked at as the null tree (type 3)
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case COMMA: {
				AST tmp5_AST_in = (AST) _t;
				match(_t, COMMA);
				_t = _t.getNextSibling();
				ExprType index11 = null;
				index11 = expression(_t);
				_t = _retTree;
				index1 = index11;
				
				if (_t == null) {_t = ASTNULL;}
				switch (_t.getType()) {
				case COMMA: {
					AST tmp6_AST_in = (AST) _t;
					match(_t, COMMA);
					_t = _t.getNextSibling();
					ExprType index21 = null;
					index21 = expression(_t);
					_t = _retTree;
					index2 = index21;
					break;
				}
				case NULL_TREE_LOOKAHEAD: 
				case LITERAL_ON: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case LITERAL_ON: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case LITERAL_ON: {
				AST tmp7_AST_in = (AST) _t;
				match(_t, LITERAL_ON);
				_t = _t.getNextSibling();
				// identifier() takes the node that follows token 98, so SETINDEX's last argument
				// is only ever a name, never a general expression.
				ExprType setvalue_in = null;
				setvalue_in = identifier(_t);
				_t = _retTree;
				setvalue = setvalue_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			// Going back to the saved node and then to its sibling moves on from the whole
			// SETINDEX subtree, however many children were read, so the caller continues with the
			// next statement.
			_t = __t6;
			_t = _t.getNextSibling();
			// While guessing (syntactic predicates), the tree is only matched and nothing is
			// emitted, so a trial parse leaves no duplicate output.
			if ( inputState.guessing==0 ) {
				// Unset parts keep their defaults, so "SETINDEX(v)" with no indexes emits "0" for
				// both indexes and "null" for the value.
				StringBuffer buf = new StringBuffer();
				buf.append("SETINDEX("); buf.append(vname.getStr());
				buf.append(", "); buf.append(index1.getStr());   
				buf.append(", "); buf.append(index2.getStr());
				buf.append(", "); buf.append(setvalue.getStr());
				buf.append(");");  println(buf.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// After an error is reported, skipping one sibling lets the walk carry on with the
				// next node instead of stopping the translation.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				// When guessing, the exception is thrown again so the predicate that is trying
				// this alternative sees it fail.
				throw ex;
			}
		}
		_retTree = _t;
	}

	public final void sleepst(AST _t) throws RecognitionException {

		AST sleepst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp35_AST_in = null;
		// The default of "1" (kind 2) is what SLEEP gets when no type-76 expression opens the
		// subtree.
		ExprType sleepvalue = new ExprType("1", 2);   
		ExprType sleeptime1 = new ExprType("null", 0);
		ExprType sleepinput = new ExprType("null", 0);
		ExprType key = new ExprType("null", 0);
		boolean timeoutright = false;
		

		try {      // for error handling
			AST __t85 = _t;
			tmp35_AST_in = (AST) _t;
			match(_t, LITERAL_SLEEP);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			if (_t.getType() == EXPR) {
				sleepvalue = expression(_t);
				_t = _retTree;
			}
			else if (!_tokenSet_8.member(_t.getType())) {
				throw new NoViableAltException(_t);
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case LITERAL_WAKEUPON: {
				AST tmp38_AST_in = (AST) _t;
				match(_t, LITERAL_WAKEUPON);
				_t = _t.getNextSibling();
				// timeoutright alone decides which form is printed: the four-argument form only
				// when token 264 was present.
				if ( inputState.guessing==0 ) {
					timeoutright = true;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case COMMA: 
			case EXPR: 
			case LITERAL_SETTING: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType sleeptime1_in = null;
				sleeptime1_in = expression(_t);
				_t = _retTree;
				sleeptime1 = sleeptime1_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case COMMA: 
			case LITERAL_SETTING: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case COMMA: {
				AST tmp39_AST_in = (AST) _t;
				match(_t, COMMA);
				_t = _t.getNextSibling();
				ExprType sleepinput_in = null;
				sleepinput_in = expression(_t);
				_t = _retTree;
				sleepinput = sleepinput_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case LITERAL_SETTING: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case LITERAL_SETTING: {
				AST tmp40_AST_in = (AST) _t;
				match(_t, LITERAL_SETTING);
				_t = _t.getNextSibling();
				ExprType key_in = null;
				key_in = identifier(_t);
				_t = _retTree;
				key = key_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t85;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// Without token 264, any time, input or key that was parsed is dropped and only
				// the first value is emitted.
				if ( timeoutright ) {
					println("SLEEP(" + sleepvalue.getStr() + "," + sleeptime1.getStr() + ", " + sleepinput.getStr() + "," + key.getStr() + ");" );
				}
				else
				{
					println("SLEEP(" + sleepvalue.getStr() + ");" );
				}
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

	public final String sselectst(AST _t) throws RecognitionException {
		String ret = null;

		AST sselectst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp30_AST_in = null;
		ExprType strvariable = new ExprType("null", 0);
		// strexpr starts with kind 5, unlike the other defaults here, and this is what is printed
		// when no type-96 clause is given.
		ExprType strexpr = new ExprType("null", 5);
		ExprType sselectkey = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t74 = _t;
			tmp30_AST_in = (AST) _t;
			match(_t, LITERAL_SSELECT);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case IDENT: 
			case ARRAY: {
				ExprType strvariable_in = null;
				strvariable_in = identifier(_t);
				_t = _retTree;
				strvariable = strvariable_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case LITERAL_TO: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case LITERAL_TO: {
				AST tmp32_AST_in = (AST) _t;
				match(_t, LITERAL_TO);
				_t = _t.getNextSibling();
				ExprType sselectkey_in = null;
				sselectkey_in = expression(_t);
				_t = _retTree;
				// The expression after token 96 goes into strexpr, not sselectkey, so sselectkey
				// stays at its default.
				strexpr = sselectkey_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t74;
			_t = _t.getNextSibling();
			// The returned text stops after the second argument with no closing ")" or ";"; the
			// caller must finish the call.
			if ( inputState.guessing==0 ) {
				StringBuffer ss = new StringBuffer();
				ss.append("SSELECT(");
				ss.append(strvariable.getStr());   
				ss.append(", ");
				ss.append(strexpr.getStr());
				ret = ss.toString();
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
		return ret;
	}

	public final String statusst(AST _t) throws RecognitionException {
		String ret = null;

		AST statusst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp34_AST_in = null;
		ExprType status = new ExprType("null", 0);
		ExprType fileno = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t83 = _t;
			tmp34_AST_in = (AST) _t;
			match(_t, LITERAL_STATUS);
			_t = _t.getFirstChild();
			ExprType status_in = null;
			// Both expressions are required in this order: the status comes first in the tree but
			// is printed after fileno.
			status_in = expression(_t);
			_t = _retTree;
			status = status_in;
			ExprType fileno_in = null;
			fileno_in = expression(_t);
			_t = _retTree;
			fileno = fileno_in;
			_t = __t83;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("STATUS(");
				// Arguments come out in reverse tree order, so a tree of (s, f) gives "STATUS(f,
				// s" with no closing parenthesis.
				buf.append(fileno.getStr());
				buf.append(", ");
				buf.append(status.getStr());   
				ret = buf.toString();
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
		return ret;
	}

	public final void stopst(AST _t) throws RecognitionException {

		AST stopst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp33_AST_in = null;
		ExprType str = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t81 = _t;
			tmp33_AST_in = (AST) _t;
			match(_t, LITERAL_STOP);
			_t = _t.getFirstChild();
			// Each leading expression prints its own "//STOP" marker and PRINT line; the loop ends
			// at the first node that is not of type 76.
			while (true) {
				if (_t == null) {_t = ASTNULL;}
				if (_t.getType() != EXPR) {
					break;
				}
				ExprType str_in = null;
				str_in = expression(_t);
				_t = _retTree;
				str = str_in;
				if ( inputState.guessing==0 ) {
					println("//STOP");
					println("PRINT( 0, " + str.getStr() + ", true);");
				}
			}
			_t = __t81;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// STOP() is emitted exactly once, after all messages, even when the subtree has no
				// expressions.
				println("STOP();");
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

	public final void tracest(AST _t) throws RecognitionException {

		AST tracest_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp16_AST_in = null;
		ExprType value = new ExprType("null", 0);
		ExprType style = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t22 = _t;
			tmp16_AST_in = (AST) _t;
			match(_t, LITERAL_TRACE);
			_t = _t.getFirstChild();
			ExprType value_in = null;
			// The first expression is required; only the style is optional and printed as "null"
			// when it is absent.
			value_in = expression(_t);
			_t = _retTree;
			value = value_in;
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType style_in = null;
				style_in = expression(_t);
				_t = _retTree;
				style = style_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t22;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRACE("); buf.append(value.getStr());
				buf.append(", "); buf.append(style.getStr());
				buf.append(");");  println(buf.toString());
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

	public final void timeoutst(AST _t) throws RecognitionException {

		AST timeoutst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp15_AST_in = null;
		ExprType key = new ExprType("null", 0);
		ExprType timeout = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t20 = _t;
			tmp15_AST_in = (AST) _t;
			match(_t, LITERAL_TIMEOUT);
			_t = _t.getFirstChild();
			ExprType key_in = null;
			// The key must be an identifier node, whereas the timeout may be any expression.
			key_in = identifier(_t);
			_t = _retTree;
			key = key_in;
			ExprType timeout_in = null;
			timeout_in = expression(_t);
			_t = _retTree;
			timeout = timeout_in;
			_t = __t20;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TIMEOUT("); buf.append(key.getStr());
				buf.append(", "); buf.append(timeout.getStr());
				buf.append(");");  println(buf.toString());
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

	public final String transtartst(AST _t) throws RecognitionException {
		String ret = null;

		AST transtartst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp17_AST_in = null;
		ExprType value = new ExprType("null", 0);
		boolean flag = false, bReadSet = false;
		

		try {      // for error handling
			AST __t24 = _t;
			tmp17_AST_in = (AST) _t;
			match(_t, LITERAL_TRANSTART);
			_t = _t.getFirstChild();
			
			// Keywords 271 and 272 are optional but must appear in this order before the value;
			// each only sets a flag.
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case LITERAL_SYNC: {
				AST tmp18_AST_in = (AST) _t;
				match(_t, LITERAL_SYNC);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					flag = true;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case EXPR: 
			case LITERAL_CONSISTENT: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case LITERAL_CONSISTENT: {
				AST tmp19_AST_in = (AST) _t;
				match(_t, LITERAL_CONSISTENT);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					bReadSet = true; 
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: 
			case EXPR: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType value_in = null;
				value_in = expression(_t);
				_t = _retTree;
				value = value_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t24;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRANSTART(");
				// The flags are appended as Java's literal true/false text, for example
				// "TRANSTART(true, false, null" when only 271 is present.
				buf.append(flag); buf.append(", ");
				buf.append(bReadSet); buf.append(", ");
				buf.append(value.getStr());
				// As with the other string-returning rules, the text is left open so the caller
				// can append further arguments.
				ret = buf.toString();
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
		return ret;
	}

	public final String transendst(AST _t) throws RecognitionException {
		String ret = null;

		AST transendst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp22_AST_in = null;
		ExprType status = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t34 = _t;
			tmp22_AST_in = (AST) _t;
			// The end rule matches token 274 and the abort rule matches 273; the two numbers are
			// not in statement order.
			match(_t, LITERAL_TRANSEND);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType status_in = null;
				status_in = expression(_t);
				_t = _retTree;
				status = status_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t34;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRANSEND("); buf.append(status.getStr());   
				ret = buf.toString();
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
		return ret;
	}

	public final String transabortst(AST _t) throws RecognitionException {
		String ret = null;

		AST transabortst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp23_AST_in = null;
		ExprType errortext = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t36 = _t;
			tmp23_AST_in = (AST) _t;
			match(_t, LITERAL_TRANSABORT);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType errortext_in = null;
				errortext_in = expression(_t);
				_t = _retTree;
				errortext = errortext_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t36;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRANSABORT("); buf.append(errortext.getStr());   
				ret = buf.toString();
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
		return ret;
	}

	public final void trimst(AST _t) throws RecognitionException {

		AST trimst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp11_AST_in = null;
		ExprType string = new ExprType("null", 0);
		ExprType characters = new ExprType("null", 0);
		ExprType options = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t8 = _t;
			tmp11_AST_in = (AST) _t;
			match(_t, LITERAL_TRIM);
			_t = _t.getFirstChild();
			
			// The arguments nest: characters can appear only after a string, and options only
			// after characters, so missing tails print as "null".
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType string_in = null;
				string_in = expression(_t);
				_t = _retTree;
				string = string_in;
				
				if (_t == null) {_t = ASTNULL;}
				switch (_t.getType()) {
				case COMMA: {
					AST tmp12_AST_in = (AST) _t;
					match(_t, COMMA);
					_t = _t.getNextSibling();
					ExprType characters_in = null;
					characters_in = expression(_t);
					_t = _retTree;
					characters = characters_in;
					
					if (_t == null) {_t = ASTNULL;}
					switch (_t.getType()) {
					case COMMA: {
						AST tmp13_AST_in = (AST) _t;
						match(_t, COMMA);
						_t = _t.getNextSibling();
						ExprType options_in = null;
						options_in = expression(_t);
						_t = _retTree;
						options = options_in;
						break;
					}
					case NULL_TREE_LOOKAHEAD: {
						break;
					}
					default: {
						throw new NoViableAltException(_t);
					}
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t8;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TRIM("); buf.append(string.getStr());
				buf.append(", "); buf.append(characters.getStr());
				buf.append(", "); buf.append(options.getStr());
				buf.append(");");  println(buf.toString());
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

	public final void triggerstartst(AST _t) throws RecognitionException {

		AST triggerstartst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp29_AST_in = null;
		
		try {      // for error handling
			// This rule has no child list, so it matches a single node and moves straight to its
			// sibling without saving and restoring a parent.
			tmp29_AST_in = (AST) _t;
			match(_t, LITERAL_TRIGGERSTART);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("TRIGGERSTART();");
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

	public final void triggerstopst(AST _t) throws RecognitionException {

		AST triggerstopst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp30_AST_in = null;
		
		try {      // for error handling
			tmp30_AST_in = (AST) _t;
			match(_t, LITERAL_TRIGGERSTOP);
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				println("TRIGGERSTOP();");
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

	public final String ttygetst(AST _t) throws RecognitionException {
		String ret = null;

		AST ttygetst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp25_AST_in = null;
		ExprType key = new ExprType("null", 0);
		ExprType ttyvalue = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t53 = _t;
			tmp25_AST_in = (AST) _t;
			match(_t, LITERAL_TTYGET);
			_t = _t.getFirstChild();
			ExprType key_in = null;
			// The key here is read with identifier() while the value is any expression; TTYSET
			// below has the same layout.
			key_in = identifier(_t);
			_t = _retTree;
			key = key_in;
			ExprType ttyvalue_in = null;
			ttyvalue_in = expression(_t);
			_t = _retTree;
			ttyvalue = ttyvalue_in;
			_t = __t53;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TTYGET("); buf.append(key.getStr());
				buf.append(", "); buf.append(ttyvalue.getStr());
				ret = buf.toString();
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
		return ret;
	}

	public final String ttysetst(AST _t) throws RecognitionException {
		String ret = null;

		AST ttysetst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp26_AST_in = null;
		ExprType key = new ExprType("null", 0);
		ExprType ttyvalue = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t57 = _t;
			tmp26_AST_in = (AST) _t;
			match(_t, LITERAL_TTYSET);
			_t = _t.getFirstChild();
			ExprType key_in = null;
			key_in = identifier(_t);
			_t = _retTree;
			key = key_in;
			ExprType ttyvalue_in = null;
			ttyvalue_in = expression(_t);
			_t = _retTree;
			ttyvalue = ttyvalue_in;
			_t = __t57;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buf = new StringBuffer();
				buf.append("TTYSET("); buf.append(key.getStr());
				buf.append(", "); buf.append(ttyvalue.getStr());
				ret = buf.toString();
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
		return ret;
	}

	public final void unlockst(AST _t) throws RecognitionException {

		AST unlockst_AST_in = (_t == ASTNULL) ? null : _t;
		AST tmp28_AST_in = null;
		ExprType filevar = new ExprType("null", 0);
		

		try {      // for error handling
			AST __t63 = _t;
			tmp28_AST_in = (AST) _t;
			match(_t, LITERAL_UNLOCK);
			_t = _t.getFirstChild();
			
			if (_t == null) {_t = ASTNULL;}
			switch (_t.getType()) {
			case EXPR: {
				ExprType filevar_in = null;
				filevar_in = expression(_t);
				// When there is no file variable, "UNLOCK(null);" is emitted.
				_t = _retTree;
				filevar = filevar_in;
				break;
			}
			case NULL_TREE_LOOKAHEAD: {
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			// Here the output is printed before the walk moves back to the parent node, unlike the
			// other rules, which restore the node first; the emitted text is the same either way.
			if ( inputState.guessing==0 ) {
				println("UNLOCK(" + filevar.getStr() + ");");
			}
			_t = __t63;
			_t = _t.getNextSibling();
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
	} // boolean expression assignment

	/**
	 * Walks a WAKE statement tree with one child expression and prints a WAKE call instead of
	 * returning a string.
	 */
	public final void wakest(AST _t) throws RecognitionException {
		
		AST wakest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType wakest0 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t173 = _t;
			AST tmp68_AST_in = (AST)_t;
			match(_t,LITERAL_WAKE);
			_t = _t.getFirstChild();
			wakest0=expression(_t);
			_t = _retTree;
			// Output is emitted only when not guessing, so predicate trial walks produce no code.
			if ( inputState.guessing==0 ) {
				println("WAKE(" + wakest0.getStr() + ");");
			}
			// Restoring the saved root before stepping to its sibling leaves _retTree pointing
			// past the whole subtree, whatever the children consumed.
			_t = __t173;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Shared recovery pattern: outside a syntactic-predicate guess the error is reported
			// and the walker skips to the next sibling; while guessing the exception is rethrown
			// so the predicate can fail.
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
	 * Builds a WEOF call from an optional channel expression marked by either of two leading
	 * tokens and an optional trailing expression; the returned string is left without a closing
	 * parenthesis.
	 */
	public final String  weofst(AST _t) throws RecognitionException {
		String s = null;
		
		AST weofst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType weofst0 = new ExprType("0", 2);
		ExprType weofst1 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t175 = _t;
			AST tmp69_AST_in = (AST)_t;
			match(_t,LITERAL_WEOF);
			_t = _t.getFirstChild();
			{
			// A null child means the tree has no children left; ASTNULL lets the switch read type
			// 3 and take the empty branch.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_ON:
			case LITERAL_UNIT:
			{
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_UNIT:
				{
					AST tmp70_AST_in = (AST)_t;
					match(_t,LITERAL_UNIT);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_ON:
				{
					AST tmp71_AST_in = (AST)_t;
					match(_t,LITERAL_ON);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				weofst0=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				weofst1=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t175;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WEOF(");
				// weofst0 is appended as the object itself rather than through getStr(), unlike
				// the other arguments.
				buff.append(weofst0);
				buff.append(", ");
				buff.append(weofst1.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WEOFSEQ call from a single expression.
	 */
	public final String  weofseqst(AST _t) throws RecognitionException {
		String s = null;
		
		AST weofseqst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType weofseqst0 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t177 = _t;
			AST tmp72_AST_in = (AST)_t;
			match(_t,LITERAL_WEOFSEQ);
			_t = _t.getFirstChild();
			weofseqst0=expression(_t);
			_t = _retTree;
			_t = __t177;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WEOFSEQ(");
				buff.append(weofseqst0.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WRITE call as record, file variable, key and an optional identifier after
	 * the ON keyword token.
	 */
	public final String  writest(AST _t) throws RecognitionException {
		String s = null;
		
		AST writest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writest0 = new ExprType("null", 0);
		ExprType writest1 = new ExprType("null", 0);
		// Default file variable used when only record and key are given; it is replaced only when
		// a third expression is present.
		ExprType writest2 = new ExprType("_file0001", 5);
		ExprType writest3 = new ExprType("null", 0);
		ExprType writest4 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t179 = _t;
			AST tmp73_AST_in = (AST)_t;
			match(_t,LITERAL_WRITE);
			_t = _t.getFirstChild();
			writest0=expression(_t);
			_t = _retTree;
			writest1=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// An optional third expression makes the second one the file variable and the
					// third the record key, so the defaults are shifted instead of replaced.
					writest2 = writest1;
					writest1 = tmpE;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp74_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				writest4=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t179;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITE(");
				buff.append(writest0.getStr());
				buff.append(", ");
				buff.append(writest2.getStr());
				buff.append(", ");
				buff.append(writest1.getStr());
				buff.append(", ");
				buff.append(writest4.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WRITEBLK call; the two child expressions are emitted in reverse order,
	 * the second one first.
	 */
	public final String  writeblkst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeblkst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeblkst0 = new ExprType("null", 0);
		ExprType writeblkst1 = new ExprType("_file0001", 5);
		ExprType writeblkst2 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t189 = _t;
			AST tmp75_AST_in = (AST)_t;
			match(_t,LITERAL_WRITEBLK);
			_t = _t.getFirstChild();
			writeblkst0=expression(_t);
			_t = _retTree;
			writeblkst1=expression(_t);
			_t = _retTree;
			_t = __t189;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEBLK(");
				buff.append(writeblkst1.getStr());
				buff.append(", ");
				buff.append(writeblkst0.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WRITELIST call with the two expressions swapped and an optional
	 * identifier; writelistst2 is never emitted.
	 */
	public final String  writelistst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writelistst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writelistst0 = new ExprType("null", 0);
		ExprType writelistst1 = new ExprType("null", 0);
		ExprType writelistst2 = new ExprType("null", 5);
		ExprType writelistst3 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t191 = _t;
			AST tmp76_AST_in = (AST)_t;
			match(_t,LITERAL_WRITELIST);
			_t = _t.getFirstChild();
			writelistst0=expression(_t);
			_t = _retTree;
			writelistst1=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp77_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				writelistst3=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t191;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITELIST(");
				buff.append(writelistst1.getStr());
				buff.append(", ");
				buff.append(writelistst0.getStr());
				buff.append(", ");
				buff.append(writelistst3.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WRITESEQ call: the second expression is emitted first, then the first
	 * one, then whether the optional marker token was present.
	 */
	public final String  writeseqst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeseqst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeseqst0 = new ExprType("null", 0);
		boolean issue = false;
		
		try {      // for error handling
			AST __t183 = _t;
			AST tmp78_AST_in = (AST)_t;
			match(_t,LITERAL_WRITESEQ);
			_t = _t.getFirstChild();
			ExprType tmpNoSeq = expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			// The marker token only sets the boolean flag; an EXPRESSION node means it was absent
			// and the flag stays false.
			case LITERAL_APPEND:
			{
				AST tmp79_AST_in = (AST)_t;
				match(_t,LITERAL_APPEND);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					issue = true;
				}
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ExprType tmpP = expression(_t);
			_t = _retTree;
			_t = __t183;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITESEQ(");
				buff.append(tmpP.getStr());
				buff.append(", ");
				buff.append(tmpNoSeq.getStr());
				buff.append(", ");
				buff.append(issue);
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Same shape as writeseqst but emits WRITESEQF.
	 */
	public final String  writeseqfst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeseqfst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeseqfst0 = new ExprType("null", 0);
		boolean issue = false;
		
		try {      // for error handling
			AST __t185 = _t;
			AST tmp80_AST_in = (AST)_t;
			match(_t,LITERAL_WRITESEQF);
			_t = _t.getFirstChild();
			ExprType tmpNoSeq = expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_APPEND:
			{
				AST tmp81_AST_in = (AST)_t;
				match(_t,LITERAL_APPEND);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					issue = true;
				}
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			ExprType tmpP = expression(_t);
			_t = _retTree;
			_t = __t185;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITESEQF(");
				buff.append(tmpP.getStr());
				buff.append(", ");
				buff.append(tmpNoSeq.getStr());
				buff.append(", ");
				buff.append(issue);
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WRITET call from a required expression and a channel that defaults to 0.
	 */
	public final String  writetst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writetst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writetst0 = new ExprType("null", 0);
		ExprType writetst1 = new ExprType("0", 2);
		
		try {      // for error handling
			AST __t187 = _t;
			AST tmp82_AST_in = (AST)_t;
			match(_t,LITERAL_WRITET);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			// The channel may come either before the main expression after a keyword token or as a
			// trailing expression; if both appear, the trailing one wins because it is assigned
			// last.
			case LITERAL_UNIT:
			{
				AST tmp83_AST_in = (AST)_t;
				match(_t,LITERAL_UNIT);
				_t = _t.getNextSibling();
				writetst1=expression(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			writetst0=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				writetst1=expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t187;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITET(");
				buff.append(writetst1.getStr());
				buff.append(", ");
				buff.append(writetst0.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Same layout and key shifting as writest but emits WRITEU.
	 */
	public final String  writeust(AST _t) throws RecognitionException {
		String s = null;
		
		AST writeust_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writeust0 = new ExprType("null", 0);
		ExprType writeust1 = new ExprType("null", 0);
		ExprType writeust2 = new ExprType("_file0001", 5);
		ExprType writeust3 = new ExprType("null", 0);
		ExprType writeust4 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t193 = _t;
			AST tmp84_AST_in = (AST)_t;
			match(_t,LITERAL_WRITEU);
			_t = _t.getFirstChild();
			writeust0=expression(_t);
			_t = _retTree;
			writeust1=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// Same shift as in writest: a third expression turns the second into the file
					// variable and itself into the key.
					writeust2 = writeust1;
					writeust1 = tmpE;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp85_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				writeust4=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t193;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEU(");
				buff.append(writeust0.getStr());
				buff.append(", ");
				buff.append(writeust2.getStr());
				buff.append(", ");
				buff.append(writeust1.getStr());
				buff.append(", ");
				buff.append(writeust4.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Builds an unclosed WRITEV call as record, file variable, key, field position and an optional
	 * identifier.
	 */
	public final String  writevst(AST _t) throws RecognitionException {
		String s = null;
		
		AST writevst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writevst0 = new ExprType("null", 0);
		ExprType writevst1 = new ExprType("null", 0);
		ExprType writevst2 = new ExprType("null", 0);
		ExprType writevst3 = new ExprType("_file0001", 5);
		ExprType writevst4 = new ExprType("null", 0);
		ExprType writevst5 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t195 = _t;
			AST tmp86_AST_in = (AST)_t;
			match(_t,LITERAL_WRITEV);
			_t = _t.getFirstChild();
			writevst0=expression(_t);
			_t = _retTree;
			writevst1=expression(_t);
			_t = _retTree;
			writevst2=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// With four leading expressions the second becomes the file variable, the
					// third the key and the fourth the field position, each moved down one slot.
					writevst3 = writevst1;
					writevst1 = writevst2;
					writevst2 = tmpE;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp87_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				writevst5=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t195;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEV(");
				buff.append(writevst0.getStr());
				buff.append(", ");
				buff.append(writevst3.getStr());
				buff.append(", ");
				buff.append(writevst1.getStr());
				buff.append(", ");
				buff.append(writevst2.getStr());
				buff.append(", ");
				buff.append(writevst5.getStr());
				s = buff.toString();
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
		return s;
	}
	
	/**
	 * Same layout and shifting as writevst but emits WRITEVU.
	 */
	public final String  writevust(AST _t) throws RecognitionException {
		String s = null;
		
		AST writevust_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType writevust0 = new ExprType("null", 0);
		ExprType writevust1 = new ExprType("null", 0);
		ExprType writevust2 = new ExprType("null", 0);
		ExprType writevust3 = new ExprType("_file0001", 5);
		ExprType writevust4 = new ExprType("null", 0);
		ExprType writevust5 = new ExprType("null", 0);
		
		try {      // for error handling
			AST __t197 = _t;
			AST tmp88_AST_in = (AST)_t;
			match(_t,LITERAL_WRITEVU);
			_t = _t.getFirstChild();
			writevust0=expression(_t);
			_t = _retTree;
			writevust1=expression(_t);
			_t = _retTree;
			writevust2=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				ExprType tmpE = expression(_t);
				_t = _retTree;
				if ( inputState.guessing==0 ) {
					// Same shift as in writevst: the second expression becomes the file variable,
					// the third the key and the fourth the field position.
					writevust3 = writevust1;
					writevust1 = writevust2;
					writevust2 = tmpE;
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_SETTING:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_SETTING:
			{
				AST tmp89_AST_in = (AST)_t;
				match(_t,LITERAL_SETTING);
				_t = _t.getNextSibling();
				writevust5=identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t197;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				StringBuffer buff = new StringBuffer();
				buff.append("WRITEVU(");
				buff.append(writevust0.getStr());
				buff.append(", ");
				buff.append(writevust3.getStr());
				buff.append(", ");
				buff.append(writevust1.getStr());
				buff.append(", ");
				buff.append(writevust2.getStr());
				buff.append(", ");
				buff.append(writevust5.getStr());
				s = buff.toString();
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
		return s;
	}
	
	@Override
	public final ExprType  expression(AST _t) throws RecognitionException {
		ExprType expr = new ExprType();
		
		AST expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		int tmpLineNo = 0;
		
		if(expression_AST_in!=null)
		{
			tmpLineNo = expression_AST_in.getLine();
		}
		try {      // for error handling
			AST __t221 = _t;
			AST tmp90_AST_in = (AST)_t;
			match(_t,EXPR);
			_t = _t.getFirstChild();
			expr=expr(_t);
			_t = _retTree;
			_t = __t221;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// The line number is taken from the EXPRESSION node before descending, so the
				// result reports where the whole expression starts rather than whatever line
				// expr() recorded.
				expr.setLineNo(tmpLineNo); // overwrite the line number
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
		return expr;
	}
	
	/**
	 * Walks an assignment node wrapping one EXPRESSION subtree and returns that expression's
	 * result.
	 */
	public final ExprType  expression_assign(AST _t) throws RecognitionException {
		ExprType expr = new ExprType();
		
		AST expression_assign_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		// Set Expression Mode to true.
		bEpressionAssign = true;
		
		// Set Concatenate mode.
		bConcatMode = true;
		
		try {      // for error handling
			AST __t234 = _t;
			AST tmp95_AST_in = (AST)_t;
			match(_t,EXPR_ASSIGN);
			_t = _t.getFirstChild();
			expr=expression(_t);
			_t = _retTree;
			_t = __t234;
			_t = _t.getNextSibling();
			if ( inputState.guessing==0 ) {
				// Set Expression Mode to false as the call is returning after finishing.
				bEpressionAssign = false;
				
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
		return expr;
	}

	/**
 * ANTLR tree walker that turns expression subtrees into Java source text, returning each result as
 * an ExprType holding the generated string and a numeric type code that callers use to pick the
 * next wrapping.
 */
    
public final ExprType  expressionRW(AST _t) throws RecognitionException {
		ExprType tExprType = new ExprType();
		// Unused; kept in the shape the tree walker pattern uses for every rule.
		AST expressionRW_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t76 = _t;
			AST tmp4_AST_in = (AST)_t;
			// Node 76 wraps a single expression; the walker descends into it, translates the
			// child, then resumes at the wrapper's sibling so the caller sees the whole wrapper
			// consumed.
			match(_t,EXPR);
			_t = _t.getFirstChild();
			tExprType=expr(_t);
			_t = _retTree;
			_t = __t76;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside syntactic guessing an error is reported and the walker skips one sibling to
			// keep going; while guessing it must rethrow so the guess fails.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// Every rule hands the position after its subtree back through _retTree; callers must read
		// it right after the call, before the next rule overwrites it.
		_retTree = _t;
		return tExprType;
	}
	
/**
 * rw expressions parser
 */
public final ExprType  expr(AST _t) throws RecognitionException {
		ExprType tExprType = new ExprType();
		AST expr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType e, e2;
		ExprType e3 = new ExprType();
		ExprType tmp1 = new ExprType();
		ExprType tExprType1 = null;
		ExprType tExprType3 = null;
	
		try {      // for error handling
			// Needed because getType() is called on _t just below.
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case ASSIGN:
			{
				tExprType=assignExpression(_t);
				_t = _retTree;
				break;
			}
			case COLON:
			{
				tExprType=concatExpression(_t);
				_t = _retTree;
				break;
			}
			case PLUS:
			{
				tExprType=plusExpression(_t);
				_t = _retTree;
				break;
			}
			case MINUS:
			{
				tExprType=minusExpression(_t);
				_t = _retTree;
				break;
			}
			case MULT:
			{
				tExprType=multiplyExpression(_t);
				_t = _retTree;
				break;
			}
			case DIV:
			{
				tExprType=divideExpression(_t);
				_t = _retTree;
				break;
			}
			case POWER:
			{
				tExprType=powerExpression(_t);
				_t = _retTree;
				break;
			}
			case COLON_ASSIGN:
			{
				tExprType=concatAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case MULT_ASSIGN:
			{
				tExprType=multiplyAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case PLUS_ASSIGN:
			{
				tExprType=plusAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case MINUS_ASSIGN:
			{
				tExprType=minusAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case DIV_ASSIGN:
			{
				tExprType=divideAssignExpression(_t);
				_t = _retTree;
				break;
			}
			case REAL:
			case STRING:
			case EXPR:
			case ARRAY:
			case IDENT:
			case LPAREN:
			case FUNCTION:
			case INTEGER:
			case AT:
			case EQUATECHOICE:
			{
				tExprType=primaryExpression(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_OR:
			{
				AST __t83 = _t;
				AST tmp1_AST_in = (AST)_t;
				match(_t,LITERAL_OR);
				_t = _t.getFirstChild();
				tExprType1=expr(_t);
				_t = _retTree;
				tExprType3=expr(_t);
				_t = _retTree;
				_t = __t83;
				_t = _t.getNextSibling();
				// Text is built only when not guessing, so during a guess the returned ExprType
				// keeps its default contents.
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    // sOperatorsPrefix is "op_" and never reassigned here, so both branches
					    // currently emit the same call.
					    tExprType.setStr( sOperatorsPrefix+"or("+tExprType1.getStr()+
						","+
						tExprType3.getStr()+")");
					   }
					  else{
					   tExprType.setStr( "op_or("+tExprType1.getStr()+
					   ","+
					   tExprType3.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case LITERAL_AND:
			{
				AST __t84 = _t;
				AST tmp2_AST_in = (AST)_t;
				match(_t,LITERAL_AND);
				_t = _t.getFirstChild();
				tExprType1=expr(_t);
				_t = _retTree;
				tExprType3=expr(_t);
				_t = _retTree;
				_t = __t84;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"and("+tExprType1.getStr()+ 
						","+
						tExprType3.getStr()+")");
					   }
					  else{
					   tExprType.setStr( "op_and("+tExprType1.getStr()+
					   ","+
					   tExprType3.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case OR:
			{
				AST __t85 = _t;
				AST tmp3_AST_in = (AST)_t;
				match(_t,OR);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t85;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"or("+e.getStr()+ 
						","+
						e2.getStr()+")");
					   }
					  else{
					   tExprType.setStr( "op_or("+e.getStr()+
					   ","+
					   e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case AND:
			{
				AST __t86 = _t;
				AST tmp4_AST_in = (AST)_t;
				match(_t,AND);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t86;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"and("+e.getStr()
						+","+
						e2.getStr()+")");
					   }
					   else{
					 
					   tExprType.setStr( "op_and("+e.getStr()+
					    ","+
					   e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case UNARY_NOT:
			{
				AST __t87 = _t;
				AST tmp5_AST_in = (AST)_t;
				match(_t,UNARY_NOT);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t87;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					// Type codes 1 and 2 give type 2 after negation; every other code gives 3,
					// while the text is wrapped in op_not either way.
					switch ( tExprType.getType()) {
					case TYPE_BOOL:
					case TYPE_NUM:
					{
						tExprType.setType(TYPE_NUM);
						tExprType.setStr( "op_not(" + tExprType.getStr() + ")");
						break;
					}
					default:
					{
						tExprType.setType(TYPE_REAL);
						tExprType.setStr( "op_not(" + tExprType.getStr() + ")");
					}
					}
				}
				break;
			}
			case EQUAL:
			{
				AST __t88 = _t;
				AST tmp6_AST_in = (AST)_t;
				match(_t,EQUAL);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t88;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"equal("+e.getStr()+", "+e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_equal("+e.getStr()+", "+e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
					analyser.traceDebugDeveloper(true,"expr:op_equal", tExprType);
				}
				break;
			}
			case NE:
			{
				AST __t89 = _t;
				AST tmp7_AST_in = (AST)_t;
				match(_t,NE);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t89;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"ne("+e.getStr()+","+ e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_ne("+e.getStr()+","+ e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case GE:
			{
				AST __t91 = _t;
				AST tmp9_AST_in = (AST)_t;
				match(_t,GE);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t91;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"ge("+e.getStr()+","+e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_ge("+e.getStr()+","+e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case LT:
			{
				AST __t92 = _t;
				AST tmp10_AST_in = (AST)_t;
				match(_t,LT);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t92;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"lt("+e.getStr()+","+e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_lt("+e.getStr()+","+e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
					
				}
				break;
			}
			case UNARY_MINUS:
			{
				AST __t93 = _t;
				AST tmp11_AST_in = (AST)_t;
				match(_t,UNARY_MINUS);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t93;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
		 	  		switch ( tExprType.getType()) {
					case TYPE_BOOL:
					case TYPE_NUM:
					{
		
						// Only at grammar level 3 does a code 1 or 2 operand become a plain Java
						// unary minus; otherwise the result is code 5 and goes through op_neg.
						if(analyser.getGrammarLevel()==3)
						{
							tExprType.setType(TYPE_NUM);
							tExprType.setStr( "-" + tExprType.getStr());
						}
						else
						{
							tExprType.setType(TYPE_VAR);
							
							// With the default "V_" prefix the call is emitted bare; any other
							// prefix is prepended, so a prefix "X_" yields "X_op_neg(a)".
							if(prefixNameView.startsWith("V_"))
							{
								tExprType.setStr( "op_neg(" + tExprType.getStr() + ")");						
							}
							else
							{
								tExprType.setStr( prefixNameView + "op_neg(" + tExprType.getStr() + ")");			
							}
						}
						break;
					}
					default:
					{
						tExprType.setType(TYPE_REAL);
						if(prefixNameView.startsWith("V_"))
						{
							tExprType.setStr( "op_neg(" + tExprType.getStr() + ")");						
						}
						else
						{
							tExprType.setStr( prefixNameView + "op_neg(" + tExprType.getStr() + ")");			
						}
					}
					}
				}
				break;
			}
			case GT:
			{
				AST __t94 = _t;
				AST tmp12_AST_in = (AST)_t;
				match(_t,GT);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t94;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"gt("+e.getStr()+","+ e2.getStr()+")");
					   }
					  else{
					    tExprType.setStr( "op_gt("+e.getStr()+","+  e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
					
				}
				break;
			}
			case LITERAL_MATCH:
			{
				AST __t95 = _t;
				AST tmp13_AST_in = (AST)_t;
				match(_t,LITERAL_MATCH);
				_t = _t.getFirstChild();
				e=expr(_t);
				_t = _retTree;
				e2=expr(_t);
				_t = _retTree;
				_t = __t95;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if(analyser.isModeIDesc()){
					    tExprType.setStr( sOperatorsPrefix+"matches("+e.getStr()+","+ e2.getStr()+")");
					   }
					  else{
					    // Outside IDesc mode the emitted function is op_match, while IDesc mode
					    // emits the prefix plus "matches".
					    tExprType.setStr( "op_match("+e.getStr()+","+  e2.getStr()+")");
					   }
					tExprType.setType(TYPE_BOOL);
				}
				break;
			}
			case LITERAL_IF:
			{
				// conditional expression: condition, value if true, value if false
				AST __t96 = _t;
				AST tmp14_AST_in = (AST)_t;
				match(_t,LITERAL_IF);
				_t = _t.getFirstChild();
				// The three children are read in order: condition into tExprType, true value into
				// tmp1, false value into e3.
				tExprType=expr(_t);
				_t = _retTree;
				tmp1=expr(_t);
				_t = _retTree;
				e3=expr(_t);
				_t = _retTree;
				_t = __t96;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					   String str2 = tmp1.getStr();
					   String str3 = e3.getStr();
					   int t2 = tmp1.getType();
					   int t3 = e3.getType();
					   // Branch values with type codes 0, 4 or 5 are wrapped in jVarFactory.get so
					   // both arms of the Java ternary are built through that factory.
					   if (t2 == 5 || t2 == 0 || t2 == 4) {
						  str2 = "jVarFactory.get("+tmp1.getStr()+")";
					   }
					   if (t3 == 5 || t3 == 0 || t3 == 4) {
						  str3 = "jVarFactory.get("+e3.getStr()+")";
					   }
	
					   if (!analyser.isModeIDesc()) {
						  tExprType.setStr("(boolVal("+tExprType.getStr()+") ? "+str2+" : "+str3+")");
					   }
					   else {
						  // In IDesc mode the condition is also wrapped in jVarFactory.get before
						  // boolVal.
						  tExprType.setStr("(boolVal(jVarFactory.get("+tExprType.getStr()+")) ? "+str2+" : "+str3+")");
					   }
					   // Result code rules, first match wins: both arms 4 gives 4; either arm 0, 4
					   // or 5 gives 5; either arm 6 gives 5; either arm 3 gives 3; either arm 2
					   // gives 2 at grammar level 3 and 5 otherwise; anything else gives 1.
					   // Example: arms 2 and 3 give 3.
					   if (t2 == 4 && t3 == 4) {
						  tExprType.setType(TYPE_STR);
					   }
					   else if ((t2 == 5 ||
								 t2 == 0 || t2 == 4) ||
						  (t3 == 5 ||
						   t3 == 0 || t3 == 4)) {
						  tExprType.setType(TYPE_VAR);
					   }
					   else {
						  if ((t2 == 6) ||
							  (t3 == 6)) {
							 tExprType.setType(TYPE_VAR);
						  }
						  else if ((t2 == 3) ||
							  (t3 == 3)) {
							 tExprType.setType(TYPE_REAL);
						  }
						  else if ((t2 == 2) ||
							  (t3 == 2)) {
							 // As with negation, code 2 survives only at grammar level 3.
							 if (analyser.getGrammarLevel()==3) {
								tExprType.setType(TYPE_NUM);
							 }
							 else {
								tExprType.setType(TYPE_VAR);
							 }
						  }
						  else {
							 tExprType.setType(TYPE_BOOL);
						  }
					   }
				   }
				break;
			}
			case LITERAL_READNEXT:
			{
				tExprType=condStatement(_t);
				_t = _retTree;
				break;
			}
			case LBRACK:
			{
				tExprType=referenceStringExpression(_t);
				_t = _retTree;
				break;
			}
			case PLUSPLUS:
			{
				AST __t98 = _t;
				AST tmp15_AST_in = (AST)_t;
				match(_t,PLUSPLUS);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t98;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case TYPE_BOOL:
						case TYPE_NUM:
						{
							// At grammar level 3 code 1 and 2 operands use the native Java postfix
							// operator; otherwise the method call is emitted and the result
							// becomes code 5.
							if(analyser.getGrammarLevel()==3)
							{
								tExprType.setStr(tExprType.getStr() + "++");
								tExprType.setType(TYPE_NUM);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".incPost()");
								tExprType.setType(TYPE_VAR);				
							}
							break;
						}
						case TYPE_REAL:
						{
              		// For codes 3, 4 and 5 the type code is kept and only incPost() is appended;
              		// unknown codes become 5.
              		tExprType.setStr( tExprType.getStr() + ".incPost()");
              		tExprType.setType(TYPE_REAL);
							break;
						}
						case TYPE_STR:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPost()");
                    tExprType.setType(TYPE_STR);
							break;
						}
						case TYPE_VAR:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPost()");
                    tExprType.setType(TYPE_VAR);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".incPost()");
							tExprType.setType(TYPE_VAR);
						}
						}
					}
				}
				break;
			}
			case MINUSMINUS:
			{
				AST __t99 = _t;
				AST tmp16_AST_in = (AST)_t;
				match(_t,MINUSMINUS);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t99;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case TYPE_BOOL:
						case TYPE_NUM:
						{
							// Same rule as post-increment, using "--" or decPost().
							if(analyser.getGrammarLevel()==3)
							{
								tExprType.setStr(tExprType.getStr() + "--");
								tExprType.setType(TYPE_NUM);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".decPost()");
								tExprType.setType(TYPE_VAR);				
							}
							break;
						}
						case TYPE_REAL:
						{
                 		tExprType.setStr( tExprType.getStr() + ".decPost()");
                 		tExprType.setType(TYPE_REAL);
							break;
						}
						case TYPE_STR:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPost()");
                    tExprType.setType(TYPE_STR);
							break;
						}
						case TYPE_VAR:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPost()");
                    tExprType.setType(TYPE_VAR);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".decPost()");
							tExprType.setType(TYPE_VAR);
						}
						}
					}
				}
				break;
			}
			case PREPLUSPLUS:
			{
				AST __t100 = _t;
				AST tmp17_AST_in = (AST)_t;
				match(_t,PREPLUSPLUS);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t100;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case TYPE_BOOL:
						case TYPE_NUM:
						{
							if(analyser.getGrammarLevel()==3)
							{
								// Pre-increment puts "++" before the operand at grammar level 3;
								// in every other case incPre() is appended after the operand.
								tExprType.setStr("++" + tExprType.getStr());
								tExprType.setType(TYPE_NUM);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".incPre()");
								tExprType.setType(TYPE_VAR);				
							}
							break;
						}
						case TYPE_REAL:
						{
                 		tExprType.setStr( tExprType.getStr() + ".incPre()");
                 		tExprType.setType(TYPE_REAL);
							break;
						}
						case TYPE_STR:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPre()");
                    tExprType.setType(TYPE_STR);
							break;
						}
						case TYPE_VAR:
						{
                    tExprType.setStr( tExprType.getStr() + ".incPre()");
                    tExprType.setType(TYPE_VAR);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".incPre()");
							tExprType.setType(TYPE_VAR);
						}
						}
					}
				}
				break;
			}
			case PREMINUSMINUS:
			{
				AST __t101 = _t;
				AST tmp18_AST_in = (AST)_t;
				match(_t,PREMINUSMINUS);
				_t = _t.getFirstChild();
				tExprType=expr(_t);
				_t = _retTree;
				_t = __t101;
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					{
						switch ( tExprType.getType()) {
						case TYPE_BOOL:
						case TYPE_NUM:
						{
							if(analyser.getGrammarLevel()==3)
							{
								// Same rule as pre-increment, using "--" or decPre().
								tExprType.setStr("--" + tExprType.getStr());
								tExprType.setType(TYPE_NUM);
							}
							else
							{
								tExprType.setStr(tExprType.getStr() + ".decPre()");
								tExprType.setType(TYPE_VAR);				
							}
							break;
						}
						case TYPE_REAL:
						{
                 		tExprType.setStr( tExprType.getStr() + ".decPre()");
                 		tExprType.setType(TYPE_REAL);
							break;
						}
						case TYPE_STR:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPre()");
                    tExprType.setType(TYPE_STR);
							break;
						}
						case TYPE_VAR:
						{
                    tExprType.setStr( tExprType.getStr() + ".decPre()");
                    tExprType.setType(TYPE_VAR);
							break;
						}
						default:
						{
							tExprType.setStr( tExprType.getStr() + ".decPre()");
							tExprType.setType(TYPE_VAR);
						}
						}
					}
				}
				break;
			}
			default:
			{
				// Reached for any node type not listed above, including a null node turned into
				// ASTNULL; the catch below reports it and moves on one sibling.
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				// After a failure tExprType may still be the fresh default ExprType, so callers
				// can receive an empty result rather than an exception.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return tExprType;
	}
	
	/**
	 * Joins the call arguments into one comma-separated string, with only one ", " between items
	 * and none at the start. An empty list returns "". A comment node after an argument is added
	 * inline, followed by a line break and the current indentation.
	 */
	protected final String callargs(AST _t) throws antlr.RecognitionException
	{
		String s;
				
		// Every rule returns its end position through _retTree; callers must read it right after
		// each call, because the next rule call overwrites it.
		AST callargs_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		ExprType exp;
		AST n = null;
		s = "";
		String commentnoprint;
		ExprType exp2;
		
		try {      // for error handling
			{
			_loop89:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				case ARRAY:
				{
					exp=identifierRW(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						if( s.length() > 0 ) s+= ", ";
						s += exp.getStr();
					}
					break;
				}
				case EXPR:
				{
					exp2=expressionRW(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						if( s.length() > 0 ) s+= ", ";
						s += exp2.getStr();
					}
					break;
				}
				case LITERAL_MAT:
				{
					AST tmp1_AST_in = (AST)_t;
					match(_t,LITERAL_MAT);
					_t = _t.getNextSibling();
					// n is taken before identifierRW runs, so the variable name comes from the
					// node itself rather than from the returned ExprType.
					n = (_t==ASTNULL) ? null : (AST)_t;
					identifierRW(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						if( s.length() > 0 ) s+= ", ";
						s += BasicConvert.convertNameVar(n.getText());
					}
					break;
				}
				default:
				{
					break _loop89;
				}
				}
				// comments following an argument
				_loop90:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
						commentnoprint=commentnoprintst(_t);
						_t = _retTree;
						if (inputState.guessing==0) {
							s += commentnoprint + "\r\n" + retIndentation();
						}
					}
					else {
						break _loop90;
					}
				} while (true);
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				// With guessing at 0, the error is reported and one sibling is skipped so that the
				// walk can go on. In guessing mode it is rethrown so that the enclosing trial
				// fails.
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}


	public final ExprType primaryExpression(AST _t) throws antlr.RecognitionException
	{
		ExprType r;
		
		AST primaryExpression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		r = new ExprType();
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EQUATECHOICE:
			{
				r=equatechoice(_t);
				_t = _retTree;
				break;
			}
			case AT:
			{
				r=atvariable(_t);
				_t = _retTree;
				break;
			}
			case IDENT:
			case ARRAY:
			{
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			case INTEGER:
			case STRING:
			case REAL:
			{
				r=constant(_t);
				_t = _retTree;
				break;
			}
			case EXPR:
			{
				r=expression(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION:
			{
				r=function(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LPAREN)) {
					r=byvalidentifier(_t);
					_t = _retTree;
					// Token 47 always takes this branch, so the guarded alternative below (47,
					// identifier, 48 wrapped in jVarFactory.get) is never reached; its order
					// relative to this check decides which translation is emitted.
					break;
				}
				boolean synPredMatched120 = false;
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==LPAREN))) {
					// try the alternative in guessing mode before taking it
					AST __t120 = _t;
					synPredMatched120 = true;
					// While guessing is non-zero, actions are skipped and errors are rethrown
					// instead of reported, so the trial match leaves no output and no error
					// report.
					inputState.guessing++;
					try {
						{
						AST tmp2_AST_in = (AST)_t;
						match(_t,LPAREN);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						AST tmp3_AST_in = (AST)_t;
						match(_t,RPAREN);
						_t = _t.getNextSibling();
						}
					}
					catch (RecognitionException pe) {
						synPredMatched120 = false;
					}
					// The cursor is restored whatever the trial outcome, so the real match below
					// starts again from the token 47 node.
					_t = __t120;
					inputState.guessing--;
				}
				if ( synPredMatched120 ) {
					AST tmp4_AST_in = (AST)_t;
					match(_t,LPAREN);
					_t = _t.getNextSibling();
					r=identifier(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						r.setStr("jVarFactory.get("+r.getStr()+")");
					}
					AST tmp5_AST_in = (AST)_t;
					match(_t,RPAREN);
					_t = _t.getNextSibling();
					break;
				}
				throw new NoViableAltException(_t);
			}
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
		return r;
	}
	
	protected final ExprType real(AST _t) throws antlr.RecognitionException
	{
		final ExprType r;
		
		AST real_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST b = null;
		r = new ExprType();
		
		try {      // for error handling
			b = _t;
			match(_t,REAL);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				// A literal such as "007.5" is stripped of its leading zeros before it is emitted.
				final String removeZ=Util.removeHeadingZeros(b.getText());
				// In I-desc mode the number becomes a single-quoted string of type 4. Otherwise it
				// is a PreciseDecimal built from the text, which keeps the exact decimal digits.
				if( analyser.isModeIDesc())
				{
					r.setStr("'"+removeZ+"'");
					r.setType(TYPE_STR);
				}
				else
				{					
					r.setStr("new PreciseDecimal(\""+removeZ+"\")");
					r.setType(TYPE_REAL);
					r.setConstant(true);
				}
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
		return r;
	}
	
	protected final ExprType integer(AST _t) throws antlr.RecognitionException
	{
		final ExprType r;
		
		AST integer_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST a = null;
		r = new ExprType();
		
		try {      // for error handling
			a = _t;
			match(_t,INTEGER);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				final String removeZ=Util.removeHeadingZeros(a.getText());
			    // Numbers longer than 6 characters get an L suffix, so "1234567" becomes 1234567L.
			    // checkLongLimits runs first, so the suffix is added to the value it returns.
			    String arg = Util.checkLongLimits(removeZ);
			    if(arg.length() > 6) {
			    	arg+="L";
			    }
			    if( analyser.isModeIDesc())
			    {
				    r.setStr("'"+arg+"'");
					r.setType(TYPE_STR);
			    }
			    else
			    {
			    	r.setStr(arg);
				    r.setType(TYPE_NUM);
				    r.setConstant(true);
			    }			    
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
		return r;
	}
	
	protected final ExprType string(AST _t) throws antlr.RecognitionException
	{
		final ExprType r;
		
		AST string_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST c = null;
		r = new ExprType();
		
		try {      // for error handling
			c = _t;
			match(_t,STRING);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				String str = c.getText();
				// Text that the earlier pass already turned into Java (IntAndKey or String[]
				// initialisers) is passed through unchanged and must not be escaped again.
				if( str.startsWith("new IntAndKey(")) {
					r.setStr(str);
				    r.setType(TYPE_INT_AND_KEY);
				    return r;
				}
				if( str.startsWith("new String[]{")) {
					r.setStr(str);
				    r.setType(TYPE_StringArray);
				    return r;
				}
				boolean ok;
				String basicStr = "";
				ok=false;
				int debut=0,p=0;
				// escape backslashes
				do {
				   final int positionBackSlash =str.indexOf("\\", debut);
				   if( positionBackSlash > -1 ) {
					  basicStr += str.substring(debut, positionBackSlash)+'\\'+'\\' ;
				      ok=true;
				      debut = positionBackSlash + 1;
				   } else {
				      ok=false;
				   }
				}while( ok );
				basicStr+=str.substring(debut, str.length());
				   
				// escape double quotes
				ok=false;
				debut=0;
				str=basicStr;
				basicStr = "";
				do {
				   p=str.indexOf("\"", debut);
				   if( p > -1 ) {
				      basicStr+=str.substring(debut, p)+'\\'+'\"';
				      ok=true;
				      debut=p+1;
				   } else {
				      ok=false;
				   }
				}while( ok );
				basicStr+=str.substring(debut, str.length());
				
				// escape single quotes
				ok=false;
				debut=0;
				p=0;
				str=basicStr;
				basicStr = "";
				do {
				   p=str.indexOf("'", debut);
				   if( p > -1 ) {				      
				      basicStr+=str.substring(debut, p)+'\\'+'\'';
				      ok=true;
				      debut=p+1;
				   } else {
				      ok=false;
				   }
				}while( ok );				
				basicStr+=str.substring(debut, str.length());
				if( analyser.isModeIDesc())
				{
					// In I-desc mode the escaped single quotes become escaped double quotes, so
					// the whole string can be wrapped in single quotes.
					str = basicStr.replace("'", "\"");
					r.setStr("'"+str+"'");
				    r.setType(TYPE_STR);
				} else if (StaticContext.getInstance().modeStringASConstant) {
					// With string constants enabled, the table lookup key is the escaped text, not
					// the raw source text.
					r.setStr(analyser.constStringTable.get(basicStr));
					r.setType(TYPE_STR);
					r.setConstant(true);
				} else {
					r.setStr("\""+basicStr+"\"");
				    r.setType(TYPE_STR);
				    r.setConstant(true);
				}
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
		return r;
	}
	


	public final ExprType condStatement(AST _t) throws antlr.RecognitionException
	{
		final ExprType r;
		final String s;
		
		AST condStatement_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		r = new ExprType();
		
		try {      // for error handling
			s=readnextst(_t);
			_t = _retTree;
			if (inputState.guessing==0) {
				// The emitted fragment ends with an unmatched ")", so the caller has to supply the
				// opening part of the expression.
				r.setStr("op_equal("+s+",0), Constants.RTN_SUCCESS )");
				r.setType(TYPE_BOOL);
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
		return r;
	}
	

	protected final String onerrorst(AST _t,
		 TreeWalkerParams params
	) throws antlr.RecognitionException
	{
		String argi;
		
		AST onerrorst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		final AST n;
		AST l = null;
		
		StringBuffer tmpBuffer = null;
				
		argi = "";
		// At grammar level 0 a label is emitted first. At other levels the block is written out as
		// a switch case instead.
		if(analyser.getGrammarLevel() == 0)
		{
			doLabel(params);
			
		}
		
		try {      // for error handling
			AST __t58 = _t;
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,ON_ERROR);
			_t = _t.getFirstChild();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				
					// Output is redirected into a fresh buffer so that the case body can be
					// returned as a string. The old buffer must be restored on the normal path. An
					// exception caught below leaves sbCourant pointing at the temporary buffer.
					tmpBuffer = sbCourant;
					sbCourant = new StringBuffer();
					indent();
					// Line-number output is turned off before the case label is printed.
					lineNumer = false;
					println("case RTN_ON_ERROR:");			
					indent();
				
				
			}
			{
			_loop61:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						((BasicAST)onerrorst_AST_in).getLine();
					}
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop61;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_END:
			{
				l = _t;
				match(_t,LITERAL_END);
				_t = _t.getNextSibling();
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing==0) {
				if( l != null ) {
						// A trailing token 90 gives its line to params, so later code reports that
						// line.
						params.setLineNumber(l.getLine());
				}
			}
			// After the children are walked, the walk goes back to the block node and moves on to
			// its sibling, so the trailing comments that follow are taken at the outer level.
			_t = __t58;
			_t = _t.getNextSibling();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				unindent();
				println("break;");
			}
			{
			_loop66:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentinst(_t);
					_t = _retTree;
				}
				else {
					break _loop66;
				}
				
			} while (true);
			}
			// This unindent balances the second indent() above; "break;" was printed after the
			// first unindent.
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{				
				unindent();
				argi = sbCourant.toString();
				sbCourant = tmpBuffer;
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
		return argi;
	}



	protected final String lockedst(AST _t,
		 TreeWalkerParams params
	) throws antlr.RecognitionException
	{
		String argi;
		
		AST lockedst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		final AST n;
		AST l = null;
		
		StringBuffer tmpBuffer = null;
				
		argi = "";
		if(analyser.getGrammarLevel() == 0)
		{
			doLabel(params);
			
		}
		
		try {      // for error handling
			AST __t68 = _t;
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_LOCKED);
			_t = _t.getFirstChild();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				
					tmpBuffer = sbCourant;
					sbCourant = new StringBuffer();
					indent();
					lineNumer = false;
					println("case RTN_LOCKED:");			
					indent();
				
				
			}
			{
			_loop71:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						((BasicAST)lockedst_AST_in).getLine();
					}
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop71;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_END:
			{
				l = _t;
				match(_t,LITERAL_END);
				_t = _t.getNextSibling();
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing==0) {
				if( l != null ) {
						params.setLineNumber(l.getLine());
				}
			}
			_t = __t68;
			_t = _t.getNextSibling();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				unindent();
				println("break;");
			}
			{
			_loop76:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentinst(_t);
					_t = _retTree;
				}
				else {
					break _loop76;
				}
				
			} while (true);
			}
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{				
				unindent();
				argi = sbCourant.toString();
				sbCourant = tmpBuffer;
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
		return argi;
	}



	protected final String thenst(AST _t,
		 TreeWalkerParams params
	) throws antlr.RecognitionException
	{
		String argi;
		
		AST thenst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		final AST n;
		AST l = null;
		
		StringBuffer tmpBuffer = null;
		
		
		argi = "";
		if(analyser.getGrammarLevel() == 0)
		{
			doLabel(params);
			
		}
		
		try {      // for error handling
			AST __t93 = _t;
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_THEN);
			_t = _t.getFirstChild();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				
					tmpBuffer = sbCourant;
					sbCourant = new StringBuffer();
					indent();
					lineNumer = false;
					println("case RTN_SUCCESS:");			
					// Unlike the error and locked cases, the success and else cases record the
					// line number of the block node itself.
					doLineNumberAndIncreaseCount(n.getLine());
					indent();
				
				
			}
			{
			_loop97:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						
					}
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop97;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_END:
			{
				l = _t;
				match(_t,LITERAL_END);
				_t = _t.getNextSibling();
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing==0) {
				if( l != null ) {
						params.setLineNumber(l.getLine());
				}
			}
			_t = __t93;
			_t = _t.getNextSibling();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				unindent();
				println("break;");
			}
			{
			_loop102:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COMMENT_INLINE||_t.getType()==COMMENT)) {
					commentinst(_t);
					_t = _retTree;
				}
				else {
					break _loop102;
				}
				
			} while (true);
			}
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{				
				unindent();
				argi = sbCourant.toString();
				sbCourant = tmpBuffer;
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
		return argi;
	}



	protected final String elsest(AST _t,
		 TreeWalkerParams params
	) throws antlr.RecognitionException
	{
		String argi;
		
		AST elsest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		final AST n;
		AST l = null;
		
		// The line is recorded before the match. A null or ASTNULL input would fail here, before
		// the try block can report it.
		params.setLineNumber(((BasicAST)elsest_AST_in).getLine());
		StringBuffer tmpBuffer = null;
		
		
		argi = "";
		if(analyser.getGrammarLevel() == 0)
		{
			doLabel(params);
			
		}
		
		try {      // for error handling
			AST __t112 = _t;
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,LITERAL_ELSE);
			_t = _t.getFirstChild();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				
					tmpBuffer = sbCourant;
					sbCourant = new StringBuffer();
					indent();
					lineNumer = false;
					println("case RTN_ELSE:");			
					doLineNumberAndIncreaseCount(n.getLine());
					indent();
				
				
			}
			{
			_loop116:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LABEL)) {
					label(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						
					}
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop116;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_END:
			{
				l = _t;
				match(_t,LITERAL_END);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing==0) {
				if( l != null ) {
						params.setLineNumber(l.getLine());
				}
			}
			_t = __t112;
			_t = _t.getNextSibling();
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{
				unindent();
				println("break;");
			}
			// The else block does not gather trailing comments, unlike the other three block
			// handlers.
			if (inputState.guessing==0 && analyser.getGrammarLevel() != 0)
			{				
				unindent();
				argi = sbCourant.toString();
				sbCourant = tmpBuffer;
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
		return argi;
	}

	/**
	 * Walks an optional LOCKED, THEN and ELSE clause after any leading comments and emits the call
	 * named by labelname; at grammar level 0 it emits a labelled switch on the return code,
	 * otherwise a plain switch holding the clause bodies.
	 */
	protected final void lockthenelsest(AST _t, String labelname) throws RecognitionException {

		String sLocked = "";
		String sThen = "";
		String sElse = "";
		String comments = "";
		boolean boo_lockfalg = false;
		boolean block = false;
		boolean bthen = false;
		boolean belse = false;
		boolean savedLineNumer = this.lineNumer;
		TreeWalkerParams params = new TreeWalkerParams();
		final TreeWalkerParams af = params;
		String label_tage = null;
		String label_locked = null;
		String label_then = null;
		String label_else = null;
		String label_end = null;
		String sFlag;
		try {
			// leading comments are collected and appended to the generated call
			_loop:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Token types 30 and 67 are both taken as comments; the loop stops at the first
				// other node.
				if (_t.getType() == COMMENT_INLINE || _t.getType() == COMMENT) {
					String comment = commentnoprintst(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						comments = comments + comment;
					}
				} else {
					break _loop;
				}
			} while (true);

			if (_t == null) {
				_t = ASTNULL;
			}
			// Clause order is fixed: LOCKED, then THEN, then ELSE; 3 ends the list, and a token
			// out of that order fails with NoViableAltException.
			switch (_t.getType()) {
				case LITERAL_LOCKED:
				{
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() == 0) {
							println("//LOCKED");
							String lab = createLabel();
							label_tage = createLabel();
							// The first label created doubles as the end label until a second
							// clause needs a distinct one, which the checks below split off.
							label_end = label_tage;
							boo_lockfalg = true;
							af.setPrevLabel(label_end);
							af.setNewLabel(lab);
						}
					}
					sLocked = lockedst(_t, af);
					_t = _retTree;
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() != 0)
							block = true;
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_ELSE:
				case LITERAL_THEN:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_THEN:
				{
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() == 0) {
							println("//THEN");
							label_then = createLabel();
							if (label_tage == null) {
								label_tage = createLabel();
								label_end = label_tage;
							} else if (label_tage == label_end) {
								label_end = createLabel();
							}
							bthen = true;
							af.setPrevLabel(label_end);
							af.setNewLabel(label_then);
						}
					}
					sThen = thenst(_t, af);
					_t = _retTree;
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() != 0)
							bthen = true;
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_ELSE:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_ELSE:
				{
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() == 0) {
							println("//ELSE");
							label_else = createLabel();
							if (label_tage == null) {
								label_tage = createLabel();
								label_end = label_tage;
							} else if (label_tage == label_end) {
								label_end = createLabel();
							}
							belse = true;
							af.setPrevLabel(label_end);
							af.setNewLabel(label_else);
						}
					}
					sElse = elsest(_t, af);
					_t = _retTree;
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() != 0)
							belse = true;
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}

			if (inputState.guessing == 0) {
				if (analyser.getGrammarLevel() == 0) {
					sFlag = createFlag(boo_lockfalg, block, bthen, belse);
					// With no clause present the call is emitted as a single statement with no
					// switch or labels.
					if (!boo_lockfalg && !bthen && !belse && !block) {
						println(labelname + "," + sFlag + ");");
					} else {
						// The end label must differ from the tag label, or the default case would
						// jump back to the switch itself.
						if (label_tage == label_end)
							label_end = createLabel();
						af.setPrevLabel(label_end);
						af.setNewLabel(label_tage);
						doLabel(af);
						println("switch (" + labelname + "," + sFlag + ")) {");
						// label_locked is never assigned in this method, so the LOCKED case
						// receives null here.
						doCase("Constants.RTN_LOCKED", label_locked);
						doCase("Constants.RTN_SUCCESS", label_then);
						doCase("Constants.RTN_ELSE", label_else);
						doCase(null, label_end);
						println("}");
						println("break;");
						af.setPrevLabel(label_end);
						af.setNewLabel(label_end);
						doLabel(af);
					}
				} else {
					// restore the line-number mode saved on entry
					this.lineNumer = savedLineNumer;
					sFlag = createFlag(boo_lockfalg, block, bthen, belse);
					if (sFlag.equals("0")) {
						println(labelname + "," + sFlag + ");" + comments);
					} else {
						println("switch (" + labelname + "," + sFlag + ")){ " + comments);
						{
							indent();
							printlnLine(sLocked);
							printlnLine(sElse);
							printlnLine(sThen);
							unindent();
							println("}");
						}
						// The break check is emitted once and the flag cleared, so it applies only
						// to the switch just printed.
						if (withBreakOn) {
							println("if (_isBreak_) break;");
							withBreakOn = false;
						}
					}
				}
			}
		}
		catch (RecognitionException ex) {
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
	}

	/**
	 * Produces the Java text for a field or an indexed record reference; outside IDesc and
	 * expression mode it also sets the value type from the variable table, using 0 when the name
	 * is unknown.
	 */
	public final ExprType identifierRW(AST _t) throws RecognitionException {

		ExprType value = new ExprType();

		AST RECORD = null;
		StringBuffer vec = new StringBuffer();
		int cnt = 0;
		String postfix;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case IDENT:
				{
					AST	FIELD		= _t;
					match(_t, IDENT);
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						if (analyser.isModeIDesc()) {
							postfix = "fieldName(" + FIELD.getText() + ")";
							value.setStr(postfix);
						} else if (analyser.isModeExpr()) {
							postfix = "jrt." + BasicConvert.convertNameVar(FIELD.getText());
							value.setStr(postfix);
						} else {
							VariableData	data
								= analyser.getListVariable().getVariableTable().get(FIELD.getText());
							if (data == null) {
								value.setType(TYPE_NULL);
							} else {
								value.setType(data.getType());
							}
						String text = FIELD.getText();
						if ( analyser.isComponentVariable(text) ) {
							// A self. prefix is swapped for the package name with the dot kept, so
							// self.X becomes the package name followed by .X.
							if ( text.startsWith("self.") ) {
								text = analyser.getPackageBasic()+text.substring(4);
							}
							String prefix = null;
							if ( (prefix = analyser.getComponentForAST(text)) != null ) {
								// The suffix skips the component prefix and its separating dot.
								String suffix = text.substring(prefix.length()+1);
								String call = "";
								// Native components are referenced statically, others through a
								// generated getter, with dots in the prefix changed to
								// underscores.
								if ( nativeComponents.contains(prefix) ) {
									call = prefix.replace('.', '_') + "." + BasicConvert.convertNameVar(suffix);
								} else {
									call = "get" + prefix.replace('.', '_') + "()." + BasicConvert.convertNameVar(suffix);
								}
								value.setStr(call);
							} else {
								value.setStr(BasicConvert.convertNameVar(text));
							}
						} else {
							value.setStr(BasicConvert.convertNameVar(text));
						}
					}
					}
					break;
				}
				case ARRAY:
				{
					AST	root				= _t;
					RECORD = _t==ASTNULL ? null : (AST) _t;
					match(_t, ARRAY);
					_t = _t.getFirstChild();
					if (inputState.guessing == 0) {
						if (analyser.isModeIDesc()) {
							postfix = "fieldName(" + RECORD.getText() + ")";
							vec.append("aGet(");
							vec.append(postfix);
							vec.append(",");
						} else if (analyser.isModeExpr()) {
							postfix = "jrt." + BasicConvert.convertNameVar(RECORD.getText());
							vec.append("aGet(");
							vec.append(postfix);
							vec.append(",");
						} else {
						VariableData	data	= analyser.getListVariable().getVariableTable().get(RECORD.getText());
							// value.getType() is still the default from the constructor here,
							// since the variable data is looked up but not applied to it.
							switch ( value.getType() ) {
								case TYPE_BOOL :
								case TYPE_NUM : {
									// At grammar level 3, types 1 and 2 are indexed as Java arrays
									// with brackets; every other case goes through aGet, and the
									// closing switch below must stay paired with this one.
									if ( analyser.getGrammarLevel() == 3 ) {
										vec.append(BasicConvert.convertNameVar(RECORD.getText()) + "[");
									} else {
										vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
									}
								} break ;
								case TYPE_REAL :
									{
									vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								} break;
								case TYPE_STR :
									{
										vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								} break;
								case TYPE_VAR :
									{
										vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								} break;
								default :
									{
									vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								}
							}
						}
						cnt = 0;
					}
					{
					_loop:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == EXPR)) {
							ExprType index = expression(_t);
							_t = _retTree;
							if (inputState.guessing == 0) {
								// Indexes are comma-separated, so a 2-index reference gives
								// aGet(X,i,j).
								if (cnt != 0)
									vec.append(",");
								vec.append(index.getStr());
								cnt++;
							}
						} else {
							break _loop;
						}
					} while (true);
					}
					// The cursor returns to the record node and moves to its sibling, so the whole
					// subtree counts as consumed.
					_t = root;
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						switch ( value.getType() ) {
							case TYPE_BOOL :
							case TYPE_NUM : {
								if ( analyser.getGrammarLevel() == 3 )
									vec.append("]");
								else
									vec.append(")");
							} break ;
							case TYPE_REAL :
								{
								vec.append(")");
							} break;
							case TYPE_STR :
								{
								vec.append(")");
							} break;
							case TYPE_VAR :
								{
								vec.append(")");
							} break;
							default :
								{
								vec.append(")");
							}
						}
						value.setStr(vec.toString());
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}
		}
		catch (RecognitionException ex) {
			// Outside a guess the error is reported and walking resumes at the next sibling;
			// during a guess it is rethrown so the trial fails.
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
	 * Builds the argument list of a WRITEXML call: two expressions, an optional third, and an
	 * optional lock variable after token 104. The closing parenthesis is left to the caller.
	 */
	public final String writexmlst(AST _t) throws RecognitionException {

		String wxml = null;

		ExprType	Expr = new ExprType("null", 0);
		ExprType	toFile = new ExprType("_file0001", 5);
		ExprType	dynIndex = new ExprType("null", 0);
		ExprType	lockFlag = new ExprType("null", 0);
		try {
			AST	root = _t;
			match(_t, LITERAL_WRITEXML);
			_t = _t.getFirstChild();
			Expr = expression(_t);
			_t = _retTree;
			dynIndex = expression(_t);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case EXPR:
				{
					ExprType third = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
					// With three expressions the second is the file and the third the index; with
					// two the file stays the default _file0001.
					toFile = dynIndex;
					dynIndex = third;
					}
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_SETTING:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_SETTING:
				{
					match(_t, LITERAL_SETTING);
					_t = _t.getNextSibling();
					lockFlag = identifier(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}
			}
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buf = new StringBuffer();
				buf.append("WRITEXML(");
				buf.append(Expr.getStr());
				buf.append(", ");
				buf.append(toFile.getStr());
				buf.append(", ");
				buf.append(dynIndex.getStr());
				buf.append(", ");
				buf.append(lockFlag.getStr());
				wxml = buf.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree =_t;
		return wxml ;
	}


	public final ExprType assignExpression(AST _t) throws RecognitionException {

		ExprType type = new ExprType();

		ExprType a, b, len, pos, strexpr;
		// The field is copied into a local on entry so that nested walks that change it do not
		// alter how this assignment is emitted.
		boolean bEpressionAssign = this.bEpressionAssign;
		try {
			AST	root	= _t;
			match(_t, ASSIGN);
			_t = _t.getFirstChild();
			boolean synPredMatched = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			// guess whether the target is a substring reference with start and length
			if (_t.getType() == EXPR) {
				AST	guessStart	= _t;
				synPredMatched = true;
				// Every action below tests guessing == 0, so raising it here makes the trial parse
				// side-effect free; it must be lowered again on both success and failure.
				inputState.guessing++;
				try {
					AST	guessOuter	= _t;
					match(_t, EXPR);
					_t = _t.getFirstChild();
					AST	guessInner	= _t;
					match(_t, LBRACK);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					_t = guessInner;
					_t = _t.getNextSibling();
					_t = guessOuter;
					_t = _t.getNextSibling();
				}
				catch (RecognitionException pe) {
					synPredMatched = false;
				}
				_t = guessStart;
				inputState.guessing--;
			}
			if (synPredMatched) {
				AST	outer	= _t;
				match(_t, EXPR);
				_t = _t.getFirstChild();
				AST	inner	= _t;
				match(_t, LBRACK);
				_t = _t.getFirstChild();
				a = expression(_t);
				_t = _retTree;
				pos = expression(_t);
				_t = _retTree;
				len = expression(_t);
				_t = _retTree;
				_t = inner;
				_t = _t.getNextSibling();
				_t = outer;
				_t = _t.getNextSibling();
				strexpr = expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					type.setType(TYPE_VAR);
					// x[p,l] = e replaces l characters from the one-based position p (x[l] comes as
					// x[-l,l], the last l characters); jPosition works out the range.
					type.setStr("set(" + a + ", " + strexpr + ", new jPosition(" + pos + ", " + len + "))");
				}
			} else if (_tokenSet_3.member(_t.getType())) {
				a = expr(_t);
				_t = _retTree;
				b = expr(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					if (bEpressionAssign) {
						// A non-null result from doConcatAssign consumed a temporary number, so
						// the counter only advances in that case, keeping later temporaries
						// distinct.
						String ss = analyser.doConcatAssign(a, b, tmpCounter);
						if (ss != null) {
							tmpCounter++;
							type.setStr(ss);
						} else {
							type.setStr(a + ".concat(" + b + ")");
						}
					} else {
						type.setType(a.getType());

						switch (type.getType()) {
							case TYPE_BOOL :
							case TYPE_NUM : {
								if ( analyser.getGrammarLevel() == 3 )
									type.setStr(a+" = "+b);
								else
								{
									VariableData	data
										= analyser.getListVariable().getVariableTable().get(BasicConvert.convertNameReverseVar(a.toString()));
									// Assigning a non-type-5 value to an array variable is
									// rejected only after the line where the variable was first
									// recorded; the error is reported and the walk is aborted for
									// this statement.
									if ( data != null
									&&	a.isArrayType()
										&& 	b.getType() != TYPE_VAR
										&&	data.getVectorArray().get(0).getLine() < CurrentBasicLineNumber ) {
										InternalCompilerException ee = new InternalCompilerException("Native type not allowed to be assigned to DIM at line: "+CurrentBasicLineNumber);
										ee.line = CurrentBasicLineNumber;
										reportError(ee);
										throw new NoViableAltException(null);
									}
									type.setStr("set("+a + ", " + b+")");
								} } break ;
							case TYPE_REAL : {
								type.setStr("set("+a + ", " + b+")");
								} break ;
							case TYPE_STR : {
								type.setStr("set("+a + ", " + b+")");
								} break ;
							case TYPE_VAR : {
								VariableData	data
									= analyser.getListVariable().getVariableTable().get(BasicConvert.convertNameReverseVar(a.toString()));
								if ( data != null
								&&	a.isArrayType()
									&& 	b.getType() != TYPE_VAR
									&&	data.getVectorArray().get(0).getLine() < CurrentBasicLineNumber ) {
									InternalCompilerException ee = new InternalCompilerException("Native type not allowed to be assigned to DIM at line: "+CurrentBasicLineNumber);
									ee.line = CurrentBasicLineNumber;
									reportError(ee);
									throw new NoViableAltException(null);
								}
								// For a SYSTEM(...) target the closing parenthesis is dropped and
								// the value is passed as an extra argument, so SYSTEM(7) becomes
								// set(SYSTEM(7,b), b).
								if ( a.getStr().startsWith("SYSTEM(") ) {
									String str = a.getStr().substring(0, a.getStr().length()-1);
									type.setStr("set("+str+","+b+"), "+b+")");
								} else {
									type.setStr("set("+a + ", " + b+")");
								}} break ;
							default : {
								if ( a.getStr().startsWith("SYSTEM(") ) {
								String str = a.getStr().substring(0, a.getStr().length()-1);
								type.setStr("set("+str+","+b+"), "+b+")");
								} else {
									type.setStr("set("+a + ", " + b+")");
								} }
						}
					}
				}
			} else {
				throw new NoViableAltException(_t);
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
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
		return type;
	}

	public final ExprType concatAssignExpression(AST _t) throws RecognitionException {

		ExprType	result = new ExprType();

		// Concat mode is switched on here and never reset in this method.
		bConcatMode = true;
		ExprType a, b = null;
		try {
			AST	root = _t;
			match(_t, COLON_ASSIGN);
			_t = _t.getFirstChild();
				a = expr(_t);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case PLUSPLUS:
				case MINUSMINUS:
				case PREPLUSPLUS:
				case PREMINUSMINUS:
				case MULT_ASSIGN:
				case DIV_ASSIGN:
				case COLON_ASSIGN:
				case PLUS_ASSIGN:
				case MINUS_ASSIGN:
				case MULT:
				case POWER:
				case OR:
				case LE:
				case GE:
				case EQUATECHOICE:
				case AND:
				case LBRACK:
				case LPAREN:
				case GT:
				case AT:
				case COLON:
				case DIV:
				case MINUS:
				case PLUS:
				case LT:
				case NE:
				case IDENT:
				case INTEGER:
				case STRING:
				case ARRAY:
				case ASSIGN:
				case EQUAL:
				case EXPR:
				case FUNCTION:
				case UNARY_MINUS:
				case UNARY_PLUS:
				case UNARY_NOT:
				case REAL:
				case LITERAL_MATCH:
				case LITERAL_IF:
				case LITERAL_READNEXT:
				case LITERAL_OR:
				case LITERAL_AND:
				{
					b = expr(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}
			}
			if (inputState.guessing == 0) {
				result.setType(TYPE_STR);
				String	ss;
				ss = analyser.doConcatAssign(a, b, tmpCounter);
				if (ss != null) {
					tmpCounter++;
					result.setStr(ss);
				} else {
					// If the optional right operand was absent, b is still null here and this
					// fallback would dereference it.
					result.setStr(a.getStr()+".concat("+b.getStr()+")");
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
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

	/**
 * Walks the parsed BASIC tree and returns, for each expression node, an ExprType holding generated
 * Java source text and a numeric type code. Every rule method leaves the next node to visit in
 * _retTree, and the caller must read it right after the call before invoking another rule.
 */

    public final ExprType minusAssignExpression(AST _t)
            throws RecognitionException {
        AST minusAssignExpression_AST_in = _t == ASTNULL ? null : (AST) _t;

        ExprType value = new ExprType(), minusAssignExpression_1_ = new ExprType();

        try {
            AST __t46 = _t;
            AST tmp14_AST = _t;

            match(_t, MINUS_ASSIGN);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            minusAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                // The compound operator is emitted natively only when both operands have type code
                // 1 or 2 and the grammar level is 3. The four-way test accepts exactly the pairs
                // taken from {1, 2}.
                if ((((value.getType() == TYPE_NUM) && (minusAssignExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_NUM) && (minusAssignExpression_1_.getType() == TYPE_BOOL)) || ((value.getType() == TYPE_BOOL) && (minusAssignExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_BOOL) && (minusAssignExpression_1_.getType() == TYPE_BOOL)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(TYPE_NUM);
                        // With native arithmetic the result keeps type 2. For example, A and 5
                        // give "A -= 5".
                        value.setStr(value.getStr() + " -= " + minusAssignExpression_1_.getStr());
                    } else {
                        value.setType(TYPE_REAL);
                        // Otherwise the target is reassigned from the library call, so the target
                        // text appears twice: A and 5 give set(A, op_sub(A, 5)). The target
                        // expression is therefore evaluated twice in the generated code.
                        value.setStr("set(" + value.getStr() + ", op_sub(" + value.getStr() + ", " + minusAssignExpression_1_.getStr() + "))");
                    }
                } else {
                    value.setType(TYPE_REAL);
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

            match(_t, PLUS_ASSIGN);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            plusAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                // This uses the same operand-type rule as minus-assign. Only numeric code pairs at
                // grammar level 3 produce the native "+=".
                if ((((value.getType() == TYPE_NUM) && (plusAssignExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_NUM) && (plusAssignExpression_1_.getType() == TYPE_BOOL)) || ((value.getType() == TYPE_BOOL) && (plusAssignExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_BOOL) && (plusAssignExpression_1_.getType() == TYPE_BOOL)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(TYPE_NUM);
                        value.setStr(value.getStr() + " += " + plusAssignExpression_1_.getStr());
                    } else {
                        value.setType(TYPE_REAL);
                        value.setStr("set(" + value.getStr() + ", op_add(" + value.getStr() + ", " + plusAssignExpression_1_.getStr() + "))");
                    }
                } else {
                    value.setType(TYPE_REAL);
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

            match(_t, MULT_ASSIGN);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            multiplyAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                if ((((value.getType() == TYPE_NUM) && (multiplyAssignExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_NUM) && (multiplyAssignExpression_1_.getType() == TYPE_BOOL)) || ((value.getType() == TYPE_BOOL) && (multiplyAssignExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_BOOL) && (multiplyAssignExpression_1_.getType() == TYPE_BOOL)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(TYPE_NUM);
                        value.setStr(value.getStr() + " *= " + multiplyAssignExpression_1_.getStr());
                    } else {
                        value.setType(TYPE_REAL);
                        value.setStr("set(" + value.getStr() + ", op_mult(" + value.getStr() + ", " + multiplyAssignExpression_1_.getStr() + "))");
                    }
                } else {
                    value.setType(TYPE_REAL);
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

            match(_t, DIV_ASSIGN);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            divideAssignExpression_1_ = expr(_t);
            _t = _retTree;

            if (inputState.guessing == 0) {
                // Division-assign always goes through op_div whatever the operand types or grammar
                // level, so the result is never emitted as native Java division.
                value.setStr("set(" + value.getStr() + ", op_div(" + value.getStr() + ", " + divideAssignExpression_1_.getStr() + "))");
                value.setType(TYPE_REAL);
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

        result.setType(TYPE_STR);

        // The second operand is optional. When it is absent, it defaults to a constant
        // empty-string literal of type 4, so a single-operand concatenation compares as if "" were
        // given.
        ExprType value = null, concatExpression_2_ = new ExprType("\"\"", 4);
        concatExpression_2_.setConstant(true);
        ExprType concatExpression_3_;
        try {

            AST __t105 = _t;

            match(_t, COLON);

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

            match(_t, MINUS);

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
                if ((((value.getType() == TYPE_NUM) && (minusExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_NUM) && (minusExpression_1_.getType() == TYPE_BOOL)) || ((value.getType() == TYPE_BOOL) && (minusExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_BOOL) && (minusExpression_1_.getType() == TYPE_BOOL)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(TYPE_NUM);
                        // The native form is parenthesised so it keeps its grouping when embedded
                        // in a larger expression. For example, A and B give "(A - B)", which is
                        // marked constant with type 2.
                        value.setStr("(" + value.getStr() + " - " + minusExpression_1_.getStr() + ")");
                        value.setConstant(true);
                    } else {
                        value.setType(TYPE_REAL);
                        // In IDesc mode the configurable operator prefix is used instead of the
                        // fixed "op_" name. With the default prefix both produce op_sub.
                        if (analyser.isModeIDesc()) {
                            value.setStr(sOperatorsPrefix + "sub(" + value.getStr() + "," + minusExpression_1_.getStr() + ")");
                        } else {
                            value.setStr("op_sub(" + value.getStr() + "," + minusExpression_1_.getStr() + ")");
                        }
                    }
                } else {
                    value.setType(TYPE_REAL);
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

            match(_t, PLUS);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            plusExpression_1_ = expr(_t);
            _t = _retTree;
            _t = __t52;
            _t = _t.getNextSibling();

            if (inputState.guessing == 0) {
                if ((((value.getType() == TYPE_NUM) && (plusExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_NUM) && (plusExpression_1_.getType() == TYPE_BOOL)) || ((value.getType() == TYPE_BOOL) && (plusExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_BOOL) && (plusExpression_1_.getType() == TYPE_BOOL)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(TYPE_NUM);
                        // The native addition is wrapped in parentheses for the same precedence
                        // reason as subtraction.
                        value.setStr("(" + value.getStr() + " + " + plusExpression_1_.getStr() + ")");
                        value.setConstant(true);
                    } else {
                        value.setType(TYPE_REAL);
                        if (analyser.isModeIDesc()) {
                            value.setStr(sOperatorsPrefix + "add(" + value.getStr() + "," + plusExpression_1_.getStr() + ")");
                        } else {
                            value.setStr("op_add(" + value.getStr() + "," + plusExpression_1_.getStr() + ")");
                        }
                    }
                } else {
                    value.setType(TYPE_REAL);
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

            match(_t, DIV);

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
                value.setType(TYPE_REAL);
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

            match(_t, MULT);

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
                value.setType(TYPE_REAL);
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

            match(_t, POWER);

            _t = _t.getFirstChild();
            value = expr(_t);
            _t = _retTree;
            powerExpression_1_ = expr(_t);
            _t = _retTree;
            _t = __t29;
            _t = _t.getNextSibling();

            if (inputState.guessing == 0) {
                if ((((value.getType() == TYPE_NUM) && (powerExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_NUM) && (powerExpression_1_.getType() == TYPE_BOOL)) || ((value.getType() == TYPE_BOOL) && (powerExpression_1_.getType() == TYPE_NUM)) || ((value.getType() == TYPE_BOOL) && (powerExpression_1_.getType() == TYPE_BOOL)))) {
                    if (analyser.getGrammarLevel() == 3) {
                        value.setType(TYPE_NUM);
                        // The native power goes through Math.pow and is cast to long, so any
                        // fraction is truncated. For example, 2 and 3 give (long)Math.pow(2, 3),
                        // which is 8.
                        value.setStr("(long)Math.pow(" + value.getStr() + ", " + powerExpression_1_.getStr() + ")");
                        value.setConstant(true);
                    } else {
                        value.setType(TYPE_REAL);
                        value.setStr("op_pwr(" + value.getStr() + "," + powerExpression_1_.getStr() + ")");
                    }
                } else {
                    value.setType(TYPE_REAL);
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

            match(_t, LBRACK);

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
                value.setType(TYPE_STR);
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
            match(_t, AT);
            _t = _t.getNextSibling();

            i_AST = _t;
            match(_t, IDENT);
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
                value.setType(TYPE_VAR);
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
            match(_t, EQUATECHOICE);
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
                value.setType(TYPE_VAR);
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
                case REAL: {
                    value = real(_t);
                    _t = _retTree;
                    break;
                }
                case INTEGER: {
                    value = integer(_t);
                    _t = _retTree;
                    break;
                }
                case STRING: {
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

	/**
 * Generator of the JAVA code.
 */


	/**
	 * Translates a function-call node (type 77) into Java source text. Each argument is an
	 * expression child (type 76); the generated call is returned in the ExprType string and
	 * _retTree is left on the node after the call. Concat flags are saved and cleared so that
	 * arguments are not generated in the caller's concatenation mode.
	 */
	protected final ExprType  function(AST _t) throws RecognitionException {
		ExprType etype;
		
		AST function_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST id_AST = null;
		
		// Save & reset bConcatMode
		boolean bConcatModeSaved   = bConcatMode;
		boolean bConcatModeInferSaved = bConcatModeInfer;
		bConcatMode = false;
		bConcatModeInfer = false;
		etype = new ExprType();
		ExprType exp = null;
		Vector params = new Vector();
		
		try {      // for error handling
			id_AST = (AST)_t;
			// The node must be a function node; otherwise the recognition error is reported and
			// the walk moves on.
			match(_t,FUNCTION);
			_t = _t.getFirstChild();
			_loop856:
			do {
				// Mapping a null child to ASTNULL lets the loop test a type instead of
				// dereferencing null when the argument list ends.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==EXPR)) {
					exp=expression(_t);
					_t = _retTree;
					
					// While the parser is guessing, only the tree is consumed and no code is
					// gathered.
					if ( inputState.guessing==0 ) {
						params.addElement(exp.getStr());
					}
				}
				else {
					break _loop856;
				}
				
			} while (true);
			// Resuming from the function node's sibling skips its whole subtree, whatever the
			// argument loop consumed.
			_t = function_AST_in.getNextSibling();
			if ( inputState.guessing==0 ) {
				// INSERT / REPLACE(x, f{, v{, s}}; e): the positions left out before the ';' are filled
				if (analyser.isSemiFunction(id_AST.getText())) {
					com.fendenor.tafj.basic.intern.jFunctions semi = analyser.listSemiFunctions.get(id_AST.getText());
					while (params.size() > semi.minArgs && params.size() <= semi.maxArgs) {
						params.insertElementAt(semi.fill, params.size() - 1);
					}
				}
				String[] paramsTab = new String[params.size()];
				params.copyInto(paramsTab);
				
					// Names found in sys_functions get custom code per function number; any other
					// name is resolved as a component or user function below.
					if (sys_functions.containsKey((id_AST.getText())) )
				{
					int sysFunc = ((Integer) sys_functions.get(id_AST.getText()))
								.intValue();
					switch (sysFunc)
					{
						case 9:
						case 172:
							{
	                        etype.setType(TYPE_VAR);
	                                        StringBuffer code = new StringBuffer();
	                                        // With exactly two arguments the first two become
	                                        // screen coordinates. With any other count only the
	                                        // first argument is used, so a call with no arguments
	                                        // fails on paramsTab[0].
	                                        if (paramsTab.length == 2)
		                                {
		                                        code.append("positionScreenAt(");
		                                        code.append(paramsTab[0]);
		                                        code.append(", ");
		                                        code.append(paramsTab[1]);
	                                        }
	                                        else
	                                        {
		                                        code.append("getEscapeSequence(");
		                                        code.append(paramsTab[0]);
	                                        }
	                                        code.append(")");
	                                        etype.setStr(code.toString());
								break;
							}

						case 173:
							{
								etype.setType(TYPE_VAR);
	                                        StringBuffer code = new StringBuffer();
	                                        // This output starts at the second argument, drops the
	                                        // first one and adds no call name or parentheses. Up
	                                        // to three more arguments follow, so with five
	                                        // arguments it gives "p1, p2, p3, p4".
	                                        code.append(paramsTab[1]);
	                                        if (paramsTab.length > 2)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[2]);
	                                        }
	                                        if (paramsTab.length > 3)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[3]);
	                                        }
	                                        if (paramsTab.length > 4)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[4]);
	                                        }
	                                        etype.setStr(code.toString());
								break;
							}

						case 174:
							{
								etype.setType(TYPE_VAR);
	                                        StringBuffer code = new StringBuffer();
                                                        if (analyser.isModeIDesc())
                                                        {
                                                            code.append(sOperatorsPrefix+"get(");
                                                        }
                                                        else
                                                        {
                                                            code.append("get(");
                                                        }
                                        // The index i tracks the optional third and fourth
                                        // arguments, so at most four arguments reach get(). With
                                        // three arguments it yields "get(p0, p1, p2)".
                                        int i = 2;
                                        code.append(paramsTab[0]);
	                                        code.append(", ");
	                                        code.append(paramsTab[1]);
	                                        if (paramsTab.length > i)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[i]);
		                                        i++;
	                                        }
	                                        if (paramsTab.length > i)
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[i]);
		                                        i++;
	                                        }
	                                        code.append(")");
	                                        etype.setStr(code.toString());
								break;
							}

						case 175:
							{
								etype.setType(TYPE_VAR);
	                                        StringBuffer code = new StringBuffer();
	                                        code.append(paramsTab[0]);
	                                        code.append(", new jPosition(");
	                                        code.append(paramsTab[1]);
	                                        // An argument written as the literal 0 is left out of
	                                        // the jPosition constructor. For example, (a, b, 0, 5)
	                                        // becomes "a, new jPosition(b, 5)".
	                                        if (paramsTab.length > 2 && !paramsTab[2].equals("0"))
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[2]);
	                                        }
	                                        if (paramsTab.length > 3 && !paramsTab[3].equals("0"))
		                                {
		                                        code.append(", ");
		                                        code.append(paramsTab[3]);
	                                        }
	                                        code.append(")");
	                                        etype.setStr(code.toString());
								break;
							}

						case 176:
							{
								etype.setType(TYPE_VAR);
								StringBuffer code = new StringBuffer();
							    
							    // A quoted string literal in first position is wrapped by
							    // jVarFactory.get so that the generated call receives a variable
							    // rather than a bare string.
							    if (paramsTab[0].startsWith("\"")) 
							    {
                                    paramsTab[0] = "jVarFactory.get(" + paramsTab[0] + ")";
                                }
							    
							    int nbParams = 0;
                            	if (analyser.isModeIDesc())
                            	{
	                                // In I-descriptor mode the prefix is chosen from iTypeCode. A
	                                // bracketed code with at most two comma-separated parts
	                                // selects substrings. More parts select field, which needs
	                                // four value arguments, so nbParams is set to 4. When
	                                // iTypeCode has no bracket, no call name is written at all.
	                                if (iTypeCode.indexOf("[") != -1)
	                                {
	                                	StringTokenizer st = new StringTokenizer(iTypeCode,",");
	                                	int nbTokens = st.countTokens();
	                                	if (nbTokens <= 2)
	                                		code.append(sOperatorsPrefix + "substrings(");
	                                	else
	                                	{
	                                		code.append(sOperatorsPrefix + "field(");
	                                		nbParams = 4;
	                                	}
	                                }
								}
                            	else
								{
									code.append("fGet(");
								}
							    
								int iEffParam = 0;
								code.append(paramsTab[0]);
							    code.append(", ");
							    code.append(paramsTab[1]);
							    
							    iEffParam = 2;
							    if (paramsTab.length > 2 && !paramsTab[2].equals("0"))
							    {
							    	code.append(", ");
							    	// In I-descriptor mode the quoted '0' is replaced by an empty
							    	// quoted string instead of being passed on.
							    	if( analyser.isModeIDesc() && paramsTab[2].equals("'0'") )
                                		code.append("''");
									else
							    		code.append(paramsTab[2]);
							    	iEffParam ++;
								}
							    
							    // The fourth argument is never passed in I-descriptor mode. A
							    // literal 0 is also omitted in the other mode.
							    if (paramsTab.length > 3 && !analyser.isModeIDesc() && !paramsTab[3].equals("0"))
							    {
							    	code.append(", ");
							    	code.append(paramsTab[3]);
							    	iEffParam ++;
							    }
								// Only for field: argument slots that are still missing are padded
								// with '-2147483648' up to four. For example, field(a, b, c)
								// becomes field(a, b, c, '-2147483648').
								if (analyser.isModeIDesc() && iEffParam < 4 && nbParams != 0)
                                {
                                        for(int i = iEffParam ; i < 4 ; i++)
                                            code.append(", '-2147483648'");

                                }
								
							    code.append(")");
								etype.setStr(code.toString());							
		                                                analyser.traceDebugDeveloper(true, "case BasicConstants.SUBB_FUNCTION " + code, 
		                                                                             (BasicAST) id_AST);
								break;
							}

						default:
							{
                 				// The result type comes from the analyser. In I-descriptor mode
                 				// the name is lower-cased and given the operator prefix, for
                 				// example op_len for LEN.
                 				etype.setType(analyser.functionGetType(id_AST.getText()));

    				            StringBuffer code = new StringBuffer();
    				            if (analyser.isModeIDesc())
                                {
                                    code.append(sOperatorsPrefix).append(id_AST.getText().toLowerCase());
                                }
                                else
                                {
                                    code.append(id_AST.getText());
                                }
                                code.append("(");
    				            for( int i=0; i<paramsTab.length; i++ )
								{ 
								  code.append(paramsTab[i]); 
								  if( i+1<paramsTab.length )
								  { 
									code.append(',');
								  }
								}
						          // Any FIELD-prefixed function in I-descriptor mode is padded
						          // with '-2147483648' up to four arguments. When there is at
						          // least one argument, each pad is appended after the normal
						          // comma list.
						          if (analyser.isModeIDesc() && id_AST.getText().startsWith("FIELD"))
						          {
						                  for(int i = paramsTab.length ; i < 4 ; i++)
						                      code.append(", '-2147483648'");
						  
						          }
						          code.append(')');
								etype.setStr(code.toString());							
								
								break;
							}

					}
				}
				else
				{
					StringBuffer code = new StringBuffer();
                   	String sComponent = analyser.getComponentForFunction(id_AST.getText());
                    if (sComponent != null) {
                        int idx = -1;
					    etype.setType(TYPE_VAR);
					    // The text to strip is either "self." (five characters) or the component
					    // name plus its dot separator. The rest becomes the method name, with any
					    // further dots turned into underscores.
					    if (id_AST.getText().startsWith("self.")) {
					        idx = 5;
					    }
					    else { 
    					    idx = sComponent.length() + 1;
					    }
					    String func_name = id_AST.getText().substring(idx);

        	            func_name = func_name.replace('.', '_');
                        if (analyser.isModeExpr())
                        {
                            code.append("jrt."); 
                        }
    					// A registered native component is called directly as Component.func. Any
    					// other component is reached through its getter, getComponent().func.
    					if (nativeComponents.contains(sComponent.replace('_','.')))
    					    code.append(sComponent).append(".").append(func_name);
    					else 
    					    code.append("get")
						    .append(sComponent).append("().").append(func_name);
                    }
					else
					{
					    etype.setType(TYPE_VAR);
					    String sFuncName = BasicConvert.convertName(id_AST.getText());
					    // Only functions listed in listFunctionsBasicJBase keep the plain
					    // converted name. Every other function gets an "f" prefix.
					    if (!analyser.listFunctionsBasicJBase.containsKey(id_AST.getText()))
                        {
                            code.append("f");
                        }
						code.append(sFuncName);
					}
					code.append('(') ;
					for( int i=0; i<paramsTab.length; i++ )
					{ code.append(paramsTab[i]); if( i+1<paramsTab.length )            { code.append(',') ; } }
					code.append(')') ;
					etype.setStr(code.toString());				
				}

				// Restore bConcatMode
				bConcatMode = bConcatModeSaved;		
				bConcatModeInfer = bConcatModeInferSaved;		
			}
		}
		
		catch (RecognitionException ex)
		{
			// During guessing the error is rethrown so that the syntactic predicate fails.
			// Otherwise it is reported and the walker skips to the next sibling.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return etype;
	}
	
	/**
	 * Builds the by-value form of a variable, as a copy through jVarFactory.get. It handles an
	 * indexed array element or a plain identifier, both bracketed by node types 47 and 48.
	 */
	public final ExprType  byvalidentifier(AST _t) throws RecognitionException {
		AST id = null;
		AST id_AST = null;
		AST i_AST = null;
		
		ExprType exp = new ExprType();
		StringBuffer code = new StringBuffer();
	    int cpt = 0;
	 
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			// This branch is entered only when the type is not 47, but it then requires 47 again,
			// so it always throws. All real work happens in the else branch.
			if (_t.getType() != LPAREN) {
				if (_t.getType() != LPAREN) {
					throw new NoViableAltException(_t);
				}
				id_AST = (AST)_t;
				match(_t,LPAREN);
				_t = _t.getFirstChild();
				i_AST = (AST)_t;
				match(_t,ARRAY);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					exp.setType(analyser.getListVariable().getVariableTable().get(id.getText()).getType());
	                                switch(exp.getType()){
                                        case TYPE_BOOL :
                                        case TYPE_NUM :
                                            if(analyser.getGrammarLevel()== 3)
                                            {
                                                code.append("("+ BasicConvert.convertNameVar(i_AST.getText()) +"[");
                                            }
                                            else
                                            {
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            }

                                            break;
                                            case TYPE_REAL :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");                                            break;
                                            case TYPE_STR :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            break;

                                            case TYPE_VAR :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            break;
                                            default :
                                                code.append("jVarFactory.get(aGet("+ BasicConvert.convertNameVar(i_AST.getText()) +",");
                                            break;
						}
					cpt = 0;
				}
				{
				_loop862:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==EXPR)) {
						ExprType param = expression(_t);
						_t = _retTree;
						if ( inputState.guessing==0 ) {
							if (cpt !=0){
								code.append(",");
							}
							code.append(param.getStr());
							cpt++;
						}
					}
					else {
						break _loop862;
					}
					
				} while (true);
				}
				match(_t,RPAREN);
				_t = _t.getNextSibling();
				
				_t = id_AST.getNextSibling();
				if ( inputState.guessing==0 ) {
					switch(exp.getType()){
	                                        case TYPE_BOOL :
	                                        case TYPE_NUM :
	                                            if(analyser.getGrammarLevel()== 3)
	                                            {
	                                                code.append("])");
	                                            }
	                                            else
	                                            {
	                                                code.append("))");
	                                            }
	                                                
	                                            break;
	                                        case TYPE_REAL :
	                                                    code.append("))");
	                                                    break;
	                                            case TYPE_STR :
	                                                                code.append("))");
	                                                                break;
	                                                                case TYPE_VAR :
	                                                                code.append("))");
	                                                                break;
	                                                                default :
	                                                                code.append("))");
	                                                                break;
					}
					
					exp.setStr(code.toString());
				}
			}
			else {
				match(_t,LPAREN);
				_t = _t.getNextSibling();
				i_AST = (AST)_t;
				match(_t,IDENT);
				_t = _t.getNextSibling();
				match(_t,RPAREN);
				_t = _t.getNextSibling();
				
				if ( inputState.guessing==0 ) {
					
					// In expression mode the variable is a field of jrt and takes no factory
					// wrapping.
					if ( analyser.isModeExpr() )
					{
					    exp.setStr("jrt." + BasicConvert.convertNameVar(i_AST.getText()));
					}
					else
					{
					    VariableData vd = analyser.getListVariable().getVariableTable().get(i_AST.getText());
                        // An undeclared variable gets type 0, which falls into the default
                        // jVarFactory.get wrapping.
                        if (vd == null)
                        {
                            exp.setType(TYPE_NULL);
                        }
                        else
                        {
                            exp.setType(vd.getType());
                        }
                        
					    switch(exp.getType())
                        {
                        case TYPE_BOOL :
                        case TYPE_NUM :
                           // Only types 1 and 2 at grammar level 3 are emitted as a bare
                           // parenthesised name without a copy. Every other combination goes
                           // through jVarFactory.get.
                           if(analyser.getGrammarLevel()== 3)
                           {
                               exp.setStr("("+BasicConvert.convertNameVar(i_AST.getText())+")");
                           }
                           else
                           {
                               exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                           }
                        break;
                        case TYPE_REAL :
                        	exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
                        case TYPE_STR :
                            exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
                        case TYPE_VAR :
                            exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
                        default :
                        	exp.setStr("jVarFactory.get("+BasicConvert.convertNameVar(i_AST.getText())+")");
                        break;
					    }
					    
					}
				}
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return exp;
	}
	
	/**
	 * Builds the assignable (left-hand) form of an identifier: a plain name (type 70) or an array
	 * element (type 73) whose index expressions are its children. The generated text is not
	 * wrapped, so it refers to the variable itself.
	 */
	public final ExprType  identifierRWAssign(AST _t) throws RecognitionException {
		AST i_AST = null;
		AST t2_AST = null;
		
		ExprType exp = new ExprType();
		StringBuffer code = new StringBuffer();
	    int cpt = 0;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IDENT:
			{
				i_AST = (AST)_t;
				match(_t,IDENT);
				_t = _t.getNextSibling();
				if ( inputState.guessing==0 ) {
					if ( analyser.isModeIDesc() )
					{
					    // In I-descriptor mode a name becomes a field reference, fieldName(name),
					    // instead of a Java variable.
					    String tmpId = i_AST.getText();
					    String sTmp = "fieldName(" + tmpId + ")";
						exp.setStr(sTmp);
					}
					else if (analyser.isModeExpr())
					{
					    // add the prefix 'jrt.';
					    String tmpId = i_AST.getText();
                        String sTmp = "jrt." + BasicConvert.convertNameVar(tmpId);
						exp.setStr(sTmp);						
					}
					else
					{
					    VariableData vd = analyser.getListVariable().getVariableTable().get(i_AST.getText());
					    if ( vd == null ) exp.setType(TYPE_NULL);
					    else
						exp.setType(vd.getType());
						String tmpId = i_AST.getText();
						exp.setStr(BasicConvert.convertNameVar(tmpId));   
					}
				}
				break;
			}
			case ARRAY:
			{
				t2_AST = (AST)_t;
				match(_t,ARRAY);
				_t = _t.getFirstChild();
				if ( inputState.guessing==0 ) {
					if ( analyser.isModeIDesc() )
					{
					    String sTmp = "fieldName(" + t2_AST.getText() + ")";
						code.append("aGet(");
						code.append(sTmp);
						code.append(",");
					}
					else if (analyser.isModeExpr())
					{
					    String sTmp = "jrt." + BasicConvert.convertNameVar(t2_AST.getText());
						code.append("aGet(");
						code.append(sTmp);
						code.append(",");						
					}
					else
					{
					    VariableData vd = analyser.getListVariable().getVariableTable().get(t2_AST.getText());
						// The type switch reads exp's type, which this path never sets; vd is
						// looked up but never used. As a result, the selection always takes the
						// default aGet form.
						switch(exp.getType()){
							
						case TYPE_BOOL :
						case TYPE_NUM :
							if(analyser.getGrammarLevel()== 3)
							{
							code.append(BasicConvert.convertNameVar(t2_AST.getText()) +"[");
							}
							else
							{
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							}

							break;
						case TYPE_REAL :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						case TYPE_STR :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						case TYPE_VAR :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						default :
							code.append("aGet("+ BasicConvert.convertNameVar(t2_AST.getText()) +",");
							break;
						}
					}
					cpt = 0;
				}
				{
				_loop853:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==EXPR)) {
						ExprType param = expression(_t);
						_t = _retTree;
						if ( inputState.guessing==0 ) {
							// The index expressions are joined with commas after the array-access
							// prefix. For example, two indices i and j give aGet(A,i,j).
							if (cpt !=0){
								code.append(",");
							}
							code.append(param.getStr());
							cpt++;
						}
					}
					else {
						break _loop853;
					}
					
				} while (true);
				}
				
				// Jumping to the element node's sibling skips its whole subtree after the index
				// expressions are read.
				_t = t2_AST.getNextSibling();
				if ( inputState.guessing==0 ) {
					switch(exp.getType()){
						
					case TYPE_BOOL :
					case TYPE_NUM :
						if(analyser.getGrammarLevel()== 3)
						{
						code.append("]");
						}
						else
						{
						code.append(")");
						}
						
						break;
					case TYPE_REAL :
						code.append(")");
						break;
					case TYPE_STR :
						code.append(")");
						break;                                        
					case TYPE_VAR :
						code.append(")");
						break;
					default :
						code.append(")");
						break;                                        }
					
					exp.setStr(code.toString());
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return exp;
	}
	
	/**
	 * Packed token-type bitsets for ANTLR lookahead tests. Bit n of word n/64 marks token type n
	 * as a member of the set.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[10];
		data[0]=520764784640L;
		data[1]=-36034334305284088L;
		data[2]=-244170754646868001L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333701304312L;
		data[2]=-226103579579252769L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[10];
		data[0]=4294967296L;
		data[1]=-108092065782165504L;
		data[2]=-244170754655260649L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[10];
		data[0]=9152028029083418624L;
		data[1]=245696L;
		data[2]=-9142307243562106880L;
		data[3]=72057594037927936L;
		data[4]=1649267441664L;
		return data;
	}
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333533532152L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333667749880L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_6() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333701304312L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_7() {
		long[] data = new long[10];
		data[0]=520764784648L;
		data[1]=-36034333265096696L;
		data[2]=-244117978088734753L;
		data[3]=-576531270566167587L;
		data[4]=547474013951L;
		return data;
	}
	private static final long[] mk_tokenSet_8() {
		long[] data = new long[10];
		data[0]=2199023255560L;
		data[1]=1099511631872L;
		data[4]=256L;
		return data;
	}
	private static final long[] mk_tokenSet_9() {
		long[] data = new long[10];
		data[0]=9152028029083418632L;
		data[1]=245696L;
		data[2]=-9142307243562106880L;
		data[3]=72057594037927936L;
		data[4]=1649267441664L;
		return data;
	}
}
