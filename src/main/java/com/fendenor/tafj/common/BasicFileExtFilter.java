/*
 * Accepts a file name unless it ends in one of a fixed set of suffixes or starts with "I_" or "$".
 * The instance filter and the static check apply the same test.
 */
package com.fendenor.tafj.common;

import java.io.File;
import java.io.FilenameFilter;

public class BasicFileExtFilter implements FilenameFilter
{

  public boolean accept(File f, String name)
  {
    // The directory argument is not used. Matching is case-sensitive except where both cases are
    // listed, so "X.b" is rejected but "X.B" and "X" pass.
    return !(name.endsWith(".b") || name.endsWith(".d") || name.endsWith(".D") || name.endsWith(".h") || name.endsWith(".H") || name.endsWith(".manifest") || name.endsWith(".jar") || name.startsWith("I_")
            || name.startsWith("$") || name.endsWith(".xml") || name.endsWith(".java") || name.endsWith(".class") || name.endsWith(".xml") || name.endsWith(".dll") || name.endsWith(".exe")
            || name.endsWith(".tafj") || name.endsWith(".classpath") || name.endsWith(".project"));
  }

  public static boolean acceptStatic(String name)
  {
    return !(name.endsWith(".b") || name.endsWith(".d") || name.endsWith(".D") || name.endsWith(".h") || name.endsWith(".H") || name.endsWith(".manifest") || name.endsWith(".jar") || name.startsWith("I_")
            || name.startsWith("$") || name.endsWith(".xml") || name.endsWith(".java") || name.endsWith(".class") || name.endsWith(".xml") || name.endsWith(".dll") || name.endsWith(".exe")
            || name.endsWith(".tafj") || name.endsWith(".classpath") || name.endsWith(".project"));
  }
}
