/*
 * Generates a Java source skeleton under the ext folder of the runtime home from a dotted class
 * name. The argument loses any .java suffix and is split at its last dot; the package part becomes
 * a subdirectory. The generated class extends BasicReplacement, answers invoke by writing a reply
 * into its second argument, and offers an INSTANCE factory backed by a session cache keyed by
 * class name.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class BasicReplacementBuilder {

	
	public static void main(String[] args)	{
		new BasicReplacementBuilder().doIt(args);
	}
	
	private BasicReplacementBuilder() {
	}
	
	private void doIt(String[] args){
		// With no argument, prints usage and exits with status 0.
		if (args.length == 0)	{
			System.out.println("Syntax :");
			System.out.println("tCreateBasicReplacement <full.package.and.classe.Name>");
			System.exit(0);
		}
		
		String argName = args[0];
		//removing 'java extension' if supplied
		if (argName.endsWith(".java"))
			argName = argName.substring(0, argName.length() - 5);
		
		// Example: a.b.Foo.java becomes a.b.Foo with its last dot at 3, giving package a.b, path
		// a/b and file a/b/Foo.java. A dot at position 0 is not treated as a separator.
		int dot = argName.lastIndexOf('.');
		String packageName = null;
		String classeName = null;
		if (dot > 0)	{
			packageName = argName.substring(0,dot);
			classeName = argName.substring(dot+1);
		} else	{
			classeName = argName;
		}
		
		String packagePath = null;
		
		if (packageName != null)	{
			//converting package name in file path
			packagePath = packageName.replaceAll("\\.", "/");
		}
		
		// creating the extension repertory
		String backRoot = TAFJSystem.findHome().getAbsolutePath().concat("/ext");
		File p = (packagePath == null) ? new File(backRoot) : new File(backRoot, packagePath);
		p.mkdirs();
		File f = new File(p, classeName.concat(".java"));
		// An existing file is never overwritten; the tool reports failure and stops.
		if (f.exists())	{
			System.out.println("Failure : '" + f.getAbsolutePath() + "' already exists." );
			return;
		} else
			System.out.println("File : '" + f.getAbsolutePath() + "' created." );
			
		try {
			PrintStream o = new PrintStream(new FileOutputStream(f));
			o.println("package " + packageName + ";");
			o.println();
			o.println("import com.fendenor.tafj.common.jSession;");
			o.println("import com.fendenor.tafj.common.jVar;");
			o.println("import com.fendenor.tafj.runtime.jRunTime;");
			o.println("import com.fendenor.tafj.runtime.extension.BasicReplacement;");
			o.println();
			o.println("public class "+classeName+" extends BasicReplacement {");
			o.println("    @Override");
			o.println("    public jVar invoke(Object... args) {");
			o.println("        //TODO : Add your code here.");
			o.println("        String sMessage = args[0].toString();");
			o.println("        ");
			o.println("        ((jVar)args[1]).set(\"Response : \" + sMessage);");
			o.println("        return null;");
			o.println("    }");
			o.println();
			o.println("    private static final String className = \""+classeName+"\";");
			o.println();
			o.println("    public static jRunTime INSTANCE(jSession session){");
			// The generated factory returns the session-cached runtime if present, otherwise a new
			// initialised instance; the generated stack method stores one back in the cache.
			o.println("        jRunTime prg = session.getRuntimeCache(className);");
			o.println("        if (prg == null){");
			o.println("            prg = new "+classeName+"();");
			o.println("            prg.init(session);");
			o.println("        }");
			o.println("        return prg;");
			o.println("    }");
			o.println();
			o.println("    public void stack(jRunTime prg){");
			o.println("        session.setRuntimeCache(className, prg);");
			o.println("    }");
			o.println("}");
			o.flush();
			o.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
