/*
 * Holds a multi-column key: a sorted list of column names, one value per column and an optional
 * metadata object. The constructor fixes the columns, and put and get fill and read values.
 * Equals, toString and the clause builder walk the sorted list, so keys built from the same names
 * in any order line up position by position.
 */
package com.fendenor.tafj.cache.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CompositeKey {

	private static final long serialVersionUID = 1073865126840721816L;

	private final List<String> columns = new ArrayList<>();
	/**
	 * Starts with a null entry for every column; put may add other names, which equals, toString
	 * and the clause builder never read.
	 */
	private HashMap<String, Object> colToValueMap = new HashMap<>();
	private Object metaData = null;

	public CompositeKey(final List<String> columns) {

		this.columns.addAll(columns);
		this.columns.forEach(col -> {
			this.colToValueMap.put(col, null);
		});
		// Sorting after the map is filled leaves the map as it is; the sorted order keeps the
		// clause and the positional checks in equals independent of input order.
		Collections.sort(this.columns);
	}

	public List<String> getColumns() {
		// Returns the internal list itself, not a copy, so a caller that changes it changes this
		// key.
		return columns;
	}

	@Override
	public CompositeKey clone() {
		// Values and metadata are carried over by reference, not deep-copied.
		CompositeKey compositeKey = new CompositeKey(this.columns);
		compositeKey.setMetaData(this.metaData);
		for (final String col : compositeKey.getColumns()) {
			compositeKey.colToValueMap.put(col, this.get(col));
		}

		return compositeKey;
	}

	public Object getMetaData() {
		return metaData;
	}

	public void setMetaData(final Object metaData) {
		this.metaData = metaData;
	}

	/**
	 * Returns a "column = ? AND ..." clause over the sorted key columns.
	 */
	public String getPreparedStatementClause() {
		String colName = "";

		for (final String col : this.columns) {
			colName += col + " = ? " + " AND ";
		}

		// For columns [B, A] this yields "A = ?  AND B = ? ". With no columns the end index is -5,
		// so substring throws.
		return colName.substring(0, (colName.length() - " AND ".length()));
	}

	public Object put(final String columnName, final Object value) {
		return this.colToValueMap.put(columnName, value);
	}

	public Object get(final String columnName) {
		return this.colToValueMap.get(columnName);
	}

	@Override
	public String toString() {
		String returnString = new String();
		for (final String str : this.columns) {
			returnString += str + " : " + this.get(str) + "\n";
		}
		if (this.metaData != null) {
			returnString += this.metaData.toString();
		}
		return returnString;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		final CompositeKey o2 = (CompositeKey) o;

		// Check lengths and columns
		if (this.columns.size() != o2.columns.size()) {
			return false;
		}

		if ((this.metaData != null && o2.metaData == null) || (this.metaData == null && o2.metaData != null)) {
			return false;
		}
		if (this.metaData != null && o2.metaData != null) {
			if (!this.metaData.equals(o2.metaData)) {
				return false;
			}
		}

		for (int i = 0; i < this.columns.size(); i++) {
			if (!this.columns.get(i).equals(o2.columns.get(i))) {
				return false;
			}
			final Object currentObjectValue = this.colToValueMap.get(this.columns.get(i));
			final Object comparisonObjectValue = o2.colToValueMap.get(o2.columns.get(i));

			// Two nulls match, a single null fails, and otherwise the values' own equals decides.
			if (!(currentObjectValue == null && comparisonObjectValue == null)) {
				if ((currentObjectValue == null && comparisonObjectValue != null)
						|| (currentObjectValue != null && comparisonObjectValue == null)) {
					return false;
				}
				if (!currentObjectValue.equals(comparisonObjectValue)) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// XOR is order-independent, so the map's iteration order does not change the result.
		int code = 0;
		for (final String col : this.columns) {
			code ^= col.hashCode();
		}

		for (final Map.Entry<String, Object> e : this.colToValueMap.entrySet()) {
			code ^= e.getKey().hashCode() ^ Objects.hashCode(e.getValue());
		}

		if (this.metaData != null) {
			code ^= this.metaData.hashCode();
		}

		return code;
	}

}
