package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * jSessionStatsJMS contains all the statistics associated with 
 * JMS communication (jBC JMS Engine).
 * 
 */
public class jSessionStatsJMS
implements jSessionStatsJMSMBean {
	
	@SuppressWarnings("unused")
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    /**
     * time average of the JMS SENDREPLY command
     */
    private final DeltaTimeAverageCounter tacJMSSendReplyTime = new DeltaTimeAverageCounter(100);
    
    /**
     * time average of the creation of a producer
     */
    private final DeltaTimeAverageCounter tacJMSCreateProducer = new DeltaTimeAverageCounter(100);
    
    
    /**
     * count the number of OFS messages per minute.
     */
    private final TimeAverageCounter tacOfsMessage = new TimeAverageCounter(60);
    
    /**
     * time average of the OFS messages
     */
    private final DeltaTimeAverageCounter tacOfsMessageTime = new DeltaTimeAverageCounter(100);
    
    
    /**
     * contains OFS transactions identified by function (e.g. AA.COB-V)
     */
    private final Hashtable<String, TimeAverageCounter> categorizeOfsMessage = new Hashtable<String, TimeAverageCounter>();

    /**
     * Associates the time average per transaction name.
     */
    private final Hashtable<String, DeltaTimeAverageCounter> categorizeOfsMessageTimeAverage = new Hashtable<String, DeltaTimeAverageCounter>();
    
    
    /**
     * increments the number of OFS messages and investigates also the categorized list. 
     * @param sType	Type of transaction (e.g. AA.COB.-V)
     */
    public void incOfsMessage(final String sType) {
        TimeAverageCounter counter = null;
        // The check and the put are separate calls, so two threads adding a new type at once may
        // each create a counter and one increment is lost.
        if (!categorizeOfsMessage.containsKey(sType)) {
        	counter = new TimeAverageCounter(60);
        } else {
        	counter = categorizeOfsMessage.get(sType);
        }
        counter.inc();
        categorizeOfsMessage.put(sType, counter);
		// The overall counter is incremented for every message, so it is the denominator for the
		// Percentage column.
		tacOfsMessage.inc();
    }
    
    /**
     * the number of OFS messages per minute.
     */
    public long getOfsMessageMin() {
        return tacOfsMessage.getCount();
    }

    /**
     * the number of OFS messages (total count).
     */
    public long getOfsMessageCount() {
        return tacOfsMessage.getTotalCount();
    }

	
    /**
     * increment the time average on the OFS message operation
     * @param sType	Type of transaction (e.g. AA.COB.-V)
     * @param n		time spent in this indirect command (retrieved after comparing the date stamps)
     */
    public void incOfsMessageTimeAverage(final String sType, final long n) {
        tacOfsMessageTime.inc(n);
        DeltaTimeAverageCounter counter = null;
        // The same check-then-put pattern is used as in incOfsMessage, without an atomic update.
        if (!categorizeOfsMessageTimeAverage.containsKey(sType)) {
        	// add an entry
        	counter = new DeltaTimeAverageCounter(100);
        } else {
        	// get the entry
        	counter = categorizeOfsMessageTimeAverage.get(sType);
        }
        counter.inc(n);
        categorizeOfsMessageTimeAverage.put(sType, counter);
        
    }
    
    /**
     * the time for the OFS operation - average.
     */
    public int getOfsMessageTimeAverage() {
        return tacOfsMessageTime.getCount();
    }


    /*
     * Performance mix section (run-time).
     */
    
    // static variables to speed up the process
    private static final String[] itemNames = new String[] { "TransactionType", "TotalCount", "Percentage", "CountPerMin", "TimeAverage" };
	/**
	 * The item names are also used as their descriptions.
	 */
	private static final String[] itemDescriptions = itemNames;
	/**
	 * TimeAverage is declared INTEGER to match the int that DeltaTimeAverageCounter.getCount
	 * returns; the other numbers are LONG.
	 */
	private static final OpenType<?>[] itemTypes = new OpenType[] { SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.INTEGER  };
	private static final String[] indexes = new String[] { "TransactionType" };
	private static final CompositeType ct;
	private static final TabularType tt;
     
    static {
        // The open types are fixed, so an OpenDataException here is treated as a programming
        // error.
        try {
            ct = new CompositeType("OnlineMix", "Performance OFS Online Mix",
                                   itemNames, itemDescriptions, itemTypes);
            tt = new TabularType("TransactionMix", "TransactionMix", ct,
                                 indexes);
        } catch (OpenDataException e) { throw new AssertionError(e); }
    }
    
    public TabularData getPerformanceMix() {
        TabularData data = new TabularDataSupport(tt);
        try {
        	Map<String, Object> mapItemValues = new HashMap<String, Object>();
        	// Hashtable locks on itself, so holding its monitor blocks incOfsMessage while the
        	// keys are enumerated.
        	synchronized(categorizeOfsMessage) {
        	    for (Enumeration<String> enumKeys = categorizeOfsMessage.keys(); enumKeys.hasMoreElements() ; ) {
        	    	String sType = enumKeys.nextElement();
        	    	TimeAverageCounter tc = null;
        	    	DeltaTimeAverageCounter td = null;
            		tc = categorizeOfsMessage.get(sType);
            		td = categorizeOfsMessageTimeAverage.get(sType);
            		if (tc != null) {
            	    	mapItemValues.put("TransactionType", sType);
            	    	long nTotalCount = tc.getTotalCount();
            	    	mapItemValues.put("TotalCount", tc.getTotalCount());
            	    	// Integer percentage, for example 37 of 200 messages gives 18.
            	    	mapItemValues.put("Percentage", nTotalCount * 100L / tacOfsMessage.getTotalCount());
            	    	mapItemValues.put("CountPerMin", tc.getCount());
            	    	// The time-average map is filled by a different call, so td can be null
            	    	// for a type that has counts but no timings.
            	    	mapItemValues.put("TimeAverage", td != null ? td.getCount() : 0);
            		}
            		// The map is reused for every row; each row overwrites all five keys before it
            		// is put.
            		data.put(new CompositeDataSupport(ct, mapItemValues));
        	    }
        	}

        } catch (Exception x) {
        	// Any failure stops the loop, and only the rows built so far are returned.
        	x.printStackTrace();
        }
        return data;
    }
    
    /**
     * increment the JMS SendReply operation time.
     * @param n time spent in this indirect command (retrieved after comparing the date stamps)
     */
    public void incJMSSendReplyTimeAverage(long n) {
		tacJMSSendReplyTime.inc(n);
		
	}
    
    /**
     * returns the JMS SendReply time average.
     */
    public int getJMSSendReplyTimeAverage() {
    	return  tacJMSSendReplyTime.getCount();
    }
    
    /**
     * increment the JMS Create Producer command time.
     * @param n time spent in this indirect command (retrieved after comparing the date stamps)
     */
    public void incJMSCreateProducerTimeAverage(long n) {
		tacJMSCreateProducer.inc(n);
		
	}
    
    /**
     * returns the JMS CreateProducer time average.
     */
    public int getJMSCreateProducerTimeAverage() {
    	return tacJMSCreateProducer.getCount();
    }
}
