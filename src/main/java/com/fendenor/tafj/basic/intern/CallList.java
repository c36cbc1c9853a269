/*
 * Indexes CallData by name while a Basic source tree is walked: calls are keyed by the called
 * routine's text, and callers by the file of the node. Each put method creates the CallData on
 * first use, then records the node's file, line, column and text in it. Only putCall checks that
 * repeated calls pass the same number of arguments. resetCall drops every entry that is not marked
 * as a caller.
 */
package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;
import com.fendenor.tafj.basic.JavaTreeWalker;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CallList associates CallData to the TreeNode of the BasicAST 
 **/
public class CallList implements Serializable{

	
	private static final long serialVersionUID = 3398692237427852647L;
	Hashtable<String, CallData> callTable 	= 	new Hashtable<String, CallData>();
	
/**
 * 
 * @deprecated putCallAt has been deprecated. 
 * 
 */
	@Deprecated
	public void putCallAt(BasicAST t , int line) throws Exception {
	}
	
	
	/**
	 * Register the routine of the given file as a caller, keyed by file name
	 */
	public void putCaller(BasicAST t) throws Exception {
		// Keyed by file rather than by routine text, so repeated putCaller calls from one file
		// share one entry.
		String key = t.getFile();
		CallData data = callTable.get(key);
		if (data == null){
			data = new CallData();
			callTable.put(key, data);
		}
		
		data.addCaller(t.getFile(), t.getLine(), t.getColumn(), t.getText());
	}

	
	/**
	 * Add a routine name in the list of routines called
	 */	
	public void putCall(BasicAST t, int nbrArgs, boolean isCallFunc) throws Exception {
		String key = t.getText();
		CallData data = callTable.get(key);
		if (data == null) {
			data = new CallData();
			callTable.put(key, data);
		}else{
			// The check runs only when the name was seen before. For example, FOO first called
			// with 2 args and then with 3 throws "<line> Inconsistent number of args. : FOO -> 3".
			// Files listed in JavaTreeWalker.nativeComponents are exempt from the check.
			if (data.nbrArgs != nbrArgs) {
				if (!JavaTreeWalker.nativeComponents.contains(t.getFile())) {
					throw new RuntimeException(t.getLine() + " Inconsistent number of args. : "+ key + " -> "+ nbrArgs);
                }
            }
		}
		// The latest count replaces the stored one, including when the check was skipped.
		data.addNbrArgs(nbrArgs);
		data.addCall(t.getFile(), t.getLine(), t.getColumn(), t.getText(), isCallFunc);
	}	
	
	public void putCallReplacement(BasicAST t, int nbrArgs, boolean isCallFunc, String callReplacement) throws Exception {
		String key = t.getText();
		CallData data = callTable.get(key);
		if (data == null) {
			data = new CallData();
			callTable.put(key, data);
		}
		// This method and the dead and missing variants below do no argument-count check; they
		// simply overwrite the count.
		data.addNbrArgs(nbrArgs);
		data.addCallReplacement(t.getFile(), t.getLine(), t.getColumn(), t.getText(), callReplacement, isCallFunc);
	}	

	public void putCallDead(BasicAST t, int nbrArgs) throws Exception {
		String key = t.getText();
		CallData data = callTable.get(key);
		if (data == null) {
			data = new CallData();
			callTable.put(key, data);
		}
		data.addNbrArgs(nbrArgs);
		data.addCallDead(t.getFile(), t.getLine(), t.getColumn(), t.getText());
	}

	public void putCallNoExist(BasicAST t, int nbrArgs) throws Exception {
		String key = t.getText();
		CallData data = callTable.get(key);
		if (data == null) {
			data = new CallData();
			callTable.put(key, data);
		}
		data.addNbrArgs(nbrArgs);
		data.addCallNoExist(t.getFile(), t.getLine(), t.getColumn(), t.getText());
	}
	
	
	
	/**
	 * Returns the live table, so changes the caller makes show up here.
	 */
	public Hashtable<String, CallData> getCallTable() {
		return callTable;
	}

	public void resetCall() {
		Enumeration<String> enume = callTable.keys();
		while (enume.hasMoreElements()) {
			String key = enume.nextElement();
			CallData data = callTable.get(key);
			// Entries whose isCaller flag is set are kept whatever other flags they carry; all
			// other entries are removed.
			if(data.isCaller == false)
				callTable.remove(key);
		}
	}
}
