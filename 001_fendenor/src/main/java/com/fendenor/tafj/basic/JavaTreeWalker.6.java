package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Generates the java code from AST
 * 
 */
public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes,
		JavaTreeWalkerTypeInt {

	private String javacEncoding = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.javac.encoding", "UTF-8");

	public static final List<String> nativeComponents = new ArrayList<String>();

	// the BASIC AST
	AST programAST;

	// informations on the program
	Analyser analyser;

	// The program name
	String programName = null;

	// The Super class, used in readable mode only
	String superClassName = null;

	// The name of the class used in runtime
	String RuntimeName = null;

	// The name of the package for this program
	String packageName = null;

	// The place of the java_core package
	File pathJavaPackage = null;

	// The core java package
	File fileJavaCore = null;

	// The writer for the compiled java file
	PrintWriter output;

	// list of code blocks
	Vector codeblocks = new Vector();

	// list of start label for code blocks
	Vector codeblock_startlabel = new Vector();

	// list of end label for code blocks
	Vector codeblock_endlabel = new Vector();

	// Vector of variables because we send them on the method invoke
	private Vector arguments = new Vector();

	// hashtable between label (strings) and their position (number)
	private Hashtable labels = new Hashtable();

	// next label index
	private int lindex = 0;

	// true if we process a function
	private boolean bFunction = false;

	/**
	 * 
	 * Walks the program tree and writes the generated java class:
	 * comments, an optional PROGRAM / FUNCTION / SUBROUTINE / COMPONENT /
	 * TESTCASES header, comments, the main statements, an optional END and
	 * trailing comments.
	 * 
	 * @param _t
	 *            The input tree
	 * @return the program name once the class is generated
	 */
	public final String program(AST _t) throws RecognitionException {
		String s = null;

		// A tree of ASTNULL is stored as null so later code never mistakes the sentinel for a real
		// program tree.
		programAST = _t == ASTNULL ? null : _t;

		TreeWalkerParams treeWalkerParams;
		String strGlobalLabel = null;

		// Grammar level 0 is run time mode: the walk is rooted at a global label named after the
		// program, which the generated invoke method pushes first onto its label stack.
		if (analyser.getGrammarLevel() == 0) {
			strGlobalLabel = "MAIN_" + BasicConvert.convertName(programName);
			treeWalkerParams = new TreeWalkerParams(null, strGlobalLabel);
		} else
			treeWalkerParams = new TreeWalkerParams();

		try { // for error handling
			// leading comments (token types 30 and 67)
			{
				_loop3: do {
					// ANTLR tree walkers use ASTNULL as a sentinel for the end of a sibling list,
					// so a null cursor is replaced before calling getType.
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() == 30 || _t.getType() == 67) {
						commentst(_t);
						_t = _retTree;
					} else {
						break _loop3;
					}
				} while (true);
			}

			// optional program header
			{
				if (_t == null)
					_t = ASTNULL;
				// Comment tokens and token 78 mean the program has no header; any other token type
				// that is not a known header is a recognition error.
				switch (_t.getType()) {
				case 30:
				case 67:
				case 78: {
					break;
				}
				case 83: {
					s = programst(_t);
					_t = _retTree;

					break;
				}
				case 84: {
					s = functionst(_t);
					_t = _retTree;

					// Side effects run only when not guessing, so a syntactic predicate trial does
					// not mark the program as a function.
					if (this.inputState.guessing == 0) {
						bFunction = true;
					}

					break;
				}
				case 85: {
					s = subroutinest(_t);
					_t = _retTree;

					break;
				}
				case 87: {
					s = componentdefst(_t);
					_t = _retTree;

					break;
				}
				case 88: {
					s = testcasest(_t);
					_t = _retTree;

					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}

			// comments after the header
			{
				_loop7: do {
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() == 30 || _t.getType() == 67) {
						commentst(_t);
						_t = _retTree;
					} else {
						break _loop7;
					}
				} while (true);
			}

			// All code generation is skipped while guessing; only the tree cursor advances during
			// a predicate trial.
			if (this.inputState.guessing == 0) {

				// The name is built from the analyser's program name; if that yields an empty
				// string, or the call throws, the BASIC file name is used instead.
				this.programName = BasicConvert.convertName(analyser.progName + ".cl");
				try {
					if (this.programName.equals("") || this.programName == null)
						this.programName = BasicConvert.convertName(analyser.basicFile.getName() + ".cl");
				} catch (Exception e) {
					this.programName = BasicConvert.convertName(analyser.basicFile.getName() + ".cl");
				}

				// The readable-mode super class is the program name with a "_def" suffix.
				superClassName = programName + "_def";

				// An output writer set before the walk is kept; otherwise the file goes in the
				// java package folder. If it cannot be opened the exception is swallowed and
				// output stays null.
				if (output == null) {
					try {
						fileJavaCore = new File(pathJavaPackage, programName + ".java");
						// Java output written with the configured encoding
						output = new PrintWriter(fileJavaCore, javacEncoding);
					} catch (Exception e) {
					}
				}

				println("/************** TAFJ INFO ***************************************/");
				// Backslashes in the path are doubled so the path reads back unchanged from the
				// TAFJ-BP tag.
				String encodedPath = Util.replaceAll(analyser.basicFile.getAbsolutePath(), "\\", "\\\\"); // Escape
																											// '\' in
																											// Windows
																											// file path
				println("/* <TAFJ-BP>" + encodedPath + "<\\TAFJ-BP>  */");
				println("/* <TAFJ-BPA>" + analyser.getPackageBasic() + "<\\TAFJ-BPA>  */");
				println("/* <TAFJ-BN>" + analyser.progName + "<\\TAFJ-BN>  */");
				println("/************** TAFJ INFO ***************************************/");

				// print package
				if (this.packageName != null && this.packageName.length() > 0) {
					// Package names may use '/' as a separator; the Java package line needs dots.
					println("package " + this.packageName.replace('/', '.') + ";");
					println("");
				}

				// Prints import
				if (analyser.getGrammarLevel() == 0) {
					println("import com.fendenor.tafj.runtime.jRunTime;");

					println("import com.fendenor.tafj.runtime.jAtVariable;");
					println("import java.lang.reflect.Field;");
					println("import com.fendenor.tafj.common.jVar;");
					println("import com.fendenor.tafj.common.jVarFactory;");
					println("import com.fendenor.tafj.common.jVarConstFactory;");
					println("import com.fendenor.tafj.common.jSession;");
					println("import com.fendenor.tafj.common.jSystem;");
					println("import com.fendenor.tafj.common.jStack;");
					println("import com.fendenor.tafj.common.jPosition;");
					println("import com.fendenor.tafj.common.Constants;");
					println("import com.fendenor.tafj.common.jSession;");
					println("import com.fendenor.tafj.common.BasicRuntimeException;");
					println("import com.fendenor.api.exceptions.T24CoreException;");
					println("import com.fendenor.tafj.common.exception.NeedRestartException;");
					println("import com.fendenor.tafj.common.Environment;");
					println("import com.fendenor.tafj.common.PreciseDecimal;");

					// import of the test framework
					if (analyser.isTest)
						if (analyser.isApplicationTest()) {
							println("import com.fendenor.tafj.applicationtest.tApplicationTestFramework;");
						} else {
							println("import com.fendenor.tafj.unittest.tUnitTestFramework;");
						}

					println("");
				} else {
					// Compiled mode imports depend on whether readable mode is on.
					if (StaticContext.getInstance().modeReadable)
						createImport();
					else
						createImportCommon();
				}
				// header comment followed by the program name
				if (s == null)
					s = "//PROGRAM ";
				// With no header, s defaults to a line comment, so the program name printed after
				// it becomes a comment and not code.
				println(s + programName);

				// in run time mode
				if (analyser.getGrammarLevel() == 0) {

					println("@SuppressWarnings(\"unused\")");
					println("public class " + programName + " extends " + RuntimeName + " {");
					indent();

					// declaration of the test framework
					if (analyser.isTest)
						if (analyser.isApplicationTest())
							println("private final tApplicationTestFramework ATF = new tApplicationTestFramework(this);");
						else
							println("private final tUnitTestFramework UTF = new tUnitTestFramework(this);");

					// native components
					for (String component : nativeComponents) {
						// A native component field is declared only when the program's usings name
						// it; dots become underscores to form a legal Java identifier.
						if (analyser.getUsings().contains(component)) {
							String varName = component.replace('.', '_');
							println("private final com.fendenor.tafj.core.nativecomponents." + varName + " " + varName
									+ " = new com.fendenor.tafj.core.nativecomponents." + varName + "(this);");
						}
					}

					createComponentInstances();

					println("private boolean _inMove_ = false;");
					println("");
					println("// used for common variable re-initisation");
					println("private boolean _commonWasNull = false;");
					println("");
					println("@Override");
					println("public void keepMoving(){");
					println("\tthis._inMove_ = true;");
					println("\twhile(this._inMove_){");
					println("\t\tmove();");
					println("\t}");
					println("}");
					println("public void move(){");
					println("\ttry {");
					println("\t\tThread.sleep(200);");
					println("\t} catch (InterruptedException e) {");
					println("\t}");
					println("}");
					println("@Override");
					println("public void stopMoving(){");
					println("\tthis._inMove_ = false;");
					println("}");
					println("");
					println("boolean _NeedInitialise_ = true;  //To know whether we have to initialize the common and vars or not");
					println("String[] _varList_       = null; //List of the variables in this program");
					println("private String[] _componentList_       = null; //List of the component in this program");
					println("static String[] _paramList_     = null; //List of the parameter of this program");
					println("");

					/*
					 * Define String Literal constants for readability purpose
					 */
					if (StaticContext.getInstance().modeStringASConstant) {
						println("");

						// Each string literal becomes a named constant; the table maps the literal
						// value to its constant name.
						for (Enumeration keys = analyser.constStringTable.keys(); keys.hasMoreElements();) {
							String value = (String) keys.nextElement();
							String name = analyser.constStringTable.get(value);
							println("public final jVar " + name + " " + " = jVarConstFactory.get(\"" + value + "\"); ");
						}
						println("");
					}

					indent();

					// prints the main code block
					startCodeBlock();

					// This branch runs only at grammar level 0, so this condition is never true
					// here and no label is added.
					if (analyser.getGrammarLevel() != 0)
						labels.put("MAIN_" + programName, new Integer(lindex++));
				}
				// compiled mode
				else {

					if (StaticContext.getInstance().modeReadable) {
						println("@SuppressWarnings(\"unused\")");
						println("public class " + programName + " extends " + superClassName + " {");
					} else {
						println("@SuppressWarnings(\"unused\")");
						println("public class " + programName + " extends " + RuntimeName + " {");
					}

					indent();

					// Components initialize this.session in the constructor
					if (analyser.isComponent) {
						println("private final jSession session;");
						println("private T24Context t24Context; // Used to populate list. Lasy initialisation");
						println("private final TF_Core TF_Core;");
						println("private final TF_ErrorHandling TF_ErrorHandling;");

						println("");
						println("public " + programName + "(jSession session) { // constructor");
						println("    this.session = session;");
						println("    super.init(session);");
						println("    this.TF_Core = new TF_Core(this);");
						println("    this.TF_ErrorHandling = new TF_ErrorHandling(this);");
						println("}");
						// empty constructor for introspection
						println("public " + programName + "() { // empty constructor for introspection");
						println("    this.session = null;");
						println("    this.TF_Core = null;");
						println("    this.TF_ErrorHandling = null;");
						println("}");
					} else {
						createComponentInstances();
						// declaration of the test framework
						if (analyser.isTest) {
							if (analyser.isApplicationTest()) {
								println("private final tApplicationTestFramework ATF = new tApplicationTestFramework(this);");
							} else {
								println("private final tUnitTestFramework UTF = new tUnitTestFramework(this);");
							}
						}
						// native components
						for (String component : nativeComponents) {
							if (analyser.getUsings().contains(component)) {
								String varName = component.replace('.', '_');
								println("private final com.fendenor.tafj.core.nativecomponents." + varName + " " + varName
										+ " = new com.fendenor.tafj.core.nativecomponents." + varName + "(this);");
							}
						}

						println("// Empty Constructor");
						println("public " + programName + "(){");
						println("}");
						println("");
						println("// Loop when program needs to pause (debug)");
						println("private boolean _inMove_ = false;");
						println("");
						println("// used for common variable re-initisation");
						println("private boolean _commonWasNull = false;");
						println("");
						println("@Override");
						println("public void keepMoving(){");
						println("\tthis._inMove_ = true;");
						println("\twhile(this._inMove_){");
						println("\t\tmove();");
						println("\t}");
						println("}");
						println("public void move(){");
						println("\ttry {");
						println("\t\tThread.sleep(200);");
						println("\t} catch (InterruptedException e) {");
						println("\t}");
						println("}");
						println("@Override");
						println("public void stopMoving(){");
						println("\tthis._inMove_ = false;");
						println("}");
					}
					// prints the main code block
					startCodeBlock();
				}
			}

			{
				// The main statements are emitted into the code block opened above; the walker
				// parameters carry the global label in run time mode.
				statementMain(_t, treeWalkerParams);
				_t = _retTree;
			}
			// optional END
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 90: {
					endst(_t);
					_t = _retTree;
					break;
				}
				// Token 3 is the tree end, so a missing END is accepted.
				case 3:
				case 30:
				case 67: {
					break;
				}
				default: {
					throw new NoViableAltException(_t);
				}
				}
			}
			// trailing comments
			{
				_loop9: do {
					if (_t == null)
						_t = ASTNULL;
					if (_t.getType() == 30 || _t.getType() == 67) {
						commentinst(_t);
						_t = _retTree;
					} else {
						break _loop9;
					}

				} while (true);
			}
			// Code blocks must be closed before the invoke method is written, because it reads
			// codeblocks and their start and end labels.
			if (this.inputState.guessing == 0) {
				if (analyser.getGrammarLevel() == 0) {
					endCodeBlockFinal();
				} else {
					endCodeBlock();

					codeBlockMain(s);
				}
				if (!analyser.isComponent)
					printWriteInstanceMethod();
				// No stacking for components
				if (!analyser.isComponent)
					printWriteStackMethod();

				// Components have no invoke method; their members are generated by
				// printInterfaceAlliases.
				if (!analyser.isComponent) {
					if (analyser.getGrammarLevel() == 0)
						invokeCodeBlock();

					// write the invoke method
					String strParameters = "";
					for (int i = 0; i < arguments.size(); i++) {
						String argument = (String) arguments.elementAt(i);
						// matrix arguments are marked with "*MAT*"
						if (argument.startsWith("*MAT*"))
							strParameters += "Object " + argument.substring(5);
						else
							strParameters += "Object " + argument;

						// Commas go only between parameters, giving for example "Object A, Object
						// B" for two arguments.
						if ((i + 1) < arguments.size())
							strParameters += ", ";
					}

					println("public jVar invoke(" + strParameters + ") {");
					indent();

					// The jVar array lists the fields after each argument has been copied into
					// them, so invokeStart and invokeStop see the converted values.
					String strInvoke = " new jVar[]{";
					// give the parameters
					for (int i = 0; i < arguments.size(); i++) {
						String argument = (String) arguments.elementAt(i);
						if (i > 0)
							strInvoke += ",";

						if (argument.startsWith("*MAT*")) {
							println("this." + argument.substring(5) + " = MAT(toVarNoCache(" + argument.substring(5)
									+ "));");
							strInvoke += "(jVar)this." + argument.substring(5);
						} else {
							println("this." + argument + " = toVarNoCache(" + argument + ");");
							strInvoke += "(jVar)this." + argument;
						}
					}

					strInvoke += "}";

					// Save and restore the working precision
					println("int nStoredPrecision = session.getPrecision();");

					if (analyser.isFunc) {
						println("//");
						println("// Create new in case of a RETURN without params");
						println("//");
						println(" _Sys_RetRoutine = jVarFactory.get();");
						// For functions the variable cache is frozen before the call and unfrozen
						// with the same index after invokeStop.
						println("int nStoredValuetoResetIdx = session.VarCache.freeze();");
						println("invokeStart(\"" + programName + "\",true, " + strInvoke + ");");
					} else {
						println("invokeStart(\"" + programName + "\",false, " + strInvoke + ");");
					}

					// in run time mode
					if (analyser.getGrammarLevel() == 0) {
						// the stack of labels to find the right code block
						println("jStack lstack = new jStack();");
						println("jVar rtn = null;");
						// push on the main program label
						println("lstack.push(" + strGlobalLabel + ");");

						// while we have some label on the stack
						println("while (!lstack.empty()) {");
						indent();
						// read the top label
						println("int label = lstack.peek();");

						// for each code block
						int i = 0;
						// Each block covers the half-open label range [start, end), so a label
						// equal to a block's end label falls to the next block.
						for (i = 0; i < codeblocks.size(); i++) {
							String strStart = (String) codeblock_startlabel.elementAt(i);
							String strEnd = (String) codeblock_endlabel.elementAt(i);
							String strBlock = (String) codeblocks.elementAt(i);

							// if the current label is in this block, then
							// invoke the current codeblock
							println("if (label >= " + strStart + " && label < " + strEnd + ") {");
							indent();
							println("rtn = " + strBlock + "(lstack);");
							unindent();
							println("}");
						}
						unindent();

						println("}");

						println("release();");
					} else {

						// A caught exception is held in _jbce and thrown only after invokeStop,
						// the precision restore and stack(this) have run.
						println("JBCCatchableException _jbce = null;");
						println("int nRet = 0;");

						println("try {");
						println("     nRet = main();");
						println("} catch (JBCCatchableException jbce) {");
						println("    try {");
						// Integer.MIN_VALUE from the CATCH_ERROR label means the error was not
						// handled, so the exception is kept and thrown later.
						println("        if (lbl_CATCH__ERROR() == Integer.MIN_VALUE) {");
						println("            // let's leave normally and throw the exception afterwards");
						println("            _jbce = jbce;");
						println("        }");

						println("    } catch (JBCCatchableException jbce2) {");
						println("        // In the CATCH_ERROR, the exception has been thrown again.");
						println("        _jbce = jbce2;");
						println("    }");
						println("}");

						// A positive return code is sent to CB; zero or negative goes to check.
						println("if (nRet > 0){");
						indent();
						println("CB(nRet);");
						unindent();
						println("}else{");
						indent();
						println("check(nRet);");
						unindent();
						println("}");
						println("release();");
					}

					// end of the invoke method
					if (analyser.isFunc) {
						println("invokeStop(\"" + programName + "\",true, " + strInvoke + ");");
						println("session.VarCache.unfreeze(nStoredValuetoResetIdx);");
					} else {
						println("invokeStop(\"" + programName + "\",false, " + strInvoke + ");");
					}

					// Save and restore the working precision
					println("session.setPrecision(nStoredPrecision);");
					if (analyser.getGrammarLevel() == 0) {
						println("stack(this);");
						println("return rtn;");
						// close invoke method
						unindent();
						println("}");
					} else {
						// In readable mode the generated invoke does not call stack(this) at
						// grammar levels above 0.
						if (!StaticContext.getInstance().modeReadable) {
							println("stack(this);");
						}

						println("if (_jbce != null) {");
						println("    throw _jbce;");
						println("}");

						println("return _Sys_RetRoutine;");

						// close invoke method
						unindent();
						println("}");
					}
				}

				if (analyser.isComponent)
					printInterfaceAlliases();

				if (!analyser.isComponent)
					printWriteBasicNameMethod();
				if (!analyser.isComponent)
					printWriteNumberLinesMethod();
				// print the method for getting the list of variables
				if (!analyser.isComponent)
					printWriteGetVarListMethod();
				// print the method for getting the value for a variable
				if (!analyser.isComponent)
					printWriteGetVarValueMethod();
				// print the method for setting the value for a variable
				if (!analyser.isComponent)
					printWriteSetVarValueMethod();
				// In run time mode the main code block method is written after the variable access
				// methods.
				if (analyser.getGrammarLevel() == 0)
					mainCodeBlock();

				// generate all function definitions
				if (!analyser.isComponent)
					printWriteFunctionDefinition();
				// generate the INSERT method
				if (!analyser.isComponent) {
					printWriteInsertDefinition();
				} else {
					printWriteConstantsDefinition();
				}
				// generate the variable definition
				if (!analyser.isComponent)
					printWriteVariablesDefinition();
				// print init method
				if (!analyser.isComponent)
					printWriteInitMethod();
				// print create method
				if (!analyser.isComponent)
					printWriteCreateMethod();
				// print reset method
				if (!analyser.isComponent)
					printWriteResetMethod();
				// print clear method
				if (!analyser.isComponent)
					printWriteClearMethod();
				// print release method
				if (!analyser.isComponent)
					printWriteReleaseMethod();
				// print abstract method
				if (!analyser.isComponent)
					printWriteAbstractMethod();
				// print GoSub method
				if (!analyser.isComponent)
					printWriteGoSubMethod();
				// print CB method
				if (!analyser.isComponent)
					printWriteCBMethod();
				// print labels method
				if (!analyser.isComponent)
					printWriteLabelsMethod();
				// print initParam method
				if (!analyser.isComponent)
					printWriteInitParamMethod();
				// print the list of PARAM
				if (!analyser.isComponent)
					printWriteGetParamListMethod();

				// These metadata methods are generated for components too, unlike the ones above.
				printGetClassNamesMethod();
				// print the dependencies list
				printWriteDependenciesMethod();
				// compiler info with the compiled basic file path
				printWriteCompileInfoMethod(printWritePathFileNameBasicMethod(analyser.basicFile.getAbsolutePath()));
				// print the package name for this BASIC program
				printWritePackageBasicMethod();
				// print the import list for this BASIC program
				printWriteImportBasicMethod();
				// TAFJ version used for compilation
				printVersionMethod();

				printWriteReplacementInfoMethod();

				if (analyser.isComponent) {
					printOriginalServiceFile(analyser.getBasicFile());
				}

				// The end
				unindent();

				println("");
				println("}");

				// Force writing to disk
				flush();

				// The program name
				s = programName;
			}
		} catch (RecognitionException ex) {
			// Outside a guess, the error is reported and the walk goes on from the next sibling;
			// inside a guess it is rethrown so the predicate fails.
			if (this.inputState.guessing == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return s;
	}

	/**
	 * Writes one comment node. Type 30 becomes a line comment and type 67 a block comment; nothing
	 * is written in run time mode (grammar level 0).
	 */
	public final void commentst(AST _t) throws RecognitionException {

		AST node = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 30: {
				node = (AST) _t;
				match(_t, 30);
				_t = _t.getNextSibling();

				if (this.inputState.guessing == 0) {
					if (analyser.getGrammarLevel() != 0) {
						String strOutput = node.getText();
						// fix for "/*" and "*/" inside comment
						strOutput = Util.replaceAll(strOutput, "\\", "\\\\");
						strOutput = Util.replaceAll(strOutput, "/*", "/ ");
						strOutput = Util.replaceAll(strOutput, "*/", " /");
						printComment("  // " + strOutput);
					}
				}

				break;
			}
			case 67: {
				node = (AST) _t;
				match(_t, 67);
				_t = _t.getNextSibling();

				if (this.inputState.guessing == 0) {
					if (analyser.getGrammarLevel() != 0) {
						String strOutput = node.getText();
						// fix for "/*" and "*/" inside comment
						strOutput = Util.replaceAll(strOutput, "\\", "\\\\");
						strOutput = Util.replaceAll(strOutput, "/*", "/ ");
						strOutput = Util.replaceAll(strOutput, "*/", " /");
						println("/* " + strOutput + " */");
					}
				}

				break;
			}
			default: {
				throw new NoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (this.inputState.guessing == 0) {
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
