/*
 * Compiles a batch of BASIC routines and their companion definition files into Java classes. Files
 * are queued by listFileBasic or addKnownBASICFile. doItFileList then sorts the queue and sends
 * each readable file through processFileMain to compileFileMain, which dispatches on file type to
 * the component, complex, table-definition, YAML, Java or BASIC path and hands generated sources
 * to an in-memory Java compiler. Errors from that compiler come back through errorOccured, and
 * problems found here flow through ShowAndRecordError into result markers, the shared error vector
 * and the counters. The counters, error vector, queue and a per-thread precompiler cache are
 * shared across files; destruct prints the summary once, and reset re-arms the instance for
 * another batch.
 */
package com.fendenor.tafj.basic;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.impl.Base64;
import com.fendenor.tafj.basic.Analyser.ComponentIncorporationItem;
import com.fendenor.tafj.basic.Analyser.Parameter;
import com.fendenor.tafj.basic.intern.ProblemData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.precompile.CompilationMarker;
import com.fendenor.tafj.basic.precompile.ComponentIntrospector;
import com.fendenor.tafj.basic.precompile.ComponentPreCompiler;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.BasicFile.FILE_TYPE;
import com.fendenor.tafj.common.BasicFileError;
import com.fendenor.tafj.common.BasicFileFilter;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.ICompilationMarker;
import com.fendenor.tafj.common.api.ICompilationResult;
import com.fendenor.tafj.common.api.IJBCPrecompiler;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.constants.ConstantsTTY;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyCompiler;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.io.FileFinder;
import com.fendenor.tafj.common.io.IFileFinderNotifier;
import com.fendenor.tafj.common.validation.ValidationCodeUpdater;
import com.fendenor.tafj.component.ComplexRawParser;
import com.fendenor.tafj.component.ComplexTypeClassGenerator;
import com.fendenor.tafj.component.ComplexTypeClassGenerator.OneClass;
import com.fendenor.tafj.component.ComponentRawParser;
import com.fendenor.tafj.component.ComponentRawParserResult;
import com.fendenor.tafj.component.DomainRawParser;
import com.fendenor.tafj.component.MissingVocabularyException;
import com.fendenor.tafj.component.PublishedAPIGenerator;
import com.fendenor.tafj.component.RestFullServiceGenerator;
import com.fendenor.tafj.component.SimpleFileFinder;
import com.fendenor.tafj.component.TableClassGenerator;
import com.fendenor.tafj.component.TableDefClassGenerator;
import com.fendenor.tafj.component.YamlRawParser;
import com.fendenor.tafj.component.parser.ComponentParserException;
import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.DSLBlock;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features.ItemType;
import com.fendenor.tafj.component.parser.Features.Scope;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Member;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Table;
import com.fendenor.tafj.enterprise.EnterpriseArtefactsGenerator;
import com.fendenor.tafj.javadoc.JavadocClass;
import com.fendenor.tafj.javadoc.JavadocGenerator;
import com.fendenor.tafj.logging.helper.LoggerHelperFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * BasicCompiler is the main class for the T24 compilation. It handles the
 * inserts loading, calls the translator, handles serialisation of components,
 * maintains dependencies graph and, finally, performs the compilation itself
 * based on Java byte code in memory. It is also responsible for generating API.
 */
public class BasicCompiler implements BasicConstants, ConstantsSystem, IJavaCompilerErrorListener {

	/**
	 * Compiler messages go to the COMPILER logger. The DEPENDENCY logger receives one line per
	 * compiled file when dependency graph generation is switched on, and
	 * setDependencyGraphGeneration(true) rolls it over first.
	 */
	static final Logger logger = LoggerFactory.getLogger("COMPILER");
	static final Logger dependencyLogger = LoggerFactory.getLogger("DEPENDENCY");

	/**
	 * Character value written on its own line before each Table block in getFileContents, so every
	 * table in the serialised definition is separated from the block before it.
	 */
	private static int ASCII_FS = 28;

	/**
	 * Parses BASIC into an Analyser and walks the resulting tree to Java text; it also owns the
	 * insert cache that initInsertCache fills at the start of each batch.
	 */
	private final Translator translator;
	private Reporter reporter;
	public EmptyClassGenerator emptyClassGenerator;
	private TestClassGenerator testClassGenerator;

	/**
	 * Gate for processedButNotCompiled: while false, that check returns false without touching the
	 * file system.
	 */
	private boolean notCompiledJavaFiles = false;

	/**
	 * Statistics reported by destruct and the getters. nbRequested counts input files but not
	 * generated temp files, nbTranslated counts successful tree walks, and nbError counts recorded
	 * errors plus, at destruct, the Java compiler's errors. reset clears only nbError and
	 * nbcompiled; the other counters keep accumulating.
	 */
	private int nbRequested = 0;
	private int nbTranslated = 0;
	private int nbcompiled = 0;
	private int nbcanceled = 0;
	private int nbError = 0;
	private int nbReplace = 0;
	private int nbMissing = 0;
	private int nbTruncate = 0;
	/**
	 * Reset to an empty string for each file that reaches parsing and, in working mode 2, appended
	 * with the analyser's error text; read back through getErrorForEbCompile.
	 */
	String ErrorEBCompile = null;

	/**
	 * Class loader taken from the system singleton at construction and shared by the in-memory
	 * compiler, every analyser and the component definition lookups.
	 */
	private final ClassLoader loader;
	public static int TTY_COLPOS = 70;

	/**
	 * Colour-coded status tags built from terminal escape constants; msgDone, msgWarn and msgError
	 * below fall back to plain bracketed text on Windows, where these escapes are not used.
	 */
	public static String TTY_DONE = "[" + ConstantsTTY.TTY_COLOR_BOLD + ConstantsTTY.TTY_COLOR_GREEN
			+ " DONE" + ConstantsTTY.TTY_COLOR_CANCEL + "]";
	public static String TTY_WARN = "[" + ConstantsTTY.TTY_COLOR_BOLD + ConstantsTTY.TTY_COLOR_ORANGE
			+ " WARN" + ConstantsTTY.TTY_COLOR_CANCEL + "]";
	public static String TTY_ERROR = "[" + ConstantsTTY.TTY_COLOR_BOLD + ConstantsTTY.TTY_COLOR_RED
			+ "ERROR" + ConstantsTTY.TTY_COLOR_CANCEL + "]";

	public static final String msgDone = ConstantsOS.isWindows ? "[ DONE]" : TTY_DONE;
	public static final String msgWarn = ConstantsOS.isWindows ? "[ WARN]" : TTY_WARN;
	public static final String msgError = ConstantsOS.isWindows ? "[ERROR]" : TTY_ERROR;

	/**
	 * Replaced with a fresh builder per compiled file when graph generation is on, seeded with the
	 * file name between fileStartTag and fileEndTag, and logged at the end of compileFileMain.
	 */
	private StringBuilder dependencyBuilder = new StringBuilder();
	
	private static final String fileStartTag = "<C>";
	private static final String fileEndTag = "</C>";
	
	/*
	 * null when not configured, otherwise set through
	 * setDependencyGraphGeneration().
	 */
	private Boolean generateDependencyGraph = null;

	/**
	 * Chooses the component pipeline in compileFileMain: true, the default, goes through
	 * ComponentRawParser.DSLToJBC; false goes through doComponentCompile and ComponentPreCompiler.
	 * getFileContents reads the same property itself, because it is static.
	 */
	private boolean useOldDSLParser = TAFJSystem.getInstance().getProperty(
			"temn.tafj.compiler.use.old.component.parser", true);
	/**
	 * Required for strict compilation, for the per-routine strictness lookup and for the
	 * precompiler quality checks on code units; defaults to true.
	 */
	private boolean internalDevelopment = TAFJSystem.getInstance().getProperty(
			"temn.tafj.compiler.internal.development", true);

	// JBC precompilers cached per TAFJ home, per thread
	private static ThreadLocal<HashMap<String, IJBCPrecompiler>> Precompilers = ThreadLocal.withInitial(HashMap::new);

	/**
	 * Created lazily on the first BASIC file by getJBCPrecompiler and kept for this compiler's
	 * lifetime. It is never null after that point, because the loader falls back to an inert
	 * implementation.
	 */
	private IJBCPrecompiler JBCP;
	/**
	 * Queue for the current batch. addKnownBASICFile rejects duplicates by equals, and
	 * doItFileList sorts the queue and empties it afterwards. compileFileMain also scans it to
	 * find a component definition compiled in the same batch.
	 */
	private final List<BasicFile> _toCompile = new ArrayList<BasicFile>();

	/**
	 * Handed to every analyser before parsing; it stays null unless a caller assigns it.
	 */
	public HashMap<String, Path> tableInsert = null;

	/**
	 * Distinct errors, by BasicFileError equality, gathered from errorOccured and
	 * ShowAndRecordError; returned by destruct and cleared by reset.
	 */
	public Vector<BasicFileError> vErrorList = new Vector<BasicFileError>();

	/**
	 * Null when the instance is constructed with withCompiler false, together with
	 * _javaDocGenerator; reset, displayProgress and destruct check it for null before use.
	 */
	private final JavaMemCompiler _memCompiler;
	private final JavadocGenerator _javaDocGenerator;

	/**
	 * Timestamp prefix for the 'Compiling ...' lines printed in working mode 3.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * PrintStream that collects bytes in memory. compileFileMain swaps it in for System.err around
	 * translator.parse, so parser output lands in the buffer instead of the console, and restores
	 * the previous stream in a finally block.
	 */
	@SuppressWarnings("serial")
	class CaptureOut extends PrintStream {

		final ByteArrayOutputStream baos;
		private PrintStream replacement = null;
		private boolean isError = false;

		/**
		 * Only the identity of the given stream decides which global stream is replaced. A match
		 * with the error streams swaps System.err and sets isError for shiftBack; a match with the
		 * output streams swaps System.out; any other stream swaps nothing here.
		 */
		public void shiftWith(PrintStream a) {
			replacement = a;

			if (a == System.err || a == BasicCompiler.this.err) {
				replacement = System.err;
				System.setErr(this);
				isError = true;
			} else if (a == System.out || a == BasicCompiler.this.out) {
				replacement = System.out;
				System.setOut(this);
			}
		}

		/**
		 * Does nothing if shiftWith was never called; otherwise it reinstalls the saved stream on
		 * System.err or System.out, according to isError.
		 */
		public void shiftBack() {
			if (replacement == null)
				return;
			if (isError) {
				System.setErr(replacement);
			} else {
				System.setOut(replacement);
			}
		}

		public CaptureOut(ByteArrayOutputStream baos) {
			super(baos);
			this.baos = baos;
		}

		/**
		 * Decodes the buffered bytes with the platform default charset. The buffer is kept
		 * afterwards, so reset must be called to start a new capture.
		 */
		public String getContents() {
			try {
				baos.flush();
			} catch (IOException e) {
				logger.error("Exception in compiler", e);
			}
			return new String(baos.toByteArray());
		}

		public void reset() {
			baos.reset();
		}
	}

	// Output streams, System out/err by default
	private PrintStream out = System.out;
	/**
	 * Default sinks. Progress lines and summaries print to out, and the stream held in err is what
	 * CaptureOut matches when it replaces System.err during parsing.
	 */
	private PrintStream err = System.err;

	/**
	 * Redirects error output; the stream given here is also the one compileFileMain passes to
	 * CaptureOut.shiftWith.
	 */
	public void setErr(PrintStream err) {
		this.err = err;
	}

	public void setOut(PrintStream out) {
		this.out = out;
	}

	public void clearInsertCache() {
		if (translator != null) {
			translator.clearInsertCache();
		}
	}

	public Translator getTranslator() {
		return translator;
	}

	/**
	 * Builds the insert search path from the insert directory property, appending the precompile
	 * directory after the OS path separator when that one is set. For example 'ins' and 'pre' give
	 * 'ins' + PATH_SEP + 'pre'. doItFileList calls this at the start of every batch.
	 */
	public void initInsertCache() {
		if (translator != null) {
			String path = TAFJSystem.getInstance().getProperty("temn.tafj.directory.insert", "");

			// Add precompile insert files locations to insert cache
			String insertPath = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile", "");

			if (insertPath != null && insertPath.length() > 0) {
				path += (ConstantsOS.PATH_SEP + insertPath);
			}

			translator.initInsertCache(path);
		}
	}

	public void setAdditionalInserts(HashMap<String, Path> additionalinserts) {
		if (translator != null) {
			translator.setAdditionalInserts(additionalinserts);
		}
	}

	/**
	 * Prepares the instance for another batch. It clears the error list and the error and compiled
	 * counts, and resets the in-memory compiler when that compiler is not running, registering
	 * this instance again as its error listener. It also clears destructed so that destruct
	 * reports again.
	 */
	public void reset() {
		vErrorList.clear();
		nbError = 0;
		nbcompiled = 0;

		if ((_memCompiler != null) && (!_memCompiler.isAlive())) {
			_memCompiler.reset();
			_memCompiler.addErrorListener(BasicCompiler.this);
		}

		destructed = false;
	}

	/**
	 * withCompiler false skips the in-memory Java compiler and the Javadoc generator entirely. The
	 * javac URL is passed to the in-memory compiler as given and may be null, as the no-argument
	 * constructor shows.
	 */
	public BasicCompiler(URL javac, boolean withCompiler) {

		translator = new Translator();
		emptyClassGenerator = new EmptyClassGenerator();
		testClassGenerator = new TestClassGenerator();
		reporter = new Reporter();
		loader = TAFJSystem.getInstance().getClassLoader();
		if (withCompiler) {
			_memCompiler = new JavaMemCompiler(javac, loader);
			_memCompiler.addErrorListener(BasicCompiler.this);
			_javaDocGenerator = JavadocGenerator.INSTANCE();
		} else {
			_memCompiler = null;
			_javaDocGenerator = null;
		}
	}

	public BasicCompiler() {
		this(null, true);
	}

