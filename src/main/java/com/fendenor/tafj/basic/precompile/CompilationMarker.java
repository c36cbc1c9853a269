/*
 * Immutable, serializable record of one compilation or validation result: a line number, a message
 * and a marker kind. The two-argument constructor makes ERROR markers and the three-argument one
 * takes the kind from the caller; both leave the rule key and severity null. The four-argument
 * constructor makes SONAR_ISSUE markers that carry both.
 */
package com.fendenor.tafj.basic.precompile;

import com.fendenor.tafj.common.api.ICompilationMarker;

import java.io.Serializable;

/**
 * 
 * Marker to provide compilation/validation result
 * 
 */
public class CompilationMarker implements ICompilationMarker, Serializable {
    private static final long serialVersionUID = 1270427389432459752L;

    private final int line;
    private final String message;
    private final MARKER_TYPE type;

    // Default constructor - used for ERROR marker
    public CompilationMarker(int lineNumber, String msg) {
        this.line = lineNumber;
        this.message = msg;
        this.type = MARKER_TYPE.ERROR;
        this.ruleKey = null;
        this.severity = null;
    }

    // Used to pass the marker type explicitly
    public CompilationMarker(int lineNumber, String msg, MARKER_TYPE severity) {
        this.line = lineNumber;
        this.message = msg;
        // The argument named severity becomes the marker kind, so the severity field stays null
        // here.
        this.type = severity;
        this.ruleKey = null;
        this.severity = null;
    }

    // SONAR marker
    private final String ruleKey;
    private final String severity;

    public CompilationMarker(int lineNumber, String ruleKey, String msg, String severity) {
        this.line = lineNumber;
        this.message = msg;
        this.type = MARKER_TYPE.SONAR_ISSUE;
        this.ruleKey = ruleKey;
        this.severity = severity;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final int getLine() {
        return this.line;
    }

    @Override
    public final String toString() {
        if (MARKER_TYPE.SONAR_ISSUE.equals(this.type)) {
            return "[" + this.line + "][" + this.ruleKey + "][" + this.severity + "]:" +
                    this.message;
        } else {
            return "[" + this.line + "][" + this.type.name() + "]:" + this.message;
        }
    }

    @Override
    public MARKER_TYPE getType() {
        return this.type;
    }

    public String getRuleKey() {
        // Null unless the marker was built as a SONAR_ISSUE.
        return this.ruleKey;
    }
}
