/*
 * Holds one record event: its id, created and processed timestamps, partition id and record
 * content as a char array marked @Encrypt. It also carries per-event flags (encrypted state, write
 * type, delete type) that sit outside the row columns, with plain getters and setters for each.
 */
package com.fendenor.tafj.cache.models;

import java.sql.Timestamp;

public class FendenorFDataEvent implements Encrypted {

    /**
     * Enumeration for types of columns
     *
     */
    public enum COLUMNNAMES {
        RECID, XMLRECORD, CREATEDTIME, PROCESSEDTIME, PARTITIONID
    };
    /**
     * Enumeration for types of data
     *
     */
    public enum XMLRECORDTYPE {
        BLOB, CLOB
    };
    
    public enum WRITETYPE {NOOP, UPDATE, INSERT, MERGE};
    public enum DELETETYPE {HARD, SOFT};

    private String recId = null;
    private Timestamp createdTime = null;
    private Timestamp processedTime = null;
    /**
     * The content is kept as a char array, and setXmlRecord does not touch the encrypted flag, so
     * callers must set that flag to match.
     */
    @Encrypt private char[] xmlRecord = null;
    private Integer partitionId = null;
    private @ExcludeFromRS boolean encrypted = false;
    /**
     * A new event defaults to MERGE writes and HARD deletes until the setters change them.
     */
    private @ExcludeFromRS WRITETYPE writeType = WRITETYPE.MERGE;
    private @ExcludeFromRS DELETETYPE deleteType = DELETETYPE.HARD;

    public DELETETYPE getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(DELETETYPE deleteType) {
        this.deleteType = deleteType;
    }

    public WRITETYPE getWriteType() {
        return writeType;
    }

    public void setWriteType(WRITETYPE writeType) {
        this.writeType = writeType;
    }
   
    
    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }
    
    public Timestamp getProcessedTime() {
        return processedTime;
    }

    public void setProcessedTime(Timestamp processedTime) {
        this.processedTime = processedTime;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this event's content.
     */
    public char[] getXmlRecord() {
        return xmlRecord;
    }

    public void setXmlRecord(char[] xmlRecord) {
        this.xmlRecord = xmlRecord;
    }
    
    /**
     * Returns the same possibly-null value as getPartitionId.
     */
    public Integer isPartitionId() {
        return partitionId;
    }

    public Integer getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(Integer partitionId) {
        this.partitionId = partitionId;
    }

    @Override
    public String toString() {
        // Leaves out xmlRecord and the flags, so the record content never appears in this text.
        return String.format("recId: %s createdTime: %s processedTime: %s partitionId: %s ", recId, createdTime, processedTime, partitionId);
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
