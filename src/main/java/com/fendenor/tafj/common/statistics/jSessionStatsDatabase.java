package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;

/**
 * All metrics associated with a database from the DatabaseManager pool.
 * 
 */
public class jSessionStatsDatabase 
implements jSessionStatsDatabaseMBean {

    @SuppressWarnings("unused")
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    // the owner session
    private final jSession _session;
    
    /**
     * number of file open
     */
    private final TimeAverageCounter tacOpen = new TimeAverageCounter(60);
    
    /**
     * time average of the file open 
     */
    private final DeltaTimeAverageCounter tacOpenTime = new DeltaTimeAverageCounter(100);
    
    
    /**
     * number of read
     */
    private final TimeAverageCounter tacRead = new TimeAverageCounter(60);
    
    /**
     * time average for the read operation 
     */
    private final DeltaTimeAverageCounter tacReadTime = new DeltaTimeAverageCounter(100);

    
    /**
     * the number of cache reads
     */
    private final TimeAverageCounter tacCacheRead = new TimeAverageCounter(60);
    
    /**
     * time average for the cache read
     */
    private final DeltaTimeAverageCounter tacCacheReadTime = new DeltaTimeAverageCounter(100);

    
    /**
     * number of writes
     */
    private final TimeAverageCounter tacWrite = new TimeAverageCounter(60);
    
    /**
     * time average for the write
     */
    private final DeltaTimeAverageCounter tacWriteTime = new DeltaTimeAverageCounter(100);


    /**
     * number of deletes 
     */
    private final TimeAverageCounter tacDelete = new TimeAverageCounter(60);
    
    /**
     * time average for the delete
     */
    private final DeltaTimeAverageCounter tacDeleteTime = new DeltaTimeAverageCounter(100);
    

    /**
     * number of clear files
     */
    private final TimeAverageCounter tacClearFile = new TimeAverageCounter(60);

    
    /**
     * number of selects
     */
    private final TimeAverageCounter tacSelect = new TimeAverageCounter(60);
    
    
    /**
     * number of transaction starts
     */
    private final TimeAverageCounter tacTransStart = new TimeAverageCounter(60);

    
    /**
     * number of transaction ends
     */
    private final TimeAverageCounter tacTransEnd = new TimeAverageCounter(60);
    

    /**
     * number of transaction aborts
     */
    private final TimeAverageCounter tacTransAbort = new TimeAverageCounter(60);

    
    /**
     * public constructor to face the metrics associated in this class with the session object
     * @param session
     */
    public jSessionStatsDatabase(final jSession session) {
        // The session is kept only so the statistics can report its database name.
        _session = session;
    }

    /**
     * increment the number of opens
     */
    public void incOpen() {
        tacOpen.inc();
    }

    /**
     * number of open files / min
     * @return
     */
    public long getOpenCountMin() {
        // Rate over the recent window, as opposed to getOpenCount, which is the running total.
        return tacOpen.getCount();
    }
    
    /**
     * number of opened files (total)
     * @return
     */
    public long getOpenCount() {
        return tacOpen.getTotalCount();
    }
    
    /**
     * increment the open time average value
     * @param n
     */
    public void incOpenTimeAverage(long n) {
        // The value n is the duration of one open, added as a sample to the rolling average.
        tacOpenTime.inc(n);
    }
    
    /**
     * the time average for the open operation
     * @return
     */
    public long getOpenTimeAverage() {
        // Returns the rolling average of the samples given to incOpenTimeAverage.
        return tacOpenTime.getCount();
    }
    
    /**
     * increment the number of reads
     */
    public void incRead() {
        tacRead.inc();
    }

    /**
     * the number of read (on the disk / min)
     * @return
     */
    public long getReadCountMin() {
        // The Min getters return the count within the counter's window; the plain getters return
        // the total since creation.
        return tacRead.getCount();
    }

    /**
     * the number of read (on the disk / total count)
     * @return
     */
    public long getReadCount() {
        return tacRead.getTotalCount();
    }

    /**
     * increment the time average on the read operation
     * @param n
     */
    public void incReadTimeAverage(long n) {
        tacReadTime.inc(n);
    }
    
    /**
     * the time for the read operation on the disk
     * @return
     */
    public long getReadTimeAverage() {
        return tacReadTime.getCount();
    }


    /**
     * increment the number of cache reads
     */
    public void incCacheRead() {
        tacCacheRead.inc();
    }

    /**
     * the number of read (on the cache level / min)
     * @return
     */
    public long getCacheReadCountMin() {
        return tacCacheRead.getCount();
    }

    /**
     * the number of read (on cache level / total count)
     * @return
     */
    public long getCacheReadCount() {
        return tacCacheRead.getTotalCount();
    }
    
    /**
     * increment the time average on the cache read operation
     * @param n
     */
    public void incCacheReadTimeAverage(long n) {
        tacCacheReadTime.inc(n);
    }
    
    /**
     * the time for the read operation on the cache level
     * @return
     */
    public long getCacheReadTimeAverage() {
        return tacCacheReadTime.getCount();
    }

    /**
     * increment the number of writes
     */
    public void incWrite() {
        tacWrite.inc();
    }

    /**
     * returns the number of writes / min
     * @return
     */
    public long getWriteCountMin() {
        return tacWrite.getCount();
    }

    /**
     * the number of writes (total count)
     * @return
     */
    public long getWriteCount() {
        return tacWrite.getTotalCount();
    }

    /**
     * increment the time average on the write operation
     * @param n
     */
    public void incWriteTimeAverage(long n) {
        tacWriteTime.inc(n);
    }
    
    /**
     * the time for the write operation on the disk
     * @return
     */
    public long getWriteTimeAverage() {
        return tacWriteTime.getCount();
    }
    
    /**
     * increments the number of deletes
     */
    public void incDelete() {
        tacDelete.inc();
    }
    
    /**
     * the number of delete operations / min
     * @return
     */
    public long getDeleteCountMin() {
        return tacDelete.getCount();
    }
    
    /**
     * the number of delete operations (total count)
     * @return
     */
    public long getDeleteCount() {
        return tacDelete.getTotalCount();
    }
    
    /**
     * increment the time average on the delete operation
     * @param n
     */
    public void incDeleteTimeAverage(long n) {
        tacDeleteTime.inc(n);
    }
    
    /**
     * the time for the delete operation on the disk
     * @return
     */
    public long getDeleteTimeAverage() {
        return tacDeleteTime.getCount();
    }
    
    /**
     * increments the number of clear files
     */
    public void incClearFile() {
        tacClearFile.inc();        
    }
    
    /**
     * the number of clear files / min
     * @return
     */
    public long getClearFileCountMin() {
        return tacClearFile.getCount();
    }
    
    /**
     * the number of clear files (total count)
     * @return
     */
    public long getClearFileCount() {
        return tacClearFile.getTotalCount();        
    }

    
    /**
     * increments the number of select commands
     */
    public void incSelect() {
        tacSelect.inc();
    }

    
    /**
     * the number of select / min 
     * @return
     */
    public long getSelectCountMin() {
        return tacSelect.getCount();
    }
    
    /**
     * the number of selects (total count)
     * @return
     */
    public long getSelectCount() {
        return tacSelect.getTotalCount();
    }

    
    /**
     * counts number of transaction start / min
     */
    public void incTransStart() {
        tacTransStart.inc();
    }
    
    /**
     * the number of transaction start / min
     * @return
     */
    public long getTransStartCountMin() {
        return tacTransStart.getCount();
    }
    
    /**
     * the number of transaction start (total count)
     * @return
     */
    public long getTransStartCount() {
        return tacTransStart.getTotalCount();
    }
    
    
    /**
     * counts number of transaction end / min
     */
    public void incTransEnd() {
        tacTransEnd.inc();
    }
    
    /**
     * the number of transaction end / min
     * @return
     */
    public long getTransEndCountMin() {
        return tacTransEnd.getCount();
    }
    
    /**
     * the number of transaction ends (total count)
     * @return
     */
    public long getTransEndCount() {
        return tacTransEnd.getTotalCount();
    }
    
    
    /**
     * counts number of transaction abort / min
     */
    public void incTransAbort() {
        tacTransAbort.inc();
    }
    
    /**
     * the number of transaction aborts / min
     * @return
     */
    public long getTransAbortCountMin() {
        return tacTransAbort.getCount();
    }
    
    /**
     * the number of transaction aborts (total count)
     * @return
     */
    public long getTransAbortCount() {
        return tacTransAbort.getTotalCount();
    }

    /**
     * returns the database connection instance name.
     * @return the database connection instance name.
     */
    public String getDatabaseName() {
    	return _session.getDatabaseName();
    }
    
}
