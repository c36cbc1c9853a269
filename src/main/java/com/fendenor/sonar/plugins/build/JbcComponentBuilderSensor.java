/*
 * Sonar sensor for the jbc language that, when the sonar.jbc.component.build setting is true, runs
 * the component builder with a code coverage receiver around it. execute first resolves the home
 * directory, project, coverage instance, ports and VM options, falling back to defaults, then
 * copies matching settings into a proxy class by reflection. It then starts the receiver, runs the
 * build through JbcComponentBuilderInvoker and stops the receiver, in that order, whatever the
 * build's exit code. Each reflective step catches its own exceptions, so a failing step is printed
 * or logged and the later steps still run.
 */
package com.fendenor.sonar.plugins.build;

import com.fendenor.sonar.plugins.proxy.ReceiverParameters;
import com.fendenor.sonar.plugins.settings.JbcProperties;

import java.lang.reflect.Method;

import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

/**
 * JBC component builder sensor.
 * @see Sensor
 */
public class JbcComponentBuilderSensor implements Sensor {
	private static final Logger LOG = Loggers.get(JbcComponentBuilderSensor.class);

	public JbcComponentBuilderSensor() {
    }

    @Override
    public void describe(SensorDescriptor descriptor) {
        descriptor.name("JBC component builder Sensor")
            .onlyOnLanguages("jbc");
    }

	@Override
    public void execute(final SensorContext context) {
		// A missing setting counts as false, and then the sensor does nothing.
		Boolean runComponentBuild = context.config().getBoolean("sonar.jbc.component.build").orElse(false);
		if (runComponentBuild) {
			JbcComponentBuilderInvoker cb = new JbcComponentBuilderInvoker();


			String tafjHome = JbcProperties.getTAFJHome(context);

			String componentProject = JbcProperties.getComponentProject(context);

			String coverageHome = tafjHome + "/CodeCoverageReceiver" ;

			// A missing, zero or negative port falls back to the default port.
			Integer receiverPort = context.config().getInt("sonar.jbc.coverage.receiver.port").orElse(0);
			if ( receiverPort <= 0 ) {
				receiverPort = Integer.valueOf(JbcProperties.JBC_COVERAGE_RECEIVER_PORT_DEFAULT);
			}
			// An unset or empty value uses the default receiver options.
			String vmOptions = context.config().get("sonar.jbc.coverage.receiver.options").orElse("");
			if ( vmOptions.isEmpty() ) {
				vmOptions = JbcProperties.JBC_COVERAGE_RECEIVER_OPTIONS_DEFAULT;
			}
			
			String coverageInstance = JbcProperties.getCoverageInstance(context);

			Integer coveragePort = context.config().getInt("sonar.jbc.coverage.port").orElse(0);
			if ( coveragePort <= 0 ) {
				coveragePort = Integer.valueOf(JbcProperties.JBC_COVERAGE_PORT_DEFAULT);
			}

			// make sure that project properties are in the sonar proxy layer
	       try {
   			Class[] sArg = new Class[1];
   			sArg[0] = java.lang.String.class;

   			Class[] cArg = new Class[2];
   			cArg[0] = java.lang.String.class;
   			cArg[1] = java.lang.String.class;
   			Class proxy = Class.forName("com.fendenor.common.sonar.sonarProxy");
   			// Resolves the static set(String, String) used below to push each setting into the
   			// proxy.
   			Method setter = proxy.getDeclaredMethod("set", cArg);

    	   	String fendenorSpace = "fendenor";
	        // The "fendenor" prefix has no trailing dot, so any key that starts with those letters
	        // is copied, for example "fendenorX".
	        for (String key : context.settings().getKeysStartingWith(fendenorSpace) ) {
	     		LOG.info("JbcComponentBuilderSensor - add tafj property to configuration from sonar context - " + key);
	        	setter.invoke(null,key,context.settings().getString(key));
	        }

    	   	String temnSpace = "temn.";
	        // Unlike the prefix above, "temn." includes the dot, so only keys under that namespace
	        // are copied.
	        for (String key : context.settings().getKeysStartingWith(temnSpace) ) {
	     		LOG.info("JbcComponentBuilderSensor - add tafj property to configuration from sonar context - " + key);
	        	setter.invoke(null,key,context.settings().getString(key));
	        }

			// set the TAFJ code coverage agent parameters
	        Method exe = proxy.getDeclaredMethod("execute", sArg);
	        // Passes the coverage port as a string to the proxy's static execute(String).
	        exe.invoke(null,coveragePort.toString());
	       } catch( Exception ex) {
	    	   ex.printStackTrace();
	       }

	       // Bundles the receiver's home, port and VM options; every receiver call below reads
	       // them from this object.
	       ReceiverParameters parms = new ReceiverParameters(coverageHome);
	       parms.setReceiverPort(receiverPort);
	       parms.setVmOptions(vmOptions);

			// start code coverage receiver
			startCoverageReceiver(parms, coverageInstance, coveragePort+"");


			final String componentArgs = JbcProperties.getComponentBuildArgs(context);
			// Splitting on single spaces: "a  b" yields an empty middle token, and an empty
			// setting yields one empty string.
			final String[] split = componentArgs.split(" ");
			final int builderResult = cb.runComponentBuild(context.fileSystem().baseDir().getPath(), componentProject, JbcProperties.getJbcPrecompilerReportPath(context), split,tafjHome);
			// A nonzero result includes the -1 the invoker returns when it throws; it is only
			// logged.
			if ( builderResult != 0 ) {
				LOG.error("JbcComponentBuilderSensor - Component builder failure - see component builder logs for more information");
			}
			// Runs after the build regardless of its result, so the receiver started above is
			// stopped.
			stopCoverageReceiver(parms, coverageInstance);
		}
	}

