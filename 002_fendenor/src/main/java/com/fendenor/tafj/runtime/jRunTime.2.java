package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.IntAndKey;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.NeedRestartException;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.common.exception.SessionKilledException;
import com.fendenor.tafj.common.exception.SessionLogoffException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.jVarImpl;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.runtime.debugger.DebuggerBridge;
import com.fendenor.tafj.runtime.debugger.DebuggerInterface;
import com.fendenor.tafj.runtime.debugger.eclipse.DebuggerEventHandler;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.operators.jOperators;
import com.fendenor.tafj.uid.UniqueID;

public class jRunTime extends jBaseInternalFunctions implements Constants {

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	static final Logger logger_CALLSTACK = LoggerFactory.getLogger("CALLSTACK");

	private static boolean NOLINENO = false;

	private static boolean CHECKCACHE = false;

	private static boolean ENABLEDEBUG = false;

	static long callStackIndex =0L;

	public jFunctions functions = null;

	public jOperators operators = null;

	public jSession session = null;

	public jAtVariable atVar = null;

	int lastLineNumber = -1;

	private int _nCurrLine = 0;

	private String _sCurrFile = "";

	private CoverageData _coverageData = null;

	private boolean _needRestart = false;

	/*
	 * Propagates a stop state (-2 / -3) to the session.
	 */
	protected void check(int state) {
		if (state == -2) {
			session.setStateSubroutine(-2);
		}

		if (state == -3) {
			session.setStateSubroutine(-3);
		}
	}

	protected int _Sys_ReturnTo = -1;

	protected int postGOSUB() {
		// A subroutine state below -1 (the -2 and -3 stop states set through check()) overrides
		// any pending return target.
		if ((session.getStateSubroutine() < -1)) {
			return session.getStateSubroutine();
		}
		// _Sys_ReturnTo is used only once: it is cleared as it is read, so the next GOSUB returns
		// -1 unless the target is set again.
		if (_Sys_ReturnTo != -1) {
			int nRet = _Sys_ReturnTo;
			_Sys_ReturnTo = -1;
			return nRet;
		}
		return -1;
	}

	/**
	 * Logs the call and checks it against the session call stacker; "-gs:"
	 * is ignored.
	 * 
	 * @param call
	 * @throws Exception
	 */
	public final void checkCallStack(String call) throws Exception {
		if(logger_CALLSTACK.isDebugEnabled()) {
			// callStackIndex is a static counter shared by all instances and is incremented
			// without synchronization. It advances only while CALLSTACK debug logging is enabled.
			logger_CALLSTACK.debug(callStackIndex++ + " : " + call);
		}
		
		if (session.getCallStacker() != null) {
			// The "-gs:" marker only skips the call-stacker check; it is still logged and still
			// advances callStackIndex above.
			if ( call.equals("-gs:") )
				return ;
			try {
				session.getCallStacker().checkCallStack(call);
			} catch (Exception e) {
				// The message is stored on the session before the exception is rethrown, so it can
				// still be read after the stack unwinds.
				session.setCallStackException(e.getMessage());
				throw e;
			}
		}
	}

	// -------------------------------------------------------------------------
	// OPERATORS
	// -------------------------------------------------------------------------

	private final int toInt(Object o) {
		int n = 0;
		if (o == null) {
			// A null operand maps to Integer.MIN_VALUE, which keeps it apart from a real 0. A
			// String or CharArray that does not parse falls back to 0, and any other type also
			// gives 0.
			n = Integer.MIN_VALUE;
		} else if (o instanceof Integer) {
			n = ((Integer) o).intValue();
		} else if (o instanceof Long) {
			n = ((Long) o).intValue();
		} else if (o instanceof PreciseDecimal) {
			n = ((PreciseDecimal) o).intValue();
		} else if (o instanceof jVar) {
			// The long is cast to int, so values outside the int range wrap around instead of
			// being clamped.
			n = (int) ((jVar) o).toLong();
		} else if (o instanceof Double) {
			n = ((Double) o).intValue();
		}
		
		else if(o instanceof IntAndKey) {
			n = ((IntAndKey) o).intValue();
		}
		else {
			try {
				if (o instanceof String) {
					n = Integer.parseInt((String) o);
				} else if( o instanceof CharArray)
				{
					n = ((CharArray)o).toInt();
				}
			} catch (Exception ex) {
				// not a number: keep 0
			}
		}
		return n;
	}

