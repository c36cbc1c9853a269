package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.component.parser.Interface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is in charge of converting AST to Application component description using Common definition
 * Application component are only used to generate native code during the preprocessing step OR
 * invoke directly using full native code (All subroutines generated) in development mode
 */
public class ComponentTreeWalker extends TreeParser implements
		ComponentTreeWalkerTokenTypes
{
	private final static Logger logger = LoggerFactory
			.getLogger("COMPILER-COMPONENT");

	AST programAST;
	
	Analyser analyser;
	
	String programName = null;
	
	String packageName = null;
	
	String fileNameComponent = null;
	
	int indentation=0;
	
	boolean lineNumer = false;
	
	/** Flag used for generating TAFC compatible code : Used to automatically generate all routines */
	boolean tafcMode = false;
	
	/** Name of the component being processed */
	String componentName = null;
	
	/** Define the root directory to generate stuff in TAFC mode */
	File tafcDir = null;
	
	/** Define the actual directory the TAFC routines are generated in */
	File componentDir = null;
	
	/** Define if do we create or not the sub directory for the component - based on the name of the scope file (*) */
	boolean bNoSubDir = false;
	
	public StringBuffer sbCourant= new StringBuffer(1024);
	
	HashMap<String, ComponentMethodDefinition> componentDefs = new HashMap<String, ComponentMethodDefinition>();
	ArrayList<String> tableFields = new ArrayList<String>();
	/** Name of the table whose fields are being walked */
	String tableName = null;
	/** Lookup entries of the methods declared so far, for the getJBCName routine in TAFC mode */
	private StringBuffer jBCNameCases = new StringBuffer();
	
	/** Return the description of the components as read in source file */
	public HashMap<String, ComponentMethodDefinition> getComponentDefs()
	{
		return componentDefs;
	}
	
	
	/**
	 * Initialise the module to convert.
	 */
	public void init(Analyser analyser, String fileNameComponent, String taffcFolder)
	{
		this.analyser = analyser;
		this.fileNameComponent = fileNameComponent;
		this.packageName = StaticContext.getInstance().packageJava;
		
		// Check for using TAFC compatibility : define the right location 
		if (taffcFolder != null)
		{
			File tafcDir;
			bNoSubDir = taffcFolder.endsWith("*");
			if (bNoSubDir)
			{
				tafcDir = new File(taffcFolder.substring(0, taffcFolder.length() - 1));
				tafcDir.mkdirs();
			}
			else
			{
				tafcDir = new File(taffcFolder);
			}
			
			// Flag tafcDir as the TAFC Compatible folder to generate code to
			this.tafcMode = true;
			this.tafcDir = tafcDir;
		}
	}
	
	/** Return component Name */
	public String getComponentName()
	{
		return componentName;
	}

	public void reportError(RecognitionException ex)
	{
		System.out.println("");
		logger.info("File " + ex.getFilename() + ", Line" + ex.line
				+ ":" + ex.column + ", " + ex.getMessage());
		super.reportError(ex);
	}
	
	private void trace(String s, int line)
	{
		logger.debug(programName + ":" + line + ":" + s);
	}	
	
	private void trace(int line, int lines)
	{
		logger.info(programName + " : " + lines + " : line :" + line);
	}
	
	/** Increase the indentation by 4 spaces
	 * @see #println
	 * @see #printComment
	 */
	private void indent()
	{
		indentation += 4;
	}
	
	/** Decrease the indentation by 4 spaces
	 * @see #indent
	 */
	private void unindent()
	{
		indentation -= 4;
	}
	
	/** Output text with indentation
	 */
	private void println(String s)
	{
		// Indentation of code
		for (int i=0; i<indentation; i++)
			sbCourant.append(' ');
			
		// Add text line
		sbCourant.append(s);
	
		// Add EOL
		sbCourant.append("\r\n");
		
		System.out.print(sbCourant);

	}
	
	/**
	 * Return the common preambule to generate in TAFC compatibility mode
	 * 
	 * @param filename component name to refer in comments
	 */
	private String getTAFCHeader(String filename)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("* *****************************************************************************\r\n");
		sb.append("*\r\n");
		sb.append("* THIS FILE HAS BEEN AUTO-GENERATED WHILE COMPILING " + filename + ".component\r\n");
		sb.append("*\r\n");
		sb.append("* PLEASE DO NOT EDIT\r\n");
		sb.append("*\r\n");
		sb.append("* Creation Date : " + (new SimpleDateFormat()).format(new Date()) + "\r\n");
		sb.append("*\r\n");
		sb.append("* ****************************************************************************\r\n");
		
		return sb.toString();
	}
	
	/**
	 * Return the line prefix followed by one space per indentation level
	 * 
	 * @see #indent
	 * @see #unindent
	 */
	private String retIndentation()
	{
		String strIndentation = "/*   |   */";
		int indent = indentation;
		
		for (int i=0; i<indent; i++)
			strIndentation+=" ";
			
		return (strIndentation);
	}
	
	/**
	 * Append complete text line to the current buffer, replacing the end of the last line
	 */
	private void printComment(String s)
	{
		// Remove last 13 characters
		sbCourant.delete(sbCourant.length() - 13, sbCourant.length());
		
		// Add text line
		sbCourant.append(s);
	
		// Add EOL
		sbCourant.append("\r\n"); 
		
		lineNumer=false;
	}
	
	/**
	 * Append a line within statement to current buffer
	 */
	private void printCommentInStatement(String s)
	{
		// Add text line
		sbCourant.append(s);
	
		// Add EOL
		sbCourant.append("\r\n"); 
		
		lineNumer=false;
	}
	
	/**
	 * Write datafile to disk 
	 */
	private void writeFile(String fileName, String content)
	{
		File file = null;
		BufferedWriter fdOut = null;
			
		file = new File(this.componentDir, fileName);
			
		try
		{
			// Open it
			fdOut = new BufferedWriter(new FileWriter(file));
			fdOut.write(content);
			fdOut.flush();
		}
		catch (Exception ex)
		{
			logger.error("Error writing: " + fileName, ex);
		}
		finally
		{
			try
			{
				if (fdOut != null) fdOut.close();
			} catch (Exception ex) {}
		}
	}
	
	public ComponentTreeWalker() {
		tokenNames = _tokenNames;
	}

	public final String  program(AST _t) throws RecognitionException {
		
		AST program_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		String result = null; programAST = program_AST_in;
		
		
		try {      // for error handling
			result=componentdef(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  componentdef(AST _t) throws RecognitionException {
		String result;
		
		AST componentdef_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		result = null;
				
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case PACKAGE_DEF:
				{
					packageDefinition(_t);
					_t = _retTree;
					break;
				}
				case IMPORT:
				case LITERAL_component:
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
				_loop7:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==IMPORT)) {
						importDefinition(_t);
						_t = _retTree;
					}
					else {
						break _loop7;
					}
					
				} while (true);
			}
			result=componentdefstmts(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final void packageDefinition(AST _t) throws RecognitionException {
		
		AST packageDefinition_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		
		try {      // for error handling
			AST __t12 = _t;
			match(_t,PACKAGE_DEF);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t12;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void importDefinition(AST _t) throws RecognitionException {
		
		AST importDefinition_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		
		try {      // for error handling
			AST __t16 = _t;
			match(_t,IMPORT);
			_t = _t.getFirstChild();
			identifierStar(_t);
			_t = _retTree;
			_t = __t16;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final String  componentdefstmts(AST _t) throws RecognitionException {
		String result;
		
		AST componentdefstmts_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		
		String cmpStmts = null;
		String cmpStmtsTafc = null;
		result = null;
		
		
		try {      // for error handling
			AST __t14 = _t;
			match(_t,LITERAL_component);
			_t = _t.getFirstChild();
			n = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			
			// Store component name
			this.componentName = n.getText();
			jBCNameCases.setLength(0);
			
			// Open the right directory in case we are in TAFC mode : create it if required
			if (tafcDir != null)
			{
				if (!bNoSubDir)
				{
					componentDir = new File(tafcDir, componentName);
					componentDir.mkdirs();
				}
				else	// Otherwise set the right directory corresponding to defined root
				{
					componentDir = tafcDir;
				}
			}
			
			// Process implements clause
			implementsClause(_t);
			_t = _retTree;
			
			// Process meta clause
			metaclause(_t);
			_t = _retTree;
			
			// Parse statements
			cmpStmts=statements(_t);
			_t = _retTree;
			
			_t = __t14;
			_t = _t.getNextSibling();
			
			// Full component definition
			result = "COMPONENTDEF component." + n.getText() + "(\"" + fileNameComponent + "\")\r\n" + cmpStmts;

			// If in C compatibilty mode : generate the *.h file for the component
			if (this.tafcMode)
			{
				StringBuffer         sbC = new StringBuffer();
				String header;
				
				// Compute header PreambuleTAFC generated code
				header = getTAFCHeader(componentName);
				
				// Add common dummy header for all routines
				sbC.append(header + "the.arg = ''  ;* need to initialise to avoid warnings\r\n");
				sbC.append(cmpStmts);
				cmpStmtsTafc = sbC.toString();
				result = cmpStmtsTafc;
				
				// Actually write code to disk 
				writeFile(componentName + ".h", cmpStmtsTafc);
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final void identifier(AST _t) throws RecognitionException {
		
		AST identifier_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			match(_t,IDENT);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void identifierStar(AST _t) throws RecognitionException {
		
		AST identifierStar_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case IDENT:
				{
					match(_t,IDENT);
					_t = _t.getNextSibling();
					break;
				}
				case DOT:
				{
					AST __t19 = _t;
					match(_t,DOT);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case IDENT:
						{
							match(_t,IDENT);
							_t = _t.getNextSibling();
							break;
						}
						case STAR:
						{
							match(_t,STAR);
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw new NoViableAltException(_t);
						}
						}
					}
					_t = __t19;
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
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void implementsClause(AST _t) throws RecognitionException {
		
		AST implementsClause_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t22 = _t;
			match(_t,IMPLEMENTS_CLAUSE);
			_t = _t.getFirstChild();
			{
				_loop24:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==IDENT)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop24;
					}
					
				} while (true);
			}
			_t = __t22;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void metaclause(AST _t) throws RecognitionException {
		
		AST metaclause_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t20 = _t;
			match(_t,META_CLAUSE);
			_t = _t.getFirstChild();
			match(_t,NUM_DOUBLE);
			_t = _t.getNextSibling();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case NUM_DOUBLE:
				{
					match(_t,NUM_DOUBLE);
					_t = _t.getNextSibling();
					break;
				}
				case NUM_INT:
				{
					match(_t,NUM_INT);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t20;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final String  statements(AST _t) throws RecognitionException {
		String result;
		
		AST statements_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		result = new String("\r\n"); 
		String cstStmts = null;
		String methodStmt = null;
		String tableStmt = null;
		String prptyStmt = null;
		String interfaceStmt = null;
		
		try {      // for error handling
			AST __t27 = _t;
			match(_t,STMTS);
			_t = _t.getFirstChild();
			{
				int _cnt29=0;
				_loop29:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case CONST_STMT:
						{
							cstStmts=constantstmt(_t);
							_t = _retTree;
							break;
						}
						case METHOD_STMT:
						{
							methodStmt=methodstmt(_t);
							_t = _retTree;
							break;
						}
						case TABLE_STMT:
						{
							tableStmt=tablestmt(_t);
							_t = _retTree;
							break;
						}
						case PROPERTY_STMT:
						{
							prptyStmt=propertystmt(_t);
							_t = _retTree;
							break;
						}
						case INTERFACE_STMT:
						{
							interfaceStmt=interfacestmt(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw new NoViableAltException(_t);
						}
						}
						}
						
						// Add EOL to result
						if (cstStmts!=null) result+=cstStmts+"\r\n"; 
						if (methodStmt!=null) result+=methodStmt+"\r\n";
						if (tableStmt!=null) result+=tableStmt+"\r\n";
						if (prptyStmt!=null) result+=prptyStmt+"\r\n";
						if (interfaceStmt!=null) result+=interfaceStmt+"\r\n";
						
						interfaceStmt=null;
						tableStmt=null;
						methodStmt=null;
						cstStmts=null;
						prptyStmt=null;
					}
					else {
						if ( _cnt29>=1 ) { break _loop29; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt29++;
				} while (true);
			}
			_t = __t27;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  constantstmt(AST _t) throws RecognitionException {
		String result;
		
		AST constantstmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST a = null;
		AST b = null;
		AST c = null;
		AST d = null;
		
		result = null;							
		
		try {      // for error handling
			AST __t59 = _t;
			match(_t,CONST_STMT);
			_t = _t.getFirstChild();
			a = (_t == ASTNULL) ? null : (AST)_t;
			scopemodifiers(_t);
			_t = _retTree;
			b = (AST)_t;
			match(_t,LITERAL_constant);
			_t = _t.getNextSibling();
			c = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			match(_t,ASSIGN);
			_t = _t.getNextSibling();
			d = (_t == ASTNULL) ? null : (AST)_t;
			constant(_t);
			_t = _retTree;
			_t = __t59;
			_t = _t.getNextSibling();
			result = "EQU " + c.getText() + " TO " + d.getText();
			
			// Add Constant info to HashMap
			{
				String propertyName = c.getText();
				String methodDescription = "Constant: " + c.getText();
				
				ComponentMethodDefinition cConstant = new ComponentMethodDefinition(propertyName, methodDescription, a.getText(), b.getText(), true);
				componentDefs.put(propertyName, cConstant);
			}
			
			// If in C compatibilty mode : dynamically generating TAFC routines
			if (this.tafcMode)
			{
				StringBuffer         sbC = new StringBuffer();
				
				sbC.append("EQU " + componentName+ "." + c.getText() + " TO " + d.getText());
				result = (sbC.toString());
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  methodstmt(AST _t) throws RecognitionException {
		String result;
		
		AST methodstmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST a = null;
		AST b = null;
		AST c = null;
		String methodBlockDef = null;
		
		result = null; String[] infos = null;				
		
		try {      // for error handling
			AST __t35 = _t;
			match(_t,METHOD_STMT);
			_t = _t.getFirstChild();
			a = (_t == ASTNULL) ? null : (AST)_t;
			scopemodifiers(_t);
			_t = _retTree;
			b = (AST)_t;
			match(_t,LITERAL_method);
			_t = _t.getNextSibling();
			c = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case PARAMETERS:
				{
					infos=parameterDeclarationList(_t);
					_t = _retTree;
					break;
				}
				case METHODBLOCK:
				case LITERAL_implements:
				{
					infos = new String[] { "", "0", "" };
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
				case LITERAL_implements:
				{
					match(_t,LITERAL_implements);
					_t = _t.getNextSibling();
					match(_t,IDENT);
					_t = _t.getNextSibling();
					break;
				}
				case METHODBLOCK:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
			}
			methodBlockDef=methodBlock(_t);
			_t = _retTree;
			_t = __t35;
			_t = _t.getNextSibling();
			
			String propertyName  = c.getText() + " ( " +  infos[0] + ")";
			String description   = "Parameters :\r\n" + infos[0];
			
			String jBCName   = methodBlockDef;
			String parameters= infos[0];
			
			result = a.getText().toUpperCase() + "_ALIAS " + propertyName + " -> " + jBCName;
			ComponentMethodDefinition cMethod = new ComponentMethodDefinition(propertyName, description, a.getText(), b.getText(), true);
			// The method's definition also names its jBC routine (the compiler matches the routine with it)
			cMethod = new ComponentMethodDefinition(componentName, null, propertyName, description, cMethod.getScope(), jBCName, -1, cMethod.getType(), null);
			componentDefs.put(c.getText(), cMethod);
			
			// If in C compatibilty mode : dynamically generating TAFC routines
			if (this.tafcMode)
			{
				String fullpropertyName = componentName + "." + c.getText();
				
				result = infos[2] + "\r\n";
				result += "DEFFUN " + fullpropertyName + " ( " +  parameters + ")\r\n";
				
				// Add common dummy header for all routines
				StringBuffer         sbC = new StringBuffer();
				sbC.append(getTAFCHeader(componentName));
				sbC.append("FUNCTION " + fullpropertyName + " ( " +  parameters + ")\r\n");
				
				// Then add call to real routine having the same parameters
				sbC.append("CALL " + jBCName + " ( " +  parameters + ")\r\n");
				sbC.append("RETURN 1");
				
				// Save generated code
				writeFile(fullpropertyName + ".b", sbC.toString());
				
				// Routine mapping the method name to its jBC routine, number of arguments and scope
				sbC = new StringBuffer();
				
				String propertyName2 =  componentName + ".getJBCName";
				
				sbC.append(getTAFCHeader(componentName));
				sbC.append("SUBROUTINE " + propertyName2 + "(method, nbArgs, scope, jBCName)\r\n");
				sbC.append("jBCName = ''; nbArgs = '';scope = '';\r\n");
				jBCNameCases.append("IF method = '" + c.getText() + "' THEN\r\n"); 
				jBCNameCases.append("\tjBCName = '" + jBCName + "'\r\n"); 
				jBCNameCases.append("\tnbArgs = '" + infos[1] + "'\r\n");  
				jBCNameCases.append("\tscope = 'public'\r\n");             
				jBCNameCases.append("END\r\n");               
				sbC.append(jBCNameCases);
				sbC.append("RETURN");
				
				// Save generated code
				writeFile(propertyName2 + ".b", sbC.toString());
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  tablestmt(AST _t) throws RecognitionException {
		String result;
		
		AST tablestmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST a = null;
		AST b = null;
		AST c = null;
		
		result = null; String[] infos = null;								
		
		try {      // for error handling
			AST __t45 = _t;
			match(_t,TABLE_STMT);
			_t = _t.getFirstChild();
			a = (_t == ASTNULL) ? null : (AST)_t;
			scopemodifiers(_t);
			_t = _retTree;
			b = (AST)_t;
			match(_t,LITERAL_table);
			_t = _t.getNextSibling();
			c = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			tableName = c.getText();
			infos=tableBlockDeclarationList(_t);
			_t = _retTree;
			_t = __t45;
			_t = _t.getNextSibling();
			result = a.getText().toUpperCase() + "_TABLE " + c.getText() + " -> " + infos[0] + "\r\n" + infos[1];
			
			//write in the hash map all fields of a table t24
			for (String fieldPropertyName : tableFields)
			{
				String description = "Table: " + fieldPropertyName + "\r\n";
				ComponentMethodDefinition cMethod = new ComponentMethodDefinition(fieldPropertyName, description, a.getText(), b.getText(), true);
				componentDefs.put(fieldPropertyName, cMethod);
			}
            
			//write the method table
			String methodTableName = "table"+c.getText();
			String methodTableDefinition = "Table: " + infos[0] + "\r\n" + "\tSyntax: table" +c.getText()+"(RECID, Error)";
			ComponentMethodDefinition cMethodTable = new ComponentMethodDefinition(methodTableName, methodTableDefinition, a.getText(), b.getText(), true);
			componentDefs.put(methodTableName, cMethodTable);
			
			//clear the list tableFields
			tableFields.clear();
			
			// If in C compatibilty mode : dynamically generating TAFC routines
			if (this.tafcMode)
			{
				StringBuffer         sbC      = new StringBuffer();
				String functionDef = componentName + ".table" + c.getText();
				
				result = "DEFFUN " + functionDef + "(recId, Error)\r\n" + infos[1];
				
				// Compute header PreambuleTAFC generated code
				sbC.append(getTAFCHeader(componentName));
				sbC.append("FUNCTION " + functionDef + "(recId, Error)\r\n");
				sbC.append("retVal = ''; filePtr=''\r\n");
				sbC.append("CALL  OPF('F." + infos[0] + "', filePtr)\r\n");
				sbC.append("CALL  F.READ('F." + infos[0] + "', recId, retVal, filePtr, Error)\r\n");
				sbC.append("RETURN retVal");
				
				// Save generated code
				writeFile(functionDef + ".b", sbC.toString());
			}
			
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  propertystmt(AST _t) throws RecognitionException {
		String result;
		
		AST propertystmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST a = null;
		AST b1 = null;
		AST c = null;
		AST d = null;
		AST e = null;
		AST f = null;
		
		result = new String();
		
		try {      // for error handling
			AST __t53 = _t;
			match(_t,PROPERTY_STMT);
			_t = _t.getFirstChild();
			a = (_t == ASTNULL) ? null : (AST)_t;
			scopemodifiers(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_readonly:
				{
					b1 = _t==ASTNULL ? null :(AST)_t;
					match(_t,LITERAL_readonly);
					_t = _t.getNextSibling();
					break;
				}
				case IDENT:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
			}
			c = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			builtInType(_t);
			_t = _retTree;
			d = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			e = (AST)_t;
			match(_t,ARROW);
			_t = _t.getNextSibling();
			f = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			_t = __t53;
			_t = _t.getNextSibling();
			
			String insertTest = "$INSERT " + d.getText();
			insertTest += "\r\n";
			
			String accessMode =  new String();
			
			if (b1 != null)
				accessMode = "{r} ";
			else 
				accessMode = "{w} ";
				
			result += insertTest + a.getText().toUpperCase()  + "_PROPERTY " + accessMode + c.getText() + " " + e.getText() + " " + f.getText();
			
			String propertyName = "get" + c.getText();
			String description = "Property Getter: " + c.getText();
			ComponentMethodDefinition cProperty = new ComponentMethodDefinition(propertyName + "()", description, a.getText(), "property", true);
			componentDefs.put(propertyName, cProperty);
			
			// If in C compatibilty mode : dynamically generating TAFC routines
			if (this.tafcMode)
			{
				StringBuffer         sbC      = new StringBuffer();
				String fullpropertyName = componentName + ".get" + c.getText();
				
				result = "DEFFUN " + fullpropertyName + "()";
				
				// Add common dummy header for all routines
				sbC.append(getTAFCHeader(componentName));
				sbC.append("FUNCTION " + fullpropertyName + "\r\n");
				
				// Add INSERT Stuff
				sbC.append(insertTest);
				
				// Return the property value
				sbC.append("retVal = " + f.getText() + "\r\n");
				sbC.append("RETURN retVal");
				
				// Save generated code
				writeFile(fullpropertyName + ".b", sbC.toString());
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  interfacestmt(AST _t) throws RecognitionException {
		String result;
		
		AST interfacestmt_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST a = null;
		AST b = null;
		AST c = null;
		String[] listOfParams = null; result = new String();							
		
		try {      // for error handling
			AST __t50 = _t;
			match(_t,INTERFACE_STMT);
			_t = _t.getFirstChild();
			a = (_t == ASTNULL) ? null : (AST)_t;
			scopemodifiers(_t);
			_t = _retTree;
			b = (AST)_t;
			match(_t,LITERAL_interface);
			_t = _t.getNextSibling();
			c = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case PARAMETERS:
				{
					listOfParams=parameterDeclarationList(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					listOfParams = new String[] { "", "0", "" };
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t50;
			_t = _t.getNextSibling();
			
			String propertyName = null;
			String routineName = null; 
					
			if (listOfParams[0].length() == 0)
				routineName = "";							
			else 
				routineName = ", " + listOfParams[0];
				
			propertyName  = c.getText() + " (" +  Interface.AUTO_ADDED_VAR_NAME + routineName + ")";
			String parameters= a.getText().toUpperCase() + "_INTERFACE " + propertyName;
				
			result = parameters;
				
			String description = "Parameters :\r\n\t" + Interface.AUTO_ADDED_VAR_NAME + " : MODULE.Component.methodName to invoke.\r\n\t" + listOfParams[0];
			
			ComponentMethodDefinition cInterface = new ComponentMethodDefinition(propertyName, description, a.getText(), b.getText(), true);
			componentDefs.put(c.getText(), cInterface);
			
			// If in C compatibilty mode : dynamically generating TAFC routines
			if (this.tafcMode)
			{
				String systemVar1 = Interface.AUTO_ADDED_VAR_NAME + " = ''" + ";" + listOfParams[2] + "\r\n";
				String methodDef = systemVar1;
				String fullpropertyName = componentName + "." + c.getText();
				
				if (listOfParams[0].length() == 0)
					methodDef += "DEFFUN " + fullpropertyName + " (" +  Interface.AUTO_ADDED_VAR_NAME + ")\r\n";							
				else 
					methodDef += "DEFFUN " + fullpropertyName + " (" +  Interface.AUTO_ADDED_VAR_NAME + ", " + listOfParams[0] + ")\r\n";
				
				result = methodDef;
				
				StringBuffer         sbC = new StringBuffer();
				// Add common dummy header for all routines
				sbC.append(getTAFCHeader(componentName));
				if (listOfParams[0].length() == 0)
					sbC.append("FUNCTION " + fullpropertyName + " (" +  Interface.AUTO_ADDED_VAR_NAME + ")\r\n");							
				else 
					sbC.append("FUNCTION " + fullpropertyName + " (" +  Interface.AUTO_ADDED_VAR_NAME + ", " + listOfParams[0] + ")\r\n");
				
				
				sbC.append("RTN = " + Interface.AUTO_ADDED_VAR_NAME + "\r\n");
				sbC.append("COMPONENT = RTN['.', 1, 2]\r\n");
				sbC.append("GETJBCNAME.METHOD = COMPONENT : '.getJBCName'\r\n");
				sbC.append("RTN = RTN['.', 3, 99]\r\n");
				sbC.append("CALL @GETJBCNAME.METHOD(RTN, NB.PARAM, SCOPE, JBC.NAME)\r\n");
				sbC.append("TheRoutine = JBC.NAME\r\n");
				if (listOfParams[0].length() == 0)
					sbC.append("CALL @TheRoutine" + "\r\n");							
				else 		
					sbC.append("CALL @TheRoutine(" + listOfParams[0] + ")\r\n");
				sbC.append("RETURN 1");
				
				// Save generated code
				writeFile(fullpropertyName + ".b", sbC.toString());
			}
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final void scopemodifiers(AST _t) throws RecognitionException {
		
		AST scopemodifiers_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_private:
				{
					match(_t,LITERAL_private);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_public:
				{
					match(_t,LITERAL_public);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_protected:
				{
					match(_t,LITERAL_protected);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_module:
				{
					match(_t,LITERAL_module);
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
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final String[]  parameterDeclarationList(AST _t) throws RecognitionException {
		String[] result;
		
		AST parameterDeclarationList_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		result = new String[3];
		result[0] = new String();
		result[2] = new String();
		int i = 0; 
		String returnArgs = null;
		
		try {      // for error handling
			AST __t65 = _t;
			match(_t,PARAMETERS);
			_t = _t.getFirstChild();
			{
				_loop67:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==PARAMETER_DEF)) {
						returnArgs=parameterDeclaration(_t);
						_t = _retTree;
						
						if (i++ == 0)
						{
							result[0] = returnArgs;
							result[2] += returnArgs + " = ''";
						}
						else 
						{
							result[0] += ", " + returnArgs; 
							result[2] += "; " + returnArgs + " = ''"; 
						}
						
					}
					else {
						break _loop67;
					}
					
				} while (true);
			}
			result[1] = new Integer(i).toString();
			_t = __t65;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final void builtInType(AST _t) throws RecognitionException {
		
		AST builtInType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_string:
				{
					match(_t,LITERAL_string);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_decimal:
				{
					match(_t,LITERAL_decimal);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_long:
				{
					match(_t,LITERAL_long);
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
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final void constant(AST _t) throws RecognitionException {
		
		AST constant_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NUM_DOUBLE:
				{
					match(_t,NUM_DOUBLE);
					_t = _t.getNextSibling();
					break;
				}
				case NUM_INT:
				{
					match(_t,NUM_INT);
					_t = _t.getNextSibling();
					break;
				}
				case CHAR_LITERAL:
				{
					match(_t,CHAR_LITERAL);
					_t = _t.getNextSibling();
					break;
				}
				case STRING_LITERAL:
				{
					match(_t,STRING_LITERAL);
					_t = _t.getNextSibling();
					break;
				}
				case NUM_FLOAT:
				{
					match(_t,NUM_FLOAT);
					_t = _t.getNextSibling();
					break;
				}
				case NUM_LONG:
				{
					match(_t,NUM_LONG);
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
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public final String  methodBlock(AST _t) throws RecognitionException {
		String result;
		
		AST methodBlock_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST methodBlck = null;
		
		result = null;
		
		try {      // for error handling
			AST __t77 = _t;
			match(_t,METHODBLOCK);
			_t = _t.getFirstChild();
			methodBlck = (AST)_t;
			match(_t,IDENT);
			_t = __t77;
			_t = _t.getNextSibling();
			result = methodBlck.getText();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String[]  tableBlockDeclarationList(AST _t) throws RecognitionException {
		String[] result;
		
		AST tableBlockDeclarationList_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n1 = null;
		String result1 =null;
		result = new String[2];
		
		try {      // for error handling
			AST __t74 = _t;
			match(_t,TABLEBLOCK);
			_t = _t.getFirstChild();
			match(_t,44);
			_t = _t.getNextSibling();
			n1 = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			result1=methodBlockTable(_t);
			_t = _retTree;
			result[0] = n1.getText();
			result[1] = result1; 
			_t = __t74;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  methodBlockTable(AST _t) throws RecognitionException {
		String result;
		
		AST methodBlockTable_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		result = null;
		
		try {      // for error handling
			AST __t80 = _t;
			match(_t,METHODBLOCKTABLE);
			_t = _t.getFirstChild();
			result=tableFieldAssignment(_t);
			_t = __t80;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  tableFieldAssignment(AST _t) throws RecognitionException {
		String result;
		
		AST tableFieldAssignment_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST n1 = null;
		
		result = new String();
		
		try {      // for error handling
			AST __t85 = _t;
			match(_t,TABLEFIELD);
			_t = _t.getFirstChild();
			{
				int _cnt87=0;
				_loop87:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==IDENT)) {
						n1 = (AST)_t;
						match(_t,IDENT);
						_t = _t.getNextSibling();
						n = (AST)_t;
						match(_t,NUM_INT);
						_t = _t.getNextSibling();
						
						if (tafcMode)
							result+="EQU " + componentName + "." + n1.getText() + " TO " + n.getText() + "\r\n";
						else 
						{
							// named after their table, as callers use them (table.FIELD)
							result+="EQU " + tableName + "." + n1.getText() + " TO " + n.getText() + "\r\n";
							//add all fields of a table in a list
	                  		tableFields.add(tableName + "." + n1.getText());
						}
						
					}
					else {
						if ( _cnt87>=1 ) { break _loop87; } else {throw new NoViableAltException(_t);}
					}
					
					_cnt87++;
				} while (true);
			}
			_t = __t85;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final String  parameterDeclaration(AST _t) throws RecognitionException {
		String result;
		
		AST parameterDeclaration_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST d = null;
		
		result = null;
		
		try {      // for error handling
			AST __t70 = _t;
			match(_t,PARAMETER_DEF);
			_t = _t.getFirstChild();
			parameterType(_t);
			_t = _retTree;
			d = (AST)_t;
			match(_t,IDENT);
			_t = _t.getNextSibling();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_string:
				case LITERAL_decimal:
				case LITERAL_long:
				{
					builtInType(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t70;
			_t = _t.getNextSibling();
			result = d.getText();
		}
		catch (RecognitionException ex) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
		return result;
	}
	
	public final void parameterType(AST _t) throws RecognitionException {
		
		AST parameterType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_IN:
				{
					match(_t,LITERAL_IN);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_OUT:
				{
					match(_t,LITERAL_OUT);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_INOUT:
				{
					match(_t,LITERAL_INOUT);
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
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		_retTree = _t;
	}
	
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"META_CLAUSE",
		"METHODBLOCK",
		"METHODBLOCKTABLE",
		"STMTS",
		"CONST_STMT",
		"METHOD_STMT",
		"PROPERTY_STMT",
		"TABLE_STMT",
		"TABLEBLOCK",
		"TABLEFIELD",
		"PACKAGE_DEF",
		"IMPLEMENTS_CLAUSE",
		"PARAMETERS",
		"PARAMETER_DEF",
		"IMPORT",
		"INTERFACE_STMT",
		"\"package\"",
		"SEMI",
		"\"import\"",
		"\"component\"",
		"\"implements\"",
		"COMMA",
		"\"metamodelVersion\"",
		"NUM_DOUBLE",
		"NUM_INT",
		"\"interface\"",
		"IDENT",
		"LPAREN",
		"RPAREN",
		"\"constant\"",
		"ASSIGN",
		"\"property\"",
		"\"readonly\"",
		"COLON",
		"LCURLY",
		"\"jBC\"",
		"ARROW",
		"RCURLY",
		"\"table\"",
		"\"method\"",
		"\"t24\"",
		"\"IN\"",
		"\"OUT\"",
		"\"INOUT\"",
		"\"fields\"",
		"\"string\"",
		"\"decimal\"",
		"\"long\"",
		"DOT",
		"STAR",
		"\"private\"",
		"\"public\"",
		"\"protected\"",
		"\"module\"",
		"CHAR_LITERAL",
		"STRING_LITERAL",
		"NUM_FLOAT",
		"NUM_LONG",
		"QUESTION",
		"LBRACK",
		"RBRACK",
		"EQUAL",
		"LNOT",
		"BNOT",
		"NOT_EQUAL",
		"DIV",
		"DIV_ASSIGN",
		"PLUS",
		"PLUS_ASSIGN",
		"INC",
		"MINUS",
		"MINUS_ASSIGN",
		"DEC",
		"STAR_ASSIGN",
		"MOD",
		"MOD_ASSIGN",
		"SR",
		"SR_ASSIGN",
		"BSR",
		"BSR_ASSIGN",
		"GE",
		"GT",
		"SL",
		"SL_ASSIGN",
		"LE",
		"LT",
		"BXOR",
		"BXOR_ASSIGN",
		"BOR",
		"BOR_ASSIGN",
		"LOR",
		"BAND",
		"BAND_ASSIGN",
		"LAND",
		"WS",
		"SL_COMMENT",
		"ML_COMMENT",
		"ESC",
		"HEX_DIGIT",
		"EXPONENT",
		"FLOAT_SUFFIX"
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 528128L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
	}
