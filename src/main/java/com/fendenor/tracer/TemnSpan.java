package com.fendenor.tracer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A timed unit of work (a BASIC routine call) of a tracer, with tags describing it.
 */
public class TemnSpan {

	private final String tracer;
	private final String name;
	/**
	 * Fixed at construction; nanoTime only measures intervals and gives no wall-clock time.
	 */
	private final long startNanos = System.nanoTime();
	private final Map<String, String> tags = new LinkedHashMap<>();

	public TemnSpan(String tracer, String name) {
		this.tracer = tracer;
		this.name = name;
	}

	public TemnSpan tag(String key, String value) {
		tags.put(key, value);
		return this;
	}

	/** Micro-seconds since the span started. */
	public long elapsedMicros() {
		// Integer division truncates: 1999 ns elapsed gives 1 us.
		return (System.nanoTime() - startNanos) / 1000;
	}

	@Override
	public String toString() {
		// The elapsed time is read anew on every call.
		return tracer + ":" + name + " " + elapsedMicros() + "us " + tags;
	}
}
