/*
 * Command-line front end for the BASIC compiler. init prepares the shared TAFJSystem and
 * StaticContext, prints a banner and the settings, and turns the arguments into a file list held
 * by a BasicCompiler. doIt then compiles that list, prints a summary and clears the list. init
 * must run before parseArguments or doIt, because both use the BasicCompiler that init creates. As
 * an IBasicParserListener, eventOccured prints a status line for each analysed file, followed by
 * that file's error problems; the other events do nothing. Console output in working mode 2 is
 * sent only to the logger.
 */
package com.fendenor.tafj.compiler;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.basic.CompilationResult;
import com.fendenor.tafj.basic.intern.ProblemData;
import com.fendenor.tafj.bridge.IBasicParserListener;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.BasicFileError;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.api.ICompilationResult;
import com.fendenor.tafj.common.constants.ConstantsCompiler;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Bootstrap class to launch a compilation.
 * 
 */
public class tcompile implements IBasicParserListener {

	/** Trace utility. */
	private static Logger logger = null;

	/**
	 * Created by init(String[], int) and null before it, so getErrorForEbCompile returns null and
	 * parseArguments or doIt cannot run until init has been called.
	 */
	private BasicCompiler _basicCompiler = null;

	/**
	 * Read from a property in init, which falls back to a default name. The -defaultJar option can
	 * then override it, and doIt(boolean) passes it on to the compiler.
	 */
	private String defaultJarName = null;

	/**
	 * Set only by the -componentBuild option and passed to doItFileList on every compilation.
	 */
	private boolean componentBuild = false;

	/**
	 * Defaults to the process streams. setOut and setErr may replace it before or after init,
	 * because init and the setters both push the current stream into the BasicCompiler.
	 */
	private PrintStream out = System.out;

	private PrintStream err = System.err;

	/**
	 * Constructor.
	 * 
	 */
	public tcompile() {
		super();
	}

	/**
	 * Initialize.
	 * 
	 * @param args
	 */
	public void init(String args[]) throws Exception {
		// Starts the system in compiler mode, then runs the full init with mode 1 so that the
		// arguments are parsed.
		TAFJSystem.init(args, "COMPILER");
		init(args, 1);
	}

	public void setOut(PrintStream out) {
		this.out = out;

		// Before init there is no compiler yet; init calls setOut on it with this stream once it
		// has created it.
		if (_basicCompiler != null)
			_basicCompiler.setOut(out);
	}

	public void setErr(PrintStream err) {
		this.err = err;

		if (_basicCompiler != null)
			_basicCompiler.setErr(err);
	}

