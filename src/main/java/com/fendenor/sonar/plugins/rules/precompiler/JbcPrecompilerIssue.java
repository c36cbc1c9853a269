/*
 * Parses one precompiler output line into an issue with line, rule key, level-based severity and
 * message. Keys missing from the invoker singleton's plain rule keys are redirected to the generic
 * rule for their level, and a line that does not match leaves the key null, which callers use to
 * drop it.
 */
package com.fendenor.sonar.plugins.rules.precompiler;

import com.fendenor.sonar.plugins.api.JbcIssue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sonar.api.rule.Severity;

/**
 * JbcPrecompilerIssue
 *
 * Container for issues received from the JBC precompiler.
 * 
 */
public class JbcPrecompilerIssue implements JbcIssue {
    private int line;
    private String message;
    private String ruleKey;
    private String severity;

    private static final Pattern regex = Pattern.compile("\\[(\\d*)\\]\\[(.*)\\]\\[(\\w*)\\]:(.*)");

    public JbcPrecompilerIssue(String fileLineMessage) {
    	this.line = -1;
        this.message = null;
        this.ruleKey = null;
        this.severity = null;

    	Matcher m = regex.matcher(fileLineMessage);
    	if(m.find()) {
    		// An empty line group leaves the line at -1.
    		this.line = m.group(1).isEmpty() ? -1 : Integer.valueOf(m.group(1));
    		this.ruleKey = m.group(2);
    		this.severity = m.group(3);
    		this.message = m.group(4);
    		
    		//Unknown rule keys fall back to the generic rule for their level.
    		List<String> precompilerKeys = JbcPrecompilerInvoker.getInstance().getJbcRuleKeys();
    		if (!precompilerKeys.contains(this.ruleKey)) {
        		if (this.severity.equals(JbcPrecompilerInvoker.precompilerError)) {
                    this.ruleKey="precompilerError";
        		} else if (this.severity.equals(JbcPrecompilerInvoker.precompilerWarning) 
        				|| severity.length() == 0 ) {
                    this.ruleKey="precompilerWarning";
        		} else if (this.severity.equals(JbcPrecompilerInvoker.precompilerInfo)) {
                    this.ruleKey="precompilerInfo";
        		}
    		}
    		
	        if (this.severity != null) {
	            // ERROR becomes BLOCKER here; any other level text, such as
	            // EXCEPTION.CHECK.REQUIRED or empty, is kept unchanged.
	            if (this.severity.equals(JbcPrecompilerInvoker.precompilerError)) {
	                this.severity = Severity.BLOCKER;
	            }
	        	else if (this.severity.equals(JbcPrecompilerInvoker.precompilerWarning)) {
	                this.severity = Severity.MAJOR;
	        	} else if (this.severity.equals(JbcPrecompilerInvoker.precompilerInfo)) {
	                this.severity = Severity.INFO;
	            }
	        }
    	}
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getLocation() {
        return line;
    }

    @Override
    public String getRuleKey() {
        return ruleKey;
    }

    @Override
    public String getSeverity() {
        return severity;
    }
}
