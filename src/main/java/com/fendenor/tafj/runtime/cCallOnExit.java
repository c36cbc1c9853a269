package com.fendenor.tafj.runtime;

/**
 * Holds a subroutine name and its parameters for a call on exit.
 */
public class cCallOnExit {

	public final String Subroutine;
	public final String Params;

	/**
	 * Both values are stored as given. toString prints "null" for a missing one.
	 */
	public cCallOnExit(String alSubroutine,String alParams) {
		Subroutine = alSubroutine;
		Params     = alParams;
	}
	
	@Override
	public String toString() {
		return "Subroutine: " + this.Subroutine + " - Params: " + this.Params; 
	}
}
