/*
 * Holds one locked record key, whether that record was absent when locked, and a written flag that
 * can be turned on but never cleared.
 */
package com.fendenor.tafj.dataaccess.locking;

public class LockMapItem {
    private String recKey = null; 
    private boolean nonExistantRecord = false;
    private boolean isWritten = false;
    
    public LockMapItem(String recKey, boolean nonExistantRecord)
    {
        this.recKey = recKey;
        this.nonExistantRecord = nonExistantRecord;
    }
    
    public boolean isNonExistantRecord() {
        return nonExistantRecord;
    }

    public String getRecKey() {
        return recKey;
    }

    public boolean isWritten() {
        return isWritten;
    }

    public void setIsWritten() {
        this.isWritten = true;
    }
}