	/**
	 * Called by the in-memory Java compiler and by this class. Outside working mode 3, the console
	 * message gets the error tag and its first line is padded with spaces to 85 columns: a first
	 * line of 40 characters gets 45 spaces before any remaining lines. Mode 3 uses an indented
	 * 'Error :' prefix instead. The printed file message also carries the line number.
	 */
	@Override
	public void errorOccured(final String msg, BasicFile basicFile, int line) {
		String theMsg;
		String fileMsg;
		if (StaticContext.getInstance().modeWorking != 3) {
			theMsg = msgError + ' ' + msg;
			fileMsg = msgError + " (line " + line + ") " + msg;
			int i = theMsg.indexOf("\n");
			if (i < 0)
				i = theMsg.length();
			if (i < 85) {
				theMsg = theMsg.substring(0, i)
						+ "                                                                                          "
								.substring(0, 85 - i)
						+ theMsg.substring(i);
			}
		} else {
			theMsg = "     Error : " + msg;
			fileMsg = "     Error : " + "(line " + line + ") " + msg;
		}

		// Errors without a file are only printed. Errors with a file also join vErrorList once;
		// duplicates by equals are skipped.
		if (basicFile != null) {
			BasicFileError e = new BasicFileError(basicFile, line, theMsg);
			if (!vErrorList.contains(e)) {
				vErrorList.add(e);
			}
		}

		StaticContext.getInstance().raiseEventErrorMessage(out, fileMsg);
	}

	public void clearToCompileList() {
		_toCompile.clear();
	}

	/**
	 * For Java sources the package is the parent directory relative to the search root, with
	 * forward slashes: root /src and file /src/com/x/A.java give 'com/x'. When the root is the
	 * file itself, as listFileBasic does for a single file, the parent path does not start with it
	 * and no package is set.
	 */
	private BasicFile addKnownBASICFile(File rootSearch, File currentFile) {
		BasicFile bf = new BasicFile(currentFile);
		// For JAVA files, the package is the path relative to the search root
		if (bf.getFileType() == BasicFile.FILE_TYPE.JAVA) {
			String packageName = bf.getFile().getParentFile().getAbsolutePath();
			if (packageName.startsWith(rootSearch.getAbsolutePath())) {
				// Compute the package
				String pkg = packageName.substring(Math.min(packageName.length(), rootSearch.getAbsolutePath().length() + 1));
				pkg = pkg.replace('\\', '/');
				bf.setJavaPackage(pkg);
			}
		}

		return addKnownBASICFile(bf);
	}

	/**
	 * Appends only if the file is not already queued by equals, and returns the argument either
	 * way, so callers get back the object they passed in.
	 */
	public BasicFile addKnownBASICFile(BasicFile currentFile) {

		if (_toCompile.indexOf(currentFile) < 0)
			_toCompile.add(currentFile);

		return currentFile;
	}

	public String[] getBASICFilesAsStringArray() {
		String[] sa = new String[_toCompile.size()];
		int i = 0;
		for (BasicFile bf : _toCompile)
			sa[i++] = bf.getAbsolutePath();
		return sa;
	}

	public int getBASICFilesCount() {
		return _toCompile.size();
	}

	/**
	 * Uses the configured default jar name and no name merging.
	 */
	public ICompilationResult doItFileList() {
		return doItFileList(TAFJSystem.getInstance().getProperty("temn.tafj.compiler.default.jar.name", "T24.NoPackage"),
				false);
	}

	public ICompilationResult doItFileList(String jarName, boolean bNameMerge) {

		long t0;


		CompilationResult cr = new CompilationResult();
		initInsertCache();

		String jarFullName = "";
		if (_toCompile.size() > 0) {

			boolean strict = true;
			Collections.sort(_toCompile);

			t0 = System.currentTimeMillis();

			// Setting lastDisplay to the start time suppresses the progress line during the first
			// second. Exceptions from displayProgress are swallowed below, so the display cannot
			// abort the batch.
			lastDisplay = t0;
			int total = _toCompile.size();
			int count = 0;
			for (BasicFile bf : _toCompile) {
				if (bf.getFile().canRead()) {
					ICompilationResult r = processFileMain(bf, jarFullName, strict, jarName, bNameMerge);
					if (r.getStatus() < 0) {
						cr.setStatus(-1);
					}
				} else {
					String s = bf.getAbsolutePath() + " cannot be read or doesn't exist !";
					logger.error(s);
					cr.setStatus(-3);
					nbError++;
					errorOccured(s, bf, 1);
				}
				count++;
				try {
					displayProgress(t0, count, total);
				} catch (Exception e) {
				}
			}
			_toCompile.clear();
		} else {
			logger.info("Nothing to do.");
			cr.setStatus(1);
		}
		return cr;
	}

	private long lastDisplay = 0;

	@SuppressWarnings("unused")
	private void displayProgress(long t0, int count, int total) {

		final String SPACES1 = "                  ";
		final String SPACES2 = "    ";

		int remaining = total - count;

		int errCount = ((_memCompiler != null) ? _memCompiler.getNbErrors() : 0) + nbError;

		long c = System.currentTimeMillis();
		if (c - lastDisplay < 1000) // we don't refresh more often than once per
									// second
			return;

		String spad = SPACES1;
		String s = errCount + " error";
		if (errCount > 1) {
			s += "s";
		}
		s += " | ";
		s = spad.substring(s.length()) + s;

		String s1 = "Compiling... " + s;
		spad = SPACES1;
		s = count + " compiled | ";
		s = spad.substring(s.length()) + s;
		String s2 = s1 + s;
		spad = SPACES1;
		s = remaining + " remaining  [";
		s = spad.substring(s.length()) + s;
		String s3 = s2 + s;
		spad = SPACES2;
		String s4 = "100%";
		if (remaining > 0) {
			s4 = ((count * 100) / total) + "%";
		}
		s4 = spad.substring(s4.length()) + s4;

		String s5 = s3 + s4 + "] ";
		long spent = c - t0;
		long remainingTime = 0;
		if (count > 0) {
			remainingTime = (spent * remaining) / count;
		}

		s = formatTime(remainingTime) + " ETA";
		String s6 = s5 + s;

		lastDisplay = System.currentTimeMillis();
		out.print(s6 + "\r");
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each zero-padded to two digits: 3723000
	 * ms gives 01:02:03. More than 99 hours just widens the first field.
	 */
	private String formatTime( long t ) {
		long hours = TimeUnit.MILLISECONDS.toHours( t );
		long minutes = TimeUnit.MILLISECONDS.toMinutes( t - TimeUnit.HOURS.toMillis( hours ) );
	    long seconds = TimeUnit.MILLISECONDS.toSeconds( t - TimeUnit.HOURS.toMillis( hours ) - TimeUnit.MINUTES.toMillis( minutes ) );
	    return String.format( "%02d:%02d:%02d", hours, minutes, seconds );
     }
	 
	/**
	 * True while graph generation is unconfigured or switched on; false only after
	 * setDependencyGraphGeneration(false).
	 */
	private boolean continueCompilation() {
		return ((generateDependencyGraph == null) || (generateDependencyGraph == true));
	}

	public ICompilationResult doItFileNameBasic(BasicFile bf, boolean strict) {
		return doItFileNameBasic(bf, strict, TAFJSystem.getInstance().getProperty(
				"temn.tafj.compiler.default.jar.name", "T24.NoPackage"), false);
	}

	/**
	 * Compiles one file immediately. The file is also added to the queue, so later files in the
	 * same batch can find it there when looking up a component definition.
	 */
	public ICompilationResult doItFileNameBasic(BasicFile bf, boolean strict, String jarName, boolean bNameMerge) {
		String jarFullName = "";

		BasicFile currentFile = addKnownBASICFile(bf);
		if (currentFile == null) {
			CompilationResult cr = new CompilationResult();
			cr.setStatus(1);
			return cr;
		}

 		return processFileMain(currentFile, jarFullName, strict, jarName, bNameMerge);
	}

	/**
	 * Records the file's parent directory in the shared static context before compiling, so any
	 * code that reads pathNameBasicUser during this compilation sees the current file's directory.
	 */
	private ICompilationResult processFileMain(BasicFile currentFile, String jarFullName, boolean strict,
			String jarName, boolean bNameMerge) {

		if (logger.isInfoEnabled())
			logger.info("Process main of :" + currentFile.getName());

		StaticContext.getInstance().pathNameBasicUser = currentFile.getParent();

 		return compileFileMain(currentFile, jarFullName, strict, jarName, bNameMerge);
	}

	/***************************************************************************
	 * Parse stream, analyse and do semantic checks
	 **
	 * 
	 * @param file
	 * @return
	 */
	public Analyser parserStream(BasicFile file) {

		// Parses and runs semantic analysis only: there is no tree walk and no scheduled
		// compilation, and the caller inspects the returned analyser for its findings.
		Analyser analyser = initAnalyser(file);
		analyser.tableInsert = tableInsert;
		translator.parseStream(file, analyser);
		analyser.analyse();

		return analyser;
	}

	/**
	 * Same as the single-argument form, but the source text is read from the given reader rather
	 * than from the file's own stream.
	 */
	public Analyser parserStream(BasicFile file, StringReader r) {

		Analyser analyser = initAnalyser(file);
		analyser.tableInsert = tableInsert;
		translator.parseStream(file, analyser, r);
		analyser.analyse();

		return analyser;
	}

	/**
	 * Returns an empty string if compression throws.
	 */
	public static String getFileContentsCompressed(BasicFile bf) {

		byte[] i = getFileContents(bf);
		String result = "";
		try {
			result = compressAndBase64(i);
		} catch (Exception e) {
		}

		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static byte[] getFileContents(BasicFile f) {

		StringBuffer sb = new StringBuffer();

		try {
			// With the grammar parser (Component.g), callers parse the definition with that
			// grammar: it is kept as written.
			if (!TAFJSystem.getInstance().getProperty("temn.tafj.compiler.use.old.component.parser", true)) {
				return f.loadOriginalContents();
			}

			DSLParser dslp = new DSLParser(f.getInputStream());

			dslp.parse(ComponentRawParser.INSTANCE);

			sb.append("component").append(" ").append(dslp.getComponentName()).append("\n");
			sb.append("metamodelVersion").append(" ").append(dslp.getMetamodelVersion()).append("\n");
			if (dslp.getVersion() != null)
				sb.append("@Version").append(" ").append(dslp.getVersion()).append("\n");
			if (dslp.getAPIClass() != null)
				sb.append("@APIClass").append(" ").append(dslp.getAPIClass()).append("\n");

			// The raw-type cast lets the untyped item list be iterated as DSLBlock elements.
			for (DSLBlock n : (ArrayList<DSLBlock>) (ArrayList) dslp.getItems()) {
				if ((Object) n instanceof Table)
					sb.append("\n").append((char) (ASCII_FS)).append("\n");
				sb.append(n.toString());
				if ((Object) n instanceof com.fendenor.tafj.component.parser.Enum) {
					com.fendenor.tafj.component.parser.Enum e = (com.fendenor.tafj.component.parser.Enum) (Object) n;
					// Each enum value string becomes a constant by rewriting ' TO ' as ' = ': 'RED
					// TO 1' becomes 'public constant RED = 1'. After the values, one more constant
					// '<enum>.values' holds all values in quotes.
					for (String s : (List<String>) (List) e.getValuesAsConstant()) {
						sb.append("\n").append("public constant ").append(s.replace(" TO ", " = "));
					}
					sb.append("\n").append("public constant " + e.name + ".values = \""
							+ e.getAllValues() + "\"");
				}
				sb.append("\n");
			}

			List<Constant> cr = new ArrayList<Constant>();

			// A definition built in memory carries its complex file directly, as the YAML path
			// sets it. Otherwise the search for .domain and .complex files starts from the
			// definition's parent; .complex files go to the complex parser and the rest to the
			// domain parser.
			if (f.getRelatedComplex() != null) {
				cr.addAll((List) ComplexRawParser.INSTANCE.parse(f.getRelatedComplex()
						.getInputStream()));
			} else {
				SimpleFileFinder sff = SimpleFileFinder.INSTANCE;
				for (File o : sff.findFilesFromParent(f.getFile(), new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".domain") || name.endsWith(".complex");
					}
				})) {
					if (o.getName().endsWith(".complex")) {
						cr.addAll((List) ComplexRawParser.INSTANCE.parse(o));
					} else {
						cr.addAll((List) DomainRawParser.INSTANCE.parse(o));
					}
				}
			}

			// Each gathered constant is emitted as 'public constant NAME(NAME) = value', with the
			// name repeated in parentheses.
			for (Constant o : cr) {
				sb.append("\n").append("public constant " + o.name + "(" + o.name + ") = "
						+ o.getValue());
			}
		} catch (Exception e) {
			logger.error("Exception in compiler", e);
		}

