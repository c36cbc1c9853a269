/*
 * Wraps an Apache Ignite cache, either an embedded IgniteCache or a thin-client ClientCache,
 * behind the ITAFJCache operations, taking the thin-client path whenever clientCache is present.
 * Values are encrypted on the way in by getEncryptedPutValue and decrypted on the way out by
 * getEncryptedGetValue. Strings are handled whenever an encrypter is available; byte/char arrays
 * and @Encrypt-annotated fields are handled only when static switches read from the cache
 * properties are on. Asynchronous puts are throttled by a semaphore, and listeners running on a
 * dedicated pool release its permits. Memory locks are cache entries holding a WrappedObject
 * tagged with a per-class-load random id and the owning thread id. Ignite transactions are bound
 * to the calling thread, so transactionStart and transactionEnd or transactionAbort must run on
 * the same thread.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheErrors;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheMetrics;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.QUERYTYPE;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.cache.models.Encrypt;
import com.fendenor.tafj.cache.models.Encrypted;

import java.beans.PropertyDescriptor;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.annotation.Resource;
import javax.cache.Cache;
import javax.cache.processor.EntryProcessor;
import javax.ejb.EJBContext;
import javax.ejb.MessageDrivenContext;
import javax.transaction.UserTransaction;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteTransactions;
import org.apache.ignite.cache.CachePeekMode;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.Query;
import org.apache.ignite.cache.query.QueryCursor;
import org.apache.ignite.cache.query.ScanQuery;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.apache.ignite.cache.query.SqlQuery;
import org.apache.ignite.client.ClientCache;
import org.apache.ignite.client.IgniteClient;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.configuration.TransactionConfiguration;
import org.apache.ignite.lang.IgniteFuture;
import org.apache.ignite.transactions.Transaction;
import org.apache.ignite.transactions.TransactionDeadlockException;
import org.apache.ignite.transactions.TransactionException;
import org.apache.ignite.transactions.TransactionTimeoutException;

/**
 * In embedded mode ignite, cache and cacheConfig are set and clientCache is empty. In thin-client
 * mode only thinClient and clientCache are set, so operations that need ignite, the async-put
 * machinery or metrics either throw or return a fallback value.
 */
public class TAFJIgniteCache extends BaseCache implements ITAFJCache 
{
	/**
	 * Starts as null rather than empty; the constructors replace it, with Optional.empty() in
	 * thin-client mode, which is why getMetrics also checks for null.
	 */
	private Optional<IgniteCache<Object, Object>> cache = null; // Ignite cache.
	private Ignite ignite = null; // Ignite instance.
	private CacheMetrics cacheMetrics = null; // Metrics proxy.
	/**
	 * Holds the latest Ignite metrics snapshot taken by getMetrics; the proxy in cacheMetrics
	 * reads from here on every call, so one proxy can serve newer snapshots.
	 */
	private AtomicReference<org.apache.ignite.cache.CacheMetrics> cacheMetricsTarget
			= new AtomicReference<org.apache.ignite.cache.CacheMetrics>();
	/**
	 * Bounds the number of putAsync/putAllAsync operations in flight; executeAsyncPut takes a
	 * permit, and the future listener returns it, or the catch block does if the put fails to
	 * start.
	 */
	private Semaphore cachePutAsyncSemaphore;
	private ExecutorService cachePutAsyncFutureExecutorService;
	/**
	 * When true a caller blocks until a permit frees up; when false a write that finds no permit
	 * is dropped and only logged.
	 */
	private boolean cachePutAsyncBackPressureEnabled;
	/**
	 * Time of the last skipped-write warning; starting at 0 means the first skip is always logged,
	 * since the elapsed time then far exceeds 10000 ms.
	 */
	private long cachePutAsyncSkippedWriteLastLogEntryMillis = 0L;
	/**
	 * These three are static, so an embedded-mode constructor that parses them successfully
	 * overwrites them for every instance, not only its own.
	 */
	private static boolean ENCRYPT_BYTE_CHAR = false;
	private static boolean ENCRYPT_OBJECTS_STRING_TYPES = false;
	/**
	 * Timeout passed to txStart when transactionStart opens an Ignite transaction.
	 */
	private static int IGNITE_TNX_TIMEOUT = 0;
	private boolean igniteServerMode = false;
	private String gridName = null;
	
    @Resource
	private MessageDrivenContext messageDrivenContext = null;
	
	@Resource
	private EJBContext ejbContext = null;
	
    private CacheConfiguration cacheConfig = null;
    /**
     * Generated once when the class loads and used as the first part of every lock owner id, so
     * equal thread ids in different processes still give different owners.
     */
    private static final String uuid = UUID.randomUUID().toString();
    /**
     * Separates the uuid from the thread id in a lock owner id, e.g. "<uuid>;42" for thread 42;
     * amOwner splits on it and expects exactly two parts.
     */
    private static final String UID_DELIM = ";";
    /**
     * Present only in thin-client mode; close uses it to decide whether to close the client or the
     * embedded cache.
     */
    private Optional<IgniteClient> thinClient = Optional.empty();
    private Optional<ClientCache<Object, Object>> clientCache = Optional.empty();
    
    /**
     * Per-thread flag that starts false on each thread. transactionStart sets it true when a
     * physical transaction is requested, and transactionEnd and transactionAbort reset it.
     */
    protected static final ThreadLocal<Boolean> JTATRANSACTIONS = new ThreadLocal<Boolean>() {
		protected Boolean initialValue() {
			return new Boolean(false);
		}
	};

