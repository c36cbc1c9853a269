/*
 * Supplies copy-paste detection tokens for "jbc" files, but only when the "sonar.jbc.duplication"
 * setting is true. If "sonar.jbc.duplication.code.only" is also true, a code-line visitor is
 * created and applied to every token. Otherwise no visitor is set and tokens are added without a
 * visit. Each token that is not an end-of-line token and is flagged as a code line is added with
 * its span and text, then the file's tokens are saved.
 */
package com.fendenor.sonar.plugins.cpd;

import com.fendenor.sonar.plugins.adapter.SonarToken;
import com.fendenor.sonar.plugins.adapter.SonarTokenIterator;
import com.fendenor.sonar.plugins.adapter.SonarTokenVisitor;
import com.fendenor.sonar.plugins.jbc.JbcAbstractSensor;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.cpd.NewCpdTokens;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class JbcCpdSensor extends JbcAbstractSensor implements  Sensor {

    private  static final Logger LOG = Loggers.get(JbcCpdSensor.class);

    /**
     * Remains null unless the code-only setting is true when execute runs, which is why processCpd
     * checks it before visiting.
     */
    private SonarTokenVisitor tokenVisitor;
    
    private void processCpd(InputFile inputFile, SensorContext context) {
        LOG.debug("Processing cpd for "+inputFile.filename());
        SonarTokenIterator cpdAbleIter = getSonarTokenIterator(inputFile);
        if (cpdAbleIter != null) {
            NewCpdTokens cpdTokens = context.newCpdTokens().onFile(inputFile);
            SonarToken cpdAbleToken = null;
            while ((cpdAbleToken = cpdAbleIter.next()) != null) {
                try {
                    if (tokenVisitor != null) {
                        cpdAbleToken.accept(tokenVisitor);
                    }
                    // Both conditions must hold: end-of-line tokens and tokens not flagged as code
                    // lines are left out of duplication.
                    if (!cpdAbleToken.isEndOfLineToken() && cpdAbleToken.isCodeLine()) {
                        cpdTokens.addToken(cpdAbleToken.getStartLine(), cpdAbleToken.getStartLineOffset(), cpdAbleToken.getEndLine(), cpdAbleToken.getEndLineOffset(), cpdAbleToken.getText());
                        
                    }

                } catch (IllegalArgumentException ie) {
                    // An IllegalArgumentException from the visit or addToken skips only this
                    // token, and it is logged at debug level.
                    LOG.debug("JbcCpdSensor fail to add token start line: {} - offset: {} - type: {} - text: {}",
                            cpdAbleToken.getStartLine(), cpdAbleToken.getStartLineOffset(), cpdAbleToken.getType(), cpdAbleToken.getText());                   
                }
            }
            // Saved once per file after all its tokens. A null iterator means the file gets no CPD
            // tokens at all.
            cpdTokens.save();
            cpdAbleIter.closeInputStream();
        }
        
    }

    @Override
    public void describe(SensorDescriptor sensorDescriptor) {
        sensorDescriptor.name("JBC CPD Sensor").onlyOnLanguages("jbc");
        
    }
    
    @Override
    public void execute(SensorContext context) {
        // Both settings default to false when absent, so without "sonar.jbc.duplication" the
        // sensor adds nothing.
        if (context.config().getBoolean("sonar.jbc.duplication").orElse(false)) {
            if (context.config().getBoolean("sonar.jbc.duplication.code.only").orElse(false)) {
                tokenVisitor = getSonarTokenVisitor(this);
            }
            FileSystem fs = context.fileSystem();
            Iterable<InputFile> inputFiles = fs.inputFiles(fs.predicates().hasLanguages("jbc"));
            for (InputFile inputFile : inputFiles) {
                processCpd(inputFile, context);
            }
        }
        
    }

}
