package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.models.CompositeKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.cache.Cache;
import javax.cache.integration.CacheLoaderException;
import javax.cache.integration.CacheWriterException;

import org.apache.ignite.Ignite;
import org.apache.ignite.cache.store.CacheStore;
import org.apache.ignite.cache.store.CacheStoreSession;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.lang.IgniteBiInClosure;
import org.apache.ignite.resources.CacheStoreSessionResource;
import org.apache.ignite.resources.IgniteInstanceResource;

/**
 * Base functionality for writing to Ignite cache. Includes the Apache Ignite dependencies needed for caching.
 */
public abstract class IgniteBaseCacheStore extends BaseCacheStore implements CacheStore<Object, Object> {

  @IgniteInstanceResource
  protected Ignite ignite = null;

  protected IgniteConfiguration conf = null;
  @CacheStoreSessionResource
  protected CacheStoreSession ses = null;
  protected CacheConfiguration cacheConfiguration = null;
  private static final int DELETE_BATCH_SIZE = 1000;

  /**
   * Load FROM DB into the Cache.
   *
   * @param key
   *        Key
   * @return Value
   * @throws CacheLoaderException
   *         thrown in the case of failed query
   */
  @Override
  public abstract Object load(Object key) throws CacheLoaderException;

  /*
   * (non-Javadoc)
   *
   * @see com.fendenor.tafj.cache.impl.BaseCacheStore#baseLoader(java.lang.String, java.lang.String, java.lang.Object, com.fendenor.tafj.cache.impl.Columns)
   */
  @Override
  public Object baseLoader(String tableName, String key, Object defaultValue, Columns columns) throws CacheLoaderException {

    if (logger.isDebugEnabled()) {
      logger.debug(tableName + "::load called with key: " + key);
    }
    // Ignite setup is lazy, so the first load also resolves cacheConfiguration; without it the
    // read-through check below could not run.
    if (conf == null) {
      setupIgnite();
    }
    // When read-through is off, a miss is never fetched from the database and the cache sees null.
    if (!cacheConfiguration.isReadThrough()) {
      return null;
    }
    return super.baseLoader(tableName, key, defaultValue, columns);
  }

  public Map<Object, Object> loadAll(Iterable<? extends Object> keys) throws CacheLoaderException {

    for (Object key : keys) {
      load(key);
    }

    logger.debug("IgniteBaseCacheStore::loadAll called with size=");

    return null;
  }

  protected int deletebyBatchSizeGivenIds(Connection conn, Columns columns, final List<Object> ids, final int sizeOfBatch) {
    final AtomicInteger cntr = new AtomicInteger();
    // Keys are grouped by position into batches of sizeOfBatch, so 2500 ids with size 1000 give
    // batches of 1000, 1000 and 500, and each batch becomes one delete. Only the first batch's
    // update count is returned; an empty id list makes get(0) throw.
    return (int) ids.stream()
        .collect(Collectors.groupingBy(i -> cntr.getAndIncrement() / sizeOfBatch))
        .values()
        .stream()
        .flatMap(batch -> deleteIdBatch(conn, columns, batch, columns.generateInDeleteStatement(batch)).stream())
        .collect(Collectors.toList()).get(0);
  }

  /**
   * The type of the first id chooses the binding for the whole batch, so a batch must not mix
   * String and CompositeKey ids. An empty batch fails on ids.get(0).
   */
  private List<Integer> deleteIdBatch(Connection conn, Columns columns, final List<Object> ids, String delete)
      throws CacheWriterException {
    List<Integer> code = new ArrayList<>();
    int index = 0;

    int ret;
    try (PreparedStatement stmt = conn.prepareStatement(delete)) {
      // String ids bind one parameter each, in list order, matching the placeholders of the
      // generated IN clause.
      if (ids.get(0) instanceof String) {
        for (int i = 0; i < ids.size(); i++) {
          stmt.setString(i + 1, (String) ids.get(i));
        }
      } else {
        if (ids.get(0) instanceof CompositeKey) {
          for (int i = 0; i < ids.size(); i++) {
            CompositeKey key = (CompositeKey) ids.get(i);
            // Each key binds its column values once, in column order, and index runs across the
            // whole batch, matching the key's bracketed clause in the generated statement.
            for (String colName : key.getColumns()) {
              Object value = key.get(colName);
              setColumnOnPreparedStatement(conn, stmt, value, value.getClass(), (index + 1));
              index++;
            }
          }
        }

      }

      ret = stmt.executeUpdate();
    } catch (SQLException e) {
      throw new CacheWriterException("deleteIdBatch::Error in delete. ", e);
    }
    // The list always holds exactly one update count, the one for this batch.
    code.add(ret);
    return code;
  }

