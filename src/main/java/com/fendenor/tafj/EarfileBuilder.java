/*
 * Packages jar files into an EAR archive driven by command-line flags. main parses the flags into
 * a builder and creates a staging folder <dest>/<name> with META-INF and APP-INF/lib. It then
 * copies jars into lib, either by requested name or by walking every source folder, and writes
 * application.xml, weblogic-application.xml and a manifest into META-INF. jarList is the shared
 * state: the copy or search step fills it, main sorts it, and generateApplicationXML turns each
 * entry into a module. buildApplication then zips the staging folder into <name>.ear through the
 * out field, and the staging folder is deleted.
 */
package com.fendenor.tafj;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/*
 * This class will prepare Ear file structure with all necessary JARs and 
 * XML files
 */
public class EarfileBuilder {

	/**
	 * The single %s receives the ear name from -name; the declared encoding is ASCII.
	 */
	private static final String APPL_XML_HEADER = "<?xml version=\"1.0\" encoding=\"ASCII\"?>\n"
			+ "<application xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
			+ "\txmlns=\"http://java.sun.com/xml/ns/javaee\" xmlns:application=\"http://java.sun.com/xml/ns/javaee/application_6.xsd\" \n"
			+ "\txsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/application_6.xsd\" \n"
			+ "\tversion=\"6\">\n" + "\n" + "    <application-name>%s</application-name>";

	/**
	 * Filled once per jarList entry with its path relative to APP-INF/lib, so "sub/a.jar" becomes
	 * APP-INF/lib/sub/a.jar.
	 */
	private static final String APPL_XML_MODULE = "\n\t<module>\n" + "\t\t<java>APP-INF/lib/%s</java>\n"
			+ "\t</module>";

	private static final String APPL_XML_FOOTER = "\n\t<library-directory>APP-INF/lib</library-directory>\n" + "</application>";

	private static final String WEBLO_APPL_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "\t<wls:weblogic-application xmlns:wls=\"http://xmlns.oracle.com/weblogic/weblogic-application\" \n"
			+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
			+ "\txsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/javaee_5.xsd http://xmlns.oracle.com/weblogic/weblogic-application http://xmlns.oracle.com/weblogic/weblogic-application/1.6/weblogic-application.xsd\">\n";

	/**
	 * Positional arguments are 1 library name, 2 specification version and 3 implementation
	 * version; generateWebloXML supplies "0.0" for any that are missing.
	 */
	private static final String WEBLO_APPL_DEP = "\n\t<wls:library-ref>\n\t\t<wls:library-name>%1$s</wls:library-name>\n"
			+ "\t\t<wls:specification-version>%2$s</wls:specification-version>\n"
			+ "\t\t<wls:implementation-version>%3$s</wls:implementation-version>\n" + "\t</wls:library-ref>";

	private static final String WEBLO_APPL_XML_FOOTER = "\n\n\t<wls:prefer-application-packages>\n"
			+ "\t\t<wls:package-name>antlr.*</wls:package-name>\n" + "\t\t<wls:package-name>org.apache.log4j.*</wls:package-name>\n"
			+ "\t</wls:prefer-application-packages>\n" + "\n" + "</wls:weblogic-application>";

	private static final String APPL_NAME = "application.xml";

	private static final String WEBLO_APPL_NAME = "weblogic-application.xml";

	private static final String MANIFEST_FILE = "MANIFEST.MF";

	/**
	 * Placeholders 1 and 2 both receive the ear name, 3 the specification version and 4 the
	 * implementation version.
	 */
	private static final String MANIFEST_CONTENT = "Manifest-Version: 1.0 \n" + "Implementation-Title: %1$s \n"
			+ "Archiver-Version: Plexus Archiver \n" + "Built-By: TAFJ \n" + "Implementation-Vendor: Fendenor \n"
			+ "Extension-Name: %2$s \n" + "Specification-Vendor: com.fendenor \n" + "Specification-Version: %3$s \n"
			+ "Implementation-Vendor-Id: com.fendenor \n" + "Implementation-Version: %4$s \n" + "\r";

	private static final String EAR_EXTN = ".ear";

	private static final String META_INF = "META-INF";

	private static final String LIB_FOLDER = "APP-INF/lib";

