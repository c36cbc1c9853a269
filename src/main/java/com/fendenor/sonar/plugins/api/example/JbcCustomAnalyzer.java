/*
 * Example analyzer that defines three rules and reports fixed issues for each file it is given.
 * The constructor builds the rule definitions once and sorts their keys into plain rule keys and
 * template keys, which the getters then hand out. getSonarIssues must run for a file before
 * getExecutableLines and getCommentLines, because it stores the line count those two halve.
 * setCustomCheck stores a line number that every later getSonarIssues call reports as a template
 * issue, so it stays in effect across files until it is replaced.
 */
package com.fendenor.sonar.plugins.api.example;

import com.fendenor.sonar.plugins.api.JbcAnalyzer;
import com.fendenor.sonar.plugins.api.JbcIssue;
import com.fendenor.sonar.plugins.api.JbcRule;
import com.fendenor.sonar.plugins.api.JbcRuleTemplateParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * JBC issue checker working with custom rules
 *
 */
public class JbcCustomAnalyzer implements JbcAnalyzer {

    private static final Logger LOGGER = Loggers.get(JbcCustomAnalyzer.class);

    /**
     * Source for getRating; a new value is drawn on each call, so ratings differ between calls for
     * the same file.
     */
    private Random rand = new Random();

    /**
     * Line count of the last file passed to getSonarIssues; it is 0 until the first call.
     */
    private int totalLineNumber;

    /**
     * Filled once by createRuleDefinition; getJbcRuleDefinitions returns this same list object,
     * not a copy.
     */
    private List<JbcRule> jbcCustomRuleDefinitions = new ArrayList<>();
    /**
     * Keys of the non-template rules, plus any keys appended later by addCustomRuleKey; duplicates
     * are not checked.
     */
    private List<String> jbcCustomRuleKeys = new ArrayList<>();
    private List<String> jbcCustomTemplateKeys = new ArrayList<>();
    /**
     * Null means no template check is set, so getSonarIssues adds no template issue.
     */
    private Integer customCheckLine = null;

    /**
     * Constructor
     */
    public JbcCustomAnalyzer() {
        // Runs in the constructor so the rule lists are complete before any getter is called.
        createRuleDefinition();
    }

    /**
     * Adds three rules in order ("custom1", "custom2", "template1") and then splits their keys by
     * isTemplate.
     */
    private void createRuleDefinition() {
        jbcCustomRuleDefinitions.add(new JbcRule() {
            @Override
            public String getName() {
                return "On first line";
            }

            @Override
            public String getKey() {
                return "custom1";
            }

            @Override
            public String getDescription() {
                return "Custom rule example triggering an issue on first line";
            }

            @Override
            public String getSeverity() {
                return "CRITICAL";
            }

            @Override
            public String getType() {
                return "BUG";
            }

            @Override
            public String getStatus() {
                return null;
            }

            @Override
            public String getBaseEffort() {
                return "10min";
            }

            @Override
            public List<String> getTags() {
                List<String> tagList = new ArrayList<>();
                tagList.add("jbc-custom-example");
                tagList.add("convention");
                return tagList;
            }

            @Override
            public List<JbcRuleTemplateParam> getParameters() {
                return null;
            }

            @Override
            public boolean isTemplate() {
                return false;
            }
        });

        // Plain rule "custom2", reported on the file's last line with a message and severity set
        // when the issue is created.
        jbcCustomRuleDefinitions.add(new JbcRule() {
            @Override
            public String getName() {
                return "On last line";
            }

            @Override
            public String getKey() {
                return "custom2";
            }

            @Override
            public String getDescription() {
                return "Custom rule example triggering an issue on last line";
            }

            @Override
            public String getSeverity() {
                return "MINOR";
            }

            @Override
            public String getType() {
                return "CODE_SMELL";
            }

            @Override
            public String getStatus() {
                return "READY";
            }

            @Override
            public String getBaseEffort() {
                return "10min";
            }

            @Override
            public List<String> getTags() {
                List<String> tagList = new ArrayList<>();
                tagList.add("jbc-custom-example");
                tagList.add("convention");
                return tagList;
            }

            @Override
            public List<JbcRuleTemplateParam> getParameters() {
                return null;
            }

            @Override
            public boolean isTemplate() {
                return false;
            }
        });
        // Template rule: its single "lineNumber" parameter supplies the line on which the issue is
        // raised.
        jbcCustomRuleDefinitions.add(new JbcRule() {
            @Override
            public String getName() {
                return "Custom analyzer template";
            }

            @Override
            public String getKey() {
                return "template1";
            }

            @Override
            public String getDescription() {
                return "Custom template example triggering an issue on the parametrized line";
            }

            @Override
            public String getSeverity() {
                return "MINOR";
            }

            @Override
            public String getType() {
                return "CODE_SMELL";
            }

            @Override
            public String getStatus() {
                return "BETA";
            }

            @Override
            public String getBaseEffort() {
                return "10min";
            }

            @Override
            public List<String> getTags() {
                List<String> tagList = new ArrayList<>();
                tagList.add("jbc-custom-example");
                tagList.add("template");
                return tagList;
            }

            @Override
            public List<JbcRuleTemplateParam> getParameters() {
                List<JbcRuleTemplateParam> paramList = new ArrayList<>();
                paramList.add(new JbcRuleTemplateParam() {

                    @Override
                    public String getKey() {
                        return "lineNumber";
                    }

                    @Override
                    public String getDescription() {
                        return "The line number in error";
                    }

                    @Override
                    public String getDefaultValue() {
                        // No default, so the line must be given when a rule is created from this
                        // template.
                        return null;
                    }

                });

                return paramList;
            }

            @Override
            public boolean isTemplate() {
                return true;
            }
        });

        // With the three rules above, the rule keys become ["custom1", "custom2"] and the template
        // keys ["template1"].
        for (JbcRule customRule : jbcCustomRuleDefinitions) {
            if (customRule.isTemplate()) {
                jbcCustomTemplateKeys.add(customRule.getKey());
            } else {
                jbcCustomRuleKeys.add(customRule.getKey());
            }
        }
    }

