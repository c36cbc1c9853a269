package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;

public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes
 ,JavaTreeWalkerTypeInt
{
	Analyser analyser;
	
	public StringBuffer sbCourant = new StringBuffer(1024);

	boolean lineNumer = false;
	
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
				case 70:
				case 73:
				{
					exp=identifierRW(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						if( s.length() > 0 ) s+= ", ";
						s += exp.getStr();
					}
					break;
				}
				case 76:
				{
					exp2=expressionRW(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						if( s.length() > 0 ) s+= ", ";
						s += exp2.getStr();
					}
					break;
				}
				case 132:
				{
					AST tmp1_AST_in = (AST)_t;
					match(_t,132);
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
					if ((_t.getType()==30||_t.getType()==67)) {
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
			case 31:
			{
				r=equatechoice(_t);
				_t = _retTree;
				break;
			}
			case 56:
			{
				r=atvariable(_t);
				_t = _retTree;
				break;
			}
			case 70:
			case 73:
			{
				r=identifier(_t);
				_t = _retTree;
				break;
			}
			case 71:
			case 72:
			case 181:
			{
				r=constant(_t);
				_t = _retTree;
				break;
			}
			case 76:
			{
				r=expression(_t);
				_t = _retTree;
				break;
			}
			case 77:
			{
				r=function(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==47)) {
					r=byvalidentifier(_t);
					_t = _retTree;
					// Token 47 always takes this branch, so the guarded alternative below (47,
					// identifier, 48 wrapped in jVarFactory.get) is never reached; its order
					// relative to this check decides which translation is emitted.
					break;
				}
				boolean synPredMatched120 = false;
				if (_t==null) _t=ASTNULL;
				if (((_t.getType()==47))) {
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
						match(_t,47);
						_t = _t.getNextSibling();
						identifier(_t);
						_t = _retTree;
						AST tmp3_AST_in = (AST)_t;
						match(_t,48);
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
					match(_t,47);
					_t = _t.getNextSibling();
					r=identifier(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						r.setStr("jVarFactory.get("+r.getStr()+")");
					}
					AST tmp5_AST_in = (AST)_t;
					match(_t,48);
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
			match(_t,181);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				// A literal such as "007.5" is stripped of its leading zeros before it is emitted.
				final String removeZ=Util.removeHeadingZeros(b.getText());
				// In I-desc mode the number becomes a single-quoted string of type 4. Otherwise it
				// is a PreciseDecimal built from the text, which keeps the exact decimal digits.
				if( analyser.isModeIDesc())
				{
					r.setStr("'"+removeZ+"'");
					r.setType(4);
				}
				else
				{					
					r.setStr("new PreciseDecimal(\""+removeZ+"\")");
					r.setType(3);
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
			match(_t,71);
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
					r.setType(4);
			    }
			    else
			    {
			    	r.setStr(arg);
				    r.setType(2);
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
			match(_t,72);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				String str = c.getText();
				// Text that the earlier pass already turned into Java (IntAndKey or String[]
				// initialisers) is passed through unchanged and must not be escaped again.
				if( str.startsWith("new IntAndKey(")) {
					r.setStr(str);
				    r.setType(8);
				    return r;
				}
				if( str.startsWith("new String[]{")) {
					r.setStr(str);
				    r.setType(10);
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
				    r.setType(4);
				} else if (StaticContext.getInstance().modeStringASConstant) {
					// With string constants enabled, the table lookup key is the escaped text, not
					// the raw source text.
					r.setStr(analyser.constStringTable.get(basicStr));
					r.setType(4);
					r.setConstant(true);
				} else {
					r.setStr("\""+basicStr+"\"");
				    r.setType(4);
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
				r.setType(1);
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
			match(_t,13);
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
				if ((_t.getType()==93)) {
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
			case 90:
			{
				l = _t;
				match(_t,90);
				_t = _t.getNextSibling();
				break;
			}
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,92);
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
				if ((_t.getType()==93)) {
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
			case 90:
			{
				l = _t;
				match(_t,90);
				_t = _t.getNextSibling();
				break;
			}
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,91);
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
				if ((_t.getType()==93)) {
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
			case 90:
			{
				l = _t;
				match(_t,90);
				_t = _t.getNextSibling();
				break;
			}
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,89);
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
				if ((_t.getType()==93)) {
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
			case 3:
			{
				break;
			}
			case 90:
			{
				l = _t;
				match(_t,90);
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


	
	
	public static final BitSet _tokenSet_0;
	
}
