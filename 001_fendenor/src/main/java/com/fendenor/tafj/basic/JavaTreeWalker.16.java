package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.ExprType;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.Vector;

/**
 * Tree walker over the parsed BASIC statement tree that prints Java source for each statement;
 * every rule method takes its subtree root and leaves the node to resume from in _retTree.
 */
public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes
	,JavaTreeWalkerTypeInt
 {
	/**
	 * Counter shared by crtst and displayst so each merged temporary gets a distinct __crtN name
	 * within one walker instance; it is never reset.
	 */
	private int crtst_index = 0;

	public final String createst(AST _t) throws RecognitionException {
		String code;
		AST createst_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		ExprType fileid = new ExprType("_file0001", 5);
		code = null;

		try { // for error handling
			AST __t367 = _t;

			AST tmp60_AST_in = (AST) _t;
			match(_t, 127);
			_t = _t.getFirstChild();
			fileid = identifier(_t);
			_t = _retTree;

			_t = __t367;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Only the opening of the call is produced; the caller appends the rest and the
				// closing text.
				code = "CREATE(" + fileid.getStr();
			}

		} catch (RecognitionException ex) {
			// While guessing is active, errors are rethrown so the syntactic predicate fails;
			// otherwise the error is reported and the walk skips to the next sibling to continue.
			if (inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		// _retTree is how the caller learns where to resume after this subtree, even after a
		// reported error.
		_retTree = _t;
		return code;
	}

	public final void crtst(AST _t) throws RecognitionException {

		AST crtst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("\"\"", 4);

		// Statement properties.
		boolean putcr = true;

		// Values
		Vector vals = new Vector();

		try { // for error handling
			AST __t182 = _t;
			AST tmp61_AST_in = (AST) _t;
			match(_t, 128);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 76: {
					{
						int _cnt180 = 0;
						_loop180: do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if (_t.getType() == 76) {
								str = expression(_t);
								_t = _retTree;
								if (inputState.guessing == 0) {
									vals.addElement(str.getStr());
								}
							} else {
								if (_cnt180 >= 1) {
									break _loop180;
								} else {
									throw new NoViableAltException(_t);
								}
							}

							_cnt180++;
						} while (true);
					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 57: {
							AST tmp62_AST_in = (AST) _t;
							match(_t, 57);
							_t = _t.getNextSibling();
							if (inputState.guessing == 0) {
								putcr = false;
							}
							break;
						}
						case 3: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					break;
				}
				// Token 3 is the end-of-children marker, so a CRT with no values keeps str at its
				// "\"\"" default and prints an empty string.
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t182;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				String value = str.getStr();
				// A single value is printed directly; only two or more values go through a
				// temporary jVar built up by concatenation.
				if (vals.size() > 1) {
					// Merge all values.
					value = "__crt" + crtst_index++;
					println("jVar " + value + " = jVarFactory.get();");
					println("set(" + value + " , "
							+ (String) vals.elementAt(0) + ");");
					for (int i = 1; i < vals.size(); i++) {
						// Values are joined with a tab between each, so "CRT A, B" prints A, a
						// tab, then B.
						println(value + ".set(op_cat(" + value + ",'\t'));");
						println(value + ".set(op_cat(" + value + ","
								+ (String) vals.elementAt(i) + "));");
					}
				}
				// A trailing token 57 clears putcr, which adds the false argument to CRT.
				if (putcr) {
					println("CRT(" + value + ");");
				} else {
					println("CRT(" + value + ", false);");
				}
			}

		} catch (RecognitionException ex) {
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

	private int datast_index = 0;

	public final void datast(AST _t) throws RecognitionException {

		AST datast_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("null", 0);
		// The array name is reserved before parsing, so the index advances even when recognition
		// fails and nothing is printed.
		String arrayName = "__data" + datast_index++;
		String initval = "";

		try { // for error handling
			AST __t185 = _t;
			AST tmp63_AST_in = (AST) _t;
			match(_t, 129);
			_t = _t.getFirstChild();
			{
				int _cnt187 = 0;
				_loop187: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 76: {
						str = expression(_t);
						_t = _retTree;
						if (inputState.guessing == 0) {
							if (initval.length() > 0) {
								initval = initval + ", ";
							}
							// Numeric literals are wrapped into a jVar.
							try {
								Double.parseDouble(str.getStr());
								initval = initval + "jVarFactory.get("
										+ str.getStr() + ")";
							} catch (Exception e) {
								initval = initval + str.getStr();
							}
						}
						{
							// Comment nodes (types 30 and 67) may follow each value and are
							// consumed so the loop can reach the next value.
							_loop186: do {
								if (_t == null) {
									_t = ASTNULL;
								}
								switch (_t.getType()) {
								case 30: {
									commentinst(_t);
									_t = _retTree;
									break;
								}
								case 67: {
									commentinst(_t);
									_t = _retTree;
									break;
								}
								default: {
									break _loop186;
								}
								}
							} while (true);
						}
						break;
					}
					default: {
						if (_cnt187 >= 1) {
							break _loop187;
						} else {
							throw new NoViableAltException(_t);
						}
					}
					}
					_cnt187++;
				} while (true);
			}
			_t = __t185;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Example: DATA 1, X prints "Object[] __data0 = {jVarFactory.get(1), X};" followed
				// by "DATA(__data0);".
				println("Object[] " + arrayName + " = {" + initval + "};");
				println("DATA(" + arrayName + ");");
			}

		} catch (RecognitionException ex) {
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

	public final void debugst(AST _t) throws RecognitionException {

		AST debugst_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		try { // for error handling
			AST tmp64_AST_in = (AST) _t;
			match(_t, 130);
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				println("DEBUG();");
			}

		} catch (RecognitionException ex) {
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

	public final void delst(AST _t) throws RecognitionException {

		AST delst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("null", 0);
		ExprType str = new ExprType("null", 0);
		Vector vStr = new Vector();

		try { // for error handling
			AST __t150 = _t;
			AST tmp65_AST_in = (AST) _t;
			match(_t, 140);
			_t = _t.getFirstChild();
			fileid = identifier(_t);
			_t = _retTree;
			{
				_loop154: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_t.getType() == 76) {
						str = expression(_t);
						_t = _retTree;
						if (inputState.guessing == 0) {
							vStr.addElement(str.getStr());
						}
					} else {
						break _loop154;
					}

				} while (true);
			}
			_t = __t150;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				StringBuffer code = new StringBuffer();
				code.append("DEL(");
				code.append(fileid.getStr());
				code.append(", ");
				// The first key expression is required here; if the DEL node holds none,
				// elementAt(0) throws ArrayIndexOutOfBoundsException, which the
				// RecognitionException handler does not catch.
				code.append((String) vStr.elementAt(0));
				code.append(", ");
				// The second and third expressions are optional and print as null when absent; any
				// beyond the third are dropped.
				code.append(vStr.size() > 1 ? (String) vStr.elementAt(1)
						: "null");
				code.append(", ");
				code.append(vStr.size() > 2 ? (String) vStr.elementAt(2)
						: "null");
				code.append(");");
				println(code.toString());
			}

		} catch (RecognitionException ex) {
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

	public final String deletest(AST _t) throws RecognitionException {
		String code;

		AST deletest_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("null", 0);
		ExprType fileid2 = new ExprType("_file0001", 5);
		ExprType str = new ExprType("null", 0);
		ExprType id2 = new ExprType("null", 0);
		code = null;

		try { // for error handling
			AST __t171 = _t;
			AST tmp68_AST_in = (AST) _t;
			match(_t, 141);
			_t = _t.getFirstChild();
			fileid = expression(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// With one expression it is the record key and the file stays _file0001; with two,
				// the first is the file and the second the key.
				switch (_t.getType()) {
				case 76: {
					str = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						fileid2 = fileid;
						fileid = str;
					}
					break;
				}
				case 70:
				case 73: {
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 70:
				case 73: {
					id2 = identifier(_t);
					_t = _retTree;
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t171;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Delete statement.
				StringBuffer c = new StringBuffer();
				c.append("DELETE_STMT(");
				c.append(fileid2.getStr());
				c.append(", ");
				c.append(fileid.getStr());
				c.append(", ");
				// The returned text has no closing parenthesis or semicolon; the caller is
				// expected to complete the call.
				c.append(id2.getStr());
				code = c.toString();
			}

		} catch (RecognitionException ex) {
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
		return code;
	}

	public final void deletelistst(AST _t) throws RecognitionException {

		AST deletelistst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("null", 5);

		try { // for error handling
			AST __t147 = _t;
			AST tmp76_AST_in = (AST) _t;
			match(_t, 142);
			_t = _t.getFirstChild();
			str = expression(_t);
			_t = _retTree;
			_t = __t147;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				StringBuffer code = new StringBuffer();
				code.append("DELETELIST(");
				code.append(str.getStr());
				code.append(");");
				println(code.toString());
			}

		} catch (RecognitionException ex) {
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

	public final String deleteust(AST _t) throws RecognitionException {
		String code;

		AST deleteust_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("null", 0);
		ExprType fileid2 = new ExprType("_file0001", 5);
		ExprType str = new ExprType("null", 0);
		ExprType id2 = new ExprType("null", 0);
		code = null;

		try { // for error handling
			AST __t200 = _t;
			AST tmp79_AST_in = (AST) _t;
			match(_t, 144);
			_t = _t.getFirstChild();
			fileid = expression(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 76: {
					str = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						fileid2 = fileid;
						fileid = str;
					}
					break;
				}
				case 70:
				case 73: {
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 70:
				case 73: {
					id2 = identifier(_t);
					_t = _retTree;
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t200;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Delete statement.
				StringBuffer c = new StringBuffer();
				c.append("DELETEU(");
				c.append(fileid2.getStr());
				c.append(", ");
				c.append(fileid.getStr());
				c.append(", ");
				// Same shape as deletest: an open DELETEU( call with file, key and optional
				// identifier, left unterminated for the caller.
				c.append(id2.getStr());
				code = c.toString();
			}

		} catch (RecognitionException ex) {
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
		return code;
	}

	public final String deleteseqst(AST _t) throws RecognitionException {
		String code;

		AST deleteseqst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType fileid = new ExprType("_file0001", 5);
		ExprType fileid2 = new ExprType("null", 0);
		ExprType str = new ExprType("null", 0);
		code = null;

		try { // for error handling
			AST __t195 = _t;
			AST tmp82_AST_in = (AST) _t;
			match(_t, 143);
			_t = _t.getFirstChild();
			fileid = expression(_t);
			_t = _retTree;
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Token 104 introduces the trailing identifier, so when it follows directly the
				// optional second expression is skipped and fileid2 stays "null".
				switch (_t.getType()) {
				case 76: {
					fileid2 = expression(_t);
					_t = _retTree;
					break;
				}
				case 104: {
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 104: {
					AST tmp83_AST_in = (AST) _t;
					match(_t, 104);
					_t = _t.getNextSibling();
					str = identifier(_t);
					_t = _retTree;
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t195;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				// Delete statement.
				StringBuffer c = new StringBuffer();
				c.append("DELETESEQ(");
				c.append(fileid.getStr());
				c.append(", ");
				c.append(fileid2.getStr());
				c.append(", ");
				// The returned text is unterminated like the other DELETE variants; str stays
				// "null" when no token 104 follows.
				c.append(str.getStr());
				code = c.toString();
			}

		} catch (RecognitionException ex) {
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
		return code;
	}

	public final void dimst(AST _t) throws RecognitionException {

		AST dimst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		AST id = null;
		boolean firstparam = false;
		ExprType str = new ExprType("null", 0);
		StringBuffer lStr = new StringBuffer();

		try { // for error handling
			AST __t243 = _t;
			AST tmp85_AST_in = (AST) _t;
			match(_t, 145);
			_t = _t.getFirstChild();
			{
				int _cnt245 = 0;
				_loop245: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_t.getType() == 73) {
						// The buffer and the first-parameter flag are reset for each dimensioned
						// array so that one DIM line is printed per array.
						if (inputState.guessing == 0) {
							lStr.setLength(0);
							firstparam = false;
						}
						AST __t245 = _t;
						id = (_t == ASTNULL) ? null : (AST) _t;
						match(_t, 73);
						_t = _t.getFirstChild();
						{
							int _cnt247 = 0;
							_loop247: do {
								if (_t == null) {
									_t = ASTNULL;
								}
								if (_t.getType() == 76) {
									str = expression(_t);
									_t = _retTree;
									if (inputState.guessing == 0) {
										// Commas go only between dimensions, so DIM A(3,4) builds
										// "3,4);" and prints "DIM(A,3,4);".
										if (firstparam) {
											lStr.append(",");
										}
										lStr.append(str.getStr());
										firstparam = true;
									}
								} else {
									if (_cnt247 >= 1) {
										break _loop247;
									} else {
										throw new NoViableAltException(_t);
									}
								}

								_cnt247++;
							} while (true);
						}
						_t = __t245;
						_t = _t.getNextSibling();

						if (inputState.guessing == 0) {
							lStr.append(");");
							// The array name is passed through BasicConvert.convertNameVar, so the
							// printed name is the converted Java variable name, not the raw BASIC
							// text.
							println("DIM(" + BasicConvert.convertNameVar(id.getText()) + "," + lStr.toString());
						}

					} else {
						if (_cnt245 >= 1) {
							break _loop245;
						} else {
							throw new NoViableAltException(_t);
						}
					}

					_cnt245++;
				} while (true);
			}
			{
				// Comment nodes after the last array are consumed here so they don't cause an
				// error when the DIM node is left.
				_loop249: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case 30: {
						commentinst(_t);
						_t = _retTree;
						break;
					}
					case 67: {
						commentinst(_t);
						_t = _retTree;
						break;
					}
					default: {
						break _loop249;
					}
					}
				} while (true);
			}
			_t = __t243;
			_t = _t.getNextSibling();

		} catch (RecognitionException ex) {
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

	public final void displayst(AST _t) throws RecognitionException {

		AST displayst_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType val = new ExprType("null", 0);
		String flush = "true";

		// Values
		Vector vals = new Vector();

		try { // for error handling
			AST __t216 = _t;
			AST tmp86_AST_in = (AST) _t;
			match(_t, 147);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 76: {
					{
						int _cnt218 = 0;
						_loop218: do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if (_t.getType() == 76) {
								val = expression(_t);
								_t = _retTree;
								if (inputState.guessing == 0) {
									vals.addElement(val.getStr());
								}
							} else {
								if (_cnt218 >= 1) {
									break _loop218;
								} else {
									throw new NoViableAltException(_t);
								}
							}

							_cnt218++;
						} while (true);
					}
					{
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 57: {
							AST tmp87_AST_in = (AST) _t;
							match(_t, 57);
							_t = _t.getNextSibling();
							if (inputState.guessing == 0) {
								flush = "false";
							}
							break;
						}
						case 3: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					}
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t216;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {

				// With no values, value stays null and DISPLAY is printed with a literal null
				// argument, unlike crtst which falls back to an empty string.
				String value = vals.size() == 1 ? (String) vals.elementAt(0) : null;
				if (vals.size() > 1) {
					// Merge all values.
					value = "__crt" + crtst_index++;
					println("jVar " + value + " = jVarFactory.get();");
					println("set(" + value + "," + (String) vals.elementAt(0)
							+ ");");
					for (int i = 1; i < vals.size(); i++) {
						// Here the temporary is reassigned with = rather than .set(...) as in
						// crtst; both use the same __crt counter.
						println(value + "= op_cat(" + value+ ",'\t');");
						println(value + "= op_cat(" + value + ","
								+ (String) vals.elementAt(i) + ");");
					}
				}
				println("DISPLAY(" + value + ", " + flush + ");");
			}

		} catch (RecognitionException ex) {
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

	public final void echost(AST _t) throws RecognitionException {

		AST echost_AST_in = (_t == ASTNULL) ? null : (AST) _t;
		ExprType str = new ExprType("\"\"", 4);

		try { // for error handling
			AST __t212 = _t;
			AST tmp88_AST_in = (AST) _t;
			match(_t, 148);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 76: {
					str = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						// A general expression is converted to an int with toInt(); tokens 98 and
						// 99 are the fixed forms that print ECHO(1) and ECHO(0).
						str
								.setStr("(" + str.getStr()
										+ ").toInt()");
					}
					break;
				}
				case 98: {
					AST tmp89_AST_in = (AST) _t;
					match(_t, 98);
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						str.setStr("1");
					}
					break;
				}
				case 99: {
					AST tmp90_AST_in = (AST) _t;
					match(_t, 99);
					_t = _t.getNextSibling();
					if (inputState.guessing == 0) {
						str.setStr("0");
					}
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t212;
			_t = _t.getNextSibling();

			if (inputState.guessing == 0) {
				println("ECHO(" + str.getStr() + ");");
			}

		} catch (RecognitionException ex) {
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

	public final void enterst(AST _t) throws RecognitionException {

		AST enterst_AST_in = (_t == ASTNULL) ? null : (AST) _t;

		ExprType a = new ExprType("null", 0);

		try { // for error handling
			AST __t266 = _t;
			AST tmp91_AST_in = (AST) _t;
			match(_t, 149);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				// Token 56 marks a computed target whose expression value is passed to ENTER; a
				// plain identifier is printed as a quoted string literal instead.
				case 56: {
					AST tmp92_AST_in = (AST) _t;
					match(_t, 56);
					_t = _t.getNextSibling();
					a = expression(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						println("ENTER(" + a.getStr() + ");");
					}
					break;
				}
				case 70:
				case 73: {
					ExprType b = identifier(_t);
					_t = _retTree;
					if (inputState.guessing == 0) {
						println("ENTER(\"" + b.getStr()
								+ "\");");
					}
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			_t = __t266;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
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
}
