package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.IntAndKey;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.StatefulWrapper;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.jVarImpl;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.performance.Counter;
import com.fendenor.tafj.performance.EventTrackerFactory;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base for jBASE internal functions; unsupported functions only log a warning and return
 * a new empty variable from jVarFactory.get().
 */
public abstract class jBaseInternalFunctions 
{
	private static Logger logger = LoggerFactory.getLogger("RUNTIME");
	private jSession session = null;
	
	/**
	 * Must be called before any method that uses the session, because session starts as null and
	 * those methods dereference it.
	 */
	public void init(jSession session)
	{
		this.session = session;
	}

	public void JBASEScanfileInit(Object arg1,Object arg2,Object arg3,Object arg4,Object arg5,Object arg6)
	{
		logger.warn("Function JBASEScanfileInit not supported!");
	}

	public void JBASEScanfileReadt(Object arg1)
	{
		logger.warn("Function JBASEScanfileReadt not supported!");
	}
	public void JBASEScanfileEnd(Object arg1)
	{
		logger.warn("Function JBASEScanfileEnd not supported!");
	}
	public jVar JBASECheckRemote(Object arg1)
	{
		logger.warn("Function JBASECheckRemote not supported!");
		return jVarFactory.get();
	}
	
	public jVar JBASECALLC(Object arg1,Object arg2)
	{
		logger.warn("Function JBASECALLC not supported!");
		return jVarFactory.get();
	}
	
	public jVar JBASECOREDUMP(Object arg1,Object arg2)
	{
		logger.warn("Function JBASECOREDUMP not supported!");
		return jVarFactory.get();
	}
	
	public jVar JBASEGetInode(Object arg1)
	{
		logger.warn("Function JBASEGetInode not supported!");
		return jVarFactory.get();
	}
	
	public jVar JBASEGetDevInode(Object arg1)
	{
		logger.warn("Function JBASEGetDevInode not supported!");
		return jVarFactory.get();
	}
	
	public jVar JBASEReturnLockInfo(Object arg1,Object arg2)
	{
		logger.warn("Function JBASEReturnLockInfo not supported!");
		return jVarFactory.get();
	}
	
	public jVar BuildFileList(Object arg1,Object arg2)
    {
      logger.warn("Function BuildFileList not supported!");
      return jVarFactory.get();
    }
	
	/**
	 * Returns the process identifier (PID) for the given port number.
	 * @param arg1 port number
	 * @return the PID
	 */
	public jVar JBASEGetPidFromPort(Object arg1)
	{
		jVar portNUM = toVarNoCache(arg1);
		// The port number is narrowed with toLong() while the reverse lookup below uses toInt(),
		// so the two conversions are not symmetric.
		return jVarFactory.get(session.getPIDfromPortNUM(portNUM.toLong()));
		
	}
	
	/**
	 * Returns the port number for the given process identifier (PID).
	 * @param arg1 PID
	 * @return the port number
	 */
	public jVar JBASEGetPortFromPid(Object arg1)
	{
		jVar pid=toVarNoCache(arg1);		
		return jVarFactory.get(session.getPortNUMfromPID(pid.toInt()));
	}
	
    public jVar JBASEThreadSendMessage(Object arg1,Object arg2)
    {
      logger.warn("Function JBASEThreadSendMessage not supported!");
      return jVarFactory.get();
    }

    public jVar JBASEUserProfile(Object arg1)
    {
      logger.warn("Function JBASEUserProfile not supported!");
      return jVarFactory.get();
    }
    
    public jVar JBASEThreadGetRootStatus(Object arg1,Object arg2)
    {
      logger.warn("Function JBASEThreadGetRootStatus not supported!");
      return jVarFactory.get();
    }
    
    public jVar JBASEThreadSetRootStatus(Object arg1,Object arg2)
    {
      logger.warn("Function JBASEThreadSetRootStatus not supported!");
      return jVarFactory.get();
    }
    
    public jVar JBASETHREADCreate(Object arg1,Object arg2,Object arg3, jVar arg4)
    { 
      logger.warn("Function JBASETHREADCreate not supported!");
      return jVarFactory.get();
    }
    
    public jVar JBASETHREADStatus(Object arg1)
    {
      logger.warn("Function JBASETHREADStatus not supported!");
      return jVarFactory.get();
    }
	
