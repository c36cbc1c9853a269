package com.fendenor.tafj.basic;

import antlr.CommonAST;
import antlr.RecognitionException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.StringBufferInputStream;

/**
 * This class is designed to compile I-Descriptor code to Java code.
 */
public class IDescCompiler {

	/** Log for the compiler class. */
	final static Logger logger = LoggerFactory.getLogger("COMPILER");

	/** When set, the source is parsed as an expression only. */
	private boolean skipStement					= false;

	/** Analyser data. */
	private Analyser analyser = null;

	/**
	 * Constructor.
	 * 
	 * In a first step it initializes the auxiliary java classes.
	 */
	public IDescCompiler() {
		
		// create analyzer
		analyser = new Analyser(null);
		// I-Desc mode is set once here, and the analyser is reused for every doIt call on this
		// instance.
		analyser.setIsModeIDesc();
	}
	
	public String doIt(String idescData, String driver){
		String retStr = null;
		CommonAST newTree = null;
		
		String line = idescData + "\r\n";
		analyser.modeIDescExpr = false;

		try {
			StringBufferInputStream reader2 = new StringBufferInputStream(line);
			
			IncludeFilterStream s2 = new IncludeFilterStream( null, reader2, analyser);
			DefineFilterStream s3 = new DefineFilterStream(s2);
			TokenFilterStream 	str2 = new TokenFilterStream(s3, analyser);
			BasicParserInt p2 =  new BasicParser(str2);
						
			// skipStement is never set in this class, so the statement parse is always tried
			// first.
			if (!skipStement) {
				p2.init( analyser);

				// IDESC is a Statement
				try {
					// If the statement parse throws, the same text is retried wrapped in
					// parentheses as an expression.
					p2.statementIDesc();
					
				} catch (Exception e) {
					// Try as an expression
					String exprData = "("+ idescData +")\r\n";
					reader2 = new StringBufferInputStream(exprData);
					s2 = new IncludeFilterStream( null, reader2, analyser);
					s3 = new DefineFilterStream(s2);
					str2 = new TokenFilterStream(s3, analyser);
					p2 =  new BasicParser(str2);
					p2.init( analyser);
					try {
						p2.expression();
						// modeIDescExpr is reset at the start of each call, so only this call's
						// tree is walked as an expression.
						analyser.modeIDescExpr = true;
					} catch (Exception ex) {
						throw new InternalCompilerException("Error - I-DESCRIPTOR Parser.");
					}
				}
			} else {
				// Try as an expression
				String exprData = "("+ idescData +")\r\n";
				reader2 = new StringBufferInputStream(exprData);
				s2 = new IncludeFilterStream( null, reader2, analyser);
				s3 = new DefineFilterStream(s2);
				str2 = new TokenFilterStream(s3, analyser);
				p2 =  new BasicParser(str2);
				p2.init( analyser);
				try {
					p2.expression();
					analyser.modeIDescExpr = true;
				} catch (Exception ex) {
					throw new InternalCompilerException("Error - I-DESCRIPTOR Parser.");
				}
			}
			newTree = (CommonAST) p2.getAST();
			if (newTree == null) {
				throw new InternalCompilerException("Error - I-DESCRIPTOR Parser.");
			} else {
				// TAFJ Tree Parser
				try {
					JavaTreeWalker jtp = new JavaTreeWalker();
					analyser.grammarLevelUsed = 2;
					jtp.driver = driver;
					jtp.init(analyser);
					jtp.setItypeCode(idescData);
					
					// set result of walker
					if (analyser.modeIDescExpr)
						retStr = jtp.expression(newTree).getStr();
					else {
						jtp.statement(newTree);
						retStr = jtp.getResult();
					}

				} catch (InternalCompilerException e) {
					analyser.statusTranslate = 6;
				} catch (RecognitionException e) {
					analyser.statusTranslate = 4;
				} catch (Exception e) {
					e.printStackTrace();
					analyser.statusTranslate = 2;
				}
			}
		} catch (Exception e) {
			// Failures are logged and the method returns null; a tree-walk failure also leaves
			// statusTranslate set to 6, 4 or 2.
			logger.warn("Error while compiling I-Desc. ", e);
		}
		return retStr;
	}
	public static void main(String[] args) {
		String driver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver");
		IDescCompiler compiler = new IDescCompiler();
		String source = "IF A>0 THEN FIELD(@ID[11,99],\"*\",1) ELSE FIELD(ID[11,99](5),\"*\",1)";
		String target = compiler.doIt(source,driver);
		System.out.println(target);
	}
}
