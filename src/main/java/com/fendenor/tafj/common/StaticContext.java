/*
 * Holds the compiler settings for one work session, with one instance per TAFJSystem unique id
 * kept in a static map. Callers obtain the context through getInstance, then call init with the
 * working mode, the build flag and an optional listener. init reads TAFJSystem properties into the
 * public fields, builds the search vectors for Basic sources, inserts and precompiled classes,
 * derives the package-qualified output directories and loads the Basic-to-Java name replacements.
 * During compilation the raise, print and endLine methods forward progress and errors to the
 * listener when one is set, or print to a stream otherwise, and track whether an output line is
 * still open. reset drops the instance for the current id, so the next getInstance builds a fresh
 * one.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicConstants;
import com.fendenor.tafj.basic.filter.BasicSourceFilter;
import com.fendenor.tafj.bridge.IBasicParserListener;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyCompiler;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.os.PathSplitter;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is for all system parameters that are static during a work session
 * 
 */
public class StaticContext implements BasicConstants {

	/**
	 * Most settings read by init are echoed to this logger only when debug logging is on.
	 */
	static final Logger logger = LoggerFactory.getLogger("COMPILER");

	/**
	 * Contexts keyed by TAFJSystem.getUniqueId(); an entry stays here until reset is called under
	 * the same id.
	 */
	private static HashMap<Integer, StaticContext> hm = new HashMap<Integer, StaticContext>();

	/**
	 * Returns the context for the caller's unique id and creates it on first use; a new context
	 * carries only its field defaults until init is called.
	 */
	public static StaticContext getInstance() {
		return getInstance(TAFJSystem.getUniqueId());
	}

	// one context per unique id
	private static StaticContext getInstance(int requestor) {
		// The first call for an id stores the new context, so every later call with that id
		// returns the same object.
		StaticContext sc = hm.get(requestor);
		if (sc == null) {
			sc = new StaticContext();
			hm.put(requestor, sc);
		}
		return sc;
	}

	public void reset() {
		// Removes the registry entry for the current unique id, which need not be this object's.
		// References already held keep pointing at the old context, while the next getInstance
		// creates a new, uninitialised one.
		hm.remove(TAFJSystem.getUniqueId());
	}

	/**
	 * Private, so contexts are only created through getInstance and are always registered in the
	 * map.
	 */
	private StaticContext() {
	};

