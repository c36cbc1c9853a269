/*
 * Connects the runtime's BASIC-style file verbs to a jBASE server through one jRemote JConnection.
 * The verbs covered are OPEN, READ and its variants, WRITE and its variants, DELETE, CLEARFILE,
 * SELECT, EXECUTE, transactions and record locks, and each maps the server's outcome onto return
 * codes: 0 for success, 1 for failure, 2 for locked and 3 for the else clause. The connection is
 * created lazily by doConnection from the host and port in the url, and most verbs call it first.
 * An opened file travels inside a jVar as a jTable that wraps the JFile. When a lock manager was
 * obtained at construction, record locks are kept there under names of the form "file*key";
 * otherwise the JFile locking calls are used. The last select list, the timing field and the
 * session's I/O counters are shared by all calls on one instance.
 */
package com.fendenor.tafj.dataaccess;

import com.jbase.jremote.DefaultJConnectionFactory;
import com.jbase.jremote.JConnection;
import com.jbase.jremote.JDynArray;
import com.jbase.jremote.JExecuteResults;
import com.jbase.jremote.JFile;
import com.jbase.jremote.JRecordLockedException;
import com.jbase.jremote.JRecordNotFoundException;
import com.jbase.jremote.JRemoteException;
import com.jbase.jremote.JSelectList;
import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.Util;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.exception.SelectEndException;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.locking.ILockManager;
import com.fendenor.tafj.dataaccess.locking.LockManagerFactory;
import com.fendenor.tafj.runtime.debugger.ConditionalBreakpointManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class JbaseJRemote implements IDataAccessConductor {

	private String driver = null;

	private String url = null;

	private String userName = null;

	private String password = null;

	/**
	 * Stays null until doConnection succeeds, and isConnected reports exactly this; nothing in
	 * this class sets it back to null.
	 */
	JConnection connection = null;

	protected jSession _session; // session of this runner object

	/**
	 * Set by selectLogic. delete and writeWithFlags consult it so a list built on a table is kept
	 * in step with changes to that table.
	 */
	private jSelectList _lastSelectList = null;

	/**
	 * Set to true only when begin succeeds, and set to false only when commit or rollback
	 * succeeds.
	 */
	private boolean isTransactionStarted = false;

	/**
	 * Checked with startsWith in execute, together with SELECT, to decide whether the pre-select
	 * filter applies.
	 */
	private static final String SSELECT = "SSELECT";

	/**
	 * execute tests this with contains for timing, so "SSELECT" and any other text holding the
	 * word are timed too.
	 */
	private static final String SELECT = "SELECT";

	static final Logger logger = Logger.getLogger("DATABASE");

	/**
	 * Name of the file that holds saved lists; deleteList, readlist and writelist all open it.
	 */
	private static final jVar SAVEDLISTS = jVarFactory.get("&SAVEDLISTS&");

	/**
	 * Passed as the dict var and the setting var when the saved-lists file is opened or accessed.
	 */
	private static final jVar NULLVAR = jVarFactory.get((String) null);

	/**
	 * Start time for the debug timings, overwritten by several methods, so it only means something
	 * inside the call that set it.
	 */
	private long lTime = 0;

	/**
	 * Stays null when the factory throws. Every locking path branches on it, choosing between the
	 * lock manager and the JFile lock calls.
	 */
	private ILockManager lockManager;

	public JbaseJRemote(String driver, String url, String userName,
			String password, jSession session) {
		this.driver = driver;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this._session = session;
		try {
			// A failure here does not stop construction: it is logged and lockManager stays null,
			// so the native jBASE locking branches are used.
			lockManager = LockManagerFactory.getLockManager(session, null);
		} catch (LockManagerException e) {
			logger
					.warn("Using Native jBASE locking as not TAFJLocking manager available");
		}

	}

	/**
	 * Called by the unsupported verbs so that the log shows where in the BASIC program they were
	 * invoked; " N/A" is logged when the session has no call stack.
	 */
	private void printCallStack() {
		BasicCallStack bcs = _session.getBasicCallStack();
		String sCallStackInfo = " N/A";
		if (bcs != null)
			sCallStackInfo = bcs.toString();
		logger.error("CallStack : " + sCallStackInfo);
	}

	/**
	 * Returns the cached connection once one exists, so the url is parsed and a factory is built
	 * only while connection is still null.
	 */
	private JConnection doConnection() {
		if (connection == null) {

            DefaultJConnectionFactory factory = new DefaultJConnectionFactory();

			// the host is the fourth and the port the fifth token of the url
			StringTokenizer tokens = new StringTokenizer(url, "@,:");
            // StringTokenizer splits on each of '@', ',' and ':' and skips empty tokens, so
            // "a:b:c@host:2000" gives a, b, c, host, 2000. Fewer than five tokens throws
            // NoSuchElementException before any connect attempt.
            String tok = tokens.nextToken();

		    tok = tokens.nextToken();
            tok = tokens.nextToken();

            tok = tokens.nextToken();
            factory.setHost(tok);
		    tok = tokens.nextToken();

			// A port token that is not a plain integer throws NumberFormatException here, outside
			// the try, so it is not wrapped as a connection error.
			int port = Integer.parseInt(tok);
		    factory.setPort(port);

			try {
				// A failed connect is thrown as a database connection error, so no caller goes on
				// with a null connection; connection stays null and is tried again on the next call.
				connection = factory.getConnection();
			} catch (JRemoteException e) {
				throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[] { e });
			} catch (Exception e2) {
				throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[] { e2 });
			}
		}
		return connection;
	}

	/**
	 * CLEARFILE
	 * 
	 * @param fileVarIn
	 *            Either a JVAR containing a File Descriptor from OPEN() or a
	 *            file-name.
	 * @param settingVar
	 *            Var containing the error code if going to the else clause.
	 * @param nBlockClauseFlag
	 *            int that represents any Blocking clauses to run
	 * @return Retval 0 on success anything else on error.
	 */
	@Override
	public int clearFile(jVar fileVarIn, jVar settingVar, int nBlockClauseFlag) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}
		// Called only for its side effect, which opens the connection or throws
		// DatabaseRuntimeException; the file handle itself comes from the descriptor.
		doConnection();
		int retVal = 0;

		try {
			jTable jfile = fileVarIn.getFileDescriptor();
			if (jfile == null) {
				// Bit 8 of the block flag says an ELSE clause exists, which gives 3. Otherwise the
				// session chooses the clause for failure code 2.
				if ((nBlockClauseFlag & 8) == 8) {
					retVal = 3; // Use the Else Clause.
				} else {
					retVal = _session.getCodeBlockClause(2, nBlockClauseFlag);
				}

				// in either case set setting Var
				if (settingVar != null && !settingVar.isNull()) {
					settingVar.set(32768L); // 0x8000h - Invalid filename.
				}

				return retVal;
			}

			// A descriptor with no JFile inside returns the session's clause for code 2 and leaves
			// settingVar untouched.
			JFile jbaseFile = (JFile) jfile.getJedi();
			if (jbaseFile == null) {
				return _session.getCodeBlockClause(2, nBlockClauseFlag);
			}

			// The boolean result is only logged, so retVal stays 0 even when clear reports false.
			boolean worked = jbaseFile.clear();
			if (logger.isDebugEnabled()) {
				logger.debug(fileVarIn + " clear file returned: " + worked);
			}

		} catch (JRemoteException se) {
			logger.error("Clear file failed " + se.getMessage());
			retVal = _session.getCodeBlockClause(2, nBlockClauseFlag);
			if (settingVar != null && !settingVar.isNull()) {
				// Unlike the numeric codes set elsewhere, this failure puts a text message into
				// settingVar.
				settingVar.set("No such file or directory");
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("CLEARFILE : " + fileVarIn.toExternalString()
					+ " done in " + (System.currentTimeMillis() - lTime));
		}
		return retVal;
	}

	/**
	 * CLOSE()
	 * 
	 * @param fileVarIns
	 *            String representing files to close
	 * @param nBlockClauseFlag
	 *            int that represents any Blocking clauses to run
	 * @return always 0
	 * 
	 * Closes a file, doesn't do anything to the record cache as the remote
	 * remote database handles this functionality.
	 */
	@Override
	public int close(jVar[] fileVarIns, int nBlockClauseFlag) {

		int retVal = 0;

		JFile jbaseFile = null;

		try {
			// Entries with no descriptor or no JFile are skipped. The first JRemoteException
			// leaves the loop, so files later in the array are not closed.
			for (jVar file : fileVarIns) {
				if (file.getFileDescriptor() == null)
					continue;
				jbaseFile = (JFile) file.getFileDescriptor().getJedi();
				if (jbaseFile == null)
					continue;
				jbaseFile.close();
			}
		} catch (JRemoteException e) {
			// jbaseFile holds the last file attempted, which is the one whose close threw when the
			// loop ran that far.
			if (jbaseFile != null) {
				logger.error("Failed to close file " + jbaseFile.toString()
						+ " " + e.getMessage());
			} else {
				logger.error("Failed to close " + e.getMessage());
			}
			retVal = _session.getCodeBlockClause(2, nBlockClauseFlag);
		}

		return 0;

	}

	/***
	 * deletes a record from the file and returns 0 on success <br>
	 * returns 1 on failure, or 3 if the file descriptor is missing and an
	 * else clause was given <br>
	 * an empty record key deletes nothing and returns 0
	 */
	@Override
	public int delete(jVar fileVarIn, jVar recToDeleteIn, jVar settingVar,
			int nBlockClauseFlag) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}
		int retVal = 0;
		try {
			// Inside the try, but a connection failure throws DatabaseRuntimeException, which is
			// not caught here and reaches the caller.
			doConnection();
			String[] recsToDelete = new String[1];
			recsToDelete[0] = recToDeleteIn.toString();

			if (recsToDelete[0].length() == 0)
				return retVal;

			String sFileName = fileVarIn.getFileName();
			// The lock on "file*key" is released before the delete runs, whether or not the delete
			// then succeeds.
			if (lockManager!= null)
				lockManager.release(sFileName + "*" + recsToDelete[0], null, false);

			/*
			 * Using jBASE
			 */
			{
				jTable jfile = null;
				JDynArray recJbase = null;
				jfile = (fileVarIn).getFileDescriptor();
				// Bit 8 of the block flag selects 3 for the else clause; any other flag gives 1.
				// settingVar gets the invalid-filename code in both cases.
				if (jfile == null) {
					if (settingVar != null && !settingVar.isNull()) {
						settingVar.set(32768L); // 0x8000h - Invalid filename.
					}

					if ((nBlockClauseFlag & 8) == 8) {
						retVal = 3; // Use the Else Clause.
					} else {
						retVal = 1;
					}
					logger.error("null fileDescriptor "
							+ " failed to delete: " + recToDeleteIn + " / "
							+ sFileName);
					return retVal;
				}

				JFile jbaseFileR = (JFile) jfile.getJedi();
				jbaseFileR.delete(recsToDelete[0]);

				// clear select list if it is this table
				jSelectList jsl = this.getLastSelectList();
				// Only a last select list tagged with this same file name is affected;
				// removeRecords is called on it after a successful delete.
				if ((jsl != null)
						&& (jsl.getTableName() != null)
						&& (jsl.getTableName().equals(sFileName)))
					jsl.removeRecords();
			}
		} catch (JRemoteException se) {
			logger.error(se.getMessage(), se);
			retVal = 1;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("DELETE : " + fileVarIn.toExternalString() + "/"
					+ recToDeleteIn.toExternalString() + " done in "
					+ (System.currentTimeMillis() - lTime));
		}
		return retVal;
	}

	/**
	 * <p>
	 * DELETEFILE, not implemented for jRemote.
	 * 
	 * @param dictDataVar
	 *            A var containing the DICT JBase file descriptor.
	 * @param fileVarIn
	 *            A var containing the file.
	 * @param sectionVarIn
	 *            A var ontaining the Value Mark seperated filename that is
	 *            going to be deleted.
	 * @return Always 0.
	 *         </p>.
	 */
	@Override
	public int deleteFile(jVar[] dictDataVar, jVar fileVarIn, jVar sectionVarIn) {
		// Does nothing and reports success.
		return 0;
	}

	/**
	 * <p>
	 * DELETELIST
	 * 
	 * @param listName
	 *            - A JVAR containing the name of the list to delete.<br>
	 *            </p>
	 * @return Retval 0 if the delete succeeded Anything else if it failed.
	 */
	@Override
	public int deleteList(jVar listName) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}
		int retVal = 0;
		jVar fileVar = jVarFactory.get();
		// Any failure to open the saved-lists file is returned unchanged, and nothing is deleted.
		retVal = this
				.open(NULLVAR, SAVEDLISTS, fileVar, NULLVAR);
		if (retVal != 0)
			return retVal;

		// Block flag 3 leaves bit 8 clear, so if the saved-lists descriptor were missing, delete
		// would return 1, not 3.
		retVal = this.delete(fileVar, listName, NULLVAR, 3);
		if (logger.isDebugEnabled()) {
			logger.debug("DELETELIST : " + listName.toExternalString()
					+ " done in " + (System.currentTimeMillis() - lTime));
		}

		return retVal;
	}

	/***
	 * 
	 * 
	 * @param expr
	 *            - Expression to be executed
	 * @param capt
	 *            - capture
	 * @param passlist
	 *            -
	 * @param rtnlist
	 * @param passdata
	 * @param rtndata
	 * @param setting
	 * @return 0 on success or non 0 on failure
	 * 
	 *         This is only used on JBASE databases <br>
	 *         Follows jBASE Kernal specification.
	 */
	@Override
	public int execute(jVar expr, jVar capt, jVar passlist, jVar rtnlist,
			jVar passdata, jVar rtndata, jVar setting) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}

		long timeBegin = 0;
		boolean trackTime = false;
		String expression = expr.toString();

		// Start time for the session's execute counters, which are added to at the end of the
		// method only for these expressions.
		if (expression.contains(JbaseJRemote.SELECT)) {
			trackTime = true;
			timeBegin = System.currentTimeMillis();
		}
		int retVal = 0;
		doConnection();

		jSelectList selectList = null;

		selectList = new jSelectList();

		// need to filter default select lists as we don't have the jBase
		// concept of active select list
		jVar defaultSelectList;
		int count = 0;
		HashSet<String> hsFilter = null;

		try {
		// Emulates an active select list. When the session's default list 0 is embeddable, holds
		// at least one attribute-mark-delimited entry, and the expression starts with SELECT or
		// SSELECT, its IDs become a filter for the new list.
		defaultSelectList = _session
				.getSelectList(0);
		// count is assigned inside the condition, only after the earlier checks pass, and then
		// sizes the HashSet.
		if (defaultSelectList != null
				&& defaultSelectList.getSelectList() != null
				&& defaultSelectList.getSelectList().isEmbeddable()
				&& (count = defaultSelectList
						.dCount(ConstantsBasic.AM)) > 0
				&& (expression.startsWith(SELECT)
						|| expression.startsWith(JbaseJRemote.SSELECT))) {
			jSelectList defList = defaultSelectList.getSelectList();
			if (defList != null && !defList.isCleared()) {
				// Without a return list the IDs are read from defList.clone(); with a return list
				// they are read from the default list itself.
				if (rtnlist == null || rtnlist.isNull())
					defList = defList.clone();

				hsFilter = new HashSet<String>(count);
				while (defList.hasNext()) {
					String sID = defList.next();
					hsFilter.add(sID);
				}
			}
		}
		{
			if (logger.isDebugEnabled())
				logger.debug("EXECUTE : " + expression);

			// A bare "SELECT ." is rewritten to select the configured current directory, falling
			// back to ConstantsKeyRunner.DEFAULT_CURRENT_DIR.
			if (expression.trim().equals("SELECT ."))
				expression = "SELECT "
						+ TAFJSystem.INSTANCE.getProperty(
								"temn.tafj.runtime.directory.current",
								ConstantsKeyRunner.DEFAULT_CURRENT_DIR);

			JExecuteResults results = connection.execute(expression);

			JDynArray captV = results.getCapturingVar();
			JDynArray settV = results.getSettingVar();

			// COPY returns early with its own setting and capture layout, so rtnlist gets no
			// select list and the timing counters are not updated.
			if (expression.startsWith("COPY")) {
				// Status "201" in value 1 of field 1 means the result is in field 1 of the
				// setting, and the capture holds two lines joined by a field mark.
				if (settV.get(1, 1).equals("201")) {
					setting.set(settV.get(1, 1));
					setting.append(ConstantsBasic.VM).append(settV.get(1, 2))
							.append(ConstantsBasic.VM).append(settV.get(1, 3));

					capt.set(captV.get(1));
					capt.append(ConstantsBasic.FM).append(captV.get(2));
					return retVal;
				} else {
					setting.set(settV.get(2, 1));
					setting.append(ConstantsBasic.VM).append(settV.get(2, 2))
							.append(ConstantsBasic.VM).append(settV.get(2, 3));
					// The five-character "TO : " prefix is cut, so "TO : ABC" is captured as
					// "ABC".
					String sCapt = captV.get(1);
					if (sCapt.startsWith("TO : "))
						sCapt = sCapt.substring(5);
					capt.set(sCapt);
					return retVal;
				}
			}

			JSelectList selectListJB = results.getReturnList();
			// These raw values are overwritten below once the loop ends normally; they survive
			// only when an empty key ends the loop early.
			capt.set(new CharArray(captV.getBytes()));
			setting.set(new CharArray(settV.getBytes()));

			String recKey;
			count = 0;

			// Each key is appended unless a pre-select filter exists and does not hold it, so the
			// new list is the intersection of the server result with the default list.
			while (selectListJB.hasNext()) {
				recKey = selectListJB.iterator().next();
				// A null or empty key throws SelectEndException, which the matching catch ignores.
				// This skips the count-based status below; the keys already put still reach
				// rtnlist.
				if (recKey == null || recKey.length() == 0) {
					throw new SelectEndException();
				}

				if (hsFilter != null) {
					if (!hsFilter.contains(recKey)) {
						if (hsFilter != null && logger.isDebugEnabled())
							logger.debug("EXECUTE : Refusing " + recKey
									+ " because of pre-select list");
						continue;
					}
				}

				selectList.put(recKey);
				count++;
			}
			if (logger.isDebugEnabled())
				logger.debug("EXECUTE : Count = " + count);
			// No keys gives "401" VM "QLNONSEL". For example, 12 keys give "404" VM "12" VM
			// "QLNUMSEL" and a capture of AM " 12 Records selected".
			if (count == 0) {
				setting.set("401");
				setting.append(ConstantsBasic.VM).append("QLNONSEL");
			} else {
				setting.set("404");
				setting.append(ConstantsBasic.VM)
						.append(String.valueOf(count))
						.append(ConstantsBasic.VM).append("QLNUMSEL");
			}

			capt.CLEAR();
			if (count == 0) {
				capt.append(ConstantsBasic.AM).append(" No Records Selected");
			} else {
				capt.append(ConstantsBasic.AM).append(" ")
						.append(String.valueOf(count))
						.append(" Records selected");
			}
		}
		} catch (SelectEndException e) {

		}
		catch (JRemoteException e) {
			// setting is written only if it is non-null, capture is cleared, and 1 is returned.
			if (!setting.isNull()) {
				setting.set("401");
				setting.append(ConstantsBasic.VM).append("QLNONSEL");
			}
			capt.CLEAR();

			retVal = 1;
			logger.error("Execute " + expr + " failed with " + e.getMessage());
			// Reset before the call after the catch blocks attaches selectList, which holds
			// whatever keys were put before the failure.
			rtnlist.set("");
			rtnlist.setSelectList(null, false);
		}

		// finally sets the selectlist
		rtnlist.setSelectList(selectList, false);

		if (logger.isDebugEnabled()) {
			logger.debug("EXECUTE : " + expr.toExternalString() + " done in "
					+ (System.currentTimeMillis() - lTime));
		}
		// Counters are only touched for expressions flagged at the start, and the elapsed time is
		// counted in both the execute total and the overall I/O total.
		if (trackTime) {
			long timeEnd = System.currentTimeMillis();
			_session.inputIOExecuteTime += (timeEnd - timeBegin);
			_session.inputIOTime += (timeEnd - timeBegin);
			_session.inputIOExecuteCount++;
		}
		return retVal;
	}

	/**
	 * FILELOCK, FILEUNLOCK, INDICES, IOCTL and LOCK are not available over jRemote. Each one logs
	 * an error and the call stack, then returns 0 as if it had succeeded; ITYPE returns null.
	 */
	@Override
	public int fileLock(jVar file, int flag) {
		logger.error("FILELOCK invoked ! -> Not Supported");
		printCallStack();
		return 0;
	}

	@Override
	public int fileUnlock(jVar file, int flag) {
		logger.error("FILEUNLOCK invoked ! -> Not Supported");
		printCallStack();
		return 0;
	}

	/**
	 * Custom method for Jbase Fileinfo
	 * 
	 * @param fileVar
	 * @param keyvar
	 * 
	 * @return jVar containing a bool saying if a file exists.
	 */
	@Override
	public jVar fileinfo(jVar fileVar, jVar keyvar) {

		if (fileVar.toString().equals("crashme")) {
			/* causes exception on purpose for testing under JBASE */
			int i = 12 / 0;
			throw new RuntimeException("crash");
		}

		doConnection();
		// True only when the var carries a descriptor that wraps a JFile; the server is not
		// queried again.
		if ((fileVar == null) || (fileVar.getFileDescriptor() == null)) {
			return jVarFactory.get(false);
		}

		JFile jbaseFile = (JFile) fileVar.getFileDescriptor().getJedi();
		if (jbaseFile == null) {
			return jVarFactory.get(false);
		}

		return jVarFactory.get(true);

	}

	/**
	 * There is no JDBC connection behind this conductor, so both getConnection variants return
	 * null.
	 */
	@Override
	public T24JDBCConnection getConnection() {
		return null;
	}

	@Override
	public String getDriver() {
		return driver;

	}

	@Override
	public boolean isTransactionStarted() {
		return isTransactionStarted;
	}

	@Override
	public jSession getSession() {
		return _session;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public int indices(jVar fileVarIn, jVar indexNameVarIn, jVar dataOut) {
		logger.error("INDICES invoked ! -> Not Supported");
		printCallStack();
		return 0;
	}

	@Override
	public int ioctl(jVar fileVarIn, jVar command, jVar parameter, jVar outVar) {
		logger.error("IOCTL invoked ! -> Not Supported");
		printCallStack();
		return 0;
	}

	@Override
	public jVar itype(jVar val1) {
		logger.error("ITYPE invoked ! -> Not Supported");
		printCallStack();
		return null;
	}

	@Override
	public int lock(jVar param) {
		logger.error("LOCK invoked ! -> Not Supported");
		printCallStack();
		return 0;
	}

	/**
	 * Static, so it counts successful opens across all instances.
	 */
	static public long NBOPEN = 0;

	@Override
	public int open(jVar dictVar, jVar fileNameVar, jVar fileVarOut,
			jVar settingVar) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}

		int retVal = 0;
		String fileName = fileNameVar.toString();
		try {
			doConnection();
			// Reset before the open attempt, so a failed open leaves fileVarOut without its
			// previous descriptor.
			fileVarOut.reset();
			JFile file;

			// An empty or null dict var opens the data section; "." maps to the current-directory
			// property, which has no default here.
			if (dictVar == null || dictVar.isNull() || dictVar.length() == 0) {
				if (fileName.trim().equals("."))
					fileName = TAFJSystem.INSTANCE
							.getProperty("temn.tafj.runtime.directory.current");

				file = connection.open(fileName);
			} else {
				// The dictionary is reached by prefixing the name with "DICT ".
				file = connection.open("DICT " + fileName);
			}
			// A null result returns 1 with only a warning; settingVar is not set on this path.
			if (null == file) {
				logger.warn("File not found: "
						+ fileName
						+ ((dictVar == null || dictVar.isNull() || dictVar
								.length() == 0) ? "" : " DICT"));
				return 1;
			}
			NBOPEN++;

			JDynArray jdaStatus = file.status();
			// Field 1 of the status record is the file type. "UD" gets the DIRECTORY table type,
			// and every other type gets TWO_COLUMN_XML.
			String fileType = jdaStatus.get(1);

			jTable jfile = null;

			if (!"UD".equals(fileType))
				jfile = new jTable(_session, file,
						jTableDescriptor.TableType.TWO_COLUMN_XML, false, false);
			else
				jfile = new jTable(_session, file,
						jTableDescriptor.TableType.DIRECTORY, false, false);

			// The plain jBASE name is kept so that selectLogic can build its SELECT command and
			// status can look the file up in VOC.
			jfile.setJbaseFileName(fileName);
			fileVarOut.setFileDescriptor(jfile, fileName,
					fileName);

		} catch (JRemoteException e) {
			// Code 4096 is set when the server rejects the open.
			if (settingVar != null && !settingVar.isNull())
				settingVar.set(4096L);
			logger.error("Error opening file " + fileName + " "
					+ e.getMessage());
			retVal = 1;
		}
		if (logger.isDebugEnabled()) {
			logger
					.debug("OPEN : " + fileNameVar.toExternalString()
							+ " done in "
							+ (System.currentTimeMillis() - lTime));
		}

		return retVal;
	}

	@Override
	public int read(jVar recordVarOut, jVar fileVarIn, jVar recordKeyVarIn,
			jVar settingVar) {
		int retVal = 0;

		// In readWithFlags, flags 1, 2, 3, 4 and 5 select read, readu, readv, readvu and readl.
		// readTypeFlags 2 sets neither bit 4 (LOCKED clause) nor bit 8 (ELSE clause), so failures
		// return 1.
		retVal = this.readWithFlags(recordVarOut, fileVarIn, recordKeyVarIn, 0,
				settingVar, 1,
				2, null);

		return retVal;
	}

	@Override
	public int readl(jVar recordVarOut, jVar fileVarIn, jVar recordKeyVarIn,
			jVar settingVar) {
		int retVal = 0;

		// Flag 5 takes the locking branch. With readTypeFlags 2, lockReadFlag is false, so true is
		// passed on to the lock manager or to readU.
		retVal = this.readWithFlags(recordVarOut, fileVarIn, recordKeyVarIn, 0,
				settingVar, 5,
				2, null);

		return retVal;
	}

	@Override
	public int readlist(jVar listNameIn, jVar outVar, jVar settingVar) {

		int retVal = 0;
		jVar fileVar = jVarFactory.get();
		// The list is read as an ordinary record of the saved-lists file, keyed by the list name.
		retVal = this
				.open(NULLVAR, SAVEDLISTS, fileVar, NULLVAR);
		if (retVal != 0)
			return retVal;

		retVal = this.read(outVar, fileVar, listNameIn, NULLVAR);

		return retVal;
	}

	@Override
	public int readnext(jVar keyVarOut, jVar multiValFieldOut,
			jVar selectListVarIn, jVar settingVar, int blockClauseFlag) {

		// A failed connection throws here, before keyVarOut is cleared.
		doConnection();
		int retVal = 0;
		// Clear the returned values on read next so that on failure they are
		// empty
		keyVarOut.set("");

		jSelectList selectList = null;
		String recordKey = null;
		int error = 0;

		try {
			// A var with no attached jSelectList is read through its own READNEXT; otherwise the
			// attached list is advanced.
			selectList = selectListVarIn.getSelectList();

			if (selectList == null) {
				char[] recKey;

				recKey = selectListVarIn.READNEXT();
				// A null or empty key marks the end of the list and gives 1 with settingVar
				// untouched. Any other exception sets 4096 and also gives 1.
				if (recKey == null || recKey.length == 0) {
					throw new SelectEndException();
				}

				keyVarOut.set(new String(recKey));
			} else {
				char[] recKey;

				recKey = selectList.READNEXT();
				if (recKey == null || recKey.length == 0) {
					throw new SelectEndException();
				}

				keyVarOut.set(new CharArray(recKey));
			}
		} catch (SelectEndException e) {

			retVal = 1;
		}

		catch (Exception e) {
			if (settingVar != null && !settingVar.isNull())
				settingVar.set(4096L);
			retVal = 1;
		}

		if (retVal != 0) {
			if (error != 0)
				logger.warn("failed for: " + recordKey);

		}
		return retVal;
	}

	@Override
	public int readu(jVar recordVarOut, jVar fileVarIn, jVar recordKeyVarIn,
			jVar settingVar, int nBlockClauseFlag) {
		int retVal = 0;

		// The caller's block flag becomes readTypeFlags, so bit 4 makes a locked record return 2
		// and bit 8 makes failures return 3.
		retVal = this.readWithFlags(recordVarOut, fileVarIn, recordKeyVarIn, 0,
				settingVar, 2,
				nBlockClauseFlag, null);

		return retVal;
	}

	@Override
	public int readv(jVar recordVarOut, jVar fileVarIn, jVar recordKeyVarIn,
			jVar fieldNumToRead, jVar settingVar) {
		int retVal = 0;

		// The field number is cast from long to int, so values outside the int range wrap.
		int field = (int) fieldNumToRead.toLong();

		retVal = this.readWithFlags(recordVarOut, fileVarIn, recordKeyVarIn,
				field, settingVar, 3,
				2, null);

		return retVal;
	}

	@Override
	public int readvu(jVar recordVarOut, jVar fileVarIn, jVar recordKeyVarIn,
			jVar fieldNumToRead, jVar settingVar, int readTypeFlags) {
		int retVal = 0;

		int field = (int) fieldNumToRead.toLong();
		retVal = this.readWithFlags(recordVarOut, fileVarIn, recordKeyVarIn,
				field, settingVar, 4,
				readTypeFlags, null);

		return retVal;
	}

	protected int readWithFlags(jVar recordVarOut, jVar fileVarIn,
			jVar recordKeyVarIn, int field, jVar settingVar, int flags,
			int readTypeFlags, String selectClause) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}
		long timeBegin = System.currentTimeMillis();

		doConnection();
		int retVal = 0;
		// Cleared first so that every failure path leaves the output empty.
		recordVarOut.set("");
		String fileNameStr = fileVarIn.getFileName();
		String recordKeyStr = recordKeyVarIn.toString();
		// the key ends at the first value or field mark
		if (recordKeyStr.indexOf(ConstantsBasic.VM) != -1
				|| recordKeyStr.indexOf(ConstantsBasic.FM) != -1) {
			// For example, a key "ABC" VM "X" is read as "ABC".
			for (int i = 0; i < recordKeyStr.length(); i++) {
				if (recordKeyStr.charAt(i) == ConstantsBasic.VM
						|| recordKeyStr.charAt(i) == ConstantsBasic.FM) {
					recordKeyStr = recordKeyStr.substring(0, i);
					break;
				}
			}
		}

		// Conditional breakpoints are only checked when at least one is registered, which avoids
		// the session call on every read.
		if (ConditionalBreakpointManager.INSTANCE.size() > 0)
			_session.checkConditionalBreak("READ", fileNameStr, recordKeyStr);

		jTable jfile = null;
		CharArray rec = null;
		boolean lockReadFlag = false;
		boolean lockedReturnStatus = false;
		boolean bRecordIsFromSelectList = false;

		// Bit 4 of readTypeFlags means a LOCKED clause exists; it both selects the return code 2
		// and is inverted before being passed to the lock calls.
		if ((readTypeFlags & 4) == 4)
			lockReadFlag = true;

		{
			JDynArray recJbase = null;

			try {

				jfile = (fileVarIn).getFileDescriptor();
				if (jfile == null) {
					if (settingVar != null && !settingVar.isNull()) {
						settingVar.set(32768L); // 0x8000h - Invalid filename.
					}

					if ((readTypeFlags & 8) == 8) {
						retVal = 3; // Use the Else Clause.
					} else {
						retVal = 1;
					}
					logger.error("null fileDescriptor "
							+ " failed to read: " + recordKeyVarIn + " / "
							+ fileNameStr);
					return retVal;
				}

				// An unknown flags value leaves rec null, which gives 1 below.
				switch (flags) {
				case 1:// read
				case 3:// readv

					JFile jbaseFileR = (JFile) jfile.getJedi();
					recJbase = jbaseFileR.read(recordKeyStr);
					rec = new CharArray(recJbase.getBytes());
					break;
				case 2:// readu
				case 4:// readvu
				case 5:// readl

					// The lock name is "file*key" and the owner is the session UID. A refused lock
					// returns at once, without the timing counters: 2 when a LOCKED clause exists,
					// otherwise 1.
					if (this.lockManager != null) {
						lockedReturnStatus = lockManager.lock(fileNameStr
								+ "*" + recordKeyStr,
								String.valueOf(_session.getUID()), !lockReadFlag);
						if (lockedReturnStatus) {
							JFile jbaseFile = (JFile) jfile.getJedi();
							recJbase = jbaseFile
									.read(recordKeyStr);
							rec = new CharArray(recJbase.getBytes());
						} else {
							if (lockReadFlag) {
								retVal = 2;
								return retVal;
							} else {
								retVal = 1;
								return retVal;
							}
						}
					} else {
						// Without a lock manager, readU takes the server-side lock and is called
						// with the inverse of lockReadFlag.
						JFile jbaseFile = (JFile) jfile.getJedi();
						recJbase = jbaseFile.readU(
								recordKeyStr, !lockReadFlag); // Note inverse
																// flag
						rec = new CharArray(recJbase.getBytes());
					}

					break;
				default:
					break;
				}
				// For readv and readvu, the whole record is fetched and then only the requested
				// field is kept, using jvHelper.get.
				if (rec != null) {
					recordVarOut.set(rec);

					if (rec != null
							&& (flags == 4 || flags == 3)) {
						recordVarOut.set(_session.jvHelper.get(recordVarOut,
								field, true));
					}

				} else {
					retVal = 1; // nothing read, so treat the record as not found
				}
			} catch (JRecordNotFoundException se) {
				// A missing record sets code 128 and returns 1.
				if (logger.isDebugEnabled()) {
					logger.debug("record not found for file/rec: " + fileVarIn
							+ "/" + recordKeyVarIn);
				}
				if (settingVar != null && !settingVar.isNull())
					settingVar.set(128L);
				retVal = 1;
			} catch (JRecordLockedException le) {
				if ((readTypeFlags & 4) == 4) {
					retVal = 2;
				} else {
					if ((readTypeFlags & 8) == 8) {
						if (settingVar != null && !settingVar.isNull()) {
							settingVar.set(4096L);
						}
						retVal = 3;
					} else {
						if (settingVar != null && !settingVar.isNull()) {
							settingVar.set(4096L);
						}
						retVal = 1;
					}
				}
			} catch (DeadLockRuntimeException drt) {
				// A deadlock is logged with the BASIC stack and rethrown, so unlike other errors
				// it is not turned into a return code.
				logger.error("Deadlock detection : "
						+ drt.getBasicStackTrace());
				throw drt;
			} catch (Exception e) {
				// Any other exception sets 4096 and follows the ELSE-clause bit, giving 3 or 1.
				if (settingVar != null && !settingVar.isNull())
					settingVar.set(4096L);
				if ((readTypeFlags & 8) == 8) {

					retVal = 3;
				} else {

					retVal = 1;
				}
			}

		}

		if (retVal != 0) {
			logger.warn("failed for: " + recordKeyVarIn + "(" + fileNameStr
					+ ") with return value " + retVal);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("READ : " + fileVarIn.toExternalString() + "/"
					+ recordKeyVarIn.toExternalString() + " done in "
					+ (System.currentTimeMillis() - lTime));
		}

		// Read counters are updated on every path that does not return early from inside the try.
		long timeEnd = System.currentTimeMillis();
		_session.inputIOReadTime += (timeEnd - timeBegin);
		_session.inputIOTime += (timeEnd - timeBegin);
		_session.inputIOReadCount++;

		return retVal;
	}

	@Override
	public int recordlocked(jVar fileVarIn, jVar recordKeyIn) {
		int retVal = 0;
		if (lockManager != null) {
			// The lock manager's answer is doubled, so a response of 1 gives 2 and 0 gives 0.
			int resp = lockManager.isLocked(fileVarIn.getFileName(), recordKeyIn
					.toString(), String.valueOf(_session.getUID()));
			retVal = (2 * resp);
		} else {
			doConnection();
			jTable jfile = (fileVarIn).getFileDescriptor();

			if (jfile == null) {
				retVal = 1;
				logger.error("null fileDescriptor " + fileVarIn);
				return retVal;
			}

			String recordKeyStr = recordKeyIn.toString();

			JFile jbaseFile = (JFile) jfile.getJedi();
			boolean worked = false;
			try {
				// On the native path, hasLock returning false gives 2, true leaves 0, and a server
				// error gives 1.
				worked = jbaseFile.hasLock(recordKeyStr);
				if (!worked)
					retVal = 2;

			} catch (JRemoteException e) {
				logger.error("recordLocked() failed : " + e.getMessage());
				retVal = 1;
			}
		}
		return retVal;

	}

	@Override
	public int recordlocku(jVar fileVarIn, jVar recordKeyIn,
			int nBlockClauseFlag) {
		int retVal = 0;
		if (lockManager != null) {

			// With a lock manager, the lock on "file*key" is requested with no owner, giving 0
			// when granted and 1 otherwise.
			if (lockManager.lock(fileVarIn.getFileName() + "*" + recordKeyIn.toString(),
					null, false))
				retVal = 0;
			else
				retVal = 1;
		} else {
			doConnection();
			jTable jfile = (fileVarIn).getFileDescriptor();

			if (jfile == null) {
				retVal = 1;
				logger.error("null fileDescriptor " + fileVarIn);
				return retVal;
			}
			String recordKeyStr = recordKeyIn.toString();

			JFile jbaseFile = (JFile) jfile.getJedi();
			jVar recordVarOut = jVarFactory.get();
			jVar settingVar = jVarFactory.get((String) null);
			// Without a lock manager, the lock is taken by a readu whose record is discarded, so
			// the return codes follow readWithFlags for the caller's block flag.
			retVal = this.readu(recordVarOut, fileVarIn, recordKeyIn,
					settingVar, nBlockClauseFlag);
		}
		return retVal;
	}

	/**
	 * Release()
	 * 
	 * @param file
	 *            file pointer containing the loaded file or empty field
	 * 
	 * @param recordKey
	 *            record key field to release
	 * 
	 * @return error code 0 on success
	 */
	@Override
	public int release(jVar file, jVar recordKey, int nBlockClauseFlag) {
		doConnection();

		// Starts at 1, so any path that does not set it explicitly reports failure.
		int retVal = 1;

		if ((file == null) || (file.getFileDescriptor() == null)) {
			// With no file given, the lock manager is asked to release under the empty name;
			// without a lock manager nothing is released and 1 is returned.
			if (lockManager != null) {
				lockManager.release("", null, false);
				retVal = 0;
			} else
				logger.error("jBase jRemote doesn't support RELEASE() at : "
						+ _session.getBasicCallStack().toString());
		} else {
			// Lock-manager releases always report 0. The native calls report 0 only when they
			// return true; a JRemoteException leaves released false and gives 1.
			if (lockManager != null) {
				// no record key given: release all locks of the file
				if ((recordKey == null) || (recordKey.length()==0)) 
					lockManager.release(file.getFileName() + "*", null, false);
				else
					lockManager.release(file.getFileName() + "*" + recordKey.toString(), null, false);
				retVal = 0;
			} else {
				JFile jbaseFile = (JFile) file.getFileDescriptor().getJedi();
				if ((recordKey == null) || (recordKey.length() == 0)) {
					// no record key given: release all locks of the file
					boolean released = false;
					try {
						released = jbaseFile.releaseLocks();
					} catch (JRemoteException e) {
						retVal = 1;
					}
					if (released) {
						retVal = 0;
					} else {
						retVal = 1;
					}
				} else {
					boolean released = false;
					try {
						released = jbaseFile.releaseLock(recordKey.toString());
					} catch (JRemoteException e) {
						retVal = 1;
					}
					if (released) {
						retVal = 0;
					} else {
						retVal = 1;
					}
				}
			}
		}
		return retVal;
	}

	@Override
	public int select(jVar sourceVarIn, jVar targetVarOut, jVar settingVar) {
		// Flag 1 selects SELECT and flag 2 selects SSELECT in selectLogic.
		return this.selectLogic(sourceVarIn, targetVarOut, settingVar,
				1);
	}

	/**
	 * Has no effect, since this conductor holds a jRemote connection and not a JDBC one.
	 */
	public void setConnection(Connection conn) throws SQLException {
	}

	public void setSession(jSession session) {
		this._session = session;
	}

	@Override
	public int sselect(jVar sourceVarIn, jVar targetVarOut) {
		// SSELECT has no setting clause, so a null var is passed and no code is written on
		// failure.
		jVar settingVar = jVarFactory.get((String) null);

		return this.selectLogic(sourceVarIn, targetVarOut, settingVar,
				2);
	}

	public int selectLogic(jVar sourceVarIn, jVar targetVarOut, jVar settingVar,
			int flag) {
		if (logger.isDebugEnabled()) {
			lTime = System.currentTimeMillis();
		}
		long timeBegin = System.currentTimeMillis();

		doConnection();

		int retVal = 0;
		JFile file = null;
		jTable jfile = null;
		// A null target means the default list is used, so the session's default select list is
		// cleared before the new one is built.
		if (targetVarOut.isNull()) {
			_session.clearDefaultSelectList();
		}
		{
			try {
				jfile = (sourceVarIn).getFileDescriptor();
				// A source that is not an open file is copied into the target as text, and 0 is
				// returned.
				if (jfile == null) {
					if (logger.isDebugEnabled()) {
						logger.error(" not a file descriptor, setting to "
								+ sourceVarIn);
					}
					targetVarOut.set(sourceVarIn.toString());
				} else {
					file = (JFile) jfile.getJedi();
					String[] listStr = null;
					jSelectList recsReceived = null;
					String xmlRecString = null;
					recsReceived = new jSelectList();

					// The list comes from running a command on the server, for example "SSELECT
					// CUSTOMER" for flag 2, rather than from a JFile call.
					JExecuteResults results = connection.execute((flag == 2 ? "SSELECT " : "SELECT ")
							+ jfile.getJbaseFileName());
					JSelectList list = results.getReturnList();

					for (String s : list){
						recsReceived.put(s);
					}

					// The right-justified sort for SSELECT works on a copy in listStr.
					// recsReceived is then rebuilt from the sorted copy.
					if (flag == 2
							&& jfile.IsRightJustified()) { // sort right
															// justified
															// table
						listStr = new String[recsReceived.size()];
						Iterator<String> recIt = recsReceived.iterator();
						int count = 0;
						while (recIt.hasNext()) {
							String temp = recIt.next();
							listStr[count++] = temp;
						}
						Util.sortRightJustified(listStr, true);
						recsReceived = new jSelectList();
						for (String s : listStr) {
							recsReceived.put(s);
						}
					}
					// The same list object is attached to the target, stored on the source var and
					// kept as the last select list, so consuming it through one var affects the
					// others.
					targetVarOut.setSelectList(recsReceived, false);

					jSelectList hashTblSelectList = recsReceived;
					// The list is tagged with file.toString(). delete compares this tag with the
					// file name when deciding whether to update the list.
					hashTblSelectList.setTableName(file.toString());

					// save select list in table
					sourceVarIn.setSelectList(hashTblSelectList, false);

					this.setLastSelectList(hashTblSelectList);
				}
			} catch (JRemoteException se) {
				if (settingVar != null && !settingVar.isNull()) {
					settingVar.set(4096L);
				}
				retVal = 1;
			} catch (Exception e) {
				if (settingVar != null && !settingVar.isNull()) {
					settingVar.set(4096L);
				}
				retVal = 1;
			}

			if (retVal != 0) {
				logger.warn("select failed");
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("SELECT : " + sourceVarIn.toExternalString()
					+ " done in " + (System.currentTimeMillis() - lTime));
		}

		// Select counters are updated on every path, including failures.
		long timeEnd = System.currentTimeMillis();
		_session.inputIOSelectTime += (timeEnd - timeBegin);
		_session.inputIOTime += (timeEnd - timeBegin);
		_session.inputIOSelectCount++;

		return retVal;

	}

	@Override
	public int status(jVar vFilePtr, jVar varData, int nBlockClauseFlag) {
		// assume status is successful
		int retVal = 0;
		JFile file = null;
		jTable jfile = null;

		JFile jVocFile = null;

		// Fills a 30-field status record. Most fields are fixed values; the JFile hash, the VOC
		// path, the table type and the names are filled from the open file and the system.
		jfile = vFilePtr.getFileDescriptor();
		file = (JFile) jfile.getJedi();

		JDynArray jDVocRecord = null;
		// VOC errors are ignored; the path field then falls back to the jBASE file name.
		try {
			jVocFile = connection.open("VOC");
			jDVocRecord = jVocFile.read(jfile.getJbaseFileName());
		} catch (JRemoteException e) {
			// Do Nothing.
		}

		// Set the fileRecord static & dynamic data

		varData.set(1, 0, 0, "0", null); // URI Data file.
		varData.set(2, 0, 0, "0", null); // Access Count.
		varData.set(3, 0, 0, "0", null); // Permissions.
		varData.set(4, 0, 0, "0", null);
		varData.set(5, 0, 0, "777", null); // Plugin Number.
		varData.set(6, 0, 0, "0", null);
		// Field 7 depends only on whether the runtime runs on Windows.
		if (ConstantsOS.isWindows) {
			varData.set(7, 0, 0, "1", null);
		} else {
			varData.set(7, 0, 0, "0", null);
		}
		varData.set(8, 0, 0, "0", null);
		varData.set(9, 0, 0, "0", null); // File Cursor Position Data file.
		// Field 10 is the identity hash of the JFile object, not a server-side descriptor.
		varData.set(10, 0, 0, ((Object) file).hashCode() + "", null); // File
																		// Descriptor
		// doesn't always match up with the file object pointer.

		varData.set(11, 0, 0, "0", null);
		varData.set(12, 0, 0, "0", null);
		varData.set(13, 0, 0, "0", null);
		varData.set(14, 0, 0, "0", null);
		varData.set(15, 0, 0, "0", null);
		varData.set(16, 0, 0, "0", null); // Version
		varData.set(17, 0, 0, "0", null);
		varData.set(18, 0, 0, "0", null);
		varData.set(19, 0, 0, "0", null); // File Block Size
		// Attribute 2 of the VOC entry is reported as the path when the VOC read succeeded.
		String sPath = null;
		if (jDVocRecord != null)
			sPath = jDVocRecord.get(2);
		else
			sPath = jfile.getJbaseFileName();

		varData.set(20, 0, 0, sPath, null); // Path

		// Directory tables report "UD", and every other table type reports "JR".
		if (jfile.getType() == jTableDescriptor.TableType.DIRECTORY)
			varData.set(21, 0, 0, "UD", null);
		else
			varData.set(21, 0, 0, "JR", null);

		varData.set(22, 0, 0, "3", null); // UID
		varData.set(23, 0, 0, "1", null); // GID
		varData.set(24, 0, 0, "0", null); // Memory Shared Circular Buffer
											// Entries per block.
		varData.set(25, 0, 0, "0", null); // Current Cursor File offset.
		varData.set(26, 0, 0, "0", null); // Unique Lock Identifier Array.
		varData.set(27, 0, 0, jfile.getJbaseFileName(), null); // File Name.
		varData.set(28, 0, 0, "0", null);
		varData.set(29, 0, 0, "1", null); // FILE TYPE (0=Dir, 1=JRemote,
											// 2=JbdFile, 3=QMFile, 4=QMTable).
		varData.set(30, 0, 0, ConstantsOS.USER_NAME, null);

		return retVal;
	}

	@Override
	public int transactionAbort(jVar startTextOptVarIn, int nBlockClauseFlag) {
		if (logger.isDebugEnabled()) {
			logger.debug("TRANSABORT : " + startTextOptVarIn);
		}
		int retVal = 0;

		doConnection();
		try {
			// The transaction flag is cleared only if the rollback succeeds; a failure returns 1
			// and leaves it set.
			this.connection.rollback();
			isTransactionStarted = false;
		} catch (JRemoteException se) {
			retVal = 1;
			logger.error(se.getMessage(), se);
		}

		// The lock manager is aborted and the session's current lock is cleared whether or not the
		// rollback worked; an SQLException is only logged.
		if (this.lockManager != null) {
			try {
				lockManager.transactionAbort();
				this._session.setCurrentLock("");
			} catch (SQLException e) {
					logger.error("lockManager.transactionAbort()", e);
			}
		}

		return retVal;
	}

	@Override
	public int transactionEnd(jVar startTextOptVarIn, int nBlockClauseFlag) {

		if (logger.isDebugEnabled()) {
			logger.debug("TRANSEND : " + startTextOptVarIn);
		}

		int retVal = 0;
		doConnection();
		try {
			// The transaction flag is cleared only after a successful commit; a commit failure
			// returns 1.
			this.connection.commit();
			isTransactionStarted = false;
			if (this.lockManager != null) {
				try {
					lockManager.transactionEnd();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (JRemoteException se) {
			retVal = 1;
			logger.error(se.getMessage(), se);
		}

		if (this.lockManager != null) {
			try {
				lockManager.transactionEnd();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The session's current lock is cleared on every path, even when the commit failed.
		this._session.setCurrentLock("");

		return retVal;

	}

	@Override
	public int transactionStart(jVar syncVarIn, jVar startTextOptVarIn,
			int nBlockClauseFlag) {
		int retVal = 0;

		doConnection();
		try {
			// The flag is set only if begin succeeds, but the lock manager transaction is started
			// either way.
			this.connection.begin();
			isTransactionStarted = true;
		} catch (JRemoteException se) {
			retVal = 1;
			logger.error(se.getMessage(), se);
			
		}
		if (this.lockManager != null) {
			try {
				lockManager.transactionStart();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("TRANSSTART : " + startTextOptVarIn);
		}

		return retVal;

	}

	/**
	 * <p>
	 * WRITE
	 * 
	 * @param recordToWriteVarIn
	 *            The record that is to be committed to the table on disk.
	 *            </p>
	 * <p>
	 * @param fileVarIn
	 *            File Pointer pointing to the open file we wich to write to.
	 *            </p>
	 * <p>
	 * @param recordKeyIn
	 *            A variable containing the key of the record that this function
	 *            will write to disk.
	 *            </p>
	 * <p>
	 * @param settingVar
	 *            A variable containing the jBASE error code if this function
	 *            fails.
	 *            </p>
	 * <p>
	 * @param nBlockClauseFlag
	 *            Unused constant.
	 *            </p>
	 * 
	 * @return A return code indicating if this function was successful.
	 */

	@Override
	public int write(jVar recordToWriteVarIn, jVar fileVarIn,
			jVar recordKeyIn, jVar settingVar, int nBlockClauseFlag) {

		int retVal = 0;

		int field = 0;

		// Flag 10 is a plain write without locking; field 0 means the whole record is written.
		retVal = this.writeWithFlags(recordKeyIn, fileVarIn,
				recordToWriteVarIn, field, settingVar,
				10, false);

		return retVal;
	}

	@Override
	public int writelist(jVar sListNameIn, jVar sList, jVar settingVar) {
		int retVal = 0;
		jVar fileVar = jVarFactory.get();
		retVal = this
				.open(NULLVAR, SAVEDLISTS, fileVar, NULLVAR);
		if (retVal != 0)
			return retVal;

		// The block flag 3 is ignored by write, so it has no effect here.
		retVal = this.write(sList, fileVar, sListNameIn, NULLVAR, 3);

		return retVal;
	}

	@Override
	public int writeu(jVar recordToWriteVarIn, jVar fileVarIn,
			jVar recordKeyIn, jVar settingVar, int nBlockClauseFlag) {
		int retVal = 0;

		int field = 0;

		// Flag 2 with lock true writes the whole record and keeps the record lock after the write.
		retVal = this.writeWithFlags(recordKeyIn, fileVarIn,
				recordToWriteVarIn, field, settingVar,
				2, true);

		return retVal;
	}

	@Override
	public int writev(jVar recordToWriteVarIn, jVar fileVarIn,
			jVar recordKeyIn, jVar fieldToWriteIn, jVar settingVar,
			int nBlockClauseFlag) {

		int retVal = 0;

		int field = (int) fieldToWriteIn.toLong();

		jVar recordVarOut = jVarFactory.get();

		// need to do a read first to simulate what happens in jbase to
		// generate errors
		int retCode = this
				.read(recordVarOut, fileVarIn, recordKeyIn, settingVar);

		if (retCode != 0) { // this is an error so exit
			return retCode;
		}

		// the writeWithFlags updates the record
		retVal = this.writeWithFlags(recordKeyIn, fileVarIn,
				recordToWriteVarIn, field, settingVar,
				3, false);

		return retVal;
	}

	@Override
	public int writevu(jVar recordToWriteVarIn, jVar fileVarIn,
			jVar recordKeyIn, jVar fieldToWriteIn, jVar settingVar,
			int nBlockClauseFlag) {

		int retVal = 0;

		int field = (int) fieldToWriteIn.toLong();

		jVar recordVarOut = jVarFactory.get();

		// need to do a read first to simulate what happens in jbase to
		// generate errors
		int retCode = this
				.read(recordVarOut, fileVarIn, recordKeyIn, settingVar);

		if (retCode != 0) { // this is an error so exit
			return retCode;
		}

		// the writeWithFlags updates the record
		retVal = this.writeWithFlags(recordKeyIn, fileVarIn,
				recordToWriteVarIn, field, settingVar,
				4, true);

		return retVal;
	}

	protected int writeWithFlags(jVar recordKeyIn, jVar fileVarIn,
			jVar recordToWriteVarIn, int field, jVar settingVar, int flags,
			boolean lock) {
		int retVal = 0;

		long timeBegin = System.currentTimeMillis();
		jTable jfile = null;
		JFile file = null;
		int errorNum = 0;
		String recKey = null;
		String recId = recordKeyIn.toString();
		String sFile = fileVarIn.getFileName();
		// Conditional breakpoints are only checked when at least one is registered.
		if (ConditionalBreakpointManager.INSTANCE.size() > 0)
			_session.checkConditionalBreak("WRITE", sFile, recId);

		if (logger.isDebugEnabled()) {
			logger.debug("begin " + fileVarIn.getFileName() + "/"
					+ recordKeyIn);
			logger.debug("begin " + fileVarIn.getFileDescriptor());
		}

		{
			try {

				jfile = (fileVarIn).getFileDescriptor();
				// A missing descriptor always gives 1, with no else-clause code, and skips the
				// timing counters.
				if (jfile == null) {
					if (settingVar != null && !settingVar.isNull()) {
						settingVar.set(32768L); // 0x8000h - Invalid filename.
					}

					retVal = 1;// Use the Else Clause.
					logger.error("null fileDescriptor");
					return 1;
				}
				file = (JFile) jfile.getJedi();
				int rowcount = 0;

				// For example, writev of field 3 reads the full record, puts the new value into
				// field 3 with REPLACE, and writes the whole record back.
				if (flags == 3
						|| flags == 4) {
					// jbase writev operates on a whole record but then simply
					// replaces just a single field.
					// this requires retrieving the full record, updating it
					// and then writing it
					// back
					jVar fullRec = jVarFactory.get();
					jVar fieldVar = jVarFactory.get(field);
					int ret = this.read(fullRec, fileVarIn, recordKeyIn,
							settingVar);
					if (ret != 0) {
						// not necessarily the behaviour jBASE has here
						logger.error("WRITEV on non Existing record");
						return 1;
					}
					recordToWriteVarIn = _session.jvHelper.REPLACE(fullRec,
							fieldVar, recordToWriteVarIn);
				}

				// The record's characters are converted to bytes by Util.toByteArrayPick and
				// wrapped in a JDynArray for the server.
				byte[] bytes = Util.toByteArrayPick(recordToWriteVarIn
						.toCharArray().getInternal());
				JDynArray rec = new JDynArray(bytes);
				boolean worked = false;

				// Flags 10 and 3 always use a plain write. Flags 2 and 4 use writeU with the
				// inverse of lock, unless the lock manager is holding the locks.
				if (flags == 10
						|| flags == 3) {
					worked = file.write(recId, rec);
				} else if (flags == 2
						|| flags == 4) {
					if (this.lockManager != null) {
						worked = file.write(recId, rec); // plain write as the
															// lock manager holds
															// the locks
					} else {
						worked = file.writeU(recId, rec, !lock);
					}
				}
				if (_session != null) {
					jSelectList jsl = this.getLastSelectList();
					if ((jsl != null) && (jsl.getTableName() != null)
							&& (jsl.getTableName().equals(file)))
						jsl.update(recId, recordToWriteVarIn.toCharArray());

				}

			} catch (JRecordLockedException e) {
				// A lock conflict returns 2 and copies the server's error number into settingVar.
				retVal = 2;
				if (settingVar != null && !settingVar.isNull()) {
					errorNum = e.getError();
					settingVar.set(errorNum);
				}
			}

			catch (JRemoteException e) {
				// Server errors are logged with the file name, and the server's error number is
				// copied into settingVar.
				logger
						.error(
								"Failed to write on table "
										+ (fileVarIn != null ? fileVarIn.getFileName() : "null : " + e),
								e);
				if (settingVar != null && !settingVar.isNull()) {
					errorNum = e.getError();
					settingVar.set(errorNum);
				}
				if (errorNum != 128 && flags == 2
						|| flags == 4)
					retVal = 3;
				else
					retVal = 1;
			} catch (Exception e) {
				// Any other failure sets 4096 and returns 1.
				logger.error("Failed to write : " + e, e);

				if (settingVar != null && !settingVar.isNull())
					settingVar.set(4096L);
				retVal = 1;
			}

		}

		if (retVal != 0) {
			logger.warn("failed for: " + recKey + " with return value "
					+ retVal);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("WRITE : " + fileVarIn.toExternalString() + "/"
					+ recordKeyIn + " done in "
					+ (System.currentTimeMillis() - lTime));
		}
		// Only with a lock manager, and only for write and writev, is the "file*key" lock released
		// after the attempt; writeu and writevu keep it.
		if (lockManager != null) {
			if (!((flags == 4) || (flags == 2)))
				lockManager.release(sFile + "*" + recId, null, lock);
		}
		// Write counters are updated on every path that gets past the descriptor check.
		long timeEnd = System.currentTimeMillis();
		_session.inputIOWriteTime += (timeEnd - timeBegin);
		_session.inputIOTime += (timeEnd - timeBegin);
		_session.inputIOWriteCount++;

		return retVal;
	}

	/**
	 * Replaces any earlier list; only one list per instance is tracked.
	 */
	public final void setLastSelectList(jSelectList jvSelectList) {
		_lastSelectList = jvSelectList;
	}

	public final jSelectList getLastSelectList() {
		return _lastSelectList;
	}

	/**
	 * There is no translator for jRemote, so callers get null after an error is logged.
	 */
	@Override
	public DataAccessExecutor getDta() {
		logger.error("No DataAccessTranslator for jRemote.");
		return null;
	}

	@Override
	public boolean isConnected() {
		return connection != null;
	}

	/**
	 * Returns null whatever createIfNull is, since no JDBC connection exists here.
	 */
	@Override
	public T24JDBCConnection getConnection(boolean createIfNull) {
		return null;
	}
}
