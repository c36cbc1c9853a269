/*
 * Key-value store for the current event context, plus a count for each Counter.
 */
package com.fendenor.tafj.performance;

public interface EventTrackerContext {
    
    public void put(String key, String value);
    
    public String get(String key);
    
    public void remove(String key);
    
    public int getCount(Counter counter);

}
