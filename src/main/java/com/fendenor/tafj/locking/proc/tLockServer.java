/*
 * Shared base for the lock server. It holds static settings parsed from the command line, reply
 * byte codes, a status flag, the list of sessions waiting on a lock, and tracing to both console
 * and logger. initArgs fills the static settings and must run before they are read. send writes a
 * reply to the channel behind a selection key, and addLockedListener and setWaitersLockedBy keep
 * the waiting-session list in step when a lock changes owner. Trace output goes to the console
 * with a timestamp and the SERVER prefix, and to the LOCKING_SERVER logger.
 */
package com.fendenor.tafj.locking.proc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyLocking;
import com.fendenor.tafj.locking.tClientContext;

import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.StandardSocketOptions;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Vector;

public class tLockServer
{
	protected static final Logger logger = LoggerFactory.getLogger("LOCKING_SERVER");
	/**
	 * Sessions registered through addLockedListener; setWaitersLockedBy scans it.
	 */
	protected final Vector<tClientContext> vLockedSessions = new Vector<tClientContext>();

	public static boolean VERBOSE = false;
	public static boolean DEBUG = false;
	public static boolean JMX = false;
	public static int nPort = 7425;

	public static String sHost = "Unknown";
	protected static String SERVER = "";

	public int localStatus = 1;

	//
	// Charset and Decoder for ISO-8859-1
	// 
	Charset charset = Charset.forName("ISO-8859-1");
	CharsetEncoder encoder = charset.newEncoder();
	CharsetDecoder decoder = charset.newDecoder();

	// 
	// console printing utilities
	//
	public static final String TTY_COLOR_BOLD = new String(new byte[]{0x1b,'[','1','m'});
	/**
	 * ANSI terminal escape sequences: ESC[1m bold, ESC[31m red, ESC[32m green, ESC[33m yellow,
	 * ESC[0m reset.
	 */
	public static final String TTY_COLOR_RED = new String(new byte[]{0x1b,'[','3','1','m'});
	public static final String TTY_COLOR_GREEN = new String(new byte[]{0x1b,'[','3','2','m'});
	public static final String TTY_COLOR_ORANGE = new String(new byte[]{0x1b,'[','3','3','m'});
	public static final String TTY_COLOR_CANCEL = new String(new byte[]{0x1b,'[','0','m'});
	public static int TTY_COLPOS = 70;
	public static String TTY_WARN = "[" + TTY_COLOR_BOLD + TTY_COLOR_ORANGE + "WARN " + TTY_COLOR_CANCEL + "]";
	public static String TTY_ERROR = "[" + TTY_COLOR_BOLD + TTY_COLOR_RED + "ERROR" + TTY_COLOR_CANCEL + "]";

	/**
	 * On Windows the plain labels are used instead of the colored ones.
	 */
	private static final boolean isWindows = TAFJSystem.getInstance().getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0;
	private static final String msgWarn = (isWindows ? "[WARN ]" : TTY_WARN);
	private static final String msgError = (isWindows ? "[ERROR]" : TTY_ERROR);
	
	/**
	 * Reply bytes: 1 grants, 0 refuses, 2 is the code clients turn into -1 in isLocked, 3 reports
	 * a deadlock.
	 */
	public final byte[] bTRUE = new byte[]{(byte)1};
	public final byte[] bFALSE = new byte[]{(byte)0};
	public final byte[] bTWO = new byte[]{(byte)2};
	public final byte[] bDEADLOCKED  = new byte[]{(byte)3};
	
	/**
	 * Default is 6 MiB (3*1024*1024*2 = 6291456 bytes); -bs and -soscketBuffer= replace it with a
	 * count of MiB.
	 */
	public static int capacity = 3 * 1024 * 1024 *2;
	public int numConnections = 0;

	/**
	 * The tries property times 1000, e.g. 5 tries gives 5000; -lockretry sets the value directly
	 * without that scaling.
	 */
	public static long ldeadLockRetry = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db.locking.tries", ConstantsKeyLocking.DEFAULT_PROP_LOCK_TRIES) * 1000L;

	public static boolean bEnableListener = false;

	protected static boolean _onTcpNoDelay = true;
	protected static boolean _onReuseAddress = false;
	protected static boolean _onKeepAlive = false;
	protected static int _soTimeout = 0;

	protected static boolean _onSoLinger = false;
	protected static int _soLingerTimeout = 0;

	protected static String msg="";

