package com.fendenor.tafj.common.exception;

/**
 * This class is used to signal the end of readnext command Example: A=0; while(1)
 * READNEXT id ELSE GOTO end; A=A+1 REPEAT end: The readnext looping is implemented
 * by using Java While loop. However, the 'ELSE GOTO END' statement translates to a
 * BREAK statement, which is not supported Therefore, the code is modified as shown
 * below A = 0; try { While(true) readnext; A=A+1; } catch(ELSEException ee) // ELSE
 * GOTO end becomes ELSEException {
 */
public class SelectEndException extends Exception {
	/**
	 * Checked exception, so every method that lets it escape from the read loop must declare it.
	 */
	static final long serialVersionUID = 12850L;
}
