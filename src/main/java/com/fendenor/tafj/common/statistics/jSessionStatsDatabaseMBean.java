/*
 * Management view of jSessionStatsDatabase: each Min getter returns a TimeAverageCounter's
 * windowed count, each plain Count getter its total, and each TimeAverage getter a
 * DeltaTimeAverageCounter's value.
 */
package com.fendenor.tafj.common.statistics;

public interface jSessionStatsDatabaseMBean {

    /**
     * Comes from the owning session, not from a counter.
     */
    String getDatabaseName();
    long getOpenCountMin();
    long getOpenCount();
    long getOpenTimeAverage();
    long getReadCountMin();
    long getReadCount();
    long getReadTimeAverage();
    long getWriteCountMin();
    long getWriteCount();
    long getWriteTimeAverage();
    long getDeleteCountMin();
    long getDeleteCount();
    long getDeleteTimeAverage();
    long getClearFileCountMin();
    long getClearFileCount();
    long getSelectCountMin();
    long getSelectCount();
    long getTransStartCountMin();
    long getTransStartCount();
    long getTransEndCountMin();
    long getTransEndCount();
    long getTransAbortCountMin();
    long getTransAbortCount();

}
