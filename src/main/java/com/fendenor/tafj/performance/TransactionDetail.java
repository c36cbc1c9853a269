/*
 * Accumulates everything tracked for one transaction: context key/value pairs, the times at which
 * each event occurred and hit counts per Counter. toString renders all of it as one line. The maps
 * are plain HashMaps with no locking, so one instance is meant for one thread, as
 * TransactionDetailTracker ensures by keeping it in a ThreadLocal.
 */
package com.fendenor.tafj.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds all information tracked for the entire duration of the T24 transaction.
 * This is used by {@link TransactionDetailTracker} implementation
 */
public class TransactionDetail implements EventTrackerContext {
    /**
     * Created eagerly, so the CONTEXT section is always rendered, as "CONTEXT[]" when empty.
     */
    private HashMap<String, String> context = new HashMap<>();
    /**
     * Created only on the first addEventOccurence; while null, toString omits the event sections.
     */
    private Map<EventType, List<Long>> eventOccurences;
    /**
     * Created only on the first hitCounter; while null, toString omits the COUNTERS section and
     * getCount returns 0.
     */
    private Map<Counter, AtomicInteger> counters;
    private final static String CONTEXT = "CONTEXT";
    private final static String COUNTERS = "COUNTERS";

    @Override
    public void put(String key, String value) {
        context.put(key, value);
    }

    @Override
    public String get(String key) {
        return context.get(key);
    }

    @Override
    public void remove(String key) {
    }

    /**
     * register the occurence time for an event
     *
     * @param event event timed
     * @param time  event occurence time
     */
    public void addEventOccurence(EventType event, long time) {
        if (eventOccurences == null) {
            eventOccurences = new HashMap<>();
        }
        // Repeated occurrences are appended in call order; MDB_START at 10 and then at 25 gives
        // the list [10, 25].
        List<Long> occurences = eventOccurences.get(event);
        if (occurences == null) {
            occurences = new ArrayList<>();
            eventOccurences.put(event, occurences);
        }
        occurences.add(time);
    }

    /**
     * increase the counter (or create one if missing) for counting hits for
     * Counter
     */
    public void hitCounter(Counter counter) {
        if (counters == null) {
            counters = new HashMap<>();
        }
        AtomicInteger hits = counters.get(counter);
        if (hits == null) {
            hits = new AtomicInteger();
            counters.put(counter, hits);
        }
        // The AtomicInteger serves as a mutable holder, so the map entry is updated in place
        // without another put.
        hits.incrementAndGet();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Sections follow one another with no separator, for example
        // "CONTEXT[k=v]COUNTERS[NAME=2]MDB_START[10,25]", and entries within each section follow
        // HashMap iteration order, not insertion order.
        buffer.append(CONTEXT);
        buffer.append("[");
        boolean firstContextEntry = true;
        for (Map.Entry<String, String> contextEntry : context.entrySet()) {
            if (!firstContextEntry) {
                buffer.append(",");
            }
            buffer.append(contextEntry.getKey());
            buffer.append(LoggerEventTracker.eventOccurenceSeparator);
            buffer.append(contextEntry.getValue());
            firstContextEntry = false;
        }
        buffer.append("]");
        if (counters != null) {
            buffer.append(COUNTERS);
            buffer.append("[");
            boolean firstCounter = true;
            for (Map.Entry<Counter, AtomicInteger> counterEntry : counters.entrySet()) {
                if (!firstCounter) {
                    buffer.append(",");
                }
                buffer.append(counterEntry.getKey().name());
                buffer.append(LoggerEventTracker.eventOccurenceSeparator);
                buffer.append(counterEntry.getValue().get());
                firstCounter = false;
            }
            buffer.append("]");
        }
        if (eventOccurences != null) {
            // Each event becomes its own "NAME[t1,t2]" block, appended directly after the previous
            // one.
            for (Map.Entry<EventType, List<Long>> eventEntry : eventOccurences.entrySet()) {
                buffer.append(eventEntry.getKey().name());
                buffer.append("[");
                boolean firstOccurence = true;
                for (Long timeOccurence : eventEntry.getValue()) {
                    if (!firstOccurence) {
                        buffer.append(",");
                    }
                    buffer.append(timeOccurence);
                    firstOccurence = false;
                }
                buffer.append("]");
            }
        }
        return buffer.toString();
    }

    @Override
    public int getCount(Counter counter) {
        // Gives 0 both when no counter has been hit yet and when this particular counter was never
        // hit.
        if (counters != null) {
            AtomicInteger value = counters.get(counter);
            if (value != null) {
                return value.get();
            }
        }
        return 0;
    }

}
