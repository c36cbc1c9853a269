/*
 * Gathers health checks into one response with an overall status that starts as SUCCESS. Adding
 * any check whose status is FAILURE makes the overall status FAILURE, and later SUCCESS checks
 * leave it there. Null checks are ignored.
 */
package com.fendenor.tafj.common.healthcheck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthCheckResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<HealthCheck> healthChecks;

	private HealthCheckStatus overallStatus;

	public HealthCheckResponse() {
		this.healthChecks = new ArrayList<>();
		overallStatus = HealthCheckStatus.SUCCESS;
	}

	public List<HealthCheck> getHealthChecks() {
		return healthChecks;
	}

	public void addHealthCheck(HealthCheck healthCheck) {
		if (healthCheck != null) {
			this.healthChecks.add(healthCheck);
			// Uses the check's status at add time only, so a check that fails after being added
			// does not change overallStatus.
			this.overallStatus = HealthCheckStatus.FAILURE.equals(healthCheck.getStatus())
					? healthCheck.getStatus() : this.overallStatus;
		}
	}

	public HealthCheckStatus getOverallStatus() {
		return overallStatus;
	}

}