		return sb.toString().getBytes();
	}

	/**
	 * Compresses with DEFLATE at best compression, drains the output in 512-byte chunks until the
	 * compressor reports finished, then Base64-encodes the result; uncompress reverses this. The
	 * buffer starts at the input size and grows if the compressed data is larger.
	 */
	public static String compressAndBase64(byte[] input) throws Exception {

		byte[] output = null;

		// Compressor with highest level of compression
		Deflater compressor = new Deflater();
		compressor.setLevel(Deflater.BEST_COMPRESSION);

		// Give the compressor the data to compress
		compressor.setInput(input);

		// Create an expandable byte array to hold the compressed data.
		// It is not necessary that the compressed data will be smaller than
		// the uncompressed data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

		// Compress the data
		compressor.finish();
		byte[] buf = new byte[512];
		while (!compressor.finished()) {
			int count = compressor.deflate(buf);
			bos.write(buf, 0, count);
		}
		bos.close();

		// Get the compressed data
		output = bos.toByteArray();
		compressor.end();

		String s = new String(Base64.encode(output));
		bos.close();

		return s;
	}

	/**
	 * Reverses compressAndBase64. If inflate yields nothing while it needs more input or a
	 * dictionary, the data is incomplete or not in that format; a DataFormatException is raised so
	 * the loop ends. That error and any decoding failure are logged, and null is returned. The
	 * text is decoded with the default charset.
	 */
	public static String uncompress(String input) {

		try {
			byte[] b = Base64.decode(input);
			// Decompressor
			Inflater decompressor = new Inflater();
			decompressor.setInput(b);
			// Create an expandable byte array to hold the decompressed data
			ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
			// Decompress the data and write it to the output stream
			byte[] buf = new byte[1024];
			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					throw new DataFormatException("Incomplete compressed data");
				}
				bos.write(buf, 0, count);
			}
			bos.close();

			// Get the decompressed data
			byte[] output = bos.toByteArray();
			decompressor.end();
			return new String(output);
		} catch (Exception e) {
			logger.error("Exception in compiler", e);
		}
		return null;
	}

	/**
	 * Parses without analysis or translation, marks the file processed, and returns the component
	 * rule findings collected during the parse; on any exception it logs the error and returns an
	 * empty array.
	 */
	public ComponentIncorporationItem[] doComponentIncorporation(BasicFile file) {

		boolean validateClear = true;
		try {
			Analyser analyser = initAnalyser(file);
			analyser.tableInsert = tableInsert;
			translator.parse(file, analyser);
			file.setIsProcessed();
			return analyser.validateComponentRulesAndClear(validateClear);
		} catch (Exception e) {
			logger.error("Exception in compiler", e);
		}
		return new ComponentIncorporationItem[0];
	}
	
	/**
	 * Public entry without a pre-parsed component result; the private overload receives one when
	 * it compiles the BASIC generated from a component.
	 */
	public ICompilationResult compileFileMain(BasicFile inputBasicFile, String fullJarDirectory,
			boolean userStrictCompilation, String jarName, boolean bNameMerge) {
		return compileFileMain(inputBasicFile, fullJarDirectory, userStrictCompilation, jarName, bNameMerge, null);
	}

	/**
	 * Dispatches by file type. IGNORE returns status 1, Java sources go straight to the in-memory
	 * compiler, and INSERT and DATA files are logged and skipped. COMPONENT, COMPLEX, TABLE_DEF
	 * and YAML files have their own generators; all other files are precompiled, parsed, checked
	 * against their component, translated to Java and scheduled. Several branches recurse with
	 * generated files typed GENERATED, which are not counted as requests and skip the name and
	 * component checks.
	 */
	private ICompilationResult compileFileMain(BasicFile inputBasicFile, String fullJarDirectory,
			boolean userStrictCompilation, String jarName, boolean bNameMerge, ComponentRawParserResult componentResult) {

		CompilationResult cr = new CompilationResult();

		if (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.IGNORE) {
			cr.setStatus(1);
			return cr;
		}

		StaticContext context = StaticContext.getInstance();

		// Progress is displayed only in working mode 3
		boolean modeProgress = (context.modeWorking == 3);

		// A Java source is compiled only if its path contains '/Source/Java/' followed by its
		// package path; otherwise the empty result, with status 0, is returned. For
		// '/w/Proj/Source/Java/com/x/A.java' with package 'com/x', the match is at the index of
		// '/Source/Java'.
		if (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.JAVA) {
			String s = inputBasicFile.getAbsolutePath().replace('\\', '/');
			String pc = "/Source/Java/" + inputBasicFile.getJavaPackage().replace('.', '/');
			int i = s.indexOf(pc);
			if (i < 0) {
				return cr;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				baos.write(inputBasicFile.loadOriginalContents());

				// create the analyser for the Java file
				Analyser analyser = initAnalyser(inputBasicFile);
				// package used to load java class from JavaCompiler
				analyser.fileNameJava = inputBasicFile.getFileName();
				analyser.setPackageJava(inputBasicFile.getJavaPackage());

				String jar = jarName.replace('.', '_');

				// Without name merging, the jar is named after the directory just before
				// '/Source/Java', with dots turned into underscores: 'Proj.Core' gives
				// 'Proj_Core.jar'. With merging, the given jar name is used, also with
				// underscores.
				if (!bNameMerge) {
					int i0 = s.lastIndexOf('/', i - 1);
					if (i0 > 0) {
						jar = s.substring(i0 + 1, i).replace('.', '_');
					}
				}

				// Jar and zip files directly inside '<project>/Libs' are handed to the compiler as
				// extra classpath entries; subdirectories are not listed.
				List<File> projectLibs = null;
				if (i > 0) {
					File f = new File(s.substring(0, i));
					if (f.exists()) {
						f = new File(f, "Libs");
						if (f.exists()) {
							projectLibs = new ArrayList<File>();
							for (File fl : f.listFiles()) {
								if (fl.isFile()) {
									String n = fl.getName();
									if (n.endsWith(".jar") || n.endsWith(".zip")) {
										projectLibs.add(fl);
									}
								}
							}
						}
					}
				}

				nbRequested++;

				if (modeProgress)
					context.raiseEventPrint(sdf.format(new Date()) + " Compiling " + inputBasicFile.getName() + "...");
				_memCompiler.sheduleCompilation(analyser, inputBasicFile, baos, cr, jar + ".jar", bNameMerge,
						projectLibs);
				baos.close();
				if (modeProgress)
					context.endLineDONE(out);
				return cr;
			} catch (Exception e) {
				logger.error("Exception in compiler.", e);
			}
		}

		// Strict compilation requires both the caller's request and internal development. Strict
		// reporting additionally needs the strictReporting system property, and then
		// ShowAndRecordError diverts errors into log lines.
		boolean strictCompilation = userStrictCompilation && internalDevelopment;

		boolean strictReporting = false;
		if (strictCompilation)
			strictReporting = (null != System.getProperty("strictReporting"));

		// The precompiler is looked up once per instance; the report path property is passed on
		// when it is not null.
		if (JBCP == null) {
			JBCP = getJBCPrecompiler();
			String sonarReportPath = TAFJSystem.getInstance().getProperty(
					"temn.tafj.precompiler.sonar.report.path", ConstantsKeyCompiler.DEFAULT_PROP_SONAR_REPORT_PATH);
			if (sonarReportPath != null) {
				JBCP.setSonarReportPath(sonarReportPath);
			}
		}

		// Code rating applies only to programs, subroutines and functions. In progress mode, a
		// file that has a validation code but no strict flag is marked as changed code.
		Analyser analyser = initAnalyser(inputBasicFile);
		// Rating only for programs, subroutines and functions
		boolean _buildRating = (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.PROGRAM
				|| inputBasicFile.getFileType() == BasicFile.FILE_TYPE.SUBROUTINE || inputBasicFile
				.getFileType() == BasicFile.FILE_TYPE.FUNCTION);
		if (_buildRating && modeProgress) {
			ValidationCodeUpdater vcu = null;
			vcu = new ValidationCodeUpdater(internalDevelopment, inputBasicFile.getFile());
			if (vcu.hasValidationCode() && !vcu.hasStrictFlag())
				analyser.setChangedCode(true);
		}
		// Tenant mode
		if (_buildRating && StaticContext.getInstance().packageJavaForTenant != null
				&& (!"com.fendenor.t24".equals(StaticContext.getInstance().packageJavaForTenant)))
			analyser.setTenant(true);

		// The component result is null for ordinary calls and is set when this call compiles BASIC
		// generated from a component.
		analyser.setIsInternalDevelopment(internalDevelopment);
		analyser.setComponentParserResult(componentResult);

		// INSERT and DATA files fall through to the final else, which logs a warning and returns
		// status 0.
		if (inputBasicFile.getFileType() != BasicFile.FILE_TYPE.INSERT
				&& inputBasicFile.getFileType() != BasicFile.FILE_TYPE.DATA) {

			// Night builds, detected by a system property, and routines named CONV.* or DAS.* are
			// always non-strict. Otherwise, for code units under internal development,
			// NonStrictRoutines decides by file name, unless strict reporting is active.
			if (inputBasicFile.getFileType() != BasicFile.FILE_TYPE.GENERATED) {
				nbRequested++;// count compilable input files, but not tempfiles

				// Night build and CONV./DAS. routines are not compiled in strict mode
				boolean isNightBuild = System.getProperty("TAFJNightBuild") != null;
				boolean isGeneratedLocals = inputBasicFile.getName().startsWith("CONV.")
						|| inputBasicFile.getName().startsWith("DAS.");
			
				if (!isNightBuild && !isGeneratedLocals) {
					if (
						internalDevelopment 
						&& (
							inputBasicFile.getFileType() == BasicFile.FILE_TYPE.SUBROUTINE 
							|| inputBasicFile.getFileType() == BasicFile.FILE_TYPE.PROGRAM 
							|| inputBasicFile.getFileType() == BasicFile.FILE_TYPE.FUNCTION
						)
					) {
						if (!strictReporting) { 
							strictCompilation = NonStrictRoutines.isStrict(inputBasicFile.getName());
						}
					}
				} else {
					strictCompilation = false;
				}
			}

			String fileName = null;

			if (modeProgress && inputBasicFile.getFileType() != BasicFile.FILE_TYPE.GENERATED) {
				context.raiseEventPrint(sdf.format(new Date()) + " Compiling " + inputBasicFile.getName() + "...");
			}
			
			// bNotStrict relaxes the analyser only for merged-jar, non-progress, non-strict
			// builds; in every other case the analyser is set to strict mode further down.
			boolean bNotStrict = (!strictCompilation && bNameMerge && !modeProgress);

			/*
			 * Each file name is surrounded by a leading and a trailing
			 * delimiter. Clear the builder in case it wasn't
			 */
			if (Boolean.TRUE.equals(generateDependencyGraph)) {
				// A new builder for each file keeps entries from earlier files out of this file's
				// dependency line.
				dependencyBuilder = new StringBuilder();
				dependencyBuilder.append(fileStartTag);
				dependencyBuilder.append(inputBasicFile.getName());
				dependencyBuilder.append(fileEndTag);
			}
			/*
			 * Handle component translation.
			 */
			boolean isComponent = false;
			// A component definition is translated to BASIC first. The generated file replaces
			// inputBasicFile and is compiled through a recursive call. The published Java API, the
			// REST service and the enterprise artefacts are then produced from the same parse.
			if (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.COMPONENT) {
				isComponent = true;
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("Translating component definition to BASIC");
					}
					if (useOldDSLParser) { // PARSER: Component precompile = old vs new
						// Create a new instance of the parsed result
						ComponentRawParserResult componentParserResult = null;
						Exception error = null;

						try {
							// Parse the component definition and generate basic
							// insert file.
							componentParserResult =
									ComponentRawParser.INSTANCE.DSLToJBC(loader, inputBasicFile, _toCompile, cr);
							// The parser reports failures through getError rather than by
							// throwing; rethrowing here sends them to the catch below, which
							// records them at the reported line.
							if (error == null) {
								error = componentParserResult.getError();
								if (error != null) {
									throw error;
								}
							}

							// Implementations must not be named <MOD>.<COMPONENT>.<METHOD>
							if (componentParserResult.getDslp() != null) {
								// Rejects an implementation named exactly <component>.<method>,
								// compared case-insensitively: for component 'AB.CUST' and method
								// 'get', the implementation 'ab.cust.GET' is refused at the
								// method's line.
								ArrayList<Method> methodList =
										componentParserResult.getDslp().getItems(ItemType.METHOD);
								String moduleName = componentParserResult.getDslp().getComponentName();
								for (Method m : methodList) {
									if (((moduleName + "." + m.name).equalsIgnoreCase(m.subroutine))) {
										throw (new ComponentParserException(
												m.LineNo,
												m.subroutine + " : " + "Implementation must be different than <MOD>.<COMPONENT>.<METHOD> in a insensitive comparison."));
									}
								}
							}

							// Store the parser result for this component so that
							// the analyser
							// has it when it gets to compiling this component
							analyser.setComponentParserResult(componentParserResult);
							// From here on inputBasicFile is the generated BASIC, typed GENERATED,
							// so the recursive call neither counts it as a request nor re-enters
							// this branch. The cache refresh below stores it under its name.
							inputBasicFile = componentParserResult.getBasicFile();
							inputBasicFile.setFileType(BasicFile.FILE_TYPE.GENERATED);

							compileFileMain(inputBasicFile, fullJarDirectory, strictCompilation, jarName,
									bNameMerge, analyser.getComponentParserResult());

							if (componentParserResult.getDslp() != null) {

								// Generate java API
								boolean publishedAPIRequired = false;
								boolean requirePublishedInterfaces = false;
								boolean requirePublishedMembers = false;

								// Check if we have any constructors to handle
								ArrayList<Member> members = componentParserResult.getDslp().getItems(ItemType.MEMBER);
								// Members require a published API with constructors, and so does
								// any published enum or published method; published interfaces add
								// the interface part. The labelled blocks stop scanning at the
								// first published item.
								if (members.size() > 0) {
									publishedAPIRequired = true;
									requirePublishedMembers = true;
								}

								// Check if we have any published enums
								ArrayList<com.fendenor.tafj.component.parser.Enum> enums =
										componentParserResult.getDslp().getItems(ItemType.ENUM);
								findPublishedEnum: {
									if (publishedAPIRequired == false) {
										for (com.fendenor.tafj.component.parser.Enum enumItem : enums) {
											if (enumItem.scope == Scope.PUBLISHED) {
												publishedAPIRequired = true;
												requirePublishedMembers = true;
												break findPublishedEnum;
											}
										}
									}
								}

								// Determine if we have published items

								ArrayList<Method> methods = componentParserResult.getDslp().getItems(ItemType.METHOD);
								findPublishedMethod: {
									if (publishedAPIRequired == false) {
										for (Method method : methods) {
											if (method.scope == Scope.PUBLISHED) {
												publishedAPIRequired = true;
												requirePublishedMembers = true;
												break findPublishedMethod;
											}
										}
									}
								}

								// Determine if we have any tables to handle
								ArrayList<Table> tables = componentParserResult.getDslp().getItems(ItemType.TABLE);
								// Every table block is compiled to its own class, whatever the
								// outcome of the published checks.
								for (Table t : tables) {
									compileTable(t, cr, bNameMerge, context.modeGenerateJava, context.pathNameJava,
											inputBasicFile);
								}

								// Check if you have any published Interface
								ArrayList<Interface> interfaces = componentParserResult.getDslp().getItems(
										ItemType.INTERFACE);
								// Non-published interfaces are removed from the list, so the later
								// size checks and the generation see only published ones.
								Iterator<Interface> iter = interfaces.iterator();
								while (iter.hasNext()) {
									Interface o = iter.next();
									if (o.scope != Scope.PUBLISHED) {
										iter.remove();
									} else {
										requirePublishedInterfaces = true;
										publishedAPIRequired = true;
									}
								}

								// If we have any public members, methods,
								// interfaces, enums or constructors
								if (publishedAPIRequired && (methods.size() > 0 || interfaces.size() > 0
										|| enums.size() > 0 || members.size() > 0)) {

									String componentName = componentParserResult.getDslp().getComponentName();

									// Define the class name
									String apiClassName = componentParserResult.getDslp().getAPIClass();

									if (apiClassName == null)
										apiClassName = componentName;

									// Extract the package from the className
									String className;
									String packageName;
									// Splits the API class name at its last dot and lower-cases
									// the package: 'Ab.Cust.CustApi' gives class 'CustApi' in
									// package 'ab.cust'. A name with no dot after its first
									// character keeps the whole name as the class, with an empty
									// package.
									int lastDot = apiClassName.lastIndexOf('.');
									if (lastDot > 0) {
										className = apiClassName.substring(lastDot + 1);
										packageName = apiClassName.substring(0, lastDot).toLowerCase();
									} else {
										className = apiClassName;
										packageName = "";
									}

									// Create new published API generator
									PublishedAPIGenerator generator =
											new PublishedAPIGenerator(packageName, className, requirePublishedMembers,
													requirePublishedInterfaces);
									generator.setComponentVersion(componentParserResult.getDslp().getVersion());

									// Create Javadoc if a javadoc generator was
									// provided
									JavadocClass javadocClass = null;
									// Javadoc is collected only when a generator exists, which
									// means this instance was built with the compiler; its
									// contents travel with the scheduled compilation.
									if (_javaDocGenerator != null) {
										javadocClass =
												_javaDocGenerator.addCLass(new JavadocClass(generator.getPackage(),
														className, componentName));
										javadocClass.setClassLevelDoc(componentParserResult.getDslp()
												.getComponentComment());

										if (requirePublishedMembers)
											generator.addConstructorsToJavaDoc(javadocClass);
									}

									// Generate the published API elements
									if (publishedAPIRequired
											&& (methods.size() > 0 || interfaces.size() > 0 || enums.size() > 0 || members
													.size() > 0)) {

										// Only published members, enums and methods are generated;
										// the interface list already holds only published entries.
										for (Member member : members) {
											if (member.scope == Scope.PUBLISHED)
												generator.generateMember(member, javadocClass);
										}

										for (com.fendenor.tafj.component.parser.Enum enumItem : enums) {
											if (enumItem.scope == Scope.PUBLISHED)
												generator.generateEnumerations(enumItem, javadocClass);
										}

										for (Method m : methods) {
											if (m.scope == Scope.PUBLISHED)
												generator.generateMethod(m, javadocClass);
										}

										for (Interface interfaceItem : interfaces)
											generator.generateInterface(interfaceItem, javadocClass);

										byte[] apiJava = generator.finalise();

										// With Java generation on, the source is also written
										// under pathNameJava in the generator's package directory.
										// Write failures are logged, and compilation still
										// proceeds from memory.
										if (context.modeGenerateJava) {
											File output =
													new File(context.pathNameJava
															+ File.separatorChar
															+ generator.getPackageSlash().replace('.',
																	File.separatorChar), className + ".java");

											if (!output.getParentFile().exists())
												output.getParentFile().mkdirs();

											FileOutputStream fos = null;
											try {
												fos = new FileOutputStream(output);

												fos.write(apiJava);
												fos.flush();
											} catch (Exception e) {
												logger.error("Failed to save java file.", e);
											} finally {
												try {
													fos.close();
												} catch (Exception e) {
												}
											}
										}

										// Generate the JAVA class for this API
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										baos.write(apiJava);

										File classesDirectory = new File(TAFJSystem.getInstance().getProperty(
												"temn.tafj.directory.classes",
												ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));
										TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generate.jar", true);
										String generatedJarDirectory = TAFJSystem.getInstance().getProperty(
												"temn.tafj.compiler.generated.jar.dir",
												new File(classesDirectory.getParent(), "jars").getAbsolutePath());
										new File(generatedJarDirectory);

										// The analyser is reused for the API class, so its Java
										// file name and package are switched to that class before
										// it is scheduled into '<component with underscores>.jar'.
										analyser.fileNameJava = className + ".java";
										analyser.setPackageJava(generator.getPackage());

										// Check of enum
										if (componentParserResult.getDslp().getItems(ItemType.ENUM).size() > 0)
											analyser.setContainsEnum(true);

										_memCompiler.sheduleCompilation(analyser, null, baos, cr, componentName
												.replace('.', '_') + ".jar", bNameMerge,
												(javadocClass != null) ? javadocClass.getContentsToDistribute() : null,
												null);
										baos.close();
									}
								}

								/*
								 * Here we generate Restful Service if we find
								 * a Restful Method
								 */
								String className = componentParserResult.getDslp().getComponentName().replace('.', '_');

								// Each method that carries a web-service verb gets an endpoint in
								// a generated REST class named after the component with
								// underscores. It is packaged as a war whose name is lower-cased
								// with underscores turned into hyphens: 'AB_Cust' gives
								// 'ab-cust.war'.
								List<Method> wsEntries = new ArrayList<Method>();
								for (Method m : methods) {
									if (m.getWSVerb() != null) {
										wsEntries.add(m);
									}
								}

								if (wsEntries.size() > 0) {
									// Create new Restful service generator
									RestFullServiceGenerator generator =
											new RestFullServiceGenerator("com.fendenor.t24.api.rest", className,
													componentParserResult.getDslp().getAnnotations());

									for (Method m : methods) {
										if (m.getWSVerb() != null) {
											generator.generateMethod(m, new JavadocClass("abc.def", "xyz", "XX.yyy"));
										}
									}

									ByteArrayOutputStream restFullService = generator.finalise();

									Analyser serviceAnalyser = initAnalyser(inputBasicFile);
									serviceAnalyser.fileNameJava = className + ".java";
									serviceAnalyser.setPackageJava("com.fendenor.t24.api.rest");

									if (context.modeGenerateJava) {
										File output = new File(context.pathNameJava + File.separatorChar
												+ "com.fendenor.t24.api.rest".replace('.', File.separatorChar),
												className + ".java");

										if (!output.getParentFile().exists())
											output.getParentFile().mkdirs();

										FileOutputStream fos = null;
										try {
											fos = new FileOutputStream(output);
											fos.write(restFullService.toByteArray());
											fos.flush();
										} catch (Exception e) {
											logger.error("Failed to save java file.", e);
										} finally {
											try {
												fos.close();
											} catch (Exception e) {
											}
										}
									}

									String warName = className.toLowerCase().replace("_", "-");
									_memCompiler.sheduleCompilation(serviceAnalyser, null, restFullService, cr,
											warName + ".war", bNameMerge, null, generator.getWebXml());

									restFullService.close();
								}

								// Definitions whose metamodel version starts with '1.30.' also
								// produce enterprise artefacts; each one is compiled recursively
								// as a GENERATED file with the same component result.
								if (componentParserResult.getDslp().getMetamodelVersion().startsWith("1.30.")) {
									BasicFile[] files = EnterpriseArtefactsGenerator.INSTANCE.generate(inputBasicFile);

									if (files.length > 0)
										for (BasicFile file : files) {
											file.setFileType(FILE_TYPE.GENERATED);
											compileFileMain(file, fullJarDirectory, strictCompilation, jarName,
													bNameMerge, analyser.getComponentParserResult());
									}
								}
							}

							if (error == null) {
								error = componentParserResult.getError();
								if (error != null) {
									throw error;
								}
							}

							// Refresh the cached definition of this component
							ComponentIntrospector ci = new ComponentIntrospector();
							// Drops and re-registers the cached definition under the generated
							// file's name, so later lookups in this run see the new definition.
							String name = inputBasicFile.getName();
							ci.removeFromCache(name);
							ci.setDefinition(name, inputBasicFile);

						} catch (Exception e) {

							// The line defaults to 1 unless the parser exception carries one. The
							// error ends the progress line and aborts this component with the
							// recorded status.
							int line = 1;

							if (e instanceof ComponentParserException) {
								line = ((ComponentParserException) e).getLine();
							}

							if (modeProgress)
								context.endLineERROR(out);

							ShowAndRecordError(analyser, e.getMessage(), inputBasicFile, line, cr);
							return cr;
						}
					} else {
						// In this pipeline the precompiler writes BASIC to a temp file and the
						// component file is redirected to it, so the code below parses the
						// generated BASIC.
						inputBasicFile = doComponentCompile(inputBasicFile, cr);
						// Refresh the cached definition of this component, as the other parser path does
						ComponentIntrospector ci = new ComponentIntrospector();
						ci.removeFromCache(inputBasicFile.getName());
						ci.setDefinition(inputBasicFile.getName(), inputBasicFile);
					}
				} catch (Exception e) {
					// Grammar errors are reported at their own line; other failures point at the
					// file's name definition line.
					if (modeProgress)
						context.endLineERROR(out);
					// A grammar error of the definition is reported at its own line
					ShowAndRecordError(analyser, "Failed to translate component " + inputBasicFile.getName() + " "
							+ e.getMessage(), inputBasicFile,
							e instanceof RecognitionException ? ((RecognitionException) e).getLine() : inputBasicFile.getNameDefinitionLine(), cr);
					return cr;
				}
			} else if (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.COMPLEX) {
				boolean jarNameMerge = bNameMerge;
				boolean generateClassFiles = context.modeGenerateJava;
				String fullPathName = context.pathNameJava;
				BasicFile inputFile = inputBasicFile;
				try {
					if (inputBasicFile.getFile().exists()) {
						compileDotComplex(inputBasicFile, cr, jarNameMerge, generateClassFiles, fullPathName, inputFile);
					} else {
						compileDotComplex(inputBasicFile, cr, jarNameMerge, generateClassFiles, fullPathName, inputFile,
								inputBasicFile.getNameNoExt() + ".jar");
					}

					if (modeProgress)
						context.endLineDONE(out);

				} catch (Exception e) {
					if (modeProgress)
						context.endLineERROR(out);
					cr.setStatus(-3);
					cr.addMarker(new CompilationMarker(1, e.getMessage(), ICompilationMarker.MARKER_TYPE.ERROR));
				}

				return cr;
			} else if (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.TABLE_DEF) {

				boolean jarNameMerge = bNameMerge;
				boolean generateClassFiles = context.modeGenerateJava;
				String fullPathName = context.pathNameJava;
				BasicFile inputFile = inputBasicFile;
				// compileTableDef sets status -3 on failure, and that status decides how the
				// progress line ends.
				compileTableDef(inputBasicFile, cr, jarNameMerge, generateClassFiles, fullPathName, inputFile);

				if (modeProgress) {
					if (cr.getStatus() < 0)
						context.endLineERROR(out);
					else
						context.endLineDONE(out);
				}

				return cr;
			} else if (inputBasicFile.getFileType() == BasicFile.FILE_TYPE.YAML) {
				boolean jarNameMerge = bNameMerge;
				boolean generateClassFiles = context.modeGenerateJava;
				String fullPathName = context.pathNameJava;
				BasicFile inputFile = inputBasicFile;
				try {

					// A YAML file yields three products: an in-memory complex file and an
					// in-memory component file, both named after the YAML path without '.yaml' and
					// each compiled recursively with merging on and strict mode off, and a helper
					// Java class.
					YamlRawParser parser = new YamlRawParser(inputBasicFile.getFile());

					String fileNamePrefix = inputBasicFile.getAbsolutePath();

					if (fileNamePrefix.endsWith(".yaml")) {
						fileNamePrefix = fileNamePrefix.substring(0, fileNamePrefix.length() - ".yaml".length());
					}

					if (modeProgress)
						context.raiseEventPrint("\n");

					BasicFile bfComplex = new BasicFile(fileNamePrefix + ".complex");
					bfComplex.setOriginalContents(new String(parser.getComplexContents()));
					compileFileMain(bfComplex, "", false, "", true);

					if (modeProgress)
						context.raiseEventPrint("\n");

					// The component is compiled after the complex file and linked to it, so
					// getFileContents takes its constants from that complex file instead of
					// searching the disk.
					BasicFile bfComponent = new BasicFile(fileNamePrefix + ".component");
					bfComponent.setOriginalContents(new String(parser.getComponentContents()));
					bfComponent.setRelatedComplex(bfComplex);

					compileFileMain(bfComponent, "", false, "", true);

					String microServicesClassName = parser.getComponentName().replace('.', '_');
					ByteArrayOutputStream microServicesHelper = new ByteArrayOutputStream();
					microServicesHelper.write(parser.getMicroServicesHelperContents());

					Analyser serviceAnalyser = initAnalyser(inputBasicFile);
					// The helper is named '<component with underscores>_Helper.java' and is
					// scheduled into '<component with underscores>.jar'.
					serviceAnalyser.fileNameJava = microServicesClassName + "_Helper.java";
					serviceAnalyser.setPackageJava("com.fendenor.t24");

					if (context.modeGenerateJava) {
						File output = new File(context.pathNameJava + File.separatorChar
								+ "com.fendenor.t24".replace('.', File.separatorChar), serviceAnalyser.fileNameJava);

						if (!output.getParentFile().exists())
							output.getParentFile().mkdirs();

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(output);
							fos.write(microServicesHelper.toByteArray());
							fos.flush();
						} catch (Exception e) {
							logger.error("Failed to save java file.", e);
						} finally {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}

					_memCompiler.sheduleCompilation(serviceAnalyser, null, microServicesHelper, cr, microServicesClassName
							+ ".jar", bNameMerge, null, null);
					microServicesHelper.close();
				} catch (Exception e) {
					// YAML failures set status -1 and are only logged, with no marker added.
					cr.setStatus(-1);
					logger.error("Exception in compiler", e);
				}
				return cr;
			} else if (inputBasicFile.getFileType() != BasicFile.FILE_TYPE.GENERATED) {
				// Other non-generated sources go through the component precompiler first; a
				// failure there marks the file processed, so the check below returns immediately.
				doPrecompilation(inputBasicFile, cr, context);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("BasicCompiler->compileFileMain='" + inputBasicFile.getAbsolutePath() + "'");
				logger.debug("\t\tBasicFile='" + inputBasicFile.getName() + "' isProcessed ='"
						+ inputBasicFile.isProcessed() + "'");
				logger.debug("\t\tBasicFile='" + inputBasicFile.getName() + "' isReplaced ='"
						+ inputBasicFile.isReplaced() + "'");
				if (inputBasicFile.getFile() != null)
					logger.debug("File : " + inputBasicFile.getFile().getAbsolutePath());
			}

			// Also reached after the component branch: the recursive call already parsed and
			// marked the generated file, so the outer call stops here.
			if (inputBasicFile.isProcessed()) {
				// already processed
				return cr;
			}

			ErrorEBCompile = "";

			analyser.setStrictMode(!bNotStrict);

			// For a component, the BASIC package is the file name without '.component', so
			// 'AB.Cust.component' gives 'AB.Cust'; any using clauses are cleared.
			if (isComponent) {
				fileName = inputBasicFile.getName();
				int i = fileName.lastIndexOf(".component");
				if (i > 0)
					fileName = fileName.substring(0, i);

				try {
					analyser.setPackageBasic(fileName);
				} catch (TokenStreamException e) {
				}
				analyser.getUsings().clear();
			}

			analyser.tableInsert = tableInsert;
			if (logger.isDebugEnabled()) {
				logger.debug("BasicCompiler->parse file='" + inputBasicFile.getAbsolutePath() + "'");
			}
			// Parser output on the error stream is captured for the duration of the parse; the
			// finally block restores the stream even if parsing throws.
			CaptureOut captureOut = new CaptureOut(new ByteArrayOutputStream());
			captureOut.shiftWith(err);
			try {
				translator.parse(inputBasicFile, analyser);
			} finally {
				captureOut.shiftBack();
			}

			// A module listed as non-strict turns strictness off, even when the routine itself
			// would be strict.
			if (analyser.getPackageBasic() != null) {
				strictCompilation = strictCompilation
						&& NonStrictRoutines.isStrictModule(analyser.getRawPackageBasic());
			}

			/*
			 * Record the problems found by the parser.
			 */
			for (ProblemData p : analyser.listProblem) {
				// Parser problems with a type below 3 become warnings; 3 and above become errors
				// that set status -3. They are recorded without the analyser, so they go to the
				// logger rather than to the analyser trace.
				ShowAndRecordError(null, p.description, inputBasicFile, p.line, p.column, cr,
						p.type < 3 ? ICompilationMarker.MARKER_TYPE.WARNING
								: ICompilationMarker.MARKER_TYPE.ERROR);

			}

			// Marked processed before the checks below, so a second request for the same file
			// object in this run stops at the processed check.
			inputBasicFile.setIsProcessed();

			if (inputBasicFile.getFileType() != BasicFile.FILE_TYPE.GENERATED) {
				// A routine whose declared name differs from its file name is rejected, except for
				// the file named SLEEP$.
				String pathNameRelative = inputBasicFile.getName();

				// Process Sleep routine
				if (!"SLEEP$".equals(pathNameRelative) && inputBasicFile.hasWrongName()) {
					if (modeProgress)
						context.endLineERROR(captureOut);
					ShowAndRecordError(analyser, "Name must match filename : " + inputBasicFile.getName() + " != "
							+ inputBasicFile.getNameNoExt(), inputBasicFile, cr);
					return cr;
				}

				// Uninitialised variables are reported once per usage line: as errors when
				// variable-initialisation mode is on, otherwise as warnings, which happens only in
				// progress mode. CALLC is exempt. Outside progress mode the text is prefixed with
				// '[Line n]'.
				boolean alwaysInitVar = context.modeVariableInit;

				if (alwaysInitVar || modeProgress) {

					// Check variables initialisation
					for (VariableData vd : analyser.listVariable.getVariableTable().values()) {
						// CALLC is not checked
						if (!vd.isInitialised() && !"CALLC".equals(vd.nameVariable)) {
							HashSet<Integer> usageLines = vd.getUsageLines();
							final String msg = "The variable '" + vd.nameVariable + "' is not initialised.";
							for (Integer line : usageLines) {
								if (!modeProgress) {
									ShowAndRecordError(analyser, "[Line " + line + "] " + msg, inputBasicFile, line, 1,
											cr,
											alwaysInitVar ? ICompilationMarker.MARKER_TYPE.ERROR
													: ICompilationMarker.MARKER_TYPE.WARNING);
								} else {
									ShowAndRecordError(analyser, msg, inputBasicFile, line, 1, cr,
											alwaysInitVar ? ICompilationMarker.MARKER_TYPE.ERROR
													: ICompilationMarker.MARKER_TYPE.WARNING);
								}
							}
						}
					}
				}

				// Programs, test cases and components skip the component-usage checks. Under
				// strict compilation, other routines must name a component in $PACKAGE and match
				// one of its methods by implementation name, argument count, MAT usage and
				// FUNCTION versus SUBROUTINE. validComponentUsage ensures the progress line gets a
				// single ERROR ending.
				boolean validComponentUsage = true;
				if (isComponent
						|| inputBasicFile.getFileType() == BasicFile.FILE_TYPE.PROGRAM
						|| inputBasicFile.getFileType() == BasicFile.FILE_TYPE.TESTCASE) {

					analyser.clearTokenToValidate();

				} else {
					if (analyser.getPackageBasic() == null || analyser.getPackageBasic().length() == 0) {
						if (strictCompilation) {
							if (modeProgress && validComponentUsage)
								context.endLineERROR(captureOut);
							validComponentUsage = false;
							final String msg = "No component defined. $PACKAGE is mandatory !";
							ShowAndRecordError(analyser, msg, inputBasicFile, cr);
						}
					} else {
						// A component file queued in this batch is preferred when loading its
						// definition; the map used for the checks is then read through the loader
						// by package name.
						BasicFile compBasicFile = null;
						String compFile = analyser.getPackageBasic() + ".component";
						for (BasicFile bf : _toCompile) {
							if ((bf.getFileType() == FILE_TYPE.COMPONENT || bf.getFileType() == FILE_TYPE.GENERATED)
									&& compFile.equals(bf.getFileName())) {
								compBasicFile = bf;
								break;
							}
						}

						if (compBasicFile != null) {
							ComponentRawParser.INSTANCE.getComponentDefinition(compBasicFile,
									analyser.getPackageBasic());
						} else {
							ComponentRawParser.INSTANCE.getComponentDefinition(loader,
									analyser.getPackageBasic());
						}

						int nbArgs = analyser.getParamList().size();
						Map<String, ComponentMethodDefinition> mapDef = ComponentRawParser.INSTANCE
								.getComponentDefinition(loader, analyser.getPackageBasic());

						boolean isInternalComponent = false;

						// An empty definition map is an error under strict compilation. The
						// routine is then treated as internal, so the 'Wrong $PACKAGE' check below
						// does not add a second error.
						if (mapDef.size() == 0) {
							if (strictCompilation) {
								if (modeProgress && validComponentUsage)
									context.endLineERROR(captureOut);
								validComponentUsage = false;
								final String msg = "The component " + analyser.getPackageBasic()
										+ ".component define in $PACKAGE is not found (or is empty ?). Make sure to compile it before using it.";
								ShowAndRecordError(analyser, msg, inputBasicFile, cr);
							}
							isInternalComponent = true;
						} else {
							for (ComponentMethodDefinition def : mapDef.values()) {
								if (def.getType() == ItemType.METHOD) {

									List<ComponentMethodDefinition> defs = new ArrayList<ComponentMethodDefinition>();
									defs.add(def);
									if (def.getOverrides() != null)
										defs.addAll(def.getOverrides());

									// A method and its overrides are checked together; only
									// entries whose implementation names this file count, and the
									// first match ends the search.
									for (ComponentMethodDefinition _def : defs) {
										if (!_def.getJBC().equals(inputBasicFile.getName()))
											continue;

										isInternalComponent = true;

										// The parameter count must equal the definition's
										// arguments plus its constants, so two arguments and one
										// constant need exactly three parameters. A mismatch stops
										// further checks for this definition, including the
										// return-type check.
										if (_def.getNbArgs() + _def.getNbConstants() != nbArgs) {
											if (strictCompilation) {
												if (modeProgress && validComponentUsage)
													context.endLineERROR(captureOut);
												validComponentUsage = false;
												final String msg = "Nb Arguments ("
														+ nbArgs
														+ ") is not matching the component definition : "
														+ _def.getSignatureNoParam() + "("
														+ (_def.getNbArgs() + _def.getNbConstants())
														+ " params).";
												ShowAndRecordError(analyser, msg, inputBasicFile, cr);
											}

											break;
										} else if (strictCompilation) {
											// In strict mode, the MAT flag of the i-th BASIC
											// parameter must equal the array flag of the i-th
											// component variable; the counts have already matched
											// above.
											for (int i = 0; i < analyser.getParamList().size(); i++) {
												Parameter pa = analyser.getParamList().get(i);
												boolean aaRefBasic = pa.isArray();
												boolean aaCompBasic = ((Method) _def.getOriginalObject()).variables
														.get(i).isArray;
												String msg = null;
												if (aaRefBasic && !aaCompBasic)
													msg = "The parameter '"
															+ pa.getName()
															+ "' is not defined as array in component. Please remove the 'MAT'";
												else if (!aaRefBasic && aaCompBasic)
													msg = "The parameter '"
															+ pa.getName()
															+ "' is defined as array in component. Please add 'MAT'";

												if (msg != null) {
													if (modeProgress && validComponentUsage)
														context.endLineERROR(captureOut);
													validComponentUsage = false;
													ShowAndRecordError(analyser, msg, inputBasicFile, cr);
												}
											}
										}

										// Raise an error if subroutine or
										// function is not in line with
										// component definition
										if (_def.getReturnType() != null) {
											// A definition with a return type must be implemented
											// as a FUNCTION, and one without as a SUBROUTINE.
											// These errors are recorded whatever the strict
											// setting.
											if (inputBasicFile.getFileType() != FILE_TYPE.FUNCTION) {
												final String msg = "The definition of this Method ("
														+ _def.getSignature()
														+ ") is returning a value. This must be a FUNCTION.";
												if (modeProgress && validComponentUsage)
													context.endLineERROR(captureOut);
												validComponentUsage = false;
												ShowAndRecordError(analyser, msg, inputBasicFile, cr);
											}
										} else {
											if (inputBasicFile.getFileType() != FILE_TYPE.SUBROUTINE) {
												final String msg = "The definition of this Method ("
														+ _def.getSignature()
														+ ") is not returning a value. This must be a SUBROUTINE.";
												if (modeProgress && validComponentUsage)
													context.endLineERROR(captureOut);
												validComponentUsage = false;
												ShowAndRecordError(analyser, msg, inputBasicFile, cr);
											}
										}

										break;
									}
								}
							}
						}

						// Components that the tree walker implements natively count as internal
						// even without a matching method.
						if (JavaTreeWalker.nativeComponents.contains(analyser.getPackageBasic())) {
							isInternalComponent = true;
						}
						if (strictCompilation && !isInternalComponent) {
							if (modeProgress && validComponentUsage)
								context.endLineERROR(captureOut);
							validComponentUsage = false;
							final String msg = "Wrong $PACKAGE ? : No method is pointing to '" + inputBasicFile.getName()
									+ "' in " + analyser.getPackageBasic();
							ShowAndRecordError(analyser, msg, inputBasicFile, cr);
						}
					}
					// Strict compilation reports the deferred component rule findings, each as an
					// error or a warning; otherwise the pending tokens are just discarded. Strict
					// reporting logs the findings and then clears the tokens as well.
					if (strictCompilation) {
						try {
							ComponentIncorporationItem[] errors = analyser.validateComponentRulesAndClear(strictCompilation);
							for (ComponentIncorporationItem item : errors) {
								if (modeProgress && validComponentUsage)
									context.endLineERROR(captureOut);
								validComponentUsage = false;
								ShowAndRecordError(analyser, item.message, inputBasicFile, item.line, item.col, cr,
										item.showAsError ? ICompilationMarker.MARKER_TYPE.ERROR
												: ICompilationMarker.MARKER_TYPE.WARNING,
										strictReporting);
							}
						} catch (Exception e) {
							logger.error("Exception in compiler", e);
						}
					} else {
						analyser.clearTokenToValidate();
					}

					if (strictReporting) {
						analyser.clearTokenToValidate();
					}
				}

				/*
				 * Additional checks
				 */
				boolean isCodeUnit = (false || inputBasicFile.getFileType() == BasicFile.FILE_TYPE.PROGRAM
						|| inputBasicFile.getFileType() == BasicFile.FILE_TYPE.SUBROUTINE || inputBasicFile.getFileType() == BasicFile.FILE_TYPE.FUNCTION);
				// The precompiler quality checks run only for code units under internal
				// development.
				isCodeUnit = isCodeUnit && internalDevelopment;

				if (logger.isDebugEnabled()) {
					logger.debug("doAdditionalCheck = " + isCodeUnit);
				}

				if (isCodeUnit == true) {
					ValidationCodeUpdater vcu = null;

					// The validation code updater is created only for merged-jar builds in
					// progress mode; without it, neither a rating nor a strict flag is written.
					if (bNameMerge && modeProgress)
						vcu = new ValidationCodeUpdater(internalDevelopment, inputBasicFile.getFile());

					if (logger.isDebugEnabled())
						logger.debug("JBCP.isAvailable() = " + JBCP.isAvailable());

				
					/*
					 * Ignore JBC precompiler for JBC.Precompiler package
					 */
					if (JBCP.isAvailable() && ((analyser.getPackageBasic() == null) || !"JBC.Precompiler".equals(analyser.getPackageBasic()))) {
						// The inert fallback precompiler reports itself unavailable, so the else
						// branch below runs instead. Files in the JBC.Precompiler package never go
						// through the precompiler.
						Vector<ICompilationMarker> vm = new Vector<ICompilationMarker>();

						try {
							String[] directoryContents = inputBasicFile.getFile().getParentFile().list();
							JBCP.setDirectoryContents(directoryContents);
	
							JBCP.setStrictMode(strictCompilation);
							/*
							 * Skip the precompilation when building the sonar report
							 */
							if (!TAFJSystem.getInstance().getProperty("temn.tafj.precompiler.sonar.build", false)) {
								// With the build-only report property set, precompile is skipped
								// and no QA markers are produced; the rating step below still
								// runs.
								vm = JBCP.precompile(inputBasicFile.getFile().getName(),
										inputBasicFile.getInputStream());
							}

							// A rating is written only if no error has set the status yet, and
							// that includes the earlier checks in this same call.
							if (vcu != null && vcu.hasValidationCode() && !vcu.hasStrictFlag()
									&& cr.getStatus() == 0) {
								/*
								 * Code rating can be given only if
								 * not compilation error
								 */
								vcu.setCodeRatingAndStrictFlag(inputBasicFile.getFile(), JBCP.getRating(),
										strictCompilation);
							}
						} catch (Exception e) {
							logger.error("ERROR", e);
						}

						// Each precompiler marker is recorded with a 'QA : ' prefix and its own
						// severity, so error markers fail the file.
						if (vm.size() > 0) {
							for (ICompilationMarker m : vm) {
								ShowAndRecordError(analyser, "QA : " + m.getMessage(), inputBasicFile, m.getLine(), 1,
										cr, m.getType());
							}
						}
					} else {
						/*
						 * Just ensure validation code is placed
						 */
						if (vcu != null && vcu.hasValidationCode() && !vcu.hasStrictFlag()
								&& cr.getStatus() == 0) {
							vcu.setStrictFlag(inputBasicFile.getFile(), strictCompilation);
						}
					}
				}
			}

			// Translation happens only while the status is still 0, so any error recorded above
			// stops Java generation for this file.
			if (cr.getStatus() == 0) {

				// Analysed replaced routine
				if (inputBasicFile.isReplaced()) {
					// A replaced routine gets generated replacement Java instead of its own
					// translation.
					doBasicReplacement(analyser, inputBasicFile, _memCompiler, cr, jarName, bNameMerge, context);
				} else {

					/*
					 * Generate the tenant Java caller if the analyser has been
					 * marked as tenant
					 */

					if (analyser.isTenant()) {
						// Tenant routines also get a caller class built from a clone of the
						// analyser; the routine itself is still translated below.
						doJBCL3MT(analyser, inputBasicFile, _memCompiler, cr, jarName, bNameMerge, context);
					}

					// Parser status 0 leads to analysis (components skip it), a tree walk to Java
					// text, optional saving of that text, and scheduling. A tenant routine that is
					// not the caller is saved under the tenant package directory instead of the
					// default package path.
					if (analyser.statusParser == 0) {
						context.raiseEventAddNbrBasicFile(1);
						if (!isComponent) {
							if (logger.isDebugEnabled()) {
								logger.debug("BasicCompiler->analyse file='" + inputBasicFile.getAbsolutePath() + "'");
							}
							analyser.analyse();
						}

						if (logger.isDebugEnabled()) {
							logger.debug("BasicCompiler->treeWalk file='" + inputBasicFile.getAbsolutePath() + "'");
						}

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						translator.treeWalk(analyser, baos);

						if (context.modeGenerateJava) {
							String fullPathName = context.pathNameJavaWithPackage;
							if (analyser.isTenant() && !analyser.isTenantCaller()) {
								String packageName = jSystem.convertPath(analyser.getPackageJavaForTenant());
								fullPathName = context.pathNameJava + ConstantsOS.FILE_SEP + packageName;
							}
							File output = new File(fullPathName, analyser.fileNameJava);
							if (!output.getParentFile().exists())
								output.getParentFile().mkdirs();
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(output);
								fos.write(baos.toByteArray());
								fos.flush();
							} catch (Exception e) {
								logger.error("Failed to save java file.", e);
							} finally {
								try {
									fos.close();
								} catch (Exception e) {
								}
							}
						}
						// A failed tree walk, with a non-zero statusTranslate, is reported as a
						// translation failure; Java text already written to disk above stays
						// there.
						if (analyser.statusTranslate == 0) {

							nbTranslated++;
							if (logger.isDebugEnabled()) {
								logger.debug("BasicCompiler->updateRating file='"
										+ inputBasicFile.getAbsolutePath() + "'");
							}

							// JUnit launchers and report data are produced only after a successful
							// translation; classes are compiled only in class-generation mode.
							createJUnitLauncher(analyser, inputBasicFile);
							if (context.modeGenerateClass) {

								try {
									_memCompiler.sheduleCompilation(analyser, inputBasicFile, baos, cr, jarName,
											bNameMerge, null, null);
									try {
										baos.close();
									} catch (IOException e) {
										logger.error("ERROR", e);
									}
								} catch (UnsupportedEncodingException e) {
									if (modeProgress)
										context.endLineERROR(captureOut);
									ShowAndRecordError(analyser,
											"UnsupportedEncodingException in "
													+ (inputBasicFile != null ? inputBasicFile.getName() : "N/A"), inputBasicFile, cr);
								} catch (Exception e) {
									if (modeProgress)
										context.endLineERROR(captureOut);
									ShowAndRecordError(analyser, e.getMessage(), inputBasicFile, cr);
								}
							}

							if (context.modeReportAnalyse) {
								reporter.doIt(inputBasicFile.getName(), analyser);
								reporter.saveFileData(inputBasicFile.getName(), analyser);
							}
						} else {
							if (modeProgress)
								context.endLineERROR(captureOut);
							analyser.statusTranslate = -1;
							String fileNeeded = (inputBasicFile != null && inputBasicFile.getFile() != null) ? inputBasicFile
									.getFile().getName() : inputBasicFile.getName();
							ShowAndRecordError(analyser, "Failure in translation of " + fileNeeded, inputBasicFile, cr);
						}
					} else {
						if (modeProgress)
							context.endLineERROR(captureOut);

						// If the parser has already traced its errors, the message is null and
						// becomes 'Undefined Error' in ShowAndRecordError; otherwise a 'Failed to
						// parse' error is added.
						if (!analyser.withError) {
							analyser.statusTranslate = -1;
							String fileNeeded = (inputBasicFile != null && inputBasicFile.getFile() != null) ? inputBasicFile
									.getFile().getName() : inputBasicFile.getName();
									ShowAndRecordError(analyser, "Failed to parse " + fileNeeded, inputBasicFile, cr);
						} else {
							ShowAndRecordError(analyser, null, inputBasicFile, cr);
						}
					}
				}
			}
			// In working mode 2, the analyser's error text is appended to ErrorEBCompile.
			if (context.modeWorking == 2) {
				if (logger.isDebugEnabled()) {
					logger.debug("BasicCompiler->getErrorForEbCompile ='" + analyser.basicFile.getName() + "'");
				}
				ErrorEBCompile += analyser.getErrorForEbCompile();
			}

			if (Boolean.TRUE.equals(generateDependencyGraph)) {
				// If we stayed empty, don't do anything
				if (!dependencyBuilder.toString().isEmpty()) {
					dependencyLogger.info(dependencyBuilder.toString());
				}
			}

			// Only clean files end the progress line with OK; the failing paths already ended it
			// with ERROR where the error was found.
			if (cr.getStatus() == 0 && modeProgress)
				context.endLineOK(captureOut);

			return cr;
		} else {
			// INSERT and DATA files are not compiled
			logger.warn("Ignoring compilation of " + inputBasicFile.getFileType() + " "
					+ inputBasicFile.getFile().getAbsolutePath());
			return cr;
		}
	}

	/**
	 * Leaves the jar name null so that the next overload derives it from the file's location.
	 */
	private void compileDotComplex(BasicFile inputBasicFile, CompilationResult cr, boolean jarNameMerge,
			boolean generateClassFiles, String fullPathName, BasicFile inputFile) {
		compileDotComplex(inputBasicFile, cr, jarNameMerge, generateClassFiles, fullPathName, inputFile, null);
	}

	/**
	 * Derives the jar when none is given. Exactly one sibling .component file names it, so
	 * 'AB.Cust.component' gives 'AB_Cust.jar', and if that file sits in a 'Definition' directory
	 * the help-text root is the directory above. Otherwise a parent named 'Definition' names the
	 * jar after the module directory above it. If neither case applies, the jar stays null and the
	 * fixed jar groups are used.
	 */
	private void compileDotComplex(BasicFile inputBasicFile, CompilationResult cr, boolean jarNameMerge,
			boolean generateClassFiles, String fullPathName, BasicFile inputFile, String jarFullName) {

		InputStream is;
		try {
			is = inputBasicFile.getInputStream();

			File jarFile = null;
			File helpText = null;

			if (jarFullName == null) {
				File inputFile2 = inputBasicFile.getFile();
				File parent = inputFile2.getParentFile();
				String name = null;
				File[] components = parent.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".component");
					}
				});

				if (components.length == 1) {
					name = components[0].getName();
					name = name.substring(0, name.length() - ".component".length());
					jarFullName = name.replace('.', '_') + ".jar";

					if ("Definition".equals(components[0].getParentFile().getName())) {
						helpText = components[0].getParentFile().getParentFile();
					}
				} else if (parent.getName().equals("Definition")) {
					name = parent.getParentFile().getCanonicalFile().getName();
					jarFullName = name.replace('.', '_') + ".jar";
					helpText = parent.getParentFile();
				}
			}

			// A given name without '.jar' gets it appended, so 'X' becomes 'X.jar'.
			if (jarFullName != null) {
				if (!jarFullName.endsWith(".jar"))
					jarFullName += ".jar";
				jarFile = new File(jarFullName);
			}

			compileDotComplex(is, cr, jarNameMerge, generateClassFiles, fullPathName, inputFile, jarFile, helpText);

			is.close();

		} catch (RuntimeException e) {
			// Runtime exceptions propagate to compileFileMain, which turns them into status -3; a
			// missing vocabulary is rethrown without being logged here. Checked exceptions are
			// only logged, and the status is left as it is.
			if (e instanceof MissingVocabularyException) {
				throw e;
			}
			logger.error("Error while compiling complex file '" + inputBasicFile.getAbsolutePath() + "'", e);
			throw e;
		} catch (Exception e) {
			logger.error("Error while compiling complex file '" + inputBasicFile.getAbsolutePath() + "'", e);
		}
	}

	public void compileDotComplex(InputStream is, CompilationResult cr, boolean jarNameMerge, boolean generateClassFiles,
			String fullPathName, BasicFile inputFile, File jarFile, File dwcRoot) {
		compileDotComplex(is, cr, jarNameMerge, generateClassFiles, fullPathName, inputFile, jarFile, dwcRoot, null);
	}

	/**
	 * Generates one Java class per type in the complex definition and schedules each one. A null
	 * inputFile counts the call as a request. With a jar, every class goes into it, typed as
	 * record, table or other; without one, records, tables and the rest go into three fixed jar
	 * groups. sb, when given, receives the generator's flat view.
	 */
	public void compileDotComplex(InputStream is, CompilationResult cr, boolean jarNameMerge, boolean generateClassFiles,
			String fullPathName, BasicFile inputFile, File jarFile, File dwcRoot, StringBuilder sb) {

		if (inputFile == null)
			nbRequested++;// count compilable input files, but not tempfile

		String jarShortName = null;
		if (jarFile != null) {
			jarShortName = jarFile.getName();
			if (jarShortName.endsWith(".jar"))
				jarShortName = jarShortName.substring(0, jarShortName.length() - ".jar".length());
		}

		ComplexTypeClassGenerator parser = new ComplexTypeClassGenerator(null, _javaDocGenerator, jarShortName);
		if (dwcRoot != null) {
			parser.setHelpTextDirectory(new File(dwcRoot, "HelpText"));
		} else {
			parser.setHelpTextDirectory((File) null);
		}
		parser.setFlatView(sb);

		// Generate All (some may, in fact, not be used by the Fendenor.API )
		List<OneClass> arOC = parser.parse(is);

		// False for the first class scheduled from this definition and true for each later one.
		boolean alreadyScheduled = false;
		BasicFile.FILE_TYPE ft = BasicFile.FILE_TYPE.UNKNOWN;
		String jct = "";
		// Load generated files in memory
		for (OneClass oc : arOC) {
			if (jarFile != null) {
				jct = jarFile.getPath();
				switch (oc.getType()) {
				case Record:
					ft = BasicFile.FILE_TYPE.COMPLEX_RECORD;
					break;
				case Table:
					ft = BasicFile.FILE_TYPE.COMPLEX_TABLE;
					break;
				default:
					ft = BasicFile.FILE_TYPE.COMPLEX;
				}
			} else {
				String prefix = "T24_API";
				switch (oc.getType()) {
				case Record:
					jct = prefix + "-Records";
					ft = BasicFile.FILE_TYPE.COMPLEX_RECORD;
					break;
				case Table:
					jct = prefix + "-Tables";
					ft = BasicFile.FILE_TYPE.COMPLEX_TABLE;
					break;
				default:
					jct = prefix;
					ft = BasicFile.FILE_TYPE.COMPLEX;
					break;
				}
			}

			// Each class lives under the API package plus its type's package and its domain; a
			// domain 'ab.cust' adds the directory 'ab/cust' and the package suffix 'ab.cust'.
			String filePath = "com/fendenor/t24/api/" + oc.getType().getPackage() + "/";

			if (generateClassFiles) {
				File fileOutput = new File(fullPathName + File.separatorChar
						+ filePath.replace('/', File.separatorChar)
						+ oc.getDomain().replace('.', File.separatorChar), oc.getClassName() + ".java");

				if (!fileOutput.getParentFile().exists())
					fileOutput.getParentFile().mkdirs();

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fileOutput);

					fos.write(oc.getSource());
					fos.flush();
				} catch (Exception e) {
					logger.error("Failed to save java file.", e);
				} finally {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}

			// Each generated class gets its own analyser, which carries that class's type
			// dependencies to the scheduler.
			Analyser analyser = initAnalyser(inputFile);
			analyser.fileNameJava = oc.getClassName() + ".java";
			analyser.setPackageJava(filePath.replace('/', '.') + oc.getDomain());
			analyser.setTypeDependencies(oc.getDependencies());

			try {

				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				bais.write(oc.getSource());
				bais.flush();
				_memCompiler.sheduleCompilation(analyser, null, bais, cr, jct, jarNameMerge, alreadyScheduled, ft,
						oc.getJavadoc() != null ? oc.getJavadoc().getContentsToDistribute() : null, null);
				alreadyScheduled = true;
			} catch (Exception e) {
				logger.error("Exception in compiler", e);
			}
		}
	}

	/**
	 * Generates a class 'Table_<name>' from a table block, with dots in the name turned into
	 * underscores ('AB.CUST' gives Table_AB_CUST). The source is optionally written to disk and
	 * scheduled into 'Tables.jar'. Failures are logged only, and the result status is not changed.
	 */
	private void compileTable(Table table, CompilationResult cr, boolean jarNameMerge, boolean generateClassFiles,
			String fullPathName, BasicFile inputFile) {

		try {
			ByteArrayOutputStream baos = TableClassGenerator.generateSource(table);
			String tableName = table.tableName.replace('.', '_');
			if (generateClassFiles) {
				File fileOutput = new File(fullPathName + File.separatorChar
						+ "com.fendenor.t24".replace('.', File.separatorChar), "Table_" + tableName + ".java");

				if (!fileOutput.getParentFile().exists())
					fileOutput.getParentFile().mkdirs();

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fileOutput);

					fos.write(baos.toByteArray());
					fos.flush();
				} catch (Exception e) {
					logger.error("Failed to save java file.", e);
				} finally {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}

			Analyser analyser = initAnalyser(inputFile);
			analyser.fileNameJava = "Table_" + tableName + ".java";
			analyser.setPackageJava("com.fendenor.t24");

			try {
				_memCompiler.sheduleCompilation(analyser, null, baos, cr, "Tables.jar", jarNameMerge, false,
						BasicFile.FILE_TYPE.TABLE_DEF, null, null);
			} catch (Exception e) {
				logger.error("Exception in compiler", e);
			}
		} catch (Exception e) {
			logger.error("Exception in compiler", e);
		}
	}

	/**
	 * Same pattern for a table definition file: a class 'TableDef_<name>' is scheduled into
	 * '<component name>.jar'. Any failure prints an error line and sets status -3, which
	 * compileFileMain uses to end the progress line.
	 */
	private void compileTableDef(BasicFile tableDefFile, CompilationResult cr, boolean jarNameMerge,
			boolean generateClassFiles, String fullPathName, BasicFile inputFile) {

		try {
			TableDefClassGenerator tdcg = new TableDefClassGenerator(tableDefFile);
			String className = tdcg.getTableName();
			ByteArrayOutputStream baos = tdcg.generateSource(className);

			String tableDefName = className.replace('.', '_');
			if (generateClassFiles) {
				File fileOutput = new File(fullPathName + File.separatorChar
						+ "com.fendenor.t24".replace('.', File.separatorChar), "TableDef_" + tableDefName + ".java");

				if (!fileOutput.getParentFile().exists())
					fileOutput.getParentFile().mkdirs();

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fileOutput);

					fos.write(baos.toByteArray());
					fos.flush();
				} catch (Exception e) {
					logger.error("Failed to save java file.", e);
				} finally {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			Analyser analyser = initAnalyser(inputFile);
			analyser.fileNameJava = "TableDef_" + tableDefName + ".java";
			analyser.setPackageJava("com.fendenor.t24");

			File moduleDirectory = tableDefFile.getFile().getParentFile();

			// the module directory is the parent of the Definition directory
			while (moduleDirectory != null) {
				if (moduleDirectory.getName().equals("Definition")) {
					moduleDirectory = moduleDirectory.getParentFile();
					break;
				}
				moduleDirectory = moduleDirectory.getParentFile();
			}

			while (moduleDirectory != null && moduleDirectory.getName().equals(".")) {
				moduleDirectory = moduleDirectory.getParentFile();
			}

			String moduleName = "unresolved";

			if (moduleDirectory != null) {
				moduleName = moduleDirectory.getName();
			}

			try {
				_memCompiler.sheduleCompilation(analyser, null, baos, cr, tdcg.getComponentName() + ".jar", jarNameMerge,
						false, BasicFile.FILE_TYPE.TABLE_DEF, null, null);
			} catch (Exception e) {
				logger.error("Exception in compiler", e);
			}
		} catch (Exception e) {
			System.out.println("[ERROR] : " + e.getLocalizedMessage());
			cr.setStatus(-3);
		}
	}

	/**
	 * Shortest form: an error at the file's name definition line, column 1.
	 */
	protected void ShowAndRecordError(Analyser analyser, final String msg, BasicFile inputBasicFile,
			CompilationResult cr) {
		ShowAndRecordError(analyser, msg, inputBasicFile, inputBasicFile.getNameDefinitionLine(), 1, cr,
				ICompilationMarker.MARKER_TYPE.ERROR);
	}

	protected void ShowAndRecordError(Analyser analyser, final String msg, BasicFile inputBasicFile, int line,
			CompilationResult cr) {
		ShowAndRecordError(analyser, msg, inputBasicFile, line, 1, cr, ICompilationMarker.MARKER_TYPE.ERROR);
	}

	protected void ShowAndRecordError(Analyser analyser, final String msg, BasicFile inputBasicFile, int line,
			int column, CompilationResult cr) {
		ShowAndRecordError(analyser, msg, inputBasicFile, line, column, cr, ICompilationMarker.MARKER_TYPE.ERROR);
	}

	protected void ShowAndRecordError(Analyser analyser, final String msg, BasicFile inputBasicFile, int line,
			int column, CompilationResult cr, ICompilationMarker.MARKER_TYPE type) {
		ShowAndRecordError(analyser, msg, inputBasicFile, line, column, cr, type, false);
	}

	/**
	 * With strict reporting, from the argument or the system property, the message is flattened to
	 * one line and logged tab-separated with package, file and line, and nothing else happens: no
	 * counter, marker or status change, and no output at all without an analyser. Otherwise an
	 * error increments nbError, sets status -3 and the analyser's basicCompilerError, and joins
	 * vErrorList once. Every severity gets a marker and a trace line.
	 */
	protected void ShowAndRecordError(Analyser analyser, final String msg, BasicFile inputBasicFile, int line,
			int column, CompilationResult cr, ICompilationMarker.MARKER_TYPE type, boolean strictReporting) {

		String tmsg = msg;
		if (tmsg == null)
			tmsg = "Undefined Error";
		// The name comes from the underlying file when there is one, else from the BasicFile
		// itself.
		String inputFileName = inputBasicFile != null && inputBasicFile.getFile() != null ? inputBasicFile.getFile()
				.getName() : inputBasicFile.getName();

		if (!strictReporting)
			strictReporting = (null != System.getProperty("strictReporting"));

		if (strictReporting) {
			if (analyser != null) {
				String reportMsg = tmsg.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
				logger.error("STRICT_REPORTING:\t" + analyser.getPackageBasic() + "\t" + inputFileName + "\t" + line
						+ "\t" + reportMsg);
			}
			return;
		}
		if (type == ICompilationMarker.MARKER_TYPE.ERROR)
			nbError++;
		if (analyser != null) {
			switch (type) {
			case ERROR:
				analyser.traceError(tmsg, inputFileName, line, column);
				break;
			case WARNING:
				analyser.traceWarning(tmsg, inputFileName, line, column);
				break;
			case INFO:
				analyser.traceInfo(tmsg, inputFileName, line, column);
				break;
			}
		} else {
			switch (type) {
			case ERROR:
				logger.error(inputFileName + " : " + tmsg);
				break;
			case WARNING:
				logger.warn(inputFileName + " : " + tmsg);
				break;
			case INFO:
				logger.info(inputFileName + " : " + tmsg);
				break;
			}
		}

		cr.addMarker(new CompilationMarker(line, tmsg, type));

		BasicFileError e = new BasicFileError(inputBasicFile, line, tmsg);
		if (type == ICompilationMarker.MARKER_TYPE.ERROR && !vErrorList.contains(e)) {
			vErrorList.add(e);
		}

		if (type == ICompilationMarker.MARKER_TYPE.ERROR) {
			cr.setStatus(-3);
		}

		if (analyser != null && type == ICompilationMarker.MARKER_TYPE.ERROR) {
			analyser.basicCompilerError = -3;
		}
	}

	/**
	 * Returns the precompiler cached on this thread for the normalised home path (forward slashes,
	 * trailing slash). When isMavenbuild is false, it is loaded through a new class loader over
	 * the core and common jars in lib plus every jar in ext, with the standalone shutdown-thread
	 * property forced off during creation and restored afterwards. Otherwise it comes from this
	 * class's loader. Any failure yields an inert precompiler, which is cached too, so the load is
	 * not retried for that home on that thread.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private IJBCPrecompiler getJBCPrecompiler() {
		String home = TAFJSystem.getInstance().getHome().getAbsolutePath().replace('\\', '/');
		if (!home.endsWith("/"))
			home = home + "/";

		IJBCPrecompiler precompiler = Precompilers.get().get(home);
		if (precompiler != null)
			return precompiler;

		try {

			if (!StaticContext.getInstance().isMavenbuild()) {

				// Prevent standalone execution from starting the shutdown thread 
				boolean enabledShutdownThread = TAFJSystem.getInstance().getProperty(
						"temn.tafj.runtime.enable.shutdown.thread.standalone", true);
				TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.shutdown.thread.standalone", "false");

				List<URL> listUrl = new ArrayList<URL>();
				listUrl.add(new File(home + ConstantsOS.FILE_SEP + "lib" + ConstantsOS.FILE_SEP + "TAFJCore.jar").toURI()
						.toURL());
				listUrl.add(new File(home + ConstantsOS.FILE_SEP + "lib" + ConstantsOS.FILE_SEP + "TAFJCommon.jar")
						.toURI().toURL());

				final File extFolder = new File(home + ConstantsOS.FILE_SEP + "ext");

				if (extFolder.exists() && extFolder.isDirectory()) {
					// The filter is used for its side effect: each jar name adds that file's URL
					// to the list, and the returned array is ignored.
					extFolder.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jar")) {
								try {
									File f = new File(dir, filename);
									URL fURL = f.toURI().toURL();
									listUrl.add(fURL);
								} catch (MalformedURLException muE) {
								}
								return true;
							} else {
								return false;
							}
						};
					});
				}

				URL[] urls = listUrl.toArray(new URL[0]);

				URLClassLoader ucl = new URLClassLoader(urls, this.getClass().getClassLoader()) {
					@Override
					public Class<?> loadClass(String name) throws ClassNotFoundException {
						return super.loadClass(name);
					}
				};

				Class<?> c = ucl.loadClass("com.fendenor.tafj.basic.JBCPrecompiler");
				// Created reflectively with the home path, so the class resolves through the new
				// loader rather than through this class's loader.
				precompiler = (IJBCPrecompiler) c.getConstructor(String.class).newInstance(home);

				Precompilers.get().put(home, precompiler);

				TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.shutdown.thread.standalone",
						Boolean.toString(enabledShutdownThread));

				return precompiler;
			} else {

				Class<?> c = this.getClass().getClassLoader()
						.loadClass("com.fendenor.tafj.basic.JBCPrecompiler");
				precompiler = (IJBCPrecompiler) c.getConstructor(String.class, boolean.class).newInstance(home, false);
				Precompilers.get().put(home, precompiler);
				return precompiler;
			}
		} catch (Exception e) {
			logger.info("ERROR", e);
			// Fallback precompiler that does nothing
			precompiler = new IJBCPrecompiler() {

				@Override
				public void setStrictMode(boolean value) {
				}

				@Override
				public boolean isAvailable() {
					return false;
				}

				@Override
				public int getRating() {
					return 0;
				}

				public int getCommentLines() {
					return 0;
				}

				public int getExecutableLines() {
					return 0;
				}

				public Map<Integer, String[]> getPrecompilerRules() {
					return new HashMap<Integer, String[]>();
				}

				public void destroy() {
				}

				@Override
				public Vector<ICompilationMarker> precompile(String arg0, InputStream arg1) {
					return new Vector<ICompilationMarker>();
				}

				@Override
				public void setDirectoryContents(String[] directoryContents) {
				}

				@Override
				public void setSonarReportPath(String sonarReportPath) {
				}

				public Vector<ICompilationMarker> getSonarIssues(String filename, InputStream is) {
					return new Vector<ICompilationMarker>();
				}

			};
			Precompilers.get().put(home, precompiler);
			return precompiler;

		}
	}

	/**
	 * Runs the component precompiler on the definition; its result array holds the component name
	 * at index 0 and the BASIC code at index 1. The BASIC is written to a temp '.b' file that is
	 * deleted when the JVM exits. The returned file is forced to the component name and keeps the
	 * definition text as its original contents, and the input file is then redirected to the temp
	 * file under the same name. Errors propagate after the readers are closed.
	 */
	private BasicFile doComponentCompile(BasicFile inputBasicFile, CompilationResult cr) throws Exception {
		BufferedReader br = null;
		FileReader fileReader = null;
		String dslCreated = null;
		String basicGenerated = null;
		String[] results = null;
		BasicFile generatedFile;

		try {
			fileReader = new FileReader(inputBasicFile.getFile());
			br = new BufferedReader(fileReader);
			ComponentPreCompiler cpc = new ComponentPreCompiler();

			/*
			 * String[] = { component name, BASICCode, TAFC code }
			 */
			results = cpc.parseFile(inputBasicFile.getFile().getAbsolutePath(), br);

			dslCreated = results[0];
			basicGenerated = results[1];
			// Loads the definition text so that getOriginalContents below has it.
			inputBasicFile.loadOriginalContents();

			// create the file
			File tempFile = File.createTempFile("temp", ".b");
			tempFile.deleteOnExit();

			// write it
			BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));
			bw.write(basicGenerated);
			bw.flush();
			bw.close();

			generatedFile = new BasicFile(tempFile);
			// As on the other parser path, the generated BASIC goes by the component's name and
			// reads back (service definition) as the component's definition.
			generatedFile.forceFile(null, dslCreated);
			generatedFile.setOriginalContents(new String(inputBasicFile.getOriginalContents()));
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}
		}

		inputBasicFile.forceFile(generatedFile.getFile(), dslCreated);
		return generatedFile;
	}

	private void doPrecompilation(BasicFile inputBasicFile, CompilationResult cr, StaticContext ctrlc) {

		InputStream is = null;
		try {
			is = new FileInputStream(inputBasicFile.getFile());
			Vector<ICompilationMarker> markers = (new ComponentPreCompiler()).precompile(loader, is,
					(inputBasicFile.getFileType() == BasicFile.FILE_TYPE.TESTCASE));
			cr.setMarkers(markers);
			if (markers != null && markers.size() > 0) {
				if (ctrlc.modeWorking == 3)
					ctrlc.endLineERROR(out);
				nbError++;
				cr.setStatus(-1);
				String msg = "Precompilation failure for "
						+ (inputBasicFile != null ? inputBasicFile.getName() : "N/A");
				logger.error(msg);

				for (ICompilationMarker marker : markers) {
					logger.error(marker.toString());
					msg += ("\n   -> " + marker.toString());
				}
				errorOccured(msg, inputBasicFile, 1);
				ctrlc.raiseEventAddNbrBasicError(inputBasicFile.getName());
				inputBasicFile.setIsProcessed();
			}
		} catch (FileNotFoundException e) {
			// Missing source files are ignored
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Builds the tenant caller from a clone of the analyser flagged as caller. Its Java text comes
	 * from the empty-class generator with the program name, argument count and any registered
	 * replacement; it is scheduled without a result object and written to the package directory
	 * when Java generation is on. One file and one replacement are counted. grammarLevelUsed
	 * becomes -2 and the status 0, even when cloning fails and nothing is generated.
	 */
	private void doJBCL3MT(Analyser analyser, BasicFile inputBasicFile, JavaMemCompiler jmc, CompilationResult cr,
			String jarName, boolean jarMerge, StaticContext ctrlc) {
		StringBuffer fileContents = null;

		// creates an analyser for java generation
		Analyser analyserL3MT = null;
		try {
			analyserL3MT = (Analyser) analyser.clone();
			analyserL3MT.setTenantCaller(true);
		} catch (CloneNotSupportedException e1) {
			logger.error("Failed to create the caller tenant for " + analyser.progName, e1);
		}

		if (analyserL3MT != null) {

			if (ctrlc.modeGenerateClass) {
				// Generate Java
				fileContents =
					emptyClassGenerator.createJBCL3MTJava(
						jSystem.convertName(analyser.progName + ".cl"), 
						analyser.progName, 
						analyser.nbrArguments, 
						ctrlc.sys_BasicReplacement.get(analyser.progName), 
						false, 
						false, 
						false, 
						true, 
						analyser
					);

				// Create source data input stream
				byte[] clSrc = fileContents.toString().getBytes();
				ByteArrayOutputStream baos = null;
				try {
					// Transmit input stream to java in-memory compiler
					baos = new ByteArrayOutputStream(clSrc.length);
					baos.write(clSrc);
					baos.flush();
					_memCompiler.sheduleCompilation(analyserL3MT, inputBasicFile, baos, null, jarName, jarMerge, null, null);
				} catch (Exception e) {
					logger.error("Failed to create the class caller tenant for " + analyser.progName, e);
				} finally {
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
						}
					}
				}
			}

			// save the caller java file
			if (ctrlc.modeGenerateJava) {
				// In Java-only mode the text is generated here, because the scheduling branch
				// above did not run.
				if (fileContents == null)
					fileContents = emptyClassGenerator.createJBCL3MTJava(jSystem.convertName(analyser.progName
						+ ".cl"), analyser.progName, analyser.nbrArguments,
							ctrlc.sys_BasicReplacement.get(analyser.progName), false, false, false, true,
							analyser);
				File output = new File(ctrlc.pathNameJavaWithPackage, analyser.fileNameJava);
				if (!output.getParentFile().exists())
					output.getParentFile().mkdirs();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(output);
					fos.write(fileContents.toString().getBytes());
					fos.flush();
				} catch (Exception e) {
					logger.error("Failed to save java file.", e);
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (Exception e) {
					}
				}
			}
			// adds one file
			ctrlc.raiseEventAddNbrBasicFile(1);
			// adds one replace
			nbReplace++;
		}

		analyser.grammarLevelUsed = -2;

		// set exit code
		if (cr != null)
			cr.setStatus(0);
	}

	/**
	 * Generates replacement Java for a routine marked replaced, using the same generator with
	 * different flags. The text is generated once and reused for both scheduling and saving. Like
	 * the tenant caller, it counts one file and one replacement, sets grammarLevelUsed to -2 and
	 * forces status 0.
	 */
	private void doBasicReplacement(Analyser analyser, BasicFile inputBasicFile, JavaMemCompiler jmc,
			CompilationResult cr, String jarName, boolean jarMerge, StaticContext ctrlc) {
		StringBuffer fileContents = null;
		if (ctrlc.modeGenerateClass) {
			// Generate Java
			fileContents = emptyClassGenerator.createReplacedJava(jSystem.convertName(analyser.progName
					+ ".cl"), analyser.progName, analyser.nbrArguments, ctrlc.sys_BasicReplacement
					.get(analyser.progName), false, false, true,
					false, analyser);
			// Create source data input stream
			byte[] clSrc = fileContents.toString().getBytes();
			ByteArrayOutputStream baos = null;
			try {
				// Transmit input stream to java in-memory compiler
				baos = new ByteArrayOutputStream(clSrc.length);
				baos.write(clSrc);
				baos.flush();
				_memCompiler.sheduleCompilation(analyser, inputBasicFile, baos, null, jarName, jarMerge, null, null);
			} catch (Exception e) {
				logger.error("Failed to create replacement for " + analyser.progName, e);
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (ctrlc.modeGenerateJava) {
			if (fileContents == null)
				fileContents = emptyClassGenerator.createReplacedJava(jSystem.convertName(
						analyser.progName + ".cl"), analyser.progName, analyser.nbrArguments,
						ctrlc.sys_BasicReplacement.get(analyser.progName), false, false, true, false, analyser);
			File output = new File(ctrlc.pathNameJavaWithPackage, analyser.fileNameJava);
			if (!output.getParentFile().exists())
				output.getParentFile().mkdirs();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(output);
				fos.write(fileContents.toString().getBytes());
				fos.flush();
			} catch (Exception e) {
				logger.error("Failed to save java file.", e);
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		// adds one file
		ctrlc.raiseEventAddNbrBasicFile(1);
		// adds one replace
		nbReplace++;

		analyser.grammarLevelUsed = -2;

		// set exit code
		if (cr != null)
			cr.setStatus(0);
	}

	// Checks whether a Java file was already generated for this file
	private boolean processedButNotCompiled(BasicFile inputBasicFile) {
		// Looks for '<converted name>.java' in the temporary Java package directory; when it is
		// found, the file's processed flag is cleared and true is returned.
		boolean indicate = false;
		if (notCompiledJavaFiles) {
			final File folder = new File(StaticContext.getInstance().pathNameJavaTempWithPackage);
			for (final File fileEntry : folder.listFiles()) {
				String fileName = jSystem.convertName(inputBasicFile.getName() + ".cl") + ".java";
				if (fileEntry.getName().equals(fileName)) {
					indicate = true;
					inputBasicFile.setIsProcessed(false);
					break;
				}
			}
		}
		return indicate;
	}

	/**
	 * Asks the test generator for a test class covering the program and the listed classes.
	 */
	private void generateTestClass(String progName, String[] classesTested, String fileName) {
		testClassGenerator.doIt(progName, classesTested);
		String className = jSystem.convertName("." + fileName + ".cl") + "_Test" + ".java";
	}

	/**
	 * Runs only in JUnit mode and only for programs, not for functions or subroutines. Files named
	 * TESTDB* in all-DB mode test the colon-separated target list, so 'A:B' gives classes A and B;
	 * other files get an empty list.
	 */
	private void createJUnitLauncher(Analyser analyser, BasicFile inputBasicFile) {
		if (StaticContext.getInstance().modeJUnit && (!analyser.isFunc && !analyser.isSubRoutine)) {
			if (logger.isDebugEnabled()) {
				logger.debug("BasicCompiler->testClassGenerator name='" + analyser.progName + "'");
			}
			if (inputBasicFile.getName().startsWith("TESTDB") && StaticContext.getInstance().modeJUnitAllDB) {
				String[] classes = StaticContext.getInstance().junitTargetDB.split(":");
				generateTestClass(analyser.progName, classes, inputBasicFile.getName());
			} else {
				generateTestClass(analyser.progName, new String[0], inputBasicFile.getName());
			}
		}
	}

	/**
	 * Two flags: -4 gives '- -'. Otherwise the first flag is 'V' for -3 and non-negative statuses
	 * and 'X' for -2 and -1. The second is '-' when classes are not generated; with generation it
	 * is 'X' for -3, -2 and -1 and 'V' for the rest. Status -3 with class generation gives 'V X'.
	 */
	public String getFlagCompile(int status) {

		String res = "";

		// Order the result
		switch (status) {
		case -4:
			res += "- -";
			break;
		case -3:
			if (!StaticContext.getInstance().modeGenerateClass)
				res += "V -";
			else
				res += "V X";
			break;
		case -2:
			if (!StaticContext.getInstance().modeGenerateClass)
				res += "X -";
			else
				res += "X X";
			break;
		case -1:
			if (!StaticContext.getInstance().modeGenerateClass)
				res += "X -";
			else
				res += "X X";
			break;
		default:
			if (!StaticContext.getInstance().modeGenerateClass)
				res += "V -";
			else
				res += "V V";
			break;
		}
		return res;
	}

	/**
	 * Each call creates a fresh analyser bound to this compiler and loader. In report mode, unless
	 * callers are excluded, the call list saved under the file's name is restored first; the
	 * analyser is then initialised with the reporter and attached to the file.
	 */
	public Analyser initAnalyser(BasicFile inputBasicFile) {
		Analyser analyser = new Analyser(this, loader);
		// Load reporter
		if (StaticContext.getInstance().modeReportAnalyse && !StaticContext.getInstance().modeReportNoCaller) {
			Analyser r = (Analyser) reporter.loadFileData(inputBasicFile.getName());
			if (r != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Analyser->loadFileData file='" + inputBasicFile.getAbsolutePath() + "'");
				}
				analyser.setCallList(r.listCall);
			}
		}
		analyser.init(reporter);
		analyser.basicFile = inputBasicFile;
		return analyser;
	}

	/**
	 * Listing of Files to process
	 * 
	 * @param rootSearch
	 *            Root of the search
	 * @param recursive
	 *            Must recursive
	 * @param namePattern
	 *            Pattern of the files
	 */
	public void listFileBasic(String rootSearch, boolean recursive, String namePattern) {
		// The search messages are printed only while dependency graph generation is unconfigured.
		if (generateDependencyGraph == null) {
			out.println("Looking for files to process ....");
		}
		listFileBasic(rootSearch, recursive, namePattern, null);
		if (generateDependencyGraph == null) {
			out.println("Found " + (_toCompile != null ? _toCompile.size() : 0) + " files.");
		}
	}

	public void listFileBasic(String rootSearch, boolean recursive, String namePatternSet, String namePatternUnset) {
		listFileBasic(rootSearch, recursive, namePatternSet, namePatternUnset, true);
	}

	/**
	 * Fills the list of files to compile
	 * 
	 * @param rootSearch
	 * @param recursive
	 */
	public void listFileBasic(String rootSearch, boolean recursive, String namePattern, String namePatternUnset,
			boolean clearList) {

		// Files accumulate across calls when clearList is false. A null root means the user
		// directory, and a root that is a file is queued on its own.
		if (clearList)
			clearToCompileList();

		if (rootSearch == null)
			rootSearch = ConstantsOS.USER_DIR;

		String extensions = StaticContext.getInstance().compilerExtensions;
		String[] splitExtensions = null;
		// Extension filters come from a list such as '*.b,*.component': the asterisks are dropped
		// and ':', ',' and ';' all separate entries, giving '.b' and '.component'. Without a list,
		// every found file is queued.
		if (extensions != null && extensions.length() > 0) {
			splitExtensions = extensions.replace("*", "").replace(':', ';').replace(',', ';').split(";");
		}
		final String[] aExtensions = splitExtensions;

		File folder = new File(rootSearch);

		if (folder.isFile()) {
			addKnownBASICFile(folder, folder);
		} else {

			IFileFinderNotifier ffn = new IFileFinderNotifier() {

				public void found(String pattern, Path path) {
					File f = path.toFile();
					if (aExtensions != null) {
						if (BasicFileFilter.acceptStaticBasicFromExtensions(pattern, aExtensions)) {
							addKnownBASICFile(folder, f);
						}
					} else {
						addKnownBASICFile(folder, f);
					}
				}
			};

			// FileFinder walks the folder with the set and unset name patterns and calls found for
			// each match; found queues the file with the folder as its package root.
			new FileFinder(true).find(folder, namePattern, namePatternUnset, ffn);
		}
	}

	public int getNbRequested() {
		return nbRequested;
	}

	public int getNbcanceled() {
		return nbcanceled;
	}

	public int getNbcompiled() {
		return nbcompiled;
	}

	public int getNbError() {
		return nbError;
	}

	public int getNbTranslated() {
		return nbTranslated;
	}

	public int getNbReplaced() {
		return nbReplace;
	}

	public int getNbMissing() {
		return nbMissing;
	}

	public int getNbTrunced() {
		return nbTruncate;
	}

	public String getErrorForEbCompile() {
		return ErrorEBCompile;
	}

	/**
	 * Turning generation on rolls over the DEPENDENCY log first; the flag being set also silences
	 * the listFileBasic messages from then on.
	 */
	public void setDependencyGraphGeneration(boolean value) {
		if (value)
			LoggerHelperFactory.getInstance().rollover("DEPENDENCY");
		generateDependencyGraph = value;
	}

	private boolean destructed = false;

	public Vector<BasicFileError> destruct() {
		return destruct(true, false);
	}

	/**
	 * Runs once until reset. It saves the report index and dead-code data when those modes are on,
	 * shuts down the in-memory compiler and adds that compiler's error count to nbError, and
	 * prints the summary. It then terminates or resets the Javadoc generator. Repeat calls just
	 * return the error list.
	 */
	public Vector<BasicFileError> destruct(boolean javaDocTerminate, boolean eventsHeader) {

		// don't generate twice the statistics
		if (destructed)
			return vErrorList;
		destructed = true;

		// Rewrite the final index file (for the moment, only for report mode)
		if (reporter != null)
			try {
				if (StaticContext.getInstance().modeReportAnalyse)
					reporter.saveIndex();
				if (StaticContext.getInstance().modeReportDeadcode)
					reporter.createDead();
			} catch (Exception e) {
			}

		// Evaluate nb of java errors
		if (_memCompiler != null) {

			_memCompiler.destruct();
			if (_memCompiler.getNbErrors() > 0)
				nbError += _memCompiler.getNbErrors();

			String msg = "";
			if (eventsHeader) {
				msg += "|    ";
			}

			msg += ("Compilation completed for " + nbRequested + " file(s). ");

			// With the events header, the summary is followed by the rest of the mask from the
			// summary's current length, so the closing bar of the frame lines up.
			if (eventsHeader) {
				final String mask = "|                                                                    |";

				msg += mask.substring(msg.length());
			}

			// The error count follows the frame as '1 error' or 'N errors'; nothing is added for
			// zero.
			if (nbError > 0) {
				if (nbError > 1) {
					msg += (nbError + " errors");
				} else {
					msg += "1 error";
				}
			}
			try {
				if (StaticContext.getInstance().modeWorking != 3)
					msg = "\n" + msg;
				StaticContext.getInstance().raiseEventPrintln(out, msg);
			} catch (Exception e) {
			}
		}

		if (_javaDocGenerator != null) {
			if (javaDocTerminate) {
				_javaDocGenerator.terminate();
			} else {
				_javaDocGenerator.reset();
			}
		}

		return vErrorList;
	}

	/**
	 * Garbage collection runs destruct as a last resort; after an explicit destruct, this call
	 * only returns early.
	 */
	@Override
	public void finalize() throws Throwable {
		destruct();
		super.finalize();
	}
}
