package com.fendenor.api;

/**
 * Global static flag shared by every caller in the JVM, with no synchronisation.
 */
public class T24ApiSettings {
	private static boolean _safe = true;
	
	/**
	 * setTypeSafety sets whether the t24Type objects use the safe mode.
	 * @param safe: false switches to the unsafe mode.
	 */
	public static void setTypeSafety(boolean safe){
		_safe = safe;
	}
	
	
	/**
	 * getTypeSafety tells if the t24 type are using the safe mode. 
     * @return boolean, True if objects are safe, false otherwise
	 */
	public static boolean getTypeSafety(){
		return _safe;
	}
	
}
