/*
 * Name tests that sort files into basic sources, inserts and data. The blacklist methods reject
 * build and tool files by suffix. The extension-spec methods instead accept only listed suffixes.
 * Names starting with "I_", or matching Logger or Util, are treated as inserts.
 */
package com.fendenor.tafj.common;

import java.io.File;
import java.io.FilenameFilter;

public class BasicFileFilter implements FilenameFilter
{

  public boolean accept(File f, String name)
  {
    // Unlike acceptStaticBasic, Logger and Util are matched as suffixes, so "MyLogger" is rejected
    // too. Hidden names starting with "." are also rejected.
    return !(name.endsWith(".d") || name.endsWith(".h") || name.endsWith(".H") 
                       || name.endsWith(".manifest") || name.endsWith(".jar")
                       || name.startsWith(".") || name.startsWith("$") || name.endsWith(".xml")
                       || name.endsWith(".class") || name.endsWith(".xml") || name.endsWith(".dll")
                       || name.endsWith(".exe")  || name.endsWith(".tafj")
                       || name.endsWith(".classpath") || name.endsWith(".project")
                       || name.startsWith("I_") || name.endsWith("Logger") || name.endsWith("Util"));
  }

  public static boolean acceptStaticAll(String name)
  {
    // Same blacklist as accept, but "I_" inserts and Logger/Util names pass.
    return !(name.endsWith(".d") || name.endsWith(".h") || name.endsWith(".H") || name.endsWith(".manifest") || name.endsWith(".jar") || name.startsWith(".") || name.startsWith("$")
            || name.endsWith(".xml") || 
            name.endsWith(".class") || name.endsWith(".xml") || name.endsWith(".dll") || name.endsWith(".exe") || name.endsWith(".tafj") || name.endsWith(".classpath") || name
                    .endsWith(".project"));
  }

  public static boolean acceptStaticBasic(String name)
  {
    return !(name.endsWith(".d") || name.endsWith(".h") || name.endsWith(".H") || name.endsWith(".manifest") || name.endsWith(".jar") || name.startsWith(".") || name.startsWith("$") || name.endsWith(".xml")
            || name.endsWith(".class") || name.endsWith(".dll") || name.endsWith(".exe") || name.endsWith(".tafj") || name.endsWith(".classpath") || name.endsWith(".project") 
            || name.startsWith("I_") || name.equals("Logger") || name.equals("Util"));
  }

  public static boolean acceptStaticBasicEclipse(String name)
  {
    // Accepts only names ending in ".b", or names ending in ".tut" that are not inserts. "A.tut"
    // passes, but "I_A.tut" and "A.txt" do not.
    return !(!name.endsWith(".b") && (!name.endsWith(".tut") || name.startsWith("I_") || name.equals("Logger") || name.equals("Util")));
  }

  public static boolean acceptStaticBasicFromExtensions(String name, String[] extensions)
  {
    for(String extension : extensions) {
      if (name.endsWith(extension))
        return true;
    }

    // A name ending in ".tu~" is accepted whatever the list holds.
    if (name.endsWith(".tu~"))
      return true;
    return false;
  }
  
  public static boolean acceptStaticBasicFromExtensions(String name, String extensionSpec)
  {
    if (name.startsWith("I_") || name.equals("Logger") || name.equals("Util"))
      return false;
    // Inserts are rejected before the spec is read; after that, a null or empty spec accepts any
    // name.
    if(extensionSpec == null || extensionSpec.length() == 0) return true;
    // Normalises a spec such as "*.b,*.tut" to ".b;.tut" before splitting, so ':' and ',' act as
    // separators just like ';'.
    extensionSpec = extensionSpec.replace("*", "");
    extensionSpec = extensionSpec.replace(':', ';');
    extensionSpec = extensionSpec.replace(',', ';');
    return acceptStaticBasicFromExtensions(name, extensionSpec.split(";"));
  }
  
  public static boolean isDataFile(String name)
  {
    return name.endsWith(".d");
  }
  
  public static boolean acceptStaticInsert(String name)
  {
    // The reverse of the insert exclusion in acceptStaticBasic, but Logger and Util are matched as
    // suffixes.
    return (name.startsWith("I_") || name.endsWith("Logger") || name.endsWith("Util"));
  }
}
