/*
 * Runs unit tests of compiled BASIC routines. A test script configures a target routine, its
 * parameters, fake records and stubs, and then runTest calls the target while this runner is
 * registered on the session. Every outgoing call of the target then lands in invoke, which sends
 * it back to the target, to fake I/O over the in-memory record list, to a stub chosen by findStub,
 * or (in EasyQA mode) to a direct call that may be recorded as a dynamic stub. Assertions build
 * TestCase entries and raise assertion events; an error event sets testError, which hides later
 * assertions and makes further calls return null. On session completion the collected TestCases
 * are written as a JUnit-style XML report when a property enables it.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.precompile.ComponentIntrospector;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IComponentIntrospector;
import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.component.FileAndString;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.MissingSubroutineRuntimeException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.jVarImpl;
import com.fendenor.tafj.common.util.StampedData;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.AssertionEvent;
import com.fendenor.tafj.runtime.CodeCoverage;
import com.fendenor.tafj.runtime.ContextDumper;
import com.fendenor.tafj.runtime.CoverageEvent;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;
import com.fendenor.tafj.runtime.UnitTestEvent;
import com.fendenor.tafj.runtime.UnitTestRecordedEvent;
import com.fendenor.tafj.runtime.jAtVariable;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Extends jRunTime so that helpers such as callIt, OPEN, MATPARSE and MATBUILD run against this
 * runner's own session, and listens for runtime events so it can write the report on COMPLETION.
 */
public class tUnitTestFramework extends jRunTime implements RuntimeEventListener
{
	/**
	 * Name compared against call names in isTarget and invoke. setTarget refuses to change it once
	 * set; runTest nulls it while the target runs, so no call name equals it during the test, and
	 * restores it from targetCopy afterwards.
	 */
	private String target = null; //name of the target
	/**
	 * Fixed name that runTest actually calls and puts on every start, end and assertion event.
	 */
	private String targetCopy = null; // set by runtest to avoid override by target fields
	private String description;
	/**
	 * Used by the no-argument runTest; setDescription replaces it.
	 */
	private String globalDescription = "N/A";
	
	/**
	 * Positional arguments passed to the target in order; setParam pads the list with empty
	 * variables when a position beyond its end is set.
	 */
	final private List<jVar> params = new ArrayList<jVar>();
	/**
	 * In-memory record store for fake I/O. setRecord and fakeWrite keep one entry per equal
	 * tUnitTestRecord, and fakeRead searches it.
	 */
	final private List<tUnitTestRecord> reads = new ArrayList<>();

	/**
	 * Stubs of the current script. findStub filters them by name, used state and test number
	 * before argument matching.
	 */
	final private List<tUnitTestStub> stubs = new ArrayList<>();
	private final jRunTime runtime;	
	/**
	 * Candidate names for the pending call, set by isTarget, setNextCall or doCallAt and read by
	 * invoke; several names are alternate names for one call and are tried together.
	 */
	private String[] nextCalls = null;
	/**
	 * Assertions made in the current test; a zero count at the next runTest gives a warning, and
	 * at completion a failure.
	 */
	private int assertCounter = 0;
	private int previousAssertCounter = 0;
	/**
	 * Every TestCase built by an assertion, kept across all runTest calls for the final report.
	 */
	final List<TestCase> tests = new ArrayList<TestCase>();
	/**
	 * Holds the start time set in init until completion, where it is replaced by the elapsed
	 * milliseconds.
	 */
	private long timeMillis = 0;
	
	/**
	 * Set by setTarget when the target names a method of a component; findStub then runs other
	 * methods of the same component through their JBC routine instead of demanding a stub.
	 */
	private String currentComponent = null;
	private HashMap<String,ComponentMethodDefinition> currentComponentMethods = null;
	
	static boolean initialised;
	/**
	 * When true, calls with no matching stub run the real routine through doDirectCall instead of
	 * stopping the test.
	 */
	private boolean EasyQAMode = false;
	/**
	 * When true, a missing stub or missing subroutine is not reported as an error.
	 */
	private boolean ignoreMissingStubs = false;
	private boolean inTest = false;
	/**
	 * Message of the first error in the current test. While it is non-null, invoke and findStub
	 * return null and assertion events are not raised; runTest clears it.
	 */
	private String testError = null;
	/**
	 * Static 1-based number of the test being run, reset by the constructor and increased after
	 * each runTest. A stub whose test number is higher is not eligible yet.
	 */
	private static int testCounter = 1;
	/**
	 * Snapshot written by saveContext and read by restoreContext: the serialized session context
	 * with parameters, plus cloned records.
	 */
	private byte[] context = null;
	private List<tUnitTestRecord> IOcontext = null;
	
	/**
	 * Stream for diagnostic messages of findStub; setOut replaces it.
	 */
	private PrintStream out = System.out ;
	
