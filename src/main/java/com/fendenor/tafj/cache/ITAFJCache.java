package com.fendenor.tafj.cache;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cache.Cache;
import javax.cache.processor.EntryProcessor;

/**
 * The Interface ITAFJCache. Cache operations used by TAFJ, built on JSR107 JCache types
 */
public interface ITAFJCache extends Log{

	/**
	 * Logs under the LOCKING category, kept apart from the CACHE logger inherited from Log.
	 */
	final Logger lock_logger = LoggerFactory.getLogger("LOCKING");

	
	/**
	 * Shuts down the cache 
	 */
	public void close();
 
	/**
	 * Removes all the key/values in the cache 
	 */
	public void clear() throws CacheException; 
	
	/**
	 * Returns true if the key is in the cache
	 * @param key Key to locate 
	 * @return true if found 
	 */
	public boolean containsKey(Object key);
	/**
	 * Returns the cached item for the key
	 * @param key
	 * @return Cached item
	 */
	public Object get(Object key) ;


  	/**
  	 * The element type is not fixed by this interface.
  	 */
  	public Set keySet();
 	 
	/**
	 * Returns the name of the cache 
	 */
	public String getName();
	
	/**
	 * True once close() has been called.
	 */
	public boolean isClosed();

	
	/**
	 * Puts the map of items in the cache.
	 * @param kv - the map of key/values to put in the cache
	 * @throws CacheException, CacheFunctionNotSupportedException
	 */
	public void putAll(Map<Object, Object> kv) throws CacheException, CacheFunctionNotSupportedException; 

	/**
	 * Puts the map of items in the cache asynchronously.
	 * @param kv - the map of key/values to put in the cache
	 * @throws CacheException, CacheFunctionNotSupportedException
	 */
	public void putAllAsync(Map<Object, Object> kv) throws CacheException, CacheFunctionNotSupportedException;
		
	/**
	 * Removes the keys in the collection from the cache
	 * @param keys
	 * @throws CacheException, CacheFunctionNotSupportedException
	 */
	public void removeAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException; 

	/**
	 * Gets the items with the associated keys 
	 * @param keys
	 * @return map of the keys found in the cache and their items
	 * @throws CacheException, CacheFunctionNotSupportedException
	 */
	public Map<Object, Object> getAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException; 
	/**
	 * Writes the item into the cache 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void put(Object key, Object value) throws CacheException; 
	
	/**
	 * Writes the item into the cache asynchronously.
	 * @param key
	 * @param value
	 * @throws CacheException, CacheFunctionNotSupportedException
	 */
	public void putAsync(Object key, Object value) throws CacheException, CacheFunctionNotSupportedException; 

	/**
	 * Removes the item from the cache
	 * @param key
	 * @return - true if the item was removed
	 */
	public boolean remove(Object key) throws CacheException; 
	
	/**
	 * Removes all the items in the cache
	 */
	public void removeAll() throws CacheException; 

	/**
	 * Return if this object implements ITAFJCache
	 * @return true if the object is an ITAFJCache instance
	 */
	public boolean isTAFJCache();
	
	/**
	 * The number of items held in the cluster
	 * @return number of items held
	 */
	public int size();

	
	/**
	 * Start a transaction
	 * @param id - transaction id
	 * @param readCommitted
	 * @return TRUE if successful
	 * @throws CacheException
	 */
	public boolean transactionStart(String id, boolean readCommitted) throws CacheException;
	/**
	 * Ends a transaction
	 * @param id
	 * @return
	 * @throws CacheException
	 */
	public boolean transactionEnd(String id) throws CacheException; 
	/**
	 * Aborts a transaction
	 * @param id
	 * @return
	 * @throws CacheException
	 */
	public boolean transactionAbort(String id) throws CacheException;
	/**
	 * Returns true if the transaction is started
	 * @param id
	 * @return
	 * @throws CacheException
	 */
	public boolean isTransactionStarted(String id)throws CacheException;
		
	/**
	 * Returns the flag to see if read through is enabled
	 */
 	public boolean isReadThroughEnabled();
	/**
	 * Returns the flag to see if write through is enabled
	 */
	public boolean isWriteThroughEnabled();
	/**
	 * Returns the flag to see if write behind is enabled
	 * @return
	 */
	public boolean isWriteBehindEnabled();
	
	/**
	 * Call method to lock if the cache provides the method support
	 * @param id
	 * @return True if locked
	 */
	public boolean lock(final String id,final Object key, final boolean readLock, final int timeoutSeconds) throws CacheFunctionNotSupportedException;
	/**
	 * Releases the lock for the given lock id
	 * @return True if lock was released
	 * @throws CacheFunctionNotSupportedException 
	 */
	public boolean releaseLock(final String id) throws CacheFunctionNotSupportedException;
	 
	/**
	 * Runs the query provided if this local cache layer provides the function
	 * @param queryType The query language
	 * @param clazz The type queried
	 * @param sql The query to run
	 * @param args The arguments for the query
	 * @return collection of items found
	 */
	public List<Object> query(final QUERYTYPE queryType, final Class<?> clazz, final String sql, final Object...args) throws CacheException, CacheFunctionNotSupportedException;
	/**
	 * Returns raw cache entries instead of the mapped objects returned by the class-typed query.
	 */
	public List<Cache.Entry<Object, Object>> query(QUERYTYPE type,final Object query, final Object...args) throws CacheException, CacheFunctionNotSupportedException;  
	
	/**
	 * Criteria and result types depend on the provider. Implementations that cannot run them throw
	 * CacheFunctionNotSupportedException.
	 */
	public Object query(final Object criteria, final Object...args) throws CacheException, CacheFunctionNotSupportedException;   
		
	/**
	 * Runs the entry processor on the key if this local cache layer provides the function
	 * @param async Whether to run asynchronously
	 * @param key The key to process
	 * @param query The entry processor to run
	 * @param args The arguments for the entry processor
	 * @return the result of the processing
	 */
	public Object invoke(final boolean async,final Object key, final EntryProcessor query, final Object...args) throws CacheException, CacheFunctionNotSupportedException;
	/**
	 * Runs the processing over many entries if this local cache layer provides the function
	 * @param async Whether to run asynchronously
	 * @param query The processing to run
	 * @param args The arguments for the processing
	 * @return the result of the processing
	 */
	public Object invokeAll(final boolean async,final Object query, final Object...args) throws CacheException, CacheFunctionNotSupportedException; 
	
	/**
	 *  Check to make certain the cluster is up and running
	 */
	public boolean isGridAlive() throws CacheFunctionNotSupportedException;
	
	/**
	 * Throws CacheFunctionNotSupportedException when the provider gives no metrics.
	 */
	public CacheMetrics getMetrics() throws CacheFunctionNotSupportedException;

}
