/*
 * Collects per-session lock statistics: callers bump the lock, collision, release and
 * collision-history counters through the inc methods, and the getters declared in
 * jSessionStatsLockMBean read them back. Each counter offers two readings, getCount and
 * getTotalCount. The current lock and the lock stack are not counted here; they are read live from
 * the jSession given at construction.
 */
package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;

public class jSessionStatsLock implements jSessionStatsLockMBean {
    
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");

    /**
     * May be null, in which case the two session-backed getters return an N/A placeholder instead
     * of dereferencing it.
     */
    private final jSession _session;

    private final TimeAverageCounter tacLocks       = new TimeAverageCounter( 60 );
    private final TimeAverageCounter tacCollision   = new TimeAverageCounter( 60 );
    /**
     * Kept apart from tacCollision so that resetCollision, which clears only tacCollision, leaves
     * this count intact.
     */
    private final TimeAverageCounter tacCollisionHistory	= new TimeAverageCounter( 60 );
    private final TimeAverageCounter tacRelease    	= new TimeAverageCounter( 60 );
    
    public jSessionStatsLock( jSession session ) {
    	_session = session;
    }
    

    public void incLock() { 
    	tacLocks.inc();
	}

	public long getLockCountMin() { 
		return tacLocks.getCount();
	}

	public long getLockCount() {
		return tacLocks.getTotalCount();
	}
	
    public void incCollision() { 
    	tacCollision.inc();
	}

	public long getCollisionCountMin() { 
		return tacCollision.getCount();
	}

	public long getCollisionCount() {
		return tacCollision.getTotalCount();
	}

	public void resetCollision() {
		tacCollision.reset();
	}
	
    public void incRelease() { 
    	tacRelease.inc();
	}

	public long getReleaseCountMin() { 
		return tacRelease.getCount();
	}

	public long getReleaseCount() {
		return tacRelease.getTotalCount();
	}
	public void incCollisionHistory() { 
    	tacCollisionHistory.inc();
	}

	public long getCollisionHistoryCount() {
		return tacCollisionHistory.getTotalCount();
	}
	
	@Override
	public String getCurrentLock() {
		if( _session != null ) {
			return _session.getCurrentLock();
		}
		return "N/A";
	}

	@Override
	public String[] getLocksStack() {
		if( _session != null ) {
			return _session.getLockStack().toArray();
		}
		return new String[] { "N/A" };
	}

}
