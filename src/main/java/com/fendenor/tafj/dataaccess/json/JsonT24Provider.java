/*
 * Converts T24 records to JSON and JSON back to dynArray strings through one shared
 * IJsonConverter, and builds dot-separated JSON paths for columns. Table names are mapped to
 * application names first. A missing converter, or an instantiation or access failure, becomes a
 * DatabaseRuntimeException with a not-found or transformation error code. Column paths come from a
 * child-to-parent map parsed from the converter's tab-separated metadata, and that map is cached
 * per file name in a local cache whose entries expire after the configured dictionary expiry time.
 */
package com.fendenor.tafj.dataaccess.json;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.api.IJsonConverter;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.runtime.JsonConverterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.cache.expiry.Duration;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonT24Provider implements IJsonProvider {
	/**
	 * The converter is resolved once, when the class loads, and shared by every instance.
	 */
	private static IJsonConverter converter = JsonConverterHelper.INSTANCE();
	private static final String JSON_COLUMN_CACHE = "JSON_COLUMN_CACHE";
	private static ITAFJCache jsonColumnCache = null;
	/**
	 * Shared map returned when the converter has no metadata for a file.
	 */
	private static HashMap<String, String> emptyHashMap = new HashMap<>();

	@Override
	public String getJson(String tableName, String id) {
		Object tableString = null;
		try {
			String appName = jSystem.getApplicationNameFromJ4FileName(tableName);
			if (converter != null) {
				return converter.toJson(appName, id).toString();
			} else {
				throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND, 
						new Object[]{"IJsonConverter impl not found.  Ensure classpath is correct."});
			}
		} catch (InstantiationException e) {
			throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND, new Object[]{e});
		} catch (IllegalAccessException e) {
			throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_TRANSFORMATION, new Object[]{e});
		}
	}

	@Override
	public String toDynArray(String tableName, char[] jsonData) {
		Object tableString = null;
		try {
			String appName = jSystem.getApplicationNameFromJ4FileName(tableName);
			
			if (converter != null) {
				// Malformed JSON raises JSONException, which is reported as a transformation
				// error.
				JSONObject errorJson = new JSONObject(new String(jsonData));
				return converter.toDynArray(appName, errorJson);
			} else {
				throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND, 
						new Object[]{"IJsonConverter impl not found.  Ensure classpath is correct."});
			}
		} catch (InstantiationException e) {
			throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND, new Object[]{e});
		} catch (IllegalAccessException | JSONException e) {
			throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_TRANSFORMATION, new Object[]{e});
		}
	}
	
	
	/* 
	 * Returns <String, String> of child column and parent column ex. <columnName, parentName>
	 */
	@Override
	public HashMap<String, String> getParentChildRelationships(String fileName) {
		HashMap<String, String> transMap = emptyHashMap;
		try {
			String[] lines = converter.getMetadata(fileName);
			if (lines != null) {
				// Keep only the tab separated lines holding json parents and names.
				List<String[]> fileInfo = Arrays.asList(lines)
				.stream()
				.map(line -> line.split("\t"))
				.filter(line -> line.length > 1)
				.collect(Collectors.toList());
				
				transMap = new HashMap<>();
				for (String[] element : fileInfo) {
					// Each neighbouring pair maps right to left, so "a\tb\tc" gives b to a and c
					// to b. A later line overwrites an earlier parent for the same child.
					for (int i = 0; i < element.length - 1; i++) {
						transMap.put(element[i+1], element[i]);
					}
				}
			}
			
			return transMap;
		} catch (InstantiationException e) {
			throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND, new Object[]{e});
		} catch (IllegalAccessException e) {
			throw new DatabaseRuntimeException(BasicErrors.ERROR_JSON_TRANSFORMATION, new Object[]{e});
		}
	}

	@Override
	public String getJsonPathForColumn(String fileName, String columnName) {
		// The cache is built on first use, not when the class loads.
		if (jsonColumnCache == null) {
			jsonColumnCache = setupCache();
		}
		HashMap<String, String> parentChildRelationships = (HashMap<String, String>) jsonColumnCache.get(fileName);
		// A miss, whether the entry was never loaded or has expired, rebuilds the map from
		// metadata and caches it, including an empty map.
		if (parentChildRelationships == null) {
			parentChildRelationships = getParentChildRelationships(fileName);
			jsonColumnCache.put(fileName, parentChildRelationships);
		}
		String parent = parentChildRelationships.get(columnName);
		// A column with no parent is returned unchanged as its own path.
		if (parent == null) {
			return columnName;
		} else {
			// 0 = root item
			// Last item is the columnName
			List <String> path = new ArrayList<>();
			// Walks up the parents, putting each at the front. With {c:b, b:a} and column c, the
			// path is [a, b, c], joined to "a.b.c".
			do {
				path.add(0, parent);
			} while ((parent = parentChildRelationships.get(parent)) != null);
			path.add(columnName);
			return path.stream().collect(Collectors.joining("."));
		}
	}
	
	private static ITAFJCache setupCache() {
		// When a tenant is set, its id is appended to the cache name after a space, giving each
		// tenant its own cache.
		CacheParameters cacheParameters = TenantContext.getTenantId() == null ? new CacheParameters(JSON_COLUMN_CACHE) 
				: new CacheParameters(JSON_COLUMN_CACHE + " " + TenantContext.getTenantId());
		String cacheProvider = "com.fendenor.tafj.cache.TAFJLocalCacheFactory";
		long cacheExpiryTime = TAFJSystem.getInstance().getProperty(
				CacheConstants.KEY_PROP_CACHE_DICT_EXPIRY_TIME, CacheConstants.DEFAULT_DICT_EXPIRY_TIME);
		cacheParameters.setCacheProvider(cacheProvider);
		// A Duration from start 0 to end cacheExpiryTime lasts cacheExpiryTime milliseconds.
		cacheParameters.setExpiry(new Duration(0, cacheExpiryTime));
		return TAFJCacheFactory.getCache(cacheParameters);
	}
}