    @Override
    public List<JbcIssue> getSonarIssues(InputFile inputFile) {
        List<JbcIssue> analysisIssues = new ArrayList<>();
        JbcIssue anIssue;

        LOGGER.debug("Processing JbcCustomAnalyser issue checking for " + inputFile.filename());

        // Saved here so the line-count getters can use it after this call.
        this.totalLineNumber = inputFile.lines();

        // Custom rule example : insert an issue at line 1
        anIssue = new JbcCustomIssue(1, "custom1");
        analysisIssues.add(anIssue);

        // Custom rule example : insert an issue at last line
        anIssue = new JbcCustomIssue(totalLineNumber, "custom2", "Custom overriden message at parsing time", "INFO");
        analysisIssues.add(anIssue);

        // Add issue based on custom check if there is one
        if (customCheckLine != null) {
            anIssue = new JbcCustomIssue(customCheckLine,
                                         "template1-line" + customCheckLine,
                                         "Custom issue from template on line " + customCheckLine,
                                         "MINOR");
            analysisIssues.add(anIssue);
        }

        return analysisIssues;
    }

    /**
     * nextInt(1001) gives a value from 0 to 1000 inclusive.
     */
    @Override
    public int getRating() {
        return rand.nextInt(1001);
    }

    @Override
    public int getExecutableLines() {
        // Use half of the total lines as exectutable lines
        return totalLineNumber / 2;
    }

    @Override
    public int getCommentLines() {
        // Use half of the total lines as comment lines
        return totalLineNumber / 2;
    }

    @Override
    public List<JbcRule> getJbcRuleDefinitions() {
        return jbcCustomRuleDefinitions;
    }

    @Override
    public List<String> getJbcRuleKeys() {
        // Returns the live list, so keys added by addCustomRuleKey appear in it.
        return jbcCustomRuleKeys;
    }

    @Override
    public List<String> getJbcTemplateKeys() {
        return jbcCustomTemplateKeys;
    }

    @Override
    public void addCustomRuleKey(String ruleKey) {
        // Appends to the list returned by getJbcRuleKeys.
        jbcCustomRuleKeys.add(ruleKey);
    }

    /**
     * Only keys starting with "template1-" are used; the first entry of lineNumbers is parsed as
     * an int, so an empty list or a non-numeric entry throws. A later matching call replaces the
     * stored line.
     */
    @Override
    public void setCustomCheck(String ruleKey, List<String> lineNumbers) {
        // Look for template key (custom ruleKey is built as "templateKey-lineNumber")
        if (ruleKey.startsWith("template1-")) {
            // Catch the 1st line number
            customCheckLine = Integer.valueOf(lineNumbers.get(0));
        }
    }

}
