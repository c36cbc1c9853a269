package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableParseException;

import java.sql.SQLException;

/**
 * tUnitTestTable redirects the table accesses of the TAFJ program to the unit test runner.
 * 
 * 
 */
public class tUnitTestTable extends jTable {

	private static final long serialVersionUID = 4552587181906296774L;
	private final String fileName;
	private boolean _NoDelimiter = false;
	private int SEQFileCursor = 0;
	private transient jSession _session;

	/**
	 * Unit testing version of the jTable class.
	 * 
	 * @param classname
	 *            to create
	 */
	public tUnitTestTable(final jTable classname) {
		// A null source table gives a table with no session, for which reads return null and write
		// returns 1.
		super(null, classname != null ? classname.getTableDescItem() : null);
		_session = classname != null ? classname.getSession() : null;
		if (classname != null) {
			this.fileName = classname.getJbaseFileName();
		} else {
			this.fileName = null;
		}
	}

	/**
	 * Gets the file name.
	 * 
	 * @return the file name
	 * @see com.fendenor.tafj.dataaccess.jTable#getJbaseFileName()
	 */
	@Override
	public String getJbaseFileName() {
		return fileName;
	}

	/**
	 * Write method to collect data for the mock framework.
	 * 
	 * @param record
	 *            jRecord
	 * @param recID
	 *            key
	 * @param mode
	 *            mode
	 * @param ignoreBinLog
	 *            boolean
	 * @return the exit status of the write action: 0: means no error, 1: error
	 */
	@Override
	public int write(final jVar record, final String recID, final int mode, final boolean ignoreBinLog) throws SQLException, jTableParseException {
		if (this._session == null) {
			return 1;
		}
		_session.getUnitTestRunner().fakeWrite(fileName, recID, record.toString());
		return 0;
	}

	/**
	 * Delete method to collect data for the mock framework.
	 * 
	 * @param filename
	 *            the name of the file to delete.
	 * @param patterns
	 *            the patterns to remove.
	 * @return the status of the delete returned by the unit test runner
	 */
	@Override
	public int delete(final String filename, final String[] patterns) throws SQLException {
		// No null-session guard here, unlike write and read.
		return _session.getUnitTestRunner().fakeDelete(filename, patterns);
	}

	/**
	 * Read method to collect data from the mock framework.
	 * 
	 * @param recID
	 *            record key
	 * @param doLock
	 *            not used
	 * @return the value of the read
	 */
	@Override
	public CharArray read(final String recID, final String doLock) throws SQLException {
		if (_session == null) {
			return null;
		}
		String ret = null;
		try {
			ret = _session.getUnitTestRunner().fakeRead(fileName, recID, false, true);
		} catch (tUnitTestLockedException e) {
			// cannot happen
		}
		if (ret != null) {
			return new CharArray(ret.toCharArray());
		}
		return null;
	}

	/**
	 * Read locked method.
	 * 
	 * @param recID
	 *            key
	 * @param doLock
	 *            not used
	 * @param lockMode
	 *            int: 2 reads with an exclusive lock
	 * @return the values read and put in CharArray
	 */
	public CharArray readLocked(final String recID, final String doLock, final int lockMode) throws SQLException, tUnitTestLockedException {
		if (_session == null) {
			return null;
		}
		String ret = null;
		// Only lock mode 2 requests an exclusive lock; a locked record propagates as
		// tUnitTestLockedException.
		ret = _session.getUnitTestRunner().fakeRead(fileName, recID, lockMode == 2, true);
		if (ret != null) {
			return new CharArray(ret.toCharArray());
		}
		return null;
	}

	/**
	 * return the session.
	 * 
	 * @return jSession
	 */
	@Override
	public jSession getSession() {
		return _session;
	}

	/**
	 * set the session.
	 * 
	 * @param session
	 *            jSession
	 */
	public void setSession(final jSession session) {
		this._session = session;
	}

	/**
	 * get next item.
	 * 
	 * @param fileVar
	 *            jVar
	 * @return 0 if an item was read, 1 otherwise
	 */
	@Override
	public int readseq(final jVar fileVar) {
		fileVar.set("");
		final String result = _session.getUnitTestRunner().fakeRead(fileName, "");
		// A missing record comes back as the separator followed by RECORD NOT FOUND, not as null.
		if (result == null || result.equals(UnitTestCommon.ArraySeparator + "RECORD NOT FOUND")) {
			return 1;
		}

		// The whole file is reread each call and SEQFileCursor tracks the position; e.g. content
		// "a\nb" returns "a" with cursor 2, then "b" with cursor 3, then 1.
		final int ix = result.indexOf("\n", SEQFileCursor);
		if (ix >= 0) {
			String item = result.substring(SEQFileCursor, ix);
			SEQFileCursor = ix + 1;
			fileVar.set(item);
			return 0;
		} else if (SEQFileCursor < result.length()) {
			String item = result.substring(SEQFileCursor);
			SEQFileCursor = result.length();
			fileVar.set(item);
			return 0;
		}
		return 1;
	}

	/**
	 * write sequence.
	 * 
	 * @param fileVar
	 *            item to write
	 * @param isNewFile
	 *            boolean
	 * @param addNewLine
	 *            boolean: append a line delimiter
	 * @return the status of the write: 0: means no error
	 */
	@Override
	public int writeseq(final String fileVar, final boolean isNewFile, final boolean addNewLine) {

		String oldContent = _session.getUnitTestRunner().fakeRead(fileName, "");
		if (oldContent == null || oldContent.equals(UnitTestCommon.ArraySeparator + "RECORD NOT FOUND")) {
			oldContent = "";
		}

		// A new file positions the cursor at the end, so writes append; otherwise they overwrite
		// from the current cursor.
		if (isNewFile == true) { // position the cursor at the end of the content
			SEQFileCursor = oldContent.length();
		}
		String item = "";
		if (fileVar != null) {
			item = fileVar.toString();
		}
		// setNodelimiter stops the newline from being added for the rest of this table's life.
		if (addNewLine && _NoDelimiter == false) {
			item += "\n";
		}
		String newContent;
		// get part of the old File at the end of the new record
		int ix = SEQFileCursor + item.length();
		String part2 = "";
		if (ix < oldContent.length()) {
			part2 = oldContent.substring(ix);
		}

		newContent = oldContent.substring(0, SEQFileCursor) + item + part2;
		SEQFileCursor += item.length();

		_session.getUnitTestRunner().fakeWrite(fileName, "", newContent);

		return 0;
	}

	@Override
	public void setNodelimiter() {
		_NoDelimiter = true;

	}
}