	/**
	 * Options are matched in order, and the first match wins. The -bs and -lockretry values are
	 * read from the next argument, which is not skipped, so a missing value throws
	 * ArrayIndexOutOfBoundsException. Switch options are compared without a trailing space.
	 */
	public static void initArgs(String[] args)
	{
		try
		{
      // If the local host cannot be resolved, sHost keeps "Unknown".
      sHost = Inet4Address.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e)
		{
		}

		for(int i = 0; i<args.length; i++)
		{
			if (args[i].equalsIgnoreCase("--verbose"))
				VERBOSE = true;
			else if (args[i].equalsIgnoreCase("--debug"))
				DEBUG = true;
			else if (args[i].equalsIgnoreCase("--jmx"))
				JMX = true;
			else if (args[i].toLowerCase().startsWith("-p"))
				nPort = Integer.parseInt(args[i].substring(2));
			else if (args[i].toLowerCase().equals("-bs")) // buffersize parameter
			{
				capacity = 1024 * 1024 * Integer.parseInt(args[i + 1]);
			}
			else if (args[i].toLowerCase().equals("-lockretry"))
				ldeadLockRetry = Integer.parseInt(args[i + 1]);
			else if (args[i].toLowerCase().equals("-enabletimeout"))
				bEnableListener = true;
			else if (args[i].equalsIgnoreCase("-tcpNoDelayOff"))
				_onTcpNoDelay = false;
			else if (args[i].equalsIgnoreCase("-reuseAddress"))
				_onReuseAddress = true;
			else if (args[i].equalsIgnoreCase("-keepAlive"))
				_onKeepAlive = true;
			else if (args[i].startsWith("-soTimeout="))
				_soTimeout = Integer.parseInt(args[i].substring("-soTimeout=".length(), args[i].length()));
			else if (args[i].equalsIgnoreCase("-SoLinger"))
				_onSoLinger = true;
			else if (args[i].startsWith("-soLingerTimeout="))
				_soLingerTimeout = Integer.parseInt(args[i].substring("-soLingerTimeout=".length(), args[i].length()));
			else if (args[i].startsWith("-soscketBuffer="))
				capacity = 1024 * 1024 * Integer.parseInt(args[i].substring("-soscketBuffer=".length(), args[i].length()));
		}
	}

	public int getlocalStatus()
	{
		return localStatus;
	}

	public void setLocalStatus(int status)
	{
		localStatus = status;
	}

	public String getStatusPrint()
	{	
		// Only 1 prints Work; 0 and any other value print Wait.
		switch (localStatus)
		{
			case 0: return "Wait";
			case 1: return "Work";
			default: return "Wait";
		}
	}
  
	protected static long resolveProcessID()
	{
		try
		{
			// The runtime name is commonly pid@host, so the part before '@' is parsed; a
			// non-numeric prefix returns 0.
			return Long.valueOf(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
		}
		catch(Exception ex)
		{
			return 0;
		}
	}
	

  protected int send(byte[] bufOut, SelectionKey key) throws Exception 
  {
      SocketChannel channel = (SocketChannel) key.channel();

      // The send buffer size is read from the property and applied on every call, before writing.
      int nSO_SND_BUF_SIZE = TAFJSystem.getInstance().getProperty("temn.tafj.locking.prochash.server.send.buffer.size", ConstantsKeyLocking.DEFAULT_PROP_LOCK_PROCHASH_SERVER_SEND_BUFFER_SIZE);
      channel.setOption(StandardSocketOptions.SO_SNDBUF, nSO_SND_BUF_SIZE);
      if(channel != null)
      	channel.write(ByteBuffer.wrap(bufOut));

      // Returns the first byte written, which is the reply code; an empty array throws.
      return (int) bufOut[0];
  }

	protected void addLockedListener(tClientContext sSession) {
		vLockedSessions.add(sSession);
	}

	/** Sessions still waiting for lockKey now wait for its new owner. */
	protected void setWaitersLockedBy(String lockKey, tClientContext owner) {
		for (tClientContext other : vLockedSessions) {
			// The owner itself is skipped; every listed session must have a non-null locked key.
			if (other != owner && other.getLockedKey().equals(lockKey)) {
				other.setLockedBy(owner.getUID());
			}
		}
	}

	/**
	 * Trace methods are synchronized on the server instance so console lines from different
	 * threads do not interleave.
	 */
	protected synchronized void traceInfo(String message)
	{
		System.out.println("[" + System.currentTimeMillis() + "] " + SERVER + "[INFO ] " + message);
    logger.info(SERVER + " " + message);
	}

	protected synchronized void traceVerbose(String message)
	{
		// The console gets the line only with VERBOSE, but the logger always receives it at info
		// level.
		if(VERBOSE)
			System.out.println("[" + System.currentTimeMillis() + "] " + SERVER + "[INFO ] " + message);
    logger.info(SERVER + " " + message);
	}

	protected synchronized void traceWarning(String message)
	{
		System.out.println("[" + System.currentTimeMillis() + "] " + SERVER + msgWarn + " "  + message);
    logger.warn(SERVER + " " + message);
	}

  protected synchronized void traceError(String message)
  {
    System.err.println("[" + System.currentTimeMillis() + "] " + SERVER + msgError + " "  + message);
    logger.error(SERVER + " " + message);
  }

	protected synchronized void traceError(String message, Exception e)
	{
		System.err.println("[" + System.currentTimeMillis() + "] " + SERVER + msgError + " "  + message + " " + e.getMessage());
    logger.error(SERVER + " " + message, e);
	}

	protected synchronized void traceDebug(String message)
	{
		// The console needs both VERBOSE and DEBUG; the logger receives the message at debug level
		// regardless.
		if(VERBOSE && DEBUG)
			System.out.println("[" + System.currentTimeMillis() + "] " + SERVER + "[DEBUG] " + message);
    logger.debug(SERVER + " " + message);
	}
}