	protected final jVar toPreciseVar(Object o) {
		if (o == null) {
			return jVarFactory.get((String) null);
		}
		jVar r = null;
		if (o instanceof jVar) {
			r = session.jvHelper
					.makePrecise((jVar) o, session.getPrecision());
		} else if (o instanceof String) {
			r = jVarFactory.get((String) o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else if (o instanceof char[])
		{
			r = jVarFactory.get((char[]) o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else if( o instanceof CharArray)
		{
			r = jVarFactory.get((CharArray)o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		}else if (o instanceof PreciseDecimal) {
			r = jVarFactory.get((PreciseDecimal) o).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else if (o instanceof Integer) {
			r = jVarFactory.get((Integer) o);
		} else if (o instanceof Double) {
			r = jVarFactory.get(((Double) o).doubleValue())
					.makePreciseInternal(session.getPrecision(),
							PreciseDecimal.roundingMode);
		} else if (o instanceof Long) {
			r = jVarFactory.get(((Long) o).longValue()).makePreciseInternal(
					session.getPrecision(), PreciseDecimal.roundingMode);
		} else {
			// Any other type is cast to jVar here, so a type that is not a jVar throws
			// ClassCastException.
			r = session.jvHelper.makePrecise((jVar) o, session.getPrecision());
		}
		return r;
	}

	protected final jVar toPreciseVar(Object o, int precise) {
		if (o == null) {
			return jVarFactory.get((String) null);
		}
		jVar r = null;
		if (o instanceof jVar) {
			r = session.jvHelper.makePrecise((jVar) o, precise);
		} else if (o instanceof String) {
			r = jVarFactory.get((String) o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else if (o instanceof char[])
		{
			r = jVarFactory.get((char[]) o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else if ( o instanceof CharArray)
		{
			r = jVarFactory.get((CharArray)o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		}else if (o instanceof PreciseDecimal) {
			r = jVarFactory.get((PreciseDecimal) o).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else if (o instanceof Integer) {
			r = jVarFactory.get(((Integer) o).intValue());
		} else if(o instanceof IntAndKey) {
			r = jVarFactory.get(((IntAndKey) o).intValue());
		} else if (o instanceof Double) {
			r = jVarFactory.get(((Double) o).doubleValue())
					.makePreciseInternal(precise,
							PreciseDecimal.roundingMode);
		} else if (o instanceof Long) {
			r = jVarFactory.get(((Long) o).longValue()).makePreciseInternal(
					precise, PreciseDecimal.roundingMode);
		} else {
			r = session.jvHelper.makePrecise((jVar) o, precise);
		}
		return r;
	}

	protected final jVar toVar(Object o) {
		jVar r = null;
		if (o == null) {
			// Values taken from VarCache are only valid until the next VarCache.reset(), which the
			// loop tests call on every iteration. CharArray and IntAndKey get a new variable from
			// jVarFactory instead.
			r = session.VarCache.get();
			r.set((String) null);
		} else if (o instanceof jVarImpl) {
			// An existing jVarImpl is returned as is, not copied, so the caller's variable is
			// changed by any later set() or dec().
			r = (jVar) o;
		} else if (o instanceof String) {
			r = session.VarCache.get();
			r.set((String) o);
		} else if (o instanceof Integer) {
			r = session.VarCache.get();
			r.set(((Integer) o).intValue());
		}else if (o instanceof Double)
		{
			r = session.VarCache.get();
			r.set(new PreciseDecimal(((Double)o).doubleValue()));
		}
		else if (o instanceof Long) {
			r = session.VarCache.get();
			r.set(((Long) o).longValue());
		} else if (o instanceof Character) {
			r = session.VarCache.get();
			r.set(((Character) o).charValue());
		} else if( o instanceof CharArray)
		{
			r = jVarFactory.get();
			r.set((CharArray) o);
		}
		else if(o instanceof IntAndKey) {
			r= jVarFactory.get(); 
			r.set(((IntAndKey)o).intValue());
		}
		else if (o instanceof PreciseDecimal) {
			r = session.VarCache.get();
			r.set((PreciseDecimal) o);
		} else {
			r = (jVar) o;
		}
		return r;
	}

	// -------------------------------------------------------------------------
	// STATEMENTS
	// -------------------------------------------------------------------------

	protected boolean _ForAccepted_(Object vLoopBegin, Object vLoopTo,
			Object vLoopStep) {

		jVar vB = toVar(vLoopBegin);
		jVar vT = toVar(vLoopTo);
		jVar vS = toVar(vLoopStep);

		/* check the limit here */
		if (vT.length() == 0) {
			return false;
		}

		return _TestForDDD_(vB.isInt() ? vB.toLong() : vB.doubleValue(), vT
				.isInt() ? vT.toLong() : vT.doubleValue(),
				vS.isInt() ? vS.toLong() : vS.doubleValue());
	}

	private static boolean DEC_FOR = true;

	protected final boolean _TestFor_(Object c, Object l, Object s) {
		// Each loop test starts by resetting the per-session VarCache, so the temporaries toVar()
		// takes from it are reused on every iteration instead of piling up.
		session.VarCache.reset();

		jVar vS = toVar(s);
		long lS = vS.toLong();
		PreciseDecimal bS = vS.toBigDecimal();

		jVar vC = toVar(c);
		jVar vL = toVar(l);

		if (vC.isInt() && vS.isInt()) {
			if (_TestForNNN_(vC.toLong(), vL.toLong(), lS)) {
				return true;
			}
			if (DEC_FOR) {
				vC.dec(lS);
			}
			return false;

		} else if (!vC.isInt() && (vS.isInt())) {
			if (_TestForPPN_(vC.toBigDecimal(), vL.toBigDecimal(), lS))
				return true;
			if (DEC_FOR) {
				vC.dec(vS.toBigDecimal());
			}
			return false;
		} else {
			if (_TestForDDD_(vC.doubleValue(), vL.doubleValue(), bS
					.doubleValue()))
				return true;
			if (DEC_FOR) {
				vC.dec(bS);
			}
			return false;
		}
	}

	protected final boolean _TestFor_(Object c, Object l, long s) {
		session.VarCache.reset();

		jVar vC = toVar(c);
		jVar vL = toVar(l);

		// An empty limit makes the test fail at once, with no decrement. The overloads with an
		// Object limit and an Object step do not make this check.
		if (vL.length() == 0) {
			return false;
		}

		if (vC.isInt()) {
			if (_TestForNNN_(vC.toLong(), vL.toLong(), s))
				return true;

			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;
		} else {
			if (_TestForPPN_(vC.toBigDecimal(), vL.toBigDecimal(), s))
				return true;
			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;
		}
	}

	protected final boolean _TestFor_(Object c, long l, Object s) {
		session.VarCache.reset();

		jVar vS = toVar(s);
		// A decimal step is reduced to its sign (-1, 0 or 1), because the loop test only needs the
		// step's direction. The decrement below still uses the full decimal step.
		long lS = (vS.isInt() ? vS.toLong() : vS.toBigDecimal().signum());
		jVar vC = toVar(c);
		if (vC.isInt()) {
			if (_TestForNNN_(vC.toLong(), l, lS)) {
				return true;
			}
			if (DEC_FOR) {
				vC.dec(vS.toBigDecimal());
			}
			return false;
		} else {
			if (_TestForPPN_(vC.toBigDecimal(), new PreciseDecimal(l), lS)) {
				return true;
			}
			if (DEC_FOR) {
				vC.dec(vS.toBigDecimal());
			}
			return false;
		}
	}

	protected final boolean _TestFor_(Object c, long l, long s) {
		session.VarCache.reset();

		jVar vC = toVar(c);
		if (vC.isInt()) {
			if (_TestForNNN_(vC.toLong(), l, s))
				return true;

			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;

		} else {
			if (_TestForPPN_(vC.toBigDecimal(), new PreciseDecimal(l), s))
				return true;
			if (DEC_FOR) {
				vC.dec(s);
			}
			return false;
		}
	}

	protected final boolean _TestFor_(long c, Object l, Object s) {
		session.VarCache.reset();

		jVar vS = toVar(s);
		if (vS.isInt()) {
			// No decrement on failure here: the counter is a primitive long passed by value, so
			// nothing would be written back.
			if (_TestForNNN_(c, toVar(l).toLong(), vS.toLong()))
				return true;
		} else if (_TestForPPN_(new PreciseDecimal(c), toVar(l)
				.toBigDecimal(), vS.toBigDecimal().signum()))
			return true;

		return false;
	}

	protected final boolean _TestFor_(long c, Object l, long s) {
		session.VarCache.reset();

		if (_TestForNNN_(c, toVar(l).toLong(), s))
			return true;

		return false;
	}

	protected final boolean _TestFor_(long c, long l, Object s) {
		session.VarCache.reset();

		jVar vS = toVar(s);
		if (_TestForNNN_(c, l, vS.isInt() ? vS.toLong() : vS.toBigDecimal()
				.signum()))
			return true;

		return false;
	}

	protected final boolean _TestFor_(long c, long l, long s) {
		session.VarCache.reset();

		if (_TestForNNN_(c, l, s))
			return true;

		return false;
	}

	/**
	 * INC
	 */
	@Deprecated
	protected final jVar _inc(Object c, PreciseDecimal incBy) {
		return (jVar) toVar(((toVar(c)).toBigDecimal()).add((toVar(incBy))
				.toBigDecimal()));
	}

	@Deprecated
	protected final long _inc(long c, long incBy) {
		return c + incBy;
	}

	@Deprecated
	protected final long _inc(Object c, long incBy) {
		return toVar(c).toLong() + incBy;
	}

	/**
	 * INC - must be replaced by _inc2 (common methods)
	 */
	@Deprecated
	protected final jVar _inc(Object c, Object incBy) {
		jVar iBy = toVar(incBy);
		jVar _incBy = toVar(null);
		long lv = 0;
		if (iBy.isInt()) {
			_incBy.set(_inc(c, iBy.toLong()));
			return _incBy;
		}
		return (jVar) _inc(c, iBy.toBigDecimal());
	}

	protected final jVar _inc2(Object c, PreciseDecimal incBy) {
		return (jVar) toVar(((toVar(c)).toBigDecimal()).add((toVar(incBy))
				.toBigDecimal()));
	}

	// jVar wrapper
	protected final long _inc2(long c, long incBy) {
		return c + incBy;
	}

	// jVar wrapper
	protected final jVar _inc2(Object c, long incBy) {
		if (!toVar(c).isInt()) {
			return _inc2(c, new PreciseDecimal(incBy));
		}
		// An integer counter stays on the long path. A non-integer counter goes to the decimal add
		// so that its fraction is kept.
		return toVar(toVar(c).toLong() + incBy);
	}

	// jVar wrapper
	protected final jVar _inc2(Object c, Object incBy) {
		jVar iBy = toVar(incBy);
		jVar _incBy = toVar(null);
		long lv = 0;
		if (iBy.isInt()) {
			_incBy.set(_inc2(c, iBy.toLong()));
			return _incBy;
		}
		return (jVar) _inc2(c, iBy.toBigDecimal());
	}

	// separate usage of PreciseDecimal and long

	protected final boolean _TestForPPN_(PreciseDecimal c, PreciseDecimal l,
			long s) {
		// A zero step fails the test immediately, so the body does not run. _TestForNNN_ gives the
		// same result because neither branch fires, but _TestForDDD_ treats a zero step as
		// ascending.
		if (s == 0)
			return false;
		else if (s < 0)
			return (c.compareTo(l) >= 0);
		else
			return (c.compareTo(l) <= 0);
	}

	protected final boolean _TestForNNN_(long c, long l, long s) {
		boolean bRC = false;
		if (s > 0) {
			if (c <= l)
				bRC = true;
		} else if (s < 0) {
			if (c >= l)
				bRC = true;
		}
		return bRC;
	}

	protected final boolean _TestForDDD_(double c, double l, double s) {
		boolean bRC = false;
		// Unlike the long and decimal tests, a zero step counts as ascending here, so a zero-step
		// loop keeps running while c <= l.
		if (s >= 0) {
			if (c <= l)
				bRC = true;
		} else if (s < 0) {
			if (c >= l)
				bRC = true;
		}
		return bRC;
	}

	// -------------------------------------------------------------------------
	// DEBUGGER
	// -------------------------------------------------------------------------

	/**
	 * Line hook with the default line type.
	 * 
	 * @param l
	 */
	public final void _l(int l) {
		_l(l, false, 34);
	}

	public final void _l(int l, int op) {
		_l(l, false, op);
	}

	public final void _l(int l, boolean bReset) {
		_l(l, bReset, 34);
	}

	/**
	 * Line hook with a file name and the default line type.
	 * 
	 * @param l
	 */
	public final void _l(int l, String file, boolean bReset) {
		_l(l, file, bReset, 34);
	}

	public void setNeedRestart(boolean restart) {
		_needRestart = restart;
		
		if(session.getDebugger() != null) {
			DebuggerInterface debugger = session.getDebugger().getDebugger();
			if(debugger != null) {
				if(debugger instanceof DebuggerEventHandler) {
					((DebuggerEventHandler)debugger).resume(6, session.getSessionID());
				}
			}
		}
	}
	
	protected boolean raiseEvent(RuntimeEventListener.EVENT_TYPE event_type, RuntimeEvent event) {
		if(session!=null) 
			return session.raiseEvent(event_type, event);
		return false;
	}
	
	public void keepMoving() {
	}
	
	public void stopMoving() {
	}

	public boolean needRestart() {
		return _needRestart;
	}
	/**
	 * Line hook called from compiled code: checks the session state, records
	 * coverage and notifies the debugger.
	 * 
	 * @param l_
	 * @param bReset
	 * @param lineType
	 */
	public final void _l(int l_, boolean bReset, int lineType) {
		if (NOLINENO)
			return;

		if(needRestart()) {
			// Checked before the session-expiry and logoff tests, so a pending restart wins over
			// both; setNeedRestart(true) makes the next executed line throw.
			throw new NeedRestartException();
		}
		
		if (getSession().isExpired() && !getSession().isShutdownInProgress()) {
			logger.error("SessionExpirationException !");
			throw new SessionExpirationException(
					BasicErrors.SESSIONEXPIRATION, new Object[] { "" });
		}

		if (getSession().isLogoff() && !getSession().isShutdownInProgress()) {
			logger.warn("LogoffExpirationException !");
			throw new SessionLogoffException(BasicErrors.LOGOFFEXPIRATION,
					new Object[] { "" });
		}

		if (CodeCoverage.INSTANCE.isCoverageAvailable() || session.isCoverageActivated()) {
			// Programs whose BASIC name starts with "testcase" are left out of coverage. The
			// coverage data is fetched lazily on the first line that is covered and then cached
			// per instance.
			if (!getBASICName().startsWith("testcase")) {
				if (_coverageData==null) {
					_coverageData = CodeCoverage.INSTANCE.getCoverageData(this);		
				}
				_coverageData.touch(l_);
			}
		}

		lastLineNumber = l_;
		session.incPathLength();

		// The kill check and the debugger line update below run only when ENABLEDEBUG is set, so
		// with it off a killed session is not stopped here.
		if (!ENABLEDEBUG)
			return;

		if (CHECKCACHE)
			if (session.VarCache.size() > 0) {
				logger.warn("Break : Cache Index = {}",session.VarCache.size());
				session.setNeedToBreak(true);
			}

		if (session.isKilled()) {
			throw new SessionKilledException(BasicErrors.SESSIONKILLED);
		}

		_nCurrLine = l_;
		_sCurrFile = "";
		if (session.getDebugger() != null)
			if (session.getDebugger() != null)
				session.getDebugger().setLineno(l_, bReset, this, lineType);
	}

	/**
	 * Line hook with a file name; releases the port number when the session
	 * expires or logs off.
	 **/
	public final void _l(int l, String file, boolean bReset, int lineType) {

		// Unlike the three-argument hook, this variant never checks needRestart() and records no
		// coverage; it only tests expiry, logoff and the debugger.
		if (NOLINENO)
			return;

		if (getSession().isExpired() && !getSession().isShutdownInProgress()) {
			logger.error("SessionExpirationException !");
			// The user's port number is released before the exception is thrown, because the throw
			// unwinds past any later cleanup in this method; the three-argument hook does not
			// release it.
			UniqueID.releasePortNum(session.atVar.nUserNo);
			throw new SessionExpirationException(
					BasicErrors.SESSIONEXPIRATION, new Object[] { "" });
		}

		if (getSession().isLogoff() && !getSession().isShutdownInProgress()) {
			logger.warn("LogoffExpirationException !");
			UniqueID.releasePortNum(session.atVar.nUserNo);
			throw new SessionLogoffException(BasicErrors.LOGOFFEXPIRATION,
					new Object[] { "" });
		}

		lastLineNumber = l;

		session.incPathLength();

		if (!ENABLEDEBUG)
			return;

		if (CHECKCACHE)
			if (session.VarCache.size() > 0) {
				System.out.println("Break : Cache Index = "
						+ session.VarCache.size());
				session.setNeedToBreak(true);
			}

		if (session.isKilled()) {
			throw new SessionKilledException(BasicErrors.SESSIONKILLED);
		}

		_nCurrLine = l;
		_sCurrFile = file;

		if (session.getDebugger() != null)
			session.getDebugger().setLineno(l, file, bReset, this, lineType);
	}

	public final int getCurrentLine() {
		return _nCurrLine;
	}

	public final String getCurrentFile() {
		return _sCurrFile;
	}

	public final static synchronized String convertName(String sIn) {

		// The tokens are replaced in order, with "_" first, so the underscores that later
		// replacements add are not doubled. Example: "A.B_C" becomes "A_B__C".
		final String[] sTokens = { "_", ".", "%", "$", " ", "(", ")" };
		final String[] sReplace = { "__", "_", "o", "s", "_s_", "_l_", "_r_" };

		return Util.replaceAll(sIn, sTokens, sReplace);
	}

	public final jSession getSession() {
		return session;
	}

	public final void createSession(DebuggerBridge host, String sessionID) {
		session = new jSession(host, sessionID);
	}

	// ---------------------------------------------------------------------
	// ATVAR
	// ---------------------------------------------------------------------
	public final jVar ATVAR(String varName) {
		return atVar.getValue(varName);
	}

	public final jVar MAT(jVar anyVar) {
		anyVar.mat();
		return anyVar;
	}

	public final void UNMAT(jVar anyVar) {
		anyVar.unmat();
	}

	public final jVar op_add(Object obj1, Object obj2) {
		return op_add(obj1, obj2, session.getPrecision(), false);
	}

	public final jVar op_add(Object obj1, Object obj2, int precision,
			boolean basicDefault) {
		jVar v1 = null;
		jVar v2 = null;
		jVar result;
		// By default both operands are made precise to the session precision. With basicDefault,
		// the raw values are passed on together with the explicit precision argument instead.
		if (!basicDefault) {
			v1 = toPreciseVar(obj1);
			v2 = toPreciseVar(obj2);
		} else {
			v1 = toVar(obj1);
			v2 = toVar(obj2);
		}
		// Empty strings count as numeric for addition. If either operand is non-numeric, the
		// operation becomes ADDS and the call is recorded in the runtime stats.
		if ((v1.IsNumeric() || (v1.length() == 0)) && (v2.IsNumeric()
				|| (v2.length() == 0))) {
			if (!basicDefault) {
				result = session.jvHelper.add(v1, v2);
			} else {
				result = operators.op_add(v1.toBigDecimal(), v2
						.toBigDecimal(), precision, basicDefault);
			}
		} else {
			result = functions.ADDS(v1, v2);
			session.get_runtimeStats().addMethodCall("ADDS");
		}
		return result;
	}

	public final jVar op_add(Object obj1, long obj2) {
		jVar lv = null;
		lv = toPreciseVar(obj1);
		if (lv.IsNumeric() || (lv.length() == 0)) {
			return session.jvHelper.add(lv, obj2);
		} else {
			jVar r = functions.ADDS(lv, jVarFactory.get(obj2));
			session.get_runtimeStats().addMethodCall("ADDS");
			return r;
		}
	}

}
