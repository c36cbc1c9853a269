/*
 * Holds cached values in memory, each wrapped in a WrappedObject inside a ConcurrentHashMap, and
 * keeps a running estimate of their size in bytes. Entries are evicted in two ways: by age, once
 * the expiry period has passed, or by eviction policy when the estimate goes over the memory
 * threshold. An optional ITAFJLocalCacheStore is built by reflection from a class name. If it
 * exists, misses on get can load from it, and put and remove can write through to it. With a
 * store, a per-thread Transaction holds reads, writes and deletes until transactionEnd applies
 * them to the store, commits, and then applies them to the map. Purges run either when
 * purgeFromThread is called (when a purge thread is supplied) or inline from get and put (when it
 * is not).
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheErrors;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheMetrics;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.CacheParameters.EVICTIONPOLICY;
import com.fendenor.tafj.cache.ITAFJLocalCacheStore;
import com.fendenor.tafj.cache.QUERYTYPE;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.Cache;
import javax.cache.expiry.Duration;
import javax.cache.processor.EntryProcessor;

/**
 * 
 * Local JVM cache that caches data in memory local to the JVM. 
 * 
 * This class implements an in-memory cache and optional 
 * CacheWriter interface to a datasource. 
 * 
 * Note: This can only be used where the cache is local to the JVM/AppServer.
 * 
 *
 */
@SuppressWarnings("rawtypes")
public class TAFJLocalCache extends BaseCache {

	/**
	 * Set to true only by close, and only when a purge thread is attached outside app server mode.
	 */
	private boolean isClosed = false;

	/**
	 * Guards against starting a second purge. Callers set it before calling purge, and purge
	 * clears it in its finally block.
	 */
	private boolean purging = false;

	/**
	 * Time in milliseconds between age purges, and also the age past which an entry is dropped.
	 * The default is 240*60*1000 = 14,400,000 ms.
	 */
	private long PURGE_FREQUENCY = 240 * 60 * 1000; // 4 hours

	/**
	 * Purge type codes passed to purge: 1 selects the age purge and 2 selects the memory purge.
	 */
	private int PURGE_TYPE_FREQUENCY = 1;
	private int PURGE_TYPE_MEMORY = 2;
	// overhead of wrapped objects
	private static final int SIZEOFWRAPPEDOBJECT = 24;

	/**
	 * lastPurgeTime is reset only at construction and after an age purge, and it decides when the
	 * next age purge is due. lastTimePurgeCalled changes after every purge and is only logged.
	 */
	private long lastPurgeTime = 0;
	private long lastTimePurgeCalled = 0;

	/**
	 * Estimate built from calculateMemory. Put adds to it, replacement, remove and purge subtract
	 * from it, and clear and removeAll set it to zero.
	 */
	private long currentMemory = 0;
	/**
	 * Keeps this default of 10,240,000 bytes only when the configured threshold string fails to
	 * parse.
	 */
	private long memoryThresholdinBytes = 10 * 1024 * 1000; // 10 Megs

	/**
	 * Replaced from params in the constructor. A memory purge removes this fraction of the entry
	 * count.
	 */
	private double PURGE_PERCENTAGE = .20; // purge 20% of elements
											// when limit hit
	private long putCount = 0;
	private long getCount = 0;
	private long purgeCount = 0;

	/**
	 * Committed entries that all threads can see. Transactional reads and writes reach it only at
	 * transactionEnd.
	 */
	ConcurrentHashMap<Object, WrappedObject> localMap = new ConcurrentHashMap<>();

	/**
	 * When null, get and put do their own purging on the calling thread.
	 */
	private PurgeThread thread = null;
	private boolean appServerMode = false;

	/**
	 * Stays null when no class is configured or when building or initializing the store throws.
	 * The cache then works in memory only.
	 */
	private ITAFJLocalCacheStore cacheStore = null;

	// Transaction support if cachestore is used
	protected final ThreadLocal<Transaction> TRANSACTIONS = new ThreadLocal<>();

