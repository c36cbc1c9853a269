/*
 * Adds syntax highlighting to every "jbc" input file. execute creates one highlighting visitor and
 * passes each file to processHighlighting. That method walks the file's tokens from the inherited
 * iterator, lets the visitor act on each one, and records the token's span with its type of text.
 * A token that carries an extra token adds a second span. tokenVisitor is assigned only in
 * execute, so processHighlighting depends on execute having run first.
 */
package com.fendenor.sonar.plugins.colorizer;

import com.fendenor.sonar.plugins.adapter.SonarToken;
import com.fendenor.sonar.plugins.adapter.SonarTokenIterator;
import com.fendenor.sonar.plugins.adapter.SonarTokenVisitor;
import com.fendenor.sonar.plugins.adapter.TafjAntlrToken;
import com.fendenor.sonar.plugins.jbc.JbcAbstractSensor;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.highlighting.NewHighlighting;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class JbcHighlightingSensor extends JbcAbstractSensor implements Sensor{

    private static final Logger LOG = Loggers.get(JbcHighlightingSensor.class);

    /**
     * Set once per execute and shared by all files in the run. It is applied to every token that
     * is not an end-of-line token.
     */
    private SonarTokenVisitor tokenVisitor;
    
    public void processHighlighting(InputFile inputFile, SensorContext context) {
        LOG.debug("Processing highlighting for "+inputFile.filename());
        
        SonarTokenIterator colorizableIter = getSonarTokenIterator(inputFile);
        
        if (colorizableIter != null) {
            NewHighlighting highlighting = context.newHighlighting().onFile(inputFile);
            
            SonarToken colorizable = null;
            while ((colorizable = colorizableIter.next()) != null) {
                // End-of-line tokens are skipped entirely and get no highlighting.
                if (!colorizable.isEndOfLineToken()) {
                    try {
                        // The visit happens before the token's span and type of text are read for
                        // the highlight call below.
                        colorizable.accept(tokenVisitor);
                        highlighting.highlight(colorizable.getStartLine(), colorizable.getStartLineOffset(), colorizable.getEndLine(), colorizable.getEndLineOffset(), colorizable.getTypeOfText());
                        if (colorizable instanceof TafjAntlrToken) {
                            // The extra token is highlighted inside the same try block. If the
                            // main token fails, its extra token is skipped too.
                            SonarToken sToken = ((TafjAntlrToken)colorizable).getExtraToken();
                            if (sToken!= null) {
                                highlighting.highlight(sToken.getStartLine(), sToken.getStartLineOffset(), sToken.getEndLine(), sToken.getEndLineOffset(), sToken.getTypeOfText());
                            }
                        }
                    } catch (IllegalArgumentException ie) {
                        // An IllegalArgumentException from the visit or a highlight call drops
                        // only this token, and the loop moves on to the next one.
                        LOG.debug("JbcHighlightingSensor fail to add token start line: {} - offset: {} - type: {} - text: {}",
                                colorizable.getStartLine(), colorizable.getStartLineOffset(), colorizable.getType(), colorizable.getText());
                    } 
                }

            }

            // Saved once per file after all its tokens, then the token stream is closed. When the
            // iterator is null, neither happens and the file gets no highlighting.
            highlighting.save();
            colorizableIter.closeInputStream();
          
        }

    }
 
    @Override
    public void describe(SensorDescriptor sensorDescriptor) {
        sensorDescriptor.name("JBC Highlighting Sensor").onlyOnLanguages("jbc");
        
    }
    
    @Override
    public void execute(SensorContext context) {
        // The base class picks a highlighting visitor because of this sensor's type, and the same
        // visitor is reused for every file.
        tokenVisitor = getSonarTokenVisitor(this);
        FileSystem fs = context.fileSystem();
        Iterable<InputFile> inputFiles = fs.inputFiles(fs.predicates().hasLanguages("jbc"));
        for (InputFile inputFile : inputFiles) {
            processHighlighting(inputFile, context);
        }
        
    }

}
