/*
 * Turns the Java source generated from BASIC programs into class files with javac, whose source is
 * read from memory, and spreads each compiled class to the classes directory, a jar or war, a copy
 * directory or a runtime loader. Callers queue units through sheduleCompilation. A timer then
 * fires CompilerTask every 500 ms, which drains batches of queued units into doIt. doIt hands
 * JavaSourceFromString objects to javac through CustomClassloaderJavaFileManager, whose class-path
 * listing comes from PackageInternalsFinder: introspected jar and directory classes plus
 * placeholder classes for called routines, functions and complex types, built by renaming a
 * template class. Each class javac emits goes through ByteAndFileOutputStream, which writes a part
 * file, renames it on close and then calls classWritten. The toCompile queue and the finder are
 * shared between caller threads and the timer thread; CompilerTask takes units under the toCompile
 * lock and compiles under the _finder lock.
 */
package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.FunctionData;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.classloader.jClassLoader;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.NestingKind;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * Compiles the java code translated from basic sources in memory with javac.
 */
public class JavaMemCompiler {

	private final static transient Logger logger = LoggerFactory
			.getLogger("COMPILER");

	/**
	 * Root under which every saved class is written as <package dir>/<name>.class; it is also the
	 * first class-path entry, and its parent holds the default jars directory.
	 */
	private final File  _classesDir;
	/**
	 * Only the entries of temn.tafj.directory.precompile that exist on disk;
	 * introspectDependencies lists the jars inside directories among them and reads jar entries
	 * directly.
	 */
	private final List<File> _precompileDirs = new ArrayList<File>();
	/**
	 * Created once by resetOrCreateIsolatedCompiler and kept when the compiler is recreated; its
	 * monitor is held by CompilerTask during doIt and by addToCompile while introspecting.
	 */
	private PackageInternalsFinder _finder;
	/**
	 * Replaced by resetOrCreateIsolatedCompiler before every batch after the first, together with
	 * the two file managers below.
	 */
	private JavaCompiler _compiler;
	private StandardJavaFileManager _standardJavaFileManager;
	private CustomClassloaderJavaFileManager _fileManager;
	/**
	 * Built once in initialize, -classpath first when a class path exists and then
	 * getCompilerOptions; the same list goes to every javac task, including the one-file retries.
	 */
	private List<String> _optionList = new ArrayList<String>();

	// Continual compilation behavior
	private boolean completed = false;
	/**
	 * Set by CompilerTask around a batch so that cancel can wait for it; completed, set by cancel
	 * and cleared by reset, makes every tick compile whatever is queued instead of waiting for
	 * more than 100 units.
	 */
	private boolean compilationRunning = false;
	/**
	 * Created lazily by the first sheduleCompilation call; reset sets it back to null, so the next
	 * scheduling starts a new timer with a new task.
	 */
	private CompilerTimer compileTimer = null;
	private CompilerTask compilerTask = null;	
	
	/**
	 * Package for units that carry no Java package and for the routine placeholders; the slash
	 * form below builds directory paths and jar entry prefixes.
	 */
	private final String defaultPackageJavaDot;
	private final String defaultPackageJavaSlash;
	/**
	 * Class locations from the static context, jars or directories, that introspectDependencies
	 * scans for classes already compiled.
	 */
	private final Vector<String> pathNameCodeClasses;
	/**
	 * Counts source units removed from a batch because javac reported an error on them; reset
	 * clears it.
	 */
	private int nbErrors = 0;
	/**
	 * The same charset decodes the tree-walk bytes into source text and is passed to javac as
	 * -encoding, so both sides read the text alike.
	 */
	private final String javacEncoding = TAFJSystem.getInstance()
			.getProperty("temn.tafj.compiler.javac.encoding", "UTF-8");
	/**
	 * Installation home with forward slashes and a trailing slash, set by initialize; the template
	 * loaders append lib/... jar paths directly to it.
	 */
	private String home = null;
	/**
	 * Listeners receive each javac error with the BASIC file and line; destruct clears them after
	 * the queue has been drained.
	 */
	private final Vector<IJavaCompilerErrorListener> _listeners = new Vector<IJavaCompilerErrorListener>();
	/**
	 * jarUpdater to update the generated jars.
	 */
	private JarUpdater jarUpdater;
	/**
	 * Project id captured at construction; CompilerTask sets it on the timer thread before each
	 * run when TAFJSystem has one.
	 */
	private final int UniqueId;
	/**
	 * Put all the generated classes in one jar
	 */
	private boolean bAllinOneJar = TAFJSystem.getInstance()
			.getProperty("temn.tafj.compiler.all.classes.in.one.jar", false);
	/**
	 * Load classes in classloader
	 */
	private boolean loadClassesForRuntime = TAFJSystem.getInstance()
			.getProperty("temn.tafj.compiler.load.classes", false);
	
	/**
	 * Put the test classes in the jar too
	 */
	private boolean testInJar = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.test.in.jar", false);
	
	/**
	 * True after CompilerTimer.schedule and false after CompilerTimer.cancel.
	 */
	boolean isAlive = true;
	/**
	 * Runtime loader that classWritten feeds with new class bytes when
	 * temn.tafj.compiler.load.classes is set; null unless the second constructor received a
	 * jClassLoader.
	 */
	private final jClassLoader _parentLoader;
	/**
	 * Directory whose .jar files are appended to the class path built from the home.
	 */
	private final File thirdPartyLibs;
	/**
	 * Jar URL the compiler is loaded from, kept so doIt can recreate the compiler from the same
	 * place.
	 */
	private final URL _pathToRTJar;
	/**
	 * Set by introspectDependencies(true); while it is false, addToCompile introspects before
	 * queuing a unit that is not a component or complex type.
	 */
	private boolean componentIntrospected = false;
	private boolean apiInstrospected = false;

	private static final HashMap<String, Integer> routineSignatures = new HashMap<String,Integer>();
	private static final HashSet<CallerRoutineArgs> callersArgs = new HashSet<CallerRoutineArgs>();

	
	/**
	 * Compiles a small test program in memory.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Initialises the system with the command-line arguments, then builds a small BASIC
		// program that calls a routine through a variable and prints a loop counter ten times, and
		// compiles it synchronously through compile(BasicFile).
		TAFJSystem.getInstance();
		TAFJSystem.init(args, null);
		try {
			BasicFile bf = new BasicFile();
			StringBuffer sb = new StringBuffer();
			sb.append("PROGRAM MEM.TEST").append("\n");
			sb.append("XXX = \"TOTO\"").append("\n");
			sb.append("CALL @XXX(A,B)").append("\n");
			sb.append("   FOR I = 1 TO 10").append("\n");
			sb.append("     CRT 'MEM : ' : I").append("\n");
			sb.append("   NEXT").append("\n");
			sb.append("END").append("\n");
			bf.setOriginalContents(sb.toString());
			JavaMemCompiler cmc = new JavaMemCompiler();

			cmc.compile(bf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * creates a new instance of the compiler.
	 */
	protected JavaMemCompiler() {	
		// This constructor has no jar URL, so resetOrCreateIsolatedCompiler later locates the jar
		// that serves ToolProvider itself.
		URL pathToRTJar = null;		
		_pathToRTJar = pathToRTJar;
		thirdPartyLibs = new File(TAFJSystem.getInstance().getProperty("temn.tafj.componentbuilder.third.party.libs",""));
		this._classesDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes",ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));
		// The default package is "com.fendenor.t24" when the static context has none. The other
		// constructor has no such fallback.
		this.defaultPackageJavaDot = StaticContext.getInstance().packageJava!=null?StaticContext.getInstance().packageJava:"com.fendenor.t24";
		this.defaultPackageJavaSlash = defaultPackageJavaDot.replace('.', '/');
		this.pathNameCodeClasses = StaticContext.getInstance().pathNameCodeClasses;
		
		// The list is split on the platform path separator, e.g. /a:/b on Unix gives /a and /b,
		// and missing entries are dropped.
		String t24PrecompileDirsString = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile","");
		if (t24PrecompileDirsString != null) {
			String[] t24PrecompileDirs=t24PrecompileDirsString.split(File.pathSeparator);
			for (String t24PrecompileDir : t24PrecompileDirs) {
				File f = new File(t24PrecompileDir);
				if(f.exists()){
					_precompileDirs.add(f);
				}
			}
		}
		UniqueId = TAFJSystem.getUniqueId();

		ClassLoader indlr = null;

		// Splits the generated class path on the OS path separator and turns each entry into a
		// file URL for an isolated loader; when generateClasspath returns null, as in a maven
		// build without embedded jars, this class's own loader is taken instead.
		String classpath = generateClasspath();
		if (classpath != null) {
			String[] urls = classpath.split(ConstantsOS.PATH_SEP);
			URL[] cpURLs = new URL[urls.length];
			for (int i = 0; i < cpURLs.length; i++) {
				try {
					cpURLs[i] = new File(urls[i]).toURL();
				} catch (MalformedURLException e) {
				}
			}
			indlr = getIsolatedClassLoader(cpURLs);
		} else {
			indlr = this.getClass().getClassLoader();
		}

		// Instances made by this constructor have no runtime loader, so classWritten never loads
		// their classes for runtime.
		_parentLoader = null;

		// Jar generation is on unless temn.tafj.compiler.generate.jar is false; the directory
		// defaults to a jars folder beside the classes directory, e.g. /opt/x/classes gives
		// /opt/x/jars. A JarUpdater that fails to start only logs and leaves jarUpdater null.
		if (TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.generate.jar", true)) {
			// Generate the Jar
			String jarDir = TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.generated.jar.dir",
					new File(_classesDir.getParent(), "jars")
							.getAbsolutePath());
			if (jarDir != null) {
				try {
					jarUpdater = new JarUpdater(new File(jarDir));
					logger.debug("Generating jars in " + jarDir);
				} catch (IOException e) {
					logger.error("Failed to initialize jarUpdater.", e);
				}
			}
		}
		
