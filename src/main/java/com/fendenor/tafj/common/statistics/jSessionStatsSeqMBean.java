/*
 * Getter side of jSessionStatsSeq, exposing only the three totals.
 */
package com.fendenor.tafj.common.statistics;

public interface jSessionStatsSeqMBean {

	public long getOpenSeqCount();
	public long getReadSeqCount();
	public long getWriteSeqCount();

	
}
