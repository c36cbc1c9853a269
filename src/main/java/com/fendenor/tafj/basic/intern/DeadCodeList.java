/*
 * Records where missing routines and functions are referenced, in two tables of the same shape:
 * missing name, then calling file, then a WhereList of locations filled by putWhere.
 * addMissingRoutine and addMissingFunction create the inner levels on first use. getText renders
 * only the routine table as a column report; the function table is reachable only through its
 * getter. Hashtable enumeration order is unspecified, so names, files and locations appear in no
 * fixed order.
 */
package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects the routines and functions referenced from Basic sources that are missing,
 * grouped by name and by calling file.
 **/
public class DeadCodeList {
	
	/**
	 * Outer key is the missing name; inner key is the file that references it.
	 */
	Hashtable<String, Hashtable<String,WhereList>> missingRoutineTable 	= 	new Hashtable<String, Hashtable<String,WhereList>>();
	Hashtable<String, Hashtable<String,WhereList>> missingFunctionTable = 	new Hashtable<String, Hashtable<String,WhereList>>();
	
	public void addMissingRoutine(BasicAST t) {

		String name 		= t.getText();
		String fromFile 	= t.getFile();
		
		Hashtable<String,WhereList> routineInFile = null;

		WhereList whereList = null;
		if (missingRoutineTable.containsKey(name)){
			routineInFile = missingRoutineTable.get(name);
			
		}else{
			routineInFile = new Hashtable<String,WhereList>();
			missingRoutineTable.put(name, routineInFile);
		}
		
		// Second level: one WhereList per calling file. addMissingFunction repeats these steps on
		// missingFunctionTable.
		if (routineInFile.containsKey(fromFile)){
			whereList = routineInFile.get(fromFile);
		}else{
			whereList = new WhereList();
			routineInFile.put(fromFile, whereList);
		}
			
		whereList.putWhere(t);
		
	}
	
	
	public void addMissingFunction(BasicAST t) {

		String name 		= t.getText();
		String fromFile 	= t.getFile();
		
		Hashtable<String,WhereList> functionInFile = null;

		WhereList whereList = null;
		if (missingFunctionTable.containsKey(name)){
			functionInFile = missingFunctionTable.get(name);
		}else{
			functionInFile = new Hashtable<String,WhereList>();
			missingFunctionTable.put(name, functionInFile);
		}
		
		if (functionInFile.containsKey(fromFile)){
			whereList = functionInFile.get(fromFile);
		}else{
			whereList = new WhereList();
			functionInFile.put(fromFile, whereList);
		}
			
		whereList.putWhere(t);
		
	}

	/**
	 * Text report of the missing routines: name, calling file and line:column of each call
	 */
	public StringBuffer getText() {
		WhereList whereList = null;
		Hashtable<String,WhereList> unitInFile = null;
		String unitName = null;
		String fromFile = null;
		StringBuffer strbf = new StringBuffer();
		int widthText = 25;
		int cpt = 0;
		
		
		boolean firstUnitName = true;
		boolean firstFileName = true;
		Enumeration<String> enumeration;
		Enumeration<String> enumInFile;
		Enumeration<String> enumWhere;
		WhereData wd = null;
		
		
		
		enumeration = missingRoutineTable.keys();
		 while (enumeration.hasMoreElements()) {
			 unitName  = enumeration.nextElement();
			 unitInFile = missingRoutineTable.get(unitName);
			 strbf.append(unitName);

			 // Pads to a fixed column: a text of length n gets 24 - n spaces and then a tab, e.g.
			 // "ABC" gets 21 spaces. Texts of 24 or more characters get only the tab.
			 for (cpt = 1; cpt < (widthText - unitName.length()); cpt++) {
				 strbf.append(" ");
			 }
			 strbf.append("\t");

			 enumInFile = unitInFile.keys();
			 firstUnitName = true;
			 while (enumInFile.hasMoreElements()) {
				 fromFile  = enumInFile.nextElement();
				 whereList = unitInFile.get(fromFile);
				 
				 Hashtable<String,WhereData> tableUnit = whereList.getTable();

				 // From the second file of a name onward, the name column is blanked with 24
				 // spaces and a tab. firstUnitName is then reset so the first location of that
				 // file is not indented again.
				 if (firstUnitName == false){
					 for (cpt = 1; cpt < widthText; cpt++) {
						 strbf.append(" ");
					 }
					 strbf.append("\t");
					 firstUnitName = true;
				 }
				 
				 strbf.append(fromFile);
				 
				 for (cpt = 1; cpt < (widthText - fromFile.length()); cpt++) {
					 strbf.append(" ");
				 }
				 strbf.append("\t");

				 firstFileName = true;
				 
				 enumWhere = tableUnit.keys();
				 while (enumWhere.hasMoreElements()) {
					 wd = tableUnit.get(enumWhere.nextElement());
					 
					 if (firstUnitName == false){
						 for (cpt = 1; cpt < widthText; cpt++) {
							 strbf.append(" ");
						 }
						 strbf.append("\t");
					 }
						 
					 // Further locations in the same file blank both the name column and the file
					 // column before line:column is written.
					 if (firstFileName == false){
						 for (cpt = 1; cpt < widthText; cpt++) {
							 strbf.append(" ");
						 }
						 strbf.append("\t");
					 }

					 strbf.append(wd.line + ":" + wd.column);
					 // Each location ends its own CRLF line, e.g. "FOO<pad>\tBAR<pad>\t12:5".
					 strbf.append("\r\n");
					 firstFileName = false;
					 firstUnitName = false;
				 }
				 
			 }
		 }
		
		return strbf ;
				 
	}
	
	
	
	public Hashtable<String, Hashtable<String, WhereList>> getMissingRoutineTable() {
		return missingRoutineTable;
	}

	public Hashtable<String, Hashtable<String, WhereList>> getMissingFunctionTable() {
		return missingFunctionTable;
	}
	
	
	
}
