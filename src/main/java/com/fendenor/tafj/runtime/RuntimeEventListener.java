package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.jSession;

/**
 * Listener interface to watch for various types of {@link RuntimeEvent} occurring.
 */

public interface RuntimeEventListener {
	/**
	 * A runtime event has occured.<br>
	 * {@link EVENT_TYPE} corresponds to a {@link RuntimeEvent} instance thrown.
	 * @param session	{@link jSession} instance.
	 * @param ev		{@link EVENT_TYPE} instance.
	 * @param event		{@link RuntimeEvent} instance.
	 */
	public void eventOccured(jSession session, EVENT_TYPE ev, RuntimeEvent event);

	/**
	 * Defines types of events to listen for
	 */
	public static enum EVENT_TYPE {
		/**
		 * There is one listener method for every type, so each listener must filter on the type it
		 * is given.
		 */
		ASSERTION,
		CREATION,
		COMPLETION,
		DEBUGGER,
		ERROR,
		COVERAGE,
		UTF		// {@link UnitTestEvent}
	}

}
