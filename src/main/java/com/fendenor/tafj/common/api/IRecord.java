package com.fendenor.tafj.common.api;

import java.util.Vector;

/**
 * Holds a record as a Vector of attribute strings, read and replaced whole.
 */
public interface IRecord {
	Vector<String> getAttributes() ;
	void setAttributes(Vector<String> attributes);
}
