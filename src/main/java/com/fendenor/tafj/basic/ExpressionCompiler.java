package com.fendenor.tafj.basic;

import antlr.CommonAST;
import antlr.RecognitionException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.basic.jSystem;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is designed to
 * \begin{itemize} 
 * \item compile Basic Expressions from an \texttt{EB.QUERY} to Java Code
 * \end{itemize}
 */
public class ExpressionCompiler {

	/** Log for the compiler class. */
	final static Logger logger = LoggerFactory.getLogger("COMPILER");

	/** Analyser data. */
	private Analyser analyser = null;
	
	/** Pattern to match jrt.varname variables */
	private final Pattern pattern = Pattern.compile("jrt.(.[^,)]*)");
	/** Replacement variable getter method part at start */
	private final String replacementStart = "jrt.getVarValue(\"";
	/** Replacement variable getter method part at end */
	private final String replacementEnd = "\")";
	
	/** Pattern to match jrt.getVarValue("varname") variables */
	private final Pattern patternFromTreeWalker = Pattern.compile("jrt.getVarValue\\(\"(.[^,]*)\"\\)");
	/** Replacement variable - something like this jrt.getVarValue("varname(1)") */
	private final String replacementStartFromTreeWalker = "jrt.getVarValue(\"$1";
	/** String to check if we have String EB.QUERY */
	private final String primitiveCheck = "jrt._";
	
	/** map of already translated expressions */
	private Map<Integer, String> mapExecutable = new HashMap<Integer, String>();
	 
	/**
	 * Constructor.
	 * 
	 * In a first step it initializes the auxiliary java classes.
	 */
	public ExpressionCompiler() {
		
		// create analyzer
		analyser = new Analyser(null);
		// prevent generation of statements
		analyser.setIsModeExpr();
	}	

	/**
	 * Returns null when parsing or tree walking fails; tree-walk failures are recorded in
	 * analyser.statusTranslate as 6, 4 or 2.
	 */
	private String doIt( String source ){
		String retStr = null;
		CommonAST newTree = null;
		
		String line = source + "\r\n";

		try {
			// This first parser is replaced before it is used; only the parenthesised expression
			// parse below produces the tree.
			StringReader reader2 = new StringReader(line);
			
			IncludeFilterStream s2 = new IncludeFilterStream( null, reader2, analyser);
			DefineFilterStream s3 = new DefineFilterStream(s2);
			TokenFilterStream 	str2 = new TokenFilterStream(s3, analyser);
			BasicParserInt p2 =  new BasicParser(str2);
						
			// Try as an expression
			String exprSource = "("+ source +")\r\n";
			reader2 = new StringReader(exprSource);
			s2 = new IncludeFilterStream( null, reader2, analyser);
			s3 = new DefineFilterStream(s2);
			str2 = new TokenFilterStream(s3, analyser);
			p2 =  new BasicParser(str2);
			p2.init( analyser);
			try {
				p2.expression();
			} catch (Exception ex) {
				throw new InternalCompilerException("Error - Expression Parser.");
			}
			newTree = (CommonAST) p2.getAST();
			if (newTree == null) {
				throw new InternalCompilerException("Error - Expression Parser.");
			} else {
				// TAFJ Tree Parser
				try {
					JavaTreeWalker jtp = new JavaTreeWalker();
					analyser.grammarLevelUsed = 2;
					jtp.init(analyser);
					
					// set result of walker
					retStr = jtp.expression(newTree).getStr();
					
					logger.debug("Compiled expression:" + retStr);
					
				} catch (InternalCompilerException e) {
					analyser.statusTranslate = 6;
					logger.error("ERROR", e);
				} catch (RecognitionException e) {
					analyser.statusTranslate = 4;
					logger.error("ERROR", e);
				} catch (Exception  e) {
					analyser.statusTranslate = 2;
					logger.error("ERROR", e);
				}
			}
		} catch (Exception e) {
			logger.error("Error while compiling Expression. ", e);
		}
		return retStr;
	}
	
