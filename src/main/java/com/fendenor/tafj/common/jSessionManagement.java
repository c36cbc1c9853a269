/*
 * Exposes one runtime session to management clients through jSessionManagementMBean. It holds the
 * session's version, host, start arguments and creation time, owns six per-session statistics
 * objects and a call stack of jRunTime frames, and turns their counters into open-MBean
 * TabularData rows. initStat must be given the managed jSession before the statistics getters, the
 * metrics table or the control commands are used. pushToCallStack and popFromCallStack are called
 * in pairs, and when the basic-statistics property is on they feed per-subroutine BasicProfiling
 * records, which getBasicProfiling and dumpBasicProfiling report. sendCommand, kill, logoff and
 * shutdownIfIdle act directly on the managed session.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.net.IONet;
import com.fendenor.tafj.common.statistics.jMonitorClient;
import com.fendenor.tafj.common.statistics.jSessionStatsDatabase;
import com.fendenor.tafj.common.statistics.jSessionStatsJIMI;
import com.fendenor.tafj.common.statistics.jSessionStatsJMS;
import com.fendenor.tafj.common.statistics.jSessionStatsLock;
import com.fendenor.tafj.common.statistics.jSessionStatsRuntime;
import com.fendenor.tafj.common.statistics.jSessionStatsSeq;
import com.fendenor.tafj.logging.helper.LoggerHelperFactory;
import com.fendenor.tafj.runtime.BasicProfiling;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

public abstract class jSessionManagement implements jSessionManagementMBean {

	/**
	 * Shared "RUNTIME" logger for all instances; in this class it is used only when writing the
	 * profiling CSV fails.
	 */
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Set to "major.minor.build" once in the constructor from the Version values and never
	 * changed.
	 */
	private final String _sVersion;
	private final String _sHostname;
	/**
	 * Starts as an empty string in the constructor and changes only through setDatabaseName.
	 */
	private String _DatabaseName;

	/**
	 * Raw start argument string; _sInitialArgsNoCF holds the same arguments with "-cf", its value
	 * and "-getid" removed. Both stay null until setInitialArgs is called.
	 */
	private String _sInitialArgs;
	private String _sInitialArgsNoCF;

	/**
	 * Set false in the constructor; isBackground and background read the managed session's flag,
	 * not this field.
	 */
	protected boolean _bIsBackground;

	/**
	 * Map from BASIC subroutine name to its profiling record. It is null when the basic statistics
	 * property is off, which turns every profiling method here into a no-op. Every access in this
	 * class is synchronized on the map itself.
	 */
	private final HashMap<String, BasicProfiling> _hmBasicProfiling;
	/**
	 * Stack of running jRunTime frames, filled by pushToCallStack and emptied by popFromCallStack.
	 */
	public final BasicCallStack _callStack;

	/**
	 * Session being managed; null until initStat. Methods that check it return a placeholder such
	 * as "N/A", "" or 0 instead.
	 */
	private jSession _managedSession;

	/**
	 * Counters that other code increments directly. getIOMetrics reads them and then resets them,
	 * so each report covers only what built up since the previous call. inputCount starts at -1,
	 * in the constructor and after each reset.
	 */
	public long inputCount;
	public long inputTime;
	public long inputIOTime;

	/**
	 * Each time/count pair per operation kind becomes an average in getHMIOMetrics, computed as
	 * time divided by count.
	 */
	public long inputIOReadTime;
	public long inputIOReadCount;
	public long inputIOWriteTime;
	public long inputIOWriteCount;
	public long inputIOSelectTime;
	public long inputIOSelectCount;
	public long inputIOExecuteTime;
	public long inputIOExecuteCount;

	public long oldInputTime;

	/**
	 * Item names of the IOTimes composite type. ColumnTypes must list one type per name in the
	 * same order; all are LONG, matching the Long values that getHMIOMetrics puts.
	 */
	private final String[] ColumnNames = { "InputCount", "InputTime", "AvgInputTime", "IOTime", "IOAvgWriteTime", "IOAvgReadTime", "IOAvgSelectTime",
			"IOAvgExecuteTime" };
	private final OpenType<?>[] ColumnTypes = { SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG,
			SimpleType.LONG };

	/**
	 * Lock name last recorded through setCurrentLock; empty until then.
	 */
	private String _currentLock = "";
	/**
	 * Reusable buffer for formatStatMinTotal, cleared on every use.
	 */
	private StringBuilder sb = new StringBuilder();

	/**
	 * Returns a map: Key: "InputCount" Value: (long) number of times IO
	 * operations (all types) were performed since last call Key: "InputTime"
	 * Value: (long) total time spent in IO operations (all types) (ms) since
	 * last call Key: "AvgInputTime" Value: (long) average input time Key:
	 * "IOTime" Value: (long) time that the background session spent in IO
	 * (select/read/write/commit/etc) operations in all tables( (ms) since last
	 * call)
	 */
	private HashMap<String, Long> getHMIOMetrics() {
		// Every name in ColumnNames gets a value, because CompositeDataSupport requires one for
		// each item of the composite type.
		final HashMap<String, Long> hmIOMetrics = new HashMap<>();

		hmIOMetrics.put("InputCount", Long.valueOf(inputCount));
		hmIOMetrics.put("InputTime", Long.valueOf(inputTime));
		// Averages use integer division and fall back to 0 when the count is zero or negative,
		// which avoids division by zero. Example: inputTime 250 with inputCount 3 gives 83.
		if (inputCount > 0) {
			hmIOMetrics.put("AvgInputTime", Long.valueOf(inputTime / inputCount));
		} else {
			hmIOMetrics.put("AvgInputTime", Long.valueOf(0));
		}

		hmIOMetrics.put("IOTime", Long.valueOf(inputIOTime));

		// The same guarded average for each operation kind; for example, 90 ms of writes over 4
		// writes gives 22.
		if (inputIOWriteCount > 0) {
			hmIOMetrics.put("IOAvgWriteTime", Long.valueOf(inputIOWriteTime / inputIOWriteCount));
		} else {
			hmIOMetrics.put("IOAvgWriteTime", Long.valueOf(0));
		}
		if (inputIOReadCount > 0) {
			hmIOMetrics.put("IOAvgReadTime", Long.valueOf(inputIOReadTime / inputIOReadCount));
		} else {
			hmIOMetrics.put("IOAvgReadTime", Long.valueOf(0));
		}
		if (inputIOSelectCount > 0) {
			hmIOMetrics.put("IOAvgSelectTime", Long.valueOf(inputIOSelectTime / inputIOSelectCount));
		} else {
			hmIOMetrics.put("IOAvgSelectTime", Long.valueOf(0));
		}
		if (inputIOExecuteCount > 0) {
			hmIOMetrics.put("IOAvgExecuteTime", Long.valueOf(inputIOExecuteTime / inputIOExecuteCount));
		} else {
			hmIOMetrics.put("IOAvgExecuteTime", Long.valueOf(0));
		}
		return hmIOMetrics;
	}

	/**
	 * Returns a array TabularData list Key: InputCount Value: (long) +1 since
	 * last check of this parameter Key: InputTime Value: (long) total time
	 * spent in IO operations (all types) (ms) since last check of this
	 * parameter Key: AvgInputTime Value: (long) average input time, if any Key:
	 * IOTime Value: (long) time that the background session spent in IO
	 * (select/read/write/commit/etc) operations in all tables since last check
	 * of this parameter. The counters are reset after each call.
	 */
	public TabularData getIOMetrics() {

		TabularDataSupport ret = null;

		try {
			// Item names double as item descriptions; the names and types come from the two field
			// arrays, which must have equal length.
			final CompositeType ct = new CompositeType("IOTimes", "List of IOTimes per session", ColumnNames, ColumnNames, ColumnTypes);
			// All eight items form the row index, so the table holds a single row identified by
			// its full set of values.
			String[] ks = { "InputCount", "InputTime", "AvgInputTime", "IOTime", "IOAvgWriteTime", "IOAvgReadTime", "IOAvgSelectTime", "IOAvgExecuteTime" };
			final TabularType ttypeDetails = new TabularType("IOTypeName", "IO Times", ct, ks);
			ret = new TabularDataSupport(ttypeDetails);

			final HashMap<String, Long> hmioMetrics = getHMIOMetrics();

			// Values are boxed Long to match the LONG item types. Any exception while building
			// leaves ret null or empty.
			final CompositeDataSupport val = new CompositeDataSupport(ct, hmioMetrics);
			ret.put(val);
		} catch (final Exception ex) {
			System.out.println();
		}

		// reset values for a new check... they are increments
		inputCount = -1;
		// The reset runs after the table is built whether or not building succeeded, so a failed
		// report still discards the accumulated values.
		inputIOReadTime = 0;
		inputIOReadCount = 0;
		inputIOWriteTime = 0;
		inputIOTime = 0;
		inputIOWriteCount = 0;
		inputIOSelectTime = 0;
		inputIOSelectCount = 0;
		inputIOExecuteTime = 0;
		inputIOExecuteCount = 0;
		inputTime = 0;
		oldInputTime = 0;

		return ret;
	}

	/**
	 * Returns the four per-minute field names in a fixed order, as a new array on each call.
	 */
	public String[] getFields() {

		// 0 nbReadMin
		// 1 nbWriteMin
		// 2 nbTransMin
		// 3 nbLocksMin
		return new String[] { "nbReadMin", "nbWriteMin", "nbTransMin", "nbLocksMin" };
	}

	// ---------------------------------------------------------------
	// Statistics
	// ---------------------------------------------------------------

	private jSessionStatsJIMI _statisticsJIMI;
	private jSessionStatsLock _statisticsLocks;
	private jSessionStatsRuntime _statisticsRuntime;
	private jSessionStatsJMS _statisticsJMS;
	private jSessionStatsDatabase _statisticsDatabase;
	private jSessionStatsSeq _statisticsSeq;

	/**
	 * Binds the managed session and creates fresh statistics objects. The JIMI, lock and database
	 * statistics receive the session; the runtime, JMS and sequence statistics do not. This must
	 * run before any getNb*, getMetrics or Jimi accessor, because those dereference these fields
	 * without null checks.
	 */
	protected void initStat(jSession Session) {

		_managedSession = Session;

		_statisticsJIMI = new jSessionStatsJIMI(Session);
		_statisticsLocks = new jSessionStatsLock(Session);
		_statisticsRuntime = new jSessionStatsRuntime();
		_statisticsJMS = new jSessionStatsJMS();
		_statisticsDatabase = new jSessionStatsDatabase(Session);
		_statisticsSeq = new jSessionStatsSeq();
	}

	/**
	 * Drops the statistics objects but keeps _managedSession. Afterwards the statistics getters
	 * return null, and the delegating counter getters fail with NullPointerException.
	 */
	protected void clearStat() {

		_statisticsJIMI = null;
		_statisticsLocks = null;
		_statisticsRuntime = null;
		_statisticsJMS = null;
		_statisticsDatabase = null;
		_statisticsSeq = null;
	}

	// ---------------------------------------------------------------

	protected void setLinkedSession() {

		// Registers this object with the jMonitorClient singleton.
		jMonitorClient.INSTANCE.addSession(this);
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return jSession
	 *         ---------------------------------------------------------------
	 */

	public jSession getSession() {
		return _managedSession;
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return StatisticsJIMI
	 *         ---------------------------------------------------------------
	 */

	public final jSessionStatsJIMI getStatisticsJIMI() {
		return _statisticsJIMI;
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return jSessionStatsLock
	 *         ---------------------------------------------------------------
	 */

	public final jSessionStatsLock getStatisticsLocks() {
		return _statisticsLocks;
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return jSessionStatsRuntime
	 *         ---------------------------------------------------------------
	 */

	public final jSessionStatsRuntime getStatisticsRuntime() {
		return _statisticsRuntime;
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return jSessionStatsJMS
	 *         ---------------------------------------------------------------
	 */

	public final jSessionStatsJMS getStatisticsJMS() {
		return _statisticsJMS;
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return jSessionStatsDatabase
	 *         ---------------------------------------------------------------
	 */

	public final jSessionStatsDatabase getStatisticsDatabase() {
		return _statisticsDatabase;
	}

	/**
	 * ---------------------------------------------------------------
	 * Statistics: Internal
	 * 
	 * @return jSessionStatsSeq
	 *         ---------------------------------------------------------------
	 */

	public final jSessionStatsSeq getStatisticsSeq() {
		return _statisticsSeq;
	}

	// ---------------------------------------------------------------

	/*
	 * Statistics: Internal
	 * ---------------------------------------------------------------
	 */

	public jRunTime peekFromCallStack() {
		return _callStack.peek();
	}

	public void pushToCallStack(jRunTime oRuntime) {

		// Pushes first and then starts timing the subroutine's profiling record. With profiling
		// off, getBasicProfiling returns null and only the push happens.
		_callStack.push(oRuntime);

		BasicProfiling prof = getBasicProfiling(oRuntime);
		if (prof != null)
			prof.tickStart();
	}

	public void popFromCallStack() {

		// Popping before the peek makes oCaller the frame that called the popped one.
		jRunTime o = _callStack.pop();

		// When the popped frame was the last one, there is no caller and its profiling record is
		// not stopped.
		if (_callStack.size() > 0) {
			jRunTime oCaller = _callStack.peek();
			BasicProfiling profCurr = getBasicProfiling(o);
			BasicProfiling profCaller = getBasicProfiling(oCaller);

			// The caller's record is passed along with the stop; both records are null together
			// when profiling is off.
			if (profCurr != null)
				profCurr.tickStop(profCaller);
		}
	}

	// ---------------------------------------------------------------

	/*
	 * Initial Args ---------------------------------------------------------------
	 * ---------------------------------------------------------------
	 */

	public final void setInitialArgs(String sIniatArgs) {
		// Tokens are split on whitespace, and "-cf" in any case is dropped together with the token
		// after it. For "-CF app.cfg RUNPROG -getid" the loop keeps "RUNPROG -getid ", and the
		// replace and trim below leave "RUNPROG". A trailing "-cf" with no value is dropped alone.
		_sInitialArgs = sIniatArgs;
		StringTokenizer st = new StringTokenizer(sIniatArgs);
		StringBuilder sb = new StringBuilder();
		while (st.hasMoreTokens()) {
			String streg = st.nextToken();
			if (streg.equalsIgnoreCase("-cf")) {
				if (st.hasMoreTokens()) {
					st.nextToken();
				}
			} else {
				sb.append(streg).append(" ");
			}
		}
		_sInitialArgsNoCF = sb.toString();
		// replace removes every "-getid" case-sensitively, even inside a longer token; trim
		// removes the trailing space that the loop appends.
		_sInitialArgsNoCF = _sInitialArgsNoCF.replace("-getid", "").trim();
	}

	// ---------------------------------------------------------------

	public final boolean isJimiOn() {
		// Delegates to the JIMI statistics object, so initStat must have run.
		return getStatisticsJIMI().isEnabled();
	}

	@Override
	public final boolean isBackground() {
		// Reads the managed session's flag, so a session must be bound.
		return _managedSession._bIsBackground;
	}

	/*
	 * jSession management
	 */

	// ---------------------------------------------------------------

	@Override
	public final String getVersion() {
		return _sVersion;
	}

	// -------------------------------------------------------------

	public final String getHostname() {
		return _sHostname;
	}

	// -------------------------------------------------------------

	@Override
	public final String getInitialArgs() {
		return _sInitialArgs;
	}

	// -------------------------------------------------------------

	@Override
	public final String getInitialArgsNoCF() {
		return _sInitialArgsNoCF;
	}

	// -------------------------------------------------------------

	@Override
	public final String[] LiveCallStack() {
		return formatCallStack();
	}

	/**
	 * Builds entries only when the session's debugger flag is set, otherwise returns a single
	 * "N/A". It reads the session's own call stack, not _callStack.
	 */
	private String[] formatCallStack() {
		String[] stack;
		if (_managedSession._isDebuggerEnabled) {
			BasicCallStack st = _managedSession.getBasicCallStack();
			Object[] calls = st.toArray();
			int count = 0;
			stack = new String[calls.length];
			// Walks the array from last to first, so the output order is the reverse of toArray.
			// Each entry is "name : line"; for example, an array [A, B] yields ["B : n", "A : m"].
			for (int iPos = calls.length - 1; iPos >= 0; iPos--) {
				jRunTime oRuntime = (jRunTime) calls[iPos];
				stack[count++] = oRuntime.getBASICName() + " : " + oRuntime.getLastLineNumber();
			}
		} else {
			stack = new String[] { "N/A" };
		}

		return stack;
	}

	/**
	 * 
	 * This method returns only last subroutine and line that was executing.
	 * 
	 * 
	 */

	@Override
	public final String getCallStackLast() {

		// Returns "name : line" for the top frame. It returns "N/A" when debugging is off or peek
		// yields no frame, and any exception from peek is swallowed and treated as no frame.
		if (_managedSession._isDebuggerEnabled) {
			BasicCallStack st = _managedSession.getBasicCallStack();
			jRunTime oRuntime = null;
			try {
				oRuntime = st.peek();
			} catch (Exception ex) {
			}

			if (oRuntime != null) {

				StringBuilder sb = new StringBuilder(oRuntime.getBASICName());
				sb.append(" : ").append(oRuntime.getLastLineNumber());
				return sb.toString();
			}
		}

		return "N/A";
	}

	/**
	 * Item names and types for getCallStack rows; "Idx" at index 0 is the row key.
	 */
	private final String[] ColumnNamesCallStack = { "Idx", "Subroutine" };
	private final OpenType<?>[] ColumnTypesCallStack = { SimpleType.INTEGER, SimpleType.STRING };

	// -------------------------------------------------------------

	@Override
	public final TabularData getCallStack() {

		TabularDataSupport ret = null;

		try {
			final CompositeType ct = new CompositeType("CallStack", "CallStack", ColumnNamesCallStack, ColumnNamesCallStack, ColumnTypesCallStack);

			String[] ks = { "Idx" }; // first column is KEY
			final TabularType ttypeDetails = new TabularType("CallStack", "CallStack", ct, ks);
			String[] stack = formatCallStack();

			// One map is reused for every row; both keys are overwritten on each pass before
			// CompositeDataSupport reads them.
			final HashMap<String, Object> map = new HashMap<String, Object>();
			int count = 0;
			ret = new TabularDataSupport(ttypeDetails);

			for (String str : stack) {
				// Idx numbers the rows 0, 1, 2 in formatCallStack order, so row 0 is the last
				// element of the underlying array.
				map.put("Idx", Integer.valueOf(count++));
				map.put("Subroutine", str); // elem 0
				final CompositeDataSupport val = new CompositeDataSupport(ct, map);
				ret.put(val);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Eighteen item names. ColumnTypesMetrics must match them position by position: indices 0, 14
	 * and 15 are INTEGER and all the others are STRING.
	 */
	private final String[] ColumnNamesMetrics = { "SessionId", "Pid", "AccountName", "Host", "Calls/Min (Total)", "Read/Min (Total)", "Write/Min (Total)",
			"Locks/Min (Total)", "Collision/Min (Total)", "Select/Min (Total)", "Delete/Min (Total)", "Open/Min (Total)", "Trans/Min (Total)", "Command",
			"ReadTime (avg/100)", "WriteTime (avg/100)", "Last Run", "Time alive" };
	private final OpenType<?>[] ColumnTypesMetrics = { SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
			SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER,
			SimpleType.INTEGER, SimpleType.STRING, SimpleType.STRING };

	/**
	 * Builds a single-row table keyed by session ID. It needs initStat to have run. Any failure is
	 * printed, and the partly built or null table is returned.
	 */
	public final TabularData getMetrics() {

		TabularDataSupport ret = null;
		try {
			final CompositeType ct = new CompositeType("Metrics", "Metrics", ColumnNamesMetrics, ColumnNamesMetrics, ColumnTypesMetrics);

			final String[] ks = { ColumnNamesMetrics[0] }; // first column is
															// KEY
			final TabularType ttypeDetails = new TabularType("Metrics", "Metrics", ct, ks);
			final HashMap<String, Object> map = new HashMap<String, Object>();

			ret = new TabularDataSupport(ttypeDetails);

			// The value must box to Integer to match the INTEGER type of column 0.
			map.put(ColumnNamesMetrics[0], getSessionID());

			// A name with "@" after its first character is split: the part before goes to the Pid
			// column and the part after to Host. For example, "4242@node1" gives "4242" and
			// "node1". Without "@", or with "@" first, the whole name goes to Pid and Host stays
			// "N/A".
			String nameHost = getProcessIdMX();
			String localHost = "N/A";

			if (nameHost != null) {
				int idx = nameHost.indexOf("@");
				if (idx > 0) {
					localHost = nameHost.substring(idx + 1);
					nameHost = nameHost.substring(0, idx);
				}
			}

			map.put(ColumnNamesMetrics[1], nameHost);
			map.put(ColumnNamesMetrics[2], getAccountName());
			map.put(ColumnNamesMetrics[3], localHost);
			// Each counter column is rendered as "perMinute (total)"; for example, 12 and 340 give
			// "12 (340)".
			map.put(ColumnNamesMetrics[4], formatStatMinTotal(getNbCallMin(), getNbCall()));
			map.put(ColumnNamesMetrics[5], formatStatMinTotal(getNbReadMin(), getNbRead()));
			map.put(ColumnNamesMetrics[6], formatStatMinTotal(getNbWriteMin(), getNbWrite()));
			map.put(ColumnNamesMetrics[7], formatStatMinTotal(getNbLocksMin(), getNbLocks()));
			// Unlike the other columns, the collision column pairs getCollisionCount with
			// getCollisionHistoryCount.
			map.put(ColumnNamesMetrics[8], formatStatMinTotal(getStatisticsLocks().getCollisionCount(), getStatisticsLocks().getCollisionHistoryCount()));
			map.put(ColumnNamesMetrics[9], formatStatMinTotal(getNbSelectMin(), getNbSelect()));
			map.put(ColumnNamesMetrics[10], formatStatMinTotal(getNbDeleteMin(), getNbDelete()));
			map.put(ColumnNamesMetrics[11], formatStatMinTotal(getNbOpenMin(), getNbOpen()));
			map.put(ColumnNamesMetrics[12], formatStatMinTotal(getNbTransMin(), getNbTrans()));
			map.put(ColumnNamesMetrics[13], _sInitialArgsNoCF);
			// Columns 14 and 15 are declared INTEGER while these getters return long; the
			// values are narrowed to int so that they match the declared column type.
			map.put(ColumnNamesMetrics[14], Integer.valueOf((int) getReadTimeAverage()));
			map.put(ColumnNamesMetrics[15], Integer.valueOf((int) getWriteTimeAverage()));
			// The Last Run column shows the top debug frame, or "N/A".
			map.put(ColumnNamesMetrics[16], getCallStackLast());

			// Time since construction is split into whole hours and leftover minutes. Example: a
			// diff of 9,000,000 ms gives 2 hours and 150 − 120 = 30 minutes, shown as "02 hour, 30
			// min". Past 99 hours, more digits are printed.
			Date d = getCreationDate();
			long diff = System.currentTimeMillis() - d.getTime();
			String message = String.format("%02d hour, %02d min", TimeUnit.MILLISECONDS.toHours(diff), TimeUnit.MILLISECONDS.toMinutes(diff)
					- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));
			map.put(ColumnNamesMetrics[17], message);

			final CompositeDataSupport val = new CompositeDataSupport(ct, map);
			ret.put(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	@Override
	public TabularData LiveMetrics() {
		return getMetrics();
	}

	/*
	 * For optimization the StringBuilder is re-used
	 */
	private String formatStatMinTotal(long pMin, long Total) {

		// Clears the shared buffer so each call starts empty; the returned String does not change
		// when the buffer is reused.
		sb.delete(0, sb.length());
		sb.append(pMin);
		sb.append(" (");
		sb.append(Total);
		sb.append(")");
		return sb.toString();
	}

	// -------------------------------------------------------------

	@Override
	public final String[] getLastOutput() {

		// Returns null when the session has no background output buffer. Otherwise it splits the
		// whole buffer text on newline characters.
		final ByteArrayOutputStream baos = _managedSession.getBackgroundOutput();
		if (baos == null) {
			return null;
		}
		final String s = baos.toString();
		// StringTokenizer skips empty tokens, so blank lines vanish and "a\n\nb" gives two
		// entries. A "\r" before each "\n" stays at the end of its entry.
		final StringTokenizer st = new StringTokenizer(s, Character.toString('\n'));
		final String[] values = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			values[i++] = st.nextToken();
		}
		return values;
	}

	// -------------------------------------------------------------

	@Override
	public final boolean sendCommand(final String sCommand) {
		// Only background sessions accept commands, and CRLF is appended before the bytes are
		// sent. Interactive sessions get nothing and the method returns false.
		if (_managedSession.isBackground()) {
			_managedSession.sendToBackgroundInputStream((sCommand + "\r\n").getBytes());
			return true;
		} else {
			return false;
		}
	}

	// -------------------------------------------------------------

	public final long getNbOpenMin() {
		// The counter getters below delegate to the statistics objects created by initStat. The
		// Min variants feed the per-minute half of the metrics columns and the plain ones the
		// totals.
		return getStatisticsDatabase().getOpenCountMin();
	}

	public final long getNbOpen() {
		return getStatisticsDatabase().getOpenCount();
	}

	public final long getOpenTimeAverage() {
		return getStatisticsDatabase().getOpenTimeAverage();
	}

	public final long getNbReadMin() {
		return getStatisticsDatabase().getReadCountMin();
	}

	public final long getNbRead() {
		return getStatisticsDatabase().getReadCount();
	}

	public final long getReadTimeAverage() {
		return getStatisticsDatabase().getReadTimeAverage();
	}

	public final long getNbCacheReadMin() {
		return getStatisticsDatabase().getCacheReadCountMin();
	}

	public final long getNbCacheRead() {
		return getStatisticsDatabase().getCacheReadCount();
	}

	public final long getCacheReadTimeAverage() {
		return getStatisticsDatabase().getCacheReadTimeAverage();
	}

	public final long getNbWriteMin() {
		return getStatisticsDatabase().getWriteCountMin();
	}

	public final long getNbWrite() {
		return getStatisticsDatabase().getWriteCount();
	}

	public final long getWriteTimeAverage() {
		return getStatisticsDatabase().getWriteTimeAverage();
	}

	public final long getNbDeleteMin() {
		return getStatisticsDatabase().getDeleteCountMin();
	}

	public final long getNbDelete() {
		return getStatisticsDatabase().getDeleteCount();
	}

	public final long getDeleteTimeAverage() {
		return getStatisticsDatabase().getDeleteTimeAverage();
	}

	public final long getNbSelectMin() {
		return getStatisticsDatabase().getSelectCountMin();
	}

	public final long getNbSelect() {
		return getStatisticsDatabase().getSelectCount();
	}

	public final long getNbTransMin() {
		return getStatisticsDatabase().getTransStartCountMin();
	}

	public final long getNbTrans() {
		return getStatisticsDatabase().getTransStartCount();
	}

	// -------------------------------------------------------------

	public final long getNbLocksMin() {
		return getStatisticsLocks().getLockCountMin();
	}

	public final long getNbLocks() {
		return getStatisticsLocks().getLockCount();
	}

	public final long getNbCollisionMin() {
		return getStatisticsLocks().getCollisionCountMin();
	}

	public long getNbCollision() {
		return getStatisticsLocks().getCollisionCount();
	}

	// -------------------------------------------------------------

	public final long getNbCallMin() {
		return getStatisticsRuntime().getCallCountMin();
	}

	public final long getNbCall() {
		return getStatisticsRuntime().getCallCount();
	}

	public final long getNbPerformMin() {
		return getStatisticsRuntime().getPerformCountMin();
	}

	public final long getNbPerform() {
		return getStatisticsRuntime().getPerformCount();
	}

	// -------------------------------------------------------------

	@Override
	public final boolean kill() {

		// Flags the background session as killed and then sends it a bare CRLF. A second call
		// returns false because the flag is already set, and non-background sessions are never
		// touched.
		if (_managedSession.isBackground()) {
			if (_managedSession.isKilled()) {
				return false;
			} else {
				_managedSession.setIsKilled(true);
				_managedSession.sendToBackgroundInputStream("\r\n".getBytes());
				return true;
			}
		} else {
			return false;
		}
	}

	// -------------------------------------------------------------

	public final void setJimiOn(boolean bIsJimiOn) {
		// The Jimi setters and getters forward to the JIMI statistics object and likewise need
		// initStat.
		getStatisticsJIMI().setEnabled(bIsJimiOn);
	}

	public final boolean isJimiTraceCall() {
		return getStatisticsJIMI().isJimiTraceCall();
	}

	public final void setJimiTraceCall(boolean v) {
		getStatisticsJIMI().setJimiTraceCall(v);
	}

	public final boolean isJimiTraceOpen() {
		return getStatisticsJIMI().isJimiTraceOpen();
	}

	public final void setJimiTraceOpen(boolean v) {
		getStatisticsJIMI().setJimiTraceOpen(v);
	}

	public final boolean isJimiTracePerform() {
		return getStatisticsJIMI().isJimiTracePerform();
	}

	public final void setJimiTracePerform(boolean v) {
		getStatisticsJIMI().setJimiTracePerform(v);
	}

	public final boolean isJimiTraceTrans() {
		return getStatisticsJIMI().isJimiTraceTrans();
	}

	public final void setJimiTraceTrans(boolean v) {
		getStatisticsJIMI().setJimiTraceTrans(v);
	}

	public final boolean isJimiTraceWrite() {
		return getStatisticsJIMI().isJimiTraceWrite();
	}

	public final void setJimiTraceWrite(boolean v) {
		getStatisticsJIMI().setJimiTraceWrite(v);
	};

	public final boolean isJimiHoldIO() {
		return getStatisticsJIMI().isJimiHoldIO();
	}

	public final void setJimiHoldIO(boolean v) {
		getStatisticsJIMI().setJimiHoldIO(v);
	}

	public final boolean isJimiTraceRead() {
		return getStatisticsJIMI().isJimiTraceRead();
	}

	public final void setJimiTraceRead(boolean v) {
		getStatisticsJIMI().setJimiTraceRead(v);
	}

	public final boolean isJimiTraceLocks() {
		return getStatisticsJIMI().isJimiTraceLocks();
	}

	public final void setJimiTraceLocks(boolean v) {
		getStatisticsJIMI().setJimiTraceLocks(v);
	}

	// -------------------------------------------------------------

	public final boolean isJimiTraceSelect() {
		return getStatisticsJIMI().isJimiTraceSelect();
	}

	public final void setJimiTraceSelect(boolean v) {
		getStatisticsJIMI().setJimiTraceSelect(v);
	}

	// -------------------------------------------------------------

	public String getHome() {
		// Absolute path of the home directory reported by the TAFJSystem singleton.
		return TAFJSystem.getInstance().getHome().getAbsolutePath();
	}

	public String getConfigFileLoc() {
		return TAFJSystem.getInstance().getConfigFileLoc().getAbsolutePath();
	}

	/**
	 * Returns the JVM RuntimeMXBean name, or "N/A" if getting it throws; getMetrics splits this
	 * name at "@".
	 */
	public String getProcessIdMX() {

		try {
			return ManagementFactory.getRuntimeMXBean().getName();
		} catch (Exception ex) {
			return "N/A";
		}
	}

	// -------------------------------------------------------------

	private final String _sLongDate;
	/**
	 * Formatted once in the constructor from _CreationDate.
	 */
	private final String _sShortDate;
	private final Date _CreationDate;

	public final String getCreationDateAsString() {
		return _sLongDate;
	}

	@Override
	public final Date getCreationDate() {
		return _CreationDate;
	}

	public final String getCreationDateAsShortString() {
		return _sShortDate;
	}

	// -------------------------------------------------------------

	@Override
	public String reinitLogLevel(String loggerName, String loglevel) {
		// Delegates to the logger helper and returns a readable message saying whether the level
		// was accepted.
		if (LoggerHelperFactory.getInstance().setLogLevel(loggerName, loglevel)) {
			return "Logger level for " + loggerName + " set to " + loglevel;
		} else {
			return "Logger level unchanged";
		}
	}

	public jSessionManagement() {
		_sVersion = new StringBuilder().append(Version.getMajor()).append(".").append(Version.getMinor()).append(".").append(Version.getBuild()).toString();
		_sHostname = IONet.getHostName();
		_DatabaseName = "";

		_sInitialArgs = null;
		_sInitialArgsNoCF = null;

		_bIsBackground = false;

		// BASIC profiling is only collected when enabled by property
		_hmBasicProfiling = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.basic.statistics", false) ? new HashMap<String, BasicProfiling>() : null;
		// Each instance gets its own call stack, independent of the managed session's stack that
		// formatCallStack reads.
		_callStack = new BasicCallStack();
		_managedSession = null;
		// inputCount starts at -1, the same value getIOMetrics restores after each report.
		inputCount = -1;
		inputTime = 0;
		inputIOTime = 0;
		inputIOReadTime = 0;
		inputIOReadCount = 0;
		inputIOWriteTime = 0;
		inputIOWriteCount = 0;
		inputIOSelectTime = 0;
		inputIOSelectCount = 0;
		inputIOExecuteTime = 0;
		inputIOExecuteCount = 0;
		oldInputTime = 0;

		_CreationDate = new Date();
		// The short form uses an unpadded numeric month and the long form the locale's abbreviated
		// month name; both are formatted once and cached.
		_sShortDate = new SimpleDateFormat("HH:mm:ss dd/M/yyyy").format(_CreationDate);
		_sLongDate = new SimpleDateFormat("HH:mm:ss dd MMM yyyy").format(_CreationDate);
	}

	// -------------------------------------------------------------

	@Override
	public String dumpCommon() {

		// Returns null unless the property "temn.tafj.runtime.dump.common" is true.
		if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.dump.common", false))
			return null;

		// Each non-null variable of each common block becomes one line, "name :position: n:
		// value". Null entries still advance the position, so position n always means list index n
		// − 1.
		final Set<Map.Entry<String, Common>> entries = _managedSession.getCommon().entrySet();
		final ArrayList<String> sortedList = new ArrayList<String>();
		for (final Map.Entry<String, Common> entry : entries) {
			final String name = entry.getKey();
			final ArrayList<jVar> vars = entry.getValue().getVars();
			int position = 1;
			for (final jVar var : vars) {
				if (var == null) {
					position++;
					continue;
				}
				final StringBuffer buffer = new StringBuffer();
				buffer.append(name);
				buffer.append(" :position: " + position + ": ");
				buffer.append(var.toExternalString());
				buffer.append('\n');
				sortedList.add(buffer.toString());
				position++;
			}
		}
		// Lines sort as plain strings: they group by common name, but positions compare as text,
		// so "10" sorts before "2".
		Collections.sort(sortedList);

		// Writes Common.txt in the directory named by "temn.tafj.runtime.directory.current",
		// replacing any existing file; the message is returned whether or not the write succeeded.
		File results = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), "Common.txt");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(results);
			for (final String entry : sortedList) {
				fos.write(entry.getBytes());
			}
			fos.close();
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return "Dumping common to " + results.getAbsolutePath();
	}

	// -------------------------------------------------------------

	@Override
	public String dumpBasicProfiling() {
		// Returns an empty string when profiling is off.
		if (_hmBasicProfiling == null)
			return "";

		File fstatsDir = new File(TAFJSystem.findHome().getAbsolutePath(), "stats");
		if (!fstatsDir.exists())
			fstatsDir.mkdirs();

		// Finds an unused name: BASIC_Stats_<id>.csv first, then _1, _2 and so on, so earlier
		// dumps are kept.
		File output = new File(fstatsDir, "BASIC_Stats_" + getSessionID() + ".csv");
		int cnt = 0;
		while (output.exists()) {
			cnt++;
			output = new File(fstatsDir, "BASIC_Stats_" + getSessionID() + "_" + cnt + ".csv");
		}

		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(output));
			// Holding the map lock while writing keeps pushToCallStack and popFromCallStack from
			// adding records during iteration.
			synchronized (_hmBasicProfiling) {

				Collection<BasicProfiling> col = _hmBasicProfiling.values();
				bw.write("SUBROUTINE,NbCall,TotalTime(ms),EffectiveTime");
				bw.newLine();

				for (BasicProfiling prof : col) {
					bw.append(prof.getBasicSubroutineName()).append(",");
					bw.append(String.valueOf(prof.getNbCall())).append(",");
					bw.append(String.valueOf(prof.getTotalTimeMs())).append(",");
					bw.append(String.valueOf(prof.getEffectiveTimeMs()));
					bw.newLine();
				}
			}

			bw.flush();
			bw.close();
		} catch (IOException ex) {
			// On an IO failure the error is logged and the path is still returned.
			logger.error("Failed to dump BasicProfiling Informations in " + output.getAbsolutePath(), ex);
		}

		return output.getAbsolutePath();
	}

	// -------------------------------------------------------------

	@Override
	public void resetBasicProfiling() {
		// Clears all records; getBasicProfiling recreates them lazily on the next calls.
		if (_hmBasicProfiling == null)
			return;

		try {
			synchronized (_hmBasicProfiling) {
				_hmBasicProfiling.clear();
			}
		} catch (Exception e) {
		}

	}

	// -------------------------------------------------------------

	public BasicProfiling getBasicProfiling(jRunTime oRuntime) {
		// Creates one record per BASIC name on first use, so repeated or recursive calls of a
		// subroutine share a record. It returns null for a null runtime or when profiling is off.
		if (oRuntime == null || _hmBasicProfiling == null)
			return null;

		synchronized (_hmBasicProfiling) {
			BasicProfiling ret = _hmBasicProfiling.get(oRuntime.getBASICName());
			if (ret == null) {
				ret = new BasicProfiling(oRuntime.getBASICName());
				_hmBasicProfiling.put(oRuntime.getBASICName(), ret);
			}

			return ret;
		}
	}

	// -------------------------------------------------------------

	public TabularData getBasicProfiling() {

		if (_hmBasicProfiling == null)
			return null;

		// Five items; PercentTotal is each subroutine's share of the summed effective time.
		final String[] ColumnName = { "Subroutine", "NbCall", "TotalTime", "EffectiveTime", "PercentTotal" };
		final OpenType<?>[] ColumnType = { SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG };

		TabularDataSupport ret = null;

		try {
			final CompositeType ct = new CompositeType("BASICProfiling", "BASIC Subroutines statistics", ColumnName, ColumnName, ColumnType);

			String[] ks = { "Subroutine" }; // first column is KEY
			final TabularType ttypeDetails = new TabularType("MyTypeName", "MyDescription", ct, ks);
			ret = new TabularDataSupport(ttypeDetails);

			final HashMap<String, Object> map = new HashMap<String, Object>();

			synchronized (_hmBasicProfiling) {
				Collection<BasicProfiling> col = _hmBasicProfiling.values();
				// The first pass sums only positive effective times; the second adds a row for
				// each record whose time is not negative. Example: times 300, 100 and 0 give a
				// total of 400 and percentages 75, 25 and 0 by integer division.
				long totalEffectiveTime = 0;

				for (BasicProfiling bp : col) {
					if (bp.getEffectiveTimeMs() > 0) {
						totalEffectiveTime += bp.getEffectiveTimeMs();
					}
				}

				for (BasicProfiling bp : col) {
					if (bp.getEffectiveTimeMs() >= 0) {
						map.put("Subroutine", bp.getBasicSubroutineName()); // elem 0
						map.put("NbCall", bp.getNbCall()); // elem 1
						map.put("TotalTime", bp.getTotalTimeMs()); // elem 2
						map.put("EffectiveTime", bp.getEffectiveTimeMs()); // elem 3

						// A total of zero would mean dividing by zero, so every row then reports
						// 0.
						if (totalEffectiveTime > 0)
							map.put("PercentTotal", bp.getEffectiveTimeMs() * 100 / totalEffectiveTime); // elem 4
						else
							map.put("PercentTotal", 0L); // elem 4

						final CompositeDataSupport val = new CompositeDataSupport(ct, map);

						ret.put(val);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	// ---------------------------------------------------------------

	public final void incPathLength() {
		// Uses the field directly rather than the getter, so initStat must have run.
		_statisticsJIMI.incPathLength();
	}

	// ---------------------------------------------------------------
	// Databases
	// ---------------------------------------------------------------

	public String getDatabaseName() {
		return _DatabaseName;
	}

	public void setDatabaseName(String sDatabaseName) {
		_DatabaseName = sDatabaseName;
	}

	// ---------------------------------------------------------------
	// Locks
	// ---------------------------------------------------------------

	public String getCurrentLock() {
		return _currentLock;
	}

	/**
	 * Only stores the name; getCurrentLock returns it.
	 */
	public void setCurrentLock(String str) {
		_currentLock = str;
	}

	@Override
	public String[] LiveLockStack() {
		return getLocksStack();
	}

	/**
	 * Returns the managed session's lock stack as an array, or a single "N/A" when no session is
	 * bound.
	 */
	public String[] getLocksStack() {
		String[] pmList;
		if (_managedSession != null) {
			pmList = _managedSession.getLockStack().toArray();
		} else {
			pmList = new String[] { "N/A" };
		}

		return pmList;
	}

	@Override
	public String getAccountName() {
		if (_managedSession != null) {
			// The account name is the session's USER_ROOT variable converted to a string.
			return _managedSession.atVar.USER_ROOT.toString();
		} else {
			return "";
		}
	}

	@Override
	public final boolean background() {
		if (_managedSession != null) {
			return _managedSession._bIsBackground;
		} else
			return false;
	}

	@Override
	public void logoff() {
		// Only sets the session's logoff flag; nothing else happens here.
		if (_managedSession != null)
			_managedSession.setLogoff(true);
	}

	@Override
	public int jbcPID() {
		// Returns 0 when no session is bound; jbcPORTNUM below follows the same rule.
		if (_managedSession != null)
			return _managedSession.getSessionID();
		return 0;
	}

	@Override
	public long jbcPORTNUM() {
		if (_managedSession != null)
			return _managedSession.getPortNum();
		return 0;
	}

	/**
	 * Protected lock that shutdownIfIdle holds, so its idle check and shutdown run as one step
	 * with respect to any other code synchronizing on it.
	 */
	protected Object idleSyncObject = new Object();

	@Override
	public boolean shutdownIfIdle(long minutes) {
		// Shuts the session down only when isIdle(minutes) holds, and returns whether it did;
		// false when no session is bound.
		synchronized (idleSyncObject) {
			if (_managedSession != null) {
				if (_managedSession.isIdle(minutes)) {
					_managedSession.shutDown();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

}
