/*
 * Counts the OpenSeq, ReadSeq and WriteSeq events of a session, each bumping its own
 * TimeAverageCounter through its inc method. jSessionStatsSeqMBean exposes only the getTotalCount
 * reading of each counter, never the getCount one.
 */
package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

public class jSessionStatsSeq implements jSessionStatsSeqMBean {

    final static Logger logger = LoggerFactory.getLogger("RUNTIME");

    /**
     * The fields are declared in a different order from the methods, but each counter is tied only
     * to its own inc and get pair.
     */
    private final TimeAverageCounter tacOpenSeq		= new TimeAverageCounter( 60 );
    private final TimeAverageCounter tacWriteSeq	= new TimeAverageCounter( 60 );
    private final TimeAverageCounter tacReadSeq		= new TimeAverageCounter( 60 );
    
    public jSessionStatsSeq() {}
    

    public void incOpenSeq() { 
    	tacOpenSeq.inc();
	}

	public long getOpenSeqCount() {
		return tacOpenSeq.getTotalCount();
	}

    public void incReadSeq() { 
    	tacReadSeq.inc();
	}

	public long getReadSeqCount() {
		return tacReadSeq.getTotalCount();
	}

    public void incWriteSeq() { 
    	tacWriteSeq.inc();
	}

	public long getWriteSeqCount() {
		return tacWriteSeq.getTotalCount();
	}

}
