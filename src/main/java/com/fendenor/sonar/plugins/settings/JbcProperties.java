package com.fendenor.sonar.plugins.settings;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.PropertyType;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * {@link JbcProperties} wrap configuration settings for JBC project.
 */
public class JbcProperties {
	private final static Logger LOG = Loggers.get(JbcProperties.class);

	/**
	 * This class holds only constants and static helpers, so it is never instantiated.
	 */
	private JbcProperties() {
	}

	/**
	 * Code coverage report path.
	 */
	public static final String JBC_COVERAGE_REPORT = "sonar.jbc.coverage.report";
	/**
	 * Coverage server port option.
	 */
	public static final String JBC_COVERAGE_PORT = "sonar.jbc.coverage.port";
	/**
	 * These defaults are strings because PropertyDefinition.defaultValue takes text even for
	 * INTEGER properties.
	 */
	public static final String JBC_COVERAGE_PORT_DEFAULT = "7474";

	/**
	 * Coverage instance name option.
	 */
	public static final String JBC_COVERAGE_INSTANCE = "sonar.jbc.coverage.instance";
	/**
	 * Coverage receiver jvm options.
	 */
	public static final String JBC_COVERAGE_RECEIVER_OPTIONS = "sonar.jbc.coverage.receiver.options";
	/**
	 * Coverage receiver server port option.
	 */
	public static final String JBC_COVERAGE_RECEIVER_PORT = "sonar.jbc.coverage.receiver.port";
	
	/**
	 * Coverage receiver default jvm options.
	 */
	public static final String JBC_COVERAGE_RECEIVER_OPTIONS_DEFAULT = "-Xms256M -Xmx2048M";
	/**
	 * Coverage receiver default server port.
	 */
	public static final String JBC_COVERAGE_RECEIVER_PORT_DEFAULT = "7470";
	
	
	/**
	 * Analysis code duplication activation.
	 */
	public static final String JBC_CODE_DUPLICATION = "sonar.jbc.duplication";
	/**
	 * Duplication analysis on code only.
	 */
	public static final String JBC_CODE_DUPLICATION_CODE_ONLY = "sonar.jbc.duplication.code.only";

	/**
	 * Activation of JBC precompiler threatments.
	 */
	public static final String JBC_PRECOMPILER_CHECK = "sonar.jbc.precompiler.check";
	/**
	 * Consider non componised code during precompiler analysing.
	 */
	public static final String JBC_PRECOMPILER_CHECK_NON_COMPONENT = "sonar.jbc.precompiler.check.non.component";
	/**
	 * Location of reports used by the JBC precompiler module to flush analysis rules.
	 */
	public static final String JBC_PRECOMPILER_REPORT_PATH = "sonar.jbc.precompiler.report.path";
	/**
	 * Flag to flush the JBC precompiler analysis report.
	 */
	public static final String JBC_PRECOMPILER_FLUSH_REPORT = "sonar.jbc.precompiler.flush.report";
	/**
	 * User custom class used by the JBC precompiler to add user specific rules.
	 */
	public static final String JBC_CUSTOM_CHECK_CLASS = "sonar.jbc.custom.check.class";
	/**
	 * Components build activation.
	 */
	public static final String JBC_COMPONENT_BUILD = "sonar.jbc.component.build";
	/**
	 * TAFJ project identifier used to build JBC components.
	 */
	public static final String JBC_COMPONENT_PROJECT = "sonar.jbc.component.project";
	/**
	 * Default TAFJ project identifier used to build JBC components.
	 */
	public static final String JBC_COMPONENT_PROJECT_DEFAULT = "tafj";
	/**
	 * Parameters passed to the JBC component builder.
	 */
	public static final String JBC_COMPONENT_BUILD_ARGS = "sonar.jbc.component.build.args";
	/**
	 * Number of threads used during JBC components build.
	 */
	public static final String JBC_COMPONENT_BUILD_THREADS = "sonar.jbc.component.build.threads";
	
