/*
 * Runs in the background, walking every cache group in the given map and calling purgeFromThread
 * on each value, which must be a TAFJLocalCache. It sleeps between passes and keeps looping until
 * setShutdown(true) is seen at the top of a pass.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PurgeThread extends Thread implements Log {
	private Map<String, ConcurrentHashMap<Object, ?>> caches = null;
	private boolean isShutdown = false;
	
	public PurgeThread(Map<String, ConcurrentHashMap<Object, ?>> map) {
		this.caches = map;
	}

	@Override
	public void run() {
		try {
			String default_sleep = TAFJCacheFactory.getCacheProperties()
					.getProperty(CacheConstants.KEY_PROP_START_THREAD_PURGE_WAIT, 
									   CacheConstants.DEFAULT_START_THREAD_PURGE_WAIT);
			Integer SLEEP_TIME = new Integer(1000);
			try{
				// A property value that is not a whole number keeps the 1000 ms default; "500",
				// for example, sleeps half a second.
				SLEEP_TIME = Integer.parseInt(default_sleep);
			}catch(Exception e){
				/* keep the default sleep time */
			}
				
			while(!isShutdown) {
				for(Iterator<Map.Entry<String, ConcurrentHashMap<Object, ?>>> cachesIterator = caches.entrySet().iterator();cachesIterator.hasNext();){
				Map.Entry<String, ConcurrentHashMap<Object, ?>> cache = cachesIterator.next();
				for(Iterator<? extends Map.Entry<Object, ?>> cacheIterator = cache.getValue().entrySet().iterator();cacheIterator.hasNext();){
					((TAFJLocalCache) cacheIterator.next().getValue()).purgeFromThread();
				  }
			   }
				try {
					// An interrupt only cuts the sleep short, and the next pass starts.
					Thread.currentThread().sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					/* keep purging until shut down */
				}
			}
		} catch (Exception e) {
			// Any other exception, such as a value that is not a TAFJLocalCache, ends the thread
			// for good after logging.
			logger.error("Error in purge thread: ", e);
		}
	}
	public boolean isShutdown() {
		return isShutdown;
	}
	protected void setShutdown(boolean isShutdown) {
		this.isShutdown = isShutdown;
	}
}
