/*
 * Keeps one compiler front end per project id; getInstance creates it on first use and caches it
 * in a static map. Each session starts with one of the init methods. These set the project's home
 * and configuration properties, set up the plugin class loader and StaticContext, and then build a
 * BasicCompiler and, in most cases, a StatusCompiler. The compiler is set up for full compilation,
 * dependency-graph generation or outline parsing. doItFile, parserFile and doItDependency then use
 * the objects from the last init; before any init those fields are null. The last compile status
 * and parse result are kept for later reads.
 */
package com.fendenor.tafj.compiler;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.bridge.IBasicParserListener;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.BasicFileError;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.ICompilationResult;
import com.fendenor.tafj.status.StatusCompiler;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Per project entry point to compile, parse and create the dependency graph.<br>
 * 
 */
public class PlugInCompile {
	/**
	 * Set only by the first init overload; initOutline reuses whatever value it holds from an
	 * earlier call.
	 */
	IBasicParserListener listener = null;
	static Logger logger = LoggerFactory.getLogger("COMPILER");
	private BasicCompiler _basicCompiler = null;
	private StatusCompiler _statusCompiler = null;
	/**
	 * Status of the last doItFile call, or 0 until one runs.
	 */
	private int status = 0;
	private final int projectUniqueID;
	/**
	 * Instances by project id; entries are never removed in this class.
	 */
	private static HashMap<Integer, PlugInCompile> pc = new HashMap<>();

	
	private Analyser analyser; 
	
	public static PlugInCompile getInstance(final int projectId) {
		PlugInCompile out = pc.get(projectId);
		if(out == null){
			out = new PlugInCompile(projectId);
			pc.put(projectId, out);
		}
		return out;
	}
	
	private PlugInCompile(final int projectUniqueID) {
		this.projectUniqueID = projectUniqueID;
	}
	
	
	/**
	 * The argument is ignored. Returns the error list of the current BasicCompiler, so an init
	 * must have run first.
	 */
	public Vector<BasicFileError> destruct(String string) {
		return _basicCompiler.destruct();
	}
	
	public void init(URL RBSERVICE, String TAFJHOME, String TAFJCONFFILE, Boolean redirectOut,
			IBasicParserListener listener, HashMap<String, Path> tableInsert) throws Exception {

		cleanSystemProperties();
		this.listener  = listener;
		TAFJSystem.setProjectUniqueId(projectUniqueID);
		TAFJSystem.getInstance().setProperty("tafj.home", TAFJHOME);
		TAFJSystem.getInstance().setProperty("temn.tafj.conf.file", TAFJCONFFILE);
		// The configuration file is passed as a "-cf" option pair.
		TAFJSystem.initPluginClassLoader(new String[] { "-cf", TAFJCONFFILE }, "COMPILER", projectUniqueID);

		// Mode 3 is handed on to StaticContext. redirectOut is unboxed, so a null value throws
		// NullPointerException.
		init(3, redirectOut.booleanValue(), listener);

		_basicCompiler = new BasicCompiler(RBSERVICE, true);
		 _statusCompiler = new StatusCompiler();

		// Copies the Java output paths into their temporary counterparts once StaticContext has
		// been set up by init.
		StaticContext.getInstance().pathNameJavaTemp = StaticContext.getInstance().pathNameJava;
		StaticContext.getInstance().pathNameJavaTempWithPackage = StaticContext.getInstance().pathNameJavaWithPackage;
		// The insert table is assigned before initInsertCache runs and is also passed to
		// setAdditionalInserts.
		_basicCompiler.tableInsert= tableInsert;
		_basicCompiler.initInsertCache();
		_basicCompiler.setAdditionalInserts(tableInsert);
	}


	public BasicCompiler initDependencyGraph(String TAFJHOME, String TAFJCONFFILE, HashMap<String, Path> tableInsert) throws Exception {
		cleanSystemProperties();

		TAFJSystem.setProjectUniqueId(projectUniqueID);
		TAFJSystem.getInstance().setProperty("tafj.home", TAFJHOME);
		TAFJSystem.getInstance().setProperty("temn.tafj.conf.file", TAFJCONFFILE);
		TAFJSystem.initPluginClassLoader(new String[] { "-cf", TAFJCONFFILE }, "COMPILER", projectUniqueID);
		
		init(3, true, null);

		_basicCompiler = new BasicCompiler();
	    _statusCompiler = new StatusCompiler();
	    
	    // Dependency-graph mode generates Java sources but no class files.
	    StaticContext.getInstance().modeGenerateClass = false;
	    StaticContext.getInstance().modeGenerateJava = true;
	    _basicCompiler.tableInsert= tableInsert;
	    _basicCompiler.setDependencyGraphGeneration(true);
	    // Unlike the other init methods, this one returns the compiler itself.
	    return _basicCompiler;
	}

	
	public void initOutline(String TAFJHOME, String TAFJCONFFILE, HashMap<String, Path> tableInsert) throws Exception {
		cleanSystemProperties();

		TAFJSystem.setProjectUniqueId(projectUniqueID);
		TAFJSystem.getInstance().setProperty("tafj.home", TAFJHOME);
		TAFJSystem.getInstance().setProperty("temn.tafj.conf.file", TAFJCONFFILE);
		TAFJSystem.initPluginClassLoader(new String[] { "-cf", TAFJCONFFILE }, "COMPILER", projectUniqueID);
		
		// Passes the listener left by an earlier init call, or null if none has run.
		init(3, false, listener);

		_basicCompiler = new BasicCompiler(null, false);
		// Starts with an empty to-compile list, and neither Java nor classes are generated.
		_basicCompiler.clearToCompileList();
		 
		 _basicCompiler.tableInsert= tableInsert;
	    StaticContext.getInstance().modeGenerateJava = false;
	    StaticContext.getInstance().modeGenerateClass = false;
	    _basicCompiler.initInsertCache();
	    _basicCompiler.setAdditionalInserts(tableInsert);
		 
	}
	
