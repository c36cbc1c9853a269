package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.HashSet;

/**
 * ANTLR tree parser that walks declaration subtrees and either prints Java source through println
 * or records public signatures in the analyser; each rule leaves the next sibling to walk in
 * _retTree.
 */
public class JavaTreeWalker extends TreeParser
		implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {
	Analyser analyser;
	/**
	 * Property names whose initPtr accessor has already been printed, so a property declared for
	 * both read and write gets a single initPtr method.
	 */
	private final HashSet<String> hsInitProperties = new HashSet<>();

// deffunst: function name followed by its parameter names, emitted as a comment line
//
	public final void deffunst(AST _t) throws RecognitionException {

		AST deffunst_AST_in = (_t == ASTNULL) ? null : _t;
		AST name = null;

		// Counted but never read; the parameter list in text is what gets used.
		int pcount = 0;
		String text = "";

		try { // for error handling
			AST __t25 = _t;
			AST tmp15_AST_in = (AST) _t;
			match(_t, 135);
			_t = _t.getFirstChild();
			name = (AST) _t;
			match(_t, 70);
			_t = _t.getNextSibling();
			{
				_loop28: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 70)) {
						AST param = (AST) _t;
						match(_t, 70);
						_t = _t.getNextSibling();
						// While inputState.guessing is nonzero the parser is only probing an
						// alternative, so side effects such as building text or printing are
						// skipped.
						if (0 == inputState.guessing) {
							pcount++;
							if (text.length() > 0)
								text = text + ", ";
							text = text + param.getText();
						}
					} else {
						break _loop28;
					}

				} while (true);
			}
			// Restores the subtree root and steps past it, so the caller resumes after the whole
			// declaration rather than inside its children.
			_t = __t25;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				// Example: name F with parameters A and B prints "// DEFFUN F(A, B)"; with no
				// parameters it prints "// DEFFUN F()".
				this.println("// DEFFUN " + name.getText() + "(" + text + ")");
			}
		} catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the walker skips one sibling to recover;
			// during guessing it is rethrown so the probe fails.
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

