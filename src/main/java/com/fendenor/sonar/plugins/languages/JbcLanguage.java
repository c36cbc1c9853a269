/*
 * Registers the JBC language under the key and display name below, and decides which file suffixes
 * mark JBC sources by reading them from the configured suffix property.
 */
package com.fendenor.sonar.plugins.languages;

import java.util.ArrayList;
import java.util.List;

import org.sonar.api.config.Configuration;
import org.sonar.api.resources.AbstractLanguage;

public class JbcLanguage extends AbstractLanguage {

  public static final String NAME = "JBC";
  public static final String KEY = "jbc";
  public static final String JBC_PRECOMPILER_PROFILE = "JBC precompiler way";

  private final Configuration settings;

  public JbcLanguage(Configuration settings) {
    super(KEY, NAME);
    this.settings = settings;
  }

  @Override
  public String[] getFileSuffixes() {
    // Each configured entry is trimmed and blank ones are dropped; if nothing remains, e.g. the
    // property holds only " ", the default ".b" is returned instead.
    String[] suffixes = filterEmptyStrings(settings.getStringArray(JbcLanguageProperties.FILE_SUFFIXES_KEY));
    if (suffixes.length == 0) {
      suffixes = new String[] { JbcLanguageProperties.FILE_SUFFIXES_DEFAULT_VALUE };
    }
    return suffixes;
  }

  private String[] filterEmptyStrings(String[] stringArray) {
    List<String> nonEmptyStrings = new ArrayList<>();
    for (String string : stringArray) {
      if (!string.trim().isEmpty()) {
        nonEmptyStrings.add(string.trim());
      }
    }
    return nonEmptyStrings.toArray(new String[nonEmptyStrings.size()]);
  }

}