	/**
	 * init stores 1, 2 or 3 here. Mode 2 turns class generation off, and mode 3 makes the temp
	 * Java paths equal to the main ones and enables the mode-gated listener events.
	 */
	public int modeWorking = 0; // represent the mode TCOMPILE,
								// EBCOMPILE or ECLIPSE
	public final Vector<String> pathNameBasic = new Vector<String>(); // contain
																		// the
																		// directories
																		// to
																		// search
																		// for
																		// Basic
																		// source
	public String pathNameBasicUser = null; // directory for user Basic source
	/**
	 * init replaces this with a new empty vector and then fills it from the insert property;
	 * addHomeDir puts entries at its front.
	 */
	public Vector<String> pathInsert = new Vector<String>(); // contains the
																// directories
																// to search for
																// Basic Insert
																// source
	public String pathNameJava = null; // directory where Java generated
										// source are wrote
	public String pathNameClasses = null; // directory where Java generated
											// class files are wrote
	public Vector<String> pathNameCodeClasses = null; // directories to search
														// for precomiled class
														// or jar
	public Vector<String> pathNameCodeClassesWithPackage = null; // Same with
																	// Package
																	// directory
	public String pathNameCodeClassesUnchanged = null; // same as
														// pathNameCodeClasses
														// but WITHOUT
														// modification
	public String pathNameReport = null;
	/**
	 * init sets this from a property and then joins it with the package path to form
	 * pathNameJavaInterfaceWithPackage.
	 */
	public String pathNameJavaInterface = null; // same as pathNameJava but for
												// interface
	public String pathNameClassesInterface = null; // same as pathNameClasse but
													// for interface
	public String packageJava = null; // Package to put the generated source
	/**
	 * Non-null only when init's multitenant check moved the configured package here.
	 */
	public String packageJavaForTenant = null;
	/**
	 * Default value only; nothing in this class reassigns it.
	 */
	public String superClass = "jRunTime";
	public int grammarLevelMax = 0; // the maximum parsing analyse which will be
									// perform during compiling
	public int grammarLevelMin = 0; // the minimum parsing analyse which will be
									// perform during compiling
	public String compilerExtensions = ".b;.component;.tut;.complex;.yaml;.java"; // file
																	// extensions
																	// selected
																	// for
																	// compiling
	public boolean modeGenerateJava = false; // switch the generation of Java
												// source
	public boolean modeGenerateClass = true; // switch the generation of Java
												// compile class
	public boolean modeGenerateJar = true; // switch the generation of Java
											// compile jar
	public boolean modeGenerateComplexTypes = false;
	public boolean modeVariableInit = true; // insure java variable
											// initialization
	public boolean modeCheckCallStatck = false; // check the gosub call stack
	public boolean modeReportAnalyse = false; // option for the compiler to
												// generate a report of the
												// analyse
	public boolean modeReportDeadcode = false; // option for the compiler to
												// generate a report of the
												// dead analyse
	public boolean modeInsertNameAny = true; // accept any INSERT name
	public boolean modeReportNoCaller = false; // option for the compiler to
												// generate a report of the
												// caller analyse
	public boolean grammarWarningDepreciation = false; // allow warning on
														// depreciation
	public boolean grammarWarningEquate = false; // allow warning on equate
													// corrections
	public boolean modeJUnit = false; // generates JUnit test cases for basic
										// programs
	public boolean modeJUnitAllDB = false; // generates JUnit test cases -
											// targeting all databases and not
											// only one
	public String junitTargetDB = ""; // database to target
	/**
	 * Defaults to true, and init re-reads it from the internal development property with the same
	 * fallback.
	 */
	public boolean modeInternalDev = true; // internal development mode
	public boolean modeStringASConstant = false;
	public boolean modeEclipseNewResource = false;
	public boolean modeExitIfError = false;
	public boolean modeReadable = false;
	public boolean fullBuild = false;
	public boolean disableCRRefresh = true;
	public boolean tryOtherName = false;
	/**
	 * Receives every raise and print event. When it is null, events are dropped and print output
	 * goes to the given stream or to System.out.
	 */
	public IBasicParserListener listener = null;
	/**
	 * Maps a Basic name, with and without a .b suffix, to its Java replacement name;
	 * loadBasicReplacement fills it and this class never clears it.
	 */
	public Hashtable<String, String> sys_BasicReplacement = new Hashtable<String, String>();
	/**
	 * Receives filter names only when initFilter finds filtering enabled.
	 */
	public BasicSourceFilter basicSourceFilter = new BasicSourceFilter();
	public boolean modeFilterEnable = false;
	public String filterName = null;
	public String pathNameJavaWithPackage = null; // directory (path+package)
													// where Java generated
													// source are wrote.
													// Computed during init
	public String pathNameJavaWithPackageDefault1 = null; // directory
															// (path+package)
															// where Java
															// generated source
															// are wrote
	public String pathNameClassesWithPackage = null; // directory
														// (path+package) where
														// Java generated class
														// files are wrote.
														// Computed during init
	public String pathNameJavaTemp = null; // java directory +\temp
	public String pathNameClassesTemp = null; // classes directory +\temp
	public String pathNameJavaTempWithPackage = null; // java directory
														// +\temp\packageName
	public String pathNameClassesTempWithPackage = null; // classes
															// directory
															// +\temp\packageName
	public String pathNameJavaInterfaceWithPackage = null; // directory
															// (path+package)
															// where Java
															// interface are
															// wrote.Computed
															// during init
	public String pathNameClassesInterfaceWithPackage = null; // directory
																// (path+package)
																// where Java
																// interface are
																// wrote.Computed
																// during init
	public String pathNameReportImages = null;
	public String pathNameReportData = null;
	/**
	 * Holds names collected by addFakeMissing; it is null until the first add and again after
	 * clearFakeMissing.
	 */
	private List<String> fakeMissing = null;
	private boolean mavenbuild = false;

	// to manage the output on the same line
	boolean noNL = false;
	/**
	 * Suffixes written by the endLine methods; raiseEventPrint pads them with spaces when a
	 * listener is present, so the status word lands at a fixed column.
	 */
	String sEndLineOK = " OK";
	String sEndLineDone = " DONE";
	String sEndLineError = " ERROR";
	/**
	 * Padding source for raiseEventPrint; a message at least this long gets the unpadded suffixes.
	 */
	private final String spaces = "                                                                ";