	/**
	 * Keeps a clone of params, and the read-through and write-through checks later read that
	 * clone.
	 */
	public TAFJLocalCache(CacheParameters params, PurgeThread thread) {
		appServerMode = params.getAppServerMode();
		this.thread = thread;
		cacheName = params.getCacheName();
		this.params = params.clone();

		// Instantiate Cache Store
		String cacheStoreClass = params.getCacheStore();
		// The class needs a public no-argument constructor and must implement
		// ITAFJLocalCacheStore. Any exception, including from initialize, is logged and leaves the
		// cache without a store.
		if (cacheStoreClass != null) {
			try {
				Class<?> cls = Class.forName(cacheStoreClass);
				Constructor<?> cons = cls.getConstructor();
				if (cons != null)
					cacheStore = (ITAFJLocalCacheStore) cons.newInstance();
				cacheStore.initialize(this.params);
			} catch (Exception e) {
				cacheStore = null;
				logger.error("TAFJLocalCache Error instantiating: "
						+ cacheStoreClass
						+ " cachestore will not be used.");
			}
		}

		// Purge Interval from expiry Duration
		lastPurgeTime = System.currentTimeMillis();
		Duration expiry = params.getExpiry();
		// The expiry duration, converted to milliseconds, is used as the purge period. It is also
		// the age past which an entry is dropped by a time purge.
		if (expiry != null)
			PURGE_FREQUENCY = expiry.getAdjustedTime(0);
		// Memory Limit
		String memoryThreshold = params.getMemoryThreshold();
		// default
		if (memoryThreshold == null) {
			// With the default "20M", the parsing below gives 20 * 1,000,000 = 20,000,000 bytes.
			memoryThreshold = "20M";
		}

		PURGE_PERCENTAGE = params.getPurgePercentage();

		// Suffixes are decimal: K=1,000, M=1,000,000, G=1,000,000,000 and B=1. For example, "512K"
		// gives 512 * 1,000 = 512,000 bytes.
		long mul = 1000 * 1000;
		if (memoryThreshold.endsWith("K") || memoryThreshold.endsWith("k")) {
			mul = 1000;
		} else if (memoryThreshold.endsWith("M") || memoryThreshold.endsWith("m")) {
			mul = 1000 * 1000;
		} else if (memoryThreshold.endsWith("G") || memoryThreshold.endsWith("g")) {
			mul = 1000 * 1000 * 1000;
		} else if (memoryThreshold.endsWith("B") || memoryThreshold.endsWith("b")) {
			mul = 1;
		}

		// The last character is always dropped as the unit. A value such as "1.5M" fails
		// Integer.parseInt, and the exception is swallowed, leaving the field default.
		try {
			String temp = memoryThreshold.substring(0, memoryThreshold.length() - 1);
			memoryThresholdinBytes = mul * Integer.parseInt(temp);
		} catch (Exception e) {
		}

		logger.info("TAFJLocalCache: Memory Threshold " + memoryThresholdinBytes
				+ " for " + cacheName);

	}

	@Override
	public void close() {
		// Does nothing unless a purge thread is attached and app server mode is off. Setting
		// thread to null afterwards makes get and put purge inline from then on.
		if (thread != null && !appServerMode) {
			isClosed = true;
			logger.warn("TAFJLocalCache: Shutting down purge thread ");
			thread.setShutdown(true);
			thread = null;
		}
	}

	@Override
	public void clear() throws CacheException {
		// Only the local map is emptied. The cache store is not touched.
		localMap.clear();
		// Reset memory usage
		synchronized (this) {
			currentMemory = 0;
		}

	}

	@Override
	public int size() {
		return localMap.size();
	}

	@Override
	public boolean containsKey(Object key) {
		return localMap.containsKey(key);
	}

