/*
 * Keeps the last nMaxHits values in a ring buffer and reports their integer mean. Until the buffer
 * first fills, only the values written so far are averaged.
 */
package com.fendenor.tafj.locking.statistics;

public class DeltaTimeAverageCounter {
	private final int nMaxHits;
	private final long[] data;

	public DeltaTimeAverageCounter(int iMaxHits) {
		nMaxHits = iMaxHits;
		data = new long[iMaxHits];
	}

	int cursor = 0;
	boolean bFull = false;

	public void inc(long lValue) {
		data[cursor++] = lValue;

		if (cursor == nMaxHits) {
			cursor = 0;
			bFull = true;
		}

	}

	public int getCount() {
		long lTotal = 0;

		// Example with 5 slots: after three inc calls nItems is 3. From the fifth call on it stays
		// 5, and each new value overwrites the oldest.
		int nItems = bFull ? nMaxHits : cursor;
		if (nItems == 0) {
			return 0;
		}

		for (int i = 0; i < nItems; i++) {
			lTotal += data[i];
		}

		return (int) lTotal / (nItems);
	}

	public static void main(String[] args) {

		DeltaTimeAverageCounter counter = new DeltaTimeAverageCounter(5);

		for (int i = 1; i < 20; i++) {
			if (i > 7) {
				counter.inc(7);
			} else {
				counter.inc(i);
			}

			System.out.println(counter.getCount());
		}

	}

}
