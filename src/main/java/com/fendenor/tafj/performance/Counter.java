/*
 * Names the operations whose occurrences a tracker context can count.
 */
package com.fendenor.tafj.performance;

public enum Counter {
    
    CACHE_GET,
    CACHE_PUT,
    JDBC_READ,
    JDBC_WRITE
}
