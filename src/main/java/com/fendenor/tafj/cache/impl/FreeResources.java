/*
 * Gathers JDBC Blob and Clob objects through add and releases them together in free, which logs a
 * failed free and carries on; free keeps the list, which only clear empties.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.Log;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class FreeResources implements Log {

	private List<Object> objectsToFree = new ArrayList<>();

	public FreeResources() {

	}

	public int free() {
		int count = 0;
		for (Object object : objectsToFree) {
			try {
				if (object instanceof Blob) {
					((Blob) object).free();
				} else if (object instanceof Clob) {
					((Clob) object).free();
				}
				// Also counts objects that are neither Blob nor Clob, though nothing was freed for
				// them.
				count += 1;
			} catch (SQLException e) {
				logger.error("Failed to free object : " + object);
			}
		}
		return count;

	}

	public void add(Object object) {
		this.objectsToFree.add(object);
	}

	public void clear() {
		this.objectsToFree.clear();
	}

}
