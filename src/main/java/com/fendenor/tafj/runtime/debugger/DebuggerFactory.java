/*
 * Builds the debugger front end by reflection from the class named in the runtime property
 * temn.tafj.runtime.debugger.class, or the console debugger when it is unset. That class needs a
 * public constructor taking one DebuggerBridge.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.lang.reflect.Constructor;

public class DebuggerFactory {
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Returns null when the class cannot be loaded, constructed or cast to DebuggerInterface; the
	 * error is logged and not thrown.
	 */
	public static final DebuggerInterface getDebugger(DebuggerBridge db) {
		DebuggerInterface oDebugger=null;

		String sDebugger = TAFJSystem.getInstance().getProperty(
				"temn.tafj.runtime.debugger.class", "com.fendenor.tafj.runtime.debugger.console.DebuggerConsole");

		try {
			Constructor con = Class.forName(sDebugger).getConstructor(
					new Class[] { DebuggerBridge.class });
			if (con != null) {
				oDebugger = (DebuggerInterface) con.newInstance(new Object[] { db });
			}
		} catch (Exception e) {
			logger.error("Failed loading the debugger.", e);
		}
		return oDebugger;
	}
}