	/**
	 * Used for both ear versions when -name carries none, and for dependency versions that are
	 * left out.
	 */
	private static final String sDefaultVersion = "0.0";

	/**
	 * Opened by buildApplication and written by createJarArchive, so createJarArchive only works
	 * while buildApplication has it open.
	 */
	private JarOutputStream out;

	private FileOutputStream stream;

	/**
	 * Lower-case suffix compared by search; searchDirectory overwrites it on each call.
	 */
	private String fileNameToSearch;

	/**
	 * Stays empty unless -include was given, and getFileFilters requires it to be present.
	 */
	private Optional<String[]> fileFilters = Optional.empty();

	/**
	 * Holds paths relative to APP-INF/lib; its order after sorting is the module order in
	 * application.xml.
	 */
	private List<String> jarList = new ArrayList<String>();
	private String sEarSpecVersion = sDefaultVersion;
	private String sEarImplVersion = sDefaultVersion;

	/**
	 * Raw -dep argument, split only when weblogic-application.xml is written.
	 */
	private Optional<String> DependencyList = Optional.empty();
	private Optional<String> sEarFileName = Optional.empty();
	private Optional<String> baseDir = Optional.empty();
	private Optional<String> folders = Optional.empty();

	/**
	 * @return the fileNameToSearch
	 */
	public String getFileNameToSearch() {
		return fileNameToSearch;
	}

	/**
	 * @param fileNameToSearch
	 *            the fileNameToSearch to set
	 */
	public void setFileNameToSearch(String fileNameToSearch) {
		this.fileNameToSearch = fileNameToSearch;
	}

	/**
	 * @return the fileFilters
	 */
	public String[] getFileFilters() {
		// Optional.get throws NoSuchElementException if setFileFilters was never called; main only
		// reaches this after -include.
		return fileFilters.get();
	}

	/**
	 * @param fileFilters
	 *            the fileFilters to set
	 */
	public void setFileFilters(String[] fileFilters) {
		// Optional.of throws NullPointerException for a null array.
		this.fileFilters = Optional.of(fileFilters);
	}

	/**
	 * Returns the field itself, so main's Collections.sort reorders jarList in place.
	 */
	public List<String> getResult() {
		return jarList;
	}

