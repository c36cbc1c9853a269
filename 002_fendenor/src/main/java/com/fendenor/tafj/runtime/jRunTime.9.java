package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.exception.AbortRuntimeException;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.ExitRuntimeException;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.exception.SessionKilledException;
import com.fendenor.tafj.common.exception.SessionLogoffException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.metrics.TracerFacade;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;
import java.io.PrintStream;

/**
 * Runtime entry points for the BASIC functions and statements.
 * Each call converts its arguments to jVar, delegates to 'functions', 'statements'
 * or 'sysFunc' and records the call in the session runtime statistics.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants
{
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    public jFunctions functions = null;
    public jStatements statements = null;
    public jSession session = null;
    public jSysFunc  sysFunc = null;

	private String TIME = "TIME"; 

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
    

}
