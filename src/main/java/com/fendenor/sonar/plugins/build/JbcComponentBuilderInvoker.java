/*
 * Runs the component builder for one project and returns its exit code, or -1 when an exception
 * escapes. It first creates the report directory if needed and calls a proxy class's static
 * runComponentBuild by reflection, then passes the same argument array to both init and doIt of
 * ComponentBuilderProxy.
 */
package com.fendenor.sonar.plugins.build;

import com.fendenor.sonar.plugins.proxy.ComponentBuilderProxy;

import java.io.File;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * Component builder command invoker
 */
public class JbcComponentBuilderInvoker {
	private static final Logger LOG = Loggers.get(JbcComponentBuilderInvoker.class);

	public int runComponentBuild(String projectDir, String componentProject, String reportDir, String[] componentArgs, String tafjHome) {
		int exitCode = -1;
		try {
			File reportFolder = new File(reportDir);
			// A failure to create the directory is only logged; the build still runs.
			if((!reportFolder.exists()) && (!reportFolder.mkdirs()))  {
				LOG.error("JbcComponentBuilder - failed to create report directory {}", reportFolder.getAbsolutePath());
			}
			try {
				Class[] cArg = new Class[2];
				cArg[0] = java.lang.String.class;
				cArg[1] = java.lang.String.class;
				Class proxy = Class.forName("com.fendenor.common.sonar.sonarProxy");
				// Static method taking (String, String), so the target is null; any failure here
				// is printed and does not stop the build.
				proxy.getDeclaredMethod("runComponentBuild", cArg).invoke(null,  tafjHome , reportDir );
			} catch( Exception ex) {
				ex.printStackTrace();
			}
			
            // Default arguments, for example projectDir "/p" and project "c" give: -mavenbuild -cf
            // c -I /p /p/...
            if (componentArgs == null) {
        		componentArgs = new String[] {
        				"-mavenbuild",
        				"-cf",componentProject,
        				"-I",projectDir,
        				projectDir + "/..."
        		};

            }

            final ComponentBuilderProxy cb = new ComponentBuilderProxy();
            cb.init(componentArgs);
            // The value returned by doIt replaces the initial -1 only when init and doIt both
            // complete without throwing.
            exitCode = cb.doIt(componentArgs);

		} catch (Exception ex) {
			LOG.error("JbcComponentBuilderSensor - error invoking JBC component builder", ex);
		}
		return exitCode;
	}

}
