/*
 * Static pass-throughs that let callers set local-reference names and read the table name on
 * GenericRecord and T24Record instances by calling those classes' underscore-prefixed methods.
 */
package com.fendenor.api;

import java.util.Vector;

@Deprecated
public class GenericRecordHelper {
    public static void setLocRefNames(GenericRecord record, Vector<String> names){
        record._setLocRefNames(names);
    }

    public static String getTableName(GenericRecord record){
        return record._getTableName();
    }
    
    public static void setLocRefNames(T24Record record, Vector<String> names){
        record._setLocRefNames(names);
    }

    public static String getTableName(T24Record record){
        return record._getTableName();
    }
    
}
