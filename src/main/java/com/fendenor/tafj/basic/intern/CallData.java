/*
 * Collects every recorded occurrence of one called routine name as WhereData entries, one per add
 * call, with flags telling how the name was seen. Each add method sets its flag, overwrites
 * nameCall with the given name and appends a location. Flags are never cleared, so one object can
 * be a caller, a call and a dead call at once. Ordering and the outline text are built from
 * nameCall only.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;
import java.util.Vector;

/**
 * Store the Calls Function and Subroutines Data from Basic Source  
 **/
public class CallData extends Vector<WhereData> implements Comparable<Object>, Serializable{

	private static final long serialVersionUID = 192167153545830522L;
	
	public String 	nameCall  							= 	"";
	public String 	nameCallReplacement  				= 	"";
	public boolean 	isAt      							= 	false;
	public boolean 	isCaller  							= 	false;
	public boolean 	isCall    							= 	false;
	public boolean 	isReplacement    					= 	false;
	public int		nbrArgs		  						= 	0;
	public boolean	isDeadCall							=	false;
	public boolean	noExist								=	false;
	public boolean	isCallFunc							=	false;

	/**
	 * Compares nameCall only, so two objects with the same name but different occurrences count as
	 * equal here.
	 */
	public boolean equals(CallData data){
		if (nameCall.equals(data.nameCall)) 
			return true;
		else 
			return false;
	}
/**
 * Calls
 */
	public void addCall(String file, int line, int column, String name, boolean c) {
		isCall = true;
		// The flag is overwritten on each call, so it reflects only the most recent call.
		isCallFunc = c;
		nameCall = name;
		super.add(new WhereData(file, line, column, name));
	}
	
	public void addCallReplacement(String file, int line, int column, String name, 
			String replacement, boolean c) {
		isCall = true;
		isCallFunc = c;
		nameCall = name;
		// The replacement name is kept alongside nameCall; the recorded location still carries the
		// original name.
		nameCallReplacement = replacement;
		super.add(new WhereData(file, line, column, name));
	}

	public void addCallDead(String file, int line, int column, String name) {
		isDeadCall = true;
		nameCall = name;
		super.add(new WhereData(file, line, column, name));
	}
	
	
	public void addCallNoExist(String file, int line, int column, String name) {
		noExist = true;
		nameCall = name;
		super.add(new WhereData(file, line, column, name));
	}

	/**
	 * Calls @
	 */
	
	public void addCallAt(String file, int line, int column, String name) {
		isAt = true;
		nameCall = name;
		super.add(new WhereData(file, line, column, name));
	}
	
	public void addCaller(String file, int line, int column, String name) {
		isCaller = true;
		nameCall = name;
		super.add(new WhereData(file, line, column, name));
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(nameCall);
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public int compareTo(Object arg0) throws ClassCastException {
		// Compares the "[name]" text of both objects, so entries sort by name; any object is
		// accepted because only its toString is used.
		return toString().compareTo(arg0.toString());
	}

	public void addNbrArgs(int nbrArgs) {
		// Overwrites the stored count; CallList performs its argument-count check before calling
		// this.
		this.nbrArgs = nbrArgs;
	}

	public boolean isDeadCall() {
		return isDeadCall;
	}

	public String getOutline() {
        // With two or more occurrences the count is appended, e.g. FOO seen 3 times gives "FOO
        // (3)"; with zero or one occurrence only the name is returned.
        if (size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(nameCall);
            sb.append(" (");
            sb.append(size());
            sb.append(")");
            return sb.toString();
        } else {
            return nameCall;
        }
	}
}
