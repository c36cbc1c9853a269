/*
 * Signals an unsupported file type. HashReaderFactory throws it with the file's absolute path.
 */
package com.fendenor.tafj.reader;

public class UnknowFileTypeException extends Exception {

	private String _format = null;
	
	 private static final long serialVersionUID = -2821504671757790714L;
	                                           
	public UnknowFileTypeException(String file_type) {
		super("Unsuported file type : " + file_type);
		_format = file_type;
	}
	
	/**
	 * Returns the constructor argument without the message prefix.
	 */
	public String getFormat() {
		return _format;
	}

}
