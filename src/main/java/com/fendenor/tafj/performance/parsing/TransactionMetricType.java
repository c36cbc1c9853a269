/*
 * Pairs each measured span with the event types that open and close it, which TransactionMetric
 * uses to find matching times on a Transaction. TRANSACTION and TRANSACTION_ABORT share
 * TRANSSTART_START as their start and differ only in ending at TRANSEND_END or TRANSABORT_END.
 */
package com.fendenor.tafj.performance.parsing;

import com.fendenor.tafj.performance.EventType;

public enum TransactionMetricType {
    MDB(EventType.MDB_START, EventType.MDB_END),
    EJB(EventType.EJB_START, EventType.EJB_END),
    CALLJEE(EventType.CALLJEE_START, EventType.CALLJEE_END),
    JDBC(EventType.JDBC_START, EventType.JDBC_END),
    CACHE(EventType.CACHE_START, EventType.CACHE_END),
    QUERY(EventType.QUERY_START, EventType.QUERY_END),
    TRANSACTION(EventType.TRANSSTART_START, EventType.TRANSEND_END),
    TRANSACTION_ABORT(EventType.TRANSSTART_START, EventType.TRANSABORT_END),
    TRANSSTART(EventType.TRANSSTART_START, EventType.TRANSSTART_END),
    TRANSEND(EventType.TRANSEND_START, EventType.TRANSEND_END),
    TRANSABORT(EventType.TRANSABORT_START, EventType.TRANSABORT_END);

    private final EventType startEvent;
    private final EventType endEvent;
    /**
     * Defaults to 1.0 and can be changed on the shared constant, so a value set here applies to
     * every user of that type.
     */
    private double thresholdFactor = 1.0;

    TransactionMetricType(EventType startEvent, EventType endEvent) {
        this.startEvent = startEvent;
        this.endEvent = endEvent;
    }

    public EventType getStartEvent() {
        return startEvent;
    }

    public EventType getEndEvent() {
        return endEvent;
    }

    public double getThresholdFactor() {
        return thresholdFactor;
    }

    public void setThresholdFactor(double thresholdFactor) {
        this.thresholdFactor = thresholdFactor;
    }

}
