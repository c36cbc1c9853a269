/*
 * Provides functions that basic programs call on the runtime: coverage control through a coverage
 * server, call recording, dumping common blocks to CSV, reflective component calls and checks,
 * table metadata lookups, metadata-driven requests and compiling source text on the fly. Most
 * public functions return a jVar holding 1/0 or a status string of the form status FM message
 * rather than throwing. CoverageStop inverts the convention and returns 0 when coverage is
 * available. The coverage functions share the host, port and instance name cached by
 * connectToCoverageServer, which must succeed before sendGet is used. Component checks turn a
 * dotted name into a class name with jSystem.convertName and load it from the session's Java
 * package.
 */
package com.fendenor.tafj.core.nativecomponents;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.mda.MDAComposer;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.Common;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.io.NullPrintStream;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.compiler.tcompile;
import com.fendenor.tafj.component.NativeComponentMethods;
import com.fendenor.tafj.runtime.CodeCoverage;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Collection;

import org.json.JSONObject;

/**
 * <p>
 * Runtime / Compiler attached functions.
 * </p>
 * 
 */
public class TF_Core
{
	// Coverage will be reported by calling a coverage server instance
	private String sCoverageHost = null;
	/**
	 * Port of the HTTP command endpoint, read from the coverage server's discovery socket; 0 until
	 * a connection succeeds, and reset to 0 when one fails.
	 */
	private int nCoveragePort = 0;
	/**
	 * Instance name read from the same socket and sent with every reset and make command.
	 */
	private String sInstanceName = null;
	/**
	 * Runtime that owns this object; the coverage functions tolerate null here, but the
	 * call-recording, common-dump and component functions dereference it.
	 */
	private final jRunTime container;
	/**
	 * General runtime errors go to the RUNTIME logger, while doMdaRequest sends its timing and
	 * return-type tracing to the MDA logger.
	 */
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	static final Logger logger_MDA = LoggerFactory.getLogger("MDA");
	
	/**
	 * Keeps the runtime for session access; the coverage connection is made lazily on first use.
	 */
	public TF_Core(jRunTime runtime)
	{
		container = runtime;
	}

	/**
	 * CoverageStart is counterpart of COVERAGE START
	 * @return 1 if everything went fine.
	 */
	public jVar CoverageStart()
	{
		// Setting the session flag comes before the CodeCoverage check, so coverage stays
		// activated in the session even when 0 is returned because no server registration exists.
		if (connectToCoverageServer())
		{
			// First, tell the Runner that coverage have been activated
			if (container != null)
				container.getSession().setCoverageActivated(true);

			// Second, check if we are really registered to a server
			if (CodeCoverage.INSTANCE.isCoverageAvailable())
				return jVarFactory.get(1);
			else
				return jVarFactory.get(0);
		}
		else
			return jVarFactory.get(0);
	}
	
	/**
	 * CoverageStop is counterpart of COVERAGE STOP
	 * @return 0 if everything went fine.
	 */
	public jVar CoverageStop()
	{
		// The server connection is not dropped, for speeding up in any case.
		// But, the Runner is notified that coverage has been stopped.

		// First, tell the Runner that coverage has been deactivated
		if (container != null)
			container.getSession().setCoverageActivated(false);
		
		// Second, check if we are really registered to a server
		if (CodeCoverage.INSTANCE.isCoverageAvailable())
			return jVarFactory.get(0);
		else
			return jVarFactory.get(1);
	}

	/**
	 * CoverageReset is counterpart of COVERAGE RESET
	 * @return 1 if everything went fine.
	 */
	public jVar CoverageReset()
	{
		// Local collected data is reset before the server is asked to wipe its copy; the reply
		// must contain [OK] for 1. Any exception from sendGet, including an HTTP error status,
		// yields 0.
		if(connectToCoverageServer()) {
            try {
                // Wipe the current collected coverage
                CodeCoverage.INSTANCE.reset();
                // With instance name inst, the request path becomes /command/reset%20inst.
                String sCmd = "reset " + sInstanceName;
                String sRsp = sendGet(sCmd);
                if (sRsp != null && sRsp.contains("[OK]"))
                    return jVarFactory.get(1);
                else
                    return jVarFactory.get(0);
            } catch (Exception e) {
                    return jVarFactory.get(0);
            }
		} else
			return jVarFactory.get(0);
	}

