package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;

/**
 * Creates jVar instances. Each call constructs a new jVarImpl.
 */
public class jVarFactory {
	
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	
	/**
	 * Every jVar from this factory is a new jVarImpl; nothing is shared or pooled.
	 */
	private static jVar getIt() {
		return new jVarImpl(-1);
	}

	/**
	 * Get the default constructed jVar, will be in a reset state.
	 * (It is assumed that a reset state is the same as a newly contructed state)
	 * 
	 * @return
	 */
	public static jVar get() {
		return getIt();
	}
	
	/**
	 * Get the default constructed jVar with a String value, will be in a reset state.
	 * 
	 * @param value 
	 * @return 
	 */
	public static jVar get(final String value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}

	/**
	 * Get the default constructed jVar with a boolean value, will be in a reset state.
	 * 
	 * @param value 
	 * @return 
	 */
	public static jVar getBoolean(final boolean value) {
		jVar var = getIt();
		var.set(value);

		return var; 

	}

	/**
	 * Get the default constructed jVar with a boolean value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final boolean value) {
		if (value) {
			return getBoolean(true);
		} else 
			return getBoolean(false);
	}

	/**
	 * Get the default constructed jVar with a PreciseDecimal value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final PreciseDecimal value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}
	
	/**
	 * Get the default constructed jVar with a long integer value, will be in a reset state.
	 * 
	 * @param value 
	 * @return 
	 */
	public static jVar get(final long value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}
	
	/**
	 * Get the default constructed jVar with a character value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final char value) {
		jVar var = getIt();
		var.set(new CharArray(value));

		return var;
	}
	
	/**
	 * Get the default constructed jVar with a character value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final Character value) {
		jVar var = getIt();
		var.set(new CharArray(value.charValue()));

		return var;
	}

	/**
	 * Get the default constructed jVar with a jVar value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final jVar value) {
		jVar var = getIt();
		var.set(value);

		return var;

	}

	/**
	 * Get the default constructed jVar with a Integer value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
 	public static jVar get(final Integer value) {
		jVar var = getIt();
		var.set(value.intValue());

		return var;
	}

	/**
	 * Get the default constructed jVar with a Double value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
 	public static jVar get(final Double value) {
		jVar var = getIt();
		PreciseDecimal decimal = new PreciseDecimal (value.doubleValue());
		var.set(decimal);

		return var;
	}
 
	/**
	 * Get the default constructed jVar with a Long Integer value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
 	public static jVar get(final Long value) {
		jVar var = getIt();
		var.set(value.longValue());

		return var;
	}

 	/**
 	 * Get the default constructed jVar with a DynArray value, will be in a reset state.
 	 * 
 	 * @param value
 	 * @return
 	 */
	public static jVar get(final DynArray value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}

	/**
	 * Get the default constructed jVar with a CharArray value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final CharArray value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}

	/**
	 * Get a common jVar bound to the given tracker.
	 * 
	 * @param tracker 
	 * @param varName 
	 * @return 
	 */
	public static jVar getCommon(final CommonTracker tracker, final String varName) {
		return new jVarCommonImpl(tracker, varName);
	}
	
	/**
	 * Get a common jVar bound to the given tracker, initialised with an integer value;
	 * the tracker is disabled while the value is set.
	 * 
	 * @param value
	 * @param tracker 
	 * @param varName 
	 * @return 
	 */
	public static jVar getCommon(final int value, final CommonTracker tracker, final String varName) {
		jVar var;
		if (tracker != null) {
			var = new jVarCommonImpl(tracker, varName);
			// The tracker is turned off around the initial set so that this initial value is not
			// seen by it; it is turned back on afterwards.
			tracker.setEnable(false);
			var.set(value);
			tracker.setEnable(true);
		} else {
			var = new jVarCommonImpl(null, varName);
			// although we have no tracker, that is not going to stop it from initializing
			var.set(value);
		}

		return var;
	}
	
	/**
	 * Get the default constructed jVar with a integer value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final int value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}
	
	/**
	 * Get the default constructed jVar with a character array value, will be in a reset state.
	 * 
	 * @param value 
	 * @return 
	 */
	public static jVar get(final char[] value) {
		jVar var = getIt();
		var.set(new CharArray(value));

		return var;
	}
	
	/**
	 * Get the default constructed jVar with a object, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final Object value) {
		jVar var = getIt();
		// After setting null, execution falls through; since null matches no instanceof, it ends
		// in the final branch, which sets a null jVar.
		if (value == null) {
			var.set((String)null);
		}
		
		if (value instanceof jVar) {
			var.set((jVar)value);
		} else if (value instanceof String) {
			var.set((String)value);
		} else if (value instanceof char[]) {
			var.set(new CharArray((char[])value));
		} else if (value instanceof CharArray) {
			var.set((CharArray)value);
		} else if (value instanceof PreciseDecimal) {
			var.set((PreciseDecimal)value);
		} else if (value instanceof Integer) {
			var.set(((Integer)value).intValue());
		}else if (value instanceof Double) {
			// Double is turned into a PreciseDecimal, as in get(Double).
			var.set(new PreciseDecimal(((Double)value).doubleValue()),null);
		} else if (value instanceof Long) {
			var.set(((Long)value).longValue());
		} else if (value instanceof Character) {
			var.set(Character.toString(((Character)value).charValue()),null);
		} else {
			var.set((jVar)value);
		}
		return var;
	}
	
	
	/**
	 * Get a jVar referring to a sub-sequence of the given jVar.
	 * 
	 * @param value
	 * @param firstIndex
	 * @param lastIndex
	 * @return
	 */
	public static jVar get(final jVar value, int firstIndex, int lastIndex) {
		jVar var = getIt();
		// The new jVar refers to a sub-sequence of the source characters rather than a copied
		// value.
		var.setRef(value.getCharArrayRefX().subSequence(firstIndex, lastIndex, false));

		return var;
	}

	
	/**
	 * Get the default constructed jVar with a integer array value, will be in a reset state.
	 * 
	 * @param value
	 * @return
	 */
	public static jVar get(final int[] value) {
		jVar var = getIt();
		var.set(value);

		return var;
	}
	
	/**
	 * Returns the given jVar itself where it can; clones are made only for cached instances, or
	 * cached or constant ones in the final branch, so the caller may change the result.
	 */
	public static final jVar toVarNoCache(Object from) {
		jVar retval;
		if (from == null) {
			retval = get((String)null);
		} else if (from instanceof jVarImpl) {
			retval = (jVar) from;
			if (retval.isFromCache()) 
			{
				retval = (jVar)retval.clone();
			}
		} else if (from instanceof String) {
			retval = get((String)from);
		} else if (from instanceof Integer) {
			retval = get((Integer)from);
		} else if (from instanceof Double) {
			retval = get((Double)from);
		} else if (from instanceof Long) {
			retval = get((Long)from);
		} else if (from instanceof Character) {
			retval = get((Character)from);
		} else if (from instanceof CharArray) {
			retval = get((CharArray)from);
		} else if (from instanceof PreciseDecimal) {
			retval = get((PreciseDecimal)from);
		} else {
			// Any type not listed above must be a jVar, or the cast throws ClassCastException.
			retval = (jVar) from;
			if (retval.isFromCache() || retval.isConstant()) {
				retval = (jVar)retval.clone();
			}
		}
		return retval;
		
	}
}
