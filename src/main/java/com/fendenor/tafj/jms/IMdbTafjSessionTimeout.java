/*
 * Contract to set a timeout from an Integer and to reset it, reporting a boolean.
 */
package com.fendenor.tafj.jms;

public interface IMdbTafjSessionTimeout {

	public abstract void setTimeOut(Integer newValue);

	public abstract boolean resetTimeout();
	
}