	/**
	 * CoverageReport asks the coverage server to build a report
	 * @return 1 if everything went fine.
	 * @return 0 if nothing was reported.
	 */
	public jVar CoverageReport(Object destination, Object sourceRoot)
	{	
		// Collected coverage is flushed to the server first, so the report it builds includes data
		// gathered up to this call.
		if (connectToCoverageServer())
		{
			// First, flush the current collected coverage
			CodeCoverage.INSTANCE.sendData(true, true);

			// Second, ask the server to build the report
            try {
                String sSourceRoot = String.valueOf(sourceRoot);
                String sDestination = String.valueOf(destination);
                // For instance inst, source root /src and destination /out this builds make inst
                // -s /src -d /out; String.valueOf turns a null argument into the text null instead
                // of throwing.
                String sCmd = "make " + sInstanceName + " -s " + sSourceRoot + " -d " + sDestination;
                String sRsp = sendGet(sCmd);
                if (sRsp != null && sRsp.contains("[OK]"))
                    return jVarFactory.get(1);
                else
                    return jVarFactory.get(0);
            } catch (Exception e) {
                return jVarFactory.get(0);
            }
		} else
			return jVarFactory.get(0);
	}
	
	/**
	 * StartRecordCalls is counterpart of START.RECORD.CALLS.TO.JAVA
	 * @return 1 if everything went fine.
	 */
	public jVar StartRecordCalls()
	{
		// Turns on recording in the session's basic call stack and returns 1; StopRecordCalls
		// clears the same flag and DumpCalls writes what was recorded.
		container.getSession().getBasicCallStack().setRecordCalls(true);
		return jVarFactory.get(1);
	}
	
	/**
	 * DumpCalls writes the recorded call stack to a file
	 * @param path is the path to the file where to save the data
	 * @return 1 if everything went fine.
	 */
	public jVar DumpCalls(Object path)
	{
		try {
			// Write failures are logged and reported as 0 rather than propagated.
			container.getSession().getBasicCallStack().dumpRecordedCallStack(path.toString());			
		} catch(Exception e) {
			logger.error("Failed to dump callstack in '" + path.toString() + "'",e);
			return jVarFactory.get(0);
		}
		return jVarFactory.get(1);
	}
	
	/**
	 * StopRecordCalls is counterpart of STOP.RECORD.CALLS.TO.JAVA
	 * @return 1 if everything went fine.
	 */
	public jVar StopRecordCalls()
	{
		container.getSession().getBasicCallStack().setRecordCalls(false);		
		return jVarFactory.get(1);
	}
	
	/**
	 * DumpCommon is used for jBC_DUMP_COMMON
	 * @param file is the path to the file where to save the data
	 */
	public jVar DumpCommon(Object file)
	{
		try{
			String sFilePath = file.toString();
			File output = new File(sFilePath.toString());
			// A relative path such as dumps/common.csv is resolved against the home directory
			// property, so the output does not depend on the working directory; parent directories
			// are created as needed.
			if(!output.isAbsolute()) // if not, we just make it relative to tafj.home
                output = new File(TAFJSystem.getInstance().getProperty("tafj.home"), sFilePath);
			output.getParentFile().mkdirs();
			
			FileWriter fWriter = new FileWriter(output);
			BufferedWriter writer = new BufferedWriter(fWriter);
			
	   		// Each common block contributes one CSV row per non-null variable, prefixed by the
	   		// block's group name, under the BLOCKNAME,COMMONNAME,VALUE header.
	   		Collection<Common> vCommon = container.getSession().getCommon().values();
                        writer.write("BLOCKNAME,COMMONNAME,VALUE");
                        writer.newLine();
                        
	   		for(Common cCommon : vCommon) {
                            for (jVar jvCommon : cCommon.getVars()) {
                            	if(jvCommon != null) {
                                	if(jvCommon.hasArray()) {
                                        // Dimensioned variables render as several CRLF-separated
                                        // lines using a comma as separator; each line is written
                                        // with the group name in front.
                                        String[] content = jvCommon.toExternalString(null, ",").split("\r\n");
                                        for (String line : content) {
                                            writer.write(cCommon.groupName + "," +  line);
                                            writer.newLine();
                                        }
	                        		} else {
                                        // Scalar variables produce one row of group name, variable
                                        // name and value.
                                        writer.write(cCommon.groupName + ","
                                                + jvCommon.getName() + ","
                                                + jvCommon.toExternalString(null, ","));
                                        writer.newLine();
	                        		}
                            	}
                            }
                        }
			writer.flush();
			writer.close();
			
			// Returns 1 once the writer is closed; any exception, such as an unwritable location,
			// is logged and gives 0.
			return jVarFactory.get(1);
		} catch (Exception e) {
			logger.error("Error while doing DumpCommon()", e);
			return jVarFactory.get(0);
		}
	}


