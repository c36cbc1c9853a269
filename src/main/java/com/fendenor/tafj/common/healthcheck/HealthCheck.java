/*
 * Records the outcome of checking one named resource, and its Builder sets only that name. A new
 * instance starts as SUCCESS with an empty detail list and zero time. Each added detail is
 * appended, and a FAILURE detail turns the aggregate status to FAILURE for good, because nothing
 * sets it back. Callers set the time taken, resource count and extra information separately.
 */
package com.fendenor.tafj.common.healthcheck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HealthCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<HealthCheckDetails> healthCheckDetails;

	private String resource;

	private HealthCheckStatus status;

	private long timeTaken;

	private int noOfResources;
	
	private String additionalInformation;

	public static class Builder {

		private String _healthCheckResource;

		public Builder setHealthcheckResource(String resource) {
			this._healthCheckResource = resource;
			return this;
		}

		public HealthCheck build() {
			return new HealthCheck(this);
		}
	}

	private HealthCheck(Builder builder) {
		this.resource = builder._healthCheckResource;
		if(resource == "DATABASE") {}
			
		status = HealthCheckStatus.SUCCESS;
		healthCheckDetails = new ArrayList<>();
		timeTaken = 0;
	}

	/**
	 * Returns the live field list itself, so anything added through it skips the status update
	 * done in addHealthCheckDetails.
	 */
	public List<HealthCheckDetails> getHealthCheckDetails() {
		return healthCheckDetails;
	}

	public void addHealthCheckDetails(HealthCheckDetails healthCheckDetails) {

		if (healthCheckDetails != null) {
			this.healthCheckDetails.add(healthCheckDetails);
			// The detail's status is read at add time. For example, SUCCESS plus a SUCCESS detail
			// stays SUCCESS, and a FAILURE detail gives FAILURE. A later SUCCESS detail leaves it
			// FAILURE, because the test needs the current status to be SUCCESS. Changing a
			// detail's status after adding it does not recompute this.
			status = HealthCheckStatus.SUCCESS.equals(this.status) 
					&& HealthCheckStatus.FAILURE.equals(healthCheckDetails.getStatus()) 
					? HealthCheckStatus.FAILURE : status;
		}
	}

	public String getResource() {
		return resource;
	}

	public HealthCheckStatus getStatus() {
		return status;
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public int getNoOfResources() {
		return noOfResources;
	}

	public void setNoOfResources(int noOfResources) {
		this.noOfResources = noOfResources;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
	

}
