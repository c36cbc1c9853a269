/*
 * A table of common groups by name whose put stamps the key into the Common's groupName before
 * storing it.
 */
package com.fendenor.tafj.common;

import java.util.Hashtable;

public class CommonGroups extends Hashtable<String, Common> {

	private static final long serialVersionUID = -6654275538046304651L;

	@Override
    public Common put(String key, Common value) {
    	value.groupName = key;
    	return super.put(key, value);
    }
}
