package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;
import com.fendenor.tafj.runtime.functions.jFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class encapsulates capturing database commits/update/deletes for TAFJ data events
 * (commitCapture)
 * 
 */
public class DbCommitCapture {

	/** table used for enablement/capture of data events */
	private static final String DEFAULT_DATA_EVENTS_TABLE = "F.DATA.EVENTS";

	/**
	 * cache of events on a file during a transaction <code>HashMap&ltF.FILE:<br>
	 * &nbsp&nbsp&ltHashMap&lt&ltrecKey&gt&gt(sField~mVal)
	 * </code>
	 */
	private final HashMap<jTable, HashMap<String, char[]>> dfEventCache = new HashMap<jTable, HashMap<String, char[]>>();
	// flag to identify when we are writing to F.DATA.EVENTS
	private boolean writingFDataEvents = false;
	// builtin delete id = "&-->DF_DELETE<--&"
	final char[] DF_DELETE = "&-->DF_DELETE<--&".toCharArray();
	// a builtin "null" char array
	final char[] DF_NULLCHAR = new char[0];

	// flag to indicate if we are caching data event values
	boolean USE_DF_CACHE = false;
	boolean DF_CACHE_LARGEFILE = false;
	// cache log
	final static Logger cacheLogger = LoggerFactory.getLogger("CACHE");
	final static Logger auditLogger = LoggerFactory.getLogger("DATAEVENT_AUDIT");

	/**
	 * the jSession for this connection
	 */
	private jSession session = null;
	/** table used for enablement/capture of data events */
	private String dfJ4TableName = DEFAULT_DATA_EVENTS_TABLE;
	/** transaction context written with the first table of an event */
	private jVar dfContext = null;

	private HashMap<String, jVar> fileVars = new HashMap<String, jVar>();

	public Boolean ENABLE_BLOCKING_QUEUE_WRITES = null;

	public static final String F_DATA_EVENTS_SEQ_NAME = "F_DATA_EVENTS_SEQ";

	private UniqueIdParams uniqueIdParams = null;

	boolean getPortFromDB = false;

	private List<String> lastDataEvents = new ArrayList<String>();

	private static final int SYS_VAR_5000 = 5000;
	private static final int VALUE_ONE = 1;

	public enum AuditLogType {
		T24_STARTUP("instance=%s, tenant=%s, action=T24_STARTUP"), T24_SHUTDOWN("instance=%s, tenant=%s, action=T24_SHUTDOWN"), ADD("instance=%s, tenant=%s, action=ADD, dataEventId=%s"), DELETE(
				"instance=%s, tenant=%s, action=DEL, dataEventId=%s");

		private String logMsg = null;

		private AuditLogType(String logMsg) {
			this.logMsg = logMsg;
		}

		public String getLogMsgTemplate() {
			return this.logMsg;
		}
	}

