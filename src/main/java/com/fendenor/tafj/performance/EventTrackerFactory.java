/*
 * Turns the performance-tracking configuration properties read from TAFJSystem into enum values
 * and picks the EventTracker implementation to use. Each parser falls back to a fixed default and
 * logs an error when its property is missing or does not match a constant name exactly, since
 * valueOf rejects null and is case-sensitive. The tracker is chosen only once, when
 * getEventTracker is first called, so later property changes do not replace it. getTrackingLevel
 * and initMainEvents change state on shared enum constants, so their effects are seen by every
 * user of TrackingLevel.CUSTOM and EventType.
 */
package com.fendenor.tafj.performance;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The factory providing the adequate {@link EventTracker} implementation based
 * on the {@link TrackingMode} and {@link TrackingDetail} configuration
 * properties
 *
 */
public class EventTrackerFactory {
	/**
	 * Receives the parse errors reported by every property reader below.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TAFJDefaultLoggers.RUNTIME.name());

	public static EventTracker getEventTracker() {
		// The holder class is initialized on the first call, and the JVM runs that initialization
		// once, so every caller gets the same tracker.
		return EventTrackerHolder.INSTANCE;
	}

	static class EventTrackerHolder {
		private static final EventTracker INSTANCE = getTrackerImpl();

		private static EventTracker getTrackerImpl() {
			// LOGGER with EVENT gives LoggerEventTracker, LOGGER with TRANSACTION gives
			// TransactionDetailTracker, and DISABLED or an unmatched constant gives
			// NoEventTracker.
			switch (getTrackingMode()) {
			case LOGGER:
				switch (getTrackingDetail()) {
				case EVENT:
					return LoggerEventTracker.getInstance();
				case TRANSACTION:
					return TransactionDetailTracker.getInstance();
				default:
					return NoEventTracker.getInstance();
				}
			case DISABLED:
			default:
				return NoEventTracker.getInstance();
			}
		}
	}

	public static TrackingMode getTrackingMode() {
		String mode = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_MODE);
		try {
			// A value such as "logger" fails the exact-name match and yields DISABLED.
			return TrackingMode.valueOf(mode);
		} catch (Exception e) {
			logger.error("EventTrackerFactory error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_MODE.getKey(), mode, e);
			return TrackingMode.DISABLED;
		}
	}

	public static TrackingDetail getTrackingDetail() {
		String detail = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_DETAIL);
		try {
			return TrackingDetail.valueOf(detail);
		} catch (Exception e) {
			logger.error("EventTrackerFactory error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_DETAIL.getKey(), detail, e);
			// An unreadable detail falls back to EVENT, so a LOGGER mode with a bad detail still
			// logs events one by one.
			return TrackingDetail.EVENT;
		}
	}

	public static TrackingLevel getTrackingLevel() {
		String events = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_EVENTS);
		// A non-empty events list takes precedence, and the level property is not read at all in
		// that case.
		if (events != null && !events.isEmpty()) {
			// Parts are not trimmed, so "MDB_START, MDB_END" fails on " MDB_END" and the whole
			// level becomes DISABLED instead of a partial list.
			String parts[] = events.split(",");
			List<EventType> eventTypes = new ArrayList<>();
			for (String part : parts) {
				try {
					eventTypes.add(EventType.valueOf(part));
				} catch (Exception e) {
					logger.error("EventTrackerFactory error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_EVENTS.getKey(), part, e);
					return TrackingLevel.DISABLED;
				}
			}
			// CUSTOM is a single shared constant, so this replaces its event list for every holder
			// of TrackingLevel.CUSTOM.
			TrackingLevel.CUSTOM.setEvents(eventTypes.toArray(new EventType[eventTypes.size()]));
			return TrackingLevel.CUSTOM;
		}
		String trackingLevel = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_LEVEL);
		try {
			return TrackingLevel.valueOf(trackingLevel);
		} catch (Exception e) {
			logger.error("EventTrackerFactory error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_LEVEL.getKey(), trackingLevel, e);
			return TrackingLevel.DISABLED;
		}
	}

	public static Set<String> getContextFilter() {
		Set<String> events = new HashSet<>();
		String contextPar = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_CONTEXT_FILTER);
		if (contextPar != null && !contextPar.isEmpty()) {
			// Duplicate names collapse into one entry and names are not trimmed; a missing or
			// empty property leaves the empty set.
			events = Arrays.asList(contextPar.split(",")).stream().collect(Collectors.toSet());
		}
		return events;
	}

	public static TrackingPrecision getPrecision() {
		String precision = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_PRECISION);
		try {
			return TrackingPrecision.valueOf(precision);
		} catch (Exception e) {
			logger.error("EventTracker error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_PRECISION.getKey(), precision, e);
			// An unreadable precision falls back to MILLIS.
			return TrackingPrecision.MILLIS;
		}
	}

	public static void initMainEvents() {
		String startEventPar = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_START_EVENT);
		try {
			// Flags are set on the shared EventType constant, and nothing clears a flag set
			// earlier, so calling this again with another value leaves both events flagged.
			EventType.valueOf(startEventPar).setStartEvent(true);
		} catch (Exception e) {
			logger.error("EventTrackerFactory error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_START_EVENT.getKey(), startEventPar, e);
			// The MDB_START fallback matches the first event of the LOW level.
			EventType.MDB_START.setStartEvent(true);
		}
		String endEventPar = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_TRACKING_END_EVENT);
		try {
			EventType.valueOf(endEventPar).setEndEvent(true);
		} catch (Exception e) {
			logger.error("EventTrackerFactory error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_TRACKING_END_EVENT.getKey(), endEventPar, e);
			EventType.MDB_END.setEndEvent(true);
		}
	}
}
