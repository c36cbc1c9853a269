package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import java.util.Vector;

public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes,
                                                                     JavaTreeWalkerTypeInt {

	Analyser analyser;
	
	String programName = null;	    // program name
	
	int indentation=0; // current indentation, in spaces

	boolean lineNumer=false;
    
    private Vector arguments = new Vector();

	private boolean hasMain = true;
	private boolean bIsFunction = false;	// set when a FUNCTION is declared at a non-zero grammar level

	public static final BitSet _tokenSet_0;
	public static final BitSet _tokenSet_1;
	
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
			match(_t,84);
			_t = _t.getFirstChild();
			f = (AST)_t;
			match(_t,70);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop129:
			do {
				// ASTNULL stands in for the end of the child list, so getType() can be called
				// without a null check and the default branch ends the loop.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 70:
				{
					AST tmp2_AST_in = (AST)_t;
					match(_t,70);
					_t = _t.getNextSibling();
					
					// Side effects happen only when not guessing, so an undone predicate attempt
					// never adds arguments twice.
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp2_AST_in.getText()));
					}
					break;
				}
				case 73:
				{
					AST tmp3_AST_in = (AST)_t;
					match(_t,73);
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,83);
			_t = _t.getFirstChild();
			p = (AST)_t;
			match(_t,70);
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
			match(_t,85);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 25:
			{
				match(_t,25);
				_t = _t.getNextSibling();
				break;
			}
			case 27:
			{
				match(_t,27);
				_t = _t.getNextSibling();
				break;
			}
			case 56:
			{
				match(_t,56);
				_t = _t.getNextSibling();
				break;
			}
			case 59:
			{
				match(_t,59);
				_t = _t.getNextSibling();
				break;
			}
			case 70:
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
			match(_t,70);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop120:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 70:
				{
					AST tmp16_AST_in = (AST)_t;
					match(_t,70);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp16_AST_in.getText()));
					}
					break;
				}
				case 73:
				{
					AST tmp17_AST_in = (AST)_t;
					match(_t,73);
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,87);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 25:
			{
				match(_t,25);
				_t = _t.getNextSibling();
				break;
			}
			case 27:
			{
				match(_t,27);
				_t = _t.getNextSibling();
				break;
			}
			case 56:
			{
				match(_t,56);
				_t = _t.getNextSibling();
				break;
			}
			case 59:
			{
				match(_t,59);
				_t = _t.getNextSibling();
				break;
			}
			case 70:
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
			match(_t,70);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop114:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 70:
				{
					AST tmp29_AST_in = (AST)_t;
					match(_t,70);
					_t = _t.getNextSibling();
					
					if (inputState.guessing==0)
					{
						arguments.addElement(BasicConvert.convertNameVar(tmp29_AST_in.getText()));
					}
					break;
				}
				case 73:
				{
					AST tmp30_AST_in = (AST)_t;
					match(_t,73);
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,88);
			_t = _t.getFirstChild();
			t = (AST)_t;
			match(_t,70);
			_t = _t.getNextSibling();
			{    //fetching arguments
			loop127:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==70)) {
					AST tmp34_AST_in = (AST)_t;
					match(_t,70);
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
				if ((_t.getType()==30||_t.getType()==67)) {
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
			match(_t,78);
			_t = _t.getFirstChild();
			{
			_loop123:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==93)) {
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
			match(_t,90);
			_t = _t.getNextSibling();
			{
			_loop153:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==30||_t.getType()==67)) {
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
			case 30:
			{
				oconvs1 = (AST)_t;
				match(_t,30);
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
			case 67:
			{
				oconvs2 = (AST)_t;
				match(_t,67);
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
			case 30:
			{
				oconvs1 = (AST)_t;
				match(_t,30);
				_t = _t.getNextSibling();
				if (inputState.guessing==0)
				{
				    String comment = Util.replaceAll(oconvs1.getText(),"\\","\\\\");
				    str+="  // " + comment;
				}
				break;
			}
			case 67:
			{
				oconvs2 = (AST)_t;
				match(_t,67);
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
			match(_t,90);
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
			match(_t,90);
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
			match(_t,89);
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
			match(_t,182);
			_t = _t.getNextSibling();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 70:
			case 73:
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
	
	}
