package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import java.util.Stack;

public class JavaTreeWalker extends TreeParser       implements JavaTreeWalkerTokenTypes,JavaTreeWalkerTypeInt
 {

    /**
     * Consulted by exitst, so it must be set before any EXIT statement is walked.
     */
    Analyser analyser; // Used to check the grammar level before doing a loop exit...

    /**
     * Holds the exit targets of the loops being walked; the top entry is the one a plain EXIT
     * leaves.
     */
    private Stack _loop_exit = new Stack();
    private int inLoopOKBreak = 0; // greater than 0 while inside a loop that may be left with a break

    // true once the output included the generation of some "break"
    private boolean withBreakOn = false;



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
			match(_t,155);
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
				case 157:
				{
					AST tmp10_AST_in = (AST)_t;
					match(_t,157);
					_t = _t.getNextSibling();
					if_diff=identifier(_t);
					_t = _retTree;
					break;
				}
				case 104:
				case 156:
				{
					{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 104:
					{
						AST tmp11_AST_in = (AST)_t;
						match(_t,104);
						_t = _t.getNextSibling();
						break;
					}
					case 156:
					{
						AST tmp12_AST_in = (AST)_t;
						match(_t,156);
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
				case 158:
				{
					{
					AST tmp13_AST_in = (AST)_t;
					match(_t,158);
					_t = _t.getNextSibling();
					ifpass=expression(_t);
					_t = _retTree;
					}
					break;
				}
				case 159:
				{
					{
					AST tmp14_AST_in = (AST)_t;
					match(_t,159);
					_t = _t.getNextSibling();
					error=expression(_t);
					_t = _retTree;
					}
					break;
				}
				case 160:
				{
					{
					AST tmp15_AST_in = (AST)_t;
					match(_t,160);
					_t = _t.getNextSibling();
					lock_case=expression(_t);
					_t = _retTree;
					}
					break;
				}
				case 161:
				{
					{
					AST tmp17_AST_in = (AST)_t;
					match(_t,161);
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
			match(_t,162);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ifchk=expression(_t);
				_t = _retTree;
				break;
			}
			// Token type 3 is ANTLR's null-tree lookahead: no child follows, so this is an EXIT
			// with no argument.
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
			match(_t,163);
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
			match(_t,164);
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
			match(_t,165);
			_t = _t.getFirstChild();
			vars=expression(_t);
			_t = _retTree;
			what=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				start_value=expression(_t);
				_t = _retTree;
				break;
			}
			case 70:
			case 73:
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
			case 70:
			case 73:
			{
				arr_start=identifier(_t);
				_t = _retTree;
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 70:
				case 73:
				{
					arr_end=identifier(_t);
					_t = _retTree;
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
			match(_t,166);
			_t = _t.getFirstChild();
			vars=expression(_t);
			_t = _retTree;
			what=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				start_value=expression(_t);
				_t = _retTree;
				break;
			}
			case 70:
			case 73:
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
			case 70:
			case 73:
			{
				arr_start=identifier(_t);
				_t = _retTree;
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 70:
				case 73:
				{
					arr_end=identifier(_t);
					_t = _retTree;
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
			match(_t,167);
			_t = _t.getFirstChild();
			fs=expression(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 96:
			{
				AST tmp23_AST_in = (AST)_t;
				match(_t,96);
				_t = _t.getNextSibling();
				width=expr(_t);
				_t = _retTree;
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
			match(_t,168);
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
			match(_t,169);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 98:
			{
				AST tmp26_AST_in = (AST)_t;
				match(_t,98);
				_t = _t.getNextSibling();
				ls=expr(_t);
				_t = _retTree;
				break;
			}
			case 76:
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
	


}