	/**
	 * Issues three receiver commands in order: start the receiver, create the named instance on
	 * the port and start it, then start that instance. Each runs even if an earlier one fails.
	 */
	private void startCoverageReceiver(ReceiverParameters parms, String coverageInstance, String coveragePort) {

		// Running coverage receiver with task start
		try {
			coverageReceiverInvoke(new String[] { "start" },parms);
			LOG.info("Coverage receiver started");
		}
		catch (Exception e) {
			LOG.info("Exception starting code coverage receiver",e);
		}

		// Running code coverage recevier with options create port start
		try {
			coverageReceiverInvoke(new String[] { "create",coverageInstance,coveragePort,"start" },parms);
			LOG.info("Coverage receiver instance {} created port {}",coverageInstance,coveragePort);
		}
		catch (Exception e) {
			LOG.info("Exception creating coverage receiver",e);
		}

		// start coverage receiver with options start
		try {
			coverageReceiverInvoke(new String[] { "start", coverageInstance,coveragePort },parms);
			LOG.info("Coverage receiver instance {} started port {}",coverageInstance,coveragePort);
		}
		catch (Exception e) {
			LOG.info("Exception starting code coverage instance",e);
		}
	}

	/**
	 * Stops the named instance first and then shuts down the whole receiver.
	 */
	private void stopCoverageReceiver(ReceiverParameters parms, String coverageInstance) {

		// stop coverage receiver instance
		try {
			coverageReceiverInvoke(new String[] { "stop", coverageInstance },parms);
			LOG.info("Coverage receiver instance {} stopped",coverageInstance);
		}
		catch (Exception e) {
			LOG.info("Exception stopping code coverage instance",e);
		}

		// stop coverage receiver
		try {
			coverageReceiverInvoke(new String[] { "shutdown" },parms);
			LOG.info("Coverage receiver shutdown");
		} catch (Exception e) {
			LOG.info("Exception stopping code coverage receiver",e );
		}

	}


    /**
     * Calls the static invokeReflexion(String[], String, int, String) on the receiver class;
     * Integer.TYPE matches a primitive int parameter. Exceptions are printed here and not
     * rethrown.
     */
    private void coverageReceiverInvoke(String[] args, ReceiverParameters parms) {
    	try {
			Class[] cArg = new Class[4];
			cArg[0] = args.getClass();
			cArg[1] = java.lang.String.class;
			cArg[2] = java.lang.Integer.TYPE;
			cArg[3] = java.lang.String.class;
	        Class proxy = Class.forName("com.fendenor.codecoverage.CoverageReceiver");
	        Method exe = proxy.getDeclaredMethod("invokeReflexion", cArg);
	        exe.invoke(null,args,parms.getCoverageHome(),parms.getReceiverPort(),parms.getVmOptions());
    	} catch( Exception ex) {
    		ex.printStackTrace();
    	}
    }
}
