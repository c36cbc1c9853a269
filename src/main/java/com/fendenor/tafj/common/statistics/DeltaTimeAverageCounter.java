/*
 * Computes an integer mean of the values most recently passed to inc. Until the buffer first
 * wraps, getCount averages only the slots filled so far. After that it averages all nMaxHits
 * slots, and each new value overwrites the oldest one.
 */
package com.fendenor.tafj.common.statistics;

/**
 * Keeps the last nMaxHits values in a ring buffer and averages them.
 */
public class DeltaTimeAverageCounter
{
	private final int nMaxHits;

	private final long[] data;

	int cursor = 0;

	boolean bFull = false;

	public DeltaTimeAverageCounter(int nMaxHits)
	{
		super();
		this.nMaxHits = nMaxHits;
		this.data = new long[nMaxHits];
	}

	public void inc(long previousGap)
	{
		data[cursor++] = previousGap;
		if (cursor == nMaxHits)
		{
			cursor = 0;
			bFull = true;
		}
	}

	/**
	 * @return average of the recorded values
	 */
	public int getCount()
	{
		long total = 0;
		// Before the first wrap only slots 0..cursor-1 hold data; after it every slot does.
		int iRange = bFull ? nMaxHits : cursor;
		if (iRange == 0) return 0;
		for (int i = 0; i < iRange; i++)
		{
			total += data[i];
		}
		// Integer division truncates: after inc(1) and inc(2) this gives (1+2)/2 = 1.
		return (int) total / iRange;
	}

	public static void main(String[] args)
	{
		// With size 5 and inputs 1..5 the mean is 3; the sixth input 6 overwrites slot 0, giving
		// (6+2+3+4+5)/5 = 4.
		DeltaTimeAverageCounter ttac = new DeltaTimeAverageCounter(5);
		for (int i = 1; i < 20; i++)
		{
			if (i > 7)
				ttac.inc(7);
			else
				ttac.inc(i);
			System.out.println(ttac.getCount());
		}
	}
}
