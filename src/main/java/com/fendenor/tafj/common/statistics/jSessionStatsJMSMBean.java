/*
 * Management view of jSessionStatsJMS: OFS message counts, JMS timing averages and the
 * per-transaction-type performance mix.
 */
package com.fendenor.tafj.common.statistics;

import javax.management.openmbean.TabularData;

public interface jSessionStatsJMSMBean {
	

	long getOfsMessageMin(); 
	long getOfsMessageCount();
	int getOfsMessageTimeAverage();
	TabularData getPerformanceMix();
	int getJMSSendReplyTimeAverage();
	int getJMSCreateProducerTimeAverage();

}