		// Must run last: the finder created inside builds its loader from generateClasspath, which
		// reads home and _classesDir set here.
		initialize(pathToRTJar);
	}
	
	/**
	 * creates a new instance of the compiler.
	 */
	protected JavaMemCompiler(URL pathToRTJar, ClassLoader realParent) {	
		// Uses the given jar URL to load javac; the package comes from the static context without
		// a fallback, so it has to be set there before this constructor runs.
		this._pathToRTJar = pathToRTJar;
		this._classesDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes",ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));
		this.defaultPackageJavaDot = StaticContext.getInstance().packageJava;
		this.defaultPackageJavaSlash = defaultPackageJavaDot.replace('.', '/');
		this.pathNameCodeClasses = StaticContext.getInstance().pathNameCodeClasses;
		this.thirdPartyLibs = new File(TAFJSystem.getInstance().getProperty("temn.tafj.componentbuilder.third.party.libs",""));
		UniqueId = TAFJSystem.getUniqueId();

		if (TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.generate.jar", true)) {
			// Generate the Jar
			String jarDir = TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.generated.jar.dir",
					new File(_classesDir.getParent(), "jars")
							.getAbsolutePath());
			if (jarDir != null) {
				try {
					jarUpdater = new JarUpdater(new File(jarDir));
					logger.debug("Generating jars in " + jarDir);
				} catch (IOException e) {
					logger.error("Failed to initialize jarUpdater.", e);
				}
			}
		}
		
		String t24PrecompileDirsString = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile","");
		if (t24PrecompileDirsString != null) {
			String[] t24PrecompileDirs=t24PrecompileDirsString.split(File.pathSeparator);
			for (String t24PrecompileDir : t24PrecompileDirs) {
				File f = new File(t24PrecompileDir);
				if(f.exists()){
					_precompileDirs.add(f);
				}
			}
		}
		
		
		// Only a jClassLoader can accept generated classes, so any other parent leaves runtime
		// loading off.
		if(realParent instanceof jClassLoader){
			_parentLoader =(jClassLoader) realParent;
		}
		else {
			_parentLoader = null;
		}

		initialize(pathToRTJar);
	}

	/**
	 * Creates the java compiler in an isolated classloader and the file managers.
	 * 
	 * @param pathToRTJar
	 */
	private void resetOrCreateIsolatedCompiler(URL pathToRTJar){
		
		
		// Stays null on maven builds and when no jar was found; the custom file manager then
		// returns null from getClassLoader.
		ClassLoader compilerLoader = null;

		// A maven build takes the JDK's system compiler directly.
		if (StaticContext.getInstance().isMavenbuild()) {
			_compiler = ToolProvider.getSystemJavaCompiler();
		} else {
    		if (pathToRTJar == null) {
    			// With no URL supplied, finds the jar serving ToolProvider.class: a resource
    			// jar:file:/x/tools.jar!/javax/tools/ToolProvider.class has the file part
    			// file:/x/tools.jar!/javax/tools/ToolProvider.class, cut at the exclamation mark
    			// to file:/x/tools.jar.
    			String pathToTools = getClass().getClassLoader().getResource("javax/tools/ToolProvider.class").getFile();
    			// Keep only the jar part of the path
    			int indiceExclamMark = pathToTools.indexOf((int) '!');
    			if (indiceExclamMark > 0) {
    				pathToTools = pathToTools.substring(0, indiceExclamMark);
    			}
    			try {
    				pathToRTJar = new URL(pathToTools);
    			} catch (MalformedURLException e) {
    			}
    		}

    	

    		if (pathToRTJar == null) {
    			// On a modular JDK ToolProvider is not inside a jar (jrt:), so there is no jar to
    			// isolate: the system compiler is used, as for a maven build.
    			_compiler = ToolProvider.getSystemJavaCompiler();
    		} else
    		try {
    	        // Loads ToolProvider from that jar in its own URLClassLoader and calls
    	        // getSystemJavaCompiler reflectively, so the compiler classes come from that
    	        // loader; a failure only logs and leaves _compiler as it was.
    	        compilerLoader = getIsolatedClassLoader(new URL[] {pathToRTJar});
    			_compiler = (JavaCompiler) compilerLoader.loadClass("javax.tools.ToolProvider").getMethod("getSystemJavaCompiler", new Class[] {}).invoke(null, (Object[]) null);
    		} catch (Exception e) {
    			logger.error("failed to create java compiler", e);
    		}
		}
		// Init the fileManager and compiler
		if (_finder == null){
		    _finder = new PackageInternalsFinder();
		}
		else {
		    _finder.reset();
		}
		
		// A fresh standard file manager is wrapped on every call, so a recreated compiler does not
		// share the previous manager.
		_standardJavaFileManager = _compiler.getStandardFileManager(null, null, null);
		_fileManager = new CustomClassloaderJavaFileManager(compilerLoader, _standardJavaFileManager);
	}

	private void initialize(URL pathToRTJar) {

		// Normalises the home path, e.g. C:\tafj becomes C:/tafj/, before anything builds paths
		// from it.
		home = TAFJSystem.getInstance().getHome().getAbsolutePath();

		home = home.replace('\\', '/');
		if (!home.endsWith("/")) {
			home += "/";
		}

		// home has to be set before this call, because the finder created inside builds its class
		// loader from generateClasspath, which reads home.
		resetOrCreateIsolatedCompiler(pathToRTJar);
		String classpath = generateClasspath();
		if (classpath != null) {
			_optionList.addAll(Arrays.asList("-classpath", classpath));
		}
		// Add compiler options
		_optionList.addAll(getCompilerOptions());
		
	}
	
	/**
	 * Each listener is called for every javac error of every later batch until destruct clears the
	 * list.
	 */
	public void addErrorListener(IJavaCompilerErrorListener li){
		_listeners.add(li);
	}	
	/**
	 * Compiles synchronously everything still queued.
	 */
	public void compile() {
		// Runs the task in forced mode on the calling thread until the queue is empty; each pass
		// takes at most 100 units, e.g. 250 queued units take three passes.
		while(toCompile.size()>0){
			if (compilerTask == null) {
				compilerTask = new CompilerTask();
			}
			compilerTask.run(true);
		}
	}

	protected void destruct(){
		// Cancelling the timer stops further ticks; cancelling the task then marks it completed,
		// waits for a running batch and drains the queue, so queued classes still reach the jars
		// before the jar updater is terminated.
		if (compileTimer!=null){
			compileTimer.cancel();
			compileTimer.purge();
		}
		if (compilerTask!=null){
			compilerTask.cancel();
			compilerTask=null;
		}
		// Listeners are cleared only after the drain above, so errors from the drained units are
		// still reported.
		_listeners.clear();
		// Stop Jar Builder
		if (jarUpdater!=null)
		{
			jarUpdater.terminate();
		}
	}
	protected boolean isAlive()
	{
		return isAlive;
	}
	
	/**
	 * reinitialize the memory set.
	 */
	protected void reset() {
		// Cancelling the old task drains whatever is still queued; the new task stays unscheduled
		// until sheduleCompilation, seeing compileTimer null, replaces it with one on a new timer.
		if (compilerTask != null){
			compilerTask.cancel();
			compilerTask = null;
		}
		
		compilerTask = new CompilerTask();
		
		// we need to recreate the jarUpdater, except if it was already created
		// (by the constructor or previous call to reset method)
		
		boolean createJAR = jarUpdater != null;
		// The jar updater is rebuilt when one exists or when jar generation is enabled; an
		// existing one is terminated first so it finishes its pending updates.
		if (!createJAR) {
			createJAR =TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.generate.jar", true);
		}
		
		if (createJAR) {			
			if (jarUpdater != null) {
				jarUpdater.terminate();
			}
			jarUpdater = null;

			// Generate the Jar
			String jarDir = TAFJSystem.getInstance().getProperty(
					"temn.tafj.compiler.generated.jar.dir",
					new File(_classesDir.getParent(), "jars")
							.getAbsolutePath());
			if (jarDir != null) {
				try {
					jarUpdater = new JarUpdater(new File(jarDir));
					logger.debug("Generating jars in " + jarDir);
				} catch (IOException e) {
					logger.error("Failed to initialize jarUpdater.", e);
				}
			}
		}
		
		// Clearing the timer reference makes the next sheduleCompilation create and schedule a new
		// timer and task.
		compileTimer = null;
		this.completed = false;
		nbErrors = 0;
		compilationRunning = false;
		// Trims only the finder lists that grew past 500 entries.
		_finder.reset();
	}
	private URLClassLoader getIsolatedClassLoader(final URL[] urls) {
		// The anonymous subclass delegates to the plain URLClassLoader behaviour, whose parent is
		// the system class loader.
		return new URLClassLoader(urls) {
			@Override
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				return super.loadClass(name);
			}
		};
	}

	/**
	 * Translates and compiles a single basic file, used by main.
	 */
	private void compile(BasicFile basicFile) throws Exception {

		// Runs the whole pipeline for one file on the calling thread: analyser setup, parsing,
		// symbol analysis, tree walk to Java source bytes, then doIt with a single unit that has
		// no CompilationResult and no package.
		StaticContext.getInstance().init(true ? 1 : 0, false, null);
		Analyser cu = initAnalyser(basicFile);
		Translator translator = new Translator();

		translator.parse(basicFile, cu);
		// initialise la table de symbole
		cu.analyse();

		// Parsing fills the analyser and analyse builds its symbol table; both must precede
		// treeWalk, which writes the generated Java source into this buffer.
		ByteArrayOutputStream treeWalkResult = new ByteArrayOutputStream();
		translator.treeWalk(cu, treeWalkResult);

		List<CompilationUnit> ccu = new ArrayList<CompilationUnit>();
		CompilationUnit _cu = new CompilationUnit();
		_cu.analyser = cu;
		_cu.fileBasic = basicFile;
		_cu.treeWalkResult = treeWalkResult;
		_cu.res = null;
		ccu.add(_cu);
		doIt(ccu);
	}
	
	

	/**
	 * One queued translation: the analyser and generated source, where its classes go (jarName, or
	 * a directory when copyClasses is set), extra content to package, and type units that ride
	 * along in the same batch.
	 */
	private class CompilationUnit {
		Analyser analyser = null;
		BasicFile fileBasic = null;
		ByteArrayOutputStream treeWalkResult = null;
		CompilationResult res = null;
		String jarName = null;
		boolean copyClasses = false;
		String javaPackageName = null;
		boolean forComponentBuild = false;
		List<CompilationUnit> compilationUnits = new ArrayList<CompilationUnit>();
		private byte[] sourceToPackage = null;
		private byte[] webXml = null;
		List<File> dependencies = null;
		boolean containsEnumeration = false;

		@Override
		public boolean equals(Object obj) {
			// Equality is the Java package plus the Java file name, two null packages counting as
			// equal; addToCompile relies on it to skip a unit already queued, e.g. package a.b
			// with X.java matches whatever its BASIC file or jar.
			if (obj instanceof CompilationUnit) {
				CompilationUnit tmp = (CompilationUnit) obj;

				boolean packageEquals = false;
				if (tmp.javaPackageName == null) {
					if (javaPackageName == null) {
						packageEquals = true;
					}
				} else if (tmp.javaPackageName.equals(javaPackageName)) {
					packageEquals = true;
				}
				if (packageEquals)
				{
					if (tmp.analyser.getFileNameJava().equals(analyser.getFileNameJava()))
					{
						return true;
					}}
			}

			return false;
		}

		public void addCompilationUnit(CompilationUnit cu) {
			this.compilationUnits.add(cu);
		}

		public List<CompilationUnit> getCompilationUnits() {
			return compilationUnits;
		}

		public void setDepedencies(List<File> dep) {
			this.dependencies = dep;
		}

		public List<File> getDependencies() {
			return this.dependencies;
		}

		public String toString() {
			if (fileBasic != null) {
				return fileBasic.getName() + "["
						+ fileBasic.getAbsolutePath() + "]";

			}
			return "N/A";
		}
	}

	public void sheduleCompilation(Analyser cu, BasicFile basicFile,
			ByteArrayOutputStream treeWalkResult, CompilationResult res,
			String jarName, boolean checkPackage, List<File> dependencies)
			throws UnsupportedEncodingException, Exception {
		// Overload for a plain unit with dependency jars; the file category comes from the BASIC
		// file, or UNKNOWN when there is none.
		sheduleCompilation(cu, basicFile, treeWalkResult, res, jarName,
				checkPackage,false, basicFile!=null?basicFile.getFileType():BasicFile.FILE_TYPE.UNKNOWN, null, null,
				dependencies);
	}

	public void sheduleCompilation(Analyser cu, BasicFile basicFile,
			ByteArrayOutputStream treeWalkResult, CompilationResult res,
			String jarName, boolean checkPackage, byte[] sourceToPackage,
			byte[] webxml) throws UnsupportedEncodingException, Exception {
		// Overload for a unit carrying source to package and a web.xml, without dependency jars.
		sheduleCompilation(cu, basicFile, treeWalkResult, res, jarName,
				checkPackage, false, basicFile!=null?basicFile.getFileType():BasicFile.FILE_TYPE.UNKNOWN, sourceToPackage,
				webxml, null);
	}

	/**
	 * Schedules a compilation with an explicit file category.
	 * 
	 * @param cu
	 * @param basicFile
	 * @param treeWalkResult
	 * @param res
	 * @param jarName
	 * @param checkPackage
	 * @param forType
	 * @param fileCategory
	 * @param sourceToPackage
	 * @param webxml
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	public void sheduleCompilation(Analyser cu, BasicFile basicFile,
			ByteArrayOutputStream treeWalkResult, CompilationResult res,
			String jarName, boolean checkPackage, boolean forType, BasicFile.FILE_TYPE fileCategory,
			byte[] sourceToPackage, byte[] webxml)
			throws UnsupportedEncodingException, Exception {
		// With forType set, the unit is attached to the unit queued last instead of being queued
		// itself.
		sheduleCompilation(cu, basicFile, treeWalkResult, res, jarName,
				checkPackage, forType, fileCategory, sourceToPackage, webxml, null);
	}

	/**
	 * Compile Dispatcher
	 * 
	 * @param treeWalkResult
	 * @param sourceToPackage
	 */
	private void sheduleCompilation(Analyser cu, BasicFile basicFile,
			ByteArrayOutputStream treeWalkResult, CompilationResult res,
			String jarName, boolean checkPackage, boolean forType, BasicFile.FILE_TYPE fileCategory,
			byte[] sourceToPackage, byte[] webxml, List<File> dependencies)
			throws UnsupportedEncodingException, Exception {
		// The first call starts the timer, which runs the task after 500 ms and then every 500 ms.
		if (compileTimer == null) {
			compileTimer = new CompilerTimer(true);
			compilerTask = new CompilerTask();
			compileTimer.schedule(compilerTask, 500, 500);
		}

		// Units are added under the toCompile lock, the same one CompilerTask takes when removing
		// them.
		synchronized (toCompile) {
			addToCompile(cu, basicFile, treeWalkResult, res, jarName,
					checkPackage, forType, fileCategory,sourceToPackage, webxml, dependencies);
		}
			
			//We dont want to buffer more than 300 an wait untill the compiler is consuming them
		while (toCompile.size() > 300) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		
	}

	/**
	 * FIFO of units awaiting compilation; its monitor guards additions and removals.
	 */
	ArrayList<CompilationUnit> toCompile = new ArrayList<CompilationUnit>();

	private void addToCompile(Analyser cu, BasicFile basicFile,
			ByteArrayOutputStream treeWalkResult, CompilationResult res,
			String jarName, boolean checkPackage, boolean forType, BasicFile.FILE_TYPE fileCategory,
			byte[] sourceToPackage, byte[] webxml, List<File> dependencies)
			throws UnsupportedEncodingException, Exception {
		// The first call for a category other than component or complex types introspects, which
		// sets componentIntrospected, so later calls skip it.
		boolean introspect = false;

		if (!componentIntrospected && fileCategory != BasicFile.FILE_TYPE.COMPONENT
				&& fileCategory != BasicFile.FILE_TYPE.COMPLEX
				&& fileCategory != BasicFile.FILE_TYPE.COMPLEX_RECORD
				&& fileCategory != BasicFile.FILE_TYPE.COMPLEX_TABLE){
			introspect = true;
		}

		if (introspect)
		{
			//Introspect the component classes and the dependent jars from the fileSystem
			synchronized (_finder) {
				_finder.introspectDependencies(introspect);
			}
		}
		
		CompilationUnit _cu = new CompilationUnit();
		_cu.analyser = cu;
		_cu.fileBasic = basicFile;
		_cu.treeWalkResult = treeWalkResult;
		_cu.res = res;
		_cu.javaPackageName = cu.getPackageJava();
		_cu.sourceToPackage = sourceToPackage;
		_cu.webXml = webxml;
		_cu.containsEnumeration = cu.getContainsEnum();

		_cu.setDepedencies(dependencies);
		if (dependencies != null && dependencies.size() > 0) {
			for (File file : dependencies) {
				URL url = new URL("jar:" + file.toURI() + "!/");
				// Introspect all jar files for package introspection
				synchronized (_finder) {
					_finder.processJar(null, url, _finder.introspectedPackages);
				}
			}
		}

		// A BASIC package names the unit's jar; with checkPackage a differing jar name is an error
		// unless the raw package starts with m$., e.g. package A.B with jar name C throws.
		if (cu.getPackageBasic() != null && cu.getPackageBasic().length() > 0) {
			if (checkPackage
					&& jarName != null
					&& !cu.getPackageBasic().equals(jarName)
					&& !cu.getRawPackageBasic().startsWith("m$.")) {

				logger.error("Wrong package for file "+_cu.fileBasic.getName()+". Found : " + cu.getPackageBasic()
						+ " should be : " + jarName);
				throw new Exception("Wrong package for file "+_cu.fileBasic.getName()+". Found : " + cu.getPackageBasic()
						+ " should be : " + jarName);

			}
			_cu.jarName = cu.getPackageBasic();

		} else {
			// Without a BASIC package the caller's jar name is used; an absolute path not ending
			// in .jar, e.g. /out/classes, makes the unit copy class files into that directory
			// instead of a jar.
			if (jarName != null) {
				_cu.jarName = jarName;
				if (jarName != null && !jarName.endsWith(".jar")
						&& new File(jarName).isAbsolute()) {
					_cu.copyClasses = true;
				}

			} else {
				// Units with neither a package nor a jar name go to the jar named by
				// temn.tafj.compiler.default.jar.name, T24.NoPackage by default.
				_cu.jarName = TAFJSystem.getInstance().getProperty(
						"temn.tafj.compiler.default.jar.name", "T24.NoPackage");
			}
		}

		// Types are compiled together with the last queued unit
				
		if (!toCompile.contains(_cu)) {
			// A type unit is compiled in the same batch as the unit queued just before it, so at
			// least one unit must already be queued.
			if (forType) {
				toCompile.get(toCompile.size()-1).addCompilationUnit(_cu);
			} else {
				toCompile.add(_cu);
			}

			// A missing jar updater is created on demand for package-checked units, in the same
			// directory as in the constructors.
			if (jarUpdater == null && checkPackage) {
				String jarDir = TAFJSystem.getInstance().getProperty(
						"temn.tafj.compiler.generated.jar.dir",
						new File(_classesDir.getParent(), "jars")
								.getAbsolutePath());

				if (jarDir != null) {
					try {
						jarUpdater = new JarUpdater(new File(jarDir));
						logger.debug("Generating jars in " + jarDir);
					} catch (IOException e) {
						logger.error("Failed to initialize jarUpdater.", e);
					}
				}

			}
		}
	}

	
	/**
	 * Units compiled since the compiler was last created; any non-zero count makes the next doIt
	 * recreate the compiler and file managers first.
	 */
	int nbCompilation = 0;

	/**
	 * 
	 * @param toCompile
	 * @throws UnsupportedEncodingException
	 */
	private void doIt(List<CompilationUnit> toCompile)
			throws UnsupportedEncodingException {

		// Every batch after the first gets a fresh compiler and file manager, so state from the
		// previous javac run is not carried over; the count then restarts from this batch's size.
		if (nbCompilation > 0) {
			resetOrCreateIsolatedCompiler(_pathToRTJar);
			nbCompilation = 0;
		}

		nbCompilation += toCompile.size();
		List<JavaSourceFromString> compilationUnits = new ArrayList<JavaSourceFromString>();

		List<File> dependencies = new ArrayList<File>();
		for (CompilationUnit cu : toCompile) {
			// The Java file name without .java, e.g. FOO.java becomes FOO, names the source object
			// and its class file.
			String fname = cu.analyser.fileNameJava;
			if (fname.endsWith(".java")) {
				fname = fname.substring(0, fname.length() - ".java".length());
			}

			JavaSourceFromString jcompilationUnit = new JavaSourceFromString(cu, fname, true);

			// Sources equal by package plus name are dropped with an error; for kept ones the
			// finder learns the calls, functions and complex types the unit uses, so its listing
			// can offer placeholder classes for them.
			if (!compilationUnits.contains(jcompilationUnit)) {
				compilationUnits.add(jcompilationUnit);
				
				// refreshing the finder
				_finder.addListOfCalls(cu.analyser.progName,
						cu.analyser.listCall.getCallTable().values());
				_finder.addListOfFunctions(cu.analyser.getListFunctionUser()
						.getFunctionTable().values());
				// Refreshing the package introspect.
				_finder.addListOfComplexTypes(cu.analyser.getTypeDependencies());
				if (cu.fileBasic != null) {
					cu.fileBasic.setIsProcessed();
				}

				if (cu.getDependencies() != null) {
					for (File dep : cu.getDependencies()) {
						if (!dependencies.contains(dep)) {
							dependencies.add(dep);
						}
					}
				}
				
				
			} else {
				logger.error("Duplicate file to compile, ignoring :"
						+ cu.javaPackageName + "." + fname);
			}
		}

		//Classes containing enumerations are compiled one by one
		List<JavaSourceFromString> compilationUnitsOneByOne = new ArrayList<JavaSourceFromString>();
		
		//Get hold of the files with enumerations
		for (Iterator<JavaSourceFromString> it = compilationUnits.iterator(); it.hasNext();){
			JavaSourceFromString jfile = it.next();
			
			if (jfile._cu.containsEnumeration){
				compilationUnitsOneByOne.add(jfile);
				it.remove();
			}
		}

		DiagnosticCollector<JavaFileObject> _diagnostics = new DiagnosticCollector<JavaFileObject>();
		// First attempt: the whole batch in one javac task.
		Boolean isOk = _compiler.getTask(null, _fileManager,
		                                 _diagnostics, _optionList, null,
		                                 compilationUnits).call();
		
		if (!isOk.booleanValue()) {
			logger.error("java compilation error.");
			if (_diagnostics.getDiagnostics().size() == 0) {
				logger.error("java compilation error, no diagnostic");
				if (compilationUnits.size() == 1) {
					BasicFile tmpFile = compilationUnits.get(0).basicFile;
					logger.error("Something went wrong(2) during the java compilation of " + tmpFile.getFile().getName()
								 + ", but there is no available diagnostic.");
					for (IJavaCompilerErrorListener li : _listeners) {
						li.errorOccured("java compiler crash when compiling " + tmpFile.getFile().getName(), tmpFile,
						                0);
					}
				}
				else {
					// Recompiling the files in error one by one
					logger.error("Recompiling files one by one ...");
					for (JavaSourceFromString jsf : compilationUnits) {
						logger.error("compiling " + jsf.name);
						compileOneFile(jsf);
					}
				}
				return;
			}
			boolean recompile = false;
			// Each error goes to each listener with the BASIC line, and its source leaves the
			// batch; a unit counts once in nbErrors even with several errors, since only the first
			// remove succeeds.
			for (Diagnostic<?> diagnostic : _diagnostics.getDiagnostics()) {
				if (Diagnostic.Kind.ERROR == diagnostic.getKind()) {
					String e = diagnostic.toString();
					for (IJavaCompilerErrorListener li : _listeners) {
						BasicFile basicFile = null;
						int lineError = 1;
						if (diagnostic.getSource() != null
						    && diagnostic.getSource() instanceof JavaSourceFromString) {
							JavaSourceFromString jsf = (JavaSourceFromString) diagnostic.getSource();
							lineError = getBasicLineError(diagnostic, jsf);
							basicFile = jsf.basicFile;
						}
						li.errorOccured(e, basicFile, lineError);
					}
					logger.error(e);
					if (diagnostic.getSource() == null) {
						logger.error("Unresolved compilation error. Diagnostic source is null.");
					}
					else if (diagnostic.getSource() instanceof JavaSourceFromString) {
						if (compilationUnits.remove((JavaSourceFromString) diagnostic.getSource())) {
							nbErrors++;
							recompile = true;
						}
					}
					else {
                        logger.error("Compilation error on non-translated class : " + diagnostic.getSource().getClass().getName());
                    }
				}
			}

			// Units left without errors are compiled together again; if nothing was removed, or
			// the retry fails too, they are compiled one by one. E.g. 10 units with errors in 2:
			// the other 8 are retried as one batch.
			if (compilationUnits.size() > 0) {
				// Attempt full compile
				boolean compileok;
				if(recompile){
					_diagnostics = new DiagnosticCollector<JavaFileObject>();
					compileok = _compiler.getTask(null, _fileManager,
							_diagnostics, _optionList, null,
							compilationUnits).call();
				}
				else {
					compileok = false;
				}
				// Probably compilation error, recompile, one by one
				if (!compileok){
					for (JavaSourceFromString jsf : compilationUnits) {
	                    compileOneFile(jsf);
	                }
				}
			}
		}
		
		// Enumeration units are compiled individually, each in its own javac task.
		for (JavaSourceFromString jsf : compilationUnitsOneByOne){
			compileOneFile(jsf);
		}
	}

    private boolean compileOneFile(JavaSourceFromString jsf) {
        logger.error("compileOneFile : " + jsf.getName());
        boolean ret;
        List<JavaSourceFromString> compilationUnitsTMP = new ArrayList<JavaSourceFromString>();
        compilationUnitsTMP.clear();
        compilationUnitsTMP.add(jsf);
        DiagnosticCollector<JavaFileObject> diagnostics1 = new DiagnosticCollector<JavaFileObject>();
        ret = _compiler.getTask(null, _fileManager,
                diagnostics1, _optionList, null,
                compilationUnitsTMP).call();
        if (!ret) {
            logger.error("java compileOneFile error.");

            if (diagnostics1.getDiagnostics().size() > 0) 
            {
	            for (Diagnostic<?> diagnostic : diagnostics1.getDiagnostics()) {
	                if (Diagnostic.Kind.ERROR == diagnostic.getKind()) {
	                    String 	e = diagnostic.toString();
	                    for (IJavaCompilerErrorListener li : _listeners) {
	                        BasicFile basicFile = null;
	                        int lineError = 1;
	                        if (diagnostic.getSource() != null
	                                && diagnostic.getSource() instanceof JavaSourceFromString) {
	                            JavaSourceFromString jsf1 = (JavaSourceFromString) diagnostic.getSource();
	                            lineError = getBasicLineError(diagnostic, jsf1);
	                            basicFile = jsf1.basicFile;
	                        }
	                        li.errorOccured(e, basicFile, lineError);
	                    }
	                    logger.error(e);
	                }
	            }
            } else {
                BasicFile tmpFile = jsf.basicFile;
                logger.error("Something went wrong (1) during the java compilation of " + tmpFile.getFile().getName()
                          +", but there is no available diagnostic.");
                for (IJavaCompilerErrorListener li : _listeners) {
                     li.errorOccured("Java compiler crash when compiling " + tmpFile.getFile().getName(), tmpFile,0);
                }
            }
        }
        return ret;
    }

    private int getBasicLineError(Diagnostic<?> diagnostic, JavaSourceFromString jsf) {
		int lineError = 1;

		try {
			// try to have an accurate error line from the basic
			long lineNumber = diagnostic.getLineNumber();
			// A trailing newline makes the last line terminated like the others, so it is scanned
			// too.
			String sourceCode = jsf.code + "\n";
			List<String> lines = new ArrayList<String>();
			int linePos = sourceCode.indexOf('\n');
			String lastline = null;
			int markerPos = 0;
			int curLineNumber = 0;
			int arrayPos = 0;
			// Scans one-based lines up to the diagnostic's line; a diagnostic without a position
			// reports -1, so nothing is scanned and the result stays 1.
			while (linePos >= 0 && curLineNumber < lineNumber) {
				curLineNumber++;
				String line = sourceCode.substring(arrayPos, linePos);
				int marker = line.indexOf("_l(");
				if (marker >= 0) {
					lastline = line;
					markerPos = marker;
				}
				arrayPos = linePos + 1;
				linePos = sourceCode.indexOf('\n', arrayPos + 1);
			}
			if (lastline != null) {
				lineError = Integer.parseInt(lastline.substring(
						markerPos + 3, lastline.indexOf(")", markerPos)).trim());
			}
		} catch (Exception e) {
			// the line will be 1
		}
		return lineError;
	}

	public int getNbErrors() {
		return nbErrors;
	}

	/**
	 * returns a List containing the options for the java compiler like the
	 * encoding or the target JVM.
	 * 
	 * @return List<String>
	 */
	private List<String> getCompilerOptions() {
		// Builds javac options in this order: -encoding, then -source/-target when needed, then
		// the whitespace-separated tokens of temn.tafj.compiler.javac.options, which default to
		// -g:none -nowarn.
		String compilerOptions = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.javac.options", "-g:none -nowarn");
		StringTokenizer st = new StringTokenizer(compilerOptions);
		int i = 0;

		String compilerCompliance = TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.javac.compliance", "1.8");
		double complianceReq = 0;
		try {
			complianceReq = Double.parseDouble(compilerCompliance);
		} catch (Exception e) {
			logger.error("temn.tafj.compiler.javac.options is a wrong value.");
		}

		List<String> al = new ArrayList<String>();

		// Add encoding
		al.add("-encoding");
		al.add(javacEncoding);
		if (logger.isInfoEnabled()) {
			logger.info("Javac encoding :" + javacEncoding);
		}

		// -source/-target are only added when the running JVM is newer than the requested
		// compliance, as configured ("11" stays "11"). A compliance value that fails to parse
		// gives 0, and no flags are added.
		if (complianceReq > 0 && TAFJSystem.getInstance().getJavaVersion() > complianceReq) {
			al.add("-source");
			al.add(compilerCompliance.trim());
			al.add("-target");
			al.add(compilerCompliance.trim());
			if (logger.isInfoEnabled()) {
				logger.info("Compliance of javac :" + complianceReq);
			}
		}

		// User options come last, after encoding and compliance.
		while (st.hasMoreTokens()) {
			al.add(st.nextToken());
		}
		return al;
	}

	/**
	 * analyse the basic.
	 * 
	 * @param bf
	 * @return the cu.
	 */
	private Analyser initAnalyser(BasicFile bf) {
		// In report-analysis mode with callers, the call list from a saved analysis of the same
		// file name seeds the new analyser before init.
		Reporter rep = new Reporter();
		Analyser cu = new Analyser(null, null);
		if (StaticContext.getInstance().modeReportAnalyse
				&& !StaticContext.getInstance().modeReportNoCaller) {

			Analyser analyse = (Analyser) rep.loadFileData(bf.getName());

			if (analyse != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Analyser->loadFileData file='"
							+ bf.getAbsolutePath() + "'");
				}
				cu.setCallList(analyse.listCall);
			}
		}

		cu.init(rep);
		cu.basicFile = bf;
		return cu;
	}

	private String generateClasspath() {		
		// Maven builds take jars embedded as classpath resources and get null when they are
		// absent; other builds list fixed jars under the home.
		if (StaticContext.getInstance().isMavenbuild()) {
			return generateClasspathFromEmbeddedJars();
		} else {
			return generateClasspathFromTafjHome();	
		}
	}
	private String generateClasspathFromTafjHome() {
		// Entries are joined with ConstantsOS.PATH_SEP, the classes directory first so that
		// classes compiled earlier come ahead of the library jars.
		StringBuffer toReturn = new StringBuffer();

		// Add compiled classes dir
		toReturn.append(_classesDir.getAbsolutePath()).append(
				ConstantsOS.PATH_SEP);

		// Add TAFJ Library
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("lib")
				.append(ConstantsOS.FILE_SEP).append("TAFJCore.jar")
				.append(ConstantsOS.PATH_SEP);

		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("lib")
				.append(ConstantsOS.FILE_SEP).append("TAFJCommon.jar")
				.append(ConstantsOS.PATH_SEP);
		
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("lib")
				.append(ConstantsOS.FILE_SEP).append("TAFJAPICommon.jar")
				.append(ConstantsOS.PATH_SEP);
		
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("lib")
				.append(ConstantsOS.FILE_SEP).append("TAFJCompiler.jar")
				.append(ConstantsOS.PATH_SEP);

		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("ext")
				.append(ConstantsOS.FILE_SEP).append("TAFJBASIC.jar")
				.append(ConstantsOS.PATH_SEP);

		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("ext")
				.append(ConstantsOS.FILE_SEP).append("json.jar")
				.append(ConstantsOS.PATH_SEP);
		
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("ext")
				.append(ConstantsOS.FILE_SEP).append("tComponentFramework.jar")
				.append(ConstantsOS.PATH_SEP);
		
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("lib")
				.append(ConstantsOS.FILE_SEP).append("TAFJClient.jar")
				.append(ConstantsOS.PATH_SEP);
		
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("ext")
		.append(ConstantsOS.FILE_SEP).append("javax.ws.rs-api.jar")
		.append(ConstantsOS.PATH_SEP);

		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("lib")
		.append(ConstantsOS.FILE_SEP).append("TAFJJEE_EJBClient.jar")
		.append(ConstantsOS.PATH_SEP);
		
		toReturn.append(home).append(ConstantsOS.FILE_SEP).append("ext")
				.append(ConstantsOS.FILE_SEP).append("javaee.jar");
		
		
		//Add thirdpartylibs to the classpath
		if (thirdPartyLibs != null && thirdPartyLibs.isDirectory()) {
			File[] jarFiles = thirdPartyLibs.listFiles();
			for (File jarFile : jarFiles) {
				if (jarFile.isFile() && jarFile.getName().endsWith(".jar")) {
					toReturn.append(ConstantsOS.PATH_SEP).append(
							jarFile.getAbsolutePath());
				}
			}
		}
		
		return toReturn.toString();
	}
	private String generateClasspathFromEmbeddedJars() {
		
		// TAFJCompiler.jar being present as a resource selects the embedded set; the other jars
		// are then looked up by name and their resource paths are used.
		boolean existingJars = getClass().getClassLoader().getResource("TAFJCompiler.jar") != null;
		if (existingJars) {
			StringBuffer toReturn = new StringBuffer();
			// Add compiled classes dir
			toReturn.append(_classesDir.getAbsolutePath()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("TAFJCore.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("TAFJCommon.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("TAFJAPICommon.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("TAFJCompiler.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("TAFJBASIC.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("json.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("tComponentFramework.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("TAFJClient.jar").getFile()).append(ConstantsOS.PATH_SEP);
			toReturn.append(getClass().getClassLoader().getResource("javax.ws.rs-api.jar").getFile());
			return toReturn.toString();
		}
		return null;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	/////////////// Utiliy classes for compilation in memory ///////////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	/* Java Source from String */
	private class JavaSourceFromString extends SimpleJavaFileObject {

		/**
		 * The unit this source came from; JavaSourceFromString serves its generated code to javac,
		 * decides the package, class file and jar for it, and receives the compiled bytes through
		 * clazz.
		 */
		private final CompilationUnit _cu;
		private final BasicFile basicFile;
		private final String name;
		private final String code;
		private final HashSet<String> dependencies ;
		private final HashMap<String,  List<String>> xref;

		/**
		 * Where javac writes this class: a ByteAndFileOutputStream for saved classes, or a stream
		 * that drops bytes.
		 */
		private final OutputStream clazz;
		/**
		 * Jar or directory base without extension; classWritten replaces it for component classes.
		 */
		private String jarName;
		private final String className;
		private final String packageJavaDot;
		private final String packageAndName;
		private  boolean isWarFile = false;

		/**
		 * Used by the file manager when javac emits a class whose name differs from this source's,
		 * e.g. a nested class: a new object for the same unit with that name, so it gets its own
		 * class file in the same package and jar.
		 */
		private JavaSourceFromString clone(String newName)
				throws UnsupportedEncodingException {
			return new JavaSourceFromString(this._cu, newName, true);
		}
		
		JavaSourceFromString(CompilationUnit cu, String name, boolean saveClasses)
				throws UnsupportedEncodingException {
			super(URI.create("string:///" + name.replace('.', '/')
					+ Kind.SOURCE.extension), Kind.SOURCE);
			this._cu = cu;
			this.basicFile=cu.fileBasic;
			this.dependencies = cu.analyser.getDependencies();
			this.xref = cu.analyser.getXRef();
			
			this.code =  cu.treeWalkResult.toString(javacEncoding);
			CompilationResult res = cu.res;

			String tmpPackage = cu.javaPackageName;
			// Units without a Java package fall back to the default package.
			if (tmpPackage == null || "".equals(tmpPackage)) {
				tmpPackage = defaultPackageJavaDot;
			}
			String pdir = tmpPackage.replace('.', '/');
			// Slashes become dots, e.g. com/x/y gives com.x.y.
			this.packageJavaDot = tmpPackage.replace('/', '.');

			if (!tmpPackage.endsWith(".")) {
				tmpPackage += ".";
			}
			// Set names
			this.name = name;

			// Set JarName
			String tmpJar = cu.jarName;
			// Dots in the file part of the jar name become underscores while the directory part
			// keeps them: /out/my.lib.jar becomes /out/my_lib_jar and then /out/my_lib below; a
			// bare A.B.jar becomes A_B_jar and then A_B.
			int indexOfSlash = tmpJar.lastIndexOf('/');
			if (indexOfSlash < 0) {
				indexOfSlash = tmpJar.lastIndexOf('\\');
			}
			if (indexOfSlash > 0) {
				tmpJar = tmpJar.substring(0, indexOfSlash)
						+ tmpJar.substring(indexOfSlash).replace('.', '_');
			} else if (!cu.copyClasses) {
				// we don't want to replace dots is the destination directory is
				// taken into account.
				tmpJar = tmpJar.replace('.', '_');
			}

			// A jar or war suffix is cut off, e.g. web_app_war gives web_app and marks the unit as
			// a war.
			if (tmpJar.endsWith("_jar") || tmpJar.endsWith(".jar"))
			{
				tmpJar = tmpJar.substring(0,tmpJar.length()-"_jar".length());
			}
			else if (tmpJar.endsWith("_war") || tmpJar.endsWith(".war"))
			{
				tmpJar = tmpJar.substring(0,tmpJar.length()-"_war".length());
				this.isWarFile = true;
			}			
			this.jarName = tmpJar;

			this.packageAndName = tmpPackage + this.name;
			this.className = this.name.replace('.', '/')
					+ Kind.CLASS.extension;

			// Saved classes are written to <classes>/<package dir>/NAME.class_part and renamed to
			// NAME.class on close; the final path is registered in the CompilationResult up front.
			if (saveClasses) {
				ByteAndFileOutputStream bf = null;
				try {
					File directory = new File(_classesDir, pdir);
					directory.mkdirs();
					File clazzFileTmp = new File(directory, this.className);
					File clazzFile = new File(directory, this.className +"_part");
					if (res != null) {
						res.addClass(clazzFileTmp);
					}
					bf = new ByteAndFileOutputStream(clazzFile,clazzFileTmp,
							this);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					logger.error("ERROR", e);
				}
				// If the part file could not be opened, clazz is null and openOutputStream hands
				// javac a stream that drops the bytes.
				this.clazz = bf;

			} else {

				this.clazz = new OutputStream() {

					@Override
					public void write(int b) throws IOException {
						// do nothing
					}

				};
			}
		}

		private String getClassName() {
			return this.className;
		}
		
		/**
		 * E.g. FOO.class gives FOO; the file manager compares it with the class javac is writing.
		 */
		private String getClassNameNoExt(){
			return this.className.substring(0, this.className.length()
					- ".class".length());
		}
		
		protected String getPackageJavaDot() {
			return this.packageJavaDot;
		}

		/**
		 * Called by ByteAndFileOutputStream.close with the whole class after the file is in place;
		 * feeds the runtime loader when enabled, then either the copy directory or the jar
		 * updater.
		 */
		private void classWritten(byte[] classData, String pkg) {

			// Update the lastModified TSTAMP of the tafj_classes DIR
			try {
				_classesDir.setLastModified(System.currentTimeMillis());
			} catch (Exception e) {
				// Do nothing
			}

			
			// Component classes go to a jar named after the BASIC file, dots replaced, e.g.
			// MY.COMP gives MY_COMP.
			if (className.startsWith("component_"))
			{
				jarName = basicFile.getName().replace('.', '_');
			}

			// The binary name is the package plus the class name without .class, e.g. com.x with
			// FOO.class gives com.x.FOO; any failure is ignored.
			if (loadClassesForRuntime && _parentLoader != null) {
				// Load the generated class in the loader to be used by the
				// runtime
				try {
					String classToLoad = className.substring(0,
							className.length() - ".class".length());

					_parentLoader.addClass(pkg + "." + classToLoad, classData);
				} catch (Throwable e) {
					// Don't care
				}
			}

			// copyClasses treats jarName as a directory and writes <jarName>/<package
			// path>/<class>, overwriting an older file; write errors are ignored.
			if (_cu.copyClasses) {
					File destTmp = new File(jarName);
					destTmp.mkdirs();

					File destFile = new File(destTmp,
							packageJavaDot.replace('.', '/') + "/" + className);
					destFile.getParentFile().mkdirs();
					OutputStream fos = null;
					try {
						fos = new FileOutputStream(destFile);
						fos.write(classData);
						fos.flush();
					} catch (Exception e) {
						// do nothing
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						// do nothing
					}
			} else if (jarUpdater != null) {
				// Classes starting with testcase_ reach the jars only when
				// temn.tafj.compiler.test.in.jar is set.
				if (testInJar  || !className.startsWith("testcase_")) {
					
					String pkgName = pkg.replace('.', '/');
					
					// All-in-one mode puts every class in ALLCLASS.jar at its package path,
					// without dependencies, xref, web.xml or packaged source.
					if(bAllinOneJar)
					{
						jarUpdater.scheduleJarUpdate("ALLCLASS.jar", classData,
								pkgName + "/" + className);

					}
					else {
						// A war takes classes under WEB-INF/classes; a jar takes them at their
						// package path, both with the unit's dependencies and xref.
						if (isWarFile) {
							jarUpdater.scheduleJarUpdate(jarName + ".war", classData,
									"WEB-INF/classes/"+pkgName + "/"
											+ className, dependencies, xref);
						} else {

							jarUpdater.scheduleJarUpdate(jarName + ".jar", classData,
									pkgName + "/" + className, dependencies, xref);
						}
						
						// The web.xml is scheduled into the war each time a class of this unit is
						// written.
						if(_cu.webXml!=null){
							jarUpdater.scheduleJarUpdate(jarName + ".war", _cu.webXml,"WEB-INF/web.xml");
						}
						
						// The packaged source goes beside the class as NAME.java, e.g.
						// pkg/FOO.java, in the war or jar.
						if (_cu.sourceToPackage != null) {
							String fileClass = className.substring(0,
									className.length() - ".class".length())
									+ ".java";
							jarUpdater.scheduleJarUpdate(jarName + (isWarFile?".war":".jar"),
									_cu.sourceToPackage, pkgName + "/" + fileClass);
						}
					}
				}
			}
		}
		

		/**
		 * @see javax.tools.SimpleJavaFileObject#getCharContent(boolean)
		 */
		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors) {

			// javac reads the source from here; the text is already decoded, so
			// ignoreEncodingErrors has no effect.
			return code;
		}

		/**
		 * @see javax.tools.SimpleJavaFileObject#openOutputStream()
		 */
		@Override
		public OutputStream openOutputStream() {
			// javac writes the class bytes here; a null clazz yields a stream that drops them.
			if (clazz == null) {
				return new OutputStream() {

					@Override
					public void write(int b) throws IOException {
						// do nothing
					}

				};
			}
			return clazz;
		}

		@Override
		public void finalize() throws Throwable {
			// Closing on finalization completes the rename and classWritten if javac never closed
			// the stream; a second close does nothing more, as moved is set and the buffer
			// dropped.
			if (clazz != null) {
				try {
					clazz.close();
				} catch (IOException e) {
				}
			}
			super.finalize();
		}

		@Override
		public boolean equals(Object o) {
			// Compares the package plus name, e.g. com.x with FOO; doIt's contains check uses it
			// to drop duplicate sources.
			if (o instanceof JavaSourceFromString) {
				if ((((JavaSourceFromString) o).packageJavaDot
						+ ((JavaSourceFromString) o).name)
						.equals(this.packageJavaDot + this.name)) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Writes the class into a part file and keeps a copy in memory; on close the
	 * part file is moved to the final file.
	 */
	private class ByteAndFileOutputStream extends FileOutputStream {
		private ByteArrayOutputStream baos = null;
		private final JavaSourceFromString _owner;
		private final File _partFile;
		private final File _finalFile;
		/**
		 * Set once the part file has been renamed or dropped; writes after that are ignored.
		 */
		private boolean moved = false;
		private final String packageJavaDot;
		public ByteAndFileOutputStream(File partFile, File finalFile, JavaSourceFromString jfso)
				throws FileNotFoundException {
			// Opening the part file here throws the FileNotFoundException that the
			// JavaSourceFromString constructor catches.
			super(partFile);
			_partFile = partFile;
			_finalFile = finalFile;
			_owner = jfso;
			this.packageJavaDot = jfso.getPackageJavaDot();
			if (jfso != null) {
				baos = new ByteArrayOutputStream();
			}
		}


		@Override
		public void write(byte[] buffer) throws IOException {
			// Each write goes to both the part file and the in-memory copy.
			if(!moved){
				super.write(buffer);
				if (baos != null) {
					baos.write(buffer);
				}
			}
		}

		@Override
		public void write(byte[] bytes, int offset, int length)
				throws IOException {
			if(!moved){
				super.write(bytes, offset, length);
				if (baos != null) {
					baos.write(bytes, offset, length);
				}
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			if(!moved){
				super.write(oneByte);
				if (baos != null) {
					baos.write(oneByte);
				}
			}
		}

		@Override
		public void close() throws IOException {
			// The file is flushed and closed before the move, so the rename sees the complete
			// class.
			super.flush();
			super.close();			
			if(!moved && baos != null && baos.size() == 0){
				// Nothing was written: drop the empty part file and keep the existing class.
				moved = true;
				baos = null;
				_partFile.delete();
			}
			// The part file replaces any existing class of the same name; a failed move logs and
			// deletes the part file, and classWritten still runs with the bytes.
			if(!moved){
				try {
					moved=true;
					Files.move(this._partFile.toPath(), this._finalFile.toPath(),
							StandardCopyOption.REPLACE_EXISTING);
					// Only components and classes outside com.fendenor.t24 are registered for later
					// lookups. Plain t24 routines are resolved through generated placeholder
					// classes instead.
					if (_owner.className.startsWith("component_") || !_owner
							.getPackageJavaDot().equals("com.fendenor.t24")) {
						_finder.addKnownClass(_owner);
					}
				} catch (Exception e){
					logger.error("Failed to rename partfile",e);					
					_partFile.delete();
				}
			}
			// classWritten runs after the rename attempt, whether or not it succeeded, as long as
			// bytes were written.
			if (baos != null) {
				byte[] classData = baos.toByteArray();
				baos=null;
				_owner.classWritten(classData, this.packageJavaDot);
			}
		}
		
		
	}

	/**
	 * File manager listing the classes through the PackageInternalsFinder.
	 */
	private class CustomClassloaderJavaFileManager implements JavaFileManager {

		/**
		 * Returned by getClassLoader for every location.
		 */
		private final ClassLoader classLoader;
		private final StandardJavaFileManager standardFileManager;


		public CustomClassloaderJavaFileManager(final ClassLoader classLoader,
				final StandardJavaFileManager standardFileManager) {
			this.classLoader = classLoader;
			this.standardFileManager = standardFileManager;
		}

		@Override
		public ClassLoader getClassLoader(final Location location) {
			return this.classLoader;
		}

		@Override
		public String inferBinaryName(final Location location,
				final JavaFileObject file) {
			String result;
			// Objects from the finder carry their own binary name, e.g. com.fendenor.t24.FOO;
			// anything else is named by the standard manager.
			if (file instanceof CustomJavaFileObject) {
				result = ((CustomJavaFileObject) file).binaryName();
			} else {
				result = standardFileManager.inferBinaryName(location, file);
			}

			return result;
		}

		@Override
		public boolean isSameFile(final FileObject a, final FileObject b) {
			return standardFileManager.isSameFile(a, b);
		}

		public boolean handleOption(final String option,
				final Iterator<String> remainingOptions) {
			boolean result = standardFileManager.handleOption(option,
					remainingOptions);
			return result;
		}

		public boolean hasLocation(final Location location) {
			// Only CLASS_PATH and PLATFORM_CLASS_PATH answer true.
			boolean result = location == StandardLocation.CLASS_PATH
					|| location == StandardLocation.PLATFORM_CLASS_PATH;
			return result;
		}

		public JavaFileObject getJavaFileForInput(final Location location,
				final String className, final JavaFileObject.Kind kind) throws IOException {
			throw new UnsupportedOperationException();
		}

		public JavaFileObject getJavaFileForOutput(final Location location,
				final String className, final JavaFileObject.Kind kind,
				final FileObject sibling) throws IOException {
			JavaFileObject result;
			// Class output for the source's own class reuses the sibling source, whose stream is
			// its class file; another name, e.g. com.x.FOO$1 from source FOO, gets a clone named
			// FOO$1 with its own file. Other locations go to the standard manager.
			if (location.getName().equals("CLASS_OUTPUT")) {
				if (!className.endsWith(((JavaSourceFromString) sibling)
						.getClassNameNoExt())) {
					int indexOfDot = className.lastIndexOf('.');
					if (indexOfDot > 0) {
						result = ((JavaSourceFromString) sibling)
								.clone(className.substring(indexOfDot + 1));
					} else {
						result = ((JavaSourceFromString) sibling).clone(className);
					}				
				} else {
					result = (JavaFileObject)sibling;
				}

			} else {
				result = standardFileManager.getJavaFileForOutput(location,
						className, kind, sibling);
			}
			return result;
		}

		public FileObject getFileForInput(final Location location,
				final String packageName, final String relativeName)
				throws IOException {
			throw new UnsupportedOperationException();
		}

		public FileObject getFileForOutput(final Location location,
				final String packageName, final String relativeName,
				final FileObject sibling) throws IOException {
			throw new UnsupportedOperationException();
		}

		public void flush() throws IOException {
		}

		public void close() throws IOException {
			standardFileManager.close();
		}

		public Iterable<JavaFileObject> list(final Location location,
				final String packageName, final Set<JavaFileObject.Kind> kinds,
				final boolean recurse) throws IOException {

			Iterable<JavaFileObject> result;
			// Platform classes and class-path packages starting with java, javax included, come
			// from the standard manager; every other class-path package is answered by the finder.
			// Other locations list nothing.
			if (location == StandardLocation.PLATFORM_CLASS_PATH) {
				// let standard manager handle listing of Java runtime
				result = standardFileManager.list(location, packageName,
						kinds, recurse);
			} else if (location == StandardLocation.CLASS_PATH
					&& kinds.contains(JavaFileObject.Kind.CLASS)) {
				if (packageName.startsWith("java")) {
					result = standardFileManager.list(location, packageName,
							kinds, recurse);
				} else {
					result = _finder.find(packageName);
				}
			} else {
				result = Collections.emptyList();
			}
			return result;
		}

		/**
		 * No option is claimed by this manager.
		 */
		public int isSupportedOption(final String option) {
			return -1;
		}
	}

	/**
	 * Daemon timer running the compilation task.
	 */
	private class CompilerTimer extends Timer {
		/**
		 * A daemon thread named Java Compiler; schedule and cancel keep the outer isAlive flag in
		 * step.
		 */
		public CompilerTimer(boolean isDaemon) {
			super("Java Compiler", isDaemon);
		}
		
		@Override
		public void schedule(TimerTask task, long delay, long period) {
			super.schedule(task, delay, period);
			isAlive = true;
		}
		
		@Override
		public void cancel() {
			super.cancel();
			isAlive = false;
		}
	}
	
	/**
	 * Compiles the queued units by batches of at most 100.
	 */
	private class CompilerTask extends TimerTask {
		
		@Override 
		public void run() {
			// Timer ticks run without force, so they only compile when more than 100 units wait or
			// after completed is set.
			run(false);
		}
		
		private void run(boolean force) {
			// The project id is set on the timer thread, which is not the thread that created the
			// compiler.
			if (TAFJSystem.hasProjectUniqueId()) {
				TAFJSystem.setProjectUniqueId(UniqueId);
			}
			int size = toCompile.size();
			// E.g. a tick with 250 queued and completed unset takes 100; with 40 queued it does
			// nothing until more arrive or cancel or compile forces it.
			if (size > 100 || completed || force) {
				int lim = Math.min(size, 100);
				compilationRunning = true;
				List<CompilationUnit> compileToCompile = new ArrayList<CompilationUnit>();
				synchronized (toCompile) {
					// The size is read again under the lock in case another thread drained the
					// queue after the check above.
					lim = Math.min(toCompile.size(), lim);
					int i = 0;
					while (i < lim) {
						CompilationUnit cu = toCompile.remove(0);
						i++;
						compileToCompile.add(cu);
						// Type units attached to a unit join the batch right after it and do not
						// count toward the limit of 100.
						for (CompilationUnit cu1 : cu.getCompilationUnits()) {
							compileToCompile.add(cu1);
						}
					}
				}

				try {
					// The batch compiles under the finder lock, so addToCompile cannot introspect
					// into the finder while javac lists packages.
					synchronized (_finder) {
						doIt(compileToCompile);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				compilationRunning = false;
			}
		}
		
		@Override
		public boolean cancel() {
			// Stops further ticks, sets completed, waits in 200 ms steps for a running batch, then
			// drains the queue on the calling thread 100 units at a time before returning
			// TimerTask.cancel's result.
			boolean cancelled = super.cancel();
			completed = true;
			while (compilationRunning) {// we are running, wait until we are done
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			while(toCompile.size()>0){
				run();
			}
			return cancelled;
		}
	}

	
	/**
	 * Custom implementation of a JavaFileObject that will either be used as a byte container for compilation
	 * or as a fake implementation that returns an InMemInputStream on openInputStream()
	 * 
	 *
	 */
	@SuppressWarnings("unused") 
	private class CustomJavaFileObject implements JavaFileObject {

		/**
		 * Dotted or slashed class name handed back to javac through inferBinaryName.
		 */
		private final String binaryName;
		private final URI uri;
		private final String name;
		private final InputStream fakeInputStream;

		public CustomJavaFileObject(final String binaryName, final URI uri) throws MalformedURLException, IOException, InvalidParameterException {
			this.uri = uri;
			this.binaryName = binaryName;
			// Opaque URIs such as fakeroutine:com/x/FOO have no path, so the scheme-specific part
			// com/x/FOO names them.
			this.name = uri.getPath() == null ? uri.getSchemeSpecificPart() : uri.getPath(); // for URL-s coming from
			                                                                                 // JFM path is null

			InputStream tmpInputStream = null;

			// The three fake schemes build a template class renamed to the scheme-specific part,
			// e.g. fakeroutine:com/fendenor/t24/FOO yields the routine template renamed to
			// com/fendenor/t24/FOO.
			if ("fakeroutine".equals(uri.getScheme())) { // The scheme specific part contains the name of a routine,
			                                             // the generic fake routine is returned with that name
				String nameClass = uri.getSchemeSpecificPart();
				tmpInputStream = new FakeInputStream(nameClass);
			} else if ("fakecomplex".equals(uri.getScheme())) { // Same with the generic fake complex type
				String nameClass = uri.getSchemeSpecificPart();
				tmpInputStream = new FakeInputStreamComplex(nameClass);
			} else if ("fakerecord".equals(uri.getScheme())) { // Same with the generic fake record
				String nameClass = uri.getSchemeSpecificPart();
				tmpInputStream = new FakeInputStreamRecord(nameClass);
			} else if (!uri.toString().endsWith(".class")) { // Only classes
				throw new InvalidParameterException("Not a Class");
			} else {
				try {
					// Class bytes are read into memory now; if the URL cannot be opened, a jar:
					// URI is read from the archive named before the exclamation mark, e.g.
					// jar:file:/l/a.jar!/com/x/A.class reads entry com/x/A.class of /l/a.jar.
					InputStream is = uri.toURL().openStream();
					tmpInputStream = new InMemInputStream(is);
					is.close();
				} catch (Exception e) { // We are dealing with a class in the
					// jar

					if ("jar".equals(uri.getScheme())) {
						String tmpNameToFetch = uri.getSchemeSpecificPart();
						int indiceExclamMark = tmpNameToFetch.indexOf((int) '!');
						if (indiceExclamMark > 0) {
							String nameToFetch = tmpNameToFetch
							                                   .substring(indiceExclamMark + 2);
							String jaNameToFetch = tmpNameToFetch.substring(0, indiceExclamMark);
							if (jaNameToFetch.startsWith("file:")) {
								jaNameToFetch = jaNameToFetch.substring(5);
							}

							JarFile jarf = new JarFile(jaNameToFetch);
							JarEntry jarEntry = jarf.getJarEntry(nameToFetch);

							InputStream is = jarf.getInputStream(jarEntry);

							tmpInputStream = new InMemInputStream(is);
							is.close();
						} else {
							tmpInputStream = null;
						}
					}
				}
			}
			fakeInputStream = tmpInputStream;
		}

		public URI toUri() {
			return uri;
		}

		public InputStream openInputStream() throws IOException {
			// The cached stream is rewound on each call so the class can be read again; the stream
			// is shared, so reads must not overlap.
			if (fakeInputStream != null) {
				fakeInputStream.reset();
				return fakeInputStream;
			}

			return uri.toURL().openStream();
		}

		public OutputStream openOutputStream() throws IOException {
			throw new UnsupportedOperationException();
		}

		public String getName() {
			return name;
		}

		public Reader openReader(final boolean ignoreEncodingErrors) throws IOException {
			throw new UnsupportedOperationException();
		}

		public CharSequence getCharContent(final boolean ignoreEncodingErrors) throws IOException {
			throw new UnsupportedOperationException();
		}

		public Writer openWriter() throws IOException {
			throw new UnsupportedOperationException();
		}

		public long getLastModified() {
			return 0L;
		}

		public boolean delete() {
			throw new UnsupportedOperationException();
		}

		public Kind getKind() {
			return Kind.CLASS;
		}

		/**
		 * E.g. simple name FOO with kind CLASS matches a name FOO.class or one ending in
		 * /FOO.class.
		 */
		public boolean isNameCompatible(final String simpleName, final Kind kind) {
			String tmp = simpleName + kind.extension;
			return kind.equals(getKind()) && (tmp.equals(getName()) || getName().endsWith("/" + tmp));
		}

		public NestingKind getNestingKind() {
			throw new UnsupportedOperationException();
		}

		public Modifier getAccessLevel() {
			throw new UnsupportedOperationException();
		}

		public String binaryName() {
			return binaryName;
		}

		@Override
		public boolean equals(final Object o) {
			// Equality by URI lets addKnownClass avoid listing the same class file twice.
			if (!(o instanceof CustomJavaFileObject)) {
				return false;
			}
			return ((CustomJavaFileObject) o).uri.equals(this.uri);
		}

		@Override
		public String toString() {
			return "CustomJavaFileObject{" + "uri=" + uri + '}';
		}
	}

	/**
	 * An InMemory implementation of an inputStream initialized with the content of another InputStream
	 *
	 */
	private class InMemInputStream extends InputStream {
		final byte[] buf;
		int idx = 0;
		final int count;

		private InMemInputStream(InputStream wrappedInputStream) throws IOException {
			// The copy holds exactly as many bytes as available() reported at construction; read
			// may return fewer per call, so the loop repeats.
			this.count = wrappedInputStream.available();
			this.buf = new byte[count];

			int remaining = this.count;
			int offset = 0;
			while (remaining > 0) {
				int nbread = wrappedInputStream.read(buf, offset, remaining); // read may return values smaller then
				                                                              // remaining.
				offset += nbread;
				remaining -= nbread;
			}
		}

		public int read() throws IOException {
			// Returns each byte as 0..255 and -1 past the end; reset rewinds to the start.
			return idx < count ? buf[idx++] & 255 : -1;
		}

		@Override
		public void reset() {
			idx = 0;
		}

		@Override
		public void close() throws IOException {
		}
	}

	////////////////////////////////////////////////////
	////////////////// FAKE COMPLEX for TAFJ ////////////////////////
	////////////////////////////////////////////////////

	static byte[] fakeType = null;
	/**
	 * Template bytes and the name position are static, so they are loaded once and shared by every
	 * stream of this kind in every compiler instance.
	 */
	static int typeNamePos = 0;

	private class FakeInputStreamComplex extends InputStream {
		final byte[] nameBytes;
		final int positionClassName;
		int readPos = 0;
		int namePos = 0;
		boolean inName = false;

		private FakeInputStreamComplex(String name) {
			// The replacement name prefixed by its length as one byte, e.g. a/B gives 3 followed
			// by a/B.
			this.nameBytes = new byte[name.length() + 1];
			name.getBytes(0, name.length(), nameBytes, 1);
			nameBytes[0] = (byte) name.length();
			positionClassName = init();
		}

		public void reset() {
			readPos = 0;
			namePos = 0;
		}

		/**
		 * Copies the template up to and including the byte at positionClassName, which sits just
		 * before the template name's length byte, then emits the new length byte and name and
		 * skips the template's 36 bytes (length plus the 35-character name), so the rest follows
		 * unchanged.
		 */
		public int read() throws IOException {
			int res;
			if (inName) {
				res = nameBytes[namePos++];
				if (namePos == nameBytes.length) {
					// We labeled the name, moving on
					inName = false;
					readPos += "com/fendenor/t24/GenericFakeComplex".length() + 1;
				}
			} else {
				if (readPos >= fakeType.length) {
					return -1;
				}
				res = fakeType[readPos++];
				if (readPos > positionClassName && readPos < positionClassName + 2) {
					inName = true;
				}
			}

			return res;
		}

		public int available() {
			return fakeType.length + nameBytes.length - "com/fendenor/t24/GenericFakeComplex".length() + 1;
		}

		/**
		 * Loads the template once, from the classpath in maven builds or from TAFJCore.jar under
		 * home otherwise, then searches it for the length-prefixed template name; returns the
		 * index just before that length byte, or -1 if not found.
		 */
		private int init() {
			if (fakeType == null) {
				try {
					InputStream is = null;
					if (StaticContext.getInstance().isMavenbuild()) {
						is = getClass().getClassLoader().getResourceAsStream(
								"com/fendenor/t24/GenericFakeComplex.class");
					} else {
						is = new URI("jar:file:" + home
								+ "lib/TAFJCore.jar!/com/fendenor/t24/GenericFakeComplex.class")
								.toURL().openStream();
					}
					try {
						// The array starts at the available() size and is grown by ensureCapacity
						// whenever full, until read returns -1.
						fakeType = new byte[is.available()];
						// read() may return values smaller than the available size of the InputStream
						int nbRead = is.read(fakeType);
						int offset = 0;

						while (nbRead != -1) {
							offset += nbRead;
							fakeType = ensureCapacity(fakeType, offset);
							// Read more till tmparray empty
							nbRead = is.read(fakeType, offset, fakeType.length - offset);
						}
					} finally {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String className = "com/fendenor/t24/GenericFakeComplex";
				byte[] compare = new byte[className.length() + 1];
				className.getBytes(0, className.length(), compare, 1);
				compare[0] = (byte) className.length();
				int classNameIndex = 0;
				int compareIndex = 0;
				boolean found = false;
				while (!found && classNameIndex < fakeType.length - 3) {
					if (fakeType[classNameIndex++] == compare[compareIndex]) {
						// Found the current char - advance counter
						compareIndex++;
						if (compareIndex == compare.length) {
							// End of compare - Found it
							found = true;
						}
					} else {
						compareIndex = 0;
					}
				}
				if (found) {
					// classNameIndex ends just past the match, so subtracting the pattern length
					// gives the length byte's index and one more step back the byte before it,
					// e.g. a 36-byte match ending at 136 gives 100, then 99.
					typeNamePos = classNameIndex - compare.length;
					typeNamePos--;

					return typeNamePos;
				}
				return -1;
			}
			return typeNamePos;
		}

		private byte[] ensureCapacity(final byte[] array, final int minimumCapacity) {
			byte[] returnArray = array;
			if (array.length <= minimumCapacity) {
				byte[] oldArray = array;
				// Grows to twice the highest power of two not above the required size, e.g. 1000
				// gives 1024 and 1024 gives 2048, copying the old bytes over.
				returnArray = new byte[Integer.highestOneBit(minimumCapacity) << 1]; // Increase size to twice of the
				                                                                     // new capacity to be more efficient
				System.arraycopy(oldArray, 0, returnArray, 0, oldArray.length);
			}
			return returnArray;
		}

		@Override
		public void close() throws IOException {
		}

	}

	////////////////////////////////////////////////////
	////////////////// END OF FAKE COMPLEX ////////////////////////
	////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////
	////////////////// FAKE Record for TAFJ ////////////////////////
	////////////////////////////////////////////////////

	static byte[] fakeRecord = null;
	/**
	 * Static like the complex template: loaded once and shared by every record stream.
	 */
	static int recordNamePos = 0;

	private class FakeInputStreamRecord extends InputStream {
		final byte[] nameBytes;
		final int positionClassName;
		int readPos = 0;
		int namePos = 0;
		boolean inName = false;

		/**
		 * Same renaming stream as FakeInputStreamComplex over the GenericFakeRecord template from
		 * TAFJClient.jar; record and table types use it.
		 */
		private FakeInputStreamRecord(String name) {
			this.nameBytes = new byte[name.length() + 1];
			name.getBytes(0, name.length(), nameBytes, 1);
			nameBytes[0] = (byte) name.length();
			positionClassName = init();
		}

		public void reset() {
			readPos = 0;
			namePos = 0;
		}

		public int read() throws IOException {
			int res;
			if (inName) {
				res = nameBytes[namePos++];
				if (namePos == nameBytes.length) {
					// We labeled the name, moving on
					inName = false;
					// The template name is 34 characters, so 35 bytes are skipped after the new
					// name.
					readPos += "com/fendenor/t24/GenericFakeRecord".length() + 1;
				}
			} else {
				if (readPos >= fakeRecord.length) {
					return -1;
				}
				res = fakeRecord[readPos++];
				if (readPos > positionClassName && readPos < positionClassName + 2) {
					inName = true;
				}
			}

			return res;
		}

		public int available() {
			return fakeRecord.length + nameBytes.length - "com/fendenor/t24/GenericFakeRecord".length() + 1;
		}

		private int init() {
			if (fakeRecord == null) {
				try {
					InputStream is = null;
					if (StaticContext.getInstance().isMavenbuild()) {
						is = getClass().getClassLoader().getResourceAsStream(
								"com/fendenor/t24/GenericFakeRecord.class");
					} else {
						is = new URI("jar:file:" + home
								+ "lib/TAFJClient.jar!/com/fendenor/t24/GenericFakeRecord.class")
								.toURL().openStream();
					}
					try {
						fakeRecord = new byte[is.available()];
						// read() may return values smaller than the available size of the InputStream
						int nbRead = is.read(fakeRecord);
						int offset = 0;

						while (nbRead != -1) {
							offset += nbRead;
							fakeRecord = ensureCapacity(fakeRecord, offset);
							// Read more till tmparray empty
							nbRead = is.read(fakeRecord, offset, fakeRecord.length - offset);
						}
					} finally {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				String className = "com/fendenor/t24/GenericFakeRecord";
				byte[] compare = new byte[className.length() + 1];
				className.getBytes(0, className.length(), compare, 1);
				compare[0] = (byte) className.length();
				int classNameIndex = 0;
				int compareIndex = 0;
				boolean found = false;
				while (!found && classNameIndex < fakeRecord.length - 3) {
					if (fakeRecord[classNameIndex++] == compare[compareIndex]) {
						// Found the current char - advance counter
						compareIndex++;
						if (compareIndex == compare.length) {
							// End of compare - Found it
							found = true;
						}
					} else {
						compareIndex = 0;
					}
				}
				if (found) {
					recordNamePos = classNameIndex - compare.length;
					recordNamePos--;

					return recordNamePos;
				}
				return -1;
			}
			return recordNamePos;
		}

		private byte[] ensureCapacity(final byte[] array, final int minimumCapacity) {
			byte[] returnArray = array;
			if (array.length <= minimumCapacity) {
				byte[] oldArray = array;
				returnArray = new byte[Integer.highestOneBit(minimumCapacity) << 1]; // Increase size to twice of the
				                                                                     // new capacity to be more efficient
				System.arraycopy(oldArray, 0, returnArray, 0, oldArray.length);
			}
			return returnArray;
		}

		@Override
		public void close() throws IOException {
		}

	}
	////////////////////////////////////////////////////
	////////////////// END OF FAKE RECORD ////////////////////////
	////////////////////////////////////////////////////

	////////////////////////////////////////////////////
	////////////////// FAKE CLASS for TAFJ ////////////////////////
	////////////////////////////////////////////////////

	static byte[] fakeClass = null;
	/**
	 * Static like the other templates: loaded once and shared by every routine stream.
	 */
	static int classNamePos = 0;

	private class FakeInputStream extends InputStream {
		final byte[] nameBytes;
		final int positionClassName;
		int readPos = 0;
		int namePos = 0;
		boolean inName = false;

		/**
		 * Same renaming stream over the GenericFake template from TAFJCore.jar, used for routines
		 * and functions the compiled code calls.
		 */
		private FakeInputStream(String name) {
			this.nameBytes = new byte[name.length() + 1];
			name.getBytes(0, name.length(), nameBytes, 1);
			nameBytes[0] = (byte) name.length();
			positionClassName = init();
		}

		public void reset() {
			readPos = 0;
			namePos = 0;
		}

		public int read() throws IOException {
			int res;
			if (inName) {
				res = nameBytes[namePos++];
				if (namePos == nameBytes.length) {
					// We labeled the name, moving on
					inName = false;
					// The template name is 28 characters, so 29 bytes are skipped after the new
					// name.
					readPos += "com/fendenor/t24/GenericFake".length() + 1;
				}
			} else {
				if (readPos >= fakeClass.length) {
					return -1;
				}
				res = fakeClass[readPos++];
				if (readPos > positionClassName && readPos < positionClassName + 2) {
					inName = true;
				}
			}

			return res;
		}

		public int available() {
			return fakeClass.length + nameBytes.length - "com/fendenor/t24/GenericFake".length() + 1;
		}

		private int init() {
			if (fakeClass == null) {
				try {
					InputStream is = null;
					if (StaticContext.getInstance().isMavenbuild()) {
						is = getClass().getClassLoader().getResourceAsStream(
								"com/fendenor/t24/GenericFake.class");
					} else {
						is = new URI("jar:file:" + home
								+ "lib/TAFJCore.jar!/com/fendenor/t24/GenericFake.class").toURL()
								.openStream();
					}
					try {
						fakeClass = new byte[is.available()];
						// read() may return values smaller than the available size of the InputStream, loop while -1 returned
						int nbRead = is.read(fakeClass);
						int offset = 0;

						while (nbRead != -1) {
							offset += nbRead;
							fakeClass = ensureCapacity(fakeClass, offset);
							// Read more till tmparray empty
							nbRead = is.read(fakeClass, offset, fakeClass.length - offset);
						}
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							/* Ignore it */
						}
					}
				} catch (Exception e) {

					e.printStackTrace();

				}

				String className = "com/fendenor/t24/GenericFake";
				byte[] compare = new byte[className.length() + 1];
				className.getBytes(0, className.length(), compare, 1);
				compare[0] = (byte) className.length();
				int classNameIndex = 0;
				int compareIndex = 0;
				boolean found = false;
				while (!found && classNameIndex < fakeClass.length - 3) {
					if (fakeClass[classNameIndex++] == compare[compareIndex]) {
						// Found the current char - advance counter
						compareIndex++;
						if (compareIndex == compare.length) {
							// End of compare - Found it
							found = true;
						}
					} else {
						compareIndex = 0;
					}
				}
				if (found) {
					classNamePos = classNameIndex - compare.length;
					classNamePos--;

					return classNamePos;
				}
				return -1;
			}
			return classNamePos;
		}

		private byte[] ensureCapacity(final byte[] array, final int minimumCapacity) {
			byte[] returnArray = array;
			if (array.length <= minimumCapacity) {
				byte[] oldArray = array;
				returnArray = new byte[Integer.highestOneBit(minimumCapacity) << 1]; // Increase size to twice of the
				                                                                     // new capacity to be more efficient
				System.arraycopy(oldArray, 0, returnArray, 0, oldArray.length);
			}
			return returnArray;
		}

		@Override
		public void close() throws IOException {
		}

	}

	////////////////////////////////////////////////////
	////////////////// END OF FAKECLASS ////////////////////////
	////////////////////////////////////////////////////

	private class PackageInternalsFinder {
		private final static String CLASS_FILE_EXTENSION = ".class";
		/**
		 * Loader over the generated class path; find uses it to locate packages outside
		 * com.fendenor.t24 by resource name.
		 */
		private final ClassLoader classLoader;
		/**
		 * Fully qualified complex types gathered from analysed units, e.g.
		 * com.fendenor.t24.api.complex.x.Y.
		 */
		private Collection<String> complexTypes = new ArrayList<String>();
		/**
		 * Calls and functions gathered from every analysed unit; find offers a routine placeholder
		 * for each.
		 */
		private Collection<CallData> calls = new ArrayList<CallData>();
		private Collection<FunctionData> functions = new ArrayList<FunctionData>();

		/**
		 * Placeholder objects keyed by routine name or by type path; cleared once it exceeds 2000
		 * entries.
		 */
		private HashMap<String, JavaFileObject> hmFakes = new HashMap<String, JavaFileObject>();

		/**
		 * Package name to class objects found in jars and directories or registered after
		 * compilation; find answers from it for packages already seen.
		 */
		private final HashMap<String, List<JavaFileObject>> introspectedPackages = new HashMap<String, List<JavaFileObject>>();

		private PackageInternalsFinder() {

			String classpath = generateClasspath();
						
			if (classpath != null) {
				String[] urls = classpath.split(ConstantsOS.PATH_SEP);
				URL[] cpURLs = new URL[urls.length];
				for (int i = 0; i < cpURLs.length; i++) {
					try {
						cpURLs[i] = new File(urls[i]).toURL();
					} catch (MalformedURLException e) {
					}
				}
				this.classLoader = getIsolatedClassLoader(cpURLs);

			} else {
				this.classLoader = this.getClass().getClassLoader();
			}

		}

		void addKnownClass(JavaSourceFromString jsf) {
			// Registers a freshly written class so later batches list it: e.g. package com.x and
			// FOO.class give com.x.FOO and file <classes>/com/x/FOO.class, added once under com.x.
			String pdir = defaultPackageJavaSlash;
			String pDot = defaultPackageJavaDot;

			if (jsf.getPackageJavaDot() != null) {
				pDot = jsf.getPackageJavaDot();
				pdir = pDot.replace('.', '/');
			}

			String cName = pDot + "." + jsf.className;
			if (cName.endsWith(".class")) {
				cName = cName.substring(0, cName.length() - ".class".length());
			}
			try {
				File f = new File(_classesDir, pdir + "/" + jsf.className);
				CustomJavaFileObject compiledClass = new CustomJavaFileObject(cName, (f.toURI()));
				List<JavaFileObject> al = introspectedPackages.get(pDot);
				if (al == null) {
					al = new ArrayList<JavaFileObject>();
					introspectedPackages.put(pDot, al);
				}
				if (!al.contains(compiledClass)) {
					al.add(compiledClass);
				}
			} catch (InvalidParameterException e) {
			} catch (MalformedURLException e) {
				logger.error("Failed to add known class",e);
			} catch (IOException e) {
				logger.error("Failed to add known class",e);
			}			
			
		}
		
		/**
		 * Pre-process the layout directory for some packages
		 * @throws MalformedURLException 
		 */
		protected void introspectDependencies(boolean compVersion) throws MalformedURLException{

			// With compVersion, listing is limited to component_ and api entries and components
			// are marked introspected; without it, layoutPrefix stays null and jars are listed
			// whole.
			String[] layoutPrefix = null;
			if (compVersion) {
				componentIntrospected = true;
				layoutPrefix = new String[] {
						defaultPackageJavaSlash + "/component_",
						defaultPackageJavaSlash + "/api" };
			}

			// URLs already listed in this call are skipped, so a location given twice is read
			// once.
			HashSet<String> introspectedLocations = new HashSet<String>();
			URL url = null;

			// Process classes
			if (compVersion) {
				// The classes directory is scanned for component classes under the default
				// package.
				url = new URL("file:"
						+ _classesDir.getAbsolutePath()
						+ "/"
						+ defaultPackageJavaSlash);
				if (introspectedLocations.add(url.toString())) {
					listUnder(new String[] { "component_" },
							defaultPackageJavaDot, url, introspectedPackages);
				}
			}
			

			// process This
			if (pathNameCodeClasses != null) {
				for (String path : pathNameCodeClasses) {
					if (path.endsWith(".jar")) {
						// Jars are read below com/fendenor/t24 only, and javadoc jars are skipped.
						if (!path.endsWith(".javadoc.jar")) {
							String urlName = path.replace('\\', '/');
							url = new URL("jar:file:" + urlName
									+ "!/com/fendenor/t24");
							// To avoid introspection twice if the package comes
							// as java and classes
							if (introspectedLocations.add(url.toString())) {
								// layoutPrefix is null when compVersion is false, so every class
								// under com/fendenor/t24 in the jar is listed.
								listUnder(layoutPrefix, defaultPackageJavaDot,
										url, introspectedPackages);
							}
						}
					} else if (compVersion) {
						// We check if the t24 classes are in a directory
						url = new URL("file:" + path + "/"
								+ defaultPackageJavaSlash);
						if (introspectedLocations.add(url.toString())) {
							listUnder(new String[] { "component_" },
									defaultPackageJavaDot, url, introspectedPackages);
						}
					}
				}
			}
			

			// handle eventual precompile dirs and archives

			for (File dir : _precompileDirs) {
				// A precompile entry is either a directory, whose non-javadoc jars directly inside
				// are listed, or a jar itself.
				if(dir.isDirectory()){
					File[] jars = dir.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							// Dont introspect the javadoc jars.
							if (name.endsWith(".jar")
									&& !name.endsWith(".javadoc.jar")) {
								return true;
							} else {
								return false;
							}
						}
					});

					for (File jar : jars) {
						String jarPath = jar.getAbsolutePath().replace('\\', '/');
						url = new URL("jar:file:" + jarPath + "!/com/fendenor/t24");
						// To avoid introspection twice if the package comes as java and
						// classes
						if (introspectedLocations.add(url.toString())) {
							listUnder(layoutPrefix, defaultPackageJavaDot, url,introspectedPackages);
						}
					}
				} else {
					String name = dir.getName();
					if (name.endsWith(".jar") && !name.endsWith(".javadoc.jar")) {
						String jarPath = dir.getAbsolutePath().replace('\\', '/');
						url = new URL("jar:file:" + jarPath + "!/com/fendenor/t24");
						// To avoid introspection twice if the package comes as java and
						// classes
						if (introspectedLocations.add(url.toString())) {
							listUnder(layoutPrefix, defaultPackageJavaDot, url,
									introspectedPackages);
						}
					}
				}
			}			
		}
		
		
		
		/**
		 * Return the List of fake implementation
		 * 
		 * @param packageName
		 * @return List<JavaFileObject>
		 * @throws IOException
		 */
		private List<JavaFileObject> find(String packageName) throws IOException {
			// Answers javac's listing for one package: api packages get placeholders for complex
			// types declared directly in them; other com.fendenor.t24 packages get a routine
			// placeholder per known call and function plus registered classes; all other packages
			// come from introspection.
			List<JavaFileObject> result = new ArrayList<JavaFileObject>();

			// Managing the Fake basic progs:
			if (packageName.startsWith("com.fendenor.t24")) {
				if (packageName.startsWith("com.fendenor.t24.api")) {
					for (String complexType : complexTypes) {
						String returnFullName;
						String tmpRetType = complexType;
						int indName = tmpRetType.lastIndexOf('.');
						String type = tmpRetType.substring(indName + 1);

						// format : packageName.Body.Head
						if (complexType.startsWith(packageName)
								&& indName == packageName.length()) {
							// E.g. type com.fendenor.t24.api.complex.x.Y matches package
							// com.fendenor.t24.api.complex.x, its last dot sitting right after the
							// package; the placeholder is keyed com/fendenor/t24/api/complex/x.Y
							// with URI fakecomplex:com/fendenor/t24/api/complex/x/Y.
							returnFullName = tmpRetType.substring(0, indName)
									.replace('.', '/');
							try {
								JavaFileObject jfo = hmFakes.get(returnFullName  + "." + type);
								if (jfo == null) {
									// Types under records or tables take the record template; the
									// others take the complex template.
									if (packageName.startsWith("com.fendenor.t24.api.records.")
											|| packageName.startsWith("com.fendenor.t24.api.tables.")) {
										URI tmp = new URI("fakerecord:" + returnFullName + "/" + type);
										jfo = new CustomJavaFileObject(returnFullName + "." + type, tmp);
									}
									else {
										URI tmp = new URI("fakecomplex:" + returnFullName + "/" + type);
										jfo = new CustomJavaFileObject(returnFullName + "." + type, tmp);
									}
									hmFakes.put(returnFullName  + "." + type, jfo);
								}
								result.add(jfo);
							} catch (InvalidParameterException e) {
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}

					}
				} else {
					for (CallData call : calls) {
						JavaFileObject jfo = hmFakes.get(call.nameCall);
						if (jfo == null) {
							// A call is named by jSystem.convertName of its name plus .cl and
							// placed in the default package as fakeroutine:<package
							// dir>/<converted name>.
							String genRName = jSystem.convertName(call.nameCall
									+ ".cl");
							String pdir = defaultPackageJavaSlash;
							try {
								URI tmp = new URI("fakeroutine:" + pdir + "/" + genRName);
								jfo = new CustomJavaFileObject(pdir + "." + genRName, tmp);
								hmFakes.put(call.nameCall, jfo);
							} catch (InvalidParameterException ipe) {
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
						result.add(jfo);
					}
					for (FunctionData function : functions) {
						JavaFileObject jfo = hmFakes.get(function.nameFunction);
						if (jfo == null) {
							String genRName = jSystem.convertName(function.nameFunction
									+ ".cl");
							String pdir = defaultPackageJavaSlash;
							try {
								URI tmp = new URI("fakeroutine:" + pdir + "/" + genRName);
								jfo = new CustomJavaFileObject(pdir + "." + genRName, tmp);
								hmFakes.put(function.nameFunction, jfo);
							} catch (InvalidParameterException ipe) {
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
						result.add(jfo);
					}
					
					//Incremental compilation
					List<JavaFileObject> alKnownClass = introspectedPackages.get(packageName);
					if (alKnownClass!=null){
						result.addAll(alKnownClass);
					}
				}
				if (hmFakes.size() > 2000) {
					hmFakes.clear();
				}
			} else {
				// The first request scans every loader resource with the package path, e.g. org/x
				// for org.x; listUnder always leaves an entry, so later requests skip the scan.
				if (introspectedPackages.get(packageName) == null) {
					// Find the needed classes for the compilator
					String javaPackageName = packageName.replace('.', '/');
					Enumeration<URL> enume = classLoader.getResources(javaPackageName);
					while (enume.hasMoreElements()) {
						listUnder(null, packageName, enume.nextElement(),
								introspectedPackages);
						result.addAll(introspectedPackages.get(packageName));
					}
				} else {
					result.addAll(introspectedPackages.get(packageName));
				}
			}

			return result;
		}

		/**
		 * 
		 * @param complexTypes
		 */
		private void addListOfComplexTypes(HashSet<String> complexTypes) {
			// Entries written as pack:Type are qualified: e.g. RECORDS.X:Rec gives
			// com.fendenor.t24.api.records.x.Rec and FOO:Bar gives
			// com.fendenor.t24.api.complex.foo.Bar; entries without a colon, or starting with one,
			// are kept as they are.
			for (String complexType : complexTypes) {
				int indName = complexType.indexOf(":");
				//Catch the case when the jtabel has complextype:Rec
				if (indName > 0) {
					String type = complexType.substring(indName + 1);
					String pack = complexType.substring(0, indName)
							.toLowerCase();

					if (pack.startsWith("records") || pack.startsWith("tables")) {						
						pack = "com.fendenor.t24.api." + pack;
					} else {
						pack = "com.fendenor.t24.api.complex." + pack;
					}
					String returnFullName = pack + "." + type;
					this.complexTypes.add(returnFullName);
					//Catch the case when the jtabel has API.complextype:Rec . betterto prevent this in jtable and migrate
				} else {
					this.complexTypes.add(complexType);
				}
			}
		}

		/**
		 * accept a list of calls.
		 * 
		 * @param calls
		 */
		private void addListOfCalls(String program,
				Collection<CallData> calls) {
			// Adds each call not already present by CallData equality; the list keeps growing
			// until reset trims it.
			if (this.calls == null) {
				this.calls = calls;
			} else {
				for (CallData cd : calls) {
					if (!this.calls.contains(cd)) {
						this.calls.add(cd);
					}
				}
			}
		}

		/**
		 * accept a list of functions.
		 * 
		 * @param functions
		 */
		private void addListOfFunctions(Collection<FunctionData> functions) {
			// Adds each function not already present by FunctionData equality, trimmed by reset
			// like the calls.
			if (this.functions == null) {
				this.functions = functions;
			} else {
				for (FunctionData cd : functions) {
					if (!this.functions.contains(cd)) {
						this.functions.add(cd);
					}
				}
			}
		} 
		
				
		private void listUnder(String[] layoutPrefix, String packageName,
				URL url, HashMap<String, List<JavaFileObject>> introspectedPackages) {
			// jar: URLs are read as archives and anything else as a directory; the package always
			// gets an entry afterwards, empty when nothing was found.
			if ("jar".equals(url.getProtocol())) {
				processJar(layoutPrefix, url, introspectedPackages);
			} else {
				processDir(layoutPrefix, packageName, new File(url.getFile()),
						introspectedPackages);
			}
			if (!introspectedPackages.containsKey(packageName)) {
				introspectedPackages.put(packageName,
						new ArrayList<JavaFileObject>());
			}
		}


		/**
		 * Explores a jar url, finds the entries below it that match
		 * with the prefix, interperates those as class files and adds to result
		 * 
		 * @param prefixes
		 * @param url
		 *            - A jar url, starting with "jar:" excluding the class name
		 */
		private void processJar(String[] prefixes, URL url,
				HashMap<String, List<JavaFileObject>> introspectedPackages) {
			// Splits the URL at the exclamation mark: jar:file:/l/a.jar!/com/fendenor/t24 gives
			// archive /l/a.jar and entry prefix com/fendenor/t24, while a URL ending in !/ keeps
			// every entry. Non-class files and entries matching no layout prefix are skipped.
			List<JavaFileObject> files = new ArrayList<JavaFileObject>();
			JarFile jf = null;
			try {
				String externalForm = "";
				String subPackage = null;
				String[] providerParts = url.toExternalForm().split("!");
				externalForm = providerParts[0];

				if ("bundleresource".equals(url.getProtocol())) {
					// Bundleres protocol => skipping
				} else {
					if (externalForm.length() > 1) {
						subPackage = providerParts[1];
						if (subPackage.startsWith("/")) {
							subPackage = subPackage.substring(1);
						}
					}
					URL jarUrl = new URL(externalForm.substring(4));
					jf = new JarFile(jarUrl.getFile());

					// if its a jar try to list from the jar
					for (Enumeration<JarEntry> entries = jf.entries(); entries
							.hasMoreElements();) {
						JarEntry entry = entries.nextElement();
						String entryname = entry.getName();

						// See if entry's category match with our subpackage
						if (subPackage != null && subPackage.length() > 0
								&& !entryname.startsWith(subPackage)) {
							continue;
						}
						// Skip the files that are not classes
						if (!entry.isDirectory()
								&& !entryname.endsWith(CLASS_FILE_EXTENSION)) {
							continue;
						}

						// See if entry is under our prefixes
						if (prefixes != null) {
							boolean keep = false;
							for (int i = 0, maxi = prefixes.length; i < maxi
									&& !keep; ++i) {
								keep = keep || entryname.startsWith(prefixes[i]);
							}
							if (!keep) {
								continue;
							}
						}

						String p = externalForm + "!/" + entryname;
						URI myUri = URI.create(p);

						// Entry com/x/A.class gives binary name com.x.A and is filed under package
						// com.x.
						String tmpName = entryname
								.replaceAll("/", ".")
								.replace("\\", ".")
								.replaceAll(".class$", "");
						int ind = tmpName.lastIndexOf('.');
						if (ind > 0) {
							// The variable holds the package name, which is everything before the
							// last dot. Example: com.fendenor.t24.X gives com.fendenor.t24.
							String className = tmpName.substring(0, ind);
							List<JavaFileObject> al = introspectedPackages
									.get(className);
							if (al == null) {
								al = new ArrayList<JavaFileObject>();
								introspectedPackages.put(className, al);
							}
							try {
								CustomJavaFileObject compiledClass = new CustomJavaFileObject(
										tmpName, myUri);
								al.add(compiledClass);
							} catch (InvalidParameterException e) {
								// Ignore it
							} catch (FileNotFoundException fne) {
								// The classname couldn't be reached, 
								logger.info("failed to get " + tmpName + " in "
										+ myUri);
							}
						} else {
							logger.info("Wasn't able to open " + url
									+ " as a jar file");
						}
					}
				}
			} catch (Exception ex) {
				logger.info("Wasn't able to open " + url + " as a jar file", ex);
			} finally {
				if (jf != null) {
					try {
						jf.close();
					} catch (Exception e) {
						// Closing silently, Ignore it
					}
				}
			}
			return;
		}

		/**
		 * 
		 * Finds the files below the directory url specified and interperates
		 * them as class files.
		 * 
		 * @param directory
		 *            the directory to start in
		 */
		private List<JavaFileObject> processDir(final String[] prefixes,
				String rpackage, File directory,
				HashMap<String, List<JavaFileObject>> introspectedPackages) {
			// Collects class files below the directory; binary names are the package argument plus
			// the path below it, e.g. package com.fendenor.t24 and <dir>/component_X.class give
			// com.fendenor.t24.component_X. With prefixes, only names starting with one are kept,
			// at every level.
			if (directory.exists() && directory.canRead()) {
				List<JavaFileObject> result = new ArrayList<JavaFileObject>();
				List<File> subFiles = findRecursive(directory,
						new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								if (prefixes != null) {
									for (String prefix : prefixes) {
										if (name.startsWith(prefix)) {
											return true;
										}
									}
									return false;
								} else if (dir.isDirectory()) {
									return true;
								} else {
									return name
											.endsWith(CLASS_FILE_EXTENSION);
								}
							}
						});
				String basePathFull;
				try {
					basePathFull = directory.getCanonicalPath();
				} catch (IOException e) {
					basePathFull = directory.getAbsolutePath();
				}
				if (subFiles != null) {
					for (File f : subFiles) {
						if (f.isFile() && f.getName().endsWith(".class")) {
							String name = null;
							
							try {
								name = f.getCanonicalPath();
							} catch (IOException e) {
								name = f.getAbsolutePath();
							}
							String className = (rpackage  + name
									.substring(basePathFull.length()));
							className = className.replaceAll(".class$", "")
									.replace('/', '.').replace('\\', '.');

							try {
								String packageName = className.substring(0,
										className.lastIndexOf('.'));
								List<JavaFileObject> al = introspectedPackages
										.get(packageName);
								if (al == null) {
									al = new ArrayList<JavaFileObject>();
									introspectedPackages.put(packageName, al);
								}
								// Only the component classes are introspected from the t24 package directory
								if("com.fendenor.t24".equals(packageName) && !f.getName().startsWith("component_")){
									continue;
								}
								
								CustomJavaFileObject compiledClass = new CustomJavaFileObject(
										className, f.toURI());
								al.add(compiledClass);
							} catch (InvalidParameterException e) {
								// Ignore it
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				return result;
			} else {
				return Collections.emptyList();
			}
		}

		private void reset() {
			// Each list is cleared only once it exceeds 500 entries, bounding growth while keeping
			// smaller lists between batches.
			if (calls.size() > 500) {
				calls.clear();
			}
			if (functions.size() > 500) {
				functions.clear();
			}
			if (complexTypes.size() > 500) {
				complexTypes.clear();
			}
		}
	}
	
	  private List<File> findRecursive(File startDirectory, FilenameFilter level)
	  {
	    // Depth-first list of files accepted by the filter; accepted directories are entered
	    // rather than listed, and an unreadable directory adds nothing.
	    ArrayList<File> list = new ArrayList<File>();
	    findRecursive(startDirectory, level, list);
	    return list;
	  }

	  private void findRecursive(File directory, FilenameFilter level, ArrayList<File> list)
	  {
	    File[] files = directory.listFiles(level);
	    if (files != null)
	    {
	      for (File subDirectory : files)
	      {
	        if (subDirectory.isFile())
	        {
	          list.add(subDirectory);
	        }
	        else
	        {
	          findRecursive(subDirectory, level, list);
	        }
	      }
	    }
	  }

	  @Override
	public void finalize() throws Throwable {
		// Garbage collection of the compiler triggers destruct, which drains queued work and stops
		// the jar updater.
		destruct();
	}
	  
	  /**
	   * Caller, routine and argument count, equal when all three match.
	   */
	  class CallerRoutineArgs {
		  final String caller;
		  final String routine;
		  final int args;
		  
		  CallerRoutineArgs(String caller,String routine,int args){
			  this.args =  args;
			  this.caller = caller;
			  this.routine = routine;
		  }
			
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CallerRoutineArgs) {
				CallerRoutineArgs callerRoutineArg = (CallerRoutineArgs) obj;
				return (callerRoutineArg.args == args
					    && callerRoutineArg.routine.equals(routine)
					    && callerRoutineArg.caller.equals(caller));
			}
			return false;
		}
			
	  }
	  
}
