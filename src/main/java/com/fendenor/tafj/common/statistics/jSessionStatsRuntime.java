/*
 * Counts runtime events of a session: input, call, perform, sleep and stop each have a
 * TimeAverageCounter bumped by its own inc method. The getters in jSessionStatsRuntimeMBean read
 * these counters back; all five expose totals, and call and perform also offer a getCount reading.
 * Input time is kept apart, as caller-supplied deltas fed to a DeltaTimeAverageCounter.
 */
package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

public class jSessionStatsRuntime implements jSessionStatsRuntimeMBean {

    final static Logger logger = LoggerFactory.getLogger("RUNTIME");

    private final TimeAverageCounter    tacInput      = new TimeAverageCounter( 60 );
    private final DeltaTimeAverageCounter           tacInputTime   	=   new DeltaTimeAverageCounter( 100 );
    private final TimeAverageCounter    tacCall      	= new TimeAverageCounter( 60 );
    private final TimeAverageCounter    tacPerform      = new TimeAverageCounter( 60 );
    private final TimeAverageCounter    tacSleep        = new TimeAverageCounter( 60 );
    private final TimeAverageCounter    tacStop        	= new TimeAverageCounter( 60 );
    
    public jSessionStatsRuntime() {}
    

    public void incInput() { 
    	tacInput.inc();
	}

	public long getInputCount() {
		return tacInput.getTotalCount();
	}
	
    /**
     * The caller measures the delta and this method only forwards it; unlike the other counters,
     * tacInputTime is built with 100 rather than 60.
     */
    public void incInputTimeAverage(long delta) {  
    	tacInputTime.inc(delta); 
    }

    public void incCall() { 
    	tacCall.inc();
	}

	public long getCallCountMin() { 
		return tacCall.getCount();
	}

	public long getCallCount() {
		return tacCall.getTotalCount();
	}

    public void incPerform() { 
    	tacPerform.inc();
	}

	public long getPerformCountMin() { 
		return tacPerform.getCount();
	}

	public long getPerformCount() {
		return tacPerform.getTotalCount();
	}

    public void incSleep() { 
    	tacSleep.inc();
	}

	public long getSleepCount() {
		return tacSleep.getTotalCount();
	}

    public void incStop() { 
    	tacStop.inc();
	}

	public long getStopCount() {
		return tacStop.getTotalCount();
	}
	
}
