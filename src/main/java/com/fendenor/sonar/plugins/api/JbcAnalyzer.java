/*
 * Contract for an analyzer: rule definitions and keys, issues for a file, rating and line counts,
 * and custom rule keys and parameters.
 */
package com.fendenor.sonar.plugins.api;

import java.util.List;

import org.sonar.api.batch.fs.InputFile;

public interface JbcAnalyzer {
		List<JbcRule> getJbcRuleDefinitions();
		List<String> getJbcRuleKeys();
		List<String> getJbcTemplateKeys();
		List<JbcIssue> getSonarIssues(InputFile jbcFile);
		int getRating();
		int getExecutableLines();
		int getCommentLines();
        void addCustomRuleKey(String ruleKey);
        void setCustomCheck(String ruleKey, List<String> params);
}
