/*
 * Holds one jRunTime per program name in a Hashtable. setProg keeps the first instance stored for
 * a name and ignores later ones, and getProg returns null for a name not stored.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.runtime.jRunTime;

import java.util.Hashtable;

public class jProgCacheFactory
{
	public Hashtable prog;

	public jProgCacheFactory()
	{
		prog = new Hashtable();
	}

public jRunTime getProg(String progName)
{
	return (jRunTime) prog.get(progName);
}

public void setProg(String progName, jRunTime p)
{
	if (prog.containsKey(progName) == false)
	    prog.put(progName, p);
}

}