	/**
	 * True when the system property "eclipse" is "true"; then code coverage is forced around each
	 * test and the skip list is ignored.
	 */
	private final boolean fromEclipse;
	/**
	 * BASIC names of test scripts for which runTest returns null without running anything, unless
	 * dontSkipTests is set or the run comes from Eclipse.
	 */
	private static HashSet<String> toSkip = new HashSet<String>();
	static
	{
		toSkip.add("testcase.MD.FWD.ACCOUNTING_1");
		toSkip.add("testcase.LD.EOD4.PROCESS_2");
		toSkip.add("testcase.RE.CALC.AL.REPORTING.LINE_2");
		toSkip.add("testcase.RE.CALC.AL.REPORTING.LINE_8");
		toSkip.add("testcase.AA.OVERDUE.CHANGE.STATUS_1");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.NOTICE_4");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.CHARGE_4");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.CHARGE_2");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.NOTICE_2");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.NOTICE_9");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.CHARGE_3");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.EVALUATE_3");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.NOTICE_3");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.NOTICE_8");
		toSkip.add("testcase.AA.SCHEDULE.DORMANCY.CHARGE_8");
		toSkip.add("testcase.TestDPDdetermineDebitParty.CASE1");
		toSkip.add("testcase.TestDPDdetermineDebitParty.CASE2");
		toSkip.add("testcase.AC.CHECK.FILEREC.MASS.BLOCKING_5");
		toSkip.add("testcase.AC.CHECK.FILEREC.MASS.BLOCKING_4");
		toSkip.add("testcase.NOFILE.TCIB.DISPL.PRODUCT.ACCESS_2");
		toSkip.add("testcase.TestDateDeterminationServicecalculateDebitValueDate");
		toSkip.add("testcase.TestSwiftOutServicesendToDelivery");
		
		toSkip.add("testcase.TestExecuteFileLevel04");
		toSkip.add("testcase.TestSetBulkAsSuccess01");
		toSkip.add("testcase.TestSetBulkAsSuccess03");
		toSkip.add("testcase.TestExecuteFileLevel03");
		toSkip.add("testcase.TestExecuteFileLevel06");
		toSkip.add("testcase.TestUpdateBulkAsResubmitted01");
		toSkip.add("testcase.TestExecuteFileLevel05");
		toSkip.add("testcase.TestSetBulkAsSuccess05");
		toSkip.add("testcase.TestExecuteFileLevel01");
		toSkip.add("testcase.TestSetBulkAsSuccess02");
		toSkip.add("testcase.TestSetBulkAsSuccess04");
		toSkip.add("testcase.TestExecuteFileLevel02");
		toSkip.add("testcase.TestUpdateBulkAsRejected01");
		
		//AC
		toSkip.add("testcase.E.MB.DATE.DIFFERENCE");
		
		toSkip.add("testcase.TestPaymentSTPFlowService.doSTPFlowMain_case1");
		toSkip.add("testcase.TestPaymentSTPFlowService.doSTPFlowMain.001");
		toSkip.add("testcase.TestT24PaymentSTPFlowServiceImpl.doSTPFlowMain");
		
		toSkip.add("testcase.AA.BUILD.ACCOUNT.RECORD_1");

		toSkip.add("testcase.AA.LOCAL.CHARGE.ADJUSTMENT");
		toSkip.add("testcase.AA.LOCAL.CHARGE.ADJUSTMENT.1");
		toSkip.add("testcase.TestClearingFrameworkService.checkReachability");
		toSkip.add("testcase.Enq.ebLayeringForDesktop");
		toSkip.add("testcase.PaymentOrder.SendOrder");
		toSkip.add("testcase.TestInwardCreditTransferInitiationService.createTransaction");
		toSkip.add("testcase.AA.PROCESS.ARRANGEMENT.ACTIVITY_1");
		toSkip.add("testcase.AA.GET.ACTIVITY.HISTORY_8");
		toSkip.add("testcase.AA.PROCESS.CONTRACT_1");
		toSkip.add("testcase.EB.INVOKE.HOOK.01");
		toSkip.add("testcase.SC.DIARY.DEPOT_6");
		toSkip.add("testcase.AA.INHERITANCE.VALIDATE_4");
		toSkip.add("testcase.AA.QUOTATION.CLASS.UPDATE_3");
		toSkip.add("testcase.EB.CALC.NPV_1");
		toSkip.add("testcase.LRF.LIMIT.AMOUNT.PROCESS_1");
		toSkip.add("testcase.AA.CALCULATE.INTEREST.APR.RATE_2");
		toSkip.add("testcase.AA.CALCULATE.INTEREST.APR.RATE_1");
		toSkip.add("testcase.AA.CALCULATE.FIXED.INTEREST.DETAILS_82");
		toSkip.add("testcase.AA.CALCULATE.FIXED.INTEREST.DETAILS_83");
		toSkip.add("testcase.AA.CALCULATE.FIXED.INTEREST.DETAILS_86");
		toSkip.add("testcase.DX.PR.BLACK.SCHOLES.NEW_1");
		toSkip.add("testcase.DX.PR.BLACK76_1");
		toSkip.add("testcase.DX.PR.GARMAN.KOHLHAGEN.NEW_1");
		toSkip.add("testcase.NA.QUESTIONNAIRE.AUTHORISE.2");
		
		toSkip.add("testcase.TXT_01");
		toSkip.add("testcase.TEST_LAST.DAY.OF.THIS.WEEK");
		toSkip.add("testcase.E.AA.GET.CHARGE.DETAILS_1");
		toSkip.add("testcase.E.AA.GET.CHARGE.DETAILS_2");
	}
	/**
	 * Read from the TAFJSystem property "dontSkipTests"; true disables the skip list.
	 */
	private boolean dontSkipTests = false;
	/**
	 * Values registered by mockSYSTEM, keyed by integer position and read back through
	 * getMockedSYSTEM; reset clears them.
	 */
	private HashMap<Integer,jVar> hmMockSYSTEM = new HashMap<Integer,jVar>();
	/**
	 * Set when the target cannot load a required class; assertions that fail afterwards report
	 * this text instead of the compared values.
	 */
	private String abandonedReason = null;
	/**
	 * I/O routine names handled by the fake I/O path. isIOCall accepts either the constant name or
	 * the dotted name as a prefix, while doIOCall compares with the dotted name, so F.READ also
	 * covers F.READU and F.READV.
	 */
	private enum IO_ROUTINES
	{
		F_READ("F.READ"),
		CACHE_READ("CACHE.READ"),
		F_MATREAD("F.MATREAD"),
		F_WRITE("F.WRITE"),
		F_MATWRITE("F.MATWRITE"),
		F_DELETE("F.DELETE"),
		;
		
		private final String realName;
		
		private IO_ROUTINES(String realName)
		{
			this.realName = realName;
		}
		
		/**
		 * Returns the dotted routine name, which is the form doIOCall matches call names against.
		 */
		public String toString()
		{
			return this.realName;
		}
	}
	
	final static Logger logger = LoggerFactory.getLogger("RUNTIME");
	/**
	 * Non-null only while the "recordTest" property is set. In that mode findStub runs each call
	 * for real and hands it to the creator as a recorded stub or I/O entry.
	 */
	private tUnitTestCreator tutCreator = null;
	
	/**
	 * r is the runtime of the test script, whose session, BASIC name and line numbers are used
	 * throughout. The constructor clears the static pre-stub queue and restarts test numbering at
	 * 1, so each new framework starts from a clean shared state.
	 */
	public tUnitTestFramework(jRunTime r)
	{
		super();
		runtime = r;		
		preStubs.clear();
		testCounter = 1;
		fromEclipse = "true".equals(System.getProperty("eclipse"));
		dontSkipTests  = TAFJSystem.getInstance().getProperty("dontSkipTests", false);
	}
	
	public void setNextCall(String callName)
	{
		this.nextCalls = new String[]
		{
			callName
		};
	}
	
	
	/**
	 * Precision 13 applies to numeric work of the test session. Registering as listener is what
	 * lets eventOccured see COMPLETION, and the start time taken here is turned into the report
	 * duration.
	 */
	@Override
	public void init(jSession session, boolean initCommons)
	{
		super.init(session,initCommons);
		session.setPrecision(13);
		session.addRuntimeEventListener(this);
		this.timeMillis  = System.currentTimeMillis();
	}
	
	/**
	 * Resolves the target name. For "Comp.Sub.method" the first dot is at 4 and the second at 8,
	 * so "Comp.Sub" is introspected as a component and "method" is looked up. If found, the target
	 * becomes its JBC routine and the component is remembered. With a single dot, only EasyQA mode
	 * records the part before the dot as the component. Any failure leaves the plain name.
	 */
	public Object setTarget(Object st)
	{
		if (target!=null)
		{
			throw new RuntimeException("Target cannot be changed once set.");
		}
		
		target = toVarNoCache(st).toString();
		
		int pos = target.indexOf(".");
		if ( pos>0)
		{
			int nextPos = target.indexOf(".", pos+1);
			if (nextPos>0)
			{
				String componentName = target.substring(0, nextPos);
				
				IComponentIntrospector introspector = new ComponentIntrospector();
				StampedData sd = null;
				try
				{
					sd = introspector.getDefinition(TAFJSystem.getInstance().getClassLoader(),componentName, true);
				} catch (Exception e)
				{
					// do nothing, no component name
				}
				// Parsing is only tried when the component definition has non-empty content;
				// otherwise the name is kept as a plain routine name.
				if (sd!=null && ((FileAndString)sd.getValue()).getBytes()!=null && ((FileAndString)sd.getValue()).getBytes().length>0  )
				{
					try
					{
						currentComponentMethods = introspector.parseDSL(componentName, sd);
						ComponentMethodDefinition cmd = this.currentComponentMethods.get(target.substring(nextPos+1));
						
						if (null !=cmd)
						{
							currentComponent = componentName;
							target = cmd.getJBC();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} else if (EasyQAMode)
			{
				currentComponent = target.substring(0, pos);
			}
		}
		// targetCopy keeps the resolved name because runTest nulls target while the test runs.
		targetCopy = target;
		return null;
	}
	
	public Object setEASYQAMode()
	{
		this.EasyQAMode  = true;
		return null;
	}
	
	public Object ignoreMissingStubs()
	{
		this.ignoreMissingStubs  = true;
		return null;
	}

	
	public Object setDescription(Object desc)
	{
		globalDescription = toVarNoCache(desc).toString();
		return null;
	}
	
	public Object addParam(Object param)
	{
		params.add(toVarNoCache(param));
		return null;
	}
	
	/**
	 * Position is 1-based. With one parameter present, setParam(3, x) first pads two empty
	 * variables so the list has size 3, then sets index 2.
	 */
	public Object setParam(Object position, Object param)
	{
		int pos  = toVarNoCache(position).intValue() -1;
		while(pos>=this.params.size())
		{
			addParam(jVarFactory.get());
		}
		params.set(pos, toVarNoCache(param));
		return null;
	}
	
	
	/**
	 * Attaches a tUnitTestTable to the file variable, so file operations through it use the test
	 * table instead of a real file. If fp is not a jVarImpl the cast fails and a variable holding
	 * 0 is returned instead of fp.
	 */
	public Object setFilePointer(Object fp, Object tableName)
	{
		String name = toVarNoCache(tableName).toString();
		jTable jt = new jTable(session, null);
		jt.setJbaseFileName(name);
		try
		{
			((jVarImpl)fp).setFileDescriptor(new tUnitTestTable(jt), name, null);
		} catch (Exception e)
		{
			System.out.println("setFilePointer() must have a valid variable as first parameter.");
			return jVarFactory.get(0);
		}
		
		return fp;
	}
	
	
	/**
	 * Registers a fake record for fakeRead. A value made by any() becomes the wildcard "*" for
	 * file or key. An equal existing entry is removed first, so the latest definition wins and
	 * moves to the end of the list. The returned variable carries the record in its second object
	 * slot for lockRecord and unlockRecord.
	 */
	public Object setRecord(Object fileName, Object key, Object value)
	{
		jVar fileName_ = toVarNoCache(fileName);
		jVar key_ = toVarNoCache(key);
		
		String ff = null;
		if ("any".equals(fileName_.getObject()))
		{
			ff = "*";
		} else
		{
			ff = fileName_.toString();
		}
		
		String kk = null;
		if ("any".equals(key_.getObject()))
		{
			kk = "*";
		} else
		{
			kk = key_.toString();
		}
		
		
		
		tUnitTestRecord newRead = new tUnitTestRecord(ff, kk, toNewVar(value));
		int pos = reads.indexOf(newRead);
		if(pos>=0)
		{
			reads.remove(pos);
		}
		reads.add(newRead);
		jVar recordRead = jVarFactory.get();
		recordRead.setObject2(newRead);
		return recordRead;
	}
	
	/**
	 * A locked record makes a locking fakeRead throw, which doIOCall turns into a "RECORD LOCKED"
	 * status for the U variants; values that do not carry a record are returned unchanged.
	 */
	public Object lockRecord( Object recordObject)
	{
		Object o = toVarNoCache(recordObject).getObject2();
		if(o!=null && o instanceof tUnitTestRecord)
		{
			((tUnitTestRecord)o).setLocked(true);
		}
		return recordObject;
	}

	public Object unlockRecord( Object recordObject)
	{
		Object o = toVarNoCache(recordObject).getObject2();
		if(o!=null && o instanceof tUnitTestRecord)
		{
			((tUnitTestRecord)o).setLocked(false);
		}
		return recordObject;
	}

	private byte[] environment = null;
	
	/**
	 * Decodes a Base64 serialized session context. runTest restores it into the session before the
	 * target runs, except in recording mode; undecodable input leaves no environment.
	 */
	public void setEnvironment(Object o)
	{
		try
		{
			environment = Base64.getDecoder().decode(o.toString());
		} catch (Exception e)
		{
			System.err.println("Failed to decompress the given context.");
			environment = null;
		}
	}
	
	/**
	 * Stamped with the current test number, so findStub ignores it in earlier tests. The returned
	 * variable holds the stub object, which the addStub* and set* methods take as their name
	 * argument.
	 */
	public Object addStub(Object name)
	{
		jVar oo = jVarFactory.get();	
		tUnitTestStub newStub  = new tUnitTestStub(toVarNoCache(name).toString(),testCounter);
		stubs.add(newStub);	
		oo.setObject(newStub);
		return oo;
	}
	/**
	 * Static queue of EasyQA stubs defined when no runner was registered on the session;
	 * processPreStubs turns them into live stubs at the next stub lookup.
	 */
	private static Vector<preStubDefinition> preStubs   = new Vector<preStubDefinition>();
	
	protected static Vector<preStubDefinition> getPreStubs()
	{
		return preStubs;
	}
	
	/**
	 * An equal definition is replaced only when it belongs to the same test number; definitions
	 * for other tests stay queued beside it.
	 */
	public static void addEasyQAPreStub(Object name, 	Object nbParams,
			    				 	 	Object paramsIn, 	Object paramsOut,
			    				 	 	Object outError)
	{
		preStubDefinition def = new preStubDefinition(testCounter,asjVar(name),asjVar(nbParams),asjVar(paramsIn),asjVar(paramsOut),asjVar(outError));
		int pos = preStubs.indexOf(def);
		if (pos>=0)
		{
			if (testCounter==preStubs.get(pos).testNo)
			{
				preStubs.remove(pos);
			}
		}
		preStubs.add(def);
	}

	/**
	 * Builds a stub from EasyQA definitions against the script runtime and makes it repeatable so
	 * it answers every matching call, not only the first. Adding one also switches EasyQA mode on.
	 */
	public Object addEasyQAStub( Object name, 	Object nbParams,
			    				 Object paramsIn, 	Object paramsOut,
			    				 Object outError)
	{
		jVar oo = jVarFactory.get();
		tUnitTestStub newStub  = new tUnitTestStub(toVarNoCache(name).toString(),testCounter);
		newStub.createFromEasyQA(runtime,nbParams,paramsIn,paramsOut,outError);
		
		int pos = stubs.indexOf(newStub);
		if (pos>0)
		{
			stubs.remove(pos);
		}
		stubs.add(newStub);
		newStub.setRepeatable();
		
		oo.setObject(newStub);
		
		EasyQAMode = true;
		return oo;
	}

	/**
	 * Returns a boolean variable telling whether the stub was in the list.
	 */
	public Object removeStub(Object name)
	{
		tUnitTestStub stub = getStubFromObject(name);
		return jVarFactory.getBoolean(stubs.remove(stub));
	}

	public Object mockSYSTEM(Object i, Object var)
	{
		int ii = toVarNoCache(i).intValue();
		jVar vv = toVarNoCache(var);
		
		hmMockSYSTEM.put(ii, vv);
		
		return jVarFactory.getBoolean(true);
	}

	public jVar getMockedSYSTEM(int position)
	{
		return hmMockSYSTEM.get(position);
	}
	
	/**
	 * Adds a parameter pair to the stub, the same before/after pair that the recording path of
	 * findStub fills with a parameter's value before and after the real call. Both values are
	 * copied through toNewVar; the result is false when name does not hold a stub.
	 */
	public Object addStubParam(Object name, Object beforeValue, Object afterValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{
			stub.addParam( toNewVar(beforeValue), toNewVar(afterValue));
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}
	
	
	/**
	 * The following addStub* and setStubReturnValue methods share one pattern: resolve the stub
	 * from its variable, add the change with the value copied by toNewVar, and return false when
	 * no stub is held.
	 */
	public Object addStubCommonChange(Object name, Object commonVarName, Object newCommonValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{		
			stub.addCommonChange(toVarNoCache(commonVarName),  toNewVar(newCommonValue));
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}
	
	public Object addStubPropertyChange(Object name, Object component, Object propertyName, Object newPropertyValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{		
			stub.addPropertyChange(this,toVarNoCache(component).toString(),toVarNoCache(propertyName).toString(),toNewVar(newPropertyValue));
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}
	
	public Object addStubCacheChange(Object name, Object cache, Object cacheItem, Object newCacheValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{		
			stub.addCacheChanged(toVarNoCache(cache).toString(),toVarNoCache(cacheItem).toString(),toNewVar(newCacheValue));
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}
	
	
	public Object setStubReturnValue(Object name, Object returnValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{
			stub.setReturnValue(toNewVar(returnValue));
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}
	
	public Object addStubWriteDone(Object name, Object filename, Object key, Object value)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{
			stub.addWriteDone(toVarNoCache(filename).toString(), toVarNoCache(key).toString(), toNewVar(value));
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}
	
	
	/**
	 * Each queued definition becomes a live stub in this runner and is also handed to
	 * EASYQAConvertedDynamicStubsCreation. The queue is cleared afterwards so each definition is
	 * added once.
	 */
	private void processPreStubs()
	{
		for (preStubDefinition def : preStubs)
		{
			jVar oo = (jVar)this.addEasyQAStub(def.name,
		    		                           def.nbParams,
		    		                           def.paramsIn,
		    		                           def.paramsOut,
		    		                           def.outError);
			tUnitTestStub stub = (tUnitTestStub)oo.getObject();
			EASYQAConvertedDynamicStubsCreation.INSTANCE.addStub(stub);
		}
		preStubs.clear();
	}
	
	/**
	 * Date and time are changed on the early session, so they can be set before runTest has given
	 * this runner a session.
	 */
	public Object	resetDateTime()
	{
		getEarlySession().resetDateTime();
		return null;
	}
	
	public Object	setDate(Object year, Object month, Object day)
	{
		int y  = toVarNoCache(year).toInt();
		int m  = toVarNoCache(month).toInt();
		int d  = toVarNoCache(day).toInt();
		getEarlySession().setDate(y,m,d);
		return null;
	}
	
	public Object	setTime(Object h, Object m, Object s)
	{
		int hh  = toVarNoCache(h).toInt();
		int mm  = toVarNoCache(m).toInt();
		int ss  = toVarNoCache(s).toInt();
		getEarlySession().setTime(hh,mm,ss);
		return null;
	}
	
	/**
	 * Snapshots the session context together with the current parameters, clones every fake
	 * record, and flags the stubs that exist now so restoreContext can tell them from later ones.
	 */
	public Object	saveContext()
	{
		jVar[] pp = this.params.toArray(new jVar[0]);
		context = ContextDumper.storeContext(session,params.toArray(new jVar[0]));
		IOcontext = new ArrayList<tUnitTestRecord>();
		for(tUnitTestRecord r : reads)
		{
			IOcontext.add(r.clone());
		}
		
		for(tUnitTestStub s : stubs)
		{
			s.setIsSavedInContext();
		}
		
		return null;
	}
	
	/**
	 * Does nothing without an earlier saveContext. Stubs added since the save are dropped and
	 * saved ones are reset. Parameters are written back through the 1-based setParam, hence i+1.
	 * Exceptions during the restore are ignored, so params and records may then be only partly
	 * restored.
	 */
	public Object	restoreContext()
	{
		if (context==null)
		{
			return null;
		}
		
		Iterator<tUnitTestStub> itt = stubs.iterator();
		while (itt.hasNext())
		{
			tUnitTestStub ss =itt.next();
			if (ss.isSavedInContext())
			{
				ss.reset();
			} else
			{
				itt.remove();
			}
		}

		try
		{
			jVar[] params = ContextDumper.restoreContext(this.session, context);
			for(int i=0;i<params.length;i++)
			{
				setParam(i+1, params[i]);
			}
			reads.clear();
	
			for(tUnitTestRecord r : IOcontext)
			{
				reads.add(r.clone());
			}
		} catch (Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Clears stubs, records, parameters and SYSTEM mocks, then the session cache, commons and
	 * date/time; exceptions are printed and the method still returns.
	 */
	public Object reset()
	{
		try
		{	
			stubs.clear();
			reads.clear();
			params.clear();
			hmMockSYSTEM.clear();
			
			getEarlySession().getCache().CacheClearAll();
			getEarlySession().clearCommon(true);
			resetDateTime();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Before runTest calls init this runner has no session of its own, so the script runtime's
	 * session is used instead.
	 */
	public jSession getEarlySession()
	{
		if (super.getSession()==null)
		{
			return this.runtime.getSession();
		} else
		{
			return super.getSession();
		}
	}
	
	public Object runTest()
	{
		return runTest(globalDescription);
	}
	
	/**
	 * Runs the target once. It checks the skip list, warns about a previous test without
	 * assertions, prepares the session (recording or restoring the environment), registers this
	 * runner, calls the target and raises start, end, coverage and error events. testCounter is
	 * always advanced and the runner deregistered, on success and on error alike.
	 */
	public Object runTest(String desc)
	{
		abandonedReason = null;
		if (!dontSkipTests &&  !fromEclipse &&toSkip.contains(this.runtime.getBASICName()))
		{
			return null;
			
		}
		
		description = desc;
		
		// assertCounter still refers to the previous test here, so from the second test on a
		// previous test without assertions gets a warning event.
		if (testCounter>1)
		{
			if (assertCounter==0)
			{
				TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+0, 0, testCounter);
				tt.setMessage("Invalid test. No assertion");
				tt.setStatus(TestCase.WARNING);
				raiseEvent(tt);
			}
		}
	
		assertCounter  = 0;
		testError = null;
		
		// Adopts the script's session, so stubs, fake records and the target share one session.
		this.session =  runtime.getSession();
		init(session);

		// Recording mode: the creator is set up, the session is marked as not running a test,
		// OFS_SOURCE is set and JF.INITIALISE.CONNECTION is called, then the resulting context is
		// stored Base64-encoded in the creator.
		if (null!=TAFJSystem.getInstance().getProperty("recordTest", null))
		{
			tutCreator = new tUnitTestCreator();
			session.setIsRunningTut(false);
			session.setProperty("OFS_SOURCE", "GCS");
			callIt("JF.INITIALISE.CONNECTION");
			byte[] context = ContextDumper.getCurrentContext(session,new jVar[0]);
			String str = Base64.getEncoder().encodeToString(context);
			tutCreator. setEnvironment(str);
			
		} else
		{
			if (environment!=null)
			{
				try
				{
					ContextDumper.restoreContext(session, environment);
				} catch (ClassNotFoundException | IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// From here calls made by the target are routed to invoke of this runner; it is unset
		// again on both exit paths.
		session.setUnitTestRunner(this);
			
		jVar[] pp = this.params.toArray(new jVar[0]);
		try
		{
			// A null target means no call name matches in invoke, so every call the target makes
			// goes to I/O or stubs.
			target = null;
			inTest = true;
			
			if (fromEclipse && null==tutCreator)
			{
				CodeCoverage.INSTANCE.forceAvailability();
				CodeCoverage.INSTANCE.clear();
			}
			
			raiseEvent(EVENT_TYPE.UTF, new UnitTestEvent(targetCopy, UnitTestEvent.TYPE.START, testCounter));
			
			Object t = null;
			jVar r = null;
			try
			{
				// callIt gives null when the target cannot be found; the exception thrown then is
				// reported by the outer catch as an error event.
				r = callIt(targetCopy, pp);
				
				if (r==null)
				{
					throw new Exception("Target '"+targetCopy+"' doesn't exist or is not compiled.");
				}
			} catch (NoClassDefFoundError ncdfe)
			{
				r = jVarFactory.get();	
				abandonedReason = "Missing required class : "+ncdfe.getLocalizedMessage();
				
				logger.error("Abandoning Test due to missing class : ",ncdfe);
				raiseEvent(EVENT_TYPE.UTF, new UnitTestEvent(targetCopy, UnitTestEvent.TYPE.ABANDON, testCounter));
			} catch (StopRuntimeException e)
			{
				// return value is not important when stop occurs
				r = jVarFactory.get();
				
				r.setObject2(e.getRuntime());
			}
			
			raiseEvent(EVENT_TYPE.UTF, new UnitTestEvent(targetCopy, UnitTestEvent.TYPE.END, testCounter));
			
			if (fromEclipse && null==tutCreator)
			{
				CodeCoverage.INSTANCE.unforceAvailability();
			}
			testCounter ++;
			inTest = false;
			target  = targetCopy;
			session.setUnitTestRunner(null);
			// The runtime carried in the second object slot is taken out before the result is
			// returned, and used only for the coverage event.
			if (null!=r.getObject2())
			{
				jRunTime runtime = (jRunTime)r.getObject2();
				r.setObject2(null);
				raiseEvent(EVENT_TYPE.COVERAGE, new CoverageEvent(runtime));
			}
			
			if (fromEclipse && null==tutCreator)
			{
				CodeCoverage.INSTANCE.flush();
			}

			if (null!=tutCreator)
			{
				raiseEvent(EVENT_TYPE.UTF, new UnitTestRecordedEvent(tutCreator));
			}

			return r;
		} catch (Throwable e)
		{
			boolean threatIt = false;
			AssertionEvent.STATUS status = AssertionEvent.STATUS.ERROR;
			if (e instanceof NoClassDefFoundError && e.getMessage().endsWith("Record"))
			{
				throw new RuntimeException(e.getMessage());
			} 
			
			if (threatIt == false)
			{
				logger.error("Unittest error",e);
				raiseEvent(EVENT_TYPE.UTF, new UnitTestEvent(targetCopy, UnitTestEvent.TYPE.END, testCounter));
				CodeCoverage.INSTANCE.unforceAvailability();
				
				AssertionEvent event = new AssertionEvent(targetCopy, status, testCounter);
				event.setMessage(e.getMessage()!=null?e.getMessage():e.toString());
				event.setDescription(this.description);
				event.setTestCase(this.getBASICName());
				
				raiseEvent(EVENT_TYPE.ERROR, event);
			}
			target = targetCopy;
			session.setUnitTestRunner(null);
			testCounter ++;
			inTest = false;
			return null;
		} 
	}

	/**
	 * Compares each name, stripped of a ".cl" suffix, with target; "X.cl" matches target "X". A
	 * match clears nextCalls and returns true, otherwise nextCalls keeps all given names for the
	 * following invoke.
	 */
	public boolean isTarget(String ...calls )
	{
		for(String s : calls)
		{
			if (s.endsWith(".cl"))
			{
				s = s.substring(0, s.length()-3);
			}
			if (s.equals(this.target))
			{
				nextCalls = null;
				return true;
			} else
			{
				nextCalls = calls;
			}
		}
		return false;
	}

	public final void doCallAt(String routineName, Object... params)
	{
		nextCalls = new String[]{routineName};
		invoke(params);
	}
	
	/**
	 * Routes a call of the running code. Names equal to target go to the real invoke. In EasyQA
	 * mode a stub or direct-call result is looked up for all names. Otherwise fake I/O is tried
	 * first (not while recording), then an OPF call or stub is handled. Returns null at once when
	 * the test is already in error.
	 */
	public jVar invoke(Object ... params) throws StopRuntimeException
	{
		if (testError!=null)
		{
			return null;
		}

		for (String callName : nextCalls)
		{
			if (callName.equals(this.target))
			{
				super.invoke(params);
			} else
			{
				if (EasyQAMode)
				{
					Object stub = findStub(nextCalls, false, params);
					
					if ( null!=stub )
					{
						if (stub instanceof tUnitTestStub)
						{
							return toVarNoCache(((tUnitTestStub)stub).invoke(this,params));
						} else if (stub instanceof jVar)
						{
							return (jVar)stub;
						}
					}
				} else
				{
					//----------- IO Calls -----------------------
					 
					if (tutCreator==null && doIOCall(nextCalls,params))
					{
						return null;
					}
					
					// OPF opens a file; a stub for it is allowed to be absent, and its file
					// variable gets special handling below.
					boolean isOpf = false;
					for(String key : nextCalls)
					{
						if ("OPF".equals(key))
						{
							isOpf = true;
						}
					}
					
					
					Object stub = findStub(nextCalls, isOpf, params);
					
					if ( null!=stub )
					{
						if (stub instanceof tUnitTestStub)
						{
							jVar result = toVarNoCache(((tUnitTestStub)stub).invoke(this,params));
							// After a stubbed OPF, the file variable params[1] gets a
							// tUnitTestTable so later reads and writes through it use the fake
							// records; the two named scripts only get a console message instead.
							if (isOpf)
							{
								String name = params[0].toString();
								jTable jt = new jTable(session, null );
								jt.setJbaseFileName(name);
								jVarImpl jv = ((jVarImpl)params[1]);
								
								String t= runtime!=null?runtime.getBASICName():null;
								if ("testcase.AC.HVT.MERGE_1".equals(t) || "testcase.System.saveVariables_1".equals(t))
								{
									System.out.println("********** test "+runtime.getBASICName()+" needs to be removed ! **************");
								} else
								{
									jv.setFileDescriptor(new tUnitTestTable(jt), name, null);
								}
							}
							return result;
						} else if (stub instanceof jVar)
						{
							return (jVar)stub;
						}
					} else
					{
						// With no stub for OPF, the real OPEN is done.
						if (isOpf)
						{
							super.OPEN(null, params[0], params[1], null,0 );
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Picks the answer for a call in this order: EASYQA recording or test recording runs the real
	 * routine; an existing test error gives null; JbcMockService.addStub registers a stub; then
	 * pre-stubs are converted and the stubs named like the call are matched. Without a match the
	 * call runs directly in EasyQA mode, is redirected to a component method, or stops the test
	 * with an error event.
	 */
	private Object findStub(String[] nextCalls, boolean isOpf, Object... params)
	{
		if (EASYQAConverter.isRecording())
		{
			return doDirectCall(nextCalls[0], params);
		}
		//----------  tUT Creator Recording -----------------
		if (null!=tutCreator)
		{
			tUnitTestStub stub = new tUnitTestStub(nextCalls[0],0);
			for(Object obj : params)
			{
				stub.addParam(jVarFactory.get(obj),jVarFactory.get(obj));
			}
			
			jVar result = doDirectCall(nextCalls[0], params);
			
			int i = 0;
			for(Object obj : params)
			{
				if (obj instanceof jVar)
				{
					stub.getParams().get(i).after.set((jVar)obj);
				}
				i++;
			}
				
			if (isIOCall(nextCalls[0]))
			{
				tutCreator.addIO(stub);
			} else
			{
				tutCreator.addStub(stub);
			}
			return result;
		}
		//----------  tUT Creator Recording -----------------
		
		if (testError!=null)
		{
			return null;
		}
		// A script-level stub registration is routed to the registered runner, or queued as a
		// pre-stub when no runner is set on the session.
		if ("JbcMockService.addStub".equals(nextCalls[0]))
		{
			if (session.getUnitTestRunner()!=null)
			{
				session.getUnitTestRunner().addEasyQAStub(params[0], params[1], params[2], params[3], params[4]);
			} else
			{
				out.println("To Verify ! addEasyQAPreStub during test !");
				addEasyQAPreStub(params[0], params[1], params[2], params[3], params[4]);
			}
			return null;
		}
		
		processPreStubs();
		
		List<tUnitTestStub> canditateStubs = new ArrayList<tUnitTestStub>();
		
		boolean isOnlyUsed = false;
		// A used stub that is not repeatable is no longer a candidate; isOnlyUsed then turns the
		// error into "No *unused* stub found".
		for (String rn : nextCalls)
		{
			for (tUnitTestStub stub : stubs)
			{
				if (stub.getName().equals(rn))
				{
					if (stub.isUsed() && !stub.isRepeatable())
					{
						isOnlyUsed  = true;;
					} else
					{
						canditateStubs.add(stub);
					}
				}
			}
		}
		
		if (canditateStubs.size()==0)
		{
			if (EasyQAMode)
			{
				return doDirectCall(nextCalls[nextCalls.length-1], params);
			} else
			{
				boolean hasComponent = true;
				// A name in the current component's namespace whose method is defined is run
				// through its JBC routine. The first such name without a definition stops the
				// search and the missing-stub error follows.
				if (currentComponent!=null)
				{
					for (String rn : nextCalls)
					{
						if (rn.startsWith(currentComponent+"."))
						{
							ComponentMethodDefinition cmd = this.currentComponentMethods.get(rn.substring(currentComponent.length()+1));
							
							if (null!=cmd)
							{
								hasComponent = false;
								return  callIt(cmd.getJBC(), params);
							} else
							{
								break;
							}
						}
					}
				}
				
				if (!isOpf)
				{
					if (hasComponent && !ignoreMissingStubs)
					{
						String stubNames = nextCalls[0];
						for(int i=1;i<nextCalls.length;i++)
						{
							stubNames +=" or "+nextCalls[i];
						}
						AssertionEvent event = new AssertionEvent(targetCopy, AssertionEvent.STATUS.ERROR, testCounter);
						event.setMessage("No "+(isOnlyUsed?"*unused* ":"")+"stub found for '"+stubNames+"'");
						event.setTestCase(this.getBASICName());
						raiseEvent(EVENT_TYPE.ERROR, event);
						throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[]{this.params});
					}
				}
			}
		}
		

		// Candidates are tried in their sort order. A stub whose test number is above testCounter
		// is skipped, e.g. number 3 while test 2 runs; the first one accepted by matches on the
		// arguments and then matchesConditions is returned.
		Collections.sort(canditateStubs);
		for(tUnitTestStub tt : canditateStubs)
		{
			if (testCounter>= tt.getTestNumber())
			{
				if (
					    tt.matches(this, params)
				    )
				{
					if ( tt.matchesConditions(this) )
					{
						return tt;
					}
				}
			}
		}
		
		if (EasyQAMode)
		{
			return doDirectCall(nextCalls[nextCalls.length-1], params);
		}
		
		if (!ignoreMissingStubs && !isOpf)
		{
			String stubNames = nextCalls[0];
			for(int i=1;i<nextCalls.length;i++)
			{
				stubNames +=" or "+nextCalls[i];
			}
			if (canditateStubs.size()==0)
			{
				AssertionEvent event = new AssertionEvent(targetCopy, AssertionEvent.STATUS.ERROR, testCounter);
				event.setMessage("No "+(isOnlyUsed?"*unused* ":"")+"stub found for '"+stubNames+"'");
				event.setTestCase(this.getBASICName());
				raiseEvent(EVENT_TYPE.ERROR, event);
				throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[]{this.params});
			} else
			{

				// Lists the actual arguments, e.g. "(ACC1, 100)", so the error shows which values
				// no stub accepted.
				StringBuilder sb = new StringBuilder();
				sb.append("(");
				boolean first = true;
				for(Object p : params)
				{
					if (!first)
					{
						sb.append(", ");
					} 
					first = false;
					sb.append(asjVar(p).toString());
				}
				sb.append(")");
				AssertionEvent event = new AssertionEvent(targetCopy, AssertionEvent.STATUS.ERROR, testCounter);
				logger.error("No stub found with matching args for '"+stubNames+sb+"'");
				event.setMessage("No stub found with matching args for '"+stubNames+sb+"'");
				event.setTestCase(this.getBASICName());
				raiseEvent(EVENT_TYPE.ERROR, event);
				throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[]{this.params});
			}
		}
		return null;
	}

	/**
	 * An ERROR event stores its message in testError before it is passed on, which stops later
	 * calls and hides later assertions of this test.
	 */
	protected boolean raiseEvent(EVENT_TYPE eventType, RuntimeEvent event)
	{
		// Stop Test processing on error
		if (eventType==EVENT_TYPE.ERROR)
		{
			if (event instanceof AssertionEvent)
			{
				testError = ((AssertionEvent)event).getMessage();
			} else
			{
				testError = event.getStringEvent();
			}
		}
		
		return super.raiseEvent(eventType, event);
	}
	
	
	
	/**
	 * Nesting depth of direct calls to routines outside the component sources; dynamic stubs are
	 * only recorded when the depth is back at zero.
	 */
	int callLevel = 0;
	
	/**
	 * Runs a routine for real and records its effect. Parameters are cloned before and after the
	 * call, and when the outermost level returns, EASYQAConvertedDynamicStubsCreation receives a
	 * stub with both snapshots. Entering routine A raises the depth to 1 and leaving drops it to
	 * 0, so A is recorded; a routine reached this way while A runs goes to 2 and back to 1 and is
	 * not recorded.
	 */
	private jVar doDirectCall(String routine, Object ... params)
	{
		if (EASYQAConverter.isRecording())
		{
			return super.callIt(routine, params);
		}
			
		
		// Routines in EXCEPTIONS are not run at all and return null, with a warning.
		if (EXCEPTIONS.contains(routine))
		{
			logger.warn(routine+" call implicitly stubbed.");
			return null;
		}
		
		
		jVar[] before  = new jVar[params.length];
		int i = 0;
		for(Object p : params)
		{
			before[i++] = (jVar)asjVar(p).clone();
		}
		
		if (EASYQAConvertedDynamicStubsCreation.INSTANCE.getComponentSourceNames()!=null)
		{
			if (!EASYQAConvertedDynamicStubsCreation.INSTANCE.getComponentSourceNames().contains(routine))
			{
				callLevel++;
			} 
		}
		jVar result = null;
		try 
		{
			// In recording mode the runner is detached during the real call so the routine's own
			// calls run unstubbed, and reattached afterwards.
			if (null!=this.tutCreator)
			{
				this.session.setUnitTestRunner(null);
			}
			
			result = super.callIt(routine, params);
			if (null!=this.tutCreator)
			{
				this.session.setUnitTestRunner(this);
			}
		} catch (MissingSubroutineRuntimeException msre)
		{
			// A missing subroutine is only tolerated when missing stubs are ignored or EasyQA mode
			// is on.
			if (!ignoreMissingStubs && !EasyQAMode)
			{
				throw msre;
			}
			logger.warn("Missing subroutine : '"+msre.getSubroutine()+"' Ignored due to 'IgnoreMissingStub flag");
		}
		
		if (callLevel>0)
		{
			callLevel--;
		}
		jVar[] after  = new jVar[params.length];
		i = 0;
		for(Object p : params)
		{
			after[i++] = (jVar)asjVar(p).clone();
		}
		
		if ( callLevel==0 && EASYQAConvertedDynamicStubsCreation.INSTANCE.getComponentSourceNames()!=null
		       && !EASYQAConvertedDynamicStubsCreation.INSTANCE.getComponentSourceNames().contains(routine))
		{
			EASYQAConvertedDynamicStubsCreation.INSTANCE.addStub(routine,before,after,testCounter);
		}
		
		return result;
	}

	/**
	 * Turns any runtime value into a jVar. Primitives, strings, CharArray and PreciseDecimal get
	 * new variables. A jVarImpl from the cache is cloned, and other jVars are cloned when cached
	 * or constant, so callers can change the result without touching the shared value.
	 */
	public static jVar asjVar(Object value)
	{
		jVar result = null;
		if (value == null)
		{
			result = jVarFactory.get((String) null);
		} else if (value instanceof jVarImpl)
		{
			result = (jVar) value;
			if (result.isFromCache())
			{
				result = (jVar) result.clone();
			}
		} else if (value instanceof String)
		{
			result = jVarFactory.get((String) value);
		} else if (value instanceof Integer)
		{
			result = jVarFactory.get((Integer) value);
		} else if (value instanceof Double)
		{
			result = jVarFactory.get((Double) value);
		} else if (value instanceof Long)
		{
			result = jVarFactory.get((Long) value);
		} else if (value instanceof Character)
		{
			result = jVarFactory.get((Character) value);
		} else if (value instanceof CharArray)
		{
			result = jVarFactory.get((CharArray) value);
		} else if (value instanceof PreciseDecimal)
		{
			result = jVarFactory.get((PreciseDecimal) value);
		} else
		{
			result = (jVar) value;
			if (result.isFromCache() || result.isConstant())
			{
				result = (jVar) result.clone();
			}
		}
		return result;
	}

	/**
	 * True when the name starts with an I/O routine's constant or dotted name; "F.READU" matches
	 * through "F.READ".
	 */
	public boolean isIOCall(String target)
	{
		for (IO_ROUTINES ior : IO_ROUTINES.values())
		{
			if (target.startsWith(ior.name()) || target.startsWith(ior.toString()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Emulates the file routines on the in-memory records. For the first name that is an I/O
	 * routine, the output values are gathered in parameter order and then copied into the jVar
	 * parameters by position. Returns false when no name is an I/O routine, so invoke goes on to
	 * stubs.
	 */
	public boolean doIOCall(String[] calls, Object[] params)
	{
		List<String> results = new ArrayList<>();
		boolean matched = true;
		
		for(String call : calls)
		{
			matched = true;
			if (call.startsWith(IO_ROUTINES.F_READ.toString()))
			{
				String ret = "";
				String status = "";

				try
				{
					// Names ending in "U" take a lock; a locked record then yields status "RECORD
					// LOCKED" and an empty record. Without "U" no lock is taken and the exception
					// is not raised.
					ret = fakeRead(params[0].toString(),params[1].toString(),call.endsWith("U"),false );
				}  catch (tUnitTestLockedException e)
				{
					if (call.endsWith("U"))
					{
						status = "RECORD LOCKED";
					}
				}
				results.add(toVarNoCache(params[0]).toString());	
				results.add(toVarNoCache(params[1]).toString());
				if (status.length()==0)
				{
					// fakeRead may return "record<separator>status"; a not-found read gives an
					// empty record and "RECORD NOT FOUND" as status.
					String[] nn = ret.split(UnitTestCommon.ArraySeparator);
					if (nn.length>1)
					{
						ret = nn[0];
						status = nn[1];
					}
					// F.READV returns only the field selected by params[3] rather than the whole
					// record.
					if (call.equals("F.READV"))
					{
						ret = session.jvHelper.get(jVarFactory.get(ret), params[3], false).toString();					
					}
				}
				results.add(ret);	
				results.add(toVarNoCache(params[3]).toString());
				// Slot order follows each routine's parameters: F.READ puts status in slot 4,
				// F.READU adds params[5] after it, and F.READV keeps params[4] before the status.
				if (call.equals("F.READ"))
				{
					results.add(status);					
				} else if (call.equals("F.READU"))
				{
					results.add(status);
					results.add(toVarNoCache(params[5]).toString());
				} else if (call.equals("F.READV"))
				{
					results.add(toVarNoCache(params[4]).toString());
					results.add(status);
				}
			} else if (call.startsWith("CACHE.READ"))
			{
				// CACHE.READ takes no lock and returns record and status in slots 2 and 3.
				String ret = fakeRead(params[0].toString(),params[1].toString() );
				results.add(toVarNoCache(params[0]).toString());	
				results.add(toVarNoCache(params[1]).toString());

				String[] nn = ret.split(UnitTestCommon.ArraySeparator);
				String status = "";
				if (nn.length>1)
				{
					ret = nn[0];
					status = nn[1];
				}
				results.add(ret);
				results.add(status);
			} else if (call.startsWith(IO_ROUTINES.F_MATREAD.toString()))
			{
				String ret = "";
				String status = "";

				try
				{
					ret = fakeRead(params[0].toString(),params[1].toString(),call.endsWith("U"),false );
				}  catch (tUnitTestLockedException e)
				{
					if (call.endsWith("U"))
					{
						status = "RECORD LOCKED";
					}
				}
				results.add(toVarNoCache(params[0]).toString());	
				results.add(toVarNoCache(params[1]).toString());
				if (status.length()==0)
				{
					String[] nn = ret.split(UnitTestCommon.ArraySeparator);
					if (nn.length>1)
					{
						ret = nn[0];
						status = nn[1];
					}
				}
				// The record text is split on field marks into the dimensioned array held by
				// params[2].
				jVar arr = jVarFactory.get(ret);
				arr.dCount(ConstantsBasic.FM);
				jVar target = toVarNoCache(params[2]);
				final jAtVariable atVar = this.session.atVar;
				MATPARSE(target, null, null, arr, atVar.FM,null);
				
				
				results.add(arr.toString());	
				results.add(toVarNoCache(params[3]).toString());
				results.add(toVarNoCache(params[4]).toString());
				results.add(status);
				if (call.startsWith("F.MATREADU"))
				{
					results.add(toVarNoCache(params[6]).toString());
				}				
			} else  if (call.startsWith(IO_ROUTINES.F_WRITE.toString()))
			{
				// The record text in params[2] is stored under file and key, replacing an existing
				// entry.
				fakeWrite(params[0].toString(),params[1].toString(),params[2].toString());
				results.add(toVarNoCache(params[0]).toString());	
				results.add(toVarNoCache(params[1]).toString());
				results.add(toVarNoCache(params[2]).toString());
			} else  if (call.startsWith(IO_ROUTINES.F_MATWRITE.toString()))
			{
				// The dimensioned array in params[2] is joined into one dynamic array before it is
				// stored.
				jVar arr = jVarFactory.get();
				
				MATBUILD(arr, toVarNoCache(params[2]), null, null, null);
				fakeWrite(params[0].toString(),params[1].toString(),arr.toString());
				results.add(toVarNoCache(params[0]).toString());	
				results.add(toVarNoCache(params[1]).toString());
				results.add(toVarNoCache(params[2]).toString());
				results.add(toVarNoCache(params[3]).toString());
			} else  if (call.startsWith(IO_ROUTINES.F_DELETE.toString()))
			{
				fakeWrite(params[0].toString(),params[1].toString(),
						"<deleted>"
						);
				results.add(toVarNoCache(params[0]).toString());	
				results.add(toVarNoCache(params[1]).toString());
			} else
			{
				matched = false;
			}
			
			if (matched)
			{
				break;
			}
		}
		// write back the values
		if (matched)
		{
			// Only positions that have a result and hold a jVar are overwritten; literal arguments
			// stay as passed.
			for (int i=0;i<params.length;i++)
			{
				if (i<results.size() && results.get(i)!=null && params[i] instanceof jVar)
				{
					((jVar)params[i]).set(results.get(i).toString());
				}
			}
		}
		return matched;
	}

	//----------------- Asserts -----------------
	
	
	public Object assertEquals(Object expected, Object found)
	{
		// Each assertion follows this pattern: count it, record a TestCase at the script's last
		// line and raise it. The returned variable is 0 on success and 1 on failure. A failure
		// message shows both values unless the test was abandoned, in which case the abandon
		// reason is shown.
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar expected_ = toVarNoCache(expected);
		jVar found_ = toVarNoCache(found);
				
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		// Uses jVar equality, so the comparison follows the runtime's variable semantics rather
		// than plain string text.
		if (!expected_.equals(found_))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+expected_+"' <> '"+found_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+expected_+"' == '"+found_+"'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	public Object assertNotEquals(Object expected, Object found)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar expected_ = toVarNoCache(expected);
		jVar found_ = toVarNoCache(found);
				
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		if (expected_.equals(found_))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+expected_+"' == '"+found_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+expected_+"' <> '"+found_+"'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	
	public Object assertContains(Object targetString, Object value)
	{
		// Plain Java substring test on the string forms of both values.
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		String targetString_ = toVarNoCache(targetString).toString();
		String value_ = toVarNoCache(value).toString();
		
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		if (!targetString_.contains(value_))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetString_+"' do not contains '"+value_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetString_+"' contains '"+value_+"'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	public Object assertTrue(Object targetValue)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar targetValue_ = toVarNoCache(targetValue);

		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		// Truth follows the variable's toBoolean conversion; assertFalse below uses the same
		// conversion inverted.
		if (!targetValue_.toBoolean())
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetValue_+"' not 'true'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetValue_+"' is 'true'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	public Object assertFalse(Object targetValue)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar targetValue_ = toVarNoCache(targetValue);
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		if (targetValue_.toBoolean())
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetValue_+"' not 'false'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetValue_+"' is 'false'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	public Object assertGreaterThan(Object targetString, Object value)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar targetString_ = toVarNoCache(targetString);
		jVar value_ = toVarNoCache(value);
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		// op_gt gives the BASIC comparison result, which boolVal turns into a Java boolean;
		// assertLessThan does the same with op_lt.
		if (!boolVal(op_gt(targetString_, value_)))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetString_+"' not greater than '"+value_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetString_+"' is greater than '"+value_+"'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	public Object assertLessThan(Object targetString, Object value)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar targetString_ = toVarNoCache(targetString);
		jVar value_ = toVarNoCache(value);
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);
		
		if (!boolVal(op_lt(targetString_, value_)))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetString_+"' not less than '"+value_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetString_+"' is less than '"+value_+"'");
		}
		raiseEvent(tt);
		
		return result;
	}
	
	public Object assertStartsWith(Object targetString, Object value)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		String targetString_ = toVarNoCache(targetString).toString();
		String value_ = toVarNoCache(value).toString();
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);

		if (!targetString_.startsWith(value_))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetString_+"' do not starts with '"+value_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetString_+"' starts with '"+value_+"'");
		}
		raiseEvent(tt);
		
		return result;
	}

	
	public Object assertEndsWith(Object targetString, Object value)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		String targetString_ = toVarNoCache(targetString).toString();
		String value_ = toVarNoCache(value).toString();
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);

		if (!targetString_.endsWith(value_))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetString_+"' do not end with '"+value_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetString_+"' is ending with '"+value_+"'");
		}
		raiseEvent(tt);
		
		
		return result;
	}
	
	public Object assertMatches(Object targetString, Object value)
	{
		assertCounter  ++;
		jVar result = jVarFactory.get(0);
		jVar targetString_ = toVarNoCache(targetString);
		jVar value_ = toVarNoCache(value);
		
		TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(tt);

		// op_match applies the BASIC MATCHES operator with value as the pattern.
		if (!boolVal(op_match(targetString_, value_)))
		{
			if (abandonedReason!=null)
			{
				tt.setMessage(abandonedReason);
			} else
			{
				tt.setMessage("'"+targetString_+"' do not match '"+value_+"'");
			}
			tt.setStatus(TestCase.FAILURE);
			//flag the failure
			result.set(1L);
		} else
		{
			tt.setMessage("'"+targetString_+"' is matching '"+value_+"'");
		}
		raiseEvent(tt);

		return result;
	}
	
	
	/**
	 * Once the test is in error, assertion results are still collected in tests for the report but
	 * no assertion event is raised.
	 */
	private void raiseEvent( TestCase tt)
	{
		// assertions are not reported once the test is in error
		if (testError==null)
		{
			super.raiseEvent(EVENT_TYPE.ASSERTION, tt.toEvent());
		}
	}

	/**
	 * Marker for setRecord, which turns a value whose object is "any" into the wildcard "*" for
	 * file or key.
	 */
	public Object any()
	{
		jVar matchAnyObject = jVarFactory.get();
		matchAnyObject.setObject("any");
		return matchAnyObject;
	}
	
	/**
	 * The matcher methods below tag the given variable's object slot with a tUnitTestStub modifier
	 * name and return that same variable.
	 */
	public Object matches(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.MATCHES.name()); 
		return matchesObject;
	}
	
	public Object isTrue(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.TRUE.name()); 
		return matchesObject;
	}
	
	public Object isFalse(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.FALSE.name()); 
		return matchesObject;
	}
	
	
	
	public Object contains(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.CONTAINS.name()); 
		return matchesObject;
	}
	
	public Object endsWith(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.ENDS.name()); 
		return matchesObject;
	}
	
	public Object startsWith(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.STARTS.name()); 
		return matchesObject;
	}
	
	public Object greaterThan(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.GREATER.name()); 
		return matchesObject;
	}
	
	public Object lessThan(Object object)
	{
		jVar matchesObject = toVarNoCache(object);
		matchesObject.setObject(tUnitTestStub.MODIFIER.LESS.name()); 
		return matchesObject;
	}

	public Object same()
	{
		jVar matchSameObject = jVarFactory.get();
		matchSameObject.setObject("same");
		return matchSameObject;
	}
	
	/**
	 * One assertion result, rendered both as a JUnit testcase element and as an AssertionEvent.
	 */
	private class TestCase
	{
//		<?xml version="1.0" encoding="UTF-8" ?>
//		<testsuite errors="0" failures="0" name="FMLS.CREATE.RECLEN" tests="1" time="0">
//		<testcase classname="FMLS.CREATE.RECLEN" name="FMLS.CREATE.RECLEN" time="0">
		private final String className;
		private final String testName;
		private String message = null;
		
		private static final int SUCCESS = 0;
		private static final int WARNING = 1;
		private static final int FAILURE = 2;
		private int status = SUCCESS;
		private final int lineNumber;
		private final int  testNo;
		private final String description ;
		
		private TestCase(String className, String testName, int lineNumber, int testNo)
		{
			this.className = className;
			this.testName = testName;
			this.lineNumber = lineNumber;
			// Stored as testCounter minus one, so an assertion made while testCounter is 1 reports
			// test 0.
			this.testNo = testNo-1;
			// The framework's current description is captured when the result is created, not when
			// it is reported.
			this.description = tUnitTestFramework.this.description ;
		}

		private void setMessage(String message)
		{
			this.message = message;
		}

		private int getStatus()
		{
			return status;
		}
		
		public void setStatus(int status)
		{
			this.status = status;
		}
		
		/**
		 * Only FAILURE gives a failure element; SUCCESS and WARNING are both written as success.
		 */
		public String toString()
		{
			final StringBuilder sb = new StringBuilder("<testcase classname=\"");
			sb.append(className).append("#").append(testNo).append("\" name=\"").append(this.testName).append("\" time=\"0\" >").append("\n");
			if (this.getStatus()==TestCase.FAILURE)
			{
				sb.append("<failure type=\"Failed\">").append("\n");
				sb.append("<![CDATA[").append(message).append("]]>").append("\n");
				sb.append("</failure>").append("\n");
			} else
			{
				sb.append("<success>").append("\n");
				sb.append("<![CDATA[").append(message).append("]]>").append("\n");
				sb.append("</success>").append("\n");
			}
			sb.append("</testcase>");
			return sb.toString();
		}
		
		/**
		 * Maps the status to the event status: FAILURE to ERROR, WARNING to WARNING, SUCCESS to
		 * OK.
		 */
		public RuntimeEvent toEvent()
		{
			AssertionEvent.STATUS status = AssertionEvent.STATUS.OK;
			switch (this.getStatus())
			{
				case TestCase.FAILURE:
					status = AssertionEvent.STATUS.ERROR;
					break;

				case TestCase.WARNING:
					status = AssertionEvent.STATUS.WARNING;
					break;
					
				case TestCase.SUCCESS:
					status = AssertionEvent.STATUS.OK;
					break;			
			}

			AssertionEvent event = new AssertionEvent(targetCopy,status,testNo);
			event.setTest(this.testName);
			event.setMessage(this.message);
			event.setTestCase(this.className);
			event.setLineNumber(this.lineNumber);
			event.setDescription(this.description);
			return event;
		}
	}

	/**
	 * Returns the fake record's text, or an empty string when none matches or it was deleted.
	 */
	public Object getRecord(Object fileName, Object recordId)
	{
		String result = fakeRead( toVarNoCache(fileName).toString(), toVarNoCache(recordId).toString() );
		if (result==null || (UnitTestCommon.ArraySeparator+"RECORD NOT FOUND").equals(result))
		{
			result = "";
		}
		return jVarFactory.get(result);
	}

	/**
	 * Returns null when the variable does not hold a tUnitTestStub, which the stub setters report
	 * as false.
	 */
	private tUnitTestStub getStubFromObject(Object i)
	{
		tUnitTestStub result = null;
		jVar ii =toVarNoCache(i);
		if (null!=ii)
		{
			Object o = ii.getObject();
			if (null!=o && o instanceof tUnitTestStub)
			{
				result = (tUnitTestStub)o;
			}
		}
		return result;
	}
	
	public Object setRepeatable(Object stub)
	{
		tUnitTestStub tt = getStubFromObject(stub);
		if (null != tt)
		{
			tt.setRepeatable();
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}

	public Object setStopping(Object stub)
	{
		tUnitTestStub tt = getStubFromObject(stub);
		if (null != tt)
		{
			tt.setStopping();
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}

	public Object setTestNumber(Object stubName, Object testNo)
	{
		tUnitTestStub tt = getStubFromObject(stubName);
		if (null != tt)
		{
			tt.setTestNumber(asjVar(testNo).intValue());
			return jVarFactory.getBoolean(true);
		}
		return jVarFactory.getBoolean(false);
	}

	/**
	 * Returns 0 both when the stub was never invoked and when the argument holds no stub.
	 */
	public Object getNbInvocation(Object stubName)
	{
		tUnitTestStub tt = getStubFromObject(stubName);
		if (null != tt)
		{
			return jVarFactory.get(tt.getNbInvocation());
		}
		return jVarFactory.get(0);
	}

	
	/**
	 * With takeLock false, the four-argument fakeRead never throws the lock exception, so the
	 * catch only satisfies the signature.
	 */
	protected String fakeRead(String fileName, String key)
	{
		try
		{
			return fakeRead(fileName,key,false,false);
		} catch (tUnitTestLockedException utle)
		{
			//we ignore the exception here;
			return null;
		}
	}

	
	/**
	 * Collects every record that the search key matches (wildcard entries included), sorts them
	 * and uses the first. A "<deleted>" value counts as absent. An absent record gives the
	 * separator followed by "RECORD NOT FOUND" unless ignoreNotFound is set, then null.
	 */
	protected String fakeRead(String fileName, String key, boolean takeLock, boolean ignoreNotFound) throws tUnitTestLockedException
	{
		String rec = null;

		List<tUnitTestRecord> found = new ArrayList<tUnitTestRecord>();
		tUnitTestRecord search = new tUnitTestRecord(fileName,key, null);
		for (tUnitTestRecord r : reads)
		{
			if (search.matches(r))
			{
				found.add(r);
			}
		}
		if(found.size()>0)
		{
			Collections.sort(found);
			tUnitTestRecord ff = found.get(0);
			// The lock check uses the chosen record only, and only when the caller asks to take a
			// lock.
			if (takeLock && ff.isLocked())
			{
				throw new tUnitTestLockedException();
			}
			if (ff.value!=null)
			{
				rec = ff.value.toString();
				if (rec.equals("<deleted>"))
				{
					rec  = null;
				}
			} 
		}
		
		if (rec == null && !ignoreNotFound)
		{
			rec = UnitTestCommon.ArraySeparator+"RECORD NOT FOUND";
		}
		return rec;
	}

	/**
	 * Returns 0 only when every key already had a record. Keys without one still receive a
	 * deletion marker, but the result is then 1.
	 */
	public int fakeDelete(String fileName, String[] keys)
	{
		boolean result = true;
		
		for(String key : keys)
		{
			result &= fakeWrite(fileName,key,"<deleted>");
		}
		if ( result )
		{
			return 0;
		}
		return 1;
	}

	
	/**
	 * Updates the value of an equal record in place or appends a new one; returns whether the
	 * record already existed.
	 */
	public boolean fakeWrite(String fileName, String key, String value)
	{
		
		jVar val = null;
		tUnitTestRecord record = new tUnitTestRecord(fileName,key, null);
		int pos = reads.indexOf(record);
		if(pos>=0)
		{
			tUnitTestRecord rr = reads.get(pos);
			rr.value = jVarFactory.get(value);
		} else
		{
			record.value = jVarFactory.get(value);
			reads.add(record);
		}
		
		return pos>=0;
	}

	/**
	 * Writes the JUnit-style report only when "temn.tafj.utf.generate.results" is true, to the
	 * configured directory or to "../testResults" beside the classes directory. errors is 1 when
	 * the test ended in error, failures counts FAILURE entries, and time is in seconds, e.g. 2500
	 * ms gives 2.5. The file is named after the script, with ".xml" appended.
	 */
	private void generateJunitResult(String testCaseName, List<TestCase> results, long timeInMillisecond)
	{
		if ( !TAFJSystem.getInstance().getProperty("temn.tafj.utf.generate.results", false))
		{
			return;
		}
		FileOutputStream outputStream = null;
		String dirResults = TAFJSystem.getInstance().getProperty("temn.tafj.utf.results.directory", null);
		File resultsPath  = null;
		if(dirResults == null)
		{
			String outputDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR);
			 resultsPath = new File(outputDir, "../testResults"); 
		}
		else
		{
			resultsPath = new File(dirResults);
		}
		int nbErrors = testError!=null?1:0;
		int nbFailures = 0;
		
		for(TestCase tt : results)
		{
			if (tt.getStatus()==TestCase.FAILURE)
			{
				nbFailures ++;
			}
		}
		StringBuilder sb = new StringBuilder();

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ").append("\n");
		sb.append("<?xml-stylesheet type=\"text/xsl\" href=\"http://repository.example/xsl/junit-doc.xsl\"?>").append("\n");
		double time = ((double)timeInMillisecond/(double)1000);
		String timestamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date())+"T"+new SimpleDateFormat("HH:mm:ss").format(new Date());
		sb.append("<testsuite errors=\"").append(nbErrors).append("\" failures=\"").append(nbFailures).append("\" name=\"").append(testCaseName).append("\" tests=\"").append(results.size()).append("\" notperformed=\"0\" time=\"").append(time).append("\" timestamp=\"").append(timestamp).append("\">").append("\n");

		// A test in error gets an extra "testSuite" testcase holding the error message, ahead of
		// the assertion results.
		if (testError!=null)
		{
			sb.append("<testcase classname=\""+testCaseName+"\" name=\"testSuite\" time=\"0\" >").append("\n");
			sb.append("<failure type=\"Error\">").append("\n");
			sb.append("<![CDATA["+testError+"]]>").append("\n");
			sb.append("</failure>").append("\n");
			sb.append("</testcase>").append("\n");
		}
		int i = 1;
		for(TestCase tt : results)
		{
			sb.append(tt.toString()).append("\n");
		}
		sb.append("</testsuite>");
		
		try {
		    if (!resultsPath.exists())
		    {
				resultsPath.mkdirs();
			}

			File outfile = new File(resultsPath, testCaseName+".xml");
			outputStream = new FileOutputStream(outfile);			
		    outputStream .write(sb.toString().getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally
		{
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies a value for storage in stubs and records. Unlike asjVar, any jVar that is not a
	 * common is cloned, while a common variable is kept as the same object.
	 */
	protected final jVar toNewVar(Object value)
	{
		jVar result = null;
		if (value == null)
		{
			result = jVarFactory.get((String) null);
		} else if (value instanceof jVarImpl)
		{
			result = (jVar) value;
			if (!result.IsCommon())
			{
				result = (jVar) result.clone();
			}
		} else if (value instanceof String)
		{
			result = jVarFactory.get((String) value);
		} else if (value instanceof Integer)
		{
			result = jVarFactory.get((Integer) value);
		} else if (value instanceof Double)
		{
			result = jVarFactory.get((Double) value);
		} else if (value instanceof Long)
		{
			result = jVarFactory.get((Long) value);
		} else if (value instanceof Character)
		{
			result = jVarFactory.get((Character) value);
		} else if (value instanceof CharArray)
		{
			result = jVarFactory.get((CharArray) value);
		} else if (value instanceof PreciseDecimal)
		{
			result = jVarFactory.get((PreciseDecimal) value);
		} else
		{
			result = (jVar) value;
			if (!result.IsCommon())
			{
				result = (jVar) result.clone();
			}
		}
		return result;
	}
	
	
	/**
	 * On COMPLETION a script without any assertion gets a failure, the elapsed time is computed,
	 * the report is written and the listener is removed from the session.
	 */
	@Override
	public void eventOccured(jSession session, EVENT_TYPE type, RuntimeEvent event)
	{
		if (type == EVENT_TYPE.COMPLETION)
		{
			if (assertCounter==0)
			{
				TestCase tt = new TestCase(runtime.getBASICName(), "assert #"+0, 0, testCounter);
				tt.setMessage("Invalid test. No assertion");
				tt.setStatus(TestCase.FAILURE);
				raiseEvent(tt);
			}
			timeMillis = System.currentTimeMillis() - timeMillis;
			generateJunitResult(this.runtime.getBASICName(), tests,timeMillis);
			session.removeRuntimeEventListener(tUnitTestFramework.class);
		}
	}

	/**
	 * Adds a common-variable condition to the stub; findStub only returns a stub whose
	 * matchesConditions accepts the current state. addStubPropertyCondition adds a property
	 * condition the same way.
	 */
	public Object addStubCommonCondition(Object name, Object commonVarName, Object newCommonValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{		
			stub.addCommonCondition(toVarNoCache(commonVarName),  toNewVar(newCommonValue));
		}
		return jVarFactory.getBoolean(false);
	}
	
	public Object addStubPropertyCondition(Object name, Object component, Object propertyName, Object newPropertyValue)
	{
		tUnitTestStub stub  = getStubFromObject(name);
		if (null != stub)
		{		
			stub.addPropertyCondition(this,toVarNoCache(component).toString(),toVarNoCache(propertyName).toString(),toNewVar(newPropertyValue));
		}
		return jVarFactory.getBoolean(false);
	}

	
	/**
	 * Routines that doDirectCall never runs; a call to one returns null with a warning.
	 */
	static List<String> EXCEPTIONS = new ArrayList<String>();
	static {EXCEPTIONS.add("LOG.WRITE");}
	
	/**
	 * Redirects the diagnostic messages of findStub.
	 */
	protected final void setOut(PrintStream out)
	{
		this.out  = out;
	}
	
	
}
