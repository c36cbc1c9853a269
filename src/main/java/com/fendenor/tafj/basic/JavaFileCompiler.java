package com.fendenor.tafj.basic;

import com.sun.tools.javac.Main;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A utility class to compile Java source programs.
 */
public class JavaFileCompiler implements BasicConstants
{
   private static final Logger logger = LoggerFactory.getLogger("COMPILER");
   
   /**
    * Built once per instance in init(); every compile call copies these options, so property
    * changes after construction are not picked up.
    */
   private String _argsJavac[] = null;
   
   public JavaFileCompiler()
   {
      init();
   }
   
   /**
    * Set the options to javac program from the properties.
    */
   private void init()
   {
      StringTokenizer strings = new StringTokenizer(TAFJSystem.getInstance().getProperty("temn.tafj.compiler.javac.options","-g:none -nowarn") );
      int i = 0;
      String version = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.javac.compliance","1.8");
      String encoding = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.javac.encoding","UTF-8");
      double dVersion = 0;
      try 
      {
         dVersion = Double.parseDouble(version);     
      }
      catch(Exception ex)
      {
         logger.error("temn.tafj.compiler.javac.compliance" + " is a wrong value.");
      }
      List<String> options = new ArrayList<String>();
      options.add("-encoding");
      options.add(encoding);
      if (logger.isInfoEnabled() )
      {
         logger.info("Javac encoding :" + encoding);  
      }
      // Source and target are forced only when the running JVM is newer than the compliance value;
      // an unparsable compliance leaves dVersion at 0, so the flags are not added.
      if ( dVersion > 0 && TAFJSystem.getInstance().getJavaVersion() > dVersion)
      {
         options.add("-source");
         // The value is passed as configured, so "1.8" stays "1.8" and "11" stays "11".
         options.add(version.trim());
         options.add("-target");
         options.add(version.trim());
         if (logger.isInfoEnabled() )
         {
            logger.info("Compliance of javac :" + dVersion);  
         }
      }
      // User options come after the encoding and compliance flags, so they are appended last on
      // the javac command line.
      while (strings.hasMoreTokens() )
      {
         options.add(strings.nextToken());
      }
      _argsJavac = options.toArray(new String[options.size()]);
   }
   
   /**
    * Compilation of java interface file.
    * @param fileAnalyser receives the compiler messages, status and timing
    * @param fileInterface path of the java interface file to compile
    */
   public void compileInterface(Analyser fileAnalyser, String fileInterface )
   {
      long millisecondes1970 = System.currentTimeMillis();
      long timing = 0;
      // Capture of compiler errors, if any
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      PrintWriter out = new PrintWriter(buffer);
      // Building the arguments for java compiler on interface java file.
      List<String> argsList = new ArrayList<String>();
      // Interface compilation leaves the classes directories out of the classpath, so interfaces
      // compile only against JAVA_CLASSPATH and the library jars.
      buildClassPath(argsList,true,false);
      argsList.addAll(Arrays.asList(_argsJavac));
      argsList.add("-d");
      argsList.add(StaticContext.getInstance().pathNameClassesInterface);
      File outDir = new File(StaticContext.getInstance().pathNameClassesInterface);
      // The output directory is created on demand; a failure to create it aborts before javac
      // runs.
      if (!outDir.exists())
      {
         if(!outDir.mkdirs())
         {
            throw new RuntimeException("Output classes files directory interface "+outDir.getName()+" does not exist or cannot be created." );
         }
      }
      if (logger.isInfoEnabled() )
      {
         logger.info("Compilation of :" + new File(fileInterface).getName());
      }
      argsList.add(fileInterface);
      // Compile
      int errorsCode = Main.compile(argsList.toArray(new String[argsList.size()]), out);
      timing = System.currentTimeMillis();
      // Save result
      fileAnalyser.msgInterface = buffer.toString();
      fileAnalyser.statusInterface = errorsCode;
      // Elapsed time covers argument building, directory creation and compilation, in
      // milliseconds.
      fileAnalyser.timeInterface = timing-millisecondes1970;
      // Clean up
      if (buffer != null)
      {
         try
         {
            out.close();
            buffer.close();
         }
         catch (IOException e)
         {
         }
      }
   }
   
   
   /**
    * Compilation of java file, along with dependent java files.<br/>
    * Information about compilation is saved in fileAnalyser
    * @param fileAnalyser
    * @param dependentJavaPrograms dependent java programs, compiled together with the main java file
    * @param tmp if true, the temporary classes directory is used as output and classpath
    */
   public void compile(Analyser fileAnalyser, Hashtable<String,String> dependentJavaPrograms, boolean tmp)
   {
      long millisecondes1970 = System.currentTimeMillis();
      long timing = 0;
      // Capture of compiler errors, if any
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      PrintWriter out = new PrintWriter(buffer);
      // Building the arguments for java compiler.
      List<String> argsList = new ArrayList<String>();
      buildClassPath(argsList,false,tmp);
      argsList.add("-sourcepath");
      // Sources not listed explicitly are looked up from the java temp directory.
      argsList.add(StaticContext.getInstance().pathNameJavaTemp+ConstantsOS.FILE_SEP+ ".");
      argsList.addAll(Arrays.asList(_argsJavac));
      argsList.add("-d");
      if( tmp ) {
    	  argsList.add(StaticContext.getInstance().pathNameClassesTemp);
      }else {
    	  argsList.add(StaticContext.getInstance().pathNameClasses);
      }
      // The output directory is read back from the last argument, so it must be taken right after
      // the "-d" value is added and before any source file.
      File outDir = new File(argsList.get(argsList.size()-1));
      if (!outDir.exists())
      {
         if(!outDir.mkdirs())
         {
            throw new RuntimeException("Output classes files directory "+outDir.getName()+" does not exist or cannot be created." );
         }
      }
      if (logger.isInfoEnabled() )
      {
         logger.info("Compilation of :" + fileAnalyser.fileNameJava );
      }
      // The main file and every dependent file are resolved under the same packaged temp
      // directory, so dependent entries must hold file names relative to it.
      argsList.add(StaticContext.getInstance().pathNameJavaTempWithPackage+ConstantsOS.FILE_SEP+fileAnalyser.fileNameJava);
      // Only the map values are used as file names; the keys do not reach javac.
      for( Map.Entry<String,String> javaFileOfDependentSource: dependentJavaPrograms.entrySet() )
      {
         argsList.add(StaticContext.getInstance().pathNameJavaTempWithPackage+ConstantsOS.FILE_SEP+ javaFileOfDependentSource.getValue());
      }
      // Compile
      int errorsCode = Main.compile(argsList.toArray(new String[argsList.size()]), out);

      timing = System.currentTimeMillis();

      // Save result
      if( errorsCode > 0 ) {
    	  fileAnalyser.traceFatal(buffer.toString());
      }
      fileAnalyser.statusCompile = errorsCode;
      fileAnalyser.timeCompile = timing-millisecondes1970;
      // Clean up
      if (buffer != null)
      {
         try
         {
            out.close();
            buffer.close();
         }
         catch (IOException e)
         {
         }
      }
   }

