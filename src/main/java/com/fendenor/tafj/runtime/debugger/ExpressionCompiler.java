/*
 * Translates one line of source text into a string by parsing it and walking the resulting tree.
 * doIt feeds the text through a chain of include, define and token filter streams into a parser.
 * It tries a statement first and falls back to an expression; text starting with "IF" goes
 * straight to the expression path. The shared analyser carries state from parser to walker: its
 * modeIDescExpr flag picks which walker form yields the result, and statusTranslate records the
 * failure kind.
 */
package com.fendenor.tafj.runtime.debugger;

import antlr.CommonAST;
import antlr.RecognitionException;

import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicParser;
import com.fendenor.tafj.basic.BasicParserInt;
import com.fendenor.tafj.basic.DefineFilterStream;
import com.fendenor.tafj.basic.IncludeFilterStream;
import com.fendenor.tafj.basic.InternalCompilerException;
import com.fendenor.tafj.basic.JavaTreeWalker;
import com.fendenor.tafj.basic.JavaTreeWalkerTypeInt;
import com.fendenor.tafj.basic.TokenFilterStream;
import com.fendenor.tafj.basic.intern.ExprType;

import java.io.StringBufferInputStream;

import org.apache.log4j.Logger;

public class ExpressionCompiler {
    
    static final Logger logger = Logger.getLogger("COMPILER");

    /**
     * True when the input starts with "IF" (case-sensitive), so the statement attempt is bypassed.
     */
    private boolean skipStement = false;

    private boolean expression = false;

    /**
     * Built once and reused by every doIt call, so any state it holds other than modeIDescExpr
     * carries over between calls.
     */
    private Analyser analyser = null;
    
    public ExpressionCompiler() {
	super();
	analyser = new Analyser(null);
    }

    public String doIt(String code) {
	String ret = null;
	CommonAST ast = null;
	
	String line = "";
	
	// The statement attempt reads the text with a trailing CRLF, while the expression retry reads
	// the raw code without one.
	line = code + "\r\n";
	

	// The skip flag and the expression mode are set afresh on each call.
	skipStement = line.startsWith("IF");
	analyser.modeIDescExpr = false;
	try {
	    BasicParserInt parserTemp;
	    StringBufferInputStream is = new StringBufferInputStream(line);
	    IncludeFilterStream ifilter = new IncludeFilterStream(null, is,
		    analyser);
	    DefineFilterStream dfilter = new DefineFilterStream(ifilter);
	    TokenFilterStream tfilter = new TokenFilterStream(dfilter,
		    analyser);
	    parserTemp = new BasicParser(tfilter);
	    
	    if (!skipStement) {
		parserTemp.init(analyser);
		
		try {
		    parserTemp.statement();
		} catch (Exception e) {
		    
		    // Not a statement: retry as an expression
		    is = new StringBufferInputStream(code);
		    ifilter = new IncludeFilterStream(null, is, analyser);
		    dfilter = new DefineFilterStream(ifilter);
		    tfilter = new TokenFilterStream(dfilter, analyser);
		    parserTemp = new BasicParser(tfilter);
		    parserTemp.init(analyser);
		    
		    try {
			parserTemp.expression();
			// This flag lives on the shared analyser and is cleared at the start of each call.
			analyser.modeIDescExpr = true;
		    } catch (Exception ee) {
			throw new InternalCompilerException(
				"Error - I-DESCRIPTOR Parser.");
		    }
		}
	    } else {
		
		// Wrapping the text in parentheses makes it one expression, e.g. code "IF X" becomes "(IF
		// X)\r\n".
		line = "(" + code + ")\r\n";
		
		is = new StringBufferInputStream(line);
		ifilter = new IncludeFilterStream(null, is, analyser);
		dfilter = new DefineFilterStream(ifilter);
		tfilter = new TokenFilterStream(dfilter, analyser);
		parserTemp = new BasicParser(tfilter);
		parserTemp.init(analyser);
		try {
		    parserTemp.expression();
		    analyser.modeIDescExpr = true;
		} catch (Exception ee) {
		    throw new InternalCompilerException(
			    "Error - I-DESCRIPTOR Parser.");
		}
	    }
	    // Takes the tree from whichever parser ran last; a null tree counts as a parse failure.
	    ast = (CommonAST) parserTemp.getAST();
	    
	    if (ast == null) {
		throw new InternalCompilerException(
			"Error - I-DESCRIPTOR Parser.");
	    }
	    
	    try {
		JavaTreeWalkerTypeInt treewalker = null;
		analyser.grammarLevelUsed = 1;
		treewalker = new JavaTreeWalker();
		treewalker.init(analyser);

		if (analyser.modeIDescExpr) {
		    ExprType expr = treewalker.expression(ast);
		    ret = expr.getStr();
		} else {
		    treewalker.statement(ast);
		    ret = treewalker.getResult();
		}
	    } catch (InternalCompilerException e) {
		// Each failure leaves ret null and stores its kind: 6 for compiler errors, 4 for
		// recognition errors, 2 for anything else.
		analyser.statusTranslate = 6;
	    } catch (RecognitionException e) {
		analyser.statusTranslate = 4;
	    } catch (Exception e) {
		e.printStackTrace();
		analyser.statusTranslate = 2;
	    } 
	} catch (Exception e) {
	    // Parse failures, including the InternalCompilerException thrown above, end here: they are
	    // printed and null is returned.
	    e.printStackTrace();
	    System.err.println("Error - I-DESCRIPTOR Parser : " + e);
	    
	}
	return ret;
    }
    
    public static void main(String[] args) {
        String ret = (new ExpressionCompiler()).doIt("EXP1 = X : \"Hello\"");
        System.out.println(ret);
    }

}
