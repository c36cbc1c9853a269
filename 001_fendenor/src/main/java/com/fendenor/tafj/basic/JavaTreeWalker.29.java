package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.WhereData;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.ArrayList;
import java.util.List;

public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes
                                                 , JavaTreeWalkerTypeInt
{

public static final List<String> nativeComponents = new ArrayList<String>();

	int	CurrentBasicLineNumber = 1;

	Analyser analyser;

	boolean	lineNumer	= false;

	private int	tmpCounter			= 1;

	private boolean withBreakOn = false;

	private boolean bConcatMode = false;

	private boolean bEpressionAssign = false;

	/**
	 * Walks an optional LOCKED, THEN and ELSE clause after any leading comments and emits the call
	 * named by labelname; at grammar level 0 it emits a labelled switch on the return code,
	 * otherwise a plain switch holding the clause bodies.
	 */
	protected final void lockthenelsest(AST _t, String labelname) throws RecognitionException {

		String sLocked = "";
		String sThen = "";
		String sElse = "";
		String comments = "";
		boolean boo_lockfalg = false;
		boolean block = false;
		boolean bthen = false;
		boolean belse = false;
		boolean savedLineNumer = this.lineNumer;
		TreeWalkerParams params = new TreeWalkerParams();
		final TreeWalkerParams af = params;
		String label_tage = null;
		String label_locked = null;
		String label_then = null;
		String label_else = null;
		String label_end = null;
		String sFlag;
		try {
			// leading comments are collected and appended to the generated call
			_loop:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Token types 30 and 67 are both taken as comments; the loop stops at the first
				// other node.
				if (_t.getType() == 30 || _t.getType() == 67) {
					String comment = commentnoprintst(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						comments = comments + comment;
					}
				} else {
					break _loop;
				}
			} while (true);

			if (_t == null) {
				_t = ASTNULL;
			}
			// Clause order is fixed: LOCKED, then THEN, then ELSE; 3 ends the list, and a token
			// out of that order fails with NoViableAltException.
			switch (_t.getType()) {
				case 92:
				{
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() == 0) {
							println("//LOCKED");
							String lab = createLabel();
							label_tage = createLabel();
							// The first label created doubles as the end label until a second
							// clause needs a distinct one, which the checks below split off.
							label_end = label_tage;
							boo_lockfalg = true;
							af.setPrevLabel(label_end);
							af.setNewLabel(lab);
						}
					}
					sLocked = lockedst(_t, af);
					_t = _retTree;
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() != 0)
							block = true;
					}
					break;
				}
				case 3:
				case 89:
				case 91:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 91:
				{
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() == 0) {
							println("//THEN");
							label_then = createLabel();
							if (label_tage == null) {
								label_tage = createLabel();
								label_end = label_tage;
							} else if (label_tage == label_end) {
								label_end = createLabel();
							}
							bthen = true;
							af.setPrevLabel(label_end);
							af.setNewLabel(label_then);
						}
					}
					sThen = thenst(_t, af);
					_t = _retTree;
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() != 0)
							bthen = true;
					}
					break;
				}
				case 3:
				case 89:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 89:
				{
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() == 0) {
							println("//ELSE");
							label_else = createLabel();
							if (label_tage == null) {
								label_tage = createLabel();
								label_end = label_tage;
							} else if (label_tage == label_end) {
								label_end = createLabel();
							}
							belse = true;
							af.setPrevLabel(label_end);
							af.setNewLabel(label_else);
						}
					}
					sElse = elsest(_t, af);
					_t = _retTree;
					if (inputState.guessing == 0) {
						if (analyser.getGrammarLevel() != 0)
							belse = true;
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

			if (inputState.guessing == 0) {
				if (analyser.getGrammarLevel() == 0) {
					sFlag = createFlag(boo_lockfalg, block, bthen, belse);
					// With no clause present the call is emitted as a single statement with no
					// switch or labels.
					if (!boo_lockfalg && !bthen && !belse && !block) {
						println(labelname + "," + sFlag + ");");
					} else {
						// The end label must differ from the tag label, or the default case would
						// jump back to the switch itself.
						if (label_tage == label_end)
							label_end = createLabel();
						af.setPrevLabel(label_end);
						af.setNewLabel(label_tage);
						doLabel(af);
						println("switch (" + labelname + "," + sFlag + ")) {");
						// label_locked is never assigned in this method, so the LOCKED case
						// receives null here.
						doCase("Constants.RTN_LOCKED", label_locked);
						doCase("Constants.RTN_SUCCESS", label_then);
						doCase("Constants.RTN_ELSE", label_else);
						doCase(null, label_end);
						println("}");
						println("break;");
						af.setPrevLabel(label_end);
						af.setNewLabel(label_end);
						doLabel(af);
					}
				} else {
					// restore the line-number mode saved on entry
					this.lineNumer = savedLineNumer;
					sFlag = createFlag(boo_lockfalg, block, bthen, belse);
					if (sFlag.equals("0")) {
						println(labelname + "," + sFlag + ");" + comments);
					} else {
						println("switch (" + labelname + "," + sFlag + ")){ " + comments);
						{
							indent();
							printlnLine(sLocked);
							printlnLine(sElse);
							printlnLine(sThen);
							unindent();
							println("}");
						}
						// The break check is emitted once and the flag cleared, so it applies only
						// to the switch just printed.
						if (withBreakOn) {
							println("if (_isBreak_) break;");
							withBreakOn = false;
						}
					}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	/**
	 * Produces the Java text for a field or an indexed record reference; outside IDesc and
	 * expression mode it also sets the value type from the variable table, using 0 when the name
	 * is unknown.
	 */
	public final ExprType identifierRW(AST _t) throws RecognitionException {

		ExprType value = new ExprType();

		AST RECORD = null;
		StringBuffer vec = new StringBuffer();
		int cnt = 0;
		String postfix;
		try {
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 70:
				{
					AST	FIELD		= _t;
					match(_t, 70);
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						if (analyser.isModeIDesc()) {
							postfix = "fieldName(" + FIELD.getText() + ")";
							value.setStr(postfix);
						} else if (analyser.isModeExpr()) {
							postfix = "jrt." + BasicConvert.convertNameVar(FIELD.getText());
							value.setStr(postfix);
						} else {
							VariableData	data
								= ((VariableData)analyser.getListVariable().getVariableTable().get(FIELD.getText()));
							if (data == null) {
								value.setType(0);
							} else {
								value.setType(data.getType());
							}
						String text = FIELD.getText();
						if ( analyser.isComponentVariable(text) ) {
							// A self. prefix is swapped for the package name with the dot kept, so
							// self.X becomes the package name followed by .X.
							if ( text.startsWith("self.") ) {
								text = analyser.getPackageBasic()+text.substring(4);
							}
							String prefix = null;
							if ( (prefix = analyser.getComponentForAST(text)) != null ) {
								// The suffix skips the component prefix and its separating dot.
								String suffix = text.substring(prefix.length()+1);
								String call = "";
								// Native components are referenced statically, others through a
								// generated getter, with dots in the prefix changed to
								// underscores.
								if ( nativeComponents.contains(prefix) ) {
									call = prefix.replace('.', '_') + "." + BasicConvert.convertNameVar(suffix);
								} else {
									call = "get" + prefix.replace('.', '_') + "()." + BasicConvert.convertNameVar(suffix);
								}
								value.setStr(call);
							} else {
								value.setStr(BasicConvert.convertNameVar(text));
							}
						} else {
							value.setStr(BasicConvert.convertNameVar(text));
						}
					}
					}
					break;
				}
				case 73:
				{
					AST	root				= _t;
					RECORD = _t==ASTNULL ? null : (AST) _t;
					match(_t, 73);
					_t = _t.getFirstChild();
					if (inputState.guessing == 0) {
						if (analyser.isModeIDesc()) {
							postfix = "fieldName(" + RECORD.getText() + ")";
							vec.append("aGet(");
							vec.append(postfix);
							vec.append(",");
						} else if (analyser.isModeExpr()) {
							postfix = "jrt." + BasicConvert.convertNameVar(RECORD.getText());
							vec.append("aGet(");
							vec.append(postfix);
							vec.append(",");
						} else {
						VariableData	data	= ((VariableData)analyser.getListVariable().getVariableTable().get(RECORD.getText()));
							// value.getType() is still the default from the constructor here,
							// since the variable data is looked up but not applied to it.
							switch ( value.getType() ) {
								case 1 :
								case 2 : {
									// At grammar level 3, types 1 and 2 are indexed as Java arrays
									// with brackets; every other case goes through aGet, and the
									// closing switch below must stay paired with this one.
									if ( analyser.getGrammarLevel() == 3 ) {
										vec.append(BasicConvert.convertNameVar(RECORD.getText()) + "[");
									} else {
										vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
									}
								} break ;
								case 3 :
									{
									vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								} break;
								case 4 :
									{
										vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								} break;
								case 5 :
									{
										vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								} break;
								default :
									{
									vec.append("aGet(" + BasicConvert.convertNameVar(RECORD.getText()) + ",");
								}
							}
						}
						cnt = 0;
					}
					{
					_loop:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						if ((_t.getType() == 76)) {
							ExprType index = expression(_t);
							_t = _retTree;
							if (inputState.guessing == 0) {
								// Indexes are comma-separated, so a 2-index reference gives
								// aGet(X,i,j).
								if (cnt != 0)
									vec.append(",");
								vec.append(index.getStr());
								cnt++;
							}
						} else {
							break _loop;
						}
					} while (true);
					}
					// The cursor returns to the record node and moves to its sibling, so the whole
					// subtree counts as consumed.
					_t = root;
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						switch ( value.getType() ) {
							case 1 :
							case 2 : {
								if ( analyser.getGrammarLevel() == 3 )
									vec.append("]");
								else
									vec.append(")");
							} break ;
							case 3 :
								{
								vec.append(")");
							} break;
							case 4 :
								{
								vec.append(")");
							} break;
							case 5 :
								{
								vec.append(")");
							} break;
							default :
								{
								vec.append(")");
							}
						}
						value.setStr(vec.toString());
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
			// Outside a guess the error is reported and walking resumes at the next sibling;
			// during a guess it is rethrown so the trial fails.
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return value;
	}

	/**
	 * Builds the argument list of a WRITEXML call: two expressions, an optional third, and an
	 * optional lock variable after token 104. The closing parenthesis is left to the caller.
	 */
	public final String writexmlst(AST _t) throws RecognitionException {

		String wxml = null;

		ExprType	Expr = new ExprType("null", 0);
		ExprType	toFile = new ExprType("_file0001", 5);
		ExprType	dynIndex = new ExprType("null", 0);
		ExprType	lockFlag = new ExprType("null", 0);
		try {
			AST	root = _t;
			match(_t, 283);
			_t = _t.getFirstChild();
			Expr = expression(_t);
			_t = _retTree;
			dynIndex = expression(_t);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 76:
				{
					ExprType third = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
					// With three expressions the second is the file and the third the index; with
					// two the file stays the default _file0001.
					toFile = dynIndex;
					dynIndex = third;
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
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 104:
				{
					match(_t, 104);
					_t = _t.getNextSibling();
					lockFlag = identifier(_t);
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
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing == 0) {
				StringBuffer buf = new StringBuffer();
				buf.append("WRITEXML(");
				buf.append(Expr.getStr());
				buf.append(", ");
				buf.append(toFile.getStr());
				buf.append(", ");
				buf.append(dynIndex.getStr());
				buf.append(", ");
				buf.append(lockFlag.getStr());
				wxml = buf.toString();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree =_t;
		return wxml ;
	}


	public final ExprType assignExpression(AST _t) throws RecognitionException {

		ExprType type = new ExprType();

		ExprType a, b, len, pos, strexpr;
		// The field is copied into a local on entry so that nested walks that change it do not
		// alter how this assignment is emitted.
		boolean bEpressionAssign = this.bEpressionAssign;
		try {
			AST	root	= _t;
			match(_t, 74);
			_t = _t.getFirstChild();
			boolean synPredMatched = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			// guess whether the target is a substring reference with start and length
			if (_t.getType() == 76) {
				AST	guessStart	= _t;
				synPredMatched = true;
				// Every action below tests guessing == 0, so raising it here makes the trial parse
				// side-effect free; it must be lowered again on both success and failure.
				inputState.guessing++;
				try {
					AST	guessOuter	= _t;
					match(_t, 76);
					_t = _t.getFirstChild();
					AST	guessInner	= _t;
					match(_t, 43);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					_t = guessInner;
					_t = _t.getNextSibling();
					_t = guessOuter;
					_t = _t.getNextSibling();
				}
				catch (RecognitionException pe) {
					synPredMatched = false;
				}
				_t = guessStart;
				inputState.guessing--;
			}
			if (synPredMatched) {
				AST	outer	= _t;
				match(_t, 76);
				_t = _t.getFirstChild();
				AST	inner	= _t;
				match(_t, 43);
				_t = _t.getFirstChild();
				a = expression(_t);
				_t = _retTree;
				pos = expression(_t);
				_t = _retTree;
				len = expression(_t);
				_t = _retTree;
				_t = inner;
				_t = _t.getNextSibling();
				_t = outer;
				_t = _t.getNextSibling();
				strexpr = expression(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					type.setType(5);
					// The position is turned from one-based to zero-based here, so a start of 3
					// becomes an offset of 2 in the emitted replace call.
					type.setStr(
								a +".replace("
							+ 		strexpr +",0," + pos + ".intValue() - 1, " + len
							+ ".intValue())");
				}
			} else if (_tokenSet_3.member(_t.getType())) {
				a = expr(_t);
				_t = _retTree;
				b = expr(_t);
				_t = _retTree;
				if (inputState.guessing == 0) {
					if (bEpressionAssign) {
						// A non-null result from doConcatAssign consumed a temporary number, so
						// the counter only advances in that case, keeping later temporaries
						// distinct.
						String ss = analyser.doConcatAssign(a, b, tmpCounter);
						if (ss != null) {
							tmpCounter++;
							type.setStr(ss);
						} else {
							type.setStr(a + ".concat(" + b + ")");
						}
					} else {
						type.setType(a.getType());

						switch (type.getType()) {
							case 1 :
							case 2 : {
								if ( analyser.getGrammarLevel() == 3 )
									type.setStr(a+" = "+b);
								else
								{
									VariableData	data
										= ((VariableData)analyser.getListVariable().getVariableTable().get(BasicConvert.convertNameReverseVar(a.toString())));
									// Assigning a non-type-5 value to an array variable is
									// rejected only after the line where the variable was first
									// recorded; the error is reported and the walk is aborted for
									// this statement.
									if ( data != null
									&&	a.isArrayType()
										&& 	b.getType() != 5
										&&	( (WhereData)data.getVectorArray().get(0) ).getLine() < CurrentBasicLineNumber ) {
										InternalCompilerException ee = new InternalCompilerException("Native type not allowed to be assigned to DIM at line: "+CurrentBasicLineNumber);
										ee.line = CurrentBasicLineNumber;
										reportError(ee);
										throw new NoViableAltException(null);
									}
									type.setStr("set("+a + ", " + b+")");
								} } break ;
							case 3 : {
								type.setStr("set("+a + ", " + b+")");
								} break ;
							case 4 : {
								type.setStr("set("+a + ", " + b+")");
								} break ;
							case 5 : {
								VariableData	data
									= ((VariableData)analyser.getListVariable().getVariableTable().get(BasicConvert.convertNameReverseVar(a.toString())));
								if ( data != null
								&&	a.isArrayType()
									&& 	b.getType() != 5
									&&	( (WhereData)data.getVectorArray().get(0) ).getLine() < CurrentBasicLineNumber ) {
									InternalCompilerException ee = new InternalCompilerException("Native type not allowed to be assigned to DIM at line: "+CurrentBasicLineNumber);
									ee.line = CurrentBasicLineNumber;
									reportError(ee);
									throw new NoViableAltException(null);
								}
								// For a SYSTEM(...) target the closing parenthesis is dropped and
								// the value is passed as an extra argument, so SYSTEM(7) becomes
								// set(SYSTEM(7,b), b).
								if ( a.getStr().startsWith("SYSTEM(") ) {
									String str = a.getStr().substring(0, a.getStr().length()-1);
									type.setStr("set("+str+","+b+"), "+b+")");
								} else {
									type.setStr("set("+a + ", " + b+")");
								}} break ;
							default : {
								if ( a.getStr().startsWith("SYSTEM(") ) {
								String str = a.getStr().substring(0, a.getStr().length()-1);
								type.setStr("set("+str+","+b+"), "+b+")");
								} else {
									type.setStr("set("+a + ", " + b+")");
								} }
						}
					}
				}
			} else {
				throw new NoViableAltException(_t);
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return type;
	}

	public final ExprType concatAssignExpression(AST _t) throws RecognitionException {

		ExprType	result = new ExprType();

		// Concat mode is switched on here and never reset in this method.
		bConcatMode = true;
		ExprType a, b = null;
		try {
			AST	root = _t;
			match(_t, 22);
			_t = _t.getFirstChild();
				a = expr(_t);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 31:
				case 40:
				case 43:
				case 47:
				case 49:
				case 56:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 62:
				case 70:
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 79:
				case 80:
				case 81:
				case 181:
				case 184:
				case 191:
				case 248:
				case 295:
				case 296:
				{
					b = expr(_t);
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
			if (inputState.guessing == 0) {
				result.setType(4);
				String	ss;
				ss = analyser.doConcatAssign(a, b, tmpCounter);
				if (ss != null) {
					tmpCounter++;
					result.setStr(ss);
				} else {
					// If the optional right operand was absent, b is still null here and this
					// fallback would dereference it.
					result.setStr(a.getStr()+".concat("+b.getStr()+")");
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
	_retTree = _t;
	return result;
	}

	public static final BitSet  _tokenSet_3;

}
