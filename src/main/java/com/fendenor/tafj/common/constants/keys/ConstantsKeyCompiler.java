/*
 * Holds compiler result codes plus property names and defaults. These control grammar levels,
 * warnings, packaging, Java and class generation, component directories, reports, filtering and
 * precompiler analysis output. Code that reads a KEY_PROP_ entry falls back to the paired DEFAULT_
 * constant when the property is absent. Several directory defaults call TAFJSystem.findHome()
 * while this interface initialises and store absolute paths under that home. Because of this, the
 * home must be resolvable on first access, and a later change of home leaves these constants
 * unchanged.
 */
package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;

/**
 * Constants relating to a compiler
 */
public interface ConstantsKeyCompiler {
    /**
     * The sign of a status separates outcomes: 0 and 1 are non-failures (1 means nothing needed
     * compiling), and each negative value names the failing stage. A test such as status < 0
     * therefore catches every error code.
     */
    int COMPILER_STATUS_WARNING_NOTHINGTODO = 1;
    int COMPILER_STATUS_OK = 0;
    int COMPILER_STATUS_ERROR_PARSE = -1;
    int COMPILER_STATUS_ERROR_TRANSLATE = -2;
    int COMPILER_STATUS_ERROR = -3;
    /**
     * One switch per grammar level from 0 to 3, matching the default range
     * DEFAULT_GRAMMAR_MIN_LEVEL 0 to DEFAULT_GRAMMAR_MAX_LEVEL 3.
     */
    String KEY_USE_GRAMMAR0 = "temn.tafj.compiler.usegrammar0";
    String KEY_USE_GRAMMAR1 = "temn.tafj.compiler.usegrammar1";
    String KEY_USE_GRAMMAR2 = "temn.tafj.compiler.usegrammar2";
    String KEY_USE_GRAMMAR3 = "temn.tafj.compiler.usegrammar3";
    /**
     * Maximum grammar level of the compiler
     */
    String KEY_PROP_GRAMMAR_MAX_LEVEL = "temn.tafj.compiler.grammar.maxlevel";
    /**
     * Default maximum grammar level
     */
    	int DEFAULT_GRAMMAR_MAX_LEVEL = 3;
        /**
         * Minimum grammar level of the compiler
         */
        String KEY_PROP_GRAMMAR_MIN_LEVEL = "temn.tafj.compiler.grammar.minlevel";
        /**
         * Default minimum grammar level
         */
        int DEFAULT_GRAMMAR_MIN_LEVEL  = 0;
        /**
         * Key for compiler to generate line number
         */
        String KEY_PROP_GRAMMAR_LINE_NUMBER = "temn.tafj.compiler.grammar.line.number";
        /**
         * Default line number for compiler code generation
         */
        boolean DEFAULT_GRAMMAR_LINE_NUMBER  = false;
        /**
         * Key for compiler to generate depreciation warning(s)
         */
        String KEY_PROP_GRAMMAR_WARNING_DEPRECIATION = "temn.tafj.compiler.grammar.warning.depreciation";
        /**
         * Default depreciation warning for compiler code generation
         */
        boolean DEFAULT_GRAMMAR_WARNING_DEPRECIATION  = true;
        /**
         * Key for compiler to generate equate warning(s)
         */
        String KEY_PROP_GRAMMAR_WARNING_EQUATE = "temn.tafj.compiler.grammar.warning.equate";
        /**
         * Default equate warning for compiler code generation
         */
        boolean DEFAULT_GRAMMAR_WARNING_EQUATE  = true;
        /**
         *  Key for naming of INSERT files
         */
        String KEY_PROP_INSERT_NAME_ANY = "temn.tafj.compiler.insert.name.any";
        /**
         * With no name rule stated here, true is taken as the permissive setting for INSERT
         * naming.
         */
        boolean DEFAULT_INSERT_NAME_ANY = true;

    /** package */
    String KEY_PROP_PACKAGE = "temn.tafj.package"
    /** default package */
    , DEFAULT_PACKAGE  = "com.fendenor.t24";
    
    /** How long to cache component definition in millisecond */
    String KEY_PROP_COMPONENT_DEFINITION_CACHE_TIME = "temn.tafj.compiler.component.definition.cache.time";
    
    /** Default cached time before re-read of component definition directory in millisecond */
    long DEFAULT_COMPONENT_DEFINITION_CACHE_TIME = 300 * 1000L ;

    /**
     * No default is declared with this key; the separate DEFAULT_FILE_ENCODING below is
     * ISO-8859-1.
     */
    String KEY_PROP_BASIC_ENCODING = "temn.tafj.compiler.basic.encoding" ;
    
