/*
 * Releases locks from a DBTools console, picking the mechanism from the active locking mode.
 * execute parses the arguments into param1, param2 and param3, and doIt then either asks the data
 * access layer to release by key or by session (JDBC and memory grid modes) or opens a socket to
 * the locking server and sends a release request (process and process-hash modes). Reply lines
 * from the server are buffered with prepareResult and emitted by flushResult. The parameters are
 * instance fields, so each execute overwrites only the fields its argument pattern sets.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.locking.LockUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

public class ReleaseLocksCommand extends LoggableCommand implements DBToolsCommand {

	private jSession session;
	/**
	 * param1 and param2 form the lock key param1*param2; param3 holds a session id, and in JDBC
	 * and process modes a null param3 means release by key instead of by session.
	 */
	private String param1 = "<none>";
	private String param2 = "<none>";
	private String param3 = null;

	private static final Logger logger = LoggerFactory.getLogger("DBTOOLS");
	
	public void doIt() {

		// The modes are tested in this order; database locking only reports that release is
		// unsupported.
		if (LockUtils.getInstance().isDatabaseLocking()) 
			addToResult("RELEASE is not supported in DATABASE locking mode.");
		else if (LockUtils.getInstance().isProcessLocking()) 
			doProcessLocking();
		else if (LockUtils.getInstance().isProcessHashLocking()) 
			doProcessHashLocking();
		else if (LockUtils.getInstance().isJDBCLocking()) {
			session.getDB().getConductor().getConnection();

			// With no session id, one key is released, e.g. F.TABLE and ID give the key
			// F.TABLE*ID; otherwise every lock of session param3 is released. A row is added only
			// when release returns true.
			if (param3 == null) {
				if (session.getDB().getConductor().getDta().release(param1 + '*' + param2, null, false))
					addToResult("1 lock released: " + param1 + '*' + param2);
			} else {
				if (session.getDB().getConductor().getDta().release(null, param3, true))
					addToResult("All locks released for session: " + param3);
			}
		} else if (LockUtils.getInstance().isMemoryGridLocking()) {
			if (session.getDB().getConductor().getDta().release(param1 + '*' + param2, null, false))
				addToResult("1 lock released: " + param1 + '*' + param2);
		}
	}

	// for process locks
	private void doProcessLocking() {
		// Process mode opens the connection with a text handshake, then sends a text release
		// request on the same socket.
		String initSocketCmd = "2&";
		// Host and port fall back to local defaults when the properties are unset.
		String ip = TAFJSystem.getInstance().getProperty("temn.tafj.locking.hostname", "127.0.0.1");
		String port = TAFJSystem.getInstance().getProperty("temn.tafj.locking.port", "7425");

			Socket socket = initialize(ip, port, initSocketCmd);
			// A null socket means the connect or the handshake failed, and this is raised as a
			// LockManagerException rather than reported as a result row.
			if (socket == null) {
				throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { "Cannot connect on TAFJLocking : " + ip + ":" + port });
			} else {
				if (socket != null) {
					doSocketReleaseLock(socket);
				}
			}
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}

	// process hashing locking
	private void doProcessHashLocking() {

		String ip = TAFJSystem.getInstance().getProperty("temn.tafj.locking.hostname", "127.0.0.1");
		String port = TAFJSystem.getInstance().getProperty("temn.tafj.locking.port", "7425");

		// The handshake command and delimiter go out as single bytes inside the binary frame built
		// by the byte-based initialize.
		byte command1 = (byte) String.valueOf(2).charAt(0);
		byte command2 = (byte) 38;
		Socket socket = initialize(ip, port, command1, command2);
		if (socket == null) {
			throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { "Cannot connect on TAFJLocking : " + ip + ":" + port });
		} else {
			if (socket != null) {
				doSocketReleaseLockHash(socket);
			}
		}
		if (socket != null)
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	private int doSocketReleaseLock(Socket socket) {
		int ret = 0;
		if (socket != null) {
			String line = null;
			try {
				// The request is the prefix R( followed by either the key param1*param2 or the
				// session id. Reply lines are collected until the server closes the stream; a read
				// timeout lands in the catch, which only logs, so buffered lines are not flushed.
				if(param3 == null)
					socket.getOutputStream().write(("R(" + param1 + '*' + param2).getBytes());
				else // by sessionid
					socket.getOutputStream().write(("R(" + param3).getBytes());
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				line = null;
				while ((line = in.readLine()) != null) {
					prepareResult(line);
				}
				flushResult();

			} catch (IOException e) {
				logger.error("Error calling releaselock ", e);
			}
		}
		return ret;
	}

	private int doSocketReleaseLockHash(Socket socket) {
		int ret = 0;
		if (socket != null) {
			String line = null;
			try {
				// The frame is two command bytes followed by three big-endian ints: the session id
				// (0 for ALL), the hash of param1, and the hash of a BigInteger built from
				// param2's bytes, 14 bytes in all after flip.
				ByteBuffer commandByteBuffer = ByteBuffer.allocateDirect (512);
				commandByteBuffer.rewind ();
				commandByteBuffer.put((byte) 82);
				commandByteBuffer.put((byte) 40);
				if(param3.equals("ALL")){
					logger.info("DBTools: RELEASE issued for all tables");
					commandByteBuffer.putInt(0);
				}
				else{
				    logger.info("DBTools: RELEASE issued for the session " + param3);
				    // A non-numeric session id, e.g. a single argument F.TABLE, throws
				    // NumberFormatException here, and the generic catch turns it into the usage
				    // text.
				    commandByteBuffer.putInt(Integer.parseInt(param3));
				}
				commandByteBuffer.putInt(param1.hashCode ());
				commandByteBuffer.putInt(((new BigInteger(param2.getBytes())).hashCode ()));
				commandByteBuffer.flip ();
				byte[] tmp = new byte[commandByteBuffer.remaining()];
				commandByteBuffer.get(tmp);
				socket.getOutputStream().write(tmp);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				line = null;
				while ((line = in.readLine()) != null) {
					prepareResult(line);
				}
				flushResult();

			} catch (IOException e) {
				logger.error("Error calling releaselock ", e);
			}
			catch (Exception e1){
				logger.error("Error calling release lock ", e1);
				prepareResult("PROCHASH RELEASE Usage: RELEASE <session_ID> | RELEASE <table_name> | RELEASE <table_name><record_id> | RELEASE ALL");
				flushResult();
		}


		}
		return ret;
	}
	
	/**
	 * Connects with a 5 s connect timeout and sets a 5 s read timeout, sends the command text and
	 * reads one status byte whose value is not checked. Any failure returns null instead of
	 * throwing.
	 */
	public Socket initialize(String ip, String port, String initSocketCmd) {

		if (initSocketCmd != null) {
			try {
				Socket socket = new Socket();

				try {
					socket.setSoTimeout(5000);
					socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 5000);
					socket.getOutputStream().write(initSocketCmd.getBytes());
					DataInputStream dis = new DataInputStream(socket.getInputStream());
					byte[] status = new byte[1];
					dis.read(status);

				} catch (Exception e) {
					return null;
				}
				return socket;
			} catch (Exception e) {
				return null;
			}

		} else {
			// A null command is the only case that throws.
			throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
					new Object[] { "DBInstance is not set to initilaize the tLockClient object." });
		}
	}
	
	/**
	 * Binary variant: sends the command and delimiter followed by three zero ints, a 14-byte
	 * frame, then reads one unchecked status byte; failures return null.
	 */
	public Socket initialize(String ip, String port, byte command, byte delim) {

		try {
			Socket socket = new Socket();
			try {
				socket.setSoTimeout(5000);
				socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 5000);
				ByteBuffer commandByteBuffer = ByteBuffer.allocateDirect (512);
				commandByteBuffer.rewind ();
				commandByteBuffer.put(command);
				commandByteBuffer.put (delim);
				commandByteBuffer.putInt(0);
				commandByteBuffer.putInt(0);
				commandByteBuffer.putInt(0);
				commandByteBuffer.flip ();
				byte[] tmp = new byte[commandByteBuffer.remaining()];
				commandByteBuffer.get(tmp);
				socket.getOutputStream().write(tmp);
				DataInputStream dis = new DataInputStream(socket.getInputStream());
				byte[] status = new byte[1];
				dis.read(status);
			} catch (Exception e) {
				return null;
			}
			return socket;
		} catch (Exception e) {
			System.out.println (e);
			return null;
		}
	}
	
	private Socket getActiveSocketHash(Socket primarySocket, Socket secondarySocket){
		
		if (primarySocket != null ) {
			try{
			
				ByteBuffer commandByteBuffer = ByteBuffer.allocateDirect (512);
				commandByteBuffer.rewind ();
				commandByteBuffer.put((byte) 65);
				commandByteBuffer.put((byte) 41);
				commandByteBuffer.putInt(0);
				commandByteBuffer.putInt(0);
				commandByteBuffer.putInt(0);
				commandByteBuffer.flip ();
				byte[] tmp = new byte[commandByteBuffer.remaining()];
				commandByteBuffer.get(tmp);
				primarySocket.getOutputStream().write(tmp);
				DataInputStream dis = new DataInputStream(primarySocket.getInputStream());
				byte[] status = new byte[1];
				dis.read(status);
				if((status[0] != 4) && (status[0] != 2)){
					return null;
				}
				else{
					return primarySocket;
				}
			}
			catch (IOException e){
				return null;
			}
		}
		else return null;
			
		}
	
	@Override
	public void setUpSession(jSession session) {
		this.session = session;
	}

	@Override
	public List<IDBToolsResult> execute(String[] args) {
		
		// With no arguments, only the usage text is returned.
		if ((args == null) || (args.length == 0)) {
			prepareResult("PROCHASH RELEASE Usage: RELEASE <session_ID> | RELEASE <table_name> | RELEASE <table_name><record_id> | RELEASE ALL");
	        flushResult();
		}
		else {
			// optional prefix, ex: <branch>:<lock name>
			String branchCode;
			String lockName;
			String all = args[0];
			// A colon after the first character marks a prefix on args[0]; extraparams then shifts
			// every positional lookup by one, e.g. [BR1:X, F.TABLE, ID] parses as table F.TABLE
			// and record ID.
			int index = all.indexOf(':');
			int extraparams = 0;
			if (index > 0) {
				branchCode = all.substring(0, index);
				lockName = all.substring(index + 1, all.length());
				extraparams++;
			}
			
			if (LockUtils.getInstance().isProcessHashLocking()){
				// Process-hash mode sets all three params. One argument is a session id or ALL.
				// TABLE plus a name releases a whole table. A table plus a record prefixes the
				// record with *. In the table cases param3 is "0", so the frame carries session 0,
				// just as for ALL.
				if (args.length == 1 + extraparams) {
					param1 = "0";
					param2 = "0";
					param3 = args[0 + extraparams];
				}
				else if (args.length == 2 + extraparams){
					if (args[0 + extraparams].equals("TABLE")) {
						param1 = args[1 + extraparams];
						param2 = "0";
						param3 = "0";
						logger.info("DBTools: RELEASE issued for the table " + param1);
					}
					else {
						param1 = args[0 + extraparams];
						param2 = "*" + args[1 + extraparams];
						param3 = "0";
						logger.info("DBTools: RELEASE issued for the table " + param1 + " and record " + param2);
					}
				}
				else {
					prepareResult("PROCHASH RELEASE Usage: RELEASE <session_ID> | RELEASE <table_name> | RELEASE <table_name><record_id> | RELEASE ALL");
			        flushResult();
			        return rows;
				}
				doIt();
			}else if (args.length == 2 + extraparams) {
				param1 = args[0 + extraparams];
				param2 = args[1 + extraparams];
				param3 = null;
				doIt();
			} else if (args.length == 1 + extraparams) {
				param3 = args[0 + extraparams];
				doIt();
			}

		}
		return rows;
	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.ReleaseLocksCommand;
	}

}