	/**
	 * This must stay consistent with the orElse(1) fallback in getComponentBuildArgs, which
	 * ignores this constant.
	 */
	public static final String JBC_COMPONENT_BUILD_THREADS_DEFAULT = "1";
	
	/**
	 * Fendenor technical home directory location.
	 */
	public static final String JBC_TAFJ_HOME = "sonar.jbc.tafj.home";

	/**
	 * Category name used to expose JBC project specific properties.
	 */
	public static final String JBC_CATEGORY = "JBC";
	/**
	 * Sub category name used to expose JBC project generic properties.
	 */
	public static final String JBC_SUB_GENERAL = "General";
	/**
	 * Sub category name used to expose JBC project build properties.
	 */
	public static final String JBC_SUB_BUILD = "Options";

	/**
	 * Returns JBC project properties list.
	 * @return the JBC property definitions
	 */
	public static List<PropertyDefinition> getProperties() {
		// The order of this list is the order in which the definitions are handed to the caller.
		// Entries with a null default rely on the getters below to compute a value at analysis
		// time.
		return Arrays.asList(
				PropertyDefinition.builder("sonar.jbc.file.suffixes").name("File suffixes")
						.description("Suffixes for JBC files to consider during analysis.").category(JBC_CATEGORY).subCategory(JBC_SUB_GENERAL).defaultValue(".b").multiValues(true).build(),
				PropertyDefinition.builder(JbcProperties.JBC_TAFJ_HOME).name("TAFJ build home")
						.description("Path used to store and access TAFJ build files, analyis reports and logs. Defaulted to project working directory when undefined.").defaultValue(null)
						.category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).build(),
				PropertyDefinition.builder(JbcProperties.JBC_CODE_DUPLICATION).name("Code duplication").type(PropertyType.BOOLEAN)
				.description("Enable code duplication analysis. Memory consuming in case of large project.").defaultValue("true")
				.category(JBC_CATEGORY).subCategory(JBC_SUB_GENERAL).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COMPONENT_BUILD).name("Components build").type(PropertyType.BOOLEAN)
						.description("Execute a JBC component build. Compile sources, execute unit tests with code coverage and perform JBC Precompiler analysis. Takes precedende on 'Precompiler analysis'.").defaultValue("true")
						.category(JBC_CATEGORY).subCategory(JBC_SUB_GENERAL).build(),
				PropertyDefinition.builder(JbcProperties.JBC_PRECOMPILER_CHECK).name("Precompiler analysis").type(PropertyType.BOOLEAN)
						.description("Use JBC precompiler to perform static JBC code analysis. Unit tests and code coverage are not executed. 'Components build' mode must be turned off.").defaultValue("false")
						.category(JBC_CATEGORY).subCategory(JBC_SUB_GENERAL).build(),
				PropertyDefinition.builder(JbcProperties.JBC_PRECOMPILER_CHECK_NON_COMPONENT).name("Precompiler check non component").type(PropertyType.BOOLEAN)
						.description("Run JBC precompiler analysis on non componentized code (no $PACKAGE)").defaultValue("false")
						.category(JBC_CATEGORY).subCategory(JBC_SUB_GENERAL).build(),
				
