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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Lock server in PROC mode: one selector thread serves every client over a line-based text
 * protocol. Lock state is shared with the HTTP health thread and the expiry thread, so all access
 * to it goes through the tLockServer.class monitor.
 */
public class tLockServerProc extends tLockServer {

	// Main locks struct
	protected final HashMap<String, Map<String, tLockItem>> _lockReference = new HashMap<String, Map<String, tLockItem>>();

	public static String sMode = "PROC";

	public static String lastLock = "";

	public static final tLockStatistics STATISTICS = new tLockStatistics("PROC");

	// Instance du service
	public static final tLockServerProc INSTANCE = new tLockServerProc();

	public static int nBConnexion = 0;

	/**
	 * Mode PROC.
	 * 
	 * @param args
	 *            the arguments string that started the tLockManager
	 */
	public static void init(String[] args) {
		initArgs(args);
		INSTANCE.start(nPort);
	}

	/**
	 * This method equals to the constructor
	 * 
	 * 
	 * @param nPort
	 */
	private void start(int nPort) {
		traceInfo("Start tLockmanager " + sMode + " (mode 1)");

		// SERVER ends up as "[Pid=... Host=... Port=... Mode=PROC]".
		SERVER = SERVER + "[";
		ServerSocketChannel serverSocketChannel = null;
		try {

			SERVER = SERVER + "Pid=" + resolveProcessID();
			SERVER = SERVER + " Host=" + sHost;
			SERVER = SERVER + " Port=" + nPort;
			SERVER = SERVER + " Mode=" + sMode;
			SERVER = SERVER + "]";

			traceInfo("tLockManager started.");
			traceInfo("tLockManager JMX is set to " + JMX);

			traceInfo("tLockManager DEBUG is set to " + DEBUG);
			traceInfo("tLockManager VERBOSE is set to " + VERBOSE);

			// Start a new thread to enable health checking via HTTP
			startHttpHealthPage(nPort + 1);

			// start deadLockListener Thread
			if (bEnableListener) {
				startLockListener(ldeadLockRetry);
			}

			// One direct buffer serves all client channels. This works because each read is
			// decoded and cleared before the next key is handled.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(capacity);
			msg = "Socket Buffer =" + capacity;
			traceVerbose(msg);
			traceInfo(msg);

			/*
			 * Selector is a multiplexer of SelectableChannel object. Create a selector by calling Selector.open() method. A selectable channel's register method is used to register the selectable channel with a selector. This method requires two input parameters — a selector object and an interest set. The interest set, in our server scenario, is OP_ACCEPT, which means we will get notified when a client program is trying to connect our server
			 */
			Selector selector = Selector.open();

			// Create new ServerSocketChannel
			serverSocketChannel = ServerSocketChannel.open();

			// Create InetSocketAddress with port and bind it
			serverSocketChannel.socket().bind(new InetSocketAddress(nPort));

			// A channel must be non-blocking before it can be registered with a selector.
			serverSocketChannel.configureBlocking(false);

			// Register selector for ServerSocketChannel
			SelectionKey serverSocketChannelSelectionKey = serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

			// This loop never ends normally. Errors from one round are logged and the next select
			// starts.
			while (true) {
				try {

					selector.select();

					// all keys are now in selected state. Get their iterator
					Iterator<SelectionKey> selectedKeyIterator = selector.selectedKeys().iterator();

					while (selectedKeyIterator.hasNext()) {
						SelectionKey selectionKey = selectedKeyIterator.next();

						// REMOVE key from selected key list so that we dont treat it multiple times in next loop
						selectedKeyIterator.remove();

						// Is this an Accept-Selection?
						if (selectionKey == serverSocketChannelSelectionKey) {
							if (selectionKey.isAcceptable()) {

								SocketChannel socketChannel = serverSocketChannel.accept();
								socketChannel.configureBlocking(false);
								socketChannel.socket().setTcpNoDelay(_onTcpNoDelay);
								socketChannel.socket().setReuseAddress(_onReuseAddress);
								socketChannel.socket().setKeepAlive(_onKeepAlive);
								socketChannel.socket().setSoTimeout(_soTimeout);
								socketChannel.socket().setSoLinger(_onSoLinger, _soLingerTimeout);

								// The interest set for the new SocketChannel is determined using 'SelectionKey.OP_READ'
								socketChannel.register(selector, SelectionKey.OP_READ);

								msg = "New Client: TcpNoDelay=" + socketChannel.socket().getTcpNoDelay() + " ReuseAddress=" + socketChannel.socket().getReuseAddress() + " KeepAlive=" + socketChannel.socket().getKeepAlive() + " soTimeout=" + socketChannel.socket().getSoTimeout() + " soLinger=" + socketChannel.socket().getSoLinger() + " soLingerTimeout=" + socketChannel.socket().getSoTimeout();

								traceVerbose(msg);
							}

						}

						else {
							SocketChannel socketChannel = (SocketChannel) selectionKey.channel();

							if (!selectionKey.isReadable()) {
								continue;
							}

							// nBytes stays -1 when the read throws, so a failed read is handled
							// like end of stream and the session is cleaned up.
							int nBytes = -1;
							try {
								// If a read fills the buffer, it is enlarged by 2048 bytes per
								// pass until a read leaves room. capacity is a shared field, so
								// the larger size also applies to buffers allocated later.
								// Example: 1024 full, then 3072.
								nBytes = socketChannel.read(byteBuffer);
								if (byteBuffer.remaining() == 0) {
									traceInfo("Over ran buffer resizing.");
									do {
										byteBuffer.compact();
										byte[] byteBufferTransit = new byte[byteBuffer.limit()];
										byteBuffer.get(byteBufferTransit);
										capacity = capacity + 2048;
										byteBuffer = ByteBuffer.allocateDirect(capacity);
										byteBuffer.put(byteBufferTransit);

										nBytes = socketChannel.read(byteBuffer);
									} while (byteBuffer.remaining() == 0);
								}
							}

							catch (IOException e) {
								// conexionlost;
							}

							if (nBytes == -1) {
								close(selectionKey);
								socketChannel.close();

								// A client ferme sa session de maniere inopinee. Nettoyer le tout.

								try {
									// The attachment remains readable after the key is cancelled,
									// so the session can still be identified for cleanup.
									tClientContext clientContext = (tClientContext) selectionKey.attachment();
									if (clientContext != null) {

										traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") ->  Client disconnected. Release all locks of the session");

										// All locks of the vanished session are released and
										// handed to waiters, then the session is dropped from the
										// waiting list.
										synchronized (tLockServer.class) {
											// Sauver les locks de la session, si existe
											releaseLock(null, null, clientContext);

											// La session n'est plus a l'ecoute
											vLockedSessions.remove(clientContext);
										}
										// Decremented only for connections that had a context
										// attached, matching the increment in processContext.
										numConnections--;
									}

								} catch (Exception e) {
									traceVerbose("Client disconnected.");
								}
							} else {
								// prepare the byte-buffer for reading
								byteBuffer.flip();

								// copy byte-buffer into our character buffer
								String sRequest = decoder.decode(byteBuffer).toString();

								// Re-init byteBuffer to mark it as 'ready-to-write'
								byteBuffer.clear();

								// trace temps
								long time = System.nanoTime();

								traceDebug("-> Recieved : " + sRequest);

								// Start with the request
								synchronized (tLockServer.class) {
									// Every request runs under the same class monitor that the
									// health page and the expiry thread take, so lock maps and
									// waiters are never changed by two threads at once.
									processMainRequest(sRequest, socketChannel, selectionKey);
								}

								// timer sur la boucle
								if (JMX) {
									STATISTICS.incLoopTimeAverage(System.nanoTime() - time);
								}
							}
						}
					}
				} catch (Exception e) {
					traceError("Error Lock Manager Server : ", e);
				}
			}
		} catch (Exception e) {
			// Only errors outside the select loop get here, such as a failed bind. The whole
			// process then stops.
			traceError("Fata Error LockManager. The process is killed! : ", e);
			System.exit(0);
		} finally {
			if (serverSocketChannel != null) {
				try {
					serverSocketChannel.close();
				} catch (IOException ioe) {
				}
			}
		}

	}

	/**
	 * The method close the selectionKey and channel.
	 * 
	 * @param selectionKey
	 * @throws IOException
	 */
	private void close(SelectionKey selectionKey) throws IOException {
		selectionKey.cancel();
		selectionKey.channel().close();
	}

	/**
	 * §§ Start Here : Process du Socket.
	 * 
	 * @param request
	 *            is a string containing the request. Request is composed of one main command and parameters dependning on command.
	 * @param socketChannel
	 *            is the socket channel in which request is received.
	 * @param selectionKey
	 *            is a token representing the registration of NIO channel with a selector. This token keeps references to the channel, as well as the selector.
	 */

	protected void processMainRequest(String request, SocketChannel socketChannel, SelectionKey selectionKey) {

		try {
			String origine = request;
			// Multi Command
			String[] tRequest = request.split("\n");

			// One read may carry several commands separated by newlines. Each line is routed by
			// its second character: ':' command, ')' request, '(' order, '&' context. Lines with
			// any other second character, or shorter than two characters, are ignored.
			for (String request2 : tRequest) {

				int n;
				String subRequest = request2.trim();
				if ((n = subRequest.length()) > 0) {
					if (subRequest.charAt(n - 1) == '\r') {
						subRequest = subRequest.substring(0, n - 1);
					}
				}

				if (subRequest.length() == 0) {
					traceDebug("0 length command on " + subRequest + " Origine Command: " + origine);
					continue;
				}

				// Command ?
				if (n > 1 && subRequest.charAt(1) == ':') {
					// Process Command
					processCommand(subRequest, socketChannel, selectionKey);

					// Main Process
				} else if (n > 1 && subRequest.charAt(1) == ')') {
					processRequest(subRequest, socketChannel, selectionKey);

					// Process Order
				} else if (n > 1 && subRequest.charAt(1) == '(') {
					processOrder(subRequest, socketChannel, selectionKey);

					// Context
				} else if (n > 1 && subRequest.charAt(1) == '&') {
					processContext(subRequest, selectionKey);
				}

			}
		} catch (Exception e) {
			traceError("Error processing on the command : ", e);
		}

	}

	// ou affectation du ID ? (creation)
	protected void processContext(String request, SelectionKey selectionKey) {

		try {

			traceDebug("Context : Request=" + request);

			// The first character must be a digit. Only "1&<sessionId>" creates and attaches a
			// context; for example "1&42" gives session 42.
			int n = Integer.parseInt("" + request.charAt(0));

			tClientContext clientContext = (tClientContext) selectionKey.attachment();
			if (clientContext == null) {
				clientContext = new tClientContext((SocketChannel) selectionKey.channel());
				// For any other digit the reply is still bTRUE, but no context is attached and the
				// connection count is unchanged.
				if (n == 1) {
					request = request.substring(2);
					clientContext.setSessionID(Integer.parseInt("" + request));

					traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Creation of the ClientContext");

					// Attache le context a la connection
					selectionKey.attach(clientContext);

					// Un client de plus
					numConnections++;
				}

				// tout va bien!
				send(bTRUE, selectionKey);
			} else {
				// Context existe deja??
				send(bFALSE, selectionKey);
			}

		} catch (Exception e) {
			traceError("Error processing the Context : " + request + " : ", e);
		}
	}

	protected void processRequest(String request, SocketChannel socketChannel, SelectionKey selectionKey) {

		try {

			// 'L' writes the whole lock list and closes the connection. Each entry reads
			// table|recid|session|age in seconds|"B" if blocking, and entries are separated by
			// "&&".
			switch (request.charAt(0)) {
			case 'L':
				// All current LOCK
				traceVerbose("Request Show Locks");

				StringBuffer buf = new StringBuffer();
				if (_lockReference == null) {
					buf.append("No Current Lock\n");
				} else {
					for (String szElement : _lockReference.keySet()) {

						Map<String, tLockItem> vLock = _lockReference.get(szElement);
						if (vLock == null) {
							continue;
						}

						// Cree une liste des Recid
						String[] vLocks = vLock.keySet().toArray(new String[0]);

						if (vLocks == null) {
							continue;
						}

						// Parcours des recid
						for (String recid : vLocks) {
							tLockItem lockItem = vLock.get(recid);

							buf.append(szElement).append("|\t").append(recid).append("|\t").append(lockItem.getSessionID()).append("|\t").append((System.currentTimeMillis() - lockItem.getCreationTime()) / 1000).append("|\t").append(lockItem.isBlocking() ? "B" : " ").append("&&");
						}
					}
				}

				// tout va bien!
				if (buf.length() == 0) {
					buf.append("No Current Lock\n");
				}

				socketChannel.write(encoder.encode(CharBuffer.wrap(buf.toString())));
				encoder.reset();
				socketChannel.close();
				break;

			case 'S':
				traceDebug("Request Status");
				// 'S' replies with localStatus as one byte.
				send(new byte[] { (byte) localStatus }, selectionKey);
				break;
			default:
				traceWarning("Process Invalid Request: " + request);
				break;
			}
		} catch (Exception e) {
			traceError("Error processing the Request : " + request + " : ", e);
		}
	}

	/**
	 * The method process the corresponding order requested by client.
	 * 
	 * @param order
	 *            containing the order.
	 * @param socketChannel
	 *            is the socket channel in which request is received.
	 * @param selectionKey
	 *            is a token representing the registration of NIO channel with a selector. This token keeps references to the channel, as well as the selector.
	 * @return boolean result but its unused.
	 */
	protected boolean processOrder(String order, SocketChannel socketChannel, SelectionKey selectionKey) {

		String ORDER = order;

		try {
			// Admin release order, one per connection; the connection is always closed after the
			// reply. Forms: "R(TABLE*REC)", where "-all-" may stand for the table, the record or
			// both, and "R(<sessionId>)" for all locks of one session.
			switch (order.charAt(0)) {
			case 'R':
				try {
					// Release id in the orders, all locks!
					traceInfo("Order Release Locks");

					// Status 0 is kept during the order. The sleeps run on the selector thread, so
					// every client waits at least 600 ms.
					localStatus = 0;
					traceInfo("STATUS : STATUS_WAIT");
					try {
						Thread.sleep(500); // my 500ms delay
					} catch (InterruptedException ie) {
						traceError("Error in tLockManager : ", ie);
					}

					order = order.substring(2);
					boolean bError = false;

					traceVerbose("Order Releasing Request :" + order);

					// *TableName*Rec

					String szTable = order;
					int nIndex = 0;
					String szRecId = null;
					if ((nIndex = order.indexOf('*')) >= 0) {
						szTable = order.substring(0, nIndex);
						szRecId = order.substring(nIndex + 1);
					}

					// Trailing empty parts are dropped by split. Example: "T*" gives one part,
					// parseInt("T") throws, and "Wrong parameter passed" is sent.
					String tOrder[] = order.split("\\*");
					int nLock = 0;

					// Table and record given: release by name
					if (tOrder.length > 1 && !bError) {
						if (_lockReference != null) {
							synchronized (_lockReference) {
								if (szTable.equals("-all-")) {
									Set<String> kTable = _lockReference.keySet();
									if (kTable != null) {
										// Tous les tables
										for (String table : kTable.toArray(new String[0])) {
											Map<String, tLockItem> vLock = _lockReference.get(table);
											if (vLock == null) {
												continue;
											}

											if (szRecId.equals("-all-")) {
												String[] vLocks = vLock.keySet().toArray(new String[0]);

												if (vLocks == null) {
													continue;
												}

												// Toutes les locks
												for (String recid : vLocks) {
													tLockItem lockItem = vLock.get(recid);
													if (lockItem == null) {
														continue;
													}

													// Each lock is released under its own owner's
													// context, so the ownership check passes and waiters
													// receive the lock.
													releaseLock(table, recid, lockItem.getClientContext());
													nLock++;
												}
											} else {
												// Une seul ligne dans la table
												tLockItem lockItem = vLock.get(szRecId);
												if (lockItem != null) {
													// Closing the same items...
													releaseLock(table, szRecId, lockItem.getClientContext());

													nLock++;
												}
											}
										}
									}
								} else {
									// Une seul table avec le nom du parametre
									Map<String, tLockItem> vLock = _lockReference.get(szTable);
									if (vLock != null) {
										if (szRecId.equals("-all-")) {
											// Deconnexion des locks d'une table
											String[] vLocks = vLock.keySet().toArray(new String[0]);
											if (vLocks != null) {
												// Toutes les locks
												for (String recid : vLocks) {
													tLockItem lockItem = vLock.get(recid);
													if (lockItem == null) {
														continue;
													}

													// Closing the same items...
													releaseLock(szTable, recid, lockItem.getClientContext());
													nLock++;
												}
											}
										} else {
											// Une seul ligne dans la table
											tLockItem lockItem = vLock.get(szRecId);
											if (lockItem != null) {
												// Closing the same items...
												releaseLock(szTable, szRecId, lockItem.getClientContext());
												nLock++;
											} else {
												traceDebug("No lock item for : " + szTable + ' ' + szRecId);
											}
										}
									} else {
										traceDebug("No table found for : " + szTable);
									}
								}
							}
						}

						if (ORDER.charAt(0) == 'R') {
							traceVerbose(nLock + " lock(s) released");

							socketChannel.write(encoder.encode(CharBuffer.wrap(nLock + " lock(s) released")));
							encoder.reset();
							socketChannel.close();
						}
					} else if (tOrder.length == 1 && !bError) {
						int nId = Integer.parseInt(tOrder[0]);
						if (_lockReference != null) {
							synchronized (_lockReference) {
								Set<String> kTable = _lockReference.keySet();
								if (kTable != null) {
									// Tous les tables
									for (String table : kTable.toArray(new String[0])) {
										Map<String, tLockItem> vLock = _lockReference.get(table);
										if (vLock == null) {
											continue;
										}

										String[] vLocks = vLock.keySet().toArray(new String[0]);

										if (vLocks == null) {
											continue;
										}

										// Toutes les locks
										for (String recid : vLocks) {
											tLockItem lockItem = vLock.get(recid);
											if (lockItem == null) {
												continue;
											}

											// Matches on session id, not UID, so all connections
											// sharing that session id lose their locks.
											if (lockItem.getSessionID() == nId) {
												// Closing the same items...
												releaseLock(table, recid, lockItem.getClientContext());
												nLock++;
											}

										}

									}
								}
							}
						}
						traceVerbose(nLock + " lock(s) released");

						socketChannel.write(encoder.encode(CharBuffer.wrap(nLock + " lock(s) released")));
						encoder.reset();
						socketChannel.close();
					} else {
						traceVerbose("Wrong parameter passed : " + order);

						socketChannel.write(encoder.encode(CharBuffer.wrap("Wrong parameter passed : " + order)));
						encoder.reset();
						socketChannel.close();
					}
				} catch (Exception e) {
					traceError("Wrong parameter passed : " + order + " : ", e);

					socketChannel.write(encoder.encode(CharBuffer.wrap("Wrong parameter passed : " + order)));
					encoder.reset();
					socketChannel.close();
				}
				try {
					Thread.sleep(100); // my 100ms delay
				} catch (InterruptedException ie) {
					traceError("Error in tLockManager : ", ie);
				}
				// Reached after both success and failure, so the status always returns to 1.
				localStatus = 1; // well done so we can re-allow the use off SS.
				traceInfo("STATUS : STATUS_WORK");
				break;

			default:
				traceWarning("Process Invalid Order: " + order);
				break;
			}

			return true;
		} catch (Exception e) {
			traceError("Error processing the Order : " + order + " : ", e);
		}

		return false;
	}

	private void processCommand(String request, SocketChannel socketChannel, SelectionKey selectionKey) {

		traceDebug("Command : Request=" + request);

		try {
			// Attente si locking
			if (localStatus != 1) {
				traceInfo("We are in waiting status!");
				while (localStatus == 1) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException ie) {
						traceError("Error in tLockManager : ", ie);
					}
				}
			}

			int result = -1;

			tClientContext clientContext = (tClientContext) selectionKey.attachment();

			// valeur sans le command
			String subRequest = request.substring(2);

			// Valeur separe
			int nIndex = subRequest.indexOf('*');

			// The payload is split at the first '*' only. Example: "N:CUSTOMER*1001*A" gives table
			// "CUSTOMER" and record "1001*A". With no '*', Rec stays null.
			String TableName = null;
			String Rec = null;

			if (nIndex >= 0) {
				TableName = subRequest.substring(0, nIndex);
				Rec = subRequest.substring(nIndex + 1);
			} else {
				TableName = subRequest;
			}

			// The first character picks the operation: '?' test, 'N' lock without wait, 'B' lock
			// with wait, 'R' release. Apart from the release, these paths use the attached
			// context, so a "1&" context line is expected earlier on the connection.
			switch (request.charAt(0)) {
			case '?': // Verifie si Lock est pris
				traceDebug("Process Command IsLocked? : " + subRequest);
				if (null == TableName || TableName.length() == 0 || null == Rec || Rec.length() == 0) {
					traceError("ERROR null for TableName or RecID : ISLOCK : " + clientContext.getUID() + '>' + TableName + '*' + Rec); // FIXME recuperer l'erreur exact???
					send(bFALSE, selectionKey);
					break;
				}

				// Verifico status
				send(isLocked(TableName, Rec, clientContext), selectionKey);
				break;

			case 'N':
				// Command: Lock
				// no Wait
				traceDebug("Process Command Lock No Wait: " + subRequest);
				if (null == TableName || TableName.length() == 0 || null == Rec || Rec.length() == 0) {
					traceError("ERROR null for TableName or RecID : LOCK : " + clientContext.getUID() + '>' + TableName + '*' + Rec); // FIXME recuperer l'erreur exact???
					send(bFALSE, selectionKey);
					break;
				}

				if (getLock(TableName, Rec, clientContext, false) == 0) {
					send(bTRUE, selectionKey);
				} else {
					send(bFALSE, selectionKey);
				}
				break;

			case 'B':
				// Command: Lock

				traceDebug("Process Command Lock Wait : " + subRequest);
				if (null == TableName || TableName.length() == 0 || null == Rec || Rec.length() == 0) {
					traceError("ERROR null for TableName or RecID : LOCK : " + clientContext.getUID() + '>' + TableName + '*' + Rec); // FIXME recuperer l'erreur exact???
					send(bFALSE, selectionKey);
					break;
				}

				// On conflict nothing is written back to the client on this path. The context is
				// marked with the key it waits for ("TABLE*REC") and the UID it waits on.
				int nLock = getLock(TableName, Rec, clientContext, true);
				if (nLock == 0) {
					send(bTRUE, selectionKey);
				} else {
					traceDebug("Process Command Blocking lock : '" + subRequest + "'");

					// on indique que le context est bloque
					clientContext.setLockedKey(subRequest);
					// lockedBy must be set before detectDeadLock, because the chain walk reads
					// lockedBy of waiting contexts.
					clientContext.setLockedBy(nLock);

					// Checker un deadLock
					if (detectDeadLock(clientContext.getUID(), nLock)) {
						traceDebug("DeadLock Detected ! : " + subRequest);
						send(bDEADLOCKED, selectionKey);
					} else {
						// set the start Time and put to wait list
						clientContext.setBlockStartTime(System.currentTimeMillis());

						// on bloque. Quand on debloque, le buffer qui
						// receoit sera mis a jour par le releaselock
						addLockedListener(clientContext);
					}
				}
				break;

			// No reply is written for a release. A null Rec releases all of this client's records
			// in the table.
			case 'R':
				// Remove the lock
				traceDebug("Process Command Releasing : " + subRequest);
				releaseLock(TableName, Rec, clientContext);
				break;

			default:
				traceWarning("Process Invalid Command: " + subRequest);
				break;
			}

		} catch (Exception e) {
			traceError("Error processing the Command : " + request + " : ", e);
		}

		return;

	}

	/**
	 * Follows the chain of "waits for" links starting from the owner nLock. It reports a deadlock
	 * when the chain leads back to nUID. Example: UID 2 waits on UID 1; UID 1 now asks for a
	 * record held by 2, so nLock=2, 2 is lockedBy 1, 1 equals nUID, and the result is true.
	 */
	private boolean detectDeadLock(int nUID, int nLock) {
		if (nLock == nUID) {
			return true;
		}

		// Only the first waiting context whose UID is nLock is followed, since a context waits on
		// one key at a time.
		for (tClientContext itemClientContext : vLockedSessions) {
			if (itemClientContext.getUID() == nLock) {
				return detectDeadLock(nUID, itemClientContext.getLockedBy());
			}
		}

		return false;
	}

	/**
	 * Replies bFALSE when the record is not locked, bTRUE when this UID holds it, and bTWO when
	 * another session holds it.
	 */
	protected byte[] isLocked(String szTable, String Rec, tClientContext clientContext) {
		long time = System.nanoTime();

		// Verifi si le ID est deja en lock
		Map<String, tLockItem> vLock = _lockReference.get(szTable);
		if (vLock == null) {
			// 1) Table n'existe pas
			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> islocked " + szTable + '*' + Rec + " ? -> NO (0)");

			if (JMX) {
				STATISTICS.incIsLockTimeAverage(System.nanoTime() - time);
			}

			return bFALSE;
		}

		// 2) Si la Ligne n'est pas en lock
		if (Rec != null) {
			tLockItem lockItem = vLock.get(Rec);
			if (lockItem == null) {
				traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> islocked " + szTable + '*' + Rec + " ? -> NO (0)");

				if (JMX) {
					STATISTICS.incIsLockTimeAverage(System.nanoTime() - time);
				}

				return bFALSE;
			}

			if (lockItem.getUID() == clientContext.getUID()) {
				traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> islocked " + szTable + '*' + Rec + " ? -> YES (1)");

				if (JMX) {
					STATISTICS.incIsLockTimeAverage(System.nanoTime() - time);
				}

				return bTRUE;
			} else {
				traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> islocked " + szTable + '*' + Rec + " ? -> YES (-1) Locked by " + lockItem.getSessionID() + '(' + lockItem.getUID() + ')');
			}
		}

		if (JMX) {
			STATISTICS.incIsLockTimeAverage(System.nanoTime() - time);
		}

		return bTWO;
	}

	/**
	 * Returns 0 when the lock is granted or already held by this UID. The lock is re-entrant with
	 * no count, so one release frees it. Otherwise it returns the owner's UID, which callers store
	 * as lockedBy for deadlock detection.
	 */
	protected int getLock(String szTable, String Rec, tClientContext clientContext, boolean isBlockingLock) {

		long time = System.nanoTime();

		// Verifi si le ID est deja en lock
		Map<String, tLockItem> vLock = _lockReference.get(szTable);
		if (vLock == null) {
			vLock = new HashMap<String, tLockItem>();
			_lockReference.put(szTable, vLock);

			// lastLock is updated only for new grants and is read by the health page to compute
			// LastDuration.
			lastLock = szTable + '*' + Rec;
			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Lock " + szTable + '*' + Rec);

			vLock.put(Rec, new tLockItem(clientContext, isBlockingLock));

			if (JMX) {
				STATISTICS.incGetLockTimeAverage(System.nanoTime() - time);
				STATISTICS.incLock();
			}

			return 0;
		}

		tLockItem tLock = vLock.get(Rec);
		if (tLock == null) {
			lastLock = szTable + '*' + Rec;
			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Lock " + szTable + '*' + Rec);
			vLock.put(Rec, new tLockItem(clientContext, isBlockingLock));

			if (JMX) {
				STATISTICS.incGetLockTimeAverage(System.nanoTime() - time);
				STATISTICS.incLock();
			}

			return 0;
		}

		// deja en lock, par qui?
		int UID = tLock.getUID();
		if (UID == clientContext.getUID()) {
			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Lock already aquired");

			if (JMX) {
				STATISTICS.incGetLockTimeAverage(System.nanoTime() - time);
			}

			return 0;
		}

		traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> " + szTable + '*' + Rec + " Locked by " + tLock.getSessionID() + '(' + UID + ')');

		if (JMX) {
			STATISTICS.incGetLockTimeAverage(System.nanoTime() - time);
			STATISTICS.incCollision();
		}

		return UID;
	}

	/**
	 * Cette methode remove les locks.
	 * 
	 * @param sTable
	 * @param szRecId
	 * @param clientContext
	 */
	protected void releaseLock(String sTable, String szRecId, tClientContext clientContext) {

		// An empty or null table means every lock of this session in every table. Each table is
		// released in turn with a null record, which in turn frees all of this client's records in
		// that table.
		long lPerf = System.nanoTime();

		// Verification parametre
		if (sTable == null || sTable.length() == 0) {
			// Toutes les locks du session.
			String[] sTables = _lockReference.keySet().toArray(new String[0]);
			if (sTables.length > 0) {
				for (String sTableIterator : sTables) {
					if (sTableIterator != null && sTableIterator.length() > 0) {
						// Recursif sur toutes les tables
						releaseLock(sTableIterator, null, clientContext);
					} else {
						traceError("Process Command : Empty Table");
					}
				}

			} else {
				traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Release " + sTable + '*' + szRecId + " : nothing to do");
			}
			return;
		}

		// liste des lock de la LockedTable
		Map<String, tLockItem> vLock = _lockReference.get(sTable);
		if (vLock == null) {
			if (JMX) {
				STATISTICS.incReleaseTimeAverage(System.nanoTime() - lPerf);
				STATISTICS.decLock();
			}

			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Release " + sTable + '*' + szRecId + " : no LockedTable found.");
			return;
		}

		// remove de TOUTES les locks de la table
		if (szRecId == null || szRecId.length() == 0 || szRecId.startsWith("%")) {

			// Closing the locks
			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Release whole the Table : TableName/RecordId: " + sTable + "/" + szRecId);

			// Tous les locks de la table
			for (String recid : vLock.keySet().toArray(new String[0])) {
				tLockItem lockItem = vLock.get(recid);
				if (lockItem != null) {
					doRemoveLogic(vLock, lockItem, clientContext, sTable, recid);

					if (JMX) {
						STATISTICS.incReleaseTimeAverage(System.nanoTime() - lPerf);
					}
				}

			}
		} else {
			// remove de UNE seule ligne
			tLockItem lockItem = vLock.get(szRecId);
			if (lockItem == null) {
				if (JMX) {
					STATISTICS.incReleaseTimeAverage(System.nanoTime() - lPerf);
					STATISTICS.decLock();
				}

				return;
			}

			doRemoveLogic(vLock, lockItem, clientContext, sTable, szRecId);

			if (JMX) {
				STATISTICS.incReleaseTimeAverage(System.nanoTime() - lPerf);
			}
		}

		// Efface l'table des locks si vide
		if (vLock.size() == 0) {
			// Empty table maps are dropped, so a missing table map always means no locks in that
			// table.
			_lockReference.remove(sTable);
		}

		if (JMX) {
			STATISTICS.incReleaseTimeAverage(System.nanoTime() - lPerf);
		}
	}

	private void doRemoveLogic(Map<String, tLockItem> vLock, tLockItem lockItem, tClientContext clientContext, String sTable, String szRecId) {
		int UID = lockItem.getUID();
		// Only the owning UID may release. A request from another client leaves the entry
		// untouched and is silently ignored.
		if (UID == clientContext.getUID()) {

			// Closing the same items...
			traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Release " + sTable + '*' + szRecId);
			vLock.remove(szRecId);

			if (JMX) {
				STATISTICS.decLock();
			}

			// Y a t-il des lock en attente
			String sLock = new StringBuffer(sTable).append('*').append(szRecId).toString();
			// The first waiter in vLockedSessions whose locked key is exactly "TABLE*REC" gets the
			// lock. The key must be built the same way as the subRequest stored in processCommand.
			for (tClientContext itemContext : vLockedSessions) {
				if (itemContext.getLockedKey().equals(sLock)) {
					// On doit creer la place pour la session en attente.

					traceVerbose(clientContext.getSessionID() + "(" + clientContext.getUID() + ") -> Change owner " + sTable + '*' + szRecId + " to " + itemContext.getSessionID() + '(' + itemContext.getUID() + ')');

					// The waiter becomes owner as a non-blocking item. Its earlier blocking
					// request is satisfied by this handover and the bTRUE written below.
					vLock.put(szRecId, new tLockItem(itemContext, false));
					setWaitersLockedBy(sLock, itemContext);

					if (JMX) {
						STATISTICS.incLock(); // on recupere le lock de la session d'en avant
					}

					// On enleve la session de la liste de waiting
					vLockedSessions.remove(itemContext);

					// code de deblocage.
					try {
						if (itemContext.getConnection() != null) {
							itemContext.getConnection().write(ByteBuffer.wrap(bTRUE));
						}
					} catch (IOException ioe) {
						// If the new owner cannot be told, all of its locks are released,
						// including the one just handed over. That handover then passes to the
						// next waiter.
						releaseLock(null, null, itemContext); // Special release Lock?
						traceError("Error in tLockManager : ", ioe);
					}

					// The loop stops right after removing the waiter, so the iteration never
					// advances over the modified list. Only one waiter is granted per release.
					break;
				}
			}
		}

	}

	/**
	 * The Http Health interface for T24 client
	 */

	public void startHttpHealthPage(final int port) {
		// The health page runs on its own thread and its own selector. start() passes nPort + 1,
		// for example 9001 for 9000.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doIt(port);
			}
		}).start();
	}

	private void doIt(int port) {

		traceInfo("tLockManager PROC HTTP Health Page on port : " + port);
		// When setup fails (for example the port is in use), it retries after one second.
		while (true) {
			ServerSocketChannel serverSocketChannel = null;
			Selector selector = null;
			try {
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(capacity);
				selector = Selector.open();
				StringBuffer buf = new StringBuffer();
				serverSocketChannel = ServerSocketChannel.open();

				// Create InetSocketAddress with port and bind it
				serverSocketChannel.socket().bind(new InetSocketAddress(port));

				serverSocketChannel.configureBlocking(false);

				// Register selector for ServerSocketChannel
				SelectionKey serverSocketChannelSelectionKey = serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

				while (true) {
					buf.append("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n");
					SocketChannel socketChannel = null;
					try {
						selector.select();
						// all keys are now in selected state. Get their iterator
						Iterator<SelectionKey> selectedKeyIterator = selector.selectedKeys().iterator();
						while (selectedKeyIterator.hasNext()) {
							SelectionKey selectionKey = selectedKeyIterator.next();
							// REMOVE key from selected key list so that we dont treat it multiple times in next loop
							selectedKeyIterator.remove();
							// Is this an Accept-Selection?
							if (selectionKey == serverSocketChannelSelectionKey) {
								if (selectionKey.isAcceptable()) {
									SocketChannel acceptedChannel = serverSocketChannel.accept();
									acceptedChannel.configureBlocking(false);
									acceptedChannel.socket().setTcpNoDelay(true);
									// The interest set for the new SocketChannel is determined using 'SelectionKey.OP_READ'
									acceptedChannel.register(selector, SelectionKey.OP_READ);
								}
							} else {
								socketChannel = (SocketChannel) selectionKey.channel();
								if (selectionKey.isReadable()) {
									int nBytes = -1;
									try {
										nBytes = socketChannel.read(byteBuffer);
										if (byteBuffer.remaining() == 0) {
											traceInfo("Over ran buffer resizing.");
											do {
												byteBuffer.compact();
												byte[] byteBufferTransit = new byte[byteBuffer.limit()];
												byteBuffer.get(byteBufferTransit);
												// Grows the shared capacity by 1024 per pass, as the
												// main loop does by 2048.
												capacity = capacity + 1024;
												byteBuffer = ByteBuffer.allocateDirect(capacity);
												byteBuffer.put(byteBufferTransit);
												nBytes = socketChannel.read(byteBuffer);
											} while (byteBuffer.remaining() == 0);
										}
									}

									catch (IOException e) {
									}

									if (nBytes == -1) {
										close(selectionKey);
										socketChannel.close();
										continue;
									}

									byteBuffer.flip();
									// A fresh decoder is made from the shared one's charset,
									// because charset decoders keep state and must not be used by
									// two threads.
									String sRequest = (decoder.charset().newDecoder().decode(byteBuffer).toString());
									byteBuffer.clear();

									Date date = new Date();
									Boolean showlocks = false;
									traceDebug("-> Recieved : " + sRequest);
									// Any request text containing "ShowLocks", such as a path,
									// adds the lock table to the reply.
									if (sRequest.contains("ShowLocks")) {
										showlocks = true;
									}
									buf.append(date);
									String status = "ERROR";
									if (socketChannel != null) {
										if (socketChannel.isConnected()) {
											synchronized (tLockServer.class) {
												buf.append(fillResponseDetails(socketChannel, status, showlocks));
											}
										}
									}

									if (socketChannel != null) {
										socketChannel.write(ByteBuffer.wrap(buf.toString().getBytes("UTF-8")));
									}

									socketChannel.close();
								}
							}
						}
					}

					catch (Exception e) {
						traceError("Error Lock Manager HealthCheck : ", e);
						buf.append("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n");
						buf.append(" tLockManager HTTP Health :ERROR:NA:0:NA");
						if (socketChannel != null) {
							socketChannel.write(ByteBuffer.wrap(buf.toString().getBytes("UTF-8")));
							socketChannel.close();
						}
					}

					finally {
						// The response text is emptied after each select round, so replies do not
						// accumulate.
						buf.setLength(0);
					}
				}
			}

			catch (Exception e) {
				traceError("Error Lock Manager HealthCheck : ", e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			} finally {
				if (serverSocketChannel != null) {
					try {
						serverSocketChannel.close();
					} catch (IOException ioe) {
					}
				}
				if (selector != null) {
					try {
						selector.close();
					} catch (IOException ioe) {
					}
				}
			}
		}
	}

	/**
	 * Builds one status line: client address, session count, last lock and its age. With
	 * showlocks, a tab-separated lock table follows.
	 */
	private StringBuffer fillResponseDetails(SocketChannel socketChannel, String status, boolean showlocks) {

		StringBuffer sb = new StringBuffer();
		String szStat = "OK";
		Long lastlocktime = 0L;
		StringBuffer vLockMsg = new StringBuffer();
		if (_lockReference == null) {
			vLockMsg.append("No Current Lock\n");
		} else {
			Vector<String> vLocksrk = new Vector<String>(_lockReference.keySet());

			if (vLocksrk.size() < 1) {
				vLockMsg.append("No Current Lock\n");
			} else {
				for (String szElement : vLocksrk) {
					Map<String, tLockItem> vLock = _lockReference.get(szElement);
					if (vLock == null) {
						continue;
					}

					// Cree une liste des Recid
					String[] vLocks = vLock.keySet().toArray(new String[0]);

					if (vLocks == null) {
						continue;
					}

					// Parcours des recid
					for (String recid : vLocks) {
						tLockItem lockItem = vLock.get(recid);
						// LastDuration is the age in seconds of the lock named by lastLock if it
						// is still held, otherwise 0.
						if (lastLock.equals(szElement + '*' + recid)) {
							lastlocktime = (System.currentTimeMillis() - lockItem.getCreationTime()) / 1000;
						}

						vLockMsg.append(szElement).append("\t").append(recid).append("\t").append(lockItem.getSessionID()).append("\t").append((System.currentTimeMillis() - lockItem.getCreationTime()) / 1000).append("\t\t").append(lockItem.isBlocking() ? "Blocking" : " ").append("\r\n");
					}
				}
			}
		}

		// The first character of the address string is dropped, which is the '/' when no host name
		// is resolved.
		sb.append("\r\nStatus = " + szStat + "\t Client = " + socketChannel.socket().getRemoteSocketAddress().toString().substring(1) + "\tT24 Session(s) = " + numConnections + "\t LastLock = " + lastLock + "\t LastDuration = " + lastlocktime + " [secs]");
		if (showlocks) {
			sb.append("\r\n_________________________________________________________________________________________________________________________________");
			sb.append("\n");
			sb.append("\r\nTableName\tRecid\tSessionID\tDuration\tBlocking");
			sb.append("\n");

			sb.append("\r\n" + vLockMsg.toString() + "\n");
		}
		return sb;

	}

	/**
	 * The method Start new thread to check the possible deadLocked Records.
	 * 
	 * @param deadLockRetry
	 */

	public void startLockListener(final long deadLockRetry) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkForExpiredLocks(deadLockRetry);
			}
		}).start();
	}

	/**
	 * deadLockRetry is in milliseconds; the log shows seconds, for example 30000 gives 30. The
	 * check runs about once a second under the class monitor, and errors are ignored.
	 */
	private void checkForExpiredLocks(long deadLockRetry) {
		traceInfo("tLockManager PROC deadLockCheck() started with maxDeadLock time in seconds : " + (deadLockRetry / 1000));
		while (true) {
			try {
				synchronized (tLockServer.class) {
					performCheck(deadLockRetry);
				}

				Thread.sleep((1000));
			}

			catch (Exception e) {
			}
		}
	}

	/*
	 * Perform an iterative ceck of the client contexts that are currently in the vLockedSessions list
	 * and possibily deadlocked
	 * 
	 * @param deadLockRetry
	 */
	private void performCheck(long deadLockRetry) throws Exception {
		long currSysTime = System.currentTimeMillis();

		// Waiters blocked for at least deadLockRetry ms are taken off the waiting list and sent
		// bDEADLOCKED. Locks they already hold stay theirs, unless the write fails.
		for (tClientContext itemClientContext : vLockedSessions) {
			// TODO Check for negative numbers
			if ((currSysTime - (itemClientContext.getBlockStartTime())) >= deadLockRetry) {
				// move to the next Client that is locked, we're going to process this one!
				vLockedSessions.remove(itemClientContext);

				if (itemClientContext.getConnection() != null) {
					try {
						itemClientContext.getConnection().write(ByteBuffer.wrap(bDEADLOCKED));
					} catch (IOException ioe) {
						releaseLock(null, null, itemClientContext); // Special release Lock?
						traceError("Error in tLockManager : ", ioe);
					}
				}
			}
		}
	}
}
