/*
 * Connects callers to the runtime's data access layer. init sets system properties, starts the
 * runtime with the given config file and opens a session whose database conductor handles later
 * reads and writes. read and write each open the named table through that conductor, then read
 * (optionally with a lock) or write one record by key. A written record comes in as a list of
 * strings joined with attribute marks, and a read record goes back as an IRecord built from the
 * session. init must run before read or write, because both use the conductor it sets.
 */
package com.fendenor.tafj.api;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IRecord;
import com.fendenor.tafj.common.api.TAFJRuntime;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;

import java.util.Vector;

public class TAFJRuntimeImpl implements TAFJRuntime
{
	/**
	 * Session created by init, and the source of the conductor.
	 */
	private jSession session = null;

	/**
	 * Conductor taken from the session's database and shared by read and write; it stays null
	 * until init succeeds.
	 */
	private IDataAccessConductor jedi = null;

	public void init(String pathHome, String pathNameConfig) throws Exception {
		System.setProperty("tafj.home", pathHome);
		System.setProperty("temn.tafj.conf.file", pathNameConfig);
		System.setProperty("temn.tafj.environment.loaded", "false");
		try {
			// Hands the config path to the runtime as a "-cf" argument pair.
			String tmpArg[] = { "-cf", pathNameConfig };
			TAFJSystem.init(tmpArg, "RUNTIME");

			session = new jSession();
			jedi = session.getDB().getConductor();
		}
		catch (Exception e) {
			throw e;
		}

	}

	public void close() throws Exception {
	}

	public void execute(Object oExpr, Object oCapt, Object oPasslist, Object oRtnlist, Object oPassdata, Object oRtndata, Object oSetting) throws Exception {
	}

	public int readlist(Object oList, Object oVar, Object oSetting) throws Exception {
		return 0;
	}

	public int write(String tableName, String recordId, Vector<String> attributes) throws Exception {
		int retVal = -1;
		StringBuffer recordBuf = new StringBuffer();
		int count = 0;
		// the first attribute is skipped; the rest are joined with attribute marks
		for (String recStr : attributes) {
			if (count++ == 0) {
				continue;
			}
			recordBuf.append(recStr).append(ConstantsBasic.AM);
		}
		// Drops the trailing attribute mark, so ["X","A","B"] becomes A, mark, B; an empty or
		// one-element list gives "".
		String record = recordBuf.length() > 0 ? recordBuf.substring(0, recordBuf.length() - 1) : "";
		jVar settingVar = jVarFactory.get((String) null);
		jVar recordKeyIn = jVarFactory.get(recordId);
		jVar fileVarIn = jVarFactory.get(tableName);
		jVar fileVarOut = jVarFactory.get();
		int retCode = 0;
		// Only a return code of 1 aborts; any other code goes on to the write.
		retCode = jedi.open(settingVar, fileVarIn, fileVarOut, settingVar);
		if (retCode == 1) {
			throw new Exception("Failed to Open: " + tableName);
		}
		jVar recordToWriteVarIn = jVarFactory.get(record);
		// The write return code is passed back to the caller.
		retCode = jedi.write(recordToWriteVarIn, fileVarOut, recordKeyIn, settingVar, 3);
		return retCode;
	}

    /**
     * Wraps the value filled by a read in a RecordImpl tied to this session.
     */
    private IRecord getRecordFromJVar(jVar recordVarOut)
    {
        IRecord retVal = new RecordImpl(this.session, recordVarOut);
        Vector<String> attrs = retVal.getAttributes();
        retVal.setAttributes(attrs);

        return retVal;
    }

	/**
	 * Returns null when the read code is none of 0, 2 or 3, so callers must check for null.
	 */
	public IRecord read(String tableName, String recordId, boolean locked) throws Exception {
		IRecord retVal = null;
		try
		{
		    jVar settingVar = jVarFactory.get((String) null);
		    
		    jVar recordKeyVar = jVarFactory.get(recordId);
		    jVar recordVarOut = jVarFactory.get((String) null);
		    
		    jVar fileVarIn = jVarFactory.get(tableName);
		    jVar fileVarOut = jVarFactory.get();

		    int retCode = 0;
		    
			retCode = jedi.open(settingVar, fileVarIn, fileVarOut, settingVar);
        	// 1: open failed
        	if (retCode == 1)
        	{
        		throw(new Exception("Failed to Open: " + tableName));
        	}
        	
		    if (locked)
		    {
		        int READU_TYPE_READU = 4;
                retCode = jedi.readu(recordVarOut, fileVarOut, recordKeyVar, settingVar, READU_TYPE_READU);
		    }
		    else
		    {
		        retCode = jedi.read(recordVarOut, fileVarOut, recordKeyVar, settingVar);
		    }
        	
        	// 2: locked, 3: read error, 0: record read
        	if (retCode == 2)
        	{
        		throw(new Exception("Record: " + recordId + " locked."));
        	}
        	else if (retCode == 3)
        	{
        		throw(new Exception("Problem retrieving record: " + recordId));
        	}
        	else if (retCode == 0)
        	{
				retVal = getRecordFromJVar(recordVarOut);
			}
		}
		catch (Exception e)
		{
			throw(e);
		}
		
		return retVal;
	}

}
