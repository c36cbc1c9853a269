package com.fendenor.tafj.common.listener;

/**
 * For Debugger, Edit session
 * 
 */
public interface IBasicInputListener {

	/**
	 * Input is needed.
	 * 
	 * @param token
	 *            to set the result.
	 */
	void inputNeeded(IToken token);
}
