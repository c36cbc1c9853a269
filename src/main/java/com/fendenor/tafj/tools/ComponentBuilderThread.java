/*
 * Compiles components one after another on this instance's own compiler and reports each outcome.
 * The run loop pulls file paths from the ComponentBuilder master until it returns null and passes
 * each one to master.compileComponent with this compiler. It then prints a padded status line,
 * logs it, and records failures, abandoned tests and jar inserts back on the master. Compiler
 * output and errors go to one in-memory CaptureOut that is cleared before each component, so a
 * failure log holds only that component's text. The count of non-abandoned failures is stored for
 * getRetValue when the loop ends.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.compiler.tcompile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class is responsible to compile a component
 */
public class ComponentBuilderThread implements Runnable {
   
   private static final transient Logger logger = LoggerFactory.getLogger("COMPONENT_BUILDER");

   private final ComponentBuilder master;
   private final tcompile compiler;
   /**
    * Number of failed components counted by run; it stays 0 until run reaches the end of its loop.
    */
   private int retValue;
   
   public ComponentBuilderThread(ComponentBuilder master, String[] args) throws Exception {
      retValue = 0;
      this.master = master;
      // Each instance creates its own compiler, initialised from the given arguments, so compiler
      // state is not shared with other instances built on the same master.
      compiler = new tcompile();
      compiler.init(args, -1);
   }
   
   protected int getRetValue() {
      return retValue;
   }

   @Override
   public void run() {
      // Standard output and error of the compiler share one buffer, so their messages keep their
      // interleaved order in the captured text.
      final CaptureOut out = new CaptureOut(new java.io.ByteArrayOutputStream());
      compiler.setOut(out);
      compiler.setErr(out);
      File path = null;
      int nbErrors = 0;
      // Read once before the loop, so every component handled by this run uses the same
      // postponement choice.
      final boolean runTests = !master.isPostponingTests();
      while ((path = master.getNextComponent()) != null) {
         // Clearing here keeps the previous component's messages out of this component's error
         // log.
         out.reset();
         ComponentBuilder.ComponentCompilationResult result;
         result = master.compileComponent(path, compiler);
         final int count = master.getCount();
         // Status 0 is success. Status 3 is a compilation error, 1 a test failure, 2 a test error
         // and 4 an abandoned test run, and each is reported with its own label.
         if (result.status > 0) {
            logger.error(out.getContents());
            final String componentName = path.getName().replace('.', '_');
            switch (result.status) {
               case 3:
                  if (runTests) {
                     // The name plus trailing spaces, cut to 35 characters, lines up the console
                     // columns: MY.COMPONENT becomes MY_COMPONENT followed by 23 spaces, and
                     // longer names are truncated. The log line keeps the full name.
                     System.out.println(count
                           + ") "
                           + (componentName + "                                       ").substring(0, 35)
                           + " ... [COMPILATION ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions
                           + ")");
                     logger.info(count
                           + ") "
                           + componentName
                           + " ... [COMPILATION ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions
                           + ")");
                  } else {
                     System.out.println(count + ") " + (componentName + "                                       ").substring(0, 35)
                           + " ... [COMPILATION ERROR] (-- Tests Postponed --)");
                     logger.info(count + ") " + componentName + " ... [COMPILATION ERROR] (-- Tests Postponed --)");
                  }
                  // Compilation failures log the captured compiler output, whereas the test cases
                  // below log the result's own contents.
                  master.logFailure(path, "[COMPILATION ERROR]", out.getContents());
                  master.addFailedCompilation(componentName);
                  break;
               case 1:
                  System.out.println(count + ") " + (componentName + "                                       ").substring(0, 35)
                        + " ... [TEST FAILURE] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  logger.info(count
                        + ") "
                        + componentName
                        + " ... [TEST FAILURE] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  master.logFailure(path, "[TEST FAILURE]", result.getContents());
                  master.addFailedTest(componentName);
                  break;
               case 2:
                  System.out.println(count + ") " + (componentName + "                                       ").substring(0, 35)
                        + " ... [TEST ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  logger.info(count
                        + ") "
                        + componentName
                        + " ... [TEST ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  master.logFailure(path, "[TEST ERROR]", result.getContents());
                  master.addFailedTest(componentName);
                  break;
               case 4:
                  System.out.println(count + ") " + (componentName + "                                       ").substring(0, 35)
                        + " ... [TEST ABANDONED] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  master.addAbandonedTest(componentName);
                  break;
               default:
                  // An unrecognised positive status only prints an empty line, yet it still counts
                  // as an error below.
                  System.out.println();
            }
            // abandoned tests are not counted as errors
            if (result.status != 4) {
               nbErrors++;
            }
            // With keepBadJars set, the inserts of a failed component are still packed; an
            // exception while packing is logged and does not stop the loop.
            if (ComponentBuilder.keepBadJars) {
               try {
                  master.putInsertsInJar(path);
               } catch (Exception e) {
                  logger.error(componentName + " : Failed to put inserts in jar.", e);
               }
            }
            // Leaves the loop and the method at once, so this instance takes no further components
            // from the master.
            if (ComponentBuilder.stopOnFirstError) {
               return;
            }

         } else {
            // A successful component always has its inserts packed; a failure here is only logged,
            // and the component is still reported as OK.
            try {
               master.putInsertsInJar(path);
            } catch (Exception e) {
               final String componentName = path.getName().replace('.', '_');               
               logger.error(componentName + " : Failed to put inserts in jar.", e);
            }
            
            // The success line uses the master's expanded name rather than the file name, and
            // falls back to <undefined> when the master returns none.
            String expandedComponentName = master.getComponentName(path);
            if (expandedComponentName == null) {
               expandedComponentName = "<undefined>";
            }
            if (!runTests) {
               System.out.println(count + ") " + (expandedComponentName.replace('.', '_') + "                                       ").substring(0, 35) + " ... [OK] (-- Tests Postponed --)");
               logger.info(count + ") " + expandedComponentName.replace('.', '_') + " ... [OK] (-- Tests Postponed --)");
            } else {
               System.out.println(count
                     + ") "
                     + (expandedComponentName.replace('.', '_') + "                                       ").substring(0, 35)
                     + " ... [OK] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
               logger.info(count
                     + ") "
                     + expandedComponentName.replace('.', '_')
                     + " ... [OK] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
            }
         }
      }
      retValue = nbErrors;
   }
   
   /**
    * PrintStream over an in-memory buffer, so the compiler's output can be read back as text for
    * each component.
    */
   class CaptureOut extends PrintStream {
      final ByteArrayOutputStream baos;

      public CaptureOut(ByteArrayOutputStream baos) {
         super(baos);
         this.baos = baos;
      }

      /**
       * Decodes everything written since the last reset, using the platform default charset.
       */
      public String getContents() {
         try {
            baos.flush();
         }
         catch (IOException e) {
            e.printStackTrace();
         }
         return new String(baos.toByteArray());
      }

      /**
       * Empties the buffer without closing the stream, so the same CaptureOut stays installed on
       * the compiler for the next component.
       */
      public void reset() {
         baos.reset();
      }
   }   
}
