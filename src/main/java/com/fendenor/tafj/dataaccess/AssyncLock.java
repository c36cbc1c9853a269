/*
 * Holds the arguments for one lock request so it can run later as a RunnableTask. Callers set the
 * id, session id and read flag before execute runs, then read the outcome with getStatus; execute
 * passes the inverse of the read flag as the lock call's third argument.
 */
package com.fendenor.tafj.dataaccess;

public class AssyncLock implements RunnableTask
{
	private final DataAccessExecutor	_dta;
	private String						_sId = null;
	private String						_sSessionId = null;
	private boolean						_bLockReadFlag = false;
	private boolean 					_lockedReturnStatus = false;

	public AssyncLock(DataAccessExecutor dta)
	{
		_dta = dta;
	}

	public void setId(String id)
	{
		_sId = id;
	}

	public void setSessionId(String sessionId)
	{
		_sSessionId = sessionId;
	}

	public void setLockReadFlag(boolean bLockReadFlag)
	{
		_bLockReadFlag = bLockReadFlag;

	}

	public boolean getStatus()
	{
		return _lockedReturnStatus;
	}
	
	@Override
	public void execute()
	{
		_lockedReturnStatus = _dta.lock(_sId, _sSessionId, !_bLockReadFlag);

	}

}