	/**
	 * The order of steps matters here. packageJava and the base directories must be set before the
	 * precompiled-class loop and initRealpath join them with the package path, and pathInsert must
	 * be reset before insertPathFromInsertDirectory appends to it. A repeated init re-reads most
	 * settings but keeps pathNameCodeClasses, pathNameBasic and the replacement table, and only
	 * adds entries that are new.
	 */
	public void init(int modeWorking, boolean fullBuild, IBasicParserListener listener) {
		// A null listener keeps whatever listener an earlier init set, so a second init without
		// one does not silence events.
		if (listener != null) {
			this.listener = listener;
		}
		// A fresh vector on each init stops inserts of a previous session from carrying over;
		// pathNameBasic, by contrast, is never cleared.
		pathInsert = new Vector<String>(); // a new vector of inserts
		this.modeWorking = modeWorking;
		
		if (logger.isDebugEnabled()) {
			switch (modeWorking) {
				case 1:
					logger.debug("StaticContext->modeWorking='TCOMPILE'");
					break;
				case 2:
					logger.debug("StaticContext->modeWorking='EBCOMPILE'");
					break;
				case 3:
					logger.debug("StaticContext->modeWorking='ECLIPSE'");
					break;
			}
		}
		this.fullBuild = fullBuild;
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->fullBuild='" + fullBuild + "'");
		}
		// Each configured directory here and below is passed to Util.replaceAll with a single
		// backslash and a doubled backslash as arguments before it is stored.
		pathNameJava = TAFJSystem.getInstance().getProperty("temn.tafj.directory.java",
				ConstantsKeyDirectories.DEFAULT_JAVA_DIR);
		pathNameJava = Util.replaceAll(pathNameJava, "\\", "\\\\");
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameJava='" + pathNameJava + "'");
		}
		pathNameClasses = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes",
				ConstantsKeyDirectories.DEFAULT_CLASSES_DIR);
		pathNameClasses = Util.replaceAll(pathNameClasses, "\\", "\\\\");
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameClasses='" + pathNameClasses + "'");
		}
		pathNameJavaInterface = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.directory.java.interfaces", ConstantsKeyCompiler.DEFAULT_JAVA_INT_DIR);
		pathNameJavaInterface = Util.replaceAll(pathNameJavaInterface, "\\", "\\\\");
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameJavaInterface='" + pathNameJavaInterface
					+ "'");
		}
		pathNameClassesInterface = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.directory.classes.interfaces", ConstantsKeyCompiler.DEFAULT_CLASSES_INT_DIR);
		pathNameClassesInterface = Util.replaceAll(pathNameClassesInterface, "\\", "\\\\");
		if (logger.isDebugEnabled()) {
			logger.debug(
					"StaticContext->pathNameClassesInterface='" + pathNameClassesInterface + "'");
		}
		pathNameReport = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.directory.report",
				ConstantsKeyCompiler.DEFAULT_REPORT_DIR);
		pathNameReport = Util.replaceAll(pathNameReport, "\\", "\\\\");
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameReport='" + pathNameReport + "'");
		}
		// Kept local and consumed only at the end of init by insertPathFromInsertDirectory, after
		// pathInsert has been reset.
		String insertPath = TAFJSystem.getInstance().getProperty("temn.tafj.directory.insert", "");
		insertPath = Util.replaceAll(insertPath, "\\", "\\\\");
		disableCRRefresh = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.disable.cr.refresh", true);
		tryOtherName = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.try.other.name", true);
		// Read before the multitenant check below, which may swap it; every package-qualified path
		// built in this method and in initRealpath uses the final value.
		packageJava = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.COMPILER_PACKAGE);
		// In multitenant mode the generated package is forced to com.fendenor.t24 and the
		// configured package moves to packageJavaForTenant. For example, a configured
		// com.acme.bank gives packageJava com.fendenor.t24 and packageJavaForTenant com.acme.bank.
		// When the configured package is already com.fendenor.t24, packageJavaForTenant stays null.
		if(Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.COMPILER_MULTITENANT_MODE)) && !"com.fendenor.t24".equals(packageJava)) {
			// The condition parses the property with Boolean.valueOf, which gives true only for
			// the text true in any letter case, so an unset or other value leaves packageJava as
			// read.
			packageJavaForTenant = packageJava;
			packageJava = "com.fendenor.t24";
		}

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->packageJava='" + packageJava + "'");
		}

		// Reset to the built-in list before appending, so repeated init calls do not stack the
		// extra extensions. For example, a property of ".x;.y" gives
		// ".b;.component;.tut;.complex;.yaml;.java;.x;.y".
		compilerExtensions = ".b;.component;.tut;.complex;.yaml;.java";
		try {
			// append the additional extensions to compilerExtensions if valid
			// strings are available
			String additionalExts = TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.additional.extensions", "");
			// Blank or whitespace-only values are ignored, and a lookup that throws leaves the
			// built-in list in place.
			if (additionalExts != null && additionalExts.trim().length() > 0) {
				compilerExtensions += ";" + additionalExts;
			}
		} catch (Exception e) {
			// compilerExtensions does not change
		}

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeEclipseT24Dev='" + compilerExtensions + "'");
		}
		modeStringASConstant = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.string.to.constant", false);
		modeReportNoCaller = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.report.nocaller", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeReportNoCaller='" + modeReportNoCaller + "'");
		}
		modeReportDeadcode = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.report.deadcode", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeReportDeadcode='" + modeReportDeadcode + "'");
		}
		modeInsertNameAny = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.insert.name.any", true);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeInsertNameAny='" + modeInsertNameAny + "'");
		}
		modeCheckCallStatck = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.debugger.check.gosub", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeCheckCallStatck='" + modeCheckCallStatck + "'");
		}
		modeInternalDev = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.internal.development", true);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeInternalDev='" + modeInternalDev + "'");
		}
		modeEclipseNewResource = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.eclipse.new.basic", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeEclipseNewResource='" + modeEclipseNewResource + "'");
		}
		modeExitIfError = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.exit.if.error", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeExitIfError='" + modeExitIfError + "'");
		}
		grammarLevelMax = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.grammar.maxlevel", ConstantsKeyCompiler.DEFAULT_GRAMMAR_MAX_LEVEL);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->grammarLevelMax='" + grammarLevelMax + "'");
		}
		grammarLevelMin = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.grammar.minlevel", ConstantsKeyCompiler.DEFAULT_GRAMMAR_MIN_LEVEL);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->grammarLevelMin='" + grammarLevelMin + "'");
		}
		modeReadable = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.java.readable", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeReadable='" + modeReadable + "'");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeReadable='" + modeReadable + "'");
		}
		// The same reset-and-append runs again here, so the final value is the built-in list plus
		// the additional extensions exactly once.
		compilerExtensions = ".b;.component;.tut;.complex;.yaml;.java";
		// read additional extensions
		try {
			// append the additional extensions to compilerExtensions if valid
			// strings are available
			String additionalExts = TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.additional.extensions", "");
			if (additionalExts != null && additionalExts.trim().length() > 0) {
				compilerExtensions += ";" + additionalExts;
			}
		} catch (Exception e) {
			// compilerExtensions does not change
		}
		// These two warnings are requested with a fallback of true, unlike their false field
		// initialisers.
		grammarWarningDepreciation = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.grammar.warning.depreciation", true);
		grammarWarningEquate = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.grammar.warning.equate", true);
		modeGenerateJava = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generate.java", false);
		modeGenerateComplexTypes = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generate.complex.types",
				false);
		// EBCOMPILE (mode 2) disables class generation regardless of the property. modeGenerateJar
		// is not read in that case, so it keeps its field default of true or the value set by an
		// earlier init.
		if (modeWorking == 2) {
			modeGenerateClass = false;
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->modeGenerateClass='" + modeGenerateClass
						+ "' due to mode EBCOMPILE");
			}
		} else {
			modeGenerateClass = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generate.class", true);
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->modeGenerateClass='" + modeGenerateClass + "'");
			}
			modeGenerateJar = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generate.jar", true);
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->modeGenerateClass='" + modeGenerateClass + "'");
			}
		}
		modeVariableInit = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.force.variable.initialisation",
				true);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->grammarWarningDepreciation='" + grammarWarningDepreciation
					+ "'");
			logger.debug("StaticContext->grammarWarningEquate='" + grammarWarningEquate
					+ "'");
			logger.debug("StaticContext->modeGenerateJava='" + modeGenerateJava + "'");
			logger.debug("StaticContext->modeGenerateComplexTypes='" + modeGenerateComplexTypes
					+ "'");
			logger.debug("StaticContext->modeGenerateClass='" + modeGenerateClass + "'");
		}
		modeReportAnalyse = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.report", false);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->modeReportAnalyse='" + modeReportAnalyse + "'");
		}
		modeJUnit = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.junit", false);
		modeJUnitAllDB = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.junit.alldb", false);
		// H2 is the fallback target database name passed to the property lookup.
		junitTargetDB = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.junit.target.db", "H2");
		logger.debug("StaticContext->modeJUnit='" + modeJUnit + "'");
		logger.info("StaticContext->modeJUnitAllDB={}", new Object[] { modeJUnitAllDB });
		logger.info("StaticContext->junitTargetDB={}", new Object[] { junitTargetDB });

		// Uses the same package-path conversion that initRealpath repeats; here it appends the
		// package folder to each precompiled directory.
		String packageJavaPath = jSystem.convertPath(packageJava);
		/*
		 * Compute pathNameCodeClasses property
		 */
		pathNameCodeClassesUnchanged = TAFJSystem.getInstance().getProperty(
				"temn.tafj.directory.precompile", "");
		pathNameCodeClassesUnchanged = Util.replaceAll(pathNameCodeClassesUnchanged, "\\", "\\\\");

		// Splits the precompile property on ConstantsOS.PATH_SEP. For example, a directory lib and
		// an archive ext/a.jar joined by that separator yield the two tokens lib and ext/a.jar.
		StringTokenizer tokens = new StringTokenizer(pathNameCodeClassesUnchanged, ConstantsOS.PATH_SEP);

		// Built only while the vector is still null, that is on the first init of this context;
		// later init calls keep the first list even if the property has changed.
		if (pathNameCodeClasses == null) {
			pathNameCodeClasses = new Vector<String>();
			pathNameCodeClassesWithPackage = new Vector<String>();

			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				File testFile = new File(token);

				// Archives are matched case-insensitively here and kept only if they exist on
				// disk. A missing archive is logged as an error and skipped, while directories are
				// added without any existence check.
				if (token.toLowerCase().endsWith(".jar")) {
					if (testFile.exists()) {
						pathNameCodeClasses.add(token);
					} else {
						logger.error("Cannot find : " + token);
					}
				} else {
					pathNameCodeClasses.add(token);
				}

				if (logger.isDebugEnabled()) {
					logger.debug("StaticContext->pathNameCodeClasses='" + token + "'");
				}
				// This second test is case-sensitive, so a token such as LIB.JAR is treated as a
				// directory. It gets a package subpath entry and a recursive scan, which returns
				// at once because the token is not a directory.
				if (!token.endsWith(".jar")) {
					pathNameCodeClassesWithPackage.add(token + ConstantsOS.FILE_SEP + packageJavaPath);
					if (logger.isDebugEnabled()) {
						logger.debug("StaticContext->pathNameCodeClassesWithPackage='" + (token + ConstantsOS.FILE_SEP + packageJavaPath) + "'");
					}
					// Appends every archive found beneath the directory to pathNameCodeClasses,
					// after the directory itself.
					addJarsFileRecursively(token);
				}
			}
		}

		// These calls run after all properties are read: initRealpath needs packageJava and the
		// base directories, and the insert scan appends to the pathInsert vector reset at the top
		// of init.
		initFilter();
		initRealpath();
		insertPathFromInsertDirectory(insertPath);
		// The basic source folders (temn.tafj.directory.basic, same form as the insert folders)
		// are the ones tDependency scans and the file finder searches.
		for (String basicDir : new PathSplitter(Util.replaceAll(TAFJSystem.getInstance().getProperty(
				ConstantsKeyDirectories.KEY_PROP_BASIC_DIR, ""), "\\", "\\\\"))) {
			// A "->" and everything after it are dropped, so "src/basic->x" keeps "src/basic". The
			// contains check stops repeated or re-initialised directories from being added twice.
			int i = basicDir.indexOf("->");
			if (i > -1) {
				basicDir = basicDir.substring(0, i);
			}
			if (!pathNameBasic.contains(basicDir)) {
				pathNameBasic.add(basicDir);
			}
		}
		loadBasicReplacement();

		// Placed after the generate.java property was read, so JUnit generation always gets Java
		// sources, whatever that property says.
		if (modeJUnit == true) {
			modeGenerateJava = true;
		}

		// Runs after initRealpath and overwrites the temp Java paths it built; in ECLIPSE mode,
		// generated sources go to the main Java directory instead of its temp subfolder.
		if (modeWorking == 3 /* "ECLIPSE" */) {
			pathNameJavaTemp = pathNameJava;
			pathNameJavaTempWithPackage=pathNameJavaWithPackage;
		}

	}

	/**
	 * Depth-first walk that appends the absolute path of each file ending in ".jar"
	 * (case-sensitive) under start to pathNameCodeClasses. A missing start, or a start that is a
	 * plain file, adds nothing.
	 */
	private void addJarsFileRecursively(String start) {

		File root = new File(start);
		if (root.exists() == false || root.isDirectory() == false) {
			return;
		}

		File[] fileList = root.listFiles();
		for (File file : fileList) {

			if (file.isDirectory()) {
				addJarsFileRecursively(file.getAbsolutePath());
			} else {

				// add the archives found in the directory
				if (file.getName().endsWith(".jar")) {
					pathNameCodeClasses.add(Util.replaceAll(file.getAbsolutePath(), "\\", "\\\\"));
				}
			}

		}
	}

	/**
	 * Reads the filter switch. The names are read and passed to basicSourceFilter.init only when
	 * the switch is on; otherwise filterName keeps its previous value.
	 */
	private void initFilter() {
		modeFilterEnable = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.filter.enable", false);
		if (modeFilterEnable) {
			filterName = TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.filter.names", "");
			basicSourceFilter.init(filterName);
		}
	}

	/**
	 * Method for building all the paths
	 * 
	 */
	private void initRealpath() {
		// forces the package folder
		String packageJavaPath = jSystem.convertPath(packageJava);

		// Every derived directory is a base, then FILE_SEP, then the package path. With
		// pathNameJava "java", FILE_SEP "/" and package path P, this gives "java/P", and the temp
		// variants are "java/temp" and "java/temp/P".
		pathNameJavaWithPackage = pathNameJava + ConstantsOS.FILE_SEP
				+ packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameJavaWithPackage='" + pathNameJavaWithPackage
					+ "'");
		}

		// Class package name equals Java Package name
		pathNameClassesWithPackage = pathNameClasses + ConstantsOS.FILE_SEP + packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameClassesWithPackage='" + pathNameClassesWithPackage
					+ "'");
		}

		pathNameJavaTemp = pathNameJava + ConstantsOS.FILE_SEP + "temp";

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameJavaTemp='" + pathNameJavaTemp + "'");
		}

		pathNameClassesTemp = pathNameClasses + ConstantsOS.FILE_SEP
				+ "temp";

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameClassesTemp='" + pathNameClassesTemp
					+ "'");
		}

		pathNameJavaTempWithPackage = pathNameJavaTemp + ConstantsOS.FILE_SEP + packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameJavaTempWithPackage='"
					+ pathNameJavaTempWithPackage + "'");
		}

		pathNameClassesTempWithPackage = pathNameClassesTemp
				+ ConstantsOS.FILE_SEP + packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameClassesTempWithPackage='"
					+ pathNameClassesTempWithPackage + "'");
		}

		pathNameJavaInterfaceWithPackage = pathNameJavaInterface
				+ ConstantsOS.FILE_SEP + packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameJavaInterfaceWithPackage='"
					+ pathNameJavaInterfaceWithPackage + "'");
		}

		pathNameClassesInterfaceWithPackage = pathNameClassesInterface
				+ ConstantsOS.FILE_SEP + packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameClassesInterfaceWithPackage='"
					+ pathNameClassesInterfaceWithPackage + "'");
		}

		// Images and data get the same directory: the report directory plus the package path.
		pathNameReportImages = pathNameReport + ConstantsOS.FILE_SEP
				+ packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameReportImages='"
					+ pathNameReportImages + "'");
		}

		pathNameReportData = pathNameReport + ConstantsOS.FILE_SEP
				+ packageJavaPath;

		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->pathNameReportData='"
					+ pathNameReportData + "'");
		}
	}

	/**
	 * Reads numbered pairs temn.tafj.migration.basic.N / temn.tafj.migration.java.N starting at
	 * N=1 and stops at the first missing basic key. With keys 1, 2 and 4, only 1 and 2 are loaded.
	 * A missing java key adds no entry, so lookups for that name return null.
	 */
	private void loadBasicReplacement() {
		// Both names are reused on each pass. continue skips the put but still advances i, so a
		// missing java key does not stop the scan.
		String basic = null;
		String java = null;
		// load basic replacement property
		for (int i = 1; (basic = TAFJSystem
				.getInstance().getProperty("temn.tafj.migration.basic."
				+ i)) != null; i++) {
			java = TAFJSystem.getInstance().getProperty("temn.tafj.migration.java." + i);
			if (java == null) {
				continue;
			}
			sys_BasicReplacement.put(basic, java);
			// Names that do not already end in .b are also stored with that suffix. For example,
			// basic FOO with java Bar gives FOO -> Bar and FOO.b -> Bar. A later number with the
			// same basic name overwrites the earlier mapping.
			if (!basic.endsWith(".b")) {
				sys_BasicReplacement.put(basic + ".b", java);
			}
		}
	}

	/**
	 * Puts a directory at the front of both the Basic and the insert search lists so it is
	 * searched first, unless it lies at or under a listed Basic directory. The test is a plain
	 * string prefix on absolute paths, so /x/basic2 also counts as found when /x/basic is listed.
	 * Only pathNameBasic is consulted for the check.
	 */
	public void addHomeDir(String homedir) {
		boolean found = false;
		for (String oneDir : pathNameBasic) {
			// to avoid duplicates when using multiple SETUP.TMX in the same
			// directory
			if (new File(homedir).getAbsolutePath().startsWith(new File(oneDir).getAbsolutePath())) {
				found = true;
			}
		}
		if (!found) {
			pathNameBasic.add(0, homedir); // put the homedir first
			pathInsert.add(0, homedir);
		}
	}

	/**
	 * Splits the insert property with PathSplitter and strips any "->" suffix, as is done for the
	 * Basic directories, then appends each new directory to pathInsert. For a directory that
	 * exists, the archives listed by IOFile.getJarList are appended after it, skipping any already
	 * present.
	 */
	private void insertPathFromInsertDirectory(String insertDir) {
		for (Iterator<String> itInsertDirectory = new PathSplitter(
				insertDir).iterator(); itInsertDirectory.hasNext();) {
			String temp = itInsertDirectory.next();

			int i = temp.indexOf("->");

			if (i > -1) {
				temp = temp.substring(0, i);
			}

			if (!pathInsert.contains(temp)) {
				pathInsert.add(temp);
				if (logger.isDebugEnabled()) {
					logger.debug("StaticContext->pathInsert='" + temp + "'");
				}
			}

			File insertFile = new File(temp);

			if (insertFile.exists() && insertFile.isDirectory()) {
				Object[] jarFilesArray = IOFile.getJarList(insertFile).toArray();

				for (Object jarFileName2 : jarFilesArray) {
					String jarFileName = jarFileName2.toString();
					jarFileName = Util.replaceAll(jarFileName, "\\", "\\\\");
					if (!pathInsert.contains(jarFileName)) {
						pathInsert.add(jarFileName);
						if (logger.isDebugEnabled()) {
							logger.debug("StaticContext->pathInsert='" + temp + "'");
						}
					}

				}
			}
		}
	}

	/*
	 * method for communicating status to studio compiler
	 */
	public void raiseEvent(BasicFile basicFile, Analyser analyser) {
		// Checks the mode of the context registered for the current unique id, which is this
		// object when it was obtained through getInstance under the same id. The event is
		// forwarded only in ECLIPSE mode (3) and only when a listener is set.
		if (getInstance().modeWorking == 3) {
			if (listener == null) {
				return;
			}
			listener.eventOccured(basicFile, analyser);
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->listener.eventOccured='" + basicFile.getAbsolutePath()
						+ "'");
			}
		}
	}

	/*
	 * method for communicating status to studio compiler
	 */
	public void raiseEvenAddBasicUseInsert(BasicFile basicFile, Vector<String> vInsert) {
		// Unlike raiseEvent, this method and the count, missing and message events below do not
		// check the mode; they fire whenever a listener is set.
		if (listener == null) {
			return;
		}
		listener.eventAddBasicUseInsert(basicFile, vInsert);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->listener.eventAddBasicUseInsert='" + basicFile.getAbsolutePath()
					+ "'");
		}
	}

	/*
	 * method for communicating status to studio compiler
	 */
	public void raiseEvenResetProblemMarkerOnFile(BasicFile basicFile) {
		if (listener == null) {
			return;
		}
		listener.eventResetProblemMarkerOnFile(basicFile);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->listener.eventResetProblemMarkerOnFile='"
					+ basicFile.getAbsolutePath() + "'");
		}
	}

	/**
	 * Gated on ECLIPSE mode and on a listener, like raiseEvent.
	 */
	public void raiseEventAddNbrBasicCancel(BasicFile basicFile, String msg) {
		if (getInstance().modeWorking == 3) {
			if (listener == null) {
				return;
			}
			listener.eventAddNbrBasicCancel(basicFile, msg);
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->listener.eventAddNbrBasicCancel='" + msg + "'");
			}
		}
	}

	public void raiseEventAddNbrBasicError(String msg) {
		if (getInstance().modeWorking == 3) {
			if (listener == null) {
				return;
			}
			listener.eventAddNbrBasicError(msg);
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->listener.eventAddNbrBasicError='" + msg + "'");
			}
		}
	}

	public void raiseEventAddNbrBasicFile(int count) {
		if (listener == null) {
			return;
		}
		listener.eventAddNbrBasicFile(count);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->listener.eventAddNbrBasicFile='" + count + "'");
		}
	}

	public void raiseEventAddNbrBasicMissing(String basicName, boolean fakeForCicd) {
		if (listener == null) {
			return;
		}
		listener.eventAddNbrBasicMissing(basicName, fakeForCicd);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->listener.eventAddNbrBasicMissing='" + basicName
					+ "'");
		}
	}

	public void raiseEventAddNbrBasicOK(int count) {
		if (listener == null) {
			return;
		}
		listener.eventAddNbrBasicOK(count);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->listener.eventAddNbrBasicOK='" + count + "'");
		}
	}

	public void raiseEventAddNbrInsertMissing(String basicName) {
		if (listener == null) {
			return;
		}
		listener.eventAddNbrInsertMissing(basicName);
		if (logger.isDebugEnabled()) {
			logger.debug("StaticContext->listener.eventAddNbrInsertMissing='" + basicName
					+ "'");
		}
	}

	// to manage the output on the same line
	public void endLineERROR(PrintStream out) {
		// The endLine methods write only while raiseEventPrint has left a line open (noNL true);
		// otherwise they do nothing.
		if (!noNL) {
			return;
		}
		printMessage(out, sEndLineError);
	}

	public void endLineOK(PrintStream out) {
		if (!noNL) {
			return;
		}
		printMessage(out, sEndLineOK);
	}

	public void endLineDONE(PrintStream out) {
		if (!noNL) {
			return;
		}
		printMessage(out, sEndLineDone);
	}

	/**
	 * With no listener, the message is printed as a full line to out and noNL is left unchanged.
	 * With a listener, noNL is cleared before the message is forwarded, so the open line counts as
	 * closed.
	 */
	private void printMessage(PrintStream out, String msg) {
		if (listener == null) {
			out.println(msg);
		} else {
			noNL = false;
			listener.eventPrintMessage(msg);
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->eventPrintMessage='" + msg + "'");
			}
		}
	}

	/**
	 * When a line is still open, an empty message is printed first to end it, so msg starts on its
	 * own line.
	 */
	public void raiseEventPrintln(PrintStream out, String msg) {
		if (noNL) {
			printMessage(out, "");
		}
		printMessage(out, msg);
	}

	/**
	 * An open line is closed with the ERROR suffix before msg is printed.
	 */
	public void raiseEventErrorMessage(PrintStream out, String msg) {
		if (noNL) {
			endLineERROR(out);
		}
		printMessage(out, msg);
	}

	/**
	 * Marks a line as open and writes msg without a newline. With a listener, the suffixes are
	 * rebuilt from the padding minus msg's length: a 10-character msg gets spaces.substring(10)
	 * then OK, so the status word always starts at the padding's full width. Without a listener,
	 * the suffixes keep their last values.
	 */
	public void raiseEventPrint(String msg) {
		noNL = true;
		if (listener == null) {
			System.out.print(msg);
		} else {
			listener.eventPrintMessageNoNL(msg);
			if (msg.length() < spaces.length()) {
				sEndLineError = spaces.substring(msg.length()) + "ERROR";
				sEndLineOK = spaces.substring(msg.length()) + "OK";
				sEndLineDone = spaces.substring(msg.length()) + "DONE";
			} else {
				sEndLineError = " ERROR";
				sEndLineOK = " OK";
				sEndLineDone = " DONE";
			}
			if (logger.isDebugEnabled()) {
				logger.debug("StaticContext->eventPrintMessage='" + msg + "'");
			}
		}
	}


	/*
	 * list of jat variables
	 */
	private static List<String> jAtVariableStaticFields = new ArrayList<String>();
	/**
	 * Fixed name lists filled once by the static block below; the two lookup methods test only
	 * exact, case-sensitive membership, so "AM" matches and "am" does not.
	 */
	private static List<String> jAtVariableNonFinalFields = new ArrayList<String>();
	static {
		jAtVariableStaticFields.addAll(Arrays.asList("ACCOUNT", "AM", "CRTHIGH",
				"CRTWIDE", "COMMAND", "FALSE", "FM", "IM", "LF", "LOGNAME", "LPTRHIGH",
				"PARASENTENCE", "PATH", "SM", "SVM", "SYS_BELL", "TAB", "TERM_TYPE", "TM",
				"TRUE", "TTY", "VM", "WHO"));
		jAtVariableNonFinalFields.addAll(Arrays.asList("DATE", "MONTH", "TIME",
				"TIMEDATE", "TIMEZONE", "USERSTATS", "YEAR", "nUserNo"));
	}

	public static boolean isJATVariableStaticField(String fieldName) {
		return jAtVariableStaticFields.contains(fieldName);
	}

	public static boolean isJATVariableNonFinalField(String fieldName) {
		return jAtVariableNonFinalFields.contains(fieldName);
	}
	
	/**
	 * Creates the list on the first add; duplicate names are kept.
	 */
	public void addFakeMissing(String fakeMissing) {
		if (this.fakeMissing == null) {
			this.fakeMissing = new ArrayList<String>();
		}
		this.fakeMissing.add(fakeMissing);
	}
	
	/**
	 * Returns the live list itself, or null when nothing has been added since creation or since
	 * the last clearFakeMissing.
	 */
	public List<String> getFakeMissing() {
		return fakeMissing;
	};
	
	/**
	 * Sets the list to null rather than emptying it, so callers of getFakeMissing must handle
	 * null.
	 */
	public void clearFakeMissing() {
		fakeMissing = null;
	}

	/**
	 * Plain flag changed only through setMavenbuild; init does not touch it.
	 */
	public boolean isMavenbuild() {
		return mavenbuild;
	}

	public void setMavenbuild(boolean mavenbuild) {
		this.mavenbuild = mavenbuild;
	}
	

}
