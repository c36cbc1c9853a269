/*
 * Keeps an ordered list of lock identifier strings and renders it either as newline-terminated
 * text or as an array. When the list is empty, both renderings return the placeholder "N/A".
 * addLock, removeLock and removeAll change the list. The toString builder is shared across calls,
 * so each call clears it before refilling it.
 */
package com.fendenor.tafj.common;

import java.util.ArrayList;
import java.util.List;

public class LockStack {                                                                                        
    /**
     * Insertion order is kept and duplicates are allowed, so an id added twice must be removed
     * twice.
     */
    private List<String> tableLockPerSession = new ArrayList<String>();                                                
    /**
     * Reused by toString instead of allocating a new builder on each call.
     */
    private StringBuilder sb = new StringBuilder();                                                                        
    @Override                                                                                                                
    public String toString() {                                                                                                
        // An empty list gives "N/A" rather than an empty string.
        if(tableLockPerSession.isEmpty()) {                                                                        
            return "N/A";                                                                                                
        } else {                                                                                                        
            // Clears the text left from the previous call; without this, each call would append to
            // the old output.
            sb.delete(0, sb.length());                                                                                
            for (String tableId : tableLockPerSession) {                                                                
                sb.append(tableId);                                                                                
                // Every id is followed by a newline, including the last, so ["A","B"] renders as
                // "A\nB\n".
                sb.append("\n");                                                                                         
            }                                                                                                        
            return sb.toString();                                                                                        
        }                                                                                                                
    }                                                                                                                      
    public void addLock(String tsLockObj) {                                                                        
        tableLockPerSession.add(tsLockObj);                                                                                
    }                                                                                                                      
    public void removeLock(String tsLockObj) {                                                                        
        // Removes only the first entry equal to the argument; an id that is not present leaves the
        // list unchanged.
        tableLockPerSession.remove(tsLockObj);                                                                                
    }                                                                                                                      
    public void removeAll() {                                                                                        
        tableLockPerSession.clear();                                                                                
    }                                                                                                                      
    public String[] toArray() {                                                                                        
        if(tableLockPerSession.isEmpty()) {                                                                        
            // The result is never empty, so a one-element array may mean that no locks are held.
            return new String[]{"N/A"};                                                                                
        } else {                                                                                                        
            // Fills a new array sized to the list, so changing the array does not change the list.
            return tableLockPerSession.toArray(new String[tableLockPerSession.size()]);                                
        }                                                                                                                
    }                                                                                                                      
}
