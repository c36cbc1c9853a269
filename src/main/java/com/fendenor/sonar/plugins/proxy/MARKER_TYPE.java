/*
 * Lists marker kinds: error, warning and info levels, plus Sonar issue and metric.
 */
package com.fendenor.sonar.plugins.proxy;

public enum MARKER_TYPE {

	ERROR, WARNING, INFO, SONAR_ISSUE, SONAR_METRIC

}
