package com.fendenor.tafj.reader;

import com.fendenor.tafj.reader.hash.dist.Hash4DistReader;
import com.fendenor.tafj.reader.hash.h4.Hash4Reader;
import com.fendenor.tafj.reader.hash.hr.HashRReader;
import com.fendenor.tafj.reader.ud.UDReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Creates data file reader based on type of file.
 * 
 */
public class HashReaderFactory {

	/**
	 * Tries each reader type in a fixed order: a directory becomes a UDReader, otherwise HashR,
	 * then Hash4, then DIST. The first constructor that does not throw UnknowFileTypeException
	 * wins, so putting a looser format earlier could hide a stricter one. An IOException from any
	 * attempt stops the search and is passed to the caller.
	 */
	public static IReader getReader(File f, boolean byPass, String nullValueSymbol, boolean strict) throws IOException,
			FileNotFoundException, UnknowFileTypeException {
		IReader reader = null;

		if (f.isDirectory()) {
			reader = new UDReader(f, byPass, nullValueSymbol);
		}

		// test if f is a R file

		if (null == reader) {
			try {
				// strict is passed only to this reader; the later formats ignore it.
				reader = new HashRReader(f, strict);
			} catch (UnknowFileTypeException e) {
				// not a HashR type file, let try the next type
			}
		}

		if (null == reader) {
			try {
				reader = new Hash4Reader(f);
			} catch (UnknowFileTypeException e) {
				// not a J4Table type file, let try the next type
			}
		}

		// test if f is a DIST file

		if (null == reader) {
			try {
				reader = new Hash4DistReader(f);
			} catch (UnknowFileTypeException e) {
				// not a DIST type file, let try the next type
			}
		}

		// Reached only when every format rejected the file; the message contains the absolute
		// path.
		if (null == reader) {
			throw new UnknowFileTypeException(f.getAbsolutePath());
		} else {
			return reader;
		}
	}
}
