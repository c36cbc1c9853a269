/*
 * Base class for the three jbc sensors. It hands out per-file token iterators from one aggregator
 * per sensor instance, and picks a visitor based on the concrete sensor type.
 */
package com.fendenor.sonar.plugins.jbc;

import com.fendenor.sonar.plugins.adapter.SonarTokenAggregator;
import com.fendenor.sonar.plugins.adapter.SonarTokenIterator;
import com.fendenor.sonar.plugins.adapter.SonarTokenVisitor;
import com.fendenor.sonar.plugins.adapter.TafjAntlrTokenAggregator;
import com.fendenor.sonar.plugins.adapter.TafjAntlrTokenCodeLineVisitor;
import com.fendenor.sonar.plugins.adapter.TafjAntlrTokenHighlightingVisitor;
import com.fendenor.sonar.plugins.colorizer.JbcHighlightingSensor;
import com.fendenor.sonar.plugins.coverage.JbcCoverageSensor;
import com.fendenor.sonar.plugins.cpd.JbcCpdSensor;

import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.Sensor;

public abstract class JbcAbstractSensor {

    /**
     * Each sensor instance creates its own aggregator.
     */
    SonarTokenAggregator aggregator =  new TafjAntlrTokenAggregator();

    
    public SonarTokenIterator getSonarTokenIterator(InputFile inputFile) {
        // May return null, and every sensor checks for that and skips the file.
        return aggregator.getSonarTokenIteratorForFile(inputFile);
    }
    
    /**
     * Returns a highlighting visitor for the highlighting sensor and a code-line visitor for the
     * coverage and CPD sensors. Any other sensor gets null.
     */
    public SonarTokenVisitor getSonarTokenVisitor(Sensor sensor) {
        if (sensor instanceof JbcHighlightingSensor) {
            return new TafjAntlrTokenHighlightingVisitor();
        } else if ((sensor instanceof JbcCoverageSensor )|| (sensor instanceof JbcCpdSensor)) {
            return new TafjAntlrTokenCodeLineVisitor();
        }
        return null;
    }

}
