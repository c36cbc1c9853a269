package com.fendenor.tafj.performance.parsing;

/**
 * Supported outputs for the performance report
 */
public enum ReportingMode {
    /**
     * Logger
     */
    LOGGER,
    /**
     * System Out
     */
    SYSOUT,
    /**
     * Memory
     */
    MEMORY
}
