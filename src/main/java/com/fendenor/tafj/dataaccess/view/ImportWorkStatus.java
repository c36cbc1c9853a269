/*
 * Lists the six states an import work item can take.
 */
package com.fendenor.tafj.dataaccess.view;

public enum ImportWorkStatus
{
  READY,
  RUNNING,
  ERROR,
  DONE,
  SKIPPED,
  INVALID;
  
  private ImportWorkStatus() {}
}
