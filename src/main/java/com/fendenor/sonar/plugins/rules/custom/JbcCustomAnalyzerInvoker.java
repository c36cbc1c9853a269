package com.fendenor.sonar.plugins.rules.custom;

import com.fendenor.sonar.plugins.api.JbcAnalyzer;

import java.lang.reflect.InvocationTargetException;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * This class encapsulates the loading of the custom jbc analyzer whose class
 * name is given in the sonar.jbc.custom.check.class property.
 */
public class JbcCustomAnalyzerInvoker {

    private static final Logger LOG = Loggers.get(JbcCustomAnalyzerInvoker.class);

    private String customAnalyserClass;
    private JbcAnalyzer jbcCustomAnalyser;
    Class<? extends JbcAnalyzer> analyserClass;
    /**
     * Shared by all callers; getInstance replaces it whenever it is absent or its last load
     * failed.
     */
    static JbcCustomAnalyzerInvoker INSTANCE = null;
    private boolean runnable = false;

    private JbcCustomAnalyzerInvoker() {

    };

    /**
     * Get the singleton instance of the loader. A new instance is created and
     * the analyzer class loaded when no runnable instance exists yet.
     * 
     * @param customAnalyserClass fully qualified name of the analyzer class
     * @return An initialised instance of the singleton
     */

    public static JbcCustomAnalyzerInvoker getInstance(String customAnalyserClass) {

        // A failed load is retried on every call, each time with a new instance and the class name
        // passed in that call.
        if (INSTANCE == null || !INSTANCE.runnable) {
            synchronized (JbcCustomAnalyzerInvoker.class) {
                INSTANCE = new JbcCustomAnalyzerInvoker();
                INSTANCE.customAnalyserClass = customAnalyserClass;
                INSTANCE.runnable = INSTANCE.loadAnalyzer();
            }
        }
        return INSTANCE;
    }

    /**
     * Instantiate a configured instance of a jbc analyzer object
     * 
     * @return True if loaded and ready for execution else false
     */
    @SuppressWarnings("unchecked")
    private boolean loadAnalyzer() {

        // Instantiate the JbcAnalyser class
        if (customAnalyserClass != null) {

            try {
                // the following line loads the class, but does not initialise it
                analyserClass = (Class<? extends JbcAnalyzer>) this.getClass().getClassLoader().loadClass(customAnalyserClass);

                // this line creates an instance of the class
                jbcCustomAnalyser = analyserClass.getConstructor().newInstance();

                return true;
            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassNotFoundException e) {
                LOG.error("JbcIssuesLoaderSensor - Error loading JbcAnalyser", e);
                // invalidate the instance to ensure a reload is possible on the
                // next attempt.
                return false;
            }
        }

        // A null class name never loads anything and leaves the instance not runnable.
        return false;
    }

    public JbcAnalyzer getJbcCustomAnalyzer() {
        return jbcCustomAnalyser;
    }

    public boolean isRunnable() {
        return runnable;
    }

}
