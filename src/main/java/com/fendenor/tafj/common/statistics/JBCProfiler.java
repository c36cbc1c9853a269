/*
 * Collects per-routine call counts and total/self times in a singleton map while enabled. It
 * rewrites the whole table as comma-separated lines to a file every 60 seconds from a timer
 * thread, on disable, and on shutdown. addStats and flushData use the same lock on the map, so a
 * flush writes a consistent table. Each flush truncates the file and writes cumulative totals, not
 * the change since the last flush.
 */
package com.fendenor.tafj.common.statistics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class JBCProfiler
{
	/**
	 * Single process-wide profiler; the private constructor leaves this as the only instance.
	 */
	public static JBCProfiler INSTANCE = new JBCProfiler();

	private final HashMap<String, JBCProfilerStatistics> stats = new HashMap<String, JBCProfilerStatistics>();

	Object lock = new Object();

	TimerTask tt = null;

	private File destFile = null;

	private JBCProfiler()
	{
	}

	private boolean isEnabled = false;

	public void setEnable(boolean isEnabled, File destFile)
	{
		if (isEnabled)
		{
			this.isEnabled = isEnabled;
			this.destFile = destFile;
			this.destFile.getParentFile().mkdirs();
			tt = new TimerTask()
			{
				@Override
				public void run()
				{
					flushData();
				}
			};
			// Daemon timer: first run after 60000 ms, then every 60000 ms; it doesn't keep the JVM
			// alive, so shutdown gives the last write.
			new Timer(true).schedule(tt, 60000, 60000);
		}
		else
		{
			if (tt != null)
			{
				tt.cancel();
				// flush while still enabled, flushData does nothing otherwise
				flushData();
			}
			this.isEnabled = isEnabled;
		}
	}

	public synchronized void addStats(String routineName, long totalTime, long selfTime)
	{
		// Calls made while disabled are dropped, not kept for later.
		if (!isEnabled)
			return;
		synchronized (lock)
		{
			JBCProfilerStatistics jps = stats.get(routineName);
			if (jps == null)
			{
				jps = new JBCProfilerStatistics(routineName);
				stats.put(routineName, jps);
			}
			jps.nbCall++;
			jps.selfTime += selfTime;
			jps.totalTime += totalTime;
		}
	}

	private class JBCProfilerStatistics
	{
		final String routineName;

		private JBCProfilerStatistics(String routineName)
		{
			this.routineName = routineName;
		}

		long nbCall = 0;

		long totalTime = 0;

		long selfTime = 0;

		@Override
		public String toString()
		{
			// nbCall is at least 1 because entries are only created in addStats right before their
			// count is incremented; e.g. 4 calls totalling 1000 give avgTotal 250.
			long avgTotal = totalTime / nbCall;
			long avgSelf = selfTime / nbCall;
			StringBuilder sb = new StringBuilder(routineName);
			// Line layout: routineName,nbCall,totalTime,selfTime,avgTotal,avgSelf.
			sb.append(",").append(nbCall).append(",").append(totalTime).append(",").append(selfTime).append(",").append(avgTotal).append(",").append(avgSelf);
			return sb.toString();
		}
	}

	private void flushData()
	{
		if (!isEnabled)
			return;
		synchronized (lock)
		{
			// With no entries nothing is opened, so an earlier file stays as it was.
			if (stats.size() > 0)
				try
				{
					BufferedWriter fw = new BufferedWriter(new FileWriter(destFile));
					for (JBCProfilerStatistics entry : stats.values())
					{
						fw.write(entry.toString());
						fw.newLine();
					}
					fw.flush();
					fw.close();
				}
				catch (IOException e)
				{
					// A failed write is only printed; the map keeps its totals, so the next flush
					// tries again.
					e.printStackTrace();
				}
		}
	}

	public void shutdown()
	{
		flushData();
	}
}
