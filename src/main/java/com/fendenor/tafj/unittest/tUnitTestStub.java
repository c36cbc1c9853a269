package com.fendenor.tafj.unittest;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.runtime.jRunTime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This file defines the behavior of a common block during unit-testing. It
 * allows to specify which parameters you would like matching during the unit-unittestRunner. The
 * stub will then set the expected return value.
 * 
 * This is injected into the unittestRunner framework.
 * 
 */
public class tUnitTestStub implements Comparable<tUnitTestStub> {

	/** USED to code the way the Stubs are compared. */
	protected enum COMPARISON_MODE {
		/** Compares the TestNum values but not the OUT parameters. */
		TEST_NUM_NO_OUT_PARAM,
		/** Does not compare the TestNum values, compares the OUT parameters: */
		NO_TEST_NUM_EXACT,
		/** Compares the TestNum values: */
		TEST_NUM_EXACT;
	}
	/** USED to code the way the Stubs are sorted. */
	protected enum SORT_MODE {
		/** Starts the test from bigger: */
		TEST_FROM_BIGGER,
		/** Starts the test from smaller: */
		TEST_FROM_SMALLER;
	}
	/** This enum describes the different modifiers used in Stub definition to compare OUT parameters. */
	protected enum MODIFIER {
		EQUALS,
		/** Use matchOp to compare the parameters. */
		MATCHES,
		/** Use gtOp to compare the parameters. */
		GREATER,
		/** Use ltOp to compare the parameters. */
		LESS,
		/** Checks if the parameter is false. */
		FALSE,
		/** Checks if the parameter is true. */
		TRUE,
		/** Check if OUT parameter start with the one used as modifier. */
		STARTS,
		/** Check if OUT parameter ends with the one used as modifier. */
		ENDS,
		/** Checks if OUT parameter contains the one used as modifier. */
		CONTAINS;
	}

	private final String name;
	private final List<BeforeAfter> params = new ArrayList<BeforeAfter>();
	private final List<BeforeAfter> commonChange = new ArrayList<BeforeAfter>();
	private final List<PropertyAndValue> propertyChange = new ArrayList<PropertyAndValue>();
	private final List<BeforeAfter> commonConditions = new ArrayList<BeforeAfter>();
	private final List<PropertyAndValue> propertyConditions = new ArrayList<PropertyAndValue>();
	private final List<TwoKeysOneValue> writesDone = new ArrayList<TwoKeysOneValue>();
	private final List<TwoKeysOneValue> cacheChanged = new ArrayList<TwoKeysOneValue>();
	private int nbExact = 0;
	private int nbMatch = 0;
	private int nbAny = 0;
	private int nbExactConditions = 0;
	private int nbMatchConditions = 0;
	private boolean repeatable = false;
	private boolean stopping = false;
	private Object returnValue = null;
	private final long timestamp;
	private boolean isEasyQAStub = false;
	private String EASYQA_ETEXT = "";
	private int nbInvocation = 0;
	private int testNumber = -1;
	private boolean savedInContext = false;

	private static COMPARISON_MODE compMode = COMPARISON_MODE.TEST_NUM_NO_OUT_PARAM;
	private static SORT_MODE sortMode = SORT_MODE.TEST_FROM_BIGGER;

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Instantiates a new unittest stub.
	 * 
	 * @param name
	 *            routine name
	 * @param testNumber
	 *            test number
	 */
	public tUnitTestStub(final String name, final int testNumber) {
		this.name = name;
		this.testNumber = testNumber;
		timestamp = System.nanoTime();
	}

	/**
	 * Gets the stub name.
	 * 
	 * @return the stub name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Define the way we compare two Stubs.
	 * 
	 * @param compMode
	 *            comparison mode
	 */
	public static void setCompMode(final COMPARISON_MODE compMode) {
		tUnitTestStub.compMode = compMode;
	}

	/**
	 * Sort the Stubs following the given mode.
	 * 
	 * @param sortMode
	 *            sort mode
	 */
	public static void setSortMode(final SORT_MODE sortMode) {
		tUnitTestStub.sortMode = sortMode;
	}