	/**
	 * sCoverageHost serves as a connected-once marker: after the first successful handshake, later
	 * calls return true at once without contacting the server. The handshake opens a socket to the
	 * configured host and discovery port, reads an int (the HTTP command port) and a UTF string
	 * (the instance name), then closes both streams. On any failure the host and port are cleared
	 * so the next call retries.
	 */
	private boolean connectToCoverageServer() {
		if (sCoverageHost == null) {
			// Get the (optional) host, or the default coverage host
			sCoverageHost = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.coverage.host", ConstantsKeyRunner.DEFAULT_COVERAGE_HOST);
			// Port of the coverage server, 0 when not set
			int nCoverageLocalPort = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.coverage.port", 0);
			DataInputStream dis = null;
			Socket socket = null;
			try {
				socket = new Socket(sCoverageHost, nCoverageLocalPort);
				dis = new DataInputStream(socket.getInputStream());
				nCoveragePort = dis.readInt();
				sInstanceName = dis.readUTF();
			} catch (Exception e) {
				sCoverageHost = null;
				nCoveragePort = 0;
				return false;
			} finally {
				// Close
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) { }
				}
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) { }
				}
			}
		}
		return true;
	}

	protected String sendGet(String sCommand) throws Exception {
		// Only spaces are percent-encoded; for example, make inst -s /src becomes
		// make%20inst%20-s%20/src.
		String sParameter = sCommand.replace(" ", "%20");  // just the easier way to escape spaces...
		String url = "http://" + sCoverageHost + ":" + nCoveragePort + "/command/" + sParameter;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		// getResponseCode sends the request; on an error status getInputStream throws an
		// IOException, which the coverage callers turn into 0.
		conn.getResponseCode();
		BufferedReader in = new BufferedReader( new InputStreamReader(conn.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();
		String newline = "\n";
		// The body is rebuilt line by line with \n endings; callers only search it for the [OK]
		// marker.
		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine).append(newline);
		}
		in.close();
		return response.toString();
	}


	/**
	 * "size()"
	 * @param aJVar the dimensioned variable
	 * @return its size minus one, or 0
	 */
	public Object size(jVar aJVar )
	{
		jVar j0 = jVarFactory.get();

		// aJVar may be unassigned...
		int aSize = aJVar.aSize() ;
		// Guards the decrement so a size of 0 stays 0 instead of becoming -1; a size of 6 gives 5.
		if( aSize > 0 )
		{
			aSize -- ;
		}
		j0.set( aSize ) ;

		return j0 ;
	}

	/**
	 * "callByNameList()"
	 * @param Component to be called
	 * @param Method to be called
	 * @param List of arguments separated by IM
	 */
	public Object callByNameList(Object component, Object method, Object arg)
	{
		// Splits the IM-delimited argument text into positional string arguments for callByName.
		// String.split drops trailing empty parts, so they are counted and restored below.
		String sContents = arg.toString();
		String[] newArgs = sContents.split(ConstantsBasic.sIM);
		int nLen = (sContents.length() - 1);
		int nC = 0;
		// Count the trailing IMs, dropped by split()
		while (nLen >= 0 && sContents.charAt(nLen--) == ConstantsBasic.IM) {
			nC++;
		}

		// Sized for the split parts plus the dropped trailing empties, here 2 + 2 = 4; the loop
		// further down fills the last nC slots with empty strings so the callee sees every
		// position.
		String[] ssArgsTmp = new String[newArgs.length+nC];

		int i = 0;
		// Copies the split parts into the first slots; i advances inside the index expression.
		for (Object b : newArgs)
			ssArgsTmp[i] = newArgs[i++].toString();

		for (i = ssArgsTmp.length - 1; i >= ssArgsTmp.length - nC; ssArgsTmp[i--] = "");

		return callByName(component, method, (Object[])ssArgsTmp);
	}


	/**
	 * "callByName()"
	 * @param Component to be called
	 * @param Method to be called
	 * @param List of arguments
	 */
	public Object callByName(Object component, Object method, Object... args)
	{
		// Starts as an empty jVar, so a null return or any exception from the target yields an
		// empty value instead of propagating; failures are only logged.
		jVar jvOut = jVarFactory.get();
		try {
			Object oReturn = this.callByNameWithException(component, method, args);
			if(oReturn != null) {
				jvOut = jVarFactory.get(oReturn);
			}
		} catch(Exception e) {
			logger.error("Error while doing callByName() for " + component.toString()
					+ " -> " + method.toString() + "(...)", e);
		}
		return jvOut;
	}

	/**
	 * "callByNameWithException()"
	 * @param Component to be called
	 * @param Method to be called
	 * @param List of arguments
	 * @throws Exception
	 */
	public Object callByNameWithException(Object component, Object method, Object... args) throws Exception
	{
		jVarFactory.get();

		// convertName turns the component. prefix, name and .cl suffix into the component's Java
		// class name; the invocation itself is delegated to the runtime's statements object and
		// may throw.
		String sCompJavaName = jSystem.convertName("component." + component + ".cl");

		return container.statements.invokeComponentByName(sCompJavaName, method.toString(), args);
	}

	//instanceOf(cName, superClassName)
	public jVar instanceOf(Object cName, Object superClassName) {
		// Answers 1 FM message or 0 FM reason, and never throws: any unexpected exception becomes
		// a plain 0.
		jVar jvRtn = jVarFactory.get();
		try {
			String sClassName = cName.toString();
			String sSuperClassName = superClassName.toString();
			
			boolean isMethod = true;
			// Two or more dots in the expected name mean a method signature such as
			// MOD.Comp.method; one dot (MOD.Comp) or none means a class check.
			if(sSuperClassName.indexOf('.', sSuperClassName.indexOf('.') + 1) > 0) 
				isMethod = false;
			if(isMethod) {
				String sCompJavaName = sClassName;
				try {
					// cName is loaded here as a plain Java class name, not converted like the
					// component names elsewhere.
					Class<?> jcSub = TAFJSystem.getInstance().loadClass(sCompJavaName);
					if(jcSub == null) {
						jvRtn.set("0" + ConstantsBasic.FM + "Class '" + sCompJavaName + "' cannot be loaded or do not exist.");
						return jvRtn;
					}
					Class<?> jcSup = jcSub.getSuperclass();
					if(jcSup == null) {
						jvRtn.set("0" + ConstantsBasic.FM + "Class '" + sCompJavaName + "' exists but do not extends anything");
						return jvRtn;
					}					
					// Now check that 'sClassName' extends 'sSuperClassName'
					jcSub = jcSub.getSuperclass();
					boolean jbEqualsOk = false;
					String sSuperClassNameCompJavaName = null;
					// An empty expected name or the context literal maps to the fixed context API
					// class; otherwise the expected component's static getPublishedAPIClass
					// supplies the simple name appended to the API package.
					if(sSuperClassName.length() == 0 || "T24Context".equals(sSuperClassName)) {
						sSuperClassNameCompJavaName = "com.fendenor.tafj.api.client.impl.T24Context";
					} else {
						// Check that the component defined by the signature (filename) exists
						String sClassFile =	jSystem.convertName("component." + sSuperClassName.toString() + ".cl");
						String name = container.getSession().packageJava + "." + sClassFile;
						Class<?> componentClass = TAFJSystem.getInstance().loadClass(name);
						if (componentClass == null) {
							jvRtn.set("0" + ConstantsBasic.FM + "Component '" + sSuperClassName + "' not found in classPath.");
							return jvRtn;
						}
						String sClassName2 = componentClass.getMethod("getPublishedAPIClass", (Class<?>[])null).invoke(null,(Object[])null).toString();

						sSuperClassNameCompJavaName = "com.fendenor.t24.api." + sClassName2;
					}
					while(jcSub != null) {
						String sName = jcSub.getName();
						if(sName.equals(sSuperClassNameCompJavaName)) {
							// The success message names the direct superclass, not the ancestor
							// that matched.
							jvRtn.set("1" + ConstantsBasic.FM + "Super class : '" + jcSup.getName() + "'");
							jbEqualsOk = true; // found, exit
							break;
						}
						jcSub = jcSub.getSuperclass();
					}
					if(!jbEqualsOk) {
						jvRtn.set("0" + ConstantsBasic.FM + "Class '" + sCompJavaName + "' exists but do not extends '" + sSuperClassNameCompJavaName + "'");
					}
				} catch(Exception e) {
					// Any reflection failure here, such as a missing getPublishedAPIClass, becomes
					// a 0 status with a message.
					jvRtn.set("0" + ConstantsBasic.FM + "Class '" + sCompJavaName + " is missing or cannot be loaded.");
				}
			} else { // so, it is a method.
				// Method branch: for cName AA.Foo.bar this gives method bar on component AA.Foo.
				int nLastDot = sClassName.lastIndexOf('.');
				if (nLastDot > 0) {
					String sMethodName = sClassName.substring(nLastDot + 1);
					String sCompName = sClassName.substring(0, nLastDot);

					String sCompFile = jSystem.convertName("component." + sCompName + ".cl");

                                        Class<?> cls = TAFJSystem.getInstance().loadClass(container.getSession().packageJava + "." + sCompFile);
					if (cls != null) {
						// Extract the component name from the super class signature
						superClassName = sSuperClassName.substring(0, sSuperClassName.indexOf('.', sSuperClassName.indexOf('.') + 1));
						String sCompFile2 = jSystem.convertName("component." + superClassName + ".cl");

						// Check that the component defined by the signature (filename) exists
                                                Class<?> cls2 = TAFJSystem.getInstance().loadClass(container.getSession().packageJava + "." + sCompFile2);
						if (cls2 != null) {
							Integer val = null;
                            // The decision is delegated to the sub component's static
                            // instanceOf(method, signature), whose integer result is returned as
                            // is, with no message field.
                            val = (Integer) cls.getMethod("instanceOf", new Class[] {String.class, String.class}).invoke(null, new Object[] { sMethodName, sSuperClassName });
							jvRtn.set(val.intValue());
						} else {
							jvRtn.set("0" + ConstantsBasic.FM + "Component '" + superClassName + "' not found in classPath.");
						}

					} else {
						// Component not found....
						logger.error("instanceOf(), cannot find component " + sCompName);
						jvRtn.set("0" + ConstantsBasic.FM + "Component '" + sCompName + "' not found in classPath.");
					}

				} else {
					logger.error("instanceOf(), malformed method : " + sClassName);
					// A name with no dot, or only a leading one, cannot be split into component
					// and method, so a plain 0 is returned.
					jvRtn.set(0L);
				}
			}
		} catch(Exception e) {
			logger.error("Error while doing instanceOf()",e);
			jvRtn.set(0L);
		}
		return jvRtn;
	}

	/**
	 * tell if the <Module>.<Component> is present in the compilation and metadata
	 * @jBC
	 * @param ComponentName
	 * @return 0/1
	 */
	public jVar componentExists(Object inComponentName) {
		jVar jvRtn = jVarFactory.get();
		// Returns 1 when the class generated for the component loads from the session package,
		// else 0; a missing component is also logged as an error.
		String compClassName = jSystem.convertName("component."	+ inComponentName.toString() + ".cl");
                Class<?> cls = TAFJSystem.getInstance().loadClass(container.getSession().packageJava + "." + compClassName);                
		if (cls != null)
			jvRtn.set(1L);
		else {
			logger.error("instanceOf(), cannot find component " + inComponentName.toString());
			jvRtn.set(0L);
		}
		return jvRtn;
	}

	
	/**
	 * Needs MOD.Comp.method: the part after the last dot is the method, and the rest, the
	 * component, must itself contain a dot. The component class's static
	 * isPublishedInterface(String) gives the 1/0 answer; a malformed name, a missing class or a
	 * missing check method gives 0 FM message. Throwable is caught, so errors raised by the
	 * reflective call also become a 0 status.
	 */
	public jVar isPublishedInterface(Object inName) {
		jVar rtn = jVarFactory.get();
		try {
			String sPublicMethodToCheck = inName.toString();
			
			int lastPoint = sPublicMethodToCheck.lastIndexOf('.');
			if(lastPoint < 0) {
				rtn.set("0" + ConstantsBasic.FM + sPublicMethodToCheck 
						+ "' is not a well formed <MOD>.<Component>.<Method>");
				return rtn;
			}
			String sMethod = sPublicMethodToCheck.substring(lastPoint + 1);
			String sComponent = sPublicMethodToCheck.substring(0, lastPoint);
			if(sComponent.indexOf('.') < 0) {
				rtn.set("0" + ConstantsBasic.FM + "'" + sPublicMethodToCheck 
						+ "' is not a well formed <MOD>.<Component>.<Method>");
				return rtn;
			}
			
			String compClassName = jSystem.convertName("component." + sComponent + ".cl");
                        Class<?> cls = TAFJSystem.getInstance().loadClass(container.getSession().packageJava + "." + compClassName);
			if (cls != null) {
				Method m = null;
				try {
					m = cls.getDeclaredMethod("isPublishedInterface", String.class); 
				} catch(Exception e) {
					rtn.set("0" + ConstantsBasic.FM + "No Method 'isPublishedInterface()' in component '" + sComponent + "'");
					return rtn;
				}
				boolean b = ((Boolean)m.invoke(null, new Object[] { sMethod })).booleanValue();
				rtn.set(b ? 1L : 0L);
			} else {
				rtn.set("0" + ConstantsBasic.FM + "Component '" + sComponent + "' is missing");
			}
		} catch (Throwable e) {
			logger.error("isPublishedInterface(), failed for '" + inName.toString() + "'", e);
			rtn.set("0" + ConstantsBasic.FM + e.toString());
		}
		return rtn;
	}

	public jVar isImplemented(Object inName) {
		jVar rtn = jVarFactory.get();
		try {
			String sPublicMethodToCheck = inName.toString();
			
			// Adding support for actual ISIMPLEMENTED(XXX.YYY)
			final String sIS_IMPLEMENTED = "jBC:";
			// A leading jBC: marker is removed and the rest trimmed, so jBC: MOD.Comp.m checks
			// MOD.Comp.m.
			if (sPublicMethodToCheck.startsWith(sIS_IMPLEMENTED))
				sPublicMethodToCheck = sPublicMethodToCheck.substring(sIS_IMPLEMENTED.length()).trim();
			
			// Unlike isPublishedInterface, one dot is enough here, so Comp.m is accepted with
			// component Comp.
			int lastPoint = sPublicMethodToCheck.lastIndexOf('.');
			if(lastPoint < 0) {
				rtn.set("0" + ConstantsBasic.FM + sPublicMethodToCheck
						+ "' is not a well formed <MOD>.<Component>.<Method>");
				return rtn;
			}
			String sMethod = sPublicMethodToCheck.substring(lastPoint + 1);
			String sComponent = sPublicMethodToCheck.substring(0, lastPoint);
			
			String compClassName = jSystem.convertName("component." + sComponent + ".cl");
                        // Load the component class directly from the classpath
                        Class<?> cls = TAFJSystem.getInstance().loadClass(container.getSession().packageJava + "." + compClassName);
			if (cls != null) {
				// Any method found in the native method list counts as implemented for any
				// loadable component, before the component's own reflection is consulted.
				for (Object oCur : NativeComponentMethods.getNativeMethods()) { 
					NativeComponentMethods.NativeMethod nmCur = (NativeComponentMethods.NativeMethod) oCur;
					if(nmCur.getSignatureNoArgs().equals(sMethod)) {
						rtn.set("1" + ConstantsBasic.FM + "NATIVE_METHOD");
						return rtn;
					}
				}
				Method m = null;
				try {
					// Otherwise the component must declare a no-argument static
					// <method>_isImplemented, whose text result is returned unchanged.
					m = cls.getDeclaredMethod(sMethod + "_isImplemented", (Class[])null); 
				} catch(Exception e) {
					rtn.set("0" + ConstantsBasic.FM + "No Method '" + sMethod + "' in component '" + sComponent + "'");
					return rtn;
				}
				String output = m.invoke(null, (Object[])null).toString();
				rtn.set(output);
			} else {
				rtn.set("0" + ConstantsBasic.FM + "Component '" + sComponent + "' is missing");
			}
		} catch (Throwable e) {
			logger.error("isImplemented(), failed for '" + inName.toString() + "'", e);
			rtn.set("0" + ConstantsBasic.FM + e.toString());
		}
		return rtn;
	}


	public jVar getTableFields(Object inName) {
		jVar rtn;
		try {
			String sPublicMethodToCheck = inName.toString();
			// The dotted name maps to a generated table class: ST.Customer becomes
			// Table_ST_Customer, whose static getFields supplies the result; a missing class or
			// method is logged and gives 0.
			String sComponent = sPublicMethodToCheck.replace('.', '_');
			String tableFields = (String) TAFJSystem.getInstance().loadClass("com.fendenor.t24.Table_" + sComponent).getMethod("getFields").invoke(null);
			rtn = jVarFactory.get(tableFields);
		} catch (Exception e) {
			logger.error("Error in TF_Core during getTableFields", e);
			rtn = jVarFactory.get(0);
		}
		return rtn;
	}
	
	public jVar getTableName(Object inName) {
		jVar rtn;
		try {
			String sPublicMethodToCheck = inName.toString();
			String sComponent = sPublicMethodToCheck.replace('.', '_');
			// Same name mapping as getTableFields, but calls the static getTableName.
			String tableName = (String) TAFJSystem.getInstance().loadClass("com.fendenor.t24.Table_" + sComponent).getMethod("getTableName").invoke(null);
			rtn = jVarFactory.get(tableName);
		} catch (Exception e) {
			logger.error("Error in TF_Core during getTableName", e);
			rtn = jVarFactory.get(0);
		}
		return rtn;
	}
	
	/**
	 * Read once at class load: validation is on whenever the do.mda.validation JVM property
	 * exists, whatever its value.
	 */
	private static boolean doMDAValidation = (System.getProperty("do.mda.validation") != null);

	/**
	 * Splits the IM-delimited arguments as callByNameList does, runs the request for the alias
	 * through MDAComposer, resolves the return type and converts the JSON answer to text or a
	 * dynamic array. Any exception is recorded through the error-handling component and an empty
	 * jVar is returned.
	 */
	public jVar doMdaRequest(Object inAliasName, Object inArray) {
		try {
			long lStart = 0L;
			// Timestamps are only taken when debug logging is on; each debug block logs the
			// elapsed time of one stage and restarts the clock.
			if(logger_MDA.isDebugEnabled()) {
				lStart = System.currentTimeMillis();
			}
			String sA = inArray.toString();
			String[] newArgs = sA.split(ConstantsBasic.sIM);
			int nLen = (sA.length() - 1);
			int nC = 0;
			// Count the trailing IMs, dropped by split()
			while (nLen >= 0 && sA.charAt(nLen--) == ConstantsBasic.IM) {
				nC++;
			}
			String sAlias = inAliasName.toString(); 
		
			String[] ssArgsTmp = new String[newArgs.length+nC];
		
			int i = 0;
			for (Object b : newArgs)
				ssArgsTmp[i] = newArgs[i++].toString();
		
			for (i = ssArgsTmp.length - 1; i >= ssArgsTmp.length - nC; ssArgsTmp[i--] = "") ;	

			MDAComposer mdac = null;
			String sRegistryUrl = TAFJSystem.getInstance().getProperty("mda.registry.url");
			if(logger_MDA.isInfoEnabled()) {
				logger_MDA.info("TF.Core : " + "mda.registry.url='" + sRegistryUrl + "'");
			}
			// A non-empty registry URL selects the registry-backed composer; otherwise the
			// alias-only constructor is used.
			if(sRegistryUrl != null && sRegistryUrl.length() > 0) {
				mdac = new MDAComposer(sAlias, sRegistryUrl);
			}
			// No registry url given, use the default composer
			if(mdac == null) 
				mdac = new MDAComposer(sAlias);
			
			String sKey = "temn.cache.host"; 
			// The cache host and port runtime properties are copied into JVM system properties
			// only when those are unset, so a value given on the JVM command line wins.
			if(System.getProperty(sKey) == null) {
				String sValue = TAFJSystem.getInstance().getProperty(sKey); 
				if(sValue != null) {
					System.setProperty(sKey, sValue);
				}
			}
			sKey = "temn.cache.port"; 
			String sValue;
			if(System.getProperty(sKey) == null) {
				sValue = TAFJSystem.getInstance().getProperty(sKey); 
				if(sValue != null) {
					System.setProperty(sKey, sValue);
				}
			}
			if(logger_MDA.isDebugEnabled()) {
				long lElapsed = System.currentTimeMillis() - lStart;
				logger_MDA.debug("TF.Core, ready to invoke MDAComposer in   " + lElapsed + " ms.");
				lStart = System.currentTimeMillis();
			}		
			JSONObject jso = mdac.request(ssArgsTmp);
			// An empty JSON answer returns an empty jVar without resolving any return type.
			if(jso.length() == 0) {
				return jVarFactory.get();
			}
			if(logger_MDA.isDebugEnabled()) {
				long lElapsed = System.currentTimeMillis() - lStart;
				logger_MDA.debug("TF.Core, MDAComposer.request(...) done in " + lElapsed + " ms.");
				lStart = System.currentTimeMillis();
			}
			String sReturnType = mdac.getLastReturnType();
			// Return-type lookup falls back in order: the composer's last return type, then the
			// component's static field _<operation>__ReturnType (alias MOD.Comp.op gives component
			// MOD.Comp and field _op__ReturnType), then the framework operation
			// getOperationReturnType.
			if(sReturnType == null) {
				int nLastDot = sAlias.lastIndexOf('.');
				String sComp = sAlias.substring(0, nLastDot);
				String sReqSer = sAlias.substring(nLastDot+1);
				String compClassName = jSystem.convertName("component." + sComp + ".cl");
                                Class<?> cls = TAFJSystem.getInstance().loadClass(container.getSession().packageJava + "." + compClassName);
				Field f = null;
				try {
					if(logger_MDA.isInfoEnabled()) {
						logger_MDA.info("MDAComposer : getting returnType from component : '" + sComp + "'. Field : '_" + sReqSer + "__ReturnType'");
					}
					f = cls.getDeclaredField("_" + sReqSer + "__ReturnType");
					sReturnType = (String)f.get(null);
					if(logger_MDA.isInfoEnabled()) {
						logger_MDA.info("MDAComposer : returnType from component : '" + sReturnType + "'");
					}
				} catch(Exception e) {
					if(logger_MDA.isInfoEnabled()) {
						logger_MDA.info("MDAComposer : getting returnType with EB.MdalFramework.getOperationReturnType. Alias : '" + sAlias + "'");
					}
					String sData = this.callByName("EB.MdalFramework", "getOperationReturnType", sAlias).toString();
					if(sData.length() > 0) {
						// That operation answers type FM name; the type is lower-cased and joined
						// with a dot, so ST FM Customer becomes st.Customer.
						int idx = sData.indexOf(ConstantsBasic.FM);
						sReturnType = (sData.substring(0, idx)).toLowerCase() + "." + sData.substring(idx+1);
						if(logger_MDA.isInfoEnabled()) {
							logger_MDA.info("MDAComposer : returnType : '" + sReturnType + "'");
						}
					} else {
						logger_MDA.error("MDAComposer : Failed to get returnType for alias : '" + sAlias + "'");
					}
				}
				if(logger_MDA.isDebugEnabled()) {
					long lElapsed = System.currentTimeMillis() - lStart;
					logger_MDA.debug("TF.Core, Figuring out the return type done in " + lElapsed + " ms. (" + sReturnType + ")");
					lStart = System.currentTimeMillis();
				}
			} else {
				if(logger_MDA.isInfoEnabled()) {
					logger_MDA.info("MDAComposer : returnType from registry : '" + sReturnType + "'");
				}
				if(logger_MDA.isDebugEnabled()) {
					lStart = System.currentTimeMillis();
				}
			}
			
			Object willBeReturned = null;
			// A missing or String return type yields text: the top-level text entry of the JSON if
			// present, otherwise the whole JSON text.
			if(sReturnType == null || "String".equalsIgnoreCase(sReturnType)) {
				// Just try to get the text, without any []
				willBeReturned = jso.opt("");
				if(willBeReturned == null) { // did not work, so... get everything
					willBeReturned = jso.toString();
				}
			} else {
				TF_Complex tfc = new TF_Complex(container);
				// Complex return types are converted from the JSON text into a dynamic array
				// shaped by the resolved type.
				willBeReturned = tfc.toDynArray(jso.toString(), sReturnType);
				if(doMDAValidation) {
					String toInvert = null;
					// Validation round-trips the result to JSON and back. A dynamic array is first
					// loaded into a DIMed variable from element 1 onward, and its JSON is wrapped
					// under the **ArrayContents** key before converting back.
					if(willBeReturned.toString().indexOf(ConstantsBasic.IM) > 0) { // a dynArray !
						String sWBR = willBeReturned.toString();
						String[] ssParams = sWBR.split(ConstantsBasic.sIM);
						int nLen2 = (sWBR.length() - 1);
						int nC2 = 0;
						while (sWBR.charAt(nLen2--) == ConstantsBasic.IM) {
							nC2++;
						}
						jVar jv = jVarFactory.get();
						container.DIM(jv, ssParams.length + nC2);
						int nStart2 = 1;
						for (String s:ssParams) {
							container.set(container.aGet(jv, nStart2++), s);
						}
						toInvert = tfc.toJSON(jv, sReturnType).toString();
						toInvert = "{\"" + "**ArrayContents**" + "\":" + toInvert + "}";
					} else {
						toInvert = tfc.toJSON(willBeReturned, sReturnType).toString();
					}
				    String newdyn = tfc.toDynArray(toInvert, sReturnType).toString();
					
					// Matching round-trip results are prefixed [OK]:, otherwise [NOK]: followed by
					// the value, an IM and the raw JSON for comparison.
					if(willBeReturned.toString().equals(newdyn.toString())) {
						willBeReturned = "[OK]:" + willBeReturned;
					} else {
						willBeReturned = "[NOK]:" + willBeReturned 
								+ ConstantsBasic.sIM + jso.toString();
					}
				}
			}
			if(logger_MDA.isDebugEnabled()) {
				long lElapsed = System.currentTimeMillis() - lStart;
				logger_MDA.debug("TF.Core, conversion to dynArray done in " + lElapsed + " ms.");
				lStart = System.currentTimeMillis();
			}
			return jVarFactory.get(willBeReturned.toString());
		} catch (Exception e) {
			(new TF_ErrorHandling(container)).setT24Exception(e);
			logger_MDA.error("Error in TF_Core during doMdaRequest", e);
			return jVarFactory.get();
		}
	}	

	/**
	 * compileAndLoad(compileString, file)
	 * @param jBC compilable string
	 * @param File name
	 * @return 0 if failed , 1 if successful
	 */
	public Object compileAndLoad(Object compileString, Object file) {
		// Standard output and error are swapped for null streams during compilation so compiler
		// output does not reach the console; the saved streams are put back both on success and
		// when an Exception is caught.
		int rtn = 0;
		PrintStream out = System.out, err = System.err;
		System.setOut(new NullPrintStream());
		System.setErr(new NullPrintStream());

		// These global properties make the compiler load the compiled classes and run outside
		// development mode; they stay set after this call returns.
		TAFJSystem.getInstance().setProperty("temn.tafj.compiler.load.classes","true");
		TAFJSystem.getInstance().setProperty("temn.tafj.compiler.internal.development","false");
		tcompile tc = new tcompile();
		try {
			tc.init(new String[]{}, -1);
			BasicCompiler bc = tc.getBasicCompiler();
			BasicFile bf = new BasicFile(new File(file.toString()));
			// The given source text serves as both original and converted contents; the file name
			// identifies the compiled unit.
			bf.setOriginalContents(compileString.toString());
			bf.setConvertedContents(compileString.toString());
			bc.compileFileMain(bf, "", false, "DirectCompilation", false);
			bc.destruct();
			// rtn becomes 1 only after compileFileMain and destruct return without throwing.
			rtn = 1;
			System.setOut(out);
			System.setErr(err);
		} catch (Exception e) {
			// Standard error is restored before logging, so anything the logger writes there is
			// not swallowed by the null stream.
			System.setErr(err);
			logger.error("Error in TF_Core during compileAndLoad", e);

			System.setOut(out);
			System.setErr(err);
		} 
		return jVarFactory.get(rtn);
	}
}
