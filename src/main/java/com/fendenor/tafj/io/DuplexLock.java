package com.fendenor.tafj.io;

/**
 * One-shot signal: a release that comes before acquire is remembered, so the next acquire returns
 * at once instead of missing the wake-up.
 */
public class DuplexLock {

	private volatile boolean bLocked = false;
	/**
	 * Starts unreleased, so a fresh lock's first acquire waits for a release.
	 */
	private volatile boolean bAlreadyReleased = false;

	/**
	 * Try to acquire lock for defined amount of time (millisecond)
	 * 
	 * @param timeout
	 * @throws Exception
	 */
	public void acquire(final long timeout) throws Exception {
		synchronized (this) {
			if (bAlreadyReleased) {
				bAlreadyReleased = false;
				return;
			}
			final long start = System.currentTimeMillis();
			bLocked = true;
			// Waits only what is left of the timeout, measured from start, so wake-ups do not
			// stretch the total wait.
			while (bLocked && (System.currentTimeMillis() - start < timeout)) {
				try {
					wait(timeout - (System.currentTimeMillis() - start));
				} catch (final InterruptedException e) {
					bLocked = false;
					e.printStackTrace();
				}
			}
			if (bLocked) {
				bAlreadyReleased = true;
				bLocked = false;
				throw new Exception("Timeout");
			}
			bAlreadyReleased = true;
			bLocked = false;
		}
	}

	public boolean isLocked() {
		return bLocked;
	}

	/**
	 * Acquire lock; loop indefinitely if necessary
	 */
	public void acquire() {
		synchronized (this) {
			if (bAlreadyReleased) {
				bAlreadyReleased = false;
				return;
			}
			bLocked = true;
			while (bLocked) {
				try {
					// Bounded wait, so the loop rechecks bLocked every 2 seconds even if a notify
					// is missed.
					wait(2000);
				} catch (final Exception e) {
					e.printStackTrace();
					bLocked = false;
				}
			}
			bAlreadyReleased = true;
		}
	}

	/**
	 * Manually reset the states of the lock!
	 */
	public void reset() {
		try {
			notify();
		} catch (final Exception ex) {
		}
		// Clears both flags so the next acquire blocks until a new release, forgetting any earlier
		// one.
		bLocked = false;
		bAlreadyReleased = false;
	}

	/**
	 * Release the lock and wake up a waiting thread
	 */
	public void release() {
		synchronized (this) {
			if (bLocked) {
				bLocked = false;
				try {
					notify();
				} catch (final Exception e) {
				}
			}
			// Set even when nobody waits, so a later acquire passes through.
			bAlreadyReleased = true;
		}
	}

}
