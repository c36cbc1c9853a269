/*
 * Runs the tests of components through the ComponentBuilder master and reports each outcome, with
 * no compiler of its own. The run loop pulls file paths from the master until it returns null and
 * asks master.runTests for a result. It then prints a padded status line and a log line, and
 * records failures and abandoned runs back on the master. The number of non-abandoned failures is
 * stored for getRetValue when the loop ends.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.File;

/**
 * This class is responsible to run the tests of a component
 */
public class ComponentTestRunnerThread implements Runnable {
   
   private static final transient Logger logger = LoggerFactory.getLogger("COMPONENT_BUILDER");

   private final ComponentBuilder master;
   /**
    * Number of components with a non-abandoned failure; it is set only once run finishes its loop.
    */
   private int retValue;
   
   public ComponentTestRunnerThread(ComponentBuilder master) {
      retValue = 0;
      this.master = master;
   }
   
   protected int getRetValue() {
      return retValue;
   }

   @Override
   public void run() {
      File path = null;
      int nbErrors = 0;
      // This loop has no stop-on-first-error check, so every remaining component is tested
      // whatever the earlier results.
      while ((path = master.getNextComponent()) != null) {
         ComponentBuilder.ComponentCompilationResult result;
         result = master.runTests(path);
         final int count = master.getCount();
         // Status 1 is a test failure, 2 a test error and 4 an abandoned run. Any other positive
         // status is handled as an unexpected error and recorded as a failed test.
         if (result.status > 0) {
            final String componentName = path.getName().replace('.', '_');
            switch (result.status) {
               case 1:
                  // The name is padded or cut to 35 characters so the console columns line up;
                  // X.component becomes X_component plus 24 spaces.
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
                  logger.info(count + ") " + componentName + " ... [TEST ABANDONED] "
                                                            + "(tuts:" + result.nbTuts + ",                         tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  // Unlike ComponentBuilderThread, an abandoned run here also writes its output to
                  // the failure log before being recorded as abandoned.
                  master.logFailure(path, "[TEST ABANDONED]", result.getContents());
                  master.addAbandonedTest(componentName);
                  break;
               default:
                  // The console line still reads TEST ERROR, while the log line and the failure
                  // record use UNEXPECTED ERROR.
                  System.out.println(count + ") " + (componentName + "                                       ").substring(0, 35)
                        + " ... [TEST ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  logger.info(count + ") " + componentName + " ... [UNEXPECTED ERROR] "
                                                           + "(tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
                  master.logFailure(path, "[UNEXPECTED ERROR]", result.getContents());
                  master.addFailedTest(componentName);
            }
            // abandoned tests are not counted as errors
            if (result.status != 4) {
               nbErrors++;
            }
         } else {
            // A passing component is reported under the master's expanded name, or <undefined>
            // when the master returns none.
            String expandedComponentName = master.getComponentName(path);
            if (expandedComponentName == null) {
               expandedComponentName = "<undefined>";
            }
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
      retValue = nbErrors;
   }
}
