/*
 * Runs the ComponentBuilder tool as three child Java processes in a fixed order: processBuild,
 * processRecords, then processTests. Each step starts only if the previous one returned 0. init
 * must run first, because it builds the shared base command from the current JVM's java binary,
 * classpath, -Xss flags and heap size. run appends the step's arguments to a copy of that base and
 * waits for the child.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Runs the build, records and tests steps of the component builder,
 * each one in a separate JVM process.
 */
public class ComponentBuilderProcess {

	/**
	 * Base command built once by init. run copies it, so per-step arguments never accumulate.
	 */
	private final List<String> commandList = new ArrayList<String>();
	private final static transient Logger logger =  LoggerFactory.getLogger("COMPONENT_BUILDER");
	
	public static void main(final String args[]) {
		
		// If -I is absent, inputPath stays null. ProcessBuilder.start then throws
		// NullPointerException for the null element, which run reports as exit value 1.
		String inputPath = null;
		// The last argument is forwarded as the final argument of every step.
		String _ttName = args[args.length - 1];
		String threads = "1";
		// Without -TAFJNightBuild, an empty string is still passed to the child as an argument.
		String TAFJNightBuild = "";
		
		for (int i=0; i < args.length;i++) {
			if("-I".equalsIgnoreCase(args[i])) {
				inputPath = args[i+1];
			}else if ("-threads".equalsIgnoreCase(args[i])) {
				threads = args[i+1];
			}else if ("-TAFJNightBuild".equalsIgnoreCase(args[i])) {
				TAFJNightBuild = "-TAFJNightBuild";
			}			
		}

		TAFJSystem.init(args, "COMPILER");
		final ComponentBuilderProcess process = new ComponentBuilderProcess();
		process.init();
		final long beginTime = System.currentTimeMillis();
		int exitValue = process.run(new String[] {"-processBuild", TAFJNightBuild, "-threads", threads, "-I", inputPath, _ttName});
		if (exitValue == 0) {
			exitValue = process.run(new String[] {"-processRecords", TAFJNightBuild, "-threads", threads, "-I", inputPath, _ttName});
			if (exitValue == 0) {
				exitValue = process.run(new String[] {"-processTests", TAFJNightBuild, "-threads", threads, "-I", inputPath, _ttName});
				if (exitValue == 0) {
					printAndLog("All good !");
				}
			}else {
				printAndLog("Error during processRecords");
			}
		}else {
			printAndLog("Error during processBuild");
		}
		final long diff = System.currentTimeMillis() - beginTime;
		printAndLog("");
		printAndLog("Full process completed.");
		printAndLog("Return code:" + exitValue);
		displayTime("Total", diff);
	}

	private static void printAndLog(String sLog) {
		System.out.println(sLog);
		logger.info(sLog);
	}
	
	private static void displayTime(final String label, final long dif) {
		// Example: 3723456 ms gives 1 h, 2 min, 3 sec and 456 ms.
		final long hours = dif / 1000 / 60 / 60;
		final long minutes = dif / 1000 / 60 % 60;
		final long seconds = dif / 1000 % 60;
		final long millis = dif % 1000;

		printAndLog("----------------------------------------------------------------");
		printAndLog(label + " time      : " + hours + " [h] " + minutes + " [min] " + seconds + " [sec] " + millis + " [ms] ");		
		printAndLog("----------------------------------------------------------------");
	}
	
	private void init() {
		final File javaBinary = new File(new File(TAFJSystem.getInstance().getProperty("java.home"), "bin"), "java");
		String java = javaBinary.getAbsolutePath();
		if (ConstantsOS.isWindows) {
			java = java.concat(".exe");
		}
		final String classPath = TAFJSystem.getInstance().getProperty("java.class.path");

		commandList.add(java);
		
		/**
		 *  Specify the stack size and the maximum heap of the current JVM
		 */
		String jvmArgs = "";
		final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		ManagementFactory.getMemoryMXBean();
		runtimeMxBean.getSystemProperties();
		final long maxMemory = Runtime.getRuntime().maxMemory();
		// Divides by 1024000, so 2048000000 bytes becomes -Xmx2000M.
		final long Memory = maxMemory/1024000;
		jvmArgs = "-Xmx"+Memory+"M";
		for (final String inputArg : runtimeMxBean.getInputArguments()) {
			if (inputArg.startsWith("-Xss")) {
				// Any -Xss flag of this JVM is placed before the heap flag.
				jvmArgs = inputArg + " " + jvmArgs;
			}
		}
		// Splitting on spaces makes each flag a separate list entry, since ProcessBuilder passes
		// each element as one argument.
		StringTokenizer st2 = new StringTokenizer(jvmArgs, " ");
		while(st2.hasMoreTokens())
		{
			commandList.add(st2.nextToken());
		}					
		commandList.add("-Dtafj.home=" + TAFJSystem.getInstance().getHome().getAbsolutePath());
		commandList.add("-cp");
		commandList.add(classPath);
		commandList.add("com.fendenor.tafj.tools.ComponentBuilder");
		commandList.add("-cf");
		// The config file name comes from temn.tafj.conf.file and defaults to tafj.properties.
		commandList.add(TAFJSystem.getInstance().getProperty("temn.tafj.conf.file", "tafj.properties"));
	}

	private int run(final String...cmd) {
		final List<String> _commandList = new ArrayList<String>();
		_commandList.addAll(commandList);

		final String[] runCommand = new String[_commandList.size() + cmd.length];
		int index = 0;
		for (final String overallCmd : _commandList) {
			runCommand[index++] = overallCmd;
		}
	
		for (final String process : cmd)
		{
			runCommand[index++] = process;
		}
		try
		{
			final ProcessBuilder procBuilder = new ProcessBuilder(runCommand);
			// The child shares this console's input and output, and waitFor blocks until the step
			// ends.
			procBuilder.inheritIO();
			final Process p = procBuilder.start();
			p.waitFor();

			return p.exitValue();

		} catch(final Exception e) {
			// Any failure to start or wait, including interruption, is reported as exit value 1.
			return 1;
		}
	}
}
