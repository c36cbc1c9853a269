package com.fendenor.tafj.common.cache;

/**
 * 
 * 'Cachable' defines a class that can be used with the Cache class
 */

public interface Cachable<E> {

	/**
	 * 
	 * @param next the Cachable to be set as the next item
	 */
	public void setNext(Cachable<E> next);

	/**
	 * 
	 * @return the next Cachable
	 */
	public Cachable<E> next();

}
