package com.fendenor.codecoverage.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Reads and writes a coverage instance's data file (coverage.ser).
 */
public class CoverageDataFileHandler {

	private CoverageDataFileHandler() {
	}

	/**
	 * Loads the routines' coverage from the file; only the coverage data classes (and the
	 * collections they hold) are accepted from the stream.
	 */
	public static SubroutineList getloadCoverageData(File file) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Any class outside the coverage data package and the four listed is refused
				// before it is loaded. Number is needed because Integer's serialized form names
				// its superclass.
				if (!name.startsWith("com.fendenor.codecoverage.data.") && !name.equals("java.util.HashMap")
						&& !name.equals("java.util.HashSet") && !name.equals("java.lang.Integer")
						&& !name.equals("java.lang.Number")) {
					throw new InvalidClassException(name, "Unexpected class in coverage data");
				}
				return super.resolveClass(desc);
			}
		}) {
			// Throws ClassCastException if the top-level object is another allowed class.
			return (SubroutineList) in.readObject();
		}
	}

	public static void saveCoverageData(SubroutineList data, File file) throws IOException {
		// Creates the instance directory first. The file must have a parent path.
		file.getParentFile().mkdirs();
		// Replaces any existing file for this instance.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(data);
		}
	}
}
