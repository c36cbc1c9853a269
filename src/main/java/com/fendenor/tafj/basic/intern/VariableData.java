/*
 * Holds what is known about one BASIC variable: its kind (plain, argument, return value, array or
 * COMMON), its Java name from jSystem.convertNameVar, flags for initialised, used and written, a
 * type merged by setType, and the names it depends on in exprMath. The object is itself a Vector
 * of VariableDataPosition entries, one per occurrence passed to initVar or initVarArray. The init
 * methods set the kind flags and record a WhereData location, and setRead and the setWrite methods
 * update the flags as uses are found. COMMON slots come from a per-area counter in a Hashtable
 * that the caller owns and passes in.
 */
package com.fendenor.tafj.basic.intern;

import antlr.RecognitionException;

import com.fendenor.tafj.basic.BasicAST;
import com.fendenor.tafj.basic.BasicConstants;
import com.fendenor.tafj.common.basic.jSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Each Vector element is one occurrence position; compareTo orders instances by the bracketed name
 * that toString builds.
 */
public class VariableData 
extends Vector<VariableDataPosition>
implements Comparable<Object>, BasicConstants, Serializable {
	
	private static final long serialVersionUID = -5396758316790976879L;
	public String 	nameVariable = "";
	/**
	 * Every init method rederives this from nameVariable, but setNameVar changes only nameVariable
	 * and leaves this value as it was.
	 */
	public String   nameJavaVariable = "";
	public boolean 	isInit = false;
	public boolean 	isUsed = false;
	public boolean 	isWrite = false;
	/**
	 * Set only through setIsInitialised and never cleared; isInitialised() also reports true for
	 * any COMMON variable, whatever this field holds.
	 */
	private boolean	isInitialised = false;
	/**
	 * Holds a BasicConstants TYPE_ value; the init methods and setWriteStatement assign 5
	 * directly, while setType merges the new type into the current one instead of replacing it.
	 */
	public int		type = 0;
	private boolean	changeType = false;
	public boolean 	isVar = true;
	public boolean 	isArray = false;
	public Vector<String>	argArray = new Vector<String>();
	public Vector<WhereData>	whereArray = new Vector<WhereData>();
	private boolean useAsArray = false;
	private boolean useAsArrayFromComponent = false;
	public boolean 	isCommon = false;
	public String	nameCommon = "";
	public String	commonInitString = "";
	private String  commonGroup = null;
	private int     commonIdx = 0;
	public Vector<WhereData>	whereCommon = new Vector<WhereData>(); 
	/**
	 * Slot index inside the COMMON area; stays -1 until the first initCommon call assigns it.
	 */
	public int		pos = -1;
	/**
	 * One-shot flag read and set by getCommonInit and cleared by resetCommonInit.
	 */
	public boolean commonTreeWalketInit = false;
	public boolean	isArgs = false;
	public String	nameFileArgs = "";
	public int		lineArgs;
	public int		columnArgs;
	public boolean	isRet = false;
	public Vector<WhereData>	whereRet = new Vector<WhereData>();
	/**
	 * One VariableStack per dependency name, keyed by that name.
	 */
	public Hashtable<String, VariableStack> exprMath = new Hashtable<String, VariableStack>();
	int exprNum = 0;
	private boolean isConstant = false;
	/**
	 * Source lines where the variable was read while not yet initialised; filled by setRead.
	 */
	private HashSet<Integer> whereUsed = new HashSet<Integer>(); 
	public Vector<WhereData>	whereDimErrorArray = new Vector<WhereData>();

	/**
	 * The argument's location goes into the three args fields rather than a where vector, and the
	 * variable counts as initialised at once.
	 */
	public void initArgs(final String fileArgs, final int lineArgs, int columnArgs, final String name) {
		this.isArgs = true;
		this.isVar = false;
		this.isInit = true;
		this.isUsed = true;
		this.type = 5;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		this.nameFileArgs = fileArgs;
		this.lineArgs = lineArgs;
		this.columnArgs = columnArgs;
		this.setIsInitialised();
	}

	/**
	 * Unlike initArgs, this sets neither isInit nor the initialised flag, and each call appends
	 * another location to whereRet.
	 */
	public void initRet(final String fileName, final int line, final int pos, final String name) {
		this.isRet = true;
		this.isVar = false;
		this.isUsed = true;
		this.type = 5;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		this.whereRet.add(new WhereData(fileName, line, pos, name));
	}

	public void initArray(final String fileName, final int line, final int pos, final String name) {
		this.isArray = true;
		this.isVar = false;
		this.isInit = true;
		this.isUsed = true;
		this.type = 5;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		this.whereArray.add(new WhereData(fileName, line, pos, name));
		this.setIsInitialised();
	}

	/**
	 * Same as initArray except that it does not mark the variable initialised.
	 */
	public void initMatArray(final String fileName, final int line, final int pos, final String name) {
		this.isArray = true;
		this.isVar = false;
		this.isInit = true;
		this.isUsed = true;
		this.type = 5;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		this.whereArray.add(new WhereData(fileName, line, pos, name));
	}

	public void initCommon(final String fileName, final int line, final int columnPos, final String name, 
			final String commonName, final int dimsCount, Hashtable<String, Integer> commonHash, 
			ArrayList<String> commonList) throws Exception {
		this.isCommon = true;
		this.isVar = true;
		this.isInit = true;
		this.type = 5;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		// Any positive dimension count turns the COMMON variable into an array.
		if (dimsCount > 0) {
			this.isArray = true;
			this.isVar = false;
		}
		String common = commonName;
		// A null area name is treated as the area "DEFAULT".
		if (common == null)
			common = "DEFAULT";
		// An empty nameCommon means this is the first declaration: it takes the next slot of the
		// area and appends the name to commonList. A repeat in the same area only adds a location,
		// and a different area raises RecognitionException.
		if (this.nameCommon.equals("")) {
			this.pos = getIndexInCOmmonArera(commonHash, common);
			this.nameCommon = common;
			commonList.add(name);
		} else {
			if (!common.equals(this.nameCommon)) {
				final String message = "Variable " + this.nameVariable + " has already been declared in COMMON area " + this.nameCommon;
				throw new RecognitionException(message, fileName, line, columnPos);
			}
		}
		this.whereCommon.add(new WhereData(fileName, line, columnPos, name));
		// This exception comes after every COMMON field has been set and the location recorded, so
		// the variable is already a COMMON variable when the caller catches it; isUsed is never
		// set here, so it reflects earlier calls.
		if (this.isUsed) {
			final String message = "Variable '" + this.nameVariable + "' was used before being declared COMMON. It will be regarded as a COMMON variable now";
			throw new Exception(message);
		}
	}
	/**
	 * Returns the live set, so changes made by the caller show up in this object.
	 */
	public HashSet<Integer> getUsageLines() {
		return this.whereUsed;
	}
	public final boolean isConstant() {
		return this.isConstant;
	}
	public final boolean isInitialised() {
		return (this.isInitialised || this.isCommon);
	}
	public final void setIsInitialised() {
		this.isInitialised = true;
	}
	protected final void setUsed() {
		this.isUsed = true;
	}
	public final void setConstant(boolean isConstant) {
		this.isConstant = isConstant;
	}

	/**
	 * Returns the current counter of the given COMMON area and increments the stored counter.
	 */
	private int getIndexInCOmmonArera(Hashtable<String, Integer> commonHash, final String commonName) {
		int index = 0;
		if (commonHash.containsKey(commonName)) {
			index = commonHash.get(commonName);
		}
		commonHash.put(commonName, index + 1);
		return index;
	}

	/**
	 * Sets only the name fields and isVar, leaving type and usage flags untouched, then appends
	 * one position per call.
	 */
	public void initVar(final String fileName, final int line, final int pos, final String name, final boolean isInitialised, boolean isWriten) {
		this.isVar = true;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		super.add(new VariableDataPosition(fileName, line, pos, name, isInitialised, isWriten));
	}

	public void initVarArray(final String fileName, final int line, final int pos, final String name, final boolean isInitialised, boolean isWriten) {
		this.isVar = true;
		this.nameVariable = name;
		this.nameJavaVariable = jSystem.convertNameVar(this.nameVariable);
		// The extra true argument marks the position as indexed in WhereData.
		super.add(new VariableDataPosition(fileName, line, pos, name, true, isInitialised, isWriten));
	}

	/**
	 * With no tree, no usage line can ever be recorded by this call.
	 */
	public void setRead() {
		this.setRead(null, false);
	}

	public void setRead(BasicAST tree, boolean isInitialised) {
		this.isUsed = true;
		if (isInitialised) {
			this.setIsInitialised();
		} else {
			if (!isInitialised() && tree != null) {
				this.whereUsed.add(tree.getLine());
			}
		}
	}

	public void setWrite() {
		this.isWrite = true;
		this.isUsed = true;
		this.setIsInitialised();
	}
	/**
	 * Same as setWrite, but it also forces the stored type to 5.
	 */
	public void setWriteStatement() {
		this.isWrite = true;
		this.isUsed = true;
		this.setIsInitialised();
		this.type = 5;
	}
	/**
	 * Has the same effect on the flags and type as setWriteStatement.
	 */
	public void setAsCallParameter(BasicAST statement) {
		this.isWrite = true;
		this.isUsed = true;
		this.type = 5;
		this.setIsInitialised();		
	}
	/**
	 * Reuses the VariableStack stored under the name or creates one, calls setVariable with the
	 * name and type, and puts it back under that key; the next two overloads do the same from a
	 * bare name or from an ExprType's string and type.
	 */
	public void addDependency(final String fileName, final int line, final int pos, final String name, final int type) {
		VariableStack stack = null;
		String key = name;
		if (this.exprMath.containsKey(key)) {
			stack = this.exprMath.get(key);
		} else {
			stack = new VariableStack();
		}
		stack.setVariable(key, type);
		this.exprMath.put(key, stack);
	}
	public void addDependency(final String name, final int type) {
		VariableStack stack = null;
		String key = name;
		if (this.exprMath.containsKey(key)) {
			stack = this.exprMath.get(key);
		} else {
			stack = new VariableStack();
		}
		stack.setVariable(key, type);
		this.exprMath.put(key, stack);
	}
	public void addDependency(final ExprType type) {
		final String name = type.getStr();
		VariableStack stack = null;
		String key = name;
		if (this.exprMath.containsKey(key)) {
			stack = this.exprMath.get(key);
		} else {
			stack = new VariableStack();
		}
		stack.setVariable(key, type.getType());
		this.exprMath.put(key, stack);
	}
	public void addDependency(Object variable, int type) {
	}
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		stringBuilder.append(this.nameVariable);
		stringBuilder.append("]");
		return stringBuilder.toString();
	}
	/**
	 * Compares the "[name]" forms, so any object is ordered by its own toString text.
	 */
	public int compareTo(Object obj) throws ClassCastException {
		return this.toString().compareTo(obj.toString());
	}
	public boolean getChangeType() {
		return this.changeType;
	}
	public void setChangeType(boolean ct) {
		this.changeType = ct;
	}
	public String getNameVar() {
		return this.nameVariable;
	}
	public void setNameVar(String name) {
		this.nameVariable = name;
	}
	public int getType() {
		return this.type;
	}
	/**
	 * Wraps the number in an ExprType so that it goes through the merge; for example, TYPE_STR
	 * followed by setType(TYPE_NUM) leaves TYPE_VAR, not TYPE_NUM.
	 */
	public void setType(int type) {
		ExprType et = new ExprType(type);
		setType(et);
	}
	public Hashtable<String, VariableStack> getExprMath() {
		return this.exprMath;
	}
	public void setExprMath(Hashtable<String, VariableStack> exprMath) {
		this.exprMath = exprMath;
	}
	/**
	 * Merges the given expression type into the current type. A resulting TYPE_DEPENDENCY
	 * records the variables of the expression as dependencies instead of changing the type.
	 */
	public void setType(ExprType type1) {
		// If the current or incoming type matches none of the listed constants, this TYPE_NULL
		// default is what gets stored.
		int newType = TYPE_NULL;
		// Merge rules: TYPE_NULL takes the incoming type and TYPE_VAR absorbs every input. BOOL,
		// NUM and REAL widen to the larger, so NUM with BOOL gives NUM and BOOL with REAL gives
		// REAL. TYPE_STR survives only with STR, and a NULL input after a set type gives TYPE_VAR.
		switch (this.type) {
		case TYPE_NULL:
			switch (type1.getType()) {
			case TYPE_NULL:
				newType = type1.getType();
				break;
			case TYPE_BOOL:
				newType = type1.getType();
				break;
			case TYPE_NUM:
				newType = type1.getType();
				break;
			case TYPE_REAL:
				newType = type1.getType();
				break;
			case TYPE_STR:
				newType = type1.getType();
				break;
			case TYPE_VAR:
				newType = type1.getType();
				break;
			case TYPE_DEPENDENCY:
				newType = type1.getType();
				break;
			}
			break;
	    case TYPE_BOOL:
			switch (type1.getType()) {
			case TYPE_NULL:
				newType = TYPE_VAR;
				break;
			case TYPE_BOOL:
				newType = TYPE_BOOL;
				break;
			case TYPE_NUM:
				newType = TYPE_NUM;
				break;
			case TYPE_REAL:
				newType = TYPE_REAL;
				break;
			case TYPE_STR:
				newType = TYPE_VAR;
				break;
			case TYPE_VAR:
				newType = TYPE_VAR;
				break;
			case TYPE_DEPENDENCY:
				newType = TYPE_DEPENDENCY;
				break;
			}
			break;
	    case TYPE_NUM:
			switch (type1.getType()) {
			case TYPE_NULL:
				newType = TYPE_VAR;
				break;
			case TYPE_BOOL:
				newType = TYPE_NUM;
				break;
			case TYPE_NUM:
				newType = TYPE_NUM;
				break;
			case TYPE_REAL:
				newType = TYPE_REAL;
				break;
			case TYPE_STR:
				newType = TYPE_VAR;
				break;
			case TYPE_VAR:
				newType = TYPE_VAR;
				break;
			case TYPE_DEPENDENCY:
				newType = TYPE_DEPENDENCY;
				break;
			}
			break;
	    case TYPE_REAL:
			switch (type1.getType()) {
			case TYPE_NULL:
				newType = TYPE_VAR;
				break;
			case TYPE_BOOL:
				newType = TYPE_REAL;
				break;
			case TYPE_NUM:
				newType = TYPE_REAL;
				break;
			case TYPE_REAL:
				newType = TYPE_REAL;
				break;
			case TYPE_STR:
				newType = TYPE_VAR;
				break;
			case TYPE_VAR:
				newType = TYPE_VAR;
				break;
			case TYPE_DEPENDENCY:
				newType = TYPE_DEPENDENCY;
				break;
			}
			break;
	    case TYPE_STR:
			switch (type1.getType()) {
			case TYPE_NULL:
				newType = TYPE_VAR;
				break;
			case TYPE_BOOL:
				newType = TYPE_VAR;
				break;
			case TYPE_NUM:
				newType = TYPE_VAR;
				break;
			case TYPE_REAL:
				newType = TYPE_VAR;
				break;
			case TYPE_STR:
				newType = TYPE_STR;
				break;
			case TYPE_VAR:
				newType = TYPE_VAR;
				break;
			case TYPE_DEPENDENCY:
				newType = TYPE_VAR;
				break;
			}
			break;
	    case TYPE_VAR:
	    	newType = TYPE_VAR;
			break;
	    case TYPE_DEPENDENCY:
			switch (type1.getType()) {
			case TYPE_NULL:
				newType = TYPE_VAR;
				break;
			case TYPE_BOOL:
				newType = TYPE_VAR;
				break;
			case TYPE_NUM:
				newType = TYPE_VAR;
				break;
			case TYPE_REAL:
				newType = TYPE_VAR;
				break;
			case TYPE_STR:
				newType = TYPE_VAR;
				break;
			case TYPE_VAR:
				newType = TYPE_VAR;
				break;
			case TYPE_DEPENDENCY:
				newType = TYPE_DEPENDENCY;
				break;
			}
			break;
		}
		// When the result is TYPE_DEPENDENCY the stored type is left unchanged. A current type of 0 therefore
		// never becomes TYPE_DEPENDENCY, and only the expression's variables are added as dependencies.
		if (newType == TYPE_DEPENDENCY) {
			// Each value in the expression's table is a variable name, added as a dependency with
			// type 0.
			Enumeration<?> enums = type1.getTable().keys();
			while (enums.hasMoreElements()) {
				String key = (String) enums.nextElement();
				String varName = type1.getTable().get(key);
				addDependency(varName, 0);
			}
		} else {
			this.type = newType;
		}
	}
	
	/**
	 * Test-and-set: the first call returns false and sets the flag, and later calls return true
	 * until resetCommonInit clears it.
	 */
	public boolean getCommonInit() {
		boolean b = this.commonTreeWalketInit;
		this.commonTreeWalketInit = true;
		return b;
	}
	
	public void resetCommonInit() {
		this.commonTreeWalketInit = false;
	}

	public String getNameVariable() {
		return this.nameVariable;
	}
	
	public boolean isUsed() {
		return this.isUsed;
	}

	public boolean isWrite() {
		return this.isWrite;
	}
	
	/**
	 * The argument must be an ExprType, or the cast throws ClassCastException.
	 */
	public void setType(Object obj) {
		ExprType et = (ExprType)obj;
		setType(et);
	}

	public String getNameJavaVariable() {
		return this.nameJavaVariable;
	}

	public boolean isArgs() {
		return this.isArgs;
	}
	
	public boolean isCommon() {
		return this.isCommon;
	}
	
	public boolean isRet() {
		return this.isRet;
	}
	
	public int pos() {
		return this.pos;
	}

	public String getNameCommon() {
		return this.nameCommon;
	}
	
	public Vector<String> getVectorArgArray() {
		return this.argArray;
	}

	public Vector<WhereData> getVectorArray() {
		return this.whereArray;
	}

	public Vector<WhereData> getVectorCommon() {
		return this.whereCommon;
	}

	public Vector<WhereData> getVectorRet() {
		return this.whereRet;
	}

	public boolean isArray() {
		return this.isArray;
	}
	
	public boolean isInit() {
		return this.isInit;
	}
	
	public boolean isVar() {
		return this.isVar;
	}

	/**
	 * Fill THIS object by content of given object.
	 */
	public void clone(VariableData var) {
		this.nameVariable = var.getNameVariable();
		this.nameJavaVariable  = var.getNameJavaVariable();
		this.isInit = var.isInit();
		this.isUsed = var.isUsed();
		this.isWrite = var.isWrite();
		// A true source value sets the flag, and a false one leaves this object's own flag as it
		// was.
		if (var.isInitialised())
			this.setIsInitialised();
		this.type = var.getType();
		this.isVar = var.isVar();
		this.isArray = var.isArray();
		this.argArray = var.getVectorArgArray();
		this.whereArray = var.getVectorArray();
		this.isCommon = var.isCommon();
		this.nameCommon = var.getNameCommon();
		this.whereCommon = var.getVectorCommon();
		this.pos = var.pos();
		this.isArgs = var.isArgs();
		this.nameFileArgs = "";
		this.lineArgs = 0;
		this.columnArgs = 0;
		this.isRet = var.isRet();
		this.whereRet = var.getVectorRet();
		// Positions are appended after any this object already holds, not put in their place.
		Iterator<VariableDataPosition> i = var.iterator();
		while (i.hasNext()) {
			super.add(i.next());
		}
	}

	public String getOutline() {
		return this.nameVariable;
	}

	/**
	 * @return the commonGroup
	 */
	public String getCommonGroup() {
		return this.commonGroup;
	}

	/**
	 * @param commonGroup the commonGroup to set
	 */
	public void setCommonGroup(String commonGroup) {
		this.commonGroup = commonGroup;
	}

	/**
	 * @return the commonIdx
	 */
	public int getCommonIdx() {
		return this.commonIdx;
	}

	/**
	 * @param commonIdx the commonIdx to set
	 */
	public void setCommonIdx(int commonIdx) {
		this.commonIdx = commonIdx;
	}	
	public void addDimError(String fileName, int line, int pos, String name) {
		this.whereDimErrorArray.add(new WhereData(fileName, line, pos, ""));
	}
	
	/**
	 * The two array-use flags are only stored and read back within this class.
	 */
	public void setUsedAsArray(boolean isUsedAsArray) {
		this.useAsArray = isUsedAsArray;		
	}
	
	public boolean getUsedAsArray() {
		return this.useAsArray;		
	}	
	
	public void setUsedAsArrayFromComponent(boolean isUsedAsArrayFromComponent) {
		this.useAsArrayFromComponent = isUsedAsArrayFromComponent;		
	}
	
	public boolean getUsedAsArrayFromComponent() {
		return this.useAsArrayFromComponent;		
	}	
}
