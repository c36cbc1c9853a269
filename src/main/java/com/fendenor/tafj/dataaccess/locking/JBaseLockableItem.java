/*
 * Identifies a lockable record for the jlocking interface by joining file name and key as
 * fileName*key, so file "F" and key "1" give "F*1".
 */
package com.fendenor.tafj.dataaccess.locking;

import com.jbase.jlocking.LockableItem;

public class JBaseLockableItem implements LockableItem {
    
    private String key = null;
    private String fileName = null;
    
    public JBaseLockableItem(String key, String fileName){
        this.key = key;
        this.fileName = fileName;
    }
    @Override
    public String getKey() {
        return fileName + "*" + key;
    }
    
    public String getFileName(){
        return fileName;
    }

}