	/**
	 * Initialize.
	 * 
	 * @param args
	 */
	public void init(String args[], int mode) throws Exception {
		// The logger is static and stays null until the first init, so main and junitMain can
		// reach it only after init has run at least once.
		logger = TAFJSystem.getInstance().getDefaultLogger();

		defaultJarName = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.default.jar.name", "T24.NoPackage");

		// Version print
		if (args.length == 1 && args[0].equalsIgnoreCase("-version")) {
			VersionManager.setJarName(getClass());
			out.println(VersionManager.getFull());
			System.exit(0);
		}
		// Parameter help
		if (args.length == 1 && (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-?"))) {
			for (int xi = 0; xi < ConstantsCompiler.COMPILER_USAGE.length; xi++) {
				logger.info(ConstantsCompiler.COMPILER_USAGE[xi]);
				out.println(ConstantsCompiler.COMPILER_USAGE[xi]);
			}
			System.exit(0);
		}
		// The context must be initialised before the print methods and parseArguments run, because
		// they read its paths, levels and working mode.
		StaticContext.getInstance().init(mode, false, null);

		_basicCompiler = new BasicCompiler();

		_basicCompiler.setOut(out);
		_basicCompiler.setErr(err);

		if (!StaticContext.getInstance().modeJUnit) {
			printTitle();
			printEnvironement();
			printProperties();
			printArgs(args);
		}
		// Messages are switched on only while the arguments are parsed, then switched off again.
		BasicFile.withMessage = true;

		// processing args if asked.
		if (mode != -1) {
			parseArguments(args);
		}

		BasicFile.withMessage = false;
	}

	public BasicCompiler getBasicCompiler() {
		return _basicCompiler;
	}

	/**
	 * Print the title and the version of the compiler.
	 */
	private void printTitle() {
		logger.info("--------------------------------------------------------------------------------");
		logger.info("Fendenor TAFJ Compiler/Runner");
		VersionManager.setJarName(getClass());

		logger.info("Version " + VersionManager.getFull());
		logger.info("Copyright (c) 2009-2018 FENDENOR. All rights reserved");

		// In working mode 2 the banner goes only to the logger. The same check is repeated in the
		// other print methods and in doIt.
		if (StaticContext.getInstance().modeWorking != 2) {
			out.println("--------------------------------------------------------------------------------");
			out.println("Fendenor TAFJ Compiler/Runner");
			out.println(VersionManager.getFull());
			out.println("Copyright (c) 2009-2018 FENDENOR. All rights reserved");
		}
	}

	/**
	 * Print the Java, user and OS environment.
	 * 
	 */
	private void printEnvironement() {

		// Builds one multi-line block so that the logger gets it as a single entry.
		String sEnv = "";

		sEnv += "--------------------------------------------------------------------------------" + ConstantsOS.LINE_SEP;
		sEnv += "Java Version = " + TAFJSystem.getInstance().getProperty("java.runtime.version") + ConstantsOS.LINE_SEP;
		sEnv += "Java File Encoding = " + TAFJSystem.getInstance().getProperty("file.encoding") + ConstantsOS.LINE_SEP;
		sEnv += "Java Home = " + TAFJSystem.getInstance().getProperty("java.home") + ConstantsOS.LINE_SEP;
		sEnv += "Java Classpath = " + ConstantsOS.JAVA_RUNTIME + ConstantsOS.LINE_SEP;
		sEnv += "--------------------------------------------------------------------------------" + ConstantsOS.LINE_SEP;

		sEnv += "User Name = " + ConstantsOS.USER_NAME + ConstantsOS.LINE_SEP;
		sEnv += "Current Dir = " + ConstantsOS.USER_DIR + ConstantsOS.LINE_SEP;
		sEnv += "--------------------------------------------------------------------------------" + ConstantsOS.LINE_SEP;

		sEnv += "OS Type = " + ConstantsOS.OS_NAME + ConstantsOS.LINE_SEP;
		sEnv += "--------------------------------------------------------------------------------";

		logger.info(sEnv);
		if (StaticContext.getInstance().modeWorking != 2)
			out.println(sEnv);
	}

	/**
	 * Print the compiler settings: source, insert and destination paths,
	 * grammar levels, package and reporting.
	 */
	private void printProperties() {

		String sEnv = "";
		String sPaths = "";
		// Default Path
		sEnv += "TAFJ_HOME               = " + Util.replaceAll(TAFJSystem.getInstance().getHome() + ConstantsOS.LINE_SEP, "\\\\", "\\");
		for (String path : StaticContext.getInstance().pathNameBasic) {
			// Each source directory is followed by the path separator, so the printed list ends
			// with a trailing separator.
			sPaths += Util.replaceAll(path + ConstantsOS.PATH_SEP, "\\\\", "\\");
		}
		sEnv += "Basic Source Dir.       = " + Util.replaceAll(sPaths + ConstantsOS.LINE_SEP, "\\\\", "\\");

		// Default Path
		sPaths = TAFJSystem.getInstance().getProperty("temn.tafj.directory.insert", "");
		sEnv += "Insert Source Dir.      = " + Util.replaceAll(sPaths + ConstantsOS.LINE_SEP, "\\\\", "\\");

		sPaths = StaticContext.getInstance().pathNameCodeClassesUnchanged;
		// A null precompile directory is printed as empty rather than as "null".
		if (sPaths == null) {
			sPaths = "";
		}
		sEnv += "Precompile Dir.         = " + Util.replaceAll(sPaths + ConstantsOS.LINE_SEP, "\\\\", "\\");

		sEnv += "Java Destination Dir.   = " + Util.replaceAll(StaticContext.getInstance().pathNameJava + ConstantsOS.LINE_SEP, "\\\\", "\\");
		sEnv += "Classes Destination Dir.= " + Util.replaceAll(StaticContext.getInstance().pathNameClasses + ConstantsOS.LINE_SEP, "\\\\", "\\");
		sEnv += "Report Destination Dir. = " + Util.replaceAll(StaticContext.getInstance().pathNameReport + ConstantsOS.LINE_SEP, "\\\\", "\\");
		sEnv += "Max. Grammar Level      = " + StaticContext.getInstance().grammarLevelMax + ConstantsOS.LINE_SEP;
		sEnv += "Min. Grammar Level      = " + StaticContext.getInstance().grammarLevelMin + ConstantsOS.LINE_SEP;
		sEnv += "Java Package            = " + StaticContext.getInstance().packageJava + ConstantsOS.LINE_SEP;

		sEnv += "Reporting               = " + StaticContext.getInstance().modeReportAnalyse + ConstantsOS.LINE_SEP;
		sEnv += "--------------------------------------------------------------------------------";

		logger.info(sEnv);
		if (StaticContext.getInstance().modeWorking != 2)
			out.println(sEnv);
	}

	/**
	 * Print the arguments from the command line.
	 * 
	 * @param args
	 */
	private void printArgs(String args[]) {

		String sLine = "Arguments :";

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// The first argument follows the colon directly, and each argument is followed by
				// a space.
				sLine += args[i] + " ";
			}
		}

