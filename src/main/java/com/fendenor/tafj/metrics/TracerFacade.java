package com.fendenor.tafj.metrics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tracer.TemnSpan;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Traces the BASIC routine calls of each thread as nested spans, written to the TRACER logger
 * (debug level) when they stop. The tracer name (the program run, or APPSERVER) is per thread.
 * When the logger is not at debug level no span is made and startSpan returns null.
 */
public class TracerFacade {

	private static final TracerFacade INSTANCE = new TracerFacade();
	private static final Logger logger = LoggerFactory.getLogger("TRACER");

	/**
	 * Threads that never call setTracer trace under "DEFAULT".
	 */
	private final ThreadLocal<String> tracer = ThreadLocal.withInitial(() -> "DEFAULT");
	private final ThreadLocal<Deque<TemnSpan>> spans = ThreadLocal.withInitial(ArrayDeque::new);

	private TracerFacade() {
	}

	public static TracerFacade getInstance() {
		return INSTANCE;
	}

	public void setTracer(String name) {
		tracer.set(name);
	}

	public TemnSpan startSpan(String name) {
		// Callers must accept null. No span is pushed, so a matching stopSpan finds nothing and
		// writes nothing.
		if (!logger.isDebugEnabled()) {
			return null;
		}
		TemnSpan span = new TemnSpan(tracer.get(), name);
		spans.get().push(span);
		return span;
	}

	/** Stops the innermost open span of the thread, if any. */
	public void stopSpan() {
		// push adds at the head and poll takes from it, so spans stop innermost first. An empty
		// stack yields null.
		TemnSpan span = spans.get().poll();
		if (span != null) {
			logger.debug("{}", span);
		}
	}
}
