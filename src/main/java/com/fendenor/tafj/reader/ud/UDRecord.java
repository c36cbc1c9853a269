/*
 * Holds one record's ID and its content as a String built from a CharArray's external chars, and
 * hands that content out as text, as a jVar or as XML through the session helper, while nextRecord
 * lets UDReader chain records in load order.
 */
package com.fendenor.tafj.reader.ud;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.reader.IRecord;

public class UDRecord implements IRecord {

	protected UDRecord	nextRecord	= null;
	protected String	recId		= null;
	String				data		= null;

	public UDRecord(String id, CharArray array) {
		recId = id;
		data = new String(array.getExternal());

	}

	public String getID() {
		return recId;
	};

	/**
	 * charEncoding is ignored, and both null and empty data yield "".
	 */
	public String getDataToString(String charEncoding) {
		if (data != null && data.length() != 0) {
			return data;
		}
		return "";
	};

	public jVar getDataTojVar(String charEncoding) {
		return jVarFactory.get(getDataToString(charEncoding));
	};

	public String getDataToXML(jSession session, String charEncoding) {
		jVar jv = getDataTojVar(charEncoding);
		return session.jvHelper.getXMLRecord(jv, getID());
	};

	public boolean isEmpty() {
		if (data == null) {
			return true;
		}
		return data.length() == 0;
	};
	
	/**
	 * Returns false for empty data, so charAt is never called on an empty string.
	 */
	public boolean startsWith(char c) {
		if (isEmpty()) {
			return false;
		}
		return  (data.charAt(0) == c);
	};
	
}
