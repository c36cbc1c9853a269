/*
 * Builds a performance report from the metrics that PerformanceMetricBuilder collects out of
 * PERFORMANCE logs, and writes it line by line to standard output, the runtime logger or an
 * in-memory list. main parses an optional date range and log path into static fields, initialises
 * the runtime system, then passes the builder's result to generateReport. generateReport walks
 * each transaction group, prints that group's counters, then prints each metric through
 * printMetric. Every line goes through generateReportEntry, which picks the output from the mode
 * read when the instance is created. Because that mode comes from system properties, the runtime
 * system must be initialised before an instance is constructed.
 */
package com.fendenor.tafj.performance.parsing;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.performance.Counter;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PerformanceMetricReport {
    private static final Logger logger = LoggerFactory.getLogger(TAFJDefaultLoggers.RUNTIME.name());

    private List<String> reportDetails;
    /**
     * Resolved once, when the instance is constructed, so changing the property later does not
     * affect an existing report.
     */
    private ReportingMode mode = initReportingMode();

    /**
     * Static and set only by main; generateReport prints logPath, so a report produced without
     * main shows null as the log path.
     */
    private static LocalDateTime startDate = null;
    private static LocalDateTime endDate = null;
    private static String logPath = null;

    public PerformanceMetricReport() {
        reportDetails = new ArrayList<>();
    }

    /**
     * More than three arguments prints usage and stops. Two or three arguments give start and end
     * dates plus an optional log path, and one argument is a log path. No arguments leaves all
     * three null, so the whole log is analysed.
     */
    public static void main(String[] args) {
        if (args != null) {
            if (args.length > 3) {
                System.out.println("PerformanceMetricReport usage: ");
                System.out.println("    [Start report date] [End report date] [PERFORMANCE log path]");
                System.out.println("    [Start report date] [End report date]");
                System.out.println("    [Log path]");
                System.out.println("Start / End reporting date format is LocalDateTime convertible format 'yyyy-MM-ddTHH:mm:ss'");
                System.out.println("PERFORMANCE log path is defaulted to 'TAFJ_HOME/log' when not provided.");
                System.out.println("Full PERFORMANCE log analysis is performed when no dates provided.");
                return;
            } else if (args.length >= 2) {
                // LocalDateTime.parse accepts the ISO form yyyy-MM-ddTHH:mm:ss and throws
                // DateTimeParseException on other text, which ends main before the system is
                // initialised.
                startDate = LocalDateTime.parse(args[0]);
                endDate = LocalDateTime.parse(args[1]);
                if (args.length == 3) {
                    logPath = args[2];
                }
            } else if (args.length == 1) {
                logPath = args[0];
            }
        }

        TAFJSystem.init(null, "RUNTIME");

        PerformanceMetricBuilder builder = new PerformanceMetricBuilder();

        new PerformanceMetricReport().generateReport(builder.getPerformanceMetrics(startDate, endDate, logPath));
    }

    /**
     * A null or empty property gives SYSOUT. Otherwise the value must match a constant name
     * exactly, case included, such as LOGGER; any other text is logged as an error and also falls
     * back to SYSOUT.
     */
    public ReportingMode initReportingMode() {
        String property = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_REPORTING_MODE);

        ReportingMode logMode;
        if (property == null || property.isEmpty()) {
            logMode = ReportingMode.SYSOUT;
        } else {
            try {
                logMode = ReportingMode.valueOf(property);
            } catch (Exception e) {
                logger.error("PerformanceMetricReport error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_REPORTING_MODE.getKey(), property, e);
                logMode = ReportingMode.SYSOUT;
            }

        }
        return logMode;
    }

    /**
     * A null argument yields a single hint line instead of a report. For each group, counters are
     * looked up by the group id, main transaction metrics print first, and the remaining metrics
     * follow.
     */
    public void generateReport(PerformanceMetrics perfMetrics) {
        if (perfMetrics != null) {
            generateReportEntry();
            generateReportEntry("PERFORMANCE REPORT");
            if (perfMetrics.getStartTime() != null) {
                generateReportEntry("Time range: " + perfMetrics.getStartTime() + " - " + perfMetrics.getEndTime());
            }
            generateReportEntry("PERFORMANCE log path: " + logPath);
            for (TransactionMetrics transactionsMetrics : perfMetrics.getMetrics().values()) {

                if (transactionsMetrics.getTransactionGroupName() != null) {
                    generateReportEntry();
                    generateReportEntry("Transactions group - " + transactionsMetrics.getTransactionGroupName() + ": " + transactionsMetrics.getTransactionGroup());
                }
                generateReportEntry();

                Map<Counter, Integer> counters = perfMetrics.getCounters().get(transactionsMetrics.getTransactionGroup());

                if (counters != null) {
                    generateReportEntry("Counters:");
                    // Sorting by constant name keeps the counter order alphabetical whatever order
                    // the map iterates in.
                    List<Counter> counterList = counters.keySet().stream().sorted(Comparator.comparing(Enum::name)).collect(Collectors.toList());
                    for (Counter counter : counterList) {
                        generateReportEntry(counter.name() + " count: " + counters.get(counter));
                    }
                    generateReportEntry();
                }

                // Main metrics are those whose start event reports isStartEvent and whose end
                // event reports isEndEvent in computeMetric; the loop below skips them so that
                // none is printed twice.
                List<TransactionMetric> mainMetrics = transactionsMetrics.getMetrics().values()
                        .stream()
                        .filter(metric -> metric.isMainTransactionMetric())
                        .collect(Collectors.toList());
                for (TransactionMetric metric : mainMetrics) {
                    printMetric(metric);
                }

                // Comparator.comparing on an enum uses its natural order, which is the declaration
                // order in TransactionMetricType, so JDBC comes before QUERY.
                List<TransactionMetric> metrics = transactionsMetrics.getMetrics().values().stream().sorted(Comparator.comparing(TransactionMetric::getType)).collect(Collectors.toList());
                for (TransactionMetric metric : metrics) {
                    if (!metric.isMainTransactionMetric()) {
                        printMetric(metric);
                    }
                }
                generateReportEntry();

            }
        } else {
            generateReportEntry("No performance metrics collected, make sure PERFORMANCE logs are available under TAFJ_HOME/logs or specified log path, and check RUNTIME logs for errors.");
        }
    }

    /**
     * Metrics that paired no events print only their name and N/A. Main metrics report duration,
     * distinct transactions, reprocessed transactions and TPS; other metrics report event counts
     * instead.
     */
    private void printMetric(TransactionMetric metric) {
        if (metric.getCount() > 0) {
            generateReportEntry("Metric: " + metric.getType().name() + " (" + metric.getType().getStartEvent().name() + " - " + metric.getType().getEndEvent().name() + ")");
            generateReportEntry();
            if (metric.isMainTransactionMetric()) {
                generateReportEntry("Processing duration (s): " + metric.getProcessingDuration());

                generateReportEntry("Number of distinct transactions: " + metric.getTransactionCount());
                generateReportEntry("Number of transactions reprocessed: " + metric.getReprocessedCount());
                generateReportEntry("TPS: " + metric.getTPS());
            } else {
                generateReportEntry("Number of distinct events: " + metric.getCount());
                // A long divided by a double gives a fractional result: 12 events over 4
                // transactions prints 3.0. getCount is above zero here, and a positive count only
                // arises after a transaction has been counted, so the divisor is not zero.
                generateReportEntry("Number of events per transaction: " + (metric.getCount() / metric.getTransactionCount()));
            }
            generateReportEntry("                                                  ");
            generateReportEntry("Min processing Time per transaction: " + metric.getMinTime());
            generateReportEntry("Max processing Time per transaction: " + metric.getMaxTime());
            generateReportEntry("Average processing Time per transaction: " + metric.getAverageTime());
            generateReportEntry("Slowest transactionId: " + metric.getSlowestTransactionId());
            generateReportEntry("Slowest transactionTimestamp: " + metric.getSlowestTransactionTimestamp());
            generateReportEntry("Fastest transactionId: " + metric.getFastestTransactionId());
            generateReportEntry("Fastest transactionTimestamp: " + metric.getFastestTransactionTimestamp());
            // A threshold of zero is treated as not set, and its line is omitted. The percentage
            // is the count above the threshold divided by getCount, times 100: 25 over 200 gives
            // 12.5.
            if (metric.getProcessingThresholdMin() != 0) {
                generateReportEntry("Processing above min threshold " + metric.getProcessingThresholdMin() + ": " + metric.getMinTimeCount() + " in %: " + ((double) metric.getMinTimeCount() / metric.getCount()) * 100);
            }
            if (metric.getProcessingThresholdMed() != 0) {
                generateReportEntry("Processing above med threshold " + metric.getProcessingThresholdMed() + ": " + metric.getMedTimeCount() + " in %: " + ((double) metric.getMedTimeCount() / metric.getCount()) * 100);
            }
            if (metric.getProcessingThresholdHigh() != 0) {
                generateReportEntry("Processing above high threshold " + metric.getProcessingThresholdHigh() + ": " + metric.getHighTimeCount() + " in %: " + ((double) metric.getHighTimeCount() / metric.getCount()) * 100);
            }
            // Both calls sort the metric's times list in place, so after the report the list is
            // left in descending order.
            generateReportEntry("Top fastest: " + metric.getTopFastest());
            generateReportEntry("Top slowest: " + metric.getTopSlowest());
        } else {
            generateReportEntry("Metric: " + metric.getType().name());
            generateReportEntry();
            generateReportEntry("N/A                                               ");
        }
        generateReportEntry();
    }

    private void generateReportEntry() {
        generateReportEntry("");
    }

    /**
     * Every report line passes through here; MEMORY mode keeps lines in reportDetails instead of
     * printing them.
     */
    private void generateReportEntry(String value) {
        switch (mode) {
            case SYSOUT:
                System.out.println(value);
                break;
            case MEMORY:
                reportDetails.add(value);
                break;
            case LOGGER:
                logger.info(value);
                break;
        }
    }

}
