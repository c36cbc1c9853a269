package com.fendenor.tafj.common.api;

public interface IMonitoredEJB {
	/**
	 * 
	 * @return the request type performed by this object
	 */
	public String getRequestType();
}
