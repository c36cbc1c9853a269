package com.fendenor.tafj.basic;

import antlr.TreeParser;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class JavaTreeWalker extends antlr.TreeParser implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {
		
	Analyser analyser;
	TreeWalker commonTreeWalker;
	String programName = null;
	String superClassName = null;
	String RuntimeName = null;
	String packageName = null;
	File pathJavaPackage = null;

	File fileJavaData = null;	
	PrintWriter output;
	StringBuffer sbInsert = new StringBuffer();
	OutputStream os = null;
	boolean lineNumer = false;

	/*
	 * Is there a main to create ? 
	 */	
	private boolean hasMain = true;

	/*
	 * Splits the string on the separator, ignoring separators inside quotes
	 * and characters escaped with a backslash. Each part is trimmed.
	 */
	private static String[] cleverSplit(String str, char separator) {
		ArrayList list = new ArrayList();
		int pos = 0;
		int start = 0;
		int depth = 0;
		char[] closers = new char[100];
		char quoteChar = ' ';
		boolean inQuote = false;
		char[] chars = str.toCharArray();
		boolean escaped = false;
		for (char ch : chars) {
			// The character after a backslash is taken as it is, so an escaped quote or separator
			// neither toggles quoting nor splits; the backslash stays in the part.
			if (escaped) {
				pos++;
				escaped = false;
			} else if (ch == '\\') {
				pos++;
				escaped = true;
			} else {
				if (inQuote) {
					if (ch == quoteChar) {
						inQuote = false;
					}
				} else {
					// An opening quote is kept in the current part; the matching quote ends
					// quoting, and separators between them never split, e.g. a,'b,c',d gives three
					// parts.
					if (ch == '"' || ch == '\'') {
						inQuote = true;
						quoteChar = ch;
						pos++;
						continue;
					}
					// A closing character only ends a nesting level when depth is above zero;
					// since depth starts at zero and nothing here raises it, a separator outside
					// quotes always splits.
					if (depth > 0 && ch == closers[depth]) {
						depth--;
					} else if (ch == separator && depth == 0) {
						list.add(new String(chars, start, pos - start).trim());
						start = pos + 1;
					}
				}
				pos++;
			}
		}
		// A trailing separator adds no empty last part, and an empty input returns an empty array,
		// while a leading separator gives an empty first part.
		if (start < chars.length) {
			list.add(new String(chars, start, chars.length - start).trim());
		}
		return (String[]) list.toArray(new String[0]);
	}

	/*
	 * Prints the getServiceDefinition() method returning the compressed contents of the file.
	 */
	protected void printOriginalServiceFile(BasicFile file) {
		String fileContentstring = BasicCompiler.getFileContentsCompressed(file);
		
		// Each generated method holds at most 30000 characters of the string literal, which keeps
		// it below the 64k limit the class file puts on one constant.
		if ( fileContentstring != null && fileContentstring.length() > 30000 ) {
			// break in several methods as Constants cannot be longer then 64k
			int i = 0;
			// For 65000 characters this writes getServiceDefinition1 and getServiceDefinition2
			// with 30000 each and getServiceDefinition3 with 5000, leaving i at 3.
			for (int remaining = fileContentstring.length(); remaining > 0; i++) {
				int nextChar = Math.min(30000, remaining);
				println("private static String getServiceDefinition" + (i+1) + "() {");
				println("    return \"" + fileContentstring.substring(0,  nextChar) + "\";");
				println("}");
				fileContentstring = fileContentstring.substring(nextChar);
				remaining = fileContentstring.length();
			}

			// create the  getServiceDefinition that loops through all the getServiceDefinitionX >> i
			println("public static String getServiceDefinition() {");
			println("  String sRet = getServiceDefinition1();");
			// The generated getServiceDefinition starts with part 1 and appends parts 2 to i in
			// order, so the parts join back into the full string.
			for (int j=1; j < i; j++) {
				println("    sRet += getServiceDefinition"+(j+1) + "();");
			}
			println("    return sRet;");
			println("}");
		} else {
			println("public static String getServiceDefinition() {");
			// A null content makes the generated method return null rather than an empty string.
			if ( fileContentstring != null )
				println("    return \""+fileContentstring + "\";");
			else
				println("    return null;");
			println("}");  			
		}     		
	}
	
	// get the argument types and names and invoke the sub codeblock with this arguments.
	protected void invokeCodeBlock() {
		
		// Components get no invoke methods; the same check keeps startCodeBlock, endCodeBlock and
		// doLineNumber from writing anything for them.
		if ( analyser.isComponent )
			return;
		
		String params = "";
		String paramsWithoutType = "";
		String paramsWithoutType2 = "";
		if ( analyser.getGrammarLevel() >= 1 ) {
			for (int i = 0; i < arguments.size(); i++) {
				String sArg = (String) arguments.elementAt(i);
				// Arguments marked with the five-character prefix *MAT* are arrays; the prefix is
				// removed from the name, and at grammar level 0 the name is wrapped in MAT(...) in
				// the call.
				if ( sArg.startsWith("*MAT*") ) {
					params = params + "Object " + sArg.substring(5);
					paramsWithoutType = paramsWithoutType + sArg.substring(5);
				} else {
					params = params + "Object " + sArg;
					paramsWithoutType = paramsWithoutType + sArg;
				}
				paramsWithoutType2 = paramsWithoutType2 + "args[" + i + "]";
  				if ( i+1 < arguments.size() ) {
  					params += ", ";
  					paramsWithoutType += ", ";
  	  				paramsWithoutType2 += ", ";
  				}
  			}
  			println("public jVar invoke(Object ... args) {");
  			indent();
  			if (analyser.isSubRoutine) {
  				// Only subroutines check the argument count at run time; other programs pass args
  				// straight through, and a shorter array fails when args[i] is read.
  				println("if (args.length != " + arguments.size()+" ) {");
  				indent();
  	  			println("throw new RuntimeException(\""+ "Wrong number of arguments : " + analyser.progName + " has " + arguments.size()+" arguments "+"\");");
  	  			unindent();
  	  			println("}");
  	  		
  			}
  			// The generated loop retries the call after a NeedRestartException: invokeRestart gets
  			// the current argument fields, the restart flag is cleared and create() rebuilds the
  			// variables before the next pass.
  			println("while(true){");
  			indent();
  			println("try{");
  			indent();
     		println("return invoke(" + paramsWithoutType2+ ");"); 
  			unindent();
  			println("}catch(NeedRestartException nrt){");
  			indent();
     		String paramsWithoutTypeO = " new jVar[]{";
     		for (int i = 0; i < arguments.size(); i++) {
     			String sArg = (String) arguments.elementAt(i);
				if ( i > 0 ) paramsWithoutTypeO = paramsWithoutTypeO + ",";
				if ( sArg.startsWith("*MAT*") )
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg.substring(5);
				else
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg;
     	  	}
     		paramsWithoutTypeO = paramsWithoutTypeO +"}";
     		println("invokeRestart(\""+programName+"\",false, "+paramsWithoutTypeO+");");
     		println("super.setNeedRestart(false);");
     		println("create();  // recreate all the variables.");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			println("");
  			
  			// Only for readability don't call the the invoke(Object ... args)
  			if (StaticContext.getInstance().modeReadable ) {	// only for readability
  				// In readable mode a typed overload is also written; it calls the parent invoke
  				// and then stack(this) before returning the result.
  				println("public jVar invoke(" + params + ") {");
  	  			indent();
  	  			println("jVar _Sys_RetRoutine = super.invoke(" + paramsWithoutType + ");");
  	  			println("stack(this);");
  	  			println("return _Sys_RetRoutine;");
  	  			unindent();
  	  			println("}");
  			}
		} else if (analyser.getGrammarLevel() == 0) {
			for (int i = 0; i < arguments.size(); i++) {
				String sArg = (String) arguments.elementAt(i);
				if ( sArg.startsWith("*MAT*") ) {
					params = params + "jVar " + sArg.substring(5);
					paramsWithoutType = paramsWithoutType + "MAT(" + sArg.substring(5) + ")";
				} else {
					params = params + "jVar " + sArg;
					paramsWithoutType = paramsWithoutType + sArg;
				}
				paramsWithoutType2 = paramsWithoutType2 + "args[" + i + "]";
  				if ( i+1 < arguments.size() ) {
  					params += ", ";
  					paramsWithoutType += ", ";
  	  				paramsWithoutType2 += ", ";
  				}
  			}
  			println("public jVar invoke(Object ... args) {");
  			indent();
  			if (analyser.isSubRoutine) {
  				println("if (args.length != " + arguments.size()+" ) {");
  				indent();
  	  			println("throw new RuntimeException(\""+ "Wrong number of arguments : " + analyser.progName + " has " + arguments.size()+" arguments "+"\");");
  	  			unindent();
  	  			println("}");
  			}
  			println("while(true){");
  			indent();
  			println("try{");
  			indent();
     		println("return invoke(" + paramsWithoutType2+ ");"); 
  			unindent();
  			println("}catch(NeedRestartException nrt){");
  			indent();
     		String paramsWithoutTypeO = " new jVar[]{";
     		for (int i = 0; i < arguments.size(); i++) {
     			String sArg = (String) arguments.elementAt(i);
				if ( i > 0 ) paramsWithoutTypeO = paramsWithoutTypeO + ",";
				if ( sArg.startsWith("*MAT*") )
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg.substring(5);
				else
					paramsWithoutTypeO = paramsWithoutTypeO + "(jVar)this."+sArg;
     	  	}
     		paramsWithoutTypeO = paramsWithoutTypeO +"}";
     		println("invokeRestart(\""+programName+"\",false, "+paramsWithoutTypeO+");");
     		println("super.setNeedRestart(false);");
     		println("create();  // recreate all the variables.");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			unindent();
  			println("}");
  			println("");
  			
		}
	}
	
	/*
	 * generates the Java main for the current program
	 */
	private void mainCodeBlock() {

		if (hasMain) {
		
			println("public static void main(String[] _args_) {");
			indent();
			println("Environment.loadConfig(_args_);");
			println("jSession session = new jSession();");
			
			String sProg = programName;
			// A trailing _cl is removed, so the session command names the program without it,
			// followed by the command-line arguments joined by single spaces.
			if (sProg.endsWith("_cl"))
				sProg = sProg.substring(0, sProg.length() - 3);
			
			println("StringBuffer sb = new StringBuffer(\""+sProg+"\");");
			println("for (int i = 0; i < _args_.length; i++ ){");
			println(" \tsb.append(' ').append(_args_[i]);");
			println("}");
			println("session.setCommand(sb.toString());");
			println("try{");
			indent();
			println(programName+".INSTANCE(session).invoke();");
			unindent();
			// A BasicRuntimeException from the program is swallowed, and the session is always
			// unregistered and shut down in the finally block.
			println("}catch(BasicRuntimeException jrte){");
	        println("} finally { ");
	        indent();
	        println("session.unregisterSession();");
	        println("session.shutDown();");
	        unindent();
			println("}");
			unindent();
			println("}");	//to close the main 
			
		}
	}
	
	/**
	 * - grammar level 0: opens a new private codeblock method with a label switch
	 * - grammar level 1 and above: opens the main() method
	 */
	private void startCodeBlock() {
		
		if ( analyser.isComponent )
			return;
		
		if (analyser.getGrammarLevel()>=1) {
			println("");
			println("protected int main(){");
			indent();
		} else if (analyser.getGrammarLevel()==0) {
			// Each level-0 codeblock records its first label index here; endCodeBlock records the
			// end index, and the two indexes bound the labels its switch handles.
			String codeblockname = "codeblock"+(cbindex++);
	  		codeblocks.addElement(codeblockname);
	  		codeblock_startlabel.addElement(""+lindex);
	  		println("");
	  			  		
	  		// print the label
	  		println("private jVar " + codeblockname+"(jStack lstack) {");	
	  		indent();
	  		// The generated method pops its starting label from the shared label stack and loops
	  		// through the switch for as long as labels stay within its own range.
	  		println("int label = lstack.peek();");
	  		println("lstack.pop();");
	  		println("do {");
	  		indent();
	  		println("switch (label) {");
	  		indent();
		}
	}
	
	/*
	 * endCodeBlock() closes the main() method for grammar level 1 and above,
	 * and the current codeblock for grammar level 0.
	 */
	private void endCodeBlock() {
		
		if ( analyser.isComponent )
			return;
		
		if (analyser.getGrammarLevel() >= 1) {
			println("return LABEL_STOP;                            //END");	
			unindent();
			println("}");
																
		} else if (analyser.getGrammarLevel() == 0) {
			// This end index must be added before lastElement is read, so start and stop come from
			// the same codeblock.
			codeblock_endlabel.addElement(""+lindex);
			String start = (String)codeblock_startlabel.lastElement(); 
			String stop = (String)codeblock_endlabel.lastElement(); 
			unindent(); // end switch
			println("}");
			// and it's also the return if it's empty at the end it returns null;
			println("if (lstack.empty()) { return null; }");
			println("label = lstack.peek();");
			println("lstack.pop();");

			
			unindent();
	    	println("} while (label >= " + start + " && label < "+stop+");");
	    	// A label outside this codeblock's range [start, stop) is pushed back, so the caller
	    	// can pass it to the codeblock that owns it.
	    	println("if (label < " + start + " || label >= "+stop+") lstack.push(label);");
	    	println("return null;");
	    	unindent();
	    	println("}");
	    	println("");
		}
	}

	/**
	 * Starts the source of an interface in sbInsert: the package and imports
	 * (when a package is set) and the interface header, "I__" being replaced by "I_"
	 * in the name.
	 */  
	private void createHeadInterface( String sClassName) {  
		
		sbInsert = new StringBuffer();
		  	
	  	// Every occurrence of I__ in the interface name becomes I_; createFootInterface makes the
	  	// same change but does not use the result.
	  	String sClassNameO = Util.replaceAll(sClassName, "I__", "I_");
		// Without a package name the interface is written with no package line and no imports.
		if (packageName != null && packageName.length() > 0 ) {
			sbInsert.append("package " + packageName.replace('/', '.') + ";");
			sbInsert.append("\r\n");
			sbInsert.append("");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.jVar;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.jVarFactory;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.jVarConstFactory;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.tafj.common.commonRef;");
			sbInsert.append("\r\n");
			sbInsert.append("import com.fendenor.t24.*;");
			sbInsert.append("\r\n");	
		    sbInsert.append("");
		    sbInsert.append("\r\n");
		}	    
	  	
	  	// The marker line comes before the interface declaration and uses the name after the I__
	  	// change.
	  	sbInsert.append("//INSERT "+sClassNameO); 
	    sbInsert.append("\r\n");
	  	sbInsert.append("public interface "+sClassNameO + " {");
	  	sbInsert.append("\r\n");	    
  		sbInsert.append("");
  		sbInsert.append("\r\n");

	}
	
	private void createFootInterface(String interfaceName) {  
		
		interfaceName = Util.replaceAll(interfaceName, "I__", "I_");

  		sbInsert.append("");
  		sbInsert.append("\r\n");
  		sbInsert.append("}");
  		sbInsert.append("\r\n"); 	
	}
	
	private void doLineNumberAndIncreaseCount(int i) {
		// Nothing is written for a zero or negative count, or when the analyser reports that the
		// line count should not be marked.
		if ( i > 0 ) {
			if (analyser.incNbrline(i)) {
				doLineNumber(i,false, 34);
				println("");
			}
		}
	}

	private void doLineNumber(int pLineNumber, boolean flagStatement, int nextCodePosition) {
		
		if ( analyser.isComponent )
			return;
		
		String sVarName = commonTreeWalker.peek(); 
		// Each new line number ends the concatenation modes, so a concatenation never continues
		// from one source line to the next.
		bConcatMode = false;
		bConcatModeInfer = false;

		// The line number is padded on the left to a width of five, e.g. 42 becomes three spaces
		// then 42; numbers of five digits or more get no padding.
		int digits = String.valueOf(pLineNumber).length();
		String asp = "";
		for (int i = 0; i < (5-digits); i++)
			asp += " ";
		
		// Inside the _def file the line number goes into a comment only, with no call to _l.
		if (bInDefFile) {
			printlnLineNumber("/* "+asp+pLineNumber+" */");
		} else {
		 				 
			// When the tree walker has a current variable name, its name is passed in quotes to
			// _l.
			if (sVarName == null) {
				if (flagStatement) {
					// The value 34 is the default here, so it is left out of the generated _l
					// call; any other value is added as a final argument.
					if ( nextCodePosition == 34 )
						printlnLineNumber("_l( "+asp+pLineNumber+","+flagStatement+");" );
					else
						printlnLineNumber("_l( "+asp+pLineNumber+","+flagStatement+","+nextCodePosition+");" );
				} else {
					if ( nextCodePosition == 34 )
						printlnLineNumber("_l( "+asp+pLineNumber+");" );
					else
						printlnLineNumber("_l( "+asp+pLineNumber+","+nextCodePosition+");" );	 				 		
				}
			} else {
				if ( nextCodePosition == 34 )
					printlnLineNumber("_l( "+asp+pLineNumber+",\""+sVarName+"\","+flagStatement+");" );
				else
					printlnLineNumber("_l( "+asp+pLineNumber+",\""+sVarName+"\","+flagStatement+","+nextCodePosition+");" );
			}
		}
 				
		lineNumer = true;
	}

	/*
	 * Imports of the _def file.
	 */
	private void createImportDef() {
					
		println("import com.fendenor.tafj.runtime.jRunTime;");
		println("import com.fendenor.tafj.runtime.jAtVariable;");
		println("import java.lang.reflect.Field;");
		println("import com.fendenor.tafj.common.jVar;");
		println("import com.fendenor.tafj.common.jVarFactory;");
		println("import com.fendenor.tafj.common.jVarConstFactory;");
		println("import com.fendenor.tafj.common.jSession;");
		println("import com.fendenor.tafj.common.jSystem;");
		println("import com.fendenor.tafj.common.PreciseDecimal;");
		println("import com.fendenor.tafj.common.jPosition;");
		println("import com.fendenor.tafj.common.Constants;");
		println("import com.fendenor.t24.*;");
		println("");
	}
	
	private void createImport() {
		
		println("import com.fendenor.tafj.common.jVar;");
		println("import com.fendenor.tafj.common.jVarFactory;");
		println("import com.fendenor.tafj.common.jVarConstFactory;");
		println("import com.fendenor.tafj.common.PreciseDecimal;");
		println("import com.fendenor.tafj.common.jSession;");
		println("import com.fendenor.tafj.common.Environment;");
		println("import com.fendenor.tafj.common.BasicRuntimeException;");
		println("import com.fendenor.tafj.common.exception.JBCCatchableException;");
		println("import com.fendenor.tafj.common.exception.NeedRestartException;");
		println("import com.fendenor.tafj.common.jPosition;");
		println("import com.fendenor.tafj.common.Constants;");
		println("import com.fendenor.t24.*;");
		println("");
	}
	private void createImportCommon() {
		
		println("import com.fendenor.tafj.common.jVar;");
		println("import com.fendenor.tafj.common.jVarFactory;");
		if ( analyser.isComponent ) {
			println("import java.util.Vector;");		
			println("import java.lang.reflect.Field;");
			println("import java.lang.reflect.Method;");
			println("import java.util.HashMap;");
			println("import com.fendenor.api.T24TypesAbstractConvertible;");
			println("import com.fendenor.api.ComplexTypeHelper;");
			println("import com.fendenor.api.GenericRecordHelper;");
			println("import com.fendenor.api.exceptions.T24CoreException;");
			println("import com.fendenor.api.exceptions.T24IllegalArgumentException;");
			println("import com.fendenor.tafj.common.exception.BasicErrors;");
			println("import com.fendenor.tafj.common.exception.SessionExpirationException;");
			println("import com.fendenor.tafj.core.nativecomponents.TF_Core;");
			println("import com.fendenor.tafj.core.nativecomponents.TF_ErrorHandling;");			
		}
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.jVarConstFactory;");
		println("import com.fendenor.tafj.common.PreciseDecimal;");
		println("import com.fendenor.tafj.common.jSession;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.Environment;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.BasicRuntimeException;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.exception.JBCCatchableException;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.exception.NeedRestartException;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.jPosition;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.Constants;");
		if ( analyser.isComponent ) println("import com.fendenor.tafj.common.constants.ConstantsSystem;");
		if ( analyser.isComponent ) println("import com.fendenor.tafj.common.util.BasicConvert;");
		println("import com.fendenor.tafj.runtime.jRunTime;");
		println("import com.fendenor.tafj.runtime.jAtVariable;");
		if (! analyser.isComponent ) println("import java.lang.reflect.Field;");
		if (! analyser.isComponent ) println("import com.fendenor.tafj.common.jSystem;");
		if (analyser.isTest) {
			if ( analyser.isApplicationTest() ) 
				println("import com.fendenor.tafj.applicationtest.tApplicationTestFramework;");
			else
				println("import com.fendenor.tafj.unittest.tUnitTestFramework;");
		}
		println("import com.fendenor.t24.*;");
		println("import com.fendenor.tafj.api.client.impl.T24Context;");
		println("import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;");
		println("import com.fendenor.api.T24TypesConvertibleHelper;");
		println("import com.fendenor.api.ListHelper;");
		println("import java.util.ArrayList;");
		println("import java.util.List;");
		println("import java.util.HashSet;");
		println("import com.fendenor.api.TString;");
		println("import com.fendenor.api.TNumber;");
		println("import com.fendenor.api.TDate;");
		println("import com.fendenor.api.TBoolean;");
		println("import com.fendenor.api.TStructure;");
		println("import com.fendenor.api.TValidationResponse;");
		println("import com.fendenor.tafj.common.IntAndKey;");
		println("import com.fendenor.tafj.common.DefaultLogger;");
		println("");
	}
		
	private void codeBlockMain(String program_lng_type) {
		
        // At grammar level 0 the codeblock methods are written elsewhere, so this method adds
        // nothing.
        if ( analyser.getGrammarLevel() == 0 )
    	   	return;	

        // start codeblock

        println("");
        invokeCodeBlock();

        // execute main and codeblock for batch
        println("");
        mainCodeBlock();
				
		if (StaticContext.getInstance().modeReadable) {
						
			// In readable mode the main class is closed here, and the remaining declarations go to
			// a separate programName_def.java file that defines the abstract superclass.
			unindent(); 
			println("}");
				
			// create file definition ( Global variables )
			flush();
			// This flag is set before output is switched, so line numbers written from now on go
			// out as comments.
			bInDefFile = true;
			try {	
				// If the file cannot be opened the error is ignored and output keeps its previous
				// writer.
				fileJavaData = new File(pathJavaPackage, programName+"_def" + ".java");				
				os = new BufferedOutputStream(new FileOutputStream(fileJavaData));
				output = new PrintWriter(os);
			} catch (Exception e) {
			}
			
			// put in the tag information
	  		println("/************** TAFJ INFO ***************************************/");
	  		
	  		// Normalise the path
	  		String absolutePath = Util.replaceAll(analyser.basicFile.getAbsolutePath(), "\\","\\\\");
	  		
	  		println("/* <TAFJ-BP>"+absolutePath+"<\\TAFJ-BP>  */");
	  		println("/* <TAFJ-BPA>"+analyser.getPackageBasic()+"<\\TAFJ-BPA>  */");
	  		println("/* <TAFJ-BN>"+analyser.progName+"<\\TAFJ-BN>  */");
	  		println("/************** TAFJ INFO ***************************************/");
			
			if ( packageName != null && packageName.length() > 0 ) {
				println("package " + packageName.replace('/','.') + ";");
				println("");
			}

			// create import.
			createImportDef();
			
			// create declaration.

			if (program_lng_type == null)
				program_lng_type = "//PROGRAM ";
			println(program_lng_type + programName+"_def");
			
			println("public abstract class " + superClassName + " extends " + RuntimeName + " {");
			println("");
			indent();
		}
		
		// These generated flags are left out for components, whose imports also lack the matching
		// runtime types.
		if (! analyser.isComponent ) {
			println("");
			println("private boolean _isBreak_        = false; //flag if a break append in a loop");
			println("private boolean _isContinue_     = false; //flag if a continue append in a loop");
			println("private boolean _loop_          = true;  //need it for the LOOP statement");
			println("private boolean _NeedInitialise_ = true;  //To know whether we have to initialize the common and vars or not");
			println("private String[] _varList_       = null; //List of the variables in this program");
			println("private String[] _componentList_       = null; //List of the component in this program");
			println("private static String[] _paramList_     = null; //List of the parameter of this program");
			println("");
		}

		/*
		 * Print constants String.
		 */
		if (StaticContext.getInstance().modeStringASConstant) {				
			println("");
			// Each key becomes a public final jVar field named from constStringTable; it is placed
			// between quotes with no escaping, so the key must already be valid string-literal
			// text.
			Enumeration e = analyser.constStringTable.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				String nameJVar = analyser.constStringTable.get(key);
				println("public final jVar "+nameJVar + " "+" = jVarConstFactory.get(\""+key+"\"); ");
			}
			println("");			
		}
	}
	
	/*
	 * Maps a jAtVariable constant name to its separator or boolean value,
	 * null if it is not one of them.
	 */
	private String resolveConstantSeparators(String s) {
		// Separator names map to their ConstantsBasic values and TRUE and FALSE to 1 and 0, so the
		// value can be put in directly instead of read at run time.
		if (s.equals("jAtVariable.FM"))    return ConstantsBasic.sFM; 
		if (s.equals("jAtVariable.VM"))    return ConstantsBasic.sVM; 
		if (s.equals("jAtVariable.SM"))    return ConstantsBasic.sSM;
		if (s.equals("jAtVariable.IM"))    return ConstantsBasic.sIM;
		if (s.equals("jAtVariable.TM"))    return ConstantsBasic.sTM;
		if (s.equals("jAtVariable.AM"))    return ConstantsBasic.sAM;
		if (s.equals("jAtVariable.RM"))    return ConstantsBasic.sRM;
		if (s.equals("jAtVariable.TRUE"))  return "1";
		if (s.equals("jAtVariable.FALSE")) return "0";
		return null;
	}

	private boolean bInDefFile = false;
	
	
	// list of all arguments and the possible modifiers
	private Vector arguments = new Vector();

	// Used for the break, goto and return statements  
	// get the next label from the break, goto and return stmt 
	private int lindex = 0;
	Vector codeblocks = new Vector();
	Vector codeblock_startlabel = new Vector();
	Vector codeblock_endlabel = new Vector();
	private int cbindex = 0;
	
	private boolean bConcatMode = false;
	private boolean bConcatModeInfer = false;
	
	public JavaTreeWalker() {
		tokenNames = _tokenNames;
	}
	
	public static final String[] _tokenNames;
}
