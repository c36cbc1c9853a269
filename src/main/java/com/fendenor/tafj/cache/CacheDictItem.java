package com.fendenor.tafj.cache;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Write dictItem info to cache to ensure it is only going to cache once
 */
public class CacheDictItem {

    /** Cache of dictionary data */
    private Map<String, Hashtable<String, ?> > _DictItemCache  = new ConcurrentHashMap<>();

    /** Cache of dictionary data */
    private Map<String, Hashtable<String, ?> > _DictQueryCache = new ConcurrentHashMap<>();

    /**
     * Public and not final, so any code may reassign this key name at runtime.
     */
    public static String CACHEKEYNAME = "DICTITEMCACHE";

    /**
     * Looks up by dictItem whenever it is non-null and ignores dictQuery then; only a null
     * dictItem falls through to the query map. Returns null when nothing is stored, and a null
     * dictQuery with a null dictItem throws NullPointerException because ConcurrentHashMap rejects
     * null keys.
     */
    public Hashtable<String, ?> checkCache(String dictItem, String dictQuery) {
        //Check if we have it in the cache
        if (dictItem !=null) {
            // Item lookup takes precedence over query lookup.
            return _DictItemCache.get(dictItem);
        } else {
            // Reached only when dictItem is null.
            return _DictQueryCache.get(dictQuery);
        }
    }

    /**
     * Storage precedence is the reverse of lookup: a non-null dictQuery wins, so a call with both
     * keys stores under the query map, and a later checkCache with the same dictItem will miss.
     * Null values are never stored, since ConcurrentHashMap rejects them.
     */
    public void addCache(String dictItem, String dictQuery, Hashtable<String, ?> cacheValue) {
        //Add it to the query cache, otherwise to the item cache
        if (cacheValue != null && dictQuery != null) {
            // Overwrites any earlier value for the same query.
            _DictQueryCache.put(dictQuery, cacheValue);
        } else if (cacheValue != null && dictItem != null) {
            // Reached only when dictQuery is null and dictItem is non-null; overwrites any earlier
            // value.
            _DictItemCache.put(dictItem, cacheValue);
        }
    }

    /**
     * Empties both maps; the two clears are separate calls, so a concurrent reader may see one
     * cleared and the other not.
     */
    public void clearCache()
    {
        _DictItemCache.clear();
        _DictQueryCache.clear();
    }

    /**
     * Same key precedence as checkCache: a non-null dictItem decides, and both keys null throws
     * NullPointerException.
     */
    public boolean containsCache(String dictItem, String dictQuery) {
        //Check if we have it in the cache
        if (dictItem !=null) {
            return _DictItemCache.containsKey(dictItem);
        } else {
            return _DictQueryCache.containsKey(dictQuery);
        }
    }
}