	class BeforeAfter {
		final jVar before;
		final jVar after;

		private BeforeAfter(final jVar before, final jVar after) {
			this.before = before;
			this.after = after;
		}
	}

	class PropertyAndValue {
		final Property property;
		final jVar value;

		private PropertyAndValue(final Property property, final jVar value) {
			this.property = property;
			this.value = value;
		}
	}

	/**
	 * Access to a property of a component through its getter and setter.
	 */
	class Property {
		Method getMethod = null;
		Method setMethod = null;
		Object oComponent = null;
		final String componentMethod;

		Property(final tUnitTestFramework framework, final String className, final String property) {
			componentMethod = className + "." + property;

			Class<?> cCEF = null;
			String CECClass = "";
			try {
				final String artefactPackage = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24");
				CECClass = artefactPackage + "." + BasicConvert.convertName("component." + className + ".cl");
				cCEF = Class.forName(CECClass, true, TAFJSystem.getInstance().getClassLoader());

				try {
					// Extracting the method to get a ... value :
					getMethod = cCEF.getMethod("get" + property, new Class<?>[] {});
				} catch (Exception e) {
					getMethod = null;
				}
				try {
					// Extracting the method for set a ... value :
					setMethod = cCEF.getMethod("set" + property, new Class<?>[] { Object.class });
				} catch (Exception e) {
					setMethod = null;
				}
				// Instantiate the object :
				oComponent = cCEF.getConstructor(new Class[] { jSession.class }).newInstance(framework.getEarlySession());
			} catch (Exception e) {
				logger.error("Unexpected error while getting getters and setters for " + componentMethod, e);
			}
		}

		/**
		 * Gets the value of the property from the common block.
		 * 
		 * @return value of property
		 */
		public jVar getValue() {
			try {
				return (jVar) getMethod.invoke(oComponent, new Object[] {});
			} catch (Exception e) {
				logger.error("Failed to invoke the getter for " + componentMethod);
			}
			return null;
		}

		/**
		 * Sets the value of the property in the common block.
		 * 
		 * @param value
		 *            object to set the property to
		 */
		public void setValue(final Object value) {
			try {
				setMethod.invoke(oComponent, new Object[] { value });
			} catch (Exception e) {
				logger.error("Failed to invoke the setter for " + componentMethod);
			}
		}
	}

	/**
	 * Analyses if a stub is a read stub (read data from persistance).
	 * 
	 * @param tr
	 *            JRunTime instance used to build the record of a MATREAD stub
	 * @return whether the stub is a read stub or not
	 */
	protected TwoKeysOneValue isRead(final jRunTime tr) {
		// Only names starting with F.READ or CACHE.READ come here; F.READV and CACHE.READ shift
		// the index of the parameter used as the error/flag field (default 4, F.READV 5,
		// CACHE.READ 3).
		if (name.startsWith("F.READ") || name.startsWith("CACHE.READ")) {
			int nNum = 4;
			if (name.equals("F.READV")) {
				nNum = 5;
			} else if (name.equals("CACHE.READ")) {
				nNum = 3;
			}
			String stub4th = "";
			// Stubs with fewer parameters than nNum+1 leave the field empty instead of failing.
			if (nNum < params.size()) {
				stub4th = params.get(nNum).after.toString();
			}
			// The filed can be empty :
			if ("*".equals(stub4th)) {
				stub4th = "";
			}
			// Get the key values :
			String key1 = null;
			// Assumes at least three parameters; fewer throws IndexOutOfBoundsException. Key1 is
			// compared on getObject while key2 is compared on its string form.
			if ("any".equals(params.get(0).before.getObject())) {
				key1 = "*";
			} else {
				key1 = params.get(0).before.toString();
			}
			String key2 = null;
			if ("any".equals(params.get(1).before.toString())) {
				key2 = "*";
			} else {
				key2 = params.get(1).before.toString();
			}
			// Gets the line value :
			jVar value = params.get(2).after;
			// An empty or "*" record counts as "not found" only when the flag field is set, so a
			// read stub can signal a missing record by returning a null value.
			if ((value.length() == 0 || "*".equals(value.toString())) && stub4th.length() > 0) {
				value = null;
			}
			return new TwoKeysOneValue(key1, key2, value);
		}
		if (name.startsWith("F.MATREAD")) {
			// Requires at least six parameters; the sixth is the flag field for F.MATREAD.
			String stub6th = params.get(5).after.toString();
			// The field can be empty :
			if ("*".equals(stub6th)) {
				stub6th = "";
			}
			// Get the key values :
			final String key1 = params.get(0).before.toString();
			final String key2 = params.get(1).before.toString();
			// Gets the line value :
			jVar value = stub6th.length() == 0 ? jVarFactory.get() : null;
			if (value != null) { // Build the record from the stub's matrix:
				final int nLineNo = params.get(3).before.toInt();
				// Parameter 4 gives how many matrix elements to pack into one record, starting at
				// index 1.
				tr.MATBUILD(value, params.get(2).after, 1, nLineNo, null);
			}
			return new TwoKeysOneValue(key1, key2, value);
		}
		return null;
	}

