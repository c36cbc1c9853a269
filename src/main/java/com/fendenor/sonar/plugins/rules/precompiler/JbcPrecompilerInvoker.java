/*
 * Builds one shared bridge to the JBC precompiler and exposes its rules and per-file results to
 * the plugin. The first getInstance call runs a reflective setup step and wraps the precompiler in
 * a JBCPrecompilerProxy. Only if the proxy reports it is available does it turn the proxy's rule
 * map, plus three generic level rules, into rule objects whose keys are split into plain and
 * template lists. Callers use init to give the proxy directories, strict mode and report path,
 * then getSonarIssues turns each returned line into a JbcPrecompilerIssue, whose constructor reads
 * the plain key list back from this singleton.
 */
package com.fendenor.sonar.plugins.rules.precompiler;

import com.fendenor.sonar.plugins.api.JbcAnalyzer;
import com.fendenor.sonar.plugins.api.JbcIssue;
import com.fendenor.sonar.plugins.api.JbcRule;
import com.fendenor.sonar.plugins.proxy.JBCPrecompilerProxy;
import com.fendenor.sonar.plugins.proxy.MARKER_TYPE;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.rule.Severity;
import org.sonar.api.rules.RuleType;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * JbcPrecompilerInvoker 
 * Allows the plugin to call the JBC library to perform analysis on JBC code, and to retrieve
 * Rule information for the JBC pre-compiler binary
 *
 */
public class JbcPrecompilerInvoker implements JbcAnalyzer {
    private static final Logger LOG = Loggers.get(JbcPrecompilerInvoker.class);

    /**
     * Created by loadPrecompilerInstance before availability is tested, so it is non-null even
     * when runnable is false.
     */
    JBCPrecompilerProxy JBCP;
	Class<?> precompilerClass;
	/**
	 * True only when the proxy reported itself available; it decides whether rules are built and
	 * whether the metric getters ask the proxy or return fixed values.
	 */
	private boolean runnable = false;
	
	//Scanner output classnames as determined by precompiler.
	public static final String precompilerError		="ERROR";
	public static final String precompilerWarning 	="WARNING";
	public static final String precompilerInfo		="INFO";
    public static final String precompilerExceptionCheck = "EXCEPTION.CHECK.REQUIRED";
           
	static JbcPrecompilerInvoker INSTANCE;
	private List<JbcRule> jbcPrecompilerRuleDefinitions = new ArrayList<JbcRule>();
	/**
	 * Keys of non-template rules plus any added by addCustomRuleKey; JbcPrecompilerIssue uses this
	 * list to decide whether a reported key is known.
	 */
	private List<String> jbcPrecompilerRuleKeys = new ArrayList<String>();
    private List<String> jbcPrecompilerTemplateKeys = new ArrayList<String>();
    
    public static final String JBC_PRECOMPILER_TAG = "jbc-precompiler";
    public static final String JBC_CUSTOM_TAG = "jbc-custom";
    
    private JbcPrecompilerInvoker() {
    }
 	
    /**
     * Creation, loading and rule building happen together the first time INSTANCE is null; later
     * calls return the same object, runnable or not.
     */
    public static JbcPrecompilerInvoker getInstance() {
 		if (INSTANCE == null)
 			synchronized (JbcPrecompilerInvoker.class) {
 				INSTANCE = new JbcPrecompilerInvoker();
 				INSTANCE.runnable = INSTANCE.loadPrecompilerInstance();
 				if (INSTANCE.runnable)
 					INSTANCE.createRuleDefinition();
			}
 		return INSTANCE;
 	}
	
