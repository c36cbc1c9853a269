/*
 * Holds jRunTime instances by key so they can be reused. get removes the entry, so each stored
 * runtime is handed out once and must be put back with put. put stamps the runtime's last
 * invocation time. At most once every 120 seconds of put calls, put first evicts entries whose
 * last invocation is more than 90 seconds old; the first sweep cannot run until 120 seconds after
 * construction.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class jRuntimeCache
{
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");

    private HashMap<String, jRunTime> _cache     = new HashMap<String, jRunTime>(200);
    private long lLastCheck=System.currentTimeMillis();
    /**
     * 
     * @param key - key of the runtime to be stored
     * @param runtime - The run time
     */
    public void put(String key, jRunTime runtime)
    {
        long lCurrentTime = System.currentTimeMillis();
        if(lLastCheck+120000 < lCurrentTime)
        {
            long lExpiryTime = lCurrentTime-90000;
            // Keys are copied to a separate list first, so entries can be removed without changing
            // the map while its keySet is being iterated.
            Vector<String> toClean = new Vector<String>();

            final Set<String> keys = _cache.keySet();
            for(String k:keys)
                toClean.add(k);

            for(String k:toClean)
            {
                if(_cache.get(k).getLastInvocationTime() < lExpiryTime)
                    _cache.remove(k);
            }
            
            lLastCheck=lCurrentTime;
        }

        _cache.put(key,runtime);
        runtime.setLastInvocationTime(System.currentTimeMillis());
    }

    public jRunTime get(String key)
    {
        // Removes as well as returns the runtime; an absent key gives null.
        return _cache.remove(key);
    }
    
    public void clear()
    {
        _cache.clear();
    }
}
