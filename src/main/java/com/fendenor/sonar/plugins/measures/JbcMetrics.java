/*
 * Defines the two JBC maintainability metrics and registers both with the platform through
 * getMetrics, so the measure computers can read and write them.
 */
package com.fendenor.sonar.plugins.measures;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;

public class JbcMetrics implements Metrics {
    
    /**
     * Raw integer score; DIRECTION_WORST marks higher values as worse, which matches the rising
     * thresholds in ComputeJbcRating.
     */
    public static final Metric<Integer> JBC_RATING = new Metric.Builder(
            "jbc_rating",
            "JBC Rating",
            Metric.ValueType.INT)
            .setDescription("JBC rating")
            .setDirection(Metric.DIRECTION_WORST)
            .setQualitative(true)
            .setDomain(CoreMetrics.DOMAIN_MAINTAINABILITY)
            .create();
    
    /**
     * Stored as a RATING, so its values 1 to 5 are shown as the letters A to E.
     */
    public static final Metric<Integer> JBC_RATING_CLASS = new Metric.Builder(
            "jbc_rating_class",
            "JBC Rating Class",
            Metric.ValueType.RATING)
            .setDescription("JBC rating class")
            .setDirection(Metric.DIRECTION_WORST)
            .setQualitative(true)
            .setDomain(CoreMetrics.DOMAIN_MAINTAINABILITY)
            .create();

    @Override
    public List<Metric> getMetrics() {
        return Arrays.asList(JBC_RATING, JBC_RATING_CLASS);
    }
}