	/**
	 * Returns the cached value, or on a miss with read-through enabled, the value loaded from the
	 * store. Returns null when neither has the key.
	 */
	@Override
	public Object get(Object key) {

		WrappedObject wobj = null;
		try {

			long currentTime = System.currentTimeMillis();
			// Purge inline when there is no purge thread
			if (thread == null) {
				// The age purge runs on the caller's thread before the lookup, so this get can pay
				// for a full scan of the map.
				if (((currentTime - lastPurgeTime) > PURGE_FREQUENCY) && !purging) {
					purging = true;
					logger.info("TAFJLocalCache: purging cache based on purge time "
							+ cacheName + " with " + localMap.size() + " items.");
					purge(PURGE_TYPE_FREQUENCY);
				}
			}

			wobj = localMap.get(key);

			// Cache miss - load from db if cachestore exists
			if (wobj == null && cacheStore != null && params.isReadThrough()) {

				// The store is asked only on a miss. A null load returns null at once without
				// counting the get.
				Transaction tx = TRANSACTIONS.get();
				Object rec = cacheStore.load(key);
				if (rec == null) {
					return null;
				}
				// Add to cache if not in a transaction
				if (rec != null && tx != null && tx.isTransactionStarted()) {
					// Inside an active transaction, the loaded record goes to the transaction's
					// read map and is copied into localMap only by transactionEnd. Until then,
					// other threads miss it.
					wobj = new WrappedObject(rec);
					tx.getTransactionMapReadKeys().put(key, wobj);
				} else {
					wobj = new WrappedObject(rec);
					localMap.put(key, wobj);
				}

			} else if (wobj == null) {
				// A plain miss without read-through returns null and does not add to getCount.
				return null;
			} else
				wobj.updateAccess();

		} catch (Exception e) {
			// Errors are logged, not thrown. The caller gets whatever wobj held at that point,
			// which may be null.
			logger.error("TAFJLocalCache error in get: ", e);
		}

		// Counts hits and read-through loads.
		getCount++;
		return wobj == null ? null : wobj.getObject();
	}

	/**
	 * Sums calculateMemory over every current entry and returns the total without updating
	 * currentMemory.
	 */
	private synchronized long recalculateMemory() {
		long totalMemoryCalculated = 0;
		Set<Entry<Object, WrappedObject>> entries = localMap.entrySet();
		for (Entry<Object, WrappedObject> entry : entries) {
			totalMemoryCalculated += calculateMemory(entry.getKey(),
					entry.getValue());
		}

		return totalMemoryCalculated;

	}

