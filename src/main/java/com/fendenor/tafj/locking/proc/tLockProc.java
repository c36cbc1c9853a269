package com.fendenor.tafj.locking.proc;

import com.fendenor.tafj.locking.statistics.tLockStatistics;
import com.fendenor.tafj.locking.tClientContext;
import com.fendenor.tafj.locking.tLockItem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Process based lock manager server.
 * 
 * Main methods : start and processRequest handle all the logic of the lock manager.
 * the rest of the methods are helpers.
 * Options accepted by init:
 * <li>--verbose : traces the lock requests.</li>
 * <li>--debug : sets the DEBUG flag.</li>
 * <li>--debuglock : traces blocked and refused lock requests.</li>
 * <li>--jmx : collects statistics.</li>
 * <p>
 * -p[port] sets the listening port, default port is 7425
 * </p>
 */
public class tLockProc {

	/**
	 * Maps table name to record id to lock holder. A record id may be null when a command names
	 * only a table, and each table map is removed once it becomes empty.
	 */
	protected final HashMap<String, Map<String, tLockItem>> _lockReference = new HashMap<String, Map<String, tLockItem>>();
	/**
	 * Sessions waiting on a blocking lock, in arrival order. The first one waiting on an item gets
	 * it when the item is released.
	 */
	protected final Vector<tClientContext> vLockedSessions = new Vector<tClientContext>();

	/**
	 * One-byte replies: 1 means granted or held by this session, 0 means refused or free, 2 means
	 * locked by another session, and 3 means deadlock.
	 */
	private final byte[] bTRUE = { 1 };
	private final byte[] bFALSE = { 0 };
	private final byte[] bTWO = { 2 };
	private final byte[] bDEADLOCKED = { 3 };

	public static boolean VERBOSE = false;
	public static boolean DEBUG = false;
	public static boolean DEBUGLOCK = false;
	public static boolean ALLOWREMOTECOMMAND = false;
	public static boolean JMX = false;

	Charset charset = Charset.forName("ISO-8859-1");
	CharsetEncoder encoder = charset.newEncoder();
	CharsetDecoder decoder = charset.newDecoder();
	public static final tLockStatistics STATISTICS = new tLockStatistics("PROC");

	public static final tLockProc INSTANCE = new tLockProc();

