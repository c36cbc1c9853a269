/*
 * Pool of reusable objects of the sample's class: the constructor fills a deque with
 * numberElements new instances made through that class's no-argument constructor. get takes one
 * from the head and empties it, and reuse empties an object and appends it at the tail.
 */
package com.fendenor.tafj.common.cache;

import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ReusableMemoryCache<T> {

	private ConcurrentLinkedDeque<T> deque=null;
	private T t;
	private int numberElements = 500;
	
	public ReusableMemoryCache(T t){
		this.t=t;
		deque=new ConcurrentLinkedDeque<T>();
		init();
	}

	public ReusableMemoryCache(T t, int numberElements){
		this.t=t;
		this.numberElements=numberElements;
		deque=new ConcurrentLinkedDeque<T>();
		init();
	}

	/**
	 * If creating an instance fails, the stack trace is printed and the pool keeps only the
	 * instances made so far.
	 */
	private void init(){
		try {
			for(int i=0; i < numberElements; i++){
				deque.add((T)t.getClass().newInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the pool is empty a new instance is made instead, or null is returned if the class
	 * cannot be instantiated.
	 */
	public T get(){
		T t = null;
		T newT;
		try {
			t = deque.pop();
			clear(t);
		}catch (NoSuchElementException e){
			try {
				newT = (T)this.t.getClass().newInstance();
			} catch (InstantiationException|IllegalAccessException e1) {
				return null;
			}
			// the new element goes back into the pool through reuse()
			return newT;
		}
		return t;
	}
	
	public void reuse(T t){
		clear(t);
		deque.add(t);
	}
	
	/**
	 * Only StringBuilder, List, HashMap and StringBuffer are emptied; other types come back with
	 * their old contents.
	 */
	private void clear(T t){
		if (t instanceof StringBuilder){
			((StringBuilder)t).delete(0, ((StringBuilder)t).length());
		} else if (t instanceof List){
			((List)t).clear();
		} else if (t instanceof HashMap){
			((HashMap)t).clear();
		} else if (t instanceof StringBuffer){
			((StringBuffer)t).delete(0, ((StringBuffer)t).length());
		}
	}
}