	/**
	 * Returns the runnable Java expression from the given Basic expression. Reuses values from a map if the expression has been compiled before
	 * 
	 * @param a_expression The Basic expression
	 * @param a_varList Variable list of used variables in EB.QUERY
	 * @param a_isPrimitive is the return type of the expression a primitive or an object
	 * @return The Java expression.
	 */
	public String getRunnableExpression(String a_expression, String[]a_varList, boolean a_isPrimitive ) {
		return getRunnableExpression(a_expression, a_varList, null, a_isPrimitive );
	}
	
	
	/**
	 * 
	 * Returns the runnable Java expression from the given Basic expression. Reuses values from a map if the expression has been compiled before
	 * 
	 * @param a_expression The Basic expression
	 * @param a_varList Variable list of used variables in EB.QUERY
	 * @param listOfUsingDefinitions list of Using Defs that must be added
	 * @param a_isPrimitive is the return type of the expression a primitive or an object
	 * @return The Java expression.
	 */
	public String getRunnableExpression(String a_expression, String[]a_varList, String[] listOfUsingDefinitions, boolean a_isPrimitive ) {
		// The cache key adds two hash codes, so two different expression and variable list pairs
		// can share a key and return the wrong cached result.
		int key = a_expression.hashCode() + ((a_varList != null)?Arrays.hashCode(a_varList):0);
		String retStr = null;
		// Check if we have these expressions already
		if (mapExecutable.containsKey(key)) {
			retStr = mapExecutable.get(key);
		} else {
			// Handle using definitions
			if (listOfUsingDefinitions != null) {
				for (String udef: listOfUsingDefinitions){
					analyser.addUsingDef(udef);
				}
			}
			
			retStr = doIt(a_expression);
			
			// Failed compiles are not cached, so a failing expression is compiled again on each
			// call.
			if (retStr != null) {
				
				retStr = transformExpression(retStr, a_varList, listOfUsingDefinitions, a_isPrimitive);
				mapExecutable.put(key, retStr);
			}
		}

		return retStr;
	}
	
	/**
	 * Transforming the resulting Java expression.
	 * 
	 * @param a_expression Java expression
	 * @param a_varList Variable list of used variables in EB.QUERY
	 * @param listOfUsingDefinitions list of Using Defs that must be added
	 * @param a_isPrimitive is the return type of the expression a primitive or an object
	 * @return String transformed expression
	 */
	private String transformExpression(String a_expression, String[]a_varList, String[] listOfUsingDefinitions, boolean a_isPrimitive) {
		String retStr = a_expression;
		String varKey;
		String varName;
		StringBuffer sb = new StringBuffer();
		Map <String, String> varListMap = varListToMap(a_varList);
		
			if (!a_isPrimitive){	
				// replace variable name jrt.varName by code with the correct variable name
				Matcher matcher = pattern.matcher(a_expression); 
				int end = 0;
				
				while (matcher.find()) {
					varName = jSystem.convertNameReverseVar(matcher.group(1));
					// Each jrt.name becomes jrt.getVarValue("name" + suffix), where the suffix is
					// the bracket part from the variable list; an unlisted name gets the text
					// "null".
					matcher.appendReplacement(sb, replacementStart + varName + varListMap.get(varName) + replacementEnd);
					end = matcher.end();
				}
				
				if (end < a_expression.length()) {
					sb.append(a_expression.substring(end));
				}
			} else {
				// primitive result consisting of a single variable
				if(a_expression.startsWith(primitiveCheck) && (a_expression.lastIndexOf(primitiveCheck) == 0)) {
					// get var name
					varName = a_expression.substring(primitiveCheck.length()-1);
					varName = jSystem.convertNameReverseVar(varName);
				    //look up the type it should be
					varKey = varListMap.get(varName);
					// primitive numbers we handle as Objects
					if (varKey != null && varKey.equals("(long)")) {
						sb.append("((Long)");
						sb.append(a_expression);
						sb.append(")");
						
					}
				}
			} 
			
			// If nothing was appended, for example a primitive result that is not a single long
			// variable, the expression is returned unchanged.
			if (sb.toString().isEmpty()) {
				sb.append(a_expression);
			}
			
			retStr = sb.toString();
		return retStr;
	} 
	
	
	/**
	 * Transforming the resulting Java expression.
	 * 
	 * @param expression Java expression
	 * @param a_varList Variable list of used variables in EB.QUERY
	 * @return String transformed expression
	 */
	private String transformExpressionFromTreeWalker(String expression, String[]a_varList) {
		String retStr = expression;
		String paramValue;
		
		Map <String, String> varListMap = varListToMap(a_varList);
		
		// replace (jrt.getVarValue("varName(1)")) by code with the correct variable name
		Matcher matcher = patternFromTreeWalker.matcher(expression);
		StringBuffer sb = new StringBuffer();
		int end = 0;
		
		while (matcher.find()) {
			
			paramValue = varListMap.get(matcher.group(1));
			matcher.appendReplacement(sb, replacementStartFromTreeWalker + paramValue + "\")");
			end = matcher.end();
		}
		
		if (end < expression.length()) {
			sb.append(expression.substring(end));
		}
		
		return sb.toString();
	}
	
	/**
	 * Splits each entry at its last "("; "A(long)" maps A to "(long)". Entries without "(" are
	 * dropped, and a null list gives an empty map.
	 */
	private Map<String, String> varListToMap(String[] a_varList) {
		Map <String, String> retVal = new HashMap<String, String>();
		
		for (String str : (a_varList != null) ? a_varList : new String[0]) {
			int i = str.lastIndexOf("(");
			if(i > -1) {
				String key = str.substring(0, i);
				retVal.put(key, str.substring(i, str.length()));
			}
		}
		
		return retVal;
	}
	
}
