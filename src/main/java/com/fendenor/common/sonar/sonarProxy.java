package com.fendenor.common.sonar;

import com.fendenor.tafj.common.TAFJSystem;

/**
 * Sonar proxy to expose Precompiler features to Sonar Java T24 plugin.
 * It shall expose methods compatible with sonar java plugin feature and change their signature when required.
 */
public class sonarProxy {


    /**
     * Marks the runtime as an embedded one instead of a standalone one,
     * without the standalone shutdown thread.
     */
    public static void setpropertyPrecompilerInstance(){
        // Both properties must be set before the runtime starts up, or the standalone shutdown
        // thread is already installed.
        TAFJSystem.getInstance().setProperty("tafj.configuration.embedded", "true");
        TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.shutdown.thread.standalone", "false");
    }

    /**
     * Points the runtime at targetDir as its home and switches on the precompiler's Sonar build,
     * with results written to reportPath.
     */
    public static void runComponentBuild(String targetDir, String reportPath)
    {
        TAFJSystem.getInstance().setProperty("tafj.configuration.embedded", "true");
        TAFJSystem.getInstance().setProperty("tafj.home", targetDir);

        //expected property names from Sonar Java T24 plugin
        TAFJSystem.getInstance().setProperty("temn.tafj.utf.generate.results", "true");
        TAFJSystem.getInstance().setProperty("temn.tafj.precompiler.sonar.build", "true");
        TAFJSystem.getInstance().setProperty("temn.tafj.precompiler.sonar.report.path", reportPath);
    }

    /**
     * Turns on runtime coverage for this process only; results are reported over the given port to
     * a listener on localhost.
     */
    public static void execute(String port)
    {
        //expected property names from Sonar Java T24 plugin
        TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.coverage", "true");
        TAFJSystem.getInstance().setProperty("temn.tafj.runtime.coverage.port", port);
        TAFJSystem.getInstance().setProperty("temn.tafj.runtime.coverage.host", "localhost");
    }

    /**
     * Sets any runtime property directly, for plugin settings that have no dedicated method here.
     */
    public static void set(String key,String value) {
        TAFJSystem.getInstance().setProperty(key, value);
    }
}
