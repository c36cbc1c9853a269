/*
 * Buffers record writes and deletes per table in memory between startCaching and stopCaching, then
 * applies them to the tables in one pass. While caching is on, write and delete store pending
 * values in a two-level map (table, then record id), and read serves them back. One shared marker
 * array stands for a pending delete. While caching is off, these calls store nothing and return
 * null or false, leaving the caller to use the table. stopCaching flushes all pending entries
 * through updateDB and empties the map, whereas clearCache discards them without flushing.
 */
package com.fendenor.tafj.dataaccess.caching;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.jTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class DbCache {
    
    /**
     * Pending changes: the outer key is the jTable object as matched by its equals/hashCode, the
     * inner key is the record id, and the value is either a private copy of the record or
     * DELETE_ME.
     */
    private final HashMap<jTable, HashMap<String, char[]>> mainCache = new HashMap<jTable, HashMap<String, char[]>>();
    private boolean bCaching = false;

    /**
     * Pending-delete marker. read and updateDB test it with ==, so only this exact array means
     * delete, and a written record with the same characters is still treated as data.
     */
    final char[] DELETE_ME = "&-->TODELETE<--&".toCharArray();
    final char[] NULLCHAR = new char[0];
    /**
     * Read once at class load from the temn.tafj.database.cache property, defaulting to true; when
     * it is false, startCaching never turns caching on.
     */
    static final boolean USE_CACHE = TAFJSystem.INSTANCE.getProperty("temn.tafj.database.cache", true);

    static final Logger cacheLogger = Logger.getLogger("CACHE");

    public boolean isCaching() {
        return bCaching;
    }

    /**
     * Calling this while already caching keeps the pending entries, because nothing is cleared on
     * start.
     */
    public void startCaching() {
        if (USE_CACHE) bCaching = true;
    }

    public void stopCaching() {

        if (bCaching) {
            // The flag is cleared before the flush, so any read, write or delete that reaches this
            // cache during updateDB returns null or false and leaves the map being iterated
            // unchanged.
            bCaching = false;
            updateDB();
        }
    }

    /**
     * Turns caching off and drops every pending write and delete without sending any of them to
     * the tables.
     */
    public void clearCache() {

        if (bCaching) {
            if (cacheLogger.isDebugEnabled()) {
                cacheLogger.debug("ClearCache");
            }

            bCaching = false;
        }
        // Runs even when caching was already off, so leftover entries are discarded too.
        mainCache.clear();
    }

    public void appendSelect(jSelectList slTable, ArrayList<String> list) {

    }

    public char[] read(jTable table, String sId) {

        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("Reading : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "[" + table.hashCode() + "]");
        }

        // Outside caching, null is returned without looking at the map, so the caller has to read
        // the table itself.
        if (!bCaching) {
            return null;
        }

        HashMap<String, char[]> tableCache = mainCache.get(table);
        if (tableCache == null) {

            if (cacheLogger.isDebugEnabled()) {
                cacheLogger.debug("Reading : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "--> null");
            }
            return null;
        }
        char[] record = (char[]) tableCache.get(sId);

        // A pending delete reads as null, the same as an id that was never cached, so a caller
        // cannot tell a deleted record from an uncached one.
        if (record == null || record == DELETE_ME) {

            if (cacheLogger.isDebugEnabled()) {
                cacheLogger.debug("Reading : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "--> null");
            }
            return null;
        }
        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("Reading : "
                + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "--> " + new String(record));
        }

        return record.clone(); // clone is needed because we do not want the persistence object to manipulate the cache.
    }

    /**
     * Returns true when the record was buffered and false when caching is off, in which case
     * nothing is stored. A later write to the same id overwrites the earlier entry, including a
     * DELETE_ME marker, so a write after a delete flushes as a write.
     */
    public boolean write(jTable table, String sId, char[] data) {

        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("Caching : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "[" + table.hashCode() + "]");
        }

        if (!bCaching) {
            if (cacheLogger.isDebugEnabled()) {
                cacheLogger.debug("Caching Canceled : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId);
            }
            return false;
        }

        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("Saving : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "-->" + new String(data));
        }
        HashMap<String, char[]> tableCache = mainCache.get(table);
        // The per-table map is created on the first write or delete for that table.
        if (tableCache == null) {
            tableCache = new HashMap<String, char[]>();
            mainCache.put(table, tableCache);
        }
        // We save a clone for the persistence object does not manipulate it.
        if (data.length > 0) {
            char[] old = (char []) tableCache.put(sId, data.clone());

            if (old != null) {

                if (cacheLogger.isDebugEnabled()) {
                    cacheLogger.debug("Old : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "-->" + new String(old));
                }
            }
        } else {
            // An empty record is stored as a fresh empty array, which is not DELETE_ME, so it
            // reads back as an empty record and flushes as a write.
            tableCache.put(sId, "".toCharArray());

            if (cacheLogger.isDebugEnabled()) {
                cacheLogger.debug("DbCache: put sId/0 length" + sId);
            }
        }
        return true;
    }

    /**
     * Replaces any pending value for the id with the marker; for example, write(T, "A", x)
     * followed by delete(T, "A") leaves only a delete of A for the flush.
     */
    public boolean delete(jTable table, String sId) {

        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("Delete : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId + "[" + table.hashCode() + "]");
        }

        if (!bCaching) {
            if (cacheLogger.isDebugEnabled()) {
                cacheLogger.debug("Delete Canceled : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sId);
            }

            // We are not in Caching mode. Dont cache, just pass the data
            return false;
        }

        HashMap<String, char[]> tableCache = mainCache.get(table);
        if (tableCache == null) {
            tableCache = new HashMap<String, char[]>();
            mainCache.put(table, tableCache);
        }
        tableCache.put(sId, DELETE_ME);

        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("DbCache: delete put sId/DELETE_ME" + sId);
        }
        return true;
    }

    /**
     * Drops the pending entries of each cached table whose getTableName equals sTableName, without
     * touching the caching flag; a key whose name is null is never matched.
     */
    public void clearCache(String sTableName) {

        // The map is keyed by jTable, so entries are matched on the table name of each key.
        Iterator<jTable> it = mainCache.keySet().iterator();
        while (it.hasNext()) {
            String name = it.next().getTableName();
            if (name != null && name.equals(sTableName)) {
                it.remove();
            }
        }
    }

    /**
     * Forgets the pending write or delete for one id so it is not flushed. This works whether or
     * not caching is on, and does nothing if the table has no entries.
     */
    public void removeFromCache(jTable table, String sId) {

        HashMap<String, char[]> tableCache = mainCache.get(table);
        if (tableCache == null) {
            return;
        }
        tableCache.remove(sId);

        if (cacheLogger.isDebugEnabled()) {
            cacheLogger.debug("DbCache: removed table/sId" + table.getTableName() + "/" + sId);
        }
    }

    /**
     * Flushes every pending entry in map order; there is no ordering across tables or ids. A
     * failed write or delete is logged and the loop carries on, so the remaining records are still
     * flushed; the first failure is then thrown to the caller.
     */
    private void updateDB() {

        // Keeps only the first exception, wrapped; later failures are logged but not kept.
        RuntimeException failure = null;
        Set<jTable> tables = mainCache.keySet();
        for (jTable table : tables) {

            HashMap<String, char[]> records = mainCache.get(table);
            Set<String> ids = records.keySet();
            for (String id : ids) {

                {
                    char[] record = records.get(id);

                    try {
                        // The identity test against the marker decides between writing the stored
                        // record and deleting the id.
                        if (record != DELETE_ME) {
                            table.write(jVarFactory.get(record), id, 0);

                            if (cacheLogger.isDebugEnabled()) {
                                cacheLogger.debug("DbCache: updateDB wrote table/id" + table.getTableName() + "/" + id);
                            }
                        } else {

                            table.delete(table.getTableName(), new String[] {id});

                            if (cacheLogger.isDebugEnabled()) {
                                cacheLogger.debug("DbCache: updateDB deleted table/id" + table.getTableName() + "/" + id);
                            }
                        }
                    } catch (Exception e) {
                        cacheLogger.fatal("CACHING Exception.", e);
                        if (failure == null) {
                            failure = new RuntimeException("CACHING Exception.", e);
                        }
                    }
                }
            }
        }

        // The map is emptied before any failure is thrown, so records that failed are dropped
        // rather than retried by a later flush.
        clearCache();
        if (failure != null) {
            throw failure;
        }
    }

}
