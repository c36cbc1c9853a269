/*
 * Declares the plugin's single user setting, the list of JBC file suffixes, which JbcLanguage
 * reads back under the same key.
 */
package com.fendenor.sonar.plugins.languages;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.config.PropertyDefinition;

public class JbcLanguageProperties {

  public static final String FILE_SUFFIXES_KEY = "sonar.jbc.file.suffixes";
  public static final String FILE_SUFFIXES_DEFAULT_VALUE = ".b";

  private JbcLanguageProperties() {
    // restrict instantiation
  }

  /**
   * Multi-valued with a default of ".b", grouped under the JBC category and offered on projects
   * through the "TRK" qualifier.
   */
  public static List<PropertyDefinition> getProperties() {
    return Arrays.asList(
        PropertyDefinition
            .builder(FILE_SUFFIXES_KEY)
            .defaultValue(FILE_SUFFIXES_DEFAULT_VALUE)
            .category(JbcLanguage.NAME)
            .name("File Suffixes")
            .description("List of suffixes for JBC files to analyze.")
            .multiValues(true)
            .onQualifiers("TRK")
            .build());
  }

}
