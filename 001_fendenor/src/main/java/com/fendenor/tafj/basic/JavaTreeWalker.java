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
            VariableData val = (VariableData) analyser.getListVariable().getVariableTable().get(key);

            if ((analyser.isComponent) || (val.isUsed()) || (val.isWrite())) {
                // Common, argument and constant variables are never reset, created or cleared
                // here; only used or written variables are, or all of them for a component.
                if (val.isCommon() || val.isArgs() || val.isConstant()) {
                    continue;
                }
                String aln = "";
                aln = val.getNameJavaVariable();
                switch (val.getType()) {
                case 1:
                case 2:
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
                case 3:
                case 5:
                    println(aln + ".reset()" + ";");
                    break;
                case 4:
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
            VariableData val = (VariableData) analyser.getListVariable().getVariableTable().get(key);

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
                case 1:
                case 2:
                    if (analyser.getGrammarLevel() == 3) {
                        println(aln + " = 0" + ";");
                    }
                    else {
                        println(aln + " = jVarFactory.get()" + ";");
                    }
                    break;
                case 3:
                case 5:
                    println(aln + " = jVarFactory.get()" + ";");
                    break;
                case 4:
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
                VariableData val = (VariableData) analyser.getListVariable().getVariableTable().get(key);
                // Unlike reset and create, arguments are cleared here, and component status does
                // not force unused variables in.
                if (val.isCommon() || val.isConstant() || (!(val.isUsed()) && !(val.isWrite()))) {
                    continue;
                }

                String aln = "";
                aln = val.getNameJavaVariable();
                switch (val.getType()) {
                case 1:
                case 2:
                    if (analyser.getGrammarLevel() == 3) {
                        println(aln + " = 0" + ";");
                    }
                    else {
                        println(aln + ".CLEAR()" + ";");
                    }
                    break;
                case 3:
                case 5:
                    println(aln + ".CLEAR()" + ";");
                    break;
                case 4:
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

}
