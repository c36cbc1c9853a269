/*
 * Named list of WhereData entries that sorts by name through compareTo and renders as its name
 * with its entry count.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.basic.intern.WhereData;

import java.util.Vector;

public class ComponentData extends Vector<WhereData> implements Comparable<ComponentData> 
{
	private static final long serialVersionUID = 6782900942779763332L;

	// ATTRIBUTES

	private final String _name;

	// METHODS

	public ComponentData(String f_) 
	{
		_name = f_;
	}

	@Override
	public int compareTo(ComponentData f_) 
	{
		return _name.compareTo(f_._name);
	}

	public String getName() 
	{
		return _name;
	}

	public String getOutlineDescription() 
	{
		// For example "ACCOUNT(3 refs)" for three entries.
		return _name + "(" + super.size() + " refs)";
	}
}
