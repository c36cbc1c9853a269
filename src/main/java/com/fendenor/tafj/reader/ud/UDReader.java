/*
 * Loads every regular file inside a directory into memory as UDRecord entries when the reader is
 * built, then serves them both by key lookup and through a forward-only cursor. The constructor
 * chains the records into a singly linked list through nextRecord, in directory listing order.
 * getNextRecord walks that list from _currRecord, and reset rewinds it to _firstRecord. After
 * construction no method touches the disk, and close does nothing.
 */
package com.fendenor.tafj.reader.ud;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UDReader extends HashMap<String, UDRecord> implements IReader {

	private static final long	serialVersionUID	= 2086062116011899689L;

	private File				_file				= null;
	private int					pointerOnRecord		= 0;
	private String[]			listOfRecord		= null;
	private UDRecord			_currRecord			= null;
	private UDRecord			_firstRecord		= null;

	private int					UD_MAX_SIZE			= TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.file.maxsize", 400);

	public UDReader(File f, boolean autoread, String charEncoding) throws FileNotFoundException, IOException, UnknowFileTypeException {

		// ascii is true for any encoding name that does not contain "UTF", such as "ISO-8859-1",
		// and it is passed on to the file reading helper.
		boolean ascii = !(charEncoding.toUpperCase().contains("UTF"));

		// With autoread off, a "." directory or a name ending in ".dict", the reader stays empty:
		// _file stays null and hasMoreRecord returns false.
		if (!autoread) {
			return;
		}

		if (!f.exists() || !f.canRead()) {
			throw new FileNotFoundException("File '" + f.getAbsolutePath() + "' cannot be accessed");
		}

		// Test Directory
		if (f.getName().equals(".")) {
			return;
		}

		if (f.getName().endsWith(".dict")) {
			return;
		}

		_file = f;
		pointerOnRecord = 0;
		listOfRecord = _file.list();
		// An empty directory skips the loop entirely.
		boolean hasRecord = (listOfRecord.length >= 1);

		while (hasRecord) {

			// The flag is cleared before the last entry is taken, so that entry is still
			// processed. With three entries, pointers 0 and 1 keep looping, and at pointer 2 the
			// test 3 >= 3 ends the loop after entry 2 is read.
			if (pointerOnRecord + 1 >= listOfRecord.length) {
				hasRecord = false;
			}

			String record = listOfRecord[pointerOnRecord++];

			if (record.equals(".jbase_header")) {
				continue;
			}
			String recordName = BasicConvert.convertFileNameMetaCharsToAscii(record);
			File tempFile = new File(_file, recordName);
			if (tempFile.isDirectory()) {
				continue;
			}
			CharArray ca = Util.readFileInCharArray(tempFile, UD_MAX_SIZE, ascii, charEncoding, false, null);

			// The record keeps the raw listing name as its ID, and that ID is the key getRecord
			// looks up.
			UDRecord udr = new UDRecord(record, ca);
			// Any record whose content starts with "JBC__" is dropped.
			if (udr.getDataToString(charEncoding).startsWith("JBC__")) {
				continue;
			}
			if (!super.containsKey(recordName)) {
				if (_firstRecord == null) {
					_firstRecord = udr;
					_currRecord = _firstRecord;
				} else {
					_currRecord.nextRecord = udr;
					_currRecord = udr;
				}
				super.put(udr.getID(), udr);
			} else {
				System.out.println("Duplication in UDReader : " + udr.getID());
			}
		}
		// Rewinds the cursor to the head so that iteration starts at the first loaded record.
		_currRecord = _firstRecord;
	}

	public ArrayList<String> ListOfDistFile() {
		return null;
	}

	public boolean isDistFile() {
		return false;
	}

	public File getFile() {
		return _file;
	}

	/**
	 * Returns the current record, then advances the cursor. Once the end of the chain is reached
	 * it returns null.
	 */
	public IRecord getNextRecord() {
		if (_currRecord == null) {
			return null;
		}
		UDRecord ret = _currRecord;
		_currRecord = _currRecord.nextRecord;
		return ret;
	};

	public IRecord getRecord(String recordID) {
		return super.get(recordID);
	};

	public boolean hasMoreRecord() {
		return (_currRecord != null);
	};

	public void reset() throws IOException {
		_currRecord = _firstRecord;
	}

	public int getCount() {
		return super.size();
	}

	public void close() {
	}

}
