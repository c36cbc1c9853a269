/*
 * Names preset sets of transaction metric types, with each higher level covering more types than
 * the one below, and containsMetric tells whether a type belongs to a level.
 */
package com.fendenor.tafj.performance.parsing;

import java.util.Arrays;
import java.util.List;

public enum ReportingLevel {

    LOW(TransactionMetricType.MDB),

    DEFAULT(TransactionMetricType.MDB, TransactionMetricType.TRANSACTION,
            TransactionMetricType.TRANSACTION_ABORT),

    MEDIUM(TransactionMetricType.MDB, TransactionMetricType.TRANSACTION,
            TransactionMetricType.TRANSACTION_ABORT, TransactionMetricType.JDBC, TransactionMetricType.CALLJEE),

    HIGH(TransactionMetricType.MDB, TransactionMetricType.TRANSACTION,
            TransactionMetricType.TRANSACTION_ABORT, TransactionMetricType.JDBC, TransactionMetricType.QUERY, TransactionMetricType.CALLJEE, TransactionMetricType.TRANSSTART,
            TransactionMetricType.TRANSEND, TransactionMetricType.TRANSABORT),

    /**
     * Built with no arguments, so its list starts empty until setMetrics fills it.
     */
    CUSTOM;

    List<TransactionMetricType> metrics;

    ReportingLevel(TransactionMetricType... types) {
        metrics = Arrays.asList(types);
    }

    public List<TransactionMetricType> getMetrics() {
        return metrics;
    }

    /**
     * Each enum constant is a single shared instance, so this replaces the list for every user of
     * the constant. The list from Arrays.asList is fixed-size.
     */
    public void setMetrics(TransactionMetricType... types) {
        this.metrics = Arrays.asList(types);
    }

    /**
     * A null list counts as containing nothing.
     */
    public boolean containsMetric(TransactionMetricType metric) {
        return metrics != null && metrics.contains(metric);
    }

}