   /**
    * A utility method to set the -classpath argument of javac. Classpath is built from the classes directories,
    * ConstantsOS.JAVA_CLASSPATH, the TAFJCore and TAFJCommon jars and the jars of the ext directory.
    * @param argList Into which "-classpath" and the paths computed will be added.
    * @param forInterface If true, the classes directories are not added to classpath.
    * @param tmp If true, the temporary classes directory is used instead of the classes directory.
    */
   private void buildClassPath(final List<String> argList, boolean forInterface, boolean tmp)
   {
      argList.add("-classpath");
      StringBuilder buffer = new StringBuilder();
      if ( !forInterface)
      {
         if( tmp ) {
        	buffer.append(StaticContext.getInstance().pathNameClassesTemp); 
         }else{
        	buffer.append(StaticContext.getInstance().pathNameClasses);
         }
         for(String  codeclassElement : StaticContext.getInstance().pathNameCodeClasses)
         {
            buffer.append(ConstantsOS.PATH_SEP);
            buffer.append(codeclassElement);
         }
         // The trailing separator joins the classes directories to JAVA_CLASSPATH, which is
         // appended next with no separator of its own.
         buffer.append(ConstantsOS.PATH_SEP);
      }

      buffer.append(ConstantsOS.JAVA_CLASSPATH);

      final File coreJar  = new File(TAFJSystem.getInstance().getHome(),"lib"+File.separator+"TAFJCore.jar");
      final File commonJar  = new File(TAFJSystem.getInstance().getHome(),"lib"+File.separator+"TAFJCommon.jar");

      if( coreJar.exists() ) {
          // The core and common jars are only added when present, so a missing jar silently
          // narrows the classpath rather than failing.
          buffer.append(File.pathSeparator);     
          buffer.append(coreJar.getAbsolutePath());
      }

      if( commonJar.exists() ) {
         buffer.append(File.pathSeparator);
         buffer.append(commonJar.getAbsolutePath());
      }

      // The filter is only used to collect the jars of the ext directory
      new File(TAFJSystem.getInstance().getHome(),"ext").list(new FilenameFilter() {

    	@Override
		public boolean accept(final File dir, final String name) {
			if( name.endsWith(".jar")){
				final File extJar = new File(dir, name);
				if( extJar.exists() ) {
			          buffer.append(File.pathSeparator);
			          buffer.append(extJar.getAbsolutePath());

				}
			}

			return true;
		}});

      argList.add(buffer.toString());
   }
   
}
