/*
 * Runs application tests that drive the wrapped runtime through OFS requests and report each check
 * as a runtime event. Each runOfs call registers this object on the wrapped runtime's session
 * once, brackets the request with UTF START and END events, and starts the OFS connection the
 * first time with console output hidden. It then sends the request through OFS.BULK.MANAGER and
 * increments the static testCounter. The assert methods count checks per request in assertCounter,
 * build a TestCase, raise an ASSERTION event and return a 0/1 flag. Mocked field values are stored
 * per file and record and written into record data by processMockedData.
 */
package com.fendenor.tafj.applicationtest;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.jVarImpl;
import com.fendenor.tafj.runtime.AssertionEvent;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;
import com.fendenor.tafj.runtime.UnitTestEvent;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.unittest.tUnitTestFramework;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class tApplicationTestFramework extends jRunTime implements RuntimeEventListener {

	private int assertCounter=0;
	/**
	 * Every TestCase built by an assert method is appended here and never removed, so it spans all
	 * runs of this instance.
	 */
	final List<TestCase> tests = new ArrayList<TestCase>();

	private boolean fromEclipse=false;
	private final jRunTime runtime;
	private String testError = null;
	/**
	 * Static, so the number is shared by every instance; it starts at 1 and only runOfs increments
	 * it, after its END event.
	 */
	private static int testCounter = 1;
	private String description;

	public jSession getEarlySession() {
		
		// The inherited session is only set inside runOfs, so date and time calls made before the
		// first request fall back to the wrapped runtime's session.
		if(super.getSession()==null){
			return runtime.getSession();
		}else{
			return super.getSession();
		}
	}
	// Initialise the application test run time.
	public tApplicationTestFramework(jRunTime runtime2) {
		super();
		this.runtime = runtime2;
		// True only when the system property "eclipse" is exactly "true"; a missing property gives
		// false.
		fromEclipse = ("true".equals(System.getProperty("eclipse")));
	}

	public Object setDescription(Object description){
		// The text is copied into each TestCase when it is built, so changing it later leaves
		// existing test cases as they were.
		this.description = toVarNoCache(description).toString();
		return null;
	}
	
	/**
	 * Handles runtime events; on completion reports a test without assertions.
	 * 
	 * @param session
	 *            Session raising the event.
	 * @param type
	 *            Fendenor event type.
	 * @param event
	 *            Runtime event.
	 */
	public void eventOccured(jSession session, EVENT_TYPE type, RuntimeEvent event) {

		// A run that finished with no assertion since the last runOfs is reported as a FAILURE
		// here, while runOfs reports the same case as a WARNING.
		if (type == EVENT_TYPE.COMPLETION) {
			if (assertCounter == 0) { // Invalid Test no Assertions
				// Test number 0 with the current counter: TestCase stores testCounter - 1, so this
				// names the run that just ended.
				TestCase test = new TestCase(runtime.getBASICName(), "assert #" + 0, 0, testCounter);
				test.setMessage("Invalid test. No assertion");
				test.setStatus(test.FAILURE);
				raiseEvent(test);
			}
			session.removeRuntimeEventListener(tUnitTestFramework.class);
		}
	}

	private void initialiseOfs() {

		// Hide the output that initialise the connection
		final PrintStream out = System.out;
		// A sink that drops every byte, so text printed while the connection starts does not reach
		// the console.
		OutputStream hide=new OutputStream(){
			public void write(int arg0) throws IOException {}};
		System.setOut(new PrintStream(hide));
		// The source is put into the environment and also passed on the command line before the
		// call.
		runtime.PUTENV("OFS_SOURCE=" + OFS_SOURCE);
		try{
			runtime.session.setCommand("JF.INITIALISE.CONNECTION " + OFS_SOURCE);
			runtime.CALL("JF.INITIALISE.CONNECTION");
		} catch (Exception e) { 
			/* Do Nothing for this exception. */
		}
		ofsInitialised = true;
		// Restores the console stream captured before the call.
		System.setOut(out);
	}

	private String OFS_SOURCE = "GCS";
	private boolean ofsInitialised = false;
	private boolean initialised = false;

	public Object setOfsSource(Object propOfsSource) {
		// The same source leaves the connection state as it is; a different one clears
		// ofsInitialised so the next runOfs starts the connection again.
		if (OFS_SOURCE.equals(propOfsSource.toString())) {
			return jVarFactory.get();
		} else
			OFS_SOURCE = propOfsSource.toString();
		ofsInitialised = false;
		return jVarFactory.get();
	}

	public Object runOfs(Object uDBOfsRequest) {
		// Refreshed on every call so inherited event raising goes through the wrapped runtime's
		// current session.
		super.session=runtime.getSession();
		// Listener and runner registration happens once per instance until reset clears the flag.
		if(!initialised){
			runtime.session.addRuntimeEventListener(this);
			
			runtime.session.setApplicationTestRunner(this);
			initialised = true;
		}
		// generate invalid testcase for no assertion
		if(testCounter>1){
			if(assertCounter == 0){
				TestCase test = new TestCase(runtime.getBASICName(), "assert #" + 0, 0, testCounter);
				test.setMessage("Invalid test. No assertion");
				test.setStatus(test.WARNING);
				raiseEvent(test);
			}
		}
		
		// Assertions made after this request count from 1 again.
		assertCounter=0;	
		
		super.raiseEvent(EVENT_TYPE.UTF, new UnitTestEvent(runtime.getBASICName(), UnitTestEvent.TYPE.START,  testCounter));
		if (!ofsInitialised) {
			initialiseOfs();
		}
		jVar uDBOfsRequestVar = toVarNoCache(uDBOfsRequest);
		jVar usOfsResponseVar = jVarFactory.get();
		jVar uButAllSuccessfulVar = jVarFactory.get();
		// OFS.BULK.MANAGER fills the response and the all-successful flag; a thrown exception is
		// ignored, leaving both as the empty values created above.
		try {
			runtime.CALL_AT("OFS.BULK.MANAGER", uDBOfsRequestVar, usOfsResponseVar, uButAllSuccessfulVar);
		} catch (Exception e) { // Do nothing on purpose.
		}
		session.setHushed(false); // Make sure the session is not left hushed.
		// The third argument read as a boolean gives the value later returned by
		// isRequestCommitted.
		this.requestsCommitted = ((jVarImpl)uButAllSuccessfulVar).toBoolean();
		super.raiseEvent(EVENT_TYPE.UTF, new UnitTestEvent(runtime.getBASICName(), UnitTestEvent.TYPE.END, testCounter));
		// Incremented after END, so assertions that follow this request use the new value;
		// TestCase subtracts 1 to match it. Example: the first request uses 1, the counter becomes
		// 2, and its assertions get test number 1.
		testCounter++;
		return usOfsResponseVar;
	}
	

	private boolean requestsCommitted = false;
	
	public Object isRequestCommitted(){
		return jVarFactory.get(requestsCommitted);
	}
	
	
	public Object mockData(Object uFileName, Object uRecordId,Object uFm, Object uVm, Object uSm, Object sData) {
		jVar fileNameVar = toVarNoCache(uFileName);
		jVar recordIdVar = toVarNoCache(uRecordId);

		// Key is file name and record id joined by "*", e.g. "FILE" and "123" give "FILE*123",
		// matching the key built in processMockedData.
		String key = fileNameVar.toString() + "*" + recordIdVar.toString();

		List<MockedData> list = hmMockedData.get(key);
		if (list == null) {
			list = new ArrayList<MockedData>();
			hmMockedData.put(key, list);
		}
		jVar fmVar = toVarNoCache(uFm);
		jVar vmVar = toVarNoCache(uVm);
		jVar smVar = toVarNoCache(uSm);
		jVar dataVar = toVarNoCache(sData);
		
		// Entries are appended, never replaced; if two target the same position, the later one
		// wins when they are applied in order.
		list.add(new MockedData(fmVar.toInt(),vmVar.toInt(),smVar.toInt(),dataVar.toString()));
		return jVarFactory.get();
	}
	
	public Object mockData(Object uFileName, Object uRecordId,Object uFm, Object uVm, Object sData) {
		
		// A value mark of 0 goes to the six-argument form; sub-value mark 0 is passed the same
		// way.
		return mockData(uFileName, uRecordId, uFm, uVm, 0, sData);
	}
	
	public Object mockData(Object uFileName, Object uRecordId,Object uFm, Object sData) {
		
		return mockData(uFileName, uRecordId, uFm, 0, 0, sData);
	}
	
	/**
	 * One field, value and sub-value position with the text to write there, as given to mockData.
	 */
	class MockedData{
		private final int fm;
		private final int vm;
		private final int sm;
		private final String value;
		private MockedData(int fm, int vm, int sm, String value) {
			this.fm = fm;
			this.vm = vm;
			this.sm = sm;
			this.value = value;
		}
		
	}
	
	
	private final HashMap<String,List<MockedData>> hmMockedData = new HashMap<String,List<MockedData>>();
	
	
	public void processMockedData(String uFileName, jVar uRecordIdVar, jVar sDataVar) {
		
		// Builds the same "file*record" key that mockData stores under.
		String key = uFileName + "*" + uRecordIdVar.toString();
		
		List<MockedData> list = hmMockedData.get(key);
		if (list == null){
			return; //Nothing to mock
		}else{

			// Entries are written in the order they were registered, over whatever data the record
			// already holds.
			Iterator<MockedData> it = list.iterator();
			while (it.hasNext()) {  // replace the data
				MockedData mockedData = it.next();
				sDataVar.set(mockedData.fm, mockedData.vm, mockedData.sm, mockedData.value, null);
			}
		}				
	}
	
	/**
	 * Converts the file name to text and applies the same key lookup.
	 */
	public void processMockedData(jVar uFileNameVar, jVar uRecordIdVar, jVar sDataVar) {
		processMockedData(uFileNameVar.toString(),uRecordIdVar,sDataVar);
	}
	
	public Object reset(){	
		getEarlySession().resetDateTime();
		// Setting "GCS" forces a new connection start only when the current source differs.
		setOfsSource("GCS");
		hmMockedData.clear();
		// Clearing the flag makes the next runOfs register this object on the session again;
		// testCounter and assertCounter keep their values.
		initialised = false;
		return null;
	}

	public Object resetDateTime() {
		getEarlySession().resetDateTime();
		return null;
	}

	public Object setDate(Object uYear, Object uMonth, Object uDay) {
		// Each part is converted to an int before being passed to the session clock.
		int year = toVarNoCache(uYear).toInt();
		int month = toVarNoCache(uMonth).toInt();
		int day = toVarNoCache(uDay).toInt();
		getEarlySession().setDate(year, month, day);
		return null;
	}

	public Object setTime(Object uHours, Object uMinutes, Object uSeconds) {
		int hours = toVarNoCache(uHours).toInt();
		int minutes = toVarNoCache(uMinutes).toInt();
		int seconds = toVarNoCache(uSeconds).toInt();
		getEarlySession().setTime(hours, minutes, seconds);
		return null;
	}

	public Object assertEquals(Object uExpected, Object uObtained) {
		// Counted before the TestCase is built, so the first check after a request is named
		// "assert #1".
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar expected = toVarNoCache(uExpected);
		jVar obtained = toVarNoCache(uObtained);

		// The line number is the last one the wrapped runtime reports, so it points at the calling
		// BASIC statement.
		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		if (!expected.equals(obtained)) {
			test.setMessage("'" + expected + "' <> '" + obtained + "'");
			test.setStatus(test.FAILURE);
			// The returned flag is 0 when the check passes and 1 when it fails.
			isFail.set(1L);
		} else {
			test.setMessage("'" + expected + "' == '" + obtained + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertNotEquals(Object uNotExpected, Object uObtained) {

		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar notExpected = toVarNoCache(uNotExpected);
		jVar obtained = toVarNoCache(uObtained);

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Fails when the two values are equal by jVar equality; the message then shows both with
		// "==".
		if (notExpected.equals(obtained)) {
			test.setMessage("'" + notExpected + "' == '" + obtained + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + notExpected + "' <> '" + obtained + "'");
		}
		raiseEvent(test);

		return isFail;

	}

	public Object assertContains(Object uRaw, Object uToFind) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		String raw = toVarNoCache(uRaw).toString();
		String toFind = toVarNoCache(uToFind).toString();

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Plain substring test on the text forms; an empty search string always passes.
		if (!raw.contains(toFind)) {
			test.setMessage("'" + raw + "' do not contains '" + toFind + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + raw + "' contains '" + toFind + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertTrue(Object uValue) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar value = toVarNoCache(uValue);

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Passes when the value converts to a true boolean; the message quotes the value itself.
		if (!value.toBoolean()) {
			test.setMessage("'" + value + "' not 'true'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + value + "' is 'true'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertFalse(Object uValue) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar value = toVarNoCache(uValue);

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		if (value.toBoolean()) {
			test.setMessage("'" + value + "' not 'false'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + value + "' is 'false'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertGreaterThan(Object uExpected, Object uObtained) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar expected = toVarNoCache(uExpected);
		jVar obtained = toVarNoCache(uObtained);

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Passes only when the first argument is greater than the second under the runtime's op_gt
		// comparison.
		if (!boolVal(op_gt(expected, obtained))) {
			test.setMessage("'" + expected + "' not greater than '" + obtained + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + expected + "' is greater than '" + obtained + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertLessThan(Object uExpected, Object uObtained) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar expected = toVarNoCache(uExpected);
		jVar obtained = toVarNoCache(uObtained);

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Passes only when the first argument is less than the second under op_lt.
		if (!boolVal(op_lt(expected, obtained))) {
			test.setMessage("'" + expected + "' not less than '" + obtained + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + expected + "' is less than '" + obtained + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertStartsWith(Object uRaw, Object uTerm) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		String raw = toVarNoCache(uRaw).toString();
		String term = toVarNoCache(uTerm).toString();

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Case-sensitive prefix test on the text forms; an empty term always passes.
		if (!raw.startsWith(term)) {
			test.setMessage("'" + raw + "' do not starts with '" + term + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + raw + "' starts with '" + term + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertEndsWith(Object uRaw, Object uTerm) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		String raw = toVarNoCache(uRaw).toString();
		String term = toVarNoCache(uTerm).toString();

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// Case-sensitive suffix test on the text forms; an empty term always passes.
		if (!raw.endsWith(term)) {
			test.setMessage("'" + raw + "' do not end with '" + term + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + raw + "' is ending with '" + term + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	public Object assertMatches(Object uTerm, Object uRaw) {
		assertCounter++;

		jVar isFail = jVarFactory.get(0);
		jVar term = toVarNoCache(uTerm);
		jVar raw = toVarNoCache(uRaw);

		TestCase test = new TestCase(runtime.getBASICName(), "assert #" + assertCounter, runtime.getLastLineNumber(), testCounter);
		tests.add(test);

		// The term is the first operand of op_match and the raw value the second, in the reverse
		// order of the other text checks.
		if (!boolVal(op_match(term, raw))) {
			test.setMessage("'" + term + "' do not match '" + raw + "'");
			test.setStatus(test.FAILURE);
			isFail.set(1L);
		} else {
			test.setMessage("'" + term + "' is matching '" + raw + "'");
		}
		raiseEvent(test);

		return isFail;
	}

	private void raiseEvent(TestCase test) {
		// While testError holds a value nothing is raised; the TestCase is still kept in tests.
		if (testError != null) // This is follow up error of a test=> no need to
								// report
			return;
		super.raiseEvent(EVENT_TYPE.ASSERTION, test.toEvent());
	}
	
	private class TestCase {
		private final String className;
		private final String testName;
		private String message = null;
		/**
		 * Status codes used by setStatus; WARNING is rendered like SUCCESS in toString but maps to
		 * its own status in toEvent.
		 */
		private final int SUCCESS = 0;
		private final int WARNING = 1;
		private final int FAILURE = 2;
		private int status = SUCCESS;
		private final int lineNumber;
		private final int testNo;
		private final String description;
		private TestCase(String className, String testName, int lineNumber, int testNo) {
			super();
			this.className = className;
			this.testName = testName;
			this.lineNumber = lineNumber;
			// Stored one below the counter passed in, since assertions follow runOfs's increment.
			this.testNo = testNo - 1;
			this.description = tApplicationTestFramework.this.description;
		}

		private void setMessage(String message) {
			this.message = message;
		}

		private int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * Produces a testcase element in a JUnit-like XML form; the message is wrapped in CDATA
		 * and the time is always 0.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("<testcase classname=\"");
			sb.append(className).append("#").append(testNo).append("\" name=\"").append(testName);
			sb.append("\" time=\"0\" >").append("\n");
			// Only FAILURE gives a failure element; SUCCESS and WARNING both give a success
			// element.
			if (getStatus() == FAILURE) {
				sb.append("<failure type=\"Failed\">").append("\n");
				sb.append("<![CDATA[").append(message).append("]]>").append("\n");
				sb.append("</failure>").append("\n");
			} else {
				sb.append("<success>").append("\n");
				sb.append("<![CDATA[").append(message).append("]]>").append("\n");
				sb.append("</success>").append("\n");
			}
			sb.append("</testcase>");

			return sb.toString();
		}
		/**
		 * Maps SUCCESS to OK, WARNING to WARNING and FAILURE to ERROR; the OK default covers any
		 * other code.
		 */
		public RuntimeEvent toEvent(){ 
			AssertionEvent.STATUS stat = AssertionEvent.STATUS.OK;
			switch (getStatus()) {
				case SUCCESS: stat = AssertionEvent.STATUS.OK; break;
				case WARNING: stat = AssertionEvent.STATUS.WARNING;  break;
				case FAILURE: stat = AssertionEvent.STATUS.ERROR;  break;
			}
			// Every event carries the fixed label "OFSRequest" with this test case's number.
			AssertionEvent ev = new AssertionEvent("OFSRequest", stat, testNo);
			ev.setTest(testName);
			ev.setMessage(message);
			ev.setTestCase(className);
			ev.setLineNumber(lineNumber);
			ev.setDescription(description);
			return ev;
		}
	}

	
}
