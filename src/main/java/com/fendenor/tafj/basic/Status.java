package com.fendenor.tafj.basic;

/**
 * This object is dedicate to link one message to a status (by example a return status). 
 */
public class Status
{
	/**
	 * Defaults mean no message, status 0 and time 0.
	 */
	String message = null;
	int status = 0;
	long time = 0;
}
