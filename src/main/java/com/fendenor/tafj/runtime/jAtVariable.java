package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.StatefulWrapper;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.uid.UniqueID;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class represents the @VARiables in the jBC environment
 * TODO: most of the variables are not supported
 * ==>> SELECTED , ID, RECORD, COMMAND, SENTENCE, ACCOUNT
 */
public class jAtVariable
{
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    /**
     * Account name, taken from the user.name property of TAFJSystem.
     */
    public static final jVar ACCOUNT = jVarFactory.get(TAFJSystem
	    .getInstance().getProperty("user.name"));

    /**
     * attribute mark multivalue delimeter
     */
    public static final char AM = ConstantsBasic.FM;

    /**
     * <p>
     * Stores the maximum number of rows (24)
     * </p>
     */
    public static final jVar CRTHIGH = jVarFactory.get(24);
    /**
     * <p>
     * Stores the maximum number of columns (79)
     * </p>
     */
    public static final jVar CRTWIDE = jVarFactory.get(79);

    /**
     * The command executed; always 0 here
     */
    public static final jVar COMMAND = jVarFactory.get(0);

    /**
     * <p>
     * Stores the system date. This is simulated under TAFJ according to the session/user's timezone
     * </p>
     */
    public jVar DATE = jVarFactory.get(0);

    /**
     * False (0)
     */
    public static final jVar FALSE = jVarFactory.get(0);
    /**
     * <p>
     * Filename of the currently selected file.
     * </p>
     */
    public final jVar FILENAME = jVarFactory.get("");
    /**
     * Field Mark delimeter
     */
    public static final char FM = ConstantsBasic.FM;
    /**
     * <p>
     * Record id of the record just read
     * </p>
     */
    public final jVar ID = jVarFactory.get(0);

    /**
     * Item Mark delimeter
     */
    public static final char IM = ConstantsBasic.IM;

    /**
     * Line feed code (10)
     */
    public static final jVar LF = jVarFactory.get(10);

    /**
     * The same as the value of @ACCOUNT.The corresonding username in the same
     * context as used by the JVM (user.name)
     */
    public static final jVar LOGNAME = jVarFactory.get(TAFJSystem
	    .getInstance().getProperty("user.name"));

    /**
     * 64
     */
    public static final jVar LPTRHIGH = jVarFactory.get(64);

    /**
     * <p>
     * Represents the current month (e.g. 12)
     * </p>
     */
    public jVar MONTH = jVarFactory.get();

    /**
     * <p>
     * Represents the current year (e.g 14)
     * </p>
     */
    public jVar YEAR = jVarFactory.get();
    
    /**
     * <p>
     * Stores the command used to fill the select list. Obsolete. We leave it to contain 0.
     * </p>
     */
    public static final jVar PARASENTENCE = jVarFactory.get(0);
    
    /**
     * The dir that the JVM is running in
     */
    public static final jVar PATH = jVarFactory.get(TAFJSystem.getInstance().getProperty("user.dir"));
	
	/**
	 * jSession unique ID
	 */
	public final jVar PID = jVarFactory.get();
	
	/**
     * <p>
     * Used to store the live record just read into memory.
     * </p>
     */
    public final jVar RECORD = jVarFactory.get(0);
	
	/**
     * <p>
     * Contains the number of records in the select list pointed by the active select counter.
     * </p>
     */
    public final jVar SELECTED = jVarFactory.get(0);
	
	/**
     * <p>
     * The actual command executed including parameters.
     * </p>
     */
    public final jVar SENTENCE = jVarFactory.get(0);
	
	/**
	 * sub-value mark field delimeter
	 */
	public static final char SM = ConstantsBasic.SM;

	/**
	 * value mark delimeter
	 */
	public static final char VM = ConstantsBasic.VM;

	/**
	 * alias for SM
	 */
	public static final char SVM = ConstantsBasic.SM;

	/**
	 * char 7
	 */
	public static final jVar SYS_BELL = jVarFactory.get(7);
	
	/**
	 * <p>
	 * Return code for DOS functions.
	 * </p>
	 */
	public final jVar SYSTEM_RETURN_CODE = jVarFactory.get(0);
	
	/**
	 * System time in seconds since midnight, simulated under TAFJ according to the session/user's timezone
	 */
	public jVar TIME = jVarFactory.get(0);

	/**
	 * System date-time as string
	 */
	public jVar TIMEDATE = jVarFactory.get(0);

