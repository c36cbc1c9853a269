/*
 * Groups jumps by target text: putJump looks up or creates the JumpData for that text and appends
 * the new site to it.
 */
package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;

import java.io.Serializable;
import java.util.Hashtable;

public class JumpList implements Serializable
{
	private static final long serialVersionUID = 5605732995501721766L;
	
	Hashtable<String,JumpData> jumpTable;
	
	public JumpList()
	{
		jumpTable = new Hashtable<String,JumpData>();
	}
	
	public void putJump(BasicAST a, int type) throws Exception
	{
		/*Get Key*/ 
		String key = a.getText(); 
		JumpData data;
		
		/* Init */
		data = new JumpData();
		// The first jump to a target creates its entry; later ones reuse it, so no jump site is
		// dropped.
		if ( jumpTable.containsKey(key) ) {
			/*Retrieve from JumpTable*/
			data = jumpTable.get(key);
		} 
		/*Change value in Data*/
		data.addJump(a.getFile(), a.getLine(), a.getColumn(), a.getText(), type);
		/*Put in JumpTable*/
		jumpTable.put(key, data);
		
	}

	public Hashtable<String,JumpData> getJumpTable() {
		return jumpTable;
	}

}