	public static void main(String args[]) throws Exception {
		System.out.print("arguments : [ ");
		for (String arg : args) {
			System.out.print(arg + " ");
		}
		System.out.println(" ] ");
		// Fewer than three arguments prints the usage text and returns normally without building
		// anything.
		if (args == null || args.length < 3) {
			System.err.println(
					"Usage: EarFileBuilder -name <ear-file-name> -source <jars-path> -dest <dest> -dep{optional} [dependency-spec-version] -include{optional} [jar-names]");
			System.err.println("where arguments can be : \n");
			System.err.println(
					"   -name         : Name of the ear file to be generated with {,specification,implementation} version (default 0.0 for both)");
			System.err.println("   -source       : The list of folder you want to parse (os path separator between folders)");
			System.err.println("   -dest         : The path where you want the ear file to be generated");
			System.err.println(
					"   -dep <opt>    : Depedency module names  followed by {,specification,implementation} version if any seperated with , (os path separator between for more than one dependency).");
			System.err.println(
					"   -include <opt>: when specified with , seperated jar names will only be included part of ear file from mentioned source directories. i.e TAFJCore.jar,TAFJBasic.jar");
		} else {
			try {
				long startTime = System.currentTimeMillis();
				boolean flag = false;
				EarfileBuilder builder = new EarfileBuilder();
				// Each recognised flag consumes the following argument through ++i, and
				// unrecognised arguments are skipped. A flag given last throws
				// ArrayIndexOutOfBoundsException, which the catch below reports and rethrows.
				for (int i = 0; i < args.length; i++) {
					if ("-name".equalsIgnoreCase(args[i])) {
						// Example: "-name app,1.2,3" sets name app, specification 1.2 and
						// implementation 3, while "-name app" keeps 0.0 for both versions.
						String[] version = args[++i].split(",");
						builder.sEarFileName = Optional.of(version[0]);
						if (version.length > 1) {
							builder.sEarSpecVersion = version[1];
							if (version.length > 2) {
								builder.sEarImplVersion = version[2];
							}
						}
					} else if ("-source".equalsIgnoreCase(args[i])) {
						builder.folders = Optional.of(args[++i]);
					} else if ("-dest".equalsIgnoreCase(args[i])) {
						builder.baseDir = Optional.of(args[++i]);
					} else if ("-dep".equalsIgnoreCase(args[i])) {
						builder.DependencyList = Optional.of(args[++i]);
					} else if ("-include".equalsIgnoreCase(args[i])) {
						flag = true;
						String[] jarNames = args[++i].split(",");
						builder.setFileFilters(jarNames);
					}
				}
				// Ear file structure preparation
				Path earAppPackageFile = Paths.get(builder.baseDir.get(), builder.sEarFileName.get() + File.separatorChar + META_INF);
				// baseDir.get and sEarFileName.get throw NoSuchElementException if -dest or -name
				// was omitted; this is reported by the outer catch.
				builder.createFiles(earAppPackageFile);
				Path earAppFile = Paths
						.get(builder.baseDir.get() + File.separatorChar + builder.sEarFileName.get() + File.separatorChar + LIB_FOLDER);
				builder.createFiles(earAppFile);

				if (builder.folders.isPresent()) {
					// path.separator is ":" on Unix-like systems and ";" on Windows, so "-source
					// /a:/b" gives two roots there.
					String[] roots = builder.folders.get().split(System.getProperty("path.separator"));
					if (flag) {
						// Each requested jar is tried in the roots in order, and the first
						// successful copy wins. Example: with roots A and B and x.jar missing in
						// A, the copy fails, indx becomes 1 and B is tried. A failure in the last
						// root rethrows and aborts the whole run.
						for (String requestedFile : builder.getFileFilters()) {
							boolean retry = false;
							boolean bcpFile = true;
							int indx = 0;
							// try each source folder in turn until the jar is found
							do {
								retry = false;
								bcpFile = true;
								File libFiles = new File(roots[indx], requestedFile);
								try {
									// Copied flat into lib under its own name, which matches the
									// bare name added to jarList.
									copySpecificFile(Paths.get(libFiles.toString()), Paths.get(earAppFile.toString(), requestedFile));
								} catch (Exception integerEx) {
									if (roots.length > (indx + 1)) {
										retry = true;
										bcpFile = false;
										indx++;
									} else {
										bcpFile = false;
										throw integerEx;
									}
								}
								if (bcpFile) {
									System.out.print("Process file ... " + libFiles.getAbsoluteFile());
									builder.jarList.add(libFiles.getName());
								}
							} while (retry);
							System.out.println(" [ OK ]");
						}
					} else {
						for (String rootDir : roots) {
							// Source and destination are compared as exact strings.
							if (rootDir.equals(builder.baseDir.get())) {
								throw new PackagerException("Source/Destination folders cannot be same !");
							}
							File file = new File(rootDir);
							if (file.exists() && file.isDirectory()) {
								System.out.print("Searching directory ... " + file.getAbsoluteFile());
								// The replace yields ".jar", so every file ending in .jar, in any
								// letter case, is collected.
								builder.searchDirectory(file, EAR_EXTN.replace(EAR_EXTN, ".jar"));
								// copyFile mirrors subfolders, so the relative paths recorded by
								// search match where the jars land in lib.
								copyFile(Paths.get(file.toString()), Paths.get(earAppFile.toString()));
								System.out.println(" [ OK ]");
							} else {
								throw new PackagerException("Missing folder/directory.");
							}
						}
					}
					// Sorting makes the module order in application.xml independent of directory
					// listing order.
					Collections.sort(builder.getResult());
					System.out.print("generating application.xml file ... ");
					builder.generateApplicationXML(earAppPackageFile);
					System.out.println(" [ OK ]");
					System.out.print("generating weblogic-application.xml file ... ");
					builder.generateWebloXML(earAppPackageFile);
					System.out.println(" [ OK ]");
					System.out.print("generating Manifest file ... ");
					builder.InsertFilesinFolder(earAppPackageFile, MANIFEST_FILE,
							String.format(MANIFEST_CONTENT, builder.sEarFileName.get(), builder.sEarFileName.get(), builder.sEarSpecVersion,
									builder.sEarImplVersion));
					System.out.println(" [ OK ]");
					System.out.print("generating " + builder.sEarFileName.get() + " file ... ");
					builder.buildApplication();
					System.out.println(" [ OK ]");
					System.out.print("clean up ... ");
					// Reached only when every earlier step succeeded; the finished .ear sits
					// beside the staging folder, not inside it.
					deleteDirectory(new File(builder.baseDir.get(), builder.sEarFileName.get()));
					System.out.println(" [ OK ]");
					System.out.println("Ear file is generated under: " + builder.baseDir.get() + " in "
							+ (System.currentTimeMillis() - startTime) + " ms.");
				} else {
					throw new PackagerException("Incorrect arguments passed.");
				}
			} catch (Exception p) {
				// The message is printed and the exception rethrown, so main itself fails rather
				// than exiting quietly.
				System.err.println("Excpetion in processing ... : [ KO ] " + p.getMessage());
				throw p;
			}
		}
	}

