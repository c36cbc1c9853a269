/*
 * Per-client lock state: a UID from the object's identity hash code, the key it waits for, the UID
 * holding that key, and the thread that created it. block and unblock use that thread object as
 * their monitor, so the context must be created on the thread that later calls block().
 */
package com.fendenor.tafj.locking;

import java.nio.channels.SocketChannel;

public class tClientContext {
	
	private String sLockedKey = null;
	private final SocketChannel socketClient ;
	private int nLockedBy = 0;
	private int nUID = 0;
	private int nSessionID = 0;
	private long lBlockStart = 0;

	public tClientContext(SocketChannel socketClient ) {
		this.socketClient = socketClient;
		this.nUID = this.hashCode();
		this._currentThread = Thread.currentThread();
	}

	private final Thread _currentThread;
	/**
	 * Starts true. unblock clears it and block sets it back to true after waiting, so one unblock
	 * releases one block call, even when unblock runs first (block then sees false and skips the
	 * wait).
	 */
	private volatile boolean bLocked = true; 

	public String getName() {
		return _currentThread.getName();
	}

	public void unblock() {
		synchronized (_currentThread) {
			_currentThread.notify();
			bLocked = false;
		}
	}

	/**
	 * Waits in one-second slices until unblock() clears the flag, so the caller goes on only once
	 * the key is handed over; an interrupt does not end the wait, its status is restored after it.
	 */
	public void block() {
		boolean interrupted = false;
		synchronized (_currentThread) {
			while (bLocked) {
				try {
					_currentThread.wait(1000);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			bLocked = true;
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
	
	public int getUID() {
		return nUID;
	}
	
	public int getSessionID() {
		return nSessionID;
	}

	public int setSessionID(int nSessionID) {
		this.nSessionID = nSessionID ;
		return nSessionID;
	}
	
	public void setLockedKey(String sLockedKey) {
		this.sLockedKey = sLockedKey;
	}

	public String getLockedKey() {
		return sLockedKey;
	}

	public void setLockedBy(int nLockedBy) {
		this.nLockedBy = nLockedBy;
	}

	public int getLockedBy() {
		return nLockedBy;
	}

	public SocketChannel getConnection() {
		return  socketClient;
	}
	
	public long getBlockStartTime() {
		return lBlockStart;
	}
	
	public void setBlockStartTime(long lBlockStart) {
		this.lBlockStart = lBlockStart;
	}
}
