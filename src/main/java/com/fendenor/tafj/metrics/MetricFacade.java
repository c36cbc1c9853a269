package com.fendenor.tafj.metrics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.Entry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Metrics raised by BASIC code (METRIC* and event functions) and by the session monitor. Each
 * metric is written as one line to the METRICS logger (info level), prefixed by its category;
 * counters keep their running total and timers their start time per thread.
 */
public class MetricFacade {

	public enum CATEGORY {
		DEVELOPMENT
	}

	/**
	 * One instance per category, created on first request. getInstance is synchronized because
	 * EnumMap is not thread-safe.
	 */
	private static final Map<CATEGORY, MetricFacade> instances = new EnumMap<>(CATEGORY.class);
	private static final Logger logger = LoggerFactory.getLogger("METRICS");

	private final CATEGORY category;
	/**
	 * Totals are shared by all threads and never reset. incCounter("x", 5) twice writes x=5, then
	 * x=10.
	 */
	private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();
	/**
	 * Timers are kept per thread, so stopTimer on another thread finds no start and writes
	 * nothing. Starting a name again overwrites its start time.
	 */
	private final ThreadLocal<Map<String, Long>> timers = ThreadLocal.withInitial(ConcurrentHashMap::new);

	private MetricFacade(CATEGORY category) {
		this.category = category;
	}

	public static synchronized MetricFacade getInstance(CATEGORY category) {
		return instances.computeIfAbsent(category, MetricFacade::new);
	}

	private void write(String kind, String name, Object value) {
		// For example "DEVELOPMENT counter x=10".
		logger.info("{} {} {}={}", category, kind, name, value);
	}

	public void incCounter(String name) {
		incCounter(name, 1L);
	}

	public void incCounter(String name, long value) {
		write("counter", name, counters.computeIfAbsent(name, k -> new AtomicLong()).addAndGet(value));
	}

	public void setGauge(String name, long value) {
		write("gauge", name, value);
	}

	/** Gauge of an average per minute. */
	public void setGaugeAPM(String name, long value) {
		write("gauge.avg/min", name, value);
	}

	/** Gauge of an average per millisecond. */
	public void setGaugeAPMS(String name, long value) {
		write("gauge.avg/ms", name, value);
	}

	/** Gauge of an average per second. */
	public void setGaugeAPS(String name, long value) {
		write("gauge.avg/s", name, value);
	}

	/** Timing of count operations that took time seconds. */
	public void setGaugeTPS(String name, int count, long time) {
		// Written as count/time; 3 operations in 120 seconds gives "3/120".
		write("timer.s", name, count + "/" + time);
	}

	/** Timing of count operations that took time milliseconds. */
	public void setGaugeTPMS(String name, int count, long time) {
		write("timer.ms", name, count + "/" + time);
	}

	public void startTimer(String name) {
		timers.get().put(name, System.nanoTime());
	}

	/** Writes the milliseconds since startTimer of the same name on this thread. */
	public void stopTimer(String name) {
		// The start is removed, so a second stop without a new start writes nothing.
		Long start = timers.get().remove(name);
		if (start != null) {
			// Nanoseconds to milliseconds by integer division: 2,500,000 ns writes 2.
			write("clock.ms", name, (System.nanoTime() - start) / 1000000);
		}
	}

	public void setEvent(String businessId, String name, String metric, String level, long value, String description) {
		logger.info("{} event {} {} {} {}={} {}", category, businessId, level, name, metric, value, description);
	}

	public void setEvent(String businessId, String eventId, String metric, long value, ArrayList<Entry> entries) {
		logger.info("{} event {} {} {}={} {}", category, businessId, eventId, metric, value, entries);
	}
}
