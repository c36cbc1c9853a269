/*
 * Accumulates timing statistics for one TransactionMetricType across many transactions.
 * computeMetric pairs the start and end event times stored on each Transaction and records one
 * time per transaction through setTime. Along the way it tracks min, max, totals, threshold
 * counts, and the earliest start and latest end. Getters then derive the average, the processing
 * duration in seconds and TPS. Thresholds must be set before transactions are fed in, because
 * setTime compares each time against them as it arrives.
 */
package com.fendenor.tafj.performance.parsing;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.TrackingPrecision;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Metric related data
 */
public class TransactionMetric {

    private static final Logger logger = LoggerFactory.getLogger(TAFJDefaultLoggers.RUNTIME.name());
    /**
     * Turns nanosecond values into milliseconds when tracking precision is NANO; millisFactor then
     * turns milliseconds into seconds.
     */
    public static double nanoFactor = 0.000001;
    public static double millisFactor = 0.001;

    /**
     * Holds one entry per transaction that reaches setTime; the top-list getters reorder it in
     * place.
     */
    private List<Long> times = new ArrayList<>();
    private final TransactionMetricType type;

    private long startTime = 0;
    private long endTime;
    /**
     * Any recorded time below this starting value replaces it, so minTime keeps this value until a
     * smaller time is seen.
     */
    private long minTime = 100000000;
    private long maxTime = 0;
    private long totalTime = 0;
    private long totalCount = 0;
    /**
     * Counts transactions that had both events, whether or not a pair was found; it is the divisor
     * for the average and is reported as the transaction count.
     */
    private double distinctCount = 0;
    private long reprocessedCount = 0;
    private long highTimeCount = 0;
    private long medTimeCount = 0;
    private long minTimeCount = 0;
    private long  processingThresholdHigh;
    private long processingThresholdMed;
    private long processingThresholdMin;

    private String slowestTransactionId;
    private String fastestTransactionId;
    private String slowestTransactionTimestamp;
    private String fastestTransactionTimestamp;

    private boolean mainTransactionMetric;

    public TransactionMetric(TransactionMetricType type) {
        this.type = type;
    }

    public TransactionMetricType getType() {
        return type;
    }

