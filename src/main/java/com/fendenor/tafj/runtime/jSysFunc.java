/*
 * Implements the SYSTEM built-in. Given a numeric index and an optional value to store, it returns
 * a jVar holding a runtime, session, environment or database property, or it writes a value into
 * the session. A unit-test runner's mock, when present, wins over every case. Most cases fill the
 * shared cached variable from session.VarCache slot 0 in place, while some replace the result with
 * a fresh or session-held variable. Setter forms store through session.setSystemVar and, for some
 * indexes, also drive session services such as commit capture, lock statistics, JIMI I/O
 * simulation or the TSA holder.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.Version;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.net.IONet;
import com.fendenor.tafj.dataaccess.locking.LockMode;
import com.fendenor.tafj.dataaccess.locking.LockUtils;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.runtime.functions.jFunctions;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;

/**
 * Provides the implementation of the SYSTEM built-in function.
 * The function provides access to system variables, selected by a numeric index.
 * Indexes that are not handled explicitly are read from the session's system variables.
 */
public class jSysFunc implements Constants
{
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	
	/**
	 * Source of every session-scoped lookup and setter used below; assigned once by the
	 * constructor.
	 */
	private jSession session;

	public jSysFunc(jSession session)
	{
		super();
		this.session = session;
		
	}
	
