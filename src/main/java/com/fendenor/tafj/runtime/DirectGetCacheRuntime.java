package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.jVar;

/**
 * Allows to get data from the Cache into a variable using a jRunTime.
 * 3 parameters are required : the two cache lookup arguments and the jVar receiving the value.
 */
public class DirectGetCacheRuntime extends jRunTime {

	/**
	 * Always returns null. The value is written only when the third argument is a jVar.
	 */
	public jVar invoke(Object container, Object hash, Object value) {
		if(value instanceof jVar)
			((jVar) value).set(super.CacheGet(container, hash));
		return null;
	}
	
	@Override
	public jVar invoke(Object... args) {
		// Needs at least three arguments.
		return invoke(args[0], args[1], args[2]);
	}
}