	/**
	 * Analyses if a stub is a write stub (write record in persistance).
	 * 
	 * @return whether the stub is a write stub or not
	 */
	protected boolean isWrite() {
		// Only exact names qualify, unlike isRead which uses prefixes.
		if (name.equals("F.WRITE")) {
			return true;
		}
		if (name.equals("F.MATWRITE")) {
			return true;
		}
		if (name.equals("F.DELETE")) {
			return true;
		}
		return false;
	}

	/**
	 * Marks the stub as saved in the context.
	 */
	public void setIsSavedInContext() {
		savedInContext = true;
	}

	/**
	 * Whether the stub is saved in the context.
	 * 
	 * @return whether the stub is saved in the context
	 */
	public boolean isSavedInContext() {
		return savedInContext;
	}

	/**
	 * Analyzes the easyQA scenario to set the stub.
	 * 
	 * @param tr
	 *            JRunTime
	 * @param beforeNo
	 *            Number of parameters:
	 * @param before
	 *            Array of inputs:
	 * @param after
	 *            Array of outputs:
	 * @param Etext
	 *            Expected error message:
	 */
	// just the be-afters are needed, no conditions
	protected final void createFromEasyQA(final jRunTime tr, final Object beforeNo, final Object before, final Object after, final Object Etext) {
		// Before and after are dimensioned arrays read with 1-based indexes up to beforeNo.
		final jVar vBe = tUnitTestFramework.asjVar(before);
		final jVar vAf = tUnitTestFramework.asjVar(after);
		final jVar vNo = tUnitTestFramework.asjVar(beforeNo); // Number of parameters:
		final int nNo = vNo.intValue();
		final int bEtext = tUnitTestFramework.asjVar(Etext).length() > 0 ? 1 : 0;

		for (int i = 1; i <= nNo; i++) {
			final int[] dim1 = new int[1];
			dim1[0] = i;
			// Elements are cloned so rewriting them to "any" or "same" does not alter the caller's
			// arrays.
			jVar vB = (jVar) vBe.aGet(dim1).clone();
			jVar vA = (jVar) vAf.aGet(dim1).clone();
			// Overwrite starts here:
			if ("*".equals(vB.toString())) {
				vB.setObject("any");
			}
			// When an error text is expected every OUT parameter is left untouched, because the
			// routine is assumed to fail before filling them.
			if (bEtext != 0 || "*".equals(vA.toString())) {
				vA.setObject("same");
			}
			addParam(vB, vA);
		}

		// Is there an etext?
		if (tr != null) {
			// Common 33 of THE.GLOBUS.COMMON receives the expected error text each time the stub
			// fires; skipped when no runtime is given.
			addCommonChange(tr.getSession().getCommon("THE.GLOBUS.COMMON", 33), (jVar) tUnitTestFramework.asjVar(Etext).clone());
		}
		EASYQA_ETEXT = Etext.toString();
		isEasyQAStub = true;
	}

