/*
 * A handshake between a thread waiting in acquire and one calling release, over this object's
 * monitor. A release with no waiter is remembered, so the next acquire returns at once.
 * acquire(timeout) waits only while bAlreadyReleased is false, as after reset.
 */
package com.fendenor.tafj.common;

public class Lock {
	private volatile boolean bLocked = false;
	private volatile boolean bAlreadyReleased = true;
	private volatile boolean bPendingRelease = false;
	
	public void acquire(long timeout) throws Exception {
		synchronized (this) {
			if (bAlreadyReleased)
				return;
			bAlreadyReleased = false;
			long startTime = System.currentTimeMillis();
			bLocked = true;
			while (bLocked && (System.currentTimeMillis() - startTime < timeout)) {
				try {
					// Waits for the time left. Still being locked past the timeout throws, and an
					// interrupt clears the lock and stops the wait.
					wait(timeout - (System.currentTimeMillis() - startTime));
					if (bLocked && ((System.currentTimeMillis() - startTime) > timeout))
						throw new Exception("Timeout");
				} catch (InterruptedException e) {
					bLocked = false;
					e.printStackTrace();
				}
			}
			if (bLocked) {
				throw new Exception("Already Locked");
			}
			bLocked = false;
		} 
	}
	
	public boolean isLocked(){
		return bLocked;
	}

	public void acquire() {
		bAlreadyReleased = false;
		synchronized (this) {
			// A release that came while nobody waited ends this acquire at once.
			bLocked = !bPendingRelease;
			bPendingRelease = false;
			while (bLocked) {
				try {
					// Rechecks every two seconds even without a notify.
					wait(2000);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			bAlreadyReleased = true;
		}
	}
	
	public void reset() {
		// This notify runs outside a synchronized block, so it succeeds only if the caller already
		// holds this monitor; any exception is ignored.
		try { this.notify(); } catch (Exception e) {}
		bLocked = false;
		bAlreadyReleased = false;
		bPendingRelease = false;
	}

	public void release() {
		synchronized (this) {
			if (bLocked) {
				bLocked = false;
				try { this.notify(); } catch (Exception e) {}
			} else
				bPendingRelease = true;
			bAlreadyReleased = true;
		}
	}
}
