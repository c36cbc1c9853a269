package com.fendenor.sonar.plugins.rules;

import com.fendenor.sonar.plugins.api.JbcAnalyzer;
import com.fendenor.sonar.plugins.api.JbcIssue;
import com.fendenor.sonar.plugins.measures.JbcMetrics;
import com.fendenor.sonar.plugins.rules.custom.JbcCustomAnalyzerInvoker;
import com.fendenor.sonar.plugins.rules.precompiler.JbcPrecompilerInvoker;
import com.fendenor.sonar.plugins.settings.JbcProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.sonar.api.batch.fs.FilePredicate;
import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.rule.ActiveRule;
import org.sonar.api.batch.rule.Severity;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.batch.sensor.issue.NewIssueLocation;
import org.sonar.api.config.Configuration;
import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * This sensor connects JBC custom or precompiler implementations with the
 * SonarQube measuring and reporting functions
 */
public class JbcIssuesLoaderSensor implements Sensor {

    private static final Logger LOGGER = Loggers.get(JbcIssuesLoaderSensor.class);

    protected static final String REPORT_PATH_KEY = "sonar.jbc.reportPath";
    protected final Configuration settings;
    protected final FileSystem fileSystem;
    protected SensorContext context;
    private final FilePredicate mainFilePredicate;
    private JbcAnalyzer jbcAnalyzer;

    public JbcIssuesLoaderSensor(final Configuration settings, final FileSystem fileSystem) {
        this.settings = settings;
        this.fileSystem = fileSystem;
        this.mainFilePredicate = fileSystem.predicates().and(
                fileSystem.predicates().hasType(InputFile.Type.MAIN),
                fileSystem.predicates().hasLanguage("jbc"));
    }

    @Override
    public void describe(SensorDescriptor descriptor) {
        descriptor.name("JBC Issues Loader Sensor");
        descriptor.onlyOnLanguage("jbc");
        descriptor.createIssuesForRuleRepositories(JbcRulesDefinition.REPOSITORY);
    }

    protected String reportPathKey() {
        return REPORT_PATH_KEY;
    }

	/**
	 * Returns null rather than an empty string when the report path property is unset or empty.
	 */
	protected String getReportPath() {
		String path = settings.get(reportPathKey()).orElse("");
        LOGGER.info("reportPath JBC:" + path);

        if (!path.isEmpty()) {
            return path;
        }
        return null;
    }

    @Override
    public void execute(SensorContext context) {

        boolean analyserRegistered = false;
        // The precompiler is chosen when either the component build flag or the precompiler check
        // flag is set; the custom analyzer class is only consulted when both are false.
        boolean precompiler = context.config().getBoolean("sonar.jbc.component.build").orElse(false);
        boolean precompilerCheck = context.config().getBoolean("sonar.jbc.precompiler.check").orElse(false);

        String customAnalyserClass = context.config().get("sonar.jbc.custom.check.class").orElse("");

        // Check the sonar properties if the precompiler should be used if not
        // default to the custom jbc analyser
        if (precompiler || precompilerCheck) {
            
        	//load the JBC precompiler service and flag if the load was successful  
            jbcAnalyzer = JbcPrecompilerInvoker.getInstance();
            // The instance is cast back to the invoker type because init, isRunnable and
            // setCheckLegacyCode are not part of the JbcAnalyzer interface.
            analyserRegistered = ((JbcPrecompilerInvoker) jbcAnalyzer).isRunnable();
            
            if (!analyserRegistered) {
                LOGGER.error("JbcIssuesLoaderSensor stopped - error loading JBC precompiler");

            } else {
            	//the precompiler report file path is only read when the report should be flushed
               	boolean flushReport = context.config().getBoolean("sonar.jbc.precompiler.flush.report").orElse(false);

                String reportPath = null;
                if (flushReport) {
                	reportPath = JbcProperties.getJbcPrecompilerReportPath(context);
                }
                // Only the names of the direct entries of the base directory are passed, not full
                // paths or nested files; list() returns null if the base directory cannot be read.
                String[] sourcePaths = context.fileSystem().baseDir().list();

                //initialise the precompiler with the selected settings. 
                ((JbcPrecompilerInvoker) jbcAnalyzer).init(sourcePaths, true, reportPath);
                
                //does the precompiler check non-component code or not?
                boolean checkNonComponentSourceCode = context.config().getBoolean("sonar.jbc.precompiler.check.non.component").orElse(false);
                ((JbcPrecompilerInvoker) jbcAnalyzer).setCheckLegacyCode(checkNonComponentSourceCode);
            }
        
        } else {

        	//try to load a custom JBC analyzer - optionally specified in the sonar.jbc.custom.check.class property
        	if (!customAnalyserClass.isEmpty()) {

                //load the custom analyser and flag if the load was successful
                JbcCustomAnalyzerInvoker loader = JbcCustomAnalyzerInvoker.getInstance(customAnalyserClass);
                // getInstance reuses a runnable instance even when a different class name is
                // passed, so the analyzer class is fixed by the first successful load.
                analyserRegistered = loader.isRunnable();
                if (!analyserRegistered) {
                    LOGGER.error("JbcIssuesLoaderSensor stopped - error loading JBC custom analyzer");
                } else {
                	//use the analyzer created by the loader
                    jbcAnalyzer = loader.getJbcCustomAnalyzer();
                }

            } else {
            	//no custom check loader was specified and no component or precompile checks are enabled
                LOGGER.warn("JbcIssuesLoaderSensor - No JBC analyser defined - code analysis disabled");
            }
        }

        // When no analyzer could be registered, no rules are configured and no files are analysed
        // or measured.
        if (analyserRegistered) {

        	//match each template key of the analyzer against the active rules of the repository
            for (String customTemplateKey : jbcAnalyzer.getJbcTemplateKeys()) {
                // Every active rule is compared with every template key, so a template can be
                // bound to several rules created from it and each one gets its own custom check.
                for (ActiveRule activeRule : context.activeRules().findByRepository(JbcRulesDefinition.REPOSITORY)) {

                    // Rules created from a template keep the template's internal key, which is how
                    // a user-created rule is traced back to the analyzer template.
                    if (customTemplateKey.equals(activeRule.internalKey())) {

                        //pass the templated custom rule payload to the analyzer
                        jbcAnalyzer.addCustomRuleKey(activeRule.ruleKey().rule());
                        LOGGER.info("Custom rule implementation {} found for template {}", activeRule.ruleKey().rule(), customTemplateKey);

                        List<String> ruleArgs = new ArrayList<>();

                        //collect the rule parameter values as arguments of the custom check
                        for (Map.Entry<String, String> entry : activeRule.params().entrySet()) {
                            LOGGER.debug("Custom rule implementation {} param key {} param value {}", activeRule.ruleKey().rule(), entry.getKey(), entry.getValue());
                            // Only the parameter values are passed, in the iteration order of the
                            // params map; the keys are logged but dropped, so the analyzer must
                            // not depend on names.
                            ruleArgs.add(entry.getValue());
                        }

                        //configure the custom check with the rule arguments
                        jbcAnalyzer.setCustomCheck(activeRule.ruleKey().rule(), ruleArgs);
                    }
                }
            }
            

        	//grab the main jbc files and invoke the analyzer 
            analyseFiles(context, fileSystem.inputFiles(mainFilePredicate));
        }

    }

