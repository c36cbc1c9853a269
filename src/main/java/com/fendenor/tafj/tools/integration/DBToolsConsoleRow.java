package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.api.IDBToolsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of IDBToolsResult for the console.
 * 
 */
public class DBToolsConsoleRow implements IDBToolsResult {

  /**
   * List of column composing the row.
   */
  private ArrayList<String> columns;

  public DBToolsConsoleRow() {
    columns = new ArrayList<String>();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fendenor.tafj.common.api.IDBToolsResult#getColumns()
   */
  @Override
  public ArrayList<String> getColumns() {
    // Returns the live list, so changes by the caller alter this row.
    return columns;
  }

  /**
   * Add one column.
   * 
   * @param column the column to add
   */
  public void addColumn(String column) {
    columns.add(column);
  }

  /**
   * Add several columns at once.
   * 
   * @param columns columns to add
   */
  public void addColums(List<String> columns) {
    this.columns.addAll(columns);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    for (String column : columns) {
      // Null columns are skipped; every other column is followed by one space, including the last.
      if (column != null) {
        result.append(column);
        result.append(" ");
      }
    }
    return result.toString();
  }

}
