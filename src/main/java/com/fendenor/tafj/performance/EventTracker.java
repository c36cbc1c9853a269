/*
 * Operations of an event tracker: setting and clearing named context values, recording and
 * counting events, flushing, and exposing the parsed common-block and filter configuration; the
 * mutators return the tracker so calls can be chained.
 */
package com.fendenor.tafj.performance;

import java.util.HashMap;
import java.util.List;

public interface EventTracker {

    public EventTracker clearEventContext(String key);

    public EventTracker setEventContext(String key, String value);

    public EventTracker setEventContextUUID(String key);

    public EventTracker trackEvent(EventType event);

    public EventTracker countEvent(Counter counter);

    public void flushEvent();
    
    public boolean isTrackableEvent(EventType event);
    
    public HashMap<String, List<String>> getCommonToTrack();
    
    public HashMap<String, EventFilter> getContextFilters();
    
    public String getCommonTrackerCallbackRoutine();
    
    public boolean applyFilters();

    public EventTrackerContext getContext();
    
}
