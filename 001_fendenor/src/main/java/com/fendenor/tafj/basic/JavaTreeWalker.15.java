package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import java.util.Stack;
import java.util.Vector;

/**
 * Walks the parsed tree and prints Java source for each statement. Every rule reads from _t,
 * leaves the next unread node in _retTree, and prints only when inputState.guessing is 0, so
 * predicate trial runs produce no output.
 */
public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes
	, JavaTreeWalkerTypeInt
{
	Analyser analyser;
	boolean lineNumer = false;
	/**
	 * Counts down from -1; each CONTINUE at grammar level 0 takes the next value as a fresh case
	 * label, so these labels never repeat within one walker.
	 */
	private int label_bullshit = -1;
	private Stack _loop_start = new Stack();
	private boolean modeInsert = false;
	private int inLoopOKBreak = 0;
	private boolean withBreakOn = false;
	private boolean withContinueOn = false;
	public static final BitSet _tokenSet_4;
	public static final BitSet _tokenSet_5;
	public static final BitSet _tokenSet_6;
	public static final BitSet _tokenSet_7;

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
				if ((_t.getType()==30)||(_t.getType()==67)) {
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
			if (_t.getType()==13) {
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
			if (_t.getType()==92) {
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
			if (_t.getType()==91) {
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
			if (_t.getType()==89) {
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
			match(_t,114);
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
			match(_t,115);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			// An expression child is optional. The other alternative leaves the child list empty.
			case 76:
			{
				expr=expression(_t);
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
			match(_t,116);
			_t = _t.getFirstChild();
			{
			_loop367:
			do {
				if (_t==null) _t=ASTNULL;
				// Each identifier gets its own CLOSE call, and comment nodes may sit between
				// identifiers. If no identifier is present, nothing is printed.
				if ((_t.getType()==70)||(_t.getType()==73)) {
					identType=identifier(_t);
					_t = _retTree;
					if ( inputState.guessing==0 ) {
						println("CLOSE(" + identType.getStr() + ");");
					}
					{
					_loop365:
					do {
						if (_t == null) _t=ASTNULL;
						if ((_t.getType()==30)||(_t.getType()==67)) {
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
			match(_t,117);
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
			match(_t,118);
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
			match(_t,121);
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
			match(_t,122);
			_t = _t.getFirstChild();
			expr1=expression(_t);
			_t = _retTree;
			expr2=expression(_t);
			_t = _retTree;
			AST tmp453_AST_in = (AST)_t;
			match(_t,109);
			_t = _t.getNextSibling();
			expr3=expression(_t);
			_t = _retTree;
			{
			_loop389:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==76)) {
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
			match(_t,123);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				// The expression is walked only to move past it; its value is not used.
				expression(_t);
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
				if ((_t.getType()==30)||(_t.getType()==67)) {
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
			if (_t.getType()==91) {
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
			if (_t.getType()==89) {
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
			match(_t,124);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				expression(_t);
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
			match(_t,126);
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
			match(_t,125);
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
	
	}