// publicaliasst: registers the alias target of a public function signature (components only)
//
	public final void publicaliasst(AST _t) throws RecognitionException {

		AST publicaliasst_AST_in = (_t == ASTNULL) ? null : _t;
		AST name = null;
		AST index = null;
		AST prefix = null;
		AST target = null;
		AST ignore = null;

		// Non-component programs return before matching anything, so _retTree is left untouched
		// for this call.
		if (!analyser.isComponent)
			return;

		int pcount = 0;
		String fqname;
		String text = "";
		boolean needgt = false;
		String indexname;

		try { // for error handling
			AST __t204 = _t;
			AST tmp59_AST_in = (AST) _t;
			match(_t, 136);
			_t = _t.getFirstChild();
			name = (AST) _t;
			match(_t, 70);
			_t = _t.getNextSibling();
			fqname = name.getText();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 43: {
				AST tmp60_AST_in = (AST) _t;
				match(_t, 43);
				_t = _t.getNextSibling();
				index = (AST) _t;
				match(_t, 72);
				_t = _t.getNextSibling();
				AST tmp61_AST_in = (AST) _t;
				match(_t, 44);
				_t = _t.getNextSibling();
				// The optional bracketed index becomes part of the alias key, e.g. index 2 gives
				// "[2]".
				indexname = "[" + index.getText() + "]";
				break;
			}
			case 50:
			case 61:
			case 70:
			case 72: {
				indexname = "";
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			{
				_loop211: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 61) || (_t.getType() == 70) || (_t.getType() == 72)) {
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 61: {
							match(_t, 61);
							_t = _t.getNextSibling();
							// A token of type 61 marks the next identifier parameter; a "<" is put
							// before that identifier only, not before a quoted parameter.
							needgt = true;
							break;
						}
						case 70:
						case 72: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 70: {
							AST param = (AST) _t;
							match(_t, 70);
							_t = _t.getNextSibling();
							if (0 == inputState.guessing) {
								pcount++;
								if (text.length() > 0)
									text = text + ", ";
								if (needgt) {
									text = text + "<";
									needgt = false;
								}
								text = text + param.getText();
							}
							break;
						}
						case 72: {
							AST param = (AST) _t;
							match(_t, 72);
							_t = _t.getNextSibling();
							if (0 == inputState.guessing) {
								pcount++;
								if (text.length() > 0)
									text = text + ", ";
								// Type 72 parameters are quoted in the key, so a literal and an
								// identifier with the same text give different keys.
								text = text + "\"" + param.getText() + "\"";
							}
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case 49: {
							AST tmp63_AST_in = (AST) _t;
							match(_t, 49);
							_t = _t.getNextSibling();
							if (0 == inputState.guessing) {
								// A closing ">" is added on its own, independent of needgt, so the
								// brackets in the key are balanced only if the input pairs them.
								text = text + ">";
							}
							break;
						}
						case 50:
						case 61:
						case 70:
						case 72: {
							break;
						}
						default: {
							throw new NoViableAltException(_t);
						}
						}
					} else {
						break _loop211;
					}

				} while (true);
			}
			AST tmp66_AST_in = (AST) _t;
			match(_t, 50);
			_t = _t.getNextSibling();
			if (_t == null) {
				_t = ASTNULL;
			}
			// After the type 50 token the target is either absent, an optional prefix plus
			// identifier, type 53, or type 54 which records "{ignore}".
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 52:
			case 70: {
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 52: {
					prefix = (AST) _t;
					match(_t, 52);
					_t = _t.getNextSibling();
					break;
				}
				case 70: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
				target = (AST) _t;
				match(_t, 70);
				_t = _t.getNextSibling();
				break;
			}
			case 53: {
				AST tmp67_AST_in = (AST) _t;
				match(_t, 53);
				_t = _t.getNextSibling();
				break;
			}
			case 54: {
				ignore = (AST) _t;
				match(_t, 54);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
			_t = __t204;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				// Key is name, index and parameters, e.g. F[1](A, "x"); the value is prefix plus
				// target, or "{ignore}" or "{unspecified}". A repeated signature overwrites the
				// earlier entry.
				analyser.interfaceFunctionAliases.put(fqname + indexname + "(" + text + ")",
						((prefix != null) ? prefix.getText() : "")
								+ ((target != null) ? target.getText() : (ignore != null) ? "{ignore}" : "{unspecified}"));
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

// publicinterfacest: registers a public interface signature (components only)
//
	public final void publicinterfacest(AST _t) throws RecognitionException {

		if (!analyser.isComponent)
			return;

		int pcount = 0;
		String fqname;
		String text = "";

		try { // for error handling
			AST __t213 = _t;
			AST tmp69_AST_in = (AST) _t;
			match(_t, 137);
			_t = _t.getFirstChild();
			AST name = (AST) _t;
			match(_t, 70);
			_t = _t.getNextSibling();
			fqname = name.getText();
			{
				_loop216: do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 70)) {
						AST param = (AST) _t;
						match(_t, 70);
						_t = _t.getNextSibling();
						if (0 == inputState.guessing) {
							pcount++;
							if (text.length() > 0)
								text = text + ", ";
							text = text + param.getText();
						}
					} else {
						break _loop216;
					}

				} while (true);
			}
			_t = __t213;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				// Interface signatures share the alias map, marked with "***interface***"; a later
				// alias with the same key replaces this marker and the reverse.
				analyser.interfaceFunctionAliases.put(fqname + "(" + text + ")", "***interface***");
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

