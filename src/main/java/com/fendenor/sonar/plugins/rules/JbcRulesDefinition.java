/*
 * Builds the "jbc-rules" repository for language jbc when SonarQube loads rule definitions. Rules
 * come first from the precompiler invoker, then from each JbcAnalyzer implementation that
 * ServiceLoader finds. createRule turns every JbcRule into a repository rule, and rules with
 * parameters become templates. The repository is registered only when repository.done() runs after
 * both sources are read.
 */
package com.fendenor.sonar.plugins.rules;

import com.fendenor.sonar.plugins.api.JbcAnalyzer;
import com.fendenor.sonar.plugins.api.JbcRule;
import com.fendenor.sonar.plugins.api.JbcRuleTemplateParam;
import com.fendenor.sonar.plugins.rules.precompiler.JbcPrecompilerInvoker;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.ServiceLoader;

import org.sonar.api.rule.RuleStatus;
import org.sonar.api.rules.RuleType;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * Definition rules used in analysis
 */
public class JbcRulesDefinition implements RulesDefinition {

    public static final String REPOSITORY_NAME = "JBC Analyzer";
    /**
     * The sensor uses this key to declare its issues and to look up active rules, so issue rule
     * keys must match rules created here.
     */
    public static final String REPOSITORY = "jbc-rules";
    private static final Logger LOGGER = Loggers.get(JbcRulesDefinition.class);


    @Override
    public void define(Context context) {
        LOGGER.info("Create rule repository {} for language {}", REPOSITORY, "jbc");
        NewRepository repository = context.createRepository(REPOSITORY, "jbc").setName(REPOSITORY_NAME);

        //load the rule definitions of the JBC precompiler
        List<JbcRule> defaultRules =JbcPrecompilerInvoker.getInstance().getJbcRuleDefinitions();
        
        //create the precompiler rules in the repository
        defaultRules.stream().forEach(rule -> createRule(repository, rule));

        ServiceLoader<JbcAnalyzer> serviceLoader = ServiceLoader.load(JbcAnalyzer.class);

        LOGGER.info(serviceLoader.iterator().hasNext() ? "JbcAnalyzer service implementation found" : "No JbcAnalyzer service implementation found");


        for (JbcAnalyzer jbcAnalyzer : serviceLoader) {
            try {
                 Class<? extends JbcAnalyzer> jbcAnalyzerClass = jbcAnalyzer.getClass();
                // A fresh instance is built through the public no-argument constructor. A provider
                // without one falls into the catch, and only that provider's rules are skipped.
                JbcAnalyzer newJbcAnalyzer = jbcAnalyzerClass.getConstructor().newInstance();
                LOGGER.info("Loading rule definition for JbcAnalyzer service implementation {}", jbcAnalyzer.getClass().getSimpleName());
                List<JbcRule> serviceJbcRules = newJbcAnalyzer.getJbcRuleDefinitions();

                // create the rules of the current service implementation
                serviceJbcRules.stream().forEach(rule -> createRule(repository, rule));

            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                LOGGER.error("Error loading rule definition for JbcAnalyzer service implementation " + jbcAnalyzer.getClass().getSimpleName(), e);
            }
        }

        // Force registration of rules
        repository.done();
    }

    private void createRule(NewRepository repository, JbcRule jbcRule) {
    	
        LOGGER.info("Create rule from rule definition: {}", jbcRule.getDefinition());

        // Create the rule being loaded
        NewRule newRule = repository.createRule(jbcRule.getKey());
        newRule.setName(jbcRule.getName());
        // The internal key is set to the rule key because the sensor compares analyzer template
        // keys against each active rule's internalKey().
        newRule.setInternalKey(jbcRule.getKey());
        URL descriptionUrl;
        // If a resource /rules-description/<rule key>.html exists
        // it will set this with the rule description.
        if (getClass().getResource("/rules-description/" + jbcRule.getKey() + ".html") != null) {
            descriptionUrl = getClass().getResource("/rules-description/" + jbcRule.getKey() + ".html");
            newRule.setHtmlDescription(descriptionUrl);
        } else {
            newRule.setHtmlDescription(jbcRule.getDescription());
        }
        if (jbcRule.getTags() != null) {
            newRule.addTags(jbcRule.getTags().toArray(new String[0]));
        }
        newRule.setSeverity(jbcRule.getSeverity());
        newRule.setType(RuleType.valueOf(jbcRule.getType()));
        // Any non-null parameter list, even an empty one, makes the rule a template, so the status
        // and activation branch below is skipped for it.
        if (jbcRule.getParameters() != null) {
            newRule.setTemplate(true);
            for (JbcRuleTemplateParam parameter : jbcRule.getParameters()) {
                NewParam newParam = newRule.createParam(parameter.getKey());
                newParam.setDescription(parameter.getDescription());
                newParam.setDefaultValue(parameter.getDefaultValue());
            }
        } else {
            // A rule with no status counts as ready and is switched on in default profiles.
            if (jbcRule.getStatus() == null) {
                newRule.setActivatedByDefault(true);
                newRule.setStatus(RuleStatus.READY);
            } else {
                // The status text must name a RuleStatus constant. For example, "DEPRECATED" sets
                // that status and leaves the rule inactive by default. An unknown name is silently
                // ignored, so the rule keeps the platform defaults.
                try {
                    RuleStatus status = RuleStatus.valueOf(jbcRule.getStatus());
                    newRule.setStatus(status);
                    newRule.setActivatedByDefault(RuleStatus.READY.equals(status));
                } catch (IllegalArgumentException e) {
                }
            }
        }
        DebtRemediationFunctions drf = newRule.debtRemediationFunctions();
        // The remediation cost is a constant per issue, so three issues of one rule cost three
        // times its base effort.
        newRule.setDebtRemediationFunction(drf.constantPerIssue(jbcRule.getBaseEffort()));
    }

}
