/*
 * Maps each filter operator to its text and finds the operator a filter clause contains, returning
 * null when it contains none.
 */
package com.fendenor.tafj.performance;

public enum EventFilterType {
    
    EQUAL_OR_MISSING("="),
    STRICT_EQUAL("=="),
    NOT_EQUAL("!=");
    
    private final String filterPattern;
    
    private EventFilterType(String filterPattern) {
        this.filterPattern = filterPattern;
    }
    
    public String getFilterPattern() {
        return filterPattern;
    }
    
    public static EventFilterType getFilterTypeForFilterDef(String filterDef) {
        if(filterDef != null) {
            // The operators are checked longest first because '=' also occurs inside '==' and
            // '!=', e.g. 'A!=B' must not match EQUAL_OR_MISSING.
            if(filterDef.contains(STRICT_EQUAL.getFilterPattern())) {
                return STRICT_EQUAL;
            }
            else if(filterDef.contains(NOT_EQUAL.getFilterPattern())) {
                return NOT_EQUAL;
            }
            else if(filterDef.contains(EQUAL_OR_MISSING.getFilterPattern())) {
                return EQUAL_OR_MISSING;
            }
        }
        return null;
    }
    
}
