/*
 * Describes one template rule parameter and renders it as text.
 */
package com.fendenor.sonar.plugins.api;

public interface JbcRuleTemplateParam {
	String getKey();
	String getDescription();
	String getDefaultValue();
	
	/**
	 * Yields "Key:k - Description:'d' - Default value:v", with quotes around the description only.
	 */
	default String getDefinition() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Key:");
		sb.append(getKey());
		sb.append(" - ");
		sb.append("Description:");
		sb.append("'");
		sb.append(getDescription());
		sb.append("'");
		sb.append(" - ");
		sb.append("Default value:");
		sb.append(getDefaultValue());
		
		return sb.toString();
	}
}
