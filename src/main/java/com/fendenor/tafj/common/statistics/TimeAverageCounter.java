/*
 * Counts events in a circular array of one slot per second covering the last nTimeRange seconds.
 * Every inc and getCount first calls resetToNow, which zeroes the slots of seconds that passed
 * since the previous call. getCount sums the window. getTotalCount counts inc calls since
 * construction or reset.
 */
package com.fendenor.tafj.common.statistics;

public class TimeAverageCounter
{
	private long[] _aInc = null;

	private long _lTotal = 0;
    private long lastUpdate = 0;
    private int lastUpdateSecs = 0;
	private int _timeRange = 0;

	public TimeAverageCounter(final int nTimeRange)
	{
		_aInc = new long[nTimeRange];
		_timeRange = nTimeRange;
	} 

	// clears the per-second slots that elapsed since the last update and returns the current slot
	private int resetToNow() {
		long now = System.currentTimeMillis() / 1000;
		// Slot index is the epoch second modulo the range: with range 10, second 1234 maps to slot
		// 4.
		int nowSecs = (int) (now % _timeRange);
		// More than a full window since the last call (including the first call, as lastUpdate
		// starts at 0) clears every slot.
		if (now > lastUpdate + _timeRange) {
			for(int i =0; i<_timeRange; i++) {
				_aInc[i] = 0;
			}
		}
		else if (nowSecs > lastUpdateSecs) {
			_aInc[nowSecs]=0;
			for (int i =lastUpdateSecs+1; i<= nowSecs; i++) {
				_aInc[i] = 0;
			}
		}
		else if (nowSecs < lastUpdateSecs) {
			for (int i=lastUpdateSecs+1; i < _timeRange; i++) {
				_aInc[i] = 0;
			}
			for (int i=0; i<=nowSecs; i++) {
				_aInc[i] = 0;
			}
		}
		lastUpdateSecs = nowSecs;
		lastUpdate = now;
		return nowSecs;
	}

	public void inc()
	{
		int nowSecs = resetToNow();
		_aInc[nowSecs]++;
		_lTotal++;
	}
	
	public void inc(long count)
	{
		int nowSecs = resetToNow();
		_aInc[nowSecs]+=count;
		// The window slot gains count, while the lifetime total grows by one per call.
		_lTotal++;
	}

	public long getCount()
	{
		resetToNow();
		int total = 0;
		for(int i =0; i<_timeRange; i++) {
			total += _aInc[i];
		}
		return total;
	}

	/**
	 * Not windowed and not cleared by resetToNow; only reset sets it back to zero.
	 */
	public long getTotalCount()
	{
		return _lTotal;
	}

	public static void main(String[] args)
    {
		TimeAverageCounter ttac = new TimeAverageCounter(10);
        while(true) 
        {
            try {
                Thread.sleep((long)(Math.random()*200));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ttac.inc();
            System.out.println(ttac);
            System.out.println(ttac.getCount());
        }
    }

	public void reset() {
		_lTotal=0;
	}
}