	/**
	 *  Timezone of the current T24/TAFJ session user e.g. GMT, EET, EEST
	 */
	public jVar TIMEZONE = jVarFactory.get();

	/**
	 * <p>
	 * char(9)
	 * </p>
	 */
	public static final jVar TAB = jVarFactory.get('\t');

	public static final char TM = ConstantsBasic.TM;

	/**
	 * The number of the current terminal type.
	 */
	public static final jVar TERM_TYPE = jVarFactory.get(0);

	public static final jVar TRUE = jVarFactory.get(1);

	public static final jVar TTY = jVarFactory.get(0);

	public int nUserNo = 0;

	/**
	 * <p>
	 * Stores the current user number.
	 * </p>
	 */
	public final jVar USERNO = jVarFactory.get();
	public final jVar USER_NO = jVarFactory.get();
	public final jVar USER_ROOT = jVarFactory.get();
	
	private jVar sessionCreationTimeStamp;
	private long sessionCreationMillis;
	
	public jVar USERSTATS = jVarFactory.get();

	/**
	 * <p>
	 * Company number the currently logged on user has access to.
	 * </p>
	 */
	public final jVar COMPANYNO = jVarFactory.get();
	
	/**
	 * <p>
	 * The value of the keyword language of the current user.
	 * </p>
	 */
	public final jVar LANGNO = jVarFactory.get();

	/**
	 * The same as LOGNAME.
	 */
	public static final jVar WHO = jVarFactory.get(TAFJSystem.getInstance()
		.getProperty("user.name"));
	
	private StatefulWrapper<jVar> DATE_WRAPPER = new StatefulWrapper<jVar>(jVar.class, false);

	private StatefulWrapper<jVar> TIME_WRAPPER = new StatefulWrapper<jVar>(jVar.class, false);
	
	private StatefulWrapper<jVar> MONTH_WRAPPER = new StatefulWrapper<jVar>(jVar.class, false);
	
	private StatefulWrapper<jVar> YEAR_WRAPPER = new StatefulWrapper<jVar>(jVar.class, false);

	
	private jSession session;

	/**
	 * Filled once by the static block; the getters return these same list objects, so a change by
	 * a caller is seen by every later caller.
	 */
	private static List<String> staticFields = new ArrayList<String>();
	private static List<String> nonFinalFields = new ArrayList<String>();
	
	static {
		// Collects the names of the public static fields and of the public non-final fields
		for(Field field: jAtVariable.class.getDeclaredFields()){
			// Fields with an access other than public are skipped, so private state such as the
			// wrappers and session never appears in either list.
			if(Modifier.isPublic(field.getModifiers())){
				if(Modifier.isStatic(field.getModifiers())) {
					staticFields.add(field.getName());
				}
				
				// A field that is both static and non-final would land in both lists; every static
				// field here is final, so the lists have no overlap.
				if(!Modifier.isFinal(field.getModifiers())) {
					nonFinalFields.add(field.getName());
				}
			}
		}
	}
	
	public static List<String> getStaticFields() {
		return staticFields;
	}
	
	public static List<String> getNonFinalFields() {
		return nonFinalFields;
	}
	
	
		
	/**
	 * initialise/preset the variables according to the system time and the
	 * current timezone
	 */
	public jAtVariable(jSession _session) {
		// these will be simulated internally according to the current timezone
		
		this.session = _session;

		// init
		this.sessionCreationTimeStamp = session.getFunctions().TIMESTAMP();	
		// Taken right after the TIMESTAMP call so DATE, TIME (from the timestamp) and MONTH, YEAR
		// (from these millis) all describe the same session start instead of the moment each
		// getter first runs.
		this.sessionCreationMillis = System.currentTimeMillis();
		// The port number feeds USERNO, USER_NO and USER_ROOT alike, so these three always start
		// equal.
		this.nUserNo = UniqueID.getNextPortNum(_session);

		this.USERNO.set(this.nUserNo);
		this.USER_NO.set(this.nUserNo);
		this.USER_ROOT.set(this.nUserNo);
		this.PID.set(session.getSessionID());
		
		// Each getter caches its first result in a wrapper, so these fields hold the session-start
		// values; getValue returns the same cached objects for DATE, TIME, MONTH and YEAR.
		this.DATE = this.getDATE();
		this.TIME = this.getTIME();
		this.MONTH = this.getMONTH();
		this.YEAR = this.getYEAR();
		this.TIMEZONE = this.getTIMEZONE();
		// Reads USERNO and LOGNAME, so it must run after USERNO is set above.
		this.USERSTATS = this.getUserStats();
		this.TIMEDATE = this.getTIMEDATE();
	}
	
