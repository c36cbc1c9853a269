/*
 * Sums values per wall-clock second in a circular array of timeRange slots, so getCount reports
 * the total for about the last timeRange seconds. Each public update or read first runs
 * resetToNow, which zeroes the slots of seconds passed since the previous call before any bucket
 * is touched. _lTotal is not windowed: each inc, dec or inc(long) call adds one to it.
 */
package com.fendenor.tafj.locking.statistics;

public class TimeAverageCounter {

	private long _aInc[] = null;

	private long _lTotal = 0;

	private long lastUpdate = 0;

	private int lastUpdateSecs = 0;

	private int _timeRange = 0;

	public TimeAverageCounter(int timeRange) {
		_aInc = new long[timeRange];
		_timeRange = timeRange;
	}

	private int resetToNow() {
		long currentTime = System.currentTimeMillis();
		currentTime = currentTime / 1000;
		int currentSec = (int) (currentTime % _timeRange); // 0 to timeRange-1

		// A whole window has elapsed, so every slot is stale. lastUpdate starts at 0, so the first
		// call also clears the array.
		if (currentTime >= lastUpdate + _timeRange) {
			// this is a reset, a *lot* of seconds have passed, everything is
			// zeroed
			for (int i = 0; i < _timeRange; i++) {
				_aInc[i] = 0;
			}
		}

		else if (currentSec > lastUpdateSecs) {
			// this needs zeroing up to currentSec (lastUpdateSecs-currentSec)
			_aInc[currentSec] = 0;
			// Slots after the previous second up to the current one belong to seconds that have
			// had no calls yet.
			for (int i = (lastUpdateSecs + 1); i <= currentSec; i++) {
				_aInc[i] = 0;
			}
		}

		else if (currentSec < lastUpdateSecs) {
			// this is a time wrap
			// zero lastUpdateSecs -> end, then 0 -> currentSec
			for (int i = lastUpdateSecs + 1; i < _timeRange; i++) {
				_aInc[i] = 0;
			}

			// Example with timeRange 10: previous second 8 and current second 2 clears slot 9,
			// then slots 0 through 2.
			for (int i = 0; i <= currentSec; i++) {
				_aInc[i] = 0;
			}
		}

		lastUpdateSecs = currentSec;
		lastUpdate = currentTime;

		return currentSec;
	}

	public void inc() {
		int currentSec = resetToNow();
		_aInc[currentSec]++;
		_lTotal++;
	}

	public void dec() {
		int currentSec = resetToNow();
		_aInc[currentSec]--;
		_lTotal++;
	}

	public void inc(long lValue) {
		int currentSec = resetToNow();
		_aInc[currentSec] += lValue;
		_lTotal++;
	}

	public int getCount() {
		resetToNow();
		int count = 0;
		for (int i = 0; i < _timeRange; i++) {
			count += _aInc[i];
		}

		return count;
	}

	public long getTotalCount() {
		return _lTotal;
	}

	public static void main(String[] args) {

		TimeAverageCounter pb = new TimeAverageCounter(10);
		while (true) {
			try {
				Thread.sleep((long) (Math.random() * 200));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			pb.inc();

			System.out.println(pb);

			System.out.println(pb.getCount());

		}

	}

	/**
	 * Only the running total is cleared; the per-second window keeps its counts.
	 */
	public void reset() {
		this._lTotal = 0;
	}

}
