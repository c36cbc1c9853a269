/*
 * Constants shared by the unique-ID code: a file name and three command codes.
 */
package com.fendenor.tafj.uid;

public interface UIDConstants {
	public final static String UIDFILE = ".uniqueid";
	// commands
	public final static int CMD_GETRANGE = 0; 
	public final static int CMD_RESET = 1; 
	
	public final static int CMD_STOP = 2;	

}
