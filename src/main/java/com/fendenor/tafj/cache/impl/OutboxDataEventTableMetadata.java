/*
 * Describes the table that stores data events: its table name, a mapping from each logical
 * COLUMNNAMES key to the table's own column name, and the XMLRECORDTYPE of the record column.
 * Instances come only from the nested Builder, because the constructor is private. build() hands
 * its own EnumMap to the instance, so mappings added to the same builder afterwards also appear in
 * objects it has already built. equals and hashCode compare by table name, record type and
 * column-map contents.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.models.FendenorFDataEvent.COLUMNNAMES;
import com.fendenor.tafj.cache.models.FendenorFDataEvent.XMLRECORDTYPE;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class OutboxDataEventTableMetadata
{


    private String tableName = null;
    private Map<COLUMNNAMES,String> columnMap = null;
    
    private XMLRECORDTYPE xmlRecordType = null;
    
    


    private OutboxDataEventTableMetadata()
    {
        
    }

    public String getTableName()
    {
        return this.tableName;
    }
    
    /**
     * Returns null for a key that was never mapped.
     */
    public String getColumn(COLUMNNAMES checkColumn)
    {
        return this.columnMap.get(checkColumn);
    }
    
    public XMLRECORDTYPE getXmlRecordType()
    {
        return this.xmlRecordType;
    }
    
    @Override
    public String toString()
    {
        // The header is followed by one "KEY : value" line per mapping, in the enum's declaration
        // order because the map is an EnumMap.
        String toString = String.format("OutboxDataEventTableMetadata:\nTableName: %s\nxmlRecordType: %s\n", tableName, xmlRecordType.name());
        Iterator<Entry<COLUMNNAMES,String>> iterator = columnMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Entry<COLUMNNAMES,String> entry = iterator.next();
            toString += entry.getKey().name() + " : " + entry.getValue() + "\n";
        }
        return toString;
    }
    
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        
        OutboxDataEventTableMetadata objMetadata = (OutboxDataEventTableMetadata) obj;
        
        
        // Assumes this instance has a table name. The other object's name may be null, which
        // simply compares unequal.
        if (!tableName.equals(objMetadata.getTableName()))
            return false;
        
        if (xmlRecordType != objMetadata.xmlRecordType)
            return false;
        
        // Checking the sizes first lets the loop run in one direction only: equal sizes plus every
        // key of this map present in the other mean that the two key sets are identical.
        if (columnMap.size() != objMetadata.columnMap.size())
            return false;
        
        Iterator<Entry<COLUMNNAMES,String>> iterator = columnMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Entry<COLUMNNAMES,String> entry = iterator.next();
            if (!objMetadata.columnMap.containsKey(entry.getKey()))
                return false;
            
            Object obj1 = entry.getValue();
            Object obj2 = objMetadata.columnMap.get(entry.getKey());
            // A null column name equals only another null for the same key.
            if (obj1 == null && obj2 == null)
                ;// fine
            else if (obj1 == null && obj2 != null || obj1 != null && obj2 == null)
                return false;
            else if (!obj1.equals(obj2))
                return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode()
    {
        // XOR does not depend on order, so equal metadata gets equal hashes whatever order the map
        // is iterated in.
        int result = tableName.hashCode() ^ xmlRecordType.hashCode();
        
        Iterator<Entry<COLUMNNAMES,String>> iterator = columnMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Entry<COLUMNNAMES,String> entry = iterator.next();
            result = result ^ entry.getKey().hashCode() ^ entry.getValue().hashCode();
        }
        
        return result;
    }
    
   public static class Builder
    {
    
        private String tableName = null;
        /**
         * EnumMap keeps the keys in enum order, and mapping the same key twice keeps only the last
         * column name.
         */
        private Map<COLUMNNAMES,String> columnMap = new EnumMap<COLUMNNAMES,String>(COLUMNNAMES.class);
        /**
         * BLOB is the record type when setXmlRecordType is never called.
         */
        private XMLRECORDTYPE xmlRecordType = XMLRECORDTYPE.BLOB;

        
    
        public Builder setTableName(String tableName)
        {
            this.tableName = tableName;
            return this;
        }

        public Builder addColumnMapping(COLUMNNAMES columnName, String columnImplementation)
        {
            this.columnMap.put(columnName, columnImplementation);
            return this;
        }
        
        
        public Builder setXmlRecordType(XMLRECORDTYPE xmlRecordType)
        {
            this.xmlRecordType = xmlRecordType;
            return this;
        }

        public OutboxDataEventTableMetadata build()
        {
            OutboxDataEventTableMetadata outboxDataEventMetadata = new OutboxDataEventTableMetadata();
            
            outboxDataEventMetadata.tableName= tableName;
            // Assigned, not copied, so the built object and the builder share one map.
            outboxDataEventMetadata.columnMap = columnMap;
            outboxDataEventMetadata.xmlRecordType = xmlRecordType;
            
            return outboxDataEventMetadata;
        }

    }

    
}
