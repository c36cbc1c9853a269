/*
 * Pairs a lock outcome flag with an optional record. The one-argument constructor leaves the
 * record null, so callers must check getRecord before use.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.dynArray.CharArray;

public class LockRecord {
    private boolean lockedReturnStatus = false;
    private CharArray record = null;
    
    public LockRecord(boolean lockedReturnStatus) {
        super();
        this.lockedReturnStatus = lockedReturnStatus;
    }
    
    public LockRecord(boolean lockedReturnStatus, CharArray record) {
        super();
        this.lockedReturnStatus = lockedReturnStatus;
        this.record = record;
    }
    
    public boolean isLockedReturnStatus() {
        return lockedReturnStatus;
    }
    
    public CharArray getRecord() {
        return record;
    }
}