	/*
	 * Cache of SUBROUTINE.EXIST results, keyed by routine name.
	 */
	private static StatefulWrapper<ConcurrentHashMap<String,Boolean>> hmCachedSubroutineExist = null;
    /*
     * Checks whether the routine is available as a loadable class. If so, the
     * result variable is set to "Subroutine" (or 1), otherwise to 0.
     */
    public jVar JBASESubroutineExist(Object arg1, Object arg2) 
    { 
      // Stays null when the routine name is not cached or the lookup throws, which sends the call
      // on to the class loading path.
      Boolean blnResult=null;

      jVar rc= toVarNoCache(arg1);
      jVar result = toVarNoCache(arg2);
      try
    	{
    		// The cache is keyed by the routine name text exactly as passed, so "A.B" and "A_B"
    		// are separate entries even though both convert to the same class name.
    		blnResult = getHmCachedSubroutineExist().get(rc.toString());
    	}
      catch(Exception e)
      {
    	  // a failed lookup is treated as a cache miss
      }
      // A cached answer returns early without loading a class; a cached true sets the result to
      // "Subroutine" directly, without the 1L step taken on the uncached path.
      if(blnResult != null)
      {
        	if(blnResult.booleanValue() == true)
    		{
    			result.set("Subroutine");
    		}
    		else
    		{
    			result.set(0L);
    		}
        	return jVarFactory.getBoolean(blnResult);
      }
      boolean exists = false;
      if(rc!=null && result!=null)
      {
          String routine = rc.toString();
          // The ".cl" suffix is appended before convertName, so the conversion sees the full class
          // name; for example "MY.ROUTINE" becomes "MY.ROUTINE.cl" before it is converted.
          String classname = routine.concat(".cl");
          classname = jSystem.convertName(classname);
          String packageNameCalled = session.packageJava.concat("."); 
          // This one routine is looked up in a fixed package instead of the session's packageJava.
          if(routine.equals("EDICT_WRITE"))
          {
          	packageNameCalled = "com.fendenor.tafj.t24.";
          }
          if (TAFJSystem.getInstance().loadClass(packageNameCalled.concat(classname))!= null) 
          {
        	exists = true;
        	result.set(1L);
        	// The != compares string references, not contents, so this test does not reliably
        	// detect an empty string; only jVarImpl results are overwritten with "Subroutine".
        	if(result.toString()!="" && result instanceof jVarImpl)
        	{
        		result.set("Subroutine");
        	}
          }
          else
          {
        	  result.set(0L);
          }
      } else
      {
          result.set(0L);
      }
      
      // Only a negative result is cached when rc or result is null, and a routine added later
      // stays reported as missing until this static, process-wide map is cleared.
      try
      {
    	  getHmCachedSubroutineExist().put(rc.toString(), exists);
      }
      catch(Exception e)
      {
    	  // caching is best effort
      }
      return jVarFactory.getBoolean(exists);
  }

    public jVar JBASECanonicalInput(Object arg1)
    {
    	jVar code = jVarFactory.get(); 
		// Reads one line into code with no prompt or styles, conversion off and type 0; the return
		// code of INPUT is discarded.
		INPUT(code, null, null, false, null, null, 0);
    	return code;
    }
    public abstract jVar CALLJEE(Object arg1, Object arg2);
    
    public jVar JEEOpen(Object arg1, Object arg2)
    {
        logger.warn("Function JEEOpen not supported!");
        return jVarFactory.get();
    }

    
    public jVar JEEClose(Object arg1)
    {
        logger.warn("Function JEEClose not supported!");
    	return jVarFactory.get();
    }    

    public jVar JEEActivate(Object arg1, Object arg2, Object arg3)
    {
        logger.warn("Function JEEActivate not supported!");
    	return jVarFactory.get();
    } 

    public jVar JEEEjb(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7)
    {
        logger.warn("Function JEEEjb not supported!");
    	return jVarFactory.get();
    }
     