	/**
	 * Does nothing if the path exists; createDirectories also makes any missing parents.
	 */
	private void createFiles(Path newDirectory) throws IOException {
		if (!Files.exists(newDirectory)) {
			Files.createDirectories(newDirectory);
		}
	}

	/**
	 * Must run after jarList is complete and sorted, because each entry becomes one module element
	 * between the header and the footer.
	 */
	private void generateApplicationXML(Path filePath) throws IOException {
		StringBuffer line = new StringBuffer();
		line.append(String.format(APPL_XML_HEADER, sEarFileName.get()));
		for (String jar : jarList) {
			line.append(String.format(APPL_XML_MODULE, jar));
		}
		line.append(APPL_XML_FOOTER);
		InsertFilesinFolder(filePath, APPL_NAME, line.toString());
	}

	private void generateWebloXML(Path filePath) throws IOException {
		StringBuffer line = new StringBuffer();
		line.append(WEBLO_APPL_XML_HEADER);
		if (DependencyList.isPresent()) {
			// Example on Unix: "libA,1.0,2.0:libB" gives libA with 1.0 and 2.0 and libB with 0.0
			// and 0.0; "libC,1.1" gives 1.1 and 0.0.
			String[] Dependency = DependencyList.get().split(System.getProperty("path.separator"));
			for (String module : Dependency) {
				String[] versions = module.split(",");
				if (versions.length > 2) {
					line.append(String.format(WEBLO_APPL_DEP, versions[0], versions[1], versions[2]));
				} else if (versions.length > 1) {
					line.append(String.format(WEBLO_APPL_DEP, versions[0], versions[1], sDefaultVersion));
				} else {
					line.append(String.format(WEBLO_APPL_DEP, versions[0], sDefaultVersion, sDefaultVersion));
				}
			}
		}
		line.append(WEBLO_APPL_XML_FOOTER);
		InsertFilesinFolder(filePath, WEBLO_APPL_NAME, line.toString());
	}

