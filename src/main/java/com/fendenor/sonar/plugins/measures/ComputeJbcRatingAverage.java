/*
 * For each non-file component, replaces the JBC rating with the integer mean of its children's JBC
 * ratings, so values roll up from files through directories to the project; file values are left
 * as stored.
 */
package com.fendenor.sonar.plugins.measures;

import org.sonar.api.ce.measure.Component;
import org.sonar.api.ce.measure.Measure;
import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeJbcRatingAverage implements MeasureComputer {

    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext measureComputerDefinitionContext) {
        return measureComputerDefinitionContext.newDefinitionBuilder()
                .setOutputMetrics(JbcMetrics.JBC_RATING.key())
                .build();
    }

    @Override
    public void compute(MeasureComputerContext measureComputerContext) {
        if (measureComputerContext.getComponent().getType() != Component.Type.FILE) {
            int sumOfRatings = 0;
            int numberOfRatings = 0;
            for (Measure child : measureComputerContext.getChildrenMeasures(JbcMetrics.JBC_RATING.key())) {
                sumOfRatings += child.getIntValue();
                numberOfRatings++;
            }
            // Integer division truncates, e.g. children rated 1 and 2 give 1; with no rated
            // children the result is 0.
            int averageRating = (numberOfRatings == 0 ? 0 : sumOfRatings/numberOfRatings);
            measureComputerContext.addMeasure(JbcMetrics.JBC_RATING.key(), averageRating);
        }
    }
}
