package com.fendenor.tafj.basic;
import antlr.TreeParser;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.component.ComponentRawParserResult;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Variable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes,
JavaTreeWalkerTypeInt
{
	Analyser analyser;

	String programName = null;

	private HashMap<String,String> hmMethodsInterface = new HashMap<String,String>(); // For the instanceOf() function at run time. It contains only the interface methods.
	private HashSet<String> hsPublishedInterfaces = new HashSet<String>();
	private HashSet<String> hsIsImplementedMethod = new HashSet<String>();

	public void printInterfaceAlliases() {
	    ComponentRawParserResult result = null;
		if (analyser.interfaceFunctionAliases.size()>0) {

			Iterator<String> it = analyser.interfaceFunctionAliases.keySet().iterator();
			while (it.hasNext()) {
				String funcName = it.next();
				int nbParams = 0;
				String ret = analyser.interfaceFunctionAliases.get(funcName);
				if ("{ignore}".equals(ret)) {
					continue;
				}
                // Interface name between brackets, if any.
                int iPosDeb = funcName.indexOf("[");
                int iPosEnd = funcName.lastIndexOf("]");
                // Requires '[' after position 0; a name starting with '[' is left untouched.
                if (iPosDeb>0 && iPosEnd>0) {
                    String rightPart = funcName.substring(iPosDeb+1, iPosEnd);
                    String leftPart = funcName.substring(0, iPosDeb);
                    // Removes the bracketed interface name so that only "name(params)" remains for
                    // the parameter parsing below. For example "Foo[Bar](a)" becomes "Foo(a)", and
                    // Foo is recorded under Bar.
                    funcName = funcName.substring(0,iPosDeb)+funcName.substring(iPosEnd+1);
                    // The key is the text before '[', which may still carry the parameter list.
                    // instanceOf() lookups must therefore use that same form.
                    hmMethodsInterface.put(leftPart, rightPart);
                }
                // Read the function
				String paramsDef = "";
				String paramsVar = "";
				String[] oParams = null;
				iPosDeb = funcName.indexOf("(");
				iPosEnd = funcName.lastIndexOf(")");
				// Parameters are parsed only when '(' is not the first character. Otherwise the
				// alias produces a method with no parameters.
				if (iPosDeb>0 && iPosEnd>0) {
					paramsVar = funcName.substring(iPosDeb+1, iPosEnd).trim();
					funcName = funcName.substring(0, iPosDeb);
					if (paramsVar.length()>0) {

						// Splits on top-level commas only, leaving commas inside quotes or
						// brackets untouched.
						oParams = cleverSplit(paramsVar, ',');
						paramsVar = "";
						int idx = 0;
						for (String paramName : oParams) {
							boolean objList = false;
							// Constants or indefined types?
							paramName = paramName.trim();
							boolean appended = false;
							// A leading '<' wraps the argument in asList( in the call arguments. A
							// trailing '>' closes that call with ')'. The two marks are tracked
							// independently.
							if (paramName.startsWith("<")) {
							    objList = true;
							    paramName = paramName.substring(1);
							}
							if (paramName.endsWith(">")) {
                                appended = true;
                                paramName = paramName.substring(0, paramName.length()-1);
                            }
							// A quoted literal is passed through in paramsVar only. It is not
							// declared in paramsDef and not counted in nbParams, so "f(a, \"X\")"
							// yields one Object parameter.
							if (paramName.startsWith("\"") && paramName.endsWith("\"")) {
								if (paramsVar.length()>0) paramsVar += ", ";
							} else {
								if (paramsDef.length()>0) paramsDef += ", ";
								if (paramsVar.length()>0) paramsVar += ", ";
								paramName = BasicConvert.convertNameVar(paramName.trim());
								paramsDef += "Object "+paramName;
								nbParams++;
							}
							if (objList) {
							    paramsVar+="asList(";
			                }
                            paramsVar += paramName;
	                        if (appended) {
	                            paramsVar+=")";
	                        }
							// Overwrites each entry with the converted or unquoted name, so later
							// argument lists use the generated variable names.
							oParams[idx++] = paramName;
						}
					}
				}
				String prog = analyser.progName;
	            if (prog.startsWith("component.")) {
	                // Strips the 10-character "component." prefix, so "component.X.Y" becomes
	                // "X.Y" in stub keys and usage logs.
	                prog = prog.substring(10);
	            }
				List<String> additionalCodes = new ArrayList<String>();
				if (ret!=null) {
					// "{unspecified}" marks a published interface. Its name is collected for the
					// isPublishedInterface() table and it is generated through the Java-reflection
					// branch below.
					boolean definePublishedInterface = ret.equals("{unspecified}");
					if (definePublishedInterface) { // For an add on the instanceOf() methods.
					    hsPublishedInterfaces.add(funcName);
					}
                    if (ret.equals("***interface***")) {
                        println("//");
                        println("// Interface definition.");
                        println("//");
                        println("public jVar "+funcName+"("+paramsDef+") {");
                        String sParameters = "";
						// Assumes oParams is non-null and skips index 0, the auto-added interface
						// variable; an interface alias declared without parameters would fail
						// here. The loop must start at 1 so the remaining arguments follow the
						// component/method pair in the generated call.
						for (int i = 1; i < oParams.length; i++) {
							sParameters += ", " + oParams[i];
						}
                        println("    String sMethod = _" + Interface.AUTO_ADDED_VAR_NAME + ".toString();");
                        println("    String sComponent = \"" + prog + "\";");
                        println("    int pos = sMethod.lastIndexOf('.');");
                        println("    if (pos > 0) {");
                        println("    sComponent = sMethod.substring(0, pos);");
                        println("        sMethod = sMethod.substring(pos + 1);");
                        println("    }");
                        println("\t if (this.session.isUnitTest()) {");
                        println("\t     return this.session.findStub(\"" + prog + "." + funcName + "\").invoke(sComponent + \".\" + sMethod " + sParameters + ");" );
                        println("\t } else {");
                        println("        try {");
                        println("            Object ret = TF_Core.callByNameWithException(sComponent, sMethod " + sParameters + " );");
                        println("            return (jVar) ret;");
                        println("        } catch (Throwable t) {");
                        println("            super.logError(\"Invocation error\", t);");
                        println("            // put the exception message in a specific common for errorHandling for T24 to handle it");
                        println("            if (this.session != null){");
                        println("                TF_ErrorHandling.throwException(t, false);");
                        println("            }");
                        println("\t     }");
                        println("\t }");
                        println("    return null;");
					} else if (ret.startsWith("{java}") || definePublishedInterface) {
					    if (ret.startsWith("{java}")) {
					        ret = ret.substring(6);
					    }
                        result = analyser.getComponentParserResult();
						Method java = null;
						if (result!=null) {
							result.getDslp();
							if (!definePublishedInterface) {
								// For java methods.
								Iterator<?> itMethLocal = result.getDslp().getItems(Features.ItemType.METHOD).iterator();
								while (itMethLocal.hasNext()) {
									Method otherMeth = (Method) itMethLocal.next();
									// Good one?
									if (funcName.equals(otherMeth.name) && otherMeth.getNbVariables()==nbParams) {
										java = otherMeth;
										break;
									}
								}
							} else {
								// For published interfaces.
								Iterator<?> itMethLocal = result.getDslp().getItems(Features.ItemType.INTERFACE).iterator();
								while (itMethLocal.hasNext()) {
									Interface otherMeth = (Interface) itMethLocal.next();
									// Good one?
									if (funcName.equals(otherMeth.name)) {
										// The first variable of a published interface is the
										// auto-added interface variable. It is dropped so that the
										// params array matches the real Java signature.
										java = new Method(otherMeth);
										java.variables.remove(0);
										break;
									}
								}
							}
						}
						String sPrefix = "";
						if (definePublishedInterface) { // For an add on the instanceOf() methods.
							sPrefix = Interface.AUTO_ADDED_VAR_NAME_PUBLISHED.replace(".", "_");
						} else {
							sPrefix = ret.replace(".", "_");
						}
						boolean newMethodForTestFramework = false;
						String funcKey = sPrefix +"_"+ funcName.replace(".", "_");
						// Create isImplemented() method for eval() functions used in test framework.
						if (!hsIsImplementedMethod.contains(funcName)) {
							newMethodForTestFramework = true;
							hsIsImplementedMethod.add(funcName);
							additionalCodes.add("public static jVar "+funcName+"_isImplemented(){");
							additionalCodes.add("   try{");
							additionalCodes.add("        Class<?> javaClass = Class.forName(\""+ret+"\");");
						}
						String sParameters = "";
						if (oParams!=null) {
							// Published interfaces skip oParams[0], which carries the class name,
							// so it is not forwarded to the stub as an argument.
							for (int i = (definePublishedInterface?1:0); i < oParams.length; i++) {
								sParameters += ", " + oParams[i];
							}
						}
						println("public jVar "+funcName+"("+paramsDef+") {");
						println("\t if (this.session.isUnitTest()) {");
						if (!definePublishedInterface) {
							println("\t     return this.session.findStub(\"" + prog + "." + funcName + "\").invoke(\"" + ret + "\"" + sParameters + ");" );
						} else {
							println("\t     return this.session.findStub(\"" + prog + "." + funcName + "\").invoke(" + "_" + Interface.AUTO_ADDED_VAR_NAME_PUBLISHED + "" + sParameters + ");" );
						}
						println("\t } else {");
						if (!definePublishedInterface) {
							println("    String sClassName = \""+ret+"\";");
						} else {
							println("    String sClassName = _" + Interface.AUTO_ADDED_VAR_NAME_PUBLISHED + ".toString();");
						}
						println("    String sFullMethod = sClassName + \"." + funcName + "\";");
						// Reset the error common variable before all external calls.
						println("     // Reset the error common variable before all external calls. ");
						println("    if (this.session != null) {");
						println("        TF_ErrorHandling.setT24Exception(null);");
						println("    }");
						println("    Object __ret = null;");
				        println("    if (jRunTime.logComponentUsageEnabled(session)){");
				        println("        jRunTime.logComponentUsage(this.session, \""+prog+"\", \"JAVA\", \""+funcName+"\", \""+ret+"\");");
				        println("    }");
				        println("    boolean bAPIException = false;");
						println("    try{");
						println("        Object myInstance = super.InitL3ClassInstance(T24Context.class, sClassName);");
						println("        if (myInstance == null){");
						println("            return null;");
						println("        }");
						println("");
						// Assumes a matching Method was found above; if none matched, java is null
						// and generation fails at this point.
						println("        Class<?>[] params = new Class<?>[" + java.variables.size() + "];");
						if (newMethodForTestFramework) {
							additionalCodes.add("        Class<?>[] params = new Class<?>[" + java.variables.size() + "];");
						}
						int iParam = 0;
						List<String> pre = new ArrayList<String>();
						List<String> post = new ArrayList<String>();
						for (Variable var : (ArrayList<Variable>) (ArrayList) java.variables) {
						    if (var.access != Features.Access.CONSTANT)  {
                                String typeT24 = null;
						    	String type = var.type;
						    	String array = null;
						        String complexType = null;
						        boolean isComplex = false;
						        boolean isEnumeration = var.isEnumeration;
						        boolean isRecordOrTable = false;
						        int vendor = 0;
					            // A type of the form "vendor:name" denotes a T24 API type. An
					            // enumeration maps to a nested class, for example "a:B" becomes
					            // "com.fendenor.t24.api.a$B". Records and tables go under api,
					            // while other complex types go under api.complex.
					            if (type!=null && (vendor=type.indexOf(':'))>0) {
					                if (isEnumeration) {
	                                    typeT24 =  "com.fendenor.t24.api."+type.substring(0, vendor)+"$" +type.substring(vendor+1);
					                } else {
					                	isComplex = true;
                                        complexType =  type.substring(0, vendor).toLowerCase()+"." +type.substring(vendor+1);
                                        isRecordOrTable = complexType.startsWith("records.") || complexType.startsWith("tables.");
					                    typeT24 = (isRecordOrTable?"com.fendenor.t24.api.":"com.fendenor.t24.api.complex.")+complexType;
					                }
					            } else {
					                // Simple types are capitalised and prefixed with T. The only
					                // exception is an IN String, which stays a plain java String.
					                typeT24=Character.toUpperCase(type.charAt(0))+type.substring(1);
		                            if (!"String".equals(typeT24) || var.access != Features.Access.IN) 
		                            	typeT24="T"+typeT24;
					            }

						        if (var.isArray() || var.isList()) {
						            // A list of strings uses String as its element class; other
						            // element types keep their T-type.
						            if (typeT24.equals("TString")) {
						                array = "String";
						            } else {
						                array = typeT24;
						            }
						            typeT24 = "List";
						        }


	                            String varName = BasicConvert.convertNameVar(var.nameOrValue);
                                String arrayClass = ""; // For generics.
						        if (array!=null) {
						            arrayClass = array;
						            array = "<"+array+">";
						        } else {
						            array = "";
						        }

						        if (var.isList() || var.isArray()) {
						            pre.add("List"+array+" T" + varName + " = new ArrayList"+array+"();");
						            
						            // Population errors are swallowed. The list is left empty or
						            // partially filled instead of aborting the call.
						            pre.add("try{");
						            pre.add("    if (t24Context == null){");
						            pre.add("\t     t24Context = TAFJRuntimeFactory.makeT24Context(this.session);");
						            pre.add("    }");
						            // For simple template.
						            pre.add("    ListHelper.<"+arrayClass+">populate(T" + varName + ", " + varName + ", "+arrayClass+".class, t24Context);");
						            pre.add("}catch(Exception e){}");
						            // Update of the record or structure arrays.
						            if (var.access==Features.Access.IN) {
						                pre.add("    for (" +arrayClass+" __tomakeUnmodifiable : T" + varName + "){");
	                                    pre.add("        ComplexTypeHelper.setIsUnmodifiable(__tomakeUnmodifiable, true);");
	                                    pre.add("    }");
						            } else if (var.isList()) { // Update of the javaT24 List
						                post.add("ListHelper.<"+arrayClass+">asJBCList(T" + varName + ", (jVar) " + varName +");");

						            } else if (var.isArray()) {
						                // Update of the java type arrays.
						                post.add("ListHelper.<"+arrayClass+">copyTo(T" + varName + ", (jVar) " + varName +");");
						            } else {
						                post.add("if ("+varName+" instanceof jVar){");
						                post.add("    ((jVar)"+varName+").set(((" + typeT24 + "<"+array+">)T" + varName + ").get());");
						                post.add("}");
						            }
						        } else {
						            if (isRecordOrTable) {
						                pre.add("    if (t24Context == null){");
						                pre.add("\t     t24Context = TAFJRuntimeFactory.makeT24Context(this.session);");
						                pre.add("    }");
						                pre.add(typeT24 + array + " T" + varName + " = new " + typeT24 + "(t24Context);");
						            } else if (isEnumeration) {
						                // Enumerations are resolved from the parameter class
						                // loaded for this index. This is why params[iParam] must
						                // be assigned before the pre lines run in the generated
						                // code.
						                pre.add("Object T" + varName + " = T24TypesConvertibleHelper.getEnumField(params["+iParam+"], "+varName+".toString());");

						            } else {
						                pre.add(typeT24 + array + " T" + varName + " = new " + typeT24 + "();");
						            }
						            // Conversion to T24Type.
						            if (!isEnumeration) {
						                pre.add("try{");

                                        if (!"String".equals(typeT24)) {
                                            if (var.access==Features.Access.IN) {
                                                pre.add("    ComplexTypeHelper.setIsUnmodifiable(T" + varName + ", true);");
                                            }
                                            pre.add("    ComplexTypeHelper.initialise(T" + varName + ", " + varName + ");");
                                            if ("TStructure".equals(typeT24)) {
				            		            pre.add("    T24TypesConvertibleHelper.storeObject(T" + varName + ", TAFJRuntimeFactory.getTAFJRuntime(this.session));");
                                            }
						                } else {
						                        pre.add("    T" + varName + " = "+varName+".toString();");
						                }

						                // A conversion failure is stored inside the T-object
						                // through reflection rather than thrown, so the Java
						                // method still runs and sees the error.
						                pre.add("}catch(Exception e){");
                                        pre.add("    Method m_setException = T24TypesAbstractConvertible.class.getDeclaredMethod(\"setRuntimeException\", RuntimeException.class);");
                                        pre.add("    m_setException.setAccessible(true);");
                                        pre.add("    m_setException.invoke( T" + varName + ", new T24CoreException(e));");
						                pre.add("}");
						            }
						            // Non-IN scalars are copied back into the caller's jVar after
						            // the call; complex types also record their type name.
						            if (var.access!=Features.Access.IN) {
						                String update = "";
                        	            if (isComplex) {
                                            update = "((jVar)"+varName+").setObject2(\""+ complexType + "\");";
                        	            }
                                        post.add("if ("+varName+" instanceof jVar){");
                                        post.add("    ((jVar)"+varName+").setAsArray(com.fendenor.api.T24TypesConvertibleHelper.toDynArray(T" + varName + "));");
                                        post.add("    "+update);
                                        post.add("}");
						            }
						        }
						    	// Type as Class for the reflective call.
						        if (isEnumeration) {
						            // Enumeration classes are nested and loaded by name through
						            // the class loader rather than through a class literal.
						            println("        params[" + iParam + "] = this.getClass().getClassLoader().loadClass(\""+typeT24+"\");");
						        } else {
						            println("        params[" + iParam + "] = " + typeT24 + ".class;");
						        }
                                if (newMethodForTestFramework) {
                                    additionalCodes.add("        params[" + iParam + "] = " + typeT24 + ".class;");
                                }
						    } else {
						        // Constants??
			                    println("        params[" + iParam + "] = String.class;");
	                            if (newMethodForTestFramework) {
	                                additionalCodes.add("        params[" + iParam + "] = String.class;");
	                            }
						    }
						    iParam++;
						}
						println("");
						println("        Method m = myInstance.getClass().getDeclaredMethod(\""+ funcName +"\", params);");

						if (newMethodForTestFramework) {
							additionalCodes.add("        Method m = javaClass.getDeclaredMethod(\""+ funcName +"\", params);");
							additionalCodes.add("        if (m != null){");
							additionalCodes.add("           return jVarFactory.get(\"1\" + sFM + \"{java}"+ret+"\");");
							additionalCodes.add("        }");
							additionalCodes.add("    }catch(Throwable t){");
							additionalCodes.add("        // Stay quite ");
							additionalCodes.add("    }");
							additionalCodes.add("    return jVarFactory.get(\"0\" + sFM + \"{java}"+ret+"\");");
							additionalCodes.add("}");
                        }

						println("        if (m != null){");

						// Argument order must match the params array built above, because both are
						// produced by iterating java.variables.
						String paramsForReflect = "myInstance";
						for (Variable var : (ArrayList<Variable>) (ArrayList) java.variables) {
						    if (var.access != Features.Access.CONSTANT) {
                                paramsForReflect += ", T"+BasicConvert.convertNameVar(var.nameOrValue);
						    } else {
                                 paramsForReflect += ", new TString("+var.nameOrValue+")";
						    }
						}

						for (String str : pre) {
						    println("            "+str);
						}
						println("");
						// Set just before invoke, so an error is flagged as an API exception only
						// if it is raised during or after the reflective call.
						println("            bAPIException = true;");
						println("            __ret = m.invoke(" + paramsForReflect + ");");
						println("");
    					// Session expiry is checked before the outputs are copied back. An expired
    					// session therefore returns no updated values.
    					println("            if (session.isExpired()) {");
    					println("                throw new SessionExpirationException(BasicErrors.SESSIONEXPIRATION, \"\");");
    					println("            }");

						for (String str : post) {
						    println("            "+str);
						}

						String func = java.returnType;
						boolean isEnum = java.returnEnumeration;
						if (func != null) {

						    println("            if (__ret != null){");
						    println("                jVar jv = null;");

                            boolean isComplex = false;
                            // The return type follows the same vendor:name mapping as the
                            // parameters. Complex results also record their class on the returned
                            // jVar.
                            if (func !=null && func.indexOf(':')>0) {
                                int vendor = 0;
                                if ((vendor=func.indexOf(':'))>0) {
                                    if (isEnum) {
                                        func = "com.fendenor.t24.api."+func.substring(0, vendor)+"$" +func.substring(vendor+1);
                                    } else {
                                        isComplex = true;
                                        String sType = func.substring(0, vendor).toLowerCase()+"." +func.substring(vendor+1);
                                        func = (sType.startsWith("records.") || sType.startsWith("tables."))?"com.fendenor.t24.api.":"com.fendenor.t24.api.complex.";
                                        func += sType;
                                    }
                                }
                            } else {
                                func = "T"+Character.toUpperCase(func.charAt(0))+func.substring(1);
                            }
                            if (!isEnum) {
                                println("                if (__ret instanceof List){");
                                println("                    jv = jVarFactory.get();");
                                println("                    ListHelper.<" + func + ">asJBCList((List) __ret, jv);");
                                println("                }else{");
                                println("                    jv = jVarFactory.get(com.fendenor.api.T24TypesConvertibleHelper.toDynArray(__ret));");
                                println("                }");
                            	if (isComplex) {
                                    println("                jv.setObject(\""+func+"\");");
                            	}
                            } else {
                                // Enumerations are returned as their string value.
                                println("                jv = jVarFactory.get(__ret.toString());");
                            }
							println("                return jv;");

						    println("            }");
						} else {
                            // A method with no return type yields an empty jVar on success rather
                            // than null.
                            println("            return jVarFactory.get();");
						}
						println("        }");
						println("    }catch(Throwable t){");
						// Expiry must be rethrown before the generic error handling. Otherwise it
						// would be logged and converted into an ordinary T24 error.
						println("        if (t instanceof SessionExpirationException){");
						println("            throw (SessionExpirationException)t;");
						println("        }else if (session.isExpired()) {");
                        // Could occur as we have a SessionExpirationException in api and in common. 2 different objects 
                        // since we don't want java developers to deal with the common package.
						println("             // Could occur as we have a SessionExpirationException in api and in common. 2 different objects");
						println("             // since we don't want java developers to deal with the common package.");
						println("            throw new SessionExpirationException(BasicErrors.SESSIONEXPIRATION, \"\");");
                        println("        }");
                        
						println("        super.logError(\"Invocation error\", t);");
						println("        // put the exception message in a specific common for errorHandling for T24 to handle it");
						println("        if (this.session != null){");
						println("            TF_ErrorHandling.throwException(t, false, bAPIException);");
						println("        }");
						println("    }");
						println("    return null;");

						println("\t }");
					} else {
						// jBC component method.
						if (paramsDef.length()>0) {
							println("public jVar "+funcName+"("+paramsDef+") {");
						} else {
							println("public jVar "+funcName+"() {");
						}
						println("      if (jRunTime.logComponentUsageEnabled(session)){");
						println("           jRunTime.logComponentUsage(this.session, \""+prog+"\", \"METHOD\", \""+funcName+"\", \""+ret+"\");");
						println("      }");
						// Derives the generated class name of the jBC routine from its name plus
						// ".cl".
						String className = BasicConvert.convertName(ret + ".cl");
						println("      if (this.session.isUnitTest()) {");
						println("          return this.session.findStub(\"" + prog + "." + funcName + "\", \"" + ret + "\").invoke(" + paramsVar + ");");
						println("      } else {");
						println("          jRunTime jrt = " + className + ".INSTANCE(this.session);");
						println("          jVar ret = jrt.invoke(" + paramsVar + ");");
						println("\t       return ret;");
						println("      }");
						// Create isImplemented() method for eval() functions used in test framework.
						if (!hsIsImplementedMethod.contains(funcName)) {
							hsIsImplementedMethod.add(funcName);
							additionalCodes.add("public static jVar "+funcName+"_isImplemented(){");
							additionalCodes.add("   try{");
							additionalCodes.add("        Class<?> jBCClass = Class.forName(\"com.fendenor.t24."+className+"\");");
							additionalCodes.add("        return jVarFactory.get(\"1\" + sFM + \""+ret+"\");");
							additionalCodes.add("    }catch(Throwable t){");
							additionalCodes.add("        // Stay quite ");
							additionalCodes.add("    }");
							additionalCodes.add("    return jVarFactory.get(\"0\" + sFM + \""+ret+"\");");
							additionalCodes.add("}");
						}
					}
					println("}");
					println("");
					// Additional code for test framework eval () method.
					if (!definePublishedInterface) {
						for(String codeAdd : additionalCodes) {
							println(codeAdd);
						}
						println("");
					}
				}
			}

			println("//");
			println("// static method to get the @APIClass from a component.");
			println("//  @see TF.Core.instanceof() method");
			println("// ");
			println("public static String getPublishedAPIClass(){");
			String apiClass = "N/A";
			// result is kept from the last Java or published-interface alias processed. If there
			// was none, the API class is reported as "N/A".
			if (result != null && result.getDslp() != null) {
				apiClass = result.getDslp().getAPIClass();
				if (apiClass == null ) {				
					apiClass = result.getDslp().getComponentName();
				}
				int lastIndexOf = apiClass.lastIndexOf('.');
				if (lastIndexOf > 0) {
					// Lower-cases the package part only, for example "A.B.Cls" becomes "a.b.Cls".
					apiClass = apiClass.substring(0, lastIndexOf).toLowerCase() + apiClass.substring(lastIndexOf);
				}
			}
			println("\treturn \""+apiClass+"\";");
			println("}");
			println("//");
			println("// static map & method to verify if a method is an instance of an interface");
			println("//  @see TF.Core.instanceof() method");
			println("// ");
			println("private static HashMap<String, String> hmMethodsInterface = new HashMap<String, String>();");
			println("private static HashSet<String> hsPublishedInterfaces = new HashSet<String>();");
			println("static{");
		    // The collected maps are emitted as static initialisers, so instanceOf() and
		    // isPublishedInterface() work without re-parsing.
		    it = hmMethodsInterface.keySet().iterator();
		    while (it.hasNext()) {
		        String key = it.next();
		        String val = hmMethodsInterface.get(key);
                println("    hmMethodsInterface.put(\""+key+"\", \""+val+"\");");

		    }
		    it = hsPublishedInterfaces.iterator();
		    while (it.hasNext()) {
		        String key = it.next();
                println("    hsPublishedInterfaces.add(\""+key+"\");");
		    }
			println("}");
			println("public static boolean isPublishedInterface(String sInterface) {");
			println("    return hsPublishedInterfaces.contains(sInterface);");
			println("}");
			println("");
			println("");
			println(" // Only for the public interfaces. To verify if a Method is an instance of a jBC interface");
			println("");
			println("public static int instanceOf(String sMethod, String sInterface) {");
			println("    DefaultLogger.debug(\"instanceOf('\" + sMethod + \"', '\" + sInterface + \"')\");");
			println("    for (String sKey : hmMethodsInterface.keySet()) {");
			println("        DefaultLogger.debug(\"hmMethodsInterface : '\" + sKey + \"' -> '\" + hmMethodsInterface.get(sKey) + \"'\");");
			println("    }");
			println("    String sInstance = hmMethodsInterface.get(sMethod);");
			println("    DefaultLogger.debug(\"sInstance : '\" + sInstance + \"'\");");
			println("    if (sInstance == null || !sInstance.equals(sInterface)) {");
			println("        DefaultLogger.debug(\"return 0\");");
			println("        return 0;");
			println("    } else {");
			println("        DefaultLogger.debug(\"return 1\");");
			println("        return 1;");
			println("    }");
			println("}");
			println("");
		}

		// Emitted for every program, even when there are no interface aliases.
		println ("public jVar CallAt(Object subroutine, Object... params) {");
		println ("    String sSubroutine = jVarFactory.get(subroutine).toString();");
		println ("    try {");
		// CallAt looks up the subroutine by name with a single Object parameter, yet passes all
		// the given params; a call with a different number of arguments fails inside the try and
		// is reported through error handling.
		println ("        Method met = " + programName + ".class.getDeclaredMethod(sSubroutine, new Class[] {Object.class });");
		println ("        Object[] args = new Object[params.length];");
		println ("        for (int i = 0; i < params.length; i++) {");
		println ("            args[i] = params[i];");
		println ("        }");
		println ("        Object ret = met.invoke(this, args);");
		println ("        return (jVar) ret;");
		println ("    } catch (Throwable t) {");
		println ("        super.logError(\"Invocation error\", t);");
		println ("        // put the exception message in a specific common for errorHandling for T24 to handle it");
		println ("        if (this.session != null){");
		println ("            TF_ErrorHandling.throwException(t, false);");
		println ("        }");
		println ("    }");
		println ("    return null;");
		println ("}");
	}



}
