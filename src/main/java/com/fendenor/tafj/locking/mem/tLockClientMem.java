package com.fendenor.tafj.locking.mem;

import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.locking.ILockClient;
import com.fendenor.tafj.locking.tClientContext;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;

/**
 * In-process lock client backed by the shared tLockMem instance; hsLocks records the keys this
 * client locked.
 */
public class tLockClientMem implements ILockClient {

	private final HashSet<String> hsLocks = new HashSet<String>();
	boolean bCancelLock = false;

	public tLockClientMem(String sessionName) throws UnknownHostException, IOException {
		localManager = tLockMem.INSTANCE;
		try {
			//Get a clientContext for this local implementation
			clientContext = new tClientContext(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When no.locking is set, every operation is a no-op: lock returns true, isLocked returns
		// 0.
		bCancelLock = TAFJSystem.getInstance().getProperty("no.locking", false);
		if (bCancelLock)
			DefaultLogger.fatal("Locking canceled !, please check the value of no.locking");
	}
	
	@Override
	public void close() throws IOException {
		
	}

	private tLockMem localManager = null;
	private tClientContext clientContext = null;
	private final int TRUE = 1;
	private final int FALSE = 0;
	private final int DEADLOCKED = 3;

	public void setSessionName(String sessionName) {
	}

	/**
	 * if the specified key is locked:
	 * 		If blocking is true,
	 * 			block until the key is released.
	 * 		If blocking is false,
	 * 			return false
	 * 
	 * Returns true if the key has been locked successfully.
	 * Returns false if the key is locked by another entity.
	 * 
	 * @param lockKey the lock key
	 * @param blocking true if this lock should be a blocking lock
	 * @param tableName used in the deadlock error message
	 * @return boolean - true if this key has been locked or locked previous , otherwise FALSE.
	 */
	public boolean lock(String lockKey, boolean blocking, String tableName) {
		if (bCancelLock)
			return true;
		int re = TRUE;
		int nRet = localManager.getLock(lockKey, clientContext, blocking);
		// getLock returns 0 when granted, or the owner's uid otherwise.
		if ( nRet  != FALSE ) { //locking failed
			if (blocking) {
				clientContext.setLockedKey(lockKey);
				clientContext.setLockedBy(nRet);
				// Blocking on a chain that leads back to this client would wait forever, so a
				// deadlock exception is thrown instead of waiting.
				if (localManager.detectDeadLock(clientContext.getUID(), nRet))  { //locking failed and detect for dead lock
					System.out.println("DeadLock Detected !");
					re = DEADLOCKED;
				} else {
					// wait until the owner releases the key and hands it over; the key is asked for once
					// more once this client is listed, as the owner may have released it before
					localManager.addLockedListener(clientContext);
					if (localManager.getLock(lockKey, clientContext, blocking) != FALSE || !localManager.vLockedSessions.remove(clientContext))
						clientContext.block();
					re = TRUE;
				}
			} else {    //locking failed and non-blocking
				re = FALSE;
			} 
		}

		if (re == TRUE) {
			hsLocks.add(lockKey);
			return true;
		} else {
			if (re == DEADLOCKED) {
				throw new DeadLockRuntimeException(BasicErrors.DEADLOCK, new Object[] { tableName });
			} else {
				return false;
			}
		}
	}

	/**
	 * Releases a lock on the specifed key.
	 * @param key
	 *  
	 */
	public void release(String key) {
		if (bCancelLock)
			return;
		// A key with '*' that this client never recorded is skipped, unless it contains "*%",
		// which releases the table's keys owned by this client. Keys without '*' always go to the
		// manager.
		if ((key.indexOf('*') >= 0)) {
			if (!hsLocks.remove(key)) {
				if ( ! key.contains("*%")) 
		        	return; // nothing to release
			}
		}

		localManager.releaseLock(key, clientContext);
	}

	/**
	 * Releases all locks this client holds.
	 *  
	 */
	public void release() {
		if (bCancelLock)
			return;
		// Nothing is sent to the manager when no locks are recorded.
		if (hsLocks.size() == 0)
			return;
		localManager.releaseLock(null, clientContext);
		hsLocks.clear();
	}
	
	/**
	 * @param key
	 * @return 1 if held by this client, 0 if free, -1 if held by another client
	 */
	public int isLocked(String key) {
		if (bCancelLock)
			return 0;
		int re = localManager.isLocked(key, clientContext);
		// The manager's 2 means held by another client; it maps to -1 as the interface defines.
		if (re == 2) {
			re = -1;
		} 
		return re;
	}
	
	public int getClientPort() {
		return 0;
	}

}
