/*
 * Declares what a management client can read from and do to one live Basic session: its call, lock
 * and output state, metrics and profiling, identity and timing values, plus control through
 * commands, kill, logoff, shutdown or debugger attachment. Under standard MBean naming, get/is
 * methods read as attributes and the others as operations.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.runtime.debugger.RemoteDebugger;

import java.util.Date;

import javax.management.openmbean.TabularData;

/**
 * MBean interface for accessing and modifying the state of an active Basic Session.
 */
public interface jSessionManagementMBean {
	
	public String[] LiveCallStack();
	
	public String[] LiveLockStack();
	
	/**
	 * TabularData is a JMX open type, so clients can read the metrics without this program's
	 * classes.
	 */
	public TabularData LiveMetrics();
	
	public boolean kill();
	
	public boolean sendCommand(String command);
	
	public String dumpBasicProfiling();

	public void resetBasicProfiling();
	
	public String dumpCommon();
	
	public String reinitLogLevel(String serviceName, String serviceClass);

	public void logoff();
	
	public int jbcPID();
	
	public long jbcPORTNUM();

	public boolean background();

	public boolean shutdownIfIdle(long i);
	
	public void connectToDebugger(RemoteDebugger remoteDebuggerService);

	public Date getCreationDate();

	public String getInitialArgs();

	public String getInitialArgsNoCF();

	public String getAccountName();

	public int getSessionID();

	public long getProcessID();

	public long getThreadID();

	public long getPortNum();

	public String getVersion();

	public void setExpired(boolean b);

	public boolean isExpired();

	public boolean isBackground();

	public boolean isShutdownInProgress();

	public boolean isShutdown();

	public long getIdleTimeMillis();
	
	public long getExecutionTimeMillis();
	
	public TabularData getCallStack();

	public String getCallStackLast();

	public String[] getLastOutput();

	public String getOfsSource();

	public int getNbRequest();

	public boolean isEjbWorkInProgress();
	
	/**
	 * These methods have no modifier but are still public, and together they form one writable
	 * attribute.
	 */
	boolean isIdleDetection();
	
	void setIdleDetection(boolean idleDetection);
}