	/**
	 * Read form: passes a null setValue, so every case takes its getter branch.
	 */
	public jVar SYSTEM(int index) {
		return SYSTEM(index, null);
	}
	
	
	/**
	 * A null setValue means read and a non-null one means write, but only some indexes act on it.
	 * For the rest, setValue is ignored and the normal read value is returned.
	 */
	public jVar SYSTEM(int index, jVar setValue) {
		
		// A mocked value is returned before any index handling, and a null mock falls through to
		// the real lookup.
		if (session.getUnitTestRunner()!=null)
		{
			jVar 	value = session.getUnitTestRunner().getMockedSYSTEM(index);
			
			if (value != null)
				return value;
		}

		// Cases that call result.set write into this cached object. Cases that only break, such as
		// 1, 8 or 13, return it without setting it.
		jVar result = session.VarCache.get(0);
		
		switch (index)
		{
			case 0:
				if (setValue == null)
				{
					result = session.getSystemVar(index);
				}
				else
				{
					jVar value = session.setSystemVar(index, setValue);
					// The value returned by setSystemVar is copied into the cached result, rather
					// than setValue being handed back.
					result.set(value);
				}
				break;

			case 1:
				break;

			case 2:
				// Fixed constants, not read from the session.
				result.set(120L);
				break;

			case 3:
				result.set(50L);
				break;

			case 4:
				result.set(session.getSystem4());
				break;

			case 5:
				result.set(session.getSystem5());
				break;

			case 6:
				result.set(session.getSystem6());
				break;

			case 7: // runtime platform

				result.set("java");
				break;

			case 8:
				break;

			case 9: // elapsed milliseconds since session start
				// Wall-clock difference wrapped as a decimal; a session started at 1000 ms and
				// read at 4500 ms yields 3500.
				result.set(new PreciseDecimal(System.currentTimeMillis() - session.getStartTime()));
				break;

			case 10:
				result.set(0L);
				break;

			case 11: // records left to read in the default select list
				jVar lftSelect = session.getSelectList(0);
				// Both the list variable and its select list may be null. Either missing yields 0
				// instead of a count.
				if ( (lftSelect != null ? lftSelect.getSelectList() : null) != null)
					result.set(lftSelect.getSelectList().getRecsLeftToReadCount());
				else
					result.set(0L);
				break;

			case 12: // milliseconds since midnight
						// Uses session.getNow() when it is set, else the current time in the
						// jFunctions time zone. At 10:00:30.250 local time the duration from
						// midnight is 36,030,250 ms.
						ZoneId localTz = ZoneId.of(jFunctions.getTimeZone().getID());
						
						Calendar calendar = session.getNow(); 
						if (calendar==null) 
							calendar = Calendar.getInstance(jFunctions.getTimeZone());
						
						ZonedDateTime zdt = LocalDateTime.ofInstant(calendar.toInstant(), localTz).atZone(localTz);		
						
						// Just the day/month/year
						ZonedDateTime date = zdt.toLocalDate().atStartOfDay(localTz);

						Duration same_day = Duration.between(date, zdt);
						// Extra millis for DST changes
						same_day = same_day.plusSeconds(zdt.getOffset().getTotalSeconds() - date.getOffset().getTotalSeconds());
						
						result.set(same_day.toMillis());
						break;

			case 13:
				break;

			case 14:
				break;

			case 15: // command line arguments
				result.set(session.getLineArguments());
				break;
			case 16:
				break;
			case 17: // last error message
				String lastErrorMsg = session.getLastErrorMsg();
				// A missing message is reported as an empty string.
				if (lastErrorMsg == null)
					result.set("");
				else
					result.set(lastErrorMsg);
				break;
			case 18: // user number
			// Indexes 18 and 21 both return the @USERNO value as an int.
			case 21:
				result.set(session.atVar.USERNO.toInt());
				break;
			case 19: // account name
				// A null account name is reported as an empty string.
				String accountName = session.getDB().getAccountName();
				if( accountName == null)
					result.set("");
				else	
					result.set(accountName);
				break;
			case 20:
						break;
			case 23:
				break;
			case 24: // echo status
				result.set(session.getIO().getEchoStatus());
				break;

			case 25: // = 0 (foreground process), = 1 (background process)
				if (session.isBackground())
					result.set(1L);
				else
					result.set(0L);
				break;
			case 26:
				result.set(">");
				break;
			case 27:
				break;
			case 30: // pagination
				result.set(session.getPagination());
				break;

			case 35: // locale
				// Defaults to "C" when JBASE_LOCALE is unset.
				String jbase_locale = TAFJSystem.getInstance().getEnv("JBASE_LOCALE");
				if (jbase_locale == null)
					result.set("C");
				else
					result.set(jbase_locale);
				break;

			case 37: // thousands separator
				result.set(",");
				break;
			case 38: // Decimal separator
				result.set(".");
				break;
			case 39: // Dollar Sign
				result.set("$");
				break;
			case 40: // current BASIC program
				// Reads the top of the BASIC call stack without popping it; an empty stack yields
				// "".
				jRunTime m = session.peekFromCallStack();
				if (m != null)
					result.set(m.getBASICName());
				else
					result.set("");
				break;
			case 41: // version
				
				result.set(Version.getFull());
				break;

			case 43:
				break;

			case 44:
				break;
			case 47: // transaction started
				// Reports 1 while the DB conductor has an open transaction, else 0.
				if (session.getDB().getConductor().isTransactionStarted())
					result.set(1L);
				else
					result.set(0L);
				break;
			case 49: // PLID environment variable
				String plid = TAFJSystem.getInstance().getEnv("PLID");
				// Unlike indexes 17 and 19, an unset PLID yields a null string value rather than
				// "".
				if (plid == null)
					result.set((String) null);
				else
					result.set(plid);
				break;
			case 50: // user name
				result.set(ConstantsOS.USER_NAME);
				break;
			case 52: // host name
				result.set(IONet.getHostName());
				break;
			case 53: // host address
				result.set(IONet.getIpAdresse());
				break;
			case 100:
				break;
			case 101:
				break;

			// For 500 to 502, a read wraps the session getter in a new jVar. A write stores the
			// string form and returns the cached result unchanged.
			case 500: // session action
				if (setValue == null)
					result = jVarFactory.get(session.getvSessionAction());
				else
					session.setvSessionAction(setValue.toString());
				break;

			case 501: // session module
				if (setValue == null)
					result = jVarFactory.get(session.getvSessionModule());
				else
					session.setvSessionModule(setValue.toString());
				break;

			case 502: // session client id index
				if (setValue == null)
					result = jVarFactory.get(session.getvSessionClientIDindex()); 
				else
					session.setvSessionClientIDindex(setValue.toString());
				break;
			case 600: // 1 when locking is done in the database
				LockMode lockMode = LockUtils.getInstance().getLockMode();
				// Only the DATABASE lock mode gives 1; any other mode, null included, gives 0.
				result.set(LockMode.DATABASE.equals(lockMode) ? 1L : 0L);
				break;
			case 601: // lock stack
				result.set(session.getLockStack().toString());				
				break;
			case 1000:
				result.set((String) null);
				break;
			case 1001:
				result.set((String) null);
				break;

			case 1002:
				result.set((String) null);
				break;

			case 1003:
				result.set((String) null);
				break;

			case 1004:
				result.set((String) null);
				break;

			case 1005:
				result.set((String) null);
				break;

			case 1007: // Timestamp
				// The TIMESTAMP value is truncated to an int.
				result.set((session.getFunctions().TIMESTAMP().intValue()));
				break;
			case 1008: // JEDIFILENAME_SYSTEM
				String jediFileName = TAFJSystem.getInstance().getEnv("JEDIFILENAME_SYSTEM");
				// An unset variable yields a null string value.
				if (jediFileName == null)
					result.set((String) null);
				else
					result.set(jediFileName);
				break;

			case 1009: // JEDIFILENAME_MD
				String jediFileNameMd = TAFJSystem.getInstance().getEnv("JEDIFILENAME_MD");
				if (jediFileNameMd == null)
					result.set((String) null);
				else
					result.set(jediFileNameMd);
				result.set(jediFileNameMd);
				break;

			case 1010:
				break;

			case 1011: // home
				// Indexes 1011 and 1012 return the same absolute home path.
				result.set(TAFJSystem.findHome().getAbsolutePath());
				break;

			case 1012: // home
				result.set(TAFJSystem.findHome().getAbsolutePath());
				break;

			case 1013: // total memory of the JVM
			{
				// totalMemory is the heap currently reserved by the JVM, not the part in use.
				long current = Runtime.getRuntime().totalMemory();
				result.set(new PreciseDecimal(current));
			}
			break;
			case 1014:
				break;

			case 1015:
				break;

			case 1016:
				break;

			case 1017: // platform
				if (ConstantsOS.isWindows)
					result.set("WINNT");
				else
					result.set("UNIX");
				break;

			case 1018:
				break;

			case 1019: // OS name, host name and architecture
				String name = null;
				// If the lookup fails, name stays null and string concatenation renders it as the
				// text "null" between the OS name and the architecture.
				try
				{
				    name = java.net.InetAddress.getLocalHost().getHostName();
				}
				catch (java.net.UnknownHostException uhex)
				{                  
				}
				result.set(ConstantsOS.OS_NAME + " " + name + " " + ConstantsOS.OS_ARCH);
				break;

			case 1020:
				break;

			case 1021: // package information
				// The version parts and the notice are joined with field marks, giving a
				// four-field value: "TAFJ." plus the major number, then the minor number, the
				// build and the notice.
				result.set("TAFJ." + Version.getMajor() + ConstantsBasic.FM + Version.getMinor() + ConstantsBasic.FM + Version.getBuild() + ConstantsBasic.FM + "Copyright (c)" + " 2009-2018 FENDENOR. All rights reserved");
				break;

			case 1022:
				break;

			case 1023:
				result.set((String) null);
				break; 

			case 1024:
				break;

			case 1025:
				// Replaces the cached result with a boolean true variable.
				result = jVarFactory.getBoolean(true);
				break;

			case 1026:
				break;

			case 1027: // PROC dir
				try
				{
					// getCanonicalPath resolves the path on disk and can throw IOException; the
					// absolute path is the fallback.
					result.set((new File(TAFJSystem.getInstance().getHome(), "PROC")).getCanonicalPath());
				}
				catch (IOException e)
				{
					result.set((new File(TAFJSystem.getInstance().getHome(), "PROC")).getAbsolutePath());
				}
				break;

			case 1028: // DB type
				// Preset to null so that an unrecognised JDBC dialect also returns null. Any
				// exception along the connection chain ends the same way.
				result.set((String) null);
				try
				{   
					JDBCSpecific specific = session.getDB().getConductor().getConnection().getDbSpecific();
					if(specific instanceof OracleSpecific)
						result.set("ORACLE");
					else if(specific instanceof SqlServerSpecific)
						result.set("MSSQL");
					else if(specific instanceof DB2Specific)
						result.set("DB2");
					else if(specific instanceof H2Specific)
						result.set("H2");
					else if(specific instanceof NUODBSpecific)
						result.set("NUODB");
					else if(specific instanceof PostgresqlSpecific)
						result.set("POSTGRESQL");
				}
				catch (Exception e)
				{
					result.set((String) null);
				}
				break;

			case 1029: // BASIC call stack
				// Returns the call stack's own variable rather than a copy into the cache.
				result = session.getBasicCallStack().getVar();
				break;

			case 1030: // active thread count
				// Thread.activeCount is an estimate of live threads in the current thread's group.
				result.set(Thread.activeCount());

			case 1031:
				break;

			case 1032:
				break;

			case 1033:
				break;

			case 1034:
				break;

			case 1036: // lock collisions
				// On read, a stored 0 combined with session.bSysVarnull set is replaced by the
				// live collision count. Writing 0 resets the collision counter and drops the
				// stored entry. Any other value is stored through a cached copy.
				if (setValue == null)
				{
					result = session.getSystemVar(index);
					if(result.toInt() == 0 && session.bSysVarnull)
					{
						result.set(session.getStatisticsLocks().getCollisionCount());
					}
				}	
				else if( setValue.toInt() == 0)
				{ 
					session.getStatisticsLocks().resetCollision();
					session.getSystemVarObject().remove(Integer.valueOf(index));

				}
				else 
				{
					result = session.setSystemVar(index, session.VarCache.get(setValue));
				}
				break;

			case 1039: // HoldIOSimulation
				if (setValue == null)
				{
					result = session.getStatisticsJIMI().getHoldIOSimulation();
				}	
				else
				{
					// Values 1, 3 and 7 switch JIMI on at first use, and later calls with them
					// reset the simulation. Every other value only resets. In all cases the value
					// is then stored.
					switch(setValue.toInt())
					{

					case 1 :
					case 3 :
					case 7 :
							if( ! session.getStatisticsJIMI().isJimiOn()) session.getStatisticsJIMI().setJimiOn(true);
							else session.getStatisticsJIMI().resetSimulation();
							break;

					default: 
						session.getStatisticsJIMI().resetSimulation();
					}
				
					result = session.setSystemVar(index, setValue);
				}
				break;
			case 1040: // HoldIOBefore
				// Indexes 1040 and 1041 return the JIMI statistics variables themselves.
				result =  session.getStatisticsJIMI().getHoldIOBefore();
				break;

			case 1041: // HoldIOAfter
				result =  session.getStatisticsJIMI().getHoldIOAfter();
				break;
				
			case 1050: // DWEXTRACT
				if (setValue == null)
				{
					result.set(session.getSystemVar(index));
				}
				else
				{				
					// A 1 turns DW extract on without calling setSystemVar, so a later read
					// returns whatever was stored before. Any other value turns it off and resets
					// the stored variable.
					if( setValue.toInt() == 1) 
					{
						session.setDWExtractActivated(true);
					}
					else 
					{
						session.setDWExtractActivated(false);
						session.setSystemVar(index, setValue).reset();
					}
				}
				break;

			case 2003: //   SESSIONID
				result.set(session.getSessionID());
				break;

			case 4000:
				if (setValue == null)
				{
					result = session.getSystemVar(index);
				}
				else
				{
					// Indexes 4000, 4444 and 5555 share this pattern: a write stores the value,
					// then copies what was stored into the cached result.
					result.set(session.setSystemVar(index, setValue));
				}
				break;
			case 4444:
				if (setValue == null)
				{
					result = session.getSystemVar(index);
				}
				else
				{
					result.set(session.setSystemVar(index, setValue));
				}
				break;

			case 5000:
				if (setValue == null)
				{
					result = session.getSystemVar(index); 
				}
				else
				{
					// A write here stores only and returns the cached result untouched.
					session.setSystemVar(index, setValue);
				}
				break;

			case 5001: // commit capture table name
				if (setValue == null)
				{
					result = session.getSystemVar(index); 
				}
				else
				{
					session.setSystemVar(index, setValue);
					// The table name is also passed on to commit capture.
					session.getCommitCapture().setDfJ4TableName(setValue.toString());
				}
				break;
			case 5002: // commit capture context
				if (setValue == null)
				{
					result = session.getSystemVar(index);
				}
				else
				{
					session.setSystemVar(index, setValue);
					// The raw variable, not its string form, becomes the commit capture context.
					session.getCommitCapture().setDfContext(setValue);
				}
				break;
			case 5003: // commit capture cache update: table IM key IM data
				if(setValue == null) 
					result = session.getSystemVar(index); 
				else
				{
					session.setSystemVar(index, setValue);
					String sSetValue = setValue.toString();
					String sTableName = null;
					String sKey = null;
					String sData = null;
					// Parses "TABLE<IM>KEY<IM>DATA". The first IM ends the table name and the
					// second ends the key, and all the rest is data. "CUST<IM>42<IM>A<IM>B" gives
					// table CUST, key 42 and data "A<IM>B". A missing mark or an empty key skips
					// the cache update, but the raw value is already stored.
					int  iPos = sSetValue.indexOf( ConstantsBasic.IM );
					if( iPos == -1) break; // no key mark found
					sTableName = sSetValue.substring(0, iPos);
					int  iPos2 = sSetValue.indexOf( ConstantsBasic.IM, iPos+1);
					if(iPos2==-1) break; // data mark not found
					sKey   = sSetValue.substring(iPos+1,iPos2);
					if( sKey.length()==0) break;
					sData  = sSetValue.substring( iPos2+1, sSetValue.length() );	
					session.getCommitCapture().dfCacheUpdate(sTableName, sKey, sData);
					
					session.setSystemVar(index, setValue);
				}
				break;

			case 5005: // outbox events
				// A non-empty value is added as outbox events; a null or empty value reads
				// instead.
				if (setValue != null && setValue.length() > 0)
				{
					session.addOutboxEvents(setValue); 
				}
				else
				{
					result = session.getSystemVar(index);
				}
				break;

			case 5006:
				result.set(1L);
				break;
			case 5007:
				// Only the read form acts. A write returns the cached result and stores nothing.
				if (setValue == null)
				{
					result = session.getSystemVar(index);
				}
				break;
				
			case 5009:
				result.set(1L);
				break;
				
			case 5010: // TSA holder
				if (setValue == null)
				{
					// The read is keyed by the session's @PID. A non-empty write passes false as
					// the flag and an empty one passes true.
					result = session.getFunctions().getFromTSAHolder(session.getAtVar().PID);
				}
				else 
				{
					if ( setValue.length() >0 ) 
					{
						session.getFunctions().putInTSAHolder(setValue, false);
					}
					else 
					{
						session.getFunctions().putInTSAHolder(setValue, true);
					}
				}
				break;

			case 5011: // logoff
				// Reports 1 once the session is flagged for logoff, else 0.
				if (session.isLogoff())
					result.set(1L);
				else
					result.set(0L);
				break;

			case 5555:
				if (setValue == null)
				{
					result = session.getSystemVar(index);
				}
				else
				{
					result.set(session.setSystemVar(index, setValue));
				}
				break;
			
			case 6000: //  tenantIds
			{
				// Builds a fresh variable and writes each configured tenant id into it in turn,
				// leaving the cached slot untouched.
				result = jVarFactory.get();
				for (Object tenantId: TAFJSystem.getInstance().getTenantIds())
					
					result.set(-1, 0, Integer.MIN_VALUE, tenantId, null);
				
				break;
			}
			
			case 6001: // TenantContext
				
				// Wraps the id from TenantContext in a new variable.
				result = jVarFactory.get(TenantContext.getTenantId());
				break;
				
			default:
				// Any non-null setValue is ignored here; unlisted indexes are read only.
				result = session.getSystemVar(index);    
		}
		
		return result;
	}

}
