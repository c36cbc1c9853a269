/*
 * Holds one parsed filter clause and checks it against the value that the tracker returned by
 * EventTrackerFactory currently holds under its key; null values stand for a configured 'null'.
 */
package com.fendenor.tafj.performance;

import java.util.List;

public class EventFilter {
    
    private final EventFilterType type;
    
    private final String key;
    
    private final List<String> values;

    public EventFilter(EventFilterType type, String key, List<String> values) {
        this.type = type;
        this.key = key;
        this.values = values;
    }
    
    public boolean applyFilter() {
        String currentValue = EventTrackerFactory.getEventTracker().getContext().get(key);
        switch (type) {
        // A missing key passes, and a present value must be one of the values, so with null values
        // any present value fails.
        case EQUAL_OR_MISSING:
            if(currentValue != null ) {
                if(values == null || !values.contains(currentValue)) {
                    return false;
                }
            }
            else {
                return true;
            }
            break;
        case STRICT_EQUAL:
            // With null values this passes only when the key is missing; otherwise the current
            // value must be listed, so a missing key fails.
            if((values == null && currentValue != null) || (values != null && !values.contains(currentValue))) {
                return false;
            }
            else {
                return true;
            }
        case NOT_EQUAL:
            // The inverse case: with null values a missing key fails, otherwise a listed value
            // fails.
            if((values == null && currentValue == null) || (values != null && values.contains(currentValue))) {
                return false;
            }
            else {
                return true;
            }

        default:
            break;
        }
        return true;
    }

    public EventFilterType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }
}
