package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.exception.AbortRuntimeException;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.ExitRuntimeException;
import com.fendenor.tafj.common.exception.MissingSubroutineRuntimeException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.io.NullPrintStream;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.view.ViewCreator;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.unittest.tUnitTestFramework;
import com.fendenor.tafj.unittest.tUnitTestTable;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The class represents all the BASIC statements and internal functions.
 */
@SuppressWarnings("unchecked")
public final class jStatements implements Constants {
	
	final static Logger logger = LoggerFactory.getLogger("RUNTIME");
	final static Logger logger_DATABASE = LoggerFactory.getLogger("DATABASE");
	static Logger logger_COMO;
	
	private jSession session;
	private static int NULL_INT = Integer.MIN_VALUE;
	
	private static final String COMO = "COMO ";
	private static final String ON = "ON";
	private static final String OFF = "OFF";
	private static final String HUSH = "HUSH";
	private static final String DELETE = "DELETE";
	private static final String DICT_SPACE = "DICT ";
	private static final String DICT = "DICT";

	private String encodingComo = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.como.encoding");

	private static final jVar COMO_ERROR = jVarFactory.get("Error: COMO is already running on this port");
	private jDB db = null;
	private jIO io = null;

	/**
	 * private generic variable to handle char for current delim in MAT READ methods
	 */
	private final static jVar AMdelim = jVarFactory.get(AM);

	public jStatements() {
		super();
	}

	public jStatements(jSession session) {
		this.session = session;
		db = session.getDB();
		io = session.getIO();
		if (session.isComoToLogger())
			logger_COMO = LoggerFactory.getLogger(TAFJDefaultLoggers.COMO.name());
	}

	final HashMap<String,Method> hmCallAt =  new HashMap<String,Method>();

