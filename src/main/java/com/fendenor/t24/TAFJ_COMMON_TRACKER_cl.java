/*
 * Routine that sets or clears a named context entry on the performance event tracker and returns
 * null. INSTANCE ignores its session and hands out one shared instance, created when the holder
 * class is first used.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.runtime.jRunTime;

public class TAFJ_COMMON_TRACKER_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        
        return TafjCommonTrackerHolder.INSTANCE;
        
    }
    
    @Override
    public jVar invoke(Object... params) {
        
        // params[2] is the context key, params[4] its value; a null value clears the context
        if(params[2] != null) {
            
            if(params[4] != null) {
                // params[2] must be a String and params[4] a jVar, or the casts throw
                // ClassCastException.
                EventTrackerFactory.getEventTracker().setEventContext((String)params[2], ((jVar)params[4]).toString());
            }
            else {
                EventTrackerFactory.getEventTracker().clearEventContext((String)params[2]);
            }
            
        }
        
        return null;
        
    }
    
    static class TafjCommonTrackerHolder {
        private final static TAFJ_COMMON_TRACKER_cl INSTANCE = new TAFJ_COMMON_TRACKER_cl();
    }
}
