/*
 * Lets tests CALL ADD.ONE without compiling BASIC: INSTANCE returns the session's cached instance
 * or a freshly initialised one, and invoke writes IN + 1 into OUT.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Shaped like the compiler's output for:
 *   SUBROUTINE ADD.ONE(IN, OUT)
 *   OUT = IN + 1
 *   RETURN
 */
public class ADD_ONE_cl extends jRunTime {

	public static jRunTime INSTANCE(jSession session) {
		jRunTime prg = session.getRuntimeCache("ADD.ONE");
		if (prg == null) {
			prg = new ADD_ONE_cl();
			prg.init(session);
		}
		return prg;
	}

	@Override
	public jVar invoke(Object... args) {
		// Any other arity throws instead of binding the parameters.
		if (args.length != 2) {
			throw new RuntimeException("Wrong number of arguments");
		}
		((jVar) args[1]).set(op_add(args[0], 1));
		return null;
	}
}
