/*
 * Reports line coverage for "jbc" files from a coverage report that is loaded through reflection.
 * The first execute calls parse, which reads the report path from JbcProperties and loads the
 * report with a reflectively called static loader. If nothing loads, no file is processed. For
 * each file, processCoverage walks the tokens with a code-line visitor to collect candidate lines
 * and excluded lines. It then looks up that file's data by its name without a ".b" suffix and
 * reports each line as hit 1 or 0. Reflection errors are swallowed, so a failed lookup changes
 * which lines get reported.
 */
package com.fendenor.sonar.plugins.coverage;

import com.fendenor.sonar.plugins.adapter.SonarToken;
import com.fendenor.sonar.plugins.adapter.SonarTokenIterator;
import com.fendenor.sonar.plugins.adapter.SonarTokenVisitor;
import com.fendenor.sonar.plugins.adapter.TafjAntlrTokenCodeLineVisitor;
import com.fendenor.sonar.plugins.jbc.JbcAbstractSensor;
import com.fendenor.sonar.plugins.settings.JbcProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.coverage.NewCoverage;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class JbcCoverageSensor extends JbcAbstractSensor implements Sensor {

    private  static final Logger LOG = Loggers.get(JbcCoverageSensor.class);
    /**
     * Makes the report load once per sensor instance, even if execute runs again.
     */
    private boolean isParsed = false;
    /**
     * Holds the loaded report. It stays null when no path is configured, the file cannot be read,
     * or loading fails, and execute does nothing while it is null.
     */
    Object coverageData;
    private SonarTokenVisitor tokenVisitor;
      
    
    public void processCoverage(InputFile inputFile, SensorContext context) {
        LOG.debug("Processing coverage for "+inputFile.filename());
        String fileName = inputFile.filename();
        // Strips a trailing ".b", so "ACCT.UPDATE.b" becomes "ACCT.UPDATE". That key is used for
        // the report lookup and in warnings.
        if (fileName.endsWith(".b")) {
            fileName = fileName.substring(0, fileName.length()-2);  
        }
        
        // Start lines of all tokens that are not end-of-line tokens. Only these lines can be
        // reported.
        HashSet<Integer> linesToLookAtSet = new HashSet<Integer>();
        SonarToken coverageAbleToken;
        // Lines that are never reported as missed. These are start lines of tokens not flagged as
        // code lines, and lines whose end-of-line token comes before any other token starting on
        // that line.
        HashSet<Integer> exclusionSet = new HashSet<Integer>();
        SonarTokenIterator coverageAbleIter = getSonarTokenIterator(inputFile);
        if (coverageAbleIter != null) {
            coverageAbleToken = null;
            while ((coverageAbleToken = coverageAbleIter.next()) != null) {
                // End-of-line tokens are visited too, so the visitor sees every token of the file.
                coverageAbleToken.accept(tokenVisitor);
                if (!coverageAbleToken.isEndOfLineToken()) {
                    linesToLookAtSet.add(coverageAbleToken.getStartLine());
                }
                if (!coverageAbleToken.isCodeLine()) {
                    exclusionSet.add(coverageAbleToken.getStartLine());
                }
                if (coverageAbleToken.isEndOfLineToken() && !linesToLookAtSet.contains(coverageAbleToken.getStartLine())) {
                    exclusionSet.add(coverageAbleToken.getStartLine());
                }
            }
            // The cast relies on getSonarTokenVisitor returning a code-line visitor for this
            // sensor. The line of the visitor's last end token is excluded, and the token is reset
            // so it does not carry over to the next file through the shared visitor.
            coverageAbleToken = ((TafjAntlrTokenCodeLineVisitor)tokenVisitor).getLastEndToken();
            if (coverageAbleToken!= null) {
                exclusionSet.add(coverageAbleToken.getStartLine());
                ((TafjAntlrTokenCodeLineVisitor)tokenVisitor).setLastEndToken(null);
            }
            coverageAbleIter.closeInputStream();
          
        }
        NewCoverage newCoverage = context.newCoverage().onFile(inputFile);

        Object subCoverage = null;
        // If the lookup for this file fails, subCoverage stays null and the else branch reports
        // every non-excluded line as 0.
        try { subCoverage =  Class.forName("com.fendenor.codecoverage.data.SubroutineList").getDeclaredMethod("get", String.class).invoke(coverageData, fileName); } catch (Exception e) {}
        Class subcovCl = null;
        // Used only in the debug message. It stays 0.0 if the rate call fails.
        Double rate = 0.0;
        if (subCoverage != null) {
            try {
                subcovCl = Class.forName("com.fendenor.codecoverage.data.SubroutineData");
                rate = ((Double)subcovCl.getDeclaredMethod("getLineCoverageRate",String.class).invoke(subCoverage, "")).doubleValue();
            } catch (Exception e) {}
            LOG.debug("Found coverage data for {} - line coverage rate {} ", inputFile.filename(), rate );
            for (Integer icovLine : linesToLookAtSet) {
                try {
                    Class<?>[] parameterTypes = new Class<?>[] {  };
                    if (subcovCl != null) {
                        // If the SubroutineData class lookup failed, subcovCl is null and no line
                        // is reported for this file.
                        HashSet<Integer> covSet = (HashSet<Integer>)subcovCl.getDeclaredMethod("getTouchedLines", parameterTypes).invoke(subCoverage, null);
                        if (covSet.contains(icovLine)) {
                            lineHit(newCoverage, icovLine.intValue(), 1, fileName);
                        } else if (!exclusionSet.contains(icovLine)) {
                            lineHit(newCoverage, icovLine.intValue(), 0, fileName);
                        }
                    }
                } catch (Exception e) {}
            }
        } else {
            // No coverage data for this file: every code line counts as not hit
            for (Integer icovLine : linesToLookAtSet) {
                  if (!exclusionSet.contains(icovLine)) {
                      lineHit(newCoverage, icovLine.intValue(), 0, fileName);
                  }
            }
        }
        // Saved even when no line was reported.
        newCoverage.save();
    }
    
    /**
     * Wraps lineHits so that an IllegalStateException for one line only logs a warning with the
     * stripped file name.
     */
    private void lineHit(NewCoverage newCoverage, int lineNumber, int hit, String fileName) {
        try {
            newCoverage.lineHits(lineNumber,  hit);
        } catch (IllegalStateException ie ){
            LOG.warn("JbcCoverageSensor fail to set coverage for line {} in file {}", lineNumber, fileName);
        }
        
    }

    private void parse(SensorContext context) {
        String reportPath = JbcProperties.getJbcCoverageReportPath(context);
        
        if (reportPath!=null) {
            LOG.info("JbcCoverageSensor - Coverage report {}", reportPath);
            File coverageReport = new File(reportPath);
            // The report must exist and be readable. Otherwise coverageData stays null and execute
            // skips every file.
            if (coverageReport.exists() && coverageReport.canRead()) {
                coverageData = getloadCoverageData(coverageReport);
            } else {
                LOG.error("JbcCoverageSensor - Cannot read coverage report {}", reportPath);
            }
        }
        // Set even after a failure, so an unreadable path is not tried again.
        isParsed = true;
        
    }
    
    private Object getloadCoverageData(File coverageReport) {
        Object retval = null;
        try {
            // Invokes a static method with a null target. On any exception the stack trace is
            // printed and null is returned.
            Method loadMethod =  Class.forName("com.fendenor.codecoverage.data.CoverageDataFileHandler").getDeclaredMethod("getloadCoverageData", File.class);
            loadMethod.getReturnType();
            retval = loadMethod.invoke(null, coverageReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    @Override
    public void describe(SensorDescriptor sensorDescriptor) {
        sensorDescriptor.name("JBC Coverage sensor").onlyOnLanguages("jbc");
        
    }

    @Override
    public void execute(SensorContext context) {
        
        // parse runs before the null check, so the first execute both loads the report and
        // processes the files.
        if (!isParsed) parse(context);
        if (coverageData != null) {
            tokenVisitor = getSonarTokenVisitor(this);
            FileSystem fs = context.fileSystem();
            Iterable<InputFile> inputFiles = fs.inputFiles(fs.predicates().hasLanguages("jbc"));
            for (InputFile inputFile : inputFiles) {
                processCoverage(inputFile, context);
            }
        }
    }

}
