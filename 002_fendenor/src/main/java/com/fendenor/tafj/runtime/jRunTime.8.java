package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.security.T24RequestUtil;
import com.fendenor.tafj.common.statistics.UnitOfWorkKPI;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.operators.jOperators;
import java.util.HashMap;

/**
 * Runtime entry points that generated BASIC code calls. Most methods convert their arguments with
 * toVar or toPreciseVar, delegate to functions, and then record the call name in the session's
 * runtime statistics.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants
{
	static final Logger logger_BASIC = LoggerFactory.getLogger("BASIC");
	static final Logger logger_T24 = LoggerFactory.getLogger("T24");

	/**
	 * When true, Logger publishes to the technical topic instead of writing to logger_T24. That
	 * call then returns 1 or 0 depending on whether publishing succeeded.
	 */
	private static boolean LOGGERTOPICAPI = false;
	/**
	 * When false, Logger returns 1 at once and the MON unit-of-work methods return null without
	 * touching the statistics.
	 */
	private static boolean LOGGERENABLEAPI = true;

	public jFunctions functions = null;
	public jOperators operators = null;
	public jSession session = null;

	public final jVar QueueSetStatusManager(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.QueueSetStatusManager(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("QueueSetStatusManager");
		return ret;
	}


	public final jVar QueueSetStatusRecord(Object p0, Object p1, Object p2)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);
		jVar tmp2 = toVar(p2);

		jVar ret = functions.QueueSetStatusRecord(tmp0, tmp1, tmp2);
		session.get_runtimeStats().addMethodCall("QueueSetStatusRecord");
		return ret;
	}


	public final jVar QueueClose(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.QueueClose(tmp0);
		session.get_runtimeStats().addMethodCall("QueueClose");
		return ret;
	}


	public final jVar FORMATTERCREATE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.FORMATTERCREATE(tmp0);
		session.get_runtimeStats().addMethodCall("FORMATTERCREATE");
		return ret;
	}


	public final jVar FORMATTERSET(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.FORMATTERSET(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("FORMATTERSET");
		return ret;
	}


	public final jVar FORMATTERPROCESS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.FORMATTERPROCESS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("FORMATTERPROCESS");
		return ret;
	}


	/** 
	 Not supported; always returns null.  
	 */ 
	public final jVar KEYIN()
	{
		// Callers must handle a null result.
		return null;
	}


	public final jVar LATIN1(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LATIN1(tmp0);
		session.get_runtimeStats().addMethodCall("LATIN1");
		return ret;
	}


	public final jVar LEFT(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LEFT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LEFT");
		return ret;
	}


	public final jVar LEFT(Object p0, int p1)
	{
		jVar tmp0 = toVar(p0);
		// The int overload wraps the length in a jVar, so it behaves the same as LEFT(Object,
		// Object).
		jVar tmp1 = jVarFactory.get(p1);

		jVar ret = functions.LEFT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LEFT");
		return ret;
	}


	public final long LEN(Object p0)
	{
		jVar tmp0 = toVar(p0);

		long ret = functions.LEN(tmp0);
		session.get_runtimeStats().addMethodCall("LEN");
		return ret;
	}


	public final long LENDP(Object p0)
	{
		// Behaves like LEN
		jVar tmp0 = toVar(p0);
		// This is counted in the statistics under "LEN", not "LENDP".
		long ret = functions.LEN(tmp0);
		session.get_runtimeStats().addMethodCall("LEN");
		return ret;
	}


	public final long LENDP(Object p0, Object p1)
	{
		// Behaves like LEN; the second argument is ignored
		jVar tmp0 = toVar(p0);
		long ret = functions.LEN(tmp0);
		session.get_runtimeStats().addMethodCall("LEN");
		return ret;
	}


	public final jVar LENS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LENS(tmp0);
		session.get_runtimeStats().addMethodCall("LENS");
		return ret;
	}


	public final jVar LENS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LENS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LENS");
		return ret;
	}


	public final jVar LN(Object p0)
	{
		jVar tmp0 = toPreciseVar(p0);

		// The result is rounded to the session precision using roundingModeResult. PWR uses
		// roundingMode instead.
		jVar ret = functions.LN(tmp0).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
		session.get_runtimeStats().addMethodCall("LN");
		return ret;
	}


	/** 
	 Logs the message to the BASIC logger at the given level, with field, value and sub-value marks replaced by '#'. 
	 */ 
	public final jVar LoggerPrint(Object keyIn, Object levelIn, Object messageIn)
	{
		// Unlike Logger, this method has no enable switch and no level check. It always logs and
		// always returns 1.
		jVar message = CHANGE(CHANGE(CHANGE(toVar(messageIn), session.VarCache.get(FM), session.VarCache.get("#")), session.VarCache.get(VM), session.VarCache.get("#")), session.VarCache.get(SM), session.VarCache.get("#"));
		jVar level = toVar(levelIn);

		String messageStr = message.toString();


		// A null level falls through to the default case and is logged as error.
		int rtnLevel = 2;

		if (!level.isNull())
		{
			rtnLevel = (int)level.toInt();
		}

		switch (rtnLevel)
		{
		case -1 :
			logger_BASIC.debug(messageStr);
			break;
		case 0 :
			logger_BASIC.info(messageStr);
			break;
		case 1 :
			logger_BASIC.warn(messageStr);
			break;
		case 3 :
			logger_BASIC.error(messageStr);
			break;
		default :
			logger_BASIC.error(messageStr);
			break;
		}

		return jVarFactory.get(1);
	}


	/**
	 * Method to check if a particular logger is enabled
	 * @param pLevel The logger level
	 * @return Whether the logger is enabled
	 */
	public boolean IsT24LoggerEnabled(int pLevel)
	{
		// Check if the specified logger(T24) is enabled
		boolean isEnabled = false;
		// This must agree with the level mapping in Logger. Levels 2, 3 and any unknown value all
		// depend on isErrorEnabled.
		switch (pLevel)
		{
		case -1 :
			if (logger_T24.isDebugEnabled())
			{
				isEnabled = true;
			}
			break;
		case 0 :
			if (logger_T24.isInfoEnabled())
			{
				isEnabled = true;
			}
			break;
		case 1 :
			if (logger_T24.isWarnEnabled())
			{
				isEnabled = true;
			}
			break;
		case 2 :
			if (logger_T24.isErrorEnabled())
			{
				isEnabled = true;
			}
			break;
		case 3 :
			if (logger_T24.isErrorEnabled())
			{
				isEnabled = true;
			}
			break;
		default :
			if (logger_T24.isErrorEnabled())
			{
				isEnabled = true;
			}
			break;
		}

		return isEnabled;
	}

	/**
	 * Static, so it is shared by every instance and session. It is read from the "user.name"
	 * property on the first Logger call and reused after that.
	 */
	static String sUsername = null;

	/** 
	 Logs the message to the T24 logger, or publishes it to the technical topic when topic logging is enabled. 
	 */ 
	public jVar Logger(Object keyIn, Object levelIn, Object messageIn)
	{
		// When logging is disabled, the call still reports success (1) so callers do not treat it
		// as a failure.
		if (!LOGGERENABLEAPI)

		{
			return jVarFactory.get(1);
		}

		if (null == sUsername)
		{
			sUsername = TAFJSystem.getInstance().getProperty("user.name");
		}

		jVar level = toVar(levelIn);

		int rtnLevel = 2;

		// A null level keeps the default of 2. Level 2 has no case of its own in the switch below,
		// so it is logged as error.
		if (!level.isNull())
		{
			rtnLevel = (int)level.toInt();
		}

		// The enabled check runs before the key is converted and the marks are replaced. A call at
		// a disabled level therefore costs almost nothing and still returns 1.
		if (!IsT24LoggerEnabled(rtnLevel))
		{
			return jVarFactory.get(1);
		}

		jVar key = toPreciseVar(keyIn);
		// Field, value and sub-value marks are each replaced by '#', so a multi-valued message
		// stays on one log line.
		jVar message = CHANGE(CHANGE(CHANGE(toVar(messageIn), session.VarCache.get(FM), session.VarCache.get("#")), session.VarCache.get(VM), session.VarCache.get("#")), session.VarCache.get(SM), session.VarCache.get("#"));

		String strLog = null;
		// Attribute 2 of the key names the user. If it is empty, USER_ROOT is used, and "?" if
		// that is empty too, so the user bracket is never blank.
		String usr = session.jvHelper.EXTRACT(key, Integer.valueOf(2)).toString();

		if (usr.length() == 0)
		{
			usr = session.atVar.USER_ROOT.toString();
			if (usr.length() == 0)
			{
				usr = "?";
			}
		}

		String strMsg = message.toString();

		// Messages containing "Outgoing.Message" are logged as they are. All others go through
		// maskPassword first.
		if (!strMsg.contains("Outgoing.Message"))
		{
			strMsg = T24RequestUtil.getInstance().maskPassword(strMsg);
		}
		// Worked example: with key "APP" FM "JOHN" the line reads "<sessionID> jRunTime:8016]
		// [<user.name>] [JOHN] [APP]  <message>".
		strLog =
				session.getSessionID() + " jRunTime" + ":" + "8016" + "] [" + sUsername + "] [" + usr + "] [" +
						session.jvHelper.EXTRACT(key, Integer.valueOf(1)).toString() + "]  "
						+ strMsg;

		// On the topic path the level switch below is skipped, so nothing is written to
		// logger_T24.
		if (jRunTime.LOGGERTOPICAPI)
		{
			// get the topic queue from properties
			String strTopic = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getKey(),TAFJPropertyDefinition.APPSERVER_TOPIC_TEC.getDefaultValue());
			// publish the log messages to the topic
			boolean okResult = JMSUtilities.INSTANCE.publishMessages(strTopic, strLog, JMSUtilities.MessageType.TypeLogger.toString());
			if (okResult)
			{
				return jVarFactory.get(1);
			}
			else
			{
				return jVarFactory.get(0);
			}
		}

		// Level -1 maps to debug, 0 to info and 1 to warn. Level 3 and every other value,
		// including the default 2, map to error.
		switch (rtnLevel)
		{
		case -1 :
			logger_T24.debug(strLog);
			break;
		case 0 :
			logger_T24.info(strLog);
			break;
		case 1 :
			logger_T24.warn(strLog);
			break;
		case 3 :
			logger_T24.error(strLog);
			break;
		default :
			logger_T24.error(strLog);
			break;
		}

		return jVarFactory.get(1);
	}


	public final jVar LOWER(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LOWER(tmp0);
		session.get_runtimeStats().addMethodCall("LOWER");
		return ret;
	}


	public final jVar LOWCASE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.LOWCASE(tmp0);
		session.get_runtimeStats().addMethodCall("LOWCASE");
		return ret;
	}


	public final jVar LTS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LTS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LTS");
		return ret;
	}


	public final jVar LES(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.LES(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("LES");
		return ret;
	}


	public final jVar MATCHES(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.MATCHES(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MATCHES");
		return ret;
	}


	public final jVar MATCHFIELD(Object p0, Object p1, int p2)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);
		jVar tmp2 = jVarFactory.get(p2);

		jVar ret = functions.MATCHFIELD(tmp0, tmp1, tmp2);
		session.get_runtimeStats().addMethodCall("MATCHFIELD");
		return ret;
	}


	public final jVar MATCHFIELD(Object p0, Object p1, Object p2)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);
		jVar tmp2 = toVar(p2);

		jVar ret = functions.MATCHFIELD(tmp0, tmp1, tmp2);
		session.get_runtimeStats().addMethodCall("MATCHFIELD");
		return ret;
	}


	public final jVar MAXIMUM(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.MAXIMUM(tmp0);
		session.get_runtimeStats().addMethodCall("MAXIMUM");
		return ret;
	}


	public final jVar MINIMUM(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.MINIMUM(tmp0);
		session.get_runtimeStats().addMethodCall("MINIMUM");
		return ret;
	}


	public final jVar MOD(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.MOD(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MOD");
		return ret;
	}


	public final jVar MODS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.MODS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MODS");
		return ret;
	}


	public jVar MONStartUnitOfWork(Object pUOWName)
	{
		if (!LOGGERENABLEAPI)
		{
			return null;
		}

		if (pUOWName != null)
		{
			String uowName = pUOWName.toString();

			// A null map means no unit of work was started, and nothing is logged. Either way the
			// method returns null.
			HashMap kpiMap = session.getStatisticsJIMI().startUnitOfWork(uowName);

			if (null != kpiMap)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("MONStartUnitOfWork UOW=");
				sb.append(session.getStatisticsJIMI().getCurrentUnitOfWork());
				for (UnitOfWorkKPI kpi : UnitOfWorkKPI.values())
				{
					sb.append(" ");
					sb.append(kpi.name());
					sb.append("=");
					sb.append(kpiMap.get(kpi));
				}
				// This goes through Logger at level "0", so the KPI line appears only when info is
				// enabled for the T24 logger or when topic logging is on.
				Logger("unit_of_work_functions", "0", sb.toString());
			}
		}
		return null;
	}


	public jVar MONEndUnitOfWork()
	{
		if (!LOGGERENABLEAPI)
		{
			return null;
		}

		// A null map means there was no open unit of work. In that case nothing is logged and
		// nothing is reset.
		HashMap kpiMap = session.getStatisticsJIMI().endUnitOfWork();

		if (null != kpiMap)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("MONSEndUnitOfWork UOW=");
			sb.append(session.getStatisticsJIMI().getCurrentUnitOfWork());
			for (UnitOfWorkKPI kpi : UnitOfWorkKPI.values())
			{
				sb.append(" ");
				sb.append(kpi.name());
				sb.append("=");
				sb.append(kpiMap.get(kpi));
			}
			Logger("unit_of_work_functions", "0", sb.toString());

			// The reset comes after logging, because the log line reads the current unit-of-work
			// name and its KPIs first.
			session.getStatisticsJIMI().resetUnitOfWork();
		}

		return null;
	}


	public final jVar MULS(Object p0, Object p1)
	{
		jVar tmp0 = toPreciseVar(p0);
		jVar tmp1 = toPreciseVar(p1);

		jVar ret = functions.MULS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("MULS");
		return ret;
	}


	public final jVar NEG(Object p0)
	{
		jVar tmp0 = toPreciseVar(p0);

		// This goes straight to the negation operator, and no method call is recorded in the
		// statistics.
		return (operators.op_neg(tmp0));
	}


	public final jVar NEGS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.NEGS(tmp0);
		session.get_runtimeStats().addMethodCall("NEGS");
		return ret;
	}


	public final jVar NES(Object p0, Object p1)
	{
		jVar tmp0 = toPreciseVar(p0);
		jVar tmp1 = toPreciseVar(p1);

		jVar ret = functions.NES(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("NES");
		return ret;
	}


	public final long NOT(Object p0)
	{
		// This uses the BASIC truth value: anything false yields 1, and anything true yields 0.
		if (toBoolean(p0))
		{
			return (0);
		}
		else
		{
			return (1);
		}
	}


	public final long NOT(PreciseDecimal p0)
	{
		// Only an exact numeric zero gives 1. Any other value, negative or a fraction, gives 0.
		if (p0.compareTo(PreciseDecimal.ZERO) == 0)
		{
			return (1);
		}
		else
		{
			return (0);
		}
	}


	public final long NOT(int p0)
	{
		if (p0 == 0)
		{
			return (1);
		}
		else
		{
			return (0);
		}
	}


	public final jVar NOTS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		session.get_runtimeStats().addMethodCall("NOTS");
		return functions.NOTS(tmp0);
	}


	public final long NUM(Object p0)
	{
		jVar tmp0 = toVar(p0);

		long ret = functions.NUM(tmp0);
		session.get_runtimeStats().addMethodCall("NUM");
		return ret;
	}


	public final jVar NUMS(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.NUMS(tmp0);
		session.get_runtimeStats().addMethodCall("NUMS");
		return ret;
	}


	public final jVar OCONV(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		// The cached var is filled only for the "U0016" code. For every other code it is replaced
		// by the result from functions.OCONV.
		jVar ret = session.VarCache.get();
		// The conversion code "U0016" returns the BASIC name of the current program.
		if (tmp1.toString().equals("U0016"))
		{
			ret.set(getBASICName());
		}
		else
		{

			ret = functions.OCONV(tmp0, tmp1);

		}
		session.get_runtimeStats().addMethodCall("OCONV");
		return ret;
	}


	public final jVar OCONVS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.OCONVS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("OCONVS");
		return ret;
	}


	public final jVar ORS(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.ORS(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("ORS");
		return ret;
	}


	public final jVar PWR(Object p0, Object p1)
	{
		jVar tmp0 = toPreciseVar(p0);
		jVar tmp1 = toPreciseVar(p1);


		// The result is rounded to the session precision using PreciseDecimal.roundingMode.
		jVar lv = functions.PWR(tmp0, tmp1).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
		session.get_runtimeStats().addMethodCall("PWR");
		return lv;
	}


	public final jVar QUOTE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.QUOTE(tmp0);
		session.get_runtimeStats().addMethodCall("QUOTE");
		return ret;
	}


	public final jVar RAISE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.RAISE(tmp0);
		session.get_runtimeStats().addMethodCall("RAISE");
		return ret;
	}


	public final long RECORDLOCKED(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		long ret = functions.RECORDLOCKED(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("RECORDLOCKED");
		return ret;
	}


	public final jVar REM(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.REM(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("REM");
		return ret;
	}


	public final jVar REMOVE(Object d1, Object d2)
	{
		jVar tmp0 = toVar(d1);
		jVar tmp1 = toVar(d2);
		// The second argument is cleared before the call, so REMOVE starts with an empty delimiter
		// variable.
		tmp1.CLEAR();

		return session.jvHelper.REMOVE(tmp0, tmp1);
	}


	public final jVar REPLACE(Object d1, Object d2, Object d3, Object d4, Object d5)
	{
		jVar tmp0 = toVar(d1);
		jVar tmp1 = toVar(d2);
		jVar tmp2 = toVar(d3);
		jVar tmp3 = toVar(d4);
		jVar tmp4 = toVar(d5);

		return session.jvHelper.REPLACE(tmp0, tmp1, tmp2, tmp3, tmp4);
	}


	public final jVar REUSE(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.REUSE(tmp0);
		session.get_runtimeStats().addMethodCall("REUSE");
		return ret;
	}


	public final jVar REUSE(int p0)
	{
		jVar tmp0 = jVarFactory.get(p0);

		jVar ret = functions.REUSE(tmp0);
		session.get_runtimeStats().addMethodCall("REUSE");
		return ret;
	}


	public final jVar RIGHT(Object p0, Object p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = toVar(p1);

		jVar ret = functions.RIGHT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("RIGHT");
		return ret;
	}


	public final jVar RIGHT(Object p0, int p1)
	{
		jVar tmp0 = toVar(p0);
		jVar tmp1 = jVarFactory.get(p1);

		jVar ret = functions.RIGHT(tmp0, tmp1);
		session.get_runtimeStats().addMethodCall("RIGHT");
		return ret;
	}


	public final void RTNDATA(Object p0)
	{
		jVar tmp0 = toVar(p0);

		// The converted value is stored on the session as its return data. No method call is
		// recorded.
		session.setReturnData(tmp0);
	}


	public final PreciseDecimal RND(Object p0)
	{
		jVar tmp0 = toVar(p0);

		PreciseDecimal ret = functions.RND(tmp0);
		session.get_runtimeStats().addMethodCall("RND");
		return ret;
	}


	public final PreciseDecimal RND(int p0)
	{
		jVar tmp0 = jVarFactory.get(p0);

		PreciseDecimal ret = functions.RND(tmp0);
		session.get_runtimeStats().addMethodCall("RND");
		return ret;
	}


	// Divides with a default precision of 14
	public final jVar SDIV(Object p0, Object p1)
	{
		// The default precision is 14 digits, so SDIV(a, b) behaves exactly like SDIV(a, b, 14).
		return SDIV(p0, p1, Integer.valueOf(14));
	}


	public final jVar SDIV(Object p0, Object p1, Object p2)
	{
		// Divides num1 by num2 with the precision given in p2
		jVar num1 = toVar(p0);
		jVar num2 = toVar(p1);
		// The precision is read as a long and narrowed to int.
		int prec = (int)toVar(p2).toLong();

		jVar ret = session.VarCache.get();
		ret.set(num1.toBigDecimal().divide(prec, num2.toBigDecimal()));
		return ret;
	}


	public final jVar SEQ(Object p0)
	{
		jVar tmp0 = toVar(p0);

		jVar ret = functions.SEQ(tmp0);
		session.get_runtimeStats().addMethodCall("SEQ");
		return ret;
	}


	public final jVar SEQ(int p0)
	{
		// The int is taken as a character code and turned into a one-character string first. For
		// example, SEQ(65) converts 65 to a character and returns its sequence number, 65.
		jVar tmp0 = jVarFactory.get(CHAR(p0));

		jVar ret = functions.SEQ(tmp0);
		session.get_runtimeStats().addMethodCall("SEQ");
		return ret;
	}


	public final PreciseDecimal SIN(Object p0)
	{
		jVar tmp0 = toPreciseVar(p0);


		// The result is rounded to the session precision.
		PreciseDecimal ret = functions.SIN(tmp0).makePrecise(session.getPrecision());
		session.get_runtimeStats().addMethodCall("SIN");
		return ret;
	}


	public final void SLEEP(Object p0)
	{
		jVar tmp0 = toVar(p0);

		functions.SLEEP(tmp0);
		session.get_runtimeStats().addMethodCall("SLEEP");
	}


	public final void SLEEP(int p0)
	{
		jVar tmp0 = jVarFactory.get(p0);

		functions.SLEEP(tmp0);
		session.get_runtimeStats().addMethodCall("SLEEP");
	}

}
