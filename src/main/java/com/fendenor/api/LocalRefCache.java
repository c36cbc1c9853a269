/*
 * Fetches each table's local-reference field definitions by invoking a runtime routine once. It
 * parses the delimited reply into top-level definitions, with group members nested under their
 * group, and caches the resulting vector. getLocalRefsO accepts several kinds of session object.
 * setLocalRefs lets callers put a vector in place directly.
 */
package com.fendenor.api;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.jVarMinimum;

import java.util.HashMap;
import java.util.Vector;

/**
 * Per-table cache of local-reference field definitions. Access to the HashMap is synchronised on the map.
 */
public class LocalRefCache {
	/**
	 * FM separates the names part of the routine's reply from the groups part. VM separates the
	 * entries inside each part.
	 */
	static final String FM = Character.toString('\uF8FE');
	static final String VM = Character.toString('\uF8FD');

    private static HashMap<String, Vector<LocalRefFieldDefinition>> _cache = new HashMap<String, Vector<LocalRefFieldDefinition>>();

    static final Logger logger = LoggerFactory.getLogger( "RUNTIME" );

    static class LocalRef{
        private final String name;
        private final boolean isSubValue;
        protected final String getName(){return name;}
        protected final boolean isSubValue(){return isSubValue;}

        /**
         * The constructor's isCompressed argument is stored as isSubValue.
         */
        private LocalRef(String name, boolean isCompressed){
            this.name = name;
            this.isSubValue = isCompressed;
        }
    }

    /** Obtains the locRefNames for the specified table.
     * 
     * @param session The T24 session to retrieve the information.
     * @param tablename The name of the table.
     * @return A vector of locRefNames.
     */
    public static Vector<LocalRefFieldDefinition> getLocalRefsO(Object session, String tablename) {
        // Each early return yields a fresh empty vector that is never cached. A Vector passed as
        // the session is returned as it stands, without checking its element type.
        if (session == null)
            return new Vector<LocalRefFieldDefinition>();
        if (session instanceof TAFJRuntime)
            return LocalRefCache.getLocalRefs((TAFJRuntime)session, tablename);
        if (session instanceof Vector)
            return (Vector<LocalRefFieldDefinition>)session;
        return new Vector<LocalRefFieldDefinition>();
    }

    /**
     * The first call for a table runs the routine. Later calls return the same Vector object that
     * is stored in the map, so a caller that changes it changes the cache.
     */
    @SuppressWarnings("unchecked")
    public static Vector<LocalRefFieldDefinition> getLocalRefs(TAFJRuntime session, String tablename) {
    	Vector<LocalRefFieldDefinition> refs;
    	synchronized (_cache) {
    	    refs = _cache.get(tablename);
    	}
        if (refs == null) {
            refs = new Vector<LocalRefFieldDefinition>();
            try {
                // call subroutine to fetch the local refs of the table
                jVarMinimum p1 = new jVarMinimum(tablename);
                jVarMinimum p2 = new jVarMinimum("");
				// A result of "0" counts as failure. It is thrown here so the catch below logs it.
				if( session.invokeJBC("L3.API.GET.LOCAL.REFS", p1, p2).toString().equals("0") )
	            	throw new Exception("Failed to fetch local refs for '" + tablename + "' (L3.API.GET.LOCAL.REFS).");

                String fieldData = p2.getValue();
                String[] fields = fieldData.split(FM);
                String localRefs = (fields.length > 0) ? fields[0] : null;
                String groupRefs = (fields.length > 1) ? fields[1] : "";
                if (localRefs != null) {
                    String[] names = localRefs.split(VM);
                    String[] groups = groupRefs.split(VM);
                    LocalRefFieldDefinition currentGroup = null;
                    // Entries for which isGroup() holds become the current group and go in at top
                    // level. Later entries that have a group value are nested under that group. An
                    // entry with no group, or with no current group, goes in at top level and
                    // clears the current group. For example, if entry 0 is a group and entries 1
                    // and 2 carry group values, refs holds one definition with two members.
                    for (int i = 0; i < names.length; i++) {
                        String name = names[i];
                        String group = null;
                        // A groups list shorter than the names list, or an empty group string,
                        // gives a null group for that name.
                        if (groups.length > i) {
                            group = groups[i];
                            if (group.length() == 0)
                                group = null;
                        }
                        LocalRefFieldDefinition lref = new LocalRefFieldDefinition(name, group);
                        if (lref.isGroup()) {
                            currentGroup = lref;
                            refs.add(lref);
                        } else if (group != null && currentGroup != null)
                            currentGroup.group.add(lref);
                        else {
                            refs.add(lref);
                            currentGroup = null;
                        }
                    }
                }
            } catch (Exception e) {
            	// The error is logged and the vector, empty or partly filled, is still cached
            	// below. That table is not fetched again unless setLocalRefs replaces the entry.
            	logger.error("API. Cannot get the localReferences for table '" + tablename + "'", e);
            }

            synchronized (_cache) {
                _cache.put(tablename, refs);
            }
        }
        return refs;
    }

    /** Sets the locRefNames for the specified table.
     *
     * @param tablename The name of the table.
     * @param names A vector of localRefNames.
     */
    protected static void setLocalRefs(String tablename, Vector<LocalRefFieldDefinition> names) {
        // This overwrites any cached entry, and the map keeps a reference to the caller's vector.
        synchronized (_cache) {
            _cache.put(tablename, names);
        }
    }
}
