package com.fendenor.tafj.common.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Models one result as an ordered list of column strings, filled one at a time or from a list.
 */
public interface IDBToolsResult {
	public ArrayList<String> getColumns();

	public void addColumn(String col);

	public void addColums(List<String> cols);

	public String toString();
}
