/*
 * A first-in first-out queue of jVar copies: pushData appends a clone, popData takes from the
 * front, and an empty queue yields a new jVar holding an empty string.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.util.Vector;

public class Data {
	
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	private Vector<Object> dataStack = new Vector<Object>();

	public void pushData(jVar d){
		dataStack.add(d.clone());
	}
	
	public jVar popData() {
		if (dataStack.size() - 1 > -1)
			return (jVar) dataStack.remove(0);
		else
			return jVarFactory.get("");
	}
	
	public void clearData() {
		dataStack = new Vector<Object>();
	}
	
	public int getSize() {
		return dataStack.size();
	}
}
