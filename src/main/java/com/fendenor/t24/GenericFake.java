package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Fake routine: every invocation does nothing and returns null.
 *
 */
public class GenericFake extends jRunTime {
	/**
	 * One shared instance serves every session, since the session argument is ignored.
	 */
	private final static jRunTime me = new GenericFake();
	
	public static jRunTime INSTANCE(jSession session) {
		return me;
	}
	
	@Override
	public jVar invoke(Object... params) {
		return null;
	}

	
	
}
