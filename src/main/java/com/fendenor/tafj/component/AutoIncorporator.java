/*
 * Adds $USING lines to BASIC source files for each component whose methods, insert files,
 * constants or common variables the file refers to, then incorporates and compiles each changed
 * file and records the outcome in a CSV report. The private constructor sets up the runtime and
 * opens the report, and scanComponents then fills four name lists from every component definition
 * it finds. main reads the options, collects the files and passes each to processFile, and
 * terminate closes the report last. processFile parses a source, matches its names against the
 * lists, rewrites it through addUsings, runs the Incorporator and the compiler with stdout
 * captured, and records the result through reportStatus.
 */
package com.fendenor.tafj.component;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.basic.JavaTreeWalker;
import com.fendenor.tafj.basic.Translator;
import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.InsertData;
import com.fendenor.tafj.basic.intern.InsertList;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.precompile.ComponentIntrospector;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Property;
import com.fendenor.tafj.component.parser.Table;
import com.fendenor.tafj.nativecomponents.definitions.DefinitionProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class AutoIncorporator {
	/**
	 * Filled by scanComponents. constants and methods map a BASIC name to a component name, and
	 * inserts maps a common file name to its component. properties maps a common variable name to
	 * an inserts-style pair, so its component is read as value.value.
	 */
	private List<NvP> constants = new ArrayList<NvP>();
	private List<NvP> methods = new ArrayList<NvP>();
	private List<NvP> properties = new ArrayList<NvP>();
	private List<NvP> inserts = new ArrayList<NvP>();

	private final Logger logger;
	/**
	 * Used both for the report's start line and for the timestamp in the banner that addUsings
	 * writes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

	/**
	 * Opened by the constructor and given one row per reported file; stays null if the file could
	 * not be opened.
	 */
	private BufferedWriter report = null;
	private final BasicCompiler compiler;
	/**
	 * Set by -pk. A trailing '*' turns it into a prefix test, so "AB*" keeps a file whose package
	 * is "ABC"; without it the package must match exactly.
	 */
	private static String sFilterPackage = null;

	/**
	 * Incremented by reportStatus and printed as running totals after each reported file.
	 */
	private int NbError;
	private int NbWarning;
	private int NbSuccess = 0;

	/**
	 * 0 takes no backup. 1 copies the source before the $USING lines are added, and 2 copies it
	 * after they are added but before incorporation. The copy is written back when the compiler
	 * output contains ERROR.
	 */
	private static int BACKUP = 0;

	private enum STATUS {
		SUCCESS, WARNING, ERROR
	}

	public static void main(String[] argv) {
		long t0 = System.currentTimeMillis();

		AutoIncorporator incorporator = new AutoIncorporator(argv);
		// Components are scanned once, and every file is then matched against the same lists.
		incorporator.scanComponents(argv);

		// Stops one argument before the end, so that argv[++i] after -pk always stays in range.
		for (int i = 0; i < argv.length - 1; i++) {
			String param = argv[i];
			if (param.startsWith("-")) {
				if (param.equals("-pk")) {
					sFilterPackage = argv[++i];
				} else if (param.equals("-backup1"))
					BACKUP = 1;
				else if (param.equals("-backup2"))
					BACKUP = 2;
			}
		}

		// getFiles skips the same option tokens, so only path arguments are turned into files.
		File[] files = getFiles(argv);
		if (files.length == 0)
			System.out.println("Nothing to process, please verify your arguments.");
		else {
			// The counter rises for every file, so Index values in the report skip files that the
			// package filter drops without writing a row.
			int i = 0;
			for (File f : files)
				incorporator.processFile(i++, f);
		}
		try {
			incorporator.terminate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long time = System.currentTimeMillis() - t0;
		System.out.println("Done in " + time + " ms.");
	}

	private AutoIncorporator(String[] argv) {
		// The runtime must be set up before the logger, the home directory and the properties are
		// read.
		TAFJSystem.init(argv, "INCORPORATION");
		StaticContext.getInstance().init(1, false, null);
		logger = TAFJSystem.getInstance().getDefaultLogger();
		compiler = new BasicCompiler();
		// FileWriter is opened without append, so each run replaces the previous report.
		File f = new File(TAFJSystem.getInstance().getHome(), "AutoIncorporationStatus.csv");

		try {
			report = new BufferedWriter(new FileWriter(f));
			report.write("Start " + sdf.format(new Date()));
			report.newLine();
			report.write("Index,Component,File,Status,Message");
			report.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects files from the non-option arguments, following argument order and descending into
	 * directories; paths that do not exist are skipped without a message.
	 */
	private static File[] getFiles(String[] argv) {
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < argv.length; i++) {
			// An option is assumed to take one value, except the backup options which take none,
			// so the option and any value are skipped before the next argument is read.
			if (argv[i].startsWith("-")) {
				if (!argv[i].startsWith("-backup"))
					i++;
				continue;
			}
			File f = new File(argv[i]);
			if (f.exists()) {
				if (f.isDirectory()) {
					addDirectoryContents(f, files);
				} else {
					files.add(f);
				}
			}
		}
		return files.toArray(new File[0]);
	}

	private static void addDirectoryContents(File dir, List<File> files) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				addDirectoryContents(f, files);
			else
				files.add(f);
		}
	}

	/**
	 * A separate analyser compiler parses the file only to gather its calls, inserts, equates,
	 * variables, usings and package. The later compile is done by a fresh BasicCompiler.
	 */
	private void processFile(int index, File f) {
		System.out.println("Processing " + f.getAbsolutePath() + "...");
		BasicFile bf = new BasicFile(f);
		BasicCompiler analyserCompiler = new BasicCompiler(null, false);
		Analyser analyser = analyserCompiler.initAnalyser(bf);
		analyser.tableInsert = new HashMap();
		Translator translator = new Translator();
		translator.parse(bf, analyser);

		// When a filter is set, a file with no package is skipped without a report row.
		if (sFilterPackage != null) {
			String packageBasic = analyser.getPackageBasic();
			if (packageBasic == null)
				return;
			if (sFilterPackage.endsWith("*")) {
				if (!packageBasic.startsWith(sFilterPackage.substring(0, sFilterPackage.length() - 1)))
					return;
			} else if (!packageBasic.equals(sFilterPackage))
				return;
		}

		// A set, so a component referenced through several names is added only once.
		HashSet<String> requiredIncorporation = new HashSet<String>();
		// A call name declared by more than one component is only reported as a duplicate and
		// resolves to nothing. A single match adds its component unless the file already uses it.
		for (CallData call : analyser.getListCall().getCallTable().values()) {
			List<NvP> possible = findMatch(call.nameCall, methods);
			if (possible.size() > 0) {
				if (possible.size() > 1) {
					System.out.println("duplicate found");
				} else {
					String using = possible.get(0).value.toString();
					if (!analyser.getUsings().contains(using))
						requiredIncorporation.add(using);
				}
			}
		}
		InsertList inserts = analyser.getListInsert();
		for (InsertData insert : inserts) {
			List<NvP> possible = findMatch(insert.nameInsert, this.inserts);
			if (possible.size() > 0) {
				if (possible.size() > 1) {
					System.out.println("duplicate found");
				} else {
					String using = possible.get(0).value.toString();
					if (!analyser.getUsings().contains(using))
						requiredIncorporation.add(using);
				}
			}
		}
		// Unlike calls and inserts, a duplicated constant still resolves, and the first component
		// in scan order is used.
		for (EquateData constant : analyser.getListEquate().getEquateTable().values()) {
			List<NvP> possible = findMatch(constant.nameEquate, this.constants);
			if (possible.size() > 0) {
				if (possible.size() > 1) {
					// reported when constants with same names are found in different components.
					System.out.println("Duplicate constant found. Risk of using the wrong one.");
				}
				String using = possible.get(0).value.toString();
				if (!analyser.getUsings().contains(using))
					requiredIncorporation.add(using);
			}
		}

		// Only common variables are matched. When several components declare the variable, the
		// first one whose insert file this source actually inserts is chosen; if none matches,
		// nothing is added.
		for (VariableData var : analyser.getListVariable().getVariableTable().values()) {
			if (var.isCommon) {
				List<NvP> possible = findMatch(var.nameVariable, this.properties);
				if (possible.size() > 0) {
					if (possible.size() > 1) {
						boolean found = false;
						for (NvP p : possible) {
							String name = ((NvP) p.value).name;
							for (InsertData insert : inserts)
								if (name.equals(insert.nameInsert)) {
									String using = ((NvP) p.value).value.toString();
									if (!analyser.getUsings().contains(using))
										requiredIncorporation.add(using);
									found = true;
									break;
								}
							if (found)
								break;
						}
					} else {
						String using = ((NvP) possible.get(0).value).value.toString();
						if (!analyser.getUsings().contains(using))
							requiredIncorporation.add(using);
					}
				}
			}
		}

		// With no package, pack comes from the component that declares a method named after the
		// program, and hasPackage=false makes addUsings write a $PACKAGE line. For example,
		// program FOO with method FOO in component X gets "$PACKAGE X" first and X among the
		// usings.
		boolean hasPackage = true;
		String pack = analyser.getPackageBasic();
		if (pack == null || pack.length() == 0) {
			hasPackage = false;
			List<NvP> possible = findMatch(analyser.progName, methods);
			if (possible.size() > 0)
				pack = possible.get(0).value.toString();
			else
				pack = null;
		}

		System.out.println(requiredIncorporation.size() + " component used in this file. Adding the $USING and Incorporating ....");

		// Only files needing at least one component are rewritten; the others get a "Nothing to
		// do" row.
		if (requiredIncorporation.size() > 0) {
			STATUS status = STATUS.SUCCESS;
			try {
				List<String> backup = null;
				// With BACKUP 1 the copy predates addUsings, so restoring it also removes the
				// added lines, whereas with BACKUP 2 they are kept.
				if (AutoIncorporator.BACKUP == 1)
					backup = getBackup(f);

				// The file's own package is added as well, unless it is null because no component
				// declares this routine.
				if (pack != null && !requiredIncorporation.contains(pack))
					requiredIncorporation.add(pack);
				addUsings(f, requiredIncorporation, hasPackage ? null : pack);

				waitUser();

				if (AutoIncorporator.BACKUP == 2)
					backup = getBackup(f);

				Incorporator incorporator = new Incorporator();
				PrintStream stdout = System.out;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Redirected so that messages printed by incorporation and compilation can be
				// captured. The reset after incorporateFully discards its output, so only compiler
				// output is searched for ERROR.
				System.setOut(new PrintStream(baos));
				incorporator.incorporateFully(f);
				baos.reset();

				String message = "";
				// Leftover inserts only lower the status to WARNING, and an ERROR found later
				// overrides it.
				int nbRemainingInserts = incorporator.getNbRemainingInserts();
				if (nbRemainingInserts > 0) {
					status = STATUS.WARNING;
					message = "Remaining inserts : " + nbRemainingInserts;
				}

				BasicCompiler compiler = new BasicCompiler();
				compiler.doItFileNameBasic(new BasicFile(f), true);
				compiler.destruct();

				// Restored before the status line and the report are printed, so those go to the
				// real console.
				System.setOut(stdout);
				waitUser();

				String output = new String(baos.toByteArray());
				// Any occurrence of "ERROR" in the captured output fails the file and writes back
				// the backup; restoreBackup does nothing when BACKUP is 0.
				if (output.indexOf("ERROR") >= 0) {
					message = output;
					status = STATUS.ERROR;
					restoreBackup(backup, f);
				}
				reportStatus(index, pack, f, status, message);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				reportStatus(index, pack, f, STATUS.SUCCESS, "Nothing to do");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing; it is called after the $USING lines are written and again after compilation.
	 */
	private void waitUser() {
	}

	/**
	 * Holds the whole source in memory, line by line. Restoring writes each line with the platform
	 * line separator, so the original line endings are not kept.
	 */
	private List<String> getBackup(File source) throws Exception {
		if (AutoIncorporator.BACKUP == 0)
			return null;
		List<String> backup = new ArrayList<String>();

		BufferedReader reader = new BufferedReader(new FileReader(source));
		String line = null;
		while ((line = reader.readLine()) != null)
			backup.add(line);
		reader.close();
		return backup;
	}

	private void restoreBackup(List<String> backup, File source) throws Exception {
		if (AutoIncorporator.BACKUP == 0)
			return;
		BufferedWriter writer = new BufferedWriter(new FileWriter(source));
		for (String line : backup) {
			writer.write(line);
			writer.newLine();
		}
		writer.close();
	}

	/**
	 * Must run after the last file, because reportStatus writes to the report and only flushes it.
	 */
	private void terminate() throws Exception {
		report.flush();
		report.close();
	}

	/**
	 * The two-argument form writes no $PACKAGE line.
	 */
	private File addUsings(File basic, HashSet<String> usings) throws Exception {
		return addUsings(basic, usings, null);
	}

	/**
	 * Copies the source into a temp file, with an optional $PACKAGE line first, and writes a
	 * banner of $USING lines after the routine header. openComment is -1 until a SUBROUTINE,
	 * FUNCTION or PROGRAM line is seen, then counts open parentheses across lines. For "SUBROUTINE
	 * FOO(A," the depth is 1, so the banner waits for the line holding ")". A header without
	 * parentheses gives 0 at once. A ';' at depth 0 stops scanning the rest of that line. If no
	 * header is found, no $USING line is written.
	 */
	private File addUsings(File basic, HashSet<String> usings, String pack) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(basic));
		String line = null;

		File temp = File.createTempFile("aainc", ".b");
		BufferedWriter writer = new BufferedWriter(new FileWriter(temp));
		if (pack != null) {
			writer.write("$PACKAGE " + pack);
			writer.newLine();
		}

		boolean added = false;
		int openComment = -1;
		while ((line = reader.readLine()) != null) {
			String trim = line.trim();
			writer.write(line);
			writer.newLine();
			if (!added) {
				// the $USING block goes right after the routine header, once its parentheses are closed
				if (openComment > 0 || (trim.startsWith("SUBROUTINE") || trim.startsWith("FUNCTION") || trim.startsWith("PROGRAM"))) {
					if (openComment < 0)
						openComment = 0;
					char[] chars = trim.toCharArray();
					for (char c : chars) {
						if (c == '(') {
							openComment++;
						} else if (c == ')') {
							openComment--;
						} else if (openComment == 0 && c == ';') {
							break;
						}
					}
				}
				if (!added && openComment == 0) {
					writer.write("*******************************************************************************");
					writer.newLine();
					writer.write("* Auto-Auto Incorporation. " + sdf.format(new Date()));
					writer.newLine();
					writer.write("*");
					writer.newLine();
					for (String u : usings) {
						writer.write("$USING " + u);
						writer.newLine();
					}
					writer.write("*");
					writer.newLine();
					writer.write("*******************************************************************************");
					writer.newLine();
					added = true;
				}
			}
		}

		reader.close();
		writer.flush();
		writer.close();
		// The original is deleted and the temp file is moved into its place, so the returned File
		// names a path that no longer exists.
		Path source = temp.toPath();
		basic.delete();
		Files.move(source, basic.toPath());
		return temp;
	}

	/**
	 * Exact, case-sensitive comparison on name; returns every match in list order, or an empty
	 * list.
	 */
	private List<NvP> findMatch(String key, List<NvP> list) {
		List<NvP> found = new ArrayList<AutoIncorporator.NvP>();
		for (NvP p : list)
			if (p.name.equals(key))
				found.add(p);
		return found;
	}

	private void scanComponents(String[] argv) {
		// Scan class and precompile dirs
		String binDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes");
		String preDir = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile");

		ArrayList<String> classes = new ArrayList<String>();

		if (binDir != null)
			scan(new File(binDir), classes);
		if (preDir != null) {
			// The precompile property may list several directories separated by ':'.
			String[] paths = preDir.split(":");
			for (String p : paths)
				scan(new File(p), classes);
		}

		System.out.println("Found : " + classes.size() + " components. Introspecting ....");
		ClassLoader cl = TAFJSystem.getInstance().getClassLoader();
		for (String className : classes) {
			String definition = null;
			try {
				// Native components take their definition from DefinitionProvider. Others are
				// loaded by class name and asked for it through the static getServiceDefinition
				// method.
				if (JavaTreeWalker.nativeComponents.contains(className))
					definition = DefinitionProvider.getDefinition(className);
				else {
					// Component classes are loaded from the com.fendenor.t24 package, using the
					// names that scan and scanJar collect without that prefix.
					Class<?> cls = cl.loadClass("com.fendenor.t24." + className);
					java.lang.reflect.Method m = cls.getMethod("getServiceDefinition", new Class[0]);
					definition = (String) m.invoke(null, (Object[]) null);
				}
				// An empty definition is skipped. A parse failure silently drops whatever the
				// component had not yet added, and a load failure prints "Failed to load".
				if (definition.length() > 0) {
					definition = ComponentIntrospector.decompress(definition);
					DSLParser parser = new DSLParser(new ByteArrayInputStream(definition.getBytes()));
					try {
						parser.parse(null);
						String component = parser.getComponentName();

						// Methods are never deduplicated, which is how processFile can find the
						// same call name in more than one component.
						ArrayList<Method> ms = (ArrayList<Method>) (ArrayList) parser.getItems(Features.ItemType.METHOD);
						for (Method c : ms) {
							String name = c.subroutine;
							NvP p = new NvP(name, component);
							methods.add(p);
						}

						// Inserts are deduplicated by name through NvP.equals, so the first
						// component wins and a clash with another component is logged. The
						// property pair always points at the new pair p, not at the one kept in
						// inserts, so it names this component.
						ArrayList<Property> cs = (ArrayList<Property>) (ArrayList) parser.getItems(Features.ItemType.PROPERTY);
						for (Property c : cs) {
							String name = c.commonFile;
							NvP p = new NvP(name, component);
							int i = inserts.indexOf(p);
							if (i >= 0) {
								NvP k = inserts.get(i);
								if (!k.value.equals(component))
									logger.warn("Duplicate insert : " + name + " in " + k.value + " and in " + p.value);
							} else
								inserts.add(p);
							name = c.commonVar;
							p = new NvP(name, p);
							properties.add(p);
						}

						// Top-level constants are added without a duplicate check. Table constants
						// are checked against every constant already held, and names that are null
						// are skipped.
						ArrayList<Constant> parserConstants = (ArrayList<Constant>) (ArrayList) parser.getItems(Features.ItemType.CONSTANT);
						for (Constant constant : parserConstants) {
							String name = constant.jBCName;
							if (name != null) {
								NvP p = new NvP(name, component);
								constants.add(p);
							}
						}

						ArrayList<Table> tables = (ArrayList<Table>) (ArrayList) parser.getItems(Features.ItemType.TABLE);
						Iterator<Table> iterator = tables.iterator();
						while (iterator.hasNext()) {
							Table curr = iterator.next();
							parserConstants = (ArrayList<Constant>) (ArrayList) curr.constants;
							for (Constant constant : parserConstants) {
								String name = constant.jBCName;
								if (name != null) {
									NvP p = new NvP(name, component);
									int i = constants.indexOf(p);
									if (i >= 0) {
										NvP k = constants.get(i);
										if (!k.value.equals(component))
											logger.warn("Duplicate constant : " + name + " in " + k.value + " and in " + p.value);
									} else
										constants.add(p);
								}
							}
						}
					} catch (Exception exception) {
					}
				}
			} catch (Exception e) {
				System.out.println("Failed to load " + className);
			}
		}
		System.out.println("Nb Commons : " + properties.size());
		System.out.println("Nb Inserts : " + inserts.size());
		System.out.println("Nb Methods : " + methods.size());
		System.out.println("Nb Constants : " + constants.size());
	}

	/**
	 * Gathers the names of component_*.class files anywhere under a directory, plus those inside
	 * jars. Each new name is put at the front, and the contains check keeps names unique. A
	 * missing path prints a message; a plain file that is not a jar is ignored.
	 */
	private void scan(File file, List<String> classNames) {
		if (!file.exists()) {
			System.out.println(file.getAbsolutePath() + " cannot be read.");
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory())
					scan(f, classNames);
				else {
					String name = f.getName();
					if (name.startsWith("component_") && name.endsWith(".class")) {
						String className = name.substring(0, name.length() - ".class".length());
						if (!classNames.contains(className))
							classNames.add(0, className);
					} else if (name.endsWith(".jar")) {
						try {
							scanJar(f, classNames);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			if (file.getName().endsWith(".jar")) {
				try {
					scanJar(file, classNames);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only class entries under the component package path are taken, with that path and ".class"
	 * removed, so ".../component_AB.class" becomes "component_AB".
	 */
	private void scanJar(File file, List<String> classNames) throws Exception {
		JarFile jf = new JarFile(file);
		Enumeration<JarEntry> enumeration = jf.entries();
		while (enumeration.hasMoreElements()) {
			JarEntry entry = enumeration.nextElement();
			if (entry.isDirectory())
				continue;
			String name = entry.getName();
			if (name.startsWith("com/fendenor/t24/component_") && name.endsWith(".class")) {
				name = name.substring("com/fendenor/t24/".length());
				String className = name.substring(0, name.length() - ".class".length());
				if (!classNames.contains(className))
					classNames.add(0, className);
			}
		}
		jf.close();
	}

	/**
	 * Commas in the message become spaces, and each newline is followed by ",,,," so continuation
	 * lines land in the Message column. A null pk prints as "null". Flushing after each row keeps
	 * finished rows on disk if a later file fails.
	 */
	private void reportStatus(int index, String pk, File src, STATUS status, String error) throws Exception {
		switch (status) {
		case ERROR:
			NbError++;
			break;
		case WARNING:
			NbWarning++;
			break;
		case SUCCESS:
			NbSuccess++;
			break;
		default:
			break;
		}
		System.out.println("E:" + NbError + " W:" + NbWarning + " S:" + NbSuccess);
		report.write(index + "," + pk + "," + src.getName() + "," + status.toString() + "," + error.replace(",", " ").replace("\n", "\n,,,,"));
		report.newLine();
		report.flush();
	}

	/**
	 * Equality compares names only, so indexOf in scanComponents finds a pair with the same name
	 * whatever its value.
	 */
	class NvP {
		final String name;
		final Object value;

		NvP(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public boolean equals(Object o) {
			if (o instanceof NvP)
				return ((NvP) o).name.equals(this.name);
			else
				return false;
		}

		public String toString() {
			return "[" + name + ", " + value + "]";
		}
	}
}
