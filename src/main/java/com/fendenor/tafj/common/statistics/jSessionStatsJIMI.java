package com.fendenor.tafj.common.statistics;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyJIMI;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.BasicProfiling;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

@SuppressWarnings({"rawtypes", "unchecked"})
public class jSessionStatsJIMI extends jSessionTransactionStatistics  implements jSessionStatsJIMIMBean
{
	private long 			_lPathLength 		= 0;
	private boolean 		_bTraceRead 		= true;
	private boolean 		_bTraceWrite 		= true;
	private boolean 		_bHoldIO 			= true;
	private boolean 		_bTraceOpen 		= true;
	private boolean 		_bTracePerform 		= true;
	private boolean 		_bTraceLocks 		= true;
	private boolean 		_bTraceSelect 		= true;
	private boolean 		_bTraceTrans 		= true;
	// Configuration is read once per instance. Changing the property later affects only sessions
	// created after that.
	private int 			_iEnabled 			= TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.on", ConstantsKeyJIMI.DEFAULT_JIMI_ON);
	private boolean 		_bEnabled 			= false;
	private boolean 		_bTraceCall 		= true;
	private	boolean			bAppend 			= TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.append", false);
	public  final jSession 	_session;
	
	/** statistics output file */
	StatisticsOutputStream _sos= null;
	private String _sCurrentFile = null;
	
	/** Summary of UnitOfWork parameters */
	private final HashMap<UnitOfWorkKPI, Long> _hmUnitOfWorkKPI = new HashMap<UnitOfWorkKPI, Long>();
	
	/** current unit of work */
	private String currentUnitOfWork = null;

	/** map with all BasicProfiling elements */
	private final HashMap<String, BasicProfiling> _hmBasicProfiling = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.basic.statistics", false)? new HashMap<String, BasicProfiling>(): null;
	
	// The flag is on only when "temn.tafj.runtime.jimi.on" is exactly 1; any other value starts it
	// off. At construction no file name is set yet, so initialize(null) turns session log
	// generation off and opens nothing.
	public jSessionStatsJIMI(jSession session) 
	{
		_session = session;
		if( _iEnabled == 1)
			_bEnabled = true;
		else
			_bEnabled = false;
		if(_bEnabled && _session.is_generateSessionLog())
			initialize(_sCurrentFile);
	}
	
	// This counter is written into each trace line as PATHLENGTH, so lines can be ordered by
	// executed steps as well as by time.
	public final void incPathLength()
	{
		_lPathLength++;
	}

	/**
	 * Forces flush to disk (if enabled)
	 */
	public void forceFlush() throws IOException
	{
	// Nothing to flush when no trace file is open.
	if(_sos != null)
		_sos.forceFlush();

	}
	
	/**
	 * Set the output file name
	 * @param fileName the name of the file
	 */
	public void setOutputFile(String fileName)	
	{
		// A new name is ignored while session log generation is off.
		if(_session.is_generateSessionLog())
			initialize(fileName);
	}

	/**
	 * Returns true if OPEN tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTraceOpen() 
	{
		return _bTraceOpen;
	}

	/**
	 * Sets true/false to enable tracing of OPEN statements
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceOpen(boolean value) 
	{
		_bTraceOpen = value;
	}

	/**
	 * Returns true if Perform tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTracePerform() {
		return _bTracePerform;
	}

	/**
	 * Sets true/false to enable tracing of Perform statements
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTracePerform(boolean value) {
		_bTracePerform = value;
	}

	/**
	 * Returns true if Transaction tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTraceTrans() {
		return _bTraceTrans;
	}

	/**
	 * Sets true/false to enable tracing of transactions
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceTrans(boolean value) {
		_bTraceTrans = value;
	}

	/**
	 * Returns true if write tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTraceWrite() {
		return _bTraceWrite;
	}

	/**
	 * Sets true/false to enable tracing of record writes
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceWrite(boolean value) {
		_bTraceWrite = value;
	}

	/**
	 * Returns true if Read tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTraceRead() {
		return _bTraceRead;
	}

	/**
	 * Sets true/false to enable tracing of record reads
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceRead(boolean value) {
		_bTraceRead = value;
	}

	/**
	 * Returns true if Lock tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTraceLocks() {
		return _bTraceLocks;
	}

	/**
	 * Sets true/false to enable tracing of lock management
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceLocks(boolean value) {
		_bTraceLocks = value;
	}

	/**
	 * Returns true if Select tracing is enabled
	 * @return true if tracing is on
	 */
	@Override
	public boolean isJimiTraceSelect() 	{
		return _bTraceSelect;
	}

