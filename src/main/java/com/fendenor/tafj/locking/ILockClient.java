package com.fendenor.tafj.locking;

import java.io.IOException;

/**
 * Client side of the lock service; each instance holds locks as one owner, and a key may carry a
 * table part before the first '*'.
 */
public interface ILockClient {
	
	public void setSessionName(String sessionName);
	
	/**
	 * Closes this lock client.
	 * 
	 * @throws IOException 
	 */
	public void close() throws IOException;

    /**
     * If the specified key is locked:
     * 		If blocking is true,
     * 			block until the key is released.
     * 		If blocking is false,
     * 			return false
     * 
     * Returns true if the key has been locked successfully.
     * Returns false if the key is locked by another entity.
     * 
     * @param key the lock key
     * @param blocking true to wait for the lock
     * @param tableName used in the deadlock error message
     * @return boolean  
     */
    public boolean lock(String key, boolean blocking, String tableName);
    
    /**
     * Releases a lock on the specifed key.
     * @param key
     *  
     */
    public void release(String key);
    
    /**
     * Releases all locks this client holds.
     *  
     */
    public void release();
    
    /**
     * @param key
     * @return 1 if held by this client, 0 if free, -1 if held by another client
     */
    public int isLocked(String key);

	/**
	 * Get the port number corresponding to the lock client
	 */
	public int getClientPort();
}
