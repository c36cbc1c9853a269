/*
 * Names a localRef field. When the context words are exactly "XX<" or "XX.", it marks the field as
 * a group whose public group list starts with the field itself, and LocalRefGroup.nameValues
 * relies on that list's order and size.
 */
package com.fendenor.api;

import java.util.ArrayList;
import java.util.List;

public class LocalRefFieldDefinition extends LocalRefClass{
	
	private final String name;
	private final boolean isGroup;
	public final List<LocalRefFieldDefinition> group = new ArrayList<LocalRefFieldDefinition>();
	
	protected LocalRefFieldDefinition(String name, String contextWords) {
		this.name = name;
		if(contextWords != null && ("XX<".equals(contextWords) || "XX.".equals(contextWords)) ){
			isGroup = true;
			group.add(this);
		}else{
			isGroup = false;
		}
	}
	public String toString(){
		return name;		
	}
	public String getName(){
		return name;
	}
	public boolean isGroup(){
		return isGroup;
	}
}