	/**
	 * The reflective call targets a static no-argument method, hence the null receiver; any
	 * failure there is printed and ignored, and the result depends only on the proxy.
	 */
	private boolean loadPrecompilerInstance() {
		//Let the sonar proxy set up the precompiler instance
 		try {
			Class<?> sonarProxy = Class.forName("com.fendenor.common.sonar.sonarProxy");
			Method setJbcInstance = sonarProxy.getDeclaredMethod("setpropertyPrecompilerInstance");
			setJbcInstance.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		JBCP = new JBCPrecompilerProxy(null, false);
		return JBCP.isAvailable();
	}
 	
 	private void createRuleDefinition() {
 		// Keys are sorted so the definitions come out in a stable order; each map value must be a
 		// String array in the eight-field layout read by the overload below.
 		Map precompilerRules = JBCP.getPrecompilerRules();
 		precompilerRules.keySet().stream().sorted()
 				.forEach(k -> createRuleDefinition((String[]) precompilerRules.get(k)));		
         // Fallback rules for issues with unknown keys; with severity, type and effort empty they
         // are derived from the level, so ERROR gives severity CRITICAL, type BUG, effort 1h and
         // tag error.
         createRuleDefinition(new String[]{"precompilerError", "Precompiler ERROR", precompilerError,"","","","",""}); 	
         createRuleDefinition(new String[]{"precompilerWarning", "Precompiler WARNING", precompilerWarning,"","","","",""});         
         createRuleDefinition(new String[]{"precompilerInfo", "Precompiler INFO", precompilerInfo,"","","","",""});
         
         for (JbcRule jbcRule : jbcPrecompilerRuleDefinitions) {
             if (jbcRule.isTemplate()) {
                 jbcPrecompilerTemplateKeys.add(jbcRule.getKey());
             }else {
            	 jbcPrecompilerRuleKeys.add(jbcRule.getKey());
             }
         }    
 	}
 	
	/**
	 * Set the directory listing from the project in order for the code-analysis to run within context.
	 * Also sets the location of the report.
	 * @param dirList
	 * @param strictMode true if strict mode (check inits not mandatory) is to be used
	 * @param sonarReportLocation
	 */
	public void init(String[] dirList, boolean strictMode, String sonarReportLocation) {
		JBCP.setDirectoryContents(dirList);
		JBCP.setStrictMode(strictMode);
    	if ( sonarReportLocation != null) {
    		File reportPath = new File(sonarReportLocation);
    		if (!reportPath.exists()) {
    		if (!reportPath.mkdirs()) {
    			LOG.error("JbcPrecompilerInvoker - failed to create report directory {}",reportPath);
    			}
    		}
    		JBCP.setSonarReportPath(sonarReportLocation);
    	}
	}
	
	public boolean isRunnable() { return runnable;}
	@Override
	public List<JbcRule> getJbcRuleDefinitions(){ return jbcPrecompilerRuleDefinitions; }

	@Override
	public List<String> getJbcRuleKeys(){ return jbcPrecompilerRuleKeys; }

	@Override
	public List<String> getJbcTemplateKeys(){ return jbcPrecompilerTemplateKeys; }

	@Override
	public void addCustomRuleKey(String key){ jbcPrecompilerRuleKeys.add(key); }

	@Override
	public List<JbcIssue> getSonarIssues(InputFile file) {
        LOG.debug("Processing precompiler issue checking for {}", file.filename());
        List<JbcIssue> issuesToShow = new ArrayList<JbcIssue>();

        try {
        	// The file's name and content stream go to the proxy; an IOException is logged and the
        	// issues gathered up to then are returned.
        	for (Object precompilerIssue : JBCP.getSonarIssues(file.filename(), file.inputStream())) {
        		String issue = precompilerIssue.toString();
        		if (issue.contains(MARKER_TYPE.SONAR_METRIC.name()) ) continue;
                LOG.debug("Found precompiler issue   {}", issue);
                
                JbcIssue jbcIssue = new JbcPrecompilerIssue(issue);
                // The key is null only when the line did not match the issue pattern, so such
                // lines are logged and dropped.
                if (jbcIssue.getRuleKey() != null)
                	issuesToShow.add(jbcIssue);
                else
                	LOG.warn("JbcIssuesLoaderSensor - unable to parse precompiler issue: {}", precompilerIssue.toString());
			}
		} catch (IOException e) {
	    	LOG.error("JbcIssuesLoaderSensor - invoking JBC precompiler", e);
		}
        return issuesToShow;
	}
	/**
	 * Return the rating computed by the precompiler, or -10 when it is not available.
	 */
	@Override
	public int getRating() { 
		return runnable ? JBCP.getRating() : -10;
	}
	@Override
	public int getExecutableLines() { 
		return runnable ? JBCP.getExecutableLines(): 0;
	}
	
	@Override
	public int getCommentLines() { 
		return runnable ? JBCP.getCommentLines(): 0;
	}
	
	@Override
	public void setCustomCheck(String name, List<String> templates) {
		// When the precompiler is unavailable the templates are not sent and only an error is
		// logged.
		if (runnable) {
			StringBuilder t = new StringBuilder();
			// Templates are joined with the character from getValue("IM") between them, so
			// ["a","b"] becomes a, that character, then b.
			for (String template : templates) {
				if (!t.toString().isEmpty()) t.append(getValue("IM"));
				t.append(template);
			}
			JBCP.setCustomCheck(name , t.toString());
			LOG.debug("Set templates for {}", name);
		}
		else
			LOG.error("JbcIssuesLoaderSensor - cannot invoke JbcPrecompiler class not found");
	}
	/**
	 * Turn checking of legacy code on or off.
	 */
	public void setCheckLegacyCode(boolean b) {
		JBCP.setCheckLegacyCode(b);
	}
	
	/**
	 * Expects at least eight fields: key, name, level, severity, type, base effort, templates and
	 * status; fewer throws ArrayIndexOutOfBoundsException.
	 */
	private void createRuleDefinition(String[] fields){
		String key = fields[0];
		String name = fields[1];
		String level = fields[2];
		String severity = fields[3];
		String type = fields[4];
		String baseEffort = fields[5];
		String templates = fields[6];
		String status = fields[7];

        // Severity is derived from the level before type is derived from severity, so a definition
        // with only level WARNING becomes MAJOR and CODE_SMELL.
        if (severity.isEmpty()) severity = mapSeverity(level);
        if (type.isEmpty()) type = mapType(severity);
        if (baseEffort.isEmpty()) baseEffort = "1h";

        String tag = mapRuleLeveltag(level);
        JbcPrecompilerRule rule = new JbcPrecompilerRule(key, name );
        rule.setDescription("Precompiler rule see message");
        rule.setSeverity(severity);
        rule.addTag(JBC_PRECOMPILER_TAG);
        rule.addTag(tag);
        rule.setType(type);
        // A non-empty template string makes this a template rule with the custom tag and
        // parameters parsed from it.
        if (!templates.isEmpty()) {
            rule.setTemplate(true);
            rule.addTag(JBC_CUSTOM_TAG);
            // Parameters are separated by the SM mark, their parts by the TM mark
            String[] parameters = templates.split( String.valueOf(getValue("SM")));
    
            for (String param : parameters) {

                String[] lstParams = param.split( String.valueOf(getValue("TM")));
                if (lstParams == null) continue;
                // Each parameter needs a name part and a second part for the constructor; a third
                // part becomes the default value and further parts are ignored.
                if (lstParams.length < 2) continue;

                JbcPrecompilerRuleTemplateParam jbcRuleTemplateParam = new JbcPrecompilerRuleTemplateParam(lstParams[0], lstParams[1]);
                if (lstParams.length >= 3)
                    jbcRuleTemplateParam.setDefaultValue(lstParams[2]);

                rule.addTemplateParameter(jbcRuleTemplateParam);
            }
        }
        
        rule.setBaseEffort(baseEffort);
        if (!status.isEmpty()) rule.setStatus(status.toUpperCase());

        jbcPrecompilerRuleDefinitions.add(rule);
	}
	/**
	 * Levels outside the four known names get the "warning" tag.
	 */
	private String mapRuleLeveltag(String levelName) {
         String levelTag = "warning";
         if (levelName.equals(precompilerError)|| levelName.equals(precompilerExceptionCheck)) {
      	   levelTag = "error";
         }else if (levelName.equals(precompilerWarning)) {
      	   levelTag = "warning";
         }else if (levelName.equals(precompilerInfo)) {
      	   levelTag = "info";
         }
         return levelTag;
     }
	
    /**
     * Same level grouping as the tag, with unknown levels given the Sonar API's default severity.
     */
    private String mapSeverity(String precompilerLevelName) {
        String severity;
        if (precompilerLevelName.equals(precompilerError)|| precompilerLevelName.equals(precompilerExceptionCheck)) {
            severity = Severity.CRITICAL;
        }else if (precompilerLevelName.equals(precompilerWarning)) {
            severity = Severity.MAJOR;
        }else if (precompilerLevelName.equals(precompilerInfo)) {
            severity = Severity.INFO;
        }else {
            severity = Severity.defaultSeverity();
        }
        return severity;
    }

	private String mapType(String severity) {
		// Only CRITICAL becomes BUG; every other severity, including an explicit BLOCKER, gives
		// CODE_SMELL.
		String type = RuleType.CODE_SMELL.name(); 
    	if (severity.equals(Severity.CRITICAL)) {
    		type = RuleType.BUG.name();
		}
    return type;
	}

	/**
	 * Reads the named static field from a class loaded by name and unboxes it as a char; a missing
	 * class or field or a non-Character value is printed and a space is returned.
	 */
	private char getValue(final String constName) {
		Class<?> jAtVariable = null;
		Field field = null;
		try {
			jAtVariable = Class.forName("com.fendenor.tafj.runtime.jAtVariable");
			field = jAtVariable.getDeclaredField(constName);
			return (char) field.get(null);	
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return ' ';
	}
}
