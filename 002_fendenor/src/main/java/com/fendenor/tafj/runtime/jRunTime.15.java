package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.JBCCatchableException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.metrics.MetricFacade;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;
import com.fendenor.tafj.runtime.functions.jFunctions;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class jRunTime extends jBaseInternalFunctions  implements Constants {


    /**
     * This is never set to true in this class. While it stays false, every SharedCache call below
     * returns a placeholder from the session VarCache instead of reaching the shared cache, and no
     * method call is recorded.
     */
    private static boolean USE_GLOBAL_CACHE = false;


	public jFunctions functions = null;

	public jSession session = null;

	final static Logger logger = LoggerFactory.getLogger("RUNTIME");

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

	// profiling times, in microseconds
	long totalTime = 0L;
	/**
	 * All values are microseconds, taken from System.nanoTime() divided by 1000. For example, a
	 * start of 5,000,000 ns and an end of 7,500,000 ns give totalTime = 2500. Only differences are
	 * meaningful, because nanoTime has an arbitrary origin.
	 */
	long tickTimeStart = 0L;
	long tickTimeEnd = 0L;
	long timeOutside = 0L;
	long profilingTime = 0L;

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
		String val = debugger.initiateDebugger(this);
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

	private int deepGosub = 0;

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

	private boolean inBreakMode = false;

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
