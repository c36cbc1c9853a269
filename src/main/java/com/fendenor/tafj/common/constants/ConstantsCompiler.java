/*
 * Holds fixed values for the compiler and its command-line tools: working-mode codes, console
 * layout text, usage help for the tcompile, trun and tDependence commands, the compiler jar and
 * default package names, and a missing-file message. That message is a String.format pattern with
 * one %s, so formatting it with "X.B" yields "** Error [ 202 ] ** 'X.B' is not on file.".
 */
package com.fendenor.tafj.common.constants;

/**
 * Constants for the Compiler
 */
public interface ConstantsCompiler
{
	/**
	 * Working mode values
	 */
	public static final int		VALUE_MODE_WORKING_TCOMPILE		= 0x00000001;
	/**
	 * With TCOMPILE at 1, these are sequential codes compared as whole numbers; 3 equals 1 | 2, so
	 * they cannot be combined as bit flags, and -1 lies outside their range.
	 */
	public static final int		VALUE_MODE_WORKING_EBCOMPILE	= 0x00000002;
	public static final int		VALUE_MODE_WORKING_ECLIPSE	= 0x00000003;
	public static final int		VALUE_MODE_EARLY_INITIALISATION	= -1;

	public static final String	_line_							= "--------------------------------------------------------------------------------";
	public static final String	_doubleLine_					= "================================================================================";
	/**
	 * The letters T, C and G here label the three single-letter columns of the same name in
	 * _header_.
	 */
	public static final String	_help_							= "T) Translate  C) Compile  G) Grammar";
	public static final String	_header_						= "File(s) Basic                    File(s) Java               T C G  Rate   Status";

	/**
	 * Each string is one line of help text, kept in display order.
	 */
	public static final String[] COMPILER_USAGE =
	{
	        "Usage: tcompile [-options] dirName filelist ... ",
        	"  dirName   If no filelist is selected , all file in the DirName will compiled",
        	"  filelist  List of files to compile",
        	"where options include:",
	        "  -cf      specifies a config file",
	        "  -f       specifies a list of files to compile in a file",
	        "  -reject  <pattern>  rejection pattern",
	        "  -h -?    print this help"
	};
	public static final String[] RUNNER_USAGE =
	{
	        "Usage: trun [-options] class params ",
	        "  class   the classfile to run",
	        "  params  the params",
	        "where options include:",
	        "  -cf <config file>  specifies a config file",
	        "  -remoteClient <IP Adresse> <Port Number>",
	        "  -debug    Remote Debugger",
	        "  -b        Background Process",
	        "  -getid    Show Process ID",
	        "  -nr       No Registration",
	        "  -version  Specifies a config file",
	        "  -h -?     Print this help"
	};
	public static final String[] DEPENDENCE_USAGE =
	{
	        "Usage: tDependence [-options] insertName",
	        "  insertName   Name of the insert to look for in Basics files",
	        "where options include:",
	        "  -cf    specifie a config file",
	        "  -h -?  print this help"
	};

	
	/**
	 * Default compiler jar and compilation package name.
	 */
	public static final String TAFJ_COMPILER_JAR = "TAFJCompiler.jar";
	public static final String DEFAULT_COMPILATION_PACKAGE = "com.fendenor.t24";

	/**
	 * Error message for a missing file
	 */
	public static final String ERROR_MISSING_FILE = "** Error [ 202 ] ** '%s' is not on file.";
}
