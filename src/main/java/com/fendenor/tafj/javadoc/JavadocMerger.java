/*
 * Combines the serialized javadoc data held in several ".javadoc.jar" files into one new jar. main
 * picks a mode from the arguments: in the first, doIt scans a directory for the jars, and in the
 * second ("-merge") the caller names the jars. Either mode ends in merge. merge reads each jar's
 * "data.javadoc" map through getOneData and joins the per-class sets into one sorted map. It then
 * serializes that map in memory and passes the bytes to createNewMergedJar. That method writes
 * them as the new jar's "data.javadoc" entry, together with a fixed set of viewer classes and HTML
 * templates.
 */
package com.fendenor.tafj.javadoc;

import com.fendenor.tafj.basic.JarUpdater;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JavadocMerger  {

	/**
	 * When true, merge deletes each input jar once its data has been merged without an exception;
	 * main always uses the no-argument constructor, so deletion stays off from the command line.
	 */
	private final boolean removeJavaDocAfterMerge;
	
	public static void main(String [] args) {
		System.out.println("JavaDoc Merger V 1.1");
		
		// "-merge" only counts as the first argument; in any other case the first argument is
		// taken as the directory to scan.
		boolean useList = args.length > 0 && "-merge".equals(args[0]);
		File output = null;
		if (!useList) {
			if (args.length < 1) {
				showUsage();
				return;
			}
			File dir = new File(args[0]);
			if (!dir.exists() || !dir.isDirectory()) {
				showUsage();
				return;
			}
			// A name lacking the suffix gets it appended, e.g. "All" becomes "All.javadoc.jar", so
			// later directory scans will also match the result.
			String results = "T24.javadoc.jar";
			if (args.length > 1) {
				results = args[1];
				if (!results.endsWith(".javadoc.jar")) {
					results += ".javadoc.jar";
				}
			}
			
			JavadocMerger merger = new JavadocMerger();
			
			merger.doIt(dir, results);
			
		} else {
			List<File> out = new ArrayList<File>();
			for (int i = 1; i < args.length; i++) {
				if ("-o".equals(args[i])) {
					// "-o" consumes the following argument as the output path; if "-o" appears
					// more than once, the last one wins.
					String file = args[++i];
					output = new File(file);
				} else {
					File nfo = new File(args[i]);
					if (nfo.exists() && nfo.canRead()) {
						// File.equals compares path strings, so the same path given twice is
						// merged once, but two different spellings of one file are both kept.
						if (!out.contains(nfo)) {
							out.add(nfo);
						}
					} else {
						System.out.println("Cannot stat " + nfo.getAbsolutePath());
					}
				}
			}
			
			// The output is only checked after all arguments have been read, so missing inputs are
			// reported before this message.
			if (output == null) {
				System.out.println("Missing output file");
				showUsage();
				return;
			}
			System.out.println("Merging " + out.size() + " files into " + output.getAbsolutePath());
			JavadocMerger merger = new JavadocMerger();
			merger.merge(out.toArray(new File[0]), output);
			
		}
	}

	public JavadocMerger() {
		removeJavaDocAfterMerge = false;
	}
	
	public JavadocMerger(boolean removeJavaDocAfterMerge) {
		this.removeJavaDocAfterMerge = removeJavaDocAfterMerge;
	}

	/**
	 * A relative name is resolved against parent, e.g. parent "/jars" with "All.javadoc.jar" gives
	 * "/jars/All.javadoc.jar"; an absolute name is returned unchanged.
	 */
	private static File makeAbsolute(File parent, String fileStr) {
		File file = new File(fileStr);
		if (!file.isAbsolute()) {
			file = new File(parent, fileStr);
		}
		return file;
	}

	/**
	 * Lists only files ending in ".javadoc.jar". Returns how many were found; with none, no jar is
	 * written. A relative result is placed in the same directory, so a re-run picks up the previous
	 * merged jar as input too.
	 */
	public int  doIt(File currentDir, String result) {
		
		File [] files = currentDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String fileName) {
					boolean result = 
					  fileName.endsWith(".javadoc.jar");
					return result;
				}
		});
		
		// With zero matching jars nothing is written, and the caller sees 0.
		if (files.length > 0) {
			merge(files, makeAbsolute(currentDir, result));
		}
		return files.length;
	}
	

	public void merge(File[] files, File result) {
		// A TreeMap keeps class names sorted; each value set holds every distinct JavadocClass
		// seen for that name across all inputs, where "distinct" follows JavadocClass equality.
		TreeMap<String, HashSet<JavadocClass>>	data = new TreeMap<String, HashSet<JavadocClass>>();
		for(File part : files) {
			try {
				SortedMap<String, HashSet<JavadocClass>> partData = getOneData(part);
				for(String clsName : partData.keySet()) {
					HashSet<JavadocClass> merged = data.get(clsName);
					// The first jar's set is stored as is, and later jars' sets are added into
					// that same set instance.
					if (merged != null) {
						merged.addAll(partData.get(clsName));
					} else {
						data.put(clsName, partData.get(clsName));
					}
				}
				// This is reached only after the whole part has been merged, so a jar that fails
				// to read or merge is kept on disk.
				if (removeJavaDocAfterMerge) {
					part.delete(); // remove older copy of javadoc.
				}
			} catch(Exception e) {
				TAFJSystem.getInstance().getDefaultLogger().error("Error in JavadocMerger during merge", e);
			}
		}
		
		// Create the data file.
		ObjectOutputStream oos = null;
		// The map is serialized into memory because createNewMergedJar takes the entry content as
		// a byte array.
		ByteArrayOutputStream extractDestination = new ByteArrayOutputStream();
		try {
			oos = new ObjectOutputStream(extractDestination);
			oos.writeObject(data);
		} catch (Exception e) {
			// ignore errors.
		} finally {
			if (oos != null) {
				try {
					oos.flush();
					oos.close();
				} catch (IOException e1) {
					// ignore.
				}
			}
		}

		// Create the new Jar.
		createNewMergedJar(result, extractDestination);
	}

	
	/**
	 * With a null file, "data.javadoc" is read as a classpath resource next to this class;
	 * otherwise it is read from the entry of that name inside the jar. Any failure is logged and
	 * null is returned.
	 */
	protected SortedMap<String, HashSet<JavadocClass>> getOneData(File f) throws Exception {
		InputStream jarIS = null;
		JarFile zipExtractor = null;
		try {
			if (f != null) {
				zipExtractor = new JarFile(f);
				JarEntry jarData = new JarEntry("data.javadoc");
				jarIS = zipExtractor.getInputStream(jarData);
			} else {
				jarIS = getClass().getResource("/data.javadoc").openStream();
			}

			// resolveClass vets every class name in the stream against isJavadocDataClass before
			// loading it, and proxy classes are refused outright, so only the expected map, set
			// and javadoc types can be built.
			ObjectInputStream ois = new ObjectInputStream(jarIS) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isJavadocDataClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in 'data.javadoc'");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in 'data.javadoc'");
				}
			};
			return (SortedMap<String, HashSet<JavadocClass>>) ois.readObject();
		} catch (Exception e) {
			TAFJSystem.getInstance().getDefaultLogger().error("Failed to process 'data.javadoc'", e);
		} finally {
			if (zipExtractor != null) {
				zipExtractor.close();
			}
			if (jarIS != null) {
				jarIS.close();
			}
		}
		return null;
	}

	/**
	 * Array names are unwrapped first: "[I" has one character left and passes as a primitive
	 * array, while "[Ljava.lang.String;" becomes "java.lang.String".
	 */
	private static boolean isJavadocDataClass(String name) {
		String type = name;
		if (type.startsWith("[")) {
			while (type.startsWith("[")) {
				type = type.substring(1);
			}
			if (type.length() == 1) {
				return true; // array of primitives
			}
			if (!type.startsWith("L") || !type.endsWith(";")) {
				return false;
			}
			type = type.substring(1, type.length() - 1);
		}
		// The package must match exactly, so "java.util.TreeMap" passes (package "java.util")
		// while a class in "java.util.concurrent" fails; anything under com.fendenor.tafj.javadoc
		// passes at any depth.
		int dot = type.lastIndexOf('.');
		String pkg = (dot < 0) ? "" : type.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util")
				|| type.startsWith("com.fendenor.tafj.javadoc.");
	}

	private  void createNewMergedJar(File jarName, ByteArrayOutputStream extractDestination) {

		try {
			// The jar is built in the result's parent directory, which is created if needed;
			// JarUpdater and JavadocGenerator are both given that directory, and each entry is
			// added under the bare file name.
			File jarLocation = jarName.getAbsoluteFile().getParentFile();
			jarLocation.mkdirs();
			String jarFileName = jarName.getName();

			JarUpdater  zipGen = new JarUpdater(jarLocation);
			JavadocGenerator  blank = new JavadocGenerator(jarLocation);
			
			// The merged data goes in first, as the "data.javadoc" entry that getOneData later
			// reads back.
			blank.addToExtractor(jarFileName, zipGen, extractDestination.toByteArray(), "data.javadoc");
			// Put the Javadoc classes.
			zipGen.setMainClass("com.fendenor.tafj.javadoc.Main");
			// The main class is declared before these viewer classes are copied in, so the
			// finished jar can run com.fendenor.tafj.javadoc.Main against its own "data.javadoc".
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/Main.class"); 
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/AlphabeticOrderComparator.class");
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/JavadocClass.class");
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/JavadocGenerator.class");
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/JavadocMethod.class");
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/JavadocParam.class");
			blank.addToExtractor(jarFileName, zipGen, "com/fendenor/tafj/javadoc/WebSiteGenerator.class");

			// Put the web documentation. 
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/allclasses-frame.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/allclasses-noframe.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/constant-values.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/deprecated-list.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/help-doc.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/index-all.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/index.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/overview-frame.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/overview-summary.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/overview-tree.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/package-list");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/script.js");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/stylesheet.css");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/package-frame.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/package-summary.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/package-tree.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/_classTemplate.html");
			blank.addToExtractor(jarFileName, zipGen, "javadocTemplates/img.png");

			// terminate is called only after every entry has been added; the executable flag is
			// then set on the finished file. Any exception along the way is logged, and the jar
			// may be left incomplete.
			zipGen.terminate();
			jarName.setExecutable(true);
		} catch (Exception e) {
			TAFJSystem.getInstance().getDefaultLogger().error("Error in JavadocMerger during createNewMergedJar", e);
		}
	}
	
	/**
	 * Prints the two command forms accepted by main, with examples.
	 */
	private static void showUsage() {
		System.out.println("JavaDocMerger");
		System.out.println(" Merge all javadoc.jar files in 1 unique jar.");
		System.out.println(" Syntax 1   : tJavadocMerge <directory_of_*.javadoc.jar> [<new_jar_name>]");
		System.out.println("    example : ./tJavadocMerge ./T24/jars/ /home/user/doc/All.javadoc.jar");
		System.out.println(" Syntax 2   : tJavadocMerge -merge <List of *.javadoc.jar> -o <new_jar_name>");
		System.out.println("    example : ./tJavadocMerge -merge ./AA_Account.javadoc.jar ./AC_Account.javadoc.jar -o /home/user/doc/Account.javadoc.jar");
		System.out.println("    example : ./tJavadocMerge -merge ./AA_*.javadoc.jar -o /home/user/doc/AA.javadoc.jar");
	}
}
