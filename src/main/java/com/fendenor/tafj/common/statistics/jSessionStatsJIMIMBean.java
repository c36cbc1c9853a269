/*
 * Exposes jIMI tracing switches as paired boolean getters and setters for a management client such
 * as JMX, plus the current output file name.
 */
package com.fendenor.tafj.common.statistics;

/**
 * Getters and setters to remotely control the jIMI metrics,
 * e.g. from a JMX client.
 * 
 */
public interface jSessionStatsJIMIMBean {

    void setJimiOn(boolean jimiOn); 
    boolean isJimiOn();
    
    /**
     * Each is/set pair forms one read-write boolean attribute under standard MBean naming, for
     * example JimiTraceCall.
     */
    boolean isJimiTraceCall();
    void setJimiTraceCall(boolean jimiTraceCall);
    
    boolean isJimiTraceOpen();
    void setJimiTraceOpen(boolean jimiTraceOpen);
    
    boolean isJimiTracePerform();
    void setJimiTracePerform(boolean jimiTracePerform);
    
    boolean isJimiTraceTrans();
    void setJimiTraceTrans(boolean jimiTraceTrans);
    
    boolean isJimiTraceWrite();
    void setJimiTraceWrite(boolean jimiTraceWrite);
    
    boolean isJimiHoldIO();
    void setJimiHoldIO(boolean jimiHoldIO);
    
    boolean isJimiTraceRead();
    void setJimiTraceRead(boolean jimiTraceRead);
    
    boolean isJimiTraceLocks();
    void setJimiTraceLocks(boolean jimiTraceLocks);
    
    boolean isJimiTraceSelect();
    void setJimiTraceSelect(boolean jimiTraceSelect);
    
    /**
     * With no setter, this attribute is read-only to a management client.
     */
    String getCurrentOutputFile();
}