	/**
	 * Check if the stub was create from an easyQA file.
	 * 
	 * @return true if it was generate from an easyQA file.
	 */
	protected boolean isEasyQAStub() {
		return isEasyQAStub;
	}

	/**
	 * Returns the expected Etext.
	 * 
	 * @return expected Etext
	 */
	protected String getETEXT() {
		return EASYQA_ETEXT == null ? "" : EASYQA_ETEXT;
	}

	/**
	 * Gets the test number.
	 * 
	 * @return final int
	 */
	// Needed for sort
	protected int getTestNumber() {
		return testNumber;
	}

	/**
	 * Sets the test number.
	 * 
	 * @param testNumber
	 *            test number
	 */
	protected void setTestNumber(final int testNumber) {
		this.testNumber = testNumber;
	}

	/**
	 * Can be invoked multiple times - no need to remove it from the list.
	 */
	protected void setRepeatable() {
		repeatable = true;
	}

	protected boolean isRepeatable() {
		return repeatable;
	}

	/**
	 * Each time you call invokeStub, it STOPS the current execution.
	 */
	protected void setStopping() {
		stopping = true;
	}

	protected boolean isStopping() {
		return stopping;
	}

	/**
	 * Checks whether the stub was invoked at least once.
	 * 
	 * @return true if the stub was invoked
	 */
	protected boolean isUsed() {
		return nbInvocation > 0;
	}

	/**
	 * Gets the number of times it was invoked.
	 * 
	 * @return the number of invocations
	 */
	protected int getNbInvocation() {
		return nbInvocation;
	}

	/** Reset the number of Invocation. */
	protected void reset() {
		nbInvocation = 0;
	}

	/**
	 * A param can be the exact param (exact match), a "match Op condition" or any.
	 * 
	 * @param before
	 *            in parameter
	 * @param after
	 *            out parameter
	 */
	// Doesn't matter if it is a before or after -> we keep the naming used in
	// the Block directly
	protected void addParam(final jVar before, final jVar after) {
		params.add(new BeforeAfter(before, after));
		// A null object marks a plain value and counts as exact; "any" counts as any; a modifier
		// name counts as match. Any other object is added to params but counted nowhere, and
		// matches() later throws on it.
		if (before.getObject() == null) {
			nbExact++;
		} else if (!"any".equals(before.getObject())) {
			boolean isOneOfAllCriteria = false;
			for (final MODIFIER mod : MODIFIER.values()) {
				if (mod.name().equals(before.getObject())) {
					isOneOfAllCriteria = true;
					break;
				}
			}

			if (isOneOfAllCriteria) {
				nbMatch++;
			}
		} else {
			nbAny++;
		}
	}

	/**
	 * Gets the stub parameters.
	 * 
	 * @return the parameters
	 */
	protected List<BeforeAfter> getParams() {
		return params;
	}

	/**
	 * Keeps the returned value which should be used whenever a stub is activated.
	 * 
	 * @param returnValue
	 *            Object
	 */
	protected void setReturnValue(final Object returnValue) {
		this.returnValue = returnValue;
	}

	/**
	 * Add a change in a common made by that stub.
	 * 
	 * @param commonAndPosition
	 *            jVar
	 * @param value
	 *            jVar
	 */
	protected void addCommonChange(final jVar commonAndPosition, final jVar value) {
		commonChange.add(new BeforeAfter(commonAndPosition, value));
	}

	/**
	 * Adds a change in a property of a store.
	 * 
	 * @param tr
	 *            TUnitTestFramework
	 * @param commName
	 *            common name
	 * @param property
	 *            property
	 * @param value
	 *            value of the property
	 */
	protected void addPropertyChange(final tUnitTestFramework tr, final String commName, final String property, final jVar value) {
		// check if there is already a common that handles this property
		jVar commVar = getCommonWithProperty(tr, commName, property);
		// A common exposing the property is preferred, so the change is applied by setting the
		// common directly rather than through a reflective setter.
		if (commVar != null) {
			commonChange.add(new BeforeAfter(commVar, value));
		} else {
			// Gets the class of the stub :
			Property prop = new Property(tr, commName, property);
			propertyChange.add(new PropertyAndValue(prop, value));
		}
	}

