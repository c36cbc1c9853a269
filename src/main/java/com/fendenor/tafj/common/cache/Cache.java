package com.fendenor.tafj.common.cache;

/**
 * 
 * The is a simple cache class that can be used to storing items for reuse You
 * can only store an item of type <Cachable>. A user would generally use
 * retrieve() to get an unused item and save() to return a used item
 * 
 * You can only get a cacheable item if you create a class that implements the
 * <Cachable> interface
 */

public class Cache<E> {

	Cachable<E> first = null;


	/**
	 * pushes an item into the queue
	 * 
	 * @param item
	 *            the Cachable to be stored
	 */
	public void save(Cachable<E> item) {
		// Items are added right after first, not at the head, so the first stored item is handed
		// out first and later ones follow in reverse order.
		if (first == null) {
			first = item;
		} else if (first.next() == null) {
			first.setNext(item);
		} else {
			item.setNext(first.next());
			first.setNext(item);
		}
	}

	/**
	 * Get an Item off the top of queue
	 * 
	 * @return the Cachable
	 */
	public E retrieve() {
		if (first == null) {
			return null;
		}
		else {
			Cachable<E> item = first;
			first = first.next();
			item.setNext(null);
			// This is an unchecked cast, so stored items must themselves be instances of E.
			return (E)item;
		}
	}

}