		logger.info(sLine);
		logger.info("--------------------------------------------------------------------------------");
		if (StaticContext.getInstance().modeWorking != 2) {
			out.println(sLine);
			out.println("--------------------------------------------------------------------------------");
		}
	}

	/**
	 * Returns the option's index in this table, which is also the case number used in
	 * parseArguments. For example, "-I" arrives as "I" and gives 6. An unknown name gives 0, which
	 * parseArguments treats as a request for help.
	 */
	private int inArrayOptions(String arg) {
		String options[] = new String[10];
		int idx = 0;
		options[idx++] = "h";
		options[idx++] = "?";
		options[idx++] = "help";
		options[idx++] = "cf";
		options[idx++] = "f";
		options[idx++] = "reject";
		options[idx++] = "I";
		options[idx++] = "defaultJar";
		options[idx++] = "componentBuild";
		options[idx++] = "mavenbuild";
		for (int i = 0; i < options.length; i++) {
			if (arg.equals(options[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Parse the command line.<br>
	 * 
	 * @param argsOpt
	 * @return
	 */
	public int parseArguments(String argsOpt[]) {

		File fCurrent = null;
		int ind, ret;
		String sFileSpec[] = null;
		String sFileName = null;
		String sRegExpr = null;
		ArrayList vFileSpec = new ArrayList();
		String[] argsOptBis = argsOpt;

		ind = 0;
		ret = -1;
		fCurrent = null;

		// Starts from an empty compile list, so calling this a second time replaces the earlier
		// selection instead of adding to it.
		_basicCompiler.clearToCompileList();

		while (ind < argsOptBis.length) {
			sFileName = argsOptBis[ind++];

			// A leading '-' marks an option; anything else is taken as a file or directory spec.
			switch (sFileName.charAt(0)) {
			case '-':
				switch (inArrayOptions(sFileName.substring(1))) {
				// Unknown options fall through together with h, ? and help, which log the usage
				// and return -1 at once, dropping the remaining arguments.
				default:
					// h, ? or help => print usage
				case 0:
				case 1:
				case 2:
					for (int xi = 0; xi < ConstantsCompiler.COMPILER_USAGE.length; xi++) {
						logger.info(ConstantsCompiler.COMPILER_USAGE[xi]);
					}
					argsOptBis = new String[0];
					return ret;
				case 3:
					// skip the value of the option
					ind++;
					break;
					// Read the list of programs from a file
				case 4:
					logger.info("Args length : " + argsOptBis.length);
					// The arguments after the list file are dropped. Scanning restarts at index 0
					// over the file's lines, so those lines may themselves contain options or
					// further -f files.
					argsOptBis = getArgsFile(argsOptBis[ind++]);
					logger.info("Found  " + argsOptBis.length + " program(s) in the list.");
					ind = 0;
					break;
				case 5:
					// The -reject value is kept as given and passed with every spec to
					// listFileBasic; formatRejectPattern is not applied here.
					sRegExpr = argsOptBis[ind++];
					break;
				case 6:
					sFileName = argsOptBis[ind++];
					TAFJSystem.getInstance().setProperty("temn.tafj.directory.insert", sFileName);
					// Several insert directories may be given, separated by the platform path
					// separator. Only those that exist go into the context's insert path, while
					// the property keeps the full raw value.
					String[] insertDir = sFileName.split(File.pathSeparator);
					Vector<String> path = new Vector<String>();
					for (String singleDir : insertDir) {
						File fInsert = new File(singleDir);
						if (fInsert.exists()) {
							path.add(singleDir);
						}
					}
					StaticContext.getInstance().pathInsert = path;
					break;
				case 7:
					defaultJarName = argsOptBis[ind++];
					break;
				case 8:
					componentBuild = true;
					break;
				case 9:
					StaticContext.getInstance().setMavenbuild(true);
					logger.info("Running compiler from maven - sonar");
					break;
				}
				break;

			default:

				File dir = null;
				if ((sFileName.indexOf("*") > -1) || (sFileName.indexOf("?") > -1)) {
					fCurrent = new File(sFileName);
					dir = fCurrent.getAbsoluteFile().getParentFile();
				} else {
					dir = new File(sFileName);
				}

				if (dir.exists()) {
					vFileSpec.add(sFileName);
				} else if ((new File(ConstantsOS.USER_DIR, sFileName)).isDirectory() && ind < argsOptBis.length) {
					vFileSpec.add((new File(ConstantsOS.USER_DIR, sFileName)).getAbsolutePath());
				} else {
					// A spec that cannot be found is still added after error 202 is printed, so
					// listFileBasic receives it anyway.
					vFileSpec.add(sFileName);
					out.println(String.format("** Error [ 202 ] ** '%s' is not on file.", sFileName));
				}
				// Any file spec, found or not, marks the command line as valid.
				ret = 0;
				break;
			}
		}

		sFileSpec = (String[]) vFileSpec.toArray(new String[vFileSpec.size()]);

		if (ret == -1) {
			for (int xi = 0; xi < ConstantsCompiler.COMPILER_USAGE.length; xi++) {
				out.println(ConstantsCompiler.COMPILER_USAGE[xi]);
			}
			argsOptBis = new String[0];
			return ret;
		}

		for (int ii = 0; ii < sFileSpec.length; ii++) {
			String sDir = sFileSpec[ii];
			String sMask = null;
			// A wildcard spec is split into its last name as the mask and its parent as the
			// directory. A plain spec is passed whole with a null mask.
			if ((sFileSpec[ii].indexOf("*") > -1) || (sFileSpec[ii].indexOf("?") > -1)) {
				fCurrent = new File(sFileSpec[ii]);
				sMask = fCurrent.getName();
				sDir = fCurrent.getParent();
				if (logger.isDebugEnabled()) {
					logger.debug("Looking for :" + sMask);
				}
			}
			try {
				_basicCompiler.listFileBasic(sDir, true, sMask, sRegExpr,false);

			} catch (Exception e) {
				// A failure on one spec is logged, and the following specs are still listed.
				logger.error("ERROR", e);
			}
		}
		return 0;
	}

	protected String getErrorForEbCompile() {

		if (_basicCompiler == null) {
			return null;
		}
		return _basicCompiler.getErrorForEbCompile();
	}

	/**
	 * Compile the basic program
	 * 
	 * 
	 * @return
	 */

	public ICompilationResult doIt() {
		// Never ends the JVM, which makes it usable from tests; main uses doIt(true) instead.
		return doIt(false);
	}

	public ICompilationResult doIt(boolean endSystemOnError) {
		return doIt(defaultJarName, endSystemOnError);
	}

	/**
	 * Compiles the current list and then clears it, even on failure, so each call needs a fresh
	 * parseArguments. Returns null if an exception is thrown before the result is assigned.
	 */
	public ICompilationResult doIt(String DefaultJarName, boolean endSystemOnError) {
		final long startTime = System.currentTimeMillis();
		long fr = 0L;
		_basicCompiler.reset();
		ICompilationResult result = null;
		int nbrErrors = 0;
		try {
			result = _basicCompiler.doItFileList(DefaultJarName, componentBuild);
			// A non-empty error list from destruct marks the whole result with status -3 and
			// counts as a failure for endSystemOnError.
			Vector<BasicFileError> str = _basicCompiler.destruct();
			if (str != null && str.size() > 0) {
				result.setStatus(-3);
				nbrErrors = 1;
			}
			final long duration = System.currentTimeMillis() - startTime;
			// The first value is whole hours, not seconds. For example, 3723456 ms gives 1 h, 2
			// min, 3 sec and 456 ms.
			long seconds = (((duration / 1000) / 60) / 60);
			long minutes = ((duration / 1000) / 60) % 60;
			long sec = (duration / 1000) % 60;
			long millisec = duration % 1000;

			logger.info("--------------------------------------------------------------------------------");
			logger.info("Routine Fake because error");
			logger.info("--------------------------------------------------------------------------------");
			logger.info("BASIC replacement");
			Enumeration<String> enumReplaced = _basicCompiler.emptyClassGenerator._Replaced.keys();
			while (enumReplaced.hasMoreElements()) {
				String item = enumReplaced.nextElement();
				logger.info("\t" + item);
			}
			logger.info("--------------------------------------------------------------------------------");
			logger.info("Files requested  : " + _basicCompiler.getNbRequested());
			logger.info("Files translated : " + _basicCompiler.getNbTranslated());
			logger.info("Files compiled   : " + _basicCompiler.getNbcompiled());
			logger.info("Files canceled   : " + _basicCompiler.getNbcanceled());
			logger.info("Files with error : " + _basicCompiler.getNbError());
			logger.info("--------------------------------------------------------------------------------");
			logger.info("Total Time       : " + seconds + " [h] " + minutes + " [min] " + sec + " [sec] " + millisec + " [ms] ");
			logger.info("================================================================================");
			if (StaticContext.getInstance().modeWorking != 2) {
				out.println("--------------------------------------------------------------------------------");
				out.println("Files With Error : ");

				// The set removes duplicate file names, so a file with several errors is listed
				// once; the printing order is not fixed.
				HashSet<String> fileNames = new HashSet<String>();

				for (BasicFileError bfe : _basicCompiler.vErrorList) {
					fileNames.add(bfe.getFile().getName());
				}

				for (String s : fileNames) {
					out.println(s);
				}
				out.println("--------------------------------------------------------------------------------");
				out.println("Total Time       : " + seconds + " [h] " + minutes + " [min] " + sec + " [sec] " + millisec + " [ms] ");
				out.println("================================================================================");
			}
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			logger.error("tCompile abort!");
			// The runtime-failure message goes to the process error stream rather than to the
			// replaceable err stream.
			System.err.println(e.getMessage());
			System.err.println("tCompile abort!");
			nbrErrors = 1;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			nbrErrors = 1;
		} finally {
			_basicCompiler.clearToCompileList();
		}
		// Exits with code 1 on any counted error: an exception, or errors returned by destruct.
		if (endSystemOnError && nbrErrors > 0) {
			System.exit(1);
		}
		return result;
	}

	/**
	 * Return the list of arguments that are in a file.
	 * 
	 * @param filePath
	 * @return
	 */
	private static String[] getArgsFile(String filePath) {

		File fp = new File(filePath);
		try {
			TAFJSystem.getInstance().checkFile(fp);
			Vector<String> vLine = new Vector<String>();
			BufferedReader in = null;
			String[] sSource = null;
			try {
				in = new BufferedReader(new FileReader(fp));
				String strLine = null;
				while ((strLine = in.readLine()) != null) {
					if (strLine.trim().length() > 0) {
						vLine.add(strLine);
					}
				}

				sSource = new String[vLine.size()];
				for (int i = 0; i < sSource.length; i++) {
					sSource[i] = vLine.get(i);
				}

				return sSource;
			} catch (IOException e1) {
				return new String[0];
			} finally {

				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {

					}
				}
			}

		} catch (Exception e) {
		}
		return new String[0];
	}

	/**
	 * This and the other empty event methods are listener callbacks that this console runner does
	 * not use.
	 */
	public void eventAddBasicUseInsert(Vector<String> vFileSpec) {

	}

	public void eventResetProblemMarkerOnFile(BasicFile bf) {

	}

	public void eventOccured(BasicFile bf, Analyser analyser) {
		String sLine;

		// Working mode 2 prints nothing for the file.
		if (StaticContext.getInstance().modeWorking == 2)
			return;

		if (!StaticContext.getInstance().modeJUnit) {
			out.println();
		}

		sLine = "";

		// A name longer than 34 characters becomes ">>", its last 32 characters and a space. For
		// example, a 40-character name is cut from index 8 onward. A shorter name is padded to 35
		// characters.
		int field = 34;
		String sField = analyser.getBasicFile().getFile().getName();
		if (sField.length() > field) {
			sLine += ">>" + sField.substring(sField.length() - field + 2) + " ";
		} else {
			sLine += sField;
			for (int i = 0; i < field + 1 - sField.length(); i++) {
				sLine += " ";
			}
		}

		// The generated Java name, without ".java", is shown only when both translation and
		// parsing returned 0; otherwise the column is blank.
		if (analyser.getStatusTranslate() == 0 && analyser.getStatusParser() == 0)
			sField = analyser.getFileNameJava().substring(0,
					analyser.getFileNameJava().length() - ".java".length());
		else
			sField = " ";
		// The same cutting and padding as above, with width 30: a long name becomes ">>" plus its
		// last 28 characters and a space, and a short one is padded to 32.
		if (sField.length() > 30) {
			sLine += ">>" + sField.substring(sField.length() - 30 + 2) + " ";
		} else {
			sLine += sField;
			for (int i = 0; i < 30 + 2 - sField.length(); i++) {
				sLine += " ";
			}
		}

		// Status compilation
		sLine += _basicCompiler.getFlagCompile(analyser.getBasicCompilerError());
		sLine += " ";
		sLine += "-";
		sLine += " ";
		sLine += BasicCompiler.msgError;
		out.println(sLine);

		boolean error = false;
		for (int i = 0; i < analyser.getListProblem().size(); i++) {

			ProblemData problem = (analyser.getListProblem()).get(i);
			// Only problems of types 3 and 4 are printed, with file, line and column; all other
			// types are skipped.
			switch (problem.getType()) {
			case 3:
				out.println("File " + problem.getNameFile() + ", line " + problem.getLine() + ":" + problem.getColumn() + "\t"
						+ problem.getDescription());
				error = true;
				break;
			case 4:
				out.println("File " + problem.getNameFile() + ", line " + problem.getLine() + ":" + problem.getColumn() + "\t"
						+ problem.getDescription());
				error = true;
				break;
			default:
			}
		}

	}

	public void eventAddNbrBasicFile(int nbr) {

	}

	public void eventAddNbrInsertMissing(String filename) {

	}

	public void eventAddNbrBasicOK(int nbr) {

	}

	public void eventAddNbrBasicMissing(String filename, boolean basicOrInsert) {

	}

	public void eventAddNbrBasicError(BasicFile bf, String type) {

	}

	public void eventAddBasicUseInsert(BasicFile bf, Vector<String> vInsertName) {

	}

	public void eventAddNbrBasicCancel(BasicFile bf, String type) {

	}

	public void eventAddNbrBasicError(String filename) {

	}

	public void eventPrintMessage(String msg) {

	}

	public void eventPrintMessageNoNL(String msg) {

	}

	/**
	 * Main
	 * 
	 * @param args
	 */
	public static void main(String args[]) {

		tcompile compiler = new tcompile();

		// doIt(true) ends the JVM with code 1 on compilation errors. An exception from init is
		// logged and printed, and main then returns without compiling.
		try {
			compiler.init(args);
			compiler.doIt(true);

		} catch (Exception e) {
			logger.error("Error while executing tcompile", e);
			e.printStackTrace();
		}
	}

	public static int junitMain(String args[]) {
		ICompilationResult result = null;
		tcompile compiler = new tcompile();

		try {
			compiler.init(args);
			// Uses the non-exiting doIt, so the status can be returned to a test instead of ending
			// the JVM.
			result = compiler.doIt();
		} catch (Exception e) {
			if (logger != null)
				logger.error("Error while executing tcompile junitMain", e);
			e.printStackTrace();
		}
		// Without a result (init failed, or doIt returned null) the status is -3, the same failure
		// code that doIt uses.
		if (result == null) {
			result = new CompilationResult(-3);
		}
		return result.getStatus();
	}

	/**
	 * Transforms the reject pattern given on the command line into the REGEX
	 * format of the BasicFile reject list: path separators are normalised,
	 * '.' and '\' are escaped, '?' and '*' become wildcards.
	 * @param oPat
	 * @return changed REGEX to match BasicFile Reject List format
	 */
	public static String formatRejectPattern(String oPat) {		
		// Both '/' and '\' become the platform file separator, so a reject pattern can be written
		// with either one.
		String pat = Util.replaceAll(oPat,new String[]{"/","\\"},new String[]{File.separator,File.separator});
			String repl[] = {".","?","*","\\"};
			// In regex form, '?' becomes exactly one ASCII character, '*' becomes any run of ASCII
			// characters, and '.' and '\' are escaped to match literally.
			String with[]= {"\\.","\\p{ASCII}{1}","\\p{ASCII}*","\\\\"};
		return Util.replaceAll(pat, repl, with);
	}
}
