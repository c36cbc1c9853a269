package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;

import java.io.Serializable;
import java.util.Hashtable;

public class LabelList implements Serializable
{
	private static final long serialVersionUID = 3927838039697761713L;

	Hashtable<String,LabelData> labelTable;

	public LabelList() 
	{
		labelTable = new Hashtable<String, LabelData>();
	}

	/**
	 * "LAB:" and "LAB" share one key, so defining both is a duplicate.
	 */
	public void putLabelDefine(BasicAST a, boolean isBad) throws Exception 
	{
		/*Get Key*/ 
		String key = checkNameLabel(a.getText()); 
		LabelData data;

		/* Init */
		data = new LabelData();
		if ( labelTable.containsKey(key) ) {
			/*Retrieve from LabelTable*/
			data = labelTable.get(key);
			/*Change value in Data*/
			if (data.isInit) {
				// A label used earlier is allowed to be defined once; a second definition throws
				// with the first line.
				String msg = "The label " + key + " is already define at the line " + Integer.toString(data.line);				
				throw new Exception(msg);
			} else {
				data.setlabelDefine(a.getFile(), a.getLine(), a.getColumn(), a.getText(), isBad);
				/*Put again in LabelTable*/
				labelTable.put(key, data);
			}
		} else {
			/*Change value in Data*/
			data.setlabelDefine(a.getFile(), a.getLine(), a.getColumn(), a.getText(), isBad);
			/*Put in LabelTable*/
			labelTable.put(key, data);
		}
	}

	
	/**
	 * A use of an undefined label creates an entry with isInit false; a later putLabelDefine fills
	 * it in.
	 */
	public void putLabelUsed(BasicAST a) 
	{
		/*Get Key*/ 
		String key = checkNameLabel(a.getText());
		LabelData data;
		
		/* Init */
		data = new LabelData();
		if ( labelTable.containsKey(key) ) {
			/*Retrieve from LabelTable*/
			data = labelTable.get(key);
			/*Change value in Data*/
			data.addLabelUsed(a.getFile(), a.getLine(), a.getColumn(), a.getText());
			/*Put again in LabelTable*/
			labelTable.put(key, data);
		} else {
			/*Change value in Data*/
			data.addLabelUsed(a.getFile(), a.getLine(), a.getColumn(), a.getText());
			/*Put in LabelTable*/
			labelTable.put(key, data);
		}
	}


	/**
	 *	Change to label without ":" at the end
	 */
	public static String checkNameLabel(String label) 
	{
		String name = label;
		if (label.endsWith(":"))
		{
			name = label.substring(0, label.length()-1);
		}
		return name;
	}


	public Hashtable<String, LabelData> getLabelTable() {
		return labelTable;
	}


}
