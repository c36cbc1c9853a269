package com.fendenor.tafj.common.pool;

import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool of at most maxSize objects, made on demand by createPooledObject. acquire takes an idle
 * object, makes a new one while fewer than maxSize exist, or else waits for one to be released.
 */
public abstract class AbstractPool<T> {

	/**
	 * Idle objects live only in this queue, so getAvailableObjectsSize counts them and not those
	 * handed out.
	 */
	private final LinkedBlockingQueue<T> available = new LinkedBlockingQueue<>();
	private final AtomicInteger created = new AtomicInteger();
	private final int maxSize;

	protected AbstractPool(int maxSize) {
		this.maxSize = maxSize;
	}

	public abstract T createPooledObject();

	/**
	 * @return an object of the pool, or empty when none came free within the timeout
	 */
	public Optional<T> acquire(long timeout, TimeUnit unit) throws InterruptedException {
		T object = available.poll();
		if (object != null) {
			return Optional.of(object);
		}
		// The slot is reserved before the object is made, so concurrent callers together never
		// make more than maxSize; a failed creation hands the slot back.
		if (created.incrementAndGet() <= maxSize) {
			try {
				return Optional.of(createPooledObject());
			} catch (RuntimeException e) {
				created.decrementAndGet();
				throw e;
			}
		}
		// Over the limit the reservation is undone and the caller waits for a release; with
		// maxSize zero or below every call that finds no idle object ends here.
		created.decrementAndGet();
		return Optional.ofNullable(available.poll(timeout, unit));
	}

	/** Gives an acquired object back to the pool. */
	public void release(T object) {
		available.offer(object);
	}

	/** Number of idle objects in the pool. */
	public int getAvailableObjectsSize() {
		return available.size();
	}
}