    public jVar JEEJms(Object arg1, Object arg2, Object arg3)
    {
        logger.warn("Function JEEJms not supported!");
    	return jVarFactory.get();
    }  
    /**
	 * CachePut(key, value, bucket) Inserts a key/value pair in a cache bucket,
	 * using the shared cache when shared caching is enabled.
	 * @param arg1 key
	 * @param arg2 value
	 * @param arg3 bucket
	 * @return the result of the cache operation
	 */
	public jVar CachePut(Object arg1, Object arg2, Object arg3)
	{
		session.get_runtimeStats().addMethodCall("CachePut");
		EventTrackerFactory.getEventTracker().countEvent(Counter.CACHE_PUT);
		jVar key = toVarNoCache(arg1);
		jVar value = toVarNoCache(arg2);
		jVar bucket = toVarNoCache(arg3);
		// The shared caching property is read again on every call, so changing it at run time
		// switches later calls between the session cache and the shared cache.
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CachePut(key, value, bucket);
		}
		else
		{
			return session.getFunctions().SharedCachePut(key, value, bucket);
		}
	}
	/**
	 * Stores the result of CacheGet(key, bucket) in the third argument.
	 * @param arg1 key
	 * @param arg2 bucket
	 * @param arg3 target variable
	 */
	public void TAFJ_CacheGet(Object arg1, Object arg2,Object arg3)
	{
		// Writes into the target through toVarNoCache, so a cached or constant target is cloned
		// and the caller's variable is not updated.
		toVarNoCache(arg3).set(CacheGet(arg1,arg2));
	}
	/**
	 * CacheGet(key, bucket) Gets the value associated with key from a cache bucket.
	 * @param arg1 key
	 * @param arg2 bucket
	 * @return the cached value
	 */
	public jVar CacheGet(Object arg1, Object arg2)
	{
		session.get_runtimeStats().addMethodCall("CacheGet");
		// Only CachePut and CacheGet increment an event tracker counter; the other cache functions
		// only record a method call.
		EventTrackerFactory.getEventTracker().countEvent(Counter.CACHE_GET);
		jVar key = toVarNoCache(arg1);
		jVar bucket = toVarNoCache(arg2);
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CacheGet(key, bucket);
		}
		else
		{
			return session.getFunctions().SharedCacheGet(key, bucket);
		}
	}
	/**
	 * CacheDelete(key, bucket) Removes the key from a cache bucket.
	 * @param arg1 key
	 * @param arg2 bucket
	 * @return the result of the cache operation
	 */
	public jVar CacheDelete(Object arg1,Object arg2)
	{
		session.get_runtimeStats().addMethodCall("CacheDelete");
		jVar key = toVarNoCache(arg1);
		jVar bucket = toVarNoCache(arg2);
		
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CacheDelete(key, bucket);
		}
		else
		{
			return session.getFunctions().SharedCacheDelete(key, bucket);
		}
	}
	/**
	 * CacheExists(key, bucket) Indicates whether the key exists in a cache bucket.
	 * @param arg1 key
	 * @param arg2 bucket
	 * @return the result of the cache operation
	 */
	public jVar CacheExists(Object arg1,Object arg2)
	{
		session.get_runtimeStats().addMethodCall("CacheExists");
		jVar key = toVarNoCache(arg1);
		jVar bucket = toVarNoCache(arg2);
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CacheExists(key, bucket);
		}
		else
		{
			return session.getFunctions().SharedCacheExists(key, bucket);
		}
	}
	/**
	 * CacheClear(bucket) Clears out a cache bucket.
	 * @param arg1 bucket
	 * @return the result of the cache operation
	 */
	public jVar CacheClear(Object arg1)
	{
		session.get_runtimeStats().addMethodCall("CacheClear");
		jVar bucket = toVarNoCache(arg1);
		
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CacheClear(bucket);
		}
		else
		{
			return session.getFunctions().SharedCacheClear(bucket);
		}
	}
	/**
	 * CacheClearAll() Clears out all cache buckets.
	 * 
	 * @return the result of the cache operation
	 */
	public jVar CacheClearAll()
	{
		session.get_runtimeStats().addMethodCall("CacheClearAll");
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CacheClearAll();
		}
		else
		{
			return session.getFunctions().SharedCacheClearAll();
		}
	}
	/**
	 * CacheKeyList(bucket, value) Obtains the list of keys in a cache bucket.
	 * @param arg1 bucket
	 * @param arg2 value
	 * @return the result of the cache operation
	 */
	public jVar CacheKeyList(Object arg1, Object arg2)
	{
		session.get_runtimeStats().addMethodCall("CacheKeyList");
		jVar bucket = toVarNoCache(arg1);
		jVar value = toVarNoCache(arg2);
		
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_SHARED_CACHING)) == false)
		{
			return session.getCache().CacheKeyList(bucket, value);
		}
		else
		{
			return session.getFunctions().SharedCacheKeyList(bucket, value);
		}
	}
	/**
	 * CacheStats(bucket, mode) Collects statistics on a cache bucket.
	 * @param arg1 bucket
	 * @param arg2 mode
	 * @return the statistics
	 */
	public jVar CacheStats(Object arg1, Object arg2)
	{
		session.get_runtimeStats().addMethodCall("CacheStats");
		jVar bucket = toVarNoCache(arg1);
		jVar mode = toVarNoCache(arg2);
		// Statistics, clear-stats, bucket-list and option calls always go to the session cache and
		// ignore the shared caching property.
		return session.getCache().CacheStats(bucket, mode.toInt());
	}
	/**
	 * CacheClearStats(bucket) Clears the statistics of a cache bucket.
	 * @param arg1 bucket
	 * @return the result of the cache operation
	 */
	public jVar CacheClearStats(Object arg1)
	{
		session.get_runtimeStats().addMethodCall("CacheClearStats");
		jVar bucket = toVarNoCache(arg1);
		return session.getCache().CacheClearStats(bucket);
	}
	/**
	 * CacheBucketList(bucket) Lists the cache buckets.
	 * @param arg1 bucket
	 * @return the bucket list
	 */
	public jVar CacheBucketList(Object arg1)
	{
		session.get_runtimeStats().addMethodCall("CacheBucketList");
		jVar bucket = toVarNoCache(arg1);
		return session.getCache().CacheBucketList(bucket);
	}

	public jVar CacheSetOption(Object arg1, Object arg2, Object arg3)
	{
		session.get_runtimeStats().addMethodCall("CacheSetOption");
		jVar bucket = toVarNoCache(arg1);
		jVar option = toVarNoCache(arg2);
		jVar value = toVarNoCache(arg3);
		return session.getCache().CacheSetOption(bucket, option, value);
	}
	
	public jVar CacheGetOption(Object arg1, Object arg2)
	{
		session.get_runtimeStats().addMethodCall("CacheGetOption");
		jVar bucket = toVarNoCache(arg1);
		jVar option = toVarNoCache(arg2);
		return session.getCache().CacheGetOption(bucket, option);
	}	

	public jVar LoggerDescribe(Object arg1, Object arg2)
	{
		// LoggerDescribe passes its arguments straight to CALLJEE; the result depends on the
		// subclass that implements it.
		return CALLJEE(toVarNoCache(arg1),toVarNoCache(arg2));
	}

	public jVar MONCurrentUnitOfWork()
	{
		logger.warn("Function MONCurrentUnitOfWork not supported!");
		return jVarFactory.get();
	}
	public jVar MONIsUnitOfWorkMonitored()
	{
		logger.warn("Function MONIsUnitOfWorkMonitored not supported!");
		return jVarFactory.get();
	}

	public jVar MONIsInsideUnitOfWork()
	{
		logger.warn("Function MONIsInsideUnitOfWork not supported!");
		return jVarFactory.get();
	}

	public jVar MONDump()
	{
		logger.warn("Function MONDump not supported!");
		return jVarFactory.get();
	}

	public jVar MONAddSingleUnitOfWork(Object arg1,Object arg2)
    {
      logger.warn("Function MONAddSingleUnitOfWork not supported!");
      return jVarFactory.get();
    }

	public jVar MONAddRepetitiveUnitOfWork(Object arg1,Object arg2)
    {
      logger.warn("Function MONAddRepetitiveUnitOfWork not supported!");
      return jVarFactory.get();
    }
	
    /**
     * Both JIMI action constants have the value 0, so the two actions cannot be told apart by
     * value.
     */
    public static final int JBASE_JIMI_ACTION_JIMION = 0;
    public static final int JBASE_JIMI_ACTION_JIMIOFF = 0;

	public abstract int INPUT(Object target, Object prompt, Object styles, boolean convert, Object option, Object subAssocGroupList, int type);

	
	/**
	 * TraceOn
	 * @param arg1 (unused)
	 * @param arg2 output file
	 * @param arg3 comma separated options (ALL/HOLDIO/TRANSACTION/DATABASE/BRANCH)
	 * @return 0
	 */
	public jVar JIMITraceOn(Object arg1, Object arg2, Object arg3)
	{
		toVarNoCache(arg1);
		jVar outFile = toVarNoCache(arg2);
		jVar traceOptions = toVarNoCache(arg3);
		
		String mode = outFile.toString();
		session.set_generateSessionLog(true);
		session.setJimiOutputFile(mode);
		session.setJimiOn(true);
		

		// Should we trace everything.
		boolean traceAll = false;

		// traceOptions was produced by toVarNoCache, which never returns null, so T_ALL is always
		// wrapped in commas; for example "HOLDIO,BRANCH" becomes ",HOLDIO,BRANCH,", which matches
		// whole tokens only.
		String T_ALL = "";
		if (traceOptions != null)
		{
			T_ALL = ","+traceOptions+",";
		}

		// Matching is case sensitive and has no trimming, so " ALL" or "all" does not select
		// everything.
		if (T_ALL.indexOf(",ALL,")>=0) 
		{
			traceAll = true;
		}
		else
		{//NOT ALL selected so we set all TraceOnly to false
			// Without ALL, every flag is cleared first so that only the options listed below end
			// up on and settings from an earlier call do not persist.
			session.setJimiHoldIO(false);
			session.setJimiTraceTrans(false);

			session.setJimiTraceOpen(false);
			session.setJimiTraceRead(false);
			session.setJimiTraceSelect(false);
			session.setJimiTraceLocks(false);
			session.setJimiTraceWrite(false);
			session.setJimiTracePerform(false);
			session.setJimiTraceCall(false);
		}

		if (traceAll || T_ALL.indexOf(",HOLDIO,")>=0)
		{
			session.setJimiHoldIO(true);
		}

		if (traceAll || T_ALL.indexOf(",TRANSACTION,")>=0)
		{
			session.setJimiTraceTrans(true);
		}

		// DATABASE turns on the open, select, read, write and lock traces together; they cannot be
		// chosen one by one here.
		if (traceAll || T_ALL.indexOf(",DATABASE,")>=0)
		{
			session.setJimiTraceOpen(true);
			session.setJimiTraceSelect(true);
			session.setJimiTraceRead(true);
			session.setJimiTraceWrite(true);
			session.setJimiTraceLocks(true);
		}

		if (traceAll || T_ALL.indexOf(",BRANCH,")>=0)
		{
			session.setJimiTracePerform(true);
			session.setJimiTraceCall(true);				
		}
		return jVarFactory.get(0);		
	}

	public jVar JIMITraceOff(Object arg1)
	{
		session.setJimiOutputFile(null);
		session.set_generateSessionLog(false);
		session.setJimiOn(false);
		return jVarFactory.get(0);
	}

	public jVar JIMIBeforeImage()
	{		
		logger.warn("Function JIMIBeforeImage not supported!");
		return jVarFactory.get();
	}

	public jVar JIMIAfterImage()
	{		
		logger.warn("Function JIMIAfterImage not supported!");
		return jVarFactory.get();
	}
	
	public int JBASE__utf8__setpage__IIS(Object arg1, Object arg2)
	{
		logger.warn("Function JBASE_utf8_setpage_IIS not supported!");
		return 0;
	}

	public int JBASE__utf8__convert__var__codepage__to__utf8__BBB(Object arg1, Object arg2)
	{
		logger.warn("Function JBASE_utf8_convert_var_codepage_to_utf8_BBB not supported!");
		return 0;
	}
	
	public jVar JBASE__utf8__convert__var__UTF8__To__UCS2__BBB(Object arg1)
	{
		jVar in = toVarNoCache(arg1);
		jVar out = jVarFactory.get();
		
		String strIn = null;
		try
		{
			// The characters are encoded as UTF-16BE bytes and each byte is mapped to one character
			// through ISO-8859-1, so the result does not depend on the JVM's default encoding.
			byte[] bytes = in.toString().getBytes("UTF-16BE");
			strIn = new String(bytes, "ISO-8859-1");
		}
		catch(UnsupportedEncodingException e)
		{
			return out;
		}
		out.set(strIn);
        return out;
	}
	
    public jVar GetProperty(Object arg1, Object arg2)
    {        
        jVar key    = toVarNoCache(arg1);
        jVar defaultValue   = toVarNoCache(arg2);
        return jVarFactory.get(TAFJSystem.getInstance().getProperty(key.toString(), defaultValue.toString()));

    }
    
    public jVar PutProperty(Object arg1, Object arg2, Object arg3)
    {        
    	jVar key    = toVarNoCache(arg1);
        jVar defaultValue   = toVarNoCache(arg2);
        jVar value   = toVarNoCache(arg3);
        TAFJSystem.getInstance().setProperty(key.toString(), value.toString());
        return jVarFactory.get(1);        
    }

    /*
     * Converts the argument to a jVar; cached (and for non jVarImpl values also
     * constant) variables are cloned so that they are not modified in place.
     */
    protected final jVar toVarNoCache(Object out)
	{   
    	// Never returns null: a null argument becomes a variable built from a null String.
    	jVar temp = null;
	    if (out == null)
	    {	    
	    	temp=jVarFactory.get((String) null);
	    }
	    else
	    if (out instanceof jVarImpl)
	  	{
	  		temp = (jVar)out; 
	  		// A jVarImpl is returned as the same object unless it comes from the cache, so writes
	  		// through it reach the caller's variable; constants are not cloned on this path.
	  		if(temp.isFromCache() == true)
	  			temp = (jVar) temp.clone();
	  	}
	  	else
	    if (out instanceof String)
	    {
	    	temp =jVarFactory.get((String) out);
	    }
	    else
	    if (out instanceof Integer)
	    {
	    	temp =jVarFactory.get((Integer) out);
	    }	    
	    else
	    if (out instanceof Double)
	    {
	    	temp =jVarFactory.get((Double) out);
	    }   
	    else	    
	    if (out instanceof Long)
	    {
	    	temp =jVarFactory.get((Long) out);
	    }      
	    else	    
	    if (out instanceof Character)
	    {
	  	  temp =jVarFactory.get((Character) out);
	    }  
	    else	    
	    if (out instanceof CharArray)
	    {
	  	  temp =jVarFactory.get((CharArray) out); 
	    }    
	    else
	    if (out instanceof PreciseDecimal)
	    {
	    	temp =jVarFactory.get((PreciseDecimal) out);
	    }
	    else
	    if (out instanceof IntAndKey)	   
	    {
	    	temp =jVarFactory.get(((IntAndKey) out).intValue());
	    }	    
	    else
	    {	    	
	    	// Any other type is cast to jVar and throws ClassCastException if it is not one; here
	    	// constants are cloned as well as cached values.
	    	temp = (jVar)out;
	    	if(temp.isFromCache() == true || temp.isConstant())
    			temp = (jVar) temp.clone();
	    }

	    return temp;
	}
  /**
   * Returns the map caching SUBROUTINE.EXIST results, creating it on first use.
   * @return the cache map
   */
  private ConcurrentHashMap<String, Boolean> getHmCachedSubroutineExist()
  {
	  // The null check and the assignment are not synchronized, so two threads can each create a
	  // wrapper and one wrapper's map can be lost.
	  if(hmCachedSubroutineExist == null)
		  hmCachedSubroutineExist = new StatefulWrapper(ConcurrentHashMap.class, false);
	  ConcurrentHashMap<String, Boolean> locObject = hmCachedSubroutineExist.getWrappedObject(false);
	  if(locObject == null)
	  {
		  // Each thread that sees null still creates a new map inside the lock, so results cached
		  // by another thread can be replaced with an empty map.
		  synchronized(hmCachedSubroutineExist)
		  {
			  locObject = new ConcurrentHashMap<String, Boolean>();
			  hmCachedSubroutineExist.setWrappedObject(locObject);
		  }
		  
	  }
	  return locObject;
  }
  
  
  public int getListOfHMCachedSubroutineExist()
  {
	  return getHmCachedSubroutineExist().size();
  }
}