				PropertyDefinition.builder(JbcProperties.JBC_COMPONENT_PROJECT).name("Components build project name").type(PropertyType.STRING)
						.description("TAFJ project name to use during components build. Defaulted to 'sonar.projectName'.").category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COMPONENT_BUILD_ARGS).name("Components build arguments").type(PropertyType.STRING)
						.description("Arguments to be passed to the component builder. Defaulted to '-cf ${sonar.jbc.component.project} -I root.directory root.directory/...' when undefined.").defaultValue(null)
						.category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COMPONENT_BUILD_THREADS).name("Components build threads number").type(PropertyType.INTEGER)
			   .description("Number of threads to run components compilation.").category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).defaultValue(JBC_COMPONENT_BUILD_THREADS_DEFAULT).build(),
			    PropertyDefinition.builder(JbcProperties.JBC_PRECOMPILER_REPORT_PATH).name("Components build report path").type(PropertyType.STRING)
						.description("Path used by the JBC precompiler to flush analysis reports. Defaulted to '${sonar.jbc.tafj.home}/jbcPrecompilerReport' when undefined.").defaultValue(null)
						.category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COVERAGE_RECEIVER_PORT).name("Coverage receiver port").type(PropertyType.INTEGER)
						.description("Code coverage receiver port number. Used during components build. There is one unique coverage receiver which can handle multiple coverage instances.").category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD)
						.defaultValue(JbcProperties.JBC_COVERAGE_RECEIVER_PORT_DEFAULT).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COVERAGE_INSTANCE).name("Coverage instance").type(PropertyType.STRING)
						.description("Name of the code coverage instance used during components build. Defaulted to '${sonar.jbc.component.project}' when undefined.").defaultValue(null).category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COVERAGE_PORT).name("Coverage server port").type(PropertyType.INTEGER)
						.description("Code coverage instance port number. A code coverage instance is started during a components build and communicates coverage data to the coverage receiver.").category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD)
						.defaultValue(JbcProperties.JBC_COVERAGE_PORT_DEFAULT).build(),
				PropertyDefinition.builder(JbcProperties.JBC_COVERAGE_REPORT).name("Coverage report")
						.description("Code coverage report path. Generated during component build and used during code coverage analysis. Defaulted to '${sonar.jbc.tafj.home}/CodeCoverageReceiver/data/${sonar.jbc.coverage.instance}/coverage.ser' when undefined.")
						.defaultValue(null).category(JBC_CATEGORY).subCategory(JBC_SUB_BUILD).build()
				);
	}

	/**
	 * Reads the TAFJ home property and apply a default value based on the project working directory when undefined.
	 * @param context the analysis context
	 * @return the home directory path
	 */
	public static String getTAFJHome(SensorContext context) {
		// An explicitly empty value is treated the same as an unset one, so both fall back to the
		// working directory.
		String tafjHome = context.config().get(JBC_TAFJ_HOME).orElse("");
		// If the property is empty and no work directory is available, an empty string is
		// returned. Callers then build paths such as "/jbcPrecompilerReport" that start at the
		// filesystem root.
		if (tafjHome.isEmpty() && (context.fileSystem().workDir()!=null)) {
			tafjHome = context.fileSystem().workDir().getAbsolutePath();
			LOG.info("JbcProperties {} is undefined -  using default value based on working directory {}", JBC_TAFJ_HOME ,context.fileSystem().workDir());
		}
		return tafjHome;
	}

	/**
	 * Reads the JBC precompiler reports location property and apply a default value based on TAFJ home location when undefined.
	 * @param context the analysis context
	 * @return the precompiler reports path
	 */
	public static String getJbcPrecompilerReportPath(SensorContext context) {
		String precompilerReportPath = context.config().get(JBC_PRECOMPILER_REPORT_PATH).orElse("");
		if(precompilerReportPath.isEmpty()) {
			String tafjHome = getTAFJHome(context);
			// The separator is always "/", whatever the platform's own file separator is.
			precompilerReportPath = tafjHome+"/jbcPrecompilerReport";
		}
		return precompilerReportPath;
	}

	
	/**
	 * Reads the JBC code coverage report location property and apply a default value based on TAFJ home location and the coverage instance name when undefined.
	 * @param context the analysis context
	 * @return the code coverage report path
	 */
	public static String getJbcCoverageReportPath(SensorContext context) {
		String coverageReportPath = context.config().get(JBC_COVERAGE_REPORT).orElse("");
		if(coverageReportPath.isEmpty()) {
			String tafjHome = getTAFJHome(context);
			// The instance name may itself resolve down to the component project name, so leaving
			// both properties unset ties the report folder to the project name.
			String coverageInstance = getCoverageInstance(context);
			// The default path depends on two other fallbacks. With home /w, no instance and no
			// project settings, the result is /w/CodeCoverageReceiver/data/tafj/coverage.ser.
			coverageReportPath = tafjHome+"/CodeCoverageReceiver/data/"+coverageInstance+"/coverage.ser";
			LOG.info("JbcProperties {} is undefined -  using default value based on tafj home {}", JBC_COVERAGE_REPORT,coverageReportPath);
		}
		return coverageReportPath;
	}
	
	/**
	 * Reads the code coverage instance property and apply a default value based on the TAFJ project name property when undefined.
	 * @param context the analyis context
	 * @return the coverage instance name
	 */
	public static String getCoverageInstance(SensorContext context) {
		String coverageInstance = context.config().get(JBC_COVERAGE_INSTANCE).orElse("");
		if(coverageInstance.isEmpty()) {
			// The name returned here is never empty, because getComponentProject ends with a
			// non-empty default.
			coverageInstance = getComponentProject(context);
			LOG.info("JbcProperties {} is undefined - no code coverage instance name defined using component project name {}",JBC_COVERAGE_INSTANCE,coverageInstance);
		}
		return coverageInstance;
	}
	
	/**
	 * Reads the TAFJ project name property and apply a default value base on 'sonar.projectName' property when undefined.
	 * 
	 * <p>A warning is raised in case no value is found for 'sonar.projectName' property.</p>
	 * @param context the analyis context
	 * @return the TAFJ project Name 
	 */
	public static String getComponentProject(SensorContext context) {
		String projectName = context.config().get(JBC_COMPONENT_PROJECT).orElse("");
		if(projectName.isEmpty()) {
			// Fallback order is the explicit component project, then sonar.projectName, then the
			// fixed default. Only the last step logs a warning, so falling back silently to
			// sonar.projectName is expected.
			projectName = context.config().get("sonar.projectName").orElse("");
			if(projectName.isEmpty()) {
				// This guarantees a non-empty result, so path and argument builders never receive
				// an empty project name.
				projectName = JBC_COMPONENT_PROJECT_DEFAULT;
				LOG.warn("JbcProperties {} is undefined - no TAFJ project defined for component build sensor using default value {}",JBC_COMPONENT_PROJECT,JBC_COMPONENT_PROJECT_DEFAULT);
			}
		}
		return projectName;
	}
	
	
	/**
	 * Reads the JBC TAFJ components build arguments property and apply a default value based on the TAFJ project, project base directory and build threads number.
	 * @param context the analysis context
	 * @return the TAFJ components build arguments
	 */
	public static String getComponentBuildArgs(SensorContext context) {
		// A non-empty user value is returned verbatim. Project, base directory and thread settings
		// are then ignored entirely, and "-mavenbuild" is not added.
		String buildArgs = context.config().get(JBC_COMPONENT_BUILD_ARGS).orElse("");
		if(buildArgs.isEmpty()) {
			String projectName =  getComponentProject(context);
    		// The base directory is passed twice: once as the "-I" include path and once with
    		// "/..." as the source to build. For example, with base dir /src/app and project tafj,
    		// this gives "-cf tafj -I /src/app /src/app/... -mavenbuild ".
    		String jbcSearchPath = context.fileSystem().baseDir().getAbsolutePath();
			StringBuilder argsBuilder = new StringBuilder();
			argsBuilder.append("-cf");
			argsBuilder.append(" ");
			argsBuilder.append(projectName);
			argsBuilder.append(" ");
			argsBuilder.append("-I");
			argsBuilder.append(" ");
			argsBuilder.append(jbcSearchPath);
			argsBuilder.append(" ");
			argsBuilder.append(jbcSearchPath);
			argsBuilder.append("/...");
			argsBuilder.append(" ");
			argsBuilder.append("-mavenbuild");
			argsBuilder.append(" ");
			
			// Only a value above 1 adds a "-threads N" pair, so 1, 0 or a negative setting all
			// leave the builder on its own default. An unset property also counts as 1. The
			// argument string then ends with the trailing space appended after "-mavenbuild".
			Integer threads = context.config().getInt(JBC_COMPONENT_BUILD_THREADS).orElse(1);
			if(threads > 1) {
				argsBuilder.append("-threads");
				argsBuilder.append(" ");
				argsBuilder.append(threads.toString());
			}
			buildArgs = argsBuilder.toString();
		}
		return buildArgs;
	}
}
