/*
 * The two outcomes shared by details, checks and the overall response.
 */
package com.fendenor.tafj.common.healthcheck;

public enum HealthCheckStatus {
	
	SUCCESS, FAILURE;

}
