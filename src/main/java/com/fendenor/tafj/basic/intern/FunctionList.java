package com.fendenor.tafj.basic.intern;

import antlr.SemanticException;

import com.fendenor.tafj.basic.BasicAST;

import java.io.Serializable;
import java.util.Hashtable;

public class FunctionList implements Serializable 
{
	private static final long serialVersionUID = 517081772591324743L;
	Hashtable<String,FunctionData> functionTable;


	public FunctionList() 
	{
		functionTable = new Hashtable<String, FunctionData>();
	}
	

	/**
	 * A name may be called before it is defined: that call creates an entry with isInit false, and
	 * this fills it in while keeping the recorded calls.
	 */
	public void putFunctionDefine(BasicAST a, String agrLine, int numArgs) throws Exception 
	{
		/*Get Key*/ 
		String key = a.getText(); 
		FunctionData data;
		
		/* Init */
		data = new FunctionData();
		if ( functionTable.containsKey(key) ) {
			/*Retrieve from FunctionTable*/
			data = functionTable.get(key);
			/*Change value in Data*/
			if (data.isInit)  {
				// A second definition of the same name is rejected, naming the line of the first
				// one.
				String msg = "The function " + key + " is already define at the line " + Integer.toString(data.line);				
				throw new Exception(msg);
			} else {
				data.setFunctionDefine(a.getFile(), a.getLine(), a.getColumn(), a.getText(), agrLine, numArgs);
				/*Put again in FunctionTable*/
				functionTable.put(key, data);
			}
		} else {
			/*Change value in Data*/
			data.setFunctionDefine(a.getFile(), a.getLine(), a.getColumn(), a.getText(), agrLine, numArgs);
			/*Put in FunctionTable*/
			functionTable.put(key, data);
		}
	}
	
	/*
	 * Same as putFunctionDefine, but marks the function as a dead call
	 */
	public void putFunctionDefineDead(BasicAST a, String agrLine, int numArgs) throws Exception 
	{
		/*Get Key*/ 
		String key = a.getText(); 
		FunctionData data;
		
		/* Init */
		data = new FunctionData();
		if ( functionTable.containsKey(key) ) {
			/*Retrieve from FunctionTable*/
			data = functionTable.get(key);
			/*Change value in Data*/
			if (data.isInit)  {
				String msg = "The function " + key + " is already define at the line " + Integer.toString(data.line);				
				throw new Exception(msg);
			} else {
				data.setFunctionDefineDead(a.getFile(), a.getLine(), a.getColumn(), a.getText(), agrLine, numArgs);
				/*Put again in FunctionTable*/
				functionTable.put(key, data);
			}
		} else {
			/*Change value in Data*/
			data.setFunctionDefineDead(a.getFile(), a.getLine(), a.getColumn(), a.getText(), agrLine, numArgs);
			/*Put in FunctionTable*/
			functionTable.put(key, data);
		}
	}


	/**
	 * A failed lookup makes data null, so reading numArgs throws a NullPointerException; the catch
	 * then builds a fresh entry as if the call were the definition.
	 */
	public FunctionData putFunctionUsed(BasicAST a, int numArg, boolean isChk) throws SemanticException
	{
		FunctionData data = new FunctionData();
		String key = a.getText();

		try{

			data = functionTable.get(key);
			// The count is checked only when isChk is set; a mismatch throws SemanticException
			// to the caller.
			if (data.numArgs != numArg && isChk) {
				String message = key	+ " argument count differs...";
				throw new SemanticException(message, a.getFile(), a.getLine(), a.getColumn());
			}
		} catch (NullPointerException e)	{ 
			// CALL before it has been defined - can be ok an interface function
			data = new FunctionData();
			data.setFunctionDefine(a.getFile(), a.getLine(), a.getColumn(), a.getText(), "", numArg); 
		}

		data.addFunctionUsed(a.getFile(), a.getLine(), a.getColumn(), a.getText());
		functionTable.put(key, data);
		return data;
	}


	public boolean containsKey(String key)
	{
		if (functionTable.containsKey(key))
			return true;
		return false;
	}


	/**
	 * Returns the live table, so changes made by the caller affect this list.
	 */
	public Hashtable<String, FunctionData> getFunctionTable() {
		return functionTable;
	}

}
