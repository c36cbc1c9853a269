package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.locking.LockRecord;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.performance.Counter;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.debugger.ConditionalBreakpointManager;
import com.fendenor.tafj.unittest.tUnitTestLockedException;
import com.fendenor.tafj.unittest.tUnitTestTable;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database DataAccessConductor object.
 */
public class JDBCDataAccessConductor implements IDataAccessConductor,ConstantsSystem
{
    static final Logger logger=LoggerFactory.getLogger("DATABASE");

    static final Logger logger_STORAGE=LoggerFactory.getLogger("STORAGE");

    protected final DataAccessExecutor dta;

    private jVar WRITEVUFULLRECVAR = jVarFactory.get();

    private jVar WRITEVUFIELDVAR   = jVarFactory.get();

    protected final jSession _session;

    private static boolean OPTOMIZE_DB_LOCKING=false;



    private static boolean immediateFailureOnDBError=false;



    private static int UD_MAX_SIZE;



    /**
     * Write a record to a disk file.
     *
     * @param recKey The record key.
     * @param file A jVar holding the file descriptor.
     * @param record A jVar record.
     * @param fieldPos A field position.
     * @param error A jVar error.
     * @param writeFlags The write operation flags.
     * @param onlyClearFile Not used.
     * @return Integer result.
     */
    protected int writeDiskFile(jVar recKey, jVar file, 
    		jVar record, int fieldPos, jVar error, int writeFlags, boolean onlyClearFile) 
    {
		   
		int writeResult=0;
		
		long start=System.currentTimeMillis();
	    
		jTable fileIn = file.getFileDescriptor();
		
		String fileName = file.getFileDescriptor().getJbaseFileName();
	    
	    logger_STORAGE.debug("WRITE : invoked on {}/{} file at {} ",
				 new Object[] {fileName,recKey,(_session.getBasicCallStack().toString().replace("\n", ""))});
	    
	    File fileObject = new File(fileName);
		// The directory is reused if present and created if absent; only a failed mkdirs on a
		// missing directory sends the write to the error branch, which sets error to 32768 and
		// returns 1.
		if (!(!fileObject.exists() && !fileObject.mkdirs())) {
	    
		    String recKeyIn = recKey.toString();
		    String recKeyInBase64 = BasicConvert.convertFileNameMetaCharsToAscii(recKeyIn);
		    File fileRecordObject = new File(fileObject,recKeyInBase64);
		    String filenameObject=fileObject.getName();
			
		    if(logger.isDebugEnabled()){
			    logger.debug("Writing File: "+fileName+" fullpath : "+fileRecordObject.getAbsolutePath());
		    }
		
		    // perform vu on existing record
			
			if (writeFlags==3 || writeFlags==4) {
				
				WRITEVUFULLRECVAR.CLEAR();
				
				WRITEVUFIELDVAR.set(fieldPos);
				
			    if (read(WRITEVUFULLRECVAR, file, recKey, error)==0) {
			
				    record=_session.jvHelper.REPLACE(WRITEVUFULLRECVAR, WRITEVUFIELDVAR, record);
				    
					// Flag 3 releases the record lock here and again after the write further down;
					// flag 4 keeps the lock.
					if (writeFlags==3) {
						
				    	dta.release(filenameObject+"*"+recKeyIn, String.valueOf(_session.getSessionID()),false);
						
					}
				
			    } else {
			
				    return 1;
			
			    }
			
			}
		    
			if(ConditionalBreakpointManager.INSTANCE.size() > 0){
				//Check is Breakpoint required
				_session.checkConditionalBreak("WRITE", file.toString(),recKeyIn);
			}
			
			// A held file is written through the session IO rather than to disk, and for flags 10,
			// 6 and 3 the record lock is released afterwards.
			if(fileIn.isHold()) {
				
				//held file, written through the session IO

				int rcode = _session.getIO().WRITE(fileIn.getJbaseFileName(), recKeyIn, record.toString());
				// Only flags 10, 6 and 3 release the record lock; flags 2 and 4 write and keep it.
				if(writeFlags==10 || writeFlags==6 || writeFlags==3) {
					
					dta.release(filenameObject+"*"+recKeyIn, String.valueOf(_session.getSessionID()),false);
					
				} 
				
				writeResult=rcode;
			
			}else {
				
				//using file store
				if(writeFlags==10 || writeFlags==6 || writeFlags==3) {
				
					// Flag 6 converts the XML form back to a dynamic array before it is written to
					// disk.
					if(writeFlags==6) {
						
						//need to call XMLTODYN here
						jVar t1=_session.VarCache.get();
						jVar t2=_session.VarCache.get();
						
						record.set(_session.getFunctions().XMLTODYN(record,t1,t2));
					}
					
					// The byte conversion flag is true when the file encoding name does not
					// contain "UTF", so it depends on the configured encoding.
					int rcode = Util.writeFileFromCharArray(fileRecordObject, record.toCharArray(), fileIn.getFileEncoding(), true, !fileIn.getFileEncoding().toUpperCase().contains("UTF"), null);
					
					dta.release(filenameObject+"*"+recKeyIn, String.valueOf(_session.getSessionID()),false);
					
					writeResult=rcode;
				
				}
		    
				// Flags 2 and 4 write without releasing the lock. Any flag not listed in either
				// branch writes nothing and returns 0.
				if(writeFlags==2 || writeFlags==4) {
		    
					int rcode = Util.writeFileFromCharArray(fileRecordObject, record.toCharArray(), fileIn.getFileEncoding(), true, !fileIn.getFileEncoding().toUpperCase().contains("UTF"), null);
		
					writeResult=rcode;
				
				} 
			
		    }
		    
		    if(logger.isDebugEnabled()){
		    	logger.debug("writeDiskFile: Inserted file/recId: "+fileRecordObject + "/"+ recKeyIn + " rec: "+ record );
		    }

			if(writeResult!=0) {
		       	
				logger.error("failed writing: "+ recKeyIn + " with return value "+writeResult);
				
			}
				    			
		    if(logger.isDebugEnabled()){
		    logger.debug("end recKeyIn:"+recKey);
		    }
		    
			// The elapsed time and count are added to the session IO statistics only on the path
			// where the directory was usable.
			long stop = System.currentTimeMillis();
			_session.inputIOWriteTime+=(stop-start);
			_session.inputIOTime+=(stop-start);
			_session.inputIOWriteCount+=1;
	    	return writeResult;
	    }
	    else
	    {
	    	if(error!=null && !error.isNull()) error.set(32768L);
	    	writeResult=1;
	        logger.error("Error Writing File: "+fileName+" fullpath : "+fileObject.getAbsolutePath());
	    }
	    return writeResult;
    }

