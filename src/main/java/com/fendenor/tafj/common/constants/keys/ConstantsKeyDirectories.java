package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;

/**
 * The interface with a set of constants related to TAFJ directories keys and default values.
 * Available setting fall into groups.
 */
public interface ConstantsKeyDirectories {

    /** The directory containing subdirectories such as java, classes, javadoc or updates. */
    String KEY_PROP_BASIC_DIR             = "temn.tafj.directory.basic";
    /**
     * Interface fields are initialized in textual order, and the java, classes, javadoc and
     * updates defaults are built from this field. It must therefore stay above them, or they would
     * see null. With a null parent, new File(parent, "java") resolves "java" against the working
     * directory. The derived paths are fixed once, when the interface is initialized, and do not
     * follow later changes to the home directory.
     */
    public static final File   DEFAULT_TAFJ_DIR                     = TAFJSystem.findHome();

    /** The directory with insert files */
    String KEY_PROP_INSERT_DIR            = "temn.tafj.directory.insert";

    /** The default insert directory */
    String DEFAULT_INSERT_DIR             = "";

    /** The component builder settings for ComponentBuilder directory path, Source, Test resource directory */

    /** Setting for component test resource relative path */
    String KEY_PROP_COMPONENT_TESTS_RELATIVE_PATH = "temn.tafj.component.tests.relative.path";
    /** Default component test resource relative path */
    String DEFAULT_COMPONENT_TESTS_RELATIVE_PATH  = "./Test/UnitTests";

    /** Setting for component sources relative path. The value can consist of multiple path separated by : (colon). */
    String KEY_PROP_COMPONENT_SOURCES_RELATIVE_PATH = "temn.tafj.component.sources.relative.path";
    /** Default component sources relative path */
    String DEFAULT_COMPONENT_SOURCES_RELATIVE_PATH  = "./Source/Private:./Source/Public:./Utils:./Source/Java";

    /** Component Definition could provide a set of corresponding product and packaging definitions. Can have multiple paths separated by : (colon). */
    String KEY_PROP_COMPONENT_DEFINITIONS_RELATIVE_PATH = "temn.tafj.component.definitions.relative.path";
    /** Default component definition path pointing to a directory with definitions */
    String DEFAULT_COMPONENT_DEFINITIONS_RELATIVE_PATH  = "./Definition";

    /** The setting determines paths for component inserts. Can have multiple paths separated by : (colon). */
    String KEY_PROP_COMPONENT_INSERTS_RELATIVE_PATH = "temn.tafj.component.inserts.relative.path";
    /** The default component inserts path. */
    String DEFAULT_COMPONENT_INSERTS_RELATIVE_PATH  = "./Source/Public";

    /** The setting determines component builder log. */
    String KEY_PROP_COMPONENT_LOG_RELATIVE_PATH = "temn.tafj.component.log.relative.path";
    /** The default component builder log folder. */
    String DEFAULT_COMPONENT_LOG_RELATIVE_PATH  = "../../build/logs";

    /** The java directory containing all source java files. Packages corresponds to subdirectories */
    String KEY_PROP_JAVA_DIR              = "temn.tafj.directory.java";

    /** The directory name is constructed as basic-dir + java */
    String DEFAULT_JAVA_DIR               = new File(DEFAULT_TAFJ_DIR, "java").getAbsolutePath();

    /** The directory with byte code */
    String KEY_PROP_CLASSES_DIR           = "temn.tafj.directory.classes";

    /** The directory name is constructed as basic-dir + classes */
    String DEFAULT_CLASSES_DIR            = new File(DEFAULT_TAFJ_DIR, "classes").getAbsolutePath();

    /** The directory with java doc. */
    String KEY_PROP_JAVADOC_DIR           = "temn.tafj.directory.javadoc";

    /** The directory name is constructed as basic-dir + javadoc */
    String DEFAULT_JAVADOC_DIR            = new File(DEFAULT_TAFJ_DIR, "javadoc").getAbsolutePath();

    /** The directory with compiled T24 auxiliary applications */
    String KEY_PROP_PRECOMPILE_DIR        = "temn.tafj.directory.precompile";

    /** Default T24 auxiliary applications directory */
    String DEFAULT_PRECOMPILE_DIR         = "";

    /** The directory with changesets/updates. */
    String KEY_PROP_UPDATES_DIR           = "temn.tafj.directory.updates";

    /** The directory name is constructed as basic-dir + updates */
    String DEFAULT_UPDATES_DIR            = new File(DEFAULT_TAFJ_DIR, "updates").getAbsolutePath();

    /** The setting allows to retain original folder structure for the changeset java files when they are uploaded to database. */
    String KEY_PROP_RETAIN_FOLDER_STRUCTURE = "temn.tafj.changeset.retain.folder.structure";
    /**
     * A boolean compile-time constant that is copied into the code using it, so changing it
     * requires recompiling that code. With false, the original folder structure of changeset java
     * files is not kept unless the setting is enabled.
     */
    boolean DEFAULT_RETAIN_FOLDER_STRUCTURE = false;
    /** Component Builder third party libs */
    String KEY_PROP_COMPONENTBUILD_THIRD_PARTY_LIBS    = "temn.tafj.componentbuilder.third.party.libs";
    /**
     * The explicit public static final modifiers add nothing, since every interface field already
     * has them. Because this is a literal, it is also copied into the classes that read it.
     */
    public static final String DEFAULT_PROP_COMPONENTBUILD_THIRD_PARTY_LIBS     = "";

}
