package com.fendenor.sonar.plugins.rules.precompiler;

import com.fendenor.sonar.plugins.api.JbcRuleTemplateParam;

/**
 * One parameter of a precompiler template rule; the key and description are fixed at
 * construction, the default value stays null unless the rule definition gives one.
 */
public class JbcPrecompilerRuleTemplateParam implements JbcRuleTemplateParam {
    private final String key, description;
    private String defaultValue;

    /**
     * Construction leaves the default value null. Only setDefaultValue changes it, and key and
     * description cannot change afterwards.
     */
    public JbcPrecompilerRuleTemplateParam(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() { return key; }

    @Override
    public String getDescription() { return description; }

    @Override
    public String getDefaultValue() { return defaultValue; }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
