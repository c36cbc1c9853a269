package com.fendenor.rulesengine;

/**
 * Outcome of one decision of an evaluated DMN model.
 */
public class DMNDecision {

	public String name;
	/**
	 * This is null when the server sent no result or sent JSON null.
	 */
	public Object result;
	public boolean hasError;
	public String message;
}
