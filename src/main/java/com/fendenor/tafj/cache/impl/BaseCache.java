package com.fendenor.tafj.cache.impl;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.QUERYTYPE;

import java.util.List;
import java.util.Set;

/**
 * This abstract class containing all common implementations that can be used by the subclasses.   
 * <p>
 * This class provides an abstract base class for the specific cache implementations and not intended 
 * for any other use.
 */
public abstract class BaseCache implements ITAFJCache
{
	/**
	 * Configuration for this cache instance. It is left null here, and subclasses are expected to
	 * assign it.
	 */
	protected CacheParameters params = null;
	protected String cacheName = null;
	/**
	 * The pause, in milliseconds, used between lock attempts. It is static and non-final, so a
	 * change to it affects every cache in the JVM.
	 */
	protected static int LOCK_SLEEP_TIME = 100; 
	/**
	 * This is private so that subclasses go through getEncrypter and setEncrypter. It stays null
	 * until setEncrypter is called, and callers must allow for that.
	 */
	private ConcurrentEncrypter encrypter = null;
    /**
     * A single flag for the whole instance. It is not tracked per transaction id.
     */
    protected boolean isTransactionStarted = false;

	protected ConcurrentEncrypter getEncrypter()
	{
		return encrypter;
	}

	protected void setEncrypter(ConcurrentEncrypter encrypter)
	{
		this.encrypter = encrypter;
	}
    
    /* (non-Javadoc)
     * @see com.fendenor.tafj.cache.ITAFJCache#isTransactionStarted(java.lang.String)
     */
    public boolean isTransactionStarted(String txnId) throws CacheException
    {
    	// The txnId argument is ignored. Any id reports the same instance-wide flag, so two
    	// concurrent transactions on one cache cannot be told apart here.
    	return isTransactionStarted;
    }

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#close()
	 */
	public abstract void close();
	
    /* (non-Javadoc)
     * @see com.fendenor.tafj.cache.ITAFJCache#clear()
     */
    public abstract void clear() throws CacheException;
    
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#containsKey(java.lang.Object)
	 */
	public abstract boolean containsKey(Object key);
	

    /* (non-Javadoc)
     * @see com.fendenor.tafj.cache.ITAFJCache#get(java.lang.Object)
     */
    public abstract Object get(Object key);

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#keySet()
	 */
	public abstract Set keySet();

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#getName()
	 */
	public String getName()
	{
		// This is null until a subclass assigns cacheName.
		return cacheName;
	}
	

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#isClosed()
	 */
	public abstract boolean isClosed();


	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#put(java.lang.Object, java.lang.Object)
	 */
	public abstract void put(Object key, Object value) throws CacheException;
	
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#remove(java.lang.Object)
	 */
	public abstract boolean remove(Object key) throws CacheException;
	
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#removeAll()
	 */
	public abstract void removeAll() throws CacheException;

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#isTAFJCache()
	 */
	public abstract boolean isTAFJCache();

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#size()
	 */
	public abstract int size();
	
	/**
	 * Starts a transaction on the cache.
	 * 
	 * @param transactionId	The identifier of the transaction to be started.
	 * @param stImpliedShadowTransaction	Whether an implied shadow transaction is started.
	 * @return True if the transaction was started.
	 * @throws CacheException	If a generic cache issue occurs on the implementation
	 */
	public abstract boolean transactionStart(String transactionId, boolean stImpliedShadowTransaction) throws CacheException;
	
	
	/**
	 * Ends (commits) a transaction on the cache.
	 * 
	 * @param transactionId	The identifier of the transaction to be committed.
	 * @return True if the transaction has been committed successfully
	 * @throws CacheException	If a generic cache issue occurs on the implementation
	 */
	public abstract boolean transactionEnd(String transactionId) throws CacheException;
	
	
	/**
	 * Aborts (rolls back) a transaction on the cache.
	 * 
	 * @param transactionId	The identifier of the transaction to be rolled back.
	 * @return True if the transaction has been rolled back successfully
	 * @throws CacheException	If a generic cache issue occurs on the implementation
	 */
	public abstract boolean transactionAbort(String transactionId) throws CacheException;
	
	
	
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#isReadThroughEnabled()
	 */
	public abstract boolean isReadThroughEnabled();
	

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#isWriteThroughEnabled()
	 */
	public abstract boolean isWriteThroughEnabled();

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#isWriteBehindEnabled()
	 */
	public abstract boolean isWriteBehindEnabled();

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#lock(java.lang.String, java.lang.Object, boolean, int)
	 */
	public abstract boolean lock(String key, Object transactionId, boolean wait, int timeout) throws CacheFunctionNotSupportedException;

	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#releaseLock(java.lang.String)
	 */
	public abstract boolean releaseLock(String key) throws CacheFunctionNotSupportedException;


	/* (non-Javadoc)
	 * @see com.fendenor.tafj.cache.ITAFJCache#query(com.fendenor.tafj.cache.QUERYTYPE, java.lang.Class, java.lang.String, java.lang.Object[])
	 */
	public abstract List<Object> query(QUERYTYPE queryType, Class<?> value, String queryStr, Object... params) throws CacheException, CacheFunctionNotSupportedException ;
}
