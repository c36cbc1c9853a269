package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Shaped like the compiler's output for:
 *   PROGRAM HELLO
 *   CRT "HELLO " : UPCASE("world")
 *   CRT 7 * 6 - 2
 *   A = 41 ; B = ""
 *   CALL ADD.ONE(A, B)
 *   CRT "B=" : B
 *   CRT FMT(OCONV(20000, "D4/"), "12R")
 */
public class HELLO_cl extends jRunTime {

	public static jRunTime INSTANCE(jSession session) {
		jRunTime prg = session.getRuntimeCache("HELLO");
		if (prg == null) {
			prg = new HELLO_cl();
			prg.init(session);
		}
		return prg;
	}

	@Override
	public jVar invoke(Object... args) {
		CRT(op_cat("HELLO ", UPCASE("world")));
		// Prints 40 (7 * 6 = 42, minus 2).
		CRT(op_sub(op_mult(7, 6), 2));
		jVar a = jVarFactory.get(41);
		jVar b = jVarFactory.get("");
		// ADD.ONE sets b to 42, so the next line prints B=42.
		CALL("ADD.ONE", a, b);
		CRT(op_cat("B=", b));
		// D4/ gives a 10-character date with a four-digit year, so 12R pads it with two spaces on
		// the left.
		CRT(FMT(OCONV(jVarFactory.get(20000), jVarFactory.get("D4/")), jVarFactory.get("12R")));
		return null;
	}
}
