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
	

}
