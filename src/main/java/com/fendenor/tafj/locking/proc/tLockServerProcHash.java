/*
 * Runs a TCP lock manager that grants, queues and releases record locks, keyed by integer table
 * and record IDs. One selector loop reads a fixed 14-byte request per read and passes it to
 * processMainRequest, which dispatches to a session-context step, a status or lock-listing query,
 * an admin release order, or a lock command. Two extra threads run alongside it: an HTTP health
 * page on the next port, and an optional sweep that ends over-long waits. All three paths touch
 * the lock map and the waiting sessions only while holding the tLockServer.class monitor. The lock
 * map holds table number to record number to lock item.
 */
package com.fendenor.tafj.locking.proc;

import com.fendenor.tafj.common.TAFJSystem;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class tLockServerProcHash extends tLockServer {

	/**
	 * Maps a table number to a map from record number to the lock item holding that record. A
	 * table entry is created on its first grant and removed by releaseLock once its last record is
	 * freed.
	 */
	protected final HashMap<Integer, Map<Integer, tLockItem>> _lockReference = new HashMap<Integer, Map<Integer, tLockItem>>();

	public static String sMode = "PROCHASH";
	/**
	 * Holds the "table*record" text of the most recent newly granted lock. The health page reports
	 * it and times its age.
	 */
	public static String lastLock = "";
	public final static tLockStatistics STATISTICS = new tLockStatistics("PROC");
	/**
	 * Single instance that init starts. Its selector loop never returns.
	 */
	public static final tLockServerProcHash INSTANCE = new tLockServerProcHash();

	/**
	 * These four flags pick the scope of an admin release order. processOrder sets them and
	 * restores these defaults after every order, so only session-scoped release is active between
	 * orders.
	 */
	public static boolean bReleaseAll = false;
	public static boolean bReleaseTable = false;
	public static boolean bReleaseTabRec = false;
	public static boolean bReleaseSession = true;

	/**
	 * Reads the startup arguments into the inherited settings first, so that nPort and the other
	 * options are set before the server binds.
	 */
	public static void init(String[] args) {
		initArgs(args);
		INSTANCE.start(nPort);
	}

	/**
	 * Builds the server description, starts the helper threads, then blocks forever in the
	 * accept/read loop. Any exception that escapes the inner loop logs and exits the process.
	 */
	private void start(int port) {
		traceInfo("Start tLockmanager " + sMode + " (mode 2)");
		// SERVER ends up as text such as "[Pid=123 Host=h Port=9000 Mode=PROCHASH]" appended to
		// its previous value.
		SERVER = SERVER + "[";
		ServerSocketChannel crunchifyServer = null;

		try {

			SERVER = SERVER + "Pid=" + resolveProcessID();
			SERVER = SERVER + " Host=" + sHost;
			SERVER = SERVER + " Port=" + port;
			SERVER = SERVER + " Mode=" + sMode;
			SERVER = SERVER + "]";

			traceInfo("tLockManager started.");
			traceInfo("tLockManager JMX is set to " + JMX);
			traceInfo("tLockManager DEBUG is set to " + DEBUG);
			traceInfo("tLockManager VERBOSE is set to " + VERBOSE);

			// The health page always listens on the port after the lock port, for example 9001
			// when the lock port is 9000.
			startHttpHealthPage(port + 1);
			if (bEnableListener)
				startLockListener(ldeadLockRetry);

			// Selector: multiplexor of SocketChannel
			ByteBuffer another = ByteBuffer.allocateDirect(TAFJSystem.getInstance().getProperty(
					"temn.tafj.locking.prochash.server.receive.buffer.size", 15));

			// The direct request buffer allocated just above comes from a property that defaults
			// to 15 bytes. It is reused for every client read, which is safe only because this
			// loop runs on a single thread.
			final Selector crunchifySelector = Selector.open();

			// Create new ServerSocketChannel
			crunchifyServer = ServerSocketChannel.open();
			crunchifyServer.socket().bind(new InetSocketAddress(port));
			crunchifyServer.configureBlocking(false);

			// Registering the server. server is waiting for client connection to accept.
			SelectionKey crunchifyKey = crunchifyServer.register(crunchifySelector, SelectionKey.OP_ACCEPT);

			// Errors inside one pass are logged and the loop carries on, so a single bad client
			// cannot stop the server.
			while (true) {
				try {
					// Wait: crunchifySelector.select() wait until something happen...
					crunchifySelector.select();

					// Selected: when something happens... selected complete
					Set<SelectionKey> crunchifyKeys = crunchifySelector.selectedKeys();
					Iterator<SelectionKey> crunchifyIterator = crunchifyKeys.iterator();

					while (crunchifyIterator.hasNext()) {
						SelectionKey myKey = crunchifyIterator.next();
						// Remove key from list
						crunchifyIterator.remove();
						// Test if Acceptable. If so, we can accept from Client,
						// Then set myChannel as Data to read, write, etc.
						if (myKey == crunchifyKey) {
							// Accepted clients are made non-blocking and registered for reads on
							// the same selector, so all clients share this one thread.
							if (myKey.isAcceptable()) {
								SocketChannel client = crunchifyServer.accept();
								client.configureBlocking(false);

								client.socket().setTcpNoDelay(_onTcpNoDelay);
								client.socket().setReuseAddress(_onReuseAddress);
								client.socket().setKeepAlive(_onKeepAlive);
								client.socket().setSoTimeout(_soTimeout);
								client.socket().setSoLinger(_onSoLinger, _soLingerTimeout);

								client.register(crunchifySelector, SelectionKey.OP_READ);

								msg = "New Client: TcpNoDelay=" + client.socket().getTcpNoDelay() + " ReuseAddress="
										+ client.socket().getReuseAddress() + " KeepAlive=" + client.socket().getKeepAlive()
										+ " soTimeout=" + client.socket().getSoTimeout() + " soLinger="
										+ client.socket().getSoLinger() + " soLingerTimeout=" + client.socket().getSoTimeout();
								traceVerbose(msg);
							}

						} else {
							// Test if Readable
							SocketChannel myChannel = (SocketChannel) myKey.channel();
							// Only read readiness is handled. Replies are written directly by the
							// processing methods.
							if (myKey.isReadable()) {
								int bRead = -1;
								try {
									// Read one request (two bytes and three ints) at a time; the rest stays in the channel
									another.clear();
									// The limit is min(capacity, 2 + 3*4). With the default
									// capacity of 15 this gives 14, so at most one request is read
									// per pass and any following bytes stay queued for the next
									// select.
									another.limit(Math.min(another.capacity(), 2 + 3 * 4));
									bRead = myChannel.read(another);
								} catch (IOException e) {
									bRead = -1;
								}
								// A return of -1, or any read IOException, means the client is
								// gone. The key is cancelled and the channel closed before its
								// locks are released.
								if (bRead == -1) {
									// Client leaved without prevent
									this.close(myKey);
									myChannel.close();
									try {
										tClientContext ctx = (tClientContext) myKey.attachment();
										if (ctx != null) {
											traceVerbose(ctx.getSessionID() + "(" + ctx.getUID()
													+ ") ->  Client disconnected. Release all locks of the session");
											// Passing null for table and record releases every
											// lock owned by this context. The context is also
											// dropped from the waiting sessions. Both steps happen
											// under the shared monitor so the sweep thread does
											// not see a half-removed client.
											synchronized (tLockServer.class) {
												releaseLock(null, null, ctx);
												vLockedSessions.remove(ctx);
											}
											// The connection count goes down only for clients that
											// had a context attached by processContext.
											numConnections--;
										}
									} catch (Exception e) {
										traceVerbose("Client disconnected.");
									}
								} else {

									// Flip switches the buffer to read the bytes just received.
									// Fewer than 14 bytes makes a getInt throw, which is logged by
									// the catch below.
									another.flip();
									String rec = null;
									try {
										// Request layout: a context byte, a command byte, then
										// session ID, table number and record ID as big-endian
										// ints.
										byte Context = another.get();
										byte Command = another.get();
										int sessID = another.getInt();
										int tabName = another.getInt();
										int recID = another.getInt();

										long start = System.nanoTime();
										rec = Context + "/" + Command + "/" + tabName + "/" + recID;
										traceDebug("-> Recieved : " + rec);
										// Every request is processed under the tLockServer.class
										// monitor, which the health page and the expiry sweep also
										// take.
										synchronized (tLockServer.class) {
											processMainRequest(Context, Command, tabName, recID, sessID, myChannel, myKey);
										}
										// The timing covers decoding and processing, and is
										// recorded only when JMX is on.
										if (JMX) {
											long stop = System.nanoTime();
											STATISTICS.incLoopTimeAverage(stop - start);
										}
									} catch (Exception e) {
										traceError(" Error on request : The sequence was not respected [ " + rec + " ]", e);
										another.clear();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					traceError("Error in tLockManager : ", e);
				}
			}
		} catch (Exception e) {
			// The process exits with status 0 even after a fatal error.
			traceError("Fata Error LockManager. The process is killed! : ", e);
			System.exit(0);
		} finally {
			if (crunchifyServer != null) {
				try {
					crunchifyServer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Cancels the key so the selector stops reporting this channel, then closes the channel.
	 */
	private void close(SelectionKey key) throws IOException {
		key.cancel();
		key.channel().close();
	}

	/**
	 * Routes on the command byte. The context byte is passed on as the sub-action, and any
	 * exception is logged instead of escaping into the selector loop.
	 */
	protected void processMainRequest(byte context, byte command, int tabName, int recID, int sessID,
			SocketChannel channel, SelectionKey key) {

		try {

			switch (command) {

				case 0x26: // -> Client : Manage the Context of the Client (Save the Sesion ID)
					this.processContext(context, sessID, channel, key);
					break;

				case 0x29: // -> Client : Request for Retrieval Data
					this.processRequest(context, channel, key);
					break;

				case 0x28: // -> Admini : Manage Order
					this.processOrder(context, sessID, channel, key, tabName, recID);
					break;

				case 0x3A: // -> Client : Manage Locks
					this.processCommand(context, tabName, recID, sessID, key);
					break;

				default:
					traceWarning("Process Invalid Command");
			}

		} catch (Exception e) {
			traceError("Error processing on the command : ", e);
		}
	}

	/**
	 * Attaches a context to a connection only once. Later calls on the same key get bFALSE and
	 * change nothing.
	 */
	protected void processContext(byte context, int sessID, SocketChannel channel, SelectionKey key) {
		try {
			traceDebug("Context : Action=" + context + " SessionID=" + sessID);

			// The context byte is read as a single digit character. The digit 1 gives 1 and
			// creates the session. Any other digit replies OK without attaching a context. A
			// non-digit byte throws, is logged, and no reply is sent.
			int ctxt = Integer.parseInt("" + (char) context);
			tClientContext clientContext = (tClientContext) key.attachment();

			if (clientContext == null) {
				clientContext = new tClientContext((SocketChannel) key.channel());

				if (ctxt == 0x01) {
					clientContext.setSessionID(sessID);
					traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID()
							+ ") -> Creation of the ClientContext");
					key.attach(clientContext);
					// numConnections counts attached contexts and is decremented on disconnect.
					numConnections++;
				}
				send(bTRUE, key); // OK
			} else {
				send(bFALSE, key);
			}

		} catch (Exception e) {
			traceError("Error processing the Context : " + context + " : ", e);
		}
	}

	protected void processRequest(byte request, SocketChannel channel, SelectionKey key) {

		try {
			switch (request) {

			// --- Retrieve STATUS => tLockManager Up'n Running Client Session? ---
				case 0x53:
					// The status reply is one byte holding localStatus, which processOrder sets to
					// 0 while an admin release runs and to 1 afterwards.
					this.traceDebug("Request Status");

					// Let's send to the Client the information Howsare you?
					this.send(new byte[] { (byte) this.localStatus }, key);
					break;

				// --- Retrieve LOCKS => List of the Current Locks ---
				case 0x4C:
					this.traceDebug("Request Show Locks");
					// Each lock is written as table|, record|, session|, age in seconds|, then "B"
					// or a blank, and entries are separated by "&&". The connection is closed
					// after the write.
					StringBuffer loks = new StringBuffer();
					if (_lockReference == null) {
						loks.append("No Current Lock\n");
					} else {
						for (Integer TN : _lockReference.keySet()) {
							Map<Integer, tLockItem> _lockTable = _lockReference.get(TN);
							if (_lockTable != null) {
								Integer matrix[] = _lockTable.keySet().toArray(new Integer[0]);
								if (matrix != null) {
									for (Integer REC : matrix) {
										tLockItem litem = _lockTable.get(REC);
										loks.append(TN).append("|\t").append(REC).append("|\t")
												.append(litem.getSessionID()).append("|\t")
												.append((System.currentTimeMillis() - litem.getCreationTime()) / 1000).append("|\t")
												.append((litem.isBlocking() ? "B" : " ")).append("&&");
									}
								}
							}
						}
					}
					if (loks.length() == 0) {
						loks.append("No Current Lock\n");
					}
					// The shared encoder is reset after each use so its state does not carry into
					// the next encode.
					channel.write(encoder.encode(CharBuffer.wrap(loks.toString())));
					encoder.reset();
					channel.close();
					break;
				default:
					this.traceError("Error processing the Request : " + request);
			}

		} catch (Exception e) {
			traceError("Error processing the Request : " + request + " : ", e);
		}
	}

	/**
	 * Handles an admin release order. It returns false only when an exception escapes the inner
	 * handling, and it always replies with text and closes the admin connection.
	 */
	protected boolean processOrder(byte order, int sessionID, SocketChannel channel, SelectionKey key, int TN, int REC) {

		try {

			switch (order) {

				case 0x52:
					// -----------------
					// Release the Locks
					// -----------------
					try {
						traceInfo("Order Release Locks");
						// The status drops to 0 for the duration of the release, with a pause of
						// 500 ms before the work and 100 ms after it.
						this.localStatus = 0;
						traceInfo("STATUS : STATUS_WAIT");
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							traceError("Error in tLockManager : ", e);
						}
						traceVerbose("Order Releasing Request :" + sessionID);
						// --- Release ALL ---
						int deleted = 0;
						// Session ID 0 selects a global scope from the table and record arguments:
						// both equal to 0x30 releases everything, a record of 0x30 releases one
						// table, and anything else releases one table/record pair. A non-zero
						// session ID keeps the default session scope, which frees only that
						// session's locks.
						if (sessionID == 0) {
							if (TN == 0x30 && REC == 0x30) {
								bReleaseAll = true;
								bReleaseSession = false;
							} else if (REC == 0x30) {
								bReleaseTable = true;
								bReleaseSession = false;
							} else {
								bReleaseTabRec = true;
								bReleaseSession = false;
							}
						}
						if (_lockReference != null) {

							// The table keys are copied into a Vector, and each table's record
							// keys into an array, because releaseLock removes entries from these
							// maps during the loop.
							synchronized (_lockReference) {
								Vector<Integer> v = new Vector<Integer>(_lockReference.keySet());
								if (v != null) {
									Iterator<Integer> lvIter = v.iterator();
									while (lvIter.hasNext()) {
										Integer TN1 = lvIter.next();
										Map<Integer, tLockItem> _lockTable = _lockReference.get(TN1);
										if (_lockTable != null) {
											Integer matrix[] = _lockTable.keySet().toArray(new Integer[0]);
											if (matrix != null) {
												for (Integer REC1 : matrix) {
													tLockItem litem = _lockTable.get(REC1);
													if (litem != null) {
														if (bReleaseAll) {
															// --- Delete any Lock ---
															releaseLock(TN1, REC1, litem.getClientContext());
															deleted++;
														} else if (bReleaseTable) {
															// --- Delete Lock for TN ---
															if (TN1 == TN) {
																releaseLock(TN1, REC1, litem.getClientContext());
																deleted++;
															}
														} else if (bReleaseTabRec) {
															// --- Delete One Lock ---
															if (TN1 == TN && REC1 == REC) {
																releaseLock(TN1, REC1, litem.getClientContext());
																deleted++;
															}
														} else if (bReleaseSession && litem.getSessionID() == sessionID) {
															// --- Delete Locks collaps Connection ---
															releaseLock(TN1, REC1, litem.getClientContext());
															deleted++;
														}
													}
												}
											}
										}
									}
								}
							}
						}

						// The scope flags are static, so they are put back to the default here.
						// Otherwise the next order would reuse this order's scope.
						bReleaseTabRec = false;
						bReleaseTable = false;
						bReleaseAll = false;
						bReleaseSession = true;

						// The reply is plain text such as "3 lock(s) released". The connection is
						// then closed, so each order uses its own connection.
						traceVerbose(deleted + " lock(s) released");
						// -- Close the Connection --
						channel.write(encoder.encode(CharBuffer.wrap(deleted + " lock(s) released")));
						encoder.reset();
						channel.close();
					} catch (Exception e) {
						traceError("Wrong parameter passed : " + sessionID + " : ", e);
						// -- Close the Connection --
						channel.write(encoder.encode(CharBuffer.wrap("Wrong parameter passed : " + sessionID)));
						encoder.reset();
						channel.close();
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						traceError("Error in tLockManager : ", e);
					}

					this.localStatus = 1;
					traceInfo("STATUS : STATUS_WORK");
					break;

				default:
					this.traceError("Error processing the Order : " + order);
			}

		} catch (Exception e) {
			traceError("Error processing the Order : " + order + " : ", e);
			return false;
		}

		return true;
	}

	/**
	 * Carries out lock commands for the context attached to the key. A key with no context makes
	 * the ctx calls below throw, and processMainRequest logs the exception.
	 */
	private void processCommand(byte command, int tabName, int recID, int sessID, SelectionKey key) throws Exception {

		if (this.localStatus != 1) {
			traceInfo("We are in waiting status!");
			while (this.localStatus == 1) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					traceError("Error in tLockManager : ", e);
				}
			}
		}

		Integer bufTAB = tabName;
		Integer bufREC = recID;
		// traceMode is "table*record", for example "12*7". It is the same key format that
		// doRemoveLogic uses to find waiters.
		String traceMode = "" + bufTAB + '*' + bufREC;
		tClientContext ctx = (tClientContext) key.attachment();

		traceDebug("Process Command for Session ID : " + sessID);
		switch (command) {
		// ------------------------
		// Verify if LOCKED => Y/N
		// ------------------------
			case 0x3F:

				traceVerbose("Process Command IsLocked? : " + traceMode);
				// Table or record 0 is rejected. The reply is bFALSE rather than a lock state.
				if (bufTAB == 0 || bufREC == 0) {
					traceError("ERROR null for TableName or RecID : ISLOCK : " + ctx.getUID() + '>' + bufTAB + '*' + bufREC);
					send(bFALSE, key);
					break;
				}
				send(isLocked(bufTAB, bufREC, ctx), key);
				break;

			// -------------------------------------------------
			// LOCK => WAIT
			// -------------------------------------------------
			case 0x42:

				// --- Blocking lock ---
				traceDebug("Process Command Lock Wait : " + traceMode);

				if (bufTAB != null && bufTAB != 0 && bufREC != null && bufREC != 0) {
					// getLock returns 0 when the lock is granted or already held by this context;
					// otherwise it returns the owner's UID.
					int oid = getLock(bufTAB, bufREC, ctx, true);
					if (oid == 0) {
						send(bTRUE, key);
					} else {
						traceDebug("Process Command Blocking lock : '" + traceMode + "'");
						// Records which key this context waits for and who holds it.
						// detectDeadLock follows these lockedBy links, and doRemoveLogic matches
						// on the locked key.
						ctx.setLockedKey(traceMode);
						ctx.setLockedBy(oid);

						// When the chain of holders leads back to this requester, the client gets
						// bDEADLOCKED at once and is not queued.
						if (detectDeadLock(ctx.getUID(), oid)) {
							// Dead Lock detected
							traceDebug("DeadLock Detected ! : " + traceMode);
							send(bDEADLOCKED, key);
							return;
						}

						// The block start time is what performCheck compares against the maximum
						// wait. No reply is sent here; the client stays unanswered until a later
						// write on its connection.
						ctx.setBlockStartTime(System.currentTimeMillis());
						this.addLockedListener(ctx);
					}
				} else {
					traceError("ERROR null for TableName or RecID : LOCK : " + ctx.getUID() + '>' + bufTAB + '*' + bufREC);
					send(bFALSE, key);
				}
				break;

			// -------------------------------------------------
			// LOCK => NO WAIT
			// -------------------------------------------------
			case 0x4E:
				// --- No Wait Locking ---
				traceDebug("Process Command Lock No Wait: " + traceMode);
				if (bufTAB != null && bufTAB != 0 && bufREC != null && bufREC != 0) {
					// A no-wait lock answers at once: bTRUE when granted or already owned, bFALSE
					// when another context holds it.
					if (getLock(bufTAB, bufREC, ctx, false) == 0) {
						send(bTRUE, key);
					} else {
						send(bFALSE, key);
					}
				} else {
					traceError("ERROR null for TableName or RecID : LOCK : " + ctx.getUID() + '>' + bufTAB + '*' + bufREC);
					send(bFALSE, key);
				}
				break;

			// --------------------------------
			// UNLOCK
			// --------------------------------
			case 0x52:
				traceVerbose("Process Command Releasing : " + traceMode);
				// Unlock sends no reply. releaseLock frees the lock only if this context owns it.
				releaseLock(bufTAB, bufREC, ctx);
				break;

			default:
				traceWarning("Process Invalid Command: " + traceMode);
		}
	}

	/**
	 * Walks the lockedBy chain through the waiting sessions. For example, if requester 1 hits a
	 * lock owned by 2, and 2 is waiting on a lock owned by 1, then the call with (1,2) recurses to
	 * (1,1) and returns true.
	 */
	private boolean detectDeadLock(int originalRequestor, int oidLocked) {
		if (oidLocked == originalRequestor) {
			return true;
		}

		// Only contexts in vLockedSessions are followed. A holder that is not waiting ends the
		// chain with false.
		for (tClientContext clientCtx : vLockedSessions) {
			if (clientCtx.getUID() == oidLocked) {
				return detectDeadLock(originalRequestor, clientCtx.getLockedBy());
			}
		}

		return false;
	}

	// Locked or not, is there any lock: positive/negative check.
	protected byte[] isLocked(Integer table, Integer rec, tClientContext ctx) {
		// Returns bFALSE when nobody holds the lock, bTRUE when the caller's UID holds it, and
		// bTWO when another context holds it. A null record on a table that has any locks also
		// gives bTWO.
		long start = System.nanoTime();
		Map<Integer, tLockItem> lkTab = _lockReference.get(table);
		if (lkTab == null) {
			traceVerbose(ctx.getSessionID() + "(" + ctx.getUID() + ") -> islocked " + table + '*' + rec + " ? -> NO (0)");
			if (JMX) {
				long stop = System.nanoTime();
				STATISTICS.incIsLockTimeAverage(stop - start);
			}
			return bFALSE;
		}
		if (rec != null) {
			tLockItem litem = lkTab.get(rec);
			if (litem == null) {
				traceVerbose(ctx.getSessionID() + "(" + ctx.getUID() + ") -> islocked " + table + '*' + rec + " ? -> NO (0)");
				if (JMX) {
					long stop = System.nanoTime();
					STATISTICS.incIsLockTimeAverage(stop - start);
				}
				return bFALSE;
			}

			if (litem.getUID() == ctx.getUID()) {
				traceVerbose(ctx.getSessionID() + "(" + ctx.getUID() + ") -> islocked " + table + '*' + rec + " ? -> YES (1)");
				if (JMX) {
					long stop = System.nanoTime();
					STATISTICS.incIsLockTimeAverage(stop - start);
				}
				return bTRUE;
			}
			traceVerbose(ctx.getSessionID() + "(" + ctx.getUID() + ") -> islocked " + table + '*' + rec + " ? -> YES (-1) Locked by "
					+ litem.getSessionID() + "(" + litem.getUID() + ")");
		}
		if (JMX) {
			long stop = System.nanoTime();
			STATISTICS.incIsLockTimeAverage(stop - start);
		}
		return bTWO;
	}

	/**
	 * Grants the lock when the table or record is free, creating the table map on first use. An
	 * entry the caller already owns is left unchanged. Only new grants update lastLock and the
	 * lock counter, while a conflict counts a collision.
	 */
	protected int getLock(Integer table, Integer rec, tClientContext clientCtx, boolean blockingCall) {
		long start = System.nanoTime();
		Map<Integer, tLockItem> lkTab = _lockReference.get(table);
		if (lkTab == null) {
			lkTab = new HashMap<Integer, tLockItem>();
			_lockReference.put(table, lkTab);
			lastLock = "" + table + '*' + rec;
			traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Lock " + table + '*' + rec);
			lkTab.put(rec, new tLockItem(clientCtx, blockingCall));
			if (JMX) {
				long stop = System.nanoTime();
				STATISTICS.incGetLockTimeAverage(stop - start);
				STATISTICS.incLock();
			}
			return 0;
		}
		tLockItem litem = lkTab.get(rec);
		if (litem == null) {
			lastLock = "" + table + '*' + rec;
			traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Lock " + table + '*' + rec);
			lkTab.put(rec, new tLockItem(clientCtx, blockingCall)); // Grant Lock!
			if (JMX) {
				long stop = System.nanoTime();
				STATISTICS.incGetLockTimeAverage(stop - start);
				STATISTICS.incLock();
			}
			return 0;
		}

		int oid = litem.getUID();
		// Ownership is decided by UID, not by session ID, so the same connection asking again gets
		// 0 and no new item.
		if (oid == clientCtx.getUID()) {
			traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Lock already aquired");
			// Record is already locked!
			if (JMX) {
				long stop = System.nanoTime();
				STATISTICS.incGetLockTimeAverage(stop - start);
			}
			return 0;
		}
		traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> " + table + '*' + rec + " Locked by "
				+ litem.getSessionID() + "(" + oid + ")");
		if (JMX) {
			long stop = System.nanoTime();
			STATISTICS.incGetLockTimeAverage(stop - start);
			STATISTICS.incCollision();
		}
		// Returning the owner's UID lets processCommand queue the caller and check for deadlocks
		// against that owner.
		return oid;
	}

	/*
	 * Release Only my Lock!
	 */
	protected void releaseLock(Integer table, Integer rec, tClientContext clientCtx) {

		// A table of null or 0 means all tables, a record of null or 0 means the whole table, and
		// in every case only items owned by clientCtx are removed. A missing table or record still
		// decrements the JMX lock counter.
		long start = System.nanoTime();
		if (table != null && table != 0) {
			Map<Integer, tLockItem> lkTab = _lockReference.get(table);
			if (lkTab == null) {
				if (JMX) {
					long stop = System.nanoTime();
					STATISTICS.incReleaseTimeAverage(stop - start);
					STATISTICS.decLock();
				}
				traceVerbose(
						clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Release " + table + '*' + rec + " : no LockedTable found.");
				return;
			}
			if (rec != null && rec != 0) {
				// Release 1 Record
				tLockItem litem = lkTab.get(rec);
				if (litem == null) {
					if (JMX) {
						long stop = System.nanoTime();
						STATISTICS.incReleaseTimeAverage(stop - start);
						STATISTICS.decLock();
					}
					return;
				}

				doRemoveLogic(lkTab, litem, clientCtx, table, rec);
				if (JMX) {
					long stop = System.nanoTime();
					STATISTICS.incReleaseTimeAverage(stop - start);
				}
			} else {
				// Release the whole the Table
				traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID()
						+ ") -> Release whole the Table : TableName/RecordId: " + table + "/" + rec);
				// The keys are snapshotted into an array because doRemoveLogic removes entries,
				// and may put new ones, in lkTab while this loop runs.
				Integer matrix[] = lkTab.keySet().toArray(new Integer[0]);
				for (Integer myRec : matrix) {
					tLockItem litem = lkTab.get(myRec);
					if (litem != null) {
						doRemoveLogic(lkTab, litem, clientCtx, table, myRec);
						if (JMX) {
							long stop = System.nanoTime();
							STATISTICS.incReleaseTimeAverage(stop - start);

						}
					}

				}
			}
			// A table map left empty is removed, so the lock map keeps only tables that hold
			// locks.
			if (lkTab.size() == 0) {
				_lockReference.remove(table);
			}

			if (JMX) {
				long stop = System.nanoTime();
				STATISTICS.incReleaseTimeAverage(stop - start);
			}
		} else {
			// This is the all-tables path used on disconnect and timeout: each table is released
			// whole for this context, over a snapshot of the table keys.
			Integer matrix[] = _lockReference.keySet().toArray(new Integer[0]);
			if (matrix.length > 0) {
				for (Integer myTable : matrix) {
					if (myTable != null && myTable != 0) {
						this.releaseLock(myTable, null, clientCtx);
					} else {
						traceError("Process Command : Empty Table");
					}
				}
			} else {
				traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Release " + table + '*' + rec + " : nothing to do");
			}
		}
	}

	/*
	 * Remove the Lock for the current SessionID.
	 */
	private void doRemoveLogic(Map<Integer, tLockItem> lkTab, tLockItem litem, tClientContext clientCtx, Integer table, Integer rec) {
		// Removes the item only when its UID matches clientCtx, then hands the record to the first
		// waiting context whose locked key is "table*record".
		if (litem.getUID() == clientCtx.getUID()) {
			traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Release " + table + '*' + rec);
			lkTab.remove(rec);
			if (JMX) {
				STATISTICS.decLock();
			}
			// Verify if we have to gold the Locks inside the default LockedArray item.
			// That is, to check if some ClientContext was Blocked waiting to obtain this same LOCK.
			String key = new StringBuffer().append(table).append('*').append(rec).toString();
			// At most one waiter takes over, and the loop breaks after the first match. The new
			// item is created non-blocking, and the waiter is taken out of vLockedSessions before
			// it is told.
			Iterator<tClientContext> i = vLockedSessions.iterator();
			while (i.hasNext()) {
				tClientContext ctx = null;
				if ((ctx = i.next()).getLockedKey().equals(key)) {
					traceVerbose(clientCtx.getSessionID() + "(" + clientCtx.getUID() + ") -> Change owner " + table + '*' + rec + " to "
							+ ctx.getSessionID() + "(" + ctx.getUID() + ")");
					lkTab.put(rec, new tLockItem(ctx, false)); // Swap the new Lock, transfer the Lock!!!
					setWaitersLockedBy(key, ctx);
					if (JMX) {
						STATISTICS.incLock();
					}
					vLockedSessions.remove(ctx); // Remove the Client from the Default LockedArray Buffer.
					try {
						if (ctx.getConnection() != null) {
							// bTRUE is the delayed reply to that waiter's blocking lock request.
							// If the write fails, all of the waiter's locks, including the one
							// just handed over, are released again.
							ctx.getConnection().write(ByteBuffer.wrap(bTRUE));// Send Message to the T24 process: "now is processable!"
						}
					} catch (IOException e) {
						releaseLock(null, null, ctx);
						traceError("Error in tLockManager : ", e);
					}
					break; // We're finished, release the lock. Get out...
				}
			}
		}
	}

	/**
	 * Runs the health page on its own thread so it does not share the lock selector.
	 */
	public void startHttpHealthPage(final int port) {
		new Thread(new Runnable() {
			public void run() {
				doIt(port);
			}
		}).start();
	}

	/**
	 * The outer loop rebinds after any failure: it closes the server and selector, waits one
	 * second, and tries again.
	 */
	private void doIt(final int port) {

		traceInfo("tLockManager PROCHASH HTTP Health Page on port : " + port);

		while (true) {

			SocketChannel myChannel = null;
			Selector crunchifySelector = null;
			ServerSocketChannel crunchifyServer = null;
			try {

				ByteBuffer crunchifyBuffer = ByteBuffer.allocateDirect(capacity);

				crunchifySelector = Selector.open();
				StringBuffer buffer = new StringBuffer();

				// Create new ServerSocketChannel
				crunchifyServer = ServerSocketChannel.open();
				crunchifyServer.socket().bind(new InetSocketAddress(port));
				crunchifyServer.configureBlocking(false);

				// Registering the server. Server is waiting for client connection to accept.
				final SelectionKey crunchifyKey = crunchifyServer.register(crunchifySelector, SelectionKey.OP_ACCEPT);

				// The HTTP status line and headers are appended at the start of every pass, and
				// the finally block clears the buffer after each pass.
				while (true) {
					buffer.append("HTTP/1.1 200 OK\r\n");
					buffer.append("Content-Type: text/plain\r\n");
					buffer.append("Connection: close\r\n");
					buffer.append("\r\n");
					myChannel = null;
					try {
						// Selected: when something happens... selected complete
						final Set<SelectionKey> crunchifyKeys;
						// Wait: crunchifySelector.select() wait until something happen...
						crunchifySelector.select();
						crunchifyKeys = crunchifySelector.selectedKeys();
						Iterator<SelectionKey> crunchifyIterator = crunchifyKeys.iterator();

						while (crunchifyIterator.hasNext()) {
							SelectionKey myKey = crunchifyIterator.next();
							// Remove key from list
							crunchifyIterator.remove();
							// Test if Acceptable. If so, we can accept from Client,
							// Then set myChannel as Data to read, write, etc.
							if (myKey == crunchifyKey) {
								if (myKey.isAcceptable()) {
									SocketChannel client = crunchifyServer.accept();
									client.configureBlocking(false);
									client.socket().setTcpNoDelay(true);
									client.register(crunchifySelector, SelectionKey.OP_READ);
								}
							} else {
								// Test if Readable
								myChannel = (SocketChannel) myKey.channel();
								if (myKey.isReadable()) {
									int bRead = -1;
									try {
										bRead = myChannel.read(crunchifyBuffer);
										// A full buffer means the request did not fit. The code
										// compacts it, copies what was read, grows the capacity by
										// 1024, and reads again until space remains. The larger
										// capacity is kept for later passes.
										if (crunchifyBuffer.remaining() == 0) {
											traceInfo("Over ran buffer resizing.");
											do {
												crunchifyBuffer.compact();
												byte[] b = new byte[crunchifyBuffer.limit()];
												crunchifyBuffer.get(b);
												this.capacity += 1024;
												crunchifyBuffer = ByteBuffer.allocateDirect(capacity);
												crunchifyBuffer.put(b);
												bRead = myChannel.read(crunchifyBuffer);
											} while (crunchifyBuffer.remaining() == 0);

										}
									} catch (IOException e) {
										bRead = -1;
									}
									if (bRead == -1) {
										// Client leaved without prevent
										this.close(myKey);
										myChannel.close();
									} else {
										crunchifyBuffer.flip();
										// The request is decoded as text only to look for
										// "ShowLocks", which adds the lock table to the reply.
										String rec = decoder.decode(crunchifyBuffer).toString();
										crunchifyBuffer.clear();

										Date today = new Date();
										Boolean showLocks = false;

										this.traceDebug("-> Recieved : " + rec);

										String runningStatus = "ERROR";
										if (rec.contains("ShowLocks")) {
											showLocks = true;
										}
										buffer.append(today);
										if (myChannel.isConnected()) {
											// The lock map is read under the same monitor as the
											// lock server, so the listing is consistent with
											// ongoing requests.
											synchronized (tLockServer.class) {
												buffer.append(fillResponseDetails(myChannel, runningStatus, showLocks));
											}
										}

										if (myChannel != null) {
											myChannel.write(ByteBuffer.wrap(buffer.toString().getBytes("UTF-8")));
										}
										// Each health request gets one response, and then its
										// connection is closed.
										myChannel.close();
									}
								}
							}
						}
					} catch (Exception e) {
						traceError("Error Lock Manager HealthCheck : ", e);
						buffer.append("HTTP/1.1 200 OK\r\n");
						buffer.append("Content-Type: text/plain\r\n");
						buffer.append("Connection: close\r\n");
						buffer.append("\r\n");
						buffer.append(" tLockManager HTTP Health :ERROR:NA:0:NA");
						if (myChannel != null) {
							myChannel.write(ByteBuffer.wrap(buffer.toString().getBytes("UTF-8")));
							myChannel.close();
						}
					} finally {
						buffer.setLength(0);
					}
				}
			} catch (Exception e) {
				try {
					if (crunchifyServer != null) {
						crunchifyServer.close();
					}
				} catch (IOException ex) {
				}
				try {
					if (crunchifySelector != null) {
						crunchifySelector.close();
					}
				} catch (IOException ex) {
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	/**
	 * Builds a status line and, when displaylist is set, a tab-separated lock table. The status
	 * line carries the client address, numConnections, lastLock, and the age in seconds of the
	 * lock named by lastLock. That age is 0 if the lock is gone.
	 */
	private StringBuffer fillResponseDetails(SocketChannel myChannel, String runningStatus, boolean displaylist) {
		StringBuffer rsp = new StringBuffer();
		String runningStatusValue = "OK";
		Long duration = 0l;
		StringBuffer buffer = new StringBuffer();

		if (_lockReference == null) {
			buffer.append("No Current Lock\n");
		} else {
			Vector<Integer> v = new Vector<Integer>(_lockReference.keySet());
			if (v.size() < 1) {
				buffer.append("No Current Lock\n");
			} else {

				for (Integer TN : v) {

					Map<Integer, tLockItem> _lockTable = _lockReference.get(TN);
					if (_lockTable != null) {
						Integer matrix[] = _lockTable.keySet().toArray(new Integer[0]);
						if (matrix != null) {
							for (Integer REC : matrix) {
								tLockItem litem = _lockTable.get(REC);
								// The duration is taken only from the entry that matches lastLock,
								// for example "12*7" when table 12 and record 7 were the last new
								// grant.
								if (lastLock.equals("" + TN + '*' + REC))
									duration = (System.currentTimeMillis() - litem.getCreationTime()) / 1000;
								buffer.append(TN).append("\t").append(REC).append("\t").append(litem.getSessionID()).append("\t")
										.append((System.currentTimeMillis() - litem.getCreationTime()) / 1000).append("\t\t")
										.append((litem.isBlocking() ? "Blocking" : " ")).append("\r\n");
							}
						}
					}
				}
			}
		}
		rsp.append("\r\nStatus = " + runningStatusValue + "\t Client = " + myChannel.socket().getRemoteSocketAddress().toString().substring(1)
				+ "\t" + "T24 Session(s) = " + numConnections + "\t LastLock = " + lastLock + "\t LastDuration = " + duration + " [secs]");
		if (displaylist) {
			rsp.append("\r\n_________________________________________________________________________________________________________________________________");
			rsp.append("\n");
			rsp.append("\r\nTableName\tRecid\tSessionID\tDuration\tBlocking");
			rsp.append("\n");
			rsp.append("\r\n" + buffer.toString() + "\n");
		}
		return rsp;
	}

	/**
	 * This thread is started only when bEnableListener is set, and it takes the maximum wait in
	 * milliseconds.
	 */
	public void startLockListener(final long ldeadLockRetry) {
		new Thread(new Runnable() {
			public void run() {
				checkForExpiredLocks(ldeadLockRetry);
			}
		}).start();
	}

	private void checkForExpiredLocks(long maxLockMillis) {

		this.traceInfo("tLockManager PROC deadLockCheck() started with maxDeadLock time in seconds : " + (maxLockMillis / 1000));

		while (true) {
			try {
				// Each check runs under the shared monitor once per second. Any exception is
				// swallowed, so the loop keeps running.
				synchronized (tLockServer.class) {// to avoid concurrent access
					performCheck(maxLockMillis); // to avoid concurrent call

				}
				Thread.sleep(1000);
			} catch (Exception x) {
			}
		}
	}

	/**
	 * Ends each wait that has lasted at least maxLockMillis. For example, with a limit of 30000, a
	 * context blocked at t=1000 is answered at the first check at or after t=31000.
	 */
	private void performCheck(long maxLockMillis) throws Exception {
		long thisLong = System.currentTimeMillis();
		for (tClientContext ctx : vLockedSessions) {
			if ((thisLong - ctx.getBlockStartTime()) >= maxLockMillis) {
				vLockedSessions.remove(ctx);
				if (ctx.getConnection() != null) {
					try {
						// bDEADLOCKED is sent as the answer to the timed-out blocking request. If
						// the write fails, all of that context's locks are released.
						ctx.getConnection().write(ByteBuffer.wrap(bDEADLOCKED));
					} catch (IOException e) {
						releaseLock(null, null, ctx);
						traceError("Error in tLockManager : ", e);
					}
				}
			}
		}
	}
}
