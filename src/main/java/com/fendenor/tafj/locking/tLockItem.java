/*
 * Record of one held key: the owner's UID and session ID copied at grant time, plus the owner's
 * context, the creation time and whether the lock was requested as blocking; tLockMem decides
 * ownership by comparing getUID.
 */
package com.fendenor.tafj.locking;

public class tLockItem 
{
	private int nUID;
	private int SessionID;
	private tClientContext clientContext;
	private long CreationTime;
        private boolean Blocking;

	public tLockItem(tClientContext clientContext, boolean blocking) {
		this.nUID = clientContext.getUID();
		this.SessionID = clientContext.getSessionID();
		this.clientContext = clientContext;
		this.CreationTime = System.currentTimeMillis();
                this.Blocking = blocking;
	}

	public int getUID() {
		return nUID;
	}

	public int getSessionID() {
		return SessionID;
	}

	public tClientContext getClientContext() {
		return clientContext;
	}

	public long getCreationTime() {
		return CreationTime;
	}

        public boolean isBlocking() {
		return Blocking;
	}

        @Override
        public String toString() {
            return "SessionID: " + SessionID + " Blocking: "+Blocking;
        }
}
