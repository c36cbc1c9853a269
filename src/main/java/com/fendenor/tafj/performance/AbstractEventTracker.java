/*
 * Base class for event trackers. It reads the tracking level, the excluded context keys and the
 * time precision from EventTrackerFactory. It also lazily parses two configuration properties into
 * static maps shared by every subclass instance: common blocks to track, with a callback routine,
 * and context filters. trackEvent hands an event to the subclass only when the tracking level
 * includes it and every filter passes against the current context, and it flushes on end events.
 */
package com.fendenor.tafj.performance;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractEventTracker implements EventTracker {
    
    //get the runtime logger
    private static final Logger logger = LoggerFactory.getLogger(TAFJDefaultLoggers.RUNTIME.name());
    
    /**
     * Maps a common block id to its tracked variable names or indexes; it is null until
     * getCommonToTrack first runs and is then reused for the life of the class.
     */
    private static HashMap<String, List<String>> commonToTrack = null;
    
    /**
     * Filters keyed by context key, built once by getContextFilters and shared by all instances.
     */
    private static HashMap<String, EventFilter> contextFilters = null;
    
    /**
     * Assigned only while it is still null, so it keeps the routine from the first parse.
     */
    private static String commonTrackerCallbackRoutine;
    
    private static String defaultCommonTrackerCallbackRoutine = "TAFJ.COMMON.TRACKER";
        
    public abstract void trackEventSpecific(EventType event);

    public abstract void flushEvent();
        
    public abstract EventTrackerContext getContext();
    
    protected TrackingLevel trackingLevel;
        
    protected TrackingPrecision precision;
    
    protected EventTrackerContext context;
    
    protected Set<String> contextFilter;
    
    /**
     * Must run before trackEvent or the context setters, because trackingLevel, contextFilter and
     * precision are read there without null checks; it also forces both static maps to be parsed.
     */
    protected void initTracker() {
        trackingLevel = EventTrackerFactory.getTrackingLevel();
        contextFilter = EventTrackerFactory.getContextFilter();
        precision = EventTrackerFactory.getPrecision();
        getCommonToTrack();
        getContextFilters();
        EventTrackerFactory.initMainEvents();
    }

    @Override
    public AbstractEventTracker trackEvent(EventType event) {
        // Filters are evaluated only when the level includes the event, and an end event is
        // flushed right after it is recorded, so flushEvent sees it.
        if(isTrackableEvent(event)) {
            trackEventSpecific(event);
            if(event.isEndEvent()) {
                flushEvent();
            }
        }
        
        return this;
    }

    @Override
    public EventTracker clearEventContext(String key) {
        if(getContext() != null) {
            getContext().remove(key);
        }
        return this;
    }

    @Override
    public EventTracker setEventContext(String key, String value) {
        // Keys listed in contextFilter are dropped without being stored, and nothing is stored
        // when the subclass has no context.
        if(getContext() != null && !contextFilter.contains(key)) {
            //overrides existing values
            getContext().put(key, value);
        }
        return this;
    }

    @Override
    public EventTracker setEventContextUUID(String key) {
        if(getContext() != null && !contextFilter.contains(key)) {
            //overrides existing values
            getContext().put(key, UUID.randomUUID().toString());
        }
        return this;
    }

    @Override
    public HashMap<String, List<String>> getCommonToTrack() {
        if(commonToTrack == null) {
            commonToTrack = new HashMap<String, List<String>>();
            String definedCommons = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_COMMON_TO_TRACK);
            if(definedCommons != null && !definedCommons.isEmpty()) {
                // Without a colon the whole value is the group list and the default routine is
                // used, e.g. 'CB1,VAR1,VAR2;CB2,3' yields CB1 -> [VAR1, VAR2] and CB2 -> [3].
                if(!definedCommons.contains(":")) {
                    definedCommons = defaultCommonTrackerCallbackRoutine+":"+definedCommons;
                }
                String[] commonsToTrack = definedCommons.split(":");
                if(commonTrackerCallbackRoutine == null ) {
                    commonTrackerCallbackRoutine = commonsToTrack[0].trim();
                }
                // Only the segment after the first colon, up to any second colon, is read; a
                // repeated block id appends to the same list instead of replacing it, and a group
                // with no comma is logged and skipped.
                for (String commonInfo : commonsToTrack[1].split(";")) {
                    String[] commonDetails = commonInfo.split(",");
                    if(commonDetails.length > 1) {
                        String commonBlockId = commonDetails[0].trim();
                        List<String> commonList = commonToTrack.get(commonBlockId);
                        if(commonList == null) {
                            commonList = new ArrayList<String>();
                            commonToTrack.put(commonBlockId, commonList);
                        }
                        for(int i = 1; i<commonDetails.length;i++) {
                            commonList.add(commonDetails[i].trim());
                        }
                    }
                    else {
                        logger.error("EventTracker wrong format for {} {} Should be '<CALLBACKROUTINE> : <COMMON_GROUP_1> [; <COMMON_GROUP_n> ]' where COMMON_GROUP form is '<COMMONBLOCK>,<COMMONVAR_or_IDX_1>'", new Object[]{TAFJPropertyDefinition.RUNTIME_COMMON_TO_TRACK.getKey(), definedCommons});
                    }
                }
            }
        }
        return commonToTrack;
    }

    @Override
    public String getCommonTrackerCallbackRoutine() {
        // Forces parsing so the routine gets set; it stays null when the property is unset or
        // empty.
        if(commonToTrack == null) {
            getCommonToTrack();
        }
        return commonTrackerCallbackRoutine;
    }

    @Override
    public HashMap<String, EventFilter> getContextFilters() {
        if(contextFilters == null) {
            contextFilters = new HashMap<String, EventFilter>();
            String definedFilters = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_FILTERS);
            if(definedFilters != null && !definedFilters.isEmpty()) {
                for (String filterClause : definedFilters.split(";")) {
                    String filterKey = null;
                    String filterValue = null;
                    EventFilter eventFilter = null;
                    // The operator found in the clause decides the split: 'USER==A,B' gives key
                    // USER, STRICT_EQUAL and values [A, B], while 'MODE!=null' gives key MODE,
                    // NOT_EQUAL and null values; key and values are not trimmed.
                    EventFilterType filterType = EventFilterType.getFilterTypeForFilterDef(filterClause);
                    if(filterType != null) {
                        int filterPatternStart = filterClause.indexOf(filterType.getFilterPattern());
                        filterKey = filterClause.substring(0, filterPatternStart);
                        filterValue = filterClause.substring(filterPatternStart + filterType.getFilterPattern().length());
                        String[] filterValues = filterValue.split(",");
                        if(filterValues.length == 1 && filterValues[0].equals("null") ) {
                            eventFilter = new EventFilter(filterType, filterKey, null);
                        }
                        else {
                            eventFilter = new EventFilter(filterType, filterKey, Arrays.asList(filterValues));
                        }
                        // A later clause with the same key replaces the earlier one.
                        contextFilters.put(filterKey, eventFilter); 
                    }
                    else {
                        logger.error("EventTracker wrong format for {} {} Should be '<filterKey>=<filterValue>[,<filterValue>'][;<filterKey>=<filterValue>[,<filterValue>']]", 
                                     new Object[]{TAFJPropertyDefinition.PERFORMANCE_TRACKING_FILTERS.getKey(), filterClause});
                    }
                }
            }
        }
        return contextFilters;
    }
    
    @Override
    public boolean isTrackableEvent(EventType event) {
        return (trackingLevel.containsEvent(event) && applyFilters());
    }
    
    @Override
    public boolean applyFilters() {
        // Filters are combined with AND and checking stops at the first failure; an empty filter
        // map lets every event through.
        for (EventFilter filter : getContextFilters().values()) {
            if(!filter.applyFilter()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Nanosecond readings come from System.nanoTime, which has an arbitrary origin, so they only
     * make sense as differences and cannot be mixed with millisecond readings.
     */
    public long getTime() {
        switch (precision) {
        case MILLIS:
            return System.currentTimeMillis();
        case NANO:
            return System.nanoTime();
        default:
            //default to millisecond precision
            return System.currentTimeMillis();
        }
    }
}