    /**
     * Computed once at initialisation; for example, a home of /opt/app yields
     * /opt/app/tafc_components.
     */
    String KEY_PROP_TAFC_COMPONENT_DIR = "temn.tafj.compiler.tafc.component.dir"
    , DEFAULT_PROP_TAFC_COMPONENT_DIR = new File(com.fendenor.tafj.common.TAFJSystem.findHome(), "tafc_components").getAbsolutePath();
    /** Directory of EA components */
    String KEY_PROP_ENTERPRISE_COMPONENT_DIR = "temn.tafj.compiler.enterprise.component.dir"
    /** Default directory of EA components */
    ,DEFAULT_PROP_ENTERPRISE_COMPONENT_DIR = "../../../build/**/generated/t24services/*";

    /** Java compiler options */
    String KEY_PROP_GRAMMAR_JAVAC_OPTIONS = "temn.tafj.compiler.javac.options"
    /** Default options to the java compiler for each class */
	,DEFAULT_GRAMMAR_JAVAC_OPTIONS = "-g:none -nowarn";
	/**
	 * The compliance level goes to javac alongside the options above, which by default drop debug
	 * info and silence warnings.
	 */
	String KEY_PROP_GRAMMAR_JAVAC_COMPLIANCE = "temn.tafj.compiler.javac.compliance"
	/** JAVA version compiler compliance */
	,DEFAULT_GRAMMAR_JAVAC_COMPLIANCE = "1.8";
	
	/** encoding of generated Java class */
	String KEY_PROP_JAVAC_ENCODING = "temn.tafj.compiler.javac.encoding"
	, DEFAULT_JAVAC_ENCODING = "UTF-8";

    /**
     * Default file encoding
     */
    String DEFAULT_FILE_ENCODING = "ISO-8859-1";

	/**
	 * The default true keeps the old component parser selected unless the property turns it off.
	 */
	String KEY_PROP_USE_OLD_COMPONENT_PARSER = "temn.tafj.compiler.use.old.component.parser";
	boolean DEFAULT_USE_OLD_COMPONENT_PARSER = true;
    
    String KEY_PROP_GENERATE_JAR = "temn.tafj.compiler.generate.jar";
    boolean DEFAULT_GENERATE_JAR = true;
    /**
     * No default is declared, so the jar directory comes only from configuration.
     */
    String KEY_PROP_GENERATED_JAR_DIR="temn.tafj.compiler.generated.jar.dir"
    ;
    /**
     * Variable initialisation is on by default.
     */
    String KEY_PROP_VARIABLE_INIT = "temn.tafj.compiler.force.variable.initialisation";
    boolean DEFAULT_VARIABLE_INIT = true;
    String KEY_PROP_GENERATE_JAVA = "temn.tafj.compiler.generate.java";
    boolean DEFAULT_GENERATE_JAVA = false;
    String KEY_PROP_GENERATE_COMPLEX = "temn.tafj.compiler.generate.complex.types";
    boolean DEFAULT_GENERATE_COMPLEX = false;
	String KEY_PROP_GENERATE_CLASS = "temn.tafj.compiler.generate.class";
	boolean DEFAULT_GENERATE_CLASS = true;
	/**
	 * A semicolon-separated list in which each extension keeps its leading dot; the
	 * additional-extension default is empty, which adds nothing.
	 */
	public static final String DEFAULT_COMPILER_EXTENSION = ".b;.component;.tut;.complex;.yaml;.java";
	public static final String KEY_PROP_COMPILER_ADDITIONAL_EXTENSION = "temn.tafj.compiler.additional.extensions";
	public static final String DEFAULT_COMPILER_ADDITIONAL_EXTENSION = "";

