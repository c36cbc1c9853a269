/*
 * Holds one lock entry: its key, the owning session, the resource name and whether it is locked.
 */
package com.fendenor.tafj.runtime.statements;

public class jIOLockFileData
{
	private String 		pathFileName 	= null;
	/**
	 * Starts false. While it is false, the sweeper thread in jIOLockFile may delete the entry.
	 */
	private boolean 	locked 			= false;
	private String 		ID 				= null;
	private String 		IPAdresse 		= null;
	private String 		sessionID 		= null;
	
	/**
	 * Sets ID to the text before the first '!' plus "!" plus pathFileName, so "host!S42" with
	 * "F.LOG" gives "host!F.LOG", and IPAdresse gets "host".
	 */
	public 			jIOLockFileData (String ID, String sessionID, String pathFileName)	
	{
		int nPosStart = ID.indexOf ('!');
		ID.indexOf ('!', nPosStart + 1);
		
		// key made of the part before '!' and the file name
		this.ID = ID.substring (0, nPosStart);
		this.ID = this.ID + "!";
		this.ID = this.ID + pathFileName;		
		IPAdresse = ID.substring (0, nPosStart);
		
		this.sessionID = sessionID;
		this.pathFileName = pathFileName;
	}
	
	public String getPathFileName ()
	{
		return pathFileName;
	}
	
	public void setPathFileName (String pathFileName)
	{
		this.pathFileName = pathFileName;
	}

	public boolean isLocked ()
	{
		return locked;
	}

	public void setLocked (boolean locked)
	{
		this.locked = locked;
	}
	
	public String getID ()
	{
		return ID;
	}
	
	public String getIPAdresse ()
	{
		return IPAdresse;
	}
	
	public String getSessionID () 
	{
		return sessionID;
	}
	
	public void setSessionID (String sessionID) 
	{
		this.sessionID = sessionID;
	}
}
