package com.fendenor.tafj.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
   * 
    * The Class CacheClass - a cache holding target class names and their
    * corresponding loaded classes in a ConcurrentHashMap.
    * 
    * 
    */
	public class CacheClass	{

		/**
		 * A ConcurrentHashMap lets several threads read and add at once; it rejects null keys and
		 * values.
		 */
		private Map<String, Class<?>> _classCache = new ConcurrentHashMap<String, Class<?>>();

		/**
		 * Method to check the cache class for the given class name.
		 * 
		 * @param className
		 * @return the cached class, or null
		 */

		public Class<?> checkCache(String className)		{
			// Null here means either not cached or never stored, since null classes are never
			// added.
			return _classCache.get(className);
		}

		/**
		 * Method to store class name and class to the ConcurrentHashMap. A null
		 * class is not saved in the cache.
		 * 
		 * @param className
		 * @param c
		 * 
		 */

		public void addCache(String className, Class<?> c){
			// The null check is required because the map throws on a null value.
			if(c != null)
			_classCache.put(className, c);
		}
		
		/**
		 * Method to clear the ConcurrentHashMap from all entries.
		 *  
		 */
		
		public void clearCache(){
			_classCache.clear();
		}
		
		/**
		 * Method to check whether the map contains the given class.
		 * 
		 * @param className
		 * @return boolean result
		 */
		public boolean containsCache(String className){
			return _classCache.containsKey(className);
		}
	}
