/*
 * Maps each unit-of-work KPI name to a counter read from a session's statistics. Each constant
 * casts its argument to jSessionStatsJIMI and reads one count from a statistics group of its
 * _session: database, runtime, locks or sequential files. Eight constants instead return a
 * constant 0 without touching the argument.
 */
package com.fendenor.tafj.common.statistics;

/**
 * Order of declaration fixes ordinal() and values() order, so inserting a constant shifts the
 * positions of the ones after it.
 */
public enum UnitOfWorkKPI {

	OPEN {
		@Override
		public long getValue(Object stats) {
			// Database-group counters: open, read, write, delete, clear-file, select, transaction
			// end and abort.
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getOpenCount();
		}
	},
	READ {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getReadCount();
		}
	},
	WRITE {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getWriteCount();
		}
	},
	DELETE {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getDeleteCount();
		}
	},
	CLEARFILE {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getClearFileCount();
		}
	},
	PERFORM {
		@Override
		public long getValue(Object stats) {
			// Runtime-group counters: perform, input, call, sleep and stop.
			return ((jSessionStatsJIMI)stats)._session.getStatisticsRuntime().getPerformCount();
		}
	},
	INPUT {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsRuntime().getInputCount();
		}
	},
	RELEASE {
		@Override
		public long getValue(Object stats) {
			// Lock-group counters: release, lock, and collisions, the last reported under
			// BLOCK_LOCK.
			return ((jSessionStatsJIMI)stats)._session.getStatisticsLocks().getReleaseCount();
		}
	},
	RELEASEFILE {
		@Override
		public long getValue(Object stats) {
			// No cast here, so this constant accepts any argument, null included.
			return 0;
		}
	},
	SELECT {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getSelectCount();
		}
	},
	TRANSEND {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getTransEndCount();
		}
	},
	TRANSABORT {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsDatabase().getTransAbortCount();
		}
	},
	CALL {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsRuntime().getCallCount();
		}
	},
	OPENSEQ {
		@Override
		public long getValue(Object stats) {
			// Sequential-file counters: open, read and write.
			return ((jSessionStatsJIMI)stats)._session.getStatisticsSeq().getOpenSeqCount();
		}
	},
	READSEQ {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsSeq().getReadSeqCount();
		}
	},
	WRITESEQ {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsSeq().getWriteSeqCount();
		}
	},
	SLEEP {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsRuntime().getSleepCount();
		}
	},
	STOP {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsRuntime().getStopCount();
		}
	},
	LOCK {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsLocks().getLockCount();
		}
	},
	BLOCK {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	},
	BLOCK_LOCK {
		@Override
		public long getValue(Object stats) {
			return ((jSessionStatsJIMI)stats)._session.getStatisticsLocks().getCollisionCount();
		}
	},
	NOWAIT_BLOCK_LOCK {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	},
	READFRAME {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	},
	WRITEFRAME {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	},
	TOTALFRAME {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	},
	FILES_VIRTUAL {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	},
	FILES_ACTUAL {
		@Override
		public long getValue(Object stats) {
			return 0;
		}
	};

	/**
	 * For the constants that read a counter, an argument of another type throws
	 * ClassCastException, and null throws NullPointerException on the _session access.
	 */
	public abstract long getValue(Object stats);
}
