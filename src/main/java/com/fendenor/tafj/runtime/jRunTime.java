package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.CallStackInterface;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.IntAndKey;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.SessionKilledException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.statistics.JBCProfiler;
import com.fendenor.tafj.metrics.TracerFacade;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.operators.jOperators;
import com.fendenor.tafj.runtime.statements.jStatements;
import com.fendenor.tracer.TemnSpan;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import com.fendenor.tafj.common.exception.NeedRestartException;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.common.exception.SessionLogoffException;
import com.fendenor.tafj.common.jVarImpl;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.runtime.debugger.DebuggerBridge;
import com.fendenor.tafj.runtime.debugger.DebuggerInterface;
import com.fendenor.tafj.runtime.debugger.eclipse.DebuggerEventHandler;
import com.fendenor.tafj.uid.UniqueID;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSelectList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import com.fendenor.tafj.common.security.T24RequestUtil;
import com.fendenor.tafj.common.statistics.UnitOfWorkKPI;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.exception.AbortRuntimeException;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.ExitRuntimeException;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import java.io.PrintStream;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.tafj.cache.CacheDictItem;
import com.fendenor.tafj.common.listener.IBasicInputListener;
import com.fendenor.tafj.common.listener.IBasicOutputListener;
import com.fendenor.tafj.io.DuplexClient;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.runtime.debugger.DebuggerListener;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import com.fendenor.tafj.common.BackgroundOutputStream;
import com.fendenor.tafj.common.exception.MissingSubroutineRuntimeException;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.jVarConstFactory;
import com.fendenor.tafj.common.net.IONet;
import com.fendenor.tafj.compiler.tcompile;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.jql.jQLParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Vector;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jPosition;
import com.fendenor.tafj.common.dynArray.Entry;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.metrics.MetricFacade;
import com.fendenor.tafj.rules.RulesEngineFacade;
import java.lang.reflect.Field;
import com.fendenor.tafj.common.exception.JBCCatchableException;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import java.lang.reflect.Method;

/** The runtime class for all compiled BASIC applications.
  */

public class jRunTime extends jBaseInternalFunctions implements Constants
{ 
	//The total time spent within the method+within all other methods that this one calls	
	long totalTime = 0;
	//The time spent within the method in order to convert the internal data to a string. The time spent for the profiling 
	//itself is not included here. 
	long profilingTime = 0;
	
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");
    final static Logger logger_BASIC = LoggerFactory.getLogger("BASIC");
    final static Logger logger_T24 = LoggerFactory.getLogger("T24");
    final static Logger logger_DATABASE = LoggerFactory.getLogger("DATABASE");
    final static Logger logger_ITYPE = LoggerFactory.getLogger("ITYPE");
    final static Logger logger_EXECUTE = LoggerFactory.getLogger("EXECUTE");
    final static Logger logger_CALLSTACK = LoggerFactory.getLogger("CALLSTACK");
    final static Logger logger_COMPONENT_USAGE = LoggerFactory.getLogger("COMPONENT_USAGE");
    
    private static boolean NOLINENO = false;
    private static boolean CHECKCACHE = false;
    private static boolean ENABLEDEBUG = false;
    private static boolean LOGGERTOPICAPI = false;
    private static boolean LOGGERENABLEAPI = true;
    
    private static boolean RUNNING_JREBEL = false;
    private static boolean USE_GLOBAL_CACHE = false;

    /**
     * Call stack index counter
     */
    static long callStackIndex = 0;
    
    public jFunctions functions = null;
     
    
    public jStatements statements = null;
    
    public jOperators operators = null;
    
    public jSession session = null;
    
    public jAtVariable atVar = null;
    
    public jSysFunc sysFunc = null;
    
    int lastLineNumber = -1;
    
	@Deprecated 
	public final boolean _Cached=false;
	
	protected int lbl_CATCH__ERROR() {return Integer.MIN_VALUE;	}
    
    /**
	 * Set to true if a mv was omitted in order to detect optional mv's
	 * missing during a call to this function
	 */
	public boolean isMissing () { return false; }
    public boolean isTenant () { return false; }

	public boolean isFake () { return false; }
    public static Object INSTANCE(jSession session) { return null; }
	
    /**
     * This object is a generic object, it can hold somehow the initialized structure
     * types.
     */
	public jVar _file0001= jVarFactory.get();
    
    private int _nCurrLine=0;         // Current Line Number
    
    private String _sCurrFile="";       // Current File Name
    
    private String _sBasicName = "";
    
    /**
     * Integer.MIN_VALUE, the same value lbl_CATCH__ERROR returns.
     */
    private static final int NULL_INT = 0x80000000;
    
    private static boolean RUNTIME_STATS_INITIALIZED = false;
    
    private static boolean RUNTIME_STATS = false;
    private static boolean JBCPROFILERENABLED = false;
    private CoverageData _coverageData = null;
    
    private long _lLastInvocationTime = 0;
    
    private boolean _needRestart = false;

    byte [] enteringContext = null;

    protected int _Sys_PostGlobus = -1;
    protected boolean _Sys_FlagStop = false;
    protected int _Sys_ReturnTo = -1;
    protected jVar _Sys_RetRoutine = jVarFactory.get();
    private jVar ITYPE_RET = null;
    private String DF_COMMIT_CAPTURE = "DF_COMMIT_CAPTURE(";
    private String TIME = "TIME";
    private int deepGosub = 0;
    private boolean inBreakMode = false;
    private static boolean JBCTRACERENABLED = false;
    private static boolean JBCMETERENABLED = false;
    
    /** Stub entry point; returns null unless overridden.
    */
	public jVar run(Object ... args) {return null;}
	
	public jVar invoke(Object ... args) {return null;}
	
		
    /**
     * The Object overloads convert to jVar without caching and pass to the typed operator. The ne
     * variants return 1 or 0 as the negation of the equal variant.
     */
    public final long op_ne(Object obj1, Object obj2)
    {
        return op_ne(toVarNoCache(obj1), toVarNoCache(obj2));
    }

    public final long op_equal(Object obj1, Object obj2)
    {
        return op_equal(toVarNoCache(obj1), toVarNoCache(obj2));
    }
    
    public final long op_equal(Object obj1, char obj2)
    {
        return op_equal(toVarNoCache(obj1), obj2);
    }
    
    public final long op_equal(Object obj1, String obj2)
    {
        return op_equal(toVarNoCache(obj1), obj2);
    }
    
    public final long op_equal(Object obj1, long obj2)
    {
        return op_equal(toVarNoCache(obj1), obj2);
    }
    
    public final long op_equal(Object obj1, PreciseDecimal obj2)
    {
        return op_equal(toVarNoCache(obj1), obj2);
    }
    
    public final long op_equal(Object obj1, jVar obj2)
    {
        // A null jVar never equals anything, so ne with a null jVar is always 1.
        if (obj2!=null && obj2.equals(toVarNoCache(obj1)))
            return 1;
        return 0;
    }
    
    public final long op_equal(Object obj1, CharArray obj2)
    {
        // If obj2 is a null CharArray, the result depends on the equals method of the converted
        // value.
        if (toVarNoCache(obj1).toCharArray().equals(obj2))
            return 1;
        return 0;
    }
    
    public final long op_ne(Object obj1, char obj2)
    {
        return (op_equal(toVarNoCache(obj1), obj2) == 0 ? 1 : 0);
    }
    
    public final long op_ne(Object obj1, String obj2)
    {
        return (op_equal(toVarNoCache(obj1), obj2) == 0 ? 1 : 0);
    }
    
    public final long op_ne(Object obj1, long obj2)
    {
        return (op_equal(toVarNoCache(obj1), obj2) == 0 ? 1 : 0);
    }
    
    public final long op_ne(Object obj1, PreciseDecimal obj2)
    {
        return (op_equal(toVarNoCache(obj1), obj2) == 0 ? 1 : 0);
    }
    
    public final long op_ne(Object obj1, jVar obj2)
    {
        if (obj2!=null && obj2.equals(toVarNoCache(obj1)))
            return 0;
        return 1;
    }

    
    public final long op_ne(Object obj1, CharArray obj2)
    {
        if (toVarNoCache(obj1).toCharArray().equals(obj2))
            return 0;
        return 1;
    }
    

    public void invokeStop (String name, boolean isFunction) {
    	invokeStop(name, isFunction, new jVar[0]);
    }
    public void setIsBackground(boolean b) {
    	atVar = getSession().getAtVar();
    	ATVAR("TTY").set("phantom");
    	getSession().setIsBackground(b);
    }
    
    /**
     * Binds to the session of the given runtime, or, when it has none, initialises the system and
     * creates a fresh session before the shared init.
     */
    public void init(jRunTime runtime) {
    	if (!RUNTIME_STATS_INITIALIZED) {
    		RUNTIME_STATS = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.statistics", false);
    		RUNTIME_STATS_INITIALIZED = true;
            NOLINENO = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.nolineno", false);
            CHECKCACHE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.check.cache", false);
            ENABLEDEBUG = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.debug", true);
            LOGGERTOPICAPI = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.logger.api.jms", false);
            LOGGERENABLEAPI = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.logger.api", true);
            JBCPROFILERENABLED = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.jbc.profiler", false);
            if (JBCPROFILERENABLED) {
            	String dataDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR);
            	File f = new File(new File(dataDir).getParent(), "JBCProfilerData.csv");
            	JBCProfiler.INSTANCE.setEnable(true,f);
            }
            JBCMETERENABLED = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.jbc.meter", true);
    	}
    	if (runtime.getSession() == null) {
    	   	TAFJSystem.init(null, "RUNTIME");
        	createSession(null, "");
    	} else
    		session = runtime.getSession();
    	init(session);
    }

    /**
     * Like init(session) but skips the one-time property load, so the static flags stay as they
     * are until some full init runs.
     */
    public void initLight (jSession session) {
    	super.init(session);
    	if (functions != null)
    		return;
    	this.session = session;
    	functions = session.getFunctions();
    	statements = session.getStatements();
    	operators = session.getOperators();
    	atVar = session.getAtVar();
    	sysFunc = session.getSysFunc();
        USE_GLOBAL_CACHE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);
    }


        /**
         * Reads the runtime properties once per JVM into static flags; later sessions reuse the
         * first values even if properties change. Unless override is set, a runtime that already
         * has its helpers keeps them, so a repeat init with another session does not rebind it.
         */
        public void init(jSession session,boolean override) {
    	if (!RUNTIME_STATS_INITIALIZED) {
    		RUNTIME_STATS = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.statistics", false);
    		RUNTIME_STATS_INITIALIZED = true;
            NOLINENO = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.nolineno", false);
            CHECKCACHE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.check.cache", false);
            ENABLEDEBUG = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.debug", true);
            LOGGERTOPICAPI = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.logger.api.jms", false);
            LOGGERENABLEAPI = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.logger.api", true);
            JBCPROFILERENABLED = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.jbc.profiler", false);
            if (JBCPROFILERENABLED) {
            	String dataDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR);
            	File f = new File(new File(dataDir).getParent(), "JBCProfilerData.csv");
            	JBCProfiler.INSTANCE.setEnable(true,f);
            }
            JBCMETERENABLED = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.jbc.meter", true);
            // The JRebel flag is read only on this path; the init(jRunTime) overload leaves it at
            // its earlier value.
            RUNNING_JREBEL = System.getProperty("rebel.tafj-jruntime-invoker", "false").equalsIgnoreCase("true");
    	}
    	super.init(session);
    	if (functions != null && !override)
    		return;
    	this.session = session;
    	functions = session.getFunctions();
    	statements = session.getStatements();
    	operators = session.getOperators();
    	atVar = session.getAtVar();
    	sysFunc = session.getSysFunc();
        USE_GLOBAL_CACHE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);
    }    
	@Override
    public void init(jSession session) {
    	init(session,false);
    }
    
    public void invokeStart (String name, boolean isFunction) {
    	invokeStart(name, isFunction, (jVar[])null);
    }

    /**
     * Entry bookkeeping for every call to a BASIC routine; invokeStop must undo the call-stack
     * push, the enterFunction and the span started here.
     */
    public void invokeStart (String name, boolean isFunction,jVar... vars) {
    	if (RUNNING_JREBEL && session.isRemoteDebugger()) {
    		logger.debug("Running with javaAgent activated in debug from Eclipse. Saving context ....");
    		long start = System.currentTimeMillis();
    		// we need to dump the context .... 
    		enteringContext = ContextDumper.storeContext(session, vars);
    		long end = System.currentTimeMillis();
    		logger.debug("Context saved in "+(end-start)+"ms.");
    	}
    	if (session == null) {
    		createSession(null, "");
        	init(session);
		}
    	if (session.getUnitTestRecorder() != null) {
    		session.getUnitTestRecorder().dumpCall(this,vars);
    	}
		if (session.isJimiOn()) {
			session.getStatisticsJIMI().call(this,0);
		}

        session.pushToCallStack(this);
        
        session.getStatisticsRuntime().incCall();

        // On a call-stack check failure the routine is marked with subroutine state -3 and the
        // method returns early. The call-stack push above is kept, but no span is started.
        if (!isFunction && session.getCallStacker() != null) {
            try {
                session.getCallStacker().checkCallStack(name);
            } catch (Exception e) {
                session.setCallStackException(e.getMessage());
                session.setStateSubroutine(-3);
                return;
            }
        }
        
        if (session.IsDebuggerEnabled()) {
        	session.getDebugger().callStackChanged(session);
        }
		
        if (isFunction) {
        	session.enterFunction();
        }
        
        deepGosub = 0;
        inBreakMode = false;
        if (JBCPROFILERENABLED)	
        	tickStart();
        
        // This routine name switches the tracer before the span below is opened, so its own span
        // goes to the new tracer.
        if ("JF.INITIALISE.CONNECTION".equals(getBASICName())) {
        	 TracerFacade.getInstance().setTracer("APPSERVER");
        }
            
    	TemnSpan span = TracerFacade.getInstance().startSpan(this.getBASICName());
    	StringBuilder builder = new StringBuilder();
    	if (vars !=null ) {
    		for (int i = 0 ; i <vars.length;i++) {
    			// Every argument must be non-null, since each is turned to a string for the span
    			// tag even when tracing yields no span.
    			builder.append(vars[i].toString()).append(i<vars.length-1 ? "," : "");
    		}
    		if (span!=null)
    			span.tag("agrs", builder.toString());
    	}
    }
    
    public final void setLastInvocationTime(long lInvocationTime) {
    	_lLastInvocationTime = lInvocationTime;
    }
    public final long getLastInvocationTime() {
    	return _lLastInvocationTime;
    }
    
    /**
     * Undoes the entry bookkeeping without ending the call, then puts the argument values back
     * from the context saved at invokeStart. Restore errors are only logged.
     */
    public void invokeRestart(String name, boolean isFunction,jVar... vars) {
		try {
		if (session.IsDebuggerEnabled()) {
			session.getBasicCallStack().pop();
		}
        session.popFromCallStack();    
        if (session.isJimiOn()) {
        	session.getStatisticsJIMI().callReturn(this);
        }
		if (isFunction)
        		session.exitFunction();
		deepGosub = 0;
        inBreakMode = false;
        ContextDumper.matchArgs(vars, ContextDumper.restoreContext(session, enteringContext));
	} catch (IOException e) {
		logger.error("ERROR", e);
	} catch (ClassNotFoundException e) {
		logger.error("ERROR", e);
	}
    }

    /**
     * Exit bookkeeping paired with invokeStart. Recorder errors are logged and ignored, but a
     * killed session throws before the call-stack pop, so the stack is left as is.
     */
    public void invokeStop (String name, boolean isFunction,jVar ...vars) {
    	if (session.getUnitTestRecorder() != null) {
    		try {
    			session.getUnitTestRecorder().dumpReturn(this,(isFunction)?_Sys_RetRoutine:null,vars);
    		} catch (Exception e) {
    			logger.error("ERROR in invokeStop", e);
    		}
    	}
    	if (session.isKilled()) {
	        throw new SessionKilledException(BasicErrors.SESSIONKILLED);
	    }
        session.popFromCallStack();
        		
        
        if (session.IsDebuggerEnabled()) {
        	session.getDebugger().callStackChanged(session);
        }
       
        if (session.isJimiOn()) {
        	session.getStatisticsJIMI().callReturn(this);
        }
        if (isFunction)
        	session.exitFunction();
        enteringContext=null;
        // After this routine's stats are recorded, its total time goes to the caller as time spent
        // outside it. Its own profiling overhead goes to the caller too, converted from
        // nanoseconds to microseconds, so that overhead is not counted as the caller's work.
        if (JBCPROFILERENABLED) {
		    long start = System.nanoTime();
		    tickEnd();
		    long tTime = getTotalTime();
		    long pTime = profilingTime;
			JBCProfiler.INSTANCE.addStats(getBASICName(), getTotalTime(), getSelfTime());
			resetProfilingData();
	    	jRunTime parent = null;
	    	// The peek happens after the pop, so this is the caller, or null for a top-level
	    	// routine.
	    	if (session._callStack.size() >0)
	    		parent = session._callStack.peek();
	    	long end = (System.nanoTime () - start)/1000 + pTime;
	    	if (parent != null) {
	    		parent.addOutSideCallTime(tTime);
	    		parent.addProfilingTime(end);
	    	}
        }
        
        TracerFacade.getInstance().stopSpan();
        
    }
    
    public void invokeTraceNoExist(String basicName) {
    	String callerName = "<unknown>";    	
    	if (session.IsDebuggerEnabled()) {
        	// In the Debug Mode recognize calling routine to show better error explanation
	        try {				
				// The caller name is taken only when the debugger is on. If the call-stack peek
				// throws a runtime exception, "<unknown>" is kept.
				callerName = session.getBasicCallStack().peek().getBASICName();
			}
	        catch (RuntimeException e) {
	        	// just uses initialized value for callerName
			}
    		
    	}
        logger.error("The BASIC code '" + basicName + "' called by '" + callerName + "' doesn't exist"); //$NON-NLS-1$
        
    }
    
    public final int getLastLineNumber() {
    	return this.lastLineNumber;
    }
    
    /**
     * Returns true whenever component-usage debug logging is off or there is no session. Only with
     * debug on and a session does it depend on JIMI.
     */
    public final static boolean logComponentUsageEnabled(jSession session) {
        if (logger_COMPONENT_USAGE.isDebugEnabled() && session!=null) {
            return session.isJimiOn();
        } else {
            return true;
        }
    }

    public final static void logComponentUsage(jSession session, String type, String componentName,
    		String componentDetails, String message) {
        if (logger_COMPONENT_USAGE.isDebugEnabled()) {
            // The routine on top of the call stack is reported as the user of the component.
            jRunTime caller = session.peekFromCallStack();
            if (caller != null) {
                String basicName = caller.getBASICName();
                logger_COMPONENT_USAGE.debug(basicName + "," + componentName + "," + type + "," + componentDetails + "," + message);
            } else {
                logger_COMPONENT_USAGE.debug("N/A," + componentDetails);
            }
        }
    }

    public final String getCallStackException() {
        return session.getCallStackException();
    }

    public final void setCallStacker(CallStackInterface stacker) {
        session.setCallStacker(stacker);
    }
    
	@Deprecated
	public void setAlias (String s) {
	};
	@Deprecated
	public String getAlias () {
		return null;
	}
    // These are should commonly be overridden in the derived classes

    public String getBASICName() {return _sBasicName; }
    
    public String getPackageBasic () {
    	return "Unknown";
    }
    
    public String[] getVarList() {return null;};
    public String[] getComponentList() {return null;};
    public static String[] getParamListStatic () { return null; }
    public String[] getParamList() {return null;};
    public jVar[] getParams () {return null; }
    
    public int getNbLines(){return(0);}
    
    /**
     * Always returns a new empty array.
     */
    public final long[] getHash () { return new long[0]; } 
    public final void setBASICName(String sBasicName) { _sBasicName=sBasicName; 
    } 
    
	public final String toString()
	{
		return getBASICName();
	}
	
	public String getVarValue(String varName)
	{
		return "N/A";
	}
	
	public String setVarValue(String varName, String varValue)
	{
		return "N/A";
	}
    
    // Functions to return the boolean values
    public final boolean boolVal(long nValue) { return (nValue!=0l ? true:false); }
    public final boolean boolVal(int nValue) { return (nValue!=0 ? true:false); }
    
    /**
     * A jVar that is numerically false still counts as true while it holds a select list, so a
     * select-list variable can be tested as a condition.
     */
    public final boolean boolVal(jVar obj)
    {
    	if (obj == null) {
    		return false;
    	}
    	boolean bool = obj.toBoolean();
    	if (!bool) {
    		if (obj.getSelectList() !=null)
    			bool = true;
    	}
    	return bool;
    }
    
    public final boolean boolVal(CharArray obj)
    {
        return boolVal(obj.getInternal(), obj.getOffset(), obj.length()); 
    }
    
    public final boolean boolVal(PreciseDecimal preciseDecimal) {
    	if (preciseDecimal == null)
    		return (false);
    	return (preciseDecimal.compareTo(PreciseDecimal.ZERO) != 0);
    }
    
    public final boolean boolVal(boolean bValue)
    {
        return bValue;
    }

    /**
     * A string is true unless it is empty or made of '0' and '.' only; any other first character
     * is true without parsing, so "abc" and "-0" are both true.
     */
    public final boolean boolVal(String objString)
    {
        if (objString==null)return(false);
        int nLen = objString.length();
        if (nLen==0)return(false);

        char cTmp = objString.charAt(0);
        if (cTmp!='0' && cTmp!='.')return(true);

        int nPos=0;
        boolean bDecPoint=false;
        if (cTmp=='.')bDecPoint=true;
        int nLeft = session.getPrecision();
        
        // The precision budget counts characters after the first decimal point, including further
        // dots; running past it stops the scan and yields false.
        while (++nPos!=nLen)
        {
            if (bDecPoint && nLeft--<=0)return(false);

            cTmp = objString.charAt(nPos);
            if (cTmp=='0')continue;
            if (cTmp=='.'){bDecPoint=true; continue;}

            return(true);
        }

        return(false);
    }

    public final boolean boolVal(char[] objChar)
    {                                                                                  
        return boolVal(objChar, 0, objChar.length); 
    }

    /**
     * Zero-or-dot test for a character range; a leading space also goes to the scan (the String
     * overload treats it as true). Once a '.' is seen, only session precision digits are checked:
     * with precision 4, "0.00001" is false because the fifth decimal is never reached.
     */
    public final boolean boolVal(char[] objChar, int offset, int length)
    {
        int nLen = offset + length;
        if (length==0)return(false);

        char cTmp = objChar[offset];
        if (cTmp!='0' && cTmp!='.' && cTmp!=' ')return(true);

        int nPos=offset;
        boolean bDecPoint=false;
        if (cTmp=='.')bDecPoint=true;
        int nLeft = session.getPrecision();
        
        while (++nPos<nLen)
        {
            if (bDecPoint && nLeft--<=0)return(false);

            cTmp = objChar[nPos];
            if (cTmp=='0')continue;
            if (cTmp=='.'){bDecPoint=true; continue;}
            return(true);
        }

        return(false);
    }
    
    /**
     * BASIC truth for any runtime value. Null and unknown types are false, so a new boxed numeric
     * type must be added here or it will always test false.
     */
    public final boolean toBoolean(java.lang.Object obj)
    {
        if (obj == null)
            return false;
        
        if (obj instanceof jVar) {
            boolean bRet = false;
            jVar var = (jVar) obj;
            // An empty jVar is false without touching its contents. A jVar holding a file
            // descriptor is also false, and a warning with the BASIC call stack is logged instead.
            if (var.length() == 0) {
                // empty value is false
            } else if (var.getFileDescriptor() != null) {
                logger.warn("Non-numeric value -- ZERO USED ,{}", new Object[] { getSession().getBasicCallStack().toString().replace("\n", "") }); //$NON-NLS-1$
            } else {
                bRet = var.toBoolean(session.getPrecision());
            }
            return bRet;
        }
        if (obj instanceof char[]) {
            return boolVal((char[]) obj);
        }
        if (obj instanceof CharArray)
        {
            return boolVal((CharArray)obj);
        }
        if (obj instanceof String) {
            return boolVal((String) obj);
        }
        // Decimals and doubles are rounded to session precision first, so a value smaller than
        // that precision counts as false.
        if (obj instanceof PreciseDecimal)
        	return ((PreciseDecimal)obj).makePrecise(session.getPrecision()).compareTo(jVar.ZERO)!=0;
	    if (obj instanceof Double) {
	    	return (new PreciseDecimal(((Double)obj).doubleValue()).makePrecise(session.getPrecision()).compareTo(jVar.ZERO)!=0);
	    }
	    if (obj instanceof Integer) {
	    	return (((Integer)obj).intValue()!=0);
	    }
        if (obj instanceof IntAndKey) {
            return (((IntAndKey)obj).intValue()!=0);
        }
	    if (obj instanceof Long) {
	    	return (((Long)obj).longValue()!=0);
	    }	    
        return false; 
       
    }


	/*
	 * Propagates a stop state (-2 / -3) to the session.
	 */
	protected void check(int state) {
		if (state == -2) {
			session.setStateSubroutine(-2);
		}

		if (state == -3) {
			session.setStateSubroutine(-3);
		}
	}

	protected int postGOSUB() {
		// A subroutine state below -1 (the -2 and -3 stop states set through check()) overrides
		// any pending return target.
		if ((session.getStateSubroutine() < -1)) {
			return session.getStateSubroutine();
		}
		// _Sys_ReturnTo is used only once: it is cleared as it is read, so the next GOSUB returns
		// -1 unless the target is set again.
		if (_Sys_ReturnTo != -1) {
			int nRet = _Sys_ReturnTo;
			_Sys_ReturnTo = -1;
			return nRet;
		}
		return -1;
	}

	/**
	 * Logs the call and checks it against the session call stacker; "-gs:"
	 * is ignored.
	 * 
	 * @param call
	 * @throws Exception
	 */
	public final void checkCallStack(String call) throws Exception {
		if(logger_CALLSTACK.isDebugEnabled()) {
			// callStackIndex is a static counter shared by all instances and is incremented
			// without synchronization. It advances only while CALLSTACK debug logging is enabled.
			logger_CALLSTACK.debug(callStackIndex++ + " : " + call);
		}
		
		if (session.getCallStacker() != null) {
			// The "-gs:" marker only skips the call-stacker check; it is still logged and still
			// advances callStackIndex above.
			if ( call.equals("-gs:") )
				return ;
			try {
				session.getCallStacker().checkCallStack(call);
			} catch (Exception e) {
				// The message is stored on the session before the exception is rethrown, so it can
				// still be read after the stack unwinds.
				session.setCallStackException(e.getMessage());
				throw e;
			}
		}
	}

	// -------------------------------------------------------------------------
	// OPERATORS
	// -------------------------------------------------------------------------

	/** a field / value / sub-value position: one left out (null) is 0, as jVarImpl.set takes it */
	private final int toPosition(Object o) {
		return o == null ? 0 : toInt(o);
	}

	private final int toInt(Object o) {
		int n = 0;
		if (o == null) {
			// A null operand maps to Integer.MIN_VALUE, which keeps it apart from a real 0. A
			// String or CharArray that does not parse falls back to 0, and any other type also
			// gives 0.
			n = Integer.MIN_VALUE;
		} else if (o instanceof Integer) {
			n = ((Integer) o).intValue();
		} else if (o instanceof Long) {
			n = ((Long) o).intValue();
		} else if (o instanceof PreciseDecimal) {
			n = ((PreciseDecimal) o).intValue();
		} else if (o instanceof jVar) {
			// The long is cast to int, so values outside the int range wrap around instead of
			// being clamped.
			n = (int) ((jVar) o).toLong();
		} else if (o instanceof Double) {
			n = ((Double) o).intValue();
		}
		
		else if(o instanceof IntAndKey) {
			n = ((IntAndKey) o).intValue();
		}
		else {
			try {
				if (o instanceof String) {
					n = Integer.parseInt((String) o);
				} else if( o instanceof CharArray)
				{
					n = ((CharArray)o).toInt();
				}
			} catch (Exception ex) {
				// not a number: keep 0
			}
		}
		return n;
	}

	protected final jVar toPreciseVar(Object o) {
		if (o == null) {
			return jVarFactory.get((String) null);
		}
		jVar r = null;
		if (o instanceof jVar) {
			r = session.jvHelper
					.makePrecise((jVar) o, session.getPrecision());
		} else if (o instanceof String) {
			r = jVarFactory.get((String) o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else if (o instanceof char[])
		{
			r = jVarFactory.get((char[]) o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else if( o instanceof CharArray)
		{
			r = jVarFactory.get((CharArray)o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		}else if (o instanceof PreciseDecimal) {
			r = jVarFactory.get((PreciseDecimal) o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else if (o instanceof Integer) {
			r = jVarFactory.get((Integer) o);
		} else if (o instanceof Double) {
			r = jVarFactory.get(((Double) o).doubleValue())
					.makePreciseInternal(session.getPrecision(),
							PreciseDecimal.roundingMode);
		} else if (o instanceof Long) {
			r = jVarFactory.get(((Long) o).longValue()).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else {
			// Any other type is cast to jVar here, so a type that is not a jVar throws
			// ClassCastException.
			r = session.jvHelper.makePrecise((jVar) o, session.getPrecision());
		}
		return r;
	}

	protected final jVar toPreciseVar(Object o, int precise) {
		if (o == null) {
			return jVarFactory.get((String) null);
		}
		jVar r = null;
		if (o instanceof jVar) {
			r = session.jvHelper.makePrecise((jVar) o, precise);
		} else if (o instanceof String) {
			r = jVarFactory.get((String) o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else if (o instanceof char[])
		{
			r = jVarFactory.get((char[]) o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else if ( o instanceof CharArray)
		{
			r = jVarFactory.get((CharArray)o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		}else if (o instanceof PreciseDecimal) {
			r = jVarFactory.get((PreciseDecimal) o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else if (o instanceof Integer) {
			r = jVarFactory.get(((Integer) o).intValue());
		} else if(o instanceof IntAndKey) {
			r = jVarFactory.get(((IntAndKey) o).intValue());
		} else if (o instanceof Double) {
			r = jVarFactory.get(((Double) o).doubleValue())
					.makePreciseInternal(precise,
							PreciseDecimal.roundingMode);
		} else if (o instanceof Long) {
			r = jVarFactory.get(((Long) o).longValue()).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else {
			r = session.jvHelper.makePrecise((jVar) o, precise);
		}
		return r;
	}

	protected final jVar toVar(Object o) {
		jVar r = null;
		if (o == null) {
			// Values taken from VarCache are only valid until the next VarCache.reset(), which the
			// loop tests call on every iteration. CharArray and IntAndKey get a new variable from
			// jVarFactory instead.
			r = session.VarCache.get();
			r.set((String) null);
		} else if (o instanceof jVarImpl) {
			// An existing jVarImpl is returned as is, not copied, so the caller's variable is
			// changed by any later set() or dec().
			r = (jVar) o;
		} else if (o instanceof String) {
			r = session.VarCache.get();
			r.set((String) o);
		} else if (o instanceof Integer) {
			r = session.VarCache.get();
			r.set(((Integer) o).intValue());
		}else if (o instanceof Double)
		{
			r = session.VarCache.get();
			r.set(new PreciseDecimal(((Double)o).doubleValue()));
		}
		else if (o instanceof Long) {
			r = session.VarCache.get();
			r.set(((Long) o).longValue());
		} else if (o instanceof Character) {
			r = session.VarCache.get();
			r.set(((Character) o).charValue());
		} else if( o instanceof CharArray)
		{
			r = jVarFactory.get();
			r.set((CharArray) o);
		}
		else if(o instanceof IntAndKey) {
			r= jVarFactory.get(); 
			r.set(((IntAndKey)o).intValue());
		}
		else if (o instanceof PreciseDecimal) {
			r = session.VarCache.get();
			r.set((PreciseDecimal) o);
		} else {
			r = (jVar) o;
		}
		return r;
	}

	// -------------------------------------------------------------------------
	// STATEMENTS
	// -------------------------------------------------------------------------

	protected boolean _ForAccepted_(Object vLoopBegin, Object vLoopTo,
			Object vLoopStep) {

		jVar vB = toVar(vLoopBegin);
		jVar vT = toVar(vLoopTo);
		jVar vS = toVar(vLoopStep);

		/* check the limit here */
		if (vT.length() == 0) {
			return false;
		}

		return _TestForDDD_(vB.isInt() ? vB.toLong() : vB.doubleValue(), vT
				.isInt() ? vT.toLong() : vT.doubleValue(),
				vS.isInt() ? vS.toLong() : vS.doubleValue());
	}

	private static boolean DEC_FOR = true;

	protected final boolean _TestFor_(Object c, Object l, Object s) {
		// Each loop test starts by resetting the per-session VarCache, so the temporaries toVar()
		// takes from it are reused on every iteration instead of piling up.
		session.VarCache.reset();

		jVar vS = toVar(s);
		long lS = vS.toLong();
		PreciseDecimal bS = vS.toBigDecimal();

		jVar vC = toVar(c);
		jVar vL = toVar(l);

		if (vC.isInt() && vS.isInt()) {
			if (_TestForNNN_(vC.toLong(), vL.toLong(), lS)) {
				return true;
			}
			if (DEC_FOR) {
				vC.dec(lS);
			}
			return false;

		} else if (!vC.isInt() && (vS.isInt())) {
			if (_TestForPPN_(vC.toBigDecimal(), vL.toBigDecimal(), lS))
				return true;
			if (DEC_FOR) {
				vC.dec(vS.toBigDecimal());
			}
			return false;
		} else {
			if (_TestForDDD_(vC.doubleValue(), vL.doubleValue(), bS
					.doubleValue()))
				return true;
			if (DEC_FOR) {
				vC.dec(bS);
			}
			return false;
		}
	}

	protected final boolean _TestFor_(Object c, Object l, long s) {
		session.VarCache.reset();

		jVar vC = toVar(c);
		jVar vL = toVar(l);

		// An empty limit makes the test fail at once, with no decrement. The overloads with an
		// Object limit and an Object step do not make this check.
		if (vL.length() == 0) {
			return false;
		}

		if (vC.isInt()) {
			if (_TestForNNN_(vC.toLong(), vL.toLong(), s))
				return true;

			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;
		} else {
			if (_TestForPPN_(vC.toBigDecimal(), vL.toBigDecimal(), s))
				return true;
			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;
		}
	}

	protected final boolean _TestFor_(Object c, long l, Object s) {
		session.VarCache.reset();

		jVar vS = toVar(s);
		// A decimal step is reduced to its sign (-1, 0 or 1), because the loop test only needs the
		// step's direction. The decrement below still uses the full decimal step.
		long lS = (vS.isInt() ? vS.toLong() : vS.toBigDecimal().signum());
		jVar vC = toVar(c);
		if (vC.isInt()) {
			if (_TestForNNN_(vC.toLong(), l, lS)) {
				return true;
			}
			if (DEC_FOR) {
				vC.dec(vS.toBigDecimal());
			}
			return false;
		} else {
			if (_TestForPPN_(vC.toBigDecimal(), new PreciseDecimal(l), lS)) {
				return true;
			}
			if (DEC_FOR) {
				vC.dec(vS.toBigDecimal());
			}
			return false;
		}
	}

	protected final boolean _TestFor_(Object c, long l, long s) {
		session.VarCache.reset();

		jVar vC = toVar(c);
		if (vC.isInt()) {
			if (_TestForNNN_(vC.toLong(), l, s))
				return true;

			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;

		} else {
			if (_TestForPPN_(vC.toBigDecimal(), new PreciseDecimal(l), s))
				return true;
			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;
		}
	}

	protected final boolean _TestFor_(long c, Object l, Object s) {
		session.VarCache.reset();

		jVar vS = toVar(s);
		if (vS.isInt()) {
			// No decrement on failure here: the counter is a primitive long passed by value, so
			// nothing would be written back.
			if (_TestForNNN_(c, toVar(l).toLong(), vS.toLong()))
				return true;
		} else if (_TestForPPN_(new PreciseDecimal(c), toVar(l)
				.toBigDecimal(), vS.toBigDecimal().signum()))
			return true;

		return false;
	}

	protected final boolean _TestFor_(long c, Object l, long s) {
		session.VarCache.reset();

		if (_TestForNNN_(c, toVar(l).toLong(), s))
			return true;

		return false;
	}

	protected final boolean _TestFor_(long c, long l, Object s) {
		session.VarCache.reset();

		jVar vS = toVar(s);
		if (_TestForNNN_(c, l, vS.isInt() ? vS.toLong() : vS.toBigDecimal()
				.signum()))
			return true;

		return false;
	}

	protected final boolean _TestFor_(long c, long l, long s) {
		session.VarCache.reset();

		if (_TestForNNN_(c, l, s))
			return true;

		return false;
	}

	/**
	 * INC
	 */
	@Deprecated
	protected final jVar _inc(Object c, PreciseDecimal incBy) {
		return toVar(((toVar(c)).toBigDecimal()).add((toVar(incBy))
				.toBigDecimal()));
	}

	@Deprecated
	protected final long _inc(long c, long incBy) {
		return c + incBy;
	}

	@Deprecated
	protected final long _inc(Object c, long incBy) {
		return toVar(c).toLong() + incBy;
	}

	/**
	 * INC - must be replaced by _inc2 (common methods)
	 */
	@Deprecated
	protected final jVar _inc(Object c, Object incBy) {
		jVar iBy = toVar(incBy);
		jVar _incBy = toVar(null);
		long lv = 0;
		if (iBy.isInt()) {
			_incBy.set(_inc(c, iBy.toLong()));
			return _incBy;
		}
		return _inc(c, iBy.toBigDecimal());
	}

	protected final jVar _inc2(Object c, PreciseDecimal incBy) {
		return toVar(((toVar(c)).toBigDecimal()).add((toVar(incBy))
				.toBigDecimal()));
	}

	// jVar wrapper
	protected final long _inc2(long c, long incBy) {
		return c + incBy;
	}

	// jVar wrapper
	protected final jVar _inc2(Object c, long incBy) {
		if (!toVar(c).isInt()) {
			return _inc2(c, new PreciseDecimal(incBy));
		}
		// An integer counter stays on the long path. A non-integer counter goes to the decimal add
		// so that its fraction is kept.
		return toVar(toVar(c).toLong() + incBy);
	}

	// jVar wrapper
	protected final jVar _inc2(Object c, Object incBy) {
		jVar iBy = toVar(incBy);
		jVar _incBy = toVar(null);
		long lv = 0;
		if (iBy.isInt()) {
			_incBy.set(_inc2(c, iBy.toLong()));
			return _incBy;
		}
		return _inc2(c, iBy.toBigDecimal());
	}

	// separate usage of PreciseDecimal and long

	protected final boolean _TestForPPN_(PreciseDecimal c, PreciseDecimal l,
			long s) {
		// A zero step fails the test immediately, so the body does not run. _TestForNNN_ gives the
		// same result because neither branch fires, but _TestForDDD_ treats a zero step as
		// ascending.
		if (s == 0)
			return false;
		else if (s < 0)
			return (c.compareTo(l) >= 0);
		else
			return (c.compareTo(l) <= 0);
	}

	protected final boolean _TestForNNN_(long c, long l, long s) {
		boolean bRC = false;
		if (s > 0) {
			if (c <= l)
				bRC = true;
		} else if (s < 0) {
			if (c >= l)
				bRC = true;
		}
		return bRC;
	}

	protected final boolean _TestForDDD_(double c, double l, double s) {
		boolean bRC = false;
		// Unlike the long and decimal tests, a zero step counts as ascending here, so a zero-step
		// loop keeps running while c <= l.
		if (s >= 0) {
			if (c <= l)
				bRC = true;
		} else if (s < 0) {
			if (c >= l)
				bRC = true;
		}
		return bRC;
	}

	// -------------------------------------------------------------------------
	// DEBUGGER
	// -------------------------------------------------------------------------

	/**
	 * Line hook with the default line type.
	 * 
	 * @param l
	 */
	public final void _l(int l) {
		_l(l, false, 34);
	}

	public final void _l(int l, int op) {
		_l(l, false, op);
	}

	public final void _l(int l, boolean bReset) {
		_l(l, bReset, 34);
	}

	/**
	 * Line hook with a file name and the default line type.
	 * 
	 * @param l
	 */
	public final void _l(int l, String file, boolean bReset) {
		_l(l, file, bReset, 34);
	}

	public void setNeedRestart(boolean restart) {
		_needRestart = restart;
		
		if(session.getDebugger() != null) {
			DebuggerInterface debugger = session.getDebugger().getDebugger();
			if(debugger != null) {
				if(debugger instanceof DebuggerEventHandler) {
					((DebuggerEventHandler)debugger).resume(6, session.getSessionID());
				}
			}
		}
	}
	
	protected boolean raiseEvent(RuntimeEventListener.EVENT_TYPE event_type, RuntimeEvent event) {
		if(session!=null) 
			return session.raiseEvent(event_type, event);
		return false;
	}
	
	public void keepMoving() {
	}
	
	public void stopMoving() {
	}

	public boolean needRestart() {
		return _needRestart;
	}
	/**
	 * Line hook called from compiled code: checks the session state, records
	 * coverage and notifies the debugger.
	 * 
	 * @param l_
	 * @param bReset
	 * @param lineType
	 */
	public final void _l(int l_, boolean bReset, int lineType) {
		if (NOLINENO)
			return;

		if(needRestart()) {
			// Checked before the session-expiry and logoff tests, so a pending restart wins over
			// both; setNeedRestart(true) makes the next executed line throw.
			throw new NeedRestartException();
		}
		
		if (getSession().isExpired() && !getSession().isShutdownInProgress()) {
			logger.error("SessionExpirationException !");
			throw new SessionExpirationException(
					BasicErrors.SESSIONEXPIRATION, new Object[] { "" });
		}

		if (getSession().isLogoff() && !getSession().isShutdownInProgress()) {
			logger.warn("LogoffExpirationException !");
			throw new SessionLogoffException(BasicErrors.LOGOFFEXPIRATION,
					new Object[] { "" });
		}

		if (CodeCoverage.INSTANCE.isCoverageAvailable() || session.isCoverageActivated()) {
			// Programs whose BASIC name starts with "testcase" are left out of coverage. The
			// coverage data is fetched lazily on the first line that is covered and then cached
			// per instance.
			if (!getBASICName().startsWith("testcase")) {
				if (_coverageData==null) {
					_coverageData = CodeCoverage.INSTANCE.getCoverageData(this);		
				}
				_coverageData.touch(l_);
			}
		}

		lastLineNumber = l_;
		session.incPathLength();

		// The kill check and the debugger line update below run only when ENABLEDEBUG is set, so
		// with it off a killed session is not stopped here.
		if (!ENABLEDEBUG)
			return;

		if (CHECKCACHE)
			if (session.VarCache.size() > 0) {
				logger.warn("Break : Cache Index = {}",session.VarCache.size());
				session.setNeedToBreak(true);
			}

		if (session.isKilled()) {
			throw new SessionKilledException(BasicErrors.SESSIONKILLED);
		}

		_nCurrLine = l_;
		_sCurrFile = "";
		if (session.getDebugger() != null)
			if (session.getDebugger() != null)
				session.getDebugger().setLineno(l_, bReset, this, lineType);
	}

	/**
	 * Line hook with a file name; releases the port number when the session
	 * expires or logs off.
	 **/
	public final void _l(int l, String file, boolean bReset, int lineType) {

		// Unlike the three-argument hook, this variant never checks needRestart() and records no
		// coverage; it only tests expiry, logoff and the debugger.
		if (NOLINENO)
			return;

		if (getSession().isExpired() && !getSession().isShutdownInProgress()) {
			logger.error("SessionExpirationException !");
			// The user's port number is released before the exception is thrown, because the throw
			// unwinds past any later cleanup in this method; the three-argument hook does not
			// release it.
			UniqueID.releasePortNum(session.atVar.nUserNo);
			throw new SessionExpirationException(
					BasicErrors.SESSIONEXPIRATION, new Object[] { "" });
		}

		if (getSession().isLogoff() && !getSession().isShutdownInProgress()) {
			logger.warn("LogoffExpirationException !");
			UniqueID.releasePortNum(session.atVar.nUserNo);
			throw new SessionLogoffException(BasicErrors.LOGOFFEXPIRATION,
					new Object[] { "" });
		}

		lastLineNumber = l;

		session.incPathLength();

		if (!ENABLEDEBUG)
			return;

		if (CHECKCACHE)
			if (session.VarCache.size() > 0) {
				System.out.println("Break : Cache Index = "
						+ session.VarCache.size());
				session.setNeedToBreak(true);
			}

		if (session.isKilled()) {
			throw new SessionKilledException(BasicErrors.SESSIONKILLED);
		}

		_nCurrLine = l;
		_sCurrFile = file;

		if (session.getDebugger() != null)
			session.getDebugger().setLineno(l, file, bReset, this, lineType);
	}

	public final int getCurrentLine() {
		return _nCurrLine;
	}

	public final String getCurrentFile() {
		return _sCurrFile;
	}

	public final static synchronized String convertName(String sIn) {

		// The tokens are replaced in order, with "_" first, so the underscores that later
		// replacements add are not doubled. Example: "A.B_C" becomes "A_B__C".
		final String[] sTokens = { "_", ".", "%", "$", " ", "(", ")" };
		final String[] sReplace = { "__", "_", "o", "s", "_s_", "_l_", "_r_" };

		return Util.replaceAll(sIn, sTokens, sReplace);
	}

	public final jSession getSession() {
		return session;
	}

	public final void createSession(DebuggerBridge host, String sessionID) {
		session = new jSession(host, sessionID);
	}

	// ---------------------------------------------------------------------
	// ATVAR
	// ---------------------------------------------------------------------
	public final jVar ATVAR(String varName) {
		return atVar.getValue(varName);
	}

	public final jVar MAT(jVar anyVar) {
		anyVar.mat();
		return anyVar;
	}

	public final void UNMAT(jVar anyVar) {
		anyVar.unmat();
	}

	public final jVar op_add(Object obj1, Object obj2) {
		return op_add(obj1, obj2, session.getPrecision(), false);
	}

	public final jVar op_add(Object obj1, Object obj2, int precision,
			boolean basicDefault) {
		jVar v1 = null;
		jVar v2 = null;
		jVar result;
		// By default both operands are made precise to the session precision. With basicDefault,
		// the raw values are passed on together with the explicit precision argument instead.
		if (!basicDefault) {
			v1 = toPreciseVar(obj1);
			v2 = toPreciseVar(obj2);
		} else {
			v1 = toVar(obj1);
			v2 = toVar(obj2);
		}
		// Empty strings count as numeric for addition. If either operand is non-numeric, the
		// operation becomes ADDS and the call is recorded in the runtime stats.
		if ((v1.IsNumeric() || (v1.length() == 0)) && (v2.IsNumeric()
				|| (v2.length() == 0))) {
			if (!basicDefault) {
				result = session.jvHelper.add(v1, v2);
			} else {
				result = operators.op_add(v1.toBigDecimal(), v2
						.toBigDecimal(), precision, basicDefault);
			}
		} else {
			result = functions.ADDS(v1, v2);
			session.get_runtimeStats().addMethodCall("ADDS");
		}
		return result;
	}

	public final jVar op_add(Object obj1, long obj2) {
		jVar lv = null;
		lv = toPreciseVar(obj1);
		if (lv.IsNumeric() || (lv.length() == 0)) {
			return session.jvHelper.add(lv, obj2);
		} else {
			jVar r = functions.ADDS(lv, jVarFactory.get(obj2));
			session.get_runtimeStats().addMethodCall("ADDS");
			return r;
		}
	}

	//  Implement Dynamic Operators

    // ADDS : +
    // **********************************

    /**
     * You can ADD a STRING or a NUMBER ...
     */
    public final jVar op_add(Object opr_1, PreciseDecimal opr_2) {

        // use jVarPool
        jVar o1 = toPreciseVar(opr_1);

        // An empty string counts as numeric here, so "" + 5 takes the arithmetic path. Any other
        // non-numeric operand goes to the ADDS function, and that call is recorded in the runtime
        // stats.
        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.add(o1, opr_2);
        } else {
            jVar result = functions.ADDS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("ADDS");

            return result;
        }
    }

    /**
     * Addition is commutative, so the operands are swapped to reuse the Object-first overload. The
     * same swap is used for the other mixed overloads below.
     */
    public final jVar op_add(long opr_1, Object opr_2) {
        return op_add(opr_2, opr_1);
    }

    public final jVar op_add(long lhs, long rhs) {
        long result = lhs + rhs;

        // Signed overflow check: the sum overflowed only if its sign differs from both operands,
        // so the sign bit of (result^lhs)&(result^rhs) is set. Shifting right by 63 turns that bit
        // into -1 or 0. Example: Long.MAX_VALUE + 1 wraps negative and takes the PreciseDecimal
        // path.
        if ((((result ^ lhs) & (result ^ rhs)) >> 63) == 0) {
            // no overflow detected
            return jVarFactory.get(result);
        } else {
            return jVarFactory.get(new PreciseDecimal(lhs).add(new PreciseDecimal(rhs)));
        }
    }

    public final jVar op_add(long lhs, PreciseDecimal rhs) {
        return jVarFactory.get(rhs.add(new PreciseDecimal(lhs)));
    }

    public final jVar op_add(PreciseDecimal opr_1, Object opr_2) {
        return op_add(opr_2, opr_1);
    }

    public final jVar op_add(PreciseDecimal opr_1, long opr_2) {
        return op_add(opr_2, opr_1);
    }

    public final jVar op_add(PreciseDecimal opr_1, PreciseDecimal opr_2) {
        return jVarFactory.get(opr_1.add(opr_2));
    }

    // SUBS: -
    // *********************************

    /**
     * You can SUBS a STRING or a NUMBER ...
     */
    public final jVar op_sub(Object a, Object b) {
        return op_sub(a, b, session.getPrecision(), false);
    }

    public final jVar op_sub(Object a, Object b, int precision, boolean forceBigDecimal) {
        jVar o1 = null;
        jVar o2 = null;

        // forceBigDecimal uses toVar instead of toPreciseVar and routes the arithmetic through
        // operators with the caller's precision instead of jvHelper.
        if (!forceBigDecimal) {
            // toPreciseVar converts the operand for the jvHelper path, while the else branch below
            // uses plain toVar.
            o1 = toPreciseVar(a);
            o2 = toPreciseVar(b);
        } else {
            o1 = toVar(a);
            o2 = toVar(b);
        }

        // Both operands must be numeric or empty for arithmetic. Otherwise the SUBS function is
        // used, and the call is counted in the runtime stats.
        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {
            if (!forceBigDecimal) {
                return session.jvHelper.sub(o1, o2);
            } else
                return operators.op_sub(o1.toBigDecimal(), o2.toBigDecimal(), precision, forceBigDecimal);

        } else {
            jVar result = functions.SUBS(o1, o2);
            session.get_runtimeStats().addMethodCall("SUBS");
            return result;
        }
    }

    public final jVar op_sub(Object opr_1, long opr_2) {

        // Use jVarPool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.sub(o1, opr_2);
        } else {
            jVar result = functions.SUBS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("SUBS");

            return result;
        }
    }

    public final jVar op_sub(Object opr_1, PreciseDecimal opr_2) {

        // Use jVarPool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.sub(o1, opr_2);
        } else {
            jVar result = functions.SUBS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("SUBS");

            return result;
        }
    }

    /**
     * Subtraction is not commutative, so unlike op_add this overload converts both sides instead
     * of swapping them.
     */
    public final jVar op_sub(long opr_1, Object opr_2) {

        // Use jVarPool
        jVar o1 = jVarFactory.get(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return session.jvHelper.sub(o1, o2);
        } else {
            jVar result = functions.SUBS(o1, o2);
            session.get_runtimeStats().addMethodCall("SUBS");

            return result;
        }
    }

    public final jVar op_sub(long lhs, long rhs) {
        long result = lhs - rhs;

        // Signed overflow check for subtraction: overflow is possible only when the operands
        // differ in sign and the result's sign differs from lhs. Example: Long.MIN_VALUE - 1 wraps
        // positive and is recomputed in PreciseDecimal.
        if ((((lhs ^ rhs) & (result ^ lhs)) >> 63) == 0) {
            // no overflow detected
            return jVarFactory.get(result);
        } else {
            return jVarFactory.get(new PreciseDecimal(lhs).subtract(new PreciseDecimal(rhs)));
        }
    }

    public final jVar op_sub(long lhs, PreciseDecimal rhs) {
        return jVarFactory.get(new PreciseDecimal(lhs).subtract(rhs));
    }

    public final jVar op_sub(PreciseDecimal opr_1, Object opr_2) {

        // Use jVarPool
        jVar o1 = jVarFactory.get(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return session.jvHelper.sub(o1, o2);
        } else {
            jVar result = functions.SUBS(o1, o2);
            session.get_runtimeStats().addMethodCall("SUBS");
            return result;
        }
    }

    /**
     * No fallback to SUBS is needed here because both operands are already numeric.
     */
    public final jVar op_sub(PreciseDecimal opr_1, long opr_2) {
        return jVarFactory.get(opr_1.subtract(new PreciseDecimal(opr_2)));
    }

    public final jVar op_sub(PreciseDecimal lhs, PreciseDecimal rhs) {
        return jVarFactory.get(lhs.subtract(rhs));

    }

    // MULS: *
    // ***********************************

    /**
     * You can MULS a STRING or a NUMBER ...
     */
    public final jVar op_mult(Object opr_1, Object opr_2) {
        return op_mult(opr_1, opr_2, session.getPrecision(), false);
    }

    public final jVar op_mult(Object a, Object b, int precision, boolean forceBigDecimal) {
        jVar o1 = null;
        jVar o2 = null;
        if (!forceBigDecimal) {
            o1 = toPreciseVar(a);
            o2 = toPreciseVar(b);
        } else {
            o1 = toVar(a);
            o2 = toVar(b);
        }

        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {

            if (!forceBigDecimal) {
                return session.jvHelper.mult(o1, o2);
            } else
                return operators.op_mult(o1.toBigDecimal(), o2.toBigDecimal(), precision, forceBigDecimal);
        } else {
            jVar result = functions.MULS(o1, o2);
            session.get_runtimeStats().addMethodCall("MULS");

            return result;
        }
    }

    public final jVar op_mult(Object opr_1, long opr_2) {

        // Use jVarpool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.mult(o1, opr_2);
        } else {
            jVar result = functions.MULS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("MULS");

            return result;
        }
    }

    public final jVar op_mult(Object opr_1, PreciseDecimal opr_2) {

        // Use jVarpool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.mult(o1, opr_2);
        } else {
            jVar result = functions.MULS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("MULS");

            return result;
        }
    }

    public final jVar op_mult(long opr_1, Object opr_2) {
        return op_mult(opr_2, opr_1);
    }

    public final jVar op_mult(long lhs, long rhs) {
        long result = lhs * rhs;

        // overflow detected: fall back to PreciseDecimal
        if (rhs != 0 && result / rhs != lhs) {
            // Multiplication results are limited to the session precision, unlike add and sub,
            // which are computed exactly.
            return jVarFactory.get(new PreciseDecimal(lhs).multiply(session.getPrecision(), new PreciseDecimal(rhs)));
        } else
            return jVarFactory.get(result);
    }

    public final jVar op_mult(long lhs, PreciseDecimal rhs) {
        return jVarFactory.get(rhs.multiply(session.getPrecision(), new PreciseDecimal(lhs)));
    }

    public final jVar op_mult(PreciseDecimal opr_1, Object opr_2) {
        return op_mult(opr_2, opr_1);
    }

    public final jVar op_mult(PreciseDecimal opr_1, long opr_2) {

        return op_mult(opr_2, opr_1);
    }

    public final jVar op_mult(PreciseDecimal lhs, PreciseDecimal rhs) {
        return jVarFactory.get(lhs.multiply(session.getPrecision(), rhs));
    }

    // DIVS: /
    // ***********************************

    /**
     * You can DIVS a STRING or a NUMBER ...
     */
    public final jVar op_div(Object a, Object b) {
        return op_div(a, b, session.getPrecision(), false);
    }

    public final jVar op_div(Object a, Object b, int precison, boolean forceBigDecimal) {
        jVar o1 = null;
        jVar o2 = null;
        if (!forceBigDecimal) {
            o1 = toPreciseVar(a);
            o2 = toPreciseVar(b);
        } else {
            o1 = toVar(a);
            o2 = toVar(b);
        }

        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {
            // An integer zero divisor returns the text "DIVIDE by ZERO !" as the value instead of
            // raising an error.
            if ((o2.isInt() && (o2.toInt() == 0))) {
                return jVarFactory.get("DIVIDE by ZERO !");
            }
            // A blank divisor is only logged. Execution still continues into the division below.
            if (o2.toString().trim().equals("")) {
                logger.warn("DIVIDE by ZERO !");
            }

            if (!forceBigDecimal) {
                return session.jvHelper.div(o1, precison, o2);
            } else
                return operators.op_div(o1.toBigDecimal(), o2.toBigDecimal(), precison, forceBigDecimal);

        } else {
            jVar result = functions.DIVS(o1, o2);
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(Object opr_1, long opr_2) {

        // Use jVar Pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.div(o1, session.getPrecision(), opr_2);
        } else {
            jVar result = functions.DIVS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(Object opr_1, PreciseDecimal opr_2) {

        //Use jVar Pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            // This overload rounds its result again with roundingModeResult after jvHelper.div.
            // The other Object overloads return jvHelper's result as is.
            return session.jvHelper.div(o1, session.getPrecision(), opr_2).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
        } else {
            jVar result = functions.DIVS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(long opr_1, Object opr_2) {

        //Use jVarPool
        jVar o1 = jVarFactory.get(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return session.jvHelper.div(o1, session.getPrecision(), o2);
        } else {
            jVar result = functions.DIVS(o1, o2);
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(long lhs, long rhs) {
        // A long zero divisor logs a warning and returns the string "0.0nan", while the
        // PreciseDecimal divisor overloads return 0 without logging.
        if (rhs == 0) {
            logger.warn("DIVIDE by ZERO !");
            return jVarFactory.get("0.0nan");
        }

        long result = lhs / rhs;

        // A remainder means the long quotient was truncated, e.g. 7 / 2 gives 3 and 3 * 2 != 7, so
        // the exact value is computed again.
        if (result * rhs != lhs) {
            //SWITCHING TO DOUBLE
            double dresult = (double) lhs / (double) rhs;

            // The double quotient is kept only when multiplying it back by rhs reproduces lhs.
            // Otherwise, e.g. 1 / 3, it is inexact and PreciseDecimal division at the session
            // precision is used.
            if (dresult * rhs != lhs) {

                return jVarFactory.get(new PreciseDecimal(lhs).divide(session.getPrecision(), new PreciseDecimal(rhs)));
            }

            return jVarFactory.get(new PreciseDecimal(dresult)).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
        }

        return jVarFactory.get(result).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
    }

    public final jVar op_div(long lhs, PreciseDecimal rhs) {
        // A zero divisor yields 0 here rather than an error.
        if (rhs.compareTo(PreciseDecimal.ZERO) == 0)
            return jVarFactory.get(0);

        return jVarFactory.get(new PreciseDecimal(lhs).divide(session.getPrecision(), rhs));
    }

    public final jVar op_div(PreciseDecimal opr_1, Object opr_2) {

        //Use jVar Pool
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            PreciseDecimal rhs = o2.toBigDecimal();
            if (rhs.compareTo(PreciseDecimal.ZERO) == 0) {
                return jVarFactory.get(0);
            }

            return jVarFactory.get(opr_1.divide(session.getPrecision(), rhs));
        } else {
            jVar result = functions.DIVS(jVarFactory.get(opr_1), o2);
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(PreciseDecimal opr_1, long opr_2) {
        if (opr_2 == 0)
            return jVarFactory.get(0);

        return jVarFactory.get(opr_1.divide(session.getPrecision(), new PreciseDecimal(opr_2)));

    }

    public final jVar op_div(PreciseDecimal lhs, PreciseDecimal rhs) {

        if (rhs.compareTo(PreciseDecimal.ZERO) == 0)
            return jVarFactory.get(0);

        return jVarFactory.get(lhs.divide(session.getPrecision(), rhs));
    }

    // PWRS: **
    // PWR: **
    // **********************************

    /**
     * You can PWRS a STRING or a NUMBER ...
     */
    public final jVar op_pwr(Object opr_1, Object opr_2) {

        //Use jVar Pool
        jVar o1 = toPreciseVar(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {

            // Power results are rounded to the session precision with roundingMode, not
            // roundingModeResult as used by the division overloads.
            return operators.op_pwr(o1.toBigDecimal(), o2.toBigDecimal()).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);

        } else {
            jVar result = functions.PWRS(o1, o2);
            session.get_runtimeStats().addMethodCall("PWRS");

            return result;
        }
    }

    public final jVar op_pwr(Object opr_1, long opr_2) {

        //Use jVar pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {

            return operators.op_pwr(o1.toBigDecimal(), new PreciseDecimal(opr_2)).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);

        } else {
            jVar result = functions.PWRS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("PWRS");

            return result;
        }
    }

    public final jVar op_pwr(Object opr_1, PreciseDecimal opr_2) {

        //Use jVar pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return operators.op_pwr(o1.toBigDecimal(), opr_2).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
        } else {
            jVar result = functions.PWRS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("PWRS");
            return result;
        }
    }

    public final jVar op_pwr(long opr_1, Object opr_2) {

        //Use jVar pool
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return operators.op_pwr(new PreciseDecimal(opr_1), o2.toBigDecimal()).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
        } else {
            jVar result = functions.PWRS(jVarFactory.get(opr_1), o2);
            session.get_runtimeStats().addMethodCall("PWRS");
            return result;
        }
    }

    public final jVar op_pwr(long lhs, long rhs) {
        // This uses double Math.pow, so exponents that are negative give fractions that the cast
        // truncates, e.g. 2 ** -1 gives 0. Results beyond long range saturate to Long.MAX_VALUE or
        // Long.MIN_VALUE.
        return jVarFactory.get((long) Math.pow(lhs, rhs));

    }

    public final jVar op_pwr(long lhs, PreciseDecimal rhs) {
        // The exponent goes through double, so precision beyond a double is lost before the result
        // is rounded.
        return jVarFactory.get(new PreciseDecimal(Math.pow(lhs, rhs.doubleValue()))).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
    }

    public final jVar op_pwr(PreciseDecimal opr_1, Object opr_2) {

        //Use jVar pool
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return operators.op_pwr(opr_1, o2.toBigDecimal()).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
        } else {
            jVar result = functions.PWRS(jVarFactory.get(opr_1), o2);
            session.get_runtimeStats().addMethodCall("PWRS");

            return result;
        }
    }

    public final jVar op_pwr(PreciseDecimal opr_1, long opr_2) {
        // The exponent is cast to int, so values outside int range wrap before pow is applied.
        return jVarFactory.get(opr_1.pow((int) opr_2)).makePreciseInternal(session.getPrecision());
    }

    public final jVar op_pwr(PreciseDecimal lhs, PreciseDecimal rhs) {

        return operators.op_pwr(lhs, rhs).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
    }

    // op_cat : []
    // ***********

    public final CharArray op_cat_eld(Object opr_1, Object opr_2) {

        CharArray c2 = null;

        CharArray c1 = null;
        CharArray result = null;

        if (opr_2 instanceof char[]) {
            c2 = new CharArray((char[]) opr_2);
        } else if (opr_2 instanceof CharArray) {
            c2 = (CharArray) opr_2;
        } else if (opr_2 instanceof Character) {
            c2 = new CharArray(((Character) opr_2).charValue());
        } else if (opr_2 instanceof String) {
            c2 = new CharArray((String) opr_2);
        } else {
            jVar o2 = toVar(opr_2);
            c2 = o2.getCharArrayRefX();
        }
        if (opr_1 instanceof char[]) {
            result = new CharArray((char[]) opr_1);
        } else if (opr_1 instanceof CharArray) {
            result = (CharArray) opr_1;
        } else if (opr_1 instanceof Character) {
            result = new CharArray(((Character) opr_1).charValue());
        } else if (opr_1 instanceof String) {
            result = new CharArray((String) opr_1);
        } else {
            jVar o1 = toVar(opr_1);
            c1 = o1.getCharArrayRefX();

            // If c1 is null, result stays null and the write below throws NullPointerException.
            if (c1 != null) {
                // The result is sized to hold both parts, e.g. lengths 3 and 4 give capacity 7.
                result = new CharArray(c1.length() + c2.length());
                result.write(c1);
            }

        }
        result.write(c2);
        return result;

    }

    /**
     * Concatenates both operands into the CharArray of a variable taken from the session VarCache,
     * so the result belongs to that cache rather than to the caller.
     */
    public final CharArray op_cat(Object opr_1, Object opr_2) {

        CharArray c1 = session.VarCache.get().getCharArrayRefX();

        if (opr_1 instanceof char[]) {
            c1.write((char[]) opr_1);
        } else if (opr_1 instanceof CharArray) {
            c1.write((CharArray) opr_1);
        } else if (opr_1 instanceof Character) {
            c1.write(((Character) opr_1).charValue());
        } else if (opr_1 instanceof String) {
            c1.write((String) opr_1);
        } else {
            c1.write(toVar(opr_1).getCharArrayRefX());
        }

        if (opr_2 instanceof char[]) {
            c1.write((char[]) opr_2);
        } else if (opr_2 instanceof CharArray) {
            c1.write((CharArray) opr_2);
        } else if (opr_2 instanceof Character) {
            c1.write(((Character) opr_2).charValue());
        } else if (opr_2 instanceof String) {
            c1.write((String) opr_2);
        } else {
            c1.write(toVar(opr_2).getCharArrayRefX());
        }

        return c1;

    }

    /**
     * Logical OR returning 1 or 0. b is evaluated only when a is false.
     */
    public final long op_or(Object a, Object b) {

        if (toBoolean(a))
            return 1;
        if (toBoolean(b))
            return 1;
        return 0;

    }

    public final long op_or(Object a, long b) {

        // The primitive operand is tested first because that test is cheaper than toBoolean on the
        // Object.
        if (b != 0)
            return 1;
        if (toBoolean(a))
            return 1;

        return 0;
    }

    public final long op_or(Object a, PreciseDecimal b) {

        if (b.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;
        if (toBoolean(a))
            return 1;

        return 0;
    }

    public final long op_or(long a, Object b) {

        if (a != 0)
            return 1;
        if (toBoolean(b))
            return 1;

        return 0;
    }

    public final long op_or(long a, long b) {

        if (a != 0)
            return 1;
        if (b != 0)
            return 1;

        return 0;
    }

    public final long op_or(long a, PreciseDecimal b) {

        if (a != 0)
            return 1;
        if (b.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;

        return 0;
    }

    public final long op_or(PreciseDecimal a, Object b) {

        if (a.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;
        if (toBoolean(b))
            return 1;

        return 0;
    }

    public final long op_or(PreciseDecimal a, long b) {

        // The long is tested before the PreciseDecimal for the same reason. The result is
        // identical either way.
        if (b != 0)
            return 1;
        if (a.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;

        return 0;
    }

    public final long op_or(PreciseDecimal a, PreciseDecimal b) {

        if (a.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;
        if (b.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;

        return 0;
    }

	/**
 * Runtime helpers for the generated code's AND, equality, inequality, >= and > operators. Every
 * result is a long, 1 for true and 0 for false, so results can be tested or stored like any other
 * numeric value.
 */
	
	// runtime Methods
	
	public final long op_and(Object o1, Object o2) {
        if (!toBoolean(o1))
            return (0);
        if (!toBoolean(o2))
            return (0);
        return (1);
    }

    public final long op_and(Object o1, long l) {
        if ((l) == 0)
            return (0);
        if (toBoolean(o1) == false)
            return (0);
        return (1);
    }

    public final long op_and(Object o1, PreciseDecimal bd) {
        if (bd.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if (toBoolean(o1) == false)
            return (0);
        return (1);
    }

    public final long op_and(long l1, Object o) {
        if ((l1) == 0)
            return (0);
        if (toBoolean(o) == false)
            return (0);
        return (1);
    }

    public final long op_and(long l1, long l2) {
        if ((l1) == 0)
            return (0);
        if ((l2) == 0)
            return (0);
        return (1);
    }

    public final long op_and(long l1, PreciseDecimal bd2) {
        if ((l1) == 0)
            return (0);
        if (bd2.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        return (1);
    }

    public final long op_and(PreciseDecimal bd1, Object o2) {
        if (bd1.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if (toBoolean(o2) == false)
            return (0);
        return (1);
    }

    public final long op_and(PreciseDecimal bd1, long l) {
        if (bd1.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if ((l) == 0)
            return (0);
        return (1);
    }

    public final long op_and(PreciseDecimal bd1, PreciseDecimal bd2) {
        if (bd1.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        if (bd2.compareTo(PreciseDecimal.ZERO) == 0)
            return (0);
        return (1);
    }
	
    public final long op_ne(String s1, char ch) {
        return op_equal(s1, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(String s1, String s2) {
        return op_equal(s1, s2) == 0 ? 1 : 0;
    }

    public final long op_ne(String a, Object b) {
        jVar var1 = toVarNoCache(b);
        return op_equal(a, var1) == 0 ? 1 : 0;
    }

    public final long op_ne(String a, long b) {
        return op_equal(b, a) ==0 ?1:0;
    }

    public final long op_ne(String a, PreciseDecimal b) {
        return op_equal(b, a) ==0 ?1:0;
    }

    public final long op_ne(String a, jVar b) {
        // A null jVar is always treated as not equal.
        return (b != null && b.equals(a)) ? 0 : 1; 
    }

    public final long op_ne(String a, CharArray b) {
        CharArray a2 = new CharArray(a.toCharArray());
        return a2.equals(b) ? 0 : 1;
    }

    public final long op_equal(String a, char b) {
        // The string must be non-empty, because charAt(0) throws on an empty string. Only the
        // first character is compared, so "AB" equals 'A'.
        return (a.charAt(0) == b) ? 1 : 0;
    }

    public final long op_equal(String a, String b) {
        return a.compareTo(b) == 0 ? 1 : 0;
    }

    public final long op_equal(String a, Object b) {
        return op_equal(a, toVarNoCache(b));
    }

    public final long op_equal(String a, long b) {
        return op_equal(b, a);
    }

    public final long op_equal(String a, PreciseDecimal b) {
        return op_equal(b, a);
    }

    public final long op_equal(String s, jVar var) {
        jVar var1 = toVar(s);
        return operators.op_equal(var1, var);
    }

    public final long op_equal(String s, CharArray b) {
		// -1 means the quick checks below have not decided the result. Empty strings and differing
		// first characters are settled here without building jVars.
		long ret = -1;
		if(s.length() == 0){
			//check other one to see if it has a length
			if(b.length() == 0){
				//two empty strings - thus equal
				ret = 1;
			}
			else{
				//one empty string - thus not equal
				ret = 0;
			}
		}
		else if(b.length() == 0){
			//we know that we have a non zero length string here - thus not equal
			ret = 0;
		}
		else if( s.charAt(0) != b.charAt(0)){
			//the length is non zero - check the first character - if different fail
			ret = 0;
		}

		// Only non-empty values with the same first character reach the full jVar comparison.
		if(ret >= 0) return ret; // result already known from the quick checks above
        jVar var1 = toVar(s);
		jVar var2 = toVar(b);
        return operators.op_equal(var1, var2);
    }

    public final long op_ne(jVar var1, char ch) {
        return op_equal(var1, ch) == 1 ? 0 : 1;
    }

    public final long op_ne(jVar var1 ,jVar var2) {
        return operators.op_equal(var1, var2) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, CharArray another) {
        jVar a = b;
        return op_equal(another.toString(), a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, long another) {
        jVar a = b;
        return op_equal(another, a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, PreciseDecimal another) {
        jVar a = b;
        return op_equal(another, a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, String another) {
        jVar a = b;
        return op_equal(another, a) == 0 ? 1 : 0;
    }

    public final long op_ne(jVar b, Object another) {
        jVar a = b;
        jVar other = toVarNoCache(another);
        return op_equal(a, other) == 0 ? 1 : 0;
    }

    public final long op_equal(jVar var1, char ch) {
        String s = var1.toString();
        // A null string gives 0. An empty string throws at charAt(0), and only the first character
        // is checked.
        if (s != null)
            return (s.charAt(0) == ch) ? 1 : 0;
        else
            return 0;
    }

    public final long op_equal(jVar var1, jVar var2) {
        return operators.op_equal(var1, var2);
    }

    public final long op_equal(jVar var,CharArray b) {
        jVar a = toVar(b);
        return operators.op_equal(var, a);
    }

    public final long op_equal(jVar a, long b) {
        return op_equal(b, a);
    }

    public final long op_equal(jVar var, PreciseDecimal b) {
        return op_equal(b, var);
    }

    public final long op_equal(jVar var, String b) {
        return op_equal(b, var);
    }

    public final long op_equal(jVar var, Object b) {
        return op_equal(var, toVarNoCache(b));
    }

    public final long op_ne(char ch,jVar var) {
        return op_equal(var, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, long b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, PreciseDecimal b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, String b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_ne(char ch,CharArray var) {
        return op_equal(var, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(char a, char b) {
        return a == b ? 0 : 1;
    }

    public final long op_equal(char ch, jVar var) {
        return op_equal(var, ch);
    }

    public final long op_equal(char a, long b) {
        return op_equal(b, a);
    }

    public final long op_equal(char a, PreciseDecimal b) {
        return op_equal(b, a);
    }

    public final long op_equal(char a, String b) {
        return op_equal(b, a);
    }

    public final long op_equal(char a, Object b) {
        return op_equal(a, toVarNoCache(b));
    }

    public final long op_equal(char ch,CharArray var) {
        return op_equal(var, ch);
    }

    public final long op_equal(char a, char b) {
        return a == b ? 1 : 0;
    }
	
    public final long op_ne(CharArray ch,jVar var) {
        return op_equal(var, ch) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, long b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, PreciseDecimal b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray a, String b) {
        return op_equal(b, a) == 0 ? 1 : 0;
    }

    public final long op_ne(CharArray ch, CharArray var) {
        return op_equal(ch, var) == 1 ? 0 : 1;
    }

    public final long op_ne(CharArray ch, char var) {
        return op_equal(ch, var) == 1 ? 0 : 1;
    }

    public final long op_equal(CharArray a, jVar b) {
        jVar var = b;
        return op_equal(var, a);
    }

    public final long op_equal(CharArray b, long another) {
        return op_equal(another, b);
    }

    public final long op_equal(CharArray b, PreciseDecimal another) {
        return op_equal(another, b);
    }

    public final long op_equal(CharArray b, String another) {
        return op_equal(another, b);
    }

    public final long op_equal(CharArray b, Object another) {
        return op_equal(b, toVarNoCache(another));
    }

    public final long op_equal(CharArray b, CharArray another) {
        jVar var = toVar(b);
        jVar var2 = toVar(another);
        return operators.op_equal(var, var2);
    }

    public final long op_equal(CharArray b, char another) {
        // The CharArray must be non-empty, and only its first character is compared.
        return b.charAt(0) == another ? 1 : 0;
    }
	
    public final long op_ne(long a, char b) {
        return op_equal(a, b) == 1 ? 0 : 1;
    }

    public final long op_ne(long l1, long l2) {
        return (l1 == l2) ? 0 : 1;
    }

    public final long op_ne(long a, PreciseDecimal b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(long a, String b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(long a, jVar var2) {
        return op_equal(a, var2) == 0 ? 1 : 0;
    }

    public final long op_ne(long a, CharArray b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(long a,Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_equal(long a, char b) {
        // The cast keeps only the low 16 bits of the long. For example, 65 equals 'A', and so does
        // 65601, which is 65536 + 65.
        char c = (char) (a);
        return c == b ? 1 : 0;
    }

    public final long op_equal(long l1, long l2) {
        return (l1 == l2) ? 1 : 0;
    }

    public final long op_equal(long l, PreciseDecimal bd) {
        return op_equal(bd, l);
    }

    public final long op_equal(long l, String s) {
        long ret = 0;
		if (s == null) return ret;
		int len = s.length();
		try{
			// A trailing '.' is dropped so that "5." parses as 5. A fractional value such as
			// "5.5", a value outside the long range, or text that is not a number makes the parse
			// or longValueExact throw. The catch then leaves the result at 0.
			if (len > 0 && s.charAt(len-1) == '.') len--;
			PreciseDecimal bd = new PreciseDecimal(s.substring(0, len));
			if (bd.longValueExact() == l)ret = 1;
		}
		catch(Exception ex){
			// conversion error we cannot compare 
		}
		return ret;
    }

    public final long op_equal(long a, Object b) {
        return op_equal(a,toVarNoCache(b));
    }

    public final long op_equal(long l1, jVar var2) {
        long ret = 0;
		if (var2 == null) return ret;
		// compare l1 with the long value of var2 only if var2 holds an accurate long
		if (var2.makeLongAccurate() && var2.get_longValue() == l1) ret = 1;
		return ret;
 	}

    public final long op_equal(long a, CharArray b) {
        return op_equal(a,b.toString());
    }

    public final long op_ne(PreciseDecimal a, char b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, long b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, PreciseDecimal b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, String b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, Object b) {
        return op_equal(a, toVarNoCache(b)) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, CharArray b) {
        return op_equal(a, b) == 0 ? 1 : 0;
    }

    public final long op_ne(PreciseDecimal a, jVar var2) {
        return op_equal(a, var2) == 0 ? 1 : 0;
    }

    public final long op_equal(PreciseDecimal a, char b) {
        // With scale 0 the integer value is compared with the char code. Otherwise the result
        // depends on the numeric comparison with new PreciseDecimal(b).
        if(a.scale() == 0 && (char) a.longValue() == b) return 1l;
		if(a.compareTo(new PreciseDecimal(b)) == 0) return 1;
		return 0;
    }

    public final long op_equal(PreciseDecimal a, long b) {
       // A scale of 0 takes the plain long comparison path. Any other scale is compared
       // numerically, so 5.00 still equals 5.
       if(a.scale() == 0) return a.longValue() == b ? 1l : 0l;
       if(a.compareTo(new PreciseDecimal(b)) == 0) return 1l;
   	   return 0l;
     }

    public final long op_equal(PreciseDecimal a, PreciseDecimal b) {
        // use precise scale to compare
        if (a.makePrecise(session.getPrecision()).compareTo(b.makePrecise(session.getPrecision())) == 0) return 1;
        return 0;
    }

    public final long op_equal(PreciseDecimal a, String b) {
        // use precise scale to compare
        PreciseDecimal pd = new PreciseDecimal(b);
        // Only the left side is brought to session precision. The string is parsed exactly as
        // given, and text that is not a number makes the constructor fail.
        if (a.makePrecise(session.getPrecision()).compareTo(pd) == 0) return 1;
        return 0;
    }

    public final long op_equal(PreciseDecimal a, Object b) {
        return op_equal(a,toVarNoCache(b));
    }

    public final long op_equal(PreciseDecimal a, CharArray b) {
        // use precise scale to compare
        PreciseDecimal pd = new PreciseDecimal(b.toString());
        if (a.makePrecise(session.getPrecision()).compareTo(pd)==0) return 1;
        return 0;
    }

    public final long op_equal(PreciseDecimal a, jVar b) {
        // A null jVar, or one holding no data, is never equal to a decimal.
        if(b != null && b.containsData()) {
            // use precise scale to compare
            if (a.makePrecise(session.getPrecision()).compareTo(b.get_doubleValue()) == 0) return 1;
            return 0;
        }
        return 0;
    }

    public final long op_match(Object o1, Object o2) {
        jVar p1 = toVar(o1);
        jVar p2 = toVar(o2);
        // The MATCHES call is counted in the runtime stats only after it returns, so a call that
        // throws is not recorded.
        long ret = functions.MATCHES(p1, p2).toLong();
        session.get_runtimeStats().addMethodCall("MATCHES");
        return ret;
    }

    public final long op_ge(Object s1, Object s2) {
        jVar v1 = toVar(s1);
        jVar v2 = toVar(s2);
        return session.jvHelper.GE(v1, v2).toLong();
    }

    /**
     * An empty left operand is never >= a number. A non-numeric operand compares its element at
     * 1,1,1 against the decimal text of l, character by character.
     */
    public final long op_ge(Object o, long l) {
        jVar var1 = toPreciseVar(o);
        if ( var1.length() == 0 )
            return 0; 
        
        if (!var1.IsNumeric()) {
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();

            char c2[] = String.valueOf(l).toCharArray();
            // This check can never be true, because String.valueOf always yields at least one
            // character.
            if ( c2.length == 0 )
                return 1;

            int min = Math.min(c2.length, arr1.length());
            char[] data = arr1.getInternal(); int offset = arr1.getOffset();
            // The first differing char code decides the result. If one value is a prefix of the
            // other, the result is 1. For example, "AB" against 12 gives 1 because 'A' is greater
            // than '1'.
            for (int i = 0; i < min; i++) 
                if (data[offset+i] != c2[i]) 
                    return data[offset+i] > c2[i] ? 1 : 0;

  			return 1;
		}
		else {
			// When the value fits exactly in a long, the comparison avoids building a decimal.
			if (var1.get_longAccurate()) {
				return var1.toLong() >= l ? 1 : 0;
			} else {
				return var1.toBigDecimal().compareTo(new PreciseDecimal(l)) >= 0 ? 1 : 0;
			}
		}
	}

	/**
	 * Follows the same rules as the long overload, except the text of bd is used for the character
	 * comparison.
	 */
	public final long op_ge(Object o1, PreciseDecimal bd) {
        jVar var1 = toPreciseVar(o1);
        if (var1.length() == 0)
        	return 0;
        if( !var1.IsNumeric() ) {
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();
			char c2[] = bd.toString().toCharArray();
			int min = Math.min(c2.length, arr1.length());
			if ( c2.length == 0 )
				return 1;
			char[] data = arr1.getInternal(); int offset = arr1.getOffset();
			for ( int i = 0; i < min; i++ )
				if (data[offset+i] != c2[i])
					return data[offset+i] > c2[i]?1:0;
            return 1;
		} else {
			return var1.toBigDecimal().compareTo(bd) >= 0 ? 1 : 0;
        }
    }

    /**
     * An empty right operand makes any number >= it.
     */
    public final long op_ge(long l, Object o) {
        jVar var1 = toPreciseVar(o);
        if( var1.length() == 0)
            return 1;
        if( !var1.IsNumeric()) {
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();
			char c2[] = String.valueOf(l).toCharArray();
			// If the extracted element is empty, the result is 1.
			if( arr1.length() == 0)
				return 1;
			int min = Math.min(arr1.length(),c2.length);
            char[] data = arr1.getInternal(); int offset = arr1.getOffset();
            // Compares l's digits against the element's characters, with the first differing char
            // code deciding. If one is a prefix of the other, the result is 1.
            for( int i=0; i<min; i++ )
				if( c2[i] != data[offset+i] )
					return c2[i] > data[offset+i]?1:0;
            return 1;
		} else {
			if(var1.get_longAccurate()) {
                return l >= var1.toLong() ? 1 : 0;
			} else {
				return new PreciseDecimal(l).compareTo(var1.toBigDecimal()) >= 0 ? 1 : 0;
			}
        }
    }

    public final long op_ge(long l1, long l2) {
        return l1 >= l2 ? 1 : 0;
    }

    public final long op_ge(long l, PreciseDecimal bd) {
        return new PreciseDecimal(l).compareTo(bd) >= 0 ? 1 : 0;
    }

    /**
     * An empty operand gives 1. A non-numeric operand is compared by text with bd.
     */
    public final long op_ge(PreciseDecimal bd, Object o) {
        jVar var1 = toPreciseVar(o);
        if(var1.length() == 0)
           	return 1;              

        // not numeric: compare as strings
        if( !var1.IsNumeric()) {
            char c2[] = bd.toString().toCharArray();
            CharArray arr1 = session.jvHelper.get(var1, 1, 1, 1, false).getArray();

            if( arr1.length() == 0)
                return 1;

            int min = Math.min(arr1.length(),c2.length);
            char[] data = arr1.getInternal(); int offset = arr1.getOffset();
            // The first differing char code decides, and if one is a prefix of the other, the
            // result is 1.
            for( int i=0; i<min; i++ )
                if( c2[i] != data[offset+i] )
                    return c2[i] > data[offset+i]?1:0;
            return 1;
        } else {
            return bd.compareTo(var1.toBigDecimal()) >= 0 ? 1 : 0;
        }
    }

    public final long op_ge(PreciseDecimal bd0, long l) {
        return bd0.compareTo(new PreciseDecimal(l)) >= 0 ? 1 : 0;
    }

    public final long op_ge(PreciseDecimal bd0, PreciseDecimal bd1) {
        return bd0.compareTo(bd1) >= 0 ? 1 : 0;
    }

    /**
     * A numeric comparison is made only when both sides are numeric. Otherwise the two strings are
     * compared by char code.
     */
    public final long op_gt(Object o1, Object o2) {
        jVar var1 = toVar(o1);
        jVar var2 = toVar(o2);
        if( var1.IsNumeric() && var2.IsNumeric()) {
            return session.jvHelper.GT(var1, var2).toLong();
        } else {
            CharArray arr1 = var1.getCharArrayRefX();
            CharArray arr2 = var2.getCharArrayRefX();
            int min = Math.min(arr2.length(),arr1.length());
            char[] d1 = arr1.getInternal(); int as = arr1.getOffset();
            char[] d2 = arr2.getInternal(); int bs = arr2.getOffset();
            for(int i=0; i<min; i++ )
                if(d1[as+i] != d2[bs+i])
                    return d1[as+i] > d2[bs+i]?1:0;
            // When one string is a prefix of the other, the longer one is greater. So "AB" > "A"
            // gives 1, while "A" > "A" gives 0.
            return arr1.length() > arr2.length()?1:0;
        }
    }

	/**
 * TAFJ Runtime jRunTime class.
 * <p>
 * It forwards methods to the appropriate function and operator classes.
 */

    /**
     * Returns 1 when o1 > o2, else 0. A numeric o1 is compared by value; a non-numeric o1 is
     * compared against the decimal text of o2 character by character.
     */
    public final long op_gt(Object o1, long o2)
    {
    	jVar value = toPreciseVar(o1);
		// Fast path: when the value fits a long exactly, a plain long comparison is enough and no
		// decimal object is built.
		if (value.get_longAccurate()) {
			return value.toLong() > o2 ? 1 : 0;
		}
		// An empty o1 is never greater than a number, so the result is 0 whatever o2 holds.
		if (value.length() == 0) {
			return 0;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			char[] chars = String.valueOf(o2).toCharArray();
			// String.valueOf of a long always has at least one character, so this branch is not
			// reached for any long o2.
			if (chars.length == 0) {
				return array.length() != 0 ? 1 : 0;
			}
			int min = Math.min(chars.length, array.length());
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (internal[offset + i] != chars[i]) {
					// The first differing character decides. For example, "ABC" against 123
					// compares 'A' (65) with '1' (49) and gives 1.
					return internal[offset + i] > chars[i] ? 1 : 0;
				}
			}
			// With a shared prefix, the longer side is greater. For example, "12X" against 12
			// gives 1, but "1" against 12 gives 0.
			return array.length() > chars.length ? 1 : 0;
		}
		// Numeric but outside the exact-long range: compare as decimals so large or fractional
		// values keep their precision.
		return value.toBigDecimal().compareTo(new PreciseDecimal(o2)) > 0 ? 1 : 0;
    }

    /**
     * Same rules as the long overload, but the text of o2 comes from PreciseDecimal.toString(), so
     * its exact formatting decides the character comparison.
     */
    public final long op_gt(Object o1, PreciseDecimal o2)
    {
    	jVar value = toPreciseVar(o1);
		// An empty o1 is never greater than a number.
		if (value.length() == 0) {
			return 0;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			char[] chars = o2.toString().toCharArray();
			if (chars.length == 0) {
				return array.length() != 0 ? 1 : 0;
			}
			int min = Math.min(chars.length, array.length());
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (internal[offset + i] != chars[i]) {
					return internal[offset + i] > chars[i] ? 1 : 0;
				}
			}
			return array.length() > chars.length ? 1 : 0;
		}
		return value.toBigDecimal().compareTo(o2) > 0 ? 1 : 0;
    }

    /**
     * Mirror of op_gt(Object, long) with the number on the left, so the rules for empty operands
     * are reversed.
     */
    public final long op_gt(long o1, Object o2)
    {
    	jVar value = toPreciseVar(o2);
		// Any long counts as greater than an empty value, so the result is 1. This keeps
		// op_le(long, "") at 0.
		if (value.length() == 0) {
			return 1;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			// Compares the decimal text of o1 with the first field of o2. For example, 5 against
			// "A" compares '5' (53) with 'A' (65) and gives 0.
			char[] chars = String.valueOf(o1).toCharArray();
			if (array.length() == 0) {
				return chars.length != 0 ? 1 : 0;
			}
			int min = Math.min(array.length(), chars.length);
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (chars[i] != internal[offset + i]) {
					return chars[i] > internal[offset + i] ? 1 : 0;
				}
			}
			return chars.length > array.length() ? 1 : 0;
		}
		// The exact-long test is done only after the empty and non-numeric checks. A long
		// comparison is used when o2 fits a long, otherwise a decimal comparison.
		return value.get_longAccurate() ? (o1 > value.toLong() ? 1 : 0) : (new PreciseDecimal(o1).compareTo(value.toBigDecimal()) > 0 ? 1 : 0);
    }

    public final long op_gt(long o1, long o2)
    {
    	return o1>o2?1:0;
    }

    public final long op_gt(long o1, PreciseDecimal o2)
    {
    	return new PreciseDecimal(o1).compareTo(o2) > 0 ? 1 : 0;
    }

    /**
     * Mirror of op_gt(long, Object) for a decimal left operand. A non-empty number is always
     * greater than an empty value.
     */
    public final long op_gt(PreciseDecimal o1, Object o2)
    {
    	jVar value = toPreciseVar(o2);
		if (value.length() == 0) {
			return 1;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			char[] chars = o1.toString().toCharArray();
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			if (array.length() == 0) {
				return chars.length != 0 ? 1 : 0;
			}
			int min = Math.min(array.length(), chars.length);
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (chars[i] != internal[offset + i]) {
					return chars[i] > internal[offset + i] ? 1 : 0;
				}
			}
			return chars.length > array.length() ? 1 : 0;
		}
		return o1.compareTo(value.toBigDecimal()) > 0 ? 1 : 0;
	}

    public final long op_gt(PreciseDecimal o1, long o2)
    {
    	return o1.compareTo(new PreciseDecimal(o2)) > 0 ? 1 : 0;
    }

    public final long op_gt(PreciseDecimal o1, PreciseDecimal o2)
    {
    	return o1.compareTo(o2) > 0 ? 1 : 0;
    }

    /**
     * With two general operands the comparison is handed to the session helper; the typed
     * overloads below are built on op_gt instead.
     */
    public final long op_le(Object o1, Object o2)
    {
    	jVar op1Value = toVar(o1);
    	jVar op2Value = toVar(o2);
		return session.jvHelper.LE(op1Value, op2Value).toLong();
    }

    /**
     * Defined as the negation of op_gt, so every empty and string-comparison rule of op_gt carries
     * over here exactly.
     */
    public final long op_le(Object o1, long o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(Object o1, PreciseDecimal o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(long o1, Object o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(long o1, long o2)
    {
    	// Compared directly rather than through op_gt; for longs the two give the same result.
    	return o1 <= o2 ? 1 : 0;
    }

    public final long op_le(long o1, PreciseDecimal o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(PreciseDecimal o1, Object o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(PreciseDecimal o1, long o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(PreciseDecimal o1, PreciseDecimal o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    /**
     * With two general operands the comparison is handed to the session helper; the typed
     * overloads below are defined as NOT op_ge.
     */
    public final long op_lt(Object o1, Object o2)
    {
    	jVar op1Value = toVar(o1);
    	jVar op2Value = toVar(o2);
		return session.jvHelper.LT(op1Value, op2Value).toLong();
    }

    /**
     * op_ge is not declared in this class. Any change to its handling of empty or non-numeric
     * values changes this result too.
     */
    public final long op_lt(Object o1, long o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(Object o1, PreciseDecimal o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(long o1, Object o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(long o1, long o2)
    {
    	return o1<o2?1:0;
    }

    public final long op_lt(long o1, PreciseDecimal o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(PreciseDecimal o1, Object o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    
    public final long op_lt(PreciseDecimal o1, long o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(PreciseDecimal o1, PreciseDecimal o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    /**
     * The truth value comes from toBoolean, so the result depends on how that method treats empty
     * and non-numeric values.
     */
    public final jVar op_not(Object arg0)
    {
        return !toBoolean(arg0) ? jVarFactory.getBoolean(true) : jVarFactory.getBoolean(false);
    }

    /**
     * Only an exact numeric zero counts as false. compareTo ignores scale, so 0.00 also gives
     * true.
     */
    public final jVar op_not(PreciseDecimal arg0)
    {
        return arg0.compareTo(PreciseDecimal.ZERO) == 0 ? jVarFactory.getBoolean(true) : jVarFactory.getBoolean(false);
    }

    public final jVar op_not(long arg0)
    {
        return arg0 == 0 ? jVarFactory.getBoolean(true) : jVarFactory.getBoolean(false);
    }

    public final jVar op_neg(Object object)
    {
        // The value is converted with toPreciseVar rather than toVar, so the operators layer
        // receives its decimal form.
        jVar input = toPreciseVar(object);
        return  operators.op_neg(input);
    }

    public final jVar op_neg(long object)
    {
        // Long.MIN_VALUE negates to itself, because long arithmetic wraps on overflow.
        return jVarFactory.get(-object);
    }

    public final jVar op_neg(PreciseDecimal object)
    {
    	return jVarFactory.get(object.negate());
    }

    /**
     * Runtime ABS method to support the ABS instruction.
     * 
     * @param object
     *            the value whose absolute value is returned
     * @return the absolute value
     */
    public final jVar ABS(Object object)
    {
        jVar object1 = toVar(object);
        jVar v = functions.ABS(object1);
        session.get_runtimeStats().addMethodCall("ABS");
        return v;
    }
    
    public final jVar ABS(double object)
    {
        // The double goes through the PreciseDecimal constructor, so any binary rounding error in
        // the double is carried into the result.
        jVar v = functions.ABS(new PreciseDecimal(object));
        session.get_runtimeStats().addMethodCall("ABS");
        return v;
    }


    /**
     * Return the absolute value of the string.
     * 
     * 
     * @param object
     *            a variable
     * @return return an absolute value
     */
    public final jVar ABSS(Object object)
    {
        jVar object1 = toVar(object);
        jVar v = functions.ABSS(object1);
        session.get_runtimeStats().addMethodCall("ABSS");
        return v;
    }

    /**
     * Perform an arc cosine.
     * 
     * @param obj
     *            Value to calculate arc cosine of
     * @return Arc cosine of object passed
     */
    public final PreciseDecimal ACOS(Object obj)
    {
        jVar object = toPreciseVar(obj);
        // The result is rounded to the session precision, so changing that setting changes what
        // trigonometric calls return.
        PreciseDecimal ret = functions.ACOS(object).makePrecise(session.getPrecision());
        session.get_runtimeStats().addMethodCall("ACOS");
        return ret;
    }

    /**
     * Performs an addition of 2 jVariables.
     * 
     * @param arg0
     *            jVariable Summer 1
     * @param arg1
     *            jVariable Summer 2
     * @return result of arg0 + arg1
     */
    public final jVar ADDS(Object arg0, Object arg1)
    {
       // The operands are converted with toPreciseVar so the addition works on their decimal
       // values. ret is replaced unless both operands are empty.
       jVar v1 = toPreciseVar(arg0), v2 = toPreciseVar(arg1), ret = jVarFactory.get();
       // Two empty operands give 0
       if(v1.length() == 0 && v2.length() == 0) ret.set(0L);
       else ret = functions.ADDS(v1, v2);
       session.get_runtimeStats().addMethodCall("ADDS");
       return ret;
    }

    /**
     * Considers each character in the string evaluated as an alphabetic character.
     * 
     * 
     * @param v
     *            data to search characters in
     * @return 1 if all the characters are alphabetic. Otherwise 0.
     */
    public final jVar ALPHA(Object v)
    {
        jVar object = toVar(v);
        jVar ret = functions.ALPHA(object);
        session.get_runtimeStats().addMethodCall("ALPHA");
        return ret;
    }

    /**
     * Logical and of the 2 arguments.
     * 
     * @param obj0
     *            jVariable 1
     * @param obj1
     *            jVariable 2
     * @return result of obj0 AND obj1
     */
    public final jVar ANDS(Object obj0, Object obj1)
    {
    	jVar v1 = toVar(obj0), v2 = toVar(obj1);
        jVar ret = functions.ANDS(v1, v2);
        session.get_runtimeStats().addMethodCall("ANDS");
        return ret;
    }

    /**
     * Runtime ASCII method to support the ASCII instruction.
     * 
     * @param obj the value to convert
     * @return the ASCII representation
     */
    public final jVar ASCII(Object obj)
    {
    	jVar v = toVar(obj);
        jVar ret = functions.ASCII(v);
        session.get_runtimeStats().addMethodCall("ASCII");
        return ret;
    }

    /**
     * Perform an arc sin.
     * 
     * @param obj
     *            Value to calculate arc sin of
     * @return Arc sin of object passed
     */
    public final PreciseDecimal ASIN(Object obj)
    {
    	jVar object = toPreciseVar(obj);
        PreciseDecimal ret = functions.ASIN(object).makePrecise(session.getPrecision());
        session.get_runtimeStats().addMethodCall("ASIN");
        return ret;
    }

    /**
     * Returns an assigned boolean value.
     * 
     * @param arg
     *            the value to check
     * @return 1 if the value is assigned, otherwise 0
     */
    public final jVar ASSIGNED(Object arg) {
    	// The result is 1 unless the converted argument reports itself unassigned.
    	jVar ret = jVarFactory.get(1);
		if (!toVar(arg).isAssigned()) {
			ret = jVarFactory.get(0);
		}
   return ret;
    }

    /**
     * perform an arc tan.
     * 
     * @param obj
     *            Value to calculate arc tan of
     * @return Arc tan of object passed
     */
    public final PreciseDecimal ATAN(Object obj)
    {
    	jVar object = toPreciseVar(obj);
        PreciseDecimal ret = functions.ATAN(object).makePrecise(session.getPrecision());
        session.get_runtimeStats().addMethodCall("ATAN");
        return ret;
    }

    public final jVar BITSET(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITSET(in);
        session.get_runtimeStats().addMethodCall("BITSET");
        return ret;
    }

    public final jVar BITRESET(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITRESET(in);
        session.get_runtimeStats().addMethodCall("BITRESET");
        return ret;
    }

    public final jVar BITCHANGE(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITCHANGE(in);
        session.get_runtimeStats().addMethodCall("BITCHANGE");
        return ret;
    }

    public final jVar BITCHECK(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITCHECK(in);
        session.get_runtimeStats().addMethodCall("BITCHECK");
        return ret;
    }

    public final jVar BITLOAD(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITLOAD(in);
        session.get_runtimeStats().addMethodCall("BITLOAD");
        return ret;
    }

    public final jVar BITAND(Object jv1, Object jv2)
    {
    	jVar j1 = toVar(jv1), j2 = toVar(jv2);
        jVar ret = functions.BITAND(j1, j2);
        session.get_runtimeStats().addMethodCall("BITAND");
        return ret;
    }

    public final jVar BITOR(Object jv1, Object jv2)
    {
    	jVar j1 = toVar(jv1), j2 = toVar(jv2);
        jVar ret = functions.BITOR(j1, j2);
        session.get_runtimeStats().addMethodCall("BITOR");
        return ret;
    }

    public final jVar BITXOR(Object jv1, Object jv2)
    {
    	jVar j1 = toVar(jv1), j2 = toVar(jv2);
        jVar ret = functions.BITXOR(j1, j2);
        session.get_runtimeStats().addMethodCall("BITXOR");
        return ret;
    }

    public final jVar BITNOT(Object jv1)
    {
    	jVar j1 = toVar(jv1);
        jVar ret = functions.BITNOT(j1);
        session.get_runtimeStats().addMethodCall("BITNOT");
        return ret;
    }

    public final jVar CATS(Object objArg0, Object objArg1)
    {
    	jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1);
        jVar ret = functions.CATS(arg0, arg1);
        session.get_runtimeStats().addMethodCall("CATS");
        return ret;
    }

    public final jVar CHANGE(Object objArg0, Object objArg1, Object objArg2)
    {
        jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1), arg2 = toVar(objArg2);
        jVar ret = functions.CHANGE(arg0, arg1, arg2);
        session.get_runtimeStats().addMethodCall("CHANGE");
        return ret;
    }

    public final jVar CHANGE(Object objArg0, Object objArg1, Object objArg2, Object objArg3)
    {
        jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1), arg2 = toVar(objArg2), arg3 = toVar(objArg3);
        jVar ret = functions.CHANGE(arg0, arg1, arg2, arg3);
        session.get_runtimeStats().addMethodCall("CHANGE");
        return ret;
    }

    public final jVar CHANGE(Object objArg0, Object objArg1, Object objArg2, Object objArg3, Object objArg4)
    {
        jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1), arg2 = toVar(objArg2), arg3 = toVar(objArg3), arg4=toVar(objArg4);
        // The five-argument form passes 0 for each of the three trailing parameters.
        jVar ret = functions.CHANGE(arg0, arg1, arg2, arg3, arg4, 0,0,0);
        session.get_runtimeStats().addMethodCall("CHANGE");
        return ret;
    }

    public final jVar CHAR(Object objVal)
    {
    	int i = toInt(objVal);
        jVar ret = functions.CHAR(i);
        session.get_runtimeStats().addMethodCall("CHAR");
        return ret;
    }

    public final jVar CHAR(int i)
    {
        jVar ret = functions.CHAR(i);
        session.get_runtimeStats().addMethodCall("CHAR");
        return ret;
    }

    public final jVar CHARS(Object objStr)
    {
    	jVar str = toVar(objStr);
        jVar ret = functions.CHARS(str);
        session.get_runtimeStats().addMethodCall("CHARS");
        return ret;
    }

    public final boolean CHDIR(Object objDir)
    {
    	jVar dir = toVar(objDir);
        boolean ret = functions.CHDIR(dir);
        session.get_runtimeStats().addMethodCall("CHDIR");
        return ret;
    }

    public final long CHECKSUM(Object objStr)
    {
    	jVar str = toVar(objStr);
        long ret = functions.CHECKSUM(str);
        session.get_runtimeStats().addMethodCall("CHECKSUM");
        return ret;
    }

    public final long COL1()
    {
        long ret = functions.COL1();
        session.get_runtimeStats().addMethodCall("COL1");
        return ret;
    }

    public final long COL2()
    {
        long ret = functions.COL2();
        session.get_runtimeStats().addMethodCall("COL2");
        return ret;
    }

    public final jVar COMPARE(Object objVal1, Object objVal2, Object objVal3)
    {
    	jVar val1 = toVar(objVal1), val2 = toVar(objVal2), val3 = toVar(objVal3);
        jVar ret = functions.COMPARE(val1, val2, val3);
        session.get_runtimeStats().addMethodCall("COMPARE");
        return ret;
    }

    /**
     * Stores the current parameters in the session context. The argument and the offset are not
     * used, and the result is always 0.
     */
    public final int CONTEXTSTORE(Object argument, int offset) {

		jVar rets[] = getParams();
		// The stored context is what CONTEXTRESTORE and CONTEXTSAVE later read back through
		// getLastStoredContext.
		ContextDumper.storeContext(session, rets);

		return 0;
	}

    /**
     * Returns 0 on success and 1 after logging any exception. The message says "save" even though
     * this method restores.
     */
    public final int CONTEXTRESTORE(Object argument, int offset) {
		
		jVar rets[] = getParams();
		try {
			// The last stored context is restored into the session, and its values are matched
			// back into the current parameters.
			ContextDumper.matchArgs(rets, ContextDumper
					.restoreContext(session, ContextDumper.getLastStoredContext()));
		} catch (Exception e) {
			logger.error("Failed to save context.", e);
			return 1;
		}

		return 0;
	}
	
	/**
	 * Writes the last stored context to a file and returns 1 on any failure. A relative name is
	 * resolved against the home directory, not the working directory.
	 */
	public final int CONTEXTSAVE(Object fileName, int offset) {
		File f = new File (fileName.toString());
		if (!f.isAbsolute()) {
			// Not an absolute path, assume a relative path and prefix with the home directory.
			f = new File(TAFJSystem.findHome(), fileName.toString());
		}

		File parentDir = f.getParentFile();
		// Missing parent directories are created before the write. A failure of mkdirs is not
		// checked here, so it surfaces as the save exception.
		if(parentDir!=null) parentDir.mkdirs();
		
		try {
			ContextDumper.saveContext(f, ContextDumper.getLastStoredContext());
		} catch (Exception e) {
			logger.error("Failed to save context.", e);
			return 1;
		}

		return 0;
	}

    /**
     * Loads a context file into the session and the current parameters. A relative name is
     * resolved as in CONTEXTSAVE.
     */
    public final int CONTEXTLOAD(Object fileName, int offset)
    {
    	File f = new File (fileName.toString());
		if (!f.isAbsolute()) {
			// Not an absolute path, assume a relative path and prefix with the home directory.
			f = new File(TAFJSystem.findHome(), fileName.toString());
		}

		try {
			// getParams runs inside the try, so a failure there also returns 1 and is logged.
			jVar rets[] = getParams();
			ContextDumper.loadContext(f, session, rets);
		} catch (Exception e) {
			logger.error("Failed to load context '" + f.getAbsolutePath() + "'.", e);
			return 1;
		}

		return 0;    
	}

    public final jVar COMPARE(Object objVal1, Object objVal2)
    {
    	jVar val1 = toVar(objVal1), val2 = toVar(objVal2);
        // The two-argument form passes a null third argument, which is cast so that the jVar
        // overload is chosen.
        jVar ret = functions.COMPARE(val1, val2, (jVar)null);
        session.get_runtimeStats().addMethodCall("COMPARE");
        return ret;
    }

    public final jVar CONVERT(Object objVal1, Object objVal2, Object objVal3)
    {
    	jVar val3 = toVar(objVal3);
    	jVar val1 = toVar(objVal1), val2 = toVar(objVal2);
        // Integer.MIN_VALUE is passed for each of the three numeric parameters.
        jVar ret = functions.CONVERT(val1, val2, val3, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, false);
        session.get_runtimeStats().addMethodCall("CONVERT");
        return ret;
    }
    
    public final PreciseDecimal COS(Object objVal)
    {
      jVar val = toPreciseVar(objVal);
      PreciseDecimal ret = functions.COS(val).makePrecise(session.getPrecision());
      session.get_runtimeStats().addMethodCall("COS");
      return ret;
    }

    /**
     * The long overloads ignore both arguments, always return 0 and record no runtime statistic.
     */
    public final long COUNT(long jv1, Object jv2)
    {
        // Always returns 0
        return 0;
    }

    public final long COUNT(long jv1, char jv2)
    {
        // Always returns 0
        return 0;
    }

    public final long COUNT(Object jv1, Object jv2)
    {
        jVar j1 = toVar(jv1), j2=toVar(jv2);
        long ret= functions.COUNT(j1,j2);
        session.get_runtimeStats().addMethodCall("COUNT");
        return ret;
    }

    public final long COUNT(Object jv1, char jv2)
    {
        jVar j1 = toVar(jv1);
        long ret= functions.COUNT(j1,jv2);
        session.get_runtimeStats().addMethodCall("COUNT");
        return ret;
    }

    public final jVar COUNTS(Object jv1, Object jv2)
    {
        jVar j1 = toVar(jv1), j2=toVar(jv2);
        jVar ret = functions.COUNTS(j1, j2);
        session.get_runtimeStats().addMethodCall("COUNTS");
        return ret;
    }

    public final long DATE()
    {
        long ret= functions.DATE();
        session.get_runtimeStats().addMethodCall("DATE");
        return ret;
    }

    public final jVar DATELOCALETOGREGORIAN(Object jv1, Object jv2, Object jv3, Object jv4,Object jv5)
    {
        jVar j1 = toVar(jv1), j2=toVar(jv2), j3=toVar(jv3), j4=toVar(jv4), j5=toVar(jv5);
        jVar ret = functions.DATELOCALETOGREGORIAN(j1, j2, j3, j4, j5);
        session.get_runtimeStats().addMethodCall("DATELOCALETOGREGORIAN");
        return ret;
    }

	/**
 * Implements various helper and delegate methods.
 */
    
    public final jVar DATEGREGORIANTOLOCALE (Object date, Object format, Object locale, Object tz, Object cal)
    {
        jVar v0=toVar(date);
        jVar v1=toVar(format);
        jVar v2=toVar(locale);
        jVar v3=toVar(tz);
        jVar v4=toVar(cal);
        jVar v5=functions.DATEGREGORIANTOLOCALE(v0, v1, v2, v3, v4);
        session.get_runtimeStats().addMethodCall("DATEGREGORIANTOLOCALE");
        return v5;
    }

    public final jVar DCOUNT (Object source, Object sep)
    {

        jVar v0=toVar(source);
        jVar v2;
        // A Character separator takes the char overload and skips building a jVar for the
        // delimiter; any other type is converted with toVar.
        if (sep instanceof Character) {
            v2=functions.DCOUNT (v0, ((Character)sep).charValue());
        }
        else {
            jVar v1=toVar(sep);
            v2=functions.DCOUNT (v0, v1);
        }
        session.get_runtimeStats().addMethodCall("DCOUNT");
        return v2;
    }

    public final jVar DELETE (Object var, Object p)
    {
        jVar v0=toVar(var);
        jVar v1=toVar(p);

        jVar v2=functions.DELETE (v0, v1);
        session.get_runtimeStats().addMethodCall("DELETE");
        return v2;
    }

    public final jVar DELETE (Object var, Object i, Object v)
    {
        jVar v0=toVar(var);
        jVar v1=toVar(i);
        jVar v2=toVar(v);
        jVar v3=functions.DELETE (v0, v1, v2);
        session.get_runtimeStats().addMethodCall("DELETE");
        return v3;
    }

    public final jVar DELETE (Object var, Object i, Object v, Object s)
    {
        jVar v0=toVar(var);
        jVar v1=toVar(i);
        jVar v2=toVar(v);
        jVar v3=toVar(s);
        jVar v4=functions.DELETE (v0, v1, v2, v3);
        session.get_runtimeStats().addMethodCall("DELETE");
        return v4;
    }

    public final jVar DIV(Object var1, Object var2)
    {
    	// Both operands become precise values first so the division is done in decimal arithmetic
    	// rather than on their plain conversions.
    	jVar v0=toPreciseVar(var1);
        jVar v1=toPreciseVar(var2);
        jVar v2=functions.DIV(v0, v1);
        // The quotient is brought to the session precision with the result rounding mode, so
        // callers get the same scale as other precise results; DIVS returns its result without
        // this step.
        v2=v2.makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingModeResult);
        session.get_runtimeStats().addMethodCall("DIV");
        return v2;
    }

    public final jVar DIVS(Object var1, Object var2)
    {
    	jVar v0=toPreciseVar(var1);
        jVar v1=toPreciseVar(var2);
        jVar v2=functions.DIVS(v0, v1);
        session.get_runtimeStats().addMethodCall("DIVS");
        return v2;

    }

    public final jVar DIR (Object fileId)
    {
        jVar v0=toVar(fileId);
        jVar v1=functions.DIR(v0);
        session.get_runtimeStats().addMethodCall("DIR");
        return v1;

    }

    public final jVar DOWNCASE (Object source)
    {
        jVar v0=toVar(source);
        jVar v1=functions.DOWNCASE (v0);
        session.get_runtimeStats().addMethodCall("DOWNCASE");
        return v1;

    }

    public final jVar DQUOTE (Object source)
    {
        jVar v0=toVar(source);
        jVar v1=functions.DQUOTE (v0);
        session.get_runtimeStats().addMethodCall("DQUOTE");
        return v1;

    }

    public final jVar DTX (Object var)
    {
        jVar v0=toVar(var);
        jVar v1=functions.DTX (v0);
        session.get_runtimeStats().addMethodCall("DTX");
        return v1;

    }

    public final jVar DECRYPT (Object source, Object xor, Object key)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(xor);
        // The key is passed as a long; conversion goes through toVar, so a non-numeric key gets
        // whatever get_longValue yields for it.
        long v2=toVar(key).get_longValue();
        jVar v3=functions.DECRYPT(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("DECRYPT");
        return v3;

    }
    public final jVar ENCRYPT (Object source, Object xor, Object key)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(xor);
        // Same key handling as DECRYPT, so an ENCRYPT and DECRYPT pair given equal arguments pass
        // equal key values to functions.
        long v2=toVar(key).get_longValue();
        jVar v3=functions.ENCRYPT(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("ENCRYPT");
        return v3;

    }

    /**
     * The method name goes to functions unconverted, and the call is counted before the lookup
     * runs.
     */
    public final jVar GETSUBINFO (Object methodName)
    {
        session.get_runtimeStats().addMethodCall("GETSUBINFO");
        return functions.GETSUBINFO(methodName);

    }

    public final jVar EXECSQL (Object query) {
        session.get_runtimeStats().addMethodCall("EXECSQL");
        return functions.EXECSQL(toVar(query));
    }

    @Deprecated
    public final jVar EXECSQLQUERY (Object query, Object statementName) {
        session.get_runtimeStats().addMethodCall("EXECSQLQUERY");
        return functions.EXECSQLQUERY(toVar(query), toVar(statementName));
    }

    /**
     * Counted under the same name as EXECSQLQUERY, so statistics do not tell the two apart; the
     * extra true argument is the only difference in the delegate call.
     */
    public final jVar EXECSQLQUERY2 (Object query, Object statementName) {
        session.get_runtimeStats().addMethodCall("EXECSQLQUERY");
        return functions.EXECSQLQUERY(toVar(query), toVar(statementName), true);
    }

    public final jVar EBCDIC (Object source)
    {
        jVar v0=toVar(source);
        jVar v1=functions.EBCDIC(v0);
        session.get_runtimeStats().addMethodCall("EBCDIC");
        return v1;

    }

    public final jVar EQS (Object op1, Object op2)
    {
        jVar v0=toVar(op1);
        jVar v1=toVar(op2);
        jVar v2=functions.EQS(v0, v1);
        session.get_runtimeStats().addMethodCall("EQS");
        return v2;

    }

    public final jVar EREPLACE (Object source, Object search, Object repl)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(search);
        jVar v2=toVar(repl);
        // Missing position arguments are passed as 0, so the three-argument form equals calling
        // the five-argument form with posf and posv both 0.
        jVar v3=functions.EREPLACE(v0, v1, v2, jVarFactory.get(0), jVarFactory.get(0));
        session.get_runtimeStats().addMethodCall("EREPLACE");
        return v3;
    }
    public final jVar EREPLACE (Object source, Object search, Object repl, Object posf)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(search);
        jVar v2=toVar(repl);
        jVar v3=toVar(posf);
        // posv defaults to 0 here, as in the three-argument form.
        jVar v4=functions.EREPLACE(v0, v1, v2, v3, jVarFactory.get(0));
        session.get_runtimeStats().addMethodCall("EREPLACE");
        return v4;
    }
    public final jVar EREPLACE (Object source, Object search, Object repl, Object posf, Object posv)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(search);
        jVar v2=toVar(repl);
        jVar v3=toVar(posf);
        jVar v4=toVar(posv);
        jVar v5=functions.EREPLACE(v0, v1, v2, v3, v4);
        session.get_runtimeStats().addMethodCall("EREPLACE");
        return v5;
    }

    public final jVar EXP (Object op1)
    {
    	jVar v0=toPreciseVar(op1);
        jVar v1=functions.EXP(v0);
        // The result is brought to the session precision using the general rounding mode, unlike
        // DIV, which uses the result rounding mode.
        v1=v1.makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingMode);
        session.get_runtimeStats().addMethodCall("EXP");
        return v1;
    }

    public final jVar EXTRACT (Object dynArr, Object pos)
    {
        jVar v0=toVar(dynArr);
        jVar v1=toVar(pos);
        jVar v2=functions.EXTRACT(v0, v1);
        session.get_runtimeStats().addMethodCall("EXTRACT");
        return v2;

    }

    public final jVar EXTRACT (Object object, Object fieldNo, Object valueNo) {
        jVar v0 = toVar(object);
        jVar v1 = toVar(fieldNo);
        jVar v2 = toVar(valueNo);
        jVar v3 = functions.EXTRACT(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("EXTRACT");
        return v3;
    }

    public final jVar EXTRACT(Object object, Object fieldNo, Object valueNo, Object subValNo) {
        jVar v0 = toVar(object);
        jVar v1 = toVar(fieldNo);
        jVar v2 = toVar(valueNo);
        jVar v3 = toVar(subValNo);
        jVar v4 = functions.EXTRACT(v0, v1, v2, v3);
        session.get_runtimeStats().addMethodCall("EXTRACT");
        return v4;
    }

    public final jVar FADD(Object var1, Object var2)
    {
        // The F-prefixed arithmetic forms all pass 14 and true to the operator helpers and, unlike
        // most methods here, record no statistics call themselves.
        return op_add(var1, var2, 14, true);
    }

    public final jVar FDIV(Object var1, Object var2)
    {
        return op_div(var1, var2, 14, true);
    }

    public final jVar FSUB(Object var1, Object var2)
    {
        return op_sub(var1, var2, 14, true);
    }

    public final jVar FMUL(Object var1, Object var2)
    {
        return op_mult(var1, var2, 14, true);
    }

    public final CharArray FIELD (Object source, Object delimiter, Object fieldNo)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        CharArray ca=functions.FIELD(v0, v1, d2);
        session.get_runtimeStats().addMethodCall("FIELD");
        return ca;
    }

    public final CharArray FIELD (Object source, Object delimiter, Object fieldNo, Object valueNo)
    {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        int d3=toInt(valueNo);
        CharArray ca=functions.FIELD(v0, v1, d2, d3);
        session.get_runtimeStats().addMethodCall("FIELD");
        return ca;

    }

    public final jVar FIELDS ( Object source,  Object delimiter,  Object fieldNo) {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        // The three-argument form uses FIELDS_new with a value count of 1, while the four-argument
        // form goes through FIELDS; the two forms therefore run different implementations.
        jVar ca=functions.FIELDS_new(v0, v1, d2, 1);
        session.get_runtimeStats().addMethodCall("FIELDS");
        return ca;
    }

    public final jVar FIELDS ( Object source,  Object delimiter,  Object fieldNo,  Object valueNo) {
        jVar v0=toVar(source);
        jVar v1=toVar(delimiter);
        int d2=toInt(fieldNo);
        int d3=toInt(valueNo);
        jVar ca=functions.FIELDS(v0, v1, d2, d3);
        session.get_runtimeStats().addMethodCall("FIELDS");
        return ca;
    }

    /**
     * FILEINFO goes straight to statements and records no statistics call.
     */
    public final jVar FILEINFO (Object fileId, Object option)
    {
        jVar v0=toVar(fileId);
        jVar v1=toVar(option);

        return (statements.FILEINFO(v0, v1));
    }

    public final jVar FILEINFO (Object fileId, int option) {
        jVar v0=toVar(fileId);
        // An int option is fetched from the session VarCache rather than converted, avoiding a new
        // jVar for each call.
        jVar v1=session.VarCache.get(option);
        return (statements.FILEINFO(v0, v1));
    }

    public final jVar DROUND(Object v0)
    {
        // With no precision given, 4 is passed as the second argument.
        return DROUND(v0, jVarFactory.get(4));
    }

    public final jVar DROUND(Object v0, Object v1)
    {
        jVar v2=toVar(v0);
        jVar v3=toVar(v1);
        jVar v4=functions.DROUND(v2, v3);
        session.get_runtimeStats().addMethodCall("DROUND");
        return v4;
    }

    public final jVar FMT(Object v0, Object v1)
    {
        jVar v2=toVar(v0);
        jVar v3=toVar(v1);
        jVar v4=functions.FMT(v2, v3);
        session.get_runtimeStats().addMethodCall("FMT");
        return v4;

    }

    public final jVar FMTS(Object v0, Object v1)
    {
        jVar v2=toVar(v0);
        jVar v3=toVar(v1);
        jVar v4=functions.FMTS(v2, v3);
        session.get_runtimeStats().addMethodCall("FMTS");
        return v4;
    }

    public final jVar FOLD(Object source, Object width) {
        jVar v0 = toVar(source);
        jVar v1 = toVar(width);
        jVar v2 = functions.FOLD(v0, v1);
        session.get_runtimeStats().addMethodCall("FOLD");
        return v2;
    }

    public final jVar GES(Object var1, Object var2)
    {
        jVar v3=toVar(var1);
        jVar v4=toVar(var2);
        jVar v5=functions.GES(v3, v4);
        session.get_runtimeStats().addMethodCall("GES");
        return v5;
    }

    public final jVar GETENV(Object variable) {
        jVar v0 = toVar(variable);
        jVar v1 = functions.GETENV(v0);
        session.get_runtimeStats().addMethodCall("GETENV");
        return v1;
    }

    public final jVar GETENV(Object variable, jVar v1) {
        jVar v0 = toVar(variable);
        jVar v2 = functions.GETENV (v0, v1);
        session.get_runtimeStats().addMethodCall("GETENV");
        return v2;
    }
    
    /**
     * HASHGET and HASHPUT ignore their arguments and always return 0.
     */
    public final jVar HASHGET(Object v1, Object value) {
        return jVarFactory.get(0);
    }
    
    public final jVar HASHPUT(Object v1, Object key, Object v2) {
        return jVarFactory.get(0);
    }

    public final boolean GETCWD(Object var)
    {
        // Returns false when reading the property or setting the variable throws; the variable is
        // then left as it was before the failed set.
        boolean ret = true;
        jVar v0=toVar(var);
        try {
            // The working directory is written into the converted variable, so the caller sees it
            // only when toVar hands back the same jVar it was given.
            v0.set(TAFJSystem.getInstance().getProperty("user.dir"));
        }
        catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * The no-argument form returns the next port number for the session and records no statistics
     * call.
     */
    public final jVar GETUNIQUEID() {
        return jVarFactory.get(UniqueID.getNextPortNum(session));
    }

    public final jVar GETUNIQUEID(Object prefix, Object suffix) {
        // Without a base, the VarCache entry for 31 is passed as the base.
        return GETUNIQUEID(prefix, suffix, session.VarCache.get(31));
    }

    public final jVar GETUNIQUEID (Object prefix, Object suffix, Object base) {
        // Unlike most methods, these use jVarFactory.get instead of toVar to wrap the prefix,
        // suffix and base.
        jVar v0 = jVarFactory.get(prefix);
        jVar v1 = jVarFactory.get(suffix);
        jVar v2 = jVarFactory.get(base);
        jVar v3 = functions.GETUNIQUEID(v0, v1, v2);
        session.get_runtimeStats().addMethodCall("GETUNIQUEID");
        return v3;
    }

    public final jVar GETSEQUENCEID(Object prefix, Object suffix, Object base) {
        jVar v0 = jVarFactory.get(prefix);
        jVar v1 = jVarFactory.get(suffix);
        jVar v2 = jVarFactory.get(base);
        // The three-argument sequence form uses a step of 1.
        jVar v3 = functions.GETUNIQUEID(v0, v1, v2, 1);
        session.get_runtimeStats().addMethodCall("GETSEQUENCEID");
        return v3;
    }

    public final jVar GETSEQUENCEID(Object prefix, Object suffix, Object base, Object step) {
        jVar v0 = jVarFactory.get(prefix);
        jVar v1 = jVarFactory.get(suffix);
        jVar v2 = jVarFactory.get(base);
        jVar v4 = jVarFactory.get(step);
        int d3 = v4.toInt();
        // A step of 0 would never advance the sequence, so it is replaced by 1; negative steps
        // pass through unchanged.
        if (d3 == 0) d3 = 1;
        jVar v3 = functions.GETUNIQUEID(v0, v1, v2, d3);
        session.get_runtimeStats().addMethodCall("GETSEQUENCEID");
        return v3;

    }

    public final CharArray GROUP (Object source, Object info, Object n) {
        // GROUP with no value number asks FIELD for value 1; GROUP is recorded in the statistics
        // as FIELD.
        return GROUP(source, info, n, 1);
    }

    public final CharArray GROUP (Object source, Object info, Object n, Object n2) {
        return FIELD(source, info, n, n2);
    }

    public final jVar PUTENV (Object var)
    {
        jVar v0=toVar(var);
        jVar v1=functions.PUTENV(v0);
        session.get_runtimeStats().addMethodCall("PUTENV");
        return v1;
    }

    public final jVar GTS(Object op1, Object op2) {
        jVar v1=toVar(op1);
        jVar v2=toVar(op2);
        jVar v3=functions.GTS(v1, v2);
        session.get_runtimeStats().addMethodCall("GTS");
        return v3;
    }

    public final jVar ICONV(Object object, Object conversion)
    {
        jVar v1=toVar(object);
        jVar v2=toVar(conversion);
        jVar v3=functions.ICONV(v1, v2);
        session.get_runtimeStats().addMethodCall("ICONV");
        return v3;
    }

    public final jVar ICONVS(Object source, Object info)
    {
        jVar v1=toVar(source);
        jVar v2=toVar(info);
        jVar v3=functions.ICONVS(v1, v2);
        session.get_runtimeStats().addMethodCall("ICONVS");
        return v3;

    }

    public final jVar IFS(Object arg1, Object arg2, Object arg3)
    {
        // This initial value is replaced by the result of functions.IFS, so only the returned jVar
        // matters.
        jVar v4 = jVarFactory.get();
        jVar v1 = toVar(arg1);
        jVar v2 = toVar(arg2);
        jVar v3 = toVar(arg3);
        v4 = functions.IFS(v1, v2, v3);
        session.get_runtimeStats().addMethodCall("IFS");
        return v4;

    }

    public final long INDEX(Object object, Object str, Object occurrence) {
        jVar v1 = toVar(object);
        jVar v2 = toVar(str);
        jVar v3 = toVar(occurrence);
        long v4 = functions.INDEX(v1,v2,v3);
        session.get_runtimeStats().addMethodCall("INDEX"); 
        return v4;
    }

    public final jVar INDICES(Object key1) {
        jVar k1=toVar(key1);
        // With a single key, the second key is passed as a jVar built from a null String.
        jVar k2=jVarFactory.get((String)null);
        jVar ret=functions.INDICES(k1, k2);
        session.get_runtimeStats().addMethodCall("INDICES");
        return ret;
    }

    public final jVar INDICES (Object key1, Object key2) {
        jVar k1=toVar(key1);
        jVar k2=toVar(key2);
        jVar ret=functions.INDICES (k1, k2);
        session.get_runtimeStats().addMethodCall("INDICES");
        return ret;
    }

    /**
     * The no-argument form reads the session's stored value directly and records no statistics
     * call.
     */
    public final jVar INMAT() {
        return jVarFactory.get(session.getInMat());
    }

    public final jVar INMAT (Object key) {
        jVar k1 = toVar(key);
        jVar ret = functions.INMAT(k1);
        session.get_runtimeStats().addMethodCall("INMAT");
        return ret;
    }

    public final jVar INSERT (Object dynArr, Object pos, Object subPos) {
        jVar v0 = toVar(dynArr);
        int p1 = toInt(pos);
        jVar v1 = toVar(subPos);
        // Unused position levels are passed as 0, so this form inserts at field level only; the
        // four-argument form adds the value level.
        jVar v2 = functions.INSERT(v0, p1, 0, 0, v1);
        session.get_runtimeStats().addMethodCall("INSERT");
        return v2;

    }

    public final jVar INSERT (Object dynArr, Object pos, Object pos2, Object subPos) {
        jVar v0 = toVar(dynArr);
        int p1 = toInt(pos);
        int p2 = toInt(pos2);
        jVar v1 = toVar(subPos);
        jVar v2 = functions.INSERT(v0, p1, p2, 0, v1);
        session.get_runtimeStats().addMethodCall("INSERT");
        return v2;

    }

    public final jVar INSERT(Object str1, Object pos, Object pos2, Object pos3, Object subPos) {
        jVar v0 = toVar(str1);
        int p1 = toInt(pos);
        int p2 = toInt(pos2);
        int p3 = toInt(pos3);
        jVar v1 = toVar(subPos);
        jVar v2 = functions.INSERT(v0, p1, p2, p3, v1);
        session.get_runtimeStats().addMethodCall("INSERT");
        return v2;
    }

    public final long INT(Object operand)
    {
        jVar v1=toVar(operand);
        long v2=functions.INT(v1);
        session.get_runtimeStats().addMethodCall("INT");
        return v2;

    }

    public final jVar ISALPHA(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISALPHA(v0);
        session.get_runtimeStats().addMethodCall("ISALPHA");
        return v1;
    }
    
    public final jVar ISDIGIT(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISDIGIT(v0);
        session.get_runtimeStats().addMethodCall("ISDIGIT");
        return v1;
    }
    
    public final jVar ISALNUM(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISALNUM(v0);
        session.get_runtimeStats().addMethodCall("ISALNUM");
        return v1;
    }

    public final jVar ISCNTRL(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        int v =functions.ISCNTRL(v0);
        session.get_runtimeStats().addMethodCall("ISCNTRL");
        // a result of 2 is reported as a control character (1)
        if (v == 2) v = 1;
        // The result is always 0 or 1 unless functions.ISCNTRL returns some value other than 0, 1
        // or 2.
        jVar v1 =jVarFactory.get(v);
        
        return v1;
    }
    
    public final jVar ISLOWER(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISLOWER(v0);
        session.get_runtimeStats().addMethodCall("ISLOWER");
        return v1;
    }

    public final jVar ISPRINT(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        // ISPRINT reuses the control test and is recorded as ISCNTRL, so statistics never show
        // ISPRINT.
        int v =functions.ISCNTRL(v0);
        session.get_runtimeStats().addMethodCall("ISCNTRL");
        // a result of 2 counts as a control character; printable is its inverse
        if (v == 2) v = 1;
        // With v limited to 0 or 1, 1-v flips it: a control character (1) gives 0, and anything
        // else (0) gives 1.
        jVar v1 =jVarFactory.get(1-v);
        
        return v1;
    }
    
    public final jVar ISSPACE(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISSPACE(v0);
        session.get_runtimeStats().addMethodCall("ISSPACE");
        return v1;
    }
    
    public final jVar ISUPPER(Object dataExch)
    {
        jVar v0 =toVar(dataExch);
        jVar v1 =functions.ISUPPER(v0);
        session.get_runtimeStats().addMethodCall("ISUPPER");
        return v1;
    }

	public final jVar TRANS(Object p1, Object p2, Object p3, Object p4) {
		jVar file = toVar(p1), id = toVar(p2), field = toVar(p3), type = toVar(p4);
		return TRANS(file.toString(), id.toString(), field.toString(), type.toString());
	}
	
	public final jVar TRANS(String sfile, String id, String field, String type) {
		
		// SELECT fills select list 0 with the dictionary keys scanned below; OPEN returning 1
		// means failure.
		EXECUTE(toVar("SELECT DICT " + sfile), null,null,null,null,null, null);
		
		jVar file = jVarFactory.get();
		
		int pos = -1;
		if(statements.OPEN(toVar("DICT"), toVar(sfile), file, toVar(null), 1)!=1) {
			jSelectList sl = session.getSelectList(0).getSelectList();
			while(sl.hasNext()) {
				String key = sl.next();
				if (field.equals(key)) {
					// Read record from dict and check if D type
					jVar rec = jVarFactory.get();
					statements.READ(rec, file, toVar(key), toVar(null), 3);
					// Only D-type entries give a position; attribute 2 holds the field number.
					if(session.jvHelper.get(rec, 1,false).toString().equals("D")) {
						pos = jVarFactory.get(session.jvHelper.get(rec, 2, false)).intValue();
						break;
					}
				}
			}
		}
		// Open data file based on pos
		if(pos >= 0) {
			jVar data = jVarFactory.get();
			if (statements.OPEN(toVar(null), toVar(sfile), data, toVar(null), 1) != 1) {
				jVar rec = jVarFactory.get();
				statements.READ(rec, data, toVar(id), toVar(null), 3);
				return jVarFactory.get(session.jvHelper.get(rec, pos, true));
			}
		}
		// When the value cannot be resolved, conversion type "C" gives an empty value and any
		// other type echoes the id.
		if(type.equals("C"))
			return jVarFactory.get();
		return jVarFactory.get(id);
	}

	private int getPartPointer(String fp) {
		int p = fp.indexOf('@');
		if (p >= 0 && p < fp.length()-1 && Character.isDigit(fp.charAt(p+1)))
			return fp.charAt(p+1)-'0';
		return -1;
	}

	/**
	 * s must be non-empty: charAt(0) runs before the length check, so "" throws. A lone quote
	 * character is returned unchanged.
	 */
	private String noQuotes(String s) {
		if (s.charAt(0) == '"' && s.charAt(s.length()-1) == '"' && s.length() > 1)
			return s.substring(1, s.length()-1);
		else if (s.charAt(0) == '\'' && s.charAt(s.length()-1) == '\'' && s.length() > 1)
			return s.substring(1, s.length()-1);
		else
			return s;
	}

	/**
	 * Static, so shared across all sessions and threads, keyed "table*field"; entries are never
	 * removed.
	 */
	private static HashMap<String, Integer> hmCacheDictPos = new HashMap<String, Integer>();

	private void resolvePartIType(String[] fp, int i) throws Exception {
		// Any part this part points to is resolved first, so its value is already in fp when this
		// one is evaluated.
		int p = getPartPointer(fp[i]);
		if (p >= 0)
			resolvePartIType(fp, p-1);
		if (fp[i].startsWith("I" + ConstantsBasic.sFM)) {
			String fid = fp[i].substring(2).trim();
			if (fid.equals("@ID")) {
				fp[i] = atVar.ID.toString();
				return;
			}
			String tbl = atVar.FILENAME.toString();
			// Company-prefixed names reduce to "F" plus the suffix from the first '.', e.g.
			// "FBNK.CUSTOMER" gives "F.CUSTOMER", so all companies share one cache key.
			if (tbl.startsWith("F")) {
				int pos = tbl.indexOf('.');
				if (pos > 0)
					tbl = "F" + tbl.substring(pos);
			}
			int pos = tbl.indexOf("$");
			if (pos >0)
				tbl = tbl.substring(0, pos);
			
			Integer iPos = null;
			boolean bGetDict = false;
			// Cache miss only: the dictionary is selected and scanned. Positions are cached only
			// for D-type fields, so I-types are re-evaluated on every call.
			if ((iPos = hmCacheDictPos.get(tbl+"*"+fid)) == null) {
				bGetDict = true;
				EXECUTE(toVar("SELECT DICT " + tbl), null,null,null,null,null, null);
				
				jVar file = jVarFactory.get();
				
				if(statements.OPEN(toVar("DICT"), toVar(tbl), file, toVar(null), 1)!=1) {
					jSelectList sl = session.getSelectList(0).getSelectList();
					while(sl.hasNext()) {
						String key = sl.next();
						if (fid.equals(key)) {
							// Read record from dict
							jVar rec = jVarFactory.get();
							statements.READ(rec, file, toVar(key), toVar(null), 3);
							String type = session.jvHelper.get(rec, 1,false).toString();
							if (type.equals("D")) {
								iPos = jVarFactory.get(session.jvHelper.get(rec, 2, false)).intValue();
								break;
							} else if (type.equals("I")) {
								String itp = session.jvHelper.get(rec, 2, false).toString();
								if (itp.endsWith("]")) {
									pos = itp.indexOf('[');
									// fid is rebound to the inner field; only a D-type match sets
									// iPos, so any cache entry is keyed by the resolved field.
									fid = itp.substring(0, pos);
									String keys = itp.substring(pos+1, itp.length()-1);
									fp[i] = "I" + ConstantsBasic.sFM + fid;
									resolvePartIType(fp, i);
									StringTokenizer st = new StringTokenizer(keys, ",");
									int nk = st.countTokens();
									String r = null;
									switch (nk) {
									case 2:
										r = FIELD(fp[i], noQuotes(st.nextToken()), noQuotes(st.nextToken())).toString();
										break;
									case 3:
										r = FIELD(fp[i], noQuotes(st.nextToken()), noQuotes(st.nextToken()), noQuotes(st.nextToken())).toString();
										break;
									}
									if (r == null)
										r = "";
									fp[i] = r;
								} else if (itp.startsWith("FIELD(")) {
									String keys = itp.substring(6, itp.length()-1);
									StringTokenizer st = new StringTokenizer(keys, ",");
									fid = st.nextToken();
									fp[i] = "I" + ConstantsBasic.sFM + fid;
									resolvePartIType(fp, i);
									String r = FIELD(fp[i], noQuotes(st.nextToken()), noQuotes(st.nextToken())).toString();
									logger_ITYPE.error("IType : " + itp + " Returning : " + r);
									fp[i] = r;
								} else
									throw new Exception("Unhandled ITYPE : " + rec);
							}
						}
					}
				}
			}
			if (iPos != null) {
				if (bGetDict)
					hmCacheDictPos.put(tbl+"*"+fid, iPos);
				// Position 0 means the record key.
				if (iPos.intValue() == 0)
					fp[i] = atVar.ID.toString();
				else {
					fp[i] = session.jvHelper.get(atVar.RECORD, iPos, false).toString();
				}
			}
		}
	}
	
	public final jVar ITYPE(Object p1) {
		if (ITYPE_RET == null)
			ITYPE_RET = jVarFactory.get("--> ITYPE <--");
		if (logger_ITYPE.isDebugEnabled()) {
			if (session.IsDebuggerEnabled())
				logger_ITYPE.debug("IType : " + p1 + "  CallStack : " + session.getBasicCallStack().toString().replace("\n", ""));
			else
				logger_ITYPE.debug("IType : " + p1 + "  CallStack : " + "N/A");
			// Extra state dump only at debug level; the unconditional call-stack warning near the
			// end covers the failure path.
			logger_ITYPE.debug("@RECORD : " + atVar.RECORD + "\n@FILENAME : " + atVar.FILENAME + "\n@ID : " + atVar.ID);
		}
		String error = null;
		String defI = null;
		try {
			// Clears select list 0 before any dictionary SELECT runs here, so TRANS and the part
			// resolver never pick up keys left over from an earlier select; the finally block
			// clears it again on every exit path.
			CLEARSELECT(null);
			// Attribute 2 of the dictionary record is the expression; its prefix or suffix picks
			// the branch: TRANS(...), FIELD(...), name[...], a ';'-separated part list, or a plain
			// field with an optional <value,subvalue> suffix.
			String type = session.jvHelper.get(toVar(p1),2,false).toString();
			if(type.startsWith("TRANS(")) {
				// Arguments are split on ',' with no quote awareness, so a quoted comma inside an
				// argument breaks the split; exactly four parts are read, fewer throws and is
				// caught below.
				String[] fp = type.substring("TRANS(".length(), type.length()-1).split(",");
				for(int i=0; i<fp.length; ++i)
					if(fp[i].equals("@ID") )
						fp[i] = atVar.ID.toString().trim();
					else
						fp[i] = noQuotes(fp[i].trim());
				return TRANS(fp[0], fp[1], fp[2], fp[3]);
			} else if(type.startsWith("FIELD(")) {
				type = type.substring("FIELD(".length(), type.length()-1);
				String[] fp = type.split(",");
				boolean isID = false;
				for(int i=0; i<fp.length; ++i)
					if(fp[i].equals("@ID") ) {
						isID = true;
						fp[i] = atVar.ID.toString().trim();
					} else
						fp[i] = noQuotes(fp[i].trim());

				// When the first argument is a field name rather than @ID, getSSRecordFieldValue
				// is looked up with the table part after the first '.' of @FILENAME; an empty
				// result keeps the literal argument.
				if (!isID) {
					String table = atVar.FILENAME.toString().trim();
					String ssrValueString = getSSRecordFieldValue(table.substring(table.indexOf(".")+1,table.length()), fp[0]);
					if (ssrValueString.length() > 0)
						fp[0] = ssrValueString;
				}

				jVar val = null;
				if (fp.length == 3) {
					val = jVarFactory.get(FIELD(fp[0], fp[1], fp[2]));
				} else if (fp.length == 4) {
					val = jVarFactory.get(FIELD(fp[0], fp[1], fp[2], fp[3]));
				}
				// Any argument count other than 3 or 4 leaves val null and falls through to the
				// generic part-list handling below.
				if (val != null)
					return val;
			} else if (type.endsWith("]")) {
				int pos = type.indexOf("[");
				if (pos > 0) {
					String fid = type.substring(0, pos);
					String[] fp = type.substring(pos+1, type.length()-1).split(",");
					ArrayList j = new ArrayList();
					String k = "";
					// Four comma-separated parts mean the delimiter itself was a quoted comma that
					// the split cut in two, so "," is restored as the first FIELD argument.
					if (fp.length == 4) { // replace coma
						j.add(",");
					}
					for (int i=0; i<fp.length; ++i) {
						String s = noQuotes(fp[i].trim());
						// Entries still starting with a quote after noQuotes are dropped; that
						// happens only for the halves of the split comma, e.g. '"' and '"'.
						if (s.charAt(0) != '"' && s.charAt(0) != '\'')
							j.add(s);
					}

					int fld = getFieldPos(atVar.FILENAME.toString(), fid);
					String rec = null;
					// getFieldPos returns 0 for the key, so @ID is used; a negative result means
					// the field was not found and an empty string is used.
					if (fld == 0)
						rec = atVar.ID.toString();
					else if (fld < 0)
						rec = "";
					else
						rec = session.jvHelper.get(atVar.RECORD, fld, false).toString();

					jVar val = null;
					switch (j.size()) {
					case 1:
						val = jVarFactory.get(fGet(rec, j.get(0)));
						break;
					case 2:
						val = jVarFactory.get(fGet(rec, j.get(0), j.get(1)));
						break;
					case 3:
						val = jVarFactory.get(fGet(rec, j.get(0), j.get(1), j.get(2)));
						break;
					}
					if (val != null)
						return val;
				}
			}
			
			String fid = "";
			StringTokenizer st = new StringTokenizer(toVar(p1).toString(),";");
			int n = st.countTokens(), i=0;
			String[] fp = new String[n];
			while (st.hasMoreTokens()) {
				fp[i++] = st.nextToken();
			}
			fid = fp[n-1];
			defI = fid;
			int p = getPartPointer(fid);
			if (p >= 0) {
				// Resolves part n in place, then textually replaces "@n" with its value; only one
				// single-digit pointer is handled.
				resolvePartIType(fp, p-1);
				fid = fid.replace("@"+p, fp[p-1]);
			}
			fid = fid.trim();
			if (fid.startsWith("SUBR(\"ENQ.TRANS\"")) {
				
				// Index 16 is the length of SUBR("ENQ.TRANS" and skips it; the trailing ')' is
				// dropped, leaving the comma-led argument list.
				String fid0 = fid.substring(17-1, fid.length()-1);

				String subr = "ENQ.TRANS";
				st = new StringTokenizer(fid0, ",");
				if (subr.startsWith("\""))
					subr = subr.substring(1, subr.length()-1);
				// Slot 0 receives the subroutine's result; the quote-stripped arguments follow in
				// order.
				Object[] args = new Object[st.countTokens()+1];
				args[0] = jVarFactory.get();
				i = 1;
				while (st.hasMoreTokens()) {
					String arg =  st.nextToken().trim();
					if (arg.startsWith("\""))
						arg = arg.substring(1, arg.length()-1);
					args[i++] = arg;
				}
				CALL_AT(subr , args);
				// Only value 1, subvalue 1 of field 1 of the returned result is kept.
				jVar val = jVarFactory.get(session.jvHelper.get(toVar(args[0]),1,1,1,true));
				if (logger_ITYPE.isDebugEnabled())
					logger_ITYPE.debug("ITYPE : " + p1 + " Returning : "+val);
				return val;
			}
			
			// Split the dict id from its optional <value,subvalue> part
			int pos = type.indexOf('<');
			String args[] = null;
			String valuePos = null;
			boolean b = false;
			if (pos > 0) {
				valuePos = type.substring(pos+1, type.length()-1);
				type = type.substring(0, pos);
				// Tests with '> 0', so a placeholder at the very start is not replaced; when one
				// is replaced, or for LOCAL.REF, the leading coordinate is dropped below and only
				// the part after the first ',' is kept.
				if (valuePos.indexOf("@COMPANYNO") > 0) {
					valuePos = valuePos.replace("@COMPANYNO", atVar.COMPANYNO.toString());
					b = true;
				}
				if (valuePos.indexOf("@LANGNO") > 0) {
					valuePos = valuePos.replace("@LANGNO", atVar.LANGNO.toString());
					b = true;
				}
				if (type.equals("LOCAL.REF"))
					b = true;
				if (b) {
					pos = valuePos.indexOf(",");
					if (pos > 0)
						valuePos = valuePos.substring(pos+1);
				}
			}

			int id = -1;
			jVar name = jVarFactory.get();
			if (OPEN("DICT", atVar.FILENAME, name, null , 2) == 1)
				throw new Exception("Failed to opend Dict for " + atVar.FILENAME);
			jVar val = jVarFactory.get();
			if (READ(val, name, type, null, 2) == 1)
				throw new Exception("Failed to read Dict for " + atVar.FILENAME + ", ID : " + type );
			
			// Attribute 2 must be numeric; otherwise NumberFormatException is caught below and the
			// failure text is returned.
			id = Integer.parseInt(session.jvHelper.get(val,2,false).toString());
			
			args = (valuePos != null ? valuePos.split(",") : new String[0]);
			val = null;
			switch (args.length) {
			case 0:
				val = jVarFactory.get(session.jvHelper.get(atVar.RECORD, id, false));
				break;
			case 1:
				val = jVarFactory.get(session.jvHelper.get(atVar.RECORD, id, Integer.parseInt(args[0]), false));
				break;
			case 2:
				val = jVarFactory.get(session.jvHelper.get(atVar.RECORD, id, Integer.parseInt(args[0]), Integer.parseInt(args[1]), false));
				break;
			}
			if (val != null)
				return val;
		} catch (Exception e) {
			error = "IType : " + p1 + " Returning : nothing\n@RECORD : " + atVar.RECORD + "\n@FILENAME : " + atVar.FILENAME + "\n@ID : " + atVar.ID + "\n" + e.getMessage();
			logger_ITYPE.warn(error);
		} finally {
			CLEARSELECT(null);
		}
		if (session.IsDebuggerEnabled())
			logger_ITYPE.warn("IType : " + p1 + "  CallStack : " + session.getBasicCallStack().toString().replace("\n", ""));
		else
			logger_ITYPE.warn("IType : " + p1 + "  CallStack : " + "N/A");

		// A failure returns the text with the original part-list expression; a fall-through with
		// no exception returns the shared ITYPE_RET marker.
		return (error!=null?jVarFactory.get("Itype failed with def: "+defI):ITYPE_RET);
	}
	
	// JMS
	public final jVar JMSGETCONTEXT(Object env) {
		jVar varEnv = toVar(env);
		jVar ret = functions.JMSGETCONTEXT(varEnv);
		session.get_runtimeStats().addMethodCall("JMSCONTEXT");
		return ret;
	}
	
	public final jVar JMSGETSESSION(Object context, Object factoryID) {
		jVar varContext = toVar(context);
		jVar varFactoryID = toVar(factoryID);
		jVar ret = functions.JMSGETSESSION(varContext, varFactoryID);
		session.get_runtimeStats().addMethodCall("JMSGETSESSION");
		return ret;
	}
	
	public final jVar JMSGETSESSION(Object environment, Object factoryID, Object userName, Object password) {
		jVar varEnvironment = toVar(environment);
		jVar varFactoryID = toVar(factoryID);
		jVar varUserName = toVar(userName);
		jVar varPassword = toVar(password);
		jVar ret = functions.JMSGETSESSION(varEnvironment, varFactoryID, varUserName, varPassword);
		session.get_runtimeStats().addMethodCall("JMSGETSESSION");
		return ret;
	}
	
	public final jVar JMSGETQUEUE(Object jmsSession, Object context, Object queueID) {
		jVar varSession = toVar(jmsSession);
		jVar varContext = toVar(context);
		jVar varQueueID = toVar(queueID);
		jVar ret = functions.JMSGETQUEUE(varSession, varContext, varQueueID);
		session.get_runtimeStats().addMethodCall("JMSGETQUEUE");
		return ret;
	}
	
	public final jVar JMSPOST(Object jmsSession, Object queue, Object mesage) {
		jVar varSession = toVar(jmsSession);
		jVar varQueue = toVar(queue);
		jVar varMessage = toVar(mesage);
		jVar ret = functions.JMSPOST(varSession, varQueue, varMessage);
		session.get_runtimeStats().addMethodCall("JMSPOST");
		return ret;
	}
	
	public final jVar JMSGET(Object closure) {
		jVar varClosure = toVar(closure);
		jVar ret = functions.JMSGET(varClosure);
		session.get_runtimeStats().addMethodCall("JMSGET");
		return ret;
	}
	
	public final jVar JMXMANAGEMDBSTATUS(Object destination,
            Object cMDName, Object defaultValue) {
		
		jVar varDestination = toVar(destination);
		jVar varCMDName = toVar(cMDName);
		jVar varDefaultValue = toVar(defaultValue);
		jVar ret = functions.JMXMANAGEMDBSTATUS(varDestination, varCMDName, varDefaultValue);
		session.get_runtimeStats().addMethodCall("JMXMANAGEMDBSTATUS");
		return ret;
	}
	
	// Queue
	
	public final jVar QueueOpen(Object queueName) {
		jVar varQueueName = toVar(queueName);
		jVar ret = functions.QueueOpen(varQueueName);
		session.get_runtimeStats().addMethodCall("QueueOpen");
		return ret;
	}
	
	public final jVar QueueCreateName(Object queueNameSrc) {
		jVar varQueueNameSrc = toVar(queueNameSrc);
		jVar ret = functions.QueueCreateName(varQueueNameSrc);
		session.get_runtimeStats().addMethodCall("QueueCreateName");
		return ret;
	}
	
	public final jVar QueueCreate() {
		jVar ret = functions.QueueCreate();
		session.get_runtimeStats().addMethodCall("QueueCreate");
		return ret;
	}
	
	public final jVar QueueGetName(Object queue) {
		jVar varQueue = toVar(queue);
		jVar ret = functions.QueueGetName(varQueue);
		session.get_runtimeStats().addMethodCall("QueueGetName");
		return ret;
	}
	
	public final long QueueGetCount(Object queueNameID) {
		jVar varQueueNameID = toVar(queueNameID);
		long ret = functions.QueueGetCount(varQueueNameID);
		session.get_runtimeStats().addMethodCall("QueueGetCount");
		return ret;
	}

	public final jVar QueuePush(Object queueNameID, Object  objectToPush) {
		jVar varQueueNameID = toVar(queueNameID);
		jVar varObjectToPush = toVar(objectToPush);
		jVar ret = functions.QueuePush(varQueueNameID, varObjectToPush);
		session.get_runtimeStats().addMethodCall("QueuePush");
		return ret;
	}

	public final jVar QueueForcePush(Object queueNameID, Object objectToPush) {
		jVar varQueueNameID = toVar(queueNameID);
		jVar varObjectToPush = toVar(objectToPush);
		jVar ret = functions.QueueForcePush(varQueueNameID, varObjectToPush);
		session.get_runtimeStats().addMethodCall("QueueForcePush");
		return ret;
	}
	
	public final jVar QueuePull(Object queueNameID) {
		jVar varQueueNameID = toVar(queueNameID);
		jVar ret = functions.QueuePull(varQueueNameID);
		session.get_runtimeStats().addMethodCall("QueuePull");
		return ret;
	}
		
	public final long QueueIsEmpty(Object queueNameID) {
		jVar varQueueNameID = toVar(queueNameID);
		session.get_runtimeStats().addMethodCall("QueueIsEmpty");
		return functions.QueueIsEmpty(varQueueNameID);
	}
	
	public final jVar QueueGetStatusQueue(Object sCurDte) {
		jVar varCurDate = toVar(sCurDte);
		jVar ret = functions.QueueGetStatusQueue(varCurDate);
		session.get_runtimeStats().addMethodCall("QueueGetStatusQueue");
		return ret;
	}
	
	public final jVar QueueReset(Object sQueueNameID) {
		jVar varQueueNameID = toVar(sQueueNameID);
		jVar ret = functions.QueueReset(varQueueNameID);
		session.get_runtimeStats().addMethodCall("QueueReset");
		return ret;
	}
	
	@Deprecated
    public final jVar QueueSetStatusQueueLoaded(Object arg) {
        return toVar(arg);
    }

	/**
 * Runtime entry points that generated BASIC code calls. Most methods convert their arguments with
 * toVar or toPreciseVar, delegate to functions, and then record the call name in the session's
 * runtime statistics.
 */

	public final jVar QueueSetStatusManager(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.QueueSetStatusManager(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("QueueSetStatusManager");
		return ret;
	}


	public final jVar QueueSetStatusRecord(Object p0, Object p1, Object p2)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);
		jVar tmp2 = toVar(p2);

		jVar ret = functions.QueueSetStatusRecord(tmp0, tmp1, tmp2);
		session.get_runtimeStats().addMethodCall("QueueSetStatusRecord");
		return ret;
	}


	public final jVar QueueClose(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.QueueClose(tmp0);
		session.get_runtimeStats().addMethodCall("QueueClose");
		return ret;
	}


	public final jVar FORMATTERCREATE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.FORMATTERCREATE(tmp0);
		session.get_runtimeStats().addMethodCall("FORMATTERCREATE");
		return ret;
	}


	public final jVar FORMATTERSET(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.FORMATTERSET(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("FORMATTERSET");
		return ret;
	}


	public final jVar FORMATTERPROCESS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.FORMATTERPROCESS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("FORMATTERPROCESS");
		return ret;
	}


	/** 
	 Not supported; always returns null.  
	 */ 
	public final jVar KEYIN()
	{
		// Callers must handle a null result.
		return null;
	}


	public final jVar LATIN1(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LATIN1(tmp0);
		session.get_runtimeStats().addMethodCall("LATIN1");
		return ret;
	}


	public final jVar LEFT(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LEFT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LEFT");
		return ret;
	}


	public final jVar LEFT(Object p0, int p1)
	{
		jVar tmp0 = toVar(p0);
		// The int overload wraps the length in a jVar, so it behaves the same as LEFT(Object,
		// Object).
		jVar tmp1 = jVarFactory.get(p1);

		jVar ret = functions.LEFT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LEFT");
		return ret;
	}


	public final long LEN(Object p0)
	{
		jVar tmp0 = toVar(p0);

		long ret = functions.LEN(tmp0);
		session.get_runtimeStats().addMethodCall("LEN");
		return ret;
	}


	public final long LENDP(Object p0)
	{
		// Behaves like LEN
		jVar tmp0 = toVar(p0);
		// This is counted in the statistics under "LEN", not "LENDP".
		long ret = functions.LEN(tmp0);
		session.get_runtimeStats().addMethodCall("LEN");
		return ret;
	}


	public final long LENDP(Object p0, Object p1)
	{
		// Behaves like LEN; the second argument is ignored
		jVar tmp0 = toVar(p0);
		long ret = functions.LEN(tmp0);
		session.get_runtimeStats().addMethodCall("LEN");
		return ret;
	}


	public final jVar LENS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LENS(tmp0);
		session.get_runtimeStats().addMethodCall("LENS");
		return ret;
	}


	public final jVar LENS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LENS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LENS");
		return ret;
	}


	public final jVar LN(Object p0)
	{
		jVar tmp0 = toPreciseVar(p0);

		// The result is rounded to the session precision using roundingModeResult. PWR uses
		// roundingMode instead.
		jVar ret = functions.LN(tmp0).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
		session.get_runtimeStats().addMethodCall("LN");
		return ret;
	}


	/** 
	 Logs the message to the BASIC logger at the given level, with field, value and sub-value marks replaced by '#'. 
	 */ 
	public final jVar LoggerPrint(Object keyIn, Object levelIn, Object messageIn)
	{
		// Unlike Logger, this method has no enable switch and no level check. It always logs and
		// always returns 1.
		jVar message = CHANGE(CHANGE(CHANGE(toVar(messageIn), session.VarCache.get(FM), session.VarCache.get("#")), session.VarCache.get(VM), session.VarCache.get("#")), session.VarCache.get(SM), session.VarCache.get("#"));
		jVar level = toVar(levelIn);

		String messageStr = message.toString();


		// A null level falls through to the default case and is logged as error.
		int rtnLevel = 2;

		if (!level.isNull())
		{
			rtnLevel = level.toInt();
		}

		switch (rtnLevel)
		{
		case -1 :
			logger_BASIC.debug(messageStr);
			break;
		case 0 :
			logger_BASIC.info(messageStr);
			break;
		case 1 :
			logger_BASIC.warn(messageStr);
			break;
		case 3 :
			logger_BASIC.error(messageStr);
			break;
		default :
			logger_BASIC.error(messageStr);
			break;
		}

		return jVarFactory.get(1);
	}


	/**
	 * Method to check if a particular logger is enabled
	 * @param pLevel The logger level
	 * @return Whether the logger is enabled
	 */
	public boolean IsT24LoggerEnabled(int pLevel)
	{
		// Check if the specified logger(T24) is enabled
		boolean isEnabled = false;
		// This must agree with the level mapping in Logger. Levels 2, 3 and any unknown value all
		// depend on isErrorEnabled.
		switch (pLevel)
		{
		case -1 :
			if (logger_T24.isDebugEnabled())
			{
				isEnabled = true;
			}
			break;
		case 0 :
			if (logger_T24.isInfoEnabled())
			{
				isEnabled = true;
			}
			break;
		case 1 :
			if (logger_T24.isWarnEnabled())
			{
				isEnabled = true;
			}
			break;
		case 2 :
			if (logger_T24.isErrorEnabled())
			{
				isEnabled = true;
			}
			break;
		case 3 :
			if (logger_T24.isErrorEnabled())
			{
				isEnabled = true;
			}
			break;
		default :
			if (logger_T24.isErrorEnabled())
			{
				isEnabled = true;
			}
			break;
		}

		return isEnabled;
	}

	/**
	 * Static, so it is shared by every instance and session. It is read from the "user.name"
	 * property on the first Logger call and reused after that.
	 */
	static String sUsername = null;

	/** 
	 Logs the message to the T24 logger, or publishes it to the technical topic when topic logging is enabled. 
	 */ 
	public jVar Logger(Object keyIn, Object levelIn, Object messageIn)
	{
		// When logging is disabled, the call still reports success (1) so callers do not treat it
		// as a failure.
		if (!LOGGERENABLEAPI)

		{
			return jVarFactory.get(1);
		}

		if (null == sUsername)
		{
			sUsername = TAFJSystem.getInstance().getProperty("user.name");
		}

		jVar level = toVar(levelIn);

		int rtnLevel = 2;

		// A null level keeps the default of 2. Level 2 has no case of its own in the switch below,
		// so it is logged as error.
		if (!level.isNull())
		{
			rtnLevel = level.toInt();
		}

		// The enabled check runs before the key is converted and the marks are replaced. A call at
		// a disabled level therefore costs almost nothing and still returns 1.
		if (!IsT24LoggerEnabled(rtnLevel))
		{
			return jVarFactory.get(1);
		}

		jVar key = toPreciseVar(keyIn);
		// Field, value and sub-value marks are each replaced by '#', so a multi-valued message
		// stays on one log line.
		jVar message = CHANGE(CHANGE(CHANGE(toVar(messageIn), session.VarCache.get(FM), session.VarCache.get("#")), session.VarCache.get(VM), session.VarCache.get("#")), session.VarCache.get(SM), session.VarCache.get("#"));

		String strLog = null;
		// Attribute 2 of the key names the user. If it is empty, USER_ROOT is used, and "?" if
		// that is empty too, so the user bracket is never blank.
		String usr = session.jvHelper.EXTRACT(key, Integer.valueOf(2)).toString();

		if (usr.length() == 0)
		{
			usr = session.atVar.USER_ROOT.toString();
			if (usr.length() == 0)
			{
				usr = "?";
			}
		}

		String strMsg = message.toString();

		// Messages containing "Outgoing.Message" are logged as they are. All others go through
		// maskPassword first.
		if (!strMsg.contains("Outgoing.Message"))
		{
			strMsg = T24RequestUtil.getInstance().maskPassword(strMsg);
		}
		// Worked example: with key "APP" FM "JOHN" the line reads "<sessionID> jRunTime:8016]
		// [<user.name>] [JOHN] [APP]  <message>".
		strLog =
				session.getSessionID() + " jRunTime" + ":" + "8016" + "] [" + sUsername + "] [" + usr + "] [" +
						session.jvHelper.EXTRACT(key, Integer.valueOf(1)).toString() + "]  "
						+ strMsg;

		// On the topic path the level switch below is skipped, so nothing is written to
		// logger_T24.
		if (jRunTime.LOGGERTOPICAPI)
		{
			// get the topic queue from properties
			String strTopic = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getKey(),TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getDefaultValue());
			// publish the log messages to the topic
			boolean okResult = JMSUtilities.INSTANCE.publishMessages(strTopic, strLog, JMSUtilities.MessageType.TypeLogger.toString());
			if (okResult)
			{
				return jVarFactory.get(1);
			}
			else
			{
				return jVarFactory.get(0);
			}
		}

		// Level -1 maps to debug, 0 to info and 1 to warn. Level 3 and every other value,
		// including the default 2, map to error.
		switch (rtnLevel)
		{
		case -1 :
			logger_T24.debug(strLog);
			break;
		case 0 :
			logger_T24.info(strLog);
			break;
		case 1 :
			logger_T24.warn(strLog);
			break;
		case 3 :
			logger_T24.error(strLog);
			break;
		default :
			logger_T24.error(strLog);
			break;
		}

		return jVarFactory.get(1);
	}


	public final jVar LOWER(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LOWER(tmp0);
		session.get_runtimeStats().addMethodCall("LOWER");
		return ret;
	}


	public final jVar LOWCASE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LOWCASE(tmp0);
		session.get_runtimeStats().addMethodCall("LOWCASE");
		return ret;
	}


	public final jVar LTS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LTS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LTS");
		return ret;
	}


	public final jVar LES(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LES(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LES");
		return ret;
	}


	public final jVar MATCHES(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.MATCHES(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MATCHES");
		return ret;
	}


	public final jVar MATCHFIELD(Object p0, Object p1, int p2)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);
		jVar tmp2 = jVarFactory.get(p2);

		jVar ret = functions.MATCHFIELD(tmp0, tmp1, tmp2);
		session.get_runtimeStats().addMethodCall("MATCHFIELD");
		return ret;
	}


	public final jVar MATCHFIELD(Object p0, Object p1, Object p2)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);
		jVar tmp2 = toVar(p2);

		jVar ret = functions.MATCHFIELD(tmp0, tmp1, tmp2);
		session.get_runtimeStats().addMethodCall("MATCHFIELD");
		return ret;
	}


	public final jVar MAXIMUM(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.MAXIMUM(tmp0);
		session.get_runtimeStats().addMethodCall("MAXIMUM");
		return ret;
	}


	public final jVar MINIMUM(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.MINIMUM(tmp0);
		session.get_runtimeStats().addMethodCall("MINIMUM");
		return ret;
	}


	public final jVar MOD(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.MOD(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MOD");
		return ret;
	}


	public final jVar MODS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.MODS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MODS");
		return ret;
	}


	public jVar MONStartUnitOfWork(Object pUOWName)
	{
		if (!LOGGERENABLEAPI)
		{
			return null;
		}

		if (pUOWName != null)
		{
			String uowName = pUOWName.toString();

			// A null map means no unit of work was started, and nothing is logged. Either way the
			// method returns null.
			HashMap kpiMap = session.getStatisticsJIMI().startUnitOfWork(uowName);

			if (null != kpiMap)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("MONStartUnitOfWork UOW=");
				sb.append(session.getStatisticsJIMI().getCurrentUnitOfWork());
				for (UnitOfWorkKPI kpi : UnitOfWorkKPI.values())
				{
					sb.append(" ");
					sb.append(kpi.name());
					sb.append("=");
					sb.append(kpiMap.get(kpi));
				}
				// This goes through Logger at level "0", so the KPI line appears only when info is
				// enabled for the T24 logger or when topic logging is on.
				Logger("unit_of_work_functions", "0", sb.toString());
			}
		}
		return null;
	}


	public jVar MONEndUnitOfWork()
	{
		if (!LOGGERENABLEAPI)
		{
			return null;
		}

		// A null map means there was no open unit of work. In that case nothing is logged and
		// nothing is reset.
		HashMap kpiMap = session.getStatisticsJIMI().endUnitOfWork();

		if (null != kpiMap)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("MONSEndUnitOfWork UOW=");
			sb.append(session.getStatisticsJIMI().getCurrentUnitOfWork());
			for (UnitOfWorkKPI kpi : UnitOfWorkKPI.values())
			{
				sb.append(" ");
				sb.append(kpi.name());
				sb.append("=");
				sb.append(kpiMap.get(kpi));
			}
			Logger("unit_of_work_functions", "0", sb.toString());

			// The reset comes after logging, because the log line reads the current unit-of-work
			// name and its KPIs first.
			session.getStatisticsJIMI().resetUnitOfWork();
		}

		return null;
	}


	public final jVar MULS(Object p0, Object p1)
	{
		jVar tmp0 = toPreciseVar(p0);
		jVar tmp1 = toPreciseVar(p1);

		jVar ret = functions.MULS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MULS");
		return ret;
	}


	public final jVar NEG(Object p0)
	{
		jVar tmp0 = toPreciseVar(p0);

		// This goes straight to the negation operator, and no method call is recorded in the
		// statistics.
		return (operators.op_neg(tmp0));
	}


	public final jVar NEGS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.NEGS(tmp0);
		session.get_runtimeStats().addMethodCall("NEGS");
		return ret;
	}


	public final jVar NES(Object p0, Object p1)
	{
		jVar tmp0 = toPreciseVar(p0);
		jVar tmp1 = toPreciseVar(p1);

		jVar ret = functions.NES(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("NES");
		return ret;
	}


	public final long NOT(Object p0)
	{
		// This uses the BASIC truth value: anything false yields 1, and anything true yields 0.
		if (toBoolean(p0))
		{
			return (0);
		}
		else
		{
			return (1);
		}
	}


	public final long NOT(PreciseDecimal p0)
	{
		// Only an exact numeric zero gives 1. Any other value, negative or a fraction, gives 0.
		if (p0.compareTo(PreciseDecimal.ZERO) == 0)
		{
			return (1);
		}
		else
		{
			return (0);
		}
	}


	public final long NOT(int p0)
	{
		if (p0 == 0)
		{
			return (1);
		}
		else
		{
			return (0);
		}
	}


	public final jVar NOTS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		session.get_runtimeStats().addMethodCall("NOTS");
		return functions.NOTS(tmp0);
	}


	public final long NUM(Object p0)
	{
		jVar tmp0 = toVar(p0);

		long ret = functions.NUM(tmp0);
		session.get_runtimeStats().addMethodCall("NUM");
		return ret;
	}


	public final jVar NUMS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.NUMS(tmp0);
		session.get_runtimeStats().addMethodCall("NUMS");
		return ret;
	}


	public final jVar OCONV(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		// The cached var is filled only for the "U0016" code. For every other code it is replaced
		// by the result from functions.OCONV.
		jVar ret = session.VarCache.get();
		// The conversion code "U0016" returns the BASIC name of the current program.
		if (tmp1.toString().equals("U0016"))
		{
			ret.set(getBASICName());
		}
		else
		{

			ret = functions.OCONV(tmp0, tmp1);

		}
		session.get_runtimeStats().addMethodCall("OCONV");
		return ret;
	}


	public final jVar OCONVS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.OCONVS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("OCONVS");
		return ret;
	}


	public final jVar ORS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.ORS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("ORS");
		return ret;
	}


	public final jVar PWR(Object p0, Object p1)
	{
		jVar tmp0 = toPreciseVar(p0);
		jVar tmp1 = toPreciseVar(p1);


		// The result is rounded to the session precision using PreciseDecimal.roundingMode.
		jVar lv = functions.PWR(tmp0, tmp1).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
		session.get_runtimeStats().addMethodCall("PWR");
		return lv;
	}


	public final jVar QUOTE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.QUOTE(tmp0);
		session.get_runtimeStats().addMethodCall("QUOTE");
		return ret;
	}


	public final jVar RAISE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.RAISE(tmp0);
		session.get_runtimeStats().addMethodCall("RAISE");
		return ret;
	}


	public final long RECORDLOCKED(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		long ret = functions.RECORDLOCKED(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("RECORDLOCKED");
		return ret;
	}


	public final jVar REM(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.REM(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("REM");
		return ret;
	}


	public final jVar REMOVE(Object d1, Object d2)
	{
		jVar tmp0 = toVar(d1);
		jVar tmp1 = toVar(d2);
		// The second argument is cleared before the call, so REMOVE starts with an empty delimiter
		// variable.
		tmp1.CLEAR();

		return session.jvHelper.REMOVE(tmp0, tmp1);
	}


	public final jVar REPLACE(Object d1, Object d2, Object d3, Object d4, Object d5)
	{
		jVar tmp0 = toVar(d1);
		jVar tmp1 = toVar(d2);
		jVar tmp2 = toVar(d3);
		jVar tmp3 = toVar(d4);
		jVar tmp4 = toVar(d5);

		return session.jvHelper.REPLACE(tmp0, tmp1, tmp2, tmp3, tmp4);
	}


	public final jVar REUSE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.REUSE(tmp0);
		session.get_runtimeStats().addMethodCall("REUSE");
		return ret;
	}


	public final jVar REUSE(int p0)
	{
		jVar tmp0 = jVarFactory.get(p0);

		jVar ret = functions.REUSE(tmp0);
		session.get_runtimeStats().addMethodCall("REUSE");
		return ret;
	}


	public final jVar RIGHT(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.RIGHT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("RIGHT");
		return ret;
	}


	public final jVar RIGHT(Object p0, int p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = jVarFactory.get(p1);

		jVar ret = functions.RIGHT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("RIGHT");
		return ret;
	}


	public final void RTNDATA(Object p0)
	{
		jVar tmp0 = toVar(p0);

		// The converted value is stored on the session as its return data. No method call is
		// recorded.
		session.setReturnData(tmp0);
	}


	public final void COLLECTDATA(jVar var)
	{
		// The data the EXECUTE that runs this program hands on with PASSDATA; empty without one.
		jVar data = session.getPassData();
		var.set(data == null ? jVarFactory.get() : data);
		session.VarCache.reset();
	}


	public final PreciseDecimal RND(Object p0)
	{
		jVar tmp0 = toVar(p0);

		PreciseDecimal ret = functions.RND(tmp0);
		session.get_runtimeStats().addMethodCall("RND");
		return ret;
	}


	public final PreciseDecimal RND(int p0)
	{
		jVar tmp0 = jVarFactory.get(p0);

		PreciseDecimal ret = functions.RND(tmp0);
		session.get_runtimeStats().addMethodCall("RND");
		return ret;
	}


	// Divides with a default precision of 14
	public final jVar SDIV(Object p0, Object p1)
	{
		// The default precision is 14 digits, so SDIV(a, b) behaves exactly like SDIV(a, b, 14).
		return SDIV(p0, p1, Integer.valueOf(14));
	}


	public final jVar SDIV(Object p0, Object p1, Object p2)
	{
		// Divides num1 by num2 with the precision given in p2
		jVar num1 = toVar(p0);
		jVar num2 = toVar(p1);
		// The precision is read as a long and narrowed to int.
		int prec = (int)toVar(p2).toLong();

		jVar ret = session.VarCache.get();
		ret.set(num1.toBigDecimal().divide(prec, num2.toBigDecimal()));
		return ret;
	}


	public final jVar SEQ(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.SEQ(tmp0);
		session.get_runtimeStats().addMethodCall("SEQ");
		return ret;
	}


	public final jVar SEQ(int p0)
	{
		// The int is taken as a character code and turned into a one-character string first. For
		// example, SEQ(65) converts 65 to a character and returns its sequence number, 65.
		jVar tmp0 = jVarFactory.get(CHAR(p0));

		jVar ret = functions.SEQ(tmp0);
		session.get_runtimeStats().addMethodCall("SEQ");
		return ret;
	}


	public final PreciseDecimal SIN(Object p0)
	{
		jVar tmp0 = toPreciseVar(p0);


		// The result is rounded to the session precision.
		PreciseDecimal ret = functions.SIN(tmp0).makePrecise(session.getPrecision());
		session.get_runtimeStats().addMethodCall("SIN");
		return ret;
	}


	public final void SLEEP(Object p0)
	{
		jVar tmp0 = toVar(p0);

		functions.SLEEP(tmp0);
		session.get_runtimeStats().addMethodCall("SLEEP");
	}


	public final void SLEEP(int p0)
	{
		jVar tmp0 = jVarFactory.get(p0);

		functions.SLEEP(tmp0);
		session.get_runtimeStats().addMethodCall("SLEEP");
	}


	/** the WAKEs sent to the sessions of this JVM, by port number (@USERNO), a PAUSE waits for */
	private static final java.util.concurrent.ConcurrentHashMap<Long, java.util.concurrent.Semaphore> WAKEUPS = new java.util.concurrent.ConcurrentHashMap<Long, java.util.concurrent.Semaphore>();

	private static java.util.concurrent.Semaphore wakeUp(long port)
	{
		return WAKEUPS.computeIfAbsent(port, k -> new java.util.concurrent.Semaphore(0));
	}

	/**
	 * PAUSE seconds: waits until a WAKE is sent to this session's port, or the seconds have passed
	 * (without a positive number of seconds, until the WAKE). A WAKE sent before is not lost.
	 */
	public final void PAUSE(Object p0)
	{
		long seconds = toVar(p0).toLong();
		java.util.concurrent.Semaphore wake = wakeUp(session.getPortNum());
		try {
			if (seconds > 0) {
				wake.tryAcquire(seconds, java.util.concurrent.TimeUnit.SECONDS);
			} else {
				wake.acquire();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		session.VarCache.reset();
	}

	/** WAKE port: ends the PAUSE of the session of that port number, or the next one it makes. */
	public final void WAKE(Object p0)
	{
		java.util.concurrent.Semaphore wake = wakeUp(toVar(p0).toLong());
		if (wake.availablePermits() == 0) {
			wake.release();
		}
		session.VarCache.reset();
	}

	/**
 * Runtime entry points for the BASIC functions and statements.
 * Each call converts its arguments to jVar, delegates to 'functions', 'statements'
 * or 'sysFunc' and records the call in the session runtime statistics.
 */ 

    public final void SLEEP(Object oArg1, Object oArg2) {
        jVar v_arg1 = toVar(oArg1);
		jVar v_arg2 = toVar(oArg2);
		// The two-argument forms pass fresh empty jVars in place of the user and correlation id.
		jVar data = jVarFactory.get();
		jVar data1 = jVarFactory.get();
		
		session.get_runtimeStats().addMethodCall("SLEEP");
		functions.SLEEP(v_arg1, v_arg2,data,data1);
    }

    public final void SLEEP(int oArg1, Object oArg2) {
        jVar v_arg1 = toVar(oArg1);
		jVar v_arg2 = toVar(oArg2);
		jVar data = jVarFactory.get();
		jVar data1 = jVarFactory.get();
		
		session.get_runtimeStats().addMethodCall("SLEEP");
		functions.SLEEP(v_arg1, v_arg2,data,data1);
    }

    /**
     * The four-argument forms pass the given user and correlation id through.
     */
    public final void SLEEP(int oArg1, Object oArg2, Object oGlobUser, Object oCorrId) {
        jVar v_arg1 = toVar(oArg1);
		jVar v_arg2 = toVar(oArg2);
		jVar globUser = toVar(oGlobUser);
		jVar corrId = toVar(oCorrId);

		session.get_runtimeStats().addMethodCall("SLEEP");
		functions.SLEEP(v_arg1, v_arg2,globUser,corrId);
    }

    public final void SLEEP(Object oArg1, Object oArg2, Object oGlobUser, Object oCorrId) {
        jVar v_arg1 = toVar(oArg1);
		jVar v_arg2 = toVar(oArg2);
		jVar globUser = toVar(oGlobUser);
		jVar corrId = toVar(oCorrId);

		session.get_runtimeStats().addMethodCall("SLEEP");
		functions.SLEEP(v_arg1, v_arg2,globUser,corrId);
    }

    /**
     * Default precision is 14 digits; SADD and SSUB use the same default.
     */
    public final jVar SMUL(Object oArg1, Object oArg2) { return SMUL(oArg1,oArg2,14); }

    public final jVar SMUL(Object oArg1, Object oArg2, Object oPrecision) {
		jVar x = toVar(oArg1);
		jVar y =toVar(oArg2);
		// The precision is truncated to int; a fractional value such as 3.9 becomes 3.
		int iPrecision  = (int) toVar(oPrecision).toLong ();
		
		// The product comes from the session cache; unlike most methods here, SMUL is not recorded
		// in the runtime statistics.
		return session.VarCache.get(x.toBigDecimal().multiply(iPrecision,y.toBigDecimal()));
    }

    public final jVar SORT (Object olistName){
		jVar listName = toVar(olistName);
        jVar retvar = functions.SORT(listName);
		session.get_runtimeStats().addMethodCall("SORT");
		return retvar;
    }

    public final jVar SPACE(Object oVar){

        jVar v_oVar  =		toVar(oVar);				
        jVar retvar = functions.SPACE(v_oVar);		
		session.get_runtimeStats().addMethodCall("SPACE");	
        return retvar ;
    }

    public final jVar SPACE(int oVar){

        jVar v_oVar  =		jVarFactory.get(oVar);				
        jVar retvar = functions.SPACE(v_oVar);		
		session.get_runtimeStats().addMethodCall("SPACE");	
        return retvar ;
    }

    public final jVar SPACES(Object oVar){
        jVar v_oVar  =		toVar(oVar);				
        jVar retvar = functions.SPACES(v_oVar);		
		session.get_runtimeStats().addMethodCall("SPACES");	
        return retvar ;
    }

    public final jVar SPACES(int oVar){
        jVar v_oVar  =		jVarFactory.get(oVar);				
        jVar retvar = functions.SPACES(v_oVar);		
		session.get_runtimeStats().addMethodCall("SPACES");	
        return retvar ;
    }

    public final jVar SPLICE(Object oArg1, Object oArg2, Object oArg3) {
        // The names are crossed, but the values reach functions.SPLICE in the caller's order:
        // first, second, third.
        jVar v_arg3 = toVar(oArg1);
		jVar v_arg1 = toVar(oArg3);
		jVar v_arg2 = toVar(oArg2);
		
		jVar retvar = functions.SPLICE(v_arg3,v_arg2,v_arg1);
	   session.get_runtimeStats().addMethodCall("SPLICE");

		return retvar;
    }
    
    public final jVar SQRT(Object oVar) {
    	// The argument is converted with precision kept, and the result is rounded to the session
    	// precision with the shared result rounding mode.
    	jVar v_oVar  =		toPreciseVar(oVar);				
        jVar retvar = functions.SQRT(v_oVar).makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingModeResult);		
		session.get_runtimeStats().addMethodCall("SQRT");	
        return retvar ;
    }

    public final jVar SQRT(int oVar) {
    	// The int overload builds a plain jVar from the int rather than a precise one; the result
    	// is rounded the same way.
    	jVar v_oVar  =		jVarFactory.get(oVar);				
        jVar retvar = functions.SQRT(v_oVar).makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingModeResult);		
		session.get_runtimeStats().addMethodCall("SQRT");	
        return retvar ;
    }

    public final jVar SQUOTE(Object oArg1) {
		jVar v_arg1 = toVar(oArg1);
		
		jVar retvar = functions.SQUOTE(v_arg1);
		session.get_runtimeStats().addMethodCall("SQUOTE");

		return retvar;
    }

    public final jVar STR(Object oVar, Object oRepeat){
				
		jVar v_oVar = toVar(oVar);
		jVar v_oRepeat = toVar(oRepeat);
				
		jVar retvar = functions.STR(v_oVar,v_oRepeat);
		session.get_runtimeStats().addMethodCall("STR");	
		return retvar;
    }

    public final jVar STRS(Object oVar, Object oRepeat){
		jVar v_oVar = toVar(oVar);
		jVar v_oRepeat = toVar(oRepeat);
				
		// The call is recorded before STRS runs, so it is counted even if STRS throws.
		session.get_runtimeStats().addMethodCall("STRS");
				
		return functions.STRS(v_oVar,v_oRepeat);
    }

    public final jVar SUBS(Object oArg1, Object oArg2) 
    {
        // Both operands are converted as precise values before the subtraction.
        jVar arg1 = toPreciseVar(oArg1);
		jVar arg2 = toPreciseVar(oArg2);
		
		jVar retvar = functions.SUBS(arg1,arg2);
	   
		session.get_runtimeStats().addMethodCall("SUBS");

		return retvar;
    }

    public final jVar SUBSTRINGS(Object oVar, Object oStart, Object oLength){
		jVar v_oVar = toVar(oVar);
		// Start and length are passed as ints rather than jVars.
		int iStart = toInt(oStart);
		int iLength = toInt(oLength);

		jVar retvar = functions.SUBSTRINGS(v_oVar,iStart,iLength);
		session.get_runtimeStats().addMethodCall("SUBSTRINGS");	
		return retvar;
    }

    public final jVar SUM(Object oVar) {
        jVar v_arg1 = toVar(oVar);

		jVar retvar = functions.SUM(v_arg1);
	
		session.get_runtimeStats().addMethodCall("SUM");
		return retvar;
    }

    public final jVar SUM(int oVar) {
    	jVar v_arg1 = jVarFactory.get(oVar);

		jVar retvar = functions.SUM(v_arg1);
	
		session.get_runtimeStats().addMethodCall("SUM");
		return retvar;
    }

    /**
     * Same as SUM; the call is recorded as "SUM".
     */
    public final jVar SUMMATION(Object oVar) {
    	jVar v_arg1 = toVar(oVar);

		jVar retvar = functions.SUM(v_arg1);
	
		// Recorded under the SUM name, so statistics do not tell SUMMATION and SUM apart.
		session.get_runtimeStats().addMethodCall("SUM");
		return retvar;
    }

    //------------------------------------------------------------
    // system
    //------------------------------------------------------------
    
    public final int STATUS()
    {
    	// Returns the status last stored on the session; no statistic is recorded.
    	return session.getStatus();
    }
	
	public final jVar SYSTEM(Object oArg0)
    {
        // A non-integer code is truncated toward zero by the long and int casts.
        int v_arg0 = (int)toVar(oArg0).toLong();
		
        return sysFunc.SYSTEM(v_arg0);
    }	

	public final jVar SYSTEM(int oArg0)
    {
        
        return sysFunc.SYSTEM(oArg0);
    }
	
	public final jVar SYSTEM(Object oArg0, Object oArg1)
    {
		// The second argument is built directly by jVarFactory, not through toVar.
		jVar arg1 = jVarFactory.get(oArg1);
		
        int v_arg0 = (int)toVar(oArg0).toLong();
		
        return sysFunc.SYSTEM(v_arg0,arg1);
    }

    public final jVar TAN(Object Angle)
	{
    	jVar v_oVar  =		toPreciseVar(Angle);				
        // Rounded to session precision like SQRT.
        jVar retvar = functions.TAN(v_oVar).makePreciseInternal(session.getPrecision(),PreciseDecimal.roundingModeResult);		
		session.get_runtimeStats().addMethodCall("TAN");
	    return retvar;
	}



    public final long TIME ()
    {

		long v_result;	
		// The time comes back as a long, not a jVar.
		v_result = functions.TIME ();
		
		session.get_runtimeStats().addMethodCall("TIME");
		
	    return v_result;
    }

	public final jVar TIMESTAMP()
	{
		session.get_runtimeStats().addMethodCall("TIMESTAMP");
	
		return functions.TIMESTAMP();
	}

	public final jVar TIMEDATE(){
		jVar result = functions.TIMEDATE ();
		session.get_runtimeStats ().addMethodCall ("TIMEDATE");
		return result;
	}

	public final jVar LOCALDATE(Object timestamp,Object arg1){
		jVar v_arg1 = jVarFactory.get(timestamp);
		jVar v_arg2 = jVarFactory.get(arg1);
		jVar retvar = functions.LOCALDATE(v_arg1, v_arg2);

		session.get_runtimeStats ().addMethodCall ("LOCALDATE");
		return retvar;
	}

	public final jVar LOCALTIME(Object timestamp,Object arg1){
		jVar v_arg1 = jVarFactory.get(timestamp);
		jVar v_arg2 = jVarFactory.get(arg1);
		jVar retvar = functions.LOCALTIME(v_arg1, v_arg2);

		session.get_runtimeStats ().addMethodCall ("LOCALTIME");
		return retvar;
	}

	public final jVar MAKETIMESTAMP(Object arg1,Object arg2,Object arg3){
		jVar v_arg1 = jVarFactory.get(arg1);
		jVar v_arg2 = jVarFactory.get(arg2);
		jVar v_arg3 = jVarFactory.get(arg3);

		jVar retvar = functions.MAKETIMESTAMP(v_arg1, v_arg2,v_arg3);

		session.get_runtimeStats ().addMethodCall ("MAKETIMESTAMP");
		return retvar;
	}

	public final jVar CHANGETIMESTAMP(Object arg1,Object arg2){
		jVar v_arg1 = jVarFactory.get(arg1);
		jVar v_arg2 = jVarFactory.get(arg2);
		
		jVar retvar = functions.CHANGETIMESTAMP(v_arg1, v_arg2);

		session.get_runtimeStats ().addMethodCall ("CHANGETIMESTAMP");
		return retvar;
	}

	public final jVar TIMEDIFF(Object arg1,Object arg2, Object arg3){
		jVar v_arg1 = jVarFactory.get(arg1);
		jVar v_arg2 = jVarFactory.get(arg2);
		jVar v_arg3 = jVarFactory.get(arg3);
		
		jVar retvar = functions.TIMEDIFF(v_arg1, v_arg2,v_arg3);

		session.get_runtimeStats ().addMethodCall ("TIMEDIFF");
		return retvar;
	}

    /**
	 * No-op.
	 */
	public final void TRIGGERSTART() { }

	/**
	 * No-op.
	 */
	public final void TRIGGERSTOP() { }

    public final jVar TRIM (Object v_jVar)
    {
    	jVar arg1 = toVar(v_jVar);
        jVar data1 = functions.TRIM(arg1);
        session.get_runtimeStats().addMethodCall("TRIM");
        return data1;
    }

    public final jVar TRIM (Object v_jVar, Object trimarg)
    {
        jVar arg1 = toVar (v_jVar);
		jVar arg2 = toVar (trimarg);
		jVar data1 = functions.TRIM(arg1,arg2);
        session.get_runtimeStats().addMethodCall("TRIM");
        return data1;
    }

    public final jVar TRIM (Object v_jVar, Object trimarg, Object trimtoarg)
    {
    	jVar arg1 = toVar(v_jVar);
		jVar arg2 = toVar(trimarg);
		jVar arg3 = toVar(trimtoarg);
		// The third argument reaches TRIM as a String, not a jVar.
		jVar data1 = functions.TRIM(arg1,arg2,arg3.toString());
        session.get_runtimeStats().addMethodCall("TRIM");
        return data1;
    }

    public final jVar TRIM (Object v_jVar, int trimarg, Object trimtoarg)
    {
    	jVar arg1 = toVar(v_jVar);
		jVar arg2 = jVarFactory.get(trimarg);
		jVar arg3 = toVar(trimtoarg);
		jVar data1 = functions.TRIM(arg1,arg2,arg3.toString());
        session.get_runtimeStats().addMethodCall("TRIM");
        return data1;
    }

    public final jVar TRIMB (Object v_jVar)
    {
    	jVar arg1 = toVar(v_jVar);
		jVar data1 = functions.TRIMB(arg1);
        session.get_runtimeStats().addMethodCall("TRIMB");
        return data1;
    }

    public final jVar TRIMBS (Object v_jVar)
    {
        jVar arg1 = toVar(v_jVar);
		jVar data1 = functions.TRIMBS(arg1);
        session.get_runtimeStats().addMethodCall("TRIMBS");
        return data1;
    }

    public final jVar TRIMF (Object v_jVar)
    {
        jVar arg1 = toVar(v_jVar);
		jVar data1 = functions.TRIMF(arg1);
        session.get_runtimeStats().addMethodCall("TRIMF");
        return data1;
    }

    public final jVar TRIMFS (Object v_jVar)
    {
        jVar arg1 = toVar(v_jVar);
		jVar data1 = functions.TRIMFS(arg1);
        session.get_runtimeStats().addMethodCall("TRIMFS");
        return data1;
    }

    public final jVar TRIMS (Object v_jVar)
    {
        jVar arg1 = toVar(v_jVar);
		jVar data1 = functions.TRIMS(arg1);
        session.get_runtimeStats().addMethodCall("TRIMS");
        return data1;
    }

    public final jVar TRIMS (Object v_jVar, Object trmS_arg)
    {
        jVar arg1 = toVar(v_jVar);
		jVar arg2 = toVar(trmS_arg);
		// The second argument is passed to TRIMS as a String.
		jVar data1 = functions.TRIMS(arg1,arg2.toString());
        session.get_runtimeStats().addMethodCall("TRIMS");
        return data1;
    }

    // returns 0 when the variable holds something (assigned, data or a select list), 1 otherwise
    public final long UNASSIGNED(Object oArg1)
	{
		// Starts at 1 so a null variable, or one with no assignment, data or select list, reports
		// unassigned.
		long result = 1;
		
		jVar var = toVar(oArg1);
		
		if (!var.isNull())
		{
			// Any one of the three is enough; a variable holding only a select list still counts
			// as assigned.
			if (var.isAssigned() || var.containsData() || var.getSelectList() != null)
			{
				result = 0;
			}
		}
		
		return result;
	}

    /*
     * upper case variable
     */
    public final jVar UPCASE(Object v_jVar)
    {
        jVar arg1 = toVar(v_jVar);
		jVar data = functions.UPCASE(arg1);
        session.get_runtimeStats().addMethodCall("UPCASE");
        return data;
    }


    /**
     * XLATE through statements, lowered; a file name starting with "DICT" reads the dictionary.
     */
    public final jVar XLATE(Object ov1, Object ov2, Object ov3, String v4)
    {
    	jVar v_1 = toVar(ov1);
    	jVar v_2 = toVar(ov2);
    	jVar v_3 = toVar(ov3);

    	// The returned value is discarded.
    	toVar(null);

    	boolean isDict = false;
    	// The test uses the raw argument's toString, not v_1; a null ov1 throws
    	// NullPointerException here.
    	if (ov1.toString().startsWith("DICT"))
    		isDict = true;
    	
    	// The XLATE result is lowered before it is returned; the call is recorded as "LOWER", not
    	// "XLATE".
    	jVar  data = functions.LOWER(
    			           statements.XLATE(v_1, v_2, v_3, v4,isDict,2));  
        session.get_runtimeStats().addMethodCall("LOWER");
        
        
        return data;
    }

    public final jVar XTD(Object dateformat)
    {
    	jVar arg1 =  toVar(dateformat);
		jVar retvar = functions.XTD(arg1);

		session.get_runtimeStats().addMethodCall("XTD");

		return retvar;
    }

    public final jVar IOCTL(Object oArg1, Object oArg2, Object oArg3)
    {
    	jVar arg1 = toVar(oArg1);
    	jVar arg2 = toVar(oArg2);
    	jVar arg3 = toVar(oArg3);
		jVar retvar = functions.IOCTL(arg1,arg2,arg3);

        session.get_runtimeStats().addMethodCall("IOCTL");
        return retvar;
    }

    public final jVar XMLTOXML(Object oArg1, Object oArg2, Object oArg3)
    {
    	jVar arg1 = toVar(oArg1);
    	jVar arg2 = toVar(oArg2);
    	jVar arg3 = toVar(oArg3);
		jVar retvar = functions.XMLTOXML(arg1,arg2,arg3);
		
        session.get_runtimeStats().addMethodCall("XMLTOXML");
        return retvar;
    }

    public final jVar DYNTOXML(Object oArg1, Object oArg2, Object oArg3)
    {
    	jVar arg1 = toVar(oArg1);
    	jVar arg2 = toVar(oArg2);
    	jVar arg3 = toVar(oArg3);
		jVar retvar = functions.DYNTOXML(arg1,arg2,arg3);
		
        session.get_runtimeStats().addMethodCall("DYNTOXML");
        return retvar;
    }

    public final jVar DYNTOXMLEXT(Object oArg1, Object oArg2, Object oArg3)
    {
    	jVar arg1 = toVar(oArg1);
    	jVar arg2 = toVar(oArg2);
    	jVar arg3 = toVar(oArg3);
		jVar retvar = functions.DYNTOXMLEXT(arg1,arg2,arg3);
		
        session.get_runtimeStats().addMethodCall("DYNTOXMLEXT");
        return retvar;
    }

    public final jVar XMLTODYN(Object oArg1, Object oArg2, Object oArg3)
    {
    	jVar arg1 = toVar(oArg1);
    	jVar arg2 = toVar(oArg2);
    	jVar arg3 = toVar(oArg3);
		jVar retvar = functions.XMLTODYN(arg1,arg2,arg3);
    	
        session.get_runtimeStats().addMethodCall("XMLTODYN");
        return retvar;
    }

    public final jVar XMLTODYNEXT(Object oArg1, Object oArg2, Object oArg3)
    {
    	jVar arg1 = toVar(oArg1);
    	jVar arg2 = toVar(oArg2);
    	jVar arg3 = toVar(oArg3);
		jVar retvar = functions.XMLTODYNEXT(arg1,arg2,arg3);

        session.get_runtimeStats().addMethodCall("XMLTODYNEXT");
        return retvar;
    }

    public final jVar BYTELEN(Object oArg1)
    {
		jVar arg1 = toVar(oArg1);
										
		// BYTELEN returns a value that is wrapped here into a jVar.
		jVar retvar = jVarFactory.get(functions.BYTELEN(arg1));

		session.get_runtimeStats().addMethodCall("BYTELEN");

	    return retvar;
    }

    public final jVar CALLONEXIT(Object action)
    {
		jVar arg1 = toVar(action);
		jVar retvar = functions.CALLONEXIT(arg1);
		session.get_runtimeStats().addMethodCall("CALLONEXIT");
		return retvar;

    }

    public final jVar UTF8(Object test)
    {
	jVar arg1 = toVar(test);
	jVar retvar = functions.UTF8(arg1);
	session.get_runtimeStats ().addMethodCall ("UTF8");
	return retvar;
    }

    public final jVar SADD(Object oArg1, Object oArg2) { return SADD(oArg1,oArg2,14); }

    public final jVar SADD(Object oArg1, Object oArg2, Object toPrecision){
        jVar a = toVar(oArg1);
        jVar b = toVar(oArg2);
        // Truncated like SMUL: a precision of 10.7 becomes 10.
        int iToPrecision  = (int) toVar(toPrecision).toLong ();

        // A cached jVar is reused for the result, so it is valid only until the cache is reset at
        // the end of RUN.
        jVar result = session.VarCache.get ();
        // The last argument false is passed to the add of both operands at the requested
        // precision.
        result.set(a.toBigDecimal ().add(iToPrecision,b.toBigDecimal (),false));
        return result;
    }

    public final jVar SSUB(Object oArg1, Object oArg2)
    { 
    	return SSUB(oArg1,oArg2,14);
    }
    
    public final jVar SSUB(Object oArg1, Object oArg2, Object toPrecision){
        jVar a = toVar(oArg1);
        jVar b = toVar(oArg2);
        int iToPrecision = (int)toVar(toPrecision).toLong ();

        jVar result = session.VarCache.get ();
        // Same pattern as SADD with subtract; neither call is recorded in the runtime statistics.
        result.set(a.toBigDecimal ().subtract(iToPrecision,b.toBigDecimal (),false));
        return result;
    }

    public final jVar SWAP(Object oArg1, Object oArg2, Object oArg3)
    {

		jVar arg1 = toVar(oArg1);
		jVar arg2 = toVar(oArg2);
		jVar arg3 = toVar(oArg3);
		
		jVar retvar = functions.SWAP(arg1,arg2,arg3);
	   
		session.get_runtimeStats().addMethodCall("SWAP");

		return retvar;
    }

    //------------------------------------------------------------
    // tests
    //------------------------------------------------------------

    public final void ASSERTEQUALS(Object AssertTruth, Object Expression)
    {
        // When a test harness is attached, the assertion is delegated to it with the session
        // precision.
        if (session.oTest != null) {
            session.oTest.assertEqualsJ24(AssertTruth, Expression,session.getPrecision(),session);
        }
        else {
            jVar arg0 = toVar(AssertTruth);
		    jVar arg1 = toVar(Expression);
            // Without a harness, a mismatch only prints a message; execution continues and a
            // warning is logged every time.
            if (!arg0.equals(arg1, session.getPrecision())){
            	System.out.println("Assertion error. Expected value: " + arg0 + " Actual Value : " + arg1);
			}
            logger.warn("to use ASSERTEQUALS, you have to run this routine from ANT test.ba");
        }
	}

    public final void ASSERTTRUE(Object oArg0){
        if (session.oTest != null) {
            session.oTest.assertTrueJ24(toBoolean(oArg0),session);
        }
        else {
        	// Without a harness a false condition only prints; nothing is thrown.
        	if (!toBoolean(oArg0)) System.out.println("Assertion error.");
        	logger.warn("to use ASSERTTRUE, you have to run this routine from ANT test.ba");
        }
    }

    //------------------------------------------------------------
    // debugging
    //------------------------------------------------------------

    public final void BREAK(Object oMessage)
    {	
    	// no-op
    }

    public final void BREAK(int breakpoint)
    {	
    	// no-op
    }

    /**
	 * Runs the given method of this program and returns 0 on success, 1 on failure.
	 */
	public final int RUN(PrintStream out, String methodName)
    {
		// Stays 1 unless the reflective call returns normally; every catch branch leaves it at 1.
		int exitCode = 1;

		// set up tracing for the method
		TracerFacade.getInstance().setTracer(methodName);
		
		try
		{
			// The method is run by reflection with one null argument, so the target must take
			// exactly one parameter.
			statements.reflexion(this, methodName, new Object[] { null });
			
			exitCode = 0;
		}
		catch (AbortRuntimeException e)
		{
			logger.info("AbortRuntimeException", e);
			handleException(e);
		}
		catch (StopRuntimeException e)
		{
			logger.info("StopRuntimeException", e);
			handleException(e);
		}
		catch (ExitRuntimeException e)
		{
			logger.info("ExitRuntimeException", e);
			handleException(e);
		}
		catch (LockManagerException e)
		{
			// Lock and database failures are also printed to standard output, unlike the
			// control-flow exceptions above, which are only logged.
			logger.error("LockManagerException", e);
			handleException(e);
			System.out.println(e.getMessage());
		}
		catch (DatabaseRuntimeException e)
		{
			logger.error("DatabaseRuntimeException", e);
			handleException(e);
			System.out.println(e.getMessage());
		}
		catch (SessionKilledException e)
		{
			logger.warn("SessionKilledException: ", e);
			handleException(e);
		}
		catch (SessionLogoffException e)
		{
			logger.warn("SessionLogoffException: ", e);
			handleException(e);
		}
		catch (Exception e)
		{
			logger.error("Exception : ", e);
			handleException(e);
		}
		catch (Throwable e)
		{
			logger.error("Exception : ", e);

			// ee stays the original error unless it is a NoClassDefFoundError whose message
			// matched the prefix above.
			Throwable ee = e;
			if (e instanceof NoClassDefFoundError)
			{
				String message = e.getMessage();
				String jutlPath = "com/fendenor/t24/";

				if (message.startsWith(jutlPath))
				{
					message = message.substring(jutlPath.length());

					// A trailing "_cl" is cut, so the reported name is just the subroutine name.
					if (message.endsWith("_cl"))
					{
						message = message.substring(0, message.length() - "_cl".length());
					}
					// The class-style name is mapped back to the BASIC subroutine name before it
					// is shown to the user.
					message = jSystem.convertNameReverse(message);

					ee = new NoClassDefFoundError("Missing subroutine : " + message);
					System.out.println("Missing subroutine : '" + message + "'.");
				}
			}
			// Every Throwable is wrapped in a plain Exception named after the method, so
			// handleException sees one type whatever the error was.
			handleException(new Exception (methodName + " : " + ee.getMessage ()));
		}
		finally
		{
			// The completion event and session unregistration run even when the program throws, so
			// a session is never left registered after RUN.
			raiseEvent(RuntimeEventListener.EVENT_TYPE.COMPLETION, new DebuggerEvent("terminating"));
            if (session.getDebugger() != null) {
                session.getDebugger().unRegisterSession(session);
            }

			session.unregisterSession();
			logger.info("Program completed.");
		}
		// The cache is reset only after the finally block, and only if nothing escaped it.
		session.VarCache.reset();
		return exitCode;
    }

    public final void CALL_AT(String methodName, Object... parameters){
    	if(logger.isDebugEnabled()) logger.debug("CALL AT : " + methodName);
    	// Only adds a debug log of the method name; the call itself is the same as CALL.
    	CALL(methodName,parameters);
    }

	/**
 * 
 * Base class for JBC programs and subroutines to be translated in Java. 
 * An instance of this class is created and hold the 
 * environment variables (ex. ID)
 * for next nested subroutines
 * 
 */
	

	public final jVar CALLEXTAPI(jVar dataValue, jVar variable, jVar valuesRef, jVar usingRef, jVar outPutTypeRef )
	{
		jVar variableTrans = toVar(variable);
		jVar valuesRefTrans = toVar(valuesRef);
		jVar dataValueTrans = toVar(dataValue);
		jVar usingRefTrans = toVar(usingRef);
		jVar outPutTypeRefTrans = toVar(outPutTypeRef);
		jVar ret = functions.CALLEXTAPI(dataValueTrans, variableTrans, valuesRefTrans, usingRefTrans, outPutTypeRefTrans);
		session.get_runtimeStats().addMethodCall("CALLEXTAPI");
		return ret;
	}

	
	/**
	 * Call the method 'subName' at the specified entry point
	 * 
	 * @param subName
	 *            the name of the subroutine
	 * @param argsv
	 *            an array of arguments
	 */
	public final void CALL_AT(jVar subName, Object... argsv)
	{
		if(logger.isDebugEnabled()) logger.debug("CALL AT : "+subName);
		CALL(subName.toString(), argsv);
	}
	
	/**
	 * execute a subroutine at the specified entry point. 
	 * 
	 * @param param
	 *            the name of the subroutine
	 */
	public final void CALL(String param, Object... pvar) {

		if(session.getUnitTestRunner()!=null){
			session.getUnitTestRunner().doCallAt(param, pvar);
			return;
		}
		
		callIt(param, pvar);
	}
	
	public final jVar callItAPI(String param,Object...callParams)
	{
		return callItAPI(param, true, callParams);
	}
	
	public final jVar callItAPI(String param, boolean isAPI,Object...callParams)
	{
		if(param != null && param.startsWith("__table_api"))
		{
			String op = param.substring("__table_api_".length());
			
			jVar ret = null;
			boolean error = true;
			try
			{
				if("READ".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					ret = r.read(vTable, callParams[1].toString());
				}
				
				else if("WRITE".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					r.write(vTable, callParams[1].toString(), toVarNoCache(callParams[2]));
				}
				
				else if("DELETE".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					r.delete(vTable, callParams[1].toString());
				}
				
				else if("SELECT".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					
					String schemaName = vTable.getFileDescriptor().getTableDescItem().getSchema();
					String prefix = (schemaName != null && schemaName.length() > 0) ? schemaName + "." : "";
					String tableName = vTable.getFileDescriptor().getTableName();
					String nestedSelect="";
					if(callParams.length>1 && callParams[1].toString().trim().length() > 0){
						nestedSelect=" where "+ callParams[1].toString().trim();
						tableName = prefix + "\"" +session.prefixNameView + tableName + "\"";
					}
					ret = r.select("select RECID from " + tableName +nestedSelect);
				}
				
				
				else if("LOCK".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					
					ret = jVarFactory.get(r.lock(vTable, callParams[1].toString()));
				}
				
				else if("RELEASE".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					error = false;
					
					ret = jVarFactory.get(r.release(vTable, callParams[1].toString()));
				}
				
				else if("CLEAR".equals(op))
				{
					jRuntimeAPI r = new jRuntimeAPI(this);
					jVar vTable = r.opf(callParams[0].toString());
					jVarFactory.get();
					error = false;
					
					ret = jVarFactory.get(r.clear(vTable));
				}
				
				return ret;
			}
			catch(Exception e)
			{
				if(error)
				{
					throw new RuntimeException("Missing table or no File Control for '" + callParams[0].toString() + "'");
				}
				else
				{
					throw new RuntimeException(e.getLocalizedMessage());
				}
			}
		}
		else
		{
			DuplexConnection con = null;
			
			if(isAPI)
			{
				String cfg = System.getProperty("jbc.debug");
				if(cfg!=null)
				{
					int pos = cfg.indexOf(':');
					int port = 0;
					String host = null;
					
					if(pos>0)
					{
						host=cfg.substring(0, pos);
						port=Integer.parseInt(cfg.substring(pos+1));
					}
					
					if(port>0)
					{
						con = new DuplexClient(host, port);
						class MutableBoolean
						{
							boolean bool = false;
						};
						final MutableBoolean ready = new MutableBoolean();
						
						try
						{
							((DuplexClient)con).connect();
	
							RemoteDebugger dbg = new RemoteDebugger(con);
							dbg.addDebuggerListener(new DebuggerListener()
							{
								@Override
								public void ready()
								{
									ready.bool = true;
								}
	
								@Override
								public void debuggerDisconnected() {}
							});
							
							dbg.start();
							
							if(session==null)
							{
								createSession(null, "");
								init(session);
							}
							
							session.connectToDebugger(dbg);
							
							long ts = System.currentTimeMillis();
							
							// wait up to 5 seconds for the debugger to be ready
							while(!ready.bool && (System.currentTimeMillis() - ts) < 5000) 
							{
								Thread.sleep(100);	
							}
						}
						catch(Exception e) {}
					}
				}
			}
			
			jVar ret = callIt(param, callParams);
			
			if(con!=null)
			{
				if(getSession().getDebugger()!=null)
				{
					getSession().getDebugger().unRegisterSession(getSession());
				}
				
				if(con!=null)
				{
					con.terminate();
				}
			}
	
			return ret;
		}
	}
	
	public final jVar callIt(String param, Object... pvar)
	{
		if(session==null)
		{
			createSession(null, "");
			init(session);
		}
		
		if(logger.isDebugEnabled())
		{
			StringBuilder buff = new StringBuilder("CALL : ");
			buff.append(param).append("(");
			if(pvar!=null) for(int idx=0;idx<pvar.length;idx++)
			{
				buff.append("'").append(pvar[idx]);
				if (idx < (pvar.length - 1)) {
					buff.append("', ");
				} else {
					buff.append("'");
				}
			}
			buff.append(")");
			if (logger.isDebugEnabled())
				logger.debug(buff.toString());
		}
		
		if ((param.length() > 0) && (param.charAt(0) == '!')) {
			param = param.substring(1);
		}
		
		// keep the current precision from the session... Somehow the sub might modify it and not restore it
		int initPrecision = session.getPrecision();

		jVar result = null;
		// Subroutine into Subroutine (reflexion)
		result = statements.reflexion(this, param, pvar);
		
		session.setPrecision(initPrecision);

		if(logger.isDebugEnabled())
		{
			logger.debug("Return of CALL : " + param);
			logger.debug("Session killed : " + session.isKilled());
		}
		
		if (session.isKilled()) {
			throw new SessionKilledException(BasicErrors.SESSIONKILLED);
		}

		session.VarCache.reset();
		return result;
	}

	

	/**
	 * calls a method in a java class.
	 * <p>
	 * (value = Calls Java)
	 * </p>
	 * 
	 * @param className
	 *            the name of the class.
	 * @param methodName
	 *            the name of the method. (the method must have only one
	 *            argument String.)
	 * @param inputOuputParams
	 *            the parameter
	 * @param reply
	 *            the output (set from a returned String or byte[])
	 */
	public final int CALLJ(Object className, Object methodName, Object inputOuputParams, Object reply, int blkRtn) {
		jVar classNamejVarExt = toVar(className);
		String clname = classNamejVarExt.toString().replace('/', '.');
		jVar methodNamejVarExt = toVar(methodName);
		String meName = methodNamejVarExt.toString();
		jVar paramjVarExt = toVar(inputOuputParams);
		String Params = paramjVarExt.toString();
		Object invoke;
		try{
			invoke = statements.CALLJ(clname, meName, new Object[] { Params }, new Class<?>[] { String.class });
			if (reply != null)
				if (invoke instanceof String)
					toVar(reply).set((new String((String) invoke)));
				else if (invoke instanceof byte[])
					toVar(reply).set((new String((byte[]) invoke)));

		} catch (Exception e) {
			logger.error("CALLJ ERROR.", e);
			if (reply != null)
				toVar(reply).set((e.toString()));
			session.VarCache.reset();
			
			//Statistical Errno value set 
			int iErrNo = -1;
			if (e instanceof ClassNotFoundException)
				iErrNo = 3;
			else if (e instanceof InvocationTargetException) {
				iErrNo = 1;
				Throwable cause = e.getCause();
				
				if (cause != null)
						if (cause instanceof FendenorSecurityException)
							iErrNo = ((FendenorSecurityException) cause).getErrorNumber();
			} else if (e instanceof NoSuchMethodException)
				iErrNo = 5;
			else if (e instanceof InstantiationException)
				iErrNo = 7;
					
			session.setSystemVar(0, session.VarCache.get(iErrNo)); 
			
			return session.getCodeBlockClause(FLAG_ON_ERROR, blkRtn);
			

		}
		return 0;

	}

	/**
	 * releases the common areas of a job and reinitializes them (the equivalent of
	 * issuing <code>RUN</code>).
	 * 
	 */
	public final void CLEARCOMMON() {
		session.clearCommon();
		if (session.getSystemVar(4000).isInt()) {
			session.getCache().CacheClearAll();
			if (session.getDictCache() != null) {
				CacheDictItem cdi = (CacheDictItem) session.getDictCache().get(CacheDictItem.CACHEKEYNAME);
				if (cdi != null)
					cdi.clearCache();
			}
		}
		session.VarCache.reset();
	}

	public final void CHANGE_STMT(Object source, Object find, Object convert, Object num, Object startv, Object fieldv) {
		jVar sourcejVarExt = toVar(source);
		jVar findjVarExt = toVar(find);
		jVar convertjVarExt = toVar(convert);
		int startInt = 0;
		int fieldInt = 0;
		int numInt = 0;
		if (startv != null)
			startInt = toInt(startv);
		if (fieldv != null)
			fieldInt = toInt(fieldv);
		if (num != null)
			numInt = toInt(num);
		jVar mckValExt = session.VarCache.get(0);
		jVar scKValExt = session.VarCache.get(0);
		convertjVarExt.set(functions.CHANGE(convertjVarExt, sourcejVarExt, findjVarExt, mckValExt, scKValExt, numInt, startInt, fieldInt));
		session.get_runtimeStats().addMethodCall("CHANGE");
	}

	/** removes all data placed there previously with the <code>DATA</code> statement. */
	public final void CLEARDATA() {
		session.data.clearData();
		session.VarCache.reset();
	}

	/** initialize a file variable to point to nothing. */
	public final int CLEARFILE(Object fileVariable, Object fileid, int blkRtn) {
		jVar fileVariablejVarExt = toVar(fileVariable);
		jVar fileidjVarExt = toVar(fileid);
		fileidjVarExt.CLEAR();
		int ret = statements.CLEARFILE(fileVariablejVarExt, fileidjVarExt, blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/** empties the type-ahead keyboard buffer */
	public final void CLEARINPUT() {
		statements.CLEARINPUT();
		session.VarCache.reset();
	}

	/**
	 * within a table statement, clears the named list to an empty state
	 * <p>
	 * (value = Clears Select List)
	 * </p>
	 * 
	 * @param list
	 */
	public final void CLEARSELECT(Object list) {
		jVar listjVarExt = toVar(list);
		statements.CLEARSELECT(listjVarExt);
		session.VarCache.reset();
	}

	/**
	 * within a table statement, clears the specified active select list
	 * <p>
	 * (value = Clears Select List)
	 * </p>
	 * 
	 * @param varNo
	 *            the list number
	 */
	public final void CLEARSELECT(int varNo) {
		statements.CLEARSELECT(jVarFactory.get(varNo));
		session.VarCache.reset();

	}

	/** closes the specified files in a job. */
	public final int CLOSE(jVar[] args) {
		int ret = statements.CLOSE(args);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * closes a file, device, or file group. Can be used when the number of open
	 * files is at a physical limit, or the file has been updated so that the
	 * channel does not have to close and reopen.
	 * 
	 * @param arg
	 *            file variable
	 * @return 0 if everything goes ok or negative integer
	 */
	public final int CLOSE(Object arg) {
		jVar argjVarExt = toVar(arg);
		int ret = statements.CLOSE(argjVarExt);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * closes the file, printer, or device.
	 * 
	 * @param file_variable
	 *            a variable that hold a FileDescriptor
	 * @return 0 if all goes right or a negative error code
	 */
	public final int CLOSESEQ(Object file_variable) {
		jVar file_variablejVarExt = toVar(file_variable);
		int ret = statements.CLOSESEQ(file_variablejVarExt);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * The CONVERT function replaces specified characters within a variable.
	 * 
	 * @param source
	 *            the string to be converted
	 * @param find
	 *            the string to be find or search
	 * @param convert
	 *            the string that replaces the <code>find</code> in the source
	 * 
	 */
	public final void CONVERT_STMT(Object source, Object find, Object convert, Object nums, Object mcvars, Object scvars) {
		jVar convertjVarExt = toVar(convert);
		jVar sourcejVarExt = toVar(source);
		jVar findjVarExt = toVar(find);
		int numsInt = toInt(nums);
		int mcvarsInt = toInt(mcvars);
		int scvarsInt = toInt(scvars);
		functions.CONVERT(sourcejVarExt, findjVarExt, convertjVarExt, numsInt, mcvarsInt, scvarsInt, true);
		session.get_runtimeStats().addMethodCall("CONVERT");
		session.VarCache.reset();
	}

	/**
	 * The CONVERT function replaces specified characters within a variable.
	 * <p>
	 * <b>T24 extension</b> to prevent degradation a version without parameters it constructed
	 * </p> 
	 * @param source
	 *            the string to be converted
	 * @param find
	 *            the string to be find or search
	 * @param convert
	 *            the string that replaces the <code>find</code> in the source
	 * 
	 */
	@Deprecated
	public final void CONVERT_STMT(Object source, Object find, Object convert) {
		jVar convertjVarExt = toVar(convert);
		jVar sourcejVarExt = toVar(source);
		jVar findjVarExt = toVar(find);
		functions.CONVERT(sourcejVarExt, findjVarExt, convertjVarExt, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
		session.get_runtimeStats().addMethodCall("CONVERT");
		session.VarCache.reset();
	}

	/**
	 * creates a new file or empties an existing one.
	 * 
	 * @param fileVariable
	 *            a file variable
	 * @return the result code of the statement
	 */
	public final int CREATE(Object fileVariable, int arg1) {
		jVar fileVariablejVarExt = toVar(fileVariable);
		int ret = statements.CREATE(fileVariablejVarExt, arg1);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * position cursor at specified line and column
	 * 
	 * @param line
	 * @param column
	 * @return
	 */
	public final jVar positionScreenAt(Object line, Object column) {
		jVar lineVal = toVar(line);
		jVar columnpVal = toVar(column);
		return statements.positionScreenAt((int) lineVal.toLong(), (int) columnpVal.toLong());
	}

	/**
	 * print the escape sequence associated with an ESCAPE or ATTRIBUTE code, convert the code into a string
	 * 
	 * @param arg
	 *            the value of the terminal escape sequence (code)
	 * @return a string of the escape sequence associated with the terminal
	 */
	public final jVar getEscapeSequence(Object arg) {
		jVar codeval = toVar(arg);
		return statements.getEscapeSequence((int) codeval.toLong());
	}

	/**
	 * print the escape sequence associated with an ESCAPE or ATTRIBUTE code, convert the code into a string
	 * 
	 * @param codeval
	 *            the value of the terminal escape sequence (code)
	 * @return a string of the escape sequence associated with the terminal
	 */
	public final jVar getEscapeSequence(int codeval) {
		return statements.getEscapeSequence(codeval);
	}

	/**
	 * statement is used to display information
	 * 
	 * @param param
	 */
	public final void CRT(Object param, boolean msg) {
		jVar paramjVarExt = toVar(param);
		statements.CRT(paramjVarExt, msg);
		session.VarCache.reset();
	}

	/**
	 * statement is used to display information on the standard output
	 * 
	 * @param param
	 */
	public final void CRT(Object param) {
		jVar paramjVarExt = toVar(param);
		statements.CRT(paramjVarExt, true);
		session.VarCache.reset();
	}

	/** OUT code: sends the character of that code to the terminal, without a new line. */
	public final void OUT(Object code) {
		statements.CRT(jVarFactory.get(String.valueOf((char) toInt(code))), false);
		session.VarCache.reset();
	}

	/**
	 * <p>
	 * (value = Adds Ouput listener)
	 * <p>
	 * @param listener
	 * @param special
	 */
	public void addOutputListener(IBasicOutputListener listener, Boolean special) {
		this.session.getIO().addOutputListener(listener, special);
	}

	/**
	 * <p>
	 * (value = Removes Ouput listener)
	 * @param listener
	 * @param special
	 */
	public void removeOutputListener(IBasicOutputListener listener, Boolean special) {
		this.session.getIO().removeOutputListener(listener, special);
	}

	public final void addOutputListener(IBasicOutputListener listener) {
		this.session.getIO().addOutputListener(listener, false);
	}
	
	public final void addInputListener(IBasicInputListener listener) {
		this.session.getIO().addInputListener(listener);
	}
	
	/**
	 * DATA statement enables data to be placed into the type-ahead keyboard buffer
	 * 
	 * @param args
	 *            variable number of arguments
	 */
	public final void DATA(Object[] args) {
		for (int idx = 0; idx < args.length; idx++) {
			session.data.pushData(toVar(args[idx]));
		}
		session.VarCache.reset();
	}

	/** switches the session's debugger into debug mode when debugging is enabled */
	public final void DEBUG() {
		if (ENABLEDEBUG) {
			session.getDebugger().setDebug(true, session);
		}
	}

	/**
	 * <p>
	 * (value = Gets Path Basic<br>Info Program<br>Generated)
	 * </p>
	 * @return "N/A" by default
	 */
	public String getPathFileNameBasic() {
		return "N/A";
	}

	/**
	 * <p>
	 * (value = Gets Package<br>And<br>Path Enter)
	 * </p>
	 * @return "N/A" by default
	 */
	public String getCompileInfo() {
		return "N/A";
	}

	/**
	 * Gets the release the program was compiled with (for tShow); generated classes override it.
	 * @return "N/A" by default
	 */
	public String getVersion() {
		return "N/A";
	}

	/**
	 * Tells whether the program is a Java replacement of a BASIC routine (for tShow); generated
	 * classes override it.
	 * @return "false" by default
	 */
	public String getReplacementInfo() {
		return "false";
	}

	/**
	 * <p>
	 * (value = Gets class path Java program<br>Generated)
	 * </p>
	 * @return the path of the location of the class java of the program BASIC.
	 */
	public String getClassLocation() {
		String bname = this.getClass().getName();
		int checkDot = bname.lastIndexOf('.');
		if (checkDot > 0)
			bname = bname.substring(checkDot + 1);
		URL resource = getClass().getResource(bname + ".class");
		if (resource != null)
			return resource.getFile();
		else
			return "N/A";
	}

	/**
	 * <p>
	 * (value = Deletes a field or value)
	 * <pre>
	 * @param dynArray
	 *            a dynarray without escape sequence
	 * @param arg0
	 *            (Field position to delete)
	 * @param arg1
	 *            (Value position to delete)
	 * @param arg2
	 *            (sub-value position to delete)
	 * </pre>
	 */
	public final void DEL(Object dynArray, Object arg0, Object arg1, Object arg2) {
		jVar dynArrayjVarExt = toVar(dynArray);
		int arg0val = toPosition(arg0);
		int arg1val = toPosition(arg1);
		int arg2val = toPosition(arg2);
		statements.DEL(dynArrayjVarExt, arg0val, arg1val, arg2val);
		session.VarCache.reset();
	}

	/**
	 * Deletes a record, it deletes only the dynarray of the record, the record_id
	 * still exists.
	 * 
	 * @param data_file
	 * @param record_id
	 * @param b
	 * @param blkRtn
	 *            code that returns
	 * @return
	 */
	public final int DELETE_STMT(Object data_file, Object record_id, Object b, int blkRtn) {
		jVar data_filejVarExt = toVar(data_file);
		jVar record_idjVarExt = toVar(record_id);
		jVar bjVarExt = toVar(b);
		int ret = statements.DELETE(data_filejVarExt, record_idjVarExt, bjVarExt, blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/** DELETEU: deletes the record as DELETE does and keeps its record lock, as WRITEU keeps it. */
	public final int DELETEU(Object data_file, Object record_id, Object b, int blkRtn) {
		int ret = statements.DELETEU(toVar(data_file), toVar(record_id), toVar(b), blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * Deletes a file or a record from a file.
	 * 
	 * @param fileVariable
	 *            a file variable
	 * @param fileid
	 *            file name to delete
	 * @param b
	 * @param blkRtn
	 *            code that returns
	 * @return
	 */
	public final int DELETESEQ(Object fileVariable, Object fileid, Object b, int blkRtn) {
		jVar fileVariablejVarExt = toVar(fileVariable);
		jVar fileidjVarExt = toVar(fileid);
		jVar bjVarExt = toVar(b);
		int ret = statements.DELETESEQ(fileVariablejVarExt, fileidjVarExt, bjVarExt, blkRtn);
		session.VarCache.reset();
		return ret;
	}

	/**
	 * removes a list that is not itself a phrase of a command.
	 * 
	 * @param listRank
	 *            number
	 */
	public final void DELETELIST(Object listRank) {
		jVar listRankjVarExt = toVar(listRank);
		statements.DELETELIST(listRankjVarExt, null);
		session.VarCache.reset();
	}

	/**
	 * display info to the standard output
	 * 
	 * @param msg
	 *            info message
	 * @param line
	 *            a bool to add an new line
	 */
	public final void DISPLAY(Object msg, boolean line) {
		jVar msgjVarExt = toVar(msg);
		statements.DISPLAY(msgjVarExt, line);
		session.VarCache.reset();

	}

	/**
	 * <p>
	 * (value = Echoes a flag)
	 */
	public final void ECHO(Object flag) {
		jVar flagjVarExt = toVar(flag);
		statements.ECHO(flagjVarExt);
		session.VarCache.reset();
	}

	/**
	 * <p>
	 * (value = Echoes a flag)
	 * </p>
	 * @param flag
	 *            the echo flag
	 */
	public final void ECHO(int flag) {
		jVar flagjVarExt = jVarFactory.get(flag);
		statements.ECHO(flagjVarExt);
		session.VarCache.reset();
	}

	/**
	 * causes the program to stop and exit the BASIC
	 * 
	 * @param objCode
	 */
	public final void EXIT(Object objCode) {
		EXIT(toInt(objCode));
	}

	/**
	 * causes the program to stop and exit the BASIC
	 * 
	 * @param exitCode
	 */
	public final void EXIT(int exitCode) {
		logger.warn("Exit(" + exitCode + ") statement " + getSession().getBasicCallStack().toString().replace("\n", ""));
		String rtnCode = "at " + getBASICName() + ".EXIT(" + exitCode + ") ^" + getBASICName() + ":" + lastLineNumber;
		throw new ExitRuntimeException(BasicErrors.EXITSTATEMENT, new Object[] { rtnCode });
	}

	/**
	 * The ABORT statement logs the call stack and aborts the program.
	 * 
	 * @param msg
	 *            info message
	 */
	public final void ABORT(Object msg) {
		logger.warn("Abort statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));
		String rtnCode = "at " + getBASICName() + ".ABORT " + msg.toString() + "^" + getBASICName() + ":" + lastLineNumber;
		throw new AbortRuntimeException(BasicErrors.ABORTSTATEMENT, new Object[] { rtnCode });
	}

	/**
	 * The ABORT statement logs the call stack and aborts the program.
	 */
	public final void ABORT() {
		logger.warn("Abort statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));

		String rtnCode = "at " + getBASICName() + ".ABORT ^" + getBASICName() + ":" + lastLineNumber;
		throw new AbortRuntimeException(BasicErrors.ABORTSTATEMENT, new Object[] { rtnCode });

	}

	 /**
	 *  The STOP statement stops the program 
	 *  if temn.tafj.runtime.never.stop property is set to false, <br/>otherwise just count the stop runtime for the stats.
	 * 
	 * @param msg
	 *           info message
	 */
	public final void STOP(Object msg) {
		logger.warn("Stop statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));
		if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.never.stop", false)) {
			String rtnCode = "at " + getBASICName() + ".STOP " + msg.toString() + "^" + getBASICName() + ":" + lastLineNumber;
			throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { rtnCode });
		}else{
			session.getStatisticsRuntime().incStop();
		}
	}

	/**
	 * The STOP statement stops the program 
	 * if temn.tafj.runtime.never.stop property is set to false, <br/>otherwise just count the stop runtime for the stats.
	 */
	public final void STOP() {
		logger.warn("Stop statement at " + getSession().getBasicCallStack().toString().replace("\n", ""));
		if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.never.stop", false)) {
			String rtnCode = "at " + getBASICName() + ".STOP ^" + getBASICName() + ":" + lastLineNumber;
			RuntimeException ex = null;
			if (getSession().getBasicCallStack() != null) {
				ex = new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { getSession().getBasicCallStack().toString().replace("\n", "") });
			} else
				ex = new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { rtnCode });
			((StopRuntimeException) ex).setRuntime(this);
			throw (RuntimeException) ((StopRuntimeException) ex);
		}else{
			session.getStatisticsRuntime().incStop();
		}
	}
	
	//########################################################
	//##########                                 #############
	//##########           Statements            #############
	//##########                                 #############
	//########################################################



	/**
	 * CHAIN "PROGRAM ARGS": runs the command as EXECUTE does, then this program ends as after STOP
	 * (the lines after CHAIN are not run).
	 */
	public final void CHAIN(Object command) {
		EXECUTE(command, null, null, null, null, null, null);
		throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { "at " + getBASICName() + ".CHAIN ^" + getBASICName() + ":" + lastLineNumber });
	}

	/** ENTER NAME / ENTER @V: runs the program and ends this one, as CHAIN does. */
	public final void ENTER(Object program) {
		CHAIN(program);
	}

	public final void EXECUTE(final Object a1, final Object a2, final Object a3, final Object a4, final Object a5 , final Object a6 , final Object a7) {

		// The call stack is only rendered when the debugger is enabled, so a debug line without a
		// debugger shows N/A instead.
		if(logger_EXECUTE.isDebugEnabled()){
			if(session.IsDebuggerEnabled())
				logger_EXECUTE.debug("Statement : " + a1 + "  CallStack : " + session.getBasicCallStack().toString().replace("\n", ""));
			else 
				logger_EXECUTE.debug("Statement : " + a1 + "  CallStack : N/A");
		}
		
		jVar _a1 = toVar(a1);
		jVar _a2 = toVar(a2);
		jVar _a6 = toVar(a6);

		// Surrounding spaces are trimmed once here, so every prefix test below matches against the
		// command text exactly as written after that.
		String sentence = _a1.toString().trim();
		Vector<String> sentences = new Vector<String>();
		int posM, posSM = 0;

		// split the sentence on field marks, one command per field
		for (posSM = 0, posM = sentence.indexOf(ConstantsBasic.FM); posM > 0; posSM = posM + 1, posM = sentence.indexOf(ConstantsBasic.FM, posSM)) {
			sentences.add(sentence.substring(posSM, posM));
		}
		// Whatever follows the last field mark is kept as the final command; a sentence with no
		// field mark becomes a single command.
		if (posSM < sentence.length())
			sentences.add(sentence.substring(posSM));

		// Commands run in order, each writing its result into the same output variable, so after a
		// multi-command sentence the output holds the last command's result.
		for (final String s : sentences){

			jVar _sentence = jVarConstFactory.get(s);

			// HOSTNAME is matched case-insensitively and must be the whole command, unlike the
			// prefix matches used by the other handlers.
			if(s.equalsIgnoreCase("HOSTNAME")){
				_a2.set(IONet.getHostName());
				session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
			} else if(s.startsWith("LOGOFF ")){
				// The first token is the verb itself and is skipped; a missing id throws from
				// nextToken and is not caught here.
				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				String id1 = st.nextToken();
				// A dash after the first character marks an id range; a leading dash is not
				// treated as a range and goes to Long.parseLong as a plain id.
				final int offset = id1.indexOf("-");
				if(offset > 0){
					final long from  = Long.parseLong(id1.substring(0,offset));
					final long to = Long.parseLong(id1.substring(0,offset));
					for(long k = from; k > to; k++){
						if(session.logoff(k)){
							_a2.set(0L);
							logger.info("LOGOFF " + k);
							logger_EXECUTE.info("LOGOFF " + k);
							session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
						} else {
							_a2.set(1L);
							logger.error("Failed to LOGOFF " + k);
							session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
						}
					}
				} else {
					// A single id: output and system return code are 0 when the session logs off,
					// 1 otherwise.
					final long ID = Long.parseLong(id1);
					if(session.logoff(ID)){
						_a2.set(0L);
						logger.info("LOGOFF " + ID);
						logger_EXECUTE.info("LOGOFF " + ID);
						session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
					} else {
						_a2.set(1L);
						logger.error("Failed to LOGOFF " + ID);
						session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
					}
				}
			} else if(s.startsWith("getTSAHolder")){

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String tv = st.nextToken();
	
				// The token after the verb is looked up in the TSA holder and the value found goes
				// to the output variable.
				_a2.set(functions.getFromTSAHolder(jVarFactory.get(tv)));

			} else if (s.startsWith("DELETE ")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final jVar a7v = toVar(a7);
				final jVar _SYSTEM_RETURN_CODE = jVarFactory.get();
				final jVar file = jVarFactory.get();
				final jVar fileName = jVarFactory.get(st.nextToken());
				final jVar keyId = jVarFactory.get(st.nextToken());

				// DELETE takes a file name and a key; the delete only runs when OPEN returned 0,
				// and whichever status came last becomes the system return code.
				int statusCode = statements.OPEN(_SYSTEM_RETURN_CODE,fileName,file,a7v,0);
				if (statusCode == 0) {
					statusCode = statements.DELETE(file, keyId, a7v, 0);
				}

				session.getAtVar().SYSTEM_RETURN_CODE.set(statusCode);

			} else if (s.startsWith("CD DVOC ")) {

				final jVar a7v = toVar(a7);
				final jVar _SYSTEM_RETURN_CODE = jVarFactory.get();
				final jVar _DICT = jVarFactory.get();
				final jVar _file = jVarFactory.get("VOC");
				final jVar _HISTORY_ID = jVarFactory.get("HISTORY.ID");
				final jVar _HISTORY_NUMBER = jVarFactory.get("HISTORY.NUMBER");
				final jVar _dynArrayId = jVarFactory.get();
				final jVar _dynArrayNb = jVarFactory.get();
				int statusCode = 0;
				// Option 2 is passed to both WRITEs of the dictionary items below.
				final int options = 2;

				statusCode = statements.OPEN(_SYSTEM_RETURN_CODE,_file,_DICT,a7v,0);

				if (statusCode == 0) {


					// Builds an I-type dictionary item: attribute 2 and 14 hold the expression, 4
					// the heading, 5 the justification and width, 6 the single/multi flag.
					_dynArrayId.set(1,1,1,"I",null);
					_dynArrayId.set(2,1,1,"FIELD(@ID,';',1)",null);
					_dynArrayId.set(4,1,1,"HISTORY.ID",null);
					_dynArrayId.set(5,1,1,"17R",null);
					_dynArrayId.set(6,1,1,"S",null);
					_dynArrayId.set(14,1,1,"FIELD(@ID,';',1)",null);

					// The status of this first WRITE is discarded; only the HISTORY.NUMBER write
					// decides the return code.
					statements.WRITE(_dynArrayId,_DICT,_HISTORY_ID,a7v,options);

					_dynArrayNb.set(1,1,1,"I",null);
					_dynArrayNb.set(2,1,1,"FIELD(@ID,';',2)",null);
					_dynArrayNb.set(4,1,1,"HISTORY.NUMBER",null);
					_dynArrayNb.set(5,1,1,"4R",null);
					_dynArrayNb.set(6,1,1,"S",null);
					_dynArrayNb.set(14,1,1,"FIELD(@ID,';',2)",null);

					statusCode = statements.WRITE(_dynArrayNb,_DICT,_HISTORY_NUMBER,a7v,options);
				}
				session.getAtVar().SYSTEM_RETURN_CODE.set(statusCode);

			} else if (s.startsWith("PHANTOM")) {

				boolean brief = false;
				// BRIEF, SQUAWK and UNIQUE are removed from the PHANTOM arguments; only BRIEF
				// changes behaviour, the rest is passed on as the command.
				String sentenceWithoutSQ = s.substring("PHANTOM".length()).trim();
				StringTokenizer st = new StringTokenizer(sentenceWithoutSQ);
				ArrayList<String> params = new ArrayList<String>();
				String attr = null;
				while (st.hasMoreTokens()){
					attr = st.nextToken();
					if(attr.equals("BRIEF")){
						brief = true;
						continue;
					}
					if(attr.equals("SQUAWK") || attr.equals("UNIQUE")){
						continue;
					}
					params.add(attr);
				}
				
				//in app server mode the phantom is handed to the MDB
				if(getSession().isAppserverMode()) {					
					PhantomMDBInvoker obj = new PhantomMDBInvoker();
					obj.sendMessageToMDB(params);
				} else {
					final BackgroundRunner runner = new BackgroundRunner(params, brief, getSession().getDebugger());
					BackgroundLauncher.start(runner);
					session.getAtVar().SYSTEM_RETURN_CODE.set(runner.getSessionID());
					_a2.set(runner.getSessionID());
				}
				
				// Return data is copied only when the caller passed a sixth argument and the
				// session holds some.
				if(a6 != null && session.getReturnData() != null)
					_a6.set(session.getReturnData());

			} else if (s.startsWith("BASIC")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				// Everything after BASIC is handed to the compiler as its command-line arguments.
				String[] args = new String[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens()){
					args[i] = st.nextToken();
					i++;
				}

				tcompile tcomp = new tcompile();
				try {
					tcomp.init(args);
					tcomp.doIt(); 
					// Note the two results are inverted: the system return code is 0 on success,
					// while the output variable is 1 on success and 0 on failure.
					session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
					_a2.set(1L);
				} catch (Exception e) {
					session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
					_a2.set(0L);
				}

			} else if (s.startsWith("jtimezones")) {

				// Time zone ids are sorted and each one is followed by a field mark, so the output
				// ends with a trailing field mark.
				StringBuffer sbr = new StringBuffer();
				final String tz[] = TimeZone.getAvailableIDs();
				Arrays.sort(tz);
				for (final String t : tz){
					sbr.append(t + ConstantsBasic.sFM);
				}
				_a2.set(sbr.toString());

			} else if (s.startsWith("CATALOG")) {

				// CATALOG does no work; it only reports 0.
				_a2.set(0L);

			} else if (s.startsWith("ICOMP")) {

				try {
				  final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				  st.nextToken();
				  String[] args = new String[st.countTokens()];
				  int i = 0;
				  while (st.hasMoreTokens()){
					args[i] = st.nextToken();
					i++;
				  }

				final jVar _DICT = jVarFactory.get();
				final jVar _file = jVarFactory.get();

				// OPEN THE DICTIONARY
				switch (OPEN("DICT",args[0],_DICT,null,2)) {
					case 1:
						logger.error("ICOMP Error : Unable to open file DICT " + args[0]);
						// continue skips to the next command of the sentence, not out of EXECUTE.
						continue;
					default:
						break;
				}
				// READ THE CURRENT ELEMENT
				switch (READ(_file,_DICT,args[1],null,2)) {
					case 1:
						logger.error("ICOMP Error : Record " + args[1] + " is not on file ");
						continue;
					default:
						break;
				}
				// COMPILE
				set(_file,14,0,0,get(_file,2L,0,0));

				// WRITE
				WRITE(_file,_DICT,args[1],null,0);

				} catch (Exception e) {
					logger.error("ICOMP Error",e);
				}

			} else if (s.startsWith("COUNT")) {

				final jVar a7v = toVar(a7);
				final jVar arg3 = toVar(a3);
				final jVar arg4 = toVar(a4);
				final jVar arg5 = toVar(a5);
				final jVar arg6 = toVar(a6);

				// COUNT goes straight to the jQL engine, without the select-list handling done for
				// other jQL verbs at the end.
				int retCode = statements.EXECUTE(_sentence,_a2,arg3,arg4,arg5,arg6,a7v);

				session.getAtVar().SYSTEM_RETURN_CODE.set(retCode);

			} else if (s.startsWith("COMO")) {

				try {
					// A bare COMO only reports whether capture is on; any argument switches it, to
					// the logger or to a file depending on the session setting.
					if(s.length() == 4){
						if(session.isComoOn())
							_a2.set("ON");
						else 
							_a2.set("OFF");
						session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
						continue;
					}

					if(session.isComoToLogger())
						statements.doComoLogger(s);
					else 
						statements.doComo(s);
					_a2.set(0L);
					session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
				} catch (final IOException e) {
					_a2.set(1L);
					session.getAtVar().SYSTEM_RETURN_CODE.set(1L);
				}

			} else if (s.startsWith("HUSH")) {

				statements.doHush(s);

			} else if (s.startsWith("GET.LIST") || s.startsWith("GET-LIST")) {

				statements.doGetList(s);
				// The message is set in the seventh argument as code, parameter and message key
				// separated by value marks; 404 carries the list size, 202 reports that nothing
				// was selected.
				final int selectSize = session.getSelectList(0).getSelectList().size();
				jVar msgV = null;
				if(selectSize > 0)
					msgV = jVarFactory.get("404" + ConstantsBasic.sVM + selectSize + ConstantsBasic.sVM + "QLNUMSEL");
				else
					msgV = jVarFactory.get("202" + ConstantsBasic.sVM + "EXTLIST" + ConstantsBasic.sVM + "QLNOSEL");
				toVar(a7).set(msgV);
				
			} else if (s.startsWith("SAVE.LIST") || s.startsWith("SAVE-LIST")) {

				statements.doSaveList(s);

				// The count is field marks plus one, and the list name is everything after the
				// first space.
				_a2.set(jVarFactory.get(session.getSelectList(0).getSelectList().count(ConstantsBasic.AM) + 1) + " record(s) saved to list '" + s.substring(s.indexOf(" ") + 1) + "'");

				// The active select list is cleared once it has been saved.
				CLEARSELECT(null);

			} else if (s.startsWith("DELETE.LIST") || s.startsWith("DELETE-LIST")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String listName = st.nextToken();
				// The list name is resolved to a cached variable before deletion; return code 1
				// yields message 242, anything else 202.
				final jVar listIdVar = session.VarCache.get(listName);

				final jVar retCodeVar = jVarFactory.get();

				statements.DELETELIST(listIdVar,retCodeVar);

				if (retCodeVar.get_longValue() == 1) {
					jVar jvar = jVarFactory.get("242"+ ConstantsBasic.sVM + "EXTLIST" + ConstantsBasic.sVM + "242");
					toVar(a7).set(jvar);
				} else {
					jVar jvar = jVarFactory.get("202"+ ConstantsBasic.sVM + "EXTLIST" + ConstantsBasic.sVM + "202");
					toVar(a7).set(jvar);
				}
				CLEARSELECT(null);

			} else if (s.startsWith("SETPTR")) {

				statements.doSetPtr(s); 

			} else if (s.startsWith("SPOOL")) { 

				statements.doSpool(s);
				session.getAtVar().SYSTEM_RETURN_CODE.set(0L);

			} else if (s.startsWith("CLEARSELECT")) { 

				statements.CLEARSELECT(null);
				
			} else if (s.startsWith("CREATE-VIEW")) {
				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String viewName = st.nextToken();
				final jVar viewNameVar = jVarFactory.get(viewName.toString());
				int returnCode = statements.CREATEVIEW(viewNameVar);
				session.getAtVar().SYSTEM_RETURN_CODE.set(returnCode);
				_a2.set(returnCode);				
			} else if (s.startsWith("GetComponentName")) {

				final java.util.StringTokenizer st = new java.util.StringTokenizer(s);
				st.nextToken();
				final String openBalProg = st.nextToken().trim();
				final String fileName = jSystem.convertName(openBalProg + ".cl");
				final String pkg = session.packageJava.concat(".");
				final Class openBalClass = TAFJSystem.getInstance().loadClass(pkg.concat(fileName));
				String packageName = "";
				if(openBalClass != null){
					try {
						// Failure to read the package name is ignored, so an unknown or broken
						// program yields an empty string.
						packageName = (String) openBalClass.getMethod("getPackageBasicStatic", (Class[]) null).invoke(null, (Object[]) null);
					} catch (Exception e) {
						//just eat the exception
					}
				}

				_a2.set(packageName);

			} else if (s.startsWith("SelectAndPopulate")) { 
				logger_EXECUTE.debug("Stored Procedure Call : " + s);
				T24JDBCConnection con = session.getDB().getConductor().getConnection();
				CallableStatement statementInstance = null;
				ResultSet rs = null;
				_a2.set("");
				// The sentence is split on commas; the procedure's three arguments are the second
				// to fourth parts.
				String[] query = s.split(",");
				try {
					statementInstance = con.prepareCall("{? = call SelectAndPopulate(?,?,?)}");
					statementInstance.registerOutParameter(1, java.sql.Types.VARCHAR);
					statementInstance.setString(2, query[1]);
					statementInstance.setString(3, query[2]);
					statementInstance.setString(4, query[3]);
					boolean executionResult = statementInstance.execute();
					rs = statementInstance.getResultSet();
					logger_EXECUTE.debug("query executed with result = " + executionResult);
					if(executionResult){
						while (rs.next()) {
							String executeSelectLoopOutPut = rs.getString(1);
							logger_EXECUTE.debug("result of iteration = " + executeSelectLoopOutPut);
							// A result containing a field mark is a success and only its first
							// field goes to @SELECTED; any other result is treated as an error
							// text and returned in the output.
							if(executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM) > 0){
								logger_EXECUTE.debug("Populating @SELECTED variable with result.");
								session.getAtVar().SELECTED.set(executeSelectLoopOutPut.substring(0, executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM)));
							} else {
								logger_EXECUTE.debug("Error in execution of procedure : " + executeSelectLoopOutPut);							
								_a2.set(executeSelectLoopOutPut);
							}
						}
					} else {
						// When the call produced no result set the answer is read from the
						// returned out parameter instead.
						String executeSelectLoopOutPut = statementInstance.getObject(1).toString();
						logger_EXECUTE.debug("result of iteration = " + executeSelectLoopOutPut);
						if(executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM) > 0){
							logger_EXECUTE.debug("Populating @SELECTED variable with result.");
							session.getAtVar().SELECTED.set(executeSelectLoopOutPut.substring(0, executeSelectLoopOutPut.indexOf(ConstantsBasic.sFM)));
						} else {
							logger_EXECUTE.debug("Error in execution of procedure : " + executeSelectLoopOutPut);							
							_a2.set(executeSelectLoopOutPut);
						}
					}
				} catch (Exception e) {
					_a2.set(e.getMessage());
					logger_EXECUTE.debug("Error in execution of procedure at runtime : "+ _a2);
				} finally {
					try {
						if (rs != null)
							rs.close();
					} catch (final SQLException ex) {
					}
					try {
						if (statementInstance != null)
							statementInstance.close();
					} catch (final SQLException ex) {
					}
				}

			} else if (s.startsWith("MF_APPLICATION_GATEWAY")) {	
				logger_EXECUTE.debug("Stored Procedure Call : " + s);
				T24JDBCConnection con = session.getDB().getConductor().getConnection();
				CallableStatement statementInstance = null;
				ResultSet rs = null;
				_a2.set("");
				try {
					// the parameter is everything after the first comma, minus the last two comma-separated parts
					String[] query = s.split(",", 2);
					if (query.length > 1) {
						query[1] = query[1].substring(0, query[1].lastIndexOf(","));
						query[1] = query[1].substring(0, query[1].lastIndexOf(","));
					}
					String result = "";
					statementInstance = con.prepareCall("{call MF_APPLICATION_GATEWAY(?,?,?)}");
					statementInstance.setString(1, query[1]);
					statementInstance.registerOutParameter(2,java.sql.Types.CLOB);
					statementInstance.registerOutParameter(3,java.sql.Types.VARCHAR);
					statementInstance.execute();
					rs = statementInstance.getResultSet();
					logger_EXECUTE.debug("MF APP GATEWAY query string = {}", new Object[]{query[1]});
					// Output parameter 2 holds the response and 3 any error text; the error is
					// only logged, the response is always returned.
					result = statementInstance.getString(2);
					String error = statementInstance.getString(3);
					logger_EXECUTE.debug("MF APP GATEWAY response = {}", new Object[]{result});
					if (error != null && error.length() != 0) {
						logger_EXECUTE.debug("Error in execution of procedure : {}", new Object[]{error});
					}
					_a2.set(result);
				} catch (Exception e) {
					_a2.set(e.getMessage());
					logger_EXECUTE.debug("Error in execution of procedure at runtime : {}",new Object[]{_a2});
				} finally {
					try {
						if (rs != null)
							rs.close();
					} catch (final SQLException ex) {
						// A failure while closing overwrites the output variable with the close
						// error.
						_a2.set(ex.getMessage());
						logger_EXECUTE.debug("Error in execution of procedure at runtime : {}",new Object[]{_a2});
					}
					try {
						if (statementInstance != null)
							statementInstance.close();
					} catch (final SQLException ex) {
						_a2.set(ex.getMessage());
						logger_EXECUTE.debug("Error in execution of procedure at runtime : " + _a2);
					}
				}

			} else if (s.startsWith("SH -c") || s.startsWith("DOS -c") || s.startsWith("DOS /c")) {

				logger_EXECUTE.warn("EXECUTE : " + s);
				String[] cmdArray = new String[3];
				String command = "";
				if(s.startsWith("SH -c")){
					cmdArray[0] = "sh";
					cmdArray[1] = "-c";
					// "SH -c" is 5 characters and "DOS -c" or "DOS /c" 6, so the substring starts
					// right after the prefix.
					command = s.substring(5).trim();
				} else {
					cmdArray[0] = "cmd";
					cmdArray[1] = "/c";
					command = s.substring(6);
				}
				// strip surrounding quotes until none are left
				boolean end = false;
				// Each pass strips one layer of single or double quotes; a lone leading single
				// quote is dropped too, and the loop ends when a pass changes nothing.
				do {end = true;
					command = command.trim();
					if (command.startsWith("'") && !command.endsWith("'")){
						command = command.substring(1, command.length());
						end = false;
					}
					if (command.startsWith("'") && command.endsWith("'")){
						command = command.substring(1, command.length() - 1);
						end = false;
					}

					if (command.startsWith("\"") && command.endsWith("\"")){
						command = command.substring(1, command.length() - 1);
						end = false;
					}
				} while (end == false);
				command = command.trim();
				cmdArray[2] = command;
				try {
					// A missing working directory is only logged; exec then fails and is handled
					// by the IOException branch.
					if(!new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current")).exists())
						logger.error("Current directory (" + TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current") + ") doesn't exist");
					if(logger_EXECUTE.isDebugEnabled()){
						String eParamsDebug = "Exec params : ";
						for(String eParams:cmdArray){
							eParamsDebug += "[" + eParams + "]";
						}
						logger_EXECUTE.debug(eParamsDebug);
					}
					Process p = Runtime.getRuntime().exec(cmdArray, null, new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current")));
					InputStream input = p.getInputStream();
					InputStream error = p.getErrorStream();
					// Standard output is read completely before standard error.
					StringBuilder inputSb = IOFile.readInputStream(input);
					StringBuilder errorSb = IOFile.readInputStream(error);
					//any output on the error stream counts as a failure
					if(errorSb.length() > 0){
						logger.error("Fail to execute " + command + " with error : " + errorSb.toString());
						_a2.set(errorSb.toString().trim().replace('\n', FM));
						session.setSystemVar(0, session.VarCache.get(2));
					} else {
						_a2.set(inputSb.toString().trim().replace('\n', FM));
						session.getAtVar().SYSTEM_RETURN_CODE.set(0L);
					}
				} catch (IOException ioe) {
					logger.error("Fail to execute " + command,ioe);
					_a2.set(ioe.getMessage());
					session.setSystemVar(0, session.VarCache.get(2));
				}
			} else if (s.startsWith(DF_COMMIT_CAPTURE)){
				logger_EXECUTE.debug("Invoking DF_COMMIT_CAPTURE Call : " + s);
				_a2.set("");
				try {
					String callArg = s.substring(DF_COMMIT_CAPTURE.length(),s.length()-1);
					String argName[] = callArg.split(",");
					String argName1 = argName[0].replace("'", "");
					String argName2 = argName[1].replace("'", "");
					_a2.set(session.getDB().getConductor().UpdateCommitCapture(argName1, argName2));
				} catch (Exception e) {
					_a2.set(e.getMessage());
				}
			} else if (s.startsWith(TIME)) {
				_a2.set(TIMEDATE());
			} else {
				// Fallback: the first word is the verb, looked up as a jQL verb or else run as a
				// program.
				final int space = s.indexOf(' ');

				String functionName = s;

				if (space >=0){
					functionName = s.substring(0,space);
				}

				if(!jQLParser.isJQLVerb(functionName.toString())){

					//##############################################
					//#####   Not a jQL verb: run the program  #####
					//#####   by name with the given arguments #####
					//##############################################
					
					final java.util.StringTokenizer st = new java.util.StringTokenizer(s, " ");

					// The arguments exclude the program name itself, hence one fewer than the
					// token count.
					String args[] = new String[st.countTokens()-1];

					st.nextToken();

					int i = 0;

					while (st.hasMoreTokens()){
						args[i++] = st.nextToken();
					}

					OutputStream os = null;
					OutputStream lastOs = null;
					// When the caller wants output, the program's printing is captured in a
					// background stream and the previous stream is kept to restore afterwards.
					if(a2 != null){
						os = new BackgroundOutputStream();
						lastOs = session.setOutputStream(os);
					}
					try {
						// @SENTENCE is set to this command while the program runs; on a stop,
						// abort or missing subroutine it is not restored.
						final String saveSentence = getSession().getAtVar().SENTENCE.toString();
						getSession().getAtVar().SENTENCE.set(s);
						session.setPassData(a5 == null ? null : toVar(a5));
						statements.reflexion(this,functionName,args);
						getSession().getAtVar().SENTENCE.set(saveSentence);
					} catch(final StopRuntimeException sre){//do nothing
					} catch (final AbortRuntimeException sre) {//do nothing
					} catch (MissingSubroutineRuntimeException e) {//do nothing
					}
					
					if(a6 != null && session.getReturnData() != null){
						_a6.set(session.getReturnData());
					}

					if(a2!= null){

						char[] testCh = os.toString().toCharArray();

						final CharArray rs = new CharArray(testCh.length);

						int _i = 1;

						for(final char ch:testCh){				
							// Newlines become field marks except a final one, which is dropped;
							// carriage returns are always dropped.
							if(ch == '\n' && _i != testCh.length){
								rs.write(ConstantsBasic.FM);
							} else if(ch == '\n' && _i == testCh.length){
								//skip the trailing newline
							} else if(ch == '\r') {
								//skip carriage returns
							} else {
								rs.write(ch);
							}
							_i++;
						}
						_a2.set(rs);

						try {
							os.close();
						} catch (final IOException e) {
						}

						// The previous output stream is restored only after the captured text has
						// been copied.
						session.setOutputStream(lastOs);
					}
					
				} else {
					final jVar a7v = toVar(a7);
					final jVar arg3 = toVar(a3);
					// arg4 is taken without the variable cache so that an empty result can become
					// the session's default select list.
					final jVar arg4 = toVarNoCache(a4);
					final jVar arg5 = toVar(a5);
					final jVar arg6 = toVar(a6);

					int retCode = statements.EXECUTE(_sentence,_a2,arg3,arg4,arg5,arg6,a7v);

					if(arg4.isNull() && session != null){

						boolean nullForCfile = true;

						// An internal select already active is kept instead of being replaced by
						// the empty list.
						if(session.getSelectList(0) != null && session.getSelectList(0).getSelectList() != null && session.getSelectList(0).getSelectList().isInternalSelect()){
							nullForCfile = false;
						}
						
						if(nullForCfile) {
							session.setSelectList(0, arg4, false);
						}
					}

					// A non-negative return code is turned into @SELECTED: the list size when a
					// list exists, 0 when the output holds a value-marked message, -1 in unit
					// tests otherwise.
					if(retCode > -1){

						if(arg4.getSelectList() != null)
							retCode = arg4.getSelectList().size();
						else { 
							if(_a2.toString().contains(ConstantsBasic.sVM))
								retCode = 0;
                            else if (session.isUnitTest()) {
                            	session.getAtVar().SYSTEM_RETURN_CODE.set(-1L);
                                retCode = -1;
                            }
						}
						session.getAtVar().SELECTED.set(retCode);
					}


				}
			}
		}

	}//end RUNTIME


	/**
 * Adapter from loosely typed call arguments to the statement and function layers: each method
 * converts its Object arguments with toVar/toInt, delegates, and most then reset session.VarCache
 * so cached variable state is not reused across the statement.
 */

    public final int FILELOCK(Object fileName, int lockDuration) {
        jVar l_filelock = toVar(fileName);

        int returnval = statements.FILELOCK(l_filelock, lockDuration);
        session.VarCache.reset();
        return returnval;
    }

    public final int FILEUNLOCK(Object fileName, int lockId) {
        jVar l_fileUnlock = toVar(fileName);

        int returnval = statements.FILEUNLOCK(l_fileUnlock, lockId);
        session.VarCache.reset();
        return returnval;
    }

    public final int FIND(Object valueList, Object oTrapStmtNum, Object oStartPos, Object oEndPos, Object oFieldPosRet,
            Object oMVPosRet, int findWhere) {
        jVar l_variableRA = toVar(valueList);
        jVar l_variableTrapStmtNum = toVar(oTrapStmtNum);
        jVar l_variableStartPos = toVar(oStartPos);
        jVar l_variableEndPos = toVar(oEndPos);
        jVar l_variableFieldPosRet = toVar(oFieldPosRet);
        jVar l_variableMVPosRet = toVar(oMVPosRet);

        int returnval = statements
                .FIND(l_variableRA, l_variableTrapStmtNum, l_variableStartPos, l_variableEndPos, l_variableFieldPosRet,
                        l_variableMVPosRet, findWhere);
        session.VarCache.reset();
        return returnval;
    }

    public final int FINDSTR(Object oValue, Object oRaw, Object oTrapStmtNum, Object oFieldPosRet, Object oMVPosRet,
            Object oSubValPosRet, int where) {
        jVar l_variableValue = toVar(oValue);
        jVar l_variableRaw = toVar(oRaw);
        jVar l_variableTrapStmtNum = toVar(oTrapStmtNum);
        jVar l_variableFieldPosRet = toVar(oFieldPosRet);
        jVar l_variableMVPosRet = toVar(oMVPosRet);
        jVar l_variableSubValPosRet = toVar(oSubValPosRet);

        int returnval = statements.FINDSTR(l_variableValue, l_variableRaw, l_variableTrapStmtNum,
                l_variableFieldPosRet, l_variableMVPosRet, l_variableSubValPosRet, where);
        session.VarCache.reset();
        return returnval;
    }

    public final void FORMLIST(Object oListDataArray, Object oBasicFileName) {
        // A null file name selects without a file argument rather than passing the null variable
        // on.
        if (toVar(oBasicFileName).isNull()) {
            SELECT(oListDataArray, null, null, 0);
        } else {
            SELECT(oListDataArray, oBasicFileName, null, 0);
        }
    }

    public final void FORMLIST(Object oListDataArray, int listNum) {
        SELECT(oListDataArray, listNum, null, 0);
    }

    /**
     * SETINDEX index, value, key ON file: sets the file's position in its secondary index (the
     * default file without ON) to the value and key; STATUS() is 0.
     */
    public final void SETINDEX(Object index, Object value, Object key, Object file) {
        jVar position = jVarFactory.get();
        position.set(1, 1, 1, toVar(index), null);
        position.set(2, 1, 1, toVar(value), null);
        position.set(3, 1, 1, toVar(key), null);
        session.setIndexPosition(file == null ? "" : toVar(file).getFileName(), position);
        session.setStatus(0);
        session.VarCache.reset();
    }

    public final int FLUSH(Object oFileName, int flushDir) {
        // Always returns 0; the file and direction are not used.
        int returnval = 0;
        session.VarCache.reset();
        return returnval;
    }

    public final void FOOTING(Object printWhere, Object footer) {
        jVar x_printWhere = toVar(printWhere);
        jVar x_footer = toVar(footer);
        statements.FOOTING(x_printWhere, x_footer);
        session.VarCache.reset();

    }

    public final void FOOTING(int printWhere, Object footer) {
        jVar x_footer = toVar(footer);
        statements.FOOTING(jVarFactory.get(printWhere), x_footer);
        session.VarCache.reset();
    }

    public final jVar GET(Object... arg) {

        // Always returns 0 whatever the arguments.
        return jVarFactory.get(0);
    }

    public final int GETLIST(Object listName, Object commandLineNo, Object oCount, int nonClearingSelects) {
        jVar l_variableListName = toVar(listName);
        jVar l_variableCommandLineNo1 = toVar(commandLineNo);
        jVar l_variableCount = toVar(oCount);

        // The count output is cleared before the list is fetched.
        l_variableCount.CLEAR();
        int returnval = statements.GETLIST(l_variableListName, l_variableCommandLineNo1, l_variableCount,
                nonClearingSelects);
        session.VarCache.reset();
        return returnval;
    }

    public final void HEADING(Object oWhere, Object oHeading) {
        jVar l_variableWhere = toVar(oWhere);
        jVar l_variableHeading = toVar(oHeading);
        statements.HEADING(l_variableWhere, l_variableHeading);
        // HEADING turns pagination on for the session.
        session.setPagination(true);
        session.VarCache.reset();
    }

    public final void HEADINGE(Object oWhere, Object oHeading) {
        // HEADING with a page eject, which HEADING already makes
        HEADING(oWhere, oHeading);
    }

    public final void HEADINGN(int where, Object oHeading) {
        jVar l_variableWhere = jVarFactory.get(where);
        jVar l_variableHeading = toVar(oHeading);

        statements.HEADINGN(l_variableWhere, l_variableHeading);
        // HEADINGN also turns pagination on for the session.
        session.setPagination(true);
        session.VarCache.reset();
    }

    public final void HUSH(Object waitFlag) {
        jVar l_filenum = toVar(waitFlag);

        statements.HUSH(l_filenum);
        session.VarCache.reset();
    }

    public final void HUSH(int inputFromFile) {

        statements.HUSH(jVarFactory.get(inputFromFile));
        session.VarCache.reset();
    }

    /**
     * Always returns 0 whatever the arguments.
     */
    public final jVar IN(Object arg1, Object arg2) {
        return jVarFactory.get(0);
    }

    public final jVar IN(Object arg1, int arg2) {
        return jVarFactory.get(0);
    }

    @Override
    public final int INPUT(Object inputText, Object echoFlag,
            Object eventualLength,
            boolean caseConvert, Object convCodes, Object timeOut,
            int inputFromFile) {
        // Short form: no input metadata and base delimiters left on.
        return INPUT(inputText, echoFlag, eventualLength, caseConvert, convCodes, timeOut, null, false, inputFromFile);
    }

    public final int INPUT(Object inputText, Object echoFlag, Object eventualLength, boolean caseConvert,
            Object convCodes, Object timeOut, jVar inputMeta,
            boolean baseDelimitersOff, int inputFromFile) {
        // Optional metadata is printed before the prompt is read; passing null skips it.
        if (inputMeta != null) {
            statements.CRT(inputMeta, baseDelimitersOff);
        }

        jVar l_variableInputText = toVar(inputText);
        jVar l_variableEchoFlag = toVar(echoFlag);
        jVar l_variableEventualLength = toVar(eventualLength);
        jVar l_variableConvCodes = toVar(convCodes);
        jVar l_variableTimeOut = toVar(timeOut);

        long time = 0;
        // A negative inputCount marks that no earlier INPUT timing exists; in that case the
        // elapsed time is not measured and inputTime restarts at 0.
        if (session.inputCount >= 0) {
            // Elapsed time since the previous INPUT returned, e.g. oldInputTime 1000 and now 4500
            // adds 3500 ms to inputTime.
            time = System.currentTimeMillis() - session.oldInputTime;

            session.inputTime = session.inputTime + time;
            session.inputCount += 1;

        } else {
            session.inputTime = time;
            session.inputCount += 1;

        }

        // Echo flag and timeout are narrowed from long to int, so values outside int range wrap.
        int returnVal = statements.INPUT(l_variableInputText, (int) l_variableEchoFlag.toLong(),
                l_variableEventualLength.toString(), caseConvert, l_variableConvCodes.toString(),
                (int) l_variableTimeOut.toLong(), inputFromFile);

        // Stamped after the statement returns so the next call measures time spent outside INPUT,
        // not the wait inside it.
        session.oldInputTime = System.currentTimeMillis();
        // Reached only when inputCount was still negative after the earlier increment, e.g. -2
        // becomes -1 then 0 here.
        if (session.inputCount < 0) {
            session.inputCount += 1;
        }
        session.VarCache.reset();

        return returnVal;
    }

    public final void INPUTCLEAR() {

        statements.INPUTCLEAR();
        session.VarCache.reset();
    }

    /** INPUTNULL c: an INPUT answered with the character c alone gives an empty value. */
    public final void INPUTNULL(Object c) {
        statements.INPUTNULL(toVar(c).toString());
        session.VarCache.reset();
    }

    public final void INS_BEFORE(Object oDataObj, Object oElement, Object oFieldNum, Object oValueNum,
            Object oSubValuePosNum) {
        jVar l_variableDataObj = toVar(oDataObj);
        jVar l_variableElement = toVar(oElement);
        // Positions are converted to int up front; statements.INS_BEFORE takes them as primitives.
        int l_variableFieldNum = toPosition(oFieldNum);
        int l_variableValueNum = toPosition(oValueNum);
        int l_variableSubValuePosNum = toPosition(oSubValuePosNum);
        statements.INS_BEFORE(l_variableDataObj, l_variableElement, l_variableFieldNum, l_variableValueNum,
                l_variableSubValuePosNum);
        session.VarCache.reset();
    }

    private int getFieldPos(String filename, String field) {

        // @ID always maps to position 0 and needs no dictionary lookup.
        if (field.equals("@ID"))
            return 0;

        jVar dictFile = jVarFactory.get();
        // The dictionary opened is the one for atVar.FILENAME; the filename parameter is not used.
        // A result of 1 is treated as failure and reported as -1.
        if (OPEN("DICT", atVar.FILENAME, dictFile, null, 2) == 1) {
            logger_ITYPE.error("ITYPE : getFieldPos:: Failed to opend Dict for " + atVar.FILENAME);
            return -1;
        }

        jVar fileVar = jVarFactory.get();
        // Reads the dictionary record whose key is the field name.
        if (READ(fileVar, dictFile, field, null, 2) == 1) {
            logger_ITYPE.error("getFieldPos:: Failed to read Dict for " + atVar.FILENAME + ", ID : " + field);
            return -1;
        }

        // Attribute 2 of the dictionary record must hold an integer; anything else makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(session.jvHelper.get(fileVar, 2, false).toString());
    }

    public final int JMSGETCONTEXT(Object jndiEntrys, Object jmsContext, int contextNumber) {

        jVar l_jndiEntries = toVar(jndiEntrys);

        jVar l_jmsContext = toVar(jmsContext);
        // The JMS context, session and queue methods do not reset VarCache.
        return statements.JMSGETCONTEXT(l_jndiEntries, l_jmsContext, contextNumber);
    }

    public final jVar JMSGETCONNECTION(Object oJmsContext) {
        jVar l_JMSContext = toVar(oJmsContext);
        jVar result = functions.JMSGETCONNECTION(l_JMSContext);
        // Records the call in the session runtime statistics; this method does not reset VarCache.
        session.get_runtimeStats().addMethodCall("JMSGETCONNECTION");
        return result;
    }

    public final int JMSGETSESSION(Object oTransacted, Object oJMSConnection, Object oAcknowledgeMode,
            int sessionNumber) {

        jVar l_transacted = toVar(oTransacted);
        jVar l_JMSConnection = toVar(oJMSConnection);
        jVar l_acknowledgeMode = toVar(oAcknowledgeMode);
        return statements.JMSGETSESSION(l_transacted, l_JMSConnection, l_acknowledgeMode, sessionNumber);
    }

    public final int JMSGETQUEUE(Object oQueueName, Object oJMSSession, Object oJMSTransactionId, Object oAcknowledgement,
            int queueNumber) {

        jVar l_queueName = toVar(oQueueName);
        jVar l_JMSSession = toVar(oJMSSession);
        jVar l_JMSTransactionId = toVar(oJMSTransactionId);
        jVar l_JMSQueueId = toVar(oAcknowledgement);
        return statements.JMSGETQUEUE(l_queueName, l_JMSSession, l_JMSTransactionId, l_JMSQueueId, queueNumber);
    }

    public final int LOCATE(Object oFieldName, Object oDataObj, Object oFieldNum, Object oValueNum,
            Object oSubValuePosNum, Object oLocateBy, Object oFieldPosRet, Object oFlagPosRet, int where) {

        jVar strArray = toVar(oDataObj);
        int fieldNum = toInt(oFieldNum);
        int valueNum = toInt(oValueNum);
        int subValuePosNum = toInt(oSubValuePosNum);
        // oLocateBy becomes the ordering argument passed to statements.LOCATE; where is the
        // separate position argument.
        int where1 = toInt(oLocateBy);
        jVar fieldName = toVar(oFieldName);
        jVar fieldPosRet = toVar(oFieldPosRet);
        jVar flagPosRet = toVar(oFlagPosRet);

        int returnval = statements.LOCATE(strArray, fieldNum, valueNum, subValuePosNum, fieldName, where1,
                fieldPosRet, flagPosRet, where);
        session.VarCache.reset();
        return returnval;
    }

    public final int LOCATE(Object fieldName, Object data, Object locationInf, int where) {

        // The field name and data swap places for statements.LOCATE: data goes first.
        jVar where1 = toVar(data);
        jVar data1 = toVar(fieldName);
        jVar locationInf1 = toVar(locationInf);

        int returnval = statements.LOCATE(where1, data1, locationInf1, where);
        session.VarCache.reset();
        return returnval;
    }

    public final void MATBUILD(Object oDyn, Object oRA, Object oFieldNum, Object oValueNum, Object oSubValueNum) {
        jVar l_variableDyn = toVar(oDyn);
        jVar l_variableRA = toVar(oRA);
        jVar l_variableFieldNum = toVar(oFieldNum);
        jVar l_variableValueNum = toVar(oValueNum);
        jVar l_variableSubValueNum = toVar(oSubValueNum);
        statements.MATBUILD(l_variableDyn, l_variableRA, l_variableFieldNum, l_variableValueNum, l_variableSubValueNum);
        session.VarCache.reset();
    }

    public final void MAT(Object oArray, String stringData) {
        jVar array = toVar(oArray);
        statements.MAT(array, stringData);
    }

    public final void MAT(Object oArray, Object oArray2) {
        jVar array = toVar(oArray);
        jVar array2 = toVar(oArray2);
        statements.MAT(array, array2);
    }

    public final void MAT(Object oArray, int arraySize) {
        jVar array = toVar(oArray);
        jVar array2 = jVarFactory.get(arraySize);
        statements.MAT(array, array2);
    }

    public final void MATPARSE(Object oDyn, Object oRA, Object delVar, Object oField, Object oValue, Object oSubValue) {
        jVar field = toVar(oField);
        jVar delV = toVar(oDyn);
        jVar ra = toVar(oRA);
        jVar sub = toVar(delVar);
        jVar value = toVar(oValue);
        jVar subValue = toVar(oSubValue);
        // The sub-value output is cleared before parsing.
        subValue.CLEAR();
        statements.MATPARSE(delV, ra, sub, field, value, subValue);
    }

    public final int MATREAD(Object filenum, Object key, Object array, Object lockName, int mode) {

        jVar l_variableFileNum = toVar(filenum);
        jVar l_variableKeyId = toVar(key);
        jVar l_variableMatrix = toVar(array);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared so it reports only this read's lock state.
        l_variableLockName.CLEAR();
        int returnval = statements.MATREAD(l_variableFileNum, l_variableKeyId, l_variableMatrix, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;

    }

    public final int MATREADU(Object filenum, Object key, Object array, Object lockName, int mode) {

        jVar l_variableFileNum = toVar(filenum);
        jVar l_variableKeyId = toVar(key);
        jVar l_variableMatrix = toVar(array);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared so it reports only this read's lock state.
        l_variableLockName.CLEAR();
        int returnval = statements.MATREADU(l_variableFileNum, l_variableKeyId, l_variableMatrix, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;
    }

    public final int MATWRITE(Object matArray, Object fileNum, Object keyId, Object lockName, int mode) {
        jVar l_variableMatArray = toVar(matArray);
        jVar l_variableFileNum = toVar(fileNum);
        jVar l_variableKeyId = toVar(keyId);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared before the write.
        l_variableLockName.CLEAR();
        int returnval = statements.MATWRITE(l_variableMatArray, l_variableFileNum, l_variableKeyId, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;
    }

    public final int MATWRITEU(Object matArray, Object fileNum, Object keyId, Object lockName, int mode) {
        jVar l_variableMatArray = toVar(matArray);
        jVar l_variableFileNum = toVar(fileNum);
        jVar l_variableKeyId = toVar(keyId);
        jVar l_variableLockName = toVar(lockName);
        // Lock name is cleared before the write.
        l_variableLockName.CLEAR();
        int returnval = statements.MATWRITEU(l_variableMatArray, l_variableFileNum, l_variableKeyId, l_variableLockName,
                mode);
        session.VarCache.reset();
        return returnval;
    }

    public final void MSLEEP(Object msLimit) {
        jVar l_Number = toVar(msLimit);
        statements.MSLEEP(l_Number.toLong());
        session.VarCache.reset();
    }

    /** NAP ms: sleeps the milliseconds, as MSLEEP. */
    public final void NAP(Object ms) {
        MSLEEP(ms);
    }

    public final int NOBUF(Object fileNum, int mode) {
        jVar x_fileNum = toVar(fileNum);

        int returnval = statements.NOBUF(x_fileNum, mode);
        session.VarCache.reset();
        return returnval;
    }

    public final int OPEN(Object tableName, Object fileName, Object fileVar, Object createFlag, int openMode) {
        // Without a database the file variable just holds the file name and the open reports
        // success.
        if (session.isRunWithoutDatabase()) {

            toVar(fileVar).set(fileName.toString()); // fileVar keeps the fileName
            return 0; // return 0 here to avoid database access
        }

        jVar l_tableName = toVar(tableName);
        jVar l_fileName = toVar(fileName);

        jVar l_fileVar = toVar(fileVar);
        jVar l_createFlag = toVar(createFlag);
        // Create flag is cleared before the open so a stale value from the caller never survives.
        l_createFlag.CLEAR();

        int returnval = statements.OPEN(l_tableName, l_fileName, l_fileVar, l_createFlag, openMode);
        session.VarCache.reset();
        return returnval;

    }

    public final int OPEN(Object tableName, String fileName, Object fileVar, Object createFlag, int openMode) {

        if (session.isRunWithoutDatabase()) {

            toVar(fileVar).set(fileName); // fileVar keeps the fileName
            return 0; // return 0 here to avoid database access
        }

        jVar l_fileVar = toVar(fileVar);
        jVar l_createFlag = toVar(createFlag);
        l_createFlag.CLEAR();

        int ret;
        // A null table name is passed through as null instead of being wrapped by toVar.
        if (tableName == null) {
            ret = statements.OPEN(null, jVarFactory.get(fileName), l_fileVar, l_createFlag, openMode);
        } else {
            jVar l_tableName = toVar(tableName);
            ret = statements.OPEN(l_tableName, jVarFactory.get(fileName), l_fileVar, l_createFlag, openMode);
        }

        session.VarCache.reset();
        return ret;
    }

    public final int OPENDEV(Object oDeviceName, Object deviceVar, Object oSplfVar, boolean hold,
            int inputFromFile) {

        // Always returns 1 without opening anything.
        return 1;

    }

    public final int OPENPATH(Object pathName, Object fileVar, Object createFlag, int openMode) {
        jVar pathName1 = toVar(pathName);

        jVar fileVar1 = toVar(fileVar);
        jVar createFlag1 = toVar(createFlag);
        createFlag1.CLEAR();

        // The file variable is passed in the file-name slot and the path in the file-variable slot
        // of statements.OPEN.
        int result = statements.OPEN(null, fileVar1, pathName1, createFlag1, openMode);

        session.VarCache.reset();
        return result;
    }

    public final int OPENSEQ(Object filePath, Object fileVar, Object createFlag, boolean backSlashes, int openMode) {
        jVar fileVar1 = toVar(fileVar);

        jVar createFlag1 = toVar(createFlag);

        jVar filePath1 = toVar(filePath);

        int result = statements.OPENSEQ(filePath1, fileVar1, createFlag1, backSlashes, openMode);

        session.VarCache.reset();
        return result;
    }

    public final int OSBREAD(Object varName, Object fileHandle, int fromPosn, int noOfBytes, int inputFromFile) {

        jVar l_variableName = toVar(varName);
        jVar l_fileHandle = toVar(fileHandle);

        int returnval = statements.OSBREAD(l_variableName, l_fileHandle, fromPosn, noOfBytes, inputFromFile);
        session.VarCache.reset();
        return returnval;
    }

    public final int OSCLOSE(Object fileHandle, int inputFromFile) {
        // the handle and the lock OSOPEN took are released as CLOSESEQ does
        int returnval = statements.CLOSESEQ(toVar(fileHandle));
        session.VarCache.reset();
        return returnval;
    }

    public final int OSBWRITE(Object fileHandle, Object data, int offset, int inputFromFile) {
        // written at the byte offset through the file that OSOPEN opened
        jTable file = toVar(fileHandle).getFileDescriptor();
        int returnval = file == null || file.seek(offset, 0) != 0 ? 1 : file.writeseq(toVar(data).toString(), false, false);
        session.VarCache.reset();
        return returnval;
    }

    public final int OSDELETE(Object osFileName, int inputFromFile) {
        jVar handle = osHandle(osFileName, inputFromFile);
        statements.CLOSESEQ(handle);
        session.VarCache.reset();
        return handle.getFileDescriptor().getFile().delete() ? 0 : 1;
    }

    /** the OS file named, opened as OSOPEN opens it (a bare name in temn.tafj.runtime.directory.current) */
    private jVar osHandle(Object osFileName, int inputFromFile) {
        jVar handle = jVarFactory.get();
        statements.OSOPEN(handle, toVar(osFileName), Constants.OSOPEN_NULL, inputFromFile);
        return handle;
    }

    public final int OSOPEN(Object osFileNAme, Object varName, int openMode, int inputFromFile) {

        jVar l_osFileName = toVar(osFileNAme);
        jVar l_variableName = toVar(varName);

        int returnval = statements.OSOPEN(l_osFileName, l_variableName, openMode, inputFromFile);
        session.VarCache.reset();
        return returnval;
    }

    public final int OSREAD(Object osFileName, Object varName, int inputFromFile) {
        jVar handle = osHandle(osFileName, inputFromFile);
        RandomAccessFile file = handle.getFileDescriptor().getRandomAccessFile();
        int returnval = 1;
        try {
            if (file != null) {
                byte[] b = new byte[(int) file.length()];
                file.readFully(b);
                toVar(varName).set(new CharArray(Util.toCharArrayPick(b, null)));
                returnval = 0;
            }
        } catch (IOException e) {
            logger.error("OSREAD " + osFileName, e);
        }
        statements.CLOSESEQ(handle);
        session.VarCache.reset();
        return returnval;
    }

    public final int OSWRITE(Object osFileName, Object data, int inputFromFile) {
        // the file is created or emptied, then written whole
        jVar handle = osHandle(osFileName, inputFromFile);
        jTable file = handle.getFileDescriptor();
        int returnval = 1;
        try {
            if (file.getRandomAccessFile() == null) {
                file.setRandomAccessFile(new RandomAccessFile(file.getFile(), "rw"));
            }
            file.getRandomAccessFile().setLength(0);
            returnval = file.writeseq(toVar(data).toString(), false, false);
        } catch (IOException e) {
            logger.error("OSWRITE " + osFileName, e);
        }
        statements.CLOSESEQ(handle);
        session.VarCache.reset();
        return returnval;
    }

    public final void PAGE(Object oPageText, Object where) {
        jVar l_variablePageText = toVar(oPageText);
        jVar l_variableWhere = toVar(where);
        statements.PAGE(l_variablePageText, l_variableWhere);
        session.VarCache.reset();
    }

    public final void PAGE(Object where) {
        jVar l_variableWhere = toVar(where);
        statements.PAGE(jVarFactory.get(0), l_variableWhere);
        session.VarCache.reset();

    }

    public final void PAGE(int where) {
        jVar nWhere = jVarFactory.get(where);
        statements.PAGE(nWhere, jVarFactory.get(0));
        session.VarCache.reset();
    }

    public final void PAGE() {
        statements.PAGE(jVarFactory.get(0), jVarFactory.get(0));
        session.VarCache.reset();
    }

    public final void PRECISION(Object oNumber) {
        jVar result = toVar(oNumber);
        // Precision is taken from the numeric value, narrowed to int.
        session.setPrecision((int) result.toLong());
        session.VarCache.reset();

    }

    public final void PRECISION(int number) {
        session.setPrecision(number);
        session.VarCache.reset();
    }

    public final void PRINT(Object printWhere, Object item, boolean horizontalTab) {
        // Print destination is narrowed from long to int.
        int iPrintWhere = (int) toVar(printWhere).toLong();
        jVar l_variableItem = toVar(item);

        statements.PRINT(iPrintWhere, l_variableItem, horizontalTab);
        session.VarCache.reset();

    }

    public final void PRINT(int printWhere, int item, boolean horizontalTab) {

        jVar l_variableItem = jVarFactory.get(item);
        statements.PRINT(printWhere, l_variableItem, horizontalTab);
        session.VarCache.reset();
    }

    public final void PRINTER(boolean newPage) {

        statements.PRINTER(newPage);
        session.VarCache.reset();
    }

    public final void PRINTER_CLOSE() {

        statements.PRINTER_CLOSE();
        session.VarCache.reset();
    }

    public final void PRINTER_CLOSE(Object printFlags) {
        jVar l_printerNumber = toVar(printFlags);

        statements.PRINTER_CLOSE(l_printerNumber);
        session.VarCache.reset();
    }

    public final void PRINTER_CLOSE(int printFlags) {
        jVar l_printerNumber = jVarFactory.get(printFlags);

        statements.PRINTER_CLOSE(l_printerNumber);
        session.VarCache.reset();
    }

    public final void PRINTER_RESET() {
        statements.PRINTER_RESET();
        session.VarCache.reset();
    }

    public final void PRINTERR(Object printerNumber, Object text, boolean hold) {

        jVar l_printerNumber = toVar(printerNumber);
        jVar l_text = toVar(text);
        statements.PRINTERR(l_printerNumber, l_text, hold);
        session.VarCache.reset();
    }

    public final void PRINTERR(Object printerNumber, String text, boolean hold) {
        jVar l_printerNumber = toVar(printerNumber);
        statements.PRINTERR(l_printerNumber, jVarFactory.get(text), hold);
        session.VarCache.reset();
    }

    public final void PRINTERR(int printerNumber, Object text, boolean hold) {
        jVar l_text = toVar(text);

        statements.PRINTERR(jVarFactory.get(printerNumber), l_text, hold);
        session.VarCache.reset();
    }

    public final void PRINTERR(int printerNumber, String text, boolean hold) {
        statements.PRINTERR(jVarFactory.get(printerNumber), jVarFactory.get(text), hold);
        session.VarCache.reset();
    }

    public final void PROMPT(Object variable) {

        jVar l_variable = toVar(variable);
        statements.PROMPT(l_variable.toString());
        session.VarCache.reset();
    }

    public final void PROMPT(String variable) {

        statements.PROMPT(variable);
        session.VarCache.reset();
    }

    /**
     * Has no effect.
     */
    public final void RANDOMIZE(Object seed) {
    }

    public final void RANDOMIZE(int seed) {
    }

    public final void RANDOMIZE() {
    }

    public final int READ(Object variableName, Object fileName, Object KeyVar, Object errorFlagVar, int readWhere) {
        // Without a database the read reports success and leaves every argument untouched.
        if (session.isRunWithoutDatabase())
            return 0; // return 0 here to avoid database access

        // Local names do not match roles: the first argument is passed where the record goes, the
        // second where the file goes.
        jVar l_fileName = toVar(variableName);
        jVar l_keyId = toVar(fileName);
        jVar l_KeyVar = toVar(KeyVar);

        jVar l_errorFlagVar;

        int ret;
        // A null error flag is passed on as null; otherwise it is cleared first so it only
        // reflects this read.
        if (errorFlagVar == null) {
            ret = statements.READ(l_fileName, l_keyId, l_KeyVar, null, readWhere);
        } else {
            l_errorFlagVar = toVar(errorFlagVar);
            l_errorFlagVar.CLEAR();
            ret = statements.READ(l_fileName, l_keyId, l_KeyVar, l_errorFlagVar, readWhere);
        }
        session.VarCache.reset();
        return ret;
    }

    public final int READXML(Object variableName, Object stringArg, Object KeyVar, Object errorFlagVar, int readWhere) {

        jVar l_fileName = toVar(variableName);
        jVar stringArg1 = toVar(stringArg);
        jVar l_KeyVar = toVar(KeyVar);

        jVar l_errorFlagVar;

        int ret;
        if (errorFlagVar == null) {
            ret = statements.READXML(l_fileName, stringArg1, l_KeyVar, null, readWhere);
        } else {
            l_errorFlagVar = toVar(errorFlagVar);
            l_errorFlagVar.CLEAR();
            ret = statements.READXML(l_fileName, stringArg1, l_KeyVar, l_errorFlagVar, readWhere);
        }

        session.VarCache.reset();
        return ret;
    }

    public final int READBLK(Object arg1, Object arg2, Object arg3, int arg4) {
        jVar l_arg1 = toVar(arg1);
        jVar l_arg2 = toVar(arg2);
        jVar l_arg3 = toVar(arg3);

        // The third argument is narrowed from long to int before the block read.
        int ret = statements.READBLK(l_arg1, l_arg2, (int) l_arg3.toLong(), arg4);
        session.VarCache.reset();
        return ret;
    }

    public final int READL(Object variableName, Object fileName, Object KeyVar, Object lockNumber, int readWhere) {
        jVar l_fileName = toVar(variableName);
        jVar l_keyId = toVar(fileName);
        jVar l_KeyVar = toVar(KeyVar);
        jVar l_lockNumber = toVar(lockNumber);
        // Lock number is cleared first so a value left from an earlier call is not reported.
        l_lockNumber.CLEAR();

        int ret = statements.READL(l_fileName, l_keyId, l_KeyVar, l_lockNumber, readWhere);
        session.VarCache.reset();
        return ret;
    }

    public final int READLIST(Object listName, Object target, Object oCount, int nonClearingSelects) {
        // the ids left in the list variable (FROM), else in the default select list, field-mark
        // separated; the list is used up
        jVar list = listName == null ? session.getSelectList(0) : toVar(listName);
        jSelectList selectList = list == null ? null : list.getSelectList();
        StringBuilder ids = new StringBuilder();
        int count = 0;
        char[] id;
        while (selectList != null && (id = selectList.READNEXT()) != null) {
            ids.append(count++ > 0 ? String.valueOf(FM) : "").append(id);
        }
        if (count > 0) {
            toVar(target).set(ids.toString());
        }
        toVar(oCount).set(count);
        session.VarCache.reset();
        return count > 0 ? 0 : 1;
    }

    public final int READNEXT(Object id, Object where, Object oCount, jVar arrayVar, Object filename, int readWhere) {

        jVar l_id = toVar(id);
        jVar l_where = toVar(where);
        // without a list variable the default select list 0 is used
        if (arrayVar != null) {
            // if the jVar has no list yet but holds data, use its content as list
            if (arrayVar.getSelectList() == null && arrayVar.dCount(AM) >= 1) {
                // Makes the string form current before get_data is checked and the list is built
                // from it.
                arrayVar.makeStringAccurate();
                // if there is no available data return 1
                if (arrayVar.get_data() == null)
                    return 1;
                // fill in the jVar SelectList
                arrayVar.setSelectList(new jSelectList(arrayVar), false);
            }
        } else {
            // Without a list variable the default select list 0 is used.
            arrayVar = session.getSelectList(0);
        }

        jVar l_variableName = toVar(filename);
        // The file-name output is cleared before READNEXT so it carries only this call's result.
        l_variableName.CLEAR();
        int ret = statements.READNEXT(l_id, l_where, arrayVar, l_variableName, readWhere);
        session.VarCache.reset();
        return ret;

    }

    public final int READNEXT(Object id, Object where, Object oCount, int listNumber, Object filename, int readWhere) {
        jVar l_id = toVar(id);
        jVar l_where = toVar(where);

        jVar selectList = null;
        // Only list numbers 0 to 12 are honoured; any other value, including negatives, falls back
        // to list 0.
        if (listNumber >= 0 && listNumber <= 12) {

            selectList = session.getSelectList(listNumber);
        } else {
            selectList = session.getSelectList(0);
        }
        jVar l_variableName = toVar(filename);
        l_variableName.CLEAR();

        int ret = statements.READNEXT(l_id, l_where, selectList, l_variableName, readWhere);
        session.VarCache.reset();
        return ret;

    }

    public final int READSEQ(Object arg1, Object arg2, int arg3) {
        jVar l_arg1 = toVar(arg1);
        jVar l_arg2 = toVar(arg2);

        int ret = statements.READSEQ(l_arg1, l_arg2, arg3);
        session.VarCache.reset();
        return ret;
    }

    public final int READT(Object fileName, Object keyId, int lockFlag) {
        // Always returns 0 without reading.
        return 0;
    }

    public final int READT(int fileVar, Object keyId, int lockFlag) {
        return 0;

    }

	/**
 * Base class holding the runtime API's called by compiled code.
 */
	 
	public final int READU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_lockvar, Object zzZz_var_err, final int zzZz_channel) {
		// Without a database the read is skipped and reports success (0) without touching the
		// output or error vars. The lock var argument is never used.
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		final int zzRetOpCode = statements.READU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		// Every statement wrapper resets the temporary var pool afterwards, which invalidates any
		// pooled temporaries obtained before the call.
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	/**
	 * The fourth argument is used as the error var handed to the statement; it is cleared first so
	 * an earlier value cannot survive.
	 */
	public final int READU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, final int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_lockvar = toVar(zzZz_var_err);
		zzZz_lockvar.CLEAR();

		final int zzRetOpCode = statements.READU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_lockvar, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}


	public final int READV (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_fieldNo, Object zzZz_var_err, final int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_fieldNo = toVar(zzZz_fieldNo);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();

		final int zzRetOpCode = statements.READV (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_fieldNo, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int READVU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_fieldNo, Object zzZz_var_err, final int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_fieldNo = toVar(zzZz_fieldNo);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();

		final int zzRetOpCode = statements.READVU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_fieldNo, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int RECORDLOCKU (Object zzZz_fileName, Object zzZz_id, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		int zzRetOpCode = statements.RECORDLOCKU (zzZz_FileName, zzZz_Id, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int REGEXP (final Object zzZz_input, final Object zzZz_pattern) {
		final jVar zzZz_Input = toVar(zzZz_input);
		final jVar zzZz_Pattern = toVar(zzZz_pattern);
		final int zzRetOpCode = functions.REGEXP (zzZz_Input, zzZz_Pattern);
		session.get_runtimeStats().addMethodCall("REGEXP");
		return zzRetOpCode;
	}
	
	public final int RELEASE (Object zzZz_var_fileName, Object zzZz_id, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_Var_fileName = toVar(zzZz_var_fileName);		
		jVar zzZz_Id = toVar(zzZz_id);
		int zzRetOpCode = statements.RELEASE (zzZz_Var_fileName, zzZz_Id, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int RELEASE (Object zzZz_var_fileName, int zzZz_id_num, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_Var_fileName = toVar(zzZz_var_fileName);		
		jVar zzZz_Id = jVarFactory.get(zzZz_id_num);
		int zzRetOpCode = statements.RELEASE (zzZz_Var_fileName, zzZz_Id, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	/** LOCK n [THEN] [ELSE]: takes the execution lock n; without an ELSE clause it waits for it. */
	public final int LOCK (Object n, int zzZz_channel) {
		int zzRetOpCode = statements.LOCK(toVar(n), zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	/** UNLOCK n releases the execution lock n; UNLOCK (null) all this session's execution locks. */
	public final void UNLOCK (Object n) {
		statements.UNLOCK(n == null ? null : toVar(n));
		session.VarCache.reset();
	}
	
	public final void REMOVE (Object zzZz_targetvar, Object zzZz_source, Object zzZz_odir) {
		jVar zzZz_TargetVar = toVar(zzZz_targetvar);
		jVar zzZz_Source = toVar(zzZz_source);
		jVar zzZz_Odir = toVar(zzZz_odir);
		zzZz_Odir.CLEAR();
		zzZz_TargetVar.set(session.jvHelper.REMOVE (zzZz_Source, zzZz_Odir));
		session.VarCache.reset(); 
	}
	
	/**
	 * REWIND, TIMEOUT, TTYGET, TTYSET, WEOF and WRITET do nothing and always return 0.
	 */
	public final int REWIND (Object file, Object ridvar, int channel) {
		return 0;
	}

	public final int REWIND (int fc, Object ridvar, int channel) {
		return 0;
	}

	public final int SEEK (Object zzZz_fileName, Object zzZz_offset, Object zzZz_whence, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		// Offset and whence are narrowed from long to int, so values outside the int range wrap.
		final int zzZz_offset_num = (int)toVar(zzZz_offset).toLong();
		final int zzZz_whence_num = (int)toVar(zzZz_whence).toLong();
		
		final int zzRetOpCode = statements.SEEK (zzZz_FileName, zzZz_offset_num, zzZz_whence_num, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int SELECT (Object zzZz_var_output, Object zzZz_listNo, Object zzZz_ftsListEnable, int zzZz_channel) {
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_listNo_var = toVar(zzZz_listNo);
		// The list number is read even when the argument is null, because it then serves as the
		// slot for setSelectList.
		int zzZz_listNo_num = (int)zzZz_listNo_var.toLong();
		jVar zzZz_ftsListEnable_var = toVar(zzZz_ftsListEnable);
		zzZz_ftsListEnable_var.CLEAR();
		int zzRetOpCode = statements.SELECT (zzZz_Var_output, zzZz_listNo_var, zzZz_ftsListEnable_var, zzZz_channel);
		// Only a null list number registers the result as a session select list. Its numeric value
		// (from the null var's toLong) becomes the slot, and the list is kept non-empty only when
		// the output var is not null.
		if (zzZz_listNo == null)
		{
		    // The list is marked with doNotEmbbed only when it has both a select list and a file
		    // descriptor.
		    if (zzZz_Var_output.getSelectList() != null && zzZz_Var_output.getFileDescriptor() != null) {
	            zzZz_Var_output.getSelectList().doNotEmbbed();
			}
			session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		} 
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	/**
	 * Here the list number always registers the result, while statements.SELECT gets a null list
	 * var.
	 */
	public final int SELECT (Object zzZz_var_output, int zzZz_listNo_num, Object zzZz_ftsListEnable, int zzZz_channel) {
		// list numbers outside 0..12 fall back to the default list
		if (zzZz_listNo_num < 0 || zzZz_listNo_num > 12){
			zzZz_listNo_num = 0;
		}
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_ftsListEnable_var = toVar(zzZz_ftsListEnable);
		zzZz_ftsListEnable_var.CLEAR();
		int zzRetOpCode = statements.SELECT (zzZz_Var_output, toVar(null), zzZz_ftsListEnable_var, zzZz_channel);
		if (zzZz_Var_output.getSelectList() != null && zzZz_Var_output.getFileDescriptor() != null) {
			zzZz_Var_output.getSelectList().doNotEmbbed();
		}
		session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int SELECTE (Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		int zzRetOpCode = statements.SELECTE (zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final jVar SENTENCE() { 
		return atVar.SENTENCE; 
	}
		
	public final jVar SENTENCE(Object rhs) { 
		jVar rhs_var = toVar(rhs);
		// This tests the raw argument, so a null position returns the whole SENTENCE var itself,
		// not a copy.
		if (rhs != null) {
			// Position n returns the (n+1)th space-delimited word of SENTENCE, so 0 gives the
			// first word; the result lives in a pooled temporary that the next cache reset
			// reclaims.
			jVar retval = session.VarCache.get();
			retval.set(functions.FIELD(atVar.SENTENCE, jVarFactory.get(' '), rhs_var.intValue() + 1));
			return retval;
		} else {
        	return atVar.SENTENCE;
		}
	}
	
	public final int SSELECT(final Object zzZz_var_output, Object zzZz_listNo, int zzZz_channel) {
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_listNo_var = toVar(zzZz_listNo);
		int zzZz_listNo_num = (int)zzZz_listNo_var.toLong();
		int zzRetOpCode = statements.SSELECT (zzZz_Var_output, zzZz_listNo_var, zzZz_channel);
		// Only a null list number registers the result as a session select list, and only when the
		// statement did not return 1. getSelectList() is called without a null check here, unlike
		// SELECT.
		if (zzZz_listNo == null && zzRetOpCode != 1)
		{ 
			zzZz_Var_output.getSelectList().doNotEmbbed();
			session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		} 

		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int SSELECT(final Object zzZz_var_output, int zzZz_listNo_num, int zzZz_channel) {
		// list numbers outside 0..12 fall back to the default list
		if (zzZz_listNo_num < 0 || zzZz_listNo_num > 12){
			zzZz_listNo_num = 0;
		}

		jVar zzZz_Var_output = toVar(zzZz_var_output);
		int zzRetOpCode = statements.SSELECT (zzZz_Var_output, toVar(null), zzZz_channel);

		// A return code of 1 skips registration, so the previous list in that slot stays in place.
		if(zzRetOpCode != 1){
			zzZz_Var_output.getSelectList().doNotEmbbed();
			session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		}
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int STATUS (Object zzZz_fileName, Object zzZz_var_ret, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Var_ret = toVar(zzZz_var_ret);
		int zzRetOpCode = statements.STATUS (zzZz_FileName, zzZz_Var_ret, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int TIMEOUT (Object opt, Object szVar) {
		return 0;
	}

	public final int TIMEOUT (Object opt, int szVar) {
		return 0;
	}

	public final int TTYGET (Object szVar, Object mode, int fc) {
		return 0;
	}
	
	public final int TTYSET (Object szVar, Object mode, int fc) {
		return 0;
	}

	public final void TRACE(Object str, Object severity) {
		jVar msg = toVar(str);

		// A missing or null severity logs at debug. 0 and any value outside 1..4 log at debug, 1
		// at info, 2 at warn, 3 and 4 at error.
		int msgSeverity = 0;
		jVar severity_var = toVar(severity);
		if (!severity_var.isNull())
			msgSeverity = severity_var.toInt();

		switch (msgSeverity) {
		case 0: 
			if(logger_BASIC.isDebugEnabled())
				logger_BASIC.debug(msg.toString());
			break;
		case 1:
			if(logger_BASIC.isInfoEnabled())
				logger_BASIC.info(msg.toString());
			break;
		case 2:
			if(logger_BASIC.isWarnEnabled())
				logger_BASIC.warn(msg.toString());
			break;
		case 3:
			if(logger_BASIC.isErrorEnabled())
				logger_BASIC.error(msg.toString());
			break;
		case 4:
			if(logger_BASIC.isErrorEnabled())
				logger_BASIC.error(msg.toString());
			break;
		default:
			if(logger_BASIC.isDebugEnabled())
				logger_BASIC.debug(msg.toString());
			break;
		}
	}
	
	public final int TRANSTART(boolean distributedT, Object transIdVar, int fc) {
		// Without a database a transaction start is a no-op that returns 0; the two-flag overload
		// uses the same rule.
		if (session.isRunWithoutDatabase()) return 0;
		// This overload always asks the statement to throw when no transaction applies (flag
		// false).
		jVar distributedT_var = jVarFactory.getBoolean(distributedT); 
		jVar bDoNotThrowNoTran_var = jVarFactory.getBoolean(false);
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSTART(distributedT_var, bDoNotThrowNoTran_var, transIdVar_var, fc);
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int TRANSTART(boolean distributedT, boolean bDoNotThrowNoTran, Object transIdVar, int fc) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar distributedT_var = jVarFactory.getBoolean(distributedT); 
		jVar bDoNotThrowNoTran_var = jVarFactory.getBoolean(bDoNotThrowNoTran);
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSTART(distributedT_var, bDoNotThrowNoTran_var, transIdVar_var, fc);
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int TRANSABORT(Object transIdVar, int fc) {
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSABORT(transIdVar_var, fc);
		
		// A statistics flush failure is swallowed so that it cannot change the abort result.
		try {
			this.getSession().getStatisticsJIMI().forceFlush();
		} catch (IOException e) {}
		
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int TRANSEND(Object transIdVar, int fc) {
		// TRANSEND honours run-without-database, but TRANSABORT does not check it and always calls
		// the statement.
		if (session.isRunWithoutDatabase()) return 0;
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSEND(transIdVar_var, fc);
		
		// As with abort, a statistics flush IOException does not affect the returned code.
		try {
			this.getSession().getStatisticsJIMI().forceFlush();
		} catch (IOException e) {}
		
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final jVar UNIQUEKEY() { 
		jVar retval = functions.UNIQUEKEY();
		session.get_runtimeStats().addMethodCall("UNIQUEKEY");
		return retval;
	}
	
	public final int WEOF(Object fileName, Object lockvar, int fc) {
		return 0;
	} 
	
	public final int WEOFSEQ(Object zzZz_fileName, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		final int zzRetOpCode = statements.WEOFSEQ (zzZz_FileName, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int WRITE (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);

		int zzRetOpCode = 0;
		// A null error argument is passed through as null rather than wrapped and cleared, so the
		// statement can tell "no error var" from an empty one.
		if(zzZz_var_err == null) {
			zzRetOpCode = statements.WRITE (zzZz_FileName, zzZz_Id, zzZz_Var_output,null, zzZz_channel);
		} else {
			jVar zzZz_Var_err = toVar(zzZz_var_err);
			zzZz_Var_err.CLEAR();
			zzRetOpCode = statements.WRITE (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		}
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int WRITEXML (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);

		int zzRetOpCode = 0;
		// Same null rule as WRITE: a null error argument reaches the statement as null.
		if(zzZz_var_err == null) {
			zzRetOpCode = statements.WRITEXML (zzZz_FileName, zzZz_Id, zzZz_Var_output,null, zzZz_channel);
		} else {
			jVar zzZz_Var_err = toVar(zzZz_var_err);
			zzZz_Var_err.CLEAR();
			zzRetOpCode = statements.WRITEXML (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		}
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	
	public final int WRITEBLK(Object zzZz_fileName, Object zzZz_var_output, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		final int zzRetOpCode = statements.WRITEBLK (zzZz_FileName, zzZz_Var_output, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int WRITELIST(Object list, Object item, Object tm_var, int fc) {
		jVar list_var = toVar(list);
		jVar item_var = toVar(item);
		jVar tm_jVar = null;
		// The third argument stays null when not supplied and is cleared before use otherwise.
		if (tm_var != null) {
			tm_jVar = toVar(tm_var);
			tm_jVar.CLEAR();
		}

		int retOpCode = statements.WRITELIST(list_var, item_var, tm_jVar, fc);
		session.VarCache.reset();
		return retOpCode;		
	}

	public final int WRITESEQ (Object zzZz_channel_var, Object zzZz_var_jStr, boolean binary, int zzZz_channel) {
		jVar zzZz_Channel_var = toVar(zzZz_channel_var);
		jVar zzZz_Var_jStr = toVar(zzZz_var_jStr);

		int zzRetOpCode = statements.WRITESEQ (zzZz_Channel_var, zzZz_Var_jStr, binary, zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	public final int WRITESEQF (Object zzZz_channel_var, Object zzZz_var_jStr, boolean binary, int zzZz_channel) {
		jVar zzZz_Channel_var = toVar(zzZz_channel_var);
		jVar zzZz_Var_jStr = toVar(zzZz_var_jStr);

		int zzRetOpCode = statements.WRITESEQF (zzZz_Channel_var, zzZz_Var_jStr, binary, zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	public final int WRITET(Object t_var, Object fc, int v) {
		return 0;
	}  
	
	public final int WRITET(int t_var, Object fc, int v) {
		return 0;
	}  

	public final int WRITEU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);

		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		final int zzRetOpCode = statements.WRITEU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	public final int WRITEV (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object fieldNo, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar fieldNo_var = toVar(fieldNo);

		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		final int zzRetOpCode = statements.WRITEV (zzZz_FileName, zzZz_Id, zzZz_Var_output, fieldNo_var, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int WRITEVU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object fieldNo, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar fieldNo_var = toVar(fieldNo);

		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();

		final int zzRetOpCode = statements.WRITEVU (zzZz_FileName, zzZz_Id, zzZz_Var_output, fieldNo_var, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final void DIM(jVar targetVar, Object... args) {
		// Each argument becomes one dimension in order, so DIM(v, 10, 5) builds a 10 by 5 array.
		int[] dims = new int[args.length];
		
		for(int i=0; i < args.length; ++i) {
			dims[i] = toInt(args[i]);
		}
		targetVar.aDim(dims);
	}

	public final jVar aGet(jVar sourceVar, Object... args) {
		// A null source is replaced by whatever toVar yields for null before indexing.
		if (sourceVar == null) { sourceVar = toVar(sourceVar); }
		int[] dims = new int[args.length];
		for(int i=0; i < args.length; ++i) {
			dims[i] = toInt(args[i]);
		}
		return sourceVar.aGet(dims);
	}

	public final CharArray fGet(Object sourceVar, Object fno, Object vno, Object sno) {
		jVar s = toVar(sourceVar);
		// The field number is passed as an Object here, unlike the shorter overloads which convert
		// it with toInt.
		return session.jvHelper.fGet(s, fno, toInt(vno), toInt(sno));
	}

	public final CharArray fGet(Object sourceVar, Object fno, Object vno) {
		jVar s = toVar(sourceVar);
		return session.jvHelper.fGet(s, toInt(fno), toInt(vno));
	}

	public final CharArray fGet(Object sourceVar, Object fno) {
		jVar s = toVar(sourceVar);
		return session.jvHelper.fGet(s, toInt(fno));
	}

	/**
	 * One index reads a field, two a value, three or more a sub-value; indexes past the third are
	 * ignored, and an empty list fails on args[0].
	 */
	public final jVar get (jVar sourceVar, Integer... args) {
		Object toVar = null;
		toVar = session.VarCache.get();
		switch(args.length) {
		case 1: ((jVar)toVar).set(session.jvHelper.get(sourceVar, args[0], true)); break;
		case 2: ((jVar)toVar).set(session.jvHelper.get(sourceVar, args[0], args[1], true)); break;
		default: ((jVar)toVar).set(session.jvHelper.get(sourceVar, args[0], args[1], args[2], true)); break;
		}
		return (jVar)toVar;
	}

	/**
	 * The characters are copied into a pooled temporary first, so the source array is not changed
	 * by the lookup.
	 */
	public final jVar get(CharArray source, Object... args) {
		Object toVar = session.VarCache.get();
		((jVar)toVar).set(source);
		return get((jVar)toVar, args);
 	}

	/**
	 * The field number is narrowed from long to int before the read.
	 */
	public final jVar get(jVar sourceVar, long fno, int vno, int sno) {
		Object toVar = session.VarCache.get();		
		session.jvHelper.getByRef((jVar)toVar, sourceVar, (int)fno, vno, sno);	
		return (jVar)toVar;
	}

	public final jVar get (jVar sourceVar, Object fno, Object vno, int sno) {
		DynArray source = session.jvHelper.get(sourceVar, toInt(fno), toInt(vno), sno, true);
		Object toVar = session.VarCache.get(source);
		return (jVar)toVar;
	}

	public final jVar get (jVar sourceVar, Object fno, int vno, int sno) {
		DynArray source = session.jvHelper.get(sourceVar, toInt(fno), vno, sno, true);
		Object toVar = session.VarCache.get(source);
		return (jVar)toVar;
	}

	/**
	 * A lone int[] argument is spread into one Object per element, so get(v, new int[]{2,1})
	 * behaves like get(v, 2, 1). With no indexes, args[0] in the default branch throws
	 * ArrayIndexOutOfBoundsException; a fourth and later index is ignored.
	 */
	public final jVar get (jVar sourceVar, Object... args) {
		if (args != null) {
			if (args.length == 1 && args[0] instanceof int[]) {
				int[] arr = (int[]) args[0];
				args = new Object[arr.length];
				for (int i = 0; i < arr.length; ++i) {
					args[i] = arr[i];
				}
			}
		}
		Object toVar = null;
		toVar = session.VarCache.get();
		switch(args.length) {
		case 1: ((jVar)toVar).set(session.jvHelper.get(sourceVar, toInt(args[0]), true)); break;
		case 2: ((jVar)toVar).set(session.jvHelper.get(sourceVar, toInt(args[0]), toInt(args[1]), true)); break;
		default: ((jVar)toVar).set(session.jvHelper.get(sourceVar, toInt(args[0]), toInt(args[1]), toInt(args[2]), true)); break;
		}
		return (jVar)toVar;
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object sno, Object cs, jPosition pos){
		lfs.set(toInt(fno), toInt(vno), toInt(sno), cs, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object cs, jPosition pos){
		// Integer.MIN_VALUE marks an absent sub-value index, so this writes at value level; with
		// both marked, the write is at field level.
		lfs.set(toInt(fno), toInt(vno), Integer.MIN_VALUE, cs, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object cs, jPosition pos){
		lfs.set(toInt(fno), Integer.MIN_VALUE, Integer.MIN_VALUE, cs, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object sno, Object cs){
		lfs.set(toInt(fno), toInt(vno), toInt(sno), cs, null);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object cs){
		lfs.set(toInt(fno), toInt(vno), Integer.MIN_VALUE, cs, null);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object cs){
		lfs.set(toInt(fno), Integer.MIN_VALUE, Integer.MIN_VALUE, cs, null);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, boolean bVal){
		lfs.set(bVal);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, boolean bVal, jPosition pos){
		lfs.set(bVal, pos);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, CharArray arr){
		lfs.set(arr);
		session.VarCache.reset();
	}
	
	/**
	 * Overloads without a position pass null as the position.
	 */
	public final void set(final jVar lfs, PreciseDecimal arr){
		lfs.set(arr, null);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, PreciseDecimal arr, jPosition pos){
		lfs.set(arr, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, char cVal){
		lfs.set(cVal);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, long lVal){
		lfs.set(lVal, null);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, int[] vnos){
		lfs.set(vnos);
		session.VarCache.reset();
	}
	
	/**
	 * When the source is a pooled temporary (cache index 0 or above), its content is swapped into
	 * the target instead of copied; the source must not be used afterwards, since the reset that
	 * follows releases the pool slot it sits in.
	 */
	public final jVar set(final jVar lfs, final jVar rfs){ 
		if (rfs != null && rfs.getCacheIndex() >= 0) {
			session.jvHelper.swap(lfs, rfs);
		} else {
			lfs.set(rfs);	
		}
		session.VarCache.reset();
		return lfs;
	}

	/*
	 * jVarPD related
	 */ 
	public final PreciseDecimal set(final PreciseDecimal dst, final PreciseDecimal src) {
		dst.set(src);
		return dst;
	}
	
	public final PreciseDecimal set(final PreciseDecimal dst, double src) {
		dst.set(new PreciseDecimal(src));
		return dst;
	}
	
	public final PreciseDecimal set(final PreciseDecimal dst, long src) {
		dst.set(new PreciseDecimal(src));
		return dst;
	}
	
	/**
	 * A non-numeric source only prints a message; conversion still goes ahead through
	 * toBigDecimal.
	 */
	public final PreciseDecimal set(final PreciseDecimal dst, jVar src) {
		if(!src.IsNumeric()) {
			System.out.println("ERROR !!!!!!!!!");
		}
		dst.set(new PreciseDecimal(src.toBigDecimal()));
		return dst;
	}
	
	public final PreciseDecimal set(final PreciseDecimal dst, int src) {
		dst.set(new PreciseDecimal(src));
		return dst;
	}
	
	/**
	 * true stores 1 and false stores 0.
	 */
	public final PreciseDecimal set(final PreciseDecimal dst, boolean src) {
		if(src) {
			dst.set(1L);
		}else {
			dst.set(0L);
		}
		return dst;
	}

    /////////////////////////////////////////////////////////////////////
    // ------ Special runtime SET functions ------
    // -------------------------------------------------------------------
    // -- Set a value (String and CharArray values use their own setters)
    // -- and reset the variable cache afterwards
    // -------------------------------------------------------------------
    public final void set(jVar varRef, Object val)
    {
        // String and CharArray take their own setters; any other value goes through the general
        // setter with no position.
        if (val instanceof String)
            varRef.set(((String) val));
        else
            if (val instanceof CharArray)
                varRef.set(((CharArray) val));
            else
                varRef.set(val, null);
        // The variable cache is reset after every set made through this class.
        session.VarCache.reset();
    }

    // -------------------------------------------------------------------
    // -- Set a value using the jPosition object from the caller
    // -- and reset the variable cache afterwards
    // -------------------------------------------------------------------
    public final void set(final jVar varRef, Object val, jPosition pos)
    {
        varRef.set(val, pos);
        session.VarCache.reset();
    }

    private static long TICK_T = 0;

    public static long TICK_Count = 0;

    public static void startTick()
    {
        if (!RUNTIME_STATS) return;
        TICK_Count++;
        TICK_T = System.nanoTime();
    }

    public static long stopTick()
    {
        if (!RUNTIME_STATS) return 0;
        TICK_Count--;
        // Ticks nest: only the outermost stopTick (count back to 0) returns elapsed time; inner
        // calls return 0. The counter and start time are static and shared by all threads.
        if (TICK_Count > 0) {
            return 0;
        }

        long dt = System.nanoTime() - TICK_T;
        TICK_T = 0;
        return dt;
    }

    private static String convertStatName(String name)
    {
        // Stat fields are named like OP_ADD_TIME or READ_CALL; both suffixes become ")" so the
        // TIME and CALL fields of one keyword map to the same table key.
        name = name.replace("_TIME", ")").replace("_CALL", ")");
        int pos = name.indexOf("_");
        // The first underscore after position 0 becomes "(" and later ones become spaces, e.g.
        // "READ_NEXT_ITEM_CALL" gives "READ(NEXT ITEM)". A name with no underscore, or one
        // starting with it, is only upper-cased.
        if (pos > 0) {
            // Names starting with "op_" keep their first underscore, so the split moves to the
            // second one: "op_add_x_TIME" gives "OP_ADD(X)". With no second underscore, pos
            // becomes -1 and substring throws.
            if (name.startsWith("op_"))
                pos = name.indexOf("_", pos + 1);
            name = name.substring(0, pos) + "(" + name.substring(pos + 1).replace("_", " ");
        }
        return name.toUpperCase();
    }

    public static void dumpStats(jSession session) throws IOException
    {
        if (!RUNTIME_STATS) return;
        File destination = new File(TAFJSystem.getInstance().getHome(), "stats");
        if (!destination.exists()) destination.mkdirs();// Create folder if not exist
        String sessionID = "NA";
        if (session != null) sessionID = String.valueOf(session.getSessionID());
        File statFile = new File(destination, "RUNTIME_Stats_" + sessionID + ".csv");
        // An existing stats file is never overwritten; a suffix _1, _2, ... is tried until a free
        // name turns up.
        for (int i = 1; statFile.exists(); i++)
            statFile = new File(destination, "RUNTIME_Stats_" + sessionID + "_" + i + ".csv");
        java.io.PrintStream p = new java.io.PrintStream(statFile);
        p.println("Keyword,TotalTime(nano),Count");

        HashMap<String, String> table = new HashMap<String, String>();
        Field[] fields = jRunTime.class.getDeclaredFields();
        for (Field f : fields) {
            String name = f.getName();
            // The TIME pass runs first, so each row is "time,count". A keyword with only a CALL
            // field gets time "0"; one with only a TIME field has no count column.
            if (name.endsWith("_TIME") == false) continue;
            try {
                // Only static long fields can be read with a null instance; other matching fields
                // throw and are skipped in silence.
                table.put(convertStatName(name), String.valueOf(f.getLong(null)));
            }
            catch (Exception e) {
            }
        }

        for (Field f : fields) {
            String name = f.getName();
            if (name.endsWith("_CALL") == false) continue;
            try {
                name = convertStatName(name);
                String value = table.get(name);
                if (value == null) value = "0";
                value += "," + f.getLong(null);
                table.put(name, value);
            }
            catch (Exception e) {
            }
        }
        // Keys are sorted so the CSV rows come out in the same order on each run.
        String keywords[] = new ArrayList<String>(table.keySet()).toArray(new String[0]);
        Arrays.sort(keywords);
        for (String item : keywords) {
            String values = table.get(item);
            p.println(item + "," + values);
        }

        p.println();
        p.println("Created Read Statment : " + jTable.readStatementCount);
        p.println("Created Merge Statment : " + jTable.mergeStmtCount);
        p.println("Total Inserts : " + jTable.TotalInserts);
        p.println("Total Update : " + jTable.TotalUpdates);
        p.println("Total wrong guess on Inserts : " + jTable.WrongGuessesInsert);
        p.println("Total wrong guess on Updates : " + jTable.WrongGuessesUpdate);

        p.flush();
        p.close();
        return;
    }

    public final jVar DUMPVAR(jVar arg)
    {
        StringBuilder buf = new StringBuilder();
        arg.dumpVar(buf);
        System.out.println(buf.toString());
        return jVarFactory.get(buf.toString());
    }

    @Override
    public jVar CALLJEE(Object destination, Object object)
    {
        // An empty message counts as success (0) and nothing is sent.
        jVar vParameters = toVarNoCache(object);
        boolean bResult = false;
        DynArray replies = null;

        if (!session.isAppserverMode())
        {
            logger.error("CALLJEE statement must be used within an application server context");
            bResult = false;
        }
        else if (vParameters.length() == 0)
        {
            bResult = true;
        }
        else
        {
            String jdsn = toVarNoCache(destination).toString();
            if (logger.isInfoEnabled()){
                logger.info("Entering CALLJEE - destination: " + jdsn + " - message: " + vParameters.toString());
            }

            boolean bTECMessage = false;
            
            // An empty destination or "T24MONITOR" sends to the TEC topic from configuration
            // instead of a JMS queue.
            if (jdsn == null || jdsn.length() == 0 || jdsn.equals("T24MONITOR"))
            {
                jdsn = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getKey(),
                        TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getDefaultValue()); // TEC topic name
                bTECMessage = true;
            }
            
            long timestamp = System.currentTimeMillis();
            jVar vMessage;
            String msgtype;
            int ix;

            if (bTECMessage)
            {
                msgtype = JMSUtilities.MessageType.TypeLogger.toString();
                // Each field-mark field of the parameters is published as its own message. All of
                // them share one timestamp, and bResult keeps only the last publish result.
                int mvCnt = vParameters.dCount(FM);
                for (ix = 1; ix <= mvCnt; ix++)
                {
                    vMessage = session.VarCache.get(); // Get messages
                    jVar vTypeAux = session.VarCache.get(); // Store tmp value of message type
                    session.jvHelper.getByRef(vMessage, vParameters, ix, 0,0);

                    // If value 3 of field 1 is set, it replaces the message type for this message
                    // and every later one in the loop, and value 6 becomes the payload. Otherwise
                    // the whole field is sent as is.
                    session.jvHelper.getByRef(vTypeAux, vMessage, 1, 3, 1);
                    if (vTypeAux.length() > 0) {
                        msgtype = vTypeAux.toString(); // The new JMS message TYPE
                        if (logger.isInfoEnabled()){
                            logger.info("TEC JMS Type : "+msgtype);
                        }
                        session.jvHelper.getByRef(vTypeAux, vMessage, 1, 6, 0); // Get the message
                        vMessage.set(vTypeAux);
                    }

                    bResult = JMSUtilities.INSTANCE.publishMessages(jdsn, vMessage.toString(), msgtype, "0",
                            timestamp, session.getHostname() + "-" + session.getVersion(),session.getSessionID(), msgtype.toString() );
                }
            }
            else
            {
                if (!session.runUnderGlobalTransaction())
                {
                    logger.warn("CALLJEE statement must be used within a global transaction");
                }

                String connectionFactory = null, replyQueue = null;
                // The destination may hold up to three VM-separated parts: destination, connection
                // factory, reply queue. Any other count returns 1 without sending.
                String[] jmsParams = jdsn.split(String.valueOf(ConstantsBasic.VM));
                if (jmsParams.length < 1 || jmsParams.length > 3) {
                    logger.error("CALLJEE requested with wrong JMS parameters: " + jdsn);
                    return jVarFactory.get(1);
                }

                if (jmsParams.length >= 2) {
                    jdsn = jmsParams[0];
                    connectionFactory = jmsParams[1];
                    if (logger.isInfoEnabled()){
                        logger.info("CALLJEE requested on connection factory: " + connectionFactory + " destination is: " + jdsn);
                    }
                    if (jmsParams.length == 3) {
                        replyQueue = jmsParams[2];
                        if (logger.isInfoEnabled()){
                            logger.info("CALLJEE replyQueue is specified: " + replyQueue);
                        }
                    }
                }
                String[] pending = JMSUtilities.INSTANCE.sendMessage(session, jdsn, replyQueue, connectionFactory, vParameters);
                // A reply array longer than one means element 0 is a status and the rest are
                // replies, stored as fields 1..n. A single element is a status where "0" means
                // success.
                if (pending.length > 1)
                {
                    replies = new DynArray();
                    for (int i = 1, n = 1; i < pending.length; i++) {
                        replies.set(pending[i], n++, 0,0);
                    }
                }
                else
                {
                    bResult = "0".equals(pending[0]);
                }
            }
        }

        // Return results
        if (bResult)
        {
            return jVarFactory.get(0);
        }
        else
        {
            // Return values: 0 on success, the reply dynamic array when replies came back,
            // otherwise 1 (including outside an application server).
            if (replies != null)
            {
                return jVarFactory.get(replies);

            }
            else
            {

                return jVarFactory.get(1);

            }
        }
    }

    public String getExpressionValue(jRunTime jRunTime)
    {
        return "N/A";
    }

    private void handleException(Exception e)
    {
        if (session != null && session.oTest != null) session.oTest.setException(e);

        AssertionEvent assertionFailEvent = new AssertionEvent(getBASICName(), AssertionEvent.STATUS.ERROR, -1);
        assertionFailEvent.setMessage(e.getMessage());
        raiseEvent(RuntimeEventListener.EVENT_TYPE.ERROR, assertionFailEvent);
    }

    public String getSSRecordFieldValue(String selectionKey, String fieldName)
    {
        jVar setting, fileHandle, fields, fld, fldType, fldNo, key, res;

        setting = session.VarCache.get();
        fileHandle = session.VarCache.get();
        fields = session.VarCache.get();
        fld = session.VarCache.get();
        fldType = session.VarCache.get();
        fldNo = session.VarCache.get();

        key = session.VarCache.get(selectionKey);
        res = session.VarCache.get(selectionKey);

        if (OPEN(null, "F.STANDARD.SELECTION", fileHandle, null, 2) == 0)
        {
            if (READ(fields, fileHandle, key, setting, 2) == 0)
            {

                // Field 1 of the record lists field names; fld becomes the position found and is
                // used as the value index into fields 2 (type) and 3 (number).
                LOCATE(fieldName, fields, 1, 1, 0, null, null, fld, 3);
                set(fldType, get(fields, 2, fld, 0));
                set(fldNo, get(fields, 3, fld, 0));
                if ((fldNo.equals("0")) || (fldNo.equals("@ID")))
                {
                    set(res, this.atVar.ID);

                }
                else
                {
                    if (!fldType.equals("I"))
                    {

                        set(res, get(this.atVar.RECORD, fldNo, 0, 0));
                    }
                }
            }
        }
        return (res.toString());
    }

    /**
     * Turns "key<VM>value<FM>key<VM>value..." into typed entries: values that parse as long become
     * Long, "true"/"false" in any case become Boolean, anything else stays String. The input is
     * XML-encoded first, so the strings hold encoded text.
     */
    public ArrayList<Entry> DYNTOXVEC(jVar dataVar)
    {
        ArrayList<Entry> params = new ArrayList<Entry>();

        CharArray charsarray = Util.XMLEncode(dataVar.getCharArrayRefX());
        int offset = charsarray.getOffset();
        int lenght = charsarray.length();
        char[] chars = new char[lenght];
        charsarray.getChars(offset, lenght, chars, 0);
        String str = new String(chars);
        int start = 0, end;
        String key = null, value = null;

        try
        {
            for (end = 0; end < chars.length; end++)
            {
                if (chars[end] == FM || chars[end] == AM)
                {
                    // A mark at index 0 gives no value. A value found after a mark reuses the last
                    // key, so a pair with no VM repeats the previous key, or null if none has come
                    // yet.
                    if (end != 0) value = str.substring(start, end);

                    start = end + 1;
                }
                else if (chars[end] == VM)
                {
                    key = str.substring(start, end);
                    start = end + 1;
                }
                else if (end + 1 == chars.length)
                {
                    value = str.substring(start, end + 1);
                }

                // Empty values are skipped, so "a<VM><FM>" adds no entry.
                if (value != null && value.length() > 0)
                {
                    Entry entry = null;
                    Object oValue = null;
                    try
                    {
                        Long lValue = Long.parseLong(value);
                        entry = new Entry(key, lValue);
                    }
                    catch (Exception ex)
                    {
                        if (value.toLowerCase().equals("false") || value.toLowerCase().equals("true"))
                        {
                            Boolean blValue = Boolean.parseBoolean(value);
                            entry = new Entry(key, blValue);
                        }
                        else
                        {
                            entry = new Entry(key, value);
                        }
                    }

                    params.add(entry);
                    value = null;
                }

            }
        }
        catch (Exception e)
        {
            logger.error("DYNTOXMLEXT error", e);
        }

        return params;
    }

    /**
     * ruleName holds class name, rule reference and subject in fields 1 to 3. The result puts row
     * index+1 of the engine output into field index+1 with one value per column; only the first
     * three rows are read. On any error an empty variable is returned.
     */
    public jVar RulesEvaluator(Object ruleName, Object facts)
    {
        Object[][] informations = null;

        try
        {
            jVar ruleInformation = toVarNoCache(ruleName);
            ArrayList<Entry> params = DYNTOXVEC(toVar(facts));
            String className = get(ruleInformation, 1L, 0, 0).toString();
            String ruleRef = get(ruleInformation, 2L, 0, 0).toString();
            String subject = get(ruleInformation, 3L, 0, 0).toString();

            informations = RulesEngineFacade.getInstance().evaluate(className, ruleRef, subject, params);
        }
        catch (Exception e)
        {
            logger.error("Exception processing RulesEvaluator", e);
        }

        jVar result = jVarFactory.get();
        if (informations != null)
        {
            for (int index = 0; index < 3; index++)
            {
                for (int i = 0; i < informations[index].length; i++)
                {

                    if (informations[index][i] != null)
                    {
                        set(result, index + 1, i + 1, 0, informations[index][i].toString());
                    }
                    else
                    {
                        set(result, index + 1, i + 1, 0, "");
                    }

                }
            }
        }
        return result;
    }

    public jVar GetRulesFromServer()
    {
        Object[][] informations = null;

        try
        {
            informations = RulesEngineFacade.getInstance().getRulesFromServer();
        }
        catch (Exception e)
        {
            logger.error("Exception processing RulesEvaluator", e);
        }

        jVar result = jVarFactory.get();
        if (informations != null)
        {
            for (int index = 0; index < informations.length; index++)
            {
                for (int i = 0; i < informations[index].length; i++)
                {
                    // Column 3 (the fourth) holds an array of parameters, written as subvalues of
                    // value 4 instead of a single value.
                    if (i != 3)
                    {
                        if (informations[index][i] != null)
                        {
                            set(result, index + 1, i + 1, 0, informations[index][i].toString());
                        }
                        else
                        {
                            set(result, index + 1, i + 1, 0, "");
                        }
                    }
                    else
                    {

                        Object[] parameters = ((Object[]) informations[index][i]);
                        for (int j = 0; j < parameters.length; j++)
                        {
                            if (parameters[j] != null)
                            {
                                set(result, index + 1, i + 1, j + 1, parameters[j].toString());
                            }
                            else
                            {
                                set(result, index + 1, i + 1, j + 1, "");
                            }

                        }
                    }

                }
            }
        }
        return result;
    }

    public jVar METRICEvent(Object name, Object type, Object unit, Object value, Object data, Object toJSON)
    {
        String eventName = toVar(name).toString();
        String ctype = toVar(type).toString().toLowerCase();
        String metricName = toVar(unit).toString();
        long valueMetric = toVar(value).toLong();
        String metricLevel = toVar(data).toString();
        String metricDesc = toVar(toJSON).toString();

        try
        {
            // This result is discarded; ctype was already lower-cased when it was read.
            ctype.toLowerCase();

            // The checks use contains and are not exclusive, so one type string such as
            // "counter,gauge" can fire several metrics.
            if (ctype.contains("counter")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).incCounter(
                    eventName, valueMetric);
            if (ctype.contains("gauge")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGauge(eventName,
                    valueMetric);
            if (ctype.contains("log")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setEvent(
                    session.getBusinessId(), eventName, metricName, metricLevel, valueMetric, metricDesc);
            if (ctype.contains("clock.start")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).startTimer(
                    eventName);
            if (ctype.contains("clock.stop")) MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).stopTimer(
                    eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICEvent", e);
        }

        // All metric calls return 0 even after an error; failures only reach the log.
        return session.VarCache.get(0);
    }

    public jVar TecEvent(Object eventName, Object unit, Object identifer, Object data)
    {
        try
        {
            String metricName = toVar(unit).toString();
            long valueMetric = toVar(identifer).toLong();
            String eventId = toVar(eventName).toString();
            ArrayList<Entry> params = DYNTOXVEC(toVar(data));
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setEvent(session.getBusinessId(), eventId,
                    metricName, valueMetric, params);
        }
        catch (Exception e)
        {
            logger.error("Exception processing TecEvent", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICIncCounter(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();

        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).incCounter(eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICIncCounter", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICIncCounter(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long eventValue = toVar(value).toLong();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).incCounter(eventName, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICIncCounter", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetGauge(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        // Read as int and widened to long, so values outside the int range are changed before they
        // are sent.
        long eventValue = toVar(value).toInt();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPM(eventName, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetGauge", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICIncGaugePerSecond(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPMS(eventName, 1L);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICIncGaugePerSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetTimerSecond(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long eventValue = toVar(value).toLong();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeTPS(eventName, 1, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetTimerSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetTimerMilliSecond(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long eventValue = toVar(value).toLong();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeTPMS(eventName, 1, eventValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetTimerMilliSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetClockStart(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).startTimer(eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetClockStart", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetClockStop(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).stopTimer(eventName);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetClockStop", e);
        }
        return session.VarCache.get(0);
    }

    public jVar METRICSetGaugeAveragePerSecond(Object object, Object name)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        try
        {
            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPS(eventName, 1L);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetGaugeAveragePerSecond", e);
        }

        return session.VarCache.get(0);
    }

    public jVar METRICSetGaugeAveragePerSecond(Object object, Object name, Object value)
    {
        String convert = toVar(object).toString();
        String eventName = toVar(name).toString();
        long metricValue = toVar(value).toLong();

        try
        {

            MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPS(eventName, metricValue);
        }
        catch (Exception e)
        {
            logger.error("Exception processing METRICSetGaugeAveragePerSecond", e);
        }

        return session.VarCache.get(0);
    }

	////////////////////////////////////////////
	// BASIC METHODS                          //
	// all methods that are mapped            //
	////////////////////////////////////////////
	
	public jVar METRICSetGaugeAveragePerMinute(Object var, Object metric) {		
		// The service argument is read but not passed to the metric, so only the metric name
		// matters. With this overload the average window defaults to 60.
		String service = toVar(var).toString();
		String metricString = toVar(metric).toString();
		try{
			MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPM(metricString, 60L);
		}catch(Exception e){
			logger.error("Exception processing METRICSetGaugeAveragePerMinute", e);
		}
		// The return value is always the cached 0 variable, even when the metric call fails, so
		// callers cannot detect a failure from it.
		return session.VarCache.get(0);
	}

	public jVar METRICSetGaugeAveragePerMinute(Object var, Object metric, Object value) {		
		String service = toVar(var).toString();
		String metricString = toVar(metric).toString();
		long averagePerMinute = toVar(value).toLong();
		try{
			MetricFacade.getInstance(MetricFacade.CATEGORY.DEVELOPMENT).setGaugeAPM(metricString, averagePerMinute);
		}catch(Exception e){
			logger.error("Exception processing METRICSetGaugeAveragePerMinute", e);
		}
		return session.VarCache.get(0);
	}
	/**
	 * All values are microseconds, taken from System.nanoTime() divided by 1000. For example, a
	 * start of 5,000,000 ns and an end of 7,500,000 ns give totalTime = 2500. Only differences are
	 * meaningful, because nanoTime has an arbitrary origin.
	 */
	long tickTimeStart = 0L;
	long tickTimeEnd = 0L;
	long timeOutside = 0L;

	private void resetProfilingData() {
		totalTime = 0L;
		tickTimeStart = 0L;
		tickTimeEnd = 0L;
		timeOutside = 0L;
		profilingTime = 0L;
	}

	private void tickStart() {
		tickTimeStart = System.nanoTime() / 1000L;
	}

	private void tickEnd() {
		tickTimeEnd = System.nanoTime() / 1000L;
		// Each tickEnd overwrites totalTime instead of accumulating, so only the last start/end
		// pair counts.
		totalTime = tickTimeEnd - tickTimeStart;
	}

	private long getTotalTime() {
		return totalTime - profilingTime;
	}

	private long getSelfTime() {
		// Self time excludes both time spent in outside calls and profiling overhead. For example,
		// total 2500, outside 1000 and profiling 100 give a self time of 1400.
		return totalTime - timeOutside - profilingTime;
	}

	private void addOutSideCallTime(long outsideTime) {
		timeOutside += outsideTime;
	}

	private void addProfilingTime(long time) {
		profilingTime += time;
	}

	public  final jVar OCONVX(Object obj) {
		return  null;
	}
	
	public  final jVar ICONVX(Object obj) {
		return  null;
	}

	public final jVar ATTACHDEBUGGER(jVar ip,jVar debugPort) {
        jVar isDebug = jVarFactory.get(0);
		// The debugger is started before initiateDebugger runs. The method returns 1 only when
		// initiation yields a non-null value, and 0 otherwise.
		RemoteDebugger debugger = new RemoteDebugger(null,ip.toString(),debugPort.toInt(),false);
		debugger.start();
		DebuggerBridge val = debugger.initiateDebugger(this);
        if(val != null) {
            isDebug = jVarFactory.get(1); 
        }
        return isDebug;
	}

	// Logs the cause when there is one, unless it is a catchable BASIC exception
	public void logError(String message, Throwable t){
		// A wrapped JBCCatchableException is not logged at all, because BASIC code can catch it.
		if (t.getCause() == null){
			logger.error(message, t);
		} else if (!(t.getCause() instanceof JBCCatchableException)){
			logger.error(message, t.getCause());
		}

	}


	public jVar SharedCachePut(Object name, Object key, Object value) {
		jVar namevar = toVarNoCache(name);
		jVar keyvar = toVarNoCache(key);
		jVar valuevar = toVarNoCache(value);

        if(!USE_GLOBAL_CACHE) {
            // With the cache disabled, Put echoes the key back.
            return keyvar;
        } else {
            session.get_runtimeStats().addMethodCall("SharedCachePut");
            return functions.SharedCachePut(namevar, keyvar, valuevar);
        }
	}

    public jVar SharedCacheGet(Object name, Object key) {
        jVar namevar = toVarNoCache(name);
        jVar keyvar = toVarNoCache(key);
        if(!USE_GLOBAL_CACHE) {
            // With the cache disabled, Get returns an unassigned variable, the same result as a
            // missing key.
            return session.VarCache.get(); // not-set var
        } else {
            session.get_runtimeStats().addMethodCall("SharedCacheGet");
            return functions.SharedCacheGet(namevar, keyvar);
        }
    }

	public jVar SharedCacheDelete(Object name, Object key) {
		jVar namevar = toVarNoCache(name);
		jVar keyvar = toVarNoCache(key);
        if(!USE_GLOBAL_CACHE) {
            return session.VarCache.get(0);
        } else {
            session.get_runtimeStats().addMethodCall("SharedCacheDelete");
            return functions.SharedCacheDelete(namevar, keyvar);
        }
	}

	public jVar SharedCacheExists(Object name, Object key) {
		jVar namevar = toVarNoCache(name);
		jVar keyvar = toVarNoCache(key);
        if(!USE_GLOBAL_CACHE) {
            return session.VarCache.get(0);
        } else {
            session.get_runtimeStats().addMethodCall("SharedCacheExists");
            return functions.SharedCacheExists(namevar, keyvar);
        }
	}

	public jVar SharedCacheClear(Object name) {
		jVar namevar = toVarNoCache(name);
        if(!USE_GLOBAL_CACHE) {
            return session.VarCache.get();
        } else {
            session.get_runtimeStats().addMethodCall("SharedCacheClear");
            return functions.SharedCacheClear(namevar);
        }
	}

	public jVar SharedCacheKeyList(Object name, Object filter) {
		jVar namevar = toVarNoCache(name);
		jVar filtervar = toVarNoCache(filter);

        if(!USE_GLOBAL_CACHE) {
            return session.VarCache.get();
        } else {
            session.get_runtimeStats().addMethodCall("SharedCacheKeyList");
            return functions.SharedCacheKeyList(namevar, filtervar);
        }
	}

	public int getdeepGosub() {
		return deepGosub;
	}
	public void setdeepGosub(int deepGosub) {
		this.deepGosub = deepGosub;
	}
	public void IncdeepGosub() {
		this.deepGosub++;
	}
	public void DecdeepGosub() {
		this.deepGosub--;
	}

	public boolean getinBreakMode() {
		return inBreakMode;
	}
	public void setinBreakMode(boolean inBreakType) {
		this.inBreakMode = inBreakType;
	}

	public final jVar PREWARMUP(Object canRUN_JAVA_THREAD) {
        EventTrackerFactory.getEventTracker().trackEvent(EventType.PRE_WARMUP_START);
        jVar retVar = functions.PreWarmUp(toVar(canRUN_JAVA_THREAD));
        // The END event is not tracked if PreWarmUp throws.
        EventTrackerFactory.getEventTracker().trackEvent(EventType.PRE_WARMUP_END);
        return retVar;
	}

	/**
	 * COMPRESS STRINGS.
	 */
	public final jVar COMPRESS(Object packedData) {
        jVar retVar = functions.compress(toVar(packedData));
        // The call is counted only after compress returns, so a failure is not recorded. The same
        // ordering applies to the other wrappers except TRANSQUERY.
        session.get_runtimeStats().addMethodCall("COMPRESS");
        return retVar;
	}

    /**
     * DECOMPRESS STRINGS.
     */
    public final jVar DECOMPRESS(Object unPackedData) {
        jVar retVar = functions.deCompress(toVar(unPackedData));
        session.get_runtimeStats().addMethodCall("DECOMPRESS");
        return retVar;
    }

	/**
	 * Joins the string form of each item with the IM delimiter. For example, ("A","B") gives A,
	 * then IM, then B. An empty argument list gives "". A null item throws NullPointerException.
	 */
	public static final String asList(Object... obj) {
		StringBuilder sb = new StringBuilder();

		boolean first_ = true;
		for (Object item_ : obj) {
			if(!first_) {
				sb.append(ConstantsBasic.IM);
			}
			first_ = false;
			sb.append(item_.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Creates an instance of the named class with this runtime's session visible to its
	 * constructor. The session is set in the static ThreadLocal field "temporarySession" of cls
	 * for the duration of construction and cleared right after, so later constructions on the same
	 * thread do not see it. If the class cannot be loaded, this logs the error and returns null.
	 */
	protected Object InitL3ClassInstance(Class<?> cls,String className) throws Throwable {
		
		
		Object obj=null;
        Class<?> L3Class = TAFJSystem.getInstance().loadClass(className);
        if (L3Class != null) {
        	Field field=cls.getDeclaredField("temporarySession");
        	field.setAccessible(true);
        	// The field is static, so get(null) reads it without an instance. The field must be a
        	// ThreadLocal<jSession> or the cast fails at runtime.
        	ThreadLocal<jSession> threadLocal = (ThreadLocal<jSession>) field.get(null);
        	threadLocal.set(session);
            obj = L3Class.newInstance();
            threadLocal.set(null);
            // The session is also passed through setSession after construction. getDeclaredMethod
            // throws NoSuchMethodException instead of returning null when the method is absent, so
            // that case reaches the caller as a Throwable.
            Method method=cls.getDeclaredMethod("setSession", jSession.class);
		    if(method!=null){
		    	method.setAccessible(true);
		    	try{
		    		method.invoke(obj, session);
		    	}catch(IllegalArgumentException e){
		    		// ignore
		    	}
		    		
		    }

        } else {
            logger.error("Failed to initialise L3 class", new ClassNotFoundException(className));
        }
        
		return  obj;
	}

    public final jVar DYNTOJSON(Object data, Object metaData, Object options) {
        jVar retVar = functions.DYNTOJSON(toVar(data), toVar(metaData), toVar(options));
        session.get_runtimeStats().addMethodCall("DYNTOJSON");
        return retVar;
    }

    public final jVar JSONTODYN(Object json,Object metaData, Object options) {
        jVar retVar = functions.JSONTODYN(toVar(json), toVar(metaData), toVar(options));
        session.get_runtimeStats().addMethodCall("JSONTODYN");
        return retVar;
    }

    public final jVar TRANSQUERY() {
        // TRANSQUERY counts the call before invoking it, so failed calls are counted too.
        session.get_runtimeStats().addMethodCall("TRANSQUERY");
        return functions.TRANSQUERY();
    }
}
