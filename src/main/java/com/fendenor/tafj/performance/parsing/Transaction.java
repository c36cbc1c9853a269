/*
 * Holds the data parsed for one transaction: the raw times of each event type, context values,
 * counters, and the event start and end timestamps. Event times are stored in a compact shape that
 * TransactionMetric.computeMetric reads back. The group is derived lazily from the context values,
 * using a key set in configuration.
 */
package com.fendenor.tafj.performance.parsing;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.performance.Counter;
import com.fendenor.tafj.performance.EventType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transaction related data
 */
public class Transaction {

    private final String transactionId;
    private String transactionGroup;
    private Map<String, String> contextValues;
    private Map<Counter, Integer> counters;

    /**
     * Each value is a single Long while the event has occurred once, and becomes a List of Long
     * from the second occurrence on, so readers must handle both shapes.
     */
    private Map<EventType, Object> eventOccurences = new HashMap<>();

    private LocalDateTime eventStartTimestamp;
    private LocalDateTime eventEndTimestamp;

    public Transaction(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Calls with 10, then 20, then 30 leave 10, then [10, 20], then [10, 20, 30]; times are kept
     * in call order.
     */
    public void addEventOccurence(EventType eventType, Long startTime) {
        Object startTimes = eventOccurences.get(eventType);
        if (startTimes == null) {
            eventOccurences.put(eventType, startTime);
        } else if (startTimes instanceof Long) {
            List<Long> startTimesList = new ArrayList<>();
            startTimesList.add((Long) startTimes);
            startTimesList.add(startTime);
            eventOccurences.put(eventType, startTimesList);
        } else {
            ((List<Long>) startTimes).add(startTime);
        }
    }

    public LocalDateTime getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    public void setEventStartTimestamp(LocalDateTime eventStartTimestamp) {
        this.eventStartTimestamp = eventStartTimestamp;
    }

    public LocalDateTime getEventEndTimestamp() {
        return eventEndTimestamp;
    }

    public void setEventEndTimestamp(LocalDateTime eventEndTimestamp) {
        this.eventEndTimestamp = eventEndTimestamp;
    }

    public Map<EventType, Object> getEventOccurences() {
        return eventOccurences;
    }

    public Object getEventOccurences(EventType eventType) {
        return eventOccurences.get(eventType);
    }

    /**
     * The first call keeps the given map itself, so later calls add their entries into that
     * caller's map, and a key supplied again overwrites its earlier value.
     */
    public void setContextValues(Map<String, String> transactionInfo) {
        if (contextValues == null) {
            this.contextValues = transactionInfo;
        } else {
            contextValues.putAll(transactionInfo);
        }
    }

    /**
     * The configured property names the context key that holds the group, and the result is cached
     * once it is non-null. Without context values the group becomes N/A for good, even if context
     * arrives later. A missing key returns null, and the lookup is repeated on the next call.
     */
    public String getTransactionGroup() {
        if (transactionGroup == null) {
            if (contextValues != null) {
                transactionGroup = contextValues.get(TAFJSystem.getInstance().getProperty(
                        TAFJPropertyDefinition.PERFORMANCE_PARSING_TRANSACTION_GROUP));
            } else {
                transactionGroup = "N/A";
            }
        }
        return transactionGroup;
    }

    public String getContextValue(String valueName) {
        if (contextValues != null) {
            return contextValues.get(valueName);
        }
        return null;
    }

    public void setCounters(Map<Counter, Integer> counters) {
        this.counters = counters;
    }

    public Map<Counter, Integer> getCounters() {
        return counters;
    }

}
