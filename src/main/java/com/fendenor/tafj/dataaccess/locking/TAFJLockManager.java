/*
 * Base lock manager that hands lock, isLocked and release to an ILockClient held in lockStore and
 * adds transaction handling around it. transactionStart sets _bTransactionStarted, and from then
 * on release only queues keys in _vTransRelease, using the marker "*all*" for a release of
 * everything. When release-with-transaction is on, keys locked during the transaction are queued
 * too. transactionEnd and transactionAbort both flush the queue to lockStore, clear the flag and
 * empty the session lock stack. Settings come from TAFJSystem properties, read once when an
 * instance is created.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.locking.ILockClient;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public abstract class TAFJLockManager implements ILockManager
{
	final static Logger logger = LoggerFactory.getLogger("LOCKING");
	
	/**
	 * Null here; isLocked, lock and release call it directly, so it must be set before they are
	 * used.
	 */
	protected ILockClient lockStore = null;
	
	//for transaction lock release
	protected Vector<String>	_vTransRelease = new Vector<String>();

	protected jSession			_session = null;			//Needed for outputing the call stack

	protected String _sName = null;

	protected boolean _bTransactionStarted = false;
	
	//Temn.release.lock.with.trans property
	protected final boolean	_bReleaseLockWithTrans	= 
		TAFJSystem.getInstance().getProperty("temn.release.lock.with.trans", true);
	
	protected final boolean	_bSendCallStack = 
		TAFJSystem.getInstance().getProperty("temn.tafj.locking.callstack", false);
	
    protected final String masterHostName = 
		TAFJSystem.getInstance().getProperty("temn.tafj.locking.hostname", "127.0.0.1");
    
    protected final String masterPort = 
		TAFJSystem.getInstance().getProperty("temn.tafj.locking.port", "7425");
	
	@Override
	public int isLocked(String fileName, String recordId, String companyCode)
	{
		// Keys are formed as fileName*recordId, the same form lock and release expect.
		return lockStore.isLocked(fileName+'*'+recordId);
	}
	
	@Override
	public boolean lock(String lockKey, String companyCode, boolean wait)
	{
		return lock(lockKey,companyCode,wait,false);
	}
	
	@Override
	public boolean lock(String lockKey, String companyCode, boolean wait,boolean isTAFJUserDefined)
	{
		if(logger.isDebugEnabled())
		{
			String callstk = "CallStack : N/A";
			if(_session!=null)
				callstk = _session.getBasicCallStack().toString().replace("\n","");

			logger.debug(_sName + " - Lock : " + lockKey + " - InTrans ? : " + _bTransactionStarted + " in "+ callstk);
		}
		
		boolean ok = false;

		String tmp[] = lockKey.split("\\*");
		
		if(isTAFJUserDefined)
		{
			if(logger.isInfoEnabled())
				logger.info("UD lock: "+lockKey);
		}

		// A key with no '*' is logged and reported as locked without contacting lockStore or
		// joining the transaction queue.
		if(tmp.length == 1)
		{
			logger.error("TAFJLockManager: LOCK fileName rec invalid "+lockKey+" at "+_session.getBasicCallStack().toString().replace("\n",""));
			return true;
		}

		//Add all locks to transaction if flag set
		if(_bReleaseLockWithTrans)
		{
			if(_bTransactionStarted && !_vTransRelease.contains(lockKey))
				_vTransRelease.add(lockKey);
		}

		String callStack = null;
		// The call stack is sent with the lock request only when temn.tafj.locking.callstack is
		// true; otherwise null is passed.
		if(_bSendCallStack)
		{
			callStack = _session.getBasicCallStack().toString().replace("\n","");
		}
		
		ok = lockStore.lock(lockKey,wait,callStack);

		if(logger.isDebugEnabled())
		{
			logger.debug(_sName + " - Lock : " + lockKey + " - " + ok);
		}
		
		return ok;
	}
	
	@Override
	public void release(String lockKey, String companyCode, boolean bAll)
	{
		if(logger.isDebugEnabled())
		{
			String callstk = "CallStack : N/A";
			if(_session!=null)
				callstk = _session.getBasicCallStack().toString().replace("\n","");

			logger.debug(_sName + " - release (in Trans ? : " + _bTransactionStarted + ") : " + lockKey +" - " + callstk);
		}

		//Defer the release until the transaction ends
		if(_bTransactionStarted)
		{
			// bAll, a null key and an empty key all become the marker "*all*", which
			// doTransactionRelease turns into a release of everything.
			if(bAll || lockKey == null || lockKey.length()==0)
				lockKey="*all*";

			if(!_vTransRelease.contains(lockKey))
			{
				_vTransRelease.add(lockKey);
			}

			return;
		}
		
		if(bAll)
		{
			lockStore.release();
		}
		else
			lockStore.release(lockKey);
	}

	@Override
	public void transactionAbort() throws SQLException
	{
		// Runs before the flag is cleared; doTransactionRelease calls lockStore directly and does
		// not check the flag, so the queued keys are freed.
		this.doTransactionRelease();
		_bTransactionStarted =false;
		_session.getLockStack().removeAll();
	}

	@Override
	public void transactionEnd() throws SQLException
	{
		this.doTransactionRelease();
		_bTransactionStarted =false;
		_session.getLockStack().removeAll();
	}

	@Override
	public void transactionStart() throws SQLException
	{
		_bTransactionStarted =true;
	}

	private void doTransactionRelease()
	{
		if(logger.isDebugEnabled())
		{
			String callstk = "CallStack : N/A";
			if(_session!=null)
				callstk = _session.getBasicCallStack().toString().replace("\n","");

			logger.debug(_sName + " - doTransactionRelease  - " + callstk);
		}
		
		Iterator<String> lit = _vTransRelease.iterator();

		while(lit.hasNext())
		{
			String key = lit.next();
			// When "*all*" is reached, a single release() frees everything and the loop stops,
			// skipping any keys queued after it.
			if(!key.equals("*all*"))
			{
				if(logger.isDebugEnabled())
					logger.debug(_sName + " - doTransactionRelease  - " + key);

				lockStore.release(key);
			}
			else
			{
				if(logger.isDebugEnabled())
					logger.debug(_sName + " - doTransactionRelease  -  *all*");

				lockStore.release();
				break;
			}
		}
		// Cleared even after the break, so keys after "*all*" are not left queued for the next
		// transaction.
		_vTransRelease.clear();
		_session.setCurrentLock("");
	}
}