	/**
	 * Builds a fresh dynamic array on each call, one attribute per statistic; memory, thread count
	 * and database counts are the values at call time.
	 */
	public jVar getUserStats() {

		jVar userstats = jVarFactory.get(0);
		
		userstats.set(1, 0, 0, ""+this.USERNO.toInt(), null); // [#1] PortNo - Port number
		// Holds the JVM active thread count, not a count of open files.
		userstats.set(2, 0, 0, ""+Thread.activeCount(), null); // [#2] OpenFiles - reported as the active thread count
		userstats.set(3, 0, 0, ""+new PreciseDecimal(session.getStartTime()), null); // [#3] LogonTime - Time logged on
		userstats.set(4, 0, 0, ""+Thread.currentThread().hashCode(), null); // [#4] ProcessID - Process ID if available
		
		String account = session.getDB().getAccountName();
		// A null account name becomes an empty attribute so that attribute 5 is always present.
		if (account == null) {
			userstats.set(5, 0, 0, "", null); // [#5] Account - Name of our account
		} else {
			userstats.set(5, 0, 0, account, null);
		}
		userstats.set(6, 0, 0, this.LOGNAME, null); // [#6] LogName - Logon name. Maps to @LOGNAME
		userstats.set(7, 0, 0, "vt100", null); // [#7] TermName - Terminal name
		userstats.set(8, 0, 0, "vt100", null); // [#8] TermType - Terminal type
		
		String driver = session.getDB().getConductor().getDriver();
		if (driver == null) {
			userstats.set(9, 0, 0, "", null); // [#9] TermDriver - Display driver name
		} else {
			userstats.set(9, 0, 0, driver, null);
		}
		
		userstats.set(10, 0, 0, "CONIN$", null); // [#10] TTYName - TTY name e.g. CONIN$
		
		// Without JBASE_LOCALE the locale falls back to "C".
		String locale = TAFJSystem.getInstance().getEnv("JBASE_LOCALE"); // [#11] Locale - derives from JBASE_LOCALE value
		if (locale == null) {
			userstats.set(11, 0, 0, "C", null);
		} else {
			userstats.set(11, 0, 0, locale, null);
		}
		
		userstats.set(12, 0, 0, ""+Thread.currentThread().hashCode(), null); // [#12] Thread ID if available
		
		long freeMem = Runtime.getRuntime().freeMemory(); // [#13] Free mem
		userstats.set(13, 0, 0, ""+new PreciseDecimal(freeMem), null);
		
		long totalMem = Runtime.getRuntime().totalMemory(); // [#14] Total mem
		userstats.set(14, 0, 0, ""+new PreciseDecimal(totalMem), null);
		
		userstats.set(15, 0, 0, "1", null); // [#15] Scheduler number
		userstats.set(16, 0, 0, "Normal", null); // [#16] Scheduler state
		
		// [#17] Range of port numbers: floor 100, ceil 100000
		userstats.set(17, 1, 0, "100", null);
		userstats.set(17, 2, 0, "100000", null);
		
		// [#18..#23] database statistics: open, read, write, delete, clear file and select counts
		if (session.getStatisticsDatabase() == null) {
			userstats.set(18, 0, 0, "", null);
			userstats.set(19, 0, 0, "", null);
			userstats.set(20, 0, 0, "", null);
			userstats.set(21, 0, 0, "", null);
			userstats.set(22, 0, 0, "", null);
			userstats.set(23, 0, 0, "", null);
		} else {
			userstats.set(18, 0, 0, Long.valueOf(session.getStatisticsDatabase().getOpenCount()), null);
			userstats.set(19, 0, 0, Long.valueOf(session.getStatisticsDatabase().getReadCount()), null);
			userstats.set(20, 0, 0, Long.valueOf(session.getStatisticsDatabase().getWriteCount()), null);
			userstats.set(21, 0, 0, Long.valueOf(session.getStatisticsDatabase().getDeleteCount()), null);
			userstats.set(22, 0, 0, Long.valueOf(session.getStatisticsDatabase().getClearFileCount()), null);
			userstats.set(23, 0, 0, Long.valueOf(session.getStatisticsDatabase().getSelectCount()), null);
		}

		// Attribute 25 is never set, so it stays empty between 24 and 26.
		userstats.set(24, 0, 0, "", null); // [#24] CPUTime
		

		// [#26..#28] max and currently allocated resources
		userstats.set(26, 0, 0, "", null);
		userstats.set(27, 0, 0, "", null);
		userstats.set(28, 0, 0, "", null);
		
		// [#41..#43] process space
		userstats.set(41, 0, 0, "", null);
		userstats.set(42, 0, 0, "", null);
		userstats.set(43, 0, 0, "", null);
		// [#46..#52] not reported
		
		userstats.set(46, 0, 0, "", null);
		userstats.set(47, 0, 0, "", null);
		userstats.set(48, 0, 0, "", null);
		userstats.set(49, 0, 0, "", null);
		userstats.set(50, 0, 0, "", null);
		userstats.set(51, 0, 0, "", null);
		// Setting the last attribute fixes the array at 52 attributes even though most trailing
		// ones are empty.
		userstats.set(52, 0, 0, "", null);		
			
		return userstats;
		
	}
	
