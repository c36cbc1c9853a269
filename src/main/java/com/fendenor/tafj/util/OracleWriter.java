/*
 * Opens the named file on each call and writes data under recordId there.
 */
package com.fendenor.tafj.util;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRuntimeAPI;

public class OracleWriter extends jRuntimeAPI
{
  public void setRecord(String sFilename, String recordId, jVar data) throws Exception
  {
    jVar fv = open(sFilename);
    write(fv, recordId, data);
  }
}
