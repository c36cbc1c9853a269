package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.util.HashMap;

/**
 * 
 * This class counts how often basic functions are called.
 * 
 */
public class jRunTimeStats {
	
    /**
     * Logger for this class
     */
	static final Logger logger = LoggerFactory.getLogger("BASIC");
	
	/**
	 * The map is static but is replaced by each instance created with statistics enabled, so every
	 * instance shares the most recently created map.
	 */
	private static HashMap<String, Integer> hm;
	private boolean bFunctionStatsEnabled = false;
	
	/**
	 * Initializes an instance of the class jRunTimeStats.
	 * 
	 * Statistics are only gathered if the
	 * property 'temn.tafj.runtime.enable.function.statistics'
	 * is set to true.
	 */
	public jRunTimeStats()
	{
		bFunctionStatsEnabled = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.function.statistics",false);
		if(bFunctionStatsEnabled == true)
		{
			hm = new HashMap<String,Integer>();
		}
	}
	
	/**
	 * Adds one to the method's count associated with the methodName parameter.
	 * 
	 * @param methodName the name of the method
	 */
	public void addMethodCall(String methodName)
	{
		if(bFunctionStatsEnabled == true)
		{
			// HashMap has no synchronization, so concurrent calls can lose counts.
			Integer i = hm.get(methodName);
			Integer j = null;			
			if (i==null)
				j = 1; 			
			else
				j = (i + 1);			
			hm.put(methodName, j);
		}
	}
	
	/**
	 * Prints out the statistics that have been calculated into a string
	 * and added to the log.
	 */
	public void showStats()
	{
		if(bFunctionStatsEnabled == true)
		{
			StringBuffer sb = new StringBuffer();
			int i=0;
			for (String key : hm.keySet())
			{		
				++i;
				// No ";" is added after the last entry, for example "CacheGet=3;CachePut=1"; the
				// order follows HashMap iteration and is not fixed.
				if (i<hm.size())
					sb.append(key+"="+hm.get(key)).append(";");
				else
					sb.append(key+"="+hm.get(key));
			}
			logger.info(sb.toString());
		}
	}
	
	/**
	 * Resets the map that hold the names of the methods and the number of time the
	 * methods have been called.
	 */
	public void reset()
	{
		if(bFunctionStatsEnabled == true)
		{
			hm.clear();
		}
	}
}
