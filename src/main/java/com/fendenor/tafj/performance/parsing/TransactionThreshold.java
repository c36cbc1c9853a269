/*
 * Holds the min, medium and max time limits for one transaction group. Limits stay 0 until their
 * setters run, and TransactionMetrics multiplies each by a metric type's factor.
 */
package com.fendenor.tafj.performance.parsing;

public class TransactionThreshold {
	
	private String transactionGroup;
	/**
	 * The three limits are independent setters; nothing checks that min ≤ med ≤ max.
	 */
	private long minThreshold;
	private long medThreshold;
	private long maxThreshold;

	public TransactionThreshold(String transactionGroup) {
		this.transactionGroup = transactionGroup;
	}

	public String getTransactionGroup() {
		return transactionGroup;
	}

	public long getMinThreshold() {
		return minThreshold;
	}

	public void setMinThreshold(long minThreshold) {
		this.minThreshold = minThreshold;
	}

	public long getMedThreshold() {
		return medThreshold;
	}

	public void setMedThreshold(long medThreshold) {
		this.medThreshold = medThreshold;
	}

	public long getMaxThreshold() {
		return maxThreshold;
	}

	public void setMaxThreshold(long maxThreshold) {
		this.maxThreshold = maxThreshold;
	}

}
