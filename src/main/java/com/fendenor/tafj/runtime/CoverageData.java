/*
 * Records which line indexes of a routine ran, in a byte array that grows on demand, and renders
 * them as text. Each slot is 0 when untouched, 1 once touched and -1 after being reported without
 * peeking. touch only marks slots that are 0, so a reported line is not reported again until
 * clear.
 */
package com.fendenor.tafj.runtime;

/**
 * A class to track line coverage on a given routine.
 */
public class CoverageData {
    private byte[] bLinesTouched = null;
    /**
     * Holds the highest index touched, so length() limits the scan in getStringData.
     */
    private int _limit = 0;
    
    private final int _nbLines; //Total number of lines in the original file
    private final String sPackage; //Package of the routine
    
    protected CoverageData(int nbLines, String sPackage) {
		_nbLines = nbLines;
		this.sPackage = sPackage;
        bLinesTouched = new byte[nbLines];
	}
    
    protected int getNbLines() {
    	return _nbLines;
    }
    
    public void clear() {
        bLinesTouched = new byte[_nbLines];
        _limit = 0;
    }
    
    protected final void touch(int i) {
        if(_limit < i) _limit = i;
    	if(i >= bLinesTouched.length) {
            // Grows to 1.5 times the index, or at least one past it: touching 10 with 8 slots
            // allocates 15.
            byte[] arrBu = new byte[Math.max((int)(i*1.5), i + 1)];
            System.arraycopy(bLinesTouched, 0, arrBu, 0, bLinesTouched.length);
            bLinesTouched = arrBu;
    	}
        if(bLinesTouched[i] == 0) {
        	bLinesTouched[i] = 1;
        }
    }
    
    protected byte[] getArray() {
    	return bLinesTouched;
    }
    
    protected final boolean isTouched(int i) {
    	if(i < bLinesTouched.length) {
        	return (bLinesTouched[i] > 0);
    	} else {
    		return false;
    	}
    }
    
    protected final void hasBeenFlushed(int i) {
        if(i < bLinesTouched.length) {
        	bLinesTouched[i] = -1;
        }
    }

    protected final void commitFlush() {
    }

	public final String getPackage() {
		return sPackage;
	}
    
	/**
	 * Returns the last index touched + 1.
	 */
	protected int length() {
		return _limit+1;
	}
	
	protected boolean getStringData(String name, StringBuffer data) {
		return getStringData(name, data, false);
	}
	
	protected boolean getStringData(String name, StringBuffer data, boolean peek) {
		boolean hasData = false;
		data.append(name);
		if(getPackage() != null) {
			data.append("/").append(getPackage());
		}
		data.append("\t").append(getNbLines()).append("\t");
		for(int i=0; i<length(); ++i) {
			if(isTouched(i)) {
				hasData = true;
				data.append(i).append(",");
				// We should not mark flushed data as we could be only peeking data ...
				if (!peek)
					hasBeenFlushed(i);
			}
		}
		// True only if at least one touched line was written.
		return hasData;
	}

}
