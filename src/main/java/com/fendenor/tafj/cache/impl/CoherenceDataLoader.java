package com.fendenor.tafj.cache.impl;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.net.cache.CacheStore;
import com.tangosol.util.Base;
import com.fendenor.tafj.cache.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sample Data Loader class for Coherence cache. Serves entries from a fixed in-memory map.
 * Used as a cache store so that data can be loaded in a transparent manner i.e as part of the cache get operation.
 *
 */
public class CoherenceDataLoader  extends Base implements Log, CacheStore{

	/**
	 * Fixed key/value pairs filled once by init(); load() serves reads from this map only.
	 */
	private HashMap<String, String> hashMap = new HashMap<String, String>();

	private String cacheName = null;

	/**
	 * Constructor
	 * @param cacheName
	 */
	public CoherenceDataLoader(String cacheName) {
		this.cacheName = cacheName;
		// Runs after cacheName is set so the debug message in init() can report it.
		this.init();
	}

    /**
     * Main method used to load the data into the cache
     */
    public static void main(String[] args) {
    	// The member set and local member are read from the cluster this JVM joins; the counts are
    	// only printed and passed on.
    	Set ms = CacheFactory.getCluster().getMemberSet();
    	Member member = CacheFactory.getCluster().getLocalMember();

    	System.out.println("Total Cache Servers: " + ms.size());
    	System.out.println("This Cache Server's ID: " + member.getId());

    	// The cache name comes from the first program argument, so running without one throws
    	// ArrayIndexOutOfBoundsException.
    	NamedCache cache = CacheFactory.getCache(args[0]);

    	loadFromDatabase(cache, member.getId(), ms.size());
    }

	/**
	 * Load the data into the cache.
	 * @param cache
	 * @param memberId
	 * @param clusterSize
	 */
    private static void loadFromDatabase(NamedCache cache, int memberId, int clusterSize) {//NOSONAR
        // Puts the seeded entries into the cache; memberId and clusterSize are accepted but not used.
        cache.putAll(new CoherenceDataLoader(cache.getCacheName()).hashMap);
    }

    /**
     * Initialization code - create data set - a map from String to String.
     */
	private void init() {
		if (logger.isDebugEnabled()){logger.debug("CoherenceDataLoader initializing cacheName: " + cacheName);}
		hashMap.put("A", "a");
		hashMap.put("B", "b");
		hashMap.put("C", "c");
		hashMap.put("D", "d");
		hashMap.put("E", "f");
		hashMap.put("F", "g");
	}

	/* (non-Javadoc)
	 * @see com.tangosol.net.cache.CacheStore#load(java.lang.Object)
	 */
	@Override
	public Object load(Object key) {
		// Returns null for any key not in the six seeded entries, which the cache treats as no
		// value found.
		return hashMap.get(key);
	}

	/* (non-Javadoc)
	 * @see com.tangosol.net.cache.CacheStore#loadAll(java.util.Collection)
	 */
	@Override
	public Map loadAll(Collection keys) {
		// Bulk loads return null rather than a map, so callers get no entries from this path.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.tangosol.net.cache.CacheStore#erase(java.lang.Object)
	 */
	@Override
	public void erase(Object key) {

	}

	/* (non-Javadoc)
	 * @see com.tangosol.net.cache.CacheStore#eraseAll(java.util.Collection)
	 */
	@Override
	public void eraseAll(Collection keys) {

	}

	/* (non-Javadoc)
	 * @see com.tangosol.net.cache.CacheStore#store(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void store(Object key, Object value) {

	}

	/* (non-Javadoc)
	 * @see com.tangosol.net.cache.CacheStore#storeAll(java.util.Map)
	 */
	@Override
	public void storeAll(Map entries) {

	}
}