    /**
     * Reads one record from a directory-backed file, or through the session IO when the file is
     * held. Returns 0 on success, 1 when the record is not found or a lock cannot be taken without
     * the locked flag, 2 when a locked-flag lock fails, and 3 when the file is missing and
     * readFlags has bit 8 set.
     */
    public int readDiskFile(jTable fileObject, jVar jVarToReadInto, jVar recKey, int fieldPos, jVar error, int readOperationFlags,int readFlags,String options) {
    	
    	int writeResult=0;
    	long start=System.currentTimeMillis();
    	String fileName = fileObject.getJbaseFileName();
    	String recKeyIn = recKey.toString();
    	
    	int readLockFlag = 0;
    	
		// Bit 4 of readFlags marks a read that has a LOCKED clause, which changes a lock failure
		// from result 1 to result 2.
		if((readFlags & 4) == 4) {
			
			readLockFlag = 1;
			
		}
		       
        if (fileName == null) { 
        	
        	fileName = fileObject.getJedi().toString();
        	
        }
        
        logger_STORAGE.debug("READ : invoked on {}/{} file at {} ",new Object[] {fileName,recKeyIn,
     		   (_session.getBasicCallStack().toString().replace("\n", ""))});
        
        logger.debug("Reading disk file: "+fileName);
        File file=new File(fileName);

		if (file.exists() || fileObject.isHold()) {
 
		    if(ConditionalBreakpointManager.INSTANCE.size() > 0){
		    	
			    //Check is Breakpoint required
		    	_session.checkConditionalBreak("READ", fileName,recKeyIn);
			
		    }
		    
		    CharArray record=null;
		    
		    // Cases 2, 4 and 5 take the record lock and then fall through into the plain read
		    // cases. This is why the first case block has no break.
		    switch(readOperationFlags) {
		    	case 2 : 
		    	case 4 :
		    	case 5 : {
		    		
		    		boolean lockSuccess;

		    		String basefileName = file.getName();
		    		// When database lock management and lock optimisation are both on, the lock
		    		// goes through the table-aware lock call; otherwise the name-based lock is
		    		// used. Both use "file*key" as the lock name.
		    		if (dta.isDatabaseLockManager() && OPTOMIZE_DB_LOCKING){
	    				lockSuccess = dta.lock(fileObject, basefileName+"*"+recKeyIn, String.valueOf(_session.getSessionID()), readLockFlag == 0,true).isLockedReturnStatus();    		
	    			}else {	
		    		//aquire a lock for this file
		    		lockSuccess = dta.lock(basefileName+"*"+recKeyIn, String.valueOf(_session.getSessionID()),
													(readLockFlag == 0),true);
	    			}
		    		
		    		if (lockSuccess) {
		    			_session.getStatisticsLocks().incLock();
		    		} else {
			    		
			    		if(readLockFlag != 0) {
				    		
				    		writeResult=2;
				    		
			    		} else {
			    			
			    			writeResult=1;
			    			
			    		}
		    			
		    			return writeResult;
		    			
		    		}		   			    		
		    		
		    	}
		    	case 1 : 
		    	case 3 :
		    	case 8 : {
		    		
		    		// The PROC file returns session statistics in fields 18 to 24 and memory use
		    		// in field 14 instead of reading a record from disk.
		    		if (file.getName().equals("PROC")){
	                    //don't read as file record is not relevant for PROC
	                    jVarToReadInto.set(18,0,0,Long.valueOf(_session.getStatisticsDatabase().getOpenCount()),null);
	                    jVarToReadInto.set(19,0,0,Long.valueOf(_session.getStatisticsDatabase().getReadCount()),null);
	                    jVarToReadInto.set(20,0,0,Long.valueOf(_session.getStatisticsDatabase().getWriteCount()),null);
	                    jVarToReadInto.set(21,0,0,Long.valueOf(_session.getStatisticsDatabase().getDeleteCount()),null);
	                    jVarToReadInto.set(22,0,0,Long.valueOf(_session.getStatisticsDatabase().getClearFileCount()),null);
	                    jVarToReadInto.set(23,0,0,Long.valueOf(_session.getStatisticsRuntime().getPerformCount()),null);
	                    jVarToReadInto.set(24,0,0,Long.valueOf(_session.getStatisticsRuntime().getInputCount()),null);
	
	                    // This value is memory in use, total minus free, even though the variable
	                    // name says free memory.
	                    long freememory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());						  
	                    jVarToReadInto.set(14,0,0,Long.valueOf(freememory),null);				
			  
			  
		    		} else {
						       
			    		//clean recKey before working out the path
			    		String safeRecKeyIn=BasicConvert.convertFileNameMetaCharsToAscii(recKey.toString());
			    		
			    		// readFlag is true when bit 2 or bit 8 is set, and its negation is passed
			    		// to the reader.
			    		boolean readFlag=((readFlags & 2)==2) || ((readFlags & 8)==8);

			    		if(fileObject.isHold()) {
			    				
			    			
			    			CharArray dbData = _session.getIO().READ(fileObject.getJbaseFileName(), recKey.toString());
			    			if(dbData != null) {
			    				
			    				jVarToReadInto.set(dbData);
			    				
				    			// Operations 4 and 3 reduce the result to field fieldPos only.
				    			if(readOperationFlags==4 || readOperationFlags==3) {
				    			
				    				jVarToReadInto.set(_session.jvHelper.get(jVarToReadInto,fieldPos,true));
					    		
				    			}
						    			
				    			writeResult=0;
			    				
			    			}else {
			    				
			    				writeResult=1;
			    				if(error!=null && !error.isNull()) error.set(128L);
			    				
			    			}
			    			
			    		}else {
			    			
			    			
			    			// The record key is converted the same way as in writeDiskFile, so
			    			// both methods resolve to the same file name.
			    			record=Util.readFileInCharArray(new File(file,safeRecKeyIn), UD_MAX_SIZE, !fileObject.getFileEncoding().toUpperCase().contains("UTF"), fileObject.getFileEncoding(),false,null,!readFlag);

			    			if(record!=null) {

			    				jVarToReadInto.set(record);
			    			
				    			// Operation 8 returns the record in XML form. The conversion runs
				    			// before field extraction, although 8 never extracts a field.
				    			if(readOperationFlags==8) {
				    				
				    				//need to call DYNTOXML here
				    				jVar t1=_session.VarCache.get();
				    				jVar t2=_session.VarCache.get();
				    				
				    				jVarToReadInto.set(_session.getFunctions().DYNTOXML(jVarToReadInto,t1,t2));
				    				
				    			}

			    			
				    			if(readOperationFlags==4 || readOperationFlags==3) {
				    				
				    				jVarToReadInto.set(_session.jvHelper.get(jVarToReadInto,fieldPos,true));
					    		
				    			}
						    			
				    			writeResult=0;
			    				
			    			}else {
			    				
			    				writeResult=1;
			    				if(error!=null && !error.isNull()) error.set(128L);
			    				
			    			}
			    			
			    		}
	    				
			    		
	    			}
		    		
		    		break;
		    		
		    	}

	    			
		    	default : {
		    			
		    		break;
		    			
		    	}
		    	
		    }

		    // Mocked data is applied only after a successful read and only while a test runner is
		    // attached.
		    if(writeResult==0 && _session.getApplicationTestRunner() != null) {
    		
		    	//under testing
		    	
    			_session.getApplicationTestRunner().processMockedData(fileName, recKey, jVarToReadInto);

	    	}
		    
		    if (logger.isDebugEnabled() && record!=null) {
		    	logger.debug("record retrieved: " + jVarToReadInto.toCharArray());
		    }
		    
		    
	        if(logger.isDebugEnabled()){
	            logger.debug("end readWithFlags recKey: "+recKey);
	        }
	
	        long stop = System.currentTimeMillis();
	        if(_session != null){
		        _session.inputIOReadTime +=(stop-start);
		        _session.inputIOTime +=(stop-start);
		        _session.inputIOReadCount +=1;
	        }
	        
			
	    }else {
	    		
	    	if(error!=null && !error.isNull()) error.set(32768L);
	    	
    		// Bit 8 of readFlags turns a missing file into result 3 instead of 1.
    		if((readFlags & 8) == 8) {
	    		
    			writeResult=3;
    			
    		} else {
    			
    			writeResult=1;
    			
    		}
	    	
	    	if(_session != null && _session.getBasicCallStack() != null) {
	    		logger.warn("Failed to read disk file: file does not exist "+file.getAbsolutePath()+" at "+(_session.getBasicCallStack().toString().replace("\n", "")) );
	    	} else {
	    		logger.warn("Failed to read disk file: file does not exist "+file.getAbsolutePath());
	    	}
	    	
	    }