	/**
	 * Only these names are worked out on demand; any other name gives a new jVar holding 0, not
	 * the field of that name.
	 */
	public jVar getValue(String name) {
		switch (name) {
			case "DATE":
				return getDATE();
			case "MONTH":
				return getMONTH();
			case "TIME":
				return getTIME();
			case "TIMEDATE":
				return getTIMEDATE();
			case "TIMEZONE":
				return getTIMEZONE();
			case "USERSTATS" :
				return getUserStats();
			case "YEAR":
				return getYEAR();
			case "TTY":
				return TTY;
			default:
				return jVarFactory.get(0);
		}
	}

	private jVar getDATE() {

		// The wrapper is read without creating a value so that null means "not computed yet"; the
		// date is then worked out once and reused.
		jVar date = DATE_WRAPPER.getWrappedObject(false);
		
		if (date == null) {
			// Uses the current timezone ID each time the date is computed, so DATE follows the
			// timezone in force when it is first asked for, not a later change.
			date = jVarFactory.get(session.getFunctions().LOCALDATE(jVarFactory.get(sessionCreationTimeStamp), getTIMEZONE()));
			DATE_WRAPPER.setWrappedObject(date);
		}
	
		return date;
	}
	private jVar getMONTH() {

		jVar month = MONTH_WRAPPER.getWrappedObject(false);
		
		if (month == null) {
			// The calendar object is shared through the session functions, so its time is reset to
			// the session start here before each read.
			session.getFunctions().getCalendar().setTimeInMillis(sessionCreationMillis);
			// Calendar.MONTH counts from 0, so adding 1 turns it into 1..12, e.g. December gives
			// 11 + 1 = 12.
			month = jVarFactory.get(session.getFunctions().getCalendar().get(Calendar.MONTH)+1);
			MONTH_WRAPPER.setWrappedObject(month);
		}

		return month;
	}

	private jVar getTIME() {
		
		jVar time = TIME_WRAPPER.getWrappedObject(false);
		
		if (time == null) {
			time = jVarFactory.get(session.getFunctions().LOCALTIME(jVarFactory.get(sessionCreationTimeStamp), getTIMEZONE()));
			TIME_WRAPPER.setWrappedObject(time);
		}

		return time;
	}

	/**
	 * TIMEDATE is built fresh on every call and never cached, unlike DATE and TIME.
	 */
	private jVar getTIMEDATE() {
		return jVarFactory.get(this.session.getFunctions().TIMEDATE());
	}

	/**
	 * TIMEZONE is read again on every call from the shared timezone, and is never cached.
	 */
	private jVar getTIMEZONE() {
		return jVarFactory.get(jFunctions.getTimeZone().getID());
	}
	
	private jVar getYEAR() {
		
			jVar year = YEAR_WRAPPER.getWrappedObject(false);

		if (year == null) {
			session.getFunctions().getCalendar().setTimeInMillis(sessionCreationMillis);
			// Keeps the two-digit year by dropping the first two characters, e.g. 2014 gives "14";
			// a year with fewer than three digits would throw StringIndexOutOfBoundsException.
			year = jVarFactory.get(String.valueOf(session.getFunctions().getCalendar().get(Calendar.YEAR)).substring(2));
			YEAR_WRAPPER.setWrappedObject(year);
		}

		return year;
	}

}
