package com.fendenor.tafj.api.client;

import java.util.List;

/**
 * A record as a list of attributes.
 */
public interface IRecordClient  {

	/**
	 * Each list element is one attribute of the record.
	 */
	public List<String> getAttributes();

	public void setAttributes(List<String> attributes);
}
