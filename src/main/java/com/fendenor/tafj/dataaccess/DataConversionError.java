/*
 * Checked exception that prefixes the given text with a fixed data-conversion phrase.
 */
package com.fendenor.tafj.dataaccess;

public class DataConversionError extends Exception {
	
	public DataConversionError( String message ) {
		super( "Data conversion error with: " + message );
	}

}