	/**
	 * The new-BASIC Eclipse compile mode is off by default.
	 */
	String KEY_PROP_COMPILE_ECLIPSE_NEW_BASIC="temn.tafj.compiler.eclipse.new.basic";
	boolean DEFAULT_COMPILE_ECLIPSE_NEW_BASIC=false;
	String KEY_PROP_JAVA_READABLE = "temn.tafj.compiler.java.readable";
	boolean DEFAULT_JAVA_READABLE_MODE = false;
	String KEY_PROP_EXIT_IF_ERROR = "temn.tafj.compiler.exit.if.error";
	boolean DEFAULT_EXIT_IF_ERROR = false;
	/**
	 * Resolved like the other home-based defaults: an absolute java_int directory under the home.
	 */
	String KEY_PROP_JAVA_INT_DIR = "temn.tafj.compiler.directory.java.interfaces"
	,DEFAULT_JAVA_INT_DIR = new File(com.fendenor.tafj.common.TAFJSystem.findHome(), "java_int").getAbsolutePath();
	/**
	 * An absolute classes_int directory under the home, fixed at initialisation.
	 */
	String KEY_PROP_CLASSES_INT_DIR = "temn.tafj.compiler.directory.classes.interfaces"
	,DEFAULT_CLASSES_INT_DIR = new File(com.fendenor.tafj.common.TAFJSystem.findHome(), "classes_int").getAbsolutePath();
	String KEY_PROP_ALL_CLASSES_IN_ONE_JAR = "temn.tafj.compiler.all.classes.in.one.jar";
	boolean DEFAULT_ALL_CLASSES_IN_ONE_JAR = false;
	/**
	 * Class loading during compilation is off by default.
	 */
	String KEY_PROP_COMPILER_LOAD_CLASSES = "temn.tafj.compiler.load.classes";
	boolean DEFAULT_COMPILER_LOAD_CLASSES = false;
	String KEY_PROP_COMPILER_TEST_IN_JAR = "temn.tafj.compiler.test.in.jar";
	boolean DEFAULT_COMPILER_TEST_IN_JAR = false;
	String KEY_PROP_REPORT_MODE = "temn.tafj.compiler.report";
	boolean DEFAULT_REPORT_MODE = false;
	/**
	 * Report output defaults to an absolute report directory under the home; reporting itself is
	 * off by default.
	 */
	String KEY_PROP_REPORT_DIR  = "temn.tafj.compiler.directory.report"
	,DEFAULT_REPORT_DIR = new File(com.fendenor.tafj.common.TAFJSystem.findHome(), "report").getAbsolutePath();
	String KEY_PROP_REPORT_NOCALLER = "temn.tafj.compiler.report.nocaller";
	boolean DEFAULT_REPORT_NOCALLER = false;
	String KEY_PROP_STR_TO_CONST = "temn.tafj.compiler.string.to.constant";
	boolean DEFAULT_STR_TO_CONST = false;
	/**
	 * Dead-code reporting is a separate switch from the report mode and is also off by default.
	 */
	String KEY_PROP_REPORT_DEADCODE = "temn.tafj.compiler.report.deadcode";
	boolean DEFAULT_REPORT_DEADCODE = false;
	
	/**
	 * Filtering is off by default, and the name list defaults to empty.
	 */
	String KEY_PROP_COMPILER_FILTER_ENABLE ="temn.tafj.compiler.filter.enable";
	boolean DEFAULT_COMPILER_FILTER_ENABLE = false;
	String KEY_PROP_COMPILER_FILTER_NAMES = "temn.tafj.compiler.filter.names"
	, DEFAULT_COMPILER_FILTER_NAMES = "";

	/**
	 * Whether the insert path is searched first
	 */
    String KEY_PROP_INSERT_PATH_FIRST = "temn.tafj.compiler.insert.path.first"; 
    /**
     * Default value to indicate that path is inserted 
     */
    boolean DEFAULT_INSERT_PATH_FIRST= true;
    
    /**
     * Defaults in this group are true except fail-deprecated and test strict mode, which stay off.
     */
    String KEY_PROP_DISABLE_CR_REFRESH = "temn.tafj.compiler.disable.cr.refresh"; 
    boolean DEFAULT_DISABLE_CR_REFRESH= true;
    	   
    String KEY_PROP_TRY_OTHER_NAME = "temn.tafj.compiler.try.other.name"; 
    boolean DEFAULT_TRY_OTHER_NAME= true;
	       
    String KEY_PROP_INTERNAL_DEVELOPMENT = "temn.tafj.compiler.internal.development"; 
    boolean DEFAULT_INTERNAL_DEVELOPMENT= true;
	       
    String KEY_PROP_FAIL_DEPRECATED = "temn.tafj.compiler.fail.deprecated"; 
    boolean DEFAULT_FAIL_DEPRECATED= false;

    String KEY_PROP_TEST_STRICT_MODE = "temn.tafj.compiler.test.strict.mode"; 
    boolean DEFAULT_TEST_STRICT_MODE= false;
    		
    /**
     * An integer version selector, not a switch; the default is 1.
     */
    String KEY_PROP_COMPONENT_TAFC_GENERATOR_VERSION = "temn.tafj.compiler.component.tafc.generator.version"; 
    int DEFAULT_COMPONENT_TAFC_GENERATOR_VERSION = 1;
    
    /**
     * Generation of getjbcname for components is off by default.
     */
    String KEY_PROP_COMPONENT_GENERATE_GETJBCNAME = "temn.tafj.compiler.component.generate.getjbcname"; 
    boolean DEFAULT_COMPONENT_GENERATE_GETJBCNAME = false;
    
    /** JAR name if none specified */
    String KEY_PROP_JAR_DEFAULT_NAME = "temn.tafj.compiler.default.jar.name"
    	,DEFAULT_JAR_DEFAULT_NAME = "T24.NoPackage";
  
   /**
    * Precompiler analysis build output is off by default.
    */
   String KEY_PROP_SONAR_BUILD = "temn.tafj.precompiler.sonar.build";
   boolean DEFAULT_PROP_SONAR_BUILD = false;
   /**
    * Unlike the other string defaults, the report path defaults to null, so an unset property
    * gives no path at all rather than an empty string.
    */
   String KEY_PROP_SONAR_REPORT_PATH = "temn.tafj.precompiler.sonar.report.path"
 		,DEFAULT_PROP_SONAR_REPORT_PATH = null;
  

}
