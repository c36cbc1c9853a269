/*
 * Runs a BackgroundRunner on a newly created thread and returns at once, without waiting for it or
 * tracking it.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

public class BackgroundLauncher {

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	public static void start(BackgroundRunner brs) {
		new Thread(brs).start();
	}
}
