package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.BasicException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.locking.LockMode;
import com.fendenor.tafj.dataaccess.locking.LockUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class jIOSeqFileImpl implements jIOSeqFile {
	
	final static Logger logger = LoggerFactory.getLogger("RUNTIME");
	final static Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");

	protected jSession _session = null;
	
	private long lTime = 0l;
	/**
	 * Tri-state cache: 0 not read yet, 1 UTF-8 I/O, -1 non-UTF; the property is read once and
	 * never re-read.
	 */
	private static int _nIsUTFIO = 0;
	
	/**
	 * Static, so the last constructed instance decides locking for every instance in the process.
	 */
	private static boolean useLock = false;	
	
	private static final boolean isUTFIO(){	
		if (_nIsUTFIO == 0){
			if (TAFJSystem.getInstance().getProperty("temn.tafj.file.io.utf8", false) == true)
				_nIsUTFIO = 1;
			else
				_nIsUTFIO = -1;			
		}		
		return _nIsUTFIO == 1;
	}
		
	/**
	 * converts byte array read from a file into character array
	 * using UTF or non-UTF decoding according to the configuration
	 * 
	 * @param data of input byte array
	 * @return character array
	 */
	
	public static final char[] toCharArrayIO( final byte[] data ){
		if (isUTFIO())
			return Util.toCharArrayPickUTF(data);
		return Util.toCharArrayPickNonUTF(data);
	}
	 
	public jIOSeqFileImpl(jSession session) {
		super();
		_session = session;
		
		LockMode lmode = LockUtils.getInstance().getLockMode();
		logger.debug("SEQ FILE Init() - {} locking mode.", lmode);
		
		// In DATABASE lock mode sequential-file locks are always off; otherwise the property
		// decides, defaulting to on.
		if (!LockMode.DATABASE.equals(lmode)) {
			useLock = TAFJSystem.getInstance().getProperty(
					"temn.tafj.runtime.seq.use.lock",
					true);
		} else {
			useLock = false;
		}
	}
	
	
	/**
	 * Makes sure the lock connection is open before any lock or release call; skipped entirely in
	 * unit tests.
	 */
	private void initLockManager() {
		
		if (_session.isUnitTest()) return;
				
		if (logger.isDebugEnabled()) {
			logger.debug("SEQ FILE use locking mechanism : {}", useLock);
		}
		
		if (useLock) {
			if (!_session.getDB().getConductor().getDta().isConnected()) {
				_session.getDB().getConductor().getDta().getConnection(true);
			}
		}				
	}

	/**
	 * 
	 * DELETESEQ
	 * 
	 * Delete a file from storage
	 * 
	 * @param jVar a var to hold the path
	 * @param jVar a var to hold the filename 
	 * @return 0 if delete is done that 1 in case or error
	 */
	@Override
	public int deleteSEQ(jVar a, jVar b, jVar c, int x) {	
		
		initLockManager();


		File fDir = null;
		
		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		try {

			String sPath = a.toString();
			@SuppressWarnings("unused")
			jVar otmpObj = null;	
			
			// Determine of this a relative path or absolute dir
			if (sPath.startsWith(".")) {
				fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);				
			} else {
				if ((sPath.indexOf('/') >= 0) || (sPath.indexOf('\\') >= 0)) {
					fDir = new File(sPath);
				} else {
					fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);					
				}
			}
			
			// Create a file object to hold this file
			File f = new File(fDir, b.toString());

			logger_STORAGE.debug("DELETESEQ : invoked on {} file at {} ", new Object[] { f.getAbsoluteFile(), _session.getBasicCallStack().toString().replace("\n","") } );

			if (!lock(f)) {
				return 1;
			}
			
			if (!f.delete()) {
				nRC = 1;
			}
	
			release(f);

			if (logger.isDebugEnabled())
				logger.debug("DELETESEQ : {} done in {}.", f.getAbsolutePath(), System.currentTimeMillis() - lTime);
		
		} catch (Exception e) {
			nRC = 1;	// Anything has failed set RC to true
			logger.error("Error DELETESEQ : {}", b.toExternalString(), e);

		}
		return nRC;		
	}
	/**
	 * 
	 * CREATE
	 * 
	 * Create a file in storage
	 * 
	 * @param jVar a var to have the file descriptor
	 * @param jVar a var to hold the path
	 * @param jVar a var to hold the filename 
	 * @return 0 if create is done that 1 in case or error
	 */
	@Override
	public int create(jVar a, jVar b, jVar c, int nRd) {
		
		initLockManager();

		_session.setStatus(0);
	
		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		try {

			String sPath = b.toString();
			@SuppressWarnings("unused")
			jVar otmpObj = null;	
			File fDir = null;
			
			// Determine of this a relative path or absoulte dir
			if (sPath.startsWith(".")) {
				fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);				
			} else {
				if ((sPath.indexOf('/') >= 0) || (sPath.indexOf('\\') >= 0)) {
					fDir = new File(sPath);
				} else {
					fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);					
				}
			}
			
			// Create a file object to hold this file
			File f = new File(fDir, c.toString());

			logger_STORAGE.debug("CREATE : invoked on {} file at {} ", new Object[] { f.getAbsoluteFile(), _session.getBasicCallStack().toString().replace("\n","")  });

			if (!lock(f)) {
				return 1;
			}
			jTable otTable = null;

	        // Open the file
	        try {
				otTable = new jTable(_session, f, false, this, true);
			} catch (FileNotFoundException e1) {
				release(f);
				return 1;
			}

	        if (logger.isDebugEnabled())
				logger.debug("CREATE : {} done in  {}.", a.toExternalString(), System.currentTimeMillis() - lTime);
			
			// keep the file locked while it is open
			lock(f);
			
			// Store the open file descriptor in the work var
			a.setFileDescriptor(otTable, f.getName(), f.toString());
		
		} catch (Exception e) {
			logger.error("Error CREATE : {}", a.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}

		
		return nRC;		
	}
	
	/**
	 * OPENSEQ
	 * 
	 * Open a file in Sequential mode
	 * 
	 * @param jVar a var to hold the file descriptor.
	 * @param jVar a var to hold the path
	 * @param jVar a var to hold the filename
	 * @param boolean hold true if the nFlag from the open is read, ie we want to open the file for reading
	 * @param nFlag hold flags for later use
	 * @return 0 if open is done, 1 in case of error, 3 in case of error when flag 8 is set
	 */	
	@Override
	public int openSEQ(jVar a, jVar b, jVar c, boolean bRd, int nRd) {
		
		initLockManager();

		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		File f = null;
		
		try {

			String sPath = b.toString();
			@SuppressWarnings("unused")
			jVar otmpObj = null;	
			File fDir = null;

			if (sPath.isEmpty()) {
				throw new BasicException(BasicErrors.OPEN_ERROR, new Object[]{"Invalid Argument. Directory Path is null"});
			}

			// Determine of this a relative path or absolute dir
			if (sPath.startsWith(".")) {
				fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);				
			} else {
				if ((sPath.indexOf('/') >= 0) || (sPath.indexOf('\\') >= 0)) {
					fDir = new File(sPath);
				} else {
					fDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);					
				}
			}
			
			// Create a file object to hold this file
			f = new File(fDir, c.toString());

			logger_STORAGE.debug("OPENSEQ : invoked on {} file at {} ", new Object[] { f.getAbsolutePath(), _session.getBasicCallStack().toString().replace("\n","")  });

			_session.setStatus(0);

			// Status 128 marks an empty or absent file; each status below is only set if no
			// earlier step set one, so the first cause wins.
			if (f == null || f.length() == 0L) {
				if (_session.getStatus() == 0) {
					_session.setStatus(128);
				}
			}
			else {
				if (!f.exists()) {
					// A missing file with a directory that cannot be created gives status 32768;
					// mkdirs also returns false when the directory already exists.
					if (!fDir.mkdirs()) {
						if (_session.getStatus() == 0) {
							_session.setStatus(32768);
						}
					}
				}
				else if (!f.canRead() || !f.canWrite() || !f.canExecute()) {
					if (_session.getStatus() == 0) {
						// The permission-failure status differs by platform: 24576 on Windows, 13
						// elsewhere.
						if (Constants.isWindows)
							_session.setStatus(24576);
						else
							_session.setStatus(13);
					}
				}
			}
			
			if (!lock(f)) {
				// Bit 8 in nRd makes every failure return 3 instead of 1.
				if ((nRd & 8) == 8) {
					return 3;
				}
				return 1;
			}

			jTable otTable = null;
		
			// A missing file is not an error for the jTable: it is still opened, but without this
			// handler, and the return code stays 1.
			if (!f.exists()) {
				release(f);
				nRC = 1;
			}

			// Open the file
	       try {
			   if (nRC!=1) {
				   // Only an existing file gets this instance as handler, so only it is tied to
				   // the lock kept below.
				   otTable = new jTable(_session, f, bRd, this, true);
			   } else {
				   otTable = new jTable(_session, f, bRd, null, true);
			   }

			   // keep the file locked while it is open
			   lock(f);

		   } catch (FileNotFoundException er) {
				if (_session.getStatus() == 0) {
					_session.setStatus(32768);
				}
				release(f);
				if ((nRd & 8) == 8) {
					return 3;
				}
				nRC = 1;
			}

			if (logger.isDebugEnabled())
				logger.debug("OPENSEQ : {} done in {}.",a.toExternalString(), System.currentTimeMillis() - lTime);	

			// Store the open file descriptor in the work var
			a.setFileDescriptor(otTable, f.getName(), f.toString());
			
			// Registered with the session even when nRC is 1, since the descriptor is still stored
			// in a.
			_session.addToSequentialFileList(a);

		} catch (Exception e) {
			logger.error("Error OPENSEQ : {}", a.toExternalString(), e);
			if (_session.getStatus() == 0) {
				_session.setStatus(4096);
			}
			release(f);

			if ((nRd & 8) == 8) {
				return 3;
			}
			nRC = 1;	// Anything has failed set RC to true
		}

		return nRC;		
	}
	
	/**
	 * OSOPEN
	 * 
	 * Open a unix file for writing and reading
	 * 
	 * @param jVar a var to hold the file descriptor.
	 * @param jVar a var to hold the absolute or relative filename
	 * @param nFlag hold flags for later use
	 * @param nMode hold the mode value
	 * @return 0 if open is done that 1 in case of error
	 */
	@Override
	public int osOPEN(jVar a, jVar b, int nFlag, int nMode) {
		initLockManager();

		
		int nRC = 0;	// Flag passed back to basic to indicate success.
		File f = null;
		try {
			
			// Determine of this a relative path or absoulte dir
			String sPath = b.toString();
			if (sPath.startsWith(".")) {
				f = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);				
			} else {
				if ((sPath.indexOf('/') >= 0) || (sPath.indexOf('\\') >= 0)) {
					f = new File(sPath);
				} else {
					f = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);					
				}
			}

			jTable otTable = null;
			
			logger_STORAGE.debug("OSOPEN : invoked on {} file at {} ", new Object[] { f.getAbsolutePath(), _session.getBasicCallStack().toString().replace("\n","")  });
	
			// As in OPENSEQ, a missing file still yields a descriptor with nRC 1 and no handler.
			if (!f.exists()) {
				release(f);
				nRC = 1;
			}

			
			// Open the file
	       try {
			   if (nRC!=1) {
				   otTable = new jTable(_session, f, false, this, true);
			   } else {
				   otTable = new jTable(_session, f, false, null, true);
			   }

			   // keep the file locked while it is open
			   lock(f);
			} catch (FileNotFoundException er) {
				release(f);
				nRC = 1;
			}

			if (logger.isDebugEnabled())
				logger.debug("OSOPEN : {} done in {}.", a.toExternalString(), System.currentTimeMillis() - lTime);
	        
	        // Store the open file descriptor in the work var
			a.setFileDescriptor(otTable, f.getName(), f.toString());
		} catch (Exception e) {
			logger.error("Error OSOPEN : {}", a.toExternalString(), e);
			release(f);
			nRC = 1;
		}

		return nRC;		
	
	}

	/**
	 * OPENPATH
	 * 
	 * Open a file in Sequential mode
	 * 
	 * @param jVar a var to have the file descriptor
	 * @param jVar a var to hold the file path
	 * @param nRd hold flags for later use
	 * @return 0 if open is done that 1 in case or error
	 */	
	@Override
	public int openPath(jVar a, jVar b, jVar c, int nRd) {
		
		initLockManager();
	
		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		
		File f = null;
		try {
			
			// Determine if the path is relative to local path
			String sPath = b.toString();
			if (sPath.startsWith(".")) {
				f = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);				
			} else {
				if ((sPath.indexOf('/') >= 0) || (sPath.indexOf('\\') >= 0)) {
					f = new File(sPath);
				} else {
					f = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), sPath);					
				}
			}

			logger_STORAGE.debug("OPENPATH : invoked on {} file at {} ", new Object[] { f.getAbsolutePath(), _session.getBasicCallStack().toString().replace("\n","")  });

			// Unlike OSOPEN, OPENPATH takes the lock before checking existence, so a locked path
			// returns 1 at once.
			if (!lock(f)) {
				return 1;
			}

			jTable otTable = null;
			
			if (!f.exists()) {
				release(f);
				nRC = 1;
			}

			// Open the file
	       try {
			   if (nRC!=1) {
				   otTable = new jTable(_session, f, false, this, true);
			   } else {
				   otTable = new jTable(_session, f, false, null, true);
			   }

			   lock(f);
			} catch (FileNotFoundException er) {
				release(f);
				nRC = 1;
			}
			 

			if (logger.isDebugEnabled())
				logger.debug("OPENPATH : {}  done in  {}.", a.toExternalString(), System.currentTimeMillis() - lTime);
	        // Store the open file descriptor in the work var
			a.setFileDescriptor(otTable, b.toString(), f.toString());
			
			
		} catch (Exception e) {
			logger.error("Error OPENPATH : {}", a.toExternalString(), e);
			release(f);
			nRC = 1;	// Anything has failed set RC to true
		}
		
		return nRC;		
	}

	/**
	 * CLOSESEQ
	 * 
	 * Close a file in storage that was opened in Sequential Mode
	 * 
	 * @param jVar a var holding the file descriptor.
	 * @return 0 if close was successfull and 1 if any error occurs
	 */	
	@Override
	public int closeSEQ(jVar a, int x) {
		
		initLockManager();

		int nRC = 0;	// Flag passed back to basic to indicate success.
		File f = null;

		try {

			// Check if this is a file variable
			if (a.toString().isEmpty() || a.getFileDescriptor()== null) {				
				logger.error("CloseSEQ : Not a FileVar {} at {}" ,a, _session.getBasicCallStack().toString().replace("\n",""));
								if (!_session.isRunningTut()) {
					throw new BasicException(BasicErrors.ERROR_DATABASE_NOT_FILE_VAR, new Object[]{"Variable is not an opened file descriptor"});			
				} else {
					return 0;
				}				
			}
			else {
				f = a.getFileDescriptor().getFile();

				logger_STORAGE.debug("CLOSESEQ : invoked on {} file at {} ", new Object[] { f.getAbsolutePath(), _session.getBasicCallStack().toString().replace("\n","")  });

				// The lock is taken again before closing; if another session holds it the close is
				// skipped and 1 is returned.
				if (lock(f)) {
					try {

						//close the file
						RandomAccessFile rnd = a.getFileDescriptor().getRandomAccessFile();
						if ( rnd != null) {
							rnd.close();
						}
						
					} catch (Exception e) {
						// A failed RandomAccessFile close still falls through to the descriptor
						// close and a second release below.
						release(f);
						logger.error("Error CLOSESEQ : " + a.toExternalString(), e);
						nRC = 1;	// Anything has failed set RC to true					
					}
	
					// Remove the file pointer from our FD
					a.getFileDescriptor().close();

					_session.RemoveFromSequentialFileList(a);

			        release(f);


					String scriptName = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.scripts.name");
					logger_STORAGE.debug("CLOSESEQ : Check if we have a script to process : {}", scriptName );

					// A script name of one character or less is treated as no script.
					if ((scriptName != null) && (scriptName.length() > 1) ) {

						// With the after-commit property set, the file is queued on the session
						// instead of run now.
						if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.scripts.after.commit", false)) {
							logger_STORAGE.debug("CLOSE File : store file for commit {}", f.getAbsolutePath());
							_session.addFileToCallWithScript(f.getAbsolutePath());
						}
						else {
						
							try {
					        	String  command [] = null;
					        			        	
					        	@SuppressWarnings("unused")
								Process ps = null;
					        	@SuppressWarnings("unused")
								String line = null;
					        	
					        	String systemCmd;
					        	String systemArg;
					        	if (ConstantsOS.isWindows) {
					        		systemCmd = "cmd";
					        		systemArg = "/c";
					        	} else {
					        		systemCmd = "bash";
					        		systemArg = "-c";
					        	}
					        	
					        	if (ConstantsOS.isWindows) {
					        		command = new String[] { systemCmd, systemArg, scriptName + " \"" + f.getAbsolutePath() + "\"" };
					        	} else {
					        		// the file name is passed as a positional argument so the shell does not interpret it
					        		command = new String[] { systemCmd, systemArg, scriptName + " \"$1\"", systemCmd, f.getAbsolutePath() };
					        	}
					        				 
					        		        	
					            logger_STORAGE.debug("CLOSE File : process the script {} with file {}", scriptName, f.getAbsolutePath());
					           	ps = Runtime.getRuntime().exec(command);  	
					            
					           	// Script output is read to end so the process cannot block on a
					           	// full pipe; each line is logged only.
					           	BufferedReader in = new BufferedReader(new InputStreamReader(ps.getInputStream()));
								while ((line = in.readLine()) != null) {
									logger_STORAGE.debug("CLOSE File : -> {}", line);										
								}
					        }catch (IOException e) {
					        	logger_STORAGE.error("CLOSE File : Error " , e);
					        }
						}
					}
				}
				else {
					nRC = 1;
				}
			}									

		} catch (Exception e) {
			release(f);
			logger.error("Error CLOSESEQ : {}", a.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}

		return nRC;		
	}

	
	/**
	 * Close an internal sequential file and release its lock
	 * 
	 * @param file the table holding the file
	 */	
	@Override
	public void kill(jTable file) {
		
		logger_STORAGE.debug("CLOSESEQ : invoked on {} file at {} ",new Object[] { file , _session.getBasicCallStack().toString().replace("\n","")  });
	
		
		initLockManager();

		File f = null;

		try {

			f = file.getFile();

			try {
				// kill() is for internal files: errors from closing are swallowed so the lock is
				// always released.
				file.getRandomAccessFile();
				file.close();
			} catch (Exception e){}

	        release(f);

		} catch (Exception e) {
			logger.error("Error Internal seq file CLOSESEQ : {}", file.getFile().getAbsolutePath(), e);
		}
		return;
	}
	
	/**
	 * READSEQ 
	 * 
	 * equivalent of READSEQ in jbc
	 * this implements a readLine sequentially of a text file
	 * 
	 * @param jVar a var holding the file descriptor.
	 * @param jVar a work var to hold the data
	 * @param nFlag dataParm
	 * @return 0 if the read is done or 1 in case or error
	 */	
	@Override
	public int readSEQ(jVar a, jVar buffer, int dataParm) {

		logger_STORAGE.debug("READSEQ : invoked on {} file at {} ", new Object[] { a , _session.getBasicCallStack().toString().replace("\n","")   });
	
		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		try {
			
			// In unit tests the descriptor check is skipped, so a var without one fails with an
			// exception caught below and returns 1.
			if (!_session.isUnitTest()) {

				initLockManager();

				if (a.toString().isEmpty() || a.getFileDescriptor()== null) {
					
					if (!_session.isRunningTut()) {
						throw new BasicException(BasicErrors.ERROR_DATABASE_NOT_FILE_VAR, new Object[]{"Variable is not an opened file descriptor"});
					}
				}
			}
			
			nRC = a.getFileDescriptor().readseq(buffer);
			
		}	catch (Exception e) {
			logger.error("Error READSEQ : {}", a.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}

		return nRC;		
	}
	/**
	 * READ BLK
	 * 
	 * equivalent of READBLK in jbc
	 * 
	 * @param a the file descriptor
	 * @param b the location to place the result of the read
	 * @param nBlockSize the size of the block to read in bytes
	 * @param nFlag not used yet
	 * @return 0 if file is read in storage or 1 otherwise
	 */	
	@Override
	public int readBLK(jVar a, jVar b, int nBlockSize, int nFlag) {		
		
		logger_STORAGE.debug("READBLK : invoked on {} file at {} ", new Object[] { a , _session.getBasicCallStack().toString().replace("\n","")   });
	
		initLockManager();

		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		try {
			// Check if this is a file variable
			File f = a.getFileDescriptor().getFile();
			nRC = a.getFileDescriptor().readblk(b, nBlockSize);
			
		}	catch (Exception e) {
			logger.error("Error READBLK : {}", a.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}


		return nRC;	
	}
	
	/**
	 * OSBREAD
	 * 
	 * equivalent of osbread in jbc
	 * 
	 * @param a the file descriptor
	 * @param b the location to place the result of the read
	 * @param off the int for the offset position
	 * @param nStringSize the size of the block to read in bytes
	 * @param nFlag not used yet
	 * @return 0 if file is read in storage or 3 otherwise
	 */	
	@Override
	public int osbRead(jVar a, jVar b, int off, int nStringSize, int nFlag) {
		
		logger_STORAGE.debug("OSBREAD : invoked on {} file at {} ", new Object[] { a , _session.getBasicCallStack().toString().replace("\n","")   });
	
		int nRC = 0;	// Flag passed back to basic to indicate success.

		initLockManager();

		try {
			// Check if this is a file variable
			File f = a.getFileDescriptor().getFile();
			nRC = a.getFileDescriptor().osbread(b, off, nStringSize);
			
		}	catch (Exception e) {
			logger.error("Error OSBREAD : {}", a.toExternalString(), e);
			// OSBREAD reports any failure as 3, not 1.
			nRC = 3;	// Anything has failed set RC to true
		}


		return nRC;	
	}
	/**
	 * NOBUF
	 * 
	 * equivalent of nobuf in jbc
	 * @param a a jVar holding jFile
	 * @param nFlag not used
	 * @return 0 if done correctly or 1 otherwise	 */
	@Override
	public int noBuf(jVar a, int nFlag) {

		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		initLockManager();


		try {

				File f = a.getFileDescriptor().getFile();
				a.getFileDescriptor().setNoBuff();									
		} catch (Exception e) {
			logger.error("Error NOBUF : {}", a.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}		
		return nRC;	
	}


	/**
	 * SEEK
	 * 
	 * equivalent of seek() in jbc 
	 * move the cursor to a specify location in the file
	 * 
	 * @param jVar a var holding the file descriptor.
	 * @param nOffset offset
	 * @param nWhence whence position
	 * @param nFlag flag for later use
	 * @return 0 if the pointer was moved or 1 if the seek fails
	 */	
	@Override
	public int seek(jVar a, int nOffset, int nWhence, int nFlag) {

		int nRC = 0;	// Flag passed back to basic to indicate success.

		initLockManager();

		try {

				File f = a.getFileDescriptor().getFile();
				nRC = a.getFileDescriptor().seek(nOffset, nWhence);										
		} catch (Exception e) {
			logger.error("Error SEEK : {}", a.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}		
		return nRC;	
	}

	
	@Override
	public int status(jVar mFile, jVar nStatus, int nFlag) {
		
		logger_STORAGE.debug("STATUS : invoked on {} file at {} ", new Object[] { mFile , _session.getBasicCallStack().toString().replace("\n","")   });
	
		int nRC = 0;	// Flag passed back to basic to indicate success.

		try {

				File f = mFile.getFileDescriptor().getFile();

				// Field 1 is the current offset and field 4 the bytes left; for a 100-byte file
				// read to offset 40, field 4 is 60 and field 2 is "0" (not at end).
				long nLength = mFile.getFileDescriptor().getRandomAccessFile().getFilePointer();
				long nMaxLength = mFile.getFileDescriptor().getRandomAccessFile().length();
				
				nStatus.set(1, 0, 0, "" + nLength, null);
				if (nLength < nMaxLength) {
					nStatus.set(2, 0, 0, "0", null);
				} else {
					nStatus.set(2, 0, 0, "1", null);
				}
				
				if (f.canRead()) {
					nStatus.set(3, 0, 0, "0", null);
				} else {
					nStatus.set(3, 0, 0, "1", null);
				}
				nStatus.set(4, 0, 0, "" + (nMaxLength - nLength), null);
				
				// Bits are ORed, so read and write together give 7 and write alone gives 3; the
				// same digit is repeated three times, e.g. "777".
				int nMask = 0;
				if (f.canRead()) {
					nMask |= 0x5;
				}
				if (f.canWrite()) {
					nMask |= 0x3;
				}
				if (f.canExecute()) {
					nMask |= 0x1;
				}
				
				nStatus.set(5, 0, 0, "" + nMask + "" + nMask + "" + nMask, null);
				nStatus.set(6, 0, 0, "" + nMaxLength, null);
				if (ConstantsOS.isWindows) {
					nStatus.set(7, 0, 0, "1", null);
				} else {
					nStatus.set(7, 0, 0, "0", null);
				}
				nStatus.set(8, 0, 0, "0", null);
				nStatus.set(9, 0, 0, "0", null);
				nStatus.set(10, 0, 0, "" + f.hashCode(), null);
				
				// Walks up to the root directory; its hash is stored as field 11.
				File fRoot = new File(f.getParent());
				while (fRoot.getParent() != null) {
					fRoot = new File(fRoot.getParent());
				}
				nStatus.set(11, 0, 0, "" + fRoot.hashCode(), null);
				
				nStatus.set(12, 0, 0, "0", null);
				nStatus.set(13, 0, 0, "0", null);
				nStatus.set(14, 0, 0, "0", null);
				nStatus.set(15, 0, 0, "0", null);
				nStatus.set(16, 0, 0, "0", null);
				nStatus.set(17, 0, 0, "0", null);
				nStatus.set(18, 0, 0, "0", null);
				nStatus.set(19, 0, 0, "0", null);
				nStatus.set(20, 0, 0, f.toString(), null);
				nStatus.set(21, 0, 0, "SEQ", null);
				nStatus.set(22, 0, 0, "0", null);
				nStatus.set(23, 0, 0, "1", null);
				nStatus.set(24, 0, 0, "0", null);
				nStatus.set(25, 0, 0, "0", null);
				nStatus.set(26, 0, 0, "0", null);
				nStatus.set(27, 0, 0, "0", null);
				nStatus.set(28, 0, 0, "0", null);
				nStatus.set(29, 0, 0, "1", null);
				nStatus.set(30, 0, 0, ConstantsOS.USER_NAME, null);
		}	catch (Exception e) {
			logger.error("Error STATUS : {}", mFile.toExternalString(), e);
			nRC = 1;	// Anything has failed set RC to true
		}
		return nRC;	
	}

	/**
	 * WRITESEQ 
	 * 
	 * equivalent of WRITESEQ in jbc
	 * 
	 * @param mFile  file var to hold the file descriptor
	 * @param mBuffer var holding the the data to be writtent to the storage
	 * @param bFree flag passed to the underlying write
	 * @param nFlag flag for later use
	 * @return 0 if the write was successful or 1 on error
	 */	
	@Override
	public int writeSEQ(jVar mFile, jVar mBuffer, boolean bFree, int nFlag) {		
		
		logger_STORAGE.debug("WRITESEQ : invoked on {} file at {} ", new Object[] { mFile , _session.getBasicCallStack().toString().replace("\n","")  });
	
		int nRC = 0;	// Flag passed back to basic to indicate success.

		// Unit tests write straight to the descriptor with no locking or reopen.
		if (!_session.isUnitTest()) {

			initLockManager();

			File f = null;
	
			try {
				
				if (logger.isDebugEnabled())
					logger.debug("writeSEQ on {}  data : {}", mFile.toExternalString(), mBuffer.toString());
				
				if (mFile.getFileDescriptor() == null) {
					logger.error("Failed to WRITESEQ as null fileDescriptor. Is the file open ?");
					return 1;		
				}
					
				// Check if this is a file variable
				f = mFile.getFileDescriptor().getFile();
				
				//check if the directory exist
				if (!f.getParentFile().exists())
					f.getParentFile().mkdirs();
				
				// If the file is already open the write goes straight through after the lock;
				// otherwise it is reopened in "rw" mode first.
				if (mFile.getFileDescriptor().getRandomAccessFile() != null) {
					
					if (!lock(f)) {
						return 1;
					}

					// Write data to storage
					return mFile.getFileDescriptor().writeseq(mBuffer.toString(), bFree, true);
				}
									
				try {
						mFile.getFileDescriptor().getRandomAccessFile();
						// Open the file in read/write mode
						RandomAccessFile mRnd = new RandomAccessFile( mFile.getFileDescriptor().getFile(), "rw" );
						mFile.getFileDescriptor().setRandomAccessFile(mRnd);
						
						if (!lock(f)) {
							return 1;
						}

						// Write data to storage
						return mFile.getFileDescriptor().writeseq(mBuffer.toString(), bFree, true);
				} catch (FileNotFoundException er) {
					logger.error("WriteSEQ : Not a FileVar {} at {}",mFile, _session.getBasicCallStack().toString().replace("\n","")  );
					return 1;
				}
				
				
			}	catch (Exception e) {
				logger.error("Error WRITESEQ : {}", mFile.toExternalString(), e);
				// Any other failure releases the lock, so a later write must lock again.
				release(f);
				return 1;
			}

		} else {

			return mFile.getFileDescriptor().writeseq(mBuffer.toString(), bFree, true);

		}
	}

	/**
	 * WRITESEQF 
	 * 
	 * equivalent of WRITESEQF in jbc
	 * 
	 * @param mFile  file var to hold the file descriptor
	 * @param mBuffer var holding the the data to be writtent to the storage
	 * @param bFree flag passed to the underlying write
	 * @param nFlag flag for later use
	 * @return 0 if the write was successful or 1 on error
	 */
	@Override
	public int writeSEQF(jVar mFile, jVar mBuffer, boolean bFree, int nFlag) {		
		
		logger_STORAGE.debug("WRITESEQF : invoked on {} file at {} ", new Object[] { mFile , _session.getBasicCallStack().toString().replace("\n","")   });
	
		initLockManager();

		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		File f = null;

		try {
		
			if (logger.isDebugEnabled())
				logger.debug("writeSEQF on {} data : {}", mFile.toString(), mBuffer.toString());
			
			// Check if this is a filevariable
			f = mFile.getFileDescriptor().getFile();			

			//check if the directory exist
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			
			if (mFile.getFileDescriptor().getRandomAccessFile() != null) {
				
				if (!lock(f)) {
					return 1;
				}

				// Write data to storage
				return mFile.getFileDescriptor().writeseq(mBuffer.toString(), bFree, true);
			}
								
			try {
					mFile.getFileDescriptor().getRandomAccessFile();
					// Open the file in read/write mode
					RandomAccessFile mRnd = new RandomAccessFile( mFile.getFileDescriptor().getFile(), "rw" );
					mFile.getFileDescriptor().setRandomAccessFile(mRnd);

					if (!lock(f)) {
						return 1;
					}

					// Write data to storage
					return mFile.getFileDescriptor().writeseq(mBuffer.toString(), bFree, true);
			} catch (FileNotFoundException er) {
				logger.error("WriteSEQF : Not a FileVar {} at  {} ",mFile, _session.getBasicCallStack().toString().replace("\n",""));
				return 1;
			}
			
			
		}	catch (Exception e) {
			logger.error("Error WRITESEQF : {}", mFile.toExternalString(), e);
			release(f);
			return 1;
		}
	}
	/**
	 * Write BLK
	 * 
	 * @param a the var containing the filename descriptor
	 * @param b the var containing the data to write
	 * @param nFlags to be defined
	 * @return 1 if the write was not successful and 0 is we wrote data to the file
	 */
	@Override
	public int writeBLK(jVar a, jVar b, int nFlags) {		
		
		logger_STORAGE.debug("WRITEBLK : invoked on {} file at {} ", new Object[] { a , _session.getBasicCallStack().toString().replace("\n","")   });
	
		initLockManager();

		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		File f = null;

		try {
		
			if (logger.isDebugEnabled())
				logger.debug("writeBLK on {} data: {} ", a.toString(), b.toString());
			
			// Check if this is a filevariable
			f = a.getFileDescriptor().getFile();
			
			//check if the directory exist
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			
			if (a.getFileDescriptor().getRandomAccessFile() != null) {

				if (!lock(f)) {
					return 1;
				}
				// Write data to storage
				return a.getFileDescriptor().writeseq(b.toString(), false, false);
			}
			
				
			try {
				a.getFileDescriptor().getRandomAccessFile();
				// Open the file in read/write mode
				RandomAccessFile mRnd = new RandomAccessFile( a.getFileDescriptor().getFile(), "rw" );
				a.getFileDescriptor().setRandomAccessFile(mRnd);

				if (!lock(f)) {
					return 1;
				}
				
				// Write data to storage
				return a.getFileDescriptor().writeseq(b.toString(), false, true);
			} catch (FileNotFoundException er) {
				logger.error("writeBLK : Not a FileVar {} at  {} ",a, _session.getBasicCallStack().toString().replace("\n",""));
				return 1;
			}			
			
		}	catch (Exception e) {
			// The log text reads WRITESEQF although this is WRITEBLK.
			logger.error("Error WRITESEQF : {}", a.toExternalString(), e);
			release(f);
			return 1;
		}


	}
	/**
	 * WEOFSEQ
	 * 
	 * @param a the var containing the filename descriptor
	 * @param nFlags to be defined
	 * @return 1 if the write was not successful and 0 otherwise
	 */
	@Override
	public int weofSEQ(jVar a, int nFlags) {		
		
		logger_STORAGE.debug("WEOFSEQ : invoked on {} file at {} ", new Object[] { a , _session.getBasicCallStack().toString().replace("\n","")   });

		initLockManager();

		int nRC = 0;	// Flag passed back to basic to indicate success.
		
		File f = null;

		try {
		
			// The debug text reads WRITEBLK although this is WEOFSEQ.
			if (logger.isDebugEnabled())
				logger.debug("WRITEBLK on {}", a.toString());
			
			// Check if this is a filevariable
			f = a.getFileDescriptor().getFile();
			
			//check if the directory exist
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			
			if (a.getFileDescriptor().getRandomAccessFile() != null) {

				if (!lock(f)) {
					return 1;
				}

				// Write the end of file to storage
				return a.getFileDescriptor().writeseq(null, false, false);
			}
			
				
			try {
				a.getFileDescriptor().getRandomAccessFile();
				// Open the file in read/write mode
				RandomAccessFile mRnd = new RandomAccessFile( a.getFileDescriptor().getFile(), "rw" );
				a.getFileDescriptor().setRandomAccessFile(mRnd);

				if (!lock(f)) {
					return 1;
				}
				
				// Write the end of file to storage
				return a.getFileDescriptor().writeseq(null, false, false);
			} catch (FileNotFoundException er) {
				logger.error("weofSEQ : Not a FileVar {} at {} ", a , _session.getBasicCallStack().toString().replace("\n",""));
				return 1;
			}			
			
		}	catch (Exception e) {
			logger.error("Error WEOFSEQ : {}", a.toExternalString(), e);
			release(f);
			return 1;
		}


	}
	
	/**
	 * Lock key is the parent directory plus "*" plus the file name, owned by this session's id;
	 * when locking is off every call succeeds, and a null file never locks when locking is on.
	 */
	private boolean lock(final File f) {

		boolean lock = false;

		if (useLock) {
				
				if (f != null) {
					
					// getParent() is null for a bare name, so the absolute path's parent is used
					// so that "a.txt" and "./a.txt" style keys still carry a directory.
					String key = f.getParent();
					if (key == null) {
						key = new File(f.getAbsolutePath()).getParent();
					}
					
					lock = _session.getDB().getConductor().getDta().lock(key + "*"	+ f.getName(), String.valueOf(_session.getSessionID()), false, true);
					
					logger.debug("SEQFILE : {}*{} => Lock() = {}", key, f.getName(), lock);
				}
		} else {
			lock = true;
		}

		return lock;
	}

	
	/**
	 * Mirrors lock(): the key must be built exactly as in lock() or the release will not match the
	 * held lock.
	 */
	private void release(final File f) {
		
		if (useLock && f != null) {

				String key = f.getParent();
				if (key == null) {
					key = new File(f.getAbsolutePath()).getParent();
				}
				_session.getDB().getConductor().getDta().release(key + "*"+ f.getName(), String.valueOf(_session.getSessionID()), false);
				
				logger.debug("SEQFILE : {}*{} => releaselock().", key, f.getName());
				
		}		
	}
}
