package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.api.IDBToolsResult;

/**
 * Builder class to manage DB Tools result.
 * 
 */
public class DBToolsResultBuilder {

  /**
   * Flag activates the script mode.
   */
  private boolean scriptMode;

  /**
   * Flag to activate or deactivate the log to file.
   */
  private boolean logToFile;

  /**
   * Flag to activate or deactivate the silent mode.
   */
  private boolean silentMode;

  /**
   * Internal buffer.
   */
  private StringBuffer buffer;

  /**
   * The row.
   */
  private DBToolsConsoleRow row;

  /**
   * Internal separator used in script mode.
   */
  private static String columnSeparator = AbstractConsole.columnSeperator;

  /**
   * The Constructor.
   */
  public DBToolsResultBuilder() {
  }

  /**
   * Append a string to the line.
   * 
   * @param text Text to add
   * @param suffix Insert a separator at the end of the String.
   */
  public void appendToLine(String text, boolean suffix) {
    if (!silentMode) {
      // Script and log to file modes collect text in the buffer for flushLine; outside script mode
      // the text is also kept as a column of the row.
      if (scriptMode || logToFile) {
        if (buffer == null) {
          buffer = new StringBuffer();
        }
        buffer.append(text);
        if (suffix) {
          // The separator is shared with AbstractConsole.
          buffer.append(columnSeparator);
        }
      }
      if (!scriptMode) {
        if (row == null) {
          row = new DBToolsConsoleRow();
        }
        row.addColumn(text);
      }
    }
  }

  /**
   * Append an entire line to the result.
   * 
   * @param text The text to add
   * @return a IDBToolsResult
   */
  public IDBToolsResult appendLine(String text) {
    if (!silentMode) {
      if (scriptMode || logToFile) {
        // In these modes a whole line is printed at once instead of being buffered.
        System.out.println(text);
      }
      if (!scriptMode) {
        if (row == null) {
          row = new DBToolsConsoleRow();
        }
        row.addColumn(text);
      }
    }
    // Returns null when nothing has been added to the row, e.g. in script or silent mode.
    return row;
  }

  /**
   * Flush the current line and add a carriage return.
   * 
   * @return a IDBToolsResult
   */
  public IDBToolsResult flushLine() {
    if (!silentMode && (scriptMode || logToFile) && buffer != null) {
      // Nothing is printed when appendToLine added nothing since the last reset. The buffer is not
      // cleared here; only reset does that.
      System.out.println(buffer.toString());
    }
    return row;
  }

  /**
   * Reset buffer.
   */
  public void reset() {
    buffer = null;
    row = null;
  }

  /**
   * @param scriptMode the scriptMode to set
   */
  public void setScriptMode(boolean scriptMode) {
    this.scriptMode = scriptMode;
  }

  /**
   * @param logToFile the logToFile to set
   */
  public void setLogToFile(boolean logToFile) {
    this.logToFile = logToFile;
  }

  /**
   * Method to set the flag for the silent mode.
   * 
   * @param silentMode the silentMode to set
   */
  public void setSilentMode(boolean silentMode) {
    this.silentMode = silentMode;
  }
}
