/*
 * Counts calls and accumulates wall-clock nanoseconds for one named BASIC subroutine, then reports
 * totals and averages in milliseconds. Each tickStart must be paired with a tickStop. A depth
 * counter means only the outermost call of a recursion is timed. tickStop adds that time to the
 * parent's insider time, so the parent's effective time excludes the time spent in its callees.
 */
package com.fendenor.tafj.runtime;

import java.io.Serializable;

public class BasicProfiling implements Serializable {

	private static final long	serialVersionUID		= -7925321812299782521L;

	private long				_nbCall					= 0l;
	private long				_totalTime				= 0l;

	private long				_totalInsiderTime		= 0l;
	private final String		_sBasicSubroutineName;
	private long				_tickStart				= 0l;
	private int					_iterration				= 0;

	public BasicProfiling(String sName) {
		_sBasicSubroutineName = sName;
	}

	public String getBasicSubroutineName() {
		return _sBasicSubroutineName;
	}

	public void tickStart() {
		_nbCall++;

		// Don't calculate the efficient time for recursive calls..
		_iterration++;
		if (_iterration == 1) {
			_tickStart = System.nanoTime();
		}
	}

	public void tickStop(BasicProfiling bpProfilingParent) {
		_iterration--;
		// For example, at depth 2 the inner tickStop only lowers the depth to 1, and the outer
		// tickStop then records the whole span.
		if (_iterration == 0) {
			long nTickStop = System.nanoTime();

			long nExecTime = nTickStop - _tickStart;
			if (bpProfilingParent != null) {
				bpProfilingParent.addTotalInsiderTime(nExecTime);
			}
			_totalTime += nExecTime;
		}
	}

	public void addTotalInsiderTime(long nInsiderTime) {
		_totalInsiderTime += nInsiderTime;
	}

	public long getTotalTimeMs() {
		return _totalTime / 1000000l;
	}

	public long getEffectiveTimeMs() {
		return (_totalTime - _totalInsiderTime) / 1000000l;
	}

	/**
	 * Both averages divide by _nbCall, so they need at least one tickStart first.
	 */
	public long getTotalTimeMsAvg() {
		return (_totalTime / 1000000l / _nbCall);
	}

	public long getEffectiveTimeMsAvg() {
		return ((_totalTime - _totalInsiderTime) / 1000000l / _nbCall);
	}

	public long getNbCall() {
		return _nbCall;
	}
}
