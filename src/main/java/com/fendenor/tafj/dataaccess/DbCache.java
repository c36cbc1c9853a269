/*
 * Per-session front end to an external caching framework that reads, writes and deletes table
 * records in named caches, keyed as the table or dictionary name, "*", and the record id. The
 * constructor switches caching on from system properties, and its flags are static, so every
 * instance shares them. getCache lazily opens each named cache into this instance's map, and the
 * transaction methods walk only that map. When data-events mode is on, writes to the data-events
 * cache are held in toFlushMap. transactionEnd pushes them to that cache after filling in
 * partition id and created time from the database, and transactionAbort can clear them.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheErrors;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.cache.impl.CacheUtils;
import com.fendenor.tafj.cache.impl.OutboxDataEventTableMetadata;
import com.fendenor.tafj.cache.models.CompositeKey;
import com.fendenor.tafj.cache.models.FendenorFDataEvent;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jParser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbCache
{
	/**
	 * Cache name to open cache for this instance only. Only getCache adds entries; stopCaching
	 * closes and removes them, while clearCache only drops them.
	 */
	private final HashMap<String, ITAFJCache> mainCache = new HashMap<String, ITAFJCache>();
	/**
	 * Static, so parameters built once for a cache name are reused by every DbCache instance.
	 */
	private static final ConcurrentHashMap<String , CacheParameters> paramsMap = new ConcurrentHashMap< String, CacheParameters >();
	/**
	 * Data-event records written during the current transaction, keyed by a RECID composite key.
	 * write fills it, and flushLocallyCachedEvents or transactionAbort empties it.
	 */
	private final ConcurrentHashMap< CompositeKey , FendenorFDataEvent > toFlushMap = new ConcurrentHashMap< CompositeKey , FendenorFDataEvent>();
	/**
	 * Chooses putAsync over put when held events are flushed; the constructor overrides the
	 * default from a property when caching is on.
	 */
	private boolean cacheUseAsyncPut = Boolean.parseBoolean("true");
	private CacheParameters params = null;

    static final Logger cacheLogger = LoggerFactory.getLogger("CACHE"); // independently taken for cache
    /**
     * Static flag checked first by every public operation. Each constructor that passes the
     * framework check rewrites it, so the most recent instance decides for all instances.
     */
    private static boolean USE_CACHE = false;
    private static String TABLECACHENAME = null;
    private jSession session = null;
    /**
     * This and the two statics below are read from properties once, by the first constructor that
     * gets past the framework check.
     */
    private static String F_DATA_EVENTS_CACHE_NAME = null;
    protected static Boolean USE_DES_FOR_F_DATA_EVENTS = null;
    private static Integer PARTITIONS = null;
    /**
     * Column name used both as the composite key field and in the partition lookup query.
     */
    private static final String RECID = "RECID";
    private static final String DATA_EVENTS_SUFFIX = "_DATA_EVENTS";

    public DbCache(jSession session)
    {
		// If the caching framework classes cannot be loaded, the constructor returns at once.
		// session stays null and the static flags keep whatever earlier instances set.
		try
		{
			// is the Caching framework available?
			Class.forName("com.fendenor.tafj.cache.CacheParameters");
		}
		catch (ClassNotFoundException e)
		{
			return; // no
		}
		
		// Multitenant configuration forces caching off whatever the caching property says.
		if( TAFJConfigurationFactory.isMultitenant() ) {
	        USE_CACHE = false;
		}
		else {
			USE_CACHE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);
			if ( USE_CACHE ) {
	    		// Copies the property into the system properties, with "true" as the default when
	    		// it is unset.
	    		System.setProperty("temn.cache.use.database.for.props", TAFJSystem.getInstance().getProperty("temn.cache.use.database.for.props", "true"));
			
	    		params = new CacheParameters( TABLECACHENAME );
				params.setAppServerMode(session.isAppserverMode());
	    		String externalCachingProvider = TAFJSystem.getInstance().getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER, CacheConstants.DEFAULT_EXTERNAL_CACHING_PROVIDER);
	    		params.setCacheProvider(externalCachingProvider);	    		
	    		params.setKeyClass(String.class);
	    		params.setValueClass(String.class);
	    		// Only consulted when caching is on; otherwise the field keeps its default of
	    		// true.
	    		cacheUseAsyncPut = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty("temn.cache.use.async.put", "true"));
	    		cacheLogger.info("Caching enabled for TAFJ sessionId={} useAsyncCachePut={}", session.getSessionID() , cacheUseAsyncPut);
			}
		}
    	
		this.session = session;

		// Re-read on every construction, unlike the data-events settings below, which are set only
		// while still null.
		TABLECACHENAME = TAFJSystem.getInstance().getProperty("temn.cache.name.tables", "Tables");
		if (F_DATA_EVENTS_CACHE_NAME == null)
		{
			F_DATA_EVENTS_CACHE_NAME = TAFJSystem.getInstance().getProperty("temn.cache.name.f.data.events", "FDataEventCache");
		}
		if (USE_DES_FOR_F_DATA_EVENTS == null)
		{
			USE_DES_FOR_F_DATA_EVENTS = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty("temn.cache.use.des.for.f.data.events", "true"));
		}
		if (PARTITIONS == null)
		{
			try
			{
				// A value that is not an integer, such as "abc", falls back to 1 partition.
				PARTITIONS = Integer.parseInt(TAFJSystem.getInstance().getProperty("temn.cache.f.data.events.partition.size", "1"));
			}
			catch ( NumberFormatException ex )
			{
				PARTITIONS = 1;
			}
		}
    }
    
	/**
	 * Reports the shared static flag, not a per-instance setting.
	 */
	public boolean isCaching()
    {
    	return USE_CACHE;
    }
    
    /**
     * Closes every cache this instance opened and forgets them, so a later getCache asks the
     * factory again.
     */
    public void stopCaching()
    {
    	if (USE_CACHE == false) {
    		return;
    	}

    	Set<Entry<String, ITAFJCache>> entrySet = mainCache.entrySet();
		for (Entry<String, ITAFJCache> entry : entrySet) {
			ITAFJCache cache = entry.getValue();
			if (cache != null) {
				cache.close();
			}
		}
		mainCache.clear();
    }
    
    /**
     * Drops the references without closing the caches; the next getCache for a name goes back to
     * the factory.
     */
    public void clearCache()
    {
    	if (USE_CACHE == false) {
    		return;
    	}

    	mainCache.clear();
    }

    /**
     * Null means no cached record: caching off, no table description or cache name, missing cache,
     * a lookup error or a miss. Otherwise the cached text is returned as a new char array.
     */
    public char[] read(jTable table, String id)
    {
    	if (USE_CACHE == false) {
    		return null;
    	}
    	if (table.getTableDescItem()==null) {
    		return null;
    	}
    	String cacheName = table.getTableDescItem().getCacheName();
    	if( cacheName == null ){
    		return null;
    	}
    	if (cacheLogger.isDebugEnabled()) {
			cacheLogger.debug("Reading : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + "[" + table.hashCode() + "]");
		}
    	ITAFJCache cache = getCache(cacheName, table);
    	if( cache == null)
    	{
    		return null;
    	}
    	// The key is the dictionary name for dictionary tables and the table name otherwise, then
    	// "*" and the id; table CUSTOMER with id 100 gives "CUSTOMER*100".
    	StringBuffer buff = new StringBuffer();
    	buff.append(table.isDict()?table.getTableDescItem().getDictName() : table.getTableDescItem().getTableName()).append("*").append(id);
    	String key = buff.toString(); 
    	String record = null;
    	try{
			record = (String)(cache.get(key));
			// Only caches whose name contains "XML", when read for TWO_COLUMN_XML tables, hold XML
			// text. That text is parsed with jParser, and the parsed value's string form is
			// returned instead.
			if (record != null && cache.getName() != null && cache.getName().contains("XML") && table.getType() == TableType.TWO_COLUMN_XML ) {
				try {
					CharArray ch = new CharArray (record);
					record = jParser.parse(ch.getInternal(), ch.getOffset(), ch.length()).toString();
				} catch (Exception e) {
					throw e;
				}
			}

    	}catch(Exception e)
    	{
    		cacheLogger.error("Error getting key: " + key + " in cache " + cacheName, e);
    		return null;
    	}
    	if(record == null)
    	{
    		if (cacheLogger.isDebugEnabled()) {
    			cacheLogger.debug("Didn't read : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + "--> null");
    		}
    		return null;
    	} else
    	if (cacheLogger.isDebugEnabled())
    	{
    		cacheLogger.info("Read : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + " from cache: " + cacheName  + " rec: " + record);
    	} else
    	{
    		if (cacheLogger.isInfoEnabled())
    		{
    			cacheLogger.info("Read : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + " from cache: " + cacheName);
    		}
    	}
    	return record.toCharArray();
    }
    
    /**
     * Removes a cached record only from caches that neither write behind nor write through,
     * delegating to delete. Writing caches are left untouched and false is returned.
     */
    public boolean removeKeyforReadThroughCache(jTable table, String id)
    {
    	
    	if (USE_CACHE == false) {
    		return false;
    	}
    	if (table.getTableDescItem()==null) {
    		return false;
    	}
    	String cacheName = table.getTableDescItem().getCacheName();
    	if( cacheName == null ){
    		return false;
    	}
    	ITAFJCache cache = getCache(cacheName, table);
    	if( cache == null )
    		return false;
    	if( !cache.isWriteBehindEnabled() && !cache.isWriteThroughEnabled() )
    	{
    		boolean res = delete(table, id);
			cacheLogger.info("removeKeyforReadThroughCache : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + "for read-only cache: " + cache.getName());
    		return res;
    	}
    	else
    		return false;
    }
    
    /**
     * Returns true only when the cache reports the key removed. A remove failure is fatal for
     * write-behind or write-through caches, where it is rethrown as DatabaseRuntimeException; for
     * other caches it is logged and yields false.
     */
    public boolean delete(jTable table, String id)
    {
    	
    	if (USE_CACHE == false) {
    		return false;
    	}
    	if (table.getTableDescItem()==null) {
    		return false;
    	}
    	String cacheName = table.getTableDescItem().getCacheName();
    	if( cacheName == null ){
    		return false;
    	}
    	if (cacheLogger.isDebugEnabled()) {
			cacheLogger.debug("Deleting : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + "[" + table.hashCode() + "]");
    	}
    	ITAFJCache cache = getCache(cacheName, table);
    	if( cache == null )
    		return false;
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(table.isDict()?table.getTableDescItem().getDictName() : table.getTableDescItem().getTableName()).append("*").append(id);
    	String key = buffer.toString(); 
    	boolean deleted = false;
    	try{
    		deleted = cache.remove(key);
    	}catch(Exception e){
    		cacheLogger.error("Error removing key: " + key + " in cache " + cacheName, e);
    		if( cache.isWriteBehindEnabled() || cache.isWriteThroughEnabled() ){
    			throw new DatabaseRuntimeException(BasicErrors.ERROR_CACHE_REMOVE_ERROR, new Object[]{e});
    		} else
    			return false;
    	}
    	if(deleted == false)
    	{
    		if (cacheLogger.isDebugEnabled()) {
    			cacheLogger.debug("Didn't delete : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id);
    		}
    		return false;
    	} else
    	{
    		if (cacheLogger.isInfoEnabled()) {
    			cacheLogger.info("Deleted : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + " from cache: " + cacheName);
    		}
    	}
    	return true;
    }
    
    /**
     * Returns true when the record was put in the cache or held for the data-events flush.
     * Failures follow the same rule as delete: fatal for writing caches, false for others.
     */
    public boolean write(jTable table, String id, CharArray recordData)
    {
    	if (USE_CACHE == false) {
    		return false;
    	}
    	if (table.getTableDescItem()==null) {
    		return false;
    	}
    	String cacheName = table.getTableDescItem().getCacheName();
    	if( cacheName == null ){
    		return false;
    	}
    	if (cacheLogger.isDebugEnabled()) {
			cacheLogger.debug("Writing : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + "[" + table.hashCode() + "]"  + " rec: " + recordData.toString());
    	}
    	ITAFJCache cache = getCache(cacheName, table);
    	if( cache == null )
    		return false;
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(table.isDict()?table.getTableDescItem().getDictName() : table.getTableDescItem().getTableName());

    	// The bare table name is kept before "*id" is appended, because the data-events metadata
    	// needs the table name alone.
    	String tableName = buffer.toString();
    	
    	buffer.append("*").append(id);
    	String key = buffer.toString(); 
    	FendenorFDataEvent jsonFDataEvent = null;
    	TableType type = table.getType();
    	
    	try{
    		// Data-events path: the record is not put now but held in toFlushMap under a RECID key
    		// whose metadata names the table. It returns early, so the put log line below is
    		// skipped, and transactionEnd sends it later.
    		if( USE_DES_FOR_F_DATA_EVENTS && cache.getName() != null && cache.getName().equals(F_DATA_EVENTS_CACHE_NAME) )
    		{
    	        String metaDataTableName = tableName;
    	        CompositeKey cacheKey = new CompositeKey ( Arrays.asList (RECID));
    	        cacheKey.put( RECID , id );
	           OutboxDataEventTableMetadata metadata = new OutboxDataEventTableMetadata.Builder()
	                    .setXmlRecordType ( FendenorFDataEvent.XMLRECORDTYPE.CLOB ).setTableName( metaDataTableName ).build();
	            cacheLogger.debug( "DbCache --> Putting recid/metaData : " + id + "/" + metadata );
	            cacheKey.setMetaData( metadata );
	            jsonFDataEvent = new FendenorFDataEvent();
                jsonFDataEvent.setRecId( id );
                jsonFDataEvent.setXmlRecord( recordData.getInternal() );
                // The event is built with the NOOP write type; partition id and created time are
                // added only at flush time.
                jsonFDataEvent.setWriteType( FendenorFDataEvent.WRITETYPE.NOOP );
			toFlushMap.put(cacheKey, jsonFDataEvent);
            return true;
    		}
    		else
    		 {
    		   String data = null;
    		 // XML caches serving TWO_COLUMN_XML tables store the XML form produced by the session
    		 // helper; all other caches store the record's plain string form.
    		 if( cache.getName() != null && cache.getName().contains("XML") && type == TableType.TWO_COLUMN_XML ) {
					jVar v = jVarFactory.get(recordData);
					data = session.jvHelper.getXMLRecord( v , id );
				} else
				{
					data = recordData.toString();
				}
				cache.put(key, data );
    		 }
    	}catch(Exception e){
    		cacheLogger.error("Error putting key: " + key + " in cache " + cacheName, e);
    		if( cache.isWriteBehindEnabled() || cache.isWriteThroughEnabled() ){
    			throw new DatabaseRuntimeException(BasicErrors.ERROR_CACHE_WRITE_ERROR, new Object[]{e});
    		} else
    			return false;
    	}
    	cacheLogger.info("DbCache --> Put : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + id + " from cache: " + cacheName);
    	return true;
    }
    
    /**
     * Reads PARTITIONID and CREATEDTIME for one record id from the table named in the event
     * metadata. The table name is formatted into the SQL and the id is bound as a parameter; only
     * the first row is used. Returns null when no row matches. An SQLException becomes a
     * CacheException, and try-with-resources closes the statement.
     */
    private DataEventsFields getPartitionIdCreatedTime(String recId, String metaDataTableName)
    {
        DataEventsFields fields = null;
        try
        {
			try (PreparedStatement pst = session.getDB().getConductor().getConnection(true).prepareStatement(
				String.format("SELECT PARTITIONID, CREATEDTIME FROM %s WHERE RECID = ?", metaDataTableName)
			)
            ) {
                pst.setString(1, recId);
                ResultSet rs = pst.executeQuery();
                if (rs.next())
                {
                    fields = new DataEventsFields(rs.getInt(1), rs.getTimestamp(2));
                }
                rs.close();
            }
        } catch (SQLException ex)
        {
            throw new CacheException(CacheErrors.ERROR_PUT, ex );
        }
        return fields;
    }
    /**
     * Returns null only when caching is off. Otherwise it returns the cache already opened under
     * this name, or builds and stores a new one; if the factory yields no cache it throws
     * DatabaseRuntimeException instead of returning null.
     */
    public ITAFJCache getCache( String cacheName, jTable table )
    {
    	if (USE_CACHE == false)
    	{
    		return null;
    	}
		ITAFJCache cache = mainCache.get( cacheName );
		if( cache == null )
		{ 
			// Parameters come from the shared static map when another instance already built them
			// for this name. The put below rewrites the same entry in that case.
			CacheParameters params = paramsMap.get(cacheName);
			if (params == null)
			{
				// Default parameters use the configured provider, the session's app-server mode,
				// and String keys and values.
				params = new CacheParameters(cacheName);
				params.setCacheName(cacheName);
				String externalCachingProvider = TAFJSystem.getInstance().getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER, CacheConstants.DEFAULT_EXTERNAL_CACHING_PROVIDER);
				params.setCacheProvider(externalCachingProvider);
				params.setAppServerMode(session.isAppserverMode());	    		
				params.setKeyClass(String.class);
				params.setValueClass(String.class);

				if (cacheLogger.isInfoEnabled()) {
					cacheLogger.info( "Getting cache for 1st time for cache: " + cacheName);
				}

				// Get properties specific to the  TAFJ local cache
				if( externalCachingProvider.contains("TAFJLocalCacheFactory") )
				{
					ArrayList props = TAFJCacheFactory.filterCacheProperties(params);
					// if there are properties for this cache
					if (props.size() > 0)
					{
						// build the cache parameters - replace default params with new ones
						params = CacheUtils.buildCacheParams("temn.tafj.cache.name." + cacheName, props, params);
					}
				}
			}
			paramsMap.put(cacheName, params);
			cache = TAFJCacheFactory.getCache(params);
			if (cache == null)
			{
				String error = "Error getting cache: " + cacheName + " for table " + (table == null ? null : table.getJbaseFileName());
				cacheLogger.error(error);
				throw new DatabaseRuntimeException(BasicErrors.ERROR_CACHE_WRITE_ERROR, new Object[]{error});
			}
       		// Stored per instance, so the transaction methods see a cache only after this instance
       		// has called getCache for it.
       		mainCache.put(cacheName, cache);
		}
		return cache;
    }

    /**
     * True only for caches with write-behind or write-through enabled; false whenever caching is
     * off or the table has no cache name.
     */
    public boolean isWriteableCache(jTable table)
    {
    	if (USE_CACHE == false) {
    		return false;
    	}
    	if (table.getTableDescItem()==null) {
    		return false;
    	}
    	String cacheName = table.getTableDescItem().getCacheName();
    	if( cacheName == null ){
    		return false;
    	}
    	ITAFJCache cache = getCache(cacheName, table);
    	if( cache == null )
    		return false;
    	return cache.isWriteBehindEnabled() || cache.isWriteThroughEnabled();
    }

    /**
     * Starts the transaction on each cache this instance opened that is write-through but not
     * write-behind and not already started for this id. Every qualifying cache is tried even after
     * a failure, and only the last exception is kept.
     */
    public void transactionStart(String transactionId, boolean isSelectForUpdate) throws IllegalStateException
    {
    	if (USE_CACHE == false) {
    		return;
    	}
    	CacheException currentException = null;
    	Set<Entry<String, ITAFJCache>> entrySet = mainCache.entrySet();
		for (Entry<String, ITAFJCache> entry : entrySet) {
			ITAFJCache cache = entry.getValue();    	
	    	if( cache != null && !cache.isWriteBehindEnabled() && cache.isWriteThroughEnabled())
	    	{
	    		if( !cache.isTransactionStarted(transactionId) )
	    		{
	    			try
	    			{
	    				cache.transactionStart(transactionId, isSelectForUpdate);
	    			}
	    			catch( CacheException ce)
	    			{
	    				currentException = ce; 
	    				cacheLogger.error( String.format( "Error in DBCache::transactionStart on cache %s with:  ", cache.getName()) + ce.getMessage() );
	    			}
	    		}
	    	}
		}
		// we need to NOT throw exceptions when catering with D/E events
		if ( currentException != null && ! DbCache.USE_DES_FOR_F_DATA_EVENTS )
		{
			// The exception is thrown only when data-events mode is off; with it on, failures are
			// only logged.
			throw new IllegalStateException("DbCache transactionStart failed.", currentException);
		}
    }

    /**
     * Ends the transaction on the same kind of caches that transactionStart selects, skipping
     * those not started for this id. It keeps only the last failure, and rethrows it only when
     * data-events mode is off.
     */
    public void transactionEnd(String transactionId) throws IllegalStateException
    {
    	if (USE_CACHE == false) {
    		return;
    	}
    	Exception currentException = null;
    	Set<Entry<String, ITAFJCache>> entrySet = mainCache.entrySet();
		for (Entry<String, ITAFJCache> entry : entrySet) {
			ITAFJCache cache = entry.getValue();    	
	    	if( cache != null && !cache.isWriteBehindEnabled() && cache.isWriteThroughEnabled())
	    	{
	    		if( cache.isTransactionStarted(transactionId) )
	    		{
	    			try
	    			{
	    			    // Held events go out to the data-events cache before its transaction ends; the
	    			    // transaction ends even when they fail, so it is not left open.
	    			    try
	    			    {
	    			        // Held events go to the data-events cache before its own transaction
	    			        // ends. flushLocallyCachedEvents clears the held map, so the check
	    			        // after the loop then finds nothing.
	    			        if ( F_DATA_EVENTS_CACHE_NAME != null && F_DATA_EVENTS_CACHE_NAME.equals( cache.getName() ) )
	    			        {
	    			            flushLocallyCachedEvents ( cache );
	    			        }
	    			    }
	    			    finally
	    			    {
	    			        cache.transactionEnd(transactionId);
	    			    }
	    			}
	    			catch( CacheException ce)
	    			{
	    				currentException = ce; 
	    				cacheLogger.error( String.format( "Error in DBCache::transactionEnd on cache %s with:  ", cache.getName()) + ce.getMessage() );
	    			}
	    			catch( CacheFunctionNotSupportedException cf)
	    			{
	    				currentException = cf; 
	    				cacheLogger.error( String.format( "Error in DBCache::transactionEnd on cache %s with:  ", cache.getName()) + cf.getMessage() );
	    			}    			
	    		}
	    	}
		}
		// Catches events still held when the data-events cache took no part in the loop, for
		// example because it is not write-through or had no transaction started for this id. If
		// this instance never opened that cache, the events stay held until a later end or abort.
		ITAFJCache eventsCache = mainCache.get( F_DATA_EVENTS_CACHE_NAME );
		if ( !toFlushMap.isEmpty() && eventsCache != null )
		{
			try
			{
				flushLocallyCachedEvents ( eventsCache );
			}
			catch( CacheException ce)
			{
				currentException = ce; 
				cacheLogger.error( String.format( "Error in DBCache::transactionEnd on cache %s with:  ", eventsCache.getName()) + ce.getMessage() );
			}
			catch( CacheFunctionNotSupportedException cf)
			{
				currentException = cf; 
				cacheLogger.error( String.format( "Error in DBCache::transactionEnd on cache %s with:  ", eventsCache.getName()) + cf.getMessage() );
			}
		}
		// we need to NOT throw exceptions when catering with D/E events
		if ( currentException != null && ! DbCache.USE_DES_FOR_F_DATA_EVENTS )
		{
			throw new IllegalStateException("DbCache transactionEnd failed.", currentException);
		}
    }
    /**
     * For each held event, it looks up partition id and created time from the metadata's table,
     * sets them on the event, and puts it with put or putAsync as configured. The lookup must find
     * a row for the record id, because its result is used without a null check.
     */
    private void flushLocallyCachedEvents ( ITAFJCache cache ) throws CacheException, CacheFunctionNotSupportedException
    {
        try
        {
            Set<Entry< CompositeKey , FendenorFDataEvent>> localCaching = toFlushMap.entrySet();
            for( Entry< CompositeKey , FendenorFDataEvent > entry : localCaching )
            {
               FendenorFDataEvent event = entry.getValue();
                OutboxDataEventTableMetadata metaData = ( OutboxDataEventTableMetadata) entry.getKey().getMetaData() ;
                cacheLogger.info( "DbCache --> Flushing recid/metaData : " + event.getRecId() + "/" + metaData );
                String metaDataTableName = metaData.getTableName( );
                DataEventsFields dataEventsFields = getPartitionIdCreatedTime(event.getRecId(), metaDataTableName);
                event.setCreatedTime(dataEventsFields.getCreatedTime());
                event.setPartitionId(dataEventsFields.getPartitionId());
                if (cacheUseAsyncPut) {
					cache.putAsync ( entry.getKey() , event );
                }
                else {
					cache.put ( entry.getKey() , event );
                }
            }
        }
        finally
        {
            // Cleared in a finally block, so each held event is sent at most once and a failure
            // part-way through drops the events not yet sent.
            toFlushMap.clear();
        }
    }
    /**
     * Aborts the transaction on each opened cache that is write-through but not write-behind,
     * without checking whether it was started. Failures are collected and rethrown as in
     * transactionStart.
     */
    public void transactionAbort(String transactionId) throws IllegalStateException
    {
    	if (USE_CACHE == false) {
    		return;
    	}
    	CacheException currentException = null;
    	Set<Entry<String, ITAFJCache>> entrySet = mainCache.entrySet();
		for (Entry<String, ITAFJCache> entry : entrySet) {
			ITAFJCache cache = entry.getValue();    	
	    	if( cache != null && cache != null && !cache.isWriteBehindEnabled() && cache.isWriteThroughEnabled())
	    	{
	    		try
	    		{
	    		    // Held events are discarded only inside this loop, so they survive an abort
	    		    // when no qualifying cache has been opened.
	    		    toFlushMap.clear();
	    			cache.transactionAbort(transactionId);
	    		}
	    		catch( CacheException ce)
	    		{
	    			currentException = ce; 
	    			cacheLogger.error( String.format( "Error in DBCache::transactionAbort on cache %s with:  ", cache.getName()) + ce.getMessage() );
	    		}
	    	}
		}
		// we need to NOT throw exceptions when catering with D/E events
		if ( currentException != null && ! DbCache.USE_DES_FOR_F_DATA_EVENTS )
		{
			// Thrown only when data-events mode is off.
			throw new IllegalStateException("DbCache transactionAbort failed.", currentException);
		}
    }

    /**
     * Immutable pair read from one lookup row: column 1 is the partition id and column 2 the
     * created time.
     */
    private static final class DataEventsFields
    {
        private final Timestamp createdTime;
        private final Integer partitionId;

        public DataEventsFields ( Integer partitionId , Timestamp createdTime )
        {
            this.partitionId = partitionId;
            this.createdTime = createdTime;
        }

        public Timestamp getCreatedTime() { return createdTime; }

        public Integer getPartitionId() { return  partitionId; }
    }  
}
