/*
 * Base for lock-manager clients. It opens one TCP channel to the lock server, sends a session
 * handshake, and supplies the two request encoders and the single-byte reply reader that
 * subclasses build lock, release and query calls on. connect() must run before any writeLine or
 * readByte, since both use scActive. A request is either a text line (command, key, newline) or a
 * fixed binary frame of two command bytes and three ints, and useProcHash picks the handshake
 * form. Each write is followed by an optional pause of client_wait nanoseconds, and each I/O
 * failure surfaces as a DatabaseRuntimeException.
 */
package com.fendenor.tafj.locking.proc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyLocking;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.locking.ILockClient;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashSet;

public abstract class tLockClientAbstract implements ILockClient
{
	protected static final Logger logger = LoggerFactory.getLogger("LOCKING");
	protected HashSet<String> hsLocks = null;
	protected static int LOCK_TRIES = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db.locking.tries", ConstantsKeyLocking.DEFAULT_PROP_LOCK_TRIES);
	protected boolean bCancelLock = false;
	
	protected int bufReadSize = TAFJSystem.getInstance().getProperty("temn.tafj.locking.prochash.client.receive.buffer.size", ConstantsKeyLocking.DEFAULT_PROP_LOCK_PROCHASH_CLIENT_RECEIVE_BUFFER_SIZE);
	/**
	 * Direct buffer reused for every reply; it holds bufReadSize bytes, and readByte only looks at
	 * the first one.
	 */
	protected ByteBuffer bufRead = ByteBuffer.allocateDirect(bufReadSize);
	protected SocketChannel scActive = null;
	protected String sHost = null;
	protected int nPort = 0;
	protected int nClientPort = 0;
	protected String contextConnection = null;
	protected int retryCount = 0;
	protected int sessionID = 0;
  /**
   * Selects the handshake format in connect(): false sends the whole context string as a text
   * line, true sends its first two characters as a binary frame.
   */
  protected boolean useProcHash = false;
  /**
   * Pause after each write, in nanoseconds; 0 disables it.
   */
  protected final int client_wait = TAFJSystem.getInstance().getProperty("temn.tafj.locking.trans.wait.nanosecond", ConstantsKeyLocking.DEFAULT_PROP_LOCK_PROC_WAIT);
	// nanosecond <-> millisecond
  private static final int nano_base = 1000000;

	@Override
	public void setSessionName(String string)
	{
	}

	@Override
	public void close() throws IOException
	{
		if(scActive!=null && scActive.isConnected())
			scActive.close();
	}

	@Override
	public boolean lock(String sKey, boolean bWait, String filename)
	{
		return false;
	}

	@Override
	public int isLocked(String lockKey)
	{
		return 0;
	}

	@Override
	public void release(String lockKey)
	{
	}

	@Override
	public void release()
	{
	}

