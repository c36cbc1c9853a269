/*
 * Holds string-keyed values, each wrapped in a StampedData with its timestamp, and lets a
 * background pass drop entries older than retainTime. The constructor schedules doCleanup on a
 * daemon executor only when retainTime is positive. With zero or negative retainTime, both put
 * methods store nothing and return null, so the cache stays empty. The keyless get and put share
 * one fixed default key.
 */
package com.fendenor.tafj.common.util;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.executor.ExecutorServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AutoCleanCache<T> {

	static final String DEFAULT_CACHE_KEY = "##DEFAULT##";
	/**
	 * Every access that changes the map, and the cleanup pass, locks on this map; reads through
	 * get and getEntries do not take the lock.
	 */
	final HashMap<String, StampedData<T>> _cache = new HashMap<>();

	final long retainTime;
	ScheduledFuture<?> cleanCacheFuture;
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	public AutoCleanCache(long retainTime) {
		if (retainTime > 0) {
			ScheduledExecutorService svc = ExecutorServiceFactory.getDaemonExecutorService();
			try {
				// Fixed delay means each pass starts retainTime ms after the previous one
				// finishes. If scheduling is rejected, cleanCacheFuture stays null and nothing
				// ever expires.
				cleanCacheFuture = svc.scheduleWithFixedDelay(this::doCleanup, retainTime, retainTime, TimeUnit.MILLISECONDS);
			} catch (RejectedExecutionException ree) {
				logger.error("AutoCleanCache failed to schedule clean up task", ree);
			}
		}
		this.retainTime = retainTime;
	}

	private final void doCleanup() {
		synchronized (_cache) {
			// Example: with retainTime 60000, a pass at time P removes stamps below P-60000.
			// Because passes are 60000 ms apart, an entry stamped just after one pass survives the
			// next and can live almost 120000 ms.
			long expireBefore = System.currentTimeMillis() - retainTime;
			Iterator<Map.Entry<String, StampedData<T>>> iter = _cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, StampedData<T>> entry = iter.next();
				if (!entry.getValue().getDoNotExpire() && entry.getValue().getTimeStamp() < expireBefore)
					iter.remove();
			}
		}
	}

	public StampedData<T> get() {
		return get(DEFAULT_CACHE_KEY);
	}

	public StampedData<T> get(String key) {
		return _cache.get(key);
	}

	public StampedData<T> put(StampedData<T> data) {
		if (retainTime > 0)
			return put(DEFAULT_CACHE_KEY, data);
		return null;
	}

	public StampedData<T> put(String key, StampedData<T> data) {
		if (retainTime > 0) {
			synchronized (_cache) {
				return _cache.put(key, data);
			}
		}
		return null;
	}

	public StampedData<T> remove(String key) {
		synchronized (_cache) {
			return _cache.remove(key);
		}
	}

	/**
	 * Returns true when no task was scheduled or it has already ended; otherwise returns the
	 * result of cancel, which also interrupts a pass in progress.
	 */
	public boolean cancelCleaner() {
		if (cleanCacheFuture == null || cleanCacheFuture.isDone())
			return true;
		boolean ret = cleanCacheFuture.cancel(true);
		logger.debug("AutoCleanCache cancel cleanup task {}", ret);
		return ret;
	}

	public boolean isRunning() {
		return cleanCacheFuture != null && !cleanCacheFuture.isDone() && !cleanCacheFuture.isCancelled();
	}

	/**
	 * This is the map's live entry view, not a copy, so removing through it changes the cache
	 * without taking the lock.
	 */
	public Set<Map.Entry<String, StampedData<T>>> getEntries() {
		return _cache.entrySet();
	}

	public void clearAllEntries() {
		synchronized (_cache) {
			_cache.clear();
		}
	}
}
