/*
 * Runs a whole component build from the command line, in ordered phases. First it checks component
 * folders for data files that appear in more than one component. Then it compiles definition files
 * by suffix, compiles each component's sources and unit tests on worker threads, and generates API
 * record classes for the tables declared in .component files. After that it runs postponed tests
 * and merges javadoc jars. Configuration lives in static fields that init fills from properties
 * and doIt fills from flags, so init must run first. Worker results reach the shared failure lists
 * through synchronized methods, and the final report turns any error count into return code 1.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.JarUpdater;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.ICompilationResult;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.io.DirectoryFinder;
import com.fendenor.tafj.common.io.FileFinder;
import com.fendenor.tafj.common.io.IDirectoryFinderNotifier;
import com.fendenor.tafj.common.io.IFileFinderNotifier;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.compiler.tcompile;
import com.fendenor.tafj.component.ComponentGenerationFolderResolver;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Table;
import com.fendenor.tafj.enterprise.EnterpriseComponentParser;
import com.fendenor.tafj.javadoc.JavadocGenerator;
import com.fendenor.tafj.javadoc.JavadocMerger;
import com.fendenor.tafj.runtime.AssertionEvent;
import com.fendenor.tafj.runtime.CodeCoverage;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;
import com.fendenor.tafj.runtime.UnitTestEvent;
import com.fendenor.tafj.runtime.trun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Per-run state: the failure lists and the queue of components to process. Workers created in doIt
 * receive this same instance. Everything else is static so the static helpers can read it.
 */
public class ComponentBuilder
{
	private final static transient Logger logger = LoggerFactory.getLogger("COMPONENT_BUILDER");
	/**
	 * Component names whose tests failed. At the end their jars in fJarDir are removed unless
	 * keepBadJars is set.
	 */
	private final List<String> _failedTests = new ArrayList<String>();
	/**
	 * Component names whose tests were abandoned. They are only reported, never removed.
	 */
	private final List<String> _abandonedTests = new ArrayList<String>();
	/**
	 * Component names that failed to compile. They are reported and, like failed tests, get their
	 * jar removed unless keepBadJars is set.
	 */
	private final List<String> _failedCompilations = new ArrayList<String>();
	/**
	 * Work queue drained through getNextComponent. doIt fills it before the source phase and again
	 * before the postponed-test phase.
	 */
	private final List<File> _componentsToProcess = new ArrayList<File>();
	/**
	 * Insert search path joined with the platform path separator. It starts from a property in
	 * init and -I arguments extend it in doIt.
	 */
	static String sInsert = "";
	/**
	 * These arrays stay null until init splits the configured path lists. Any method that iterates
	 * them must therefore run after init.
	 */
	static String[] aUnitTestsRelativePath = null;
	static String[] aSourcesRelativePath = null;
	static String[] aDefinitionsRelativePath = null;
	static String[] aInsertsRelativePath = null;
	/**
	 * Directory name filter passed unchanged to DirectoryFinder by resolveArgs.
	 */
	static String reject = null;
	static boolean skipTests = false;
	static boolean skipDuplicateCheck = false;
	static boolean TAFJNightBuild = false;
	static boolean strictReporting = false;
	static boolean keepBadJars = false;
	static boolean stopOnFirstError = false;
	static File classesDir = null;
	/**
	 * Number of worker threads in the source phase. The postponed-test phase forces it to 1.
	 */
	static int nbThreads = 1;
	static boolean mavenbuild = false;
	static boolean postponeTests = false;
	static boolean skipAPIRecords = false;
	static boolean javaDocRecords = false;
	static boolean skipcomplex = false;
	static boolean skipcomponents = false;
	static boolean skiptables = false;
	static boolean removeJavaDocAfterMerge = false;
	static boolean skipYamls = false;
	static boolean skipsources = false;
	static String sLogsRelativePath = "../../build/logs";
	/**
	 * Folder holding the component jars. Jars of failing components are deleted from here, and
	 * putInsertsInJar does nothing while it is null.
	 */
	static File fJarDir = null;
	/**
	 * These three flags run one stage of a split build. Each skips the phases that belong to the
	 * other stages.
	 */
	static boolean processBuild = false;
	static boolean processRecords = false;
	static boolean processTests = false;
	/**
	 * Timestamp format at the head of each failure log. It is only used inside the synchronized
	 * logFailure.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");

	final String mask = "|                                                                    |";

	/**
	 * Entry point. init reads configuration, then doIt runs the phases and its return value
	 * becomes the exit status.
	 */
	public static void main(String[] args)
	{
		Thread.currentThread().setName("ComponentBuilder Main");
		ComponentBuilder builder = new ComponentBuilder();
		int ret = 0;
		try
		{
			builder.init(args);
			ret = builder.doIt(args);
		}
		catch (Exception e)
		{
			logger.error("Error while executing ComponentBuilder", e);
		}
		// Under -mavenbuild the JVM is not exited, so the hosting process keeps running.
		if (!mavenbuild)
			System.exit(ret);
	}

	protected boolean isPostponingTests() {
		return postponeTests;
	}

