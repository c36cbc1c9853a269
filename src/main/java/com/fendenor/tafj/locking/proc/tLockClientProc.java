/*
 * Lock client that speaks the text protocol. Each request is a line made of a two-character
 * command (B: blocking lock, N: non-blocking lock, R: release, ?: query) and the key, and lock and
 * query each read one status byte back. The constructor stores the connection settings, derives
 * the session id and connects, so an instance is usable once built. Keys granted by lock go into a
 * local set, which release uses to skip server calls for wildcard keys it never held.
 */
package com.fendenor.tafj.locking.proc;

import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.locking.ILockClient;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;

public class tLockClientProc extends tLockClientAbstract implements ILockClient
{
	private final HashSet<String> hsLocks = new HashSet<String>();
	
	boolean bCancelLock = false;

	public tLockClientProc(String sHost, int nPort, final String contextConnection) throws UnknownHostException, IOException
	{
		this.sHost = sHost;
		this.nPort = nPort;
		this.contextConnection = contextConnection;
    useProcHash = false;
    // contextConnection is format cc[XXXXX]
    try
    {
      // The id is the text after the first two characters, e.g. "cc123" gives 123; a non-numeric
      // rest leaves it at 0.
      sessionID = Integer.parseInt(contextConnection.substring(2));
    }
    catch(Exception ex)
    {
    }
		connect(sHost, nPort, this.contextConnection);
	}

	/**
	 * Reply 1 grants the lock and records the key. Reply 3 means deadlock and is thrown as a
	 * deadlock error. Any other reply returns false.
	 */
	@Override
	public boolean lock(String sKey, boolean bWait, String filename)
	{
		if(bCancelLock) return true;
		int l;

		if (bWait)
			l = writeLine("B:", sKey);
		else
			l = writeLine("N:", sKey);

		if(l == 1)
		{
			int b = 0;

      String message;

			try
			{
				b = readByte();
				if(b == 1)
				{
					if(hsLocks != null)
						hsLocks.add(sKey);
					return true;
				}
				if(b == 3) {
					throw new DeadLockRuntimeException(BasicErrors.DEADLOCK, new Object[] {filename});
				}
			}
			catch(DeadLockRuntimeException e)
			{
				throw e;
			}
			catch(Exception e)
			{
        message = "Cannot access to the LockManager on client port " + nClientPort + ". (Check the LockManager, the network and your firewall).";
        logger.error(message, e);
      	throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
      			                               new Object[]{new Exception(message)});
			}
		}
		return false;
	}

	@Override
	public void release(String sKey)
	{
		if(bCancelLock) return;

		// If sKey is a wildcard, then remove it from local HashSet. If it is not present, then do not send hit to server.
		if(sKey.indexOf('*') >= 0 && hsLocks != null)
		{
			// A wildcard key not held locally is sent only if it contains "*%"; e.g. "ACC*12" not
			// held sends nothing, while keys without '*' are always sent.
			if(!hsLocks.remove(sKey))
			{
				if (!sKey.contains("*%"))
					return;
			}
		}
		writeLine("R:", sKey);
	}

	@Override
	public void release()
	{
		if(bCancelLock) return;
		if(hsLocks == null || hsLocks.size() == 0)
			return;
		// An empty key releases the whole session in one line, "R:\n"; nothing is sent when no
		// lock was recorded.
		writeLine("R:", "");
		hsLocks.clear();
	}

	@Override
	public int isLocked(String lockKey)
	{
		if(bCancelLock) return 0;
		int b, l = writeLine("?:", lockKey);

		if(l == 1)
		{
      String message;
			try
			{
				b = readByte();
				// Reply 2 maps to -1; any other reply byte is returned unchanged.
				if(b == 2)
					return -1;
			}
			catch(Exception e)
			{
        message = "Cannot access to the LockManager on client port " + nClientPort + ". (Check the LockManager, the network and your firewall).";
        logger.error(message, e);
      	throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
      			                               new Object[]{new Exception(message)});
			}

			return b;
		}
		else
			return (0);
	}
}
