package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;

/**
 * Basic file replacement constants
 */
public interface ConstantsKeyBasicReplacement {
    /**
     * Represents a top level external directory for replacement and override files
     */
    String KEY_PROP_EXT_DIR = "temn.tafj.directory.ext",
    /**
     * Default external directory
     */
    DEFAULT_EXT_DIR = defaultExtDir();
    /**
     * migration properties prefix
     */
    String KEY_PROP_MIGRATION_BASIC = "temn.tafj.migration.basic.",
    /**
     * migration properties prefix
     */
    KEY_PROP_MIGRATION_JAVA = "temn.tafj.migration.java.";
    /**
     * basic override properties prefix
     */
    String KEY_PROP_BASIC_OVERRIDES = "temn.tafj.basic.override.";

    /**
     * Obtain the default directory of {@value #KEY_PROP_EXT_DIR}
     * @return the default extension directory
     */
    static String defaultExtDir() {
        // Resolves to an "ext" folder under the home found by TAFJSystem, made absolute so the
        // result does not depend on the working directory.
        return new File(TAFJSystem.getInstance().findHome(), "ext").getAbsolutePath();
    }
}