	/**
	 * Builds the embedded-mode wrapper. It reads the encryption switches, transaction timeout,
	 * async-put limits and server mode from the shared cache properties, and keeps the cache
	 * configuration for the read/write-through checks.
	 */
	@SuppressWarnings("unchecked")
	public TAFJIgniteCache(CacheParameters params, IgniteCache<Object, Object> cache, Ignite ignite)
	{
		this.ignite = ignite;
		this.params = params;
		this.cache = Optional.of(cache);
		this.cacheName = params.getCacheName();
		IgniteConfiguration cfg = IgniteFactory.getIgniteConfiguration();
		// Sets the floor for the lock polling interval used by waitForLock.
		LOCK_SLEEP_TIME = params.getLockSleepTime();
		// If one of these parses throws, the remaining ones are skipped and the static fields keep
		// whatever values they already held.
		try {
			IGNITE_TNX_TIMEOUT = Integer.parseInt(TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_IGNITE_TNX_TIMEOUT,  CacheConstants.DEFAULT_IGNITE_TNX_TIMEOUT));
			ENCRYPT_BYTE_CHAR = Boolean.parseBoolean(TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_ENCRYPT_BYTE_CHAR,  CacheConstants.DEFAULT_ENCRYPT_BYTE_CHAR));
			ENCRYPT_OBJECTS_STRING_TYPES = Boolean.parseBoolean(TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_ENCRYPT_STRING_TYPES,  CacheConstants.DEFAULT_ENCRYPT_STRING_TYPES));
		} catch (Exception e) {
			// Defaults and continue.
		}
		// Outside the try, so a non-numeric value makes the constructor throw
		// NumberFormatException, and a value of 0 or less makes newFixedThreadPool throw
		// IllegalArgumentException.
		final int cachePutAsyncMaxInFlight = Integer.parseInt(TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_CACHE_PUT_ASYNC_MAX_IN_FLIGHT, CacheConstants.DEFAULT_CACHE_PUT_ASYNC_MAX_IN_FLIGHT));
		// Fair, so callers waiting in backpressure mode receive permits in arrival order.
		this.cachePutAsyncSemaphore = new Semaphore(cachePutAsyncMaxInFlight, true);
		// Runs the completion listeners of async puts; it is sized to the permit count, as no more
		// puts than that can hold a permit at once.
		this.cachePutAsyncFutureExecutorService = Executors.newFixedThreadPool(cachePutAsyncMaxInFlight);
		this.cachePutAsyncBackPressureEnabled = Boolean.parseBoolean(TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED, CacheConstants.DEFAULT_CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED));
		// new Boolean(String) yields true only for "true" ignoring case; a missing property gives
		// false.
		this.igniteServerMode = new Boolean(TAFJCacheFactory.getCacheProperties().getProperty("temn.tafj.cache.ignite.server.mode"));
		this.gridName = cfg.getGridName();
		// Kept for isReadThroughEnabled, isWriteThroughEnabled and isWriteBehindEnabled.
		this.cacheConfig = cache.getConfiguration(CacheConfiguration.class);		
		// String.format fills only the three %s slots with property key names, leaving the {}
		// placeholders for the logger to fill with the eight values that follow.
		logger.info(
			String.format("Creating Ignite cache={} gridName={} serverMode={} %s={} " + 
						  "%s={} %s={} cachePutAsyncMaxInFlight={} cachePutAsyncBackPressure={}",
						  CacheConstants.KEY_PROP_ENCRYPT_STRING_TYPES, CacheConstants.KEY_PROP_ENCRYPT_BYTE_CHAR, 
						  CacheConstants.KEY_PROP_IGNITE_TNX_TIMEOUT),
				this.cacheName, this.gridName, this.igniteServerMode, 
				ENCRYPT_OBJECTS_STRING_TYPES, ENCRYPT_BYTE_CHAR, IGNITE_TNX_TIMEOUT, 
				cachePutAsyncMaxInFlight, this.cachePutAsyncBackPressureEnabled);
	}

	/*
	 * For Ignite thin client.
	 */
	public TAFJIgniteCache(Optional<IgniteClient> cfg, Optional<ClientCache<Object, Object>> cache) {
		// In thin-client mode ignite, cacheConfig, cacheName and the async-put fields stay unset,
		// and the static encryption switches are not read here.
		this.thinClient = cfg;
		this.clientCache = cache;
		this.cache = Optional.empty();
	}

	/**
	 * Public entry to the get-side decryption for values fetched by other means; the checked
	 * UnsupportedEncodingException is logged and rethrown unchecked.
	 */
	public Object decryptValueIfRequired(Object key, Object value) {
		try {
			return getEncryptedGetValue(key, value);
		} catch (UnsupportedEncodingException e) {
			logger.error("Failed to decrypt value for key={}: {}", key.toString(), e.getMessage());
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * The EJB context wins when both are injected; returns null when neither is.
	 */
	private UserTransaction getUserTransaction() {
		UserTransaction tx = null;
		if (ejbContext != null) {
			tx = this.ejbContext.getUserTransaction();
		}
		else {
			if (messageDrivenContext != null) {
				tx = this.messageDrivenContext.getUserTransaction();
			}
		}
		return tx;
	}

	/**
	 * In thin-client mode this closes the whole IgniteClient, not only the cache; any failure is
	 * logged and turned into a CacheException.
	 */
	@Override
	public void close() {
		logger.info("Closing cache=" + this.cacheName);
		try {
			if (this.thinClient.isPresent()) {
				this.thinClient.get().close();
			}
			else {
				this.cache.get().close();
			}
		} catch(Exception e) {
			logger.error("Failed to close cache=" + this.cacheName, e);
			throw new CacheException(CacheErrors.ERROR_CLEAR);
		}
	}
	
	@Override
	public void clear() throws CacheException 
	{
		try {
			if (this.clientCache.isPresent()) {
				this.clientCache.get().clear();
			}
			else {
				this.cache.get().clear();
			}
		} catch (Exception e) {
			logger.error("clear failed with : ", e);
			throw new CacheException(CacheErrors.ERROR_CLEAR);
		}
	}

	@Override
	public boolean containsKey(Object key) 
	{
		// Errors are logged and reported as false, so a failed lookup looks the same as a missing
		// key.
		boolean containsKey = false;
		try {
			containsKey = this.clientCache.isPresent() ? this.clientCache.get().containsKey(key): this.cache.get().containsKey(key);
		} catch (Exception e) {
			logger.error("containsKey failed with key: " + key, e);
		}
		return containsKey;
	}

	@Override
	public Object get(Object key) 
	{
		Object object = null;
		try {
			// Without an encrypter the cache is not read at all and null comes back.
			if (getEncrypter() == null) {
				return null;
			}
			object = this.clientCache.isPresent() ? this.clientCache.get().get(key) : this.cache.get().get(key);
			// If decryption throws, the catch logs it and the raw stored value is returned; if the
			// read itself throws, null is returned.
			object = getEncryptedGetValue(key, object);
		} catch (Exception e) {
			logger.error("Get failed with key: " + key, e);
		}
		return object;
	}

	/**
	 * Only TransactionException is converted to CacheException; CacheFunctionNotSupportedException
	 * and other runtime exceptions propagate unchanged.
	 */
	@Override
	public Object invoke(boolean async, Object key, EntryProcessor entryProcessor, Object... arguments)
			throws CacheFunctionNotSupportedException, CacheException {
		Object result = null;
		try {
			if (this.clientCache.isPresent()) {
				throw new CacheFunctionNotSupportedException("invoke not supported on clientCache.");
			}
			// The async form returns the IgniteFuture from invokeAsync, so callers receive a
			// future rather than the processor's result.
			if (async) {
				result = this.cache.get().invokeAsync(key, entryProcessor, arguments);
			} else {
				result = this.cache.get().invoke(key, entryProcessor, arguments);
			}
		} catch (TransactionException e) {
			logger.error("invoke failed with key: " + key, e);
			throw new CacheException(CacheErrors.ERROR_PUT, e);
		}
		return result;
	}

	/**
	 * map must map keys to entry processors, as IgniteCache.invokeAll expects; the result is
	 * passed back as is, and it is a future when async is true.
	 */
	@Override
	public Object invokeAll(boolean async, Object map, Object... arguments)
			throws CacheFunctionNotSupportedException, CacheException {
		Object result = null;
		try {
			if (this.clientCache.isPresent()) {
				throw new CacheFunctionNotSupportedException("invokeAll not supported on clientCache.");
			}
			if (async) {
				result = this.cache.get().invokeAllAsync((Map) map, arguments);
			} else {
				result = this.cache.get().invokeAll((Map) map, arguments);
			}
		} catch (TransactionException e) {
			logger.error("invokeAll failed ", e);
			throw new CacheException(CacheErrors.ERROR_PUT, e);
		}
		return result;
	}

	private Object getEncryptedGetValue(Object key, Object object) throws UnsupportedEncodingException {

		// Decrypts by stored type. WrappedObject values are unwrapped, and byte[]/char[] are
		// decrypted only when ENCRYPT_BYTE_CHAR is set. If decryption gives null the stored value
		// is returned unchanged, and null input gives back null.
		if (object != null && object instanceof WrappedObject) {
			object = ((WrappedObject) object).getObject();
			// Arrays of length 0 or 1 pass through undecrypted, mirroring the put side, which
			// wraps and encrypts only arrays longer than one element.
			if (ENCRYPT_BYTE_CHAR && object instanceof byte[] && ((byte[]) object).length > 1) {
				String decrypted = getEncrypter().decrypt(new String((byte[]) object, "UTF8"));
				if (decrypted != null) {
					object = decrypted.getBytes("UTF8");
				}
			} else if (ENCRYPT_BYTE_CHAR && object instanceof char[] && ((char[]) object).length > 1) {
				String decrypted = getEncrypter().decrypt(new String((char[]) object));
				if (decrypted != null) {
					object = decrypted.toCharArray();
				}
			}
		} else if (object != null && object instanceof String) {
			String decrypted = getEncrypter().decrypt((String) object);
			if (decrypted == null) {
				logger.error("failed to decrypt: " + object + " for key: " + key);
			} else {
				object = decrypted;
			}
		} else if (object != null && ENCRYPT_BYTE_CHAR && object instanceof byte[]) {
			// An unwrapped byte[] decrypts to a String, not back to byte[]; the char[] branch
			// below likewise yields a String.
			String decrypted = getEncrypter().decrypt(new String((byte[]) object, "UTF8"));
			if (decrypted == null) {
				logger.error("failed to decrypt byte[]: " + object + " for key: " + key);
			} else {
				object = decrypted;
			}
		} else if (object != null && ENCRYPT_BYTE_CHAR && object instanceof char[]) {
			String decrypted = getEncrypter().decrypt(new String((char[]) object));
			if (decrypted == null) {
				logger.error("failed to decrypt char[]: " + object + " for key: " + key);
			} else {
				object = decrypted;
			}
		} else if (object != null && ENCRYPT_OBJECTS_STRING_TYPES && (object instanceof Encrypted)) {
			// reflectObject returns false in decrypt mode, so the object's encrypted flag is
			// cleared whether or not decryption succeeded.
			if (((Encrypted) object).isEncrypted()) {
				((Encrypted) object).setEncrypted(reflectObject(getEncrypter(), key, object, false));
			}
		}
		return object;
	}
	
	/**
	 * Runs a full ScanQuery over the cache and collects keys into a new set; on error it logs and
	 * returns whatever keys were gathered before the failure.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Set keySet() 
	{
		Set keys = new HashSet();
		try {
			ScanQuery<Object, Object> query = new ScanQuery<>();
			QueryCursor cursor = this.clientCache.isPresent() ? this.clientCache.get().query(query) : this.cache.get().query(query);
			// getAll pulls every entry, values included, into memory before the keys are
			// extracted.
			List entries = cursor.getAll();
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				Cache.Entry entry = (Cache.Entry) iterator.next();
				keys.add(entry.getKey());
			}
		} catch (Exception e) {
			logger.error("keySet failed with : ", e);
		}
		return keys;
	}

	@Override
	public boolean isClosed() 
	{	
		// The thin-client path reports open without asking the client; a failed check reports
		// closed.
		boolean closed = true;
		try {
			closed = this.clientCache.isPresent() ? false: this.cache.get().isClosed();
		} catch (Exception e) {
			logger.error("isClosed failed with: ", e);
		}
		return closed;
	}

	@Override
	public void put(Object key, Object object) {
		
		// Encrypts before storing; with no encrypter the value becomes null, and that null is what
		// is handed to put.
		object = getEncryptedPutValue(key, object);
		
		if (this.clientCache.isPresent()) {
			this.clientCache.get().put(key, object);
		} else {
			this.cache.get().put(key, object);
		}
	}

	@Override
	public void putAsync(Object key, Object object) throws CacheException, CacheFunctionNotSupportedException {

		// The value is encrypted before the thin-client check, so on a thin client an encryption
		// failure surfaces before the unsupported-function error.
		Object encryptedValue = getEncryptedPutValue(key, object);
		if (this.clientCache.isPresent()) {
			throw new CacheFunctionNotSupportedException(
					"Cache putAsync not supported yet for the Ignite thin client.");
		}
		
		// Abort/skip async put if no more permits available.
		executeAsyncPut(1, () -> {
			// Runs only after a permit has been obtained; without backpressure and with no free
			// permit, the put is never started and the value is not written.
			return this.cache.get().putAsync(key, encryptedValue);
		});
	}

	@Override
	public void putAll(Map<Object, Object> map) throws CacheException, CacheFunctionNotSupportedException {
		
		// A new map receives the encrypted values, so the caller's map keeps its plaintext
		// entries, except Encrypted objects, which are encrypted in place.
		Map<Object, Object> p = new HashMap<>();
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			p.put(entry.getKey(), getEncryptedPutValue(entry.getKey(), entry.getValue()));
		}
		
		if (this.clientCache.isPresent()) {
			this.clientCache.get().putAll(p);
		} else {
			this.cache.get().putAll(p);
		}
	}

	@Override
	public void putAllAsync(Map<Object, Object> map) throws CacheException, CacheFunctionNotSupportedException {

		// Encrypts into a copy before the thin-client check, as putAll does.
		Map<Object, Object> p = new HashMap<>();
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			p.put(entry.getKey(), getEncryptedPutValue(entry.getKey(), entry.getValue()));
		}
		
		if (this.clientCache.isPresent()) {
			throw new CacheFunctionNotSupportedException("Cache putAllAsync not supported yet for the Ignite thin client.");
		}

		// Abort/skip async put if no more permits available.
		executeAsyncPut(map.size(), () -> {
			// The whole batch uses a single permit; map.size() is passed only for the log
			// messages.
			return this.cache.get().putAllAsync(p);
		});
	}

	/*
	 * Execute async put. Without backpressure the write is skipped if no
	 * permits are available; with backpressure it waits for a permit.
	 */
	private void executeAsyncPut(
			long count, 
			Supplier<IgniteFuture<Void>> supplier) throws CacheException, CacheFunctionNotSupportedException {

		// Keeps thin-client mode away from the semaphore and executor, which only the
		// embedded-mode constructor creates.
		if (this.clientCache.isPresent()) {
			throw new CacheFunctionNotSupportedException("Cache putAllAsync not supported yet for the Ignite thin client.");
		}		
		if (this.cachePutAsyncBackPressureEnabled) {
			try {
				// Wait for permit if backpressure is enabled.
				this.cachePutAsyncSemaphore.acquire();
			} catch (InterruptedException e) {
				throw new CacheException(CacheErrors.ERROR_PUT);
			}
		} else {
			// Abort if no permits available, log the skipped write and continue.
			if (!this.cachePutAsyncSemaphore.tryAcquire()) {
				// Example: a skip at t=25000 ms after a warning at t=20000 ms stays silent (5000 <
				// 10000), while one at t=30000 ms logs and resets the timer.
				if ((System.currentTimeMillis() - this.cachePutAsyncSkippedWriteLastLogEntryMillis) >= 10000) {
					logger.warn("Skipping cache write - cache grid is busy. Supressing further warnings for 10 seconds. count={}", count);
					this.cachePutAsyncSkippedWriteLastLogEntryMillis = System.currentTimeMillis(); // Debounce the warning loop to 10 secs.
				}
				return;
			}
		}
		
        // Captured before the put starts so the listener can log the elapsed time.
        final long startTime = System.currentTimeMillis();
		try {
			// The supplier starts the Ignite put; if it throws, no listener exists to release the
			// permit, so the catch block releases it.
			IgniteFuture<Void> fut = supplier.get();
			// The listener runs on cachePutAsyncFutureExecutorService once the future completes,
			// successfully or not, so the permit comes back in either case.
			fut.listenAsync(f -> {
			// Release permit upon completion.
				this.cachePutAsyncSemaphore.release();
				if (logger.isDebugEnabled()) {
					logger.debug("Asynchronous cache put has finished: startTime={} count={} elapsedMillis={} isDone={} availablePermits={}",
							startTime, count, (System.currentTimeMillis()-startTime), 
							Optional.ofNullable(f)
							  .map((future) -> future.isDone()).orElse(false),
							this.cachePutAsyncSemaphore.availablePermits());
				}
			}, this.cachePutAsyncFutureExecutorService);
		} catch (Exception e) {
			// Release permit and skip cache write.
			this.cachePutAsyncSemaphore.release();
			// With backpressure the failure is reported to the caller; without it the write is
			// dropped and logged under the same 10-second debounce as skipped writes.
			if (this.cachePutAsyncBackPressureEnabled) {
				throw new CacheException(CacheErrors.ERROR_PUT, e);
			} else {
				if ((System.currentTimeMillis() - this.cachePutAsyncSkippedWriteLastLogEntryMillis) >= 10000) {
					logger.warn("Skipping cache write - cache put failed. Supressing further warnings for 10 seconds. count={} error={}", count, e.getMessage());
					this.cachePutAsyncSkippedWriteLastLogEntryMillis = System.currentTimeMillis(); // Debounce the warning loop to 10 secs.
				}
			}
		}		
	}

	/**
	 * Uses this instance's encrypter; the static overload holds the logic.
	 */
	protected Object getEncryptedPutValue(Object key, Object object) {
		return getEncryptedPutValue(getEncrypter(), key, object);
	}
	
	/**
	 * Returns what should be stored. That is an encrypted String, a WrappedObject holding an
	 * encrypted byte[] or char[] longer than one element, or an Encrypted object updated in place.
	 * All other types and null come back unchanged.
	 */
	protected static Object getEncryptedPutValue(ConcurrentEncrypter encrypter, Object key, Object object) {
		
		Object originalValue = object;
		String encryptedString = null;
		
		try {
			// With no encrypter null is returned for every value, including ones that would not be
			// encrypted.
			if (encrypter == null) {
				return null;
			}
			if (object != null && (object instanceof String)) {
		        encryptedString = encrypter.encrypt((String) object);
				// A null from encrypt on non-null input counts as failure, and null is returned
				// instead of the plaintext.
				if (encryptedString == null && originalValue != null) {
					logger.error("encrypter failed on " + encryptedString);
					return null;
				}
				object = encryptedString;
			} else if (object != null && ENCRYPT_BYTE_CHAR && object instanceof byte[] && ((byte[]) object).length > 1) {
				object = new WrappedObject(encrypter.encrypt(new String((byte[]) object, "UTF8")).getBytes());
			} else if (object != null && ENCRYPT_BYTE_CHAR && object instanceof char[] && ((char[]) object).length > 1) {
				object = new WrappedObject(encrypter.encrypt(new String((char[]) object)).toCharArray());
			} else if (object != null && ENCRYPT_OBJECTS_STRING_TYPES && object instanceof Encrypted) {
				boolean encrypted = ((Encrypted) object).isEncrypted();
				if (!encrypted) {
					encrypted = reflectObject(encrypter, key, object, true);
				}
				((Encrypted) object).setEncrypted(encrypted);
			}
		} catch (Exception e) {
			logger.error("TAFJIgnite cache put failed on key : " + key + " with: ", e);
			throw new CacheException(CacheErrors.ERROR_PUT, e);
		}
		return object;
	}

	private static boolean reflectObject(ConcurrentEncrypter encrypter, Object key, Object object, boolean encrypt) {
		
		PropertyDescriptor pd;
		// getDeclaredFields covers only the object's own class, so @Encrypt fields declared in a
		// superclass are not processed.
		Field[] fields = object.getClass().getDeclaredFields();
		boolean encryptedReflection = false;
		
		try {
			for (Field field: fields) {
				
				// Skips compiler-generated fields, which have no matching getter or setter.
				if (field.isSynthetic()) {
					continue;
				}				
				if (field.getAnnotation(Encrypt.class) == null) {
					continue;
				}
				
				Class returnType = field.getType();
				String key_field = field.getName();
				
				String value = null;
				String valueR = null;
				byte[] value_byteArray = null;
				char[] value_char = null;
				byte[] valueR_byteArray = null;
				char[] valueR_char = null;
				
				// Requires bean-style getter and setter for the field; a missing one throws
				// IntrospectionException, which ends the whole loop in the catch below with
				// earlier fields already changed.
				pd = new PropertyDescriptor(key_field, object.getClass());
				if (returnType == String.class) {
					value = (String) pd.getReadMethod().invoke(object, (Object[]) null);
				} else if (returnType == byte[].class) {
					value_byteArray = (byte[]) pd.getReadMethod().invoke(object, (Object[]) null);
				} else if (returnType == char[].class) {
					value_char = (char[]) pd.getReadMethod().invoke(object, (Object[]) null);
				} else {
					continue; // @Encrypt case other than String, char[], and byte[]
				}

				// Encrypt branches are tested first; when encrypt is false, control falls through
				// to decrypt branches of the same shape. Null or empty values reach the final else
				// and are left untouched.
				if (encrypt && returnType == byte[].class
						&& (value_byteArray != null && value_byteArray.length > 0)) {
					valueR_byteArray = encrypter.encrypt(value_byteArray);
					encryptedReflection = true;
				} else if (encrypt && returnType == char[].class 
						&& (value_char != null && value_char.length > 0)) {
					valueR_char = encrypter.encrypt(value_char);
					encryptedReflection = true;
				} else if (encrypt && value != null && value.length() > 0) {
					valueR = encrypter.encrypt(value);
					encryptedReflection = true;
				} else if (returnType == byte[].class 
						&& (value_byteArray != null && value_byteArray.length > 0)) {
					valueR_byteArray = encrypter.decrypt(value_byteArray);
				} else if (returnType == char[].class 
						&& (value_char != null && value_char.length > 0)) {
					valueR_char = encrypter.decrypt(value_char);
				} else if (value != null && value.length() > 0) {
					valueR = encrypter.decrypt(value);
				} else {
					continue; // @Encrypt field empty.
				}
				
				// Writes the result back through the setter; a null result from the encrypter is
				// written as null.
				if (returnType == String.class) {
					pd.getWriteMethod().invoke(object, valueR);
				} else if (returnType == byte[].class) {
					pd.getWriteMethod().invoke(object, valueR_byteArray);
				} else if (returnType == char[].class) {
					pd.getWriteMethod().invoke(object, valueR_char);
				}
			}
		} catch (Exception e) {
			// Any failure resets the result, so the caller records the object as not encrypted
			// even if some fields were already encrypted.
			encryptedReflection = false;
			logger.error("Failed encrypting key={}", key);
		}
		return encryptedReflection;
	}

	@Override
	public boolean remove(Object key) throws CacheException {
		
		int retryCount = 0;
		int MAX_RETRIES = 0;
		
		try {
			// Returns the cache's own answer, true if an entry was removed and false if the key
			// was absent; failures become CacheException.
			return this.clientCache.isPresent() ? this.clientCache.get().remove(key) : this.cache.get().remove(key);
		} catch (Exception e) {
			logger.error("remove failed with key={} ", key, e);
			throw new CacheException(CacheErrors.ERROR_REMOVE);
		}
	}

	@Override
	public void removeAll() throws CacheException {
		
		try {
			if (this.clientCache.isPresent()) {
				this.clientCache.get().removeAll();
			} else {
				this.cache.get().removeAll();
			}
		} catch (Exception e) {
			logger.error("IgniteCache removeAll failed with: ", e);
			throw new CacheException(CacheErrors.ERROR_REMOVE);
		}
	}

	@Override
	public boolean isTAFJCache() {
		return false;
	}

	@Override
	public int size() {
		
		// CachePeekMode.ALL counts entries across every peek mode rather than a single one; on
		// error 0 is returned.
		int size = 0;
		try {
			size = this.clientCache.isPresent() 
					? this.clientCache.get().size(CachePeekMode.ALL) 
					: this.cache.get().size(CachePeekMode.ALL);
		} catch (Exception e) {
			logger.error("size failed with: ", e);
		}
		return size;
	}

	/**
	 * Takes or renews an in-cache lock stored under lockKey as a WrappedObject tagged with the
	 * calling thread's owner id, with value as its payload. Returns true when the caller holds the
	 * lock afterwards.
	 */
	@Override
	// Memory Table lock
	public boolean lock(String lockKey, Object value, boolean premptive, int lockOverridePollInMillis)
			throws CacheFunctionNotSupportedException {
		
		boolean result;

		lock_logger.debug(
				"IgniteCache Memorylocking: Lock={} waitForLock={} pollTimeinMillis={}",
				lockKey, premptive, lockOverridePollInMillis);
		
		// The cast assumes lock keys hold only WrappedObject values; it runs outside the try, so a
		// different stored type throws ClassCastException to the caller.
		WrappedObject valueObject = (this.clientCache.isPresent()) 
			? (WrappedObject) this.clientCache.get().get(lockKey) 
			: (WrappedObject) this.cache.get().get(lockKey);

		// When the lock exists and premptive is false the call never waits: the owner renews and
		// gets true, and anyone else gets false at once.
		if (valueObject != null && !premptive) {
			return renewLease(valueObject, lockKey, value);
		}

		// Owner attempting to renew lease.
		if (valueObject != null && renewLease(valueObject, lockKey, value)) {
			return true;
		} else {
			try {
				// Reached when the lock is absent, or held by another owner with premptive true; a
				// fresh WrappedObject carries the caller's owner id.
				WrappedObject wrappedObject = new WrappedObject(value);
				// The owner id takes the form "<uuid>;17" for thread 17, so the same thread id
				// under another class load does not match.
				wrappedObject.setUniqueId(uuid + UID_DELIM + Thread.currentThread().getId());
				// putIfAbsent is the atomic step: it stores the lock only if the key is absent, so
				// two callers racing here cannot both get true.
				result = (this.clientCache.isPresent()) 
					? this.clientCache.get().putIfAbsent(lockKey, wrappedObject) 
					: this.cache.get().putIfAbsent(lockKey, wrappedObject);
				// On failure the caller blocks in waitForLock until the current holder releases;
				// that wait has no upper bound.
				result = (result == false)
					 ? this.waitForLock(lockKey, wrappedObject, lockOverridePollInMillis)
					 : result;
				return result;
			} catch (Exception e) {
				lock_logger.error("IgniteCache lock Exception on: " + lockKey, e);
				return false;
			}
		}
	}
	
	/**
	 * True only when the id has exactly two parts matching this class load's uuid and the calling
	 * thread's id; ids in any other form count as not owned.
	 */
	private boolean amOwner(WrappedObject wrappedObject) {
		final String[] tokens = wrappedObject.getUniqueId().split(UID_DELIM);
		if (tokens.length != 2) {
			return false;
		}
		// Check if caller owns the lock.
		return tokens[0].equals(uuid) 
			&& tokens[1].equals(Long.toString(Thread.currentThread().getId()));
	}

	/**
	 * Overwrites the lock entry with nextValue only for the owner, keeping the original owner id;
	 * for any other caller the entry is left unchanged and false is returned.
	 */
	private boolean renewLease(WrappedObject valueObject, String lockKey, Object nextValue) {
		
		lock_logger.debug(
				"IgniteCache Memorylocking: Renewing lease for Lock={} uid={}",
				lockKey, valueObject.getUniqueId());
		// Check if caller owns the lock.
		if (amOwner(valueObject)) {
			WrappedObject wObject = new WrappedObject(nextValue);
			wObject.setUniqueId(valueObject.getUniqueId());
			if (this.clientCache.isPresent()) {
				this.clientCache.get().put(lockKey, wObject);
			} else {
				this.cache.get().put(lockKey, wObject);
			}
			lock_logger.debug(
					"IgniteCache Memorylocking: renewed lease for rec={} uid={}",
					lockKey, valueObject.getUniqueId());
			return true;
		} else {
			lock_logger.debug(
					"IgniteCache Memorylocking: didn't renew lease for rec={} uid={}",
					lockKey, valueObject.getUniqueId());
			return false;
		}
	}

	/**
	 * Polls putIfAbsent after each sleep until it succeeds; only an exception, including an
	 * interrupt during sleep, ends the loop, and then false is returned.
	 */
	private boolean waitForLock(String key, WrappedObject nestedOwnerValue, long pollInterval) {
		
		boolean currentVal = false;
		boolean putIfAbsent = false;
		try {
			// Example: with pollInterval 50 and LOCK_SLEEP_TIME 200 the loop sleeps 200 ms; with
			// pollInterval 500 it sleeps 500 ms.
			pollInterval = (pollInterval < LOCK_SLEEP_TIME) ? LOCK_SLEEP_TIME : pollInterval;
			while (true) {
				Thread.sleep(pollInterval);
				if (lock_logger.isDebugEnabled()) {
					lock_logger.debug(
							"Ignite Memorylocking: Waiting for {} millis on lock={} with cache={} value={}",
							pollInterval, key, this.cacheName, nestedOwnerValue.getUniqueId());
				}
				// Stores the caller's own WrappedObject, so on success the lock carries the owner
				// id set in lock.
				currentVal = (this.clientCache.isPresent()) 
					? this.clientCache.get().putIfAbsent(key, nestedOwnerValue) 
					: this.cache.get().putIfAbsent(key, nestedOwnerValue);
				if (currentVal) {
					if (lock_logger.isDebugEnabled()) {
						lock_logger.debug("Ignite Memorylocking: Got Lock " + key);
					}
					putIfAbsent = currentVal;
					break;
				}
			}
		} catch (Exception e) {
			lock_logger.error("Ignite Memorylocking: Exception in waitForLock: " + key, e);
			putIfAbsent = false;
		}
		return putIfAbsent;
	}

	/**
	 * Removes the lock only when the calling thread owns it; an absent lock, another owner's lock
	 * or a failure all return false.
	 */
	@Override
	public boolean releaseLock(String lockKey) throws CacheFunctionNotSupportedException {
		
		boolean result = false;
		lock_logger.debug("IgniteCache Memorylocking: Releasing lock " + lockKey);
		try {
			WrappedObject wObject = (this.clientCache.isPresent()) 
				? (WrappedObject) this.clientCache.get().get(lockKey) 
				: (WrappedObject) this.cache.get().get(lockKey);
			if (wObject != null && amOwner(wObject)) {
				result = (this.clientCache.isPresent()) 
					? this.clientCache.get().remove(lockKey) 
					: this.cache.get().remove(lockKey);
				lock_logger.debug(
						"IgniteCache Memorylocking: Remove lock returned={} for lock={} uid={} ",
						result, lockKey, wObject.getUniqueId());
			} else {
				lock_logger.debug("IgniteCache Memorylocking: Release lock, lock not found for " + lockKey);
			}
		} catch (Exception e) {
			lock_logger.error("IgniteCache Error in releasing lock: " + lockKey, e);
			logger.error("IgniteCache Error in releasing lock, remove failed with: ", e);
		}
		return result;
	}

	/**
	 * With startPhysicalTransaction only the thread-local JTA flag is set and no Ignite
	 * transaction begins. Otherwise an Ignite transaction is started on the calling thread with
	 * the grid's default concurrency and isolation.
	 */
	@Override
	public boolean transactionStart(String cacheName, boolean startPhysicalTransaction) throws CacheException {

		int retryCount = 0;
		
		try {
			if (startPhysicalTransaction) {
				JTATRANSACTIONS.set(new Boolean(true));
			} else {
				IgniteTransactions txs = this.ignite.transactions();
				// Goes to txStart(org.apache.ignite.transactions.TransactionConcurrency, org.apache.ignite.transactions.TransactionIsolation, long, int)
				TransactionConfiguration txCfg = this.ignite.configuration().getTransactionConfiguration();
				// Ignite binds the new transaction to this thread, so transactionEnd and
				// transactionAbort find it through tx() only when called on the same thread.
				txs.txStart(txCfg.getDefaultTxConcurrency(), txCfg.getDefaultTxIsolation(), IGNITE_TNX_TIMEOUT, 0);
			}
		} catch (Exception e) {
			logger.error("IgniteCache Error in transactionStart: " + e.getMessage());
			throw new CacheException(CacheErrors.ERROR_TNX_START, e);
		}
		// Set only after the start succeeded; a failure throws before reaching here.
		isTransactionStarted = true;
		return isTransactionStarted;
	}

	@Override
	public boolean transactionEnd(String cacheName) throws CacheException {

		// No handling for retries or in-doubt transactions.
		boolean returnValue = false;
		Transaction txn = null;
		try {
			// tx() returns the thread's current Ignite transaction or null. With none, for example
			// after a physical-transaction start, nothing is committed and false is returned.
			txn = this.ignite.transactions().tx();
			if (txn != null) {
				txn.commit();		
				returnValue = true;
			}
		} catch (Exception e) {
			logger.error("IgniteCache Error in transactionEnd: " + e.getMessage());
			// Only a TransactionTimeoutException caused by a TransactionDeadlockException gets the
			// extra deadlock log line; the CacheException is thrown for every failure.
			if (e.getCause() instanceof TransactionTimeoutException) {
				if (e.getCause().getCause() instanceof TransactionDeadlockException) {
					logger.error("Timeout or deadlock:" + e.getCause().getCause().getMessage());
				}
			}
			throw new CacheException(CacheErrors.ERROR_TNX_END, e);
		} finally {
			// Runs on success and failure alike: it clears the started flag, the shared store
			// connection and the JTA flag for this thread, then closes the transaction, ignoring
			// close errors.
			isTransactionStarted = false;
			BaseCacheStore.SHAREDCONNECTION.set(null);
			JTATRANSACTIONS.set(new Boolean(false));
			if (txn != null) {
				try {
					txn.close();
				} catch (Exception e) {
					// Ignore.
				}
			}
		}
		return returnValue;
	}

	@Override
	public boolean transactionAbort(String cacheName) throws CacheException {

		// No handling for retries or in-doubt transactions.
		Transaction txn = null;
		try {
			txn = this.ignite.transactions().tx();
			if (txn != null) {
				txn.rollback();		
			}
			// Returns true even when no transaction was active.
			return true;
		} catch (Exception e) {
			logger.error("IgniteCache Error in transactionAbort: " + e.getMessage());
			if (e.getCause() instanceof TransactionTimeoutException) {
				if (e.getCause().getCause() instanceof TransactionDeadlockException) {
					logger.error("Timeout or deadlock:" + e.getCause().getCause().getMessage());
				}
			}
			throw new CacheException(CacheErrors.ERROR_TNX_ABORT, e);
		} finally {
			isTransactionStarted = false;
			BaseCacheStore.SHAREDCONNECTION.set(null);
			JTATRANSACTIONS.set(new Boolean(false));
			if (txn != null) {
				try {
					txn.close();
				} catch (Exception e) {
					// Ignore.
				}
			}
		}
	}

	/**
	 * Thin-client mode has no cacheConfig, so this and the two checks below report false there.
	 */
	@Override
	public boolean isReadThroughEnabled() {
		return (this.cacheConfig != null) ? this.cacheConfig.isReadThrough() : false;
	}

	@Override
	public boolean isWriteThroughEnabled() {
		return (this.cacheConfig != null) ? this.cacheConfig.isWriteThrough() : false;
	}

	@Override
	public boolean isWriteBehindEnabled() {
		return (this.cacheConfig != null) ? this.cacheConfig.isWriteBehindEnabled() : false;
	}

	/**
	 * Runs an SQL or SQL-fields query and returns a flat list. For SQL that is the decrypted
	 * values of the matching entries, with the keys dropped; for SQLFIELDS it is the raw column
	 * values of all rows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object> query(QUERYTYPE ignite_query_type, Class<?> objectType, String query, Object... arguments)
			throws CacheException, CacheFunctionNotSupportedException {

		SqlQuery<?, ?> sq = null;
		SqlFieldsQuery sf = null;
		List<Object> returnList = new ArrayList<>();
		// objectType names the value type the SqlQuery searches; arguments are bound only when
		// supplied.
		if (ignite_query_type == QUERYTYPE.SQL) {
			if (arguments == null || arguments.length == 0) {
				sq = new SqlQuery<>((Class<?>) objectType, query);
			} else {
				sq = new SqlQuery<>((Class<?>) objectType, query).setArgs(arguments);
			}
			try {
				QueryCursor<?> cursor = (this.clientCache.isPresent()) 
					? this.clientCache.get().query(sq) 
					: this.cache.get().query(sq);
				Throwable primary = null;
				try {
					for (Iterator<?> iterator = cursor.iterator(); iterator.hasNext();) {
						Cache.Entry<?, ?> entry = (Cache.Entry<?, ?>) iterator.next();
						// The list receives the decrypted value.
						returnList.add(getEncryptedGetValue(entry.getKey(), entry.getValue()));
					}
				} catch (Throwable t) {
					primary = t;
					throw t;
				} finally {
					// Mirrors try-with-resources: if iteration failed, a close failure is attached
					// to that error as suppressed instead of replacing it.
					if (cursor != null) {
						if (primary != null) {
							try {
								cursor.close();
							} catch (Throwable suppressed) {
								primary.addSuppressed(suppressed);
							}
						} else {
							cursor.close();
						}
					}
				}			
			} catch (Exception e) {
				logger.error("Error in TAFJIgnite sql query: " + query + " " + e.getMessage());
				throw new CacheException(CacheErrors.ERROR_QUERY, e);
			}
		} else if (ignite_query_type == QUERYTYPE.SQLFIELDS) {
			if (arguments == null || arguments.length == 0) {
				sf = new SqlFieldsQuery(query);
			} else {
				sf = new SqlFieldsQuery(query).setArgs(arguments);
			}
			try {
				FieldsQueryCursor<List<?>> cursor = (this.clientCache.isPresent()) 
						? this.clientCache.get().query(sf) 
						: this.cache.get().query(sf);
				Throwable primary = null;
				try {
					// Rows are flattened in order, e.g. two rows of three columns give six list
					// elements; field values are not decrypted.
					for (Iterator<?> iterator = cursor.iterator(); iterator.hasNext();) {
						List<?> entries = (List<?>) iterator.next();
						for (Iterator<?> iterator2 = entries.iterator(); iterator2.hasNext();) {
							Object object = iterator2.next();
							returnList.add(object);
						}
					}
				} catch (Throwable t) {
					primary = t;
					throw t;
				} finally {
					if (cursor != null) {
						if (primary != null) {
							try {
								cursor.close();
							} catch (Throwable suppressed) {
								primary.addSuppressed(suppressed);
							}
						} else {
							cursor.close();
						}
					}
				}
			} catch (Exception e) {
				logger.error("Error in TAFJIgnite fields query: " + query + " " + e.getMessage());
				throw new CacheException(CacheErrors.ERROR_QUERY, e);
			}
		}
		// Any other query type yields an empty list.
		return returnList;
	}

	/**
	 * Returns the cursor unread; the caller must iterate and close it, and the values it yields
	 * are not decrypted.
	 */
	@Override
	public Object query(Object query, Object... arguments) throws CacheException, CacheFunctionNotSupportedException {

		QueryCursor<?> queryCursor = null;
		try {
			queryCursor = (this.clientCache.isPresent()) 
					? this.clientCache.get().query((Query<?>) query) 
					: this.cache.get().query((Query<?>) query);
		} catch (Exception e) {
			logger.error("Error in TAFJIgnite query: " + ((Query<?>) query).toString() + " " + e.getMessage());
			throw new CacheException(CacheErrors.ERROR_QUERY, e);
		}
		return queryCursor;
	}

	/**
	 * Runs an entry query and returns its entries fully read with decrypted values; the cursor is
	 * closed before returning.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Cache.Entry<Object, Object>> query(QUERYTYPE ignite_query_type, Object query, Object... arguments)
			throws CacheException, CacheFunctionNotSupportedException {

		List<Cache.Entry<Object, Object>> returnList = new ArrayList<>();
		try {
			QueryCursor<Cache.Entry<Object, Object>> cursor = (this.clientCache.isPresent()) 
					? this.clientCache.get().query((Query<Cache.Entry<Object, Object>>) query) 
					: this.cache.get().query((Query<Cache.Entry<Object, Object>>) query);
			
			Throwable primary = null;
			try {
				for (Iterator<?> iterator = cursor.iterator(); iterator.hasNext();) {
					Cache.Entry<Object, Object> entry = (Cache.Entry<Object, Object>) iterator.next();
					final Object decryptedValue = getEncryptedGetValue(entry.getKey(), entry.getValue());
					// Reference comparison: when decryption returned the same object, as for
					// unencrypted values or Encrypted objects decrypted in place, the original
					// entry is kept.
					if (decryptedValue == entry.getValue()) {
						returnList.add(entry);
					} else {
						// Otherwise a new entry pairs the original key with the decrypted value;
						// unwrap still delegates to the original entry, so it exposes the stored
						// form.
						returnList.add(new Cache.Entry<Object, Object>() {
							@Override
							public Object getKey() {
								return entry.getKey();
							}

							@Override
							public Object getValue() {
								return decryptedValue;
							}

							@Override
							public <T> T unwrap(Class<T> clazz) {
								return entry.unwrap(clazz);
							}
						});
					}
				}
			} catch (Throwable t) {
				primary = t;
				throw t;
			} finally {
				if (cursor != null) {
					if (primary != null) {
						try {
							cursor.close();
						} catch (Throwable suppressed) {
							primary.addSuppressed(suppressed);
						}
					} else {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error in TAFJIgnite query: " + ((Query<?>) query).toString() + " " + e.getMessage());
			throw new CacheException(CacheErrors.ERROR_QUERY, e);
		}
		return returnList;
	}

	/**
	 * Keys are passed through as is, and failures are not wrapped in CacheException.
	 */
	@Override
	public void removeAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {
		
		if (this.clientCache.isPresent()) {
			this.clientCache.get().removeAll(keys);
		} else {
			this.cache.get().removeAll(keys);
		}
	}

	/**
	 * Decrypts values in the returned map through Map.Entry.setValue, so it relies on that map
	 * allowing setValue.
	 */
	@Override
	public Map<Object, Object> getAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {

		Map<Object, Object> map = (this.clientCache.isPresent()) 
				? this.clientCache.get().getAll(keys)
				: this.cache.get().getAll(keys);
		try {
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				Object value = entry.getValue();
				Object decryptedValue = getEncryptedGetValue(entry.getKey(), value);
				entry.setValue(decryptedValue);
			}
		} catch (UnsupportedEncodingException e) {
			throw new CacheException(CacheErrors.ERROR_GET, e);
		}
		return map;
	}

	/**
	 * Reports whether the cluster is active; without an Ignite instance it reports false.
	 */
	@Override
	public boolean isGridAlive() throws CacheFunctionNotSupportedException {
		if (this.clientCache.isPresent()) {
			throw new CacheFunctionNotSupportedException("isGridAlive not supported for thin client.");
		}
		if (this.ignite == null) {
			return false;
		}
		return this.ignite.cluster().active();
	}
	
	/**
	 * Takes a fresh snapshot of Ignite's metrics on each call and returns null in thin-client
	 * mode. The returned proxy is created on the first call and reused, reading whichever snapshot
	 * was stored last.
	 */
	@Override
	public CacheMetrics getMetrics() throws CacheFunctionNotSupportedException {
		if (this.cache == null || !this.cache.isPresent()) {
			return null;
		}
		// Set current metrics in shared reference.
		this.cacheMetricsTarget.set(this.cache.get().metrics());
		// The proxy reads the latest metrics from the shared reference on each call.
		if (this.cacheMetrics == null) {
			// Maps CacheMetrics method names to Ignite metric getters; values reflect the latest
			// getMetrics call, not the moment the proxy method is invoked.
			this.cacheMetrics = (CacheMetrics)Proxy.newProxyInstance(CacheMetrics.class.getClassLoader(), new Class[]{CacheMetrics.class}, (proxy, method, args) -> {
				org.apache.ignite.cache.CacheMetrics metrics = this.cacheMetricsTarget.get();
				switch (method.getName()) {
				case "totalEntriesCount":
					return metrics.getCacheSize();
				case "heapMemoryEntriesCount":
					return metrics.getHeapEntriesCount();
				case "offHeapMemoryEntriesCount":
					return metrics.getOffHeapEntriesCount();
				case "getsCount":
					return metrics.getCacheGets();
				case "getsAverageTimeMicros":
					// Ignite reports average times as float microseconds; the cast truncates them,
					// e.g. 12.7 becomes 12.
					return (long) metrics.getAverageGetTime();
				case "putsCount":
					return metrics.getCachePuts();
				case "putsAverageTimeMicros":
					return (long) metrics.getAveragePutTime();
				case "txCommitAverageTimeMicros":
					return (long) metrics.getAverageTxCommitTime();
				case "entryProcessorInvocationsCount":
					return metrics.getEntryProcessorInvocations();
				case "entryProcessorInvocationsAverageTimeMicros":
					return (long) metrics.getEntryProcessorAverageInvocationTime();
				case "writeBehindBufferedEntriesCount":
					return (long) metrics.getWriteBehindBufferSize();
				case "writeBehindBufferedErrorRetryEntriesCount":
					return (long) metrics.getWriteBehindErrorRetryCount();
				// Any method name not listed is logged and answered with null.
				default:
					logger.warn("Failed to get cache metrics - method={} does not exist.", method.getName());
					return null;
				}
			});
		}

		return this.cacheMetrics;
		
	}
}