	/**
	 * 
	 * Removes items from the cache when the memory threshold has been
	 * reached or when they are older than the purge frequency. Memory
	 * purges use the LRU or LFU eviction policy.
	 * 
	 * @return number of records removed
	 */
	private synchronized int purge(int purgeType) {

		// Synchronized on this, the same monitor that guards the memory updates in put, remove and
		// clear.
		int recordsRemoved = 0;
		try {
			int size = localMap.size();

			logger.info("TAFJLocalCache: Calling purge on cache " + cacheName
					+ " size in elements: " + size + " memory: " + currentMemory
					+ " at " + new Date() + " last purge was at "
					+ new Date(lastTimePurgeCalled));

			long start = System.currentTimeMillis();

			// Purge based on memory threshold
			if (purgeType == PURGE_TYPE_MEMORY) {

				// Sorts a copied list of entries, so the live map is only touched by the removals.
				List<Entry<Object, WrappedObject>> list = new ArrayList<>(
						localMap.entrySet());

				if (params.getEvictionPolicy() == EVICTIONPOLICY.LRU) {
					// LRU

					// sort by last access
					Collections.sort(list,
							new Comparator<Entry<Object, WrappedObject>>() {
								@Override
								public int compare(Entry<Object, WrappedObject> o1,
										Entry<Object, WrappedObject> o2) {
									return o1.getValue().compareTo(o2.getValue());
								}
							});

					// Number to remove = floor(PURGE_PERCENTAGE * size). For example, 0.20 * 37 =
					// 7.4 gives 7 entries. With fewer than 5 entries at 0.20 the result is 0, and
					// nothing is removed.
					int toPurge = BigDecimal.valueOf(PURGE_PERCENTAGE * size)
							.intValue();
					long totalMemoryPurged = 0;
					for (int x = 0; x < toPurge; x++) {
						Entry<Object, WrappedObject> purgeObj = list.get(x);
						Object key = purgeObj.getKey();
						Object value = purgeObj.getValue();

						if (logger.isDebugEnabled())
							logger.debug("Purging key: " + key + " with LRU");
						// Memory purges remove entries from the map only. The cache store keeps
						// its copies.
						localMap.remove(key);
						long memory = calculateMemory(key, value);
						currentMemory -= memory;
						totalMemoryPurged += memory;
						recordsRemoved++;
					}

					logger.info("Purged " + toPurge
							+ " elements with LRU, totalMem purged: "
							+ totalMemoryPurged + " currentMem: " + currentMemory);

				} else {
					// LFU

					// sort by access count
					Collections.sort(list,
							new Comparator<Entry<Object, WrappedObject>>() {
								@Override
								public int compare(Entry<Object, WrappedObject> o1,
										Entry<Object, WrappedObject> o2) {

									// Orders by access count in ascending order, so the least-used
									// entries are at the front of the list and are removed first.
									int result = o1.getValue().getAccessCount() > o2
											.getValue().getAccessCount() ? 1 : 0;
									if (result == 0)
										result = o1.getValue().getAccessCount() < o2
												.getValue().getAccessCount() ? -1
														: 0;

									return result;
								}
							});

					int toPurge = new BigDecimal(PURGE_PERCENTAGE * size)
							.intValue();

					long totalMemoryPurged = 0;
					for (int x = 0; x < toPurge; x++) {
						Entry<Object, WrappedObject> purgeObj = list.get(x);
						Object key = purgeObj.getKey();
						Object value = purgeObj.getValue();

						if (logger.isDebugEnabled())
							logger.debug("Purging key: " + key + " with LFU");
						localMap.remove(key);
						long memory = calculateMemory(key, value);
						currentMemory -= memory;
						totalMemoryPurged += memory;
						recordsRemoved++;
					}
					logger.info("Purged " + toPurge
							+ " elements with LFU, totalMem purged: "
							+ totalMemoryPurged + " currentMem: " + currentMemory);
				}

			}
			// purged based on time
			else {
				// Walks the live ConcurrentHashMap. Its iterator tolerates the removals made
				// inside the loop.
				Set<Entry<Object, WrappedObject>> set = localMap
						.entrySet();
				Iterator<Entry<Object, WrappedObject>> iterator = set
						.iterator();
				Entry<Object, WrappedObject> entry = null;
				Object key = null;
				Object value = null;
				WrappedObject object = null;
				long currentTime = System.currentTimeMillis();
				while (iterator.hasNext()) {

					entry = iterator.next();
					key = entry.getKey();
					value = entry.getValue();
					object = (WrappedObject) value;
					if (purgeType == PURGE_TYPE_FREQUENCY) {
						// Purge based on timeout
						if ((currentTime - object.getCreationTime()) > PURGE_FREQUENCY) {
							recordsRemoved++;
							localMap.remove(key);
							currentMemory -= calculateMemory(key, value);
						}

					}

				}

				logger.info("Purged " + recordsRemoved + " based on time.");
				// Only an age purge resets this timer, so memory purges do not delay the next age
				// purge.
				lastPurgeTime = System.currentTimeMillis();
			}

			lastTimePurgeCalled = System.currentTimeMillis();

			logger.info("Purge took " + (lastTimePurgeCalled - start)
					+ " milliseconds. Current memory: " + currentMemory);
		} catch (Exception e) {
			logger.error("TAFJLocalCache error in purge: ", e);
		} finally {
			// Runs even if the purge threw, so a failed purge does not block later ones.
			purging = false;
			purgeCount++;
		}
		return recordsRemoved;
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}

	@Override
	public void put(Object key, Object value) throws CacheException {
		WrappedObject obj = null;
		try {

			// The memory check happens before the new value is added. The estimate can therefore
			// stay above the threshold until a later put triggers a purge.
			if (thread == null) {
				if ((currentMemory > memoryThresholdinBytes) && !purging) {
					purging = true;
					purge(PURGE_TYPE_MEMORY);
				}
			}

			// Write through to the cache store, deferred while a
			// transaction is active
			obj = new WrappedObject(value);
			// Only non-null values are written through. Inside an active transaction, the value is
			// held in the written map and the method returns early, so localMap, currentMemory and
			// putCount are not changed until transactionEnd.
			if (value != null && cacheStore != null && params.isWriteThrough()) {
				Transaction tx = TRANSACTIONS.get();
				if (tx != null && tx.isTransactionStarted()) {
					tx.getTransactionMapWrittenKeys().put(key, obj);
					return;
				} else {
					CacheEntry entry = new CacheEntry(key, value);
					// When there is no transaction, the store write happens first. If it throws,
					// the value is not cached and the catch below passes the error to the caller.
					cacheStore.write(entry);
					// Each write outside a transaction is committed on its own. The
					// user-transaction flag comes from this thread's Transaction when one exists.
					cacheStore.sessionEnd((tx == null) ? false : tx.isUserTnx(),
							true, true);
				}
			}

			// The new entry's estimate is added before the map insert. The replaced entry's
			// estimate is then taken away, so the net change is new minus old.
			long memory = calculateMemory(key, obj);
			synchronized (this) {
				currentMemory += memory;
			}

			WrappedObject old = localMap.put(key, obj);
			if (old != null) {
				long oldMemory = calculateMemory(key, old);
				synchronized (this) {
					currentMemory -= oldMemory;
				}
			}

			putCount++;
		} catch (Exception e) {
			logger.error("TAFJLocalCache error in put: ", e);
			// Every failure, including a rejected store write, reaches the caller as a
			// CacheException with ERROR_PUT.
			throw new CacheException(CacheErrors.ERROR_PUT, e);
		}
	}

