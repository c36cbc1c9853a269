/*
 * A Vector of arbitrary objects tagged with a name. The constructors copy the given array or list
 * elements in order, and toString shows only the bracketed name, never the elements.
 */
package com.fendenor.tafj.bridge;

import java.util.List;
import java.util.Vector;

public class NamedVector extends Vector<Object> {

	private static final long serialVersionUID = -4458040966644502642L;
	String name;
	
	public NamedVector(String name) {
		super();
		this.name = name;
	}
	
	public NamedVector(String name,Object[] elements) {
		super();
		this.name = name;
		for(Object el : elements)
			add(el);
	}

	/**
	 * Copies by index in list order; a null list throws NullPointerException before anything is
	 * added.
	 */
	public NamedVector(String name,List<?> elements) {
		super();
		this.name = name;
		int len = elements.size();
		for(int i=0; i < len; i++)
			add(elements.get(i));
	}

	public String toString()
	{
		return "[" + name + "]";
	}
}
