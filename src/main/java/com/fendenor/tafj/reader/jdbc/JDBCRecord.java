/*
 * Holds one record's key and raw character data, and builds a CharArray wrapper from that data the
 * first time a string or jVar view is asked for; the XML form goes through the jVar view.
 */
package com.fendenor.tafj.reader.jdbc;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.reader.IRecord;

public class JDBCRecord implements IRecord {

	private final String recId;
	private final char []		_cData;
	/**
	 * Null until getDataToString or getDataTojVar first runs; later calls reuse the same wrapper.
	 */
	private CharArray		_ca = null;

	public JDBCRecord(String id, char[] data) {
		recId = id;
		this._cData = data;
	}

	@Override
	public String getID() {
		return recId;
	}

	@Override
	public String getDataToString(String appName) {
		if (_ca == null)
		{
			_ca = new CharArray(_cData);
		}
		return _ca.toString();
	}

	@Override
	public jVar getDataTojVar(String appName) {
		if (_ca == null)
		{
			_ca = new CharArray(_cData);
		}
		return jVarFactory.get(_ca);
	}

	@Override
	public String getDataToXML(jSession session, String appName) {
		return session.jvHelper.getXMLRecord(getDataTojVar(""), recId);
	}

	@Override
	public boolean isEmpty() {
	
		if(_cData == null )
		{
			// With null data, emptiness depends on whether a wrapper was built and holds
			// characters.
			return _ca == null || _ca.length() == 0;
		}else{
			return _cData.length == 0 ;
		}
	}
	
	@Override
	public boolean startsWith(char ch) {
		// An empty record answers false, so a zero-length array is never indexed.
		if (this.isEmpty()) {
			return false;
		} else {
			return _cData[0] == ch;
		}
	}
	private char[] toCharArray ()
	{
		return _cData;
	}
}
