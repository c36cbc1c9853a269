/*
 * Keeps an in-memory table of named locks so that only one session at a time holds a given
 * resource. Callers pass a key entry of the form prefix!session and a resource name; lock, release
 * and isLock turn these into the table key prefix!name and the calling session. init must run
 * first: it creates the shared table and starts a daemon thread that drops unlocked entries every
 * 15 seconds.
 */
package com.fendenor.tafj.runtime.statements;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/********************************************************************************
	Module		: LockFile
	
	Description	: mechanism locks file / exception JBASE / TAFJ
	
	Instructions	:  Lock / Unlock PGM for use only one session for one time 
	(Lock / Unlock for example the phantom) 

********************************************************************************/

public class jIOLockFile 
{
	private static final Logger logger 	= Logger.getLogger ("RUNTIME");
	/**
	 * Static, so every instance shares it. It is null until init runs, and each call to init
	 * replaces it and starts another sweeper thread.
	 */
	private static Hashtable<String, jIOLockFileData> table = null;     
	private Thread myThread;
	/**
	 * The sweeper checks this only between passes, so after stop it ends once its current sleep is
	 * over.
	 */
	private boolean STOP_THREAD_1 		= false;
	
	public void init ()
	{		
		table = new Hashtable<String, jIOLockFileData>(100);
		// Start thread control ***
		
		myThread = new Thread () 
		{
			public void run () 
			{
				try
				{
					while (! STOP_THREAD_1)
					{						
						Enumeration<String> e = table.keys ();				
						while (e.hasMoreElements ()) 
						{
							String key = e.nextElement ();
							jIOLockFileData lockData= table.get(key);
							
							// Entries that release or close put back unlocked are removed here,
							// which is how freed locks leave the table.
							if (! lockData.isLocked ())
							{
								if (logger.isDebugEnabled ()){
									logger.debug ("Delete lock : " + key);		
								}
								lockData.setLocked (false);
								table.remove (key);
							}						
						}						
						
						try
						{
							Thread.sleep (15000); // sleep 15 seconds
						}
						catch (Exception e1)
						{
							logger.error ("Error sleep Thread");
						}
					}				
				}
				catch (Exception e)
				{
					logger.error ("Start Thread control" );
				}
			}
		};
		myThread.setDaemon (true);
		myThread.setName ("IOLocker");
		myThread.start ();
		logger.info ("Start Thread control");
		
	}	
	public void stop ()
	{
		STOP_THREAD_1 = true;
	}
	
	/**
	 * Keeps the text up to the first '!' and replaces the rest with data, so "host!S42" and
	 * "F.LOG" give "host!F.LOG". A key with no '!' makes substring throw.
	 */
	private String generateKey (String key, String data)
	{
		int nPosStart = key.indexOf ('!');
		key = key.substring (0,nPosStart);
		key = key + "!";
		key = key + data;
		
		if (logger.isDebugEnabled ()){
			logger.debug ("generateKey : " + key);		
		}		
		
		return key;
	}
	
	/**
	 * Returns the text after the first '!', such as "S42" from "host!S42". With no '!', indexOf
	 * gives -1 and the whole key comes back.
	 */
	private String getSessionFromKey (String key)
	{
		int nPosStart = key.indexOf ('!');
		String sessionID = key.substring (nPosStart + 1);
		
		if (logger.isDebugEnabled ()) {
			logger.debug ("getSessionFromKey : " + sessionID);		
		}
		return sessionID;
	}
	
	/**
	 * Returns false only when the calling session holds the lock and it gets unlocked. An unknown
	 * key, a free entry, another owner or a null table all give true.
	 */
	public boolean release (String keyEntry, String data) 
	{				
		if (table != null)
		{
			String sessionID 	= getSessionFromKey (keyEntry);
			String key 			= generateKey (keyEntry, data);
			jIOLockFileData lockData = null;
			
			if (table.containsKey (key))
				lockData= table.get (key);
			else
				lockData = new jIOLockFileData (key, sessionID, data);
		
			if (lockData.isLocked ()) {			
				if (sessionID.equals (lockData.getSessionID ()))
				{
					lockData.setLocked (false);
					table.put (key, lockData);
					if (logger.isDebugEnabled ()){
						logger.debug ("release the lock : " + key);
					}
					return false;
				}else{
					if (logger.isDebugEnabled ()){
						logger.debug ("SessionID donen't match to the lock: " + key);
					}
				}
			}
			if (logger.isDebugEnabled ()){
				logger.debug ("The lock cannot be release: " + key);
			}
			return true;
		}
		logger.error ("The lock table is null");
		return true;
	}
	
	/**
	 * Takes the lock only if the entry is free, and holds the table's monitor so that two sessions
	 * cannot both see it as free. A held lock is left as it is, even one held by another session,
	 * and every path returns true.
	 */
	public boolean lock(String keyEntry, String data) 
	{		
		if (table != null)
		{
			String sessionID 	= getSessionFromKey (keyEntry);
			String key 			= generateKey (keyEntry, data);
			jIOLockFileData lockData = null;		
			
			synchronized (table) {
			if (table.containsKey (key))
				lockData = table.get (key);
			else
				lockData = new jIOLockFileData(key, sessionID, data);
		
			if (!lockData.isLocked ()) {			
				lockData.setLocked (true);
				lockData.setSessionID (sessionID);
				
				table.put (key, lockData);				
				if (logger.isDebugEnabled ()){
					logger.debug ("Lock the lock : " + key);
				}
			}
			}
			if (logger.isDebugEnabled ()){
				logger.debug("The lock is already locked: " + key);
			}
			return true;
		}
		logger.error("The lock table is null");
		return true;
	}	
	
	/**
	 * Says whether another session holds the lock. The caller's own entry gives false, and an
	 * unknown key builds a temporary entry with the caller's session, so it also gives false.
	 */
	public boolean isLock (String keyEntry, String data) 
	{		
		if (table != null)
		{
			String sessionID 	= getSessionFromKey(keyEntry);
			String key 			= generateKey(keyEntry, data);
			jIOLockFileData lockData = null;		
			
			if (table.containsKey(key))
				lockData= table.get(key);
			else
				lockData = new jIOLockFileData(key, sessionID, data);
			
			if (sessionID.equals (lockData.getSessionID ()))
			{
				if (logger.isDebugEnabled ()){
					logger.debug ("The sessionID own the lock already");
				}
				return false;
			}
			else
			{
				if (logger.isDebugEnabled ()){
					logger.debug ("The lock is : " + lockData.isLocked ());
				}
				return lockData.isLocked ();
			}
		}
		logger.error ("The lock table is null");
		return true;
	}	
	
	/**
	 * Unlocks each entry that sessionID owns but leaves it in the table until the sweeper's next
	 * pass. table is read without a null check, so init must have run.
	 */
	public void close (String sessionID)
	{
		Enumeration<String> e = table.keys ();
		while (e.hasMoreElements ()) 
		{
			String key = e.nextElement ();
			
			jIOLockFileData lockData = table.get (key);
			if (sessionID.equals (lockData.getSessionID ()))
			{
				lockData.setLocked (false);
				lockData.setSessionID (sessionID);
				
				table.put (key, lockData);
			}
		}
	}
	public Hashtable<String, jIOLockFileData> getTable ()
	{
		return table;
	}

}
