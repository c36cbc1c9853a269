/*
 * Implements record locking on SQL Server with application locks owned by the database session:
 * lock calls sys.sp_getapplock with a zero server timeout and does any waiting by polling from
 * Java, and release calls sys.sp_releaseapplock. Each lock granted here is recorded in lockMap
 * with the resource name it was taken under, so a repeat request is answered from memory and
 * release can find the name again. isLocked probes a key by taking and dropping a shared lock.
 * While a transaction is open, releases are only queued in _vTransRelease, and
 * doTransactionRelease frees the queued keys when the transaction ends.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.exception.SQLErrors;
import com.fendenor.tafj.common.exception.SQLState;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.UUID;

public class SqlServerLockManager extends OracleLockManager 
{
	/**
	 * Maps each lock key held by this manager to the resource name passed to SQL Server: the key
	 * itself, or a UUID string when the key is over 255 characters. Presence of a key makes lock
	 * return true and isLocked return 1 without a database call, and an entry leaves the map only
	 * after a successful sp_releaseapplock.
	 */
	private HashMap<String, String> lockMap = new HashMap<String, String>();
	private static final int SQL_SERVER_MAX_LENGTH_KEY = 255;
	
	public SqlServerLockManager(jSession session)
	{
		super(session);
	}

	public int isLocked_doesntwork(String fileName, String recordId, String companyCode)
	{
		int ret = 0;
		String lockKey = fileName + '*' + recordId;

		if(lockMap.containsKey(lockKey))
			return 1;
		
		CallableStatement cStmt = null;
		ResultSet rs = null;
		
		try
		{
			cStmt = connection.prepareCall("{? = call sp_lock}");
			cStmt.registerOutParameter(1, Types.INTEGER);

			ret = 0;
			boolean anyresults = cStmt.execute();
			boolean found=false;
			if(anyresults)
			{
				rs = cStmt.getResultSet();

				while(!found && rs.next())
				{
					String modeName = rs.getString(5);
					String resource = rs.getString(6);

					if(modeName != null && modeName.equals("APP") && resource != null)
					{

						// The resource column is split on ':'; the second token, with its first
						// and last characters cut off, is compared with the "file*record" key.
						StringTokenizer st = new StringTokenizer(resource,":");
						st.nextToken(); // Get past intent

						resource = st.nextToken();
						resource = resource.substring(1,resource.length()-1);

						if(resource.equals(lockKey))
						{
							found=true;							
						}
					}
				}
				rs.close();
			}

			if(!anyresults)
			{
				lock_logger.info("SS: isLock call on sp_getAppLock "
						+ "returned false for " + fileName
						+ " recid: " + recordId);
			}
			else
				ret=1;
			

		}
		catch(SQLException se)
		{
			se.printStackTrace();
		}
		finally
		{
			if(cStmt != null)
				try
			{
					cStmt.close();
			}
				catch(SQLException e)
				{}
		}

		return ret;
	}

	@Override
	public int isLocked(String fileName, String recordId, String companyCode)
	{
		int ret = 0;
		String lockKey = fileName + '*' + recordId;

		// A key this manager already holds counts as locked (1) with no database call.
		if(lockMap.containsKey(lockKey))
			return 1;
		
		// Probes with mode 2 and wait false; a granted shared lock means no other session holds it
		// exclusively, so it is released at once and 0 is returned. When the probe fails,
		// lastLockRet holds the code from sp_getapplock, and a negative code (for example -1,
		// which SQL Server returns when a zero-timeout request cannot be granted) yields -1.
		if(lock(lockKey,companyCode,false,2)) //SHARED
		{
			//Release it now
			if(!releaseLockFromDB(lockKey,companyCode,true))
			{
				lock_logger.error("SS: Failed to release shared lock: " + lockKey);
			}
		}
		else if (lastLockRet < 0)
			ret = -1;
		
		return ret;
	}

	@Override
	protected synchronized boolean lock(String lockKey, String companyCode, boolean wait,
			int isLockUnlock, boolean isTafjLock)
	{
		CallableStatement cStmt = null;
		int ret = -1;
		// Reset so a caller reading lastLockRet after a grant, or after a hit in lockMap, does not
		// see the code of an earlier failure.
		lastLockRet = 0;
		
		//check HashMap
		if(lockMap.get(lockKey) != null)
			return true;

		// A key with no '*' (no file/record separator) is logged and reported as locked without
		// any database call, and it is not added to lockMap.
		if(lockKey.split("\\*").length == 1)
		{
			lock_logger.error("SS: LOCK fileName rec invalid "+lockKey+" at "+_session.getBasicCallStack().toString().replace("\n",""));
			return true;
		}

		String sLockCmd = null;
		// Mode 2 requests a shared lock; every other value, including 6, requests an exclusive
		// lock.
		if(isLockUnlock == 2) //shared lock request
			sLockCmd = "Shared";
		else
			sLockCmd = "Exclusive";

		T24JDBCConnection con = null;
		String sid = null;

		try
		{
			//Start timer
			long nanoStart = System.nanoTime();
			
			con = getConnection();

			sid = getSessionIdentifier(con, companyCode);
			_session.setDatabaseSID(sid);

			// The mode is written into the call text while the resource name is bound as parameter
			// 2. The 'Session' owner keeps the lock until it is released or the database session
			// ends, not just until the transaction commits, and the zero timeout makes the server
			// answer at once, so all waiting happens in the loop below.
			String query = "{? = call sys.sp_getapplock(?,'"+sLockCmd+"', 'Session',0)}";

			cStmt = con.prepareCall(query);

			cStmt.registerOutParameter(1, java.sql.Types.INTEGER);
			//
			//  SYS.SP_GETAPPLOCK
			
			//  @Resource='" + @RESNAME + "',
			//  @LockMode = '" + @MODE + "',
			//  @LockOwner = '" + @LOCKOWNER + "',
			//  @LockTimeout = '" + @TIMEOUT + "'
			
			//Max length is 255 so lets hash it if it is too large
			String lockHandle = lockKey;
			if(lockKey.length() > SQL_SERVER_MAX_LENGTH_KEY)
			{
				// Keys over 255 characters are replaced by a name-based UUID string, which is
				// always 36 characters and the same for the same key, so a repeat request maps to
				// the same application lock. The map is keyed by the long key and holds the UUID.
				UUID id = UUID.nameUUIDFromBytes(lockKey.getBytes());		    
				lockHandle = id.toString();
			}
			
			cStmt.setString(2,lockHandle);

			cStmt.executeUpdate();
			// SQL Server's return code: only 0 is treated as granted here; every other value goes
			// through the failure path.
			ret = cStmt.getInt(1);

			if(ret!=0)
			{
				String cServ = "non-exclusive";

				//6 is the exclusive write lock request
				if(isLockUnlock==6)
					cServ = "exclusive";

				if(ret!=0)
				{
					if(isLockUnlock==6)
						lock_logger.warn("SS: LOCK on "+cServ+" "+ lockKey + " : session " + sid +" -> ERROR returned: "+ret);
					else
						lock_logger.info("SS: LOCK on "+cServ+" "+ lockKey + " : session " + sid +" -> ERROR returned: "+ret);
				}

				String strlockstack = _session.getBasicCallStack().toString().replace("\n","");

				// Kept for isLocked, which maps a negative code to -1 when wait is false.
				lastLockRet = ret;

				if(wait)
				{
					boolean done = false;
					boolean deadlock = false;
					int tries =0;
					boolean logMsg = false;
					int countLoop =0;

					// Retries the same prepared call every 100 ms. The loop ends on a grant (0),
					// on -3 (SQL Server's deadlock-victim code), or once tries reaches
					// JDBCLockManager.LOCK_TRIES; the last two throw DeadLockRuntimeException
					// after the loop.
					while(!done && !deadlock)
					{
						try
						{
							Thread.sleep(100);

							cStmt.executeUpdate();

							ret = cStmt.getInt(1);

							if(ret!=0)
							{
								if(ret==-3 || tries==JDBCLockManager.LOCK_TRIES)
								{
									deadlock=true;
									break;
								}
								else
								{
									// -2 and -999 are logged as a lock already owned, with the
									// code, and the loop keeps retrying.
									if(ret!=-2 && ret!=-999)
									{
										// countLoop cycles 0 to 9, so the waiting message can only
										// be logged on the first retry and then on every tenth,
										// about once a second.
										if(countLoop==0 && lock_logger.isInfoEnabled())
										{
											lock_logger.info("SS: LOCK " + lockKey + " / "+sid+" -> WAITING FOR LOCK ...");
											logMsg=true;
										}
									}
									else
										lock_logger.info("SS: We own lock  " + lockKey + " / "+sid+" -> but ret of: "+ret);
								}
							}
							else
							{
								ret=0;
								done=true;
								lastLockRet=ret;

								// Recorded only on a grant, so the map never holds a key SQL
								// Server has not granted; under a transaction with
								// release-with-transaction set, the key is also queued for release
								// at transaction end.
								lockMap.put(lockKey,lockHandle);

								if(_bReleaseLockWithTrans && _bTransactionStarted && !_vTransRelease.contains(lockKey))
									_vTransRelease.add(lockKey);
							}
						}

						catch(SQLException se)
						{
							// A lost connection aborts the wait with DatabaseRuntimeException; any
							// other SQL error is logged and the loop tries again, counting against
							// LOCK_TRIES.
							if(Objects.equals(se.getSQLState(), SQLState.CONNECTION_DOES_NOT_EXIST.stringValue()) || se.getErrorCode() == SQLErrors.CONNECTION_IS_CLOSED.getSQLErrorNum())
								throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{strlockstack});
								else
								lock_logger.error("SS: LOCK " + lockKey + " / "+sid+" -> FAILED WAITING FOR LOCK with: "+se.getMessage(),se);
						}

						//Sender closed the connection unexpectedly
						catch(Exception e)
						{
							// The same applies to a non-SQL exception whose message contains
							// "Connection reset".
							if(e.getMessage().contains("Connection reset"))
								throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{strlockstack});
								else	
									lock_logger.error("SS: LOCK " + lockKey + " / "+sid+" -> FAILED WAITING FOR LOCK with: "+e.getMessage(),e);
						}

						tries++;
						countLoop++;
						countLoop =(countLoop)%10;
					}


					if(deadlock==true)
					{
						lock_logger.error("SS: DEADLOCK DETECTED OR WAITING TOO LONG  " + lockKey + " / "+sid+" -> tried: "+tries+ " times.");

						DeadLockRuntimeException t = new DeadLockRuntimeException(BasicErrors.DEADLOCK,new Object[]{strlockstack});
						throw t;
					}
					else if(logMsg==true && lock_logger.isInfoEnabled())
						lock_logger.info("SS: LOCK " + lockKey + " / "+sid+" -> LOCK ACQUIRED");
				}
			}
			else
			{
				ret = 0;
				if(lock_logger.isDebugEnabled())
					lock_logger.debug("LOCKED " + lockKey + " / " + sid);

				lockMap.put(lockKey,lockHandle);

				if(_bReleaseLockWithTrans && _bTransactionStarted && !_vTransRelease.contains(lockKey))
					_vTransRelease.add(lockKey);

				// cumLocks and cumTimeLock count only immediate grants; the average in
				// microseconds is logged every 100000 locks, e.g. a cumTimeLock of 5000000 at
				// 100000 locks logs an average of 50.
				cumLocks++;

				long nanoTime = System.nanoTime();
				nanoTime -= nanoStart;
				cumTimeLock +=nanoTime/1000;

				if(cumLocks%100000==0){
					lock_logger.warn("SS: LOCK COUNT "+cumLocks+" Avg Lock Time (microsecond): "+(cumTimeLock/cumLocks));
				}
			}

		}
		catch(SQLException se)
		{
			// A database error is logged and the method returns false; lastLockRet stays as it
			// was.
			lock_logger.error("SS: LOCK " + lockKey +  " / "+sid+" -> ERROR ("+se.getMessage()+")",se);
			ret=-1;
		}
		finally
		{
			if(cStmt != null) try { cStmt.close(); } catch(SQLException e) {};
		}

		return (ret==0 ? true:false);
	}

	@Override
	protected boolean release(String lockKey, String companyCode, boolean bAll, boolean force)
	{
		CallableStatement cStmt = null;
		boolean ok = false;
		int ret=0;
		T24JDBCConnection con = null;
		String sid =null;

		try
		{
			if(lock_logger.isDebugEnabled())
				lock_logger.debug("SS: RELEASE " + (lockKey!=null?lockKey:"all locks") + " / TAFJ Session: " + companyCode);

			//Check transaction flag & force param
			if(_bTransactionStarted && !force)
			{
				if(lockKey != null && !_vTransRelease.contains(lockKey))
				{
					_vTransRelease.add(lockKey);
				}

				return true;
			}

			if(bAll)
			{
				try
				{
					con = getConnection();
					//  SYS.SP_RELEASEAPPLOCK ( @Resource='" + @RESNAME + "',
					//  @LockOwner = '" + @LOCKOWNER + "'
					sid = getSessionIdentifier(con, companyCode);
					_session.setDatabaseSID(sid);

					cStmt = con.prepareCall("{ ? = call sys.sp_releaseapplock(?,'Session') }");

					// Releases every held lock by its stored resource name. An entry is removed
					// through the iterator only when sp_releaseapplock returns 0 or more; entries
					// that fail stay in lockMap and can be released later.
					Iterator<Map.Entry<String, String>> it = lockMap.entrySet().iterator();

					while(it.hasNext())
					{
						Map.Entry<String, String> pairs = it.next();
						String k = pairs.getKey();

						cStmt.registerOutParameter(1,Types.INTEGER);

						cStmt.setString(2, pairs.getValue());
						cStmt.executeUpdate();

						ret = cStmt.getInt(1);
						if(ret < 0)
						{
							lock_logger.error("SS: RELEASE ALL " + lockKey + " / " + sid +  " -> ERROR : " + ret);
							//continue attempting to release the other locks
						}
						else
						{
							ok = true;
							it.remove(); // avoids a ConcurrentModificationException

							if(lock_logger.isDebugEnabled())
								lock_logger.debug("SS: RELEASE ALL " + k + " / " + companyCode);
						}
					}

					if(lock_logger.isDebugEnabled()){
						lock_logger.debug("SS: RELEASE ALL " + lockKey + " / " + sid +  " -> OK ("+ (_bTransactionStarted?"In trans.":"No trans.") +")");
					}

					// Set after the loop, so a bAll release reports success even if single locks
					// failed; only an SQLException makes it false.
					ok = true;
				}
				catch(SQLException se)
				{
					lock_logger.error("SS: RELEASE ALL " + lockKey + " / " + sid + " -> ERROR (" + se.getMessage()+")");
					ok = false;
				}
			}
			else
			{
				ok = this.releaseLockFromDB(lockKey, companyCode);

			}
		}
		finally
		{
			if(cStmt != null) try { cStmt.close(); } catch(SQLException e) {};
		}

		return ok;
	}

	/**
	 * Releases one key at once, with false as the isLock flag, which is used only in log messages.
	 */
	private boolean releaseLockFromDB(String lockKey, String companyCode)
	{
		return releaseLockFromDB(lockKey,companyCode,false);	
	}

	private boolean releaseLockFromDB(String lockKey, String companyCode,boolean isLock)
	{
		CallableStatement cStmt = null;
		boolean ok = false;
		int ret=0;
		T24JDBCConnection con = null;
		String sid=null;

		try
		{
			String lockeyHandle = null;

			// A key with no stored handle is released by table when it ends with '%'; otherwise a
			// warning is logged and false is returned.
			if((lockeyHandle = lockMap.get(lockKey)) == null)
			{
				//table release
				if(lockKey.endsWith("%"))
				{
					ok = releaseLocksForTable(lockKey, companyCode);
				}
				else
					lock_logger.warn("SS: RELEASE " + lockKey + " / TAFJSession: " + companyCode + " -> ERROR : handle not found.");
			}
			else
			{
				con = getConnection();
				sid = getSessionIdentifier(con, companyCode);
				_session.setDatabaseSID(sid);

				cStmt = con.prepareCall("{ ? = call sys.sp_releaseapplock(?,'Session')}");
				//
				//  SYS.SP_RELEASEAPPLOCK ( @Resource='" + @RESNAME + "',
				//  @LockOwner = '" + @LOCKOWNER + "'
				cStmt.registerOutParameter(1,Types.INTEGER);

				// Binds the name the lock was taken under, so a key over 255 characters is
				// released by its UUID.
				if(lockKey.equals(lockeyHandle))
					cStmt.setString(2, lockKey);
				else
					cStmt.setString(2, lockeyHandle);

				cStmt.executeUpdate();
				ret = cStmt.getInt(1);
				// A negative code leaves the key in lockMap and returns false; zero or above frees
				// it and drops the entry.
				if(ret < 0)
				{
					lock_logger.error("SS: RELEASE " + lockKey + " / " + sid +
							" -> ERROR : " +ret + " from isLock: "+isLock);
					ok = false;
				}
				else
				{
					ok = true;
					lockMap.remove(lockKey);

					if(lock_logger.isDebugEnabled()){
						lock_logger.debug("SS: RELEASE " + lockKey + " / " + sid + " from isLock: "+isLock);
					}
				}
			}
		}
		catch(SQLException se)
		{
			lock_logger.error("SS: RELEASE Exception " + lockKey + " / " + sid + " -> ERROR : handle not found.",se);
			ok = false;
		}
		finally
		{
			if(cStmt != null) try { cStmt.close(); } catch(SQLException e) {};
		}

		return ok;

	}

	private boolean releaseLocksForTable(String lockKey, String companyCode) 
	{
		boolean ok = false;

		if(lock_logger.isInfoEnabled())
			lock_logger.info("SS: releaseLocksForTable called with : " + lockKey + "/ TAFJSession: " + companyCode);

		// The last character is dropped, for example "TABLE*%" becomes "TABLE*", and then
		// every cached key starting with that prefix is released.
		String handleKey = lockKey.substring(0,lockKey.length()-1);

		CallableStatement cStmt = null;
		int ret=0;
		T24JDBCConnection con = null;
		String sid=null;

		try
		{
			con = getConnection();
			sid = getSessionIdentifier(con, companyCode);
			_session.setDatabaseSID(sid);

			cStmt = con.prepareCall("{ ? = call sys.sp_releaseapplock(?,'Session') }");
			//
			//  sys.sp_releaseapplock ( @Resource='" + @RESNAME + "',
			//  @LockOwner = '" + @LOCKOWNER + "'

			Iterator<Map.Entry<String, String>> it = lockMap.entrySet().iterator();

			// Each matching entry is released by its stored handle. Here any code other than 0
			// counts as failure, and ok ends up as the result for the last matching entry, so it
			// stays false when no key has the prefix.
			while(it.hasNext())
			{
				Map.Entry<String, String> pairs = it.next();
				String k = pairs.getKey();

				if(k.startsWith(handleKey))
				{
					cStmt.registerOutParameter(1,Types.INTEGER);

					cStmt.setString(2, pairs.getValue());

					cStmt.executeUpdate();
					ret = cStmt.getInt(1);
					if(ret!=0)
					{
						lock_logger.error("RELEASE TABLE " + lockKey + " / " + sid +  " -> ERROR : " +ret);
						//continue with other locks release if possible
						ok = false;
					}
					else
					{
						ok = true;
						it.remove(); // avoids a ConcurrentModificationException

						if(lock_logger.isDebugEnabled())
							lock_logger.debug("RELEASE TABLE " + lockKey + " / " + sid);
					}
				}
			}

			if(lock_logger.isDebugEnabled()){
				lock_logger.debug("RELEASE TABLE " + lockKey + " / " + sid +  " -> OK ("+ (_bTransactionStarted?"In trans.":"No trans.") +")");
			}
		}
		catch(SQLException se)
		{
			lock_logger.error("RELEASE TABLE " + lockKey + " / " + sid +  " -> ERROR ("+se.getMessage()+")");
			ok = false;
		}
		finally
		{
			if(cStmt != null) try { cStmt.close(); } catch(SQLException e) {};
		}

		return ok;

	}

	@Override
	public void doTransactionRelease(boolean withWrites)
	{
		if(lock_logger.isDebugEnabled())
			lock_logger.debug("doTransactionRelease/isTransactionStarted: "+withWrites);

		Iterator<String> lit = _vTransRelease.iterator();

		// Each queued key is released at once by releaseLockFromDB, which does not check the
		// transaction flag, so nothing is queued again. Keys with no entry in lockMap were written
		// in the transaction without being locked here; they are logged, and releaseLockFromDB
		// then warns unless the key ends with '%'.
		while(lit.hasNext())
		{
			String key = lit.next();
			if(lockMap.get(key) == null)
				lock_logger.debug("Write in trans without a readu: "+key);

			this.releaseLockFromDB(key,this._sLockSessionId);
		}

		// The queue is emptied even when releases fail, so failed locks stay in lockMap but are no
		// longer tied to the transaction.
		_vTransRelease.clear();
		_session.setCurrentLock("");
	}

}