	/**
	 * Only String keys and String values, bare or inside a WrappedObject, are counted. Other types
	 * add 0, so non-string entries never push the cache toward a memory purge. For example, key
	 * "ABC" gives 45+6 = 51, and value "HELLO" gives 45+10+24 = 79, for a total of 130.
	 */
	protected long calculateMemory(Object key, Object value) {
		// Character Overhead=45B, char=2B
		long total = 0;
		if (key instanceof String) {
			String keyString = (String) key;
			long memory = 8 * (45 + 2 * keyString.length()) / 8;
			total += memory;
		}

		// Add overhead of Wrapped Object
		if (value instanceof String) {
			String valueString = (String) value;
			long memory = 8 * (45 + 2 * valueString.length()) / 8;
			total += (memory + SIZEOFWRAPPEDOBJECT);
		} else if (value instanceof WrappedObject
				&& ((WrappedObject) value).getObject() instanceof String) {
			String valueString = (String) ((WrappedObject) value).getObject();
			long memory = 8 * (45 + 2 * valueString.length()) / 8;
			total += (memory + SIZEOFWRAPPEDOBJECT);
		}

		return total;
	}

	@Override
	public boolean remove(Object key) throws CacheException {

		WrappedObject removed = null;
		try {
			
			// within a tx simply mark object for deletion
			Transaction tx = TRANSACTIONS.get();
			// With a store and write-through, an active transaction for this thread makes remove
			// only record the key. The call then returns true whether or not the key was present.
			if (cacheStore != null && tx != null && tx.isTransactionStarted() && params.isWriteThrough()) {
				tx.getTransactionMapDeletedKeys().put(key, new WrappedObject(key));
				return true;
			} 
			else {
				
				// The entry is removed from the map first, then from the store. If the key was not
				// cached, the store is not asked to delete it.
				removed = localMap.remove(key);
				if (removed != null) {
					try {
						if (cacheStore != null && params.isWriteThrough()) {
							// Holds the monitor of the cacheName object so that the delete and its
							// commit run as one step among removes that share that object.
							synchronized (cacheName) {
								cacheStore.delete(key);
								cacheStore.sessionEnd((tx == null) ? false : tx.isUserTnx(), true, true);
							}
						}

					} catch (Exception e) {
						logger.error("Error in cacheStore delete:" + e.getMessage());
						// add back to cache
						localMap.put(key, removed);
						removed = null;
					}
				}

				// Update memory usage
				if (removed != null) {
					long memory = calculateMemory(key, removed);
					synchronized (this) {
						currentMemory -= memory;
					}
				}
			}
			

		} catch (Exception e) {
			// Errors are logged, not thrown. The result then depends on whether removed was still
			// set.
			logger.error("TAFJLocalCache error in remove: ", e);
		}

		return (removed != null);
	}

	@Override
	public void removeAll() throws CacheException {

		// Empties only the local map. The store keeps every record, unlike removeAll(Set), which
		// goes through remove.
		localMap.clear();
		synchronized (this) {
			currentMemory = 0;
		}
	}

	@Override
	public boolean isTAFJCache() {
		return true;
	}

	@Override
	public boolean lock(String lockName, Object key, boolean readOnly, int timeout)
			throws CacheFunctionNotSupportedException {

		// This cache offers no locking. Both lock methods always throw.
		throw new CacheFunctionNotSupportedException(
				"Lock not supported with TAFJLocalCache");
	}

