package com.fendenor.tafj.basic;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.SemanticException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.CallList;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.EquateList;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.basic.intern.FunctionData;
import com.fendenor.tafj.basic.intern.FunctionList;
import com.fendenor.tafj.basic.intern.InsertData;
import com.fendenor.tafj.basic.intern.InsertList;
import com.fendenor.tafj.basic.intern.JumpData;
import com.fendenor.tafj.basic.intern.JumpList;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.LabelList;
import com.fendenor.tafj.basic.intern.ProblemData;
import com.fendenor.tafj.basic.intern.ProblemList;
import com.fendenor.tafj.basic.intern.ReturnData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.VariableList;
import com.fendenor.tafj.basic.intern.WhereData;
import com.fendenor.tafj.basic.intern.jFunctions;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.component.ComponentData;
import com.fendenor.tafj.component.ComponentList;
import com.fendenor.tafj.component.ComponentRawParser;
import com.fendenor.tafj.component.ComponentRawParserResult;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Features.ItemType;
import com.fendenor.tafj.component.parser.Features.Scope;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Analyser implements BasicConstants, Serializable , TokenListenerInterface,
	Cloneable
{
	
	private static final long serialVersionUID = -3215558900646776091L;

	/** logging */
	private static final transient Logger logger = LoggerFactory.getLogger("COMPILER");
	
	private static final transient Logger loggerDeveloper = LoggerFactory.getLogger("COMPILER-DEVELOPER");
	
	/** the basic file analysed */
	public BasicFile basicFile = null;
	
	public String fileNameJava = "";
	
	public String fileNameJavaDef = "";


	public String fileNameClasses = "";
	
	public String fileNameClassesDef = "";
	
	
	/** name of the basic program */
	public String progName = null;
	
	/** name of the basic program to use as base for this one */
	private BasicFile originalServiceFile = null;
	
	/** result of the component parser */
	private ComponentRawParserResult componentParserResult = null;

	/** level of grammar used... -1 => none 0 => T24 Primitive 1 Full */
	public int grammarLevelUsed = -1;

	/** compilation status 0 ok 1 warning 2 Basic error 3 java error */
	public int statusCompile = 0;

	/** compilation time */
	public long timeCompile = 0;

	/** translation status */
	public int statusTranslate = 0;

	/** translation time */
	public long timeTransate = 0;

	/** status Parser */
	public int statusParser = 0;

	/** parser time */
	public long timeParser = 0;

	/** name of package Basic */
	private String rawPackageBasic = "";
	
	/** name of package Basic */
	private String packageBasic = "";

	/** name of package java */
	private String packageJava = null;

	/** list of import/using */
	public transient Hashtable<String, String> importPackageBasicTable = null;
	
	/** list of defined Using */
	private final transient HashSet<String> usingDefinitionTable = new HashSet<String>();

	private final transient ArrayList<ComponentValidationItem> tokensToValidate = new ArrayList<ComponentValidationItem>();

	private final transient HashMap<String, ComponentMethodDefinition> JBCCodeReplacedByComponent = new HashMap<String, ComponentMethodDefinition>();

	private final transient HashMap<String, ComponentMethodDefinition> JBCTablesDefinedInComponent = new HashMap<String, ComponentMethodDefinition>();

	private final transient StringBuilder tmpCallParam = new StringBuilder();
	
	/** IO routines which may be replaced by a component table access */
	private static String[] IOCalls = {"F.READ", "F.READU", "F.WRITE", "F.DELETE", "CACHE.READ"};
	
	public String msgInterface = new String();
	
	public int statusInterface = 0;
	
	/** interface time */
	public long timeInterface = 0;

	/** AST Data */
	public transient CommonAST ast = null;

	/** basic date file */
	public String basicDate = "";

	/** translation date java*/
	public String translationDate = "";

	/** compilation date java class */
	public String compilationDate = "";
	
	
	/**
	 * Mode which determines the type of the job, you can have Parser, IDesc or Expr
	 */
	private boolean _modeIDesc = false;

	private boolean _modeExpr = false;

	public boolean modeIDescExpr = false;
	

	
	/** error or warning was detected */
	public boolean withError = false;

	public boolean withWarning = false;

	public boolean withFatal = false;

	/** indicate if a java or basic compilation */
	public boolean isBasic = false;
	
	private boolean isTenant = false;
	
	/**
	 * Tenant. This tag indicates we are compiling the caller, and its own tenant class is not to be referenced..
	 */
	private boolean isTenantCaller = false;
	
	/**
	 * Java package used for the tenant class
	 */
	private String packageJavaForTenant = null;
	

	/** indicated lines with Goto */
	public boolean aGoto = false;

	/** indicated lines with Retrun to */
	public boolean aReturnTo = false;

	/** indicated lines with On ..Goto */
	public boolean aOnGoto = false;

	/** detect CodeTooBig surpass and downgrade to level 0 */
	public boolean codeTooBig = false;

	/** the Basic is a function */
	public boolean isFunc = false;

	/** the Basic is a subroutine */
	public boolean isSubRoutine = false;
	
	/** the Basic is a .c file */
	public boolean isComponent = false;
	
	/** the Basic is a .tat file - test Suite */
	public boolean isTest = false;
	
	/** the test assertion checking is strict */ 
	public boolean strictTest = false;
	
	/** a bad label was detected */
	public boolean aBadLabel = false;
	
	/** no compilation will be performed as the grammar level was too low */
	public boolean noCompilation = false;
	
	/** list of all the problems (error/warning) report */
	public ProblemList listProblem = new ProblemList();

	/** list of label */
	private LabelList listLabel = new LabelList();

	private final List<ReturnData> listReturn = new ArrayList<ReturnData>();
	

	/** list of variable */
	public VariableList listVariable = new VariableList();

	private final HashSet<String> componentMethodsUsed = new HashSet<String>();

	/** list of parameters */
	public ArrayList<Parameter> paramList = new ArrayList<Parameter>();
	
	/** List of common area */
	public transient Hashtable<String, Integer> commonAeraTable = new Hashtable<String, Integer>();

	public transient ArrayList<String> commonVarsDefined = new ArrayList<String>();

	/** String Const Table */
	public transient Hashtable<String, String> constStringTable = new Hashtable<String, String>();

	int constStringIndex = 0;

	/** List of int Const */
	public transient Hashtable<Long, String> constIntTable = new Hashtable<Long, String>();

	int constIntIndex = 0;

	/** List of real Const */
	public transient Hashtable<Double, String> constRealTable = new Hashtable<Double, String>();

	int constRealIndex = 0;

	public boolean modeSkip = false;

	public boolean modeInsert = false;

	public boolean badInsert = false;

	public boolean warningInsert = false;

	/** List of INSERT */
	private InsertList listInsert = new InsertList();

	/** List of functions */
	public FunctionList listFunctionUser = new FunctionList();

	public ComponentList listComponent = new ComponentList();
	
	/** List of functions */
	private FunctionList listFunctionJBASE = new FunctionList();

	/** List of equates */
	private EquateList listEquate = new EquateList();

	/** list of call to other basic prgram with number of parameters */
	public CallList listCall = new CallList();

	/** list of jump to label */
	public JumpList listJump = new JumpList();

	/** list of function basic */
	transient Hashtable<String, jFunctions> listFunctionsBasic = new Hashtable<String, jFunctions>();

	transient Hashtable<String, jFunctions> listFunctionsBasicJBase = new Hashtable<String, jFunctions>();

	transient Hashtable<String, jFunctions> listSemiFunctions = new Hashtable<String, jFunctions>();

	/** general status 0 ok 1 warning 2 error */
	public int generalStatus = 0;

	public String generalWarning = "";

	public String generalError = "";

	

	private transient Reporter reporter = null;
	
	/** Function call all the argument */
	
	public int nbrArguments = 0;
	
	/** check if line report */
	boolean report = true;
	
	/** check if a label in a loop */
	boolean lblInLoop = false;
	
	/** check if a label in loop is in a If statment */
	boolean lblInIfAccept = false;
	
	/** key : name of the equate or function - value : alias of this equate or function as specified through an INTERFACE statement */
	public HashMap<String, String> interfaceFunctionAliases = new HashMap<String, String>();
	
	/** key : name of the common variable or array - value : alias of this common as specified through an INTERFACE statement */
	public HashMap<String, String> interfaceCommonAliases = new HashMap<String, String>();
	
	private final HashSet<String> _propertyVars = new HashSet<String>();
	 
	private transient Token _lastToken = null;
	
	/**
	 * Find at least one Call outward
	 * 
	 */
	public boolean change = false;
	
	private final  transient BasicCompiler _compiler;
	
	public int basicCompilerError;
	
	/** Contains the current file inserted */
	public File currentInsert = null;
	
	/**
	 * List to replace existing CallListSel,CallListAt,CallList
	 */
	public transient Stack<BasicAST> stAs = null;
	
	/**
	 * Containts the current Stack
	 */
	public transient Stack<BasicAST> currentStack = null;
	
	
	/**
	 * Hold the old rating
	 */
	public int oldRating = -1;
	
	/**
	 * Hold the new rating
	 */
	public int newRating = -1;

	/** the line counter */
	public int nbrLine = 0;
	
	/** Check if we have recieved that the types have been assigned to T24 Variables */
    public boolean cannotDefineType = false;

    /**
     *<p>
	 *Indicates if all IO routines have been added in the CallTable artifically
	 *</p>
     */
    private boolean bIORoutinesAdded=false;  

    /**
     * In strict mode, reuse of variables is not allowed.
     */
    private boolean strictMode = true;

    /**
     * Indicate if initialisation mode is on
     */
    private boolean initVarMode = false;

    /**
     * Track block statement such as if statement or select statement
     */
    int blockStatementLevel = 0;
    
	/**
	 * Track the functions we are in
	 */
	int inFunctionBasic = 0;
	
	boolean initFunctionVar = false;
	
	private final ClassLoader loader;
	
	// raise an Error 
	/** Error Listeners */
	private final Vector<IJavaCompilerErrorListener> _listeners = new Vector<IJavaCompilerErrorListener>();
	
    public HashMap<String, Path> tableInsert = null;
	
	/** 
	 * Internal development done on this application
	 */
	private boolean isInternalDevelopment = true;
	
	/**
	 * Compiling the code in the IDE environment (Eclipse)
	 */
	private boolean inEclipse = false;
	
    private final DeprecatedTokens deprecatedKeywords = new DeprecatedTokens ();
    
    private final DeprecatedTokens deprecatedMethods = new DeprecatedTokens ();
    
    
    private boolean isInCatchMode = false;
    
	/**
	 *  Set of Types (enums/dtos) which this class depends on
	 */
	private final HashSet<String> typeDependencies = new HashSet<String>();
	
	/**
	 *  Set whether to fail compilation when the application or component uses a deprecated artifact
	 */
	private final boolean failCompilationOnDeprecatedArtifacts;
	
	private boolean containsEnumeration = false;
	
 

	public  Analyser( final BasicCompiler compiler ) {
		this( compiler , null );
	}
	
	public  Analyser( final BasicCompiler compiler , final ClassLoader aLoader ) {

		if (compiler != null)
			this.addErrorListener( compiler );

		importPackageBasicTable = new Hashtable<String, String>();

		final String packageJavaTS = StaticContext.getInstance().packageJava;
		if(packageJavaTS != null)
			importPackageBasicTable.put(packageJavaTS, packageJavaTS);
		
		this._compiler = compiler;
		this.loader = aLoader;


		init();
		
		if(StaticContext.getInstance().packageJavaForTenant != null)
			this.packageJavaForTenant = StaticContext.getInstance().packageJavaForTenant;
		this.failCompilationOnDeprecatedArtifacts = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.fail.deprecated", false);
	}
	
	public void setContainsEnum(final boolean containEnum) {
		this.containsEnumeration = containEnum;
	}
	/**
	 * This getter is used by the extended base classes when compiling the code
	 */
	public boolean getContainsEnum(){
		return this.containsEnumeration;
	}
	/**
	 * Creates a clone of the current object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return super.clone();
	    
	}	
	
	public DeprecatedTokens getDeprecatedKeyWords(){
		return this.deprecatedKeywords;
		
	}
	public DeprecatedTokens getDeprecatedMethods(){
		return this.deprecatedMethods;
		
	}	
    
    public void setChangedCode (final boolean pInEclipse){
    	this.inEclipse = pInEclipse;
    }
    public boolean isChangedCode (){
    	return this.inEclipse;
    }
	 

	 public void setIsInternalDevelopment (final boolean pIsInternalDevelopment){
		 this.isInternalDevelopment = pIsInternalDevelopment;
	 }
	 public boolean isInternalDevelopment (){
		 return this.isInternalDevelopment;
	 }
	 

	 public void setComponentParserResult(ComponentRawParserResult componentParserResult) {
		 this.componentParserResult = componentParserResult;
	 }
	 public ComponentRawParserResult getComponentParserResult() {
		 return componentParserResult;
	 }
	 	 
	 public void enterFunctionBasic (){
		 this.inFunctionBasic++;
	 }
	 public void leaveFunctionBasic (){
		 this.inFunctionBasic--;
	 }
	 /**
	  * Always false unless the initFunctionVar property is set.
	  */
	 public boolean inFunctionBasic (){
		 if(this.initFunctionVar)
		    return this.inFunctionBasic > 0;
		 return false;
	 }
	 
	 /**
	  * Return true when working on a idesc file
	  */
	 public boolean isModeIDesc ()
	 {
		 return this._modeIDesc;
	 }
	 /**
	  * Set the mode : indicate we are working on a idesc file
	  */
	 public void setIsModeIDesc ()
	 {
		 this._modeIDesc = true;	
		 this.basicFile = new BasicFile("no File IDesc.");
	 }

	 /**
	  * Return true when working on an expression
	  */
	 public boolean isModeExpr ()
	 {
		 return this._modeExpr;
	 }
	 /**
	  * Set the mode 
	  */
	 public void setIsModeExpr ()
	 {
		 this._modeExpr = true;	
		 this.basicFile = new BasicFile("no File Expr.");
	 }
	 
	 /**
		 * Set a new calllist
		 * @param listeCall is the new one
		 */

		public void setCallList(CallList listeCall) {
			if (listeCall == null) {
				this.listCall = new CallList();
			} else {
				this.listCall = listeCall;
				this.listCall.resetCall();
			}
		}
	
		public int getNbLines (){
 	    	
 	    	return this.nbrLine;
 	    }
 	    
 	    int tempLine = 0;
		/**
		 * Counts distinct lines, and repeated calls for the same line count once. Only the last
		 * line seen is kept, so returning to an earlier line counts it again.
		 */
		public boolean incNbrline (final int Line) {
 	    	
 	    	if (Line != this.tempLine) {
 	    		this.nbrLine++;
 	    		this.tempLine = Line;
 	    		return true;
 	    	}
 	    	return false;
 	    }
	/**
	 * analyse the information of this Basic file
	 * 
	 */
	public void analyse()
	{
		analyseFunctions();
		analyseEquates();
		analyseVariables();
		analyseJump();
		analyseLabel();

		defineLevelGrammar();
		resetFlag();

	}
	
	public void errorVariables() throws RecognitionException , TokenStreamException
	{
	}
	
	public boolean addPropertyVar(final String varName) {
		if(this._propertyVars.contains(varName))
			return false;
		this._propertyVars.add(varName);
		return true;
	}

	public int getOldCodeReviewRating (){
		return this.oldRating;
	}
	public int getNewCodeReviewRating () {
		return this.newRating;
	}
	/**
	 * return the grammar level ( -1 if the task was not perform )
	 * @return
	 */
	public int getGrammarLevel()
	{
		return this.grammarLevelUsed;
	}

	private void resetFlag()
	{
		final Hashtable<String, VariableData> varTable = listVariable.getVariableTable();
		
		
		final Enumeration<String> enumVar = varTable.keys();

		while (enumVar.hasMoreElements())
		{
			final VariableData varData = varTable.get(enumVar.nextElement());
			varData.resetCommonInit();
		}
		
	}
	
	/** 
	 * return the list of all the component file dependencies and every used service file.
	 * 
	 * @return
	 */
	public List<String> getDependenciesAsList()
	{
		final List<String> dependencies = new ArrayList<String>();
		
		if(listCall != null && listCall.getCallTable() != null) {
			for(CallData item : listCall.getCallTable().values()) {
				if(! dependencies.contains(item.nameCall)) dependencies.add(item.nameCall);
			}
		}
		
		if(this.getListFunctionUser() != null && this.getListFunctionUser().getFunctionTable() != null) {
			final Collection<FunctionData> functions = this.getListFunctionUser().getFunctionTable().values();
			
			final Set<String> services = listComponent.keySet();
			
			for(FunctionData item : functions) {
				// Removes trailing segments until a component name matches, then records the
				// dependency as "* component.<service>-><rest>".
				String serviceName = item.nameFunction;
				
				int pos = -1;
				boolean found = false;
				pos = serviceName.lastIndexOf('.');
				while(pos > 0) {
					serviceName = serviceName.substring(0,pos);
					if(services.contains(serviceName)) {
						found = true;
						break;
					}
					pos = serviceName.lastIndexOf('.');
				}
				if(found) {
					
					final String s =  "* component." + serviceName + "->" + item.nameFunction.substring(serviceName.length() + 1);
					if(! dependencies.contains(s)) dependencies.add(s);
				}
			}
		}
		
		return dependencies;
	}

	
	
	/**
	 * analyse the information for the definition of the grammar level the task was performed on a basic file
	 */
	private void defineLevelGrammar()
	{
		grammarLevelUsed = StaticContext.getInstance().grammarLevelMax;
		
		if(			basicFile.getName().equals("LD.VAL")
				||
					basicFile.getName().equals("LD.VAL.b")
				||
							basicFile.getName().equals("RGS.LD0500")
				||
									basicFile.getName().equals("RGS.LD0500.b")
				||
									basicFile.getName().equals("DE.CUSTOMER.PREFERENCES.AUTHORISE")
				||
									basicFile.getName().equals("DE.CUSTOMER.PREFERENCES.AUTHORISE.b")
				||
									basicFile.getName().equals("DE.PRODUCE.XML.SCHEMA")
				||
									basicFile.getName().equals("DE.PRODUCE.XML.SCHEMA.b")
				||
									basicFile.getName().equals("SEC.OPEN.ORDER.GET.CHANGED.ENTRIES")
				||
									basicFile.getName().equals("SEC.OPEN.ORDER.GET.CHANGED.ENTRIES.b")
				||
									basicFile.getName().equals("FT.CROSSVAL")
				||
									basicFile.getName().equals("FT.CROSSVAL.b")
			)
		{
			// these programs are forced to grammar level 0
			if(StaticContext.getInstance().grammarLevelMin < 1)
			{
			  grammarLevelUsed = 0;
			  return;
			}
			else
			{
				logger.error("GrammarMinLevel = "+StaticContext.getInstance().grammarLevelMin+" : compilation cancel");
				noCompilation = true;
				statusTranslate = 10;
			}
		}
				
				
		if(
			StaticContext.getInstance().grammarLevelMax>0
			&&
			(codeTooBig || aGoto || aReturnTo || aOnGoto)
		  )
		  {	
			// Jumps and code that is too big allow level 0 while the minimum is below 2; labels in
			// a branch need a minimum below 1.
			if(StaticContext.getInstance().grammarLevelMin < 2)
			  grammarLevelUsed = 0;
			else
			{
				logger.error("GrammarMinLevel = "+StaticContext.getInstance().grammarLevelMin+" : compilation cancel");
				noCompilation = true;
				statusTranslate = 10;
				return;
			}
		  }
		  
		if(	StaticContext.getInstance().grammarLevelMax>0 && aBadLabel)
		{
			if(StaticContext.getInstance().grammarLevelMin < 1)
				grammarLevelUsed = 0;
			else
			{
				logger.error("GrammarMinLevel = "+StaticContext.getInstance().grammarLevelMin+" : compilation cancel");
				noCompilation = true;
				statusTranslate = 10;
				return;
			}
		}
		
		if(StaticContext.getInstance().grammarLevelMax < grammarLevelUsed) grammarLevelUsed = StaticContext.getInstance().grammarLevelMax;
		
		if(StaticContext.getInstance().grammarLevelMin > grammarLevelUsed)
		{
			logger.error("GrammarMinLevel = "+StaticContext.getInstance().grammarLevelMin+" : compilation cancel");
			noCompilation = true;
			statusTranslate = 10;
		}
	}

	/**
	 * Set the report to use ; must be call before doing the task
	 * @param reporter
	 */
	public void init( final Reporter reporter )
	{
		this.reporter = reporter;
		
	}
	
	/**
	 * Initialise the compiler
	 * 
	 */
	public void init()
	{
		initFunctionVar = TAFJSystem.getInstance().getProperty("initFunctionVar", false);
		loadBasicFunctions();
		loadSemiFunctions();
		loadBasicJBASEFunctions();
	}
	

	public void enterBlockStatement()
	{
		blockStatementLevel++;
	}
	public void leaveBlockStatement()
	{
		blockStatementLevel--;
	}
	public int getBlockStatementLevel()
	{
	   return blockStatementLevel;
	}

	public List<ReturnData> getListReturn() {		
		return listReturn;
	}	
	public LabelList getListLabel() {		
		return listLabel;
	}
	/**
     * Return the list of Problem
     * @return m_listProblem : this list
     */

	public ProblemList getListProblem() {		
		return listProblem;
	}

	public CallList getListCall(){
		return this.listCall;
	}
	
	public FunctionList getListFunctionUser() {		
		return listFunctionUser;
	}
	
	public FunctionList getListFunctionJBase() {		
		return listFunctionJBASE;
	}

	public EquateList getListEquate() {		
		return listEquate;
	}
	
	public InsertList getListInsert() {		
		return listInsert;
	}

	public JumpList getJumpLabel() {		
		return listJump;
	}

	public VariableList getListVariable() {		
		return listVariable;
	}
	
	public ArrayList<Parameter> getParamList() {		
		return paramList;
	}
	
	/**
	 * analyse the information of variables
	 *
	 */
	private void analyseVariables()
	{
		listVariable.correctType(this);
	}

	/**
	 * analyse the information for the Function
	 *
	 */
	private void analyseFunctions()
	{
		int offset;
		final Hashtable<String, FunctionData> functionTable = listFunctionUser.getFunctionTable();

		final Enumeration<String> enum1 = functionTable.keys();

		while (enum1.hasMoreElements())
		{
			final FunctionData functionData = functionTable.get(enum1.nextElement());
		
			if (!functionData.isUsed)
			{
				offset = 0;
				if (!basicFile.getName().equals(functionData.nameFile))
				{
					// Items defined in another file are reported one line higher.
					offset = 1;	// line offset when defined in another file
				}			
				listProblem.addProblem(
						functionData.nameFile,
						"The function \"" + functionData.nameFunction + "\" is not used.",
						functionData.line - offset,
						functionData.column,
						2);
			}
		}
	}

	/**
	 * Analyse the information for the equate
	 *
	 */
	private void analyseEquates()
	{
		int offset;
		final Hashtable<String, EquateData> equateTable = listEquate.getEquateTable();
		
		final Enumeration<String> enum1 = equateTable.keys();

		while (enum1.hasMoreElements())
		{
			final String EquateName = enum1.nextElement();		
			final EquateData equateData = equateTable.get(EquateName);
			if (!equateData.isUsed && !equateData.isFunction())
			{
				offset = 0;
				if (!basicFile.getName().equals(equateData.nameFile))
				{
					offset = 1;	// line offset when defined in another file
				}				
				listProblem.addProblem(equateData.nameFile,
		    			"The equate \"" + equateData.nameEquate + "\" is not used.",
		    			equateData.line - offset,
		    			equateData.column,
		    			2);
			}				
		}
	}

	/**
	 * Analyse the information for the Jump
	 * typeJump : 0 unknown, 1 GOTO, 2 RETURN TO, 3 ON...GOTO
	 *
	 */
	private void analyseJump()
	{

		int i;
		int bugJump = 0;
		JumpData jumpData;
		
		if(StaticContext.getInstance().grammarWarningDepreciation)
		{

		    final Hashtable<String, JumpData> jumpTable = listJump.getJumpTable();
		
		    String msg = "";
		    String msgDetail = "";
		    String type = "";

		    final Enumeration<String> enum1 = jumpTable.keys();
		
		    while(enum1.hasMoreElements())
		    {
			    final String JumpName = enum1.nextElement();		
			    jumpData = jumpTable.get(JumpName);
			    for(i = 0; i < jumpData.size(); i++ )
			    {
				    bugJump = 1;
					    final WhereData whereData = jumpData.elementAt(i);

					    switch (jumpData.typeJump)
					    {
								case 1:
									type = "GOTO";
									break;
								case 2:
									type = "RETURN TO";
									break;
								case 3:
									type = "ON...GOTO";
									break;
								default:	
					    }

					    msg = "The Statement \"" + type + "\" is used.";
					    msgDetail = "File " + whereData.nameFile + ", line " + whereData.line + ":" + whereData.column + " ," + msg;
					    traceWarning(msg, whereData.nameFile, whereData.line , whereData.column);
				    }
		    }

		    if (bugJump == 1) traceWarning("File " + basicFile.getName() + " : downgrade to Grammar 1 !");
		}
	}
	
	/**
	 * Analyse the information for the label
	 *
	 */
	private void analyseLabel()
	{
		int i;
		boolean bBugLabel = false;
		LabelData labelData;

		String msg = "";
		String msgDetail = "";
		String msgLabel = "";
		
		final Hashtable<String, LabelData> labelTable = listLabel.getLabelTable();

		final Enumeration<String> enum1 = labelTable.keys();
		
		while(enum1.hasMoreElements())
		{
			final String labelName = enum1.nextElement();		
			labelData = labelTable.get(labelName);
			if (!labelData.isUsed)
			{
				msg = "The label \"" + labelData.nameLabel + "\" is not used.";
				msgDetail = "File " + labelData.nameFile + ", line " + labelData.line + ":" + labelData.column + " ," + msg;
				if(StaticContext.getInstance().grammarWarningDepreciation) traceWarning(msg, labelData.nameFile, labelData.line , labelData.column);
				msgLabel = msgLabel + "\r\n" + msgDetail;
				if(generalStatus == 0) generalStatus = 1;
			}
			else
			{
			    if(labelData.isBad)
			    {
					    msg = "The label \"" + labelData.nameLabel + "\" is in a branchstatement (remove it).";
					    msgDetail = "File " + labelData.nameFile + ", line " + labelData.line + ":" + labelData.column + ", " + msg;
					    if(generalStatus == 0) generalStatus = 1;

					    for(i = 0; i < labelData.size(); i++ )
					    {
						    final String msgError = "=> \"" + labelData.nameLabel + "\" is used at the";
						    final WhereData labelWhereData = labelData.elementAt(i);
						    final String msgUsed = msgError + " line " + labelWhereData.line + ":" + labelWhereData.column;
						    if(generalStatus == 0) generalStatus = 1;
						    msg = msg + "\r\n" + msgUsed;
					    }
					    
					    if(StaticContext.getInstance().modeWorking == 2) traceError(msg, labelData.nameFile, labelData.line , labelData.column);
					    if(StaticContext.getInstance().grammarWarningDepreciation) traceWarning(msg, labelData.nameFile, labelData.line , labelData.column);
					    bBugLabel = true;
					    msgLabel = msgLabel + msgDetail;
					    aBadLabel = true;
				    }
			    }
			}
		
		if(bBugLabel && StaticContext.getInstance().grammarWarningDepreciation)
			    traceWarning("File " + basicFile.getName() + " : downgrade to Grammar 0 !");		
	}
		
	/**
	 * Add a common calculated 
	 * @param ast
	 * @param pAdditionalInfo additional Information
	 */
	public void addCommonToValidate(final BasicAST ast, final String pAdditionalInfo) {
		if(ast == null) return;
		if(basicFile == null) return;
		if(ast.getFile() != null && !ast.getFile().equals(basicFile.getName()) ) return;
		final String name = ast.getText();
		final ComponentValidationItem item = new ComponentValidationItem(ValidationItemType.COMMON, name, ast);
		item.additionalInfo = pAdditionalInfo;
		if(!tokensToValidate.contains(item)) tokensToValidate.add(item);
	}

	/**
	 * Add a Insert calculated 
	 * @param pFilename name of the insert
	 * @param token the insert token
	 */
	public void addInsertToValidate(final String pFilename, final Token token) {
		final BasicAST ast = new BasicAST();
		ast.initialize(token);
		
		String name = pFilename;
		
		if(name != null && name.endsWith(".b")) {
			name = name.substring(0, name.length()-2);
		}
		
		final ComponentValidationItem item = new ComponentValidationItem(ValidationItemType.INSERT, name, ast);
		tokensToValidate.add(item);
	}

	

	/**
	 * Add a Call calculated 
	 * @param ast
	 */
	public void addCallToValidate(final BasicAST ast) {
		
		final ComponentValidationItem item = new ComponentValidationItem(ValidationItemType.CALL, ast.getText(), ast);
		item.additionalInfo = tmpCallParam.toString();
		tmpCallParam.setLength(0);
		tokensToValidate.add(item);
	}
	

	/**
	 * Validate all components rules and return the items found.
	 * CAUTION : tokensToValidate is cleared after calling this method
	 * @return a potentially empty array list if nothing is found.
	 */
	@SuppressWarnings("deprecation")
	public ComponentIncorporationItem[] validateComponentRulesAndClear(final boolean applicationIsForbidden) {

		// For every declared using (with "self" mapped to the own package), the component
		// signature tables are rebuilt and every collected token is checked against them. Items of
		// the own package are only warnings unless the application is forbidden. tokensToValidate
		// is always cleared before returning.
		final ArrayList<ComponentIncorporationItem> rules = new ArrayList<ComponentIncorporationItem>();
		
		for(String pckName : usingDefinitionTable) {
			boolean raiseWarning = false;
			if("self".equals(pckName)) {
				raiseWarning = !applicationIsForbidden;
				pckName = this.packageBasic;
			}
			if(pckName.equals(this.packageBasic))
				raiseWarning = !applicationIsForbidden;
			getComponentT24Signatures(pckName);
			
			for(ComponentValidationItem token :  tokensToValidate){
				
				// Tokens coming from other files are skipped unless they are INSERTs, whose AST
				// carries the file of the including program.
				if((token.type != ValidationItemType.INSERT) && (!token.ast.getFile().equals(basicFile.getName()))) {
					// This is probably a callList not inserted into the current programs callList.  
					continue;
				}
				
				ComponentMethodDefinition a = null;
				
				if(token.type == ValidationItemType.CALL) {
					// IO calls such as F.READ are first resolved through the table definitions,
					// using the call parameters gathered by traceCallParam.
					a = resolveIOCalls(token);
				}
				
				if(a == null) {
					
					// The lookup key suffix follows getComponentT24Signatures: "(" for methods,
					// "{" for constants, and a bare name for properties and "I_F." table inserts.
					if(token.type == ValidationItemType.CALL)
						a = JBCCodeReplacedByComponent.get(token.name + "(");
					else if(token.type == ValidationItemType.EQUATE)
						a = JBCCodeReplacedByComponent.get(token.name + "{");
					else
						a = JBCCodeReplacedByComponent.get(token.name); //properties
					
					if(a != null) {
						if(a.getType() == ItemType.TABLE) {
							if(token.type != ValidationItemType.INSERT) {
								// A table entry is kept only for an INSERT of its I_F. file; any
								// other token that hits a table key is dropped.
								a = null; //drop unless insert
							}
						}
						else if(a.getType() == ItemType.PROPERTY) {
							//here we may have a separator -> make sure we have the correct dependency
							final String jbc = a.getJBC();
							if(jbc != null) {
								int pos = jbc.indexOf("->");
								// A property written as "TABLE->FIELD" is only reported when the
								// program actually inserts TABLE.
								if(pos > 0) {
									String tabName = jbc.substring(0, pos);
									boolean ok = false;
									for(InsertData dData : listInsert) {
										if(dData.getNameInsert().equals(tabName)) {
											ok = true;
											break;
										}
									}
									if(!ok) {
										a = null;
									}
								}
							}
						}
					}
				}					

				// FM, VM and SM get a synthetic public constant "@FM", "@VM" or "@SM" when no
				// component defines them.
				if( a == null && 
						( token.type == ValidationItemType.EQUATE ) && 
						( "FM".equals(token.name) || "VM".equals(token.name) || "SM".equals(token.name) )
					) {
					final ComponentMethodDefinition c = new ComponentMethodDefinition("@" + token.name, "", "public", "constant", false);
					a = c;
				}
				
				//find problems
				if(a != null) {
					String msg = a.getSignature();

					String errMsg = null;
					if(token.type == ValidationItemType.INSERT) {
						if(raiseWarning)
							errMsg = "Discouraged INSERT. \nThe component " + a.getComponentName() +" should be used instead.";
						else
							errMsg = "Forbidden INSERT. \nThe component " + a.getComponentName() +" must be used instead.";
						
						final ComponentIncorporationItem rule = new ComponentIncorporationItem(Scope.PUBLIC, 
								token.ast.getFile(), 
								token.ast.getText(), 
								a.getComponentName() + "." + a.getSignature(), 
								token.ast.getLine(), 
								token.ast.getColumn(), 
								errMsg, 
								ValidationItemType.INSERT, !raiseWarning);
						
						// For INSERTs a narrower existing item is replaced only for I_COMMON or
						// when statusParser is 7.
						addComponentIncorporationItemToCollection(rule, rules, "I_COMMON".equals(token.name));
						
						continue; //no further processing as this is an insert!
					}
						
					switch (a.getType()) {
					case CONSTANT:
						if(raiseWarning)
							errMsg = "Discouraged direct usage of '" + token.ast.getText() + "'. \nUse " + a.getComponentName() + "." + a.getSignature() +  " instead.";
						else
							errMsg = "Forbidden direct usage of '" + token.ast.getText() + "'. \nUse " + a.getComponentName() + "." + a.getSignature() + " instead.";
						
						ComponentIncorporationItem rule;
						if(a.getComponentName() == null || a.getComponentName().length() == 0) {
							rule = new ComponentIncorporationItem(a.getScope(), 
									token.ast.getFile(), 
									token.ast.getText(), 
									a.getSignature(),
									token.ast.getLine(), 
									token.ast.getColumn() - 1, 
									errMsg, 
									ValidationItemType.EQUATE, !raiseWarning);
						} else {
							rule = new ComponentIncorporationItem(a.getScope(), 
									token.ast.getFile(), 
									token.ast.getText(), 
									a.getComponentName() + "." + a.getSignature(),
									token.ast.getLine(), 
									token.ast.getColumn() - 1, 
									errMsg, 
									ValidationItemType.EQUATE, !raiseWarning);
						}
						
						addComponentIncorporationItemToCollection(rule, rules, raiseWarning);
						break;
						
					case METHOD:
						if(raiseWarning)
							errMsg = "Discouraged direct CALL. \nShould be : " + a.getComponentName() + "." + msg + " instead.";
						else
							errMsg = "Forbidden direct CALL. \nMust be : " + a.getComponentName() + "." + msg + " instead.";
						
						if(a.getNbArgs() > 0) {
							int pos = msg.indexOf('(');
							if(pos > 0) msg = msg.substring(0, pos);
							else msg = msg + "()";
						}
						
						
						ComponentIncorporationItem callRule = new ComponentIncorporationItem(a.getScope(), 
								token.ast.getFile(), 
								token.ast.getText(), 
								a.getComponentName() + "." + msg, 
								token.ast.getLine(), 
								token.ast.getColumn()-1, 
								errMsg, 
								ValidationItemType.CALL, !raiseWarning);
						
						addComponentIncorporationItemToCollection(callRule, rules, raiseWarning);
						break;

					case PROPERTY:
						
						// Properties are only reported for COMMON tokens, which carry "get", "set"
						// or "get/set" as additionalInfo.
						if(token.type != ValidationItemType.COMMON)
							continue;
						
						String additional = token.additionalInfo;
						
						// The getter or setter signature is rewritten to match how the token is
						// used. For example, "setName(Value)" used as "get" becomes "getName()",
						// and "getName()" used as "set" becomes "setName(Value)".
						if(msg.startsWith("get") || msg.startsWith("set")) {
							if(additional == null)
								additional = "";
							else {
								final String prefix = msg.substring(0,3);
								if(!additional.equals(prefix)) {
									if(prefix.equals("set")) {
										if(a.getNbArgs() > 0) {
											final int pos = msg.indexOf("Value)");
											if(pos > 0) {
												msg = additional + msg.substring(3,pos) + ")";
											} else {
												msg = additional + msg.substring(3,msg.length());
											}
										} else {
											final int pos = msg.indexOf("Value)");
											if(pos > 0) {
												msg = additional + msg.substring(3,pos) + ")";
											} else {
												msg = additional + msg.substring(3,msg.length());
											}											
										}
									} else {
										//the opposite
										if(a.getNbArgs() > 0) {
											msg = additional + msg.substring(3,msg.length()-1) + ", Value)";
										} else {
											msg = additional + msg.substring(3,msg.length()-1) + "Value)";
										}
									}
								}
							}
						}
						
						if(raiseWarning)
							errMsg = "Discouraged direct usage of '" + token.ast.getText() + "'. \nUse " + a.getComponentName() + "." + msg + " instead.";
						else
							errMsg = "Forbidden direct usage of '" + token.ast.getText() + "'. \nUse " + a.getComponentName() + "." + msg + " instead.";
						
						// The replacement text is cut at the argument list and marked with '>'
						// when the property takes index arguments, or left open after '(' for a
						// set, so the caller can fill in the arguments.
						if(a.getNbArgs() > 0) {
							int pos = msg.indexOf('(');
							if(pos > 0) msg = msg.substring(0, pos + 1) + ">";
							else msg = msg + "(>";
						} else if ("set".equals(additional)) {
							int pos = msg.indexOf('(');
							if(pos > 0) msg = msg.substring(0, pos + 1);
							else msg = msg + "(";
						}
						
						ComponentIncorporationItem propRule = new ComponentIncorporationItem(a.getScope(), 
								token.ast.getFile(), 
								token.ast.getText(), 
								a.getComponentName() + "." + msg, 
								token.ast.getLine(), 
								token.ast.getColumn() - 1, 
								errMsg, 
								ValidationItemType.COMMON, !raiseWarning);
						
						addComponentIncorporationItemToCollection(propRule, rules, raiseWarning);
						break;

					case TABLE:
						if(raiseWarning)
							errMsg = "Discouraged direct CALL. \nShould be : " + msg + " instead.";
						else
							errMsg = "Forbidden direct CALL. \nMust be : " + msg + " instead.";
						
						// The last '(' is used because the generated table call text may hold
						// nested parentheses in its arguments.
						final int pos = msg.lastIndexOf('(');
						if(pos > 0) msg = msg.substring(0, pos);
						
						ComponentIncorporationItem rule1 = new ComponentIncorporationItem(a.getScope(), 
								token.ast.getFile(), 
								token.ast.getText(), 
								msg, 
								token.ast.getLine(), 
								token.ast.getColumn() - 1, 
								errMsg, 
								ValidationItemType.IOCALL, false);
						
						addComponentIncorporationItemToCollection(rule1, rules, raiseWarning);
						break;
						
					default:
						break;
					}
				}
				
			}
		}
		clearTokenToValidate();
		return rules.toArray(new ComponentIncorporationItem[0]);
	}
	
	/**
	 * add or update the item in the collection :
	 * - a new item is added
	 * - an existing item is replaced if the new Scope is higher and replacement is allowed
	 * @param item
	 * @param rules
	 * @param replaceLessScope
	 */
	private void addComponentIncorporationItemToCollection (final ComponentIncorporationItem item, final ArrayList<ComponentIncorporationItem> rules , final boolean replaceLessScope) {
	    
		//published items are not reported
    	if( item.scope == Scope.PUBLISHED) {
    		return;
    	}

		final int indexOf = rules.indexOf(item);
		if(indexOf < 0) {
			rules.add(item);
		} else {
			final ComponentIncorporationItem ruleStored = rules.get(indexOf);
			if(item.scope.getValue() > ruleStored.scope.getValue()) {
				if(statusParser == 7 || replaceLessScope) {
					rules.remove(indexOf);
					rules.add(item);
				}
			}
		}
		
		
	}




	static char[] buffer = new char[100];
	private BasicAST lastLabel;
	/**
	 * Turns a camel-case name back into dotted upper case by putting a '.' before an upper-case
	 * letter that follows a lower-case one; e.g. "fCustomerName" gives "F.CUSTOMER.NAME". The
	 * shared static buffer is grown to twice the input length because each character may get one
	 * added '.', so concurrent calls on different instances share and overwrite it.
	 */
	private String revertCamelCase(final String s) {
		// each character may be preceded by an added '.'
		if(s.length() * 2 > buffer.length) buffer = new char[s.length() * 2];
		boolean lastIsLowercase = true;
		int bufPos = 0;
		for(char c : s.toCharArray()) {
			if(Character.isUpperCase(c) && bufPos > 0) {
				
				// No '.' is added right after an existing '.' or '$', and none inside a run of
				// capitals, so "fABC" stays "FABC".
				if(buffer[bufPos-1] != '.' && buffer[bufPos-1] != '$' &&  lastIsLowercase) {
					buffer[bufPos++] = '.';
				}
				lastIsLowercase = false;
				buffer[bufPos++] = c;
				continue;
			}
			lastIsLowercase = true;
			buffer[bufPos++] = Character.toUpperCase(c);
		}
		
		return new String(buffer,0,bufPos);
	}

	/**
	 * Indicates if IO routines have been added to the call list
	 * @return
	 */
	public boolean IORoutinesAdded (){
		return this.bIORoutinesAdded;
	}
    
    /**
	 * It adds Opf,F.Read, F.Write,Cache.Read etc to the call table
	 * */
	public void addIORoutinesInCallTable() {
	   try{
	    	BasicAST ast = new BasicAST();
			ast.initialize(2,"OPF");
			this.listCall.putCall(ast, 2, false);
			

			
			 ast = new BasicAST();
			ast.initialize(5,"F.READ");
			this.listCall.putCall(ast, 5, false);
			
			
		   ast = new BasicAST();
			ast.initialize(6,"F.READU");
			this.listCall.putCall(ast, 6, false);
			
			 ast = new BasicAST();
			ast.initialize(3,"F.WRITE");
			this.listCall.putCall(ast, 3, false);
			
			 ast = new BasicAST();
			ast.initialize(2,"F.DELETE");
			this.listCall.putCall(ast, 2, false);
			
			
			 ast = new BasicAST();
			ast.initialize(4,"CACHE.READ");
			this.listCall.putCall(ast, 4, false);
			
			 ast = new BasicAST();
			ast.initialize(6,"F.READ.UNIQUE");
			this.listCall.putCall(ast, 6, false);
			
	   }catch (Exception ex){
		   // ignored
	   }
	   // Set even when a putCall failed, so the routines are not added a second time.
	   this.bIORoutinesAdded =true;
	}
	
	/**
	 * Returns null unless the token names one of IOCalls and one of its quoted arguments names a
	 * table known to a component. The argument count must match the routine, e.g. 5 for F.READ, or
	 * else only a hint text is built.
	 */
	private ComponentMethodDefinition resolveIOCalls (final ComponentValidationItem token) {
		for(String s : IOCalls) {
			if(s.equals(token.name)){
				
				String call = token.additionalInfo;
				if(call != null) {
					String[] tok = call.split(",");
					for(String s1 : tok) {
						s1 = s1.replace("\"", "");
						
						// A leading "F<x>." prefix is stripped only when the dot falls at
						// positions 1 to 4, so "FN.ACCOUNT" and "F.ACCOUNT" both give "ACCOUNT".
						if(s1.startsWith("F")) {// F.ADDRESS
							int pos = s1.indexOf('.');
							if(pos > 0 && pos < 5) {
								s1 = s1.substring(pos+1);
							}
						}
						ComponentMethodDefinition d = JBCTablesDefinedInComponent.get(s1);
						if(d != null) {
							String name = d.getAdditionalInfo();
							if(name == null) name = d.getJBC();
							
							String suffix = "";
							// Text after a '|' in the table name becomes a suffix of the generated
							// method, e.g. "Read" + suffix.
							int pos = name.indexOf('|');
							if(pos > 0) {
								suffix = name.substring(pos+1);
								name = name.substring(0,pos);
							}
							
							if(s.equals("F.READ")) {
								if(tok.length != 5) call = "should be replaced by something like 'rec = " + d.getComponentName() + "." + name + ".Read" + suffix + "(...)'";
								else call = d.getComponentName() + "." + name + ".Read" + suffix + "(" + tok[1] + ", " + tok[4] + ")";
							} else if(s.equals("F.READU")) {
								if(tok.length != 6) call = "should be replaced by something like 'rec = " + d.getComponentName() + "." + name + ".ReadU" + suffix + "(...)'";
								else call = d.getComponentName() + "." + name + ".ReadU" + suffix + "(" + tok[1] + ", " + tok[4] + ", " + tok[5] + ")";
							} else if(s.equals("F.READ.UNIQUE")) {
								if(tok.length != 6) call = "should be replaced by something like 'rec = " + d.getComponentName() + "." + name + ".ReadUnique(...)'";
								else call = d.getComponentName() + "." + name + ".ReadUnique" + suffix + "(" + tok[1] + ", " + tok[4] + ", " + tok[5] + ")";
							} else if(s.equals("F.WRITE")) {
								if(tok.length != 3) call = "should be replaced by something like 'rec = " + d.getComponentName() + "." + name + ".Write" + suffix + "(...)'";
								else call = d.getComponentName() + "." + name + ".Write" + suffix + "(" + tok[1] + ", " + tok[2] + ")";							
							} else if(s.equals("F.DELETE")) {
								if(tok.length != 2) call = "should be replaced by something like 'rec = " + d.getComponentName() + "." + name + ".Delete" + suffix + "(...)'";
								else call = d.getComponentName() + "." + name + ".Delete" + suffix + "(" + tok[1] + ")";
							} else if(s.equals("CACHE.READ")) {
								if(tok.length != 4) call = "should be replaced by something like 'rec = " + d.getComponentName() + "." + name + ".CacheRead(...)'";
								else call = d.getComponentName() + "." + name + ".CacheRead(" + tok[1] + ", " + tok[3] + ")";							
							}
							
							if(call != null) return new ComponentMethodDefinition(d.getComponentName(), d.getAPIClassName(), call, null, d.getScope(), s, tok.length, 0, ItemType.TABLE, null);
							return d;
						}
					}
				}
				
			}
		}
		return null;
	}

	public void clearTokenToValidate () {
		tokensToValidate.clear();
	}
	
	/**
	 *  delete the variable 
	 */
	public void ClearPackageBasic(final String packName) {
		usingDefinitionTable.remove(packName);
	}
	
	/**
	 * Rebuilds both lookup maps from scratch for one package, so only the last package passed in
	 * is searchable afterwards. Property keys are the JBC text before "->", and also the text
	 * after it for get or set signatures. Tables are keyed by name and by "I_F." + name, and the
	 * higher scope wins. Constants are keyed with "{" and methods with "(".
	 */
	public HashMap<String, ComponentMethodDefinition> getComponentT24Signatures(final String packName) {
		JBCCodeReplacedByComponent.clear();
		JBCTablesDefinedInComponent.clear();

		boolean local = basicFile.getFileType() == BasicFile.FILE_TYPE.GENERATED;
		final HashMap<String, ComponentMethodDefinition> m = ComponentRawParser.INSTANCE.getComponentDefinition(loader, packName, local);
		
		for(ComponentMethodDefinition d : m.values()) {
			
			final String jbc = d.getJBC();
			if(jbc != null ) {
				
				if(d.getType() == ItemType.PROPERTY) {
					
					// Helper property methods (clear, copy and dynamic-array conversion) are never
					// mapped, so they never shadow the real getter or setter.
					if(d.getSignature().startsWith("clear") || 
							d.getSignature().startsWith("copy") || 
							d.getSignature().startsWith("getDynArrayFrom") || 
							d.getSignature().startsWith("setDynArrayTo")) continue;
					
					final int pos = jbc.indexOf("->");
					if(pos > 0) {
						//here we split and may have 2 separate syntaxie to add to the map
						final String j1 = jbc.substring(0, pos);
						final String j2 = jbc.substring(pos+2);
						
						if(!JBCCodeReplacedByComponent.containsKey(j1)) {
							JBCCodeReplacedByComponent.put(j1, d);
						}
						
						if(d.getSignature() != null &&
								(d.getSignature().startsWith("set") || d.getSignature().startsWith("get"))) {
							
							JBCCodeReplacedByComponent.put(j2, d);
							
						}
					}					
				} else if(d.getType() == ItemType.TABLE) {
					boolean fill = true;
					final ComponentMethodDefinition aDe = JBCTablesDefinedInComponent.get(jbc);
					
					if(aDe != null && aDe.getScope() != null && d.getScope() != null) {
						if(aDe.getScope().getValue() >= d.getScope().getValue()) {
							fill = false;
						}
					}
					if(fill) {
						JBCTablesDefinedInComponent.put(jbc, d);
						JBCCodeReplacedByComponent.put("I_F." + jbc, d);
					}
				} else if(ItemType.CONSTANT == d.getType()) {
					
					JBCCodeReplacedByComponent.put(jbc + "{", d);
					
					//check if we find a file equate alias
					
					String alias = getFileEquateAlias(jbc);
					if(alias != null) {
						JBCCodeReplacedByComponent.put(alias + "{", d);
					}
					
				} else {
					JBCCodeReplacedByComponent.put(jbc + "(", d);
				}
			}
		}
		
		return m;
	}
	
	/**
	 * Looks for another equate from the same I_F. insert with the same value, so that a constant
	 * can also be found under its alias name.
	 */
	private String getFileEquateAlias(final String ref) {
		String alias = null;
		final EquateData eData = listEquate.getEquate(ref);
		
		String includeName = null;
		String constName = null;
		
		if(eData != null) {
			includeName = eData.getNameFile();
			constName = eData.getValueEquate();
			
			if(includeName.startsWith("I_F.")) {
				final Hashtable<String, EquateData> equateTable = this.listEquate.getEquateTable();
				for(EquateData data :  equateTable.values()) {
					if(! data.getNameEquate().equals(ref) && //avoid collision
							data.getNameFile().equals(includeName) &&
							data.getValueEquate().equals(constName)) {
						alias = data.getNameEquate();
						break;
					}
				}
			}
		}
		
		return alias;
	}

	/**
	 * Check if the basic is a test application
	 * @return
	 */
	public boolean isApplicationTest() {
	    
		return this.basicFile.getFileName().endsWith(".tat");
	}
	
	public void setIsTest(final boolean value) {
		isTest = value;
		if(value) strictTest = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.test.strict.mode", false);
	}
	
	public boolean isReservedKeyword(final String line) {
		if(!isTest)
			return ReservedKeywords.contains(line); 
		return false;
	}
	
	/**
	 * Check if the basic exist ; always accepted
	 * @param ast is the basic file/ast
	 */
	public boolean isSubExist(final BasicAST ast , final boolean allowAlias) {
		return true;
	}
	
    private boolean isMatchPackage (final String key) {
		for(final String text : importPackageBasicTable.keySet()) {
			if(key.equals(text)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Check if the basic exist ; check in the jar JAVA 
	 * @param nameBasicAST is the basic file/ast
	 */
	public boolean isJavaExist(final BasicAST nameBasicAST) {
		return true;
	}

	/**
	 * Add the information form the definition of the Jump
	 * @param BasicAST is the Jump
	 */
	public void traceJump(final BasicAST basicAST, final int type)
	{
	    try
	    {
		    this.listJump.putJump(basicAST, type);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Add the information form the Call
	 * @param BasicAST is the Call
	 */
	public void traceCall(final BasicAST basicAST, final int nbrParam , final boolean isDef)
	{
	    try
	    {
		    if (StaticContext.getInstance().sys_BasicReplacement.containsKey(basicAST.getText()))
		    {
			    this.listCall.putCallReplacement(basicAST, nbrParam, isDef, StaticContext.getInstance().sys_BasicReplacement.get(basicAST.getText()));
		    }
		    else
		    {
			    this.listCall.putCall(basicAST, nbrParam, isDef);
		    }
		    if(StaticContext.getInstance().modeReportNoCaller) return;
		    if(!StaticContext.getInstance().modeReportAnalyse) return;
		    addCaller(this.progName, basicAST);
	    }
	    catch(final Exception ex)
	    {
		    logger.error(progName + " : " + ex.getMessage());
		    
		    if(strictMode)traceError(ex.getMessage(), basicAST);
	    }
	}

	/**
	 * Add the information form the Call AS
	 * @param BasicAST is the Call AS
	 */
	public void traceCallAt(final BasicAST basicAST, final int nbrParam)
	{
	    try
	    {
		    this.listCall.putCallAt(basicAST, nbrParam);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Add the information form the Call AT - DEAD code
	 * @param BasicAST is the Call AT
	 */
	public void traceCallDead(final BasicAST basicAST, final int nbrParam)
	{
		try
	    {
		    this.listCall.putCallDead(basicAST, nbrParam);
		    if(StaticContext.getInstance().modeReportDeadcode) reporter.deadCodeCall.addMissingRoutine(basicAST);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}
	
	/**
	 * Add the information form the Call AT - Do not exist
	 * @param BasicAST is the Call AT
	 */
	public void traceCallNoExist(final BasicAST basicAST, final int nbrParam)
	{
		try
	    {
		    this.listCall.putCallNoExist(basicAST, nbrParam);
	    }
	    catch(final Exception ex)
	    {
		    traceDebug(ex.getMessage());

	    }
	}

	/**
	 * Add the information form the Caller
	 * @param BasicAST is the Caller
	 */
	public void traceCaller(final BasicAST basicAST)
	{
	    try
	    {
	    	this.change = true;
		    this.listCall.putCaller(basicAST);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}
	
	/**
	* Add the information form the Caller to the the using 
	* @param nameBasic : the basic keep in mind the using
	* @param ast the Caller
	*/
	public void addCaller(final String nameBasic, final BasicAST ast)
	{
		int error = 0;
		Analyser analyser = null;
		
		// A call to itself is recorded directly. Other callee reports are updated only in analyse
		// report mode, and a fresh Analyser is used when none can be loaded.
		if(nameBasic.equals(ast.getText())){
			this.change = true;
		    try {
			    this.listCall.putCaller(ast);
		    } catch(final Exception ex) {
			    this.traceDebug(ex.getMessage());
		    }
		    
		} else {
			analyser = null;
			if(StaticContext.getInstance().modeReportAnalyse) {
				analyser = reporter.loadAnalyser(ast.getText());
				if(analyser == null) {
					analyser = new Analyser(null);
					error = 1;
				}
				
				analyser.traceCaller(ast);
				
				reporter.saveCurrentReport(ast.getText(), analyser, true);
				
				if(error == 0) reporter.createBody(analyser,ast.getText() + "_body.html"); //add callers
			}
		}
	    		
	}

	
	/**
	 * Resets the Documents Pane associated with the Insert
	 */
	public void resetMarkerInsertFile(final BasicFile markerFile)
	{
	    if(!StaticContext.getInstance().fullBuild)
	    	StaticContext.getInstance().raiseEvenResetProblemMarkerOnFile(markerFile);
	}
	
	public void evenAddBasicUseInsert()
	{
		final Vector<String> vInserts = new Vector<String>();
		for(InsertData i : listInsert) {
			vInserts.add(i.getNameInsert());
		}
		StaticContext.getInstance().raiseEvenAddBasicUseInsert(this.basicFile, vInserts);
	}

	/**
	 * Add the information form the Insert
	 * @param BasicAST is the Insert
	 */
	public void traceInsert(final BasicAST nameBasicAST, final BasicAST lineBasicAST, final BasicAST colBasicAST, final BasicAST libBasicAST)
	{
		this.listInsert.addInsert(
		nameBasicAST.getText(),
		Integer.parseInt(lineBasicAST.getText()),
		Integer.parseInt(colBasicAST.getText())+8, // offset past the INSERT keyword
		libBasicAST.getText(),
		this.badInsert, this.warningInsert);
	}

	/**
	 * Track the variable with initArg property
	 * @param BasicAST is the the variable
	 */
	public void traceVariableInitArg(final BasicAST basicAST)
	{
	    try
	    {
		    this.listVariable.putInitArgs(basicAST);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the parameter variable
	 * @param BasicAST is the the variable
	 */
	public void traceParameterArg(final BasicAST basicAST, final boolean isArray)
	{
	    try
	    {
		    this.paramList.add(new Parameter(basicAST.getText(), isArray));
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the variable with initRet property
	 * @param BasicAST is the the variable
	 */
	public void traceVariableInitRet(final BasicAST basicAST)
	{
	    try
	    {
		    this.listVariable.putInitRet(basicAST);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the variable with matArray property
	 * This property have priority to the others
	 * @param BasicAST basicAST is the the variable
	 */
	public void traceVariableMatArray(final BasicAST basicAST)
	{
	    try
	    {
		    this.listVariable.putMatArray(basicAST);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the variable with initArray property
	 * @param BasicAST basicAST is the the variable
	 */
	public void traceVariableInitArray(final BasicAST basicAST, final int nbrDim)
	{
	    try
	    {
		    this.listVariable.putInitArray(basicAST, nbrDim);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the variable with common property
	 * @param basicAST : is the the variable
	 * @param nameCommon : is the name of the commonArea
	 * @param nbrDim : the number of dimensions
	 */
	public void traceVariableInitCommon(final BasicAST basicAST, final String nameCommon, final int nbrDim) throws RecognitionException
	{
		try
		{
		    this.listVariable.putInitCommon(basicAST, nameCommon, nbrDim, commonAeraTable, commonVarsDefined);
		}
		catch(final RecognitionException rex)
		{
			throw rex;
		}
		catch(final Exception ex)
		{
			this.traceWarning(ex.getMessage(), basicAST);
			return;
		}
	}
	
	/**
	 * Switch the initialisation mode on or off
	 * @param on
	 */
	public void setInitVarsMode(final boolean on) {
		this.initVarMode = on;
	}
	/**
	 * Track the variable initialisation
	 * @param basicAST : is the the variable
	 */
	public void traceVariableInitVar(final BasicAST basicAST, final boolean noError, final boolean IO)
	{
	    try
	    {
	    	
	    	if(getComponentForAST(basicAST) != null)
	    		componentMethodsUsed.add(basicAST.getText());
	    	else {
	    		// Type 7 tokens are constants and are never recorded as variables.
	    		if(basicAST.getType() != 7) {
	    			final VariableData var = this.listVariable.putInitVar(basicAST, noError, IO);
	    			if(this.initVarMode) var.setIsInitialised();
	    		}
	    	}
	    	
	    	
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}
	
	public boolean isComponentVariable(final String name) {
		return componentMethodsUsed.contains(name);
	}

    public String getComponentForAST(final BasicAST basicAST){
	    	
    	return getComponentForAST(basicAST.getText());

	}
	/**
	 * Strips the name one dotted segment at a time, starting from the right, until a declared
	 * using matches. For example, "a.b.c.f" tries "a.b.c", then "a.b", then "a". A name without a
	 * dot returns null.
	 */
	public String getComponentForAST(String name){
	    	
    	int pos = 0;
    	
    	pos = name.lastIndexOf('.');
		while(pos > 0) {
			name = name.substring(0,pos);
			if(this.getUsings().contains(name)) {
				return name;
			}
			pos = name.lastIndexOf('.');
		}
		return null;

	}
	/**
	 * Track the array variable initialisation
	 * @param basicAST : is the the variable
	 */
	public void traceVariableInitVarArray(final BasicAST basicAST, final boolean noError, final boolean IO)
	{
	    try
	    {
	    	this.listVariable.putInitVarArray(basicAST, noError, IO);
	    
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}


	/**
	 * Track the variable with reading property
	 * @param ast is the the variable
	 */

    	public void traceVariableRead(final BasicAST ast)
	{
		if(this.getComponentForAST(ast) != null) return;
		addCommonToValidate(ast, "get");
		
		boolean foreignFunction = false;
	    // A token from a file whose name does not start with progName counts as foreign when
	    // setRead is called.
	    if(ast.getFile() != null && this.progName != null && !ast.getFile().startsWith(progName)) {
	    	foreignFunction = true;
	    }
    	
	    if(!this.modeSkip)
	    {
			try
		    {
			    final VariableData vd = this.listVariable.setRead(ast, foreignFunction);
			    
			    if(vd != null && listEquate.containsKey(ast.getText())) { //possibly a using usage
			    	vd.setIsInitialised();
			    }
		    }
		    catch(final Exception ex)
		    {
			    this.traceDebug(ex.getMessage());
		    }	    	
	    }
	}

	/**
	 * Track the variable as already initialized
	 * @param ast is the the variable
	 */

    	public void traceVariableInitialised(final BasicAST ast)
	{
    		if(this.getComponentForAST(ast) != null) return;
    		addCommonToValidate(ast, "get");
		
	    if(!this.modeSkip)
	    {
			try
		    {
			    this.listVariable.setReadInitialised(ast);
		    }
		    catch(final Exception ex)
		    {
			    this.traceDebug(ex.getMessage());
		    }	    	
	    }
	}


    /**
     * Indicates whether a Component variable is an array or not.
     * <p></p>
     * @param ast
     * @return
     */
    public boolean getVariableUseArrayFromComponent (final BasicAST ast) {
    	boolean bArray = false;
		try
	    {
		    bArray= this.listVariable.getUsedAsArray(ast);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }	
	    return bArray;
	}
	
	/**
     * Track the variable with written property
     * @param ast is the the variable
     */
	public void traceVariableWrite(final BasicAST ast) throws RecognitionException{
		// Token type 7 and component members are treated as constants; writing to them raises a
		// RecognitionException that carries the source line.
		if(ast.getType() == 7 || this.getComponentForAST(ast) != null) { //Cannot assign value to constant
			RecognitionException e = new RecognitionException("Line " + ast.getLine() + " : Cannot assign value to constant. " + ast.getText());
			e.line = ast.getLine();
			throw e;
		}
		
		addCommonToValidate(ast, "set");
		
	    if(!this.modeSkip)
	    {
			try
		    {
			    this.listVariable.setWrite(ast);
		    }
		    catch(final Exception ex)
		    {
			    this.traceDebug(ex.getMessage());
		    }	    	
	    }
	}

	/**
	 * Track the variable with written property
	 * @param ast is the the variable
	 */
	public void traceVariableWriteStatement(final BasicAST ast) throws RecognitionException{
		if(this.getComponentForAST(ast) != null) return;
		if(basicFile != null) {
			if(!(basicFile.getFileType() == BasicFile.FILE_TYPE.TESTCASE)) {
				if(this.packageBasic != null && this.packageBasic.length() > 0) 
					if(ast.getText().startsWith(this.packageBasic)) return;
			}
		}
		addCommonToValidate(ast, "get/set");
		
		try
	    {
		    this.listVariable.setWriteStatement(ast);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the variable with param property
	 * @param ast is the the variable
	 */

	public void traceVariableParameter(final BasicAST ast) throws RecognitionException{
		if(this.getComponentForAST(ast) != null) return;
		addCommonToValidate(ast, "get/set");
	    
		try
	    {
		    this.listVariable.setAsCallParameter(ast);
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Track the variable with typeVar property
	 * @param nameBasic is the the variable
	 */
	public void traceVariableSetTypeVar(final String nameBasic)
	{
		this.listVariable.setTypeVar(nameBasic);
	}

	/**
	 * Track the variable with typeVar property
	 * @param nameBasicAST is the the variable
	 */
	public void traceVariableSetTypeVar(final BasicAST nameBasicAST)
	{
		this.listVariable.setTypeVar(nameBasicAST.getText());
	}

	/**
	 * Set the type of a variable
	 * @param nameBasicAST is the the variable
	 * @param type : the type of the variable see Constants.
	 */

	public void traceVariableSetType(final BasicAST nameBasicAST, final ExprType type)
	{
	    if(nameBasicAST ==null) return;
	    //cannot assigned types to T24 Variables - no BASIC like behaviour
	    if (this.cannotDefineType && this.listVariable.getType(nameBasicAST.getText())==TYPE_NULL && (type.getType()==TYPE_BOOL || type.getType() ==TYPE_NUM))
	    {
	        type.setType(TYPE_NULL);
	    }
	    this.listVariable.setType(nameBasicAST.getText(), type);
	    if(loggerDeveloper.isDebugEnabled()) loggerDeveloper.debug("traceVariableSetType: variable/type" +nameBasicAST+"/"+type.getType() + " " + type.getStr());
	}

	/**
	 * Return the variable
	 * @param name the name
	 */
	public VariableData getVariable(final String name) {
		try
	    {
			return this.listVariable.getVariableTable().get(name);
	    }
	    catch( final Exception ex)
	    {
		}
		return null;
	}
	
	public void traceCallParam(final BasicAST basicAST) {
		
		if(basicAST == null) return;
		AST child = basicAST.getFirstChild();
		
		String name = null;
		String currentVal;
		
		// Follows only the first-child chain down to the deepest node and quotes its text. A bare
		// AST with no child is kept unquoted. Names starting with "f" are changed back to dotted
		// form. Every value is followed by a comma that addCallToValidate later reads and then
		// clears.
		while(child != null) {
			currentVal = child.getText();
			if(currentVal.startsWith("f")) {
				currentVal = revertCamelCase(currentVal);
			} 
			name = "\"" + currentVal + "\"";
			child = child.getFirstChild();
		}
		if(name == null) name = basicAST.getText();

		if(name.startsWith("f")) {
			name = revertCamelCase(name);
		} 

		this.tmpCallParam.append(name).append(",");
	}

	/**
	 * Track the label
	 * @param nameBasicAST is the the label
	 */
	public void traceLabelDefine(final BasicAST nameBasicAST, final boolean errorBreakLoop)
	{
	    try
	    {
	    	lastLabel = nameBasicAST;
		    this.listLabel.putLabelDefine(nameBasicAST, errorBreakLoop);
		    if("CATCH_ERROR".equals(nameBasicAST.getText())) {
		    	isInCatchMode = true; //catch mode activated in this block of code
		    	traceLabelUsed(nameBasicAST);
		    }
	    }
	    catch(final Exception ex)
	    {
		    this.traceError(ex.getMessage(), nameBasicAST.getFile(), nameBasicAST.getLine(), nameBasicAST.getColumn());
	    }
	}

	/**
	 * Track the label
	 * @param nameBasicAST is the the label
	 */
	public void traceLabelUsed(final BasicAST nameBasicAST)
	{
	    this.listLabel.putLabelUsed(nameBasicAST);
	}

	
	/**
	 * Track the returns
	 * @param nameBasicAST is the return
	 */
	public void traceReturn(final BasicAST nameBasicAST)
	{
		listReturn.add(new ReturnData(nameBasicAST.getFile(), nameBasicAST.getLine(), nameBasicAST.getColumn(), blockStatementLevel == 0));
		// When no label has been seen yet, the distance is measured from line 1.
		final int labelLine = lastLabel != null ? lastLabel.getLine() : 1;
		// A RETURN more than 2000 lines after the last label, or after line 1 when there is no
		// label, marks the code as too big. This brings the grammar down to 0, and it happens only
		// when the minimum level allows it.
		if(nameBasicAST.getLine() - labelLine > 2000) { 
			if(StaticContext.getInstance().grammarLevelMin < 1) {
				String label = "";
				if(lastLabel != null) {
					label = "[" + lastLabel.getText() +"]";
				}
				logger.warn(nameBasicAST.getFile() + " : Grammar brought to level 0 as too big code block " + label);
				codeTooBig  = true;
				return;
			}
		}
	}

	/**
	 * Track the equate
	 * @param name is the the equate
	 */
	public void traceEquateDefine(final BasicAST name, final BasicAST value, final boolean isLocalEquate)
	{
	    try
	    {	    	
		    listEquate.putEquateDefine(name, value, isLocalEquate, this.basicFile.getName());			
	    }
	    catch(final Exception ex)
	    {
		    if(StaticContext.getInstance().grammarWarningEquate)
		    	traceWarning(ex.getMessage(), name.getFile(), name.getLine(), name.getColumn());
	    }
	}

	/**
	 * Track the equate
	 * @param name is the the equate
	 */
	public void traceEquateDefine(final BasicAST name, final BasicToken[] tokens, final boolean isLocalEquate)
	{
	    try
	    {
		    listEquate.putEquateDefine(name, tokens, isLocalEquate, this.basicFile.getName());
	    }
	    catch(final Exception ex)
	    {
		    if(StaticContext.getInstance().grammarWarningEquate)
		    	traceWarning(ex.getMessage(), name.getFile(), name.getLine(), name.getColumn());
	    }
	}

	/**
	 * modify the type of the equate
	 * @param name is the the equate
	 */
	public void traceEquateType(final BasicAST name, final int type)
	{
	    try
	    {
		    listEquate.setEquateType(name, type);
	    }
	    catch(final Exception ex)
	    {
		    traceWarning(ex.getMessage(), name.getFile(), name.getLine(), name.getColumn());
	    }
	}

	/**
	 * Retrieve the equate
	 * Return null if not exist
	 * @param name is the the equate
	 */
	public EquateData getEquate(final String name)
	{
		return listEquate.getEquate(name);
	}

	/**
	 * Track the equate
	 * @param ast is the the equate
	 */
	public void traceEquateUsed(final BasicAST ast)
	{
		this.listEquate.putEquateUsed(ast);
		tokensToValidate.add(new ComponentValidationItem(ValidationItemType.EQUATE, ast.getText(), ast));
	}
	
	public String doConcatAssign(final ExprType name,final ExprType value, final int lineNumber) {
		String aName = null;
	
		aName = name.getStr();
		final String cValue = value.getStr();
		
		//replace all occurences
		
		final Pattern pat = Pattern.compile("\\b"+aName+"\\b");
		
		final Matcher m = pat.matcher(cValue);
			
		if(m.find()) {
				// temporary name made unique with the line number
				final String tmpParam = aName + "_tmp" + String.valueOf(lineNumber);	
				
				final String s = m.replaceAll(tmpParam);
				aName = "jVar " + tmpParam + "= jVarFactory.get(" + name.getStr() + ");" + name.getStr() + ".concat(" + s + ")";
				value.setStr(aName);
				return aName;
		} 
		
		return null;
	}
	
	/**
	 * Return if the equate exist
	 * @param nameEquate
	 * @return true if exist
	 */
	public boolean equateContainsKey(final String nameEquate)
	{
		return this.listEquate.containsKey(nameEquate);
	}

	/**
	 * Return the type of the equate
	 * @param nameEquate
	 * @return Type of the Equate ; null if not exist
	 */
	public ExprType getEquateType(final String nameEquate)
	{
		final ExprType exprType= new ExprType();
		try {
			exprType.setType(this.listEquate.getEquate(nameEquate).type);
		}
		catch( final Exception ex)
		{
			return null;
		}
		return exprType;
	}

	/**
	 * Add the informatino of the function deffinition
	 * @param name of the function
	 */
	public void traceFunctionDefine(final BasicAST name, final String nameFunction, final int typeFunction)
	{
	    try
	    {
	    	final String stringNAme = name.getText();
	    	if(!this.listFunctionsBasic.containsKey(stringNAme)) {
	    		listFunctionUser.putFunctionDefine(name, nameFunction, typeFunction);
	    	} else {
	    		traceError("The function "+stringNAme + " is already define as a BASIC function", name.getFile(), name.getLine(), name.getColumn());
	    	}
	    }
	    catch(final Exception ex)
	    {
		    traceError(ex.getMessage(), name.getFile(), name.getLine(), name.getColumn());
	    }
	}

	/**
	 * Add the informatino of the function deffinition
	 * @param name of the function
	 */
	public void traceFunctionDefineDead(final BasicAST name, final String nameFunction, final int typeFunction)
	{
	    try
	    {
	    	final String stringNAme = name.getText();
	    	if(!this.listFunctionsBasic.containsKey(name.getText())) {
			    listFunctionUser.putFunctionDefineDead(name, nameFunction, typeFunction);
			    
			    if(StaticContext.getInstance().modeReportDeadcode)	reporter.deadCodeCall.addMissingFunction(name);
	    	} else {
	    		traceError("The function "+stringNAme + " is already define as a BASIC function", name.getFile(), name.getLine(), name.getColumn());
	    	}
	    }
	    catch(final Exception ex)
	    {
		    this.traceDebug(ex.getMessage());
	    }
	}

	/**
	 * Add the informatino of the function using
	 * @param name of the function
	 * @param nbrParam the parameters
	 */
	public void traceFunctionUsed(final BasicAST name, final int nbrParam) throws SemanticException {
	    
		String message;
	    if (this.listFunctionsBasic.containsKey(name.getText()))
	    {
		    final jFunctions jFunc = this.listFunctionsBasic.get(name.getText());
		    // A wrong argument count is recorded as an error and also thrown.
		    if (nbrParam < jFunc.minArgs || nbrParam > jFunc.maxArgs)
		    {
		        message = name.getText()+ " argument count differs...";
			    this.listProblem.addProblem(name.getFile(), message, name.getLine(), name.getColumn(), 3);
			    throw new SemanticException(message, name.getFile(), name.getLine(), name.getColumn());
		    }

	    }else{
	       final FunctionData fd=  this.listFunctionUser.putFunctionUsed(name, nbrParam, true);
	       fd.setInterfaceFunction(this.findComponentAlias(name.getText()));
	    }
	}

		/**
	 * Add the information of the function using -which is called using Call command
	 * @param name of the function
	 * @param nbrParam the parameters
	 */
	public void traceCallFunctionUsed(final BasicAST name, final int nbrParam) throws SemanticException {
		
					
			this.listFunctionUser.putFunctionUsed(name, nbrParam, true);			

		}
	   /**
	 * Add the informatino of the function using
	 * @param name of the function
	 * @param nbrParam the parameters
	 */
	public void traceFunctionJBASE(final BasicAST name, final int nbrParam) throws SemanticException {
	    String message;
	    String nameFunction = name.getText();
	    if (nameFunction.toLowerCase().startsWith("cache") && !this.listFunctionsBasic.containsKey(nameFunction) && !this.listFunctionUser.containsKey(nameFunction)) {
	        message = "The Function " + nameFunction + " is not define with a DEFC";
	    }
	    this.listFunctionJBASE.putFunctionUsed(name, nbrParam,false);
	    this.traceWarning("Internal function JBASE : " + name.getText() + " is used" , name);
	}

	/**
	 * Return is a function basic
	 * Return null, if not found
	 * @param nameBasic is known function basic
	 */
	public boolean isFunctionBasic(final String nameBasic)
	{
		if(!this.listFunctionsBasic.containsKey(nameBasic))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Return is a function basic JBASE
	 * Return null, if not found
	 * @param nameBasic is known function basic
	 */
	public boolean isJBaseFunction(final String nameBasic)
	{
		if(!this.listFunctionsBasicJBase.containsKey(nameBasic))
		{
			return false;
		}
		
		return true;
	}
	
	public String getComponentForFunction(String name){
		Iterator<String> it = usingDefinitionTable.iterator();
		String s = null;
		
		while(it.hasNext()) {
			s = it.next();
			if(name.startsWith(s + ".")) {
				if(s.equals("self")) s = this.packageBasic;
				return s.replace(".", "_");
			}
		}
		
		return null;
	}
		
	/**
	 * Return is a function defined by user/DEFT
	 * Return null, if not found
	 * @param name id f the function
	 */
	public boolean isFunctionUser(final String name)
	{
	    if(!this.listFunctionUser.containsKey(name)) {
	    	return this.findComponentAlias(name);
	    }
	    return true;
	}

	public boolean findComponentAlias(final String name){
		Iterator<String> it = usingDefinitionTable.iterator();
		String s = null;
		
		while(it.hasNext()) {
			s = it.next();
			if(name.startsWith(s + ".")) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Return is a function defined by user
	 * Return null, if not found
	 * @param nameBasic is known function user
	 */
	public boolean isSemiFunction(final String nameBasic)
	{
		if(!this.listSemiFunctions.containsKey(nameBasic))
		{
			return false;
		}
		
		return true;
	}

	public boolean isArray(final String varName)
	{
		return this.listVariable.isArray(varName);
	}

	/**
	 * Return the type-return of a Function
	 * Return 0, if not found
	 * @param nameBasic is known function
	 */
	public int functionGetType(final String nameBasic)
	{
		if(this.listFunctionsBasic.containsKey(nameBasic)) {
			return this.listFunctionsBasic.get(nameBasic).returnType;
		} else if(listFunctionUser.containsKey(nameBasic)) {
			// User functions report type 5, and unknown names report 0.
			return 5;
		}
		return 0;
	}

	/**
	 * In case of check if the String is a constant (and not a equate)
	 * if the constant doesn't exist add the constant to the
	 * list.
	 * @param name in the String Constant
	 */
	public void traceConstString(final String name) throws SemanticException
	{
		if(!this.constStringTable.containsKey(name))
		{
			// Each distinct literal gets one constant name with a running index; e.g. the first
			// string literal becomes _tafj_String_Const_0.
			this.constStringTable.put(name, "_tafj_String_Const_" + this.constStringIndex++);
		}	
	}

	/**
	 * In case of check if the Int is a constant (and not a equate)
	 * if the constant doesn't exist add the constant to the
	 * list.
	 * @param basicAST in the Int Constant
	 */
	public void traceConstInt(final BasicAST basicAST) throws SemanticException
	{
		if(!this.constIntTable.containsKey(new Long(basicAST.getText())))
		{
				this.constIntTable.put(new Long(basicAST.getText()), "_tafj_Int_Const_" + this.constIntIndex++);
		}
	}

	/**
	 * In case of check if the Real is a constant (and not a equate)
	 * if the constant doesn't exist add the constant to the
	 * list.
	 * @param basicAST in the Real Constant
	 */
	public void traceConstReal(final BasicAST basicAST) throws SemanticException
	{
		if(!constRealTable.containsKey(new Double(basicAST.getText())))
		{
				constRealTable.put(new Double(basicAST.getText()), "_tafj_Real_Const_" + constRealIndex++);
		}
	}

	/**
	 * Create the list of the Basic jFunctions
	 * They use their own grammar; so they won't be a syntaxic verification
	 */
	private void loadBasicFunctions()
	{
		// FUNCTIONS is laid out flat with 4 entries per function: the name followed by three ints,
		// the first two being the minimum and maximum arguments used by traceFunctionUsed.
		// SEMI_FUNCTIONS uses 5 entries.
		for(int cpt = 0; cpt < BasicConstants.FUNCTIONS.length / 4; cpt++)
		{
			final String nameFunction = (String) BasicConstants.FUNCTIONS[cpt * 4 + 0];
			final jFunctions jFunc = new jFunctions(
				nameFunction,
				((Integer) BasicConstants.FUNCTIONS[cpt * 4 + 1]).intValue(),
				((Integer) BasicConstants.FUNCTIONS[cpt * 4 + 2]).intValue(),
				((Integer) BasicConstants.FUNCTIONS[cpt * 4 + 3]).intValue(),
				cpt);
			
			this.listFunctionsBasic.put(nameFunction, jFunc);
		}
	}

	/**
	 * Create the list of the Basic jFunctions
	 * They use their own grammar; so they won't be a syntaxic verification
	 */
	private void loadSemiFunctions()
	{
		for(int cpt = 0; cpt < BasicConstants.SEMI_FUNCTIONS.length / 5; cpt++)
		{
			final String nameFunction = (String) BasicConstants.SEMI_FUNCTIONS[cpt * 5 + 0];
			final jFunctions jFunc = new jFunctions(
				nameFunction,
				((Integer) BasicConstants.SEMI_FUNCTIONS[cpt * 5 + 1]).intValue(),
				((Integer) BasicConstants.SEMI_FUNCTIONS[cpt * 5 + 2]).intValue(),
				((Integer) BasicConstants.SEMI_FUNCTIONS[cpt * 5 + 3]).intValue(),
				(String) BasicConstants.SEMI_FUNCTIONS[cpt * 5 + 4],
				cpt);

			this.listSemiFunctions.put(nameFunction, jFunc);
		}
	}

	/**
	 * Create the list of the Jbase Basic jFunctions
	 * They use their own grammar; so they won't be a syntaxic verification
	 */
	private void loadBasicJBASEFunctions()
	{
	    for(int cpt = 0; cpt < BasicConstants.JBASE_FUNCTIONS.length / 4; cpt++)
		{
			final String nameFunction = (String) BasicConstants.JBASE_FUNCTIONS[cpt * 4 + 0];
			final jFunctions jFunc = new jFunctions(
				nameFunction,
				((Integer) BasicConstants.JBASE_FUNCTIONS[cpt * 4 + 1]).intValue(),
				((Integer) BasicConstants.JBASE_FUNCTIONS[cpt * 4 + 2]).intValue(),
				((Integer) BasicConstants.JBASE_FUNCTIONS[cpt * 4 + 3]).intValue(),
				cpt);
			
			this.listFunctionsBasicJBase.put(nameFunction, jFunc);
		}
	}

	public void traceFatal(final String msg)
	{
		this.withFatal = true;
		this.listProblem.addProblem(msg, 4);
		logger.error(msg);
		return;
	}

	public void traceFatal(final String msg, final String fileName)
	{
		this.withFatal = true;
		this.listProblem.addProblem(fileName, msg, 4);
		logger.error("File " + fileName + ", " + msg);
	}

	public void traceFatal(final String msg, final String fileName, final int line, final int column)
	{
		this.withFatal = true;
		this.listProblem.addProblem(fileName, msg, line, column, 4);
		logger.error("File " + fileName + ", line " + line + ":" + column);
		logger.error("\t" + msg);
	}

	public void traceFatal(final String msg, final BasicAST ast)
	{
		this.withFatal = true;
		this.listProblem.addProblem(ast.getFile(), msg, ast.getLine(), ast.getColumn(), 4);
		logger.error("File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn());
		logger.error("\t" + msg);
	}
	
	
	/**
	 * Adds the error listener for the java compiler.
	 */
	public void addErrorListener( final IJavaCompilerErrorListener listener ) {
		this._listeners.add(listener);
	}
	 	
	/**
	 * Notify the java compiler via listener that there is an Error
	 * @param msg
	 * @param lineNumber
	 */
	private void raiseError(final String msg, final int lineNumber) {
		if((msg != null) && (msg.length() > 0))
			for( final IJavaCompilerErrorListener listener : this._listeners )
				listener.errorOccured(msg, this.basicFile, lineNumber );
	}

	public void traceError(final String msg)
	{
		this.withError = true;
		this.listProblem.addProblem(msg, 3);
		logger.error(msg);
		// Notify the IDE here
		raiseError(msg, 1);
		this.generalStatus = 2;
	}

	public void traceError(final String msg, final String fileName)
	{
		if ((msg != null) && (!msg.equals("")))
		{
		    this.listProblem.addProblem(fileName, msg, 3);
		}

		this.withError = true;
		
		if((msg != null) && (msg.length() > 0))
			// Notify the IDE here
			raiseError(fileName + ", " + msg, 1);

		this.generalStatus = 2;
	}

	public void traceError(final String msg, final String fileName, final int line, final int column)
	{
		this.withError = true;
		this.listProblem.addProblem(fileName, msg, line, column, 3);
		logger.error("File " + fileName + ", line " + line + ":" + column);
		logger.error("\t" + msg);
		
		if((msg != null) && (msg.length() > 0))
			// Notify the IDE here
			raiseError(fileName + ", " + msg, line);

		this.generalStatus = 2;
	}

	public void traceError(final String msg, final BasicAST ast)
	{
		this.withError = true;
		this.listProblem.addProblem(ast.getFile(), msg, ast.getLine(), ast.getColumn(), 3);
		logger.error("File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn());
		logger.error("\t" + msg);
		
		if((msg != null) && (msg.length() > 0))
			// Notify the IDE here
			raiseError(ast.getFile() + ", " + msg, ast.getLine());

		this.generalStatus = 2;
	}

	public void traceWarning(final String msg)
	{
		this.withWarning = true;
		this.listProblem.addProblem(msg, 2);
		logger.warn(msg);
		if(this.generalStatus == 0) this.generalStatus = 1;
	}

	public void traceWarning(final String msg, final String fileName)
	{
		this.withWarning = true;
		this.listProblem.addProblem(fileName, msg, 2);
		logger.warn("File " + fileName + ", " + msg);
		if(this.generalStatus == 0) this.generalStatus = 1;	
	}

	public void traceWarning(final String msg, final String fileName, final int line, final int column)
	{
		this.withWarning = true;
		this.listProblem.addProblem(fileName, msg, line, column, 2);
		logger.warn("File " + fileName + ", line " + line + ":" + column);
		logger.warn("\t" + msg);
		if(this.generalStatus == 0) this.generalStatus = 1;	
	}

	public void traceWarning(final String msg, final BasicAST ast)
	{
		this.withWarning = true;
		this.listProblem.addProblem(ast.getFile(), msg, ast.getLine(), ast.getColumn(), 2);
		logger.warn("File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn());
		logger.warn("\t" + msg);
		if(this.generalStatus == 0) this.generalStatus = 1;	
	}

	public void traceInfo(final String msg)
	{
		this.listProblem.addProblem(msg, 1);
		logger.info(msg);
	}

	public void traceInfo(final String msg, final String fileName)
	{
		this.listProblem.addProblem(fileName, msg, 1);
		logger.info("File " + fileName + ", " + msg);	
	}

	public void traceInfo(final String msg, final String fileName, final int line, final int column)
	{
		this.listProblem.addProblem(fileName, msg, line, column, 1);
		logger.info("File " + fileName + ", line " + line + ":" + column);
		logger.info("\t" + msg);
	}

	public void traceInfo(final String msg, final BasicAST ast)
	{
		this.listProblem.addProblem(ast.getFile(), msg, ast.getLine(), ast.getColumn(), 1);
		logger.info("File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn());
		logger.info("\t" + msg);
	}

	public void traceDebug(final String msg)
	{
		this.listProblem.addProblem("File n/a", msg, 0, 0, 0);
		logger.debug(msg);
	}

	public void traceDebug(final String msg, final String fileName, final int line, final int column)
	{
		this.listProblem.addProblem(fileName, msg, line, column, 0);
		logger.debug("File " + fileName + ", line " + line + ":" + column);
		logger.debug("\t" + msg);
	}

	public void traceDebug(final String msg, final BasicAST ast)
	{
		this.listProblem.addProblem(ast.getFile(), msg, ast.getLine(), ast.getColumn(), 0);
		logger.debug("File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn());
		logger.debug("\t" + msg);
	}
	
	public void traceDebugDeveloper (final boolean isTw , final String msg) {
		
		if(loggerDeveloper.isDebugEnabled()) {
			if(isTw) loggerDeveloper.debug("TW:: " + msg);
			else loggerDeveloper.debug("PARSER:: " + msg);
		}
	}
	
	public void traceDebugDeveloper (final boolean isTw , final String msg , final BasicAST ast) {
		
		if(loggerDeveloper.isDebugEnabled()) {
			if(isTw && ast != null) loggerDeveloper.debug("TW:: File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn() + " msg: " + msg);
			else if(isTw) loggerDeveloper.debug("TW::  msg: " + msg);
			else if(!isTw && ast != null) loggerDeveloper.debug("PARSER:: File " + ast.getFile() + ", line " + ast.getLine() + ":" + ast.getColumn() + " msg: " + msg);
			else loggerDeveloper.debug("PARSER::  msg: " + msg);
		}
	}
	
	public void traceDebugDeveloper (final boolean isTw , final String msg, final ExprType type) {
		
		if(loggerDeveloper.isDebugEnabled()) {
			if(isTw && msg != null) loggerDeveloper.debug("TW:: type:"+type.getType()+" " + msg + " " + type.toString());
			else if(isTw) loggerDeveloper.debug("TW:: type:"+type.getType()+" " + type.toString());
			else if(!isTw && msg != null) loggerDeveloper.debug("PARSER:: type:"+type.getType()+" " + msg + " " + type.toString());
			else loggerDeveloper.debug("PARSER:: type:"+type.getType()+" " + type.toString());
		}
	}
	
	/**
	 * Return the fatal problems and errors in the EB compile format
	 * @return the formatted problems
	 */
	public String getErrorForEbCompile()
	{
		String fatals = "";
		String errors = "";

		ProblemData problemData;
		for (int i = 0; i < this.listProblem.size(); i++)
		{
		    problemData = this.listProblem.get(i);
		    StringBuffer description = new StringBuffer(problemData.description);
		    description = replaceString(description, "\r\n", "");
		    switch (problemData.type)
		    {
				case 3:		// ERROR
					errors += "<standard><msg>" + description + "</msg><line>" + problemData.line + "</line></standard>";
					break;
				case 4:	// FATAL
					fatals += "<standard><msg>" + description + "</msg><line>" + problemData.line + "</line></standard>";
					break;
		    }
		}
		return fatals + errors;
	}

	public String getErrorForFakeCompile()
	{
		String fatals = "";
		String errors = "";

		ProblemData problemData;
		for (int i = 0; i < this.listProblem.size(); i++)
		{
		    problemData = this.listProblem.get(i);
		    String description = problemData.description;

		    // Line breaks, backslashes and double quotes are escaped, so the description can sit
		    // inside a generated Java string literal.
		    description = Util.replaceAll(description,new String[]{"\r\n", "\r", "\n","\\","\""}, new String[]{" "," "," ","\\\\","'"});

		    switch (problemData.type)
		    {
				case 3:		// ERROR
					errors += "       System.err.println(\"Line :" + problemData.line + " -> " + description + "\");\r\n";
					break;
				case 4:	// FATAL
					fatals += "       System.err.println(\"Line :" + problemData.line + " -> " + description + "\");\r\n";
					break;
		    }
		}
		return fatals + errors;    
	}
	
	/**
	 * Replace the occurrences of s1 by s2 in the buffer
	 * @param buffer the text
	 * @param s1 the text to replace
	 * @param s2 the replacement
	 * @return the modified buffer
	 */
	private StringBuffer replaceString(StringBuffer buffer, final String s1, final String s2)
	{
		int index;
		index = 0;
		do
		{
			index = buffer.toString().indexOf(s1, index);
			if (!s2.equals(""))
			{
				if (index > 0)
				{
					// When the replacement is shorter, the first s2.length() characters are
					// overwritten and the rest of s1 is deleted; when it is longer, s1 is
					// overwritten with the head of s2 and the tail of s2 is inserted after it.
					if (s1.length() > s2.length())
					{
						buffer.replace(index, index + s2.length(), s2);
						buffer.delete(index + s2.length(), index + s1.length());
						index = index + s2.length();
					}
					else
					{
						buffer.replace(index, index + s1.length(), s2.substring(0, s1.length()));
						buffer.insert(index + s1.length(), s2.substring(s1.length()));
						index = index + s2.length();
					}
				}
			}
			else
			{
				if (index > 0)
				{
					buffer.delete(index, index + s1.length());
				}
			}
		}
		while (index > 0);
		return buffer;
	}

	public int getBasicCompilerError()
	{
		return basicCompilerError;
	}
	/**
	 * Return the basicFile
	 * @return the basicFile
	 */
	
	public BasicFile getBasicFile()
	{
		return this.basicFile;
	}
	
	/**
	 * Return the name of the java name 
	 * @return the fileNameJava
	 */
	public String getFileNameJava()
	{
		return this.fileNameJava;
	}
	
	/**
	 * Return the status compilation
	 * @return the statusParser
	 */
	public int getStatusParser()
	{
		return this.statusParser;
	}
	
	/**
	 * Return the static translation
	 * @return the statusTranslate
	 */
	public int getStatusTranslate()
	{
		return this.statusTranslate;
	}

	public boolean getReplacementInfo()
	{
		return false;
	}

	public void switchRealtoVar()
	{
		this.listVariable.switchRealtoVar();
	}

	public void switchVarToConstants()
	{
		this.listVariable.switchVarToConstants(this, usingDefinitionTable);
	}

	/**
	 * Only one package may be declared. The "m$." prefix is removed, and both the package and
	 * "self" are registered as usings.
	 */
	public void setPackageBasic(String packageName) throws TokenStreamException {
		if(this.rawPackageBasic != null && this.rawPackageBasic.length() > 0) throw new TokenStreamException("Duplicate package definition.");
		this.rawPackageBasic = packageName;
		if(packageName.startsWith("m$.")) packageName = packageName.substring(3); //strip the m$. prefix
		this.packageBasic = packageName;
		addUsingDef(packageName);
		addUsingDef("self");
	}
	/**
	 * Return the package basic
	 * @return the packageBasic
	 */
	public String getPackageBasic()
	{
	
		return this.packageBasic;
	}
	/**
	 * Return the raw package basic
	 * @return the rawPackageBasic
	 */
	public String getRawPackageBasic()
	{
	
		return this.rawPackageBasic;
	}

	
	public void setPackageJava(final String aName){
		this.packageJava = aName;
	}
	public void setTypeDependencies(final Set<String> aDeps){
		this.typeDependencies.addAll(aDeps);
	}
	public HashSet<String> getTypeDependencies(){
		if(this.componentParserResult != null){
			return this.componentParserResult.getDslp().getTypeDependencies();
		}else
			return this.typeDependencies;
	}
	
	/**
	 * In case of TENANT, returns the class extended (which won't be the tenant gen class but just the caller)
	 * @return
	 */
	public String getPackageJava(){
		// A tenant caller uses the global package, while other tenant classes use the tenant
		// package.
		if(isTenant) {
			if(isTenantCaller)
				return StaticContext.getInstance().packageJava;
			else
				return this.packageJavaForTenant;
		} else
			return this.packageJava;
	}


	public void addImportBasic(final String name){
		if(this.importPackageBasicTable == null) {
			this.importPackageBasicTable = new Hashtable<String, String>();
			this.importPackageBasicTable.put(StaticContext.getInstance().packageJava, StaticContext.getInstance().packageJava);
		}
		// Hashtable.contains checks values; this works only because each key is stored with itself
		// as its value.
		if(!this.importPackageBasicTable.contains(name)) this.importPackageBasicTable.put(name, name);
	}
	/**
	 * add the package basic
	 * @param name of the package
	 */
	public void addUsingDef(String name)
	{
		if(name == null || name.equals("null")) return;
		if(name.startsWith("m$.")) name = name.substring(3); //strip the m$. prefix
		if(!this.usingDefinitionTable.contains(name)){ 
			this.usingDefinitionTable.add(name);
			HashMap<String, ComponentMethodDefinition> m = null;
			if("self".equals(name))
			{
				if(packageBasic != null)
					m = getComponentT24Signatures(packageBasic);
			}
			else
			{
				m = getComponentT24Signatures(name);
			}
			if(m != null) {
				for(ComponentMethodDefinition d : m.values()) {
					List<ComponentMethodDefinition> l = new ArrayList<ComponentMethodDefinition>();
					l.add(d);
					if(d.getOverrides() != null)
						l.addAll(d.getOverrides());
					for(ComponentMethodDefinition e : l) {
						if(e.getDeprecation() != null){
							DeprecatedToken tok = null;
							if(e.getDeprecation().equals(Features.Deprecation.ERROR)){
								tok = new DeprecatedToken(name + "." + e.getSignatureNoParam(), DeprecatedToken.LEVEL.ERROR, e.getDeprecation().getMessage(), e.getNbArgs());
							}else{
								tok = new DeprecatedToken(name + "." + e.getSignatureNoParam(), DeprecatedToken.LEVEL.WARNING, e.getDeprecation().getMessage(), e.getNbArgs());
							
							}
							this.deprecatedMethods.addToken(tok);
						}
					}
				}
			}
		}  
	}

	public void addUsingUsage(final String name, final int line, final int col) {
	
		final ComponentData data = this.listComponent.createComponent(name);
		data.add(new WhereData(progName, line, col, ""));
		
		
	}

	public void updateComponentUsage() {

		if(this.usingDefinitionTable.size() == 0 ) return;

		String key = null;
		final Hashtable<String, FunctionData> table = listFunctionUser.getFunctionTable();
		final Set<String> keys = table.keySet();
		FunctionData d = null;
		Iterator<String> it = null;
		Iterator<String> it2 =null;
		ComponentData c = null;
		String s = null;
		String s1 = null;

		it = keys.iterator();
		while(it.hasNext()){
			it2 = this.usingDefinitionTable.iterator();
			key = it.next();
			
			while(it2.hasNext()) {
				s = it2.next();
				// Adding a '.' on both sides makes a using match only whole segments, so "AB" does
				// not match the key "ABC.X".
				if((key + ".").startsWith(s + ".")) {
					d = table.get(key);
					s1 = s;
					if("self".equals(s1))
					   s1=this.packageBasic;
					c = this.listComponent.createComponent(s1);
					for(WhereData data : d) {
						c.add(data);
					}

				}
			}
		}
	}

	/**
	 * Pick up the list of using
	 * @return the usingDefinitionTable
	 */
	public HashSet<String> getUsings()
	{
	
		return this.usingDefinitionTable;
	}

	/**
	 * The list of dependencies of this file. This consists to both the list of using's which were declared B]by the invoking class and 
	 * the list of implcit subroutine dependencies -i.e. the packages of the subroutines called from this file.
	 */
	public HashSet<String> getDependencies() {
		
		// This returns the live usings set, so the subroutine packages added below also become
		// usings.
		final HashSet<String> dependencies = getUsings();
		
		final HashMap<String, String> subroutineMap = Analyser.hmSubroutinesComponents;
		if (subroutineMap==null) {
			return dependencies;
		}
		
		if ((listCall==null) || (listCall.getCallTable()==null)) {
			return dependencies;
		}
		
		final Set<String> callsMade = listCall.getCallTable().keySet();
		
		for (String subName : callsMade) {

					
			final String componentPckge = subroutineMap.get(subName);
			if(componentPckge!=null && dependencies.add(componentPckge)) 
			{
				
			}
		}
		
		return dependencies;
	}
	
	public HashMap<String, List<String>> getXRef() {
		
		final HashMap<String, List<String>> res = new HashMap<String, List<String>>();
		
		if(this.basicFile == null) return res;
		
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(this.basicFile.getInputStream()));
			
			String line = null;
			int nbr = 0;
			
			String key = null;
			int pos = -1;
			int lastPos = -1, nextPos = -1;
			
			// Finds each using that appears after the start of a non-comment line, together with
			// the dotted identifier that follows it. Each such reference is keyed by its full text
			// and mapped to "file:line". A reference that runs to the end of the line is not
			// recorded.
			while((line = r.readLine()) != null) {
				nbr++;
				if(isCommentLine(line)) continue;
				for(String using : this.getUsings()) {
					if(using.equals("self") || using.equals(this.getPackageBasic())) continue;
					pos = line.indexOf(using);
					
					nextPos = lastPos = pos;
					while(pos > 0) {
						nextPos = pos + using.length();
						while(nextPos < line.length()) {
							if(line.charAt(nextPos) == '.' || Character.isJavaIdentifierPart(line.charAt(nextPos))) {
								nextPos++;
							} else {
								//we found the end
								key = line.substring(lastPos, nextPos);
								List<String> comps = res.get(key);
								if(comps == null) {
									comps = new ArrayList<String>();
									res.put(key,comps);
								}
								comps.add(basicFile.getName() +":" + nbr);
								break;
							}
						}
						pos = line.indexOf(using,nextPos);
						nextPos = lastPos = pos;
					}
				}
				
			}
			
		} catch (Exception e) {
			logger.error("Error in Analyser : ", e);
		} finally {
			if(r != null) try { r.close(); } catch(IOException ex) {}
		}		
		
		return res;
	}

	/**
	 * A line is a comment when its first non-space character is '*' or '!'. Tabs do not count as
	 * spaces here.
	 */
	private boolean isCommentLine (final String line) {
		
		for(int i = 0; i < line.length(); i++) {
			if(line.charAt(i) == ' ') continue;

			return (line.charAt(i) == '*') || (line.charAt(i) == '!');
		}
		return false;
		
	}
	
	/**
	 * Static list of subroutines to their component package.
	 */
	private static HashMap<String, String> hmSubroutinesComponents = null;
	
	public static void setStaticRoutineDependencies(final HashMap<String, String> hmSubroutinesComponentsLocal){
		
		Analyser.hmSubroutinesComponents = hmSubroutinesComponentsLocal;
	}
	
	/**
	 * Given the name of a subroutine, this will find out which component it derives from.
	 * @param subName
	 * @return component for subName
	 */
	public static String getComponentForSubroutine (final String subName) {
		
		if (hmSubroutinesComponents==null) {
			return null;
		}

		return hmSubroutinesComponents.get(subName);
	}
	
	/**
	 * Return the list of import basic
	 * @return list coma ajour ;
	 */
	public String getImportBasic()
	{
		String result;

		result = "";
		final Set<String> set = this.importPackageBasicTable.keySet();
		for (final String str : set)
		{
		    result = result + ";" + str;
		}
		if (set.size() > 0)
		{
		    result = result.substring(1);
		}
		return result;
	}
	
	public enum ValidationItemType {
		CALL,
		IOCALL,
		INSERT,
		COMMON,
		EQUATE
	}
	
	public class ComponentIncorporationItem implements Comparable<ComponentIncorporationItem>, Cloneable {

		public final String file;
		public final String oldText;
		public final String newText;
		public final int line;	
		public final int col;
		public final String message;
		public final boolean showAsError;
		public final ValidationItemType type;
		public final Scope scope;
		
		ComponentIncorporationItem(final Scope scope, final String file, final String oldText, final String newText, final int line, final int col, final String message, final ValidationItemType type, final boolean showAsError) {
			this.file = file;
			this.oldText = oldText;
			this.newText = newText;
			this.line = line;
			this.col = col;
			this.message = message;
			this.type = type;
			this.showAsError = showAsError;
			this.scope = scope;
		}
		
		@Override
		public int compareTo(final ComponentIncorporationItem o) {
			if (line < o.line) {
				return -1;
			} else if (line > o.line) {
				return 1;
			} else if (col < o.col) {
				return -1;
			} else if (col > o.col) {
				return 1;
			} else if (oldText.length() < o.oldText.length()) {
				return -1;
			} else if (oldText.length() > o.oldText.length()) {
				return 1;
			}
			return 0;
		}
		
		/* 
		 * Overriding equals only allows to use identity operator to check for collision, intersection and containment rules. 
		 *  
		 */
		@Override
		public boolean equals(final Object obj) {
			if(obj instanceof ComponentIncorporationItem) {
				return compareTo((ComponentIncorporationItem) obj) == 0;
			}
			return false;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
	}

	class ComponentValidationItem {
		final ValidationItemType type;
		final String name;
		final BasicAST ast;
		String additionalInfo = null;
		
		ComponentValidationItem(final ValidationItemType type, final String name, final BasicAST ast) {
			this.type = type;
			this.name = name;
			this.ast = ast;
		}
		
		/* 
		 * Overriding equals only allows to use identity operator to check for collision, intersection and containment rules. 
		 *  
		 */
		@Override
		public boolean equals(final Object obj) {
			if(obj instanceof ComponentValidationItem) {
				final ComponentValidationItem item = (ComponentValidationItem)obj;
				if(item.ast.getLine() != this.ast.getLine()) return false;
				if(item.ast.getColumn() != this.ast.getColumn()) return false;
				
				if(item.name.equals(this.name)) return true;
			}
			return false;
		}

		
	}
	
	/**
	 * Allow strict and non-strict mode to be accepted. In non-mode, 
	 * name/variable reuse is allowed 
	 * @param strictModeLocal
	 */
	protected final void setStrictMode (final boolean strictModeLocal) {
		
		this.strictMode = strictModeLocal;
	}
	
	Token lastRaised = null;
	/**
	 * Each deprecated keyword token is reported only once, even when it is visited again right
	 * away.
	 */
	public void visit(final Token token) {
		
		if(token ==  lastRaised) return;
		
		DeprecatedToken tok = deprecatedKeywords.get(token.getText());
		if(tok != null){
			lastRaised = token;
			String msg = token.getText() + " Deprecated. ";
			
			if(tok.getReplacement() != null && tok.getReplacement().length() > 0) {
				msg = msg + "Use '" + tok.getReplacement() + "' instead.";
			}
			
			if(tok.getLevel() == DeprecatedToken.LEVEL.WARNING)
				traceWarning(msg, this.basicFile.getName(), token.getLine(), token.getColumn());
			else
				traceError(msg, this.basicFile.getName(), token.getLine(), token.getColumn());
		}
	}
	
	public void checkForDeprecation(final String tok, final int nbParams, final int line, final int col) {
			DeprecatedToken t = deprecatedMethods.get(tok);
			if(t != null) {
				// A deprecated method is reported only when the argument count matches. Warnings
				// become errors when temn.tafj.compiler.fail.deprecated is set.
				if(t.getNbParams() == nbParams) {
					String msg = tok + " Deprecated. ";
					if(t.getReplacement() != null && t.getReplacement().length() > 0) {
						msg = msg + " : '"  + t.getReplacement() + "'.";
					}
				
					if(t.getLevel() == DeprecatedToken.LEVEL.WARNING && ! failCompilationOnDeprecatedArtifacts)
						traceWarning(msg, this.basicFile.getName(), line, col);
					else
						traceError(msg, this.basicFile.getName(), line, col);
				}
			}
	}
	
    public class Parameter {
		private final String name;
		private final boolean isArray;
		
		public Parameter(final String name, final boolean isArray) {
			this.name = name;
			this.isArray = isArray;
		}

		public boolean isArray() {
			return isArray;
		}
		
		public String getName() {
			return name;
		}
		
		public String toString() {
			return name;
		}
		
		/* 
		 * Overriding equals only allows to use identity operator to check for collision, intersection and containment rules. 
		 *  
		 */
		@Override
		public boolean equals(final Object obj) {
			if(obj instanceof String) {
				return this.name.equals(obj);
			} else if(obj instanceof Parameter) {
				return this.name.equals(((Parameter)obj).name);
			}
			return false;
		}
	}



	public boolean isInCatchMode() {
		return this.isInCatchMode;
	}


	public void setTenant(final boolean pIsTenant) {
		isTenant = pIsTenant;		
	}

	public boolean isTenant() {
		return isTenant;
	}
	
	public boolean isTenantCaller() {
		return isTenantCaller;
	}

	public void setTenantCaller(final boolean pIsTenantCaller) {
		this.isTenantCaller = pIsTenantCaller;
	}


	public String getPackageJavaForTenant() {
		
		return packageJavaForTenant;
		
	}
	public void SetPackageJavaForTenant(final String packageJavaForTenant) {
		this.packageJavaForTenant = packageJavaForTenant;
	}
	
	/**
	  * DAS files must contain a common decalaration whereas use of this common array is assumed to be an array operation
	  * @throws SemanticException
	  */
	public void DasCommonVarCheck() throws SemanticException
	{
	    final String file = this.basicFile.getName().trim();
	    if(file.startsWith("DAS."))
	    {
	        Vector<String> insert = new Vector<String>();
	        for(InsertData i : this.listInsert) {
				insert.add(i.getNameInsert());
				
			}
	        // DAS programs that insert I_DAS must DIM both DAS$CACHE and DAS$NOTES.
	        if(insert.contains("I_DAS"))
	        {
			    if(!(this.commonVarsDefined.contains("DAS$CACHE") && this.commonVarsDefined.contains("DAS$NOTES")))
			    {
				    String error = "Variables DAS$CACHE/DAS$NOTES was assumed to be a DIMensioned array but no DIM statement was found";
					throw new SemanticException(error, file, 0, 0);			    
			    }
	        }
	    }
	}
	

	public Token get_lastToken() {
		
		return this._lastToken;
	}
	public void set_lastToken(final Token pLast) {
		this._lastToken = pLast;
	}
	
	/** token types accepted as last token */
	private static int[] lastTokens = {58, 62, 66, 90};
	/**
	 * Test cases are exempt. For other programs, the last token must have one of the accepted
	 * types, otherwise a SemanticException is raised at that token.
	 */
	public void analyseLastToken() throws SemanticException {
		
		BitSet set = new BitSet();
		for(int i = 0; i < lastTokens.length; i++) {
			set.add(lastTokens[i]);
		}
		if(!this.progName.startsWith("testcase.")) {
			if(_lastToken != null && !set.member(this._lastToken.getType())){
				throw new SemanticException("(offset 1)  near RESERVED WORD :" + this._lastToken.getText(),this._lastToken.getFilename(), this._lastToken.getLine(), this._lastToken.getColumn());
			}
		}
	}
}
