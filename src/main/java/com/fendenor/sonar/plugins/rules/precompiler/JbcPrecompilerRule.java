/*
 * Mutable holder for one rule definition, filled in through setters after construction with a
 * fixed key and name. Tags and template parameters start null and are created by the first addTag
 * or addTemplateParameter call, so getTags and getParameters return null for a rule that never
 * received one. getParameters and getTemplateParameters return the same list, which
 * setTemplateParameters replaces outright.
 */
package com.fendenor.sonar.plugins.rules.precompiler;

import com.fendenor.sonar.plugins.api.JbcRule;
import com.fendenor.sonar.plugins.api.JbcRuleTemplateParam;

import java.util.ArrayList;
import java.util.List;

public class JbcPrecompilerRule implements JbcRule {
    private final String ruleKey, ruleName;
    private String severity;
    private String type;
    /**
     * False until setTemplate(true); the invoker sets it only when the definition carries a
     * template string, and it decides which key list the rule joins.
     */
    private boolean template;
    private String baseEffort;
    private List<JbcRuleTemplateParam> templateParameters;
    private String description;
    private List<String> tags;
    /**
     * Null unless a non-empty status was given; the invoker stores it upper-cased.
     */
    private String status;

    public JbcPrecompilerRule(String key, String name) {
        this.ruleKey = key;
        this.ruleName = name;
    }

    @Override
    public String getKey(){ return ruleKey; }

    @Override
    public String getName(){ return ruleName; }

    @Override
    public String getDescription(){ return description; }

    @Override
    public String getSeverity(){ return severity; }

    @Override
    public String getType(){ return type; }

    @Override
    public String getBaseEffort(){ return baseEffort; }

    @Override
    public boolean isTemplate(){ return template; }

    @Override
    public List<JbcRuleTemplateParam> getParameters(){return templateParameters; }

	@Override
	public List<String> getTags() {
		return tags;
	}

    @Override
    public String getStatus() { return status; }

	public List<JbcRuleTemplateParam> getTemplateParameters() {
		return templateParameters;
	}

	public void setTemplateParameters(List<JbcRuleTemplateParam> templateParameters) {
		this.templateParameters = templateParameters;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTemplate(boolean isTemplate) {
		this.template = isTemplate;
	}

	public void setBaseEffort(String baseEffort) {
		this.baseEffort = baseEffort;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void addTemplateParameter(JbcRuleTemplateParam tmpParam) {
		if (templateParameters == null) templateParameters = new ArrayList<JbcRuleTemplateParam>();
		templateParameters.add(tmpParam);
	}

	public void addTag(String tag) {
		if (tags == null) tags = new ArrayList<String>();
		tags.add(tag);
	}

	public void setStatus(String status) {
		this.status = status;
	}		
}
