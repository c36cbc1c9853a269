/*
 * Collects every jump to one target. The inherited Vector holds one WhereData per jump, and
 * typeJump holds the kind of jump, which toString and getOutline render as a bracketed word.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;
import java.util.Vector;

public class JumpData extends Vector<WhereData> implements Comparable<Object>, Serializable  {

	private static final long serialVersionUID = -1638548696758058693L;
	
	public int typeJump; // 1 = GOTO, 2 = RETURN TO, 3 = ON...GOTO

	public JumpData() 
	{
		super();
		this.typeJump = 0;
	}
	

	public void addJump(String src, int line, int columnL, String key, int type) 
	{
		// Each added jump overwrites the type, so the last jump added decides it; a list with none
		// added keeps 0 and prints "[n/a]".
		this.typeJump = type;
		super.add(new WhereData(src, line, columnL, key));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		StringBuilder str = new StringBuilder();
		str.append("[");
		switch(typeJump)
		{
			case 1:
				str.append("GOTO");
				break;
			case 2:
				str.append("RETURN TO");
				break;
			case 3:
				str.append("ON...GOTO");
				break;
			default:
				str.append("n/a");
		}
		str.append("]");
		return str.toString();
	}
	
	

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException {
		return this.toString().compareTo(o.toString());
	}
	
	

	public String getOutline() {
		return this.toString();
	}

}
