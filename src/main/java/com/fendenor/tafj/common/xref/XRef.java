/*
 * Keeps a map from string keys to lists of strings and stores it as one entry inside a jar. Saving
 * serializes the map with Java object serialization, deflates the bytes and writes them under
 * XREF_NAME. Loading finds that entry, inflates it and deserializes it through a stream that
 * admits only strings, string or object arrays, and java.util collections and maps. Loaded or
 * supplied maps are merged into the instance map by update. Errors while reading the entry leave
 * an empty map rather than throwing, except for IOExceptions from opening the jar or its entry
 * stream.
 */
package com.fendenor.tafj.common.xref;

import com.fendenor.tafj.common.DefaultLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class XRef {

	/**
	 * Both save and getXRef use this name; it is static but not final, so assigning it moves the
	 * entry for writing and reading alike.
	 */
	public static String XREF_NAME = "META-INF/XREF";

	/**
	 * getMap hands out this map itself, so changes made by a caller are what save later writes.
	 */
	final HashMap<String, List<String>> xref = new HashMap<String, List<String>>();

	public XRef() {
	}

	/**
	 * Reads the whole entry, inflates and deserializes it, and merges the result; any exception
	 * leaves the map empty, and the stream is closed on every path.
	 */
	public XRef(InputStream inputStream) {
		try {
			// The buffer is sized by available(); if that reports less than the full content, the
			// inflater sees a truncated stream and the catch below discards it.
			byte[] data = new byte[inputStream.available()];
			int count = 0;
			int length = data.length;
			while (length > 0) {
				int len = inputStream.read(data, count, length);
				count += len;
				length -= len;
			}
			update(decompress(data));
		} catch (Exception e) {
			// unreadable data is ignored
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A new key takes the given list object itself; an existing key gets the new values appended,
	 * duplicates kept, so a→[x] merged with a→[x, y] becomes a→[x, x, y].
	 */
	public void update(HashMap<String, List<String>> update) {
		Set<String> keys = update.keySet();
		for (String key : keys) {
			List<String> list = xref.get(key);
			if (list == null) {
				xref.put(key, update.get(key));
			} else {
				list.addAll(update.get(key));
			}
		}
	}
	
	/**
	 * Opens a new entry and writes the compressed map without closing the entry or the stream, so
	 * the caller goes on with further entries or finishes the jar; an IOException is logged, not
	 * thrown.
	 */
	public void save(JarOutputStream jarOutputStream) {
		JarEntry jarEntry = new JarEntry(XREF_NAME);
		try {
			jarOutputStream.putNextEntry(jarEntry);
			jarOutputStream.write(compress(xref));
			jarOutputStream.flush();
		} catch (IOException e) {
			DefaultLogger.error("Error during save in XRef", e);
		}
	}

	public HashMap<String, List<String>> getMap() {
		return xref;
	}

	public static XRef getXRef(File jarFile) throws IOException {
		return getXRef(new JarFile(jarFile));
	}

	/**
	 * A null jar or a jar without the entry yields an empty XRef; an IOException from
	 * getInputStream reaches the caller.
	 */
	public static XRef getXRef(JarFile jarFile) throws IOException {
		XRef result = null;
		if (jarFile != null) {
			JarEntry jarEntry = jarFile.getJarEntry(XREF_NAME);
			if (jarEntry != null) {
				result = new XRef(jarFile.getInputStream(jarEntry));
			} else {
				result = new XRef();
			}
		} else {
			result = new XRef();
		}

		return result;
	}

	/**
	 * On failure returns an empty array, which deserialize turns back into an empty map.
	 */
	private static byte[] serialize(HashMap<String, List<String>> xref) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(xref);
			out.flush();

			return bos.toByteArray();
		} catch (IOException e) {
			DefaultLogger.error("Error during serialize in XRef", e);
		}

		return new byte[0];
	}

	private static HashMap<String, List<String>> deserialize(byte[] data) {
		if (data.length > 0) {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				// resolveClass runs for each class named in the stream before its object is built,
				// so a class outside isXRefClass stops reading with InvalidClassException, which
				// the catch below logs.
				ObjectInputStream in = new ObjectInputStream(bis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						Class<?> cls = super.resolveClass(desc);
						if (!isXRefClass(cls)) {
							throw new java.io.InvalidClassException(
									desc.getName(), "Unexpected class in XRef");
						}
						return cls;
					}
				};
				@SuppressWarnings("unchecked")
				HashMap<String, List<String>> xref = (HashMap<String, List<String>>) in
						.readObject();
				in.close();
				return xref;
			} catch (Exception e) {
				DefaultLogger.error("Error in XRef", e);
			}
		}
		return new HashMap<String, List<String>>();
	}

	/**
	 * Accepts String, arrays of String or Object, and classes in java.util that implement
	 * Collection or Map, such as java.util.HashMap or java.util.ArrayList; java.util.Date is
	 * refused because it is neither.
	 */
	private static boolean isXRefClass(Class<?> cls) {
		if (cls.isArray()) {
			Class<?> component = cls.getComponentType();
			return component == String.class || component == Object.class;
		}
		if (cls == String.class) {
			return true;
		}
		return cls.getName().startsWith("java.util.")
				&& (Collection.class.isAssignableFrom(cls) || Map.class
						.isAssignableFrom(cls));
	}

	private static byte[] compress(HashMap<String, List<String>> xref)
			throws IOException {
		byte[] data = serialize(xref);
		Deflater compresser = new Deflater();
		compresser.setInput(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
		// finish() must come before the loop: finished() only turns true after it, so without it
		// the loop would never end.
		compresser.finish();
		byte[] buf = new byte[1024];
		while (!compresser.finished()) {
			int bytesCompressed = compresser.deflate(buf);
			baos.write(buf, 0, bytesCompressed);
		}

		baos.close();
		return baos.toByteArray();
	}

	/**
	 * Inflates in 1 KB steps into a buffer that grows as needed, then rebuilds the map from the
	 * inflated bytes.
	 */
	private static HashMap<String, List<String>> decompress(byte[] data)
			throws IOException, DataFormatException {
		Inflater decompresser = new Inflater();
		decompresser.setInput(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		// A truncated stream makes inflate return 0 with finished() still false; it is refused
		// instead of looping.
		while (!decompresser.finished()) {
			int count = decompresser.inflate(buf);
			if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
				throw new DataFormatException("Incomplete compressed data");
			}
			baos.write(buf, 0, count);
		}

		baos.close();
		return deserialize(baos.toByteArray());
	}
}
