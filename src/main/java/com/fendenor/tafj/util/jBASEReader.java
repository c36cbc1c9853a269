/*
 * Reads one record by opening the named file through the inherited runtime API and reading the
 * given id.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRuntimeAPI;

public class jBASEReader extends jRuntimeAPI
{
	public jVar getRecord(String sFile, String sID)
			throws Exception
	{
		jVar filePtr = open(sFile);
		return read(filePtr, sID);
	}
}