    protected void analyseFiles(SensorContext context, Iterable<InputFile> inputFiles) {
        try {
            // Iterate through files
            for (InputFile inputFile : inputFiles) {

                // jbcAnalyzer can be null here when the custom loader reported runnable but
                // returned no analyzer.
                if (jbcAnalyzer != null) {
                    // The rating, executable and comment line counts read below come from the
                    // analyzer's state after this call, so they must be read before the next file
                    // is analysed.
                    List<JbcIssue> issues = jbcAnalyzer.getSonarIssues(inputFile);

                    // Adds repository list of individual issues identified for
                    // current file
                    for (JbcIssue issue : issues) {
                        addIssueToFileLocation(context, inputFile, issue);
                    }

                    // save the file measures reported by the analyzer
				 	context.<Integer>newMeasure().forMetric(JbcMetrics.JBC_RATING).on(inputFile).withValue(jbcAnalyzer.getRating()).save();
                    context.<Integer>newMeasure().forMetric(CoreMetrics.NCLOC).on(inputFile).withValue(jbcAnalyzer.getExecutableLines()).save();
                    context.<Integer>newMeasure().forMetric(CoreMetrics.COMMENT_LINES).on(inputFile).withValue(jbcAnalyzer.getCommentLines()).save();
					

                }
            }
        } catch (final CancellationException e) {
            // A cancelled analysis stops the whole file loop quietly; files already processed keep
            // their issues and measures.
            LOGGER.debug(e.toString());
        }
    }

    @Override
    public String toString() {
        return "JbcIssuesLoaderSensor";
    }

    private void addIssueToFileLocation(SensorContext context, InputFile inputFile, JbcIssue issue) {

        try {
            // Issue rule keys are always resolved in this plugin's repository, matching the
            // repository declared in describe.
            NewIssue newIssue = context.newIssue().forRule(RuleKey.of(JbcRulesDefinition.REPOSITORY, issue.getRuleKey()));
            // selectLine throws IllegalArgumentException for a line outside the file, which drops
            // only this issue through the catch below.
            NewIssueLocation location = newIssue.newLocation().on(inputFile).at(inputFile.selectLine(issue.getLocation()));
            if (issue.getMessage() != null) {
                location.message(issue.getMessage());
            }
            newIssue.at(location);
            // An empty or null severity keeps the rule's default; a value that is not a Severity
            // constant name throws IllegalArgumentException and the issue is dropped.
            if (issue.getSeverity() != null && issue.getSeverity().length() > 0) {
                newIssue.overrideSeverity(Severity.valueOf(issue.getSeverity()));
            }
            newIssue.save();
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Error while adding issue to file", e);
        }

    }

}
