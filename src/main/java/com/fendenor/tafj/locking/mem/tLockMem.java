/*
 * In-memory lock table kept in one shared INSTANCE. Keys of the form "table*subkey" are split at
 * the first '*' and stored as table name → (sub key → owning tLockItem). getLock either grants a
 * free key or returns the UID of its holder; a blocking caller that lost is put into
 * vLockedSessions with its wanted key and holder, and detectDeadLock follows those
 * waiter-to-holder links. releaseLock removes a client's keys, hands each freed key to the first
 * waiter for it and wakes that waiter with unblock. MUTEX guards adding and removing table maps,
 * each table map is guarded by its own monitor, and timings and counts go to STATISTICS.
 */
package com.fendenor.tafj.locking.mem;

import com.fendenor.tafj.locking.statistics.tLockStatistics;
import com.fendenor.tafj.locking.tClientContext;
import com.fendenor.tafj.locking.tLockItem;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class tLockMem {

	/**
	 * Outer key is the text before '*' (or the whole key), inner key the text after it; a key
	 * without '*' is stored under a null sub key, which HashMap accepts.
	 */
	protected  final  HashMap<String, Map<String, tLockItem>> _lockReference = new HashMap<String, Map<String, tLockItem>>();
	/**
	 * Clients waiting in block() for a key held by someone else; each entry's getLockedKey is the
	 * full "table*subkey" it waits for, and getLockedBy is the UID of the current holder.
	 */
	protected final Vector<tClientContext> vLockedSessions = new Vector<tClientContext>();

	private final int bTRUE = 1;
	private final int bFALSE = 0;
	/**
	 * Returned by isLocked when another client holds the key, or when only a table name is asked
	 * and that table has entries; tLockClientMem turns it into -1.
	 */
	private final int bTWO = 2;
	private final int bDEADLOCKED = 3;

	public long lLastHitTime = 0;

	/**
	 * Guards structural changes to _lockReference (creating and dropping table maps, and the key
	 * snapshot in releaseLock); plain lookups in _lockReference run without it.
	 */
	protected volatile Object MUTEX = new Object();

	/**
	 * Walks the chain from the holder: if the holder is itself listed as waiting, recurse on the
	 * UID it waits for, and reaching the requester means a cycle. Example: A wants a key held by
	 * B, while B waits for a key held by A, so detectDeadLock(A, B) finds B with lockedBy A and
	 * calls detectDeadLock(A, A), which returns true. It returns false as soon as a holder is not
	 * waiting.
	 */
	public boolean detectDeadLock(int requesterUid, int lockByUid)  {
		if (lockByUid == requesterUid)
			return true;
		synchronized (vLockedSessions) {
			Iterator it = vLockedSessions.iterator();
			while (it.hasNext()) {
				tClientContext nextClient = (tClientContext)it.next();
				if (nextClient.getUID() == lockByUid) {
					return detectDeadLock(requesterUid, nextClient.getLockedBy()); 
				}
			}
		}
		return false;
	}


	/**
	 * VERBOSE traces grants, removals, hand-overs and isLocked results; DEBUGLOCK alone traces
	 * only the isLocked misses and foreign holders.
	 */
	public static boolean VERBOSE = false;
	public static boolean DEBUG = false;
	public static boolean DEBUGLOCK = false;
	public static boolean ALLOWREMOTECOMMAND = false;

	Charset charset = Charset.forName("ISO-8859-1");
	CharsetEncoder encoder = charset.newEncoder();
	CharsetDecoder decoder = charset.newDecoder();

	/**
	 * One table per JVM shared by every tLockClientMem, with statistics tagged "MEM".
	 */
	public static final tLockMem INSTANCE = new tLockMem();
	public static final tLockStatistics STATISTICS = new tLockStatistics("MEM");

	/**
	 * Returns bTRUE (1) if this client holds the key, and bFALSE (0) if the table is unknown or
	 * the sub key is absent; otherwise it returns bTWO. With no '*' the sub key stays null, so any
	 * existing table entry gives bTWO.
	 */
	protected int isLocked(String lockKey, tClientContext clientContext) {
		long line = System.nanoTime();
		// Split at the first '*': "CUST*123" gives "CUST" and "123", and "CUST*12*3" gives "CUST"
		// and "12*3".
		int index = lockKey.indexOf('*');
		Map<String, tLockItem> rowObject = null;
		String lockedObj = null;
		String lockedKey  = null;
		if (index >=0) {
			lockedObj = lockKey.substring(0, index);
			lockedKey =  lockKey.substring(index + 1);
		} else {
			lockedObj = lockKey;
		}
		rowObject = _lockReference.get(lockedObj);
        if (rowObject == null) {
			if ( (VERBOSE) || DEBUGLOCK)  {
				trace(clientContext.getUID() + " -> islocked " + lockedObj + "*" + lockedKey +" ? -> " + bFALSE);
			}
			STATISTICS.incIsLockTimeAverage(System.nanoTime() - line);
        	return bFALSE;
        }
		if (lockedKey != null) {
			tLockItem lockItem = rowObject.get(lockedKey);
			if (lockItem == null) {
				if ( (VERBOSE) || DEBUGLOCK) {
					trace(clientContext.getUID() + " -> islocked " + lockedObj + "*" + lockedKey + " ? -> " + bFALSE);
				}
				STATISTICS.incIsLockTimeAverage(System.nanoTime() - line);
				return bFALSE;
			} else {
				int nUID = lockItem.getUID();
				if (nUID == clientContext.getUID()) {
					if ( (VERBOSE) ) {
						trace(clientContext.getUID() + " -> islocked " + lockedObj + "*" + lockedKey + " ? -> " + bTRUE);
					}
					STATISTICS.incIsLockTimeAverage(System.nanoTime() - line);
					return bTRUE;
				} else {
					if ( (VERBOSE) || DEBUGLOCK)  {
						trace(clientContext.getUID() + " -> islocked " + lockedObj + "*" + lockedKey + " ? -> -1 locked by "+nUID);
					}
				}
			}
		}
		STATISTICS.incIsLockTimeAverage(System.nanoTime() - line);
		return bTWO;
	}

	/**
	 * @param lockKey
	 * @param clientContext
	 * @return 0 - if lock is aquired, otherwise it returns nUID of the owner 
	 */
	protected int getLock(String lockKey, tClientContext clientContext, boolean blocking) {
        long line = System.nanoTime();
		int index = lockKey.indexOf('*');
        Map<String, tLockItem> lockedObject = null;
        String lockedObjName = null;
        String subLockedKey  = null;
		if (index >=0) {
			lockedObjName = lockKey.substring(0, index);
			subLockedKey =  lockKey.substring(index + 1);
		} else {
			lockedObjName = lockKey;
		}
		// Read without MUTEX; a null result is rechecked under MUTEX below.
		lockedObject = _lockReference.get(lockedObjName);
        if (lockedObject == null) {
			synchronized (MUTEX) {
				// Recheck under MUTEX so two callers creating the same table don't replace each
				// other's map; the creator is granted the first key at once.
				if (_lockReference.get(lockedObjName) == null) {
					Map<String, tLockItem> lockedTable = new HashMap<String, tLockItem>();
					_lockReference.put(lockedObjName, lockedTable);
					if ( (VERBOSE) ) trace(clientContext.getUID() + " -> put " + lockedObjName + "*" + subLockedKey);
					lockedTable.put(subLockedKey, new tLockItem(clientContext, blocking));
					STATISTICS.incGetLockTimeAverage(System.nanoTime() - line);
					STATISTICS.incLock();
					return 0;
				}
			}
			// Another thread created the table between the unlocked read and MUTEX; the retry
			// takes the branch below and competes under that table's monitor.
			return getLock(lockKey, clientContext, blocking);
        } else {
			synchronized(lockedObject) {
				// releaseLock may have dropped this emptied map while holding its monitor; putting
				// into a dropped map would lose the lock, so start over.
				if (_lockReference.get(lockedObjName) != lockedObject) {
					return getLock(lockKey, clientContext, blocking);
				}
				tLockItem lock = lockedObject.get(subLockedKey);
				if (lock == null) {
					if ( (VERBOSE) ) trace(clientContext.getUID() + " -> put " + lockedObjName + "*" + subLockedKey);
					lockedObject.put(subLockedKey, new tLockItem(clientContext, blocking));
					STATISTICS.incGetLockTimeAverage(System.nanoTime() - line);
					STATISTICS.incLock();
					return 0;
				} else {
					int nUID = lock.getUID();
					// Reentrant: a key already held by the caller returns 0 again, with no new
					// item and no lock count added.
					if (nUID == clientContext.getUID()) {
						STATISTICS.incGetLockTimeAverage(System.nanoTime() - line);
						return 0;
					}
					STATISTICS.incGetLockTimeAverage(System.nanoTime() - line);
					STATISTICS.incCollision();
					// The holder's UID, which tLockClientMem stores as lockedBy before calling
					// detectDeadLock.
					return nUID;
				}
			}
		}
    }
	
	
	/**
	 * Releases the given key held by the client, or all its keys of a table
	 * (empty or "%" sub key), or all its keys when lockKey is null or empty.
	 * A waiting session on a released key becomes its new owner.
	 */
	protected void releaseLock(String lockKey, tClientContext clientContext ) {
		long line = System.nanoTime();
		int index = -1;
		if (lockKey != null) {
			index = lockKey.indexOf('*');
		}
        Map<String, tLockItem> lockedTable = null;
        String lockedTableName = null;
        String subLockedKey  = null;
		if (index >=0) {
			lockedTableName = lockKey.substring(0, index);
			subLockedKey =  lockKey.substring(index + 1);
		} else {
			lockedTableName = lockKey;
		}
		// A null or empty table name releases across all tables: the table names are copied under
		// MUTEX, and each is released with no sub key, which takes the release-all-of-this-client
		// branch below.
		if (lockedTableName == null || lockedTableName.length() == 0) { 
			String _lockedTableName[];
			synchronized (MUTEX) {
				_lockedTableName = _lockReference.keySet().toArray(new String[0]);
			}
			for (int count  = 0 ; count < _lockedTableName.length;  count ++) {
				// An empty name (from a key starting with '*') is skipped, since releasing ""
				// would land in this branch again and recurse without end.
				if (_lockedTableName[count] == null || _lockedTableName[count].length() < 1 ) {
					System.out.println("Empty Table ! Error !!!!"); 
				} else {
					releaseLock(_lockedTableName[count], clientContext);
				}
			}
			if ( (VERBOSE) ) {
				trace(clientContext.getUID() + " -> release " + lockedTableName + "*" + subLockedKey + " : nothing to do");
			}
			STATISTICS.incReleaseTimeAverage(System.nanoTime() - line);
			STATISTICS.decLock();
			return;
		}
		if (lockedTableName != null) {
			// from locked Table
			lockedTable = _lockReference.get(lockedTableName);
			// No map means nothing is held in that table.
			if (lockedTable == null) {
				STATISTICS.incReleaseTimeAverage(System.nanoTime() - line);
				return;
			}
			synchronized (lockedTable)	{
				// A null or empty sub key, or one starting with "%", releases every key of this
				// table owned by the client; for example "CUST*%" or "CUST" both do this.
				if (subLockedKey == null || subLockedKey.length() == 0 || subLockedKey.startsWith("%")) { 
					// release all lock for current user
					String _lockedKeys[] = lockedTable.keySet().toArray(new String[0]);
					for (int count  = 0 ; count < _lockedKeys.length;  count ++) {
						tLockItem lockItem = lockedTable.get(_lockedKeys[count]);
						if (lockItem == null)
							continue;
						if (lockItem.getUID() ==  clientContext.getUID()) {
							if ( (VERBOSE) ) {
								trace(clientContext.getUID() + " -> remove " + lockedTableName + "*" + _lockedKeys[count]);
							}
							lockedTable.remove(_lockedKeys[count]);
							STATISTICS.decLock();
							
							// hand the key over to the first session waiting for it
							String _lockedObj =  new StringBuffer(lockedTableName).append("*").append(_lockedKeys[count]).toString();
							// a copy, as other sessions add and remove waiters meanwhile
							Iterator it = new Vector<tClientContext>(vLockedSessions).iterator();
							while (it.hasNext()) {
								tClientContext nextClient = (tClientContext)it.next();
								if (nextClient.getLockedKey().equals(_lockedObj)) {
									if ( (VERBOSE) ) {
										trace(clientContext.getUID() + " -> changeowner " + lockedTableName + "*" + _lockedKeys[count] + " to "+ nextClient.getUID());
									}
									// The new owner is recorded before unblock, so the key is
									// already its own when it wakes in lock().
									lockedTable.put(_lockedKeys[count], new tLockItem(nextClient, false));
									// Other waiters for this key now point at the new owner, so
									// detectDeadLock follows the current holder.
									setWaitersLockedBy(_lockedObj, nextClient);
									STATISTICS.incLock();
									// The waiter is removed before unblock; tLockClientMem's
									// lock() treats a failed remove of itself as a hand-over in
									// flight and blocks to take it.
									vLockedSessions.remove(nextClient);

									try {
										if ( (VERBOSE) ) {
											System.out.println("Thread Interrupt : "+nextClient.getName());
										}
										nextClient.unblock();
									} catch(Exception e) {
										e.printStackTrace();
									}
									// Only the first matching waiter in list order gets the key;
									// the rest keep waiting.
									break;
								}
							}
						}
					}
				} else {
					// release only the matched lock for current user
					tLockItem lockItem = lockedTable.get(subLockedKey);
					// Nothing to release; this returns before the empty-table check below.
					if (lockItem == null) {
						STATISTICS.incReleaseTimeAverage(System.nanoTime() - line);
						STATISTICS.decLock();
						return ;
					}
					// Only the owner's item is removed; a key held by another client is left
					// untouched.
					if ( lockItem.getUID() ==  clientContext.getUID()) {
						if ( (VERBOSE)  ) {
							trace(clientContext.getUID() + " -> remove " + lockedTableName + "*" + subLockedKey);
						}
						lockedTable.remove(subLockedKey);
						STATISTICS.decLock();
						
						// hand the key over to the first session waiting for it
						String _lockedObj =  new StringBuffer(lockedTableName).append("*").append(subLockedKey).toString();
						// a copy, as other sessions add and remove waiters meanwhile
						Iterator it = new Vector<tClientContext>(vLockedSessions).iterator();
						while (it.hasNext()) {
							tClientContext nextClient = (tClientContext)it.next();
							if (nextClient.getLockedKey().equals(_lockedObj)) {
								if ( (VERBOSE) ) {
									trace(clientContext.getUID() + " -> changeowner " + lockedTableName + "*" + subLockedKey + " to "+ nextClient.getUID());
								}
								lockedTable.put(subLockedKey, new tLockItem(nextClient, false));
								setWaitersLockedBy(_lockedObj, nextClient);
								STATISTICS.incLock();
								vLockedSessions.remove(nextClient);

								try {
									if ( (VERBOSE)  ) {
										System.out.println("Thread Interrupt : "+nextClient.getName());
									}
									nextClient.unblock();
								} catch(Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
				}
				// Done while still holding the table's monitor, so getLock's identity check sees
				// the drop; remove(key, value) only drops this very map.
				if (lockedTable.size() == 0) {
					// drop the table entry once it holds no more locks
					synchronized (MUTEX) {
						_lockReference.remove(lockedTableName, lockedTable);
					}
				}
			}
		}
		STATISTICS.incReleaseTimeAverage(System.nanoTime() - line);
	}
	
	/**
	 * Runs under the Vector's monitor and skips the owner, setting every other waiter for lockKey
	 * to the owner's UID.
	 */
	private void setWaitersLockedBy(String lockKey, tClientContext owner) {
		synchronized (vLockedSessions) {
			for (tClientContext other : vLockedSessions) {
				if (other != owner && other.getLockedKey().equals(lockKey)) {
					other.setLockedBy(owner.getUID());
				}
			}
		}
	}
	
	/**
	 * The caller must set lockedKey and lockedBy first, as detectDeadLock and releaseLock read
	 * them from listed clients.
	 */
	protected void addLockedListener(tClientContext clientContext) {
		vLockedSessions.add(clientContext);
	}
	
	/**
	 * Prefixes each trace line with the current time in milliseconds.
	 */
	private synchronized void trace(String info) {
		System.out.println("[" + System.currentTimeMillis() + "] " + info);
	}

}
