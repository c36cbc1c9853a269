package com.fendenor.tafj.basic;
import antlr.TreeParser;
import com.fendenor.tafj.basic.intern.FunctionData;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.util.BasicConvert;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes, JavaTreeWalkerTypeInt {

	final static public List<String> nativeComponents = new ArrayList<String>();

	Analyser analyser;
	String programName = null;

	private Vector arguments = new Vector();
	private Hashtable inserts = new Hashtable();
	private Hashtable labels = new Hashtable();
	private Hashtable<String,String> constants = new Hashtable<String, String>();


	/**
	 * Emits release(), which frees only what this program owns. Its filter and type switch must
	 * stay in step with printWriteVariablesDefinition, or it would reset fields that were never
	 * declared.
	 */
	protected void printWriteReleaseMethod() {

		println("");
		println("public void release() {");
		indent();
		
		println("//UNMAT");
		// Arguments marked with the five-character "*MAT*" prefix get an UNMAT call on the rest of
		// the name. For example, "*MAT*A" gives UNMAT(A);.
		for (int i = 0 ; i < arguments.size(); i++) {
			String varName = (String)arguments.elementAt(i);
			if (varName.startsWith("*MAT*")) 
				println("UNMAT(" + varName.substring(5) +");");
		}
		
		println("");
		println("//RELEASE");
		if ( !analyser.getListVariable().getVariableTable().isEmpty() ) {
			Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
			while( enumeration.hasMoreElements() ) {
				String key = (String)enumeration.nextElement();
				VariableData varDef = ((VariableData)
						analyser.getListVariable().getVariableTable().get(key));

				// Common, return, argument and constant variables are skipped because their
				// storage is not declared by this program. Components release every variable, used
				// or not.
				if ( (analyser.isComponent || varDef.isUsed() || varDef.isWrite())
						&& !varDef.isCommon()
						&& !varDef.isRet()
						&& !varDef.isArgs()
						&& !varDef.isConstant()) {
					String varName = varDef.getNameJavaVariable();
					int type = varDef.getType();
					switch (type) {
						case 1:
						case 2:
							// At grammar level 3, types 1 and 2 are declared as primitive long
							// fields, so they are reset to 0 because there is no release() to
							// call.
							if (analyser.getGrammarLevel() == 3)
								println(varName + "= 0" + ";");
							else println(varName + "." + "release()"+";");
							break;
						case 3:
						case 5:
							println(varName + "." + "release()"+";");
							break;
						case 4:
							println(varName + "." + "release()"+";");
							break;
						default:
							println(varName + "." + "release()"+";");
					}
				}
			}
		}
		unindent();
		println("}");
	}
	
	/**
	 * Declares one field per kept variable. The long/jVar choice here must match release(),
	 * getVarList() and the type names that setVarValue/getVarValue parse.
	 */
	protected void printWriteVariablesDefinition() {
		if ( !analyser.getListVariable().getVariableTable().isEmpty() ) {
			println("");
			println("//Variables");
			Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
			
			while( enumeration.hasMoreElements() ) {
				String key = (String)enumeration.nextElement();
				VariableData varDef = ((VariableData)
						analyser.getListVariable().getVariableTable().get(key));

				// Constants are left out here because printWriteConstantsDefinition emits them
				// from its own table.
				if ( (analyser.isComponent || varDef.isUsed() || varDef.isWrite())
						&& !varDef.isConstant()) {
					String varName = varDef.getNameJavaVariable();
					int type = varDef.getType();
					switch (type) {
						case 1:
						case 2:
							if (analyser.getGrammarLevel() == 3)
								println("public long " + varName + ";");
							else println("public jVar " + varName + ";");
							break;
						case 3:
						case 5:
							println("public jVar " + varName + ";");
							break;
						case 4:
							println("public jVar " + varName + ";");
							break;
						default:
							println("public jVar " + varName + ";");
					}
				}
			}
		}
	}
	
	/**
	 * Each collected insert becomes a method INSERT_<id>() that runs the buffered code and returns
	 * 0. Nothing is emitted at grammar level 0.
	 */
	protected void printWriteInsertDefinition() {
		// private Hashtable inserts
		if (analyser.getGrammarLevel() == 0) {
			return;
		}
		
		if (!inserts.isEmpty()) {
			println("");
			println("//INSERT");
			Enumeration enumeration = inserts.keys();
			
			while( enumeration.hasMoreElements() ) {
				
				String id = (String)enumeration.nextElement();
				StringBuffer sb = (StringBuffer)inserts.get(id);
				println("public int INSERT_" + id + "(){");
				indent();
				printlnLine(sb.toString());
				println("return 0;");
				unindent();
				println("}");
				println("");
				println("");
			}
		}
	}
	
	protected void printWriteConstantsDefinition(){

		// Method to define constants
		if(!constants.isEmpty()) {
			println("//CONSTANTS");
			for(String value : constants.values()){
				println(value);
			}
		}
	}
	
	/**
	 * Emits one wrapper f<name> per used user function. Component calls are forwarded to the
	 * component field, and all other calls go to the function's own class. In unit tests they go
	 * to a stub.
	 */
	protected void printWriteFunctionDefinition() {
		if ( !analyser.getListFunctionUser().getFunctionTable().isEmpty() ) {
			
			println("");
			println("//FUNCTIONS");
			Enumeration enumeration = analyser.getListFunctionUser().getFunctionTable().keys();
			while( enumeration.hasMoreElements() ) {
				String key = (String)enumeration.nextElement();
				FunctionData functionData = ((FunctionData)
						analyser.getListFunctionUser().getFunctionTable().get(key));
				if ( functionData.isUsed ) {	
					String args = "";
					String call_args = "";
					// Builds a matching formal list and call list. For example, numArgs 3 gives
					// "Object arg0, Object arg1, Object arg2" and "arg0, arg1, arg2". With 0 both
					// stay empty.
					for (int i=0; i<functionData.numArgs; i++) {
						args += "Object arg";
						args+=i;
						call_args +="arg";
						call_args+=i;
						if ((i+1)<functionData.numArgs) {
							args += ", ";
							call_args += ", ";
						}
					}

					boolean isComponent = false;
					String componentName = null;
					String methodName = null;
					// The first using that prefixes the key decides the component. For key "a.b.c"
					// and using "a", the method becomes ".b_c" on field "a".
					for(String component: analyser.getUsings()) {
						if (key.startsWith(component+".")) {
							componentName = component;
							String temp = key.substring(component.length()+1);
							methodName="."+temp.replace('.', '_');
							// "self" refers to this program's own package, when one is set.
							if (componentName.equals("self") && analyser.getPackageBasic() != null) componentName = analyser.getPackageBasic();
							isComponent = true;
							break;
						}
					}
					StringBuffer result= new StringBuffer();
					result.append("protected jVar ");
					result.append("f" + BasicConvert.convertName(key));
					result.append('('+args+") {");
					indent();
					if (!isComponent) {						
						println(result.toString());
						println("if (this.session.isUnitTest()) {"); // $NON-NLS-1$
						println("   return this.session.findStub(\"" + key + "\").invoke(" + call_args + ");"); // $NON-NLS-1$ //$NON-NLS-2$;								
						println("} else {"); // $NON-NLS-1$
						println("   return " + BasicConvert.convertName(key+".cl") + ".INSTANCE(this.session).invoke(" + call_args + ");"); // $NON-NLS-1$ //$NON-NLS-2$;								
						println("}");						
					} else {
						// Invoke is mapped to CallAt with a varargs signature, because the number
						// of arguments is not fixed.
						if (methodName.equals(".Invoke")) {		
							methodName = ".CallAt";
							result= new StringBuffer();
							result.append("protected jVar ");
							result.append("f" + BasicConvert.convertName(key));
							result.append("(Object arg0, Object... arg1) {");
							call_args = "arg0, arg1";
						}						
						println(result.toString());
						// Dots are replaced to match the field name that createComponentInstances
						// declares for the component.
						componentName = componentName.replace(".", "_");
						println("return "+ componentName + methodName+ "(" + call_args + ");");																
					}		
					unindent();
					println("}");
				}
			}
		}
	}
	
	/**
	 * The generated setter accepts names such as "X(long)". The text after the last '(' gives the
	 * type, and a name without a suffix defaults to jVar. A '(' at position 0 is not treated as a
	 * suffix.
	 */
	protected void printWriteSetVarValueMethod() {
		println("");
		println("// Invoked whenever the debugger needs to set a Var Contents.");
		println("public String setVarValue(String sVarName, String sValue) {");
		println("   int nPos = sVarName.lastIndexOf(\"(\");");
		println("   String sType = \"jVar\"; // default.");
		println("   if (nPos > 0){");
		println("       sType = sVarName.substring(nPos + 1, sVarName.length()-1);");
		println("       sVarName = sVarName.substring(0,nPos);");
		println("   }");
		println("\tsVarName = jSystem.convertNameVar(sVarName);");
		println(" try {");
		println("       @SuppressWarnings(\"rawtypes\")");
		println("       Class c = this.getClass();");
		println("       Field fVar = null;");
		println("       try{");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("       }catch(NoSuchFieldException e){");
		println("           // In case we have a version with def class");
		// If the field is not on this class, the lookup retries on the direct superclass.
		println("           c = this.getClass().getSuperclass();");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("       }");
		println("\t\tif (sType.equals(\"long\")) {");
		println("\t\t\tfVar.setLong(this, Long.parseLong(sValue));");
		println("\t\t\treturn sValue;");
		println("\t\t} else if (sType.equals(\"String\")) {");
		println("\t\t\tfVar.set(this, sValue);");
		println("\t\t\treturn sValue;");
		println("\t\t} else {");
		println("\t\t\tjVar jv = (jVar) fVar.get(this);");
		println("\t\t\tjv.set(sValue);");
		println("\t\t\treturn sValue;");
		println("\t\t}");
		println("\t} catch (Exception e) {");
		println("\t\treturn \"! Failure !\";");
		println("\t}");
		println("}");
	}

	
	/**
	 * The generated getter takes the type from the field itself once it is found, so any suffix in
	 * the name only matters if the lookup fails.
	 */
	protected void printWriteGetVarValueMethod() {
		println("");
		println("// Invoked whenever the debugger needs to get a Var Contents.");
		println("public String getVarValue(String sVarName){");
		println("   int nPos = sVarName.lastIndexOf(\"(\");");
		println("   String sType = \"jVar\"; // default.");
		println("   if (nPos > 0){");
		println("       sType = sVarName.substring(nPos + 1, sVarName.length()-1);");
		println("       sVarName = sVarName.substring(0,nPos);");
		println("   }");
		println("   sVarName = jSystem.convertNameVar(sVarName);");
		println("   try {");
		println("       @SuppressWarnings(\"rawtypes\")");
		println("       Class c = this.getClass();");
		println("       Field fVar = null;");
		println("       try{");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("           sType = fVar.getType().getName();");
		println("       }catch(NoSuchFieldException e){");
		println("           // In case we have a version with def class");
		println("           c = this.getClass().getSuperclass();");
		println("           fVar = c.getDeclaredField(sVarName);");
		println("           sType = fVar.getType().getName();");
		println("       }");
		println("   if (sType.equals(\"long\")){");
		println("       long jv = (Long)fVar.get(this);");
		println("       return String.valueOf(jv); ");
		println("   }else if (sType.equals(\"String\")){");
		println("       String jv = (String)fVar.get(this);");
		println("       return jv;           ");
		// For "unknow", it tries jVar, then String, then long, and returns "N/A" when none of the
		// casts succeed.
		println("   }else if (sType.equals(\"unknow\")){");
		println("      try{");
		println("           jVar jv = (jVar)fVar.get(this);");
		println("           return jv.toExternalString();");
		println("      }catch(Exception e){");
		println("\t   }");
		println("      try{");
		println("           String jv = (String)fVar.get(this);");
		println("           return jv;   ");
		println("\t   }catch(Exception e){");
		println("      }");
		println("\t   try{");
		println("\t\t  long jv = (Long)fVar.get(this);");
		println("         return String.valueOf(jv); ");
		println("\t   }catch(Exception e){");
		println("      }");		
		println("      return \"N/A\";");
		println("   }else{");
		println("      jVar jv = (jVar)fVar.get(this);");
		println("      return jv.toExternalString();");
		println("   }");
		println("   } catch (Exception e) {");
		println("      return \"N/A\";");
		println("   }");
		println("}");
		println("");
	}
	
	/**
	 * The list entries have the form "name(type)", or "name(Common:group:idx)" for commons, and
	 * they are sorted. These are the names the debugger passes back to setVarValue/getVarValue.
	 */
	protected void printWriteGetVarListMethod() {
		println("");
		println("// Invoked whenever the debugger needs to know what variables are in this program.");
		println("public String[] getVarList(){");
		println("   if (_varList_ == null){");
		println("      //Initialize the list");
		ArrayList arrayListVarNames = new ArrayList();
		Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
		while( enumeration.hasMoreElements() ) {
			
			String key = (String)enumeration.nextElement();
			VariableData varDef = ((VariableData)analyser.getListVariable().getVariableTable().get(key));
			
			if (analyser.isComponent || varDef.isUsed() || varDef.isWrite()){
				String label = varDef.getNameVariable();
				if (varDef.isCommon())
					arrayListVarNames.add(label + "(Common:" + varDef.getCommonGroup()  + ":" + varDef.getCommonIdx() + ")");
				else {
					int type = varDef.getType();
					switch (type) {
					case 1:
					case 2:
						// This is the same long/jVar rule used in printWriteVariablesDefinition.
						if (analyser.getGrammarLevel() == 3)
							arrayListVarNames.add(label + "(" + "long" + ")" );
						else arrayListVarNames.add(label + "(" + "jVar" + ")" );
						break;
					case 3: 
					case 5:
						arrayListVarNames.add(label + "(" + "jVar" + ")" );
						break;
					case 4:
						arrayListVarNames.add(label + "(" + "jVar" + ")" );
						break;
					default:
						arrayListVarNames.add(label + "(" + "jVar" + ")" );
					}
				}
			}
		}	
		String[] arrayVarNames = (String[])arrayListVarNames.toArray(new String[arrayListVarNames.size()]);
		Arrays.sort(arrayVarNames);
		println("      _varList_ = new String["+arrayVarNames.length+"];");
		int cpt = 0;
		for(String varName : arrayVarNames) {
			println("      _varList_["+(cpt++)+"] = \"" + varName + "\";");
		}			
		println("   }");
		println("   return _varList_;");
		println("}");
	}
	
	/**
	 * Emits static getX/setX accessors for each used common variable. The getter returns a clone,
	 * so callers cannot change the common through it.
	 */
	protected void printCommonAliases() {
		ArrayList arrayListVarNames = new ArrayList();
		Enumeration enumeration = analyser.getListVariable().getVariableTable().keys();
		while( enumeration.hasMoreElements() ) {
			
			String key = (String)enumeration.nextElement();
			VariableData varDef = ((VariableData)analyser.getListVariable().getVariableTable().get(key));			
			if (varDef.isCommon() && (analyser.isComponent || varDef.isUsed() || varDef.isWrite())){
				String label = varDef.getNameVariable();
				// The accessor name is derived from the label. Everything up to '$' is dropped,
				// the rest is lowercased, the letter after each '.' is uppercased, the first
				// letter is uppercased and dots are removed. For example, "G$my.var" gives
				// "MyVar".
				int dx = label.indexOf("$");
				if (dx > 0) label = label.substring(dx + 1);
				char chars0[] = label.toLowerCase().toCharArray();
				for(int i=0; i<chars0.length;i++){
					if (chars0[i]=='.')chars0[i+1]=Character.toUpperCase(chars0[i+1]);
				}
				chars0[0] = Character.toUpperCase(chars0[0]);
				label = new String(chars0).replace(".", "");
				println("public static jVar get"+label+"(jSession session) {");
				println("    return (jVar)session.getCommon(\""+varDef.getCommonGroup()+"\","+varDef.getCommonIdx()+").clone();");
				println("}");
				println("public static jVar set"+label+"(jSession session, Object value) {");
				println("    session.getCommon(\""+varDef.getCommonGroup()+"\","+varDef.getCommonIdx()+").set(value, null);");
				println("    return null;");
				println("}");				
			}
		}	
	}
	
	/**
	 * Emits the parameter name list twice, once as an instance method and once as a static method,
	 * plus getParams() in the same order.
	 */
	protected void printWriteGetParamListMethod() {
		println("");
		println("// Invoked whenever the unitTest Framework needs to know what variables are in this program.");
		println("public String[] getParamList(){");
		println("   if (_paramList_ == null){");
		println("      //Initialize the list");
		
		ArrayList paramList = analyser.getParamList();
		{
			println("      _paramList_ = new String["+paramList.size()+"];");
			int cpt = 0;
			for(Analyser.Parameter param: (ArrayList<Analyser.Parameter>)paramList) {
				println("      _paramList_["+(cpt++)+"] = \"" + param.getName() + "\";");
			}			
		}
		println("   }");
		println("   return _paramList_;");
		println("}");
		
		
		println("public jVar[] getParams(){");
		println("    return new jVar[]{");
		boolean first = true;
		for(Analyser.Parameter param: (ArrayList<Analyser.Parameter>)paramList) {
			
			// A comma is printed before every element except the first, so an empty parameter list
			// gives an empty array.
			if (first) first = false;
			else println(",");
			print(jSystem.convertNameVar(param.getName()));
		}
		println("");
		println("   };");
		println("}");
		
		println("");
		println("// Invoked whenever the unitTest Framework needs to know what variables are in this program.");
		println("public static String[] getParamListStatic(){");
		println("   if (_paramList_ == null){");
		println("      //Initialize the list");
			println("      _paramList_ = new String["+paramList.size()+"];");
			int cpt = 0;
			for(Analyser.Parameter param: (ArrayList<Analyser.Parameter>)paramList) {
				println("      _paramList_["+(cpt++)+"] = \"" + param.getName() + "\";");
			}			
		println("   }");
		println("   return _paramList_;");
		println("}");
	}

	protected void printWriteNumberLinesMethod() {
		println("");
		println("// Used by jRuntime when invoking the CodeCoverage.");
		println("public int getNbLines(){");
		println("    return "+ analyser.getNbLines() +";");
		println("}");
		
		println("");
		println("// Static metod used by the CodeCoverage when initializing all the classes");
		println("public static int getNbLinesStatic(){");
		println("    return "+ analyser.getNbLines() +";");
		println("}");
	}	
	
	protected void printWriteBasicNameMethod() {
		println("");
		println("// Invoked whenever the debugger needs to know the BASIC source file name.");
		println("public String getBASICName(){");
		println("    return \"" + analyser.progName + "\";");
		println("}");
		
		println("");
		println("// Invoked whenever the debugger needs to know the BASIC source file name.");
		println("public static String getBASICNameStatic(){");
		println("    return \"" + analyser.progName + "\";");
		println("}");
	}

	/**
	 * Emits INSTANCE(session). Outside tests it first reuses the program found in the session's
	 * runtime cache. Tests always build and init a new instance.
	 */
	protected void printWriteInstanceMethod() {
		// Static instance method (works as a lazy singleton)
		println("");
		println("public static jRunTime INSTANCE(jSession session) {");
		indent();
		
		if (!analyser.isTest) {
			println("jRunTime prg = null;");
			println("prg =session.getRuntimeCache(\"" + programName + "\");");
			println("if (prg == null) {");
			indent();
			println("prg = new " + programName + "();");
			println("prg.init(session);");
			unindent();
			println("}");
		} else {
			println("//");
			println("// No caching for unitTests.");
			println("//");
			println("jRunTime prg = new " + programName + "();");
			println("prg.init(session);");			
		}
		println("return prg;");
		unindent();
		println("}");
		println("");
			
	}
	
	/**
	 * Every using other than "self" and the native components gets its component looked up in the
	 * session cache, and it is created and cached when it is missing.
	 */
	protected void printInitComponents_eld() {
		println("private void initComponents(jSession _s_){ ");
		for(String componentName: analyser.getUsings()) {
			if ("self".equals(componentName) || nativeComponents.contains(componentName)) 
				continue;
			String portName = componentName.replace(".", "_");
			String clClassName = BasicConvert.convertName("component." + componentName + ".cl");
			println("    "+portName +" = (" + clClassName + ") _s_.getComponentCache(\""+componentName+"\");");
			println("    if (" + portName + "== null) {");
			println("        "+ portName + "= _s_.putComponentInCache(\""+componentName +"\", new " + clClassName + "(_s_));");
			println("    }");
		}
		println("}");
	}
	

	
	/**
	 * Emits lazy getters. The field is returned when already set; otherwise the session cache is
	 * consulted, and a new component is put there when none exists yet.
	 */
	protected void printInitComponents() {
		for(String componentName: analyser.getUsings()) {
			if ("self".equals(componentName) || nativeComponents.contains(componentName)) 
				continue;
			String portName = componentName.replace(".", "_");
			String clClassName = BasicConvert.convertName("component." + componentName + ".cl");

			println("    public "+ clClassName + " get" + portName +"(){ ");
			println("      if (" + portName + " != null){");
			println("    \t  return "+ portName + ";");
			println("    \t  }");
			println("        "+portName +" = (" + clClassName + ")this.getSession().getComponentCache(\""+componentName+"\");");
			println("        if (" + portName + "== null) {");
			println("             "+ portName + "= this.getSession().putComponentInCache(\""+componentName +"\", new " + clClassName + "(this.getSession()));");
			println("        }");
			println("        return "+portName +";");
			println("    }");
			
			
		}
	}
	
	protected void printGetComponentList() {
		println("public String[] getComponentList(){ ");
		println("   if (_componentList_ == null){");
		println("      //Initialize the list");
		
			println("      _componentList_ = new String["+(analyser.getUsings().size())+"];");
			int cpt = 0;
			for(String component: analyser.getUsings()) {
				if ("self".equals(component)) continue;
				println("      _componentList_["+(cpt++)+"] = \"" + component + "\";");
			}			
		
		println("   }");
		println("   return _componentList_;");
		println("}");
	}

	/**
	 * Declares one null-initialised field per non-native component. The field names use the same
	 * dot-to-underscore rule as the wrappers and getters.
	 */
	protected void createComponentInstances() {
		for(String componentName: analyser.getUsings()) {
			if ("self".equals(componentName)  || nativeComponents.contains(componentName)) continue;
			String portName = componentName.replace(".", "_");
			String clClassName = BasicConvert.convertName("component." + componentName + ".cl");

			println("public "+clClassName+ " "+portName + " = null;");			
		}
	}
	
	protected void printWriteLabelsMethod() {
		// private Hashtable labels
		if (analyser.getGrammarLevel() == 0) {
			println("");
			println("//Labels");
			Enumeration enumeration = labels.keys();
			
			while( enumeration.hasMoreElements() ) {
				
				String id = (String)enumeration.nextElement();
				Integer label = (Integer)labels.get(id);
				println("private final static int " + id + " = " + label + ";");
			}
			return;
		}
		println("");
		println("//Labels");
		// Values -3 to 0 are reserved for exit, stop, null and main, so user labels are numbered
		// from 1.
		println("protected final static int LABEL_EXIT = " + -3+";");
		println("protected final static int LABEL_STOP = " + -2+";");
		println("protected final static int LABEL_NULL = " + -1+";");
		println("protected final static int main = " + 0+";");
		int nLabel = 1;
		if ( !analyser.getListLabel().getLabelTable().isEmpty() ) {
			Enumeration enumeration = analyser.getListLabel().getLabelTable().keys();
			String label;
			while( enumeration.hasMoreElements() ) {
				label = (String)enumeration.nextElement();
				if (((LabelData)analyser.getListLabel().getLabelTable().get(label)).isUsed) {
					label = "lbl_" + BasicConvert.convertName(label);
					println("protected final static int " + label + " = "+ nLabel++ + ";");
				} else {
					String realLabel = "lbl_"+BasicConvert.convertName(label);
					println("// protected final static int " + realLabel + " = "+ nLabel++ + ";");
				}
			}
		}
		println("");
		println("//Only for callstack comparison");
		println("private String getLabelName(int nLabel){");
		indent();
		// This loop must walk the same table, in the same order and with the same increments, as
		// the constants above. That makes label number n map back to the same name here.
		int nLabel2 = 1;
		if ( !analyser.getListLabel().getLabelTable().isEmpty() ) {
			Enumeration enumeration = analyser.getListLabel().getLabelTable().keys();
			String label;
			String labelName;
			while( enumeration.hasMoreElements() ) {
				label = (String)enumeration.nextElement();
				if (((LabelData)analyser.getListLabel().getLabelTable().get(label)).isUsed) {
					labelName = label;
					// A leading "lbl_" is stripped before the name is converted, so the returned
					// name excludes the constant prefix.
					if (labelName != null && labelName.startsWith("lbl_")) labelName = labelName.substring(4);
					labelName = BasicConvert.convertName(labelName);
					println("if (nLabel == " + (nLabel2++) + ") return \""+labelName+"\";");
				} else {
					labelName = label;
					if (labelName != null && labelName.startsWith("lbl_")) labelName = labelName.substring(4);
					labelName = BasicConvert.convertName(labelName);
					println("//if (nLabel == " + (nLabel2++) + ") return \""+labelName+"\";");
				}
			}
		}
		println("return \"\";");
		unindent();
		println("}");
	}
}