    /**
     * Reads both event entries, each either a Long or a List of Long, and handles four shape
     * combinations. A transaction lacking either event is ignored. Once one transaction's events
     * mark this as a main metric, the flag stays set.
     */
    public void computeMetric(Transaction transaction) {
        Object startTimesObj = transaction.getEventOccurences(type.getStartEvent());
        Object endTimesObj = transaction.getEventOccurences(type.getEndEvent());

        if (startTimesObj != null && endTimesObj != null) {
            distinctCount++;
            long value = 0;
            if (type.getStartEvent().isStartEvent() && type.getEndEvent().isEndEvent()) {
                mainTransactionMetric = true;
            }
            // A single start and a single end form one pair: start 100 and end 160 give 60.
            if (startTimesObj instanceof Long && endTimesObj instanceof Long) {
                value = (Long) endTimesObj - (Long) startTimesObj;
                totalCount++;
                if (mainTransactionMetric) {
                    setFirstTransactionStartTime((Long) startTimesObj);
                    setLastTransactionEndTime((Long) endTimesObj);
                }
            } else if (startTimesObj instanceof List && endTimesObj instanceof List) {
                // Both events repeated, which for a main metric counts as one reprocessed
                // transaction.
                List<Long> startTimes = (List<Long>) startTimesObj;
                List<Long> endTimes = (List<Long>) endTimesObj;
                if (mainTransactionMetric) {
                    reprocessedCount++;
                }
                // Equal sizes pair by index and sum the gaps into one value: starts [10, 50] and
                // ends [20, 70] give 10 + 20 = 30, which counts as two pairs but records one time.
                // With fewer starts than ends, neither branch runs and nothing is paired.
                if (startTimes.size() == endTimes.size()) {
                    for (int i = 0; i < startTimes.size(); i++) {
                        value += endTimes.get(i) - startTimes.get(i);
                        totalCount++;
                        if (mainTransactionMetric) {
                            setFirstTransactionStartTime(startTimes.get(i));
                            setLastTransactionEndTime(endTimes.get(i));
                        }
                    }
                } else if (startTimes.size() > endTimes.size()) {
                    // Pair each end with the latest start not after it
                    for (int j = endTimes.size() - 1; j >= 0; j--) {
                        // Starts [10, 30, 50] with end 40 pick 30, a gap of 10; an end earlier
                        // than every start adds nothing.
                        for (int k = startTimes.size() - 1; k >= 0; k--) {
                            if (startTimes.get(k) <= endTimes.get(j)) {
                                value += endTimes.get(j) - startTimes.get(k);
                                totalCount++;
                                if (mainTransactionMetric) {
                                    setFirstTransactionStartTime(startTimes.get(k));
                                    setLastTransactionEndTime(endTimes.get(j));
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                long localStartTime = -1;
                long localEndTime = -1;
                // Starts are scanned in order, and the scan stops at the first start after the
                // end. With ascending starts [5, 15, 25] and end 20, the start is 15 and the gap
                // is 5.
                if (startTimesObj instanceof List && endTimesObj instanceof Long) {
                    localEndTime = (Long) endTimesObj;
                    List<Long> times = (List<Long>) startTimesObj;
                    for (Long time : times) {
                        if (time <= (Long) endTimesObj) {
                            localStartTime = time;
                        } else {
                            break;
                        }
                    }
                } else if (startTimesObj instanceof Long && endTimesObj instanceof List) {
                    // The first end at or after the single start is used: start 12 with ends [8,
                    // 20, 30] takes 20.
                    localStartTime = (Long) startTimesObj;
                    List<Long> times = (List<Long>) endTimesObj;
                    for (Long time : times) {
                        if (localStartTime <= time) {
                            localEndTime = time;
                            break;
                        }
                    }
                }
                if (localStartTime >= 0 && localEndTime >= 0) {
                    totalCount++;
                    value = localEndTime - localStartTime;
                    if (mainTransactionMetric) {
                        setFirstTransactionStartTime(localStartTime);
                        setLastTransactionEndTime(localEndTime);
                    }
                }
            }
            // value starts at 0, so a transaction whose events found no pair still reaches
            // setTime, with a time of 0.
            if (value >= 0) {
                if (EventTrackerFactory.getPrecision().equals(TrackingPrecision.NANO)) {
                    // The cast truncates toward zero, so 1500000 ns becomes 1 ms.
                    value = (long) (value * nanoFactor);
                }
                setTime(value, transaction.getTransactionId(), transaction.getEventEndTimestamp());
            }
        }
    }

    /**
     * Updates the total, the extremes along with their transaction id and end timestamp, and the
     * three threshold counts. Comparisons are strict, so ties keep the earlier transaction and a
     * time equal to a threshold is not counted. With a threshold left at 0, every positive time
     * counts.
     */
    private void setTime(long time, String transactionId, LocalDateTime timestamp) {
        totalTime += time;
        times.add(time);
        if (time > maxTime) {
            maxTime = time;
            slowestTransactionId = transactionId;
            if (timestamp != null) {
                slowestTransactionTimestamp = timestamp.toString();
            }
        }
        if (time < minTime) {
            minTime = time;
            fastestTransactionId = transactionId;
            if (timestamp != null) {
                fastestTransactionTimestamp = timestamp.toString();
            }
        }
        if (time > processingThresholdHigh) {
            highTimeCount++;
        }
        if (time > processingThresholdMed) {
            medTimeCount++;
        }
        if (time > processingThresholdMin) {
            minTimeCount++;
        }
    }

    public List<Long> getTimes() {
        return times;
    }

    public long getMinTime() {
        return minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    /**
     * Divides by the transaction count rather than the pair count, and the cast truncates: 250
     * over 4 transactions gives 62. With no transactions the division yields NaN, which casts to
     * 0.
     */
    public long getAverageTime() {
        return (long) (totalTime / distinctCount);
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getCount() {
        return totalCount;
    }

    public long getHighTimeCount() {
        return highTimeCount;
    }

    public long getMedTimeCount() {
        return medTimeCount;
    }

    public long getMinTimeCount() {
        return minTimeCount;
    }

    public long getProcessingThresholdHigh() {
        return processingThresholdHigh;
    }

    public long getProcessingThresholdMed() {
        return processingThresholdMed;
    }

    public long getProcessingThresholdMin() {
        return processingThresholdMin;
    }

    public String getSlowestTransactionId() {
        return slowestTransactionId;
    }

    public String getFastestTransactionId() {
        return fastestTransactionId;
    }

    public String getSlowestTransactionTimestamp() {
        return slowestTransactionTimestamp;
    }

    public String getFastestTransactionTimestamp() {
        return fastestTransactionTimestamp;
    }

    public long getReprocessedCount() {
        return reprocessedCount;
    }

    /**
     * Sorts times descending in place and joins at most the first 30 values with "-", such as
     * 90-75-40; an empty list gives an empty string.
     */
    public String getTopSlowest() {
        Collections.sort(times, Collections.reverseOrder());
        StringBuilder val = new StringBuilder();
        for (int i = 0, limit = Integer.min(times.size(), 30); i < limit; i++) {
            if (!val.toString().isEmpty()) {
                val.append("-");
            }
            val.append(times.get(i));
        }
        return val.toString();
    }

    /**
     * Works like getTopSlowest but sorts ascending, so it also reorders the shared list.
     */
    public String getTopFastest() {
        Collections.sort(times);
        StringBuilder val = new StringBuilder();
        for (int i = 0, limit = Integer.min(times.size(), 30); i < limit; i++) {
            if (!val.toString().isEmpty()) {
                val.append("-");
            }
            val.append(times.get(i));
        }
        return val.toString();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * A stored 0 means unset, so the first value is always taken and later values are kept only if
     * earlier; setLastTransactionEndTime applies the same rule to the latest end.
     */
    public void setFirstTransactionStartTime(long startTime) {
        if (startTime < this.startTime || this.startTime == 0) {
            this.startTime = startTime;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public void setLastTransactionEndTime(long endTime) {
        if (endTime > this.endTime || this.endTime == 0) {
            this.endTime = endTime;
        }
    }

    public boolean isMainTransactionMetric() {
        return mainTransactionMetric;
    }

    /**
     * The raw span is converted to milliseconds when precision is NANO, then to seconds: start
     * 1000 and end 6000 in milliseconds give 5.0. Non-main metrics return 0.
     */
    public double getProcessingDuration() {
        if (mainTransactionMetric) {
            double duration = endTime - startTime;
            if (EventTrackerFactory.getPrecision().equals(TrackingPrecision.NANO)) {
                duration = duration * nanoFactor;
            }
            return duration * millisFactor;
        }
        return 0;
    }

    /**
     * Gives pairs per second over the processing span: 100 pairs over 5.0 s give 20.0. A zero span
     * returns 0 instead of dividing.
     */
    public double getTPS() {
        if (getProcessingDuration() != 0) {
            return getCount() / getProcessingDuration();
        }
        return 0;
    }

    public void setProcessingThresholdHigh(long processingThresholdHigh) {
        this.processingThresholdHigh = processingThresholdHigh;
    }

    public void setProcessingThresholdMed(long processingThresholdMed) {
        this.processingThresholdMed = processingThresholdMed;
    }

    public void setProcessingThresholdMin(long processingThresholdMin) {
        this.processingThresholdMin = processingThresholdMin;
    }

    public double getTransactionCount() {
        return distinctCount;
    }

}
