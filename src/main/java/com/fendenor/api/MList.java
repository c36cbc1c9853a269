/*
 * Splits a field-mark separated string into typed items held in an ArrayList, and joins them back
 * with the same mark, so parsing and then printing gives back the input.
 */
package com.fendenor.api;

import com.fendenor.tafj.api.client.jVarClient;

import java.util.ArrayList;

public class  MList<T>  extends ArrayList<T> {
	
	private static final long serialVersionUID = 1816295373009000054L;

	public MList (String list, Class<?> type) {
		this.set (list, type);
	}
	
	/**
	 * Replaces the content with the field-mark separated items of the given string.
	 */
	public void set (String list, Class<?> type) {
		// Clearing first makes set replace the content; a null string leaves the list empty.
		super.clear ();
		if (list == null) {
			return;
		}
		int i = 0, j = list.indexOf (jVarClient.FM);

		// Each piece is turned into an item by a TypeFactory built for the given type.
		TypeFactory<?> typeFactory = new TypeFactory (type);
		
		while (j >= 0) {
			super.add ((T)typeFactory.buildFromString (list.substring (i, j)));
			// The next piece starts one position past the separator, so for a, FM, b the loop adds
			// a and moves i to 2.
			i = j + 1;
			j = list.indexOf (jVarClient.FM, i);
		}
		
		// The last piece is added even when it is empty, so a trailing separator or an empty
		// string still yields one empty item.
		if (i <= list.length()) {
			super.add ((T)typeFactory.buildFromString (list.substring (i)));
		}
	}

	public String get () {
		return this.toString ();
	}
	/* (non-Javadoc)
         * @see java.util.ArrayList#toString() 
         */
	@Override
	public String toString () {
		final StringBuilder list = new StringBuilder ();
		for (Object item : this) {
			list.append (item.toString ()).append (jVarClient.FM);
		}
		
		// Each item was followed by a separator, so dropping the final character joins them; an
		// empty list gives an empty string.
		if (list.length () > 0) {
			return list.substring (0, list.length () - 1);
		} else {
			return "";
		}
	}

    public static void main( String args[]) {
		String[] ll = new String[9];
		int i=0;
		ll[i++] = "hello" + jVarClient.FM + "world";
		ll[i++] = jVarClient.FM + "world";
		ll[i++] = "hello" + jVarClient.FM;
		ll[i++] = "hello" + jVarClient.FM + jVarClient.FM;
		ll[i++] = jVarClient.FM + jVarClient.FM + "world";
		ll[i++] = "hello" + jVarClient.FM + jVarClient.FM + "world";
		ll[i++] = jVarClient.FM + jVarClient.FM;
		ll[i++] = jVarClient.FM;
		ll[i++] = "";
	
		for (String list : ll) {
			MList<String> l = new MList<String>(list, String.class);
			if (!l.toString().equals(list)) {
				System.out.println("error : " + list + " <> " + l.toString());
			}
		}
	}
}
