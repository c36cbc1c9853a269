/*
 * Describes a rule's metadata and renders it as one line of text.
 */
package com.fendenor.sonar.plugins.api;

import java.util.List;

public interface JbcRule {
		String getKey();
		String getName();
		String getDescription();
		String getSeverity();
		String getType();
		String getBaseEffort();
		boolean isTemplate();
		List<JbcRuleTemplateParam> getParameters();
		List<String> getTags();
		String getStatus();
		
		/**
		 * Joins the fields as "Label:value" pairs separated by " - "; for example, a rule with
		 * tags x and y ends in "Tags:x;y - Status:s".
		 */
		default String getDefinition() {
			StringBuilder sb = new StringBuilder();
			
			sb.append("Key:");
			sb.append(getKey());
			sb.append(" - ");
			sb.append("Name:");
			sb.append(getName());
			sb.append(" - ");
			sb.append("Description:");
			sb.append(getDescription());
			sb.append(" - ");
			sb.append("Severity:");
			sb.append(getSeverity());
			sb.append(" - ");
			sb.append("Type:");
			sb.append(getType());
			sb.append(" - ");
			sb.append("Base effort:");
			sb.append(getBaseEffort());
			sb.append(" - ");
			sb.append("Template:");
			sb.append(isTemplate());
			sb.append(" - ");
			// Parameters appear only for templates and are joined by "; ", with no separator
			// before the tags that follow.
			if (isTemplate()) {
				boolean first = true;
				for (JbcRuleTemplateParam param : getParameters()) {
					if (first) {
						first = false;
						sb.append("Parameters: ");
						sb.append(param.getDefinition());
					} else {
						sb.append("; ");
						sb.append(param.getDefinition());
					}
				}
			}
			// An empty tag list adds nothing, which leaves "Template:false -  - Status:"; getTags
			// and getParameters must not return null, since both are iterated.
			boolean first = true;
			for (String tag : getTags()) {
				if (first) {
					first = false;
					sb.append("Tags:");
					sb.append(tag);
				} else {
					sb.append(";");
					sb.append(tag);
				}
			}
			sb.append(" - ");
			sb.append("Status:");
			sb.append(getStatus());
			
			return sb.toString();
		}
}
