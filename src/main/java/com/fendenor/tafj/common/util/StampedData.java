/*
 * Holds a value together with the millisecond time it was created or last replaced through
 * updateData. AutoCleanCache's cleanup compares that time against its retainTime and keeps any
 * entry whose doNotExpire flag is set.
 */
package com.fendenor.tafj.common.util;

public class StampedData<T> {
	private T data;
	private long timeStamp = 0;
	private boolean doNotExpire = false;
	
	public StampedData(T data) {
		this.data = data;
		timeStamp = System.currentTimeMillis();
	}
	
	public boolean getDoNotExpire() {
		return doNotExpire;
	}
	
	public void setDoNotExpire(boolean doNotExpire) {
		this.doNotExpire = doNotExpire;
	}

	public void updateData(T data) {
		this.data = data;
		timeStamp = System.currentTimeMillis();
	}
	
	public void overrideTimeStamp(long t) {
		this.timeStamp = t;
	}
	
	public T getValue() {
		return data;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
}