        return(writeResult);

    }
    


	/**
	 * Reads one record through the file descriptor, taking a record lock for flags 2, 4 and 5.
	 * Returns 0 on success, 1 for a missing record, null key or ordinary failure, 2 when the
	 * record is locked, and 3 for failures when bit 8 of readTypeFlags is set or immediate failure
	 * is configured. The JDBC event end is always tracked in the finally block.
	 */
	protected int readWithFlags(jVar jVarToReadInto, jVar fileIn, jVar recKeyIn, int fieldPos, jVar error, int readFlags,int readTypeFlags,String options) {

    	EventTrackerFactory.getEventTracker().countEvent(Counter.JDBC_READ).trackEvent(EventType.JDBC_START);
        
        int writeResult=0;
    	long start=System.currentTimeMillis();
    	// The target is cleared first, so every failure path leaves it empty.
    	jVarToReadInto.set("");
    	
    	String RtnFileName = fileIn.getFileName();
         
        String recKey = recKeyIn.toString();
              
        if(logger.isDebugEnabled()){
        	logger.debug("file: "+RtnFileName+" recKey: "+recKeyIn+" flags: "+readFlags+" readTypeFlags: "+readTypeFlags);
        }
        
        CharArray record = null;

    	int readLockFlag = 0;
    	
		if((readTypeFlags & 4) == 4) {
			
			readLockFlag = 1;
			
		}
		
        try{

        	jTable fileDescriptor=fileIn.getFileDescriptor();

        	// With immediate failure configured and no test running, a null descriptor raises
        	// ERROR_DATABASE_NOT_FILE_VAR. In every other case the method returns the error code,
        	// except that under a test with immediate failure it continues with record null.
        	if(fileDescriptor==null) {
        		
				if(error!=null && !error.isNull()) error.set(32768L);
				
	    		if((readTypeFlags & 8) == 8) {
		    		
	    			writeResult=3;
	    			
	    		} else {
	    			
	    			writeResult=1;
	    			
	    		}

	    		
	    		logger.error("null fileDescriptor  failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));

				
	    		if(!immediateFailureOnDBError) {
	    			
		    		return(writeResult);
		    		
	    		} else if (!_session.isRunningTut()) {
	    			//database does not know about this file, it is not initialized
	    			throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_NOT_FILE_VAR, new Object[] {new IOException("Variable is not an opened file descriptor")} );	    			
	    		}
				
        	} else {
        		
	        	if(ConditionalBreakpointManager.INSTANCE.size() > 0){
					//Check is Breakpoint required
					_session.checkConditionalBreak("READ", fileIn.toString(),recKey);
				}
				      
	 	        switch(readFlags){
	 	        
	 		    	case 2 : 
	 		    	case 4 :
	 		    	case 5 : {
	 		    		
	 	        		// An empty key is replaced by "null" so the lock name can still be built.
	 	        		// The key is then refused after the lock is acquired, and that lock is not
	 	        		// released.
	 	        		if(recKey.length() == 0) {
	 		    			recKey="null";
	 		    		}
	 	        		         		
	 		    		//aquire a lock for this record
	 		    		LockRecord recordFromDB = null;
	 		    		boolean lockSuccess;
	 		    		if (dta.isDatabaseLockManager() && OPTOMIZE_DB_LOCKING){
	 		    			
	 		    			recordFromDB = dta.lock(fileDescriptor, RtnFileName+"*"+recKey, String.valueOf(_session.getSessionID()), readLockFlag == 0, false);
	 		    			lockSuccess = recordFromDB.isLockedReturnStatus();
	 		    		}else {
	 		    			lockSuccess = dta.lock(RtnFileName+"*"+recKey, 
	 		    			String.valueOf(_session.getSessionID()),
	 						(readLockFlag == 0));
	 		    			
	 		    		}
	
	 	        		if (lockSuccess) {
		 			    	
	 		    			_session.getStatisticsLocks().incLock();
		 			    	
		 			    	if(fileDescriptor.getSession()==null && fileDescriptor instanceof tUnitTestTable) {
		 			    		
		 			    		//used by tut
		 			    		((tUnitTestTable)fileDescriptor).setSession(_session);
		 			    		
		 			    	}
		 	 			    
		 		 			if(recKey.equals("null")) {
					    		
		 		    			//should report an error for null recordkeys
		 		    			
					    		if(error!=null && !error.isNull()) error.set("RECID passed for read is NULL");
					    		
					    		writeResult=1;
					    		
							    logger.warn("Null RECID failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));
	
					    		return(writeResult);
					    		
					    	}
	
			 			    // The record is read through the descriptor unless the optimised
			 			    // database lock is active; in that case the lock call has already
			 			    // fetched the record.
			 			    if(fileDescriptor instanceof tUnitTestTable || !dta.isDatabaseLockManager() || !OPTOMIZE_DB_LOCKING){
	 		 			    	
	 		 			    	
	 		 			    	//read record using fileDescriptor.read method
	 		 			    	
	 		 			    	if(fileDescriptor instanceof tUnitTestTable) {
	 		 			    		
	 		 			    		try {
	 		 			    			
	 		 			    			record=((tUnitTestTable)fileDescriptor).readLocked(recKey,options,readFlags);
	 		 			    			
	 		 			    		} catch (tUnitTestLockedException e) {
	 		 			    			
	 		 			    			//lock fail
	 		 					    	return(2);
	 		 			    			
	 		 			    		}
	 		 			    		
	 		 			    	} else {
	 		 			    		
	 		 			    		record=fileDescriptor.read(recKey,options,readFlags);
	 		 			    		
	 		 			    	}
	 		 			    	
	 		 			    }else{
	 		 			    	
	 		 			    	//get the data pre-fetched from the lockRecord;
	 		 			    	
	 		 			    	record=recordFromDB.getRecord();
	 		 			
	 		 			    }
	 		    		
	 			    		if(record!=null) {
	 			    			
	 				    		if(error!=null && !error.isNull()) error.set(0L);
	 					    			
	 			    		} else {
	 			    			
					    		writeResult=1;
					    		
					    		if(error!=null && !error.isNull()) error.set(128L);
	 							    			
	 			    		}
	 	    		    			
	 		    		} else {
	
	 	    		    	// With the locked flag set, a lock failure returns 2 so the caller's
	 	    		    	// LOCKED clause can run.
	 	    		    	if(readLockFlag != 0) {
	
	 		    		    	if(recKey.equals("null")) {
	 					    		
	 		    		    		//should report an error for null recordkeys
	 					    		
	 	    		    			if(error!=null && !error.isNull()) error.set("RECID passed for read is NULL");
	 					    		
								    logger.warn("Null RECID failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));
	 		    		    	}
	 		    		    	
	 		    		    	return(2);
	 	    		    	}
	 	    		    		
	 	    		    	// Without a LOCKED clause, a lock failure on an inconsistent lock
	 	    		    	// manager connection is raised as an exception instead of being
	 	    		    	// returned as 2.
	 	    		    	if (!_session.getIsConsistentConnection()) {
	 	    		    					    		    	
	 	    		    		writeResult=3;
	 	    		    			
	 	    		    		logger.error("Failed to acquire lock(READU) without LOCKED clause : Table="+fileIn.toExternalString()+" ID="+recKeyIn.toExternalString());
	 	    		    			
	 	    		    		throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] {new IOException("Failed to acquire lock(READU) without LOCKED clause : Table="+fileIn.toExternalString()+" ID="+recKeyIn.toExternalString())} );
	 	    		    			
	 	    		    	}
	 	    		    	
	 				    	writeResult=2;
	 		        	 
	 				    	return(writeResult);    	
	 		    			
	 		    		}
	 	        		
	 	        		break;
	 		    	}
	 		    	case 1 : 
	 		    	case 3 :
	 		    	case 8 : {
	
	 		    		if(recKey.length() == 0) {
	 		    			
	 		    			if(error!=null && !error.isNull()) error.set("RECID passed for read is NULL");
	 		    			
						    logger.warn("Null RECID failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));
	 		    			
	 		    			return(1);
	 		    		}
	 		    		
	 		    		if(fileDescriptor.getSession()==null && fileDescriptor instanceof tUnitTestTable) {
	 			    		
	 			    		//used by tut
	 			    		((tUnitTestTable)fileDescriptor).setSession(_session);
	 			    		
	 			    	}
	
						record=fileDescriptor.read(recKey,null);
	 		    		
		    			if(record==null) {
	
							writeResult=1;
							
							if(error!=null && !error.isNull()) error.set(128L);
							
			    		}
	 
	 		    		break;
	 		    		
	 		    	}
	 		    		
	 		    	default : {
	 		    			
	 		    		break;
	 	    			
	 		    	}
	 	    	
	 	        }
        	}
 	        
	    	// Field extraction for flags 4 and 3, and XML conversion for flag 8, happen here after
	    	// mocked data is applied, so they work on the mocked record.
	    	if(record!=null) {

	    		jVarToReadInto.set(record);
	    		
			    if(_session.getApplicationTestRunner() != null) {
			    	
	    			_session.getApplicationTestRunner().processMockedData(fileIn, recKeyIn, jVarToReadInto);
	    			
	    		}

	    		
	    		if(readFlags==8) {
					
					//need to call DYNTOXML here
					jVar t1=_session.VarCache.get();
					jVar t2=_session.VarCache.get();
					
					jVarToReadInto.set(_session.getFunctions().DYNTOXML(jVarToReadInto,t1,t2));
					
				}
				
				if(record!=null && (readFlags==4 || readFlags==3)){
					jVarToReadInto.set(_session.jvHelper.get(jVarToReadInto,fieldPos,true));
    			}	    		
	    		
		    }else {
		    	
		    	writeResult=1;
		    	
		    }

		    if (logger.isDebugEnabled() && record != null){
		    	logger.debug("record retrieved: " + jVarToReadInto.toCharArray());
		    }
		    
	        }catch(SQLException ex){
	        	
	        	// With the locked flag set, database errors that match message kinds 2 or 6 are
	        	// treated as a locked record and return 2.
	        	if((readTypeFlags & 4)==4 && (dta.getDBSpecific().containsMessage(ex,2) || dta.getDBSpecific().containsMessage(ex,6))){
	        		
	        		writeResult=2;
	        		
	        	} else if(((readTypeFlags & 8)!=8) && !immediateFailureOnDBError || dta.getDBSpecific().doesSqlErrorMatch(ex, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST)) {
	        		
 			    	if(error!=null && !error.isNull()) error.set(4096L);
 			    	
 			    	if( ((readTypeFlags & 8)==8) &&
 			    			!dta.getDBSpecific().doesSqlErrorMatch(ex, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST) ) {
 			    		
	 			    	logger.error("failed reading.",ex);

 			    		writeResult=3;
 			    		
 			    	} else {
 			    		
	 			    	logger.warn("failed reading.",ex);

 			    		writeResult=1;
 			    		
 			    	}
	        		
	        	} else {
	        		
			    	logger.error("failed reading file/rec:" + RtnFileName + "/" +recKey, ex);
			    	
			    	if(immediateFailureOnDBError) {
			    		
			    		writeResult=3;
			    		
			    		logger.error("Error DB on READ Table= {} ID={} inTrans={}", new Object[] { fileIn.toExternalString(), recKeyIn.toExternalString(),dta.isTransactionStarted(),ex });

			    		// Inside a transaction with immediate failure configured, a database error
			    		// aborts the transaction and stops the program.
			    		if(dta.isTransactionStarted()) {
			    			
			    			transactionAbort(null, 0);
			    			
			    			throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] {getSession().getBasicCallStack().toString().replace("\n", "")});

			    		}
			    		
			    	} else {
		    				    		
				    	if(error!=null && !error.isNull()) error.set(4096L);
				    	
			    		writeResult=3;
			    		
			    	}   
 
	        	}

	        } catch (DeadLockRuntimeException e){
	        	
	            logger.error("Deadlock detection : " + e.getBasicStackTrace());
	 
                throw (e);
 
	        } catch (SessionExpirationException e){
	        	
	          throw (e);
		    	

	        } catch (Exception ex) {

	        	logger.error("Exception in readWithFlags. FileName {}, recId {}", new Object[] {fileIn.toExternalString(), recKeyIn.toExternalString(), ex});

		        	// Lock manager connection failures and unopened file errors are rethrown so
		        	// they reach the caller. Other exceptions become return codes.
		        	if( ex instanceof DatabaseRuntimeException && 
		        			((((DatabaseRuntimeException) ex).getErrorNumber() == BasicErrors.ERROR_LOCKMANAGER_CONNECTION.getInternalErrorNum()) ||
		        			((DatabaseRuntimeException) ex).getErrorNumber() == BasicErrors.ERROR_DATABASE_NOT_FILE_VAR.getInternalErrorNum()) ) {
		        		 throw (ex);
		        	}
		        	else{
			    	if(error!=null && !error.isNull()) error.set(4096L);
			    	
			    	if((readTypeFlags & 8) == 8) {
			    		
		    			writeResult=3;

			    	} else { 
		    			
			    		writeResult=1;
			    		
			    	}
		        	}
    	        
	    		} finally{
	    			EventTrackerFactory.getEventTracker().trackEvent(EventType.JDBC_END);
	    		}
        
        if(writeResult!=0) {
       	
			logger.warn("failed reading:: " + recKeyIn + "(" + RtnFileName + ") with return value "+writeResult);
			
		}
        
   			    			
        if(logger.isDebugEnabled()){
            logger.debug("end readWithFlags recKey: "+recKeyIn);
        }
 
        long stop = System.currentTimeMillis();
        _session.inputIOReadTime +=(stop-start);
        _session.inputIOTime +=(stop-start);
        _session.inputIOReadCount +=1;
 
     	return(writeResult);
 	 
 	}

	/**
	 * Returns the word after the first space, for example "SELECT CUSTOMER WITH X" gives
	 * "CUSTOMER". Returns null when the string has no space or starts with one.
	 */
	protected String getFileFromExecuteSelect(String s) {
		 
		int spaceIndex = s.indexOf(' ');

		if (spaceIndex > 0){
		    s = s.substring(spaceIndex).trim();
		    // find the next space
		    spaceIndex = s.indexOf(' ');

		    String filename = null;
		    if (spaceIndex != -1) {
			filename = s.substring(0,spaceIndex).trim();
		    } else {
			filename = s;
		    }
		    return filename;
		}
		 
		return null;
	     
	}

	   protected String readJBase(ResultSet rs) throws SQLException
	    {
	        return rs.getString("XMLRECORD");      
	 }


	    @Override
	    public T24JDBCConnection getConnectionAPI() {
	    	return dta.getConnectionAPI();
	    }
	
}