	/**
	 * Options are matched case-insensitively and unknown ones are ignored. Any argument starting
	 * with "-p" must be followed by digits, or parseInt throws.
	 */
	public static void init(String[] args) {
		int nPort = 7425;
		String sCommand = "";

		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("--verbose")) {
				VERBOSE = true;
			} else if (args[i].equalsIgnoreCase("--debug")) {
				DEBUG = true;
			} else if (args[i].equalsIgnoreCase("--debuglock")) {
				DEBUGLOCK = true;
			} else if (args[i].equalsIgnoreCase("--jmx")) {
				JMX = true;
			} else if (args[i].toLowerCase().startsWith("-p")) {
				nPort = Integer.parseInt(args[i].substring(2));
			}
		}

		INSTANCE.start(nPort);
	}

	private void start(int nPort) {
		try {
			System.out.println("JMX LockManager set to = " + JMX);
			System.out.println("Lock server PROC is listening on  (-p) : " + nPort);
			// One read buffer serves all clients. It starts at 2048 bytes, grows by 2048 whenever
			// a read fills it, never shrinks, and is cleared after each request so the next key
			// starts empty.
			int capacity = 2048;
			ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
			Selector selector = Selector.open();
			ServerSocketChannel server = ServerSocketChannel.open();
			server.socket().bind(new InetSocketAddress(nPort));
			server.configureBlocking(false);
			SelectionKey serverkey = server.register(selector, SelectionKey.OP_ACCEPT);
			while (true) {
				boolean bShowIt = false;
				try {
					selector.select();
					Set<SelectionKey> keys = selector.selectedKeys();
					for (Iterator<SelectionKey> i = keys.iterator(); i.hasNext();) {
						SelectionKey key = (SelectionKey) i.next();
						// The key must be removed from the selected set by hand, or the selector
						// would report it again on the next pass.
						i.remove();
						if (key == serverkey) {
							if (key.isAcceptable()) {
								SocketChannel client = server.accept();
								client.configureBlocking(false);
								// Replies are single bytes, so Nagle's delay is turned off to send
								// them at once.
								client.socket().setTcpNoDelay(true);
								client.register(selector, SelectionKey.OP_READ);
							}
							continue;
						}
						SocketChannel client = (SocketChannel) key.channel();
						if (!key.isReadable()) {
							continue;
						}
						// Starting at -1 means a read that throws is handled like end of stream:
						// the channel is closed and the session's locks are released.
						int bytesread = -1;
						try {
							bytesread = client.read(buffer);
							if (buffer.remaining() == 0) {
								bShowIt = true;
								// The buffer needs to be expanded
								do {
									buffer.compact();
									byte[] bCurrent = new byte[buffer.limit()];
									buffer.get(bCurrent);
									capacity += 2048;
									buffer = ByteBuffer.allocateDirect(capacity);
									buffer.put(bCurrent);
									bytesread = client.read(buffer);
								} while (buffer.remaining() == 0);
							}
						} catch (IOException e) {
							// unexpected client disconnect
						}

						if (bytesread == -1) {
							// End of stream. Likely that the client has
							// terminated.
							key.cancel();
							client.close();
							try {
								// The client has disconnected. Let's release
								// all his locks.
								releaseSession(key);
								continue;
							} catch (Exception e) {
								System.out.println("Client disconnected.");
								continue;
							}
						}
						buffer.flip();
						// ISO-8859-1 maps every byte to one char, so decoding cannot fail on
						// arbitrary client bytes.
						String request = decoder.decode(buffer).toString();
						buffer.clear();
						long lTime = System.nanoTime();
						// Admin commands are tried first. Lines of the form "X:..." are declined
						// by processUserRequest and go to processRequest.
						if (!processUserRequest(request, client, key)) {
							processRequest(request, key);
						}
						if (JMX) {
							STATISTICS.incLoopTimeAverage(System.nanoTime() - lTime);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Setup failures, such as a port that is already bound, end the process.
			System.exit(0);
		}
	}

	/**
	 * We process user requests. That is to say : commands like quit, stop, showitemlock and releaselock. If it's not a
	 * user request It will be processed normally by the method processRequest(String sCommand, SelectionKey key)
	 * The command stop is only accepted when ALLOWREMOTECOMMAND is set.
	 * 	@param request Command sent by the client
	 * 	@return true if the request was handled as a user request
	 */
	protected synchronized boolean processUserRequest(String request, SocketChannel client, SelectionKey key) {
		try {
			request = request.trim();
			int len = request.length();
			if (len > 0 && request.charAt(len - 1) == '\r') {
				request = request.substring(0, len - 1);
			}
			// Lock commands carry ':' as their second char, e.g. "B:CUST*42", and are never
			// treated as admin commands.
			if (len > 1 && request.charAt(1) == ':') {
				return false;
			}
			if (request.equals("quit")) {
				client.write(encoder.encode(CharBuffer.wrap("Bye.")));
				releaseSession(key);
				key.cancel();
				client.close();
				return true;
			}

			if (ALLOWREMOTECOMMAND && request.trim().equals("stop")) {
				trace("Received stop command");
				trace("teminating.");
				System.exit(0);
				return false;
			} else if (request.startsWith("showitemlock")) {
				// Skips the 12 characters of "showitemlock" and one separator.
				String sItem = request.substring(13);
				StringBuffer sb = new StringBuffer();
				if (_lockReference == null) {
					sb.append("No Current Lock\n");
				} else {
					Set<String> dbTables = _lockReference.keySet();

					for (String sTable : dbTables) {
						Map<String, tLockItem> hmTable = _lockReference.get(sTable);
						if (hmTable != null) {
							Set<String> tableRecords = hmTable.keySet();
							for (String sRecord : tableRecords) {
								tLockItem lock = hmTable.get(sRecord);
								sb.append(sTable).append("|\t").append(lock.SessionID);
							}
						}
					}
				}
				if (sb.length() == 0) {
					sb.append("No Current Lock\n");
				}
				client.write(encoder.encode(CharBuffer.wrap(sb.toString())));
				// Admin commands are one-shot: the reply is written and the connection is closed.
				releaseSession(key);
				client.close();
				return true;

			} else if (request.startsWith("releaselock")) {
				// Expects "releaselock <db> <table> <record>", where "-all-" as table or record
				// matches every one. Fewer than three words gets an error reply. Example:
				// "releaselock DB1 CUST -all-" releases every record of CUST.
				request = request.substring(12);
				String[] items = request.split(" ");
				if (items.length > 2) {
					String sDBInstance = items[0];
					String sTable = items[1];
					String sRecordId = items[2];
					int count = 0;

					if (_lockReference != null) {
						if (sTable.equals("-all-")) {
							Set<String> tables = _lockReference.keySet();
							if (tables != null) {
								String oneRecord, oneTable;
								tLockItem lock;

								// Iterate over copies: releaseLock modifies the maps
								for (Iterator<String> i = new ArrayList<String>(tables).iterator(); i.hasNext();) {
									oneTable = (String) i.next();
									Map<String, tLockItem> hmTable = _lockReference.get(oneTable);
									if (hmTable != null) {
										if (sRecordId.equals("-all-")) {
											Set<String> records = hmTable.keySet();
											if (records != null) {
												for (Iterator<String> iRec = new ArrayList<String>(records).iterator(); iRec.hasNext();) {
													oneRecord = (String) iRec.next();
													lock = hmTable.get(oneRecord);
													if (lock != null) {
														// Each lock is released as its owner's, so it may
														// pass straight to a waiter. Iterating over a copy
														// keeps a record from being released twice, and
														// count counts releases, not freed records.
														releaseLock(oneTable, oneRecord, lock.Session);
														count++;
													}
												}
											}
										} else {
											lock = hmTable.get(sRecordId);
											if (lock != null) {
												releaseLock(oneTable, sRecordId, lock.Session);
												count++;
											}
										}
									}
								}
							}
						} else {
							Map<String, tLockItem> hmTable = _lockReference.get(sTable);
							if (hmTable != null) {
								String oneRecord;
								tLockItem lock;
								if (sRecordId.equals("-all-")) {
									Set<String> records = hmTable.keySet();
									if (records != null) {
										for (Iterator<String> iRec = new ArrayList<String>(records).iterator(); iRec.hasNext();) {
											oneRecord = (String) iRec.next();
											lock = hmTable.get(oneRecord);
											if (lock != null) {
												releaseLock(sTable, oneRecord, lock.Session);
												count++;
											}
										}
									}
								} else {
									lock = hmTable.get(sRecordId);
									if (lock != null) {
										releaseLock(sTable, sRecordId, lock.Session);
										count++;
									}
								}
							}
						}
					}
					client.write(encoder.encode(CharBuffer.wrap(count + " lock(s) released")));
					releaseSession(key);
					client.close();
					return true;
				} else {
					client.write(encoder.encode(CharBuffer.wrap("Wrong parameter passed : " + request)));
					releaseSession(key);
					client.close();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false after an exception lets the same text go on to processRequest.
		return false;
	}

	/**
	 * Handle a client sent command.
	 * @param sCommand Commands can be :
	 * <li>R : It's a release.</li>
	 * <li>B : It's a request to put a blocking lock.</li>
	 * <li>N : It's a request to try to lock an item but without waiting for the answer (non blocking)</li>
	 * <li>? : Checks whether the item is locked.</li>
	 * @param key selection key of the client
	 */
	protected void processRequest(String sCommand, SelectionKey key) throws Exception {
		// One read can carry several newline-separated commands, which are handled in order. A
		// trailing '\r' is stripped from each.
		String[] aCommand = sCommand.split("\n");
		for (String oneCommand : aCommand) {
			sCommand = oneCommand;
			int len = sCommand.length();
			if (len > 0 && sCommand.charAt(len - 1) == '\r') {
				sCommand = sCommand.substring(0, len - 1);
			}
			// The first line received on a connection only attaches a new tClientContext and is
			// not executed as a lock command. Later lines, even in the same read, use that
			// context.
			tClientContext clientContext = (tClientContext) key.attachment();
			if (clientContext == null) {
				tClientContext ctx = new tClientContext((SocketChannel) key.channel());
				key.attach(ctx);
			} else {
				int nPos = sCommand.indexOf(':');
				String sFullItem = sCommand.substring(nPos + 1);

				// The item is "table*record", so "B:CUST*42" gives table CUST and record 42.
				// Without '*' the record id is null, and "R:" gives an empty table name, which
				// releases every lock of the session.
				nPos = sFullItem.indexOf('*');
				String sTableName = null;
				String sRecordId = null;
				if (nPos >= 0) {
					sTableName = sFullItem.substring(0, nPos);
					sRecordId = sFullItem.substring(nPos + 1);
				} else {
					sTableName = sFullItem;
				}

				// Only 'R' and '?' are special. 'B' waits, and every other character is a
				// non-blocking try.
				char cCommand = sCommand.charAt(0);
				if (cCommand == 'R') {
					if (VERBOSE) {
						trace("Releasing : " + sFullItem);
					}
					releaseLock(sTableName, sRecordId, clientContext);
				} else if (cCommand == '?') {
					// Check if the Item is locked or not and by whom
					if (VERBOSE) {
						trace("IsLocked? : " + sFullItem);
					}
					byte[] resp = isLocked(sTableName, sRecordId, clientContext);
					send(resp, key);
				} else {
					if (VERBOSE) {
						trace("Locking : " + sFullItem);
					}
					boolean bBlocking = cCommand == 'B';
					int nLockedSession = getLock(sTableName, sRecordId, clientContext, bBlocking);
					if (nLockedSession == 0) {
						send(bTRUE, key);
					} else if (bBlocking) {
						if (VERBOSE || DEBUGLOCK) {
							trace("Blocking lock : '" + sFullItem + "'");
						}
						// The waited-for item and its holder are recorded before the deadlock
						// check, because the check and later handovers read them. On deadlock the
						// session is not added to the waiters, and the return drops any later
						// lines from the same read.
						clientContext.setLockedKey(sFullItem);
						clientContext.setLockedBy(nLockedSession);
						boolean bDeadLock = detectDeadLock(clientContext.getUID(), nLockedSession);
						if (bDeadLock) {
							System.out.println("DeadLock Detected !");
							send(bDEADLOCKED, key);
							return;
						}
						// The client gets no reply now. releaseLock writes bTRUE to it when the
						// lock is handed over.
						addLockedListener(clientContext);
					} else {
						// If the lock can't be obtained and we do not want to wait for it
						if (DEBUGLOCK) {
							trace("Locked : " + sFullItem);
						}
						send(bFALSE, key);
					}
				}
			}
		}
	}

	/**
	 * Follows the chain of waiting sessions starting at nLockedBy to detect whether it leads back to the client.
	 * @param clientId A UID of the client. Will be used to check if the listening client is waiting for a resource that is not released.
	 * @param nLockedBy UID of the session holding the requested lock
	 * @return true if a deadlock was detected
	 */
	private boolean detectDeadLock(final int clientId, final int nLockedBy) {
		// Only sessions in vLockedSessions continue the chain, so a holder that is not waiting
		// ends it with false. Example: session 1 waits on a record held by 2; when 2 requests a
		// record held by 1, detectDeadLock(2, 1) finds 1 waiting on 2 and returns true.
		if (nLockedBy == clientId) {
			return true;
		}
		for (final tClientContext client : vLockedSessions) {
			if (client.getUID() == nLockedBy) {
				return detectDeadLock(clientId, client.getLockedBy());
			}
		}
		return false;
	}

	/**
	 * Checks to see if a lock has already been acquired for a specific table/record.
	 * @param sTableName table name to be checked
	 * @param sRecordId record Id to be checked
	 * @param session session id in the lock manager
	 * @return bFALSE if no one has this lock,
	 * 		   bTRUE if the lock is held by this session,
	 * 		   bTWO otherwise
	 */
	protected byte[] isLocked(String sTableName, String sRecordId, tClientContext session) {
		long lTime = System.nanoTime();
		Map<String, tLockItem> hmLockedTable = _lockReference.get(sTableName);
		if (hmLockedTable == null) {
			if (VERBOSE || DEBUGLOCK) {
				trace(session.getUID() + " -> islocked " + sTableName + '*' + sRecordId + " ? -> 0");
			}
			if (JMX) {
				STATISTICS.incIsLockTimeAverage(System.nanoTime() - lTime);
			}
			return bFALSE;
		} else {
			// With no record id, any existing entry for the table answers bTWO, even when this
			// session owns it.
			if (sRecordId != null) {
				tLockItem item = hmLockedTable.get(sRecordId);
				if (item == null) {
					if (VERBOSE || DEBUGLOCK) {
						trace(session.getUID() + " -> islocked " + sTableName + '*' + sRecordId + " ? -> 0");
					}
					if (JMX) {
						STATISTICS.incIsLockTimeAverage(System.nanoTime() - lTime);
					}
					return bFALSE;
				}
				int nSessionId = item.SessionID;
				if (nSessionId == session.getUID()) {
					if (VERBOSE) {
						trace(session.getUID() + " -> islocked " + sTableName + '*' + sRecordId + " ? -> 1");
					}
					if (JMX) {
						STATISTICS.incIsLockTimeAverage(System.nanoTime() - lTime);
					}
					return bTRUE;
				} else {
					if (VERBOSE || DEBUGLOCK) {
						trace(session.getUID() + " -> islocked " + sTableName + '*' + sRecordId + " ? -> -1 locked by " + nSessionId);
					}
				}
			}
			if (JMX) {
				STATISTICS.incIsLockTimeAverage(System.nanoTime() - lTime);
			}
			return bTWO;
		}
	}

	/**
	 * Tries to acquire a lock for a specific table/record.
	 * 
	 * @param sTableName table name to be locked
	 * @param sRecordId record Id to be locked
	 * @param session session id in the lock manager
	 * @param bBlocking true if it's a blocking lock.
	 * @return 0 if the lock has been acquired successfully.
	 * 		   otherwise the session id of the locker (if this is not our session)
	 */
	protected int getLock(String sTableName, String sRecordId, tClientContext session, boolean bBlocking) {
		long lTime = System.nanoTime();
		Map<String, tLockItem> hmLockedTable = _lockReference.get(sTableName);
		if (hmLockedTable == null) {
			hmLockedTable = new HashMap<String, tLockItem>();
			_lockReference.put(sTableName, hmLockedTable);
			if (VERBOSE) {
				trace(session.getUID() + " -> put " + sTableName + '*' + sRecordId);
			}
			hmLockedTable.put(sRecordId, new tLockItem(session));
			if (JMX) {
				STATISTICS.incGetLockTimeAverage(System.nanoTime() - lTime);
				STATISTICS.incNbLock();
			}
			return 0;
		} else {
			tLockItem item = hmLockedTable.get(sRecordId);
			if (item == null) {
				if (VERBOSE) {
					trace(session.getUID() + " -> put " + sTableName + '*' + sRecordId);
				}
				hmLockedTable.put(sRecordId, new tLockItem(session));
				if (JMX) {
					STATISTICS.incGetLockTimeAverage(System.nanoTime() - lTime);
					STATISTICS.incNbLock();
				}
				return 0;
			}
			// Look if the lock may be locked by the same connection :
			int nLockedSession = item.SessionID;
			// A second lock by the owning session succeeds without being counted, so a single
			// release frees it however many times it was taken.
			if (nLockedSession == session.getUID()) {
				// The lock is already held by the same connection.
				if (JMX) {
					STATISTICS.incGetLockTimeAverage(System.nanoTime() - lTime);
				}
				return 0;
			}
			if (VERBOSE) {
				trace(session.getUID() + " : " + sTableName + '*' + sRecordId + " Locked by " + nLockedSession + '(' + nLockedSession);
			}
			if (JMX) {
				STATISTICS.incGetLockTimeAverage(System.nanoTime() - lTime);
				STATISTICS.incNbCollision();
			}
			return nLockedSession;
		}
	}

	/**Releases a lock. Without a table name all locks of the session are released.
	 * @param sTableName table name to be released 
	 * @param sRecordId record id to be released 
	 * @param session session releasing the lock
	 */
	protected void releaseLock(String sTableName, String sRecordId, tClientContext session) {
		long lTime = System.nanoTime();
		if (sTableName == null || sTableName.length() == 0) {
			// Table names are copied first, because each recursive call may remove an emptied
			// table from _lockReference.
			String[] tables = _lockReference.keySet().toArray(new String[0]);
			for (String sTable : tables) {
				if (sTable != null && sTable.length() > 0) {
					releaseLock(sTable, null, session);
				} else {
					System.out.println("Empty Table ! Error !!!!");
				}
			}
			if (VERBOSE) {
				trace(session.getUID() + " -> release " + sTableName + '*' + sRecordId + " : nothing to do");
			}
			if (JMX) {
				STATISTICS.incReleaseTimeAverage(System.nanoTime() - lTime);
			}
		} else {
			Map<String, tLockItem> hmLockedTable = _lockReference.get(sTableName);
			if (hmLockedTable == null) {
				if (JMX) {
					STATISTICS.incReleaseTimeAverage(System.nanoTime() - lTime);
					STATISTICS.decNbLock();
				}
				return;
			}
			// A null or empty record id, or one starting with '%', releases every record of this
			// table that the session owns. Records owned by other sessions are left alone.
			if (sRecordId == null || sRecordId.length() == 0 || sRecordId.startsWith("%")) {
				// This is a release all. Release all records of a table.
				String[] records = hmLockedTable.keySet().toArray(new String[0]);
				for (String rec : records) {
					tLockItem item = hmLockedTable.get(rec);
					if (item == null) {
						continue;
					}
					// Look if the lock may be unlocked by the same connection
					// :
					int nLockedSession = item.SessionID;
					if (nLockedSession == session.getUID()) {
						// The lock is held by the same connection: remove it.

						if (VERBOSE) {
							trace(session.getUID() + " -> remove " + sTableName + '*' + rec);
						}
						hmLockedTable.remove(rec);
						if (JMX) {
							STATISTICS.decNbLock();
						}

						// Gives the lock to some other connection
						String sCompleteItem = new StringBuffer(sTableName).append('*').append(rec).toString();
						// The first waiter in queue order on exactly this "table*record" becomes
						// the owner and is sent bTRUE. The break is required because removing from
						// vLockedSessions inside the for-each would otherwise throw on the next
						// iteration.
						for (tClientContext conn : vLockedSessions) {
							if (conn.getLockedKey().equals(sCompleteItem)) {
								if (VERBOSE) {
									trace(session.getUID() + " -> changeowner " + sTableName + '*' + rec + " to " + conn.getUID());
								}
								hmLockedTable.put(rec, new tLockItem(conn));
								// Remaining waiters on the same item now point at the new owner,
								// so deadlock detection follows the current holder.
								setWaitersLockedBy(sCompleteItem, conn);
								if (JMX) {
									STATISTICS.incNbLock();
								}
								vLockedSessions.remove(conn);
								try {
									if (conn.getConnection() != null) {
										conn.getConnection().write(ByteBuffer.wrap(bTRUE));
									}
								} catch (IOException e) {
									// If the new owner cannot be told, all its locks are released,
									// which may in turn pass them on to further waiters.
									releaseLock(null, null, conn);
									e.printStackTrace();
								}
								break;
							}
						}// end for
					}
				}// end for
			} else {
				// It's not a release all. Release a single record.
				tLockItem item = hmLockedTable.get(sRecordId);
				if (item == null) {
					if (JMX) {
						STATISTICS.incReleaseTimeAverage(System.nanoTime() - lTime);
						STATISTICS.decNbLock();
					}
					return;
				}
				// Look if the lock may be locked by the same connection :
				int nLockedSession = item.SessionID;
				if (nLockedSession == session.getUID()) {
					// The lock is held by the same connection: remove it.
					if (VERBOSE) {
						trace(session.getUID() + " -> remove " + sTableName + '*' + sRecordId);
					}
					hmLockedTable.remove(sRecordId);
					if (JMX) {
						STATISTICS.decNbLock();
					}
					// Gives the lock to some other connection
					String sCompleteItem = new StringBuffer(sTableName).append('*').append(sRecordId).toString();
					for (tClientContext client : vLockedSessions) {
						if (client.getLockedKey().equals(sCompleteItem)) {
							if (VERBOSE) {
								trace(session.getUID() + " -> changeowner " + sTableName + '*' + sRecordId + " to " + client.getUID());
							}
							hmLockedTable.put(sRecordId, new tLockItem(client));
							setWaitersLockedBy(sCompleteItem, client);
							if (JMX) {
								STATISTICS.incNbLock();
							}
							vLockedSessions.remove(client);
							try {
								if (client.getConnection() != null) {
									client.getConnection().write(ByteBuffer.wrap(bTRUE));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			} // end else
			// An emptied table map is dropped so that a table-only isLocked query returns bFALSE
			// rather than bTWO.
			if (hmLockedTable.size() == 0) {
				_lockReference.remove(sTableName);
			}
			STATISTICS.incReleaseTimeAverage(System.nanoTime() - lTime);
		}
	}

	/**
	 * Send back an answer to a lock request.
	 * Sends back bTRUE if locked by this session, bFALSE if not locked, bTWO if locked by another session,
	 * bDEADLOCKED on a deadlock.
	 */
	private int send(byte[] response, SelectionKey key) throws Exception {
		SocketChannel client = (SocketChannel) key.channel();
		if (client != null) {
			client.write(ByteBuffer.wrap(response));
		}
		// The reply code is returned so callers can see what was sent.
		return response[0];
	}

	/**
	 * 	Add to the list of tClientContext that wait for a so far locked item.
	 * 
	 * @param session a tClientContext object
	 */
	protected void addLockedListener(tClientContext session) {
		vLockedSessions.add(session);
	}

	private void releaseSession(SelectionKey key) {
		// A session that was itself waiting is also removed from the waiters, so it is never
		// handed a lock after disconnecting.
		tClientContext clientContext = (tClientContext) key.attachment();
		if (clientContext != null) {
			releaseLock(null, null, clientContext);
			vLockedSessions.remove(clientContext);
		}
	}

	private void setWaitersLockedBy(String sCompleteItem, tClientContext owner) {
		for (tClientContext other : vLockedSessions) {
			// The identity comparison keeps the new owner from being marked as waiting on itself.
			if (other != owner && other.getLockedKey().equals(sCompleteItem)) {
				other.setLockedBy(owner.getUID());
			}
		}
	}

	private synchronized void trace(String sMessage) {
		System.out.println("[" + System.currentTimeMillis() + "] " + sMessage);
	}

}