	public void initDependency(String TAFJHOME, String TAFJCONFFILE) throws Exception {
		cleanSystemProperties();
		TAFJSystem.setProjectUniqueId(projectUniqueID);
		TAFJSystem.getInstance().setProperty("tafj.home", TAFJHOME);
		TAFJSystem.getInstance().setProperty("temn.tafj.conf.file", TAFJCONFFILE);
		TAFJSystem.initPluginClassLoader(new String[] { "-cf", TAFJCONFFILE }, "COMPILER", projectUniqueID);
		
		// Only a StatusCompiler is built here, so doItDependency works but the BasicCompiler
		// methods use whatever compiler an earlier init left.
		init(3, false, null);
		 _statusCompiler = new StatusCompiler();
		 
	}
	
	public ICompilationResult doItFile(String pathNameString, boolean compile, String whirlPathNameBasicUser, boolean loadInsert)
	{  ICompilationResult out;
	    BasicFile whirlBasicFile = new BasicFile(pathNameString);
	    // Wraps the path in a BasicFile and records the resulting status for getStatus.
	    out = _basicCompiler.doItFileNameBasic(whirlBasicFile, compile, whirlPathNameBasicUser, loadInsert);
	    status = out.getStatus();
		return out;
	}

	public List<File> doItDependency(String whirlPathNameBasicUser, Hashtable<String, File> pathNameBasic)
	{
	  // Needs a StatusCompiler, which init and initDependency create but initOutline does not.
	  return _statusCompiler.searchDep(whirlPathNameBasicUser,pathNameBasic);
	}

	public Analyser parserFile(String pathNameString) {
		BasicFile whirlBasicFile = new BasicFile(pathNameString);
		// Timing is measured only when info logging is enabled; otherwise millis stays -1 and
		// nothing is logged.
		long millis=-1;	

		if (logger.isInfoEnabled()) 
		   millis=System.currentTimeMillis();
		
		analyser = _basicCompiler.parserStream(whirlBasicFile);

		if (logger.isInfoEnabled())
    {  millis = System.currentTimeMillis() - millis;
	     logger.info("Time to parse file[ms]: " + pathNameString + " - " + millis);
	  }
		
		return analyser; 
	}
	
	public Analyser parserFile(String pathNameString, StringReader includeReader) {
		BasicFile whirlBasicFile = new BasicFile(pathNameString);
		long millis=-1;	

		if (logger.isInfoEnabled()) 
		   millis=System.currentTimeMillis();
		
		// Same as parserFile(String), but parses with the given include reader.
		analyser = _basicCompiler.parserStream(whirlBasicFile, includeReader);

		if (logger.isInfoEnabled())
    {  millis = System.currentTimeMillis() - millis;
	     logger.info("Time to parse file[ms]: " + pathNameString + " - " + millis);
	  }
		
		return analyser; 
	}



	/**
	 * Removes all BasicFiles from list of all to compiling files
	 */
	public void cleanBasicCompiler() 
	{ 
		_basicCompiler.clearToCompileList();
	}




	public void cleanSystemProperties() {
		TAFJSystem.cleanSystemProperties(projectUniqueID);
	}


	/**
	 * Java output path including the package
	 * 
	 * @return the path name
	 */
	public String getPathNameJavaWithPackage() {

		return StaticContext.getInstance().pathNameJavaWithPackage;
	}

	/**
	 * Status of the last file compilation
	 * 
	 * @return status value
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * Set the status value
	 */
	public void setStatus(int _status) {
		status = _status;
	}

	public void init(int mode, boolean redirectOuts, IBasicParserListener listener) throws Exception {
		// Every init method goes through here to set up StaticContext before any compiler is
		// created.
		StaticContext.getInstance().init(mode, redirectOuts, listener);
	}
	
	public void logFatal(Object msg) {
		// logFatal logs at error level; every log method skips null messages.
		if (logger != null && msg != null)
			logger.error(msg.toString());
	}

	public void logError(Object msg) {
		if (logger != null && msg != null)
			logger.error(msg.toString());
	}

	public void logWarn(Object msg) {
		if (logger != null && msg != null)
			logger.warn(msg.toString());
	}

	public void logInfo(Object msg) {
		if (logger != null && msg != null)
			logger.info(msg.toString());
	}

	public void logDebug(Object msg) {
		if (logger != null && msg != null)
			logger.debug(msg.toString());
	
	}

	public Analyser getAnalyser() {
		return analyser;
	}

}
