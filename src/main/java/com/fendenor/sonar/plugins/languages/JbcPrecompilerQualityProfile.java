/*
 * Builds the default built-in JBC quality profile from the rule definitions supplied by the
 * precompiler invoker, activating each rule that is ready and is not a template.
 */
package com.fendenor.sonar.plugins.languages;

import com.fendenor.sonar.plugins.rules.precompiler.JbcPrecompilerInvoker;

import org.sonar.api.rule.RuleKey;
import org.sonar.api.rule.RuleStatus;
import org.sonar.api.rules.Rule;
import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public final class JbcPrecompilerQualityProfile implements BuiltInQualityProfilesDefinition
{
    private static final Logger LOGGER = Loggers.get(JbcPrecompilerQualityProfile.class);
    
    @Override
    public void define(Context context) {
        // The profile name and language key come from JbcLanguage; marking the profile as default
        // makes it apply to JBC projects that have no profile chosen.
        final NewBuiltInQualityProfile jbcPrecompilerProfile = context.createBuiltInQualityProfile(JbcLanguage.JBC_PRECOMPILER_PROFILE, JbcLanguage.KEY);
        jbcPrecompilerProfile.setDefault(true);
        LOGGER.debug("JbcPrecompilerQualityProfile");
        JbcPrecompilerInvoker.getInstance().getJbcRuleDefinitions().forEach((ruleDefinition)->{
            final Rule rule = Rule.create("jbc-rules", RuleKey.of("jbc-rules", ruleDefinition.getKey()).rule());
            LOGGER.debug("rule definition {} {} {} ", ruleDefinition.getKey(), ruleDefinition.getStatus(), ruleDefinition.getSeverity());
            // A missing status counts as ready, and the status comparison ignores case, so "ready"
            // and "READY" both pass; a template rule is never activated directly.
            if (ruleDefinition.getStatus() == null || RuleStatus.READY.name().equalsIgnoreCase(ruleDefinition.getStatus())) {
                if (!ruleDefinition.isTemplate()) {
                    jbcPrecompilerProfile.activateRule("jbc-rules", rule.getKey());
                }
            }            
        });
        jbcPrecompilerProfile.done();
    }

    
}