	/**
	 * constructor
	 * 
	 * @param session
	 * 
	 */
	public DbCommitCapture(jSession session) {
		this.session = session;
		// Every switch is read once per instance from the system properties. Only USE_DF_CACHE
		// changes later, when the events table turns out to be missing.
		USE_DF_CACHE = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_DF_CACHE_ENABLE.getKey(),
				TAFJPropertyDefinition.RUNTIME_DF_CACHE_ENABLE.getDefaultValue()));
		DF_CACHE_LARGEFILE = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_DF_CACHE_HUGE_EVENT.getKey(),
				TAFJPropertyDefinition.RUNTIME_DF_CACHE_HUGE_EVENT.getDefaultValue()));
		ENABLE_BLOCKING_QUEUE_WRITES = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(
				TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_ENABLE.getKey(), TAFJPropertyDefinition.RUNTIME_DF_EVENT_PUSH_QUEUE_ENABLE.getDefaultValue()));

		getPortFromDB = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.port.database", false);

		// When the port does not come from the database, each event key gets an extra part taken
		// from the cycling F_DATA_EVENTS_SEQ sequence. Otherwise that part is empty, so
		// uniqueIdParams stays null.
		if (!getPortFromDB) {

			uniqueIdParams = new UniqueIdParams(F_DATA_EVENTS_SEQ_NAME, 100, 62, 5);
			uniqueIdParams.setCycleSequence(true);
		}
	}

	/**
	 * handle cached delete capture of data events
	 * 
	 * @param table
	 * @param recordId
	 */
	public void dfCacheDelete(jTable table, String recordId) {
		if (isDFCaptureEnabled()) {
			if (cacheLogger.isDebugEnabled())
				cacheLogger.debug("DF_CACHE: Delete - " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + recordId + "[" + table.hashCode() + "]");
			// create table in the event cache if not found
			HashMap<String, char[]> events = dfEventCache.get(table);
			// Per-table maps are created lazily. A table only appears in the flush once it has a
			// captured change.
			if (events == null) {
				events = new HashMap<String, char[]>();
				dfEventCache.put(table, events);
			}
			// mark the record for deletion in the cache
			events.put(recordId, DF_DELETE);
			if (cacheLogger.isDebugEnabled())
				cacheLogger.debug("DF_CACHE: Delete put sId/DF_DELETE" + recordId);
		}
	}

	/**
	 * Audit log of DataEvent actions (add/del/startup/shutdown)
	 * 
	 * @param logType
	 */
	public void dfAuditLog(AuditLogType logType) {

		if (isDFCaptureEnabled()) {
			// Startup and shutdown log one line each. ADD and DELETE log one line per key held in
			// lastDataEvents, so they log nothing when no event was written since the last full
			// clear.
			if ((AuditLogType.T24_STARTUP == logType) || (AuditLogType.T24_SHUTDOWN == logType)) {
				String message = String.format(logType.getLogMsgTemplate(), session.getPortNum(), TenantContext.getTenantId());
				auditLogger.info(message);
			} else {
				// ADD/DEL could have multiple data events ids to write out to the log.
				
				for (String dataEventId : lastDataEvents) {
					String message = String.format(logType.getLogMsgTemplate(), session.getPortNum(), TenantContext.getTenantId(), dataEventId);
					auditLogger.info(message);
				}
			}
		}

	}

	/**
	 * @return true if CaptureJ4 is enabled<br>
	 * <br>
	 *         check to see if the capture-add and capture-delete flags are enabled
	 * 
	 */
	public boolean dfIsCacheEnabled() {
		return isDFCaptureEnabled();
	}

	/**
	 * Flush the DF cache for this transaction. Typically done at a "commit point"<br>
	 * Called by T24JDBCConnection.commit()
	 */
	public jVar dfFlushCache() {
		jVar row = null;

		if (isDFCaptureEnabled()) {
			// create a new event for the event-cached tables
			row = dfCreateEvent();
		}
		return row;
	}

	/**
	 * immediately empty the cache <br>
	 * This can be used as a complete voiding of a transaction
	 * 
	 * @param clearLastEvents
	 *            boolean flag to clear last events buffer (use after auditlog and to support rollback)
	 */
	public void dfClearCache(boolean clearLastEvents) {
		if (isDFCaptureEnabled()) {
			dfEventCache.clear();
			dfContext = null;
			// Only a full clear drops the remembered event keys and resets the events table name
			// to the default. A rollback keeps them for the audit log.
			if (clearLastEvents) {
				// We only intend to clear the lastDataEvents after writing to auditLog and not from rollback
				lastDataEvents.clear();
				dfJ4TableName = DEFAULT_DATA_EVENTS_TABLE;
			}
		}
	}

	/**
	 * handle cached update capture of data events
	 * 
	 * @param fileName
	 * @param recKey
	 * @param mData
	 */
	public void dfCacheUpdate(String fileName, String recKey, String mData) {

		if (!isDFCaptureEnabled())
			return;

		IDataAccessConductor db = session.getDB().getConductor();

		// open the file to cache the table descriptor
		jTable dft = session.getJTableCache().get(fileName);
		// The descriptor is kept in the session table cache, so each file name is opened at most
		// once per session.
		if (dft == null) {
			jVar jbaseFile = session.VarCache.get((String) null);
			jVar key = session.VarCache.get((String) null);
			jVar sName = session.VarCache.get(fileName);
			try {
				jVar fileDesc = jVarFactory.get();
				db.open(jbaseFile, sName, fileDesc, key);
				dft = fileDesc.getFileDescriptor();
				// table descriptor not found (ie, default T24 D)
				if (dft == null) {
					// When the open gives no descriptor, a stand-alone one is built with both
					// update and delete capture switched on. This lets the file still be recorded.
					jTableDescriptor tableDesc = new jTableDescriptor(session.getDB().getConductor().getDta().getDBSpecific());
					tableDesc.setRecId(fileName);
					// set enable capture
					tableDesc.dfSetEventEnabled(true);
					tableDesc.dfSetDeleteEventEnabled(true);
					dft = new jTable(session, tableDesc);
					dft.setDict(false);
					dft.setJbaseFileName(fileName);
				}
				session.getJTableCache().put(fileName, dft);
			} catch (Exception ex) {
				cacheLogger.error("Error in dfCacheUpdate with file={} recKey={} message={}", fileName, recKey, ex.getMessage());
				// The whole transaction's capture, including remembered keys, is dropped before
				// throwing. This keeps a partly cached transaction from being flushed.
				dfClearCache(true);
				throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_INVALID_TABLE, new Object[] { "Error in dfCacheUpdate with file/recKey:" + fileName
						+ "/" + recKey });
			}
		}

		dfCacheUpdate(dft, recKey, mData.toCharArray());
	} // dfCacheUpdate

	/**
	 * handle cached update capture of data events
	 * 
	 * @param dft
	 * @param recordId
	 * @param mData
	 */
	protected void dfCacheUpdate(jTable dft, String recordId, char[] mData) {

		// is this file enabled for events and should we capture values?
		if (isDFCaptureEnabled()) {

			if (cacheLogger.isDebugEnabled())
				cacheLogger.debug("DF_CACHE: dfCacheUpdate - " + dft.getJbaseFileName() + (dft.isDict() ? "]D" : "") + ":" + recordId + "-->" + new String(mData));
			// create table in the event cache if not found
			HashMap<String, char[]> events = dfEventCache.get(dft);
			if (events == null) {
				events = new HashMap<String, char[]>();
				dfEventCache.put(dft, events);
			}

			// The data is cloned, so later changes to the caller's array do not alter the cached
			// value. An empty value is stored as a fresh empty array, which stays distinct from
			// the DF_DELETE marker.
			if (mData.length > 0) {
				// store the last char [] added to this file/id
				char[] prevData = events.put(recordId, mData.clone());
				if (prevData != null && cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("DF_CACHE: dfCacheUpdate Old - " + dft.getJbaseFileName() + (dft.isDict() ? "]D" : "") + ":" + recordId + "-->"
							+ new String(prevData));
				}
			} else {
				events.put(recordId, "".toCharArray());
				if (cacheLogger.isDebugEnabled())
					cacheLogger.debug("DF_CACHE: dfCacheUpdate put sId/0 length" + recordId);
			}
		}

	} // dfCacheUpdate

	/**
	 * create an event based on the DF cache (called at 'commit')<br>
	 * open/create the F.DATA.EVENTS on first write within a session
	 * 
	 * @return
	 */
	private jVar dfCreateEvent() {

		IDataAccessConductor dbConductor = session.getDB().getConductor();
		jFunctions funcSession = session.getFunctions();

		// open F.DATA.EVENTS if first time
		jVar fileDataEvents = fileVars.get(dfJ4TableName);
		// The opened events table is kept per table name. Changing the name through
		// setDfJ4TableName causes one new open.
		if (fileDataEvents == null) {
			String tmpTableName = dfJ4TableName;
			jVar key = session.VarCache.get((String) null);
			jVar openMode = session.VarCache.get((String) null);
			jVar vTableName = session.VarCache.get(tmpTableName);
			try {
				// open the underlying table
				fileDataEvents = jVarFactory.get();
				if (dbConductor.open(key, vTableName, fileDataEvents, openMode) != 0) {
					throw new jTableItemNotFoundException(tmpTableName);
				}
				fileVars.put(dfJ4TableName, fileDataEvents);
			} catch (jTableItemNotFoundException ex) {
				// A missing events table turns capture off for the rest of this instance's life.
				// The current cache is discarded and nothing is written.
				cacheLogger.warn("Missing F.DATA.EVENTS file : ", ex);
				dfClearCache(true);
				USE_DF_CACHE = false;
				return null;
			}
		}

		// create a temp event/table name/file name
		jVar event = session.VarCache.get();
		jVar tableName = session.VarCache.get();
		jVar fileName = session.VarCache.get();
		jVar dKey = session.VarCache.get();
		jVar dataEventTime = funcSession.TIMESTAMP(); // based on our current session
		jVar uniqueKey = funcSession.UNIQUEKEY();

		int aIndex = 0;
		int aTableIndex = 0;
		boolean firstTime = true;

		// walk the events for a "commit" on this session, file-by-file
		for (jTable dft : dfEventCache.keySet()) {

			aTableIndex++;
			int sIndex = 0;
			// write the file record form
			tableName.set(dft.getTableName());
			fileName.set(dft.getJbaseFileName());
			// write out context on first write
			if (dfContext != null && firstTime) {
				event = funcSession.INSERT(event, 4, aTableIndex, 0, dfContext);
				firstTime = false;
			}

			event = funcSession.INSERT(event, 5, aTableIndex, 0, fileName);
			event = funcSession.INSERT(event, 8, aTableIndex, 0, tableName);

			// walk the records in the file
			HashMap<String, char[]> recs = dfEventCache.get(dft);
			for (String sId : recs.keySet()) {
				// split into a new event record once the current one exceeds 1MB
				if (DF_CACHE_LARGEFILE && event.length() > 1000000) {
					aIndex++;
					dfWriteEvent(uniqueKey, dataEventTime, event, aIndex, fileDataEvents);
					event.reset();
					// new "line" with more than one aTableIndex
					// write the file record form
					aTableIndex = 1;
					sIndex = 0;
					event = funcSession.INSERT(event, 5, aTableIndex, 1, fileName);
					event = funcSession.INSERT(event, 8, aTableIndex, 1, tableName);

				}

				sIndex++;
				// next key~value pair for this file
				char[] sData = recs.get(sId);
				dKey.set(sId);
				event = funcSession.INSERT(event, 6, aTableIndex, sIndex, dKey);
				jVar dData = session.VarCache.get(sData);
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("DF_Cache: dfWriteEvent capture value table/id" + dft.getTableName() + "/" + sId);
				}
				// The record is lowered three delimiter levels so it fits inside a single position
				// of attribute 7 without clashing with the event's own attribute, value and
				// subvalue marks.
				event = funcSession.INSERT(event, 7, aTableIndex, sIndex,
						funcSession.LOWER(funcSession.LOWER(funcSession.LOWER(dData))));

			}

		} // file
		// write the last record (start field at 1 to leave id)
		aIndex++;
		// The last part is always passed on. If no table was cached the event is empty, nothing is
		// written and null is returned.
		jVar eventWritten = dfWriteEvent(uniqueKey, dataEventTime, event, aIndex, fileDataEvents);

		// Finally clear the cache
		// put an end to event writing
		dfClearCache(false);

		return eventWritten;
	}

	/**
	 * add an event to F.DATA.EVENT
	 * 
	 * @param uniqueKey
	 * @param dataEventTime
	 * @param event
	 * @param aIndex
	 *            the a-table index to write out
	 * @param fileDataEvents
	 * @return
	 */
	private jVar dfWriteEvent(jVar uniqueKey, jVar dataEventTime, jVar event, int aIndex, jVar fileDataEvents) {

		// now call database to add a record
		jVar rec = null;
		jVar eventID = null;

		if (0 != event.length()) {
			// add the event
			IDataAccessConductor dbConductor = session.getDB().getConductor();
			jFunctions funcSession = session.getFunctions();

			// add the primary key (U<port>_<unique key><sequence id>_<index>)
			String protectedPartOfAppServerKey = uniqueKey.toString();

			String unprotectedPartOfAppServerKey = getPortFromDB ? "" : dbConductor.getDta().getUniqueId(uniqueIdParams);
			// Example: port 42, unique key "ABC", sequence part "x9" and index 1 give
			// "U000042_ABCx9_0001".
			String dataEventKey = "U" + String.format("%06d", session.getPortNum()) + "_" + protectedPartOfAppServerKey + unprotectedPartOfAppServerKey + "_"
					+ String.format("%04d", aIndex);
			eventID = session.VarCache.get();
			eventID.set(dataEventKey);

			// add the date/time (considered to be the first field of the file record)
			rec = funcSession.INSERT(event, 1, 1, 1, dataEventTime);

			jVar lockInfo = session.VarCache.get((String) null);

			// While this flag is set, dfWriteEventsToQueue pushes nothing. This holds for any call
			// that happens during the write itself.
			writingFDataEvents = true;
			dbConductor.write(rec, fileDataEvents, eventID, lockInfo, 0);
			writingFDataEvents = false;
			/**
			 * Every event key written is remembered here for the audit log; the list is emptied by
			 * dfClearCache(true).
			 */

			lastDataEvents.add(dataEventKey);
		}

		return eventID;
	}

	/**
	 * set the table used to capture data events
	 * 
	 * @param dfJ4Name
	 *            data events table name
	 */
	public void setDfJ4TableName(String dfJ4Name) {
		// A null or empty name is ignored and the current table stays in use.
		if (dfJ4Name != null && dfJ4Name.length() > 0) {
			dfJ4TableName = dfJ4Name;
			cacheLogger.debug("dfJ4TableName={}", dfJ4TableName);
		}

	} // setDfJ4

	/**
	 * set the TXN context (F.DATA.EVENTS~0~1~0~"APP/FUNC/TXNID")
	 * 
	 * @param context
	 */
	public void setDfContext(jVar context) {
		// The context is copied, so later changes by the caller do not affect what is written. A
		// null or null-valued context leaves the previous one in place.
		if (context != null && !context.isNull()) {
			// save the context that was entered
			dfContext = (jVar) context.clone();
			cacheLogger.debug("dfContext={}", dfContext);
		}

	} // setDfContext

	/**
	 * <code> Function to push the DF_CACHE contents to a queue to be consumed asynchronously.</code>
	 * 
	 * @param dfEvent
	 */
	public void dfWriteEventsToQueue(jVar dfEvent) {
		if (ENABLE_BLOCKING_QUEUE_WRITES) {
			try {
				String payload = ((null == dfEvent) ? null : dfEvent.toString());
				// The default table adds no suffix. For another table, the characters between the
				// first and the first '.' are appended, for example "FABC.DATA.EVENTS" gives
				// "ABC". A name with no '.' throws, which the catch below logs, and nothing is
				// pushed.
				if (payload != null && !dfJ4TableName.equals(DEFAULT_DATA_EVENTS_TABLE)) {
					// Add the table Name to the payload
					// Payload = DataEvent EVT_NUMBER + FS + tableName

					final String tableName = dfJ4TableName.substring(1, dfJ4TableName.indexOf('.'));

					payload += "\uf8fe" + tableName;
				}

				// Skip pushing to queue while the F.DATA.EVENTS write itself is in progress.
				// If payload is null or doesn't start with U, don't push to queue.
				if (!writingFDataEvents && payload != null && payload.startsWith("U") && !TAFJSystem.getInstance().getDataEventsQueue().offer(payload)) {
					cacheLogger.warn("Offer not accepted in dfWriteEventsToQueue.");
				}
			} catch (Exception e) {
				cacheLogger.warn("Exception in dfWriteEventsToQueue." + e.getMessage());
			}
		}
	}

	private boolean isDFCaptureEnabled() {
		// Capture needs both the property flag and session system variable 5000 equal to 1. The
		// variable is read on every call, so changing it takes effect on the next cache, flush or
		// clear without rebuilding this object.
		if (USE_DF_CACHE && VALUE_ONE == session.getSystemVar(SYS_VAR_5000).toInt())
			return true;
		return false;
	}

} // DbCommitCapture
