/*
 * Collects JavadocClass models per package. On terminate, it writes them per component into a
 * <component>.javadoc.jar under a root directory, merged with whatever an existing jar already
 * stores under data.javadoc. Generators are cached one per root directory: callers fetch one with
 * INSTANCE, register classes with addCLass, then call terminate. terminate serializes each
 * component's package map and schedules it through a JarUpdater, together with the extractor
 * classes and HTML templates when the jar is new. It then refreshes an already extracted site
 * directory, removes the generator from the cache and writes a read-me file.
 */
package com.fendenor.tafj.javadoc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.JarUpdater;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JavadocGenerator {
	final static Logger logger = LoggerFactory.getLogger("COMPILER");

	private final File _root;
	/**
	 * Maps each package name to its classes. The TreeMap keeps packages sorted, and each set holds
	 * at most one class per package-qualified name.
	 */
	private SortedMap<String, HashSet<JavadocClass>> _packages = new TreeMap<String, HashSet<JavadocClass>>();

	/**
	 * There is one generator per root directory. Access to the map is synchronized on the class.
	 */
	private static HashMap<File, JavadocGenerator> instances = new HashMap<File, JavadocGenerator>();

	/**
	 * The javadoc directory property wins. Otherwise the generated-jar directory property is used,
	 * defaulting to a jars directory beside the classes directory; for example, classes at
	 * /t24/classes gives /t24/jars.
	 */
	public static JavadocGenerator INSTANCE() {
		String javadocHome = TAFJSystem.getInstance().getProperty("temn.tafj.directory.javadoc", null);
		if (javadocHome == null) {
			// calculated the default jars directory
			File classDirectory = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes",
			        ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));
			javadocHome = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generated.jar.dir",
			        new File(classDirectory.getParent(), "jars").getAbsolutePath());
		}
		return INSTANCE(new File(javadocHome));
	}

	public File getRootDirectory() {
		return _root;
	}

	/**
	 * Synchronized on the class, the same lock terminate takes when it removes an instance, so
	 * lookup, creation and removal never interleave.
	 */
	public static synchronized JavadocGenerator INSTANCE(File file) {
		JavadocGenerator instance = instances.get(file) ;
		if (instance == null) {
			instance = new JavadocGenerator(file);
			instances.put(file, instance) ;
		}

		return instance;
	}

	/**
	 * Drops the registered classes without writing anything; the instance stays cached.
	 */
	public void reset() {
		_packages.clear();
	}

	/**
	 * Creates the root directory up front; a failed mkdirs is not reported.
	 */
	protected JavadocGenerator(File root) {
		root.mkdirs();
		_root = root;
	}

	private class NamedPackages {
		private String name = null;
		private SortedMap<String, HashSet<JavadocClass>> packages;
	}

	/**
	 * Regroups every class in _packages by its component, giving one package map per jar. A null
	 * component is a key like any other, and string concatenation turns it into a file named
	 * null.javadoc.jar.
	 */
	private HashMap<String, SortedMap<String, HashSet<JavadocClass>>> splitPackages() {
		HashMap<String, SortedMap<String, HashSet<JavadocClass>>> result = new HashMap<String, SortedMap<String, HashSet<JavadocClass>>>();
		for (HashSet<JavadocClass> cl : _packages.values()) {
			for (JavadocClass jc : cl) {
				String component = jc.getComponent();
				SortedMap<String, HashSet<JavadocClass>> packages  = result.get(component);
				if(packages == null) {
					packages = new TreeMap<String, HashSet<JavadocClass>>();
					result.put(component, packages);
				}
				addCLass(packages, jc);
			}
		}
		return result;
	}

	/**
	 * When no class was added, the per-component work is skipped, but state is still cleared, the
	 * cached instance dropped and the read-me written.
	 */
	public void terminate() {
		if(_packages.size() > 0) {
			HashMap<String, SortedMap<String, HashSet<JavadocClass>>> splitted = splitPackages();

			Set<String> components = splitted.keySet();
			for (String component : components) {
				SortedMap<String, HashSet<JavadocClass>> packages = splitted.get(component);
				// try to open the existing file if it exists
				File javadocFile = new File(_root, component + ".javadoc.jar");
				if(javadocFile.exists()) {
					JarFile jar;
					InputStream is;
					// If opening the existing jar or its entry fails, the error is logged and
					// terminate returns at once. Later components, the clearing of _packages, the
					// cache removal and the read-me are then skipped for this call.
					try {
						jar = new JarFile(javadocFile);
						is = jar.getInputStream(new JarEntry("data.javadoc"));
					} catch (IOException e) {
						TAFJSystem.getInstance().getDefaultLogger()
						        .error("Failed to process 'data.javadoc' in '" + javadocFile.getAbsolutePath() + "'", e);
						e.printStackTrace();
						return;
					}
					ObjectInputStream ois = null;
					try {
						ois = new ObjectInputStream(is);
						// Stored classes are merged after the new ones, and addCLass skips names
						// already present, so freshly added definitions replace stored ones with
						// the same package and class.
						SortedMap<String, HashSet<JavadocClass>>  existingContent = (SortedMap<String, HashSet<JavadocClass>>) ois.readObject();
						Collection<HashSet<JavadocClass>> packagez = existingContent.values();
						for (HashSet<JavadocClass> hs: packagez) {
							for (JavadocClass jc : hs) {
								addCLass(packages, jc);
							}
						}
					} catch (Exception e) {
						// Unreadable stored data removes the jar. jarMissing then turns true
						// below, so the jar is rebuilt with its extractor classes and templates.
						javadocFile.delete();
					} finally {
						if(ois != null) {
							try {
								ois.close();
							} catch (IOException e) {
							}
						}
						try {
							jar.close();
						} catch (IOException e) {
						}
					}
				}

				// serialize packages
				ObjectOutputStream oos = null;
				// Serialization failures are swallowed, and whatever bos then holds is still
				// written as data.javadoc.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					oos = new ObjectOutputStream(bos);
					oos.writeObject(packages);
				} catch (Exception e) {
					// throw away
				} finally {
					if (oos != null) {
						try {
							oos.flush();
							oos.close();
						} catch (IOException e) {
						}
					}
				}

				javadocFile = javadocFile.getAbsoluteFile();
				// Checked after the possible delete above, so a dropped jar counts as new.
				boolean jarMissing = !(javadocFile.exists());

				JarUpdater updater;
				try {
					updater = new JarUpdater(_root);
					String jarFileName = javadocFile.getName();

					// data.javadoc is scheduled on every run. The main class, the javadoc classes
					// and the templates are added only when the jar is created, so an existing jar
					// keeps the ones it was built with.
					addToExtractor(jarFileName, updater, bos.toByteArray(), "data.javadoc");
					if (jarMissing) {
						// Makes the jar runnable with java -jar, which is how the read-me tells
						// users to extract the site.
						updater.setMainClass("com.fendenor.tafj.javadoc.Main");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/Main.class");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/AlphabeticOrderComparator.class");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/JavadocClass.class");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/JavadocGenerator.class");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/JavadocMethod.class");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/JavadocParam.class");
						addToExtractor(jarFileName, updater, "com/fendenor/tafj/javadoc/WebSiteGenerator.class");

						addToExtractor(jarFileName, updater, "javadocTemplates/allclasses-frame.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/allclasses-noframe.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/constant-values.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/deprecated-list.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/help-doc.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/index-all.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/index.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/overview-frame.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/overview-summary.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/overview-tree.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/package-list");
						addToExtractor(jarFileName, updater, "javadocTemplates/script.js");
						addToExtractor(jarFileName, updater, "javadocTemplates/stylesheet.css");

						addToExtractor(jarFileName, updater, "javadocTemplates/package-frame.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/package-summary.html");
						addToExtractor(jarFileName, updater, "javadocTemplates/package-tree.html");

						addToExtractor(jarFileName, updater, "javadocTemplates/_classTemplate.html");

						addToExtractor(jarFileName, updater, "javadocTemplates/img.png");
					}
					updater.terminate();
					// Only a newly created jar is marked executable, and the result of
					// setExecutable is not checked.
					if(jarMissing) // new jar
						javadocFile.setExecutable(true);
				} catch (IOException e) {
				    e.printStackTrace();
				    return;
				}

				// An already extracted site directory is regenerated from the same serialized
				// bytes written to the jar. A failure there is logged and does not stop the other
				// components.
				File javadocSite = new File(_root, component + ".javadoc");
				if (javadocSite.exists() && javadocSite.isDirectory()) {
					WebSiteGenerator generator = new WebSiteGenerator(javadocSite);
					try {
						generator.doIt(new ByteArrayInputStream(bos.toByteArray()));
					} catch (Exception e) {
						logger.error("Failed to update the javaDocSite in '" + javadocSite.getAbsolutePath() + "'", e);
					}
				}
			}
		}
		_packages.clear();
		// The cache entry is removed only if it is still this generator, so one registered later
		// for the same root stays. The next INSTANCE call for this root builds a fresh generator.
		synchronized (JavadocGenerator.class) {
			if (instances.get(_root) == this)
				instances.remove(_root);
		}

		// create the ReadMeFile
		File readMeFile = new File(_root, "JAVADOC_READ_ME.txt");
		// Written only once per root, with CRLF line endings.
		if (!readMeFile.exists()) {
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(readMeFile));
				bw.write("*.javadoc.jar files\r\n");
				bw.write("----------------\r\n");
				bw.write("To generate the full javaDoc, simply double-click on the <your_file>.javadoc.jar\r\n");
				bw.write("\r\n");
				bw.write("NOTE : If the double-click does not work, this is due to the fact that the .jar\r\n");
				bw.write("file type is not associated to java (.exe). In that case, you can simply \r\n");
				bw.write("open a console, cd to this directory and type 'java -jar <your_file>.javadoc.jar\r\n");
				bw.write("This is assuming that java(.exe) is known by your os. If this is not the case,\r\n");
				bw.write("you can try by specifying the full path to java.\r\n");
				bw.write("The extraction will create a sub-directory named <your_file>.javadoc.\r\n");
				bw.write("You will be able to browse the java doc starting from <your_file>.javadoc/index.html\r\n");
				bw.write("\r\n");
				bw.write("Merging javadoc in one single file\r\n");
				bw.write("----------------------------------\r\n");
				bw.write("This is possible to merge one or multiple javadoc-jar files in one single file.\r\n");
				bw.write("To do so, use tJavadocMerge in your <tafj_home>/bin directory.\r\n");
				bw.write("There is 2 different syntax for the tJavadocMerge.\r\n");
				bw.write("\r\n");
				bw.write("Syntax 1 : tJavadocMerge <directory_of_*.javadoc.jar> [<new_jar_name>]\r\n");
				bw.write("This wil take all the *.javadoc.jar of the directory specified, and create one big \r\n");
				bw.write(".javadoc.jar file in the same directory.\r\n");
				bw.write("If the new_jar_name is not specified, the name will be \"T24.javadoc.jar\"\r\n");
				bw.write("example : ./tJavadocMerge /home/user/myT24/jars ASingleDoc.javadoc.jar\r\n");
				bw.write("\r\n");
				bw.write("Syntax 2 : tJavadocMerge -merge <List of *.javadoc.jar> -o <new_jar_name>\r\n");
				bw.write("This one allows you to specify the files you want to merge and the full path of the result.\r\n");
				bw.write("example 1 : ./tJavadocMerge -merge ./AA_Account.javadoc.jar ./AC_Account.javadoc.jar -o /home/user/doc/Account.javadoc.jar\r\n");
				bw.write("example 2 : ./tJavadocMerge -merge ./T24/jars/AA*.javadoc.jar /home/user/doc/AA.javadoc.jar\r\n");

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(bw != null)
					bw.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Loads the resource from the classpath root. When getContents returns null, addToExtractor
	 * skips the entry.
	 */
	protected void addToExtractor(String jarFileName, JarUpdater updater, String resourcePath) {
		addToExtractor(jarFileName, updater, getContents(resourcePath), resourcePath);
	}

    protected void addToExtractor(String jarFileName, JarUpdater updater, byte[] contents, String resourcePath) {
		if (contents != null)
			updater.scheduleJarUpdate(jarFileName, contents, resourcePath);
	}

	/**
	 * Sizes the buffer from available() and reads until that many bytes have been consumed. An
	 * IOException is printed and yields null.
	 */
	private byte[] getContents(String path) {
	    URL url = getClass().getResource("/" + path);
	    InputStream is = null;
	    byte[] b = null;
        try {
            is = url.openStream();
            // read the content
            int avail = is.available();
            int offset = 0;
            b = new byte[avail];
            while (avail > 0) {
                int read = is.read(b, offset, avail);
                avail = avail - read;
                offset = offset + read;
            }

        } catch (IOException e) {
            e.printStackTrace();
            b = null;
        } finally {
            try {if(is != null) is.close();} catch (IOException e2) {}
        }
        return b;
	}

	public JavadocClass addCLass(JavadocClass clazz) {
		return addCLass(_packages, clazz);
	}

	/**
	 * Returns the argument even when an equal class was already present and kept, so the returned
	 * object is not always the stored one.
	 */
	private JavadocClass addCLass(SortedMap<String, HashSet<JavadocClass>> packages, JavadocClass clazz) {
		HashSet<JavadocClass> pcl = packages.get(clazz.getPackage());
		if (pcl == null) {
			pcl = new HashSet<JavadocClass>();
			packages.put(clazz.getPackage(), pcl);
		}
		if(!pcl.contains(clazz))
			pcl.add(clazz);
		return clazz;
	}

	/**
	 * Returns the TreeMap's live key view, so it reflects later additions and the clearing done by
	 * terminate or reset.
	 */
	public Set<String> getPackages() {
		return _packages.keySet();
	}

	/**
	 * Runs terminate when the garbage collector finalizes the generator. While the generator is in
	 * the instance cache, the cache holds a strong reference to it, so this only happens after
	 * terminate removes it or for generators built outside INSTANCE.
	 */
	@Override
	public void finalize() throws Throwable {
		terminate();
		super.finalize();
	}
}