	/**
	 * Starts the system layer as "COMPILER", logs the arguments and loads the relative folder
	 * lists, jar directory and insert path into the static fields.
	 */
	public void init(String[] args)
	{
		// Must come first, because every getProperty call below reads from the system this
		// initializes.
		TAFJSystem.init(args, "COMPILER");
		printAndLog("-------------------------");
		printAndLog("ComponentBuilder V. 1.4.0");
		printAndLog("-------------------------");
		printAndLog();
		printAndLog("Arguments : ");
		for (int i = 0; i < args.length; i++) {
			printAndLog(i +  " : " + args[i]);
			args[i] = args[i].replace("...", "*");
		}

		// Each list has both slash kinds turned into the platform separator and ';' turned into
		// ':', so split(":") below accepts either delimiter. For example
		// "./Source/Private;./Utils" yields two entries.
		String sTestRelPaths = TAFJSystem.getInstance().getProperty("temn.tafj.component.tests.relative.path", "./Test/UnitTests").replace("/", ConstantsOS.FILE_SEP).replace("\\", ConstantsOS.FILE_SEP).replace(';', ':');
		String sSourcesRelPaths = TAFJSystem.getInstance().getProperty("temn.tafj.component.sources.relative.path", "./Source/Private:./Source/Public:./Utils:./Source/Java").replace("/", ConstantsOS.FILE_SEP).replace("\\", ConstantsOS.FILE_SEP).replace(';', ':');
		String sDefinitionsRelPaths = TAFJSystem.getInstance().getProperty("temn.tafj.component.definitions.relative.path", "./Definition").replace("/", ConstantsOS.FILE_SEP).replace("\\", ConstantsOS.FILE_SEP).replace(';', ':');
		String sInsertsRelPaths = TAFJSystem.getInstance().getProperty("temn.tafj.component.inserts.relative.path", "./Source/Public").replace("/", ConstantsOS.FILE_SEP).replace("\\", ConstantsOS.FILE_SEP).replace(';', ':');
		// The logs path is a single folder and is never split. It is resolved against each
		// component folder in logFailure.
		sLogsRelativePath = TAFJSystem.getInstance().getProperty("temn.tafj.component.log.relative.path", "../../build/logs");
		sLogsRelativePath = sLogsRelativePath.replace("/", ConstantsOS.FILE_SEP);
		sLogsRelativePath = sLogsRelativePath.replace("\\", ConstantsOS.FILE_SEP);

		classesDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));
		// By default the jar folder is a "jars" sibling of the classes folder. For example classes
		// "/w/classes" gives "/w/jars", which is created if missing.
		String jarDir = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.generated.jar.dir", new File(classesDir.getParent(), "jars").getAbsolutePath());
		if (jarDir != null)
		{
			fJarDir = new File(jarDir);
			fJarDir.mkdirs();
		}

		aUnitTestsRelativePath = sTestRelPaths.split(":");
		aSourcesRelativePath = sSourcesRelPaths.split(":");
		aDefinitionsRelativePath = sDefinitionsRelPaths.split(":");
		aInsertsRelativePath = sInsertsRelPaths.split(":");
		
		printAndLog();
		printAndLog("Tests relative path       : " + sTestRelPaths);
		printAndLog("Sources relative path     : " + sSourcesRelPaths);
		printAndLog("Definitions relative path : " + sDefinitionsRelPaths);
		printAndLog("Inserts relative path     : " + sInsertsRelPaths);
		printAndLog("Logs relative path        : " + sLogsRelativePath);
		
		// The precompile folder is only reported, with its entry count. Any failure while listing
		// it, including a missing folder, counts as 0.
		String s = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile");
		int nb = 0;
		if (s != null && s.length() > 0)
		{
			try
			{
				File file = new File(s);
				nb = file.list().length;
			}
			catch (Exception e)
			{
				nb = 0;
			}
		}
		printAndLog("Precompile directory      : " + s + " (" + nb + ")");
		printAndLog("Setting cache retention to 1 hour");
		// 3600000 ms is the one hour announced just above.
		TAFJSystem.getInstance().setProperty("temn.tafj.compiler.component.definition.cache.time", "3600000");

		printAndLog();

		// The null check keeps later string appends from failing when the property lookup yields
		// null.
		sInsert = TAFJSystem.getInstance().getProperty("temn.tafj.directory.insert", "");
		if (sInsert == null)
		{
			sInsert = "";
		}

	}

	/**
	 * Parses flags, resolves component folders and runs the enabled phases in order. ret collects
	 * error counts, and each phase after the first runs only while it is still 0. Returns 0 on
	 * success, otherwise 1 after reporting and jar cleanup.
	 */
	public int doIt(String[] args) throws Exception
	{
		long start = System.currentTimeMillis();
		new File(args[args.length - 1]);

		List<String> listCompilerArgs = new ArrayList<String>();
		List<String> listPathArgs = new ArrayList<String>();
		// Flags that take a value consume the next argument through ++i, so that value is never
		// examined as a flag or path.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-I"))
			{
				if (sInsert.length() > 0)
				{
					sInsert += ConstantsOS.PATH_SEP;
				}
				sInsert += args[++i];
			}
			else if (args[i].equalsIgnoreCase("-reject"))
			{
				reject = args[++i];
			}
			else if (args[i].equalsIgnoreCase("-threads"))
			{
				nbThreads = Integer.parseInt(args[++i]);
			}
			else if (args[i].equalsIgnoreCase("-skiptests"))
			{
				skipTests = true;
			}
			else if (args[i].equalsIgnoreCase("-skipDuplicateCheck"))
			{
				skipDuplicateCheck = true;
			}
			else if (args[i].equalsIgnoreCase("-strictReporting"))
			{
				// Only sets a JVM system property with an empty value; no field of this class
				// changes.
				System.setProperty("strictReporting", "");
			}
			else if (args[i].equalsIgnoreCase("-keepjars"))
			{
				keepBadJars = true;
			}
			else if (args[i].equalsIgnoreCase("-stoponfirsterror"))
			{
				stopOnFirstError = true;
			}
			else if (args[i].equalsIgnoreCase("-mavenbuild"))
			{
			mavenbuild = true;
			// The same mode is also recorded in StaticContext, and compile passes -mavenbuild to
			// every compiler call.
			StaticContext.getInstance().setMavenbuild(true);
			}
			else if (args[i].equalsIgnoreCase("-skipapirecords"))
			{
			skipAPIRecords = true;
			}
			else if (args[i].equalsIgnoreCase("-javadocrecords"))
			{
			javaDocRecords = true;
			}
			else if (args[i].equalsIgnoreCase("-removeJavaDocAfterMerge"))
			{
			removeJavaDocAfterMerge = true;
			}
			else if (args[i].equalsIgnoreCase("-skipcomplex"))
			{
			skipcomplex = true;
			}
			else if (args[i].equalsIgnoreCase("-skipcomponents"))
			{
			skipcomponents = true;
			}
			else if (args[i].equalsIgnoreCase("-skiptables"))
			{
			skiptables = true;
			}
			else if (args[i].equalsIgnoreCase("-postponeTests"))
			{
			postponeTests = true;
			}
			else if (args[i].equalsIgnoreCase("-skipYamls"))
			{
			skipYamls = true;
			}
			else if (args[i].equalsIgnoreCase("-skipsources"))
			{
			skipsources = true;
			}
			else if (args[i].equalsIgnoreCase("-processBuild"))
			{
			// A build-only stage always postpones tests, so sources compile without running them.
			processBuild = true;
			postponeTests = true;
			}
			else if (args[i].equalsIgnoreCase("-processRecords"))
			{
			// A records-only stage postpones tests and also forces javadoc output for the
			// generated records.
			processRecords = true;
			postponeTests = true;
			javaDocRecords = true;
			}
			else if (args[i].equalsIgnoreCase("-processTests"))
			{
			processTests = true;
			}
			else if (args[i].equalsIgnoreCase("-TAFJNightBuild"))
			{
				TAFJNightBuild = true;
				System.setProperty("TAFJNightBuild", "");
			}
			else if (!(args[i].startsWith("-") || (i > 0 && args[i - 1].startsWith("-"))))
			{
				listPathArgs.add(args[i]);
			}
			else
			{
				listCompilerArgs.add(args[i]);
			}
		}

		printAndLog("Nb Threads                : " + nbThreads);

		// Keep compiled classes loaded unless both tests and API records are skipped
		if(processBuild || processTests || processRecords) {
			keepBadJars = true;
		} else  if (!skipTests || !skipAPIRecords) {
			TAFJSystem.getInstance().setProperty("temn.tafj.compiler.load.classes", "true");
		}

		// Turns the path arguments into a list of component folders, skipping names that match the
		// reject filter.
		List<File> all = resolveArgs(listPathArgs, reject);

		int ret = 0;
		long stepStart = 0;

		// The compile phases are skipped when this run only processes tests or records.
		if (!(processTests || processRecords))
		{
			// One compiler instance serves all four definition phases. Its output stream is
			// replaced by each compileDefinitionFiles call.
			tcompile compiler = new tcompile();
			compiler.init(listCompilerArgs.toArray(new String[0]), -1);

			printAndLog("Verifying duplicate data files (*.d) ...");
			printAndLog("----------------------------------------");
			// A holder object lets the anonymous notifier below record a result that the enclosing
			// method reads afterwards.
			final MutableBoolean bHasDuplicate = new MutableBoolean(false);
			final HashMap<String, String> hmDataFiles = new HashMap<String, String>();
			for (File file : all)
			{
				// Component names use dots in place of underscores, so folder "AB_Core" is
				// reported as "AB.Core".
				final String sComponentName = file.getName().replace('_', '.');
				FileFinder f = new FileFinder(true);

				f.find(file, "*.d", new IFileFinderNotifier()
				{

					@Override
					public void found(String path, Path file)
					{
						// hmDataFiles maps each reported .d path to the first component that
						// reported it. A second report of the same path marks a duplicate and
						// names both components.
						String sOtherComponent = hmDataFiles.get(path);
						if (sOtherComponent != null)
						{
							printAndLog("Duplicate file : '" + path + "' in both '" + sOtherComponent + "' and '" + sComponentName + "'");
							bHasDuplicate.setValue(true);
						}
						hmDataFiles.put(path, sComponentName);
					}
				});

			}

			// Duplicates abort the build only outside a night build and without
			// -skipDuplicateCheck. In every other case they are just logged.
			if (!TAFJNightBuild && !skipDuplicateCheck && bHasDuplicate.getValue())
			{
				printAndLog("Cannot continue compilation as some duplicates found in data files.");
				throw new Exception("Duplicate files found. See log for more detail.");
			}

			printAndLog("Resolving all subroutines / component values-pairs ...");
			printAndLog("------------------------------------------------------");
			final HashMap<String, String> hmSubroutinesComponents = new HashMap<String, String>();
			for (File file : all)
			{
				final String sComponentName = file.getName().replace('_', '.');
				FileFinder f = new FileFinder(true);

				f.find(file, "*.b", new IFileFinderNotifier()
				{

					@Override
					public void found(String path, Path file)
					{
						// Strips the two-character ".b" suffix, so "X.b" maps to "X". If two
						// components report the same source, the one seen later overwrites the
						// entry.
						hmSubroutinesComponents.put(path.substring(0, path.length() - 2), sComponentName);
					}
				});

			}

			// The routine-to-component map is installed before any compilation, so the analyser
			// sees it during every phase below.
			Analyser.setStaticRoutineDependencies(hmSubroutinesComponents);
			printAndLog("Done for " + hmSubroutinesComponents.size() + " sources");

			// Sorting by path makes the processing order independent of the order of the
			// arguments.
			Collections.sort(all);

			if (all.size() < 900)
			{
			}

			printAndLog("Processing " + all.size() + " components. Please consult the logs for full list.");
			for (File file : all)
			{
				logger.info("Processing : " + file.getAbsolutePath());
			}

			// compile all *.complex
			if (!skipcomplex && ret == 0) {
				printAndLog();
				printAndLog("Compiling all *.complex files....");
				stepStart = System.currentTimeMillis();
				ret = ret + compileDefinitionFiles(all, compiler, ".complex");
				long stepEnd = System.currentTimeMillis();
				if (ret > 0)
					printAndLog("Complex compiled WITH SOME ERROR. Please consult the logs for details");
				else
					printAndLog("Complex compiled successfully");
				displayTime("Complex compilation", stepEnd - stepStart);
				printAndLog();
			}

			// compile all *.components
			if (!skipcomponents && ret == 0) {
				printAndLog("Compiling all *.component files....");
				stepStart = System.currentTimeMillis();
				ret = ret + compileDefinitionFiles(all, compiler, ".component");
				long stepEnd = System.currentTimeMillis();
				if (ret > 0)
					printAndLog("Components compiled WITH SOME ERROR. Please consult the logs for details");
				else
					printAndLog("Components compiled successfully");
				displayTime("Components compilation", stepEnd - stepStart);
				printAndLog();
			}

			// compile all *.yamls
			if (!skipYamls && ret == 0) {
				printAndLog("Compiling all *.yaml files....");
				stepStart = System.currentTimeMillis();
				ret = ret + compileDefinitionFiles(all, compiler, ".yaml");
				long stepEnd = System.currentTimeMillis();
				if (ret > 0)
					printAndLog("Components compiled WITH SOME ERROR. Please consult the logs for details");
				else
					printAndLog("Components compiled successfully");
				displayTime("Yaml compilation", stepEnd - stepStart);
				printAndLog();
			}

			// compile all *.tables
			if (!skiptables && ret == 0) {
				printAndLog();
				printAndLog("Compiling all *.table files....");
				stepStart = System.currentTimeMillis();
				ret = ret + compileDefinitionFiles(all, compiler, ".table");
				long stepEnd = System.currentTimeMillis();
				if (ret > 0)
					printAndLog("Tables compiled WITH SOME ERROR. Please consult the logs for details");
				else
					printAndLog("Tables compiled successfully");
				displayTime("Table compilation", stepEnd - stepStart);
				printAndLog();
			}

			// Compile the sources and run the tests of all components
			stepStart = System.currentTimeMillis();
			if (!skipsources && ret == 0)
			{
				if (ret == 0)
				{
					// Components can be compiled in any order and/or in parallel.
					printAndLog("Processing with sources and tests ....");
					// Every resolved component is queued. Each worker receives this builder, whose
					// synchronized getNextComponent hands out the queue head and returns null once
					// the queue is empty.
					_componentsToProcess.addAll(all);
					ThreadGroup threadGroup = new ThreadGroup("ComponentBuilderThreads");
					ComponentBuilderThread[] runnables = new ComponentBuilderThread[nbThreads];
					Thread[] threads = new Thread[nbThreads];
					for (int i = 0; i < nbThreads; i++)
					{
						runnables[i] = new ComponentBuilderThread(this, args);
						threads[i] = new Thread(threadGroup, runnables[i]);
						threads[i].setName("ComponentBuilder Thread #" + (i + 1));
						threads[i].start();
					}
					// All threads are joined before any return value is read, so each worker's
					// count is final when summed.
					for (int i = 0; i < nbThreads; i++)
					{
						threads[i].join();
					}
					for (int i = 0; i < nbThreads; i++)
					{
						ret += runnables[i].getRetValue();
					}
				}
			}
			// stepStart is reused to hold the elapsed time of the source phase.
			stepStart = System.currentTimeMillis() - stepStart;
			displayTime("Source compilation", stepStart);
			printAndLog();
		}

		// API records are built unless this is a build-only or tests-only stage or -skipapirecords
		// is given, and only if nothing has failed so far.
		if (!(processBuild || processTests || skipAPIRecords))
		{ 
			if (ret == 0)
			{
				stepStart = System.currentTimeMillis();
				// Disable class loading unless tests are postponed
				if (!postponeTests) {
					TAFJSystem.getInstance().setProperty("temn.tafj.compiler.load.classes", "false");
				}


					System.out.println();
					System.out.println(" ___________________________ L3 API _________________________________");
					System.out.println("|                                                                    |");
					System.out.println("|    Processing API Creation for records. Please wait....            |");
					System.out.println("|    (This option can be skipped with -skipAPIRecords)               |");
					System.out.println("|                                                                    |");

					int intTotalCount = 0;

					// The creator runs against the current project with coverage switched off both
					// in its session and globally.
					final APIRecordsCreator creator = new APIRecordsCreator();
					String[] argsC = {"-cf",TAFJSystem.getInstance().getProjectName()};
					creator.init(argsC);

					creator.getSession().setCoverageActivated(false);
					CodeCoverage.INSTANCE.disableCoverage();

					APIRecordsCreator.Notifier n = creator.new Notifier()
					{

						@Override
						public void notify(String s)
						{
							printAndLog(s);
						}
					};

					// Keys are table names, with "(localRefKey)" appended for linked tables. For
					// example a table "T" linked with local ref key "K" gives key "T(K)". The
					// first .component declaring a key generates it. Later declarations go to
					// generateTablesSecondPass.
					final HashMap<String, TableAndComponent> hmTables = new HashMap<String, TableAndComponent>();
					final List<TableAndComponent> generateTablesSecondPass = new ArrayList<TableAndComponent>();
					for (File file : all)
					{
						List<File> componentFiles = new ArrayList<File>();
						for (String sDefinitionRelPath : aDefinitionsRelativePath)
						{
							File f = new File(file, sDefinitionRelPath);
							if (f.exists())
							{
								// for each component, find all .component files
								findFiles(f, ".component", componentFiles);
								
								// for each .component file, parse it to find
								// all tables present, extract them into string array.

								for (File data : componentFiles)
								{
									List<String> tablesNames = new ArrayList<String>();
									DSLParser dslParser = new DSLParser(data);
									// A negative parse result leaves tablesNames empty, but
									// generateAPIRecords is still called for the file with that
									// empty list.
									if (dslParser.parse(null) >= 0)
									{
										List<?> tables = (List<?>) dslParser.getItems(Features.ItemType.TABLE);
										for (Object t : tables)
										{
											Table tableDefn = (Table) t;
											String key = tableDefn.tableName;
											if (tableDefn.linkedTableName != null) {
												key += "(" + tableDefn.localRefKey + ")";
											}
											final TableAndComponent previousTableAndComponent = hmTables.get(key);
											if (previousTableAndComponent != null)
											{
												printAndLog("Duplicate table found in the different .components : " + tableDefn.tableName + " -> (" +data.getName() + " and " + previousTableAndComponent.component.getName() + ")");
												generateTablesSecondPass.add(new TableAndComponent(key, data));
											}
											else
											{
												tablesNames.add(key);
												hmTables.put(key, new TableAndComponent(key, data));
											}
										}
									}
									
									// for each table, create API JAR Record
									generateAPIRecords(creator, n, tablesNames, data);

									intTotalCount += creator.getCount();
								}
							}
							

						}
					}
					// The first creator is terminated before the second pass, which then uses
					// fresh creators.
					creator.terminate(javaDocRecords);
					
					// retry duplicates
					while (generateTablesSecondPass.size() > 0)
					{
						printAndLog("Processing duplicates ...");
						final APIRecordsCreator secondPass = new APIRecordsCreator();
						secondPass.init(argsC);
						secondPass.getSession().setCoverageActivated(false);
						CodeCoverage.INSTANCE.disableCoverage();

						APIRecordsCreator.Notifier secondNotif = secondPass.new Notifier()
						{

							@Override
							public void notify(String s)
							{
								System.out.println(s);
							}
						};

						File data = null;
						ArrayList<String> tablesList = new ArrayList<String>();
						for (Iterator<TableAndComponent> array_iterator = generateTablesSecondPass.iterator(); array_iterator.hasNext();)
						{
							TableAndComponent t = array_iterator.next();
							if (data == null)
							{
								data = t.component;
								tablesList.add(t.table);
								array_iterator.remove();
							}
							else if (t.component == data)
							{
								if (!tablesList.contains(t.table))
								{
									tablesList.add(t.table);
									array_iterator.remove();
								}
							}
						}

						
						// for each table, create API JAR Record
						generateAPIRecords(secondPass, secondNotif, tablesList, data);

						intTotalCount += secondPass.getCount();
						secondPass.terminate(javaDocRecords);
					}
					
					stepStart = System.currentTimeMillis() - stepStart;
					System.out.println("|                                                                    |");
					// Pads the message to the 70-character box width by appending the tail of the
					// border string from the message's length. For example a 45-character message
					// gets the last 25 characters, which end with "|".
					String msg = "|    Completed. " + intTotalCount + " Records (java object) created. ";
					System.out.println(msg + "|                                                                    |".substring(msg.length()));
					System.out.println("|                                                                    |");
					System.out.println("|____________________________________________________________________|");
					System.out.println();
					displayTime("API records generation", stepStart);
					printAndLog();

				
			}
		}

		// Run all postponed tests
		if(!(processBuild || processRecords))
		{
			stepStart = System.currentTimeMillis();
			// Postponed tests run only if every earlier phase succeeded. They also run when this
			// is a tests-only stage.
			if ((postponeTests || processTests) && ret == 0)
			{
				printAndLog("Processing with Tests ....");
				// Resets the getCount numbering so the test phase counts from 1 again.
				counter = 0;
				// The same sorted component list is queued again. The source phase, when it ran,
				// has already drained the queue.
				_componentsToProcess.addAll(all);
				// The worker count is forced to 1, so the test phase uses a single runner thread
				// whatever -threads was set to.
				nbThreads = 1;
				ThreadGroup threadGroup = new ThreadGroup("ComponentTestRunnerThreads");
				int threadsCount = nbThreads;	// tests run in a single thread
				ComponentTestRunnerThread[] runnables = new ComponentTestRunnerThread[threadsCount];
				Thread[] threads = new Thread[threadsCount];
				for (int i = 0; i < threadsCount; i++)
				{
					runnables[i] = new ComponentTestRunnerThread(this);
					threads[i] = new Thread(threadGroup, runnables[i]);
					threads[i].setName("ComponentTestRunner Thread #" + (i + 1));
					threads[i].start();
				}
				for (int i = 0; i < threadsCount; i++)
				{
					threads[i].join();
				}
				for (int i = 0; i < threadsCount; i++)
				{
					ret += runnables[i].getRetValue();
				}
			} 
			stepStart = System.currentTimeMillis() - stepStart;
			displayTime("Running all Tests", stepStart);
			printAndLog();
		}

		// All javadoc jars found under the generator's root folder are merged into one, except in
		// a tests-only stage.
		if (!(processTests))
		{
			// Now merge all javadocs
			if (ret == 0)
			{
				printAndLog();
				stepStart = System.currentTimeMillis();
				printAndLog("--------------------------------------------------------------");
				printAndLog("Merging all javadoc in T24.javadoc.jar ...");
				File rootDir = JavadocGenerator.INSTANCE().getRootDirectory();
				printAndLog("Target Jar directory : " + rootDir.getAbsolutePath());
				int nb = 0;
				if (rootDir.exists() && rootDir.isDirectory())
				{
					// JavadocMerger returns the number of jars merged. The flag decides whether
					// the source jars are removed after merging.
					nb = new JavadocMerger(removeJavaDocAfterMerge).doIt(rootDir, "T24.javadoc.jar");
					if (nb == 0)
					{
						printAndLog("No javadoc.jar files found in '" + rootDir.getAbsolutePath() + "' !");
					}
					else
					{
						printAndLog(nb + " javadoc.jar files merged in T24.javadoc.jar");
					}
				}
				else
				{
					printAndLog("Cannot access target directory. Merge skipped");
				}
				printAndLog("--------------------------------------------------------------");
				printAndLog();
				stepStart = System.currentTimeMillis() - stepStart;
				displayTime("Javadoc merge", stepStart);
				printAndLog();
			}
		}
		// Abandoned tests are listed whatever the return code is, since abandoning does not count
		// as an error here.
		if (_abandonedTests.size() > 0)
		{
			printAndLog("Some tests have been abandoned due to missing classes. \nThis can be due for example to tests depending on record classes (L3 API) not yet compiled.");
			printAndLog("<TESTS_ABANDONED>");
			for (String s : _abandonedTests)
			{
				printAndLog(s);
			}
			printAndLog("</TESTS_ABANDONED>");
		}
		// Any nonzero error count is reported with both failure lists and normalized to return
		// code 1.
		if (ret != 0)
		{
			printAndLog("Some errors occured (" + ret + "). Please check the logs for details.");
			printAndLog("<COMPILATION_ERRORS>");
			for (String s : _failedCompilations)
			{
				printAndLog(s);
			}
			printAndLog("</COMPILATION_ERRORS>");
			printAndLog("<TESTS_ERRORS>");
			for (String s : _failedTests)
			{
				printAndLog(s);
			}
			printAndLog("</TESTS_ERRORS>");
			if (!keepBadJars)
			{
				printAndLog("Removing jars");
				for (String s : _failedCompilations)
				{
					// The jar of each failed component is looked up as "<name>.jar" in fJarDir.
					// Missing jars are only logged.
					File f = new File(fJarDir, s + ".jar");
					printAndLog("Removing component jar '" + f.getAbsolutePath() + "'");
					if (f.exists())
					{
						f.delete();
					}
					else
					{
						printAndLog("'" + f.getAbsolutePath() + "' do not exist.");
					}
				}
				for (String s : _failedTests)
				{
					File f = new File(fJarDir, s + ".jar");
					printAndLog("Removing component jar '" + f.getAbsolutePath() + "'");
					if (f.exists())
					{
						f.delete();
					}
					else
					{
						printAndLog("'" + f.getAbsolutePath() + "' do not exist.");
					}
				}
			}

			ret = 1;
		}
		else
		{
			if (!(processBuild || processRecords || processTests))
			{
				printAndLog();
				printAndLog("All good !");
			}
		}
		if (!(processBuild || processRecords || processTests))
		{
			printAndLog();
			printAndLog("Full process completed.");
			printAndLog("Return code:" + ret);

			displayTime("Total", System.currentTimeMillis() - start);
		}
		return ret;
	}

	/**
	 * Generates record classes for the given tables of one definition file. Exceptions are logged
	 * and do not change the build's return code.
	 */
	private void generateAPIRecords(final APIRecordsCreator creator, APIRecordsCreator.Notifier n, List<String> tablesNames, File data)
	{
		printAndLog("\nGenerating API Records for " + data.getName() + "...");
		try
		{
			creator.setTableToGenerate(tablesNames);
			creator.generateRecordsFromPgmFile(n, false, data);
		}
		catch (Exception e)
		{
			logger.error("Error in ComponentBuilder while executing generateAPIRecords :", e);
		}
	}

	int counter = 0;

	/**
	 * Pre-increments, so the first call after a reset returns 1.
	 */
	protected synchronized int getCount()
	{
		return ++counter;
	}

	protected synchronized void printout(String sOut)
	{
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and a millisecond rest. Here s holds
	 * minutes and m holds seconds. For example 3,725,042 ms prints 1 [h] 2 [min] 5 [sec] 42 [ms].
	 */
	private static void displayTime(String summary, long pTime)
	{
		long p = pTime / 1000 / 60 / 60;
		pTime = pTime - p * 1000 * 60 * 60;
		long s = pTime / 1000 / 60 % 60;
		pTime = pTime - s * 1000 * 60;
		long m = pTime / 1000 % 60;
		pTime = pTime - m * 1000;
		printAndLog("----------------------------------------------------------------");
		printAndLog(summary + " time      : " + p + " [h] " + s + " [min] " + m + " [sec] " + pTime + " [ms] ");
		printAndLog("----------------------------------------------------------------");
	}

	private List<File> resolveArgs(List<String> listPathArgs, String reject)
	{
		final List<File> ret = new ArrayList<File>();

		for (String string : listPathArgs)
		{
			File f = new File(string);
			File g = f.getParentFile();

			String name = f.getName();

			if ("*".equals(name))
			{
				f = g;
				name = null;
			}

			if (f.exists() && isValidComponent(f))
			{
				ret.add(f);
			}
			else
			{
				DirectoryFinder finder = new DirectoryFinder(true);

				finder.find(g, name, reject, new IDirectoryFinderNotifier()
				{

					@Override
					public boolean found(Path path)
					{
						File candidate = path.toFile();
						if (isValidComponent(candidate))
						{
							ret.add(candidate);
							return false;
						}

						return true;
					}
				});
			}
		}

		return ret;
	}

	/**
	 * A folder is a component when at least one configured sources folder and at least one
	 * definitions folder exist under it. With the defaults, a folder holding "Source/Public" and
	 * "Definition" qualifies.
	 */
	private boolean isValidComponent(File candidate)
	{
		for (String strSources : aSourcesRelativePath)
		{
			if (new File(candidate, strSources).exists())
			{
				for (String strDefinitions : aDefinitionsRelativePath)
				{
					if (new File(candidate, strDefinitions).exists())
					{
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * Gathers every file ending in suffix under every definitions folder of every component and
	 * compiles them in one compiler call with no default jar. Returns 1 on failure, when the
	 * captured compiler output is logged, and 0 otherwise, including when no files are found.
	 */
	private int compileDefinitionFiles(List<File> components, tcompile compiler, String suffix)
	{
		CaptureOut cOut = new CaptureOut(new ByteArrayOutputStream());

		compiler.setOut(cOut);
		long t0 = System.currentTimeMillis();
	    List<File> files = new ArrayList<File>();
		// The definitions (a property names an insert) see the insert folders of all components.
		String sInsert = ComponentBuilder.sInsert;
		for (File file : components)
		{
			for (String def_path : aDefinitionsRelativePath)
			{
				File defDir = new File(file, def_path);
				if (defDir.exists())
				{
					findFiles(defDir, suffix, files);
				}			
			}
			// The local copy starts from the static insert path and grows with each component's
			// insert folders, so the static value itself is never changed.
			sInsert = withInserts(sInsert, file);
		}
		int nbError = 0;
		if (!compile(null, files.toArray(new File[0]), sInsert, compiler))
		{
			nbError++;
			logger.error(cOut.getContents());
		}
		return nbError;
	}

	/**
	 * Synchronized so concurrent callers cannot corrupt the list. The other two add methods follow
	 * the same rule.
	 */
	protected synchronized void addFailedTest(String sname)
	{
		_failedTests.add(sname);
	}

	protected synchronized void addAbandonedTest(String sname)
	{
		_abandonedTests.add(sname);
	}

	protected synchronized void addFailedCompilation(String sname)
	{
		_failedCompilations.add(sname);
	}

	/**
	 * Removes and returns the queue head. On an empty queue, remove(0) throws and the catch turns
	 * that into null, the end-of-queue signal.
	 */
	protected synchronized File getNextComponent()
	{
		File ret = null;
		try
		{
			ret = _componentsToProcess.remove(0);
		}
		catch (Exception e)
		{
			ret = null;
		}
		return ret;
	}

	private int compileRemainingAndRunTest(List<File> files, tcompile compiler)
	{

		CaptureOut cOut = new CaptureOut(new ByteArrayOutputStream());
		PrintStream sysout = System.out;
		PrintStream syserr = System.err;

		System.setErr(cOut);
		long t0 = System.currentTimeMillis();

		int nbError = 0;
		int count = 0;

		for (File file : files)
		{
			cOut.reset();
			System.out.print((++count) + ") " + ((getComponentName(file) + "                                       ").substring(0, 35)) + " ... ");
			System.setOut(cOut);

			ComponentCompilationResult result = compileComponent(file, compiler);
			System.setOut(sysout);

			if (result.status > 0)
			{
				logger.error(cOut.getContents());

				switch (result.status)
				{
					case 1:
						System.out.println("[TEST FAILURE] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
						logger.info((count) + ") " + ((getComponentName(file).replace('.', '_')) + " ... [TEST FAILURE] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")"));
						logFailure(file, "[TEST FAILURE]", cOut.getContents());
						addFailedTest(getComponentName(file));
						break;
					case 2:
						System.out.println("[TEST ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
						logger.info((count) + ") " + ((getComponentName(file).replace('.', '_')) + " ... [TEST ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")"));
						logFailure(file, "[TEST ERROR]", cOut.getContents());
						addFailedTest(getComponentName(file));
						break;
					case 3:
						System.out.println("[COMPILATION ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
						logger.info((count) + ") " + ((getComponentName(file).replace('.', '_')) + " ... [COMPILATION ERROR] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")"));
						logFailure(file, "[COMPILATION ERROR]", cOut.getContents());
						addFailedCompilation(getComponentName(file));
						break;
					default:
						System.out.println();
						break;
				}
				nbError++;

				if (keepBadJars)
				{
					try
					{
						putInsertsInJar(file);
					}
					catch (Exception e)
					{
						logger.error(file.getName().replace('.', '_') + " : Failed to put inserts in jar.", e);
					}
				}
			}
			else
			{
				try
				{
					putInsertsInJar(file);
				}
				catch (Exception e)
				{
					logger.error(getComponentName(file).replace('.', '_') + " : Failed to put inserts in jar.", e);
				}

				System.out.println("[OK] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")");
				logger.info((count) + ") " + ((getComponentName(file).replace('.', '_')) + " ... [OK] (tuts:" + result.nbTuts + ", tests:" + result.nbTests + ", assertions:" + result.nbAssertions + ")"));
			}
		}

		System.setErr(syserr);
		System.setOut(sysout);
		return nbError;

	}

	/**
	 * Compiles one component's existing source folders, and its test folders unless tests are
	 * skipped, in one call into a default jar named after the component. Status 3 means
	 * compilation failed. If compilation succeeds and tests are not postponed, the result comes
	 * from runTests. With no existing folder the status stays 0.
	 */
	protected ComponentCompilationResult compileComponent(File file, tcompile compiler)
	{
		ComponentCompilationResult retResult = new ComponentCompilationResult();
		// Collect the source folders
		List<File> files = new ArrayList<File>();
		for (String strSources : aSourcesRelativePath)
		{
			// An absolute sources entry is used as is for every component. A relative one is
			// resolved inside the component folder.
			File source = new File(strSources);
			if (!source.isAbsolute())
			{
				source = new File(file, strSources);
			}
			if (source.exists())
			{
				files.add(source);
			}
		}

		// Collect the unit test folders
		File[] aTestsDir = null;
		if (!skipTests)
		{
			int j = 0;
			aTestsDir = new File[aUnitTestsRelativePath.length];
			for (String strUTPath : aUnitTestsRelativePath)
			{
				aTestsDir[j] = new File(file, strUTPath);
				if (aTestsDir[j].exists())
				{
					files.add(aTestsDir[j]);
				}
				else
				{
					aTestsDir[j] = null;
				}
				j++;
			}
		}

		// Each component compiles against the global inserts plus only its own insert folders,
		// unlike the definition phases, which see all of them.
		String sInsert = withInserts(ComponentBuilder.sInsert, file);
		String sName = getComponentName(file);
		if (sName != null)
		{
			// For example a definition "AB_Core.component" gives "AB_Core" and then the jar name
			// "AB.Core". A null name means no -defaultJar argument is passed.
			sName = sName.replace("_", ".");
		}

		// Compile, then run the tests unless they are postponed
		retResult.status = 0;
		if (files.size() > 0)
		{
			if (compile(sName, files.toArray(new File[0]), sInsert, compiler))
			{
				if (!postponeTests) {
					retResult = runTests(file);
				}
			}
			else
			{
				retResult.status = 3;
			}
		}

		return retResult;
	}

	/**
	 * Runs each existing unit test folder of the component through runTest, sharing one result so
	 * the listeners add to its counters. An exception from a run sets status 2.
	 */
	protected ComponentCompilationResult runTests(File file) {
		String sName = getComponentName(file);
		ComponentCompilationResult retResult = new ComponentCompilationResult();

		File[] aTestsDir = null;
		List<File> files = new ArrayList<File>();
		if (!skipTests)
		{
			int j = 0;
			aTestsDir = new File[aUnitTestsRelativePath.length];
			for (String strUTPath : aUnitTestsRelativePath)
			{
				aTestsDir[j] = new File(file, strUTPath);
				if (aTestsDir[j].exists())
				{
					files.add(aTestsDir[j]);
				}
				else
				{
					aTestsDir[j] = null;
				}
				j++;
			}
		}

		if (sName != null)
		{
			sName = sName.replace("_", ".");
		}
		if (aTestsDir != null)
		{

			for (File f : aTestsDir)
			{
				if (f != null)
				{
					try
					{
						retResult.status = runTest(f, retResult);
					}
					catch (Exception e)
					{
						retResult.status = 2;
					}
				}
			}
		}

		return retResult;
	}

	/**
	 * Reads the folder literally named "Definition", not the configured definitions paths. Returns
	 * null when that folder cannot be listed.
	 */
	protected String getComponentName(File file)
	{
		String sName;
		File[] list = new File(file, "Definition").listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// Names starting with "~" are ignored, so a stray file with that prefix does not
				// count as a second definition.
				if(name.startsWith("~"))
					return false;
				return (name.endsWith(".component") || name.endsWith(".yaml"));
			}
		});
		if (list == null)
		{
			return null;
		}

		// Zero or several definitions fall back to the folder name. Exactly one gives its base
		// name, so "AB_Core.component" yields "AB_Core".
		if (list.length != 1)
		{
			printAndLog("WARNING : No (or multiple) component(s) found in " + file.getAbsolutePath() + ". using " + file.getName() + " as component name.");
			sName = file.getName();
		}
		else
		{

			sName = list[0].getName();
			int z = sName.lastIndexOf('.');
			// z > 0 keeps a name that starts with its only dot, so ".component" stays whole.
			if (z > 0)
			{
				sName = sName.substring(0, z);
			}
		}
		return sName;
	}

	/**
	 * Adds the component's insert files, names starting with "I_", into its jar under "INSERTS/".
	 * It also adds the inserts generated for each .component definition under
	 * "INSERTS/generated/". The jar name is the component name with dots turned into underscores.
	 */
	protected void putInsertsInJar(File file) throws Exception
	{
		if (fJarDir == null)
		{
			return;
		}

		
		final JarUpdater jarUpdater = new JarUpdater(fJarDir);
		final String sComponentName = getComponentName(file).replace('.', '_');

		int retValue = 0;

		FileFinder f = new FileFinder(true);
		f.find(file, "I_*", new IFileFinderNotifier()
		{

			@Override
			public void found(String name, Path path)
			{
				putFileInJar(name, path, sComponentName, "INSERTS/", jarUpdater);
			}
		});

		File sourceFiles = null;

		EnterpriseComponentParser p = new EnterpriseComponentParser();
		FilenameFilter selector = new FilenameFilter()
		{

			@Override
			public boolean accept(File dir, String name)
			{
				if (name.endsWith(".component"))
				{
					return true;
				}
				return false;
			}
		};
		// Also add the generated inserts of every .component definition
		for (String def : aDefinitionsRelativePath)
		{
			File defFolder = new File(file, def);
			File[] defFiles = defFolder.listFiles(selector);
			if (defFiles == null)
			{
				continue;
			}
			for (File f1 : defFiles)
			{
				// The generation folder is resolved from the component name declared inside the
				// definition, not from the file name.
				String compo = p.parseService(f1).getComponentName();
				File gen = new ComponentGenerationFolderResolver().resolve(f1, compo, true).getFolder();
				if (gen.exists())
				{

					f.find(gen, "I_*", new IFileFinderNotifier()
					{

						@Override
						public void found(String name, Path path)
						{
							putFileInJar(name, path, sComponentName, "INSERTS/generated/", jarUpdater);
						}
					});
				}

			}
		}

		// terminate is called once, after all files from both searches have been scheduled.
		jarUpdater.terminate();
	}

	/**
	 * Reads one insert file fully and schedules it into the component's jar under sFolder. A ".b"
	 * suffix is dropped, so "I_FOO.b" becomes entry "INSERTS/I_FOO". Read errors are logged and
	 * the file is skipped.
	 */
	private void putFileInJar(String name, Path path, String sComponentName, String sFolder, JarUpdater jarUpdater)
	{
		if (name.endsWith(".b"))
		{
			name = name.substring(0, name.length() - 2);
		}

		FileInputStream fInput = null;
		try
		{
			fInput = new FileInputStream(path.toFile());
			// The buffer is sized from available(), and the loop keeps reading until that many
			// bytes have arrived.
			byte[] bData = new byte[fInput.available()];
			int nbToAdd = bData.length;
			int readIndex = 0;
			while (nbToAdd > 0)
			{
				int i = fInput.read(bData, readIndex, nbToAdd);
				nbToAdd -= i;
				readIndex += i;
			}
			jarUpdater.scheduleJarUpdate(sComponentName, bData, sFolder + name);
		}
		catch (Exception e)
		{
			logger.error("Error while getting Insert File contents : " + path.toString(), e);
		}
		finally
		{
			if (fInput != null)
			{
				try
				{
					fInput.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Runs the tests in one folder and fills result's counters. Returns 0 for an empty folder, 1
	 * if the runner fails to start or throws, the runner's status otherwise, and 4 if any test was
	 * abandoned. Being synchronized, calls on one builder run one at a time.
	 */
	private synchronized int runTest(File file, final ComponentCompilationResult result) throws Exception
	{
		int status = 0;
		final MutableBoolean abbandon = new MutableBoolean(false);
		if (file.exists() && file.list().length > 0)
		{
			status = 1;

			String[] args = {"-cf", TAFJSystem.getInstance().getProjectName(), "-test", file.getAbsolutePath()};
			trun trun = new trun();
			// Always true when a result holder is passed in, which every call site here does.
			trun.setIsComponentBuild(result != null);
			try
			{
				if (trun.init(args) == 0)
				{
					final HashSet<String> nbUniqueTest = new HashSet<String>();
					final HashSet<String> nbUniqueTuts = new HashSet<String>();
					trun.session.addRuntimeEventListener(new RuntimeEventListener()
					{

						@Override
						public void eventOccured(jSession js, RuntimeEventListener.EVENT_TYPE et, RuntimeEvent re)
						{
							// After an abandon event, all later events are ignored.
							if (abbandon.value)
							{
								return;
							}
							if (re instanceof AssertionEvent)
							{
								result.nbAssertions++;
								AssertionEvent e = (AssertionEvent) re;
								// Tests are counted uniquely by "case:number" and cases by name.
								// For example assertions from T1 test 1, T1 test 1, T1 test 2 and
								// T2 test 1 give 4 assertions, 3 tests and 2 cases.
								String sKey = e.getTestCase() + ":" + e.getTestNumber();
								nbUniqueTest.add(sKey);
								nbUniqueTuts.add(e.getTestCase());

								if (e.getStatus() == AssertionEvent.STATUS.ERROR)
								{
									// Failing assertions are written to the result's own buffer,
									// not to the console.
									result.out.println(e.getTestCase() + " [line:" + e.getLineNumber() + "] : " + e.getMessage());
								}
							}
							else if (re instanceof UnitTestEvent)
							{
								UnitTestEvent ute = (UnitTestEvent) re;
								if (ute.getType() == UnitTestEvent.TYPE.ABANDON)
								{
									abbandon.setValue(true);
								}
							}
						}
					});
					status = trun.run();
					result.nbTests = nbUniqueTest.size();
					result.nbTuts = nbUniqueTuts.size();

				}
			}
			catch (Exception e)
			{
				logger.error("Failed to run tests", e);
				status = 1;
			}
		}
		if (abbandon.value)
		{
			return 4;
		}
		return status;
	}

	/** The insert path sInsert followed by the component's own insert folders that exist. */
	private static String withInserts(String sInsert, File component)
	{
		// Appends each existing insert folder of the component with the path separator. For
		// example "/a" plus an existing "Source/Public" gives "/a:/comp/Source/Public" on a ':'
		// platform.
		for (String strInsert : aInsertsRelativePath)
		{
			File insertsDir = new File(component, strInsert);
			if (insertsDir.exists())
			{

				if (sInsert.length() > 0)
				{
					sInsert += ConstantsOS.PATH_SEP;
				}
				sInsert += insertsDir.getAbsolutePath();
			}
		}
		return sInsert;
	}

	/**
	 * Returns false when the compiler reports a status other than 0 or 1, or fails with an
	 * exception and no result. No existing source counts as success.
	 */
	private boolean compile(String sName, File[] srcDir, String sInsert, tcompile compiler)
	{

		long t0 = System.currentTimeMillis();
		// The arguments are built as -cf project, optionally -I inserts, optionally -defaultJar
		// name, then -componentBuild, optionally -mavenbuild, then the existing folders. An empty
		// insert string is still passed as -I with an empty value.
		List<String> l = new ArrayList<String>();
		l.add("-cf");
		l.add(TAFJSystem.getInstance().getProjectName());
		if (sInsert != null)
		{
			l.add("-I");
			l.add(sInsert);
		}

		if (sName != null)
		{
			l.add("-defaultJar");
			l.add(sName);
		}
		l.add("-componentBuild");
		if (mavenbuild)
		{
			l.add("-mavenbuild");
		}

		boolean bHasSource = false;

		for (File file : srcDir)
		{
			if (file != null && file.exists())
			{
				l.add(file.getAbsolutePath());
				bHasSource = true;
			}
		}

		if (!bHasSource)
		{
			return true;
		}

		String[] compileArgs = l.toArray(new String[0]);
		ICompilationResult result = null;
		try
		{
			// Shared compiler state is reset before every compile, so paths left by a previous
			// call are not reused.
			StaticContext.getInstance().pathNameBasic.clear();
			StaticContext.getInstance().pathInsert = new Vector<String>();
			try {
				compiler.parseArguments(compileArgs);
				result = compiler.doIt(sName, false);
			} catch (Exception e) {
				logger.error("Error in ComponentBuilder during compiler.doIt() : ", e);
			}
		} catch (Exception e) {
			logger.error("Error in ComponentBuilder during compile : ", e);
		}

		// A null result means parseArguments or doIt threw, and that counts as a failed compile.
		if (result == null)
		{
			return false;
		}

		switch (result.getStatus())
		{
			case 0:
			case 1:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

	private String generateClasspath(String extraClasspathEntry)
	{
		File classes = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR));

		String tafjHome = TAFJSystem.getInstance().getHome().getAbsolutePath().replace('\\', '/');

		if (!tafjHome.endsWith("/"))
		{
			tafjHome += "/";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(classes.getAbsolutePath()).append(ConstantsOS.PATH_SEP);
		buffer.append(tafjHome).append(ConstantsOS.FILE_SEP)
		.append("lib").append(ConstantsOS.FILE_SEP)
		.append("TAFJCore.jar").append(ConstantsOS.PATH_SEP);

		buffer.append(tafjHome).append(ConstantsOS.FILE_SEP)
		.append("lib").append(ConstantsOS.FILE_SEP)
		.append("TAFJCommon.jar").append(ConstantsOS.PATH_SEP);

		buffer.append(tafjHome).append(ConstantsOS.FILE_SEP)
		.append("lib").append(ConstantsOS.FILE_SEP)
		.append("TAFJCompiler.jar").append(ConstantsOS.PATH_SEP);

		buffer.append(tafjHome).append(ConstantsOS.FILE_SEP)
		.append("ext").append(ConstantsOS.FILE_SEP)
		.append("TAFJBASIC.jar").append(ConstantsOS.PATH_SEP);

		buffer.append(extraClasspathEntry);
		return buffer.toString();
	}

	/**
	 * A PrintStream writing into memory, so compiler or console output can be kept and logged only
	 * when something fails.
	 */
	class CaptureOut extends PrintStream
	{
		final ByteArrayOutputStream baos;

		public CaptureOut(ByteArrayOutputStream baos)
		{
			super(baos);
			this.baos = baos;
		}

		/**
		 * Decodes the buffered bytes with the platform default charset.
		 */
		public String getContents()
		{
			try
			{
				baos.flush();
			}
			catch (IOException e)
			{
				logger.error("Error while executing getContents in CaptureOut : ", e);
			}
			return new String(baos.toByteArray());
		}

		/**
		 * Clears the buffer so it can be reused for the next component.
		 */
		public void reset()
		{
			baos.reset();
		}

	}

	/**
	 * Overwrites "<name>.log" in the logs folder resolved from the component folder. With the
	 * default "../../build/logs", component "/w/src/comps/AB_Core" writes to
	 * "/w/src/build/logs/AB_Core.log". The file holds a timestamp, the failure type and the
	 * captured details.
	 */
	protected synchronized void logFailure(File file, String type, String details)
	{
		String f = getComponentName(file).replace('.', '_');
		File failDir = new File(file, sLogsRelativePath);
		failDir.mkdirs();
		File outFile = new File(failDir, f + ".log");
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(outFile);
			writer.write(sdf.format(new Date()));
			writer.write(ConstantsOS.LINE_SEP);
			writer.write(type);
			writer.write(ConstantsOS.LINE_SEP);
			writer.write(details);
			writer.flush();
		}
		catch (Exception e)
		{
			logger.error("ERROR", e);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e1)
				{
				}
			}
		}
	}

	/**
	 * Prints to standard output and logs the same text at info level.
	 */
	private static void printAndLog(String s)
	{
		printAndLog(s, true);
	}

	private static void printAndLog(String s, boolean ln)
	{
		if (ln)
		{
			System.out.println(s);
		}
		else
		{
			System.out.print(s);
		}
		logger.info(s);
	}

	/**
	 * Prints a blank line only; nothing is logged.
	 */
	private static void printAndLog()
	{
		System.out.println();
	}

	private void findFolders(File file, final String strSuffix, List<File> files)
	{
		File[] list = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				}
				return false;
			}
		});

		if (list != null)
		{
			for (File f : list)
			{
				if (f.isDirectory()) {
					if (f.getAbsolutePath().endsWith(strSuffix)) {
						files.add(f);
					} else {
						findFolders(f, strSuffix, files);
					}
				}
			}

		}
	}
	/**
	 * Walks the folder tree depth-first and adds every file whose name ends with strSuffix.
	 * ".component" matches "x.component" but not "x.components". Folders that cannot be listed are
	 * skipped.
	 */
	private void findFiles(File file, final String strSuffix, List<File> files)
	{
		// We also support folders ... recursion !
		File[] list = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isDirectory()) {
					return true;
				}
				if (file.getName().endsWith(strSuffix)) {
					return true;
				}
				return false;
			}
		});

		if (list != null)
		{
			for (File f : list)
			{
				// In case of folder -> recursion !
				if (f.isDirectory()) {
					findFiles(f, strSuffix, files);
				} else if (f.getName().endsWith(strSuffix)) {
					files.add(f);
				}
			}

		}
	}


	/**
	 * Outcome of one component. status 0 means success, 2 a test error, 3 a compilation failure
	 * and 4 abandoned tests; runTest also returns 1 when the runner cannot start or throws. The
	 * counters come from test events, and out collects failing assertion messages.
	 */
	class ComponentCompilationResult
	{
		int status = 0;
		int nbTests = 0;
		int nbTuts = 0;
		int nbAssertions = 0;

		private ByteArrayOutputStream baos = new ByteArrayOutputStream();
		protected PrintStream out = new PrintStream(baos);

		public String getContents()
		{
			return new String(baos.toByteArray());
		}
	}

	/**
	 * Holder for a flag that anonymous notifiers and listeners set and the enclosing method reads
	 * afterwards.
	 */
	class MutableBoolean
	{
		private boolean value = false;

		private MutableBoolean(boolean value)
		{
			this.value = value;
		}

		private boolean getValue()
		{
			return value;
		}

		private void setValue(boolean value)
		{
			this.value = value;
		}
	}

	/**
	 * Pairs a table key with the definition file declaring it. Equality and hash use only the
	 * table key and ignore the file.
	 */
	class TableAndComponent
	{
		final String table;
		final File component;

		TableAndComponent(String t, File f)
		{
			this.table = t;
			this.component = f;
		}

		@Override
		public int hashCode()
		{
			return table.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof TableAndComponent)
			{
				return ((TableAndComponent) (obj)).table.equals(table);
			}
			return false;
		}
	}
}