	/**
	 * Calls a BASIC subroutine or a Java component by name.
	 *
	 * @param run			the calling runtime
	 * @param callerName	the name of the subroutine to call
	 * @param vars			the variables passed to the subroutine
	 * @return 				the return value of the subroutine
	 */
	public final jVar reflexion(jRunTime run, String callerName, Object... vars) {
		jVar retour = null;
		jRunTime run_SUSS = null;
		try {
			if (callerName.startsWith("{java}")) {
				int index = callerName.lastIndexOf('.');
				// A "{java}" name with no dot after position 0 cannot be split into component and
				// method, so it falls through to the error below.
				if (index > 0) {
					String method = callerName.substring(index + 1);
					String component = callerName.substring("{java}".length(), index);
					try {
						return invokeComponentByName(component, method, vars);
					} catch (Exception e1) {
						logger.error("Failed to invoke component by name : " + component + "->"
								+ method, e1);
						throw new RuntimeException("Failed to invoke component by name : "
								+ component + "->" + method, e1);
					}
				}
				logger.error("Wrong Component.method name : " + callerName);
				throw new RuntimeException("Wrong Component.method name : " + callerName);
			}

			// The cache is keyed by the BASIC name, so the reflective lookup of INSTANCE happens
			// only once per name for this statements object.
			Method methode = hmCallAt.get(callerName);

			if (methode == null) {
				// The ".cl" suffix goes through jSystem.convertName to get the Java class name;
				// the same conversion is used when building the CALL stack entries below.
				String className = jSystem.convertName(callerName + ".cl");
				TAFJSystem tSystem = TAFJSystem.getInstance(); 
				Class classe_SUSS = tSystem.loadClass(session.packageJava + "." + className);
				// When no class is found, the name is tried as a component, "x.y.method", before
				// giving up. Names already prefixed with "testcase." skip this, so the prefixing
				// further down cannot loop.
				if (classe_SUSS == null && !callerName.startsWith("testcase.")) {
					try {
						//lets check if it a component
						int firstDotIndex = callerName.indexOf('.');
						if (firstDotIndex > 0) {
							// It needs two dots. The part before the second dot names the
							// component class, and the rest is the method. For example, "a.b.run"
							// invokes method "run" on component "a.b".
							int secondDotIndex = callerName.indexOf('.', firstDotIndex + 1);
							if (secondDotIndex > 0) {
								String component_name = jSystem.convertName("component."
										+ callerName.substring(0, secondDotIndex) + ".cl");
								String method = callerName.substring(secondDotIndex + 1);
								try {
									return invokeComponentByName(component_name, method, vars);
								} catch (ClassNotFoundException e1) {
									logger.error("Failed the attempt to do a method invocation (by name) on a call to '" +
											callerName + "'. Component class '" + component_name + "' cannot be loaded");
								}
							}
						}
					} catch ( Exception e ) {
						// A failed component attempt is only logged, and the lookup carries on
						// with the "testcase." fallback.
						logger.error("ERROR", e);
					}

					// The plain name is kept because the missing-subroutine exception must report
					// the name the caller used, not the prefixed one.
					String callerNameTmp = callerName;
					callerName = "testcase." + callerName;
					className = jSystem.convertName(callerName + ".cl");
					classe_SUSS = tSystem.loadClass(session.packageJava + "." + className);
					if (classe_SUSS == null){
						// The class is loaded again from the prefixed name. When it is still
						// missing, the log and console messages revert to the original name.
						callerName = callerNameTmp;
						logger.error("Program '" + callerName + "' is missing or not compiled/deployed. Class missing : " + session.packageJava + "." + className);
						// Under the unit test framework, or with the terminate property set, a
						// missing program is fatal. Otherwise the call returns an empty jVar and
						// execution continues.
						if (run instanceof tUnitTestFramework || tSystem.getProperty("temn.tafj.runtime.terminate.on.missing.caller", false)){
							//if the runtime property is set to terminate the execution the runtime exception is thrown
							// or it is a call form the unit test framework 
							throw new MissingSubroutineRuntimeException(callerNameTmp);
						}
						System.err.println("Cannot find '" +  callerName + "' (class : '" + session.packageJava + "." + className + "')");
						return jVarFactory.get();
					}
				}
				try {
					// A NullPointerException is used as the signal for "class or INSTANCE missing"
					// and is handled in the catch just below.
					if (classe_SUSS == null) throw new NullPointerException("Missing subroutine : " + callerName);
					methode = classe_SUSS.getDeclaredMethod("INSTANCE", new Class[] { jSession.class });
					if (methode == null) throw new NullPointerException("Failed to get " + callerName + ".INSTANCE(....)");
					// The method is cached only after it has been found, so a missing program is
					// looked up again on every call.
					hmCallAt.put(callerName, methode);
				} catch (NullPointerException e) {
					// Caught when the addressed call does not exits.
					if (run != null && run instanceof tUnitTestFramework || tSystem.getProperty("temn.tafj.runtime.terminate.on.missing.caller", false)){
						// when either is invoked form the test framework "run instanceof tUnitTestFramework" 
						// or is configured to throw an exception default false property
						if (classe_SUSS == null){
							throw new MissingSubroutineRuntimeException(callerName);
						}
						logger.error("ERROR", e);
						throw e; 
					}
					// if method doesn't exist return null and let next runtime carry on.
					String baseName = (run != null) ? run.getBASICName() : "";
					if (baseName.length() == 0) baseName = "N/A";
					logger.error("The Basic code '" + callerName + "' called by " + baseName + " doesn't exist" , e);
					if (logger.isDebugEnabled()) { logger.error("The Basic code '" + callerName + "' called by " + baseName + " doesn't exist" , e); }
					return jVarFactory.get();
				}
			}

			// sub routine exists.
			// Call the jRunTime
			run_SUSS = (jRunTime) methode.invoke(null, session);

			retour = run_SUSS.invoke(vars);
		} catch (AbortRuntimeException e) {
			if (run != null) {
				e.addstack(run.getBASICName(), "CALL " + jSystem.convertName(callerName + ".cl"), run.getLastLineNumber());
			}
			throw e;
		} catch (StopRuntimeException e) {
			if (run != null) {
				e.addstack(run.getBASICName(), "CALL " + jSystem.convertName(callerName + ".cl"), run.getLastLineNumber());
			}
			// A Stop records the innermost callee runtime only if no deeper frame has already set
			// one.
			if(e.getRuntime() == null) e.setRuntime(run_SUSS);
			throw e;
		} catch (ExitRuntimeException e) {
			if (run != null) {
				e.addstack(run.getBASICName(), "CALL " + jSystem.convertName(callerName + ".cl"), run.getLastLineNumber());
			}
			throw e;
		} catch (SecurityException e) {
			if (session.oTest != null) {
				session.oTest.setException(e);
			}
			logger.error("ERROR", e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			if (session.oTest != null) {
				session.oTest.setException(e);
			}
			logger.error("ERROR", e);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if (session.oTest != null) {
				session.oTest.setException(e);
			}
			logger.error("ERROR", e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			if (session.oTest != null) {
				session.oTest.setException(e);
			}
			logger.error("ERROR", e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if (session.oTest != null) {
				session.oTest.setException(e);
			}
			logger.error("ERROR", e);
			e.printStackTrace();
		}
		// The result is never null. The callee runtime is attached to it via setObject2, and it
		// may be null if the invocation failed.
		if (retour == null) retour = jVarFactory.get();
		retour.setObject2(run_SUSS);
		return retour;
	}

	/**
	 * Returns the runtime instance of a tenant specific L3 JBC routine.
	 * @param routine	the routine name
	 * @return the runtime instance
	 */
	public final jRunTime getInstanceL3JBCMT(String routine) {
		jRunTime run_suss = null;
		Method methode = null;
		if (TAFJConfigurationFactory.isMultitenant()) {
			String tenant = TenantContext.getTenantId();
			String tenantPackage = "com.fendenor." + tenant;
			String className = jSystem.convertName(routine + ".cl");
			if (logger.isDebugEnabled()){
				logger.debug("CALL JBC L3 : " + tenantPackage + "." + className);
			}
			try {
				Class classe_JBC_L3 = TAFJSystem.getInstance().loadClass(tenantPackage + "." + className);
				try {
					if (classe_JBC_L3 == null) throw new NullPointerException("Missing subroutine : " + routine);
					methode = classe_JBC_L3.getDeclaredMethod("INSTANCE", new Class[] { jSession.class });
					// Only logged here, and null is returned when the routine is missing.
					if (methode == null) throw new NullPointerException("Failed to get " + routine + ".INSTANCE(....)");
				} catch (NullPointerException e) {
					// Caught when the addressed call does not exits.
					logger.error("The Basic code '" + routine + "' doesn't exist" , e);
					return run_suss;
				}
				// Call the jRunTime
				run_suss = (jRunTime) methode.invoke(null, session);
			} catch (AbortRuntimeException e) {
				// There is no caller runtime here, so the frame is recorded as "N/A" with line -1.
				e.addstack("N/A", "CALL " + tenantPackage + "." + jSystem.convertName(routine + ".cl"), -1);
				throw e;
			} catch (StopRuntimeException e) {
				e.addstack("N/A", "CALL " + tenantPackage + "." + jSystem.convertName(routine + ".cl"), -1);
				if(e.getRuntime() == null) e.setRuntime(run_suss);
				throw e;
			} catch (ExitRuntimeException e) {
				e.addstack("N/A", "CALL " + tenantPackage + "." + jSystem.convertName(routine + ".cl"), -1);
				throw e;
			} catch (SecurityException e) {
				logger.error("ERROR", e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				logger.error("ERROR", e);
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				logger.error("ERROR", e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				logger.error("ERROR", e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				logger.error("ERROR", e);
				e.printStackTrace();
			}
			return run_suss;
		} else {
			// Service Error
			logger.error("The system is calling a MT JBC L3 suboutine in a non MT environment : " + jSystem.convertName(routine + ".cl"));
			throw new StopRuntimeException(BasicErrors.ERROR_MT_ENVIRONEMENT, new Object[] { "The system is calling a MT JBC L3 suboutine in a non MT environment : " + jSystem.convertName(routine + ".cl") });
		}
	}

	/**
	 * Invokes a class method 
	 * @param clazziName
	 * @param methodName the component must implements the method
	 * @param params
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException 
	 */
	public final jVar invokeComponentByName(String clazziName, String methodName, Object... params) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException{
		Class classe_SUSS = TAFJSystem.getInstance().loadClass(session.packageJava + "." + clazziName);
		if (classe_SUSS != null) {
			Object object = classe_SUSS.getConstructor(new Class[] { jSession.class }).newInstance(session);
			Object retour = null;
			Class[] parameterTypes = new Class[params.length];
			for (int i = 0; i < parameterTypes.length; i++) {
				parameterTypes[i] = Object.class;
			}
			Method methode = classe_SUSS.getMethod(methodName, parameterTypes);
			retour = methode.invoke(object, params);
			// Non-jVar results, including null, are wrapped with jVarFactory.get.
			if (retour instanceof jVar) {
				return (jVar) retour;
			} else {
				return jVarFactory.get(retour);
			}
		}
		// Reached when the class cannot be loaded. reflexion catches this specific type to fall
		// back to the testcase lookup.
		throw new ClassNotFoundException(clazziName);
	}

/**
 * Sets the print cursor to a specified location on the screen.
 *
 * @param row	the row position
 * @param col	the column position
 */

	public final jVar positionScreenAt(int row, int col) {
		return io.positionScreenAt(row, col);
	}

	public final jVar getEscapeSequence(int code) {
		return io.getEscapeSequence(code);
	}

/**
 * Displays the contents of a variable and an optional new line.
 *
 * @param var   	the variable containing the text
 * @param newline 	indicates if a new line should be written after outputting the text
 */

	public final void CRT(jVar var, boolean newline) {
		//if is appserver mode and is comoOn is false, skip writing to the console
		if( session.isAppserverMode() && !session.isComoOn()
				&& !session.isRemoteDebugger()
				&& !session.captureBackgroundOutput() ) {
			return;
		}

		io.CRT(var, newline);
	}

/**
 * Displays the contents of a variable and an optional new line.
 *
 * @param var   	the variable containing the text
 * @param newline 	indicates if a new line should be written after outputting the text
 */

	public final void DISPLAY(jVar var, boolean newline) {
		io.DISPLAY(var, newline);
	}
	
/**
 * Deletes a field, a value, or a subvalue from a dynamic array.
 *
 * @param var	the variable containing the dynamic array
 * @param f 	the field to delete
 * @param v 	the value to delete
 * @param s		the subvalue to delete
 */
	public final void DEL(jVar var, int f, int v, int s) {
	    var.DELETE_STMT(f, v, s);
	}

/**
 * Deletes a field or a value from a dynamic array.
 *
 * @param var	the variable containing the dynamic array
 * @param f 	the field to delete
 * @param v 	the value to delete
 */
	public final void DEL(jVar var, int f, int v) {
		DEL(var, f, v, 0);
	}

/**
 * Deletes a field from a dynamic array.
 *
 * @param var the variable containing the dynamic array
 * @param f the field number in the dynamic array.
 */

	public final void DEL(jVar var, int f) {
		DEL(var, f, 0,0);
	}

/**
 * Deletes the record identified by a record ID from the file represented by the file descriptor.
 */

	public final int DELETE(jVar file, jVar id, jVar dict, int lock) {
		return db.DELETE(file, id, dict, lock);
	}

/**
 * Deletes the record as DELETE does and keeps its record lock (DELETEU).
 */

	public final int DELETEU(jVar file, jVar id, jVar dict, int lock) {
		return db.DELETE(file, id, dict, lock, true);
	}

/**
 * Sets or clears screen text echoing.
 *
 * @param var			the echo setting
 */
	public final void ECHO(jVar var) {
		io.ECHO(var);
	}

/**
 * Searches a dynamic array for an occurrence of a specified string.
 *
 * @param what the search string to find.
 * @param which dynamic array to search.
 * @param startvar the occurrence to find
 * @param field receives the field position of the match
 * @param value receives the value position of the match
 * @param subvalue receives the subvalue position of the match
 * @return 0 if found, 1 otherwise
 */
	public final int FIND(jVar what, jVar which, jVar startvar, jVar field, jVar value,
			jVar subvalue, int matchCase)
	{
		return FIND_FINDSTR(what, which, startvar, field, value, subvalue, true, matchCase);
	}

/**
 * Searches a dynamic array for a substring.
 *
 * @param which  the search string.
 * @param where  dynamic array to search.
 * @param startvar the occurrence to find
 * @param field   receives the field position of the match
 * @param value   receives the value position of the match
 * @param subvalue  receives the subvalue position of the match
 * @return 		0 if found, 1 otherwise
 */
	public final int FINDSTR(jVar which, jVar where, jVar startvar, jVar field, jVar value,
			jVar subvalue, int mode) {
		return FIND_FINDSTR(which, where, startvar, field, value, subvalue, false, mode);
	}

/**
 * Common implementation of FIND and FINDSTR.
 *
 * @param what the search string to find.
 * @param where dynamic array to search.
 * @param startvar the occurrence to find
 * @param field    receives the field position of the match
 * @param value    receives the value position of the match
 * @param subvalue receives the subvalue position of the match
 * @param mode 	true for FIND (whole element match), false for FINDSTR (substring match)
 * @return  0 if found, 1 otherwise
 */

	private int FIND_FINDSTR(jVar what, jVar where, jVar startvar, jVar field, jVar value,
			jVar subvalue, boolean mode, int lax)
	{
		CharArray whereCharArray = where.getCharArrayRefX();
		CharArray whatCharArray = what.getCharArrayRefX();
		// Null position outputs are replaced with local scratch vars, so callers may pass null for
		// positions they do not need.
		if (field == null) field = jVarFactory.get();
		if (value == null) value = jVarFactory.get();
		if (subvalue == null) subvalue = jVarFactory.get();
		int src_len = where.length();
		int whatLength = what.length();
		if (what.length() > 0) {
			field.set(1L);
			value.set(1L);
			subvalue.set(1L);
			// The occurrence number defaults to 1. A value of 0 is treated as 1. A negative value
			// fails immediately, but only for FINDSTR.
			int nb_occurence = (startvar != null)? (int)startvar.toLong():1;
			if (nb_occurence < 0 && !mode) {
				field.set("");
				value.set("");
				subvalue.set("");
				return 1;
			}
			// bNewField set means "skip the rest of this element": after a partial or complete
			// mismatch, characters are ignored until the next delimiter.
			if (nb_occurence <=0) nb_occurence = 1;
			boolean bNewField = false;
			int find_len = 0;
			for (int cpt = 0; cpt < src_len; cpt++) {
				// In FIND mode, once the current element is known not to match, only delimiters
				// are examined, to keep the positions current.
				if (bNewField && mode) {
					if (whereCharArray.charAt(cpt) == FM) {
						field.inc();
						value.set(1L);
						subvalue.set(1L);
						bNewField = false;
					} else if (whereCharArray.charAt(cpt) == VM) {
						value.inc();
						subvalue.set(1L);
						bNewField = false;
					} else if (whereCharArray.charAt(cpt) == SM){
						subvalue.inc();
						bNewField = false;
					}
				} else if (whatCharArray.charAt(find_len) == whereCharArray.charAt(cpt)) {
					find_len++;
					if (find_len == whatLength) {
						// For FIND, a match must end at an element boundary (end of data or a
						// system delimiter). For example, "AB" does not match inside "ABC".
						if (mode && cpt != src_len-1 && !Util.isSysDelimiter(whereCharArray.charAt(cpt+1))) {
							find_len = 0;
							bNewField = true;
						} else if (--nb_occurence == 0) {
							return 0;
						} else {
							find_len = 0;
							bNewField = true;
						}
					}
				} else {
					// On a mismatch the scan steps back by the matched length, so a search for
					// "AAB" still finds it within "AAAB". The character at the rewound index is
					// then checked for being a delimiter.
					cpt-=find_len;
					find_len = 0;
					if (whereCharArray.charAt(cpt) == FM) {
						field.inc();
						value.set(1L);
						subvalue.set(1L);
						bNewField = false;
					} else if (whereCharArray.charAt(cpt) == VM) {
						value.inc();
						subvalue.set(1L);
						bNewField = false;
					} else if (whereCharArray.charAt(cpt) == SM){
						subvalue.inc();
						bNewField = false;
					} else {
						bNewField = true;
					}
				}
			}
		}
		// Not found: positions are cleared to empty strings rather than left at the last counted
		// element.
		field.set("");
		value.set("");
		subvalue.set("");
		return 1;
	}

/**
 * Sends text into the footing buffer for the specified device.
 *
 * @param footing 	the var containing the text for the footing buffer
 * @param device  	the channel number on which the footing should be sent
 */

	public final void FOOTING(jVar footing, jVar device) {
		io.FOOTING(footing, device);
	}

	/**
	 *
	 * @param selectListNum 		internal Select List Number
	 * @param s 					the variable into which the select list is read
	 * @param listSize
	 * @param device
	 * @return
	 */
	public final int GETLIST(int selectListNum, jVar s, jVar listSize, int device) {
		// set cached saved select list by jSelect to jVar s
		jVar selSaved = session.getSelectList(selectListNum);
		// set s to whatever saved in session from jSelect
		if (selSaved == null) {
			if (listSize != null) {
				listSize.set(0L);
			}
			return 1;
		}
		// The list object itself is shared (setSelectList with true), not rebuilt element by
		// element.
		s.setSelectList(selSaved.getSelectList(), true);
		return 0;
	}

/**
 * Retrieves a specified select list.
 *
 * @param listname 			the name of the list
 * @param target			the variable into which the select list is read
 * @param freespace			receives the number of items
 * @param mode
 * @return
 */

	public final int GETLIST(jVar listname, jVar target, jVar freespace, int mode) {
		if (listname.length() == 0) {
			jVar var0 = session.getSelectList(0);
			// set s to whatever saved in session from jSelect
			if (var0 == null) {
				if (freespace != null) {
					freespace.set(0L);
				}
				return 1;
			}
			if (var0.getSelectList()==null) {
				if (freespace != null) {
					freespace.set(0L);
				}
				return 1;
			}
			// A cleared list, or one that is not read-listable, counts as "no active list" and
			// returns 1.
			if (var0.getSelectList().isCleared() || !var0.getSelectList().isReadListable() ) {
				if (freespace != null) {
					freespace.set(0L);
				}
				return 1;
			}
			target.assignDynArrayFromSL(var0.getSelectList(), false);
			if (session.getSelectList(0) != null && session.getSelectList(0).getSelectList() != null) {
				session.getSelectList(0).getSelectList().clear();
				session.getSelectList(0).getSelectList().doNotEmbbed();
			}
			return 0;
		}
		
		// get the named select list here
		int status = db.READLIST(listname, target, freespace);
		if ( session.getSelectList(0) != null && session.getSelectList(0).getSelectList() != null) {
		// when retrieving from the database reset the session select 0 list and deembbed it
			session.getSelectList(0).getSelectList().clear();
			session.getSelectList(0).getSelectList().doNotEmbbed();
		}
		// The reported size is the count of attribute-mark-delimited items in the result.
		if(freespace!=null) freespace.set(target.dCount(ConstantsBasic.AM));
		return status;
	}

/**
 * Sends text into the heading buffer for the specified device.
 *
 * @param heading 	the var containing the text for the heading buffer
 * @param device  	the channel number on which the heading should be sent
 */

	public final void HEADING(jVar heading, jVar device) {
		io.HEADING(heading, device);
	}

/**
 * Sends text into the heading buffer for the specified device.
 *
 * @param heading 	the var containing the text for the heading buffer
 * @param device  	the channel number on which the heading should be sent
 */

	public final void HEADINGN(jVar heading, jVar device) {
		io.HEADINGN(heading, device);
	}

/**
 * Sets the hush state of the session.
 *
 * @param which	true = hush output to screen, false = don't hush
 */

	public final void HUSH(jVar which) {
		this.session.setHushed(which.toBoolean());
	}

/**
 * Locates a field, value, or subvalue within a dynamic array, optionally returning the
 * position where the string should be inserted to keep the given sort order.
 *
 * @param target		the dynamic array to search
 * @param f				the field number
 * @param v 			the value number
 * @param s 			the subvalue number
 * @param str			the string to locate
 * @param start			the position to start searching from
 * @param order 		the sort order ("AL", "AR", "DL", "DR", ...)
 * @param pvalidchk		receives the position found or the insert position
 * @param iorder 		not used
 * @return 0 if found, 1 if not found
 */

 	public final int LOCATE(jVar target, int f, int v, int s, jVar str, int start, jVar order, jVar pvalidchk, int iorder) {
		CharArray sortCharArray = order.getCharArrayRefX();
		boolean ascending_order = sortCharArray != null && sortCharArray.length() > 0 && sortCharArray.charAt(0) == 'A';
		boolean descending_order = sortCharArray != null && sortCharArray.length() > 0 && sortCharArray.charAt(0) == 'D';
		boolean bRight_just = sortCharArray != null && sortCharArray.length() > 1 && sortCharArray.charAt(1) == 'R';
		boolean bNumeric_field = sortCharArray != null && sortCharArray.length() > 1 && sortCharArray.charAt(1) == 'N';
		int origStart = start;
		if (f > 0) {
			// When a field is specified, the caller's start does not apply, except that the
			// empty-target handling below still uses origStart.
			start = 0;
		}
		DynArray daTarget = target.getDynArray();
		CharArray caTarget = daTarget != null ? daTarget.getInternal() : null;
		// original boundaries, restored before returning
		int savedOffset = caTarget != null ? caTarget.getOffset() : 0;
		int savedLength = caTarget != null ? caTarget.length() : 0;
		char delim;
		// f, v and s all set: search the subvalues of <f,v>. f and v: search the values of field
		// f. Otherwise: search fields.
		if (s > 0 && v > 0 && f > 0) {
			start = s;
			delim = SM;
			daTarget.extractByRef(daTarget, f, v, 0);
		} else if (v > 0 && f > 0) {
			// For right-justified order, start stays 0, since the scan runs from the end and
			// counts positions down.
			if (start <= 0 && !bRight_just) {
				start = v;
			}
			delim = VM;
			if (f >= 1) {
				daTarget.extractByRef(daTarget, f, 0, 0);
			}
		} else {
			if (start <= 0 && !bRight_just) {
				start = f;
			}
			delim = FM;
		}
		int fpos = 1;
		// caTarget is dereferenced here without a null check, so the target must hold a dynamic
		// array.
		char[] internal = caTarget.getInternal();
		int offset = caTarget != null ? caTarget.getOffset() : 0;
		int ln = caTarget != null ? caTarget.length() : 0;
		// Right-justified scanning walks backwards, so fpos starts at the element count and is
		// decremented. Any character from delim up to but excluding IM is a boundary, so
		// higher-level marks also end an element.
		if (bRight_just) {
			for (int k = offset; k < ln + offset; k++) {
				if (internal[k] >= delim && internal[k] < IM) {
					fpos++;
				}
			}
		}
		boolean emptyStr = str.length() == 0;
		// Searching for "" in empty data finds position 1.
		if (emptyStr && ln == 0 && start <= 1) {
			pvalidchk.set(1L);
			caTarget.setBoundaries(savedOffset, savedLength);
			return 0;
		}
		// Empty data never contains the string. The insert position depends on which of f, v, s
		// and start were given. For example, LOCATE with f=3 in an empty target gives 3.
		if (ln == 0) {
			if (f <= 0 && origStart > 0) {
				pvalidchk.set(origStart);
			} else if (v <= 0) {
				if (f <= 0) {
					pvalidchk.set(1L);
				} else {
					pvalidchk.set(f);
				}
			} else if (s <= 0) {
				if (f > 0) {
					pvalidchk.set(v);
				} else {
					pvalidchk.set(1L);
				}
			} else if (start <= 0) {
				pvalidchk.set(1L);
			} else {
				caTarget.setBoundaries(savedOffset, savedLength);
				// The boundaries are restored first so the field count covers the whole record and
				// not the extracted slice.
				long l = target.count(FM) + 1L;
				if (savedLength != 0 && l >= f) {
					pvalidchk.set(start);
				} else {
					pvalidchk.set(origStart < 0 ? 1 : origStart);
				}
			}
			caTarget.setBoundaries(savedOffset, savedLength);
			return 1;
		}
		int i = 0;
		// Unordered search for "": the first empty element wins. That is a delimiter at index 0,
		// or two adjacent delimiters, at or after start.
		if (emptyStr && !ascending_order && !descending_order) {
			for (; i < ln; i++) {
				if (internal[i + offset] == delim) {
					if ((i == 0 || internal[i - 1 + offset] == delim) && fpos >= start) {
						pvalidchk.set(fpos);
						caTarget.setBoundaries(savedOffset, savedLength);
						return 0;
					}
					fpos++;
				}
			}
			// Trailing delimiter: the final element after it is empty.
			if (ln > 0 && internal[ln - 1 + offset] == delim && fpos >= start) {
				pvalidchk.set(fpos);
				caTarget.setBoundaries(savedOffset, savedLength);
				return 0;
			}
			// Not found: one past the last element, raised to at least start.
			if (++fpos < start) {
				fpos = start;
			}
			pvalidchk.set(fpos);
			caTarget.setBoundaries(savedOffset, savedLength);
			return 1;
		}
		char[] strInternal = str.getCharArrayRefX().getInternal();
		int strOffset = str.getCharArrayRefX().getOffset();
		int strLength = str.getCharArrayRefX().length();
		boolean numeric = Util.isNumeric(strInternal, strOffset, strLength);
		int p1 = 0;
		boolean atEnd = false;
		int from = 0;
		int to = 0;
		CharArray strArray = str.getCharArrayRefX();
		// Iterates to i == ln inclusive so that the last element, which has no trailing delimiter,
		// is also compared.
		while (i <= ln) {
			if (i == ln) {
				atEnd = true;
			}
			boolean compare = false;
			if (bRight_just) {
				if (i == ln || internal[ln - 1 - i + offset] >= delim && internal[ln - 1 - i + offset] < IM) {
					compare = true;
				}
			} else if (i == ln || internal[i + offset] >= delim && internal[i + offset] < IM) {
				// Elements before start are skipped; p1 is kept as the start of the next element.
				if (start > 0 && fpos < start) {
					fpos++;
					p1 = i + 1;
					i++;
					continue;
				}
				compare = true;
			}
			if (compare) {
				int cmp = 0;
				boolean numericMatch = false;
				if (bRight_just) {
					int valueStart = 0;
					int valueEnd = -1;
					from = ln - i + offset;
					to = ln - p1 + offset;
					// In right-justified mode with f==0 and v>1, only value v inside each field is
					// compared. A field with too few values compares as greater (cmp = 1).
					if (f == 0 && v > 1) {
						int k = from;
						int valueNo = 1;
						while (k < to) {
							if (internal[k++] != VM || ++valueNo != v) {
								continue;
							}
							valueStart = k - from;
							while (++k < to && internal[k] != VM) {
							}
							valueEnd = k - from;
							break;
						}
						if (valueEnd == -1) {
							cmp = 1;
						}
					} else {
						valueEnd = -1;
						for (int k = from; k < to; k++) {
							if (internal[k] == FM) {
								valueEnd = k - from;
								break;
							}
						}
					}
					if (valueEnd > 0) {
						int a = from + valueStart;
						int b = from + valueEnd;
						// Numeric comparison is used only when both the searched string and the
						// element are numeric.
						if (numeric && Util.isNumeric(internal, a, b - a)) {
							cmp = Util.compareAsNumbers(strInternal, strOffset, strLength, internal, a, b - a);
							if (cmp == 0 && f == 0 && v >= 1) {
								numericMatch = true;
							}
						} else {
							cmp = Util.compareRightJustified_LOCATE(strInternal, strOffset, strLength, internal, a, b - a);
						}
					}
				}
				if (cmp == 0 && !numericMatch) {
					if (!bRight_just) {
						from = p1 + offset;
						to = i + offset;
					}
					if (!ascending_order && !descending_order) {
						if (bRight_just) {
							cmp = Util.compareRightJustified_LOCATE(strInternal, strOffset, strLength, internal, from, to - from);
						} else {
							cmp = Util.compareTo(strInternal, strOffset, strLength, internal, from, to - from);
						}
					} else if (numeric && Util.isNumeric(internal, from, to - from)) {
						// The inner bNumeric_field test is always false here, so this branch
						// always compares lexically.
						if (!bRight_just && !bNumeric_field) {
							if (bNumeric_field) {
								cmp = Util.compareAsNumbers(strInternal, strOffset, strLength, internal, from, to - from);
							} else {
								cmp = Util.compareTo(strInternal, strOffset, strLength, internal, from, to - from);
							}
						} else if (ascending_order) {
							cmp = Util.compareAsNumbersRightJustification(strInternal, strOffset, strLength, internal, from,
									to - from, false);
						} else {
							cmp = Util.compareAsNumbersRightJustification(strInternal, strOffset, strLength, internal, from,
									to - from, true);
						}
					} else if (bRight_just) {
						cmp = Util.compareRightJustified_LOCATE(strInternal, strOffset, strLength, internal, from, to - from);
					} else {
						cmp = Util.compareTo(strInternal, strOffset, strLength, internal, from, to - from);
					}
				}
				// Ordered search stops at the first element past the searched string's place.
				// Left-justified reports the current position; right-justified, scanning
				// backwards, reports the next position.
				if (!bRight_just && ascending_order && cmp < 0) {
					pvalidchk.set(fpos);
					caTarget.setBoundaries(savedOffset, savedLength);
					return 1;
				}
				if (bRight_just && ascending_order && cmp > 0) {
					pvalidchk.set(fpos + 1);
					caTarget.setBoundaries(savedOffset, savedLength);
					return 1;
				}
				if (!bRight_just && descending_order && cmp > 0) {
					pvalidchk.set(fpos);
					caTarget.setBoundaries(savedOffset, savedLength);
					return 1;
				}
				if (bRight_just && descending_order && cmp < 0) {
					pvalidchk.set(fpos + 1);
					caTarget.setBoundaries(savedOffset, savedLength);
					return 1;
				}
				if (cmp == 0 && fpos >= start) {
					// Right-justified equal match: earlier equal items are stepped over so the
					// lowest matching position is returned.
					if (bRight_just && i != ln && (!descending_order || f <= 0 || v <= 0)) {
						// skip the preceding items that are equal to the searched string
						boolean valueMode = f == 0 && v >= 1;
						int prevEnd = ln - 1 - i;
						while (true) {
							i++;
							if (i > ln - 1) {
								break;
							}
							char ch = internal[ln - 1 - i + offset];
							if (i != ln - 1 && ch != delim) {
								continue;
							}
							int a;
							int b;
							if (i == ln - 1) {
								a = ln - 1 - i + offset;
								b = prevEnd + offset;
							} else {
								a = ln - i + offset;
								b = prevEnd + offset;
							}
							prevEnd = ln - 1 - i;
							CharArray item = new CharArray(internal, a, b - a, true);
							if (!valueMode && Util.compareTo(internal, a, b - a, strInternal, strOffset, strLength) == 0) {
								fpos--;
								continue;
							}
							if (!valueMode) {
								break;
							}
							int valueStart = 0;
							int valueEnd = -1;
							valueSearch: {
								// Locates value v inside the item. When the item has fewer values,
								// valueEnd stays -1 and there is no match.
								if (v != 1) {
									int k = 0;
									int valueNo = 1;
									do {
										if (k >= item.length()) {
											break valueSearch;
										}
									} while (item.charAt(k++) != VM || ++valueNo != v);
									valueStart = k;
									do {
										k++;
									} while (k < item.length() && item.charAt(k) != VM);
									valueEnd = k;
								} else {
									int indexOf = item.indexOf(VM);
									valueEnd = indexOf < 0 ? item.length() : indexOf;
								}
							}
							boolean matched = false;
							if (valueEnd > 0) {
								matched = item.regionMatches(valueStart, valueEnd - valueStart, strArray);
								if (matched) {
									fpos--;
								}
							}
							if (!matched) {
								break;
							}
						}
					}
					pvalidchk.set(fpos);
					caTarget.setBoundaries(savedOffset, savedLength);
					return 0;
				}
				p1 = i + 1;
				char current = '\0';
				if (bRight_just && !atEnd) {
					current = internal[ln - 1 - i + offset];
				} else if (!atEnd) {
					current = internal[i + offset];
				}
				// After a compare at a non-delimiter position (a higher mark), the scan skips
				// ahead to the next delimiter of this level.
				if (!atEnd && current != delim && f > 0) {
					while (i < ln - 1 && (!bRight_just && internal[i + 1 + offset] != delim
							|| bRight_just && internal[ln - 1 - (i + 1) + offset] != delim)) {
						i++;
						p1 = i;
					}
				}
				if (bRight_just) {
					// Right-justified position 0 means the string belongs before the first
					// element.
					if (--fpos == 0) {
						pvalidchk.set(1L);
						caTarget.setBoundaries(savedOffset, savedLength);
						return 1;
					}
				} else {
					fpos++;
				}
			}
			i++;
		}
		if (fpos < start) {
			fpos = start;
		}
		caTarget.setBoundaries(savedOffset, savedLength);
		pvalidchk.set(fpos);
		return 1;
	}

	/**
	 * Locates a string within the fields of a dynamic array.
	 *
	 * @param target		the dynamic array to search
	 * @param str			the string to locate
	 * @param pvalidchk		receives the position found or the next position
	 * @param iorder		not used
	 * @return 0 if found, 1 if not found
	 */
	public final int LOCATE(jVar target, jVar str, jVar pvalidchk, int iorder) {
		char delim = FM;
		DynArray da = target.getDynArray();
		CharArray ca = da!=null?da.getInternal():null;
		int savedOffset = ca != null ? ca.getOffset() : 0;
		int savedLength = ca != null ? ca.length() : 0;
		int start = 1;
		int fpos = 1;
		// ca is dereferenced here without a null check.
		char[] internal = ca.getInternal();
		int offset = ca != null ? ca.getOffset() : 0;
		int ln = ca != null ? ca.length() : 0;
		boolean emptyStr = str.length() == 0;
		if (emptyStr && ln == 0 && start <= 1) {
			pvalidchk.set(1L);
			ca.setBoundaries(savedOffset, savedLength);
			return 0;
		}
		if (ln == 0) {
			pvalidchk.set(1L);
			ca.setBoundaries(savedOffset, savedLength);
			return 1;
		}
		int i = 0;
		if (emptyStr) {
			for (; i < ln; i++) {
				if (internal[i + offset] == delim) {
					if ((i == 0 || internal[i - 1 + offset] == delim) && fpos >= start) {
						pvalidchk.set(fpos);
						ca.setBoundaries(savedOffset, savedLength);
						return 0;
					}
					fpos++;
				}
			}
			if (ln > 0 && internal[ln - 1 + offset] == delim && fpos >= start) {
				pvalidchk.set(fpos);
				ca.setBoundaries(savedOffset, savedLength);
				return 0;
			}
			if (++fpos < start) {
				fpos = start;
			}
			pvalidchk.set(fpos);
			ca.setBoundaries(savedOffset, savedLength);
			return 1;
		}
		char[] strInternal = str.getCharArrayRefX().getInternal();
		int strOffset = str.getCharArrayRefX().getOffset();
		int strLength = str.getCharArrayRefX().length();
		int p1 = 0;
		boolean atEnd = false;
		while (i <= ln) {
			if (i == ln) {
				atEnd = true;
			}
			boolean compare = false;
			if (i == ln || internal[i + offset] >= delim && internal[i + offset] < IM) {
				if (start > 0 && fpos < start) {
					fpos++;
					p1 = i + 1;
					i++;
					continue;
				}
				compare = true;
			}
			if (compare) {
				int from = p1 + offset;
				if (Util.compareTo(strInternal, strOffset, strLength, internal, from, i + offset - from) == 0 && fpos >= start) {
					pvalidchk.set(fpos);
					ca.setBoundaries(savedOffset, savedLength);
					return 0;
				}
				p1 = i + 1;
				char current = '\0';
				if (!atEnd) {
					current = internal[i + offset];
				}
				if (!atEnd && current != delim) {
					while (i < ln - 1 && internal[i + 1 + offset] != delim) {
						i++;
						p1 = i;
					}
				}
				fpos++;
			}
			i++;
		}
		if (fpos < start) {
			fpos = start;
		}
		ca.setBoundaries(savedOffset, savedLength);
		pvalidchk.set(fpos);
		return 1;
	}

	/**
	 * String based implementation of LOCATE.
	 *
	 * @param target		the dynamic array to search
	 * @param f				the field number
	 * @param v 			the value number
	 * @param s 			the subvalue number
	 * @param str			the string to locate
	 * @param start			the position to start searching from
	 * @param order 		the sort order
	 * @param pvalidchk		receives the position found or the insert position
	 * @param iorder 		not used
	 * @return 0 if found, 1 if not found
	 */
	public final int LOCATE_old(jVar target, int f, int v, int s, jVar str, int start, jVar order, jVar pvalidchk, int iorder) {
		CharArray sortCharArray = order.getCharArrayRefX();
		boolean ascending_order = false;
		boolean descending_order = false;
		boolean bRight_just = false;
		int origStart = start;
		if (sortCharArray != null && sortCharArray.length() > 0) {
			ascending_order = sortCharArray.charAt(0) == 'A';
			descending_order = sortCharArray.charAt(0) == 'D';
			bRight_just = sortCharArray.length() > 1 && sortCharArray.charAt(1) == 'R';
		}
		CharArray caSort = null;
		if (f > 0) {
			start = 0;
		}
		char delim;
		if (s > 0 && v > 0 && f > 0) {
			start = s;
			delim = SM;
			caSort = session.jvHelper.get(target, f, v > 0 ? v : NULL_INT, NULL_INT, false).getArray();
		} else if (v > 0 && f > 0) {
			if (start <= 0 && !bRight_just) {
				start = v;
			}
			delim = VM;
			if (f == 1) {
				caSort = session.jvHelper.get(target, f, NULL_INT, NULL_INT, false).getArray();
			}
			if (f > 1) {
				caSort = session.jvHelper.get(target, f, NULL_INT, NULL_INT, false).getArray();
			}
		} else {
			if (start <= 0 && !bRight_just) {
				start = f;
			}
			delim = FM;
		}
		if (caSort == null) {
			caSort = target.getCharArrayRefX();
		}
		int fpos = 1;
		char[] internal = caSort.getInternal();
		int offset = caSort.getOffset();
		int ln = caSort.length();
		if (bRight_just) {
			for (int k = offset; k < ln + offset; k++) {
				if (internal[k] >= delim && internal[k] < IM) {
					fpos++;
				}
			}
		}
		boolean emptyStr = str.length() == 0;
		if (emptyStr && ln == 0 && start <= 1) {
			pvalidchk.set(1L);
			return 0;
		}
		if (ln == 0) {
			if (f <= 0 && origStart > 0) {
				pvalidchk.set(origStart);
			} else if (v <= 0) {
				if (f <= 0) {
					pvalidchk.set(1L);
				} else {
					pvalidchk.set(f);
				}
			} else if (s <= 0) {
				if (f > 0) {
					pvalidchk.set(v);
				} else {
					pvalidchk.set(1L);
				}
			} else if (start <= 0) {
				pvalidchk.set(1L);
			} else {
				long l = target.count(FM) + 1L;
				if (target.length() != 0 && l >= f) {
					pvalidchk.set(start);
				} else {
					pvalidchk.set(origStart < 0 ? 1 : origStart);
				}
			}
			return 1;
		}
		int i = 0;
		if (emptyStr && !ascending_order && !descending_order) {
			for (; i < ln; i++) {
				if (internal[i + offset] == delim) {
					if ((i == 0 || internal[i - 1 + offset] == delim) && fpos >= start) {
						pvalidchk.set(fpos);
						return 0;
					}
					fpos++;
				}
			}
			if (ln > 0 && internal[ln - 1 + offset] == delim && fpos >= start) {
				pvalidchk.set(fpos);
				return 0;
			}
			if (++fpos < start) {
				fpos = start;
			}
			pvalidchk.set(fpos);
			return 1;
		}
		String strValue = str.toString();
		boolean numeric = Util.isNumeric(str.getCharArrayRefX().getInternal(), str.getCharArrayRefX().getOffset(),
				str.getCharArrayRefX().length());
		// The searched value is parsed as a Double lazily, only once a numeric element is met.
		Double strNumber = null;
		int p1 = 0;
		boolean atEnd = false;
		int from = 0;
		int to = 0;
		while (i <= ln) {
			if (i == ln) {
				atEnd = true;
			}
			boolean compare = false;
			if (bRight_just) {
				if (i == ln
						|| internal[ln - 1 - i + offset] >= delim && internal[ln - 1 - i + offset] < IM) {
					compare = true;
				}
			} else if (i == ln || internal[i + offset] >= delim && internal[i + offset] < IM) {
				if (start > 0 && fpos < start) {
					fpos++;
					p1 = i + 1;
					i++;
					continue;
				}
				compare = true;
			}
			if (compare) {
				int cmp = 0;
				boolean numericMatch = false;
				if (bRight_just) {
					int valueStart = 0;
					int valueEnd = -1;
					from = ln - i + offset;
					to = ln - p1 + offset;
					if (f == 0 && v > 1) {
						int k = from;
						int valueNo = 1;
						while (k < to) {
							if (internal[k++] != VM || ++valueNo != v) {
								continue;
							}
							valueStart = k - from;
							while (++k < to && internal[k] != VM) {
							}
							valueEnd = k - from;
							break;
						}
						if (valueEnd == -1) {
							cmp = 1;
						}
					} else {
						valueEnd = -1;
						for (int k = from; k < to; k++) {
							if (internal[k] == FM) {
								valueEnd = k - from;
								break;
							}
						}
					}
					if (valueEnd > 0) {
						int a = from + valueStart;
						int b = from + valueEnd;
						String value = new String(internal, a, b - a);
						try {
							// A NumberFormatException from parsing falls back to the
							// right-justified string compare.
							if (Util.isNumeric(internal, a, b - a) && numeric) {
								Double valueNumber = Double.parseDouble(value);
								if (strNumber == null) {
									strNumber = Double.parseDouble(strValue);
								}
								if (strNumber < valueNumber) {
									cmp = -1;
								} else if (strNumber > valueNumber) {
									cmp = 1;
								} else {
									cmp = 0;
									if (f == 0 && v >= 1) {
										numericMatch = true;
									}
								}
							} else {
								cmp = Util.compareStringsRightJustified_LOCATE(strValue, value);
							}
						} catch (NumberFormatException e) {
							cmp = Util.compareStringsRightJustified_LOCATE(strValue, value);
						}
					}
				}
				if (cmp == 0 && !numericMatch) {
					if (!bRight_just) {
						from = p1 + offset;
						to = i + offset;
					}
					String value = new String(internal, from, to - from);
					try {
						if (!ascending_order && !descending_order) {
							if (bRight_just) {
								cmp = Util.compareStringsRightJustified_LOCATE(strValue, value);
							} else {
								cmp = strValue.compareTo(value);
							}
						} else {
							// Non-numeric operands in ordered mode are forced into the
							// string-compare fallback through the catch.
							if (!Util.isNumeric(internal, from, to - from) || !numeric) {
								throw new NumberFormatException();
							}
							Double valueNumber = Double.parseDouble(value);
							if (strNumber == null) {
								strNumber = Double.parseDouble(strValue);
							}
							if (strNumber < valueNumber) {
								cmp = -1;
							} else if (strNumber > valueNumber) {
								cmp = 1;
							} else {
								cmp = 0;
							}
						}
					} catch (NumberFormatException e) {
						if (bRight_just) {
							cmp = Util.compareStringsRightJustified_LOCATE(strValue, value);
						} else {
							cmp = strValue.compareTo(value);
						}
					}
				}
				if (!bRight_just && ascending_order && cmp < 0) {
					pvalidchk.set(fpos);
					return 1;
				}
				if (bRight_just && ascending_order && cmp > 0) {
					pvalidchk.set(fpos + 1);
					return 1;
				}
				if (!bRight_just && descending_order && cmp > 0) {
					pvalidchk.set(fpos);
					return 1;
				}
				if (bRight_just && descending_order && cmp < 0) {
					pvalidchk.set(fpos + 1);
					return 1;
				}
				if (cmp == 0 && fpos >= start) {
					if (bRight_just && i != ln && (!descending_order || f <= 0 || v <= 0)) {
						// skip the preceding items that are equal to the searched string
						boolean valueMode = f == 0 && v >= 1;
						int prevEnd = ln - 1 - i;
						while (true) {
							i++;
							if (i > ln - 1) {
								break;
							}
							char ch = internal[ln - 1 - i + offset];
							if (i != ln - 1 && ch != delim) {
								continue;
							}
							int a;
							int b;
							if (i == ln - 1) {
								a = ln - 1 - i + offset;
								b = prevEnd + offset;
							} else {
								a = ln - i + offset;
								b = prevEnd + offset;
							}
							prevEnd = ln - 1 - i;
							String item = new String(internal, a, b - a);
							if (!valueMode && item.equals(strValue)) {
								fpos--;
								continue;
							}
							if (!valueMode) {
								break;
							}
							int valueStart = 0;
							int valueEnd = -1;
							valueSearch: {
								if (v != 1) {
									int k = 0;
									int valueNo = 1;
									do {
										if (k >= item.length()) {
											break valueSearch;
										}
									} while (item.charAt(k++) != VM || ++valueNo != v);
									valueStart = k;
									do {
										k++;
									} while (k < item.length() && item.charAt(k) != VM);
									valueEnd = k;
								} else {
									int indexOf = item.indexOf(VM);
									valueEnd = indexOf < 0 ? item.length() : indexOf;
								}
							}
							boolean matched = false;
							if (valueEnd > 0) {
								matched = strValue.regionMatches(0, item, valueStart, valueEnd - valueStart);
								if (matched) {
									fpos--;
								}
							}
							if (!matched) {
								break;
							}
						}
					}
					pvalidchk.set(fpos);
					return 0;
				}
				p1 = i + 1;
				char current = '\0';
				if (bRight_just && !atEnd) {
					current = internal[ln - 1 - i + offset];
				} else if (!atEnd) {
					current = internal[i + offset];
				}
				if (!atEnd && current != delim && f > 0) {
					while (i < ln - 1) {
						if (!bRight_just) {
							i++;
							if (internal[i + offset] != delim) {
								continue;
							}
						}
						if (!bRight_just || internal[ln - 1 - ++i + offset] == delim) {
							break;
						}
					}
					p1 = i + 1;
					i--;
				}
				if (bRight_just) {
					if (--fpos == 0) {
						pvalidchk.set(1L);
						return 1;
					}
				} else {
					fpos++;
				}
			}
			i++;
		}
		if (fpos < start) {
			fpos = start;
		}
		pvalidchk.set(fpos);
		return 1;
	}

	/**
	 * Builds a dynamic array from the elements of a matrix.
	 *
	 * @param target 	the variable receiving the dynamic array
	 * @param matrixVar	the source matrix
	 * @param index1	the first element to use
	 * @param index2	the last element to use
	 * @param sdel		the delimiter or null for a field mark
	 */
	public final void MATBUILD(jVar target, jVar matrixVar, jVar index1, jVar index2, jVar sdel) {
		if (matrixVar == null || target == null) {
			target = jVarFactory.get();
			return;
		}
		if (matrixVar.aSize() == 0){
			target = jVarFactory.get();
			return;
		}

		int minPos = 1;    // use 1-based indexing to simplify vector access
        char fldDelim = FM;
        if (sdel != null && sdel.length() > 0){
        	fldDelim=sdel.toString().charAt(0);
        }

		int dim [] = matrixVar.getImpl().getArrayDimension(); 
		int rank = dim.length; // rank
		int area = 1;
		int [] pitch = new int[rank];
		// pitch[i] is the stride of dimension i. For dims {3,4}, pitch = {4,1} and area = 12, so
		// flat position 6 gives indices ((5/4)%3+1, (5/1)%4+1) = (2,2).
		for (int i = rank-1; i >=0 ; i--){
			pitch[i] = area;
			area = area * dim[i];
		}
		pitch[rank - 1] = 1;
		int [] imax = new int[rank];

		// The start is clamped to 1..area. An end that is absent or negative means area, and it is
		// clamped to area as well.
		if(index1!=null && !index1.isNull() ) {
			minPos = (int) index1.toLong();
			if(minPos < 1){
				minPos = 1;
			} else if (minPos > area){
				minPos = area;
			}
		}
		int maxPos; 
		if(index2!=null && !index2.isNull() && index2.toLong()>=0 ) {
			maxPos = (int) index2.toLong();
		} else {
			maxPos = area;
		}
		if(maxPos < minPos){
			return ;
		}
		if(maxPos > area){
			maxPos = area;
		}
		// The first pass only sizes the output. locpos ends at the length through the last
		// non-null element and is used to preallocate.
		int msize = 0;
		int locpos=0;
		for (int ii = minPos; ii <= maxPos; ii++){
			// imax vector will be index of corresponding to ii-th SV
			for (int i = 0; i < rank;  i++){
				imax[i] = ((ii-1) / pitch[i]) % dim[i] + 1;
			}
			jVar matrixVarItem = matrixVar.aGet(imax,false);
			if( ii>minPos){
				msize++;
			}
			if( matrixVarItem!=null){
				msize += matrixVarItem.length();
				locpos=msize;
			} 
		}
        CharArray tmpOut  = CharArray.getArray();  // will contain value of string
        tmpOut.presetCapacity(locpos);
        int actendpos=0;
		int okstr=0;
		// element 0 holds the data beyond the matrix size
		jVar tailItem = matrixVar.aGet(new int[1], false);
		if (tailItem != null && !tailItem.isNull() && tailItem.isAssigned() && tailItem.length() > 0) {
			okstr = 1;
		}
        for (int ii=minPos; ii<=maxPos; ii++) {
        	try{  
				// imax vector will be index of corresponding to ii-th SV
				for (int i = 0; i < rank;  i++){
					imax[i] = ((ii-1) / pitch[i]) % dim[i] + 1;
				}
				jVar matrixVarItem = matrixVar.aGet(imax,false);
	            if(ii>minPos)
	                tmpOut.write(fldDelim); 
	            // Empty items are not written. actendpos marks the end of the last written item,
	            // so trailing delimiters are dropped. For example, {"A","","" } gives "A".
	            if(matrixVarItem!=null && (matrixVarItem.length()>0 || (okstr==1))) {
	            	tmpOut.write(matrixVarItem.getCharArrayRefX());
	            	actendpos=tmpOut.length();
	            } 
        	}catch ( Exception e ){
        		// Any exception stops the build; the text gathered so far is kept.
        		break;
        	}
        }
        
        if(actendpos==tmpOut.length()){
        	target.setRef(tmpOut);
        }else{
        	target.setRef(tmpOut.subSequence(0, actendpos,false));
        }
        if(okstr==1){
            CharArray tmpOutTROPTIMISER  = CharArray.getArray();
            tmpOutTROPTIMISER.write(fldDelim);
            tmpOutTROPTIMISER.write(tailItem.getCharArrayRefX());
            target.append(tmpOutTROPTIMISER.toString());
        }
	}

	/**
	 * Parse a source variable into a target matrix.
	 *
	 * The source variable is parsed using the specified or default system
	 * delimiter into a matrix starting at element startpos and finishing at or
	 * before element endpos
	 *
	 * @param target 	the target matrix
	 * @param startvar 	the startvar position
	 * @param endvar   	the endvar position
	 * @param source   	the source variable
	 * @param sdel     	the system delimiter or null
	 * @param actendpos	receives the number of elements assigned
	 */

	public final void MATPARSE(jVar target, jVar startvar, jVar endvar, jVar source, 
		  jVar sdel, jVar actendpos)
	{
        if (actendpos!=null) {
            actendpos.set(0L);
        }   
	    if(source == null) {
	    	return;
	    }
	    
	    int startpos = 1; // one -based
	    int nbelem = 0;
	    char fldDelim = FM;
        if (startvar!=null && !startvar.isNull()) {
          startpos = (int)startvar.toLong();
          // A start below 1 is raised to 1. An end that is absent or negative means the matrix
          // area, is capped at area, and an end below start does nothing.
          if(startpos<1){
        	  startpos=1;
          }
        }       
	    int multiCharDelim=0;
        if (sdel!=null) {
          if(sdel.length()>0){
        	  fldDelim = sdel.getFirstChar();
          }else multiCharDelim = 1;
        }
        CharArray array = source.getCharArrayRefX();
        int cur_pos=0;
        int i = 0;
        int length = source.length();
		int tmppos=startpos;
		int tooson=0;

	    int[] dim = target.getImpl().getArrayDimension();
	    if (dim == null) {
	    	logger.error("MATPARSE on un-DIMmed variable");
	        return;
	    }
	    
	    int rank = dim.length; // rank
	    int area = 1;
	    int[] pitch = new int[rank];
	    for (int f = rank - 1; f >= 0; f--) {
	        pitch[f] = area;
	        area = area * dim[f];
	    }
	    int endpos;
	    if (endvar!=null && !endvar.isNull() && (endvar.toLong()>=0)) {
	    	endpos = (int)endvar.toLong();
	    }
	    else endpos = area;
	    
        if(endpos<startpos) return;
        if(endpos>area) endpos=area;
        
        pitch[rank - 1] = 1;
        int[] imax = new int[rank];
        // always clear the first item in the array
        jVar matrixVarItem = target.aGet(new int[1],false);
        if(matrixVarItem!=null && matrixVarItem.length()>0){
        	matrixVarItem.setNoTrack(""); // optimize : only reset when not empty
	    }
        for(; i<length; i++){
            if (array.charAt(i)==fldDelim || multiCharDelim!=0){
                for (int f=0; f<rank;  f++) { 
					imax[f] = ((tmppos-1) / pitch[f]) % dim[f] + 1;
                }
                if(multiCharDelim!=0)
                {
                    matrixVarItem=target.aGet(imax,true);
                    if(matrixVarItem!=null)
                        matrixVarItem.set(array.charAt(i));
                }
                else if (cur_pos==i){
					matrixVarItem = target.aGet(imax, false);
					if (matrixVarItem!=null)
						matrixVarItem.set("");
                }else{
                    CharArray array2 = array.subSequence(cur_pos, i,false);
                    // Elements are created only when they will hold non-empty text, to avoid
                    // allocating empty cells.
                    matrixVarItem = target.aGet(imax, (array2.length()>0));
                    if(matrixVarItem!=null)
                        matrixVarItem.setRef(array2);
                }
                nbelem++;
                
                cur_pos=i+1;
				// Once endpos is filled, everything after the delimiter goes unsplit into element
				// 0.
				if(++tmppos > endpos) {
					tooson=1;
					// the rest of the string goes to element 0
                    CharArray arrStr3 = array.subSequence(cur_pos, array.length(),false);
                    matrixVarItem = target.aGet(new int[1], (arrStr3.length()>0));
                    if(matrixVarItem!=null) {
                            matrixVarItem.setRef(arrStr3);
                    }
	                break;
				}
	    	}
	    }
	   
	    // The text after the last delimiter forms one more element.
	    if(cur_pos<i){
            CharArray arrStr3 = array.subSequence(cur_pos, i,false);
            for (int f=0; f<rank;  f++)
                    imax[f] = ((tmppos-1) / pitch[f]) % dim[f] + 1;      
            matrixVarItem = target.aGet(imax, (arrStr3.length()>0));
            if(matrixVarItem!=null) {
                    matrixVarItem.setRef(arrStr3);
            }        
            nbelem++;
			if(++tmppos > endpos) {
				tooson=1;
			}
	    }
	    if(tooson==0){
	    	// clear the remaining elements
	    	for (; tmppos <= endpos; tmppos++) {
	            for (int f=0; f<rank;  f++)
	                    imax[f] = ((tmppos-1) / pitch[f]) % dim[f] + 1;      
	            matrixVarItem = target.aGet(imax, false);
	            if(matrixVarItem!=null)
	            	matrixVarItem.set("");
	    	}
		}

 		session.setInMat(nbelem);
		if(actendpos!=null) {
		  actendpos.set(nbelem);
		}
	}

/**
 * Tests and sets the status of a record lock.
 *
 * @param file             an opened table descriptor
 * @param record        record id
 * @param state            the lock state
 */

	public final int RECORDLOCKU(jVar file, jVar record, int state) {
	   return db.RECORDLOCKU(file, record, state);	  
	}

	public final int TRANSTART(jVar var, jVar var1, jVar var2, int lock) {
		// Inside a super transaction, the nested start, end and abort are no-ops that return 0.
		if (!session.getSuperTransaction()) {
			return db.TRANSTART(var, var1, var2, lock);
		}
		return 0;
	}

	public final int TRANSEND(jVar var, int lock) {
		if (!session.getSuperTransaction()) {
			return db.TRANSEND(var, lock);
		}
		return 0;
	}

	public final int TRANSABORT(jVar var, int lock) {
		if (!session.getSuperTransaction()) {
			return db.TRANSABORT(var, lock);
		}
		return 0;
	}

	/**
	 * Reads a record into a matrix.
	 */
	public final int MATREAD(jVar mat, jVar file, jVar id, jVar setting, int lock) {
		jVar record = session.VarCache.get();
		int status = db.READ(record, file, id, setting);
		int maxSize = mat.aSize() - 1;
		if (status != 0 && status != 2) {
			session.setInMat(maxSize);
			if (setting.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE, lock);
			} else {
				status = session.getCodeBlockClause(FLAG_ON_ERROR, lock);
			}
		} else {
			int dCount = record.dCount(AM);
			// A record with more attributes than the matrix has elements reports a count of 0; the
			// surplus still goes to element 0 through MATPARSE.
			if (dCount > maxSize) {
				dCount = 0;
			}
			if (!setting.isNull()) {
				setting.set(dCount);
			}
			MATPARSE(mat, null, null, record, AMdelim, null);
			session.setInMat(dCount);
		}
		return status;
	}

	/**
	 * Reads a record into a matrix for update.
	 */
	public final int MATREADU(jVar mat, jVar file, jVar id, jVar setting, int lock) {
		jVar record = session.VarCache.get();
		int status = db.READU(record, file, id, setting, lock);
		int maxSize = mat.aSize() - 1;
		if (status != 0 && status != 2) {
			if (setting.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE, lock);
			} else {
				status = session.getCodeBlockClause(FLAG_ON_ERROR, lock);
			}
		} else {
			int dCount = record.dCount(AM);
			if (dCount > maxSize) {
				dCount = 0;
			}
			if (!setting.isNull()) {
				setting.set(dCount);
			}
			MATPARSE(mat, null, null, record, AMdelim, null);
			session.setInMat(dCount);
		}
		return status;
	}

	/**
	 * Writes a matrix as a record.
	 */
	public final int MATWRITE(jVar mat, jVar file, jVar id, jVar setting, int lock) {
		jVar record = session.VarCache.get();
		MATBUILD(record, mat, null, null, null);
		int status = db.WRITE(record, file, id, setting, lock);
		if (status != 0 && status != 2) {
			if (setting.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE, lock);
			} else {
				status = session.getCodeBlockClause(FLAG_ON_ERROR, lock);
			}
		}
		return status;
	}

	/**
	 * Writes a matrix as a record, keeping the lock.
	 */
	public final int MATWRITEU(jVar mat, jVar file, jVar id, jVar setting, int lock) {
		jVar record = session.VarCache.get();
		MATBUILD(record, mat, null, null, null);
		int status = db.WRITEU(record, file, id, setting, lock);
		if (status != 0 && status != 2) {
			if (setting.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE, lock);
			} else {
				status = session.getCodeBlockClause(FLAG_ON_ERROR, lock);
			}
		}
		return status;
	}
	
	  /**
	   * After sleeping, the session clock, when set, is moved forward by the same amount so the
	   * session time stays consistent. An interrupt is ignored and the thread's interrupt flag is
	   * not restored.
	   */
	  public final void MSLEEP(long mils){
	    	try {
				Thread.sleep(mils);
			} catch (InterruptedException e) {
				// mute
			}
			Calendar cal=session.getNow();
			if(	cal	!=		null){
				cal.setTimeInMillis(cal.getTimeInMillis()+mils );
			}
			
		}

	public final void PAGE(jVar page, jVar device) {
		io.PAGE(page, device);
	}

/**
 * Sends data to the given print channel.
 *
 * @param channel 	the print channel
 * @param ref_to_dtaToPrint the data to print
 * @param prn_cr	indicates if a new line should be written
 */

	public final void PRINT(int channel, jVar ref_to_dtaToPrint, boolean prn_cr) {

	    // if is appserver mode and is comoOn is false, skip writing to the console
		if( channel <= 0 
				&& 
			!io.getDeviceEnable() 
				&&
			session.isAppserverMode() && 
			!session.isComoOn() && 
			!session.captureBackgroundOutput() ) {

				return;							
		}

		io.PRINT(channel, ref_to_dtaToPrint, prn_cr);
	}

	public final void PRINTERR(jVar mode, jVar device, boolean isHorizontal){
		
	}

/**
 * Turns printing to a printer on and off.
 *
 * @param on  printer on or off
 */

	public final void PRINTER(boolean on) {
		io.PRINTER(on);
	}

	public final void PRINTER_CLOSE() {
		io.PRINTER_CLOSE();
	}

	public final void PRINTER_CLOSE(jVar mode) {
		io.PRINTER_CLOSE(mode);
	}

	public final void PRINTER_RESET() {
		io.PRINTER_RESET();
	}

	public final void CLEARINPUT()
	{
		io.CLEARINPUT();
	}
	
/**
 * Reads input from the user.
 *
 * @return 				the status returned by the io layer
 */

	public final int INPUT(jVar var, int nchar, String options, boolean displayPrompt,
			String prompt, int printan, int timeat) {
		return io.INPUT(var, nchar, options, displayPrompt, prompt, printan);
	}

	public final void INPUTCLEAR() {
		io.INPUTCLEAR();
	}

/**
 * Sets the string to be used for the next INPUT statement prompt.
 *
 * @param prompt the prompt string
 */

	public final void PROMPT(String prompt) {
		io.PROMPT(prompt);
	}

/**
 * Sets the character that, given alone to INPUT, is read as an empty value.
 */

	public final void INPUTNULL(String nullChar) {
		io.INPUTNULL(nullChar);
	}

/**
 * Deletes all the records of a file.
 */

	public final int CLEARFILE(jVar file, jVar dict, int state) {
		return db.CLEARFILE(file, dict, state);
	}

/**
 * Deletes a saved select list.
 *
 * @param listvar 		the name of the list, empty for the default select list
 * @param filevar
 */

	public final void DELETELIST(jVar listvar, jVar filevar) {
		// For the default list, listvar is cleared only when list 0 exists.
		if (listvar.length() == 0) {
			jVar var0=session.getSelectList(0);
			if (var0 != null) {
				var0.CLEAR();
				listvar.CLEAR();
			}
		}
		else {
			db.DELETELIST(listvar, filevar);
		    listvar.CLEAR();
	     }
	}

/**
 * Clears a select list.
 *
 * @param listVar	the list to clear, null or empty for the default select list
 */

	public final void CLEARSELECT(jVar listVar) {
		int listNo = -1;
		// No usable list variable means the default list. A numeric name above 0 also clears that
		// numbered session list before the database delete.
		if (listVar == null || listVar.isNull() || ((listVar.length() == 0) && (listVar.getSelectList() == null))) {
			session.clearDefaultSelectList();
		} else {
			if ((listVar != null) && (listVar.getSelectList() != null))
				listVar.CLEAR();
			else {
				if(listVar.IsNumeric()) listNo = (int)listVar.toLong();
				if (listNo > 0) {
					session.clearNumberedSelectList(listNo);
				}
				db.DELETELIST(listVar, null);
			}
		}

	}

/**
 * Closes the file descriptor.
 *
 * @param file 	a variable containing the file descriptor to close
 */

	public final int CLOSE(jVar file) {
		return db.CLOSE(file);
	}

/**
 * Closes several file descriptors.
 *
 * @param files 				a list of the file descriptors to close
 */

	public final int CLOSE(jVar[] files) {
		return db.CLOSE(files);
	}

/**
 * Closes a sequential file that was opened using the OPENSEQ statement.
 *
 * @param file is a variable containing the file descriptor to close
 */

	public final int CLOSESEQ(jVar file) {
		return db.CLOSESEQ(file);
	}

/**
 * Retrieves a specified record from a file.
 *
 * @param target 		target item
 * @param file 				variable opened with OPEN statement
 * @param id 		record id
 * @param dict 			status variable
 * @param lock 					
 * @return 		the code block clause to run
 */

	public final int READ(jVar target, jVar file, jVar id, jVar dict, int lock) {
		int status = db.READ(target, file, id, dict, lock);
		if(status!=0) {
			if(dict!=null && dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
			} else {
				if (status == 1) {  // file does not contain selected id
					if(file.get_data()!=null){
						status = session.getCodeBlockClause(FLAG_ELSE,lock);
					} else status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
				} else status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
			}
		}
		return status;
	}
	
	/**
	 * Retrieves a specified XML record from a file. 
	 * 
	 * @param target 		target jVar item
	 * @param file 		 	variable opened with OPEN statement
	 * @param id 		 	record id
	 * @param status		Status variable indicating if unrecoverable error present
	 * @param lock			read lock mode
	 * 
	 * @return 	the code block clause to run
	 */
	public int READXML(jVar target, jVar file, jVar id, jVar status, int lock) {
		int result = db.READXML(target, file, id, status);
		
		if(result!=0) {
			if(status!=null && status.toInt() == 128) {
				result = session.getCodeBlockClause(FLAG_ELSE,lock);
			} else {
				if (result == 1) {  // file does not contain selected id
					if(file.get_data()!=null) {
						result = session.getCodeBlockClause(FLAG_ELSE,lock);
						
					}
					else
						result = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
				}
				else
					result = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
			}
		}
		return result;
	}

/**
 * Retrieves a specified record from a file with a shared lock.
 */

	public final int READL(jVar target, jVar file, jVar id, jVar dict, int lock) {
		int status = db.READL(target, file, id, dict);
		if(status!=0) {
			if(dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
			} else {
				if (status == 1) {  // file does not contain selected id
					if(file.get_data()!=null) {
						status = session.getCodeBlockClause(FLAG_ELSE,lock);
						
					}
					else
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
				}
				else
					status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
			}
}
		return status;
	}

/**
 * Retrieves a specified record from a file for updating.
 *
 * See READ.
 */

	public final int READU(jVar target, jVar file, jVar id, jVar dict, int lock) {
		int status = db.READU(target, file, id, dict, lock);
		if(status!=0 && status !=2) {
			if(dict.toInt() == 128) {
			    status = session.getCodeBlockClause(FLAG_ELSE, lock);

			} else {
				if(status ==1 && file.get_data()!=null){
					status = session.getCodeBlockClause(FLAG_ELSE, lock);
				}else{
					 status = session.getCodeBlockClause(FLAG_ON_ERROR, lock);
				}
			}
		}
		return status;
	}

/**
 * Retrieves the value of a specified field from a specified record.
 *
 * @param target is a field that will be assigned the field value
 * @param file is a variable containing the file descriptor
 * @param id is the name of the item from which the value is read
 * @param fieldNo is the field number to read
 * @param dict
 * @return
 */

	public final int READV(jVar target, jVar file, jVar id, jVar fieldNo, jVar dict, int lock) {
		int status = 0;
		// A field number above 0 reads that field. Field 0 or empty reads only to check existence
		// and returns the id. Any other value fails with status 1.
		if (fieldNo.IsNumeric() && (fieldNo).toInt() > 0) {
			status = db.READV(target, file, id, fieldNo, dict);
		} else if ((fieldNo.IsNumeric() && (fieldNo).toInt() == 0) || fieldNo.length() == 0){
			status = db.READV(target, file, id, fieldNo, dict);
			if(status == 0) target.set(id.toString());
		} else {
			status = 1;
		}
		if(status!=0 ) {
			if(dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
		} else {
			if (status == 1 && file.get_data()!=null) {  // file does not contain selected id
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
					} else
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
				}
}
		return status;
	}

/**
 * Retrieves the value of a specified field from a specified record for updating.
 *
 * See READV.
 */

	public final int READVU(jVar target, jVar file, jVar id, jVar fieldNo, jVar dict, int lock) {
		int status = 0;
		if (((fieldNo.IsNumeric() && (fieldNo).toInt() >= 0) || fieldNo.length() == 0)) {
			status = db.READVU(target, file, id, fieldNo, dict, lock);
			if (status == 0 && (fieldNo.length() == 0 || fieldNo.toInt() == 0)) target.set(id.toString());
		}
		if(status!=0 && status !=2) {
			if(dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
		} else {
			if (status == 1 && file.get_data()!= null) {  // file does not contain selected id
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
					} else
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
				}
}
		return status;
	}

	/**
	 * Copies the contents of a matrix, or assigns a single value to every element of a matrix.
	 *
	 * @param mat		the matrix to copy into
	 * @param toMat 	the matrix or value to copy from
	 */

	public final void MAT(jVar mat, jVar toMat) {
		int matLen = mat.aSize();
		int toMatLen = toMat.aSize();
		if (matLen <= 0) return ; // target is null nothing to do

		if (toMatLen > 0) {
			jVar[] mA = mat.getArrayRef();
			if (mA == null) return;

			if (mA[0] != null) {
				mA[0].reset(); // reset memory
			}

			jVar[] fA = toMat.getArrayRef();
			if (fA == null) return;

			// Only the overlapping elements are copied. Index 0 is skipped because it holds
			// overflow data.
			int sizex = matLen;
			if(sizex > toMatLen)
				sizex = toMatLen;

			for (int i = 1; i < sizex; i++) {
				if (mA[i] != null) {
					// checks if the target array is has the same dimension as the source
					if (fA[i] == null) {
						// if it is null nothing to copy
						mA[i] = null;
					} else if (mA[i].aSize() > 0 && fA[i].aSize() > 0){// recursive
						MAT(mA[i], fA[i]);
					} else if (mA[i].aSize() > 0){// target an array while of source is not
						logger.error("*****ERROR DIM Variable '" + mA[i].getName() + "' has an array at position : '" + i + "' of size '" + (mA[i].aSize() -1)  +"' elements *****");
						mA[i] = jVarFactory.get(fA[i]);
					} else if (fA[i].aSize() > 0){// source an array while target is not
						logger.error("*****ERROR DIM Variable '" + fA[i].getName() + "' has an array at position : '" + i + "' of size '" + (fA[i].aSize() -1) + "' elements *****");
						mA[i].set(fA[i].toString());
					} else {
						mA[i].set(fA[i]);
					}
				} else {
					if (fA[i] == null) {
						// if it is null nothing to copy
						mA[i] = null;
					} else {
						mA[i] = jVarFactory.get(fA[i]);
					}
				}
			}
		} else {
			jVar[] mA = mat.getArrayRef();
			if (mA == null) return;

			if (mA[0] != null) {
				mA[0].reset(); // reset memory
			}

			// When element 1 is itself a matrix, the value is assigned into each sub-matrix
			// recursively.
			if (mA[1] != null && mA[1].aSize() != 0) {
				// multi dimensional matrix
				boolean create = toMat.length() > 0;
				int subSize = -1;
				for (int i = 1; i <= mat.aSize(); i++) {
					jVar item = mat.aGet(new int[] { i }, create);
					if (item != null && subSize < 0 && mat.getImpl().getArrayDimension() != null
							&& mat.getImpl().getArrayDimension().length > 1) {
						subSize = item.aSize();
					}
					if (item != null) {
						if (subSize > 0) {
							MAT(item, toMat);
						} else {
							item.set(toMat);
						}
					}
				}
			} else {
				boolean assign = toMat.length() > 0;
				for (int i = 1; i < matLen; i++) {
					if (mA[i] != null) {
						mA[i].set(toMat);
					} else if (assign) {
						mA[i] = jVarFactory.get(toMat);
					} else if (mat.IsCommon()) {
						mA[i] = jVarFactory.get();
					}
				}
			}
		}
	}

	/**
	 * Copies a string into every element of a matrix.
	 * @param mat			the matrix copy into
	 * @param str		the string
	 */
	public final void MAT( jVar mat, String str )
	{
		int matLen = mat.aSize();
		if (matLen <= 0) return ;
		jVar[] mA = mat.getArrayRef();
		if (mA == null) return;

		if (mA[0] != null) {
			mA[0].reset(); // reset memory
		}

		if (mA[1] != null && mA[1].aSize() != 0) {
			// multi dimensional matrix
			boolean create = str.length() > 0;
			int subSize = -1;
			for (int i = 1; i <= mat.aSize(); i++) {
				jVar item = mat.aGet(new int[] { i }, create);
				if (item != null && subSize < 0 && mat.getImpl().getArrayDimension() != null
						&& mat.getImpl().getArrayDimension().length > 1) {
					subSize = item.aSize();
				}
				if (item != null) {
					if (subSize > 0) {
						MAT(item, str);
					} else {
						item.set(str);
					}
				}
			}
		} else {
			for (int i = 1; i < matLen; i++) {
				if (mA[i] != null) {
					mA[i].set(str);
				} else {
					if (mat.IsCommon())
						mA[i] = jVarFactory.get();
					else
						mA[i] = jVarFactory.get(str);
				}
			}
		}
	}

	/**
	 * Releases record locks.
	 */
	public final int RELEASE(jVar file, jVar list, int lock) {
		return db.RELEASE(file, list, lock);
	}

	/**
	 * Takes the execution lock n for this session. It is held by the lock manager as the record lock
	 * &LOCK&*n, so other sessions (in the lock modes, of other JVMs too) are refused it until UNLOCK.
	 * Without an ELSE clause it waits for the lock.
	 */
	public final int LOCK(jVar n, int lock) {
		db.getConductor().getConnection(); // the lock manager comes with the first connection
		boolean taken = db.getConductor().getDta().lock(EXECUTION_LOCK + n.toInt(), String.valueOf(session.getSessionID()), (lock & FLAG_ELSE) == 0);
		return taken ? 0 : session.getCodeBlockClause(FLAG_ELSE, lock);
	}

	/**
	 * Releases the execution lock n, or all execution locks of this session when n is null.
	 */
	public final void UNLOCK(jVar n) {
		db.getConductor().getDta().release(EXECUTION_LOCK + (n == null ? "%" : String.valueOf(n.toInt())), String.valueOf(session.getSessionID()), false);
	}

	private static final String EXECUTION_LOCK = "&LOCK&*";

/**
 * Locks a file.
 *
 * @param file 		an opened table descriptor
 * @param lock
 */

	public final int FILELOCK(jVar file, int lock) {
		return db.FILELOCK(file, lock);
	}

/**
 * Releases a file lock.
 *
 * @param file 		an opened table descriptor
 * @param lock
 */

	public final int FILEUNLOCK(jVar file, int lock) {
		return db.FILEUNLOCK(file, lock);
	}

/**
 * Opens a file or the dictionary of a file.
 *
 * @param filename 		the dictionary qualifier
 * @param file 		the name of the file to be opened
 * @param file_item		receives the file descriptor
 * @param status
 * @param lock
 * @return 0 on success
 */
	public final int OPEN(jVar filename, jVar file, jVar file_item, jVar status, int lock){
		
		// Unit tests get an in-memory table descriptor with no database access.
		if (session.isUnitTest()){
			jTable jTable_F = new jTable(session, null);
			jTable_F.setJbaseFileName(file.toString());
			file_item.setFileDescriptor(new tUnitTestTable(jTable_F), file.toString(), file.toString());
			return 0;
		}
		String slast = file.toString();
		// "DICT name" is split into a DICT qualifier and the file name after the five-character
		// prefix.
		if(slast.startsWith(DICT_SPACE)){
			filename = session.VarCache.get(DICT);
			file = session.VarCache.get(slast.substring(5));
		}
		return db.OPEN(filename,file,file_item,status);
	}

/**
 * Builds a select list from a file, a directory or a dynamic array.
 *
 * @param target  		the file descriptor or dynamic array
 * @param backup  		the list variable receiving the select list
 * @param dict
 * @param lock
 * @return 		0 on success
 */

	public final int SELECT(final jVar target, final jVar backup, final jVar dict, final int lock ) {
	    
	    if (session.isRunWithoutDatabase()) {
			return 0;
		}
		
		// Rejects a target that is unassigned, has no list and holds no data. Under TUT this check
		// is skipped.
		if((!target.isAssigned())&&target.getSelectList()==null && (!target.containsData()) && !session.isRunningTut()){
			throw new DatabaseRuntimeException( BasicErrors.ERROR_DATABASE_NOT_FILE_VAR,
					new Object[]{new IOException("Variable is not an opened file descriptor")});
		}
		// When the file is a directory the select list holds the files of the directory
		if (target.getFileDescriptor() == null) {// case Select ('HELLO':@FM:'WORLD')
			int lst_lgt = target.dCount(FM);
			jSelectList jsl  = new jSelectList();
			for (int i = 1; i <= lst_lgt; i++) {
				String str = session.jvHelper.get(target,i,false).toString();
				jsl.put(str);
			}
			if(!backup.isNull()){
				jsl.doNotEmbbed();
				backup.setSelectList(jsl,false) ;
			}else
				target.setSelectList(jsl,false) ;
			return 0;
		}
		// A directory behind a disk file is listed by its file names. SSELECT sorts the names,
		// SELECT does not.
		if (target.getFileDescriptor().IsDiskFile() && !target.getFileDescriptor().isHold()) {
			String s = target.getFileDescriptor().getJbaseFileName();
			File f = new File(s);
			if (f.isDirectory()) {
				String[] arrStrFiles = f.list();
				// transform array  to jSelectList
				jSelectList jsl = new jSelectList();
				for (String s1 : arrStrFiles) {
					jsl.put(s1);
				}
				jsl.doNotEmbbed();
				if (!backup.isNull()){
					backup.setSelectList(jsl, false);
				}else{
					target.setSelectList(jsl, false);
				}
				return 0;
			}
		}
		int status = db.SELECT(target, backup, dict, lock );		
		if (backup!= null && backup.getSelectList() != null){
			backup.getSelectList().doNotEmbbed();
		}else if(target!=null && target.getSelectList()!=null){
			target.getSelectList().doNotEmbbed();
		}
		return status;
		}
	
/**
 * Assigns the default select list (list 0) to a list variable.
 *
 * @param listVar 		the variable receiving the select list
 * @param sListType
 * @param listNo
 * @return              0
 */

	public final int SELECTE(jVar listVar, jVar sListType, int listNo) {
		jVar var0 = session.getSelectList(0);
		int ln = -1;
		if (listVar.IsNumeric()) ln = (int)listVar.toLong();
		if (ln > 0)
		session.setSelectList(ln, var0,true);
	    // var0 is dereferenced without a null check, so default list 0 must exist.
	    listVar.setSelectList(var0.getSelectList(),true);
		return 0;
	}

/**
 * The semantics of SSELECT are the same as SELECT, the list is sorted.
 *
 * @param fileVar 		the file descriptor or dynamic array
 * @param listVar        the list variable receiving the select list
 * @param lock
 * @return 				0 on success
 */

	public final int SSELECT(final jVar fileVar, final jVar listVar, final int lock) {
		
		if (fileVar.getFileDescriptor() == null) {  //  ssel 'HELLO':FM:'WORLD'
			listVar.set(fileVar);
			return 0;
		}
		
		if (fileVar.getFileDescriptor().IsDiskFile()) {
			String s = fileVar.getFileDescriptor().getJbaseFileName();
			File f = new File(s);
			if (f.isDirectory()) {
				String[] arrStrFiles = f.list();
				Arrays.sort(arrStrFiles);
				jSelectList jsl = new jSelectList();
				for (String s1 : arrStrFiles) {
					jsl.put(s1);
				}
				jsl.doNotEmbbed();
				if (!listVar.isNull()){
					listVar.setSelectList(jsl, false);
				}else{
					fileVar.setSelectList(jsl, false);
				}
				return 0;
			}
		}
		return db.SSELECT(fileVar, listVar, lock);
	}

/**
 * Saves a select list.
 *
 * @param listname        the name to save the select list as, empty for the default select list
 * @param list            the list to save
 * @param sListType
 * @return              0 on success
 */

	public final int WRITELIST(jVar listname, jVar list, jVar sListType, int lock) {
		if (listname.length() == 0) {
			jVar var0 = session.getSelectList(0);
			if (var0 != null)
				var0.CLEAR();
			// Plain field data is converted to a select list before it is stored as default list
			// 0.
			if (list.getSelectList() == null && list.containsData()) {

				jSelectList jsl = new jSelectList();
				for (int i = 1; i <= list.dCount(ConstantsBasic.FM); i++) {
					String str = session.jvHelper.EXTRACT(list, Integer.valueOf(i)).toString();
					jsl.put(str);
				}
				list.setSelectList(jsl, true);
			}
			session.setSelectList(0, list,true);
			return 0;
		}

		return db.WRITELIST(listname, list, sListType);
	}

/**
 * Writes a record to a file, replacing it if it already exists.
 *
 * @return              the code block clause to run
 */
	public final int WRITE(jVar fileVar, jVar target, jVar id, jVar dict, int lock) {
		int status = 0;
		// An empty id is not written. It is logged with the BASIC call stack and treated as status
		// 1.
		if(id.length() == 0) {
			DefaultLogger.error("Attempt to write a record with null ID. at "+session.getBasicCallStack().toString().replace("\n", ""));
			status = 1;
		}
		else {
			status = db.WRITE(fileVar, target, id, dict, lock);
		}
		if(status!=0&&status!=2) {
			if(dict!=null && dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
		} else {
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
   }
		}
		return status;
	}
	
	/**
	 * Writes a record in XML format to a file, replacing it if it already exists.
	 *
	 * @return the code block clause to run
	 */

  public final int WRITEXML(jVar fileVar, jVar target, jVar id, jVar stmt, int lock) {
		int status = 0;
		if(id.length() == 0) {
			DefaultLogger.error("Attempt to write a record with null ID. at "+session.getBasicCallStack().toString().replace("\n", ""));
			status = 1;
		}
		else {
			status = db.WRITEXML(fileVar, target, id, stmt, lock);
		}
		if(	status!=0&&status!=2	) {
			if(	stmt!=null		&&	stmt.toInt()	==	128	)	{
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
			} else {
				status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
			}
		}
		return status;
	}

/**
 * Writes a record to a file, keeping the lock.
 */

	public final int WRITEU(jVar file, jVar data, jVar id, jVar dict, int lock) {
		int status = db.WRITEU(file, data, id, dict, lock);
		if(status!=0&&status!=2) {
			if(dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
		} else {
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
   }
		}
		return status;
	}

/**
 * Writes data to a field of a record.
 */

	public final int WRITEV(jVar file, jVar target, jVar id, jVar fieldNo, jVar dict, int lock) {
		int status = db.WRITEV(file, target, id, fieldNo, dict, lock);
		if(status!=0&&status!=2) {
			if(dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
		} else {
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
   }
		}
		return status;
	}

/**
 * Writes data to a field of a record, keeping the lock.
 */

	public final int WRITEVU(jVar file, jVar target, jVar id, jVar fieldNo, jVar dict, int lock) {
		int status = db.WRITEVU(file, target, id, fieldNo, dict, lock);
		if(status!=0&&status!=2) {
			if(dict.toInt() == 128) {
				status = session.getCodeBlockClause(FLAG_ELSE,lock);
		} else {
						status = session.getCodeBlockClause(FLAG_ON_ERROR,lock);
   }
		}
		return status;
	}

/**
 * Inserts a value before a specified position in a dynamic array.
 *
 * @param toStr is the value to insert
 * @param toInd the dynamic array
 * @param field
 * @param value
 * @param subvalue
 */

	public final void INS_BEFORE(jVar toStr, jVar toInd, int field, int value, int subvalue) {
		// Field 0 inserts at the front. For empty data, it sets the value and appends FM so it
		// forms field 1.
		if (field == 0){
			if (toInd.containsData()){
				toInd.INS_BEFORE(1,0,0,toStr);
			}else{
				toInd.set(toStr);
				toInd.set(0,0,0,toInd,null);
				toInd.append(FM);
			}
		}else
			toInd.INS_BEFORE(field,value,subvalue,toStr);
	}

/**
 * Replaces all occurrences of a string.
 *
 * @param tostr the source string
 * @param toreplace the string to replace
 * @param replaceby the replacement string
 * @return the resulting string
 */

	public final jVar CHANGE(jVar tostr, jVar toreplace, jVar replaceby) {
		return jVarFactory.get(Util.replaceAll(tostr.toString(), toreplace.toString(), replaceby.toString()));
	}
	
	/**
	 * Reads the next item from an active select list.
	 */
	public final int READNEXT(jVar list, jVar target, jVar id, jVar stmt, int lock) {
		return db.READNEXT(list, target, id, stmt, lock);
	}

	public final jVar FILEINFO(jVar fileinfo, jVar target) {
		return db.FILEINFO(fileinfo, target);
	}

	public final jVar ITYPE(jVar file) {
		return db.ITYPE(file);
	}

	public final int STATUS(jVar file, jVar status, int lock) {
		return db.STATUS(file, status, lock);
	}

	public final int NOBUF(final jVar file, final int lock)
	{
		return db.NOBUF(file, lock);
	}

	final public int SEEK(jVar option, int offsetHi, int iType, int offsetLow)
	{
		return db.SEEK(option, offsetHi, iType, offsetLow);
	}

	public final int WEOFSEQ(jVar file, int lock) {
		return db.WEOFSEQ(file, lock);
	}

	public final int WRITESEQ(jVar file, jVar data, boolean freeze, int lock) {
		return db.WRITESEQ(file, data, freeze, lock);
	}

	public final int WRITESEQF(jVar file, jVar data, boolean append, int lock) {
		return db.WRITESEQF(file, data, append, lock);
	}

	public final int READSEQ(jVar file, jVar data, int lock) {
		return db.READSEQ(file, data, lock);
	}

	public final int DELETESEQ(jVar file, jVar data, jVar delim, int lock) {
		return db.DELETESEQ(file, data, delim, lock);
	}

	public final int READBLK(jVar file, jVar target, int blkNo, int lock) {
		return db.READBLK(file, target, blkNo, lock);
	}

	public final int WRITEBLK(jVar file, jVar data, int lock){
		return db.WRITEBLK(file, data, lock);
	}

/**
 * Executes a command.
 */

	public final int EXECUTE(jVar string, jVar output, jVar act, jVar message, jVar quotemode, jVar display, jVar mode) {
		return db.EXECUTE(string, output, act, message, quotemode, display, mode);
	}

	/**
	 * HUSH [ON|OFF] command, toggles the hush state when no argument is given.
	 */
	public final void doHush(String command) {
		StringTokenizer tokenizer = new StringTokenizer(command);
		// The first token is the command word. A missing argument toggles hush; anything other
		// than "ON" turns it off.
		tokenizer.nextToken();
		if (tokenizer.hasMoreTokens()) {
			if (tokenizer.nextToken().equals(ON)) {
				HUSH(jVarFactory.getBoolean(true));
			} else {
				HUSH(jVarFactory.getBoolean(false));
			}
		} else {
			session.setHushed(!session.getHushed());
		}
	}

	/**
	 * SAVE-LIST command, saves the default select list under the given name.
	 */
	public final void doSaveList(String command) {
		StringTokenizer tokenizer = new StringTokenizer(command);
		tokenizer.nextToken();
		String listName = tokenizer.nextToken();
		jVar listNameVar = session.VarCache.get(listName);
		// NullPointerException when default list 0 is absent.
		jSelectList selectList = session.getSelectList(0).getSelectList();
		jVar list = session.VarCache.get(selectList);
		db.WRITELIST(listNameVar, list, null);
	}

	/**
	 * GET-LIST command, loads the named list as the default select list.
	 */
	public final void doGetList(String command) {
		StringTokenizer tokenizer = new StringTokenizer(command);
		tokenizer.nextToken();
		String listName = tokenizer.nextToken();
		jVar listNameVar = session.VarCache.get(listName);
		jVar list = jVarFactory.get();
		db.READLIST(listNameVar, list, null);
		jVar backup = session.VarCache.get();
		// A null backup makes SELECT store the list on list itself, which then becomes default
		// list 0.
		backup.set((String) null);
		SELECT(list, backup, null, 0);
		session.setSelectList(0, list, false);
	}

	public final void doSetPtr(String command) {
		String args = command.substring("SETPTR ".length());
		io.setPtr(args);
	}

	public final void doSpool(String command) {
		String args = command.substring("SPOOL ".length());
		io.spool(args);
	}

	/**
	 * COMO command when the COMO output is sent to the logger.
	 */
	public final void doComoLogger(String command) throws IOException {
		logger.info("doComoLogger {}", new Object[] { command });
		StringTokenizer tokenizer = new StringTokenizer(command);
		tokenizer.nextToken();
		String action = tokenizer.nextToken();
		// A second "COMO ON" while COMO is active only prints an error.
		if (session.isComoOn() && action.equals(ON)) {
			session.getStatements().CRT(COMO_ERROR, true);
			return;
		}
		Date date = new Date();
		if (!session.isComoOn() && action.equals(ON)) {
			session.setComoOn(true);
			String comoName;
			if (tokenizer.hasMoreTokens()) {
				comoName = tokenizer.nextToken();
			} else {
				comoName = "COMO";
			}
			String option = null;
			if (tokenizer.hasMoreTokens()) {
				option = tokenizer.nextToken();
			}
			if (option != null && option.equals(HUSH)) {
				session.setHushed(true);
			}
			// The MDC key lets the COMO logger route entries per COMO name.
			MDC.put("COMO-NAME", comoName);
			logger_COMO.info("COMO {} established {}", new Object[] { comoName, date.toString() });
		} else if (session.isComoOn() && action.equals(OFF)) {
			logger_COMO.info("COMO completed {}", new Object[] { date.toString() });
			session.setComoOn(false);
		} else if (action.equals(DELETE)) {
			String comoName = tokenizer.nextToken();
			// nextToken throws rather than returning null when the name is missing.
			if (comoName == null) {
				return;
			}
			File file = new File(TAFJSystem.getInstance().getPathLogComo(), comoName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * COMO command when the COMO output is written to a file.
	 */
	public final void doComo(String command) throws IOException {
		StringTokenizer tokenizer = new StringTokenizer(command);
		tokenizer.nextToken();
		String action = tokenizer.nextToken();
		if (session.isComoOn() && action.equals(ON)) {
			session.getStatements().CRT(COMO_ERROR, true);
			return;
		}
		Date date = new Date();
		String comoDir = TAFJSystem.getInstance()
				.getProperty("temn.tafj.runtime.directory.como", ConstantsKeyRunner.DEFAULT_COMO_DIR);
		if (!session.isComoOn() && action.equals(ON)) {
			session.setComoOn(true);
			String comoName;
			if (tokenizer.hasMoreTokens()) {
				comoName = tokenizer.nextToken();
			} else {
				comoName = "COMO";
			}
			String option = null;
			if (tokenizer.hasMoreTokens()) {
				option = tokenizer.nextToken();
			}
			if (option != null && option.equals(HUSH)) {
				session.setHushed(true);
			}
			// The directory is created if needed, and an existing file of the same name is
			// overwritten.
			new File(comoDir).mkdirs();
			String comoPath = comoDir + File.separator + comoName;
			BufferedWriter writer;
			if (encodingComo != null) {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(comoPath), encodingComo));
			} else {
				writer = new BufferedWriter(new FileWriter(comoPath));
			}
			session.setComoFile(writer);
			StringBuffer buffer = new StringBuffer();
			buffer.append(COMO).append(comoName).append(" established ").append(date.toString());
			writer.write(buffer.toString());
			writer.write('\n');
		} else if (session.isComoOn() && action.equals(OFF)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(COMO).append("completed ").append(date.toString());
			BufferedWriter comoFile = session.getComoFile();
			if (comoFile != null) {
				comoFile.write(buffer.toString());
				comoFile.write('\n');
			}
			session.setComoOn(false);
			// The writer is written to here but is not closed.
			session.setComoFile(null);
		} else if (action.equals(DELETE)) {
			String comoName = tokenizer.nextToken();
			if (comoName == null) {
				return;
			}
			File file = new File(comoDir + File.separator + comoName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public final int OPENPATH(jVar path, jVar file, jVar status, int lock) {
		return db.OPENPATH(path, file, status, lock);
	}

	public final int OPENSEQ(jVar file, jVar path, jVar fileName, boolean option, int lock) {
		if (session.isUnitTest()) {
			jTable jTable_F = new jTable(session, null);
			jTable_F.setJbaseFileName(fileName.toString());
			file.setFileDescriptor(new tUnitTestTable(jTable_F), fileName.toString(), fileName.toString());
			return 0;
		}
		// kept for a following CREATE
		vPathNameTemp.set(path);
		vFileNameTemp.set(fileName);
		return db.OPENSEQ(file, path, fileName, option, lock);
	}

	jVar vPathNameTemp = jVarFactory.get();
	jVar vFileNameTemp = jVarFactory.get();

	public final int CREATE(jVar file, int lock) {
		return db.CREATE(file, vPathNameTemp, vFileNameTemp, lock);
	}

	public final int OSOPEN(jVar file, jVar path, int mode, int lock) {
		return db.OSOPEN(file, path, mode, lock);
	}

	public final jIO getIo() {
		return io;
	}
	
	public int JMSGETQUEUE(jVar qname, jVar status, jVar var, jVar clause,int lock) {
		JMSUtilities.INSTANCE.JMSGETQUEUE(qname, status, var, clause);
		DynArray row = session.jvHelper.get(qname, 1, true);
		if(row != null){
			return 0;
		} else {
			return 1;
		}
	}
	
	public int JMSGETSESSION(jVar status,jVar var, jVar clause,int lock) {
		JMSUtilities.INSTANCE.JMSGETSESSION(status, var, clause);
		DynArray row = session.jvHelper.get(clause, 1, true);
		if(row != null){
			return 0;
		} else {
			return 1;
		}
	}
	
	public int JMSGETCONTEXT(jVar status, jVar var, int lock) {
		
		jVar contexttype = JMSUtilities.INSTANCE.JMSGETCONTEXT(this.session, var, FM);
		DynArray row = session.jvHelper.get(contexttype, 1, true);
		if(row != null){
			return 0;
		} else {
			return 1;
		}
		
	}
	
	public int CREATEVIEW(jVar tableName){
		logger.debug("Creating view for table : " + tableName);
		
		int status = -1;
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		PrintStream out=new PrintStream(s);
		
		try{
			
			/* Get non-transactional connection */
			T24JDBCConnection	conn = session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
			
			/* Get JDBCSpecific object (the connection's: the session has none before its first database action) */
			JDBCSpecific dbSpecific = conn.getDbSpecific();
			
			/* Get ESNUMS */
			jVar esnums = session.getCommon("THE.GLOBUS.COMMON", 6, null);
			if(esnums.isNull() || !esnums.isAssigned()){
				esnums = null;
			}

			// System.out and System.err are redirected while the view is made, and restored below
			System.setOut(new NullPrintStream());
			System.setErr(out);
			
			/* Get Voc */
			Voc voc = session.getDB().getVoc();
			
			/* Create ViewCreator */
			ViewCreator creator = new ViewCreator(session, null, conn, dbSpecific, null);
			
			/* Use XML Binary columns ? */
			boolean useXmlBinary=TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.oracle.use.xml.binary", false);
			
			/* Create the View */
			status= creator.createViews(tableName.toString(), esnums, false, false, voc, useXmlBinary);

		}catch(Exception ex){
			logger.error("Exception occured during CREATE-VIEW ",ex);
			
			
		}finally{
			System.setOut(stdout);
			System.setErr(stderr);
			if (s.size() > 0) {
				logger.error("CREATE-VIEW " + tableName + " : " + s);
			}
			/* Close the non-transactional connection */
			session.getDB().getConductor().getDta().closeNonTransactionalConnection( false );
		}
		return status;
		
	}

	/* XLATE implementation*/
	public jVar XLATE(jVar frname, jVar iname, jVar ffield, String fmode, boolean fisconverting, int lock) {
		jVar rc = session.VarCache.get();
		jVar ffname = session.VarCache.get();
		jVar status = session.VarCache.get();
		jVar iinfo = session.VarCache.get();
		jVar record = session.VarCache.get();
		int mode = 2;

		if (fisconverting)
			ffname.set(DICT);

		switch (OPEN(ffname, frname, iinfo, status, mode)) {
			case 0:
				switch(READ(record, iinfo, iname, status, mode)) {
		            case 0:
		            	if (fisconverting && ffield.toInt() == -1) {
		            		rc.set(record);
		            		break;
		            	}
		            	rc.set(session.jvHelper.get(record, ffield.toInt(), true));
						break;
					case 1:
						if (fmode.equals("V")) {
							rc.set("No such record key");
							break;
						}
						if (fmode.equals("C")) {
							rc.set(iname);
						}
						break;
					default:
						break;
				}
				break;
			case 1:
				if (fmode.equals("V")) rc.set("File not found");
				break;
			default:
				break;
		}

		return rc;
	}

	public void clean(){
		db = null;
		io = null;
	}

	public int  OSBREAD(jVar handle, jVar dataInType, int i, int j, int lock){
		return db.OSBREAD(handle, dataInType, i, j, lock);
	}
	
	/**
	 * Method called during CALL Statement to calls any method directly on an Object or a class Java.
	 * @param JavaClass	
	 * @param JavaMethodName		the method name, prefixed with '$' for a static method
	 * @param arrayArguments		Array of objects contening all arguments
	 * @param classesArguments		Array of class representing the object
	 * @return		Object returned bu the method
	 * @throws Exception
	 */
	public final Object CALLJ(String JavaClass, String JavaMethodName, Object[] arrayArguments, Class<?>[] classesArguments) throws Exception {
		boolean isStatic = false;
		if (JavaMethodName.startsWith("$")) {
			JavaMethodName = JavaMethodName.substring(1);
			isStatic = true;
		}
		Class<?> clazz = Class.forName(JavaClass);

		try {
			Method method = clazz.getMethod(JavaMethodName, classesArguments );
			if (isStatic) {
				return method.invoke(null, arrayArguments);
			} else {
				return method.invoke(clazz.getConstructor().newInstance(), arrayArguments);
			}
		} catch (NoSuchMethodException e) {
			// Retry with the String argument passed as byte[]
			if (arrayArguments != null && arrayArguments.length == 1 && arrayArguments[0] instanceof String){
				Method method = clazz.getMethod(JavaMethodName, new Class[]{ byte[].class } );
				if (isStatic) {
					return method.invoke(null, new Object[]{ ((String)arrayArguments[0]).getBytes()} );
				} else {
					return method.invoke(clazz.getConstructor().newInstance(), new Object[]{ ((String)arrayArguments[0]).getBytes()} );
				}
			} else {
				throw e;
			}
		}
	}


}