  public void deleteAll(Collection<?> keys, Columns columns) throws CacheWriterException {
    // All keys are copied into a list so they can be split into batches by position.
    deletebyBatchSizeGivenIds(getConnection(), columns, keys.stream().collect(Collectors.toList()), DELETE_BATCH_SIZE);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * javax.cache.integration.CacheWriter#deleteAll(java.util.Collection)
   */
  public void deleteAll(Collection<?> keys) throws CacheWriterException {
    logger.debug("IgniteBaseCacheStore::deleteAll called with size=" + keys.size());
    // Write batch mode is switched on before any single delete, so the deletes below can be sent
    // as one batch.
    super.setWriteBatchMode(true);
    for (Object key : keys) {
      delete(key);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.fendenor.tafj.cache.impl.BaseCacheStore#delete(com.fendenor.tafj.cache.impl.Columns, java.lang.String, java.lang.String)
   */
  @Override
  public int delete(Columns columns, String key, String table) {
    int updateCount = 0;
    if (conf == null) {
      setupIgnite();
    }
    // When write-through is off, nothing is deleted from the database and 0 is returned.
    if (!cacheConfiguration.isWriteThrough()) {
      return updateCount;
    }
    // The app server mode is resolved lazily on first use and then kept.
    if (appServerMode == null) {
      appServerMode = CacheUtils.getAppServerMode();
    }
    // Any failure, including a runtime one, is logged and rethrown as CacheWriterException, so the
    // cache sees a write failure.
    try {
      logger.debug(table + "::delete called with key: " + key);
      return super.delete(columns, key, table);
    } catch (Exception e) {
      logger.error(table + "::Error in delete with Key: " + key, e);
      throw new CacheWriterException(table + "::Error in delete with Key: " + key, e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.fendenor.tafj.cache.impl.BaseCacheStore#delete(com.fendenor.tafj.cache.impl.Columns, com.fendenor.tafj.cache.models.CompositeKey,
   * java.lang.String)
   */
  @Override
  public int delete(Columns columns, CompositeKey key, String table) {
    int updateCount = 0;
    if (conf == null) {
      setupIgnite();
    }
    // When write-through is off, nothing is deleted from the database and 0 is returned.
    if (!cacheConfiguration.isWriteThrough()) {
      return updateCount;
    }
    if (appServerMode == null) {
      appServerMode = CacheUtils.getAppServerMode();
    }
    try {
      logger.debug(table + "::delete called with key: " + key);
      return super.delete(columns, key, table);
    } catch (Exception e) {
      logger.error(table + "::Error in delete with Key: " + key, e);
      throw new CacheWriterException(table + "::Error in delete with Key: " + key, e);
    }
  }

  /**
   * Delete FROM DB from the Cache.
   *
   * @param key
   *        Key to delete
   */
  @Override
  public abstract void delete(Object key) throws CacheWriterException;

  /**
   * Write TO DB from Cache.
   *
   * @param entry
   *        Entry
   */
  @Override
  public abstract void write(Cache.Entry<? extends Object, ? extends Object> entry) throws CacheWriterException;

  /*
   * (non-Javadoc)
   *
   * @see javax.cache.integration.CacheWriter#writeAll(java.util.Collection)
   */
  public void writeAll(Collection<Cache.Entry<? extends Object, ? extends Object>> entries) throws CacheWriterException {
    logger.debug(String.format("IgniteBaseCacheStore::writeAll called with %s elements", entries.size()));
    // First turn on batching for the writes
    super.setWriteBatchMode(true);
    int count = 0;
    for (Cache.Entry<? extends Object, ? extends Object> entry : entries) {
      write(entry);
      count++;
      totalRecordsWrittenWithWriteAll++;
    }
    // log the count (except if only 1 entry)
    if (count > 1 && logger.isInfoEnabled()) {
      logger.debug("IgniteBaseCacheStore::writeAll writing " + count + " records. Total written is " + totalRecordsWrittenWithWriteAll + " (Not logged if only 1)");
    }
    // End the session here when write-behind is enabled or no cache configuration is known
    if (cacheConfiguration == null || cacheConfiguration.isWriteBehindEnabled()) {
      sessionEnd(true);
    }

  }

  /**
   * Cache loading.
   *
   * @param clo
   *        Closure
   * @param args
   *        Arguments.
   */
  @Override
  public abstract void loadCache(IgniteBiInClosure<Object, Object> clo, Object... args) throws CacheLoaderException;

  /**
   * Session-ending callback invoked at the end of each cache store operation.
   *
   * @param commit
   *        True if transaction should commit
   * @throws CacheWriterException
   */
  public void sessionEnd(boolean commit) throws CacheWriterException {
    //Tie Ignite atomic cache's transactions to the JTA ones.
    super.sessionEnd(TAFJIgniteCache.JTATRANSACTIONS.get().booleanValue(), commit, false);
  }

  /**
   * Session-ending callback invoked at the end of each cache store operation.
   *
   * @param commit
   *        True if transaction should commit
   * @param close
   *        True if connection should be reset
   * @throws CacheWriterException
   */
  public void sessionEnd(boolean commit, boolean close) throws CacheWriterException {
    // Commit behaviour follows the JTA flag of the current thread from TAFJIgniteCache.
    super.sessionEnd(TAFJIgniteCache.JTATRANSACTIONS.get().booleanValue(), commit, close);
  }

  protected void setupIgnite() {
    // Setup runs once, and conf doubles as the initialised flag.
    if (conf != null) {
      return;
    }
    try {
      conf = IgniteFactory.getIgniteConfiguration();
      CacheConfiguration[] cacheConfigurationArray = conf.getCacheConfiguration();
      if (cacheName == null) {
        // The cache name comes from the store session only when none was set beforehand.
        cacheName = ses.cacheName();
      }
      // If several configurations share the name, the last one wins. If none match,
      // cacheConfiguration stays null, and the read- and write-through checks would then throw.
      for (CacheConfiguration cc : cacheConfigurationArray) {
        String name = cc.getName();
        if (name != null && name.equals(cacheName)) {
          cacheConfiguration = cc;
        }
      }
      // PreLoadTables is a comma-separated list of table names; if it is missing or empty, tables
      // is left unchanged.
      String tableList = (String) conf.getUserAttributes().get("PreLoadTables");
      if (tableList != null && tableList.length() > 0) {
        tables = tableList.split(",");
      }
      conf.getGridName();
      setupDatabaseParams();
      if (appServerMode == null) {
        appServerMode = CacheUtils.getAppServerMode();
      }
    } catch (Exception e) {
      // Any setup failure, including on the load path, is reported as CacheWriterException.
      throw new CacheWriterException("setupIgnite failed: ", e);
    }
  }
}
