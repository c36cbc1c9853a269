package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.Stack;

/**
 * Tree walker that turns a parsed BASIC tree into Java source text via println; every emitting
 * block runs only when inputState.guessing is 0, so syntactic predicates can try a path without
 * writing output.
 */
public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes
	,JavaTreeWalkerTypeInt
{
Analyser analyser;

	/**
	 * Parallel stacks of label names for nested LOOP constructs at grammar level 0; each LOOP
	 * pushes one entry on both and the matching REPEAT pops both, so they must always stay the
	 * same depth.
	 */
	private Stack _loop_start = new Stack();
	private Stack _loop_exit = new Stack();

	/**
	 * Incremented around each statement inside a loop body and decremented after, so it is
	 * non-zero exactly while a statement nested in a loop is being walked.
	 */
	private int inLoopOKBreak = 0;
	private boolean withBreakOn = false;
	private boolean withContinueOn = false;
	
	/** String concat mode for the current line. */
	private boolean bConcatMode = false;
	/** Inferred string concat mode for the current line. */
	private boolean bConcatModeInfer = false;

	public static final BitSet _tokenSet_0;

	
	/**
	 * Walks a LOOP node (183) or its closing REPEAT (204); at grammar level 0 the loop is emitted
	 * with labels, otherwise as a Java do-while driven by the _loop_, _isBreak_ and _isContinue_
	 * flags.
	 */
	public final void loopst(AST _t) throws RecognitionException {
		
		AST loopst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST pcall = null;
		ExprType expr = new ExprType("null", 0);
		TreeWalkerParams params = new TreeWalkerParams();
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			{
			AST __t152 = _t;
			AST tmp56_AST_in = (AST)_t;
			match(_t,183);
			_t = _t.getFirstChild();
			
			if(inputState.guessing==0){
				if (analyser.getGrammarLevel() == 0)
				{
					// loop built from labels
					println("//LOOP");

                    // The start label is both the jump-back target and the current label; the exit
                    // label is what WHILE and UNTIL push onto lstack before breaking out.
                    String loop_start = createLabel();
                    _loop_start.push(loop_start);
                    _loop_exit.push(createLabel());

                    params.setPrevLabel(loop_start);
                    params.setNewLabel(loop_start);
                    doLabel(params);
				}
				else
				{
					//another way to loop
					println("do{");
					// The continue flag is cleared on every pass, so a CONTINUE only affects the
					// iteration that set it.
					println("_isContinue_ = false;   //reset Continue's flag");

					indent();
				}
			}
			{
			_loop1:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==93)) {
					label(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_0.member(_t.getType()))) {
					
					if(inputState.guessing==0){
					// Must be decremented after the statement even if the statement is a loop
					// itself, otherwise nested loops leave the counter too high.
					inLoopOKBreak++;
					}
					statement(_t);
					_t = _retTree;
					
					if(inputState.guessing==0){
					inLoopOKBreak--;
					if (analyser.getGrammarLevel() != 0)
					{
						// At grammar level above 0 the break and continue markers only apply to
						// the statement just walked, so they are cleared before the next one.
						withBreakOn = false;
						withContinueOn = false;
					}
					}
				}
				else {
					break _loop1;
				}
				
			} while (true);
			}
			{
			// Any number of WHILE (172) and UNTIL (173) clauses may follow the opening statements,
			// each followed by its own statement block; the walk stops at the first other node.
			_loop3:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 172:
				{
					AST whileNode = (AST)_t;
					match(_t,172);
					_t = _t.getNextSibling();
					{
					_loop5:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==30 || _t.getType()==67)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop5;
						}
						
					} while (true);
					}
					
					if(inputState.guessing==0){
					if (whileNode != null)
					{
						int lineNbr= whileNode.getLine();
						if (analyser.incNbrline(lineNbr))
						{
							
							doLineNumber(lineNbr, false, 34);
							println("// WHILE");
						}
					}
					// Concat mode is per source line; the condition starts a new line, so the
					// flags are cleared before the condition expression is walked.
					bConcatMode=false; //We set to false concat mode between two lines
					bConcatModeInfer=false; //We set to false concat mode infer between two lines
					}
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 248:
					{
						expr=condStatement(_t);
						_t = _retTree;
						break;
					}
					case 76:
					{
						expr=expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					
					if(inputState.guessing==0){
					if (analyser.getGrammarLevel() == 0)
					{
						// WHILE leaves the loop when its condition is false, UNTIL when it is
						// true; at level 0 the exit label is pushed on lstack so the label
						// dispatcher jumps to the loop end.
						println("if (!(boolVal(" + expr.getStr() + "))) {");
						indent();
						// peek, not pop: the exit label must stay on the stack until the REPEAT
						// node, since several WHILE or UNTIL clauses may use it.
						println("lstack.push(" + (String) _loop_exit.peek() + ");");
						println("break;");
						unindent();
						println("}");
					}
					else
					{
						//another way
						println("if (_isBreak_) break;");
						// The break flag is tested first so a BREAK from a nested statement ends
						// the loop before the condition is evaluated.
						println("if (!(boolVal(" + expr.getStr() + "))) break;");
					}
					}
					{
					_loop6:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==93)) {
							label(_t);
							_t = _retTree;
						}
						else if ((_tokenSet_0.member(_t.getType()))) {
							
							if(inputState.guessing==0){
							inLoopOKBreak++;
							}
							statement(_t);
							_t = _retTree;
							
							if(inputState.guessing==0){
							inLoopOKBreak--;
							if (analyser.getGrammarLevel() != 0)
							{
								withBreakOn = false;
								withContinueOn = false;
							}
							}
						}
						else {
							break _loop6;
						}
						
					} while (true);
					}
					break;
				}
				case 173:
				{
					AST untilNode = (AST)_t;
					match(_t,173);
					_t = _t.getNextSibling();
					{
					_loop7:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==30 || _t.getType()==67)) {
							commentinst(_t);
							_t = _retTree;
						}
						else {
							break _loop7;
						}
						
					} while (true);
					}
					
					if(inputState.guessing==0){
					if (untilNode != null)
					{
						int lineNbr= untilNode.getLine();
						if (analyser.incNbrline(lineNbr))
						{
							
							doLineNumber(lineNbr, false, 34);
							println("// UNTIL");
						}
					}
					bConcatMode=false; //We set to false concat mode between two lines
					bConcatModeInfer=false; //We set to false concat mode infer between two lines
					}
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 248:
					{
						expr=condStatement(_t);
						_t = _retTree;
						break;
					}
					case 76:
					{
						expr=expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw new NoViableAltException(_t);
					}
					}
					}
					
					if(inputState.guessing==0){
					if (analyser.getGrammarLevel() == 0)
					{
						println("if (boolVal(" + expr.getStr() + ")) {");
						indent();
						println("lstack.push(" + (String) _loop_exit.peek() + ");");
						println("break;");
						unindent();
						println("}");
					}
					else
					{
						//another way
						println("if (_isBreak_) break;");
						println("if (boolVal(" + expr.getStr() + ")) break;");
					}
					}
					{
					_loop8:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==93)) {
							label(_t);
							_t = _retTree;
						}
						else if ((_tokenSet_0.member(_t.getType()))) {
							
							if(inputState.guessing==0){
							inLoopOKBreak++;
							}
							statement(_t);
							_t = _retTree;
							
							if(inputState.guessing==0){
							inLoopOKBreak--;
							if (analyser.getGrammarLevel() != 0)
							{
								withBreakOn = false;
								withContinueOn = false;
							}
							}
						}
						else {
							break _loop8;
						}
						
					} while (true);
					}
					break;
				}
				default:
				{
					break _loop3;
				}
				}
			} while (true);
			}
			// Return to the LOOP node itself and move to its sibling, so the REPEAT node is walked
			// by a separate call to this method.
			_t = __t152;
			_t = _t.getNextSibling();
			break;
			}
			case 204:
			{
			AST tmp59_AST_in = (AST)_t;
			match(_t,204);
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			if (analyser.getGrammarLevel() == 0)
			{
				// jump back to the loop start label
				params.setPrevLabel((String) _loop_start.peek());
				params.setNewLabel((String) _loop_exit.peek());
				doLabel(params);

				_loop_start.pop();
				_loop_exit.pop();
			}
			else
			{
				//another way
				unindent();
				println("if (_isBreak_) break;");
				// _loop_ and the flags are reset after the closing brace so that a following loop
				// at the same level starts with clean state.
				println("}while(_loop_);");
				println("_loop_ = true;   //reset loop flag if an exit was seen");
				println("_isBreak_ = false;   //reset Break's flag");
				println("_isContinue_ = false;   //reset Continue's flag");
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
			// While guessing, the error is rethrown so the predicate fails; otherwise it is
			// reported and the walker skips one sibling to continue.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks MATBUILD: target expression, array name, then optional start, delimiter and the part
	 * after token 206; missing parts are emitted as the literal null.
	 */
	public final void matbuildst(AST _t) throws RecognitionException {
		
		AST matbuildst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar=null;
		
		ExprType varExp = new ExprType("null", 0);
		ExprType exprAcc = new ExprType("null", 0);
		ExprType expr = new ExprType("null", 0);
		ExprType exprDelim = new ExprType("null", 0);
		ExprType exprOneD = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t170 = _t;
			AST tmp60_AST_in = (AST)_t;
			match(_t,205);
			_t = _t.getFirstChild();
			varExp=expression(_t);
			_t = _retTree;
			refVar = (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				expr=expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 76:
				{
					exprDelim=expression(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 206:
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
			case 206:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 206:
			{
				AST tmp61_AST_in = (AST)_t;
				match(_t,206);
				_t = _t.getNextSibling();
				exprOneD=expression(_t);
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
			_t = __t170;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			
			println("MATBUILD("+varExp.getStr()+","+refVarStr+", "+expr.getStr()+", "+exprDelim.getStr()+", "+exprOneD.getStr()+");");
			
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a MAT assignment; the right side is either an expression or another array name, for
	 * example MAT(A, B);
	 */
	public final void matst(AST _t) throws RecognitionException {
		
		AST matst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		AST refVarDim2 = null;
		
		ExprType expr = new ExprType("null", 0);
		StringBuffer buff = new StringBuffer();
		
		try {      // for error handling
			AST __t174 = _t;
			AST tmp62_AST_in = (AST)_t;
			match(_t,132);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			//Buffer pour MAT
			buff.append("MAT(");
			buff.append(BasicConvert.convertNameVar(refVar.getText()));
			buff.append(",");
			}
			{
			// The opening MAT( and array name are already in the buffer, so the closing text is
			// only added after this switch has matched one form.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				expr=expression(_t);
				_t = _retTree;
				
				if(inputState.guessing==0){
				buff.append(expr.getStr());
				}
				break;
			}
			case 132:
			{
				AST tmp63_AST_in = (AST)_t;
				match(_t,132);
				_t = _t.getNextSibling();
				refVarDim2 = (AST)_t;
				match(_t,73);
				_t = _t.getNextSibling();
				
				if(inputState.guessing==0){
				buff.append(BasicConvert.convertNameVar(refVarDim2.getText()));
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t174;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			//Fin pour MAT
			buff.append(");");
			println(buff.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks MATPARSE; the delimiter argument defaults to jAtVariable.FM when no extra expression
	 * is given, and the other missing parts become null.
	 */
	public final void matparsest(AST _t) throws RecognitionException {
		
		AST matparsest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		
		ExprType exprOneD = new ExprType("null", 0);
		ExprType expr = new ExprType("null", 0);
		ExprType delim = new ExprType("null", 0);
		ExprType exprDelim = new ExprType("jAtVariable.FM", 5);
		ExprType exprAcc = new ExprType("null", 0);
		ExprType refLevel = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t186 = _t;
			AST tmp64_AST_in = (AST)_t;
			match(_t,207);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				exprOneD=expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 76:
				{
					expr=expression(_t);
					_t = _retTree;
					break;
				}
				case 176:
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
			case 176:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			AST tmp65_AST_in = (AST)_t;
			match(_t,176);
			_t = _t.getNextSibling();
			delim=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				exprDelim=expression(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp66_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				refLevel=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t186;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			StringBuffer buffTemp = new StringBuffer();
			buffTemp.append("MATPARSE(");
			buffTemp.append(refVarStr);
			buffTemp.append(", ");
			buffTemp.append(exprOneD.getStr());
			buffTemp.append(", ");
			buffTemp.append(expr.getStr());
			buffTemp.append(", ");
			buffTemp.append(delim.getStr());
			buffTemp.append(", ");
			buffTemp.append(exprDelim.getStr());
			buffTemp.append(", ");
			buffTemp.append(refLevel.getStr());
			buffTemp.append(");");
			
			println(buffTemp.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Returns the MATREAD call text without the closing parenthesis or semicolon; the caller must
	 * complete it. Null is returned while guessing or after a recognition error.
	 */
	public final String  matreadst(AST _t) throws RecognitionException {
		String result = null;
		
		AST matreadst_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		
		ExprType expr = new ExprType("null", 0);
		// With one expression it is the key and the file defaults to _file0001; with two the first
		// is the file and the second the key.
		ExprType exprDelim = new ExprType("_file0001", 5);//FD-_file0001 by default for MATREAD
		ExprType exprAcc = new ExprType("null", 0);
		ExprType refLevel = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t211 = _t;
			AST tmp67_AST_in = (AST)_t;
			match(_t,208);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			expr=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ExprType exprNext=expression(_t);
				_t = _retTree;
				
				if(inputState.guessing==0){
				// with two expressions the first one is the file
				exprDelim = expr;
				expr = exprNext;
				}
				break;
			}
			case 3:
			case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp68_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				refLevel=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t211;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			StringBuffer buffTemp = new StringBuffer();
			buffTemp.append("MATREAD(");
			buffTemp.append(refVarStr);
			buffTemp.append(", ");
			buffTemp.append(exprDelim.getStr());
			buffTemp.append(", ");
			buffTemp.append(expr.getStr());
			buffTemp.append(", ");
			buffTemp.append(refLevel.getStr());
			
			result = buffTemp.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Same shape as matreadst but emits MATREADU; the returned text is also left open for the
	 * caller to complete.
	 */
	public final String  matreadust(AST _t) throws RecognitionException {
		String result = null;
		
		AST matreadust_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST refVar = null;
		
		ExprType expr = new ExprType("null", 0);
		ExprType exprDelim = new ExprType("_file0001", 5);//FD-_file0001 by default for MATREADU
		ExprType exprAcc = new ExprType("null", 0);
		ExprType refLevel = new ExprType("null", 0);
		
		try {      // for error handling
			
			AST __t214 = _t;
			AST tmp69_AST_in = (AST)_t;
			match(_t,209);
			_t = _t.getFirstChild();
			refVar = (AST)_t;
			match(_t,73);
			_t = _t.getNextSibling();
			expr=expression(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 76:
			{
				ExprType exprNext=expression(_t);
				_t = _retTree;
				
				if(inputState.guessing==0){
				// with two expressions the first one is the file
				exprDelim = expr;
				expr = exprNext;
				}
				break;
			}
			case 3:
			case 104:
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
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 104:
			{
				AST tmp70_AST_in = (AST)_t;
				match(_t,104);
				_t = _t.getNextSibling();
				refLevel=identifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t214;
			_t = _t.getNextSibling();
			
			if(inputState.guessing==0){
			String refVarStr = BasicConvert.convertNameVar(refVar.getText());

			StringBuffer buffTemp = new StringBuffer();
			buffTemp.append("MATREADU(");
			buffTemp.append(refVarStr);
			buffTemp.append(", ");
			buffTemp.append(exprDelim.getStr());
			buffTemp.append(", ");
			buffTemp.append(expr.getStr());
			buffTemp.append(", ");
			buffTemp.append(refLevel.getStr());
			
			result = buffTemp.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = ((AST)_t).getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}
	
}
