/*
 * Returns from get() the exact string the list was parsed from, not one rebuilt from its items.
 */
package com.fendenor.api;

public class List<T> extends MList<T> {

	private static final long serialVersionUID = 7396507710451087937L;
	
	private final String initialValue; 

	public List(String list, Class<?> type) {
		super(list, type);
		this.initialValue = list;
	}

	@Override
	public String get() {
		return initialValue;
	}
	
}
