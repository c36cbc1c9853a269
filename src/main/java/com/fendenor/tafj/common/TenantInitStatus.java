/*
 * Holds one mutable Boolean flag that starts as false and can be replaced.
 */
package com.fendenor.tafj.common;

public class TenantInitStatus {
	private Boolean initStatus = false;

	public Boolean getInitStatus() {
		return initStatus;
	}

	public void setInitStatus(Boolean initStatus) {
		this.initStatus = initStatus;
	}
	
}