	/**
	 * Register a write done during the execution of this block.
	 * 
	 * @param filename
	 *            name of the file
	 * @param recID
	 *            id of the record
	 * @param value
	 *            object to write
	 */
	protected void addWriteDone(final String filename, final String recID, final jVar value) {
		writesDone.add(new TwoKeysOneValue(filename, recID, value));
	}

	/**
	 * Register a cache write done during the execution of this block.
	 * 
	 * @param cacheName
	 *            name of the cache
	 * @param recID
	 *            id of the record
	 * @param value
	 *            object to write
	 */
	protected void addCacheChanged(final String cacheName, final String recID, final jVar value) {
		cacheChanged.add(new TwoKeysOneValue(cacheName, recID, value));
	}

	/**
	 * Activates a stub (if not null in XML config) - and returns the return value whose type must match the format
	 * defined by the catalogue, and whatever that OUT parameter is.
	 * 
	 * @param tr
	 *            TUnitTestFramework
	 * @param args
	 *            Object...
	 * @return the stub to be executed
	 */
	protected Object invoke(final tUnitTestFramework tr, final Object... args) throws StopRuntimeException {
		// Counted before side effects so a stopping stub still reports as used.
		nbInvocation++;
		// Add writes if needed :
		for (final TwoKeysOneValue two : writesDone) {
			// Writes, cache entries, commons and properties are all applied before the OUT
			// parameters and before any stop, so they take effect even when the stub stops
			// execution.
			tr.fakeWrite(two.key1, two.key2, two.value.toString());
		}
		// Add cache if needed :
		for (final TwoKeysOneValue two : cacheChanged) {
			tr.CachePut(two.key1, two.key2, two.value);
		}

		// Add common modifications :
		for (final BeforeAfter cA : commonChange) {
			cA.before.set(cA.after);
		}
		// Add property values :
		for (final PropertyAndValue pV : propertyChange) {
			pV.property.setValue(pV.value);
		}
		int i = 0;
		// Assumes args has at least as many entries as params; matches() checks this before invoke
		// is reached.
		for (final BeforeAfter p : params) {
			if (args[i] instanceof jVar) {
				// Only a null object is a real value to copy back; "same" and any other marker
				// leave the argument unchanged, and non-jVar arguments are never written.
				if (params.get(i).after.getObject() == null) { // Real result value
					((jVar) args[i]).set(params.get(i).after);
				} else if ("same".equals(params.get(i).after.getObject())) {
					// Do nothing to the value
				}
			}
			i++;
		}
		if (isStopping()) {
			throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { params });
		}
		return returnValue;
	}

	/**
	 * Retrieves the value of a property from a cached common that goes by the name commName.
	 * 
	 * @param tr
	 *            TUnitTestFramework
	 * @param commName
	 *            name of common
	 * @param property
	 *            property name
	 * @return the jVar
	 */
	private jVar getCommonWithProperty(final tUnitTestFramework tr, final String commName, final String property) {
		jVar ret = null;

		String methodName = "initPtr" + property;
		final String artefactPackage = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24");
		String className = artefactPackage + "." + BasicConvert.convertName("component." + commName + ".cl");
		Object oComponent = null;
		try {
			Class<?> cCEF = Class.forName(className, true, TAFJSystem.getInstance().getClassLoader());
			// The initPtr method returns the common variable itself, so setting it changes the
			// live common; any failure yields null and callers fall back to Property.
			Method method = cCEF.getMethod(methodName, new Class<?>[] {});
			oComponent = cCEF.getConstructor(new Class[] { jSession.class }).newInstance(tr.getEarlySession());
			ret = (jVar) method.invoke(oComponent, new Object[] {});
		} catch (Exception e) {
			logger.error("Component should be recompile to have the latest artefacts", e);
		}

		return ret;
	}

	/**
	 * Compares two stubs, according to the number(s) of exact/matching/any criteria used inside the before/after OUT
	 * parameters.
	 * 
	 * @param beforeAfter
	 *            the stub to compare to
	 * @return negative if this should be before the parameters, positive if this should be after the parameters.
	 */
	@Override
	public int compareTo(final tUnitTestStub beforeAfter) {
		// 1) If both have the same testNumber
		int cmp = beforeAfter.testNumber - testNumber;
		if (cmp == 0) {
			// Within one test number the final negation puts stubs with more exact, then more
			// match, then more any parameters, then more conditions, first, so the most specific
			// stub is tried first.
			cmp = nbExact - beforeAfter.nbExact;
			if (cmp == 0) {
				cmp = nbMatch - beforeAfter.nbMatch;
			}
			if (cmp == 0) {
				cmp = nbAny - beforeAfter.nbAny;
			}
			if (cmp == 0) {
				cmp = nbExactConditions - beforeAfter.nbExactConditions;
			}
			if (cmp == 0) {
				cmp = nbMatchConditions - beforeAfter.nbMatchConditions;
			}
			// If everything is equal: the creation order decides
			if (cmp == 0) {
				// Equal-criteria stubs keep creation order: the older one sorts first after
				// negation, and compareTo never returns 0 for two distinct objects, which keeps
				// both in sorted sets.
				if (beforeAfter.timestamp > timestamp) {
					cmp = 1;
				} else {
					cmp = -1;
				}
			}
			return -cmp;
		} else {
			if (sortMode == SORT_MODE.TEST_FROM_SMALLER) {
				cmp = -cmp;
			}
			return cmp;
		}
	}

	/**
	 * hashCode is not overridden, so equal stubs may hash differently.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof tUnitTestStub)) {
			return false;
		}

		final tUnitTestStub stub = (tUnitTestStub) obj;
		// A negative test number on both sides means no test is bound, so the number is ignored;
		// only NO_TEST_NUM_EXACT ignores it entirely and then also compares OUT values.
		if (compMode != COMPARISON_MODE.NO_TEST_NUM_EXACT) {
			if ((stub.testNumber >= 0 || testNumber >= 0) && stub.testNumber != this.testNumber) {
				return false;
			}
		}
		if (!stub.getName().equals(this.getName())) {
			return false;
		}

		final List<BeforeAfter> thisargs = this.params;
		final List<BeforeAfter> otherargs = stub.getParams();
		if (thisargs.size() != otherargs.size()) {
			return false;
		}
		for (int i = 0; i < thisargs.size(); i++) {
			// 1) Check the arguments:
			if (!thisargs.get(i).before.toString().equals(otherargs.get(i).before.toString())) {
				return false;
			}
			if (compMode == COMPARISON_MODE.NO_TEST_NUM_EXACT) {
				if (!thisargs.get(i).after.toString().equals(otherargs.get(i).after.toString())) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		String sMsg = this.testNumber + " : " + name + "(";
		boolean bOnce = true;
		for (final BeforeAfter param : this.params) {
			if (!bOnce) {
				sMsg += ", ";
			}
			sMsg += "\"" + param.before.toString() + "\"";
			bOnce = false;
		}
		sMsg += ")";
		return sMsg;
	}

	/**
	 * Converts the stub into source code.
	 * <ul>
	 * <li>Replaces the FM, VM and SM marks by @FM, @VM and @SM</li>
	 * <li>Strips out duplicate " : "</li>
	 * </ul>
	 * 
	 * @param sMsg
	 *            builder receiving the source code
	 */
	public void toSourceCode(final StringBuilder sMsg) {

		sMsg.append("    STUB = UTF.addStub(\"").append(name).append("\")").append("\r\n");

		for (final BeforeAfter param : this.params) {
			String beforeText = param.before.toString();
			// Example: "A" FM "B" becomes "A" : @FM : "B" once wrapped in the surrounding quotes;
			// the following replaces drop empty "" pieces left by marks at the start, end or next
			// to each other.
			beforeText = beforeText.replace(ConstantsBasic.sFM, "\" : @FM : \"");
			beforeText = beforeText.replace(ConstantsBasic.sVM, "\" : @VM : \"");
			beforeText = beforeText.replace(ConstantsBasic.sSM, "\" : @SM : \"");
			beforeText = beforeText.replace("\"\"", "");
			beforeText = beforeText.replace(":  :", ":");
			// The 5-character prefix "\"\" : " is removed so a value beginning with a mark does
			// not start with an empty string.
			if (beforeText.startsWith("\"\" : ")) {
				beforeText = beforeText.substring(5);
			}
			if (beforeText.endsWith(" : \"\"")) {
				beforeText = beforeText.substring(0, beforeText.length() - 5);
			}

			String afterText = param.after.toString();
			afterText = afterText.replace(ConstantsBasic.sFM, "\" : @FM : \"");
			afterText = afterText.replace(ConstantsBasic.sVM, "\" : @VM : \"");
			afterText = afterText.replace(ConstantsBasic.sSM, "\" : @SM : \"");
			afterText = afterText.replace("\"\"", "");
			afterText = afterText.replace(":  :", ":");
			if (afterText.startsWith("\"\" : ")) {
				afterText = afterText.substring(5);
			}
			if (afterText.endsWith(" : \"\"")) {
				afterText = afterText.substring(0, afterText.length() - 5);
			}

			sMsg.append("    UTF.addStubParam(STUB, \"").append(beforeText).append("\", \"").append(afterText).append("\")").append("\r\n");
		}
	}

	/**
	 * Adds a condition in a Common, for condition only on the stub.
	 * 
	 * @param commonAndPosition
	 *            call commonble block
	 * @param value
	 *            value to be set
	 */
	protected void addCommonCondition(final jVar commonAndPosition, final jVar value) {
		commonConditions.add(new BeforeAfter(commonAndPosition, value));

		// In a condition a non-null object is a modifier name and counts as match; null means
		// exact string equality.
		if (value.getObject() != null) {
			nbMatchConditions++;
		} else {
			nbExactConditions++;
		}
	}

	/**
	 * Adds a condition in a Property, for condition only on the stub.
	 * 
	 * @param tr
	 *            TUnitTestFramework
	 * @param commName
	 *            common name
	 * @param property
	 *            property
	 * @param value
	 *            value of the property
	 */
	protected void addPropertyCondition(final tUnitTestFramework tr, final String commName, final String property, final jVar value) {
		// check if there is already a common that handles this property
		jVar commVar = getCommonWithProperty(tr, commName, property);
		if (commVar != null) {
			addCommonCondition(commVar, value);
		} else {
			Property prop = new Property(tr, commName, property);
			propertyConditions.add(new PropertyAndValue(prop, value));
		}
	}

	/**
	 * Checks whether one stub matches the conditions that apply to it. The conditions can be either common or property
	 * values.
	 * 
	 * @param tr
	 *            JRunTime to treat the common/property conditions:
	 * @return true if there is no restrictions or if all match.
	 */
	protected boolean matchesConditions(final tUnitTestFramework tr) {
		// First, check the common block conditions
		for (final BeforeAfter cA : commonConditions) {
			final jVar param = cA.before;
			final jVar test = cA.after;
			boolean bMatch = true;

			// if there is no modifier, test precise equality
			if (test.getObject() != null) {
				String mod = test.getObject().toString();
				MODIFIER condition;

				try {
					condition = MODIFIER.valueOf(mod);
				} catch (final Exception e) { // Unknown modifier: no match
					// An unknown modifier in a condition makes the stub not match, whereas in
					// matches() it throws.
					return false;
				}
				switch (condition) {
				case EQUALS:
					bMatch &= param.toString().equals(test.toString());
					break;
				case MATCHES:
					bMatch &= tr.boolVal(tr.op_match(param, test));
					break;
				case CONTAINS:
					bMatch &= param.toString().contains(test.toString());
					break;
				case STARTS:
					bMatch &= param.toString().startsWith(test.toString());
					break;
				case ENDS:
					bMatch &= param.toString().endsWith(test.toString());
					break;
				case GREATER:
					bMatch &= tr.boolVal(tr.op_gt(param, test));
					break;
				case LESS:
					bMatch &= tr.boolVal(tr.op_lt(param, test));
					break;
				case TRUE:
					bMatch &= param.toBoolean();
					break;
				case FALSE:
					bMatch &= !param.toBoolean();
					break;
				}
			} else {
				bMatch &= param.toString().equals(test.toString());
			}

			if (!bMatch) {
				return false;
			}
		}

		for (final PropertyAndValue pV : propertyConditions) {
			Property prop = pV.property;
			// getValue returns null if the getter failed, and the comparisons below would then
			// throw NullPointerException.
			jVar param = prop.getValue();
			final jVar test = pV.value;
			boolean bMatch = true;

			// if there is no modifier, test precise equality
			if (test.getObject() != null) {
				String mod = test.getObject().toString();
				MODIFIER condition;
				try {
					condition = MODIFIER.valueOf(mod);
				} catch (final Exception e) { // Unknown modifier: no match
					return false;
				}

				switch (condition) {
				case EQUALS:
					bMatch &= param.toString().equals(test.toString());
					break;
				case MATCHES:
					bMatch &= tr.boolVal(tr.op_match(param, test));
					break;
				case CONTAINS:
					bMatch &= param.toString().contains(test.toString());
					break;
				case STARTS:
					bMatch &= param.toString().startsWith(test.toString());
					break;
				case ENDS:
					bMatch &= param.toString().endsWith(test.toString());
					break;
				case GREATER:
					bMatch &= tr.boolVal(tr.op_gt(param, test));
					break;
				case LESS:
					bMatch &= tr.boolVal(tr.op_lt(param, test));
					break;
				case TRUE:
					bMatch &= param.toBoolean();
					break;
				case FALSE:
					bMatch &= !param.toBoolean();
					break;
				}
			} else {
				bMatch &= param.toString().equals(test.toString());
			}

			if (!bMatch) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares the parameters used when invoking a program if they fit the requirements of the current stub.
	 * 
	 * @param tr
	 *            TUnitTestFramework:
	 * @param args
	 *            Object
	 * @return true if all parameters match the requirements (when more input parameters than stub-parameters, it is as
	 *         if the input param are ignored).
	 */
	protected boolean matches(final tUnitTestFramework tr, final Object... args) {
		int nSize = 0;
		// Fewer arguments than stub parameters never match; extra arguments are ignored.
		if (args.length < params.size()) {
			return false;
		}
		if (params.size() == 0) {
			return true;
		}
		int i = 0;
		for (final BeforeAfter param : params) {
			final jVar in = tUnitTestFramework.asjVar(args[i++]);
			final jVar test = param.before;

			// Test null -> exact match:
			if (test.getObject() == null) {
				// Exact parameters use jVar.equals, while conditions compare string forms.
				if (!test.equals(in)) {
					return false;
				}
				continue;
			}

			if ("any".equals(test.getObject())) {
				continue;
			}
			// ELSE: process the modifiers such as:
			String strMod = test.getObject().toString();
			MODIFIER mod;

			try {
				mod = MODIFIER.valueOf(strMod);
			} catch (final Exception e) { // Unknown modifier
				// Unknown modifiers are a stub definition error, so it throws instead of quietly
				// not matching.
				throw new RuntimeException("Wrong modifier ('" + strMod + "') used in Stub '" + name + "'");
			}

			boolean bMatch = true;
			switch (mod) {
			case EQUALS:
				bMatch = in.toString().equals(test.toString());
				break;
			case MATCHES:
				bMatch = tr.boolVal(tr.op_match(in, test));
				break;
			case CONTAINS:
				bMatch = in.toString().contains(test.toString());
				break;
			case STARTS:
				bMatch = in.toString().startsWith(test.toString());
				break;
			case ENDS:
				bMatch = in.toString().endsWith(test.toString());
				break;
			case GREATER:
				bMatch = tr.boolVal(tr.op_gt(in, test));
				break;
			case LESS:
				bMatch = tr.boolVal(tr.op_lt(in, test));
				break;
			case TRUE:
				bMatch = in.toBoolean();
				break;
			case FALSE:
				bMatch = !in.toBoolean();
				break;
			}
			if (!bMatch) {
				return false;
			}
		}
		return true;
	}

}
