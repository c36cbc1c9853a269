/*
 * Turns each component's numeric JBC rating into a 1 to 5 rating class by comparing it with four
 * fixed thresholds, and stores the result as a separate measure.
 */
package com.fendenor.sonar.plugins.measures;

import org.sonar.api.ce.measure.Measure;
import org.sonar.api.ce.measure.MeasureComputer;

public class ComputeJbcRating implements MeasureComputer {
    
    private static final int THRESHOLD_1 = 0;
    private static final int THRESHOLD_2 = 200;
    private static final int THRESHOLD_3 = 500;
    private static final int THRESHOLD_4 = 1000;

    private static final int RATING_A = 1;
    private static final int RATING_B = 2;
    private static final int RATING_C = 3;
    private static final int RATING_D = 4;
    private static final int RATING_E = 5;
    
    @Override
    public MeasureComputerDefinition define(MeasureComputerDefinitionContext measureComputerDefinitionContext) {
        // Declares JBC_RATING as input, the same metric that ComputeJbcRatingAverage writes for
        // non-file components.
        return measureComputerDefinitionContext.newDefinitionBuilder()
                .setInputMetrics(JbcMetrics.JBC_RATING.key())
                .setOutputMetrics(JbcMetrics.JBC_RATING_CLASS.key())
                .build();
    }

    @Override
    public void compute(MeasureComputerContext measureComputerContext) {
        Measure measure = measureComputerContext.getMeasure(JbcMetrics.JBC_RATING.key());
        if (measure != null) {
            // The checks are not exclusive, so each later threshold overwrites the earlier result
            // and the last one exceeded wins. For example, 350 passes 0 and 200 but not 500,
            // giving 3, while 0 or a negative value stays 1 and 1001 gives 5.
            int rating = RATING_A;
            if (measure.getIntValue() > THRESHOLD_1) {
                rating = RATING_B;
            }   
            if (measure.getIntValue() > THRESHOLD_2) {
                rating = RATING_C;
            }
            if (measure.getIntValue() > THRESHOLD_3) {
                rating = RATING_D;
            }
            if (measure.getIntValue() > THRESHOLD_4) {
                rating = RATING_E;
            }
            measureComputerContext.addMeasure(JbcMetrics.JBC_RATING_CLASS.key(), rating);            
        } 
    }
}
