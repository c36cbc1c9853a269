/*
 * Accumulates timing metrics for one transaction group, keeping one TransactionMetric for each
 * TransactionMetricType. computeMetrics looks up or creates the metric for a type and then feeds
 * it the transaction. On creation, the group's threshold limits are scaled by the type's threshold
 * factor.
 */
package com.fendenor.tafj.performance.parsing;

import java.util.HashMap;
import java.util.Map;

public class TransactionMetrics {

	private final String transactionGroupName;
	private final String transactionGroup;
	private final TransactionThreshold transactionThreshold;
	/**
	 * Each type is created here on its first computeMetrics call and then reused for every later
	 * transaction of that type.
	 */
	private Map<TransactionMetricType, TransactionMetric> metrics = new HashMap<TransactionMetricType, TransactionMetric>();

	public TransactionMetrics(String transactionGroupName,
			String transactionGroup, TransactionThreshold transactionThreshold) {
		this.transactionGroupName = transactionGroupName;
		this.transactionGroup = transactionGroup;
		this.transactionThreshold = transactionThreshold;
	}

	public void computeMetrics(Transaction transaction,
			TransactionMetricType transactionMetricType) {
		// Metric for transaction metric type
		TransactionMetric transactionMetric = metrics
				.get(transactionMetricType);
		if (transactionMetric == null) {
			transactionMetric = new TransactionMetric(transactionMetricType);
			// Without a threshold the three limits are never set, so they keep whatever
			// TransactionMetric starts with.
			if (this.transactionThreshold != null) {
				// Limits are fixed only when the metric is created; for example, min 200 with
				// factor 3 stores 600, and the cast to long drops any fraction.
				transactionMetric
						.setProcessingThresholdMin((long) (transactionThreshold
								.getMinThreshold() * transactionMetricType
								.getThresholdFactor()));
				transactionMetric
						.setProcessingThresholdMed((long) (transactionThreshold
								.getMedThreshold() * transactionMetricType
								.getThresholdFactor()));
				transactionMetric
						.setProcessingThresholdHigh((long) (transactionThreshold
								.getMaxThreshold() * transactionMetricType
								.getThresholdFactor()));
			}
			metrics.put(transactionMetricType, transactionMetric);
		}
		// Runs on every call, including the one that created the metric, so the first transaction
		// is counted too.
		transactionMetric.computeMetric(transaction);
	}

	/**
	 * Returns the live map itself, so callers see later updates and can change it.
	 */
	public Map<TransactionMetricType, TransactionMetric> getMetrics() {
		return metrics;
	}

	public String getTransactionGroup() {
		return transactionGroup;
	}

	public String getTransactionGroupName() {
		return transactionGroupName;
	}
}