	/**
	 * Sets true/false to enable tracing of Select statements
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceSelect(boolean value) {
		_bTraceSelect = value;
	}

	/** inserts the call stack into the log line */
	private void writeCallStack()
	{	
		if(_sos == null) return;
	
		// The full source trail needs the debugger; without it the SOURCE field is "N/A".
		if(_session.IsDebuggerEnabled())
		{
			Object[] oArr = _session._callStack.toArray();
	
			StringBuffer sb = new StringBuffer();
			//write callstack in reverse order for debugger
			for(int i=oArr.length-1;i>=0;i--)
			{
				jRunTime rt = (jRunTime)oArr[i];
				sb.append(rt.getBASICName()).append(",").append(rt.getLastLineNumber());
				if(i>0)
					sb.append(",");
			}
			_sos.write(sb.toString().getBytes());
		}
		else
			_sos.write("N/A".getBytes());
	}
	
	/**
	 * Start a new Unit of Work if there is no Unit of Work running.
	 * Reset the Unit of Work KPI Map with values from the current session.
	 * @param unitOfWorkName
	 * @return the static Unit of Work data if it was created
	 */
	public HashMap<UnitOfWorkKPI, Long> startUnitOfWork(String unitOfWorkName)
	{
		// A second start while one unit is running is ignored and returns null, so the first
		// snapshot is kept.
		if(currentUnitOfWork == null)
		{
			currentUnitOfWork = unitOfWorkName;
			dumpUnitOfWorkKPI(false);	
			return _hmUnitOfWorkKPI;
		}
		return null;
	}
	
	/**
	 * End the current Unit of Work.
	 * All values are updated with it's delta value
	 * @return return the static Unit of Work data if it was created
	 */
	public HashMap<UnitOfWorkKPI, Long> endUnitOfWork()
	{
		// Ending does not clear currentUnitOfWork. resetUnitOfWork must be called before a new
		// unit can start, and ending twice would subtract from a value that is already a delta.
		if(currentUnitOfWork != null)
		{
			dumpUnitOfWorkKPI(true);	
			return _hmUnitOfWorkKPI;
		}
		return null;
	}
	
	/**
	 * Drops the information about current unit of work
	 */
	public void resetUnitOfWork()
	{
		currentUnitOfWork = null;	
	}
	
	/** 
	 * Update all Unit Of Work KPI with current value 
	 * @param finalValue true if it's the final value for the Unit of Work
	 * */
	private void dumpUnitOfWorkKPI(boolean finalValue)
	{
		// startUnitOfWork stores a snapshot of each KPI. endUnitOfWork replaces it with the delta,
		// for example snapshot 120 and current 150 give 30. The delta step relies on a snapshot
		// being present for every KPI.
		for(UnitOfWorkKPI unitOfWorkKPI : UnitOfWorkKPI.values())
		{
			if(finalValue)
			{
				_hmUnitOfWorkKPI.put(unitOfWorkKPI, unitOfWorkKPI.getValue(this) - _hmUnitOfWorkKPI.get(unitOfWorkKPI));
			}
			else
			{
				_hmUnitOfWorkKPI.put(unitOfWorkKPI, unitOfWorkKPI.getValue(this));
			}
		}
	}
	
	public boolean isEnabled()
	{
		return _bEnabled;
	}

	/**
	 * @return true if JIMI is enabled
	 */
	@Override
	public boolean isJimiOn() 
	{
		return _bEnabled;
	}
	
	/**
	 * Returns the current stack depth as a byte array
	 * @return byte[] of current stack depth
	 */
	private byte[] getStack()
	{
		// The output is "1,<depth>", for example a call stack of 4 entries gives "1,4". The
		// leading 1 is constant.
		int i = 1;
		int size = _session._callStack.size();
		return (i+","+size).getBytes();
	}
	
