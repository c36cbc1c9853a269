/*
 * Holds a routine name with its input and output string arrays; the setters store the arrays as
 * given and the getters return those same references.
 */
package com.fendenor.tafj.jee.client.webservice;

public class CallAtParameter {
	private String routineName;
	private String[] inParameters;
	private String[] outParameters;

	public String getRoutineName() {
		return routineName;
	}

	public void setRoutineName(String routineName) {
		this.routineName = routineName;
	}

	public String[] getInParameters() {
		return inParameters;
	}

	public void setInParameters(String[] inParameters) {
		this.inParameters = inParameters;
	}

	public String[] getOutParameters() {
		return outParameters;
	}

	public void setOutParameters(String[] outParameters) {
		this.outParameters = outParameters;
	}

}
