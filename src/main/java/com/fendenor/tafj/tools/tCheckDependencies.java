package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsTTY;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Checks, for tShow, that every class a compiled routine names (the routines it CALLs, its
 * components, the runtime classes) can be loaded through the TAFJ class loader. The names come
 * from the class constants of the routine's class file; java.* classes are not checked.
 */
public class tCheckDependencies {

	/**
	 * Windows consoles get a plain text marker instead of the TTY form.
	 */
	final String msgMissing = ConstantsOS.isWindows ? "[ MISSING ]" : ConstantsTTY.TTY_MISSING;

	public void checkDependencies(Class routine, boolean verbose) {
		List<String> names;
		try {
			names = getReferencedClasses(routine);
		} catch (IOException e) {
			System.out.println("          Cannot read the class file of '" + routine.getName() + "' : " + e.getMessage());
			return;
		}
		int checked = 0;
		int missing = 0;
		for (String name : names) {
			// A class's own name is among its Class constants, so the routine is skipped rather
			// than counted as its own dependency.
			if (name.equals(routine.getName()) || name.startsWith("java.")) {
				continue;
			}
			checked++;
			Class<?> dep = TAFJSystem.getInstance().loadClass(name);
			if (dep == null) {
				missing++;
				System.out.println("  " + msgMissing + " : " + name);
			} else if (verbose) {
				String simple = name.substring(name.lastIndexOf('.') + 1);
				// A bare name is resolved relative to the dependency's own package, so the lookup
				// finds that class's own .class file.
				URL u = dep.getResource(simple + ".class");
				System.out.println("          " + name + " : " + (u != null ? u.getFile() : "N/A"));
			}
		}
		System.out.println("          " + checked + " classes checked, " + missing + " missing");
	}

	/**
	 * Reads the constant pool of the routine's class file and returns the class names it holds,
	 * sorted, without array types.
	 */
	private List<String> getReferencedClasses(Class routine) throws IOException {
		String name = routine.getName();
		InputStream in = routine.getResourceAsStream(name.substring(name.lastIndexOf('.') + 1) + ".class");
		if (in == null) {
			throw new IOException("no class file");
		}
		try (DataInputStream data = new DataInputStream(in)) {
			if (data.readInt() != 0xCAFEBABE) {
				throw new IOException("not a class file");
			}
			data.readUnsignedShort(); // minor version
			data.readUnsignedShort(); // major version
			// The pool count is one more than the number of entries, since entries are numbered
			// from 1.
			int count = data.readUnsignedShort();
			String[] utf8 = new String[count];
			List<Integer> classIndexes = new ArrayList<>();
			for (int i = 1; i < count; i++) {
				int tag = data.readUnsignedByte();
				switch (tag) {
				case 1: // Utf8
					utf8[i] = data.readUTF();
					break;
				case 7: // Class
					// Only the name index is kept, because a Class entry may point at a Utf8 entry
					// that comes later in the pool.
					classIndexes.add(data.readUnsignedShort());
					break;
				case 8: case 16: case 19: case 20: // String, MethodType, Module, Package
					data.readUnsignedShort();
					break;
				case 15: // MethodHandle
					data.readUnsignedByte();
					data.readUnsignedShort();
					break;
				// Integer, Float, Fieldref, Methodref, InterfaceMethodref, NameAndType, Dynamic
				// and InvokeDynamic each hold four bytes.
				case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
					data.readInt();
					break;
				case 5: case 6: // Long, Double take two entries
					data.readLong();
					i++;
					break;
				default:
					// An unknown tag stops parsing, since its size, and so the position of every
					// later entry, is unknown.
					throw new IOException("unknown constant tag " + tag);
				}
			}
			TreeSet<String> names = new TreeSet<>();
			for (int index : classIndexes) {
				// Internal names use '/', so "java/lang/String" becomes "java.lang.String"; array
				// types start with '['.
				if (utf8[index] != null && !utf8[index].startsWith("[")) {
					names.add(utf8[index].replace('/', '.'));
				}
			}
			return new ArrayList<>(names);
		}
	}
}