	protected void connect(final String sHost, final int nPort, String contextConnection)
	{
    String message;

		// Values already set by a subclass constructor win over the arguments, so a later call
		// reconnects to the same server with the same context.
		if(this.sHost == null)
		{
			this.sHost = sHost;
		}

		if(this.nPort == 0)
		{
			this.nPort = nPort;
		}

		if(this.contextConnection == null)
		{
			this.contextConnection = contextConnection;
		}

		int l;
		// With no host or no context nothing is opened and scActive stays null.
		if(this.sHost != null && this.contextConnection!=null)
		{
			try
			{
				InetSocketAddress isa = new InetSocketAddress(InetAddress.getByName(this.sHost), this.nPort);
				scActive = SocketChannel.open();
				scActive.socket().setTcpNoDelay(true);
				scActive.socket().setKeepAlive(true);
				scActive.socket().connect(isa);
				nClientPort = scActive.socket().getLocalPort();
				// Both writeLine variants return 1 or throw, so the handshake reply byte is always
				// read and consumed here before any request is sent.
				if(useProcHash)
          l = writeLine((byte)this.contextConnection.charAt(0), (byte)this.contextConnection.charAt(1),  "");
        else
				  l = writeLine(this.contextConnection);
				if(l == 1)
					readByte();
			}
			catch(Exception e)
			{
        // destroy scActive if defined and not closed
        if(null != scActive)
        {
          // Closing errors are ignored; the channel is cleared either way and the original failure
          // is the one reported.
          try
          {
            scActive.close();
          }
          catch(IOException e1) { }
          scActive = null;
        }
			  message = "Cannot access to the LockManager on client port 'N/A' during connect(). (Check the LockManager, the network and your firewall).";
			  logger.error(message, e);
				throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
						                               new Object[]{new Exception(message)});
			}
			bCancelLock = TAFJSystem.getInstance().getProperty("no.locking", false);
			if(bCancelLock)
				DefaultLogger.fatal("Locking canceled !, please check the value of no.locking");
		}
	}

	protected int readByte() throws Exception
	{
		// Clear, read, flip prepares the buffer for one reply; any bytes beyond the first in the
		// same read are dropped by the next clear, and a read that returns no bytes makes get()
		// throw BufferUnderflowException.
		bufRead.clear();
		scActive.read(bufRead);
		bufRead.flip();
		return bufRead.get();
	}

	protected int writeLine(String... arr)
	{
		int l = 0;
		// Each char is written as its low byte, so the line is total length plus one bytes; e.g.
		// ("B:", "ACC") gives 'B', ':', 'A', 'C', 'C', '\n'.
		for(String str : arr)
			l += str.length();
		byte[] bufOut = new byte[l+1];
		int p = 0;
		for(String str : arr)
			for(int i=0; i<str.length(); i++)
				bufOut[p++] = (byte) str.charAt(i);
		bufOut[l] = '\n';

    String message;

		try
		{
			scActive.write(ByteBuffer.wrap(bufOut));
			if(0 != client_wait)
      {
        // Below one millisecond the nanosecond overload is used; otherwise the wait is truncated
        // to whole milliseconds, e.g. 1500000 ns sleeps 1 ms.
        if(client_wait < nano_base)
          Thread.sleep(0, client_wait);
        else
          Thread.sleep(client_wait / nano_base);
      }
		}
    catch(InterruptedException e)
    {
      // Restores the interrupt flag before turning the interruption into a lock-manager error.
      Thread.currentThread().interrupt();
      message = "Cannot access to the LockManager on client port " + nClientPort + ". (Exception in lock client during thread sleep).";
      logger.error(message, e);
      throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                                         new Object[]{new Exception(message)});
    }
    catch(Exception e)
		{
      message = "Cannot access to the LockManager on client port " + nClientPort + ". (Check the LockManager, the network and your firewall).";
      logger.error(message, e);
			throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
					                               new Object[]{new Exception(message)});
		}
		return 1;
	}

  protected int writeLine(byte b1, byte b2, String str)
  {
    // The frame is 14 bytes (two command bytes and three big-endian ints), so this size must be at
    // least 14 or put() overflows.
    int l = TAFJSystem.getInstance().getProperty("temn.tafj.locking.prochash.client.send.buffer.size", ConstantsKeyLocking.DEFAULT_PROP_LOCK_PROCHASH_CLIENT_SEND_BUFFER_SIZE);
    // direct buffers are best for Socket IO
    ByteBuffer bufOut = ByteBuffer.allocateDirect(l);

    //split key and suffix
    int i = str.indexOf('*');
    int hcKey = 0;
    int hcSuffix = 0;
    // The key is split at the first '*' only when that '*' is not at position 0, and the suffix
    // keeps its '*'. E.g. "ACC*12" hashes "ACC" as a String and "*12" as a BigInteger of its
    // bytes; the suffix is never empty, so the BigInteger constructor never gets a zero-length
    // array.
    if(i > 0)
    {
      String sKey = str.substring(0,i);
      hcKey = sKey.hashCode();
      String sSuffix = str.substring(i);
      hcSuffix = new BigInteger(sSuffix.getBytes()).hashCode();

      // special cases
      if(str.equals("0*0"))
      {
        hcKey = 0;
        hcSuffix = 0;       
      }
      else
      {
        if(str.endsWith("*%") || sSuffix.equals("*0") || sSuffix.equals("*"))
          hcSuffix = 0;
        else if(sKey.equals("0"))
          hcKey = 0;
      }
    }
    else
    {
      // A key with no '*' or a leading one sends its String hash and a zero suffix; the empty
      // string used by the handshake and release-all hashes to 0.
      hcKey = str.hashCode();
    }

    // rewind sets the position to 0 on the fresh buffer; flip then limits the write to the 14
    // bytes just put.
    bufOut.rewind();
    bufOut.put(b1);
    bufOut.put(b2);
    bufOut.putInt(sessionID);
    bufOut.putInt(hcKey);
    bufOut.putInt(hcSuffix);
    bufOut.flip();

    String message;

    try
    {
      scActive.write(bufOut);
      if(0 != client_wait)
      {
        if(client_wait < nano_base)
          Thread.sleep(0, client_wait);
        else
          Thread.sleep(client_wait / nano_base);
      }
    }
    catch(Exception e)
    {
      message = "Cannot access to the LockManager on client port " + nClientPort + ". (Check the LockManager, the network and your firewall).";
      logger.error(message, e);
      throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                                         new Object[]{new Exception(message)});
    }
    return 1;
  }

	@Override
	public int getClientPort() { return nClientPort; }
}
