/*
 * Wraps a cached value together with access data. The creation time is set in the constructor, and
 * updateAccess bumps the access count and the last-request time. compareTo orders wrappers by
 * last-request time, so a sort puts the least recently requested first. Entries never requested
 * keep time 0 and sort earliest. The unique id is a tag that callers set separately.
 */
package com.fendenor.tafj.cache.impl;

public class WrappedObject implements Comparable<WrappedObject> {
    private long creationTime = 0;

    private long lastRequestedTime = 0;

    private int accessCount = 0;

    private Object object = null;

    private String uniqueId = null;

    public WrappedObject(Object object) {
        this.object = object;
        this.creationTime = System.currentTimeMillis();
    }

    public Object getObject() {
        return this.object;
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    /**
     * Update the metadata when this entry is requested
     */
    public void updateAccess() {
        ++accessCount;
        lastRequestedTime = System.currentTimeMillis();
    }

    public long getLastRequestedTime() {
        return this.lastRequestedTime;
    }

    public int getAccessCount() {
        return this.accessCount;
    }

    public int compareTo(WrappedObject wo) {
        long lrt = wo.getLastRequestedTime();
        if (this.lastRequestedTime < lrt)
            return -1;
        if (this.lastRequestedTime == lrt)
            return 0;

        // this.lastRequestedTime > lrt
        return 1;
    }

    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }
}