	@Override
	public boolean releaseLock(String lockName) throws CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException(
				"Release lock not supported with TAFJLocalCache");
	}

	@Override
	public Set keySet() {
		// Returns the map's live key view, so later changes to the cache show up in it.
		return localMap.keySet();
	}

	@Override
	public String toString() {
		return cacheName + localMap.toString();
	}

	/**
	 * Runs at most one purge per call. An age purge, when due, takes precedence over a memory
	 * purge. Returns the number of entries removed.
	 */
	protected int purgeFromThread() {

		int recordsPurged = 0;
		if (((System.currentTimeMillis() - lastPurgeTime) > PURGE_FREQUENCY)
				&& !purging) {
			purging = true;
			logger.info(
					"TAFJLocalCache:purgeFromThread purging cache based on purge time "
							+ cacheName + " with " + localMap.size() + " items.");
			recordsPurged = purge(PURGE_TYPE_FREQUENCY);

		} else if (currentMemory > memoryThresholdinBytes && !purging) {
			purging = true;
			logger.info(
					"TAFJLocalCache:purgeFromThread purging cache based on memory "
							+ cacheName + " with " + localMap.size() + " items.");
			recordsPurged = purge(PURGE_TYPE_MEMORY);
		}

		return recordsPurged;

	}

	@Override
	public boolean transactionStart(String params, boolean usertxn)
			throws CacheException {
		// The base flag is always set. A per-thread Transaction is created or reused only when a
		// store exists.
		this.isTransactionStarted = true;
		Transaction tx = TRANSACTIONS.get();
		// A reused Transaction keeps its existing user-transaction flag. usertxn is applied only
		// when the Transaction is first created.
		if (cacheStore != null && tx == null) {
			tx = new Transaction(usertxn, true);
			TRANSACTIONS.set(tx);
		} else if (cacheStore != null) {
			tx.setIsTransactionStarted(true);
		}

		return true;
	}

	@Override
	public boolean transactionEnd(String params) throws CacheException {
		// Store work comes first (deletes, then writes, then the sessionEnd commit) and changes to
		// localMap come after it. If any store step throws, localMap is left unchanged and the
		// method returns false.
		boolean committed = false;
		Transaction tx = null;
		try {
			if (cacheStore != null) {
				tx = TRANSACTIONS.get();
				Objects.nonNull(tx);

				// Do deleted
				if (tx.getTransactionMapDeletedKeys().size() > 0) {
					// Bulk delete on cache store
					cacheStore.deleteAll(tx.getTransactionMapDeletedKeys().keySet());
					// Delete each record of this cache
					for (Entry entry : tx.getTransactionMapDeletedKeys().entrySet()) {
						cacheStore.delete(new CacheEntry(entry.getKey(),
								((WrappedObject) entry.getValue()).getObject()));
					}
				}

				// Do any writes
				if (tx.getTransactionMapWrittenKeys().size() > 0) {
					for (Entry entry : tx.getTransactionMapWrittenKeys().entrySet()) {
						cacheStore.write(new CacheEntry(entry.getKey(),
								((WrappedObject) entry.getValue()).getObject()));
					}
				}

				// Commit Operations
				cacheStore.sessionEnd(tx.isUserTnx(), true, true);

				// Add records read within the transaction
				for (Entry entry : tx.getTransactionMapReadKeys().entrySet()) {
					((ConcurrentHashMap) localMap).put(entry.getKey(), entry.getValue());
				}

				// Commit deleted keys
				for (Entry entry : tx.getTransactionMapDeletedKeys().entrySet()) {
					// Written keys are applied after deleted keys, so a key that was both deleted
					// and written in one transaction ends up holding the written value in
					// localMap.
					localMap.remove(entry.getKey());
				}

				// Commit Writes/Adds
				for (Entry entry : tx.getTransactionMapWrittenKeys().entrySet()) {
					((ConcurrentHashMap) localMap).put(entry.getKey(), entry.getValue());
				}

				tx.setIsTransactionStarted(false);

			}
			// Without a store, ending a transaction only clears the base flag and reports success.
			this.isTransactionStarted = false;
			committed = true;

		} catch (Exception e) {
			logger.error("TAFJLocalCache error in transactionEnd: " + e.getMessage());
		} finally {
			// The buffered maps are emptied even on failure, so a failed commit discards the
			// transaction's changes. The Transaction object itself stays in the ThreadLocal for
			// reuse.
			if (tx != null) {
				tx.getTransactionMapDeletedKeys().clear();
				tx.getTransactionMapReadKeys().clear();
				tx.getTransactionMapWrittenKeys().clear();
			}
		}

		return committed;
	}

	@Override
	public boolean transactionAbort(String params) throws CacheException {
		// Buffered reads, writes and deletes are thrown away without reaching the store or the
		// map, and the user-transaction flag is reset.
		this.isTransactionStarted = false;
		Transaction tx = null;
		try {
			if (cacheStore != null) {
				tx = TRANSACTIONS.get();
				Objects.nonNull(tx);
				tx.setIsTransactionStarted(false);
				tx.setUserTnx(false);
			}
		} catch (Exception e) {
			logger.error(
					"TAFJLocalCache error in transactionAbort: " + e.getMessage());
			return false;
		} finally {
			if (tx != null) {
				tx.getTransactionMapDeletedKeys().clear();
				tx.getTransactionMapReadKeys().clear();
				tx.getTransactionMapWrittenKeys().clear();
			}
		}

		return true;
	}

	@Override
	public boolean isTransactionStarted(String params) throws CacheException {
		// Answers for the calling thread only. The params argument and the base flag are not
		// consulted.
		Transaction tx = TRANSACTIONS.get();
		if (tx == null)
			return false;
		return tx.isTransactionStarted();
	}

	@Override
	public boolean isReadThroughEnabled() {
		return this.params.isReadThrough();
	}

	@Override
	public boolean isWriteThroughEnabled() {
		return this.params.isWriteThrough();
	}

	@Override
	public boolean isWriteBehindEnabled() {
		// Writes are never deferred. They go to the store at put time or at transactionEnd.
		return false;
	}

	@Override
	public List<Object> query(QUERYTYPE queryType, Class<?> returnClass, String query,
			Object... params) throws CacheException, CacheFunctionNotSupportedException {

		// List of custom objects returned from SQL Query
		// ResultSet is rendered back into the custom object requested with the
		// record.
		List<Object> list = new ArrayList<>();
		int rowCount = 0;

		int cacheSize = localMap.size();
		// Only SQL queries against a write-through store are served, and the store is used as a
		// TAFJBaseLocalCacheStore for its connection and helpers.
		if (queryType != QUERYTYPE.SQL)
			throw new CacheFunctionNotSupportedException(
					"Only SQL Cache Query supported.");

		if (cacheStore == null || !this.params
				.isWriteThrough())
			throw new CacheFunctionNotSupportedException(
					"Query only supported for write through cache with a cachestore for TAFJLocalCache.");

		Connection con = ((TAFJBaseLocalCacheStore) cacheStore).getConnection();
		if (con == null) {
			throw new CacheException(CacheErrors.ERROR_INCORRECT_DBPARAMS,
					"TAFJLocalCache error in getConnection(). Null connection.");
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String tableName = ((TAFJBaseLocalCacheStore) cacheStore).tableName;

		try {
			// Bind values are set in order, starting at index 1, through the store's own
			// type-to-column setter.
			if (params != null && params.length > 0) {
				pstmt = con.prepareStatement(query);
				int x = 1;
				for (Object obj : params) {
					((TAFJBaseLocalCacheStore) cacheStore).setColumnOnPreparedStatement(
							con, pstmt, obj, obj.getClass(), x++);
				}
			} else {
				pstmt = con.prepareStatement(query);
			}

			// The key column comes from JDBC metadata for the store's table. Column 4 of the first
			// row is COLUMN_NAME, and only the first key column is used.
			ResultSet pReturn = con.getMetaData().getPrimaryKeys(null, null,
					tableName);
			String primaryKey = null;
			if (pReturn.next()) {
				primaryKey = pReturn.getString(4);
			}

			// get results
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// A row whose key is already cached returns the cached object, not the row data.
				// Otherwise a new returnClass instance is filled from the row, so returnClass
				// needs a no-argument constructor that can be called.
				Object key = rs.getObject(primaryKey);

				WrappedObject cachedObject = localMap.get(key);
				if (cachedObject != null)
					list.add(cachedObject.getObject());
				else {
					// Render custom object from SQL Query
					Object returnObject = null;
					try {
						returnObject = returnClass.newInstance();
						((TAFJBaseLocalCacheStore) cacheStore).processFields(rs,
								returnObject);
					} catch (Exception ee) {
						throw new CacheException(CacheErrors.ERROR_QUERY,
								"Not able to invoke constructor for: "
										+ returnClass.getName()
										+ " or error loading from result set",
								ee);
					}
					list.add(returnObject);
				}
				rowCount++;
			}

		} catch (SQLException e) {
			logger.error("TAFJLocalCache error in query: " + query + " " + e.getMessage());
			throw new CacheException(CacheErrors.ERROR_QUERY,
					"TAFJLocalCache error in query: " + query, e);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
				// The connection is closed here whether the query succeeded or failed. Errors
				// while closing are ignored.
				con.close();
			} catch (SQLException e) {
			}

		}
		return list;
	}

	@Override
	public List<Cache.Entry<Object, Object>> query(QUERYTYPE queryType,
			Object criteria, Object... args)
					throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
	}

	@Override
	public Object query(Object criteria, Object... args)
			throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
	}

	/**
	 * Per-thread buffer of pending changes, created by transactionStart and consumed by
	 * transactionEnd or transactionAbort. The maps are keyed by cache key.
	 */
	public class Transaction {

		// Transactional cache support

		// Per Transaction Map Storage
		private ConcurrentHashMap<Object, WrappedObject> transactionMapReadKeys = new ConcurrentHashMap<>();
		/**
		 * For deletes, the value wraps the key itself, because remove has no value to keep.
		 */
		private ConcurrentHashMap<Object, WrappedObject> transactionMapDeletedKeys = new ConcurrentHashMap<>();
		private ConcurrentHashMap<Object, WrappedObject> transactionMapWrittenKeys = new ConcurrentHashMap<>();

		/**
		 * Passed to the store's sessionEnd when committing.
		 */
		private boolean userTnx = false;
		private boolean isTransactionStarted = false;

		public Transaction(boolean userTnx, boolean isTransactionStarted) {
			this.userTnx = userTnx;
			this.isTransactionStarted = isTransactionStarted;
		}

		public void setUserTnx(boolean userTnx) {
			this.userTnx = userTnx;
		}

		public void setIsTransactionStarted(boolean isTransactionStarted) {
			this.isTransactionStarted = isTransactionStarted;
		}

		public boolean isTransactionStarted() {
			return isTransactionStarted;
		}

		public ConcurrentHashMap<Object, WrappedObject> getTransactionMapReadKeys() {
			return transactionMapReadKeys;
		}

		public ConcurrentHashMap<Object, WrappedObject> getTransactionMapDeletedKeys() {
			return transactionMapDeletedKeys;
		}

		public ConcurrentHashMap<Object, WrappedObject> getTransactionMapWrittenKeys() {
			return transactionMapWrittenKeys;
		}

		public boolean isUserTnx() {
			return userTnx;
		}

	}

	@Override
	public void putAll(Map<Object, Object> map) throws CacheException, CacheFunctionNotSupportedException {

		// Each entry goes through put, so outside a transaction each one is written and committed
		// separately. A failure stops the loop, and entries put before it stay in place.
		for (Entry<Object, Object> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}

	}

	@Override
	public void removeAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {
		// Each key is removed as by remove(key).
		for (Object key : keys) {
			remove(key);
		}
	}

	@Override
	public Map<Object, Object> getAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {

		// Reads localMap only. There is no read-through or purge check, and getCount does not
		// change.
		HashMap<Object, Object> recordsReturned = new HashMap<Object, Object>();

		keys.stream().forEach(key -> {
			WrappedObject cached = localMap.get(key);
			// Missing keys map to null. Present keys map to the stored value, and the access data
			// is not updated.
			recordsReturned.put(key, cached == null ? null : cached.getObject());
		});

		return recordsReturned;

	}

	@Override
	public Object invoke(boolean readOnly, Object key, EntryProcessor entryProcessor, Object... arguments)
			throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("invoke not supported yet.");

	}

	@Override
	public Object invokeAll(boolean readOnly, Object keys, Object... arguments)
			throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("invokeAll not supported yet.");

	}

	@Override
	public boolean isGridAlive() throws CacheFunctionNotSupportedException {
		// There is no remote grid, so this always reports true.
		return true;
	}

	@Override
	public CacheMetrics getMetrics() throws CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache metrics not supported yet.");
	}

	@Override
	public void putAllAsync(Map<Object, Object> map) throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache putAllAsync not supported yet.");
	}

	@Override
	public void putAsync(Object key, Object value) throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache putAsync not supported yet.");
	}

}