	/**
	 * FileWriter replaces any existing file and encodes with the platform default charset.
	 */
	private void InsertFilesinFolder(Path filePath, String fileName, String fileData) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(filePath.toFile(), fileName)));
		bw.write(fileData);
		bw.flush();
		bw.close();
	}

	/**
	 * The archive is created in baseDir, outside the staging folder being walked, so it never
	 * includes itself.
	 */
	private void buildApplication() throws Exception {
		File earFile = new File(baseDir.get(), sEarFileName.get() + EAR_EXTN);
		String basePath = baseDir.get() + File.separatorChar + sEarFileName.get();

		stream = new FileOutputStream(earFile);
		out = new JarOutputStream(stream);

		createJarArchive(earFile, basePath, new File(baseDir.get(), sEarFileName.get()));

		// An error while closing the jar stream is raised once the file stream has been closed.
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				stream.close();
				throw e;
			}
		}
		// FileOutputStream.close has no effect when the stream is already closed, so this second
		// close is harmless after out.close.
		if (stream != null) {
			stream.close();
		}
	}

	/**
	 * Recurses through directories, and only regular files become entries, named by their path
	 * below basePath. Example: basePath /d/app and file /d/app/APP-INF/lib/x.jar give parent
	 * APP-INF/lib and entry APP-INF/lib/x.jar.
	 */
	protected void createJarArchive(File archiveFile, String basePath, File tobeJared) throws Exception {
		JarEntry jarAdd = null;
		if (tobeJared.isDirectory()) {
			File[] files = tobeJared.listFiles();
			for (int i = 0; i < files.length; i++) {
				createJarArchive(archiveFile, basePath, new File(files[i].toString()));
			}
		} else {
			// Only files inside a subfolder of basePath get an entry; every file the builder
			// stages is in META-INF or APP-INF/lib. The +1 skips the separator after basePath.
			if (basePath != null && basePath.length() < tobeJared.getParent().length()) {
				String pathName = tobeJared.getParent().substring(basePath.length() + 1);
				if (pathName != null) {
					// Platform separators in the relative folder path become slashes, so the
					// entry path matches the module path written to application.xml.
					pathName = pathName.replace(File.separatorChar, '/');
				}
				jarAdd = new JarEntry(pathName + "/" + tobeJared.getName());
				// Keeps the source file's modification time on the entry.
				jarAdd.setTime(tobeJared.lastModified());
				out.putNextEntry(jarAdd);
			}

			// write file content
			FileInputStream in = new FileInputStream(tobeJared);
			// The whole file is buffered in memory before writing; the entry is closed implicitly
			// by the next putNextEntry or by closing the stream.
			out.write(readFully(in));
			in.close();
		}
	}

	/**
	 * Reads in 8 KB chunks until read returns 0 or -1 and returns all bytes; the caller closes the
	 * stream.
	 */
	private static byte[] readFully(InputStream stream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int bytesRead;
		while ((bytesRead = stream.read(buffer)) > 0) {
			baos.write(buffer, 0, bytesRead);
		}
		return baos.toByteArray();
	}

	/**
	 * REPLACE_EXISTING overwrites a copy already in lib; a missing source throws
	 * NoSuchFileException, which main's retry loop catches.
	 */
	public static void copySpecificFile(Path srcPath, Path destPath) throws IOException {
		Files.copy(srcPath, destPath, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Mirrors the source tree under destPath but copies only files ending in .jar,
	 * case-insensitively. The result is always true, and failures surface as IOException.
	 */
	public static boolean copyFile(Path sourcePath, Path destPath) throws IOException {
		boolean returnValue = true;
		Files.walkFileTree(sourcePath, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
				// Example: source /src and directory /src/sub map to destPath/sub; the root itself
				// maps to destPath, which already exists.
				Path newdir = destPath.resolve(sourcePath.relativize(dir));
				if (!Files.exists(newdir)) {
					Files.createDirectory(newdir);
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
				if (file.getFileName().toString().toLowerCase().endsWith(".jar")) {
					Files.copy(file, destPath.resolve(sourcePath.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
				}
				return FileVisitResult.CONTINUE;
			}
		});
		return returnValue;
	}

	/**
	 * Children are deleted before their parent because File.delete cannot remove a non-empty
	 * directory; the boolean results are ignored.
	 */
	private static void deleteDirectory(File earAppFile) {
		if (earAppFile.isDirectory()) {
			for (File c : earAppFile.listFiles())
				deleteDirectory(c);
		}
		earAppFile.delete();
	}

	/**
	 * Sets the suffix, then searches starting with an empty prefix, so jars at the top of the
	 * folder are recorded by their bare name.
	 */
	public void searchDirectory(File directory, String fileName) {
		setFileNameToSearch(fileName);

		if (directory.isDirectory()) {
			search(directory, "");
		} else {
			System.err.println(directory.getAbsoluteFile() + " is not a directory!");
		}
	}

	private void search(File directory, String dirName) {

		if (directory.isDirectory()) {
			if (directory.canRead()) {
				for (File temp : directory.listFiles()) {
					if (temp.isDirectory()) {
						// The prefix grows one folder at a time, for example "sub/" and then
						// "sub/deep/".
						search(temp, dirName + temp.getName() + "/");
					} else {
						// The file name is lower-cased but the suffix is not, so only a lower-case
						// suffix can match.
						if (temp.getName().toLowerCase().endsWith(getFileNameToSearch())) {
							// The same relative path found under two roots is listed once; the
							// later copy overwrites the earlier one in lib.
							if (!jarList.contains(dirName + temp.getName())) {
								jarList.add((dirName + temp.getName()));
							}
						}
					}
				}
			} else {
				// An unreadable directory is reported and skipped, and the search continues with
				// its siblings.
				System.err.println(directory.getAbsoluteFile() + "Permission Denied");
			}
		}
	}

}