// publicpropertyst: emits the accessor methods of a public property backed by a COMMON variable (components only)
//
	public final void publicpropertyst(AST _t) throws RecognitionException {

		if (!analyser.isComponent)
			return;

		try { // for error handling
			AST __t243 = _t;
			AST tmp76_AST_in = (AST) _t;
			match(_t, 138);
			_t = _t.getFirstChild();
			AST propertyAction = (AST) _t;
			match(_t, 55);
			_t = _t.getNextSibling();
			AST propertyName = (AST) _t;
			match(_t, 70);
			_t = _t.getNextSibling();
			AST tmp79_AST_in = (AST) _t;
			match(_t, 50);
			_t = _t.getNextSibling();
			AST propertyVar = (AST) _t;
			match(_t, 70);
			_t = _t.getNextSibling();
			AST tmp77_AST_in = (AST) _t;
			match(_t, 43);
			_t = _t.getNextSibling();
			AST indexes = (AST) _t;
			match(_t, 71);
			_t = _t.getNextSibling();
			AST tmp78_AST_in = (AST) _t;
			match(_t, 44);
			_t = _t.getNextSibling();
			// All children are matched before any output, so a malformed property throws before
			// any accessor text is printed.
			_t = __t243;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing) {
				String varname = propertyVar.getText();
				VariableData vd = (VariableData) analyser.getListVariable().getVariableTable().get(varname);
				// An unknown backing variable produces no output and no error.
				if (vd != null) {
					String jvar = BasicConvert.convertNameVar(varname);
					vd.setRead();
					this.println("// xxxx " + indexes);

					// The index count must be a decimal integer; otherwise NumberFormatException
					// escapes, since only RecognitionException is caught.
					int i = Integer.parseInt(indexes.getText());
					StringBuilder idx1 = new StringBuilder();
					StringBuilder idx2 = new StringBuilder();
					StringBuilder idx3 = new StringBuilder();
					StringBuilder idx4 = new StringBuilder();
					// For i = 2: idx1 "Object idx1, Object idx2", idx2 "idx1, idx2", idx3
					// ".aGet(new int[]{jVarFactory.get(idx1).toInt(),
					// jVarFactory.get(idx2).toInt()})". For i = 1 the single argument is named
					// idx. For i = 0 all stay empty and the accessors use the whole variable.
					if (i > 0) {
						int j;
						idx4.append("new int[]{");
						if (i > 1) {
							for (j = 1; j <= i; j++) {
								if (j > 1) {
									idx1.append(", ");
									idx4.append(", ");
									idx2.append(", ");
								}
								idx1.append("Object idx").append(j);
								idx2.append("idx").append(j);
								idx4.append("jVarFactory.get(idx").append(j).append(").toInt()");
							}
							idx4.append("}");
						} else {
							idx1.append("Object idx");
							idx2.append("idx");
							idx4.append("jVarFactory.get(idx).toInt()}");
						}
						idx3.append(".aGet(").append(idx4).append(")");
					}
					String pn = analyser.progName;
					// Drops the "component." prefix (10 characters) so usage logging gets the bare
					// program name.
					if (pn.startsWith("component.")) {
						pn = pn.substring(10);
					}
					if (!hsInitProperties.contains(propertyName.getText())) {
						hsInitProperties.add(propertyName.getText());
						this.println("public jVar initPtr" + propertyName.getText() + "() {");
						this.println("   if (" + jvar + " == null) {");
						// Array variables pass their current reference as an extra argument to
						// getCommonNamed; scalars do not.
						if (vd.isArray()) {
							this.println("      " + jvar + " = this.session.getCommonNamed(\"" + vd.getCommonGroup()
									+ "\"," + vd.getCommonIdx() + "," + jvar + ", \"" + varname + "\");");

						} else {
							this.println("      " + jvar + " = this.session.getCommonNamed(\"" + vd.getCommonGroup()
									+ "\"," + vd.getCommonIdx() + ", \"" + varname + "\");");
						}
						// The common init code runs only while the variable still needs init, and
						// the flag is then cleared so it runs once.
						if (vd.commonInitString != null) {
							this.println("      if (" + jvar + ".getNeedCommonInit()) " + vd.commonInitString + ";");
							this.println("      " + jvar + ".setNeedCommonInit(false);");
						}
						this.println("   }");
						this.println("   return (jVar)" + jvar + ";");
						this.println("}");
					}

					if (propertyAction.getText().equals("{r}")) {
						// The backing field is declared only the first time addPropertyVar accepts
						// this name, so read and write accessors don't declare it twice.
						if (analyser.addPropertyVar(jvar)) {
							this.println("private jVar " + jvar + " = null;");
						}
						this.println("public jVar get" + propertyName.getText() + "(" + idx1.toString() + ") {");
						this.println("  if (jRunTime.logComponentUsageEnabled(this.session)){");
						this.println("       jRunTime.logComponentUsage(this.session, \"" + pn
								+ "\", \"COMMON\", \"get" + propertyName.getText() + "\", \"" + vd.getCommonGroup()
								+ "\");");
						this.println("  }");
						this.println("   if (" + jvar + " == null) {");
						this.println("       initPtr" + propertyName.getText() + "();");
						this.println("   }");
						// The getter returns a clone, so callers cannot change the COMMON value
						// through the returned jVar.
						this.println("  return (jVar)" + jvar + idx3.toString() + ".clone();");
						this.println("}");
						// Whole-array accessors are generated only for dimensioned properties (i >
						// 0).
						if (i > 0) {
							this.println("public jVar getDynArrayFrom" + propertyName.getText() + "() {");
							this.println("      if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("         jRunTime.logComponentUsage(this.session, \"" + pn
									+ "\", \"COMMON\", \"getDynArrayFrom" + propertyName.getText() + "\", \""
									+ vd.getCommonGroup() + "\");");
							this.println("      }");
							this.println("   if (" + jvar + " == null) {");
							this.println("       initPtr" + propertyName.getText() + "();");
							this.println("   }");
							this.println("   if (session.getUnitTestRecorder() != null) {");
							this.println("   \tsession.getUnitTestRecorder().setCommonUsed(\"" + vd.getCommonGroup()
									+ "\", " + vd.getCommonIdx() + ");");

							this.println("   \tsession.getUnitTestRecorder().propertyGet(\"" + pn + "\", \""
									+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\", "
									+ vd.getCommonIdx() + ");");
							this.println("   }");
							this.println("jVar __ret__ = jVarFactory.get();");
							this.println("   MATBUILD(__ret__," + jvar + ", null, null, null);");
							this.println("   return __ret__;");

							this.println("}");
						}
					}
					if (propertyAction.getText().equals("{w}")) {
						if (analyser.addPropertyVar(jvar)) {
							this.println("private jVar " + jvar + " = null;");
						}
						// Marks the COMMON variable as written so the analyser treats it as
						// modified, alongside the earlier setRead.
						vd.setWrite();
						// With no indexes the setter takes only the value; otherwise the index
						// parameters come first.
						if (idx1.toString().length() > 0) {
							this.println("public jVar set" + propertyName.getText() + "(" + idx1.toString()
									+ ", Object value) {");
						} else {
							this.println("public jVar set" + propertyName.getText() + "(Object value) {");
						}
						this.println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
						this.println("        jRunTime.logComponentUsage(this.session, \"" + pn + "\", \"COMMON\", \"set"
								+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\");");
						this.println("    }");
						this.println("    if (" + jvar + " == null) {");
						this.println("        initPtr" + propertyName.getText() + "();");
						this.println("    }");
						// Writes through the element selected by idx3, or the whole variable when
						// there are no indexes; the setter always returns null.
						this.println("    " + jvar + idx3.toString() + ".set(value, null);");
						this.println("    return null;");
						this.println("}");
						if (i > 0) {
							this.println("public jVar clear" + propertyName.getText() + "() {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("       jRunTime.logComponentUsage(this.session, \"" + pn
									+ "\", \"COMMON\", \"clear" + propertyName.getText() + "\", \"" + vd.getCommonGroup()
									+ "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							this.println("    MAT(" + jvar + ", \"\");");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar setDynArrayTo" + propertyName.getText() + "(Object value) {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"setDynArrayTo"
									+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							// Parses the incoming value into the array split on field marks
							// (jAtVariable.FM).
							this.println("    MATPARSE(" + jvar + ", null, null, value, jAtVariable.FM, null);");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar reDim" + propertyName.getText() + "(" + idx1.toString() + ") {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"reDim"
									+ propertyName.getText() + "\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							// Redimensions the backing array with the new sizes passed as the
							// index parameters.
							this.println("    DIM(" + jvar + ", " + idx2.toString() + ");");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar copy" + propertyName.getText() + "To(Object value) {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"copy"
									+ propertyName.getText() + "To\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							this.println("    MAT(value, " + jvar + ");");
							this.println("    return null;");
							this.println("}");
							this.println("public jVar copy" + propertyName.getText() + "From(Object value) {");
							this.println("    if (jRunTime.logComponentUsageEnabled(session)){");
							this.println("        jRunTime.logComponentUsage(session, \"" + pn + "\", \"COMMON\", \"copy"
									+ propertyName.getText() + "From\", \"" + vd.getCommonGroup() + "\");");
							this.println("    }");
							this.println("    if (" + jvar + " == null) {");
							this.println("        initPtr" + propertyName.getText() + "();");
							this.println("    }");
							this.println("    MAT(" + jvar + ", value);");
							this.println("    return null;");
							this.println("}");
						}
					}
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

}
