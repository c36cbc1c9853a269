package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;

/**
 * Pool of preallocated jVar objects handed out in order; freeze and reset mark a point and return
 * to it, so temporaries after that point are reused. When caching is disabled every get allocates.
 */
public class jVarCache {

	int idx = 0, valuetoResetIdx = 0;

	private final jVar[] _cache;

	final static boolean CACHE = TAFJSystem.getInstance().getProperty(
			"temn.tafj.runtime.jvar.cache", true); 

	/**
	 * With the default of 500 slots, requests beyond that allocate fresh objects that are never
	 * pooled.
	 */
	final static int POOL_SIZE = TAFJSystem.getInstance().getProperty(
			"temn.tafj.runtime.jvar.cache.poolsize", ConstantsKeyRunner.DEFAULT_JVAR_CACHE_POOL_SIZE); 

	final static Logger logger = LoggerFactory.getLogger("RUNTIME");

	public jVarCache() {
		if (CACHE) {
			_cache = new jVar[POOL_SIZE];
			for (int k = 0; k < _cache.length; k++)
				_cache[k] = new jVarImpl(k);
		} else
			_cache = null;
	}

	/*
	 * Puts the jVar object back into its slot in the cache
	 */
	public void put(jVar itemtoput) {

		if (CACHE) {
			// The variable must come from this pool; an index from another pool overwrites a
			// different slot, and one outside the pool throws.
			int cindex = itemtoput.getCacheIndex();
			_cache[cindex] = itemtoput;
		}
	}

	public jVar get() {

		if (CACHE) {
			// Increase the index will be referenced as the latest 'free'
			if (idx < POOL_SIZE) {
				jVar itemfres = _cache[idx++];

				if (itemfres == null) {
					// the slot is empty but the user STILL needs the object
					return jVarFactory.get();
				}

				itemfres.reset();
				return itemfres;
			} else {
				// Even if the pool is exhausted we still need to provide an item for the caller
				return jVarFactory.get();
			}
		} else {
			return jVarFactory.get();
		}
	}

	public jVar get(PreciseDecimal d) {
		jVar jvar = get();
		jvar.set(d);
		return jvar;
	}

	public jVar get(jVar v) {
		jVar jvar = get();
		jvar.set(v);
		return jvar;
	}

	public jVar get(String s) {
		jVar jvar = get();
		jvar.set(s);
		return jvar;
	}

	public jVar get(int d) {
		jVar jvar = get();
		jvar.set(d);
		return jvar;
	}

	public jVar get(char c) {
		jVar jvar = get();
		jvar.set(c);
		return jvar;
	}

	public jVar get(DynArray d) {
		jVar jvar = get();
		jvar.set(d);
		return jvar;
	}

	public jVar get(CharArray d) {
		jVar jvar = get();
		jvar.set(d);
		return jvar;
	}

	public jVar get(long d) {
		jVar jvar = get();
		jvar.set(d);
		return jvar;
	}

	public jVar get(char[] d) {
		jVar jvar = get();
		jvar.set(new CharArray(d));
		return jvar;
	}

	public int size() {
		return idx;
	}

	/**
	 * Everything handed out since the last freeze becomes available again; callers must not keep
	 * using those objects.
	 */
	public void reset() {
		idx = valuetoResetIdx;
	}

	/**
	 * Returns the previous mark so that unfreeze(key) can restore it, allowing nested freezes.
	 */
	public int freeze() {
		int savelast = valuetoResetIdx;
		valuetoResetIdx = idx;
		return savelast;
	}

	public void unfreeze(int key) {
		valuetoResetIdx = key;
	}

	public void clear() {
		// no pool exists when the cache is disabled
		if (_cache == null)
			return;
		for (int k = 0; k < _cache.length; k++) {
			_cache[k] = null;
		}
	}
}