	/**
	 * Create a new statistics output file (closes the old one)
	 * @param sFile output file path
	 */
	private void initialize(String sFile)
	{
		// A null name opens no stream and clears the session's log generation flag. Later trace
		// calls then find _sos null and write nothing, and super.reset() is not reached.
		if(sFile==null)
		{
			sFile="session_"+_session.atVar.USERNO + ".log";
			_session.set_generateSessionLog(false);
			return;
		}
		
		// With append mode on, asking again for the file that is already open keeps the open
		// stream. Any other case closes the old stream and opens a new one.
		if(sFile.equals(_sCurrentFile))
			if(_sos!=null && bAppend)
				return;
				 
		_sCurrentFile = sFile;
		
		if(_sos != null)
			closeFile();
		
		if(_bEnabled)
		{
			File ff = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.jimi", ConstantsKeyJIMI.DEFAULT_JIMI_DIR));
			if(!ff.exists())
				ff.mkdirs();
			ff = new File(ff, _sCurrentFile);
		
			try 
			{
				// The append flag is read again from the configuration here rather than taken from
				// bAppend. A missing directory or an unwritable file is only logged, leaving _sos
				// null so later trace calls are skipped.
				_sos = new StatisticsOutputStream(new FileOutputStream(ff, TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.append", false)));
			} 
			catch(FileNotFoundException e) 
			{
				logger.error("ERROR",e);
			}
		}
		// Statistics are reset even when tracing is disabled and no file was opened.
		super.reset();
	}

	/**
	 * Sets true to enable tracing
	 * @param value true for tracing
	 */
	public void setEnabled(boolean value) 
	{
		setJimiOn(value);
	}

	/**
	 * Sets true to enable tracing
	 * @param b true for tracing
	 */
	@Override
	public void setJimiOn(boolean b) 
	{
		// A configured value of -1 locks the flag, so JMX or runtime calls cannot switch tracing
		// on or off; every other value lets the flag change.
		if(_iEnabled != -1)
		{
			_bEnabled = b;
			// Switching on reopens the current file. If no file was ever set, this turns session
			// log generation off instead.
			if(b && _session.is_generateSessionLog())
				initialize(_sCurrentFile);
		}
		else
			logger.warn("JIMI flag cannot be modified. Check Configuration 'temn.tafj.runtime.jimi.on'");
	}

	/**
	 * Closes the current output file
	 */
	public void closeFile()
	{
		if(_sos != null)
		{
			try 
			{ 
				// Close errors are ignored; the stream is dropped in any case, so a later
				// initialize opens a fresh one.
				_sos.close(); 
			} 
			catch (IOException e) 
			{
			}
			
			_sos = null;
		}
	}
	
	/**
	 * Returns true if CALL tracing is enabled
	 * @return true if CALL tracing is set
	 */
	@Override
	public boolean isJimiTraceCall() 
	{
		return _bTraceCall;
	}

	/**
	 * Sets to true to enable Call tracing
	 * @param value true for tracing
	 */
	@Override
	public void setJimiTraceCall(boolean value) 
	{
		_bTraceCall = value;
	}

	/**
	 * Log a CALL statement
	 * @param rt reference to the runtime subroutine {@link jRunTime}
	 * @param success result from that subroutine
	 */
	public void call(jRunTime rt,int success)
	{
		if(!_bEnabled || !_bTraceCall)
			return;
		if(_sos != null)
		{
			_sos.write(CALL_SUBNAME); 
			_sos.write(rt.getBASICName().getBytes()); 
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(SUCCESS); 
			_sos.write(String.valueOf(success).getBytes());
			_sos.write(SOURCE);
			writeCallStack();
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
	}

	/**
	 * Log an OPEN statement
	 * @param sFile filename from OPEN statement
	 * @param success result from OPEN
	 */
	public void open(String sFile,int success)
	{
		if(!_bEnabled || !_bTraceOpen)
			return;
		
		if(_sos != null)
		{
			_sos.write(OPEN_FILENAME); 
			_sos.write(sFile.getBytes()); 
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(SUCCESS); 
			_sos.write(String.valueOf(success).getBytes());
			_sos.write(SOURCE);
			writeCallStack();
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
	}

	/**
	 * Log a FILELOCK statement
	 * @param sFile filename from FILELOCK statement
	 */
	public void fileLock(String sFile)
	{
		// Lock lines have no SUCCESS field, unlike OPEN and READ.
		if(!_bEnabled || !_bTraceLocks || _sos== null)
			return;
		
		_sos.write(FILELOCK_FILENAME); 
		_sos.write(sFile.getBytes()); 
		_sos.write(STACK);
		_sos.write(getStack());
		_sos.write(SOURCE);
		writeCallStack();
		
		_sos.write(PATHLENGTH); 
		_sos.write(String.valueOf(_lPathLength).getBytes());
		
		_sos.write(TIME);
		_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
		_sos.newLine();
	}

	/**
	 * Log a FILEUNLOCK statement
	 * @param sFile filename of FILEUNLOCK statement
	 */
	public void fileUnlock(String sFile)
	{
		if(!_bEnabled || !_bTraceLocks || _sos== null)
			return;
		
		_sos.write(FILEUNLOCK_FILENAME); 
		_sos.write(sFile.getBytes()); 
		_sos.write(STACK);
		_sos.write(getStack());
		_sos.write(SOURCE);
		writeCallStack();
		
		_sos.write(PATHLENGTH); 
		_sos.write(String.valueOf(_lPathLength).getBytes());
		
		_sos.write(TIME);
		_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
		_sos.newLine();
	}

	/**
	 * Log a PERFORM statement
	 * @param sCommand the command name from the PERFORM statement
	 * @param success the return value from PERFORM statement
	 */
	public void perform(String sCommand,int success)
	{
		if(!_bEnabled || !_bTracePerform)
			return;
		
		if(_sos != null)
		{
			_sos.write(PERFORM_COMMAND); 
			_sos.write(sCommand.getBytes()); 
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(SUCCESS); 
			_sos.write(String.valueOf(success).getBytes());
			_sos.write(SOURCE);
			writeCallStack();
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
	}

	/**
	 * Log a RELEASE statement
	 * @param sFile filename from RELEASE statement
	 * @param sKey key from RELEASE statement
	 */
	public void release(String sFile,String sKey)
	{
		if(!_bEnabled || !_bTraceLocks || _sos== null)
			return;
		
		// An empty or null file name falls back to the bare RELEASE tag, and the key field is left
		// out when empty.
		if(sFile!=null && sFile.length()>0)
		{
			_sos.write(RELEASE_FILENAME);
			_sos.write(sFile.getBytes());
		}
		else
			_sos.write(RELEASE);
		_sos.write(STACK);
		_sos.write(getStack());
		if(sKey!=null && sKey.length()>0)
		{
			_sos.write(KEY);
			_sos.write(sKey.getBytes());	
		}
		_sos.write(SOURCE);
		writeCallStack();
		_sos.write(PATHLENGTH); 
		_sos.write(String.valueOf(_lPathLength).getBytes());
		_sos.write(TIME);
		_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
		_sos.newLine();
	}

	/**
	 * Log a return from subroutine/function statement
	 * @param rt reference to the subroutinename {@link jRunTime}
	 */
	public void callReturn(jRunTime rt)
	{
		if(!_bEnabled || !_bTraceCall || _sos== null)
			return;
		
		_sos.write(RETURN_SUBNAME); 
		_sos.write(rt.getBASICName().getBytes()); 
		_sos.write(STACK);
		_sos.write(getStack());
		_sos.write(SOURCE);
		writeCallStack();
		_sos.write(PATHLENGTH); 
		_sos.write(String.valueOf(_lPathLength).getBytes());
		_sos.write(TIME);
		_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
		_sos.newLine();
	}

	/**
	 * Log a SELECT statement by filename with return value 
	 * @param sFile filename from SELECT statement
	 * @param success value returned from SELECT
	 */
	public void select(String sFile,int success)
	{
		if(!_bEnabled || !_bTraceSelect)
			return;
		
		if(_sos != null)
		{
			_sos.write(SELECT_FILENAME); 
			_sos.write(sFile.getBytes()); 
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(SUCCESS); 
			_sos.write(String.valueOf(success).getBytes());
			_sos.write(SOURCE);
			writeCallStack();
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
	}
	/**
	 * Log a READ/MATREAD/READV statement
	 * @param sFile filename of readfrom file
	 * @param sKey key read from the file
	 * @param iSize size of the record that was read
	 * @param bLocked true if the record was locked
	 * @param success value returned from the read operation
	 */
	public void read(String sFile,String sKey,int iSize,boolean bLocked,int success)
	{
		if(!_bEnabled || !_bTraceRead)
			return;
		
		if(_sos != null)
		{
			_sos.write(READ_FILENAME); 
			// sFile and sKey are used without a null check, so callers must pass both.
			_sos.write(sFile.getBytes()); 
			_sos.write(SIZE); 
			_sos.write(String.valueOf(iSize).getBytes());
			_sos.write(TRANSACTION); 
			_sos.write((_bInTrans?BYTEYES:BYTENO));
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(KEY); 
			_sos.write(sKey.getBytes()); 
			_sos.write(LOCKED); 
			_sos.write((bLocked?BYTE1:BYTE0));
			_sos.write(SUCCESS); 
			_sos.write(String.valueOf(success).getBytes());
			_sos.write(SOURCE);
			writeCallStack();
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
	}

	/**
	 * Log a WRITE/MATWRITE/WRITEV statement and update the statistics
	 * @param sFile filename of the written to file
	 * @param sKey key for the written record(s)
	 * @param op operation type (WRITE/MATWRITE/WRITEV/WRITEVU/etc)
	 * @param image image of the record
	 * @param bLocked true if the record was/is locked
	 */
	@Override
	public void write(String sFile,String sKey,String op,String image,boolean bLocked,int size)	
	{
		// Statistics are recorded either when tracing has an open stream or when session log
		// generation is off. When logging is on but no stream is open, the whole call is dropped,
		// including the superclass statistics.
		if( _bEnabled && _sos != null || !_session.is_generateSessionLog())
		{
			// A line is written only when tracing and WRITE tracing are on and session logging is
			// active; the statistics below are updated whatever the trace flags say.
			if(_bEnabled && _bTraceWrite && _session.is_generateSessionLog())
			{
				_sos.write(WRITE_FILENAME); 
				_sos.write(sFile.getBytes()); 
				_sos.write(SIZE); 
				// The logged size is the length of the image, not the size argument.
				_sos.write(String.valueOf(image.length()).getBytes());
				
				_sos.write(TRANSACTION); 
				_sos.write((_bInTrans?BYTEYES:BYTENO));
				
				_sos.write(STACK);
				_sos.write(getStack());
				_sos.write(KEY); 
				_sos.write(sKey.getBytes()); 
				_sos.write(LOCKED); 
				_sos.write((bLocked?BYTE1:BYTE0));
				_sos.write(SOURCE);
				writeCallStack();
				_sos.write(PATHLENGTH); 
				_sos.write(String.valueOf(_lPathLength).getBytes());
				_sos.write(TIME);
				_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
				_sos.newLine();
			}
			super.write(sFile, sKey, op, image, bLocked, size);
			super.writeSimulation(sFile, sKey, op, image, bLocked, size, _session);
		}
	}
	
	/**
	 * Log a DELETE/MATDELETE statements
	 * @param sFile filename for the delete
	 * @param sKey key to the record before delete
	 * @param op operation type (DELETE/MATDELETE)
	 * @param bLocked true if the record(s) was/is locked
	 */
	@Override
	public void delete(String sFile,String sKey,String op,boolean bLocked,int size)
	{
		// Same gate as write: with logging on and no open stream, neither a trace line nor
		// statistics are produced.
		if(!(_bEnabled && _sos != null || !_session.is_generateSessionLog()))
			return;
		
		// DELETE lines follow the WRITE trace flag. No separate delete flag exists.
		if(_bTraceWrite && _session.is_generateSessionLog())
		{					
			_sos.write(DELETE_FILENAME); 
			_sos.write(sFile.getBytes()); 
			_sos.write(TRANSACTION); 
			_sos.write((_bInTrans?BYTEYES:BYTENO));
				
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(KEY); 
			_sos.write(sKey.getBytes()); 
			_sos.write(LOCKED); 
			_sos.write((bLocked?BYTE1:BYTE0));
					
			_sos.write(SOURCE);
			writeCallStack();
			
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
			
		super.delete(sFile, sKey, op, bLocked, size);
		super.deleteSimulation(sFile, sKey, op, bLocked, size, _session);
	}
	/**
	 * Records a CLEARFILE for the simulation
	 * @param sFile filename being cleared
	 */
	public void clearfile(String sFile)
	{
		super.clearSimulation(sFile, _session);
	}

	/**
	 * Log a TRANSTART statement and set the statistics to indicate that transaction mode is on
	 * @param sFile filename of the written to file
	 */
	public void transtart(String sFile)
	{		
		// Same gate as write; the transaction state in the superclass is changed only when this
		// gate passes.
		if(!(_bEnabled && _sos != null || !_session.is_generateSessionLog()))
			return;
		
		if(_bTraceTrans && _session.is_generateSessionLog())
		{
			_sos.write(TRANSTART); 
			_sos.write(sFile.getBytes()); 
			_sos.write(TRANSACTION); 
			// This is logged before super.transtart(), so it shows the state before the
			// transaction began.
			_sos.write((_bInTrans?BYTEYES:BYTENO));
			_sos.write(STACK);
			_sos.write(getStack());
			_sos.write(SOURCE);
			writeCallStack();
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
		
		super.transtart();		
	}

	/**
	 * Log a TRANSEND statement and reset the statistics to indicate that transaction mode is off
	 * <pre>
	 * TRANSEND
	 * </pre>
	 */
	@Override
	public void transend()
	{		
		if(!(_bEnabled && _sos != null || !_session.is_generateSessionLog()))
			return;
		
		if(_bTraceTrans && _session.is_generateSessionLog())
		{
			_sos.write(TRANSEND); 
	
			_sos.write(TRANSACTION); 
			// This is logged before super.transend(), so it normally shows the transaction still
			// open.
			_sos.write((_bInTrans?BYTEYES:BYTENO));
			
			_sos.write(STACK);
			_sos.write(getStack());
			
			_sos.write(SOURCE);
			writeCallStack();
			
			_sos.write(PATHLENGTH); 
			_sos.write(String.valueOf(_lPathLength).getBytes());
			
			_sos.write(TIME);
			_sos.write(String.valueOf(System.currentTimeMillis()).getBytes());
			_sos.newLine();
		}
		
		super.transend();
		// Output held by the superclass during the transaction is copied into the trace file only
		// after the transaction has ended, so it follows the TRANSEND line.
		if(_sos != null)
			super.getOutputStream().flushTo(_sos);
	}

	/**
	 * @return the image count followed by the held before-images
	 */
	public jVar getHoldIOBefore()
	{
		// The result is the image count written as digits, followed directly by the held
		// before-images; a count of 3 gives "3" then the images.
		char[] chTemp = String.valueOf(imageCountBefore).toCharArray();
		CharArrayWriter caw = new CharArrayWriter(chTemp.length + cawIOBefore.size());
		try {
			caw.write(chTemp);
			caw.write(( super.cawIOBefore.toCharArray()));
		} catch (IOException e) {
		}
		return jVarFactory.get(caw.toCharArray());
	}
	
	/**
	 * @return the image count followed by the held after-images
	 */
	
	public jVar getHoldIOAfter()
	{
		char[] chTemp = String.valueOf(imageCountAfter).toCharArray();
		// Output is the after-image count followed directly by the after-images; the initial
		// capacity is only a sizing hint.
		CharArrayWriter caw = new CharArrayWriter(chTemp.length + cawIOBefore.size());
		try {
			caw.write(chTemp);
			caw.write((super.cawIOAfter.toCharArray()));
		} catch (IOException e) {
		}
		return jVarFactory.get(caw.toCharArray());
	}

	
	
	public jVar getHoldIOSimulation()
	{
		char[] chTemp = String.valueOf(imageCountAfterSimulation).toCharArray();
		// The capacity is only a starting size; CharArrayWriter grows as needed.
		CharArrayWriter caw = new CharArrayWriter(chTemp.length + cawIOAfterSimulationFileName.length());
		// System variable 1039 selects the content. Value 1 returns the export data; 3 and 7
		// return file names, operations, records and images joined by field marks. Any other value
		// returns an empty value.
		int flag = _session.getSystemVar(1039).toInt();
		try 
		{
				switch(flag)
				{
					case 1 :
						caw.write(this.cawIODWExportData.toString());
						break;
					case 3 :
					case 7 :
						caw.write(cawIOAfterSimulationFileName.toString());caw.write(ConstantsBasic.FM);
						caw.write(cawIOAfterSimulationOperation.toString());caw.write(ConstantsBasic.FM);
						caw.write(cawIOAfterSimulationRecord.toString());caw.write(ConstantsBasic.FM);
						caw.write(cawIOAfterSimulationImage.toString());
						break;
					default:
						caw.write("");
						break;
				
				}
		
		
		} catch (IOException e) {
		}
		return jVarFactory.get(caw.toCharArray());
	}
	
	public Object getCurrentUnitOfWork() 
	{
		return currentUnitOfWork;
	}

	@Override
	/**
	 * @return output file
	 */
	public String getCurrentOutputFile() 
	{
		return _sCurrentFile;
	}
	
	// This returns null when profiling is disabled, not an empty map.
	public HashMap<String, HashMap<String, Long>> getHMBasicProfilling()
	{
		HashMap<String, HashMap<String, Long>> resHashMap = null;
		if(_hmBasicProfiling != null)
		{
			resHashMap = new HashMap<String, HashMap<String, Long>>();
			synchronized(_hmBasicProfiling)
			{
				Collection<BasicProfiling> basicProfilingCollection = _hmBasicProfiling.values();
				
				long internalSubroutineTimeMS = 0;
				// Only positive effective times add to the total, and entries with negative
				// effective time are left out of the result.
				for(BasicProfiling basicProfiling: basicProfilingCollection)
					if(basicProfiling.getEffectiveTimeMs() > 0)
						internalSubroutineTimeMS += basicProfiling.getEffectiveTimeMs();
				
				for(BasicProfiling basicProfiling: basicProfilingCollection)
				{
					HashMap<String, Long> tempHashMap = new HashMap<String, Long>();
					String subroutineName = basicProfiling.getBasicSubroutineName();
					if(basicProfiling.getEffectiveTimeMs() >= 0)
					{
						tempHashMap.put("NbCall", basicProfiling.getNbCall());
						tempHashMap.put("TotalTime", basicProfiling.getTotalTimeMs());
						tempHashMap.put("EffectiveTime", basicProfiling.getEffectiveTimeMs());
						if(internalSubroutineTimeMS > 0)
							tempHashMap.put("PercentTotal", basicProfiling.getEffectiveTimeMs() * 100 / internalSubroutineTimeMS);
						else
							tempHashMap.put("PercentTotal", (long)0);
						
						resHashMap.put(subroutineName, tempHashMap);
					}
				}
			}
		}
		return resHashMap;
	}
	
	/**
	 * @return an instance of TabularData containing the BASIC Profiling statistics
	 */
	public TabularData getBasicProfiling() 
	{
		if(_hmBasicProfiling == null)
			return null;
		
		String[] itemNames = {"Subroutine","NbCall","TotalTime","EffectiveTime","PercentTotal"};
		OpenType[] openTypes = { SimpleType.STRING,SimpleType.LONG,SimpleType.LONG,SimpleType.LONG,SimpleType.LONG };
		TabularDataSupport profilingTable = null;
		try
		{
			CompositeType  profilingRowType = 
					new CompositeType("BASICProfiling", 
							"BASIC Subroutines statistics", 
							itemNames, 
							itemNames, 
							openTypes);
			// Rows are indexed by subroutine name, and TabularDataSupport rejects a second row
			// with the same name.
			String[] indexNames = {"Subroutine"};
			TabularType tabularType = new TabularType( "MyTypeName",
													   "MyDescription",
													   profilingRowType,
													   indexNames);
			
			profilingTable = new TabularDataSupport(tabularType);
			CompositeData profilingData;
			// The value map is reused for every row. Each row sets all five keys again, so no
			// value carries over from the previous subroutine.
			HashMap<String, Object> itemValues = new HashMap<String, Object>();
			synchronized(_hmBasicProfiling)
			{
				Collection<BasicProfiling> basicProfilingCollection = _hmBasicProfiling.values();
				
				long internalSubroutineTimeMS = 0;
				for(BasicProfiling basicProfiling: basicProfilingCollection)
					if(basicProfiling.getEffectiveTimeMs() > 0)
						internalSubroutineTimeMS += basicProfiling.getEffectiveTimeMs();
				
				for(BasicProfiling basicProfiling: basicProfilingCollection)
				{
					if(basicProfiling.getEffectiveTimeMs() >= 0)
					{
						itemValues.put("Subroutine", basicProfiling.getBasicSubroutineName());
						itemValues.put("NbCall", basicProfiling.getNbCall());
						itemValues.put("TotalTime", basicProfiling.getTotalTimeMs());
						itemValues.put("EffectiveTime", basicProfiling.getEffectiveTimeMs());
						if(internalSubroutineTimeMS > 0)
							itemValues.put("PercentTotal", basicProfiling.getEffectiveTimeMs() * 100 / internalSubroutineTimeMS);
						else
							itemValues.put("PercentTotal", (long)0);
						
						profilingData = new CompositeDataSupport( 
															profilingRowType,
											                itemValues) ;
						profilingTable.put(profilingData);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return profilingTable;
	}
	
	/**
	 * @return a CSV file name containing the BASIC Profiling statistics
	 */
	public String dumpBasicProfiling() 
	{
		if(_hmBasicProfiling == null)
			return "";
		
		// Write content to a CSV file
		File dir = new File(TAFJSystem.findHome().getAbsolutePath(),"stats");
		if (!dir.exists())
			dir.mkdirs();
		File csvFile = new File(dir,"BASIC_Stats_" + _session.getSessionID() + ".csv");
		int i = 0;
		// An existing dump is never overwritten: the suffixes _1, _2 and so on are tried until a
		// free name is found.
		while(csvFile.exists())
		{
			i++;
			csvFile = new File(dir, "BASIC_Stats_" + _session.getSessionID() + "_" + i + ".csv");
		}
		
		try
		{
			FileWriter writer = new FileWriter(csvFile);
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			synchronized(_hmBasicProfiling)
			{
				Collection<BasicProfiling> basicProfilingCollection = _hmBasicProfiling.values();
				
				// The CSV has no PercentTotal column, and negative effective times are written as
				// they are, unlike the JMX views.
				bufferedWriter.write("SUBROUTINE,NbCall,TotalTime(ms),EffectiveTime");
				bufferedWriter.newLine();
				
				for(BasicProfiling basicProfiling: basicProfilingCollection)
				{
					bufferedWriter.append(basicProfiling.getBasicSubroutineName()).append(",");
					bufferedWriter.append(String.valueOf(basicProfiling.getNbCall())).append(",");
					bufferedWriter.append(String.valueOf(basicProfiling.getTotalTimeMs())).append(",");
					bufferedWriter.append(String.valueOf(basicProfiling.getEffectiveTimeMs()));
					bufferedWriter.newLine();
				}
			}
			bufferedWriter.flush();
			bufferedWriter.close();
		}
		catch(IOException e)
		{
			logger.error("Failed to dump BasicProfiling Informations in " + csvFile.getAbsolutePath(), e);
		}
		
		// The path is returned even when writing failed, so the file may be missing or partial.
		return csvFile.getAbsolutePath();
	}
	
	/**
	 * Reset BASIC Profiling statistics
	 */
	public void resetBasicProfiling() 
	{
		if(_hmBasicProfiling == null)
			return;
		
		try
		{
			synchronized(_hmBasicProfiling)
			{
				// The lock matches the one taken by the readers above, so a view never sees a
				// half-cleared map.
				_hmBasicProfiling.clear();
			}	
		}
		catch(Exception e)
		{
			
		}
	}
}
