/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One map of a grid, held in memory. */
public class ObjectMap {

    private final String name;
    private final Map<Object, Object> entries = new ConcurrentHashMap<>();
    private Object lastNextKey = null;

    ObjectMap(String name) {
        this.name = name;
    }

    public Object get(Object key) throws ObjectGridException {
        return entries.get(key);
    }

    public boolean containsKey(Object key) throws ObjectGridException {
        return entries.containsKey(key);
    }

    public void put(Object key, Object value) throws ObjectGridException {
        entries.put(key, value);
    }

    /** Adds the entry; a key that is already in the map makes the commit fail. */
    public void insert(Object key, Object value) throws ObjectGridException {
        if (entries.putIfAbsent(key, value) != null) {
            throw new TransactionException("Duplicate key " + key + " in map " + name);
        }
    }

    public Object remove(Object key) throws ObjectGridException {
        return entries.remove(key);
    }

    public void removeAll(Collection keyList) throws ObjectGridException {
        for (Object key : keyList) {
            entries.remove(key);
        }
    }

    public void clear() throws ObjectGridException {
        entries.clear();
    }

    /**
     * Returns the key following the one returned last, going round the map's keys in turn, so a
     * caller that has seen every key gets the first one again. Waits up to timeout milliseconds
     * for a key when the map is empty, then returns null.
     */
    public synchronized Object getNextKey(long timeout) throws ObjectGridException {
        long end = System.currentTimeMillis() + timeout;
        while (entries.isEmpty() && System.currentTimeMillis() < end) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ObjectGridException("Interrupted waiting for a key in map " + name, e);
            }
        }
        List<Object> keys = new ArrayList<>(entries.keySet());
        if (keys.isEmpty()) {
            return null;
        }
        lastNextKey = keys.get((keys.indexOf(lastNextKey) + 1) % keys.size());
        return lastNextKey;
    }
}
