/*
 * Mutable serializable record of public fields; the constructor sets the name, the action code and
 * a start timestamp, leaving nbCall, nTotalTime and nNetTime at zero.
 */
package com.fendenor.tafj.common;

import java.io.Serializable;

public class SubroutineStats implements Serializable
{

    private static final long serialVersionUID = 226684000934893962L;

    public String sName = null;

    public long timestamp = 0;

    public int action = 0;

    public int nbCall = 0;

    public long nTotalTime = 0;

    public long nNetTime = 0;

    public SubroutineStats(final String sName_, final int action_)
    {
        sName = sName_;
        // nanoTime values mean something only as differences between readings in the same JVM, not
        // as wall-clock time.
        timestamp = System.nanoTime();
        action = action_;
    }

}
